/*
 * Builds a full-screen image editor inside a dialog: a toolbar with cancel, camera and done
 * buttons sits above a drawing surface, and toolbox, undo/redo, pen settings and colour picker
 * overlays are laid on top of that surface. The constructor creates every child view and loads the
 * starting image. show() attaches the views to this layout and opens the dialog; hide() clears the
 * undo history, fades the editor out and dismisses it. The overlays report back through the
 * listener interfaces, and this class passes tool, colour, size and undo choices on to the surface
 * view. Done renders the surface, scales the result and notifies the listener, while the camera
 * button goes through the shell's intent result stack and loads the photo as the new background.
 */
package telroRo.swingImageEditor.forms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import java.io.File;

import telroRo.SwingControlEditionListener;
import telroRo.swingImageEditor.forms.editor.SwingImageEditorImageListener;
import telroRo.swingImageEditor.forms.editor.SwingImageEditorSurfaceView;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorColorPickerView;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorPenSettingsListener;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorPenSettingsView;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorToolboxListener;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorToolboxView;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorUndoRedoListener;
import telroRo.swingImageEditor.forms.toolbars.SwingImageEditorUndoView;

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
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.swingUIComponents.SwingUiComponent;

/**
 * Interface de l'image éditor
 */
public class SwingImageEditorViewV4 extends SwingImageEditorView implements SwingControlEditionListener, SwingImageEditorImageListener, SwingImageEditorToolboxListener, SwingImageEditorUndoRedoListener, SwingImageEditorPenSettingsListener, SwingShellIntentEventListener {

    /**
     * Surface that holds the background image, the user's strokes and the undo/redo image stack;
     * most toolbar actions end up here.
     */
    private SwingImageEditorSurfaceView drawingView;
    /**
     * Receives editingDone() when the user validates; may be null, which is why every call to it
     * is guarded.
     */
    private SwingImageEditorListener listener;

    private SwingShellMainView shellMainView;
    /**
     * Supplies the mobileSaveTakenPicturesToAlbum setting that editionDidFinish reads after a
     * camera capture.
     */
    private SwingDataVariable dataVariable;

    /**
     * Size limit passed to SwingImageEditor.getScaledImage when the rendered result is stored.
     */
    private int imageMaximumSize;

    private int toolBarColor;
    private int toolBarHeight;
    private Button btCancel;
    private Button btCamera;
    private Button btValidate;

    /**
     * Unscaled source image used for rotation; its presence decides whether the rotate button is
     * shown.
     */
    private Bitmap originalImage;
    private Bitmap imageFromSurfaceView;
    /**
     * Temporary file and content Uri that the camera writes into; both are set just before the
     * capture intent starts and read back in onIntentFinished.
     */
    private File imageFromCameraFile;
    private Uri imageFromCameraUri;

    private LinearLayout toolBar;
    private SwingImageEditorToolboxView toolboxView;
    private SwingImageEditorUndoView undoRedoView;
    private SwingImageEditorPenSettingsView penSettingsView;
    private SwingImageEditorColorPickerView colorPickerView;

    /**
     * Created lazily on the first show() and reused by later calls so the dialog is only built
     * once.
     */
    private Dialog popupDialog;

    /**
     * Background colour used by setNewImage when it is given no image.
     */
    private Integer newImageBackgroundColor;

    private boolean isZoomEnable;
    private boolean isToolBoxOpened;

    /**
     * Request codes that let onIntentFinished tell a camera result apart from a permission answer.
     */
    private final static int REQUEST_CODE_CAMERA = 356;
    private final static int ASK_CAMERA_AUTORISATION_REQUEST = 358;

    @Override
    public void setListener(SwingImageEditorListener listener) {
        this.listener = listener;
    }

    @Override
    public Bitmap getImageFromSurfaceView() { return imageFromSurfaceView; }

    public void setImageFromSurfaceView(Bitmap surfaceViewImage) {
        // The stored result is scaled to imageMaximumSize at the moment it is set, so
        // getImageFromSurfaceView returns the scaled copy rather than the raw render.
        this.imageFromSurfaceView = SwingImageEditor.getScaledImage(surfaceViewImage, this.imageMaximumSize);
    }

