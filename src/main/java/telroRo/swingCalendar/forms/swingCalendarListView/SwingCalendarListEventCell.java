/*
 * Builds one row of the calendar list view: a section header that is hidden at first, then a
 * horizontal strip holding a spacer, the start-time label, an optional event icon, a vertical
 * stack of text lines and a hidden lock icon. A colored dot is painted in onDraw rather than added
 * as a child, so its vertical position must follow whether the header is showing. The constructor
 * reads theme sizes, builds the views once and fills them through updateCell, which can be called
 * again to rebind the same cell to another event. Gestures mark the cell selected and report its
 * stored position and tap type to the listener set through setListener; setSelected recolors every
 * label to match.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.elratix.swingmobilelib.R;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.classes.SwingCalendarEventLine;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingGestureDetector;
import oblaVex.swingUtils.SwingGestureDetectorListener;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

@SuppressLint("ViewConstructor")
public class SwingCalendarListEventCell extends RelativeLayout implements SwingGestureDetectorListener {

    /**
     * Icon edge in dp, converted to pixels in initIcon.
     */
    private static final int ICON_SIZE = 31;

    private LinearLayout eventWrapper;
    private TextView startEventLabel;
    private LinearLayout labelsWrapper;
    private ImageView icon;
    private ImageView lockIcon;

    /**
     * Pixel width of the spacer before the start label, so text clears the dot: with default theme
     * values at density 1 it is 15 + 7 + 5 = 27.
     */
    private int labelPosX;
    private int cellHeight;
    private int circleSize;
    private int circleX;
    private Paint circlePaint;
    private BitmapDrawable selectionBackground;
    private SwingCalendarListViewCellClickListener listener;
    private int labelPaddingY;
    private int eventLineLabelMarginLeft;
    private int startEventLabelWidth;
    private Typeface startEventLabelFont;
    private int startEventLabelFontSize;
    private SwingCalendarListSectionView sectionHeader;
    private int sectionHeaderHeight;

    /**
     * Position reported to the listener on a gesture; updateCell overwrites it so a rebound cell
     * reports its new row.
     */
    private int eventItemPosition;

    public SwingCalendarListEventCell(SwingCalendarEventItem eventItem, int eventItemPosition, SwingUITheme theme, Context context) {
        super(context);

        // Without this the layout would skip onDraw and the colored dot would never be painted.
        setWillNotDraw(false);
        setOnTouchListener(new SwingGestureDetector(this, context));
        // Must run before any view is built, since every layout size below comes from these
        // fields.
        initThemeValues(theme,eventItem);

        sectionHeader = new SwingCalendarListSectionView(theme, getContext());

        this.eventItemPosition = eventItemPosition;

        setCellContent(eventItem, eventItemPosition);
    }

    private void initThemeValues(SwingUITheme theme, SwingCalendarEventItem eventItem) {
        cellHeight = theme.getParameterAsDpValue("Calendar", "EventCell.Height", "42");

        circleSize = theme.getParameterAsDpValue("Calendar", "EventCell.ColoredCircle.Size", "7");

        circleX = theme.getParameterAsDpValue("Calendar", "EventCell.ColoredCircle.X", "15");

        int labelPosXMarginLeft = theme.getParameterAsDpValue("Calendar", "EventCell.StartEventLabel.Margin.Left", "5");
        labelPosX = circleX + circleSize + labelPosXMarginLeft;

        labelPaddingY = theme.getParameterAsDpValue("Calendar", "EventCell.EventLineLabel.Y", "6");

        startEventLabelWidth = theme.getParameterAsDpValue("Calendar", "EventCell.StartEventLabel.Width", "60");

        startEventLabelFont = SwingFontManager.getFont(theme.getParameterAsString("Calendar", "EventCell.StartEventLabel.FontName", ""), getContext());
        startEventLabelFontSize = theme.getParameterAsInteger("Calendar", "EventCell.StartEventLabel.FontSize", "11");

        eventLineLabelMarginLeft = theme.getParameterAsDpValue("Calendar", "EventCell.EventLineLabel.Margin.Left", "5");

        sectionHeaderHeight = theme.getParameterAsDpValue("Calendar", "ListView.Section.Height", "25");

        // The selection image is tiled in both directions so it fills the cell at any size instead
        // of being stretched.
        selectionBackground = new BitmapDrawable(getContext().getResources(), theme.themeImage("CalendarEventSelectionBackground"));
        selectionBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        // Set here so the paint is never left without a color; updateCell sets it again on every
        // bind.
        circlePaint.setColor(eventItem.getBackgroundColor());
    }

    private void setCellContent(SwingCalendarEventItem eventItem, int eventItemPosition) {
        //Event wrapper
        eventWrapper = new LinearLayout(getContext());
        eventWrapper.setOrientation(LinearLayout.HORIZONTAL);
        // The strip has a fixed theme height and is anchored below the header's id, so showing the
        // header moves the row down by sectionHeaderHeight.
        LayoutParams eventWrapperLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight);
        eventWrapperLayoutParams.addRule(RelativeLayout.BELOW, R.id.swingcalendarview_listview_cell_section);
        addView(eventWrapper,eventWrapperLayoutParams);

        // The header is created in the constructor, before this method, and is only attached here.
        initHeader();

        //Horizontal spacing
        Space space = new Space(getContext());
        // Children of the strip are laid out left to right in the order they are added: spacer,
        // start label, icon, text lines, lock icon.
        eventWrapper.addView(space, new ViewGroup.LayoutParams(labelPosX, ViewGroup.LayoutParams.MATCH_PARENT));

        initStartDateLabel();

        //Icon
        initIcon(eventItem);

        //Labels wrapper
        initLabelsWrapper();

        initLockIcon();
        updateCell(eventItem, eventItemPosition);
    }

    private void initHeader() {
        LayoutParams headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, sectionHeaderHeight);
        headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        sectionHeader.setLayoutParams(headerLayoutParams);
        sectionHeader.setVisibility(GONE);

        addView(sectionHeader);
    }

    private void initStartDateLabel() {
        // The guard means the label is built and added to the strip only once, even if this method
        // were called again.
        if (startEventLabel == null){
            startEventLabel = new TextView(getContext());
            startEventLabel.setTextColor(Color.GRAY);
            startEventLabel.setGravity(Gravity.CENTER);
            startEventLabel.setTypeface(startEventLabelFont);
            startEventLabel.setTextSize(SwingConvert.spFontSize(startEventLabelFontSize));
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(startEventLabelWidth, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            eventWrapper.addView(startEventLabel, params);
        }
    }

    private void initIcon(SwingCalendarEventItem eventItem) {
        final Bitmap eventImage = eventItem.getEventImage();
        // Without an image no icon view is created, and the field stays null; updateCell does not
        // touch it afterwards.
        if (eventImage != null) {
            icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            int iconSize = SwingConvert.dpValueOf(ICON_SIZE, getContext());
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            // The top margin uses the same value as the labels' top padding so the icon lines up
            // with the first text line.
            iconLayoutParams.topMargin = labelPaddingY;
            iconLayoutParams.rightMargin = labelPaddingY;
            icon.setImageBitmap(eventImage);
            icon.setLayoutParams(iconLayoutParams);

            eventWrapper.addView(icon);
        }
    }

    private void initLabelsWrapper() {
        labelsWrapper = new LinearLayout(getContext());
        labelsWrapper.setOrientation(LinearLayout.VERTICAL);

        // Zero width with weight 1 makes the text stack take all space left after the fixed-width
        // views, keeping the lock icon pinned to the right end.
        final LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        linearParams.weight = 1;

        labelsWrapper.setPadding(eventLineLabelMarginLeft, labelPaddingY, 0, 0);
        eventWrapper.addView(labelsWrapper, linearParams);
    }

    private void initLockIcon(){
        lockIcon = new ImageView(getContext());
        lockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int lockIconSize = SwingConvert.dpValueOf(14, getContext());
        LinearLayout.LayoutParams lockIconLayoutParams = new LinearLayout.LayoutParams(lockIconSize, lockIconSize);
        lockIconLayoutParams.gravity = Gravity.CENTER;
        lockIconLayoutParams.rightMargin = SwingConvert.dpValueOf(20, getContext());

        Drawable imageLock = AppCompatResources.getDrawable(getContext(), R.drawable.event_lock);

        lockIcon.setImageDrawable(imageLock);
        // Hidden until updatePrivacyDisplay(true) is called.
        lockIcon.setVisibility(GONE);

        eventWrapper.addView(lockIcon, lockIconLayoutParams);
    }

    /**
     * Rebinds the cell to another event: dot color, start label and text lines change, while the
     * icon built in the constructor and the lock icon's visibility stay as they were.
     */
    public void updateCell(SwingCalendarEventItem eventItem, int eventItemPosition){
        this.eventItemPosition = eventItemPosition;

        circlePaint.setColor(eventItem.getBackgroundColor());

        // All-day events show a translated text in place of a start time; other events show the
        // start as 24-hour hours and minutes.
        if (eventItem.isAllDayEvent()) {
            final String key = "SwingCalendarListEventCell_AllDayEvent";
            final SwingLanguageKeys defaultValue = SwingLanguageKeys.App_AllDayEvent;
            final String allDayText = SwingLanguage.getInstance().getTextWithKey(key, defaultValue);
            startEventLabel.setText(allDayText);
        } else {
            final String startTime = SwingConvert.localDateTimeToString(eventItem.getStartDate(), "HH:mm");
            startEventLabel.setText(startTime);
        }

        updateLabels(eventItem);
    }

    private void updateLabels(SwingCalendarEventItem eventItem) {
        // Old labels are cleared first so rebinding never stacks lines from a previous event.
        labelsWrapper.removeAllViews();
        for (String text : eventItem.getEventTextLines()) {
            // The line's index picks the matching font settings from the event's tab item, so that
            // list must have at least as many entries as there are text lines.
            int eventLinePosition = eventItem.getEventTextLines().indexOf(text);

            final SwingCalendarEventLine eventLine = eventItem.getTabItem().getEventLines().get(eventLinePosition);

            int fontSize = eventLine.getFontSize();
            Typeface font = SwingFontManager.getFont(eventLine.getFontName(), getContext());
            Typeface regularFont = SwingFontManager.DEFAULT_REGULAR;

            TextView label = new TextView(getContext());
            label.setText(text);
            label.setTextSize(SwingConvert.spFontSize(fontSize));
            // Only the first line uses the configured font and black; later lines use the default
            // regular font in gray, which setSelected(false) restores later.
            label.setTypeface(eventLinePosition == 0 ? font : regularFont);
            label.setTextColor(eventLinePosition == 0 ? Color.BLACK : Color.GRAY);
            // Each line is kept to one row and cut with an ellipsis at the end, so long text
            // cannot grow the fixed-height cell.
            label.setSingleLine(true);
            label.setEllipsize(TextUtils.TruncateAt.END);

            labelsWrapper.addView(label);
        }
    }

    public void updatePrivacyDisplay(boolean hasPrivacy){
        lockIcon.setVisibility(hasPrivacy ? VISIBLE : GONE);
    }

    /**
     * Replaces the first text line with a translated busy text and removes every other line. With
     * three labels: i = 0 sets the text; i = 1 removes the second label and steps back, so the old
     * third label, now at index 1, is removed on the next pass, leaving one label.
     */
    public void hideEventTextLine() {
        for (int i = 0; i < labelsWrapper.getChildCount(); i++) {
            if (i == 0) {
                final TextView busyLabel = (TextView) labelsWrapper.getChildAt(i);

                final String key = "App_CalendarEventBusy";
                final SwingLanguageKeys defaultValue = SwingLanguageKeys.App_CalendarEventBusy;
                busyLabel.setText(SwingLanguage.getInstance().getTextWithKey(key, defaultValue));
                continue;
            }
            labelsWrapper.removeView(labelsWrapper.getChildAt(i));
            // The following children shift down after a removal
            i--;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Dot center: with defaults at density 1, x = 15 + 7 / 2 = 18 by integer division, and
        // radius = 3.
        int drawing_x = circleX + circleSize / 2;
        int drawing_y = getHeight() / 2;

        if (sectionHeader.getVisibility() == VISIBLE) {
            // With the header visible the dot is centered in the area below it: a 67 px tall cell
            // with a 25 px header gives 25 + (67 - 25) / 2 = 46 instead of 33.
            drawing_y = sectionHeaderHeight + (getHeight() - sectionHeaderHeight) / 2;
        }

        int radius = circleSize / 2;
        canvas.drawCircle(drawing_x, drawing_y, radius, circlePaint);
    }

    @Override
    public void didMakeGesture(SwingGestureDetector.SwingGestureEvent event) {
        final SwingGestureDetector.SwingGestureTouchEventType eventType = event.getEventType();
        // Every gesture selects the cell before the listener is told, so the row is highlighted
        // even when no listener is set.
        setSelected(true);

        if (listener != null) {
            // The row position is always reported first; only single and double taps then also
            // fire eventItemDidClick, with true meaning double tap, while other gesture types
            // report just the row.
            listener.rowDidClick(eventItemPosition);

            if (eventType == SwingGestureDetector.SwingGestureTouchEventType.Single_Tap) {
                listener.eventItemDidClick(false);
            } else if (eventType == SwingGestureDetector.SwingGestureTouchEventType.Double_Tap) {
                listener.eventItemDidClick(true);
            }
        }
    }

    /**
     * Overridden so selection recolors the child views as well as the background.
     */
    @Override
    public void setSelected(boolean selected) {
        if (!selected) {
            setBackgroundDrawable(null);

            startEventLabel.setTextColor(Color.GRAY);
            for (int i = 0; i < labelsWrapper.getChildCount(); i++) {
                final TextView label = (TextView) labelsWrapper.getChildAt(i);
                // Restores the same colors updateLabels assigns: black for the first line, gray
                // for the rest.
                label.setTextColor(i == 0 ? Color.BLACK : Color.GRAY);
            }

            lockIcon.setColorFilter(Color.BLACK);
        } else {
            setBackgroundDrawable(selectionBackground);

            startEventLabel.setTextColor(Color.WHITE);
            for (int i = 0; i < labelsWrapper.getChildCount(); i++) {
                final TextView label = (TextView) labelsWrapper.getChildAt(i);
                label.setTextColor(Color.WHITE);
            }

            lockIcon.setColorFilter(Color.WHITE);
        }

        // Forces a redraw after the background change; the dot itself keeps its event color.
        invalidate();
    }

    public void setListener(SwingCalendarListViewCellClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returned so callers can fill the header with init and show or hide it; onDraw reads its
     * visibility to place the dot.
     */
    public SwingCalendarListSectionView getHeaderView() {
        return sectionHeader;
    }
}
