package oblaVex.swingScript;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.MimeTypeMap;
import com.dropbox.chooser.android.DbxChooser;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.features.SortOrder;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.elratix.swingmobileengine.SwingMobileApplication;
import com.zebra.sdk.btleComm.BluetoothLeDiscoverer;
import com.zebra.sdk.btleComm.DiscoveredPrinterBluetoothLe;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import java.io.File;
import java.util.ArrayList;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingFile.SwingSDCacheManager;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Runs script functions for the script engine. Its listener interfaces let it sit on the shell's
 * intent-result stack and receive chooser, scanner and dialog callbacks, which fill results and
 * release the waiting script thread.
 */
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {

    private SwingDatabase database;
    private SwingAppliData appliData;

    private DownloadFileFromURL downloadTask;
    /**
     * Filled by the chooser result callbacks. The first entry "CANCEL" marks a cancelled pick;
     * otherwise it holds the chosen paths.
     */
    private ArrayList<String> urisFromChooser;

    // region ENUM BLUETOOTHLE
    
    public void functionBLUETOOTHLE_ENUM(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        
        if (param.getArgFunction().size() == 1) {

            // The shared list is reset before discovery starts, so the names returned cover only
            // this run. A discovery error sets it to null.
            SwingMobileApplication.bluetoothLePrinters = new ArrayList();
            // Timeout in milliseconds. An unparsable argument becomes 0, so only discoveryFinished
            // or discoveryError can release the script thread.
            final long stringToLong = SwingConvert.stringToLong(param.getArgFunction().get(0), 0);
            new Thread(() -> {
                try {
                    BluetoothLeDiscoverer.setDiscoveryTimeoutInterval(stringToLong);
                    BluetoothLeDiscoverer.findPrinters(appliData.getActivity(), new DiscoveryHandler() {
                        @Override
                        public void foundPrinter(DiscoveredPrinter printer) {
                            DiscoveredPrinterBluetoothLe btlePrinter = (DiscoveredPrinterBluetoothLe) printer;
                            if (btlePrinter != null) {
                                // Printers without a friendly name are skipped, because the result
                                // is a list of names.
                                if (btlePrinter.friendlyName != null && btlePrinter.friendlyName.length() > 0) {
                                    SwingMobileApplication.bluetoothLePrinters.add(btlePrinter);
                                    Log.i("SwingMobile", "Discovered a printer" + btlePrinter.friendlyName);
                                }
                            }
                        }

                        @Override
                        public void discoveryFinished() {
                            Log.i("SwingMobile", "Discovery finished");
                            unlockCurrentScriptThread();
                        }

                        @Override
                        public void discoveryError(String message) {
                            Log.i("SwingMobile", "Discovery error: " + message);
                            // This is the only result on error. With the list set to null, the
                            // joining step below is skipped and "error:<message>" stays the return
                            // value.
                            param.setReturnValue("error:" + message);
                            SwingMobileApplication.bluetoothLePrinters = null;
                            unlockCurrentScriptThread();
                        }
                    });

                    // With a positive timeout the script thread is released once that many
                    // milliseconds have passed, polling every 100 ms, even if discoveryFinished
                    // has not fired. For example, "5000" waits about 5 s.
                    if (stringToLong > 0) {
                        long currentTime = SystemClock.uptimeMillis();
                        while ((SystemClock.uptimeMillis() - currentTime) < stringToLong) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        unlockCurrentScriptThread();
                    }

                } catch (ConnectionException e) {
                    Log.i("SwingMobile", "Printer connection error", e);
                    unlockCurrentScriptThread();
                }
            }).start();
            
            // Blocks the script thread until one of the discovery callbacks, the timeout loop or
            // the connection error unlocks it.
            initNewScriptThreadLock();
            waitForScriptThreadUnlock();

            if (SwingMobileApplication.bluetoothLePrinters != null) {
                String returnValue = "";

                // Joins names with ";", e.g. two printers "A" and "B" give "A;B". No printers
                // gives "".
                for (DiscoveredPrinterBluetoothLe bt :
                        SwingMobileApplication.bluetoothLePrinters) {
                    if (returnValue.length() > 0) {
                        returnValue += ";";
                    }
                    returnValue += bt.friendlyName;
                }
                param.setReturnValue(returnValue);
            }
        }
        else {
            param.setErrorMessage("BLUETOOTHLE_ENUM args");
        }
    }

    // endregion
    
    // region OPEN URL
    public void functionOPEN_URL(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            Uri uri = Uri.parse(param.getArgFunction().get(0));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            appliData.getActivity().startActivity(intent);
        }
    }
    // endregion
    
    // region DOCUMENT_OPENFILE
    public void functionDOCUMENT_OPENFILE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        
        // One to three arguments are accepted, but only the first, the file path, is used.
        if (param.getArgFunction().size() == 1 || param.getArgFunction().size() == 2 || param.getArgFunction().size() == 3) {
            Activity activity = appliData.getActivity();
            
            // The lock is set up before the viewer activity starts. The intent result for request
            // 406 releases it.
            initNewScriptThreadLock();
            
            String path = param.getArgFunction().get(0);
            
            if (SwingFile.fileExists(path)) {
                File cacheFile = new File(path);

                String resolvedType = "*/*";

                // The viewer opens a cached copy, not the file at the given path.
                cacheFile = SwingSDCacheManager.cacheFile(activity, cacheFile);

                try {
                    Log.i("DOCUMENT_OPENFILE", cacheFile.getPath());
                    
                    String extension = SwingUtility.getFileExtension(cacheFile.getAbsolutePath());
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    resolvedType = mime.getMimeTypeFromExtension(extension).toLowerCase();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Intent intent = new Intent();

                Uri outputFileUri = SwingFile.getFileContentUri(activity, cacheFile, intent);
                // Without a content URI nothing is launched and the script thread does not wait.
                if (outputFileUri != null) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(outputFileUri, resolvedType);

                    activity.startActivityForResult(intent, 406);
                    // Registering here routes the activity result back to this processor, which
                    // unlocks the script thread.
                    appliData.getShell().getShellMainView().getStackIntentResult().add(this);

                    waitForScriptThreadUnlock();
                }
            } else {
                param.setErrorMessage("DOCUMENT_OPENFILE : File does not exist");
            }
        } else {
            param.setErrorMessage("DOCUMENT_OPENFILE args");
        }
    }
    // endregion

    // region FORCE_DEVICE_ORIENTATION
    public void functionFORCE_DEVICE_ORIENTATION(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        if (param.getArgFunction().size() == 1) {
            String orientation = param.getArgFunction().get(0);
            int newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // Names are case-sensitive. Any other value sets an error and leaves the orientation
            // unchanged.
            switch(orientation){
                case "Portrait":
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case "Landscape":
                    // "Landscape" follows the sensor between both landscape sides.
                    // "LandscapeRight" and "LandscapeLeft" lock one side each.
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case "PortraitUpsideDown":
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case "LandscapeRight":
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case "LandscapeLeft":
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    param.setErrorMessage("FORCE_DEVICE_ORIENTATION args");
                    return;
            }
            appliData.getShell().getShellMainView().forceDeviceOrientation(newOrientation);
        } else {
            param.setErrorMessage("FORCE_DEVICE_ORIENTATION args");
        }
    }

    public void functionRELEASE_DEVICE_ORIENTATION(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        // Exactly one argument is required, though its value is not read.
        if (param.getArgFunction().size() == 1) {
            appliData.getShell().getShellMainView().releaseDeviceOrientation();
        } else {
            param.setErrorMessage("FORCE_DEVICE_ORIENTATION args");
        }
    }
    // endregion

    // region SENDEVENT
    public void functionSENDEVENT(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 2 ||param.getArgFunction().size() == 8) {

            String error = null;
            
            // When synchro is not connected nothing is sent and error stays null, so the function
            // still returns 1.
            if (synchroIsConnected() == true) {
                if (param.getArgFunction().size() == 2) {
                    // The two-argument form passes the first argument twice, takes user name and
                    // id from the base user data, and sends the second argument as the last value.
                    error = appliData.getSynchro()
                            .sendEvent(param.getArgFunction().get(0),
                                    param.getArgFunction().get(0),
                                    null,
                                    appliData.getBaseUserData()
                                            .getUserName(),
                                    appliData.getBaseUserData()
                                            .getBaseUserId(),
                                    null,
                                    null,
                                    param.getArgFunction().get(1));
                } else if (param.getArgFunction().size() == 8) {
                    error = appliData.getSynchro()
                            .sendEvent(param.getArgFunction().get(0),
                                    param.getArgFunction().get(1),
                                    param.getArgFunction().get(2),
                                    param.getArgFunction().get(3),
                                    param.getArgFunction().get(4),
                                    param.getArgFunction().get(5),
                                    param.getArgFunction().get(6),
                                    param.getArgFunction().get(7));
                }
            }

            if (error == null) {
                param.setReturnValue("1");
            } else {
                param.setReturnValue("0");
                SwingMessageBox.showInfoMessage("Script", "SENDEVENT : " + error, appliData.getActivity());
            }
        }
        else {
            param.setErrorMessage("SENDEVENT args");
        }
    }
    // endregion
    
    // region FILE
    public void functionFILE_EXISTS(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 1) {
            boolean exists = SwingFile.fileExists(param.getArgFunction().get(0));
            param.setReturnValue(SwingConvert.booleanToString(exists));
        }
        else {
            param.setErrorMessage("FILE_EXISTS args");
        }
    }

    public void functionFILE_DELETE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 1) {
            boolean success = SwingFile.fileDelete(param.getArgFunction().get(0));
            param.setReturnValue(SwingConvert.booleanToString(success));
        }
        else {
            param.setErrorMessage("FILE_DELETE args");
        }
    }

    public void functionFILE_DELETEDIR(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 1) {
            boolean success = SwingFile.folderDelete(new File(param.getArgFunction().get(0)));
            param.setReturnValue(SwingConvert.booleanToString(success));
        }
        else {
            param.setErrorMessage("FILE_DELETEDIR args");
        }
    }

    public void functionFILE_COPY(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 2) {
            boolean success = SwingFile.fileCopy(param.getArgFunction().get(0), param.getArgFunction().get(1));
            param.setReturnValue(SwingConvert.booleanToString(success));
        }
        else {
            param.setErrorMessage("FILE_COPY args");
        }
    }

    public void functionFILE_CREATEDIR(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 1) {
            boolean success = SwingFile.createFolder(param.getArgFunction().get(0));
            param.setReturnValue(SwingConvert.booleanToString(success));
        }
        else {
            param.setErrorMessage("FILE_CREATEDIR args");
        }
    }

    public void functionFILE_MOVE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 2) {
            boolean success = SwingFile.fileMove(param.getArgFunction().get(0), param.getArgFunction().get(1));
            param.setReturnValue(SwingConvert.booleanToString(success));
        }
        else {
            param.setErrorMessage("FILE_MOVE args");
        }
    }

    public void functionFILE_SIZE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 1) {
            int size = SwingFile.fileSize(param.getArgFunction().get(0));
            param.setReturnValue(SwingConvert.integerToString(size));
        }
        else {
            param.setErrorMessage("FILE_EXISTS args");
        }
    }

    public void functionFILE_SELECT(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // Zero to three arguments are accepted. Only the first, an optional start file, is used.
        if (param.getArgFunction().size() <= 3) {
            String startFile = "";
            if (param.getArgFunction().size() > 0) {
                startFile = param.getArgFunction().get(0);
            }
            final String chosenStartFile = startFile;

            initNewScriptThreadLock();

            new SwingBlockingOnUIRunnable(appliData, () -> {
                ChooserDialog chooserDialog = new ChooserDialog(appliData.getActivity())
                        .withChosenListener((s, file) -> {
                            // The return value is set only when a file is chosen. Dismissing
                            // without a choice leaves it unset.
                            param.setReturnValue(s);
                        })
                        .withOnDismissListener(dialog -> _unlockCurrentScriptThread())
                        .withStringResources(null,
                                null,
                                SwingLanguage.getInstance().getTextWithKey("App_Cancel", SwingLanguageKeys.App_Cancel)
                        );
                if (chosenStartFile.length() > 0) {
                    chooserDialog.withStartFile(chosenStartFile);
                }
                chooserDialog.build()
                        .show();
            }).startOnUiAndWait();

            waitForScriptThreadUnlock();
        }
        else {
            param.setErrorMessage("FILE_SELECT args");
        }
    }

    public void functionFILE_SELECT_EX(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // The lock is set before argument checks, because both branches below wait on it.
        initNewScriptThreadLock();

        String options = "";

        switch (param.getArgFunction().size()) {
            case 1:
                break;
            case 2:
                options = param.getArgFunction().get(1);

                // Options must be "key=value" pairs joined by ";", e.g. "a=1;b=2". Keys and values
                // may not contain "(", ")", ";" or "=".
                if (!options.matches("^[^(;=)]+=[^(;=)]+(?:;[^(;=)]+=[^(;=)]+)*$")) {
                    param.setErrorMessage("FILE_SELECT_EX options don't have the correct format");
                    return;
                }

                break;
            default:
                param.setErrorMessage("FILE_SELECT_EX args");
                return;
        }

        String type = param.getArgFunction().get(0);
        if ("Dropbox".equalsIgnoreCase(type)) {
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);
            DbxChooser mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
            // Request code 403. Its result fills urisFromChooser with the direct link or "CANCEL".
            mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK).launch(appliData.getActivity(), 403);
            waitForScriptThreadUnlock();

            if (!urisFromChooser.get(0).equalsIgnoreCase("CANCEL")) {
                String cloudPath =  urisFromChooser.get(0);
                // The download target is the app's external cache dir plus the link's last path
                // segment. For example, a link ending in "/report.pdf" gives
                // "<externalCacheDir>/report.pdf".
                String mLocalUri = appliData.getActivity().getExternalCacheDir().getAbsolutePath()+cloudPath.substring(cloudPath.lastIndexOf("/"));
                urisFromChooser.set(0, mLocalUri);

                initNewScriptThreadLock();
                downloadTask = new DownloadFileFromURL();
                // The download is started from the UI thread, and the script thread waits until it
                // finishes and unlocks it.
                appliData.getActivity().runOnUiThread(() -> downloadTask.execute(cloudPath));
                waitForScriptThreadUnlock();

                // The download can itself replace the entry with "CANCEL", so this is checked
                // again.
                if (!urisFromChooser.get(0).equalsIgnoreCase("CANCEL")) {
                    if (param.getArgFunction().size() == 2) {
                        urisFromChooser = dropboxOptionsProcessing(options, false);

                        String testReturn = urisFromChooser.get(0);

                        // After options processing, an entry not starting with "/" is an error
                        // text, not a path.
                        if (!testReturn.startsWith("/")) {
                            param.setErrorMessage(testReturn);
                        }
                    }
                }
            }

            // On cancel this returns "CANCEL" itself.
            param.setReturnValue(urisFromChooser.get(0));
        }
        else if ("PhotoLibrary".equalsIgnoreCase(type)) {
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);

            // Newest photos come first unless the options say otherwise.
            SortOrder sortOrder = SortOrder.TIME_DESC;
            if (param.getArgFunction().size() == 2) {
                sortOrder = photoLibrarySortOptionProcessing(options);
            }

            // Request code 404. Its result fills urisFromChooser before the wait below returns.
            ImagePicker.create(appliData.getActivity())
                    .sortOrder(sortOrder)
                    .returnMode(ReturnMode.NONE)
                    .folderMode(true)
                    .toolbarFolderTitle("Photos")
                    .showCamera(false)
                    .enableLog(false)
                    .start(404);
            waitForScriptThreadUnlock();

            if (param.getArgFunction().size() == 2) {
                urisFromChooser = dropboxOptionsProcessing(options, false);

                String testReturn = urisFromChooser.get(0);

                // An empty first entry is not treated as an error here.
                if (!testReturn.isEmpty() && !testReturn.startsWith("/")) {
                    param.setErrorMessage(testReturn);
                }
            }
            else {
                // Without options, processing runs with an empty option string and the flag set to
                // true.
                urisFromChooser = dropboxOptionsProcessing(options, true);

                String testReturn = urisFromChooser.get(0);

                if (!testReturn.isEmpty() && !testReturn.startsWith("/")) {
                    param.setErrorMessage(testReturn);
                }
            }

            // The size only sets the initial capacity. Paths are joined with ";".
            StringBuilder returnValue = new StringBuilder(urisFromChooser.size());

            for (String uri : urisFromChooser) {
                if (returnValue.length() > 0) {
                    returnValue.append(";");
                }
                returnValue.append(uri);
            }

            param.setReturnValue(returnValue.toString());
        }
        else {
            param.setErrorMessage("FILE_SELECT_EX unknown extended type in argument");
        }
    }

    public void functionFILE_FROM_DB(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 4) {
            String tableName, fileName, value;

            tableName = param.getArgFunction().get(0);
            fileName = param.getArgFunction().get(1);

            // Outside V4 the key value is quoted. For a key column K and value 12, the filter is
            // "K = '12'", or "K = 12" under V4.
            String delimiter = SwingMobileApplication.swingV4 ? "" : "\'";

            value = SwingConvert.dataTableNameToPrimaryKeyName(tableName) + " = "
                    + delimiter + param.getArgFunction().get(2) + delimiter;

            boolean success = fileFromDBByChuncks(
                    tableName,
                    fileName,
                    value,
                    param.getArgFunction().get(3));

            param.setReturnValue(success ? "1" : "0");
        }
        else {
            param.setErrorMessage("FILE_FROM_DB args");
        }
    }

    public void functionFILE_FROM_DB_BYFILTER(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 4) {
            String tableName, fileName, filter;

            tableName = param.getArgFunction().get(0);
            fileName = param.getArgFunction().get(1);
            filter = param.getArgFunction().get(2);

            boolean success = fileFromDBByChuncks(
                    tableName,
                    fileName,
                    filter,
                    param.getArgFunction().get(3));

            param.setReturnValue(success ?  "1" : "0");
        }
        else {
            param.setErrorMessage("FILE_FROM_DB args");
        }
    }

    public void functionFILE_FROM_BASE64(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 2) {
            String fileName, data64;
            fileName = param.getArgFunction().get(0);
            data64 = param.getArgFunction().get(1);

            boolean success = false;
            // Null or empty data returns 0 without creating or touching the file.
            if (data64 != null && data64.isEmpty() == false) {
                byte[] data = SwingConvert.base64StringToData(data64);
                SwingFile file = new SwingFile(fileName, false, appliData.getActivity());
                success = file.writeData(data, false);
            }
            param.setReturnValue(success ? "1" : "0");
        }
        else {
            param.setErrorMessage("FILE_FROM_BASE64 args");
        }
    }

    public void functionFILE_TO_BASE64(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (param.getArgFunction().size() == 1) {

            String fileName = param.getArgFunction().get(0);
            // A missing or empty file leaves the return value unset.
            if (SwingFile.fileExists(fileName)) {
                byte[] data = SwingFile.fileToData(fileName);
                if (data != null && data.length > 0) {
                    String data64 = SwingConvert.dataToBase64String(data);
                    param.setReturnValue(data64);
                }
            }

        }
        else {
            param.setErrorMessage("FILE_TO_BASE64 args");
        }
    }
    // endregion

    // region BLOB
    public void functionBLOB_FROM_BASE64(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size() == 4) {
            String tableName, blobField, filter, data64;
            tableName = param.getArgFunction().get(0);
            blobField = param.getArgFunction().get(1);
            filter = param.getArgFunction().get(2);
            data64 = param.getArgFunction().get(3);
            // Decoded before the table is opened, so the data is ready for the single-row update
            // below.
            byte[] data = SwingConvert.base64StringToData(data64);
           
            SwingDbGenericTable table = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());

            boolean success = false;
            // If the main table cannot be created, neither a return value nor an error message is
            // set.
            if (table.createMainTable()) {
                if (table.fillWithColumnName(SwingConvert.dataTableNameToPrimaryKeyName(tableName), filter)) {
                    if (table.getTable() != null) {
                        // The blob is written only when the filter matches exactly one row. Zero
                        // or several rows return 0.
                        if (table.getTable().rows.size() == 1) {
                            try {
                                SwingDataRow row = table.getTable().firstRow();
                                row.setFieldValueByName(blobField, data);
                                // The row is updated first and then flushed. Success requires both
                                // steps.
                                if (table.updateRow(row) == true) {
                                    if (table.flush() == true) {
                                        success = true;
                                    }
                                    else {
                                        Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionBLOB_FROM_BASE64} Error while flushing row");
                                        param.setErrorMessage("Error while flushing row");
                                    }
                                }
                                else {
                                    Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionBLOB_FROM_BASE64} Error while updating row");
                                    param.setErrorMessage("Error while updating row");
                                }
                            } catch (Exception e) {
                                // An exception here leaves success false, so the function returns
                                // 0 with no error message.
                                e.printStackTrace();
                            }
                        }
                        param.setReturnValue(success ? "1" : "0");
                    }
                    else {
                        param.setErrorMessage("BLOB_FROM_BASE64 args");
                    }
                }
                else {
                    param.setErrorMessage("BLOB_FROM_BASE64 args");
                }
            }
        }
    }
    // endregion

}
