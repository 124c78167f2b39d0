// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. A chart with a horizontal axis and vertical axes, drawn on a Canvas. It
// needs no window: getChartBitmap draws it into a new bitmap of the view's size from any thread,
// once layout has given it a size.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<?>> extends View {
    // space between the parts of the chart, in dp
    private static final float SPACING_DP = 5f;

    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    // in dp
    private float extraBottomOffset = 0f;
    private float extraLeftOffset = 0f;

    // the x range shown, set by notifyDataSetChanged
    protected float xLow;
    protected float xHigh;
    // the area inside the axes while drawing
    protected final RectF content = new RectF();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Computes the ranges again from the data and the axis settings, then asks for a redraw.
     */
    public void notifyDataSetChanged() {
        if (data != null && data.getEntryCount() > 0) {
            float xPadding = getXPadding();
            xLow = data.getXMin() - xPadding;
            xHigh = data.getXMax() + xPadding;
            if (xHigh - xLow == 0f) {
                xLow -= 0.5f;
                xHigh += 0.5f;
            }
            float yMin = data.getYMin();
            float yMax = data.getYMax();
            if (includesZero()) {
                yMin = Math.min(0f, yMin);
                yMax = Math.max(0f, yMax);
            }
            axisLeft.calculate(yMin, yMax);
            axisRight.calculate(yMin, yMax);
        }
        invalidate();
    }

    /**
     * In dp.
     */
    public void setExtraBottomOffset(float offset) {
        this.extraBottomOffset = offset;
    }

    /**
     * In dp.
     */
    public void setExtraLeftOffset(float offset) {
        this.extraLeftOffset = offset;
    }

    /**
     * A new ARGB_8888 bitmap of the view's size with the background and the chart drawn on it.
     */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = getBackground();
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        onDraw(canvas);
        return bitmap;
    }

    /** How far the x range reaches beyond the first and last entries. */
    protected abstract float getXPadding();

    /** Whether the y range always holds 0 (bars grow from 0). */
    protected abstract boolean includesZero();

    /** Height needed above the data for the texts drawn over it, in pixels. */
    protected abstract float getTopRoom();

    /** Draws the entries inside the content area (the canvas is clipped to it). */
    protected abstract void drawData(Canvas canvas);

    /** Draws the value texts of the entries, which may reach outside the content area. */
    protected abstract void drawValues(Canvas canvas);

    protected float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    protected float pixelX(float x) {
        return content.left + (x - xLow) / (xHigh - xLow) * content.width();
    }

    protected float pixelY(float y) {
        float min = axisLeft.getAxisMinimum();
        float max = axisLeft.getAxisMaximum();
        return content.bottom - (y - min) / (max - min) * content.height();
    }

    protected Paint textPaint(android.graphics.Typeface typeface, float sizeDp, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(dpToPx(sizeDp));
        paint.setColor(color);
        return paint;
    }

    /**
     * The values where a vertical axis has its labels and grid lines: labelCount values evenly
     * spread from its minimum to its maximum.
     */
    private static float[] yLabelValues(YAxis axis) {
        int count = axis.getLabelCount();
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = count == 1 ? min : min + i * (max - min) / (count - 1);
        }
        return values;
    }

    /**
     * The x values that get a label: whole numbers inside the data's x range, at most about
     * labelCount intervals apart from the first.
     */
    private List<Float> xLabelValues() {
        List<Float> values = new ArrayList<>();
        float first = (float) Math.ceil(data.getXMin());
        float last = (float) Math.floor(data.getXMax());
        if (last < first) return values;
        float step = Math.max(1f, (float) Math.ceil((last - first) / xAxis.getLabelCount()));
        for (float x = first; x <= last; x += step) {
            values.add(x);
        }
        return values;
    }

    private static float widestLabel(YAxis axis, float[] values, Paint paint) {
        float widest = 0f;
        for (float value : values) {
            widest = Math.max(widest, paint.measureText(axis.getValueFormatter().getAxisLabel(value, axis)));
        }
        return widest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0 || getWidth() == 0 || getHeight() == 0) return;

        float spacing = dpToPx(SPACING_DP);
        Paint leftPaint = textPaint(axisLeft.getTypeface(), axisLeft.getTextSize(), axisLeft.getTextColor());
        Paint rightPaint = textPaint(axisRight.getTypeface(), axisRight.getTextSize(), axisRight.getTextColor());
        Paint xPaint = textPaint(xAxis.getTypeface(), xAxis.getTextSize(), xAxis.getTextColor());
        Paint legendPaint = textPaint(legend.getTypeface(), legend.getTextSize(), legend.getTextColor());
        float[] leftValues = yLabelValues(axisLeft);
        float[] rightValues = yLabelValues(axisRight);
        List<Float> xValues = xLabelValues();

        Paint.FontMetrics xMetrics = xPaint.getFontMetrics();
        float xLabelHeight = xMetrics.descent - xMetrics.ascent;
        Paint.FontMetrics leftMetrics = leftPaint.getFontMetrics();
        Paint.FontMetrics legendMetrics = legendPaint.getFontMetrics();
        float legendHeight = legendMetrics.descent - legendMetrics.ascent;

        XAxis.XAxisPosition position = xAxis.getPosition();
        boolean xLabelsBelow = xAxis.isEnabled() && (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED);
        boolean xLabelsAbove = xAxis.isEnabled() && (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED);

        float left = dpToPx(extraLeftOffset) + spacing;
        if (axisLeft.isEnabled()) left += widestLabel(axisLeft, leftValues, leftPaint) + spacing;
        float right = getWidth() - spacing;
        if (axisRight.isEnabled()) right -= widestLabel(axisRight, rightValues, rightPaint) + spacing;
        float top = Math.max(spacing + (leftMetrics.descent - leftMetrics.ascent) / 2f, spacing + getTopRoom());
        if (xLabelsAbove) top += xLabelHeight + spacing;
        float bottom = getHeight() - dpToPx(extraBottomOffset) - spacing;
        if (legend.isEnabled()) bottom -= legendHeight + spacing;
        if (xLabelsBelow) bottom -= xLabelHeight + spacing;
        content.set(left, top, right, bottom);
        if (content.width() <= 0 || content.height() <= 0) return;

        // grid lines
        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dpToPx(1f));
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            setGridStyle(gridPaint, axisLeft);
            for (float value : leftValues) {
                float y = pixelY(value);
                canvas.drawLine(content.left, y, content.right, y, gridPaint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            setGridStyle(gridPaint, xAxis);
            for (float value : xValues) {
                float x = pixelX(value);
                canvas.drawLine(x, content.top, x, content.bottom, gridPaint);
            }
        }

        // axis lines
        gridPaint.setPathEffect(null);
        if (axisLeft.isEnabled()) {
            gridPaint.setColor(axisLeft.getGridColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, gridPaint);
        }
        if (axisRight.isEnabled()) {
            gridPaint.setColor(axisRight.getGridColor());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, gridPaint);
        }
        if (xAxis.isEnabled()) {
            gridPaint.setColor(xAxis.getGridColor());
            if (xLabelsBelow || position == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, gridPaint);
            }
            if (xLabelsAbove || position == XAxis.XAxisPosition.TOP_INSIDE) {
                canvas.drawLine(content.left, content.top, content.right, content.top, gridPaint);
            }
        }

        // entries
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();
        drawValues(canvas);

        // labels of the vertical axes, centred on their grid lines
        if (axisLeft.isEnabled()) {
            leftPaint.setTextAlign(Paint.Align.RIGHT);
            drawYLabels(canvas, axisLeft, leftValues, leftPaint, content.left - spacing);
        }
        if (axisRight.isEnabled()) {
            rightPaint.setTextAlign(Paint.Align.LEFT);
            drawYLabels(canvas, axisRight, rightValues, rightPaint, content.right + spacing);
        }

        // labels of the horizontal axis, centred under (or over) their x
        if (xAxis.isEnabled()) {
            xPaint.setTextAlign(Paint.Align.CENTER);
            List<Float> baselines = new ArrayList<>();
            if (xLabelsBelow) baselines.add(content.bottom + spacing - xMetrics.ascent);
            if (xLabelsAbove) baselines.add(content.top - spacing - xMetrics.descent);
            if (position == XAxis.XAxisPosition.BOTTOM_INSIDE) baselines.add(content.bottom - spacing - xMetrics.descent);
            if (position == XAxis.XAxisPosition.TOP_INSIDE) baselines.add(content.top + spacing - xMetrics.ascent);
            for (float value : xValues) {
                String label = xAxis.getValueFormatter().getAxisLabel(value, xAxis);
                if (label == null) continue;
                for (float baseline : baselines) {
                    canvas.drawText(label, pixelX(value), baseline, xPaint);
                }
            }
        }

        // legend: a square of each data set's first colour and its label, under the chart
        if (legend.isEnabled()) {
            float x = content.left;
            float legendBottom = getHeight() - dpToPx(extraBottomOffset) - spacing;
            Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (Object item : data.getDataSets()) {
                BarLineScatterCandleBubbleDataSet<?> set = (BarLineScatterCandleBubbleDataSet<?>) item;
                boxPaint.setColor(set.getColor(0));
                canvas.drawRect(x, legendBottom - legendHeight * 0.8f, x + legendHeight * 0.8f, legendBottom, boxPaint);
                x += legendHeight * 0.8f + spacing;
                String label = set.getLabel() != null ? set.getLabel() : "";
                canvas.drawText(label, x, legendBottom - legendMetrics.descent, legendPaint);
                x += legendPaint.measureText(label) + 2 * spacing;
            }
        }
    }

    private void setGridStyle(Paint paint, AxisBase axis) {
        paint.setColor(axis.getGridColor());
        paint.setPathEffect(axis.getGridDashPathEffect());
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float[] values, Paint paint, float x) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float centreToBaseline = -(metrics.ascent + metrics.descent) / 2f;
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        for (float value : values) {
            String label = axis.getValueFormatter().getAxisLabel(value, axis);
            if (label == null) continue;
            float y = content.bottom - (value - min) / (max - min) * content.height();
            canvas.drawText(label, x, y + centreToBaseline, paint);
        }
    }
}
