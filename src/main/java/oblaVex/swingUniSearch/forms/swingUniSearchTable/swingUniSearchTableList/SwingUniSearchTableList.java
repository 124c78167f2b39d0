/*
 * A list-style table that shows only the data rows inside the visible scroll window of a
 * two-dimensional scroll view. It sizes itself to the full height of all rows and keeps just the
 * rows in that window attached as children, reusing item views from the off-screen pool.
 * reloadData detaches the visible rows, sets the height and seeds an empty window.
 * updateTableScroll works out the visible index range; when it changes, updateTableItems drops
 * rows that left the window, attaches items for rows that entered it, fills them from the item
 * data cache and asks the main table view to load the indexes that are missing. initList must run
 * before either method, because both read the scroll view's position and height.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUniSearch.forms.SwingUniSearchView;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTable;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItem;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemData;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableRow;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUtils.SwingConvert;

public class SwingUniSearchTableList extends SwingUniSearchTable {

    private final String TAG_MODULE = "Unisearch";
    private final String TAG_CALLER = "UniSearchTableList";
    /**
     * Logger taken from the application object; each constructor casts the application context to
     * SwingMobileApplication, so hosting this view in another application type throws
     * ClassCastException.
     */
    private SwingDebug debug;

    public SwingUniSearchTableList(Context context) {
        super(context);
        SwingMobileApplication app = SwingMobileApplication.class.cast(context.getApplicationContext());
        debug = app.getDebug();
    }

    public SwingUniSearchTableList(Context context, AttributeSet attrs) {
        super(context, attrs);
        SwingMobileApplication app = SwingMobileApplication.class.cast(context.getApplicationContext());
        debug = app.getDebug();
    }

    public SwingUniSearchTableList(Context context, SwingAppliData appliData, SwingUniSearchTableView mainTableView, SwingUniSearchDisplay uniSearchDisplay, SwingUITheme uiTheme, SwingTranslator translator) {
        super(context, appliData, mainTableView, uniSearchDisplay, uiTheme, translator);
        SwingMobileApplication app = SwingMobileApplication.class.cast(context.getApplicationContext());
        debug = app.getDebug();
    }

    /**
     * Must be called before reloadData or updateTableScroll, which dereference scrollView;
     * resetting itemCount makes the list treat itself as empty until the next reload.
     */
    public void initList(SwingTwoDimScrollView sv) {
        this.scrollView = sv;
        itemCount = 0;
    }

    @Override
    public void reloadData(boolean keepScrollPos) {
        // Every visible row goes through moveRowOffScreen before visibleRows is cleared, so no row
        // stays attached once the list no longer tracks it.
        for (SwingUniSearchTableRow row : visibleRows)
            moveRowOffScreen(row);
        visibleRows.clear();
        // A null data table counts as zero rows, which leaves the container one pixel tall.
        if (mainTableView.getDataTable() != null)
            itemCount = mainTableView.getDataTable().rows.size();
        else
            itemCount = 0;
        debug.addDebug(TAG_MODULE, TAG_CALLER, "reloadData", "Rows = " + String.valueOf(itemCount), "", SwingDebugLogLevel.INFORMATION, appliData.getActivity());
        //Adjust container size to contain all rows
        FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) this.getLayoutParams();
        // Example: a row height of 40 with 25 rows gives 40*25+1 = 1001 pixels, and onMeasure
        // adopts this explicit height.
        lParam.height = mainTableView.getRowHeight() * itemCount + 1; //One extra pixel
        this.setLayoutParams(lParam);
        // Seeds the last-applied window as empty: top is the row under the current scroll offset,
        // clamped to [0, itemCount-1], and bottom sits one above it, so the next updateTableItems
        // adds every row from top to bottom. With itemCount 0 the min yields top -1 and bottom -2.
        rowTopIndexLast = Math.min(itemCount - 1, Math.max(0, scrollView.getScrollY() / mainTableView.getRowHeight()));
        rowBottomIndexLast = rowTopIndexLast - 1;
        // When keepScrollPos is true or there are no rows, nothing is populated here, and a later
        // updateTableScroll call must fill the window.
        if ((itemCount > 0) && (!keepScrollPos))
            updateTableScroll();
    }

    @Override
    public void setItemData(SwingUniSearchTableItemData itemData, SwingUniSearchTableItem item) {
        boolean isSelected = false;
        try {
            if (item.getDataRowIndex() == mainTableView.getSelectedRowIndex())
                isSelected = true;
            else if (mainTableView.isSelectionModeMultiple() && (mainTableView.getSelectedRowsPrimaryKey().contains(mainTableView.getDataTable().rows.get(item.getDataRowIndex()).uniSearchGetPrimaryKey())))
                isSelected = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        item.setData(itemData, isSelected);
    }

    @Override
    public synchronized void updateTableScroll() {
        int sBarY = (scrollView.getScrollY());
        int topIndex = Math.min(itemCount - 1, Math.max(0, sBarY / mainTableView.getRowHeight()));
        int bottomIndex = Math.min(itemCount - 1, Math.max(0, (scrollView.getHeight() + sBarY) / mainTableView.getRowHeight()));
        // Any scroll closes an open swipe; if the listener is not a SwingUniSearchView, or the
        // call throws, the exception is swallowed and the scroll goes on.
        try {
            //If swipe mode is opened then escape it
            SwingUniSearchView uniSearchView = (SwingUniSearchView) mainTableView.getListener();
            if (uniSearchView.isSwipeOpened())
                uniSearchView.cleanSwipe();
        } catch (Exception e) {}
        if ((rowTopIndexLast < topIndex) || (rowBottomIndexLast > bottomIndex) || (rowTopIndexLast > topIndex) || (rowBottomIndexLast < bottomIndex)) { //Check if any changes occurs
            try {
                // Stores the same clamped bounds in the fields that updateTableItems moves toward.
                updateTableDataBounds(sBarY);
                updateTableItems();
            } catch (Exception e) {
                debug.addDebug(TAG_MODULE, TAG_CALLER, "updateTableScroll", "Exception occured during scroll !!", SwingDebug.getExceptionShortMsg(e), SwingDebugLogLevel.ERROR, appliData.getActivity());
                e.printStackTrace();
            }
        }
    }

    private void updateTableDataBounds(int sBarY) {
        rowTopIndex = Math.min(itemCount - 1, Math.max(0, sBarY / mainTableView.getRowHeight()));
        rowBottomIndex = Math.min(itemCount - 1, Math.max(0, (sBarY + scrollView.getHeight()) / mainTableView.getRowHeight()));
    }

    /**
     * Moves the last-applied window [rowTopIndexLast, rowBottomIndexLast] to the target
     * [rowTopIndex, rowBottomIndex] one index at a time. It removes rows at both ends first and
     * then adds rows at both ends, so visibleRows stays ordered by data index with the top row
     * first.
     */
    private void updateTableItems() {

        SwingUniSearchTableRow row = null;
        SwingUniSearchTableItemList item = null;

        ArrayList<SwingUniSearchTableItemList> itemsGotData = new ArrayList<>();
        ArrayList<String> keysNotInCache = new ArrayList<>();

        SwingUniSearchTableItemData itemData = null;

        // Set while children are attached and shifted, and cleared before the explicit re-layout
        // of filled items below.
        blockLayoutRequests = true;
        //Move top row
        synchronized (this) {
            // Each step drops the first visible row. If visibleRows is already empty, the counter
            // still advances so it reaches the target after a long jump.
            while (rowTopIndexLast < rowTopIndex) {
                if (visibleRows.size() > 0) { //visibleRows can be empty
                    row = visibleRows.get(0);
                    moveRowOffScreen(row); //Move row off screen
                    visibleRows.remove(row); //Remove row from visible rows
                }
                rowTopIndexLast++;
            }

            //Move bottom row
            while (rowBottomIndexLast > rowBottomIndex) {
                // Each step drops the last visible row, and the counter still moves down when
                // nothing is left to remove.
                if (visibleRows.size() > 0) { //visibleRows can be empty
                    row = visibleRows.get(visibleRows.size() - 1);
                    moveRowOffScreen(row); //Move row off screen
                    visibleRows.remove(row); //Remove row from visible rows
                }
                rowBottomIndexLast--;
            }

            // Populate top rows
            while (rowTopIndexLast > rowTopIndex) { //Add top rows
                // Top rows are added from just above the old top down to rowTopIndex, each one
                // inserted at the front of visibleRows. Rows past the new bottom are skipped.
                // Example: the window jumps from 20..25 to 0..5, so bottom removal empties the
                // list and leaves rowBottomIndexLast at 5. This loop then counts down 19..6
                // without creating rows and adds rows 5 down to 0.
                rowTopIndexLast--;
                if (rowTopIndexLast <= rowBottomIndex) { //Avoid to take place on left space
                    row = new SwingUniSearchTableRow(rowTopIndexLast);
                    //Position row vertically
                    int rowTop = rowTopIndexLast * mainTableView.getRowHeight();

                    int rwIndex = 0;
                    // A pooled item is reattached at child index 0 with its existing layout
                    // params, then shifted by the target top minus its current top. Example:
                    // target 5*40 = 200 from a top of 600 shifts it by -400.
                    if (offScreenItems.size() > 0) {
                        item = (SwingUniSearchTableItemList) offScreenItems.get(0);
                        attachViewToParent(item, rwIndex, item.getLayoutParams());
                        item.onFinishTemporaryDetach(); //Inform item as removed from temp bin
                        item.offsetTopAndBottom(rowTop - item.getTop());
                        offScreenItems.remove(0);
                        debug.addDebug(TAG_MODULE, TAG_CALLER, "updateTableItems", "Item reused, Top, Index=" + String.valueOf(rowTopIndexLast), "", SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                    } else {
                        // With no pooled item, a new one is made at full width and one row tall;
                        // the cast requires mainTableView to be a SwingUniSearchTableViewList.
                        item = new SwingUniSearchTableItemList(this.getContext(), appliData, (SwingUniSearchTableViewList) mainTableView, uniSearchDisplay, uiTheme);
                        ViewGroup.LayoutParams lParamCell = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainTableView.getRowHeight());
                        item.setLayoutParams(lParamCell);
                        this.addView(item);
                        debug.addDebug(TAG_MODULE, TAG_CALLER, "updateTableItems", "New item, Top, Index=" + String.valueOf(rowTopIndexLast), "", SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                    }
                    item.setDataRowIndex(rowTopIndexLast);

                    // Only the single selected index is checked here. Multiple-selection state is
                    // applied by setItemData, and only when cached data is found.
                    if (rowTopIndexLast == mainTableView.getSelectedRowIndex())
                        item.setSelected(true);
                    else
                        item.setSelected(false);

                    if ((item.isSelected()) && (item.getRowActions() != null))
                        item.showRowActions(item.getRowActions());
                    item.setVisibility(View.VISIBLE);
                    if (itemsClickListener != null)
                        item.setOnTouchListener(itemsClickListener);
                    row.getItems().add(item);
                    visibleRows.add(0, row);
                    itemData = null;
                    // Cache keys are the data row index as a string. A hit fills the item now; a
                    // miss or a failed cast leaves itemData null, so the index is queued for
                    // loading.
                    if (mainTableView.getCacheItemsData().containsObjectWithKey(SwingConvert.integerToString(rowTopIndexLast))) {
                        try {
                            itemData = (SwingUniSearchTableItemData) mainTableView.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(rowTopIndexLast));
                        } catch (Exception e) {
                            debug.addDebug(TAG_MODULE, TAG_CALLER, "updateTableItems", SwingDebug.getExceptionShortMsg(e), "", SwingDebugLogLevel.ERROR, appliData.getActivity());
                        }
                        if (itemData != null) {
                            setItemData(itemData, item);
                            itemsGotData.add(item);
                        }
                    }
                    if (itemData == null) { //Data not found in cache, so collect for future data loading
                        keysNotInCache.add(SwingConvert.integerToString(rowTopIndexLast));
                    }
                }
            }

            // Populate bottom rows
            while (rowBottomIndexLast < rowBottomIndex) { //Add bottom rows
                rowBottomIndexLast++;
                if (rowBottomIndexLast >= rowTopIndex) { //Avoid to take place on left space
                    row = new SwingUniSearchTableRow(rowBottomIndexLast);
                    //Position row vertically
                    int rowTop = rowBottomIndexLast * mainTableView.getRowHeight();

                    // Bottom rows are attached as the last child and appended to visibleRows,
                    // mirroring the top case, which inserts at index 0.
                    int rwIndex = getChildCount();
                    if (offScreenItems.size() > 0) {
                        item = (SwingUniSearchTableItemList) offScreenItems.get(0);
                        ViewGroup.LayoutParams lp = item.getLayoutParams();
                        attachViewToParent(item, rwIndex, lp);
                        item.onFinishTemporaryDetach(); //Inform item as removed from temp bin
                        item.offsetTopAndBottom(rowTop - item.getTop());
                        offScreenItems.remove(0);
                    } else {
                        item = new SwingUniSearchTableItemList(this.getContext(), appliData, (SwingUniSearchTableViewList) mainTableView, uniSearchDisplay, uiTheme);
                        ViewGroup.LayoutParams lParamCell = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainTableView.getRowHeight());
                        item.setLayoutParams(lParamCell);
                        this.addView(item);
                    }
                    // As in the top case, only the single selected index sets selection here, and
                    // uncached indexes are queued further down.
                    item.setDataRowIndex(rowBottomIndexLast);

                    if (rowBottomIndexLast == mainTableView.getSelectedRowIndex())
                        item.setSelected(true);
                    else
                        item.setSelected(false);
                    if ((item.isSelected()) && (item.getRowActions() != null))
                        item.showRowActions(item.getRowActions());
                    item.setVisibility(View.VISIBLE);
                    if (itemsClickListener != null)
                        item.setOnTouchListener(itemsClickListener);
                    row.getItems().add(item);
                    visibleRows.add(row);
                    itemData = null;
                    if (mainTableView.getCacheItemsData().containsObjectWithKey(SwingConvert.integerToString(rowBottomIndexLast))) { //Look for corresponding data
                        try {
                            itemData = (SwingUniSearchTableItemData) mainTableView.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(rowBottomIndexLast));
                        } catch (Exception e) {
                            debug.addDebug(TAG_MODULE, TAG_CALLER, "updateTableItems", SwingDebug.getExceptionShortMsg(e), Arrays.toString(e.getStackTrace()), SwingDebugLogLevel.ERROR, appliData.getActivity());
                        }
                        if (itemData != null) {
                            setItemData(itemData, item);
                            itemsGotData.add(item);
                        }
                    }
                    if (itemData == null) {
                        keysNotInCache.add(SwingConvert.integerToString(rowBottomIndexLast));
                    }
                }
            }
        }
        // Items filled from the cache are measured and laid out right away, except those marked
        // selected.
        blockLayoutRequests = false;
        //Ensure item has been layout correctly
        for(SwingUniSearchTableItemList itemCache:itemsGotData)
            if(!itemCache.isSelected())
                measureAndLayoutChild(itemCache);

        // Under syncRowIndexes the visible range is published and the missing keys are appended.
        // rowIndexes is not cleared here, so keys from earlier passes that are still in it are
        // kept.
        synchronized (syncRowIndexes) {
            //Save first and last visible item data row index
            firstVisibleItemDataRowIndex = rowTopIndex;
            lastVisibleItemDataRowIndex = rowBottomIndex;
            for(String key:keysNotInCache)
                rowIndexes.add(key);
        }

        //Load data if necessary
        if (rowIndexes.size() > 0) {
            // Loading runs whenever rowIndexes holds any key, including keys added by earlier
            // passes; the log lists each key followed by ", ".
            StringBuilder builderLog = new StringBuilder(50);
            //Build log string
            synchronized (syncRowIndexes) {
                for (Iterator<String> iterator = rowIndexes.iterator(); iterator.hasNext(); ) {
                    builderLog.append(iterator.next() + ", ");
                }
            }
            debug.addDebug(TAG_MODULE, TAG_CALLER, "updateTableItems", "Load items data !", builderLog.toString(), SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            mainTableView.loadItems();
        }
    }

    /**
     * Covers both the pooled off-screen items and the items of every visible row, casting each to
     * SwingUniSearchTableItemList.
     */
    public void releaseAllIconImages() {
        //Release all icon images
        for (SwingUniSearchTableItem itemOffScreen : offScreenItems) {
            SwingUniSearchTableItemList itmList = (SwingUniSearchTableItemList) itemOffScreen;
            itmList.releaseIconImage();
        }
        //Release all icon images visible
        for (SwingUniSearchTableRow rowVisible : visibleRows)
            for (SwingUniSearchTableItem itemVisible : rowVisible.getItems()) {
                SwingUniSearchTableItemList itmList = (SwingUniSearchTableItemList) itemVisible;
                itmList.releaseIconImage();
            }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        for(int i = 0; i < childCount;i++) {
            View childView = getChildAt(i);
            if((childView instanceof SwingUniSearchTableItem) && (childView.getVisibility() == View.VISIBLE)) {
                SwingUniSearchTableItem item = (SwingUniSearchTableItem) childView;
                int childWidth = item.getMeasuredWidth();
                int childHeight = item.getMeasuredHeight();
                int childTop = item.getDataRowIndex() * childHeight;
                int childLeft = 0;
                childView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
    }

    /**
     * Neither of these two overrides does anything in the list variant.
     */
    @Override
    public void invalidateVisibleTableItems() {

    }

    @Override
    public void updateTableForColumnsWidth() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }

        int width_mine = this.getMeasuredWidth();
        int height_mine = this.getMeasuredHeight();

        int height_mode = this.getLayoutParams().height;
        int width_mode = this.getLayoutParams().width;

        if (height_mode != ViewGroup.LayoutParams.MATCH_PARENT && height_mode != ViewGroup.LayoutParams.WRAP_CONTENT)
            height_mine = height_mode; // explicit height

        if (width_mode != ViewGroup.LayoutParams.MATCH_PARENT && width_mode != ViewGroup.LayoutParams.WRAP_CONTENT)
            width_mine = width_mode; // explicit width

        this.setMeasuredDimension(width_mine, height_mine);
    }

    @Override
    protected void measureAndLayoutChild(SwingUniSearchTableItem item) {
        boolean isChild = false;
        int childCount = getChildCount();
        int rwIndex = 0;
        while (rwIndex < childCount) {
            View vRow = getChildAt(rwIndex);
            if (vRow == item) {
                isChild = true;
                break;
            }
            rwIndex++;
        }
        //Measure and layout again index parameter
        if (isChild) {
            SwingUniSearchTableItem rowItem = (SwingUniSearchTableItem) getChildAt(rwIndex);
            rowItem.forceLayout();
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
            measureChild(rowItem, widthSpec, heightSpec);
            int childWidth = rowItem.getMeasuredWidth();
            int childHeight = rowItem.getMeasuredHeight();

            int childTop = rowItem.getDataRowIndex() * childHeight;
            int childLeft = 0;
            rowItem.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

}
