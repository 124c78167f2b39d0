/*
 * Builds a full-screen image editor shown inside a dialog. It has a top toolbar with Cancel, Clear
 * and Done buttons, a drawing surface, a bottom bar with eraser, tool and color buttons, and
 * overlay pickers for colors, pen sizes and shapes. A toolbox offers the camera and rotation, and
 * an undo/redo strip sits over the surface. The constructor builds every child view but attaches
 * none; show() adds them to this layout and opens the dialog. Picker and setter callbacks store
 * the chosen tool, sizes and colors in the bottomBar* fields and push them to the drawing view.
 * Done renders and scales the drawing, notifies the listener, then fades out and dismisses. Camera
 * capture goes through the shell's intent-result stack and comes back in onIntentFinished.
 */
package telroRo.swingImageEditor.forms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telroRo.SwingControlEditionListener;
import telroRo.swingImageEditor.forms.editor.SwingImageEditorImageListener;
import telroRo.swingImageEditor.forms.editor.SwingImageEditorSurfaceView;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorColorButton;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorColorPickerViewV5;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorPenSettingsListener;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorPenSettingsViewV5;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorShapeSettingsListener;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorShapeSettingsViewV5;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorToolboxListener;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorToolboxView;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorToolboxViewV5;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorUndoRedoListener;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorUndoViewV5;

import swingMain.classes.SwingAndroidPermissionManager;

import oblaVex.swingDatabase.SwingDataVariable;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Acts as the listener for its own surface, toolbox, undo/redo and picker views, and for shell
 * intent results. The constructor must run before any setter, because the setters write to
 * drawingView and the bottom-bar buttons.
 */
public class SwingImageEditorViewV5 extends SwingImageEditorView implements SwingControlEditionListener, SwingImageEditorImageListener, SwingImageEditorToolboxListener, SwingImageEditorUndoRedoListener, SwingImageEditorPenSettingsListener, SwingImageEditorShapeSettingsListener, SwingShellIntentEventListener {

    /**
     * Set through setListener and notified only from the Done button, after the rendered image has
     * been stored.
     */
    private SwingImageEditorListener listener;

    //Toolbar
    private LinearLayout toolBar;
    /**
     * Toolbar height in pixels. It comes from the theme's ToolBar.Height in dp, with a default of
     * 44, and it sizes both the toolbar buttons and the drawing view.
     */
    private int toolBarHeight;
    /**
     * The solid and regular icon typefaces are loaded from assets in the constructor.
     * shapeToolHasChanged switches the paint button between them depending on the tool.
     */
    private Typeface solidAwesomeSolid;
    private Typeface solidAwesomeRegular;

    private RelativeLayout bottomBar;
    /**
     * Bottom bar height in pixels, converted from 77 dp. It is subtracted from the frame height to
     * size the drawing view, and it sets the square size of the bottom-bar buttons.
     */
    private int bottomBarHeight;

    //pour les couleurs
    public int[] bottomBarColorValues = {
            Color.parseColor("#995C00"),
            Color.parseColor("#998D23"),
            Color.parseColor("#415C23"),
            Color.parseColor("#00302C"),
            Color.parseColor("#03628F"),
            Color.parseColor("#1C234F"),
            Color.parseColor("#41104A"),
            Color.parseColor("#781600"),
            Color.parseColor("#2F3B46"),
            Color.parseColor("#CC7A00"),
            Color.parseColor("#CCBC2F"),
            Color.parseColor("#658F36"),
            Color.parseColor("#00635A"),
            Color.parseColor("#0486C2"),
            Color.parseColor("#2E3A82"),
            Color.parseColor("#6E1B7D"),
            Color.parseColor("#AB1F00"),
            Color.parseColor("#959CA2"),
            Color.parseColor("#FF9800"),
            Color.parseColor("#FFEB3B"),
            Color.parseColor("#8BC34A"),
            Color.parseColor("#009688"),
            Color.parseColor("#06A9F4"),
            Color.parseColor("#3F51B5"),
            Color.parseColor("#9C27B0"),
            Color.parseColor("#DD2B01"),
            Color.parseColor("#F1F4F6")
    };

    private static final String ERASE_TEXT = "\uf12d"; //fa-eraser
    private static final String PAINT_TEXT = "\uf304"; //fa-pen
    /**
     * The two request codes tell a camera-capture result apart from a permission result in
     * onIntentFinished, so they must differ.
     */
    private static final int REQUEST_CODE_CAMERA = 356;
    private static final int ASK_CAMERA_AUTORISATION_REQUEST = 358;

    /**
     * The active drawing tool. It starts as Paint, which is why the paint button is highlighted
     * when the bottom bar is first built.
     */
    private BottomBarToolTypeEnum bottomBarToolType = BottomBarToolTypeEnum.Paint;
    private RelativeLayout bottomBarContainer;
    public enum BottomBarToolTypeEnum {
        Paint, Erase, Text, Arrow, Rectangle, Circle
    }
    public enum BottomBarColorSizeEnum {
        Tiny, Small, Medium, Large
    }

