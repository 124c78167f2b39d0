/*
 * A button that shows a date formatted for its selection mode and opens a date editor when edition
 * begins. beginEdition creates a SwingControlEdition in DatePicker mode once, then gives it the
 * current mode and value. editionDidFinish parses the accepted string back into a Date. Every
 * setDate renders the text, copies the string form into controlProperties and fires
 * valueChangedEventManager. updateValue takes the other direction, reading the value from
 * controlProperties into setDate.
 */
package telroRo.swingDateTimePicker.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatButton;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.util.Date;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingDateTimePicker.classes.SwingDateTimePickerSelectionModeType;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * The control is its own edition listener: it receives callbacks from the edition it creates and
 * relays start and finish to an outer controlEditionListener.
 */
public class SwingDateTimePicker extends AppCompatButton implements SwingControlInterface, SwingControlEditionListener {
    // Private properties
    private SwingShellMainView shellMainView;
    private SwingUITheme uiTheme;
    private SwingControlProperties controlProperties;
    private SwingControlEdition controlEdition;
    private SwingControlEditionListener controlEditionListener;
    private SwingEventManager valueChangedEventManager;
    /**
     * Null means no value: the text is empty and the hint shows.
     */
    private Date date;
    private SwingDateTimePickerSelectionModeType selectionMode;

    // Constructors -----------------------------------------------------------------------------------------------------
    public SwingDateTimePicker(Context context, SwingShellMainView shell, SwingUITheme swUITheme) {
        super(context);

        // Store properties
        shellMainView = shell;
        uiTheme = swUITheme;

        // Create Swing SwingControlProperties
        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);
        controlProperties.setFrame(0, 0, 0, 0);

        // Control Properties events. Caution: create event objects before calling any property modification.
        valueChangedEventManager = new SwingEventManager();

        // Set initial values
        setDate(null);
        // This sets the date hint and re-renders the null date; the generic placeholder set right
        // after overrides the hint until the mode is set again.
        setSelectionMode(SwingDateTimePickerSelectionModeType.Date);

        // Set initial hint text
        setHint(SwingLanguage.getInstance().getTextWithKey("SwingComboBox_mgPlaceholder", SwingLanguageKeys.App_NoValueSelected));

