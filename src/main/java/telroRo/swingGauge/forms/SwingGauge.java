/*
 * A custom Android view that draws a semicircular gauge with colored range sectors, a center hole,
 * a needle and eleven numeric labels. reloadRangesValues runs the configured query into
 * value/color points sorted ascending, and takes min and max from the first and last point. onDraw
 * recomputes its geometry from the view size on every pass, then draws ranges, hole, needle and
 * labels in that order. updateValue clamps the control's value into [min, max] before storing it
 * for the needle. The query and field setters must be called before reloadRangesValues.
 */
package telroRo.swingGauge.forms;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingGauge.classes.SwingGaugeRangeData;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.outline.SwingOutlineView;
import oblaVex.swingUtils.SwingConvert;

public class SwingGauge extends SwingOutlineView implements SwingControlInterface {

    /* Variables externes */
    private SwingControlProperties controlProperties;
    private SwingAppliData appliData;

    /* Default gauge values */
    private String rangesQuery;
    private String valueFieldName;
    private String colorFieldName;
    private String indicatorValueString;

    /* Gestion du dessin */
    private Paint indicatorPaint;
    private Paint textPaint;
    private Paint circlePaint;
    private Paint rangePaint;
    private RectF circleBounds;
    private RectF gaugeBounds;
    private float indicatorLength;
    private float margin;
    private float radius;
    private float textRadiusOffset;
    /**
     * Sorted ascending after each reload; element 0 only marks the start of the scale and never
     * gets a sector of its own.
     */
    private ArrayList<SwingGaugeRangeData> rangesValues = new ArrayList<>();
    /**
     * minValue and maxValue stay 0 until a reload returns rows, and keep their previous values
     * when a reload returns none.
     */
    private float minValue;
    private float maxValue;

    /* Constantes */
    private final float MARGIN_FACTOR = 0.12f;
    private final float MARGIN_MIN = 30;
    private final float LINE_WIDTH_FACTOR = 0.5f;
    private final int NUMBER_TEXT_VALUES = 10;
    private final float TEXT_RADIUS_OFFSET_MIN = 10;


    /* Constructeur */
    public SwingGauge(SwingAppliData appliData) {

        super(appliData.getActivity());

        this.appliData = appliData;
        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);

        this.controlProperties.setFrame(0, 0, 0, 0);

        setWillNotDraw(false);
        // The offscreen layer lets the CLEAR transfer mode of circlePaint erase only this view's
        // own pixels, leaving a transparent hole.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        /* Gestion du dessin */
        this.rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rangePaint.setStyle(Paint.Style.FILL);

        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.circlePaint.setColor(Color.TRANSPARENT);
        // With CLEAR, drawing this circle erases the sectors underneath; setCustomBackgroundColor
        // swaps this for a solid fill.
        this.circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        this.indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /* Gauge positionning */
    private void initPositions() {

        // Example for a 400x250 view: margin = max(250*0.12, 30) = 30, and radius = min(200-30,
        // 250-60) = 170. That gives gaugeBounds (30,30,370,370), whose upper half is drawn.
        this.margin = Math.min(getWidth(), getHeight()) * MARGIN_FACTOR;
        this.margin = Math.max(margin, MARGIN_MIN);

        this.radius = (float) Math.min((getWidth() / 2.0) - this.margin, getHeight() - this.margin * 2);

        this.gaugeBounds = new RectF(this.margin, this.margin, this.radius * 2 + this.margin, this.radius * 2 + this.margin);

        this.circleBounds = new RectF(this.gaugeBounds);
        // Insetting by half the radius on each side leaves a hole with half the gauge radius, here
        // 85. It is shifted down 2 px so it fully covers the sectors' flat bottom edge.
        this.circleBounds.inset(this.radius * LINE_WIDTH_FACTOR, this.radius * LINE_WIDTH_FACTOR);
        this.circleBounds.offset(0, 2);

        this.indicatorLength = (float) (this.radius * 0.75);

        // The stroke grows in steps of 2 per 100 px of radius: radius 170 gives ((int)1.7+1)*2 =
        // 4, and the label size becomes spFontSize(20).
        int strokeWidth = ((int) (this.radius / 100.0) + 1) * 2;
        this.indicatorPaint.setStrokeWidth(strokeWidth);
        this.textPaint.setTextSize(SwingConvert.spFontSize(strokeWidth + 16));

        // The label gap above the arc is radius/10, at least 10 and at most half the margin:
        // margin 30 and radius 170 give min(15, max(10, 17)) = 15.
        this.textRadiusOffset = Math.min(this.margin / 2, Math.max(TEXT_RADIUS_OFFSET_MIN, this.radius / 10));
    }

