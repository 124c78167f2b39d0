/*
 * Shows a control's HTML value in a read-only rich editor and opens a separate edition screen to
 * change it. The constructor builds the control properties, a value-changed event manager and a
 * SwingControlEdition that reports back through editionDidFinish. beginEdition copies the
 * displayed HTML into that edition and shows it. A confirmed change is stored in the control
 * properties and fires the value-changed event, and updateValue renders the stored value back into
 * the view. Image insertion and length limits are forwarded to the edition's rich text editor.
 */
package telroRo.swingRichTextEditor.forms;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingRichTextEditor.classes.RichEditorView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingUtils.SwingConvert;

public class SwingRichTextDisplayView extends SwingControlView implements SwingControlInterface, SwingControlEditionListener {
    private SwingControlProperties controlProperties;
    private SwingAppliData appliData;
    private SwingEventManager valueChangedEventManager;
    private SwingControlEdition controlEdition;
    private SwingControlEditionListener controlEditionListener;
    private RichEditorView displayView;
    private int maxBindedTextLength;

    /*** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Constructor
     * @param pAppliData Application data
     */
    public SwingRichTextDisplayView(SwingAppliData pAppliData) {
        super(pAppliData.getActivity());

        //Variable initialization
        this.appliData = pAppliData;

        //Create control properties
        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);

        //Create new Event Manager
        this.valueChangedEventManager = new SwingEventManager();

        // The edition is built from the newly created properties, so it receives the description
        // and enabled state those properties hold at this moment. Registering this view as
        // listener routes the end of every edition to editionDidFinish.
        this.controlEdition = new SwingControlEdition(controlProperties.getDescription(), SwingControlEditionModeType.RichTextBox, true, true, true, controlProperties.isEnabled(), pAppliData.getShell().getShellMainView(), pAppliData.getUITheme());
        controlEdition.setListener(this);

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        displayView = new RichEditorView(getContext());
        // This view only displays content; all typing happens in the edition screen that
        // beginEdition opens.
        displayView.setInputEnabled(false);
        // Under the Weavy design the editor background is made transparent, so the rounded,
        // bordered background from setCornerRadius shows through.
        if(pAppliData.getUITheme().isDesignWeavy())
            displayView.setEditorBackgroundColor(Color.TRANSPARENT);
        addView(displayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if(pAppliData.getUITheme().isDesignWeavy())
            setCornerRadius();
    }

    public void setCornerRadius(){
        int cornerRadius = appliData.getUITheme().getParameterAsInteger("ControlEdition", "RichTextBox.CornerRadius", "4");
        // The theme may return no colour here, in which case the fallback string below is
        // converted instead.
        Integer borderColor = appliData.getUITheme().getParameterAsUIColor("ControlEdition", "RichTextBox.BorderColor", "2F3B4626");
        int borderThickness = appliData.getUITheme().getParameterAsInteger("ControlEdition", "RichTextBox.BorderThickness", "1");
        // The radius is converted once with dpValueOf and then reused for all corner values and
        // for the padding.
        float cr = SwingConvert.dpValueOf(cornerRadius, getContext());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable expects eight values, an x and a y radius for each of the four corners.
        drawable.setCornerRadii(new float[] { cr,cr,cr,cr,cr,cr,cr,cr });
        drawable.setColor(Color.TRANSPARENT);
        // A border thickness of zero or less draws no stroke, so no border colour is needed.
        if(borderThickness > 0){
            if(borderColor == null)
                borderColor = SwingConvert.stringToUIColor("#00000026");
            drawable.setStroke(SwingConvert.dpValueOf(borderThickness, getContext()), borderColor);
        }
        // Padding equal to the corner radius keeps the inner editor clear of the rounded corners.
        setPadding((int) cr, (int) cr, (int) cr, (int) cr);
        setBackgroundDrawable(drawable);
    }

    @Override
    public void updateFrame() {

    }

    @Override
    public void updateImage() {

    }

    @Override
    public void updateDisplay() {

    }

    public void setHtmlContent(String content) {
        // Only the rendered HTML changes here; the value in the control properties is left as it
        // was.
        displayView.setHtml(content);
    }

    public void setControlEditionListener(SwingControlEditionListener controlEditionListener) {
        this.controlEditionListener = controlEditionListener;
    }

    /*** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Get the displayView object
     * @return RichEditorView object
     */
    public RichEditorView getDisplayView(){
        return this.displayView;
    }

    @Override
    public void updateValue() {
        // Renders the value held in the control properties, for example the one editionDidFinish
        // last stored.
        displayView.setHtml(controlProperties.getValue());
    }

    @Override
    public void release() {
        // These references are dropped, so the view must not be used after release; beginEdition
        // and editionDidFinish both dereference them.
        controlProperties = null;
        valueChangedEventManager = null;
        if(controlEdition != null){
            controlEdition.release();
        }
    }

    /*** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Called when displayView is touched
     */
    @Override
    public void beginEdition() {
        //Check if object is Enable
        if(controlProperties.isEnabled()){
            // A disabled control ignores the touch entirely. Otherwise the outside listener is
            // told first, and then the edition is seeded with the HTML currently shown.
            if(this.controlEditionListener != null){
                this.controlEditionListener.editionDidStart();
            }

            controlEdition.setValue(displayView.getHtml());
            controlEdition.showEdition();
        }
    }

    @Override
    public void editionDidFinish(boolean isModify) {
        // Only a modifying edition stores the new value and fires the value-changed listeners. The
        // outside listener is told in both cases.
        if(isModify){
            controlProperties.setValue(controlEdition.getValue());
            valueChangedEventManager.callMethod();
        }
        if(this.controlEditionListener != null){
            this.controlEditionListener.editionDidFinish(isModify);
        }
    }

    @Override
    public void endEdition() {

    }

    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    @Override
    public void viewActivation(boolean isActive) {
        //nothing to do
    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        return valueChangedEventManager;
    }


    public SwingEventManager getImageInsertedEventManager(){
        // Returns null when there is no edition, so callers must check the result before
        // subscribing to it.
        if(controlEdition!=null)
            return controlEdition.getRichTextEditor().getImageInsertedEventManager();
        return null;
    }

    public void showDefaultLibraryImagePicker(){
        this.controlEdition.showDefaultLibraryImagePicker();
    }

    public void insertImage(String filePath) {
        controlEdition.showAgainAfterImageInsertedScript(filePath);
    }

    public void setMaxLength(int maxLength){
        // Lengths of zero or less are ignored. A limit set by setBindedMaxLength caps the result:
        // with a bound limit of 200, setMaxLength(500) sets 500 and then lowers it to 200, while
        // setMaxLength(100) stays at 100.
        if(maxLength > 0) {
            controlEdition.getRichTextEditor().setMaxLength(maxLength);
            if(maxBindedTextLength > 0 && maxLength > maxBindedTextLength)
                controlEdition.getRichTextEditor().setMaxLength(maxBindedTextLength);
        }
    }
    public void setBindedMaxLength(int maxLength){
        // The bound limit is applied at once, with no check that it is positive. It is also
        // remembered, so later setMaxLength calls cannot go above it.
        this.maxBindedTextLength = maxLength;
        controlEdition.getRichTextEditor().setMaxLength(maxLength);
    }
}