        if (swUITheme.isDesignWeavy()) {
            // Set new style
            setTextColor(Color.parseColor("#2F3B46"));

            // 5 dp is converted to pixels and used for the left and right padding only.
            int horizontalMargins = SwingConvert.dpValueOf(5, getContext());
            setPadding(horizontalMargins, 0, horizontalMargins, 0);

            // The chevron is placed on the right.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chevron, 0);

            int cornerRadius = SwingConvert.dpValueOf(4, getContext());
            GradientDrawable back = new GradientDrawable();
            back.setShape(GradientDrawable.RECTANGLE);
            // Eight values, one x and y radius for each of the four corners, all 4 dp.
            back.setCornerRadii(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius });
            back.setColor(Color.TRANSPARENT);  // Background color
            back.setStroke(SwingConvert.dpValueOf(1, getContext()), SwingConvert.stringToUIColor("#2F3B4626").intValue());  // Stroke color
            setBackgroundDrawable(back);
        }
        else {
             // Set old style
            setTextColor(Color.BLACK);

            // A static flag chooses between the two background drawables.
            if (SwingMobileApplication.swingV4)
                setBackgroundResource(R.drawable.comboboxv4);
            else
                setBackgroundResource(R.drawable.combobox);
        }

        // Long text stays on one line and is cut with a trailing ellipsis.
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * After this call, setDate, updateDisplay and beginEdition must not run, because they
     * dereference the references cleared here.
     */
    public void release() {
        shellMainView = null;
        uiTheme = null;
        if (controlEdition != null)
            controlEdition.release();
        controlEdition = null;
        controlProperties = null;
        valueChangedEventManager = null;
    }
    public void setControlEditionListener(SwingControlEditionListener newControlEditionListener) { controlEditionListener = newControlEditionListener; }
    public SwingControlEdition getControlEdition() { return controlEdition; }
    public Date getDate() { return date; }
    /**
     * A configured display mask takes priority over the mode pattern; for example, in Time mode
     * with no mask, the text is the date string formatted with "HH:mm".
     */
    public void setDate(Date newDate) {
        date = newDate;
        if (date != null) {
            String dateString = SwingConvert.dateTimeToString(date);
            if ((controlProperties.getDisplayMask() != null) && (controlProperties.getDisplayMask().length() > 0))
                setText(SwingStringEx.formatString(dateString, controlProperties.getDisplayMask()));
            else {
                // Date mode, or a null mode during construction, uses the date-only pattern.
                String displayMask = (selectionMode == SwingDateTimePickerSelectionModeType.DateAndTime) ? "EEEE dd MMMM yyyy HH:mm" :
                                     ((selectionMode == SwingDateTimePickerSelectionModeType.Time) ? "HH:mm" : "EEEE dd MMMM yyyy");
                setText(SwingStringEx.formatString(dateString, displayMask));
            }
        }
        else
            setText("");
        // This fires even when the date is null or unchanged.
        valueDidChange();
    }
    private void valueDidChange() {
        controlProperties.setInnerValue((date != null) ? SwingConvert.dateTimeToString(date) : null);
        valueChangedEventManager.callMethod();
    }
    public SwingDateTimePickerSelectionModeType getSelectionMode() { return selectionMode; }
    public void setSelectionMode(SwingDateTimePickerSelectionModeType newSelectionMode) {
        // A null mode becomes Date.
        selectionMode = (newSelectionMode != null) ? newSelectionMode : SwingDateTimePickerSelectionModeType.Date;

        // Set default hint text
        switch (selectionMode) {
            case Date:
                setHint(SwingLanguage.getInstance().getTextWithKey("SwingDateTimePicker_mgDatePlaceholder", SwingLanguageKeys.App_NoDateSelected));
                break;
            case Time:
                setHint(SwingLanguage.getInstance().getTextWithKey("SwingDateTimePicker_mgHourPlaceholder", SwingLanguageKeys.App_NoHourSelected));
                break;
            // Date-and-time mode reuses the date placeholder.
            case DateAndTime:
                setHint(SwingLanguage.getInstance().getTextWithKey("SwingDateTimePicker_mgDatePlaceholder", SwingLanguageKeys.App_NoDateSelected));
                break;
        }
        // The current date is rendered again with the new mode's pattern, which also fires the
        // value-changed event.
        setDate(date);
    }


    // SwingControlInterface -------------------------------------------------------------------------------------------
    public void updateDisplay() {
        // Set enabled state from the control properties
        this.setEnabled(controlProperties.isEnabled());
    }
    public void updateFrame() { }
    public void updateValue() {
        try {
            setDate(SwingConvert.stringToDateTime(controlProperties.getValue()));
        }
        catch (Exception exception) {
            // A conversion failure is only printed; the date and text stay as they were, because
            // setDate is never reached.
            exception.printStackTrace();
        }
    }
    public void updateImage() { }
    public void viewActivation(boolean activate) { }
    public SwingControlProperties getControlProperties() { return controlProperties; }
    public SwingEventManager getValueChangedEventManager() {  return valueChangedEventManager; }
    public void beginEdition() {
        // Without a shell view, nothing happens, and the outer listener is not notified either.
        if (shellMainView != null) {
            // Call listener
            if (controlEditionListener != null)
                controlEditionListener.editionDidStart();

            // Create control edition
            if (controlEdition == null) {
                // Created on first use and reused after that.
                controlEdition = new SwingControlEdition(controlProperties.getDescription(), SwingControlEditionModeType.DatePicker, true, true, true, false, shellMainView, uiTheme);
                controlEdition.setListener(this);
            }
            // The mode and value are pushed on every opening, so a mode change between openings
            // takes effect; with no date, an empty string is passed.
            controlEdition.setDatePickerSelectionMode(selectionMode);
            controlEdition.setValue((date != null) ? SwingConvert.dateTimeToString(date) : "");
            controlEdition.showEdition();
        }
    }
    /**
     * Ignored, because beginEdition has already told the outer listener that edition started.
     */
    public void editionDidStart() { }
    public void endEdition() { }
    public void editionDidFinish(boolean isAccepted) {
        if (isAccepted) {
            try {
                // An empty accepted value clears the date; a cancelled edition leaves the date
                // unchanged.
                this.setDate((controlEdition.getValue().length() > 0) ? SwingConvert.stringToDateTime(controlEdition.getValue()) : null);
            }
            catch (Exception exception) {
                // A parse failure is printed and the old date is kept, but the outer listener is
                // still told that edition finished.
                exception.printStackTrace();
            }
        }

        // Call listener
        if (controlEditionListener != null)
            controlEditionListener.editionDidFinish(isAccepted);
    }
}
