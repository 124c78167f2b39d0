/*
 * Shows one calendar event as a child of the day grid: a background shape, an optional event image
 * at the top, the event's text lines stacked below it, and a lock icon in the bottom-right corner
 * for events that are not public. The look depends on the swingV4 flag: rounded corners with a
 * tiled selection image, or square corners with a translucent fill, a coloured left strip and a
 * solid selection colour. Taps go to the event listener unless the event is private to someone
 * else, and setIsSelected swaps the background, text and lock colours. The grid writes
 * widthFromLeftOrigin so it can place the next concurrent event.
 */
package telroRo.swingCalendar.forms.swingCalendarDayView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.classes.SwingCalendarEventLine;
import telroRo.swingCalendar.classes.SwingCalendarEventPrivacyLevel;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;

import oblaVex.swingDataType.SwingStrokeShapeDrawable;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingGestureDetector;
import oblaVex.swingUtils.SwingGestureDetector.SwingGestureEvent;
import oblaVex.swingUtils.SwingGestureDetector.SwingGestureTouchEventType;
import oblaVex.swingUtils.SwingGestureDetectorListener;

import static androidx.core.graphics.ColorUtils.setAlphaComponent;
import static oblaVex.swingLanguage.SwingLanguageKeys.App_CalendarEventBusy;
import static oblaVex.swingUtils.SwingConvert.dpValueOf;
import static oblaVex.swingUtils.SwingConvert.spFontSize;
import static oblaVex.swingUtils.SwingConvert.stringToUIColor;
import static oblaVex.swingUtils.swingFonts.SwingFontManager.DEFAULT_BOLD;
import static oblaVex.swingUtils.swingFonts.SwingFontManager.DEFAULT_REGULAR;

public class SwingCalendarDayEventView extends RelativeLayout implements SwingGestureDetectorListener
{
    /**
     * Event image size in dp.
     */
    private static final int ICON_SIZE = 31;
    /**
     * Colour for text and the lock icon whenever the view is not shown as selected.
     */
    private static final int UNSELECTED_TEXT_COLOR = stringToUIColor("#21729C");
    /**
     * Fixed id for the image view, so the first text line can be placed below it.
     */
    private static final int ICON_ID = 100;

    /**
     * Changed only by setIsSelected; initTextViews reads it while it is still false.
     */
    private boolean isSelected;
    /**
     * Right edge in pixels, measured from the grid's left side, set by the grid when it places the
     * view.
     */
    private int widthFromLeftOrigin;
    private SwingCalendarEventItem eventItem;
    private ImageView lockIcon;
    private ImageView icon;
    /**
     * Normal background; backgroundSelectionDrawable layers a selection overlay over this same
     * drawable.
     */
    private SwingStrokeShapeDrawable backgroundDrawable;
    private LayerDrawable backgroundSelectionDrawable;
    private SwingCalendarEventListener eventListener;
    private SwingUITheme uiTheme;
    /**
     * Width of the V4 left colour strip, 2 dp; also added to the left padding.
     */
    private int leftBorderWidth;
    private Paint leftBorderPaint;

    public SwingCalendarDayEventView(SwingCalendarEventItem item, SwingUITheme theme, Context context)
    {
        super(context);

        this.eventItem = item;
        this.uiTheme = theme;

        // Needed so onDraw runs for the V4 left strip; a ViewGroup skips it otherwise.
        setWillNotDraw(false);
        setOnTouchListener(new SwingGestureDetector(this, context));
        leftBorderWidth = dpValueOf(2, getContext());
        // The left padding keeps the text clear of the left strip: border width plus the theme's
        // label offset.
        setPadding(leftBorderWidth + uiTheme.getParameterAsDpValue("Calendar", "DayEventView.Label.X", "8"),
                   uiTheme.getParameterAsDpValue("Calendar", "DayEventView.Label.Y", "8"), 0, 0);

        if (SwingMobileApplication.swingV4)
            initPropertiesV4();
        else
            initProperties();

        // Order matters: initTextViews puts the first line below the image only if initIcon
        // created it, and setIsSelected needs lockIcon.
        initIcon();
        initLockIcon();
        initTextViews();
    }