    /**
     * Stroke size for paint and shapes, for text and for the eraser. All three stay null until a
     * setter or picker callback assigns them.
     */
    private BottomBarColorSizeEnum bottomBarColorSize;
    private BottomBarColorSizeEnum bottomBarTextSize;
    private BottomBarColorSizeEnum bottomBarPenSize; //pour la gomme
    /**
     * Paint and text colors start at the first palette entry and are later always replaced with a
     * palette entry or a picker result.
     */
    private int bottomBarPaintColorValue = bottomBarColorValues[0];
    private int bottomBarTextColorValue = bottomBarColorValues[0];
    private Button eraseButton;
    private Button paintButton;
    /**
     * The white oval drawn behind whichever of the erase or paint buttons is active. A single
     * instance is shared and moved between the two buttons.
     */
    private GradientDrawable bottomBarButtonGd;
    private SwingImageEditorColorButton colorPaintButton;
    private SwingImageEditorColorButton colorEraseButton;
    private SwingImageEditorColorButton colorTextButton;

    /**
     * Maps a numeric size down to the largest step it reaches. For example, 20 is below 24 but at
     * least 16, so it gives Small; values below 16, including zero and negatives, give Tiny.
     */
    private BottomBarColorSizeEnum getColorSize(int size) {
        if (size >= 32) {
            return BottomBarColorSizeEnum.Large;
        } else if (size >= 24) {
            return BottomBarColorSizeEnum.Medium;
        } else if (size >= 16) {
            return BottomBarColorSizeEnum.Small;
        }
        return BottomBarColorSizeEnum.Tiny;
    }

    /**
     * Inverse of the method above: it turns a step into a stroke width of 8, 16, 24 or 32. A null
     * argument makes the switch throw a NullPointerException, and the final return covers only the
     * compiler's need for a result.
     */
    private int getColorSize(BottomBarColorSizeEnum size) {
        switch (size) {
            case Tiny:
                return 8;
            case Small:
                return 16;
            case Medium:
                return 24;
            case Large:
                return 32;
        }
        return 8;
    }

    /**
     * Euclidean distance between the RGB channels, ignoring alpha and truncated to an int. For
     * #995C00 against #CC7A00, the differences are -51, -30 and 0, so sqrt(3501) gives 59.
     */
    private int ColorDiff(int c1, int c2)
    {
        int redDiff = (c1 >> 16 & 0xFF) - (c2 >> 16 & 0xFF);
        int greenDiff = (c1 >> 8 & 0xFF) - (c2 >> 8 & 0xFF);
        int blueDiff = (c1 & 0xFF) - (c2 & 0xFF);

        return (int) Math.sqrt(redDiff * redDiff + greenDiff * greenDiff + blueDiff * blueDiff);
    }

    /**
     * Snaps any color to the nearest palette entry. It pairs each index with its distance, sorts
     * the pairs by distance and returns the first. Collections.sort is stable, so on a tie the
     * lower index wins. For example, black (0,0,0) is about 65 from #00302C and farther from every
     * other dark entry, so it becomes #00302C.
     */
    private int getColorValue(int colorValue) {
        List<Pair<Integer,Integer>> arrayRef = new ArrayList<Pair<Integer, Integer>>();
        for (int index = 0; index < bottomBarColorValues.length; index++) {
            arrayRef.add(new Pair<>(index, ColorDiff(bottomBarColorValues[index], colorValue)));
        }

        Collections.sort(arrayRef, (first, second) -> {
            return first.second - second.second;
        });

        return bottomBarColorValues[arrayRef.get(0).first];
    }

    @Override
    public void setListener(SwingImageEditorListener listener) {
        this.listener = listener;
    }

    private SwingDataVariable dataVariable;
    private SwingUITheme uiTheme;
    private SwingShellMainView shellMainView;
    private int imageMaximumSize;

    private Bitmap imageFromSurfaceView;

    private Bitmap originalImage;

    private SwingImageEditorToolboxViewV5 toolboxView;

    private SwingImageEditorSurfaceView drawingView;

    @Override
    public Bitmap getImageFromSurfaceView() {
        return imageFromSurfaceView;
    }

    /**
     * The stored image is a copy scaled by SwingImageEditor.getScaledImage to imageMaximumSize,
     * not the bitmap that was passed in.
     */
    public void setImageFromSurfaceView(Bitmap imageFromSurfaceView) {
        this.imageFromSurfaceView = SwingImageEditor.getScaledImage(imageFromSurfaceView, imageMaximumSize);
    }

    @Override
    public Bitmap getOriginalImage() {
        return originalImage;
    }

    /**
     * The rotate button is enabled only while an original image exists, which matches rotateBitmap
     * doing nothing when originalImage is null.
     */
    public void setOriginalImage(Bitmap originalImage) {
        this.originalImage = originalImage;
        toolboxView.setRotateButtonEnabled(originalImage != null);
    }

    /**
     * A null color falls back to black and is then snapped to the palette. One color is applied to
     * both paint and text, and it becomes the surface's current color whatever tool is active.
     */
    @Override
    public void setPenColor(Integer penColor) {
        if (penColor == null) {
            penColor = Color.BLACK;
        }
        penColor = getColorValue(penColor);

        bottomBarPaintColorValue = penColor;
        bottomBarTextColorValue = penColor;
        drawingView.setCurrentColor(penColor);
        colorPaintButton.setColor(bottomBarPaintColorValue);
        colorTextButton.setColor(bottomBarTextColorValue);
    }

    /**
     * Sets the paint and text sizes together. For example, 20.7 is truncated to 20, which gives
     * Small, so the line width becomes 16.
     */
    @Override
    public void setPenColorSize(float size) {
        bottomBarColorSize = getColorSize((int)size);
        bottomBarTextSize = getColorSize((int)size);
        drawingView.setLineWidth(getColorSize(bottomBarColorSize));

        colorPaintButton.setSize(bottomBarColorSize);
        colorTextButton.setSize(bottomBarTextSize);
    }

