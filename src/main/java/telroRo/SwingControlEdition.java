/*
 * Shows a full-screen modal dialog for editing one value. Depending on the mode, the editor is a
 * date/time picker, a numeric pad, a list, single- or multi-line text, rich text, a signature pad
 * or a barcode scanner. The constructor sizes the toolbar and the editor and creates that mode's
 * editor view once. The caller then sets properties (value, items, sub-modes) and a listener and
 * calls showEdition, which builds a fresh root layout, loads value into the editor, shows the
 * dialog and animates it in. Every close path goes through hideEditionControl, which may copy the
 * editor's content back into value or image, then reports to listener.editionDidFinish and
 * dismisses the dialog 300 ms later.
 */
package telroRo;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.elratix.swingmobilelib.R;

import java.util.Calendar;
import java.util.Date;

import telroRo.swingBarcodeScanner.forms.SwingBarcodeScanner;
import telroRo.swingDateTimePicker.classes.SwingDateTimePickerSelectionModeType;
import telroRo.swingNumericUpDown.forms.SwingNumPad;
import telroRo.swingNumericUpDown.forms.SwingNumPadListener;
import telroRo.swingRichTextEditor.classes.SwingRichTextEditorListener;
import telroRo.swingRichTextEditor.forms.SwingRichTextEditorView;
import telroRo.swingSignature.forms.SwingSignatureEdition;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.swingUIComponents.SwingUiComponent;

/**
 * Acts as its own numeric-pad listener (to close on validate), text watcher (to refresh the length
 * counter) and rich-text listener (to hide and reshow the dialog around image insertion).
 */
public class SwingControlEdition implements SwingNumPadListener, TextWatcher, SwingRichTextEditorListener {
    /**
     * Slide directions passed to the animation helpers; those helpers only test for
     * ANIM_LEFT_RIGHT, so any other value slides vertically.
     */
    private final int ANIM_TOP_BOTTOM = 1;
    private final int ANIM_LEFT_RIGHT = 2;

    private SwingUITheme uiTheme;
    private SwingAppliData appliData;
    private SwingShellMainView shellMainView;

    /**
     * Only the barcode scanner and signature editors are released. Each of those fields is
     * non-null only when the instance was built in that mode, so in other modes nothing happens.
     */
    public void release()
    {
        if(barcodeScannerEdit != null)
            barcodeScannerEdit.release();

        if(signatureEdit != null)
            signatureEdit.release();
    }

    /**
     * View ids used as RelativeLayout anchors. Editors are placed BELOW ID_TOOLBAR, the length
     * label aligns to ID_EDITCONTROL, and in DatePicker/PickerView modes the toolbar sits ABOVE
     * whichever view holds ID_CONTAINER_CONTROL.
     */
    private final int ID_TOOLBAR = 1;
    private final int ID_EDITCONTROL = 2;
    private final int ID_CONTAINER_CONTROL = 3;

    private SwingControlEditionListener listener;
    private LinearLayout toolBar;
    /**
     * Root view of the dialog, recreated on every showEdition; every editor is added to it or to
     * wrappers inside it.
     */
    private PopupLayout contentView;
    private LinearLayout contentLayout;
    private Dialog popupDialog;
    /**
     * Fixed at construction; it decides which editor field is non-null, so every mode switch below
     * must agree with the switch in init.
     */
    private SwingControlEditionModeType editionMode;
    private int toolBarHeight;
    private int toolBarColor;
    private boolean passwordMode;
    private boolean firstRowEmpty;
    private boolean numericUpDownShowDecimal;
    private boolean numericUpDownPasswordMode;
    private SwingDateTimePickerSelectionModeType datePickerSelectionMode;
    private float numericUpDownIncrement;
    private float signatureLineWidth;
    private int textViewKeyboardType;
    /**
     * String exchanged with the caller. It is loaded into the editor by showEdition and
     * overwritten on save. In list modes it holds an item key, and in DatePicker mode it is parsed
     * with SwingConvert.stringToDateTime, so it must be non-null there.
     */
    private String value;
    /**
     * Bitmap for Signature mode. Saving in that mode writes here instead of to value.
     */
    private Bitmap image;
    private SwingCollection items;
    /**
     * When 0, no length filter is installed and the counter label is hidden; any positive value
     * both filters input and shows "count / max".
     */
    private int maxTextLength = 0;// 0 = ignored
    private boolean readOnly;

    private SwingRichTextEditorView richTextEditor;
    private EditText textViewEdit;
    private TextView lbTextLength;
    /**
     * Editor sizes are computed once in pixels by initEditionDisplay. Only the landscape/portrait
     * choice is made later, at show time and on resize.
     */
    private int textViewPortraitWidth;
    private int textViewPortraitHeight;
    private int textViewLandscapeWidth;
    private int textViewLandscapeHeight;
    private DatePicker datePickerEdit;
    private TimePicker timePickerEdit;
    private LinearLayout layControlDateTime;
    private LinearLayout linearLayout;
    private SwingNumPad numPadEdit;
    private int barcodeScannerPortraitWidth;
    private int barcodeScannerPortraitHeight;
    private int barcodeScannerLandscapeWidth;
    private int barcodeScannerLandscapeHeight;
    private int tableViewPortraitWidth;
    private int tableViewPortraitHeight;
    private int tableViewLandscapeWidth;
    private int tableViewLandscapeHeight;
    private int signaturePortraitWidth;
    private int signaturePortraitHeight;
    private int signatureLandscapeWidth;
    private int signatureLandscapeHeight;
    private ScrollView scrollView;
    private HorizontalScrollView horizontalScrollView;
    private SwingBarcodeScanner barcodeScannerEdit;
    private ListView tableViewEdit;
    private SwingSignatureEdition signatureEdit;
    /**
     * Refreshed on each DatePicker show (now, or the parsed value). In Time mode it supplies the
     * date part of the saved value.
     */
    private Calendar datetimePickerCal;

    /**
     * Initialize control Edition
     * @param title :  Text to display in toolBar Title
     * @param editionMode : Mode like SwingControlEditionModeType
     * @param cancelButtonVisible : if cancel Button is Visible
     * @param clearButtonVisible : if clear Button is Visible
     * @param doneButtonVisible : if Done Button is Visible
     * @param readOnly : if Edition is ReadOnly -> 'check watching of value';
     * @param shellMainView : mainView Created by android
     */

    public SwingControlEdition(String title, SwingControlEditionModeType editionMode, boolean cancelButtonVisible,
                               boolean clearButtonVisible, boolean doneButtonVisible, boolean readOnly,
                               SwingShellMainView shellMainView, SwingUITheme uiTheme) {
        // All setup is in init, so both constructors produce the same state.
        init(title, editionMode, cancelButtonVisible, clearButtonVisible, doneButtonVisible, readOnly, shellMainView, uiTheme);
    }

    public SwingControlEdition(String title, SwingControlEditionModeType editionMode, boolean cancelButtonVisible,
                               boolean clearButtonVisible, boolean doneButtonVisible, boolean readOnly,
                               SwingAppliData appliData) {
        // Takes the main view and the theme from the application data, then defers to init.
        init(title, editionMode, cancelButtonVisible, clearButtonVisible, doneButtonVisible, readOnly,
                appliData.getShell().getShellMainView(), appliData.getUITheme());
    }

    /**
     * Fields must be assigned before initEditionDisplay, because sizing reads shellMainView,
     * uiTheme, editionMode and readOnly. The per-mode controls are created last.
     */
    private void init(String title, SwingControlEditionModeType editionMode, boolean cancelButtonVisible,
                      boolean clearButtonVisible, boolean doneButtonVisible, boolean readOnly,
                      SwingShellMainView shellMainView, SwingUITheme uiTheme) {
        // appliData comes from the main view here even in the constructor that received one
        // directly; setAppliData can replace it later.
        this.appliData = shellMainView.getApplicationData();
        this.shellMainView = shellMainView;
        this.uiTheme = uiTheme;
        this.editionMode = editionMode;
        this.readOnly = readOnly;

        initEditionDisplay(title, cancelButtonVisible, clearButtonVisible, doneButtonVisible);

        // Creates exactly one editor for the mode; a mode missing from this switch gets no editor
        // and would fail in showEdition.
        switch (this.editionMode) {
            case DatePicker:
                initDatePicker();
                break;
            case NumPad:
                initNumPad();
                break;
            case TableView:
                initTableView();
                break;
            case PickerView:
                initPickerView();
                break;
            case TextViewSingleLine:
                initTextViewSingleLine();
                initTextLengthLabel();
                break;
            case TextViewMultiLine:
                initTextViewMultiLine();
                initTextLengthLabel();
                break;
            case Signature:
                initSignature();
                break;
            case BarcodeScanner:
                initBarcodeScanner();
                break;
            case RichTextBox:
                initRichTextEditor();
                break;
            default:
                break;
        }
    }

