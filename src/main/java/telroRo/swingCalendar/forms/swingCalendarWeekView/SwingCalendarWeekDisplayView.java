/*
 * Builds the week grid as a table of seven day cells, each given the shared theme. The cells are
 * laid out as one full-width row followed by three rows of two. The list of cells keeps creation
 * order, and displayDaysOfWeek uses that order to give each cell the next consecutive date
 * starting from a chosen day.
 */
package telroRo.swingCalendar.forms.swingCalendarWeekView;

import android.content.Context;
import android.graphics.Color;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;

import oblaVex.swingUITheme.SwingUITheme;

public class SwingCalendarWeekDisplayView extends TableLayout
{
    private SwingUITheme uiTheme;

    private ArrayList<SwingCalendarWeekDisplayDayView> dayViews =  new ArrayList<>();

    public SwingCalendarWeekDisplayView(SwingUITheme swingUITheme, Context context)
    {
        super(context);

        uiTheme = swingUITheme;

        this.setBackgroundColor(Color.TRANSPARENT);
        initDayViews();
    }

    private void initDayViews()
    {
        this.setStretchAllColumns(true);
        // Zero height with weight 1 gives every table row an equal share of the table's height.
        LayoutParams tableRowParams = new LayoutParams(0, 0);
        tableRowParams.weight = 1;
        TableRow.LayoutParams weekDayParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        weekDayParams.weight = 1;

        // 1 + 2 + 2 + 2 gives the seven cells filled by displayDaysOfWeek.
        TableRow dayRow1 = new TableRow(getContext());
        dayRow1.addView(addDayView(weekDayParams));
        dayRow1.setLayoutParams(tableRowParams);
        addView(dayRow1);

        TableRow dayRow2 = new TableRow(getContext());
        dayRow2.addView(addDayView(weekDayParams));
        dayRow2.addView(addDayView(weekDayParams));
        dayRow2.setLayoutParams(tableRowParams);
        addView(dayRow2);

        TableRow dayRow3 = new TableRow(getContext());
        dayRow3.addView(addDayView(weekDayParams));
        dayRow3.addView(addDayView(weekDayParams));
        dayRow3.setLayoutParams(tableRowParams);
        addView(dayRow3);

        TableRow dayRow4 = new TableRow(getContext());
        dayRow4.addView(addDayView(weekDayParams));
        dayRow4.addView(addDayView(weekDayParams));
        dayRow4.setLayoutParams(tableRowParams);
        addView(dayRow4);
    }

    /**
     * Cells join dayViews in creation order, which becomes their day offset from the chosen date.
     */
    private SwingCalendarWeekDisplayDayView addDayView(TableRow.LayoutParams weekDayParams)
    {
        SwingCalendarWeekDisplayDayView dayView = new SwingCalendarWeekDisplayDayView(uiTheme, getContext());
        dayView.setLayoutParams(weekDayParams);
        dayViews.add(dayView);

        return dayView;
    }

    public ArrayList<SwingCalendarWeekDisplayDayView> getDayViews() {
        return dayViews;
    }

    public void displayDaysOfWeek(LocalDateTime chosenDate)
    {
        // The walk starts at the chosen date itself, not at the start of a calendar week.
        LocalDateTime day = LocalDateTime.from(chosenDate);
        for (SwingCalendarWeekDisplayDayView dayView : dayViews)
        {
            // Only the first cell matches the chosen date, so it is the one drawn as selected. The
            // flag must be set before setDate, which reads it.
            dayView.setSelectedDate(day.toLocalDate().isEqual(chosenDate.toLocalDate()));
            dayView.setDate(day);
            day = day.plusDays(1);
        }
    }
}
