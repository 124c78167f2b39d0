/*
 * Builds the header above a month grid: a centered month-and-year label on top and a row of seven
 * weekday labels, Monday first, beneath it. The label text is set either by setSelectedDate or by
 * monthHasChanged, the callback through which month changes are reported. Both format the month's
 * full standalone name in the device locale, followed by a space and the year. Colors and the font
 * name are read from the UI theme, with fallbacks.
 */
package telroRo.swingCalendar.forms.swingCalendarMonthViewV4;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Locale;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.Month;
import org.threeten.bp.format.TextStyle;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingCalendarMonthSelectionViewV4 extends LinearLayout implements SwingCalendarMonthListenerV4 {

    /**
     * Theme source for background, text color and font; kept so initDayViews can read it too.
     */
    private SwingUITheme uiTheme;
    private AppCompatTextView monthLabel;
    private LinearLayout monthContainer;
    /**
     * Last date passed to setSelectedDate; monthHasChanged updates the label but leaves this field
     * unchanged.
     */
    private LocalDateTime selectedDate;

    public SwingCalendarMonthSelectionViewV4(SwingUITheme uiTheme, Context context) {
        super(context);
        this.uiTheme = uiTheme;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(uiTheme.getParameterAsUIColor("Calendar", "MonthSelection.Background.Color", "#EEEEEE"));
        initDisplay();
    }

    private void initDisplay() {
        String fontName = uiTheme.getParameterAsString("Calendar", "MonthView.DayDisplayView.FontName", "");
        monthLabel = new AppCompatTextView(getContext());
        monthLabel.setTextSize(SwingConvert.spFontSize(16));
        monthLabel.setTypeface(SwingFontManager.getFont(fontName, getContext()));
        monthLabel.setTextColor(uiTheme.getParameterAsUIColor("Calendar", "MonthSelection.Text.Color", "#000000"));
        monthLabel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(monthLabel, llParams);

        monthContainer = new LinearLayout(getContext());
        monthContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 7, with each day label at weight 1 and width 0, splits the row into
        // seven equal columns.
        monthContainer.setWeightSum(7);
        llParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(monthContainer, llParams);

        initDayViews();
    }

    private void initDayViews() {
        // Insertion order fixes the column order, Monday through Sunday; each text comes from
        // SwingLanguage by a name and a language key.
        ArrayList<String> dayLabels = new ArrayList<>(7);
        dayLabels.add(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_mgMonday", SwingLanguageKeys.App_Monday));
        dayLabels.add(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_mgTuesday", SwingLanguageKeys.App_Tuesday));
        dayLabels.add(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_mgWednesday", SwingLanguageKeys.App_Wednesday));
        dayLabels.add(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_mgThursday", SwingLanguageKeys.App_Thursday));
        dayLabels.add(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_mgFriday", SwingLanguageKeys.App_Friday));
        dayLabels.add(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_mgSaturday", SwingLanguageKeys.App_Saturday));
        dayLabels.add(SwingLanguage.getInstance().getTextWithKey("SwingCalendarView_mgSunday", SwingLanguageKeys.App_Sunday));

        for (String label : dayLabels) {
            String txt = label;
            // On screens under seven inches only the first letter is shown, uppercased, so a name
            // starting with "m" becomes "M".
            if (SwingDeviceInfo.getScreenDiagonalInch(getContext()) < 7) {
                txt = txt.substring(0, 1).toUpperCase();
            }
            TextView lbDay = new TextView(getContext());
            lbDay.setText(txt);
            lbDay.setTextSize(SwingConvert.spFontSize(12));
            lbDay.setTypeface(SwingFontManager.getFont(uiTheme.getParameterAsString("Calendar", "MonthView.DayDisplayView.FontName", ""), getContext()));
            lbDay.setGravity(Gravity.CENTER);
            // Single line with end ellipsis keeps long day names from wrapping inside the narrow
            // columns.
            lbDay.setSingleLine();
            lbDay.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams llParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            monthContainer.addView(lbDay, llParams);
        }

    }

    /**
     * Stores the date and refreshes the label; the date must be non-null because updateDisplay
     * reads its month and year.
     */
    public void setSelectedDate(LocalDateTime date) {
        this.selectedDate = date;
        updateDisplay();
    }

    private void updateDisplay() {
        String month = selectedDate.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault());
        monthLabel.setText(month + " " + selectedDate.getYear());
    }

    @Override
    public void monthHasChanged(Month selectedMonth, int selectedYear) {
        String month = selectedMonth.getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault());
        monthLabel.setText(month + " " + selectedYear);
    }
}
