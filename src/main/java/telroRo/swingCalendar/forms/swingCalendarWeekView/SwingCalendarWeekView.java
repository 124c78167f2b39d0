/*
 * Combines a day-selection strip at the top with the seven-cell week grid below it, and places
 * calendar events into the matching day cells. fillCalendar needs completed layout: calls made
 * earlier save a copy of the items, and a one-shot global-layout listener replays them. Event taps
 * come back through eventDidSelect, which records the selected primary key, highlights every copy
 * of that event across the cells, and passes the tap to the outer event listener. Date changes
 * from the strip go to the calendar listener, and setSelectedDate moves both the strip and the
 * grid.
 */
package telroRo.swingCalendar.forms.swingCalendarWeekView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.forms.SwingCalendarDateSelectionListener;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;
import telroRo.swingCalendar.forms.swingCalendarDayView.SwingCalendarDayEventView;
import telroRo.swingCalendar.forms.swingCalendarDayView.SwingCalendarDaySelectionListener;
import telroRo.swingCalendar.forms.swingCalendarDayView.SwingCalendarDaySelectionViewV4;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingUtility;

public class SwingCalendarWeekView extends RelativeLayout implements SwingCalendarDaySelectionListener, SwingCalendarEventListener
{
    private SwingUITheme uiTheme;

    private SwingCalendarDaySelectionViewV4 daySelectionView;
    private SwingCalendarWeekDisplayView displayView;

    private SwingCalendarEventListener eventListener;
    private SwingCalendarDateSelectionListener calendarListener;

    /**
     * Set once by the first global layout; until then fillCalendar only stores its items.
     */
    private boolean layoutPerformed;
    /**
     * Pending items saved before layout, replayed when the first layout completes.
     */
    private ArrayList<SwingCalendarEventItem> fillEventItems;

    /**
     * Key of the selected event. It is kept across refills so fillCalendar can re-mark the event
     * when it rebuilds its views.
     */
    private String selectedEventPrimaryKey;

