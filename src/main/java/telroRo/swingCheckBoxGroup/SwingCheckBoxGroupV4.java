/*
 * A vertical layout of checkbox items that works as one control, with each item stored under a
 * code in a collection. When an item reports a change, the states of all items are joined with "|"
 * into the control's inner value and the value-changed event manager is fired. updateValue does
 * the reverse: it splits the stored value on "|" and gives each state to the item at the same
 * position. updateDisplay copies the control's enabled flag onto every item. Items must be added
 * through addItem before updateValue runs, so that positions in the value line up with positions
 * in the collection.
 */
package telroRo.swingCheckBoxGroup;

import android.widget.LinearLayout;
import android.widget.RadioGroup;

import telroRo.SwingCollection;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.outline.SwingOutlineLinearLayout;

/**
 * Acts as the change listener for its own items, so that every item change goes through one place.
 */
public class SwingCheckBoxGroupV4 extends SwingOutlineLinearLayout implements SwingControlInterface, RadioGroup.OnCheckedChangeListener{

    private SwingAppliData appliData;
    /**
     * Holds the frame, value, enabled flag and display mask that the SwingControlInterface callers
     * read and write.
     */
    private SwingControlProperties controlProperties;
    /**
     * Fired after each item change, once the joined value has already been stored.
     */
    private SwingEventManager valueChangedEventManager;
    /**
     * Maps each item code to its item view; the order of insertion is the order used to build and
     * read the joined value.
     */
    private SwingCollection items;

    public SwingCheckBoxGroupV4(SwingAppliData appliData) {
        super(appliData.getActivity());

        this.appliData = appliData;

        // -------------------------------------------------------------------------------------------------
        // CONTROL PROPERTIES
        // -------------------------------------------------------------------------------------------------
        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);
        // Starts with a zero frame.
        this.controlProperties.setFrame(0, 0, 0, 0);

        // -------------------------------------------------------------------------------------------------
        // EVENT MANAGERS
        // -------------------------------------------------------------------------------------------------
        this.valueChangedEventManager = new SwingEventManager();

        this.items = new SwingCollection();

        // Stacks the items top to bottom, in the order they are added.
        setOrientation(LinearLayout.VERTICAL);
    }

    // -----------------------------------------------------------------------------------------------------
    // PROPERTIES
    // -----------------------------------------------------------------------------------------------------

    public void addItem(String code, String label){
        SwingCheckBoxGroupItemV4 newItem = new SwingCheckBoxGroupItemV4(label, this.appliData);
        // The view is added to the layout and to the collection in the same call, so the layout
        // order and the collection index stay in step.
        addView(newItem);
        this.items.addItem(code, newItem);
        // Registers this group as the item's listener, so that its changes reach onCheckedChanged.
        newItem.setListener(this);
    }

    public SwingCollection getItems() {
        return items;
    }


    // -----------------------------------------------------------------------------------------------------
    // ACTION METHODS
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group and id arguments are ignored, because the whole value is rebuilt from every
        // item.
        valueDidChange();
    }

    private void valueDidChange(){
        String values = appendValues(); 
        // The value is stored before the event fires, so that handlers read the new state.
        this.controlProperties.setInnerValue(values);
        this.valueChangedEventManager.callMethod();
    }

    private String appendValues(){
        // Walks the items by index and puts a "|" before each state once the text built so far is
        // non-empty; for example, states "1", "0", "1" give "1|0|1".
        String values = "";
        for (int i=0; i <this.items.size(); i++){
            if (!values.isEmpty()) {
                values = values + "|";
            }
            SwingCheckBoxGroupItemV4 item = (SwingCheckBoxGroupItemV4) this.items.getValueForItemAtIndex(i);
            values = values + item.getState();
        }
        return values;
    }

    
    // -----------------------------------------------------------------------------------------------------
    // SwingControlInterface METHODS
    // -----------------------------------------------------------------------------------------------------
    @Override
    public void viewActivation(boolean isNewApp) {

    }

    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    @Override
    public void updateValue() {
        // An empty value leaves every item as it is.
        if (!this.controlProperties.getValue().isEmpty()){
            // The escaped pipe pattern matches the separator that appendValues writes.
            String[] states = SwingStringEx.split(this.controlProperties.getValue(), "\\|");
            for (int i=0; i < states.length; i++){
                // Each state goes to the item at the same index, so the first state sets the first
                // item added.
                SwingCheckBoxGroupItemV4 item = (SwingCheckBoxGroupItemV4) this.items.getValueForItemAtIndex(i);
                item.setCheckedState(states[i]);
            }

        }
    }

    @Override
    public void updateDisplay() {
        // Enabling or disabling the group applies to each item individually.
        for (int i=0; i < this.items.size(); i++){
            ((SwingCheckBoxGroupItemV4) this.items.getValueForItemAtIndex(i)).setEnabled(this.controlProperties.isEnabled());
        }
    }

    @Override
    public void updateFrame() {

    }

    @Override
    public void updateImage() {

    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        return valueChangedEventManager;
    }

    @Override
    public void beginEdition() {

    }

    @Override
    public void endEdition() {

    }

    @Override
    public void release() {

    }
}
