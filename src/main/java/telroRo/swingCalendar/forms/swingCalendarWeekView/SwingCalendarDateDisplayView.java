/*
 * Draws a date header cell itself: a vertical gradient background from the theme tint color, a day
 * label at the left, a date label at the right and a thin black line on both side edges. The two
 * TextViews are never added as children. Instead they are measured and laid out once, then drawn
 * by translating the canvas in onDraw. Setting new text on a label that already has text swaps in
 * a fresh TextView and clears the measured flag, so the next draw measures it again.
 */
package telroRo.swingCalendar.forms.swingCalendarWeekView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;

/**
 * View for displaying a date in a 3D fashion.
 */
public class SwingCalendarDateDisplayView extends View {

    /**
     * Own selection flag behind the isSelected and setSelected overrides; neither calls super, so
     * View's built-in selected state is not changed.
     */
    private boolean isSelected;
    private TextView dayLabel;
    private TextView dateLabel;

    private Paint linePaint;

    private int margin;
    private int tintColor;
    /**
     * Height the gradient is built for, regardless of the size the shader factory receives.
     */
    private int frameHeight;

    /**
     * True once both labels have been measured and laid out; cleared when a label is replaced with
     * new text.
     */
    private boolean labelHasMeasured;

    public SwingCalendarDateDisplayView(int height, int textSize, Typeface fontFamily, int margin,
                                        SwingUITheme uiTheme, Context context) {
        super(context);
        this.frameHeight = height;

        SwingUIThemeControl themeControl = uiTheme.themeControl("Calendar");
        // Fallback tint used when the theme has no Calendar control; the control's own parameter
        // lookup also defaults to it.
        String tintColorString = "996699";
        if (themeControl != null) {
            tintColorString = themeControl.
                    controlParameter("DateDisplayView.TintColor", "996699");
        }

        this.tintColor = SwingConvert.stringToUIColor(tintColorString);

        initDisplay(textSize, fontFamily, margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measureTextLabels();

        //draw labels
        float x = margin;
        // Centers vertically on the day label's height, and the date label reuses the same y.
        float y = (getHeight() - this.dayLabel.getHeight()) / 2.0f;
        drawLabel(dayLabel, x, y, canvas);

        // Right-aligns the date label inside the margin. For example, width 100, margin 5 and
        // label width 20 give x = 75.
        x = getWidth() - margin - dateLabel.getWidth();
        drawLabel(dateLabel, x, y, canvas);

        //draw lines
        canvas.drawLine(0, 0, 0, getHeight(), linePaint);
        // Right-edge border; the line before it draws the left edge, both with the 0.5 px black
        // linePaint.
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), linePaint);
    }

    private void drawLabel(TextView label, float x, float y, Canvas canvas) {
        // Saving and restoring around the translate keeps the offset from carrying into later
        // drawing.
        canvas.save();
        canvas.translate(x, y);
        label.draw(canvas);
        canvas.restore();
    }

    /**
     * UNSPECIFIED specs let each label take its natural text size. Laying it out at the origin
     * gives it the width and height that onDraw then positions by translating.
     */
    public void measureTextLabels() {
        if (!labelHasMeasured) {
            //measure day label
            int widthMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMS =  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            dayLabel.measure(heightMS, widthMS);
            dayLabel.layout(0, 0, dayLabel.getMeasuredWidth(), dayLabel.getMeasuredHeight());

            //measure date label
            widthMS =  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            heightMS =  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            dateLabel.measure(widthMS, heightMS);
            dateLabel.layout(0, 0, dateLabel.getMeasuredWidth(), dateLabel.getMeasuredHeight());

            labelHasMeasured = true;
        }
    }

    private void initDisplay(int labelsTextSize, Typeface font, int margin) {
        this.margin = margin;

        //init the main display for this view
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The gradient runs from 0 to frameHeight with color stops at 0, 1%, 9% and 100%.
                // With frameHeight 40, the top is 20% darker, 10% darker at 0.4 px and the plain
                // tint from 3.6 px down. REPEAT tiles the gradient if the view is taller.
                LinearGradient linearGradient = new LinearGradient(0, 0, 0, frameHeight,
                        new int[]{SwingConvert.darken(tintColor, 0.2f),
                                SwingConvert.darken(tintColor, 0.1f),
                                tintColor, tintColor},
                        new float[] {0, 0.01f, 0.09f, 1},
                        Shader.TileMode.REPEAT);
                return linearGradient;
            }
        };

        PaintDrawable backgroundDrawable = new PaintDrawable();
        backgroundDrawable.setShape(new RectShape());
        backgroundDrawable.setShaderFactory(shaderFactory);
        setBackgroundDrawable(backgroundDrawable);

        //init label
        this.dayLabel = new TextView(getContext());
        this.dayLabel.setBackgroundColor(Color.TRANSPARENT);
        this.dayLabel.setTextColor(Color.WHITE);
        this.dayLabel.setShadowLayer(1,0, 1, Color.BLACK);
        this.dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsTextSize);
        this.dayLabel.setTypeface(font);

        this.dateLabel =  new TextView(getContext());
        this.dateLabel.setBackgroundColor(Color.TRANSPARENT);
        this.dateLabel.setTextColor(Color.WHITE);
        this.dateLabel.setShadowLayer(1,0, 1, Color.BLACK);
        this.dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsTextSize);
        this.dateLabel.setTypeface(font);

        //init lines
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setColor(Color.BLACK);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(0.5f);
        
        setBackgroundDrawable(backgroundDrawable);
    }

    public TextView getDayLabel() {
        return dayLabel;
    }

    public TextView getDateLabel() {
        return dateLabel;
    }

    @Override
    public boolean isSelected() {
        return this.isSelected;
    }

    /**
     * Sets new short day label name, re-creates the old label with new text.
     * @param shortDayName New text to be displayed.
     */
    public void setDayLabel(String shortDayName) {
        // An empty label is updated in place. Once it has text, it is replaced by a new TextView
        // with the same size and typeface, and the measured flag is cleared so onDraw measures the
        // new text.
        if (dayLabel.getText().length() > 0) {
            TextView newLabel = new TextView(getContext());
            newLabel.setBackgroundColor(Color.TRANSPARENT);
            newLabel.setTextColor(Color.WHITE);
            newLabel.setShadowLayer(1, 0, 1, Color.BLACK);
            // getTextSize returns pixels, so COMPLEX_UNIT_PX keeps the size unchanged.
            newLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayLabel.getTextSize());
            newLabel.setTypeface(dayLabel.getTypeface());
            newLabel.setText(shortDayName);
            this.dayLabel = newLabel;
            labelHasMeasured = false;
        }
        this.dayLabel.setText(shortDayName);
    }

    /**
     * Sets new date label name, re-creates the old label with new text.
     * @param dateNumber New text to be displayed.
     */
    public void setDateLabel(String dateNumber) {
        if (dateLabel.getText().length() > 0) {
            TextView newLabel = new TextView(getContext());
            newLabel.setBackgroundColor(Color.TRANSPARENT);
            newLabel.setTextColor(Color.WHITE);
            newLabel.setShadowLayer(1, 0, 1, Color.BLACK);
            newLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateLabel.getTextSize());
            newLabel.setTypeface(dateLabel.getTypeface());
            newLabel.setText(dateNumber);
            this.dateLabel = newLabel;
            labelHasMeasured = false;
        }
        this.dateLabel.setText(dateNumber);
    }

    /**
     * Swaps the label directly without clearing labelHasMeasured, so a label passed here is drawn
     * with whatever layout it already has.
     */
    public void setDayLabel(TextView dayLabel) {
        this.dayLabel = dayLabel;
    }

    public void setDateLabel(TextView dateLabel) {
        this.dateLabel = dateLabel;
    }

    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