    /**
     * Pre-V4 look: all eight radii, x and y for each of four corners, are 8, filled with the
     * event's background colour and stroked with its border colour. The selected state stacks a
     * repeating theme image over that same background.
     */
    private void initProperties()
    {
        final float radius = 8f;
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};

        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(eventItem.getBackgroundColor());
        fillPaint.setStyle(Paint.Style.FILL);

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(eventItem.getBorderColor());

        backgroundDrawable = new SwingStrokeShapeDrawable(new RoundRectShape(radii, null, radii), fillPaint, strokePaint);
        setBackgroundDrawable(backgroundDrawable);

        BitmapDrawable selectionViewBackground = new BitmapDrawable(getContext().getResources(), uiTheme.themeImage("CalendarEventSelectionBackground"));
        selectionViewBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        backgroundSelectionDrawable = new LayerDrawable(new Drawable[] { backgroundDrawable, selectionViewBackground });
    }

    /**
     * V4 look: square corners and a fill at alpha 80 of 255 so the grid shows through. The
     * selected state lays the event's background colour, at its own alpha, over it, and the same
     * colour fills the left strip.
     */
    private void initPropertiesV4()
    {
        final float radius = 0;
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(setAlphaComponent(eventItem.getBackgroundColor(), 80));
        fillPaint.setStyle(Paint.Style.FILL);

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(eventItem.getBorderColor());

        backgroundDrawable = new SwingStrokeShapeDrawable(new RoundRectShape(radii, null, radii), fillPaint, strokePaint);
        setBackgroundDrawable(backgroundDrawable);

        ColorDrawable colorBackground = new ColorDrawable(eventItem.getBackgroundColor());
        backgroundSelectionDrawable = new LayerDrawable(new Drawable[] { backgroundDrawable, colorBackground });

        leftBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftBorderPaint.setColor(eventItem.getBackgroundColor());
        leftBorderPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * A 14 dp lock pinned bottom-right, 2 dp from the corner for all-day events and 20 dp
     * otherwise; shown for every privacy level except Public and tinted with the unselected colour
     * until setIsSelected changes it.
     */
    private void initLockIcon()
    {
        lockIcon = new ImageView(getContext());
        lockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconSize = dpValueOf(14, getContext());

        LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        int margin = eventItem.isAllDayEvent() ? dpValueOf(2, getContext()) : dpValueOf(20, getContext());
        params.rightMargin = margin;
        params.bottomMargin = margin;

        Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.event_lock);
        lockIcon.setImageDrawable(drawable);
        lockIcon.setLayoutParams(params);
        lockIcon.setVisibility(eventItem.getPrivacyLevel() != SwingCalendarEventPrivacyLevel.Public ? VISIBLE : GONE);
        lockIcon.setColorFilter(UNSELECTED_TEXT_COLOR);
        addView(lockIcon);
    }

    /**
     * Events private to someone else can't be selected: taps are ignored and only a busy label is
     * shown.
     */
    private boolean canBeSelected() {
        return eventItem.getPrivacyLevel() != SwingCalendarEventPrivacyLevel.PrivateSomeoneElse;
    }

    /**
     * Adds the image view only when the event has an image; otherwise icon stays null, which
     * initTextViews checks.
     */
    private void initIcon()
    {
        Bitmap eventBitmap = eventItem.getEventImage();
        if (eventBitmap != null)
        {
            icon = new ImageView(getContext());
            icon.setId(ICON_ID);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int iconSize = dpValueOf(ICON_SIZE, getContext());

            LayoutParams params = new LayoutParams(iconSize, iconSize);
            icon.setImageBitmap(eventBitmap);
            icon.setLayoutParams(params);
            addView(icon);
        }
    }

    /**
     * Adds one TextView per text line, the first bold and each later one below the previous. The
     * font size comes from the tab item's event line at the same index, so that list needs at
     * least as many entries. For events private to someone else the first line is replaced with
     * the localized busy text and no further lines are added.
     */
    private void initTextViews()
    {
        int previousViewId = NO_ID;
        int i = 0;
        for (String line : eventItem.getEventTextLines())
        {
            // The index picks the matching UI line and decides the first-line handling.
            i = eventItem.getEventTextLines().indexOf(line);
            SwingCalendarEventLine uiLine = eventItem.getTabItem().getEventLines().get(i);

            TextView textView = new TextView(getContext());
            textView.setId(textView.hashCode());

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i > 0)
                params.addRule(RelativeLayout.BELOW, previousViewId);
            else if (icon != null)
                params.addRule(RelativeLayout.BELOW, ICON_ID);

            textView.setText(line);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(spFontSize(uiLine.getFontSize()));
            // isSelected is still false during construction, so lines start in the unselected
            // colour; setIsSelected recolours them later.
            textView.setTextColor(isSelected && canBeSelected() ? eventItem.getTextColor() : UNSELECTED_TEXT_COLOR);
            textView.setTypeface(i == 0 ? DEFAULT_BOLD : DEFAULT_REGULAR);
            addView(textView, params);

            // Same value as the id set above, used as the BELOW anchor for the next line.
            previousViewId = textView.hashCode();
            if (i == 0 && !canBeSelected())
            {
                textView.setText(SwingLanguage.getInstance().getTextWithKey("App_CalendarEventBusy", App_CalendarEventBusy));
                break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (SwingMobileApplication.swingV4)
            drawLeftBorderColor(canvas);
    }

    /**
     * Fills a strip leftBorderWidth wide down the full height in the event colour; leftBorderPaint
     * is only created in V4, the only case that calls this.
     */
    private void drawLeftBorderColor(Canvas canvas) {
        canvas.drawRect(0, 0, leftBorderWidth, getHeight(), leftBorderPaint);
    }

    /**
     * A single tap reports the event with false and a double tap with true; other gestures, and
     * events that can't be selected, report nothing. setEventListener must have been called before
     * the first tap.
     */
    @Override
    public void didMakeGesture(SwingGestureEvent event)
    {
        if (!canBeSelected())
            return;

        SwingGestureTouchEventType eventType = event.getEventType();
        if (eventType == SwingGestureTouchEventType.Single_Tap)
            eventListener.eventDidSelect(eventItem, false);
        else if (eventType == SwingGestureTouchEventType.Double_Tap)
            eventListener.eventDidSelect(eventItem, true);
    }

    /**
     * Returns the flag kept by setIsSelected, not View's own selected state.
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The flag is always stored, but the selected look is applied only if the event can be
     * selected; other events keep the normal background and colours.
     */
    public void setIsSelected(boolean isSelected)
    {
        this.isSelected = isSelected;

        // selected events get the selection background and a white lock icon
        if (isSelected && canBeSelected())
        {
            setBackgroundDrawable(backgroundSelectionDrawable);
            lockIcon.setColorFilter(Color.WHITE);
        }
        else
        {
            setBackgroundDrawable(backgroundDrawable);
            lockIcon.setColorFilter(UNSELECTED_TEXT_COLOR);
        }

        // The text lines take the event's text colour when selected, as initTextViews chooses it;
        // an event that none of its themes gives a text colour (0) keeps the unselected one.
        for (int i = 0; i < getChildCount(); i++)
        {
            // Only direct TextView children are recoloured; the image and lock ImageViews are
            // skipped.
            if (getChildAt(i) instanceof TextView)
                ((TextView) getChildAt(i)).setTextColor(isSelected && canBeSelected() && eventItem.getTextColor() != 0 ? eventItem.getTextColor() : UNSELECTED_TEXT_COLOR);
        }

        invalidate();
    }

    public void setEventListener(SwingCalendarEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setWidthFromLeftOrigin(int widthFromLeftOrigin) {
        this.widthFromLeftOrigin = widthFromLeftOrigin;
    }

    /**
     * Stored as an int and returned as a float for the grid's x arithmetic.
     */
    public float getWidthFromLeftOrigin() {
        return widthFromLeftOrigin;
    }

    public SwingCalendarEventItem getEventItem() {
        return eventItem;
    }
}
