// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. The entries of a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends BarLineScatterCandleBubbleDataSet<BarEntry> {
    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
