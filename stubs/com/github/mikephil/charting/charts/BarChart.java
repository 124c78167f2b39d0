// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. Draws each entry as a bar from 0 to its value, in the data set's colour for that
// entry, with the formatter's bar label over it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    // share of the space between two x values that a bar fills
    private static final float BAR_WIDTH = 0.85f;
    // space between a bar and its label, in dp
    private static final float VALUE_SPACING_DP = 3f;

    public BarChart(Context context) {
        super(context);
    }

    @Override
    protected float getXPadding() {
        return 0.5f;
    }

    @Override
    protected boolean includesZero() {
        return true;
    }

    @Override
    protected float getTopRoom() {
        float room = 0f;
        if (data == null) return room;
        for (BarDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            Paint.FontMetrics metrics = textPaint(set.getValueTypeface(), set.getValueTextSize(), set.getValueTextColor()).getFontMetrics();
            room = Math.max(room, metrics.descent - metrics.ascent + dpToPx(VALUE_SPACING_DP));
        }
        return room;
    }

    /** The y the bars grow from: 0, or the nearest end of the axis when 0 is outside it. */
    private float baseValue() {
        return Math.max(getAxisLeft().getAxisMinimum(), Math.min(getAxisLeft().getAxisMaximum(), 0f));
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        float base = baseValue();
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                paint.setColor(set.getColor(i));
                float left = pixelX(entry.getX() - BAR_WIDTH / 2f);
                float right = pixelX(entry.getX() + BAR_WIDTH / 2f);
                float top = pixelY(Math.max(entry.getY(), base));
                float bottom = pixelY(Math.min(entry.getY(), base));
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        float spacing = dpToPx(VALUE_SPACING_DP);
        float base = baseValue();
        for (BarDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            Paint paint = textPaint(set.getValueTypeface(), set.getValueTextSize(), set.getValueTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                String label = set.getValueFormatter().getBarLabel(entry);
                if (label == null || label.length() == 0) continue;
                float x = pixelX(entry.getX());
                float baseline;
                if (entry.getY() >= base) {
                    baseline = pixelY(Math.min(entry.getY(), getAxisLeft().getAxisMaximum())) - spacing - metrics.descent;
                } else {
                    baseline = pixelY(Math.max(entry.getY(), getAxisLeft().getAxisMinimum())) + spacing - metrics.ascent;
                }
                canvas.drawText(label, x, baseline, paint);
            }
        }
    }
}