    /* OnDraw */
    @Override
    public void onDraw(Canvas canvas) {

        // Recomputing here lets the gauge follow size changes without a separate size callback.
        this.initPositions();

        canvas.save();
        this.centerGauge(canvas);

        // Order matters: the hole must cover the inner part of the sectors, and the needle and
        // labels come after it so they stay visible.
        this.drawRanges(canvas);
        this.drawWhiteCircle(canvas);

        /* Gestion indicateur / valeur */
        if (this.indicatorValueString != null && !this.indicatorValueString.isEmpty()) {
            this.drawIndicator(canvas);
        }

        // Each label value is rounded to an int. min 0, max 100 gives labels 0, 10, ..., 100.
        float range = (this.maxValue - this.minValue) / NUMBER_TEXT_VALUES;
        for (int i = 0; i <= NUMBER_TEXT_VALUES; i++) {

            this.drawText(canvas, Math.round(this.minValue + i * range));
        }

        canvas.restore();
    }

    private void centerGauge(Canvas canvas) {

        // The gauge occupies 2*(radius+margin) in width and 2*margin+radius in height, and half
        // the larger leftover is used to center it. The 400x250 example gives 0 and 20, so the
        // gauge moves down 10.
        float hTranslate = getWidth() - (this.radius + this.margin) * 2;
        float vTranslate = getHeight() - this.margin * 2 - this.radius;

        if (hTranslate > vTranslate) canvas.translate(hTranslate/2, 0);
        else canvas.translate(0, vTranslate/2);
    }

    private void drawRanges(Canvas canvas) {

        // Angles start at 180 (the left end) and grow clockwise over the top. Each sector runs
        // from the previous point to point i in point i's color: points 0, 50 and 100 give 0 to 90
        // degrees and 90 to 180 degrees.
        float currentAngle = 0;
        for (int i = 1; i < this.rangesValues.size(); i++) {

            SwingGaugeRangeData rangeData = this.rangesValues.get(i);

            // A transparent point keeps whatever color the paint last had, from the previous
            // sector or the paint's initial color.
            if (rangeData.getColor() != Color.TRANSPARENT) {
                this.rangePaint.setColor(rangeData.getColor());
            }

            float angle = rangeData.getValue() - this.minValue;
            float nextAngle = (angle * 180) / (this.maxValue - this.minValue);

            canvas.drawArc(this.gaugeBounds,180 + currentAngle, nextAngle - currentAngle,true, this.rangePaint);

            currentAngle = nextAngle;
        }
    }

    private void drawWhiteCircle(Canvas canvas) {
        // A filled half disc from 180 degrees sweeping 180 degrees covers the upper half of the
        // hole.
        canvas.drawArc(this.circleBounds,180, 180,true, this.circlePaint);
    }

    private void drawIndicator(Canvas canvas) {

        // indicatorValueString must be numeric text, because parseFloat throws otherwise.
        float indicatorValue = Float.parseFloat(this.indicatorValueString);

        // A value outside the scale draws no needle; updateValue clamps values so they land at the
        // ends instead.
        if (indicatorValue >= this.minValue && indicatorValue <= this.maxValue) {

            canvas.save();
            // Example: min 0, max 100 and value 25 give 180+45 = 225 degrees, turning the
            // horizontal line toward the upper left.
            canvas.rotate(180 + ((indicatorValue - this.minValue) / (this.maxValue - this.minValue)) * 180, this.gaugeBounds.centerX(), this.gaugeBounds.centerY());

            canvas.drawLine(this.gaugeBounds.centerX(), this.gaugeBounds.centerY(), this.gaugeBounds.centerX() + this.indicatorLength, this.gaugeBounds.centerY(), this.indicatorPaint);
            canvas.restore();
        }
    }

    private void drawText(Canvas canvas, int textValue) {

        float angle = textValue - this.minValue;
        float nextAngle = (angle * 180) / (this.maxValue - this.minValue);

        String str = String.valueOf(textValue);
        float measureText = this.textPaint.measureText(str);

        canvas.save();
        // Each label is drawn centered above the gauge top, then rotated about the center. At
        // value min the angle is -90, which places it at the left end.
        canvas.rotate(-90 + nextAngle, this.gaugeBounds.centerX(), this.gaugeBounds.centerY());
        canvas.drawText(str, this.gaugeBounds.centerX() - measureText / 2, this.margin - this.textRadiusOffset, this.textPaint);
        canvas.restore();
    }

