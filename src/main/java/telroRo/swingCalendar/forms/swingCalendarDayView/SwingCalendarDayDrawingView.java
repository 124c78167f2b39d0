/*
 * Draws a one-day timetable: 24 hour rows with half-hour lines, hour labels and a line at the
 * current time, and lays out event views as children placed by their start and end times. Vertical
 * positions are paddingTop plus hoursSpacing per hour, scaled by zoomFactor, and the same formula
 * drives drawing, tap hit-testing and child placement. A single or double tap is turned into an
 * hour and a half-hour flag, highlighted with selectionView and passed to the selection listener.
 * drawEventView is called once per event; a concurrent event starts where the view of the
 * concurrent event just before it ends, and displayedEvents maps view ids to those views.
 */
package telroRo.swingCalendar.forms.swingCalendarDayView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import org.threeten.bp.LocalDateTime;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;
import telroRo.swingCalendar.forms.SwingCalendarHourSelectionListener;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingGestureDetector;
import oblaVex.swingUtils.SwingGestureDetector.SwingGestureEvent;
import oblaVex.swingUtils.SwingGestureDetector.SwingGestureTouchEventType;
import oblaVex.swingUtils.SwingGestureDetectorListener;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

import static java.lang.Math.floor;
import static oblaVex.swingUtils.SwingConvert.dpValueOf;
import static oblaVex.swingUtils.SwingConvert.stringToInteger;

/**
 * The view is its own gesture listener: the detector installed in the constructor calls
 * didMakeGesture for taps anywhere on the grid.
 */
public class SwingCalendarDayDrawingView extends RelativeLayout implements SwingGestureDetectorListener
{
    private Paint hourTextPaint;
    private Paint hourLinePaint;
    private Paint halfHourLinePaint;
    private Paint currentHourTextPaint;
    private Paint currentHourLinePaint;
    /**
     * Highlight half an hour row tall; it is first added on the first tap, then detached and
     * re-added on each later tap.
     */
    private View selectionView;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int hoursSpacing;
    private int hourTextPosX;
    private int hourTextSize;
    /**
     * Multiplier applied to vertical drawing positions; it is set to 1 in the constructor and
     * nothing in this class changes it.
     */
    private float zoomFactor;
    /**
     * Full grid height in pixels, computed once in the constructor from the padding and 24 hour
     * rows.
     */
    private float frameHeight;
    /**
     * Gap of 1 dp between concurrent event views, also subtracted from each view's width once per
     * concurrent event.
     */
    private int concurrentEventSpacing;
    /**
     * Event views added by drawEventView, keyed by the view id each one is given there; used to
     * find the left neighbour of a concurrent event and to keep events above the selection box.
     */
    private SparseArray<SwingCalendarDayEventView> displayedEvents = new SparseArray<>();
    private SwingCalendarHourSelectionListener selectionListener;
    private SwingCalendarEventListener eventListener;
    /**
     * Displayed event with the earliest end date, and in the next field the one with the latest
     * start date; only drawEventView and the setters change them.
     */
    private SwingCalendarDayEventView firstEventView;
    private SwingCalendarDayEventView lastEventView;

