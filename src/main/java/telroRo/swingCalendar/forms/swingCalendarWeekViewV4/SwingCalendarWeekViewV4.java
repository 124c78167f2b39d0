/*
 * Shows a horizontally swipeable calendar of weeks: a ViewPager with a large fixed page range is
 * centred on the week that starts at the first working day, and each page is a week page whose
 * first date is a whole number of week lengths away from that start. fillCalendar splits the
 * events into all-day and timed lists, records overlaps between them, and redraws every live page
 * from these shared lists. The adapter copies any page's scroll position to all live pages.
 * Selection changes coming back from the pages update the shared selected event and key, refresh
 * every live page, and are then passed on to the listeners.
 */
package telroRo.swingCalendar.forms.swingCalendarWeekViewV4;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.ChronoUnit;

import telroRo.swingCalendar.classes.SwingCalendarConfig;
import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.forms.SwingCalendarDateSelectionListener;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;
import telroRo.swingCalendar.forms.SwingCalendarViewV4;

/**
 * Acts as the listener for its own pages, so page clicks pass through here before they reach the
 * outer listeners.
 */
public class SwingCalendarWeekViewV4 extends RelativeLayout implements SwingCalendarDateSelectionListener, SwingCalendarEventListener {

    private SwingCalendarConfig calendarConfig;
    private SwingCalendarEventListener eventListener;
    private SwingCalendarDateSelectionListener calendarListener;
    /**
     * Holds the one event currently flagged as selected, so that its flag can be cleared when the
     * selection moves elsewhere.
     */
    private SwingCalendarEventItem lastSelectedEventItem;
    private SwingCalendarWeekPager pager;
    private LocalDate currentWeek;
    /**
     * Pager position that shows currentWeek; it is the middle of the adapter's 20000 pages, which
     * leaves about 10000 weeks to swipe in each direction.
     */
    private final int currentWeekIndex = 10000;
    private ArrayList<SwingCalendarEventItem> eventItems = new ArrayList<SwingCalendarEventItem>();
    private ArrayList<SwingCalendarEventItem> allDayEventItems =new ArrayList<SwingCalendarEventItem>();
    /**
     * Length of one page in days, measured by findOffset; page n starts (n - currentWeekIndex)
     * times this many days after currentWeek.
     */
    private int offsetBetweenTwoWeeks;
    private int calendarWeekWidth;
    /**
     * Kept across fillCalendar calls so the selection can be found again by key once the event
     * objects are replaced.
     */
    private String selectedEventPrimaryKey;

    public SwingCalendarWeekViewV4(SwingCalendarConfig config, SwingCalendarViewV4 calendarViewV2 , Context context) {
        super(context);

        calendarConfig = config;
        eventListener = calendarViewV2;
        calendarListener = calendarViewV2;

        //By default set the current week as the first working day
        int daysOffsetFromFirstWorkingDay = LocalDate.now().getDayOfWeek().getValue() - config.getFirstWorkingDay().ordinal();
        if (daysOffsetFromFirstWorkingDay < 0) daysOffsetFromFirstWorkingDay += 7;
        currentWeek = LocalDate.now().minusDays(daysOffsetFromFirstWorkingDay);
        offsetBetweenTwoWeeks = findOffset();
    }

    /**
     * Steps forward one day at a time from the day after currentWeek until a day's value matches
     * the configured ordinal again. When currentWeek is itself on a matching day the result is 7.
     * It must run after currentWeek has been set.
     */
    private int findOffset() {
        LocalDate firstWorkingDayInCurrentWeek = currentWeek;
        LocalDate firstWorkingDayInNextWeek = LocalDate.from(firstWorkingDayInCurrentWeek).plusDays(1);
        while(firstWorkingDayInNextWeek.getDayOfWeek().getValue() != calendarConfig.getFirstWorkingDay().ordinal()){
            firstWorkingDayInNextWeek = firstWorkingDayInNextWeek.plusDays(1);
        }
        long daysBetween =
                ChronoUnit.DAYS.between(
                        firstWorkingDayInCurrentWeek,
                        firstWorkingDayInNextWeek);
        return (int)daysBetween;
    }

