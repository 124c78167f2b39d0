/*
 * Declares callbacks for a SwingUniSearchView, each passed the view it came from: group and
 * single-delete clicks, multi-selection and selected-row changes with a double-click flag, refresh
 * requests, and loading start and stop.
 */
package oblaVex.swingUniSearch.forms;

import oblaVex.swingDataTable.SwingDataRow;

public interface SwingUniSearchListener {
    void clickedGroup(SwingUniSearchView view, String groupName);
    void clickedSingleDelete(SwingUniSearchView view, String itemId);
    void multiSelectionDidChange(SwingUniSearchView view, String itemId);
    void selectedRowDidChange(SwingUniSearchView view, SwingDataRow selectedRow, boolean isDbClick);
    void swipeToRefresh(SwingUniSearchView view);
    void loadingWillStart(SwingUniSearchView view);
    void loadingDidStop(SwingUniSearchView view);
}
