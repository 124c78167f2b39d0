/*
 * Draws one event as a one-line row inside a day cell: an optional image on the left, a
 * single-line ellipsized label, and a lock icon pinned to the right. Events whose privacy level is
 * PrivateSomeoneElse get a touch listener that swallows every touch, a localized busy text in
 * place of the label, and privacy styling. Other events get a gesture detector whose single and
 * double taps go to the event listener before the row marks itself selected. Selection is kept
 * both here and on the event item, and it sets the background alpha and the text color.
 */
package telroRo.swingCalendar.forms.swingCalendarMonthViewV4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import com.elratix.swingmobilelib.R;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.classes.SwingCalendarEventPrivacyLevel;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.SwingGestureDetector;
import oblaVex.swingUtils.SwingGestureDetectorListener;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingCalendarMonthEventView extends RelativeLayout
        implements SwingGestureDetectorListener {

    boolean isSelected = false;

    /**
     * Edge of the image icon in dp; initLabel also uses it to push the label's left padding past
     * the icon.
     */
    private static final int ICON_SIZE = 21;
    private static final int UNSELECTED_TEXT_COLOR = SwingConvert.stringToUIColor("#21729C");


    private ImageView icon;
    private TextView label;
    private ImageView lockIcon;
    private SwingCalendarEventItem eventItem;

    private SwingCalendarEventListener eventListener;

    public SwingCalendarMonthEventView(SwingCalendarEventItem item,
                                       SwingCalendarEventListener eventListener, Context context) {
        super(context);

        eventItem = item;
        this.eventListener = eventListener;
        // Order matters: initLabel reads the icon field to size its padding, and initPrivacy needs
        // both label and lockIcon to exist already.
        initIcon();
        initLabel();
        initLockIcon();

        if (canBeSelected()) {
            setOnTouchListener(new SwingGestureDetector(this, context));
            // Restores the selection stored on the event item, so a recreated view looks the same
            // as the one it replaces.
            setIsSelected(eventItem.isSelected());

        } else {
            // Returning true consumes every touch, so this row reacts to no taps.
            setOnTouchListener(((view, motionEvent) -> true));
            initPrivacy();
        }

    }

    private void initIcon() {
        Bitmap image = eventItem.getEventImage();

        // Without a bitmap the icon field stays null and no image view is added.
        if (image != null) {

            icon = new ImageView(getContext());

            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int iconSize = SwingConvert.dpValueOf(ICON_SIZE, getContext());
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(iconSize, iconSize);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            icon.setImageBitmap(image);
            icon.setLayoutParams(params);
            int px = SwingConvert.dpValueOf(2, getContext());
            icon.setPadding(px, 0, px, 0);

            addView(icon);

        }
    }

    private void initLabel() {
        label = new TextView(getContext());
        // Shows only the first text line, so the event item must supply at least one.
        label.setText(eventItem.getEventTextLines().get(0));
        label.setTextColor(UNSELECTED_TEXT_COLOR);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setLines(1);


        int margin = SwingConvert.dpValueOf(12, getContext());

        // Hack: For small screens margin its reduced
        if (SwingDeviceInfo.getScreenDiagonalInch(getContext()) < 7.0) {

            label.setTextSize(SwingConvert.spFontSize(10));
            label.setTypeface(SwingFontManager.DEFAULT_BOLD);
            margin = 0;
        }

        // With an icon the label starts past it, less half the side margin. On a larger screen,
        // 12dp margin plus (21dp minus 6dp) gives about 27dp of left padding; on a small screen
        // the margin is 0, so the padding equals the 21dp icon width.
        int leftMargin = (icon != null ? SwingConvert.dpValueOf(ICON_SIZE, getContext()) - margin / 2 : 0);
        label.setPadding(margin + leftMargin, 0, margin, 0);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        addView(label, params);
    }

    private void initLockIcon() {

        lockIcon = new ImageView(getContext());
        lockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconSize = SwingConvert.dpValueOf(12, getContext());
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(iconSize, iconSize);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        Drawable icon = AppCompatResources.getDrawable(getContext(),
                R.drawable.event_lock);
        lockIcon.setImageDrawable(icon);
        lockIcon.setLayoutParams(params);
        // Hidden by default; only initPrivacy can make it visible.
        lockIcon.setVisibility(GONE);

        addView(lockIcon);
    }

    private void initPrivacy() {

        int px = SwingConvert.dpValueOf(2, getContext());

        eventItem.isAllDayEvent();

        ((LayoutParams)lockIcon.getLayoutParams()).
                setMargins(px, px, px, px);
        lockIcon.setVisibility(eventItem.getPrivacyLevel() != SwingCalendarEventPrivacyLevel.Public ? VISIBLE : GONE);
        // Tint follows the item's selection: white on a selected row, the unselected text color
        // otherwise.
        lockIcon.setColorFilter(eventItem.isSelected() ? Color.WHITE : UNSELECTED_TEXT_COLOR);
        label.setText(SwingLanguage.getInstance().getTextWithKey("App_CalendarEventBusy",
                SwingLanguageKeys.App_CalendarEventBusy));

        updateColors();
    }


    private void updateColors() {

        int bgColor = eventItem.getBackgroundColor();
        // Unselected rows use the event color with alpha set to 80 out of 255, so it shows faint;
        // selected rows use it fully opaque with white text.
        setBackgroundColor(!isSelected ? ColorUtils.setAlphaComponent(bgColor, 80) : bgColor);
        label.setTextColor(isSelected ? Color.WHITE : UNSELECTED_TEXT_COLOR);
    }

    private boolean canBeSelected() {
        return eventItem.getPrivacyLevel() != SwingCalendarEventPrivacyLevel.PrivateSomeoneElse;
    }

    public void setIsSelected(boolean value) {

        isSelected = value;
        // Written through to the item so the state outlives this view and is read back by the
        // constructor.
        eventItem.setSelected(value);
        updateColors();
    }

    @Override
    public void didMakeGesture(SwingGestureDetector.SwingGestureEvent event) {
        SwingGestureDetector.SwingGestureTouchEventType type = event.getEventType();

        // The listener runs before this row marks itself selected because the grid's handler
        // clears the selection of every event; in the other order it would undo this selection.
        // Other gesture types are ignored.
        if (type == SwingGestureDetector.SwingGestureTouchEventType.Single_Tap) {
            eventListener.eventDidSelect(eventItem, false);
            setIsSelected(true);
        } else if (type == SwingGestureDetector.SwingGestureTouchEventType.Double_Tap) {
            eventListener.eventDidSelect(eventItem, true);
            setIsSelected(true);
        }
    }

    public SwingCalendarEventItem getEventItem() {
        return eventItem;
    }

}
