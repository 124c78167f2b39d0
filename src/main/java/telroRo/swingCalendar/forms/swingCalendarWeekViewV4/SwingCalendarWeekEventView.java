/*
 * Builds the tile for one calendar event in the week grid: a 2dp left border in the event colour,
 * an optional image, one text label per event text line and a hidden lock badge. The constructor
 * runs the init steps in a fixed order because the first label is placed below the icon, and the
 * privacy update needs both the labels and the lock icon to exist. updateColors switches between
 * the full event colour with white text and a translucent tint with blue text, and the page calls
 * it again when selection changes. Events private to someone else swallow every touch and show
 * only a busy label; other events report single and double taps to the listener.
 */
package telroRo.swingCalendar.forms.swingCalendarWeekViewV4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.classes.SwingCalendarEventLine;
import telroRo.swingCalendar.classes.SwingCalendarEventPrivacyLevel;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingGestureDetector;
import oblaVex.swingUtils.SwingGestureDetectorListener;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingCalendarWeekEventView extends RelativeLayout implements SwingGestureDetectorListener {
    /**
     * Text and lock tint used whenever the tile is not drawn as selected.
     */
    private static final int UNSELECTED_TEXT_COLOR = SwingConvert.stringToUIColor("#21729C");

    /**
     * Fixed view id so that the first label can be placed below the icon with a BELOW rule.
     */
    private final static int ICON_ID = 100;
    private final static int ICON_SIZE = 31;

    private final int selectedBgColor;
    private final int alphaBgColor;

    private ArrayList<TextView> labels = new ArrayList<>();
    private ImageView icon;
    private ImageView lockIcon;
    private SwingCalendarEventItem eventItem;
    private SwingCalendarEventListener eventListener;

    //--------------------------------------------------------------------------------------------

    public SwingCalendarWeekEventView(SwingCalendarEventItem eventItem, SwingCalendarEventListener listener, Context context) {
        super(context);
        this.eventItem = eventItem;
        this.eventListener = listener;
        selectedBgColor = eventItem.getBackgroundColor();
        // Same colour with alpha 80 out of 255, so the unselected tile is a pale tint of the
        // border colour.
        alphaBgColor = ColorUtils.setAlphaComponent(selectedBgColor, 80);

        initLeftBorderLine();
        initIcon();
        initLabel();
        initLockIcon();

        // Runs after the labels exist so that they get the text colour matching the item's current
        // selection state.
        updateColors();

        //Liaison event
        if(canBeSelected()) setOnTouchListener(new SwingGestureDetector(this, context));
        else {
            // Returning true consumes the touch, so a hidden event can never be selected.
            setOnTouchListener((v, event) -> true);
            // Only events that cannot be selected get the lock badge and the busy text.
            updatePrivacyDisplay();
        }
    }

    private void initLeftBorderLine() {
        View border = new View(getContext());
        border.setBackgroundColor(selectedBgColor);
        addView(border, new LayoutParams(SwingConvert.dpValueOf(2, getContext()), LayoutParams.MATCH_PARENT));
    }

    private void initIcon() {
        Bitmap bitmap = eventItem.getEventImage();
        // Without an image no icon view is created, icon stays null, and the first label then
        // starts at the top.
        if (bitmap != null) {
            icon = new ImageView(getContext());
            icon.setId(ICON_ID);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            int size = SwingConvert.dpValueOf(ICON_SIZE, getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.topMargin = SwingConvert.dpValueOf(3, getContext());
            params.leftMargin = SwingConvert.dpValueOf(5, getContext());

            icon.setImageBitmap(bitmap);
            icon.setLayoutParams(params);

            addView(icon);
        }
    }

    private void initLabel() {
        int lastLabel = -1;
        for (String line : eventItem.getEventTextLines()) {
            int lineNumber = eventItem.getEventTextLines().indexOf(line);
            // Text line i takes its font size from event line i of the tab item, so that list
            // needs at least as many entries as there are text lines.
            SwingCalendarEventLine eventLine = eventItem.getTabItem().getEventLines().get(lineNumber);

            TextView label = new TextView(getContext());
            // The label gets its own hash code as id so that the next label can refer to it in its
            // BELOW rule.
            label.setId(label.hashCode());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = SwingConvert.dpValueOf(5, getContext());
            params.rightMargin = SwingConvert.dpValueOf(5, getContext());
            // Builds a vertical chain: each later line sits below the previous label, and the
            // first sits below the icon when there is one.
            if (lineNumber > 0) {
                params.addRule(RelativeLayout.BELOW, lastLabel);
            }
            else if (icon != null) {
                params.addRule(RelativeLayout.BELOW, ICON_ID);
            }

            label.setText(line);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setTextSize(SwingConvert.spFontSize(eventLine.getFontSize()));
            label.setTextColor(UNSELECTED_TEXT_COLOR);
            label.setTypeface(lineNumber == 0 ? SwingFontManager.DEFAULT_BOLD : SwingFontManager.DEFAULT_REGULAR);

            addView(label, params);
            labels.add(label);

            lastLabel = label.hashCode();

            //Cacher l'intitulé des events privés d'une autre personne
            if (lineNumber == 0 && !canBeSelected()) {
                // updatePrivacyDisplay later sets the same text and trims to one label, so these
                // events only ever show this single line.
                label.setText(SwingLanguage.getInstance().getTextWithKey("App_CalendarEventBusy", SwingLanguageKeys.App_CalendarEventBusy));
                break; //On arrête d'ajouter les autres lignes
            }
        }
    }

    public void updateColors() {
        // The selected look needs both the item's selected flag and a privacy level that allows
        // selection; everything else gets the tint.
        if (eventItem.isSelected() && canBeSelected()) {
            setBackgroundColor(selectedBgColor);
            for(TextView label : labels) label.setTextColor(Color.WHITE);
        }
        else {
            setBackgroundColor(alphaBgColor);
            for(TextView label : labels) label.setTextColor(UNSELECTED_TEXT_COLOR);
        }
    }

    private void initLockIcon() {
        lockIcon = new ImageView(getContext());
        lockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        int size = SwingConvert.dpValueOf(14, getContext());
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_BOTTOM);

        Drawable lockDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.event_lock);
        lockIcon.setImageDrawable(lockDrawable);
        lockIcon.setLayoutParams(params);
        // Hidden by default; updatePrivacyDisplay is the only place that shows it.
        lockIcon.setVisibility(View.GONE);
        addView(lockIcon);
    }

    //Mets à jour le cadenas et l'intitulé en fonction du niveau de confidentialité de l'event
    private void updatePrivacyDisplay() {
        int margin = SwingConvert.dpValueOf(10, getContext());
        if (eventItem.isAllDayEvent())
            margin = SwingConvert.dpValueOf(6, getContext());

        ((LayoutParams)lockIcon.getLayoutParams()).setMargins(margin, margin, margin, margin);

        // Visible for every privacy level except Public.
        int visibility = eventItem.getPrivacyLevel() != SwingCalendarEventPrivacyLevel.Public ? View.VISIBLE : View.GONE;
        lockIcon.setVisibility(visibility);
        lockIcon.setColorFilter(eventItem.isSelected() ? Color.WHITE : UNSELECTED_TEXT_COLOR);

        // Guards events with no text lines; otherwise the first label gets the busy text and every
        // later label is removed both from the layout and from the list, keeping the two in step.
        if (labels.size() > 0) {
            labels.get(0).setText(SwingLanguage.getInstance().getTextWithKey("App_CalendarEventBusy", SwingLanguageKeys.App_CalendarEventBusy));
            while (labels.size() > 1) {
                // Removing index 1 repeatedly shifts the next label into that slot, so the loop
                // ends with only the first label left.
                removeView(labels.get(1));
                labels.remove(1);
            }
        }
    }

    private boolean canBeSelected() {
        return eventItem.getPrivacyLevel() != SwingCalendarEventPrivacyLevel.PrivateSomeoneElse;
    }

    @Override
    public void didMakeGesture(SwingGestureDetector.SwingGestureEvent gestureEvent) {
        SwingGestureDetector.SwingGestureTouchEventType eventType = gestureEvent.getEventType();
        // A single tap reports the event with false and a double tap with true; any other gesture
        // type is ignored.
        if (eventType == SwingGestureDetector.SwingGestureTouchEventType.Single_Tap)
            eventListener.eventDidSelect(eventItem, false);
        else if (eventType == SwingGestureDetector.SwingGestureTouchEventType.Double_Tap)
            eventListener.eventDidSelect(eventItem, true);
    }
}
