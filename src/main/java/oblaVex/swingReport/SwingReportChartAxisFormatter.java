/*
 * Chart value formatter that labels a chart from the rows of a data table. Axis positions map to
 * row indexes, and bars are labelled by finding the row whose y field matches the bar value.
 */
package oblaVex.swingReport;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataRowCollection;

public class SwingReportChartAxisFormatter extends ValueFormatter {

    private SwingDataRowCollection rows;
    private String yValueFieldName;
    private String xValueFieldName;
    private String textValueFieldName;

    public SwingReportChartAxisFormatter(SwingDataRowCollection rows, String xField, String yField, String textField) {
        super();
        this.rows = rows;
        xValueFieldName = xField;
        yValueFieldName = yField;
        textValueFieldName = textField;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // The axis value is truncated to a row index, so 2.7 reads row 2's x field.
        return rows.get((int)value).fieldValueAsStringByName(xValueFieldName);
    }

    @Override
    public String getBarLabel(BarEntry barEntry) {
        for(SwingDataRow row : rows) {
            try{
                // The first row whose y field, read as an integer, equals the bar's float Y wins,
                // so a bar at 3.5 never matches.
                if(row.fieldValueAsIntegerByName(yValueFieldName) == barEntry.getY()) {
                    return row.fieldValueAsStringByName(textValueFieldName);
                }
            }
            catch(Exception e) {
                // A row whose fields cannot be read is printed and skipped; with no match the
                // label is empty.
                e.printStackTrace();
            }
        }
        return "";
    }
}
