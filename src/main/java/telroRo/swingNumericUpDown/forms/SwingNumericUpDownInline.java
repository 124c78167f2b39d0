/*
 * A numeric field the user types into directly. An InputFilter limits which characters can be
 * entered. SwingTextBoxWatcher parses each change and clamps it to minimum..maximum, then either
 * rewrites the text or records the result as the inner value. stringValue keeps the last recorded
 * string, so setInnerValue fires valueChangedEventManager only when the number actually differs.
 * Unlike the button variant, setValue also clamps. Typing never changes the value field: it
 * updates only the inner value. The focus overrides show and hide the soft keyboard, and the
 * edition listener methods do nothing here.
 */
package telroRo.swingNumericUpDown.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

public class SwingNumericUpDownInline extends AppCompatEditText implements SwingControlInterface, SwingControlEditionListener
{
	/**
	 * Last string passed to setInnerValue, used only for change detection; null counts as 0.
	 */
	private String stringValue = null;
	/**
	 * Set only by setValue; typed text updates the inner value but not this field.
	 */
	private Double value;
	private double minimum;
	private double maximum;
	private float increment;
	private boolean showDecimal;
	private boolean inlineEdition;
	
	private SwingShellMainView shellMainView;
	private SwingUITheme uiTheme;
	private SwingControlEdition controlEdition;
	private SwingControlEditionListener controlEditionListener;
	
	private SwingControlProperties controlProperties;
	private SwingEventManager valueChangedEventManager;
		
	//Button Creator
	public SwingNumericUpDownInline(Context context, SwingShellMainView smv, SwingUITheme ut)
	{
		super(context);
		shellMainView = smv;
		uiTheme = ut;
		
		controlProperties = new SwingControlProperties();
		controlProperties.setSwControl(this);
		controlProperties.setFrame(0, 0, 0, 0);
		
		valueChangedEventManager = new SwingEventManager();
		
		minimum = -999999999;
		maximum = 999999999;
		increment = 1;
		showDecimal = false;
		
		if(SwingMobileApplication.swingV4)
		{
			setBackgroundResource(R.drawable.edittextv4);
		}
		else
		{
			setBackgroundResource(R.drawable.edittext);
		}
		setTextColor(Color.BLACK);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
		
		setFocusableInTouchMode(true);
		addTextChangedListener(new SwingTextBoxWatcher());
		
		// Checks each inserted character. Digits always pass. One ',' or '.' passes only if the
		// existing text has neither. '-' passes only into an empty field. The checks look at the
		// whole existing text, not only the part being replaced, so typing "-" after "5" is
		// rejected.
		setFilters(new InputFilter[] {new InputFilter() {
		    @Override
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
		    {
                for (int i=start; i<end; i++) 
                {
                	boolean checkOK = false;
                	char c = source.charAt(i);
                	switch (c) 
                	{
                		case '0':
                		case '1':	
                		case '2':
                		case '3':
                		case '4':
                		case '5':
                		case '6':
                		case '7':
                		case '8':
                		case '9':
                			checkOK = true;
                			break;

                		case ',':
                		case '.':
                			if(dest != null && dest.toString() != null)
                			{
                				String s = dest.toString();
                				if(!s.contains(",") && !s.contains("."))
                				{
                					checkOK = true;
                				}
                			}
                			else
                			{
                				checkOK = true;
                			}
							break;
						case '-':
							if(dest != null && dest.toString() != null)
							{
								String s = dest.toString();
								if(s.length() == 0)
								{
									checkOK = true;
								}
							}
							else
							{
								checkOK = true;
							}
							break;
                	}
                	
                	if(!checkOK)
                	{
                		// One bad character drops the whole insertion, so pasting "1a" inserts
                		// nothing; returning null accepts the insertion unchanged.
                		return "";
                	}
                }
                return null;
		     }
		}});

		// 5dp on the left, 9dp on the right.
		setPadding(SwingConvert.dpValueOf(5, getContext()), 0, SwingConvert.dpValueOf(9, getContext()), 0);
	}
	
	public void release()
	{
		shellMainView = null;
		uiTheme = null;
		if(controlEdition != null)
		{
			controlEdition.release();
		}
		controlEdition = null;
		controlEditionListener = null;
		controlProperties = null;
		valueChangedEventManager = null;
	}
	