    public void setCalendarListener(SwingCalendarDateSelectionListener listener) { calendarListener = listener; }

    public void setHidden(boolean hidden) { setVisibility(hidden ? GONE : VISIBLE); }

    public boolean isHidden() { return getVisibility() != VISIBLE; }

    /**
     * Creates the pager on the first call, so pages are only built after events have been
     * supplied.
     */
    public void fillCalendar(ArrayList<SwingCalendarEventItem> events){

        if (pager == null) initPager();

        eventItems.clear();
        allDayEventItems.clear();

        // Counters and overlap links are reset first so that calling this again with the same
        // items does not add to the previous results.
        for(SwingCalendarEventItem item : events){
            item.setConcurrentEventsBefore(0);
            item.setConcurrentEvents(null);
        }

        //distinguish between those events to draw in all day
        //row, and separate concurrent events which are taking place in the
        //same time

        for(SwingCalendarEventItem item1 : events){

            //init the selected event item
            if (selectedEventPrimaryKey != null){
                // Restores the selection by key, so a selection made before a refill still applies
                // to the new event objects.
                if (item1.getPrimaryKey().equals(selectedEventPrimaryKey)){
                    if (lastSelectedEventItem != null) lastSelectedEventItem.setSelected(false);
                    lastSelectedEventItem = item1;
                    lastSelectedEventItem.setSelected(true);
                }
            }

            if (item1.isAllDayEvent()) {
                allDayEventItems.add(item1);
            } else {
                // Each timed event is tested against every event in the input, and both sides of
                // an overlapping pair are linked. item2's before-count goes up once for each timed
                // item1 that reports an overlap with it.
                for (SwingCalendarEventItem item2 : events) {
                    if (item1.isConcurrent(item2) && item1 != item2) {
                        item1.addConcurrentEvent(item2);
                        item2.addConcurrentEvent(item1);
                        item2.setConcurrentEventsBefore(item2.getConcurrentEventsBefore() + 1);
                    }
                }
                eventItems.add(item1);
            }
        }

        //fill in the pager
        SwingCalendarWeekPager.WeekPagerAdapter adapter = ((SwingCalendarWeekPager.WeekPagerAdapter)pager.getAdapter());
        // Redraws only the pages that exist now; pages created later read the same lists in
        // instantiateItem.
        adapter.refreshEvents();
    }

    private void initPager() {
        pager = new SwingCalendarWeekPager(getContext());
        this.addView(pager);
        // Starts the pager on the middle position, so the first page shown is currentWeek.
        pager.setCurrentItem(currentWeekIndex);
    }

    public void setSelectedDate(LocalDateTime selectedDate){
        // Note the argument order: the result is positive when the selected date lies before
        // currentWeek. Float division lets ceil round up to whole pages.
        float rawOffset = ChronoUnit.DAYS.between(selectedDate.toLocalDate(), currentWeek);
        int offsetsLeftOrRightBasedOnDate = (int) Math.ceil(rawOffset / offsetBetweenTwoWeeks);
        // Worked examples with a 7-day page: a date 10 days later gives -10/7 = -1.43, ceil -1,
        // abs 1, so page 10001, which covers days 7 to 13. A date 10 days earlier gives 10/7 =
        // 1.43, ceil 2, so page 9998, which covers days -14 to -8. A date 3 days later gives
        // ceil(-0.43) = 0, so the pager stays on the current page.
        offsetsLeftOrRightBasedOnDate = Math.abs(offsetsLeftOrRightBasedOnDate);

        boolean selectedDateIsGreaterThanCurrentWeek =
                selectedDate.toLocalDate().compareTo(currentWeek) >= 0;

        if (selectedDateIsGreaterThanCurrentWeek) pager.setCurrentItem(currentWeekIndex + offsetsLeftOrRightBasedOnDate);
        else pager.setCurrentItem(currentWeekIndex - offsetsLeftOrRightBasedOnDate);
    }

    public void scrollToHour(int hoursToAdd){
        SwingCalendarWeekPager.WeekPagerAdapter adapter = ((SwingCalendarWeekPager.WeekPagerAdapter)pager.getAdapter());
        adapter.scrollToHour(hoursToAdd);
    }