    public SwingCalendarWeekView(SwingUITheme swingUITheme, int swipeDirection, Context context)
    {
        super(context);

        uiTheme = swingUITheme;

        this.setBackgroundColor(Color.rgb(130, 130, 130));

        daySelectionView = new SwingCalendarDaySelectionViewV4(swipeDirection, swingUITheme, context);
        daySelectionView.setListener(this);

        int defaultCalendarHeight = uiTheme.getParameterAsDpValue("Calendar", "MonthSelection.Height", "44");
        LayoutParams daySelectionParams = new LayoutParams(LayoutParams.MATCH_PARENT, defaultCalendarHeight);
        daySelectionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        daySelectionView.setId(R.id.swingcalendarview_weekdisplay_dayselection_view);
        daySelectionView.setLayoutParams(daySelectionParams);
        addView(daySelectionView);

        displayView = new SwingCalendarWeekDisplayView(swingUITheme, context);
        LayoutParams displayParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        displayParams.addRule(RelativeLayout.BELOW, daySelectionView.getId());
        addView(displayView, displayParams);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removing the listener makes this run only after the first layout.
                SwingUtility.removeOnGlobalLayoutListener(SwingCalendarWeekView.this, this);

                layoutPerformed = true;

                if(fillEventItems != null) { fillCalendar(fillEventItems); }
            }
        });
    }

    @Override
    public void daySelectionDidChange(LocalDateTime selectedDate)
    {
        // calendarListener must be set before the strip reports a change.
        calendarListener.dateDidChange(selectedDate, false);
    }

    /**
     * Rebuilds every cell's events from scratch. Each cell must already have a date from
     * setSelectedDate, because its midnight-to-midnight window is built from getDate().
     */
    public void fillCalendar(ArrayList<SwingCalendarEventItem> eventItems)
    {
        if(layoutPerformed)
        {
            if(displayView.getDayViews() != null)
            {
                for (SwingCalendarWeekDisplayDayView weekDisplayDayView : displayView.getDayViews())
                {
                    // Clear the existing day events
                    if(weekDisplayDayView.getDisplayedEvents() != null) { weekDisplayDayView.clearDisplayedEvents(); }

                    LocalDateTime startDate = LocalDateTime.of(weekDisplayDayView.getDate().toLocalDate(), LocalTime.MIDNIGHT);
                    LocalDateTime endDate = startDate.plusDays(1);

                    for (SwingCalendarEventItem eventItem : eventItems)
                    {
                        // Default missing start and end dates
                        if(eventItem.getStartDate() == null) { eventItem.setStartDate(LocalDateTime.now()); }
                        if(eventItem.getEndDate() == null) { eventItem.setEndDate(LocalDateTime.MAX); }

                        // An item shows on a day if it starts in [midnight, next midnight), ends
                        // in (midnight, next midnight), or starts before and ends at or after next
                        // midnight. For example, Mon 23:00 to Tue 01:00 shows on both days, while
                        // Mon 22:00 to Tue 00:00 exactly shows only on Monday.
                        boolean startsOnDay = (eventItem.getStartDate().compareTo(startDate) >= 0 && endDate.compareTo(eventItem.getStartDate()) > 0);
                        boolean endsOnDay = (eventItem.getEndDate().compareTo(startDate) > 0 && endDate.compareTo(eventItem.getEndDate()) > 0);
                        boolean spansDay = (eventItem.getEndDate().compareTo(endDate) >= 0 && startDate.compareTo(eventItem.getStartDate()) > 0);

                        if(startsOnDay || endsOnDay || spansDay)
                        {
                            // Create event view to add to day view
                            SwingCalendarDayEventView eventItemView = new SwingCalendarDayEventView(eventItem, uiTheme, getContext());
                            // Taps on the event view come back to eventDidSelect here.
                            eventItemView.setEventListener(this);

                            // Mark the event as selected if it matches the selected primary key
                            if(this.selectedEventPrimaryKey != null && eventItemView.getEventItem().getPrimaryKey() != null && eventItemView.getEventItem().getPrimaryKey().equals(this.selectedEventPrimaryKey))
                            {
                                eventItemView.setIsSelected(true);
                            }

                            weekDisplayDayView.drawEventView(eventItemView);
                        }
                    }
                }
            }
        }
        else
        {
            // Copies the list, so later changes by the caller to their list are not replayed.
            fillEventItems = new ArrayList<>(eventItems);
        }

        postInvalidate();
    }

    @Override
    public void eventDidSelect(SwingCalendarEventItem eventItem, boolean showLoader)
    {
        // Get the selected event primary key
        this.selectedEventPrimaryKey = eventItem != null ? eventItem.getPrimaryKey() : null;

        // Loop through each day view to determine which event is selected
        for (SwingCalendarWeekDisplayDayView dayView : displayView.getDayViews())
        {
            if(dayView.getDisplayedEvents() != null)
            {
                for(SwingCalendarDayEventView eventView : dayView.getDisplayedEvents())
                {
                    // Matching by key highlights every copy of a multi-day event, one per cell it
                    // appears in.
                    eventView.setIsSelected(this.selectedEventPrimaryKey != null && this.selectedEventPrimaryKey.equals(eventView.getEventItem().getPrimaryKey()));
                }
            }
        }

        // eventListener must be set before any event is tapped.
        eventListener.eventDidSelect(eventItem, showLoader);
    }


    public SwingCalendarWeekDisplayView getDisplayView() {
        return displayView;
    }

    public boolean isHidden() {
        return getVisibility() != View.VISIBLE;
    }

    public void setCalendarListener(SwingCalendarDateSelectionListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    public void setEventListener(SwingCalendarEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Moves the top strip to the date and re-dates the grid so it starts at that date; this must
     * run before fillCalendar.
     */
    public void setSelectedDate(LocalDateTime selectedDate)
    {
        daySelectionView.setSelectedDate(selectedDate);
        displayView.displayDaysOfWeek(selectedDate);
        postInvalidate();
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setSelectedEventPrimaryKey(String selectedEventPrimaryKey) {
        this.selectedEventPrimaryKey = selectedEventPrimaryKey;
    }
}
