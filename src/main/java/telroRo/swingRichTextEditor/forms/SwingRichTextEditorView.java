/*
 * Builds the rich text editing screen from an inflated layout that holds a RichEditorView and a
 * toolbar whose buttons all report to one click handler. Formatting buttons call the editor
 * directly. The font, size and colour buttons open dialog fragments whose callbacks apply the
 * chosen value to the editor. Images arrive either from a file path or from the image picker
 * activity, whose result comes back through onIntentFinished because this object was pushed on the
 * shell's intent-result stack. Both routes downscale the picture, encode it as PNG and embed it as
 * a base64 data URI. validateLength checks the HTML length against maxLength.
 */
package telroRo.swingRichTextEditor.forms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.colorpicker.ColorPickerDialog;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.elratix.swingmobilelib.R;

import java.io.ByteArrayOutputStream;

import telroRo.SwingEventManager;
import telroRo.swingRichTextEditor.SwingFontSizePicker.SwingFontSizePicker;
import telroRo.swingRichTextEditor.classes.RichEditorView;
import telroRo.swingRichTextEditor.classes.SwingRichTextEditorListener;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontNamePicker;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingRichTextEditorView implements View.OnClickListener, SwingShellIntentEventListener{
    //Constants
    private static final int MULTICHOOSER_IMAGE_CODE = 987;

    //View
    private final RelativeLayout wrapper;
    private final LinearLayout toolbar;
    private RichEditorView editor;
    /**
     * Limit applied by validateLength; zero, the initial value, means no limit.
     */
    private int maxLength;

    //Application
    private SwingRichTextEditorListener listener;
    private SwingAppliData appliData;
    /**
     * Fired after the listener when the insert-image button is pressed, so other code can
     * subscribe to image requests.
     */
    private SwingEventManager imageInsertedEventManager;



    public SwingRichTextEditorView(SwingAppliData appliData, SwingRichTextEditorListener listener){
        this.appliData = appliData;
        // The layout is inflated without a parent, so the caller must attach getWrapper() to its
        // own view hierarchy.
        wrapper = (RelativeLayout) LayoutInflater.from(this.appliData.getActivity()).inflate(R.layout.sw_richtexteditor, null);
        this.listener = listener;
        editor = (RichEditorView) wrapper.findViewById(R.id.sw_richtexteditor_editor);
        editor.setBackgroundResource(R.drawable.edittextv4);

        toolbar = (LinearLayout) wrapper.findViewById(R.id.sw_richtexteditor_toolbar);
        // Every direct child of the toolbar gets this object as its click listener, and onClick
        // tells them apart by view id.
        for(int i = 0; i < toolbar.getChildCount(); i++)
            toolbar.getChildAt(i).setOnClickListener(this);
        imageInsertedEventManager = new SwingEventManager();
    }

    @Override
    public void onClick(View v) {

        // An id that matches none of the branches below falls through and is ignored.
        int id = v.getId();

        if (id == R.id.sw_richtexteditor_action_undo) {
            editor.undo();

        } else if (id == R.id.sw_richtexteditor_action_redo) {
            editor.redo();

        } else if (id == R.id.sw_richtexteditor_action_bold) {
            editor.setBold();

        } else if (id == R.id.sw_richtexteditor_action_italic) {
            editor.setItalic();

        } else if (id == R.id.sw_richtexteditor_action_underline) {
            editor.setUnderline();
        }
        else if(id == R.id.sw_richtexteditor_action_fontfamily){
            showFontNamePicker();
        }
        else if(id == R.id.sw_richtexteditor_action_fontsize){
            showFontSizePicker();
        }
        else if (id == R.id.sw_richtexteditor_action_txt_color) {
            showColorPicker(false);
        }
        else if (id == R.id.sw_richtexteditor_action_bg_color) {
            showColorPicker(true);
        }

        else if (id == R.id.sw_richtexteditor_action_indent) {
            editor.setIndent();
        }
        else if (id == R.id.sw_richtexteditor_action_outdent) {
            editor.setOutdent();
        }
        else if (id == R.id.sw_richtexteditor_action_align_left) {
            editor.setAlignLeft();
        }
        else if (id == R.id.sw_richtexteditor_action_align_center) {
            editor.setAlignCenter();
        }
        else if (id == R.id.sw_richtexteditor_action_align_right) {
            editor.setAlignRight();
        }

        else if (id == R.id.sw_richtexteditor_action_insert_bullets) {
            editor.setBullets();
        }
        else if (id == R.id.sw_richtexteditor_action_insert_numbers) {
            editor.setNumbers();
        }
        else if (id == R.id.sw_richtexteditor_action_insert_image) {
            insertImage();
        }
    }

    private void showFontSizePicker(){
        final SwingFontSizePicker fontSizePicker = SwingFontSizePicker.newInstance();

        // The picker reports its seek bar position plus one. Positions run from 0 to 6, so sizes
        // run from 1 to 7; the middle position 3 gives size 4.
        fontSizePicker.setSwingOnFontSizeChange(fontSize -> {
            editor.setFontSize(fontSize);
        });

        fontSizePicker.show(appliData.getActivity().getFragmentManager(), "ColorPicker");
    }

    private void showFontNamePicker(){
        final SwingFontNamePicker fontNamePicker = SwingFontNamePicker.newInstance();

        fontNamePicker.setSwingOnFontNameChangeListener(fontName -> {
            editor.setFontFamily(fontName);
        });
        fontNamePicker.show(appliData.getActivity().getFragmentManager(), "FontNamePicker");
    }

    private void insertImage() {
        // The listener is called before the event manager's subscribers and is used without a null
        // check, so the constructor must receive a non-null listener.
        listener.imageInsertedDidClick();
        imageInsertedEventManager.callMethod();

    }


    private void showColorPicker(final boolean isBackgroundColor) {

        final ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance("Select a color",4,4, null, appliData);

        colorPickerDialog.setOnColorSelectedListener((selectedColor) -> {

            // One dialog serves both colour buttons; the captured flag decides whether the text or
            // the text background is coloured.
            if (isBackgroundColor) {
                editor.setTextBackgroundColor(selectedColor);
            } else {
                editor.setTextColor(selectedColor);
            }
        });

        colorPickerDialog.show(appliData.getActivity().getFragmentManager(), "ColorPicker");
    }

    public void insertImageInEditor(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 2 decodes at half the width and half the height, so a 4000×3000 photo
        // becomes 2000×1500.
        options.inSampleSize = 2;
        insertBase64Bitmap(BitmapFactory.decodeFile(filePath, options));
    }

    public SwingEventManager getImageInsertedEventManager(){
        return imageInsertedEventManager;
    }

    public void setHtmlContent(String content) {
        editor.setHtml(content);
    }

    public RichEditorView getEditor() {
        return editor;
    }

    public RelativeLayout getWrapper(){
        return this.wrapper;
    }

    public void showDefaultLibraryImagePicker() {
        // Registering on the shell's stack is what lets onIntentFinished receive the picker's
        // result; it is unregistered there when the matching request code returns.
        appliData.getShell().getShellMainView().getStackIntentResult().add(this);
        // single() allows one selection, which matches onIntentFinished reading only the first
        // image.
        ImagePicker.create(appliData.getActivity())
                .returnMode(ReturnMode.NONE) // set whether pick and / or camera action should return immediate result or not.
                .single()
                .folderMode(true) // set folder mode
                .toolbarFolderTitle("Photos") // folder selection title
                .showCamera(false) // show camera or not
                .enableLog(false)
                .start(MULTICHOOSER_IMAGE_CODE); // start image picker activity with request code
    }

    @Override
    public void onIntentFinished(int intentRequestCode, int intentResultCode, Intent data) {
        if(intentRequestCode == MULTICHOOSER_IMAGE_CODE){
            // A cancelled or empty result inserts nothing, but the registration is still removed
            // below.
            if(intentResultCode == Activity.RESULT_OK && data != null){
                Image imageReceived = ImagePicker.getFirstImageOrNull(data);
                if(imageReceived != null){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Picker images are sampled at 4, so each side shrinks to a quarter: 4000×3000
                    // becomes 1000×750, twice as small per side as the file-path route.
                    options.inSampleSize = 4;
                    insertBase64Bitmap(BitmapFactory.decodeFile(imageReceived.getPath(), options));
                }
            }
            // Removal happens only for this request code; results with other codes leave this
            // object on the stack.
            appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
        }

    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private void insertBase64Bitmap(Bitmap bitmap) {
        // decodeFile returns null for a missing or undecodable file, and in that case nothing is
        // inserted.
        if(bitmap!=null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            String encodedImage = SwingConvert.dataToBase64String(imageBytes);

            if (encodedImage != null) {
                // The data URI prefix lets the editor embed the image inline in its HTML instead
                // of pointing to a file.
                encodedImage = "data:image/png;base64," + encodedImage;

                //Insert on the UI thread
                final String finaleEncoderImage = encodedImage;
                // Editor views must be changed on the UI thread; runOnUiThread runs at once when
                // already on it and queues the insert otherwise.
                appliData.getActivity().runOnUiThread(() -> editor.insertImage(finaleEncoderImage, "img"));
            }
        }
    }

    public void setMaxLength(int length){
        this.maxLength = length;
    }

    public boolean validateLength() {
        // The limit counts HTML characters, markup included, so HTML of <b>Hi</b> counts as 9
        // characters, not 2.
        int length = editor.getHtml().length();
        if(this.maxLength > 0 && length > this.maxLength){
            // The placeholders in the translated template are replaced with the current and
            // maximum counts, for example 1200 and 1000.
            SwingMessageBox.showInfoMessage("RichTextBox", SwingLanguage.getInstance().getTextWithKey("App_RichTextBox_SizeOverflow", "Your text has %length% characters, but must not exceed %maxlength% characters.")
                    .replace("%length%", SwingConvert.integerToString(length))
                    .replace("%maxlength%", SwingConvert.integerToString(maxLength)), wrapper.getContext());
            return false;
        }
        return true;
    }
}
