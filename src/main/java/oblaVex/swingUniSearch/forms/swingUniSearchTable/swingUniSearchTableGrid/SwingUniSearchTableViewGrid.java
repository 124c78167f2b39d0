/*
 * Shows search results as a grid split into a fixed left part and a horizontally scrolling right
 * part, with optional header, sub-header and multi-select strip scroll views that are kept in step
 * by onScrollChanged. The constructor reads theme colours and calls initTable, which may prepend
 * an icon column built from line themes and then creates the two halves. reloadData installs a
 * data table; when columns are grouped, manageGroup inserts group rows carrying aggregates and
 * parks folded children in foldedRows. Taps either fold and unfold groups or go through selectRow,
 * and header taps open a popup that resizes, saves or sorts columns. Whenever rows move, item
 * cache keys are renumbered so that each key still equals its row index.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.DataRowStatus;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchSelect;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItem;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemData;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemLoader;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnTheme;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayLineTheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingUniSearchTableViewGrid extends SwingUniSearchTableView {

	//region Fields
	private static final int ID_SCROLL_HEADER_FIXED = 1;
	/**
	 * View ids that the RelativeLayout rules use to place the scroll views next to each other. For
	 * example, the scrolling table sits BELOW ID_SCROLL_HEADER and RIGHT_OF ID_SCROLL_TABLE_FIXED,
	 * so each id must be distinct.
	 */
	private static final int ID_SCROLL_HEADER = 2;
	private static final int ID_SCROLL_TABLE_FIXED = 3;
	private static final int ID_SCROLL_TABLE = 4;
	private static final int ID_SCROLL_MULTI_SELECT = 5;

	/**
	 * Overlay holding a bitmap snapshot of the row being deleted. removeItem creates it once and
	 * reuses it after that, prepareRemoveItem animates it, and didRemoveItem hides it and recycles
	 * its bitmap.
	 */
	private ImageView singleDeleteItemImageView;

	// control properties
	private int headerHeight;
	/**
	 * Stays 0 unless some column definition has a non-empty aggregation and the header is shown.
	 * getTotalHeaderHeight adds it to headerHeight, which is also 0 when the display hides the
	 * header.
	 */
	private int subHeaderHeight;
	/**
	 * Number of leading columns placed in tableFixed: the display's fixed column count plus one
	 * when manageLineThemeIcon inserted an icon column. Columns 0..count-1 go to the fixed half
	 * and the rest to table, so every "columnIndex >= fixedColumnsCount" test below means "in the
	 * scrolling half".
	 */
	private int fixedColumnsCount;
	private Typeface headerFont;
	private Typeface subHeaderFont;
	private float headerFontSize;
	private int headerTextColor;
	private float subHeaderFontSize;
	private int subHeaderTextColor;
	private Drawable headerBackgroundImage;
	private Drawable subHeaderBackgroundImage;
	private boolean lineThemeIconPresent;
	private int width;

	/**
	 * Per-column pixel widths, with one entry for each column definition, created as zeros in
	 * initTable and written through setColumnWidth. columnWidthsCumulative holds each column's x
	 * start inside its own half, and the resize methods recompute it after a width changes.
	 */
	private ArrayList<Integer> columnWidths;
	private ArrayList<Integer> columnWidthsCumulative;
	/**
	 * Pixel step added or removed by the popup's plus and minus buttons, taken from the theme in
	 * dp (25 when the theme has no value).
	 */
	private int widthResizeAmount;

	/**
	 * The fixed half's scroll view is also the vertical position reference that the multi-select
	 * strip follows.
	 */
	private SwingTwoDimScrollView scrollViewTableFixed; // parte sinistra stabile (sx) - anche per gestione MultiSelect

	private SwingTwoDimScrollView scrollViewHeaderFixed;// headre parte sinistra stabile
	private SwingTwoDimScrollView scrollViewHeader;// header parte destra scrollabile
	private SwingUniSearchTableGrid tableFixed;// content table fixed part
	private SwingTwoDimScrollView scrollViewTableMultiSelect;
	private SwingUniSearchTableGridMultiSelect tableMultiSelect;

	/**
	 * Popup for the header cell last clicked. It is null until the first header click, and
	 * scrolling dismisses it while allowHideHeaderDisplayConfigOnScroll is true.
	 */
	private SwingUniSearchTableGridHeaderDisplayConfig headerDisplayConfig;

	/**
	 * Column under the last tap, or -1 for none. selectedColumnIndexWithXCoordinate fills it from
	 * the touch x position.
	 */
	private int selectedColumnIndex;
	/**
	 * Width in px of the multi-select strip. The click listener also uses it as the x limit: a tap
	 * on a group row whose raw x is at or below it toggles that group's selection instead of
	 * folding.
	 */
	private int multiSelectContentShift;

	/**
	 * Created on the UI thread in the constructor. onSizeChanged posts delayed messages to it so
	 * that several size changes in a row end in a single resizeTable.
	 */
	private HandlerSizeChanged handlerSizeChanged;

	/**
	 * Multi-select cells for the rows currently laid out. Data rows are keyed by primary key and
	 * group rows by getHierarchyGroupValue, so the two key sets share one map.
	 */
	private HashMap<String, SwingUniSearchTableGridCell> cellMultiSelectArray;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN. The matching ACTION_UP clears it and
	 * discards the tap if the finger moved more than touchThreshold on either axis.
	 */
	private Pair<Integer, Integer> touchEventDownTap;

	/**
	 * True once manageGroup found at least one grouped column. It switches itemCount, selectRow
	 * and rowIndexWithPrimaryKey to the original-order index maps.
	 */
	private boolean grouping;
	/**
	 * Maps the hierarchy key of a folded group row to the rows taken out of dataTable while it is
	 * folded, in display order. Nested folded groups keep their own lists inside these lists.
	 */
	private HashMap<String, ArrayList<SwingDataRow>> foldedRows;
	/**
	 * Primary key of the single-selected row when folding hid it. Unfolding the group that holds
	 * it turns it back into selectedRowIndex and resets it to null.
	 */
	private String selectedFoldedRowPrimaryKey;
	/**
	 * Both maps are built by manageGroup from the row order before any group row is inserted. One
	 * maps primary key to original index as a string; the other maps original index to primary
	 * key, or "" when a row has none.
	 */
	private HashMap<String, String> dataRowIDToDataRowIndex;
	private ArrayList<String> dataRowIndexToDataRowID;

	/**
	 * Saved widths in dp separated by ';'. initTable applies them only when the count matches the
	 * column definitions, including any icon column.
	 */
	private String columnsSizeString;
	private boolean allowHideHeaderDisplayConfigOnScroll;
	/**
	 * The platform's scaled touch slop, in px.
	 */
	private int touchThreshold;
	private final String TAG_MODULE = "Unisearch";

	/**
	 * Column refitted by setGridColumnMaxWidth whenever the view width changes, or -1 for none.
	 * resizeTableWithColIndex sets it.
	 */
	private int columnMaxWidthIndex;

	/**
	 * Headers of the scrolling and fixed halves. Each stays null when its half or the header is
	 * absent.
	 */
	private SwingUniSearchTableGridHeader header;
	private SwingUniSearchTableGridHeader headerFixed;
	//endregion

	//region Constructor
	public SwingUniSearchTableViewGrid(final Context context, final SwingAppliData appliData, final SwingUniSearchDisplay uniSearchDisplay,
									   String moduleName, String columnsSizeString) {
		// The fields set below must be ready before initTable runs at the end, which builds every
		// child view from the theme values and the display definition.
		super(context, appliData, uniSearchDisplay, moduleName);

		this.columnMaxWidthIndex = -1;

		this.foldedRows = new HashMap<>();

		this.dataRowIDToDataRowIndex = new HashMap<>();
		this.dataRowIndexToDataRowID = new ArrayList<>();

		// runOnUiThread runs at once when already on the UI thread and otherwise posts, so the
		// Handler is always bound to the main looper; off that thread the field may still be null
		// for a moment.
		appliData.getActivity().runOnUiThread((Runnable) () -> handlerSizeChanged = new HandlerSizeChanged());

		this.columnsSizeString = columnsSizeString;

		SwingUIThemeControl controlUI = this.appliData.getUITheme().themeControl("UniSearch");

		// Each theme value is a colour string from the "UniSearch" control, and the second
		// argument of stringToUIColor is the colour used when parsing fails.
		this.itemTextColor = SwingConvert.stringToUIColor(controlUI.controlParameter("Grid.Cell.Text.Color", "FFFFFF"), Color.WHITE);

		this.itemDefaultBackgroundColor = SwingConvert.stringToUIColor(controlUI.controlParameter("Grid.Cell.BackColor"), Color.TRANSPARENT);

		this.itemSelectedBackgroundColor = SwingConvert.stringToUIColor(controlUI.controlParameter("Grid.SelectedCell.BackColor", "D3D3D3"), Color.GRAY);

		// Weavy designs read a separate key for horizontal lines only.
		if (this.appliData.getUITheme().isDesignWeavy()) {
			this.linesColor = SwingConvert.stringToUIColor(controlUI.controlParameter("Grid.Horizontal.Line.Color", "D3D3D3"), Color.GRAY);
		} else {
			this.linesColor = SwingConvert.stringToUIColor(controlUI.controlParameter("Grid.Line.Color", "D3D3D3"), Color.GRAY);
		}

		int offsetVal = SwingConvert.stringToInteger(controlUI.controlParameter("Grid.MultiSelect.Image.OffScreenShift", "30"));
		int offset = SwingConvert.dpValueOf(offsetVal, this.getContext());

		// The theme value is in dp and becomes a pixel width here, which is both the strip width
		// and the tap limit for toggling group selection.
		multiSelectContentShift = SwingConvert.stringToInteger(controlUI.controlParameter("Grid.MultiSelect.ContentShift", "30"));
		multiSelectContentShift = SwingConvert.dpValueOf(multiSelectContentShift, this.getContext());

		this.allowHideHeaderDisplayConfigOnScroll = true;
		this.touchThreshold = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		initTable();
	}
	//endregion

	//region Public
	@Override
	public void changeInterfaceOrientation(boolean reloadData) {
	}

	/**
	 * Clears the highlight in both halves and, in multi-select mode, unticks every multi-select
	 * cell. Group cells use setSelected and data cells use setSelectedState, and then the visible
	 * cell images are refreshed. selectedRowsPrimaryKey is left unchanged here.
	 */
	@Override
	public void unselectAllItems() {
		if (table != null){
			table.unselectAllItems();
		}
		if (tableFixed != null){
			tableFixed.unselectAllItems();
		}

		if (selectionModeMultiple && cellMultiSelectArray != null){
			Iterator<SwingUniSearchTableGridCell> it = cellMultiSelectArray.values().iterator();
			while(it.hasNext()){
				SwingUniSearchTableGridCell cell = it.next();
				if (grouping){
					cell.setSelected(false);
				}else{
					cell.setSelectedState(false);
				}
			}

			try {
				updateMultiSelectCells();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clamps rowIndex into [0, itemCount-1]: with 10 items, 15 becomes 9 and -3 becomes 0. With
	 * grouping, rowIndex is a position in the original ungrouped order. It is turned into a
	 * primary key, the row's group is unfolded if needed, and the key is located again in the
	 * current table, group rows included. The returned dataRowIndex is that current position.
	 */
	@Override
	public int selectRow(int rowIndex, boolean wasDoubleTap, boolean needOnSelect, SwingUniSearchSelect options) {
		String pk = null;
		int dataRowIndex;
		rowIndex = Math.min(itemCount() - 1, Math.max(0, rowIndex));
		if (grouping){
			pk = dataRowIndexToDataRowID.get(rowIndex);
			// A key missing from the rows on screen means its row sits in some folded list. It is
			// unfolded here so that it can be highlighted and reported.
			if (isRowFolded(pk)){
				// if the row is folded it was reselected to unfold it and then reselected with its new index
				String dataRowIDFolded = getFoldedRowsKey(pk);
				if (dataRowIDFolded != null){
					// reunite rows folded with the father and after with table
					ArrayList<String> parentRowsFolded = new ArrayList<>();

					// find the row parent of the selected one
					// I have to select the parent
					int index = SwingStringEx.indexOf(";", dataRowIDFolded);// find the first parent
					while (index > 0) {
						String parent = SwingStringEx.substring(dataRowIDFolded, index + 1);
						if (foldedRows.get(parent) != null) parentRowsFolded.add(parent);
						index = SwingStringEx.indexOf(";", parent);
					}
					// inserting row to unfold in the right position (for visualisation)
					while(parentRowsFolded.size() > 0) {
						// Unfolds one group: find its group row by key and mark it unfolded, shift
						// the cache keys after it to make room, then insert the parked rows and
						// rename their cache entries.
						ArrayList<SwingDataRow> rowsToInsert = foldedRows.get(parentRowsFolded.get(parentRowsFolded.size() - 1));
						for (index = 0; index < dataTable.rows.size(); index++){
							SwingDataRow dataRow = dataTable.rows.get(index);
							if (dataRow instanceof SwingUniSearchTableGridDataRow){
								SwingUniSearchTableGridDataRow row = (SwingUniSearchTableGridDataRow) dataRow;
								String pkParent = row.getParentsGroupValue() != null ? row.getParentsGroupValue() : "" + row.getGroupValue();
								if (parentRowsFolded.get(parentRowsFolded.size() - 1).equals(pkParent)) {
									row.setFolded(false);
									break;
								}
							}
						}
						// The shift runs from the end downwards so that a renamed key never
						// overwrites a key still to be moved. Example: inserting 3 rows after
						// index 4 in 10 rows moves keys 9→12 down to 5→8.
						for (int i = dataTable.rows.size() - 1; i > index; i--) {
							updateItemCacheKeyFromKey(SwingConvert.integerToString(i), SwingConvert.integerToString(rowsToInsert.size() + i));
						}
						int indexDataRow = 0;
						while(rowsToInsert.size() > 0){
							// The last parked row goes in first, always at index+1, so the list
							// order is kept. The cache entry "key;n", made for the n-th folded
							// row, is renamed to index+1+n, which is where that row ends up.
							dataTable.rows.add(index + 1, rowsToInsert.get(rowsToInsert.size() - 1));
							updateItemCacheKeyFromKey(parentRowsFolded.get(parentRowsFolded.size() - 1) + ";" + indexDataRow,
									SwingConvert.integerToString(index + 1 + indexDataRow));
							indexDataRow++;
							rowsToInsert.remove(rowsToInsert.size() - 1);
						}
						// remove map folded rows
						foldedRows.remove(parentRowsFolded.get(parentRowsFolded.size() - 1));
						parentRowsFolded.remove(parentRowsFolded.size() - 1);
					}
					// reload folded rows in UI
					tableReloadData(false);
				}
			}
			// Position including group rows, which is what both grids and the listener expect.
			dataRowIndex = dataTable.uniSearchRowIndexWithPrimaryKey(pk);
		} else {
			try {
				// If the key lookup throws, pk stays null and the multi-select branch below is
				// skipped.
				pk = this.dataTable.rows.get(rowIndex).uniSearchGetPrimaryKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dataRowIndex = rowIndex;
		}

		// Both halves select the same data row so that the highlight spans the full width.
		// NO_VALUE uses the one-argument call, and any other option is passed through unchanged.
		if (table != null){
			if (options == SwingUniSearchSelect.NO_VALUE){
				table.selectItemWithDataRowIndex(dataRowIndex);
			} else {
				table.selectItemWithDataRowIndex(dataRowIndex, options);
			}
		}
		if (tableFixed != null) {
			if (options == SwingUniSearchSelect.NO_VALUE){
				tableFixed.selectItemWithDataRowIndex(dataRowIndex);
			} else {
				tableFixed.selectItemWithDataRowIndex(dataRowIndex, options);
			}
		}

		// Multi-select: NO_VALUE toggles the cell, and other options force SELECT or deselect.
		// selectedRowsPrimaryKey gets no duplicates and is left alone in single-delete mode, where
		// the listener receives tableViewDidTapSingleDelete instead.
		if (selectionModeMultiple) {
			if (pk != null) {
				SwingUniSearchTableGridCell cell = cellMultiSelectArray.get(pk);
				if (cell != null) {
					boolean toSelected = false;
					if (options == SwingUniSearchSelect.NO_VALUE) {
						if (!cell.isSelected()) {
							toSelected = true;
							if (grouping)
								cell.setSelected(true);
							else
								cell.setSelectedState(true);
							if (!selectionModeSingleDelete && !this.selectedRowsPrimaryKey.contains(pk)) {
								this.selectedRowsPrimaryKey.add(pk);
							}
						} else {
							if (grouping)
								cell.setSelected(false);
							else
								cell.setSelectedState(false);
							if (!this.selectionModeSingleDelete) this.selectedRowsPrimaryKey.remove(pk);
						}
					} else {
						toSelected = options == SwingUniSearchSelect.SELECT;
						if (grouping){
							cell.setSelected(toSelected);
						} else{
							cell.setSelectedState(toSelected);
						}

						if (!this.selectionModeSingleDelete) {
							if (this.selectedRowsPrimaryKey.contains(pk) && !toSelected) {
								this.selectedRowsPrimaryKey.remove(pk);
							} else if (!this.selectedRowsPrimaryKey.contains(pk) && toSelected) {
								this.selectedRowsPrimaryKey.add(pk);
							}
						}
					}
					cell.setImage(toSelected ? this.multiSelectionImageSelected : this.multiSelectionImageNotSelected);
				}
				if (this.selectionModeSingleDelete) listener.tableViewDidTapSingleDelete(pk);
			}
		}
		else if (options == SwingUniSearchSelect.NO_VALUE) {
			// Single selection: NO_VALUE always selects. Any option other than SELECT clears the
			// selection and reports row index -1 to the listener.
			selectedRowIndex = dataRowIndex;
		} else {
			selectedRowIndex = (options == SwingUniSearchSelect.SELECT ? dataRowIndex : -1);
			if (options != SwingUniSearchSelect.SELECT) {
				rowIndex = -1;
			}
		}

		// A tap handled by the click listener sets the column again from the touch x after this
		// returns.
		if (needOnSelect) {
			selectedColumnIndex = -1;
		}


		// The multi-select listener gets the full list of selected keys; the single-select
		// listener gets the row index and the row object at dataRowIndex.
		if (!selectionModeSingleDelete) {
			if (selectionModeMultiple) {
				listener.tableViewDidChangeMultiSelection(getMultiSelectionPrimaryKeys());
			} else {
				listener.tableViewDidSelectRowIndex(rowIndex, dataTable.rows.get(dataRowIndex), wasDoubleTap);
			}
		}

		return dataRowIndex;
	}

	/**
	 * With grouping, returns the original ungrouped index stored by manageGroup, or -1 for an
	 * unknown key. Without grouping, returns the position in dataTable.
	 */
	@Override
	public int rowIndexWithPrimaryKey(String pk){
		if (grouping){
			String dataRowIndex = dataRowIDToDataRowIndex.get(pk);
			if (dataRowIndex != null && !dataRowIndex.isEmpty()) return SwingConvert.stringToInteger(dataRowIndex);
			else return -1;
		} else{
			return dataTable.uniSearchRowIndexWithPrimaryKey(pk);
		}
	}

	/**
	 * Returns "" when no column is selected (-1).
	 */
	public String selectedColumnName() {
		if (selectedColumnIndex > -1 && uniSearchDisplay.getColumnDefinitions().get(selectedColumnIndex) != null) {
			return uniSearchDisplay.getColumnDefinitions().get(selectedColumnIndex).getFieldName();
		} else {
			return "";
		}
	}

	/**
	 * With grouping, counts only rows that had a primary key in the original order; group rows and
	 * rows folded away still count toward that original total. This is the range selectRow clamps
	 * to.
	 */
	@Override
	public int itemCount() {
		int counter;
		if (grouping) {
			counter = dataRowIDToDataRowIndex.size();
		} else {
			counter = dataTable.rows.size();
		}
		return counter;
	}

	/**
	 * True when grouping has inserted group rows and cleared grouped field values, so dataTable no
	 * longer matches the data that was loaded.
	 */
	@Override
	public boolean isDataTableAltered() {
		return this.grouping;
	}

	@Override
	public void scrollToRowIndex(int row, boolean animated){
		// Centres the row vertically: y = row*rowHeight + rowHeight/2 - viewportHeight/2, clamped
		// to [0, contentHeight - viewportHeight]. With rowHeight 100, row 20, viewport 600 and
		// content 5000: 2000+50-300 = 1750. The bound check counts group rows too.
		if (dataTable == null || row < 0 || row >= dataTable.rows.size()) return;
		if (table != null) {
			int posY = Math.max(0, Math.min(scrollViewTable.getChildAt(0).getHeight() - scrollViewTable.getHeight(),
					(rowHeight * row) + Math.round((float) rowHeight / 2) - Math.round((float) scrollViewTable.getHeight() / 2)));
			if (animated){
				scrollViewTable.smoothScrollTo(scrollViewTable.getScrollX(), posY);
			} else {
				scrollViewTable.scrollTo(scrollViewTable.getScrollX(), posY);
			}
		}
		if (tableFixed != null) {

			// The fixed half is moved to the same y with x left at 0.
			int posY = Math.max(0, Math.min(scrollViewTableFixed.getChildAt(0).getHeight() - scrollViewTableFixed.getHeight(),
					(rowHeight * row) + Math.round((float) rowHeight / 2) - Math.round((float) scrollViewTableFixed.getHeight() / 2)));
			if (animated){
				scrollViewTableFixed.smoothScrollTo(0, posY);
			} else {
				scrollViewTableFixed.scrollTo(0, posY);
			}
		}
	}

	// region Protected
	@Override
	protected void initTable() {
		// Every theme size below is in dp and is converted to px. When the "UniSearch" control is
		// missing, the literal defaults are used.
		selectedRowIndex = NO_ROW_SELECTED;
		selectedColumnIndex = -1;

		// Initialize values from theme
		SwingUIThemeControl controlUI = this.appliData.getUITheme().themeControl("UniSearch");

		int widthResize = (controlUI != null) ? SwingConvert.stringToInteger(controlUI.controlParameter("Grid.Column.Width.Resize.Amount", "25")) : 25;
		widthResizeAmount = SwingConvert.dpValueOf(widthResize, this.getContext());


		//Header
		if (!uniSearchDisplay.isHideHeader()) {
			// The header is configured only when shown; headerHeight 0 later stops both header
			// scroll views from being created.
			int hHeaderHeight = (controlUI != null) ? SwingConvert.stringToInteger(controlUI.controlParameter("Grid.Header.Height", "50")) : 50;
			headerHeight = SwingConvert.dpValueOf(hHeaderHeight, this.getContext());

			String headerFontName = (controlUI != null) ? controlUI.controlParameter("Grid.Header.FontName", "Helvetica-Regular") : "Helvetica-Regular";
			int hFontSize = (controlUI != null) ? SwingConvert.stringToInteger(controlUI.controlParameter("Grid.Header.FontSize", "17")) : 17;
			headerFontSize = SwingConvert.dpValueOf((float)hFontSize, this.getContext());

			headerFont = SwingFontManager.getFont(headerFontName, this.getContext());
			headerTextColor = (controlUI != null) ? SwingConvert.stringToUIColor(controlUI.controlParameter("Grid.Header.Text.Color", "FFFFFF")) : Color.WHITE;
		} else {
			headerHeight = 0;
		}

		// rowHeight must be known before manageLineThemeIcon, which uses it as the width of the
		// square icon column.
		rowHeight = (controlUI != null) ? SwingConvert.stringToInteger(controlUI.controlParameter("Grid.Row.Height", "50")) : 50;
		rowHeight = SwingConvert.dpValueOf(rowHeight, this.getContext());

		this.headerBackgroundImage = this.appliData.getUITheme().themeImageDrawable("UniSearchGridHeaderBackground");

		// May insert a column at index 0, so it has to run before the column counts, width lists
		// and saved sizes below are read.
		manageLineThemeIcon();

		// The strip is created before the tables. The RIGHT_OF rules that point at it use
		// alignWithParent, so they fall back to the parent's edge when the strip is absent or
		// GONE.
		if (selectionModeMultiple) {
			addMultiSelect();
		}

		// Flags each column whose themes contain an image code, including the icon column just
		// added.
		this.checkColumnsThemeImageSpecified();

		// Resize columns if settings are present
		if (columnsSizeString != null) {
			// Example: "120;80;200" with three columns sets them to 120, 80 and 200 dp in px. A
			// different count ignores the string entirely.
			String[] columnsSize = SwingStringEx.split(columnsSizeString, ";");
			if (columnsSize.length == uniSearchDisplay.getColumnDefinitions().size()) {
				for (int i = 0; i < uniSearchDisplay.getColumnDefinitions().size(); i++){
					uniSearchDisplay.getColumnDefinitions().get(i).setColumnWidth(
							SwingConvert.dpValueOf(SwingConvert.stringToInteger(columnsSize[i]), this.getContext()));
					setWidthColum(
							SwingConvert.dpValueOf(SwingConvert.stringToInteger(columnsSize[i]), this.getContext()));
				}
			}
		}

		// Determinate fixed columns count
		 fixedColumnsCount = uniSearchDisplay.getFixedColumn() + (lineThemeIconPresent ? 1 : 0);

		// Create collections to store columns width
		columnWidths = new ArrayList<Integer>();
		// One zero entry per column. The real widths arrive later through setColumnWidth and
		// setColumnWidthCumulative.
		columnWidthsCumulative = new ArrayList<Integer>();

		for (int i = 0; i < uniSearchDisplay.getColumnDefinitions().size(); i++) {
			columnWidths.add(0);
			columnWidthsCumulative.add(0);
		}

		// Set sub header height if it needs to
		subHeaderHeight = 0;

		// The sub-header theme is read once, at the first aggregated column; later aggregated
		// columns add nothing.
		if (!uniSearchDisplay.isHideHeader()) {
			for (SwingUniSearchDisplayColumnDefinition cd : uniSearchDisplay.getColumnDefinitions()) {
				if (cd.getAggregation() != null && cd.getAggregation().length() > 0 ) {
					int sheaderHeight = (controlUI != null) ? SwingConvert.stringToInteger(controlUI.controlParameter("Grid.SubHeader.Height", "30")) : 30;
					subHeaderHeight = SwingConvert.dpValueOf(sheaderHeight, this.getContext());

					String subHeaderFontName = (controlUI != null) ? controlUI.controlParameter("Grid.SubHeader.FontName", "Helvetica-Regular") : "Helvetica-Regular";
					int sFontSize = (controlUI != null) ? SwingConvert.stringToInteger(controlUI.controlParameter("Grid.SubHeader.FontSize", "17")) : 17;
					subHeaderFontSize = SwingConvert.dpValueOf(sFontSize, this.getContext());

					subHeaderFont = SwingFontManager.getFont(subHeaderFontName, this.getContext());
					subHeaderTextColor = (controlUI != null) ? SwingConvert.stringToUIColor(controlUI.controlParameter("Grid.SubHeader.Text.Color", "FFFFFF")) : Color.WHITE;
					subHeaderBackgroundImage = appliData.getUITheme().themeImageDrawable("UniSearchGridSubHeaderBackground");
					break;
				}
			}
		}

		// Create fixed scrollViews and tables
		if (fixedColumnsCount > 0) {
			// The fixed half is built only when at least one column is fixed. It uses the
			// SwingUniSearchTableGrid constructor with the fixed flag true.
			tableFixed = new SwingUniSearchTableGrid(this.getContext(), appliData, this, true, uniSearchDisplay, this.appliData.getUITheme(), appliData.getTranslator());

			scrollViewTableFixed = new SwingTwoDimScrollView(this.getContext(), appliData);
			scrollViewTableFixed.setId(ID_SCROLL_TABLE_FIXED);
			RelativeLayout.LayoutParams scrollViewTableLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The fixed table sits below the fixed header, to the right of the multi-select strip,
			// and stretches to the bottom.
			scrollViewTableLayout.addRule(RelativeLayout.BELOW, ID_SCROLL_HEADER_FIXED);
			scrollViewTableLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			scrollViewTableLayout.addRule(RelativeLayout.RIGHT_OF, ID_SCROLL_MULTI_SELECT);
			scrollViewTableLayout.alignWithParent = true;
			scrollViewTableFixed.setLayoutParams(scrollViewTableLayout);

			scrollViewTableFixed.setName("SwingUniSearchTableGrid_fixed");
			scrollViewTableFixed.setFillViewport(true);
			scrollViewTableFixed.enableVerticalScrolling();
			// Horizontal scrolling is allowed on the fixed half only when every column is fixed,
			// because then no scrolling half exists to carry the horizontal offset.
			if (uniSearchDisplay.getColumnDefinitions().size() == fixedColumnsCount) { // Se le colonne definite per UniSearch sono tutte fisse
				scrollViewTableFixed.enableHorizontalScrolling();
			} else {
				scrollViewTableFixed.disableHorizontalScrolling();
			}
			scrollViewTableFixed.setScrollViewListener(this);
			// The grid content starts at 1 px high; FrameLayout params are used because it is the
			// child of a scroll view.
			tableFixed.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			scrollViewTableFixed.addView(tableFixed);

			tableFixed.setOnTouchListener(new SwingUnisearchTableClickListener());

			addView(scrollViewTableFixed);

			// Column range is inclusive: columns 0 through fixedColumnsCount-1.
			this.tableFixed.initGrid(0, fixedColumnsCount - 1, this.scrollViewTableFixed);

			// Header scroll views ignore user input and have no listener, so they move only
			// through scrollTo from onScrollChanged and never start a scroll sync themselves.
			if (headerHeight > 0 ) {
				headerFixed = new SwingUniSearchTableGridHeader(this.getContext(), this, true, uniSearchDisplay, this.appliData.getUITheme(), appliData.getTranslator());
				headerFixed.setHeaderClickListener(new HeaderCellClickListener());
				headerFixed.initHeaders(this.appliData, 0, fixedColumnsCount - 1);

				if (subHeaderHeight > 0) {
					headerFixed.initSubHeaders(0, fixedColumnsCount - 1);
				}

				scrollViewHeaderFixed = new SwingTwoDimScrollView(this.getContext(), appliData);
				scrollViewHeaderFixed.setId(ID_SCROLL_HEADER_FIXED);
				RelativeLayout.LayoutParams scrollViewHeaderLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				scrollViewHeaderLayout.addRule(RelativeLayout.RIGHT_OF, ID_SCROLL_MULTI_SELECT);
				scrollViewHeaderLayout.alignWithParent = true;
				scrollViewHeaderFixed.setLayoutParams(scrollViewHeaderLayout);

				scrollViewHeaderFixed.setName("SwingUniSearchTableGridHeader_fixed");
				scrollViewHeaderFixed.setFillViewport(true);
				scrollViewHeaderFixed.disableVerticalScrolling();
				scrollViewHeaderFixed.enableHorizontalScrolling();
				scrollViewHeaderFixed.setScrollViewListener(null);
				scrollViewHeaderFixed.setEnableUserActions(false);

				headerFixed.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				scrollViewHeaderFixed.addView(headerFixed);

				setHeaderFixed(headerFixed);

				addView(scrollViewHeaderFixed);
			}
		}


		// Create non fixed scrollViews and tables if needs it
		if (uniSearchDisplay.getColumnDefinitions().size() > fixedColumnsCount) {
			// The scrolling half holds columns fixedColumnsCount through the last column. It is
			// created only when such columns exist.
			table = new SwingUniSearchTableGrid(this.getContext(), appliData, this, false, uniSearchDisplay, this.appliData.getUITheme(), appliData.getTranslator());

			scrollViewTable = new SwingTwoDimScrollView(this.getContext(), appliData);
			scrollViewTable.setId(ID_SCROLL_TABLE);
			RelativeLayout.LayoutParams scrollViewTableLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Below the scrolling header and right of the fixed table; alignWithParent covers a
			// missing fixed half or header.
			scrollViewTableLayout.addRule(RelativeLayout.BELOW, ID_SCROLL_HEADER);
			scrollViewTableLayout.addRule(RelativeLayout.RIGHT_OF, ID_SCROLL_TABLE_FIXED);
			scrollViewTableLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			scrollViewTableLayout.alignWithParent = true;
			scrollViewTable.setLayoutParams(scrollViewTableLayout);

			scrollViewTable.setName("SwingUniSearchTableGrid");
			scrollViewTable.setFillViewport(true);
			scrollViewTable.enableVerticalScrolling();
			scrollViewTable.enableHorizontalScrolling();
			scrollViewTable.setScrollViewListener(this);
			table.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			scrollViewTable.addView(table);
			table.setOnTouchListener(new SwingUnisearchTableClickListener());
			addView(scrollViewTable);

			((SwingUniSearchTableGrid) table).initGrid(fixedColumnsCount, uniSearchDisplay.getColumnDefinitions().size() - 1, scrollViewTable);

			if (headerHeight > 0 ) {
				header = new SwingUniSearchTableGridHeader(this.getContext(), this, false, uniSearchDisplay, this.appliData.getUITheme(), appliData.getTranslator());
				header.setHeaderClickListener(new HeaderCellClickListener());
				header.initHeaders(this.appliData, fixedColumnsCount, uniSearchDisplay.getColumnDefinitions().size() - 1);

				if (subHeaderHeight > 0) {
					header.initSubHeaders(fixedColumnsCount, uniSearchDisplay.getColumnDefinitions().size() - 1);
				}

				scrollViewHeader = new SwingTwoDimScrollView(this.getContext(), appliData);
				scrollViewHeader.setId(ID_SCROLL_HEADER);

				RelativeLayout.LayoutParams scrollViewHeaderLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				scrollViewHeaderLayout.addRule(RelativeLayout.RIGHT_OF, ID_SCROLL_HEADER_FIXED);
				scrollViewHeader.setLayoutParams(scrollViewHeaderLayout);

				scrollViewHeader.setName("SwingUniSearchTableGridHeader");
				scrollViewHeader.setFillViewport(true);
				// Both directions are disabled here; onScrollChanged sets this header's x to the
				// table's x.
				scrollViewHeader.disableHorizontalScrolling();
				scrollViewHeader.disableVerticalScrolling();
				scrollViewHeader.setScrollViewListener(null);
				scrollViewHeader.setEnableUserActions(false);

				header.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				scrollViewHeader.addView(header);


				addView(scrollViewHeader);


			}
		}

		// With both halves present, the fixed grid has its item-loading flag turned off.
		if (tableFixed != null && table != null) {
			tableFixed.setiHaveToLoadItems(false);
		}
	}

	/**
	 * Moves every line-theme image into one synthetic leading column whose width is rowHeight.
	 * Each line theme that has an image becomes a column theme with the same field, operator and
	 * activation value. A line theme without background colours is removed; one with a background
	 * colour is kept with its images nulled.
	 */
	private void manageLineThemeIcon() {
		lineThemeIconPresent = false;
		SwingUniSearchDisplayColumnDefinition iconColumnDefinition = null;

		// Move line theme images into a leading icon column
		int i = 0;
		// The index advances only for line themes without images. A removed theme shifts the list
		// onto i, and a kept theme comes back with its images cleared, so the next pass over the
		// same i sees no image and moves on.
		while (i < uniSearchDisplay.getLineThemes().size()) {
			SwingUniSearchDisplayLineTheme lineTheme = uniSearchDisplay.getLineThemes().get(i);
			if ((lineTheme.getCodeImage() != null && lineTheme.getCodeImage().length() > 0)
					|| (lineTheme.getDynamicCodeImage() != null && lineTheme.getDynamicCodeImage().length() > 0)) {
				if (iconColumnDefinition == null) {
					iconColumnDefinition = new SwingUniSearchDisplayColumnDefinition();
					iconColumnDefinition.setColumnWidth(rowHeight);
					iconColumnDefinition.getColumnThemes().clear();
					lineThemeIconPresent = true;
				}
				SwingUniSearchDisplayColumnTheme columnTheme = new SwingUniSearchDisplayColumnTheme();
				columnTheme.setCodeImage(lineTheme.getCodeImage());
				columnTheme.setDynamicCodeImage(lineTheme.getDynamicCodeImage());
				columnTheme.setFieldName(lineTheme.getFieldName());
				columnTheme.setOperatorType(lineTheme.getOperatorType());
				columnTheme.setActivationValue(lineTheme.getActivationValue());
				iconColumnDefinition.getColumnThemes().add(columnTheme);

				if (lineTheme.getBackgroundColor() == null && lineTheme.getDynamicBackgroundColor() == null) {
					uniSearchDisplay.getLineThemes().remove(lineTheme);
				} else {
					// keep the line theme for its background only
					lineTheme.setCodeImage(null);
					lineTheme.setDynamicCodeImage(null);
				}
				continue;
			}
			i++;
		}
		if (iconColumnDefinition != null) {
			uniSearchDisplay.getColumnDefinitions().add(0, iconColumnDefinition);
		}
	}

	@Override
	protected void releaseImages() {
	}

	@Override
	public Rect getItemImageSize() {
		return null;
	}

	/**
	 * Deleting a visible row: take a snapshot of it across both halves as an overlay, remove the
	 * row from the cache and data, remove group rows left empty when grouping, renumber the cache
	 * keys after it, then start the removal animation. Rows not on screen in either half are not
	 * removed here.
	 */
	@Override
	protected void removeItem(int dataRowIndex, String primaryKey) {
		final SwingUniSearchTableItem visibleItemFixed = tableFixed != null ? tableFixed.getVisibleItem(dataRowIndex) : null;
		final SwingUniSearchTableItem visibleItemTable = table != null ? table.getVisibleItem(dataRowIndex) : null;

		if (visibleItemFixed != null || visibleItemTable != null) {
			Bitmap cache = null;
			Rect globalRect = new Rect();
			// Renders the whole view, then crops the union of the row's rects in both halves. The
			// union is converted from screen coordinates to view-local ones by subtracting the
			// view's origin: a row at screen (0,400)-(1080,500) in a view at (0,200) becomes
			// (0,200)-(1080,300).
			try {
				this.setDrawingCacheEnabled(true);
				this.buildDrawingCache();
				cache = Bitmap.createBitmap(this.getDrawingCache());

				Rect rectTable = new Rect();

				if (visibleItemFixed != null) {
					visibleItemFixed.getGlobalVisibleRect(globalRect);
				}

				if (visibleItemTable != null) {
					visibleItemTable.getGlobalVisibleRect(rectTable);
				}

				globalRect.union(rectTable);

				Rect main = new Rect();
				this.getGlobalVisibleRect(main);
				globalRect.offset(-main.left, -main.top);

				Bitmap tempBitmap = Bitmap.createBitmap(cache, globalRect.left, globalRect.top, globalRect.width(), globalRect.height());
				// createBitmap can return the source itself when the crop covers it completely, so
				// the full cache is recycled only when a distinct bitmap came back.
				if (tempBitmap != cache){
					cache.recycle();
					cache = tempBitmap;
				}

				this.setDrawingCacheEnabled(false);
			} catch (Exception err) {
				err.printStackTrace();
			}

			RelativeLayout.LayoutParams layoutParam = null;
			boolean needToAdd = false;
			if (singleDeleteItemImageView == null){
				singleDeleteItemImageView = new ImageView(this.getContext());
				layoutParam = new RelativeLayout.LayoutParams(globalRect.width(), globalRect.height());
				needToAdd = true;
			} else {
				layoutParam = (RelativeLayout.LayoutParams)singleDeleteItemImageView.getLayoutParams();
				layoutParam.width = globalRect.width();
				layoutParam.height = globalRect.height();
			}
			layoutParam.leftMargin = globalRect.left;
			layoutParam.topMargin = globalRect.top;

			this.singleDeleteItemImageView.setLayoutParams(layoutParam);
			if (needToAdd) this.addView(singleDeleteItemImageView);
			this.singleDeleteItemImageView.setImageBitmap(cache);
			this.singleDeleteItemImageView.setVisibility(View.VISIBLE);

			// In multi-select mode the row's tick cell is dropped, so no cell remains for a key
			// that no longer exists.
			if (primaryKey != null) {
				SwingUniSearchTableGridCell multiSelectCell = cellMultiSelectArray.get(primaryKey);
				if (multiSelectCell != null) {
					tableMultiSelect.removeView(multiSelectCell);
					cellMultiSelectArray.remove(primaryKey);
				}
			}
			if (visibleItemFixed != null) {
				tableFixed.removeVisibleItem(visibleItemFixed, false, true);
			}
			if (visibleItemTable != null) {
				table.removeVisibleItem(visibleItemTable, false, true);
			}
			cacheItemsData.removeObjectWithKey(SwingConvert.integerToString(dataRowIndex));

			dataTable.rows.remove(dataTable.rows.get(dataRowIndex));
			// Number of rows removed, starting with the data row itself; it is the shift applied
			// to later cache keys.
			int counter = 1;

			// When the next row is a group row, or the end has been reached, the groups above may
			// now be empty. columnOfTheGroup is the level of that next group row, or -1 at the
			// end.
			if (grouping) {
				if ((dataRowIndex >= dataTable.rows.size() || dataTable.rows.get(dataRowIndex) instanceof SwingUniSearchTableGridDataRow)) {
					int columnOfTheGroup = -1;
					if (dataRowIndex < dataTable.rows.size() && dataTable.rows.get(dataRowIndex) instanceof  SwingUniSearchTableGridDataRow) {
						SwingUniSearchTableGridDataRow dataRow = (SwingUniSearchTableGridDataRow) dataTable.rows.get(dataRowIndex);
						columnOfTheGroup = dataRow.getGroupColumnIndex();
					}
					// remove the group rows left without data rows
					int index = dataRowIndex - 1;
					// Walks up through unfolded group rows whose level is at or below the next
					// group's level and removes each one. Example: rows [G0, G1, d] with d deleted
					// at the end gives level -1, so G1 and G0 go and counter becomes 3. If a
					// level-1 group follows, only G1 goes, because G0 has level 0.
					while (index >= 0 && dataTable.rows.get(index) instanceof SwingUniSearchTableGridDataRow && !((SwingUniSearchTableGridDataRow) dataTable.rows.get(index)).isFolded()
							&& columnOfTheGroup <= ((SwingUniSearchTableGridDataRow) dataTable.rows.get(index)).getGroupColumnIndex()) {
						SwingUniSearchTableItem singleItemTableFixed = tableFixed != null ? tableFixed.getVisibleItem(index) : null;
						SwingUniSearchTableItem singleItemTable = table != null ? table.getVisibleItem(index) : null;

						if (singleItemTableFixed != null) {
							tableFixed.removeVisibleItem(singleItemTableFixed, true, false);
						}

						if (singleItemTable != null) {
							table.removeVisibleItem(singleItemTable, true, true);
						}
						cacheItemsData.removeObjectWithKey(SwingConvert.integerToString(index));

						dataTable.rows.remove(dataTable.rows.get(index));
						counter++;
						index--;
					}
				}
			}
			// The old keys after the removed block move down by counter, in ascending order,
			// because each target key has already been freed. Example: one row removed at 3 in 10
			// rows moves keys 4..9 to 3..8.
			for (int i = dataRowIndex + 1; i < dataTable.rows.size() + counter; i++) {
				updateItemCacheKeyFromKey(SwingConvert.integerToString(i), SwingConvert.integerToString(i - counter));
			}
			// Hands the first removed index and the number of removed rows to the base class's
			// animated removal.
			removeItemAnimated(dataRowIndex, counter);
		}
	}

	/**
	 * Slides the snapshot left by its own width while fading it to 30% opacity over 300 ms. The
	 * base class's stop listener is attached, and then each half prepares its own removal
	 * animation for the same range.
	 */
	@Override
	public void prepareRemoveItem(int rowIndex, int numDeleted) {
		long duration = 300;

		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.3f);
		TranslateAnimation transAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);

		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.setDuration(duration);
		animSet.setAnimationListener(new SwingUniSearchTableView.SwingRemoveItemAnimationDidStopListener());
		animSet.addAnimation(alphaAnim);
		animSet.addAnimation(transAnim);

		singleDeleteItemImageView.startAnimation(animSet);

		if (tableFixed != null) {
			tableFixed.prepareRemoveItem(rowIndex, numDeleted);
		}
		if (table != null) {
			table.prepareRemoveItem(rowIndex, numDeleted);
		}
		int index = table != null ? table.getLastVisibleItemDataRowIndex() : tableFixed.getLastVisibleItemDataRowIndex();
		for (int i = rowIndex; i <= index; i++) {
			SwingDataRow r = dataTable.rows.get(i);
			String pk = null;

			if (grouping && r instanceof SwingUniSearchTableGridDataRow){
				pk = ( this.selectionModeSingleDelete ? null : getHierarchyGroupValue((SwingUniSearchTableGridDataRow) r) );
			} else {
				try {
					pk = r.uniSearchGetPrimaryKey();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (pk != null) {
				SwingUniSearchTableGridCell multiSelectCell = cellMultiSelectArray.get(pk);
			}
		}
	}

	/**
	 * Hides the overlay and recycles its bitmap in a posted runnable, which runs after the hide
	 * has been queued. Then it refreshes the aggregates, reloads both halves, rebuilds the
	 * multi-select cells and releases the blocking view.
	 */
	@Override
	public void didRemoveItem() {
		this.singleDeleteItemImageView.setVisibility(View.INVISIBLE);
		this.singleDeleteItemImageView.post(new Runnable() {
			@Override
			public void run() {
				try {
					BitmapDrawable bd = (BitmapDrawable)SwingUniSearchTableViewGrid.this.singleDeleteItemImageView.getDrawable();
					Bitmap b = bd.getBitmap();
					SwingUniSearchTableViewGrid.this.singleDeleteItemImageView.setBackgroundDrawable(null);
					b.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		refreshSubHeaders(false);
		tableReloadData(false);
		setTableMultiSelectData();
		blockingView.hide();
	}

	/**
	 * refreshSubHeaders(true) recomputes the aggregates and reloads cached group rows. The row
	 * itself is reloaded in the scrolling half when there is one, otherwise in the fixed half.
	 */
	@Override
	public void reloadItem(int rowIndex) {
		refreshSubHeaders(true);
		if (table != null) {
			table.reloadItemWithDataRowIndex(rowIndex);
		} else if (tableFixed != null) {
			tableFixed.reloadItemWithDataRowIndex(rowIndex);
		}
	}

	public void setGridColumnWidth(int width, int columnIndex) {
		int newWidth = 0;
		// A width of 0 or less becomes 0; anything else is at least 20 dp. A request of 10 px
		// therefore becomes 20 dp in px.
		if (width > 0) {
			newWidth = Math.max(width, SwingConvert.dpValueOf(20, this.getContext()));
		}

		// No-op when the width does not change. Otherwise diff is what the table, header and grid
		// widths are adjusted by.
		int diff = newWidth - getColumnWidth(columnIndex);
		if (diff == 0) return;

		setColumnWidth(columnIndex, newWidth);

		// The cumulative x starts are recomputed only from the next column to the end of the
		// column's own half, because each half has its own coordinate system starting at 0.
		int startIndex = columnIndex + 1;

		int endIndex;
		if (columnIndex > fixedColumnsCount - 1) {
			endIndex = uniSearchDisplay.getColumnDefinitions().size() - 1;
		} else {
			endIndex = fixedColumnsCount - 1;
		}
		int separatorOffset = 0;
		for (int i = startIndex; i <= endIndex; i++) {
			separatorOffset = (i == fixedColumnsCount) ? 1 : 0;
			setColumnWidthCumulative(i, getColumnWidthCumulative(i - 1) + getColumnWidth(i - 1) + separatorOffset);
		}

		// Scrolling half: the table widens by diff and the scroll view width follows it. The
		// header and grid resize the column, and after the next layout pass a one-shot listener
		// calls updateTableScroll so that visible items match the new widths.
		if (columnIndex >= fixedColumnsCount) {
			FrameLayout.LayoutParams layoutParamsTable = (FrameLayout.LayoutParams)table.getLayoutParams();
			layoutParamsTable.width += diff;
			int newTableWidth = layoutParamsTable.width;
			table.setLayoutParams(layoutParamsTable);

			if (header != null)
				header.resizeHeader(columnIndex);
			((SwingUniSearchTableGrid) table).resizeColumnWidth(columnIndex, diff);

			ViewGroup.LayoutParams layoutParamsScroll = scrollViewTable.getLayoutParams();
			layoutParamsScroll.width = newTableWidth;
			scrollViewTable.setLayoutParams(layoutParamsScroll);

			ViewTreeObserver vtoTable = scrollViewTable.getViewTreeObserver();
			if (vtoTable.isAlive())
				vtoTable.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						SwingUtility.removeOnGlobalLayoutListener(SwingUniSearchTableViewGrid.this, this);
						table.updateTableScroll();
					}
				});

			// The popup is closed when the resized column lies before the first visible column.
			if (((SwingUniSearchTableGrid)table).getFirstVisibleColumnIndex() > columnIndex) {
				try {
					headerDisplayConfig.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Fixed half: besides the fixed grid, the scrolling half is refreshed after layout
			// too, because it is laid out RIGHT_OF the fixed table and moves when that table's
			// width changes.
			FrameLayout.LayoutParams layoutParamsTable = (FrameLayout.LayoutParams)tableFixed.getLayoutParams();
			layoutParamsTable.width += diff;
			tableFixed.setLayoutParams(layoutParamsTable);

			headerFixed.resizeHeader(columnIndex);
			tableFixed.resizeColumnWidth(columnIndex, diff);

			ViewTreeObserver vtoTable = scrollViewTableFixed.getViewTreeObserver();
			if (vtoTable.isAlive())
				vtoTable.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						SwingUtility.removeOnGlobalLayoutListener(SwingUniSearchTableViewGrid.this, this);
						tableFixed.updateTableScroll();
					}
				});

			if (scrollViewTable != null && table != null) {
				ViewTreeObserver vtoScroll = scrollViewTable.getViewTreeObserver();
				if (vtoScroll.isAlive())
					vtoScroll.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							SwingUtility.removeOnGlobalLayoutListener(SwingUniSearchTableViewGrid.this, this);
							table.updateTableScroll();
						}
					});
			}
		}
	}

	/**
	 * Variant taking the column first. An out-of-range index shows an info message and nothing
	 * else happens. The new width is also written into the column definition, so later reloads
	 * keep it.
	 */
	public void setGridColumnWidthWithIndex(int columnIndex, int width) {
		if (columnIndex >= 0 && columnIndex <= columnWidths.size() - 1){
			if (width > 0) width = Math.max(width, 20);
			int diff = width - columnWidths.get(columnIndex);
			if (diff == 0) return;

			// Set new column width and set new columns cumulative width
			setColumnWidth(columnIndex, width);
			// The cumulative starts are recomputed to the last column, adding 1 at the first
			// scrolling column. Example: two fixed columns with widths [50,60,70,80] and
			// cumulative[1]=50 give cumulative[2] = 50+60+1 = 111.
			for (int i = columnIndex + 1; i < uniSearchDisplay.getColumnDefinitions().size(); i++) {
				setColumnWidthCumulative(i, getColumnWidthCumulative(i - 1) + getColumnWidth(i - 1) + (i == fixedColumnsCount ? 1 : 0));
			}

			SwingUniSearchDisplayColumnDefinition columnDefinition = uniSearchDisplay.getColumnDefinitions().get(columnIndex);
			columnDefinition.setColumnWidth(width);
			uniSearchDisplay.getColumnDefinitions().set(columnIndex, columnDefinition);

			if (columnIndex >= fixedColumnsCount) {
				FrameLayout.LayoutParams layoutParamsTable = (FrameLayout.LayoutParams)table.getLayoutParams();
				layoutParamsTable.width += diff;
				table.setLayoutParams(layoutParamsTable);

				// The scroll view takes the table's current width while the table is narrower than
				// the viewport, and the viewport width otherwise.
				int scrollViewWidth = scrollViewTable.getWidth();
				int newTableWidth = layoutParamsTable.width < scrollViewWidth ? table.getWidth() : scrollViewWidth;
				ViewGroup.LayoutParams layoutParamsScroll = scrollViewTable.getLayoutParams();
				layoutParamsScroll.width = newTableWidth;
				scrollViewTable.setLayoutParams(layoutParamsScroll);

				if (header != null)
					header.resizeHeader(columnIndex);
				((SwingUniSearchTableGrid)table).resizeColumnWidth(columnIndex, diff);

				// Measures with unspecified bounds, which applies the new params before the layout
				// pass that triggers the one-shot listener.
				scrollViewTable.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				ViewTreeObserver vtoTable = scrollViewTable.getViewTreeObserver();
				if (vtoTable.isAlive())
					vtoTable.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							SwingUtility.removeOnGlobalLayoutListener(SwingUniSearchTableViewGrid.this, this);
							table.updateTableScroll();
						}
					});

				//	dismiss header display config
				if (((SwingUniSearchTableGrid)table).getFirstVisibleColumnIndex() > columnIndex) {
					if (headerDisplayConfig != null) {
						headerDisplayConfig.dismiss();
					}
				}
				table.updateTableForColumnsWidth();
			} else {
				// Resize fixed table, resize header, resize content table
				FrameLayout.LayoutParams layoutParamsTable = (FrameLayout.LayoutParams)tableFixed.getLayoutParams();
				layoutParamsTable.width += diff;
				tableFixed.setLayoutParams(layoutParamsTable);

				headerFixed.resizeHeader(columnIndex);
				tableFixed.resizeColumnWidth(columnIndex, diff);

				ViewTreeObserver vtoTable = scrollViewTableFixed.getViewTreeObserver();
				if (vtoTable.isAlive())
					vtoTable.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							SwingUtility.removeOnGlobalLayoutListener(SwingUniSearchTableViewGrid.this, this);
							tableFixed.updateTableScroll();
						}
					});

				if (scrollViewTable != null && table != null) {
					ViewTreeObserver vtoScroll = scrollViewTable.getViewTreeObserver();
					if (vtoScroll.isAlive())
						vtoScroll.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								SwingUtility.removeOnGlobalLayoutListener(SwingUniSearchTableViewGrid.this, this);
								table.updateTableScroll();
							}
						});
				}
			}
		} else {
			SwingMessageBox.showInfoMessage("Unisearch", "Unknown index while resizing column: " + columnIndex, getContext());
		}
	}

	/**
	 * Returns false so that touches on this view are not consumed here; row taps are handled by
	 * SwingUnisearchTableClickListener on the grids.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * Keeps the parts aligned. A table scroll moves the fixed half (y), the header (x) and the
	 * strip (y). A fixed-half scroll moves the table (keeping its x) and the strip. A strip scroll
	 * moves both halves. Afterwards each grid refreshes its visible items and the strip rebuilds
	 * its cells. onScrollStart detaches the followers' listeners, so these scrollTo calls do not
	 * echo back.
	 */
	@Override
	public void onScrollChanged(View v, int x, int y, int oldX, int oldY) {
		super.onScrollChanged(v, x, y, oldX, oldY);
		if (this.allowHideHeaderDisplayConfigOnScroll && headerDisplayConfig != null) {
			headerDisplayConfig.dismiss();
		}

		if (v == scrollViewTable) {
			if (scrollViewTableFixed != null) scrollViewTableFixed.scrollTo(0, y);
			if (scrollViewHeader != null) scrollViewHeader.scrollTo(x, 0);
			if (scrollViewTableMultiSelect != null && selectionModeMultiple) scrollViewTableMultiSelect.scrollTo(0, y);
		}
		else if (v == scrollViewTableFixed) {
			if (scrollViewTable != null) scrollViewTable.scrollTo(scrollViewTable.getScrollX(), y);
			if (scrollViewTableMultiSelect != null && selectionModeMultiple) scrollViewTableMultiSelect.scrollTo(0, y);
		} else if (v == scrollViewTableMultiSelect) {
			if (scrollViewTable != null) scrollViewTable.scrollTo(scrollViewTable.getScrollX(), y);
			if (scrollViewTableFixed != null) scrollViewTableFixed.scrollTo(0, y);
		}

		if (dataTable != null){
			if (table != null) {
				table.updateTableScroll();
			}

			if (tableFixed != null) {
				tableFixed.updateTableScroll();
			}

			if (scrollViewTableMultiSelect != null && selectionModeMultiple) {
				try {
					updateMultiSelectCells();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * When one scroll view starts moving, the others lose their listener and user input. Their
	 * programmatic scrolls then raise no callbacks, and the user cannot drag two at once.
	 * onScrollEnd restores both on every scroll view.
	 */
	@Override
	public void onScrollStart(View v, int x, int y) {
		if (v == scrollViewTable) {
			if (scrollViewTableFixed != null) {
				scrollViewTableFixed.setScrollViewListener(null);
				scrollViewTableFixed.setEnableUserActions(false);   // non prende proprio i tocchi sopra
			}

			if (scrollViewTableMultiSelect != null && selectionModeMultiple) {
				scrollViewTableMultiSelect.setScrollViewListener(null);
				scrollViewTableMultiSelect.setEnableUserActions(false);
			}
		} else if (v == scrollViewTableFixed) {
			if (scrollViewTable != null) {
				scrollViewTable.setScrollViewListener(null);
				scrollViewTable.setEnableUserActions(false);
			}

			if (scrollViewTableMultiSelect != null && selectionModeMultiple) {
				scrollViewTableMultiSelect.setScrollViewListener(null);
				scrollViewTableMultiSelect.setEnableUserActions(false);
			}
		} else if (v == scrollViewTableMultiSelect) {
			if (scrollViewTableFixed != null) {
				scrollViewTableFixed.setScrollViewListener(null);
				scrollViewTableFixed.setEnableUserActions(false);
			}

			if (scrollViewTable != null) {
				scrollViewTable.setScrollViewListener(null);
				scrollViewTable.setEnableUserActions(false);
			}
		}
	}

	@Override
	public void scrollViewWillBeginDecelerating() {

	}

	@Override
	public void onScrollEnd(View v, int x, int y) {
		if (scrollViewTableFixed != null) {
			scrollViewTableFixed.setScrollViewListener(this);
			scrollViewTableFixed.setEnableUserActions(true);
		}

		if (scrollViewTable != null) {
			scrollViewTable.setScrollViewListener(this);
			scrollViewTable.setEnableUserActions(true);
		}

		if (scrollViewTableMultiSelect != null && selectionModeMultiple) {
			scrollViewTableMultiSelect.setScrollViewListener(this);
			scrollViewTableMultiSelect.setEnableUserActions(true);
		}
	}
	// endregion Protected

	public void reloadData(SwingDataTable dtb, HashMap<String, HashMap<String, SwingUnisearchExtendedCellData>> extendedDataArray) {
		// Stores the per-cell extended data first, then does a full reload that clears the
		// previous table.
		this.extendedData = extendedDataArray;
		reloadData(dtb, true);
	}

	/**
	 * Resets the selection and always empties the item cache. A null table in multi-select mode
	 * also clears every selection and tick cell.
	 */
	@Override
	public void reloadData(SwingDataTable newDataTable, boolean deallocOld) {
		this.selectedRowIndex = NO_ROW_SELECTED;
		this.selectedColumnIndex = -1;

		// Reset selected multi rows indexex if needed
		if (selectionModeMultiple && newDataTable == null) {
			if (table != null) table.unselectAllItems();
			if (tableFixed != null) tableFixed.unselectAllItems();

			this.selectedRowsPrimaryKey.clear();
			clearTableMultiSelectData();
		}

		// Remove all old item data from cache
		cacheItemsData.clear();

		// With deallocOld false, the old table's rows are kept; the sort buttons rely on this
		// because they pass the same table back in.
		if (deallocOld && this.dataTable != null) {
			this.dataTable.clearRows();
			this.dataTable = null;
		}

		// A non-empty table rebuilds grouping and its initial folding through manageGroup(true).
		// An empty one resets all grouping state, so itemCount falls back to the row count.
		if (newDataTable != null) {
			this.dataTable = newDataTable;

			// Manage group
			if (dataTable.rows.size() > 0) manageGroup(true);
			else {
				grouping = false;
				dataRowIDToDataRowIndex.clear();
				dataRowIndexToDataRowID.clear();
				foldedRows.clear();
			}

			// A new loader is created for every non-null table, wired to both halves and the
			// shared cache.
			itemLoader = new SwingUniSearchTableItemLoader(this, table, tableFixed, uniSearchDisplay, appliData.getTranslator(), this.appliData.getUITheme(), cacheItemsData, appliData);
		}

		if (subHeaderHeight > 0){
			reloadMainSubHeader();//		reloading sub header
		}

		tableReloadData(false);

		// The multi-select cells are rebuilt after the grids reload, because they are placed from
		// the grids' visible ranges.
		if (selectionModeMultiple && dataTable != null) {
			setTableMultiSelectData();
		}
	}

	/**
	 * Uses the fixed grid when it exists and the column is fixed, otherwise the scrolling grid. A
	 * result of -1 from the grid means no width was computed, and nothing changes.
	 */
	private void setGridColumnAutoWidth(int columnIndex) {
		SwingUniSearchTableGrid gridTable = tableFixed;
		if (tableFixed == null || columnIndex >= fixedColumnsCount) {
			gridTable = (table != null ? (SwingUniSearchTableGrid)table : null);
		}

		int autoWidth = gridTable.getColumnAutoWidth(columnIndex);
		if (autoWidth != -1) {
			setGridColumnWidth(autoWidth, columnIndex);
		}
	}

	/**
	 * Same half choice as setGridColumnAutoWidth, but asks the grid for the column's maximum
	 * width.
	 */
	private void setGridColumnMaxWidth(int columnIndex) {
		SwingUniSearchTableGrid gridTable = (tableFixed == null || columnIndex >= fixedColumnsCount ? (table != null ? (SwingUniSearchTableGrid)table : null) : tableFixed);
		int autoWidth = gridTable.getColumnMaxWidth(columnIndex);
		if (autoWidth != -1) {
			setGridColumnWidth(autoWidth, columnIndex);
		}
	}

	/**
	 * Converts each width from px to dp and joins the values with ';', e.g. "120;80;200", which is
	 * the format the constructor's columnsSizeString expects. The string is stored under "Grid",
	 * "Columns", "Size"; false comes back if storing throws.
	 */
	private boolean saveGridColumnsWidth() {
		SwingStringEx buffer = new SwingStringEx();
		for (int i = 0; i < uniSearchDisplay.getColumnDefinitions().size(); i++) {
			buffer.innerAppend(SwingConvert.integerToString(SwingConvert.pxValueOf(getColumnWidth(i), this.getContext())));
			if (i < uniSearchDisplay.getColumnDefinitions().size() - 1) {
				buffer.innerAppend(";");
			}
		}
		try {
			return setUserPreferenceWithSubModuleName("Grid", "Columns", "Size", buffer.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean deleteGridColumnsWidth() {
		return delUserPreferenceWithSubModuleName();
	}

	private boolean existsGridColumnsWidth() {
		return existsUserPreferenceWithSubModuleName();
	}

	/**
	 * Remembers the column to refit with its maximum width each time the view width changes, then
	 * reloads both halves.
	 */
	public void resizeTableWithColIndex(int columnIndex) {
		this.columnMaxWidthIndex = columnIndex;
		resizeTable(false);
	}

	/**
	 * Returns the live map, not a copy, so callers see and affect folding state.
	 */
	public HashMap<String, ArrayList<SwingDataRow>> getFoldedRows() {
		return this.foldedRows;
	}

	@Override
	public void resizeTable(boolean reloadVisibleItems) {
		tableReloadData(reloadVisibleItems);
		reloadMainSubHeader();
	}

	/**
	 * A width change refits the remembered column. The one-shot layout listener then cancels any
	 * pending message 0 and posts a new one 50 ms later, so a burst of size changes ends in one
	 * resizeTable.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (columnMaxWidthIndex != -1 && w != oldw) {
			setGridColumnMaxWidth(columnMaxWidthIndex);
		}

		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					SwingUtility.removeOnGlobalLayoutListener(SwingUniSearchTableViewGrid.this, this);
					handlerSizeChanged.removeMessages(0);
					Message message = Message.obtain();
					message.what = 0;
					handlerSizeChanged.sendMessageDelayed(message, 50);
				}
			});
		}
	}

	/**
	 * Union of the two table scroll views' screen rects, or an empty rect when neither exists.
	 */
	@Override
	public Rect scrollableRect() {
		Rect rect = new Rect();
		if (scrollViewTableFixed != null && scrollViewTable != null) {
			Rect rectTable = new Rect();
			scrollViewTableFixed.getGlobalVisibleRect(rect);
			scrollViewTable.getGlobalVisibleRect(rectTable);
			rect.union(rectTable);
		} else if (scrollViewTableFixed != null) {
			scrollViewTableFixed.getGlobalVisibleRect(rect);
		} else if (scrollViewTable != null) {
			scrollViewTable.getGlobalVisibleRect(rect);
		}
		return rect;
	}

	public int getTotalHeaderHeight() {
		return headerHeight + subHeaderHeight;
	}

	/**
	 * Every message, whatever its code, runs resizeTable(false) on the main thread.
	 */
	private class HandlerSizeChanged extends Handler {
		@Override
		public void handleMessage(Message msg) {
			resizeTable(false);
		}
	}

	// endregion Public

	// region Private
	private void tableReloadData(boolean reloadVisibleItems) {
		// With reloadVisibleItems, column layouts are recomputed before reloading, and the
		// scrolling header cells are resized to match.
		if (tableFixed != null) {
			if (reloadVisibleItems) tableFixed.updateTableForColumnsWidth();
			tableFixed.reloadData(false);
		}
		if (table != null) {
			if (reloadVisibleItems) {
				table.updateTableForColumnsWidth();
				header.resizeAllHeader();
			}
			table.reloadData(false);
		}
	}

	/**
	 * Header failures are only logged as warnings, so a sub-header error does not interrupt a
	 * reload.
	 */
	private void reloadMainSubHeader() {
		try {
			if (headerFixed != null) headerFixed.reloadSubHeader();
			if (header != null) header.reloadSubHeader();
		} catch (Exception e) {
			Log.w("SwingMobile", "[SwingUniSearchTableViewGrid]{reloadMainSubHeader} " + e.getMessage());
		}
	}

	private void selectedColumnIndexWithXCoordinate(SwingUniSearchTableItemGrid touchedGridCell, MotionEvent event) {

		// Finds the column under the tap by adding up the touched item's cell widths from its
		// first column until the sum passes x. Example: start 2 with widths {2:100, 3:50, 4:80}
		// and x=130 gives 100 (not past), then 150, so column 3. A missing width counts as 0, and
		// an x beyond every cell gives columnWidths.size().
		Hashtable<Integer, Integer> columns = touchedGridCell.getAllCellsWidth();

		if (columns == null || columns.isEmpty())
			return;

		int xCoordinate = (int) event.getX();
		int index = touchedGridCell.getStartIndexForColumns();

		int j = 0;
		int indexColumn = index;
		for (int i = index; i < this.columnWidths.size(); i++) {
			Integer currentCellWidth = columns.get(i);
			j += currentCellWidth == null ? 0 : currentCellWidth;
			if (xCoordinate < j)break;
			indexColumn++;
		}

		selectedColumnIndex = indexColumn;
	}

	// Index in dataTable of the n-th data row, group rows excluded
	private int dataTableRowIndex(int rowIndex) {
		// Example: rows [G, d, d, G, d] with rowIndex 2 returns 4. If there are fewer data rows
		// than requested, the row count is returned.
		int counter = 0;
		for (SwingDataRow row : dataTable.rows) {
			if (!(row instanceof SwingUniSearchTableGridDataRow)) {
				if (rowIndex == 0) return counter;
				rowIndex--;
			}
			counter++;
		}
		return counter;
	}

	/**
	 * Returns false as soon as a data row on screen has the key; any key not found, including an
	 * unknown one, counts as folded.
	 */
	private boolean isRowFolded(String pk){
		for (SwingDataRow row : dataTable.rows) {
			if (!(row instanceof SwingUniSearchTableGridDataRow)){
				try {
					String rowPrimaryKey = row.uniSearchGetPrimaryKey();
					if (rowPrimaryKey != null && rowPrimaryKey.contentEquals(pk)) return false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Searches the folded lists for a data row with the key and returns that list's hierarchy key,
	 * or null. HashMap iteration order decides which list is searched first.
	 */
	private String getFoldedRowsKey(String pk){
		Iterator<String> iterator = foldedRows.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			Iterator<SwingDataRow> itRows = foldedRows.get(key).iterator();
			while(itRows.hasNext()){
				SwingDataRow row = itRows.next();
				if (!(row instanceof SwingUniSearchTableGridDataRow)){
					try {
						String rowPrimaryKey = row.uniSearchGetPrimaryKey();
						if (rowPrimaryKey != null && rowPrimaryKey.contentEquals(pk)) return key;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Sets the flag on a column as soon as one of its themes has a static or dynamic image code.
	 */
	private void checkColumnsThemeImageSpecified() {
		for (SwingUniSearchDisplayColumnDefinition column : uniSearchDisplay.getColumnDefinitions()){
			if (column.getColumnThemes() != null) {
				for (SwingUniSearchDisplayColumnTheme cTheme : column.getColumnThemes()){
					if ((cTheme.getDynamicCodeImage() != null && cTheme.getDynamicCodeImage().length() > 0) || (cTheme.getCodeImage() != null && cTheme.getCodeImage().length() > 0)){
						column.setAnyThemeImageSpecified(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Fills in the parents' value on first use, then appends the row's own group value. The result
	 * keys foldedRows and the multi-select cells, and prefixes the "key;n" cache keys of folded
	 * rows.
	 */
	private String getHierarchyGroupValue(SwingUniSearchTableGridDataRow row){
		if (row.getParentsGroupValue() == null) row.setParentsGroupValue();
		return (row.getParentsGroupValue() != null ? row.getParentsGroupValue() : "") + row.getGroupValue();
	}

	/**
	 * Handles the grouped columns left to right. For each one it scans the rows, puts a group row
	 * before every run of consecutive data rows that share the column's value, clears that field
	 * in those data rows, and stores aggregates on the group row. Group rows inserted by earlier
	 * columns break runs, so later columns nest inside earlier ones.
	 */
	private void manageGroup(boolean isFirstGroup) {
		grouping = false;
		boolean groupCreated;
		boolean foundGroupedColumn;
		String groupValue;
		SwingUniSearchTableGridDataRow dataRowGroup = null;
		SwingUniSearchDisplayColumnDefinition columnDefinition;

		for (int i = 0; i < uniSearchDisplay.getColumnDefinitions().size(); i++) {
			columnDefinition = uniSearchDisplay.getColumnDefinitions().get(i);

			if (columnDefinition.isGrouped()) {

				// The index maps are built once, at the first grouped column, while dataTable
				// still has its original order.
				if (!grouping){
					dataRowIndexToDataRowID.clear();
					dataRowIDToDataRowIndex.clear();

					for (int j = 0; j < dataTable.rows.size(); j++) {
						SwingDataRow dataRow = dataTable.rows.get(j);
						String pk = null;
						try {
							pk = dataRow.uniSearchGetPrimaryKey();
						} catch (Exception e) {
							e.printStackTrace();
						}
						dataRowIndexToDataRowID.add((pk != null ? pk : ""));
						if (pk != null){
							dataRowIDToDataRowIndex.put(pk, SwingConvert.integerToString(j));
						}
					}
				}

				if (!dataTable.rows.isEmpty()) {
					int j = 0;

					//check if j element is a group row
					while (j < dataTable.rows.size() && dataTable.rows.get(j) instanceof SwingUniSearchTableGridDataRow) j++;

					// j is the first data row, found after skipping group rows left by earlier
					// grouped columns; its value opens the first run.
					groupValue = dataTable.rows.get(j).fieldValueAsStringByName(columnDefinition.getFieldName());

					// redundancy if group value is empty
					if (groupValue == null) {
						groupValue = "";
					}

					// k goes up to rows.size() inclusive, so the end of the table closes the last
					// run like any other break.
					for (int k = j; k <= dataTable.rows.size(); k++) {
						SwingDataRow dataRow = null;
						if (k < dataTable.rows.size()) {
							dataRow = dataTable.rows.get(k);
						}

						// Definisco se il valore del gruppo corrisponde a quello della riga attuale
						groupCreated = true;
						// A data row with the same value continues the run and has its grouped
						// field nulled, so the value appears only on the group row.
						if (k != dataTable.rows.size() && (!(dataRow instanceof SwingUniSearchTableGridDataRow)
								&& groupValue.equals(dataRow.fieldValueAsStringByName(columnDefinition.getFieldName(), "")))) {
							groupCreated = false;

							// Clear the grouped field on data rows
							if (!(dataRow instanceof SwingUniSearchTableGridDataRow)) {
								try {
									dataRow.setFieldNullByName(columnDefinition.getFieldName());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Any break (a group row, a different value or the end) closes the run
						// j..k-1 under a new group row.
						if (groupCreated) {
							// Create new group row
							dataRowGroup = new SwingUniSearchTableGridDataRow(dataTable.columns);
							dataRowGroup.rowStatus = DataRowStatus.New;

							// Set grouping infos
							foundGroupedColumn = false;
							// The group value is "k - value", where k is the index where the run
							// ended, so equal values in different runs give different keys: a run
							// ending at 7 with "North" gives "7 - North".
							dataRowGroup.setGroupColumnIndex(i);
							dataRowGroup.setUseDisplayOptionOnGroupLine(columnDefinition.isUseDisplayOptionOnGroupLine());

							// Salvo il nome del campo e il valore del gruppo per eventuale riconoscimento
							dataRowGroup.setGroupValue(String.format("%d - %s", k, groupValue));

							// The parent is the nearest earlier group row of the closest preceding
							// grouped column that has one, searched from k backwards.
							for (int l = i - 1; l >= 0; l--) {
								if (uniSearchDisplay.getColumnDefinitions().get(l).isGrouped()){
									for (int m = k - 1; m >= 0; m--) {
										if (dataTable.rows.get(m) instanceof SwingUniSearchTableGridDataRow) {
											if (l == ((SwingUniSearchTableGridDataRow) dataTable.rows.get(m)).getGroupColumnIndex()) {
												dataRowGroup.setParentGroupRow((SwingUniSearchTableGridDataRow) dataTable.rows.get(m));
												foundGroupedColumn = true;
												break;
											}
										}
									}
									if (foundGroupedColumn) break;
									foundGroupedColumn = false;
								}
							}

							try {
								dataRowGroup.setFieldValueByName(columnDefinition.getFieldName(), groupValue);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Cicling for calculate aggregation value
							for (int l = 0; l < uniSearchDisplay.getColumnDefinitions().size(); l++) {
								// Example for a run with values 2, 5, 8: MIN 2, MAX 8, SUM 15, AVG
								// 5, COUNT 3. An unrecognised aggregation stores 0, and a value
								// that fails to read counts as 0.
								SwingUniSearchDisplayColumnDefinition aggregationColumn = uniSearchDisplay.getColumnDefinitions().get(l);
								String aggregation = aggregationColumn.getAggregation();

								if (aggregation != null && !aggregation.isEmpty()) {
									double value = 0d;
									switch (aggregation) {
										case "MIN":
											value = Double.MAX_VALUE;
											for (int m = j; m < k; m++) {
												double valueTemp;
												try {
													valueTemp = dataTable.rows.get(m).fieldValueAsDoubleByName(aggregationColumn.getFieldName(), 0d);
												} catch (Exception e) {
													e.printStackTrace();
													valueTemp = 0d;
												}
												if (valueTemp < value) {
													value = valueTemp;
												}
											}
											break;
										case "MAX":
											value = -Double.MAX_VALUE;
											for (int m = j; m < k; m++) {
												double valueTemp;
												try {
													valueTemp = dataTable.rows.get(m).fieldValueAsDoubleByName(aggregationColumn.getFieldName(), 0d);
												} catch (Exception e) {
													e.printStackTrace();
													valueTemp = 0d;
												}
												if (valueTemp > value) {
													value = valueTemp;
												}
											}
											break;
										case "SUM":
											value = 0d;
											for (int m = j; m < k; m++) {
												try {
													value += dataTable.rows.get(m).fieldValueAsDoubleByName(aggregationColumn.getFieldName(), 0d);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											break;
										case "AVG":
											value = 0d;
											for (int m = j; m < k; m++) {
												try {
													value += dataTable.rows.get(m).fieldValueAsDoubleByName(aggregationColumn.getFieldName(), 0d);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											// Ottengo la media dei valori sommati
											value = value / (k - j);
											break;
										case "COUNT":
											value = k-j;
											break;
									}
									try {
										dataRowGroup.setFieldValuebyName(aggregationColumn.getFieldName(), value);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// The insert at j shifts the run to j+1..k and the breaking row to
							// k+1. The loop below steps k past it and past any group rows that
							// follow.
							dataTable.rows.add(j, dataRowGroup);

							//Nel caso in cui ad un altro valore del gruppo corrisponde un'altra riga non generata nel gruppo precedente
							do {
								k++;
							} while ((k < dataTable.rows.size()) && (dataTable.rows.get(k) instanceof SwingUniSearchTableGridDataRow));

							// Se ho ancora valori dopo l'ultima riga del gruppo precedente calcolo un nuovo gruppo
							if (k < dataTable.rows.size()) {
								// The next run's first row has its field read and nulled here,
								// because after j = k the for loop's increment starts comparing
								// from the row after it.
								groupValue = dataTable.rows.get(k).fieldValueAsStringByName(columnDefinition.getFieldName());
								if (groupValue == null)
									groupValue = "";

								try {
									dataTable.rows.get(k).setFieldNullByName(columnDefinition.getFieldName());
								} catch (Exception e) {
									e.printStackTrace();
								}

								j = k;
							}
							else {
								break;
							}
						}
					}
				}

				// Only the full reload (isFirstGroup) discards folding state. refreshSubHeaders
				// passes false so that its foldedRows survive the regrouping.
				if (!grouping) {
					grouping = true;
					if (isFirstGroup) {
						foldedRows.clear();
					}
				}
			}
		}


		// Initial folding runs from the deepest grouped column to the shallowest. Inner groups are
		// therefore folded first and then carried inside their parent's folded list.
		if (grouping && isFirstGroup) {
			for (int i = uniSearchDisplay.getColumnDefinitions().size() - 1; i >= 0; i--) {
				columnDefinition = uniSearchDisplay.getColumnDefinitions().get(i);
				if (columnDefinition.isGrouped() && columnDefinition.isFolded()){
					for (int j = 0; j < dataTable.rows.size(); j++) {
						if (dataTable.rows.get(j) instanceof SwingUniSearchTableGridDataRow) {
							SwingUniSearchTableGridDataRow groupDataRow = (SwingUniSearchTableGridDataRow) dataTable.rows.get(j);
							if (i == groupDataRow.getGroupColumnIndex()) {
								ArrayList<SwingDataRow> rowsToRemove = new ArrayList<>();
								// Collects every following row up to the next group row at the
								// same or a higher level. Each row is removed as it is collected,
								// so k stays put and reads the row that slid into place.
								SwingDataRow tempRow = dataTable.rows.get(j + 1);
								int k = j + 1;

								while (k < dataTable.rows.size()){
									if (tempRow instanceof SwingUniSearchTableGridDataRow &&
											((SwingUniSearchTableGridDataRow)tempRow).getGroupColumnIndex() <= groupDataRow.getGroupColumnIndex()){
										break;
									}

									rowsToRemove.add(tempRow);
									dataTable.rows.remove(tempRow);
									if (k < dataTable.rows.size()) {
										tempRow = dataTable.rows.get(k);
									}else{
										break;
									}
								}
								groupDataRow.setFolded(true);
								groupDataRow.setParentsGroupValue();
								foldedRows.put(getHierarchyGroupValue(groupDataRow), rowsToRemove);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Recomputes the aggregates by undoing and redoing the grouping: reinsert the folded rows,
	 * restore the grouped field values, delete the group rows, reload the sub-header on the flat
	 * data, regroup, fold again, then refresh the cached group rows. Nothing happens without a
	 * sub-header.
	 */
	private void refreshSubHeaders(boolean updateGridItems) {
		if (subHeaderHeight > 0) {
			SwingDataRow dataRow;
			String hierarchicalPk;
			ArrayList<SwingDataRow> tempArrayList;
			if (grouping) {
				int i;
				// Rows are inserted just after i, so the loop visits them next; nested folded
				// groups inside them are expanded in the same pass.
				for (i = 0; i < dataTable.rows.size(); i++) {
					dataRow = dataTable.rows.get(i);
					if (dataRow instanceof SwingUniSearchTableGridDataRow) {
						SwingUniSearchTableGridDataRow groupDataRow = (SwingUniSearchTableGridDataRow)dataRow;
						if (groupDataRow.isFolded()) {
							hierarchicalPk = getHierarchyGroupValue(groupDataRow);
							if (foldedRows.get(hierarchicalPk) != null) {
								tempArrayList = foldedRows.get(hierarchicalPk);
								for (int j = tempArrayList.size() - 1; j >= 0; j--) {
									dataTable.rows.add(i + 1, tempArrayList.get(j));
								}
							}
						}
					}
				}

				String value = null;
				for (i = 0; i < uniSearchDisplay.getColumnDefinitions().size(); i++) {
					SwingUniSearchDisplayColumnDefinition columnDefinition = uniSearchDisplay.getColumnDefinitions().get(i);
					if (columnDefinition.isGrouped()) {
						value = null;
						for (SwingDataRow r : dataTable.rows ) {
							if (r instanceof SwingUniSearchTableGridDataRow) {
								SwingUniSearchTableGridDataRow row = (SwingUniSearchTableGridDataRow)r;
								if (row.getGroupColumnIndex() == i) {
									// The group row's field holds the raw value, not the "k -
									// value" key. It is copied into every following data row until
									// the next group row of that column.
									value = row.fieldValueAsStringByName(columnDefinition.getFieldName());
								}
							} else {
								try {
									r.setFieldValueByName(columnDefinition.getFieldName(), value);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				}

				for (i = dataTable.rows.size() - 1; i >= 0; i--) {
					if (dataTable.rows.get(i) instanceof SwingUniSearchTableGridDataRow) {
						dataTable.rows.remove(dataTable.rows.get(i));
					}
				}

				// Runs while the table is flat, so the sub-header totals cover every row,
				// including the ones that were folded.
				reloadMainSubHeader();

				// false keeps foldedRows, whose keys decide what gets folded again below.
				manageGroup(false);

				// A group is folded again when its hierarchy key, which embeds the run-end index,
				// is still a key of foldedRows. Its rows up to the next group of the same or a
				// higher level are dropped from the table, while the old lists stay in foldedRows.
				for (i = 0; i < dataTable.rows.size(); i++) {
					dataRow = dataTable.rows.get(i);
					if (dataRow instanceof SwingUniSearchTableGridDataRow) {
						SwingUniSearchTableGridDataRow row = (SwingUniSearchTableGridDataRow)dataRow;
						if (!(foldedRows.get(getHierarchyGroupValue(row)) == null)) {
							row.setFolded(true);
							int j = i + 1;
							// hide the rows of the folded group up to the next group of the same or an upper level
							while (j < dataTable.rows.size() && !(dataTable.rows.get(j) instanceof SwingUniSearchTableGridDataRow && ((SwingUniSearchTableGridDataRow)dataTable.rows.get(j)).getGroupColumnIndex() <= row.getGroupColumnIndex())) {
								dataTable.rows.remove(dataTable.rows.get(j));
							}
						}
					}
				}

				// Only group rows with a cached item are refreshed: either a full item reload, or
				// only the aggregated cells' text, run through the column's display mask when it
				// has one.
				for (i = 0; i < dataTable.rows.size(); i++) {
					dataRow = dataTable.rows.get(i);
					if (dataRow instanceof SwingUniSearchTableGridDataRow && cacheItemsData.containsObjectWithKey(SwingConvert.integerToString(i))) {
						if (updateGridItems){
							//refresh subheader and update it's content
							if (table != null) {
								table.reloadItemWithDataRowIndex(i);
							} else if (tableFixed != null) {
								tableFixed.reloadItemWithDataRowIndex(i);
							}
						} else {
							SwingUniSearchTableItemData itemData = null;
							try {
								itemData = (SwingUniSearchTableItemData)cacheItemsData.getObjectWithKey(SwingConvert.integerToString(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
							SwingUniSearchDisplayColumnDefinition columnDefinition;
							for (int j = 0; j < uniSearchDisplay.getColumnDefinitions().size(); j++) {
								columnDefinition = uniSearchDisplay.getColumnDefinitions().get(j);
								String aggregation = columnDefinition.getAggregation();
								if (aggregation != null && !aggregation.isEmpty()) {
									SwingUniSearchTableGridCellData cellData = itemData.getCellsData().get(j);
									if (columnDefinition.getDisplayMask() != null && !columnDefinition.getDisplayMask().isEmpty()) {
										cellData.setText(SwingStringEx.formatString(dataRow.fieldValueAsStringByName(columnDefinition.getFieldName(), ""), columnDefinition.getDisplayMask()));
									} else {
										cellData.setText(dataRow.fieldValueAsStringByName(columnDefinition.getFieldName(), ""));
									}
								}
							}
						}
					}
				}
			} else {
				reloadMainSubHeader();
			}
		}
	}

	/**
	 * The index must be within [0, column count); ArrayList throws otherwise.
	 */
	public int getColumnWidth(int column) {
		return this.columnWidths.get(column);
	}

	public void setColumnWidth(int column, int width) {
		this.columnWidths.set(column, width);
	}

	public int getColumnWidthCumulative(int column) {
		return this.columnWidthsCumulative.get(column);
	}

	public void setColumnWidthCumulative(int column, int width) {
		this.columnWidthsCumulative.set(column, width);
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	public Typeface getHeaderFont() {
		return headerFont;
	}

	public float getHeaderFontSize() {
		return headerFontSize;
	}

	public int getHeaderTextColor() {
		return headerTextColor;
	}

	public int getSubHeaderHeight() {
		return subHeaderHeight;
	}

	public Typeface getSubHeaderFont() {
		return subHeaderFont;
	}

	public float getSubHeaderFontSize() {
		return subHeaderFontSize;
	}

	public int getSubHeaderTextColor() {
		return subHeaderTextColor;
	}

	public Drawable getHeaderBackgroundImage() {
		return headerBackgroundImage;
	}

	public Drawable getSubHeaderBackgroundImage() {
		return subHeaderBackgroundImage;
	}

	public int getFixedColumnsCount() {
		return fixedColumnsCount;
	}

	public void setFixedColumnsCount(int fixedColumnsCount) {
		this.fixedColumnsCount = fixedColumnsCount;
	}

	public int getSelectedColumnIndex() {
		return selectedColumnIndex;
	}

	public void setSelectedColumnIndex(int selectedColumnIndex) {
		this.selectedColumnIndex = selectedColumnIndex;
	}

	public void setWidthColum(int width) {
		this.width = width;
	}

	public SwingUniSearchTableGridHeader getHeader() {
		return header;
	}

	public void setHeader(SwingUniSearchTableGridHeader header) {
		this.header = header;
	}

	public SwingUniSearchTableGridHeader getHeaderFixed() {
		return headerFixed;
	}

	public void setHeaderFixed(SwingUniSearchTableGridHeader headerFixed) {
		this.headerFixed = headerFixed;
	}
	// endregion Private

	// region Listener
	private class SwingUnisearchTableClickListener implements View.OnTouchListener {

		/**
		 * On ACTION_UP after a matching ACTION_DOWN, taps that moved are consumed and ignored. A
		 * group row notifies the listener and then either toggles selection (multi-select, tap
		 * within the strip width) or folds or unfolds. A data row checks for a double tap and
		 * calls selectRow. Every event is consumed.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchEventDownTap = new Pair<>((int)event.getRawX(), (int)event.getRawY());
			}
			if (event.getAction() == MotionEvent.ACTION_UP && touchEventDownTap != null){
				int x = touchEventDownTap.first,
						moveX = (int)Math.abs(touchEventDownTap.first - event.getRawX());
				// Movement beyond the slop on either axis makes this a scroll, not a tap.
				if (moveX > touchThreshold || (int)Math.abs(touchEventDownTap.second - event.getRawY()) > touchThreshold) {
					touchEventDownTap = null;
					return true;
				}
				touchEventDownTap = null;

				SwingUniSearchTableItemGrid gridCell = (SwingUniSearchTableItemGrid)v;
				SwingUniSearchTableGridDataRow dataRowClick;
				String pk = null;
				int sourceRowIndex;
				boolean doubleTap;

				sourceRowIndex = gridCell.getDataRowIndex();
				// The row index comes from the touched item and includes group rows.
				if (dataTable.rows.get(sourceRowIndex) instanceof SwingUniSearchTableGridDataRow) {
					dataRowClick = (SwingUniSearchTableGridDataRow)dataTable.rows.get(sourceRowIndex);
					SwingUniSearchDisplayColumnDefinition cd = uniSearchDisplay.getColumnDefinitions().get(dataRowClick.getGroupColumnIndex());

					String hierarchicalPk = getHierarchyGroupValue(dataRowClick);
					listener.tableViewDidTapGroup(hierarchicalPk);

					// x is the raw screen x of the down event, compared with the strip width.
					if (selectionModeMultiple && !selectionModeSingleDelete && x <= multiSelectContentShift) {
						dataRowClick.setSelected(!dataRowClick.isSelected());
						SwingUniSearchTableGridCell cellMulti = cellMultiSelectArray.get(hierarchicalPk);
						cellMulti.setSelected(dataRowClick.isSelected());
						cellMulti.setImage(dataRowClick.isSelected() ? multiSelectionImageSelected : multiSelectionImageNotSelected);

						// For an unfolded group, every following row down to the next group of the
						// same or a higher level takes the group's new state. Nested group rows
						// are set directly, and those that are folded are changed recursively.
						// Data rows are toggled in both halves only when their state differs from
						// the target, which keeps selectedRowsPrimaryKey in step.
						if (!dataRowClick.isFolded()) {
							int counterRows = sourceRowIndex + 1;
							SwingDataRow row =  (dataTable.rows.get(counterRows));
							SwingUniSearchTableGridDataRow dataRowGroup;
							String primaryKey;
							SwingUniSearchTableGridCell cellMultiSelectItem;

							while (counterRows < dataTable.rows.size() && !(row instanceof SwingUniSearchTableGridDataRow && ((SwingUniSearchTableGridDataRow)row).getGroupColumnIndex() <= dataRowClick.getGroupColumnIndex())) {
								if (row instanceof SwingUniSearchTableGridDataRow) {
									dataRowGroup = (SwingUniSearchTableGridDataRow)row;
									dataRowGroup.setSelected(dataRowClick.isSelected());
									pk = getHierarchyGroupValue(dataRowGroup);
									cellMulti = cellMultiSelectArray.get(pk);
									if (cellMulti != null) {
										cellMulti.setSelected(dataRowClick.isSelected());
										cellMulti.setImage(dataRowClick.isSelected() ? multiSelectionImageSelected : multiSelectionImageNotSelected);
									}

									if (dataRowGroup.isFolded()) {
										String pkGroup = getHierarchyGroupValue(dataRowGroup);
										changeFoldedRowsSelectedState(pkGroup, dataRowClick.isSelected());
									}
								} else {
									primaryKey = null;
									try {
										primaryKey = row.uniSearchGetPrimaryKey();
									} catch (Exception e) {
										e.printStackTrace();
									}

									if (dataRowClick.isSelected() != selectedRowsPrimaryKey.contains(primaryKey)) {
										if (table != null) {
											table.selectItemWithDataRowIndex(counterRows);
										}
										if (tableFixed != null) {
											tableFixed.selectItemWithDataRowIndex(counterRows);
										}
										if (dataRowClick.isSelected() && !selectedRowsPrimaryKey.contains(primaryKey)) {
											selectedRowsPrimaryKey.add(primaryKey);
										} else {
											selectedRowsPrimaryKey.remove(primaryKey);
										}
										cellMultiSelectItem = cellMultiSelectArray.get(primaryKey);
										if (cellMultiSelectItem != null) {
											cellMultiSelectItem.setSelected(dataRowClick.isSelected());
											cellMultiSelectItem.setImage(dataRowClick.isSelected() ? multiSelectionImageSelected : multiSelectionImageNotSelected);
										}
									}
								}
								counterRows++;
								if (counterRows < dataTable.rows.size()) row = dataTable.rows.get(counterRows);
							}

							listener.tableViewDidChangeMultiSelection(getMultiSelectionPrimaryKeys());
						} else {
							// For a folded group, only the hidden rows are updated.
							changeFoldedRowsSelectedState(hierarchicalPk, dataRowClick.isSelected());
						}
					} else {
						// The column under the tap is computed temporarily to check
						// isDontFoldOnClick, and selectedColumnIndex is put back afterwards.
						if (cd.isAllowFolding() && (selectedColumnIndex < uniSearchDisplay.getColumnDefinitions().size())) {
							SwingUniSearchTableItemGrid tempItemClick = gridCell;
							int tempSelectedColumnIndex = selectedColumnIndex;

							selectedColumnIndexWithXCoordinate(tempItemClick, event);
							SwingUniSearchDisplayColumnDefinition columnDefinition = uniSearchDisplay.getColumnDefinitions().get(Math.min(selectedColumnIndex, uniSearchDisplay.getColumnDefinitions().size() - 1));
							selectedColumnIndex = tempSelectedColumnIndex;

							if (!columnDefinition.isDontFoldOnClick()) {
								// gruppi o sottogruppi
								if (!dataRowClick.isFolded()) {
									// gruppi
									int counterRows;
									SwingDataRow row;

									// Folding: the following rows move into a list, and each cache
									// key is renamed from its index to "key;n". A hidden single
									// selection is remembered by key.
									ArrayList<SwingDataRow> rowsToRemove = new ArrayList<>();
									counterRows = sourceRowIndex + 1;
									row = dataTable.rows.get(counterRows);

									int counterTempSelectedRowIndex = 0;

									while (counterRows < dataTable.rows.size() && (!(row instanceof SwingUniSearchTableGridDataRow) || (row != null && ((SwingUniSearchTableGridDataRow) row).getGroupColumnIndex() > dataRowClick.getGroupColumnIndex()))) {
										rowsToRemove.add(row);

										if (!selectionModeMultiple && selectedFoldedRowPrimaryKey == null && selectedRowIndex == sourceRowIndex + 1 + counterTempSelectedRowIndex) {
											selectedRowIndex = NO_ROW_SELECTED;

											try {
												selectedFoldedRowPrimaryKey = row.uniSearchGetPrimaryKey();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										updateItemCacheKeyFromKey(SwingConvert.integerToString(sourceRowIndex + 1 + counterTempSelectedRowIndex),
												(hierarchicalPk + ";" + counterTempSelectedRowIndex));

										dataTable.rows.remove(row);
										counterTempSelectedRowIndex++;

										if (counterRows < dataTable.rows.size()){
											row = dataTable.rows.get(counterRows);
										}else{
											break;
										}
									}

									// A selection after the folded block moves up by the removed
									// count: group at 5, 3 rows folded, selection 12 becomes 9.
									if (selectedRowIndex != NO_ROW_SELECTED && selectedRowIndex > sourceRowIndex + rowsToRemove.size()) {
										selectedRowIndex -= rowsToRemove.size();
									}

									if (!rowsToRemove.isEmpty()) {
										foldedRows.put(hierarchicalPk, rowsToRemove);

										// update list data (item cache)
										counterRows = counterRows + rowsToRemove.size();
										// Cache keys after the block move down by the removed
										// count while entries exist: with 3 rows folded under a
										// group at 5, old keys 9, 10, ... become 6, 7, ...
										while (cacheItemsData.containsObjectWithKey(SwingConvert.integerToString(counterRows))){
											updateItemCacheKeyFromKey(SwingConvert.integerToString(counterRows),
													(SwingConvert.integerToString(counterRows - rowsToRemove.size())));
											counterRows++;
										}
									}
								} else {
									// sottogruppi
									ArrayList<SwingDataRow> listOfRows = foldedRows.get(hierarchicalPk);
									// Unfolding: the selection after the group moves down, the
									// later cache keys shift from the end, and the rows are
									// reinserted with their "key;n" cache entries renamed back to
									// indices.
									if (listOfRows != null){

										if (selectedRowIndex != NO_ROW_SELECTED && selectedRowIndex > sourceRowIndex){
											selectedRowIndex = selectedRowIndex + listOfRows.size();
										}

										int index = 0;
										int selectedRowIndexTemp = -1;
										// adding rows in listview
										for (int i = dataTable.rows.size() - 1; i > sourceRowIndex; i--) updateItemCacheKeyFromKey(SwingConvert.integerToString(i),
												SwingConvert.integerToString(listOfRows.size() + i));

										while(listOfRows.size() > 0) {
											dataTable.rows.add(sourceRowIndex + 1, listOfRows.get(listOfRows.size() - 1));
											// Rows go in last-first at the same slot, so each
											// insert after the match pushes it down one. Example:
											// list [a,b,c] with b selected at group 5: c at 6, b
											// at 6 (temp 6), a at 6 (temp 7), and b ends at 7.
											if (!selectionModeMultiple && selectedFoldedRowPrimaryKey != null) {
												String pkRow = "";
												try {
													pkRow = dataTable.rows.get(sourceRowIndex + 1).uniSearchGetPrimaryKey();
												} catch (Exception e) {
													e.printStackTrace();
												}

												if (pkRow != null && selectedFoldedRowPrimaryKey.contentEquals(pkRow)) {
													selectedRowIndexTemp = sourceRowIndex + 1;
												} else if (selectedRowIndexTemp >= 0) {
													selectedRowIndexTemp++;
												}
											}

											updateItemCacheKeyFromKey(hierarchicalPk + ";" + index, SwingConvert.integerToString(index + sourceRowIndex + 1));
											index++;
											listOfRows.remove(listOfRows.size() - 1);
										}

										if (selectedFoldedRowPrimaryKey != null && selectedRowIndexTemp >= 0) {
											selectedRowIndex = selectedRowIndexTemp;
											selectedFoldedRowPrimaryKey = null;
										}
										// remove folded list rows
										foldedRows.remove(hierarchicalPk);
									}
								}

								// The grids reload, the tapped group is brought back into view,
								// and only then is its folded flag flipped. The multi-select cells
								// are rebuilt because row positions changed.
								tableReloadData(false);

								scrollToRowIndex(sourceRowIndex, false);

								dataRowClick.setFolded(!(dataRowClick.isFolded()));

								// Reset multi select cells images
								if (selectionModeMultiple) {
									clearTableMultiSelectData();
									cellMultiSelectArray.clear();

									try {
										updateMultiSelectCells();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				} else {
					//region caso del utente
					if (!selectionModeNone) {
						// A double tap needs single selection, the same row as the current
						// selection, and a gap under doubleTapDelay. Clearing lastTapDate after
						// one stops a third tap from counting again.
						doubleTap = ! selectionModeMultiple ? sourceRowIndex == selectedRowIndex && System.currentTimeMillis() - lastTapDate < (long) doubleTapDelay : false;
						lastTapDate = doubleTap ? 0L : System.currentTimeMillis();

						if (grouping) {
							// Get source row pk
							try {
								pk = dataTable.rows.get(sourceRowIndex).uniSearchGetPrimaryKey();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// selectRow expects the original-order index under grouping, so the
							// key is mapped through dataRowIDToDataRowIndex.
							if (pk != null) {
								selectRow(SwingConvert.stringToInteger(dataRowIDToDataRowIndex.get(pk)), doubleTap, true, SwingUniSearchSelect.NO_VALUE);
							}
						} else {
							selectRow(sourceRowIndex, doubleTap, true, SwingUniSearchSelect.NO_VALUE);
						}
					}
					//endregion
				}

				// Runs after the selection logic for both row kinds and overrides the -1 that
				// selectRow set.
				selectedColumnIndexWithXCoordinate(gridCell, event);
			} else if (headerDisplayConfig != null) {
				headerDisplayConfig.dismiss();
			}
			return true;
		}
	}

	/**
	 * Only exact SwingUniSearchTableGridHeaderCell instances open the popup; subclasses are
	 * ignored. Resize controls are enabled unless the display forbids column resizing, and the
	 * popup is shown 8 dp up and left, and only when it has buttons.
	 */
	private class HeaderCellClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getClass() == SwingUniSearchTableGridHeaderCell.class) {
				SwingUniSearchTableGridHeaderCell headerCell = (SwingUniSearchTableGridHeaderCell)v;
				headerDisplayConfig = new SwingUniSearchTableGridHeaderDisplayConfig(SwingUniSearchTableViewGrid.this.appliData, headerCell, SwingUniSearchTableViewGrid.this, appliData.getUITheme());
				headerDisplayConfig.setHeaderDisplayConfig(headerCell.getColumnIndex(), !uniSearchDisplay.isNoResizableColumn(), !uniSearchDisplay.isNoResizableColumn(), true, true, headerCell.getColumnName());
				headerDisplayConfig.setListener(new HeaderPopupButtonClickListener());

				if (headerDisplayConfig.isHasButton()){
					int xOffset = - SwingConvert.dpValueOf(8, SwingUniSearchTableViewGrid.this.getContext());
					int yOffset = - SwingConvert.dpValueOf(8, SwingUniSearchTableViewGrid.this.getContext());
					headerDisplayConfig.showLikePopDownMenu(xOffset, yOffset, false);
				}

			}
		}
	}

	/**
	 * Minus and plus change the column by widthResizeAmount through setGridColumnWidth, which
	 * turns results of 0 or less into 0 and raises other results to at least 20 dp. Auto and
	 * auto-all size columns one by one in index order. The sort buttons sort the current table and
	 * reload it without clearing it.
	 */
	private class HeaderPopupButtonClickListener implements SwingUniSearchTableGridHeaderDisplayConfigListener {

		@Override
		public void onMinusButtonClick(SwingButtonAutoBg sender) {
			int newWidth = SwingUniSearchTableViewGrid.this.getColumnWidth(headerDisplayConfig.getColumnIndex()) - widthResizeAmount;
			setGridColumnWidth(newWidth, headerDisplayConfig.getColumnIndex());
		}

		@Override
		public void onPlusButtonClick(SwingButtonAutoBg sender) {
			int newWidth = getColumnWidth(headerDisplayConfig.getColumnIndex()) + widthResizeAmount;
			setGridColumnWidth(newWidth, headerDisplayConfig.getColumnIndex());
		}

		@Override
		public void onAutoButtonClick(SwingButtonAutoBg sender) {
			setGridColumnAutoWidth(headerDisplayConfig.getColumnIndex());
		}

		@Override
		public void onAutoAllButtonClick(SwingButtonAutoBg sender) {
			for (int i = 0; i < uniSearchDisplay.getColumnDefinitions().size(); i++) {
				setGridColumnAutoWidth(i);
			}
		}

		@Override
		public boolean onSaveButtonClick(SwingButtonAutoBg sender) {
			return saveGridColumnsWidth();
		}

		@Override
		public boolean onSavedButtonClick(SwingButtonAutoBg sender) {
			return deleteGridColumnsWidth();
		}

		@Override
		public boolean isUserPreferenceExists() {
			return existsGridColumnsWidth();
		}

		@Override
		public void onOrderAscButtonClick(SwingButtonAutoBg sender) {
			try {
				dataTable.sortRows(dataTable.columns.columnWithName(headerDisplayConfig.getColumnName()), true);
				reloadData(SwingUniSearchTableViewGrid.this.dataTable, false);
				headerDisplayConfig.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onOrderDescButtonClick(SwingButtonAutoBg sender) {
			try {
				dataTable.sortRows(dataTable.columns.columnWithName(headerDisplayConfig.getColumnName()), false);
				reloadData(SwingUniSearchTableViewGrid.this.dataTable, false);
				headerDisplayConfig.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// endregion Listener

	// region MultiSelect management
	private void setTableMultiSelectData() {
		// Removes the old tick cells, starts a new map, builds cells for the visible rows, and
		// then aligns the strip's y with whichever table half exists.
		clearTableMultiSelectData();
		cellMultiSelectArray = new HashMap<>();

		try {
			updateMultiSelectCells();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (scrollViewHeaderFixed != null) {
			scrollViewTableMultiSelect.scrollTo(0, (scrollViewTable != null ? scrollViewTable.getScrollY() : scrollViewTableFixed.getScrollY()));
		}

	}

	/**
	 * Nothing happens while no map has been created yet.
	 */
	private void clearTableMultiSelectData() {
		SwingUniSearchTableGridCell cell;
		if (cellMultiSelectArray == null) return;
		for (View c : cellMultiSelectArray.values()) {
			cell = (SwingUniSearchTableGridCell)c;
			tableMultiSelect.removeView(cell);
		}
		cellMultiSelectArray.clear();
	}

	/**
	 * Cells are made only for the visible range, read from the scrolling half when present, and
	 * cells outside it are moved off screen. Group rows are keyed by hierarchy value and skipped
	 * in single-delete mode; data rows are keyed by primary key. Existing cells are reused and get
	 * their image refreshed on every call.
	 */
	private void updateMultiSelectCells() throws Exception {
		if (dataTable == null) {
			return;
		}
		SwingUniSearchTableGridCell multiSelectCell;
		int indexPos = 0;
		if (table != null) {
			indexPos = table.getFirstVisibleItemDataRowIndex();
		} else {
			indexPos = tableFixed.getFirstVisibleItemDataRowIndex();
		}
		int endIndex;
		if (table != null) {
			endIndex = table.getLastVisibleItemDataRowIndex();
		} else {
			endIndex = tableFixed.getLastVisibleItemDataRowIndex();
		}

		tableMultiSelect.moveOffscreenItemsNotVisible(indexPos, endIndex);
		for (int i = indexPos; i <= endIndex; i++) {
			boolean selected = false;
			String pk = null;

			if (grouping && dataTable.rows.get(i) instanceof SwingUniSearchTableGridDataRow) {
				if (!selectionModeSingleDelete) {
					SwingUniSearchTableGridDataRow rowGroup = (SwingUniSearchTableGridDataRow) dataTable.rows.get(i);
					pk = getHierarchyGroupValue(rowGroup);
					selected = ((SwingUniSearchTableGridDataRow) dataTable.rows.get(i)).isSelected();
				}

			} else {
				pk = dataTable.rows.get(i).uniSearchGetPrimaryKey();
				selected = selectedRowsPrimaryKey.contains(pk);
			}


			if (pk != null) {
				multiSelectCell = cellMultiSelectArray.get(pk);

				if (multiSelectCell == null) {
					multiSelectCell = addMultiSelectCell(i, pk);
				}

				multiSelectCell.setImage((selected ? multiSelectionImageSelected : multiSelectionImageNotSelected));
				if (tableMultiSelect.isMeasureAndLayoutNeeded()){
					tableMultiSelect.measureAndLayoutChild(multiSelectCell);
				}
			}
		}
	}

	/**
	 * Placed by top margin at rowIndex*rowHeight, so row 7 with rowHeight 150 px sits at 1050 px,
	 * matching the row's y in the tables.
	 */
	private SwingUniSearchTableGridCell addMultiSelectCell(int rowIndex, String pk) {
		SwingUniSearchTableGridCell cell = new SwingUniSearchTableGridCell(this.getContext(), SwingUniSearchTableViewGrid.this, this.appliData.getUITheme());
		cell.setNoBorders(true);
		cell.setSelected(selectedRowsPrimaryKey.contains(pk));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(multiSelectContentShift, rowHeight);
		layoutParams.setMargins(0, rowIndex * rowHeight, 0, 0);
		cell.setLayoutParams(layoutParams);
		tableMultiSelect.addView(cell);

		cellMultiSelectArray.put(pk, cell);

		return cell;
	}

	/**
	 * Creates the strip on first use; afterwards only its visibility changes.
	 */
	private void addMultiSelect() {
		if (scrollViewTableMultiSelect == null) {
			initMultiSelectScrollView();
		}
		scrollViewTableMultiSelect.setVisibility(View.VISIBLE);
	}

	private void removeMultiSelect() {
		scrollViewTableMultiSelect.setVisibility(View.GONE);
	}

	/**
	 * Applies a selection state to every row hidden under a folded group. Nested group rows are
	 * set and recursed into when folded, and data keys are added to selectedRowsPrimaryKey without
	 * duplicates or removed from it. The key must be present in foldedRows.
	 */
	private void changeFoldedRowsSelectedState(String hierarchicalPk, boolean isSelected){
		Iterator<SwingDataRow> iterator = foldedRows.get(hierarchicalPk).iterator();
		while (iterator.hasNext()) {
			SwingDataRow listRow = iterator.next();
			if (listRow instanceof SwingUniSearchTableGridDataRow) {
				SwingUniSearchTableGridDataRow row = (SwingUniSearchTableGridDataRow)listRow;
				row.setSelected(isSelected);

				String pk = getHierarchyGroupValue(row);
				SwingUniSearchTableGridCell cell = cellMultiSelectArray.get(pk);
				if (cell != null) cell.setSelected(isSelected);

				if (row.isFolded()) {
					String pkGroup = getHierarchyGroupValue(row);
					changeFoldedRowsSelectedState(pkGroup, isSelected);
				}
			} else {
				String pk = null;
				try {
					pk = listRow.uniSearchGetPrimaryKey();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (isSelected) {
					if (!selectedRowsPrimaryKey.contains(pk)) {
						selectedRowsPrimaryKey.add(pk);
					}
				} else {
					selectedRowsPrimaryKey.remove(pk);
				}
			}
		}
	}
	// endregion MultiSelect management

	@Override
	protected void setSelectionModeWithSelectionModeMultipleChanged(boolean animate, boolean previousSelectionModeMultiple) {
		// Picks the tick images and selected colours for the mode: multi-delete, single-delete or
		// multi-select. In any multi mode the strip is created if needed and its cells rebuilt.
		// With animate, the strip's visibility is switched while the blocking view is shown.
		if (headerDisplayConfig != null) {// se è aperto il popup di config
			headerDisplayConfig.dismiss();
		}
		this.unselectAllItems();
		Integer selectedBackColor = null;
		Integer selectedTextColor = null;
		if (this.selectionModeMultiple) {
			if (selectionModeMultipleDelete) {
				multiSelectionImageSelected = this.appliData.getUITheme().themeImageDrawable("UniSearchGridMultiDeleteIconDelete");
				multiSelectionImageNotSelected = this.appliData.getUITheme().themeImageDrawable("UniSearchGridMultiDeleteIconNotDelete");

				selectedBackColor = SwingConvert.stringToUIColor(this.appliData.getUITheme().themeControl("UniSearch").controlParameter("Grid.MultiDeleteSelectedCell.BackColor"));
				selectedTextColor = SwingConvert.stringToUIColor(this.appliData.getUITheme().themeControl("UniSearch").controlParameter("Grid.MultiDeleteSelectedCell.Text.Color"));
			}
			else if (selectionModeSingleDelete) {
				multiSelectionImageSelected = this.appliData.getUITheme().themeImageDrawable("UniSearchGridSingleDeleteIconDelete");
				multiSelectionImageNotSelected = this.appliData.getUITheme().themeImageDrawable("UniSearchGridSingleDeleteIconNotDelete");

				selectedBackColor = SwingConvert.stringToUIColor(this.appliData.getUITheme().themeControl("UniSearch").controlParameter("Grid.SingleDeleteSelectedCell.BackColor"));
				selectedTextColor = SwingConvert.stringToUIColor(this.appliData.getUITheme().themeControl("UniSearch").controlParameter("Grid.SingleDeleteSelectedCell.Text.Color"));
			}
			else {
				multiSelectionImageSelected = this.appliData.getUITheme().themeImageDrawable("UniSearchGridMultiSelectIconSelected");
				multiSelectionImageNotSelected = this.appliData.getUITheme().themeImageDrawable("UniSearchGridMultiSelectIconNotSelected");

				selectedBackColor = SwingConvert.stringToUIColor(this.appliData.getUITheme().themeControl("UniSearch").controlParameter("Grid.MultiSelectedCell.BackColor"));
				selectedTextColor = SwingConvert.stringToUIColor(this.appliData.getUITheme().themeControl("UniSearch").controlParameter("Grid.MultiSelectedCell.Text.Color"));
			}

			if (this.scrollViewTableMultiSelect == null) {
				initMultiSelectScrollView();
			}
			this.setTableMultiSelectData();
		}
		// fall back to the single selection colors when not defined
		if (selectedBackColor == null) {
			selectedBackColor = SwingConvert.stringToUIColor(this.appliData.getUITheme().themeControl("UniSearch").controlParameter("Grid.SelectedCell.BackColor", "D3D3D3"), Color.GRAY);
		}
		if (selectedTextColor == null) {
			selectedTextColor = SwingConvert.stringToUIColor(this.appliData.getUITheme().themeControl("UniSearch").controlParameter("Grid.SelectedCell.Text.Color", "FFFFFF"), Color.WHITE);
		}
		itemSelectedBackgroundColor = selectedBackColor;
		itemSelectedTextColor = selectedTextColor;
		if (animate) {
			this.blockingView.show();
			if (this.selectionModeMultiple) {
				this.addMultiSelect();
			} else {
				this.removeMultiSelect();
			}
			this.blockingView.hide();
		}
	}

	/**
	 * Both images come from theme names, and the cells pick them up at their next refresh.
	 */
	@Override
	protected void setMultiSelectionImageWithActivatedState(String selectedImageName, String notSelectedImageName) {
		multiSelectionImageSelected = this.appliData.getUITheme().themeImageDrawable(selectedImageName);
		multiSelectionImageNotSelected = this.appliData.getUITheme().themeImageDrawable(notSelectedImageName);
	}

	/**
	 * The strip is multiSelectContentShift wide and fills the height below the fixed header,
	 * scrolling vertically only. Its listener is this view, so dragging it moves both halves
	 * through onScrollChanged.
	 */
	private void initMultiSelectScrollView() {
		tableMultiSelect = new SwingUniSearchTableGridMultiSelect(this.getContext(), this.appliData, SwingUniSearchTableViewGrid.this);

		scrollViewTableMultiSelect = new SwingTwoDimScrollView(this.getContext(), this.appliData);
		scrollViewTableMultiSelect.setId(ID_SCROLL_MULTI_SELECT);
		RelativeLayout.LayoutParams layoutMultiSelect = new RelativeLayout.LayoutParams(multiSelectContentShift, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutMultiSelect.addRule(RelativeLayout.BELOW, ID_SCROLL_HEADER_FIXED);
		layoutMultiSelect.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutMultiSelect.addRule(RelativeLayout.RIGHT_OF, ID_SCROLL_MULTI_SELECT);
		layoutMultiSelect.alignWithParent = true;
		scrollViewTableMultiSelect.setLayoutParams(layoutMultiSelect);
		scrollViewTableMultiSelect.setName("SwingUniSearchTableGridMultiSelect");
		scrollViewTableMultiSelect.setFillViewport(true);   // control use all space
		scrollViewTableMultiSelect.enableVerticalScrolling();
		scrollViewTableMultiSelect.disableHorizontalScrolling();
		scrollViewTableMultiSelect.setScrollViewListener(this);
		// When a fixed half exists, the content height copies the height of the scrolling table if
		// present, otherwise of the fixed table.
		if (tableFixed != null){
			tableMultiSelect.setLayoutParams(new FrameLayout.LayoutParams(multiSelectContentShift, table != null ? table.getHeight() : tableFixed.getHeight()));
		}
		scrollViewTableMultiSelect.addView(tableMultiSelect);
		addView(scrollViewTableMultiSelect);
	}

	/**
	 * Keeps the strip's content as tall as the grid that sets the scroll height: the fixed grid
	 * when every column is fixed, the scrolling grid otherwise. Reports from the other grid are
	 * ignored.
	 */
	public void tableHeightChanged(SwingUniSearchTableGrid swingUniSearchTableGrid, int height){
		if (this.scrollViewTableMultiSelect != null && selectionModeMultiple){
			if ((swingUniSearchTableGrid == tableFixed && uniSearchDisplay.getColumnDefinitions().size() == fixedColumnsCount) ||
			(swingUniSearchTableGrid == table && uniSearchDisplay.getColumnDefinitions().size() > fixedColumnsCount)) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tableMultiSelect.getLayoutParams();
				layoutParams.height = height;
				tableMultiSelect.setLayoutParams(layoutParams);
			}
		}
	}

}
