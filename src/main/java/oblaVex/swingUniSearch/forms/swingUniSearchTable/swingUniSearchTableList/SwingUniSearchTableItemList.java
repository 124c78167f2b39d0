/*
 * Search-result row that paints itself: background, multi-select marker, colour bar, icon, badge
 * and text lines are drawn into an off-screen bitmap in onDraw, then copied onto the canvas at a
 * horizontal offset. setData binds one row's content and sets visibility flags and measure
 * requests, and onDraw measures the child views lazily from those flags. onTouch follows leftward
 * drags. On the first qualifying move it loads the swipe actions from the shell action menu and
 * builds a strip of buttons. On release the row fires the single action, stays open by the strip
 * width, or closes. Colours, frames, scroll locking and pull-to-refresh come from the owning table
 * view and the search display.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellActionMenu;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUINotificationView;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUniSearch.forms.SwingUniSearchView;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItem;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemData;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayLineDefinition;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * The row is its own click listener for the swipe buttons it builds, so every swipe tap passes
 * through onClick here.
 */
public class SwingUniSearchTableItemList extends SwingUniSearchTableItem implements View.OnClickListener
{
    private SwingAppliData                      appliData;
    private SwingUniSearchTableViewList         tableView;
    private SwingUniSearchDisplay               uniSearchDisplay;
    private SwingUniSearchTableItemData         itemData;
    /**
     * One TextView per text line, reused by index across setData calls; the list only grows, so
     * labels created for a longer row stay for later rows.
     */
    private ArrayList<TextView>                 labels;
    private ImageView                           iconImage;

    /**
     * Set whenever a child view is created or the row size changes; the next onDraw remeasures
     * every child and clears this flag and the text-only one.
     */
    private boolean                             isRequestMeasure;
    /**
     * Set when the marker or icon becomes visible or hidden, since both change the width left for
     * labels; onDraw then remeasures only the labels.
     */
    private boolean                             isRequestMeasureOnText;

    /**
     * Index-aligned with labels: onDraw draws label i only while entry i is true.
     */
    private ArrayList<Boolean>                  isTextVisible;                  // For filtering display
    private boolean                             isImageVisible;
    private boolean                             isBadgeVisible;
    private boolean                             isMultiSelectVisible;

    /**
     * Taken from the table view when the marker view is created; outside multiple-selection mode
     * its left edge is pushed further left by the off-screen shift.
     */
    private Rect                                multiSelectImageStateFrame;

    /**
     * Sum of the measured label heights, used by onDraw to centre the block of labels vertically.
     */
    private int                                 allLabelsHeight;
    private SwingUITheme                        uiTheme;

    private Paint                               borderPaint;
    /**
     * Layered bottom to top as image, colour, gradient by initBackground; the colour layer holds
     * either the selected or the default row colour.
     */
    private PaintDrawable                       colorBackground;
    private GradientDrawable                    gradientBackground;
    private Drawable                            imageBackground;

    /**
     * Canvas width seen by the last onDraw; onTouch ignores every event while it is still 0, that
     * is, before the first draw.
     */
    private int                                 mWidth = 0;
    /**
     * Raw screen coordinates and row offset captured at ACTION_DOWN; each move is measured against
     * them, so a drag on an open row continues from its open position.
     */
    private float                               mDisplacementX, mDisplacementY, mInitialTx;
    /**
     * Horizontal offset applied only when the row bitmap is copied in onDraw; negative values
     * slide the content left to reveal the swipe strip. The view itself never moves.
     */
    private float                               mTranslationX = 0.f;
    /**
     * True from the first move that qualifies as a swipe until ACTION_UP; later moves skip the
     * slop test while it holds.
     */
    private boolean                             mTracking;

    /**
     * Paint of the colour-rule bar; a transparent colour means the bar is not drawn.
     */
    private Paint                               lineColorThemePaint;

    private SwingShellActionMenu                shellActionMenu;
    private LinearLayout                        swipeView;
    /**
     * Swipe actions are loaded once per row instance; nbSwipeElement caches how many there were at
     * that time.
     */
    private boolean                             swipeElementLoaded   = false;
    private int                                 nbSwipeElement = 0;

    private LinearLayout actionView;                    // Container for actions


    /**
     * listener is the owning table view, used for colours, selection mode, frames and scroll
     * control.
     */
    public SwingUniSearchTableItemList(Context context, SwingAppliData appliData, SwingUniSearchTableViewList listener, SwingUniSearchDisplay uniSearchDisplay, SwingUITheme uiTheme)
    {
        super(context);
        init(appliData, listener, uniSearchDisplay, uiTheme);
    }



// init and others

