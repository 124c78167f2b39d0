/*
 * Shows a multiline text value in a scrolling TextView. The value is edited either in place
 * (inline edition) or in a separate SwingControlEdition form that beginEdition opens. setText
 * keeps the unformatted value in textValue, shows it through the display mask if one is set, and
 * can store it in the control properties and fire the value-changed event. In inline edition, the
 * TextWatcher does the same for typed text. setCornerRadius builds a rounded GradientDrawable and
 * remembers the radii so setBgColor can rebuild it. The layout constructor leaves initView to its
 * owner, and release clears the references the other methods use.
 */
package telroRo.swingTextBoxMultiline.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.outline.SwingOutlineAppCompatTextView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * Multiline text box control
 */

public class SwingTextBoxMultiline extends SwingOutlineAppCompatTextView implements SwingControlInterface, SwingControlEditionListener {

    //region private members
    private SwingControlProperties controlProperties;
    /**
     * Created on the first beginEdition and reused for later editions.
     */
    private SwingControlEdition    controlEdition;
    /**
     * Corner, border and thickness values are remembered by setCornerRadius so setBgColor can
     * rebuild the same rounded background with a new color.
     */
    private Integer cornerTopLeft = null;
    private Integer cornerTopRight = null;
    private Integer cornerBottomRight = null;
    private Integer cornerBottomLeft = null;
    private Integer borderColor = null;
    private int borderThickness = 0;
    private SwingControlEditionListener controlEditionListener;
    /**
     * Editing key listener taken from the view in initView. It is removed there and given back
     * only by setKeyboardType in inline edition.
     */
    private KeyListener keyListener;
    /**
     * Unformatted value last passed to setText (never null after the first call); beginEdition
     * hands it to the edit form instead of the masked display text.
     */
    private String textValue;
    // true while setText writes the text: notifyChange alone decides the value change
    private boolean settingText;
    private int    keyboardType;
    private SwingUITheme uiTheme;
    private SwingShellMainView shellMainView;
    private SwingEventManager valueChangedEventManager;
    /**
     * Uptime in milliseconds of the last scroll. It stays 0 before API 23, where no scroll
     * listener is installed.
     */
    long scrollTimeout;
    //endregion


    private class SwingTextBoxWatcher implements TextWatcher {
        /**
         * Runs on every text change; setText's own change is left to its notifyChange. It stores
         * the displayed text, so with a display mask the inner value gets the formatted string.
         * Empty text is stored as null.
         */
        public void afterTextChanged(Editable s) {
            //check inline edition
            if (controlProperties.isInlineEdition() && !settingText) {
                // Reads the view's whole current text, not only the edited part, so the stored
                // value always matches the screen.
                CharSequence currentText = SwingTextBoxMultiline.this.getText();
                String newValue = null;
                if (currentText!=null && currentText.toString()!=null && currentText.toString().length()>0)
                    newValue=currentText.toString();
                SwingTextBoxMultiline.this.controlProperties.setInnerValue(newValue);
                // call "on Value changed" event
                SwingTextBoxMultiline.this.valueChangedEventManager.callMethod();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    //region constructor
    public SwingTextBoxMultiline(Context context, SwingShellMainView shellMainView, SwingUITheme uiTheme){
        // The frame starts at zero size; the view is set up at once by initView.
        super(context);
        //save the values in arguments
        this.shellMainView = shellMainView;
        this.uiTheme = uiTheme;
        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);
        this.controlProperties.setFrame(0,0,0, 0);
        this.valueChangedEventManager = new SwingEventManager();
        //call the initializer
        initView();
    }

    /**
     * Used when the text box is declared in a layout (swing_debug_view), which the shell inflates:
     * the shell and its theme come from the context, and the owner calls initView.
     */
    public SwingTextBoxMultiline(Context context, AttributeSet attrs){
        super(context, attrs);
        this.shellMainView = (SwingShellMainView) context;
        this.uiTheme = shellMainView.getApplicationData().getUITheme();
        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);
        this.controlProperties.setFrame(0,0,0, 0);
        this.valueChangedEventManager = new SwingEventManager();
    }
    //endregion

