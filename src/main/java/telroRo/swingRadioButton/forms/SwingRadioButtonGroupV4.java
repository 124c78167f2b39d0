package telroRo.swingRadioButton.forms;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import telroRo.SwingCollection;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Radio button group built from appcompat radio buttons,
 * laid out as a list or as a single row.
 */
public class SwingRadioButtonGroupV4 extends RadioGroup implements SwingControlInterface,
    											   			       RadioGroup.OnCheckedChangeListener 
{
	// Interface objects
	private Activity activity;
	private SwingControlProperties controlProperties;
	private SwingEventManager valueChangedEventManager;
	
	// Data
	private SwingCollection items;
	private boolean listMode;
	private int tintColor;
	private int textColor;

	
	////////////////////////////////////////////////////////////
	// Constructor / init
	////////////////////////////////////////////////////////////

	public SwingRadioButtonGroupV4(SwingUITheme uiTheme, Activity activity, boolean listMode)
	{
		super(activity);
		
		// Activity
		this.activity = activity;
		
		// Mode
		this.listMode = listMode;
		
		// Controls data
		controlProperties = new SwingControlProperties();
		controlProperties.setSwControl(this);
		controlProperties.setFrame(0, 0, 0, 0);
		
		// Events
		valueChangedEventManager = new SwingEventManager();
		
		// Items
		items = new SwingCollection();
		
		// Get default tint color
		tintColor = uiTheme.getParameterAsUIColor("RadioButton", "RadioButton.OnColor", "26A3E6");
		
		// Get default font color
		textColor = uiTheme.getParameterAsUIColor("Label", "ForeColor", "FFFFFFFF");

		// List mode stacks the buttons vertically; otherwise they share one row.
		setOrientation(listMode ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		setOnCheckedChangeListener(this);
	}


	////////////////////////////////////////////////////////////
	// Interface methods
	////////////////////////////////////////////////////////////

	public SwingCollection getItems()
	{
		return items;
	}
	
	/** Create buttons from items */
	public void initButtons()
	{
		// A negative attribute means "not checked". States match in order, so unchecked buttons
		// are dark gray and the checked one uses tintColor.
		ColorStateList buttonsTint = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
														new int[]{Color.DKGRAY, tintColor});
		
		for (int i=0; i<items.size(); i++)
		{
			AppCompatRadioButton appCompatRadioBt = new AppCompatRadioButton(getContext());
			appCompatRadioBt.setSupportButtonTintList(buttonsTint);
			appCompatRadioBt.setText((String)items.getValueForItemAtIndex(i));
			appCompatRadioBt.setTypeface(SwingFontManager.DEFAULT_REGULAR);
			appCompatRadioBt.setTextColor(textColor);
			appCompatRadioBt.setEllipsize(TextUtils.TruncateAt.END);
			// The tag is the item index, which getButtonByPosition and onCheckedChanged read back
			// as an Integer.
			appCompatRadioBt.setTag(i);
			int dpMargin = SwingConvert.dpValueOf(8, getContext());
			appCompatRadioBt.setPadding(0, dpMargin, 0, dpMargin);
			
			// Add radio bt to the collection
			if (listMode)
			{
				addView(appCompatRadioBt, i, new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			else
			{
				// Zero width with equal weights splits the row evenly whatever the number of
				// items.
				addView(appCompatRadioBt, i, new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.25f));
			}
		}
	}
	
	/**
	 * Setter for the bt group
	 * This method set selected number of the radio group
	 * and sets the associated value as the control value
	 * 
	 * @param selectedValue The value you want to select
	 */
	public void setSelectedValue(String selectedValue)
	{
		// Unlike SwingRadioButton, an unknown or empty value still updates the property, as null
		// when empty, and fires the event.
		int selectedPosition = items.getIndexForItemWithKey(selectedValue);
		final AppCompatRadioButton btRadio = getButtonByPosition(selectedPosition);
		// The listener is detached around check() so that onCheckedChanged does not re-enter
		// setSelectedValue and the event fires once. Called from the UI thread, runOnUiThread
		// runs this at once.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// No button matches an unknown or empty value
				if (btRadio != null)
				{
					SwingRadioButtonGroupV4.this.setOnCheckedChangeListener(null);
					SwingRadioButtonGroupV4.this.check(btRadio.getId());
					SwingRadioButtonGroupV4.this.setOnCheckedChangeListener(SwingRadioButtonGroupV4.this);
				}
			}
		});
		
		// Set to property which will be the new script value
		controlProperties.setInnerValue((selectedValue == null || selectedValue.isEmpty()) ? null : selectedValue);

		// Call associated event script
		valueChangedEventManager.callMethod();
	}
	
	private AppCompatRadioButton getButtonByPosition(int position)
	{
		if (position < 0) return null;
		for (int i=0; i<getChildCount(); i++)
		{
			// The cast assumes every child is an AppCompatRadioButton added by initButtons.
			AppCompatRadioButton currentBt = (AppCompatRadioButton)getChildAt(i);
			if ((Integer)currentBt.getTag() == position)
			{
				return currentBt;
			}
		}
		return null;
	}

	@Override
	public void viewActivation(boolean appear)
	{
		
	}

	@Override
	public void beginEdition()
	{
		
	}

	@Override
	public void endEdition()
	{
		
	}

	@Override
	public void updateFrame()
	{
		
	}

	@Override
	public void updateDisplay()
	{
		// A disabled group keeps its buttons from changing on a tap.
		for (int i=0; i<getChildCount(); i++) getChildAt(i).setEnabled(controlProperties.isEnabled());
	}

	@Override
	public void updateImage()
	{
		
	}

	@Override
	public void updateValue()
	{
		setSelectedValue(controlProperties.getValue());
	}
	
	/** Release */
	@Override
	public void release()
	{
		items.clearAllItems();
		items = null;
		controlProperties = null;
		valueChangedEventManager = null;
	}
	
	////////////////////////////////////////////////////////////
	// Events
	////////////////////////////////////////////////////////////
	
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
	
	// OnCheckedChangeListener override
	@Override
    public void onCheckedChanged(RadioGroup checkedGroup, int checkedId)
    {
		// When the group is cleared, checkedId is -1 and findViewById finds nothing, so clearing
		// changes no value.
		if (findViewById(checkedId) instanceof AppCompatRadioButton)
		{
			AppCompatRadioButton btnClicked = (AppCompatRadioButton)findViewById(checkedId);
        	setSelectedValue(items.getKeyForItemAtIndex((Integer)btnClicked.getTag()));
		}
    }
}
