/*
 * Shows a horizontal day bar with a "<" button on the left, a ">" button on the right and a
 * centred date label between them. The constructor reads the theme colours and then builds the
 * three child views. setSelectedDate stores the date and redraws the label. A button click shifts
 * the stored date by daysNavigationInterval days and passes it to the listener, but the label
 * changes only when setSelectedDate is called again. A date must be set before the first click or
 * redraw, and a listener must be set before any click, because neither path checks for null.
 */
package telroRo.swingCalendar.forms.swingCalendarDayView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.elratix.swingmobilelib.R;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingCalendarDaySelectionViewV4 extends RelativeLayout implements View.OnClickListener {
    private SwingCalendarDaySelectionListener listener;
    private AppCompatButton previousButton;
    private AppCompatButton nextButton;
    private AppCompatTextView dateLabel;
    private LocalDateTime selectedDate;
    /**
     * Number of days one button press moves the date, e.g. 1 steps day by day and 7 steps week by
     * week.
     */
    private int daysNavigationInterval;
    /**
     * todayTextColor is used when the shown date is the current date, and textColor is used
     * otherwise.
     */
    private int textColor,todayTextColor;
    private SwingUITheme uiTheme;

    public SwingCalendarDaySelectionViewV4(int daysNavigationInterval,SwingUITheme uiTheme,Context context){
        super(context);
        this.uiTheme = uiTheme;
        this.daysNavigationInterval = daysNavigationInterval;
        this.setBackgroundColor(uiTheme.getParameterAsUIColor("Calendar","DaySelection.Background.Color","#EEEEEE"));
        textColor = uiTheme.getParameterAsUIColor("Calendar","DaySelection.Text.Color","#000000");
        todayTextColor = uiTheme.getParameterAsUIColor("Calendar","DaySelection.TodayText.Color","#26A3E6");
        // The label stays empty until setSelectedDate is called, because initDisplay sets no text.
        initDisplay();
    }

    private void initDisplay() {
        //Previous button
        previousButton = new AppCompatButton(this.getContext());
        // The id is required: the label's RIGHT_OF rule refers to it, and onClick uses it to tell
        // the two buttons apart.
        previousButton.setId(R.id.swingcalendarview_daydisplay_selection_bt_prev);
        previousButton.setBackgroundColor(Color.TRANSPARENT);
        previousButton.setText("<");
        previousButton.setTextSize(SwingConvert.spFontSize(20f));
        previousButton.setOnClickListener(this);
        // A fixed 50dp-wide button at full bar height is pinned to the left edge; the next button
        // mirrors it on the right.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SwingConvert.dpValueOf(50,this.getContext()),RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        previousButton.setLayoutParams(layoutParams);
        this.addView(previousButton);

        //Next button
        nextButton = new AppCompatButton(this.getContext());
        nextButton.setId(R.id.swingcalendarview_daydisplay_selection_bt_next);
        nextButton.setBackgroundColor(Color.TRANSPARENT);
        nextButton.setText(">");
        nextButton.setTextSize(SwingConvert.spFontSize(20f));
        nextButton.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(SwingConvert.dpValueOf(50,this.getContext()),RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButton.setLayoutParams(layoutParams2);
        this.addView(nextButton);

        //Date text view
        dateLabel = new AppCompatTextView(this.getContext());
        dateLabel.setTextSize(SwingConvert.spFontSize(uiTheme.getParameterAsFloat("Calendar","DaySelection.DateLabel.FontSize","16")));
        dateLabel.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        dateLabel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        // These two rules stretch the label across the space left between the buttons. They work
        // only because both buttons carry the ids used here.
        layoutParams3.addRule(RelativeLayout.RIGHT_OF,R.id.swingcalendarview_daydisplay_selection_bt_prev);
        layoutParams3.addRule(RelativeLayout.LEFT_OF,R.id.swingcalendarview_daydisplay_selection_bt_next);
        dateLabel.setLayoutParams(layoutParams3);
        this.addView(dateLabel);
    }

    public void setListener(SwingCalendarDaySelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectedDate(LocalDateTime selectedDate) {
        this.selectedDate = selectedDate;
        updateDisplay();
    }

    private void updateDisplay() {
        // The pattern gives the full weekday name, the day number, the short month name and the
        // four-digit year.
        dateLabel.setText(SwingConvert.localDateTimeToString(selectedDate,"EEEE d MMM yyyy"));
        // Only the date part is compared, so any time on the current day gets the today colour.
        if(selectedDate.toLocalDate().isEqual(LocalDate.now())){
            dateLabel.setTextColor(todayTextColor);
        }else{
            dateLabel.setTextColor(textColor);
        }
    }

    @Override
    public void onClick(View v) {
        // A click from any other view leaves the date unchanged but still notifies the listener.
        if(v.getId()==R.id.swingcalendarview_daydisplay_selection_bt_prev){ //Previous
            selectedDate = selectedDate.minusDays(daysNavigationInterval);
        }else if(v.getId()==R.id.swingcalendarview_daydisplay_selection_bt_next){ //Next
            selectedDate = selectedDate.plusDays(daysNavigationInterval);
        }
        // The label is not refreshed here; it keeps the old date until the owner calls
        // setSelectedDate with the new one.
        listener.daySelectionDidChange(selectedDate);
    }
}
