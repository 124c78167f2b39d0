// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. An axis: its range, its labels and its grid lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private static final int MAX_LABEL_COUNT = 25;

    protected ValueFormatter valueFormatter;
    protected int labelCount = 6;
    protected boolean drawGridLines = true;
    protected DashPathEffect gridDashPathEffect = null;
    protected int gridColor = Color.GRAY;
    protected boolean customAxisMin = false;
    protected boolean customAxisMax = false;
    protected float axisMinimum = 0f;
    protected float axisMaximum = 0f;

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /**
     * The formatter that was set, or one showing the plain value.
     */
    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            valueFormatter = new ValueFormatter() {
            };
        }
        return valueFormatter;
    }

    /**
     * Kept between 1 and 25 (a negative count becomes 1).
     */
    public void setLabelCount(int count) {
        this.labelCount = Math.max(1, Math.min(MAX_LABEL_COUNT, count));
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGridDashedLine(DashPathEffect effect) {
        this.gridDashPathEffect = effect;
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /**
     * Sets the range from the data for each end that was not set by hand. An empty range is
     * widened by one on each side so the data still has a height.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = customAxisMax ? axisMaximum : dataMax;
        if (max - min == 0f) {
            if (!customAxisMax) max += 1f;
            if (!customAxisMin || max - min == 0f) min -= 1f;
        }
        axisMinimum = min;
        axisMaximum = max;
    }
}
