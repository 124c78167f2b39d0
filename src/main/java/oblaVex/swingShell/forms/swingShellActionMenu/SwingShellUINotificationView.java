/*
 * Draws a small badge: a rounded border with a thin black shadow, a vertical gradient fill inset
 * by the border width, and centred white text. Colours, corner radius and border width come from
 * the theme's NotificationView parameters, with a fixed fallback when there is no theme. onMeasure
 * sizes the view from the text width and font height plus padding, border and shadow, and makes it
 * square for one-character text. onDraw derives every rectangle from that measured size. setText
 * re-measures at once, while the font setters only ask for a redraw.
 */
package oblaVex.swingShell.forms.swingShellActionMenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * View NOTIFICATION
 */
public class SwingShellUINotificationView extends View {

    /**
     * Raw pixels, not dp, added on each side of the text.
     */
    private static final int VIEW_HORIZONTAL_SIDE_PADDING = 7;
    private static final int VIEW_VERTICAL_SIDE_PADDING = 1;
    /**
     * Shadow blur radius. One pixel of room is reserved on each side, and the drawing is shifted
     * by the same amount.
     */
    private static final int VIEW_SHADOW_RADIUS = 1;

    private SwingUITheme uiTheme;
    private String text;
    /**
     * Last size chosen in onMeasure, returned by getCurrentWidth and getCurrentHeight.
     */
    private int measuredWidth;
    private int measuredHeight;

    private Typeface font;
    private float fontSize;

    private int firstBgGradientColor;
    private int secondBgGradientColor;

    private int cornerRadius;
    private int borderWidth;
    private int borderColor;

    public SwingShellUINotificationView(Context context, String text, Typeface typeface, float fontSize, SwingUITheme uiTheme) {
        super(context);
        // Null text is stored as empty, so measuring and drawing never see null.
        this.text = (text != null) ? text : "";
        this.font = typeface;
        this.fontSize = fontSize;
        this.uiTheme = uiTheme;
        this.initDisplay();
    }

