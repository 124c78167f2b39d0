/*
 * Shows a scrolling seven-column grid of days from the start of the year two years back to the end
 * of the year four years ahead, with a run of seven blank cells after each month. Day items are
 * built once into the days list and rendered by MonthAdapter, which reuses item views and colors
 * each one by its selection flag. A tap on a day selects it, clears event selections, and reports
 * the date after a short delay so a second tap can count as a double tap. Events given to
 * setEvents are matched to days on a background task and applied on the UI thread, and scrolling
 * reports month changes.
 */
package telroRo.swingCalendar.forms.swingCalendarMonthViewV4;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.Month;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;

import swingMain.classes.SwingAppliData;

import oblaVex.swingUtils.SwingConvert;

public class SwingCalendarMonthGridViewV4 extends FrameLayout
        implements SwingCalendarEventListener {

    private GridView gridView;
    private SwingAppliData appliData;
    private SwingCalendarMonthDayItem selectedDay;
    private Month currentMonth;
    private ArrayList<SwingCalendarMonthDayItem> days;
    private ArrayList<SwingCalendarEventItem> events;

    private SwingCalendarMonthListenerV4 monthSelectionlistener;
    private SwingCalendarEventListener eventSelectionListener;
    private SwingCalendarMonthDateSelectionListener dateSelectionListener;

    // Delay touch resolution to differentiate single and double touch
    private Runnable touchRunnable;
    private Handler touchHandler;
    /**
     * Time of the latest day tap; the pending callback compares against it to tell whether a
     * second tap arrived.
     */
    private long lastTouch;
    private final int TIMEOUT_TICK = 300;

    public SwingCalendarMonthGridViewV4(SwingAppliData appliData,
                                        SwingCalendarMonthListenerV4 monthSelectionlistener,
                                        SwingCalendarEventListener eventSelectionListener,
                                        SwingCalendarMonthDateSelectionListener dateSelectionListener,
                                        Context context) {
        
        super(context);

        this.days = new ArrayList<>(10000);
        this.events = new ArrayList<>(500);
        this.appliData = appliData;
        this.monthSelectionlistener = monthSelectionlistener;
        this.eventSelectionListener = eventSelectionListener;
        this.dateSelectionListener = dateSelectionListener;

        setBackgroundColor(Color.LTGRAY);

        init();
    }

    private void init() {
        gridView = new GridView(getContext());


        // Seven columns with Monday first; generateDataForDays pads with blanks so each date falls
        // in its weekday column.
        gridView.setNumColumns(7);

        gridView.setHorizontalSpacing(SwingConvert.dpValueOf(1, getContext()));
        gridView.setVerticalSpacing(SwingConvert.dpValueOf(1, getContext()));
        gridView.setAdapter(new MonthAdapter());
        gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Main-looper handler, so the delayed date callback runs on the UI thread.
        touchHandler = new Handler(Looper.getMainLooper());

        gridView.setOnItemClickListener(
                (parent, clickedView, position, id) -> {


            lastTouch = System.currentTimeMillis();


            // Blank padding cells ignore taps.
            if (days.get(position).isNotBlank()) {

                // Clears the previous day, marks this one and unselects all events;
                // deselectAllEvents also refreshes the adapter, which draws the new highlight.
                deselectCurrentSelectedDay();
                selectDay(position);
                deselectAllEvents();


                // Trace: taps at 0 ms and 200 ms each post a callback. The first fires at 300 ms,
                // sees 300 < 200 + 300 and reports a double tap, then removes touchRunnable, which
                // now holds the second callback, so only one report is made. A lone tap fires at
                // about 300 ms, fails 300 < 0 + 300, and reports a single tap.
                touchRunnable =
                () -> {
                    boolean isDoubleClick = System.currentTimeMillis() <
                            lastTouch + TIMEOUT_TICK;

                    dateSelectionListener.monthDateSelected(days.get(position).getDate(),
                            isDoubleClick);
                    touchHandler.removeCallbacks(touchRunnable);

                };

                touchHandler.postDelayed(touchRunnable, TIMEOUT_TICK);

            }

        });

        addView(gridView);
        generateDataForDays();
        gridView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Samples the cell 15 past the first visible one, which with seven columns is two
                // rows down and one column across, so the month follows a cell below the top
                // visible row. A blank sample leaves currentMonth unchanged.
                SwingCalendarMonthDayItem item = days.get(firstVisibleItem + 15);
                if (item.isNotBlank()) {
                    LocalDateTime itemDate = item.getDate();
                    if (!currentMonth.equals(itemDate.getMonth())) {

                        currentMonth = itemDate.getMonth();
                        monthSelectionlistener.monthHasChanged(currentMonth, itemDate.getYear());
                    }
                }
            }

        });

    }

    private void selectDay(int position) {

        this.selectedDay = days.get(position);
        selectedDay.setSelected(true);

    }

    private void selectDay(SwingCalendarMonthDayItem day) {

        this.selectedDay = day;
        selectedDay.setSelected(true);

    }

    private void deselectCurrentSelectedDay() {

        if (selectedDay != null) {

            selectedDay.setSelected(false);

        }
    }

    @Override
    public void eventDidSelect(SwingCalendarEventItem event, boolean doubleTap) {


        if (selectedDay != null) {
            selectedDay.setSelected(false);
        }

        deselectAllEvents();
        eventSelectionListener.eventDidSelect(event, doubleTap);

    }

    public void deselectAllEvents() {

        // Walks the list last given to setEvents, then refreshes the grid so every visible cell
        // rebinds.
        for (SwingCalendarEventItem event : events) {
            event.setSelected(false);
        }

        MonthAdapter adapter = (MonthAdapter) gridView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    public void cleanEvents() {

        // Empties each day's live event list; the events field itself is kept.
        for (SwingCalendarMonthDayItem dayItem : days) {
            dayItem.getEvents().clear();
        }

        MonthAdapter adapter = (MonthAdapter) gridView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    private void generateDataForDays() {

        // The range starts on 1 January two years before the current year and stops before 1
        // January five years after it, so it covers the current year, two years before and four
        // after.
        LocalDate initDate = LocalDate.now();
        LocalDate currentDate = initDate.withDayOfYear(1);
        LocalDate lastDate = currentDate.plusYears(5);
        LocalDate firstDate = currentDate.minusYears(2);
        currentDate = firstDate;

        // Adds (weekday value minus 1) blanks, Monday being 1. If the first date is a Wednesday
        // (3), cells 0 and 1 are blank and the date lands in column 2.
        addBlanksViews(DayOfWeek.MONDAY.getValue(), firstDate.getDayOfWeek().getValue());

        while (currentDate.isBefore(lastDate)) {

            SwingCalendarMonthDayItem item =
                    new SwingCalendarMonthDayItem(LocalDateTime.of(currentDate, LocalTime.MIDNIGHT));

            if (currentDate.equals(initDate)) {

                // Today's index will be days.size(), so size minus 7 is the same column one row
                // above.
                item.setToday(true);

                // Scroll the grid close to today's row
                gridView.setSelection(days.size() - 7);

            }

            // Flags each day of today's month and year and sets currentMonth, which the scroll
            // listener compares against.
            if (currentDate.getMonth().equals(initDate.getMonth()) &&currentDate.getYear() == initDate.getYear()) {

                item.setCurrentMonth(true);
                currentMonth = item.getDate().getMonth();
            }
            days.add(item);

            if (isLastDayInMonth(currentDate)) {

                // Seven blanks after a month's last day fill the rest of that row and wrap to the
                // same column on the next, so the next month keeps its weekday alignment. Example:
                // a month ending in column 3 gets blanks in columns 4 to 6 and 0 to 3, and the
                // next day sits in column 4.
                addBlanksViews(0, 7);
            }


            currentDate = currentDate.plusDays(1);

        }


    }

    /**
     * Appends (end minus init) null-dated cells; nothing when init is not below end.
     */
    private void addBlanksViews(int init, int end) {

        for (int i = init; i < end; i++) {

            days.add(new SwingCalendarMonthDayItem(null));
        }
    }

    private boolean isLastDayInMonth(LocalDate date) {

        return (date.getDayOfMonth() == date.lengthOfMonth());
    }


    class MonthAdapter extends BaseAdapter {
        /**
         * Pale tint for the selected day; every other cell is white.
         */
        private int selectedBackground = Color.rgb(232, 244, 255);

        @Override
        public int getCount() {

            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            SwingCalendarMonthDayItem day = days.get(position);

            // Creates an item view on first use, otherwise rebinds the recycled view to this
            // position's day.
            if (view == null) {

                view = new SwingCalendarMonthItemView(day, appliData,
                        SwingCalendarMonthGridViewV4.this, getContext());

            } else {

                ((SwingCalendarMonthItemView) view).setDayItem(day);
            }

            // Set on every bind, so a recycled view never keeps another day's highlight.
            view.setBackgroundColor(day.isSelected() ?  selectedBackground : Color.WHITE);

            return view;
        }
    }


    /**
     * Matches events to days off the UI thread and collects the results in loadedDays and
     * loadedEvents; day items are changed only in onPostExecute.
     */
    private class LoadEvents extends AsyncTask<Integer, Void, Long> {

        private final ArrayList<SwingCalendarMonthDayItem> loadedDays = new ArrayList<>();
        private final ArrayList<ArrayList<SwingCalendarEventItem>> loadedEvents = new ArrayList<>();

        protected Long doInBackground(Integer... ids) {

            // Indices of events not yet finished; an event leaves this list after the day it ends
            // on, so later days skip it.
            ArrayList<Integer> waiting = new ArrayList<>(events.size());
            ArrayList<Integer> toRemove = new ArrayList<>(5);

            for (int i = 0; i < events.size(); i++) {
                waiting.add(i);
            }


            // The window is taken from the first event's start and the last event's end, so it
            // spans every event only when the list is in that order; setEvents runs this only for
            // a non-empty list.
            LocalDateTime firstDate = events.get(0).getStartDate().minusDays(1);
            LocalDateTime endDate = events.get(events.size() - 1).
                    getEndDate().plusDays(1);

            for (SwingCalendarMonthDayItem day : days) {

                // Skips blank cells and days before the window; the first day past the window ends
                // the scan, since every later cell is later still.
                if (!day.isNotBlank() || day.getDate().isBefore(firstDate)) {
                    continue;
                }
                else if (day.getDate().isAfter(endDate)) {
                    break;
                }

                ArrayList<SwingCalendarEventItem> dayEvents = new ArrayList<>();
                loadedDays.add(day);
                loadedEvents.add(dayEvents);

                for (Integer id : waiting) {

                    SwingCalendarEventItem event = events.get(id);
                    if (eventMustBeAdded(day, event)) {

                        dayEvents.add(event);

                        // If event ends in actual day, remove it
                        if (event.getEndDate().toLocalDate().isEqual(day.getDate().toLocalDate())) {

                            toRemove.add(id);
                        }
                    }
                }

                for (Integer id : toRemove) {
                    // id is an Integer, so this calls remove(Object) and drops that index value,
                    // not the element at position id.
                    waiting.remove(id);
                }
                toRemove.clear();

            }

            return null;
        }

        private boolean eventMustBeAdded(SwingCalendarMonthDayItem day, SwingCalendarEventItem event) {

            // A day runs from midnight to the next midnight, end excluded. An event counts if it
            // starts inside, ends strictly after the start and before the end, or covers the whole
            // day. Example: 22:00 Monday to 02:00 Tuesday appears on both days; one ending exactly
            // at 00:00 Tuesday appears only on Monday.
            LocalDateTime start = event.getStartDate();
            LocalDateTime end = event.getEndDate();
            LocalDateTime dayInitDate = day.getDate();
            LocalDateTime dayEnd = day.getDate().plusDays(1);

            boolean startsInDay = start.compareTo(dayInitDate) >= 0 &&
                    dayEnd.compareTo(start) > 0;

            boolean endsInDay = end.compareTo(dayInitDate) > 0 &&
                    dayEnd.compareTo(end) > 0;

            boolean spansDay = end.compareTo(dayEnd) >= 0 &&
                    dayInitDate.compareTo(start) > 0;

            return startsInDay || endsInDay || spansDay;
        }


        /**
         * Runs on the UI thread, replaces the events of each day inside the window and refreshes
         * the grid; days outside the window keep their earlier events.
         */
        protected void onPostExecute(Long result) {

            for (int i = 0; i < loadedDays.size(); i++) {
                SwingCalendarMonthDayItem day = loadedDays.get(i);
                day.clearEvents();
                for (SwingCalendarEventItem event : loadedEvents.get(i)) {
                    day.addEvent(event);
                }
            }

            MonthAdapter adapter = (MonthAdapter) gridView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    public void setEvents(ArrayList<SwingCalendarEventItem> events) {

        // Replaces the list that deselectAllEvents walks; an empty list starts no loading, so day
        // cells keep their current events.
        this.events = events;
        if (!events.isEmpty()) {
            new LoadEvents().execute(0);
        }
    }

    public void selectDay(LocalDateTime date) {

        // The old selection is cleared even when no day matches. The search is linear and compares
        // calendar dates only, ignoring the time.
        deselectCurrentSelectedDay();
        for(SwingCalendarMonthDayItem day : days) {
            if (day.isNotBlank() &&  day.getDate().toLocalDate().isEqual(date.toLocalDate())) {
                gridView.smoothScrollToPosition(days.indexOf(day));
                gridView.setSelection(days.indexOf(day));
                selectDay(day);
                break;
            }
        }

    }

}