    // region public methods
    public void initView(){
        //init the display value and color
        this.setTextColor(Color.BLACK);
        //start in normal mode. After, it can be changed in setKeyboardType
        this.setLongClickable(false);
        // setTextIsSelectable exists only from API 11.
        if (Build.VERSION.SDK_INT >= 11) {this.setTextIsSelectable(false);}
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // With inline edition still off, this only records the type; setKeyboardType turns on
        // in-place editing only when inline edition is already set.
        this.setKeyboardType(InputType.TYPE_CLASS_TEXT);

        //no focus and no ellipsis
        this.setFocusable(false);
        this.setEllipsize(null);
        this.setHorizontallyScrolling(false);
        this.setVerticalScrollBarEnabled(true);
        this.setOverScrollMode(OVER_SCROLL_ALWAYS);
        this.setScrollBarStyle(SCROLLBARS_INSIDE_INSET);

        // setOnScrollChangeListener is available only from API 23; the recorded time lets
        // beginEdition ignore taps that end a scroll.
        if (Build.VERSION.SDK_INT >= 23){
            this.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    SwingTextBoxMultiline.this.scrollTimeout = SystemClock.uptimeMillis();
                }
            });
        }

        // Lets the text scroll vertically on touch even though the view is not editable.
        this.setMovementMethod(new ScrollingMovementMethod());

        //keep the key listener for inline edition, and add a text listener to this text box
        keyListener = this.getKeyListener();
        // Removing the key listener keeps the view read-only until setKeyboardType restores it for
        // inline edition.
        this.setKeyListener(null);
        this.addTextChangedListener(new SwingTextBoxWatcher());

        //background rectangle
        if (SwingMobileApplication.swingV4==true)
            this.setBackgroundResource(R.drawable.edittextv4);
        else
            this.setBackgroundResource(R.drawable.edittext);
        // With every argument null, only the Weavy design fills in theme defaults and replaces the
        // resource background with a rounded drawable; in other designs the resource background
        // stays.
        setCornerRadius(null, null, null, null, null, null, null);
    }

    @Override
    public void release(){
        // After release, the other methods that use these fields must no longer be called.
        shellMainView = null;
        uiTheme = null;
        if(controlEdition!=null){
            controlEdition.release();
        }
        controlEdition = null;
        controlEditionListener = null;
        controlProperties = null;
        valueChangedEventManager= null;
    }
    
    public void setControlEditionListener(SwingControlEditionListener listener){
        controlEditionListener = listener;
    }
    public SwingControlEdition getControlEdition(){
        return controlEdition;
    }
    public int getKeyboardType(){
        return  this.keyboardType;
    }

    /**
     * The stored type is also passed to the edit form in beginEdition. The in-place editing state
     * set here is never undone when inline edition is off.
     */
    public void setKeyboardType(int keyboardType){
        this.keyboardType = keyboardType;
        //inline edition set the focus on the text view, and affer that the crsor in the text
        if (this.getControlProperties().isInlineEdition()){

            this.setLongClickable(true);
            if (Build.VERSION.SDK_INT >= 11) this.setTextIsSelectable(true);
            this.setKeyListener(keyListener);
            // The caller's type is ORed with the multi-line flag, so the keyboard type can never
            // make the box single-line.
            this.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | this.keyboardType);
            this.setFocusableInTouchMode(true);
        }

    }

    /**
     * Each null argument means "not given". In the Weavy design, missing corners, border color and
     * border size are taken from theme parameters, with the third argument passed as the fallback
     * text.
     */
    public void setCornerRadius(Integer backgroundColor, Integer borderColor, Integer borderSize, Integer cornerTopLeft, Integer cornerTopRight, Integer cornerBottomRight, Integer cornerBottomLeft) {
        if (uiTheme.isDesignWeavy()==true){
            // Theme corners are used only when all four corners are null; one given corner leaves
            // the other nulls untouched.
            if (cornerTopLeft==null && cornerTopRight==null && cornerBottomRight==null && cornerBottomLeft==null)
                cornerTopLeft = cornerTopRight = cornerBottomRight = cornerBottomLeft = uiTheme.getParameterAsInteger("ControlEdition", "TextBoxMultiline.CornerRadius", "4");
            if (borderColor==null)
                borderColor = uiTheme.getParameterAsUIColor("ControlEdition", "TextBoxMultiline.BorderColor","2F3B4626");
            if (borderSize==null)
                borderSize = uiTheme.getParameterAsInteger("ControlEdition", "TextBoxMultiline.BorderThickness", "1");
        }
        // If no corner is known after the defaults, nothing is stored or drawn, and the current
        // background stays.
        if (cornerTopLeft != null || cornerTopRight != null || cornerBottomRight != null || cornerBottomLeft != null) {
            // A null background color becomes 0, which is a fully transparent color int.
            int innerBackgroundColor = (backgroundColor==null ? 0 : backgroundColor);
            this.cornerTopLeft = cornerTopLeft;
            this.cornerTopRight = cornerTopRight;
            this.cornerBottomRight = cornerBottomRight;
            this.cornerBottomLeft = cornerBottomLeft;
            this.borderColor = borderColor;
            this.borderThickness = (borderSize==null ? 0 : borderSize);
            float innerCornerTopLeft = (float)SwingConvert.dpValueOf(cornerTopLeft, this.getContext()) ;
            float innerCornerTopRight = (float)SwingConvert.dpValueOf(cornerTopRight, this.getContext()) ;
            float innerCornerBottomRight = (float)SwingConvert.dpValueOf(cornerBottomRight, this.getContext()) ;
            float innerCornerBottomLeft= (float)SwingConvert.dpValueOf(cornerBottomLeft, this.getContext()) ;
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            // GradientDrawable takes eight values, an x and y radius for each corner, in the order
            // top-left, top-right, bottom-right, bottom-left; each corner uses the same value
            // twice, giving circular corners.
            background.setCornerRadii(new float[]{innerCornerTopLeft, innerCornerTopLeft , innerCornerTopRight, innerCornerTopRight, innerCornerBottomRight, innerCornerBottomRight , innerCornerBottomLeft, innerCornerBottomLeft});
            background.setColor(innerBackgroundColor);
            // A stroke is drawn only for a positive border size; a missing border color then uses
            // the fixed color string below.
            if (borderSize!=null && borderSize>0) {
                int innerBorderColor = (borderColor==null ? SwingConvert.stringToUIColor("#00000026") : borderColor);
                background.setStroke(SwingConvert.dpValueOf(borderSize, this.getContext()), innerBorderColor);
            }
            // The inner padding of 10 dp horizontally and 4 dp vertically is set only when this
            // rounded drawable replaces the background.
            int paddingLeft = SwingConvert.dpValueOf(10, this.getContext());
            int paddingVertical = SwingConvert.dpValueOf(4, this.getContext());
            this.setPadding(paddingLeft, paddingVertical, paddingLeft, paddingVertical);
            this.setBackgroundDrawable(background);
        }
    }

    public void setBgColor(int backgroundColor) {
        // Example: if no corners are stored, setBgColor(RED) paints a plain red background; after
        // setCornerRadius stored 4 dp corners, it rebuilds the 4 dp drawable with a red fill and
        // the stored border.
        if (this.cornerTopLeft == null && this.cornerTopRight == null && this.cornerBottomRight == null && this.cornerBottomLeft == null)
            this.setBackgroundColor(backgroundColor);
        else
            setCornerRadius(backgroundColor, this.borderColor, this.borderThickness, this.cornerTopLeft, this.cornerTopRight, this.cornerBottomRight, this.cornerBottomLeft);
    }

    public void setMaxLength(int maxLength) {
        // Replaces any existing input filters; 0 or a negative length leaves the filters
        // unchanged.
        if (maxLength > 0)
            this.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }
    //endregion

    //region override methods
    @Override
    public void viewActivation(boolean active) {
        //nothing doing
    }
    
    @Override
    public void updateImage(){
        //nothing doing
    }
    
    @Override
    public void updateFrame() {
        //nothing doing
    }
    
    @Override
    public void updateDisplay(){
        //nothing doing

    }

    /**
     * Pushes the properties' value to the screen and, through notifyChange, writes it back as the
     * inner value and fires the value-changed event.
     */
    @Override
    public void updateValue(){
        //set the value with the actual value
        this.setText(controlProperties.getValue(),true);
    }

    @Override
    public SwingControlProperties getControlProperties() {
        return this.controlProperties;
    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        return this.valueChangedEventManager;
    }
    
    /**
     * The edit form is shown only if more than 200 ms have passed since the last scroll, only
     * while the shell is set, and only if the control is enabled.
     */
    @Override
    public void beginEdition(){
        //don't see edit form on click : wait a bit (when scrolling, a edit form was shown after scrolling on click)
        if ((SystemClock.uptimeMillis() - scrollTimeout) > 200) {
            if (shellMainView !=null && controlProperties.isEnabled()==true ) {
                if (controlEditionListener!=null) controlEditionListener.editionDidStart();
                if (controlEdition==null){
                    controlEdition =  new SwingControlEdition(controlProperties.getDescription(), SwingControlEditionModeType.TextViewMultiLine, true,true,true,false, shellMainView, uiTheme);
                    controlEdition.setListener(this);
                }
                // These settings are refreshed on every edition, so changes to the properties or
                // keyboard type since the form was created are applied.
                controlEdition.setMaxTextLength(this.getControlProperties().getMaxTextLength());
                controlEdition.setTextViewKeyboardType(this.keyboardType);
                // textValue is null until the first setText, so the very first form may get a null
                // value.
                controlEdition.setValue(textValue);
                controlEdition.setPasswordMode(controlProperties.isPassword());
                controlEdition.showEdition();
            }
        }
    }

    @Override
    public void endEdition(){
        //nothing doing in this class
    }

    @Override
    public void editionDidStart() {

    }

    @Override
    public void editionDidFinish(boolean validateValue) {
        if (validateValue == true) {
            // Only a validated edition changes the text and fires the value-changed event; a
            // cancelled one keeps the old value.
            this.setText(controlEdition.getValue(),true);
        }
        // Password mode is reset after every edition; beginEdition sets it again from the
        // properties next time.
        controlEdition.setPasswordMode(false);
        if (controlEditionListener!=null) controlEditionListener.editionDidFinish(validateValue);
    }

    /**
     * A null text is stored as "". With notifyChange false, only the display changes: the inner
     * value and the event are left as they were.
     */
    public void setText(String text, boolean notifyChange){
        //save the result string in memory
        textValue = (text == null ? "" : text);

        //define the display of the data. Change if a display mask is in the properties
        String textToDisplay = textValue;
        if (controlProperties.getDisplayMask() != null && controlProperties.getDisplayMask().length()>0)
            textToDisplay = SwingStringEx.formatString(textToDisplay, controlProperties.getDisplayMask());

        //call the super method to really put the text on the screen
        settingText = true;
        // The flag is raised only around this call, so the watcher skips this change and text
        // typed later still goes through the watcher.
        super.setText(textToDisplay);
        settingText = false;
        if (notifyChange==true)
            this.valueDidChange();
    }

    public void updateTextDisplay(){
        //nothing to do
    }

    private void valueDidChange() {
        //call "on Value changed" event
        controlProperties.setInnerValue(TextUtils.isEmpty(textValue) ? null : textValue);
        valueChangedEventManager.callMethod();
    }

    //endregion



}
