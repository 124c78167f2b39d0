/*
 * Callbacks a list cell sends to its adapter: row taps by position and event clicks, long or
 * short.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

public interface SwingCalendarListViewCellClickListener {

    void rowDidClick(int position);

    void eventItemDidClick(boolean longTouch);

}