    public SwingCalendarDayDrawingView(SwingUITheme theme, Context context)
    {
        super(context);
        // A ViewGroup skips onDraw by default; without this the grid and the current-time line
        // would not be painted.
        setWillNotDraw(false);

        zoomFactor = 1;
        // Each theme value is read as a string, parsed to an integer and converted from dp to
        // pixels; the last argument is the default used when the theme has no such key.
        paddingLeft = dpValueOf(stringToInteger(theme.getParameterAsString("Calendar", "DayView.Padding.Left", "60")), context);
        paddingTop = dpValueOf(stringToInteger(theme.getParameterAsString("Calendar", "DayView.Padding.Top", "15")), context);
        paddingRight = dpValueOf(stringToInteger(theme.getParameterAsString("Calendar", "DayView.Padding.Right", "9")), context);
        hoursSpacing = dpValueOf(stringToInteger(theme.getParameterAsString("Calendar", "DayView.Hour.Spacing", "50")), context);
        hourTextPosX = dpValueOf(stringToInteger(theme.getParameterAsString("Calendar", "DayView.HourText.X", "16")), context);
        hourTextSize = dpValueOf(stringToInteger(theme.getParameterAsString("Calendar", "DayView.HourText.FontSize", "12")), context);
        // With the default theme values this is 2 × 15 + 24 × 50 = 1230 dp worth of pixels:
        // padding above and below plus 24 hour rows.
        frameHeight = (paddingTop * 2 + hoursSpacing * 24) * zoomFactor;
        concurrentEventSpacing = dpValueOf(1, context);

        setBackgroundColor(Color.WHITE);
        // Touches on the grid go through the gesture detector, which reports back through
        // didMakeGesture.
        setOnTouchListener(new SwingGestureDetector(this, getContext()));

        selectionView = new View(getContext());
        // The selection look is chosen once, by the application's swingV4 flag: a theme colour, or
        // a theme image tiled in both directions.
        if (SwingMobileApplication.swingV4)
            selectionView.setBackgroundColor(theme.getParameterAsUIColor("Calendar", "DayView.SelectionView.Color", "#26A3E61F"));
        else
        {
            BitmapDrawable selectionViewBackground = new BitmapDrawable(getContext().getResources(), theme.themeImage("CalendarEventSelectionBackground"));
            selectionViewBackground.setTileModeX(Shader.TileMode.REPEAT);
            selectionViewBackground.setTileModeY(Shader.TileMode.REPEAT);
            selectionView.setBackgroundDrawable(selectionViewBackground);
        }

        // Must run after hourTextSize is read, since both text paints take their size from it.
        initPaint();
    }

    /**
     * Builds the five paints onDraw uses: hour and half-hour grid strokes, black hour labels, and
     * one colour shared by the current-time line and its label, which is 2 px smaller than the
     * hour labels.
     */
    private void initPaint()
    {
        // calendar hour
        hourLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourLinePaint.setColor(SwingConvert.stringToUIColor("#D7D7D7FF"));
        hourLinePaint.setStrokeWidth(3);
        hourLinePaint.setStyle(Paint.Style.STROKE);

        // calendar half hour
        halfHourLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        halfHourLinePaint.setColor(SwingConvert.stringToUIColor("#D7D7D799"));
        halfHourLinePaint.setStrokeWidth(3);
        halfHourLinePaint.setStyle(Paint.Style.STROKE);

        // calendar hour text
        hourTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourTextPaint.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        hourTextPaint.setTextSize(hourTextSize);
        hourTextPaint.setColor(Color.BLACK);

        // current hour draw line paint
        int colorValue = SwingConvert.stringToUIColor("#26a3e6");
        currentHourLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentHourLinePaint.setColor(colorValue);
        currentHourLinePaint.setStrokeWidth(2);
        currentHourLinePaint.setStyle(Paint.Style.STROKE);

        // current hour text
        currentHourTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentHourTextPaint.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        currentHourTextPaint.setTextSize(hourTextSize - 2);
        currentHourTextPaint.setColor(colorValue);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Each of the 24 rows gets a full-hour line with its label and an unlabelled half-hour
        // line half a row below.
        for (int i = 0; i < 24; i++)
        {
            drawCalendarLine(i, i, false, canvas);
            drawCalendarLine(i, i, true, canvas);
        }

        // Closing line under the last row: it sits at position 24 but is labelled with hour 0, so
        // it reads 00:00.
        drawCalendarLine(0, 24, false, canvas);
        drawCurrentHourCalendarLine(canvas);
    }