    /**
     * Only the eraser size changes here, but the surface line width is overwritten whatever tool
     * is active.
     */
    @Override
    public void setPenSize(float size) {
        bottomBarPenSize = getColorSize((int)size);
        drawingView.setLineWidth(getColorSize(bottomBarPenSize));
        colorEraseButton.setSize(bottomBarPenSize);
    }

    /**
     * This can only hide the toolbox; passing true leaves its visibility as it is.
     */
    @Override
    public void setCameraEnabled(boolean enabled) {
        if (!enabled) {
            toolboxView.setVisibility(GONE);
        }
    }

    /**
     * Only true shows the tools; false updates the flag but does not hide anything already
     * visible.
     */
    @Override
    public void setToolboxOpened(boolean isToolBoxOpened) {
        this.isToolBoxOpened = isToolBoxOpened;
        if (this.isToolBoxOpened) {
            showTools();
        }
    }

    private SwingImageEditorUndoViewV5 undoRedoView;

    private boolean isToolBoxOpened;

    private SwingImageEditorColorPickerViewV5 colorPickerView;

    private SwingImageEditorPenSettingsViewV5 penPickerView;

    private SwingImageEditorShapeSettingsViewV5 shapePickerView;

    /**
     * Children are created in the order toolbar, bottom bar, drawing view, toolbox, undo/redo,
     * pickers. initBottomBarItems therefore runs while drawingView is still null. RelativeLayout
     * resolves the BELOW and ALIGN rules by id at layout time, so a rule that names the surface
     * view's id works even though that view is created later.
     */
    public SwingImageEditorViewV5(Context context, SwingShellMainView shellMainView, SwingUITheme uiTheme, SwingDataVariable dataVariable, Bitmap sourceImage, int backgroundColor, int maximumImageSize) {
        super(context);
        this.shellMainView = shellMainView;
        this.uiTheme = uiTheme;
        this.dataVariable = dataVariable;
        this.imageMaximumSize = maximumImageSize;
        isToolBoxOpened = false;
        this.setBackgroundColor(Color.BLACK);

        int offset;

        SwingUIThemeControl themeControl = uiTheme.themeControl("ControlEdition");

        solidAwesomeSolid = Typeface.createFromAsset(shellMainView.getAssets(), "fonts/fa-solid-900.ttf");
        solidAwesomeRegular = Typeface.createFromAsset(shellMainView.getAssets(), "fonts/fa-regular-400.ttf");

        toolBar = new LinearLayout(getContext());
        toolBar.setId(R.id.swingimageeditor_toolbar);
        toolBar.setOrientation(LinearLayout.HORIZONTAL);
        toolBar.setBackgroundColor(SwingMobileApplication.weavyColor);

        // A theme without a ControlEdition entry keeps the 44 dp default; otherwise the string
        // parameter is converted to an integer.
        int toolbarHeight = 44;
        if (themeControl != null) {
            toolbarHeight = SwingConvert.stringToInteger(themeControl.controlParameter("ToolBar.Height", "44"));
        }
        toolBarHeight = SwingConvert.dpValueOf(toolbarHeight, getContext());

        RelativeLayout.LayoutParams lpToolBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolBarHeight);
        toolBar.setLayoutParams(lpToolBar);

        initToolBarItems("");

        //Bottom Bar
        bottomBar = new RelativeLayout(getContext());
        bottomBar.setId(R.id.swingimageeditor_bottombar);
        bottomBar.setBackgroundColor(SwingConvert.stringToUIColor("F1F4F6"));

        bottomBarHeight = SwingConvert.dpValueOf(77, getContext());
        RelativeLayout.LayoutParams lpBottomBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
        lpBottomBar.addRule(RelativeLayout.BELOW, R.id.swingimageeditor_surfaceview);

        bottomBar.setLayoutParams(lpBottomBar);

        initBottomBarItems();

