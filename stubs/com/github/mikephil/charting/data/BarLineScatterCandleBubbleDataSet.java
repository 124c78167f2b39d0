// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. A list of entries with its label, colours and value text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineScatterCandleBubbleDataSet<E extends Entry> {
    protected List<E> values;
    protected String label;
    protected List<Integer> colors = new ArrayList<>();
    protected boolean drawValues = true;
    protected ValueFormatter valueFormatter;
    protected Typeface valueTypeface;
    // in dp
    protected float valueTextSize = 10f;
    protected int valueTextColor = Color.BLACK;

    public BarLineScatterCandleBubbleDataSet(List<E> values, String label) {
        this.values = values != null ? values : new ArrayList<>();
        this.label = label;
        colors.add(Color.rgb(70, 130, 180));
    }

    public int getEntryCount() {
        return values.size();
    }

    public E getEntryForIndex(int index) {
        return values.get(index);
    }

    public String getLabel() {
        return label;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /**
     * One colour for every entry.
     */
    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    /**
     * One colour per entry, reused from the start when there are more entries than colours. An
     * empty or null list keeps the current colours.
     */
    public void setColors(List<Integer> colors) {
        if (colors == null || colors.isEmpty()) return;
        this.colors = new ArrayList<>(colors);
    }

    public int getColor(int index) {
        Integer color = colors.get(index % colors.size());
        return color != null ? color : Color.BLACK;
    }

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

    public void setValueTypeface(Typeface typeface) {
        this.valueTypeface = typeface;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    /**
     * The size in dp.
     */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