    private void init(SwingAppliData appliData, SwingUniSearchTableViewList listener, SwingUniSearchDisplay uniSearchDisplay, SwingUITheme uiTheme)
    {
        this.appliData = appliData;
        tableView = listener;
        this.uiTheme = uiTheme;
        this.uniSearchDisplay = uniSearchDisplay;

        isRequestMeasure = false;
        isRequestMeasureOnText = false;
        // Stroke width 0 gives a one-pixel hairline; dispatchDraw widens it only for the weavy
        // design.
        borderPaint = new Paint();
        borderPaint.setAntiAlias(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0);
        borderPaint.setStrokeCap(Paint.Cap.SQUARE);
        borderPaint.setPathEffect(null);

        lineColorThemePaint = new Paint();
        lineColorThemePaint.setAntiAlias(false);
        lineColorThemePaint.setStyle(Paint.Style.FILL);

        isTextVisible = new ArrayList<>();
        isImageVisible = false;
        isBadgeVisible = false;
        isMultiSelectVisible = false;

        labels = new ArrayList<>();
        colorBackground = new PaintDrawable(Color.TRANSPARENT);
        // Read before initBackground, which puts this drawable at the bottom of the background
        // layers.
        imageBackground = listener.getItemBackgroundImage();
        // A null colour makes every gradient stop 0, so the gradient layer starts fully
        // transparent.
        initBackground(null);
    }

    /**
     * Reports the private offset instead of the View property, so callers read the swipe position
     * that onDraw applies.
     */
    @Override
    public float getTranslationX()
    {
        return mTranslationX;
    }

    /**
     * Pull-to-refresh is switched off during a drag so the two gestures do not both react; the
     * display may have no refresh layout, hence the null check.
     */
    private void enableSwipeRefresh (boolean enable) {
        SwipeRefreshLayout swipeRefresh = uniSearchDisplay.getSwipeRefreshLayout();
        if (swipeRefresh != null)
            swipeRefresh.setEnabled(enable);
    }

    @Override
    public void setTranslationX(float translationX)
    {
        // Only stores the offset and requests a redraw; postInvalidate also works off the UI
        // thread.
        mTranslationX = translationX;
        postInvalidate();
    }


    @Override
    public void cleanSwipe()
    {
        // Closes the row: offset back to 0, table scrolling and pull-to-refresh unlocked, and any
        // attached swipe or row-action views detached. The swipeView field itself stays set.
        setTranslationX(0);
        tableView.getScrollViewTable().setEnableUserActions(true);
        enableSwipeRefresh(true);
        removeAllViews();
    }

    /**
     * Returns true only when a tracked move or release is consumed. ACTION_DOWN is never consumed,
     * so taps and scrolling still get the gesture.
     */
    public boolean onTouch(View v, MotionEvent event) {

        if (mWidth == 0) {
            return false;
        }

        float xDest = 0;

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {

                mDisplacementX = event.getRawX();
                mDisplacementY = event.getRawY();
                mInitialTx = getTranslationX();
                return false;
            }
            case MotionEvent.ACTION_MOVE: {

                // The swipe condition needs the drag to end left of offset 0 and either tracking
                // already on, or a horizontal distance over twice the touch slop with vertical
                // distance under half of it. Example with slop 8: dx -20, dy 6 starts (20 > 16, 6
                // < 10); dx -20, dy 12 does not.
                float fDx = event.getRawX()-mDisplacementX;
                float fDy = event.getRawY()-mDisplacementY;

                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

                if (mInitialTx + fDx < 0 && ((Math.abs(fDx)>touchSlop*2 && Math.abs(fDy) < Math.abs(fDx)/2) || mTracking)) {

                    if (!mTracking) {

                        // First qualifying move: the row is prepared for swiping before any offset
                        // is applied.
                        SwingUniSearchView swingUniSearchView = (SwingUniSearchView) tableView.getListener();

                        try {

                            // Shell variables are updated with this row's data-table row before
                            // the swipe actions are loaded or shown.
                            swingUniSearchView.updateShellVariables(tableView.getDataTable().rows.get(itemData.getDataRowIndex()));

                            // The current shell view's action menu is used; the search view's own
                            // menu is the fallback when the current view has none.
                            if (!swipeElementLoaded) {
                                if (appliData.getShell().getShellMainView().getCurrentView().getActionMenu() == null)
                                    shellActionMenu = swingUniSearchView.getShellActionMenu();
                                else
                                    shellActionMenu = appliData.getShell().getShellMainView().getCurrentView().getActionMenu();

                                shellActionMenu.loadSwipeShellElements();

                                nbSwipeElement = shellActionMenu.getShellElementsForSwipeAction().size();

                                swipeElementLoaded = true;
                            }
                        } catch (Exception ignore) {
                        }
                        // If loading throws, the exception is swallowed and the count stays as it
                        // was (0 the first time), so the swipe is refused. With no actions the
                        // event is not consumed, and because mTracking stays false the next move
                        // tries again.
                        if (nbSwipeElement == 0) {
                            return false;
                        }

                        // Called before this row drops its own child views and locks scrolling.
                        swingUniSearchView.cleanSwipe();

                        removeAllViews();
                        // Table scrolling and pull-to-refresh stay locked until release, so
                        // vertical gestures cannot move the list mid-swipe.
                        tableView.getScrollViewTable().setEnableUserActions(false);
                        enableSwipeRefresh(false);

                        showSwipeView();

                    }

                    mTracking = true;

                    // Target offset is the offset at ACTION_DOWN plus the total drag, not an
                    // increment of the previous move.
                    xDest = mInitialTx + fDx;

                    // The bound checks the offset before this move. With width 1000, moves apply
                    // while the offset is at least -500; a move that takes it to -520 is applied,
                    // and every later move is refused and not consumed.
                    if (getTranslationX() <= mWidth / 2 && getTranslationX() >= -(mWidth / 2)) {
                        setTranslationX(xDest);
                        return true;
                    }
                }
            }
            // Moves that do not qualify, or fall outside the bound, end up returning false.
            break;
            case MotionEvent.ACTION_UP: {

                if (mTracking) {
                    mTracking = false;

                    float distance = getTranslationX();
                    SwingUniSearchView swingUniSearchView = (SwingUniSearchView) tableView.getListener();

                    // With exactly one action, releasing past a quarter of the width fires it
                    // directly: width 1000 and offset -300 (< -250) clicks the button tagged 0.
                    // onClick closes the row.
                    if (distance < -(mWidth / 4) && nbSwipeElement == 1) {
                        onClick(swipeView.findViewWithTag(0));
                        swingUniSearchView.setSwipeOpened(false);
                    } else if (distance < -(getHeight()/2)) {
                        setTranslationX(-getHeight() *nbSwipeElement);
                        tableView.getScrollViewTable().setEnableUserActions(true);
                        enableSwipeRefresh(true);
                        addView(swipeView);
                        swingUniSearchView.setSwipeOpened(true);
                    }
                    else {
                        // A short drag snaps the row closed.
                        cleanSwipe();
                        swingUniSearchView.setSwipeOpened(false);
                    }

                    swingUniSearchView.clearSelection(false);

                    return true;
                } else {
                    // Any untracked release, such as a tap on an open row, just resets the offset
                    // to 0; nothing is detached and the event is not consumed.
                    setTranslationX(0);
                }
            }
            break;
            // Cancel changes nothing, so mTracking keeps its value until the next ACTION_UP.
            case MotionEvent.ACTION_CANCEL: {

                break;
            }
        }