    private void initDisplay() {
        // Each value falls back to the same default whether the theme is missing or lacks the key.
        // Corner radius and border width are read as dp and converted to pixels.
        this.firstBgGradientColor = SwingConvert.stringToUIColor(((this.uiTheme != null) ? this.uiTheme.getParameterAsString("NotificationView", "GradientBackground.FirstColor", "FF0404") : "FF0404"));
        this.secondBgGradientColor = SwingConvert.stringToUIColor(((this.uiTheme != null) ? this.uiTheme.getParameterAsString("NotificationView", "GradientBackground.SecondColor", "FF0404") : "FF0404"));
        this.cornerRadius = SwingConvert.dpValueOf(SwingConvert.stringToInteger(((this.uiTheme != null) ? this.uiTheme.getParameterAsString("NotificationView", "CornerRadius", "11") : "11")), this.getContext());
        this.borderWidth = SwingConvert.dpValueOf(SwingConvert.stringToInteger(((this.uiTheme != null) ? this.uiTheme.getParameterAsString("NotificationView", "Border.Width", "2") : "2")), this.getContext());
        this.borderColor = SwingConvert.stringToUIColor(((this.uiTheme != null) ? this.uiTheme.getParameterAsString("NotificationView", "Border.Color", "FF0404") : "FF0404"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(this.font);
        textPaint.setTextSize(this.fontSize);

        // Example: text 20 px wide with a 2 px border gives 20 + 14 + 4 = 38, then 40 after the
        // shadow margin.
        int calculatedWidth = (int) (textPaint.measureText(this.text) + VIEW_HORIZONTAL_SIDE_PADDING * 2) + this.borderWidth * 2;
        int calculatedHeight = (int) (textPaint.descent() - textPaint.ascent() + VIEW_VERTICAL_SIDE_PADDING * 2) + this.borderWidth * 2;

        calculatedWidth += VIEW_SHADOW_RADIUS * 2;
        calculatedHeight += VIEW_SHADOW_RADIUS * 2;

        // A single character makes the badge square, so 30 by 24 becomes 30 by 30.
        if (this.text.length() == 1) {
            calculatedWidth = Math.max(calculatedWidth, calculatedHeight);
            calculatedHeight = Math.max(calculatedWidth, calculatedHeight);
        }

        this.measuredWidth = this.getMeasurement(widthMeasureSpec, calculatedWidth);
        this.measuredHeight = this.getMeasurement(heightMeasureSpec, calculatedHeight);
        this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }

    /**
     * Follows the parent's constraint: EXACTLY forces the given size, AT_MOST caps the preferred
     * size at it, and UNSPECIFIED keeps the preferred size.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement;
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }
        return measurement;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The shadow margin is removed from both sides, so the border rectangle fits once the
        // canvas is shifted by the shadow radius.
        int bgHeight = this.getMeasuredHeight() - VIEW_SHADOW_RADIUS * 2;
        int bgWidth = this.getMeasuredWidth() - VIEW_SHADOW_RADIUS * 2;
        // The gradient runs from top to bottom over the background height, from the second theme
        // colour to the first.
        Shader shader = new LinearGradient(0, 0, 0, bgHeight,secondBgGradientColor  , firstBgGradientColor, Shader.TileMode.MIRROR);
        bgPaint.setShader(shader);
        bgPaint.setDither(true);
        bgPaint.setStyle(Paint.Style.FILL);

        // The border paint keeps the default fill style, so the border is a filled rounded
        // rectangle. The smaller gradient fill covers it except for a band one border width wide.
        borderPaint.setStrokeWidth(this.borderWidth);
        borderPaint.setColor(this.borderColor);
        borderPaint.setShadowLayer(VIEW_SHADOW_RADIUS,0,0, Color.BLACK);

        // The fill rectangle is the border rectangle shrunk by the border width on each side. It
        // is later shifted by the border width so it sits inside the border.
        RectF bgRect = new RectF(0, 0 , bgWidth - (this.borderWidth * 2), bgHeight - (this.borderWidth * 2));
        RectF borderRect = new RectF(0, 0, bgWidth, bgHeight);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(this.font);
        textPaint.setTextSize(this.fontSize);

        // The text layout width is the background width minus the horizontal padding, clamped at
        // zero, so a very small view still gets a valid layout.
        int w = bgWidth - VIEW_HORIZONTAL_SIDE_PADDING * 2;
        int h = w - (this.borderWidth * 2);

        // Text is centred and ellipsized at the end when it does not fit the layout width.
        StaticLayout textLayout = new StaticLayout(this.text, 0, this.text.length(), textPaint,
                (w >= 0) ? w : 0, Layout.Alignment.ALIGN_CENTER, 1f,1f, false, TextUtils.TruncateAt.END,(h >= 0) ? h : 0);

        // Shifts all drawing by the shadow radius, so the shadow has room at the top and left
        // edges.
        canvas.translate(VIEW_SHADOW_RADIUS, VIEW_SHADOW_RADIUS);
        canvas.drawRoundRect(borderRect, this.cornerRadius, this.cornerRadius, borderPaint);

        // save and restore keep the border-width shift from moving the text.
        canvas.save();
        canvas.translate(this.borderWidth, this.borderWidth);
        canvas.drawRoundRect(bgRect, this.cornerRadius, this.cornerRadius, bgPaint);
        canvas.restore();

        canvas.save();
        // Centres the text block inside the border rectangle, using the layout's own width and
        // height.
        canvas.translate(borderRect.width()/2 - textLayout.getWidth() / 2f, borderRect.height()/2 - textLayout.getHeight() / 2f);
        textLayout.draw(canvas);
        canvas.restore();

    }

    public void setText(String text) {
        this.text = (text != null) ? text : "";
        // Measures with no constraint, so getCurrentWidth and getCurrentHeight reflect the new
        // text before the next layout pass.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        this.measure(unspecified, unspecified);
        this.postInvalidate();
    }

    public void setFont(Typeface font) {
        // A null font falls back to the default regular typeface.
        this.font = (font != null) ? font : SwingFontManager.DEFAULT_REGULAR;
        this.postInvalidate();
    }

    /**
     * Only redraws; the measured size stays as it was until the next measure pass.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        this.postInvalidate();
    }

    public int getCurrentWidth(){
        return this.measuredWidth;
    }

    public int getCurrentHeight(){
        return this.measuredHeight;
    }
}
