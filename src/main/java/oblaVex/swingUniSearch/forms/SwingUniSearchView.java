/*
 * Builds a vertical search screen: it loads three XML search models (display, query and variables)
 * from the configuration tables, adds a search bar or a navigation-bar filter button, and adds a
 * result view chosen by display mode. Typed text and multi-criteria choices become SQL in
 * finalQuery, which executeSearchInternal runs off the UI thread, looping while the text keeps
 * changing, before executeSearchQueryDone shows the rows. Selecting a row copies its fields into
 * shell variables and notifies the SwingUniSearchListener. In grid mode, per-cell extended data
 * (text, theme, badge, tags) is kept by primary key and column and handed to the grid on each
 * reload. init must run before any other method, since nearly all of them read uniSearchDisplay
 * and viewResult.
 */
package oblaVex.swingUniSearch.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import telroRo.swingUniSearchControl.forms.SwingUniSearchControl;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingDebug.outline.SwingOutlineLinearLayout;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationBarButtonView;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingShell.forms.SwingShellWaitingMessage.SwingShellWaitingMessageListener;
import oblaVex.swingShell.forms.SwingShellWaitingMessage.SwingShellWaitingMessageView;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellActionMenu;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.SwingStudioPlayerPopoverView;
import oblaVex.swingStudioPlayer.swingStudioPlayerControl.SwingStudioPlayerControlEventType;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUniSearch.forms.SwingUniSearchCustomFields.SwingUniSearchCustomFieldItem;
import oblaVex.swingUniSearch.forms.SwingUniSearchCustomFields.SwingUniSearchCustomFields;
import oblaVex.swingUniSearch.forms.SwingUniSearchCustomFields.SwingUniSearchCustomFieldsType;
import oblaVex.swingUniSearch.forms.swingUniSearchMultiCriteria.SwingUniSearchCriteriaView;
import oblaVex.swingUniSearch.forms.swingUniSearchMultiCriteria.SwingUniSearchMultiCriteriaListener;
import oblaVex.swingUniSearch.forms.swingUniSearchMultiCriteria.SwingUniSearchMultiCriteriaView;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchSelect;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableListener;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchButtonBar.SwingUnisearchTableViewButtonBar;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid.SwingUniSearchTableGridHeader;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid.SwingUniSearchTableGridHeaderCell;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid.SwingUniSearchTableViewGrid;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid.SwingUnisearchExtendedCellData;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableList.SwingUniSearchTableViewList;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails.SwingUniSearchTableViewThumbnails;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayModeType;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayXmlParser;
import oblaVex.swingUniSearch.swingUniSearchIObj.SwingUniSearchISelectResultItemWithIndex;
import oblaVex.swingUniSearch.swingUniSearchIObj.SwingUniSearchIUpdateResultDataRow;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchQuery;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchQueryCriteria;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchQueryModeType;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchQueryXmlParser;
import oblaVex.swingUniSearch.swingUniSearchVariable.SwingUniSearchVariable;
import oblaVex.swingUniSearch.swingUniSearchVariable.SwingUniSearchVariableItem;
import oblaVex.swingUniSearch.swingUniSearchVariable.SwingUniSearchVariableXmlParser;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUniSearchExtendedTagData;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.swingUIComponents.SwingSearchBar;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Acts as the listener of its own result table view, of the multi-criteria dialog view and of the
 * waiting message, so their callbacks arrive as the overridden methods further down.
 */