        return false;
    }

    @Override
    public void setData(SwingUniSearchTableItemData data, boolean isSelected)
    {
        // Binds a row and decides which parts are visible; measure requests raised here are
        // handled in the next onDraw.
        itemData = data;
        selected = isSelected;

        // The marker view is created lazily, only in multiple-selection mode.
        if (tableView.isSelectionModeMultiple() && multiSelectImageState == null)
            initMultiSelectImageState();

        if (multiSelectImageState != null)
        {
            // Outside multiple mode the marker is still marked visible but made fully transparent
            // with alpha 0.
            multiSelectImageState.setImageDrawable(isSelected ? tableView.getMultiSelectionImageSelected() : tableView.getMultiSelectionImageNotSelected());
            if (multiSelectImageState.getDrawable() != null)
            {
                multiSelectImageState.getDrawable().mutate();
                multiSelectImageState.setAlpha(tableView.isSelectionModeMultiple() ? 255 : 0);

                // The first time the marker appears, labels must be remeasured because their width
                // shrinks.
                if (!isMultiSelectVisible)
                    isRequestMeasureOnText = true;

                isMultiSelectVisible = true;
            }
        }

        if (itemData.getThemeIconImage() != null)
        {
            if (iconImage == null)
                initIconImageView();
            if (!isImageVisible)
                isRequestMeasureOnText = true;
            isImageVisible = true;
            // The weavy design pads the icon on top, other designs at the bottom, by 15 pixels.
            if(appliData.getUITheme().isDesignWeavy() )
                iconImage.setPadding(0, 15, 0, 0);
            else
                iconImage.setPadding(0, 0, 0, 15);
            iconImage.setImageBitmap(data.getThemeIconImage());
        }
        else
        {
            // The icon view is kept for reuse; only the flag flips, and the text-only remeasure
            // runs when visibility actually changes.
            if (iconImage != null)
            {
                if (isImageVisible)
                    isRequestMeasureOnText = true;
                isImageVisible = false;
            }
        }

        // The badge exists only once an icon view exists, and it shows only with an icon image and
        // non-empty badge text.
        initBadge();
        if (badge != null)
        {
            if (itemData.getThemeIconImage() != null && data.getBadgeText() != null && data.getBadgeText().length() > 0)
            {
                badge.setText(data.getBadgeText());
                isBadgeVisible = true;
            }
            else
                isBadgeVisible = false;
        }

        int labelIndex = 0;
        isTextVisible.clear();
        TextView label;
        for (String textLine : data.getTextLines())
        {
            // Existing labels are reused by index; a new label takes the display line definition
            // at the same index, so the definitions must cover every new line.
            if (labels.size() > labelIndex)
                label = labels.get(labelIndex);
            else
            {
                // Create the label for this line
                label = new TextView(getContext());
                label.setBackgroundColor(Color.TRANSPARENT);
                label.setTextColor(Color.WHITE);
                SwingUniSearchDisplayLineDefinition lineDefinition = uniSearchDisplay.getLineDefinitions().get(labelIndex);
                label.setLines(lineDefinition.getLineCount());
                label.setEllipsize(TextUtils.TruncateAt.END);

                // A line-specific font takes its size in pixels; otherwise the theme font is used
                // and its size goes through setTextSize(float), which reads it as scaled pixels.
                if (lineDefinition.getFontName() != null && !lineDefinition.getFontName().isEmpty())
                {
                    label.setTypeface(SwingFontManager.getFont(lineDefinition.getFontName(), getContext()));
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineDefinition.getFontSize());
                }
                else
                {
                    String name = uiTheme.getParameterAsString("Unisearch", "List.Cell.FontName", "Helvetica-Regular");
                    float size = uiTheme.getParameterAsFloat("Unisearch", "List.Cell.FontSize", "14");

                    label.setTypeface(SwingFontManager.getFont(name, getContext()));
                    label.setTextSize(size);
                }

                labels.add(label);
                isRequestMeasure = true;
            }

            if (label != null)
            {
                // Line breaks become spaces, so wrapping is controlled only by the line count of
                // the line definition.
                label.setText(textLine.replace("\r\n", " ").replace("\r", " ").replace("\n", " "));
                isTextVisible.add(true);
                labelIndex++;
            }
        }

        // A selected row still rebuilds its theme gradient but overrides the colour layer with the
        // selected colour. Unselected rows get a transparent colour layer when a background image
        // exists, so the image shows through, and the default colour otherwise.
        if (isSelected)
        {
            setThemeBackgroundColor(data.getThemeColor());
            colorBackground.getPaint().setColor(tableView.getItemSelectedBackgroundColor());
        }
        else if (data.getThemeColor() != null)
        {
            setThemeBackgroundColor(data.getThemeColor());
            if (tableView.getItemBackgroundImage() != null)
                colorBackground.getPaint().setColor(Color.TRANSPARENT);
            else
                colorBackground.getPaint().setColor(tableView.getItemDefaultBackgroundColor());
        }
        else
        {
            // Without a theme colour both the gradient and the colour bar are hidden.
            setThemeGradientBackground(false);
            if (tableView.getItemBackgroundImage() != null)
                colorBackground.getPaint().setColor(Color.TRANSPARENT);
            else
                colorBackground.getPaint().setColor(tableView.getItemDefaultBackgroundColor());
        }

        // Runs after selected is assigned, because text colours depend on it; this also marks
        // every label visible.
        updateLabelsTextColor(false);

        invalidate();
    }

    /**
     * blackout true hides every label (used by setEmptyItem); false shows them all and recolours
     * them.
     */
    private void updateLabelsTextColor(boolean blackout)
    {
        Integer color;
        for (int i=0; i<labels.size(); i++)
        {
            isTextVisible.set(i, blackout ? false: true);

            if (selected)
            {
                // Colour priority per line: the row's dynamic colour string, parsed with white
                // passed as the fallback; then the line definition's colour; then the table-wide
                // colour. The dynamic colour lists must have an entry for every label index.
                if (itemData.getDynamicSelectedTextColors().get(i) != null && itemData.getDynamicSelectedTextColors().get(i).length() > 0)
                    color = SwingConvert.stringToUIColor(itemData.getDynamicSelectedTextColors().get(i), Color.WHITE);
                else
                    color = uniSearchDisplay.getLineDefinitions().get(i).getSelectedTextColor();
            }
            else
            {
                if (itemData.getDynamicTextColors().get(i) != null && itemData.getDynamicTextColors().get(i).length() > 0)
                    color = SwingConvert.stringToUIColor(itemData.getDynamicTextColors().get(i), Color.WHITE);
                else
                    color = uniSearchDisplay.getLineDefinitions().get(i).getTextColor();
            }

            if (color == null)
                color = selected ? tableView.getItemSelectedTextColor() :
                    tableView.getItemTextColor();

            labels.get(i).setTextColor(color);
        }
    }

    private void initBackground(Integer color)
    {
        // Builds a left-to-right three-stop gradient that fades the theme colour in toward the
        // right edge. Example 0xFF336699 gives stops 0x00000000, 0x00336699, 0xFF336699: the left
        // half stays clear and the right half ramps up to opaque.
        int defaultValue = (color == null) ? 0 : color;
        int endValue = color != null ? Color.argb(0, Color.red(defaultValue), Color.green(defaultValue), Color.blue(defaultValue)) :
                0;
        gradientBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
                0,
                endValue,
                defaultValue
        });
        gradientBackground.setShape(GradientDrawable.RECTANGLE);
        gradientBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientBackground.setDither(true);

        // The whole background drawable is replaced on each call, but colorBackground is the same
        // instance, so colours set on its paint later still apply.
        LayerDrawable l = (imageBackground != null) ?
                new LayerDrawable(new Drawable[] {imageBackground, colorBackground, gradientBackground}):
                new LayerDrawable(new Drawable[] {colorBackground, gradientBackground});

        setBackgroundDrawable(l);
    }

    private void initMultiSelectImageState()
    {
        // Creating the view sets a full remeasure, because its size comes from the frame and not
        // from the row.
        multiSelectImageState = new ImageView(getContext());
        multiSelectImageStateFrame = getMultiSelectImageStateFrame();
        multiSelectImageState.setScaleType(ImageView.ScaleType.FIT_CENTER);
        isRequestMeasure = true;
    }

    private Rect getMultiSelectImageStateFrame()
    {
        // Outside multiple mode only the left edge moves by the shift, so the frame also widens.
        // Example: left 10, right 50, shift 40 gives left -30 and width 80.
        return tableView.isSelectionModeMultiple() ?    tableView.getMultiSelectImageFrame() :
                                                        new Rect(tableView.getMultiSelectImageFrame().left-tableView.getMultiSelectImageOffScreenShift(),
                                                                 tableView.getMultiSelectImageFrame().top,
                                                                 tableView.getMultiSelectImageFrame().right,
                                                                 tableView.getMultiSelectImageFrame().bottom);
    }

    private void initBadge()
    {
        // Created once, with empty text, and only after an icon view exists.
        if (iconImage != null && badge == null)
        {
            badge = new SwingShellUINotificationView(getContext(), "", tableView.getBadgeFont(), tableView.getBadgeFontSize(), uiTheme);
            isRequestMeasure = true;
        }
    }

    private void initIconImageView()
    {
        // Does nothing when the bound row has no icon; a created view triggers a full remeasure.
        if (itemData.getThemeIconImage() != null)
        {
            if (iconImage == null)
            {
                iconImage = new ImageView(getContext());
                isRequestMeasure = true;
            }
        }
    }

    private void setThemeBackgroundColor(Integer color)
    {
        // Code for color rule
        if (!tableView.isColorRuleEnabled())
        {
            // Without the colour rule the theme colour goes into a rebuilt gradient layer. With
            // the rule it goes only to the bar paint, and a non-null colour leaves the gradient
            // alpha as it was.
            initBackground(color);
            if (color != null)
                setThemeGradientBackground(true);
            else
                setThemeGradientBackground(false);
        }
        else
        {
            if (color != null)
                lineColorThemePaint.setColor(color);
            else
                setThemeGradientBackground(false);
        }
        invalidate();
    }

    private void setThemeGradientBackground(boolean show)
    {
        if (gradientBackground != null)
        {
            // Showing also needs the bound row to have a theme colour; hiding never reads
            // itemData.
            if (show && itemData.getThemeColor() != null)
                gradientBackground.setAlpha(255);
            else
                gradientBackground.setAlpha(0);
            invalidate();
        }

        // Hiding also clears the colour bar, so one call removes both theme decorations.
        if (!show)
            lineColorThemePaint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void setEmptyItem()
    {
        // Placeholder state: labels, icon, badge and marker are hidden and the default colour is
        // applied, but every child view is kept for the next setData.
        setThemeGradientBackground(false);
        colorBackground.getPaint().setColor(tableView.getItemDefaultBackgroundColor());
        if (isImageVisible)
            isRequestMeasureOnText = true;
        if(iconImage!=null)
            iconImage.setImageBitmap(null);
        isImageVisible = false;
        isBadgeVisible = false;
        updateLabelsTextColor(true);
        isMultiSelectVisible = false;

        invalidate();
    }

    @Override
    public void setSelectedState(boolean selected)
    {
        // Changes selection without rebinding the row data.
        this.selected = selected;

        if (!selected)
        {
            if (tableView.getItemBackgroundImage() != null)
                colorBackground.getPaint().setColor(Color.TRANSPARENT);
            else
                colorBackground.getPaint().setColor(tableView.getItemDefaultBackgroundColor());

            // theme color
            if (itemData != null && itemData.getThemeColor() != null)
            {
                // An unselected row shows its theme gradient again; the selected branch leaves the
                // gradient untouched and only swaps the colour layer.
                if (gradientBackground == null) // First init
                    setThemeBackgroundColor(itemData.getThemeColor());
                else
                    setThemeGradientBackground(true);
            }
        }
        else
            colorBackground.getPaint().setColor(tableView.getItemSelectedBackgroundColor());

        updateLabelsTextColor(false);

        if (tableView.isSelectionModeMultiple() && multiSelectImageState != null)
        {
            // The marker image follows the selection only in multiple mode.
            multiSelectImageState.setImageDrawable(selected ?   tableView.getMultiSelectionImageSelected() :
                                                                tableView.getMultiSelectionImageNotSelected());
        }

        postInvalidate();
    }

    public void releaseIconImage()
    {
        // Posted through the activity to the UI thread, so it can be called from any thread; only
        // the icon bitmap is dropped, not the view.
        appliData.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (iconImage != null)
                    iconImage.setImageBitmap(null);
            }
        });
    }

    @Override
    public void externalInitMultiSelectionImage(Drawable dr)
    {
        // Creates the marker with the given image but alpha 0 and without marking it visible;
        // manageMultiSelectImageChange makes it opaque later.
        if (multiSelectImageState == null)
            initMultiSelectImageState();

        multiSelectImageState.setImageDrawable(dr);
        if (multiSelectImageState.getDrawable() != null)
        {
            multiSelectImageState.getDrawable().mutate();
            multiSelectImageState.setAlpha(0);
        }
        invalidate();
    }

    @Override
    public void manageMultiSelectImageChange()
    {
        // Run when the selection mode changes. Entering multiple mode shows an opaque marker;
        // leaving drops the view so it is rebuilt, with a fresh frame, next time.
        isMultiSelectVisible = tableView.isSelectionModeMultiple();
        if (isMultiSelectVisible)
        {
            if (multiSelectImageState == null)
                initMultiSelectImageState();
            multiSelectImageState.setAlpha(255);
        }
        else
        {
            if (multiSelectImageState != null)
                multiSelectImageState = null;
        }

        // Whenever a marker exists it is reset to the not-selected image.
        if (multiSelectImageState != null)
            multiSelectImageState.setImageDrawable(tableView.getMultiSelectionImageNotSelected());

        invalidate();
    }

    public void showSwipeView() {

        // Icon height comes from the theme's row button width, 40 by default, passed through
        // dpValueOf.
        int rowActionSize = SwingConvert.stringToInteger(uiTheme.getParameterAsString("ActionBar", "Context.Row.Button.Width", "40"));
        rowActionSize = SwingConvert.dpValueOf(rowActionSize, getContext());

        if (swipeView != null) {
            swipeView.removeAllViews();
        }

        // A new strip is built on every swipe start; the old one is only emptied.
        swipeView = new LinearLayout(getContext());
        swipeView.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getHeight(), getHeight());

        SwingUIThemeControl theme = appliData.getUITheme().themeControl("ActionBar");

        int i = 0;
        // One square button per swipe element, each as tall and wide as the row. Tags count from 0
        // in list order, which lets ACTION_UP find the first button with tag 0.
        for (SwingShellElement shellElement : shellActionMenu.getShellElementsForSwipeAction()) {

            // Each button takes the background colour of its shell element as its element colour.
            shellElement.setElementColor(shellElement.getBackgroundColor());
            SwingShellUIElement item = new SwingShellUIElement(params, shellElement, appliData.getUITheme(), appliData.getTranslator(),
                    theme, getContext(), false);

            item.setButtonHeight(rowActionSize);
            item.setLabelHeight(0);
            item.setText("");

            item.setTag(i++);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.width = getHeight();
            lp.height = getHeight();
            lp.gravity = Gravity.CENTER_VERTICAL;

            item.setLayoutParams(lp);
            item.setOnClickListener(this);

            swipeView.addView(item);
        }

        // The strip is not attached here; it is measured and laid out by hand so onDraw can paint
        // it behind the row. ACTION_UP attaches it when the row snaps open.
        removeAllViews();

        // Width uses the cached count, so it matches the snap-open offset of -height × count.
        int width = (getHeight()*nbSwipeElement);
        int height = getMeasuredHeight();

        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        FrameLayout.LayoutParams swipeViewLp = new FrameLayout.LayoutParams(width, height);

        swipeViewLp.gravity = Gravity.RIGHT;
        swipeView.setLayoutParams(swipeViewLp);

        swipeView.measure(measuredWidth, measuredHeight);
        // Laid out against the right edge, but onDraw draws it into its own bitmap and places it
        // there itself.
        swipeView.layout(getWidth()-swipeView.getMeasuredWidth(), 0, getWidth(), swipeView.getMeasuredHeight());

    }

    @Override
    public void showRowActions(ArrayList<SwingShellUIElement> rowActions)
    {
        // Button size and spacing come from the theme, 40 and 25 by default, both passed through
        // dpValueOf.
        int rowActionSize = SwingConvert.stringToInteger(uiTheme.getParameterAsString("ActionBar", "Context.Row.Button.Width", "40"));
        rowActionSize = SwingConvert.dpValueOf(rowActionSize, getContext());

        int rowActionSpacing = SwingConvert.stringToInteger(uiTheme.getParameterAsString("ActionBar", "Context.Row.Button.Spacing", "25"));
        rowActionSpacing = SwingConvert.dpValueOf(rowActionSpacing, getContext());

        if (actionView != null) {
            actionView.removeAllViews();
        }

        // Unlike the swipe strip, the given views are attached directly as a child container; each
        // action takes size plus spacing, so three actions span three times that sum.
        this.rowActions = rowActions;
        actionView = new LinearLayout(getContext());
        actionView.setOrientation(LinearLayout.HORIZONTAL);

        for (SwingShellUIElement item : rowActions)
        {
            item.setButtonHeight(rowActionSize);
            item.setLabelHeight(0);
            item.setText("");

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = rowActionSpacing;
            lp.width = rowActionSize;
            lp.height = rowActionSize;
            lp.gravity = Gravity.CENTER_VERTICAL;
            item.setLayoutParams(lp);

            actionView.addView(item);
        }

        removeAllViews();

        // Total width counts a right margin after every action, including the last.
        int width = (rowActionSize + rowActionSpacing)*rowActions.size();
        int height = getMeasuredHeight();

        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        FrameLayout.LayoutParams actionViewLp = new FrameLayout.LayoutParams(width, height);

        actionViewLp.gravity = Gravity.RIGHT;
        actionView.setLayoutParams(actionViewLp);

        actionView.measure(measuredWidth, measuredHeight);
        actionView.layout(getWidth()-actionView.getMeasuredWidth(), 0, getWidth(), actionView.getMeasuredHeight());

        // Any previously attached children were removed just before, so only this container is
        // shown.
        addView(actionView);

        // animate() needs API 12, so older devices show the actions at once without the fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            actionView.setAlpha(0);
            actionView.animate().alpha(1);
        }
    }

    @Override
    public void hideRowActions()
    {
        // Detaches every child, including an attached swipe strip.
        removeAllViews();
    }

