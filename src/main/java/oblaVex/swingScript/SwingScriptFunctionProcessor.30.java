package oblaVex.swingScript;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import androidx.exifinterface.media.ExifInterface;
import com.dropbox.chooser.android.DbxChooser;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.SortOrder;
import com.esafirm.imagepicker.model.Image;
import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import telroRo.SwingControlEditionListener;

import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAndroidPermissionManager;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingFile.SwingSDCacheManager;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellObj.SwingShellSendMail;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Processor for script functions.
 */
public class SwingScriptFunctionProcessor implements
        SwingStudioPlayerPopoverListener,
        SwingControlEditionListener,
        SwingScriptThreadListener,
        SwingBarcodeScannerManagerListener,
        SwingShellIntentEventListener, SwingAudioRecordDialogListener {

    private boolean isRequestingPermission;
    private boolean contactsAccessAllowed;
    private boolean calendarAccessAllowed;
    private SwingAppliData appliData;
    private SwingDatabase database;
    private String barCodeId;
    /**
     * Filled by the results for request codes 403 and 404. A non-OK result appends "CANCEL", so a
     * waiting script always finds at least one entry. dropboxOptionsProcessing processes every
     * entry.
     */
    private ArrayList<String> urisFromChooser;
    private String barcodeFromCamera;
    private boolean callAskComfirm;
    private String callNumber;
    private Bitmap imageFromCamera;
    private Uri imageFromCameraUri;
    private boolean isScanning;
    private boolean recordAudioCancel;
    private boolean recordAutoClose;
    private boolean recordAutoPlay;
    private String recordFilePath;
    private int recordMaxDuration;
    private String recordTitle;

    // Runnable carrying parameters for its run
    public abstract class SwingParametrizedRunnable implements Runnable {
        /**
         * Holds the arguments given to the constructor, for run() to read.
         */
        protected Object[] data;

        public SwingParametrizedRunnable(Object... data) {
            this.data = data;
        }

        @Override
        public abstract void run();
    }

    /**
     * Offers camera (index 0) or library (index 1). Either choice leads to a picker whose result
     * unlocks the script thread.
     */
    private void handleActionSheet() {
        CharSequence[] items = new CharSequence[2];
        items[0] = SwingLanguage.getInstance().getTextWithKey("SwingImageEditorView_mgTakePictureFromCamera", SwingLanguageKeys.App_TakePictureWithCamera);
        items[1] = SwingLanguage.getInstance().getTextWithKey("SwingImageEditorView_mgTakePictureFromLibrary", SwingLanguageKeys.App_TakePictureFromlibrary);
        AlertDialog.Builder builder = new AlertDialog.Builder(appliData.getActivity());
        if (SwingMobileApplication.swingV4) {
            builder.setTitle(SwingLanguage.getInstance().getTextWithKey("SwingImageEditorView_mgTakePictureFromCamera", SwingLanguageKeys.App_mgAskImageSource));
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    openCamera();
                } else if (item == 1) {
                    openLibrary();
                }
            }
        });
        // Dismissing the sheet starts no picker, so the script thread is released here. Without
        // this it would stay blocked.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                _unlockCurrentScriptThread();
            }
        });
        builder.show();
    }

    /**
     * Lets the user pick an email app of the device to send an email.
     */
    private void sendMail(SwingShellSendMail sendMail) {
        this.sendMail(sendMail.getRecipient(), sendMail.getSubject(), sendMail.getBody(), sendMail.getAttachments());
    }

    /**
     * Null or empty fields add no extra. Attachments are ";"-separated entries shaped "path|x".
     * Only entries with exactly two parts are used, and only the path part is read. Example:
     * "a.pdf|A;b.png|B" gives two URIs and ACTION_SEND_MULTIPLE.
     */
    private void sendMail(String to, String subject, String body, String attachments) {
        SwingActivity activity = appliData.getActivity();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        if (to != null && !to.isEmpty()) {
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        if (subject != null && !subject.isEmpty()) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null && !body.isEmpty()) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        }

        if (attachments != null && !attachments.isEmpty()) {
            String[] attachmentArray = attachments.split(";");
            ArrayList<Parcelable> uriList = new ArrayList<Parcelable>();

            for (String attachment : attachmentArray) {
                String[] separateAttachment = attachment.split("\\|");
                if (separateAttachment != null) {

                    if (separateAttachment.length == 2) {

                        String filename = separateAttachment[0];
                        File file = new File(filename);
                        if (filename != null && file.exists() || file.canRead()) {
                            // The file is copied through SwingSDCacheManager before its content
                            // URI is built. If the copy returns null, that attachment is dropped.
                            File finalFile = SwingSDCacheManager.cacheFile(activity, file);
                            if (finalFile != null) {
                                Uri uri = SwingFile.getFileContentUri(activity, finalFile, sendIntent);
                                uriList.add(uri);
                            }
                        }
                    }
                }
            }

            // Two or more URIs switch to ACTION_SEND_MULTIPLE with a list extra. Exactly one uses
            // ACTION_SEND with a single stream extra. With none, no stream extra is set.
            if (uriList.size() > 1) {
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            } else if (!uriList.isEmpty()) {
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            }
        }

        appliData.getActivity().startActivity(Intent.createChooser(sendIntent, "Envoyer un email..."));
    }


    /**
     * Only the first "sort" entry is read, because of the break. A missing sort entry or an
     * unknown value keeps TIME_DESC.
     */
    private SortOrder photoLibrarySortOptionProcessing(String photoLibrarySortOption) {
        SortOrder sortOption = SortOrder.TIME_DESC;

        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        parseFieldsValuesStringList(photoLibrarySortOption, fields, values, ";");

        for (int i = 0; i < fields.size(); i++) {

            String fieldCode = fields.get(i);
            String fieldValue = values.get(i);

            if (fieldCode.equalsIgnoreCase("sort")) {
                if (fieldValue.equalsIgnoreCase("TimeDesc")) {
                    sortOption = SortOrder.TIME_DESC;
                } else if (fieldValue.equalsIgnoreCase("TimeAsc")) {
                    sortOption = SortOrder.TIME_ASC;
                } else if (fieldValue.equalsIgnoreCase("NameDesc")) {
                    sortOption = SortOrder.NAME_DESC;
                } else if (fieldValue.equalsIgnoreCase("NameAsc")) {
                    sortOption = SortOrder.NAME_ASC;
                }
                break;
            }
        }

        return sortOption;
    }

    /**
     * Copies each chosen file into a Documents subfolder, resizing decodable images. On success it
     * returns the saved paths. On an option or folder error it returns a single message instead,
     * with earlier paths discarded. Callers must tell these two cases apart.
     */
    private ArrayList<String> dropboxOptionsProcessing(String dropboxOptions, boolean optionsAreNull) {
        ArrayList<String> result = new ArrayList<String>();

        // Traitement des images sélectionnées
        for (int i = 0; i < this.urisFromChooser.size(); i++) {
            String fullfilename = this.urisFromChooser.get(i);

            // Text after the last "." ("photo.JPG" gives "JPG"). A name with no dot yields the
            // whole string.
            String extension = fullfilename.substring(fullfilename.lastIndexOf(".") + 1);

            ArrayList<String> fields = new ArrayList<String>();
            ArrayList<String> values = new ArrayList<String>();

            // The options are parsed again for each file, so every file gets the same settings.
            parseFieldsValuesStringList(dropboxOptions, fields, values, ";");

            String filename = "";
            String folderName = "";
            Integer maxSize;
            // -1 means no bound. It is replaced by the decoded image's own size further down.
            Integer maxWidth = -1;
            Integer maxHeight = -1;

            if (!optionsAreNull) {
                for (int j = 0; j < fields.size(); j++) {

                    String fieldCode = fields.get(j);
                    String fieldValue = values.get(j);

                    if ("filename".equalsIgnoreCase(fieldCode)) {
                        // The original extension is appended: "scan" with "jpg" becomes
                        // "scan.jpg".
                        filename = fieldValue + "." + extension;
                    } else if ("folderName".equalsIgnoreCase(fieldCode)) {
                        folderName = fieldValue;
                    } else if ("maxSize".equalsIgnoreCase(fieldCode)) {
                        maxSize = SwingConvert.stringToInteger(fieldValue);
                        maxWidth = maxSize;
                        maxHeight = maxSize;
                    } else if ("maxWidth".equalsIgnoreCase(fieldCode)) {
                        maxWidth = SwingConvert.stringToInteger(fieldValue);
                    } else if ("maxheight".equalsIgnoreCase(fieldCode)) {
                        maxHeight = SwingConvert.stringToInteger(fieldValue);
                    } else if ("sort".equalsIgnoreCase(fieldCode)) {
                        // Ignored option, not handled here
                    } else {
                        // The first unknown option stops all processing and returns only this
                        // message.
                        result.clear();
                        result.add("SwingScriptFunctionProcessor unknown option name : " + fieldCode + " with value : " + fieldValue);
                        return result;

                    }
                }
            }

            // A fixed name is refused with several files, since every copy would get the same
            // path.
            if (filename.isEmpty() == false) {
                if (this.urisFromChooser.size() > 1) {
                    result.clear();
                    result.add("SwingScriptFunctionProcessor option fileName cannot be used with multiselect");
                    return result;
                }
            } else {
                filename = fullfilename.substring(fullfilename.lastIndexOf("/"));
            }

            if (folderName.isEmpty()) {
                folderName = "ExtendedFiles";
            }

            // Note : création automatique du dossier si nécessaire
            String folderPath = SwingFile.pathInDocumentsWithFolderName(folderName, appliData.getActivity());
            String fullFilePath = folderPath + "/" + filename;

            if (SwingFile.folderExists(folderPath) == false) {
                boolean folderCreated = SwingFile.createFolder(folderPath);
                if (folderCreated == false) {
                    result.clear();
                    result.add("SwingScriptFunctionProcessor error while creating folder : " + folderName);
                    return result;
                }
            }

            // decodeFile returns null for data it cannot decode. Such files go to the raw byte
            // copy below.
            Bitmap bitmap = BitmapFactory.decodeFile(fullfilename);

            // Traitement de l'exif
            ExifInterface ei;
            try {
                ei = new ExifInterface(fullfilename);
                // Only the 90, 180 and 270 degree orientations are rotated. Other values, or an
                // unreadable EXIF block, leave the bitmap as decoded.
                int orientation = ei.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = SwingUtility.rotateImage(bitmap, 90f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = SwingUtility.rotateImage(bitmap, 180f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = SwingUtility.rotateImage(bitmap, 270f);
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            // Récupération du tableau de bytes correspondant
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (bitmap != null) {

                int initialWidth = bitmap.getWidth();
                int initialHeight = bitmap.getHeight();

                // These fall back to the size after rotation, so with no bounds the target equals
                // the rotated image size.
                if (maxWidth == -1) {
                    maxWidth = initialWidth;
                }
                if (maxHeight == -1) {
                    maxHeight = initialHeight;
                }

                // Calculating result dimensions to keep ratio use to take smallest dimensions
                int rateWidth = maxWidth * initialHeight;
                int rateHeight = maxHeight * initialWidth;
                int targetWidth, targetHeight;

                if (rateWidth < rateHeight) {
                    targetWidth = maxWidth;
                    targetHeight = (int) (rateWidth / initialWidth);
                } else {
                    targetWidth = (int) (rateHeight / initialHeight);
                    targetHeight = maxHeight;
                }

                Bitmap resizedBitmap = null;

                resizedBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);

                // JPEG for jpg/jpeg, PNG for anything else. PNG ignores the quality value.
                if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)) {
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                } else {
                    resizedBitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                }
            } else {
                // Undecodable files are copied unchanged.
                File file = new File(fullfilename);
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                    buf.read(bytes, 0, bytes.length);
                    stream.write(bytes);
                    buf.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            byte[] byteArray = stream.toByteArray();
            try {
                // A failed save shows a message and leaves this file out of the result. The
                // remaining files are still processed.
                SwingFile.dataToFile(fullFilePath, byteArray);
                result.add(fullFilePath);
            } catch (IOException e) {
                SwingMessageBox.showInfoMessage("FILE_SELECT_EX : error while saving file named " + filename, appliData.getActivity());
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns false when the blob is null. Otherwise it returns the outcome of writing the blob to
     * path.
     */
    private boolean fileFromDBByChuncks(String tableName, String fieldName, String whereCondition, String path) {
        boolean result = false;
        byte[] documentData = this.database.getBlobByChunks(tableName, fieldName, whereCondition, fieldName);
        if (documentData != null) {
            SwingFile tempFile = new SwingFile(path, false, appliData.getActivity());
            result = tempFile.writeData(documentData, false);
        }
        return result;
    }

    /**
     * With checkOnly true, this returns true without asking. Otherwise it registers for results
     * first so the answer reaches onIntentFinished. It then asks with request code 400 and blocks
     * the script thread. The lock is initialised before waiting. The return value is whatever
     * calendarAccessAllowed holds once unlocked.
     */
    private boolean requestCalendarPermission(boolean checkOnly) {
        // Check for permission
        calendarAccessAllowed = checkOnly;
        if (calendarAccessAllowed == false) {
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);
            String[] slotPermissions = new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
            SwingAndroidPermissionManager.askForAllowPermission(appliData.getActivity(), slotPermissions, 400);

            this.initNewScriptThreadLock();
            this.waitForScriptThreadUnlock();
        }
        return calendarAccessAllowed;
    }

    /**
     * Same flow as requestCalendarPermission, using the contacts permissions and request code 405.
     */
    private boolean requestContactPermission(boolean checkOnly) {
        // Check for permission
        contactsAccessAllowed = checkOnly;
        if (contactsAccessAllowed == false) {
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);
            String[] slotPermissions = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
            SwingAndroidPermissionManager.askForAllowPermission(appliData.getActivity(), slotPermissions, 405);

            this.initNewScriptThreadLock();
            this.waitForScriptThreadUnlock();
        }
        return contactsAccessAllowed;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Dispatches on the request code used at launch. Most branches deregister from the result
     * stack and unlock the waiting script. Branches that reopen UI on RESULT_CANCELED leave the
     * script waiting for that retry.
     */
    @Override
    public void onIntentFinished(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 356: {
                if (resultCode == Activity.RESULT_OK) {
                    // Récupération de la source du RESULT (CAM) => this.imageFromCameraUri
                    this.imageFromCamera = SwingUtility.getBitmapFromCamera(appliData.getActivity().getContentResolver(), this.imageFromCameraUri);
                }

                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                // LEVE LE VERROU
                _unlockCurrentScriptThread();
            }
            break;

            case 357: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri selectedImageUri = intent.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Resolves the picked image to a file path through the MediaStore DATA
                        // column. Any failure leaves imageFromCamera null.
                        Cursor cursor = appliData.getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();

                        this.imageFromCamera = BitmapFactory.decodeFile(picturePath);

                    } catch (Exception ex) {
                        this.imageFromCamera = null;
                        ex.printStackTrace();
                    }
                }

                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                // LEVE LE VERROU
                _unlockCurrentScriptThread();
            }
            break;

            // intent result from barcode scan
            case 257: {
                // Cleared first so that onResume can again unlock on return from other activities.
                this.isScanning = false;
                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);

                if (resultCode == Activity.RESULT_OK) {
                    try {
                        this.barcodeFromCamera = intent.getStringExtra("SCAN_RESULT");
                    } catch (Exception e) {
                        Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{onIntentFinished}", e);
                    }
                }
                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                // LEVE LE VERROU
                _unlockCurrentScriptThread();
            }
            break;

            case 358: {
                if (resultCode == Activity.RESULT_CANCELED) {
                    // Reopened on the UI thread. The script stays locked until the retry's own
                    // result.
                    appliData.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openCamera();
                        }
                    });
                } else {
                    _unlockCurrentScriptThread();

                }
                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
            }
            break;

            case 359: {
                if (resultCode == Activity.RESULT_CANCELED) {
                    appliData.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openCall(callNumber, callAskComfirm);
                        }
                    });
                }
                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
            }
            break;

            case 403:
                if (resultCode == Activity.RESULT_OK) {
                    DbxChooser.Result result = new DbxChooser.Result(intent);

                    Uri uri = result.getLink();

                    if (uri != null) {
                        this.urisFromChooser.add(uri.toString());
                    } else {
                        SwingMessageBox.showInfoMessage("Impossible to use the uri returned by Dropbox.", appliData.getActivity());
                    }
                } else {
                    // Marks the cancel so the waiting script still finds an entry.
                    this.urisFromChooser.add("CANCEL");
                }

                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                // LEVE LE VERROU
                _unlockCurrentScriptThread();
                break;

            case 400:
                if (resultCode == Activity.RESULT_CANCELED) {
                    calendarAccessAllowed = true;
                }

                break;

            case 404:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        // A null intent adds nothing even on RESULT_OK.
                        List<Image> imageList = ImagePicker.getImages(intent);

                        for (Image image : imageList) {
                            this.urisFromChooser.add(image.getPath());
                        }
                    }
                } else {
                    this.urisFromChooser.add("CANCEL");
                }

                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                // LEVE LE VERROU
                _unlockCurrentScriptThread();
                break;

            case 405:
                if (resultCode == Activity.RESULT_CANCELED) {
                    contactsAccessAllowed = true;
                }

                break;

            case 406:
                // Unlocks whatever the result code.
                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                // LEVE LE VERROU
                _unlockCurrentScriptThread();
                break;

            case 407: {
                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                if (resultCode == Activity.RESULT_CANCELED) {
                    appliData.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The recorder is reopened with the same stored settings.
                            openRecorder(recordTitle, recordFilePath, recordAutoPlay, recordAutoClose, recordMaxDuration);
                        }
                    });
                } else {
                    this.recordAudioCancel = true;
                    _unlockCurrentScriptThread();
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Returning to the activity releases a waiting script unless a scan or permission request
        // is pending. Those finish through their own callbacks.
        if (isScanning == false && isRequestingPermission == false) {
            _unlockCurrentScriptThread();
            appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void barcodeDidScan(String barcodeId) {
        // The listener is removed before storing the id, so one scan leads to one unlock.
        appliData.getBarcodeScannerManager().removeBarcodeScannerListener(this);

        this.barCodeId = barcodeId;
        // LEVE LE VERROU
        this._unlockCurrentScriptThread();
    }

    @Override
    public void barcodeCanceled() {
        // A cancelled scan is reported as a null barcode id.
        this.barcodeDidScan(null);
    }

    @Override
    public void editionDidStart() {

    }

    @Override
    public void deviceDidConnect() {

    }

    @Override
    public void deviceDidDisconnect() {

    }

    public void functionNOGEMA_CONNECT(SwingScriptFunctionParam function) {
    }

    public void functionNOGEMA_DISCONNECT(SwingScriptFunctionParam function) {
    }

    public void functionNOGEMA_ISCONNECTED(SwingScriptFunctionParam function) {
    }

    public void functionNOGEMA_SETSCRIPT_ONCONNECT(SwingScriptFunctionParam function) {
    }

    public void functionNOGEMA_SETSCRIPT_ONDISCONNECT(SwingScriptFunctionParam function) {
    }

    public void functionNOGEMA_SETSCRIPT_ONREAD(SwingScriptFunctionParam function) {
    }


    public void functionBENOMAD_LOADADDRESS(SwingScriptFunctionParam function) {
    }

    public void functionDB_FROM_FILE(SwingScriptFunctionParam function) {
    }

    public void functionDATABASE_CHECKINTEGRITY(SwingScriptFunctionParam function) {
    }

    public void functionPEERNETWORK_SENDDEFAULTIMAGE(SwingScriptFunctionParam function) {
    }

    public void functionPEERNETWORK_SENDIMAGE(SwingScriptFunctionParam function) {
    }

    public void functionPEERNETWORK_SENDSCREENSHOT(SwingScriptFunctionParam function) {
    }

    public void functionPEERNETWORK_STARTSERVER(SwingScriptFunctionParam function) {
    }

    public void functionPEERNETWORK_STATUSSERVER(SwingScriptFunctionParam function) {
    }

    public void functionPEERNETWORK_STOPSERVER(SwingScriptFunctionParam function) {
    }



    public void functionPOCKETVITAL_ANALYSE(SwingScriptFunctionParam function) {
    }

    public void functionPOCKETVITAL_COMMAND(SwingScriptFunctionParam function) {
    }

    public void functionPOCKETVITAL_CREATE(SwingScriptFunctionParam function) {
    }

    public void functionPOCKETVITAL_DESTROY(SwingScriptFunctionParam function) {
    }

}
