package oblaVex.swingDataType;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * Shape filled with one paint and bordered with another. The border is drawn inside the bounds,
 * inset by half the stroke width, so it is not clipped at the edges.
 */
public class SwingStrokeShapeDrawable extends ShapeDrawable {
    private Paint fillPaint;
    private Paint strokePaint;

    public SwingStrokeShapeDrawable(Shape shape, Paint fillPaint, Paint strokePaint) {
        super(shape);
        this.fillPaint = fillPaint;
        this.strokePaint = strokePaint;
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // Fill
        shape.draw(canvas, fillPaint);

        // Border: the shape is shrunk by the stroke width and moved by half of it, then restored.
        // With a stroke of 2 on a 200x100 shape, the border is drawn on 1..199 by 1..99.
        float strokeWidth = strokePaint.getStrokeWidth();
        float width = shape.getWidth();
        float height = shape.getHeight();
        int saveCount = canvas.save();
        canvas.translate(strokeWidth / 2, strokeWidth / 2);
        shape.resize(width - strokeWidth, height - strokeWidth);
        shape.draw(canvas, strokePaint);
        shape.resize(width, height);
        canvas.restoreToCount(saveCount);
    }
}
