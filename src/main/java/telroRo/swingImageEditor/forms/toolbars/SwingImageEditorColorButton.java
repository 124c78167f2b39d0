/*
 * Shows a color over a transparent image button inside a clickable layout, either as a tinted
 * swatch drawable or, in text mode, as a tinted glyph. The four-argument constructor builds the
 * children and then calls setSize. setSize picks a layer drawable resource from the size enum, and
 * in text mode also a text size, then hands off to setColor. setColor stores the color and applies
 * it to the glyph or to the drawable's gradient layer, then sets the drawable on the image button.
 * Because the color is stored, setSize can reapply it after swapping drawables.
 */
package telroRo.swingImageEditor.forms.toolbars;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.elratix.swingmobilelib.R;

import telroRo.swingImageEditor.forms.SwingImageEditorViewV5;

import oblaVex.swingUtils.SwingConvert;

public class SwingImageEditorColorButton extends RelativeLayout {

    /**
     * Loaded by setSize; in swatch mode setColor recolors its gradient layer, so setSize has to
     * run before setColor.
     */
    private LayerDrawable layerDrawable;
    private AppCompatImageButton imageButton;
    private TextView textView;

    /**
     * Fixed at construction. It decides whether the color goes to the text view or to the
     * drawable, and textView is created only when it is true.
     */
    private boolean isText;
    /**
     * Last applied color, kept so setSize can apply it to the drawable it has just loaded.
     */
    private int color;

    public SwingImageEditorColorButton(Context context) {
        super(context);

    }

    public SwingImageEditorColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SwingImageEditorColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public SwingImageEditorColorButton(Context context, SwingImageEditorViewV5.BottomBarColorSizeEnum type, int color, boolean isText) {
        super(context);
        this.color = color;
        this.isText = isText;
        this.setClickable(true);

        imageButton = new AppCompatImageButton(context);
        // The children are not clickable, so this layout stays the clickable view that receives
        // any click listener.
        imageButton.setClickable(false);
        imageButton.setBackgroundColor(Color.TRANSPARENT);

        this.addView(imageButton);

        if (isText){
            textView = new TextView(context);
            textView.setClickable(false);
            RelativeLayout.LayoutParams rlParamsTv=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlParamsTv.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            textView.setLayoutParams(rlParamsTv);
            // Glyph drawn with the font loaded below and tinted with the current color by
            // setColor.
            textView.setText("\uF893");
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fa-regular-400.ttf"));
            this.addView(textView);
        }

        // Runs only after the fields and children exist, because setSize reads isText, textView
        // and color.
        setSize(type);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(true);
    }

    public void setSize(SwingImageEditorViewV5.BottomBarColorSizeEnum size){
        // Text mode always uses the same drawable and varies only the text size; for example,
        // Medium passes 20 through SwingConvert.spFontSize.
        int id = R.drawable.ie_color_button1;
        if (isText){
            id = R.drawable.ie_color_text_button;

            switch (size) {
                case Small:
                    textView.setTextSize(SwingConvert.spFontSize(16));
                    break;
                case Medium:
                    textView.setTextSize(SwingConvert.spFontSize(20));
                    break;
                case Large:
                    textView.setTextSize(SwingConvert.spFontSize(24));
                    break;
                default:
                    textView.setTextSize(SwingConvert.spFontSize(12));
                    break;
            }
        }
        else {
            switch (size) {
                case Small:
                    id = R.drawable.ie_color_button2;
                    break;
                case Medium:
                    id = R.drawable.ie_color_button3;
                    break;
                case Large:
                    id = R.drawable.ie_color_button4;
                    break;
                default:
                    id = R.drawable.ie_color_button1;
                    break;
            }
        }

        // The resource is cast to LayerDrawable, so every id chosen above must name a layer
        // drawable; setColor then applies the stored color to it.
        layerDrawable = (LayerDrawable)getResources().getDrawable(id);

        setColor(color);
    }

    public void setColor(int color) {
        this.color = color;

        if (isText){
            textView.setTextColor(this.color);
        }
        else {
            // Finds the layer with id ie_color_button and casts it to GradientDrawable so that its
            // fill can be set.
            GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.ie_color_button);
            gradientDrawable.setColor(this.color);
        }

        // Done in both modes, so the image button always shows the drawable loaded by the last
        // setSize.
        imageButton.setImageDrawable(layerDrawable);
    }
}
