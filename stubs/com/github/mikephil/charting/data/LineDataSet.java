// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. The entries of a line chart, with how the line joins them.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends BarLineScatterCandleBubbleDataSet<Entry> {

    /**
     * LINEAR: straight segments. STEPPED: horizontal then vertical. CUBIC_BEZIER: a smooth curve
     * through the points. HORIZONTAL_BEZIER: a curve leaving and reaching each point horizontally.
     */
    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
    }

    private boolean drawCircles = true;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }
}
