/*
 * Lays out one day cell of the week grid: a fixed-height date header on top and, below it, a
 * scroll view holding that day's events stacked one under another, each with its start time shown
 * in a left-hand gutter. Sizes come from the theme's Calendar control when the cell is built. A
 * caller must call setSelectedDate before setDate, because setDate reads the selection flag to
 * style the header. Events are added one at a time through drawEventView and removed together by
 * clearDisplayedEvents. The displayedEvents list both records what is shown and fixes where the
 * next event goes.
 */
package telroRo.swingCalendar.forms.swingCalendarWeekView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;

import telroRo.swingCalendar.forms.swingCalendarDayView.SwingCalendarDayEventView;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;

import static oblaVex.swingUtils.SwingConvert.dpValueOf;
import static oblaVex.swingUtils.SwingConvert.localDateTimeIsToday;
import static oblaVex.swingUtils.SwingConvert.localDateTimeToString;
import static oblaVex.swingUtils.SwingConvert.stringToInteger;
import static oblaVex.swingUtils.swingFonts.SwingFontManager.DEFAULT_BOLD;

public class SwingCalendarWeekDisplayDayView extends RelativeLayout
{
    private SwingUITheme uiTheme;
    private int eventHeight;
    /**
     * Pixel sizes read once in the constructor. paddingLeft is also the width of the time-label
     * gutter, and paddingTop is also the gap between stacked events.
     */
    private int paddingRight, paddingLeft, paddingTop, paddingBottom;

    private SwingCalendarDateDisplayView dateDisplayView;

    private ScrollView scrollView;
    private RelativeLayout eventContainer;

    private LocalDateTime date;
    private boolean isSelectedDate;

    private Paint linePaint;

    /**
     * Holds the events in the order they were drawn; its size sets the vertical slot of the next
     * event in drawEventView.
     */
    private ArrayList<SwingCalendarDayEventView> displayedEvents = new ArrayList<>();