public class SwingUniSearchView extends SwingOutlineLinearLayout implements SwingUniSearchTableListener, SwingUniSearchMultiCriteriaListener,
		SwingShellWaitingMessageListener {

	/**
	 * Module and caller tags passed to every debug.addDebug call made here.
	 */
	private final String TAG_MODULE = "Unisearch";
	private final String TAG_CALLER = "UniSearchView";
	private SwingDatabase database;
	private SwingAppliData appliData;
	private SwingDebug debug;
	/**
	 * Configuration key: the display model row is matched on this ID, while the query and variable
	 * model rows are matched on it as their parent ID.
	 */
	private String xmlmodel_ID;
	private SwingUniSearchListener eventListener;
	/**
	 * Starts true in init, so clearing a selection before any row was chosen does not notify the
	 * listener.
	 */
	private boolean nilDataRowSentToDelegate;
	/**
	 * Index of the selected row in resultTable, or -1 for none; set by tableViewDidSelectRowIndex,
	 * reset by clearAllResult, and the base for the previous, next and current selection helpers.
	 */
	private int resultTableSelectedIndex;
	private SwingUniSearchQuery uniSearchQuery;
	private SwingUniSearchDisplay uniSearchDisplay;
	private SwingUniSearchVariable uniSearchVariable;
	/**
	 * Rows of the latest finished query pass; replaced on every pass and set to null by
	 * clearAllResult.
	 */
	private SwingDataTable resultTable;
	/**
	 * Current result view, one of the list, grid, thumbnails or button-bar table views, wrapped in
	 * swipeRefreshLayout.
	 */
	private SwingUniSearchTableView viewResult;
	private SwingSearchBar searchBar;
	private SwingUIThemeControl themeActionBar;
	private int actionBarFrameHeight;
	/**
	 * Created once on the first search and reused; this view registers as its listener so taps
	 * reach waitingMessageTapped.
	 */
	private SwingShellWaitingMessageView waitingMessage;
	/**
	 * Translated SQL of the latest requested search; the worker reads it at the start of each
	 * pass, so a newer request replaces what the next pass runs.
	 */
	private String finalQuery;
	/**
	 * True from startExecuteSearch until executeSearchQueryDone; while true, textChanged raises
	 * the flag below instead of hiding the info label.
	 */
	private boolean currentlySearchingFlag;
	/**
	 * Raised when the text changes during a search; executeSearchInternal then runs another pass
	 * with the newer finalQuery instead of finishing.
	 */
	private boolean searchBarTextDidChangeWhileSearchingFlag;
	private SwingNavigationBarView navigationBar;
	private SwingUniSearchMultiCriteriaView multiCriteriaView;
	private Dialog dialogMultiCriteria;
	/**
	 * Set by checkSearchAccessParameters when any query criteria is a main criteria; without it
	 * the search bar loses its text field.
	 */
	private boolean simpleSearchAvailable;
	/**
	 * Set when any criteria is a multi criteria; without it the filter button is removed.
	 */
	private boolean multiSearchAvailable;
	/**
	 * Status label created lazily by showInfoMainThread and added inside the result view.
	 */
	private TextView statusInfoLabel;
	/**
	 * Simple-search SQL with the %FILTER_VALUE% placeholder still in it, before the typed text is
	 * substituted.
	 */
	private String simpleSearchBaseQuery;
	/**
	 * Created on the UI thread in init and used only to post the delayed "query executing"
	 * message.
	 */
	private RefreshDelayedHandler handlerRefresh;
	/**
	 * Filter button put in the navigation bar when only multi-criteria search is available; when
	 * set, it shows the active-filter state instead of the search bar icon.
	 */
	private SwingNavigationBarButtonView btMultiCriteriaWithoutSearchBar;
	/**
	 * Grid column-size preference key, passed to the grid view and to getUserPreference.
	 */
	private String key;
	/**
	 * Extra filter kept so resetMulticriteriaFilters can apply it again after reloading the
	 * configuration.
	 */
	private String extraFilterQuery;
	/**
	 * When true, retrieveAttachedShellSubView walks up through studio player popups to find the
	 * view that owns shell variables.
	 */
	private boolean studioPlayerControl;
	private String selectedPrimaryKey;
	/**
	 * Previous result view kept by resetViewResult; while it is set, the search running or
	 * finishing next is run again into the new view.
	 */
	private SwingUniSearchTableView viewResultStopped;
	/**
	 * Becomes true after the first search that finishes without a pending view reset;
	 * resetViewResult then reruns the search at once.
	 */
	private boolean searchQueryDone;
	private SwingShellActionMenu shellActionMenu;
	/**
	 * Worker running executeSearchInternal; its name is set to notEnoughCharacters to mark a
	 * cancel that must not show "no result".
	 */
	private Thread executeSearchThread;
	/**
	 * Kept as a field so the UI-thread lambda in getFilterWhereClause can hand the search text
	 * back to the waiting thread.
	 */
	String searchFieldText;
	/**
	 * Last text handled by textChanged; an identical text is ignored, so repeated watcher calls do
	 * not restart a search.
	 */
	private String lastString;
	/**
	 * Read from a database variable in init. When false, a multi-criteria search clears the search
	 * text and filters, and a too-short text clears the results; when true both are kept.
	 */
	private boolean isUniSearchComplementarySearch;
	/**
	 * Read from a database variable in init and exposed as a public field.
	 */
	public boolean isUniSearchGetNonNullValue;
	/**
	 * Swipe state of a list row; cleanSwipe resets it and callers set it through setSwipeOpened.
	 */
	private boolean swipeIsOpened;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Guards the stop-query question so taps while it is open do not stack more dialogs.
	 */
	private boolean stopQueryQuestionEnter;
	/**
	 * Extended grid cell data: outer key is the row primary key, inner key the column name or
	 * extended column ID.
	 */
	private HashMap<String, HashMap<String, SwingUnisearchExtendedCellData>> rowsExtendedData;
	/**
	 * Tag ID to the cell holding that tag, so a tag can be found and removed by its ID alone.
	 */
	private HashMap<String, SwingUnisearchExtendedCellData> tagsExtendedData;

	/**
	 * Creates the maps and defaults only; init must be called before the view is used.
	 */
	public SwingUniSearchView(Context context) {
		super(context);
		rowsExtendedData = new HashMap<>();
		tagsExtendedData = new HashMap<>();
		lastString = "";
		swipeIsOpened = false;
		stopQueryQuestionEnter = false;
	}

	/**
	 * Inflation constructor; like the plain one, it leaves init to the caller.
	 */
	public SwingUniSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rowsExtendedData = new HashMap<>();
		tagsExtendedData = new HashMap<>();
		lastString = "";
		swipeIsOpened = false;
		stopQueryQuestionEnter = false;
	}

	/**
	 * Full constructor: sets defaults then runs init with parameter as the grid preference key.
	 */
	public SwingUniSearchView(Context context, String xmlModelId, SwingNavigationBarView navigationBar, String baseFilterQuery,
		SwingAppliData appliData, String parameter, boolean studioPlayerControl, SwingUniSearchListener eventListener) {
		super(context);
		rowsExtendedData = new HashMap<>();
		tagsExtendedData = new HashMap<>();
		lastString = "";
		swipeIsOpened = false;
		stopQueryQuestionEnter = false;
		init(context, xmlModelId, navigationBar, baseFilterQuery, appliData, parameter, studioPlayerControl, eventListener);
	}

	/**
	 * Stores the arguments, then loads the XML configuration and builds the subviews; on a
	 * configuration failure only an error is logged and no subviews are added.
	 */
	public void init(Context context, String xmlModelId, SwingNavigationBarView navigationBar, String baseFilterQuery, SwingAppliData appliData,
		String key, boolean studioPlayerControl, SwingUniSearchListener eventListener) {
		this.appliData = appliData;
		this.xmlmodel_ID = xmlModelId;
		this.navigationBar = navigationBar;
		this.key = key;
		this.studioPlayerControl = studioPlayerControl;
		this.extraFilterQuery = baseFilterQuery;

		this.eventListener = eventListener;
		SwingMobileApplication myApp = (SwingMobileApplication) this.appliData.getActivity().getApplicationContext();
		this.debug = SwingMobileApplication.getDebug();

		// The handler is created through runOnUiThread so it is bound to the main looper; from
		// another thread this is asynchronous, so handlerRefresh can still be null just after,
		// which manageDelayedExecutingInfo checks.
		this.appliData.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handlerRefresh = new RefreshDelayedHandler();
			}
		});
		// All queries of this view go through the database returned by cloneDatabase instead of
		// appliData's own.
		database = this.appliData.cloneDatabase();
		nilDataRowSentToDelegate = true;
		resultTableSelectedIndex = -1;
		currentlySearchingFlag = false;
		searchBarTextDidChangeWhileSearchingFlag = false;
		if (themeActionBar == null) {
			themeActionBar = this.appliData.getUITheme().themeControl("ActionBar");
		}

		// initDisplayView reads uniSearchQuery and uniSearchDisplay, so it runs only once all
		// three models have loaded.
		if (loadSearchConfiguration()) {
			debug.addDebug(TAG_MODULE, TAG_CALLER, "init", "Search configuration OK", "", SwingDebugLogLevel.INFORMATION, context);
			// The base filter is applied before initDisplayView, which may start an automatic
			// search with it.
			uniSearchQuery.setExtraFilterQuery(baseFilterQuery);
			initDisplayView();
		} else {
			debug.addDebug(TAG_MODULE, TAG_CALLER, "init", "Search configuration ERROR", "", SwingDebugLogLevel.ERROR, context);
		}
		// swingV4 selects the variable table: sw_data_baseVariable with value and
		// CodeBasevariable, otherwise sw_data_variable with valeurVariable and codeVariable.
		if (SwingMobileApplication.swingV4) {
			isUniSearchComplementarySearch = SwingConvert.stringToBoolean(this.database.executeScalarQueryWithString(
				"SELECT value FROM " + "sw_data_baseVariable" + " WHERE " + "CodeBasevariable" + " LIKE 'isUniSearchComplementarySearch'"));
			isUniSearchGetNonNullValue = SwingConvert.stringToBoolean(this.database.executeScalarQueryWithString(
				"SELECT value FROM " + "sw_data_baseVariable" + " WHERE " + "CodeBasevariable" + " LIKE 'isUniSearchGetNonNullValue'"));

		} else {
			isUniSearchComplementarySearch = SwingConvert.stringToBoolean(this.database.executeScalarQueryWithString(
				"SELECT " + "valeurVariable" + " FROM " + "sw_data_variable" + " WHERE " + "codeVariable"
					+ " LIKE 'isUniSearchComplementarySearch'"));
			isUniSearchGetNonNullValue = SwingConvert.stringToBoolean(this.database.executeScalarQueryWithString(
				"SELECT " + "valeurVariable" + " FROM " + "sw_data_variable" + " WHERE " + "codeVariable" + " LIKE 'isUniSearchGetNonNullValue'"));
		}
	}

	/**
	 * Sets a grid column header title. columnFieldName is either a column position given as digits
	 * or a field name matched case-insensitively against the display column definitions.
	 */
	public void renameColumnWithIndex(String columnFieldName, final String newColumnName) {
		int index = 0;
		// For a name, index ends at the position of the first matching definition; for example
		// "price" in columns id, name, price gives 2.
		if(!isNumeric(columnFieldName)) {
			if (viewResult instanceof SwingUniSearchTableViewGrid) {
				for (SwingUniSearchDisplayColumnDefinition columnDefinition : uniSearchDisplay.getColumnDefinitions()) {
					if (columnDefinition.getFieldName() != null && columnDefinition.getFieldName().equalsIgnoreCase(columnFieldName)) {
						break;
					} else {
						index++;
						continue;
					}
				}
			}
		}else{
			index = Integer.parseInt(columnFieldName);
		}
			// Nothing happens outside GRID mode or when index is beyond the column definitions.
			if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID
				&& index < viewResult.getUniSearchDisplay().getColumnDefinitions().size()) {
				final SwingUniSearchTableViewGrid swingUniSearchTableViewGrid = (SwingUniSearchTableViewGrid) viewResult;
				viewResult.getUniSearchDisplay().getColumnDefinitions().get(index).setDisplayedTitle(newColumnName);
				SwingUniSearchTableGridHeader header;
				header = swingUniSearchTableViewGrid.getHeader();
				// A grid with fixed columns splits headers in two; an index inside the fixed part
				// uses the fixed header, otherwise it is shifted into the scrolling header.
				// Example: two fixed columns and index 3 give scrolling header cell 1.
				if (swingUniSearchTableViewGrid.getHeaderFixed() != null) {
					if (index < swingUniSearchTableViewGrid.getHeaderFixed().getHeaders().size()) {
						header = swingUniSearchTableViewGrid.getHeaderFixed();
					} else {
						index -= swingUniSearchTableViewGrid.getHeaderFixed().getHeaders().size();
					}
				}
				if (header != null) {
					final SwingUniSearchTableGridHeaderCell cell = header.getHeaders().get(index);
					// The label change is posted to the UI thread, so this method can be called
					// from a script thread.
					appliData.getActivity().runOnUiThread(() -> {
						cell.getCellLabel().setText(newColumnName);
						cell.invalidate();
					});
				}
			}

	}

	/**
	 * Checks with the current locale's minus sign and decimal separator. The first character must
	 * be a digit or the minus sign, and the rest digits with at most one separator: with '.' as
	 * separator, "-12.5" is true and "1.2.3" false. An empty string throws from charAt(0).
	 */
	public  boolean isNumeric(String str)  {
		DecimalFormatSymbols currentLocaleSymbols = DecimalFormatSymbols.getInstance();
		char localeMinusSign = currentLocaleSymbols.getMinusSign();

		if ( !Character.isDigit( str.charAt( 0 ) ) && str.charAt( 0 ) != localeMinusSign ) return false;

		boolean isDecimalSeparatorFound = false;
		char localeDecimalSeparator = currentLocaleSymbols.getDecimalSeparator();

		for ( char c : str.substring( 1 ).toCharArray() )
		{
			if ( !Character.isDigit( c ) )
			{
				if ( c == localeDecimalSeparator && !isDecimalSeparatorFound )
				{
					isDecimalSeparatorFound = true;
				}
				else
					return false;
			}
		}
		return true;
	}

	/**
	 * Sets a grid column width by position; width is a number string converted through dpValueOf,
	 * and the change runs on the UI thread. Nothing happens outside GRID mode or when width is
	 * null.
	 */
	public void resizeColumnWithIndex(final int index, final String width) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID && width != null) {
			appliData.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final SwingUniSearchTableViewGrid swingUniSearchTableViewGrid = (SwingUniSearchTableViewGrid) viewResult;
					if (width == null) {
						swingUniSearchTableViewGrid.resizeTableWithColIndex(index);
					} else {
						int dpWidth = SwingConvert.dpValueOf(SwingConvert.stringToInteger(width), getContext());
						swingUniSearchTableViewGrid.setGridColumnWidthWithIndex(index, dpWidth);
					}
				}
			});
		}
	}

	/**
	 * Finds the column position by case-insensitive field name, then on the UI thread either
	 * auto-sizes it (null width) or sets the converted width; an unknown name only shows a
	 * message.
	 */
	public void resizeColumnWithName(final String columnFieldName, final String width) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			final SwingUniSearchTableViewGrid swingUniSearchTableViewGrid = (SwingUniSearchTableViewGrid) viewResult;
			boolean found = false;
			int index = 0;
			for (SwingUniSearchDisplayColumnDefinition columnDefinition : uniSearchDisplay.getColumnDefinitions()) {
				if (columnDefinition.getFieldName() != null && columnDefinition.getFieldName().equalsIgnoreCase(columnFieldName)) {
					found = true;
					break;
				} else {
					index++;
					continue;
				}
			}
			if (found) {
				final int finalIndex = index;
				appliData.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (width == null) {
							swingUniSearchTableViewGrid.resizeTableWithColIndex(finalIndex);
						} else {
							int dpWidth = SwingConvert.dpValueOf(SwingConvert.stringToInteger(width), getContext());
							swingUniSearchTableViewGrid.setGridColumnWidthWithIndex(finalIndex, dpWidth);
						}
					}
				});
			} else {
				appliData.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SwingMessageBox.showInfoMessage(TAG_MODULE, "Unknown colunm name while resizing: " + columnFieldName, getContext());
					}
				});
			}
		}
	}

	/**
	 * Adds columns to the grid model, then rebuilds the result view on the UI thread because the
	 * grid's layout depends on the column set.
	 */
	public void addExtendedColumns(SwingDatabaseQuery query, int newColumnsCount) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			uniSearchDisplay.addExtendedColumns(query, newColumnsCount);
			appliData.getActivity().runOnUiThread(() -> {
				resetViewResult();
			});
		}
	}

	/**
	 * Must run on the UI thread. The old view stops loading and is detached with its swipe
	 * container before a new pair is built. If a search already finished, it is rerun at once;
	 * otherwise the stopped view stays recorded and the search in progress reruns itself when it
	 * ends.
	 */
	private void resetViewResult() {
		viewResultStopped = viewResult;
		viewResultStopped.loadingItemsMustStop();

		swipeRefreshLayout.removeView(viewResultStopped);
		removeView(swipeRefreshLayout);
		initViewResult();
		if (searchQueryDone) {
			releaseStoppedViewResult();
			multiCriteriaDidSearch();
		}
	}

	/**
	 * Resolves themeCode with extendedColumnThemeWithName, stores it on the cell (created if
	 * absent) and reloads that row.
	 */
	public void applyCellThemeWithRowID(String primaryKey, String columnID, String themeCode) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			getCellDataWithRowID(primaryKey, columnID).setColumnTheme(uniSearchDisplay.extendedColumnThemeWithName(themeCode));
			refreshViewResultWithRowID(primaryKey);
		}
	}

	/**
	 * Clears the cell theme and reloads the row; the cell entry is created if absent.
	 */
	public void removeCellThemeWithRowID(String primaryKey, String columnID) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			getCellDataWithRowID(primaryKey, columnID).setColumnTheme(null);
			refreshViewResultWithRowID(primaryKey);
		}
	}

	/**
	 * Stores a value only when columnName is a valid extended column; other names are dropped.
	 * Called by updateResultDataRow for fields missing from the result row.
	 */
	private void extendedDataSetValue(String primaryKey, String columnName, String value) {
		if (uniSearchDisplay.columnNameIsValidExtendedColumn(columnName)) {
			HashMap<String, SwingUnisearchExtendedCellData> values = rowsExtendedData.get(primaryKey);
			if (values == null) {
				values = new HashMap<>();
				rowsExtendedData.put(primaryKey, values);
			}
			SwingUnisearchExtendedCellData cellData = values.get(columnName);
			if (cellData == null) {
				cellData = new SwingUnisearchExtendedCellData();
				values.put(columnName, cellData);
			}
			cellData.setText(value);
		}
	}

	/**
	 * A tag with an ID already on the cell replaces the old one in place; a new ID is appended.
	 * The tag ID index is updated so tagExists and removeExtendedTag can find it.
	 */
	public void addExtendedTag(String primaryKey, String columnID, SwingUniSearchExtendedTagData tagData) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			SwingUnisearchExtendedCellData cellData = getCellDataWithRowID(primaryKey, columnID);
			int index = cellData.tagDataIndex(tagData.getTagID());
			if (index != -1) {
				cellData.getTagsDataArray().set(index, tagData);
			} else {
				cellData.getTagsDataArray().add(tagData);
			}
			tagsExtendedData.put(tagData.getTagID(), cellData);
			refreshViewResultWithRowID(primaryKey);
		}
	}

	/**
	 * Stores the autosize setting on the display and re-lays out the grid on the UI thread.
	 */
	public void setAutosizeExtendedColumns(boolean autosizeExtendedColumns) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			uniSearchDisplay.setAutosizeExtendedColumns(autosizeExtendedColumns);
			appliData.getActivity().runOnUiThread(() -> {
				viewResult.resizeTable(true);
			});
		}
	}

	/**
	 * Get-or-create: never returns null, and a new cell records its row ID so removeExtendedTag
	 * can later reload the right row.
	 */
	private SwingUnisearchExtendedCellData getCellDataWithRowID(String rowID, String columnName) {
		HashMap<String, SwingUnisearchExtendedCellData> values = rowsExtendedData.get(rowID);
		if (values == null) {
			values = new HashMap<>();
			rowsExtendedData.put(rowID, values);
		}
		SwingUnisearchExtendedCellData unisearchCellData = values.get(columnName);
		if (unisearchCellData == null) {
			unisearchCellData = new SwingUnisearchExtendedCellData();
			unisearchCellData.setRowID(rowID);
			values.put(columnName, unisearchCellData);
		}
		return unisearchCellData;
	}

	/**
	 * Maps the primary key to its position in resultTable and reloads only that item; nothing
	 * happens before a result exists.
	 */
	private void refreshViewResultWithRowID(String rowID) {
		if (resultTable != null) {
			int index = resultTable.uniSearchRowIndexWithPrimaryKey(rowID);
			viewResult.reloadItem(index);
		}
	}

	/**
	 * Synchronized on this view, like waitingMessageTapped, because the worker thread and the UI
	 * thread both release the stopped view.
	 */
	private void releaseStoppedViewResult(){
		synchronized (this) {
			if (viewResultStopped != null) {
				viewResultStopped = null;
			}
		}
	}

	/**
	 * Sets the badge of a grid cell.
	 *
	 * @param rowID    : The row primary key
	 * @param columnID : The column
	 * @param badge    : The badge value
	 */
	public void setCellBadgeWithRowID(String rowID, String columnID, String badge) {
		// Uses the same get-or-create steps on the two maps as getCellDataWithRowID, then reloads
		// only the affected row.
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			HashMap<String, SwingUnisearchExtendedCellData> values = rowsExtendedData.get(rowID);
			if (values == null) {
				values = new HashMap<>();
				rowsExtendedData.put(rowID, values);
			}
			SwingUnisearchExtendedCellData unisearchCellData = values.get(columnID);
			if (unisearchCellData == null) {
				unisearchCellData = new SwingUnisearchExtendedCellData();
				values.put(columnID, unisearchCellData);
			}
			unisearchCellData.setBadge(badge);
			if (resultTable != null) {
				int index = resultTable.uniSearchRowIndexWithPrimaryKey(rowID);
				viewResult.reloadItem(index);
			}
		}
	}

	/**
	 * Answers from the tag index, which holds the IDs added by addExtendedTag and not yet removed.
	 */
	public boolean tagExists(String tagID) {
		return tagsExtendedData.containsKey(tagID);
	}

	/**
	 * Grid only: reads the selected cell. For an extended column the value comes from the extended
	 * data by extended column ID, otherwise from the selected row by field name; "" when nothing
	 * is selected or outside GRID.
	 */
	public String selectedValue() {
		String selectedValue = "";
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			int selectedColumnIndex = ((SwingUniSearchTableViewGrid) viewResult).getSelectedColumnIndex();
			String primaryKey = selectedResultItemAsPrimaryKey();
			if (primaryKey != null && selectedColumnIndex < uniSearchDisplay.getColumnDefinitions().size()) {
				SwingUniSearchDisplayColumnDefinition columnDefinition = uniSearchDisplay.getColumnDefinitions()
					.get(selectedColumnIndex);
				if (columnDefinition.isExtended()) {
					selectedValue = selectedValue(primaryKey, columnDefinition.getExtendedColumnID());
				} else {
					SwingDataRow dataRow = viewResult.selectedRow();
                    selectedValue = dataRow.fieldValueAsStringByName(columnDefinition.getFieldName());
				}
			}
		}
		return selectedValue;
	}

	/**
	 * For a known, non-extended column the value is read from the result row with that primary
	 * key. Any other name, extended or unknown, is read from the extended data, creating an empty
	 * cell entry.
	 */
	public String selectedValue(String primaryKey, String columnName) {
		String selectedValue = "";
		if (primaryKey != null && uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			SwingUniSearchDisplayColumnDefinition columnDefinition = uniSearchDisplay.getColumnDefinition(columnName);
			if (columnDefinition != null && !columnDefinition.isExtended()) {
				if (resultTable != null) {
                    SwingDataRow dataRow = resultTable.uniSearchRowWithPrimaryKey(primaryKey);
                    if (dataRow != null) {
                        selectedValue = dataRow.fieldValueAsStringByName(columnName);
                    }
                }
			} else {
				SwingUnisearchExtendedCellData cellData = getCellDataWithRowID(primaryKey, columnName);
				selectedValue = cellData.getText();
			}
		}
		return selectedValue;
	}

	/**
	 * Sets the selected column first, then selects the row on the UI thread and waits. The view
	 * scrolls to the index selectRow returns, which can differ from the data index.
	 */
	public boolean selectCell(String primaryKey, String columnName) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			SwingUniSearchTableViewGrid tableViewGrid = (SwingUniSearchTableViewGrid) viewResult;
			int index = uniSearchDisplay.columnIndexWithColumnID(columnName);
			tableViewGrid.setSelectedColumnIndex(index);

			int rowIndex = viewResult.getDataTable().uniSearchRowIndexWithPrimaryKey(primaryKey);
			final int finalRowIndex = rowIndex;
			SwingBlockingOnUIRunnable swingBlockingOnUIRunnable = new SwingBlockingOnUIRunnable(appliData,
				() -> {
					int realRowIndex = tableViewGrid.selectRow(finalRowIndex, false, false, SwingUniSearchSelect.NO_VALUE);
					viewResult.scrollToRowIndex(realRowIndex, true);
				});
			swingBlockingOnUIRunnable.startOnUiAndWait();
		}
		return true;
	}

	/**
	 * The tag index gives the cell directly, so no row scan is needed; the tag leaves both the
	 * index and the cell's list before the row is reloaded.
	 */
	public boolean removeExtendedTag(String tagID) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			SwingUnisearchExtendedCellData cellData = tagsExtendedData.get(tagID);
			if (cellData != null) {
				tagsExtendedData.remove(tagID);
				int index = cellData.tagDataIndex(tagID);
				if (index != -1) {
					cellData.getTagsDataArray().remove(index);
					refreshViewResultWithRowID(cellData.getRowID());
				}
			}
		}
		return false;
	}

	/**
	 * Every tag of the cell is first removed from the tag index, so tagExists no longer finds
	 * them, then the cell's list is cleared and the row reloaded.
	 */
	public boolean clearExtendedTags(String primaryKey, String columnName) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			SwingUnisearchExtendedCellData cellData = getCellDataWithRowID(primaryKey, columnName);
			if (cellData != null && !cellData.getTagsDataArray().isEmpty()) {
				for (SwingUniSearchExtendedTagData tagData : cellData.getTagsDataArray()) {
					tagsExtendedData.remove(tagData.getTagID());
				}
				cellData.getTagsDataArray().clear();
				refreshViewResultWithRowID(primaryKey);
			}
		}
		return false;
	}

	public void setEventListener(SwingUniSearchListener eventListener) {
		this.eventListener = eventListener;
	}

	public String getXmlmodel_ID() {
		return xmlmodel_ID;
	}

	public SwingDataTable getResultTable() {
		return resultTable;
	}

	/**
	 * Display, query and variable models load in that order, each only if the previous one
	 * succeeded. The access check runs last because it needs both the display and the query.
	 */
	private boolean loadSearchConfiguration() {
		boolean returned = false;
		if (loadDisplayConfiguration()) {
			if (loadQueryConfiguration()) {
				if (loadVariableConfiguration()) {
					checkSearchAccessParameters();
					returned = true;
				}
			}
		}
		return returned;
	}

	/**
	 * Reads the UniSearch_Display row for xmlmodel_ID (from the config schema table under swingV4)
	 * and parses it with the translator. A missing ID, row or content, or a failed parse shows a
	 * localized message and returns false. The grouping mode comes from a database variable.
	 */
	private boolean loadDisplayConfiguration() {
		boolean returned = false;
		SwingDatabaseQuery uniSearchQuery;
		try {
			if (this.xmlmodel_ID == null || this.xmlmodel_ID.length() <= 0) {
				SwingMessageBox.showInfoMessage(TAG_MODULE, SwingLanguage.getInstance().getTextWithKey(
					"SwingUniSearchView_mgDisplayXmlModelNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined),
					this.appliData.getActivity(), false);
				return false;
			}
			String dataContent = "";
			String query = "";
			if (SwingMobileApplication.swingV4) {
				query = "SELECT dataContentMobile FROM " + database.getConfigSchemaName() + "sw_data_confXmlModel"
					+ " WHERE dataType = 'UniSearch_Display' AND confxmlmodel_ID = ?";
			} else {
				query = "SELECT dataContentMobile FROM " + "sw_data_xmlmodel" + " WHERE dataType = 'UniSearch_Display' AND xmlmodel_ID = ?";
			}

			// This query object is closed after the try block, so the early returns inside it
			// leave it open.
			uniSearchQuery = this.database.databaseQueryFactoryWithQuery(query, this.xmlmodel_ID);
			if (uniSearchQuery.fetchQuery()) {
				dataContent = uniSearchQuery.fieldValueAsStringByName("dataContentMobile");
				if (dataContent != null && dataContent.length() > 0) {
					uniSearchDisplay = new SwingUniSearchDisplayXmlParser(dataContent, getContext(),
						this.appliData.getTranslator()).parseXmlData();
					if (uniSearchDisplay != null) {
						try {
							boolean isGroupingMode = SwingConvert.stringToBoolean(appliData.getDbVariables()
								.variableValueWithCode("mobileUniSearchGroupingMode"), false);
							uniSearchDisplay.setGroupingMode(isGroupingMode);
						} catch (Exception e) {
							// The display itself is loaded, so the configuration stays valid
							debug.addDebug(TAG_MODULE, TAG_CALLER, "loadDisplayConfiguration", SwingDebug.getExceptionShortMsg(e), "",
								SwingDebugLogLevel.ERROR, getContext());
							return true;
						}
						returned = true;
					} else {
						SwingMessageBox.showInfoMessage(TAG_MODULE, SwingLanguage.getInstance().getTextWithKey(
							"SwingUniSearchView_mgDisplayXmlParsingFailed", SwingLanguageKeys.App_mgXmlParsingFailed),
							this.appliData.getActivity(), false);
					}
				} else {
					SwingMessageBox.showInfoMessage(TAG_MODULE, SwingLanguage.getInstance().getTextWithKey(
						"SwingUniSearchView_mgDisplayXmlDataNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined),
						this.appliData.getActivity(), false);
				}
			} else {
				SwingMessageBox.showInfoMessage(TAG_MODULE, SwingLanguage.getInstance().getTextWithKey(
					"SwingUniSearchView_mgDisplayXmlModelNotFound", SwingLanguageKeys.App_mgXmlDataNotDefined),
					this.appliData.getActivity(), false);
			}
		} catch (Exception e) {
			debug.addDebug(TAG_MODULE, TAG_CALLER, "loadDisplayConfiguration", SwingDebug.getExceptionShortMsg(e), "", SwingDebugLogLevel.ERROR,
				getContext());
			return false;
		}
		try {
			uniSearchQuery.closeQuery();
			uniSearchQuery.dealloc();
		} catch (Exception e) {
			debug.addDebug(TAG_MODULE, TAG_CALLER, "loadDisplayConfiguration", SwingDebug.getExceptionShortMsg(e), "",
				SwingDebugLogLevel.ERROR, getContext());
		}
		return returned;
	}

	/**
	 * Reads and parses the UniSearch_Query row whose parent is xmlmodel_ID. informationError
	 * collects every failure so the finally block forces false even if returned was set.
	 */
	private boolean loadQueryConfiguration() {
		boolean returned = false;
		boolean informationError = false;

		try {
			if (this.xmlmodel_ID != null && this.xmlmodel_ID.length() > 0) {
				String dataContent = "";
				String query = "";
				if (SwingMobileApplication.swingV4) {
					query = "SELECT dataContentMobile FROM " + database.getConfigSchemaName() + "sw_data_confXmlModel"
						+ " WHERE dataType = 'UniSearch_Query' AND confxmlmodel_ID_Parent = ?";
				} else {
					query = "SELECT dataContentMobile FROM " + "sw_data_xmlmodel"
						+ " WHERE dataType = 'UniSearch_Query' AND xmlmodel_ID_Parent = ?";
				}

				// Closed right after use on the normal path; an exception skips the close and is
				// only logged.
				SwingDatabaseQuery uniSearchQuery = this.database.databaseQueryFactoryWithQuery(query, this.xmlmodel_ID);
				if (uniSearchQuery.fetchQuery()) {
					dataContent = uniSearchQuery.fieldValueAsStringByName("dataContentMobile");
					if (dataContent != null && dataContent.length() > 0) {
						this.uniSearchQuery = new SwingUniSearchQueryXmlParser(dataContent).parseXmlData();
						if (this.uniSearchQuery != null) {
							returned = true;
						} else {
							informationError = true;
							SwingMessageBox.showInfoMessage(TAG_MODULE, SwingLanguage.getInstance().getTextWithKey(
								"SwingUniSearchView_mgQueryXmlParsingFailed", SwingLanguageKeys.App_mgXmlParsingFailed),
								this.appliData.getActivity(), false);
						}
					} else {
						informationError = true;
						SwingMessageBox.showInfoMessage(TAG_MODULE, SwingLanguage.getInstance().getTextWithKey(
							"SwingUniSearchView_mgQueryXmlDataNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined),
							this.appliData.getActivity(), false);
					}
				} else {
					informationError = true;
					SwingMessageBox.showInfoMessage(TAG_MODULE, SwingLanguage.getInstance().getTextWithKey(
						"SwingUniSearchView_mgQueryXmlModelNotFound", SwingLanguageKeys.App_mgXmlDataNotDefined),
						this.appliData.getActivity(), false);
				}
				uniSearchQuery.closeQuery();
				uniSearchQuery.dealloc();
			} else {
				informationError = true;
				SwingMessageBox.showInfoMessage(TAG_MODULE,
					SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgQugetContext()"), this.appliData.getActivity(), false);
			}
		} catch (Exception e) {
			informationError = true;
			debug.addDebug(TAG_MODULE, TAG_CALLER, "loadQueryConfiguration", SwingDebug.getExceptionShortMsg(e), "", SwingDebugLogLevel.ERROR,
				getContext());
		} finally {
			if (informationError) {
				returned = false;
			}
		}
		return returned;
	}

	/**
	 * Reads the UniSearch_Variable child row. Variables are optional: a missing row or empty
	 * content still succeeds and leaves uniSearchVariable unset; only a missing model ID, a parse
	 * failure or an exception fail.
	 */
	private boolean loadVariableConfiguration() {
		boolean returned = false;
		boolean informationError = false;

		try {
			if (this.xmlmodel_ID != null && this.xmlmodel_ID.length() > 0) {
				String dataContent = "";
				String query = "";
				if (SwingMobileApplication.swingV4) {
					query = "SELECT dataContentMobile FROM " + database.getConfigSchemaName() + "sw_data_confXmlModel"
						+ " WHERE dataType = 'UniSearch_Variable' AND confxmlmodel_ID_Parent = ?";
				} else {
					query = "SELECT dataContentMobile FROM " + "sw_data_xmlmodel"
						+ " WHERE dataType = 'UniSearch_Variable' AND xmlmodel_ID_Parent = ?";
				}
				SwingDatabaseQuery uniSearchQuery = this.database.databaseQueryFactoryWithQuery(query, this.xmlmodel_ID);
				if (uniSearchQuery.fetchQuery()) {
					dataContent = uniSearchQuery.fieldValueAsStringByName("dataContentMobile");
					if (dataContent != null && dataContent.length() > 0) {
						this.uniSearchVariable = new SwingUniSearchVariableXmlParser(dataContent).parseXmlData();
						if (this.uniSearchVariable != null) {
							returned = true;
						} else {
							informationError = true;
							SwingMessageBox.showInfoMessage(TAG_MODULE, SwingLanguage.getInstance().getTextWithKey(
								"SwingUniSearchView_mgVariableXmlParsingFailed", SwingLanguageKeys.App_mgXmlParsingFailed),
								this.appliData.getActivity(), false);
						}
					} else {
						// Variables are optional
						returned = true;
					}
				} else {
					returned = true;
				}
				uniSearchQuery.closeQuery();
				uniSearchQuery.dealloc();
			} else {
				informationError = true;
				SwingMessageBox.showInfoMessage(TAG_MODULE, SwingLanguage.getInstance().getTextWithKey(
					"SwingUniSearchView_mgVariableXmlModelNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined),
					this.appliData.getActivity(), false);
			}
		} catch (Exception e) {
			informationError = true;
			debug.addDebug(TAG_MODULE, TAG_CALLER, "loadVariableConfiguration", SwingDebug.getExceptionShortMsg(e), "", SwingDebugLogLevel.ERROR,
				getContext());
		} finally {
			if (informationError) {
				returned = false;
			}
		}
		return returned;
	}

	/**
	 * Derives which search modes exist from the criteria flags. A display-only model or an empty
	 * criteria list leaves both false, which hides the search bar in initSearchBar; the loop stops
	 * once both are found.
	 */
	private void checkSearchAccessParameters() {
		if (uniSearchDisplay == null) {
			return;
		}
		if (uniSearchQuery != null && uniSearchQuery.getCriterias() != null && !uniSearchQuery.getCriterias().isEmpty()) {
			if (!uniSearchDisplay.isDisplayOnly()) {
				for (SwingUniSearchQueryCriteria criteria : uniSearchQuery.getCriterias()) {
					if (criteria.isMainCriteria()) {
						simpleSearchAvailable = true;
					}
					if (criteria.isMultiCriteria()) {
						multiSearchAvailable = true;
					}
					if (simpleSearchAvailable && multiSearchAvailable) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Merges custom fields into the criteria (and into the grid columns), applies grouping, sets
	 * the navigation bar title and tap-to-top, builds the search UI and result view, and may start
	 * the first search.
	 */
	private void initDisplayView() {
		setOrientation(LinearLayout.VERTICAL);

		// Custom search fields become extra criteria; in GRID the custom list fields also become
		// display columns.
		if (uniSearchQuery.hasCustomFields()) {
			ArrayList<SwingUniSearchCustomFieldItem> customFieldItems = SwingUniSearchCustomFields.buildCustomFieldsList(appliData,
				uniSearchQuery.getMainTable(), SwingUniSearchCustomFieldsType.Search);
			SwingUniSearchCustomFields.updateUniSearchCriteria(uniSearchQuery, customFieldItems);

			if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
				ArrayList<SwingUniSearchCustomFieldItem> customFieldItemsList = SwingUniSearchCustomFields
					.buildCustomFieldsList(appliData, uniSearchQuery.getMainTable(), SwingUniSearchCustomFieldsType.List);
				SwingUniSearchCustomFields.updateUniSearchDisplay(uniSearchDisplay, customFieldItemsList);
			}
		}

		if (uniSearchDisplay.isGroupingMode() && uniSearchDisplay.isGrouped()) {
			modifyFirstColumnUnisearchDisplayGrouped();
		}

		if (navigationBar != null) {

			// With a language key, the translated key replaces the title only when the bar already
			// has one; otherwise the translated display name is used.
			if (uniSearchDisplay.getLanguageKey() != null && !uniSearchDisplay.getLanguageKey().isEmpty()) {
				if (navigationBar.getTitle() != null && navigationBar.getTitle().length() > 0) {
					navigationBar.setTitle(SwingLanguage.getInstance()
						.getTextWithKey(uniSearchDisplay.getLanguageKey(), uniSearchDisplay.getLanguageKey()));
				} else {
					navigationBar.setTitle(navigationBar.getTitle());
				}
			} else {
				navigationBar.setTitle(this.appliData.getTranslator().getTranslatedString(uniSearchDisplay.getDisplayName()));
			}

			if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.LIST
				|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID
				|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.THUMBNAILS
				|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.BUTTONBAR) {
				navigationBar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scrollTableViewToTop();
					}
				});
			} else if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.STUDIOPLAYER) {
				navigationBar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scrollTableViewStudioPlayerToTop();
					}
				});
			}
		}

		if (navigationBar != null && !simpleSearchAvailable && multiSearchAvailable) {
			// Without simple search, the multi-criteria button goes into the navigation bar
			btMultiCriteriaWithoutSearchBar = new SwingNavigationBarButtonView(this.appliData.getUITheme(), "Button",
				SwingNavigationBarButtonView.SwingNavigationBarButtonType.IMAGE, this.appliData.getShell().getShellMainView().isLandscapeMode(),
				getContext());
			SwingUIThemeControl themeUniSearchButton = this.appliData.getUITheme().themeControl("UniSearch");

			int dpWidth = SwingConvert.dpValueOf(50, getContext());
			if (themeUniSearchButton != null) {
				boolean landScape = this.appliData.getShell().getShellMainView().isLandscapeMode();
				String width = themeUniSearchButton
					.controlParameter(landScape ? "MultiCriteriaButton.Landscape.Width" : "MultiCriteriaButton.Portrait.Width", "50");
				dpWidth = SwingConvert.dpValueOf(SwingConvert.stringToInteger(width), getContext());
			}

			btMultiCriteriaWithoutSearchBar.setButtonImageWithImageCode("NavigationBarUniSearchButtonPortrait",
				"NavigationBarUniSearchButtonLandscape");
			btMultiCriteriaWithoutSearchBar.setButtonCode("BT_UNISEARCH_MULTICRITERIA");
			btMultiCriteriaWithoutSearchBar.setButtonWidth(dpWidth);
			btMultiCriteriaWithoutSearchBar.getEventManager().addTarget(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					showMultiCriteriaSearchView();
					return null;
				}
			});

			navigationBar.addRightZoneView(btMultiCriteriaWithoutSearchBar);
			// Measuring with spec 0 (unspecified) gives the button a size before the bar is laid
			// out.
			btMultiCriteriaWithoutSearchBar.measure(0, 0);
		} else {
			initSearchBar();
		}

		// Studio player mode builds no result view here; any other mode without a view shows a
		// "display mode not defined" message.
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.LIST
			|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID
			|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.THUMBNAILS
			|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.BUTTONBAR) {
			initViewResult();
		} else if (uniSearchDisplay.getDisplayMode() != SwingUniSearchDisplayModeType.STUDIOPLAYER) {
			SwingMessageBox.showInfoMessage(TAG_MODULE,
				SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgDisplayModeNotDefined",
					SwingLanguageKeys.App_mgNoValidModelFound), this.appliData.getActivity(), false);
		}

		// Automatic execution starts a search at once; otherwise a visible search bar gets a
		// prompt to begin searching.
		if (this.uniSearchDisplay.isAutomaticQueryExecution()) {
			multiCriteriaDidSearch();
		} else {
			if (searchBar != null && searchBar.getVisibility() == View.VISIBLE) {
				showInfo(SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgBeginSearch", SwingLanguageKeys.App_UniSearchBeginSearch));
			}
		}
	}

	/**
	 * Adds the search bar as the first child, above the result view added later. Its height is 70
	 * dp for the weavy design and 40 dp otherwise; the text field, the filter button or the whole
	 * bar are removed or hidden by the access flags and hideSearch.
	 */
	private void initSearchBar() {
		searchBar = new SwingSearchBar(appliData, getContext());

		searchBar.setUnisearchTextWatcher(new onSearchTextWatcher());

		int dpHeight = SwingConvert.dpValueOf(this.appliData.getUITheme().isDesignWeavy() ? 70 : 40, getContext());
		LinearLayout.LayoutParams locationParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpHeight);

		searchBar.setLayoutParams(locationParams);
		searchBar.setSwingUniSearchView(this);
		addView(searchBar);

		if (!simpleSearchAvailable) {
			searchBar.removeSimpleSearch();
		}
		if (!multiSearchAvailable) {
			searchBar.removeMulticriteriaButton();
		}
		if ((!simpleSearchAvailable && !multiSearchAvailable) || uniSearchDisplay.isHideSearch()) {
			searchBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by the search bar watcher for every edit. Returns true only when a simple search was
	 * requested, and ignores studio player mode.
	 */
	public boolean textChanged(String newtext) {
		// Unchanged text is ignored; an empty field also closes the keyboard.
		if (newtext.contentEquals(lastString)) {
			if (newtext.isEmpty()) {
				searchBar.hideKeyboard();
			}
			return false;
		}
		lastString = newtext;
		boolean returnedBool = false;
		if (uniSearchDisplay.getDisplayMode() != SwingUniSearchDisplayModeType.STUDIOPLAYER) {
			// During a running search the change is flagged so the worker runs another pass with
			// the new query.
			if (currentlySearchingFlag) {
				searchBarTextDidChangeWhileSearchingFlag = true;
			} else {
				hideInfo();
			}
			// Empty text with minimum length 0 or automatic execution runs the multi-criteria
			// search; otherwise the results are cleared and the prompt shown again.
			if (newtext.isEmpty()) {
				if (this.uniSearchDisplay.getSimpleSearchMinimumTextLength() == 0
					|| this.uniSearchDisplay.isAutomaticQueryExecution()) {
					multiCriteriaStartSearch(true);
				} else {
					clearAllResult();
					showInfo(SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgBeginSearch", SwingLanguageKeys.App_UniSearchBeginSearch));
				}
			} else {
				// When searches are not complementary, typing resets the filter icon because the
				// simple search stands alone.
				if (!isUniSearchComplementarySearch) {
					searchBar.setFilterIconActive(false);
				}
				startSimpleSearchWithCriteria(newtext, this.uniSearchDisplay.getSimpleSearchMinimumTextLength());
				returnedBool = true;
			}
		}
		return returnedBool;
	}

	/**
	 * Example with minimum length 3: "abc" builds a SIMPLE mode query with the text substituted,
	 * while "ab" interrupts a running search and, unless searches are complementary, clears the
	 * results.
	 */
	private void startSimpleSearchWithCriteria(String searchFieldText, int minimumLength) {
		if (searchFieldText.length() >= minimumLength) {
			if (uniSearchQuery != null) {
				uniSearchQuery.setQueryModeType(SwingUniSearchQueryModeType.SIMPLE);

				simpleSearchBaseQuery = uniSearchQuery.generateQueryString(false, !isUniSearchComplementarySearch);
				if (simpleSearchBaseQuery != null) {
					prepareFinalQuery(replaceSimpleFilterValuesInQuery(simpleSearchBaseQuery, searchFieldText));
				}
			}
		} else {
			if (executeSearchThread != null && executeSearchThread.isAlive()) {
				// The thread name is the cancel marker that executeSearchQueryDone reads to skip
				// the "no result" message.
				executeSearchThread.setName("notEnoughCharacters");
				executeSearchThread.interrupt();
			}
			if (!isUniSearchComplementarySearch) {
				clearAllResult();
			}
		}
	}

	/**
	 * Quotes are doubled for SQL, so "it's" becomes "it''s". The configured search character is
	 * read on every call and, when set, works as a wildcard.
	 */
	String replaceSimpleFilterValuesInQuery(String query, String searchText) {
		String modifiedFinalQuery = query;
		String searchChar = null;
		searchText = SwingStringEx.replace(searchText, "'", "''");
		if (SwingMobileApplication.swingV4){
			searchChar = appliData.getDatabase().executeScalarQueryWithString("SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = 'mobileSearchChar'");
		}else{
			searchChar = appliData.getDatabase().executeScalarQueryWithString("SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = 'mobileSearchChar'");
		}

		// The configured search character acts as a wildcard
		if(searchChar != null && searchChar.length() > 0){
			// Literal percent signs are escaped before the wildcard swap, so only the search
			// character becomes %: with search character *, "50%*" becomes "50\%%".
			searchText = SwingStringEx.replace(searchText,"%", "\\%");
			searchText= SwingStringEx.replace(searchText,searchChar, "%");
		}
		// Every %FILTER_VALUE% in the query receives the prepared text.
		modifiedFinalQuery = SwingStringEx.replace(modifiedFinalQuery,"%FILTER_VALUE%", searchText);
		return modifiedFinalQuery;
	}

	/**
	 * Called by the multi-criteria dialog and internally: closes the dialog, clears the text
	 * unless searches are complementary, and searches with the filter flag on only in that
	 * non-complementary case.
	 */
	@Override
	public void multiCriteriaDidSearch() {
		hideMultiCriteriaView();
		if (!isUniSearchComplementarySearch && searchBar != null) {
			searchBar.clearSearchField();
		}
		multiCriteriaStartSearch(!isUniSearchComplementarySearch);
	}

	/**
	 * Counts active multi criteria and also writes their state. With the dialog built, each
	 * criteria takes its operator, value and active flag from its dialog view. Without it,
	 * criteria active by default take their translated default value and are active unless that
	 * value is empty and marked inactive-if-empty.
	 */
	private int getActiveCriteriasCount() {
		int activeCriteriasCount = 0;
		if (uniSearchQuery.getCriterias() != null) {
			for (SwingUniSearchQueryCriteria criteria : uniSearchQuery.getCriterias()) {
				if (criteria.isMultiCriteria()) {
					if (multiCriteriaView != null) {
						SwingUniSearchCriteriaView criteriaView = multiCriteriaView.criteriaViewWithQueryCriteria(criteria);
						if (criteriaView != null) {

							criteria.setOperatorType(criteriaView.getOperatorType());
							criteria.setFilterValue(criteriaView.isCriteriaActive() ? criteriaView.getFilterValue() : null);
							criteria.setActive(criteriaView.isCriteriaActive());
							activeCriteriasCount = criteriaView.isCriteriaActive() ? activeCriteriasCount + 1 : activeCriteriasCount;
						}
					} else {
						// Example: a default of "" with isInactiveIfEmptyDefaultValue true is made
						// inactive and not counted; the same default without that flag is active
						// and counted.
						if (criteria.isActiveByDefault() && criteria.getDefaultFilterValue() != null) {
							criteria.setFilterValue(appliData.getTranslator().getTranslatedString(criteria.getDefaultFilterValue()));
							if (criteria.getFilterValue().length() > 0
								|| (criteria.getFilterValue().length() == 0 && !criteria.isInactiveIfEmptyDefaultValue())) {
								activeCriteriasCount += 1;
								criteria.setActive(true);
							} else {
								criteria.setActive(false);
							}
						}
					}
				}
			}
		}
		return activeCriteriasCount;
	}

	/**
	 * Syncs the criteria, shows the count on the UI, builds a MULTI mode query and hands it to
	 * prepareFinalQuery. Any exception is logged and no search starts.
	 */
	public void multiCriteriaStartSearch(boolean filterSearch) {
		try {
			final int finalActiveCriteriasCount = getActiveCriteriasCount();

			// The button image and badge are posted to the main looper because this method can run
			// on a worker thread.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					if (btMultiCriteriaWithoutSearchBar != null) {
						if (finalActiveCriteriasCount > 0) {
							btMultiCriteriaWithoutSearchBar.setButtonImageWithImageCode("NavigationBarUniSearchButtonActivePortrait",
								"NavigationBarUniSearchButtonActiveLandscape");
						} else {
							btMultiCriteriaWithoutSearchBar.setButtonImageWithImageCode("NavigationBarUniSearchButtonPortrait",
								"NavigationBarUniSearchButtonLandscape");
						}
					} else if (searchBar != null) {
						searchBar.setFilterIconActive(finalActiveCriteriasCount > 0);
					}

					if (searchBar != null) {
						// The badge shows the count, "2" for two active filters, and is emptied at
						// zero.
						searchBar.setBadge(finalActiveCriteriasCount > 0 ? String.format("%d", finalActiveCriteriasCount) : "");
					}
				}
			};
			mainHandler.post(myRunnable);

			uniSearchQuery.setQueryModeType(SwingUniSearchQueryModeType.MULTI);
			String multiCriteriaQuery = uniSearchQuery.generateQueryString(filterSearch, false);
			// The search text is inserted with quotes doubled but without the search-character
			// handling of the simple search.
			if (multiCriteriaQuery != null && multiCriteriaQuery.contains("%FILTER_VALUE%")) {
				multiCriteriaQuery = multiCriteriaQuery.replace("%FILTER_VALUE%",
					SwingStringEx.replace(searchBar.getSearchFieldText(), "'", "''"));
			}
			if (multiCriteriaQuery != null) {
				prepareFinalQuery(multiCriteriaQuery);
			}
		} catch (Exception e) {
			debug.addDebug(TAG_MODULE, TAG_CALLER, "multiCriteriaStartSearch", SwingDebug.getExceptionShortMsg(e), "", SwingDebugLogLevel.ERROR,
				getContext());
			e.printStackTrace();
		}
	}

	/**
	 * Reloading the configuration restores every criteria to its XML defaults; the extra filter
	 * and custom fields are applied again. Dropping the dialog view makes counting use the
	 * defaults and the next dialog start fresh.
	 */
	public void resetMulticriteriaFilters() {
		if (loadSearchConfiguration()) {
			uniSearchQuery.setExtraFilterQuery(extraFilterQuery);
			if (uniSearchQuery.hasCustomFields()) {
				SwingUniSearchCustomFields.updateUniSearchCriteria(uniSearchQuery, SwingUniSearchCustomFields.buildCustomFieldsList(appliData,
					uniSearchQuery.getMainTable(), SwingUniSearchCustomFieldsType.Search));
			}
		}
		multiCriteriaView = null;
		multiCriteriaStartSearch(false);
		if (searchBar != null) {
			searchBar.clearSearchField();
		}
	}

	public void showMultiCriteriaSearchView() {
		showMultiCriteriaSearchView(null);
	}

	/**
	 * Reuses the criteria view, detaching it first because an Android view can only have one
	 * parent. A backup is taken on each opening so a cancel can roll the criteria back.
	 */
	public void showMultiCriteriaSearchView(SwingScriptThreadListener currentShellScript) {
		if (multiCriteriaView == null) {
			multiCriteriaView = new SwingUniSearchMultiCriteriaView(getContext(), appliData, uniSearchQuery);
			multiCriteriaView.setListener(SwingUniSearchView.this);
		} else if (multiCriteriaView.getParent() != null) {
			((ViewGroup) multiCriteriaView.getParent()).removeView(multiCriteriaView);
		}
		multiCriteriaView.loadCriterias();
		multiCriteriaView.backupCriteria();

		dialogMultiCriteria = new Dialog(getContext(), R.style.DialogTransp);

		dialogMultiCriteria.requestWindowFeature(Window.FEATURE_NO_TITLE); // to hide title bar
		dialogMultiCriteria.setContentView(multiCriteriaView);
		dialogMultiCriteria.show();
		dialogMultiCriteria.setCanceledOnTouchOutside(true);
		dialogMultiCriteria.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				multiCriteriaView.rollbackCriteria();
			}
		});

		// Dismiss fires after a cancel as well as after a search, so a script waiting on the
		// dialog is unlocked either way.
		dialogMultiCriteria.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (currentShellScript != null) {
					currentShellScript.unlockCurrentScriptThread();
				}
			}
		});
	}

	private void hideMultiCriteriaView() {
		if (dialogMultiCriteria != null) {
			dialogMultiCriteria.dismiss();
		}
	}

	/**
	 * Translates the query into finalQuery. A new search starts only when no worker is alive;
	 * otherwise only finalQuery changes, and the running loop picks it up on another pass only
	 * when the text-change flag is raised.
	 */
	private void prepareFinalQuery(String query) {
		if (finalQuery != null) {
			finalQuery = null;
		}
		if (query != null) {
			finalQuery = appliData.getTranslator().getTranslatedString(query);

			if (executeSearchThread == null || !executeSearchThread.isAlive()) {
				loadingWillStart();
				// The waiting message needs the shell main view; without it the search still runs.
				if (appliData.getShell().getShellMainView() != null) {
					if (waitingMessage == null) {
						waitingMessage = new SwingShellWaitingMessageView(appliData.getShell().getShellMainView());
					}
					waitingMessage.setShellWaitingMessageListener(this);
					waitingMessage.setShowBackground(false);
					appliData.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							waitingMessage.show("", 0);
						}
					});
				}
				startExecuteSearch();
			}

		}
	}

	/**
	 * On the UI thread the search moves to a new worker; from any other thread it runs inline, and
	 * this call returns only after the search has finished.
	 */
	public void startExecuteSearch() {
		currentlySearchingFlag = true;
		boolean isInUiThread = Thread.currentThread() == appliData.getCurrentUiThread();
		if (isInUiThread) {
			executeSearchThread = null;
			executeSearchThread = new Thread(this::executeSearchInternal);
			executeSearchThread.start();
		} else {
			executeSearchInternal();
		}
	}

	/**
	 * Each pass stops the view's loading, clears the result on the UI thread, runs finalQuery and
	 * computes data-bar bounds; it then finishes on the UI thread unless the text changed
	 * meanwhile.
	 */
	private void executeSearchInternal() {
		boolean firstLoop = true;
		boolean waitingMessageDelayed = false;
		// Runs the query again as long as the search text changed meanwhile
		while (true) {
			if (!firstLoop) {
				// The flag is reset only at the start of a later pass, so a change that arrives
				// during this pass is still seen at its end.
				searchBarTextDidChangeWhileSearchingFlag = false;
			}
			if (viewResultStopped != null) {
				releaseStoppedViewResult();
			}
			viewResult.loadingItemsMustStop();
			// Polls every 10 ms until the result view reports that it stopped loading.
			while (viewResult.isLoadingData()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			SwingBlockingOnUIRunnable swingBlockingOnUIRunnable = new SwingBlockingOnUIRunnable(appliData, () -> {
				try {
					clearAllResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			swingBlockingOnUIRunnable.startOnUiAndWait();
			// A local copy keeps one query for the whole pass even if finalQuery is replaced
			// meanwhile.
			String usedQuery = finalQuery;
			if (usedQuery != null) {
				debug.addDebug(TAG_MODULE, TAG_CALLER, "executeSearchInternal", "Query : " + usedQuery, "", SwingDebugLogLevel.INFORMATION,
					getContext());
				try {
					// The waiting info is scheduled only on the first pass: a delayed message for
					// list, grid and thumbnails, an immediate loading text for the button bar.
					if (!waitingMessageDelayed) {
						waitingMessageDelayed = true;
						if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.LIST
							|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID
							|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.THUMBNAILS) {
							manageDelayedExecutingInfo();
						} else if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.BUTTONBAR) {
							showInfo(SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgItemLoading", SwingLanguageKeys.App_Loading));
						}
					}
					try {
						resultTable = this.database.executeAdapterQueryWithString(usedQuery);
						resultTable.translateLngPrefix();
						getDataBarMaxValue(usedQuery);
					} catch (Exception e) {
						debug.addDebug(TAG_MODULE, TAG_CALLER, "executeSearchInternal", SwingDebug.getExceptionShortMsg(e), usedQuery,
							SwingDebugLogLevel.ERROR, getContext());
						SwingMessageBox.showInfoMessage("UniSearchView", SwingDebug.getExceptionShortMsg(e), appliData.getActivity());
					}
				} catch (Exception e) {
					debug.addDebug(TAG_MODULE, TAG_CALLER, "executeSearchInternal", SwingDebug.getExceptionShortMsg(e), "",
						SwingDebugLogLevel.ERROR, getContext());
					SwingMessageBox.showInfoMessage("UniSearchView", SwingDebug.getExceptionShortMsg(e), appliData.getActivity());
				}
			} else {
				SwingMessageBox.showInfoMessage(TAG_MODULE,
					SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgNoQueryToExecute", SwingLanguageKeys.App_mgNoQueryToExecute),
					appliData.getActivity(), false);
			}

			if (!searchBarTextDidChangeWhileSearchingFlag) {
				final boolean[] searchDone = {false};
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					@Override
					public void onRunOnUIThread() {
						// Text typed since the check above is searched by another pass
						if (!searchBarTextDidChangeWhileSearchingFlag) {
							executeSearchQueryDone();
							searchDone[0] = true;
						}
					}
				}).startOnUiAndWait();
				if (searchDone[0]) {
					return;
				}
			}
			firstLoop = false;
		}
	}

	/**
	 * For each column with a data-bar color, wraps the result query to get its bounds: for field
	 * qty it runs SELECT MIN(qty), MAX(qty) FROM (<query>). Only a single-row answer updates the
	 * column, and a conversion failure leaves its previous bounds.
	 */
	private void getDataBarMaxValue(String baseQuery) {
		for (SwingUniSearchDisplayColumnDefinition definition : uniSearchDisplay.getColumnDefinitions()) {
			if (definition.getDataBarColor() != null) {
				String query = String.format("SELECT MIN(%s), MAX(%s) FROM (%s)", definition.getFieldName(), definition.getFieldName(), baseQuery);
				SwingDataTable dataTable = database.executeAdapterQueryWithString(query);
				if (dataTable != null) {
					if (dataTable.rows.size() == 1) {
						SwingDataRow row = dataTable.rows.get(0);
						try {
							definition.setDataBarMinQueryValue(SwingConvert.stringToDouble(row.fieldValueAsStringAtIndex(0)));
							definition.setDataBarMaxQueryValue(SwingConvert.stringToDouble(row.fieldValueAsStringAtIndex(1)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the "query executing" text after 2000 ms, and only if the worker is still alive then,
	 * so short queries show nothing.
	 */
	private void manageDelayedExecutingInfo() {
		if (handlerRefresh != null) {
			handlerRefresh.postDelayed(new Runnable() {
				@Override
				public void run() {
					appliData.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDelayedExecutingInfo();
						}
					});
				}
			}, 2000);
		}
	}

	private void showDelayedExecutingInfo() {
		if (executeSearchThread != null && executeSearchThread.isAlive()) {
			showInfo(SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgQueryExecuting", SwingLanguageKeys.App_ExecuttingQuery));
		}
	}

	/**
	 * Runs on the UI thread at the end of a search. A pending view reset reruns the search into
	 * the new view instead of showing rows; otherwise loading ends, the waiting message hides and
	 * the rows or a "no result" text are shown.
	 */
	private void executeSearchQueryDone() {
		boolean threadWasNotCanceled = true;

		if (executeSearchThread != null) {
			// A worker renamed by a too-short text counts as cancelled, which suppresses the "no
			// result" message below.
			threadWasNotCanceled = !executeSearchThread.getName().contentEquals("notEnoughCharacters");
			executeSearchThread = null;
		}

		if (viewResultStopped != null) {
			releaseStoppedViewResult();
			multiCriteriaDidSearch();
		} else {
			searchQueryDone = true;
			loadingDidStop();
			if (waitingMessage != null) {
				waitingMessage.hide();
			}
			currentlySearchingFlag = false;
			// A null resultTable, left by a failed query, displays nothing more beyond the state
			// reset above.
			if (resultTable != null) {
				if (resultTable.rows.size() > 0) {
					if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.LIST
						|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID
						|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.THUMBNAILS
						|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.BUTTONBAR) {
						hideInfo();
						if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
							// In GRID, the extended data goes with the result
							((SwingUniSearchTableViewGrid) viewResult).reloadData(resultTable, rowsExtendedData);
						} else {
							viewResult.reloadData(resultTable, true);
						}
					}
				} else {
					clearAllResult();
					if (uniSearchDisplay.isAutomaticQueryExecution()) {
						viewResult.hideBlockingView();
					}
					if (threadWasNotCanceled && (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.LIST
						|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID
						|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.THUMBNAILS
						|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.BUTTONBAR)) {
						showInfo(SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgNoResultInList", SwingLanguageKeys.App_mgNoResultInList));
					} else {
						hideInfo();
					}
				}
			}
		}
	}

	/**
	 * Returns the WHERE part of the current search. In SIMPLE mode the search text is substituted,
	 * with quotes doubled, only when it meets the minimum length, else null; MULTI mode returns
	 * the generated clause. Null before any search.
	 */
	public String getFilterWhereClause() {
		if (uniSearchQuery != null && finalQuery != null) {
			if (uniSearchQuery.getQueryModeType() == SwingUniSearchQueryModeType.SIMPLE) {
				String whereStatement = uniSearchQuery.generateWhereString();
				if (searchBar != null) {
					searchFieldText = null;
					if(Thread.currentThread().equals(appliData.getCurrentUiThread())){
						searchFieldText = searchBar.getSearchFieldText();
					}else{
						// Off the UI thread the text is read there and this thread waits on the
						// latch for it.
						final CountDownLatch latch = new CountDownLatch(1);
						appliData.getActivity().runOnUiThread(() -> {
							searchFieldText = searchBar.getSearchFieldText();
							latch.countDown();
						});
						try {
							latch.await();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (searchFieldText != null && searchFieldText.length() >= this.uniSearchDisplay.getSimpleSearchMinimumTextLength()) {
						String modifiedWhereStatement = SwingStringEx.replace(whereStatement, "%FILTER_VALUE%",
							SwingStringEx.replace(searchFieldText, "'", "''"));
						return modifiedWhereStatement;
					}
				}
				return null;
			} else if (uniSearchQuery.getQueryModeType() == SwingUniSearchQueryModeType.MULTI) {
				return uniSearchQuery.generateWhereString();
			}
		}
		return null;
	}

	/**
	 * Regenerates the query in the current mode, so a changed extra filter or criteria applies,
	 * then restarts the search; a simple search with too short a text does nothing. Before any
	 * search it only warns when the search bar is visible.
	 */
	public void refreshQueryAndExecuteSearch() {
		if (uniSearchQuery != null && finalQuery != null) {
			if (uniSearchQuery.getQueryModeType() == SwingUniSearchQueryModeType.SIMPLE) {
				simpleSearchBaseQuery = uniSearchQuery.generateQueryString(false, !isUniSearchComplementarySearch);
				if (searchBar != null) {
					if (searchBar.getSearchFieldText().length() >= this.uniSearchDisplay.getSimpleSearchMinimumTextLength()) {
						String modifiedFinalQuery = replaceSimpleFilterValuesInQuery(simpleSearchBaseQuery, searchBar.getSearchFieldText());
						prepareFinalQuery(modifiedFinalQuery);
					}
				}
			} else if (uniSearchQuery.getQueryModeType() == SwingUniSearchQueryModeType.MULTI) {
				String multiCriteriaQuery = uniSearchQuery.generateQueryString(!isUniSearchComplementarySearch, false);
				if (multiCriteriaQuery != null && searchBar != null && multiCriteriaQuery.contains("%FILTER_VALUE%")) {
					multiCriteriaQuery = multiCriteriaQuery.replace("%FILTER_VALUE%",
						SwingStringEx.replace(searchBar.getSearchFieldText(), "'", "''"));
				}
				if (multiCriteriaQuery != null) {
					prepareFinalQuery(multiCriteriaQuery);
				}
			}
		} else {
			if (searchBar != null && searchBar.getVisibility() == View.VISIBLE) {
				SwingMessageBox.showInfoMessage(TAG_MODULE,
					SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgMustDoSearchBeforeRefresh",
						SwingLanguageKeys.App_mgMustDoSearchBeforeRefresh), appliData.getActivity());
			}
		}
	}

	/**
	 * Clears the selection and notifies the listener.
	 */
	public void clearSelection() {
		clearSelection(true);
	}

	/**
	 * jsNotification chooses whether the table listener is told: in multiple mode with an empty
	 * identifier, in single mode with index -1, which tableViewDidSelectRowIndex turns into a null
	 * row.
	 */
	public void clearSelection(boolean jsNotification) {
		viewResult.unselectAllItems();
		if (viewResult.isSelectionModeMultiple()) {
			viewResult.getSelectedRowsPrimaryKey().clear();
			if (jsNotification) {
				viewResult.getListener().tableViewDidChangeMultiSelection("");
			}
		} else {
			viewResult.setSelectedRowIndex(-1);
			if (jsNotification) {
				viewResult.getListener().tableViewDidSelectRowIndex(-1, null, false);
			}
		}
	}

	/**
	 * Posted to the UI thread and returns before it runs. It resets the selected index and the
	 * result, empties the view (grid with null extended data), then reports a null selection,
	 * which updateDataRowSelection forwards only once.
	 */
	public void clearAllResult() {
		appliData.getActivity().runOnUiThread(() -> {
			resultTableSelectedIndex = -1;
			if (resultTable != null) {
				resultTable = null;
			}

			switch (uniSearchDisplay.getDisplayMode()) {
				case LIST:
				case THUMBNAILS:
				case BUTTONBAR:
					viewResult.reloadData(null, true);
					break;
				case GRID:
					// In GRID, we must set data in SwingUniSearchGridTableView
					((SwingUniSearchTableViewGrid) viewResult).reloadData(null, null);
					break;
				default:
					break;
			}

			if (uniSearchDisplay.getDisplayMode() != SwingUniSearchDisplayModeType.STUDIOPLAYER) {
				viewResult.reloadData(null, true);
			}

			updateDataRowSelection(null);
		});
	}

	/**
	 * When the view reports its table as altered, the rows are fetched again by running
	 * finalQuery; otherwise the view's own table is returned. Studio player mode returns the
	 * view's table and UNKNOWN mode null.
	 */
	public SwingDataTable getCleanDataTable() {
		if (uniSearchDisplay.getDisplayMode() != SwingUniSearchDisplayModeType.STUDIOPLAYER
			&& uniSearchDisplay.getDisplayMode() != SwingUniSearchDisplayModeType.UNKNOWN) {
			if (this.viewResult.isDataTableAltered()) {
				SwingDataTable unalteredDataTable = database.executeAdapterQueryWithString(finalQuery);
				return unalteredDataTable;
			} else {
				return viewResult.getDataTable();
			}
		} else {
			if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.STUDIOPLAYER) {
				return viewResult.getDataTable();
			}
		}
		return null;
	}

	/**
	 * Runs the multi-criteria search with the filter flag off, keeping the search text in the
	 * query.
	 */
	public void executeMultiCriteriaSearch() {
		multiCriteriaStartSearch(false);
	}

	/**
	 * Hides the keyboard and searches with a minimum length of 1 instead of the display's, so an
	 * explicit search works from one character; empty text clears results unless searches are
	 * complementary.
	 */
	public void executeSimpleSearch() {
		InputMethodManager imm = (InputMethodManager) appliData.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);

		startSimpleSearchWithCriteria(searchBar.getSearchFieldText(), 1);
	}

	/**
	 * Reruns the last finalQuery unchanged, unlike refreshQueryAndExecuteSearch which regenerates
	 * it.
	 */
	public void executeSearch() {
		if (uniSearchQuery != null && finalQuery != null) {
			prepareFinalQuery(finalQuery);
		} else {
			if (searchBar != null && searchBar.getVisibility() == View.VISIBLE) {
				SwingMessageBox.showInfoMessage(TAG_MODULE,
					SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgMustDoSearchBeforeRefresh",
						SwingLanguageKeys.App_mgMustDoSearchBeforeRefresh), appliData.getActivity());
			}
		}
	}

	/**
	 * Updates one result row from a "field=value;field=value" string, running on the UI thread and
	 * waiting. Example: "qty=5;note=a=b" sets qty to "5" and note to "a=b".
	 */
	public void updateResultDataRow(String primaryKey, String fieldsNameAndValue) {
		final SwingUniSearchIUpdateResultDataRow iParams = new SwingUniSearchIUpdateResultDataRow();
		iParams.setPrimaryKey(primaryKey);
		iParams.setValues(fieldsNameAndValue);
		SwingBlockingOnUIRunnable swingBlockingOnUIRunnable = new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
			@Override
			public void onRunOnUIThread() {
				updateResultDataRow(iParams);
			}
		});
		swingBlockingOnUIRunnable.startOnUiAndWait();
	}

	/**
	 * Works when a result exists or the grid has extended columns. Each pair goes to the result
	 * row if that column exists, otherwise to extended data in GRID mode; entries without "=" are
	 * skipped.
	 */
	private void updateResultDataRow(SwingUniSearchIUpdateResultDataRow iParams) {
		String primaryKey = iParams.getPrimaryKey();
		String valuesText = iParams.getValues();

		if ((resultTable != null || uniSearchDisplay.isHasExtendedColumns()) && primaryKey != null && valuesText != null) {
			SwingDataRow resultRow = null;
			if (resultTable != null) {
				resultRow = resultTable.uniSearchRowWithPrimaryKey(primaryKey);
			}

			String[] fieldsAndValues = SwingStringEx.split(valuesText, ";");
			for (String fieldAndValue : fieldsAndValues) {
				String[] fieldAndValueList = SwingStringEx.split(fieldAndValue, "=");
				if (fieldAndValueList.length >= 2) {
					String columnName = fieldAndValueList[0];

					// Everything after the first "=" is the value
					String value = SwingStringEx.substring(fieldAndValue, SwingStringEx.indexOf("=", fieldAndValue) + 1);

					if (resultRow != null && dataRowSetValue(resultRow, columnName, value)) {
						continue;
					} else if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
						extendedDataSetValue(primaryKey, columnName, value);
					}
				}
			}

			int index = 0;
			if (resultRow != null) {
				try {
					index = resultTable.uniSearchRowIndexWithPrimaryKey(resultRow.uniSearchGetPrimaryKey());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.LIST
				|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID
				|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.THUMBNAILS
				|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.BUTTONBAR) {
				viewResult.reloadItem(index);
			}
		}
	}

	/**
	 * Returns true only when the row has the column; the text "null" in any case sets the field to
	 * null rather than to the word. Exceptions are printed and give false.
	 */
	private boolean dataRowSetValue(SwingDataRow resultRow, String columnName, String columnValue) {
		try {
			if (resultRow.getDataColumns().columnNameIsValid(columnName)) {
				if (SwingStringEx.toLower(columnValue).contentEquals("null")) {
					resultRow.setFieldNullByName(columnName);
				} else {
					resultRow.setFieldValueByName(columnName, columnValue);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private void updateDataRowSelection(SwingDataRow selectedDataRow) {
		updateDataRowSelection(selectedDataRow, false);
	}

	/**
	 * A null row is reported only once in a row. Repeated deselections do not notify the listener
	 * or reset shell variables again. nilDataRowSentToDelegate starts true, so a deselection
	 * before the first selection is not reported.
	 */
	private void updateDataRowSelection(SwingDataRow selectedDataRow, boolean jsNotification) {

		// Shell variables are updated before the listener is called, and a failure there is
		// printed without stopping the notification.
		if (selectedDataRow != null || (selectedDataRow == null && !nilDataRowSentToDelegate)) {
			nilDataRowSentToDelegate = selectedDataRow == null ? true : false;
			// notify selected row
			try {
				updateShellVariables(selectedDataRow);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (this.eventListener != null) {
				eventListener.selectedRowDidChange(this, selectedDataRow, jsNotification);
			}
		}
	}

	/**
	 * Delegates removal to the result view, which decides whether jsNotification reaches the
	 * listener.
	 */
	public void removeItem(String itemPrimaryKey, boolean jsNotification) {
		viewResult.removeItem(itemPrimaryKey, jsNotification);
	}

	/**
	 * Posts to the UI thread so any thread may call it.
	 */
	public void showInfo(final String message) {
		appliData.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showInfoMainThread(message);
			}
		});
	}

	/**
	 * Builds the status label once inside the result view, centred horizontally and placed 35 dp
	 * below the grid headers (0 outside GRID). Later calls change only the text, because size and
	 * style are set at creation.
	 */
	private void showInfoMainThread(final String message) {
		SwingUIThemeControl themeSearchBar = this.appliData.getUITheme().themeControl("UniSearch");

		int searchBarHeight = uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID && (viewResult instanceof SwingUniSearchTableViewGrid)
			? ((SwingUniSearchTableViewGrid) viewResult).getTotalHeaderHeight() : 0;
		int def = SwingConvert.dpValueOf(SwingConvert.stringToInteger(themeSearchBar.controlParameter(
			"Message.Height", "70")), getContext());
		int defWidth = SwingConvert.dpValueOf(SwingConvert.stringToInteger(themeSearchBar.controlParameter(
			"Message.Width", "320")), getContext());

		// A laid-out view caps the theme size: if dpValueOf gives 640 for the width and the view
		// is 600 wide, the label is 600 wide; a view not yet measured reports 0 and the theme size
		// is kept.
		int sizeHeight = Math.round(viewResult.getHeight());
		int sizeWidth = Math.round(viewResult.getWidth());

		if (sizeHeight != 0) {
			def = Math.min(sizeHeight, def);
		}
		if (sizeWidth != 0) {
			defWidth = Math.min(sizeWidth, defWidth);
		}

		RelativeLayout.LayoutParams locationParams = new RelativeLayout.LayoutParams(defWidth, def);
		locationParams.topMargin = searchBarHeight + SwingConvert.dpValueOf(35, getContext());

		locationParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		if (statusInfoLabel == null) {
			statusInfoLabel = new TextView(getContext());
			statusInfoLabel.setMaxLines(2);
			Typeface themefont = SwingFontManager.getFont(
				themeSearchBar.controlParameter("Message.FontName",
					this.appliData.getUITheme().isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Regular"), getContext());
			int fontSize = SwingConvert.stringToInteger(themeSearchBar.controlParameter("Message.FontSize"), 17);

			statusInfoLabel.setTypeface(themefont);
			statusInfoLabel.setTextSize(fontSize);
			statusInfoLabel.setGravity(Gravity.CENTER);
			statusInfoLabel.setPadding(0, 0, 0, 0);

			statusInfoLabel.setTextColor(
				SwingConvert.stringToUIColor(themeSearchBar.controlParameter("Message.TextColor", "808080"), Color.rgb(127, 127, 127)));

			int color = SwingConvert.stringToUIColor(themeSearchBar.controlParameter("Message.BackColor", "FFFFFF33"),
				Color.argb(33, 255, 255, 255));
			statusInfoLabel.setBackgroundColor(color);
			statusInfoLabel.setLayoutParams(locationParams);

			viewResult.addView(statusInfoLabel);
		}

		statusInfoLabel.setText(message);
		statusInfoLabel.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides through the UI thread; before the label exists there is nothing to hide.
	 */
	public void hideInfo() {
		if (statusInfoLabel != null) {
			appliData.getActivity().runOnUiThread(() -> statusInfoLabel.setVisibility(View.GONE));
		}
	}

	public int getActionBarFrameHeight() {
		return actionBarFrameHeight;
	}

	public void setActionBarFrameHeight(int topActionBarFrameHeight) {
		this.actionBarFrameHeight = topActionBarFrameHeight;
	}

	/**
	 * Header actions go to the navigation bar when there is no simple search; otherwise to the
	 * search bar, which is made visible, or to the navigation bar if there is no search bar.
	 */
	public void showHeaderActions(ArrayList<SwingShellUIElement> shellUiElementsForAKey) {
		if (navigationBar != null && !simpleSearchAvailable) {
			navigationBar.showHeaderActions(shellUiElementsForAKey);
		} else if (searchBar != null) {
			searchBar.showHeaderActions(shellUiElementsForAKey);
			searchBar.setVisibility(VISIBLE);
		} else if (navigationBar != null) {
			navigationBar.showHeaderActions(shellUiElementsForAKey);
		}
	}

	/**
	 * List mode only: shows the actions on the currently selected row.
	 */
	public void showRowActions(ArrayList<SwingShellUIElement> shellUiElementsForAKey) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.LIST) {
			int index = selectedResultItemAsIndex();
			viewResult.getTable().showRowActionOnRowIndex(index, shellUiElementsForAKey);
		}
	}

	/**
	 * List mode only: closes any open swipe and resets the flag.
	 */
	public void cleanSwipe() {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.LIST) {
			viewResult.getTable().cleanSwipe();
			swipeIsOpened = false;
		}
	}

	public boolean isSwipeOpened() {
		return swipeIsOpened;
	}

	public void setSwipeOpened(boolean swipeOpened) {
		this.swipeIsOpened = swipeOpened;
	}

	/**
	 * Builds a new swipe container and result view for the display mode and appends them after the
	 * search bar. GRID reads saved column sizes first; pull-to-refresh stays enabled only when
	 * this is a SwingUniSearchControl whose control has a pull-to-refresh script.
	 */
	public void initViewResult() {
		SwingUniSearchView uniSearchView = this;

		//swipe to refresh for unSearchView
		swipeRefreshLayout = new SwipeRefreshLayout(getContext());
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (eventListener != null) {
					eventListener.swipeToRefresh(uniSearchView);
				}
			}
		});
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.LIST) {
			viewResult = new SwingUniSearchTableViewList(getContext(), appliData, uniSearchDisplay);
		} else if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {

			String columnsSize = null;
			columnsSize = getUserPreference("Grid", "Columns.Size", key);
			viewResult = new SwingUniSearchTableViewGrid(getContext(), appliData, uniSearchDisplay, key, columnsSize);
		} else if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.THUMBNAILS) {
			viewResult = new SwingUniSearchTableViewThumbnails(getContext(), appliData, uniSearchDisplay);
		} else if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.BUTTONBAR) {
			viewResult = new SwingUnisearchTableViewButtonBar(getContext(), appliData, uniSearchDisplay, this.database);
		}

		boolean isSwipeToRefresh = false;
		if (uniSearchDisplay.getDisplayMode() != SwingUniSearchDisplayModeType.BUTTONBAR) {
			if (this instanceof SwingUniSearchControl) {
				isSwipeToRefresh = swipeScriptEventExist(((SwingUniSearchControl) this).getControlID());
			}
		}
		if (isSwipeToRefresh) {
			uniSearchDisplay.setSwipeRefreshLayout(swipeRefreshLayout);
		} else {
			swipeRefreshLayout.setEnabled(false);
		}

		viewResult.setListener(this);
		swipeRefreshLayout.addView(viewResult);
		addView(swipeRefreshLayout);

	}

	/**
	 * True when the configuration holds a script row for this control on the PullToRefresh event;
	 * the swingV4 table compares the ID as quoted text, the other table as a bare value.
	 */
	public boolean swipeScriptEventExist(String controlID) {

		String findRequest;

		if (SwingMobileApplication.swingV4) {
			findRequest = "SELECT '1' FROM " + appliData.getDatabase().getConfigSchemaName()
				+ "sw_data_confScriptControl" + " WHERE confcontrol_ID = '" + controlID + "'"
				+ " AND " + "event" + " = '" + SwingConvert.studioPlayerControlEventTypeToString(SwingStudioPlayerControlEventType.PullToRefresh)
				+ "'";

		} else {
			findRequest = "SELECT '1' FROM " + "sw_data_formcontrolescript" + " WHERE formcontrole_ID = " + controlID
				+ " AND " + "evenement" + " = '" + SwingConvert.studioPlayerControlEventTypeToString(SwingStudioPlayerControlEventType.PullToRefresh)
				+ "'";
		}
		String result = appliData.getDatabase().executeScalarQueryWithString(findRequest);
		return result != null && result.contentEquals("1");
	}

	/**
	 * Stops the refresh spinner; meant for callers that handle the swipeToRefresh event.
	 */
	public void hideSwipeRefresh(){
		swipeRefreshLayout.setRefreshing(false);
	}
	/**
	 * Hides the keyboard on any selection; index -1 forces a null row, so a deselection is
	 * reported as such.
	 */
	@Override
	public void tableViewDidSelectRowIndex(int tableIndex, SwingDataRow selectedDataRow, boolean jsNotification) {
		resultTableSelectedIndex = tableIndex;
		if (searchBar != null) {
			InputMethodManager imm = (InputMethodManager) appliData.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
		}
		if (resultTableSelectedIndex == -1) {
			selectedDataRow = null;
		}
		updateDataRowSelection(selectedDataRow, jsNotification);
	}

	/**
	 * Forwards group taps to the listener, if one is set.
	 */
	@Override
	public void tableViewDidTapGroup(String groupTapped) {

		if (eventListener != null) {
			eventListener.clickedGroup(this, groupTapped);
		}
	}

	/**
	 * Forwards multi-selection changes to the listener.
	 */
	@Override
	public void tableViewDidChangeMultiSelection(String multiSelectionObjectIdentifier) {
		if (eventListener != null) {
			eventListener.multiSelectionDidChange(this, multiSelectionObjectIdentifier);
		}
	}

	/**
	 * Forwards single-delete taps to the listener.
	 */
	@Override
	public void tableViewDidTapSingleDelete(String primaryKeyToDelete) {
		if (eventListener != null) {
			eventListener.clickedSingleDelete(this, primaryKeyToDelete);
		}
	}

	/**
	 * Also called by prepareFinalQuery before each search; without a listener only a warning is
	 * logged.
	 */
	@Override
	public void loadingWillStart() {
		if (eventListener != null) {
			eventListener.loadingWillStart(this);
		} else {
			Log.w("SwingMobile", "[" + TAG_CALLER + "]{" + "loadingWillStart" + "} eventListener is NULL");
		}
	}

	@Override
	public void loadingDidStop() {
		if (eventListener != null) {
			eventListener.loadingDidStop(this);
		} else {
			Log.w("SwingMobile", "[" + TAG_CALLER + "]{" + "loadingWillStart" + "} eventListener is NULL");
		}
	}

	/**
	 * Scrolls only when there are rows, so an empty result is not scrolled.
	 */
	private void scrollTableViewToTop() {
		if (resultTable != null && resultTable.rows.size() > 0) {
			viewResult.scrollToRowIndex(0, true);
		}
	}

	public void resize() {
		viewResult.resize();
	}

	private void scrollTableViewStudioPlayerToTop() {
		if (resultTable != null && resultTable.rows.size() > 0) {

		}
	}

	/**
	 * First checks through sqlite_master that the preference table exists. It then looks for a
	 * value bound to this device's ID and key, falling back to any row for the key; null when the
	 * table or value is missing.
	 */
	private String getUserPreference(String submoduleName, String variableCategoryName, String baseVariableCode) {

		String userPreferenceColumnsSize = null;
		String query;
		if (SwingMobileApplication.swingV4) {
			query = "SELECT name FROM " + database.getPrefixForTable("sw_data_basepreference") + "sqlite_master WHERE type='table' AND name='sw_data_basepreference'";
		}else{
			query = "SELECT name FROM sqlite_master WHERE type='table' AND name='sw_data_userpreference'";
		}
		SwingDatabaseQuery tableCursor = database.databaseQueryFactoryWithQuery(query);
		if (tableCursor.fetchQuery()) {

			if (SwingMobileApplication.swingV4) {
				query = "SELECT varValue FROM sw_data_basepreference WHERE device_ID=? AND moduleName='UniSearch' AND subModuleName='Grid' AND categoryName='Columns.Size' AND varCode=?";
			} else {
				query = "SELECT variableValue AS varValue FROM sw_data_userpreference WHERE user_ID=? AND moduleName='UniSearch' AND subModuleName='Grid' AND categoryName='Columns.Size' AND variableCode=?";
			}
			SwingDatabaseQuery sqLiteCursor = database.databaseQueryFactoryWithQuery(query,
				SwingConvert.integerToString(appliData.getBaseUserData().getDeviceId()), key);
			if (sqLiteCursor.fetchQuery()) {
				userPreferenceColumnsSize = sqLiteCursor.fieldValueAsStringAtIndex(0);
			} else { // Get default by another query.
				if (SwingMobileApplication.swingV4) {
					query = "SELECT varValue FROM sw_data_basepreference WHERE moduleName='UniSearch' AND subModuleName='Grid' AND categoryName='Columns.Size' AND varCode=?";
				} else {
					query = "SELECT variableValue AS varValue FROM sw_data_userpreference WHERE moduleName='UniSearch' AND subModuleName='Grid' AND categoryName='Columns.Size' AND variableCode=?";
				}
				SwingDatabaseQuery defaultCursor = database.databaseQueryFactoryWithQuery(query, key);
				if (defaultCursor.fetchQuery()) {
					userPreferenceColumnsSize = defaultCursor.fieldValueAsStringAtIndex(0);
				}
				defaultCursor.closeQuery();
				defaultCursor.dealloc();
			}
			sqLiteCursor.closeQuery();
			sqLiteCursor.dealloc();
		}
		tableCursor.closeQuery();
		tableCursor.dealloc();
		return userPreferenceColumnsSize;
	}

	/**
	 * Maps the primary key through the result view; an unknown key, or no result, returns false
	 * without touching the selection.
	 */
	public boolean selectResultItem(String primaryKey, SwingUniSearchSelect mustSelect) {
		boolean rowIndexFound = false;
		if (resultTable != null) {
			int rowIndex = viewResult.rowIndexWithPrimaryKey(primaryKey);
			if (rowIndex > -1) {
				rowIndexFound = selectResultItem(rowIndex, mustSelect);
			}
		}
		return rowIndexFound;
	}

	/**
	 * Out-of-range targets fail in selectResultItem: from index 0 the previous item is -1 and
	 * returns false; with nothing selected (-1) the next item is 0.
	 */
	public boolean selectPreviousResultItem() {
		return selectResultItem(resultTableSelectedIndex - 1);
	}

	public boolean selectNextResultItem() {
		return selectResultItem(resultTableSelectedIndex + 1);
	}

	public boolean selectFirstResultItem() {
		return selectResultItem(0);
	}

	/**
	 * Selects the last row, or returns false when there is no row.
	 */
	public boolean selectLastResultItem() {
		if (resultTable != null && resultTable.rows.size() > 0) {
			return selectResultItem(resultTable.rows.size() - 1);
		}
		return false;
	}

	/**
	 * Reselects the stored index, clamped to the last row when the result shrank; with nothing
	 * selected the index is -1 and the call fails.
	 */
	public boolean selectCurrentResultItem() {
		if (resultTable != null && resultTable.rows.size() > 0) {
			if (resultTableSelectedIndex > resultTable.rows.size() - 1) {
				return selectResultItem(resultTable.rows.size() - 1);
			} else {
				return selectResultItem(resultTableSelectedIndex);
			}
		}
		return false;
	}

	public boolean selectResultItem(int rowIndex) {
		return selectResultItem(rowIndex, SwingUniSearchSelect.NO_VALUE);
	}

	/**
	 * Runs the selection on the UI thread and waits, then reads the outcome the UI code stored in
	 * iParams.
	 */
	public boolean selectResultItem(int rowIndex, SwingUniSearchSelect mustSelect) {
		final SwingUniSearchISelectResultItemWithIndex iParams = new SwingUniSearchISelectResultItemWithIndex();
		iParams.setIndex(rowIndex);
		iParams.setMustSelect(mustSelect);
		SwingBlockingOnUIRunnable swingBlockingOnUIRunnable = new SwingBlockingOnUIRunnable(appliData, () -> {
			selectResultItem(iParams);
		});
		swingBlockingOnUIRunnable.startOnUiAndWait();
		return iParams.isSuccess();
	}

	/**
	 * Fails with no result, a negative index, selection mode none or an index past the item count.
	 * In single selection, any request other than DESELECT scrolls to the row returned by
	 * selectRow.
	 */
	private void selectResultItem(SwingUniSearchISelectResultItemWithIndex iParams) {
		if (resultTable == null || iParams.getIndex() < 0 || viewResult.isSelectionModeNone() || viewResult.itemCount() <= iParams.getIndex()) {
			iParams.setSuccess(false);
		} else {
			switch (uniSearchDisplay.getDisplayMode()) {
				case LIST:
				case GRID:
				case THUMBNAILS:
				case BUTTONBAR:
					int iRow = viewResult.selectRow(iParams.getIndex(), iParams.getMustSelect());
					if (!viewResult.isSelectionModeMultiple() && iParams.getMustSelect() != SwingUniSearchSelect.DESELECT) {
						viewResult.scrollToRowIndex(iRow, true);
					}
					break;
				default:
					break;
			}
			iParams.setSuccess(true);
		}
	}

	/**
	 * Null when nothing is selected, when the stored index is beyond the result, or when the view
	 * has no selected row.
	 */
	public String selectedResultItemAsPrimaryKey() {
		String result;
		if (resultTable != null && resultTableSelectedIndex >= 0 && resultTable.rows.size() > resultTableSelectedIndex) {
			try {
				if (viewResult.selectedRow() != null) {
					result = viewResult.selectedRow().uniSearchGetPrimaryKey();
				} else {
					return null;
				}
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
		} else {
			result = null;
		}
		return result;
	}

	public int selectedResultItemAsIndex() {
		return resultTableSelectedIndex;
	}

	/**
	 * Column index of the grid selection; 0 in the other modes.
	 */
	public int selectedResultItemColumnAsIndex() {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			return ((SwingUniSearchTableViewGrid) viewResult).getSelectedColumnIndex();
		} else {
			return 0;
		}
	}

	/**
	 * Grid mode returns the selected column name; other modes the first column name of the result,
	 * or "" when it has no columns.
	 */
	public String selectedResultItemColumnAsName() {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID) {
			return ((SwingUniSearchTableViewGrid) viewResult).selectedColumnName();
		} else {
			if (resultTable.columns.size() > 0) {
				try {
					return resultTable.columns.columnAtIndex(0).getColumnName();
				} catch (Exception e) {
					e.printStackTrace();
					return "";
				}
			} else {
				return "";
			}
		}
	}

	/**
	 * Translates the title before setting it; without a navigation bar nothing happens.
	 */
	public void setTitle(String title) {
		if (navigationBar != null) {
			this.navigationBar.setTitle(this.appliData.getTranslator().getTranslatedString(title));
		}
	}

	/**
	 * Stores the filter for resetMulticriteriaFilters and applies it to the query model; no search
	 * runs until the next request.
	 */
	public void setExtraFilter(String filter) {
		extraFilterQuery = filter;
		uniSearchQuery.setExtraFilterQuery(filter);
	}

	/**
	 * Passes false as the second argument of the view's setSelectionMode.
	 */
	public void setSelectionMode(String selectionType) {

		viewResult.setSelectionMode(selectionType, false);
	}

	/**
	 * For a row, each variable item whose field exists in the row is set to its value ("" if
	 * empty), named by its variable name or else its field name; items without that field but with
	 * a translator definition and variable name get the definition evaluated on the row. A null
	 * row sets every named variable to "". Variables go to the sub view from
	 * retrieveAttachedShellSubView.
	 */
	public void updateShellVariables(SwingDataRow selectedDataRow) throws Exception {
		if (uniSearchVariable != null && uniSearchVariable.getVariableItems() != null && uniSearchVariable.getVariableItems().size() > 0) {
			if (selectedDataRow != null) {

				for (SwingUniSearchVariableItem item : uniSearchVariable.getVariableItems()) {
					if (item.getFieldName() != null && item.getFieldName().length() > 0
						&& selectedDataRow.getDataColumns().columnNameIsValid(item.getFieldName())) {
						appliData.getShell().getVariables().addUpdateVariable(
							(item.getVariableName() != null && item.getVariableName().length() > 0) ? item.getVariableName() : item.getFieldName(),
							selectedDataRow.fieldValueAsStringByName(item.getFieldName(), ""), item.getGroupName(), item.getEnvironmentName(),
							"SwingUniSearchView", retrieveAttachedShellSubView());
					} else if (item.getTranslatorDefinition() != null && item.getTranslatorDefinition().length() > 0
						&& item.getVariableName() != null && item.getVariableName().length() > 0) {
						appliData.getShell().getVariables().addUpdateVariable(item.getVariableName(),
							this.appliData.getTranslator().getTranslatedString(item.getTranslatorDefinition(), selectedDataRow), item.getGroupName(),
							item.getEnvironmentName(), "SwingUniSearchView", retrieveAttachedShellSubView());
					} else {
						debug.addDebug(TAG_MODULE, TAG_CALLER, "updateShellVariables", "Error creating/updating variable : " + item, "",
							SwingDebugLogLevel.WARNING, getContext());
					}
				}
			} else {
				for (SwingUniSearchVariableItem item : this.uniSearchVariable.getVariableItems()) {
					if ((item.getFieldName() != null && item.getFieldName().length() > 0)
						|| (item.getVariableName() != null && item.getVariableName().length() > 0)) {
						appliData.getShell().getVariables().addUpdateVariable(
							(item.getVariableName() != null && item.getVariableName().length() > 0) ? item.getVariableName() : item.getFieldName(), "",
							item.getGroupName(), item.getEnvironmentName(), "SwingUniSearchView", retrieveAttachedShellSubView());
					} else {
						debug.addDebug(TAG_MODULE, TAG_CALLER, "updateShellVariables", "Error cleaning variable : " + item, "",
							SwingDebugLogLevel.ERROR, getContext());
					}
				}
			}
		}
	}

	/**
	 * Finds the view that scopes shell variables. For studio player controls it climbs the
	 * parents, stopping at a shell sub view or, under swingV4, at a popup; outside swingV4 a popup
	 * hands over to its attached view. Otherwise swingV4 climbs to a shell sub view and throws
	 * when none exists, and older setups use the shell's current view.
	 */
	public View retrieveAttachedShellSubView() {
		if (studioPlayerControl) {

			View preview = (View) this.getParent();

			while (preview.getParent() instanceof View) {
				if (preview instanceof SwingStudioPlayerPopoverView.PopupLayout) {
					if (SwingMobileApplication.swingV4) {
						return preview;
					}
					// Continue from the view the popup is attached to
					preview = ((SwingStudioPlayerPopoverView.PopupLayout) preview).getViewAttached();
				} else if (preview instanceof SwingShellSubView) {
					return preview;
				}
				preview = (View) preview.getParent();
			}
			// Without a popup or sub view on the way, the climb ends at the highest parent that is
			// a View.
			return preview;
		} else {
			if (SwingMobileApplication.swingV4) {
				View activeView = (View) this.getParent();

				while (activeView != null && !(activeView instanceof SwingShellSubView)) {
					activeView = (View) activeView.getParent();
				}
				if (activeView == null) {
					throw new RuntimeException("[" + "UniSearchView" + "]{" + "retrieveAttachedShellSubView()" + "} reason: View returned is null");
				}
				return activeView;
			} else {
				return appliData.getShell().getShellMainView().getCurrentView();
			}
		}
	}

	/**
	 * Releases only the result view's resources; the search state stays.
	 */
	public void release() {
		Log.d("UniSearchView", "Release resources ...");
		debug.addDebug(TAG_MODULE, TAG_CALLER, "release", "Release Unisearch memory ...", "", SwingDebugLogLevel.INFORMATION, getContext());

		if (viewResult != null) {
			viewResult.release();
		}
	}

	/**
	 * Forwards orientation changes to the result view in the four table modes.
	 */
	public void changeInterfaceOrientation(boolean landscape) {
		if (uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.LIST
			|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.GRID
			|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.THUMBNAILS
			|| uniSearchDisplay.getDisplayMode() == SwingUniSearchDisplayModeType.BUTTONBAR) {

			viewResult.changeInterfaceOrientation(landscape);
		}
	}

	/**
	 * Only when the display allows stopping. The flag is checked and set under the same lock as
	 * releaseStoppedViewResult, so several taps open a single question.
	 */
	@Override
	public void waitingMessageTapped() {
		if (uniSearchDisplay.isCanStopQuery()) {
			synchronized (this) {
				if (stopQueryQuestionEnter == false) {
					stopQueryQuestionEnter = true;
					showStopQueryQuestion();
				}
			}
		}
	}

	private void showStopQueryQuestion(){
		new Thread(() -> { // the question blocks, so it must not run on the UI thread
			int continueQuery = SwingMessageBox.showQuestionMessage("UniSearchView",
				SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgStopQuery", SwingLanguageKeys.App_StopQuery),
				SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes),
				SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No), appliData.getActivity());
			// Cleared once answered, so a later tap can ask again.
			stopQueryQuestionEnter = false;
			// An answer of 1 interrupts a live worker, shows the stopping text and shows the
			// waiting message again until the search ends.
			if (continueQuery == 1) {
				appliData.getActivity().runOnUiThread(() -> { // execute in UI
					if (executeSearchThread != null && executeSearchThread.isAlive()) {
						executeSearchThread.interrupt();
						showInfoMainThread(SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgQueryStopping", SwingLanguageKeys.App_StoppingQuery));
						waitingMessage.show("", 0);
					}
				});
			}
		}).start();
	}

	/**
	 * For grouped displays: leading grouped columns get width 0 and their field names are joined
	 * with ";" in front of the first non-grouped column's field, which becomes the first column.
	 * Example: grouped country and city before name give the field "country;city;name".
	 */
	private void modifyFirstColumnUnisearchDisplayGrouped() {
		String fieldName = "";
		for (SwingUniSearchDisplayColumnDefinition columnDefinition : uniSearchDisplay.getColumnDefinitions()) {
			if (!columnDefinition.isGrouped()) {
				columnDefinition.setFirstColumn(true);
				columnDefinition.setFieldName(fieldName + ";" + columnDefinition.getFieldName());
				break;
			}

			if (TextUtils.isEmpty(fieldName)) {
				fieldName = columnDefinition.getFieldName();
			} else {
				fieldName += (";" + columnDefinition.getFieldName());
			}

			columnDefinition.setColumnWidth(0);
		}
	}

	public SwingUniSearchDisplay getUniSearchDisplay() {
		return uniSearchDisplay;
	}

	public SwingUniSearchTableView getViewResult() {
		return viewResult;
	}

	public void setSelectedPrimaryKey(String primaryKey){
		this.selectedPrimaryKey = primaryKey;
	}

	public String getSelectedPrimaryKey(){
		return selectedPrimaryKey;
	}

	/**
	 * Only afterTextChanged acts, passing the whole text to textChanged once per edit.
	 */
	private class onSearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(final Editable s) {
			textChanged(s.toString());
		}
	}

	/**
	 * Returns the count as text, for example "3"; counting also writes the current dialog or
	 * default values into the criteria.
	 */
	public String getNbActiveFilters(){
		return String.format("%d", getActiveCriteriasCount());
	}

	public SwingShellActionMenu getShellActionMenu() {
		return shellActionMenu;
	}

	public void setShellActionMenu(SwingShellActionMenu shellActionMenu) {
		this.shellActionMenu = shellActionMenu;
	}

	/**
	 * Plain Handler subclass; created on the UI thread in init, so its posted tasks run on the
	 * main looper.
	 */
	private class RefreshDelayedHandler extends Handler {
	}
}
