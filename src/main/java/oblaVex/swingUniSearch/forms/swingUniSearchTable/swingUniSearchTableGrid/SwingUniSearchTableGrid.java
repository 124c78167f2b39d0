/*
 * Renders a virtualized table as a grid of recycled row views and cells, building only the rows
 * and columns that intersect the scroll view's viewport. initGrid must run first: it stores the
 * column range and scroll view and computes column widths and cumulative offsets. reloadData then
 * sizes the grid and scroll view to hold every row and resets the built window to empty. On each
 * scroll, updateTableScroll computes the target row and column window; if it moved,
 * updateVisibleTableItems releases the rows and columns that left it and adds the ones that
 * entered, reusing off-screen items and spare cells marked with column index -1. Each visible
 * column keeps its cells in the same top-to-bottom order as visibleRows, so every row or column
 * change must update both lists together. Cell content comes from the table view's item cache, and
 * when loading is enabled, rows missing from it are queued in rowIndexes for loadItems.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.Arrays;

import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTable;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItem;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemData;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableRow;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUtils.SwingConvert;

public class SwingUniSearchTableGrid extends SwingUniSearchTable {

    /**
     * Module and caller tags passed to each debug.addDebug call in this class.
     */
    private final String TAG_MODULE = "Unisearch";
    private final String TAG_CALLER = "UniSearchTableGrid";
    // Section for table handling of columns
    private boolean fixedColumns;
    /**
     * Built columns, ordered left to right; each column's cell list is kept in the same
     * top-to-bottom order as visibleRows, so index k in any column belongs to visibleRows.get(k).
     */
    private ArrayList<SwingUniSearchTableGridColumn> visibleColumns;
    /**
     * Inclusive range of column definitions this grid lays out, set by initGrid; the width, offset
     * and max-width calculations iterate over it.
     */
    private int firstColumnIndex;
    private int lastColumnIndex;
    /**
     * Target column window, computed from the scroll offset by updateTableDataBounds.
     */
    private int columnLeftIndex;
    private int columnRightIndex;
    /**
     * Column window currently built; right equal to left - 1 means no columns, the state
     * reloadData resets to so that the next update adds the whole target window.
     */
    private int columnLeftIndexLast;
    private int columnRightIndexLast;
    /**
     * Total number of column definitions in the display, not just this grid's range; it bounds the
     * right-hand column walk and the clamped column indexes.
     */
    private int columnCount;

    private WindowManager windowManager;
    /**
     * Display width captured in initGrid; getColumnMaxWidth caps a column against the smaller of
     * this and the table view's width.
     */
    private int screenWidth;

    /**
     * When false, rows missing from the cache are neither queued nor passed to loadItems, so they
     * stay without data.
     */
    private boolean iHaveToLoadItems;
    private SwingDebug debug;

    /**
     * The application context is cast to SwingMobileApplication to reach the shared debug logger,
     * so another application type fails here with a ClassCastException; loading starts enabled and
     * no columns are visible until the first update.
     */
    public SwingUniSearchTableGrid(Context context, SwingAppliData appliData, SwingUniSearchTableView parent, boolean fixedColumns, SwingUniSearchDisplay uniSearchDisplay, SwingUITheme uiTheme, SwingTranslator translator) {
        super(context, appliData,parent,uniSearchDisplay,uiTheme,translator);
        this.fixedColumns = fixedColumns;
        visibleColumns = new ArrayList<>();
        iHaveToLoadItems = true;
        SwingMobileApplication application = (SwingMobileApplication) context.getApplicationContext();
        debug = application.getDebug();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Must run before reloadData or any scroll update, since it supplies the column range, scroll
     * view, columnCount and screen width they read. itemCount is zeroed so bound checks see an
     * empty table until reloadData counts the data rows; widths are computed last because
     * updateTableForColumnsWidth reads the range just stored.
     */
    public void initGrid(int firstColumnIndex, int lastColumnIndex, SwingTwoDimScrollView scrollView) {
        this.firstColumnIndex = firstColumnIndex;
        this.lastColumnIndex = lastColumnIndex;
        this.scrollView = scrollView;
        columnCount = uniSearchDisplay.getColumnDefinitions().size();
        itemCount = 0;
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        updateTableForColumnsWidth();
    }

    /**
     * Drops every built row and column, recounts rows from the data table, resizes the grid and
     * its scroll view to hold all rows, and resets the built bounds to empty. The next
     * updateTableScroll then rebuilds the visible window from scratch; it runs here straight away
     * only when there are rows and reLoadItems is false.
     */
    @Override
    public void reloadData(boolean reLoadItems) {

        synchronized (this) {
            // Move all visible rows to the offscreen rows for a refresh
            for (SwingUniSearchTableRow row: SwingUniSearchTableGrid.this.visibleRows ) {
                // Cells are released first (column index -1), so they remain in the item as spares
                // when the row itself is moved off screen.
                if (row.getItems().size() > 0) {
                    moveCellsOffScreen((SwingUniSearchTableItemGrid) row.getItems().get(0));
                }
                moveRowOffScreen(row);
            }
            SwingUniSearchTableGrid.this.visibleRows.clear();
            // The column objects are discarded without moveColumnOffScreen because their cells
            // were all released together with their rows above.
            SwingUniSearchTableGrid.this.visibleColumns.clear();

            // A missing data table counts as zero rows, which later makes updateTableDataBounds
            // return false.
            if (mainTableView.getDataTable() != null) {
                SwingUniSearchTableGrid.this.itemCount = mainTableView.getDataTable().rows.size();
            }
            else {
                SwingUniSearchTableGrid.this.itemCount = 0;
            }

            debug.addDebug(TAG_MODULE, TAG_CALLER, "reloadData", "Rows = " + String.valueOf(SwingUniSearchTableGrid.this.itemCount), "", SwingDebugLogLevel.INFORMATION, appliData.getActivity());

            // One pixel is added for the bottom border, matching the extra pixel the last row gets
            // in layout; for example, 20 rows of 40 px give a height of 801.
            int newHeight = (SwingUniSearchTableGrid.this.itemCount * mainTableView.getRowHeight()) + 1;

            // The cast requires FrameLayout.LayoutParams; the params are set again only when the
            // height really changes.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) SwingUniSearchTableGrid.this.getLayoutParams();
            if (layoutParams.height != newHeight) {
                layoutParams.height = newHeight;
                setLayoutParams(layoutParams);
            }

            ((SwingUniSearchTableViewGrid) mainTableView).tableHeightChanged(SwingUniSearchTableGrid.this,newHeight);

            // Update the scrollView
            RelativeLayout.LayoutParams scrollViewParam = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollViewParam.height = layoutParams.height;
            scrollViewParam.width = layoutParams.width;
            scrollView.setLayoutParams(scrollViewParam);

            // Reset the table indexes
            rowTopIndexLast = 0;
            rowBottomIndexLast = rowTopIndexLast - 1;
            columnLeftIndexLast = firstColumnIndex;
            columnRightIndexLast = columnLeftIndexLast - 1;
        }
        // The refresh runs after the lock is released; with reLoadItems true, or with no rows, the
        // grid stays empty until updateTableScroll is next called.
        if (itemCount > 0 && !reLoadItems) {
            updateTableScroll();
        }
    }

    /**
     * Marks the item selected or not, then passes the data to each of its cells that belongs to a
     * visible column; released cells (column index -1) are left untouched. In multiple-selection
     * mode the row's primary key is looked up in the selected-key set; otherwise the row index is
     * compared with the single selected index.
     */
    @Override
    public void setItemData(SwingUniSearchTableItemData itemData, SwingUniSearchTableItem item) {

        boolean isSelectedRow = false;
        if (mainTableView.isSelectionModeMultiple()) {
            try {
                String primaryKey = mainTableView.getDataTable().rows.get(item.getDataRowIndex()).uniSearchGetPrimaryKey();
                if (mainTableView.getSelectedRowsPrimaryKey().contains(primaryKey)) {
                    isSelectedRow = true;
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        else if ((item.getDataRowIndex() == mainTableView.getSelectedRowIndex())) {
            isSelectedRow = true;
        }

        item.setSelected(isSelectedRow);

        SwingUniSearchTableItemGrid itemGrid = (SwingUniSearchTableItemGrid) item;

        // For each visible column, only the first cell with a matching column index gets the data;
        // the inner break stops a second match from being filled.
        for (SwingUniSearchTableGridColumn column: visibleColumns) {
            for (SwingUniSearchTableGridCell cell: itemGrid.getCells()) {
                if (cell.getColumnIndex() == column.getColumnIndex()) {
                    cell.setData(itemData,isSelectedRow);
                    break;
                }
            }
        }

        item.invalidate();
    }

    /**
     * Entry point for scroll changes: reads the current offsets, recomputes the target window and
     * rebuilds only when it moved. Exceptions are logged and are not rethrown to the scroll
     * caller.
     */
    @Override
    public void updateTableScroll() {
        int newScrollX = scrollView.getScrollX();
        int newScrollY = scrollView.getScrollY();

        try {
            if (updateTableDataBounds(newScrollX, newScrollY)) {
                updateVisibleTableItems();
            }
        }
        catch (Exception ex) {
            debug.addDebug(TAG_MODULE,TAG_CALLER,"updateTableScroll","Exception occured during scroll !!", SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR, appliData.getActivity());
        }
    }

    @Override
    public void invalidateVisibleTableItems() {

    }

    /**
     * Computes every column's width and its cumulative left offset within this grid, then sets the
     * grid's width to the sum plus one border pixel. For example, without autosize, widths 100,
     * 150 and 80 give offsets 0, 100 and 250 and a grid width of 331.
     */
    @Override
    public void updateTableForColumnsWidth() {
        SwingUniSearchTableViewGrid tableView = (SwingUniSearchTableViewGrid) mainTableView;

        int totalWidth = 0;
        // Autosize mode: non-extended columns keep their defined widths, and whatever the table
        // view's width leaves over is split evenly across the extended columns.
        if (uniSearchDisplay.isHasExtendedColumns() && uniSearchDisplay.isAutosizeExtendedColumns()) {

            // Set non extended columns width
            for (int i = firstColumnIndex; i <= lastColumnIndex; i++) {
                SwingUniSearchDisplayColumnDefinition columnDefinition = uniSearchDisplay.getColumnDefinitions().get(i);
                if (!columnDefinition.isExtended()) {
                    int columnWidth = columnDefinition.getColumnWidth();

                    ((SwingUniSearchTableViewGrid) mainTableView).setColumnWidth(i, columnWidth);

                    totalWidth += columnWidth;
                }
            }

            float extendedColumnsWidth = mainTableView.getWidth() - totalWidth;
            // The float is cast before dividing, so this is integer division and the remainder is
            // dropped: a 1001 px table with 500 px of fixed columns and two extended columns gives
            // 250 each, leaving 1 px unused.
            int oneColumnWidth = (int) extendedColumnsWidth / uniSearchDisplay.numberOfExtendedColumns();
            // Restarted so the second pass can accumulate offsets over all columns, fixed and
            // extended, in index order.
            totalWidth = 0;

            // Set extended columns width and the cumulative offsets in column order
            for (int i = firstColumnIndex; i <= lastColumnIndex; i++) {
                SwingUniSearchDisplayColumnDefinition columnDefinition = uniSearchDisplay.getColumnDefinitions().get(i);
                int columnWidth = columnDefinition.getColumnWidth();
                if (columnDefinition.isExtended()) {
                    columnWidth = oneColumnWidth;
                    tableView.setColumnWidth(i,oneColumnWidth);
                }
                // The stored offset is the total width of the earlier columns in the range,
                // written before this column's width is added.
                tableView.setColumnWidthCumulative(i,totalWidth);

                totalWidth += columnWidth;
            }
        }
        else {
            // Plain mode: every column uses its defined width.
            for (int i = firstColumnIndex; i <= lastColumnIndex; i++) {
                SwingUniSearchDisplayColumnDefinition columnDefinition = uniSearchDisplay.getColumnDefinitions().get(i);
                int columnWidth = columnDefinition.getColumnWidth();

                tableView.setColumnWidth(i, columnWidth);
                tableView.setColumnWidthCumulative(i, totalWidth);

                totalWidth += columnWidth;
            }
        }
        // The extra pixel leaves room for the right border; getColumnMaxWidth and getColumnRect
        // add the same pixel.
        totalWidth++;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) SwingUniSearchTableGrid.this.getLayoutParams();
        layoutParams.width = totalWidth;
        setLayoutParams(layoutParams);
    }

    /**
     * Turns the scroll offsets into the target row and column windows, and reports whether any of
     * the four bounds differs from the built ones.
     */
    private boolean updateTableDataBounds(int newScrollX, int newScrollY) {

        boolean boundsChanged = false;

        // Rows come from dividing the offsets by the row height, clamped to [0, itemCount - 1].
        // For example, rowHeight 40, scrollY 100 and a viewport 300 high give rows 2..10, or 2..7
        // when itemCount is 8. With no rows, both bounds become -1.
        rowTopIndex = Math.min(itemCount - 1, Math.max(0, newScrollY / mainTableView.getRowHeight()));
        rowBottomIndex = Math.min(itemCount - 1, Math.max(0, (newScrollY + scrollView.getMeasuredHeight()) / mainTableView.getRowHeight()));
        // With nothing built and no rows, the column walk is skipped and no rebuild happens.
        if (rowBottomIndexLast == -1 && itemCount == 0) {
            return false;
        }

        // Columns are found by walking widths from firstColumnIndex; the first loop stops one
        // column past the one containing scrollX. For example, with widths 100, 150, 80 and
        // scrollX 120, the sums are 100 then 250, the index ends at 2, and the left column is 1
        // (spanning 100..250).
        int totalWidthX = 0;
        int temp_columnLeftIndex = firstColumnIndex;
        SwingUniSearchTableViewGrid tableView = (SwingUniSearchTableViewGrid) mainTableView;
        while (totalWidthX < newScrollX) {
            totalWidthX += tableView.getColumnWidth(temp_columnLeftIndex);
            temp_columnLeftIndex++;
        }
        columnLeftIndex = Math.min(columnCount - 1, Math.max(firstColumnIndex, temp_columnLeftIndex - 1));
        int temp_columnRightIndex = temp_columnLeftIndex;
        // The second walk continues from there until the widths cover the viewport's right edge or
        // columnCount is reached. Continuing the example with a 200 px viewport: 250 is below 319,
        // column 2 brings the sum to 330, and the right column becomes 2.
        while (temp_columnRightIndex < columnCount && totalWidthX < newScrollX + scrollView.getMeasuredWidth() - 1) {
            totalWidthX += tableView.getColumnWidth(temp_columnRightIndex);
            temp_columnRightIndex++;
        }
        // Both column bounds are clamped to [firstColumnIndex, columnCount - 1]; at scrollX 0 the
        // first loop does not run, and the left column is firstColumnIndex.
        columnRightIndex = Math.min(columnCount - 1, Math.max(firstColumnIndex, temp_columnRightIndex - 1));

        // Together, the eight comparisons mean that any of the four bounds differs, in either
        // direction.
        if (rowTopIndexLast < rowTopIndex ||
                rowBottomIndexLast > rowBottomIndex ||
                columnLeftIndexLast < columnLeftIndex ||
                columnRightIndexLast > columnRightIndex ||
                rowTopIndexLast > rowTopIndex ||
                rowBottomIndexLast < rowBottomIndex ||
                columnLeftIndexLast > columnLeftIndex ||
                columnRightIndexLast < columnRightIndex
                ) {
            return true;
        }

        return boundsChanged;

    }

    /**
     * Moves the built window onto the target window inside the grid's lock. It first removes the
     * rows and columns that left, so their items and cells become spares, then adds the ones that
     * entered. Each phase has its own catch, so a failure while removing still lets adding run.
     * Touched items are measured after the lock, and uncached rows are queued for loading.
     */
    private void updateVisibleTableItems() throws Exception {

        boolean isLastItem;

        SwingUniSearchTableViewGrid tableView = (SwingUniSearchTableViewGrid) mainTableView;
        ArrayList<SwingUniSearchTableItemGrid> itemsToMeasure = new ArrayList<>();
        ArrayList<String> dataToLoad = new ArrayList<>();

        // Raised while items and cells are attached and detached, and lowered before the explicit
        // measure pass below.
        blockLayoutRequests = true;

        synchronized (this) {
            try {
                // Remove top rows
                while (rowTopIndexLast < rowTopIndex) {
                    // The counter advances even when no row is left, so after a jump past the old
                    // window it still reaches the new top.
                    rowTopIndexLast++;
                    if (visibleRows.isEmpty()) {
                        continue;
                    }
                    SwingUniSearchTableRow row = visibleRows.get(0);

                    if (!row.getItems().isEmpty()) {
                        moveCellsOffScreen((SwingUniSearchTableItemGrid) row.getItems().get(0));
                    }
                    // Each column drops its first cell, so the column cell lists stay aligned with
                    // visibleRows.
                    for (SwingUniSearchTableGridColumn column : visibleColumns) {
                        column.getCells().remove(0);
                    }

                    moveRowOffScreen(row);
                    visibleRows.remove(row);
                }

                // Remove bottom rows
                while (rowBottomIndexLast > rowBottomIndex) {
                    // Mirror of the top removal, taking the last row and the last cell of each
                    // column.
                    rowBottomIndexLast--;
                    if (visibleRows.size() > 0) {
                        SwingUniSearchTableRow row = visibleRows.get(visibleRows.size() - 1);
                        if (row.getItems().size() > 0) {
                            moveCellsOffScreen((SwingUniSearchTableItemGrid) row.getItems().get(0));
                        }

                        for (SwingUniSearchTableGridColumn column : visibleColumns) {
                            column.getCells().remove(column.getCells().size() - 1);
                        }

                        moveRowOffScreen(row);
                        visibleRows.remove(row);
                    }
                }


                // Remove the left columns
                while (columnLeftIndexLast < columnLeftIndex) {
                    // Columns that leave only release their cells (column index -1); the cells
                    // stay inside their items for reuse by later columns.
                    columnLeftIndexLast++;

                    if (visibleColumns.size() > 0) {
                        SwingUniSearchTableGridColumn column = visibleColumns.get(0);

                        moveColumnOffScreen(column);
                        visibleColumns.remove(column);
                    }
                }

                // Remove the right columns
                while (columnRightIndexLast > columnRightIndex) {
                    // Mirror of the left removal, working from the right end of visibleColumns.
                    columnRightIndexLast--;
                    if (visibleColumns.size() > 0) {
                        SwingUniSearchTableGridColumn column = visibleColumns.get(visibleColumns.size() - 1);
                        moveColumnOffScreen(column);

                        visibleColumns.remove(column);
                    }
                }
            }
            catch (Exception ex) {
                debug.addDebug(TAG_MODULE,TAG_CALLER,"updateVisibleTableItems","Exception occured during items removing", SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR, appliData.getActivity());
                ex.printStackTrace();
            }

            try {
                // Add needed top rows
                while (rowTopIndexLast > rowTopIndex) {
                    rowTopIndexLast--;
                    // Skips indexes past the target bottom after a jump. For example, when moving
                    // from rows 50..60 to 0..10, the bottom removal leaves rowBottomIndexLast at
                    // 10; this loop then walks 49 down to 11 without adding anything, and adds 10
                    // down to 0.
                    if (rowTopIndexLast > rowBottomIndex) {
                        continue;
                    }

                    SwingUniSearchTableRow newRow = new SwingUniSearchTableRow(rowTopIndexLast); // Create the new row

                    SwingUniSearchTableItemGrid newItem = null;
                    // Pixel offset of the row's top; for example, row 3 with 40 px rows sits at
                    // 120.
                    int rowOffset = rowTopIndexLast * mainTableView.getRowHeight();

                    if (offScreenItems.size() > 0) { // Reuse the item if possible
                        // A reused item is reattached at child index 0 with attachViewToParent,
                        // then moved by the difference between its current top and its row offset;
                        // for example, from top 400 to offset 120 is a move of -280.
                        newItem = (SwingUniSearchTableItemGrid) offScreenItems.get(0);

                        ViewGroup.LayoutParams params = newItem.getLayoutParams();
                        params.height = mainTableView.getRowHeight();

                        attachViewToParent(newItem, 0, params); // Add the item to the grid at the top of the stack
                        newItem.onFinishTemporaryDetach();

                        newItem.offsetTopAndBottom(rowOffset - newItem.getTop());

                        offScreenItems.remove(0); // Remove the item from the offScreen items
                    } else {
                        // With no spare item, a new one is created one row high and added with
                        // addView.
                        newItem = new SwingUniSearchTableItemGrid(getContext(), SwingUniSearchTableGrid.this);
                        newItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainTableView.getRowHeight()));
                        addView(newItem);
                    }

                    if (newItem != null) {

                        newItem.setDataRowIndex(rowTopIndexLast);
                        newItem.setSelected(rowTopIndexLast == mainTableView.getSelectedRowIndex());
                        newItem.setVisibility(View.VISIBLE);

                        if (itemsClickListener != null) {
                            newItem.setOnTouchListener(itemsClickListener);
                        }

                        newRow.getItems().add(newItem);

                        visibleRows.add(0, newRow); // Add the row to the table

                        // Going throught each visible column to check which can be used for the cell
                        for (SwingUniSearchTableGridColumn column : visibleColumns) {

                            boolean isLeftMostCell = false;
                            SwingUniSearchTableGridCell newCell = null;

                            // Check if this is the leftMost cell for border color (We check the columnIndex)
                            isLeftMostCell = (fixedColumns && column.getColumnIndex() == (tableView.getFixedColumnsCount() - 1)) || (!fixedColumns && column.getColumnIndex() == (columnCount - 1));

                            // An existing cell is looked up only when the item holds at least as
                            // many cells as there are visible columns. The lookup first tries a
                            // cell already bearing this column index, then any released cell
                            // (index -1), which is reset and added as a view at index 0.
                            if (newItem.getCells().size() >= visibleColumns.size()) {
                                newCell = getCellWithColumnIndex(column.getColumnIndex(), newItem);
                                if (newCell == null) {
                                    // Getting an emptyCell
                                    newCell = getCellWithColumnIndex(-1, newItem);
                                    if (newCell != null) {
                                        newCell.setEmptyCell();
                                        newItem.addView(newCell, 0);
                                    }
                                }
                            }
                            // Otherwise a fresh cell is created and registered both in the item's
                            // cell list and as a child view.
                            if (newCell == null) {
                                // Add a new cell because the item has less cell then columns
                                newCell = new SwingUniSearchTableGridCell(getContext(), tableView, uiTheme);
                                newItem.addCell(newCell);
                                newItem.addView(newCell);
                            }

                            newCell.setRowIndex(rowTopIndexLast);
                            newCell.setColumnIndex(column.getColumnIndex());
                            newCell.setLeftCell(isLeftMostCell);
                            newCell.setBottomCell(false); // Not the bottom cell because it's the first row
                            newCell.setVisibility(View.VISIBLE);
                            // Inserted at index 0 to match visibleRows.add(0, newRow) above.
                            column.getCells().add(0, newCell);
                        }

                        // Add the item data to the cells
                        SwingUniSearchTableItemData itemData = null;
                        // The cache is keyed by the row index as a string; a hit fills the cells
                        // now and schedules the item for measuring.
                        Object cachedItem = mainTableView.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(rowTopIndexLast), false);

                        // A cached object that is not item data is logged and treated as a miss.
                        if (cachedItem != null) {
                            try {
                                itemData = (SwingUniSearchTableItemData) cachedItem;
                            } catch (Exception ex) {
                                debug.addDebug(TAG_MODULE, TAG_CALLER, "updateVisibleTableItems", SwingDebug.getExceptionShortMsg(ex), "", SwingDebugLogLevel.ERROR, appliData.getActivity());
                            }

                            if (itemData != null) {
                                setItemData(itemData, newItem);
                                itemsToMeasure.add(newItem);
                            }
                        }

                        // A miss is queued for loading only when loading is enabled.
                        if (itemData == null) {
                            if (iHaveToLoadItems) {
                                dataToLoad.add(SwingConvert.integerToString(rowTopIndexLast));
                            }
                        }
                    }
                }
                // Add needed bottom rows
                while (rowBottomIndexLast < rowBottomIndex) {
                    rowBottomIndexLast++;
                    // Skips indexes before the target top when the new window lies wholly below
                    // the old one, mirroring the check in the top-adding loop.
                    if (rowBottomIndexLast < rowTopIndex) {
                        continue;
                    }

                    SwingUniSearchTableRow newRow = new SwingUniSearchTableRow(rowBottomIndexLast);     // Create the new row

                    // The last data row gets one extra pixel of height for the bottom border; with
                    // rowHeight 40 and 8 rows, row 7 is 41 px high.
                    isLastItem = rowBottomIndexLast == (itemCount - 1); // Set the boolean to true if this is the last item presented

                    SwingUniSearchTableItemGrid newItem = null;
                    int rowOffset = rowBottomIndexLast * mainTableView.getRowHeight();
                    if (offScreenItems.size() > 0) {
                        newItem = (SwingUniSearchTableItemGrid) offScreenItems.get(0);

                        newItem.getLayoutParams().height = mainTableView.getRowHeight() + (isLastItem ? 1 : 0);
                        // Here a reused item is appended with addView and is not offset; its
                        // position comes from onLayout or measureAndLayoutChild, which place items
                        // by data row.
                        addView(newItem);

                        offScreenItems.remove(0);
                    } else {
                        newItem = new SwingUniSearchTableItemGrid(getContext(), SwingUniSearchTableGrid.this);
                        newItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainTableView.getRowHeight() + (isLastItem ? 1 : 0)));
                        addView(newItem);
                    }
                    if (newItem != null) {
                        newItem.setDataRowIndex(rowBottomIndexLast);
                        newItem.setSelected(rowBottomIndexLast == mainTableView.getSelectedRowIndex());
                        newItem.setVisibility(View.VISIBLE);

                        if (itemsClickListener != null) {
                            newItem.setOnTouchListener(itemsClickListener);
                        }

                        newRow.getItems().add(newItem);
                        visibleRows.add(newRow);

                        // Get the cell of each column and update the cells with new items
                        for (SwingUniSearchTableGridColumn column : visibleColumns) {

                            boolean isLeftMostCell = false;
                            SwingUniSearchTableGridCell newCell = null;

                            // Check if this is the leftMost cell for border color (We check the columnIndex)
                            isLeftMostCell = (fixedColumns && column.getColumnIndex() == (tableView.getFixedColumnsCount() - 1)) || (!fixedColumns && column.getColumnIndex() == (columnCount - 1));

                            Rect columnRect = getColumnRect(column);
                            if (newItem.getCells().size() >= visibleColumns.size()) {
                                newCell = getCellWithColumnIndex(column.getColumnIndex(), newItem);
                                if (newCell == null) {
                                    // Getting an emptyCell
                                    newCell = getCellWithColumnIndex(-1, newItem);
                                    if (newCell != null) {
                                        newCell.setEmptyCell();
                                        newItem.addView(newCell, 0);
                                    }
                                }
                            }
                            if (newCell == null) {
                                // Add a new cell because the item has less cell then columns
                                newCell = new SwingUniSearchTableGridCell(getContext(), tableView, uiTheme);
                                newItem.addCell(newCell);
                                newItem.addView(newCell);
                            }


                            newCell.setRowIndex(rowBottomIndexLast);
                            newCell.setColumnIndex(column.getColumnIndex());
                            newCell.setLeftCell(isLeftMostCell);
                            newCell.setBottomCell(isLastItem);
                            newCell.setVisibility(View.VISIBLE);
                            // Appended to match visibleRows.add(newRow); the cell is marked as the
                            // bottom cell only on the last data row.
                            column.getCells().add(newCell);
                        }

                        // Add the item data to the cells
                        SwingUniSearchTableItemData itemData = null;
                        Object cachedItem = mainTableView.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(rowBottomIndexLast), false);

                        if (cachedItem != null) {
                            try {
                                itemData = (SwingUniSearchTableItemData) cachedItem;
                            } catch (Exception ex) {
                                debug.addDebug(TAG_MODULE, TAG_CALLER, "updateVisibleTableItems", SwingDebug.getExceptionShortMsg(ex), Arrays.toString(ex.getStackTrace()), SwingDebugLogLevel.ERROR, appliData.getActivity());
                            }

                            if (itemData != null) {
                                setItemData(itemData, newItem);
                                itemsToMeasure.add(newItem);
                            }
                        }

                        if (itemData == null) {
                            if (iHaveToLoadItems) {
                                dataToLoad.add(SwingConvert.integerToString(rowBottomIndexLast));
                            }
                        }
                    }
                }

                // Adding the left columns
                while (columnLeftIndexLast > columnLeftIndex) {
                    columnLeftIndexLast--;

                    // Skips indexes past the target right edge when the new column window lies
                    // wholly left of the old one.
                    if (columnLeftIndexLast > columnRightIndex) {
                        continue;
                    }

                    SwingUniSearchTableGridColumn newColumn = new SwingUniSearchTableGridColumn(columnLeftIndexLast);
                    // Border flag by the same rule as for rows: the fixed count minus one in fixed
                    // mode, the last column otherwise.
                    boolean isLeftMostCell = (fixedColumns && newColumn.getColumnIndex() == (tableView.getFixedColumnsCount() - 1)) || (!fixedColumns && newColumn.getColumnIndex() == (columnCount - 1));

                    // Rows added earlier in this call already got cells for the columns visible at
                    // that time, so the new column needs a cell in every visible row, including
                    // the new rows.
                    for (SwingUniSearchTableRow row : visibleRows) {
                        SwingUniSearchTableItemGrid item = (SwingUniSearchTableItemGrid) row.getItems().get(0);
                        boolean isBottomCell = row.getRowIndex() == (itemCount - 1);
                        SwingUniSearchTableGridCell newCell = null;
                        Rect columnRect = getColumnRect(newColumn);

                        // Having strictly more cells than visible columns means the item holds at
                        // least one spare. A cell already bearing this column index is reused
                        // first; otherwise a released cell is moved to the front of the item's
                        // cell list and view order.
                        if (item.getCells().size() > visibleColumns.size()) { // Reuse a spare cell of the item if there is one
                            newCell = getCellWithColumnIndex(columnLeftIndexLast, item);
                            if (newCell == null) {
                                newCell = getCellWithColumnIndex(-1, item); // Get an unused cell (column index -1)
                                if (newCell != null) {
                                    item.removeCell(newCell);
                                    item.addCell(0, newCell);

                                    newCell.setEmptyCell();
                                    item.addView(newCell, 0);
                                }
                            }
                        }

                        // With no spare, a fresh cell goes to the front of the item's cell list.
                        if (newCell == null) {
                            newCell = new SwingUniSearchTableGridCell(getContext(), tableView, uiTheme);
                            item.addCell(0, newCell);
                            item.addView(newCell);
                        }

                        // Each touched item is measured only once after the lock, however many
                        // columns were added to it.
                        if (!itemsToMeasure.contains(item)) {
                            itemsToMeasure.add(item);
                        }

                        newCell.setRowIndex(row.getRowIndex());
                        newCell.setColumnIndex(columnLeftIndexLast);
                        newCell.setLeftCell(isLeftMostCell);
                        newCell.setBottomCell(isBottomCell);
                        newCell.setVisibility(View.VISIBLE);

                        newColumn.getCells().add(newCell);

                        // Add the cell data
                        SwingUniSearchTableItemData itemData = (SwingUniSearchTableItemData) mainTableView.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(row.getRowIndex()));
                        // This lookup casts directly, so an entry that is not item data throws
                        // into the adding phase's catch; a miss leaves the cell empty without
                        // queuing the row.
                        if (itemData != null) {
                            newCell.setData(itemData, item.isSelected());
                        }
                    }
                    // The column is added to visibleColumns only after its cells are filled, and
                    // it becomes the leftmost visible column.
                    visibleColumns.add(0, newColumn);
                }

                // Adding the right columns
                while (columnRightIndexLast < columnRightIndex) {
                    columnRightIndexLast++;

                    // Skips indexes before the target left edge when the new window lies wholly
                    // right of the old one.
                    if (columnRightIndexLast < columnLeftIndex) {
                        continue;
                    }

                    SwingUniSearchTableGridColumn newColumn = new SwingUniSearchTableGridColumn(columnRightIndexLast);

                    boolean isLeftMostCell = (fixedColumns && newColumn.getColumnIndex() == (tableView.getFixedColumnsCount() - 1)) || (!fixedColumns && newColumn.getColumnIndex() == (columnCount - 1));

                    for (SwingUniSearchTableRow row : visibleRows) {
                        SwingUniSearchTableItemGrid item = (SwingUniSearchTableItemGrid) row.getItems().get(0);
                        boolean isBottomCell = row.getRowIndex() == (itemCount - 1);
                        SwingUniSearchTableGridCell newCell = null;
                        // Same spare-cell rule as for left columns, except that spares and new
                        // cells are appended to the end of the item's list.
                        if (item.getCells().size() > visibleColumns.size()) { // Reuse a spare cell of the item if there is one
                            newCell = getCellWithColumnIndex(columnRightIndexLast, item);
                            if (newCell == null) {
                                newCell = getCellWithColumnIndex(-1, item); // Get an unused cell (column index -1)
                                if (newCell != null) {
                                    item.removeCell(newCell);
                                    item.addCell(newCell);

                                    newCell.setEmptyCell();
                                    item.addView(newCell);
                                }
                            }
                        }
                        if (newCell == null) {
                            // Add a new cell because the item has less cell then columns
                            newCell = new SwingUniSearchTableGridCell(getContext(), tableView, uiTheme);
                            item.addCell(newCell);
                            item.addView(newCell);
                        }

                        if (!itemsToMeasure.contains(item)) {
                            itemsToMeasure.add(item);
                        }

                        newCell.setRowIndex(row.getRowIndex());
                        newCell.setColumnIndex(columnRightIndexLast);
                        newCell.setLeftCell(isLeftMostCell);
                        newCell.setBottomCell(isBottomCell);
                        newCell.setVisibility(View.VISIBLE);

                        newColumn.getCells().add(newCell);

                        // Add the cell data
                        SwingUniSearchTableItemData itemData = (SwingUniSearchTableItemData) mainTableView.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(row.getRowIndex()));
                        if (itemData != null) {
                            newCell.setData(itemData, item.isSelected());
                        }
                    }
                    // Appended as the rightmost visible column.
                    visibleColumns.add(newColumn);
                }
            } catch (Exception ex) {
                debug.addDebug(TAG_MODULE,TAG_CALLER,"updateVisibleTableItems","Exception occured during items adding", SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR, appliData.getActivity());
                ex.printStackTrace();
            }
        }

        // Layout requests are allowed again; then each item that received data or new cells is
        // measured, laid out and redrawn.
        blockLayoutRequests = false;

        for (SwingUniSearchTableItemGrid item: itemsToMeasure) {
            measureAndLayoutChild(item);
            item.invalidate();
        }

        // Update the visible boundaries and queue the rows to load
        synchronized (syncRowIndexes) {
            // The visible range and the rows to load are published under syncRowIndexes, a lock
            // separate from the grid's own.
            this.firstVisibleItemDataRowIndex = rowTopIndex;
            this.lastVisibleItemDataRowIndex = rowBottomIndex;

            for (String rowIndex: dataToLoad) {
                rowIndexes.add(rowIndex);
            }
        }

        // loadItems is called only when loading is enabled and rowIndexes is not empty.
        if (iHaveToLoadItems && rowIndexes.size() > 0) {
            mainTableView.loadItems();
        }
    }

    /**
     * Returns the item's first cell with the given column index, or null; passing -1 finds a
     * released spare cell.
     */
    private SwingUniSearchTableGridCell getCellWithColumnIndex(int columnIndex,SwingUniSearchTableItemGrid item) {
        for (SwingUniSearchTableGridCell cell: item.getCells()) {
            if (cell.getColumnIndex() == columnIndex) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Releases every cell of the item before the item itself goes off screen.
     */
    private void moveCellsOffScreen(SwingUniSearchTableItemGrid item) {
        for (SwingUniSearchTableGridCell cell: item.getCells()) {
            moveCellOffScreen(cell);
        }
    }
    /**
     * Releasing hides the cell (INVISIBLE, so it keeps its size), marks it as a spare with column
     * index -1 and notifies its listener. Cells already at -1 are skipped, so the listener fires
     * once per release.
     */
    private void moveCellOffScreen(SwingUniSearchTableGridCell cell) {
        if (cell.getColumnIndex() != -1) {
            cell.setVisibility(View.INVISIBLE);
            cell.setColumnIndex(-1);
            if (cell.getCellListener() != null) {
                cell.getCellListener().onCellViewRemovedFromParent(cell);
            }
        }
    }

    /**
     * Releases the cells from the end of the list and removes each one, leaving the column's list
     * empty; the cells stay in their items.
     */
    private void moveColumnOffScreen(SwingUniSearchTableGridColumn column) {
        ArrayList<SwingUniSearchTableGridCell> cells = column.getCells();
        while (cells.size() > 0) {
            int index = cells.size() - 1;
            moveCellOffScreen(cells.get(index));
            cells.remove(index);
        }
    }

    /**
     * Syncs the visible column's width from the table view, then releases every visible column to
     * its right and sets columnRightIndexLast to this column, so the next updateTableScroll adds
     * them again. For example, with columns 3..6 visible, resizing column 4 drops 5 and 6. The new
     * width must already be stored in the table view; nothing happens if the column is not
     * visible.
     */
    public void resizeColumnWidth(int columnIndex,int newColumnWidth) {
        SwingUniSearchTableViewGrid tableView = (SwingUniSearchTableViewGrid) mainTableView;
        SwingUniSearchTableGridColumn column = null;

        // Local count shadowing the field: the column's 1-based position in visibleColumns, which
        // is how many columns are kept.
        int columnCount = 0;
        for (int i = 0; i < visibleColumns.size(); i++) {
            columnCount++;
            SwingUniSearchTableGridColumn tempColumn = visibleColumns.get(i);
            if (tempColumn.getColumnIndex() == columnIndex) {
                column = tempColumn;
                break;
            }
        }

        if (column != null) {
            column.setColumnWidth(tableView.getColumnWidth(columnIndex));
            while (visibleColumns.size() > columnCount) {
                SwingUniSearchTableGridColumn columnToRemove = visibleColumns.get(visibleColumns.size() - 1);
                moveColumnOffScreen(columnToRemove);
                visibleColumns.remove(columnToRemove);
            }
            columnRightIndexLast = columnIndex;
        }
    }

    /**
     * Returns the grid's own list, not a copy, so callers see the live window and any change they
     * make affects it.
     */
    public ArrayList<SwingUniSearchTableGridColumn> getVisibleColumns() {
        return visibleColumns;
    }

    /**
     * Index of the leftmost built column, or -1 when there is none, read under the same lock as
     * the updates.
     */
    public int getFirstVisibleColumnIndex() {
        int result = -1;
        synchronized (this) {
            if (visibleColumns != null) {
                if (visibleColumns.size() > 0) {
                    result = visibleColumns.get(0).getColumnIndex();
                }
            }
        }
        return result;
    }

    /**
     * Rectangle of one cell of the column in grid coordinates: left is the cumulative offset,
     * width is the column width plus one pixel for the border column, and height is one row. For
     * example, offset 100 and width 150 give 100..250, or 100..251 for the border column.
     */
    public Rect getColumnRect(SwingUniSearchTableGridColumn column) {
        int columnRightOffset = 0;
        SwingUniSearchTableViewGrid tableView = (SwingUniSearchTableViewGrid) mainTableView;
        if ((fixedColumns && column.getColumnIndex() == (tableView.getFixedColumnsCount() - 1)) || (!fixedColumns && column.getColumnIndex() == (columnCount - 1))) {
            columnRightOffset = 1;
        }

        Rect columnRectScreen = new Rect();
        columnRectScreen.left = tableView.getColumnWidthCumulative(column.getColumnIndex());
        columnRectScreen.top = 0;
        columnRectScreen.right = columnRectScreen.left + tableView.getColumnWidth(column.getColumnIndex()) + columnRightOffset;
        columnRectScreen.bottom = columnRectScreen.top + mainTableView.getRowHeight();
        return columnRectScreen;
    }

    public boolean isFixedColumns() {
        return fixedColumns;
    }

    /**
     * Largest auto width among the column's built cells, plus one pixel, or -1 when the column has
     * no cell in any visible row; only visible rows are measured.
     */
    public int getColumnAutoWidth(int columnIndex) {

        int smallestColumnSize = -1;

        SwingUniSearchTableItemGrid tableItemGrid;
        SwingUniSearchTableGridCell columnCell;

        for (SwingUniSearchTableRow tableRow: visibleRows ) {
            if (tableRow.getItems().size() > 0){
                tableItemGrid = (SwingUniSearchTableItemGrid) tableRow.getItems().get(0);
                if (tableItemGrid.getCells() != null) {
                    columnCell = getCellWithColumnIndex(columnIndex,tableItemGrid);
                    if (columnCell != null) {
                        smallestColumnSize = Math.max(smallestColumnSize,columnCell.getAutoWidth() + 1);
                    }
                }
            }
        }
        return smallestColumnSize;
    }

    /**
     * Widest this column may be before the range exceeds the narrower of the table view and the
     * screen: the other columns' defined widths plus one border pixel are subtracted. For example,
     * a 1080 px screen, a 1200 px table and 600 px of other columns give 479. Returns -1 for index
     * -1 or in autosize-extended mode.
     */
    public int getColumnMaxWidth(int columnIndex) {
        int maxWidth = -1;
        if (columnIndex != -1) {
            if (!uniSearchDisplay.isHasExtendedColumns() || !uniSearchDisplay.isAutosizeExtendedColumns()) {
                int currentTotalWidth = 0;
                for (int i = firstColumnIndex; i <= lastColumnIndex; i++) {
                    if (i != columnIndex) {
                        currentTotalWidth += uniSearchDisplay.getColumnDefinitions().get(i).getColumnWidth();
                    }
                }

                // Add one pixel after the last column
                currentTotalWidth++;

                // The screen width could be smaller then the mainTableView width return the one of the two with the smallest values
                maxWidth = (Math.min(mainTableView.getWidth(),screenWidth)  - currentTotalWidth);
            }
        }

        return maxWidth;
    }

    /**
     * Total number of column definitions in the display, as read by initGrid.
     */
    public int getColumnCount() {
        return columnCount;
    }

    public boolean isiHaveToLoadItems() {
        return iHaveToLoadItems;
    }

    /**
     * Only affects later calls of updateVisibleTableItems; rows already queued are not removed
     * here.
     */
    public void setiHaveToLoadItems(boolean iHaveToLoadItems) {
        this.iHaveToLoadItems = iHaveToLoadItems;
    }

    /**
     * Places each visible table item at its row's offset: y = dataRowIndex × rowHeight, at full
     * measured width, with one extra pixel on the last data row. Placement follows the data row,
     * not the child order, and the l, t, r and b arguments are not used.
     */
    @Override
    protected void onLayout(boolean changed,int l, int t, int r, int b) {
        View child;

        int childWidth;
        int childHeight;
        int topPosition;

        int numberOfchild = getChildCount();

        for (int childIndex = 0; childIndex < numberOfchild; childIndex++) {
            child = getChildAt(childIndex);
            if (child instanceof SwingUniSearchTableItem) {
                if (child.getVisibility() == View.VISIBLE) {
                    SwingUniSearchTableItem item = (SwingUniSearchTableItem) child;
                    //Do layout
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),MeasureSpec.EXACTLY);

                    // measureChild combines the exact specs at the grid's size with the item's
                    // layout params, so the item's own fixed height decides its measured height.
                    measureChild(item, childWidthSpec, childHeightSpec);

                    childWidth = item.getMeasuredWidth();
                    childHeight = item.getMeasuredHeight();

                    // If this is the last item then add 1px because of the border
                    boolean lastItem = false;
                    if (item.getDataRowIndex() == (itemCount - 1)){
                        lastItem = true;
                    }
                    topPosition = item.getDataRowIndex() * mainTableView.getRowHeight();
                    child.layout(0, topPosition, childWidth, topPosition + childHeight + (lastItem ? 1 : 0));
                }
            }
        }
    }

    /**
     * Fixed sizes in the layout params override the parent's measurement, so the grid can be as
     * wide and tall as its columns and rows (for example 801 px for 20 rows of 40 px), even beyond
     * the scroll view's viewport.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = getMeasuredWidth();
        int heightSize = getMeasuredHeight();

        int heightLayout = getLayoutParams().height;
        int widthLayout = getLayoutParams().width;

        // Use the fixed layout size when one is set
        if (heightLayout != ViewGroup.LayoutParams.MATCH_PARENT && heightLayout != ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightSize = heightLayout;
        }

        if (widthLayout != ViewGroup.LayoutParams.MATCH_PARENT && widthLayout != ViewGroup.LayoutParams.WRAP_CONTENT) {
            widthSize = widthLayout;
        }

        setMeasuredDimension(widthSize, heightSize);
    }


    /**
     * Measures and lays out one item immediately, using the same placement as onLayout;
     * forceLayout makes the item lay out its cells again even if its size is unchanged. Nothing
     * happens if the item is not a child of the grid.
     */
    @Override
    protected void measureAndLayoutChild(SwingUniSearchTableItem updatedItem) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == updatedItem) {
                SwingUniSearchTableItemGrid item = (SwingUniSearchTableItemGrid) child;
                item.forceLayout();
                int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),MeasureSpec.EXACTLY);
                measureChild(item,childWidthSpec,childHeightSpec);

                int childWidth = item.getMeasuredWidth();
                int childHeight = item.getMeasuredHeight();
                boolean lastItem = item.getDataRowIndex() == (itemCount - 1);
                int topPosition = item.getDataRowIndex() * mainTableView.getRowHeight();

                item.layout(0, topPosition, childWidth, topPosition + childHeight + (lastItem ? 1 : 0));
                break;
            }
        }
    }

}