    public void setSelectedEventPrimaryKey(String eventPrimaryKey){
        selectedEventPrimaryKey = eventPrimaryKey;
    }

    /**
     * Unlike eventDidSelect, this neither refreshes the pages nor notifies the listeners; it only
     * moves the current page and swaps the selected flag.
     */
    public void selectEvent(SwingCalendarEventItem event){
        selectedEventPrimaryKey = event.getPrimaryKey();
        scrollToHour(event.getStartDate().getHour());

        if (lastSelectedEventItem != null) lastSelectedEventItem.setSelected(false);
        lastSelectedEventItem = event;
        lastSelectedEventItem.setSelected(true);
    }

    /**
     * Called when a page reports that a date was chosen. It clears any event selection everywhere
     * and deselects all-day cells on every page except the current one, where the new choice is
     * shown.
     */
    @Override
    public void dateDidChange(LocalDateTime date, boolean allDayEvent) {
        if (lastSelectedEventItem != null) lastSelectedEventItem.setSelected(false);
        lastSelectedEventItem = null;
        selectedEventPrimaryKey = null;

        SwingCalendarWeekPager.WeekPagerAdapter adapter = ((SwingCalendarWeekPager.WeekPagerAdapter) pager.getAdapter());
        adapter.refreshEventSelection();
        adapter.deselectAllDayCells(true);

        calendarListener.dateDidChange(date, allDayEvent);
    }

    ///////////////////////////////////////////////////////////////////////
    // The following code is about connecting between the week view and   /
    // the calendar view controller and broadcasting events              //
    //////////////////////////////////////////////////////////////////////
    @Override
    public void eventDidSelect(SwingCalendarEventItem event, boolean allDayEvent) {
        if (lastSelectedEventItem != null) lastSelectedEventItem.setSelected(false);
        lastSelectedEventItem = event;
        lastSelectedEventItem.setSelected(true);
        selectedEventPrimaryKey = lastSelectedEventItem.getPrimaryKey();

        SwingCalendarWeekPager.WeekPagerAdapter adapter = ((SwingCalendarWeekPager.WeekPagerAdapter) pager.getAdapter());
        adapter.refreshEventSelection();
        adapter.deselectAllDayCells(false);

        eventListener.eventDidSelect(event, allDayEvent);
    }

    /**
     * Pages receive this width in their constructor, so a change only affects pages created after
     * it.
     */
    public void setCalendarWeekWidth(int calendarWeekWidth) { this.calendarWeekWidth = calendarWeekWidth; }

    private class SwingCalendarWeekPager extends ViewPager {

        public SwingCalendarWeekPager(Context context) {
            super(context);
            setAdapter(new WeekPagerAdapter());

        }

        private class WeekPagerAdapter extends PagerAdapter implements SwingCalendarWeekScrollPropagator {

            /**
             * Live pages keyed by pager position; entries are added in instantiateItem and removed
             * in destroyItem.
             */
            private SparseArray<View> views;
            /**
             * Shared scroll position that every page is moved to, so all weeks show the same
             * hours.
             */
            private int scrollX;
            private int scrollY;

            public WeekPagerAdapter() {
                views = new SparseArray<View>();
                scrollX = 0;
                scrollY = 0;
            }

            @Override
            public int getCount() {
                // Fixed page count that gives the pager room on both sides of currentWeekIndex.
                return 20000;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as the key object.
                return o == view;
            }

