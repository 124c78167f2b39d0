// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. A vertical axis, on the left or the right of the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