    @Override
    public Bitmap getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(Bitmap image) {
        originalImage = image;
        // toolboxView must already exist when this runs, which is why the constructor calls
        // setNewImage only after building the toolbox.
        toolboxView.setRotateButtonVisible((originalImage == null)?(false):(true));
    }

    @Override
    public void setPenSize(float value) { }

    @Override
    public void setPenColor(Integer penColor) {
        // A null colour falls back to black; the surface and the pen settings button are both
        // updated so they stay in step.
        int color;
        if(penColor != null) {
            color = penColor;
        } else {
            color = Color.BLACK;
        }

        this.drawingView.setCurrentColor(color);
        this.penSettingsView.updateColor(color);
    }

    @Override
    public void setPenColorSize(float penWidth) {
        // A width of 0 is taken as unset and replaced by 4.0f, so setPenColorSize(0) draws 4-wide
        // lines and shows 4 in the pen settings.
        float size;
        if(penWidth != 0) {
            size = penWidth;
        } else {
            size = 4.0f;
        }

        this.drawingView.setLineWidth(size);
        this.penSettingsView.updateSize(size);
    }

    @Override
    public void setCameraEnabled(boolean cameraEnabled) {
        // The camera button only exists when the device has a camera
        if(!cameraEnabled && btCamera != null) {
            btCamera.setVisibility(View.GONE);
        }
    }

    @Override
    public void setToolboxOpened(boolean isToolBoxOpened) {
        // The flag is stored in either case, but only the opening branch changes visibility here;
        // closing takes effect through a later toggleToolboxDisplay.
        this.isToolBoxOpened = isToolBoxOpened;
        if(isToolBoxOpened) {
            showTools();
        }
    }