    /**
     * PickerView uses the same ListView as TableView; the two differ only in the toolbar layout
     * rule set in initEditionDisplay.
     */
    private void initPickerView() {
        initTableView();
    }

    /**
     * Reads the "ControlEdition" theme entry, falling back to built-in defaults when it is absent.
     * From it, this computes the toolbar height and colour and the editor sizes, then builds the
     * toolbar.
     */
    private void initEditionDisplay(String title, boolean cancelButtonVisible, boolean clearButtonVisible,
                                    boolean doneButtonVisible) {
        SwingUIThemeControl themeControl;

        //theme
        themeControl = uiTheme.themeControl("ControlEdition");

        //init properties
        toolBarHeight = SwingConvert.dpValueOf((themeControl != null ? SwingConvert.stringToInteger(themeControl.controlParameter("ToolBar.Height", "44")) : 44), shellMainView);
        // Without a theme entry, the toolbar tint falls back to the "ACACAC" string colour.
        toolBarColor = (themeControl != null ? SwingConvert.stringToUIColor(themeControl.controlParameter("ToolBar.TintColor"), "ACACAC") : SwingConvert.stringToUIColor("ACACAC"));

        final int viewPadding = 20;
        int titleLabelWidth = 0;
        int titleLabelMarginLeft = (cancelButtonVisible ? (themeControl != null ? SwingConvert.stringToInteger(themeControl.controlParameter("TitleLabel.Margin.Left", "76")) : 76) : 0) +
                (clearButtonVisible ? 28 : 0);
        int titleLabelMarginRight = (doneButtonVisible ? (themeControl != null ? SwingConvert.stringToInteger(themeControl.controlParameter("TitleLabel.Margin.Right", "70")) : 70) : 0);

        titleLabelWidth = SwingConvert.dpValueOf(titleLabelMarginLeft + titleLabelMarginRight, shellMainView);

        // width_max uses the frame width in landscape and the frame height in portrait, so both
        // describe the same physical side. Portrait sizes therefore take their width from
        // height_max and their height from width_max. Example at a density of 2 on a 1280x800
        // landscape frame: width_max = 1280 - 80 = 1200 and height_max = 800 - 60 - toolBarHeight.
        int width_max = (shellMainView.isLandscapeMode() ? shellMainView.getFrame_width() : shellMainView.getFrame_height()) - SwingConvert.dpValueOf(viewPadding, shellMainView) * 2;
        int height_max = (shellMainView.isLandscapeMode() ? shellMainView.getFrame_height() : shellMainView.getFrame_width()) - SwingConvert.dpValueOf(30, shellMainView) - toolBarHeight;

        //height/width
        if (editionMode == SwingControlEditionModeType.BarcodeScanner) {
            //init dims
            int landscape_width_max = SwingConvert.dpValueOf(800, shellMainView);
            // Each size is the smaller of the available space and a fixed dp cap. For instance,
            // the landscape width is min(1200, 1600) = 1200 in the example above.
            int landscape_height_max = SwingConvert.dpValueOf(400, shellMainView);
            barcodeScannerLandscapeWidth = Math.min(width_max, landscape_width_max);
            barcodeScannerLandscapeHeight = Math.min(height_max, landscape_height_max);
            int portrait_width_max = SwingConvert.dpValueOf(600, shellMainView);
            int portrait_height_max = SwingConvert.dpValueOf(600, shellMainView);
            // Portrait width is bounded by height_max and portrait height by width_max, following
            // the side swap explained above.
            barcodeScannerPortraitWidth = Math.min(height_max, portrait_width_max);
            barcodeScannerPortraitHeight = Math.min(width_max, portrait_height_max);
        } else if (editionMode == SwingControlEditionModeType.TableView || editionMode == SwingControlEditionModeType.PickerView) {
            //init dims
            int landscape_width_max = SwingConvert.dpValueOf(800, shellMainView);
            // List modes get a taller landscape cap (500 dp) and larger portrait caps (700 dp)
            // than the scanner.
            int landscape_height_max = SwingConvert.dpValueOf(500, shellMainView);
            tableViewLandscapeWidth = Math.min(width_max, landscape_width_max);
            tableViewLandscapeHeight = Math.min(height_max, landscape_height_max);
            int portrait_width_max = SwingConvert.dpValueOf(700, shellMainView);
            int portrait_height_max = SwingConvert.dpValueOf(700, shellMainView);
            tableViewPortraitWidth = Math.min(height_max, portrait_width_max);
            tableViewPortraitHeight = Math.min(width_max, portrait_height_max);
        } else if (editionMode == SwingControlEditionModeType.TextViewSingleLine || editionMode == SwingControlEditionModeType.TextViewMultiLine) {
            //init dims
            if (readOnly) {
                //init dims
                int landscape_width_max = SwingConvert.dpValueOf(800, shellMainView);
                // Read-only text gets taller caps (400 dp landscape, 600 dp portrait) than
                // editable text (200 dp and 400 dp). In read-only mode showTextViewEdit opens no
                // keyboard.
                int landscape_height_max = SwingConvert.dpValueOf(400, shellMainView);
                textViewLandscapeWidth = Math.min(width_max, landscape_width_max);
                textViewLandscapeHeight = Math.min(height_max, landscape_height_max);
                int portrait_width_max = SwingConvert.dpValueOf(600, shellMainView);
                int portrait_height_max = SwingConvert.dpValueOf(600, shellMainView);
                textViewPortraitWidth = Math.min(height_max, portrait_width_max);
                textViewPortraitHeight = Math.min(width_max, portrait_height_max);
            } else {
                //init dims
                int landscape_width_max = SwingConvert.dpValueOf(800, shellMainView);
                int landscape_height_max = SwingConvert.dpValueOf(200, shellMainView);
                textViewLandscapeWidth = Math.min(width_max, landscape_width_max);
                textViewLandscapeHeight = Math.min(height_max, landscape_height_max);
                int portrait_width_max = SwingConvert.dpValueOf(600, shellMainView);
                int portrait_height_max = SwingConvert.dpValueOf(400, shellMainView);
                textViewPortraitWidth = Math.min(height_max, portrait_width_max);
                textViewPortraitHeight = Math.min(width_max, portrait_height_max);
            }
        } else if (editionMode == SwingControlEditionModeType.Signature) {
            // Signature sizes come straight from the theme or defaults, converted from dp, and are
            // not clamped to the screen.
            signaturePortraitWidth = SwingConvert.dpValueOf((themeControl != null ? SwingConvert.stringToInteger(themeControl.controlParameter("Signature.Portrait.Width", "260")) : 260), shellMainView);
            signaturePortraitHeight = SwingConvert.dpValueOf((themeControl != null ? SwingConvert.stringToInteger(themeControl.controlParameter("Signature.Portrait.Height", "350")) : 350), shellMainView);
            signatureLandscapeWidth = SwingConvert.dpValueOf((themeControl != null ? SwingConvert.stringToInteger(themeControl.controlParameter("Signature.Landscape.Width", "400")) : 400), shellMainView);
            signatureLandscapeHeight = SwingConvert.dpValueOf((themeControl != null ? SwingConvert.stringToInteger(themeControl.controlParameter("Signature.Landscape.Height", "230")) : 230), shellMainView);
        }

        //toolBar
        toolBar = new LinearLayout(shellMainView);
        // The toolbar must carry ID_TOOLBAR before editors are laid out, since their BELOW rules
        // refer to it.
        toolBar.setId(ID_TOOLBAR);
        toolBar.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams toolBarLayoutParams;
        toolBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, toolBarHeight);
        // In these modes the editor is pinned to the bottom of the screen and holds
        // ID_CONTAINER_CONTROL, so the toolbar sits directly above it instead of at the top.
        if (editionMode == SwingControlEditionModeType.DatePicker || editionMode == SwingControlEditionModeType.PickerView)
            toolBarLayoutParams.addRule(RelativeLayout.ABOVE, ID_CONTAINER_CONTROL);
        toolBar.setLayoutParams(toolBarLayoutParams);
        toolBar.setBackgroundColor(toolBarColor);