// Events
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Child sizes derive from the row size, so a resize forces a full remeasure on the next
        // draw.
        super.onSizeChanged(w, h, oldw, oldh);
        isRequestMeasure = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Bitmap.createBitmap rejects zero sizes, so nothing is drawn until the row has a real
        // size.
        if (canvas.getWidth()==0 || canvas.getHeight()==0)
            return;

        // Stored here because onTouch ignores events until the width is known.
        mWidth = canvas.getWidth();

        Bitmap imageToDraw = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas displayer = new Canvas(imageToDraw);

        int bgColor = colorBackground.getPaint().getColor();

        // An unset or alpha-less white colour is replaced by a fixed fallback that depends on the
        // global V4 flag and the weavy design.
        if(bgColor == Color.TRANSPARENT || bgColor == 16777215){ // 16777215 is white without alpha

            if(SwingMobileApplication.swingV4){

                if(appliData.getUITheme().isDesignWeavy()) {
                    bgColor = Color.parseColor("#F1F4F6");
                }else{
                    bgColor = Color.parseColor("#EDEDEC");
                }
            }else{
                bgColor = Color.parseColor("#1d1d1d");
            }
        }
        displayer.drawColor(bgColor);

        // Request layout based on requestMeasure instance variable
        if (isRequestMeasure)
        {
            // Order matters: labels are measured last because their width uses the measured icon
            // width.
            measureAndLayoutMultiSelect();
            measureAndLayoutImageView();
            measureAndLayoutBadge();
            measureAndLayoutLabel();
            isRequestMeasure = false;
            isRequestMeasureOnText = false;
        }
        else
        {
            // Only a visibility change of marker or icon happened, so only labels are refit.
            if (isRequestMeasureOnText)
                measureAndLayoutLabel();
        }

        // x advances left to right past each drawn part, and labels start at the final x.
        float x = getPaddingLeft();

        // MultiSelect
        if (multiSelectImageState != null && isMultiSelectVisible)
        {
            // The marker sits at its frame's left plus half the shift.
            displayer.save();
            float multiSelectStartX = x+multiSelectImageStateFrame.left+tableView.getMultiSelectImageOffScreenShift()/2;
            displayer.translate(multiSelectStartX, getPaddingTop());
            multiSelectImageState.draw(displayer);
            displayer.restore();
            // Whatever the frame's left, x ends at the start x plus frame width plus shift.
            // Example: padding 0, width 30, shift 20 gives x = 50.
            x = multiSelectStartX + (multiSelectImageStateFrame.width() +
                    tableView.getMultiSelectImageOffScreenShift() -
                    (multiSelectImageStateFrame.left+tableView.getMultiSelectImageOffScreenShift()/2));
        }

        // Color rule
        if (tableView.isColorRuleEnabled())
        {
            displayer.save();
            float colorRuleStartX = x+tableView.getColorRuleLeftMargin();
            // The space of the bar is reserved even when the bar is transparent, so label
            // positions do not depend on the row's theme colour.
            if (lineColorThemePaint.getColor() != Color.TRANSPARENT)
            {
                displayer.translate(colorRuleStartX, 0);

                int startY;
                // Except in the weavy design, the bar is inset by 4 dp at the top and bottom.
                if(uiTheme.isDesignWeavy())
                    startY = 0;
                else
                    startY = SwingConvert.dpValueOf(4, getContext());

                displayer.drawRect(0, startY, tableView.getColorRuleWidth(), this.getHeight() - startY, lineColorThemePaint);
                displayer.restore();
            }
            x = colorRuleStartX+tableView.getColorRuleWidth()+tableView.getColorRuleRightMargin();
        }

        // Draw the icon image
        if (iconImage != null && isImageVisible)
        {
            displayer.save();
            // With the colour rule the icon follows the bar directly; without it a margin comes
            // first. A margin always follows the icon.
            float iconStartX = x + (tableView.isColorRuleEnabled() ? 0 : tableView.getIconMargin());
            displayer.translate(iconStartX, getPaddingTop()+tableView.getIconMargin());
            iconImage.draw(displayer);
            displayer.restore();
            x = iconStartX + (iconImage.getMeasuredWidth() + tableView.getIconMargin());
        }

        if (badge != null && isBadgeVisible)
        {
            displayer.save();
            // Right-aligns the badge with the icon: x minus margin is the icon's right edge, so
            // the badge ends where the icon ends, at the icon's top.
            displayer.translate(x-tableView.getIconMargin()-badge.getMeasuredWidth(), getPaddingTop()+tableView.getIconMargin());
            badge.draw(displayer);
            displayer.restore();
        }

        // Draw the labels
        int labelIndex = 0;
        // Centres the labels: (height - total label height) / 2 plus top padding, with integer
        // division. Example: height 100, labels 60, padding 0 gives y = 20.
        float currentLabelY = (float) ((getHeight())/2 - (allLabelsHeight)/2)+getPaddingTop();
        for (TextView label: labels)
        {
            // Hidden labels are skipped without advancing y, although allLabelsHeight still counts
            // them.
            if (isTextVisible.get(labelIndex++))
            {
                displayer.save();
                displayer.translate(x, currentLabelY);
                label.draw(displayer);
                displayer.restore();
                currentLabelY += label.getMeasuredHeight();
            }
        }

        Bitmap imageSwipe = null;
        // The strip draws at its own origin into a full-size bitmap, so it occupies that bitmap's
        // left part.
        if(swipeView!=null){
            imageSwipe = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas displayerSwipe = new Canvas(imageSwipe);

            displayerSwipe.save();
            swipeView.draw(displayerSwipe);
            displayerSwipe.restore();
        }

        displayer.save();

        // Copied so the strip ends at the right edge of the canvas; it is drawn first so the row
        // bitmap covers it.
        if(imageSwipe!=null)
            canvas.drawBitmap(imageSwipe, imageSwipe.getWidth() - swipeView.getWidth(), 0,  null);

        // The row content, shifted by the swipe offset, leaves the right part of the strip
        // uncovered by exactly the offset.
        canvas.drawBitmap(imageToDraw, mTranslationX, 0, null);

        displayer.restore();
    }

    private void measureAndLayoutLabel()
    {
        // Reset and summed again here because onDraw centres the labels with this total.
        allLabelsHeight = 0;

        for (TextView label: labels)
        {
            // Label width is the inner width minus the marker space (frame width plus shift) and,
            // when visible, the icon plus two margins; the colour bar width is not subtracted.
            int parentHeight = getHeight()-getPaddingTop()-getPaddingBottom();
            int parentWidth =   getWidth()-getPaddingLeft()-getPaddingRight() -
                    (isMultiSelectVisible ? multiSelectImageStateFrame.width()+tableView.getMultiSelectImageOffScreenShift() : 0) -
                    (isImageVisible ? iconImage.getMeasuredWidth() + tableView.getIconMargin()*2 : 0);
            // Exact width and unspecified height, so each label takes the natural height of its
            // line count.
            int textHeight = View.MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED);
            int textWidth = View.MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
            label.setLayoutParams(new ViewGroup.LayoutParams(parentWidth, parentHeight));
            label.measure(textWidth, textHeight);
            label.layout(0, 0, label.getMeasuredWidth(), label.getMeasuredHeight());
            allLabelsHeight += label.getMeasuredHeight();
        }
    }

    private void measureAndLayoutImageView()
    {
        if (iconImage != null)
        {
            // The icon is a square as tall as the inner height; the weavy design scales it by
            // 50/70, e.g. 70 becomes 50 and 84 becomes 60.
            int imgParam = getHeight()-getPaddingTop()-getPaddingBottom();
            if(appliData.getUITheme().isDesignWeavy()){
                imgParam = (int) (imgParam * 50.0 /70.0);
            }
            int h = View.MeasureSpec.makeMeasureSpec(imgParam, MeasureSpec.EXACTLY);
            int w = View.MeasureSpec.makeMeasureSpec(imgParam, MeasureSpec.EXACTLY);
            iconImage.setLayoutParams(new ViewGroup.LayoutParams(imgParam, imgParam));
            iconImage.measure(w, h);
            iconImage.layout(0, 0, iconImage.getMeasuredWidth(), iconImage.getMeasuredHeight());
        }
    }

    private void measureAndLayoutBadge()
    {
        if (badge != null)
        {
            // Both specs are unspecified, so the badge takes its natural wrap-content size.
            int parentHeight = getHeight()-getPaddingTop()-getPaddingBottom();
            int parentWidth = getWidth()-getPaddingLeft()-getPaddingRight();
            int h = View.MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED);
            int w = View.MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.UNSPECIFIED);
            badge.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            badge.measure(w, h);
            badge.layout(0, 0, badge.getMeasuredWidth(), badge.getMeasuredHeight());
        }
    }

    private void measureAndLayoutMultiSelect()
    {
        if (multiSelectImageState != null)
        {
            // The marker is sized exactly to its frame; it is positioned in onDraw, not here.
            int imageHeight = multiSelectImageStateFrame.height();
            int imageWidth = multiSelectImageStateFrame.width();
            int h = View.MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
            int w = View.MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            multiSelectImageState.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
            multiSelectImageState.measure(w, h);
            multiSelectImageState.layout(0, 0, multiSelectImageState.getMeasuredWidth(), multiSelectImageState.getMeasuredHeight());
        }
    }

    /**
     * Draws the children, then the cell border
     *
     * @param canvas main canvas of the cell
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        borderPaint.setColor(tableView.getLinesColor());

        int borderOffset = 0;

        if(appliData.getUITheme().isDesignWeavy()){
            borderOffset = SwingConvert.dpValueOf(15, getContext());
            borderPaint.setStrokeWidth(SwingConvert.dpValueOf(1, getContext()));
        }

        Path borderPath = new Path();

        // Placed on the last pixel row, height - 1, so it lies inside the view bounds.
        borderPath.moveTo(borderOffset, getMeasuredHeight()-1);
        borderPath.lineTo(getMeasuredWidth()-borderOffset, getMeasuredHeight()-1);

        canvas.drawPath(borderPath, borderPaint);
    }

    @Override
    public void onClick (View view) {

        // Closing the row first resets the offset and unlocks scrolling before the action runs.
        cleanSwipe();

        // The clicked button, whose tag is its index, is forwarded to the menu that supplied the
        // swipe elements; nothing happens before a swipe has loaded that menu.
        if (shellActionMenu != null)
            shellActionMenu.onClick(view);
    }

}
