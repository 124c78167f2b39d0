/*
 * Builds and runs one tab of a form player as a vertically scrolling view. On its first call,
 * playTab builds a view for each control item in the shared collection whose tab ID matches this
 * tab, places it at the item's designer frame in an absolute-position container, links labels to
 * their targets and loads field values from the current data row. After that, a global layout
 * listener shifts or stretches anchored controls whenever the tab's size changes. Control
 * callbacks are matched back to their items by object identity and forwarded to a single listener
 * as typed events. saveTabData writes values back to the data row, image tables and shell
 * variables, and release detaches the listener and frees the controls.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.util.TextUtils;

import telroRo.SwingControlAnchor;
import telroRo.SwingControlInterface;
import telroRo.SwingInputControlType;
import telroRo.swingBarcodeScanner.classes.SwingBarcodeScannerConfig;
import telroRo.swingBarcodeScanner.forms.SwingBarcodeScanner;
import telroRo.swingButton.classes.SwingButtonActionType;
import telroRo.swingButton.classes.SwingButtonConfig;
import telroRo.swingButton.forms.SwingButton;
import telroRo.swingButtonBar.forms.SwingButtonBar;
import telroRo.swingCalendar.forms.SwingCalendarViewV4;
import telroRo.swingChart.forms.SwingChart;
import telroRo.swingCheckBox.classes.SwingCheckBoxConfig;
import telroRo.swingCheckBox.forms.SwingCheckBox;
import telroRo.swingComboBox.classes.SwingComboBoxConfig;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingControl.forms.SwingControlScrollView;
import telroRo.swingDateTimePicker.classes.SwingDateTimePickerConfig;
import telroRo.swingDateTimePicker.forms.SwingDateTimePicker;
import telroRo.swingDesignerSeparator.classes.SwingDesignerSeparatorConfig;
import telroRo.swingDesignerSeparator.forms.SwingDesignerSeparator;
import telroRo.swingDynamicFields.classes.SwingDynamicFieldsConfig;
import telroRo.swingDynamicFields.forms.SwingDynamicFields;
import telroRo.swingFlowLayoutV4.classes.SwingFlowLayoutV4Config;
import telroRo.swingFlowLayoutV4.forms.SwingFlowAttributes;
import telroRo.swingFlowLayoutV4.forms.SwingFlowLayoutV4;
import telroRo.swingGauge.classes.SwingGaugeConfig;
import telroRo.swingGauge.forms.SwingGauge;
import telroRo.swingImageEditor.classes.SwingImageEditorConfig;
import telroRo.swingImageEditor.forms.SwingImageEditor;
import telroRo.swingLabel.classes.SwingLabelConfig;
import telroRo.swingLabel.forms.SwingLabel;
import telroRo.swingLayers.classes.SwingLayersConfig;
import telroRo.swingLayers.classes.SwingLayersItem;
import telroRo.swingLayers.classes.SwingLayersXmlParser;
import telroRo.swingLayers.forms.SwingLayers;
import telroRo.swingMapV4.forms.SwingMap;
import telroRo.swingMultiSelectView.classes.SwingMultiSelectViewConfig;
import telroRo.swingMultiSelectView.forms.SwingMultiSelectView;
import telroRo.swingNotificationControl.classes.SwingNotificationControlConfig;
import telroRo.swingNotificationControl.forms.SwingNotificationControl;
import telroRo.swingNumericUpDown.classes.SwingNumericUpDownConfig;
import telroRo.swingNumericUpDown.forms.SwingNumericUpDown;
import telroRo.swingNumericUpDown.forms.SwingNumericUpDownInline;
import telroRo.swingPeerNetworkControl.classes.SwingPeerNetworkControlConfig;
import telroRo.swingPeerNetworkControl.forms.SwingPeerNetworkControl;
import telroRo.swingPictureBox.classes.SwingPictureBoxConfig;
import telroRo.swingPictureBox.forms.SwingPictureBox;
import telroRo.swingRichTextEditor.classes.SwingRichTextEditorConfig;
import telroRo.swingRichTextEditor.forms.SwingRichTextDisplayView;
import telroRo.swingShellNodeControl.forms.SwingShellNodeControl;
import telroRo.swingSignature.classes.SwingSignatureConfig;
import telroRo.swingSignature.forms.SwingSignature;
import telroRo.swingTextBox.classes.SwingTextBoxConfig;
import telroRo.swingTextBox.forms.SwingTextBox;
import telroRo.swingTextBoxMultiline.classes.SwingTextBoxMultilineConfig;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;
import telroRo.swingTimer.classes.SwingTimerConfig;
import telroRo.swingTimer.forms.SwingTimer;
import telroRo.swingTreeView.forms.SwingTreeView;
import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;
import telroRo.swingUniSearchControl.forms.SwingUniSearchControl;
import telroRo.swingVideoPlayer.SwingVideoPlayerView;
import telroRo.swingWebBrowser.forms.SwingWebBrowser;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlCollection;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlEventListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlEventType;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlItem;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlAdd;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingStudioPlayerTabItemView extends SwingControlScrollView {

    private String tabName;
    private String languageKey;
    /**
     * Tab ID that every item is compared with. An item belongs to this tab when its own tab ID
     * holds the same characters, and that is how the shared collection is filtered throughout.
     */
    private String formonglet_ID;
    private String label;
    private int tabIndex;
    /**
     * Becomes true in controlValueDidChange once the tab is initialized and never goes back to
     * false here. saveTabData writes nothing while it is false.
     */
    private boolean tabUpdated;
    /**
     * Time in milliseconds of the last touch-down on any rich text display view of this tab. One
     * field is shared by all of them to tell a short tap from a long press or a drag.
     */
    private long lastTouch;

    /**
     * The one receiver of every event this tab reports. While it is null, callbacks still run
     * their searches but no event leaves the tab.
     */
    private SwingStudioPlayerControlEventListener controlEventListener;
    /**
     * Table passed to dynamic-fields and multi-select controls so they can work against the same
     * record source as the form.
     */
    private SwingDbGenericTable genericTable;
    /**
     * Record that loadTabData reads and saveTabData writes. Several control configs also receive
     * it when they are built, so they are configured against the current record.
     */
    private SwingDataRow currentDataRow;
    /**
     * When true, initGenericControl disables the listed input types after the update activation
     * has been applied, so read-only overrides an activation that would enable the control.
     */
    private boolean tabReadOnlyMode;
    private boolean tabInitLandscapeModel; //orientation used to generate the tab ( landscape or portrait )
    private SwingStudioPlayerTabDisplayMode tabDisplayMode; // adjustment : fixed size or auto-scroll
    /**
     * Designer size. Its x value is the starting width in autoscroll mode, and the first resize
     * compares the real width against it.
     */
    private Point designerDefaultSize;
    /**
     * Set to this view itself by playTab and null before then. Touch listeners on the tab and on
     * multiline text boxes reach the scrolling switches through it.
     */
    private SwingTwoDimScrollView scrollView;
    /**
     * Width at which controls were last laid out. resizeTabControls applies the difference between
     * the new width and this one to anchored controls.
     */
    private int lastTabWidth;
    /**
     * Height at which controls were last laid out. It is only tracked in fixed-size mode; in
     * autoscroll mode it stays 0 and is never compared.
     */
    private int lastTabHeight;
    private final String TAG_MODULE = "StudioPlayer";
    private final String TAG_CALLER = "StudioPlayerTabItemView";
    /**
     * Absolute-position layout that holds the top-level controls of the tab. Each child is placed
     * by x, y, width and height layout params taken from its item's frame.
     */
    private SwingStudioPlayerTabItemLayout container;

    /**
     * Layout listener registered by playTab. release removes it and sets it back to null.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Observer captured in the constructor. Android can retire an observer, so isAlive is checked
     * before each use, and the listener fetches a new one when this one has died.
     */
    private ViewTreeObserver viewTreeObserver;
    /**
     * Set to true by release. A layout pass that still reaches the listener after that makes it
     * remove itself instead of resizing controls.
     */
    private boolean isRemovedGlobalLayoutListener;

    /**
     * Items whose controls this tab built through initGenericControl, including controls placed
     * inside layers. Most event lookups search this list. release frees the top-level ones,
     * empties it and sets it to null.
     */
    private ArrayList<SwingStudioPlayerControlItem> tabControls;
    /**
     * Collection of all form controls across tabs, filtered here by tab ID. addControlToLayout
     * appends to it, and linked labels and layers resolve control names through it.
     */
    private SwingStudioPlayerControlCollection controlCollection;

    /**
     * Stays false until the first playTab has built the tab and loaded its data. It gates the
     * one-time setup, the updated flag in controlValueDidChange, and saveTabData.
     */
    private boolean tabInitialized;
    private SwingAppliData appliData;
    private SwingDebug debug;

    /**
     * Only stores the form context. No child view is created until playTab. The tab starts
     * visible, and its tab controls list starts empty.
     */
    public SwingStudioPlayerTabItemView(Context context, String formonglet_ID, SwingStudioPlayerControlCollection
            controlCollection, SwingDbGenericTable genericTable, SwingDataRow currentDataRow, boolean tabReadOnlyMode,
                                        boolean tabInitLandscapeModel, SwingStudioPlayerTabDisplayMode tabDisplayMode,
                                        Point designerDefaultSize, SwingAppliData appliData) {
        super(context, appliData);
        visible = true;
        this.formonglet_ID = formonglet_ID;
        this.controlCollection = controlCollection;
        this.genericTable = genericTable;
        this.currentDataRow = currentDataRow;
        this.tabReadOnlyMode = tabReadOnlyMode;
        this.tabInitLandscapeModel = tabInitLandscapeModel;
        this.tabDisplayMode = tabDisplayMode;
        this.designerDefaultSize = designerDefaultSize;
        this.appliData = appliData;
        SwingMobileApplication app = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
        this.debug = SwingMobileApplication.getDebug();
        // The observer is taken before the view is attached. Every later use therefore checks
        // isAlive first.
        viewTreeObserver = this.getViewTreeObserver();
        isRemovedGlobalLayoutListener = false;
        tabControls = new ArrayList<SwingStudioPlayerControlItem>();
        tabInitialized = false;
    }

    /**
     * Tears the tab down. The removal flag is set first, so a layout pass arriving during teardown
     * does not resize controls that are being freed.
     */
    public void release() {
        isRemovedGlobalLayoutListener = true;
        // A dead observer cannot unregister the listener. In that case the listener is called
        // directly: with the flag already set, it fetches the current observer and removes itself
        // from it.
        if (globalLayoutListener != null) {
            if (viewTreeObserver.isAlive()) {
                SwingUtility.removeOnGlobalLayoutListener(this, globalLayoutListener);
            } else {
                globalLayoutListener.onGlobalLayout();
            }
            globalLayoutListener = null;
        }
        if (tabControls != null) {
            // Items flagged as inside a layer are left untouched here. Top-level items have their
            // control released and lose the reference. These items live in the shared collection,
            // so the change is visible to other users of the collection.
            for (SwingStudioPlayerControlItem item : tabControls) {
                if (!item.getIsInLayer()) {
                    item.getSwControl().release();
                    item.setSwControl(null);
                }
            }
            // tabControls becomes null, so any later call that walks it, such as a resize, a
            // search or checkRequiredFields, would throw. release has to be the last call on the
            // tab.
            tabControls.clear();
            tabControls = null;
        }

        // Detaches the container and everything in it from this scroll view.
        this.removeAllViews();
    }

    public void setControlEventListener(SwingStudioPlayerControlEventListener controlEventListener) {
        this.controlEventListener = controlEventListener;
    }

    public String getFormonglet_ID() {
        return formonglet_ID;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    public boolean isTabUpdated() {
        return tabUpdated;
    }

    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * On the first call it builds the whole tab; on every call it scrolls to the top. Views are
     * created on the calling thread, except the rich text and web views, which are forced onto the
     * main thread. Attaching the views to the container is posted to the UI thread.
     */
    public void playTab() {

        // The build branch runs once. Later calls, for instance when the tab is shown again, skip
        // straight to the scroll reset.
        if (tabInitialized == false) {

            // first init of the tab
            int defaultWidth = SwingConvert.dpValueOf(320, appliData.getActivity());

            SwingUIThemeControl themeControl = appliData.getUITheme().
                    themeControl("StudioPlayerTabItem");

            if (themeControl != null) {
                int scrollviewWidth = SwingConvert.stringToInteger(
                        themeControl.controlParameter("DefaultWidth", "320"));

                // default width from the theme, in dp
                defaultWidth = SwingConvert.dpValueOf(scrollviewWidth, appliData.getActivity());
            }

            if (appliData.getShell().getShellMainView().isLandscapeMode() ==
                    tabInitLandscapeModel || appliData.getShell().getShellMainView().isLandscapeMode() ==
                    false && tabInitLandscapeModel == false) {

                int width = this.getWidth();
            }

            scrollView = this;
            scrollView.setName("SwingStudioPlayerTabItemView");

            // Fill viewport stretches the container to at least the visible height, and with
            // horizontal scrolling off the form moves only vertically.
            scrollView.setFillViewport(true);
            scrollView.disableHorizontalScrolling();
            scrollView.setBackgroundColor(0x00000000);

            if (scrollView != null) {
                // Any touch on the tab turns vertical scrolling back on, undoing the disable that
                // a multiline text box applies while it is touched. Returning false leaves the
                // touch to normal handling.
                scrollView.setOnTouchListener((v, event) -> {
                    scrollView.enableVerticalScrolling();
                    return false;
                });
            }

            // Container that fills the scroll view. Controls are positioned inside it by their own
            // absolute params, not by the scroll view.
            container = new SwingStudioPlayerTabItemLayout(appliData.getActivity());
            container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.addView(container);

            // check control in layer
            flagControlsInLayer();

            // init all controls of the tab
            int bottomY = 0;
            // Layer membership is flagged just before this loop. Items placed inside a layer are
            // therefore skipped here and built only when their layers control is created.
            for (SwingStudioPlayerControlItem swcItem : controlCollection.getControls()) {
                if (!swcItem.getIsInLayer()) {
                    // Only items of this tab are built. The collection also holds the controls of
                    // the other tabs of the same form.
                    if (swcItem.getFormonglet_ID().contentEquals(formonglet_ID)) {
                        // getGenericControl returns null for unsupported types, and such an item
                        // gets no view at all.
                        final SwingControlInterface genericControl = getGenericControl(swcItem);
                        if (genericControl != null) {
                            try {
                                // initGenericControl applies the item's frame, anchor, activations
                                // and read-only state, and adds the item to tabControls before its
                                // view is attached.
                                initGenericControl(genericControl, swcItem);
                                View swView = (View) genericControl;

                                //Initialization
                                final SwingStudioPlayerTabItemLayout.LayoutParams layoutParams = new SwingStudioPlayerTabItemLayout.LayoutParams(swcItem.getWidth(), swcItem.getHeight(), swcItem.getX(), swcItem.getY());
                                ((Activity) this.getContext()).runOnUiThread(() -> {
                                    // On the UI thread this runs at once. From another thread it
                                    // is queued, so the view can join the container after playTab
                                    // has returned.
                                    swView.setLayoutParams(layoutParams);
                                    container.addView(swView);
                                });
                            } catch (Exception ex) {
                                // A failure in one control is logged with that control's type, and
                                // the loop goes on with the next item.
                                debug.addDebug(TAG_MODULE, TAG_CALLER, "playTab", "Unable to initialize control ".concat(swcItem.getInputControlType().toString()), SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR, appliData.getActivity());
                                ex.printStackTrace();
                            }
                        }

                        // calculate the bottom y position of the form
                        if ((swcItem.getY() + swcItem.getHeight()) > bottomY) {
                            bottomY = swcItem.getY() + swcItem.getHeight();
                        }
                    }
                }
            }

            // Minimum size is copied from the view's current size, which is 0 while the view has
            // not yet been laid out.
            scrollView.setMinimumWidth(this.getWidth());
            scrollView.setMinimumHeight(this.getHeight());

            // link the labels with the target controls
            linkLabelControls();

            // load data in the tab
            loadTabData();

            // Set only after loadTabData, so the value changes that loading triggers do not mark
            // the tab as updated.
            tabInitialized = true;

            // init the last tab width to be able to resize the tab properly
            if (tabDisplayMode.isAutoscroll() == true) {
                // Autoscroll tracks width alone, starting from the designer width. For example,
                // with a designer width of 320 and a real width of 1080, the first layout pass
                // moves each right-anchored control 760 pixels to the right.
                lastTabWidth = designerDefaultSize.x;
                lastTabHeight = 0;
            } else {
                // Fixed mode starts from the display mode's own size. The first pass with a
                // different width or height applies that difference.
                lastTabWidth = tabDisplayMode.getWidth();
                lastTabHeight = tabDisplayMode.getHeight();
            }

            // If the observer is already dead at this point, no listener is added and the controls
            // are never resized.
            if (viewTreeObserver.isAlive()) {
                globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // After release the listener removes itself, fetching a fresh observer if
                        // the stored one has died, and does no resizing.
                        if (isRemovedGlobalLayoutListener) {
                            if (!viewTreeObserver.isAlive()) {
                                viewTreeObserver = getViewTreeObserver();
                            }
                            SwingUtility.removeOnGlobalLayoutListener(SwingStudioPlayerTabItemView.this, this);
                        } else {
                            // Every layout pass hands over the current size. resizeTabControls
                            // returns early when nothing relevant has changed, so frequent passes
                            // cost only a comparison.
                            int currentWidth = SwingStudioPlayerTabItemView.this.getWidth();
                            int currentHeight = SwingStudioPlayerTabItemView.this.getHeight();

                            resizeTabControls(currentWidth, currentHeight);
                        }
                    }
                };

                viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
            }
        }

        // Runs on every call, including later calls on an already built tab, so the tab always
        // reopens at its top.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Applies the size change since the last applied size to each top-level control. Autoscroll
     * mode reacts to width only, because the height grows by scrolling. Fixed mode reacts to a
     * change in either dimension.
     */
    private void resizeTabControls(int currentTabWidth, int currentTabHeight) {

        // Resize only if the size of the tab changed
        if (tabDisplayMode.isAutoscroll() == true) {
            if (lastTabWidth == currentTabWidth) {
                return;
            }
        } else {
            if (lastTabWidth == currentTabWidth && lastTabHeight == currentTabHeight) {
                return;
            }
        }

        // Deltas are measured from the last applied size, so successive passes add up. For
        // example, starting at 320, widths of 400 and then 500 move a right-anchored control by 80
        // and then by 100.
        int deltaWidth = currentTabWidth - lastTabWidth;
        int deltaHeight = currentTabHeight - lastTabHeight;

        // Stored before the controls are moved, so the next pass at the same size returns at the
        // comparison above.
        lastTabWidth = currentTabWidth;
        if (!tabDisplayMode.isAutoscroll())
            lastTabHeight = currentTabHeight;

        // Layer children are skipped, because their positions belong to their layers control, not
        // to the tab container.
        for (SwingStudioPlayerControlItem swControlItem : tabControls) {
            if (!swControlItem.getIsInLayer()) {
                resizeControl(swControlItem, deltaWidth, deltaHeight);
            }
        }
    }

    /**
     * Moves or stretches one control according to its anchor. It updates the item's frame, the
     * view's layout params and the control's own frame to the same numbers.
     */
    private void resizeControl(SwingStudioPlayerControlItem item, int deltaWidth, int deltaHeight) {

        SwingControlInterface swControl = item.getSwControl();

        if (swControl instanceof View) {

            // Vertical anchors apply only in fixed mode. Top and bottom together add the delta to
            // the height; bottom alone moves the control down by it; top alone, or no vertical
            // anchor, leaves the control where it is.
            if (!tabDisplayMode.isAutoscroll()) {

                if (SwingControlAnchor.isTop(item.getAnchor())
                        && SwingControlAnchor.isBottom(item.getAnchor())) {
                    item.setHeight(item.getHeight() + deltaHeight);
                } else if (SwingControlAnchor.isBottom(item.getAnchor())) {
                    item.setY(item.getY() + deltaHeight);
                }

            }

            // Horizontal anchors apply in both modes. For example, a left and right anchored
            // control of width 200 becomes 300 for a delta of 100, while a right-only control at x
            // 50 moves to 150.
            if (SwingControlAnchor.isLeft(item.getAnchor())
                    && SwingControlAnchor.isRight(item.getAnchor())) {
                item.setWidth(item.getWidth() + deltaWidth);
            } else if (SwingControlAnchor.isRight(item.getAnchor())) {
                item.setX(item.getX() + deltaWidth);
            }

            View swView = (View) swControl;

            // A view without layout params yet still has its item and control frame updated below.
            // It picks up the new numbers when it is next given params.
            final SwingStudioPlayerTabItemLayout.LayoutParams layoutParams = (SwingStudioPlayerTabItemLayout.LayoutParams) swView.getLayoutParams();

            if (layoutParams != null) {
                layoutParams.x = item.getX();
                layoutParams.y = item.getY();
                layoutParams.width = item.getWidth();
                layoutParams.height = item.getHeight();
                swView.setLayoutParams(layoutParams);
            }

            // Keeps the control's own frame equal to the item's, so code reading the control
            // properties sees the resized position.
            swControl.getControlProperties().setFrame(item.getX(), item.getY(), item.getWidth(), item.getHeight());

        }

    }

    /**
     * Creates a control at run time from a descriptor and appends it to the shared collection
     * under this tab's ID. It returns false for an unknown type or when no control can be built.
     * Otherwise it returns true, even when the control has no flow-layout parent and so is not
     * attached to any view.
     */
    public boolean addControlToLayout(SwingStudioPlayerIControlAdd control) {

        // Weights use a 12-column scale. A descriptor without a weight gets the full 12.
        boolean controlHasWeight = !TextUtils.isEmpty(control.getWeight());
        float controlWeight = controlHasWeight ? SwingConvert.stringToFloat(control.getWeight()) : 12;

        SwingStudioPlayerControlItem parent = null;
        boolean controlItemHasParent = !TextUtils.isEmpty(control.getParent());

        if (controlItemHasParent) {
            // A parent name that matches no control leaves parent null, and the new control is
            // then only recorded, not shown.
            parent = controlCollection.controlWithName(control.getParent());
        }

        SwingInputControlType inputControlType = SwingConvert.stringToInputControlType(control.getType());

        // Unknown types stop the method before any item or view is created.
        if (inputControlType == SwingInputControlType.Unknown) {
            return false;
        }

        String controlName = control.getControlName();

        SwingControlInterface genericControl;
        final SwingStudioPlayerControlItem controlItem = new SwingStudioPlayerControlItem(inputControlType);
        // Button, NumericUpDown and DateTimePicker get a minimal built-in XML configuration. For
        // example, the numeric control gets a range of minus to plus 999999999 with a step of 1
        // and no decimals. No proposition is set here for the other types.
        switch (controlItem.getInputControlType()) {
            case Button:
                controlItem.setProposition(
                        "<Button modelVersion=\"1\">"
                                + "<Config model=\"1\"/>"
                                + "</Button>");
                break;

            case NumericUpDown:
                controlItem.setProposition(
                        "<NumericUpDown modelVersion=\"1\">"
                                + "<Config minimum=\"-999999999\" maximum=\"999999999\" increment=\"1\" showDecimal=\"0\"/>"
                                + "</NumericUpDown>");
                break;
            case DateTimePicker:
                controlItem.setProposition("<DateTimePicker modelVersion=\"1\">"
                        + "<Config selectionMode=\"DateAndTime\"/>"
                        + "</DateTimePicker>");
                break;
        }

        // The builder does not go through initGenericControl, so the control does not join
        // tabControls and gets no frame, anchor or read-only handling.
        genericControl = getGenericControl(controlItem);

        if (genericControl != null) {

            genericControl.getControlProperties().setName(controlName);

            // The value-change hook is added here because initGenericControl is skipped.
            // controlValueDidChange finds these controls through its collection-wide second
            // search.
            genericControl.getValueChangedEventManager().addTarget(() -> {
                controlValueDidChange(genericControl);
                return null;
            });

            SwingFlowAttributes flowAttributes;

            if (parent != null &&
                    parent.getSwControl() instanceof SwingFlowLayoutV4) {

                SwingFlowLayoutV4 flowLayout = (SwingFlowLayoutV4) parent.getSwControl();
                // The parent's weight sum is kept when it is above 0 and at most 12; for example,
                // 6 stays 6. Otherwise 12 is used, so 0 or 15 both become 12.
                float weightSum = flowLayout.getFlowWeight();
                weightSum = weightSum > 0 && weightSum <= 12 ? weightSum : -1;
                weightSum = weightSum != -1 ? weightSum : 12;
                flowAttributes = new SwingFlowAttributes(controlName, controlWeight, weightSum);

            } else {
                flowAttributes = new SwingFlowAttributes(controlName, controlWeight, 12);
            }

            controlItem.setSwControl(genericControl);
            controlItem.setLabel(controlName);
            controlItem.setFormonglet_ID(formonglet_ID);

            // The view is added only when the parent item's type is FlowLayout. The earlier
            // instanceof check decides only which weight sum is used.
            if (parent != null &&
                    parent.getInputControlType() == SwingInputControlType.FlowLayout) {
                ((SwingFlowLayoutV4) parent.getSwControl()).addView((View) genericControl, flowAttributes);
            }

            // The item goes into the shared collection, so later searches by name or by tab ID can
            // reach it.
            controlCollection.getControls().add(controlItem);

            return true;

        }

        return false;

    }

    /**
     * Maps each input control type to its builder. Types without a builder return null, and
     * callers treat null as a control to skip.
     */
    private SwingControlInterface getGenericControl(SwingStudioPlayerControlItem swControlItem) {

        // A Looper is prepared for a calling thread that has none, so building a tab from a plain
        // worker thread can reach code that needs one on the current thread.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        SwingControlInterface genericControl;
        SwingInputControlType inputkey = swControlItem.getInputControlType();

        switch (inputkey) {
            case BarcodeScanner:
                genericControl = initNewBarcodeScannerWithControlItem(swControlItem);
                break;
            case Button:
                genericControl = initNewButtonWithControlItem(swControlItem);
                break;
            case Calendar:
                genericControl = initNewCalendarWithControlItem(swControlItem);
                break;
            case ButtonBar:
                genericControl = initNewButtonBarWithControlItem(swControlItem);
                break;
            case Chart:
                genericControl = initNewChartWithControlItem(swControlItem);
                break;
            case CheckBox:
                genericControl = initNewCheckBoxWithControlItem(swControlItem);
                break;
            case ComboBox:
                genericControl = initNewComboBoxWithControlItem(swControlItem);
                break;
            case DateTimePicker:
                genericControl = initNewDateTimePickerWithControlItem(swControlItem);
                break;
            case DynamicFields:
                genericControl = initNewDynamicFieldsControlItem(swControlItem);
                break;
            case Gauge:
                genericControl = initNewGaugeControlItem(swControlItem);
                break;
            case ImageEditor:
                genericControl = initNewImageEditorWithControlItem(swControlItem);
                break;
            case Label:
                genericControl = initNewLabelWithControlItem(swControlItem);
                break;
            case Separator:
                genericControl = initNewDesignerSeparatorWithControlItem(swControlItem);
                break;
            case Layers:
                genericControl = initNewLayersWithControlItem(swControlItem);
                break;
            case Maps:
                genericControl = initNewMapsWithControlItem(swControlItem);
                break;
            case Notification:
                genericControl = initNewNotificationWithControlItem(swControlItem);
                break;
            case NumericUpDown:
                genericControl = initNewNumericUpDownWithControlItem(swControlItem);
                break;
            case PeerNetwork:
                genericControl = initNewPeerNetworkWithControlItem(swControlItem);
                break;
            case PictureBox:
                genericControl = initNewPictureBoxWithControlItem(swControlItem);
                break;
            case ShellNode:
                genericControl = initNewShellNodeWithControlItem(swControlItem);
                break;
            case Signature:
                genericControl = initNewSignatureWithControlItem(swControlItem);
                break;
            case TextBox:
                genericControl = initNewTextBoxWithControlItem(swControlItem);
                break;
            case TextBoxMultiline:
                genericControl = initNewTextBoxMultiLineWithControlItem(swControlItem);
                break;
            case RichTextBox:
                genericControl = initNewRichTextEditorWithControlItem(swControlItem);
                break;
            case Timer:
                genericControl = initNewTimerWithControlItem(swControlItem);
                break;
            case Tree:
                genericControl = initNewTreeWithControlItem(swControlItem);
                break;
            case UniSearch:
                genericControl = initNewUniSearchWithControlItem(swControlItem);
                break;
            case VideoPlayer:
                genericControl = initNewVideoPlayerWithControlItem(swControlItem);
                break;
            case WebBrowser:
                // The web browser builder takes no item, and no proposition is applied to that
                // control.
                genericControl = initNewWebBrowserWithControlItem();
                break;
            case MultiSelect:
                genericControl = initNewMultiSelectWithControlItem(swControlItem);
                break;
            case FlowLayout:
                genericControl = initNewFlowLayoutWithControlItem(swControlItem);
                break;

            default:
                // not supported
                genericControl = null;
                break;
        }
        return genericControl;
    }

    /**
     * Copies the designer properties of an item onto its newly built control and then records the
     * pair in tabControls. A null control or a null item is ignored, and nothing is recorded.
     */
    private void initGenericControl(final SwingControlInterface ctrl, final SwingStudioPlayerControlItem ctrlItem) {

        if (ctrl != null && ctrlItem != null) {

            // configure the control

            ctrl.getControlProperties().setName(ctrlItem.getLabel());
            // Frame and anchor come from the item. The anchor is what resizeControl later reads to
            // move or stretch the control.
            ctrl.getControlProperties().setFrame(ctrlItem.getX(), ctrlItem.getY(), ctrlItem.getWidth(), ctrlItem.getHeight());
            ctrl.getControlProperties().setAnchor(ctrlItem.getAnchor());

            // The visibility activation is evaluated once, here. An item without one keeps
            // whatever visibility the control's config set.
            if (ctrlItem.getVisibilityAct() != null)
                ctrl.getControlProperties().setVisible(ctrlItem.getVisibilityAct().evaluateActivation());

            // A display mask that the control's own config already set is kept. The item's mask
            // only fills an empty or missing one.
            if (ctrl.getControlProperties().getDisplayMask() == null ||
                    ctrl.getControlProperties().getDisplayMask().length() == 0) {
                ctrl.getControlProperties().setDisplayMask(ctrlItem.getDisplayMask());
            }

            ctrl.getControlProperties().setMaxTextLength(ctrlItem.getMaxTextLength());
            // The update activation decides whether the control is enabled. Read-only mode below
            // can still disable it afterwards.
            if (ctrlItem.getUpdateAct() != null)
                ctrl.getControlProperties().setEnabled(ctrlItem.getUpdateAct().evaluateActivation());

            // Every value change of a built control goes through controlValueDidChange, which
            // turns it into a typed event for the listener.
            if (ctrl.getValueChangedEventManager() != null) {
                ctrl.getValueChangedEventManager().addTarget(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        controlValueDidChange(ctrl);
                        return null;
                    }
                });
            }

            //check for read-only mode
            SwingInputControlType inputControlType = ctrlItem.getInputControlType();
            // Read-only mode disables only input types. Controls such as Button, Label, Chart,
            // Timer, Maps or Layers stay enabled.
            if (tabReadOnlyMode &&
                    (inputControlType == SwingInputControlType.CheckBox ||
                            inputControlType == SwingInputControlType.CheckBoxGroup ||
                            inputControlType == SwingInputControlType.ComboBox ||
                            inputControlType == SwingInputControlType.DateTimePicker ||
                            inputControlType == SwingInputControlType.DynamicFields ||
                            inputControlType == SwingInputControlType.ImageEditor ||
                            inputControlType == SwingInputControlType.ImageSelect ||
                            inputControlType == SwingInputControlType.ImageSelectMulti ||
                            inputControlType == SwingInputControlType.NumericUpDown ||
                            inputControlType == SwingInputControlType.MultiSelect ||
                            inputControlType == SwingInputControlType.PictureBox ||
                            inputControlType == SwingInputControlType.RadioButton ||
                            inputControlType == SwingInputControlType.RadioButtonList ||
                            inputControlType == SwingInputControlType.RichTextBox ||
                            inputControlType == SwingInputControlType.Signature ||
                            inputControlType == SwingInputControlType.TextBox ||
                            inputControlType == SwingInputControlType.TextBoxMultiline ||
                            inputControlType == SwingInputControlType.Tree)) {

                ctrl.getControlProperties().setEnabled(false);
            }

            // The item gets its control and joins tabControls last, so an exception in an earlier
            // step leaves the item out of the list.
            ctrlItem.setSwControl(ctrl);
            tabControls.add(ctrlItem);
        }
    }

    /**
     * Asks each multiline text box item of this tab to redraw its text. Items are taken from the
     * shared collection by tab ID and type.
     */
    public void updateTextViews() {

        for (SwingStudioPlayerControlItem swControlItem : controlCollection.getControls()) {
            if (swControlItem.getFormonglet_ID().contentEquals(formonglet_ID)) {
                if (swControlItem.getInputControlType() == SwingInputControlType.TextBoxMultiline) {
                    SwingTextBoxMultiline textBoxMultiline = (SwingTextBoxMultiline) swControlItem.getSwControl();
                    textBoxMultiline.updateTextDisplay();
                }
            }
        }

    }

    /**
     * Parses the XML of each Layers item of this tab and flags every control named in any of its
     * layers as in a layer. Names that match no item are ignored. Flags are set on shared items
     * and never cleared here.
     */
    private void flagControlsInLayer() {
        for (SwingStudioPlayerControlItem swControlItem : controlCollection.getControls()) {
            if (swControlItem.getFormonglet_ID().contentEquals(formonglet_ID)) {
                if (swControlItem.getInputControlType() == SwingInputControlType.Layers) {
                    SwingLayersXmlParser parser = new SwingLayersXmlParser(swControlItem.getProposition());
                    SwingLayersConfig config = parser.parseXmlData();

                    // A proposition that does not parse, or a layer without a control list, flags
                    // nothing.
                    if (config != null && config.getItems() != null) {
                        for (SwingLayersItem item : config.getItems()) {
                            if (item.getControls() != null) {
                                for (String controlName : item.getControls()) {
                                    SwingStudioPlayerControlItem foundControl =
                                            controlCollection.controlWithName(controlName);
                                    if (foundControl != null) {
                                        foundControl.setIsInLayer(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //initNewControlWithControlItem

    private SwingControlInterface initNewBarcodeScannerWithControlItem(SwingStudioPlayerControlItem controlItem) {
        // The tab, as a click listener through its base class, receives clicks on the manual entry
        // field and edition events from the scanner. Other editable controls below are wired the
        // same way.
        SwingBarcodeScanner newControl = new SwingBarcodeScanner(appliData.getActivity(), appliData);
        newControl.getManualInputTextField().setOnClickListener(this);
        newControl.setControlEditionListener(this);
        // The config is applied after the listeners are wired, with the UI theme, from the item's
        // XML.
        new SwingBarcodeScannerConfig(controlItem.getProposition(), appliData.getUITheme()).applyConfig(newControl);
        return newControl;
    }

    private SwingControlInterface initNewButtonWithControlItem(SwingStudioPlayerControlItem controlItem) {

        RelativeLayout.LayoutParams viewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        final SwingButton ctrl = new SwingButton(appliData.getActivity(), appliData.getUITheme(), appliData.getApplication(), appliData);
        ctrl.setLayoutParams(viewLayout);
        SwingButtonConfig config = new SwingButtonConfig(appliData.getActivity(), controlItem.getProposition(), appliData.getUITheme());
        config.applyConfig(ctrl);
        // Layout params are set again after the config, so the button ends with full width and
        // wrapped height whatever the config set. It is also kept to a single line.
        ctrl.setLayoutParams(viewLayout);
        ctrl.setSingleLine(true);
        ctrl.setMaxLines(1);

        // The action type is read once, at build time. Validate, Cancel and every other action
        // each end in buttonDidClick.
        SwingButtonActionType actionType = config.getAction();

        ctrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionType == SwingButtonActionType.Validate) {
                    buttonValidateDidClick(ctrl);
                } else if (actionType == SwingButtonActionType.Cancel) {
                    buttonCancelDidClick(ctrl);
                } else {
                    buttonDidClick(ctrl);
                }
            }
        });

        return ctrl;
    }

    /**
     * The calendar is built from its XML. Double clicks, date changes and tab changes are each
     * reported with their own event type.
     */
    private SwingControlInterface initNewCalendarWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingCalendarViewV4 ctrl = new SwingCalendarViewV4(controlItem.getProposition(), appliData, appliData.getActivity());

        ctrl.getDoubleClickEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                calendarEventDidOccur(ctrl, SwingStudioPlayerControlEventType.DoubleClick);
                return null;
            }
        });

        ctrl.getSelectedDateChangedEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                calendarEventDidOccur(ctrl, SwingStudioPlayerControlEventType.SelectedDateChanged);
                return null;
            }
        });

        ctrl.getSelectedTabChangedEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                calendarEventDidOccur(ctrl, SwingStudioPlayerControlEventType.SelectedTabChanged);
                return null;
            }
        });

        return ctrl;
    }

    private SwingControlInterface initNewButtonBarWithControlItem(SwingStudioPlayerControlItem controlItem) {
        // No event is wired here. Button bar changes reach the tab only through the value-change
        // hook that initGenericControl adds.
        return new SwingButtonBar(appliData.getActivity(), controlItem.getProposition(), appliData);
    }

    private SwingControlInterface initNewChartWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingChart ctrl = new SwingChart(appliData.getActivity(), controlItem.getProposition(), appliData);

        // A double tap on the chart is reported as a DoubleClick event.
        ctrl.getDoubleTapEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                chartDidDoubleClick(ctrl);
                return null;
            }
        });

        return ctrl;
    }

    private SwingControlInterface initNewCheckBoxWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingCheckBox newControl = new SwingCheckBox(appliData);
        new SwingCheckBoxConfig(controlItem.getProposition(), appliData.getUITheme()).applyConfig(newControl);
        return newControl;
    }

    private SwingControlInterface initNewComboBoxWithControlItem(SwingStudioPlayerControlItem controlItem) {
        // The combo box config gets the translator, the database and the current data row as well
        // as the XML.
        SwingComboBox newControl = new SwingComboBox(appliData.getActivity(), appliData.getShell().getShellMainView(), appliData.getUITheme());
        newControl.setOnClickListener(this);
        new SwingComboBoxConfig(appliData.getActivity(), appliData, controlItem.getProposition(),
                appliData.getTranslator(), appliData.getDatabase()).applyConfig(newControl, currentDataRow);
        return newControl;
    }

    private SwingControlInterface initNewDateTimePickerWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingDateTimePicker newControl = new SwingDateTimePicker(appliData.getActivity(), appliData.getShell().getShellMainView(), appliData.getUITheme());
        newControl.setOnClickListener(this);
        newControl.setControlEditionListener(this);
        new SwingDateTimePickerConfig(appliData.getActivity(), controlItem.getProposition(), appliData.getUITheme()).applyConfig(newControl);
        return newControl;
    }

    private SwingControlInterface initNewDynamicFieldsControlItem(SwingStudioPlayerControlItem controlItem) {
        // Dynamic fields are built against the same table and record as the form, with the XML
        // applied afterwards.
        final SwingDynamicFields newControl = new SwingDynamicFields(appliData, genericTable, currentDataRow);
        new SwingDynamicFieldsConfig(controlItem.getProposition()).applyConfig(newControl);
        return newControl;
    }

    private SwingControlInterface initNewGaugeControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingGauge newControl = new SwingGauge(appliData);
        new SwingGaugeConfig(controlItem.getProposition(), appliData.getTranslator()).applyConfig(newControl, currentDataRow);
        return newControl;
    }

    private SwingControlInterface initNewFlowLayoutWithControlItem(SwingStudioPlayerControlItem controlItem) {
        SwingFlowLayoutV4 newView = new SwingFlowLayoutV4(this.getContext(), appliData.getUITheme());
        SwingFlowLayoutV4Config config = new SwingFlowLayoutV4Config(controlItem.getProposition());

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        newView.setLayoutParams(layoutParams);
        // The weight sum is 12 before the config runs, matching the 12-column weights used by
        // addControlToLayout.
        newView.setWeightSum(12);

        config.applyConfig(newView);

        return newView;
    }

    private SwingControlInterface initNewImageEditorWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingImageEditor newControl = new SwingImageEditor(appliData);
        new SwingImageEditorConfig(controlItem.getProposition()).applyConfig(newControl);
        return newControl;
    }

    private SwingControlInterface initNewLabelWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingLabel ctrl = new SwingLabel(appliData.getActivity(), appliData.getUITheme(), appliData);

        // A click is first reported as Click through labelDidClick. Only when the label is not
        // found among this tab's items does it fall back to the value-change path, which reports
        // TextChanged.
        ctrl.getClickEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (!labelDidClick(ctrl)) {
                    controlValueDidChange(ctrl);
                }
                return null;
            }
        });

        new SwingLabelConfig(appliData.getActivity(), controlItem.getProposition(), appliData.getTranslator(),
                appliData.getUITheme()).applyConfig(ctrl, currentDataRow);
        return ctrl;
    }

    private SwingControlInterface initNewDesignerSeparatorWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingDesignerSeparator newControl = new SwingDesignerSeparator(appliData.getActivity(), appliData.getUITheme(), appliData);
        new SwingDesignerSeparatorConfig(appliData.getActivity(), controlItem.getProposition(),
                appliData.getTranslator(), appliData.getUITheme()).applyConfig(newControl, currentDataRow);
        return newControl;
    }

    /**
     * Builds the layers control and then every control named in its layers, adding each one to the
     * layer with that layer's code. The children go through initGenericControl, so they get value
     * hooks and join tabControls, but they are not placed in the tab container.
     */
    private SwingControlInterface initNewLayersWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingLayers ctrl = new SwingLayers(controlItem.getProposition(), appliData, appliData.getActivity());

        ctrl.getDidEndAnimationEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                layersDidEndAnimation(ctrl);
                return null;
            }
        });

        ctrl.getDidScrollToLayerEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                layersDidScrollToLayer(ctrl);
                return null;
            }
        });

        ctrl.getDidMakeGestureOnLayerEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                layersDidMakeGestureOnLayer(ctrl);
                return null;
            }
        });

        ctrl.getDidScrollToPositionEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                layersDidScrollToPosition(ctrl);
                return null;
            }
        });

        // init the layers content
        if (ctrl.getLayersConfig() != null &&
                ctrl.getLayersConfig().getItems() != null) {
            // Names that match no item in the collection, or types without a builder, are skipped.
            // A Layers item named here is built through the same factory, so layers can nest.
            for (SwingLayersItem layerItem : ctrl.getLayersConfig().getItems()) {
                if (layerItem.getControls() != null) {
                    for (String controlName : layerItem.getControls()) {
                        SwingStudioPlayerControlItem controlFromCollection =
                                controlCollection.controlWithName(controlName);
                        if (controlFromCollection != null) {
                            SwingControlInterface layerControl = getGenericControl(controlFromCollection);
                            if (layerControl != null) {
                                initGenericControl(layerControl, controlFromCollection);
                                ctrl.addView(layerControl, layerItem.getCode());
                            }
                        }
                    }
                }
            }
        }

        return ctrl;
    }

    private SwingControlInterface initNewMapsWithControlItem(SwingStudioPlayerControlItem controlItem) {
        // Only clicks on annotation buttons are wired, and each one is reported as
        // AnnotationButtonClick.
        final SwingMap ctrl = new SwingMap(controlItem.getProposition(), appliData);

        ctrl.getAnnotationButtonClickEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                mapsAnnotationButtonDidClick(ctrl);
                return null;
            }
        });

        return ctrl;
    }

    private SwingControlInterface initNewNotificationWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingNotificationControl ctrl = new SwingNotificationControl(appliData);
        // Clicks on the notification control are reported as Click, and its XML is applied against
        // the current row.
        ctrl.getClickEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                notificationDidClick(ctrl);
                return null;
            }
        });

        new SwingNotificationControlConfig(controlItem.getProposition(),
                appliData.getTranslator(), appliData.getUITheme()).applyConfigWithNotificationControl(ctrl, currentDataRow);
        return ctrl;
    }

    private SwingControlInterface initNewNumericUpDownWithControlItem(SwingStudioPlayerControlItem controlItem) {
        SwingControlInterface newControl;

        SwingNumericUpDownConfig config = new SwingNumericUpDownConfig(appliData.getActivity(), controlItem.getProposition(),
                appliData.getTranslator(), appliData.getUITheme());

        // The config chooses between the inline and the simple variant. Both get the tab as click
        // and edition listener and are configured against the current row.
        if (config.isInlineEdition() == true) {
            SwingNumericUpDownInline newInlineControl = new SwingNumericUpDownInline(appliData.getActivity(),
                    appliData.getShell().getShellMainView(), appliData.getUITheme());
            newInlineControl.setOnClickListener(this);
            newInlineControl.setControlEditionListener(this);
            newControl = newInlineControl;
            config.applyConfig(newInlineControl, currentDataRow);
        } else {
            SwingNumericUpDown newSimpleControl = new SwingNumericUpDown(appliData.getActivity(),
                    appliData.getShell().getShellMainView(), appliData.getUITheme());
            newSimpleControl.setOnClickListener(this);
            newSimpleControl.setControlEditionListener(this);
            newControl = newSimpleControl;
            config.applyConfig(newSimpleControl, currentDataRow);
        }

        return newControl;
    }

    private SwingControlInterface initNewPeerNetworkWithControlItem(SwingStudioPlayerControlItem controlItem) {
        // The frame is passed to the constructor here, and initGenericControl sets it again later
        // from the same item.
        SwingPeerNetworkControl newControl = new SwingPeerNetworkControl(controlItem.getX(),
                controlItem.getY(),
                controlItem.getWidth(),
                controlItem.getHeight(),
                appliData);

        new SwingPeerNetworkControlConfig(controlItem.getProposition()).applyConfigWithPeerNetworkControl(newControl);
        return newControl;
    }

    private SwingControlInterface initNewPictureBoxWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingPictureBox pictureBoxControl = new SwingPictureBox(appliData);

        // Taps on a point of interest become POIClick, and plain clicks become Click. Both are
        // looked up among this tab's picture boxes.
        pictureBoxControl.getPOIClickEventManager().addTarget(() -> {
            pictureBoxPOIDidClick(pictureBoxControl);
            return null;
        });

        pictureBoxControl.getClickEventManager().addTarget(() -> {
            pictureBoxClick(pictureBoxControl);
            return null;
        });

        new SwingPictureBoxConfig(appliData.getActivity(), controlItem.getProposition(),
                appliData.getUITheme(), appliData.getTranslator()).applyConfig(pictureBoxControl);
        return pictureBoxControl;
    }

    /**
     * The control is searched in tabControls by exact class and identity; an unknown control sends
     * nothing.
     */
    private void pictureBoxPOIDidClick(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingPictureBoxControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.POIClick);
        }
    }

    private void pictureBoxClick(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingPictureBoxControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.Click);
        }
    }

    private SwingControlInterface initNewShellNodeWithControlItem(SwingStudioPlayerControlItem controlItem) {
        // Built straight from its XML, with no events wired beyond the generic value hook.
        return new SwingShellNodeControl(appliData.getActivity(), controlItem.getProposition(), appliData);
    }

    private SwingControlInterface initNewSignatureWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingSignature newControl = new SwingSignature(appliData.getActivity(), appliData.getShell().getShellMainView(), appliData.getUITheme());
        // Signatures are configured from XML only. Their image is loaded and saved through the
        // image paths in loadTabData and saveTabData.
        new SwingSignatureConfig(appliData.getActivity(), controlItem.getProposition()).applyConfig(newControl);
        return newControl;
    }

    private SwingControlInterface initNewTextBoxWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingTextBox newControl = new SwingTextBox(appliData.getActivity(), appliData);
        // Text boxes get the tab as click and edition listener before their config is applied.
        newControl.setOnClickListener(this);
        newControl.setControlEditionListener(this);
        new SwingTextBoxConfig(appliData, controlItem.getProposition(), appliData.getUITheme()).applyConfig(newControl);
        return newControl;
    }

    private SwingControlInterface initNewTextBoxMultiLineWithControlItem(SwingStudioPlayerControlItem controlItem) {
        SwingTextBoxMultiline newControl = new SwingTextBoxMultiline(appliData.getActivity(), appliData.getShell().getShellMainView(), appliData.getUITheme());
        newControl.setOnClickListener(this);
        // While a finger is down or moving on the text box, the tab stops scrolling vertically so
        // the text area can scroll itself. Lifting the finger turns scrolling back on. Returning
        // false keeps the text box's own touch handling.
        newControl.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Enable vertical scrolling
                scrollView.enableVerticalScrolling();
            } else {
                // Disable vertical scrolling
                scrollView.disableVerticalScrolling();
            }
            return false;
        });
        newControl.setControlEditionListener(this);
        new SwingTextBoxMultilineConfig(appliData, controlItem.getProposition()).applyConfig(newControl);
        return newControl;
    }

    /**
     * Builds the rich text display view on the main thread. It does so directly when already
     * there; otherwise it runs a runnable on the UI thread and blocks the caller until that has
     * run. A one-element array carries the view out of the lambda, because a lambda can only
     * capture effectively final locals.
     */
    private SwingControlInterface initNewRichTextEditorWithControlItem(SwingStudioPlayerControlItem controlItem) {

        // the rich text view is always created on the UI thread
        SwingRichTextDisplayView[] myReallyUglyInitHack = new SwingRichTextDisplayView[1];
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            myReallyUglyInitHack[0] = new SwingRichTextDisplayView(appliData);
        } else {
            SwingBlockingOnUIRunnable hackyUIBlock = new SwingBlockingOnUIRunnable(appliData, () -> {
                myReallyUglyInitHack[0] = new SwingRichTextDisplayView(appliData);
            }
            );
            hackyUIBlock.startOnUiAndWait();

        }
        if (myReallyUglyInitHack[0] == null) {
            Log.e("ElraTix", "Ouch, our ugly hack for the richtext didn't work");
        }

        // a short tap starts the edition
        myReallyUglyInitHack[0].getDisplayView().setOnTouchListener((v, event) -> {
            // A short tap opens the editor. An UP within 300 ms of the DOWN calls beginEdition,
            // for example after 250 ms but not after 400 ms. lastTouch is one field shared by
            // every rich text view in the tab. Returning false lets scrolling still receive the
            // touch.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (System.currentTimeMillis() - lastTouch < 300) {
                        myReallyUglyInitHack[0].beginEdition();
                    }
                    break;
            }
            return false;
        });

        // An inserted image is reported as an ImageInserted event for this item.
        myReallyUglyInitHack[0].getImageInsertedEventManager().addTarget(() -> {
            richTextboxDidImageInserted(myReallyUglyInitHack[0]);
            return null;
        });

        // The bound maximum length comes from the item and is set before the XML config is
        // applied.
        myReallyUglyInitHack[0].setBindedMaxLength(controlItem.getMaxTextLength());
        new SwingRichTextEditorConfig(controlItem.getProposition()).applyConfig(myReallyUglyInitHack[0]);

        return myReallyUglyInitHack[0];
    }

    private SwingControlInterface initNewTimerWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingTimer ctrl = new SwingTimer(appliData.getActivity());

        // Each timer tick is reported as a Tick event, once the timer is found among this tab's
        // controls.
        ctrl.getTickEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                timerDidTick(ctrl);
                return null;
            }
        });

        new SwingTimerConfig(controlItem.getProposition()).applyConfig(ctrl);
        return ctrl;
    }

    private SwingControlInterface initNewTreeWithControlItem(SwingStudioPlayerControlItem controlItem) {

        final SwingTreeView treeView = new SwingTreeView(controlItem.getProposition(), appliData);

        // Tree events go straight to the listener with the item captured at build time, without
        // the identity search the other controls use.
        treeView.getSelectedNodesEventManager().addTarget(() -> {
            if (controlEventListener != null) {
                controlEventListener.controlEventDidOccurred(controlItem,
                        SwingStudioPlayerControlEventType.TreeViewSelectedNodeChanged);
            }
            return null;
        });

        treeView.getDragAndDropEventManager().addTarget(() -> {
            if (controlEventListener != null) {
                controlEventListener.controlEventDidOccurred(controlItem,
                        SwingStudioPlayerControlEventType.TreeViewDragAndDrop);
            }
            return null;
        });

        return treeView;
    }

    private SwingControlInterface initNewUniSearchWithControlItem(SwingStudioPlayerControlItem controlItem) {
        // The identifier string is the form model ID joined to the control's form control ID, and
        // the control ID is also passed on its own.
        final SwingUniSearchControl ctrl = new SwingUniSearchControl(appliData.getActivity(), controlItem.getProposition(),
                appliData, (controlCollection.getFormmodele_ID() +
                controlItem.getFormcontrole_ID()), controlItem.getFormcontrole_ID());

        // Five search events are wired, each reported with its own type: DoubleClick, GroupClick,
        // MultiSelectionChanged, SingleDeleteClick and PullToRefresh.
        ctrl.getDoubleClickEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                uniSearchDidDoubleClick(ctrl);
                return null;
            }
        });

        ctrl.getGroupClickEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                uniSearchGroupDidClick(ctrl);
                return null;
            }
        });

        ctrl.getMultiSelectionChangedEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                uniSearchMultiSelectionDidChange(ctrl);
                return null;
            }
        });

        ctrl.getSingleDeleteClickEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                uniSearchSingleDeleteDidClick(ctrl);
                return null;
            }
        });

        ctrl.getRefreshEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                uniSearchDidRefresh(ctrl);
                return null;
            }
        });

        return ctrl;
    }

    private SwingControlInterface initNewVideoPlayerWithControlItem(SwingStudioPlayerControlItem controlItem) {
        final SwingVideoPlayerView ctrl = new SwingVideoPlayerView(appliData.getActivity());

        // The end of playback is reported as a PlaybackFinished event.
        ctrl.getPlayBackDidFinishEventManager().addTarget(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                videoPlayerPlayBackDidFinish(ctrl);
                return null;
            }
        });

        return ctrl;
    }

    private SwingControlInterface initNewWebBrowserWithControlItem() {
        // the web browser view is always created on the UI thread
        SwingWebBrowser[] myReallyUglyInitHack = new SwingWebBrowser[1];
        // Same main-thread pattern as the rich text view. When off the main thread, the caller
        // blocks until the view has been created.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            myReallyUglyInitHack[0] = new SwingWebBrowser(appliData.getActivity(), appliData);
        } else {
            SwingBlockingOnUIRunnable hackyUIBlock = new SwingBlockingOnUIRunnable(appliData, () -> {
                myReallyUglyInitHack[0] = new SwingWebBrowser(appliData.getActivity(), appliData);
            }
            );
            hackyUIBlock.startOnUiAndWait();

        }
        if (myReallyUglyInitHack[0] == null) {
            Log.e("ElraTix", "Ouch, our ugly hack for the webview didn't work");
        }
        return myReallyUglyInitHack[0];
    }

    private SwingControlInterface initNewMultiSelectWithControlItem(SwingStudioPlayerControlItem controlItem) {
        // The config is built first because the view's constructor takes it. It is then applied
        // with the form's table and the current row.
        SwingMultiSelectViewConfig mspvConfig = new SwingMultiSelectViewConfig(appliData.getActivity(), appliData, controlItem.getProposition(), appliData.getTranslator(), appliData.getDatabase());
        final SwingMultiSelectView mspv = new SwingMultiSelectView(appliData, mspvConfig);

        mspvConfig.applyConfig(mspv, genericTable, currentDataRow);
        return mspv;
    }

    //generics

    private void linkLabelControls() {

        // For each label of this tab that names a linked control, copies the label's text into the
        // target's description. The label shows the required mark when the target is a required
        // field that is not itself a label. A missing target is logged as a warning, and a target
        // whose control was never built is skipped.
        for (SwingStudioPlayerControlItem swControlItem : tabControls) {
            if (swControlItem.getSwControl() instanceof SwingLabel) {

                SwingLabel label = (SwingLabel) swControlItem.getSwControl();
                if (label.getLinkedControlName() != null) {

                    SwingStudioPlayerControlItem linkedControlItem =
                            controlCollection.controlWithName(label.getLinkedControlName());
                    if (linkedControlItem == null) {
                        debug.addDebug(TAG_MODULE, TAG_CALLER, "linkLabelControls", "Linked control not found : " + label.getLinkedControlName(), null, SwingDebugLogLevel.WARNING, appliData.getActivity());
                    } else if (linkedControlItem.getSwControl() != null) {

                        linkedControlItem.getSwControl().
                                getControlProperties().setDescription(label.getText());

                        label.setShowRequired(linkedControlItem.getInputControlType() !=
                                SwingInputControlType.Label &&
                                linkedControlItem.isRequiredField());
                    }

                }
            }
        }
    }

    /**
     * Central value-change handler. It first searches this tab's built controls by identity, but
     * only after initialization, so loading data does not mark the tab as updated. A control not
     * found there is searched among this tab's items in the collection, which covers controls
     * added by addControlToLayout.
     */
    private void controlValueDidChange(SwingControlInterface control) {
        boolean controlFoundInTab = false;

        // Before initialization this search is skipped. Changes made during loadTabData therefore
        // reach the listener only through the collection search below.
        if (tabInitialized) {
            for (SwingStudioPlayerControlItem swControlItem : tabControls) {

                if (swControlItem.getSwControl() == control) {
                    dispatchEvent(swControlItem);
                    controlFoundInTab = true;
                    break;
                }
            }

            // the underlying tab has been modified
            tabUpdated = true;
        }

        if (!controlFoundInTab) {
            // Unlike the first loop, this one does not stop at the first match. Every item of this
            // tab holding the same control is dispatched.
            for (SwingStudioPlayerControlItem swControlItem : controlCollection.getControls()) {

                if (swControlItem.getFormonglet_ID().equals(formonglet_ID) &&
                        swControlItem.getSwControl() == control) {
                    dispatchEvent(swControlItem);
                }
            }
        }
    }

    /**
     * Maps an item's input type to the event reported for a value change. Button gives Click,
     * CheckBox gives CheckStateChanged, ComboBox gives SelectedIndexChanged, text-like types give
     * TextChanged, and the listed value types give ValueChanged. Other types, such as Timer,
     * Layers or Maps, produce nothing.
     */
    private void dispatchEvent(SwingStudioPlayerControlItem swControlItem) {

        switch (swControlItem.getInputControlType()) {

            case Button:
                callControlValueDidChangeListener(swControlItem, SwingStudioPlayerControlEventType.Click);
                break;

            case CheckBox:
                callControlValueDidChangeListener(swControlItem, SwingStudioPlayerControlEventType.CheckStateChanged);
                break;

            case ComboBox:
                callControlValueDidChangeListener(swControlItem, SwingStudioPlayerControlEventType.SelectedIndexChanged);
                break;

            case BarcodeScanner:
            case Calendar:
            case ButtonBar:
            case Chart:
            case MultiSelect:
            case DateTimePicker:
            case DynamicFields:
            case NumericUpDown:
            case RadioButton:
            case ImageEditor:
            case PictureBox:
            case Signature:
            case Tree:
            case UniSearch:
                callControlValueDidChangeListener(swControlItem, SwingStudioPlayerControlEventType.ValueChanged);
                break;

            case Label:
            case RichTextBox:
            case TextBox:
            case TextBoxMultiline:
                callControlValueDidChangeListener(swControlItem, SwingStudioPlayerControlEventType.TextChanged);
                break;

            default:
                break;

        }
    }

    private void callControlValueDidChangeListener(
            SwingStudioPlayerControlItem controlItem, SwingStudioPlayerControlEventType controlEventType) {

        // With no listener set, the event is silently dropped.
        if (controlEventListener != null) {
            controlEventListener.controlEventDidOccurred(controlItem, controlEventType);
        }

    }

    //buttons

    private void buttonDidClick(Object control) {
        // A found button goes through dispatchEvent, which reports Click for Button items.
        SwingStudioPlayerControlItem controlItem = searchSwingButtonControlItem(control);
        if (controlItem != null) {
            dispatchEvent(controlItem);
        }
    }

    private void buttonValidateDidClick(Object control) {
        buttonDidClick(control);
    }

    private void buttonCancelDidClick(Object control) {
        buttonDidClick(control);
    }

    /**
     * Looks for the button among this tab's items whose control is exactly a SwingButton, not a
     * subclass. If it is not found there, matching items of this tab in the collection are
     * dispatched right here and null is returned, so the caller sends nothing more.
     */
    private SwingStudioPlayerControlItem searchSwingButtonControlItem(Object control) {
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getFormonglet_ID().equals(formonglet_ID) &&
                    swcItem.getSwControl().getClass().equals(SwingButton.class)) {
                if (swcItem.getSwControl() == control) {
                    return swcItem;
                }
            }
        }

        for (SwingStudioPlayerControlItem swcItem : controlCollection.getControls()) {
            if (swcItem.getFormonglet_ID().equals(formonglet_ID) &&
                    swcItem.getSwControl() == control) {
                dispatchEvent(swcItem);
            }
        }

        return null;
    }

    //calendar

    private SwingStudioPlayerControlItem searchSwingCalendarControlItem(Object control) {

        // Calendars inside layers are found too, because layer children are also in tabControls.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getSwControl().getClass().equals(SwingCalendarViewV4.class) &&
                    swcItem.getSwControl() == control) {
                return swcItem;
            }
        }

        return null;
    }

    private void calendarEventDidOccur(Object control, SwingStudioPlayerControlEventType eventType) {
        SwingStudioPlayerControlItem controlItem = searchSwingCalendarControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, eventType);
        }
    }

    //chart

    private SwingStudioPlayerControlItem searchSwingChartControlItem(Object control) {

        // Exact class plus identity match. Only charts built by this tab can produce an event.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getSwControl().getClass().equals(SwingChart.class) &&
                    swcItem.getSwControl() == control) {
                return swcItem;
            }
        }

        return null;
    }

    private void chartDidDoubleClick(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingChartControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.DoubleClick);
        }
    }

    //label

    private SwingStudioPlayerControlItem searchSwingLabelControlItem(Object control) {

        // Two passes: first this tab's built controls, then this tab's items in the collection,
        // skipping items without a control. Classes are compared exactly, so a label subclass is
        // never matched.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getFormonglet_ID().equals(formonglet_ID) &&
                    swcItem.getSwControl().getClass() == SwingLabel.class) {
                if (swcItem.getSwControl() == control) {
                    return swcItem;
                }
            }
        }

        for (SwingStudioPlayerControlItem swcItem : controlCollection.getControls()) {
            if (swcItem.getFormonglet_ID().equals(formonglet_ID) &&
                    swcItem.getSwControl() != null &&
                    swcItem.getSwControl().getClass() == SwingLabel.class) {
                if (swcItem.getSwControl() == control) {
                    return swcItem;
                }
            }
        }

        return null;
    }

    /**
     * The return value tells the label's click hook whether a Click was sent. On false, the hook
     * falls back to the value-change path.
     */
    private boolean labelDidClick(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingLabelControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.Click);
            return true;
        }
        return false;
    }

    //layers

    private SwingStudioPlayerControlItem searchSwingLayersControlItem(Object control) {

        // Layers controls are matched by exact class and identity. All four layer events below
        // share this lookup.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getSwControl().getClass().equals(SwingLayers.class) &&
                    swcItem.getSwControl() == control) {
                return swcItem;
            }
        }

        return null;
    }

    private void layersDidEndAnimation(Object control) {

        SwingStudioPlayerControlItem controlItem = searchSwingLayersControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.DidEndAnimation);
        }
    }

    private void layersDidScrollToLayer(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingLayersControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.DidScrollToLayer);
        }
    }

    private void layersDidMakeGestureOnLayer(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingLayersControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.DidMakeGestureOnLayer);
        }
    }

    private void layersDidScrollToPosition(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingLayersControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.DidScrollToPosition);
        }
    }

    //maps

    private SwingStudioPlayerControlItem searchSwingMapsControlItem(Object control) {

        // Maps are matched by exact class in tabControls only.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getSwControl().getClass().equals(SwingMap.class) &&
                    swcItem.getSwControl() == control) {
                return swcItem;
            }
        }

        return null;
    }

    private SwingStudioPlayerControlItem searchSwingPictureBoxControlItem(Object control) {

        // Picture boxes are matched by exact class in tabControls only. Both picture box events
        // use this lookup.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getSwControl().getClass().equals(SwingPictureBox.class) &&
                    swcItem.getSwControl() == control) {
                return swcItem;
            }
        }

        return null;
    }

    private void mapsAnnotationButtonDidClick(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingMapsControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.AnnotationButtonClick);
        }
    }

    //notification
    private SwingStudioPlayerControlItem searchSwingNotificationControlItem(Object control) {

        // Unlike the exact class checks, instanceof here also matches subclasses of the
        // notification control.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getSwControl() instanceof SwingNotificationControl &&
                    swcItem.getSwControl() == control) {
                return swcItem;
            }
        }

        return null;
    }

    private void notificationDidClick(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingNotificationControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.Click);
        }
    }

    //timer

    private SwingStudioPlayerControlItem searchSwingTimerControlItem(Object control) {

        // Timers are matched by exact class and identity; a tick from an unknown timer sends
        // nothing.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getSwControl().getClass().equals(SwingTimer.class) &&
                    swcItem.getSwControl() == control) {
                return swcItem;
            }
        }

        return null;
    }

    private void timerDidTick(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingTimerControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.Tick);
        }
    }

    //unisearch

    private SwingStudioPlayerControlItem searchSwingUniSearchControlItem(Object control) {

        // UniSearch controls are matched with instanceof, and all five search events share this
        // lookup.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getSwControl() instanceof SwingUniSearchControl &&
                    swcItem.getSwControl() == control) {
                return swcItem;
            }
        }

        return null;
    }

    private void uniSearchDidDoubleClick(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingUniSearchControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.DoubleClick);
        }
    }

    private void uniSearchGroupDidClick(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingUniSearchControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.GroupClick);
        }
    }

    private void uniSearchMultiSelectionDidChange(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingUniSearchControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.MultiSelectionChanged);
        }
    }

    private void uniSearchSingleDeleteDidClick(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingUniSearchControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.SingleDeleteClick);
        }
    }

    private void uniSearchDidRefresh(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingUniSearchControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.PullToRefresh);
        }
    }
    //richtextbox
    private void richTextboxDidImageInserted(SwingRichTextDisplayView control) {
        SwingStudioPlayerControlItem controlItem = searchRichTextboxControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.ImageInserted);
        }
    }

    private SwingStudioPlayerControlItem searchRichTextboxControlItem(Object control) {

        // Rich text views are matched with instanceof in tabControls.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getSwControl() instanceof SwingRichTextDisplayView &&
                    swcItem.getSwControl() == control) {
                return swcItem;
            }
        }

        return null;
    }

    //video player
    private SwingStudioPlayerControlItem searchSwingVideoPlayerControlItem(Object control) {

        // Video players are matched with instanceof in tabControls.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getSwControl() instanceof SwingVideoPlayerView &&
                    swcItem.getSwControl() == control) {
                return swcItem;
            }
        }

        return null;
    }

    private void videoPlayerPlayBackDidFinish(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingVideoPlayerControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.PlaybackFinished);
        }
    }

    //webbrowser

    private SwingStudioPlayerControlItem searchSwingWebBrowserControlItem(Object control) {

        // Web browsers are matched by exact class in tabControls.
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (swcItem.getSwControl().getClass().equals(SwingWebBrowser.class) &&
                    swcItem.getSwControl() == control) {
                return swcItem;
            }
        }

        return null;
    }

    /**
     * Reports SubmitButtonClick for a web browser of this tab once it is found in tabControls.
     */
    private void webBrowserSubmitButtonDidClick(Object control) {
        SwingStudioPlayerControlItem controlItem = searchSwingWebBrowserControlItem(control);
        if (controlItem != null) {
            callControlValueDidChangeListener(controlItem, SwingStudioPlayerControlEventType.SubmitButtonClick);
        }
    }

    /**
     * Fills each bound control of this tab from the current row. An item counts as bound when
     * getDicochamp_ID is above 0 and it has a field name. A null field leaves the control as
     * built. A bound item without a field name, or any exception, raises the error flag, and a
     * single message box is shown at the end however many fields failed.
     */
    private void loadTabData() {

        boolean hasFieldLoadErrors = false;
        for (SwingStudioPlayerControlItem swcItem : tabControls) {

            if (swcItem.getDicochamp_ID() > 0) {
                if (swcItem.getDbFieldName() != null && swcItem.getDbFieldName().length() > 0) {
                    try {
                        if (!currentDataRow.fieldIsNullByName(swcItem.getDbFieldName())) {
                            // Picture boxes, signatures and image editors are matched by exact
                            // class and load an image. Every other control receives the field as a
                            // string.
                            if (swcItem.getSwControl().getClass().equals(SwingPictureBox.class) ||
                                    swcItem.getSwControl().getClass().equals(SwingSignature.class) ||
                                    swcItem.getSwControl().getClass().equals(SwingImageEditor.class)) {
                                loadImageControl(swcItem);
                            } else {
                                String value = currentDataRow.fieldValueAsStringByName(swcItem.getDbFieldName());
                                swcItem.getSwControl().getControlProperties().setValue(value);
                            }
                        }
                    } catch (Exception ex) {
                        debug.addDebug(TAG_MODULE, TAG_CALLER, "loadTabData", SwingDebug.getExceptionShortMsg(ex), "Field " + swcItem.getDbFieldName() + " not found in data row", SwingDebugLogLevel.ERROR, appliData.getActivity());
                        hasFieldLoadErrors = true;
                    }
                } else {
                    hasFieldLoadErrors = true;
                }
            }
        }

        if (hasFieldLoadErrors) {
            SwingMessageBox.showInfoMessage(getResources().getString(R.string.swingmobile_app_name),
                    SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerTabItemView_mgLoadFieldDataError",
                            SwingLanguageKeys.App_mgLoadFieldDataError), appliData.getActivity());
        }
    }

    /**
     * An image editor whose field name starts with imageeditor_ID loads through the editor itself
     * from the stored value. All other image controls get a bitmap, which is null when none can be
     * resolved.
     */
    private void loadImageControl(SwingStudioPlayerControlItem swcItem) throws Exception {

        if (swcItem.getSwControl() instanceof SwingImageEditor) {

            // manage the image editor in the StudioPlayer control evaluation
            if (swcItem.getDbFieldName().startsWith("imageeditor_ID")) {
                String value = currentDataRow.fieldValueAsStringByName(swcItem.getDbFieldName());
                ((SwingImageEditor) swcItem.getSwControl()).loadImageFromDatabase(value);
            } else {
                swcItem.getSwControl().getControlProperties().setImage(
                        loadImageFromDatabase(swcItem.getDbFieldName()));
            }

        } else {
            swcItem.getSwControl().getControlProperties().setImage(
                    loadImageFromDatabase(swcItem.getDbFieldName()));
        }

    }

    /**
     * Resolves a bitmap for a field. A Blob column is decoded directly. A picture_ID or image_ID
     * field holds a key into a separate image table, read with one parameterized query. Any other
     * field, a missing row, a null binary column or an exception gives null.
     */
    private Bitmap loadImageFromDatabase(String dbFieldName) {
        Bitmap result = null;
        try {

            SwingDbDataType dataType = currentDataRow.
                    getDataColumns().columnWithName(dbFieldName).getColumnDataType();

            if (dataType == SwingDbDataType.Blob) {
                result = SwingConvert.bytesToBitmap(currentDataRow.fieldValueAsBlobByName(dbFieldName));
            } else if (dbFieldName.startsWith("picture_ID") || dbFieldName.startsWith("image_ID")) {

                // V4 stores the images in sw_data_picture.binaryData, older versions in sw_data_image.imageData

                String strRequest = "SELECT imageData AS binaryData FROM sw_data_image WHERE image_ID = ?";

                // Selecting imageData under the alias binaryData lets both table layouts be read
                // through the same column name below.
                if (SwingMobileApplication.swingV4) {
                    strRequest = "SELECT binaryData FROM sw_data_picture WHERE picture_ID = ?";
                }

                SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery(
                        strRequest, currentDataRow.fieldValueAsStringByName(dbFieldName));

                if (query.fetchQuery()) {
                    if (!query.fieldIsNullByName("binaryData")) {
                        result = SwingConvert.bytesToBitmap(query.fieldValueAsBlobByName("binaryData"));
                    }
                }

                // The query is closed and freed whether or not a row was fetched.
                query.closeQuery();
                query.dealloc();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            debug.addDebug(TAG_MODULE, TAG_CALLER,
                    "loadImageFromDatabase", SwingDebug.getExceptionShortMsg(ex),
                    dbFieldName, SwingDebugLogLevel.ERROR, appliData.getActivity());
        }

        return result;

    }

    /**
     * Writes the tab back only when it was built and then changed; otherwise it returns true and
     * touches nothing. It walks every collection item of this tab, so controls added at run time
     * are saved as well. A required field that is empty makes it return false, but the remaining
     * values are still written.
     */
    public boolean saveTabData() {
        boolean result = true;
        if (tabInitialized && tabUpdated) {
            for (SwingStudioPlayerControlItem swcItem : controlCollection.getControls()) {
                try {
                    if (swcItem.getFormonglet_ID().equals(formonglet_ID)) {
                        // Bound items and multi-select views are saved. A multi-select view saves
                        // its own link table whether or not it has a field ID.
                        if (swcItem.getDicochamp_ID() > 0 || swcItem.getSwControl() instanceof SwingMultiSelectView) {

                            // check if the field is required and not empty. return false if the save must be cancelled
                            if (!swcItem.checkRequiredField()) {
                                result = false;
                            }

                            // manage signature and image editor
                            if (swcItem.getSwControl() instanceof SwingSignature ||
                                    swcItem.getSwControl() instanceof SwingImageEditor) {
                                saveImageControl(swcItem);
                            } else if (swcItem.getSwControl() instanceof SwingMultiSelectView){
                                   ((SwingMultiSelectView) swcItem.getSwControl()).saveLinkDataTable();
                            } else{
                                try {
                                    currentDataRow.setFieldValueByName(
                                            swcItem.getDbFieldName(), swcItem.getSwControl().getControlProperties().getValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // update a shellvar
                        if (swcItem.getShellVarUpdate() != null && swcItem.getShellVarUpdate().length() > 0) {
                            // Any item of this tab with a shell variable name, bound or not,
                            // copies its current value into that variable.
                            appliData.getShell().getVariables().addUpdateVariable(swcItem.getShellVarUpdate(),
                                    swcItem.getSwControl().getControlProperties().getValue(), TAG_MODULE, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    debug.addDebug(TAG_MODULE, TAG_CALLER, "saveTabData", SwingDebug.getExceptionShortMsg(e), "", SwingDebugLogLevel.ERROR, appliData.getActivity());
                }
            }
        }
        return result;
    }

    /**
     * Mirrors loadImageControl. An image editor with an imageeditor_ID field saves itself, and the
     * returned value is stored in the field. Other image controls save their bitmap through
     * saveImageInDatabase.
     */
    private void saveImageControl(SwingStudioPlayerControlItem swcItem) throws Exception {

        if (swcItem.getSwControl() instanceof SwingImageEditor) {

            // manage the image editor in the StudioPlayer control evaluation
            if (swcItem.getDbFieldName().startsWith("imageeditor_ID")) {

                String result =
                        ((SwingImageEditor) swcItem.getSwControl()).saveImageInDatabase();
                currentDataRow.setFieldValueByName(swcItem.getDbFieldName(), result);
            } else {
                saveImageInDatabase(swcItem.getDbFieldName(), swcItem.getSwControl().getControlProperties().getImage());
            }

        } else {
            saveImageInDatabase(swcItem.getDbFieldName(), swcItem.getSwControl().getControlProperties().getImage());
        }
    }

    /**
     * Stores a bitmap for a field as JPEG at quality 90. A Blob column receives the bytes in the
     * row itself. For picture_ID or image_ID fields the image lives in a separate table, whose row
     * is updated when the key exists and added otherwise. A null bitmap clears the table's rows
     * and then sets the field to null.
     */
    private void saveImageInDatabase(String dbFieldName, Bitmap inputImage) {
        try {
            byte[] byteArray = null;
            ByteArrayOutputStream stream = null;
            if (inputImage != null) {
                stream = new ByteArrayOutputStream();
                // If compression fails, the method logs it and returns before touching either the
                // row or the image table.
                if (inputImage.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
                    byteArray = stream.toByteArray();
                } else {
                    debug.addDebug(TAG_MODULE, TAG_CALLER, "saveImageInDatabase", "Unable to compress image for dbFieldName " + dbFieldName, null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                    return;
                }
                stream.close();
            }
            SwingDataRow row = null;

            SwingDbDataType dataType = currentDataRow.
                    getDataColumns().columnWithName(dbFieldName).getColumnDataType();

            if (dataType == SwingDbDataType.Blob) {
                currentDataRow.setFieldValueByName(dbFieldName, byteArray);
            } else if (dbFieldName.startsWith("picture_ID") || dbFieldName.startsWith("image_ID")) {

                // V4 stores the images in sw_data_picture.binaryData, older versions in sw_data_image.imageData

                String strTableName = "sw_data_picture";
                String strPictureID = "picture_ID";

                // The table name and key column follow the same version switch as
                // loadImageFromDatabase.
                if (!SwingMobileApplication.swingV4) {
                    strTableName = "sw_data_image";
                    strPictureID = "image_ID";
                }

                boolean imageExists = false;

                String imageID = null;

                if (!currentDataRow.fieldIsNullByName(dbFieldName)) {
                    imageID = currentDataRow.fieldValueAsStringByName(dbFieldName);
                    SwingDatabaseQuery query = appliData.getDatabase().
                            databaseQueryFactoryWithQuery(
                                    "SELECT COUNT(*) FROM " + strTableName + " WHERE " + strPictureID + " = ?", imageID);
                    // The scalar defaults to "0", so any count other than "0" means the key
                    // exists. A null field skips this check and leads to a new row.
                    imageExists = !query.executeScalarQuery("0").contentEquals("0");
                    query.closeQuery();
                }

                SwingDbGenericTable imageTable = new SwingDbGenericTable(appliData.getDatabase(),
                        appliData.getBaseUserData().getDeviceId(),
                        appliData.getBaseUserData().getCompanyID(),
                        strTableName, appliData.getActivity());
                if (imageTable.createMainTable()) {

                    if (imageExists) {

                        // Both key column names are tried, so the lookup works with either table
                        // layout. The first fetched row is the one updated.
                        if ((imageTable.fillWithColumnName("picture_ID", imageID) || imageTable.fillWithColumnName("image_ID", imageID))
                                && imageTable.getTable().rows.size() > 0) {
                            row = imageTable.getTable().rows.get(0);
                        }

                    } else {
                        row = imageTable.newRow();
                    }

                    if (row != null) {
                        if (byteArray != null) {

                            if (SwingMobileApplication.swingV4) {
                                row.setFieldValueByName("binaryData", byteArray);
                            } else {
                                row.setFieldValueByName("imageData", byteArray);
                            }

                            if (imageExists) {
                                SwingError error = new SwingError();
                                if (!imageTable.updateRow(row, error) || !imageTable.flush(error)) {
                                    SwingMessageBox.showInfoMessage("StudioPlayerTabItemView",
                                            SwingLanguage.getInstance().getTextWithKey(
                                                    "SwingStudioPlayerTabItemView_mgImageRowUpdateError",
                                                    SwingLanguageKeys.App_mgImageUpdateRowError)
                                                    + " " + dbFieldName + " : " + error.getError().getMessage(), appliData.getActivity());
                                }
                            } else {
                                SwingError error = new SwingError();
                                if (imageTable.addRow(row, error) && imageTable.flush(error)) {
                                    // After a successful add and flush, the new row's first column
                                    // is written back as the field's key, linking the record to
                                    // the stored image.
                                    currentDataRow.setFieldValueByName(dbFieldName, row.fieldValueAsStringAtIndex(0));
                                } else {
                                    SwingMessageBox.showInfoMessage("StudioPlayerTabItemView",
                                            SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerTabItemView_mgImageRowAddError",
                                                    SwingLanguageKeys.App_mgImageAddRowError)
                                                    + " " + dbFieldName + " : " + error.getError().getLocalizedMessage(), appliData.getActivity());
                                }
                            }

                        } else {
                            // With no bitmap, clearRows is called on the image table, and the
                            // field is set to null only when that succeeds.
                            if (imageTable.clearRows(true)) {
                                currentDataRow.setFieldNullByName(dbFieldName);
                            }
                        }
                    } else {
                        SwingMessageBox.showInfoMessage("StudioPlayerTabItemView",
                                SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerTabItemView_mgImageRowNotDefined",
                                        SwingLanguageKeys.App_mgImageRowNotDefined)
                                        + " " + dbFieldName, appliData.getActivity());
                    }


                } else {
                    SwingMessageBox.showInfoMessage("StudioPlayerTabItemView",
                            SwingLanguage.getInstance().getTextWithKey("SwingStudioPlayerTabItemView_mgImageTableCreateError",
                                    SwingLanguageKeys.App_mgImageTableCreationError)
                                    + " " + dbFieldName, appliData.getActivity());
                }
                // The image table is released after every outcome of the branch that created it.
                imageTable.release();
            }
        } catch (Exception ex) {
            // Any exception is logged with the field name, and the row is left with whatever had
            // been written before the failure.
            debug.addDebug(TAG_MODULE, TAG_CALLER, "saveImageInDatabase", "Unable to save image to dbFieldName " + dbFieldName, SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR, appliData.getActivity());
            ex.printStackTrace();
        }
    }

    /**
     * Returns false at the first control of this tab whose required field is empty, and true for
     * an empty tab. Only tabControls is checked, so controls added by addControlToLayout are not
     * included.
     */
    public boolean checkRequiredFields() {
        for (SwingStudioPlayerControlItem swcItem : tabControls) {
            if (!swcItem.checkRequiredField()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Forwards activation or deactivation to every built control of the tab, layer children
     * included, and skips items whose control is null.
     */
    public void viewActivation(boolean activation) {
        for (SwingStudioPlayerControlItem controlItem : tabControls) {
            SwingControlInterface swControl = controlItem.getSwControl();

            if (swControl != null) {
                swControl.viewActivation(activation);
            }
        }
    }
}
