/*
 * Renders one day cell of a month grid: a day-number label in the top-right corner over a vertical
 * stack of event bars. setDayItem rebuilds both parts from a SwingCalendarMonthDayItem. It shows
 * at most three events and, on screens of seven inches or more, a trailing count of the rest.
 * Sizes, fonts and margins switch on whether the screen diagonal is under seven inches. Selections
 * on any event bar come back through this view, which forwards them to the listener given at
 * construction.
 */
package telroRo.swingCalendar.forms.swingCalendarMonthViewV4;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingCalendarMonthItemView extends RelativeLayout implements SwingCalendarEventListener {

    private SwingCalendarMonthDayItem dayItem;
    private TextView lbDayNumber;
    /**
     * Theme tint color used to fill the circle behind today's day number.
     */
    private int mainColor;
    private LinearLayout eventHolder;

    /**
     * Localized text placed after the overflow count, so five events show as "2 " followed by this
     * text.
     */
    private String moreLabel;
    private SwingCalendarEventListener eventListener;

    public SwingCalendarMonthItemView(
            SwingCalendarMonthDayItem dayItem,
            SwingAppliData appliData,
            SwingCalendarEventListener eventListener,
            Context context) {
        super(context);

        this.eventListener = eventListener;

        setBackgroundColor(Color.WHITE);
        // mainColor and moreLabel must be assigned before setDayItem below, because updateLabel
        // and the overflow line read them.
        mainColor = appliData.getUITheme().getParameterAsUIColor("Calendar", "DateDisplayView.TintColor", "26A3E6");

        moreLabel = SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_MoreEvents);

        lbDayNumber = new TextView(getContext());
        lbDayNumber.setGravity(Gravity.CENTER);
        lbDayNumber.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        // Runs before the label is added, so setDayItem creates the event holder first and it
        // becomes the first child; the day label, added afterwards, is drawn on top of it.
        setDayItem(dayItem);

        int size;
        RelativeLayout.LayoutParams lbParams;
        int minHeight;
        // Screens under seven inches get a 70 dp row and 11 sp digits in a 15 dp square with no
        // margins; larger screens get a 150 dp row and 16 sp digits in a 30 dp square inset 8 dp
        // from the top and right.
        if (SwingDeviceInfo.getScreenDiagonalInch(context) < 7) {
            minHeight = SwingConvert.dpValueOf(70, getContext());
            lbDayNumber.setTextSize(SwingConvert.spFontSize(11));
            size = SwingConvert.dpValueOf(15, getContext());
            lbParams = new RelativeLayout.LayoutParams(size, size);
        } else {
            minHeight = SwingConvert.dpValueOf(150, getContext());
            lbDayNumber.setTextSize(SwingConvert.spFontSize(16));
            size = SwingConvert.dpValueOf(30, getContext());
            lbParams = new RelativeLayout.LayoutParams(size, size);
            lbParams.topMargin = SwingConvert.dpValueOf(8, getContext());
            lbParams.rightMargin = SwingConvert.dpValueOf(8, getContext());
        }
        lbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(lbDayNumber, lbParams);

        // The cell fills its parent's width and takes minHeight as its fixed height; the params
        // type is LinearLayout's, matching a LinearLayout parent.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight));
    }

    /**
     * Can be called repeatedly: the holder is created on first use and emptied on every call, so
     * bars from an earlier day never accumulate.
     */
    public void setDayItem(SwingCalendarMonthDayItem dayItem) {
        this.dayItem = dayItem;
        updateLabel();

        if (eventHolder == null) {
            initEventHolder();
        }
        eventHolder.removeAllViews();

        ArrayList<SwingCalendarEventItem> events = dayItem.getEvents();
        // The first three events get bars. On larger screens the fourth iteration adds one
        // right-aligned overflow line and stops, so five events give three bars plus "2 …". On
        // smaller screens later events are skipped with no count shown.
        for(int i = 0; i < events.size(); i++) {
            if (i < 3) {
                addEvent(events.get(i));
            } else if (SwingDeviceInfo.getScreenDiagonalInch(getContext()) >= 7) {
                TextView text = new TextView(getContext());
                text.setText((events.size() - 3) + " " + moreLabel);
                text.setGravity(Gravity.RIGHT);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        40);
                text.setLayoutParams(params);
                text.setTypeface(SwingFontManager.DEFAULT_REGULAR);
                eventHolder.addView(text);
                break;
            }
        }
    }

    /**
     * Shows the day of month, or a blank label when the item has no date. Today's number gets a
     * filled, anti-aliased circle in the theme color with white text. Other days clear any earlier
     * circle and use black, which matters when setDayItem moves this view off today.
     */
    private void updateLabel() {
        String text = dayItem.getDate() != null ? String.valueOf(dayItem.getDate().getDayOfMonth()) : "";
        lbDayNumber.setText(text);
        if (dayItem.isToday()) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(mainColor);
            circle.getPaint().setStyle(Paint.Style.FILL);
            circle.getPaint().setAntiAlias(true);
            lbDayNumber.setBackgroundDrawable(circle);
            lbDayNumber.setTextColor(Color.WHITE);
        } else {
            lbDayNumber.setBackgroundDrawable(null);
            lbDayNumber.setTextColor(Color.BLACK);
        }
    }

    /**
     * Each bar gets this view as its listener, so taps flow through eventDidSelect here;
     * eventHolder must already exist, which the constructor's setDayItem call ensures.
     */
    public void addEvent(SwingCalendarEventItem item) {
        SwingCalendarMonthEventView eventView = new SwingCalendarMonthEventView(item, this, getContext());
        setMarginsForEvent(eventView);
        eventHolder.addView(eventView);
    }

    /**
     * Full-size vertical stack pushed down 18 dp on small screens or 45 dp on large ones, leaving
     * the top strip for the day number.
     */
    private void initEventHolder() {
        eventHolder = new LinearLayout(getContext());
        eventHolder.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (SwingDeviceInfo.getScreenDiagonalInch(getContext()) < 7) {
            params.topMargin = SwingConvert.dpValueOf(18, getContext());
        } else {
            params.topMargin = SwingConvert.dpValueOf(45, getContext());
        }
        addView(eventHolder , params);
    }

    /**
     * Margins are 6 dp, halved to 3 dp on small screens, with no top margin; each bar is 45 raw
     * pixels high.
     */
    private void setMarginsForEvent(SwingCalendarMonthEventView eventView) {
        int margin = SwingConvert.dpValueOf(6, getContext());
        if (SwingDeviceInfo.getScreenDiagonalInch(getContext()) < 7) {
            margin /= 2;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                45);
        // Set margins
        params.setMargins(margin, 0, margin, margin);
        // If event stars before start date of this view item remove left margin
        if (eventView.getEventItem().getStartDate().isBefore(dayItem.getDate())) {
            params.leftMargin = 0;
        }
        // If event ends after end date of this view item remove right margin
        if (eventView.getEventItem().getEndDate().compareTo(dayItem.getDate().plusDays(1)) >= 0) {
            params.rightMargin = 0;
        }
        eventView.setLayoutParams(params);
    }

    /**
     * Passes selections from child bars unchanged to the outer listener.
     */
    @Override
    public void eventDidSelect(SwingCalendarEventItem item, boolean selected) {
        this.eventListener.eventDidSelect(item, selected);
    }

}
