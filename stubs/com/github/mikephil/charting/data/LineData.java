// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. The data of a line chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends BarLineScatterCandleBubbleData<LineDataSet> {
    public LineData(List<LineDataSet> dataSets) {
        super(dataSets);
    }
}
