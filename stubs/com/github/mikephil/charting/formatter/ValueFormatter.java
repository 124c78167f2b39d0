// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. Turns chart values into the texts drawn on the axes and above the bars. Every
// default goes through getFormattedValue.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.math.BigDecimal;

public abstract class ValueFormatter {

    /**
     * The value with at most two decimals and no trailing zeros: 20.0 gives "20", 2.5 gives "2.5".
     */
    public String getFormattedValue(float value) {
        BigDecimal rounded = new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (rounded.signum() == 0) return "0";
        return rounded.toPlainString();
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }

    public String getPointLabel(Entry entry) {
        return getFormattedValue(entry.getY());
    }
}
