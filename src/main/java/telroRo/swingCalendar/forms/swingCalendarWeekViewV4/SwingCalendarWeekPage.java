/*
 * Builds one page of the week view: a header of dates, a row for all-day events and a vertically
 * scrolling grid with 24 hour rows per displayed day, hour labels, a current-time line and an
 * overlay layer for timed events. The constructor first works out the geometry, a column width
 * taken from the given total width and the number of working days, and then creates the views in
 * order, since each init step adds into containers made by the earlier ones. fillEvents places
 * event tiles on that geometry, clearEventsLayout removes them and refreshEventsSelection
 * recolours them. Cell taps keep one selected cell and report its date-time, event taps are
 * relayed to the event listener, and vertical scrolling goes to the scroll propagator.
 */
package telroRo.swingCalendar.forms.swingCalendarWeekViewV4;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

import telroRo.swingCalendar.classes.SwingCalendarConfig;
import telroRo.swingCalendar.classes.SwingCalendarDayOfWeekType;
import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.forms.SwingCalendarDateSelectionListener;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;

import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingCalendarWeekPage extends LinearLayout implements SwingCalendarEventListener {
    /**
     * gridContainer lives inside the scroll view and holds the hour labels, the hour cells, the
     * event layer and the time line; allDayEventView stays above it and does not scroll.
     */
    private RelativeLayout gridContainer, hourLabelsContainer, eventsLayout, allDayEventView;
    private NestedScrollView scrollView;

    private LocalDate firstDay;
    /**
     * Number of day columns, taken as the inclusive span of working days.
     */
    private int numberOfDays;

    /**
     * Hour cell currently highlighted, or null before the first tap.
     */
    private WeekDayHourView selectedView;

    private final int dayStartTime, dayEndTime;
    /**
     * One grid row or column step is the cell size plus gridPadding; the 1dp gap lets the
     * gridColor background show through as a grid line.
     */
    private final int hourLabelsWidth, cellWidth, cellHeight, gridPadding;
    private final int gridColor;

    private SwingCalendarDateSelectionListener calendarListener;
    private SwingCalendarEventListener eventListener;
    private SwingCalendarWeekScrollPropagator scrollListener;

    //--------------------------------------------------------------------------------------------

    public SwingCalendarWeekPage(Context context, int width, SwingCalendarDateSelectionListener calendarListener, SwingCalendarEventListener eventListener, SwingCalendarConfig config, LocalDate firstDay) {
        super(context);
        this.calendarListener = calendarListener;
        this.eventListener = eventListener;
        this.firstDay = firstDay;

        setOrientation(LinearLayout.VERTICAL);

        SwingCalendarDayOfWeekType firstWorkingDay = config.getFirstWorkingDay();
        // Inclusive count from enum ordinals: ordinals 0 and 4 give 4 + 1 - 0 = 5 columns.
        numberOfDays = config.getLastWorkingDay().ordinal() + 1 - firstWorkingDay.ordinal();

        dayStartTime = config.getDayStartTime();
        dayEndTime = config.getDayEndTime();

        hourLabelsWidth = SwingConvert.dpValueOf(50, context);
        // Integer division shares the width left of the hour labels between the days: 930 px for 5
        // days gives 186 px per column.
        cellWidth = (width - hourLabelsWidth) / numberOfDays;
        cellHeight = SwingConvert.dpValueOf(75, context);
        gridPadding = SwingConvert.dpValueOf(1, context);
        gridColor = SwingConvert.stringToUIColor("#D7D7D7");

        // The order matters: the hour labels, cells and event layer are added into gridContainer,
        // which initGridView creates inside the scroll view.
        initDatesHeader();
        initAllDayEventView();
        initScrollView(context);
        initGridView();
        initHoursLabels();
        initHoursCells();
        initEventsView();

        drawTimeline();
    }

    private void initDatesHeader() {
        int headerHeightDp = 50;
        // Screens under 7 inches get a 38dp header and the compact two-line date format.
        if(SwingDeviceInfo.getScreenDiagonalInch(getContext()) < 7) {
            headerHeightDp = 38;
        }

        RelativeLayout headerView = new RelativeLayout(getContext());
        headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, SwingConvert.dpValueOf(headerHeightDp, getContext())));
        headerView.setBackgroundColor(gridColor);
        headerView.setPadding(0, 0, 0, SwingConvert.dpValueOf(1, getContext()));
        addView(headerView);

        LocalDate date = LocalDate.from(firstDay);

        // Each header label is placed at the same x offset as its column of hour cells, so header
        // and grid line up.
        for (int i = 0; i < numberOfDays; i++) {

            String dateStr;
            if(SwingDeviceInfo.getScreenDiagonalInch(getContext()) < 7) {
                // Short weekday on the first line, day and short month on the second.
                dateStr = date.format(DateTimeFormatter.ofPattern("EEE\nd MMM"));
            } else {
                dateStr = date.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy"));
            }

            TextView dateLabel = new TextView(getContext());
            dateLabel.setText(dateStr);
            dateLabel.setTypeface(SwingFontManager.DEFAULT_REGULAR);
            dateLabel.setTextSize(SwingConvert.spFontSize(12f));
            int padding = SwingConvert.dpValueOf(3, getContext());
            dateLabel.setPadding(padding, padding, padding, padding);

            // Today's column gets the rounded blue badge instead of the flat grey background.
            if (date.isEqual(LocalDate.now())) {
                setTodayBackground(dateLabel);
            } else {
                dateLabel.setTextColor(Color.BLACK);
                dateLabel.setBackgroundColor(SwingConvert.stringToUIColor("#EEEEEE"));
            }
            dateLabel.setGravity(Gravity.CENTER);
            dateLabel.setEllipsize(TextUtils.TruncateAt.END);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, SwingConvert.dpValueOf(headerHeightDp, getContext()));
            // Column x offset shared with cells and events: with 150 px of labels, 186 px cells
            // and 3 px padding, column 2 starts at 150 + 2 * 189 = 528.
            params.leftMargin = hourLabelsWidth + i * (cellWidth + gridPadding);
            headerView.addView(dateLabel, params);

            date = date.plusDays(1);
        }
    }

    private void initAllDayEventView() {
        allDayEventView = new RelativeLayout(getContext());
        allDayEventView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        allDayEventView.setBackgroundColor(gridColor);
        // Bottom padding exposes a grid-coloured line under the all-day row.
        allDayEventView.setPadding(0, 0, 0, gridPadding);
        addView(allDayEventView);
    }

    private void initScrollView(Context context) {
        scrollView = new NestedScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(scrollView);

        // Every scroll change is forwarded at once, so setScrollListener has to be called before
        // the user can scroll this page.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> scrollListener.onScrollChanged(scrollX, scrollY));
    }

    private void initGridView() {
        gridContainer = new RelativeLayout(getContext());
        gridContainer.setBackgroundColor(gridColor);
        scrollView.addView(gridContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initHoursLabels() {
        hourLabelsContainer = new RelativeLayout(getContext());
        hourLabelsContainer.setBackgroundColor(Color.WHITE);
        // One dp narrower than the label column, so the gap to the first day column shows the grid
        // colour as a separator.
        gridContainer.addView(hourLabelsContainer, new RelativeLayout.LayoutParams(hourLabelsWidth - SwingConvert.dpValueOf(1, getContext()), LayoutParams.MATCH_PARENT));
        for (int i = 0; i < 24; i++) {
            TextView tv = new TextView(getContext());
            // Label i reads hour i+1 and sits at the top edge of row i+1, raised 8dp to centre on
            // that line; the last label, 24:00, is white on the white column and so does not show.
            tv.setText(String.format("%02d:00", i + 1));
            tv.setTypeface(SwingFontManager.DEFAULT_REGULAR);
            tv.setTextSize(SwingConvert.spFontSize(12f));
            tv.setTextColor(i == 23 ? Color.WHITE : Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(hourLabelsWidth, LayoutParams.WRAP_CONTENT);
            params.topMargin = cellHeight + i * (cellHeight + gridPadding) - SwingConvert.dpValueOf(8, getContext());
            hourLabelsContainer.addView(tv, params);
        }
    }

    private void initHoursCells() {
        LocalDate date = LocalDate.from(firstDay);
        for (int i = 0; i < numberOfDays; i++) {
            for (int j = 0; j < 24; j++) {
                // Working hours include dayStartTime and exclude dayEndTime.
                boolean workingHour = j >= dayStartTime && j < dayEndTime;
                // Each cell carries the date-time of the start of its hour, which is what a tap
                // reports.
                WeekDayHourView cell = new WeekDayHourView(getContext(), LocalDateTime.of(date, LocalTime.of(j, 0)), workingHour);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
                params.leftMargin = hourLabelsWidth + i * (cellWidth + gridPadding);
                // Row j starts j row steps down, matching the event tops computed in fillEvents.
                params.topMargin = j * (cellHeight + gridPadding);
                // At most one cell stays selected: the previous one is cleared before the tapped
                // one is marked, then its date-time is reported with false.
                cell.setOnClickListener(v -> {
                    if (selectedView != null)
                        selectedView.setSelected(false);
                    selectedView = (WeekDayHourView) v;
                    selectedView.setSelected(true);
                    calendarListener.dateDidChange(cell.getDateTime(), false);
                });
                gridContainer.addView(cell, params);
            }
            date = date.plusDays(1);
        }
    }

    public void initEventsView() {
        eventsLayout = new RelativeLayout(getContext());
        eventsLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the cells, so event tiles draw on top of the hour grid.
        gridContainer.addView(eventsLayout);
    }

    private void drawTimeline() {
        // Computed once when the page is built; the line does not move afterwards.
        long minutes = ChronoUnit.MINUTES.between(LocalTime.MIDNIGHT, LocalTime.now());
        // Pixels per minute times minutes since midnight: at 14:30 with a 228 px row step, 870 *
        // 3.8 = 3306 px.
        float height = minutes * ((cellHeight + gridPadding) / 60f);

        TextView timeTv = new TextView(getContext());
        timeTv.setText(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
        timeTv.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        timeTv.setTextSize(SwingConvert.spFontSize(11f));
        timeTv.setTextColor(SwingConvert.stringToUIColor("26A3E6"));
        timeTv.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams timeTvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Raised 6dp so that the time text sits centred on the line.
        timeTvParams.topMargin = (int) height - SwingConvert.dpValueOf(6, getContext());
        timeTvParams.leftMargin = SwingConvert.dpValueOf(4, getContext());
        hourLabelsContainer.addView(timeTv, timeTvParams);

        View line = new View(getContext());
        line.setBackgroundColor(SwingConvert.stringToUIColor("26A3E6"));
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SwingConvert.dpValueOf(1, getContext()));
        lineParams.topMargin = (int) height;
        // The line starts after the hour-label column and runs across all day columns.
        lineParams.leftMargin = hourLabelsWidth;
        gridContainer.addView(line, lineParams);
    }

    private void setTodayBackground(TextView tv) {
        float radius, offset;
        if (SwingDeviceInfo.getScreenDiagonalInch(getContext()) < 7)  {
            radius = SwingConvert.dpValueOf(2f, getContext());
            offset = SwingConvert.dpValueOf(4, getContext());
         } else {
            radius = SwingConvert.dpValueOf(16f, getContext());
            offset = SwingConvert.dpValueOf(10, getContext());
        }

        tv.setTextColor(Color.WHITE);

        // Eight values, an x and y radius for each of the four corners.
        float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RectF inset = new RectF(offset, offset, offset, offset);

        // Outer radii null and inner radii set give a square grey frame, offset wide, with a
        // rounded hole; over the blue layer below, the text sits on a rounded blue badge inside a
        // grey cell.
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(null, inset, outerR));
        background.getPaint().setColor(SwingConvert.stringToUIColor("#EEEEEE"));
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setAntiAlias(true);

        // Layer order matters: the blue fill is drawn first and the grey frame on top of it.
        LayerDrawable ld = new LayerDrawable(new Drawable[]{new ColorDrawable(SwingConvert.stringToUIColor("26A3E6")), background});
        tv.setBackgroundDrawable(ld);
    }

    //--------------------------------------------------------------------------------------------

    public void setScrollListener(SwingCalendarWeekScrollPropagator listener) {
        scrollListener = listener;
    }

    /**
     * Sets the scroll offsets directly, in the same units that onScrollChanged reports.
     */
    public void scrollToCurrentPosition(int l, int t) {
        scrollView.scrollTo(l, t);
    }

    public void scrollToHour(int hour) {
        // Uses cellHeight without the gaps, so for hour h it lands h * gridPadding pixels above
        // the top of row h.
        scrollView.scrollTo(0, cellHeight * hour);
    }

    //--------------------------------------------------------------------------------------------

    public void fillEvents(ArrayList<SwingCalendarEventItem> events, ArrayList<SwingCalendarEventItem> allDayEvents) {
        // Views are only added here, so a refill needs clearEventsLayout first or the earlier
        // tiles stay.
        LocalDate day = LocalDate.from(firstDay);
        for (int i = 0; i < numberOfDays; i++) {
            // The stacking index restarts for each day, so each column's all-day tiles start at
            // the top.
            int allIndex = 0;
            //Placer les events qui durent toute la journée
            for (SwingCalendarEventItem event : allDayEvents) {
                if (allDayEventMustBeAdded(day, event)) {
                    SwingCalendarWeekEventView view = new SwingCalendarWeekEventView(event, this, getContext());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, SwingConvert.dpValueOf(26, getContext()));
                    params.leftMargin = hourLabelsWidth + i * (cellWidth + gridPadding);
                    // Tiles are 26dp high on a 27dp step, leaving a 1dp gap; an event spanning
                    // several days gets a tile in each day it covers.
                    params.topMargin = SwingConvert.dpValueOf(27, getContext()) * allIndex;

                    allDayEventView.addView(view, params);
                    allIndex++;
                }
            }

            //Placer les events normaux
            int concurrentIndex = 0;
            // concurrentIndex is shared by all of this day's timed events, so which slot an event
            // gets depends on the order of the list.
            for (SwingCalendarEventItem event : events) {
                if (eventMustBeAdded(day, event)) {
                    SwingCalendarWeekEventView view = new SwingCalendarWeekEventView(event, this, getContext());
                    int parentWidth = cellWidth;
                    int leftDecalage = hourLabelsWidth + i * (cellWidth + gridPadding);

                    if (event.getConcurrentEventsBefore() > 0) {
                        // The column is split into n+1 slots for an event with n concurrent events
                        // before it: with 186 px cells, 3 px padding and n = 1, each slot is 94 px
                        // wide, the tile 91 px, and slot 1 starts 94 px right; the index then
                        // cycles from 0 up to n and back to 0.
                        int sectorWidth = (cellWidth + gridPadding) / (event.getConcurrentEventsBefore() + 1);
                        parentWidth = sectorWidth - gridPadding;
                        leftDecalage += concurrentIndex * (parentWidth + gridPadding);
                        if (concurrentIndex < event.getConcurrentEventsBefore()) concurrentIndex++;
                        else concurrentIndex = 0;
                    }

                    int height = calculHeight(event);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentWidth, height);
                    params.leftMargin = leftDecalage;
                    // Hour rows plus the minute fraction, using integer division: 9:30 with a 228
                    // px row step gives 9 * 228 + 30 * 228 / 60 = 2052 + 114 = 2166.
                    params.topMargin = event.getStartDate().getHour() * (cellHeight + gridPadding) + ((event.getStartDate().getMinute() * (cellHeight + gridPadding)) / 60);

                    eventsLayout.addView(view, params);
                }
            }

            day = day.plusDays(1);
        }
    }

    public void clearEventsLayout() {
        // Removes only the event tiles; hour cells, labels and the time line remain.
        eventsLayout.removeAllViews();
        allDayEventView.removeAllViews();
    }

    public void deselectDayCell() {
        if (selectedView != null)
            selectedView.setSelected(false);
    }

    public void refreshEventsSelection() {
        // Both layers are walked so that tiles in the all-day row also pick up changed selection
        // states.
        for (int i = 0; i < eventsLayout.getChildCount(); i++) {
            View view = eventsLayout.getChildAt(i);
            if(view instanceof SwingCalendarWeekEventView)
                ((SwingCalendarWeekEventView) view).updateColors();
        }

        for (int i = 0; i < allDayEventView.getChildCount(); i++) {
            View view = allDayEventView.getChildAt(i);
            if(view instanceof SwingCalendarWeekEventView)
                ((SwingCalendarWeekEventView) view).updateColors();
        }
    }

    //--------------------------------------------------------------------------------------------

    private int calculHeight(SwingCalendarEventItem event) {
        float sectorHeight = (cellHeight + gridPadding) / 60f;
        // Duration in minutes times pixels per minute, truncated: 90 minutes with a 228 px row
        // step gives 342 px.
        return (int)(ChronoUnit.MINUTES.between(event.getStartDate(), event.getEndDate()) * sectorHeight);
    }

    private boolean eventMustBeAdded(LocalDate day, SwingCalendarEventItem event) {
        // A timed event is drawn only in the column of its start date.
        return event.getStartDate().toLocalDate().isEqual(day);
    }

    private boolean allDayEventMustBeAdded(LocalDate day, SwingCalendarEventItem event) {
        final LocalDate startDate = event.getStartDate().toLocalDate();
        final LocalDate endDate = event.getEndDate().toLocalDate();

        final LocalDate dayAfter = day.plusDays(1);

        // The day is included when the event starts on it, ends on it, or lies strictly after the
        // start date with the end on or after the next day: an event from Mon to Wed covers Mon by
        // its start, Wed by its end and Tue by the third test.
        final boolean eventStartSameAsCalendarDate = startDate.compareTo(day) >= 0 && dayAfter.compareTo(startDate) > 0;
        final boolean eventEndSameAsCalendarDate = endDate.compareTo(day) >= 0 &&  dayAfter.compareTo(endDate) > 0;
        final boolean calendarDateBetweenEventStartAndEndDate = endDate.compareTo(dayAfter) >= 0 && day.compareTo(startDate) > 0;

        return eventStartSameAsCalendarDate || eventEndSameAsCalendarDate || calendarDateBetweenEventStartAndEndDate;
    }

    @Override
    public void eventDidSelect(SwingCalendarEventItem event, boolean isDoubleTap) {
        //Liaison event qui ne fait que transférer l'information vers le listener
        eventListener.eventDidSelect(event, isDoubleTap);
    }

    public int getCellHeight() {
        return cellHeight;
    }
}
