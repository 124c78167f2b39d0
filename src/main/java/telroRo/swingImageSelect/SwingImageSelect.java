package telroRo.swingImageSelect;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * A horizontally scrolling row of image items. The control value lists each item's state in
 * display order as "1" or "0", joined by "|".
 */
public class SwingImageSelect extends HorizontalScrollView implements SwingControlInterface, SwingImageSelectListener
{
    // Controls
    private SwingUITheme uiTheme;
    private LinearLayout layContainer;

    // Data
    private boolean multiSelection;
    private ArrayList<SwingImageSelectItem> items;

    // Common control members
    private SwingControlProperties controlProperties;

    // Event Managers
    private SwingEventManager valueChangedEventManager;

    /**
     * Items are separated by "[separator]", and each item is "image[innerSeparator]textKey". A
     * leading "*" on the image name marks the item as initially selected.
     */
    public SwingImageSelect(Context context, boolean multiSelection, String items, SwingUITheme uiTheme)
    {
        super(context);
        this.multiSelection = multiSelection;
        this.uiTheme = uiTheme;
        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);

        this.controlProperties.setFrame(0,0,0,0);
        this.valueChangedEventManager = new SwingEventManager();

        // Create the content container
        layContainer = new LinearLayout(getContext());
        // The scroll view is a FrameLayout, so its child takes FrameLayout params. A WRAP_CONTENT
        // width lets the row grow wider than the viewport so it can scroll.
        layContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(layContainer);

        // Load the items
        loadItems(items);
    }

    @Override
    public void release()
    {
        // Release all the components
        this.uiTheme = null;
        // After release the items list is null, so updateValue and item clicks must not reach this
        // control again.
        this.items.clear();
        this.items = null;
        this.controlProperties = null;
        this.valueChangedEventManager = null;
    }

    public boolean isMultiSelection()
    {
        return multiSelection;
    }

    // View activation
    @Override
    public void viewActivation(boolean isVisible)
    {
    }
    
    // Update view
    @Override
    public void updateImage()
    {
    }

    @Override
    public void updateFrame()
    {
    }

    @Override
    public void updateDisplay()
    {
        // Enable the control according the enabled property
        setEnabled(controlProperties.isEnabled());
    }

    /**
     * Value entries are matched to items by position. Surplus entries are ignored, items past the
     * end of the value keep their state, and any entry other than 1 deselects. For example, "1|0"
     * with three items selects the first, deselects the second and leaves the third as it was.
     */
    @Override
    public void updateValue()
    {
        // Store the current value
        String value = controlProperties.getValue();

        // Split the value string with the inner separator
        String[] valueSelecteds = SwingStringEx.split(value, "\\|");

        // Update the states only for the values that have a matching item
        for (int i = 0; i < valueSelecteds.length && i < items.size(); i++)
        {
            // Try to parse the value
            int selState = SwingConvert.stringToInteger(valueSelecteds[i]);

            // Update the state of the matching item
            SwingImageSelectItem item = items.get(i);
            if (item != null)
            {
                item.setSelected(selState == 1);
            }
        }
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
    public SwingControlProperties getControlProperties()
    {
        return controlProperties;
    }

    @Override
    public SwingEventManager getValueChangedEventManager()
    {
        return valueChangedEventManager;
    }

    @Override
    public void itemDidSelect(SwingImageSelectItem item)
    {
        // While disabled, the control value is not rebuilt and no event fires.
        if (controlProperties.isEnabled())
        {
            // Create a string ex to build the values
            SwingStringEx selValue = new SwingStringEx();

            // Look for the selected item
            for (SwingImageSelectItem currItem : items)
            {
                // Add the item separator
                if (selValue.length() > 0)
                {
                    // A separator goes before every entry except the first. Three items give, for
                    // example, "0|1|0".
                    selValue.innerAppend("|");
                }

                // Check if the current item is the same that was selected on the list
                if (currItem == item)
                {
                    // Select the item
                    currItem.setSelected(!multiSelection || !currItem.isSelected());
                    // The item's own click handler has already changed its radio button, so
                    // setSelected brings the indicator back in line with this decision. In single
                    // selection the clicked item always ends up selected, and in multi selection
                    // it toggles.
                    selValue.innerAppend((currItem.isSelected()) ? "1" : "0");
                }
                else
                {
                    // Check if the selection is not multiple and appent the value
                    if (!multiSelection)
                    {
                        // Desselect the current item
                        currItem.setSelected(false);
                    }
                    // Appent the selection state
                    selValue.innerAppend((currItem.isSelected()) ? "1" : "0");
                }
            }

            // Update the control value and fire the event
            controlProperties.setInnerValue(selValue.getText().toString());
            // The value is stored before the event fires, so listeners read the new state.
            valueChangedEventManager.callMethod();
        }
        else
        {
            // Bring the item's indicator back in line with its stored state
            item.setSelected(item.isSelected());
        }
    }

    /**
     * Reloading clears both the list and the container, so the two stay aligned by index.
     */
    private void loadItems(String itemsString)
    {
        // Initialize the items list or clean it if is already initialized
        if (items == null)
        {
            // Initialize
            items = new ArrayList<SwingImageSelectItem>();
        }
        else
        {
            // Clean the array to reload all the items
            items.clear();
            // Remove all the items from the container
            layContainer.removeAllViews();
        }

        // Split the items string using the separator token
        String[] itemsArray = SwingStringEx.split(itemsString, "\\[separator\\]");

        // Create the items
        for (String itemName : itemsArray)
        {
            // Split the item into image name and text
            String[] imageAndTextArray = SwingStringEx.split(itemName, "\\[innerSeparator\\]");

            // Get the image name and text
            String imageName = imageAndTextArray.length > 0 ? imageAndTextArray[0] : null;

            // Check if the item is selected
            boolean selected = SwingStringEx.startsWith("*", imageName);

            // Get the key of the item text
            String textKey = imageAndTextArray.length > 1 ? imageAndTextArray[1] : "";

            // Get the image of the item
            BitmapDrawable image = null;
            // The "*" marker is stripped before the theme lookup. An empty name gives an item with
            // no image.
            if (imageName.length() > 0)
            {
                // Check if the item is selected to remove the indicator from the name
                if (selected)
                {
                    // Remove the selection indicator
                    imageName = SwingStringEx.substring(imageName, 1);
                }

                // Get the item image
                image = uiTheme.themeImageDrawable(imageName);
            }
            
            // Set the text of the item
            String resolvedText = "";
            if (textKey.length() > 0)
            {
                // Translate the text
                resolvedText = SwingLanguage.getInstance().getTextWithKey(textKey, textKey);
            }
            
            // Create the image select item
            SwingImageSelectItem item = new SwingImageSelectItem(getContext(), image, resolvedText);
            // Set the layout params to work fine inside the container
            item.setLayoutParams(new LinearLayout.LayoutParams(SwingConvert.dpValueOf(80, getContext()), LayoutParams.WRAP_CONTENT));
            // Set the selected state
            item.setSelected(selected);
            // Set the item listener
            item.setListener(SwingImageSelect.this);

            // Add the item to the container
            layContainer.addView(item);
            // Add the item to the list of items
            items.add(item);
        }
    }
}
