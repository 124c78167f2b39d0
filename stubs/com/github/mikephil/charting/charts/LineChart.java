// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. Draws each data set as one line in its colour through its entries, joined as its
// mode says, with optional circles on the points and value texts over them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    // in dp
    private static final float LINE_WIDTH_DP = 2f;
    private static final float CIRCLE_RADIUS_DP = 4f;
    private static final float VALUE_SPACING_DP = 5f;
    // how far the control points of a cubic curve reach towards the neighbouring points
    private static final float CUBIC_INTENSITY = 0.2f;

    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected float getXPadding() {
        return 0f;
    }

    @Override
    protected boolean includesZero() {
        return false;
    }

    @Override
    protected float getTopRoom() {
        float room = 0f;
        if (data == null) return room;
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            Paint.FontMetrics metrics = textPaint(set.getValueTypeface(), set.getValueTextSize(), set.getValueTextColor()).getFontMetrics();
            room = Math.max(room, metrics.descent - metrics.ascent + dpToPx(VALUE_SPACING_DP));
        }
        return room;
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dpToPx(LINE_WIDTH_DP));
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        for (LineDataSet set : data.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) continue;
            float[] xs = new float[count];
            float[] ys = new float[count];
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                xs[i] = pixelX(entry.getX());
                ys[i] = pixelY(entry.getY());
            }
            Path path = new Path();
            path.moveTo(xs[0], ys[0]);
            for (int i = 1; i < count; i++) {
                switch (set.getMode()) {
                    case STEPPED:
                        path.lineTo(xs[i], ys[i - 1]);
                        path.lineTo(xs[i], ys[i]);
                        break;
                    case CUBIC_BEZIER: {
                        int before = Math.max(i - 2, 0);
                        int after = Math.min(i + 1, count - 1);
                        path.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * CUBIC_INTENSITY,
                                ys[i - 1] + (ys[i] - ys[before]) * CUBIC_INTENSITY,
                                xs[i] - (xs[after] - xs[i - 1]) * CUBIC_INTENSITY,
                                ys[i] - (ys[after] - ys[i - 1]) * CUBIC_INTENSITY,
                                xs[i], ys[i]);
                        break;
                    }
                    case HORIZONTAL_BEZIER: {
                        float middle = (xs[i - 1] + xs[i]) / 2f;
                        path.cubicTo(middle, ys[i - 1], middle, ys[i], xs[i], ys[i]);
                        break;
                    }
                    default:
                        path.lineTo(xs[i], ys[i]);
                        break;
                }
            }
            // The whole line is stroked in the set's first colour here, whereas MPAndroidChart
            // draws a linear line whose set has several colours segment by segment, each in its
            // entry's colour.
            linePaint.setColor(set.getColor(0));
            canvas.drawPath(path, linePaint);
            if (set.isDrawCirclesEnabled()) {
                float radius = dpToPx(CIRCLE_RADIUS_DP);
                for (int i = 0; i < count; i++) {
                    // Circles take the set's line colours in this stub, whereas MPAndroidChart
                    // fills them from a separate circle colour list (setCircleColor) and by
                    // default also draws a hole in each.
                    circlePaint.setColor(set.getColor(i));
                    canvas.drawCircle(xs[i], ys[i], radius, circlePaint);
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        float spacing = dpToPx(VALUE_SPACING_DP);
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            Paint paint = textPaint(set.getValueTypeface(), set.getValueTextSize(), set.getValueTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float descent = paint.getFontMetrics().descent;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                if (entry.getY() < getAxisLeft().getAxisMinimum() || entry.getY() > getAxisLeft().getAxisMaximum()) continue;
                String label = set.getValueFormatter().getPointLabel(entry);
                if (label == null) continue;
                canvas.drawText(label, pixelX(entry.getX()), pixelY(entry.getY()) - spacing - descent, paint);
            }
        }
    }
}
