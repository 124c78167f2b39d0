/*
 * Builds a vertical pair of themed image buttons for undo and redo, each of which shows a
 * highlight image while pressed. Clicks on an enabled button go to the listener. enablePrevious
 * and enableNext post their change to the main thread, so any thread may call them. Both buttons
 * start disabled.
 */
package telroRo.swingImageEditor.forms.toolbars;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

public class SwingImageEditorUndoView extends LinearLayout {

    public SwingImageEditorUndoView(Context context, SwingUITheme theme, Drawable bgImage) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundDrawable(bgImage);

        Drawable backArrow = theme.loadThemeImage("ImageEditorToolsBackArrow");
        Drawable backArrowSelected = theme.loadThemeImage("ImageEditorToolsBackArrowSelected");

        Drawable nextArrow = theme.loadThemeImage("ImageEditorToolsNextArrow");
        Drawable nextArrowSelected = theme.loadThemeImage("ImageEditorToolsNextArrowSelected");

        int buttonSize = SwingConvert.dpValueOf(60, getContext());
        int paddingSize = SwingConvert.dpValueOf(8, getContext());

        previousButton = new ImageButton(getContext());
        previousButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        previousButton.setImageDrawable(createStatesForButton(backArrow, backArrowSelected));
        previousButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previousButton.setBackgroundColor(Color.TRANSPARENT);
        previousButton.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        // Calls undoClicked only while the button is enabled, and the listener must be set by
        // then.
        previousButton.setOnClickListener((v) -> {
            if( v.isEnabled() ) {
                listener.undoClicked();
            }
        });
        nextButton = new ImageButton(getContext());
        nextButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        nextButton.setImageDrawable(createStatesForButton(nextArrow, nextArrowSelected));
        nextButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        nextButton.setBackgroundColor(Color.TRANSPARENT);
        nextButton.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        nextButton.setOnClickListener((v) -> {
            if( v.isEnabled() ) {
                listener.redoClicked();
            }
        });

        this.addView(previousButton);
        this.addView(nextButton);

        // These calls are posted, so the buttons keep their default enabled state until the main
        // thread runs them.
        this.enablePrevious(false);
        this.enableNext(false);
    }

    /**
     * States are matched in order, so a pressed button shows the highlight image. Otherwise both
     * enabled and disabled buttons show the normal image, and the alpha set in enablePrevious and
     * enableNext gives the disabled look.
     */
    private StateListDrawable createStatesForButton(Drawable normal, Drawable highlight){
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, highlight);
        selector.addState(new int[]{android.R.attr.state_enabled},normal);
        selector.addState(new int[]{-android.R.attr.state_enabled},normal);
        return selector;
    }

    private ImageButton previousButton;
    private ImageButton nextButton;

    private SwingImageEditorUndoRedoListener listener;

    public void enablePrevious(boolean enable){
        // Posting to the main looper lets a background thread request the change. The change is
        // applied after this call returns, in posting order, and a disabled button is drawn at
        // half opacity.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(() -> {
            previousButton.setAlpha(enable ?1.0f:0.5f);
            previousButton.setEnabled(enable);
        });
    }

    public void enableNext(boolean enable){
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(() -> {
            nextButton.setAlpha(enable ?1.0f:0.5f);
            nextButton.setEnabled(enable);
        });
    }

    public void setListener(SwingImageEditorUndoRedoListener listener) {
        this.listener = listener;
    }
}
