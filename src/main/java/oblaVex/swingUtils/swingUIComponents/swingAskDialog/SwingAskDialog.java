/*
 * Builds and shows a dark popup anchored to a view, holding a title and up to three stacked answer
 * buttons (No, Yes, Cancel, in that order), and reports the user's choice to a listener.
 * setAskDialogDisplayConfig must be called first: it builds the layout, then calls create(), and
 * the onCreate hook wires click handling onto the added buttons and installs the layout as
 * content. A click reports the matching answer and dismisses; any other dismissal reports a
 * cancel, and the eventDone flag keeps a button click from also being reported as a cancel. The
 * background is an inner ShapeDrawable that paints a rounded box with an arrow rising from its
 * top-left edge.
 */
package oblaVex.swingUtils.swingUIComponents.swingAskDialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telroRo.swingButtonAutoBg.SwingButtonAutoBg;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.swingUIComponents.swingPopupWindow.SwingPopupWindow;

public class SwingAskDialog extends SwingPopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    /**
     * Used only by the BELOW rules that chain each widget under the one above it in this layout.
     */
    private final int ID_TITLE = 1;
    private final int ID_BTN_NO = 2;
    private final int ID_BTN_YES = 3;
    private final int ID_BTN_CANCEL = 4;

    private SwingAppliData appliData;
    private Context context;
    private RelativeLayout layDialog;
    private TextView tvTitle;
    private SwingButtonAutoBg btYes, btNo, btCancel;
    private SwingAskDialogListener listener;
    private int shapeOutlineColor, shapeFillingColor;
    /**
     * Set on a button click so the dismiss that follows does not also report a cancel; stays false
     * for outside dismissals.
     */
    private boolean eventDone;

    public SwingAskDialog(SwingAppliData appliData, View anchor) {
        super(anchor);
        this.appliData = appliData;
        this.context = anchor.getContext();

        this.eventDone = false;

        this.shapeOutlineColor = Color.argb(160, 255, 255, 255);
        this.shapeFillingColor = Color.argb(220, 20, 20, 20);

        // Registers this object so dismissals not caused by a button still reach the listener as a
        // cancel.
        setOnDismissListener(this);
    }

    public void setListener(SwingAskDialogListener listener) {
        this.listener = listener;
    }

    /**
     * All three buttons are built every time, and each is added to the layout only when enabled;
     * every widget is 290dp wide.
     */
    public void setAskDialogDisplayConfig(String title, boolean enableBtYes, boolean enableBtNo, boolean enableBtCancel) {
        int dialogWidth = SwingConvert.dpValueOf(290, this.context);
        int interMargin = SwingConvert.dpValueOf(10, this.context);

        this.layDialog = new RelativeLayout(this.context);
        this.layDialog.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Software rendering is forced here because the drawable only paints its gradient when the
        // canvas is not hardware accelerated.
        SwingDeviceInfo.disableHardwareAcceleration(this.layDialog);

        // A stroke width of 0 gives Android's hairline border, and the non-zero gradient colour
        // turns on the top-quarter gradient.
        ArrowShapeDrawable arrowShapeDrawable = new ArrowShapeDrawable(new RectShape(), 0, this.shapeOutlineColor, Color.argb(200, 255, 255, 255), this.context);
        // getPaint() returns the same Paint the drawable keeps as its fill paint, so this sets the
        // box's fill colour.
        arrowShapeDrawable.getPaint().setColor(this.shapeFillingColor);
        this.layDialog.setBackgroundDrawable(arrowShapeDrawable);

        // Padding keeps the content inside the drawn box: the top inset is the arrow height plus
        // the margin, and the other sides use the drawable's box margins plus the margin.
        this.layDialog.setPadding(arrowShapeDrawable.getDrawBoxLeftMargin() + interMargin, arrowShapeDrawable.getBottomArrow() + interMargin, arrowShapeDrawable.getDrawBoxRightMargin() + interMargin, arrowShapeDrawable.getDrawBoxBottomMargin() + interMargin);

        int btnVMargin = SwingConvert.dpValueOf(6, this.context);

        this.tvTitle = new TextView(this.context);
        this.tvTitle.setId(this.ID_TITLE);
        RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.tvTitle.setLayoutParams(tvTitleParams);
        this.tvTitle.setText(title);
        this.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        this.tvTitle.setTextColor(Color.rgb(230, 230, 230));
        this.tvTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        this.tvTitle.setShadowLayer(0.5f, 0.5f, 0.5f, Color.BLACK);

        this.layDialog.addView(this.tvTitle);

        this.btNo = new SwingButtonAutoBg(this.context);
        this.btNo.setId(this.ID_BTN_NO);
        RelativeLayout.LayoutParams btNoParams = new RelativeLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btNoParams.addRule(RelativeLayout.BELOW, this.ID_TITLE);
        btNoParams.setMargins(0, interMargin, 0, 0);
        this.btNo.setLayoutParams(btNoParams);
        this.btNo.setText(SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No));
        this.btNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        this.btNo.setTextColor(Color.WHITE);
        this.btNo.setBackgroundColor(Color.rgb(200, 50, 50), true, true);
        this.btNo.setPadding(0, btnVMargin, 0, btnVMargin);

        if (enableBtNo)
            this.layDialog.addView(this.btNo);

        this.btYes = new SwingButtonAutoBg(this.context);
        this.btYes.setId(this.ID_BTN_YES);
        RelativeLayout.LayoutParams btYesParams = new RelativeLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Each button is anchored below the nearest enabled widget above it; for example, with No
        // disabled, Yes sits directly under the title.
        btYesParams.addRule(RelativeLayout.BELOW, enableBtNo ? this.ID_BTN_NO : this.ID_TITLE);
        btYesParams.setMargins(0, interMargin, 0, 0);
        this.btYes.setLayoutParams(btYesParams);
        this.btYes.setText(SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes));
        this.btYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        this.btYes.setTextColor(Color.BLACK);
        this.btYes.setBackgroundColor(Color.rgb(170, 180, 220), true, true);
        this.btYes.setPadding(0, btnVMargin, 0, btnVMargin);

        if (enableBtYes)
            this.layDialog.addView(this.btYes);

        this.btCancel = new SwingButtonAutoBg(context);
        this.btCancel.setId(this.ID_BTN_CANCEL);
        RelativeLayout.LayoutParams btCancelParams = new RelativeLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Cancel checks Yes, then No, then the title: with Yes off and No on it goes under No, and
        // with both off it goes under the title.
        btCancelParams.addRule(RelativeLayout.BELOW, enableBtYes ? this.ID_BTN_YES : (enableBtNo ? this.ID_BTN_NO : this.ID_TITLE));
        btCancelParams.setMargins(0, interMargin, 0, 0);
        this.btCancel.setLayoutParams(btCancelParams);
        this.btCancel.setText(SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel));
        this.btCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        this.btCancel.setTextColor(Color.BLACK);
        this.btCancel.setBackgroundColor(Color.rgb(200, 200, 200), true, true);
        this.btCancel.setPadding(0, btnVMargin, 0, btnVMargin);

        if (enableBtCancel)
            this.layDialog.addView(this.btCancel);

        // Comes only after the layout is complete, since onCreate below needs layDialog set and
        // otherwise logs and returns.
        create();
    }

    /**
     * Only views actually added to the layout are children, and only those that are Buttons get
     * this listener, so disabled buttons are never wired.
     */
    @Override
    protected void onCreate() {
        if (this.layDialog == null) {
            Log.e("SwingMobile", "[SwingStudioPlayerSaveDialog]{@onCreate} layDialog is not defined !");
            return;
        }
        int btnCnt = this.layDialog.getChildCount();
        for (int i = 0; i < btnCnt; i++) {
            View view = this.layDialog.getChildAt(i);
            if (view instanceof Button)
                ((Button) view).setOnClickListener(this);
        }

        setContentView(this.layDialog);
    }

    /**
     * The listener is told first, then the popup is dismissed; with no listener set, eventDone
     * stays false and the popup remains open.
     */
    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            this.eventDone = true;
            // NO button click
            if (view == this.btNo)
                this.listener.onNoButtonClick(this.btNo);
                // YES button click
            else if (view == this.btYes)
                this.listener.onYesButtonClick(this.btYes);
                // Cancel button click
            else if (view == this.btCancel)
                this.listener.onCancel();
            else
                this.eventDone = false;
        }
        if (this.eventDone)
            dismiss();
    }

    /**
     * Fires for every dismissal, including the one after a button click; it sends a cancel only
     * when no button was reported.
     */
    @Override
    public void onDismiss() {
        if (!this.eventDone) {
            if (this.listener != null)
                this.listener.onCancel();
        }
    }

    /**
     * Class function:
     * - Arrow filling and border drawing (+ gradient filling for top of arrow).
     */
    private class ArrowShapeDrawable extends ShapeDrawable {
        /**
         * Height of the arrow above the box; the box's top edge is drawn at this y.
         */
        private int bottomArrow;
        /**
         * Insets between the canvas edges and the box outline, converted from dp like bottomArrow.
         */
        private int drawBoxLeftMargin, drawBoxRightMargin, drawBoxBottomMargin;
        private Paint fillpaint, strokepaint, gradientpaint;
        private boolean useGradient;
        private int topGradientColor;
        private Context context;

        public ArrowShapeDrawable(Shape shape, int strokeWidth, int strokeColor, int gradientColor, Context context) {
            super(shape);
            this.context = context;
            this.bottomArrow = SwingConvert.dpValueOf(22, this.context);
            this.drawBoxLeftMargin = SwingConvert.dpValueOf(6, this.context);
            this.drawBoxRightMargin = SwingConvert.dpValueOf(15, this.context);
            this.drawBoxBottomMargin = SwingConvert.dpValueOf(15, this.context);
            this.fillpaint = getPaint();//Paint de remplissage de la forme
            // The shadow is drawn with the box fill, offset down and to the right.
            this.fillpaint.setShadowLayer(7.0f, 1.5f, 1.5f, Color.argb(180, 0, 0, 0));

            this.strokepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.strokepaint.setStyle(Paint.Style.STROKE);
            this.strokepaint.setStrokeWidth(strokeWidth);
            this.strokepaint.setColor(strokeColor);
            // A gradientColor of 0 disables the top gradient and leaves gradientpaint null.
            this.useGradient = (gradientColor != 0);
            if (this.useGradient) {
                this.topGradientColor = gradientColor;
                this.gradientpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.gradientpaint.setStyle(Paint.Style.FILL);
                this.gradientpaint.setColor(Color.WHITE);
            }
        }

        public int getBottomArrow() {
            return this.bottomArrow;
        }

        public int getDrawBoxLeftMargin() {
            return this.drawBoxLeftMargin;
        }

        public int getDrawBoxRightMargin() {
            return this.drawBoxRightMargin;
        }

        public int getDrawBoxBottomMargin() {
            return this.drawBoxBottomMargin;
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            // With bottomArrow at 22px (1x density), bottomExtremityWidth = (int)(2*14.67) = 29
            // and arrowWidth = 14. The arrow base therefore spans 14 + 29/2 = 28px, starting 20dp
            // right of the box's left edge, with its tip at y 0.
            int bottomExtremityWidth = (int) (2 * ((float) this.bottomArrow * (2f / 3f)));
            int hTipPos = SwingConvert.dpValueOf(20, this.context);
            int arrowWidth = (bottomExtremityWidth / 2);
            int minHBound = this.drawBoxLeftMargin;
            int maxHBound = canvas.getWidth() - this.drawBoxRightMargin;
            int maxVBound = canvas.getHeight() - this.drawBoxBottomMargin;
            // Arrow shape rendering:
            Path path = new Path();
            // Corners use 20px rectangles, giving 10px radii in raw pixels rather than dp; the
            // path runs clockwise from the top-left corner, up to the tip and around the box.
            path.arcTo(new RectF(minHBound, this.bottomArrow, minHBound + 20, this.bottomArrow + 20), 180, 90);
            path.lineTo(minHBound + hTipPos, this.bottomArrow);
            path.lineTo(minHBound + hTipPos + arrowWidth, 0);
            path.lineTo(minHBound + hTipPos + arrowWidth + bottomExtremityWidth / 2, this.bottomArrow);
            path.lineTo(maxHBound - 10, this.bottomArrow);
            path.arcTo(new RectF(maxHBound - 20, this.bottomArrow, maxHBound, this.bottomArrow + 20), 270, 90);
            path.lineTo(maxHBound, maxVBound - 10);
            path.arcTo(new RectF(maxHBound - 20, maxVBound - 20, maxHBound, maxVBound), 0, 90);
            path.lineTo(minHBound + 10, maxVBound);
            path.arcTo(new RectF(minHBound, maxVBound - 20, minHBound + 20, maxVBound), 90, 90);
            path.close();
            canvas.drawPath(path, this.fillpaint);
            // The gradient is painted only on a software canvas, clipped first to the arrow box
            // and then to the band from y 0 to a quarter of maxVBound.
            if (!SwingDeviceInfo.isHardwareAccelerated(canvas)) {
                canvas.save();
                canvas.clipPath(path);
                if (this.useGradient) {
                    int quarterHeight = maxVBound / 4;
                    Path gradientPath = new Path();
                    gradientPath.moveTo(minHBound, 0);
                    gradientPath.lineTo(maxHBound, 0);
                    gradientPath.lineTo(maxHBound, quarterHeight);
                    gradientPath.lineTo(minHBound, quarterHeight);
                    gradientPath.close();
                    canvas.save();
                    canvas.clipPath(gradientPath, Region.Op.INTERSECT);
                    // Fades vertically from topGradientColor to almost fully transparent black
                    // across that band.
                    this.gradientpaint.setShader(new LinearGradient(0, 0, 0, quarterHeight, this.topGradientColor, Color.argb(1, 0, 0, 0), Shader.TileMode.REPEAT));
                    canvas.drawPaint(this.gradientpaint);
                    canvas.restore();
                }
                canvas.restore();
            }
            // The border is stroked last so it lies over both the fill and the gradient.
            canvas.drawPath(path, this.strokepaint);
        }
    }
}