    /**
     * hour only picks the label text while hourPosition picks the height, which lets the closing
     * line reuse label 0. The y position is paddingTop + hoursSpacing × hourPosition, plus half a
     * row for half-hour lines, then scaled by zoomFactor; for hourPosition 3 on a half-hour line
     * that is paddingTop + 3.5 rows. Lines run from paddingLeft to the canvas width minus
     * paddingRight.
     */
    private void drawCalendarLine(int hour, int hourPosition, boolean isHalfHourLine, Canvas canvas)
    {
        float lineLength = canvas.getWidth() - paddingRight;
        float halfHourLinePadding = isHalfHourLine ? (float)hoursSpacing / 2 : 0;
        float drawPosY = paddingTop + hoursSpacing * hourPosition + halfHourLinePadding;

        // draw line
        canvas.drawLine(paddingLeft, drawPosY * zoomFactor, lineLength, drawPosY * zoomFactor, isHalfHourLine ? halfHourLinePaint : hourLinePaint);

        // draw hour text
        if (!isHalfHourLine)
        {
            String hourStr = integerToHourString(hour, false);
            Rect textBounds = new Rect();
            hourTextPaint.getTextBounds(hourStr, 0, hourStr.length() - 1, textBounds);

            // Half the measured text height is added to the baseline so the label sits vertically
            // centred on its line.
            float textHeight = (float)textBounds.height() / 2;
            canvas.drawText(hourStr, hourTextPosX, drawPosY * zoomFactor + textHeight, hourTextPaint);
        }
    }

    /**
     * Places the line at the current time as a fractional hour, for example 14:30 gives 14.5 rows
     * below paddingTop, and labels it with the time as HH:mm. The time is read on each draw; this
     * method schedules no redraw itself.
     */
    private void drawCurrentHourCalendarLine(Canvas canvas)
    {
        LocalDateTime currentTime = LocalDateTime.now();
        float posY = convertTimeToHundredHour(currentTime);
        float drawPosY = paddingTop + hoursSpacing * posY;

        canvas.drawLine(paddingLeft, drawPosY * zoomFactor, canvas.getWidth() - paddingRight, drawPosY * zoomFactor, currentHourLinePaint);

        // draw hour text
        String hourAndMinuteStr = SwingConvert.localDateTimeToString(currentTime, "HH:mm");
        Rect textBounds = new Rect();
        currentHourTextPaint.getTextBounds(hourAndMinuteStr, 0, hourAndMinuteStr.length() - 1, textBounds);

        float textHeight = (float)textBounds.height() / 2;
        // The wider HH:mm label starts 5 dp left of the hour labels, clamped so it never begins
        // left of x = 0.
        float textPos = Math.max(0, hourTextPosX - dpValueOf(5, getContext()));
        canvas.drawText(hourAndMinuteStr, textPos, drawPosY * zoomFactor + textHeight, currentHourTextPaint);
    }

    /**
     * Only single and double taps are handled; other gesture types are ignored. The hour is the
     * floor of the tap's distance below paddingTop counted in rows, and a remainder of at least
     * half a row selects the half-hour. setSelectionListener must have been called before the
     * first tap.
     */
    @Override
    public void didMakeGesture(SwingGestureEvent event)
    {
        SwingGestureTouchEventType eventType = event.getEventType();
        if (eventType == SwingGestureTouchEventType.Single_Tap || eventType == SwingGestureTouchEventType.Double_Tap)
        {
            float hourDoubleValue = (event.getEventLocation().y - paddingTop) / hoursSpacing;
            int hour = (int)floor(hourDoubleValue);
            boolean isHalfHour = hourDoubleValue - hour >= 0.5;

            drawSelectedBox(hour, isHalfHour);
            // The third argument tells the listener whether the tap was a double tap.
            selectionListener.hourDidSelect(hour, isHalfHour, eventType == SwingGestureTouchEventType.Double_Tap);
        }
    }

    /**
     * Moves the highlight to the given half-hour slot: half a row tall, between the left and right
     * padding, with its top at paddingTop + hour × hoursSpacing, plus half a row for the second
     * half. For hour 9 and the second half that is paddingTop + 9.5 rows.
     */
    private void drawSelectedBox(int hour, boolean isHalfHour)
    {
        selectionView.setVisibility(VISIBLE);
        // Removing and re-adding puts the highlight last among the children, so it draws over
        // everything added before it.
        removeView(selectionView);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, hoursSpacing / 2);
        int halfHourOffset = isHalfHour ? hoursSpacing / 2 : 0;
        params.topMargin = paddingTop + getDisplayPosY(hour) + halfHourOffset;
        params.leftMargin = paddingLeft;
        params.rightMargin = paddingRight;
        selectionView.setLayoutParams(params);

