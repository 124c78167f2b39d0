// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. The legend: the colour and the label of each data set, under the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
