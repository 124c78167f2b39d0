/*
 * Shows one calendar day stacked vertically: the day selection bar, a strip for all-day events,
 * and a scroll view holding the drawing view for timed events, with two scroll indicators over the
 * right edge. Callbacks from the child views are handled here and forwarded to the three listeners
 * the owner sets. fillCalendar keeps the events that touch the selected day and sorts them
 * shortest first. It links overlapping timed events, sends all-day events to the strip and the
 * rest to the drawing view, then scrolls. Before the first global layout, fillCalendar only stores
 * a copy of its input, which the one-shot layout callback replays. setSelectedDate must come
 * before fillCalendar, because the day window is taken from selectedDate.
 */
package telroRo.swingCalendar.forms.swingCalendarDayView;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.temporal.ChronoUnit;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.forms.SwingCalendarDateSelectionListener;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;
import telroRo.swingCalendar.forms.SwingCalendarHourSelectionListener;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.swingUIComponents.SwingScrollView;
import oblaVex.swingUtils.swingUIComponents.SwingScrollViewListener;

public class SwingCalendarDayView extends RelativeLayout implements SwingCalendarDaySelectionListener,
        SwingCalendarDateSelectionListener, SwingCalendarEventListener, SwingCalendarHourSelectionListener, SwingScrollViewListener{
    /**
     * The date part sets the midnight-to-midnight window in fillCalendar, and the whole value is
     * the reference date for scrollToEvent.
     */
    private LocalDateTime selectedDate;

    private SwingCalendarDaySelectionViewV4 daySelectionView;
    private SwingScrollView scrollView;
    private SwingCalendarDayDrawingView drawingView;
    private SwingCalendarDayADEView adeView;
    private ImageView topScrollIndicator,bottomScrollIndicator;

    /**
     * Events handed to fillCalendar before the first layout; null when nothing is pending.
     */
    private ArrayList<SwingCalendarEventItem> fillEventItems;
    /**
     * Set once by the global layout callback; while it is false, fillCalendar only stores its
     * input.
     */
    private boolean layoutPerformed;

    /**
     * Key of the highlighted event, or null. It survives refills, so fillCalendar can highlight
     * the same event again.
     */
    private String selectedEventPrimaryKey;

    //Listeners
    private SwingCalendarDateSelectionListener calendarListener;
    private SwingCalendarHourSelectionListener selectionListener;
    private SwingCalendarEventListener eventListener;

    private SwingUITheme uiTheme;

    public SwingCalendarDayView(SwingUITheme uiTheme,Context context){
        super(context);
        this.uiTheme = uiTheme;
        this.setBackgroundColor(Color.WHITE);

        //Day selection view
        int daySelectionHeight = uiTheme.getParameterAsDpValue("Calendar", "DaySelection.Height", "44");
        // An interval of 1 makes each arrow move one day. Clicks come back to
        // daySelectionDidChange because this view is the listener.
        daySelectionView = new SwingCalendarDaySelectionViewV4(1,uiTheme,this.getContext());
        daySelectionView.setListener(this);
        daySelectionView.setId(R.id.swingcalendarview_daydisplay_selection);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,daySelectionHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        daySelectionView.setLayoutParams(layoutParams);
        this.addView(daySelectionView);

        //ADEView
        adeView = new SwingCalendarDayADEView(uiTheme,context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.BELOW,R.id.swingcalendarview_daydisplay_selection);
        // This id anchors the BELOW rules of the scroll view and the top indicator, which gives
        // the order bar, all-day strip, scroll area.
        adeView.setId(R.id.swingcalendarview_daydisplay_adeview);
        this.addView(adeView, layoutParams2);

        //Scroll view
        scrollView = new SwingScrollView(this.getContext());
        // fillViewport stretches the drawing view to at least the viewport height. The fading edge
        // and over-scroll glow are turned off.
        scrollView.setFillViewport(true);
        scrollView.setFadingEdgeLength(0);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        // Each scroll goes to scrollViewDidScroll, which updates the indicators.
        scrollView.setScrollViewListener(this);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams3.addRule(RelativeLayout.BELOW,R.id.swingcalendarview_daydisplay_adeview);
        scrollView.setLayoutParams(layoutParams3);
        this.addView(scrollView);

        //Drawing view
        drawingView = new SwingCalendarDayDrawingView(uiTheme,context);
        drawingView.setSelectionListener(this);
        drawingView.setEventListener(this);
        // This full-size height is temporary; the layout callback and each fillCalendar call
        // replace it with drawingView.getFrameHeight().
        drawingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        this.scrollView.addView(drawingView);

        //Scroll indicators
        topScrollIndicator = new ImageView(context);
        bottomScrollIndicator = new ImageView(context);
        int indicatorMargin = SwingConvert.dpValueOf(10,this.getContext());
        topScrollIndicator.setImageDrawable(uiTheme.themeImageDrawable("CalendarTopScrollIndicator"));
        bottomScrollIndicator.setImageDrawable(uiTheme.themeImageDrawable("CalendarBottomScrollIndicator"));

        RelativeLayout.LayoutParams topIndicatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top indicator sits 10dp inside the right edge just under the all-day strip, and the
        // bottom one 10dp inside the bottom-right corner.
        topIndicatorLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        topIndicatorLayoutParams.addRule(BELOW,R.id.swingcalendarview_daydisplay_adeview);
        topIndicatorLayoutParams.rightMargin = indicatorMargin;
        topIndicatorLayoutParams.topMargin = indicatorMargin;
        topScrollIndicator.setLayoutParams(topIndicatorLayoutParams);

        RelativeLayout.LayoutParams bottomIndicatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomIndicatorLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        bottomIndicatorLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomIndicatorLayoutParams.rightMargin = indicatorMargin;
        bottomIndicatorLayoutParams.bottomMargin = indicatorMargin;
        bottomScrollIndicator.setLayoutParams(bottomIndicatorLayoutParams);

        // The indicators are added after the scroll view so that RelativeLayout draws them on top
        // of it.
        this.addView(topScrollIndicator);
        this.addView(bottomScrollIndicator);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
                public void onGlobalLayout() {
                // The listener removes itself first, so the body runs only after the first layout
                // pass.
                SwingUtility.removeOnGlobalLayoutListener(SwingCalendarDayView.this, this);

                // Giving the drawing view its full frame height is what lets the scroll view
                // scroll through the whole day.
                FrameLayout.LayoutParams layoutParamsLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) drawingView.getFrameHeight());
                drawingView.setLayoutParams(layoutParamsLayout);

                layoutPerformed = true;
                // The all-day strip is capped at half this view's height, e.g. 400 px for an 800
                // px view.
                adeView.setMaxHeight((int)(getHeight()/2f));
                // Replays a fillCalendar call that arrived before the view had a size.
                if(fillEventItems!=null)
                    fillCalendar(fillEventItems);
            }
        });
    }

    @Override
    public void dateDidChange(LocalDateTime newDate,boolean fromMonth) {
        calendarListener.dateDidChange(newDate,fromMonth);
    }

    @Override
    public void daySelectionDidChange(LocalDateTime selectedDate) {
        // Arrow navigation is reported with fromMonth false.
        calendarListener.dateDidChange(selectedDate,false);
    }

    public void setSelectedDate(LocalDateTime selectedDate) {
        this.selectedDate = selectedDate;
        // This updates the bar label only. The events are not rebuilt until the caller runs
        // fillCalendar again.
        daySelectionView.setSelectedDate(selectedDate);
    }

    public void fillCalendar(ArrayList<SwingCalendarEventItem> eventItems){
        if(layoutPerformed){
            //Remove drawing view displayed events
            drawingView.setFirstEventView(null);
            drawingView.setLastEventView(null);
            topScrollIndicator.setVisibility(INVISIBLE);
            bottomScrollIndicator.setVisibility(INVISIBLE);
            if(drawingView.getDisplayedEvents()!=null)
                drawingView.clearDisplayedEvents();
            if(adeView.getDisplayedEvents()!=null)
                adeView.clearDisplayedEvents();

            // The window runs from midnight to the next midnight, e.g. a selected 14:30 gives
            // 00:00 of that day to 00:00 of the next.
            LocalDateTime date = LocalDateTime.of(selectedDate.toLocalDate(), LocalTime.MIDNIGHT);
            LocalDateTime endOfDay = date.plusDays(1);
            ArrayList<SwingCalendarEventItem> events = generateEventsListForSelectedDate(eventItems,date,endOfDay);
            SwingCalendarDayEventView eventView;
            boolean isStartOfEvent,isEndOfEvent=false;
            // A value of 0 means no hour has been chosen yet, so the first timed event in sorted
            // order sets it.
            int scrollPositionHour = 0;

            for(int i=0;i<events.size();i++){
                SwingCalendarEventItem currentEvent = events.get(i);
                eventView = new SwingCalendarDayEventView(currentEvent,uiTheme,getContext());
                eventView.setEventListener(this);

                // After the views are rebuilt, the previously selected event is highlighted again
                // by matching its primary key.
                if(selectedEventPrimaryKey!=null && eventView.getEventItem().getPrimaryKey().equals(selectedEventPrimaryKey)){
                    eventView.setIsSelected(true);
                }

                if(currentEvent.isAllDayEvent()){
                    adeView.drawEventView(eventView);
                }else{
                    //Calculate concurrent events
                    for(int j=i+1;j<events.size();j++){
                        SwingCalendarEventItem event2 = events.get(j);
                        if(!event2.isAllDayEvent() && currentEvent.isConcurrent(event2)){
                            currentEvent.addConcurrentEvent(event2);
                            event2.addConcurrentEvent(currentEvent);
                            event2.setConcurrentEventsBefore(event2.getConcurrentEventsBefore()+1);
                        }
                    }

                    //Draw event
                    isStartOfEvent = date.compareTo(currentEvent.getStartDate())>=0;
                    isEndOfEvent = endOfDay.compareTo(currentEvent.getEndDate())<=0;
                    if(scrollPositionHour==0)
                        scrollPositionHour = currentEvent.getStartDate().getHour();
                    drawingView.drawEventView(eventView,isStartOfEvent,isEndOfEvent);
                }
            }

            // A selected timed event overrides the scroll hour; when several are selected, the one
            // that starts earliest wins.
            SwingCalendarDayEventView selectedEvent = getSelectedEvent();
            if(selectedEvent!=null){
                scrollPositionHour = selectedEvent.getEventItem().getStartDate().getHour();
            }
            // With no event hour chosen, the view scrolls to two hours before now, e.g. hour 7 at
            // 09:15.
            if(scrollPositionHour==0)
                scrollPositionHour = LocalDateTime.now().getHour()-2;
            scrollToHour(scrollPositionHour);

            // Clearing the pending copy stops another replay. The day list was already built from
            // it, so clearing does not affect this pass.
            if(fillEventItems!=null){
                fillEventItems.clear();
                fillEventItems = null;
            }

            // The all-day strip is resized after all of its events have been drawn.
            adeView.adjustViewFrame();
        }else{
            //Store temporarily
            fillEventItems = new ArrayList<>(eventItems);
        }
        // Runs in both branches, so the drawing view height always matches getFrameHeight after a
        // call.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) drawingView.getFrameHeight());
        drawingView.setLayoutParams(layoutParams);
        postInvalidate();
    }

    /**
     * Scans the drawing view's displayed events and skips all-day ones. It returns the selected
     * event with the earliest start, or null if none is selected.
     */
    private SwingCalendarDayEventView getSelectedEvent(){
        SwingCalendarDayEventView selectedEvent = null;

        for(int i=0;i<drawingView.getDisplayedEvents().size();i++){
            int key = drawingView.getDisplayedEvents().keyAt(i);
            SwingCalendarDayEventView eventView = drawingView.getDisplayedEvents().get(key);

            if(eventView.getEventItem().isAllDayEvent())
                continue;

            if(eventView.isSelected()){
                // A candidate is replaced only by a strictly earlier start, so on a tie the first
                // one found is kept.
                if(selectedEvent==null || selectedEvent.getEventItem().getStartDate().isAfter(eventView.getEventItem().getStartDate()))
                    selectedEvent = eventView;
            }
        }

        return selectedEvent;
    }

    public ArrayList<SwingCalendarEventItem> generateEventsListForSelectedDate(ArrayList<SwingCalendarEventItem> eventItems,LocalDateTime date,LocalDateTime endOfDay){
        ArrayList<SwingCalendarEventItem> selectedEvents = new ArrayList<>();

        for(SwingCalendarEventItem item:eventItems){
            //Different cases in which an event can be displayed on the day calendar view
            if(item.getStartDate()==null)
                item.setStartDate(LocalDateTime.now());
            if(item.getEndDate()==null)
                item.setEndDate(LocalDateTime.MAX);

            // An event is kept in three cases: it starts in [date, endOfDay), it ends in (date,
            // endOfDay), or it starts before date and ends at or after endOfDay. E.g. an event
            // from 22:00 the day before to 02:00 matches only endsOnDay. An event starting exactly
            // at endOfDay is excluded.
            boolean startsOnDay = item.getStartDate().compareTo(date)>=0 && endOfDay.compareTo(item.getStartDate())>0;
            boolean endsOnDay = item.getEndDate().compareTo(date)>0 && endOfDay.compareTo(item.getEndDate())>0;
            boolean spansDay = item.getEndDate().compareTo(endOfDay)>=0 && date.compareTo(item.getStartDate())>0;

            if(startsOnDay || endsOnDay || spansDay) {
                // Clears overlap data from the previous fill so links and counts do not build up.
                // concurrentEventsBefore is reset only when the list was non-empty.
                if(item.getConcurrentEvents()!=null && item.getConcurrentEvents().size()>0) {
                    item.getConcurrentEvents().clear();
                    item.setConcurrentEventsBefore(0);
                }
                selectedEvents.add(item);
            }
        }

        //Sort events
        Collections.sort(selectedEvents, new Comparator<SwingCalendarEventItem>() {
            @Override
            public int compare(SwingCalendarEventItem o1, SwingCalendarEventItem o2) {
                // This measures from end to start, so the value is negative. A 1h event gives
                // -1h and a 3h event gives -3h. With the descending comparison, the
                // 1h event comes first.
                Duration o1Duration =  Duration.between(o1.getEndDate(),o1.getStartDate());
                Duration o2Duration = Duration.between(o2.getEndDate(),o2.getStartDate());

                if(o1Duration.compareTo(o2Duration)>0){
                    return -1;
                }else if(o1Duration.compareTo(o2Duration)<0){
                    return 1;
                }else{
                    // Equal durations compare as 0, and Collections.sort is stable, so
                    // equal-length events keep their input order.
                    return 0;
                }
            }
        });
        return selectedEvents;
    }

    /**
     * Scrolls to the first event in the drawing view whose primary key matches; it does nothing if
     * none matches or nothing is shown.
     */
    public void showEvent(String key){
        if(drawingView.getDisplayedEvents()==null || drawingView.getDisplayedEvents().size()<=0)
            return;

        for(int i=0;i<drawingView.getDisplayedEvents().size();i++){
            int eventKey = drawingView.getDisplayedEvents().keyAt(i);
            SwingCalendarDayEventView eventView = drawingView.getDisplayedEvents().get(eventKey);

            if(eventView.getEventItem().getPrimaryKey().equals(key)){
                scrollToEvent(eventView);
                break;
            }
        }
    }

    private void scrollToEvent(SwingCalendarDayEventView eventView){
        // The y position is computed relative to selectedDate. Posting the scroll defers it until
        // pending layout has run.
        final int yOffset = drawingView.getFullHourDisplayPosY(eventView.getEventItem().getStartDate(),selectedDate);
        this.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0,yOffset-drawingView.getScrollY());
            }
        });
    }

    public void scrollToHour(int selectedHour){
        // Posted so the scroll happens after layout. getDisplayPosY converts the hour to a pixel
        // offset.
        this.post(() -> scrollView.smoothScrollTo(0,drawingView.getDisplayPosY(selectedHour)));
    }

    @Override
    public void eventDidSelect(SwingCalendarEventItem eventItem,boolean doubleTapAnimation) {
        // The key is stored before the highlights are refreshed, so that only this event is
        // marked. The hour selection view is then hidden.
        selectedEventPrimaryKey = eventItem.getPrimaryKey();
        eventItemsSelectDeselect();
        drawingView.getSelectionView().setVisibility(INVISIBLE);
        eventListener.eventDidSelect(eventItem,doubleTapAnimation);
    }

    @Override
    public void hourDidSelect(int selectedHour,boolean locationModified,boolean doubleTapAnimation) {
        // Tapping an hour clears the event selection. With a null key, every equals check fails,
        // so all events are unhighlighted.
        selectedEventPrimaryKey = null;
        eventItemsSelectDeselect();
        selectionListener.hourDidSelect(selectedHour,locationModified,doubleTapAnimation);
    }

    /**
     * Highlights exactly the events in both views whose primary key equals
     * selectedEventPrimaryKey, so each displayed event needs a non-null key.
     */
    private void eventItemsSelectDeselect(){
        if(adeView.getDisplayedEvents()!=null) {
            for (SwingCalendarDayEventView evv : adeView.getDisplayedEvents()) {
                evv.setIsSelected(evv.getEventItem().getPrimaryKey().equals(selectedEventPrimaryKey));
            }
        }

        int numberOfEvents = drawingView.getDisplayedEvents()!=null?drawingView.getDisplayedEvents().size():0;

        for(int i=0;i<numberOfEvents;i++){
            int key = drawingView.getDisplayedEvents().keyAt(i);
            SwingCalendarDayEventView eventView = drawingView.getDisplayedEvents().get(key);
            eventView.setIsSelected(eventView.getEventItem().getPrimaryKey().equals(selectedEventPrimaryKey));
        }
    }

    @Override
    public void scrollViewDidScroll(SwingScrollView view, int x, int y, int oldx, int oldy) {
        if(drawingView.getDisplayedEvents()==null || drawingView.getDisplayedEvents().size()<=0)
            return;

        // The top arrow shows once the first event's end lies above the scroll position. The
        // bottom arrow shows while the last event's start lies below the visible bottom, e.g.
        // scrollY 600 and height 400 give a bottom of 1000, so a start at y 1100 shows it.
        int topIndicatorVisibility = drawingView.getDisplayPosY(drawingView.getFirstEventView().getEventItem().getEndDate())>=scrollView.getScrollY()?INVISIBLE:VISIBLE;
        topScrollIndicator.setVisibility(topIndicatorVisibility);

        int bottomIndicatorVisibility = drawingView.getDisplayPosY(drawingView.getLastEventView().getEventItem().getStartDate())>view.getScrollY()+view.getHeight()?VISIBLE:INVISIBLE;
        bottomScrollIndicator.setVisibility(bottomIndicatorVisibility);
    }

    public boolean isHidden() {
        // INVISIBLE and GONE both count as hidden. setHidden uses GONE, so a hidden view takes no
        // layout space.
        return this.getVisibility()!=VISIBLE;
    }

    public void setHidden(boolean hidden) {
        this.setVisibility(hidden?GONE:VISIBLE);
    }

    public SwingCalendarDayDrawingView getDrawingView(){
        return drawingView;
    }

    /**
     * The three listeners are called without null checks, so they must be set before the child
     * views can fire callbacks.
     */
    public void setCalendarListener(SwingCalendarDateSelectionListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    public void setSelectionListener(SwingCalendarHourSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setEventListener(SwingCalendarEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * This does not refresh the highlights; the key takes effect on the next fillCalendar or
     * selection change.
     */
    public void setSelectedEventPrimaryKey(String selectedEventPrimaryKey) {
        this.selectedEventPrimaryKey = selectedEventPrimaryKey;
    }
}
