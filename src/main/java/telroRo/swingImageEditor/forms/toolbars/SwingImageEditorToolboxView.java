/*
 * Builds a vertical column of themed image buttons for pen, rubber, zoom and the two rotations,
 * and tracks which of pen, rubber and zoom is highlighted. All eight drawables are loaded once
 * from the theme. Each mode button is switched between its normal and its selected drawable by
 * hand rather than through state drawables. A click goes to toolClicked, which first updates the
 * highlight in setSelectedTool and then notifies the listener if one is set. The rotation buttons
 * start hidden and are shown through setRotateButtonVisible, and setZoomEnable changes the
 * highlight without notifying anyone.
 */
package telroRo.swingImageEditor.forms.toolbars;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

public class SwingImageEditorToolboxView extends LinearLayout {

    /**
     * This enum is shared with SwingImageEditorToolboxViewV5, which reports Camera and
     * RotateRight. This view has no Camera button.
     */
    public enum SwingImageEditorToolboxToolType{
        Pen,
        Rubber,
        Zoom,
        RotateLeft,
        RotateRight,
        Camera
    };

    public SwingImageEditorToolboxView(Context context, SwingUITheme theme, Drawable bgImage) {
        super(context);
        this.setBackgroundDrawable(bgImage);
        this.setOrientation(LinearLayout.VERTICAL);

        // The pixel sizes for the 60 dp square buttons and their 8 dp inner padding are computed
        // once and reused for all five buttons.
        int buttonSize = SwingConvert.dpValueOf(60, getContext());
        int paddingSize = SwingConvert.dpValueOf(8, getContext());

        imagePen = theme.loadThemeImage("ImageEditorToolsPen");
        imageRubber = theme.loadThemeImage("ImageEditorToolsRubber");
        imageZoom = theme.loadThemeImage("ImageEditorToolsZoom");
        imageRotateLeft = theme.loadThemeImage("ImageEditorToolsRotateLeft");
        imageRotateRight = theme.loadThemeImage("ImageEditorToolsRotateRight");

        imagePenSelected = theme.loadThemeImage("ImageEditorToolsPenSelected");
        imageRubberSelected = theme.loadThemeImage("ImageEditorToolsRubberSelected");
        imageZoomSelected = theme.loadThemeImage("ImageEditorToolsZoomSelected");

        buttonPen = new ImageButton(getContext());
        buttonPen.setLayoutParams(new LayoutParams(buttonSize,buttonSize));
        // Pen starts with its selected image, so it is the highlighted tool before any click. The
        // other buttons start with their normal images.
        buttonPen.setImageDrawable(imagePenSelected);
        buttonPen.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonPen.setBackgroundColor(Color.TRANSPARENT);
        buttonPen.setPadding(paddingSize,paddingSize,paddingSize,paddingSize);
        buttonPen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolClicked(SwingImageEditorToolboxToolType.Pen);
            }
        });
        this.addView(buttonPen);

        buttonRubber = new ImageButton(getContext());
        buttonRubber.setLayoutParams(new LayoutParams(buttonSize,buttonSize));
        buttonRubber.setImageDrawable(imageRubber);
        buttonRubber.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonRubber.setBackgroundColor(Color.TRANSPARENT);
        buttonRubber.setPadding(paddingSize,paddingSize,paddingSize,paddingSize);
        buttonRubber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolClicked(SwingImageEditorToolboxToolType.Rubber);
            }
        });
        this.addView(buttonRubber);

        buttonZoom = new ImageButton(getContext());
        buttonZoom.setLayoutParams(new LayoutParams(buttonSize,buttonSize));
        buttonZoom.setImageDrawable(imageZoom);
        buttonZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonZoom.setBackgroundColor(Color.TRANSPARENT);
        buttonZoom.setPadding(paddingSize,paddingSize,paddingSize,paddingSize);
        buttonZoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolClicked(SwingImageEditorToolboxToolType.Zoom);
            }
        });
        this.addView(buttonZoom);

        buttonRotateLeft = new ImageButton(getContext());
        buttonRotateLeft.setLayoutParams(new LayoutParams(buttonSize,buttonSize));
        buttonRotateLeft.setImageDrawable(imageRotateLeft);
        buttonRotateLeft.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonRotateLeft.setBackgroundColor(Color.TRANSPARENT);
        buttonRotateLeft.setPadding(paddingSize,paddingSize,paddingSize,paddingSize);
        buttonRotateLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolClicked(SwingImageEditorToolboxToolType.RotateLeft);
            }
        });
        this.addView(buttonRotateLeft);

        buttonRotateRight = new ImageButton(getContext());
        buttonRotateRight.setLayoutParams(new LayoutParams(buttonSize,buttonSize));
        buttonRotateRight.setImageDrawable(imageRotateRight);
        buttonRotateRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonRotateRight.setBackgroundColor(Color.TRANSPARENT);
        buttonRotateRight.setPadding(paddingSize,paddingSize,paddingSize,paddingSize);
        buttonRotateRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolClicked(SwingImageEditorToolboxToolType.RotateRight);
            }
        });
        this.addView(buttonRotateRight);

        // Hides both rotation buttons with GONE, so they take no space in the column until
        // setRotateButtonVisible(true) is called.
        setRotateButtonVisible(false);
    }

    private Drawable imagePen;
    private Drawable imageRubber;
    private Drawable imageZoom;
    private Drawable imageRotateLeft;
    private Drawable imageRotateRight;

    private Drawable imagePenSelected;
    private Drawable imageRubberSelected;
    private Drawable imageZoomSelected;

    private ImageButton buttonPen;
    private ImageButton buttonRubber;
    private ImageButton buttonZoom;
    private ImageButton buttonRotateLeft;
    private ImageButton buttonRotateRight;

    private SwingImageEditorToolboxListener listener;

    public void setListener(SwingImageEditorToolboxListener listener) {
        this.listener = listener;
    }

    /**
     * The highlight is updated before the listener runs, so the listener already sees the new
     * selection on the buttons.
     */
    private void toolClicked(SwingImageEditorToolboxToolType selectedTool){
        setSelectedTool(selectedTool);
        if( this.listener != null ){
            listener.toolsHasChanged(selectedTool);
        }
    }

    /**
     * Both rotation values leave the current highlight unchanged. Every other value first resets
     * the three mode buttons to normal, and then the inner switch highlights one of them. Camera
     * matches no inner case, so it leaves no button highlighted.
     */
    private void setSelectedTool(SwingImageEditorToolboxToolType selectedTool){
        switch (selectedTool){
            case RotateLeft:
            case RotateRight: break;
            default:
                buttonPen.setImageDrawable(imagePen);
                buttonRubber.setImageDrawable(imageRubber);
                buttonZoom.setImageDrawable(imageZoom);

                switch (selectedTool){
                    case Pen: buttonPen.setImageDrawable(imagePenSelected); break;
                    case Rubber: buttonRubber.setImageDrawable(imageRubberSelected); break;
                    case Zoom: buttonZoom.setImageDrawable(imageZoomSelected); break;
                }
        }
    }

    /**
     * Only true has an effect: it highlights zoom without calling the listener. false leaves the
     * current highlight unchanged, even when zoom is the highlighted tool.
     */
    public void setZoomEnable(boolean enable){
        if( enable ){
            setSelectedTool(SwingImageEditorToolboxToolType.Zoom);
        }
    }

    /**
     * Both rotation buttons always share the same visibility.
     */
    public void setRotateButtonVisible(boolean visible){
        int visibilityRotate = View.GONE;
        if( visible ){
            visibilityRotate = View.VISIBLE;
        }
        buttonRotateLeft.setVisibility(visibilityRotate);
        buttonRotateRight.setVisibility(visibilityRotate);
    }
}