    public SwingImageEditorViewV4(Context context,
                                  SwingShellMainView shellMainView,
                                  SwingUITheme imageEditorTheme,
                                  SwingDataVariable dataVariable,
                                  Bitmap image,
                                  int newImageBackgroundColor,
                                  int imageMaximumSize)
    {
        super(context);

        this.shellMainView = shellMainView;
        this.dataVariable = dataVariable;
        this.imageMaximumSize = imageMaximumSize;

        isToolBoxOpened = false;

        setBackgroundColor(Color.BLACK);

        SwingUIThemeControl themeEdition = imageEditorTheme.themeControl("ControlEdition");
        toolBar = new LinearLayout(getContext());
        toolBar.setId(R.id.swingimageeditor_toolbar);
        toolBar.setOrientation(LinearLayout.HORIZONTAL);
        // Theme values fall back to defaults: the tint defaults to ACACAC and the height to 44 dp,
        // which is then converted to pixels for the current screen density.
        this.toolBarColor = SwingConvert.stringToUIColor((themeEdition != null)?(themeEdition.controlParameter("ToolBar.TintColor")):(null), "ACACAC");
        this.toolBarHeight = SwingConvert.dpValueOf((themeEdition != null)?(SwingConvert.stringToInteger(themeEdition.controlParameter("ToolBar.Height", "44"))):(44), getContext());
        toolBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.toolBarHeight));
        toolBar.setBackgroundColor(this.toolBarColor);
        // The camera button is only created when the device reports a camera feature, so btCamera
        // can stay null.
        initToolBarItems("", true, shellMainView.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA), true);

        drawingView = new SwingImageEditorSurfaceView(getContext(), shellMainView.getApplicationData(), false);
        drawingView.setId(R.id.swingimageeditor_surfaceview);
        RelativeLayout.LayoutParams drawingViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The surface fills the space below the toolbar down to the bottom of the parent, so the
        // toolbar id has to be set before this rule is resolved.
        drawingViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.swingimageeditor_toolbar);
        drawingViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        drawingView.setLayoutParams(drawingViewLayoutParams);
        drawingView.setListener(this);
        drawingView.setUserDrawingEnable(true);
        drawingView.setMaxZoom(imageEditorTheme.getParameterAsInteger("ImageEditor", "Editor.MaximumZoomLevel", "5"));

        // Theming
        Drawable themeImage = imageEditorTheme.getStretchableImageWithCode(getContext(), "ImageEditorToolbar", "SwingButton");
        if(themeImage == null) {
            themeImage = imageEditorTheme.themeImageDrawable("ImageEditorToolbar");
        }

        int margins  = SwingConvert.dpValueOf(6, getContext());
        int padding = SwingConvert.dpValueOf(2, getContext());

        toolboxView = new SwingImageEditorToolboxView(getContext(), imageEditorTheme, themeImage);
        RelativeLayout.LayoutParams toolboxViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The toolbox is pinned to the top right of the surface, undo/redo to the top left and pen
        // settings to the bottom left, each inset by a 6 dp margin.
        toolboxViewParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.swingimageeditor_surfaceview);
        toolboxViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.swingimageeditor_surfaceview);
        toolboxViewParams.setMargins(margins, margins, margins, margins);
        toolboxView.setLayoutParams(toolboxViewParams);
        toolboxView.setListener(this);

        undoRedoView = new SwingImageEditorUndoView(getContext(), imageEditorTheme, themeImage);
        RelativeLayout.LayoutParams undoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        undoViewParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.swingimageeditor_surfaceview);
        undoViewParams.addRule(RelativeLayout.ALIGN_TOP, R.id.swingimageeditor_surfaceview);
        undoViewParams.setMargins(margins, margins, margins, margins);
        undoRedoView.setLayoutParams(undoViewParams);
        undoRedoView.setListener(this);

        penSettingsView = new SwingImageEditorPenSettingsView(getContext(), themeImage);
        penSettingsView.setId(R.id.swingimageeditor_pen_settings);
        RelativeLayout.LayoutParams penSettingsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        penSettingsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.swingimageeditor_surfaceview);
        penSettingsLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.swingimageeditor_surfaceview);
        penSettingsLayoutParams.setMargins(margins, margins, margins, margins);
        penSettingsView.setLayoutParams(penSettingsLayoutParams);
        penSettingsView.setPadding(padding, padding ,padding, padding);
        penSettingsView.setListener(this);

        colorPickerView = new SwingImageEditorColorPickerView(getContext(), imageEditorTheme);
        colorPickerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        colorPickerView.setListener(this);
        // The colour picker covers the whole layout and starts hidden; colorButtonDidClick reveals
        // it, and the eraser, zoom and hideTools hide it again.
        colorPickerView.setVisibility(View.GONE);

        this.newImageBackgroundColor = newImageBackgroundColor;
        // Loading the image last is required, because setNewImage goes through setOriginalImage,
        // which touches toolboxView.
        setNewImage(image);
    }

    private void initToolBarItems(String toolBarTitle, boolean showCancelBtn, boolean showCameraBtn, boolean showDoneBtn) {
        int iconMargins = SwingConvert.dpValueOf(3, getContext());
        // Buttons are square to the bar minus a margin on each side; with a 44 dp bar and a 3 dp
        // margin the icons are 38 dp high.
        int iconSize = this.toolBarHeight - iconMargins * 2;

        if(showCancelBtn) {
            this.btCancel = SwingUiComponent.generateAsStateListDrawable(
                    getContext(),
                    iconSize,
                    Color.WHITE,
                    this.toolBarColor,
                    SwingLanguage.getInstance().getTextWithKey("SwingControlEdition_mgCancel", SwingLanguageKeys.App_Cancel));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize);
            params.setMargins(iconMargins, iconMargins, iconMargins, iconMargins);
            this.btCancel.setLayoutParams(params);
            this.btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwingImageEditorViewV4.this.btEditCancelDidClick();
                }
            });
        }

        if(showCameraBtn) {
            this.btCamera = SwingUiComponent.generateAsStateListDrawable(
                    getContext(),
                    iconSize,
                    Color.WHITE,
                    this.toolBarColor,
                    "Camera");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize);
            params.setMargins(iconMargins, iconMargins, iconMargins, iconMargins);
            this.btCamera.setLayoutParams(params);
            this.btCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwingImageEditorViewV4.this.btCameraDidClick();
                }
            });
        }

        if(showDoneBtn) {
            this.btValidate = SwingUiComponent.generateAsStateListDrawable(
                    getContext(),
                    iconSize,
                    Color.WHITE,
                    this.toolBarColor,
                    SwingLanguage.getInstance().getTextWithKey("SwingControlEdition_mgDone",SwingLanguageKeys.App_OK));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize);
            params.setMargins(iconMargins, iconMargins, iconMargins, iconMargins);
            this.btValidate.setLayoutParams(params);
            this.btValidate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwingImageEditorViewV4.this.btEditDoneDidClick();
                }
            });
        }

        TextView title = new TextView(getContext());
        // A zero width with weight 1 lets the title take all space left over, which pushes the
        // done button to the right edge.
        title.setLayoutParams(new LinearLayout.LayoutParams(0, iconSize, 1));
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setText(toolBarTitle);

        // The add order gives cancel, camera, title and then done from left to right.
        if(showCancelBtn) {
            toolBar.addView(this.btCancel);
        }
        if(showCameraBtn) {
            toolBar.addView(this.btCamera);
        }

        toolBar.addView(title);
        if(showDoneBtn) {
            toolBar.addView(this.btValidate);
        }
    }

    private void btEditCancelDidClick() {
        hide();
    }

    private void btEditDoneDidClick() {
        // The current surface, strokes included, is rendered and stored before the listener is
        // told, so the listener can read it through getImageFromSurfaceView.
        Bitmap image = drawingView.renderImage();
        this.setImageFromSurfaceView(image);
        if(this.listener != null) {
            this.listener.editingDone();
        }

        hide();
    }

    private void btCameraDidClick() {
        // The view registers itself on the shell's result stack so onIntentFinished receives the
        // answer to either request below.
        shellMainView.getStackIntentResult().add(this);

        // When checkPermission returns true, camera permission is requested with
        // ASK_CAMERA_AUTORISATION_REQUEST; otherwise the capture intent is started.
        if(SwingAndroidPermissionManager.checkPermission(shellMainView, Manifest.permission.CAMERA)){
            SwingAndroidPermissionManager.askForAllowPermission(shellMainView, Manifest.permission.CAMERA, ASK_CAMERA_AUTORISATION_REQUEST);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera writes straight into a new temporary file through EXTRA_OUTPUT, so the
            // photo is read back from that Uri instead of from the returned intent data.
            this.imageFromCameraFile = SwingFile.getNewTemporaryPhotoFile(this.getContext());
            this.imageFromCameraUri = SwingFile.getFileContentUri(this.getContext(), imageFromCameraFile, intent);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, this.imageFromCameraUri);

            shellMainView.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onIntentFinished(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_CAMERA) {
            // The registration is removed whatever the result; a cancelled capture just leaves the
            // current image as it was.
            shellMainView.getStackIntentResult().remove(this);
            if(resultCode == Activity.RESULT_OK) {
                try {
                    // The photo becomes both the shown background and the original used for
                    // rotation; any failure while reading it is only printed, and the editor keeps
                    // its previous image.
                    Bitmap photoBitmap = SwingUtility.getBitmapFromCamera(getContext().getContentResolver(), this.imageFromCameraUri);
                    this.setEditorImage(photoBitmap, true);
                    this.setOriginalImage(photoBitmap);
                    editionDidFinish(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(requestCode == ASK_CAMERA_AUTORISATION_REQUEST) {
            // The result code is compared with PERMISSION_GRANTED; on a match the camera button
            // action is run again on the UI thread.
            if(resultCode == PackageManager.PERMISSION_GRANTED) {
                shellMainView.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btCameraDidClick();
                    }
                });
            }
            shellMainView.getStackIntentResult().remove(SwingImageEditorViewV4.this);
        }
    }

    @Override
    public void setNewImage(Bitmap image) {
        // Previous strokes are cleared first; with a null image and no background colour, the
        // surface keeps whatever background it already had.
        drawingView.clearUserDrawing(false);
        if (image != null) {
            setEditorImage(image, true);
            setOriginalImage(image);
        } else if (newImageBackgroundColor != null) {
            drawingView.setBackgroundColor(newImageBackgroundColor);
        }
    }

    private void setEditorImage(Bitmap image, boolean doNotScaleBeyondLimit) {
        drawingView.setBackgroundImage(image, doNotScaleBeyondLimit, false);
    }

    @Override
    public void toggleToolboxDisplay() {
        isToolBoxOpened = !isToolBoxOpened;
        if(isToolBoxOpened) {
            showTools();
        }
        else {
            hideTools();
        }
    }

    @Override
    public void stackChanged(int stackSize, int position) {
        // Undo needs at least two images and a position past the first; redo needs a later entry.
        // With 3 images at position 0, undo is off and redo is on; with 1 image both are off.
        this.undoRedoView.enablePrevious(stackSize > 1 ? position > 0 : false);
        this.undoRedoView.enableNext(position < stackSize - 1);
    }

    @Override
    public void editionDidFinish(boolean isPictureFromCamera) {

        // The file is only considered when the picture came from the camera and the album setting,
        // which defaults to true, is off; the temporary file is deleted when deleting the Uri's
        // path returns false.
        if(
                isPictureFromCamera &&
                        !SwingConvert.stringToBoolean(dataVariable.variableValueWithCode("mobileSaveTakenPicturesToAlbum"), true) &&
                        !(new File(this.imageFromCameraUri.getPath()).delete())
                ) {
            this.imageFromCameraFile.delete();
        }
    }

    @Override
    public void editionDidStart() { }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) { }

    @Override
    public void onPause() { }

    @Override
    public void onResume() { }

    @Override
    public void show() {
        if(popupDialog == null) {
            // Built on the first call only: full-screen, no dimming behind it, not cancellable by
            // an outside touch, and Back is routed to hide() so the fade-out and history reset
            // still happen.
            popupDialog = new Dialog(getContext(), R.style.Animations_ControlEditionPopupDialog);
            popupDialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            popupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            popupDialog.setCancelable(false);
            popupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        SwingImageEditorViewV4.this.hide();
                        return true;
                    }
                    return false;
                }
            });
        }
        else {
            // On later calls the children are detached first, since adding a view that already has
            // a parent would throw.
            this.removeAllViews();
        }

        // Add order sets the drawing order: the surface is drawn over the toolbar's slot, the
        // overlays above it, and the full-size colour picker last so it covers everything.
        this.addView(this.toolBar);
        this.addView(this.drawingView);
        this.addView(this.toolboxView);
        this.addView(this.undoRedoView);
        // The pen settings are synced from the surface's current width and colour each time the
        // editor opens.
        this.penSettingsView.setCurrentPenSize(this.drawingView.getLineWidth());
        this.penSettingsView.updateColor(this.drawingView.getCurrentColor());
        this.addView(this.penSettingsView);
        this.addView(colorPickerView);
        popupDialog.show();
    }

    private void hide() {
        // The undo history is dropped on close, and undo/redo are disabled so a reopened editor
        // starts with no history.
        this.drawingView.clearImagesStack();
        this.undoRedoView.enableNext(false);
        this.undoRedoView.enablePrevious(false);


        startControlAnimationOut(this);
        dismissPopupDialogWithDelay();
    }

    private void startControlAnimationOut(View view) {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(100);
        fadeOut.setFillEnabled(true);
        // Fill-after keeps the view fully transparent once the 100 ms fade ends, until the dialog
        // goes away.
        fadeOut.setFillAfter(true);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(fadeOut);
        set.setFillEnabled(true);
        set.setFillAfter(true);

        view.startAnimation(set);

    }



    private void dismissPopupDialogWithDelay() {
        // Dismiss after the fade-out animation
        Handler handler = new Handler();
        // The 200 ms delay is longer than the 100 ms fade, so the dialog is dismissed only after
        // the view has vanished.
        handler.postDelayed(() -> popupDialog.dismiss(), 200);
    }

    @Override
    public void toolsHasChanged(SwingImageEditorToolboxView.SwingImageEditorToolboxToolType toolType) {
        switch(toolType) {
            // Pen and eraser turn zoom off so touches draw again; the eraser also closes the
            // colour picker.
            case Pen:
                this.enableZoom(false);
                this.drawingView.setShapeTool(SwingImageEditorViewV5.BottomBarToolTypeEnum.Paint);
                this.penSettingsView.showColorButton();
                break;
            case Rubber:
                this.enableZoom(false);
                this.drawingView.setShapeTool(SwingImageEditorViewV5.BottomBarToolTypeEnum.Erase);
                this.hideColorPicker();
                break;
            case Zoom:
                // Zoom switches back to the paint tool and toggles zoom, so a second press leaves
                // zoom mode.
                this.drawingView.setShapeTool(SwingImageEditorViewV5.BottomBarToolTypeEnum.Paint);
                this.enableZoom(!isZoomEnable);
                break;
            case RotateLeft:
                // Left rotation is done as 270 degrees clockwise, which equals 90 degrees
                // counter-clockwise.
                rotateBitmap(270);
                break;
            case RotateRight:
                rotateBitmap(90);
                break;
            default: break;
        }
    }

    private void rotateBitmap(float rotate) {
        // Rotation always starts from originalImage rather than the surface, and the rotated copy
        // then replaces it, so repeated presses add up: two right presses give 180 degrees.
        // Strokes are not part of originalImage.
        Bitmap bitmap = this.originalImage;
        if(bitmap != null) {
            bitmap = SwingUtility.rotateImage(bitmap, rotate);
            // The rotated image is set without the scale limit that new and camera images use.
            this.setEditorImage(bitmap, false);
            this.setOriginalImage(bitmap);
        }
    }

    @Override
    public void colorButtonDidClick() {
        this.colorPickerView.setVisibility(VISIBLE);
    }

    @Override
    public void sizeHasChanged(float newSize) {
        // Only the surface is updated here, because the change comes from the pen settings view,
        // which already shows the new size.
        this.drawingView.setLineWidth(newSize);
    }

    @Override
    public void colorHasChanged(int color) {
        this.drawingView.setCurrentColor(color);
        this.penSettingsView.updateColor(color);
    }

    @Override
    public void penSizeHasChanged(float newSize) { }

    @Override
    public void undoClicked() {
        this.drawingView.showPreviousImage();
    }

    @Override
    public void redoClicked() {
        this.drawingView.showNextImage();
    }

    private void hideColorPicker() {
        this.colorPickerView.setVisibility(GONE);
    }

    public void enableZoom(boolean enableZoom) {
        // Zoom and drawing are exclusive: while zooming, user drawing is off and the pen settings
        // and colour picker are hidden; leaving zoom shows pen settings again.
        this.isZoomEnable = enableZoom;
        this.drawingView.setZoomMode(isZoomEnable);
        this.drawingView.setUserDrawingEnable(!isZoomEnable);
        if(isZoomEnable) {
            this.penSettingsView.setVisibility(View.GONE);
            this.hideColorPicker();
        } else {
            this.penSettingsView.setVisibility(View.VISIBLE);
        }
        this.toolboxView.setZoomEnable(isZoomEnable);
    }

    private void showTools() {
        this.toolboxView.setVisibility(View.VISIBLE);
        this.undoRedoView.setVisibility(View.VISIBLE);
        // Pen settings stay hidden while zoom is on, so opening the toolbox does not bring them
        // back over a zoomed image.
        if(!isZoomEnable) {
            this.penSettingsView.setVisibility(View.VISIBLE);
        }
        this.penSettingsView.showColorButton();
    }

    private void hideTools() {
        this.toolboxView.setVisibility(View.GONE);
        this.undoRedoView.setVisibility(View.GONE);
        this.penSettingsView.setVisibility(View.GONE);
        this.hideColorPicker();
    }
}
