/*
 * A transparent full-screen overlay whose popup holds four pen-size buttons, from large to tiny,
 * each a white swatch drawn at its size. show places the popup relative to a point and makes the
 * overlay visible, and a click the overlay handles itself hides it. Each button's view id selects
 * a fixed size of 32, 24, 16 or 8, which is sent through penSizeHasChanged. The listener is used
 * without a null check, so setListener must run before any button is tapped. The swatch-selection
 * callback does nothing here.
 */
package telroRo.swingImageEditor.forms.toolbars;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.colorpicker.ColorPickerSwatch;
import com.elratix.swingmobilelib.R;

import telroRo.swingImageEditor.forms.SwingImageEditorViewV5;

import oblaVex.swingUtils.SwingConvert;

public class SwingImageEditorPenSettingsViewV5 extends RelativeLayout implements ColorPickerSwatch.OnColorSelectedListener {

    private RelativeLayout popup;
    private int containerMargin, penSize, penMargin, popupWidth, popupHeight;
    private SwingImageEditorPenSettingsListener listener;

    public SwingImageEditorPenSettingsViewV5(Context context) {
        super(context);

        containerMargin = SwingConvert.dpValueOf(14, getContext());
        penSize = SwingConvert.dpValueOf(34, getContext());
        penMargin = SwingConvert.dpValueOf(14, getContext());

        // 2*14 + 6*14 + 4*34 = 248 dp. The 6*14 matches the three left margins of 28 dp each, and
        // the value is used only for placement, since the popup wraps its content.
        popupWidth = containerMargin*2 + penMargin*6 + penSize*4;
        // 14 + 34 = 48 dp, counting one container margin and one button height; used only for
        // vertical placement.
        popupHeight = containerMargin + penSize;

        // A click that this overlay handles itself hides it.
        this.setOnClickListener(v -> closeRequest());
        this.setBackgroundColor(Color.TRANSPARENT);

        popup = new RelativeLayout(context);
        popup.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_border_5));

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lllp.setMargins(containerMargin,containerMargin,containerMargin, containerMargin);
        ll.setLayoutParams(lllp);

        LinearLayout ll2 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setBackgroundColor(Color.TRANSPARENT);
        ll2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Only the first button has no left margin, so the buttons after it sit 28 dp apart.
        createPenButton(context, SwingImageEditorViewV5.BottomBarColorSizeEnum.Large, ID_LARGE, ll2,false);
        createPenButton(context, SwingImageEditorViewV5.BottomBarColorSizeEnum.Medium, ID_MEDIUM, ll2, true);
        createPenButton(context, SwingImageEditorViewV5.BottomBarColorSizeEnum.Small, ID_SMALL, ll2, true);
        createPenButton(context, SwingImageEditorViewV5.BottomBarColorSizeEnum.Tiny, ID_TINY, ll2, true);

        ll.addView(ll2);

        popup.addView(ll);
        this.addView(popup);
    }

    private void createPenButton(Context context, SwingImageEditorViewV5.BottomBarColorSizeEnum size, int id, LinearLayout parent, boolean leftmargin){
        // White and not in text mode, so each button shows the swatch drawable chosen for its
        // size.
        SwingImageEditorColorButton bt = new SwingImageEditorColorButton(context, size, Color.WHITE, false);
        bt.setId(id);
        bt.setOnClickListener(v -> btPenDidClick(v));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(penSize, penSize);
        params.setMargins(leftmargin ? penMargin*2 : 0, 0, 0, 0);
        bt.setLayoutParams(params);
        parent.addView(bt);
    }

    public void show(float x, float y){
        // If the popup is popupWidth wide, its right edge lands 4 dp to the right of x, and its
        // top sits 48 + 20 = 68 dp above y.
        popup.setX(x  - popupWidth + SwingConvert.dpValueOf(4, getContext()));
        popup.setY(y - popupHeight - SwingConvert.dpValueOf(20, getContext()));
        setVisibility(View.VISIBLE);
    }

    private void closeRequest(){
        setVisibility(View.GONE);
    }

    public void setListener(SwingImageEditorPenSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * This popup creates no swatches, so the callback is left empty.
     */
    @Override
    public void onColorSelected(int color) {

    }

    private final static int ID_SMALL = 2;
    private final static int ID_TINY = 1;
    private final static int ID_MEDIUM = 3;
    private final static int ID_LARGE = 4;

    /**
     * Same id-to-size mapping as the color picker popup, but reported through penSizeHasChanged
     * instead of sizeHasChanged; any other id sends nothing.
     */
    private void btPenDidClick(View view){
        //the calling object might have to do what it needs to do with the new size value
        switch (view.getId()){
            case ID_SMALL:
                listener.penSizeHasChanged(16f);
                break;
            case ID_TINY:
                listener.penSizeHasChanged(8f);
                break;
            case ID_MEDIUM:
                listener.penSizeHasChanged(24f);
                break;
            case ID_LARGE:
                listener.penSizeHasChanged(32f);
                break;
        }
    }

}
