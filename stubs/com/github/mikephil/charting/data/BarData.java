// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. The data of a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends BarLineScatterCandleBubbleData<BarDataSet> {
    public BarData(List<BarDataSet> dataSets) {
        super(dataSets);
    }
}