        //add items
        initToolBarItems(title, cancelButtonVisible, clearButtonVisible, doneButtonVisible);
    }

    /**
     * Each item gets the same margin on all sides, so its height is the toolbar height minus two
     * margins. For example, an 88 px toolbar with 8 px margins gives 72 px items.
     */
    private void initToolBarItems(String title, boolean cancelButtonVisible, boolean clearButtonVisible,
                                  boolean doneButtonVisible) {
        final int itemMargin = SwingConvert.dpValueOf(uiTheme.isDesignWeavy() ? 4 : 3, shellMainView);
        final int itemHeight = toolBarHeight - (itemMargin * 2);

        //init weavy background
        final int cornerRadius = SwingConvert.dpValueOf(3, shellMainView);
        // A single rounded drawable is shared by the Cancel and Done buttons; it stays null
        // outside the weavy design.
        GradientDrawable shapeDrawable = null;
        if (uiTheme.isDesignWeavy()) {
            shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.RECTANGLE);
            shapeDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
            shapeDrawable.setColor(SwingConvert.stringToUIColor(uiTheme.getParameterAsString("NavigationBar", "Button.BackgroundColor", "")));
        }
        //init color of button - founded  value : 808080 & white
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {android.R.attr.state_enabled}},
                new int[]{Color.parseColor("#808080"), Color.parseColor("#808080"), Color.WHITE});

        LinearLayout.LayoutParams itemLayoutParams;
        Button btCancel = null, btDone = null;
        ImageButton btClear = null;
        TextView titleLabel = null;

        if (cancelButtonVisible) {
            btCancel = new Button(shellMainView);

            itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
            itemLayoutParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            btCancel.setLayoutParams(itemLayoutParams);
            // The label comes from the language table by key, with the App_Cancel entry as
            // fallback.
            btCancel.setText(SwingLanguage.getInstance().getTextWithKey("SwingControlEdition_mgCancel", SwingLanguageKeys.App_Cancel));
            btCancel.setTextColor(colors);
            btCancel.setBackgroundColor(Color.TRANSPARENT);
            btCancel.setGravity(Gravity.CENTER);

            //customize for weavy
            if (uiTheme.isDesignWeavy()) {
                btCancel.setTypeface(SwingFontManager.getFont("OpenSans-Bold", shellMainView));
                btCancel.setTextSize(SwingConvert.spFontSize(12));
                btCancel.setAllCaps(false);
                btCancel.setBackgroundDrawable(shapeDrawable);
            }

            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btEditCancelDidClick();
                }
            });
        }

        if (clearButtonVisible) {
            int buttonWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
            Drawable buttonDrawable;

            if (uiTheme.isDesignWeavy()) {
                btClear = new ImageButton(shellMainView);

                // In the weavy design, the clear icon's width is scaled to keep its aspect ratio
                // at the item height. For example, a 48x32 icon at a 72 px height becomes 48*72/32
                // = 108 px wide.
                btClear.setMinimumHeight(itemHeight);
                btClear.setMaxHeight(itemHeight);

                buttonDrawable = uiTheme.themeImageDrawable("IconContextDelete");
                btClear.setBackground(buttonDrawable);

                //resize : keep ratio
                buttonWidth = buttonDrawable.getIntrinsicWidth() * itemHeight / buttonDrawable.getIntrinsicHeight();
            } else {
                // Outside the weavy design, a stock delete icon button is generated and its
                // background is then cleared to transparent below.
                btClear = SwingUiComponent.generateAsImageButton(shellMainView, itemHeight, android.R.drawable.ic_menu_delete, toolBarColor);
            }

            itemLayoutParams = new LinearLayout.LayoutParams(buttonWidth, itemHeight);
            itemLayoutParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            btClear.setLayoutParams(itemLayoutParams);
            // The weavy button keeps its themed drawable as background, so only the generated
            // button is made transparent.
            if (!uiTheme.isDesignWeavy())
                btClear.setBackgroundColor(Color.TRANSPARENT);
            btClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btEditClearDidClick();
                }
            });
        }

        if (doneButtonVisible) {
            btDone = new Button(shellMainView);

            itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
            itemLayoutParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            btDone.setLayoutParams(itemLayoutParams);
            btDone.setText(SwingLanguage.getInstance().getTextWithKey("SwingControlEdition_mgDone", SwingLanguageKeys.App_OK));
            btDone.setBackgroundColor(Color.TRANSPARENT);
            btDone.setTextColor(colors);
            btDone.setGravity(Gravity.CENTER);

            //customize for weavy
            if (uiTheme.isDesignWeavy()) {
                btDone.setTypeface(SwingFontManager.getFont("OpenSans-Bold", shellMainView));
                btDone.setTextSize(SwingConvert.spFontSize(12));
                btDone.setAllCaps(false);
                btDone.setBackgroundDrawable(shapeDrawable);
            }

            // Done always validates and saves; see btEditDoneDidClick for the rich-text length
            // check.
            btDone.setOnClickListener(view -> btEditDoneDidClick());
        }

        titleLabel = new TextView(shellMainView);
        // Zero width with weight 1 lets the title take all space left over by the buttons.
        itemLayoutParams = new LinearLayout.LayoutParams(0, itemHeight, 1);
        itemLayoutParams.gravity = Gravity.CENTER;
        titleLabel.setLayoutParams(itemLayoutParams);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setGravity(Gravity.CENTER);
        titleLabel.setText(title);
        if (uiTheme.isDesignWeavy()) {
            titleLabel.setTypeface(SwingFontManager.DEFAULT_BOLD);
        }

        // Left-to-right order is Cancel, Clear, title, Done; hidden buttons are simply not added.
        if (cancelButtonVisible) {
            toolBar.addView(btCancel);
        }
        if (clearButtonVisible) {
            toolBar.addView(btClear);
        }
        toolBar.addView(titleLabel);
        if (doneButtonVisible) {
            toolBar.addView(btDone);
        }
    }

    /**
     * Fades the toolbar from transparent to opaque over 400 ms. Fill-before holds alpha 0 until
     * the animation begins.
     */
    private void showToolBar() {
        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(400);
        fadeInAnimation.setFillEnabled(true);
        fadeInAnimation.setFillBefore(true);
        fadeInAnimation.setStartTime(200);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeInAnimation);
        animationSet.setFillEnabled(true);
        animationSet.setFillBefore(true);
        toolBar.startAnimation(animationSet);
    }

    /**
     * Fades out over 300 ms. Fill-after keeps the toolbar invisible until the dialog is dismissed.
     */
    private void hideToolBar() {
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setFillEnabled(true);
        fadeOutAnimation.setFillAfter(true);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeOutAnimation);
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);
        toolBar.startAnimation(animationSet);
    }

    /**
     * Must be called after the mode-specific setters (value, items, selection mode, sub-modes),
     * because they are read here. The same instance can be shown again after closing.
     */
    public void showEdition() {
        // On a second show, clearing the previous root detaches the shared toolbar and editor,
        // because Android refuses to add a view that still has a parent.
        if (popupDialog != null) {
            contentView.removeAllViews();
            popupDialog = null;
        }

        contentView = new PopupLayout(shellMainView);
        // Rotation or window resizing reaches resizeScreenControls through the root layout's size
        // callback.
        contentView.setListener((w, h, oldw, oldh) -> {
            resizeScreenControls();
        });

        // Black backdrop at alpha 180 of 255. Tapping it behaves like the back key and may ask for
        // confirmation.
        contentView.setBackgroundColor(Color.argb(180, 0, 0, 0));
        contentView.setOnClickListener(view -> transparentBackgroundDidClick());

        // Date-and-time pickers may not fit the screen, so the toolbar and a scroll container are
        // stacked here. The container is horizontal in landscape and vertical in portrait. Its
        // inner linearLayout is where showDatePickerEdit places the pickers.
        if (datePickerSelectionMode == SwingDateTimePickerSelectionModeType.DateAndTime) {
            if (contentLayout != null) {
                // Old wrappers are emptied first, which releases the toolbar and the date-time
                // container from their previous parents before they are added again.
                contentLayout.removeAllViews();
                contentLayout = null;
            }
            if (linearLayout != null) {
                linearLayout.removeAllViews();
                linearLayout = null;
            }
            if (scrollView != null) {
                scrollView.removeAllViews();
                scrollView = null;
            }
            if (horizontalScrollView != null) {
                horizontalScrollView.removeAllViews();
                horizontalScrollView = null;
            }

            contentLayout = new LinearLayout(shellMainView);
            LinearLayout.LayoutParams contentLayoutParams;
            contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(contentLayoutParams);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.addView(toolBar);

            if (shellMainView.isLandscapeMode()) {
                horizontalScrollView = new HorizontalScrollView(shellMainView);
                horizontalScrollView.setBackgroundColor(shellMainView.getResources().getColor(R.color.transparent));
                LinearLayout.LayoutParams contentViewScrollViewLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                horizontalScrollView.setLayoutParams(contentViewScrollViewLayoutParams);
                contentLayout.addView(horizontalScrollView);
            } else {
                // In portrait, 25 dp of top padding is added above the toolbar.
                contentLayout.setPadding(0, SwingConvert.dpValueOf(25, shellMainView), 0, 0);

                scrollView = new ScrollView(shellMainView);
                scrollView.setBackgroundColor(shellMainView.getResources().getColor(R.color.transparent));
                LinearLayout.LayoutParams contentViewScrollViewLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                scrollView.setLayoutParams(contentViewScrollViewLayoutParams);
                contentLayout.addView(scrollView);
            }

            contentView.addView(contentLayout);

            linearLayout = new LinearLayout(shellMainView);
            LinearLayout.LayoutParams LinearLayoutLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(LinearLayoutLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            if (shellMainView.isLandscapeMode())
                horizontalScrollView.addView(linearLayout);
            else
                scrollView.addView(linearLayout);

        } else {
            // All other modes put the toolbar straight into the RelativeLayout root, where layout
            // rules position it and the editor.
            contentView.addView(toolBar);
        }

        popupDialog = new Dialog(shellMainView, R.style.Animations_ControlEditionPopupDialog);
        popupDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        popupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Not cancelable, so the system never closes it on its own. The back key is routed by the
        // key listener below to the same check as a background tap.
        popupDialog.setCancelable(false);

        popupDialog.setOnKeyListener((dialogInterface, keycode, keyevent) -> {
            // Only the key-down of Back is consumed. The matching key-up returns false, so the
            // check runs once per press.
            if (keycode == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                transparentBackgroundDidClick();
                return true;
            }
            return false;
        });

        switch (editionMode) {
            case DatePicker:
                //init
                datetimePickerCal = Calendar.getInstance();
                int year_cal = datetimePickerCal.get(Calendar.YEAR);
                int month_cal = datetimePickerCal.get(Calendar.MONTH);
                int day_cal = datetimePickerCal.get(Calendar.DAY_OF_MONTH);
                int hour_cal = datetimePickerCal.get(Calendar.HOUR_OF_DAY);
                int minute_cal = datetimePickerCal.get(Calendar.MINUTE);
                int year = 0;
                int month = 0;
                int day = 0;
                int hour = 0;
                int minute = 0;

                // A value that fails to parse leaves both pickers as they were and only prints the
                // stack trace.
                if (!value.isEmpty()) {
                    try {
                        //initialize
                        Date datetimeParsed;

                        //get values
                        datetimeParsed = SwingConvert.stringToDateTime(value);
                        datetimePickerCal.setTime(datetimeParsed);

                        year = datetimePickerCal.get(Calendar.YEAR);
                        month = datetimePickerCal.get(Calendar.MONTH);
                        day = datetimePickerCal.get(Calendar.DAY_OF_MONTH);

                        hour = datetimePickerCal.get(Calendar.HOUR_OF_DAY);
                        minute = datetimePickerCal.get(Calendar.MINUTE);

                        //set values : time
                        if ((datePickerSelectionMode == SwingDateTimePickerSelectionModeType.Time)
                                || (datePickerSelectionMode == SwingDateTimePickerSelectionModeType.DateAndTime)) {
                            timePickerEdit.setCurrentHour(hour);
                            timePickerEdit.setCurrentMinute(minute);
                        }
                        //set values : date
                        if (datePickerSelectionMode == null
                                || datePickerSelectionMode == SwingDateTimePickerSelectionModeType.Date
                                || datePickerSelectionMode == SwingDateTimePickerSelectionModeType.DateAndTime) {
                            datePickerEdit.updateDate(year, month, day);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    //set values : time
                    if ((datePickerSelectionMode == SwingDateTimePickerSelectionModeType.Time)
                            || (datePickerSelectionMode == SwingDateTimePickerSelectionModeType.DateAndTime)) {
                        timePickerEdit.setCurrentHour(hour_cal);
                        timePickerEdit.setCurrentMinute(minute_cal);
                    }
                    //set values : date
                    if (datePickerSelectionMode == null
                            || datePickerSelectionMode == SwingDateTimePickerSelectionModeType.Date
                            || datePickerSelectionMode == SwingDateTimePickerSelectionModeType.DateAndTime) {
                        datePickerEdit.updateDate(year_cal, month_cal, day_cal);
                    }
                }

                showDatePickerEdit();
                break;
            case NumPad:
                //init
                numPadEdit.setShowDecimal(numericUpDownShowDecimal);
                numPadEdit.setIncrement(numericUpDownIncrement);
                numPadEdit.setPasswordMode(numericUpDownPasswordMode);

                //show
                double numericValue = SwingConvert.stringToDouble(value);
                numPadEdit.setStrValue(SwingConvert.doubleToString(numericValue, "########0.###"));

                showNumPad();
                break;
            case PickerView:
            case TableView:
                //init
                tableViewEdit.setAdapter(new TableViewAdapter(shellMainView, items, firstRowEmpty));

                //show
                showTableView();

                //set item
                int index = items.getIndexForItemWithKey(value);
                if (index > -1) {
                    ((TableViewAdapter) tableViewEdit.getAdapter()).setSelectedIndex(index);
                    tableViewEdit.setSelection(index);
                }
                break;
            case TextViewMultiLine:
                //init
                textViewEdit.setText(value);
                // The multi-line flag is combined with the configured keyboard type; single-line
                // mode leaves the input type set in initTextViewSingleLine.
                textViewEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | textViewKeyboardType);
                // The filter is installed after setText, so it limits further typing while the
                // preloaded text stays intact. The counter is then refreshed for the preloaded
                // text.
                setTextViewMaxLength();
                textViewDidChange();

                //set item
                if (passwordMode) {
                    // Password mode masks the characters; otherwise only the return-hiding
                    // transformation is used.
                    textViewEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    textViewEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                //show
                showTextViewEdit();
                break;
            case TextViewSingleLine:
                //init
                textViewEdit.setText(value);
                setTextViewMaxLength();
                textViewDidChange();

                //set item
                if (passwordMode) {
                    textViewEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    textViewEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                //show
                showTextViewEdit();
                break;
            case RichTextBox:
                //init
                richTextEditor.getEditor().setHtml(value);

                showRichTextEdit();
                break;
            case Signature:
                //init
                signatureEdit.reset();
                signatureEdit.setImage(image);
                signatureEdit.setLineWidth(signatureLineWidth);

                showSignatureEdit();
                break;
            case BarcodeScanner:
                //init
                barcodeScannerEdit.getControlProperties().setValue(value);

                //show
                showBarcodeScannerEdit();
                break;
        }

        // The dialog is shown only after the editor has been added and started animating; the
        // toolbar fade then runs alongside.
        popupDialog.show();

        //show (anim) toolbar
        showToolBar();
    }

    /**
     * Background clicks are disabled first, so a second tap during the 300 ms before dismissal
     * cannot start another close. The listener is notified after the value has been saved, and it
     * must be set before any close path runs. Dismissal itself is left to the caller.
     */
    private void hideEdition(boolean validated, boolean saveValue) {
        //hide (anim) toolbar
        hideToolBar();
        contentView.setOnClickListener(null);
        hideEditionControl(validated, saveValue);
        listener.editionDidFinish(validated);
    }

    /**
     * When saveValue is true, the editor's content is copied into value or image, then the
     * editor's out animation starts. With saveValue false, value keeps whatever was last set.
     */
    private void hideEditionControl(boolean validated, boolean saveValue) {
        switch (editionMode) {
            case DatePicker:
                if (saveValue) {
                    // The deprecated Date constructor expects the year minus 1900 and a 0-based
                    // month, which is what DatePicker.getMonth returns.
                    if (datePickerSelectionMode == SwingDateTimePickerSelectionModeType.DateAndTime) {
                        //create date
                        Date date = new Date(datePickerEdit.getYear() - 1900, datePickerEdit.getMonth(),
                                datePickerEdit.getDayOfMonth(), timePickerEdit.getCurrentHour(), timePickerEdit.getCurrentMinute());

                        //set value
                        setValue(SwingConvert.dateTimeToString(date));

                    } else if (datePickerSelectionMode == SwingDateTimePickerSelectionModeType.Time) {
                        //create date
                        Date date = new Date(datetimePickerCal.get(Calendar.YEAR) - 1900, datetimePickerCal.get(Calendar.MONTH), datetimePickerCal.get(Calendar.DAY_OF_MONTH),
                                timePickerEdit.getCurrentHour(), timePickerEdit.getCurrentMinute());

                        //set value
                        setValue(SwingConvert.dateTimeToString(date));

                    } else {
                        //create date
                        Date date = new Date(datePickerEdit.getYear() - 1900, datePickerEdit.getMonth(),
                                datePickerEdit.getDayOfMonth());

                        //set value
                        setValue(SwingConvert.dateTimeToString(date));
                    }
                }
                //hide control
                hideDatePickerEdit();
                break;
            case NumPad:
                if (saveValue) {
                    //set value
                    if (numPadEdit.isPasswordMode())
                        setValue(numPadEdit.getStrValue());
                    else if (numericUpDownShowDecimal)
                        setValue(SwingConvert.doubleToString(numPadEdit.getValue()));
                    else
                        setValue(SwingConvert.integerToString((int) numPadEdit.getValue()));
                }
                //hide control
                hideNumPad(validated);
                break;
            case PickerView:
            case TableView:
                //hide control
                hideTableView(validated);
                break;
            case TextViewMultiLine:
                if (saveValue) {
                    //set value
                    setValue(textViewEdit.getText().toString());
                }
                //hide control
                hideTextViewEdit(validated);
                break;
            case TextViewSingleLine:
                if (saveValue) {
                    //set value
                    setValue(textViewEdit.getText().toString());
                }
                //hide control
                hideTextViewEdit(validated);
                break;
            case RichTextBox:
                if (saveValue) {
                    //set value
                    setValue(richTextEditor.getEditor().getHtml());
                }
                //hide control
                hideRichTextEdit(validated);
                break;
            case Signature:
                if (saveValue) {
                    //set value
                    image = signatureEdit.getImage();
                }
                //hide control
                hideSignatureEdit(validated);
                break;
            case BarcodeScanner:
                if (saveValue) {
                    //set value
                    setValue(barcodeScannerEdit.getManualInputTextField().getText().toString());
                }
                //hide control
                hideBarcodeScannerEdit(validated);
                break;
        }
    }

    /**
     * Closes without saving and without confirmation, reporting false to the listener. A
     * background tap, by contrast, asks first when text or a signature changed.
     */
    private void btEditCancelDidClick() {
        //hide (anim) toolbar
        hideToolBar();
        hideEditionControl(false, false);
        listener.editionDidFinish(false);
        dismissPopupDialogWithDelay();
    }

    private void btEditDoneDidClick() {
        if (editionMode == SwingControlEditionModeType.RichTextBox) {
            // If the rich-text length check fails, the method returns before closing, so the
            // dialog stays open for the user to shorten the content.
            if (!richTextEditor.validateLength()) {
                return;
            }
        }
        hideEdition(true, true);
        dismissPopupDialogWithDelay();
    }

    /**
     * For the date, numeric and list modes, clearing empties value and closes as validated.
     * Because saveValue is false, the editor's content does not overwrite the empty string. The
     * text, rich-text, signature and scanner modes only clear the editor and stay open.
     */
    private void btEditClearDidClick() {
        //clear
        switch (editionMode) {
            case DatePicker:
                setValue("");
                hideEdition(true, false);
                dismissPopupDialogWithDelay();
                break;
            case NumPad:
                setValue("");
                hideEdition(true, false);
                dismissPopupDialogWithDelay();
                break;
            case TextViewMultiLine:
            case TextViewSingleLine:
                textViewEdit.setText("");
                break;
            case RichTextBox:
                richTextEditor.setHtmlContent("");
                break;
            case TableView:
            case PickerView:
                setValue("");
                hideEdition(true, false);
                dismissPopupDialogWithDelay();
                break;
            case Signature:
                signatureEdit.clear();
                break;
            case BarcodeScanner:
                barcodeScannerEdit.getControlProperties().setValue("");
                break;
        }
    }

    /**
     * Closes straight away unless something was edited. In text modes, an edit is text that
     * differs from value after converting "\r\n" to "\n". In Signature mode, it is something drawn
     * when there was no image, or a clear or drawing over an existing image. For example, value
     * "a\r\nb" with editor text "a\nb" closes directly, and so do a null value and empty text.
     */
    private void transparentBackgroundDidClick() {
        //check value changed
        if (!((editionMode == SwingControlEditionModeType.TextViewSingleLine ||
                editionMode == SwingControlEditionModeType.TextViewMultiLine) &&
                (value == null ? textViewEdit.getText().toString().length() > 0 :
                        !textViewEdit.getText().toString().contentEquals(SwingStringEx.replace(value, "\r\n", "\n")))) &&
                !(editionMode == SwingControlEditionModeType.Signature && signatureEdit != null &&
                        (image == null ? signatureEdit.hasDrawn() : (signatureEdit.hasCleared() || signatureEdit.hasDrawn())))) {

            hideEdition(false, false);
            dismissPopupDialogWithDelay();

        } else {

            String title, msgContent, textYes, textNo;
            String key;

            // The confirmation is built only when application parameters are available; otherwise
            // the tap does nothing and the popup stays open.
            if (appliData != null && appliData.getApplicationParams() != null) {
                // The alert title is the "Main.CompanyName" application parameter.
                title = appliData.getApplicationParams().getParamWithCode("Main.CompanyName");

                key = "SwingControlEdition_mgConfirmCancelEdition";
                msgContent = SwingLanguage.getInstance().getTextWithKey(key, SwingLanguageKeys.App_AskForCancelEditon);

                textYes = SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes);
                textNo = SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No);

                new AlertDialog.Builder(appliData.getActivity())
                        .setTitle(title)
                        .setMessage(msgContent)
                        .setPositiveButton(textYes, (dialog, which) -> {
                            //dismiss popup
                            dialog.dismiss();
                            hideEdition(false, false);
                            dismissPopupDialogWithDelay();
                        })
                        .setNegativeButton(textNo, null)
                        .create().show();
            }
        }
    }

    private void dismissPopupDialogWithDelay() {
        // Waits 300 ms, the length of the out animations, before removing the window. Each call
        // schedules its own dismissal of whatever popupDialog refers to when it fires.
        new Handler().postDelayed(() -> popupDialog.dismiss(), 300);
    }

    private void enableChildrenViews(final View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                enableChildrenViews(child, enabled);
            }
        }
    }

    /**
     * Slides the control in from one parent width to the right (LEFT_RIGHT) or one parent height
     * below (otherwise) over 300 ms. No fill is needed because it ends at the view's real
     * position.
     */
    private void startControlAnimationIn(View control, int type) {
        Animation translateAnimation;
        if (type == ANIM_LEFT_RIGHT) {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        } else {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
        }
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(300);

        control.startAnimation(translateAnimation);
    }

    /**
     * A validated close only fades out, while a cancelled close slides back out as it fades.
     * Fill-after keeps the control hidden at its end state until the dialog is dismissed.
     */
    private void startControlAnimationOut(View control, boolean validated, int type) {
        Animation translateAnimation;
        if (type == ANIM_LEFT_RIGHT) {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        } else {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
        }
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(300);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setFillEnabled(true);
        fadeOutAnimation.setFillAfter(true);
        AnimationSet animationSet = new AnimationSet(false);
        if (validated) {
            animationSet.addAnimation(fadeOutAnimation);
        } else {
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(fadeOutAnimation);
        }
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);
        control.startAnimation(animationSet);
    }

    private void initBarcodeScanner() {
        // The scanner is created once at construction and only re-added to the root on each show.
        barcodeScannerEdit = new SwingBarcodeScanner(shellMainView, appliData);
    }

    /**
     * Sized for the current orientation, then placed below the toolbar with 20 dp margins on the
     * left, top and right.
     */
    private void showBarcodeScannerEdit() {
        int width = (shellMainView.isLandscapeMode() ? barcodeScannerLandscapeWidth : barcodeScannerPortraitWidth);
        int height = (shellMainView.isLandscapeMode() ? barcodeScannerLandscapeHeight : barcodeScannerPortraitHeight);

        RelativeLayout.LayoutParams barcodeScannerLayoutParams;
        barcodeScannerLayoutParams = new RelativeLayout.LayoutParams(width, height);
        barcodeScannerLayoutParams.addRule(RelativeLayout.BELOW, ID_TOOLBAR);
        final int barcodeScannerMargin = SwingConvert.dpValueOf(20, shellMainView);
        barcodeScannerLayoutParams.setMargins(barcodeScannerMargin, barcodeScannerMargin, barcodeScannerMargin, 0);
        barcodeScannerEdit.setLayoutParams(barcodeScannerLayoutParams);
        contentView.addView(barcodeScannerEdit);

        startControlAnimationIn(barcodeScannerEdit, ANIM_TOP_BOTTOM);
    }

    private void hideBarcodeScannerEdit(boolean validated) {
        startControlAnimationOut(barcodeScannerEdit, validated, ANIM_TOP_BOTTOM);
    }

    /**
     * Both pickers are always created because the selection mode is set after construction. The
     * time picker uses a 24-hour view so its hour matches Calendar.HOUR_OF_DAY.
     */
    private void initDatePicker() {
        //create
        timePickerEdit = new TimePicker(shellMainView);
        timePickerEdit.setIs24HourView(true);

        datePickerEdit = new DatePicker(shellMainView);

        //bg color
        timePickerEdit.setBackgroundColor(Color.WHITE);
        datePickerEdit.setBackgroundColor(Color.WHITE);
    }

    /**
     * Places the picker(s) for the selection mode, with null treated as Date, then slides them up
     * from the bottom.
     */
    private void showDatePickerEdit() {
        //margin
        final int viewMarginLeftRight = SwingConvert.dpValueOf(20, shellMainView);

        RelativeLayout.LayoutParams layoutParams;

        switch (datePickerSelectionMode != null ? datePickerSelectionMode : SwingDateTimePickerSelectionModeType.Date) {
            case Time:
                // The time picker takes the container id so the RelativeLayout toolbar sits just
                // above it, and it is pinned to the bottom centre.
                timePickerEdit.setId(ID_CONTAINER_CONTROL);

                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(viewMarginLeftRight, viewMarginLeftRight, viewMarginLeftRight, 0);
                timePickerEdit.setLayoutParams(layoutParams);
                contentView.addView(timePickerEdit);
                break;
            case DateAndTime:
                // The combined date-time container is built only on the first show and reused
                // afterwards; only its outer layout params are renewed each time.
                if(layControlDateTime == null) {
                    LinearLayout.LayoutParams itemLayoutParams;

                    layControlDateTime = new LinearLayout(shellMainView);
                    layControlDateTime.setId(ID_CONTAINER_CONTROL);
                    layControlDateTime.setGravity(Gravity.CENTER_HORIZONTAL);

                    //for smartphones only
                    if (appliData.getApplicationParams().getParamWithCode("Main.ForceSmartPhone").equals("1")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            layControlDateTime.setOrientation(LinearLayout.VERTICAL);
                            itemLayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            itemLayoutParams.topMargin = SwingConvert.dpValueOf(-60, shellMainView);
                            itemLayoutParams.bottomMargin = SwingConvert.dpValueOf(-55, shellMainView);

                            datePickerEdit.setLayoutParams(itemLayoutParams);
                            datePickerEdit.setScaleX((float) 0.7);
                            datePickerEdit.setScaleY((float) 0.7);
                            layControlDateTime.addView(datePickerEdit);

                            itemLayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            itemLayoutParams.topMargin = SwingConvert.dpValueOf(-55, shellMainView);

                            int frame_height = appliData.getShell().getShellMainView().getFrame_height();

                            // Frames shorter than 900 px get a smaller negative bottom margin
                            // under the time picker (-40 dp instead of -50 dp).
                            if (frame_height < 900)
                                itemLayoutParams.bottomMargin = SwingConvert.dpValueOf(-40, shellMainView);
                            else
                                itemLayoutParams.bottomMargin = SwingConvert.dpValueOf(-50, shellMainView);

                            timePickerEdit.setLayoutParams(itemLayoutParams);
                            timePickerEdit.setScaleX((float) 0.7);
                            timePickerEdit.setScaleY((float) 0.7);
                            layControlDateTime.addView(timePickerEdit);

                            layControlDateTime.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                        } else {
                            // Before Lollipop, the pickers are stacked without scaling, the date
                            // picker's calendar view is hidden and a 5 dp gap is added.
                            layControlDateTime.setOrientation(LinearLayout.VERTICAL);
                            itemLayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                            datePickerEdit.setLayoutParams(itemLayoutParams);
                            datePickerEdit.setCalendarViewShown(false);
                            layControlDateTime.addView(datePickerEdit);

                            itemLayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            itemLayoutParams.topMargin = SwingConvert.dpValueOf(5, shellMainView);

                            timePickerEdit.setLayoutParams(itemLayoutParams);
                            layControlDateTime.addView(timePickerEdit);
                        }
                    } else {
                        // On larger layouts, date and time sit side by side with a 20 dp gap.
                        layControlDateTime.setOrientation(LinearLayout.HORIZONTAL);
                        itemLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemLayoutParams.rightMargin = SwingConvert.dpValueOf(20, shellMainView);

                        datePickerEdit.setLayoutParams(itemLayoutParams);
                        layControlDateTime.addView(datePickerEdit);

                        itemLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        timePickerEdit.setLayoutParams(itemLayoutParams);
                        layControlDateTime.addView(timePickerEdit);
                    }
                }

                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                layControlDateTime.setLayoutParams(layoutParams);

                // showEdition creates linearLayout in DateAndTime mode, so the container normally
                // goes into the scroll wrapper; adding to the root is the fallback.
                if (linearLayout != null)
                    linearLayout.addView(layControlDateTime);
                else
                    contentView.addView(layControlDateTime);
                break;

            default:
                datePickerEdit.setId(ID_CONTAINER_CONTROL);

                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(viewMarginLeftRight, viewMarginLeftRight, viewMarginLeftRight, 0);

                // Before Lollipop, the date picker's calendar view is hidden so only the spinners
                // show.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    datePickerEdit.setCalendarViewShown(false);

                datePickerEdit.setLayoutParams(layoutParams);
                contentView.addView(datePickerEdit);
                break;
        }

        // Immersive flags are reapplied on every show, because the block that first set them runs
        // only when the container is built.
        if (datePickerSelectionMode == SwingDateTimePickerSelectionModeType.DateAndTime) {
            //initialize view
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (appliData.getApplicationParams().getParamWithCode("Main.ForceSmartPhone").equals("1")) {
                    layControlDateTime.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }

            startControlAnimationIn(layControlDateTime, ANIM_TOP_BOTTOM);

        } else {
            //animate
            if (datePickerSelectionMode == SwingDateTimePickerSelectionModeType.Time)
                startControlAnimationIn(timePickerEdit, ANIM_TOP_BOTTOM);
            else
                startControlAnimationIn(datePickerEdit, ANIM_TOP_BOTTOM);
        }
    }

    /**
     * The pickers always use the cancelled style (slide plus fade), whatever the outcome.
     */
    private void hideDatePickerEdit() {
        if (datePickerSelectionMode == SwingDateTimePickerSelectionModeType.DateAndTime) {

            startControlAnimationOut(layControlDateTime, false, ANIM_TOP_BOTTOM);

        } else {
            //hide timepickerControl
            if (datePickerSelectionMode == SwingDateTimePickerSelectionModeType.Time)
                startControlAnimationOut(timePickerEdit, false, ANIM_TOP_BOTTOM);
            else
                startControlAnimationOut(datePickerEdit, false, ANIM_TOP_BOTTOM);
        }
    }

    private void initNumPad() {
        numPadEdit = new SwingNumPad(shellMainView);
        // Validating on the pad calls numPadDidValidate, which closes and saves.
        numPadEdit.setListener(this);
    }

    /**
     * Screens under 7 inches in portrait get a full-frame-width pad with no margin. For example, a
     * 5.5-inch phone in portrait gets the frame width and 0 margins, a 5.5-inch phone in landscape
     * gets wrap-content with 0 margins, and a 10-inch tablet gets wrap-content with 20 dp margins.
     */
    private void showNumPad() {
        //get screen diagonal : values < 7 are smartphones
        double screenDiag = SwingDeviceInfo.getScreenDiagonalInch(numPadEdit.getContext());
        //create params
        RelativeLayout.LayoutParams numPadEditLayoutParams;
        int width_keyboard = screenDiag < 7 && !shellMainView.isLandscapeMode() ? shellMainView.getFrame_width() : RelativeLayout.LayoutParams.WRAP_CONTENT;

        //will display in smartphones numpad per full width
        numPadEditLayoutParams = new RelativeLayout.LayoutParams(width_keyboard, RelativeLayout.LayoutParams.WRAP_CONTENT);
        numPadEditLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        //don't need margin if keyboard showed in full width (smartphones)
        final int numPadEditMargin = SwingConvert.dpValueOf(screenDiag >= 7 ? 20 : 0, shellMainView);
        numPadEditLayoutParams.setMargins(numPadEditMargin, numPadEditMargin, numPadEditMargin, 0);
        numPadEdit.setLayoutParams(numPadEditLayoutParams);
        numPadEdit.show();

        contentView.addView(numPadEdit);

        startControlAnimationIn(numPadEdit, ANIM_TOP_BOTTOM);
    }

    private void hideNumPad(boolean validated) {
        startControlAnimationOut(numPadEdit, validated, ANIM_TOP_BOTTOM);
    }

    /**
     * The reported newValue is not used; hideEditionControl reads the value from the pad itself.
     */
    @Override
    public void numPadDidValidate(double newValue) {
        hideEdition(true, true);
        dismissPopupDialogWithDelay();
    }

    private void initTableView() {
        tableViewEdit = new ListView(shellMainView);
        tableViewEdit.setCacheColorHint(Color.WHITE);
        // A 1 px horizontal gradient line separates the rows.
        tableViewEdit.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0xffd0d0d0, 0xffa0a0a0, 0xffd0d0d0}));
        tableViewEdit.setDividerHeight(1);

        // White rounded background with 6 dp corners. Padding equal to the radius keeps rows
        // inside the rounded corners.
        float radius = SwingConvert.dpValueOf(6.0f, shellMainView);
        RoundRectShape rr = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
        ShapeDrawable bgDrawable = new ShapeDrawable(rr);

        bgDrawable.getPaint().setAntiAlias(true);
        bgDrawable.getPaint().setColor(Color.WHITE);
        bgDrawable.getPaint().setStyle(Paint.Style.FILL);
        bgDrawable.setPadding((int) radius, (int) radius, (int) radius, (int) radius);
        tableViewEdit.setBackgroundDrawable(bgDrawable);

        tableViewEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tableViewItemClicked(position);
            }

        });
    }

    private void showTableView() {
        int width = (shellMainView.isLandscapeMode() ? tableViewLandscapeWidth : tableViewPortraitWidth);
        int height = (shellMainView.isLandscapeMode() ? tableViewLandscapeHeight : tableViewPortraitHeight);

        RelativeLayout.LayoutParams tableViewLayoutParams;
        tableViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        tableViewLayoutParams.addRule(RelativeLayout.BELOW, ID_TOOLBAR);
        tableViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        final int tableViewMargin = SwingConvert.dpValueOf(20, shellMainView);
        tableViewLayoutParams.setMargins(tableViewMargin, tableViewMargin, tableViewMargin, 0);
        tableViewEdit.setLayoutParams(tableViewLayoutParams);
        contentView.addView(tableViewEdit);

        startControlAnimationIn(tableViewEdit, ANIM_TOP_BOTTOM);
    }

    private void hideTableView(boolean validated) {
        startControlAnimationOut(tableViewEdit, validated, ANIM_TOP_BOTTOM);
    }

    /**
     * The clicked position is turned into a key through the collection. The key is stored first
     * because hideEditionControl does not save in list modes.
     */
    private void tableViewItemClicked(int index) {
        setValue(items.getKeyForItemAtIndex(index));
        hideEdition(true, true);
        dismissPopupDialogWithDelay();
    }

    /**
     * Only list modes refresh. The adapter is installed by showEdition, so this must be called
     * after the popup has been shown at least once.
     */
    public void refreshCollectionDisplay() {
        if (editionMode == SwingControlEditionModeType.TableView || editionMode == SwingControlEditionModeType.PickerView)
            ((TableViewAdapter) tableViewEdit.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Single-line editor that shares this object's text watcher for the length counter.
     */
    private void initTextViewSingleLine() {
        textViewEdit = new EditText(shellMainView);
        textViewEdit.setId(ID_EDITCONTROL);
        initTextLengthLabel();
        textViewEdit.setHorizontallyScrolling(false);
        textViewEdit.setEllipsize(null);
        textViewEdit.setBackgroundResource(R.drawable.edittextv4);
        textViewEdit.setTextColor(Color.BLACK);
        textViewEdit.setGravity(Gravity.TOP | Gravity.LEFT);
        textViewEdit.setFocusableInTouchMode(true);
        textViewEdit.setClickable(true);

        // Single-line mode keeps the text on one line.
        textViewEdit.setSingleLine();

        setTextViewKeyboardType(InputType.TYPE_CLASS_TEXT);
        // No-extract-UI keeps the popup visible in landscape instead of switching to the
        // full-screen keyboard editor.
        textViewEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        TextView.OnEditorActionListener keyboardOkListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key-down reported as IME_NULL reopens the keyboard and is consumed, so
                // it does not close the popup.
                if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    showKeyboard(textViewEdit);
                    return true;
                }
                return false;
            }
        };

        textViewEdit.setImeActionLabel("Ok", KeyEvent.KEYCODE_ENTER);
        textViewEdit.setOnEditorActionListener(keyboardOkListener);
        // Every edit triggers afterTextChanged, which updates the counter label.
        textViewEdit.addTextChangedListener(this);
    }

    /**
     * Same setup as the single-line editor, but without single-line mode, so Enter inserts a
     * newline. The multi-line flag is added in showEdition.
     */
    private void initTextViewMultiLine() {
        textViewEdit = new EditText(shellMainView);
        textViewEdit.setId(ID_EDITCONTROL);
        initTextLengthLabel();
        textViewEdit.setHorizontallyScrolling(false);
        textViewEdit.setEllipsize(null);
        textViewEdit.setGravity(Gravity.TOP | Gravity.LEFT);
        textViewEdit.setBackgroundResource(R.drawable.edittextv4);
        textViewEdit.setTextColor(Color.BLACK);
        textViewEdit.setFocusableInTouchMode(true);
        textViewEdit.setClickable(true);
        textViewEdit.addTextChangedListener(this);

        setTextViewKeyboardType(InputType.TYPE_CLASS_TEXT);

        textViewEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    private void initRichTextEditor() {
        // Passes this object as listener so image insertion can hide and reshow the dialog through
        // imageInsertedDidClick and the reshow methods.
        richTextEditor = new SwingRichTextEditorView(appliData, this);
    }

    private void initTextLengthLabel() {
        lbTextLength = new TextView(shellMainView);
        lbTextLength.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        // The counter font size is given in dip, so it follows density but not the user's text
        // scale.
        lbTextLength.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    }

    private void showTextViewEdit() {
        // set visibility of the label (it is only visible if max text length was set)
        lbTextLength.setVisibility((maxTextLength == 0) ? View.GONE : View.VISIBLE);

        // Uses the size for the current orientation computed at construction; a later rotation is
        // handled by resizeScreenControls.
        int width = (shellMainView.isLandscapeMode() ? textViewLandscapeWidth : textViewPortraitWidth);
        int height = (shellMainView.isLandscapeMode() ? textViewLandscapeHeight : textViewPortraitHeight);

        RelativeLayout.LayoutParams textViewLayoutParams;
        textViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        textViewLayoutParams.addRule(RelativeLayout.BELOW, ID_TOOLBAR);
        textViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        final int textViewMargin = SwingConvert.dpValueOf(20, shellMainView);
        textViewLayoutParams.setMargins(textViewMargin, textViewMargin, textViewMargin, 0);
        textViewEdit.setLayoutParams(textViewLayoutParams);
        contentView.addView(textViewEdit);

        RelativeLayout.LayoutParams lbTextLengthLayoutParams;
        lbTextLengthLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The counter is anchored to the editor's bottom-right corner through ID_EDITCONTROL, with
        // a small inset.
        lbTextLengthLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_EDITCONTROL);
        lbTextLengthLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_EDITCONTROL);
        lbTextLengthLayoutParams.setMargins(0, 0, SwingConvert.dpValueOf(4, appliData.getActivity()), SwingConvert.dpValueOf(3, appliData.getActivity()));
        lbTextLength.setLayoutParams(lbTextLengthLayoutParams);
        contentView.addView(lbTextLength);

        // In editable mode, the keyboard is requested right away and again after the editor has
        // been laid out. The caret is then moved to the end of the preloaded value.
        if (!readOnly) {
            //set focus / keyboard
            textViewEdit.post(() -> {
                showKeyboard(textViewEdit);
                if (value != null) {
                    try {
                        textViewEdit.setSelection(value.length());
                    } catch (Exception e) { //need to be caught in case of Index out of bound (setSelection accepts value from 0 to the length of value)
                        e.printStackTrace();
                    }
                }
            });
            showKeyboard(textViewEdit);
        }

        // Text editors slide in horizontally, unlike pickers and lists, which slide up.
        startControlAnimationIn(textViewEdit, ANIM_LEFT_RIGHT);
    }

    /**
     * The rich editor fills the area below the toolbar, minus 20 dp margins on the left, top and
     * right. Input is enabled on each show.
     */
    private void showRichTextEdit() {
        RelativeLayout.LayoutParams richTextLayoutParams;
        richTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        richTextLayoutParams.addRule(RelativeLayout.BELOW, ID_TOOLBAR);
        richTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        final int richTextEditorMargin = SwingConvert.dpValueOf(20, shellMainView);
        richTextLayoutParams.setMargins(richTextEditorMargin, richTextEditorMargin, richTextEditorMargin, 0);
        richTextEditor.getWrapper().setLayoutParams(richTextLayoutParams);
        richTextEditor.getEditor().setInputEnabled(true);
        contentView.addView(richTextEditor.getWrapper());

        startControlAnimationIn(richTextEditor.getWrapper(), ANIM_LEFT_RIGHT);
    }

    /**
     * The keyboard is hidden first, and the out animation starts 200 ms later. Dismissal is
     * scheduled separately by the caller at 300 ms.
     */
    private void hideRichTextEdit(boolean validated) {
        hideKeyboard();
        new Handler().postDelayed(() -> startControlAnimationOut(richTextEditor.getWrapper(), validated, ANIM_LEFT_RIGHT), 200);
    }

    /**
     * Same sequence as the rich editor: keyboard hidden, then the out animation after 200 ms.
     */
    private void hideTextViewEdit(boolean validated) {
        hideKeyboard();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startControlAnimationOut(textViewEdit, validated, ANIM_LEFT_RIGHT);
            }
        }, 200);
    }

    /**
     * Writes "length / max" and turns it red past the limit. For example, 12 characters with max
     * 10 shows "12 / 10" in red. With max 0 the label reads "n / 0" but is hidden.
     */
    private void textViewDidChange() {
        CharSequence text = textViewEdit.getText();
        String textLengthValue = text.toString();

        // update text length value
        lbTextLength.setText(String.valueOf(textLengthValue.length()) + " / " + String.valueOf(maxTextLength));
        lbTextLength.setTextColor(textLengthValue.length() > maxTextLength ? Color.RED : Color.DKGRAY);
    }

    /**
     * Posts the request so it runs after pending UI work. Adjust-nothing keeps the window from
     * resizing or panning for the keyboard.
     */
    private void showKeyboard(final View v) {
        Runnable showKeyboardActionRunnable = new Runnable() {
            public void run() {
                shellMainView.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                InputMethodManager imm = (InputMethodManager) shellMainView.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        new Handler().post(showKeyboardActionRunnable);
    }

    /**
     * Hides the keyboard by switching the window's soft-input state rather than calling the input
     * method manager.
     */
    private void hideKeyboard() {
        shellMainView.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initSignature() {
        signatureEdit = new SwingSignatureEdition(shellMainView);
        // White background so strokes show as on paper.
        signatureEdit.setBackgroundColor(Color.WHITE);
    }

    private void showSignatureEdit() {
        int signatureWidth = (shellMainView.isLandscapeMode() ? signatureLandscapeWidth : signaturePortraitWidth);
        int signatureHeight = (shellMainView.isLandscapeMode() ? signatureLandscapeHeight : signaturePortraitHeight);

        // The pad's drawing dimensions and its layout size are set to the same values; it is
        // centred with only a 20 dp top margin.
        signatureEdit.setDimensions(new Point(signatureWidth, signatureHeight));

        RelativeLayout.LayoutParams signatureEditLayoutParams;
        signatureEditLayoutParams = new RelativeLayout.LayoutParams(signatureWidth, signatureHeight);
        signatureEditLayoutParams.addRule(RelativeLayout.BELOW, ID_TOOLBAR);
        signatureEditLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        signatureEditLayoutParams.setMargins(0, SwingConvert.dpValueOf(20, shellMainView), 0, 0);
        signatureEdit.setLayoutParams(signatureEditLayoutParams);
        contentView.addView(signatureEdit);

        startControlAnimationIn(signatureEdit, ANIM_LEFT_RIGHT);
    }

    private void hideSignatureEdit(boolean validated) {
        startControlAnimationOut(signatureEdit, validated, ANIM_LEFT_RIGHT);
    }

    /**
     * Called from the root's size callback. It reapplies the precomputed landscape or portrait
     * size for the scanner, the table view and text modes only; other editors keep their size.
     */
    private void resizeScreenControls() {
        if (editionMode == SwingControlEditionModeType.BarcodeScanner && barcodeScannerEdit != null) {
            //init layoutParameter
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) barcodeScannerEdit.getLayoutParams();

            if (layoutParam != null) {
                //set width/height
                layoutParam.width = (shellMainView.isLandscapeMode() ? barcodeScannerLandscapeWidth : barcodeScannerPortraitWidth);
                layoutParam.height = (shellMainView.isLandscapeMode() ? barcodeScannerLandscapeHeight : barcodeScannerPortraitHeight);

                barcodeScannerEdit.setLayoutParams(layoutParam);
            }
        } else if (editionMode == SwingControlEditionModeType.TableView && tableViewEdit != null) {
            //init layoutParameter
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) tableViewEdit.getLayoutParams();

            if (layoutParam != null) {
                //set width/height
                layoutParam.width = (shellMainView.isLandscapeMode() ? tableViewLandscapeWidth : tableViewPortraitWidth);
                layoutParam.height = (shellMainView.isLandscapeMode() ? tableViewLandscapeHeight : tableViewPortraitHeight);

                tableViewEdit.setLayoutParams(layoutParam);
            }
        } else if (editionMode == SwingControlEditionModeType.TextViewSingleLine ||
                editionMode == SwingControlEditionModeType.TextViewMultiLine) {
            if (textViewEdit != null) {
                //init layoutParameter
                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) textViewEdit.getLayoutParams();

                if (layoutParam != null) {
                    //set width/height
                    layoutParam.width = (shellMainView.isLandscapeMode() ? textViewLandscapeWidth : textViewPortraitWidth);
                    layoutParam.height = (shellMainView.isLandscapeMode() ? textViewLandscapeHeight : textViewPortraitHeight);

                    textViewEdit.setLayoutParams(layoutParam);
                }
            }
        }
    }

    /**
     * Replaces the editor's filters with a single length filter; a max of 0 leaves the filters
     * untouched.
     */
    private void setTextViewMaxLength() {
        // only applied when a max length was set
        if (textViewEdit != null && maxTextLength > 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(maxTextLength)};
            textViewEdit.setFilters(filters);
        }
    }

    //<editor-fold desc="Getter / Setter">

    public void showEmptyRow(boolean showEmptyRow) {
        this.firstRowEmpty = showEmptyRow;
    }

    public void setPasswordMode(boolean passwordMode) {
        this.passwordMode = passwordMode;
    }

    /**
     * Hides the dialog while an image is being inserted into the rich editor; the reshow methods
     * below bring it back.
     */
    @Override
    public void imageInsertedDidClick() {
        popupDialog.dismiss();
    }

    /**
     * The dialog show is posted to the UI thread, while the script insertion runs at once on the
     * calling thread.
     */
    public void showAgainAfterImageInsertedScript(String javaScript) {
        appliData.getActivity().runOnUiThread(() -> popupDialog.show());

        richTextEditor.insertImageInEditor(javaScript);
    }

    /**
     * Reshows the dialog on the UI thread, then opens the rich editor's image library picker.
     */
    public void showDefaultLibraryImagePicker() {
        appliData.getActivity().runOnUiThread(() -> popupDialog.show());

        richTextEditor.showDefaultLibraryImagePicker();
    }

    public void setListener(SwingControlEditionListener listener) {
        this.listener = listener;
    }

    public SwingDateTimePickerSelectionModeType getDatePickerSelectionMode() {
        return datePickerSelectionMode;
    }

    public void setDatePickerSelectionMode(SwingDateTimePickerSelectionModeType datePickerSelectionMode) {
        // Must be set before showEdition, which builds the layout from it. Null behaves like Date.
        this.datePickerSelectionMode = datePickerSelectionMode;
    }

    /**
     * -1 means no bound. Only usable in DatePicker mode, because the date picker exists only then.
     */
    public void setDatePickerMinMax(long minDate, long maxDate) {
        if (minDate != -1)
            datePickerEdit.setMinDate(minDate);

        if (maxDate != -1)
            datePickerEdit.setMaxDate(maxDate);
    }

    public boolean isNumericUpDownShowDecimal() {
        return numericUpDownShowDecimal;
    }

    public void setNumericUpDownShowDecimal(boolean numericUpDownShowDecimal) {
        this.numericUpDownShowDecimal = numericUpDownShowDecimal;
    }

    public float getNumericUpDownIncrement() {
        return numericUpDownIncrement;
    }

    public void setNumericUpDownIncrement(float numericUpDownIncrement) {
        this.numericUpDownIncrement = numericUpDownIncrement;
    }

    public boolean isNumericUpDownPasswordMode() {
        return numericUpDownPasswordMode;
    }

    public void setNumericUpDownPasswordMode(boolean numericUpDownPasswordMode) {
        this.numericUpDownPasswordMode = numericUpDownPasswordMode;
    }

    public float getSignatureLineWidth() {
        return signatureLineWidth;
    }

    public void setSignatureLineWidth(float signatureLineWidth) {
        this.signatureLineWidth = signatureLineWidth;
    }

    public int getTextViewKeyboardType() {
        return textViewKeyboardType;
    }

    /**
     * In multi-line mode, this is combined with the multi-line flag at show time.
     */
    public void setTextViewKeyboardType(int textViewKeyboardType) {
        this.textViewKeyboardType = textViewKeyboardType;
    }

    public String getValue() {
        return value;
    }

    /**
     * Set before showEdition to preload the editor; read after editionDidFinish to get the result.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public SwingCollection getItems() {
        return items;
    }

    public void setItems(SwingCollection items) {
        this.items = items;
    }

    public int getMaxTextLength() {
        return maxTextLength;
    }

    public void setMaxTextLength(int maxTextLength) {
        this.maxTextLength = maxTextLength;
    }

    /**
     * Replaces the application data taken from the main view in init; it is used for the
     * parameters, the activity and the dialogs.
     */
    public void setAppliData(SwingAppliData appliData) {
        this.appliData = appliData;
    }

    public SwingRichTextEditorView getRichTextEditor() {
        return richTextEditor;
    }
    //</editor-fold>

    //<editor-fold desc="TextWatcher">
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Routes every edit to the counter refresh.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        textViewDidChange();
    }
    //</editor-fold>

    private class PopupLayout extends RelativeLayout {
        private PopupLayoutInterface listener;

        public PopupLayout(Context context) {
            super(context);
        }

        public void setListener(PopupLayoutInterface listener) {
            this.listener = listener;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            if (listener != null) {
                listener.onSizeChanged(w, h, oldw, oldh);
            }
            // The relayout is posted so it runs after the current layout pass, which lets the
            // sizes changed by the callback take effect.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Callback type through which the root layout reports size changes.
     */
    private interface PopupLayoutInterface {
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }

}
