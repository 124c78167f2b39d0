/*
 * Provides an on-screen numeric keypad as a TableLayout: a display row with a delete key, two
 * digit rows each ending in a step key, and a last row of stacked digit, minus and decimal keys
 * plus OK. The typed text lives in strValue. Every key handler rewrites it through setStrValue,
 * which calls updateDisplay to turn an empty value into "0" (or "" in password mode) and copy it
 * to the label. The isFirstType flag makes the next key replace the value instead of appending;
 * show() sets it. OK hands the parsed double to the registered SwingNumPadListener.
 */
package telroRo.swingNumericUpDown.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.swingButtonAutoBg.SwingButtonAutoBg;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingNumPad extends TableLayout
{
	private TextView lbDisplay;	
	private SwingButtonAutoBg btValue0,
                              btValue1,
                              btValue2,
                              btValue3,
                              btValue4,
                              btValue5,
                              btValue6,
                              btValue7,
                              btValue8,
                              btValue9,                  
                              btMinus,
                              btDecimalSeparator,
                              btOk,
                              btDelete,
                              btIncrement,
                              btDecrement;

	private boolean isFirstType,
                    showDecimal,
                    passwordMode;
	private String strValue;

	private double  increment;
	private int tableRowWidth,
                buttonLayoutWidth;
	private int padTopBottom,
                padLeftRight;
	private SwingNumPadListener listener;

	/**
	 * The context must be a SwingShellMainView; the cast throws ClassCastException for any other
	 * context.
	 */
	public SwingNumPad(Context context)
	{
		super(context);

        SwingShellMainView mainView = (SwingShellMainView)context;

		// On a phone-sized screen in portrait, each of the four columns gets a fixed width. For
		// example, a 1080 px frame gives 1080 / 4 - 2 = 268 px, leaving room for the 1 px margins
		// on each side. Larger screens and landscape let cells fill their parent.
		if(SwingDeviceInfo.getScreenDiagonalInch(context) < 7.0 && !mainView.isLandscapeMode())
			this.tableRowWidth = this.buttonLayoutWidth = mainView.getFrame_width() / 4 - 2;
		else
			this.tableRowWidth = this.buttonLayoutWidth = LayoutParams.MATCH_PARENT;

		// A step of 1 matches the "+1" / "-1" labels that initDisplay writes.
		this.increment = 1;

		// Builds every button, so the setters that touch buttons only work after construction.
		initDisplay();
	}

	public void setListener(SwingNumPadListener listener)
    {
        this.listener = listener;
    }

	public TextView getLbDisplay() {
		return lbDisplay;
	}

	public void setLbDisplay(TextView lbDisplay) {
		this.lbDisplay = lbDisplay;
	}

	public SwingButtonAutoBg getBtDecimalSeparator() {
		return btDecimalSeparator;
	}

	public void setBtDecimalSeparator(SwingButtonAutoBg btDecimalSeparator) {
		this.btDecimalSeparator = btDecimalSeparator;
	}

	/**
	 * If the conversion throws for any reason, 0 is returned, so OK and the step keys still get a
	 * number.
	 */
	public double getValue()
	{
        try
        {
            return SwingConvert.stringToDouble(strValue);
        }
        catch(Exception e)
        {
            return 0;
        }
	}

	public String getStrValue()
	{
		return strValue;
	}

    /**
     * Going through updateDisplay means a null or empty value is normalised before it is shown.
     */
    public void setStrValue(String strValue)
    {
        this.strValue = strValue;
        updateDisplay();
    }

	public boolean isFirstType()
    {
        return isFirstType;
    }

	public void setFirstType(boolean isFirstType)
    {
        this.isFirstType = isFirstType;
    }

	public boolean isShowDecimal()
    {
        return showDecimal;
    }

	/**
	 * Besides disabling the button, its text is greyed so the disabled state is visible. The
	 * separator button must already exist, which the constructor guarantees.
	 */
	public void setShowDecimal(boolean showDecimal)
	{
		this.showDecimal = showDecimal;
		this.btDecimalSeparator.setEnabled(showDecimal);
        this.btDecimalSeparator.setTextColor(showDecimal ? Color.WHITE : Color.GRAY);
	}

    public void setShowMinus(boolean showMinus)
    {
        this.btMinus.setEnabled(showMinus);
        this.btMinus.setTextColor(showMinus ? Color.WHITE : Color.GRAY);
    }

    public void setShowIncrement(boolean showIncrement)
    {
        this.btIncrement.setEnabled(showIncrement);
        this.btIncrement.setTextColor(showIncrement ? Color.WHITE : Color.GRAY);
        this.btDecrement.setEnabled(showIncrement);
        this.btDecrement.setTextColor(showIncrement ? Color.WHITE : Color.GRAY);
    }

	public double getIncrement()
	{
		return increment;
	}

	/**
	 * Uses the same format pattern as the step handlers, so the key labels and the stepped values
	 * are formatted alike.
	 */
	public void setIncrement(double increment)
	{
		this.increment = increment;
        String strIncrement = SwingConvert.doubleToString(increment, "########0.###");
		
		this.btIncrement.setText("+" + strIncrement);
		this.btDecrement.setText("-" + strIncrement);
	}

	public boolean isPasswordMode()
	{
		return passwordMode;
	}

	/**
	 * Turning password mode on disables the decimal, minus and step keys, leaving only the digits
	 * and delete to edit the text. Turning it off does not re-enable them. The flag also changes
	 * how updateDisplay and appendValue treat empty and "0" values.
	 */
	public void setPasswordMode(boolean passwordMode)
	{
		this.passwordMode = passwordMode;		
		if(passwordMode)
		{
			this.lbDisplay.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setShowDecimal(false);
            setShowIncrement(false);
            setShowMinus(false);
		}
		else
			this.lbDisplay.setInputType(InputType.TYPE_CLASS_TEXT);		
	}

	/**
	 * Creates the label and the sixteen buttons, styles them, wires their clicks and places them
	 * in four table rows. Each digit button's text and the value it appends are the same string.
	 */
	private void initDisplay()
	{
		this.lbDisplay = new TextView(getContext());
		this.lbDisplay.setText("0");
		this.lbDisplay.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		this.lbDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, SwingConvert.spValueOf(36, getContext()));
		this.lbDisplay.setTextColor(Color.WHITE);

		this.btValue0 = new SwingButtonAutoBg(getContext());
		this.btValue1 = new SwingButtonAutoBg(getContext());
		this.btValue2 = new SwingButtonAutoBg(getContext());
		this.btValue3 = new SwingButtonAutoBg(getContext());
		this.btValue4 = new SwingButtonAutoBg(getContext());
		this.btValue5 = new SwingButtonAutoBg(getContext());
		this.btValue6 = new SwingButtonAutoBg(getContext());
		this.btValue7 = new SwingButtonAutoBg(getContext());
		this.btValue8 = new SwingButtonAutoBg(getContext());
		this.btValue9 = new SwingButtonAutoBg(getContext());
		this.btMinus = new SwingButtonAutoBg(getContext());
		this.btDelete = new SwingButtonAutoBg(getContext());
		this.btOk = new SwingButtonAutoBg(getContext());
		this.btDecimalSeparator = new SwingButtonAutoBg(getContext());
		this.btDecrement = new SwingButtonAutoBg(getContext());
		this.btIncrement = new SwingButtonAutoBg(getContext());

        // In this branch the fields are relabelled for a phone-style grid. The fields btValue1..3
        // show 7 8 9 on the first digit row, btValue4..6 show 4 5 6, and btValue7..9 show 1 2 3 in
        // the last row. A field name then no longer matches its digit.
        if(SwingMobileApplication.swingV4)
        {
            this.btValue0.setText("0");
            this.btValue1.setText("7");
            this.btValue2.setText("8");
            this.btValue3.setText("9");
            this.btValue4.setText("4");
            this.btValue5.setText("5");
            this.btValue6.setText("6");
            this.btValue7.setText("1");
            this.btValue8.setText("2");
            this.btValue9.setText("3");
            this.btMinus.setText("-");
            this.btDelete.setText("");
            this.btOk.setText("OK");
            this.btDecimalSeparator.setText(".");
            this.btDecrement.setText("-1");
            this.btIncrement.setText("+1");

            // A true flag marks the buttons that sit in the vertical LinearLayouts of the last row
            // (0 and the three bottom digits). They need LinearLayout weights instead of TableRow
            // params.
            initBtNumber(this.btValue0, true, "0");
            initBtNumber(this.btValue1, false, "7");
            initBtNumber(this.btValue2, false, "8");
            initBtNumber(this.btValue3, false, "9");
            initBtNumber(this.btValue4, false, "4");
            initBtNumber(this.btValue5, false, "5");
            initBtNumber(this.btValue6, false, "6");
            initBtNumber(this.btValue7, true, "1");
            initBtNumber(this.btValue8, true, "2");
            initBtNumber(this.btValue9, true, "3");
        }
        else
        {
            this.btValue0.setText("0");
            this.btValue1.setText("1");
            this.btValue2.setText("2");
            this.btValue3.setText("3");
            this.btValue4.setText("4");
            this.btValue5.setText("5");
            this.btValue6.setText("6");
            this.btValue7.setText("7");
            this.btValue8.setText("8");
            this.btValue9.setText("9");
            this.btMinus.setText("-");
            this.btDelete.setText("");
            this.btOk.setText("OK");
            this.btDecimalSeparator.setText(".");
            this.btDecrement.setText("-1");
            this.btIncrement.setText("+1");

            initBtNumber(this.btValue0, true, "0");
            initBtNumber(this.btValue1, false, "1");
            initBtNumber(this.btValue2, false, "2");
            initBtNumber(this.btValue3, false, "3");
            initBtNumber(this.btValue4, false, "4");
            initBtNumber(this.btValue5, false, "5");
            initBtNumber(this.btValue6, false, "6");
            initBtNumber(this.btValue7, true, "7");
            initBtNumber(this.btValue8, true, "8");
            initBtNumber(this.btValue9, true, "9");
        }

		initBtOthers(this.btMinus, true);
		initBtOthers(this.btDelete, false);
		initBtOthers(this.btOk, false);
		initBtOthers(this.btDecimalSeparator, true);
		initBtOthers(this.btDecrement, false);
		initBtOthers(this.btIncrement, false);

		// The delete key has no text and shows only this icon, placed on its right side.
		this.btDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_delete, 0);

		this.btMinus.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btMinusClick();
			}
		});

		this.btDelete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btDeleteClick();
			}
		});

		this.btOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btOkClick();
			}
		});

        this.btDecimalSeparator.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btDecimalSeparatorClick();
            }
        });

		this.btDecrement.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btDecrementClick();
			}
		});

		this.btIncrement.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btIncrementClick();
			}
		});

		// The white background shows through the 1 px margins around each cell and draws the grid
		// lines.
		setBackgroundColor(Color.WHITE);

		TableRow row = new TableRow(getContext());
		// The display spans the first three columns, so the delete key lines up with the step keys
		// and OK in the fourth column.
		TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		param.span = 3;
		param.setMargins(1, 1, 1, 1);
		row.addView(this.lbDisplay, param);
		row.addView(this.btDelete);
		addView(row);

		row = new TableRow(getContext());
		row.addView(this.btValue1);
		row.addView(this.btValue2);
		row.addView(this.btValue3);
		row.addView(this.btDecrement);
		addView(row);

		row = new TableRow(getContext());
		row.addView(this.btValue4);
		row.addView(this.btValue5);
		row.addView(this.btValue6);
		row.addView(this.btIncrement);
		addView(row);

		// Each of the first three cells is a vertical LinearLayout stacking two weighted keys that
		// share its height. OK is the fourth cell and is as tall as both stacked keys.
		row = new TableRow(getContext());
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(this.btValue7);
		ll.addView(this.btMinus);
		row.addView(ll, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(this.btValue8);
		ll.addView(this.btValue0);
		row.addView(ll, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(this.btValue9);
		ll.addView(this.btDecimalSeparator);
		row.addView(ll, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		row.addView(this.btOk);
		addView(row);
	}

	/**
	 * Applies the digit style, picks padding by screen size, sets layout params to suit the
	 * button's parent, and makes a click append appendValueOnClick. The padding fields are
	 * overwritten on every call and only carry values into setPadding.
	 */
	private void initBtNumber(SwingButtonAutoBg button,
                              boolean inLinearLayout,
                              final String appendValueOnClick)
	{
        button.setBackgroundColor(Color.argb(255, 10, 25, 50), true);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, SwingConvert.spValueOf(37, getContext()));
		button.setTextColor(Color.WHITE);
		button.setTypeface(SwingFontManager.DEFAULT_BOLD);

		if(SwingDeviceInfo.getScreenDiagonalInch(getContext()) >= 7.0)
		{
			this.padLeftRight = SwingConvert.dpValueOf(45, getContext());
			this.padTopBottom = SwingConvert.dpValueOf(20, getContext());
		}
		else
		{
			this.padLeftRight = SwingConvert.dpValueOf(22, getContext());
			this.padTopBottom = SwingConvert.dpValueOf(4, getContext());
		}

		button.setPadding(this.padLeftRight, this.padTopBottom, this.padLeftRight, this.padTopBottom);

		if(inLinearLayout)
		{
			// Zero height with weight 1 makes the two keys in a column split its height equally.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(this.buttonLayoutWidth, 0, 1);
			param.setMargins(1, 1, 1, 1);
			button.setLayoutParams(param);
		}
		else
		{
			// Cell width follows the column width chosen in the constructor; the height fills the
			// row.
			TableRow.LayoutParams param = new TableRow.LayoutParams(this.tableRowWidth, LayoutParams.MATCH_PARENT);
			param.setMargins(1, 1, 1, 1);
			button.setLayoutParams(param);
		}

		button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appendValue(appendValueOnClick);
            }
        });
	}

	/**
	 * Same layout rules as initBtNumber, but with smaller text and no click listener. The click
	 * listeners for these keys are set in initDisplay. OK gets a green background, the other keys
	 * a blue-grey one.
	 */
	private void initBtOthers(SwingButtonAutoBg button, boolean inLinearLayout)
	{
        if(button == this.btOk)
            button.setBackgroundColor(Color.argb(255, 20, 100, 50), true);
        else
            button.setBackgroundColor(Color.argb(255, 30, 60, 80), true);

		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, SwingConvert.spValueOf(24, getContext()));
		button.setTextColor(Color.WHITE);
		button.setTypeface(SwingFontManager.DEFAULT_BOLD);

		if(SwingDeviceInfo.getScreenDiagonalInch(getContext()) >= 7.0)
		{
			this.padLeftRight = SwingConvert.dpValueOf(35, getContext());
			this.padTopBottom = SwingConvert.dpValueOf(15, getContext());
		}
		else
		{
			this.padLeftRight = SwingConvert.dpValueOf(15, getContext());
			this.padTopBottom = SwingConvert.dpValueOf(4, getContext());
		}

		button.setPadding(this.padLeftRight, this.padTopBottom, this.padLeftRight, this.padTopBottom);

		if(inLinearLayout)
		{
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(this.buttonLayoutWidth, 0, 1);
			param.setMargins(1, 1, 1, 1);
			button.setLayoutParams(param);
		}
		else
		{
			TableRow.LayoutParams param = new TableRow.LayoutParams(this.tableRowWidth, LayoutParams.MATCH_PARENT);
			param.setMargins(1, 1, 1, 1);
			button.setLayoutParams(param);
		}
	}

	/**
	 * Builds a two-tone background: a lighter gradient over the top half and a darker one over the
	 * bottom half. The halves are only known after layout, so the listener re-insets the layers
	 * after each global layout. For example, a 100 px tall view gets layer 0 inset 50 at the
	 * bottom and layer 1 inset 50 at the top.
	 */
	private void initControlBackground(View v)
	{
		int[] colors1 = new int[2];
		colors1[0] = Color.argb(255, 90, 140, 160);
		colors1[1] = Color.argb(255, 45, 95, 115);
		GradientDrawable grad1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);

		int[] colors2 = new int[2];
		colors2[0] = Color.argb(255, 35, 75, 95);
		colors2[1] = Color.argb(255, 10, 50, 70);
		GradientDrawable grad2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors2);

		Drawable[] ds = new Drawable[2];
		ds[0] = grad1;
		ds[1] = grad2;
		final LayerDrawable background = new LayerDrawable(ds);
		background.setLayerInset(0, 0, 0, 0, 0);
		background.setLayerInset(1, 0, 0, 0, 0);

		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				grad1.setBounds(0, 0, v.getWidth(), v.getHeight() / 2);
				grad2.setBounds(0, v.getHeight() / 2, v.getWidth(), v.getHeight());
				background.setLayerInset(0, 0, 0, 0, v.getHeight() / 2);
				background.setLayerInset(1, 0, v.getHeight() / 2, 0, 0);
			}
		});

		v.setBackgroundDrawable(background);
	}

	/**
	 * Resets isFirstType so the first key pressed replaces the shown value instead of extending
	 * it. Being clickable, the pad consumes taps on its gaps. The display also gets its gradient
	 * and 5 dp padding here.
	 */
	public void show()
	{
		this.isFirstType = true;

		setFocusableInTouchMode(true);
		setClickable(true);

		initControlBackground(this.lbDisplay);
        int borderWidth = SwingConvert.dpValueOf(5, getContext());
        this.lbDisplay.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
	}

	/**
	 * An empty or null value shows as "0" normally, but stays "" in password mode so no digit is
	 * faked.
	 */
	public void updateDisplay()
	{
		if(this.strValue == null || this.strValue.length() == 0)
		{
			if(!this.passwordMode)
				this.strValue = "0";
			else
				this.strValue = "";
		}

		this.lbDisplay.setText(strValue);
	}

	/**
	 * Replaces the value on the first key after show() or while it is "0" outside password mode;
	 * otherwise it appends. For example, a fresh pad plus "." gives "0.", and "12" plus "3" gives
	 * "123".
	 */
	public void appendValue(String value)
	{
        if(this.isFirstType || (!passwordMode && strValue.contentEquals("0")))
        {
            if(value.contentEquals("."))
                setStrValue("0" + value);
            else
                setStrValue(value);

            this.isFirstType = false;
        }
        else
            setStrValue(this.strValue + value);
	}

	/**
	 * On a fresh pad or "0" this starts the value as a lone "-", so the next digit gives, for
	 * example, "-5". Otherwise it toggles the sign: "-12" becomes "12" and "12" becomes "-12".
	 */
	private void btMinusClick()
	{
		if(this.isFirstType || this.strValue.contentEquals("0"))
		{
			setStrValue("-");
			this.isFirstType = false;
		}
		else if(this.strValue.substring(0, 1).contentEquals("-"))
			setStrValue(this.strValue.substring(1));
		else
			setStrValue("-" + this.strValue);
	}

	/**
	 * Outside password mode this drops the last character, and a value emptied this way becomes
	 * "0" through updateDisplay (for example "5" becomes "0"). If the value has not been edited
	 * since show(), the whole value is replaced by "0". In password mode characters are removed
	 * down to "".
	 */
	private void btDeleteClick()
	{
		if(this.strValue == null)
			updateDisplay();
		if(!this.strValue.contentEquals("0"))
		{
			if(passwordMode)
			{
				String str = "";
				if(this.strValue.length() > 0)
					str = this.strValue.substring(0, this.strValue.length() - 1);
				setStrValue(str);
			}
			else
			{
				String str = "0";
				if(!this.isFirstType && this.strValue.length() > 0)
					str = this.strValue.substring(0, this.strValue.length() - 1);
				setStrValue(str);
			}

			// After a delete, further digits append to what remains instead of replacing it.
			this.isFirstType = false;
			updateDisplay();
		}
		else if(this.passwordMode)
		{
            setStrValue("");
			updateDisplay();
		}
	}

	/**
	 * Reports the parsed value only; nothing happens without a listener, and the pad does not hide
	 * or reset itself.
	 */
	private void btOkClick()
    {
        if(this.listener != null)
            this.listener.numPadDidValidate(getValue());
    }

    private void btDecimalSeparatorClick()
    {
        if(strValue == null)
            updateDisplay();
        // Only one separator is allowed. If the value already holds ".", the key does nothing,
        // even on the first press after show().
        if(!strValue.contains("."))
            appendValue(".");
    }

	/**
	 * Steps from the parsed value, which is 0 when parsing fails. For example, "5" with an
	 * increment of 0.5 becomes 4.5 before formatting. Clearing isFirstType lets the next digit
	 * extend the stepped result.
	 */
	private void btDecrementClick()
	{
		double currentValue = getValue() - this.increment;
		String strCurrentValue = SwingConvert.doubleToString(currentValue, "########0.###");

		setStrValue(strCurrentValue);

		this.isFirstType = false;
	}

	/**
	 * Mirrors btDecrementClick, but adds the increment instead of subtracting it.
	 */
	private void btIncrementClick()
	{
		double currentValue = getValue() + this.increment;
        String strCurrentValue = SwingConvert.doubleToString(currentValue, "########0.###");

        setStrValue(strCurrentValue);

		this.isFirstType = false;
	}
}