        addView(selectionView);
        // Event views are then raised above the highlight, so a selected slot never hides the
        // events in it.
        for (int i = 0; i < displayedEvents.size(); i++)
        {
            int id = displayedEvents.keyAt(i);
            displayedEvents.get(id).bringToFront();
        }
        postInvalidate();
    }

    /**
     * Formats 7 as 07:00, or as 07:30 when isHalfHour is set; onDraw only asks for full hours.
     */
    private String integerToHourString(int hour, boolean isHalfHour) {
        return String.format("%02d" + (isHalfHour ? ":30" : ":00"), hour);
    }

    /**
     * Sizes and adds one event view. isFirstHour pins its top to paddingTop and isLastHour pins
     * its bottom to the end of row 24, in place of the event times. The width comes from
     * getWidth(), so this view must already be laid out for the width to be positive.
     */
    public void drawEventView(SwingCalendarDayEventView view, boolean isFirstHour, boolean isLastHour)
    {
        // Keeps the displayed event that ends earliest; on a tie the one already kept stays.
        if (firstEventView == null || firstEventView.getEventItem().getEndDate().isAfter(view.getEventItem().getEndDate()))
            firstEventView = view;

        // Keeps the displayed event that starts latest; on a tie the one already kept stays.
        if (lastEventView == null || view.getEventItem().getStartDate().isAfter(lastEventView.getEventItem().getStartDate()))
            lastEventView = view;

        // Integer.MIN_VALUE marks that no previous concurrent view is displayed
        int previousViewId = Integer.MIN_VALUE;
        float startPosX = paddingLeft;
        // An event with concurrent events before it starts at the right edge of the view for the
        // last of those, found among displayed views by identity of the event item; if that event
        // has no displayed view, it starts at paddingLeft.
        if (view.getEventItem().getConcurrentEventsBefore() > 0)
        {
            SwingCalendarEventItem eventBefore = view.getEventItem().getConcurrentEvents().get(view.getEventItem().getConcurrentEventsBefore() - 1);
            for (int i = 0; i < displayedEvents.size(); i++)
            {
                int id = displayedEvents.keyAt(i);
                SwingCalendarDayEventView dueItemView = displayedEvents.get(id);
                if (dueItemView.getEventItem() == eventBefore)
                {
                    previousViewId = id;
                    startPosX = dueItemView.getWidthFromLeftOrigin();
                    break;
                }
            }
        }

        int totalConcurrentEvents = view.getEventItem().getConcurrentEvents() != null ? view.getEventItem().getConcurrentEvents().size() : 0;
        // Number of columns still to share: this event plus the concurrent events after it.
        int concurrentCount = totalConcurrentEvents - view.getEventItem().getConcurrentEventsBefore() + 1;

        // Example: width 400, startPosX 60, paddingRight 9, two concurrent events and none before
        // gives concurrentCount 3 and a width of 331 / 3 ≈ 110.3 minus two spacings.
        float width = ((getWidth() - startPosX - paddingRight) / concurrentCount) - (totalConcurrentEvents * concurrentEventSpacing);
        // Both ends come from getDisplayPosY, which already includes paddingTop, so the height is
        // their difference; for 9:00 to 10:30 with paddingTop 15 and rows of 50 that is 465 to
        // 540, a height of 75.
        int viewPosY = isFirstHour ? paddingTop : getDisplayPosY(view.getEventItem().getStartDate());
        int viewEndPosY = isLastHour ? paddingTop + hoursSpacing * 24 : getDisplayPosY(view.getEventItem().getEndDate());
        viewEndPosY = (int)((viewEndPosY - viewPosY) * zoomFactor);

        LayoutParams params = new LayoutParams((int)width, viewEndPosY);
        params.leftMargin = (int)startPosX;
        params.topMargin = (int)(viewPosY * zoomFactor);
        // Stored so the next concurrent event can start at this view's right edge.
        view.setWidthFromLeftOrigin((int)(startPosX + width));

        // When a left neighbour was found, the view is laid out to its right with a one-spacing
        // gap instead of at the absolute startPosX.
        if (previousViewId != Integer.MIN_VALUE)
        {
            params.leftMargin = concurrentEventSpacing;
            params.addRule(RelativeLayout.RIGHT_OF, previousViewId);
        }

        // The hash code serves as view id, as the displayedEvents key and as the anchor that later
        // views use for RIGHT_OF.
        view.setId(view.hashCode());
        displayedEvents.put(view.getId(), view);
        addView(view, params);
        invalidate();
    }

    /**
     * Returns the zoomed top of currentDate's full hour without paddingTop, so 14:45 gives 14
     * rows; returns 0 when currentDate falls on a different day from eventStartDate.
     */
    public int getFullHourDisplayPosY(LocalDateTime currentDate, LocalDateTime eventStartDate)
    {
        int displayPosY = 0;
        if (currentDate.toLocalDate().isEqual(eventStartDate.toLocalDate()))
        {
            int hour = currentDate.getHour();
            displayPosY = (int)(hoursSpacing * hour * zoomFactor);
        }

        return displayPosY;
    }

    /**
     * Row offset for a full hour without paddingTop or zoom; callers add paddingTop themselves, as
     * drawSelectedBox does.
     */
    public int getDisplayPosY(int hour) {
        return hoursSpacing * hour;
    }

    /**
     * Unlike the int overload, this includes paddingTop and the minutes, truncated to whole pixels
     * and not zoomed: 9:45 with paddingTop 15 and rows of 50 gives 15 + 450 + 37.5, returned as
     * 502.
     */
    public int getDisplayPosY(LocalDateTime currentDate)
    {
        int hour = currentDate.getHour();
        int minute = currentDate.getMinute();

        return (int)(paddingTop + hoursSpacing * hour + (hoursSpacing * minute / 60f));
    }

    /**
     * Turns a time into fractional hours; the minutes pass through integer division, so 14:07
     * gives 1400 + 11, returned as 14.11.
     */
    private float convertTimeToHundredHour(LocalDateTime time)
    {
        int hour = time.getHour() * 100;
        int minute = time.getMinute() * 100 / 60;
        return (hour + minute) / 100f;
    }

    /**
     * removeAllViews also detaches selectionView, which the next tap adds again; firstEventView
     * and lastEventView keep their values.
     */
    public void clearDisplayedEvents()
    {
        displayedEvents.clear();
        removeAllViews();
    }

    /**
     * Returns the map itself, not a copy; changes made by callers affect the neighbour lookup in
     * drawEventView.
     */
    public SparseArray<SwingCalendarDayEventView> getDisplayedEvents() {
        return displayedEvents;
    }

    /**
     * Replaces the map used for neighbour lookup and ordering; no views are added or removed here.
     */
    public void setDisplayedEvents(SparseArray<SwingCalendarDayEventView> displayedEvents) {
        this.displayedEvents = displayedEvents;
    }

    public void setSelectionListener(SwingCalendarHourSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setEventListener(SwingCalendarEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public SwingCalendarDayEventView getFirstEventView() {
        return firstEventView;
    }

    public SwingCalendarDayEventView getLastEventView() {
        return lastEventView;
    }

    public void setFirstEventView(SwingCalendarDayEventView firstEventView) {
        this.firstEventView = firstEventView;
    }

    public void setLastEventView(SwingCalendarDayEventView lastEventView) {
        this.lastEventView = lastEventView;
    }

    public View getSelectionView() {
        return selectionView;
    }

    /**
     * Value fixed in the constructor.
     */
    public float getFrameHeight() {
        return frameHeight;
    }
}
