/*
 * Android frame layout that shows one SwingShellUINotificationView filling its bounds and exposes
 * it as a Swing control. Text arrives through setText, either from the config or, via updateValue,
 * from the control properties' value. It is formatted with the display mask and stored as the
 * inner value, and then the value-changed event fires. Taps on the frame fire the click event
 * manager. release clears every reference, so no setter, update or click handler may run
 * afterwards.
 */
package telroRo.swingNotificationControl.forms;

import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingNotificationControl.classes.SwingNotificationControlConfig;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.outline.SwingOutlineFrameLayout;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUINotificationView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingNotificationControl extends SwingOutlineFrameLayout implements SwingControlInterface,View.OnClickListener {
    private SwingAppliData appliData;
    private SwingControlProperties controlProperties;

    private SwingEventManager valueChangedEventManager, clickEventManager;

    private SwingNotificationControlConfig notificationConfig;
    private SwingShellUINotificationView notificationView;

    /**
     * Raw text as last passed to setText, before any display mask is applied. getText returns this
     * value.
     */
    private String text;


    public SwingNotificationControl(SwingAppliData appliData) {
        super(appliData.getActivity());

        this.appliData = appliData;

        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);

        valueChangedEventManager = new SwingEventManager();
        clickEventManager = new SwingEventManager();

        // The view starts with empty text and the default regular font. Its size is 14 in the
        // Weavy design or 16 otherwise, converted through dpValueOf.
        notificationView =  new SwingShellUINotificationView(
                getContext(),
                "",
                SwingFontManager.DEFAULT_REGULAR,
                 SwingConvert.dpValueOf(appliData.getUITheme().isDesignWeavy()?14:16,getContext()),
                appliData.getUITheme()
        );

        // The frame itself is the click target, and onClick forwards each tap to
        // clickEventManager.
        setOnClickListener(this);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // MATCH_PARENT on both axes makes the notification view cover the whole frame.
        notificationView.setLayoutParams(frameParams);

        addView(notificationView);
    }

    public SwingEventManager getClickEventManager() {
        return clickEventManager;
    }

    public SwingNotificationControlConfig getNotificationConfig() {
        return notificationConfig;
    }

    public SwingShellUINotificationView getNotificationView() {
        return notificationView;
    }

    //region CONTROL INTERFACE METHODS

    public String getText() {
        return  text;
    }

    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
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
    public void viewActivation(boolean bEdition) {

    }

    public void setControlProperties(SwingControlProperties controlProperties) {
        this.controlProperties = controlProperties;
    }

    public void setValueChangedEventManager(SwingEventManager valueChangedEventManager) {
        this.valueChangedEventManager = valueChangedEventManager;
    }

    @Override
    public void updateDisplay() {
        /// Update the control enable
        setEnabled(controlProperties.isEnabled());
    }

    @Override
    public void updateValue() {
        // This goes through setText, so the value-changed event fires here too.
        setText(controlProperties.getValue());
    }

    @Override
    public void updateFrame() {

    }

    @Override
    public void updateImage() {

    }

    @Override
    public void release() {
        // Every field is nulled. Calling setText, updateDisplay, updateValue or onClick after this
        // would throw NullPointerException.
        this.appliData = null;
        this.clickEventManager = null;
        this.controlProperties = null;
        this.notificationConfig = null;
        this.notificationView = null;
        this.text = null;
        this.valueChangedEventManager = null;
    }


    //endregion

    //region GETTER-SETTER

    public void setClickEventManager(SwingEventManager clickEventManager) {
        this.clickEventManager = clickEventManager;
    }

    public void setNotificationConfig(SwingNotificationControlConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public void setNotificationView(SwingShellUINotificationView notificationView) {
        this.notificationView = notificationView;
    }



    public void setText(String value) {
        text = value;

        // A non-empty display mask is used as a String.format pattern with the text as its only
        // argument. Example: mask "%s new" with text "3" shows "3 new". A null text is formatted
        // as "null".
        if (controlProperties.getDisplayMask() != null && controlProperties.getDisplayMask().length() > 0) {
            notificationView.setText(String.format(controlProperties.getDisplayMask(), text));
        } else {
            notificationView.setText(text);
        }

        // Runs on every call, even when the text has not changed.
        valueDidChange();
    }

    /**
     * Empty text is stored as a null inner value, so conditions see empty and null text the same
     * way.
     */
    private void valueDidChange() {
        // Set the inner value for some conditions usage
        controlProperties.setInnerValue(text != null && text.length() > 0 ? text : null);

        // Report changes to the event manager
        valueChangedEventManager.callMethod();
    }


    /**
     * The size is passed through unchanged. Coming from the config, it can be 0 when only a font
     * name was set.
     */
    public void setFont(String fontName, int size) {
        Typeface font = SwingFontManager.getFont(fontName, getContext());

        notificationView.setFont(font);
        notificationView.setFontSize(size);
    }

    //endregion

    //region === CLICK EVENTS ===
    @Override
    public void onClick(View v) {
        clickEventManager.callMethod();
    }

    //endregion
}
