/*
 * Builds a horizontal undo and redo bar of icon-font buttons over a shadowed background. Clicks on
 * an enabled button reach the listener as undoClicked or redoClicked. enablePrevious and
 * enableNext post the enabled flag to the main thread. The disabled look comes from the text color
 * list, not from alpha as in SwingImageEditorUndoView.
 */
package telroRo.swingImageEditor.forms.toolbars;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elratix.swingmobilelib.R;

import oblaVex.swingUtils.SwingConvert;

public class SwingImageEditorUndoViewV5 extends LinearLayout {

    public SwingImageEditorUndoViewV5(Context context) {
        super(context);

        this.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_border_44));
        this.setOrientation(LinearLayout.HORIZONTAL);

        Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/fa-solid-900.ttf");

        int buttonSize = SwingConvert.dpValueOf(44, context);

        previousButton = newButton(context,buttonSize,font,"\uf0e2");
        // The isEnabled check stops undo from reaching the listener while the button is disabled.
        // The listener must already be set.
        previousButton.setOnClickListener((v) -> {
            if( v.isEnabled() ){
                listener.undoClicked();
            }
        });

        nextButton = newButton(context,buttonSize,font,"\uf01e");
        nextButton.setOnClickListener((v) -> {
            if( v.isEnabled() ) {
                listener.redoClicked();
            }
        });

        this.addView(previousButton);
        this.addView(nextButton);

        // Both buttons become disabled once these posted updates run on the main thread.
        this.enablePrevious(false);
        this.enableNext(false);
    }

    /**
     * Uses the same pressed, disabled and enabled color rows as SwingImageEditorToolboxViewV5. The
     * rows are matched in order, so pressed takes precedence.
     */
    private Button newButton(Context context, int buttonSize, Typeface font, String text){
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

    private Button previousButton;
    private Button nextButton;

    private SwingImageEditorUndoRedoListener listener;

    /**
     * The change is posted to the main looper, so callers on any thread can use this method. It
     * takes effect after the method returns.
     */
    public void enablePrevious(boolean enable){
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(() -> {
            previousButton.setEnabled(enable);
        });
    }

    public void enableNext(boolean enable){
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(() -> {
            nextButton.setEnabled(enable);
        });
    }

    public void setListener(SwingImageEditorUndoRedoListener listener) {
        this.listener = listener;
    }
}
