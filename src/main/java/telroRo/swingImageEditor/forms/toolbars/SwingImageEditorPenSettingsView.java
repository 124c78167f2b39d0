package telroRo.swingImageEditor.forms.toolbars;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import oblaVex.swingUtils.SwingConvert;

/**
 * A view that contains all the pen settings controls, like a slider to select the size, and a color button
 */
public class SwingImageEditorPenSettingsView extends LinearLayout{

    private Button colorButton;
    private SeekBar sliderSize;
    private float currentPenSize;
    private PaintDrawable paintBackground;
    private SwingImageEditorPenSettingsListener listener;

    public SwingImageEditorPenSettingsView(Context context, Drawable background) {
        super(context);
        //we display the layout horizontally
        this.setOrientation(HORIZONTAL);

        // Starts at 4, so the slider first shows progress 30.
        currentPenSize = 4;

        //we set the background of the whole view. The background image will extend fully due to how
        //its shape is done
        this.setBackgroundDrawable(background);

        //now we add the seekbar
        sliderSize = new SeekBar(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SwingConvert.dpValueOf(260,getContext()), LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        sliderSize.setLayoutParams(params);
        // Each progress step is 0.1 of pen size: progress = (size - 1) * 10.
        sliderSize.setMax(790);
        //max parameter is 790 so that the pen size goes from 1 to 80
        sliderSize.setProgress((int) (10 * (currentPenSize-1.0f)));
        sliderSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 235 gives 24.5. Programmatic setProgress also lands here, so
                // currentPenSize follows updateSize too.
                float newWidth = progress / 10.0f + 1.0f;
                currentPenSize = newWidth;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //we trigger the event when the user stops touching the slider
                if (listener != null) {
                    // The listener hears only the final value when the drag ends, not every
                    // intermediate step.
                    listener.sizeHasChanged(currentPenSize);
                }
            }
        });
        this.addView(sliderSize);

        //now we add the color rectangular button that shows the current color
        colorButton = new Button(getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(SwingConvert.dpValueOf(60,getContext()),SwingConvert.dpValueOf(35,getContext()));
        params2.gravity = Gravity.CENTER_VERTICAL;
        params2.leftMargin = SwingConvert.dpValueOf(5,getContext());
        colorButton.setLayoutParams(params2);

        //we use a paint drawable for this view
        paintBackground = new PaintDrawable(0xFFFF0000); //here options are: Color.GREEN, Color.BLUE, etc...
        //force the corner
        paintBackground.setCornerRadius(SwingConvert.dpValueOf(5,getContext()));
        colorButton.setBackgroundDrawable(paintBackground);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //we trigger the color button event here
                if (listener != null) {
                    listener.colorButtonDidClick();
                }
            }
        });
        this.addView(colorButton);
    }

    /**
     * Updates the color shown by the color button
     * @param newColor
     */
    public void updateColor(int newColor){
        paintBackground.getPaint().setColor(newColor);
        paintBackground.invalidateSelf();
    }

    /**
     * Updates the position in the slider
     * @param newSize
     */
    public void updateSize(float newSize){
        currentPenSize = newSize;
        // Example: 24 gives progress 230. Sizes outside 1..80 are clamped by the SeekBar, but
        // currentPenSize keeps the raw value.
        sliderSize.setProgress((int)((newSize - 1.0f) * 10.0f));
    }

    /**
     * Shows the color button
     */
    public void showColorButton(){
        colorButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the color button, leaving only the slider
     */
    public void hideColorButton(){
        colorButton.setVisibility(View.GONE);
    }

    public void setListener(SwingImageEditorPenSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the stored size; the slider position stays as it was.
     */
    public void setCurrentPenSize(float currentPenSize) {
        this.currentPenSize = currentPenSize;
    }
}
