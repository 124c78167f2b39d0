/*
 * Assembles the month calendar: a themed header pinned to the top and a grid filling the space
 * below it. The view serves as the grid's event listener and date listener, forwarding both kinds
 * of callback to the listeners given at construction. It also remembers the primary key of the
 * last event reported, so fillCalendar can mark that event selected again when a new list arrives.
 */
package telroRo.swingCalendar.forms.swingCalendarMonthViewV4;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;

import swingMain.classes.SwingAppliData;

public class SwingCalendarMonthViewV4 extends RelativeLayout
        implements SwingCalendarEventListener, SwingCalendarMonthDateSelectionListener {

    private SwingCalendarMonthSelectionViewV4 monthSelectionView;
    private SwingCalendarMonthGridViewV4 gridView;
    private SwingCalendarEventListener eventListener;
    private SwingCalendarMonthDateSelectionListener dateSelectionListener;

    /**
     * Key of the last reported event; while null it matches nothing in fillCalendar, since
     * equals(null) is false.
     */
    private String selectedEventPrimaryKey;

    public SwingCalendarMonthViewV4(
            SwingAppliData appliData,
            SwingCalendarEventListener eventListener,
            SwingCalendarMonthDateSelectionListener dateSelectionListener) {
        super(appliData.getActivity());
        this.eventListener = eventListener;
        this.dateSelectionListener = dateSelectionListener;
        initViews(appliData);
    }

    private void initViews(SwingAppliData appliData) {
        setBackgroundColor(Color.rgb(170, 170, 170));

        // Header height is read from the theme as a dp value, defaulting to 44.
        int monthSelectionHeight = appliData.getUITheme().getParameterAsDpValue("Calendar", "MonthSelection.Height", "44");
        // Add header of month selection view
        monthSelectionView = new SwingCalendarMonthSelectionViewV4(appliData.getUITheme(), getContext());
        // The id is needed so the grid's BELOW rule can anchor to the header.
        monthSelectionView.setId(R.id.swingcalendarview_monthdisplay_selection);
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, monthSelectionHeight);
        lParams.addRule(ALIGN_PARENT_TOP);
        addView(monthSelectionView, lParams);

        // Add grid view bellow month selector
        gridView = new SwingCalendarMonthGridViewV4(appliData, monthSelectionView, this, this, getContext());
        lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lParams.addRule(BELOW, monthSelectionView.getId());
        addView(gridView, lParams);
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public boolean isHidden() {
        // True for both GONE and INVISIBLE, so a view hidden by other means also reports hidden.
        return getVisibility() != View.VISIBLE;
    }

    /**
     * Clears event selection in the grid before selecting the day, then brings the header label in
     * line with the new date.
     */
    public void setSelectedDate(LocalDateTime selectedDate) {
        gridView.deselectAllEvents();
        gridView.selectDay(selectedDate);
        monthSelectionView.setSelectedDate(selectedDate);
    }

    /**
     * After the grid takes the list and is reset, events whose primary key equals the stored key
     * are flagged selected again; events with no key are skipped.
     */
    public void fillCalendar(ArrayList<SwingCalendarEventItem> events) {
        gridView.setEvents(events);
        gridView.deselectAllEvents();
        gridView.cleanEvents();
        for (SwingCalendarEventItem event : events) {
            if (event.getPrimaryKey() != null && event.getPrimaryKey().equals(selectedEventPrimaryKey)) {
                event.setSelected(true);
            }
        }
    }

    // SwingCalendarEventListener
    @Override
    public void eventDidSelect(SwingCalendarEventItem item, boolean selected) {
        // Stored whether the flag is true or false, so a deselected event's key is still kept.
        selectedEventPrimaryKey = item.getPrimaryKey();
        this.eventListener.eventDidSelect(item, selected);
    }

    public void setSelectedEventPrimaryKey(String selectedEventPrimaryKey) {
        this.selectedEventPrimaryKey = selectedEventPrimaryKey;
    }

    // SwingCalendarMonthDateSelectionListener
    @Override
    public void monthDateSelected(LocalDateTime date, boolean deselected) {
        this.dateSelectionListener.monthDateSelected(date, deselected);
    }

}
