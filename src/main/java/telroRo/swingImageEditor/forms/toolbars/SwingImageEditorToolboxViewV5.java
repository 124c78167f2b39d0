/*
 * Builds a horizontal bar of two icon-font buttons, camera and rotate right, over a shadowed
 * background. Each click reports its tool type straight to the listener. Unlike
 * SwingImageEditorToolboxView, this bar keeps no selection and highlights nothing. The rotate
 * button starts disabled and is switched with setRotateButtonEnabled.
 */
package telroRo.swingImageEditor.forms.toolbars;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elratix.swingmobilelib.R;

import oblaVex.swingUtils.SwingConvert;

public class SwingImageEditorToolboxViewV5 extends LinearLayout {

    public SwingImageEditorToolboxViewV5(Context context) {
        super(context);
        this.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_border_44));
        this.setOrientation(LinearLayout.HORIZONTAL);

        Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/fa-solid-900.ttf");

        int buttonSize = SwingConvert.dpValueOf(44, context);

        buttonCamera = newButton(context,buttonSize,font,"\uf030");
        // The listener is read when the button is clicked, so setListener must have been called by
        // then.
        buttonCamera.setOnClickListener((v) -> listener.toolsHasChanged(SwingImageEditorToolboxView.SwingImageEditorToolboxToolType.Camera));

        buttonRotateRight = newButton(context,buttonSize,font,"\uf079");
        buttonRotateRight.setOnClickListener((v) -> listener.toolsHasChanged(SwingImageEditorToolboxView.SwingImageEditorToolboxToolType.RotateRight));

        this.addView(buttonCamera);
        this.addView(buttonRotateRight);

        // The rotate button stays disabled until the owner enables it.
        setRotateButtonEnabled(false);
    }

    private Button newButton(Context context, int buttonSize, Typeface font, String text){
        // A ColorStateList uses the first row whose states match, so pressed takes precedence over
        // enabled. A disabled button falls to the middle row, and an enabled button that is not
        // pressed falls to the last row.
        final ColorStateList newTextColor = new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_pressed },     // pressed
                        new int[] { -android.R.attr.state_enabled },    // disabled
                        new int[] { android.R.attr.state_enabled }      // enabled
                },
                new int[] {
                        Color.parseColor("#808080"), // pressed
                        Color.parseColor("#C0C0C0"),   // disabled
                        Color.parseColor("#848A8F")  // enabled
                }
        );

        Button button = new Button(context);
        button.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize,buttonSize));
        button.setText(text);
        button.setTextColor(newTextColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setGravity(Gravity.CENTER);
        button.setTypeface(font);
        button.setTextSize(SwingConvert.spFontSize(16f));
        button.setAllCaps(false);
        return button;
    }

    private Button buttonCamera;
    private Button buttonRotateRight;

    private SwingImageEditorToolboxListener listener;

    public void setListener(SwingImageEditorToolboxListener listener) {
        this.listener = listener;
    }

    /**
     * A disabled button is drawn in the disabled text color and does not receive click events.
     */
    public void setRotateButtonEnabled(boolean enabled){
        buttonRotateRight.setEnabled(enabled);
    }
}
