/*
 * Draws the header for one list section: on a themed background, a short left text shows the
 * translated word for today or the weekday name, and a right-aligned text shows the full date.
 * Colors and font size come from the theme once, in the constructor; init fills the texts and
 * picks the color and can be called again to reuse the view for another section.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

@SuppressLint("ViewConstructor")
public class SwingCalendarListSectionView extends RelativeLayout {

    private TextView leftTextView;
    private TextView rightTextView;

    private int textColor;

    private int todayTextColor;

    private float fontSize;

    public SwingCalendarListSectionView(SwingUITheme swingUITheme, Context context) {
        super(context);

        // The event cell anchors its row below this id, so the header must carry it for the row to
        // be placed under it.
        setId(R.id.swingcalendarview_listview_cell_section);
        initDisplay(swingUITheme);
    }

    private void initDisplay(SwingUITheme swingUITheme) {
        // Same inset on both sides, converted to pixels so it scales with screen density.
        final int marginHorizontalDp = 15;
        final int marginHorizontalPx = SwingConvert.dpValueOf(marginHorizontalDp, getContext());

        final int backgroundColor = swingUITheme.getParameterAsUIColor("Calendar", "ListView.Section.BackgroundColor", "E0E0E0");
        setBackgroundColor(backgroundColor);

        textColor = swingUITheme.getParameterAsUIColor("Calendar", "ListView.Section.TextColor", "000000");
        todayTextColor = swingUITheme.getParameterAsUIColor("Calendar", "ListView.TodayText.Color", "26A3E6");

        fontSize = swingUITheme.getParameterAsFloat("Calendar","ListView.DateDisplayView.FontSize", "15");

        leftTextView = new TextView(getContext());
        leftTextView.setTextColor(textColor);
        leftTextView.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        leftTextView.setTextSize(SwingConvert.spFontSize(fontSize));
        leftTextView.setGravity(Gravity.LEFT);

        // Fixed width of 110 dp for the left text.
        LayoutParams leftTextViewParams = new LayoutParams(SwingConvert.dpValueOf(110, getContext()), LayoutParams.WRAP_CONTENT);
        leftTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftTextViewParams.leftMargin = marginHorizontalPx;
        leftTextView.setLayoutParams(leftTextViewParams);

        rightTextView = new TextView(getContext());
        rightTextView.setTextColor(textColor);
        rightTextView.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        rightTextView.setTextSize(SwingConvert.spFontSize(fontSize));
        rightTextView.setGravity(Gravity.RIGHT);

        // The right view spans the full width, but its text is right-aligned so it appears only at
        // the right edge, inset by the margin.
        LayoutParams rightTextViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rightTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightTextViewParams.rightMargin = marginHorizontalPx;
        rightTextView.setLayoutParams(rightTextViewParams);

        addView(leftTextView);
        addView(rightTextView);
    }

    public void init(SwingCalendarListSection section) {

        // Today's section shows a translated "today" text in place of the weekday name; other
        // sections show the abbreviated weekday from pattern EEE.
        String sectionLeftText = section.isToday()
                ? SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_mgToday", SwingLanguageKeys.App_Today)
                : SwingConvert.localDateTimeToString(section.getDate(), "EEE");

        // Day, short month name and four-digit year, shown whether or not the section is today.
        String sectionRightText = SwingConvert.localDateTimeToString(section.getDate(), "d MMM yyyy");

        leftTextView.setText(sectionLeftText);
        rightTextView.setText(sectionRightText);

        // Both colors are set in every call, so reusing the view for a non-today section clears an
        // earlier today color.
        if (section.isToday()) {
            leftTextView.setTextColor(todayTextColor);
            rightTextView.setTextColor(todayTextColor);
        } else {
            leftTextView.setTextColor(textColor);
            rightTextView.setTextColor(textColor);
        }
    }
}