            @Override
            public Object instantiateItem(ViewGroup collection, int pagePosition) {
                LocalDate firstDate = getFirstDateForPosition(pagePosition);

                SwingCalendarWeekPage page =
                        new SwingCalendarWeekPage(
                                getContext(),
                                calendarWeekWidth,
                                SwingCalendarWeekViewV4.this,
                                SwingCalendarWeekViewV4.this,
                                calendarConfig,
                                firstDate);

                //scroll such that the current time is being showed according to the
                //current hour to the user on the current position
                LocalDateTime now = LocalDateTime.now();
                // Example: at 09:40 the new page scrolls down 7 cell heights, so 07:00 is at the
                // top. This replaces the shared scrollY every time a page is created.
                int scrollDownByHour = now.getHour() - 2;
                scrollY = scrollDownByHour * page.getCellHeight();

                page.setScrollListener(this);
                collection.addView(page);
                // Scrolls before the events are filled, but the scroll is posted, so it runs after
                // this method returns.
                scrollWeekView(page);
                page.fillEvents(eventItems, allDayEventItems);
                views.put(pagePosition, page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup collection, int pagePosition, Object view) {
                collection.removeView((View) view);
                views.remove(pagePosition);
            }

            @Override
            public CharSequence getPageTitle(int pagePosition) {
                return "Item " + (pagePosition + 1);
            }

            /**
             * Called by a page when it scrolls. The position is stored and then posted to every
             * live page, including the one that scrolled.
             */
            @Override
            public void onScrollChanged(int scrollX, int scrollY) {
                this.scrollX = scrollX;
                this.scrollY = scrollY;
                //scroll all the other pages to match that
                //scroll position.
                for (int pos = 0; pos < views.size(); pos++) {
                    int keyIndex = views.keyAt(pos);
                    SwingCalendarWeekPage pageThatNeedScrolling =
                            (SwingCalendarWeekPage) views.get(keyIndex);
                    scrollWeekView(pageThatNeedScrolling);
                }
            }

            private LocalDate getFirstDateForPosition(int pagePosition) {

                // Example: position 10003 gives currentWeek plus 3 times offsetBetweenTwoWeeks,
                // which is 21 days for a 7-day page; position 9998 gives 14 days back.
                int offSetIndex = pagePosition - currentWeekIndex;
                offSetIndex = Math.abs(offSetIndex);

                LocalDate finalDate = null;
                if (pagePosition < currentWeekIndex) finalDate =
                        currentWeek.minusDays(offsetBetweenTwoWeeks * offSetIndex);
                else if (pagePosition > currentWeekIndex) finalDate =
                        currentWeek.plusDays(offsetBetweenTwoWeeks * offSetIndex);
                else finalDate = currentWeek;

                return finalDate;
            }

            /**
             * Posting delays the scroll until the page has been through its pending layout. The
             * runnable reads scrollX and scrollY when it runs, not when it is posted, so it always
             * applies the latest stored position.
             */
            private void scrollWeekView(final SwingCalendarWeekPage weekView) {
                weekView.post(new Runnable() {
                    @Override
                    public void run() {
                        weekView.scrollToCurrentPosition(scrollX, scrollY);
                    }
                });

            }

            public void refreshEvents(){
                for (int pos = 0; pos < views.size(); pos++) {
                    int keyIndex = views.keyAt(pos);
                    SwingCalendarWeekPage page = (SwingCalendarWeekPage) views.get(keyIndex);
                    page.clearEventsLayout();
                    page.fillEvents(eventItems, allDayEventItems);
                }
            }

            public void refreshEventSelection(){
                for (int pos = 0; pos < views.size(); pos++) {
                    int keyIndex = views.keyAt(pos);
                    SwingCalendarWeekPage page = (SwingCalendarWeekPage) views.get(keyIndex);
                    page.refreshEventsSelection();
                }
            }

            /**
             * With skipCurrentView true, the page at the pager's current position is left alone;
             * with false, every live page is cleared.
             */
            public void deselectAllDayCells(boolean skipCurrentView){

                for (int pos = 0; pos < views.size(); pos++) {
                    int keyIndex = views.keyAt(pos);
                    SwingCalendarWeekPage page = (SwingCalendarWeekPage) views.get(keyIndex);
                    // If the current position has no live page, the comparison is always unequal,
                    // so every page gets deselected.
                    if (!page.equals(views.get(pager.getCurrentItem()))
                            || !skipCurrentView)
                        page.deselectDayCell();
                }
            }

            /**
             * Expects the page at the pager's current position to be in views; the scroll is
             * posted, like the shared scroll.
             */
            public void scrollToHour(int hoursToAdd){
                final SwingCalendarWeekPage pageThatNeedScrolling =
                        (SwingCalendarWeekPage) views.get(pager.getCurrentItem());
                pageThatNeedScrolling.post(new Runnable() {
                    @Override
                    public void run() {
                        pageThatNeedScrolling.scrollToHour(hoursToAdd);
                    }
                });
            }
        }
    }
}