        drawingView = new SwingImageEditorSurfaceView(getContext(), shellMainView.getApplicationData(),  true);
        drawingView.setId(R.id.swingimageeditor_surfaceview);
        // The surface takes all the frame height left between the toolbar and the bottom bar.
        RelativeLayout.LayoutParams lpDrawingView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, shellMainView.getFrame_height() - toolBarHeight - bottomBarHeight);

        lpDrawingView.addRule(RelativeLayout.BELOW, R.id.swingimageeditor_toolbar);
        drawingView.setLayoutParams(lpDrawingView);
        drawingView.setListener(this);
        drawingView.setUserDrawingEnable(true);
        // The maximum zoom comes from the ImageEditor theme entry and defaults to 5.
        int maximumZoomLevel = uiTheme.getParameterAsInteger("ImageEditor", "Editor.MaximumZoomLevel", "5");
        drawingView.setMaxZoom(maximumZoomLevel);

        offset = SwingConvert.dpValueOf(12, getContext());

        toolboxView = new SwingImageEditorToolboxViewV5(getContext());
        RelativeLayout.LayoutParams lpToolBoxView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpToolBoxView.addRule(RelativeLayout.ALIGN_RIGHT, R.id.swingimageeditor_surfaceview);
        lpToolBoxView.addRule(RelativeLayout.ALIGN_TOP, R.id.swingimageeditor_surfaceview);
        lpToolBoxView.setMargins(offset,offset,offset,offset);
        toolboxView.setLayoutParams(lpToolBoxView);
        toolboxView.setListener(this);

        undoRedoView = new SwingImageEditorUndoViewV5(getContext());
        RelativeLayout.LayoutParams lpUndoRedoView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpUndoRedoView.addRule(RelativeLayout.ALIGN_LEFT, R.id.swingimageeditor_surfaceview);
        lpUndoRedoView.addRule(RelativeLayout.ALIGN_TOP, R.id.swingimageeditor_surfaceview);
        lpUndoRedoView.setMargins(offset, offset, offset, offset);
        undoRedoView.setLayoutParams(lpUndoRedoView);
        undoRedoView.setListener(this);

        // The three picker views fill the whole editor and start hidden. They are added last in
        // show(), so they draw above the other views.
        colorPickerView = new SwingImageEditorColorPickerViewV5(getContext(), bottomBarColorValues);
        RelativeLayout.LayoutParams lpColorPickerView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        colorPickerView.setLayoutParams(lpColorPickerView);
        colorPickerView.setListener(this);
        colorPickerView.setVisibility(GONE);

        penPickerView = new SwingImageEditorPenSettingsViewV5(getContext());
        RelativeLayout.LayoutParams lpPenPickerView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        penPickerView.setLayoutParams(lpPenPickerView);
        penPickerView.setListener(this);
        penPickerView.setVisibility(GONE);

        shapePickerView = new SwingImageEditorShapeSettingsViewV5(getContext());
        RelativeLayout.LayoutParams lpShapePickerView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        shapePickerView.setLayoutParams(lpShapePickerView);
        shapePickerView.setListener(this);
        shapePickerView.setVisibility(GONE);

        // This must be assigned before setNewImage, which reads it to set the surface background.
        newImageBackgroundColor = backgroundColor;
        setNewImage(sourceImage);
    }

    private Integer newImageBackgroundColor; //Background color used when a new image is set, or at the creation of the control
    /**
     * Clears the user's strokes and, when an image is given, installs it with a cleared undo stack
     * and makes it the original. A null image leaves the current background image alone but still
     * applies the background color.
     */
    @Override
    public void setNewImage(Bitmap sourceImage) {
        drawingView.clearUserDrawing(false);
        if (sourceImage != null) {
            setEditorImage(sourceImage, true, false);
            setOriginalImage(sourceImage);
        }
        if (newImageBackgroundColor != null) {
            drawingView.setBackgroundColor(newImageBackgroundColor);
        }
    }

    private void setEditorImage(Bitmap editorImage, boolean clearUndoStack, boolean backgroundToBeSynchronized) {
        drawingView.setBackgroundImage(editorImage, clearUndoStack, backgroundToBeSynchronized);
    }

    /**
     * The flag is flipped after acting, so it records the new state.
     */
    @Override
    public void toggleToolboxDisplay() {
        if (isToolBoxOpened) {
            hideTools();
        } else {
            showTools();
        }
        isToolBoxOpened = !isToolBoxOpened;
    }

    /**
     * Enables undo only when there is an earlier entry, and redo only when the index is not the
     * last. With 3 entries at index 0, undo is off and redo is on; at index 2 it is the other way
     * round. With a single entry, both are off.
     */
    @Override
    public void stackChanged(int stackSize, int stackIndex) {
        undoRedoView.enablePrevious(stackSize > 1 && stackIndex > 0);
        undoRedoView.enableNext(stackIndex < stackSize - 1);
    }

    /**
     * Runs after a camera capture. When the mobileSaveTakenPicturesToAlbum variable is false (it
     * defaults to true when it can't be read as a boolean), it deletes the file at the content
     * URI's path, and if that fails it deletes the temporary file.
     */
    @Override
    public void editionDidFinish(boolean modified) {
        if (modified) {
            if (!SwingConvert.stringToBoolean(dataVariable.variableValueWithCode("mobileSaveTakenPicturesToAlbum"), true)) {
                if (!new File(imageUri.getPath()).delete()) {
                    tempPictureUri.delete();
                }
            }
        }
    }

    private Dialog popupDialog;

    /**
     * The dialog is built only on the first call. Later calls remove all children first, because
     * adding a view that already has a parent throws. The order of addView sets the drawing order,
     * with later views on top. The toolbox is added only when the device reports a camera.
     */
    @Override
    public void show() {
        if (popupDialog == null) {
            popupDialog = new Dialog(getContext(), R.style.Animations_ControlEditionPopupDialog);
            popupDialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            popupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            popupDialog.setCancelable(false);
            // The back key is consumed on ACTION_DOWN to close the editor. Other keys and
            // ACTION_UP return false and are handled normally.
            popupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            hide();
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            removeAllViews();
        }

        boolean hasCamera = shellMainView.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        addView(toolBar);
        addView(drawingView);
        addView(bottomBar);
        addView(undoRedoView);
        if (hasCamera) {
            addView(toolboxView);
        }
        addView(colorPickerView);
        addView(penPickerView);
        addView(shapePickerView);

        popupDialog.show();
    }

    /**
     * Clears the surface's image stack and the undo/redo buttons, fades the view out, then
     * dismisses the dialog after a delay.
     */
    private void hide() {
        drawingView.clearImagesStack();
        undoRedoView.enableNext(false);
        undoRedoView.enablePrevious(false);
        startControlAnimationOut(this);
        dismissPopupDialogWithDelay();
    }

    /**
     * Fill-after keeps the view fully transparent once the 100 ms fade ends, so it does not
     * reappear before the dialog closes.
     */
    private void startControlAnimationOut(View presentedView) {

        // Créé un objet d'animation de disparition.
        Animation animationHide = new AlphaAnimation(1.0f, 0.0f);
        animationHide.setInterpolator(new AccelerateInterpolator());
        animationHide.setDuration(100);
        animationHide.setFillEnabled(true);
        animationHide.setFillAfter(true);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animationHide);
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);

        presentedView.startAnimation(animationSet);
    }

    /**
     * The 200 ms delay lets the 100 ms fade finish before the dialog goes away. The no-argument
     * Handler binds to the calling thread's looper, so this must run on a looper thread such as
     * the UI thread.
     */
    private void dismissPopupDialogWithDelay() {
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            popupDialog.dismiss();
        }, 200);
    }

    //region Buttons Actions
    private void btEditCancelDidClick() {
        hide();
    }

    /**
     * The image is rendered and stored before the listener is called, so the listener can read it
     * through getImageFromSurfaceView.
     */
    private void btEditDoneDidClick() {
        setImageFromSurfaceView(drawingView.renderImage());
        if (listener != null) {
            listener.editingDone();
        }
        hide();
    }

    /**
     * Clearing the original image also disables the rotate button through setOriginalImage.
     */
    private void btEditClearDidClick() {
        drawingView.clearImage();
        setOriginalImage(null);
        undoRedoView.enablePrevious(false);
        undoRedoView.enableNext(false);
    }

    /**
     * Anchor coordinates are built by adding the button's position inside the container to the
     * container's x and the bottom bar's y. This turns container-relative positions into positions
     * within the editor. The x value is the horizontal center of the paint button.
     */
    private void btPaintDidClick() {
        shapePickerView.show(bottomBarContainer.getX() + paintButton.getX() + (paintButton.getWidth()/2), bottomBar.getY() + paintButton.getY());
    }

    private void btColorEraseDidClick() {
        penPickerView.show(bottomBarContainer.getX() + colorEraseButton.getX() + colorEraseButton.getWidth(), bottomBar.getY() + colorEraseButton.getY());
    }

    private void btColorPaintDidClick() {
        colorPickerView.show(bottomBarContainer.getX() + colorPaintButton.getX() + colorPaintButton.getWidth(), bottomBar.getY() + colorPaintButton.getY(), bottomBarPaintColorValue, false);
    }

    /**
     * Uses colorPaintButton's position because the text button shares the same layout params, so
     * both sit at the same place. It passes the text color and true, where the paint variant
     * passes false.
     */
    private void btColorTextDidClick() {
        colorPickerView.show(bottomBarContainer.getX() + colorPaintButton.getX() + colorPaintButton.getWidth(), bottomBar.getY() + colorPaintButton.getY(), bottomBarTextColorValue, true);
    }

    /**
     * Moves the highlight from the paint button to the erase button. setColorButtonVisibility then
     * shows the eraser size button and applies white and the eraser width to the surface.
     */
    private void btEraseDidClick() {
        bottomBarToolType = BottomBarToolTypeEnum.Erase;
        eraseButton.setBackgroundDrawable(bottomBarButtonGd);
        paintButton.setBackgroundDrawable(null);
        drawingView.setShapeTool(bottomBarToolType);

        setColorButtonVisibility();
    }

    //endregion

    private void btCameraDidClick() {
        //region Camera provient du Toolbox

        //region On va demander l'accès à la camera
        //Demande au gestionnaire
        shellMainView.getStackIntentResult().add(SwingImageEditorViewV5.this);
        // When checkPermission returns true, a permission request is sent with the authorisation
        // request code. Otherwise a capture intent is started that writes to a new temporary file
        // through a content URI. Either way, this view has already been pushed onto the shell's
        // intent-result stack so that onIntentFinished receives the answer.
        if (SwingAndroidPermissionManager.checkPermission(shellMainView, Manifest.permission.CAMERA)) {

            SwingAndroidPermissionManager.askForAllowPermission(
                    shellMainView, //current main Activity
                    Manifest.permission.CAMERA,
                    ASK_CAMERA_AUTORISATION_REQUEST
            );
        } else {
            //endregion
            Intent photoImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            tempPictureUri = SwingFile.getNewTemporaryPhotoFile(getContext());
            imageUri = SwingFile.getFileContentUri(getContext(), tempPictureUri, photoImage);
            photoImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            shellMainView.startActivityForResult(photoImage, REQUEST_CODE_CAMERA);
        }
        //endregion
    }

    /**
     * Both are set when a capture starts, then read when the result arrives and in
     * editionDidFinish to delete the capture.
     */
    private File tempPictureUri;
    private Uri imageUri;

    @Override
    public void onIntentFinished(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            shellMainView.getStackIntentResult().remove(SwingImageEditorViewV5.this);

            if (resultCode == Activity.RESULT_OK) {
                try {
                    Bitmap imageCamera = SwingUtility.getBitmapFromCamera(getContext().getContentResolver(), imageUri);
                    setEditorImage(imageCamera, true, false);
                    setOriginalImage(imageCamera);
                    editionDidFinish(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == ASK_CAMERA_AUTORISATION_REQUEST) {
            //region Autorisation donnée par l'utilisateur
            //L'utilisateur vient d'autoriser la camera, on va appeler à nouveau la methode
            //qui appelle la camera.
            if (resultCode == PackageManager.PERMISSION_GRANTED) {
                shellMainView.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btCameraDidClick();
                    }
                });
            }
            //endregion
            shellMainView.getStackIntentResult().remove(SwingImageEditorViewV5.this);
        }
    }

    @Override
    public void colorButtonDidClick() {

    }

    @Override
    public void toolsHasChanged(SwingImageEditorToolboxView.SwingImageEditorToolboxToolType toolType) {
        switch (toolType) {
            case Camera: {
                btCameraDidClick();
                break;
            }
            case RotateRight: {
                rotateBitmap(90);
                break;
            }
            default: {
                //Nothing here
                break;
            }
        }
    }

    /**
     * Flattens the surface into one bitmap so the strokes are baked in, then rotates it and
     * installs it as both the editor image and the original. Because the undo stack is cleared,
     * both undo and redo are disabled.
     */
    private void rotateBitmap(float angle) {
        if (originalImage != null) {
            Bitmap sourceImage = drawingView.getFlatternBitmap();
            Bitmap rotatedImage = SwingUtility.rotateImage(sourceImage, angle);
            setEditorImage(rotatedImage, true, true);
            setOriginalImage(rotatedImage);
            undoRedoView.enablePrevious(false);
            undoRedoView.enableNext(false);
        }
    }

    @Override
    public void sizeHasChanged(float size) {
        if (bottomBarToolType == BottomBarToolTypeEnum.Text) {
            bottomBarTextSize = getColorSize((int)size);
            drawingView.setLineWidth(getColorSize(bottomBarTextSize));
            colorTextButton.setSize(bottomBarTextSize);
        } else {
            bottomBarColorSize = getColorSize((int)size);
            drawingView.setLineWidth(getColorSize(bottomBarColorSize));
            colorPaintButton.setSize(bottomBarColorSize);
        }

    }

    @Override
    public void penSizeHasChanged(float size) {
        bottomBarPenSize = getColorSize((int)size);
        drawingView.setLineWidth(getColorSize(bottomBarPenSize));
        drawingView.setCurrentColor(Color.WHITE);
        colorEraseButton.setSize(bottomBarPenSize);
    }

    @Override
    public void colorHasChanged(int color) {
        if (bottomBarToolType == BottomBarToolTypeEnum.Text) {
            bottomBarTextColorValue = color;
            drawingView.setCurrentColor(bottomBarTextColorValue);
            colorTextButton.setColor(bottomBarTextColorValue);
        } else {
            bottomBarPaintColorValue = color;
            drawingView.setCurrentColor(bottomBarPaintColorValue);
            colorPaintButton.setColor(bottomBarPaintColorValue);
        }

    }

    @Override
    public void shapeToolHasChanged(BottomBarToolTypeEnum shapeToolType, String title) {
        bottomBarToolType = shapeToolType;

        eraseButton.setBackgroundDrawable(null);
        paintButton.setBackgroundDrawable(bottomBarButtonGd);
        drawingView.setShapeTool(bottomBarToolType);

        setColorButtonVisibility();

        switch (shapeToolType) {
            case Paint:
            case Text:
                paintButton.setTypeface(solidAwesomeSolid);
                paintButton.setRotation(0);
                break;
            case Arrow:
                paintButton.setTypeface(solidAwesomeSolid);
                paintButton.setRotation(45);
                break;
            case Rectangle:
                paintButton.setTypeface(solidAwesomeRegular);
                paintButton.setRotation(0);
                break;
            case Circle:
                paintButton.setTypeface(solidAwesomeRegular);
                paintButton.setRotation(0);
                break;
        }

        paintButton.setText(title);
        shapePickerView.closeRequest();
    }

    @Override
    public void undoClicked() {
        drawingView.showPreviousImage();
    }

    @Override
    public void redoClicked() {
        drawingView.showNextImage();
    }

    //region Methods

    /**
     * Hides the color picker.
     */
    private void hideColorPicker() {
        colorPickerView.setVisibility(GONE);
    }

    private void showTools() {
        toolboxView.setVisibility(VISIBLE);
        undoRedoView.setVisibility(VISIBLE);
    }

    private void hideTools() {
        toolboxView.setVisibility(GONE);
        undoRedoView.setVisibility(GONE);
        hideColorPicker();
    }

    /**
     * Builds a rounded toolbar button with a 3 dp radius. ColorStateList takes the first state
     * that matches, so pressed is checked before enabled, and both pressed and disabled show gray.
     * The transparent background set here is replaced by the rounded drawable at the end.
     */
    private Button newToolbarButton(int offset, int height, String buttonColor, int textColor, String text) {
        int buttonRadius = SwingConvert.dpValueOf(3, shellMainView);
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},  // pressed
                        new int[]{-android.R.attr.state_enabled},  // disabled
                        new int[]{android.R.attr.state_enabled} // enabled
                },
                new int[] {
                        Color.parseColor("#808080"), // pressed
                        Color.parseColor("#808080"), // disabled
                        textColor // enabled
                }
        );
        //qui sert de background pour les boutons
        GradientDrawable btnDrawable = new GradientDrawable();
        btnDrawable.setShape(GradientDrawable.RECTANGLE);
        btnDrawable.setCornerRadii(new float[]{buttonRadius, buttonRadius, buttonRadius, buttonRadius, buttonRadius, buttonRadius, buttonRadius, buttonRadius});
        btnDrawable.setColor(SwingConvert.stringToUIColor(buttonColor));

        Button button = new Button(shellMainView);
        LinearLayout.LayoutParams lp_button = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        lp_button.setMargins(offset,offset, offset, offset);
        // The negative padding of the same size as the margin takes away the button's own inner
        // spacing.
        button.setPadding(-offset, -offset, -offset, -offset);

        button.setLayoutParams(lp_button);
        button.setText(text);
        button.setTextColor(colorStateList);
        button.setBackgroundColor(Color.TRANSPARENT);

        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        button.setTypeface(SwingFontManager.getFont("OpenSans-Bold", shellMainView));

        button.setTextSize(SwingConvert.spFontSize(12.0f));
        button.setAllCaps(false);
        button.setBackgroundDrawable(btnDrawable);

        return button;
    }

    private void initToolBarItems(String typeMedia) {
        //region Common
        int offset = SwingConvert.dpValueOf(8, shellMainView);
        // Button height is the toolbar height minus the 8 dp margin above and below.
        int height = toolBarHeight - offset * 2;
        //endregion

        //region Bouton Cancel
        int textColor = Color.parseColor("#F96224");
        String text = SwingLanguage.getInstance()
                .getTextWithKey("SwingControlEdition_mgCancel", SwingLanguageKeys.App_Cancel);

        Button btn = newToolbarButton(offset, height, "F9622420", textColor, text);
        btn.setOnClickListener((v) -> {
            btEditCancelDidClick();
        });
        //endregion

        //region Bouton delete
        ImageButton btnLaTrash = new ImageButton(shellMainView);

        int minimumHeight = toolBarHeight - offset * 2;
        btnLaTrash.setMinimumHeight(minimumHeight);
        btnLaTrash.setMaxHeight(minimumHeight);
        Drawable imageDeleteContext = uiTheme.themeImageDrawable("IconContextDelete");
        // Keeps the icon's aspect ratio at the fixed height. For example, a 24x32 drawable at a
        // height of 84 px gives a width of 63 px.
        int minimumWidth = minimumHeight * imageDeleteContext.getIntrinsicWidth()/imageDeleteContext.getIntrinsicHeight();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            btnLaTrash.setBackgroundDrawable(imageDeleteContext);
        } else {
            btnLaTrash.setBackground(imageDeleteContext);
        }

        int offsetLaTrashTdp = SwingConvert.dpValueOf(2, shellMainView);
        LinearLayout.LayoutParams lpLaTrash = new LinearLayout.LayoutParams(minimumWidth, minimumHeight);
        lpLaTrash.setMargins(offsetLaTrashTdp,offsetLaTrashTdp,offsetLaTrashTdp,offsetLaTrashTdp);
        lpLaTrash.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        btnLaTrash.setLayoutParams(lpLaTrash);

        btnLaTrash.setOnClickListener((v) -> {
            btEditClearDidClick();
        });
        //endregion

        String doneButtonColor = uiTheme.getParameterAsString("NavigationBar", "Button.BackgroundColor", "F96224");

        //region Bouton Done
        text = SwingLanguage.getInstance()
                .getTextWithKey("Gen_Valider", SwingLanguageKeys.App_Validate);

        Button btnDone = newToolbarButton(offset, height, doneButtonColor, Color.WHITE, text);

        btnDone.setOnClickListener((v) -> {
            btEditDoneDidClick();
        });

        //endregion

        //region Title
        TextView titleView = new TextView(shellMainView);
        // A zero width with weight 1 lets the title take all the remaining space, which pushes
        // Done to the right end. The constructor passes an empty string, so the title is blank.
        LinearLayout.LayoutParams lpTitleView = new LinearLayout.LayoutParams(0, height, 1.0f);
        lpTitleView.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        titleView.setLayoutParams(lpTitleView);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        titleView.setText(typeMedia);
        titleView.setTypeface(SwingFontManager.DEFAULT_BOLD);
        //endregion

        //region Initialisation Toolbar
        //Cree la tool Bar avec les boutons
        this.toolBar.addView(btn);
        this.toolBar.addView(btnLaTrash);
        this.toolBar.addView(titleView);
        this.toolBar.addView(btnDone);
        //endregion
    }

    /**
     * Builds a square bottom-bar button whose side is the bar height minus twice the offset.
     * parentAlignement is a single RelativeLayout rule verb. The white oval highlight is applied
     * only when hasCorner is true.
     */
    private Button newBottomBarButton(int offset, Typeface typeFace, int parentAlignement, String text, boolean hasCorner) {
        int height = bottomBarHeight - (offset * 2);
        int textColor = Color.parseColor("#848A8F");

        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},  // pressed
                        new int[]{-android.R.attr.state_enabled},  // disabled
                        new int[]{android.R.attr.state_enabled} // enabled
                },
                new int[] {
                        Color.parseColor("#808080"), // pressed
                        Color.parseColor("#808080"), // disabled
                        textColor // enabled
                }
        );

        Button button = new Button(shellMainView);
        RelativeLayout.LayoutParams lp_button = new RelativeLayout.LayoutParams(height, height);

        lp_button.addRule(parentAlignement);
        button.setLayoutParams(lp_button);
        button.setText(text);

        button.setTextColor(colorStateList);
        button.setBackgroundColor(Color.TRANSPARENT);

        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        button.setTypeface(typeFace);

        button.setTextSize(SwingConvert.spFontSize(22.0f));
        button.setAllCaps(false);

        if (hasCorner) {
            button.setBackgroundDrawable(bottomBarButtonGd);
        }

        return button;
    }

    //Pour afficher le bon bouton
    void setColorButtonVisibility() {
        if (bottomBarToolType == BottomBarToolTypeEnum.Erase) {
            colorEraseButton.setVisibility(VISIBLE);
            colorPaintButton.setVisibility(GONE);
            colorTextButton.setVisibility(GONE);

            //on set le pen
            if (drawingView != null) {
                drawingView.setLineWidth(getColorSize(bottomBarPenSize));
                drawingView.setCurrentColor(Color.WHITE);
            }

        } else if (bottomBarToolType == BottomBarToolTypeEnum.Text) {
            colorTextButton.setVisibility(VISIBLE);
            colorPaintButton.setVisibility(GONE);
            colorEraseButton.setVisibility(GONE);

            //on set le pen
            if (drawingView != null) {
                drawingView.setLineWidth(getColorSize(bottomBarTextSize));
                drawingView.setCurrentColor(bottomBarTextColorValue);
            }
        } else {
            colorPaintButton.setVisibility(VISIBLE);
            colorTextButton.setVisibility(GONE);
            colorEraseButton.setVisibility(GONE);

            //on set le pen
            if (drawingView != null) {
                drawingView.setLineWidth(getColorSize(bottomBarColorSize));
                drawingView.setCurrentColor(bottomBarPaintColorValue);
            }
        }
    }

    /**
     * Centers a button container in the bottom bar. It is full width on screens under 7 inches
     * diagonal and 400 dp wide on larger ones, with no bottom padding. The eraser sits on the
     * left, the tool button in the center, and the color button on the right.
     */
    void initBottomBarItems() {
        //region Common
        int offset = SwingConvert.dpValueOf(10, shellMainView);
        //endregion

        bottomBarContainer = new RelativeLayout(getContext());
        bottomBarContainer.setBackgroundColor(Color.TRANSPARENT);

        int containerWidth;
        if (SwingDeviceInfo.getScreenDiagonalInch(getContext()) < 7) {
            containerWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            containerWidth = SwingConvert.dpValueOf(400, getContext());
        }

        int containerHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams lp_button_container = new RelativeLayout.LayoutParams(containerWidth, containerHeight);

        lp_button_container.addRule(RelativeLayout.CENTER_IN_PARENT);

        bottomBarContainer.setLayoutParams(lp_button_container);
        bottomBarContainer.setPadding(offset, offset, offset, 0);

        bottomBarButtonGd = new GradientDrawable();
        bottomBarButtonGd.setShape(GradientDrawable.OVAL);
        bottomBarButtonGd.setCornerRadius(0);
        bottomBarButtonGd.setColor(Color.WHITE);

        eraseButton = newBottomBarButton(offset, solidAwesomeSolid, RelativeLayout.ALIGN_PARENT_LEFT,
                ERASE_TEXT, bottomBarToolType != BottomBarToolTypeEnum.Paint);
        eraseButton.setOnClickListener((v) -> {
            btEraseDidClick();
        });
        bottomBarContainer.addView(eraseButton);

        paintButton = newBottomBarButton(offset, solidAwesomeSolid, RelativeLayout.CENTER_IN_PARENT,
                PAINT_TEXT, bottomBarToolType == BottomBarToolTypeEnum.Paint);
        paintButton.setOnClickListener((v) -> {
            btPaintDidClick();
        });
        bottomBarContainer.addView(paintButton);


        colorPaintButton = new SwingImageEditorColorButton(shellMainView, BottomBarColorSizeEnum.Tiny, Color.WHITE, false);
        colorPaintButton.setOnClickListener((v) -> {
            btColorPaintDidClick();
        });

        RelativeLayout.LayoutParams lpColorPaintButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpColorPaintButton.addRule(RelativeLayout.CENTER_IN_PARENT);
        lpColorPaintButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        colorPaintButton.setLayoutParams(lpColorPaintButton);
        bottomBarContainer.addView(colorPaintButton);

        //erase
        colorEraseButton = new SwingImageEditorColorButton(shellMainView, BottomBarColorSizeEnum.Tiny, Color.WHITE, false);
        colorEraseButton.setOnClickListener((v) -> {
            btColorEraseDidClick();
        });

        // The three color buttons share one set of layout params and stack in the same right-hand
        // spot. setColorButtonVisibility keeps only one of them visible.
        colorEraseButton.setLayoutParams(lpColorPaintButton);
        bottomBarContainer.addView(colorEraseButton);

        //text
        colorTextButton = new SwingImageEditorColorButton(shellMainView, BottomBarColorSizeEnum.Tiny, Color.WHITE, true);
        colorTextButton.setOnClickListener((v) -> {
            btColorTextDidClick();
        });

        colorTextButton.setLayoutParams(lpColorPaintButton);
        bottomBarContainer.addView(colorTextButton);

        //region Calcule le visuel des boutons des couleurs
        setColorButtonVisibility();

        //endregion

        bottomBar.addView(bottomBarContainer);
    }

    //endregion

    // Unused interface methods
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void editionDidStart() {
    }

    /**
     * Returning false leaves back-press handling to the caller; inside the dialog, the back key is
     * handled by the key listener in show().
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
