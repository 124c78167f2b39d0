/*
 * Builds a transparent overlay that holds a shadowed popup with a row of five glyph buttons, each
 * of which picks a drawing tool for the image editor. The constructor nests the views as overlay,
 * then popup, then a vertical container, then a horizontal bar. Every button sends its click
 * through btShapeDidClick, which maps the button id to a BottomBarToolTypeEnum value and passes
 * it, with the button's glyph text, to the listener. show places the popup above an anchor point
 * and makes the overlay visible, and a click that reaches the overlay itself hides it again
 * through closeRequest.
 */
package telroRo.swingImageEditor.forms.toolbars;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elratix.swingmobilelib.R;

import telroRo.swingImageEditor.forms.SwingImageEditorViewV5;

import oblaVex.swingUtils.SwingConvert;

public class SwingImageEditorShapeSettingsViewV5 extends RelativeLayout {

    /**
     * Button ids are set with setId and read back in btShapeDidClick. They name tools, not
     * positions, because the bar order is paint, text, circle, rectangle, arrow.
     */
    private final static int ID_PAINT     = 1;
    private final static int ID_TEXT      = 2;
    private final static int ID_ARROW     = 3;
    private final static int ID_RECTANGLE = 4;
    private final static int ID_CIRCLE    = 5;

    public SwingImageEditorShapeSettingsViewV5(Context context) {
        super(context);

        // A click that reaches the overlay itself hides it through closeRequest. The transparent
        // background keeps the content below visible.
        setOnClickListener((v) -> this.closeRequest());

        setBackgroundColor(Color.TRANSPARENT);

        popup = new RelativeLayout(context);
        popup.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_border_5));

        LinearLayout popupContainer = new LinearLayout(context);
        popupContainer.setOrientation(LinearLayout.VERTICAL);
        popupContainer.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams lpPopUpContainer = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // containerMargin already holds its value here, because field initializers run right after
        // super(context) and before the rest of this body.
        lpPopUpContainer.setMargins(containerMargin, containerMargin, containerMargin, containerMargin);
        popupContainer.setLayoutParams(lpPopUpContainer);

        LinearLayout buttonsBar = new LinearLayout(context);
        buttonsBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonsBar.setBackgroundColor(Color.TRANSPARENT);
        buttonsBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Typeface tfSolid =Typeface.createFromAsset(context.getAssets(),"fonts/fa-solid-900.ttf");
        Typeface tfRegular =Typeface.createFromAsset(context.getAssets(),"fonts/fa-regular-400.ttf");

        createShapeButton(context, tfSolid,   "\uf304", 0, ID_PAINT,     buttonsBar, false);
        createShapeButton(context, tfRegular, "\uf893", 0, ID_TEXT,      buttonsBar, true);
        createShapeButton(context, tfRegular, "\uf111", 0, ID_CIRCLE,    buttonsBar, true);
        createShapeButton(context, tfRegular, "\uf0c8", 0, ID_RECTANGLE, buttonsBar, true);
        // Only the arrow glyph is drawn rotated, by 45 degrees.
        createShapeButton(context, tfSolid,   "\uf30c", 45,ID_ARROW,     buttonsBar, true);

        popupContainer.addView(buttonsBar);
        popup.addView(popupContainer);

        this.addView(popup);
    }

    /**
     * Only the first button passes addSpace false, so it gets no left margin. The others get
     * shapeMargin*2, which is 0 px while shapeMargin is 0 dp.
     */
    private void createShapeButton(Context context, Typeface font, String text, float rotation, int id, LinearLayout container, boolean addSpace){
        Button bt = new Button(context);
        bt.setId(id);
        bt.setOnClickListener((v) -> btShapeDidClick(v));

        LinearLayout.LayoutParams lpBt = new LinearLayout.LayoutParams(shapeSize,shapeSize);
        lpBt.setMargins(addSpace?shapeMargin*2:0,0,0,0);
        bt.setLayoutParams(lpBt);
        bt.setText(text);
        bt.setBackgroundColor(Color.TRANSPARENT);
        bt.setTextColor(Color.parseColor("#636C74"));
        bt.setGravity(Gravity.CENTER);
        bt.setTypeface(font);
        bt.setRotation(rotation);
        bt.setTextSize(SwingConvert.spFontSize(26f));
        bt.setAllCaps(false);

        container.addView(bt);
    }

    public void show( float xAnchor, float yAnchor ){
        // Centers the popup horizontally on the anchor and sets its top popupHeight plus 20 dp
        // above the anchor. For example, with a width of 316 dp the left edge sits 158 dp left of
        // xAnchor.
        popup.setX(xAnchor-popupWidth/2);
        popup.setY(yAnchor - popupHeight - SwingConvert.dpValueOf(20, getContext()));
        this.setVisibility(View.VISIBLE);
    }

    public void closeRequest(){
        this.setVisibility(View.GONE);
    }

    /**
     * These values are converted to px through SwingConvert during field initialization, which
     * calls getContext(). That works only because super(context) has already run.
     */
    private int containerMargin = SwingConvert.dpValueOf(8,getContext());
    private int shapeSize = SwingConvert.dpValueOf(60, getContext());
    private int shapeMargin = SwingConvert.dpValueOf(0,getContext());

    private RelativeLayout popup;
    /**
     * In dp terms the width is 2*8 + 4*0 + 5*60 = 316 and the height is 8 + 60 = 68. show uses
     * these estimates rather than measured sizes, so they must change whenever the button size,
     * the button count or the margins change.
     */
    private int popupWidth = containerMargin*2+shapeMargin*4+shapeSize*5;
    private int popupHeight = containerMargin+shapeSize;

    private SwingImageEditorShapeSettingsListener listener;

    public void setListener(SwingImageEditorShapeSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Ids outside 1 to 5 match no case, and nothing is sent. setListener must have been called
     * before any button is clicked, because the listener is called directly.
     */
    private void btShapeDidClick(View view) {
        switch (view.getId()){
            case ID_PAINT: listener.shapeToolHasChanged(SwingImageEditorViewV5.BottomBarToolTypeEnum.Paint,((Button)view).getText().toString()); break;
            case ID_TEXT: listener.shapeToolHasChanged(SwingImageEditorViewV5.BottomBarToolTypeEnum.Text,((Button)view).getText().toString()); break;
            case ID_ARROW: listener.shapeToolHasChanged(SwingImageEditorViewV5.BottomBarToolTypeEnum.Arrow,((Button)view).getText().toString()); break;
            case ID_RECTANGLE: listener.shapeToolHasChanged(SwingImageEditorViewV5.BottomBarToolTypeEnum.Rectangle,((Button)view).getText().toString()); break;
            case ID_CIRCLE: listener.shapeToolHasChanged(SwingImageEditorViewV5.BottomBarToolTypeEnum.Circle,((Button)view).getText().toString()); break;
        }
    }
}