	/**
	 * Shows the soft keyboard when focus is gained and hides it when the request fails.
	 */
	@Override
    public boolean requestFocus(int direction , Rect previouslyFocusedRect) 
	{
        boolean res = super.requestFocus(direction, previouslyFocusedRect);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(res)
        {
           imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
        else 
        {
           imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        return res;
	}

    @Override
	public void clearFocus()
	{

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before focus is given up.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);

		super.clearFocus();
	}
	
	public void setControlEditionListener(SwingControlEditionListener listener)
	{
		controlEditionListener = listener;
	}
	
	public SwingControlEdition getControlEdition()
	{
		return controlEdition;
	}
	
	//Value
	public Double getValue()
	{
		return value;
	}

	/**
	 * Clamps before storing: with minimum 0 and maximum 10, 15.0 becomes 10.0, and null stays
	 * null. setText also runs SwingTextBoxWatcher, which records the parsed text. valueDidChange
	 * then records the unmasked value, and the event fires again only if that number differs from
	 * the one just stored.
	 */
	public void setValue(Double d)
	{
		if(d == null)
		{
			value = null;
		}
		else if(d < minimum)
		{
			value = minimum;
		}
		else if(d > maximum)
		{
			value = maximum;
		}
		else
		{
			value = d;
		}
		if(value != null)
		{
			String s = SwingConvert.doubleToString(value);
			if(!showDecimal)
			{
				s = SwingConvert.cleanDoubleString(s);
			}
			
			if(controlProperties.getDisplayMask() != null && !controlProperties.getDisplayMask().isEmpty())
			{
				s = SwingStringEx.formatString(s, controlProperties.getDisplayMask());
			}
			else
			{
				s = SwingStringEx.formatString(s, "0.######");
			}
			
			setText(s);
		}
		else
		{
			setText("");
		}
		valueDidChange();
	}

	/**
	 * Compares as numbers with null taken as 0, so moving from null to "0" fires nothing.
	 * stringValue is updated only after the comparison, so each call compares against the previous
	 * one.
	 */
	private void setInnerValue(String s)
	{
		controlProperties.setInnerValue(s);

		double currentValue = 0;
		if(s != null)
		{
			currentValue = SwingConvert.stringToDouble(s);
		}

		double lastValue = 0;
		if(stringValue != null)
		{
			lastValue = SwingConvert.stringToDouble(stringValue);
		}

		if(currentValue != lastValue)
		{
			valueChangedEventManager.callMethod();
		}

		stringValue = s;
	}

	private void valueDidChange()
	{
		if(value != null)
		{
			String s = SwingConvert.doubleToString(value);
			if(!showDecimal)
			{
				s = SwingConvert.cleanDoubleString(s);
			}
			setInnerValue(s);
		}
		else
		{
			setInnerValue(null);
		}
	}

	//Minimum
	public double getMinimum()
	{
		return minimum;
	}
	public void setMinimum(double minimum)
	{
		this.minimum = minimum;
	}
	
	//Maximum
	public double getMaximum()
	{
		return maximum;
	}
	public void setMaximum(double maximum)
	{
		this.maximum = maximum;
	}
	
	//Increment
	public double getIncrement()
	{
		return increment;
	}
	public void setIncrement(float increment)
	{
		this.increment = increment;
	}
	
	//ShowDecimal
	public boolean isShowDecimal()
	{
		return showDecimal;
	}
	/**
	 * Decimals use a plain text keyboard; otherwise a signed number keyboard is used.
	 */
	public void setShowDecimal(boolean showDecimal)
	{
		this.showDecimal = showDecimal;
		
		if(showDecimal)
		{
			setInputType(InputType.TYPE_CLASS_TEXT);
		}
		else
		{
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
	}

	//Inline Edition
	public boolean isInlineEdition()
	{
		return inlineEdition;
	}
	public void setInlineEdition(boolean inlineEdition)
	{
		this.inlineEdition = inlineEdition;
	}
	
	//EventListener implementation
	
	@Override
	//updateDisplay : Change l'état d'activation
	public void updateDisplay()
	{
		setEnabled(controlProperties.isEnabled());	
	}
	
	@Override
	//updateValue : Transforme la string dans le type associé et change la value visuellement
	public void updateValue()
	{
		// Same parsing as the button variant, but setValue here clamps the result.
		Double dd;
		if(controlProperties.getValue() != null && !controlProperties.getValue().isEmpty())
		{
			double d = SwingConvert.stringToDouble(controlProperties.getValue());
			dd = Double.valueOf(d);
		}
		else
		{
			dd = null;
		}
		setValue(dd);
	}
	
	@Override
	public void updateFrame()
	{
	}
	
	@Override
	public void updateImage()
	{
	}
	
	@Override
	public void viewActivation(boolean foreground)
	{	
	}
	
	@Override
	public SwingControlProperties getControlProperties()
	{
		return controlProperties;
	}
	@Override
	public SwingEventManager getValueChangedEventManager()
	{
		return valueChangedEventManager;
	}
	//End EventListener implementation
	
	//EditionListener implementation	
	public void beginEdition()
	{

	}
		
	//Fin d'édition avec implémentation
	@Override
	public void editionDidFinish(boolean bValidationStatus)
	{
	}

	@Override
	public void endEdition()
	{
		//NA
	}

	@Override
	public void editionDidStart()
	{
		//NA
	}
	//End EditionListener implementation

	private class SwingTextBoxWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable arg0)
		{
			// Empty text leaves s as "", which is stored as the inner value and compares as 0.
			Editable editable = getText();

			String s = "";

			boolean valueChanged = false;
			if(editable != null && editable.toString() != null && editable.toString().length() > 0)
			{
				double d = SwingConvert.stringToDouble(editable.toString());
				if(d < minimum)
				{
					// A value from 0 up may be the first digits of one in range (minimum 10, typing
					// "15" gives "1" first): its text stays and the control's value is the minimum.
					valueChanged = (d < 0);
					d = minimum;
				}
				else if(d > maximum)
				{
					d = maximum;
					valueChanged = true;
				}

				// The inner value is rebuilt from the parsed number rather than taken as typed.
				s = SwingConvert.doubleToString(d);
				if(!showDecimal)
				{
					s = SwingConvert.cleanDoubleString(s);
				}
			}

			// Other out-of-range text is replaced by the clamped value, which re-enters this watcher.
			// The second pass is in range and stores it. With maximum 100, typing "150" becomes
			// "100".
			if(valueChanged)
			{
				setText(s);
			}
			else
			{
				// Reached for empty, in-range, or non-negative below-minimum text; a negative
				// below-minimum value such as "-5" with minimum 0 is instead rewritten to the
				// minimum.
				setInnerValue(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{
			//Nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3)
		{
			//Nothing
		}
	}
}
