/*
 * Builds a horizontal row of buttons from a keyed item collection and makes them behave as radio
 * buttons. refreshCollectionDisplay creates one button per item and tags it with the item's index.
 * A tap maps that tag back to the item key and goes through setSelectedValue, which clears every
 * button, selects the matching one, stores the key in the control properties and fires the
 * value-changed event. Items must be filled before refreshCollectionDisplay runs, since buttons
 * are only built there.
 */
package telroRo.swingRadioButton.forms;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import telroRo.SwingCollection;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;

import oblaVex.swingDebug.outline.SwingOutlineLinearLayout;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;

/**
 * Row of buttons acting as radio buttons.
 * Its items must be previously fed.
 */
public class SwingRadioButton extends SwingOutlineLinearLayout implements SwingControlInterface
{
	// Interface objects
	private SwingUITheme uiTheme;
	private SwingControlProperties controlProperties;
	private SwingEventManager valueChangedEventManager;
	
	// Data
	private SwingCollection items;
	private int tintColor;
	private String selectedValue;

	
	////////////////////////////////////////////////////////////
	// Constructor / init
	////////////////////////////////////////////////////////////

	public SwingRadioButton(Context theContext, SwingUITheme theUITheme)
	{
		super(theContext);
		
		// UITheme
		uiTheme = theUITheme;
		
		// Controls data
		controlProperties = new SwingControlProperties();
		controlProperties.setSwControl(this);
		controlProperties.setFrame(0, 0, 0, 0);
		
		// Events
		valueChangedEventManager = new SwingEventManager();
		
		// Items
		items = new SwingCollection();
		
		// Get default tint color
		SwingUIThemeControl themeRadioButton = uiTheme.themeControl("RadioButton");
		// When the theme has no RadioButton control, the same fallback string is used as when the
		// parameter is missing.
		String colorString = (themeRadioButton != null) ? themeRadioButton.controlParameter("TintColor", "996699") : "996699";
		tintColor = SwingConvert.stringToUIColor(colorString);
		
		// Buttons are laid out horizontally
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	/** Release */
	@Override
	public void release()
	{
		// Items are cleared before the reference is dropped; after release the control's fields
		// are null, so its methods can no longer be used.
		uiTheme = null;
		items.clearAllItems();
		items = null;
		controlProperties = null;
		valueChangedEventManager = null;
	}

	
	////////////////////////////////////////////////////////////
	// Interface methods
	////////////////////////////////////////////////////////////

	public SwingCollection getItems()
	{
		return items;
	}
	
	public void setItems(SwingCollection theItems)
	{
		// Replacing the collection does not rebuild the buttons; refreshCollectionDisplay must run
		// afterwards.
		items = theItems;
	}

	public String getSelectedValue()
	{
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue)
	{
		int selectedPosition = items.getIndexForItemWithKey(selectedValue);
		
		// If no button carries that index (any negative index included), nothing changes:
		// selectedValue, the property and the event are left as they were.
		SwingButtonAutoBg selectedButton = getButtonByPosition(selectedPosition);
		if (selectedButton != null)
		{
			// An empty key is stored in the properties as null; selecting the key that is already
			// selected still fires the event again.
			this.selectedValue = selectedValue;
			
			// Unselect all
			unselectAllButtons();
			
			// Select new value
			selectedButton.setSelected(true);
			
			// Set to property which will be the new script value
			controlProperties.setInnerValue((this.selectedValue != null && this.selectedValue.length() > 0) ? this.selectedValue : null);

			// Call associated event script
			valueChangedEventManager.callMethod();
		}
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
		// Enable or disable control depending on isEnabled property
		this.setEnabled(controlProperties.isEnabled());
	}

	@Override
	public void updateImage()
	{
		
	}

	@Override
	public void updateValue()
	{
		// Taking the value from the properties also triggers valueChangedEventManager, as
		// setSelectedValue always calls it on a match.
		setSelectedValue(controlProperties.getValue());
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
	
	/** Create buttons from items */
	public void refreshCollectionDisplay()
	{
		// The buttons of an earlier call go first, so the row shows the current items once.
		for (int i=getChildCount()-1; i>=0; i--)
		{
			// Children are scanned from the end so removing one does not shift the ones still to
			// visit; children that are not buttons stay.
			if (getChildAt(i) instanceof SwingButtonAutoBg) removeViewAt(i);
		}
		for (int i=0; i<items.size(); i++)
		{
			// Create bt
			SwingButtonAutoBg radioBt = new SwingButtonAutoBg(getContext());
			
			// Layout params
			LinearLayout.LayoutParams radioBtParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
			// Zero width with weight 1 gives every button an equal share of the row, separated by
			// a 1 pixel gap.
			radioBtParams.rightMargin = 1;
			radioBt.setLayoutParams(radioBtParams);
			
			// Colors
			radioBt.setBackgroundColor(tintColor, true);
			// Item values are cast to String, so each value in the collection must be a String.
			radioBt.setText((String)items.getValueForItemAtIndex(i));
			radioBt.setTextColor(Color.WHITE);
			radioBt.setShadowLayer(0.3f, 0, 0.6f, Color.BLACK);
			// The tag is the only link between a button and its item; getButtonByPosition and the
			// click listener both read it back as an Integer.
			radioBt.setTag(i);
			
			// Listen on event
			radioBt.setOnClickListener(new onBtRadioClick());
			
			// Add bt to collection
			int margin = SwingConvert.dpValueOf(7, getContext());
			radioBt.setPadding(0, margin, 0, margin);
			// Inserting at index i puts buttons first, before any other children; with three items
			// they sit at 0, 1 and 2.
			addView(radioBt, i);
		}
		
		// Select last selected value
		setSelectedValue(selectedValue);
	}
	
	private void unselectAllButtons()
	{
		for (int i=0; i<getChildCount(); i++)
		{
			if (getChildAt(i) instanceof SwingButtonAutoBg)
			{
				((SwingButtonAutoBg)getChildAt(i)).setSelected(false);
			}
		}
	}
	
	private SwingButtonAutoBg getButtonByPosition(int position)
	{
		if (position < 0) return null;
		for (int i=0; i<getChildCount(); i++)
		{
			if (getChildAt(i) instanceof SwingButtonAutoBg)
			{
				SwingButtonAutoBg currentBt = (SwingButtonAutoBg)getChildAt(i);
				// The tag is unboxed for the comparison, so a button without an Integer tag would
				// fail here.
				if ((Integer)currentBt.getTag() == position)
				{
					return currentBt;
				}
			}
		}
		return null;
	}
	
	/** Radio click */
	private class onBtRadioClick implements OnClickListener
	{
		@Override
		public void onClick(View theSender)
		{
			SwingButtonAutoBg tappedBtn = (SwingButtonAutoBg)theSender;
			// The tag index is turned back into the item key, so selection always goes through
			// setSelectedValue.
			setSelectedValue(items.getKeyForItemAtIndex((Integer)tappedBtn.getTag()));
		}
	}
}