    public void reloadRangesValues() {

        // Clearing first means a query with no rows leaves no sectors, while min and max keep
        // their old values.
        this.rangesValues.clear();

        String requestString = appliData.getTranslator().getTranslatedString(this.rangesQuery);
        SwingDatabaseQuery databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(requestString);
        while (databaseQuery.fetchQuery()) {

            float value = (float) databaseQuery.fieldValueAsDoubleByName(this.valueFieldName);

            // Rows with a null or empty color field fall back to white.
            int color = Color.WHITE;
            String colorAsString = databaseQuery.fieldValueAsStringByName(this.colorFieldName);
            if (colorAsString != null && !colorAsString.isEmpty()) {
                color = SwingConvert.stringToUIColor(colorAsString);
            }

            SwingGaugeRangeData rangeData = new SwingGaugeRangeData(value, color);
            this.rangesValues.add(rangeData);
        }

        /* Tri des plages par valeur croissante */
        Collections.sort(this.rangesValues, (rangeData1, rangeData2) -> Float.compare(rangeData1.getValue(), rangeData2.getValue()));

        if (this.indicatorValueString != null && !this.indicatorValueString.isEmpty()) {
            controlProperties.setInnerValue(appliData.getTranslator().getTranslatedString(this.indicatorValueString));
        }

        if (!this.rangesValues.isEmpty()) {
            SwingGaugeRangeData firstValue = this.rangesValues.get(0);
            this.minValue = firstValue.getValue();

            SwingGaugeRangeData lastValue = this.rangesValues.get(this.rangesValues.size() - 1);
            this.maxValue = lastValue.getValue();
        }

        // postInvalidate schedules onDraw even when called from a non-UI thread.
        postInvalidate();
    }

    /* Setters / Getters */
    public void setControlProperties(SwingControlProperties controlProperties) {
        this.controlProperties = controlProperties;
    }

    public String getRangesQuery() {
        return this.rangesQuery;
    }
    public void setRangesQuery(String rangesQuery) {
        this.rangesQuery = rangesQuery;
    }

    public String getValueFieldName() {
        return this.valueFieldName;
    }
    public void setValueFieldName(String valueFieldName) {
        this.valueFieldName = valueFieldName;
    }

    public String getColorFieldName() {
        return this.colorFieldName;
    }
    public void setColorFieldName(String colorFieldName) {
        this.colorFieldName = colorFieldName;
    }

    public String getIndicatorValueString() {
        return this.indicatorValueString;
    }
    public void setIndicatorValueString(String indicatorValueString) {
        this.indicatorValueString = indicatorValueString;
    }

    public void setIndicatorTextColor(int indicatorTextColor) {
        this.textPaint.setColor(indicatorTextColor);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorPaint.setColor(indicatorColor);
    }

    /**
     * Null keeps the transparent CLEAR hole. A color paints both the view background and the hole
     * in it, turning the hole into a solid disc of the same color.
     */
    public void setCustomBackgroundColor(Integer backgroundColor) {
        if (backgroundColor != null) {
            setBackgroundColor(backgroundColor);
            this.circlePaint.setColor(backgroundColor);
            this.circlePaint.setXfermode(null);
        }
    }

    /* SwingControlInterface implementation */
    @Override
    public SwingControlProperties getControlProperties() { return this.controlProperties; }

    @Override
    public void updateDisplay() { }

    @Override
    public void updateFrame() { }

    @Override
    public void updateImage() { }

    @Override
    public void viewActivation(boolean isActive) { }

    @Override
    public void updateValue() {

        // The control value must be numeric text. With min 0 and max 100, "130" is stored as
        // doubleToString(100), so innerValue holds the clamped text rather than the raw value.
        Float indicatorValue = Float.valueOf(this.controlProperties.getValue());
        if (indicatorValue < this.minValue) {
            this.indicatorValueString = SwingConvert.doubleToString(this.minValue);
        }
        else if (indicatorValue > this.maxValue) {
            this.indicatorValueString = SwingConvert.doubleToString(this.maxValue);
        }
        else {
            this.indicatorValueString = this.controlProperties.getValue();
        }

        this.controlProperties.setInnerValue(this.indicatorValueString);

        postInvalidate();
    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        return null;
    }

    @Override
    public void beginEdition() { }

    @Override
    public void endEdition() { }

    @Override
    public void release() { }
}