    public SwingCalendarWeekDisplayDayView(SwingUITheme swingUITheme, Context context)
    {
        super(context);

        uiTheme = swingUITheme;
        // A RelativeLayout skips onDraw by default; without this the border lines in onDraw are
        // not drawn.
        this.setWillNotDraw(false);

        SwingUIThemeControl uiControl = uiTheme.themeControl("Calendar");
        // Each size comes from the theme's Calendar control, falls back to the literal default
        // when the control is absent, and then goes through dpValueOf. For example, with no
        // control eventHeight becomes dpValueOf(21).
        eventHeight = dpValueOf(uiControl != null ? stringToInteger(uiControl.controlParameter("WeekView.Event.Height", "21")) : 21, getContext());
        paddingLeft = dpValueOf(uiControl != null ? stringToInteger(uiControl.controlParameter("WeekView.Padding.Left", "40")) : 40, getContext());
        paddingRight = dpValueOf(uiControl != null ? stringToInteger(uiControl.controlParameter("WeekView.Padding.Right", "9")) : 9, getContext());
        paddingTop = dpValueOf(uiControl != null ? stringToInteger(uiControl.controlParameter("WeekView.Padding.Top", "3")) : 3, getContext());
        paddingBottom = dpValueOf(uiControl != null ? stringToInteger(uiControl.controlParameter("WeekView.Padding.Bottom", "3")) : 3, getContext());

        this.setBackgroundColor(Color.WHITE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(0.5f);


        initDateDisplay();

        scrollView = new ScrollView(getContext());
        // Stretches the event container to the scroll view's full height even when only a few
        // events are shown.
        scrollView.setFillViewport(true);
        scrollView.setId(R.id.swingcalendarview_weekdisplay_day_events);

        LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Places the event area under the header through the header's id, which initDateDisplay
        // assigns.
        scrollLayoutParams.addRule(RelativeLayout.BELOW, R.id.swingcalendarview_weekdisplay_day_date);
        scrollView.setLayoutParams(scrollLayoutParams);
        addView(scrollView);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Borders
        canvas.drawLine(0, 0, 0, getHeight(), linePaint);
        // The right border sits at x equal to the width, so both vertical edges of the cell are
        // outlined.
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), linePaint);


    }

    /**
     * Builds the 20 dp header strip pinned to the top. Its id is the anchor for the scroll view's
     * BELOW rule.
     */
    private void initDateDisplay()
    {
        int defaultHeight = dpValueOf(20, getContext());
        int defaultTextSize = dpValueOf(10, getContext());

        dateDisplayView = new SwingCalendarDateDisplayView(defaultHeight, 12, DEFAULT_BOLD, defaultTextSize, uiTheme, getContext());
        dateDisplayView.setId(R.id.swingcalendarview_weekdisplay_day_date);
        LayoutParams dateDisplayParams = new LayoutParams(LayoutParams.MATCH_PARENT, defaultHeight);
        dateDisplayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dateDisplayView.setLayoutParams(dateDisplayParams);
        addView(dateDisplayView);
    }

    /**
     * Appends one event below those already shown and adds a matching start-time label beside it.
     * Calls accumulate until clearDisplayedEvents runs.
     */
    public void drawEventView(SwingCalendarDayEventView eventView)
    {
        // The container is created on the first event and kept afterwards; clearing empties it but
        // leaves it in the scroll view.
        if(eventContainer == null)
        {
            eventContainer = new RelativeLayout(getContext());
            LayoutParams eventContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollView.addView(eventContainer, eventContainerParams);
        }

        // Slot n starts at (eventHeight + paddingTop) * n + paddingTop. With eventHeight 21 and
        // paddingTop 3 in dp, the third event (n = 2) starts at 24 * 2 + 3 = 51 dp.
        int eventTopPadding = ((eventHeight + paddingTop) * displayedEvents.size()) + paddingTop;

        LayoutParams eventParams = new LayoutParams(LayoutParams.MATCH_PARENT, eventHeight);
        // The left margin keeps the event clear of the gutter where its time label is drawn.
        eventParams.setMargins(paddingLeft, eventTopPadding, paddingRight, paddingBottom);
        eventView.setLayoutParams(eventParams);
        eventContainer.addView(eventView);

        displayedEvents.add(eventView);

        // Set event time label
        String startTimeString = localDateTimeToString(eventView.getEventItem().getStartDate(), "HH:mm");

        TextView eventTimeLabel = new TextView(getContext());
        eventTimeLabel.setTextColor(Color.rgb(40, 40, 40));
        eventTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        eventTimeLabel.setTypeface(DEFAULT_BOLD);
        eventTimeLabel.setGravity(Gravity.CENTER);
        eventTimeLabel.setText(startTimeString);

        // The label fills the gutter (width paddingLeft) and shares the event's top margin, so it
        // lines up with its event row.
        LayoutParams eventTimeLabelParams = new LayoutParams(paddingLeft, eventHeight + paddingTop);
        eventTimeLabelParams.setMargins(0, eventTopPadding, 0, 0);
        eventTimeLabel.setLayoutParams(eventTimeLabelParams);
        eventContainer.addView(eventTimeLabel);
    }

    /**
     * Removes both the event views and their time labels, and resets the count so the next event
     * goes back to the top slot.
     */
    public void clearDisplayedEvents()
    {
        if(eventContainer != null) { eventContainer.removeAllViews(); }
        displayedEvents.clear();
    }

    public LocalDateTime getDate() {
        return date;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public ArrayList<SwingCalendarDayEventView> getDisplayedEvents() {
        return displayedEvents;
    }

    public boolean isSelectedDate() {
        return isSelectedDate;
    }


    /**
     * Stores the cell's date and refreshes the header text. It depends on isSelectedDate having
     * been set first.
     */
    public void setDate(LocalDateTime date)
    {
        this.date = date;

        dateDisplayView.setSelected(isSelectedDate);

        int dayLabelColour = Color.WHITE;
        if(localDateTimeIsToday(date))
        {
            int todayDayLabelColour = uiTheme.getParameterAsUIColor("Calendar", "WeekView.TodayText.Color", "FFFFFF");
            // The theme colour defaults to white, so it replaces the white label only when the
            // theme gives a different colour for today.
            if(todayDayLabelColour != Color.WHITE) { dayLabelColour = todayDayLabelColour; }
        }

        // A selected day shows the full weekday name ("EEEE"); other days show the short form
        // ("EEE").
        dateDisplayView.setDayLabel(localDateTimeToString(this.date, isSelectedDate ? "EEEE" : "EEE"));
        dateDisplayView.getDayLabel().setTextColor(dayLabelColour);

        dateDisplayView.setDateLabel(localDateTimeToString(this.date, "d MMM yyyy"));
        dateDisplayView.getDateLabel().setTextColor(dayLabelColour);

        dateDisplayView.postInvalidate();
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setDisplayedEvents(ArrayList<SwingCalendarDayEventView> displayedEvents) {
        this.displayedEvents = displayedEvents;
    }

    public void setSelectedDate(boolean selectedDate) {
        isSelectedDate = selectedDate;
    }
}
