/*
 * Check box view that mirrors its checked state into the shared control properties as "1" or "0"
 * and announces each change through its value-changed event manager. A tap toggles the view, and
 * toggling goes through the overridden setChecked, which stores the new inner value and fires the
 * event. updateValue runs the same path when a stored value is pushed from outside, so it fires
 * the event too. Text set on the view passes through the display mask held in the control
 * properties.
 */
package telroRo.swingCheckBox.forms;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.outline.SwingOutlineCheckedTextView;
import oblaVex.swingUtils.SwingConvert;

public class SwingCheckBox extends SwingOutlineCheckedTextView implements SwingControlInterface {

    // region PROPERTIES
    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;
    // endregion


    // region CONSTRUCTORS
    @SuppressLint("ClickableViewAccessibility")
    public SwingCheckBox(SwingAppliData appliData) {
        super(appliData.getActivity());
        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);
        valueChangedEventManager = new SwingEventManager();

        // Text and background colors come from the theme's Label parameters, with the given hex
        // strings as defaults.
        setTextColor(appliData.getUITheme().getParameterAsUIColor("Label", "ForeColor", "FFFFFFFF"));
        setBackgroundColor(appliData.getUITheme().getParameterAsUIColor("Label", "BackColor", "00000000"));
        setClickable(true);
        setFocusable(true);
        setCheckMarkDrawable(R.drawable.checkbox);

        // toggle() flips the state through setChecked, so every tap reaches valueDidChange.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckedTextView) view).toggle();
            };
        });

    }
    // endregion


    // region DESTRUCTOR
    @Override
    public void release() {
        // After release the value path stops quietly because valueDidChange checks for null.
        // updateDisplay and updateValue dereference controlProperties directly, so they must not
        // be called after release.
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
    }

    @Override
    public void updateImage() {
    }

    @Override
    public void updateValue() {
        // stringToBoolean decides the state. setChecked then writes the normalized "1" or "0" back
        // as the inner value and fires the value-changed event.
        setChecked(SwingConvert.stringToBoolean(controlProperties.getValue()));
    }

    // endregion


    // region PROPERTIES AND METHODS
    @Override
    public void viewActivation(boolean active) {
    }

    @Override
    public SwingControlProperties getControlProperties() { return controlProperties; }

    @Override
    public SwingEventManager getValueChangedEventManager() { return valueChangedEventManager; }
    // endregion


    // region VALUE HAS CHANGED
    private void valueDidChange() {
        // Skipped while either field is null, as before the constructor assigns them or after
        // release().
        if (controlProperties != null && valueChangedEventManager != null){
            //change the innervalue
            controlProperties.setInnerValue(this.isChecked() ? "1" : "0");

            //send event for value changed
            valueChangedEventManager.callMethod();
        }
    }
    // endregion


    // region OVERRIDDEN METHODS
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        valueDidChange();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The null check is needed because the view can receive text before controlProperties
        // exists. With a non-empty mask, the text is formatted by SwingStringEx.formatString
        // before it is shown.
        if (controlProperties != null && controlProperties.getDisplayMask() != null && controlProperties.getDisplayMask().length() > 0)
            super.setText(SwingStringEx.formatString(text.toString(), controlProperties.getDisplayMask()), type);
        else
            super.setText(text, type);

    }

    /**
     * The String overload goes through the CharSequence setter above, which applies the display
     * mask once.
     */
    public void setText(String strText) {
        super.setText(strText);

    }
    //endregion

}
