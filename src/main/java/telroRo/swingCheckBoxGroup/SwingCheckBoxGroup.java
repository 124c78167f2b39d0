/*
 * Vertical list of selectable rows whose combined state is stored as a pipe-separated string of
 * "1" and "0", one digit per row in insertion order. addItem picks switch or radio style from the
 * current multiSelection flag and registers this group as the row's listener.
 * refreshCollectionDisplay then puts the rows on screen. A row tap calls selectionHasChanged,
 * which updates the selection according to the mode and rebuilds the value; updateValue applies a
 * stored value to the rows and rebuilds it the same way. Each rebuild writes the inner value and
 * fires the value-changed event.
 */
package telroRo.swingCheckBoxGroup;

import android.content.Context;
import android.widget.LinearLayout;

import telroRo.SwingCollection;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;

/**To control a list of checkboxes and obtain multiple values*/
public class SwingCheckBoxGroup extends LinearLayout implements SwingControlInterface, SwingCheckBoxGroupItemListener {

    // region PROPERTIES
    private SwingUITheme uiTheme;
    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;
    /**
     * Keyed by item code and holding SwingCheckBoxGroupItem instances. Index order gives the digit
     * order of the value string.
     */
    private SwingCollection items;
    /**
     * Defaults to true. It is read when rows are added and on every selection change.
     */
    private boolean multiSelection;
    // endregion


    // region CONSTRUCTORS
    public SwingCheckBoxGroup(Context context, SwingUITheme uiTheme) {
        super(context);
        this.uiTheme = uiTheme;
        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);
        valueChangedEventManager = new SwingEventManager();
        items = new SwingCollection();
        multiSelection = true;
        setOrientation(LinearLayout.VERTICAL);
    }
    // endregion


    // region DESTRUCTOR
    public void release() {
        uiTheme = null;
        // Items are cleared before the collection is dropped. After this the group must not be
        // updated again, since every update method reads these fields.
        items.clearAllItems();
        items = null;
        controlProperties = null;
        valueChangedEventManager = null;
    }
    // endregion


    // region UPDATE INTERFACE
    @Override
    public void updateFrame() {

    }
    @Override
    public void beginEdition() {

    }
    @Override
    public void endEdition() {

    }
    @Override
    public void updateDisplay() {
        setEnabled(controlProperties.isEnabled());
        for (int i=0; i<items.size(); i++)
            ((SwingCheckBoxGroupItem) items.getValueForItemAtIndex(i)).setEnabled(controlProperties.isEnabled());
    }
    @Override
    public void updateImage() {

    }
    @Override
    public void updateValue() {
        // An empty value leaves every row as it is but still rebuilds and announces the value.
        if (controlProperties.getValue().length() > 0) {
            //get the selection values
            String[] selected = SwingStringEx.split(controlProperties.getValue(), "\\|");
            for (int i=0;i<selected.length;i++) {
                int option = SwingConvert.stringToInteger(selected[i]);
                // Digit i goes to row i, and a null row ends the loop, so rows past the last digit
                // keep their state. For "1|0" on three rows, row 0 is selected, row 1 is cleared
                // and row 2 is untouched. Any digit other than 1 clears its row.
                SwingCheckBoxGroupItem item = (SwingCheckBoxGroupItem) items.getValueForItemAtIndex(i);
                if (item == null)
                    break;
                else
                    item.setSelected(option == 1);
            }
        }
        //inform the value
        valueDidChange();
    }
    // endregion


    // region PROPERTIES
    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }
    @Override
    public void viewActivation(boolean active) {}
    @Override
    public SwingEventManager getValueChangedEventManager(){
        return valueChangedEventManager;
    }
    public SwingCollection getItems() {
        return items;
    }
    public boolean isMultiSelection() {
        return multiSelection;
    }
    public void setMultiSelection(boolean multiSelection) {
        this.multiSelection = multiSelection;
    }

    // endregion

    // region PUBLIC METHODS
    public void addItem(String code, String text) {
        // multiple selection uses switch items, single selection uses radio buttons
        SwingCheckBoxGroupItem item = new SwingCheckBoxGroupItem(this.getContext(), code, text, (multiSelection ? SwingCheckBoxGroupSelectionStyle.Switch : SwingCheckBoxGroupSelectionStyle.RadioButton));
        // The style is fixed per row at creation. Changing multiSelection later alters how taps
        // are handled but not how existing rows look.
        items.addItem(code,item);
        item.setListener(this);
    }

    public void refreshCollectionDisplay() {
        SwingUIThemeControl theme = uiTheme.themeControl("CheckBoxGroup");
        // The theme's Margin parameter, default 4, is taken in dp and split evenly above and below
        // each row, so neighbors end up separated by the full margin. Integer halving turns an odd
        // value such as 5 into 2 + 2.
        int margin = SwingConvert.dpValueOf((theme != null) ? SwingConvert.stringToInteger(theme.controlParameter("Margin", "4")) : 4, getContext());
        // All views are removed first, so calling this again after more addItem calls does not add
        // rows twice.
        removeAllViews();
        for (int i=0; i<items.size(); i++) {
            SwingCheckBoxGroupItem item = (SwingCheckBoxGroupItem) items.getValueForItemAtIndex(i);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.bottomMargin = margin/2;
            params.topMargin = margin/2;
            item.setLayoutParams(params);
            addView(item);
        }

    }

    @Override
    public void selectionHasChanged(SwingCheckBoxGroupItem item) {
        // A disabled group ignores the tap: its value and event stay untouched.
        if (!isEnabled()) {
            // The widget toggled itself on the click: it shows the unchanged selection again.
            item.setSelected(item.isSelected());
            return;
        }
        for (int i=0; i<items.size(); i++) {
            SwingCheckBoxGroupItem itemSelected = (SwingCheckBoxGroupItem) items.getValueForItemAtIndex(i);

            // In multi mode the tapped row's stored flag is inverted and pushed to its widget. In
            // single mode the tapped row is always selected and all others are cleared, so tapping
            // an already selected radio row keeps it selected.
            if (itemSelected == item)
                itemSelected.setSelected( (multiSelection ? (!itemSelected.isSelected()) : true) );
            else {
                //unselect the otheres when the selection style is radiobutton
                if (!multiSelection)
                    itemSelected.setSelected(false);
            }
        }
        //inform that the value has changed
        valueDidChange();
    }
    // endregion


    // region VALUE HAS CHANGED
    private void valueDidChange() {
        //build the string value
        SwingStringEx value = new SwingStringEx();
        // Three rows with the first and last selected give "1|0|1", and no rows give an empty
        // string. The separator is added before every digit but the first.
        for (int i=0;i<items.size(); i++) {
            SwingCheckBoxGroupItem item = (SwingCheckBoxGroupItem) items.getValueForItemAtIndex(i);
            if (value.length() > 0)
                value.innerAppend("|");
            value.innerAppend(item.isSelected() ? "1" : "0");
        }

        //finally change the control value
        controlProperties.setInnerValue(value.getText().toString());

        //send event for value changed
        valueChangedEventManager.callMethod();
    }
    // endregion

}
