/*
 * A view for a single hour cell that holds its date-time and shows one of two background colours
 * depending on whether it is a working hour; when selected, it uses a matching second pair of
 * colours.
 */
package telroRo.swingCalendar.forms.swingCalendarWeekViewV4;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import org.threeten.bp.LocalDateTime;

import oblaVex.swingUtils.SwingConvert;

public class WeekDayHourView extends View {

    private LocalDateTime dateTime;
    private boolean selected;
    private boolean workingHour;

    public WeekDayHourView(Context context, LocalDateTime dateTime, boolean workingHour) {
        super(context);
        this.dateTime = dateTime;
        this.workingHour = workingHour;

        setBackgroundColor(workingHour ? Color.WHITE : SwingConvert.stringToUIColor("#EEEEEE"));
    }

    public LocalDateTime getDateTime() {
        return dateTime;
    }

    /**
     * Selected cells take a separate colour for working and for non-working hours, so the two
     * kinds stay distinguishable while selected.
     */
    private void updateBackground(){
        if (selected){
            int R = workingHour ? 232 : 215;
            int G = workingHour ? 244 : 226;
            int B = workingHour ? 255 : 234;
            setBackgroundColor(Color.rgb(R, G, B));
        } else {
            setBackgroundColor(workingHour ? Color.WHITE : SwingConvert.stringToUIColor("#EEEEEE"));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The field is stored and the background is redrawn here, without calling the superclass,
        // so the base View's selected state stays unchanged.
        this.selected = selected;
        updateBackground();
    }
}
