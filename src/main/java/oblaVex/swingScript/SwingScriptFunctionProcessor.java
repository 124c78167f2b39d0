package oblaVex.swingScript;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import com.elratix.swingmobileengine.SwingMobileApplication;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingAsyncTaskManager.SwingSynchroPluginActionAsyncTask;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.forms.swingShellObj.SwingShellSendMail;
import oblaVex.swingShell.forms.swingShellProgressView.SwingShellProgressView;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.SwingStudioPlayerPopoverView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerUserActionEnum;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.BluetoothLE.SwingBluetoothLE;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.SwingSmsManager;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDataErasor;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import java.util.HashMap;
import oblaVex.swingDataTable.SwingDataColumn;
import java.util.Iterator;
import android.graphics.RectF;
import android.os.SystemClock;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingReport.SwingReport;
import oblaVex.swingReport.SwingReportEnum;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.MimeTypeMap;
import com.dropbox.chooser.android.DbxChooser;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.features.SortOrder;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.zebra.sdk.btleComm.BluetoothLeDiscoverer;
import com.zebra.sdk.btleComm.DiscoveredPrinterBluetoothLe;
import java.io.File;
import oblaVex.swingFile.SwingSDCacheManager;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingUtility;
import android.graphics.BitmapFactory;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import android.os.Build;
import android.print.PdfConverter;
import android.print.PrintAttributes;
import androidx.core.util.Pair;
import com.google.gson.GsonBuilder;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.elratix.swingmobileengine.SwingMobileAutoStart;
import java.io.FileOutputStream;
import java.util.List;
import swingMain.classes.SwingAppliParameters;
import swingMain.formsv4.SwingMobileMainActivity_v4;
import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingApplication.SwingApplicationList;
import oblaVex.swingNavigationController.SwingNavigationIcon;
import oblaVex.swingScript.models.SwingDbIdUsed;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingScript.models.SwingFieldInfo;
import oblaVex.swingScript.models.SwingTableInfo;
import oblaVex.swingShell.forms.swingShellObj.SwingShellISetHtmlDisplayZoneText;
import oblaVex.swingUtils.swingUIComponents.swingAskDialog.SwingAskBlockingDialog;
import com.android.colorpicker.ColorPickerDialog;
import telroRo.swingDateTimePicker.classes.SwingDateTimePickerSelectionModeType;
import oblaVex.swingNavigationController.SwingNavigationTransition;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubViewInitParameters;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingShell.forms.swingShellToolsView.SwingShellToolsFunction;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.codec.binary.Hex;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlBackColor;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlFillComboSql;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlFillComboText;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetComboIdx;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetValue;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlChangeAlignment;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlEnabled;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlForeColor;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetFocus;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetImage;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlVisible;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIFormSetTabPage;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import android.graphics.Point;
import android.graphics.PointF;
import telroRo.swingLayers.classes.SwingLayersMagnetPosition;
import telroRo.swingLayers.forms.SwingLayerAnimation;
import telroRo.swingMapV4.classes.SwingMapLocation;
import telroRo.swingMapV4.classes.SwingMapsRoute;
import telroRo.swingTreeView.forms.SwingTreeView;
import android.graphics.Color;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUtils.SwingUniSearchExtendedTagData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerType;
import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingNavigationController.SwingNavigationView;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlAdd;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlOptions;
import android.content.res.Configuration;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.util.Arrays;
import oblaVex.swingIniFile.SwingIniFile;
import oblaVex.swingMirrorClient.SwingMirrorClientEngine;
import android.content.ContentValues;
import org.threeten.bp.temporal.ChronoUnit;
import oblaVex.swingUtils.SwingDeviceCalendarManager;
import android.provider.CalendarContract;
import oblaVex.swingUtils.SwingContactKeys;
import oblaVex.swingUtils.SwingDataContact;
import oblaVex.swingUtils.SwingDeviceContactManager;
import android.media.MediaPlayer;
import oblaVex.swingUtils.ui.message.SwingAudioPlayDialog;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import android.text.TextUtils;
import java.util.Map;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import telroRo.SwingCollection;
import telroRo.SwingControlEditionModeType;
import android.Manifest;
import android.provider.MediaStore;
import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAndroidPermissionManager;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Parcelable;
import androidx.exifinterface.media.ExifInterface;
import com.esafirm.imagepicker.model.Image;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import android.os.AsyncTask;
import android.os.Environment;
import com.elratix.swingmobilelib.R;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the script built-in functions. Each functionXXX sets its return type first, then checks the
 * argument count. On a count mismatch it sets an error message, usually without a return value.
 * The listener interfaces let this object receive the UI and intent callbacks that some functions
 * wait on.
 */
@SuppressWarnings("deprecation")
public class SwingScriptFunctionProcessor
        implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {
    private static final String ASK_COMBOCONTENT = "";
    private static final String ASK_COMBOSOURCE = "";
    private static final String ASK_COMBOTYPE = "combo";
    private static final double ASK_INCREMENT = 1;
    /**
     * Default text length limit of 65535 characters for ask dialogs.
     */
    private static final int ASK_MAXTEXTLENGTH = 65535;
    /**
     * Default numeric bounds for ask dialogs, symmetric at plus and minus 999999999.00.
     */
    private static final double ASK_MAXVALUE = 999999999.00;
    private static final double ASK_MINVALUE = -999999999.00;
    private static final String ASK_DATEMODE = "";
    private static final String ASK_DATEMINVALUE = "";
    private static final String ASK_DATEMAXVALUE = "";
    /**
     * Sentinel for an unset date. Real timestamps here are expected to be non-negative.
     */
    public static final long DATE_NOT_SET = -1L;
    private static final boolean ASK_SHOWDECIMAL = false;
    private static final String ASK_DEFAULTVALUE = "";
    private static final boolean ASK_PASSWORDMODE = false;
    private static final int OPENFILE_CODE = 0x00000196;

    private final String TAG_MODULE = "Script";
    private final String TAG_CALLER = "ScriptFunctionProcessor";
    private static final int MULTICHOOSER_IMAGE_CODE = 0x00000194;
    public static final int DROPBOX_CHOOSER_CODE = 0x00000193;
    public static final int CAMERA_REQUEST = 0x00000164;
    public static final int LIBRARY_REQUEST = 0x00000165;
    public static final int ASK_CALENDAR_AUTHORISATION_REQUEST = 400;
    public static final int ASK_LOCATION_AUTHORISATION_REQUEST = 401;
    public static final int ASK_APPLICATION_DETAILS_SETTINGS = 402;
    public static final int ASK_TELEPHONY_AUTHORISATION_REQUEST = 359;
    public static final int ASK_CAMERA_AUTHORISATION_REQUEST = 358;
    public static final int ASK_RECORD_AUDIO_AUTHORISATION_REQUEST = 407;
    public static final int ASK_CONTACT_AUTHORISATION_REQUEST = 405;
    private final String UPDATE_CHANNEL_VARKEY = "playerChannel";
    private final String UPDATE_CHANNEL_DEFAULT = "Release";
    /**
     * Earth radius in meters, used for distance calculations between coordinates.
     */
    private static double EARTH_RADIUS_IN_METERS = 6372797.560856;
    private SwingAppliData appliData;
    private SwingDatabase database;
    private SwingScript script;
    private ProgressDialog downloadDialog;

    private DownloadFileFromURL downloadTask;
    private SwingDebug debug;
    private ArrayList<String> urisFromChooser = new ArrayList<>();
    private SwingControlEdition controlEdition;
    private boolean controlEditionIsValidated;
    private long editionStartTime;
    /**
     * A CountDownLatch cannot be reset, so initNewScriptThreadLock makes a new one-count latch for
     * each blocking call.
     */
    private CountDownLatch functionLock;
    private boolean callAskConfirm;
    private String callNumber;
    private String barCodeId;
    private Bitmap imageFromCamera;
    private Uri imageFromCameraUri;
    private String barcodeFromCamera;
    private boolean isScanning;
    private SwingBluetoothLE bluetoothLE;
    private SwingShellProgressView progressView;
    private boolean isUserInteractionBlockingViewShowing;
    private CountDownLatch lockPopoverDialog;
    private SwingStudioPlayerPopoverView studioPlayerPopover;
    private SwingStudioPlayerUserActionEnum studioPlayerPopoverUserAction;
    private boolean recordAutoPlay;
    private boolean recordAutoClose;
    private int recordMaxDuration;
    private String recordTitle;
    private String recordFilePath;
    private int recordDuration;
    private boolean recordAudioCancel;
    private boolean calendarAccessAllowed;
    private boolean isRequestingPermission;
    private boolean contactsAccessAllowed;

    public SwingScriptFunctionProcessor(SwingAppliData currentAppliData, SwingScript currentScript) {
        super();
        appliData = currentAppliData;
        database = appliData.getDatabase();
        SwingMobileApplication app = (SwingMobileApplication) this.appliData.getActivity().getApplicationContext();
        debug = SwingMobileApplication.getDebug();
        script = currentScript;
        // This processor is passed as the listener for Bluetooth LE events.
        bluetoothLE = new SwingBluetoothLE(appliData, this);
    }

    public void initNewScriptThreadLock() {
        functionLock = new CountDownLatch(1);
    }

    /**
     * initNewScriptThreadLock must run first, or functionLock is still null here. An interrupt
     * ends the wait early, and the caller carries on as if it had been unlocked.
     */
    public void waitForScriptThreadUnlock() {
        try {
            functionLock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * One countDown releases the waiting script thread. Further calls on the same latch have no
     * effect.
     */
    private void _unlockCurrentScriptThread() {
        functionLock.countDown();
    }

    public void functionCONTROL_OPTION(SwingScriptFunctionParam params) {
        String sControlName;
        String sOptionName;
        String sOptionValue;
        params.setReturnType(SwingScriptKeywords.NONE);
        if (params.getArgFunction().size() == 3) {
            sControlName = params.getArgFunction().get(0);
            sOptionName = params.getArgFunction().get(1);
            sOptionValue = params.getArgFunction().get(2);
            SwingStudioPlayerView studioPlayerView = params.getStudioPlayer();
            // With no studio player the option is silently dropped, and no error is set.
            if (studioPlayerView != null) {
                studioPlayerView.controlSetOption(sControlName, sOptionName, sOptionValue);
            }
        } else {
            params.setErrorMessage("CONTROL_OPTION args");
        }
    }

    public void functionSYNCHRO(SwingScriptFunctionParam params) {
        String szIDSynchro;
        int nIDSynchro;
        boolean bSynchroOk;
        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (params.getArgFunction().size() == 1) {
            bSynchroOk = false;
            szIDSynchro = params.getArgFunction().get(0);
            // The synchro view opens before the try and closes after the catch, so it is closed
            // whether synchronization succeeds or throws an Exception.
            appliData.getSynchro().synchroViewActivate();
            try {
                if (appliData.getSynchro().loginUser()) {
                    nIDSynchro = SwingConvert.stringToInteger(szIDSynchro);
                    bSynchroOk = appliData.getSynchro().synchronize(nIDSynchro);
                    // Reached only when login succeeded and synchronize did not throw. If
                    // synchronize throws, logoutUser is skipped.
                    appliData.getSynchro().logoutUser();
                    appliData.getAppSwitchMode();
                }
            }
            catch (Exception error) {
                SwingMessageBox.showInfoMessage(error.toString(), appliData.getActivity(), false);
                Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionSynchro}", error);
            }
            appliData.getSynchro().synchroViewClose();

            debug.addDebug(TAG_MODULE, TAG_CALLER, "functionSYNCHRO", "Synchro finished : " + (bSynchroOk==true?"Ok":"Err"), "", SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            // bSynchroOk stays false when login fails or an exception is caught.
            params.setReturnValue(SwingConvert.booleanToString(bSynchroOk));
        } else {
            params.setErrorMessage("SYNCHRO args");
        }
    }

    public void functionSYNCHRO_PLUGINACTION(SwingScriptFunctionParam params) {
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (params.getArgFunction().size() == 3) {
            // When synchroIsConnected() is false, neither a return value nor an error message is
            // set.
            if (synchroIsConnected()) {
                String sPluginActionReturn;
                sPluginActionReturn = appliData.getSynchro().executePlugin(params.getArgFunction().get(0), params.getArgFunction().get(1), params.getArgFunction().get(2));
                params.setReturnValue(sPluginActionReturn);
            }
        } else {
            params.setErrorMessage("SYNCHRO_PLUGINACTION args");
        }
    }

    public void functionSYNCHRO_PLUGINACTION_ASYNC(SwingScriptFunctionParam params) {
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (params.getArgFunction().size() == 4) {
            // The task goes into the async pool, so this method sets no return value. When not
            // connected, nothing is queued and no error is set.
            if (synchroIsConnected()) {
                SwingSynchroPluginActionAsyncTask swingSynchroPluginActionAsyncTask = new SwingSynchroPluginActionAsyncTask(appliData, params.getArgFunction().get(0), params.getArgFunction().get(1), params.getArgFunction().get(2), params.getArgFunction().get(3));
                appliData.getAsyncTaskManager().addNewAsyncTaskToPool(swingSynchroPluginActionAsyncTask);
            }
        } else {
            // Example of the message: 2 arguments give "SYNCHRO_PLUGINACTION_ASYNC 2args instead
            // of 4.".
            params.setErrorMessage("SYNCHRO_PLUGINACTION_ASYNC " + params.getArgFunction().size() + "args instead of " + String.valueOf(4) + ".");
        }
    }

    public void functionISCONNECTED(SwingScriptFunctionParam params) {
        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (params.getArgFunction().size() == 0) {
            // Any network status other than NoConnection counts as connected ("1").
            params.setReturnValue((SwingDeviceInfo.getNetworkStatus(appliData.getActivity(), SwingDeviceInfo.SwingNewtworkStatusInfoMessageType.NoMessage) != SwingDeviceInfo.SwingNetworkStatus.NoConnection) ? "1" : "0");
        } else {
            params.setErrorMessage("ISCONNECTED args");
        }
    }

    public void functionDATABASE_UPGRADESCHEMA(SwingScriptFunctionParam params) {
        int nVersion;
        boolean bUpgradeSchemaOk;
        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (params.getArgFunction().size() == 0 || params.getArgFunction().size() == 1) {
            // With no argument, version 0 is passed to updateDb.
            nVersion = 0;
            if (params.getArgFunction().size() == 1) {
                nVersion = SwingConvert.stringToInteger(params.getArgFunction().get(0));
            }
            appliData.getSynchro().synchroViewActivate();
            bUpgradeSchemaOk = false;
            if (appliData.getSynchro().loginUser()) {
                bUpgradeSchemaOk = appliData.getSynchro().updateDb(nVersion);
            }
            appliData.getSynchro().synchroViewClose();
            params.setReturnValue((bUpgradeSchemaOk==true?"1":"0"));
        } else {
            params.setErrorMessage("DATABASE_UPGRADESCHEMA args");
        }
    }

    public void functionDIAL(SwingScriptFunctionParam params) {
        // This local shadows the field of the same name, so the field callAskConfirm is not
        // changed here.
        boolean callAskConfirm;
        params.setReturnType(SwingScriptKeywords.NONE);
        if ((params.getArgFunction().size() == 1) || (params.getArgFunction().size() == 2)) {
            callAskConfirm = false;
            if (params.getArgFunction().size() == 2) {
                callAskConfirm = SwingConvert.stringToBoolean(params.getArgFunction().get(1));
            }
            openCall(params.getArgFunction().get(0), callAskConfirm);
            // The latch is created after openCall, and this method does not wait on it.
            this.initNewScriptThreadLock();
        } else {
            params.setErrorMessage("DIAL args");
        }
    }

    public void functionSENDSMS(SwingScriptFunctionParam params) {
        String sPhoneNumber;
        String sMessage;
        params.setReturnType(SwingScriptKeywords.NONE);
        // On devices without telephony the user sees a message, and no return value or error
        // message is set.
        if (appliData.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            if ((params.getArgFunction().size() == 1) || (params.getArgFunction().size() == 2)) {
                sPhoneNumber = params.getArgFunction().get(0);
                sMessage = "";
                if (params.getArgFunction().size() == 2) {
                    sMessage = params.getArgFunction().get(1);
                }
                SwingSmsManager smsManager = new SwingSmsManager(appliData);
                // Returns the integer result of sendSmsGUI as a string. The message defaults to an
                // empty string when only the number is given.
                params.setReturnValue(SwingConvert.integerToString(smsManager.sendSmsGUI(sPhoneNumber, sMessage)));
            } else {
                params.setErrorMessage("SENDSMS args");
            }
        } else {
            SwingMessageBox.showInfoMessage("Script", SwingLanguage.getInstance().getTextWithKey("Gen_TelephonieIndisponible", SwingLanguageKeys.App_NoTelephonyOnDevice), appliData.getActivity());
        }
    }

    public void functionMAIL(SwingScriptFunctionParam params) {
        SwingShellSendMail mail;
        boolean bExit;
        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // Arguments are positional: recipient, then subject, body and attachments. Each later one
        // is optional but needs all the earlier ones.
        if ((params.getArgFunction().size() == 1) || (params.getArgFunction().size() == 2) || (params.getArgFunction().size() == 3) || (params.getArgFunction().size() == 4)) {
            mail = new SwingShellSendMail();

            mail.setRecipient(params.getArgFunction().get(0));
            if (params.getArgFunction().size() > 1) {
                mail.setSubject(params.getArgFunction().get(1));
            }
            if (params.getArgFunction().size() > 2) {
                mail.setBody(params.getArgFunction().get(2));
            }
            if (params.getArgFunction().size() > 3) {
                mail.setAttachments(params.getArgFunction().get(3));
            }

            // Registers this object for the intent result before the mail intent starts, so the
            // result callback can reach it.
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);

            // Disable exit-on-reload while the mail intent is open, then restore the previous setting
            SwingMobileApplication app = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
            // bExit holds the previous setting so that it can be restored after the wait.
            bExit = SwingMobileApplication.getBoolParameter("SHELL_EXIT_APP_ON_RELOAD");
            app = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
            SwingMobileApplication.setParameter("SHELL_EXIT_APP_ON_RELOAD", "0");
            this.initNewScriptThreadLock();
            sendMail(mail);
            // Blocks the script thread until a callback calls _unlockCurrentScriptThread. The
            // latch is created before sendMail, so a callback that arrives before this wait still
            // releases it.
            this.waitForScriptThreadUnlock();
            app = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
            SwingMobileApplication.setParameter("SHELL_EXIT_APP_ON_RELOAD", (bExit==true?"1":"0"));
            // Always returns "3" once the wait ends, whatever the mail outcome.
            params.setReturnValue("3");
        } else {
            params.setErrorMessage("MAIL args");
        }
    }

    public void functionDEBUG_ENABLED(SwingScriptFunctionParam params) {
        params.setReturnType(SwingScriptKeywords.NONE);
        if ((params.getArgFunction().size() == 1) || (params.getArgFunction().size() == 2)) {
            // With one argument debugging is switched globally. Only the exact string "1" enables
            // it, and any other value disables it.
            if (params.getArgFunction().size() == 1) {
                debug.setActive(params.getArgFunction().get(0).contentEquals("1"));
            }
            else if (params.getArgFunction().size() == 2) {
                String moduleName = params.getArgFunction().get(0);

                // With two arguments only the named module is switched. Again, only "1" enables
                // it.
                if (params.getArgFunction().get(1).contentEquals("1")) {
                    debug.enableModule(moduleName);
                }
                else {
                    debug.disableModule(moduleName);
                }
            }
            // Debug context is filled from the current application when any of the three values is
            // still missing.
            if (debug.getCompanyCode() == null || debug.getUserName() == null || debug.getCurrentApplication() == null) {
                debug.setApplication(appliData.getApplication());
            }
        } else {
            params.setErrorMessage("DEBUG_ENABLED args");
        }
    }

    public void functionDEBUG_DELETEFILES(SwingScriptFunctionParam params) {
        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean result = false;
        if (params.getArgFunction().size() == 0) {
            result = debug.deleteFiles(appliData.getApplication(), appliData.getActivity());
        } else {
            result = false;
            params.setErrorMessage("DEBUG_DELETEFILES args");
        }
        // Set on both paths, so a wrong argument count also returns "0".
        params.setReturnValue(result ? "1" : "0");
    }

    public void functionDEBUG_SETFILECOUNT(SwingScriptFunctionParam params) {
        params.setReturnType(SwingScriptKeywords.NONE);
        if (params.getArgFunction().size() == 1) {
            // The argument goes through SwingConvert.stringToInteger before it is passed on.
            debug.setMaxNumberOfFiles(SwingConvert.stringToInteger(params.getArgFunction().get(0)));
        } else {
            params.setErrorMessage("DEBUG_SETFILECOUNT args");
        }
    }

    public void functionGET_CALLER_SCRIPT(SwingScriptFunctionParam params) {
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (params.getArgFunction().size() == 0) {
            params.setReturnValue(script.getCallerScriptCode());
        } else {
            params.setErrorMessage("GET_CALLER_SCRIPT args");
        }
    }

    public void functionGET_LAST_ERROR(SwingScriptFunctionParam params) {
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (params.getArgFunction().size() == 0) {
            params.setReturnValue(debug.getLastError());
        } else {
            params.setErrorMessage("GET_LAST_ERROR args");
        }
    }

    public void functionSET_LAST_ERROR(SwingScriptFunctionParam params) {
        params.setReturnType(SwingScriptKeywords.NONE);
        if (params.getArgFunction().size() == 1) {
            debug.setLastError(params.getArgFunction().get(0));
        } else {
            params.setErrorMessage("SET_LAST_ERROR args");
        }
    }

    public void functionENVIRONMENT_NEW(SwingScriptFunctionParam params) {
        String environmentKey;
        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if ((params.getArgFunction().size() == 1) || (params.getArgFunction().size() == 2)) {
            environmentKey = params.getArgFunction().get(0);

            // Returns the integer from newEnvironment as a string. The environment is tied to the
            // calling sub view.
            int parent = appliData.getShell().getVariables().getEnvironments().newEnvironment(environmentKey, params.getShellSubView());
            params.setReturnValue(SwingConvert.integerToString(parent));
        } else {
            params.setErrorMessage("ENVIRONMENT_NEW args");
        }
    }

    public void functionENVIRONMENT_EXISTS(SwingScriptFunctionParam params) {
        String environmentKey;
        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (params.getArgFunction().size() == 1) {
            boolean result = false;
            environmentKey = params.getArgFunction().get(0);

            result = appliData.getShell().getVariables().getEnvironments().environmentExists(environmentKey);
            params.setReturnValue(result ? "1" : "0");
        } else {
            params.setErrorMessage("ENVIRONMENT_EXISTS args");
        }
    }

    public void functionENVIRONMENT_DEL(SwingScriptFunctionParam params) {
        String environmentKey;
        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean result = false;
        if (params.getArgFunction().size() == 1) {
            environmentKey = params.getArgFunction().get(0);
            result = appliData.getShell().getVariables().getEnvironments().delEnvironment(environmentKey, params.getShellSubView());
            params.setReturnValue(result ? "1" : "0");
        } else {
            params.setErrorMessage("ENVIRONMENT_DEL args");
        }
    }

    public void functionVARSET_SHELL(SwingScriptFunctionParam params) {
        String varKey;
        String varValue;
        String varGroup;
        String varOwner;
        SwingShellSubView shellSubView;
        params.setReturnType(SwingScriptKeywords.NONE);
        // Arguments: key, value, then optional group and owner. The sub view is attached only when
        // the fourth argument is given.
        if (params.getArgFunction().size() >= 2 && params.getArgFunction().size() <= 4) {
            varKey = params.getArgFunction().get(0);
            varValue = params.getArgFunction().get(1);
            varGroup = (params.getArgFunction().size() >= 3) ? params.getArgFunction().get(2) : null;
            varOwner = null;
            shellSubView = null;

            if (params.getArgFunction().size() == 4) {
                shellSubView = params.getShellSubView();

                // An owner of "this" leaves varOwner null while still passing the sub view. Any
                // other value is used as the owner name.
                if (!params.getArgFunction().get(3).contentEquals("this")) {
                    varOwner = params.getArgFunction().get(3);
                }
            }
            // "SwingShell" is passed as the source for every variable set through this function.
            appliData.getShell().getVariables().addUpdateVariable(varKey, varValue, varGroup, varOwner, "SwingShell", shellSubView);
        } else {
            params.setErrorMessage("VARSET_SHELL args");
        }
    }

    public void functionVARGET_SHELL(SwingScriptFunctionParam params) {
        String varKey;
        String varGroup;
        String varOwner;
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (params.getArgFunction().size() >= 1 && params.getArgFunction().size() <= 3) {
            varKey = params.getArgFunction().get(0);
            varGroup = (params.getArgFunction().size() >= 2) ? params.getArgFunction().get(1) : null;
            // The owner is used only with exactly three arguments. Group and owner are null when
            // not given.
            varOwner = params.getArgFunction().size() == 3 ? params.getArgFunction().get(2) : null;
            params.setReturnValue(appliData.getShell().getVariables().getVariable(varKey, varGroup, varOwner, null));
            // A missing variable is returned as an empty string, never null.
            if (params.getReturnValue() == null) params.setReturnValue("");
        } else {
            params.setErrorMessage("VARGET_SHELL args");
        }
    }

    public void functionVARDEL_SHELL(SwingScriptFunctionParam params) {
        String varKey;
        String varGroup;
        String varOwner;
        params.setReturnType(SwingScriptKeywords.NONE);
        if (params.getArgFunction().size() >= 1 && params.getArgFunction().size() <= 3) {
            varKey = params.getArgFunction().get(0);
            varGroup = (params.getArgFunction().size() >= 2) ? params.getArgFunction().get(1) : null;
            varOwner = params.getArgFunction().size() == 3 ? params.getArgFunction().get(2) : null;
            // Takes the same key, group and owner arguments as functionVARGET_SHELL.
            appliData.getShell().getVariables().deleteVariable(varKey, varGroup, varOwner, null);
        } else {
            params.setErrorMessage("VARDEL_SHELL args");
        }
    }

    public void functionVARDELGROUP_SHELL(SwingScriptFunctionParam params) {
        // Alias that forwards to functionVARDELGROUPE_SHELL with the same params.
        functionVARDELGROUPE_SHELL(params);
    }



    public void functionVARDELGROUPE_SHELL(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() == 1 || functionParam.getArgFunction().size() == 2) {
            String variableGroupName = functionParam.getArgFunction().get(0);
            String variableViewName = null;
            if (functionParam.getArgFunction().size() == 2) {
                variableViewName = functionParam.getArgFunction().get(1);
            }
            if (variableGroupName.contentEquals("this")) {
                if (functionParam.getShellSubView() != null) {
                    appliData.getShell().getVariables().deleteAllVariables(functionParam.getShellSubView());
                }
            } else {
                if (variableViewName != null) {
                    appliData.getShell().getVariables().deleteAllVariables(variableGroupName, variableViewName);
                } else {
                    appliData.getShell().getVariables().deleteAllVariables(variableGroupName);
                }
            }
        } else {
            functionParam.setErrorMessage("VARDELGROUP_SHELL args");
        }
    }

    public void functionVARINITIALIZE_SHELL(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() >= 2 && functionParam.getArgFunction().size() <= 4) {
            String tableName = SwingStringEx.toLower(functionParam.getArgFunction().get(0));
            String id = functionParam.getArgFunction().get(1);
            String groupName = null;
            String viewName = null;
            SwingShellSubView tabView = null;

            if (functionParam.getArgFunction().size() >= 3) {
                groupName = functionParam.getArgFunction().get(2);
            }
            if (functionParam.getArgFunction().size() == 4) {
                tabView = functionParam.getShellSubView();
                if (!functionParam.getArgFunction().get(3).contentEquals("this")) {
                    viewName = functionParam.getArgFunction().get(3);
                }
            }

            if (tableName.length() > 0 && database.isValidID(id)) {
                String primaryKeyName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
                SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery("SELECT * FROM "+tableName+" WHERE "+primaryKeyName+" = ?", id);
                if (query.fetchQuery()) {
                    String variableName = SwingStringEx.toLower(tableName+"."+query.columnNameAtIndex(0));
                    appliData.getShell().getVariables()
                            .addUpdateVariable(variableName, query.fieldValueAsStringAtIndex(0), groupName, viewName, "SwingShell", tabView);
                    // Columns 1 to 8 are not copied into variables
                    for (int i=9;i<query.columnCount();i++) {
                        variableName = SwingStringEx.toLower(tableName+"."+query.columnNameAtIndex(i));
                        String fieldValue = query.fieldValueAsStringAtIndex(i, "");
                        appliData.getShell().getVariables()
                                .addUpdateVariable(variableName, fieldValue, groupName, viewName, "SwingShell", tabView);
                    }
                }
                query.closeQuery();
                query.dealloc();
            }
        } else {
            functionParam.setErrorMessage("VARINITIALIZE_SHELL args");
        }
    }

    public void functionVARSET_SHELL_BYSQL(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() >= 2 && functionParam.getArgFunction().size() <= 3) {
            String query = functionParam.getArgFunction().get(0);
            String variableGroupName = functionParam.getArgFunction().get(1);
            String variableViewName = null;
            SwingShellSubView tabView = null;
            if (functionParam.getArgFunction().size() == 3) {
                tabView = functionParam.getShellSubView();
                if (!functionParam.getArgFunction().get(2).contentEquals("this")) {
                    variableViewName = functionParam.getArgFunction().get(2);
                }
            }
            SwingDataTable results = database.executeAdapterQueryWithString(query);
            if (results != null && results.rows.size() == 1) {
                SwingDataRow resultRow = results.rows.get(0);
                for (int i = 0; i < resultRow.getDataColumns().size(); i++) {
                    String variableName = results.columns.get(i).getColumnName();
                    String fieldValue;
                    if (!resultRow.fieldIsNullAtIndex(i)) {
                        fieldValue = resultRow.fieldValueAsStringAtIndex(i);
                    } else {
                        fieldValue = "";
                    }
                    appliData.getShell().getVariables().addUpdateVariable(variableName, fieldValue, variableGroupName, variableViewName, "SwingShell", tabView);
                }
            }
        } else {
            functionParam.setErrorMessage("VARSET_SHELL_BYSQL args");
        }
    }

    public void functionVARTEST_SHELL(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (functionParam.getArgFunction().size() == 2) {
            String varName = functionParam.getArgFunction().get(0);
            String compareValue = functionParam.getArgFunction().get(1);
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARTEST_SHELL", "Result : "+varName+" compare with : "+compareValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            String varValue = appliData.getShell().getVariables().getVariable(varName);
            if (varValue != null && varValue.contentEquals(compareValue)) {
                functionParam.setReturnValue("1");
            } else {
                functionParam.setReturnValue("0");
            }
        } else {
            functionParam.setErrorMessage("VARTEST_SHELL args");
        }
    }

    public void functionVARTEST(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (functionParam.getArgFunction().size() == 2) {
            if (SwingStringEx.trim(functionParam.getArgFunction().get(0)).contentEquals(SwingStringEx.trim(functionParam.getArgFunction().get(1)))) {
                functionParam.setReturnValue("1");
            } else {
                functionParam.setReturnValue("0");
            }
        } else {
            functionParam.setErrorMessage("VARTEST args");
        }
    }

    public void functionVARSCRIPT_EXISTS(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (functionParam.getArgFunction().size() == 1) {
            boolean exists = false;
            for (SwingScriptTokenCouple token : functionParam.getSymbolTable()) {
                if (token.getTokenValue().equalsIgnoreCase(functionParam.getArgFunction().get(0))) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                functionParam.setReturnValue("1");
            } else {
                functionParam.setReturnValue("0");
            }
        } else {
            functionParam.setErrorMessage("VARSCRIPT_EXISTS args");
        }
    }

    public void functionVARGET_DBFIELD_BYID(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (functionParam.getArgFunction().size() == 3) {
            String tableName = functionParam.getArgFunction().get(0);
            SwingStringEx query = new SwingStringEx("SELECT ");
            query.innerAppend(functionParam.getArgFunction().get(1));
            query.innerAppend(" FROM ");
            query.innerAppend(tableName);
            query.innerAppend(" WHERE ");
            query.innerAppend(SwingStringEx.substring(tableName, 8));
            query.innerAppend("_ID = ?");
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARGET_DBFIELD_BYID", "Query : " + query.getText().toString(), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            SwingDatabaseQuery databaseQuery = database.databaseQueryFactoryWithQuery(query.getText().toString(), functionParam.getArgFunction().get(2));
            String value = databaseQuery.executeScalarQuery("");
            databaseQuery.closeQuery();
            databaseQuery.dealloc();
            functionParam.setReturnValue(value);
        } else {
            functionParam.setErrorMessage("VARGET_DBFIELD_BYID args");
        }
    }

    public void functionVARGET_DBFIELD_BYCODE(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (functionParam.getArgFunction().size() == 3) {
            String tableName = functionParam.getArgFunction().get(0);
            SwingStringEx query = new SwingStringEx("SELECT ");
            query.innerAppend(functionParam.getArgFunction().get(1));
            query.innerAppend(" FROM ");
            query.innerAppend(tableName);
            query.innerAppend(" WHERE code");
            query.innerAppend(SwingStringEx.substring(tableName, 8));
            query.innerAppend(" = ?");
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARGET_DBFIELD_BYCODE", "Query : " + query.getText().toString(), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            SwingDatabaseQuery databaseQuery = database.databaseQueryFactoryWithQuery(query.getText().toString(), functionParam.getArgFunction().get(2));
            String value = databaseQuery.executeScalarQuery("");
            databaseQuery.closeQuery();
            databaseQuery.dealloc();
            functionParam.setReturnValue(value);
        } else {
            functionParam.setErrorMessage("VARGET_DBFIELD_BYCODE args");
        }
    }

    public void functionVARGET_DBSQL(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (functionParam.getArgFunction().size() == 1) {
            String sql = functionParam.getArgFunction().get(0);
            SwingDatabaseQuery databaseQuery = database.databaseQueryFactoryWithQuery(sql);
            String value = databaseQuery.executeScalarQuery("");
            databaseQuery.closeQuery();
            databaseQuery.dealloc();
            functionParam.setReturnValue(value);
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARGET_DBSQL", "Return value", value, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
        } else {
            functionParam.setErrorMessage("VARGET_DBSQL args");
        }
    }

    public void functionVARADD_DB(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (functionParam.getArgFunction().size() == 2 || functionParam.getArgFunction().size() == 4) {
            String tableName = functionParam.getArgFunction().get(0);
            SwingDbGenericTable genericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
            boolean create = genericTable.createMainTable();
            String mRowID = "";
            if (create) {
                SwingDataRow row = null;
                if (functionParam.getArgFunction().size() == 2) {
                    row = genericTable.newRow();
                } else {
                    row = genericTable.newRow(functionParam.getArgFunction().get(2).contentEquals("1"), SwingConvert.stringToInteger(functionParam.getArgFunction().get(3)));
                }
                if (row != null) {
                    mRowID = row.fieldValueAsStringAtIndex(0);
                    String[] params = SwingStringEx.split(functionParam.getArgFunction().get(1), ";");
                    for (String param : params) {
                        String[] data = SwingStringEx.split(param, "=");
                        debug.addDebug("Script", "ScriptFunctionProcessor", "VARADD_DB", "Param : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                        if (data.length >= 2) {
                            String fieldName = data[0];
                            String fieldValue = SwingStringEx.substring(param, SwingStringEx.indexOf("=", param) + 1);
                            debug.addDebug("Script", "ScriptFunctionProcessor", "VARADD_DB", "Field : " + fieldName, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                            debug.addDebug("Script", "ScriptFunctionProcessor", "VARADD_DB", "Value = " + fieldValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                            dataRowSetValue(row, fieldName, fieldValue);
                        } else {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "VARADD_DB", "Invalid parameter : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                        }
                    }
                    SwingError error = new SwingError();
                    if (!genericTable.addRow(row, error)) {
                        functionParam.setErrorMessage("VARADD_DB " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError) + " " + error.getError().getMessage());
                        mRowID = "";
                    } else {
                        if (!genericTable.flush(error)) {
                            functionParam.setErrorMessage("VARADD_DB " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError) + " " + error.getError().getMessage());
                            mRowID = "";
                        }
                    }
                } else {
                    functionParam.setErrorMessage("VARADD_DB " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableNewRowError", SwingLanguageKeys.App_mgGenericTableNewRowError));
                }
            } else {
                functionParam.setErrorMessage("VARADD_DB " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
            }
            genericTable.release();
            functionParam.setReturnValue(mRowID);
        } else {
            functionParam.setErrorMessage("VARADD_DB args");
        }
    }

    public void functionVARGET_DBVAR(SwingScriptFunctionParam functionParam) {
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (functionParam.getArgFunction().size() == 1) {
            String sql;
                if (SwingMobileApplication.swingV4) {
                    sql = "SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = ?";
                } else {
                    sql = "SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = ?";
                }
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARGET_DBVAR", "Query : " + sql, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            SwingDatabaseQuery databaseQuery = database.databaseQueryFactoryWithQuery(sql, functionParam.getArgFunction().get(0));
            String value = databaseQuery.executeScalarQuery("");
            databaseQuery.closeQuery();
            databaseQuery.dealloc();
            functionParam.setReturnValue(value);
        } else {
            functionParam.setErrorMessage("VARGET_DBVAR args");
        }
    }

    public void functionVARUPDATE_DB_BYID(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() == 3 || functionParam.getArgFunction().size() == 5) {
            String tableName = functionParam.getArgFunction().get(0);
            String primaryKeyName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
            String id = functionParam.getArgFunction().get(1);
            String whereClause = primaryKeyName+" = "+quoteSqlLiteral(id);
            boolean getFirst = true;
            int desiredRowCount = 1;
            if (functionParam.getArgFunction().size() == 5) {
                getFirst = functionParam.getArgFunction().get(3).contentEquals("1");
                desiredRowCount = SwingConvert.stringToInteger(functionParam.getArgFunction().get(4));
            }
            String result = varUpdateDBWithTableName(tableName, whereClause, functionParam.getArgFunction().get(2), false, getFirst, desiredRowCount, "VARUPDATE_DB_BYID");
            functionParam.setErrorMessage(result);
            if (functionParam.getErrorMessage().contentEquals("Not found")) {
                functionParam.setErrorMessage(SwingStringEx.replace(SwingStringEx.replace("VARUPDATE_DB_BYID : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgIDNotFoundError", SwingLanguageKeys.App_ScriptIDNotFound), "%ID%", id), "%table%", tableName));
            }
        } else {
            functionParam.setErrorMessage("VARUPDATE_DB_BYID args");
        }
    }

    public void functionVARUPDATE_DB_BYCODE(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() == 3 || functionParam.getArgFunction().size() == 5) {
            String tableName = functionParam.getArgFunction().get(0);
            SwingStringEx codeName = new SwingStringEx("code");
            codeName.innerAppend(tableName);
            codeName.innerToLower();
            codeName.innerReplace("sw_data_", "");
            String code = functionParam.getArgFunction().get(1);
            String whereClause = codeName.getText().toString()+" = "+quoteSqlLiteral(code);
            boolean getFirst = true;
            int desiredRowCount = 1;
            if (functionParam.getArgFunction().size() == 5) {
                getFirst = functionParam.getArgFunction().get(3).contentEquals("1");
                desiredRowCount = SwingConvert.stringToInteger(functionParam.getArgFunction().get(4));
            }
            String result = varUpdateDBWithTableName(tableName, whereClause, functionParam.getArgFunction().get(2), true, getFirst, desiredRowCount, "VARUPDATE_DB_BYCODE");
            functionParam.setErrorMessage(result);
            if (functionParam.getErrorMessage().contentEquals("Not found")) {
                functionParam.setErrorMessage(SwingStringEx.replace(SwingStringEx.replace("VARUPDATE_DB_BYCODE : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgCodeNotFoundError", SwingLanguageKeys.App_mgCodeNotFoundError), "%code%", code), "%table%", tableName));
            }
        } else {
            functionParam.setErrorMessage("VARUPDATE_DB_BYCODE args");
        }
    }

    public void functionVARUPDATE_DB_BYFILTER(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() == 3 || functionParam.getArgFunction().size() == 5) {
            String tableName = functionParam.getArgFunction().get(0);
            String whereClause = functionParam.getArgFunction().get(1);
            boolean getFirst = true;
            int desiredRowCount = 1;
            if (functionParam.getArgFunction().size() == 5) {
                getFirst = functionParam.getArgFunction().get(3).contentEquals("1");
                desiredRowCount = SwingConvert.stringToInteger(functionParam.getArgFunction().get(4));
            }
            String result = varUpdateDBWithTableName(tableName, whereClause, functionParam.getArgFunction().get(2), false, getFirst, desiredRowCount, "VARUPDATE_DB_BYFILTER");
            functionParam.setErrorMessage(result);
            if (functionParam.getErrorMessage().contentEquals("Not found")) {
                functionParam.setErrorMessage("");
            }
        } else {
            functionParam.setErrorMessage("VARUPDATE_DB_BYFILTER args");
        }
    }

    public void functionVARDEL_DB_BYCODE(SwingScriptFunctionParam functionParam) throws Exception {
        functionParam.setReturnType(SwingScriptKeywords.NONE);

        if (functionParam.getArgFunction().size() == 2 || functionParam.getArgFunction().size() == 3) {
            String tableName = functionParam.getArgFunction().get(0);
            String code = functionParam.getArgFunction().get(1);
            SwingStringEx codeName = new SwingStringEx("code");
            codeName.innerAppend(tableName);
            codeName.innerToLower();
            codeName.innerReplace("sw_data_", "");
            String primaryKeyName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
            SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery("SELECT " + primaryKeyName + " FROM " + tableName + " WHERE " + codeName.getText().toString() + " = ?", code);
            String value = query.executeScalarQuery("");
            query.closeQuery();
            query.dealloc();
            if (database.isValidID(value)) {
                String whereClause = "";
                if (functionParam.getArgFunction().size() == 3) {
                    whereClause = functionParam.getArgFunction().get(2);
                }
                SwingDataErasor.eraseDataWithDatabase(appliData, database, appliData.getBaseUserData(), tableName, value, whereClause);
            }
        } else {
            functionParam.setErrorMessage("VARDEL_DB_BYCODE args");
        }
    }

    private static String quoteSqlLiteral(String value) {
        if (value == null) {
            value = "";
        }
        return "'" + value.replace("'", "''") + "'";
    }



  public void functionVARDEL_DB_BYID(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
    if ((scriptFunctionParam.getArgFunction().size() != 2) && (scriptFunctionParam.getArgFunction().size() != 3)) // TableName
                                                                                                                  // + FieldName
                                                                                                                  // +
                                                                                                                  // FieldValue
    {
      scriptFunctionParam.setErrorMessage("VARDEL_DB_BYID args");
    } else {

      // the arguments are valid
      String tableName = scriptFunctionParam.getArgFunction().get(0);
      String fieldName = scriptFunctionParam.getArgFunction().get(1);
      String fieldValue = (scriptFunctionParam.getArgFunction().size() == 3) ? scriptFunctionParam.getArgFunction().get(
          2) : "";
      SwingDataErasor.eraseDataWithDatabase(appliData, database, appliData.getBaseUserData(), tableName,
          fieldName, fieldValue);

    }
  }

  public void functionVARGET_REMOTESQL(SwingScriptFunctionParam scriptFunctionParam) {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

    if ((scriptFunctionParam.getArgFunction().size() != 1) && (scriptFunctionParam.getArgFunction().size() != 2)) {
      scriptFunctionParam.setErrorMessage("VARGET_REMOTESQL args");
    } else {
      // the arguments are valid
      String sqlRequest = scriptFunctionParam.getArgFunction().get(0);
      String sqlParam = (scriptFunctionParam.getArgFunction().size() == 2) ? scriptFunctionParam.getArgFunction().get(
          1) : null;
      if (appliData.getSynchro().loginUser()) {
        String result = appliData.getSynchro().remoteSql(sqlRequest, sqlParam);
        scriptFunctionParam.setReturnValue(result);
      } else {
        scriptFunctionParam.setReturnValue("error:LoginUser");
      }
    }
  }

  public void functionVARDEL_DB_BYFILTER(SwingScriptFunctionParam scriptFunctionParam) {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
    if (scriptFunctionParam.getArgFunction().size() == 2) {
      String tableName = scriptFunctionParam.getArgFunction().get(0);
      String filter = scriptFunctionParam.getArgFunction().get(1);
      SwingDbGenericTable genericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
          appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
      if (genericTable.createMainTable()) {
        genericTable.fillWithWhereConstraint(filter, "", "", null);
        int nbRows = genericTable.getTable().rows.size();
        if (nbRows > 0) {
          if (!genericTable.clearRows(true)) {
            debug.addDebug("Script", "ScriptFunctionProcessor", "VARDEL_DB_BYFILTER",
                "Error while clearing rows", null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            nbRows = -1;
          }
        }
        scriptFunctionParam.setReturnValue(SwingConvert.integerToString(nbRows));
      } else {
        scriptFunctionParam.setErrorMessage("VARDEL_DB_BYFILTER "
            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
      }
      genericTable.release();
    } else {
      scriptFunctionParam.setErrorMessage("VARDEL_DB_BYFILTER args");
    }
  }

  public void functionVARADD_DB_FROMSQL(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
    if (scriptFunctionParam.getArgFunction().size() == 2) {
      String tableName = scriptFunctionParam.getArgFunction().get(0);
      String sqlRequest = scriptFunctionParam.getArgFunction().get(1);
      int newKey = 0;
      // Process query
      SwingDataTable queryResult = database.executeAdapterQueryWithString(sqlRequest);
      if (queryResult != null) {
        if (queryResult.rows.size() > 0) {
          SwingDbGenericTable genericTable = new SwingDbGenericTable(database,
              appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName,
              appliData.getActivity());
          if (genericTable.createMainTable()) {
            // Process DataRows
            for (SwingDataRow dataRow : queryResult.rows) {
              // Create new row
              SwingDataRow newDataRow = genericTable.newRow();

              // Copy data in newDataRow
              for (SwingDataColumn dataColumn : dataRow.getDataColumns()) {
                String strColName = dataColumn.getColumnName();
                String strFieldValue = dataRow.fieldValueAsStringAtIndex(dataColumn.getColumnIndex());
                if (!dataRowSetValue(newDataRow, strColName, strFieldValue)) {
                  String strError = SwingStringEx.replace("VARADD_DB_FROMSQL : "
                      + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgSettingFieldError",
                          SwingLanguageKeys.App_mgFieldSettingError), "%field%", strColName);
                  strError = SwingStringEx.replace(strError, "%value%", strFieldValue);
                  scriptFunctionParam.setErrorMessage(strError);
                }
              }

              SwingError error = new SwingError();
              if (genericTable.addRow(newDataRow, error)) {
                newKey++;
              } else {
                scriptFunctionParam.setErrorMessage("VARADD_DB_FROMSQL "
                    + SwingLanguage.getInstance().getTextWithKey(
                        "SwingScript_mgGenericTableAddError",
                        SwingLanguageKeys.App_mgGenericTableAddError) + " : " + error.getError().getMessage());
              }
            }
            // Flush rows
            SwingError error = new SwingError();
            if (!genericTable.flush(error)) {
              scriptFunctionParam.setErrorMessage("VARADD_DB_FROMSQL "
                  + SwingLanguage.getInstance().getTextWithKey(
                      "SwingScript_mgGenericTableFlushError",
                      SwingLanguageKeys.App_mgGenericTableFlushError) + " : " + error.getError().getMessage());
              newKey = -1;
            }
          } else {
            scriptFunctionParam.setErrorMessage("VARADD_DB_FROMSQL "
                + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                    SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
          }
          genericTable.release();
        } else {
          debug.addDebug("Script", "ScriptFunctionProcessor", "VARADD_DB_FROMSQL",
              "Query return no result", null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
        }
      } else {
        scriptFunctionParam.setErrorMessage("VARADD_DB_FROMSQL "
            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgExecuteQueryError",
                SwingLanguageKeys.App_mgExecuteQueryError) + " : " + scriptFunctionParam.getArgFunction().get(1));
      }
      scriptFunctionParam.setReturnValue(SwingConvert.integerToString(newKey));
    } else {
      scriptFunctionParam.setErrorMessage("VARADD_DB_FROMSQL args");
    }
  }

  public void functionVARDUPLICATE_DB(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

    if (scriptFunctionParam.getArgFunction().size() == 3) {
      debug.addDebug("Script", "ScriptFunctionProcessor", "VARDUPLICATE_DB",
          "Duplicate line - Starting", null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());

      // Query the table
      String tableName = scriptFunctionParam.getArgFunction().get(0);
      String queryFilter = scriptFunctionParam.getArgFunction().get(1);

      // Optional data
      // "Param1=Value;Param2=Value;ParamN=Value" => HashMap<String, String>
      String strOptional = scriptFunctionParam.getArgFunction().get(2);
      boolean bOptional = (strOptional.length() > 0);

      // Optional field
      HashMap<String, String> hashOptionalNameValue = null;

      if (bOptional) {
        hashOptionalNameValue = new HashMap<String, String>();
        String[] variables = SwingStringEx.split(strOptional, ";");
        for (String variable : variables) {
          String[] nameValue = SwingStringEx.split(variable, "=");
          if (nameValue.length >= 2) {
            // Add to the hash
            hashOptionalNameValue.put(SwingStringEx.toLower(nameValue[0]),
                SwingStringEx.substring(variable, SwingStringEx.indexOf("=", variable) + 1));
          }
        }
      }

      SwingStringEx newKeys = new SwingStringEx();
      SwingDataTable oldDataTable = null;

      // Execute the query
      String sqlQuery = "SELECT * FROM " + tableName + " WHERE " + queryFilter;
      try {
        oldDataTable = database.executeAdapterQueryWithString(sqlQuery);
      } catch (Exception e) {
        scriptFunctionParam
            .setErrorMessage("VARDUPLICATE_DB : " + SwingDebug.getExceptionShortMsg(e));
      }

      if ((oldDataTable != null) && (oldDataTable.rows != null) && (oldDataTable.rows.size() > 0)) {
        // Create the table
        SwingDbGenericTable hTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
            appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
        if (hTable.createMainTable()) {
          // PROCESS THE ROW
          for (SwingDataRow oldDataRow : oldDataTable.rows) {
            SwingDataRow newDataRow = hTable.newRow();
            if (newKeys.getText().length() == 0) {
              newKeys.innerAppend("'" + newDataRow.fieldValueAsStringAtIndex(0) + "'");
            } else {
              newKeys.innerAppend(",'" + newDataRow.fieldValueAsStringAtIndex(0) + "'");
            }
            // Loop through each column
            for (SwingDataColumn oldDataColumn : oldDataTable.columns) {
              if (oldDataColumn.getColumnIndex() > 9) {
                String strFieldName = SwingStringEx.toLower(oldDataColumn.getColumnName());
                String strFieldValue = "";

                if (oldDataRow.fieldIsNullAtIndex(oldDataColumn.getColumnIndex())) {
                  strFieldValue = "NULL";
                } else {
                  strFieldValue = oldDataRow.fieldValueAsStringAtIndex(oldDataColumn.getColumnIndex());
                }

                // Replace the value if we have to
                if ((bOptional) && (hashOptionalNameValue != null) && hashOptionalNameValue.containsKey(strFieldName)) {
                  strFieldValue = hashOptionalNameValue.get(strFieldName);
                }

                if (!dataRowSetValue(newDataRow, strFieldName, strFieldValue)) {
                  SwingMessageBox.showInfoMessage("Script", "Error While updating field \"" + strFieldName
                      + "\" with value \"" + strFieldValue + "\"", appliData.getActivity());
                }
              }
            }
            // Flag to add the row
            SwingError error = new SwingError();
            if (!hTable.addRow(newDataRow, error)) {
              scriptFunctionParam.setErrorMessage("VARDUPLICATE_DB "
                  + SwingLanguage.getInstance().getTextWithKey(
                      "SwingScript_mgGenericTableAddError",
                      SwingLanguageKeys.App_mgGenericTableAddError) + " : " + tableName);
              newKeys.setString("-1");
              break;
            }
          }
          if (!hTable.flush(new SwingError())) {
            scriptFunctionParam.setErrorMessage("VARDUPLICATE_DB "
                + SwingLanguage.getInstance().getTextWithKey(
                    "SwingScript_mgGenericTableFlushError",
                    SwingLanguageKeys.App_mgGenericTableFlushError) + " : " + tableName);
            newKeys.setString("-1");
          }
        } else {
          scriptFunctionParam.setErrorMessage("VARDUPLICATE_DB "
              + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                  SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
          newKeys.setString("-1");
        }
        hTable.release();
      }

      debug.addDebug("Script", "ScriptFunctionProcessor", "VARDUPLICATE_DB",
          "Duplicate line - Ending", null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
      scriptFunctionParam.setReturnValue(newKeys.getText().toString());
    } else {
      scriptFunctionParam.setErrorMessage("VARDUPLICATE_DB args");
    }
  }

  public void functionVARADD_DBFIELD(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);

    if ((scriptFunctionParam.getArgFunction().size() == 3) || (scriptFunctionParam.getArgFunction().size() == 5)) {
      ArrayList<String> argFunction = scriptFunctionParam.getArgFunction();
      String tableName = argFunction.get(0);
      String fieldName = argFunction.get(1);
      String fieldValue = argFunction.get(2);
      // open the table
      SwingDbGenericTable hTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
          appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
      String newKey = "";
      if (hTable.createMainTable()) {
        // Create a new rows
        // backWard compatibility
        SwingDataRow newRow = null;
        if (argFunction.size() == 3) {
          newRow = hTable.newRow();
        } else {
          boolean bCopyExisting = SwingConvert.stringToBoolean(argFunction.get(3));
          int copyIndex = SwingConvert.stringToInteger(argFunction.get(4));
          newRow = hTable.newRow(bCopyExisting, copyIndex);
        }

        if (newRow != null) {
          newKey = newRow.fieldValueAsStringAtIndex(0);
          dataRowSetValue(newRow, fieldName, fieldValue);
          SwingError error = new SwingError();
          if (!hTable.addRow(newRow, error)) {
            scriptFunctionParam.setErrorMessage("VARADD_DBFIELD "
                + SwingLanguage.getInstance().getTextWithKey(
                    "SwingScript_mgGenericTableAddError",
                    SwingLanguageKeys.App_mgGenericTableAddError) + " " + error.getError().getMessage());
            newKey = "";
          } else {
            if (!hTable.flush(error)) {
              scriptFunctionParam.setErrorMessage("VARADD_DBFIELD "
                  + SwingLanguage.getInstance().getTextWithKey(
                      "SwingScript_mgGenericTableFlushError",
                      SwingLanguageKeys.App_mgGenericTableFlushError) + " " + error.getError().getMessage());
              newKey = "";
            }
          }
        } else {
          scriptFunctionParam.setErrorMessage("VARADD_DBFIELD "
              + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableNewRowError",
                  SwingLanguageKeys.App_mgGenericTableNewRowError));
        }
      } else {
        scriptFunctionParam.setErrorMessage("VARADD_DBFIELD "
            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
      }
      hTable.release();
      scriptFunctionParam.setReturnValue(newKey);
    } else {
      scriptFunctionParam.setErrorMessage("VARADD_DBFIELD args");
    }
  }

  public void functionVARUPDATE_DBFIELD_BYID(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
    if ((scriptFunctionParam.getArgFunction().size() == 4) || (scriptFunctionParam.getArgFunction().size() == 6)) {
      ArrayList<String> argFunction = scriptFunctionParam.getArgFunction();
      String tableName = argFunction.get(0);
      String fieldKeyValue = argFunction.get(1);
      String fieldName = argFunction.get(2);
      String fieldValue = argFunction.get(3);
      String strMsg = "";

      // open the table
      SwingDbGenericTable hTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
          appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
      if (hTable.createMainTable()) {
        // Create where clause
        String strWhereClause = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
        strWhereClause += " = " + quoteSqlLiteral(fieldKeyValue);

        // If no result, stop the process here
        if (hTable.fillWithWhereConstraint(strWhereClause, "", "", null) && (!hTable.getTable().rows.isEmpty())) {

          boolean rowAdded = false;
          // get the the 1st row
          SwingDataRow aDataRow = hTable.getTable().rows.get(0);

          // Define datas to apply
          dataRowSetValue(aDataRow, fieldName, fieldValue);

          boolean updateIsSynchronizing = true;
          int numberOfRetry = 1;

          if (argFunction.size() == 6) {
            updateIsSynchronizing = SwingConvert.stringToBoolean(argFunction.get(4));
            numberOfRetry = SwingConvert.stringToInteger(argFunction.get(5));
          }

          SwingError error = new SwingError();
          if (!hTable.updateRow(aDataRow, updateIsSynchronizing, numberOfRetry, error)) {
            strMsg = fieldName + " "
                + SwingLanguage.getInstance().getTextWithKey(
                    "SwingScript_mgGenericTableUpdateError",
                    SwingLanguageKeys.App_mgGenericTableUpdateError) + " " + error.getError().getMessage();
          } else {
            rowAdded = true;
          }

          error = new SwingError();
          if (rowAdded) {
            if (!hTable.flush(error)) {
              strMsg = fieldName + " "
                  + SwingLanguage.getInstance().getTextWithKey(
                      "SwingScript_mgGenericTableFlushError",
                      SwingLanguageKeys.App_mgGenericTableFlushError) + " " + error.getError().getMessage();
            }
          }
        } else {
          strMsg = "Not found";
        }
      } else {
        strMsg = fieldName + " "
            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName;
      }
      hTable.release();
      scriptFunctionParam.setErrorMessage(strMsg);
    } else {
      scriptFunctionParam.setErrorMessage("VARUPDATE_DBFIELD_BYID args");
    }
  }

  public void functionVARUPDATE_DBFIELD_BYCODE(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
    scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
    if ((scriptFunctionParam.getArgFunction().size() == 4) || (scriptFunctionParam.getArgFunction().size() == 6)) {
      ArrayList<String> argFunction = scriptFunctionParam.getArgFunction();
      String tableName = argFunction.get(0);
      String fieldKeyValue = argFunction.get(1);
      String fieldName = argFunction.get(2);
      String fieldValue = argFunction.get(3);
      String strMsg = "";

      // Get the field key: "code" followed by the table name, lowercased, without the "sw_data_" prefix
      SwingStringEx fieldKey = new SwingStringEx("code");
      fieldKey.innerAppend(tableName);
      fieldKey.innerToLower();
      fieldKey.innerReplace("sw_data_", "");
      String fieldKeyToTestForKeyValue = fieldKey.getText().toString();
      // Create where clause
      String strWhereClause = fieldKeyToTestForKeyValue + " = " + quoteSqlLiteral(fieldKeyValue);

      // Set when the update fails
      boolean bError = false;

      // open the table
      SwingDbGenericTable hTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
          appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
      if (hTable.createMainTable()) {
        // If no result, stop the process here
        if (hTable.fillWithWhereConstraint(strWhereClause, "", "", null) && (!hTable.getTable().rows.isEmpty())) {
          boolean rowAdded = false;

          // get the the 1st row
          SwingDataRow aDataRow = hTable.getTable().rows.get(0);
          // Define datas to apply
          dataRowSetValue(aDataRow, fieldName, fieldValue);
          // Add the row
          boolean updateIsSynchronizing = true;
          int numberOfRetry = 1;

          if (argFunction.size() == 6) {
            updateIsSynchronizing = SwingConvert.stringToBoolean(argFunction.get(4));
            numberOfRetry = SwingConvert.stringToInteger(argFunction.get(5));
          }

          SwingError error = new SwingError();

          if (!hTable.updateRow(aDataRow, updateIsSynchronizing, numberOfRetry, error)) {
            strMsg = fieldName + " "
                + SwingLanguage.getInstance().getTextWithKey(
                    "SwingScript_mgGenericTableUpdateError",
                    SwingLanguageKeys.App_mgGenericTableUpdateError) + " " + error.getError().getMessage();
            bError = true;
          } else {
            rowAdded = true;
          }

          if ((!bError) && rowAdded) {
            error = new SwingError();
            if (!hTable.flush(error)) {
              strMsg = fieldName + " "
                  + SwingLanguage.getInstance().getTextWithKey(
                      "SwingScript_mgGenericTableFlushError",
                      SwingLanguageKeys.App_mgGenericTableFlushError) + " " + error.getError().getMessage();
            }
          }
        } else {
          strMsg = "Not found";
        }
      } else {
        strMsg = fieldName + " "
            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName;
      }
      hTable.release();
      scriptFunctionParam.setErrorMessage(strMsg);
    } else {
      scriptFunctionParam.setErrorMessage("VARUPDATE_DBFIELD_BYCODE args");
    }
  }


    // Doubles single quotes so the value can be placed inside a quoted SQL string literal
    private static String escapeSqlLiteral(String value) {
        // A null value stays null, and string concatenation then writes the text "null". Example:
        // O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

    // Updates the value of an existing script variable, or adds it when not yet in the symbol table
    private void addScriptVariable(SwingScriptFunctionParam scriptFunctionParam, String VariableName, String VariableValue) {
        // varNotFound stays true until a couple with the same token value is met; true after the loop
        // means the name is new and must be appended.
        boolean varNotFound = true;
        Iterator<SwingScriptTokenCouple> iterator = scriptFunctionParam.getSymbolTable().iterator();

        while (iterator.hasNext()) {
            SwingScriptTokenCouple couple = iterator.next();
            // The match is exact and case-sensitive. Only the first matching couple is updated
            // because of the break.
            if (couple.getTokenValue().equals(VariableName)) {
                varNotFound = false;
                couple.setTokenInterpretation(VariableValue);
                break;
            }
        }
        if (varNotFound == true) {
            // New variables are always typed FIELD_STRING, even when the value looks numeric.
            SwingScriptTokenCouple tokenCouple = new SwingScriptTokenCouple(
                    SwingScriptKeywords.FIELD_STRING, VariableName, VariableValue);
            scriptFunctionParam.getSymbolTable().add(tokenCouple);
        }
    }

    /**
     * Sets FieldName to FieldValue on every row of TableName matching WhereClause, updating and
     * flushing one row at a time. An empty errMsg means success.
     */
    public void functionVARUPDATE_DBFIELD_BYFILTER(SwingScriptFunctionParam scriptFunctionParam ) throws Exception {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
        // Only 4 or 6 arguments are accepted; any other count sets only the args error and touches
        // no table.
        if ( scriptFunctionParam.getArgFunction().size()== 4 || scriptFunctionParam.getArgFunction().size()== 6 ) {
            // TableName WhereClause FieldName FieldValue [confirm Patient]
            String TableName =  scriptFunctionParam.getArgFunction().get(0);
            String WhereClause =  scriptFunctionParam.getArgFunction().get(1);
            String FieldName =  scriptFunctionParam.getArgFunction().get(2);
            String FieldValue =  scriptFunctionParam.getArgFunction().get(3);
            // Defaults passed to updateRow when no optional arguments override them: auto-confirm
            // on and patient 1.
            boolean autoConfirm = true;
            int autoPatient = 1;

            if (scriptFunctionParam.getArgFunction().size()== 6 ) {
                autoConfirm = SwingConvert.stringToBoolean(scriptFunctionParam.getArgFunction().get(4));
                autoPatient = SwingConvert.stringToInteger((scriptFunctionParam.getArgFunction().get(5)));
            }


            SwingDbGenericTable DbGenericTable = new SwingDbGenericTable(database,
                    appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), TableName,
                    appliData.getActivity());
            String errMsg;
            if (DbGenericTable.createMainTable()) {
                errMsg = "";
                // A failed fill and an empty result both give "Not found".
                if (DbGenericTable.fillWithWhereConstraint(WhereClause, "", "",null)
                        && !DbGenericTable.getTable().rows.isEmpty()) {
                    for (SwingDataRow row : DbGenericTable.getTable().rows) {
                        dataRowSetValue(row, FieldName, FieldValue);
                        SwingError error = new SwingError();
                        // The loop keeps going after a failure, so later rows are still written.
                        // errMsg is overwritten, so only the last failure is reported.
                        if (!DbGenericTable.updateRow(row, autoConfirm, autoPatient, error)) {
                            errMsg = FieldName + " " +
                                    SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableUpdateError", SwingLanguageKeys.App_mgGenericTableUpdateError) + " " + error.getError().getMessage();
                        } else {
                            // The flush runs per row, so rows written before a later failure stay
                            // saved.
                            SwingError flush_error = new SwingError();
                            if (!DbGenericTable.flush(flush_error)) {
                                errMsg = FieldName + " " +
                                        SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError) + " " + flush_error.getError().getMessage();
                            }
                        }
                    }
                } else {
                    errMsg = "Not found";
                }
            } else {
                errMsg = FieldName + " " +
                        SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + TableName;
            }
            // Release runs whether creation or filling succeeded or not, but an exception thrown
            // earlier skips it.
            DbGenericTable.release();


            scriptFunctionParam.setErrorMessage(errMsg);
        } else {
            scriptFunctionParam.setErrorMessage("VARADD_DBFIELD_BYFILTER args");
        }

    }

    /**
     * Returns "1" when executeNonQueryWithString reports success, else "0". The query text runs
     * exactly as the script passed it.
     */
    public void functionEXECUTESQL( SwingScriptFunctionParam scriptFunctionParam ) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (scriptFunctionParam.getArgFunction().size() == 1)
        {
            //SwingScriptKeywords.EXECUTESQL Query
            boolean res = database.executeNonQueryWithString(scriptFunctionParam.getArgFunction().get(0));
            if (res == true) {
                scriptFunctionParam.setReturnValue("1");
            } else {
                scriptFunctionParam.setReturnValue("0");
            }
        } else
        {
            scriptFunctionParam.setErrorMessage("EXECUTESQL args");
        }
    }

    /**
     * Turns the single row of a query into script variables named after its columns. Example: one
     * row of "SELECT name, age" sets variables name and age. A null table, or zero or several
     * rows, leaves the symbol table unchanged and sets no error.
     */
    public void functionVARINITIALIZE_SCRIPT_BYSQL(SwingScriptFunctionParam scriptFunctionParam) throws Exception {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);

        if (scriptFunctionParam.getArgFunction().size() == 1) {
            SwingDataTable dataTable = database.executeAdapterQueryWithString(scriptFunctionParam.getArgFunction().get(0));
            if ((dataTable != null) && (dataTable.rows.size() == 1))
            {
                SwingDataRow row = dataTable.rows.get(0);
                for (int index = 0; index < dataTable.columns.size(); index++) {
                    addScriptVariable(scriptFunctionParam, dataTable.columns.columnAtIndex(index).getColumnName(), row.fieldValueAsStringAtIndex(index));
                }
            }
        } else {
            scriptFunctionParam.setErrorMessage("VARINITIALIZE_SCRIPT_BYSQL args");
        }
    }

    /**
     * Exceptions are shown in a message box and not rethrown, so the script gets no error message
     * in that case.
     */
    public void functionVARADD_SERVER( SwingScriptFunctionParam scriptFunctionParam ) {
        try {
            scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
            if ( (scriptFunctionParam.getArgFunction().size() == 2) || (scriptFunctionParam.getArgFunction().size() == 3) )
            {
                //SwingScriptKeywords.SWINGSCRIPT_VARADD_SERVER TableName data_confirm [nb_retry]
                int nb_retry = 1;
                if ( scriptFunctionParam.getArgFunction().size() == 3 ) {
                   nb_retry = SwingConvert.stringToInteger( scriptFunctionParam.getArgFunction().get(2) );
                }
                SwingStringEx err_msg = new SwingStringEx();
                scriptFunctionParam.setReturnValue(serverTableAdd( scriptFunctionParam.getArgFunction().get(0),
                        scriptFunctionParam.getArgFunction().get(1), true,
                        nb_retry, err_msg ));
                // A null result becomes "" so the script always receives a string.
                if (scriptFunctionParam.getReturnValue() == null) {
                   scriptFunctionParam.setReturnValue("");
                }
                // The error is set only when serverTableAdd filled err_msg; a non-empty return
                // value can still come with an error.
                if (err_msg.getText().toString().length() > 0) {
                   scriptFunctionParam.setErrorMessage("VARADD_SERVER : " + err_msg.getText().toString() );
                }
            }
            else
            {
               scriptFunctionParam.setErrorMessage("VARADD_SERVER args");
            }
        } catch (Exception e) {
            SwingMessageBox.showException("Script",e,appliData.getActivity());
        }
    }

    public void functionVARUPDATE_SERVER( SwingScriptFunctionParam scriptFunctionParam ) {
        try {
            scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
            //Operation = SwingScriptKeywords.VARUPDATE_SERVER
            //Operation TableName data_ID data_confirm [nb_retry] [DB_ONLY]
            if ((scriptFunctionParam.getArgFunction().size() >= 3) &&
                    ( (scriptFunctionParam.getArgFunction().size() <= 5))
            ) {
               // Builds the filter from the table's primary key name. Example: id O'1 gives "<pk>
               // = 'O''1'".
               String filter_value = SwingConvert.dataTableNameToPrimaryKeyName(scriptFunctionParam.getArgFunction().get(0));
               filter_value += " = '";
               filter_value += escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(1));
               filter_value += "'";

               int nb_retry = 1;
               // Argument 3 is the retry count; the default is 1.
               if ((scriptFunctionParam.getArgFunction().size() >= 4)) {
                   nb_retry = SwingConvert.stringToInteger(scriptFunctionParam.getArgFunction().get(3));
               }

               boolean do_server_sync = true;
               if ((scriptFunctionParam.getArgFunction().size() > 4)) {
                   // Only the exact, case-sensitive text "server" turns do_server_sync off; any
                   // other value keeps it on.
                   do_server_sync = !scriptFunctionParam.getArgFunction().get(4).contentEquals("server");
               }

                scriptFunctionParam.setReturnValue(serverTableUpdate(scriptFunctionParam.getArgFunction().get(0),
                        filter_value, scriptFunctionParam.getArgFunction().get(2),
                        true, nb_retry, do_server_sync ));
            } else {
               scriptFunctionParam.setErrorMessage("VARUPDATE_SERVER args");
            }
        } catch (Exception e) {
            SwingMessageBox.showException("Script",e,appliData.getActivity());
        }
    }

    /**
     * The WhereClause is passed to serverTableUpdate unchanged, unlike VARUPDATE_SERVER, which
     * builds it from an id.
     */
    public void functionVARUPDATE_SERVER_BYFILTER(SwingScriptFunctionParam scriptFunctionParam ) {
        // Any result of serverTableUpdate is stored as the return value, even though the return
        // type is NONE.
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
        //Operation = SwingScriptKeywords.VARUPDATE_SERVER_BYFILTER
        //Operation TableName WhereClause data_confirm [nb_retry] [DB_ONLY]
        if ( (scriptFunctionParam.getArgFunction().size() >= 3) &&
                ( (scriptFunctionParam.getArgFunction().size() <= 5))
           ) {

           int nb_retry = 1;
            if ((scriptFunctionParam.getArgFunction().size() >= 4)) {
                nb_retry = SwingConvert.stringToInteger(scriptFunctionParam.getArgFunction().get(3));
            }

            boolean do_server_sync = true;
            if ((scriptFunctionParam.getArgFunction().size() > 4)) {
                do_server_sync = !scriptFunctionParam.getArgFunction().get(4).contentEquals("server");
            }

            scriptFunctionParam.setReturnValue(serverTableUpdate(scriptFunctionParam.getArgFunction().get(0),
                    scriptFunctionParam.getArgFunction().get(1), scriptFunctionParam.getArgFunction().get(2),
                    true, nb_retry, do_server_sync));
        } else {
           scriptFunctionParam.setErrorMessage("VARUPDATE_SERVER_BYFILTER args");
        }

    }

    public void functionVARDEL_SERVER(SwingScriptFunctionParam scriptFunctionParam ) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
        //SwingScriptKeywords.VARDEL_SERVER TableName data_id
        if (scriptFunctionParam.getArgFunction().size() == 2)
        {
            // Same primary-key filter as VARUPDATE_SERVER. The id is escaped, but the table name
            // is used as given.
            String filter_value = SwingConvert.dataTableNameToPrimaryKeyName(scriptFunctionParam.getArgFunction().get(0));
            filter_value += " = '";
            filter_value += escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(1));
            filter_value += "'";
            SwingStringEx err_msg = new SwingStringEx();
            serverTableDelete(scriptFunctionParam.getArgFunction().get(0), filter_value, err_msg);
            // An empty err_msg is treated as success.
            if (!err_msg.isEqualToString("")) {
                scriptFunctionParam.setErrorMessage("VARDEL_SERVER : " + err_msg.getText().toString());
            }

        }
        else
        {
            scriptFunctionParam.setErrorMessage("VARDEL_SERVER args");
        }
    }

    public void functionVARDEL_SERVER_BYFILTER(SwingScriptFunctionParam scriptFunctionParam ) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
        //SwingScriptKeywords.VARDEL_SERVER_BYFILTER TableName WhereClause
        if (scriptFunctionParam.getArgFunction().size() == 2) {
           SwingStringEx err_msg = new SwingStringEx();
            serverTableDelete(scriptFunctionParam.getArgFunction().get(0), scriptFunctionParam.getArgFunction().get(1), err_msg);
            if (!err_msg.isEqualToString("")) {
                scriptFunctionParam.setErrorMessage("VARDEL_SERVER_BYFILTER : " + err_msg.getText().toString());
            }
        } else {
              scriptFunctionParam.setErrorMessage("VARDEL_SERVER_BYFILTER args");
        }
    }

    /**
     * Adds or updates one outbox row keyed by source table and line, for the document type code in
     * argument 0. swingV4 selects the newer table and column names.
     */
    public void functionOUTBOX_ADDUPDATE_DOC(SwingScriptFunctionParam scriptFunctionParam ) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.NONE);
        //SwingScriptKeywords.OUTBOX_ADDUPDATE_DOC type table ligne param2 param3
        if (scriptFunctionParam.getArgFunction().size() == 5)
        {
            String type = scriptFunctionParam.getArgFunction().get(0);
            SwingDatabaseQuery DatabaseQuery;
            if( SwingMobileApplication.swingV4 ){

                // The type code is bound as a query parameter. Only the V4 query carries the
                // config schema prefix.
                DatabaseQuery = database.databaseQueryFactoryWithQuery(
                        "SELECT confReport_ID "
                                +"FROM "+ database.getConfigSchemaName() + "sw_data_confReport "
                        +"WHERE codeconfReport = ?", type );
            }else {
                DatabaseQuery = database.databaseQueryFactoryWithQuery("SELECT typedocument_ID AS confReport_ID FROM sw_data_typedocument WHERE codeTypedocument = ?",
                        type);
            }
            String typedocument_ID = DatabaseQuery.executeScalarQuery("");
            DatabaseQuery.closeQuery();
            String ligne = scriptFunctionParam.getArgFunction().get(2);

            // Both the resolved type id and the line argument must pass isValidID, or nothing is
            // written and a no-document-type error is set.
            if ((database.isValidID(typedocument_ID)) && (database.isValidID(ligne))) {
                String tableSource = "sw_data_boitedenvoi";
                if( SwingMobileApplication.swingV4 ){
                    tableSource="sw_data_baseoutbox";
                }
                SwingDbGenericTable DbGenericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
                        appliData.getBaseUserData().getCompanyID(), tableSource,
                        appliData.getActivity());
                if (DbGenericTable.createMainTable()) {

                    String Condition;
                    String ligneColName="ligne";
                    String tableColName="tableSource";
                    if( SwingMobileApplication.swingV4 ){
                        ligneColName="line";
                        tableColName="sourcetable";
                    }
                    Condition = tableColName+"='" + escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(1)) + "' AND "+ligneColName+"='" + escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(2)) + "'";

                    SwingDataRow row;
                    boolean do_add = false;

                    // If the fill fails, nothing is saved and no error message is set.
                    if (DbGenericTable.fillWithWhereConstraint(Condition, "", "",null)) {
                        // Only the first matching row is updated; any other matches are left as
                        // they are.
                        if ((DbGenericTable.getTable() != null) && (DbGenericTable.getTable().rows.size() > 0)) {
                            row = DbGenericTable.getTable().rows.get(0);
                        } else {
                            row = DbGenericTable.newRow();
                            do_add = true;
                        }
                        debug.addDebug("Script", "ScriptFunctionProcessor", "OUTBOX_ADDUPDATE_DOC", "Add mode  =  " + (do_add ? "true" : "false"), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                        // Errors while setting fields are only printed; the row is still saved
                        // with the fields set so far.
                        try {
                            // The code is read from column 0 of the row. For a new row this is
                            // whatever newRow placed there, and it is written back under the code
                            // column name.
                            String codeboitedenvoi = row.fieldValueAsStringAtIndex(0);
                            if( SwingMobileApplication.swingV4 ) {
                                row.setFieldValueByName("codebaseoutbox", codeboitedenvoi);
                                row.setFieldValueByName("documentType", "docreport" );
                                row.setFieldValueByName("baseuser_ID",appliData.getBaseUserData().getBaseUserId());
                                row.setFieldValueByName("customer_ID", appliData.getShell().getVariables().getVariable("sw_data_customer.customer_ID") );
                                row.setFieldValueByName("sourceTable", scriptFunctionParam.getArgFunction().get(1));
                                row.setFieldValueByName(ligneColName, scriptFunctionParam.getArgFunction().get(2));
                                row.setFieldValueByName("parameters", String.format("confreport_ID=%s;document_ID=%s;%s;%s", typedocument_ID, ligne, scriptFunctionParam.getArgFunction().get(3), scriptFunctionParam.getArgFunction().get(4) ) );
                                row.setFieldValueByName("status",0);
                            }else {
                                row.setFieldValueByName("codeboitedenvoi", codeboitedenvoi);
                                row.setFieldValueByName("type", "docreport");
                                row.setFieldValueByName("representant_ID", appliData.getBaseUserData().getBaseUserId());
                                row.setFieldValueByName("client_ID", appliData.getShell().getVariables().getVariable("sw_data_client.client_ID"));
                                row.setFieldValueByName(tableColName, scriptFunctionParam.getArgFunction().get(1));
                                row.setFieldValueByName(ligneColName, scriptFunctionParam.getArgFunction().get(2));
                                row.setFieldValueByName("parametres", String.format("typedocument_ID=%s;document_ID=%s;%s;%s", typedocument_ID, ligne, scriptFunctionParam.getArgFunction().get(3), scriptFunctionParam.getArgFunction().get(4)));
                                row.setFieldValueByName("statut", 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SwingError error = new SwingError();
                        boolean saved;
                        if (do_add) {
                            saved = DbGenericTable.addRow(row, error);
                        } else {
                            saved = DbGenericTable.updateRow(row, error);
                        }
                        // Because of short-circuit evaluation, flush runs only when the add or
                        // update succeeded. Both steps share one error object.
                        if (!saved || !DbGenericTable.flush(error))
                        {
                            scriptFunctionParam.setErrorMessage("OUTBOX_ADDUPDATE_DOC " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableError", SwingLanguageKeys.App_mgGenericTableError) + " : " + error.getError().getMessage());
                        }
                    }
                } else {
                    scriptFunctionParam.setErrorMessage("OUTBOX_ADDUPDATE_DOC " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + "sw_data_boitedenvoi");
                }
                DbGenericTable.release();
            } else {
                scriptFunctionParam.setErrorMessage("OUTBOX_ADDUPDATE_DOC " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgNoDocumentType", SwingLanguageKeys.App_mgNoDocumentType) + " : " + type);
            }
        } else {
            scriptFunctionParam.setErrorMessage("OUTBOX_ADDUPDATE_DOC args");
        }
    }


    /**
     * Deletes the outbox rows for a source table and line, and returns a count as FIELD_NUMBER.
     */
    public void functionOUTBOX_DELETE_DOC(SwingScriptFunctionParam scriptFunctionParam) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        //SwingScriptKeywords.OUTBOX_DELETE_DOC table ligne
        if (scriptFunctionParam.getArgFunction().size() == 2) {
            String tableSource = "sw_data_boitedenvoi";
            if( SwingMobileApplication.swingV4 ){
                tableSource = "sw_data_baseoutbox";
            }
                SwingDbGenericTable DbGenericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
                        appliData.getBaseUserData().getCompanyID(), tableSource,
                        appliData.getActivity());
            if (DbGenericTable.createMainTable()) {
                String whereClause;
                if (SwingMobileApplication.swingV4) {
                    whereClause = "sourceTable='%s' AND line='%s'";
                } else {
                    whereClause = "tableSource='%s' AND ligne='%s'";
                }
                // Both values are escaped before being placed inside the quoted literals.
                whereClause = String.format(whereClause,
                        escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(0)), escapeSqlLiteral(scriptFunctionParam.getArgFunction().get(1)));

                // When the fill fails, no return value and no error are set.
                if (DbGenericTable.fillWithWhereConstraint(whereClause, "", "", null)) {
                    if ((DbGenericTable.getTable() != null) && (DbGenericTable.getTable().rows.size() > 0)) {
                        if (DbGenericTable.clearRows(true)) {
                            // The count is read from the table after clearRows returns.
                            scriptFunctionParam.setReturnValue(SwingConvert.integerToString(DbGenericTable.getTable().rows.size()));
                        } else {
                            scriptFunctionParam.setReturnValue("0");
                        }
                    } else {
                        scriptFunctionParam.setReturnValue("0");
                    }
                }
            } else {
                scriptFunctionParam.setErrorMessage("OUTBOX_DELETE_DOC " + SwingLanguage.getInstance()
                        .getTextWithKey("SwingScript_mgGenericTableCreateError",
                                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + "sw_data_boitedenvoi"
                );
            }
            DbGenericTable.release();
        } else {
            scriptFunctionParam.setErrorMessage("OUTBOX_DELETE_DOC args");
        }
    }

    /**
     * Queues an email row and returns its code. Sender name and address are appended to the
     * parameters unless already present.
     */
    public void functionOUTBOX_ADD_MAIL(SwingScriptFunctionParam scriptFunctionParam) {
        scriptFunctionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // Subject message recipient [parameters]
        if ((scriptFunctionParam.getArgFunction().size() == 3) || (scriptFunctionParam.getArgFunction().size() == 4)) {
            String Subject = scriptFunctionParam.getArgFunction().get(0);
            String message = scriptFunctionParam.getArgFunction().get(1);
            String recipient = scriptFunctionParam.getArgFunction().get(2);
            SwingStringEx param = new SwingStringEx();
            if (scriptFunctionParam.getArgFunction().size() == 4) {
                param.setString(scriptFunctionParam.getArgFunction().get(3));
            }
            // The search runs on the lowered parameters and matches anywhere, so text such as
            // "emailSenderName" inside another value also suppresses the lookup.
            if (SwingStringEx.indexOf("emailsendername",param.toLower()) == -1) {
                // A separator is added only between existing content and the new key. Example:
                // "cc=x" becomes "cc=x;emailSenderName=<lastname>;emailSenderAddress=<email>".
                if ((param.length()>0) && (!param.endsWith(";"))) {
                    param.innerAppend( ";" );
                }
                param.innerAppend( "emailSenderName=");
                String query;
                if (SwingMobileApplication.swingV4) {
                    query = "SELECT lastname FROM sw_data_baseUser WHERE baseuser_ID = ?";
                } else {
                    query = "SELECT nom AS lastname FROM sw_data_representant WHERE representant_ID = ?";
                }
                SwingDatabaseQuery DatabaseQuery = database.databaseQueryFactoryWithQuery(query, appliData.getBaseUserData().getBaseUserId());
                param.innerAppend( DatabaseQuery.executeScalarQuery(""));
                DatabaseQuery.closeQuery();
            }
            if (SwingStringEx.indexOf("emailsenderaddress",param.toLower()) == -1) {
                if ((param.length()>0) && (!param.endsWith(";"))) {
                    param.innerAppend( ";" );
                }
                param.innerAppend( "emailSenderAddress=");
                String query;
                if (SwingMobileApplication.swingV4) {
                    query = "SELECT email FROM sw_data_baseUser WHERE baseuser_ID = ?";
                } else {
                    query = "SELECT courriel AS email FROM sw_data_representant WHERE representant_ID = ?";
                }
                SwingDatabaseQuery DatabaseQuery = database.databaseQueryFactoryWithQuery(query, appliData.getBaseUserData().getBaseUserId());
                param.innerAppend(DatabaseQuery.executeScalarQuery(""));
                DatabaseQuery.closeQuery();
            }
            String tableName = "sw_data_boitedenvoi";
            if( SwingMobileApplication.swingV4 ){
                tableName = "sw_data_baseoutbox";
            }
            SwingDbGenericTable DbGenericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
                    appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
            // Stays "" when table creation fails, so the script receives an empty code.
            String codeboitedenvoi = "";
            if (DbGenericTable.createMainTable()) {

                SwingDataRow row = DbGenericTable.newRow();
                try {
                    // The code is taken before the row is saved, so it is returned even when
                    // addRow or flush fails.
                    codeboitedenvoi = row.fieldValueAsStringAtIndex(0);
                    if( SwingMobileApplication.swingV4 ) {
                        row.setFieldValueByName("documentType", "sendemail");
                        row.setFieldValueByName("status", 0);
                        row.setFieldValueByName("baseuser_ID", appliData.getBaseUserData().getBaseUserId());
                        row.setFieldValueByName("customer_ID", appliData.getShell().getVariables().getVariable("sw_data_customer.customer_ID"));
                        // Example: recipient R, subject S, parameters P, message M give
                        // "R;messageSubject=S;P;messageBody=M". The values are inserted without
                        // escaping.
                        row.setFieldValueByName("parameters", String.format("%s;messageSubject=%s;%s;messageBody=%s", recipient, Subject, param.getText().toString(), message));
                    }else{
                        row.setFieldValueByName("type", "sendemail");
                        row.setFieldValueByName("statut", 0);
                        row.setFieldValueByName("representant_ID", appliData.getBaseUserData().getBaseUserId());
                        row.setFieldValueByName("client_ID", appliData.getShell().getVariables().getVariable("sw_data_client.client_ID"));
                        row.setFieldValueByName("parametres", String.format("%s;messageSubject=%s;%s;messageBody=%s", recipient, Subject, param.getText().toString(), message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SwingError error = new SwingError();
                // Flush runs only when addRow succeeded. Both steps share one error object.
                if (!DbGenericTable.addRow(row, error) || !DbGenericTable.flush(error)) {
                    scriptFunctionParam.setErrorMessage("OUTBOX_ADD_MAIL " + SwingLanguage.getInstance()
                            .getTextWithKey("SwingScript_mgGenericTableError",
                                    SwingLanguageKeys.App_mgGenericTableError) + " : " + error.getError().getMessage());
                }
            } else {
                scriptFunctionParam.setErrorMessage("OUTBOX_ADD_MAIL " + SwingLanguage.getInstance()
                        .getTextWithKey("SwingScript_mgGenericTableCreateError",
                                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + "sw_data_boitedenvoi");
            }

            DbGenericTable.release();

            scriptFunctionParam.setReturnValue(codeboitedenvoi);
        } else {
            scriptFunctionParam.setErrorMessage("OUTBOX_ADD_MAIL args");
        }
    }


    /**
     * Queues an APNS notification row in the outbox table. It takes exactly five args: alert,
     * badge, sound, expiration date and recipient ID. Empty values are left out of the parameters
     * string, and the script receives the new row ID.
     */
    public void functionOUTBOX_ADD_APPLEPUSHNOTIFICATION(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 5) {
            String alert = fp.getArgFunction().get(0);
            String badge = fp.getArgFunction().get(1);
            String sound = fp.getArgFunction().get(2);
            String expiration_date = fp.getArgFunction().get(3);
            String recipient_id = fp.getArgFunction().get(4);

            StringBuilder params = new StringBuilder();
            if (alert != null && alert.length() > 0) {
                params.append(String.format("alert=%s", alert));
            }
            if (badge != null && badge.length() > 0) {
                // A ";" goes in only when something is already written, so skipped empty values
                // leave no stray separators. For example alert "Hi", an empty badge and sound
                // "ding" give "alert=Hi;sound=ding".
                if (params.toString().length() > 0) {
                    params.append(";");
                }
                params.append(String.format("badge=%s", badge));
            }
            if (sound != null && sound.length() > 0) {
                if (params.toString().length() > 0) {
                    params.append(";");
                }
                params.append(String.format("sound=%s", sound));
            }
            if (expiration_date != null && expiration_date.length() > 0) {
                if (params.toString().length() > 0) {
                    params.append(";");
                }
                params.append(String.format("expirationDate=%s", expiration_date));
            }
            String tableName = "";
            // swingV4 chooses both the table name and the column names below. Both branches must
            // stay in step, or fields are set on columns the table does not have.
            if (SwingMobileApplication.swingV4) {
                tableName = "sw_data_baseoutbox";
            } else {
                tableName = "sw_data_boitedenvoi";
            }
            SwingDbGenericTable database_table = new SwingDbGenericTable(database,
                    appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName,
                    appliData.getActivity());

            String ID = "";

            try {
                if (database_table.createMainTable()) {
                    SwingDataRow nRow = database_table.newRow();
                    // The returned ID is read from the first field as soon as the row is created,
                    // before any field is set. A later addRow or flush failure only sets the error
                    // message, so the script still receives this ID.
                    ID = nRow.fieldValueAsStringAtIndex(0);
                    // les champs
                    if (SwingMobileApplication.swingV4) {
                        nRow.setFieldValueByName("documentType", "apns"); // type
                        nRow.setFieldValueByName("status", 0); // statut
                        nRow.setFieldValueByName("parameters", params.toString()); // parametre
                        // An empty recipient leaves the recipient column unset instead of writing
                        // an empty value.
                        if (recipient_id.length() > 0) {
                            nRow.setFieldValueByName("baseuser_ID", recipient_id); // representant_id
                        }
                    } else {
                        nRow.setFieldValueByName("type", "apns"); // type
                        nRow.setFieldValueByName("statut", 0); // statut
                        nRow.setFieldValueByName("parametres", params.toString()); // parametre
                        if (recipient_id.length() > 0) {
                            nRow.setFieldValueByName("representant_ID", recipient_id); // representant_id
                        }
                    }
                    if (!database_table.addRow(nRow) || (!database_table.flush())) {
                        // affichage du message d'erreur
                        fp.setErrorMessage(String.format("OUTBOX_ADD_APPLEPUSHNOTIFICATION\n-----\n%s : %s",
                                SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError",
                                        SwingLanguageKeys.App_mgGenericTableFlushError),
                                "flush error"));
                    }
                } else {
                    // affichage du message d'erreur
                    fp.setErrorMessage(String.format("OUTBOX_ADD_APPLEPUSHNOTIFICATION\n-----\n%s : %s",
                            SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                                    SwingLanguageKeys.App_mgGenericTableCreateError),
                            "table creation error"));
                }
            } catch (final Exception e) {
                // Exceptions here are only logged and do not set an error message. The script gets
                // whatever ID was read before the exception, which is empty if it was thrown
                // before newRow.
                Log.e("SwingMobile", "[SwingScriptFunctionProcesor]{functionOUTBOX_ADD_APPLEPUSHNOTIFICATION}", e);
            }
            fp.setReturnValue(ID);
        } else {
            fp.setErrorMessage("OUTBOX_ADD_APPLEPUSHNOTIFICATION args");
        }
    }

    /**
     * Null or empty values are skipped entirely, and ";" only separates real entries. Key "badge"
     * and value "3" after "alert=Hi" give "alert=Hi;badge=3".
     */
    private void safeAppend(StringBuilder params, String key, String value) {
        if (value != null && value.length() > 0) {
            if (params.length() > 0)
                params.append(";");
            params.append(String.format("%s=%s", key, value));
        }
    }

    /**
     * Same as OUTBOX_ADD_APPLEPUSHNOTIFICATION, with a body as the second of six args.
     */
    public void functionOUTBOX_ADD_PUSHNOTIFICATION(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 6) {
            String alert = fp.getArgFunction().get(0);
            String body = fp.getArgFunction().get(1);
            String badge = fp.getArgFunction().get(2);
            String sound = fp.getArgFunction().get(3);
            String expiration_date = fp.getArgFunction().get(4);
            String recipient_id = fp.getArgFunction().get(5);

            StringBuilder params = new StringBuilder();
            safeAppend(params, "alert", alert);
            safeAppend(params, "body", body);
            safeAppend(params, "badge", badge);
            safeAppend(params, "sound", sound);
            safeAppend(params, "expirationDate", expiration_date);
            String tableName = "";
            if (SwingMobileApplication.swingV4) {
                tableName = "sw_data_baseoutbox";
            } else {
                tableName = "sw_data_boitedenvoi";
            }
            SwingDbGenericTable database_table = new SwingDbGenericTable(database,
                    appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName,
                    appliData.getActivity());

            String ID = "";

            try {
                if (database_table.createMainTable()) {
                    SwingDataRow nRow = database_table.newRow();
                    // The ID is taken from the new row before it is stored. A failed addRow or
                    // flush sets the error message but does not clear the ID returned at the end.
                    ID = nRow.fieldValueAsStringAtIndex(0);
                    // les champs
                    if (SwingMobileApplication.swingV4) {
                        // This six-argument form also tags the row "apns". It differs from
                        // OUTBOX_ADD_APPLEPUSHNOTIFICATION only by the extra body entry in the
                        // parameters.
                        nRow.setFieldValueByName("documentType", "apns"); // type
                        nRow.setFieldValueByName("status", 0); // statut
                        nRow.setFieldValueByName("parameters", params.toString()); // parametre
                        if (recipient_id.length() > 0) {
                            nRow.setFieldValueByName("baseuser_ID", recipient_id); // representant_id
                        }
                    } else {
                        nRow.setFieldValueByName("type", "apns"); // type
                        nRow.setFieldValueByName("statut", 0); // statut
                        nRow.setFieldValueByName("parametres", params.toString()); // parametre
                        if (recipient_id.length() > 0) {
                            nRow.setFieldValueByName("representant_ID", recipient_id); // representant_id
                        }
                    }
                    if (!database_table.addRow(nRow) || (!database_table.flush())) {
                        // affichage du message d'erreur
                        fp.setErrorMessage(String.format("OUTBOX_ADD_PUSHNOTIFICATION\n-----\n%s : %s",
                                SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError",
                                        SwingLanguageKeys.App_mgGenericTableFlushError),
                                "flush error"));
                    }
                } else {
                    // affichage du message d'erreur
                    fp.setErrorMessage(String.format("OUTBOX_ADD_PUSHNOTIFICATION\n-----\n%s : %s",
                            SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                                    SwingLanguageKeys.App_mgGenericTableCreateError),
                            "table creation error"));
                }
            } catch (final Exception e) {
                // Exceptions are only logged and no error message is set. The ID read before the
                // exception, or an empty string, is still returned.
                Log.e("SwingMobile", "[SwingScriptFunctionProcesor]{functionOUTBOX_ADD_PUSHNOTIFICATION}", e);
            }
            fp.setReturnValue(ID);
        } else {
            fp.setErrorMessage("OUTBOX_ADD_PUSHNOTIFICATION args");
        }
    }

    /**
     * Queues a "sendteams" outbox row. It takes two to four args: webhook URL, message body, and
     * optionally a title and a theme colour. The script receives the new row ID, which is empty if
     * the table cannot be created.
     */
    public void functionSEND_TEAMS(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() < 2 || fp.getArgFunction().size() > 4) {
            fp.setErrorMessage("SEND_TEAMS args");
        } else {
            String ID = "";

            // Unlike the push outbox functions, values are appended even when empty. Two args "u"
            // and "m" give "webhookURL=u;messageBody=m".
            StringBuilder params = new StringBuilder();
            params.append("webhookURL=");
            params.append(fp.getArgFunction().get(0));
            params.append(";messageBody=");
            params.append(fp.getArgFunction().get(1));
            // Optional arguments are positional, so themeColor (fourth) can only be passed
            // together with a title (third).
            if (fp.getArgFunction().size() >= 3) {
                params.append(";title=");
                params.append(fp.getArgFunction().get(2));
            }
            if (fp.getArgFunction().size() == 4) {
                params.append(";themeColor=");
                params.append(fp.getArgFunction().get(3));
            }
            String tableName = "";
            if (SwingMobileApplication.swingV4) {
                tableName = "sw_data_baseoutbox";
            } else {
                tableName = "sw_data_boitedenvoi";
            }
            SwingDbGenericTable database_table = new SwingDbGenericTable(database,
                    appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName,
                    appliData.getActivity());

            if (database_table.createMainTable()) {
                SwingDataRow nRow = database_table.newRow();
                try {
                    ID = nRow.fieldValueAsStringAtIndex(0);
                    // les champs
                    if (SwingMobileApplication.swingV4) {
                        nRow.setFieldValueByName("documentType", "sendteams"); // type
                        nRow.setFieldValueByName("status", 0); // statut
                        // The recipient is always the current base user; scripts cannot choose it.
                        nRow.setFieldValueByName("baseuser_ID", appliData.getBaseUserData().getBaseUserId()); // representant_id
                        nRow.setFieldValueByName("parameters", params.toString()); // parametre
                    } else {
                        nRow.setFieldValueByName("type", "sendteams"); // type
                        nRow.setFieldValueByName("statut", 0); // statut
                        nRow.setFieldValueByName("representant_ID", appliData.getBaseUserData().getBaseUserId()); // representant_id
                        nRow.setFieldValueByName("parametres", params.toString()); // parametre
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The same SwingError collects the reason from either addRow or flush, and its
                // message is appended to the script error.
                SwingError error = new SwingError();
                if (!database_table.addRow(nRow, error) || (!database_table.flush(error))) {
                    // affichage du message d'erreur
                    fp.setErrorMessage("SEND_TEAMS "
                            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableError",
                                    SwingLanguageKeys.App_mgGenericTableError)
                            + " : " + error.getError().getMessage());
                }
            } else {
                // affichage du message d'erreur
                fp.setErrorMessage("SEND_TEAMS "
                        + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                                SwingLanguageKeys.App_mgGenericTableCreateError)
                        + " : " + tableName);
            }
            // The table is released on both the success and the creation-failure paths. Only the
            // ID set inside the creation branch is returned.
            database_table.release();
            fp.setReturnValue(ID);
        }
    }

    // fonction GPS_START
    public void functionGPS_START(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        // The argument count chooses the overload: none uses the default start, one gives the
        // precision, and two give the precision plus a boolean flag.
        if (fp.getArgFunction().size() == 0) {
            appliData.getGpsConnector().startGPS();
        } else if (fp.getArgFunction().size() == 1) {
            appliData.getGpsConnector().startGPSWithPrecision(SwingConvert.stringToInteger(fp.getArgFunction().get(0)));
        } else if (fp.getArgFunction().size() == 2) {
            appliData.getGpsConnector().startGPSWithPrecision(
                    SwingConvert.stringToInteger(fp.getArgFunction().get(0)), SwingConvert.stringToBoolean(fp.getArgFunction().get(1)));
        } else {
            fp.setErrorMessage("GPS_START args");
        }
    }

    // fonction GPS_STOP
    public void functionGPS_STOP(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        if (fp.getArgFunction().size() == 0) {
            appliData.getGpsConnector().stopGPS();
        } else {
            fp.setErrorMessage("GPS_STOP args");
        }
    }

    // fonction GPS_GETLATITUDE
    public void functionGPS_GETLATITUDE(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 0) {

            // initialisation de la valeur de retour
            if (appliData.getGpsConnector().getGpsPosition().isPositionValid()) {
                fp.setReturnValue(SwingConvert.doubleToString(appliData.getGpsConnector().getGpsPosition().getLatitude()));
            } else {
                fp.setReturnValue("");
            }
        } else {
            fp.setErrorMessage("GPS_LATITUDE args");
        }
    }

    // fonction GPS_GETLONGITUDE
    public void functionGPS_GETLONGITUDE(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 0) {

            // initialisation de la valeur de retour
            if (appliData.getGpsConnector().getGpsPosition().isPositionValid()) {
                fp.setReturnValue(SwingConvert.doubleToString(appliData.getGpsConnector().getGpsPosition().getLongitude()));
            } else {
                fp.setReturnValue("");
            }
        } else {
            fp.setErrorMessage("GPS_GETLONGITUDE args");
        }
    }

    // fonction GPS_TESTPOSITION
    public void functionGPS_TESTPOSITION(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (fp.getArgFunction().size() == 3) {

            // calcul de la distance
            double distance = appliData.getGpsConnector().getDistance(SwingConvert.stringToDouble(fp.getArgFunction().get(0)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(1)));
            // In the three-argument form the last argument is the distance limit. The first two
            // are passed to the two-coordinate getDistance.
            this.debug.addDebug("Script", "ScriptFunctionProcessor", "GPS_TESTPOSITION",
                    String.format("Computed distance : %f", distance), null, SwingDebugLogLevel.INFORMATION,
                    appliData.getActivity());
            // on teste
            fp.setReturnValue(distance <= SwingConvert.stringToDouble(fp.getArgFunction().get(2)) ? "1" : "0");
        } else if (fp.getArgFunction().size() == 5) {

            // calcul de la distance
            double distance = this.appliData.getGpsConnector().getDistance(
                    SwingConvert.stringToDouble(fp.getArgFunction().get(0)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(1)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(2)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(3)));
            this.debug.addDebug("Script", "ScriptFunctionProcessor", "GPS_TESTPOSITION",
                    String.format("Computed distance : %f", distance), null, SwingDebugLogLevel.INFORMATION,
                    appliData.getActivity());
            // on teste
            fp.setReturnValue(distance <= SwingConvert.stringToDouble(fp.getArgFunction().get(4)) ? "1" : "0");
        } else {
            fp.setErrorMessage("GPS_TESTPOSITION args");
        }
    }

    // fonction GPS_GETDISTANCE
    public void functionGPS_GETDISTANCE(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // Two args use the two-coordinate getDistance and four use the four-coordinate form. The
        // distance is returned as a number string.
        if (fp.getArgFunction().size() == 2) {

            // calcul de la distance
            double distance = this.appliData.getGpsConnector().getDistance(
                    SwingConvert.stringToDouble(fp.getArgFunction().get(0)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(1)));
            fp.setReturnValue(SwingConvert.doubleToString(distance));
        } else if (fp.getArgFunction().size() == 4) {

            // calcul de la distance
            double distance = appliData.getGpsConnector().getDistance(
                    SwingConvert.stringToDouble(fp.getArgFunction().get(0)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(1)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(2)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(3)));
            fp.setReturnValue(SwingConvert.doubleToString(distance));
        } else {
            fp.setErrorMessage("GPS_LONGITUDE args");
        }
    }

    // fonction GPS_INFOS
    public void functionGPS_INFOS(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 0) {

            // The connector's info string is passed through to the script unchanged.
            fp.setReturnValue(appliData.getGpsConnector().getGPSInfos());
        } else {
            fp.setErrorMessage("GPS_INFOS args");
        }
    }

    // fonction GPS_STARTRECORDING
    public void functionGPS_STARTRECORDING(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        // Six to eight arguments are accepted. Tolerance is 0 and filtering is off unless given,
        // and filtering (eighth) can only be set together with a tolerance (seventh).
        if (fp.getArgFunction().size() < 6 || fp.getArgFunction().size() > 8) {
            fp.setErrorMessage("GPS_STARTRECORDING args");
        } else {

            int tolerance = 0;
            if (fp.getArgFunction().size() >= 7) {
                tolerance = SwingConvert.stringToInteger(fp.getArgFunction().get(6));
            }
            boolean enableFiltering = false;
            if (fp.getArgFunction().size() == 8) {
                enableFiltering = SwingConvert.stringToBoolean(fp.getArgFunction().get(7));
            }

            // demarrage de l'enregistrement
            appliData.getGpsConnector().startRecording(fp.getArgFunction().get(0), fp.getArgFunction().get(1),
                    fp.getArgFunction().get(2), fp.getArgFunction().get(3), SwingConvert.stringToInteger(fp.getArgFunction().get(4)),
                    SwingConvert.stringToInteger(fp.getArgFunction().get(5)), tolerance, enableFiltering);
        }
    }

    // fonction GPS_STOPRECORDING
    public void functionGPS_STOPRECORDING(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        if (fp.getArgFunction().size() == 0) {
            // arret de l'enregistrement
            appliData.getGpsConnector().stopRecording();
        } else {
            fp.setErrorMessage("GPS_STOPRECORDING args");
        }
    }

    // fonction GPS_STARTTRACKING
    public void functionGPS_STARTTRACKING(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        if (fp.getArgFunction().size() != 3 && fp.getArgFunction().size() != 4) {
            fp.setErrorMessage("GPS_STARTTRACKING args");
        } else {

            // maxDistance is 100 unless a fourth argument supplies it.
            int maxDistance = 100;
            if (fp.getArgFunction().size() == 4) {
                maxDistance = SwingConvert.stringToInteger(fp.getArgFunction().get(3));
            }

            // demarrage du suivi
            appliData.getGpsConnector().startTracking(SwingConvert.stringToInteger(fp.getArgFunction().get(0)),
                    SwingConvert.stringToInteger(fp.getArgFunction().get(1)), SwingConvert.stringToInteger(fp.getArgFunction().get(2)),
                    maxDistance);
        }
    }

    // fonction GPS_STOPTRACKING
    public void functionGPS_STOPTRACKING(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        if (fp.getArgFunction().size() == 0) {
            // arret du suivi
            appliData.getGpsConnector().stopTracking();
        } else {
            fp.setErrorMessage("GPS_STOPTRACKING args");
        }
    }

    // fonction GPS_TRACKINGLABEL
    public void functionGPS_TRACKINGLABEL(SwingScriptFunctionParam fp) {

        // Alias: the English name shares the French function's behaviour and error message.
        functionGPS_TRACKINGLIBELLE(fp);
    }

    // fonction GPS_TRACKINGLIBELLE
    public void functionGPS_TRACKINGLIBELLE(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        if (fp.getArgFunction().size() == 1) {

            // libelle courant du suivi
            appliData.getGpsConnector().setTrackingCurrentLabel(fp.getArgFunction().get(0));
        } else {
            fp.setErrorMessage("GPS_TRACKINGLABEL args");
        }
    }

    // fonction GPS_TRACKINGINFOS
    public void functionGPS_TRACKINGINFOS(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 0) {
            fp.setReturnValue(appliData.getGpsConnector().getTrackingInfos());
        } else {
            fp.setErrorMessage("GPS_TRACKINGINFOS args");
        }
    }

    // fonction GPS_MAKESQUAREDISTANCE
    public void functionGPS_MAKESQUAREDISTANCE(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        // Only three or five args are accepted: three numbers for getSquareDistance, plus an
        // optional prefix and index. The four bounds are written as shell variables and nothing is
        // returned.
        if (fp.getArgFunction().size() == 3 || fp.getArgFunction().size() == 5) {

            // variable prefix
            String prefix = "";
            // The prefix and index exist only in the five-argument form. With three arguments the
            // variables have no prefix and a null index.
            if (fp.getArgFunction().size() == 5) {
                prefix = fp.getArgFunction().get(3);
            }
            String indice = null;
            if (fp.getArgFunction().size() == 5) {
                indice = fp.getArgFunction().get(4);
            }

            // RectF stores floats, so the double bounds keep only about seven significant digits.
            // top maps to latitudeMin, bottom to latitudeMax, left to longitudeMin and right to
            // longitudeMax.
            RectF squareDistance = appliData.getGpsConnector().getSquareDistance(
                    SwingConvert.stringToDouble(fp.getArgFunction().get(0)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(1)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(2)));

            // ajout variable
            appliData.getShell().getVariables().addUpdateVariable(String.format("%ssquareDistance.latitudeMin", prefix),
                    SwingConvert.doubleToString(squareDistance.top), indice, "", null);
            appliData.getShell().getVariables().addUpdateVariable(String.format("%ssquareDistance.latitudeMax", prefix),
                    SwingConvert.doubleToString(squareDistance.bottom), indice, "", null);
            appliData.getShell().getVariables().addUpdateVariable(String.format("%ssquareDistance.longitudeMin", prefix),
                    SwingConvert.doubleToString(squareDistance.left), indice, "", null);
            appliData.getShell().getVariables().addUpdateVariable(String.format("%ssquareDistance.longitudeMax", prefix),
                    SwingConvert.doubleToString(squareDistance.right), indice, "", null);
        } else {
            fp.setErrorMessage("GPS_MAKESQUAREDISTANCE args");
        }
    }


	public void functionGET_DISTANCE_APPROX(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (functionExecutor.getArgFunction().size() == 4) {
			double latitude1 = SwingConvert.stringToDouble(functionExecutor.getArgFunction().get(0));
			double longitude1 = SwingConvert.stringToDouble(functionExecutor.getArgFunction().get(1));
			double latitude2 = SwingConvert.stringToDouble(functionExecutor.getArgFunction().get(2));
			double longitude2 = SwingConvert.stringToDouble(functionExecutor.getArgFunction().get(3));
			// The int cast truncates toward zero, so fractions are dropped rather than rounded.
			// Distances past Integer.MAX_VALUE cannot fit, but Earth-scale arcs stay well below
			// it.
			functionExecutor.setReturnValue(
					SwingConvert.integerToString((int) (EARTH_RADIUS_IN_METERS * SwingConvert.arcInRadians(latitude1, longitude1, latitude2, longitude2))));
		} else {
			functionExecutor.setErrorMessage("GET_DISTANCE_APPROX args");
		}
    }

    //region function TODAY
	public void functionTODAY(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_STRING);
		// With no argument the default pattern is used. With one argument it is taken as the
		// pattern, and a null result or any exception yields "" instead of an error.
		if (functionExecutor.getArgFunction().size() == 0) {
			functionExecutor.setReturnValue(SwingConvert.dateTimeToString(new Date(), "yyyy-MM-dd"));
		} else if (functionExecutor.getArgFunction().size() == 1) {
			try {
				functionExecutor.setReturnValue(SwingConvert.dateTimeToString(new Date(), functionExecutor.getArgFunction().get(0)));
				if (functionExecutor.getReturnValue() == null)
					functionExecutor.setReturnValue("");
			} catch (Exception ex) {
				functionExecutor.setReturnValue("");
			}
		} else {
			functionExecutor.setErrorMessage("TODAY args");
		}
	}
	//endregion

    //region function NOW
	public void functionNOW(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_STRING);
		// Same contract as TODAY, with time of day in the default pattern.
		if (functionExecutor.getArgFunction().size() == 0) {
			functionExecutor.setReturnValue(SwingConvert.dateTimeToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		} else if (functionExecutor.getArgFunction().size() == 1) {
			try {
				functionExecutor.setReturnValue(SwingConvert.dateTimeToString(new Date(), functionExecutor.getArgFunction().get(0)));
				if (functionExecutor.getReturnValue() == null)
					functionExecutor.setReturnValue("");
			} catch (Exception ex) {
				functionExecutor.setReturnValue("");
			}
		} else {
			functionExecutor.setErrorMessage("NOW args");
		}
	}
	//endregion

	//region function EXECUTE_SCRIPT_FOREACH_ROW
	public void functionEXECUTE_SCRIPT_FOREACH_ROW(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (functionExecutor.getArgFunction().size() == 3) {
			// "-1" is the result whenever no row is processed: no script found, an empty JSON
			// array or an empty table. Error paths also leave it in place.
			functionExecutor.setReturnValue("-1");
			String argScript = functionExecutor.getArgFunction().get(0);
			String argSource = functionExecutor.getArgFunction().get(1);
			String argRequestSource = functionExecutor.getArgFunction().get(2);
			String requestGet = "";
			// In V4 the script table is qualified with the configuration schema name. Otherwise
			// the form script table is read unqualified. The same choice repeats in every function
			// that loads a script by code.
			if (SwingMobileApplication.swingV4) {
				requestGet = "SELECT script FROM " + database.getConfigSchemaName() + "sw_data_confScript WHERE CodeConfscript = ?";
			} else {
				requestGet = "SELECT script FROM sw_data_formscript WHERE codeFormscript = ?";
			}
			SwingDatabaseQuery scriptQuery = database.databaseQueryFactoryWithQuery(requestGet, argScript);
			String scriptToExecuteSt = scriptQuery.executeScalarQuery("");
			SwingStringEx scriptToExecute = new SwingStringEx(scriptToExecuteSt);
			// The lookup query is closed before any row script runs, so nested scripts never run
			// while it is open.
			scriptQuery.closeQuery();
			if (scriptToExecute.length() > 0) {
				if (argSource.contentEquals("json")) {
					try {
						JSONArray jsonArray = new JSONArray(argRequestSource);
						int rowCount = jsonArray.length();
						if (rowCount > 0) {
							SwingScript swingScript = new SwingScript(appliData);
							SwingStringEx debugLog = new SwingStringEx();
							for (int j = 0; j < jsonArray.length(); j++) {
								ArrayList<SwingScriptTokenCouple> scriptParams = new ArrayList<>();
								JSONObject jsonObj = jsonArray.getJSONObject(j);
								Iterator<String> keyStrings = jsonObj.keys();
								while (keyStrings.hasNext()) {
									String key = keyStrings.next();
									Object val = jsonObj.get(key);
									// Every column reaches the script as a string parameter named
									// after its key. org.json gives JSON null as JSONObject.NULL,
									// whose text is "null".
									scriptParams.add(new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, key, val != null ? val.toString() : ""));
									debugLog.innerAppend(String.format("%s=%s\n", key, val != null ? val.toString() : ""));
								}
								debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ROW", debugLog.getText().toString(), null,
										SwingDebugLogLevel.INFORMATION, appliData.getActivity());
								String result = swingScript.executeScript(argScript, scriptToExecute.getText().toString(), scriptParams,
										functionExecutor.getShellSubView(), functionExecutor.getStudioPlayer(), true);
								if (SwingStringEx.toLower(result).contentEquals("cancel")) {
									functionExecutor.setScriptReturnValue(argScript);
									functionExecutor.setTokenType(SwingScriptKeywords.ERR_END);
								}
							}
							// This is the size of the array, not a count of scripts that
							// completed.
							functionExecutor.setReturnValue(String.valueOf(rowCount));
						}
					} catch (Exception ex) {
						functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_ROW error: " + ex.getMessage());
					}
				} else {
					// A source other than "json", "sql" or "unisearch" leaves dataTable null and
					// ends in the "dataTable is NULL" error.
					SwingDataTable dataTable = null;
					if (argSource.contentEquals("sql")) {
						dataTable = database.executeAdapterQueryWithString(argRequestSource);
					} else if (argSource.contentEquals("unisearch")) {
						// An empty request uses the current UniSearch result of the shell
						// sub-view. A non-empty one is passed to the studio player as a UniSearch
						// name.
						if (argRequestSource.length() == 0) {
							if (functionExecutor.getShellSubView() != null && functionExecutor.getShellSubView().getUniSearchView() != null)
								dataTable = functionExecutor.getShellSubView().getUniSearchView().getResultTable();
						} else {
							if (functionExecutor.getStudioPlayer() != null) {
								dataTable = functionExecutor.getStudioPlayer().uniSearchResultTable(argRequestSource);
							}
						}
					}
					if (dataTable != null) {
						debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ROW",
								"DataTable contains " + String.valueOf(dataTable.rows.size()) + " recordings", null, SwingDebugLogLevel.INFORMATION,
								appliData.getActivity());
						if (dataTable.rows.size() > 0) {
							SwingScript swingScript = new SwingScript(appliData);
							for (SwingDataRow row : dataTable.rows) {
								ArrayList<SwingScriptTokenCouple> scriptParams = new ArrayList<>();
								SwingStringEx debugLog = new SwingStringEx();
								for (int i = 0; i < dataTable.columns.size(); i++) {
									String fieldValue = "";
									// A field that cannot be read is passed as "", so one bad cell
									// does not stop the row.
									try {
										fieldValue = row.fieldValueAsStringAtIndex(i);
									} catch (Exception e) {
										e.printStackTrace();
									}
									scriptParams.add(new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, dataTable.columns.get(i).getColumnName(),
											fieldValue != null ? fieldValue : ""));
									debugLog.innerAppend(String.format("%s=%s\n", dataTable.columns.get(i).getColumnName(), fieldValue));

								}
								debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ROW", debugLog.getText().toString(), null,
										SwingDebugLogLevel.INFORMATION, appliData.getActivity());
								String result = swingScript.executeScript(argScript, scriptToExecute.getText().toString(), scriptParams,
										functionExecutor.getShellSubView(), functionExecutor.getStudioPlayer(), true);
								if (SwingStringEx.toLower(result).contentEquals("cancel")) {
									functionExecutor.setScriptReturnValue(argScript);
									functionExecutor.setTokenType(SwingScriptKeywords.ERR_END);
								}
							}
							functionExecutor.setReturnValue(String.valueOf(dataTable.rows.size()));
						}
					} else {
						functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_ROW dataTable is NULL");
					}
				}
			} else {
				debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ROW", "No script to execute", null,
						SwingDebugLogLevel.INFORMATION, appliData.getActivity());
			}
		} else {
			functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_ROW args");
		}
	}

	//endregion

	//region function EXECUTE_SCRIPT_FOREACH_ITEM
	public void functionEXECUTE_SCRIPT_FOREACH_ITEM(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.NONE);
		if (functionExecutor.getArgFunction().size() == 3) {
			String argScript = functionExecutor.getArgFunction().get(0);
			String argExpressionList = functionExecutor.getArgFunction().get(1);
			String argExpressionSeparator = functionExecutor.getArgFunction().get(2);
			// String.split takes a regular expression, so separators such as "|" or "." must be
			// escaped. Trailing empty items are dropped, so "a;b;;" with ";" gives two items. An
			// empty list gives one empty item, so the script still runs once.
			String[] items = argExpressionList.split(argExpressionSeparator);
			if (items.length > 0) {
				String requestGet = "";
				if (SwingMobileApplication.swingV4)
					requestGet = "SELECT script FROM " + database.getConfigSchemaName() + "sw_data_confScript WHERE CodeConfscript = ?";
				else
					requestGet = "SELECT script FROM sw_data_formscript WHERE codeFormscript = ?";
				SwingDatabaseQuery scriptQuery = database.databaseQueryFactoryWithQuery(requestGet, argScript);
				String script = scriptQuery.executeScalarQuery("");
				scriptQuery.closeQuery();
				if (script.length() > 0) {
					SwingScript swingScript = new SwingScript(appliData);
					for (String item : items) {
						SwingScriptTokenCouple scriptParam = new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "value", item);
						ArrayList<SwingScriptTokenCouple> scriptParams = new ArrayList<>();
						scriptParams.add(scriptParam);
						String result = swingScript.executeScript(argScript, script, scriptParams, functionExecutor.getShellSubView(),
								functionExecutor.getStudioPlayer(), true);
						// "cancel" is matched in any case and also ends the calling script through
						// ERR_END. "breakforeach" only stops the loop here, and must be lower case
						// in this function.
						if ("cancel".equals(result.toLowerCase())) {
							functionExecutor.setScriptReturnValue(argScript);
							functionExecutor.setTokenType(SwingScriptKeywords.ERR_END);
							break;
						} else if ("breakforeach".equals(result)) break;
					}
				} else {
					debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ITEM", "No script to execute", null,
							SwingDebugLogLevel.INFORMATION, appliData.getActivity());
					SwingMessageBox.showInfoMessage("ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ITEM No script to execute", appliData.getActivity());
				}
			} else {
				debug.addDebug("Script", "ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ITEM", "No value to execute script with", null,
						SwingDebugLogLevel.INFORMATION, appliData.getActivity());
				SwingMessageBox.showInfoMessage("ScriptFunctionProcessor", "EXECUTE_SCRIPT_FOREACH_ITEM No value to execute script with", appliData.getActivity());
			}
		} else {
			functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_ITEM args");
		}
	}
	//endregion

	//region function EXECUTE_SCRIPT_FOREACH_LINE
	public void functionEXECUTE_SCRIPT_FOREACH_LINE(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.NONE);
		int size = functionExecutor.getArgFunction().size();
		if ((size >= 2) && (size <= 4)) {
            String argScript = functionExecutor.getArgFunction().get(0);
			String argFileName = functionExecutor.getArgFunction().get(1);
			// By default lines end in "\r\n", so a file with bare "\n" endings arrives as one
			// item. The separator is a regular expression, as in EXECUTE_SCRIPT_FOREACH_ITEM.
			String argLineSeparator = ((size >= 3) ? functionExecutor.getArgFunction().get(2) : "\r\n");
			String argFileEncoding = ((size >= 4) ? functionExecutor.getArgFunction().get(3) : "UTF-8");
			if (SwingFile.fileExists(argFileName)) {
			    String requestGet = "";
			    if (SwingMobileApplication.swingV4)
			        requestGet = "SELECT script FROM " + database.getConfigSchemaName() + "sw_data_confScript WHERE CodeConfscript = ?";
			    else
			        requestGet = "SELECT script FROM sw_data_formscript WHERE codeFormscript = ?";
				SwingDatabaseQuery scriptQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(requestGet, argScript);
				String script = scriptQuery.executeScalarQuery("");
				scriptQuery.closeQuery();
				if (!script.isEmpty()) {
					SwingFile file = new SwingFile(argFileName,false, appliData.getActivity());
					if (file.openFile()) {
						file.readTextFromFile(argFileEncoding);
						String fileContent = file.getTextFromTempReader();
						String[] lines = fileContent.split(argLineSeparator);
						SwingScript swingScript = new SwingScript(appliData);

						for (String line : lines) {
							SwingScriptTokenCouple scriptParam = new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "value", line);
							ArrayList<SwingScriptTokenCouple> scriptParams = new ArrayList<>();
							scriptParams.add(scriptParam);
							String result = swingScript.executeScript(argScript, script, scriptParams, functionExecutor.getShellSubView(),
									functionExecutor.getStudioPlayer(), true);
							// Both results are compared in lower case here, unlike
							// EXECUTE_SCRIPT_FOREACH_ITEM.
							if (result.toLowerCase().equals("cancel")) {
								functionExecutor.setScriptReturnValue(argScript);
								functionExecutor.setTokenType(SwingScriptKeywords.ERR_END);
								break;
							} else if (result.toLowerCase().equals("breakforeach")) break;
						}
						// Both break paths leave only the loop, so the file is still closed after
						// cancel or breakforeach.
						file.closeFile();
					} else functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_LINE\n-----\n" + argFileName + ", Cannot open file for reading");
				} else functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_LINE\n-----\n" + argScript + "No script to execute");
			} else functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_LINE\n-----\n" + argFileName + "File not found");
		} else functionExecutor.setErrorMessage("EXECUTE_SCRIPT_FOREACH_LINE args");
	}
	//endregion

	//region function DOCREPORT_PRINT_TO_FILE
	public void functionDOCREPORT_PRINT_TO_FILE(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.NONE);
		// Arguments are report code, the second value given to SwingReport, and output PDF path,
		// with an optional document identifier. An unknown report code sets neither a value nor an
		// error.
		if ((functionExecutor.getArgFunction().size() == 3) || (functionExecutor.getArgFunction().size() == 4)) {
			String request = "";
			if (SwingMobileApplication.swingV4)
				request = "SELECT confreport_ID FROM " + database.getConfigSchemaName() + "sw_data_confReport WHERE CodeConfreport = ?";
			else
				request = "SELECT typedocument_ID AS confreport_ID FROM sw_data_typedocument WHERE codeTypedocument = ?";
			SwingDatabaseQuery dbQuery = database.databaseQueryFactoryWithQuery(request, functionExecutor.getArgFunction().get(0));
			String reportUid = dbQuery.executeScalarQuery("");
			dbQuery.closeQuery();
			if (database.isValidID(reportUid)) {
				String argSwingUidDoc = null;
				if (functionExecutor.getArgFunction().size() == 4) argSwingUidDoc = functionExecutor.getArgFunction().get(3);
				String tempPdfFileName;
				try {
					SwingReport report = new SwingReport(appliData, reportUid, functionExecutor.getArgFunction().get(1), argSwingUidDoc);
					tempPdfFileName = functionExecutor.getArgFunction().get(2);
					// The path given is returned unchanged once print returns without throwing.
					report.print(SwingReportEnum.SwingReportOutputType.PDF, tempPdfFileName);
					functionExecutor.setReturnValue(tempPdfFileName);
				} catch (Exception ex) {
					functionExecutor.setErrorMessage("Error : unable to generate PDF file, " + ex.getMessage());
				}
			}
		} else functionExecutor.setErrorMessage("DOCREPORT_PRINT_TO_FILE args");
	}
	//endregion

	//region function DOCREPORT_PRINT_TO_PRINTER
	public void functionDOCREPORT_PRINT_TO_PRINTER(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if ((functionExecutor.getArgFunction().size() == 3) || (functionExecutor.getArgFunction().size() == 4)) {
			String request = "";
			if (SwingMobileApplication.swingV4) request = "SELECT confreport_ID FROM " + database.getConfigSchemaName()  + "sw_data_confReport WHERE CodeConfreport = ?";
			else request = "SELECT typedocument_ID AS confreport_ID FROM sw_data_typedocument WHERE codeTypedocument = ?";
			SwingDatabaseQuery dbQuery = database.databaseQueryFactoryWithQuery(request, functionExecutor.getArgFunction().get(0));
			String reportUid = dbQuery.executeScalarQuery("");
			dbQuery.closeQuery();
			if (database.isValidID(reportUid)) {
				// The third argument names the output type. Its text is converted by
				// SwingConvert.stringToReportOutputType.
				SwingReportEnum.SwingReportOutputType outputType = SwingConvert.stringToReportOutputType(functionExecutor.getArgFunction().get(2));
				String argSwingUidDoc = null;
				if (functionExecutor.getArgFunction().size() == 4) {
					argSwingUidDoc = functionExecutor.getArgFunction().get(3);
				}
				SwingReport report = new SwingReport(appliData, reportUid, functionExecutor.getArgFunction().get(1), argSwingUidDoc);
				String printerName = null;
				// For Zebra output the fourth argument serves both as the document identifier and
				// as the printer name.
				if (outputType == SwingReportEnum.SwingReportOutputType.Zebra) {
					printerName = argSwingUidDoc;
				}
				// The result is the boolean from print as text. An unknown report code leaves it
				// unset.
				functionExecutor.setReturnValue(SwingConvert.booleanToString(report.print(outputType, printerName)));
			}
		} else functionExecutor.setErrorMessage("DOCREPORT_PRINT_TO_PRINTER args");
	}
	//endregion

	//region function BLUETOOTH_ENUM
	public void functionBLUETOOTH_ENUM(SwingScriptFunctionParam functionExecutor) {
		functionExecutor.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (functionExecutor.getArgFunction().size() == 1) {
			// The shared list is replaced on each call so printers from an earlier scan are not
			// reported again.
			SwingMobileApplication.bluetoothPrinters = new ArrayList<>();
			// The timeout is in milliseconds of uptime. 0, or text that cannot be parsed, means
			// wait only for discoveryFinished or discoveryError.
			long timeOut = SwingConvert.stringToLong(functionExecutor.getArgFunction().get(0), 0);
			Thread thd = new Thread(() -> {
				try {
					BluetoothDiscoverer.findPrinters(appliData.getActivity(), new DiscoveryHandler() {
						@Override
						public void foundPrinter(DiscoveredPrinter printer) {
							// Printers without a friendly name are skipped, since names are the
							// only thing returned to the script.
							DiscoveredPrinterBluetooth bluetoothPrinter = (DiscoveredPrinterBluetooth) printer;
							if (bluetoothPrinter != null && bluetoothPrinter.friendlyName != null && bluetoothPrinter.friendlyName.length() > 0) {
								SwingMobileApplication.bluetoothPrinters.add(bluetoothPrinter);
								Log.i("SwingMobile", "Discovered a printer" + bluetoothPrinter.friendlyName);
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
							// Nulling the list makes the caller skip building a name list, so
							// "error:<message>" stays as the result.
							functionExecutor.setReturnValue("error:" + message);
							SwingMobileApplication.bluetoothPrinters = null;
							unlockCurrentScriptThread();
						}
					});
					if (timeOut > 0) {
						long startedAt = SystemClock.uptimeMillis();
						// Polls every 100 ms until the timeout, then unlocks even if discovery is
						// still running. An interrupt is logged and polling goes on.
						while ((SystemClock.uptimeMillis() - startedAt) < timeOut) {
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
					// A connection failure unlocks without a return value, so the script receives
					// no printer names.
					unlockCurrentScriptThread();
				}
			});
			// Block the script thread until discovery finishes, fails or times out; the lock is
			// set up before the discovery thread starts, which may unlock it at once.
            initNewScriptThreadLock();
			thd.start();
			waitForScriptThreadUnlock();
			// Names are joined with ";", so two printers give "P1;P2". If none were found the
			// result is "".
			if (SwingMobileApplication.bluetoothPrinters != null) {
				String retValue = "";
				for (DiscoveredPrinterBluetooth item : SwingMobileApplication.bluetoothPrinters) {
					if (retValue.length() > 0) retValue += ";";
					retValue += item.friendlyName;
				}
				functionExecutor.setReturnValue(retValue);
			}
		} else functionExecutor.setErrorMessage("BLUETOOTH_ENUM args");
	}
	//endregion


    // region ENUM BLUETOOTHLE
    
    public void functionBLUETOOTHLE_ENUM(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        
        if (param.getArgFunction().size() == 1) {

            // The shared list is reset before discovery starts, so the names returned cover only
            // this run. A discovery error sets it to null.
            SwingMobileApplication.bluetoothLePrinters = new ArrayList();
            // Timeout in milliseconds. An unparsable argument becomes 0, so only discoveryFinished
            // or discoveryError can release the script thread.
            final long timeOut = SwingConvert.stringToLong(param.getArgFunction().get(0), 0);
            // The lock is set up before the discovery thread starts, which may unlock it at once.
            initNewScriptThreadLock();
            new Thread(() -> {
                try {
                    BluetoothLeDiscoverer.setDiscoveryTimeoutInterval(timeOut);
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
                    if (timeOut > 0) {
                        long currentTime = SystemClock.uptimeMillis();
                        while ((SystemClock.uptimeMillis() - currentTime) < timeOut) {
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
            // OPENFILE_CODE releases it.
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

                    activity.startActivityForResult(intent, OPENFILE_CODE);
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
            param.setErrorMessage("FILE_SIZE args");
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
        // The chooser adds its answer to this list; an earlier call's entries are dropped first.
        urisFromChooser.clear();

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
            // Request code DROPBOX_CHOOSER_CODE. Its result fills urisFromChooser with the direct link
            // or "CANCEL".
            mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK).launch(appliData.getActivity(), DROPBOX_CHOOSER_CODE);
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

            // Request code MULTICHOOSER_IMAGE_CODE. Its result fills urisFromChooser before the wait
            // below returns.
            ImagePicker.create(appliData.getActivity())
                    .sortOrder(sortOrder)
                    .returnMode(ReturnMode.NONE)
                    .folderMode(true)
                    .toolbarFolderTitle("Photos")
                    .showCamera(false)
                    .enableLog(false)
                    .start(MULTICHOOSER_IMAGE_CODE);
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

            boolean success = fileFromDBByChunks(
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

            boolean success = fileFromDBByChunks(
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

	
	//region class functions

    public void functionBLOB_TO_BASE64(SwingScriptFunctionParam param)
    {
        String fileName = "";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (param.getArgFunction().size() == 3)
        {
            String tableName = param.getArgFunction().get(0);
            String fieldName = param.getArgFunction().get(1);
            String keyValue = param.getArgFunction().get(2);

            fileName = SwingFile.pathInDocumentsWithFileName("blob_tmp", this.appliData.getActivity());

            SwingFile sf = new SwingFile(fileName, false, this.appliData.getActivity());
            if (this.fileFromDBByChunks(tableName, fieldName,
                SwingConvert.dataTableNameToPrimaryKeyName(tableName) + "=" + keyValue, fileName))
            {
                if (sf.openFile())
                {
                    byte[] data = sf.readDataInFile(0, SwingFile.fileSize(fileName));
                    param.setReturnValue(SwingConvert.dataToBase64String(data));
                }
            }
        } else
        {
            param.setErrorMessage("BLOB_TO_BASE64 args");
        }
    }

    public void functionSTRING_TO_BASE64(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2))
        {
            String inputString = param.getArgFunction().get(0);

            String charSet = "UTF8";
            if (param.getArgFunction().size() == 2)
            {
                charSet = param.getArgFunction().get(1);
            }

            if ((inputString != null) && (inputString.length() > 0))
            {
                try
                {
                    param.setReturnValue(SwingConvert.stringToBase64(inputString, charSet));
                } catch (UnsupportedEncodingException e)
                {
                    String errorMessage = "STRING_TO_BASE64 charset";
                    if (e.getMessage() != null)
                    {
                         errorMessage = e.getMessage();
                     }
                     param.setErrorMessage(errorMessage);
                }
            } else
            {
                param.setErrorMessage("At least one parameter is missing.");
            }
        } else
        {
            param.setErrorMessage("STRING_TO_BASE64 args");
        }
    }

    public void functionBASE64_TO_STRING(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2))
        {
            String inputString = param.getArgFunction().get(0);

            String charSet = "UTF8";
            if (param.getArgFunction().size() == 2)
            {
                charSet = param.getArgFunction().get(1);
            }

            if ((inputString != null) && (inputString.length() > 0))
            {
                try
                {
                    param.setReturnValue(SwingConvert.base64ToString(inputString, charSet));
                } catch (UnsupportedEncodingException e)
                {
                    String errorMessage = "BASE64_TO_STRING charset";
                    if (e.getMessage() != null)
                    {
                        errorMessage = e.getMessage();
                    }
                    param.setErrorMessage(errorMessage);
                }
            } else
            {
                param.setErrorMessage("At least one parameter is missing.");
            }
        } else
        {
            param.setErrorMessage("BASE64_TO_STRING args");
        }
    }

    public void functionSCRIPTPARAM_ENCODE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if ((param.getArgFunction().size() == 1))
        {
            String s = param.getArgFunction().get(0);
            s = SwingConvert.cleanCSV(s);
            param.setReturnValue(s);
        } else
        {
            param.setErrorMessage("SCRIPTPARAM_ENCODE args");
        }
    }

    public void functionDBTOOLS_IMAGERESIZE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        param.setReturnValue("0");

        if ((param.getArgFunction().size() == 5) || (param.getArgFunction().size() == 6))
        {
            String tableName = param.getArgFunction().get(0);
            String keyValue = param.getArgFunction().get(1);
            String fieldName = param.getArgFunction().get(2);
            int imageWidth = SwingConvert.stringToInteger(param.getArgFunction().get(3));
            int imageQuality = SwingConvert.stringToInteger(param.getArgFunction().get(4));

            String outFieldName = "";
            if (param.getArgFunction().size() == 6) {
                outFieldName = param.getArgFunction().get(5);
            }
            final String pkFieldName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);

            String where = pkFieldName + " = ?";
            byte[] blob = this.database.getBlobByChunks(tableName, fieldName, where, fieldName, keyValue);
            if (blob != null)
            {
                //get the image size without loading the image in memory
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
                int srcWidth = options.outWidth;
                int srcHeight = options.outHeight;

                //calculate the target size
                int originalWidth = imageWidth;
                imageWidth = srcHeight > srcWidth ? originalWidth * srcWidth / srcHeight : originalWidth;
                int scaledWidth = imageWidth;

                //decode the image
                options.inJustDecodeBounds = false;
                options.inScaled = true;
                options.inSampleSize = 4;
                options.inDensity = srcWidth;
                options.inTargetDensity = scaledWidth * options.inSampleSize;

                final Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
                if(bitmap != null) {
                    //get bytes from scaled image
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, bos);
                    byte[] scaled = bos.toByteArray();
                    if(scaled != null && scaled.length > 0)
                    {
                        SwingDbGenericTable oGenTable = new SwingDbGenericTable(this.database,
                                this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(),
                                tableName, this.appliData.getActivity());

                        ArrayList<String> columns = new ArrayList<>(1);
                        columns.add(outFieldName.isEmpty() ? fieldName : outFieldName);
                        if (oGenTable.createMainTable(columns)) {
                            oGenTable.fillWithColumnName(pkFieldName, keyValue);

                            SwingDataRow dr = oGenTable.getTable().rows.get(0);
                            if (dr != null) {
                                try {
                                    //add the generated byte array to the row
                                    dr.setFieldValueByName(outFieldName.isEmpty() ? fieldName : outFieldName, scaled);
                                    SwingError error = new SwingError();
                                    if (!oGenTable.updateRow(dr, error)) {
                                        String errorGenericTableAddError = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError);
                                        String errorMessage = "VARADD_DB " + errorGenericTableAddError + " " + error.getError().getMessage();
                                        param.setErrorMessage(errorMessage);
                                    } else {
                                        if (!oGenTable.flush(error)) {
                                            String errorGenericTableFlushError = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError);
                                            String errorMessage = "VARADD_DB " + errorGenericTableFlushError + " " + error.getError().getMessage();
                                            param.setErrorMessage(errorMessage);
                                        } else {
                                            param.setReturnValue("1");
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                String errorGenericTableNewRowError = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableNewRowError", SwingLanguageKeys.App_mgGenericTableNewRowError);
                                String errorMessage = "VARADD_DB " + errorGenericTableNewRowError;
                                param.setErrorMessage(errorMessage);
                            }

                            oGenTable.release();
                        }
                    } else {
                        Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionDBTOOLS_IMAGERESIZE()} compressed data is null");
                    }
                } else {
                    Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionDBTOOLS_IMAGERESIZE()} bitmap is null");
                }
            } else {
                Log.e("SwingMobile","[SwingScriptFunctionProcessor]{functionDBTOOLS_IMAGERESIZE()} blob is null");
            }
        } else {
            param.setErrorMessage("DBTOOLS_IMAGERESIZE args");
        }
    }

    public void functionFILE_TO_DB(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean bReturn = false;
        if ((param.getArgFunction().size() == 4))
        {
            String table = param.getArgFunction().get(0);
            String columnName = param.getArgFunction().get(1);
            String columnValue = param.getArgFunction().get(2);
            String filePath = param.getArgFunction().get(3);

            try
            {
                if(SwingFile.fileExists(filePath)) {
                    byte[] allBytes = SwingFile.fileToData(filePath);
                    if (allBytes != null && allBytes.length > 0) {
                        int maxSize = SwingConvert.stringToInteger(this.appliData.getDbVariables().variableValueWithCode("mobileDbFromFileMaxSize"), 512);
                        if (allBytes.length < (maxSize*1024)) {
                            SwingDbGenericTable oGenTable = new SwingDbGenericTable(
                                this.database, this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(), table, this.appliData.getActivity());
                            if (oGenTable.createMainTable()) {
                                if (oGenTable.fillWithColumnName(SwingConvert.dataTableNameToPrimaryKeyName(table), columnValue)) {
                                    if (oGenTable.getTable() != null) {
                                        if (oGenTable.getTable().rows.size() == 1) {
                                            SwingDataRow dr = oGenTable.getTable().firstRow();
                                            dr.setFieldValueByName(columnName, allBytes);
                                            if (oGenTable.updateRow(dr)) {
                                                if (oGenTable.flush()) {
                                                    bReturn = true;
                                                } else {
                                                    Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} Error while flushing row");
                                                    param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while flushing row", ""));
                                                }
                                            } else {
                                                Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} Error while updating row");
                                                param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while updating row", ""));
                                            }
                                        } else {
                                            Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} No row in generic table");
                                            param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "No row in generic table", ""));
                                        }
                                    } else {
                                        Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} Error while filling generic table");
                                        param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while filling generic table", ""));
                                    }
                                } else {
                                    Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} Error while filling generic table");
                                    param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while filling generic table", ""));
                                }
                            } else {
                                Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} Error while creating main table");
                                param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while creating main table", ""));
                            }
                        } else {
                            Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} File is too big");
                            param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "File is too big", String.format("file size %d ko, max size %d ko", allBytes.length / 1024, maxSize)));
                        }
                    } else {
                        Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} File is empty");
                        param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "File is empty", ""));
                    }
                } else {
                    Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB} File not found");
                    param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "File not found", ""));
                }
            } catch (Exception e) {
                bReturn = false;
                Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionFILE_TO_DB}", e);
                param.setErrorMessage(String.format("FILE_TO_DB\n-----\n%s : %s", "Error while updating row", e.getLocalizedMessage()));
            }
            param.setReturnValue(bReturn ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("FILE_TO_DB args");
        }
    }

    public void functionSYSTEM_IDLETIMER_DISABLED(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            this.appliData.getActivity().runOnUiThread(new SwingParametrizedRunnable(new SwingScriptFunctionParam(param))
            {
                @Override
                public void run()
                {
                    try {
                        String flag = ((SwingScriptFunctionParam)data[0]).getArgFunction().get(0);
                        SwingDeviceInfo.deviceIdleTimerDisabled("1".equals(flag), appliData.getActivity());
                    } catch (Exception e) {
                        debug.addDebug("Script", "ScriptFunctionProcessor", "SYSTEM_IDLETIMER_DISABLED",
                                SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                        e.printStackTrace();
                    }
                }
            });
        } else
        {
            param.setErrorMessage("SYSTEM_IDLETIMER_DISABLED args");
        }
    }

    public void functionMD5(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1)
        {
            String value = param.getArgFunction().get(0);
            String digest = SwingConvert.stringToMD5HashString(value);
            param.setReturnValue(digest);
        }
        else
            param.setErrorMessage("MD5 args");
    }

    public void functionDISKSPACE_TOTAL(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 0)
        {
            param.setReturnValue(SwingDeviceInfo.getTotalDiskSpace());
        }
        else
            param.setErrorMessage("DISKSPACE_TOTAL args");
    }

    public void functionDISKSPACE_AVAILABLE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 0)
        {
            param.setReturnValue(SwingDeviceInfo.getAvailableDiskSpace());
        }
        else
            param.setErrorMessage("DISKSPACE_AVAILABLE args");
    }

    public void functionAPPLICATION_UPDATE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 0)
        {
            String sql = SwingMobileApplication.swingV4
                ? "SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = 'mobileApplicationUpdateUrl'"
                : "SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = 'mobileApplicationUpdateUrl'";
            SwingDatabaseQuery query = this.database.databaseQueryFactoryWithQuery(sql);
            String otaURL = query.executeScalarQuery("");
            query.closeQuery();
            if (otaURL.length() == 0) {
                if (SwingMobileApplication.swingV4) {
                    String playerChannel = appliData.getDatabase().executeScalarQueryWithString("SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = 'playerChannel'");
                    otaURL = "https://apps2.vendor.example/Version/Upgrade?solution=%solution%&platform=ANDROID&CompanyCode=%code%&channel=%channel%";
                    otaURL = otaURL.replace("%channel%", (playerChannel == null || playerChannel.length() == 0) ? "Release" : playerChannel);
                } else
                    otaURL = "https://apps.vendor.example/redir.aspx?platform=Android&solution=%solution%&code=%code%";
            }
            final String applicationUrlFN = otaURL.replace("%code%", this.appliData.getBaseUserData().getCompanyCode()).replace("%solution%", this.appliData.getApplication().getApplicationSolution());
            this.appliData.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    functionAPPLICATION_UPDATE_ASYNC application_update_async = new functionAPPLICATION_UPDATE_ASYNC();
                    application_update_async.execute(applicationUrlFN);
                }
            });
        }
        else
            param.setErrorMessage("APPLICATION_UPDATE args");
    }

    @Override
    public void unlockCurrentScriptThread() {
        this._unlockCurrentScriptThread();
    }

    public void functionAPPLICATION_SETLANGUAGE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == 1)
        {
            String language = param.getArgFunction().get(0);

            final String sql = SwingMobileApplication.swingV4
                    ? "SELECT COUNT(*) FROM sw_data_conftranslation WHERE codeconftranslation = ?"
                    : "SELECT COUNT(*) FROM sw_data_formtraduction WHERE codeFormtraduction = ?";
            SwingDatabaseQuery query = this.database.databaseQueryFactoryWithQuery(sql, language);
            boolean bLanguageExists = SwingConvert.stringToBoolean(query.executeScalarQuery("0"));
            query.closeQuery();

            if (bLanguageExists)
            {
                //language exists in the database

                //set the language globally
                SwingLanguage.getInstance().setCodeLanguage(language);

                //store the language in the user data and the application params
                this.appliData.getBaseUserData().setCodeLanguage(language);
                this.appliData.getApplication().getApplicationParams().setParamWithCode("Main.UserLanguage", language);
                this.appliData.getApplication().getApplicationParams().updateFile();

                param.setReturnValue("1");
            } else
            {
                String errorLanguageNotFound = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgLanguageNotFound", SwingLanguageKeys.App_mgLanguageNotFound);
                String errorMessage = String.format("APPLICATION_SETLANGUAGE\n-----\n%s", errorLanguageNotFound);
                param.setErrorMessage(errorMessage);
                param.setReturnValue("0");
            }
        } else
        {
            param.setErrorMessage("APPLICATION_SETLANGUAGE args");
        }

    }

    public void functionAPPLICATION_SETSCRIPT_ONBECOMEACTIVE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            String scriptToRun = param.getArgFunction().get(0);
            this.appliData.getApplication().setScriptCodeOnApplicationBecomeActive(scriptToRun);
        } else
            param.setErrorMessage("APPLICATION_SETSCRIPT_ONBECOMEACTIVE args");
    }

    /**
     * Runnable that carries the parameters it is run with
     */
    public abstract class SwingParametrizedRunnable implements Runnable {
        protected Object[] data;

        public SwingParametrizedRunnable(Object... parametrizedData) {
            this.data = parametrizedData;
        }

        abstract public void run();
    }
	//endregion


    // region APPLICATION

    public void functionAPPLICATION_SETSCRIPT_ONEXIT(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            String scriptCode = param.getArgFunction().get(0);
            appliData.getApplication().setScriptCodeOnApplicationOnExit(scriptCode);
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETSCRIPT_ONEXIT args");
        }
    }

    public void functionAPPLICATION_SETPARAMETER(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2)
        {
            String parameterName = param.getArgFunction().get(0);
            String parameterValue = param.getArgFunction().get(1);
            SwingMobileApplication.setParameter(parameterName, parameterValue);
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETPARAMETER args");
        }
    }

    public void functionAPPLICATION_SETTHEME(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean res = false;
        if (param.getArgFunction().size() == 1)
        {
            res = appliData.getUITheme().setFormThemeCode(param.getArgFunction().get(0));
        }
        else if (param.getArgFunction().size() == 2)
        {
            res = appliData.getUITheme().setFormThemeCode(param.getArgFunction().get(0), param.getArgFunction().get(1));
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETTHEME args");
        }

        // A wrong argument count also returns "0" alongside the error message.
        param.setReturnValue(res ? "1" : "0");
    }

    public void functionAPPLICATION_SETSCRIPT_ONURL(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            String scriptCode = param.getArgFunction().get(0);
            SwingMobileApplication.setSchemeUrlScriptCode(scriptCode);
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETSCRIPT_ONURL args");
        }
    }

    public void functionAPPLICATION_GETPARAMETER(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1)
        {
            String parameterName = param.getArgFunction().get(0);
            param.setReturnValue(SwingMobileApplication.getStringParameter(parameterName));
        }
        else
        {
            param.setErrorMessage("APPLICATION_GETPARAMETER args");
        }
    }

    public void functionAPPLICATION_SETCOMPANY_BYID(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean res = true;
        if (param.getArgFunction().size() == 1)
        {
            // Sets the code, ID and name of the current user's company from the first matching
            // row; a missing name becomes "". The result is "1" on a match and "0" otherwise. On a
            // wrong argument count no value is set.
            String requete = "SELECT company_ID, companyCode, name FROM sw_sys_company WHERE company_ID = ?";
            SwingDatabaseQuery databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(requete, param.getArgFunction().get(0));
            if (databaseQuery.fetchQuery())
            {
                appliData.getBaseUserData().setCompanyCode(databaseQuery.fieldValueAsStringByName("companyCode"));
                appliData.getBaseUserData().setCompanyID(databaseQuery.fieldValueAsIntegerByName("company_ID"));
                appliData.getBaseUserData().setCompanyName(databaseQuery.fieldValueAsStringByName("name", ""));
            }
            else
            {
                res = false;
            }

            param.setReturnValue(res ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETCOMPANY_BYID args");
        }
    }

    public void functionAPPLICATION_SETCOMPANY_BYCODE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean res = true;
        if (param.getArgFunction().size() == 1)
        {
            // LIKE makes % and _ in the code act as wildcards. Only the first fetched row is used,
            // so a pattern matching several companies selects whichever comes first.
            String requete = "SELECT company_ID, companyCode, name FROM sw_sys_company WHERE companyCode LIKE ?";
            SwingDatabaseQuery databaseQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(requete, param.getArgFunction().get(0));
            if (databaseQuery.fetchQuery())
            {
                appliData.getBaseUserData().setCompanyCode(databaseQuery.fieldValueAsStringByName("companyCode"));
                appliData.getBaseUserData().setCompanyID(databaseQuery.fieldValueAsIntegerByName("company_ID"));
                appliData.getBaseUserData().setCompanyName(databaseQuery.fieldValueAsStringByName("name", ""));
            }
            else
            {
                res = false;
            }

            param.setReturnValue(res ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("APPLICATION_SETCOMPANY_BYCODE args");
        }
    }
    // endregion APPLICATION

    // region ANDROID
    public void functionWRITE_CONSOLE(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            Log.i("SwingMobile", "[SwingScriptFunctionProcessor]{functionWRITE_CONSOLE} : " + param.getArgFunction().get(0));
        }
        else
        {
            param.setErrorMessage("WRITE_CONSOLE args");
        }
    }

    private int mmToInchMils(int mm)
    {
        // Converts millimetres to thousandths of an inch, the unit PrintAttributes uses for media
        // size and margins: mm * 1000 / 25.4. The cast truncates instead of rounding, so 210 mm
        // gives 8267 and 297 mm gives 11692.
        return (int) (((double) mm) / 2.54 * 100);
    }

    public void functionHTML_TO_PDF(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 2 || param.getArgFunction().size() == 8)
        {
            String pdfFileName = param.getArgFunction().get(0);
            String html = param.getArgFunction().get(1);

            boolean res = false;
            // Below KitKat nothing is written and the result is "0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // With two arguments no attributes are built, and the converter receives null.
                PrintAttributes pdfPrintAttrs = null;

                if (param.getArgFunction().size() == 8)
                {
                    int pageWidth = SwingConvert.stringToInteger(param.getArgFunction().get(2));
                    int pageHeight = SwingConvert.stringToInteger(param.getArgFunction().get(3));
                    int marginLeft = SwingConvert.stringToInteger(param.getArgFunction().get(4));
                    int marginTop = SwingConvert.stringToInteger(param.getArgFunction().get(5));
                    int marginRight = SwingConvert.stringToInteger(param.getArgFunction().get(6));
                    int marginBottom = SwingConvert.stringToInteger(param.getArgFunction().get(7));

                    // Page size and margins arrive in millimetres as arguments 2 to 7 and are
                    // converted to mils. Colour mode and a 300 x 300 dpi resolution are fixed.
                    pdfPrintAttrs = new PrintAttributes.Builder()
                            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                            .setMediaSize(new PrintAttributes.MediaSize("weavy", "android", mmToInchMils(pageWidth), mmToInchMils(pageHeight)))
                            .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
                            .setMinMargins(new PrintAttributes.Margins(mmToInchMils(marginLeft), mmToInchMils(marginTop), mmToInchMils(marginRight), mmToInchMils(marginBottom))).build();
                }

                PdfConverter converter = PdfConverter.getInstance();
                converter.setPdfPrintAttrs(pdfPrintAttrs);
                File pdfFile = new File(pdfFileName);
                res = converter.convert(appliData, html, pdfFile);
            }

            param.setReturnValue(res ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("HTML_TO_PDF args");
        }
    }

    /**
     * Any exception while reading or copying is only printed. An unreadable input is then left out
     * of the result, and CONCAT_PDF still returns "1".
     */
    private void addDocument(PdfCopy pdfCopy, String fileName)
    {
        try
        {
            PdfReader pdfReader = new PdfReader(fileName);
            pdfCopy.addDocument(pdfReader);
            // The reader is freed from the copy after its pages are added, and only then closed.
            pdfCopy.freeReader(pdfReader);
            pdfReader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void functionCONCAT_PDF(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 3)
        {
            String resultFileName = param.getArgFunction().get(0);
            String filename1 = param.getArgFunction().get(1);
            String filename2 = param.getArgFunction().get(2);

            boolean res = false;
            try
            {
                Document document = new Document();
                // The output file is created before either input is read. The document must be
                // open before pages are added, and close() finishes the merged file. Pages of
                // filename1 come before those of filename2.
                PdfCopy pdfCopy = new PdfCopy(document, new FileOutputStream(resultFileName));
                document.open();
                addDocument(pdfCopy, filename1);
                addDocument(pdfCopy, filename2);
                document.close();
                res = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            param.setReturnValue(res ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("CONCAT_PDF args");
        }
    }

    // endregion

    // region CODE
    public void functionGET_CONFIG_ALIAS(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1)
        {
            // Aliases are stored with a leading "@", so scripts pass the bare name: "X" is looked
            // up as "@X".
            String configAlias = "@" + param.getArgFunction().get(0);
            param.setReturnValue(SwingMobileApplication.configAlias.Get(configAlias));
        }
        else
        {
            param.setErrorMessage("GET_CONFIG_ALIAS args");
        }
    }

    // region ICONS
    public void functionAPPLICATION_ICON_ADD(final SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 4)
        {
            String key = param.getArgFunction().get(0);
            String title = param.getArgFunction().get(1);
            String imageUrl = param.getArgFunction().get(2);
            String scriptCode = param.getArgFunction().get(3);

            final HashMap<String, SwingNavigationIcon> navigationIcons = appliData.getNavigationIcons();
            // An existing key is left unchanged, including its title, image and script. The menu
            // is rebuilt only when the map actually changed.
            if (!navigationIcons.containsKey(key))
            {
                SwingShellElement shellElement = new SwingShellElement("", appliData, false);
                shellElement.setElementData(key, title, scriptCode);
                navigationIcons.put(key, new SwingNavigationIcon(title, imageUrl, scriptCode, shellElement));
                final SwingShellSubView subView = param.getShellSubView();
                // initIconMenu works on views, so it runs on the UI thread through
                // SwingBlockingOnUIRunnable.
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener()
                {
                    public void onRunOnUIThread()
                    {
                        subView.initIconMenu();
                    }
                }).startOnUiAndWait();

            }
        }
        else
        {
            param.setErrorMessage("APPLICATION_ICON_ADD args");
        }
    }

    public void functionAPPLICATION_ICON_DELETE(final SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1)
        {
            String key = param.getArgFunction().get(0);
            final HashMap<String, SwingNavigationIcon> navigationIcons = appliData.getNavigationIcons();
            // Deleting an unknown key does nothing.
            if (navigationIcons.containsKey(key))
            {
                navigationIcons.remove(key);
                final SwingShellSubView subView = param.getShellSubView();
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener()
                {
                    public void onRunOnUIThread()
                    {
                        subView.initIconMenu();
                    }
                }).startOnUiAndWait();
            }
        }
        else
        {
            param.setErrorMessage("APPLICATION_ICON_DELETE args");
        }
    }
    // endregion

    public void functionAPPLICATION_ENSURE_EXISTS(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        boolean res = false;
        if (param.getArgFunction().size() == 2 || param.getArgFunction().size() == 3)
        {
            String companyCode = param.getArgFunction().get(0);
            String userName = param.getArgFunction().get(1);
            String userPassword = "";
            if(param.getArgFunction().size() == 3)
            {
                userPassword = param.getArgFunction().get(2);
            }

            // Requires the main activity to be a SwingMobileMainActivity_v4, otherwise the cast
            // fails.
            SwingApplicationList applicationList = ((SwingMobileMainActivity_v4) appliData.getMainActivity()).getApplicationList();
            SwingApplication application;
            boolean found = false;

            for (int i = 0; i < applicationList.count(); i++)
            {
                application = applicationList.getList().get(i);
                // Entries match by company code and Main.UserName, both case-insensitive, and the
                // first match wins.
                if(application != null)
                {
                    if(application.getCompanyCode().equalsIgnoreCase(companyCode))
                    {
                        if(application.getApplicationParams().getParamWithCode("Main.UserName").equalsIgnoreCase(userName))
                        {
                            found = true;
                            // For an existing entry the result is its Main.SynchroProcessCompleted
                            // flag. "1" therefore means the entry has finished synchronising, not
                            // merely that it exists.
                            res = SwingConvert.stringToBoolean(application.getApplicationParams().getParamWithCode("Main.SynchroProcessCompleted"));
                            break;
                        }
                    }
                }
            }

            // A newly created entry always returns "0". Its parameters file is written before the
            // application list is saved.
            if(!found)
            {
                SwingApplication newApplication = applicationList.addApplicationWithCompanyCode(companyCode, SwingMobileApplication.getDefaultDeviceFormat(), null);
                SwingAppliParameters applicationParams = newApplication.getApplicationParams();
                applicationParams.setParamWithCode("Main.UserName", userName);

                // The password is stored, and remember-me turned on, only when a non-empty
                // password was given.
                if(userPassword.length() > 0)
                {
                    applicationParams.setParamWithCode("Main.UserPassword", userPassword);
                    applicationParams.setParamWithCode("Main.LoginRememberMe", "1");
                }

                applicationParams.updateFile();

                applicationList.saveToFile(appliData.getMainActivity());
            }

            param.setReturnValue(res ? "1" : "0");
        }
        else
        {
            param.setErrorMessage("APPLICATION_ENSURE_EXISTS args");
        }
    }


    // Args: companyCode [, userName]
    public void functionAPPLICATION_SWITCH(SwingScriptFunctionParam param)
    {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1 || param.getArgFunction().size() == 2)
        {
            String companyCode = param.getArgFunction().get(0);
            String userName = "";

            if (param.getArgFunction().size() == 2)
            {
                userName = param.getArgFunction().get(1);
            }

            SwingApplicationList applicationList = ((SwingMobileMainActivity_v4) appliData.getMainActivity()).getApplicationList();
            boolean found = false;
            SwingApplication application = null;
            for (int i = 0; i < applicationList.count(); i++)
            {
                application = applicationList.getList().get(i);
                if (application != null)
                {
                    if (application.getCompanyCode().equalsIgnoreCase(companyCode))
                    {
                        // An empty or omitted user name matches the first entry of the company,
                        // whatever its user.
                        if (userName.length() == 0 || application.getApplicationParams().getParamWithCode("Main.UserName").equalsIgnoreCase(userName))
                        {
                            found = true;
                            if (found) break;
                        }
                    }
                }
            }

            if (found)
            {
                // The target id is recorded even when there is no listener. Only with a listener
                // are the auto-start project and credentials filled in, and they are set before
                // exitApplication(true) is called.
                SwingMobileApplication.switchApplicationId = application.getApplicationId();

                if (appliData.getListener() != null)
                {
                    SwingMobileApplication.autoStart = new SwingMobileAutoStart();
                    SwingMobileApplication.autoStart.setProject(companyCode);
                    SwingMobileApplication.autoStart.setLogin(application.getApplicationParams().getParamWithCode("Main.UserName"));
                    SwingMobileApplication.autoStart.setPassword(application.getApplicationParams().getParamWithCode("Main.UserPassword"));
                    SwingMobileApplication.autoStartEnabled = true;
                    SwingMobileApplication.applicationAllowAutoLogin = true;
                    appliData.getListener().exitApplication(true);
                }
            }

        }
        else
        {
            param.setErrorMessage("APPLICATION_SWITCH args");
        }
    }

    public void functionIS_DB_IDUSED(SwingScriptFunctionParam param)
    {
        // Same function under the alternate name.
        functionIS_DB_ID_USED(param);
    }

    public void functionIS_DB_ID_USED(SwingScriptFunctionParam param)
    {
        // Only the v4 engine supports this function. Otherwise the call ends with an error
        // message.
        if(SwingMobileApplication.swingV4)
        {
            //IS_DB_ID_USED("MetaTable", company_ID, [exclude tables in comma separated list], boAsResult)
            if(param.getArgFunction().size() >= 2 && param.getArgFunction().size() <= 4)
            {
                String tablesCode = param.getArgFunction().get(0);
                String companyIdValue = param.getArgFunction().get(1);
                String excludeTablesList = param.getArgFunction().size() >= 3 ? param.getArgFunction().get(2) : "";
                boolean asResult = SwingConvert.stringToBoolean(param.getArgFunction().size() >= 4 ? param.getArgFunction().get(3) : "0");

                // The return type depends on the fourth argument. When it converts to true, the
                // result is a JSON string of SwingDbIdUsed entries. Otherwise it is a number, "0"
                // or "1".
                if(asResult)
                {
                    param.setReturnType(SwingScriptKeywords.FIELD_STRING);
                }
                else
                {
                    param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
                    // The result is preset to "0". An exception, an empty metadata result or no
                    // referencing row therefore all report the id as unused.
                    param.setReturnValue("0");
                }

                try
                {
                    List<Pair<String, String>> tableAndColumnList = new ArrayList<>();
                    // Finds every column whose foreign key points at the given meta table, that
                    // is, every table and column that can hold its ids. The code is lowercased
                    // before binding so it can match lower(codeMetaTable).
                    String query = "SELECT mt.schemaTable, mc.schemaColumn " +
                            "FROM sw_sys_metaColumn AS mc " +
                            "INNER JOIN sw_sys_metaTable mt on mt.metaTable_ID = mc.metaTable_ID " +
                            "INNER JOIN sw_sys_metaTable mtfrom on mtfrom.metaTable_ID = mc.metaTable_ID_foreign " +
                            "WHERE lower(mtfrom.codeMetaTable) = ?";

                    // Each excluded name is trimmed and lowercased to compare against
                    // lower(mt.schemaTable). For example, "Orders, Items" becomes 'orders',
                    // 'items'.
                    if(excludeTablesList.length() > 0)
                    {
                        StringBuilder statusIds = new StringBuilder();
                        for(String iter : excludeTablesList.split(","))
                        {
                            if(statusIds.length() > 0) statusIds.append(", ");
                            // Quotes are doubled so a table name cannot end the SQL literal
                            statusIds.append("'").append(iter.trim().toLowerCase().replace("'", "''")).append("'");
                        }

                        query = "SELECT mt.schemaTable, mc.schemaColumn " +
                                "FROM sw_sys_metaColumn AS mc " +
                                "INNER JOIN sw_sys_metaTable mt on mt.metaTable_ID = mc.metaTable_ID " +
                                "INNER JOIN sw_sys_metaTable mtfrom on mtfrom.metaTable_ID = mc.metaTable_ID_foreign " +
                                "WHERE lower(mtfrom.codeMetaTable) = ? AND lower(mt.schemaTable) NOT IN (" + statusIds.toString() + ")";
                    }


                    SwingDataTable adapter = database.databaseQueryFactoryWithQuery(query, tablesCode.toLowerCase()).executeAdapterQuery();

                    if(adapter != null)
                    {
                        for (int i = 0; i < adapter.rows.size(); i++)
                        {
                            tableAndColumnList.add(new Pair<>(adapter.rows.get(i).fieldValueAsStringAtIndex(0), adapter.rows.get(i).fieldValueAsStringAtIndex(1)));
                        }
                    }

                    if(!asResult)
                    {
                        for(Pair<String, String> item : tableAndColumnList)
                        {
                            // Table and column names come from the metadata rows and are
                            // concatenated into the SQL, because identifiers cannot be bound as
                            // parameters. Only the id value is bound. LIMIT 1 lets the lookup stop
                            // at the first referencing row.
                            SwingDatabaseQuery query2 = database.databaseQueryFactoryWithQuery("SELECT 1 FROM " + item.first +" WHERE "+ item.second + " = ? LIMIT 1", companyIdValue);
                            String count = query2.executeScalarQuery("");
                            // Any scalar other than "1", including no row at all, means this table
                            // does not reference the id. The first hit returns "1" and skips the
                            // remaining tables.
                            if(count != null && count.contentEquals("1"))
                            {
                                param.setReturnValue("1");
                                return;
                            }
                        }
                    }
                    else
                    {
                        List<SwingDbIdUsed> dbIdUsedList = new ArrayList<>();
                        for(Pair<String, String> item : tableAndColumnList)
                        {
                            // Unlike the number mode, every table is counted in full. Only tables
                            // with at least one row are listed, so an id with no references yields
                            // an empty JSON array.
                            SwingDatabaseQuery query2 = database.databaseQueryFactoryWithQuery("SELECT count(*) FROM " + item.first +" WHERE "+ item.second + " = ?", companyIdValue);
                            long recordCount = SwingConvert.stringToLong(query2.executeScalarQuery(""));
                            if(recordCount > 0)
                            {
                                dbIdUsedList.add(new SwingDbIdUsed(item.first, item.second, recordCount));
                            }
                        }

                        param.setReturnValue(new GsonBuilder().create().toJson(dbIdUsedList));
                    }


                }
                catch (Exception e)
                {
                    // On failure the JSON mode leaves the return value unset, while the number
                    // mode keeps the preset "0".
                    e.printStackTrace();
                }
            }
            else
            {
                param.setErrorMessage("IS_DB_ID_USED args");
            }
        }
        else
        {
            param.setErrorMessage("IS_DB_ID_USED not implemented in v3");
        }
    }
    // endregion CODE

    
    /*
     * ----------------------------------------------------------------------------------------------------------------------------------------------
     *
     *                                                                 PRIVATE VARIABLES
     *
     * ----------------------------------------------------------------------------------------------------------------------------------------------
     */
    
    
    /*
    * ----------------------------------------------------------------------------------------------------------------------------------------------
    *
    *                                                                    SHELL V4
    *
    * ----------------------------------------------------------------------------------------------------------------------------------------------
    */

    /**
     * Gets all fields of a table defined in meta.
     */
    public void functionDB_GET_TABLEINFO(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (SwingMobileApplication.swingV4) {
            if (param.getArgFunction().size() == 1) {
                final String codeMetaTable = param.getArgFunction().get(0);
                try {

                    final String customSQLQuery = "SELECT mc.schemaColumn FROM sw_sys_metaColumn AS mc INNER JOIN sw_sys_metaTable mt ON mt.metaTable_ID = mc.metaTable_ID WHERE lower(mt.codeMetaTable) = ?";

                    final SwingDatabaseQuery adapterQuery = database.databaseQueryFactoryWithQuery(customSQLQuery, codeMetaTable.toLowerCase());
                    final SwingDataTable swingTable = adapterQuery.executeAdapterQuery();
                    ArrayList<SwingTableInfo> tableInfo = new ArrayList<SwingTableInfo>();
                    if (swingTable != null) {
                        for(int index = 0; index < swingTable.rows.size(); index++) {
                            tableInfo.add(new SwingTableInfo(swingTable.rows.get(index).fieldValueAsStringAtIndex(0)));
                        }
                    }
                    param.setReturnValue(new GsonBuilder().create().toJson(tableInfo));
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                param.setErrorMessage("DB_GET_TABLEINFO args");
            }
        }
        else {
            param.setErrorMessage("DB_GET_TABLEINFO not implemented in v3");
        }
    }

    /**
     * Gets information on a field in a table defined in meta.
     */
    public void functionDB_GET_FIELDINFO(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (SwingMobileApplication.swingV4) {
            if (param.getArgFunction().size() == 2) {
                final String codeMetaTable = param.getArgFunction().get(0);
                final String schemaColumn = param.getArgFunction().get(1);

                try {
                    final String customSQLQuery = "SELECT mc.schemaColumn, mc.schemaColumnType, mc.schemaColumnLength, mtf.schemaTable, mc.position, mc.mobileMandatory, mc.storageType, mc.metaProperties FROM sw_sys_metaColumn AS mc" +
                                                                      " INNER JOIN sw_sys_metaTable mt ON mt.metaTable_ID = mc.metaTable_ID" +
                                                                      " LEFT JOIN sw_sys_metaTable mtf ON mtf.metaTable_ID = mc.metaTable_ID_foreign" +
                                                                      " WHERE lower(mt.codeMetaTable) = ? AND lower(mc.schemaColumn) = ?";
                    final SwingDatabaseQuery adapterQuery = database.databaseQueryFactoryWithQuery(customSQLQuery, codeMetaTable.toLowerCase(), schemaColumn.toLowerCase());
                    final SwingDataTable swingTable = adapterQuery.executeAdapterQuery();
                    SwingFieldInfo fieldInfo = ((swingTable != null) && (swingTable.rows.size() > 0)) ? new SwingFieldInfo(swingTable.rows.get(0)) : null;
                    param.setReturnValue(new GsonBuilder().serializeNulls().create().toJson(fieldInfo));
                }
                catch(Exception e) {
                   e.printStackTrace();
                }
            }
            else {
                param.setErrorMessage("DB_GET_FIELDINFO args");
            }
        }
        else {
            param.setErrorMessage("DB_GET_FIELDINFO not implemented in v3");
        }
    }

    
    
    /*
     * ----------------------------------------------------------------------------------------------------------------------------------------------
     *
     *                                                                   FONCTIONS
     *
     * ----------------------------------------------------------------------------------------------------------------------------------------------
     */


    
    /**
     * RETURN : ends the script, optionally passing a value back to the caller
     */
    public void functionRETURN(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() <= 1) {
            param.setTokenType(SwingScriptKeywords.ERR_END);
            if (param.getArgFunction().size() == 1) {
                param.setScriptReturnValue(param.getArgFunction().get(0));
            }
        }
        else {
            param.setErrorMessage("RETURN args");
        }
    }

    
    

    /**
     * MSGBOX : displays a message box
     */
    public void functionMSGBOX(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            SwingMessageBox.showInfoMessage(appliData.getApplicationParams().getParamWithCode("Main.CompanyName"),
                                             param.getArgFunction().get(0),
                                             appliData.getActivity());
        }
        else if (param.getArgFunction().size() == 2) {
            SwingMessageBox.showInfoMessage(param.getArgFunction().get(1), param.getArgFunction().get(0), appliData.getActivity());
        }
        else {
            param.setErrorMessage("MSGBOX args");
        }
    }
    
    

    /**
     * ASK : pose une question
     */
    public void functionASK(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        final String codeCompanyName = appliData.getApplicationParams().getParamWithCode("Main.CompanyName");
        if (param.getArgFunction().size() == 1) {
            final int answer = SwingMessageBox.showQuestionMessage(codeCompanyName, param.getArgFunction().get(0), SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes), SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No), appliData.getActivity());
            if (answer == 1) {
                param.setReturnValue("1");
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("ASK args");
        }
    }
    
    
    /**
     * ASK_PREDEFINED : pose une question prédéfinie
     */
    public void functionASK_PREDEFINED(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == 3) {
            String codeCompanyName = param.getArgFunction().get(0);
            final int answer = SwingMessageBox.showPredefinedQuestionMessage(param.getArgFunction().get(1), codeCompanyName, SwingConvert.stringToInteger(param.getArgFunction().get(2)), SwingLanguage.getInstance().getTextWithKey("Gen_Oui", SwingLanguageKeys.App_Yes), SwingLanguage.getInstance().getTextWithKey("Gen_Non", SwingLanguageKeys.App_No), appliData.getActivity());
            if (answer == 1) {
                param.setReturnValue("1");
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("ASK args");
        }
    }
    
    
    /**
     * ASKCONFIRM : pose une question de confirmation
     */
    public void functionASKCONFIRM(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == 1) {
            final SwingAskBlockingDialog askDlg = new SwingAskBlockingDialog(appliData, param.getShellSubView().getNavigationBar());
            

            int buttonClicked = askDlg.show(param.getArgFunction().get(0), true, true, true, SwingConvert.dpValueOf(15, appliData.getActivity()), SwingConvert.dpValueOf(-5, appliData.getActivity()));
            if (buttonClicked == 2) {
                param.setReturnValue("1");
            }
            else if (buttonClicked == 1) {
                param.setReturnValue("0");
            }
            else {
                param.setReturnValue("-1");
            }
        }
        else {
            param.setErrorMessage("ASKCONFIRM args");
        }
    }
    
    
    /**
     * ASKVALUE : pose une question qui demande une valeur
     */
    public void functionASKVALUE(SwingScriptFunctionParam param) {
        ArrayList<String> args = param.getArgFunction();
        String textMessage = args.get(0);
        String typeValue = param.getArgFunction().get(1);
        SwingScriptFunctionParam askParam = new SwingScriptFunctionParam();
        ArrayList<String> askParamsArray = new ArrayList<String>();
        switch(typeValue) {
        case "numeric":
            askParamsArray.add(textMessage);
            askParam.setArgFunction(askParamsArray);
            functionASKNUMERICVALUE(askParam);
            break;
        case "date":
            askParamsArray.add(textMessage);
            askParam.setArgFunction(askParamsArray);
            functionASKDATEVALUE(askParam);
            break;
        case "text":
            askParamsArray.add(textMessage);
            askParamsArray.add("0");
            askParam.setArgFunction(askParamsArray);
            functionASKTEXTVALUE(askParam);
            break;
        case "textmult":
            askParamsArray.add(textMessage);
            askParamsArray.add("1");
            askParam.setArgFunction(askParamsArray);
            functionASKTEXTVALUE(askParam);
            break;
        case "combosql":
            askParamsArray.add(textMessage);
            askParamsArray.add("combo");
            askParamsArray.add("sql");
            askParamsArray.add(param.getArgFunction().get(2));
            askParam.setArgFunction(askParamsArray);
            functionASKCOMBOVALUE(askParam);
            break;
        case "combo":
            askParamsArray.add(textMessage);
            askParamsArray.add("combo");
            askParamsArray.add("items");
            askParamsArray.add(param.getArgFunction().get(2));
            askParam.setArgFunction(askParamsArray);
            functionASKCOMBOVALUE(askParam);
            break;
        case "listsql":
            askParamsArray.add(textMessage);
            askParamsArray.add("list");
            askParamsArray.add("sql");
            askParamsArray.add(param.getArgFunction().get(2));
            askParam.setArgFunction(askParamsArray);
            functionASKCOMBOVALUE(askParam);
            break;
        case "list":
            askParamsArray.add(textMessage);
            askParamsArray.add("list");
            askParamsArray.add("items");
            askParamsArray.add(param.getArgFunction().get(2));
            askParam.setArgFunction(askParamsArray);
            functionASKCOMBOVALUE(askParam);
            break;
        case "barcode":
        case "ean":
            askParamsArray.add(textMessage);
            askParamsArray.add("0");
            askParam.setArgFunction(askParamsArray);
            functionASKTEXTVALUE(askParam);
            break;
        default :
            break;
        }

        param.setReturnType(askParam.getReturnType());
        param.setReturnValue(askParam.getReturnValue());
    }
    
    
    /**
     * UNISEARCH_ASKVALUE : demande une valeur d'une UNISEARCH
     */
    public void functionUNISEARCH_ASKVALUE(SwingScriptFunctionParam param) {
        if (param.getArgFunction().size() >= 6) {
            
            String textMessage = param.getArgFunction().get(3);
            String typeValue = param.getArgFunction().get(4);
            
            SwingScriptFunctionParam askParam = new SwingScriptFunctionParam();
            ArrayList<String> askParamsArray = new ArrayList<String>();
            switch(typeValue) {
                case "numeric":
                    askParamsArray.add(textMessage);
                    askParamsArray.add(SwingConvert.doubleToString(ASK_MINVALUE));
                    askParamsArray.add(SwingConvert.doubleToString(ASK_MAXVALUE));
                    askParamsArray.add(SwingConvert.doubleToString(ASK_INCREMENT));
                    askParamsArray.add("0");
                    askParamsArray.add("");
                    askParamsArray.add(param.getArgFunction().get(5));
                    askParam.setArgFunction(askParamsArray);
                    functionASKNUMERICVALUE(askParam);
                    break;
                case "date":
                    askParamsArray.add(textMessage);
                    askParamsArray.add("");
                    askParamsArray.add("");
                    askParamsArray.add("");
                    askParamsArray.add("");
                    askParamsArray.add(param.getArgFunction().get(5));
                    askParam.setArgFunction(askParamsArray);
                    functionASKDATEVALUE(askParam);
                    break;
                case "text":
                case "textmult":
                case "barcode":
                case "ean":
                    askParamsArray.add(textMessage);
                    askParamsArray.add(typeValue.equals("textmult") ? "1" : "0");
                    askParamsArray.add(SwingConvert.integerToString(ASK_MAXTEXTLENGTH));
                    askParamsArray.add("");
                    askParamsArray.add(param.getArgFunction().get(5));
                    askParam.setArgFunction(askParamsArray);
                    functionASKTEXTVALUE(askParam);
                    break;
                case "combosql":
                case "combo":
                case "listsql":
                case "list":
                    if (param.getArgFunction().size() >= 7) {
                        askParamsArray.add(textMessage);
                        askParamsArray.add(typeValue.contains("list") ? "list" : "combo");
                        askParamsArray.add(typeValue.contains("sql") ? "sql" : "items");
                        askParamsArray.add(param.getArgFunction().get(6));
                        askParamsArray.add("");
                        askParamsArray.add(param.getArgFunction().get(5));
                        askParam.setArgFunction(askParamsArray);
                        functionASKCOMBOVALUE(askParam);
                    }
                    else {
                        param.setErrorMessage("UNISEARCH_ASKVALUE args");
                        return;
                    }
                    break;
                default :
                    break;
            }

            param.setReturnType(askParam.getReturnType());
            param.setReturnValue(askParam.getReturnValue());
        }
        else {
            param.setErrorMessage("UNISEARCH_ASKVALUE args");
        }
    }

    /**
     * SHELL_UNISEARCH_ASKVALUE : demande une valeur d'une UNISEARCH du shell,
     * via UNISEARCH_ASKVALUE()
     */
    public void functionSHELL_UNISEARCH_ASKVALUE(SwingScriptFunctionParam param) {
        if (param.getArgFunction().size() >= 5) {

            final SwingScriptFunctionParam askParam = new SwingScriptFunctionParam();
            final ArrayList<String> askParamsArray = new ArrayList<String>();

            askParamsArray.add("ShellUniSearch");
            askParamsArray.add(param.getArgFunction().get(0));
            askParamsArray.add(param.getArgFunction().get(1));
            askParamsArray.add(param.getArgFunction().get(2));
            askParamsArray.add(param.getArgFunction().get(3));
            askParamsArray.add(param.getArgFunction().get(4));
            if (param.getArgFunction().size() >= 6) {
                askParamsArray.add(param.getArgFunction().get(5));
            }
            if (param.getArgFunction().size() >= 7) {
                askParamsArray.add(param.getArgFunction().get(6));
            }

            askParam.setArgFunction(askParamsArray);
            functionUNISEARCH_ASKVALUE(askParam);

            param.setReturnType(askParam.getReturnType());
            param.setReturnValue(askParam.getReturnValue());
        }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_ASKVALUE args");
        }
    }

    
    
    /**
     * PAUSE : pause dans l'exécution générale du script
     */
    public void functionPAUSE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            long timeToSleep = (1000 * SwingConvert.stringToLong(param.getArgFunction().get(0)));
            try {
                Thread.sleep(timeToSleep);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else {
            param.setErrorMessage("PAUSE args");
        }
    }


    /**
     * PAUSE_MS : pause dans l'exécution générale du script, en millisecondes et non en secondes
     */
    public void functionPAUSE_MS(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            long timeToSleep = SwingConvert.stringToLong(param.getArgFunction().get(0));
            try {
                Thread.sleep(timeToSleep);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else {
            param.setErrorMessage("PAUSE_MS args");
        }
    }
    
    
    /**
     * WAITINGMESSAGE : display a message to user, non cancellable
     */
    public void functionWAITINGMESSAGE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2)) {
            String message = param.getArgFunction().get(0);
            int progressValue = (param.getArgFunction().size() > 1) ? SwingConvert.stringToInteger(param.getArgFunction().get(1)) : 0;
            appliData.getShell().shellMainViewShowWaitingMessage(message, progressValue);
        }
        else {
            param.setErrorMessage("WAITINGMESSAGE args");
        }
    }
    
    
    /**
     * WAITINGMESSAGEHIDE : hide a message to user
     */
    public void functionWAITINGMESSAGEHIDE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 0) {
            appliData.getShell().shellMainViewHideWaitingMessage();
        }
        else {
            param.setErrorMessage("WAITINGMESSAGEHIDE args");
        }
    }
    
    
    /**
     * BLOCKINGVIEW_SETMESSAGE : sets message on BlockingView
     */
    public void functionBLOCKINGVIEW_SETMESSAGE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            String message = param.getArgFunction().get(0);
            appliData.getShell().getShellMainView().setUserInteractionBlockingViewMessage(message);
        }
        else {
            param.setErrorMessage("BLOCKINGVIEW_SETMESSAGE args");
        }
    }
    
    
    /**
     * CALCULATE : renvoie le résultat d'un calcul
     */
    public void functionCALCULATE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == 1) {
            try {
                String result = database.executeAdapterQueryWithString("SELECT " + param.getArgFunction().get(0) + " AS calcResult").firstRow().fieldValueAsStringAtIndex(0);
                param.setReturnValue(result);
            }
            catch(Exception e) {
                debug.addDebug("Script","ScriptFunctionProcessor","CALCULATE", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                e.printStackTrace();
            }
        }
        else {
            param.setErrorMessage("CALCULATE args");
        }
    }
    
    
    /**
     * CALL_SCRIPT : appelle une procédure
     */
    public void functionCALL_SCRIPT(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() >= 1) {
            final SwingDatabaseQuery query;
            String IDconfscript;
            if (SwingMobileApplication.swingV4) {
                String customSQLQuery = "SELECT confscript_ID FROM " + database.getConfigSchemaName() + "sw_data_confScript WHERE CodeConfscript = ?";
                query = database.databaseQueryFactoryWithQuery(customSQLQuery, param.getArgFunction().get(0));
                IDconfscript = query.executeScalarQuery();
            }
            else {
                query = database.databaseQueryFactoryWithQuery("SELECT formscript_ID AS confscript_ID FROM sw_data_formscript WHERE codeformscript = ?", param.getArgFunction().get(0));
                IDconfscript = query.executeScalarQuery("");
            }
            if (database.isValidID(IDconfscript)) {
                ArrayList<SwingScriptTokenCouple> args = new ArrayList<SwingScriptTokenCouple>();
                if (param.getArgFunction().size() > 1) {
                    for (int index = 1; index < param.getArgFunction().size(); index++) {
                        args.add(new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "arg" + String.valueOf(index), param.getArgFunction().get(index)));
                    }
                }
                SwingScript script = new SwingScript(appliData);
                final String returnValue = script.executeStoredScript(IDconfscript, args, param.getSender(), param.getShellSubView(), param.getStudioPlayer(), true);
                param.setReturnValue(returnValue);
            }
            else {
                String message = SwingStringEx.replace("CALL_SCRIPT : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgScriptNotFound", SwingLanguageKeys.App_mgScriptNotFound), "%script%", param.getArgFunction().get(0));
                param.setErrorMessage(message);
            }
            query.closeQuery();
            query.dealloc();
        }
        else {
            param.setErrorMessage("CALL_SCRIPT args");
        }
    }
    
    
    /**
     * DISPLAY : affiche un texte HTML dans la zone d'affichage de la vue
     */
    public void functionDISPLAY(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        final SwingShellSubView subView = param.getShellSubView();
        if (param.getArgFunction().size() == 1) {
            final SwingShellISetHtmlDisplayZoneText iParams = new SwingShellISetHtmlDisplayZoneText();
            iParams.setHtmlText(param.getArgFunction().get(0));
            iParams.setZoneHeight(40);
            new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                @Override
                public void onRunOnUIThread() {
                    subView.setHtmlDisplayZoneTextWithIParams(iParams);
                }
            }).startOnUiAndWait();
        }
        else if (param.getArgFunction().size() == 2) {
            final SwingShellISetHtmlDisplayZoneText iParams = new SwingShellISetHtmlDisplayZoneText();
            iParams.setHtmlText(param.getArgFunction().get(0));
            iParams.setZoneHeight(SwingConvert.stringToInteger(param.getArgFunction().get(1)));
            new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                @Override
                public void onRunOnUIThread() {
                    subView.setHtmlDisplayZoneTextWithIParams(iParams);
                }
            }).startOnUiAndWait();
        }
        else {
            param.setErrorMessage("DISPLAY args");
        }
    }


    /**
     * DISPLAY_TITLE : changes title of the last popover, or of the current view
     */
    public void functionDISPLAY_TITLE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            final String title = param.getArgFunction().get(0);
            if (param.getShellSubView() != null) {
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        if (appliData.getShell().getPopoverManager().count() > 0) {
                            appliData.getShell().getPopoverManager().lastPopover().setTitle(title);
                        }
                        else {
                            if (param.getShellSubView() != null) {
                                param.getShellSubView().setWindowTitle(title);
                            }
                        }
                    }
                }).startOnUiAndWait();
            }
        }
        else {
            param.setErrorMessage("DISPLAY_TITLE args");
        }
    }


    /* Include */

    public void functionINCLUDE(final SwingScriptFunctionParam param) {
        // The return type is set before the argument check, so it holds even when an error is
        // reported.
        param.setReturnType(SwingScriptKeywords.NONE);
        // Only the argument count is checked here.
        if(param.getArgFunction().size() != 1) param.setErrorMessage("INCLUDE args");
    }

    /* Text */

    public void functionASKTEXTVALUE(final SwingScriptFunctionParam param) {
        // Set before the argument check, so the type is FIELD_STRING even on an argument error.
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if(param.getArgFunction().size() >= 2 && param.getArgFunction().size() <= 5) {
            // The size limit defaults to 65535. A third argument that is empty or a single space
            // keeps that default. With a limit of 10, a 12-character entry comes back as its first
            // 10 characters.
            int max = (param.getArgFunction().size() >= 3 ? SwingConvert.stringToInteger(param.getArgFunction().get(2)) : ASK_MAXTEXTLENGTH);
            if(param.getArgFunction().size() >= 3 && (param.getArgFunction().get(2).isEmpty() || param.getArgFunction().get(2).equalsIgnoreCase(" "))) max = ASK_MAXTEXTLENGTH;
            String defaultValue = (param.getArgFunction().size() >= 4 ? param.getArgFunction().get(3) : "");
            // With five arguments, the fifth overrides the fourth as the default value.
            if(param.getArgFunction().size() == 5) defaultValue = param.getArgFunction().get(4);

            // The lock is created before the edition is posted to the UI thread, so it already
            // exists if the edition ends quickly. This script thread then blocks in
            // waitForScriptThreadUnlock. controlEdition and controlEditionIsValidated are read
            // only after that wait returns.
            initNewScriptThreadLock();
            appliData.getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    textEditionStart(param.getArgFunction());
                }
            });
            waitForScriptThreadUnlock();

            // The limit applies to both the edited text and the default value.
            if(controlEditionIsValidated) param.setReturnValue(controlEdition.getValue().length() > max ? SwingStringEx.substring(controlEdition.getValue(), 0, max)
                                                                                                         : controlEdition.getValue());
            else param.setReturnValue(defaultValue.length() > max ? SwingStringEx.substring(defaultValue, 0, max) 
                                                                  : defaultValue);

            //release control edition
            if(controlEdition != null) {
                // The release is posted to the UI thread without waiting. The script thread
                // returns as soon as the result is stored.
                appliData.getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        controlEdition.release();
                    }
                });
            }
        }else param.setErrorMessage("ASKTEXTVALUE args");
    }

    public void functionUNISEARCH_ASKTEXTVALUE(final SwingScriptFunctionParam param) {
        // The first three arguments are dropped and the rest shift down by three. Five to eight
        // outer arguments become two to five, matching ASKTEXTVALUE's accepted range.
        if(param.getArgFunction().size() >= 5 && param.getArgFunction().size() <= 8) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(3));
            argFunction.add(param.getArgFunction().get(4));
            if(param.getArgFunction().size() >= 6) argFunction.add(param.getArgFunction().get(5)); //Size
            if(param.getArgFunction().size() >= 7) argFunction.add(param.getArgFunction().get(6));
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKTEXTVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("UNISEARCH_ASKTEXTVALUE args");
    }

    public void functionSHELL_UNISEARCH_ASKTEXTVALUE(final SwingScriptFunctionParam param) {
        // Same mapping as UNISEARCH_ASKTEXTVALUE, but only the first two arguments are dropped.
        if(param.getArgFunction().size() >= 4 && param.getArgFunction().size() <= 7) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(2));
            argFunction.add(param.getArgFunction().get(3));
            if(param.getArgFunction().size() >= 5) argFunction.add(param.getArgFunction().get(4)); //Size
            if(param.getArgFunction().size() >= 6) argFunction.add(param.getArgFunction().get(5));
            if(param.getArgFunction().size() >= 7) argFunction.add(param.getArgFunction().get(6)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKTEXTVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("SHELL_UNISEARCH_ASKTEXTVALUE args");
    }
    
    /* Numeric */

    public void functionASKNUMERICVALUE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() >= 1 && param.getArgFunction().size() <= 7) {
            // An absent or empty bound keeps these wide limits, so in practice only supplied
            // bounds clamp the value.
            double min = ASK_MINVALUE;
            double max = ASK_MAXVALUE;
            if(param.getArgFunction().size() >= 2 && param.getArgFunction().get(1).length() > 0) min = SwingConvert.stringToDouble(param.getArgFunction().get(1));
            if(param.getArgFunction().size() >= 3 && param.getArgFunction().get(2).length() > 0) max = SwingConvert.stringToDouble(param.getArgFunction().get(2));
            String defaultValue = (param.getArgFunction().size() >= 6 ? param.getArgFunction().get(5) : "");
            // With seven arguments, the seventh overrides the sixth as the default value.
            if(param.getArgFunction().size() == 7) defaultValue = param.getArgFunction().get(6);

            initNewScriptThreadLock();
            appliData.getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    numericEditionStart(param.getArgFunction());
                }
            });
            waitForScriptThreadUnlock();

            if(controlEditionIsValidated) {
                // With exactly two arguments and the second read as true, the raw edited text is
                // returned without parsing or clamping.
                if(param.getArgFunction().size() == 2 && SwingConvert.stringToBoolean(param.getArgFunction().get(1))) {
                    param.setReturnValue(controlEdition.getValue());
                }else {
                    double value = SwingConvert.stringToDouble(controlEdition.getValue());
                    // Out-of-range input is clamped rather than rejected. With min 0 and max 100,
                    // an entry of 150 returns the max formatted with the same pattern.
                    if(value < min) param.setReturnValue(SwingConvert.doubleToString(min, "########0.###"));
                    else if(value > max) param.setReturnValue(SwingConvert.doubleToString(max, "########0.###"));
                    else param.setReturnValue(SwingConvert.doubleToString(value, "########0.###"));
                }
            }else param.setReturnValue(defaultValue);
                
            //release control edition
            if(controlEdition != null) {
                appliData.getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        controlEdition.release();
                    }
                });
            }
        }else param.setErrorMessage("ASKNUMERICVALUE args");
    }
    
    public void functionUNISEARCH_ASKNUMERICVALUE(final SwingScriptFunctionParam param) {
        // Drops the first three arguments. Four to ten outer arguments map to one to seven inner
        // ones, with the pairing rule below.
        if(param.getArgFunction().size() >= 4 && param.getArgFunction().size() <= 10) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(3));
            // Outer arguments 5 and 6 are forwarded only as a pair. With exactly six arguments,
            // argument 5 is dropped, so both six and five outer arguments give two inner ones.
            if(param.getArgFunction().size() >= 5) argFunction.add(param.getArgFunction().get(4));
            if(param.getArgFunction().size() >= 7) {
                argFunction.add(param.getArgFunction().get(5));
                argFunction.add(param.getArgFunction().get(6));
            }
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7));
            if(param.getArgFunction().size() >= 9) argFunction.add(param.getArgFunction().get(8));
            if(param.getArgFunction().size() >= 10) argFunction.add(param.getArgFunction().get(9)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKNUMERICVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("UNISEARCH_ASKNUMERICVALUE args");
    }
    
    public void functionSHELL_UNISEARCH_ASKNUMERICVALUE(final SwingScriptFunctionParam param) {
        // Drops the first two arguments, with the same pairing rule for arguments 4 and 5.
        if(param.getArgFunction().size() >= 3 && param.getArgFunction().size() <= 9) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(2));
            if(param.getArgFunction().size() >= 4) argFunction.add(param.getArgFunction().get(3));
            if(param.getArgFunction().size() >= 6) {
                argFunction.add(param.getArgFunction().get(4));
                argFunction.add(param.getArgFunction().get(5));
            }
            if(param.getArgFunction().size() >= 7) argFunction.add(param.getArgFunction().get(6));
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7));
            if(param.getArgFunction().size() >= 9) argFunction.add(param.getArgFunction().get(8)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKNUMERICVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("SHELL_UNISEARCH_ASKNUMERICVALUE args");
    }

    /* Date */

    public void functionASKDATEVALUE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if(param.getArgFunction().size() >= 1 && param.getArgFunction().size() <= 6) {
            // The default comes from the fifth argument, or from the sixth when six are given. Min
            // and max are the third and fourth arguments, empty when absent.
            String defaultValue = (param.getArgFunction().size() >= 5 ? param.getArgFunction().get(4) : "");
            String strMin = (param.getArgFunction().size() >= 3 ? param.getArgFunction().get(2) : "");
            String strMax = (param.getArgFunction().size() >= 4 ? param.getArgFunction().get(3) : "");
            if(param.getArgFunction().size() == 6) defaultValue = param.getArgFunction().get(5);

            initNewScriptThreadLock();
            appliData.getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    dateEditionStart(param.getArgFunction());
                }
            });
            waitForScriptThreadUnlock();

            if(controlEditionIsValidated) {
                // From here on, default_value holds the edited value, not the script's default.
                String default_value = controlEdition.getValue();
                Date minDate = SwingConvert.stringToDateTime(strMin);
                Date maxDate = SwingConvert.stringToDateTime(strMax);
                Date defaultDate = SwingConvert.stringToDateTime(default_value);
                // Used as a marker date. When both bounds equal it, no clamping is done. When only
                // the max equals it, the upper check is skipped.
                Date epoch = SwingConvert.stringToDateTime("2001-01-01 00:00:00");

                // The selection mode is the second argument, empty if not given.
                String default_selectionMode = (param.getArgFunction().size() >= 2 ? param.getArgFunction().get(1) : "");
                SwingDateTimePickerSelectionModeType selectionModeType = SwingConvert.stringToDateTimePickerSelectionModeType(default_selectionMode);

                // In Date mode with both bounds parsed, the time part is removed from the bounds
                // and the value. The strings are rebuilt so the returned text has no time either.
                if(minDate != null && maxDate != null && selectionModeType == SwingDateTimePickerSelectionModeType.Date) {
                    //Date only
                    minDate = SwingConvert.dateWithoutTime(minDate);
                    maxDate = SwingConvert.dateWithoutTime(maxDate);
                    defaultDate = SwingConvert.dateWithoutTime(defaultDate);

                    strMin = SwingConvert.dateTimeToString(minDate);
                    strMax = SwingConvert.dateTimeToString(maxDate);
                    default_value = SwingConvert.dateTimeToString(defaultDate);
                }

                if(minDate != null && maxDate != null && minDate.equals(epoch) && maxDate.equals(epoch)) {
                    param.setReturnValue(default_value);
                }else if(minDate != null && SwingConvert.compareDate(defaultDate, minDate, SwingConvert.SwingDatePrecision.Minute) == -1) {
                    param.setReturnValue(strMin);
                }else if(maxDate != null && SwingConvert.compareDate(defaultDate, maxDate, SwingConvert.SwingDatePrecision.Minute) > 0 && !maxDate.equals(epoch)) {
                    param.setReturnValue(strMax);
                }else {
                    param.setReturnValue(default_value);        
                }
            }else param.setReturnValue(defaultValue);
                
            //release control edition
            if(controlEdition != null) {
                appliData.getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        controlEdition.release();
                    }
                });
            }
        }else param.setErrorMessage("ASKDATEVALUE args");
    }
    
    public void functionUNISEARCH_ASKDATEVALUE(final SwingScriptFunctionParam param) {
        // Drops the first three arguments. Min and max are forwarded only together, so with
        // exactly six outer arguments argument 5 is dropped.
        if(param.getArgFunction().size() >= 4 && param.getArgFunction().size() <= 9) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(3));
            if(param.getArgFunction().size() >= 5) argFunction.add(param.getArgFunction().get(4));
            if(param.getArgFunction().size() >= 7) {
                argFunction.add(param.getArgFunction().get(5)); //Min
                argFunction.add(param.getArgFunction().get(6)); //Max
            }
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7));
            if(param.getArgFunction().size() >= 9) argFunction.add(param.getArgFunction().get(8)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKDATEVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("UNISEARCH_ASKDATEVALUE args");
    }
    
    public void functionSHELL_UNISEARCH_ASKDATEVALUE(final SwingScriptFunctionParam param) {
        // Drops the first two arguments. Min and max are again forwarded only as a pair.
        if(param.getArgFunction().size() >= 3 && param.getArgFunction().size() <= 8) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(2));
            if(param.getArgFunction().size() >= 4) argFunction.add(param.getArgFunction().get(3));
            if(param.getArgFunction().size() >= 6) {
                argFunction.add(param.getArgFunction().get(4)); //Min
                argFunction.add(param.getArgFunction().get(5)); //Max
            }
            if(param.getArgFunction().size() >= 7) argFunction.add(param.getArgFunction().get(6));
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKDATEVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("SHELL_UNISEARCH_ASKDATEVALUE args");
    }
 
    /* Combo */

    public void functionASKCOMBOVALUE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if(param.getArgFunction().size() >= 4 && param.getArgFunction().size() <= 6) {
            String defaultValue = (param.getArgFunction().size() >= 5 ? param.getArgFunction().get(4) : "");
            // With six arguments, the sixth overrides the fifth as the default value.
            if(param.getArgFunction().size() == 6) defaultValue = param.getArgFunction().get(5);

            initNewScriptThreadLock();
            appliData.getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    comboEditionStart(param.getArgFunction());
                }
            });
            waitForScriptThreadUnlock();

            if(controlEditionIsValidated) param.setReturnValue(controlEdition.getValue());
            else param.setReturnValue(defaultValue);
                
            //release control edition
            if(controlEdition != null) {
                appliData.getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        controlEdition.release();
                    }
                });
            }
        }else param.setErrorMessage("ASKCOMBOVALUE args");
    }

    public void functionUNISEARCH_ASKCOMBOVALUE(final SwingScriptFunctionParam param) {
        // Drops the first three arguments. Seven to nine outer arguments become four to six inner
        // ones.
        if(param.getArgFunction().size() >= 7 && param.getArgFunction().size() <= 9) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(3));
            argFunction.add(param.getArgFunction().get(4));
            argFunction.add(param.getArgFunction().get(5));
            argFunction.add(param.getArgFunction().get(6));
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7));
            if(param.getArgFunction().size() >= 9) argFunction.add(param.getArgFunction().get(8)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKCOMBOVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("UNISEARCH_ASKCOMBOVALUE args");
    }
    
    public void functionSHELL_UNISEARCH_ASKCOMBOVALUE(final SwingScriptFunctionParam param) {
        // Drops the first two arguments. Six to eight outer arguments become four to six inner
        // ones.
        if(param.getArgFunction().size() >= 6 && param.getArgFunction().size() <= 8) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(2));
            argFunction.add(param.getArgFunction().get(3));
            argFunction.add(param.getArgFunction().get(4));
            argFunction.add(param.getArgFunction().get(5));
            if(param.getArgFunction().size() >= 7) argFunction.add(param.getArgFunction().get(6));
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKCOMBOVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("SHELL_UNISEARCH_ASKCOMBOVALUE args");
    }

    /* Message */

    public void functionASKMESSAGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() >= 4) {
            String title = param.getArgFunction().get(0);
            String message = param.getArgFunction().get(1);
            // The first argument is the title and the second the message. The third is not read.
            // Buttons start at the fourth, so five arguments give two buttons.
            String[] buttons = new String[param.getArgFunction().size() - 3];
            for(int i = 3; i < param.getArgFunction().size(); i++) buttons[i - 3] = param.getArgFunction().get(i);
            // Called directly on the script thread, unlike the edition prompts. Its int result is
            // returned as text.
            param.setReturnValue((Integer.toString(SwingMessageBox.showMessageWithButtons(title, message, buttons, appliData.getActivity()))));
        }else param.setErrorMessage("ASKMESSAGE args");
    }

    /* Color picker */

    public void functionASKCOLORPICKER(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if(param.getArgFunction().size() >= 1 && param.getArgFunction().size() <= 3) {
            String InitialColor = param.getArgFunction().get(0);
            // Without a second argument, "CANCEL" is returned when no color is chosen.
            String DefaultColor = (param.getArgFunction().size() >= 2 ? param.getArgFunction().get(1) : "CANCEL");
            String PaletteId = (param.getArgFunction().size() >= 3 ? param.getArgFunction().get(2) : null);
            ColorPickerDialog dialog = ColorPickerDialog.newInstance(InitialColor, 4, 4, PaletteId, appliData);
            dialog.show(appliData.getActivity().getFragmentManager(), "ColorPicker");
            // Blocks the script thread until the dialog reports a selection or is dismissed.
            dialog.setLockAndWait();
            int color = dialog.getSelectedColor();
            // -2 means no color was selected
            if(color != -2) {
                // A palette-based picker returns the color's name instead of hex digits.
                if(SwingMobileApplication.getDivaltoColors().getUsePaletteColorPicker(PaletteId)) {
                    DefaultColor = SwingMobileApplication.getDivaltoColors().getColorName(color);
                }else {
                    // The int is read as ARGB, so a full 8-digit string loses its first two
                    // digits: FF336699 becomes 336699. Colors whose top byte is zero give fewer
                    // than 8 digits and are returned as they are.
                    DefaultColor = Integer.toHexString(color).toUpperCase();
                    if(DefaultColor.length() == 8) DefaultColor = DefaultColor.substring(2, 8);
                }
            }
            param.setReturnValue(DefaultColor);
        }else param.setErrorMessage("ASKCOLORPICKER args");
    }

    /* close Cancel */

    public void functionCLOSE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if(param.getArgFunction().size() == 0) {
            // The view is closed on the UI thread, and this call waits for that to finish before
            // the return value and token are set.
            new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener(){
                @Override
                public void onRunOnUIThread(){
                    appliData.getShell().closeCurrentView();
                }
            }).startOnUiAndWait();
            param.setScriptReturnValue("cancel");
            param.setTokenType(SwingScriptKeywords.ERR_END);
        }else param.setErrorMessage("CLOSE args");
    }

	
	public void functionGOTO_NODE(SwingScriptFunctionParam param)
	{
		// Sample: GOTO_NODE('codeFormnoeud', ['p1=PARAM 1%nl%;p2=v*s*tester'])
		param.setReturnType(SwingScriptKeywords.NONE);
		// Only one or two arguments are accepted: the node code and an optional parameter string.
		if (param.getArgFunction().size() != 1 && param.getArgFunction().size() != 2)
		{
			//error case
			param.setErrorMessage("GOTO_NODE args");
		}
		else
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				// The schema name is prefixed to the table name with nothing in between. The
				// legacy query aliases its column to confnode_ID so both layouts return the same
				// field name.
				sQuery = "SELECT confnode_ID FROM " + database.getConfigSchemaName() + "sw_data_confNode WHERE CodeConfnode = ?"; 
			}
			else
			{
				sQuery = "SELECT formnoeud_ID AS confnode_ID FROM sw_data_formnoeud WHERE codeFormnoeud = ?"; 
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, param.getArgFunction().get(0));
			String sForm_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sForm_ID))
			{
				if (param.getArgFunction().size() == 1)
				{
					// The node is opened before the script is locked, because lockScriptAndWait
					// blocks this thread and nothing after it runs until the script is resumed.
					this.appliData.getShell().openNode(sForm_ID, script);
				}
				else
				{
					SwingFunctionParam functionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(functionParam, param.getArgFunction().get(1));
					this.appliData.getShell().openNode(sForm_ID, functionParam, script);
				}
				
				script.lockScriptAndWait();
			}
			else
			{
				// error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_NODE : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgNodeNotFound", SwingLanguageKeys.App_mgNodeNotFound), "%node%", param.getArgFunction().get(0)));
			}
		}
	}

	public void functionGOTO_NODEBYALIAS(SwingScriptFunctionParam param)
	{
		// Sample: GOTO_NODEBYALIAS('codeAlias', ['p1=PARAM 1%nl%;p2=v*s*tester'])
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() != 1 && param.getArgFunction().size() != 2)
		{
			//error case
			param.setErrorMessage("GOTO_NODEBYALIAS args");
		}
		else
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				// Aliases are only unique within a tree, so the lookup is scoped to the shell's
				// current tree ID as well as the alias.
				sQuery = "SELECT confnode_ID FROM " + database.getConfigSchemaName() + "sw_data_confNode WHERE conftree_ID = ? AND codeAlias = ?";
			}
			else
			{
				sQuery = "SELECT formnoeud_ID AS confnode_ID FROM sw_data_formnoeud WHERE formarbo_ID = ? AND codeAlias = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, appliData.getShell().getFormarbo_ID(), param.getArgFunction().get(0));
			String sForm_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sForm_ID))
			{
				if (param.getArgFunction().size() == 1)
				{
					this.appliData.getShell().openNode(sForm_ID, script);
				}
				else
				{
					SwingFunctionParam functionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(functionParam, param.getArgFunction().get(1));
					this.appliData.getShell().openNode(sForm_ID, functionParam, script);
				}
				script.lockScriptAndWait();
			}
			else
			{
				// error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_NODEBYALIAS : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgNodeNotFound", SwingLanguageKeys.App_mgNodeNotFound), "%node%", param.getArgFunction().get(0)));
			}
		}
	}

	public void functionGOTO_ELEMENTBYCODE(SwingScriptFunctionParam param)
	{
		// Sample: GOTO_ELEMENTBYCODE(codeFormelement , SPRING)
		param.setReturnType(SwingScriptKeywords.NONE);
		// Any argument count of one or more passes. Only the first two are read: the element code
		// and an optional transition name, which defaults to Slide.
		if  (param.getArgFunction().size() >= 1)
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				sQuery = "SELECT confitem_ID FROM " + database.getConfigSchemaName() + "sw_data_confItem WHERE CodeConfitem = ?";
			}
			else
			{
				sQuery = "SELECT formelement_ID AS confitem_ID FROM sw_data_formelement WHERE codeFormelement = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, param.getArgFunction().get(0));
			String sFormelement_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sFormelement_ID))
			{
				SwingNavigationTransition.Type transitionType = SwingNavigationTransition.Type.Slide;
				if (param.getArgFunction().size() == 2)
				{
					transitionType = SwingConvert.stringToNavigationTransitionType(param.getArgFunction().get(1));
				}
				// The lock is set up before openElement, which receives this processor as its
				// listener. The wait comes after the call, so the script thread stays blocked
				// until that lock is released.
				initNewScriptThreadLock();
				appliData.getShell().openElement(sFormelement_ID, script, transitionType, this);
				waitForScriptThreadUnlock();
			}
			else
			{
				// Error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_ELEMENTBYCODE : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgElementNotFound", SwingLanguageKeys.App_mgScriptNotFound), "%script%", param.getArgFunction().get(0)));
			}
		}
		else
		{
			// Error case
			param.setErrorMessage("GOTO_ELEMENTBYCODE args");
		}
	}
	
	public void functionGOTO_ELEMENTBYALIAS(SwingScriptFunctionParam param)
	{
		// Sample: GOTO_ELEMENTBYALIAS(codeAlias, SPRING)
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() >= 1)
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				sQuery = "SELECT confitem_ID FROM " + database.getConfigSchemaName() + "sw_data_confItem WHERE conftree_ID = ? AND aliasCode = ?";
			}
			else
			{
				sQuery = "SELECT formelement_ID AS confitem_ID FROM sw_data_formelement WHERE formarbo_ID = ? AND codeAlias = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, appliData.getShell().getFormarbo_ID(), param.getArgFunction().get(0));
			String sFormelement_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sFormelement_ID))
			{
				SwingNavigationTransition.Type transitionType = SwingNavigationTransition.Type.Slide;
				if (param.getArgFunction().size() == 2)
				{
					transitionType = SwingConvert.stringToNavigationTransitionType(param.getArgFunction().get(1));
				}
				initNewScriptThreadLock();
				appliData.getShell().openElement(sFormelement_ID, script, transitionType, this);
				waitForScriptThreadUnlock();
			}
			else
			{
				// Error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_ELEMENTBYALIAS : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgElementNotFound", SwingLanguageKeys.App_mgElementNotFound), "%element%", param.getArgFunction().get(0)));
			}
		}
		else
		{
			// Error case
			param.setErrorMessage("GOTO_ELEMENTBYALIAS args");
		}		
	}

	public void functionGET_CHILD_ELEMENTS(SwingScriptFunctionParam param)
	{
		// Sample: GET_CHILD_ELEMENTS(codeFormnoeud)
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() >= 1)
		{
			StringBuilder visibleElements = new StringBuilder();
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				// The argument is matched against the element code, not a node code. The query
				// returns the parent node of that element, so the result lists the element's
				// siblings, including the element itself.
				sQuery = "SELECT confnode_ID FROM " + database.getConfigSchemaName() + "sw_data_confItem WHERE CodeConfitem = ?";
			}
			else
			{
				sQuery = "SELECT formnoeud_ID AS confnode_ID FROM sw_data_formelement WHERE codeFormelement = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, param.getArgFunction().get(0));
			String sFormnoeud_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sFormnoeud_ID))
			{
				if (SwingMobileApplication.swingV4)
				{
					// Only enabled children are returned, in their configured order. The legacy
					// query aliases its column to confitem_ID so the field read below works for
					// both layouts.
					sQuery = "SELECT confitem_ID FROM " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confItem WHERE confNode_ID_parent = ? AND enabled = 1 ORDER BY orderNumber ASC";
				}
				else
				{
					sQuery = "SELECT formelement_ID AS confitem_ID FROM sw_data_formelement WHERE formnoeud_ID_Parent = ? AND actif = 1 ORDER BY noOrdre ASC"; 
				}
				SwingDatabaseQuery queryElements = database.databaseQueryFactoryWithQuery(sQuery, sFormnoeud_ID);
				while (queryElements.fetchQuery())
				{
					String sFormelement_ID = queryElements.fieldValueAsStringByName("confitem_ID", "");
					if (database.isValidID(sFormelement_ID))
					{
						SwingShellElement shellElement = new SwingShellElement(sFormelement_ID, appliData);
						// Elements that are enabled but not currently displayable are left out.
						// For visible codes A, B and C the result is "A,B,C". If none are visible,
						// an empty string is returned without an error.
						if (shellElement.shouldDisplay(true) == true)
						{
							if (visibleElements.length() > 0)
							{
								visibleElements.append(",");
							}
							visibleElements.append(shellElement.getElementCode());
						}
					}
				}
				queryElements.closeQuery();
				param.setReturnValue(visibleElements.toString());
			}
			else
			{
				// Error case
				param.setErrorMessage(SwingStringEx.replace("GET_CHILD_ELEMENTS : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgElementNotFound", SwingLanguageKeys.App_mgElementNotFound), "%element%", param.getArgFunction().get(0)));
			}
		}
		else
		{
			// Error case
			param.setErrorMessage("GET_CHILD_ELEMENTS args");
		}		
	}

	public void functionSHELLNODE_BIND_UNISEARCH(SwingScriptFunctionParam param)
	{
		// Sample: SHELLNODE_BIND_UNISEARCH(codeFormelement, codeConfLine)
		if (param.getArgFunction().size() == 2)
		{
			String sCodeFormelement = param.getArgFunction().get(0);
			String sCodeConfLine = param.getArgFunction().get(1);
			// The two script arguments are passed in the opposite order: the configuration line
			// code first, then the element code. No return type is set here.
			param.getStudioPlayer().shellNodeControlBindUnisearch(sCodeConfLine, sCodeFormelement);
		}
		else
		{
			// Error case
			param.setErrorMessage("functionSHellNODE_BIND_UNISEARCH args");
		}
	}

	public void functionGOTO_FUNCTION(SwingScriptFunctionParam param)
	{
		// Sample: GOTOFUNCTION('codeFonction',['p1=PARAM 1%nl%;p2=v*s*tester'],type, axis)
		param.setReturnType(SwingScriptKeywords.NONE);
		// One to four arguments are accepted: function name, parameter string, transition name and
		// axis. The axis argument is never read here.
		if (param.getArgFunction().size() < 1 || param.getArgFunction().size() > 4)
		{
			//error case
			param.setErrorMessage("GOTO_FUNCTION args");
		}
		else
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				sQuery = "SELECT conffunction_ID FROM " + database.getConfigSchemaName() + "sw_data_confFunction WHERE functionName = ?";
			}
			else
			{
				sQuery = "SELECT formfonction_ID AS conffunction_ID FROM sw_data_formfonction WHERE nomFonction = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, param.getArgFunction().get(0));
			String sForm_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sForm_ID))
			{
				if (param.getArgFunction().size() == 1)
				{
					// The shell call is posted to the UI thread and the script thread then blocks
					// in lockScriptAndWait. The lambdas capture sForm_ID, functionParam and
					// transitionType, which is why they are never reassigned.
					appliData.getActivity().runOnUiThread(() -> this.appliData.getShell().openFunction(sForm_ID, script));
				}
				else
				{
					SwingFunctionParam functionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(functionParam, param.getArgFunction().get(1));

					// With two arguments the transition falls back to Slide.
					SwingNavigationTransition.Type transitionType = param.getArgFunction().size() >= 3
							? SwingConvert.stringToNavigationTransitionType(param.getArgFunction().get(2))
							: SwingNavigationTransition.Type.Slide;
					appliData.getActivity().runOnUiThread(() -> this.appliData.getShell().openFunction(sForm_ID, functionParam, script, transitionType));
				}
				
				script.lockScriptAndWait();
			}
			else
			{
				// error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_FUNCTION : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgFunctionNotFound", SwingLanguageKeys.App_mgFunctionNotFound), "%function%", param.getArgFunction().get(0)));
			}
		}
	}
	
	public void functionGOTO_CONTEXTFUNCTION(SwingScriptFunctionParam param)
	{
		// Sample: GOTOCONTEXTFUNCTION('codeFonction',['p1=PARAM1%NL%;p2=v*s*tester'], title, width, height)
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		// Exactly three or five arguments are accepted: name, parameters and title, plus width and
		// height together. Four arguments are rejected.
		if (param.getArgFunction().size() == 3 || param.getArgFunction().size() == 5)
		{
			if (SwingMobileApplication.swingV4)
			{
				SwingDatabaseQuery query;
				String sForm_ID;
				query = database.databaseQueryFactoryWithQuery("SELECT conffunction_ID FROM " + database.getConfigSchemaName() + "sw_data_confFunction WHERE functionName = ?", param.getArgFunction().get(0));
				sForm_ID = query.executeScalarQuery();
				query.closeQuery();
				query.dealloc();
				if (database.isValidID(sForm_ID))
				{
					int nWidth = 0;
					int nHeight = 0;
					
					// Parameters
					SwingFunctionParam functionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(functionParam, param.getArgFunction().get(1));
					
					SwingShellSubViewInitParameters subViewParam = new SwingShellSubViewInitParameters();
					subViewParam.setFormfonction_ID(sForm_ID);
					subViewParam.setFunctionParam(functionParam);
					subViewParam.setOpeningScriptOrigin(script);
					subViewParam.setNavigationTransitionType(SwingNavigationTransition.Type.Zoom);
					subViewParam.setTitle(param.getArgFunction().get(2));
					subViewParam.setPopoverView(true);
					if (param.getArgFunction().size() == 5)
					{
						 // Width and height are parsed as integers and converted through dpValueOf
						 // before being applied. They are only set when all five arguments are
						 // present.
						 nWidth = SwingConvert.dpValueOf(SwingConvert.stringToInteger(param.getArgFunction().get(3)), appliData.getActivity());
						 nHeight = SwingConvert.dpValueOf(SwingConvert.stringToInteger(param.getArgFunction().get(4)), appliData.getActivity());
						subViewParam.setPopoverSize(nWidth, nHeight);
					}

					// This processor is passed as the listener for the sub view. The script thread
					// then blocks on the latch until it is counted down once.
					appliData.getShell().openFunction(subViewParam, this);
					
					lockPopoverDialog = new CountDownLatch(1);
					try 
					{
						lockPopoverDialog.await();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					} 
					catch (IllegalMonitorStateException e)
					{
						e.printStackTrace();
					}
					
					// The outcome is read from the field after the wait. Execution continues here
					// even after an interruption, so the field holds whatever value it had at that
					// point.
					if (this.studioPlayerPopoverUserAction == SwingStudioPlayerUserActionEnum.Cancel)
					{	
						param.setReturnValue("cancel");
					}
					else if (this.studioPlayerPopoverUserAction == SwingStudioPlayerUserActionEnum.Validate)
					{
						param.setReturnValue("validate");
					}
				}
				else
				{
					// Error case
					param.setErrorMessage("GOTO_CONTEXTFUNCTION"+ "\\n" + "-----" + "\\n" + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgFunctionNotFound").replace("%function%",  param.getArgFunction().get(0)));
				}
			}
			else
			{
				SwingDatabaseQuery query;
				String sForm_ID;
				query = database.databaseQueryFactoryWithQuery("SELECT formfonction_ID AS conffunction_ID FROM sw_data_formfonction WHERE nomFonction = ?", param.getArgFunction().get(0));
				sForm_ID = query.executeScalarQuery("");
				query.closeQuery();
				query.dealloc();
				if (database.isValidID(sForm_ID))
				{
					int nWidth = 0;
					int nHeight = 0;
					SwingFunctionParam functionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(functionParam, param.getArgFunction().get(1));
					
					studioPlayerPopover = new SwingStudioPlayerPopoverView(param.getArgFunction().get(2), sForm_ID, null, appliData, functionParam, this.appliData.getShell().getShellMainView().getCurrentView(), this.appliData.getActivity());
					// The listener is attached before the popover is registered and shown, so user
					// actions reach this processor.
					studioPlayerPopover.setListener(this);
					
					this.appliData.getShell().getPopoverManager().addPopover(studioPlayerPopover);
					
					if (param.getArgFunction().size() == 5)
					{
						nWidth = SwingConvert.dpValueOf(SwingConvert.stringToInteger(param.getArgFunction().get(3)), appliData.getActivity());
						nHeight = SwingConvert.dpValueOf(SwingConvert.stringToInteger(param.getArgFunction().get(4)), appliData.getActivity());
						studioPlayerPopover.setWidth(nWidth);
						studioPlayerPopover.setHeight(nHeight);
					}
					
					this.appliData.getActivity().runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							// The popover is shown on the UI thread, while this script thread goes
							// on to block on the latch.
							studioPlayerPopover.showPopover();
						}
					});
					
					lockPopoverDialog = new CountDownLatch(1);
					try 
					{
						lockPopoverDialog.await();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					} 
					catch (IllegalMonitorStateException e)
					{
						e.printStackTrace();
					}
					
					// The listener is detached after the wait, so later popover events no longer
					// reach this processor.
					studioPlayerPopover.setListener(null);
					
					if (this.studioPlayerPopoverUserAction == SwingStudioPlayerUserActionEnum.Cancel)
					{	
						param.setReturnValue("cancel");
					}
					else if (this.studioPlayerPopoverUserAction == SwingStudioPlayerUserActionEnum.Validate)
					{
						param.setReturnValue("validate");
					}
				}
			}
		}
		else
		{
			// error case
			param.setErrorMessage("GOTO_CONTEXTFUNCTION args");
		}
	}

	// Unisearch with return value
	public void functionGOTO_UNISEARCH(SwingScriptFunctionParam param)
	{
		// Sample: GOTO_UNISEARCH(codeUniSearch,paramValue)
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1 || param.getArgFunction().size() == 2)
		{
			String sQuery = "";
			if (SwingMobileApplication.swingV4)
			{
				sQuery = "SELECT confxmlmodel_ID FROM " + database.getConfigSchemaName() + "sw_data_confXmlModel WHERE CodeConfxmlmodel = ?";
			}
			else
			{
				sQuery = "SELECT xmlmodel_ID AS confxmlmodel_ID FROM sw_data_xmlmodel WHERE codeXmlmodel = ?";
			}
			SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(sQuery, param.getArgFunction().get(0));
			String sReturnValue = "";
			String sXmlmodel_ID = query.executeScalarQuery("");
			query.closeQuery();
			if (database.isValidID(sXmlmodel_ID))
			{
				// With one argument the search is opened with a null parameter value.
				String sParamValue = null;
				if (param.getArgFunction().size() == 2)
				{
					sParamValue = param.getArgFunction().get(1);
				}

				SwingNavigationTransition.Type transitionType = SwingNavigationTransition.Type.Slide;
				if (param.getArgFunction().size() == 3)
				{
					transitionType = SwingConvert.stringToNavigationTransitionType(param.getArgFunction().get(2));
				}

				appliData.getShell().openSearchWithXmlmodel_ID(sXmlmodel_ID, sParamValue, script, transitionType);
				script.lockScriptAndWait();
				// récupération de la valeur de retour
				sReturnValue = script.getExternalReturnValue() != null ? script.getExternalReturnValue() : "";
				param.setReturnValue(sReturnValue);
			}
			else
			{
				// Error case
				param.setErrorMessage(SwingStringEx.replace("GOTO_UNISEARCH : " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgUniSearchNotFound", SwingLanguageKeys.App_mgUniSearchNotFound), "%codeXmlModel%", param.getArgFunction().get(0)));
			}
		}
		else
		{
			// Error case
			param.setErrorMessage("GOTO_UNISEARCH args");
		}
	}

	public void functionNODE_REFRESH(SwingScriptFunctionParam param)
	{
		// Sample :
		// NODE_REFRESH()
		// NODE_REFRESH(codeFormnoeud)
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 0 || param.getArgFunction().size() == 1)
		{
			// All of the work runs on the UI thread. startOnUiAndWait keeps the script thread
			// blocked until it has finished.
			SwingBlockingOnUIRunnable blRunnable = new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() 
			{
				
				@Override
				public void onRunOnUIThread()
				{
					if (param.getArgFunction().size() == 0)
					{
						// With no argument, the script's own shell sub view is refreshed.
						appliData.getShell().shellNodeRefreshDisplay(param.getShellSubView());
					}
					else if (param.getArgFunction().size() == 1)
					{
						String sCodeFormelement = param.getArgFunction().get(0);
						// With one argument the element is refreshed through the studio player.
						// Without a studio player nothing happens and no error is set.
						if (param.getStudioPlayer() != null)
						{
							param.getStudioPlayer().shellNodeControlRefreshDisplay(sCodeFormelement);
						}
					}
				}
			});
			blRunnable.startOnUiAndWait();
		}
		else
		{
			param.setErrorMessage("NODE_REFRESH args");
		}
	}

	public void functionELEMENT_CHANGEIMAGEBYCODE(SwingScriptFunctionParam param)
	{
		// Sample: ELEMENT_CHANGEIMAGEBYCODE(codeFormelement,codeFilename)
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2)
		{
			String sCodeFormelement = param.getArgFunction().get(0);
			String sFilename = param.getArgFunction().get(1);
			// Two arguments change the image of an element in the script's sub view. Three
			// arguments give the node code, element code and file name, and go through the studio
			// player.
			appliData.getShell().shellNodeSetElementImageByCode(param.getShellSubView(), sCodeFormelement, sFilename);
		}
		else if (param.getArgFunction().size() == 3)
		{
			String p_sNodeCode = param.getArgFunction().get(0);
			String p_sElementCode = param.getArgFunction().get(1);
			String p_sFilename = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementImageCode(p_sNodeCode, p_sElementCode, p_sFilename);
		}
		else
		{
			param.setErrorMessage("ELEMENT_CHANGEIMAGEBYCODE args");
		}
	}


	//ELEMENT_CHANGEIMAGEBYALIAS given :
	//alias, valeur
	//slide name, alias, valeur
	public void functionELEMENT_CHANGEIMAGEBYALIAS(SwingScriptFunctionParam param) {
		// The return type is set before the count check so it holds on the error path too. Two
		// arguments act on the current shell sub view; three name a slide and go through the
		// studio player.
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String alias = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementImageByAlias(param.getShellSubView(), alias, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String alias = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementImageAlias(slideName, alias, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGEIMAGEBYALIAS args");
		}
	}


	//ELEMENT_CHANGETEXTBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_CHANGETEXTBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			// The value is passed through as text with no conversion; the two-argument form uses
			// the shell and the sub view, not the studio player.
			appliData.getShell().shellNodeSetElementTextByCode(param.getShellSubView(), cod, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String cod = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementTextCode(slideName, cod, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGETEXTBYCODE args");
		}
	}


	//ELEMENT_CHANGETEXTBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_CHANGETEXTBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementTextByAlias(param.getShellSubView(), label, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String label = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementTextAlias(slideName, label, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGETEXTBYALIAS args");
		}
	}


	//ELEMENT_CHANGECOLORBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_CHANGECOLORBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			// Color is passed as the raw value text in both forms; no parsing happens here.
			appliData.getShell().shellNodeSetElementColorByCode(param.getShellSubView(), cod, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String cod = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementColorCode(slideName, cod, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGECOLORBYCODE args");
		}
	}


	//ELEMENT_CHANGECOLORBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_CHANGECOLORBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementColorByAlias(param.getShellSubView(), label, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String label = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementColorAlias(slideName, label, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGECOLORBYALIAS args");
		}
	}


	//ELEMENT_VISIBLEBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_VISIBLEBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			// The value text is converted to a boolean with false as the default, so a value that
			// does not convert hides the element.
			appliData.getShell().shellNodeSetElementVisibleByCode(param.getShellSubView(), cod, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String cod = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementVisibleCode(slideName, cod, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_VISIBLEBYCODE args");
		}
	}


	//ELEMENT_VISIBLEBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_VISIBLEBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementVisibleByAlias(param.getShellSubView(), label, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String label = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementVisibleAlias(slideName, label, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_VISIBLEBYALIAS args");
		}
	}


	//ELEMENT_ENABLEDBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_ENABLEDBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			// As with visibility, a value that does not convert falls back to false and disables
			// the element.
			appliData.getShell().shellNodeSetElementEnabledByCode(param.getShellSubView(), cod, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String cod = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementEnabledCode(slideName, cod, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_ENABLEDBYCODE args");
		}
	}


	//ELEMENT_ENABLEDBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_ENABLEDBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementEnabledByAlias(param.getShellSubView(), label, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String label = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementEnabledAlias(slideName, label, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_ENABLEDBYALIAS args");
		}
	}


	//ELEMENT_FLASHINGBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_FLASHINGBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			// A value that does not convert falls back to false, which turns flashing off.
			appliData.getShell().shellNodeSetElementFlashingByCode(param.getShellSubView(), cod, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String cod = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementFlashingCode(slideName, cod, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_FLASHINGBYCODE args");
		}
	}


	//ELEMENT_FLASHINGBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_FLASHINGBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementFlashingByAlias(param.getShellSubView(), label, SwingConvert.stringToBoolean(val, false));
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String label = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementFlashingAlias(slideName, label, SwingConvert.stringToBoolean(val, false));
		} else {
			param.setErrorMessage("ELEMENT_FLASHINGBYALIAS args");
		}
	}


	//ELEMENT_CHANGENOTIFICATIONBYCODE given :
	//cod, valeur
	//slide name, cod, valeur
	public void functionELEMENT_CHANGENOTIFICATIONBYCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String cod = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			// The notification value is passed as text unchanged in both forms.
			appliData.getShell().shellNodeSetElementNotificationByCode(param.getShellSubView(), cod, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String cod = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementNotificationCode(slideName, cod, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGENOTIFICATIONBYCODE args");
		}
	}


	//ELEMENT_CHANGENOTIFICATIONBYALIAS given :
	//label, valeur
	//slide name, label, valeur
	public void functionELEMENT_CHANGENOTIFICATIONBYALIAS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String label = param.getArgFunction().get(0);
			String val = param.getArgFunction().get(1);
			appliData.getShell().shellNodeSetElementNotificationByAlias(param.getShellSubView(), label, val);
		} else if (param.getArgFunction().size() == 3) {
			String slideName = param.getArgFunction().get(0);
			String label = param.getArgFunction().get(1);
			String val = param.getArgFunction().get(2);
			param.getStudioPlayer().shellNodeControlSetElementNotificationAlias(slideName, label, val);
		} else {
			param.setErrorMessage("ELEMENT_CHANGENOTIFICATIONBYALIAS args");
		}
	}


	//SHELL_TOOLBOX_ADDITEM info :
	//itemCode, itemLabel, itemParentCode, itemIsCollapse, icon_ID
	public void functionSHELL_TOOLBOX_ADDITEM(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 5) {
			String itemCode = param.getArgFunction().get(0);
			String itemLabel = param.getArgFunction().get(1);
			// The fourth argument is read before the third and converted with false as the default
			// when it does not parse; it is passed in the visibility position of addToolboxItem.
			boolean isVisible = SwingConvert.stringToBoolean(param.getArgFunction().get(3), false);
			String itemParentCode = param.getArgFunction().get(2);
			String ico = param.getArgFunction().get(4);
			// The current shell sub view is passed so the item is tied to the view that ran the
			// script.
			appliData.getShell().getShellMainView().getToolsView().addToolboxItem(itemCode, ico, itemLabel, isVisible, itemParentCode, param.getShellSubView());
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_ADDITEM args");
		}
	}


	//SHELL_TOOLBOX_UPDATEITEM info : itemCode, itemLabel, icon
	public void functionSHELL_TOOLBOX_UPDATEITEM(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		// Exactly three arguments: item code, new label and icon, in that order.
		if (param.getArgFunction().size() == 3) {
			String itemCode = param.getArgFunction().get(0);
			String itemLabel = param.getArgFunction().get(1);
			String ico = param.getArgFunction().get(2);
			appliData.getShell().getShellMainView().getToolsView().updateToolboxItem(itemCode, ico, itemLabel);
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_UPDATEITEM args");
		}
	}


	//SHELL_TOOLBOX_DELETEITEM info : itemCode
	public void functionSHELL_TOOLBOX_DELETEITEM(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		// Only the item code is needed; any other count is an error.
		if (param.getArgFunction().size() == 1) {
			String itemCode = param.getArgFunction().get(0);
			appliData.getShell().getShellMainView().getToolsView().deleteToolboxItem(itemCode);
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_DELETEITEM args");
		}
	}


	//SHELL_TOOLBOX_SETFUNCTION info : functionName, functionParams, toolboxFlag
	public void functionSHELL_TOOLBOX_SETFUNCTION(SwingScriptFunctionParam param) {
		SwingShellToolsFunction val;
		String lblErrMsg;
		SwingDatabaseQuery requete;
		boolean blnToolbox, blnAutoDisplay;
		SwingFunctionParam aFunctionParam;
		String strInput;
		String titrePopover;
		int intWidth, intHeight;

		param.setReturnType(SwingScriptKeywords.NONE);
		// Three arguments set the function only; six also set the popover title, width and height
		// from arguments 3 to 5.
		if (param.getArgFunction().size() == 3 || param.getArgFunction().size() == 6) {
			//get toolbox params
			val = null;
			String functionName = param.getArgFunction().get(0);
			// Converted without an explicit default, unlike the ELEMENT functions that pass false.
			blnToolbox = SwingConvert.stringToBoolean(param.getArgFunction().get(2));
			// An empty or null function name skips the lookup and sets no error, so val stays null
			// and is passed on with the toolbox flag.
			if (functionName != null && functionName.length() > 0) {
				// The two schemas name the table and columns differently; the older query aliases
				// its ID column to conffunction_ID so both return the same column. The name is
				// bound as a parameter, not concatenated.
				if (SwingMobileApplication.swingV4) {
					requete = database.databaseQueryFactoryWithQuery("SELECT conffunction_ID FROM " + database.getConfigSchemaName() + "sw_data_confFunction WHERE functionName = ?", param.getArgFunction().get(0));
				} else {
					requete = database.databaseQueryFactoryWithQuery("SELECT formfonction_ID AS conffunction_ID FROM sw_data_formfonction WHERE nomFonction = ?", param.getArgFunction().get(0));
				}
				// This variable first holds the scalar ID; only when that is null or empty is it
				// reused for the error text.
				lblErrMsg = requete.executeScalarQuery("");
				requete.closeQuery();
				// A null or empty ID counts as not found: the error is set but execution still
				// reaches setToolboxFunction below with val null.
				if (lblErrMsg != null && lblErrMsg.length() > 0) {
					val = new SwingShellToolsFunction();
					val.setFormfonction_ID(lblErrMsg);
				} else {
					// The localized text may contain the %function% placeholder, which is replaced
					// with the requested name on the next line.
					lblErrMsg = String.format("GOTO_FUNCTION\r\n-----\r\n%s", SwingLanguage.getInstance().getTextWithKey("SwingScript_mgFunctionNotFound", SwingLanguageKeys.App_mgFunctionNotFound));
					lblErrMsg = SwingStringEx.replace(lblErrMsg, "%function%", functionName);
					param.setErrorMessage(lblErrMsg);
				}
			}
			//add params for function if present
			if (val != null) {
				strInput = param.getArgFunction().get(1);
				// An empty params string leaves the function without a SwingFunctionParam instead
				// of attaching an empty one.
				if (strInput != null && strInput.length() > 0) {
					aFunctionParam = new SwingFunctionParam(appliData.getTranslator());
					addParamsToFunctionParam(aFunctionParam, strInput);
					val.setFunctionParam(aFunctionParam);
				}
				if (param.getArgFunction().size() == 6) {
					titrePopover = param.getArgFunction().get(3);
					intWidth = SwingConvert.stringToInteger(param.getArgFunction().get(4));
					intHeight = SwingConvert.stringToInteger(param.getArgFunction().get(5));

					// With six arguments the context flag is always true; there is no argument to
					// turn it off.
					blnAutoDisplay = true;

					val.setContextFunction(blnAutoDisplay);
					val.setPopoverTitle(titrePopover);
					val.setPopoverWidth(intWidth);
					val.setPopoverHeight(intHeight);
				}
			}
			//show / hide toolbox
			appliData.getShell().getShellMainView().setToolboxFunction(val, blnToolbox);
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_SETFUNCTION args");
		}
	}


	//SHELL_TOOLBOX_SHOW
	public void functionSHELL_TOOLBOX_SHOW(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		// Any argument at all is rejected; the function takes none.
		if (param.getArgFunction().size() == 0) {
			// The view change runs inside onRunOnUIThread; startOnUiAndWait keeps the script from
			// continuing until that call has returned.
			SwingBlockingOnUIRunnableListener l = new SwingBlockingOnUIRunnableListener() {
				@Override
				public void onRunOnUIThread() {
					appliData.getShell().getShellMainView().showToolsView();
				}
			};
			SwingBlockingOnUIRunnable newUserMessage = new SwingBlockingOnUIRunnable(appliData, l);
			newUserMessage.startOnUiAndWait();
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_SHOW args");
		}
	}


	//SHELL_TOOLBOX_VISIBLE info : itemToolboxCode, visible
	public void functionSHELL_TOOLBOX_VISIBLE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String itemCode = param.getArgFunction().get(0);
			// Uses the same one-argument boolean conversion as the toolbox flag in
			// SHELL_TOOLBOX_SETFUNCTION.
			boolean isVisible = SwingConvert.stringToBoolean(param.getArgFunction().get(1));
			appliData.getShell().getShellMainView().getToolsView().visibleToolboxItem(itemCode, !isVisible);
		} else {
			param.setErrorMessage("SHELL_TOOLBOX_VISIBLE args");
		}
	}


	//SHELL_NAVIGATIONBAR_SHOW info : button label
	public void functionSHELL_NAVIGATIONBAR_SHOW(final SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1) {
			SwingBlockingOnUIRunnableListener l = new SwingBlockingOnUIRunnableListener() {
				@Override
				public void onRunOnUIThread() {
					// Exceptions here are logged to the debug log and to Android's log only; the
					// script gets no error message and carries on once the wait ends.
					try {
						appliData.getShell().getShellMainView().showNavigationBar(param.getArgFunction().get(0));
					} catch (Exception e) {
						debug.addDebug("Script", "ScriptFunctionProcessor", "SHELL_NAVIGATIONBAR_SHOW", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
						Log.e("SwingMobile", "", e);
					}
				}
			};

			SwingBlockingOnUIRunnable newUserMessage = new SwingBlockingOnUIRunnable(appliData, l);
			newUserMessage.startOnUiAndWait();
		} else {
			param.setErrorMessage("SHELL_NAVIGATIONBAR_SHOW args");
		}
	}


	//CONCAT given : value 1, value 2 ... value n
	public void functionCONCAT(SwingScriptFunctionParam param){
		// Any number of arguments is accepted, including none, which returns an empty string.
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		SwingStringEx val = new SwingStringEx();

		for (String item : param.getArgFunction()) {
			val.innerAppend(item);
		}
		param.setReturnValue(val.getText().toString());
	}


	//RIGHT given : value & nb char
	public void functionRIGHT(SwingScriptFunctionParam param){
		SwingStringEx texte;
		int longueur;

		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 2) {
			texte = new SwingStringEx(param.getArgFunction().get(0));
			longueur = SwingConvert.stringToInteger(param.getArgFunction().get(1));
			//verification de la longueur
			if (texte.length() > longueur) {
				// Starts at length minus count, e.g. "abcdef" with 2 starts at index 4; count
				// itself is passed as the second argument.
				param.setReturnValue(texte.substring(texte.length() - longueur, longueur));
			} else {
				param.setErrorMessage("RIGHT index out of range");
			}
		} else {
			param.setErrorMessage("RIGHT args");
		}
	}


	//LEFT given : value & nb char
	public void functionLEFT(SwingScriptFunctionParam param){
		SwingStringEx val;
		int longueur;

		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 2) {
			val = new SwingStringEx(param.getArgFunction().get(0));
			longueur = SwingConvert.stringToInteger(param.getArgFunction().get(1));
			//verification de la longueur
			if (val.length() > longueur) {
				param.setReturnValue(val.substring(0, longueur));
			} else {
				param.setErrorMessage("LEFT index out of range");
			}
		} else {
			param.setErrorMessage("LEFT args");
		}
	}


	//UPPER given : value
	public void functionUPPER(SwingScriptFunctionParam param){
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1) {
			String texte = param.getArgFunction().get(0);
			// The conversion is delegated to SwingStringEx; the result replaces the argument as
			// the return value.
			texte = SwingStringEx.toUpper(texte);
			param.setReturnValue(texte);
		} else {
			param.setErrorMessage("UPPER args");
		}
	}


    public void functionLOWER(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1){
            String content = functionParam.getArgFunction().get(0);
            String result = SwingStringEx.toLower(content);
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("LOWER args");
        }
    }

    public void functionLEN(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 1){
            String content = functionParam.getArgFunction().get(0);
            functionParam.setReturnValue(SwingConvert.integerToString(content.length()));
        }
        else{
            functionParam.setErrorMessage("LEN args");
        }
    }

    public void functionREPLACE(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String searchText = functionParam.getArgFunction().get(1);
            String replaceText = functionParam.getArgFunction().get(2);
            String result = SwingStringEx.replace(content, searchText, replaceText);
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("REPLACE args");
        }
    }

    public void functionSUBSTRING(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2 || functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            SwingStringEx text = new SwingStringEx(content);

            int startIndex = SwingConvert.stringToInteger(functionParam.getArgFunction().get(1));

            if (functionParam.getArgFunction().size() == 3){
                int count = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));
                // Out of range requests give an empty string
                if (text.length() > 0 && startIndex + count <= text.length())
                    content = text.substring(startIndex, count);
                else
                    content = "";
            }
            else if (text.length() > 0 && startIndex <= text.length()) {
                content = text.substring(startIndex);
            }
            else {
                content = "";
            }
            functionParam.setReturnValue(content);
        }
        else{
            functionParam.setErrorMessage("SUBSTRING args");
        }
    }

    public void functionFIND(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String searchText = functionParam.getArgFunction().get(1);
            int startIndex = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));

            int result = SwingStringEx.indexOf(searchText, content, startIndex);
            functionParam.setReturnValue(SwingConvert.integerToString(result));
        }
        else{
            functionParam.setErrorMessage("FIND args");
        }
    }

    public void functionFINDREV(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String searchText = functionParam.getArgFunction().get(1);
            int startIndex = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));

            int result = SwingStringEx.lastIndexOf(searchText, content, startIndex);
            functionParam.setReturnValue(SwingConvert.integerToString(result));
        }
        else{
            functionParam.setErrorMessage("FINDREV args");
        }
    }

    public void functionEQUALS(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 2){
            String content1 = functionParam.getArgFunction().get(0);
            String content2 = functionParam.getArgFunction().get(1);
            
            if (SwingStringEx.trim(content1).contentEquals(SwingStringEx.trim(content2)))
                functionParam.setReturnValue("1");
            else
                functionParam.setReturnValue("0");
        }
        else{
            functionParam.setErrorMessage("EQUALS args");
        }
    }

    public void functionTRANSLATE(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1){
            boolean autoTranslate = SwingConvert.stringToBoolean(appliData.getDbVariables().variableValueWithCode("autoTranslate"));
            if (autoTranslate){
                functionParam.setReturnValue(functionParam.getArgFunction().get(0));
            }
            else{
                String content = functionParam.getArgFunction().get(0);
                functionParam.setReturnValue(appliData.getTranslator().getTranslatedString(content));
            }
        }
        else{
            functionParam.setErrorMessage("TRANSLATE args");
        }
    }

    public void functionSTARTWITH(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 2){
            String content = functionParam.getArgFunction().get(1);
            String searchText = functionParam.getArgFunction().get(0);

            if (SwingStringEx.startsWith(SwingStringEx.trim(content), SwingStringEx.trim(searchText))){
                functionParam.setReturnValue("1");
            }
            else{
                functionParam.setReturnValue("0");
            }
        }
        else{
            functionParam.setErrorMessage("STARTWITH args");
        }
    }

    public void functionENDWITH(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 2){
            String content = functionParam.getArgFunction().get(1);
            String searchText = functionParam.getArgFunction().get(0);

            if (SwingStringEx.endsWith(SwingStringEx.trim(content), SwingStringEx.trim(searchText))){
                functionParam.setReturnValue("1");
            }
            else{
                functionParam.setReturnValue("0");
            }
        }
        else{
            functionParam.setErrorMessage("ENDWITH args");
        }
    }

    public void functionTRIM(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1){
            String content = functionParam.getArgFunction().get(0);
            String result = SwingStringEx.trim(content);
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("TRIM args");
        }
    }

    public void functionPADLEFT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String result;

            String leftPadding = functionParam.getArgFunction().get(1);
            int paddingSize = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));

            if (paddingSize > content.length()){
                String paddingChar = new SwingStringEx(leftPadding).substring(0, 1);
                result = SwingStringEx.padLeft(paddingChar, content, paddingSize);
            }
            else{
                result = content;
            }
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("PADLEFT args");
        }
    }

    public void functionPADRIGHT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String result;

            String rightPadding = functionParam.getArgFunction().get(1);
            int paddingSize = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));

            if (paddingSize > content.length()){
                String paddingChar = new SwingStringEx(rightPadding).substring(0, 1);
                result = SwingStringEx.padRight(paddingChar, content, paddingSize);
            }
            else{
                result = content;
            }
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("PADRIGHT args");
        }
    }

    public void functionREMOVELEFT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            SwingStringEx content = new SwingStringEx(functionParam.getArgFunction().get(0));
            String result;

            int cut = SwingConvert.stringToInteger(functionParam.getArgFunction().get(1));

            if (content.length() > cut){
                result = content.substring(cut, content.length() - cut);
            }
            else{
                result = content.getText().toString();
            }
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("REMOVELEFT args");
        }
    }

    public void functionREMOVERIGHT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            SwingStringEx content = new SwingStringEx(functionParam.getArgFunction().get(0));
            String result;

            int cut = SwingConvert.stringToInteger(functionParam.getArgFunction().get(1));

            if (content.length() > cut){
                result = content.substring(0, content.length() - cut);
            }
            else{
                result = content.getText().toString();
            }
            functionParam.setReturnValue(result);
        }
        else{
            functionParam.setErrorMessage("REMOVERIGHT args");
        }
    }

    public void functionEXTRACTWITHREGEX(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            String content = functionParam.getArgFunction().get(0);
            String regex = functionParam.getArgFunction().get(1);

            final Matcher matchedRegex = Pattern.compile(regex).matcher(content);
            String pattern = "";
            boolean found = false;
            // Only the first match is kept
            while (matchedRegex.find()) {
                pattern = matchedRegex.group(0);
                found = true;
                break;
            }

            if (found)
                functionParam.setReturnValue(pattern);
            else
                functionParam.setReturnValue("");
        }
        else{
            functionParam.setErrorMessage("EXTRACTWITHREGEX args");
        }
    }

    public void functionCONCAT_SQL_LINES(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 4){
            String sql = functionParam.getArgFunction().get(0);
            String starting = functionParam.getArgFunction().get(1);
            String separator = functionParam.getArgFunction().get(2);
            String ending = functionParam.getArgFunction().get(3);

            SwingStringEx text = new SwingStringEx(starting);

            SwingDataTable dataTable = database.executeAdapterQueryWithString(sql);

            if (dataTable != null){
                try{
                    for (int i = 0; i < dataTable.rows.size(); i++) {
                        String value = dataTable.rows.get(i).fieldValueAsStringAtIndex(0);
                        text.innerAppend(value);

                        if (i < dataTable.rows.size() - 1){
                            text.innerAppend(separator);
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                    debug.addDebug("Script", "ScriptFunctionProcessor", "CONCAT_SQL_LINES",
                            "Error getting results from datatable", SwingDebug.getExceptionShortMsg(e),
                            SwingDebugLogLevel.INFORMATION, appliData.getActivity());
                }
            }

            text.innerAppend(ending);

            functionParam.setReturnValue(text.getText().toString());
        }
        else{
            functionParam.setErrorMessage("CONCAT_SQL_LINES args");
        }
    }

    public void functionCOMPARE_VERSION(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 2){
            String version1 = functionParam.getArgFunction().get(0);
            String version2 = functionParam.getArgFunction().get(1);

            boolean version = SwingDeviceInfo.compareVersionWithReference(version1, version2);

            functionParam.setReturnValue(SwingConvert.booleanToString(version));
        }
        else{
            functionParam.setErrorMessage("COMPARE_VERSION args");
        }
    }

    public void functionSPLIT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 3){
            String content = functionParam.getArgFunction().get(0);
            String splitChar = functionParam.getArgFunction().get(1);
            int index = SwingConvert.stringToInteger(functionParam.getArgFunction().get(2));
            String[] split = SwingStringEx.split(content, splitChar);

            if (index >= 0 && split.length > index)
                functionParam.setReturnValue(split[index]);
            else
                functionParam.setReturnValue("");
        }
        else{
            functionParam.setErrorMessage("SPLIT args");
        }
    }

    public void functionHEX_TO_STRING(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1){
            String hexValue = functionParam.getArgFunction().get(0);

            try {
                byte[] buffer = Hex.decodeHex(hexValue.toCharArray());

                String buffer2 = new String(buffer, "UTF-8");
                buffer2 = buffer2.replaceAll("[^\\u0000-\\uFFFF]", "");
                functionParam.setReturnValue(buffer2);
            }catch (Exception e){
                e.getMessage();
            }

        }
        else{
            functionParam.setErrorMessage("HEX_TO_STRING args");
        }
    }

    public void functionSTRING_TO_HEX(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1){
            String hexValue = functionParam.getArgFunction().get(0);

            try {
                byte[] buffer = hexValue.getBytes("UTF-8");
                functionParam.setReturnValue(SwingConvert.dataToHexString(buffer));
            }catch (Exception e){
                e.getMessage();
            }

        }
        else{
            functionParam.setErrorMessage("STRING_TO_HEX args");
        }
    }

    public void functionHEX_TO_INTEGER(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 1){
            String hexValue = functionParam.getArgFunction().get(0);

            try {
                long val = Long.parseLong(hexValue, 16);

                functionParam.setReturnValue(String.format("%d", val));
            }catch (Exception e){
                e.getMessage();
            }

        }
        else{
            functionParam.setErrorMessage("HEX_TO_INTEGER args");
        }
    }

    public void functionHEX_TO_SIGNED_INTEGER(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (functionParam.getArgFunction().size() == 1){

            String hexValue = functionParam.getArgFunction().get(0);

            try {
                final long val = Long.parseLong(hexValue, 16);

                long buffer2 = val;

                // Sign-extend according to the number of bytes given
                final int valueLength = hexValue.length() / 2;

                switch (valueLength) {
                    case 1:
                        buffer2 = (byte)val;
                        break;
                    case 2:
                        buffer2 = (short)val;
                        break;
                    case 4:
                        buffer2 = (int)val;
                        break;
                }

                functionParam.setReturnValue(String.format("%d", buffer2));
            }catch (Exception e){
                e.getMessage();
            }
        }
        else{
            functionParam.setErrorMessage("HEX_TO_SIGNED_INTEGER args");
        }
    }

    public void functionHEX_TO_DOUBLE(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1 && functionParam.getArgFunction().get(0).length() == 16){
            String hexValue = functionParam.getArgFunction().get(0);

            try {
                final double val = ByteBuffer.wrap(Hex.decodeHex(hexValue.toCharArray())).getDouble();

                functionParam.setReturnValue(Double.toString(val));
            }catch (Exception e){
                e.getMessage();
            }

        }
        else{
            functionParam.setErrorMessage("HEX_TO_DOUBLE args");
        }
    }

    public void functionHEX_TO_FLOAT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 1  && functionParam.getArgFunction().get(0).length() == 8){
            String hexValue = functionParam.getArgFunction().get(0);

            try {
                final float val = ByteBuffer.wrap(Hex.decodeHex(hexValue.toCharArray())).getFloat();

                functionParam.setReturnValue(Float.toString(val));
            }catch (Exception e){
                e.getMessage();
            }

        }
        else{
            functionParam.setErrorMessage("HEX_TO_FLOAT args");
        }
    }

    public void functionAPPLICATION_SETSCRIPT_ONNETWORKCHANGE(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.NONE);
        if (functionParam.getArgFunction().size() == 1){
            SwingMobileApplication.setScriptCodeOnNetworkChange(functionParam.getArgFunction().get(0));
        }
        else{
            functionParam.setErrorMessage("APPLICATION_SETSCRIPT_ONNETWORKCHANGE args");
        }
    }

    public void functionNETWORK_GETSTATE(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.NONE);
        if (functionParam.getArgFunction().size() == 0){

            switch (SwingMobileApplication.getNetworkState()){
                case NotConnected:
                    functionParam.setReturnValue("0");
                    break;
                case Connected:
                    functionParam.setReturnValue("1");
                    break;
                case Mobile:
                    functionParam.setReturnValue("2");
                    break;
                case WifiOrOther:
                    functionParam.setReturnValue("3");
                    break;
                default:
                    break;
            }

        }
        else{
            functionParam.setErrorMessage("NETWORK_GETSTATE args");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //                                                                              //
    //                               ARITHMETICS FUNCTIONS                          //
    //                                                                              //
    //////////////////////////////////////////////////////////////////////////////////

    public void functionADD(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() >= 2){
            double result = 0.0;

            for (String value: functionParam.getArgFunction()){
                result += SwingConvert.stringToDouble(value);
            }

            String resultStr = SwingConvert.doubleToString(result);

            if (resultStr.endsWith("."))
                resultStr = resultStr.replace(".", "");

            functionParam.setReturnValue(resultStr);
        }
        else{
            functionParam.setErrorMessage("ADD args");
        }
    }

    public void functionSUB(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() >= 2){
            double result = SwingConvert.stringToDouble(functionParam.getArgFunction().get(0));

            for (int i = 1; i < functionParam.getArgFunction().size(); i++){
                result -= SwingConvert.stringToDouble(functionParam.getArgFunction().get(i));
            }

            String resultStr = SwingConvert.doubleToString(result);

            if (resultStr.endsWith("."))
                resultStr = resultStr.replace(".", "");

            functionParam.setReturnValue(resultStr);
        }
        else{
            functionParam.setErrorMessage("SUB args");
        }
    }

    public void functionMULT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            double value1 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(0));
            double value2 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(1));
            double result = value1 * value2;

            String resultStr = SwingConvert.doubleToString(result);

            if (resultStr.endsWith("."))
                resultStr = resultStr.replace(".", "");


            functionParam.setReturnValue(resultStr);
        }
        else{
            functionParam.setErrorMessage("MULT args");
        }
    }

    public void functionDIV(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            double value1 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(0));
            double value2 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(1));
            double result = 0.0;

            if (value2 != 0.0) {
                result = value1 / value2;

                String resultStr = SwingConvert.doubleToString(result);

                if (resultStr.endsWith("."))
                    resultStr = resultStr.replace(".", "");

                functionParam.setReturnValue(resultStr);
            }
            else
                functionParam.setReturnValue("0");
        }
        else{
            functionParam.setErrorMessage("DIV args");
        }
    }

    public void functionPERCENT(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            double value1 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(0));
            double value2 = SwingConvert.stringToDouble(functionParam.getArgFunction().get(1));
            double result = value1 * value2 / 100;

            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(2);

            functionParam.setReturnValue(format.format(result));
        }
        else{
            functionParam.setErrorMessage("PERCENT args");
        }
    }

    public void functionMODULO(SwingScriptFunctionParam functionParam){
        functionParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (functionParam.getArgFunction().size() == 2){
            int value1 = SwingConvert.stringToInteger(functionParam.getArgFunction().get(0));
            int value2 = SwingConvert.stringToInteger(functionParam.getArgFunction().get(1));
            int result = 0;

            if (value2 != 0) {
                result = value1 % value2;
                functionParam.setReturnValue(SwingConvert.integerToString(result));
            }
            else
                functionParam.setReturnValue("0");
        }
        else{
            functionParam.setErrorMessage("MODULO args");
        }
    }


    //---------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------
    /**
     * Function to get the difference between two dates
     *
     * @param param
     */
    public void functionDATEDIFF( final SwingScriptFunctionParam param ){
        Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionDATEDIFF}");
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // With two arguments the default format "dd.hh-mm-ss" is used.
        if(param.getArgFunction().size()!=2 && param.getArgFunction().size()!=3){
            param.setErrorMessage("DATEDIFF args");
        }else{

            //Get start and end dates
            Date startDate = null;
            Date endDate = null;
            try {
                startDate = SwingConvert.stringToDateTime(param.getArgFunction().get(0));
                endDate = SwingConvert.stringToDateTime(param.getArgFunction().get(1));
                Log.d("SwingMobile", "[SwingScriptFunctionProcessor]{functionDATEDIFF()} start date: " + param.getArgFunction().get(0) + " | date object: " + startDate.toString());
                Log.d("SwingMobile", "[SwingScriptFunctionProcessor]{functionDATEDIFF()} end date: " + param.getArgFunction().get(1) + " | date object: " + endDate.toString());
            } catch (Exception e) {
                // A parse failure lands here, and so does a null date reaching the log lines
                // above. Either way the unset date stays null, which leads to the parsing-date
                // error below rather than an exception reaching the script.
                e.getMessage();
            }

            //Get results format
            String resultsFormat = "dd.hh-mm-ss";
            // A third argument replaces the default even when empty, and an empty format returns
            // "0".
            if(param.getArgFunction().size()==3){

                //Get results format
                resultsFormat = param.getArgFunction().get(2);

            }
            //Do the difference
            if(startDate!=null && endDate!=null){

                //Get the difference
                long diff = endDate.getTime() - startDate.getTime();
                // Whole seconds, truncated toward zero. The "min", "hour" and "day" formats divide
                // this value, so a gap of 90500 ms gives "1.5" for "min" and the sub-second part
                // is dropped.
                long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

                //Return difference using results format
                if(resultsFormat.contentEquals("min")){
                    double result = (double)diffSeconds;
                    result = result/60;
                    param.setReturnValue( SwingConvert.doubleToString(result) );
                }else if(resultsFormat.contentEquals("sec")){
                    param.setReturnValue( SwingConvert.doubleToString(diffSeconds) );
                }else if(resultsFormat.contentEquals("hour")){
                    double result = (double)diffSeconds;
                    result = result/3600;
                    param.setReturnValue( SwingConvert.doubleToString(result) );
                }else if(resultsFormat.contentEquals("day")){
                    double result = (double)diffSeconds;
                    result = result/86400;
                    param.setReturnValue( SwingConvert.doubleToString(result) );
                }else if(resultsFormat.length()>0){

                    //Get calendar
                    Calendar startCalendar = Calendar.getInstance();
                    Calendar endCalendar = Calendar.getInstance();

                    boolean neg = false;

                    // A zero difference also takes the else branch. neg is then set, but every
                    // field is 0, so the output shows no sign. The swap keeps the calendar
                    // arithmetic running forward from the earlier date, and the sign is put back
                    // on each field when formatting.
                    if(diffSeconds>0){
                        //START
                        startCalendar.setTime(startDate);
                        //END
                        endCalendar.setTime(endDate);
                    }else{
                        neg = true;
                        //START
                        startCalendar.setTime(endDate);
                        //END
                        endCalendar.setTime(startDate);
                    }

                    //Split the difference into years, months, days, hours, minutes and seconds
                    Integer days[] = new Integer[6];
                    // Years and months are counted only to move c2 past them. Only days[2] to
                    // days[5] reach the output, so "dd" is the days left over after whole months,
                    // not the total number of days.
                    Calendar c2 = (Calendar)startCalendar.clone();
                    days[0]=elapsed(c2,endCalendar,Calendar.YEAR);
                    c2.add(Calendar.YEAR, days[0]);
                    days[1]=elapsed(c2,endCalendar,Calendar.MONTH);
                    c2.add(Calendar.MONTH, days[1]);
                    days[2]=elapsed(c2,endCalendar,Calendar.DAY_OF_MONTH);
                    c2.add(Calendar.DAY_OF_MONTH, days[2]);
                    // The cast applies to the millisecond difference before the division, so that
                    // difference must fit in an int. It does here because whole years, months and
                    // days are already removed and less than about a day remains. Hours, minutes
                    // and seconds are each taken from what is left after the previous unit is
                    // added back to c2.
                    days[3]=(int)(endCalendar.getTimeInMillis()-c2.getTimeInMillis())/(1000*60*60);
                    c2.add(Calendar.HOUR, days[3]);
                    days[4]=(int)(endCalendar.getTimeInMillis()-c2.getTimeInMillis())/(1000*60);
                    c2.add(Calendar.MINUTE, days[4]);
                    days[5]=(int)(endCalendar.getTimeInMillis()-c2.getTimeInMillis())/1000;

                    //Format
                    resultsFormat = resultsFormat.toLowerCase();
                    SwingStringEx result = new SwingStringEx(resultsFormat);
                    result.innerToLower();
                    // "%02d" pads to two characters including the sign, so a negative field prints
                    // as e.g. "-2", not "-02", and each field carries its own minus sign. With the
                    // default format, a gap of 2 days 4 h 5 min 6 s gives "02.04-05-06". The
                    // format is lowercased first, so "DD" and "MM" act as "dd" and "mm", and "mm"
                    // always means minutes.
                    result.innerReplace("dd", String.format("%02d", days[2]*(neg?-1:1) ));
                    result.innerReplace("hh", String.format("%02d", days[3]*(neg?-1:1) ));
                    result.innerReplace("mm", String.format("%02d", days[4]*(neg?-1:1) ));
                    result.innerReplace("ss", String.format("%02d", days[5]*(neg?-1:1) ));
                    param.setReturnValue( result.getText().toString() );
                    Log.d("SwingMobile", "[SwingScriptFunctionProcessor]{functionDATEDIFF()} result diff: " + result.getText().toString());
                }else {
                    param.setReturnValue("0");
                }

            }else{
                param.setErrorMessage( "DATEDIFF " + SwingLanguage.getInstance().getTextWithKey(
                        "SwingScript_mgErrorParsingDate",
                        SwingLanguageKeys.App_mgParsingDateError
                ));
            }
        }
    }

    /**
     * Counts how many whole units of the given calendar field fit between start and end.
     */
    private int elapsed( Calendar start, Calendar end, int field ){

        Calendar clone = (Calendar) start.clone(); //avoid changing start
        int elapsed = -1;

        // Steps one unit at a time and stops at the first step past end, so the result is the
        // number of whole units that fit. With start equal to end it returns 0, and with start
        // after end it returns -1. The loop makes one pass per unit, e.g. one per year for YEAR.
        while (!clone.after(end)) {
            clone.add(field, 1);
            elapsed++;
        }

        return elapsed;

    }

    //---------------------------------------------------------------------------------


    //---------------------------------------------------------------------------------
    /**
     * Function to add an amount of time to a date
     *
     * @param param
     */
    public void functionDATEADD( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(param.getArgFunction().size()==3){

            //Get date
            Date date = null;
            try {
                date = SwingConvert.stringToDateTime(param.getArgFunction().get(0));
            } catch (Exception e) {
                e.getMessage();
            }

            //Do the addition
            if(date!=null){

                //Get calendar
                Calendar calendar = Calendar.getInstance();

                //Calendar
                calendar.setTime(date);

                //Get number
                int qty;
                try {
                    // Fractions are truncated toward zero, so "1.9" adds 1 and "-1.5" subtracts 1.
                    // Only a NumberFormatException is reported as an argument error.
                    qty = (int) SwingConvert.stringToDouble(param.getArgFunction().get(1));
                } catch (NumberFormatException e) {
                    param.setErrorMessage("DATEADD args");
                    return;
                }

                //Add by unit
                String addBy = param.getArgFunction().get(2);
                // An unrecognised unit adds nothing, and the date is still returned, reformatted.
                if(addBy.contentEquals("day")){
                    calendar.add(Calendar.DAY_OF_MONTH, qty);
                }else if(addBy.contentEquals("hour")){
                    calendar.add(Calendar.HOUR_OF_DAY, qty);
                }else if(addBy.contentEquals("min")){
                    calendar.add(Calendar.MINUTE, qty);
                }else if(addBy.contentEquals("sec")){
                    calendar.add(Calendar.SECOND, qty);
                }else if(addBy.contentEquals("month")){
                    // Calendar clamps to the last valid day when the target month is shorter, so
                    // adding 1 month to the 31st of a month followed by a 30-day month lands on
                    // the 30th.
                    calendar.add(Calendar.MONTH, qty);
                }else if(addBy.contentEquals("year")){
                    calendar.add(Calendar.YEAR, qty);
                }

                //Set value
                param.setReturnValue( SwingConvert.dateTimeToString(calendar.getTime(),"yyyy-MM-dd HH:mm:ss") );

            }else{
                param.setErrorMessage( "DATEADD " + SwingLanguage.getInstance().getTextWithKey(
                        "SwingScript_mgErrorParsingDate",
                        SwingLanguageKeys.App_mgParsingDateError
                ));
            }
        }else{
            param.setErrorMessage("DATEADD args");
        }

    }
    //---------------------------------------------------------------------------------


    //---------------------------------------------------------------------------------
    /**
     * Function to format an amount of time with a given pattern
     *
     * @param param
     */
    public void functionTIMECONV( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(param.getArgFunction().size()==3){

            //Extract amount
            double amount = 0;
            try{
                // An unparseable amount is treated as 0 and not reported.
                amount = SwingConvert.stringToDouble(param.getArgFunction().get(0));
            }catch (NumberFormatException e) {

            }

            //Extract amount type
            String amountType = param.getArgFunction().get(1);

            //Extract new format
            String newFormat = param.getArgFunction().get(2);

            //Convert to seconds
            if(amountType.contentEquals("day")){
                amount = amount * 86400;
            }else if(amountType.contentEquals("hour")){
                amount = amount * 3600;
            }else if(amountType.contentEquals("min")){
                amount = amount * 60;
            }

            //Calculate output
            SwingStringEx output = new SwingStringEx(newFormat);
            output.innerToLower();

            //Replace totals
            int total = (int)amount;
            // Parenthesised totals must be replaced before the bare tokens, otherwise the "ss"
            // inside "(ss)" would be taken as the 0-59 component first. Totals are not wrapped:
            // 3725 seconds with "(mm) min, hh:mm:ss" gives "62 min, 01:02:05".
            output.innerReplace("(ss)",SwingConvert.integerToString(total));
            int minutes = total / 60;
            output.innerReplace("(mm)",SwingConvert.integerToString(minutes));
            int hours = total / 3600;
            output.innerReplace("(hh)",SwingConvert.integerToString(hours));
            int days = total / 86400;
            output.innerReplace("(dd)",SwingConvert.integerToString(days));

            //Replace components
            int seconds = total % 60;
            output.innerReplace("ss",String.format("%02d",seconds));
            int calcMNT = minutes % 60;
            output.innerReplace("mm",String.format("%02d",calcMNT));
            int calcHRS = hours % 24;
            output.innerReplace("hh",String.format("%02d",calcHRS));
            int calcDAY = days;
            // Days are never wrapped, so this "dd" holds the same count as "(dd)", only padded to
            // two digits.
            output.innerReplace("dd",String.format("%02d",calcDAY));

            //Set output
            param.setReturnValue(output.getText().toString());

        }else{
            param.setErrorMessage("TIMECONV args");
        }

    }
    //---------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------
    public void functionGET_STARTOFWEEK( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // With no argument the current date and time are used. An argument that fails to parse is
        // reported as an error instead of falling back to now.
        if(param.getArgFunction().size()<=1){

            //Extract date
            Date date1 = new Date();
            if(param.getArgFunction().size()==1){
                date1 = null;
                try {
                    date1 = SwingConvert.stringToDateTime(param.getArgFunction().get(0));
                } catch (Exception e) {}
            }

            if(date1!=null){

                //Get calendar
                Calendar calendar = Calendar.getInstance();

                //Go back to Monday
                calendar.setTime(date1);
                // Always walks back to Monday, whatever the locale's first day of the week. This
                // takes at most six steps, and the time of day is kept.
                while(calendar.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY){
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }

                //Set output
                param.setReturnValue( SwingConvert.dateTimeToString( calendar.getTime() ) );

            }else{
                param.setErrorMessage( "GET_STARTOFWEEK " + SwingLanguage.getInstance().getTextWithKey(
                        "SwingScript_mgErrorParsingDate",
                        SwingLanguageKeys.App_mgParsingDateError
                ));
            }

        }else{
            param.setErrorMessage("GET_STARTOFWEEK args");
        }

    }
    //---------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------
    public void functionGET_WEEKNUMBER( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(param.getArgFunction().size()<=1){

            //Extract date
            Date date1 = new Date();
            if(param.getArgFunction().size()==1){
                date1 = null;
                try {
                    date1 = SwingConvert.stringToDateTime(param.getArgFunction().get(0));
                } catch (Exception e) {}
            }

            if(date1!=null){

                //Get calendar
                Calendar calendar = Calendar.getInstance();

                //Set value
                calendar.setTime(date1);

                //Set output
                param.setReturnValue( String.format("%02d", calendar.get(Calendar.WEEK_OF_YEAR)) );

            }else{
                param.setErrorMessage( "GET_WEEKNUMBER " + SwingLanguage.getInstance().getTextWithKey(
                        "SwingScript_mgErrorParsingDate",
                        SwingLanguageKeys.App_mgParsingDateError
                ));
            }

        }else{
            param.setErrorMessage("GET_WEEKNUMBER args");
        }

    }
    //---------------------------------------------------------------------------------


    //---------------------------------------------------------------------------------
    public void functionCONTROL_SET_VALUE( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get value
                String value = param.getArgFunction().get(1);

                // Declared final because the anonymous listener below reads it.
                final SwingStudioPlayerIControlSetValue iParams = new SwingStudioPlayerIControlSetValue();
                iParams.setControlName(controlName);
                iParams.setValue(value);

                //Run on UI thread
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlSetValue(iParams);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_SET_VALUE", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();

            }

        }else{
            param.setErrorMessage("CONTROL_SET_VALUE args");
        }

    }
    //---------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------
    public void functionCONTROL_GET_VALUE( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        //Check argument count
        if(param.getArgFunction().size()<=1){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                if(param.getArgFunction().size()==0){

                    //Default field
                    param.setReturnValue( param.getStudioPlayer().controlGetValue() );

                }else{

                    //Get control name
                    String controlName = param.getArgFunction().get(0);

                    //Get value
                    param.setReturnValue( param.getStudioPlayer().controlGetValue(controlName) );

                }

            }

        }else{
            param.setErrorMessage("CONTROL_GET_VALUE args");
        }

    }
    //---------------------------------------------------------------------------------


    //=================================================================================
    public void functionRICHTEXTBOX_INSERTIMAGE( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Get control name
            String controlName = param.getArgFunction().get(0);

            //Get image path
            String imagePath = param.getArgFunction().get(1);

            //Call Richtextbox function
            SwingError error = new SwingError();
            // Failures come back through the SwingError argument, not as exceptions, and its
            // message is appended to the script error.
            param.getStudioPlayer().richTextBoxInsertImage(controlName,imagePath,error);

            if(error.getError()!=null){
                param.setErrorMessage("RICHTEXTBOX_INSERTIMAGE\n-----\n " + error.getError().getMessage() );
            }

        }else{

            //Set error message
            param.setErrorMessage("RICHTEXTBOX_INSERTIMAGE args");

        }

    }
    //=================================================================================


    //=================================================================================
    public void functionRICHTEXTBOX_SETMAXLENGTH( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Get control name
            String controlName = param.getArgFunction().get(0);

            //Get max length
            String maxLength = param.getArgFunction().get(1);

            //Call Richtext Max Length function
            SwingError error = new SwingError();
            // The maximum length is passed on as the raw string argument, and no return value is
            // set here.
            param.getStudioPlayer().richTextBoxSetMaxLength(controlName,maxLength,error);

            if(error.getError()!=null){
                param.setErrorMessage("RICHTEXTBOX_MAXLENGTH\n-----\n " + error.getError().getMessage() );
            }

        }else{

            //Set error message
            param.setErrorMessage("RICHTEXTBOX_MAXLENGTH args");

        }

    }
    //=================================================================================


    //=================================================================================
    public void functionCONTROL_FILLCOMBO_SQL( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2 || param.getArgFunction().size()==4){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get query
                String query = param.getArgFunction().get(1);

                final SwingStudioPlayerIControlFillComboSql iParams = new SwingStudioPlayerIControlFillComboSql();
                iParams.setControlName(controlName);
                iParams.setQuery(query);

                //Check for empty element
                if(param.getArgFunction().size()==4){

                    //Get code
                    String emptyElementCode = param.getArgFunction().get(2);

                    //Get value
                    String emptyElementValue = param.getArgFunction().get(3);

                    //Set empty elements
                    iParams.setEmptyElementCode(emptyElementCode);
                    iParams.setEmptyElementValue(emptyElementValue);

                }

                //Run on UI thread
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlFillComboSql(iParams);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_FILLCOMBO_SQL", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
            }

        }else{
            param.setErrorMessage("CONTROL_FILLCOMBO_SQL args");
        }

    }
    //=================================================================================


    //=================================================================================
    public void functionCONTROL_FILLCOMBO_TEXT( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get elements
                String elements = param.getArgFunction().get(1);

                //Extract elements
                String elementList[] = SwingStringEx.split(elements,";");

                final SwingStudioPlayerIControlFillComboText iParams = new SwingStudioPlayerIControlFillComboText();
                iParams.setControlName(controlName);
                iParams.setTextElements(elementList);

                //Run on UI thread
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlFillComboText(iParams);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_FILLCOMBO_TEXT", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
            }

        }else{
            param.setErrorMessage("CONTROL_FILLCOMBO_TEXT args");
        }

    }
    //=================================================================================


    //=================================================================================
    public void functionCONTROL_GET_COMBOIDX( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        //Check argument count
        if(param.getArgFunction().size()==1){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get item index
                param.setReturnValue( SwingConvert.integerToString( param.getStudioPlayer().controlGetComboIdx(controlName) ) );

            }

        }else{
            param.setErrorMessage("CONTROL_GET_COMBOIDX args");
        }

    }
    //=================================================================================


    //=================================================================================
    public void functionCONTROL_SET_COMBOIDX( final SwingScriptFunctionParam param ){
        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get index
                int index = SwingConvert.stringToInteger(param.getArgFunction().get(1));

                final SwingStudioPlayerIControlSetComboIdx iParams = new SwingStudioPlayerIControlSetComboIdx();
                iParams.setControlName(controlName);
                iParams.setIndex(index);

                //Run on UI thread
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlSetComboIdx(iParams);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_SET_COMBOIDX", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();

            }

        }else{
            param.setErrorMessage("CONTROL_SET_COMBOIDX args");
        }

    }
    //=================================================================================

    //=================================================================================
    public void functionCONTROL_BACKCOLOR( final SwingScriptFunctionParam param ){

        param.setReturnType(SwingScriptKeywords.NONE);

        //Check argument count
        if(param.getArgFunction().size()==2){

            //Check studio player
            if(param.getStudioPlayer()!=null){

                //Get control name
                String controlName = param.getArgFunction().get(0);

                //Get color
                Integer value = SwingConvert.stringToUIColor(param.getArgFunction().get(1));

                final SwingStudioPlayerIControlBackColor iParams = new SwingStudioPlayerIControlBackColor();
                iParams.setControlName(controlName);
                iParams.setColor(value);

                //Run on UI thread
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlBackColor(iParams);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_BACKCOLOR", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();

            }

        }else{
            param.setErrorMessage("CONTROL_BACKCOLOR args");
        }

    }
    //=================================================================================


    public void functionCONTROL_FORECOLOR(final SwingScriptFunctionParam param) {
        // The return type is set before the argument check, so a call with the wrong number of
        // arguments still carries a type along with its error message.
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2) {
            // Without a studio player the call is a silent no-op. No error message is set, unlike
            // the wrong-argument case.
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                // The colour text is converted before the UI runnable is built, so the UI thread
                // only applies it.
                final Integer color = SwingConvert.stringToUIColor(param.getArgFunction().get(1));
                final SwingStudioPlayerIControlForeColor iParams = new SwingStudioPlayerIControlForeColor();
                iParams.setControlName(controlName);
                iParams.setColor(color);
                // startOnUiAndWait blocks the script thread until the UI work has run, so the next
                // script statement sees the updated control. Exceptions are logged and swallowed,
                // so the script keeps running.
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlForeColor(iParams);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_FORECOLOR",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
            }
        } else {
            // On a wrong argument count only the error message is set. Nothing is sent to the
            // player.
            param.setErrorMessage("CONTROL_FORECOLOR args");
        }
    }

    public void functionBUTTON_SETBADGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                final String text = param.getArgFunction().get(1);
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            // The badge text is passed through unchanged.
                            param.getStudioPlayer().buttonSetBadge(controlName, text);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "BUTTON_SETBADGE",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();


            }
        } else {
            param.setErrorMessage("BUTTON_SETBADGE args");
        }
    }

    public void functionROW_SETVALUE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2) {
            final String controlName = param.getArgFunction().get(0);
            final String value = param.getArgFunction().get(1);
            if (param.getStudioPlayer() != null) {
                // The literal "null", in any letter case, clears the row value by passing a real
                // null rather than the text.
                if (SwingStringEx.toLower(value).contentEquals("null")) {
                    // This is called on the script thread directly, not through the blocking UI
                    // runnable used for the control functions.
                    param.getStudioPlayer().rowSetValue(controlName, null);
                } else {
                    param.getStudioPlayer().rowSetValue(controlName, value);
                }
            }
        } else {
            param.setErrorMessage("ROW_SETVALUE args");
        }
    }

    public void functionROW_GETVALUE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1) {
            final String controlName = param.getArgFunction().get(0);
            if (param.getStudioPlayer() != null) {
                final String value = param.getStudioPlayer().rowGetValue(controlName);
                // The stored value goes through the translator before it is returned. A null
                // result becomes "" below, so scripts always get a string.
                param.setReturnValue(appliData.getTranslator().getTranslatedString(value));
                if (param.getReturnValue() == null) {
                    param.setReturnValue("");
                }
            }
        } else {
            param.setErrorMessage("ROW_GETVALUE args");
        }
    }

    public void functionROW_IS_NULL(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == 1) {
            final String controlName = param.getArgFunction().get(0);
            if (param.getStudioPlayer() != null) {
                // The script sees 1 when the row value is null and 0 otherwise.
                if (param.getStudioPlayer().rowIsNull(controlName)) {
                    param.setReturnValue("1");
                } else {
                    param.setReturnValue("0");
                }
            }
        } else {
            param.setErrorMessage("ROW_IS_NULL args");
        }
    }

    public void functionCONTROL_VISIBLE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // With one argument this reads visibility and returns 1 or 0. With two arguments it sets
        // visibility and leaves the return value unset.
        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2)) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                if (param.getArgFunction().size() == 1) {
                    if (param.getStudioPlayer().controlVisible(controlName)) {
                        param.setReturnValue("1");
                    } else {
                        param.setReturnValue("0");
                    }
                } else {
                    // The second argument is parsed as a boolean to decide whether the control is
                    // shown.
                    final boolean visible = SwingConvert.stringToBoolean(param.getArgFunction().get(1));
                    final SwingStudioPlayerIControlVisible iParams = new SwingStudioPlayerIControlVisible();
                    iParams.setControlName(controlName);
                    iParams.setVisible(visible);
                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                        @Override
                        public void onRunOnUIThread() {
                            try {
                                param.getStudioPlayer().controlVisible(iParams);
                            } catch (final Exception e) {
                                debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_VISIBLE",
                                        SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                e.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait();
                }
            }
        } else {
            param.setErrorMessage("CONTROL_VISIBLE args");
        }
    }

    public void functionCONTROL_ENABLE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // With one argument this reads the enabled state and returns 1 or 0. With two arguments it
        // sets the state and leaves the return value unset.
        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2)) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                if (param.getArgFunction().size() == 1) {
                    if (param.getStudioPlayer().controlEnabled(controlName)) {
                        param.setReturnValue("1");
                    } else {
                        param.setReturnValue("0");
                    }
                } else {
                    // The second argument is parsed as a boolean to decide whether the control is
                    // enabled.
                    final boolean enabled = SwingConvert.stringToBoolean(param.getArgFunction().get(1));
                    final SwingStudioPlayerIControlEnabled iParams = new SwingStudioPlayerIControlEnabled();
                    iParams.setControlName(controlName);
                    iParams.setEnabled(enabled);
                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                        @Override
                        public void onRunOnUIThread() {
                            try {
                                param.getStudioPlayer().controlEnabled(iParams);
                            } catch (final Exception e) {
                                debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_ENABLE",
                                        SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                e.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait();
                }
            }
        } else {
            param.setErrorMessage("CONTROL_ENABLE args");
        }
    }

    public void functionCONTROL_SETIMAGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if ((param.getArgFunction().size() == 3) || (param.getArgFunction().size() == 4)) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                final String source = param.getArgFunction().get(1);
                final String value = param.getArgFunction().get(2);

                final SwingStudioPlayerIControlSetImage iParams = new SwingStudioPlayerIControlSetImage();
                iParams.setControlName(controlName);
                iParams.setSource(source);
                iParams.setValue(value);
                // The fourth argument, when present, is the size mode. Otherwise the set-image
                // parameters keep their own default.
                if (param.getArgFunction().size() == 4) {
                    iParams.setSizeMode(param.getArgFunction().get(3));
                }

                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlSetImage(iParams);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_SETIMAGE",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();

            }
        } else {
            param.setErrorMessage("CONTROL_SETIMAGE args");
        }
    }


    public void functionCONTROL_TAKEPICTURE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2) || (param.getArgFunction().size() == 3)) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                // Used when no size argument is given. It caps the longer side of the returned
                // picture, in pixels.
                int maxSize = 1024;
                if (param.getArgFunction().size() == 2) {
                    maxSize = SwingConvert.stringToInteger(param.getArgFunction().get(1));
                }

                /* The picture from camera. */
                if (imageFromCamera != null) {
                    // Clears any picture left by an earlier call, so that only a picture delivered
                    // during this call counts as success below.
                    imageFromCamera = null;
                }

                // The lock is set up before the picker is posted to the UI thread, so the wait
                // below has a lock to block on whichever thread runs first.
                initNewScriptThreadLock();
                if (param.getArgFunction().size() == 3) {
                    // The picker is posted without waiting because the script thread blocks on its
                    // own lock further down, not on the UI runnable.
                    appliData.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The source names are compared case-sensitively. "library" opens the
                            // library, "both" shows the action sheet, and any other value opens
                            // the camera.
                            if (param.getArgFunction().get(2).equals("library")) {
                                openLibrary();
                            } else if (param.getArgFunction().get(2).equals("both")) {
                                handleActionSheet();
                            } else {
                                openCamera();
                            }
                        }
                    });
                } else {
                    appliData.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openCamera();
                        }
                    });
                }
                // Blocks the script thread until the picker flow releases it. Only after this does
                // imageFromCamera reflect the user's choice.
                waitForScriptThreadUnlock();
                // The flag is reset after every take-picture request, whether or not a picture
                // arrived.
                isRequestingPermission = false;

                /* Success. */
                if (imageFromCamera != null) {
                    int newWidth;
                    int newHeight;
                    int bitmapWidth = imageFromCamera.getWidth();
                    int bitmapHeight = imageFromCamera.getHeight();
                    // The longer side becomes maxSize and the other side keeps the aspect ratio,
                    // truncated by integer division. For example, 4000x3000 with maxSize 1024
                    // gives 1024x768, and 3000x4000 gives 768x1024. A square image takes the else
                    // branch and becomes maxSize x maxSize. A picture smaller than maxSize is
                    // scaled up, not left as is.
                    if (bitmapHeight < bitmapWidth) {
                        newWidth = maxSize;
                        newHeight = (bitmapHeight * maxSize) / bitmapWidth;
                    } else {
                        newWidth = (bitmapWidth * maxSize) / bitmapHeight;
                        newHeight = maxSize;
                    }
                    imageFromCamera = Bitmap.createScaledBitmap(imageFromCamera, newWidth, newHeight, false);

                    final SwingStudioPlayerIControlSetImage iParams = new SwingStudioPlayerIControlSetImage();
                    iParams.setControlName(controlName);
                    // The "direct" source hands the scaled bitmap itself to the control, not a
                    // value to resolve.
                    iParams.setSource("direct");
                    iParams.setImage(imageFromCamera);

                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                        @Override
                        public void onRunOnUIThread() {
                            try {
                                param.getStudioPlayer().controlSetImage(iParams);
                            } catch (final Exception e) {
                                debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_TAKEPICTURE",
                                        SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                e.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait();

                    // The script sees 1 when a picture was received and 0 when none came back, for
                    // example when the user cancels.
                    param.setReturnValue("1");
                } else { /* Error. */
                    param.setReturnValue("0");
                }
            }
        } else {
            param.setErrorMessage("CONTROL_TAKEPICTURE args");
        }
    }

    public void functionCONTROL_CHANGEALIGNMENT(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                final String alignment = param.getArgFunction().get(1);
                final SwingStudioPlayerIControlChangeAlignment iParams = new SwingStudioPlayerIControlChangeAlignment();
                iParams.setControlName(controlName);
                iParams.setAlignment(alignment);
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlChangeAlignment(iParams);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_CHANGEALIGNMENT",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
            }
        } else {
            param.setErrorMessage("CONTROL_CHANGEALIGNMENT args");
        }
    }

    public void functionCONTROL_GETNAME(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // This function takes no arguments. Any argument counts as an error.
        if (param.getArgFunction().isEmpty()) {
            // The control that sent the event takes precedence over the player's own answer.
            if (param.getSenderControlName() != null) {
                param.setReturnValue(param.getSenderControlName());
            } else if (param.getStudioPlayer() != null) {
                // A null name from the player is turned into "" so scripts always get a string.
                param.setReturnValue(param.getStudioPlayer().controlGetName());
                if (param.getReturnValue() == null) {
                    param.setReturnValue("");
                }
            }
        } else {
            param.setErrorMessage("CONTROL_GETNAME args");
        }
    }

    public void functionCONTROL_SETFOCUS(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                // The player reference is captured once, so the UI runnable uses the same view
                // that was checked for null above.
                final SwingStudioPlayerView finalRef = param.getStudioPlayer();
                final SwingStudioPlayerIControlSetFocus iParams = new SwingStudioPlayerIControlSetFocus();
                iParams.setControlName(controlName);
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        // Unlike the other UI calls here, this one has no catch around it.
                        finalRef.controlSetFocus(iParams);
                    }
                }).startOnUiAndWait();


            }
        } else {
            param.setErrorMessage("CONTROL_SETFOCUS args");
        }
    }

    public void functionCONTROL_REMOVEFOCUS(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        // This function takes no arguments. Any argument counts as an error.
        if (param.getArgFunction().size() == 0) {
            if (param.getStudioPlayer() != null) {
                final SwingStudioPlayerView finalRef = param.getStudioPlayer();
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        // Unlike the other UI calls here, this one has no catch around it.
                        finalRef.controlRemoveFocus();
                    }
                }).startOnUiAndWait();


            }
        } else {
            param.setErrorMessage("CONTROL_REMOVEFOCUS args");
        }

    }

    public void functionCONTROL_SET_PLACEHOLDER(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                final String value = param.getArgFunction().get(1);

                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            // The placeholder text is passed through unchanged.
                            param.getStudioPlayer().controlSetPlaceholder(controlName, value);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_SET_PLACEHOLDER",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();


            }
        } else {
            param.setErrorMessage("CONTROL_SET_PLACEHOLDER args");
        }
    }

    @Deprecated
    public void functionFORM_CLOSE_TABPAGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        // With no argument this closes the current tab page. With one argument it closes the named
        // page.
        if (param.getArgFunction().size() <= 1) {
            if (param.getStudioPlayer() != null) {
                if (param.getArgFunction().size() == 0) {
                    param.getStudioPlayer().formCloseTabPage();
                } else {
                    final String tabPageName = param.getArgFunction().get(0);
                    param.getStudioPlayer().formCloseTabPage(tabPageName);
                }
            }
        } else {
            param.setErrorMessage("FORM_CLOSE_TABPAGE args");
        }
    }

    public void functionFORM_SET_TABPAGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2)) {
            if (param.getStudioPlayer() != null) {
                final String tabPageName = param.getArgFunction().get(0);
                boolean playAnimTransition;
                if (param.getArgFunction().size() == 2) {
                    playAnimTransition = SwingConvert.stringToBoolean(param.getArgFunction().get(1));
                } else {
                    // The animation plays by default when the second argument is omitted.
                    playAnimTransition = true;
                }
                final SwingStudioPlayerIFormSetTabPage iParams = new SwingStudioPlayerIFormSetTabPage();
                iParams.setTabPageName(tabPageName);

                // The value is copied into a final local so the anonymous UI listener can capture
                // it.
                final boolean mustPlayAnimTransition = playAnimTransition;
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().formSetTabPage(iParams, mustPlayAnimTransition);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "FORM_SET_TABPAGE",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();


            }
        } else {
            param.setErrorMessage("FORM_SET_TABPAGE args");
        }
    }

    public void functionFORM_REMOVE_TABPAGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            if (param.getStudioPlayer() != null) {
                final String tabPageName = param.getArgFunction().get(0);
                // The tab page is removed on the calling thread, without the blocking UI runnable.
                param.getStudioPlayer().formRemoveTabPage(tabPageName);
            }
        } else {
            param.setErrorMessage("FORM_REMOVE_TABPAGE args");
        }
    }


	/**
	 * TABPAGE_VISIBLE(controlName [, visible]) takes 1 or 2 arguments.
	 */
	public void functionTABPAGE_VISIBLE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						 //Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()!=1 && param.getArgFunction().size()!=2 )
			param.setErrorMessage("TABPAGE_VISIBLE args");
		else {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				// One argument queries the tab page's visibility and returns "1" or "0"; a second
				// argument sets it instead.
				if( param.getArgFunction().size()==1 )	{	//Teste visible
					if( param.getStudioPlayer().tabPageVisible(controlName) ) 
						param.setReturnValue("1");
					else 
						param.setReturnValue("0");
				} else { //Met visible
					boolean visible = SwingConvert.stringToBoolean(param.getArgFunction().get(1)); 
					final SwingStudioPlayerIControlVisible iParams = new SwingStudioPlayerIControlVisible();
					iParams.setControlName(controlName);
					iParams.setVisible(visible);
					// The visibility change must run on the UI thread; startOnUiAndWait blocks the
					// script thread until it is done, so later script lines see the tab in its new
					// state. Exceptions are logged and swallowed, and this branch sets no return
					// value.
					new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
								public void onRunOnUIThread() {
									try {
										param.getStudioPlayer().tabPageVisible(iParams);
									} catch (Exception e) {
										debug.addDebug("Script", "ScriptFunctionProcessor", "TABPAGE_VISIBLE", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
										e.printStackTrace();
									}
								}
							}).startOnUiAndWait();
				}
			}
		}
	}
	
	/**
	 * SET_FORMUPDATED(flag) sets the form's updated flag from any text stringToBoolean accepts; it
	 * returns nothing.
	 */
	public void functionSET_FORMUPDATED(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				boolean updated = SwingConvert.stringToBoolean(param.getArgFunction().get(0));
				param.getStudioPlayer().setFormUpdated(updated);
			}
		} else param.setErrorMessage("SET_FORMUPDATED args");
	}
	
	public void functionFORM_ISINIT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()<=1 ) {
			if( param.getStudioPlayer()!=null ) {
				// With no argument this returns the form's init state as "1"/"0"; with one
				// argument it sets that state and returns nothing.
				if( param.getArgFunction().size()==0 ) {
					if( param.getStudioPlayer().formIsInit() ) param.setReturnValue("1");
					else param.setReturnValue("0");
				} else {
					boolean init = SwingConvert.stringToBoolean(param.getArgFunction().get(0));
					param.getStudioPlayer().formIsInit(init);
				}
			}
		} else param.setErrorMessage("FORM_ISINIT args");
	}
	
	public void functionFORM_SAVE_DATA(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		// Accepts 0, 2 or 3 arguments. A single argument is rejected, because the required-field
		// flag and its behaviour code are always given as a pair.
		if( param.getArgFunction().size()==0 || param.getArgFunction().size()==2 || param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {
				// Defaults used when no arguments are given: check required fields, behaviour code
				// 1, and show the debug message on exception.
				boolean checkRequiredField = true;
				int requiredFieldsBehavior = 1;
				boolean showDebugMsgOnExcept = true;
				if( param.getArgFunction().size()>=2 ) {
					checkRequiredField = SwingConvert.stringToBoolean(param.getArgFunction().get(0));
					requiredFieldsBehavior = SwingConvert.stringToInteger(param.getArgFunction().get(1));
				}
				// The optional third argument controls only whether a debug message is shown when
				// saving throws.
				if( param.getArgFunction().size()==3 ) showDebugMsgOnExcept = SwingConvert.stringToBoolean(param.getArgFunction().get(2));
				if( param.getStudioPlayer().formSaveDataWithRequiredFieldTest(showDebugMsgOnExcept, checkRequiredField, requiredFieldsBehavior) )	param.setReturnValue("1");
				else param.setReturnValue("0");
			}
		} else param.setErrorMessage("FORM_SAVE_DATA args");
	}
	
	/**
	 * FORM_CHECK_REQUIREDFIELDS() takes no arguments and returns "1" when the required fields pass
	 * the check.
	 */
	public void functionFORM_CHECK_REQUIREDFIELDS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==0 ) {
			if( param.getStudioPlayer()!=null ) {
				if( param.getStudioPlayer().formCheckRequiredField() ) param.setReturnValue("1");
				else param.setReturnValue("0");
			}
		} else param.setErrorMessage("FORM_CHECK_REQUIREDFIELDS args");
	}
	
	public void functionCONTROL_SET_REQUIRED(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				// Only the exact text "1" means required; unlike stringToBoolean used elsewhere in
				// this class, any other value, such as "true", turns the flag off.
				boolean required = param.getArgFunction().get(1).contentEquals("1");
				param.getStudioPlayer().controlSetRequired(controlName, required);
			}
		} else param.setErrorMessage("CONTROL_SET_REQUIRED args");
	}
	
	public void functionLABEL_SHOWREQUIRED(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				// As in CONTROL_SET_REQUIRED, only the exact text "1" shows the required marker.
				boolean showRequiredDisplay = param.getArgFunction().get(1).contentEquals("1");
				param.getStudioPlayer().labelShowRequired(controlName, showRequiredDisplay);
			}
		} else param.setErrorMessage("LABEL_SHOWREQUIRED args");
	}
	
	public void functionLABEL_SETDESCRIPTION(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String description = param.getArgFunction().get(1);
				param.getStudioPlayer().labelSetDescription(controlName, description);
			}
		} else param.setErrorMessage("LABEL_SETDESCRIPTION args");
	}
	
	public void functionCALENDAR_REFRESH(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				param.getStudioPlayer().calendarRefresh(controlName);
			}
		} else param.setErrorMessage("CALENDAR_REFRESH args");
	}
	
	public void functionCALENDAR_REFRESHTAB(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String fixedTabName = param.getArgFunction().get(1);
				param.getStudioPlayer().calendarRefreshTab(controlName, fixedTabName);
			}
		} else param.setErrorMessage("CALENDAR_REFRESHTAB args");
	}
	
	/**
	 * CALENDAR_SELECTDATE(controlName, date) returns "1"/"0" for the selection, or "0" without a
	 * studio player.
	 */
	public void functionCALENDAR_SELECTDATE(final SwingScriptFunctionParam fParam) {
		fParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( fParam.getArgFunction().size()==2 ) {
			if( fParam.getStudioPlayer()!=null ) {
				final String fControlName = fParam.getArgFunction().get(0);
				String dateText = fParam.getArgFunction().get(1);
				final LocalDateTime fDate;
				// A 10-character argument is read as a bare ISO date (yyyy-MM-dd) at midnight;
				// anything longer has its space turned into 'T', so "yyyy-MM-dd HH:mm" parses as
				// an ISO date-time. A text that fails to parse throws out of this method, because
				// the try below covers only the UI call.
				if( dateText.length()==10 ) fDate = LocalDateTime.of(LocalDate.parse(dateText), LocalTime.MIDNIGHT);
				else fDate = LocalDateTime.parse(dateText.replace(" ", "T"));
				if( fDate!=null ) {
					// Errors raised while selecting the date on the UI thread are logged and
					// reported as an argument error, so the script sees an error message rather
					// than a return value.
					try {
						new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
									@Override public void onRunOnUIThread() {
										fParam.setReturnValue( SwingConvert.booleanToString( fParam.getStudioPlayer().calendarSelectDate(fControlName, fDate) ) );
									}
								}).startOnUiAndWait();
					} catch (Exception e) {
						debug.addDebug("Script", "ScriptFunctionProcessor", "CALENDAR_SELECTDATE", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
						fParam.setErrorMessage("CALENDAR_SELECTDATE args");
					}
				}
			} else fParam.setReturnValue("0");
		} else fParam.setErrorMessage("CALENDAR_SELECTDATE args");
	}
	
	/**
	 * CALENDAR_SELECTEDDATE(controlName) returns the selected date as text, or "" without a studio
	 * player.
	 */
	public void functionCALENDAR_SELECTEDDATE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				param.setReturnValue(SwingConvert.localDateTimeToString(param.getStudioPlayer().calendarSelectedDate(controlName)));
			} else param.setReturnValue("");
		} else param.setErrorMessage("CALENDAR_SELECTEDDATE args");
	}
	
	public void functionCALENDAR_SELECTTAB(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {					
				String controlName = param.getArgFunction().get(0);
				String fixedTabName = param.getArgFunction().get(1);
				param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().calendarSelectTab(controlName, fixedTabName) )); 
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CALENDAR_SELECTTAB args");
	}
	
	public void functionCALENDAR_SELECTEDTAB(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				param.setReturnValue( param.getStudioPlayer().calendarSelectedTab(controlName) );
			} else param.setReturnValue("");
		} else param.setErrorMessage("CALENDAR_SELECTEDTAB args");
	}
	
	public void functionCALENDAR_SELECTEVENT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		// The third argument, the event key, is optional; it is passed as null when absent.
		if( param.getArgFunction().size()==2 || param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String eventName = param.getArgFunction().get(1);
				String eventKey = null;
				if( param.getArgFunction().size()==3 ) eventKey = param.getArgFunction().get(2);
				param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().calendarSelectEvent(controlName, eventName, eventKey) ));
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CALENDAR_SELECTEVENT args");
	}
	
	public void functionCALENDAR_SELECTEDEVENT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 || param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String eventKey = null;
				// The optional second argument is the event key; it is null when absent.
				if( param.getArgFunction().size()==2 ) eventKey = param.getArgFunction().get(1);
				param.setReturnValue(param.getStudioPlayer().calendarSelectedEvent(controlName, eventKey));
			} else param.setReturnValue("");
		} else param.setErrorMessage("CALENDAR_SELECTEDEVENT args");
	}
	
	public void functionCALENDAR_SCROLLTOHOUR(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				// The hour is converted with stringToInteger before the calendar scrolls to it.
				int hour = SwingConvert.stringToInteger(param.getArgFunction().get(1));
				param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().calendarScrollToHour(controlName, hour)));
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CALENDAR_SCROLLTOHOUR args");
	}
	
	public void functionCALENDAR_SETDISPLAYMODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String displayMode = param.getArgFunction().get(1);
				param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().calendarSetDisplayMode(controlName, displayMode)));
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CALENDAR_SETDISPLAYMODE args");
	}
	
	public void functionCALENDAR_GETDISPLAYMODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				param.setReturnValue(param.getStudioPlayer().calendarGetDisplayMode(controlName));
			} else param.setReturnValue("");
		} else param.setErrorMessage("CALENDAR_GETDISPLAYMODE args");
	}
	
	
	public void functionCALENDAR_VISIBLETAB(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);								//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		// CALENDAR_VISIBLETAB(controlName, fixedTabName, visible) needs exactly 3 arguments; the
		// result is stored as "1"/"0".
		if( param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {				
				String controlName = param.getArgFunction().get(0);
				String fixedTabName = param.getArgFunction().get(1);
				boolean visible = SwingConvert.stringToBoolean(param.getArgFunction().get(2));
				if( param.getStudioPlayer().calendarVisibleTab(controlName, fixedTabName, visible) ) param.setReturnValue("1"); else param.setReturnValue("0");
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CALENDAR_VISIBLETAB args");
	}
	
	public void functionCHART_SETSQL(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String sql = param.getArgFunction().get(1);
				// The SQL text is passed to the chart as given; the result is "1" when the chart
				// accepts it.
				param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().chartSetSqlQuery(controlName, sql) )); 
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CHART_SETSQL args");
	}
	
	public void functionCHART_REFRESH(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				final String controlName = param.getArgFunction().get(0);
				// The chart refresh runs on the UI thread and the script thread waits, so the
				// returned "1"/"0" reflects the finished refresh. Exceptions are not caught here.
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
						@Override
						public void onRunOnUIThread() {
							param.setReturnValue( SwingConvert.booleanToString( param.getStudioPlayer().chartRefreshDataDisplay(controlName) ) );
						}
					} ).startOnUiAndWait();
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CHART_REFRESH args");
	}
	
	public void functionCHART_SHOWSERIE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String serieCode = param.getArgFunction().get(1);
				// The visible flag uses stringToBoolean, not the exact "1" test used for layers.
				boolean visible = SwingConvert.stringToBoolean(param.getArgFunction().get(2));
				// The serie's reload touches the chart's views, so it runs on the UI thread as CHART_REFRESH does.
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
						@Override
						public void onRunOnUIThread() {
							param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().chartShowSerie(controlName, serieCode, visible) ));
						}
					} ).startOnUiAndWait();
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CHART_SHOWSERIE args");
	}
	
	public void functionCHART_DRAWTEXT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		// The x and y positions are passed on as text, not converted here.
		if( param.getArgFunction().size()==4 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String text = param.getArgFunction().get(1);
				String xPos = param.getArgFunction().get(2);
				String yPos = param.getArgFunction().get(3);
				param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().chartDrawText( controlName, text, xPos, yPos ) ));
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CHART_DRAWTEXT args");
	}
	
	public void functionLAYERS_SETLAYERVISIBLE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {
				final String controlName = param.getArgFunction().get(0);
				final String layerCode = param.getArgFunction().get(1);
				// Only the exact text "1" makes the layer visible; any other value hides it.
				final boolean visible = "1".equals( param.getArgFunction().get(2) );
				// The layer change runs on the UI thread and the script waits for it. If it
				// throws, the error is logged and no return value is set.
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					public void onRunOnUIThread() {
						try {
							param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().layersSetLayerVisible(controlName, layerCode, visible) ));
						} catch (Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERVISIBLE", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							e.printStackTrace();
						}
					}
				}).startOnUiAndWait();
			} else param.setReturnValue("0");
		} else param.setErrorMessage("LAYERS_SETLAYERVISIBLE args");
	}
	
	public void functionLAYERS_SETLAYERENABLED(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {
				final String controlName = param.getArgFunction().get(0);
				final String layerCode = param.getArgFunction().get(1);
				// Only the exact text "1" enables the layer; any other value disables it.
				final boolean enabled = "1".equals( param.getArgFunction().get(2) );
				// Runs on the UI thread and blocks until done; on an exception the error is logged
				// and no return value is set.
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					public void onRunOnUIThread() {
						try {
							param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().layersSetLayerEnabled(controlName, layerCode, enabled) ));
						} catch (Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERENABLED", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							e.printStackTrace();
						}
					}
				}).startOnUiAndWait();
			} else param.setReturnValue("0");
		} else param.setErrorMessage("LAYERS_SETLAYERENABLED args");
	}

    /************************************************************************************************************
     ** FIELDS
     ************************************************************************************************************/

        /**
         * Arguments are control name, layer code and alpha. The alpha text is converted to float
         * before the UI hop, so only final values are captured by the listener.
         */
        public void functionLAYERS_SETLAYERALPHA(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 3) {

                if(param.getStudioPlayer() != null)
                {
                    final String controlName = param.getArgFunction().get(0);
                    final String layerCode = param.getArgFunction().get(1);
                    final float alpha = SwingConvert.stringToFloat(param.getArgFunction().get(2));

                    // The layer change runs on the UI thread, and the script thread is blocked
                    // until it ends. The return value is therefore already set when this method
                    // returns. If the player throws, the error is logged at ERROR level and no
                    // return value is set.
                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                            try {
                                param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersSetLayerAlpha(controlName, layerCode, alpha)));

                            } catch(Exception exp) {

                                debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERALPHA",
                                        SwingDebug.getExceptionShortMsg(exp), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                exp.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait(); // Start the runnable on UI and wait for end
                }
                else
                {
                    // Without a studio player nothing is changed. The script gets "0" here rather
                    // than an error message, which is kept only for a wrong argument count.
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SETLAYERALPHA args");
            }
        }


        /**
         * Arguments are control name, layer code and blur amount. It runs on the UI thread and
         * waits, like the alpha setter.
         */
        public void functionLAYERS_SETLAYERBLUR(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 3) {

                if(param.getStudioPlayer() != null)
                {
                    final String controlName = param.getArgFunction().get(0);
                    final String layerCode = param.getArgFunction().get(1);
                    final float blur = SwingConvert.stringToFloat(param.getArgFunction().get(2));

                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                    try
                    {
                        param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersSetLayerBlur(controlName, layerCode, blur)));

                    } catch(Exception exp) {

                        debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERBLUR",
                                SwingDebug.getExceptionShortMsg(exp), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                        exp.printStackTrace();
                    }
                        }
                    }).startOnUiAndWait(); // Start the runnable on UI and wait for end
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SETLAYERBLUR args");
            }

        }


        /**
         * The two integer arguments are packed into an android.graphics.Point before the UI hop.
         * The player gets one position object, not separate x and y values.
         */
        public void functionLAYERS_SETLAYERPOSITION(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 4) {

                if(param.getStudioPlayer() != null)
                {
                    final String controlName = param.getArgFunction().get(0);
                    final String layerCode = param.getArgFunction().get(1);
                    final int positionX = SwingConvert.stringToInteger(param.getArgFunction().get(2));
                    final int positionY = SwingConvert.stringToInteger(param.getArgFunction().get(3));

                    final Point position=new Point(positionX,positionY);

                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                            try
                            {
                                param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersSetLayerPosition(controlName, layerCode, position)));

                            } catch(Exception exp) {

                                debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERPOSITION",
                                        SwingDebug.getExceptionShortMsg(exp), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                exp.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait(); // Start the runnable on UI and wait for end
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SETLAYERPOSITION args");
            }

        }


        /**
         * Width and height are passed as separate ints. It runs on the UI thread and waits, like
         * the other layer setters.
         */
        public void functionLAYERS_SETLAYERSIZE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 4) {

                if(param.getStudioPlayer() != null)
                {
                    final String controlName = param.getArgFunction().get(0);
                    final String layerCode = param.getArgFunction().get(1);
                    final int width = SwingConvert.stringToInteger(param.getArgFunction().get(2));
                    final int height = SwingConvert.stringToInteger(param.getArgFunction().get(3));

                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                            try
                            {
                                param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersSetLayerSize(controlName, layerCode, width, height)));

                            } catch(Exception exp) {

                                debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERSIZE",
                                        SwingDebug.getExceptionShortMsg(exp), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                exp.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait(); // Start the runnable on UI and wait for end
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SETLAYERSIZE args");
            }

        }


        /**
         * Argument order is control name, then animation code, then layer code. Steps are added to
         * this code later by LAYERS_ADDANIMATIONSTEP.
         */
        public void functionLAYERS_CREATEANIMATION(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 3) {

                if(param.getStudioPlayer() != null)
                {
                    final String controlName = param.getArgFunction().get(0);
                    final String code = param.getArgFunction().get(1);
                    final String layerCode = param.getArgFunction().get(2);

                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                            try
                            {
                                param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersCreateAnimation(controlName, code, layerCode)));

                            } catch(Exception exp) {

                                debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_CREATEANIMATION",
                                        SwingDebug.getExceptionShortMsg(exp), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                exp.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait(); // Start the runnable on UI and wait for end
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_CREATEANIMATION args");
            }

        }


        /**
         * Unlike the setters above, this calls the player directly on the calling thread with no
         * try/catch. Any exception from the player reaches the caller.
         */
        public void functionLAYERS_ADDANIMATIONSTEP(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 6) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);
                    String animationCode = param.getArgFunction().get(1);
                    // The action code is parsed from its text form. Argument 4 is read as a double
                    // and argument 5 is passed through as raw text.
                    SwingLayerAnimation.SwingLayersActionCode actionCode = SwingConvert.stringToLayersActionCode(param.getArgFunction().get(2));
                    String argument = param.getArgFunction().get(3);
                    double value = SwingConvert.stringToDouble(param.getArgFunction().get(4));
                    String extra = param.getArgFunction().get(5);

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersAddAnimationStep(controlName, animationCode, actionCode, argument, value,extra)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_ADDANIMATIONSTEP args");
            }

        }


        /**
         * The fourth argument is converted to a boolean and passed as executeBefore. This runs on
         * the calling thread.
         */
        public void functionLAYERS_PLAYANIMATION(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 4) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);
                    String animationCode = param.getArgFunction().get(1);
                    String layerCode = param.getArgFunction().get(2);

                    boolean executeBefore = SwingConvert.stringToBoolean(param.getArgFunction().get(3));

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersPlayAnimation(controlName, animationCode, layerCode, executeBefore)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_PLAYANIMATION args");
            }
        }


        public void functionLAYERS_SCROLLTOLAYER(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 2) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);
                    String layerCode = param.getArgFunction().get(1);

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersScrollToLayer(controlName, layerCode)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SCROLLTOLAYER args");
            }
        }


        /**
         * x and y are floats wrapped in a PointF. The fourth argument chooses animated or
         * immediate scrolling.
         */
        public void functionLAYERS_SCROLLTOPOSITION(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 4) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);

                    float x = SwingConvert.stringToFloat(param.getArgFunction().get(1));
                    float y = SwingConvert.stringToFloat(param.getArgFunction().get(2));

                    boolean animated = SwingConvert.stringToBoolean(param.getArgFunction().get(3));

                    PointF pointF = new PointF(x, y);

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersScrollToPosition(controlName, pointF, animated)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SCROLLTOPOSITION args");
            }
        }


        public void functionLAYERS_ADDMAGNETPOSITION(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 5) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);

                    // Only "x", in any case, selects the X axis. Any other text, for example "z",
                    // selects Y.
                    SwingLayersMagnetPosition.SwingLayersMagnetPositionAxis axis = "x".equals(param.getArgFunction().get(1).toLowerCase()) ? SwingLayersMagnetPosition.SwingLayersMagnetPositionAxis.X:SwingLayersMagnetPosition.SwingLayersMagnetPositionAxis.Y;
                    // Only the exact text "<" gives LowerThan. Anything else, including "<=",
                    // gives GreaterThan.
                    SwingLayersMagnetPosition.SwingLayersMagnetPositionComparison comparison = "<".equals(param.getArgFunction().get(2)) ? SwingLayersMagnetPosition.SwingLayersMagnetPositionComparison.LowerThan:SwingLayersMagnetPosition.SwingLayersMagnetPositionComparison.GreaterThan;
                    float min = SwingConvert.stringToFloat(param.getArgFunction().get(3));
                    float max = SwingConvert.stringToFloat(param.getArgFunction().get(4));

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersAddMagnetPosition(controlName, axis, comparison, min, max)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_ADDMAGNETPOSITION args");
            }

        }

        public void functionLAYERS_CLEARMAGNETPOSITIONS(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 1) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersClearMagnetPositions(controlName)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_CLEARMAGNETPOSITIONS args");
            }
        }



    //region Map

        public void functionMAPS_CENTER(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            // The V4 variant takes no zoom argument, so the accepted argument counts differ
            // between the two paths.
            if(SwingMobileApplication.swingV4==true){

                functionMAPS_CENTER_V4(param);

            }else {

                // In the legacy form the zoom is always the last argument. With 2 args only the
                // zoom is set, with 3 an address plus zoom, and with 4 latitude, longitude and
                // zoom.
                if (param.getArgFunction().size() >= 2 && param.getArgFunction().size() <= 4) {
                    // A missing studio player is silently ignored. No return value and no error
                    // message are set.
                    if (param.getStudioPlayer() != null) {
                        String mapName = param.getArgFunction().get(0);
                        SwingMapLocation location = new SwingMapLocation();

                        // The last argument is always the zoom level
                        location.setZoomLevel(SwingConvert.stringToInteger(param.getArgFunction().get(param.getArgFunction().size() - 1)));

                        if (param.getArgFunction().size() == 3) {
                            location.setAddress(param.getArgFunction().get(1));
                        } else if (param.getArgFunction().size() == 4) {
                            location.setLatitude(SwingConvert.stringToFloat(param.getArgFunction().get(1)));
                            location.setLongitude(SwingConvert.stringToFloat(param.getArgFunction().get(2)));
                        }

                        param.getStudioPlayer().mapCenterMap(mapName, location);

                    }
                } else {
                    param.setErrorMessage("MAPS_CENTER args");
                }
            }
        }

        /**
         * Private, and reached only from MAPS_CENTER, which has already set the return type. With
         * 1 arg only the map name is given and the location stays empty. With 2 args an address is
         * added, and with 3 args latitude and longitude.
         */
        private void functionMAPS_CENTER_V4(SwingScriptFunctionParam param)
        {
            if(param.getArgFunction().size() > 0 && param.getArgFunction().size()<=3){

                if(param.getStudioPlayer()!=null) {

                    String mapName = param.getArgFunction().get(0);
                    SwingMapLocation location = new SwingMapLocation();

                    if(param.getArgFunction().size()==2){

                        location.setAddress(param.getArgFunction().get(1));

                    }else  if(param.getArgFunction().size()==3){

                        location.setLatitude(SwingConvert.stringToFloat(param.getArgFunction().get(1)));
                        location.setLongitude(SwingConvert.stringToFloat(param.getArgFunction().get(2)));
                    }

                    param.getStudioPlayer().mapCenterMap(mapName, location);
                }

            }else{

                param.setErrorMessage("MAPS_CENTER V4 args");
            }
        }

        public void functionMAPS_CALCULATEROUTE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.NONE);

            // Init
            ArrayList<String> args = param.getArgFunction();

            // If size == 5 then the destination address is passed to args
            // If size == 6 then origin and destination addresses, or destination coords, are passed to args
            // If size == 7 then origin coords + destination address, or origin address + destination coords, are passed to args
            // If size == 8 then full args are passed to args
            if(args.size() >= 5 && args.size() <= 8)
            {
                // The last two arguments are always the avoid-highways and avoid-toll flags.
                // Location data therefore sits between index 2 and size-3. A flag counts as true
                // when it parses to any nonzero number, so "0.5" is true and "0" is false.
                if(param.getStudioPlayer() != null)
                {
                    /*** MapName ***/
                    String mapName = args.get(0);
                    /*** RouteName ***/
                    String routeName = args.get(1);
                    // Both locations start empty. In the 5-arg case and the 6-arg coordinate case
                    // only the destination is filled, and the origin is passed on unset.
                    SwingMapLocation origin = new SwingMapLocation();
                    SwingMapLocation destination = new SwingMapLocation();

                    if(args.size() == 5)        /*** Destination address only ***/
                    {
                        destination.setAddress(args.get(2));
                    }
                    else if(args.size() == 8)   /*** All following parameters are passed ***/
                    {
                        /*** Origin Coords ***/
                        origin.setLatitude(SwingConvert.stringToFloat(args.get(2)));
                        origin.setLongitude(SwingConvert.stringToFloat(args.get(3)));
                        /*** Destination Coords ***/
                        destination.setLatitude(SwingConvert.stringToFloat(args.get(4)));
                        destination.setLongitude(SwingConvert.stringToFloat(args.get(5)));
                    }
                    else if(args.size() == 6)   /*** Origin address + destination address OR destination coords ***/
                    {
                        // Example: ["map","r","48.85","2.35","1","0"] gives destination
                        // 48.85/2.35, avoid highways true and avoid toll false.
                        float lat1 = SwingConvert.stringToFloat(args.get(2));
                        float lng1 = SwingConvert.stringToFloat(args.get(3));

                        // Two values that both parse to 0 are taken as addresses. A destination at
                        // exactly 0,0 therefore becomes origin address "0" and destination address
                        // "0".
                        if(lat1 == 0 && lng1 == 0)  /*** Destination address + origin address ***/
                        {
                            // Argument 2 is the origin and argument 3 is the destination in this
                            // branch.
                            origin.setAddress(args.get(2));
                            destination.setAddress(args.get(3));
                        }
                        else  /*** Destination coords ***/
                        {
                            destination.setLatitude(lat1);
                            destination.setLongitude(lng1);
                        }
                    }
                    else if(args.size() == 7)   /*** Can be an address OR coordinates ***/
                    {
                        String addrString = args.get(2);
                        // Only argument 2 is tested. Text such as "-12.5" counts as coordinates,
                        // while "1e3" or "+2" fails the pattern and is treated as an address.
                        if(addrString.length() > 0 && addrString.matches("-?[0-9\\.]+"))  /*** Coordinates ***/
                        {
                            /*** Origin Coords ***/
                            origin.setLatitude(SwingConvert.stringToFloat(args.get(2)));
                            // Example: ["map","r","48.85","2.35","Lyon","0","1"] gives origin
                            // 48.85/2.35 and destination address "Lyon".
                            origin.setLongitude(SwingConvert.stringToFloat(args.get(3)));
                            /*** Destination Address ***/
                            destination.setAddress(args.get(4));
                        }
                        else    /*** Origin address + destination coords ***/
                        {
                            // Example: ["map","r","Paris","45.76","4.83","0","1"] gives origin
                            // address "Paris" and destination 45.76/4.83.
                            origin.setAddress(args.get(2));
                            destination.setLatitude(SwingConvert.stringToFloat(args.get(3)));
                            destination.setLongitude(SwingConvert.stringToFloat(args.get(4)));
                        }
                    }

                    /*** Avoid highways ***/
                    boolean avoidHighways = SwingConvert.stringToFloat(args.get(args.size() - 2)) != 0.0f;
                    /*** Avoid toll ***/
                    boolean avoidToll = SwingConvert.stringToFloat(args.get(args.size() - 1)) != 0.0f;

                    /*** Build Route Object ***/
                    SwingMapsRoute route = new SwingMapsRoute(routeName, origin, destination, avoidToll, avoidHighways);

                    // Nothing is returned to the script, and an unavailable studio player leaves
                    // no error message.
                    param.getStudioPlayer().mapsCalculateRoute(mapName, route);
                }
            }
            else
            {
                param.setErrorMessage("MAPS_CALCULATEROUTE args");
            }
        }

        /**
         * The route name is optional. When it is omitted, null is passed to mapsClearRoute.
         */
        public void functionMAPS_CLEARROUTE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.NONE);

            // Init
            ArrayList<String> args = param.getArgFunction();

            if(args.size() == 1 || args.size() == 2)
            {
                if(param.getStudioPlayer() != null)
                {
                    String mapName = param.getArgFunction().get(0);
                    String routeName = (param.getArgFunction().size() == 2) ? param.getArgFunction().get(1) : null;

                    param.getStudioPlayer().mapsClearRoute(mapName, routeName);
                }
            }
            else
            {
                param.setErrorMessage("MAPS_CLEARROUTE args");
            }
        }

        /**
         * Unlike hide and refresh, showing requires the serie name. One argument is rejected as an
         * error.
         */
        public void functionMAPS_SHOWSERIE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.NONE);
            if(param.getArgFunction().size() == 2) {

                if(param.getStudioPlayer() != null)
                {
                    String mapName = param.getArgFunction().get(0);
                    String serieName = param.getArgFunction().get(1);

                    param.getStudioPlayer().mapsShowSerie(mapName, serieName);
                }
            }
            else
            {
                param.setErrorMessage("MAPS_SHOWSERIE args");
            }
        }

        /**
         * With only the map name, null is passed as the serie name to mapsHideSerie.
         */
        public void functionMAPS_HIDESERIE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.NONE);

            if(param.getArgFunction().size() >= 1 && param.getArgFunction().size() <= 2) {

                if(param.getStudioPlayer() != null)
                {
                    String mapName = param.getArgFunction().get(0);
                    String serieName = param.getArgFunction().size() == 2 ? param.getArgFunction().get(1) : null;

                    param.getStudioPlayer().mapsHideSerie(mapName, serieName);
                }
            }
            else
            {
                param.setErrorMessage("MAPS_HIDESERIE args");
            }
        }

        /**
         * With only the map name, null is passed as the serie name to mapsRefreshSerie.
         */
        public void functionMAPS_REFRESHSERIE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.NONE);

            if(param.getArgFunction().size() >= 1 && param.getArgFunction().size() <= 2) {

                if(param.getStudioPlayer() != null)
                {
                    String mapName = param.getArgFunction().get(0);
                    String serieName = param.getArgFunction().size() == 2 ? param.getArgFunction().get(1) : null;

                    param.getStudioPlayer().mapsRefreshSerie(mapName, serieName);
                }
            }
            else
            {
                param.setErrorMessage("MAPS_REFRESHSERIE args");
            }
        }

    //endregion

    // map
    public void functionMAPS_CENTERSERIE(SwingScriptFunctionParam funcParam) {
        // maps_centerserie
        // args
        // 0 iControlId
        // 1 olatlng

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // The return type is declared before the count check, so it is set even when the call
        // fails. Accepts one or two arguments; zero or three or more only records the error.
        if ((funcParam.getArgFunction().size() < 1)
                || (funcParam.getArgFunction().size() > 2)) {
            funcParam.setErrorMessage("MAPS_CENTERSERIE args");
        } else {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                // Arguments are expected to arrive as Strings. An element of any other type throws
                // ClassCastException at this cast.
                String iControlId = funcParam.getArgFunction().get(0);
                String olatlng = null;
                // When only the control id is given, olatlng stays null and the player receives
                // null for the position.
                if (funcParam.getArgFunction().size() == 2) {
                    olatlng = funcParam.getArgFunction().get(1);
                }
                funcParam.getStudioPlayer().mapsCenterSerie(iControlId, olatlng);
            }
        }
    }

    public void functionMAPS_SELECTPOI(SwingScriptFunctionParam funcParam) {
        // maps_selectpoi
        // args
        // 0 iControlId
        // 1 idxSerie
        // 2 idxPoi

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs exactly three arguments. Both indexes are passed on as strings without being
        // parsed here.
        if ((funcParam.getArgFunction().size() != 3)) {
            funcParam.setErrorMessage("MAPS_SELECTPOI args");
        } else {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String idxSerie = funcParam.getArgFunction().get(1);
                String idxPoi = funcParam.getArgFunction().get(2);
                funcParam.getStudioPlayer().mapsSelectPOI(iControlId, idxSerie,
                        idxPoi);
            }
        }
    }

    public void functionMAPS_ZOOMLEVEL(SwingScriptFunctionParam funcParam) {
        // maps_zoomlevel
        // args
        // 0 iControlId
        // 1 ZoomLevel

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if ((funcParam.getArgFunction().size() == 1)
                || (funcParam.getArgFunction().size() == 2)) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                // With one argument this works as a getter and returns the zoom level as a number
                // string. With two it works as a setter and leaves the return value unset.
                if (funcParam.getArgFunction().size() == 1) {
                    funcParam.setReturnValue(SwingConvert.integerToString(funcParam
                            .getStudioPlayer().mapsGetZoomLevel(iControlId)));
                } else {
                    funcParam.getStudioPlayer().mapsSetZoomLevel(iControlId,
                            funcParam.getArgFunction().get(1));
                }
            }
        } else {
            funcParam.setErrorMessage("MAPS_ZOOMLEVEL args");
        }
    }

    public void functionMAPS_SETMAPTYPE(SwingScriptFunctionParam funcParam) {
        // maps_setmaptype
        // args
        // 0 iControlId
        // 1 mapType

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if ((funcParam.getArgFunction().size() == 2)) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String mapType = funcParam.getArgFunction().get(1);
                funcParam.getStudioPlayer().mapsSetMapType(iControlId, mapType);
            }
        } else {
            funcParam.setErrorMessage("MAPS_SETMAPTYPE args");
        }
    }

    public void functionMAPS_TRACKING(SwingScriptFunctionParam funcParam) {
        // maps_tracking
        // args
        // 0 iControlId
        // 1 tracking flag (optional; without it the current state is returned)

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if ((funcParam.getArgFunction().size() == 1)
                || (funcParam.getArgFunction().size() == 2)) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                // Getter form: the tracking state comes back as "1" or "0".
                if (funcParam.getArgFunction().size() == 1) {
                    if (funcParam.getStudioPlayer().mapsTracking(iControlId)) {
                        funcParam.setReturnValue("1");
                    } else {
                        funcParam.setReturnValue("0");
                    }
                } else {
                    // Setter form: the flag is converted and applied, and no return value is set.
                    boolean flag = SwingConvert.stringToBoolean(funcParam
                            .getArgFunction().get(1));
                    funcParam.getStudioPlayer().mapsTracking(iControlId, flag);
                }
            }
        } else {
            funcParam.setErrorMessage("MAPS_TRACKING args");
        }
    }

    public void functionMAPS_MYPOSITION(SwingScriptFunctionParam funcParam) {
        // Always fails, whatever the arguments, and leaves the return type unset. Scripts must use
        // GPS_LATITUDE and GPS_LONGITUDE instead.
        funcParam.setErrorMessage("MAPS_MYPOSITION is deprecate, use GPS_LATITUDE/GPS_LONGITUDE");
    }

    // swingTreeView
    public void functionTREEVIEW_EXPANDALL(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_EXPANDALL iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (funcParam.getArgFunction().size() == 1) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewExpandAll(iControlId)));
            } else {
                // Without a studio player the tree functions still report "0", so a script sees a
                // false result instead of an unset value. The map functions above leave the value
                // unset in the same case.
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_EXPANDALL args");
        }
    }

    public void functionTREEVIEW_EXPAND(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_EXPAND iControlId, formFieldName, expand
        // args
        // 0 iControlId
        // 1 formFieldName
        // 2 expand

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // Needs all three arguments. The expand flag is converted with
        // SwingConvert.stringToBoolean before the call.
        if (funcParam.getArgFunction().size() == 3) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String formFieldName = funcParam.getArgFunction().get(1);
                boolean flag = SwingConvert.stringToBoolean(funcParam
                        .getArgFunction().get(2));
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewExpandNode(iControlId,
                                formFieldName, flag)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_EXPAND args");
        }
    }

    public void functionTREEVIEW_COLLAPSEALL(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_COLLAPSEALL iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (funcParam.getArgFunction().size() == 1) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewCollapseAll(iControlId)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_COLLAPSEALL args");
        }
    }

    public void functionTREEVIEW_COLLAPSE(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_COLLAPSE iControlId, formFieldName, recursive
        // args
        // 0 iControlId
        // 1 formFieldName
        // 2 recursive

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // Needs all three arguments. The recursive flag in position 2 is converted like the expand
        // flag of TREEVIEW_EXPAND.
        if (funcParam.getArgFunction().size() == 3) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String formFieldName = funcParam.getArgFunction().get(1);
                boolean flag = SwingConvert.stringToBoolean(funcParam
                        .getArgFunction().get(2));
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewCollapseNode(iControlId,
                                formFieldName, flag)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_COLLAPSE args");
        }
    }

    public void functionTREEVIEW_SELECTITEM(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_SELECTITEM iControlId, idxString, ifNotSelected
        // args
        // 0 iControlId
        // 1 idxString
        // 2 ifNotSelected

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // idxString is passed on unparsed. Only the ifNotSelected flag is converted to a boolean.
        if (funcParam.getArgFunction().size() == 3) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String idxString = funcParam.getArgFunction().get(1);
                boolean flag = SwingConvert.stringToBoolean(funcParam
                        .getArgFunction().get(2));
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewSelectItem(iControlId, idxString,
                                flag)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_SELECTITEM args");
        }
    }

    public void functionTREEVIEW_SELECTNODE(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_SELECTNODE iControlId, formFieldName, ifNotSelected
        // args
        // 0 iControlId
        // 1 formFieldName
        // 2 ifNotSelected

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (funcParam.getArgFunction().size() == 3) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String formFieldName = funcParam.getArgFunction().get(1);
                boolean flag = SwingConvert.stringToBoolean(funcParam
                        .getArgFunction().get(2));
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewSelectNode(iControlId,
                                formFieldName, flag)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_SELECTNODE args");
        }
    }

    public void functionTREEVIEW_GET_SELECTEDNODE(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_GET_SELECTEDNODE iControlId, NodeType
        // args
        // 0 iControlId
        // 1 NodeType

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (funcParam.getArgFunction().size() == 1
                || funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                // When NodeType is omitted, the mode is All, so every selected node is reported.
                SwingTreeView.NodeSelectionMode mode = SwingTreeView.NodeSelectionMode.All;
                if (funcParam.getArgFunction().size() == 2)
                    mode = SwingConvert.stringToTreeNodeSelectionMode(funcParam.getArgFunction().get(1));
                funcParam.setReturnValue(funcParam.getStudioPlayer()
                        .treeViewGetSelectedNodes(iControlId, mode));
            } else {
                // With no studio player this returns an empty string rather than "0", since the
                // return type is FIELD_STRING.
                funcParam.setReturnValue("");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_GET_SELECTEDNODE args");
        }
    }

    public void functionTREEVIEW_SETSELECTIONMODE(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_SETSELECTIONMODE iControlId, strMode
        // args
        // 0 iControlId
        // 1 strMode

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs exactly two arguments. strMode is passed on as a string and is not converted here.
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String strMode = funcParam.getArgFunction().get(1);
                funcParam.getStudioPlayer().treeViewSetSelectionMode(iControlId,
                        strMode);
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_SETSELECTIONMODE args");
        }
    }

    public void functionTREEVIEW_ACTIVATE_DRAGANDDROP(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_ACTIVATE_DRAGANDDROP iControlId, flag
        // args
        // 0 iControlId
        // 1 flag true/false

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // The flag is converted with SwingConvert.stringToBoolean. The call returns nothing to the
        // script.
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                boolean flag = SwingConvert.stringToBoolean(funcParam
                        .getArgFunction().get(1));
                funcParam.getStudioPlayer().treeViewActivateDragAndDrop(
                        iControlId, flag);
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_ACTIVATE_DRAGANDDROP args");
        }
    }

    public void functionTREEVIEW_REFRESH(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_REFRESH iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 1) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().treeViewRefresh(iControlId);
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_REFRESH args");
        }
    }

    // multiSelectView
    public void functionMULTISELECTVIEW_SETID(SwingScriptFunctionParam funcParam) {
        // MULTISELECTVIEW_SETID iControlId, id
        // args
        // 0 iControlId
        // 1 id

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String id = funcParam.getArgFunction().get(1);
                funcParam.getStudioPlayer().multiSelectViewSetId(iControlId, id);
            }
        } else {
            funcParam.setErrorMessage("MULTISELECTVIEW_SETID args");
        }
    }

    public void functionMULTISELECTVIEW_SAVE_DATA(SwingScriptFunctionParam funcParam) {
        // MULTISELECTVIEW_SAVE_DATA iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 1) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().multiSelectViewSaveData(iControlId);
            }
        } else {
            funcParam.setErrorMessage("MULTISELECTVIEW_SAVE_DATA args");
        }
    }

    public void functionMULTISELECTVIEW_REFRESH(SwingScriptFunctionParam funcParam) {
        // MULTISELECTVIEW_REFRESH iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 1) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().multiSelectViewRefresh(iControlId);
            }
        } else {
            funcParam.setErrorMessage("MULTISELECTVIEW_REFRESH args");
        }
    }

    public void functionMULTISELECTVIEW_FILL_FROMSQL(SwingScriptFunctionParam funcParam) {
        // MULTISELECTVIEW_FILL_FROMSQL iControlId, fillSql
        // args
        // 0 iControlId
        // 1 fillSql

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // The SQL text is passed to the player unchanged. Nothing is checked or escaped here.
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String fillSql = funcParam.getArgFunction().get(1);
                funcParam.getStudioPlayer().multiSelectViewFillFromSql(iControlId,
                        fillSql);
            }
        } else {
            funcParam.setErrorMessage("MULTISELECTVIEW_FILL_FROMSQL args");
        }
    }

    public void functionMULTISELECTVIEW_FILL_FROMTEXT(SwingScriptFunctionParam funcParam) {
        // MULTISELECTVIEW_FILL_FROMTEXT iControlId, txt
        // args
        // 0 iControlId
        // 1 txt

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String txt = funcParam.getArgFunction().get(1);
                funcParam.getStudioPlayer().multiSelectViewFillFromText(
                        iControlId, txt);
            }
        } else {
            funcParam.setErrorMessage("MULTISELECTVIEW_FILL_FROMTEXT args");
        }
    }

    // custom functions
    // video
    public void functionVIDEOPLAYER_PLAY(SwingScriptFunctionParam funcParam) {
        // VIDEOPLAYER_PLAY iControlId, ..., videoHttp
        // args
        // 0 iControlId
        // 1 not used here
        // 2 videoHttp

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // The count must be exactly three even though argument 1 is never read. Dropping it would
        // move videoHttp to index 1 and fail this check.
        if (funcParam.getArgFunction().size() == 3) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String videoHttp = funcParam.getArgFunction().get(2);
                // There is no else branch, so without a studio player the return value stays
                // unset. The web browser functions report "0" in that case.
                funcParam.setReturnValue(funcParam.getStudioPlayer()
                        .videoPlayerPlay(iControlId, videoHttp) ? "1" : "0");
            }
        } else {
            funcParam.setErrorMessage("VIDEOPLAYER_PLAY args");
        }
    }

    // WebBrowser
    public void functionWEBBROWSER_SETCONTENTFROMURL(SwingScriptFunctionParam funcParam) {
        // WEBBROWSER_SETCONTENTFROMURL iControlId url
        // args
        // 0 iControlId
        // 1 url

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                // The URL goes to the player as given. A false outcome and a missing player both
                // give the script the same false result.
                String urlFile = funcParam.getArgFunction().get(1);
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().webBrowserSetContentFromURL(iControlId,
                                urlFile)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam
                    .setErrorMessage("WEBBROWSER_SETCONTENTFROMURL args");
        }
    }

    public void functionWEBBROWSER_SETCONTENTFROMFILE(SwingScriptFunctionParam funcParam) {
        // WEBBROWSER_SETCONTENTFROMFILE iControlId fileName [isData]
        // args
        // 0 iControlId
        // 1 fileName
        // 2 isData

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // Accepts two or three arguments; only the third is optional.
        if ((funcParam.getArgFunction().size() == 2)
                || (funcParam.getArgFunction().size() == 3)) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String fileName = funcParam.getArgFunction().get(1);
                // isData stays false when the optional third argument is omitted.
                boolean isData = false;
                if (funcParam.getArgFunction().size() == 3) {
                    isData = SwingConvert
                            .stringToBoolean(funcParam.getArgFunction()
                                    .get(2));
                }
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().webBrowserSetContentFromFile(
                                iControlId, fileName, isData)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam
                    .setErrorMessage("WEBBROWSER_SETCONTENTFROMFILE args");
        }
    }

    public void functionWEBBROWSER_SETHTMLCONTENT(SwingScriptFunctionParam funcParam) {
        // WEBBROWSER_SETHTMLCONTENT iControlId htmlContent
        // args
        // 0 iControlId
        // 1 htmlContent

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // Needs exactly two arguments; the HTML content is passed on unchanged.
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                String htmlContent = funcParam.getArgFunction().get(1);
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().webBrowserSetContentFromHTML(
                                iControlId, htmlContent)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("WEBBROWSER_SETHTMLCONTENT args");
        }
    }

    // unisearch
    public void functionSHELL_UNISEARCH_MULTISEARCH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_MULTISEARCH [viewKey:..]
        // args
        // no args

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 0) {
            // getShellSubView() is dereferenced without a null check, so this function needs a
            // shell sub view to be present. It never uses a studio player.
            if (funcParam.getShellSubView().getUniSearchView() == null) {
                // search not ready yet: run it once the view is initialised
                funcParam.getShellSubView()
                        .setUniSearchDoMultiSearchOnInit(true);
            } else {
                // Runs the search right away only when the uni search view already exists.
                // Otherwise the flag set above defers the search to init, so a call made too early
                // is not dropped.
                appliData.getShell().uniSearchMultiCriteriaSearch(
                        funcParam.getShellSubView());

            }
        } else {
            funcParam.setErrorMessage("SHELL_UNISEARCH_MULTISEARCH args");
        }
    }

    public void functionUNISEARCH_MULTISEARCH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_MULTISEARCH iControlId [viewKey:..]
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs exactly one argument. This form acts on a control through the studio player,
        // unlike the SHELL_ form above.
        if (funcParam.getArgFunction().size() == 1) {
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().uniSearchMultiCriteriaSearch(
                        iControlId);
            }
        } else {
            funcParam.setErrorMessage("UNISEARCH_MULTISEARCH args");
        }
    }

    public void functionSHELL_UNISEARCH_SIMPLESEARCH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_SIMPLESEARCH [viewKey:..]
        // args
        // no args

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // The SHELL_ forms take no control id. They act on the current shell sub view through
        // appliData's shell, and never consult the studio player.
        if (funcParam.getArgFunction().size() == 0) {
            appliData.getShell().uniSearchSimpleSearch(
                    funcParam.getShellSubView());
        } else {
            funcParam.setErrorMessage("SHELL_UNISEARCH_SIMPLESEARCH args");
        }
    }

    public void functionUNISEARCH_SIMPLESEARCH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_SIMPLESEARCH iControlId [viewKey:..]
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs exactly one argument. Without a studio player the search is skipped silently.
        if (funcParam.getArgFunction().size() == 1) {
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().uniSearchSimpleSearch(iControlId);
            }
        } else {
            funcParam.setErrorMessage("UNISEARCH_SIMPLESEARCH args");
        }
    }

    public void functionSHELL_UNISEARCH_REFRESH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_REFRESH [viewKey:..] [doesGoNextPage:0/1]
        // args
        // 0 doesGoNextPage

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Zero or one argument is accepted. With zero, goNxtPage stays false and the refresh stays
        // on the current page.
        if ((funcParam.getArgFunction().size() != 0)
                && (funcParam.getArgFunction().size() != 1)) {
            funcParam.setErrorMessage("SHELL_UNISEARCH_REFRESH args");
        } else {
            boolean goNxtPage = false;
            if (funcParam.getArgFunction().size() == 1)
                goNxtPage = funcParam.getArgFunction().get(0).contentEquals("1");
            appliData.getShell().uniSearchRefresh(
                    funcParam.getShellSubView(), goNxtPage);
        }
    }

    public void functionNODE_BACKGROUND_THEMEIMAGE(SwingScriptFunctionParam funcParam) {
        // NODE_BACKGROUND_THEMEIMAGE "IMAGE_NAME"
        // args
        // 0 image name

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Works on the shell sub view directly, with no studio player check. The image name is
        // passed on as given.
        if ((funcParam.getArgFunction().size() == 1)) {
            String imageName = funcParam.getArgFunction().get(0);
            funcParam.getShellSubView().changeBackgroundImageWithCodeImage(
                    imageName);
        } else {
            funcParam.setErrorMessage("NODE_BACKGROUND_THEMEIMAGE args");
        }
    }

    public void functionUNISEARCH_REFRESH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_REFRESH iControlId doesGoNextPage
        // args
        // 0 iControlId
        // 1 doesGoNextPage

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // One or two arguments are accepted. The second is optional, and without it goNxtPage
        // stays false.
        if ((funcParam.getArgFunction().size() != 1)
                && (funcParam.getArgFunction().size() != 2)) {
            funcParam.setErrorMessage("UNISEARCH_REFRESH args");
        } else {
            boolean goNxtPage = false;
            // The flag is converted before the player check, so the second argument is parsed even
            // when there is no studio player and nothing gets refreshed.
            if (funcParam.getArgFunction().size() == 2)
                goNxtPage = SwingConvert.stringToBoolean(funcParam.getArgFunction().get(1));
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer()
                        .uniSearchRefresh(iControlId, goNxtPage);
            }
        }
    }

    /**
     * Takes no arguments and, like the other SHELL_ forms, clears results on the current shell sub
     * view.
     */
    public void functionSHELL_UNISEARCH_CLEARRESULT(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_CLEARRESULT [viewKey:..]
        // args
        // no args

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 0) {
            appliData.getShell().uniSearchClearResult(
                    funcParam.getShellSubView());
        } else {
            funcParam.setErrorMessage("SHELL_UNISEARCH_CLEARRESULT args");
        }
    }

    public void functionUNISEARCH_CLEARRESULT(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_CLEARRESULT iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs exactly one argument, the control id. Without a studio player nothing is cleared
        // and no error is set.
        if (funcParam.getArgFunction().size() == 1) {
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().uniSearchClearResult(iControlId);
            }
        } else {
            funcParam.setErrorMessage("UNISEARCH_CLEARRESULT args");
        }
    }

    public void functionSHELL_UNISEARCH_UPDATEROW(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_UPDATEROW operationClass operationId [viewKey:..]
        // args
        // 0 operationClass
        // 1 operationId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs both the operation class and the operation id. Both are passed to the shell as
        // strings, along with the current shell sub view.
        if (funcParam.getArgFunction().size() == 2) {
            String operationClass = funcParam.getArgFunction().get(0);
            String operationId = funcParam.getArgFunction().get(1);
            appliData.getShell().uniSearchUpdateRow(
                    funcParam.getShellSubView(), operationClass, operationId);
        } else {
            funcParam.setErrorMessage("SHELL_UNISEARCH_UPDATEROW args");
        }
    }



    public void functionSHELL_UNISEARCH_EXPORT(SwingScriptFunctionParam param) {

        // Set before the argument check, so the caller sees a number type even when the call
        // fails.
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        ArrayList<String> args = param.getArgFunction();
        int num=args.size();

        // SHELL_UNISEARCH_EXPORT(FILENAME, CSV_WITH_HEADER, CSV_FIELDSEPARATOR, CSV_TEXTDELIMITER, CSV_DECIMALSEPARATOR CSV_LINESEPARATOR, CSV_DATEFORMAT, CSV_NUMBERFORMAT, CSV_EXPORT_HIDDEN_COLUMNS)
        if ((num>=1 && num<=3) || (num>=6 && num<=10)) {
            progressView = SwingShellProgressView.newInstance(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExport", SwingLanguageKeys.App_CSVExport), SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportSearchingData", SwingLanguageKeys.App_SearchingData));
            // The fragment tag here is "swing_progressview", while the other export functions use
            // "progress_dialog".
            progressView.show(appliData.getActivity().getSupportFragmentManager(), "swing_progressview");

            boolean return_file = false;
            String fileName = args.get(0);
            // A header row is written unless a second argument turns it off. Hidden columns are
            // off and the row count is returned unless later arguments say otherwise.
            boolean csvWithHeader = num>1 ? SwingConvert.stringToBoolean(args.get(1)) : true;
            String csvFieldSeparator = num>2 ? args.get(2) : null;
            String csvTextDelimiter = num>3 ? args.get(3) : null;
            String csvDecimalSeparator = num>4 ? args.get(4) : null;
            String csvLineSeparator = num>5 ? args.get(5) : null;
            String csvDateFormat = num>6 ? args.get(6) : null;
            String csvNumberFormat = num>7 ? args.get(7) : null;
            boolean csvExportHiddenColumns = num>8 ? SwingConvert.stringToBoolean(args.get(8)) : false;
            // Only a tenth argument equal to "filePath", ignoring case, switches the result from
            // the row count to the file name. Any other text keeps the row count.
            if (num>9)    return_file = args.get(9).equalsIgnoreCase("filePath");

            ArrayList<SwingUniSearchDisplayColumnDefinition> array = appliData.getShell().uniSearchColumnDefinition(param.getShellSubView());
            ArrayList<SwingUniSearchDisplayColumnDefinition> columns = new ArrayList<SwingUniSearchDisplayColumnDefinition>();
            for (SwingUniSearchDisplayColumnDefinition item : array) {
                // Columns with a width of zero or less are left out of the list handed to the
                // exporter. Hidden columns still depend on csvExportHiddenColumns in the exporter.
                if (item.getColumnWidth() > 0) columns.add(item);
            }

            SwingDataTable dataTable = appliData.getShell().uniSearchDataTable(param.getShellSubView());

            if (dataTable !=null && progressView!=null)
                appliData.getActivity().runOnUiThread(()-> progressView.setTextStatus(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportCreatingFile", SwingLanguageKeys.App_GenerateFile)));

            if (dataTable!=null) {
                try {
                    boolean result = SwingCsvExporter.exportToCsvFile(dataTable, fileName, csvWithHeader, csvFieldSeparator, csvTextDelimiter, csvDecimalSeparator, csvLineSeparator, csvDateFormat, csvNumberFormat, appliData, columns, csvExportHiddenColumns);
                    // The result is set only when the exporter reports success. On a false result,
                    // neither a return value nor an error message is set. The count is taken from
                    // dataTable.rows, so 250 rows give "250" whatever columns were exported.
                    if (result) param.setReturnValue(!return_file ? SwingConvert.integerToString(dataTable.rows.size()) : fileName);
                } catch (Exception e) {
                    // Exporter failures are reported with the function name and a separator line
                    // in front of the short exception text, rather than thrown to the script.
                    param.setErrorMessage("SHELL_UNISEARCH_EXPORT\r\n-----\r\n"+ SwingDebug.getExceptionShortMsg(e));
                }
            }
            else {
                param.setErrorMessage("SHELL_UNISEARCH_EXPORT\r\n-----\r\nDataTable is null");
            }

            // Reached after both the success and the error paths, so the dialog opened above is
            // closed for every accepted argument count.
            progressView.dismiss();

        }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_EXPORT args");
        }

    }

    public void functionUNISEARCH_EXPORT(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        ArrayList<String> args = param.getArgFunction();
        int num=args.size();

        // UNISEARCH_EXPORT(SUBVIEW, FILENAME, CSV_WITH_HEADER, CSV_FIELDSEPARATOR, CSV_TEXTDELIMITER, CSV_DECIMALSEPARATOR CSV_LINESEPARATOR, CSV_DATEFORMAT, CSV_NUMBERFORMAT, CSV_EXPORT_HIDDEN_COLUMNS)
        if ((num>=2 && num<=4) || (num>=7 && num<=11)) {
            // Without a studio player nothing is exported and the "DataTable is null" message is
            // reported, even though no table was looked up.
            if (param.getStudioPlayer()!=null) {
                progressView = SwingShellProgressView.newInstance(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExport", SwingLanguageKeys.App_CSVExport), SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportSearchingData", SwingLanguageKeys.App_SearchingData));
                progressView.show(appliData.getActivity().getSupportFragmentManager(), "progress_dialog");

                boolean return_file = false;
                String subView = args.get(0);
                String fileName = args.get(1);
                boolean csvWithHeader = num>2 ? SwingConvert.stringToBoolean(args.get(2)) : true;
                String csvFieldSeparator = num>3 ? args.get(3) : null;
                String csvTextDelimiter = num>4 ? args.get(4) : null;
                String csvDecimalSeparator = num>5 ? args.get(5) : null;
                String csvLineSeparator = num>6 ? args.get(6) : null;
                String csvDateFormat = num>7 ? args.get(7) : null;
                String csvNumberFormat = num>8 ? args.get(8) : null;
                boolean csvExportHiddenColumns = num>9 ? SwingConvert.stringToBoolean(args.get(9)) : false;
                if (num>10)    return_file = args.get(10).equalsIgnoreCase("filePath");

                ArrayList<SwingUniSearchDisplayColumnDefinition> array = param.getStudioPlayer().uniSearchColumnDefinition(subView);
                ArrayList<SwingUniSearchDisplayColumnDefinition> columns = new ArrayList<SwingUniSearchDisplayColumnDefinition>();
                for (SwingUniSearchDisplayColumnDefinition item : array) {
                    if (item.getColumnWidth() > 0) columns.add(item);
                }

                SwingDataTable dataTable = param.getStudioPlayer().uniSearchDataTable(subView);

                if (dataTable !=null && progressView!=null)
                    appliData.getActivity().runOnUiThread(()-> progressView.setTextStatus(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportCreatingFile", SwingLanguageKeys.App_GenerateFile)));

                try {
                    boolean result = SwingCsvExporter.exportToCsvFile(dataTable, fileName, csvWithHeader, csvFieldSeparator, csvTextDelimiter, csvDecimalSeparator, csvLineSeparator, csvDateFormat, csvNumberFormat, appliData, columns, csvExportHiddenColumns);
                    if (result) param.setReturnValue(!return_file ? SwingConvert.integerToString(dataTable.rows.size()) : fileName);
                } catch (Exception e) {
                    param.setErrorMessage("UNISEARCH_EXPORT\r\n-----\r\n"+ SwingDebug.getExceptionShortMsg(e));
                }

            }
            else {
                param.setErrorMessage("UNISEARCH_EXPORT\r\n-----\r\nDataTable is null");
            }
            // Reached whether or not a studio player was present or the export threw.
            if (progressView!=null) progressView.dismiss();
        }
        else {
            param.setErrorMessage("UNISEARCH_EXPORT args");
        }
    }

    public void functionSQL_TO_CSV(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        ArrayList<String> args = param.getArgFunction();
        int num=args.size();

        // SQL_TO_CSV(FILENAME, SQL_QUERY, CSV_WITH_HEADER, CSV_FIELDSEPARATOR, CSV_TEXTDELIMITER, CSV_DECIMALSEPARATOR CSV_LINESEPARATOR, CSV_DATEFORMAT, CSV_NUMBERFORMAT)
        if ((num==2 || num==3 || num==4) || (num>=7 && num<=9)) {
            if (param.getStudioPlayer()!=null) {

                progressView = SwingShellProgressView.newInstance(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExport", SwingLanguageKeys.App_CSVExport), SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportSearchingData", SwingLanguageKeys.App_SearchingData));
                progressView.show(appliData.getActivity().getSupportFragmentManager(), "progress_dialog");

                String fileName = args.get(0);
                String query = args.get(1);
                boolean csvWithHeader = num>2 ? SwingConvert.stringToBoolean(args.get(2)) : true;
                String csvFieldSeparator = num>3 ? args.get(3) : null;
                String csvTextDelimiter = num>4 ? args.get(4) : null;
                String csvDecimalSeparator = num>5 ? args.get(5) : null;
                String csvLineSeparator = num>6 ? args.get(6) : null;
                String csvDateFormat = num>7 ? args.get(7) : null;
                String csvNumberFormat = num>8 ? args.get(8) : null;

                try {
                    // The query is built from the database field, while UNISEARCH_EXCOLS_ADD uses
                    // appliData.getDatabase(). A query that fails throws here, and is reported
                    // below like a failed export.
                    SwingDatabaseQuery dbQuery = database.databaseQueryFactoryWithQuery(query);
                    SwingDataTable dataTable = dbQuery.executeAdapterQuery();
                    // Language prefixes in the query result are translated before export, so the
                    // CSV receives the translated values.
                    dataTable.translateLngPrefix();

                    if (dataTable !=null && progressView!=null)
                        appliData.getActivity().runOnUiThread(()-> progressView.setTextStatus(SwingLanguage.getInstance().getTextWithKey("SwingScriptFunctionProcessor_mgCSVExportCreatingFile", SwingLanguageKeys.App_GenerateFile)));

                    // No column definition list is passed and hidden-column export is off. What
                    // gets written then depends only on the query result and the exporter.
                    boolean result = SwingCsvExporter.exportToCsvFile(dataTable, fileName, csvWithHeader, csvFieldSeparator, csvTextDelimiter, csvDecimalSeparator, csvLineSeparator, csvDateFormat, csvNumberFormat, appliData, null, false);
                    if (result) param.setReturnValue(fileName);
                } catch (Exception e) {
                    param.setErrorMessage("SQL_TO_CSV\r\n-----\r\n"+ SwingDebug.getExceptionShortMsg(e));
                }

            }
            else {
                param.setErrorMessage("SQL_TO_CSV\r\n-----\r\nDataTable is null");
            }
            if (progressView!=null) progressView.dismiss();
        }
        else {
            param.setErrorMessage("SQL_TO_CSV args");
        }
    }

    public void functionUNISEARCH_SETSELECTIONMODE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        // UNISEARCH_SETSELECTIONMODE(SUBVIEW, MODE)
        if (param.getArgFunction().size()==2) {
            if (param.getStudioPlayer()!=null) {
                String subView = param.getArgFunction().get(0);
                String mode = param.getArgFunction().get(1);
                param.getStudioPlayer().uniSearchSetSelectionMode(subView, mode);
            }
        }
        else {
            param.setErrorMessage("UNISEARCH_SETSELECTIONMODE args");
        }
    }

    public void functionSHELL_UNISEARCH_SETSELECTIONMODE(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        // SHELL_UNISEARCH_SETSELECTIONMODE(MODE)
        if (param.getArgFunction().size()==1) {
                String mode = param.getArgFunction().get(0);
                // The shell variants take the sub view from param.getShellSubView() instead of
                // from an argument, so they need one argument fewer than the studio player
                // versions.
                appliData.getShell().uniSearchSetSelectionMode(param.getShellSubView(), mode);
            }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_SETSELECTIONMODE args");
        }
    }

    public void functionUNISEARCH_EXCOLS_ADD(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        if (param.getArgFunction().size()==2 || param.getArgFunction().size()==3) {
            String subView = param.getArgFunction().get(0);
            String query = param.getArgFunction().get(1);
            // The height is 100 when the third argument is absent. The same 100 is handed to the
            // converter as its fallback value.
            int height = param.getArgFunction().size()==3 ? SwingConvert.stringToInteger(param.getArgFunction().get(2), 100) : 100;

            SwingDatabaseQuery dbQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(query);

            param.getStudioPlayer().unisearchAddExtendedColumns(subView, dbQuery, height);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_ADD args");
        }
    }

    public void functionUNISEARCH_EXCOLS_AUTOSIZE(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        if (param.getArgFunction().size()==1 || param.getArgFunction().size()==2) {
            String subView = param.getArgFunction().get(0);
            // Autosizing is switched on when the second argument is omitted.
            boolean autoSize = param.getArgFunction().size()==2 ? SwingConvert.stringToBoolean(param.getArgFunction().get(1)) : true;
            param.getStudioPlayer().uniSearchExtendedSetAutosizeColumns(subView, autoSize);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_AUTOSIZE args");
        }
    }

    public void functionUNISEARCH_EXCOLS_SETCELLTHEME(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        // Four or five arguments are accepted, but only the first four are read.
        if (param.getArgFunction().size()==4 || param.getArgFunction().size()==5) {
            String subView = param.getArgFunction().get(0);
            String columnID = param.getArgFunction().get(1);
            String rowID = param.getArgFunction().get(2);
            String themeName = param.getArgFunction().get(3);
            param.getStudioPlayer().uniSearchExtendedApplyCellTheme(subView, columnID, rowID, themeName);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_SETCELLTHEME args");
        }
    }

    public void functionUNISEARCH_EXCOLS_SETCELLBADGE(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        if (param.getArgFunction().size()==4) {
            String subView = param.getArgFunction().get(0);
            String columnID = param.getArgFunction().get(1);
            String rowID = param.getArgFunction().get(2);
            String badgeName = param.getArgFunction().get(3);
            param.getStudioPlayer().uniSearchExtendedSetBadge(subView, columnID, rowID, badgeName);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_SETCELLBADGE args");
        }
    }

    public void functionUNISEARCH_EXCOLS_ADDCELLTAG(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        // UNISEARCH_EXCOLS_ADDCELLTAG(SUBVIEW, COLUMNNAME, ROWID, TEXT, TEXTCOLOR, BACKGROUNDCOLOR, TAGNAME, TAGALIGN)
        if (param.getArgFunction().size()==7 || param.getArgFunction().size()==8) {
            String subView = param.getArgFunction().get(0);
            String columnID = param.getArgFunction().get(1);
            String rowID = param.getArgFunction().get(2);
            String text = param.getArgFunction().get(3);
            // Black text and a white background are the fallback colors handed to the converter.
            int textColor = SwingConvert.stringToUIColor(param.getArgFunction().get(4), Color.BLACK);
            int backgroundColor = SwingConvert.stringToUIColor(param.getArgFunction().get(5), Color.WHITE);
            String tagName = param.getArgFunction().get(6);

            // With seven arguments the tag is aligned LEFT.
            SwingUniSearchExtendedTagData.TagAlign align = param.getArgFunction().size()==8 ? SwingConvert.stringToExtendedTagAlign(param.getArgFunction().get(7)) : SwingUniSearchExtendedTagData.TagAlign.LEFT;

            SwingUniSearchExtendedTagData tagData = new SwingUniSearchExtendedTagData(text, tagName, textColor, backgroundColor, align);

            param.getStudioPlayer().uniSearchExtendedAddTag(subView, columnID, rowID, tagData);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_ADDCELLTAG args");
        }
    }

    public void functionUNISEARCH_EXCOLS_CELLTAGEXISTS(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size()==2) {
            String subView = param.getArgFunction().get(0);
            String rowID = param.getArgFunction().get(1);
            boolean exists = param.getStudioPlayer().uniSearchExtendedTagExists(subView, rowID);
            // The boolean is returned as "1" or "0" because the declared type is a number.
            param.setReturnValue(exists ? "1" : "0");
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_CELLTAGEXISTS args");
        }
    }

    public void functionUNISEARCH_EXCOLS_REMOVECELLTAG(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        if (param.getArgFunction().size()==2) {
            String subView = param.getArgFunction().get(0);
            String rowID = param.getArgFunction().get(1);
            param.getStudioPlayer().uniSearchExtendedRemoveTag(subView, rowID);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_REMOVECELLTAG args");
        }
    }

    public void functionUNISEARCH_EXCOLS_CLEARCELLTAGS(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.NONE);

        if (param.getArgFunction().size()==3) {
            String subView = param.getArgFunction().get(0);
            String columnID = param.getArgFunction().get(1);
            String rowID = param.getArgFunction().get(2);
            param.getStudioPlayer().uniSearchExtendedClearTags(subView, columnID, rowID);
        }
        else {
            param.setErrorMessage("UNISEARCH_EXCOLS_CLEARCELLTAGS args");
        }
    }

    public void functionUNISEARCH_SELECTEDVALUE(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // One or three arguments only, so two are rejected. With one argument, both column and row
        // are passed as null.
        if (param.getArgFunction().size()==1 || param.getArgFunction().size()==3) {
            String subView = param.getArgFunction().get(0);
            // Column and row come from positions 1 and 2 only when all three arguments are
            // present.
            String columnID = param.getArgFunction().size()==3 ? param.getArgFunction().get(1) : null;
            String rowID = param.getArgFunction().size()==3 ? param.getArgFunction().get(2) : null;
            param.setReturnValue(param.getStudioPlayer().uniSearchExtendedGetSelectedValue(subView, columnID, rowID));
        }
        else {
            param.setErrorMessage("UNISEARCH_SELECTEDVALUE args");
        }
    }

    public void functionUNISEARCH_CLEARSELECTION(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        // UNISEARCH_CLEARSELECTION(SUBVIEW)
        if (param.getArgFunction().size()==1) {
            String subView = param.getArgFunction().get(0);
            param.getStudioPlayer().uniSearchClearSelection(subView);
        }
        else {
            param.setErrorMessage("UNISEARCH_CLEARSELECTION args");
        }
    }

    public void functionSHELL_UNISEARCH_CLEARSELECTION(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        // SHELL_UNISEARCH_CLEARSELECTION()
        if (param.getArgFunction().size()==0) {
            // Takes no arguments at all; any argument makes the call fail.
            appliData.getShell().uniSearchClearSelection(param.getShellSubView());
        }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_CLEARSELECTION args");
        }
    }

    public void functionUNISEARCH_SELECTCELL(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        // UNISEARCH_SELECTCELL(SUBVIEW, COLUMNNAME, ROWID)
        if (param.getArgFunction().size()==3) {
            String subView = param.getArgFunction().get(0);
            String columnID = param.getArgFunction().get(1);
            String rowID = param.getArgFunction().get(2);
            param.getStudioPlayer().uniSearchSelectCell(subView, columnID, rowID);
        }
        else {
            param.setErrorMessage("UNISEARCH_SELECTCELL args");
        }
    }

    public void functionUNISEARCH_STARTSEARCH(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // UNISEARCH_STARTSEARCH(SUBVIEW, START)
        if (param.getArgFunction().size()==2) {
            String subView = param.getArgFunction().get(0);
            String start = param.getArgFunction().get(1);
            boolean result = param.getStudioPlayer().uniSearchStartSearch(subView, start);
            // The search result is returned as "1" or "0" because the declared type is a number.
            param.setReturnValue(result ? "1" : "0");
        }
        else {
            param.setErrorMessage("UNISEARCH_STARTSEARCH args");
        }
    }

    public void functionSHELL_UNISEARCH_STARTSEARCH(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // SHELL_UNISEARCH_STARTSEARCH(START)
        if (param.getArgFunction().size()==1) {
            String start = param.getArgFunction().get(0);
            // Same result mapping as UNISEARCH_STARTSEARCH, but the sub view comes from the shell.
            boolean result = appliData.getShell().uniSearchStartSearch(param.getShellSubView(), start);
            param.setReturnValue(result ? "1" : "0");
        }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_STARTSEARCH args");
        }
    }

    public void functionUNISEARCH_SETTHUMBNAILACTIONIMAGE(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size()==2) {
            String subView = param.getArgFunction().get(0);
            String imageName = param.getArgFunction().get(1);
            // "1" or "0" reports whether the image was applied.
            boolean result = param.getStudioPlayer().uniSearchSetThumbnailActionImage(subView, imageName);
            param.setReturnValue(result ? "1" : "0");
        }
        else {
            param.setErrorMessage("UNISEARCH_SETTHUMBNAILACTIONIMAGE args");
        }
    }

    public void functionSHELL_UNISEARCH_SETTHUMBNAILACTIONIMAGE(SwingScriptFunctionParam param) {

        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (param.getArgFunction().size()==1) {
            String imageName = param.getArgFunction().get(0);
            boolean result = appliData.getShell().uniSearchSetThumbnailActionImage(param.getShellSubView(), imageName);
            param.setReturnValue(result ? "1" : "0");
        }
        else {
            param.setErrorMessage("SHELL_UNISEARCH_SETTHUMBNAILACTIONIMAGE args");
        }
    }

	// ---------------------------------------------------------------------------------------------
	// region != Private properties
	// ---------------------------------------------------------------------------------------------
	// endregion != Private properties
	// ---------------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------------
	// region := UNISEARCH functions
	// ---------------------------------------------------------------------------------------------
	public void functionUNISEARCH_GET_VALUE(SwingScriptFunctionParam param) {
		// The player variant takes exactly one argument, a table name, and queries the studio
		// player. The SHELL_ variant below takes none and queries the shell's sub view.
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1 ) {
			String tableName = param.getArgFunction().get(0);
			param.setReturnValue(param.getStudioPlayer().uniSearchGetValue(tableName));
		} else {
			param.setErrorMessage("UNISEARCH_GET_VALUE args");
		}
	}

	public void functionSHELL_UNISEARCH_GET_VALUE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 0 ) {
			// This relies on appliData having a shell. No arguments are read.
			param.setReturnValue(appliData.getShell().uniSearchGetValue(param.getShellSubView()));
		} else {
			param.setErrorMessage("SHELL_UNISEARCH_GET_VALUE args");
		}
	}

	public void functionUNISEARCH_GETNBACTIVEFILTERS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1 ) {
			String tableName = param.getArgFunction().get(0);
			param.setReturnValue(param.getStudioPlayer().uniSearchGetNbActiveFilters(tableName));
		} else {
			param.setErrorMessage("UNISEARCH_GETNBACTIVEFILTERS args");
		}
	}

	public void functionSHELL_UNISEARCH_GETNBACTIVEFILTERS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 0 ) {
			param.setReturnValue(appliData.getShell().uniSearchGetNbActiveFilters(param.getShellSubView()));
		} else {
			param.setErrorMessage("SHELL_UNISEARCH_GETNBACTIVEFILTERS args");
		}
	}

	public void functionUNISEARCH_GETFILTER(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1 ) {
			String tableName = param.getArgFunction().get(0);
			param.setReturnValue(param.getStudioPlayer().uniSearchGetFilter(tableName));
		} else {
			param.setErrorMessage("UNISEARCH_GETFILTER args");
		}
	}

	public void functionSHELL_UNISEARCH_GETFILTER(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 0 ) {
			param.setReturnValue(appliData.getShell().uniSearchGetFilter(param.getShellSubView()));
		} else {
			param.setErrorMessage("SHELL_UNISEARCH_GETFILTER args");
		}
	}
	// endregion := UNISEARCH functions
	// ---------------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------------
	// region := CONTROL functions
	// ---------------------------------------------------------------------------------------------
	public void functionCONTROL_ADD(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() >= 2 && param.getArgFunction().size() <= 4 ) {
			String controlName = param.getArgFunction().get(0);
			String type = param.getArgFunction().get(1);
			// The argument count decides what is present. With 3 arguments, parent is the third
			// and weight stays "". With 4 arguments, both are set. With 2 arguments, both stay "".
			String parent = param.getArgFunction().size()==3 || param.getArgFunction().size()==4 ? param.getArgFunction().get(2) : "";
			String weight = param.getArgFunction().size()==4 ? param.getArgFunction().get(3) : "";

			SwingStudioPlayerIControlAdd controlAdd = new SwingStudioPlayerIControlAdd();
			controlAdd.setControlName(controlName);
			controlAdd.setType(type);
			controlAdd.setParent(parent);
			controlAdd.setWeight(weight);

			// The script thread waits until the control has been added on the UI thread. An
			// exception there is only logged, and no script error is set.
			new SwingBlockingOnUIRunnable(appliData, () -> {
				try {
					param.getStudioPlayer().addControlToLayout(controlAdd);
				} catch (Exception e) {
					debug.addDebug("Script", "ScriptFunctionProcessor","CONTROL_ADD",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
					e.printStackTrace();
				}
			}).startOnUiAndWait();
		} else {
			param.setErrorMessage("CONTROL_ADD args");
		}
	}

	public void functionCONTROL_SET_OPTIONS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			String controlName = param.getArgFunction().get(0);
			String options = param.getArgFunction().get(1);

			SwingStudioPlayerIControlOptions controlAddOption = new SwingStudioPlayerIControlOptions();
			controlAddOption.setControlName(controlName);
			controlAddOption.setOptions(options);

			// This blocks like CONTROL_ADD. Failures are logged only, and the script sees no
			// error.
			new SwingBlockingOnUIRunnable(appliData, () -> {
				try {
					param.getStudioPlayer().addControlOptions(controlAddOption);
				} catch (Exception e) {
					debug.addDebug("Script", "ScriptFunctionProcessor","CONTROL_SET_OPTIONS",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
					e.printStackTrace();
				}
			}).startOnUiAndWait();
		} else {
			param.setErrorMessage("CONTROL_SET_OPTIONS args");
		}
	}

	public void functionCONTROL_SET_SCRIPT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 3) {
			String controlName = param.getArgFunction().get(0);
			String event = param.getArgFunction().get(1);
			String script = param.getArgFunction().get(2);

			SwingStudioPlayerView studioPlayer = param.getStudioPlayer();
			// This runs on the script thread, not the UI thread. A missing studio player is
			// ignored without an error.
			if (studioPlayer != null) {
				studioPlayer.addControlScript(controlName, event, script);
			}
		} else {
			param.setErrorMessage("CONTROL_SET_SCRIPT args");
		}
	}
	// endregion := CONTROL functions
	// ---------------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------------
	// region := DYNAMICFIELDS functions
	// ---------------------------------------------------------------------------------------------
	public void functionDYNAMICFIELDS_LOAD(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2 ) {
			String storageTypes = param.getArgFunction().get(0);
			String tableName = param.getArgFunction().get(1);

			if (param.getStudioPlayer() != null) {
				try {
					param.getStudioPlayer().dynamicFieldsLoad(storageTypes, tableName);
				} catch (Exception e) {
					e.printStackTrace();
					// The exception message becomes the script error. With no studio player the
					// call does nothing.
					param.setErrorMessage(e.getMessage());
				}
			}
		} else {
			param.setErrorMessage("DYNAMICFIELDS_LOAD args");
		}
	}

	public void functionDYNAMICFIELDS_SAVE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 1) {
			String tableName = param.getArgFunction().get(0);
			SwingError swingError = new SwingError();

			// With no studio player, neither a return value nor an error is set.
			if (param.getStudioPlayer() != null) {
				boolean ret = param.getStudioPlayer().dynamicFieldsSave(tableName, swingError);
				// An error is passed to the script, but the "1"/"0" result is still set.
				if (swingError.getError() != null) {
					param.setErrorMessage(swingError.getError().getMessage());
				}
				param.setReturnValue(ret ? "1" : "0");
			}
		} else {
			param.setErrorMessage("DYNAMICFIELDS_SAVE args");
		}
	}

	public void functionDYNAMICFIELDS_EXISTS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 1) {
			// check if field 'storageType' exists in table 'sw_sys_metacolumn'
			String sqlQuery = null;
			String ret = "0";
			// Without the storageType column the query would fail, so the answer is "0" without
			// querying.
			if (database.columnExists("storageType","sw_sys_metacolumn")) {
				String tableName = param.getArgFunction().get(0);
				// escape quotes so the name stays inside the SQL string literal
				String escapedTableName = tableName == null ? null : tableName.replace("'", "''");
				// check if at least one record exists in table 'sw_sys_metacolumn' for the table 'tableName' with storage type 1
				sqlQuery = String.format("SELECT COUNT(*) > 0 "
						+ "FROM sw_sys_metacolumn mc INNER JOIN sw_sys_metatable mt ON mt.metatable_ID = mc.metatable_ID "
						+ "WHERE lower(mt.schemaTable) = lower('%s') AND mc.storageType = 1",
						escapedTableName);
				ret = database.executeScalarQueryWithString(sqlQuery);
				// A null scalar result is reported as "0" so the script always gets a number.
				if (ret == null){
					ret = "0";
				}
			}

			param.setReturnValue(ret);
		} else {
			param.setErrorMessage("DYNAMICFIELDS_EXISTS args");
		}
	}
	// endregion := DYNAMICFIELDS functions
	// ---------------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------------
	// region := NAVIGATIONBAR functions
	// ---------------------------------------------------------------------------------------------
	public void functionNAVIGATIONBAR_BUTTONVISIBLE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() <= 2) {
			SwingNavigationBarView navigationBar = null;
			// The shell sub view's bar wins when it has one. The studio player's bar is only the
			// fallback.
			if (param.getShellSubView() != null && param.getShellSubView().getNavigationBar() != null) {
				navigationBar = param.getShellSubView().getNavigationBar();
			} else if (param.getStudioPlayer() != null) {
				navigationBar = param.getStudioPlayer().getNavigationBar();
			}

			if (navigationBar != null) {
				// With one argument the call is a query: "0" means hidden and "1" means visible.
				// Otherwise the button's visibility is changed.
				if (param.getArgFunction().size() == 1) {
					// query
					boolean isHidden = navigationBar.getButtonHidden(param.getArgFunction().get(0));
					if (isHidden) {
						param.setReturnValue("0");
					} else {
						param.setReturnValue("1");
					}
				} else {
					// change visibility
					if ("BT_SHELL_TOOLBOX".equals(param.getArgFunction().get(0))) {
						// set toolbox visibility
						boolean visible = SwingConvert.stringToBoolean(param.getArgFunction().get(1));
						appliData.getShell().getShellMainView().setButtonToolboxVisibility(!visible);
						// set button visibility for all opened screens
						for( SwingNavigationView navigationView : appliData.getShell().getShellMainView().getViewStack()) {
							navigationView.getNavigationBar().setButtonVisible(param.getArgFunction());
						}
					} else {
						navigationBar.setButtonVisible(param.getArgFunction());
					}
				}
			}
		} else {
			param.setErrorMessage("NAVIGATIONBAR_BUTTONVISIBLE args");
		}
	}
	public void functionNAVIGATIONBAR_SETBUTTONTITLE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2) {
			SwingNavigationBarView navigationBar = null;
			if (param.getShellSubView() != null && param.getShellSubView().getNavigationBar() != null) {
				navigationBar = param.getShellSubView().getNavigationBar();
			} else if (param.getStudioPlayer() != null) {
				navigationBar = param.getStudioPlayer().getNavigationBar();
			}
			if (navigationBar != null) {
				// The lambda's anonymous class needs a final local. navigationBar is assigned more
				// than once, so it cannot be captured directly.
				final SwingNavigationBarView navigationBarTmp = navigationBar;

				// run on ui thread
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					@Override
					public void onRunOnUIThread() {
						try {
							navigationBarTmp.setButtonTitle(param.getArgFunction());
						} catch (Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor","NAVIGATIONBAR_SETBUTTONTITLE",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							e.printStackTrace();
						}
					}
				}).startOnUiAndWait();
			}
		} else {
			param.setErrorMessage("NAVIGATIONBAR_SETBUTTONTITLE args");
		}
	}
	// endregion := NAVIGATIONBAR functions
	// ---------------------------------------------------------------------------------------------


	// ---------------------------------------------------------------------------------------------
	// region := BARCODESCANNER functions
	// ---------------------------------------------------------------------------------------------
	public void functionBARCODESCANNER_CONNECT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 1) {
			if (appliData.getBarcodeScannerManager() != null) {
				final String scannerTypeStr = param.getArgFunction().get(0);
				if (scannerTypeStr != null && SwingBarcodeScannerType.NFC.name().equals(scannerTypeStr)) {
					// On a device without NFC the script gets false at once and no connect is
					// attempted.
					if (!SwingDeviceInfo.isNfcAvailable(appliData.getActivity())) {
						param.setReturnValue(SwingConvert.booleanToString(false));
						return;
					}

					// NFC is enabled before polling, so the resume wait below is for the activity
					// coming back after that call.
					appliData.getBarcodeScannerManager().enableNfc();

					// wait for the activity to resume
					boolean activityHasResumed = appliData.getActivity().hasResumed();
					boolean isNfcEnabled = appliData.getBarcodeScannerManager().isNfcEnabled();
					// This loop polls without sleeping until the activity reports it has resumed.
					// isNfcEnabled keeps the value read on the last pass, so the check below sees
					// the NFC state from the moment the activity resumed, not from before
					// enableNfc.
					while(!activityHasResumed) {
						isNfcEnabled = appliData.getBarcodeScannerManager().isNfcEnabled();
						activityHasResumed = appliData.getActivity().hasResumed();
					}
					if (!isNfcEnabled) {
						param.setReturnValue(SwingConvert.booleanToString(false));
						return;
					}
				}

				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					@Override
					public void onRunOnUIThread() {
						try {
							appliData.getBarcodeScannerManager().connectWithScannerTypeStr(scannerTypeStr);
						} catch(Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor","BARCODESCANNER_CONNECT",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{functionBARCODESCANNER_CONNECT}",e);
						}
					}
				}).startOnUiAndWait();

				// The result is read after the UI call has finished. A connect that threw is only
				// logged, so the script sees whatever isConnected reports then.
				param.setReturnValue(SwingConvert.booleanToString(appliData.getBarcodeScannerManager().isConnected()));
			}
		} else {
			param.setErrorMessage("BARCODESCANNER_CONNECT args");
		}
	}

	public void functionBARCODESCANNER_DISCONNECT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 0) {
			// Without a scanner manager the call does nothing and sets no error.
			if (appliData.getBarcodeScannerManager() != null) {
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					@Override
					public void onRunOnUIThread() {
						try {
							appliData.getBarcodeScannerManager().disconnectDevice();
						} catch(Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor","BARCODESCANNER_DISCONNECT",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							e.printStackTrace();
						}
					}
				}).startOnUiAndWait();
			}
		} else {
			param.setErrorMessage("BARCODESCANNER_DISCONNECT args");
		}
	}

	public void functionBARCODESCANNER_ISCONNECTED(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
		if (param.getArgFunction().size() == 0) {
			// A missing scanner manager reads as not connected.
			param.setReturnValue(SwingConvert.booleanToString((appliData.getBarcodeScannerManager() != null && appliData.getBarcodeScannerManager().isConnected())));
		} else {
			param.setErrorMessage("BARCODESCANNER_ISCONNECTED args");
		}
	}

	public void functionBARCODESCANNER_SCAN(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 0) {
			if (appliData.getBarcodeScannerManager() != null) {
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					@Override
					public void onRunOnUIThread() {
						try {
							appliData.getBarcodeScannerManager().scan();
						} catch(Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor","BARCODESCANNER_SCAN",SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							e.printStackTrace();
						}
					}
				}).startOnUiAndWait();
			}
		} else {
			param.setErrorMessage("BARCODESCANNER_SCAN args");
		}
	}

	public void functionBARCODESCANNER_ASKBARCODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if (param.getArgFunction().size() == 1) {
			String label = param.getArgFunction().get(0);
			String previousScanCode = appliData.getBarcodeScannerManager().getScriptCodeOnScan();

			// disable previous script code on scan
			appliData.getBarcodeScannerManager().setScriptCodeOnScan("");

			if (appliData.getBarcodeScannerManager().getScannerType() == SwingBarcodeScannerType.NFC
					|| appliData.getBarcodeScannerManager().getScannerType() == SwingBarcodeScannerType.ZebraAndroid) {
				// Cleared before the wait so a code left from an earlier request is never
				// returned.
				barCodeId = null;
				// When the scanner is not connected, the error is only logged and the script gets
				// no return value.
				if (!appliData.getBarcodeScannerManager().isConnected()) {
					debug.addDebug("Script", "ScriptFunctionProcessor","BARCODESCANNER_ASKBARCODE","Barcode scanner is not connected", null, SwingDebugLogLevel.ERROR, appliData.getActivity());
				} else {
					// The lock is set up before the scan is posted and waited on after it, so the
					// script thread blocks until the lock is released.
					initNewScriptThreadLock();
					// The listener is added before the scan is posted so the result of this scan
					// can reach it.
					appliData.getBarcodeScannerManager().addBarcodeScannerListener(this);
					appliData.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							appliData.getBarcodeScannerManager().scan();
						}
					});
					waitForScriptThreadUnlock();
					if (barCodeId != null) {
						param.setReturnValue(barCodeId);
						barCodeId = null;
					}
				}
			} else {
				// Other scanner types fall back to an edition control. Its arguments are the label
				// and the "barcode" type.
				final ArrayList<String> controlEditionParam = new ArrayList<String>();
				controlEditionParam.add(label);
				controlEditionParam.add("barcode");

				initNewScriptThreadLock();
				appliData.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						editionStart(controlEditionParam);
					}
				});
				waitForScriptThreadUnlock();
				// A value is returned only when the edition was validated. Otherwise the script
				// gets no return value.
				if (controlEditionIsValidated) {
					param.setReturnValue(controlEdition.getValue());
				}

				// release edition control
				if (controlEdition != null) {
					// The edition control is released on the UI thread after the script thread has
					// resumed. This happens whether or not the edition was validated.
					appliData.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							controlEdition.release();
						}
					});
				}
			}

			// restore old script code on scan
			appliData.getBarcodeScannerManager().setScriptCodeOnScan(previousScanCode);

		} else {
			param.setErrorMessage("BARCODESCANNER_ASKBARCODE args");
		}
	}
	// endregion := BARCODESCANNER functions
	// ---------------------------------------------------------------------------------------------

    //region --------------- Lifecycle data ---------------------------------------
    //endregion --------------- Lifecycle data ---------------------------------------

    //region --------------- Class data ---------------------------------------
    //endregion --------------- Class data ---------------------------------------
	//----------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------

	public void functionBARCODESCANNER_ASKCAMERABARCODE(SwingScriptFunctionParam param) {
		/*
		 * Opens the camera for a barcode reading
		 * An optional string parameter gives the allowed barcode formats
		 */

		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		// Zero arguments scan in the default mode, one argument restricts the allowed formats, and
		// more arguments are an error.
		if (param.getArgFunction().size() <= 1) {
			// Clear the previous reading so a cancelled scan returns an empty string instead of
			// the last barcode.
			if (barcodeFromCamera != null)
				barcodeFromCamera = null;

            // The lock is set up before the scan activity starts, so the wait below has something
            // to block on when the result comes back.
            initNewScriptThreadLock();
            
			Intent intent = new Intent(
					"com.google.zxing.client.android.SCAN");

			if (param.getArgFunction().size() == 1)
			{
				intent.putExtra("SCAN_FORMATS", param.getArgFunction().get(0));
			}
			else
			{
				intent.putExtra("SCAN_MODE", "SCAN_MODE");
			}

			// Calculate the camera preview size
			int orientation = appliData.getActivity().getResources().getConfiguration().orientation;
			// A screen diagonal under 7 inches counts as a smartphone.
			boolean isSmartPhone = (SwingDeviceInfo.getScreenDiagonalInch(appliData.getActivity()) < 7) ? true : false;

			// Portrait smartphones get 80% of the screen height as scan width, all others 70% of
			// the screen width. The height is 150 dp in both cases. A portrait phone 2000 px tall
			// gets a scan area 1600 px wide.
			if ((orientation == Configuration.ORIENTATION_PORTRAIT) && (isSmartPhone))
			{
				// SmartPhone in portrait
				intent.putExtra("SCAN_WIDTH", (int) (SwingDeviceInfo.getScreenHeight(appliData.getActivity().getWindowManager()) * 0.80));
				intent.putExtra("SCAN_HEIGHT", SwingConvert.dpValueOf(150, appliData.getActivity()));
			}
			else
			{
				// Tablet or SmartPhone in landscape
				intent.putExtra("SCAN_WIDTH", (int) (SwingDeviceInfo.getScreenWidth(appliData.getActivity().getWindowManager()) * 0.70));
				intent.putExtra("SCAN_HEIGHT", SwingConvert.dpValueOf(150, appliData.getActivity()));
			}

            // Add the script as listener for the intent events
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);

			appliData.getShell().getShellMainView().startActivityForResult(intent, 257);
			isScanning = true;

			// The resume will be done on intent result
            waitForScriptThreadUnlock();

			// A null reading, as after a cancelled scan, is returned as an empty string.
			if (barcodeFromCamera != null)
				param.setReturnValue(barcodeFromCamera);
			else
				param.setReturnValue("");
		} else
			param.setErrorMessage("BARCODESCANNER_ASKCAMERABARCODE args");

		return;
	}

	public void functionBARCODESCANNER_SETSCRIPT_ONSCAN (SwingScriptFunctionParam param) {
		/*
		 * This function define a script to execute when scanner reads a scaned data
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			// With no scanner manager the call does nothing and sets no error.
			if (appliData.getBarcodeScannerManager() != null)
			{
                final String scriptCode = param.getArgFunction().get(0);

			    // Unlike the connect, disconnect and low battery setters, this one runs on the UI
			    // thread while the script thread waits. An exception there is logged and not
			    // reported to the script.
			    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            appliData.getBarcodeScannerManager().setScriptCodeOnScan(scriptCode);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "BARCODESCANNER_SETSCRIPT_ONSCAN", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
			}
		} else
			param.setErrorMessage("BARCODESCANNER_SETSCRIPT_ONSCAN args");

		return;
	}


	public void functionBARCODESCANNER_SETSCRIPT_ONCONNECT (SwingScriptFunctionParam param) {
		/*
		 * This function define a script to execute when scanner is connect
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			if (appliData.getBarcodeScannerManager() != null)
			{
				final String scriptCode = param.getArgFunction().get(0);

				appliData.getBarcodeScannerManager().setScriptCodeOnConnect(scriptCode);
			}
		} else
			param.setErrorMessage("BARCODESCANNER_SETSCRIPT_ONCONNECT args");

		return;
	}


	public void functionBARCODESCANNER_SETSCRIPT_ONDISCONNECT (SwingScriptFunctionParam param) {
		/*
		 * This function define a script to execute on scanner disconnection
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			if (appliData.getBarcodeScannerManager() != null)
			{
				final String scriptCode = param.getArgFunction().get(0);

				appliData.getBarcodeScannerManager().setScriptCodeOnDisconnect(scriptCode);
			}
		} else
			param.setErrorMessage("BARCODESCANNER_SETSCRIPT_ONDISCONNECT args");

		return;
	}


	public void functionBARCODESCANNER_SETSCRIPT_ONLOWBATTERY (SwingScriptFunctionParam param) {
		/*
		 * This function define a script to execute when the scanner is in low battery
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			if (appliData.getBarcodeScannerManager() != null)
			{
				final String scriptCode = param.getArgFunction().get(0);

				appliData.getBarcodeScannerManager().setScriptCodeOnLowBattery(scriptCode);
			}
		} else
			param.setErrorMessage("BARCODESCANNER_SETSCRIPT_ONLOWBATTERY args");

		return;
	}

	public void functionBARCODESCANNER_SENDTEXT (SwingScriptFunctionParam param) {
		/*
		 * This function send a text to the scanner to display it
		 */
		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			if (appliData.getBarcodeScannerManager() != null)
			{
				final String text = param.getArgFunction().get(0);
				// The text is sent on the UI thread while the script thread waits; a failure is
				// only logged.
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                    @Override
                    public void onRunOnUIThread() {
                        try {
                            appliData.getBarcodeScannerManager().sendTextToDevice(text);
                        } catch (Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "BARCODESCANNER_SENDTEXT", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
			}
		} else
			param.setErrorMessage("BARCODESCANNER_SENDTEXT args");

		return;
	}

	public void functionBARCODE_TO_BASE64(SwingScriptFunctionParam param) {
		/*
		 * This function encode a string in a barcode and transform it in a encoded base 64 PNG image
		 * Parameters: data, barcode format, width and optional height
		 */

		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		if ((param.getArgFunction().size() == 3) || (param.getArgFunction().size() == 4))
		{
			// Without a scanner manager no image is produced and no error is set, even though
			// encoding does not use the manager.
			if (appliData.getBarcodeScannerManager() != null)
			{
				String data = param.getArgFunction().get(0);
				BarcodeFormat type;
				try {
					// valueOf needs the exact enum constant name, such as "QR_CODE". Any other
					// spelling throws, becomes null and is reported as a bad barcode type below.
					type = BarcodeFormat.valueOf(param.getArgFunction().get(1));
				} catch (IllegalArgumentException e) {
					type = null;
				}

				if (type == null)
				{
					param.setErrorMessage("BARCODE_TO_BASE64 bad barcode type: " + param.getArgFunction().get(1));
				}
				else
				{
					// Width falls back to 600 when the argument is not an integer. Without a
					// fourth argument the height is a third of the width, e.g. 600 gives 200.
					int width = SwingConvert.stringToInteger(param.getArgFunction().get(2), 600);
					int height = (param.getArgFunction().size() == 4) ? SwingConvert.stringToInteger(param.getArgFunction().get(3)) : width / 3;

					try {
						// The encoder may return a matrix larger than requested when the symbol
						// needs more room, so the pixel buffer is sized from the result, not from
						// width and height.
						BitMatrix result = new MultiFormatWriter().encode(data, type, width, height);
						int wB = result.getWidth();
						int hB = result.getHeight();
						int[] pixels = new int[wB * hB];
						for (int y = 0; y < hB; y++) {
							int offset = y * wB;
							for (int x = 0; x < wB; x++) {
								pixels[offset + x] = result.get(x, y) ? Color.BLACK: Color.WHITE;
							}
						}
						Bitmap bitmap = Bitmap.createBitmap(wB, hB, Bitmap.Config.ARGB_8888);
						bitmap.setPixels(pixels, 0, wB, 0, 0, wB, hB);

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 100 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						byte[] data1 = bos.toByteArray();

						param.setReturnValue(SwingConvert.dataToBase64String(data1));
					} catch (WriterException e) {
						e.printStackTrace();
					}
				}
			}
		} else
			param.setErrorMessage("BARCODE_TO_BASE64 args");

		return;
	}

	public void functionFILE_INI_NEW(SwingScriptFunctionParam param) {
		/*
		 * This function allocate space for an ini file and affect a code for it
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 1)
		{
			String code = param.getArgFunction().get(0);

			// Creating under an existing code discards the previous ini for that code.
			if (param.getIniFiles().get(code) != null)
			{
				param.getIniFiles().remove(code);
			}

			SwingIniFile ini = new SwingIniFile();
			param.getIniFiles().put(code, ini);
		} else
			param.setErrorMessage("FILE_INI_NEW args");

		return;
	}


	public void functionFILE_INI_LOAD(SwingScriptFunctionParam param) {
		/*
		 * This function load an ini file with a code
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2)
		{
			String code = param.getArgFunction().get(0);
			String fileName = param.getArgFunction().get(1);

			if (SwingFile.fileExists(fileName) == true)
			{
				// Load the data from file
				Exception error = null;
				String data = null;
				try {
					// The bytes are decoded with the platform default charset, the same one
					// getBytes uses in FILE_INI_SAVE.
					data = new String (SwingFile.fileToData(fileName));
				} catch (Exception e) {
					error = e;
				}
				
				// The existing ini under this code is replaced only after a successful read. A
				// missing or unreadable file leaves it as it was.
				if (error == null)
				{
					if (param.getIniFiles().get(code) != null)
					{
						param.getIniFiles().remove(code);
					}

					SwingIniFile ini = new SwingIniFile(data);
					param.getIniFiles().put(code, ini);
				} else {
					param.setErrorMessage(String.format("FILE_INI_LOAD\n-----\n%s", error));
				} 
			} else {
				param.setErrorMessage(String.format("FILE_INI_LOAD\n-----\n%s %s", "File not found", fileName));
			}
		} else
			param.setErrorMessage("FILE_INI_LOAD args");

		return;
	}

	public void functionFILE_INI_SAVE(SwingScriptFunctionParam param) {
		/*
		 * This function save an ini file data with a code
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2)
		{
			String code = param.getArgFunction().get(0);
			String fileName = param.getArgFunction().get(1);

			SwingIniFile ini = param.getIniFiles().get(code);
			if (ini != null)
			{
				String data = ini.getDataString();

				try {
					SwingFile.dataToFile(fileName, data.getBytes());
				} catch (Exception e) {
					// The message carries the whole stack trace of the failure.
					param.setErrorMessage(String.format("FILE_INI_SAVE\n-----\n%s %s : %s", "Error while saving to file", fileName, Arrays.toString(e.getStackTrace())));
				}
			} else
				param.setErrorMessage(String.format("FILE_INI_SAVE\n-----\n%s : %s", "Code not found", code));
		} else
			param.setErrorMessage("FILE_INI_SAVE args");

		return;
	}


	public void functionFILE_INI_ADDSECTION(SwingScriptFunctionParam param) {
		/*
		 * This function add a section in the ini file corresponding to the code
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2)
		{
			String code = param.getArgFunction().get(0);
			String sectionName = param.getArgFunction().get(1);

			SwingIniFile ini = param.getIniFiles().get(code);
			if (ini != null)
			{
				ini.addSection(sectionName);
			} else
				param.setErrorMessage(String.format("FILE_INI_ADDSECTION\n-----\n%s : %s", "Code not found", code));
		} else
			param.setErrorMessage("FILE_INI_ADDSECTION args");

		return;
	}

	public void functionFILE_INI_DELETESECTION(SwingScriptFunctionParam param)
	{
		/*
		 * This function delete a section in the ini file corresponding to the code. 
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 2)
		{
			String code = param.getArgFunction().get(0);
			String sectionName = param.getArgFunction().get(1);

			SwingIniFile ini = param.getIniFiles().get(code);
			if (ini != null)
			{
				ini.deleteSection(sectionName);
			} else
				param.setErrorMessage(String.format("FILE_INI_DELETESECTION\n-----\n%s : %s", "Code not found", code));
		} else
			param.setErrorMessage("FILE_INI_DELETESECTION args");

		return;

	}



	public void functionFILE_INI_GETVALUE(SwingScriptFunctionParam param) {
		/*
		 * This function returns the value of the key in section in the ini file corresponding to the code
		 */

		param.setReturnType(SwingScriptKeywords.FIELD_STRING);
		// Arguments are code, section, key and a default value.
		if (param.getArgFunction().size() == 4)
		{
			String code = param.getArgFunction().get(0);
			String sectionName = param.getArgFunction().get(1);
			String key = param.getArgFunction().get(2);

			SwingIniFile ini = param.getIniFiles().get(code);
			if (ini != null)
			{
				param.setReturnValue(ini.getValueForKey(key, sectionName));
			} else
				param.setErrorMessage(String.format("FILE_INI_GETVALUE\n-----\n%s : %s", "Code not found", code));

			// The fourth argument is the default. It is returned when the key is missing, and also
			// when the code is unknown, alongside the error message.
			if (param.getReturnValue() == null)
				param.setReturnValue(param.getArgFunction().get(3));

		} else
			param.setErrorMessage("FILE_INI_GETVALUE args");

		return;
	}


	public void functionFILE_INI_SETVALUE(SwingScriptFunctionParam param) {
		/*
		 * This function change the value of the key in section in the ini file corresponding to the code
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		// Arguments are code, section, key and the new value.
		if (param.getArgFunction().size() == 4)
		{
			String code = param.getArgFunction().get(0);
			String sectionName = param.getArgFunction().get(1);
			String key = param.getArgFunction().get(2);
			String value = param.getArgFunction().get(3);

			SwingIniFile ini = param.getIniFiles().get(code);
			if (ini != null)
			{
				// A false result means the section does not exist; the error names the section.
				if (ini.setValue(value, key, sectionName) == false)
					param.setErrorMessage(String.format("FILE_INI_SETVALUE\n-----\n%s : %s", "Section not found", sectionName));
			} else
				param.setErrorMessage(String.format("FILE_INI_SETVALUE\n-----\n%s : %s", "Code not found", code));

		} else
			param.setErrorMessage("FILE_INI_SETVALUE args");

		return;
	}


	public void functionMIRRORCLIENT_START(SwingScriptFunctionParam param) {
		/*
		 * This function start the mirrorclient treatment
		 */

		param.setReturnType(SwingScriptKeywords.NONE);
		if (param.getArgFunction().size() == 4)
		{
			String type = param.getArgFunction().get(0);
			String login = param.getArgFunction().get(1);
			String password = param.getArgFunction().get(2);
			String jwt = param.getArgFunction().get(3);

			// The engine is started here and this class keeps no reference to it.
			SwingMirrorClientEngine mirrorEngine = new SwingMirrorClientEngine(jwt, login, password, SwingConvert.stringToMirrorClientType(type), appliData);
			mirrorEngine.startTreatment();
		} else
			param.setErrorMessage("MIRRORCLIENT_START args");

		return;
	}


    public void functionMIRROR_ADDUPDATE_DOC(SwingScriptFunctionParam param) {
        /*
         * This function add or update an element in the mirrorclient transfert table
         * First parameter can be filename or gestiondocID depending on what is available
         */

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 3) {
            try {
                // Find the file name
                String type = param.getArgFunction().get(0);
                String value = param.getArgFunction().get(1);
                String transfertDirection = param.getArgFunction().get(2);
                String fileName = "";
                String gestionDocId = "";

                // The type match ignores case and only the spelling "gestioondoc_id" triggers a
                // lookup. Any other type takes the value as a document ID without one, so fileName
                // stays empty and the call ends with "Undefined fileName".
                if (type.equalsIgnoreCase("filename")) {
                    fileName = value;
                } else if (type.equalsIgnoreCase("gestioondoc_id")) {
                    gestionDocId = value;
                    // Single quotes are doubled to keep the ID inside the SQL literal, e.g. a'b
                    // becomes a''b.
                    String filterDocList = "SELECT fichier FROM sw_data_gestiondoc WHERE gestiondoc_ID = '" + String.valueOf(gestionDocId).replace("'", "''") + "'";
                    // The scalar query may give null; the check below treats null like an empty
                    // name.
                    fileName = database.executeScalarQueryWithString(filterDocList);
                } else {
                    gestionDocId = value;
                }

                // Check data
                if ((fileName != null) && (fileName.length() > 0)) {
                    // read the table
                    SwingDbGenericTable mirrorclientTransfer = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(),
                            "sw_data_mirrorclienttransfert", appliData.getActivity());
                    // The table is created if needed before it is read; if that fails the call
                    // stops with an error.
                    if (mirrorclientTransfer.createMainTable()) {
                        SwingError error = new SwingError();
                        if (mirrorclientTransfer.fillWithWhereConstraint("filename = '" + fileName.replace("'", "''") + "' AND transfertDirection = '" + String.valueOf(transfertDirection).replace("'", "''") + "'", null, null, null)) {
                            SwingDataRow mgTransfertRow = null;
                            // Exactly one row for this file and direction is updated in place. No
                            // match, or several matches, leads to a new row being added instead.
                            if (mirrorclientTransfer.getTable().rows.size() == 1)
                                mgTransfertRow = mirrorclientTransfer.getTable().firstRow();
                            else
                                mgTransfertRow = mirrorclientTransfer.newRow();

                            if (mgTransfertRow != null) {
                                // The returned value is the row's first field, read before the
                                // fields below are written, so for a new row it holds whatever
                                // newRow put there.
                                param.setReturnValue(mgTransfertRow.fieldValueAsStringAtIndex(0));

                                mgTransfertRow.setFieldValueByName("filename", fileName);
                                mgTransfertRow.setFieldValueByName("transfertDirection", transfertDirection);
                                // Each add or update resets the status to 0.
                                mgTransfertRow.setFieldValueByName("statut", 0);
                                // The document ID is written only when the database accepts it as
                                // valid.
                                if (database.isValidID(gestionDocId))
                                    mgTransfertRow.setFieldValueByName("gestiondoc_ID", gestionDocId);

                                // The row found is updated; only a new row is added.
                                boolean saved = mirrorclientTransfer.getTable().rows.size() == 1 ? mirrorclientTransfer.updateRow(mgTransfertRow, error) : mirrorclientTransfer.addRow(mgTransfertRow, error);
                                if (!saved || !mirrorclientTransfer.flush(error))
                                    param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\n" + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError) + " : " + SwingDebug.getExceptionShortMsg(error.getError()));
                            } else
                                param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\n" + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableNewRowError", SwingLanguageKeys.App_mgGenericTableNewRowError));
                        } else
                            param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\n" + SwingDebug.getExceptionShortMsg(error.getError()));
                    } else {
                        param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\n" + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError) + " : sw_data_mirrorclienttransfert");
                    }
                } else {
                    param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\nUndefined fileName");
                }
            } catch (Exception e) {
                param.setErrorMessage("MIRROR_ADDUPDATE_DOC\n-----\n" + SwingDebug.getExceptionShortMsg(e));
            }
        } else
            param.setErrorMessage("MIRROR_ADDUPDATE_DOC args");

        return;
    }

    public void functionMIRROR_IMPORTFOLDER(SwingScriptFunctionParam param) {
	    // Return the mirrorclient import folder
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1) {
            String[] args = new String[] {param.getArgFunction().get(0)};

            // The code is bound as a query parameter. With no matching row the return value stays
            // unset.
            SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery("SELECT importFolder FROM sw_data_mirrorclientconfig WHERE codeMirrorclientconfig = ?", args);
            if (query.fetchQuery())
            {
                param.setReturnValue(query.fieldValueAsStringAtIndex(0));
            }

            // The query is closed whether or not a row was fetched.
            query.closeQuery();
        } else
            param.setErrorMessage("MIRROR_IMPORTFOLDER args");

    }

    public void functionMIRROR_EXPORTFOLDER(SwingScriptFunctionParam param) {
        // Return the mirrorclient export folder
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1) {
            String[] args = new String[] {param.getArgFunction().get(0)};

            // Same rules as MIRROR_IMPORTFOLDER, reading exportFolder instead.
            SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery("SELECT exportFolder FROM sw_data_mirrorclientconfig WHERE codeMirrorclientconfig = ?", args);
            if (query.fetchQuery())
            {
                param.setReturnValue(query.fieldValueAsStringAtIndex(0));
            }

            query.closeQuery();
        } else
            param.setErrorMessage("MIRROR_EXPORTFOLDER args");

    }

    
    //region CALENDAR function
    
    public void functionDEVICECALENDAR_ADD(SwingScriptFunctionParam param)
    {
        // >>> default returned type is string >>>
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // <<< default returned type is string is done <<<

        // >>> deal with syntax >>>
        ArrayList<String> args = param.getArgFunction();
        // Six positional arguments are required; a seventh names the calendar. Indices 3 and 4 are
        // parsed as date-times, and indices 0, 1, 2 and 5 go to addEvent unchanged.
        if(args.size() < 6 || args.size() > 7)
        {
            param.setErrorMessage("DEVICECALENDAR_ADD args");
            return;
        }
        // <<< deal with syntax is done <<<

        String calendarName = "";
        if(args.size() >= 7)
        {
            calendarName = args.get(6);
        }

        SwingDeviceCalendarManager calendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
        // The permission request comes before calendarAccessAllowed is read, and the flag decides
        // between calendar work and "error:accessDenied".
        requestCalendarPermission(calendarManager.checkAccessToEvents());

        if(calendarAccessAllowed)
        {
            // Done before selecting by name. UPDATE and DELETE do not make this call.
            calendarManager.initWorkingCalendarID();

            Date startDate = SwingConvert.stringToDateTime(args.get(3));
            Date endDate = SwingConvert.stringToDateTime(args.get(4));

            if(calendarManager.selectCalendarWithName(calendarName))
            {
                String eventIdentifier = calendarManager.addEvent(args.get(0), args.get(1), args.get(2), startDate, endDate, args.get(5), null);

                // A null identifier becomes "error:add", so the script always receives a string:
                // an identifier or one of the "error:" codes.
                if(eventIdentifier == null)
                {
                    eventIdentifier = "error:add";
                }

                param.setReturnValue(eventIdentifier);
            }
            else
            {
                param.setReturnValue("error:calendarNotFound");
            }
        }
        else
        {
            param.setReturnValue("error:accessDenied");
        }
    }

    public void functionDEVICECALENDAR_UPDATE(SwingScriptFunctionParam param)
    {
        // >>> default returned type is string >>>
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // <<< default returned type is string is done <<<

        // >>> deal with syntax >>>
        if(param.getArgFunction().size() < 7 || param.getArgFunction().size() > 9)
        {
            param.setErrorMessage("DEVICECALENDAR_UPDATE args");
            return;
        }
        // <<< deal with syntax is done <<<

        boolean isAllDay = false;
        if(param.getArgFunction().size() >= 8)
        {
            // Only used when an eighth argument is present; otherwise the event is updated as not
            // all-day.
            isAllDay = SwingConvert.stringToBoolean(param.getArgFunction().get(7));
        }

        String calendarName = "";
        if(param.getArgFunction().size() >= 9)
        {
            calendarName = param.getArgFunction().get(8);
        }

        SwingDeviceCalendarManager calendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
        requestCalendarPermission(calendarManager.checkAccessToEvents());

        if(calendarAccessAllowed)
        {
            if(calendarManager.selectCalendarWithName(calendarName))
            {
                // Indices 4 and 5 hold start and end; indices 0 to 3 and 6 go to updateEvent
                // unchanged.
                String dateStart = param.getArgFunction().get(4);
                Date startDate = SwingConvert.stringToDateTime(dateStart);
                String dateEnd = param.getArgFunction().get(5);
                Date endDate = SwingConvert.stringToDateTime(dateEnd);

                String updateEvent = calendarManager.updateEvent(param.getArgFunction().get(0),
                        param.getArgFunction().get(1),
                        param.getArgFunction().get(2),
                        param.getArgFunction().get(3),
                        startDate,
                        endDate,
                        param.getArgFunction().get(6),
                        null,
                        isAllDay);

                // A null result becomes "error:update", mirroring ADD.
                if(updateEvent == null)
                {
                    updateEvent = "error:update";
                }

                param.setReturnValue(updateEvent);
            }
            else
            {
                param.setReturnValue("error:calendarNotFound");
            }
        }
        else
        {
            param.setReturnValue("error:accessDenied");
        }
    }

    public void functionDEVICECALENDAR_DELETE(SwingScriptFunctionParam param)
    {
        // >>> default returned type is number >>>
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // <<< default returned type is number is done <<<

        // >>> deal with syntax >>>
        if(param.getArgFunction().size() != 1)
        {
            param.setErrorMessage("DEVICECALENDAR_DELETE args");
            return;
        }
        // <<< deal with syntax is done <<<

        SwingDeviceCalendarManager calendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
        requestCalendarPermission(calendarManager.checkAccessToEvents());

        if(calendarAccessAllowed)
        {
            // No calendar is selected here; the identifier alone locates the event.
            if(calendarManager.deleteEventWithIdentifier(param.getArgFunction().get(0)))
            {
                param.setReturnValue("1");
            }
            else
            {
                // Failure sets both the numeric result 0 and an error message.
                param.setReturnValue("0");
                param.setErrorMessage("DEVICECALENDAR_DELETE error");
            }
        }
        else
        {
            param.setReturnValue("error:accessDenied");
        }
    }

    public void functionDEVICECALENDAR_SYNCHRONIZE(SwingScriptFunctionParam param)
    {
        // >>> default returned type is number >>>
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // <<< default returned type is number is done <<<

        // >>> deal with syntax  >>>
        if(param.getArgFunction().size() != 8 && param.getArgFunction().size() != 10 && param.getArgFunction().size() != 11 && param.getArgFunction().size() != 12 && param.getArgFunction().size() != 13)
        {
            param.setErrorMessage("DEVICECALENDAR_SYNCHRONIZE args");
            return;
        }
        // <<< deal with syntax is done <<<

        progressView = SwingShellProgressView.newInstance(SwingLanguage.getInstance().getTextWithKey("SwingDeviceCalendarManager_mgCalendarImport", SwingLanguageKeys.App_CalendarImport),
                SwingLanguage.getInstance().getTextWithKey("SwingDeviceCalendarManager_mgEventsSearching", SwingLanguageKeys.App_EventsSearching));
        // The view is shown before any check. No return follows this point, so every path reaches
        // the dismissal at the end of the method.
        progressView.show(appliData.getActivity().getSupportFragmentManager(), "swing_progressview");

        int nbTreated = -1;
        boolean paramOK = true;

        LocalDateTime startDate = null;
        LocalDateTime endDate   = null;
        if(param.getArgFunction().size() >= 10){

            try {
                // The script passes "yyyy-MM-dd HH:mm:ss" text. Replacing the space with "T" turns
                // it into the ISO form that LocalDateTime.parse reads by default.
                startDate = LocalDateTime.parse(param.getArgFunction().get(8).replace(" ", "T"));
                endDate = LocalDateTime.parse(param.getArgFunction().get(9).replace(" ", "T"));
            } catch (Exception e) {
                e.printStackTrace();
                param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE\n-----\n%s", e.getLocalizedMessage()));
                paramOK = false;
            }
            if (paramOK) startDate.plusYears(4);
            // ChronoUnit.YEARS counts whole years only. A window of 4 years and 11 months gives 4
            // and passes; a window of 5 years gives 5 and is rejected. paramOK false later forces
            // the result to -1.
            if (paramOK && ChronoUnit.YEARS.between(startDate, endDate) > 4) {
                param.setErrorMessage("DEVICECALENDAR_SYNCHRONIZE\n-----\nInterval must be less than 4 years");
                paramOK = false;
            }
        }
        else{
            // Without explicit dates, the window runs from one week before now to one month after
            // now.
            startDate = LocalDateTime.now().minusWeeks(1);
            endDate = LocalDateTime.now().plusMonths(1);
        }
        String deviceCalendarTitle = "";
        // When absent, an empty calendar title is passed to selectCalendarWithName.
        if(param.getArgFunction().size() >= 11){
            deviceCalendarTitle = param.getArgFunction().get(10);
        }

        SwingDeviceCalendarManager calendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
        requestCalendarPermission(calendarManager.checkAccessToEvents());

        if(calendarAccessAllowed && paramOK)
        {
            // get events
            if(calendarManager.selectCalendarWithName(deviceCalendarTitle)) {
                ArrayList<ContentValues> events = calendarManager.getEventsWith(startDate, endDate);
                // Reset from -1 once the calendar is found, so an empty window returns 0 rather
                // than a failure code.
                nbTreated = 0;
                if(events != null && !events.isEmpty()){
                    // Progress view changes are posted to the UI thread, since Android views may
                    // only be touched there.
                    appliData.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {progressView.setTextStatus(SwingLanguage.getInstance().getTextWithKey("SwingDeviceCalendarManager_mgEventsManagement", SwingLanguageKeys.App_EventManagement));}
                    });

                    // Recuperer tous les rowID des mainEvent
                    HashMap<String, String> mainEvents = new HashMap<>();
                    String dataTableName = param.getArgFunction().get(0);
                    String eventIdentifierFieldName = param.getArgFunction().get(1);
                    // Collects the rows already linked to a calendar event, as a map from event
                    // identifier to primary key. For example, row 12 holding event "345" gives
                    // {"345":"12"}. Rows whose identifier is NULL or 0 are left out and never
                    // receive updates. The table and field names from the script are inserted into
                    // the SQL as they are.
                    String whereConstraintEventID = String.format("SELECT %1$s, %2$s FROM %3$s WHERE %2$s IS NOT NULL AND %2$s !=0", SwingConvert.dataTableNameToPrimaryKeyName(dataTableName), eventIdentifierFieldName, dataTableName);
                    SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(whereConstraintEventID);
                    while (query.fetchQuery()){
                        // Column 1 (event identifier) is the key and column 0 (primary key) is the
                        // value. If two rows hold the same identifier, the later fetched row
                        // replaces the earlier one.
                        mainEvents.put(query.fieldValueAsStringAtIndex(1), query.fieldValueAsStringAtIndex(0));
                    }
                    // Closed before the table is filled, so the query does not stay open during
                    // the loop.
                    query.closeQuery();

                    // Create main table
                    final SwingDbGenericTable table = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), dataTableName, appliData.getActivity());

                    try
                    {
                        // The fill uses the same non-null, non-zero condition as the lookup query
                        // above, so every primary key collected in mainEvents belongs to a row
                        // loaded here. rowWithPrimaryKey below relies on this.
                        if(table.createMainTable())
                        {
                            String whereConstraint = String.format("%1$s IS NOT NULL AND %1$s != 0", eventIdentifierFieldName);
                            if(table.fillWithWhereConstraint(whereConstraint, null, null, null))
                            {
                                String titleFieldName = param.getArgFunction().get(2);
                                String descriptionFieldName = param.getArgFunction().get(3);
                                String locationFieldName = param.getArgFunction().get(4);
                                String startDateFieldName = param.getArgFunction().get(5);
                                String endDateFieldName = param.getArgFunction().get(6);
                                String alarmField = param.getArgFunction().get(7);

                                // Optional. When empty, no calendar title is stored in the rows.
                                String calendarTitleFieldName = "";
                                if(param.getArgFunction().size() >= 13)
                                {
                                    calendarTitleFieldName = param.getArgFunction().get(12);
                                }

                                SwingError error = new SwingError();

                                // Compléter la table user
                                int nbEvent = events.size();
                                for (ContentValues event : events) {
                                    // Keys read from each event; start and end are expected as
                                    // longs.
                                    String eventId = event.getAsString("_id");
                                    String eventDescription = event.getAsString("description");
                                    String eventTitle = event.getAsString("title");
                                    String eventLocation = event.getAsString("eventLocation");
                                    // dtstart and dtend are epoch milliseconds, converted directly
                                    // to Date.
                                    Date eventStartDate = new Date(event.getAsLong("dtstart"));
                                    Date eventEndDate = new Date(event.getAsLong("dtend"));
                                    String eventAlarms = event.getAsString("alarms");

                                    // 1 when the calendar event is already linked to a row in the
                                    // data table, 0 when a new row must be created.
                                    int mainRow = mainEvents.get(eventId) == null ? 0 : 1;
                                    String repeatRule = event.getAsString("rrule");

                                    // A non-empty rule is split on ";" and the event counts as
                                    // one-shot only when no parts remain. "FREQ=WEEKLY;COUNT=3"
                                    // gives 2 parts and is skipped as recurring. ";;" gives 0
                                    // parts, since String.split drops trailing empty strings, so
                                    // it is synchronized.
                                    boolean isOneShotEvent = true;
                                    if(!repeatRule.isEmpty()){
                                        String[] splitRRule = repeatRule.split(";");
                                        isOneShotEvent = splitRRule.length == 0;
                                    }
                                    if(isOneShotEvent || repeatRule.isEmpty()){

                                        SwingDataRow editedRow;
                                        if(mainRow == 0) // mainEvent not found ---> create
                                            editedRow = table.newRow();
                                        else { // mainEvent found ---> update
                                            editedRow = table.getTable().rowWithPrimaryKey(mainEvents.get(eventId));
                                        }

                                        // Set whenever any field is written, so an existing row is
                                        // saved only if something changed. In each block below, an
                                        // existing row is overwritten when its stored value
                                        // differs from the event. A new row always receives the
                                        // event value. A stored null is also filled when the event
                                        // value is non-empty.
                                        boolean successUpdateEvent = false;
                                        if(!eventIdentifierFieldName.isEmpty()){
                                            String editedData = editedRow.fieldValueAsStringByName(eventIdentifierFieldName);

                                            if (mainRow == 1 && editedData != null && !editedData.contentEquals(eventId)) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(eventIdentifierFieldName, eventId);
                                            } else if (mainRow == 0 || (editedData == null && !eventId.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(eventIdentifierFieldName, eventId);
                                            }
                                        }
                                        if(titleFieldName.length() > 0) {
                                            String editedData = editedRow.fieldValueAsStringByName(titleFieldName);
                                            if(mainRow == 1 && editedData != null && !editedData.contentEquals(eventTitle)){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(titleFieldName, eventTitle);
                                            }
                                            else if(mainRow == 0 || (editedData == null && !eventTitle.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(titleFieldName, eventTitle);
                                            }
                                        }
                                        if(descriptionFieldName.length() > 0) {
                                            String editedData = editedRow.fieldValueAsStringByName(descriptionFieldName);
                                            if(mainRow == 1 && editedData != null && !editedData.contentEquals(eventDescription)) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(descriptionFieldName, eventDescription);
                                            }
                                            else if(mainRow == 0 || (editedData == null && !eventDescription.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(descriptionFieldName, eventDescription);
                                            }
                                        }
                                        if(locationFieldName.length() > 0) {
                                            String editedData = editedRow.fieldValueAsStringByName(locationFieldName);
                                            if(mainRow == 1 && editedData != null && !editedData.contentEquals(eventLocation)) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(locationFieldName, eventLocation);
                                            }
                                            else if(mainRow == 0 || (editedData == null && !eventLocation.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(locationFieldName, eventLocation);
                                            }
                                        }
                                        if(startDateFieldName.length() > 0) {
                                            Date editedData = editedRow.fieldValueAsDateTimeByName(startDateFieldName);

                                            // Unlike the text fields, the date fields have no
                                            // fill-on-null branch. An existing row whose stored
                                            // start date is null keeps it.
                                            if (mainRow == 1 && editedData != null && editedData.compareTo(eventStartDate) != 0) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(startDateFieldName, eventStartDate);
                                            } else if (mainRow == 0) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(startDateFieldName, eventStartDate);
                                            }
                                        }
                                        if(endDateFieldName.length() > 0) {
                                            Date editedData = editedRow.fieldValueAsDateTimeByName(endDateFieldName);

                                            if (mainRow == 1 && editedData != null && editedData.compareTo(eventEndDate) != 0) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(endDateFieldName, eventEndDate);
                                            } else if (mainRow == 0) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(endDateFieldName, eventEndDate);
                                            }
                                        }
                                        if(alarmField.length() > 0) {
                                            String editedData = editedRow.fieldValueAsStringByName(alarmField);

                                            if(mainRow == 1 && editedData != null && !editedData.contentEquals(eventAlarms)) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(alarmField, eventAlarms);
                                            }
                                            else if(mainRow == 0 || (editedData == null && !eventAlarms.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(alarmField, eventAlarms);
                                            }
                                        }
                                        if(calendarTitleFieldName.length() > 0) {
                                            String editedData = editedRow.fieldValueAsStringByName(calendarTitleFieldName);
                                            if(mainRow == 1 && editedData != null && !editedData.contentEquals(deviceCalendarTitle)) {
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(calendarTitleFieldName, deviceCalendarTitle);
                                            }
                                            else if(mainRow == 0 || (editedData == null && !deviceCalendarTitle.isEmpty())){
                                                successUpdateEvent = true;
                                                editedRow.setFieldValueByName(calendarTitleFieldName, deviceCalendarTitle);
                                            }
                                        }

                                        // New rows are always added. Existing rows are written
                                        // only when a field changed. In both cases nbTreated rises
                                        // only on success.
                                        if(mainRow == 0)
                                        {
                                            if(!table.addRow(editedRow, error))
                                            {
                                                param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE\n-----\n%s : %s : %s",
                                                        SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError),
                                                        table.getTableName(),
                                                        error.getError().getLocalizedMessage()));
                                            }
                                            else
                                            {
                                                nbTreated++;
                                            }
                                        }
                                        else if(successUpdateEvent)
                                        {
                                            if(!table.updateRow(editedRow, error))
                                            {
                                                param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE\n-----\n%s : %s : %s",
                                                        SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableUpdateError", SwingLanguageKeys.App_mgGenericTableUpdateError),
                                                        table.getTableName(),
                                                        error.getError().getLocalizedMessage()));
                                            }
                                            else
                                            {
                                                nbTreated++;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // recurring events are skipped and no longer count for the progress
                                        nbEvent--;
                                    }
                                    // nbEvent shrinks as recurring events are skipped, so the
                                    // percentage is taken over the events that can be
                                    // synchronized. The guard avoids dividing by zero when every
                                    // event so far has been skipped.
                                    if(nbEvent > 0){
                                        // The division is between ints, so the value is already
                                        // truncated before Math.round. With 3 treated out of 8 the
                                        // result is 37, not 38. Rows left unchanged do not raise
                                        // nbTreated, so the bar can end below 100.
                                        final int progressCount = Math.round(nbTreated * 100 / nbEvent);
                                        appliData.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {progressView.setProgress(progressCount);}
                                        });
                                    }
                                } // end for(ContentValues event : events)
                                // Flush table
                                if(!table.flush(error))
                                {
                                    param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE\n-----\n%s : %s : %s",
                                            SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError),
                                            table.getTableName(),
                                            error.getError().getLocalizedMessage()));
                                    // A failed flush reports zero treated rows, whatever was
                                    // counted in the loop.
                                    nbTreated = 0;
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // The count reached so far is kept, so the script can receive a positive
                        // number together with this error message.
                        param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE\n-----\n%s", e.getLocalizedMessage()));
                        e.printStackTrace();
                    }
                }
            }
            else{
                paramOK = false;
                param.setReturnValue("error:calendarNotFound");
            }
        }
        else {
            paramOK = false;
            param.setReturnValue("error:accessDenied");
        }
        if(!paramOK) {
            nbTreated = -1;
        }
        // This is the final result. It is -1 for an unreadable date, a rejected interval, a missing
        // calendar or denied access, even where an error string was set above. It is 0 when the
        // window has no events or the flush fails. Otherwise it is the number of rows added or
        // updated.
        param.setReturnValue(SwingConvert.integerToString(nbTreated));

        // Dismissal is posted like the other view updates, so it is queued after any pending
        // progress updates.
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {progressView.dismiss();}
        });
    }
    //endregion





    public void functionDEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() == 12 || // with all fields MANDATORY
                param.getArgFunction().size() == 14 || // start and end date are included optionaly
                param.getArgFunction().size() == 15 || // calendar name is included optionaly
                param.getArgFunction().size() == 16 || // calendar name + name field optionaly
                param.getArgFunction().size() == 17) // calendar name + name field + calendar name into table
        {
            String tableName = param.getArgFunction().get(0);
            String masterLinkTableName = param.getArgFunction().get(1);
            String masterLinkTablePkName = param.getArgFunction().get(2);
            String masterLinkEventIdFieldName = param.getArgFunction().get(3);
            String masterLinkTableEventIdFieldName = param.getArgFunction().get(4);
            String masterPkValue = param.getArgFunction().get(5);
            String titleFieldName = param.getArgFunction().get(6);
            String descriptionFieldName = param.getArgFunction().get(7);
            String locationFieldName = param.getArgFunction().get(8);
            String startDateFieldName = param.getArgFunction().get(9);
            String endDateFieldName = param.getArgFunction().get(10);
            String alarmsFieldName = param.getArgFunction().get(11);
            String calendarNameFieldName = "";
            if (param.getArgFunction().size() >= 17) {
                calendarNameFieldName = param.getArgFunction().get(16);
            }
            boolean continueProcess = true;
            int eventsSaved = 0;

            LocalDateTime startDate = null;
            LocalDateTime endDate = null;
            if (param.getArgFunction().size() >= 14) {
                try {
                    startDate = LocalDateTime.parse(param.getArgFunction().get(12).replace(" ", "T"));
                    endDate = LocalDateTime.parse(param.getArgFunction().get(13).replace(" ", "T"));
                } catch (Exception e) {
                    e.printStackTrace();
                    param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE\n-----\n%s", e.getLocalizedMessage()));
                    continueProcess = false;
                }
                if (continueProcess && ChronoUnit.YEARS.between(startDate, endDate) > 4) {
                    param.setErrorMessage("DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE\n-----\n" + "Interval must be less than 4 years");
                    continueProcess = false;
                }
            } else {
                // if there is no specific start and end date, we fetch a default interval
                startDate = LocalDateTime.now().minusWeeks(1);
                endDate = LocalDateTime.now().plusMonths(1);
            }

            SwingDeviceCalendarManager deviceCalendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
            requestCalendarPermission(deviceCalendarManager.checkAccessToEvents());
            if (calendarAccessAllowed && continueProcess) {
                String calendarName = "";
                if (param.getArgFunction().size() >= 15) {
                    calendarName = param.getArgFunction().get(14);
                }
                // if the calendar name exists, we make sure that it exists in this device
                if (deviceCalendarManager.selectCalendarWithName(calendarName)) {
                    // we take the events from deviceCalendarManager
                    ArrayList<ContentValues> deviceEvents = deviceCalendarManager.getEventsWith(startDate, endDate);
                    if (deviceEvents != null && !deviceEvents.isEmpty()) {
                        // we fetch all items into the real table with his linking table
                        String strQuery = String.format("SELECT %1$s, %2$s FROM %3$s as t INNER JOIN %4$s as tl ON %5$s = tl." + masterLinkTablePkName + " WHERE %6$s = " + masterPkValue,
                                "t." + SwingConvert.dataTableNameToPrimaryKeyName(tableName),
                                "tl." + masterLinkTableEventIdFieldName,
                                tableName,
                                masterLinkTableName,
                                "t." + SwingConvert.dataTableNameToPrimaryKeyName(tableName),
                                "tl." + masterLinkEventIdFieldName
                        );
                        SwingDatabaseQuery swingDatabaseQuery = database.databaseQueryFactoryWithQuery(strQuery);
                        HashMap<String, String> localCalendarEventLinks = new HashMap<>();
                        while (swingDatabaseQuery.fetchQuery()) {
                            // index 0 is the main table primary key
                            // index 1 is the calendar event id
                            localCalendarEventLinks.put(swingDatabaseQuery.fieldValueAsStringAtIndex(1), swingDatabaseQuery.fieldValueAsStringAtIndex(0));
                        }
                        swingDatabaseQuery.closeQuery();


                        // from here we need do stuff if events block contains events
                        // we must add or update the correct rows in the rigth table
                        SwingDbGenericTable mainTable;
                        SwingDbGenericTable linkingTable;
                        SwingError error = new SwingError();
                        mainTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
                        linkingTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), masterLinkTableName, appliData.getActivity());
                        if (mainTable.createMainTable() && linkingTable.createMainTable()) {
                            try {
                                // we fetch only records with a valid primary key
                                mainTable.fillWithWhereConstraint(SwingConvert.dataTableNameToPrimaryKeyName(tableName) + " IS NOT NULL AND " + SwingConvert.dataTableNameToPrimaryKeyName(tableName) + "!= 0", null, null, null);
                                for (ContentValues row : deviceEvents) {
                                    // retrieve all interesting data from event record
                                    String calendarEventId = row.getAsString(CalendarContract.Events._ID);
                                    String description = row.getAsString(CalendarContract.Events.DESCRIPTION);
                                    String title = row.getAsString(CalendarContract.Events.TITLE);
                                    String location = row.getAsString(CalendarContract.Events.EVENT_LOCATION);
                                    Date startDateTime = new Date(row.getAsLong(CalendarContract.Events.DTSTART));
                                    Date endDateTime = new Date(row.getAsLong(CalendarContract.Events.DTEND));
                                    String alarms = row.getAsString("alarms");

                                    // verify if the current event exists in local database
                                    // if not we'll mark it as to be inserted into database (deviceEvent)
                                    boolean isNewDeviceEvent = false;
                                    if (localCalendarEventLinks.get(calendarEventId) == null) {
                                        isNewDeviceEvent = true;
                                    }

                                    // verify if recurring is present, recurring events are excluded
                                    String sRecurring = row.getAsString("rrule");
                                    String[] splitItems = null;
                                    if (!sRecurring.isEmpty()) {
                                        splitItems = sRecurring.split(";");
                                    }

                                    // recurring events are neither inserted nor updated
                                    boolean allowDeviceEvent = true;
                                    if (!sRecurring.isEmpty()) {
                                        allowDeviceEvent = !sRecurring.isEmpty() && splitItems.length == 0;
                                    }

                                    if (allowDeviceEvent) {
                                        SwingDataRow mainRow;
                                        // a new event gets a new blank row, a known one reuses its local row
                                        if (isNewDeviceEvent)
                                            mainRow = mainTable.newRow();
                                        else
                                            mainRow = mainTable.getTable().rowWithPrimaryKey(localCalendarEventLinks.get(calendarEventId));
                                        // setting fields of the row with data coming from the device calendar
                                        boolean updateRow = false;
                                        if (!titleFieldName.isEmpty()) {
                                            String localValue = mainRow.fieldValueAsStringByName(titleFieldName);
                                            if (isNewDeviceEvent || (localValue != null && !localValue.contentEquals(title)) || (localValue == null && !title.isEmpty())) {
                                                mainRow.setFieldValueByName(titleFieldName, title);
                                                updateRow = true;
                                            }
                                        }
                                        if (!descriptionFieldName.isEmpty()) {
                                            String localValue = mainRow.fieldValueAsStringByName(descriptionFieldName);
                                            if (isNewDeviceEvent || (localValue != null && !localValue.contentEquals(description)) || (localValue == null && !description.isEmpty())) {
                                                mainRow.setFieldValueByName(descriptionFieldName, description);
                                                updateRow = true;
                                            }
                                        }
                                        if (!locationFieldName.isEmpty()) {
                                            String localValue = mainRow.fieldValueAsStringByName(locationFieldName);
                                            if (isNewDeviceEvent || (localValue != null && !localValue.contentEquals(location)) || (localValue == null && !location.isEmpty())) {
                                                mainRow.setFieldValueByName(locationFieldName, location);
                                                updateRow = true;
                                            }
                                        }
                                        if (!startDateFieldName.isEmpty()) {
                                            Date localDate = mainRow.fieldValueAsDateTimeByName(startDateFieldName);
                                            if (isNewDeviceEvent || (localDate != null && startDateTime.compareTo(localDate) != 0)) {
                                                mainRow.setFieldValueByName(startDateFieldName, startDateTime);
                                                updateRow = true;
                                            }

                                        }
                                        if (!endDateFieldName.isEmpty()) {
                                            Date localDate = mainRow.fieldValueAsDateTimeByName(endDateFieldName);
                                            if (isNewDeviceEvent || (localDate != null && endDateTime.compareTo(localDate) != 0)) {
                                                mainRow.setFieldValueByName(endDateFieldName, endDateTime);
                                                updateRow = true;
                                            }
                                        }
                                        if (!alarmsFieldName.isEmpty()) {
                                            String localValue = mainRow.fieldValueAsStringByName(alarmsFieldName);
                                            if (isNewDeviceEvent || (localValue != null && !localValue.contentEquals(alarms)) || (localValue == null && !alarms.isEmpty())) {
                                                mainRow.setFieldValueByName(alarmsFieldName, alarms);
                                                updateRow = true;
                                            }
                                        }

                                        // a new event is added, a changed one is updated
                                        if (isNewDeviceEvent) {
                                            // if it is a new row and if recurring is not present, put it in the main table and add the reference in linking table
                                            SwingDataRow row2 = linkingTable.newRow();
                                            row2.setFieldValueByName(masterLinkTableEventIdFieldName, calendarEventId);
                                            row2.setFieldValueByName(masterLinkEventIdFieldName, masterPkValue);
                                            row2.setFieldValueByName(masterLinkTablePkName, mainRow.fieldValueAsStringAtIndex(0));
                                            if (!calendarNameFieldName.isEmpty() && !calendarName.isEmpty()) {
                                                row2.setFieldValueByName(calendarNameFieldName, calendarName);
                                            }
                                            if (!mainTable.addRow(mainRow, error) || !linkingTable.addRow(row2, error)) {
                                                param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE\n-----\n%s : %s : %s", SwingLanguage.getInstance()
                                                        .getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError), mainTable.getTableName(), error.getError().getLocalizedMessage()));
                                            } else {
                                                // one device event added
                                                eventsSaved = eventsSaved + 1;
                                            }
                                        } else {
                                            if (updateRow) {
                                                if (!mainTable.updateRow(mainRow, error)) {
                                                    param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE\n-----\n%s : %s : %s", SwingLanguage.getInstance()
                                                            .getTextWithKey("SwingScript_mgGenericTableUpdateError", SwingLanguageKeys.App_mgGenericTableUpdateError), mainTable.getTableName(), error.getError().getLocalizedMessage()));
                                                } else {
                                                    // one device event updated
                                                    eventsSaved = eventsSaved + 1;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!mainTable.flush(error) || !linkingTable.flush(error)) {
                                    param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE\n-----\n%s : %s : %s", SwingLanguage.getInstance()
                                            .getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError), mainTable.getTableName(), error.getError().getLocalizedMessage()));
                                    eventsSaved = 0;
                                }

                            } catch (Exception e) {
                                param.setErrorMessage(String.format("DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE\n-----\n%s", e.getLocalizedMessage()));
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    eventsSaved = -1;
                    param.setReturnValue("error:calendarNotFound");
                }
            } else {
                eventsSaved = -1;
                param.setReturnValue("error:accessDenied");
            }
            // we return how many events were added or updated
            param.setReturnValue(SwingConvert.integerToString(eventsSaved));
        }
    }

    public void functionDEVICECALENDAR_GETNAMES(SwingScriptFunctionParam param){

        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if(param.getArgFunction().size() == 0){
            SwingDeviceCalendarManager deviceCalendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
            requestCalendarPermission(deviceCalendarManager.checkAccessToEvents());
            if (calendarAccessAllowed) {
                ArrayList<String> calendarNames = deviceCalendarManager.getCalendarNames();
                StringBuilder finalData = new StringBuilder();
                for(String elem : calendarNames) {
                    if(finalData.length() > 0) {
                        finalData.append(";");
                    }
                    finalData.append(elem);
                }
                param.setReturnValue(finalData.toString());
            } else {
                param.setReturnValue("");
            }
        }else{
            param.setErrorMessage("DEVICECALENDAR_GETNAMES args");
        }
    }

    public void functionDEVICECALENDAR_EXISTS(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() == 1){
            SwingDeviceCalendarManager deviceCalendarManager = new SwingDeviceCalendarManager(appliData.getActivity());
            requestCalendarPermission(deviceCalendarManager.checkAccessToEvents());
            if (calendarAccessAllowed) {
                if(deviceCalendarManager.eventExists(param.getArgFunction().get(0))){
                    param.setReturnValue("1");
                }else{
                    param.setReturnValue("0");
                }
            } else {
                param.setReturnValue("error:accessDenied");
            }

        }else{
            param.setErrorMessage("DEVICECALENDAR_EXISTS args");
        }

    }

    public void functionDEVICECONTACT_ADD(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        ArrayList<String> argFunction = param.getArgFunction();
        if(argFunction.size() == 1 || argFunction.size() == 2) {
            SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
            requestContactPermission(deviceContactManager.checkAccessToEvents());
            if (contactsAccessAllowed) {
                String contactFields = argFunction.get(0);
                String separator = ";";
                if(argFunction.size() == 2)
                    separator = argFunction.get(1);

                ArrayList<String> fields = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                parseFieldsValuesStringList(contactFields, fields, values, separator);
                SwingDataContact swingDataContact = new SwingDataContact(fields, values, appliData.getActivity());
                String swingIdentifier = deviceContactManager.addContact(swingDataContact);
                if(!swingIdentifier.isEmpty()){
                    param.setReturnValue(swingIdentifier);
                    Log.d("SwingMobile", "[SwingScriptFunctionProcessor]{functionDEVICECONTACT_ADD} **** ADDED: " + swingIdentifier + " name:" + swingDataContact.getValue(SwingContactKeys.firstName) + " name:" + swingDataContact.getValue(SwingContactKeys.lastName));
                }else
                    param.setReturnValue("0");
            }else{
                param.setReturnValue("DEVICECCONTACT_IMPORT error:accessDenied");
            }
        }else{
            param.setErrorMessage("DEVICECONTACT_ADD args");
        }
    }

    public void functionDEVICECONTACT_UPDATE(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        ArrayList<String> argFunction = param.getArgFunction();
        if(argFunction.size() == 2 || argFunction.size() == 3){
            SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
            requestContactPermission(deviceContactManager.checkAccessToEvents());
            if(contactsAccessAllowed){
                String localIdentifier = argFunction.get(0);
                String contactFields = argFunction.get(1);
                String separator = ";";
                if(argFunction.size() == 3)
                    separator = argFunction.get(2);

                ArrayList<String> fields = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                parseFieldsValuesStringList(contactFields, fields, values, separator);
                SwingDataContact swingDataContact = new SwingDataContact(fields, values, appliData.getActivity());
                if(deviceContactManager.updateContact(localIdentifier, fields, swingDataContact)){
                    param.setReturnValue("1");
                }else
                    param.setReturnValue("0");

            }else{
                param.setReturnValue("DEVICECCONTACT_UPDATE error:accessDenied");
            }
        }else{
            param.setErrorMessage("DEVICECCONTACT_UPDATE args");
        }
    }

    public void functionDEVICECONTACT_DELETE(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() == 1){
            SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
            requestContactPermission(deviceContactManager.checkAccessToEvents());
            if(contactsAccessAllowed){
                if(deviceContactManager.deleteContact(param.getArgFunction().get(0))){
                    param.setReturnValue("1");
                }else {
                    Log.e("SwingMobile", "functionDEVICECONTACT_DELETE: DONT EXISTE");
                    param.setReturnValue("0");
                }
            }else{
                param.setReturnValue("DEVICECCONTACT_IMPORT error:accessDenied");
            }
        }else{
            param.setErrorMessage("DEVICECCONTACT_DELETE args");
        }
    }
    public void functionDEVICECONTACT_EXISTS(SwingScriptFunctionParam param){
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() == 1){
            SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
            requestContactPermission(deviceContactManager.checkAccessToEvents());
            if(contactsAccessAllowed){
                if(deviceContactManager.contactExists(param.getArgFunction().get(0))){
                    param.setReturnValue("1");
                }else{
                    Log.e("SwingMobile", "functionDEVICECONTACT_EXISTS: DONT EXISTE");
                    param.setReturnValue("0");
                }
            }else{
                param.setReturnValue("DEVICECONTACT_EXISTS error:accessDenied");
            }
        }else{
            param.setErrorMessage("DEVICECONTACT_EXISTS args");
        }

    }


    public void functionDEVICECONTACT_IMPORT(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        ArrayList<String> argFunction = param.getArgFunction();

        // Arguments are table name and field mapping, plus an optional separator that defaults to
        // ";".
        boolean argSizeDidMatch = argFunction.size() == 2 || argFunction.size() == 3;
        if( argSizeDidMatch == false ) {
            param.setErrorMessage("DEVICECCONTACT_IMPORT args");
            return;
        }


        String returnValue = "";
        SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
        boolean contactAccessAllowedAtStart = deviceContactManager.checkAccessToEvents();
        requestContactPermission(contactAccessAllowedAtStart);

        // The branch reads the contactsAccessAllowed field, not contactAccessAllowedAtStart; that
        // local is only passed to requestContactPermission.
        if( contactsAccessAllowed == true) {
            String tableNameStr = argFunction.get(0);
            String fieldsStr = argFunction.get(1);
            String separatorStr = argFunction.size() == 3 ? argFunction.get(2) : ";";
            boolean result = false;

            ArrayList<String> fieldsKey = new ArrayList<>();
            ArrayList<String> fieldsValue = new ArrayList<>();
            // Fills two parallel lists. Entry i of fieldsKey is a SwingContactKeys name, and entry
            // i of fieldsValue is the table column it is written to.
            parseFieldsValuesStringList(fieldsStr, fieldsKey, fieldsValue, separatorStr);

            // Called with null here, whereas DEVICECONTACT_TOSWING passes a single contact id.
            ArrayList<SwingDataContact> contactsToImport = deviceContactManager.importContacts(null);

            // When the device has no contacts, neither a return value nor an error message is set.
            if( contactsToImport.isEmpty() == false) {
                String contactIDFieldName = "";
                // Finds the table column mapped to the "contactID" key, ignoring case; if several
                // match, the last one wins. With no such key the name stays empty, the map stays
                // empty and every contact is added as a new row.
                for (String elem : fieldsKey) {
                    if( elem.equalsIgnoreCase("contactID") ) {
                        contactIDFieldName = fieldsValue.get(fieldsKey.indexOf(elem));
                    }
                }
                //GET ALL CONTACT IDS
                HashMap<String, String> deviceContactIdMap = new HashMap<>();
                if( !contactIDFieldName.isEmpty() ) {
                    String pkName = SwingConvert.dataTableNameToPrimaryKeyName(tableNameStr);
                    // The primary key is selected first and the contact id second, matching the
                    // indexes 0 and 1 read below.
                    String query = String.format("SELECT %s, %s FROM %s", pkName, contactIDFieldName, tableNameStr);
                    SwingDatabaseQuery dbQuery = appliData.getDatabase().databaseQueryFactory();
                    if( dbQuery.prepareQuery(query) ) {
                        for (SwingDataRow elem : dbQuery.executeAdapterQuery().rows) {
                            try {
                                String pkValue = elem.fieldValueAsStringAtIndex(0);
                                String contactIDValue = elem.fieldValueAsStringAtIndex(1);
                                if( contactIDValue != null && contactIDValue.isEmpty() == false) {
                                    deviceContactIdMap.put(contactIDValue, pkValue);
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                SwingDbGenericTable genTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableNameStr, appliData.getActivity());
                int nbrImports = 0;
                try {
                    boolean genTableOK = genTable.createMainTable();
                    if( genTableOK == true) {
                        //FILTER ROWS
                        String filter = String.format("%1$s IS NOT NULL AND %1$s != 0", contactIDFieldName);
                        result = genTable.fillWithWhereConstraint(filter, null, null, null);
                        if( result == true ) {
                            for (SwingDataContact contact : contactsToImport) {
                                //TRY TO GET EXISTING ROW
                                SwingDataRow row;
                                String contactId = contact.getValue(SwingContactKeys.contactID);
                                String recordID;
                                // A value of 2 means an existing linked row is updated, and 1
                                // means a new row is added.
                                int operationsCount = 0;
                                recordID = deviceContactIdMap.get(contactId);
                                if( recordID != null && recordID.isEmpty() == false ) {
                                    row = genTable.getTable().rowWithPrimaryKey(recordID);
                                    operationsCount = 2;
                                }
                                else {
                                    row = genTable.newRow();
                                    operationsCount = 1;
                                }
                                for(int i = 0; i < fieldsKey.size(); i++) {
                                    String fieldKey = fieldsKey.get(i);
                                    // valueOf is case-sensitive and throws for any key that is not
                                    // a SwingContactKeys constant name, although the contactID
                                    // lookup above ignores case. The throw is caught below, so one
                                    // bad key stops the whole import before flush and nothing is
                                    // written.
                                    SwingContactKeys key = SwingContactKeys.valueOf(fieldKey);
                                    String value = contact.getValue(key);
                                    // Images arrive as base64 text and are stored as bytes; a null
                                    // image leaves that column unchanged.
                                    if( key == SwingContactKeys.imageQuery ) {
                                        if( value != null) {
                                            byte[] bytes = SwingConvert.base64StringToData(value);
                                            row.setFieldValueByName(fieldsValue.get(i), bytes );
                                        }
                                    }
                                    else {
                                       dataRowSetValue(row,fieldsValue.get(i), value);
                                    }
                                }
                                if( operationsCount == 2 ) {
                                    boolean did = genTable.updateRow(row);
                                    int newValue = did ? 1 : 0;
                                    nbrImports += newValue;
                                } else {
                                    boolean did = genTable.addRow(row);
                                    int newValue = did ? 1 : 0;
                                    nbrImports += newValue;
                                }
                            }
                        }
                    }
                    // Flush runs even when createMainTable or the fill failed. In that case a
                    // successful flush returns "0".
                    SwingError error = new SwingError();
                    boolean flushResult = genTable.flush(error);
                    if( flushResult == true ) {
                        // The count only includes rows whose update or add returned true. It is
                        // reported only when the flush also succeeds.
                        param.setReturnValue( SwingConvert.integerToString(nbrImports) );
                    }
                    else {
                        String errorString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError);
                        param.setErrorMessage(String.format("DEVICECONTACT_IMPORT\n-----\n%s : %s : %s", errorString, genTable.getTableName(), error.getError().getLocalizedMessage()));
                    }
                }
                catch (Exception ex) {
                    param.setErrorMessage(String.format("DEVICECONTACT_IMPORT\n-----\n%s", ex.getLocalizedMessage()));
                    ex.printStackTrace();
                }
            }
        }
        else {
            // Denied access comes back as the return value rather than as an error message, so the
            // script sees this text as its result.
            returnValue = "DEVICECCONTACT_IMPORT error:accessDenied";
            param.setReturnValue(returnValue);
        }
    }


    public void functionDEVICECONTACT_TOSWING(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // "0" is set before the argument check, so a wrong argument count returns 0 with no error
        // message.
        param.setReturnValue("0");

        ArrayList<String> argFunction = param.getArgFunction();

        // Arguments are contact id, table name, primary key value and field mapping, plus an
        // optional separator that defaults to ";".
        boolean argSizeDidMatch = argFunction.size() == 4 || argFunction.size() == 5;
        if( argSizeDidMatch == false ) {
            return;
        }

        SwingDeviceContactManager deviceContactManager = new SwingDeviceContactManager(appliData.getActivity(), database);
        boolean contactAccessAllowedAtStart = deviceContactManager.checkAccessToEvents();
        requestContactPermission(contactAccessAllowedAtStart);

        if( contactsAccessAllowed == true) {
            String contactIdStr = argFunction.get(0);
            String tableNameStr = argFunction.get(1);
            String tablePrimaryKeyStr = argFunction.get(2);
            String fieldsStr = argFunction.get(3);
            String separatorStr = argFunction.size() == 5 ? argFunction.get(4) : ";";
            boolean result = false;

            ArrayList<SwingDataContact> contactsToImport = deviceContactManager.importContacts(contactIdStr);
            if( contactsToImport.isEmpty() == false) {
                // Only the first contact returned for the id is used.
                SwingDataContact contact = contactsToImport.get(0);

                ArrayList<String> fieldsKey = new ArrayList<>();
                ArrayList<String> fieldsValue = new ArrayList<>();
                parseFieldsValuesStringList(fieldsStr, fieldsKey, fieldsValue, separatorStr);

                try {
                    SwingDbGenericTable genTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableNameStr, appliData.getActivity());
                    boolean genTableOK = genTable.createMainTable();
                    if( genTableOK == true) {
                        //FILTER ROWS
                        String primaryKeyName = SwingConvert.dataTableNameToPrimaryKeyName(tableNameStr);
                        // The key value is appended as given; with 42 the clause reads "<primary
                        // key name> = 42". Only the first row that comes back is updated.
                        String filter = primaryKeyName + " = " + tablePrimaryKeyStr;
                        result = genTable.fillWithWhereConstraint(filter, null, null, null);
                        if( result == true ) {
                            SwingDataRow row = genTable.getTable().firstRow();
                            if( row != null) {
                                boolean hasChanged = false;
                                for(int i = 0; i < fieldsKey.size(); i++) {

                                    String fieldKey = fieldsKey.get(i);
                                    SwingContactKeys key = SwingContactKeys.valueOf(fieldKey);
                                    String value = contact.getValue(key);
                                    // A null image is skipped with continue and does not count as
                                    // a change. A non-null image is always written and always
                                    // counts as a change, even when the bytes are the same.
                                    if( key == SwingContactKeys.imageQuery ) {
                                        if( value != null) {
                                            byte[] bytes = SwingConvert.base64StringToData(value);
                                            row.setFieldValueByName(fieldsValue.get(i), bytes );
                                        }
                                        else {
                                            continue;
                                        }
                                    }
                                    else {
                                        String fieldValue = fieldsValue.get(i);
                                        // Database and contact values are compared as strings,
                                        // with null on either side read as "". A null column and a
                                        // null or empty contact value count as equal and are
                                        // skipped, so hasChanged stays false.
                                        boolean isNull = row.fieldIsNullByName(fieldValue);
                                        String fieldValueInBase = "";
                                        if( isNull == false ) {
                                            fieldValueInBase = row.fieldValueAsStringByName(fieldValue);
                                        }
                                        String _value = value != null ? value : "";
                                        if( fieldValueInBase.equals(_value) ) {
                                            continue;
                                        }
                                        dataRowSetValue(row,fieldsValue.get(i), value);
                                    }
                                    hasChanged = true;
                                }
                                // When nothing differs, nothing is updated or flushed and the
                                // return value stays "0".
                                if( hasChanged == true) {
                                    SwingError error = new SwingError();
                                    // A failed update sets the error message but still goes on to
                                    // flush. A successful flush then sets "1" alongside that error
                                    // message.
                                    boolean updateRowResult = genTable.updateRow(row, error);
                                    if (updateRowResult == false) {
                                        String errorString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableUpdateError", SwingLanguageKeys.App_mgGenericTableUpdateError);
                                        param.setErrorMessage(String.format("DEVICECONTACT_TOSWING\n-----\n%s : %s : %s", errorString, genTable.getTableName(), error.getError().getLocalizedMessage()));
                                    }
                                    SwingError error1 = new SwingError();
                                    boolean flushResult = genTable.flush(error1);
                                    if (flushResult == true) {
                                        param.setReturnValue("1");
                                    } else {
                                        String errorString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError);
                                        param.setErrorMessage(String.format("DEVICECONTACT_TOSWING\n-----\n%s : %s : %s", errorString, genTable.getTableName(), error1.getError().getLocalizedMessage()));
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    param.setErrorMessage(String.format("DEVICECONTACT_TOSWING\n-----\n%s", ex.getLocalizedMessage()));
                    ex.printStackTrace();
                }
            }
        }
    }

    public void functionTIMER_START(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        boolean argSizeMatch = param.getArgFunction().size() == 1;
        if( argSizeMatch == true ) {
            // Without a studio player the call returns "0" rather than an error.
            if( param.getStudioPlayer() != null ) {
                String name = param.getArgFunction().get(0);
                boolean result = param.getStudioPlayer().timerStart(name);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("TIMER_START args");
        }
    }

    public void functionTIMER_STOP(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        boolean argSizeMatch = param.getArgFunction().size() == 1;
        if( argSizeMatch == true ) {
            if( param.getStudioPlayer() != null ) {
                String name = param.getArgFunction().get(0);
                boolean result = param.getStudioPlayer().timerStop(name);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("TIMER_STOP args");
        }
    }


    public void functionTIMER_SETINTERVAL(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        boolean argSizeMatch = param.getArgFunction().size() == 2;
        if( argSizeMatch == true ) {
            if( param.getStudioPlayer() != null ) {
                String name = param.getArgFunction().get(0);
                // The interval is passed to the player exactly as parsed, with no range check
                // here.
                int interval = SwingConvert.stringToInteger(param.getArgFunction().get(1));
                boolean result = param.getStudioPlayer().timerSetInterval(name, interval);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("TIMER_SETINTERVAL args");
        }
    }

    public void functionSHELLNODE_BIND_ALARMS(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        boolean argSizeMatch = param.getArgFunction().size() == 1;
        if( argSizeMatch == true ) {
            if( param.getStudioPlayer() != null ) {
                String nodeName = param.getArgFunction().get(0);
                // Returns the integer reported by the player, not a true/false flag.
                int result = param.getStudioPlayer().shellNodeBindAlarms(nodeName);
                param.setReturnValue(SwingConvert.integerToString(result));
            }
            else {
                param.setReturnValue("0");
            }
        }
        else {
            param.setErrorMessage("SHELLNODE_BIND_ALARMS args");
        }
    }


    public void functionAUDIO_RECORD(SwingScriptFunctionParam param) throws Exception {
        int argCount = param.getArgFunction().size();
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // Arguments are table, wave column and duration column, followed by up to four optional
        // ones in a fixed order: title, autoPlay, autoValidate, maxDuration. For example, with 5
        // arguments autoValidate defaults to false and maxDuration to 0.
        boolean argSizeMatch = argCount >= 3 && argCount <= 7;
        if( argSizeMatch == false ) {
            param.setErrorMessage("AUDIO_RECORD args");
        }
        else {
            String tableName = param.getArgFunction().get(0);
            String fieldWaveName = param.getArgFunction().get(1);
            String fieldDurationName = param.getArgFunction().get(2);

            String recorderTitle = argCount > 3 ? param.getArgFunction().get(3) : "Recorder";
            boolean autoPlay = argCount > 4 ? SwingConvert.stringToBoolean(param.getArgFunction().get(4)) : false;
            boolean autoValidate = argCount > 5 ? SwingConvert.stringToBoolean(param.getArgFunction().get(5)) : false;
            int maxDuration = argCount > 6 ? SwingConvert.stringToInteger(param.getArgFunction().get(6)) : 0;

            // AUDIO_RECORD, AUDIO_PLAY and AUDIO_PLAY_BACKGROUND all use the same "audio_tmp"
            // file. Each call overwrites what the previous one left there.
            String tmpPath = SwingFile.pathInDocumentsWithFileName("audio_tmp", appliData.getActivity());
            initNewScriptThreadLock();
            openRecorder(recorderTitle, tmpPath, autoPlay, autoValidate, maxDuration);
            // The script thread blocks here until it is unlocked. recordAudioCancel and
            // recordDuration are read only after the wait, so they must hold the recorder's
            // outcome by the time the thread is released.
            waitForScriptThreadUnlock();
            isRequestingPermission = false;

            String  result = "";
            // "cancel" or "validate" is the result only when the user cancels. On the validate
            // path it is replaced below by the new row's primary key, or by "" on any failure.
            result = recordAudioCancel == true ? "cancel" : "validate";
            param.setReturnValue(result);

            if( recordAudioCancel == false) {
                SwingDbGenericTable genTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());

                boolean genTableOK = genTable.createMainTable();
                result = "";
                if (genTableOK == true) {
                    SwingDataRow row = genTable.newRow();
                    if (row != null) {
                        // The primary key is read from column 0 of the new row before it is added,
                        // so the script gets the key of the row being written.
                        String pkValue = row.fieldValueAsStringAtIndex(0);
                        row.setFieldValueByName(fieldWaveName, SwingFile.fileToData(tmpPath));
                        row.setFieldValueByName(fieldDurationName, recordDuration);
                        result = pkValue;
                        SwingError error = new SwingError();
                        boolean addRowOK = genTable.addRow(row,error);
                        if( addRowOK == false ) {
                            String errString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableAddError", SwingLanguageKeys.App_mgGenericTableAddError);
                            param.setErrorMessage("AUDIO_RECORD " + errString + " " + error.getError().getMessage());
                            result = "";
                        }
                        else {
                            // The same error object is reused, so a flush failure is reported
                            // through the object the add step used.
                            boolean flushOk = genTable.flush(error);
                            if( flushOk == false ) {
                                String errString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError);
                                param.setErrorMessage("AUDIO_RECORD " + errString + " " + error.getError().getMessage());
                                result = "";
                            }
                        }
                    } else {
                        String errString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableNewRowError", SwingLanguageKeys.App_mgGenericTableNewRowError);
                        param.setErrorMessage("AUDIO_RECORD " + errString);
                        result = "";
                    }
                    // The table is released only when createMainTable succeeded. It is released on
                    // that path whether or not the add and flush succeeded.
                    genTable.release();
                }
                else {
                    String errString = SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError);
                    param.setErrorMessage("AUDIO_RECORD " + errString + " : " + tableName);
                    result = "";
                }

                param.setReturnValue(result);
            }
        }
    }

    public void functionAUDIO_PLAY(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        int argCount = param.getArgFunction().size();
        boolean argSizeMatch = argCount >= 3 && argCount <= 6;
        if( argSizeMatch == false ) {
            param.setErrorMessage("AUDIO_PLAY args");
        }
        else {
            String tableName = param.getArgFunction().get(0);
            String rowId = param.getArgFunction().get(1);
            String fieldNameData = param.getArgFunction().get(2);
            String title = argCount > 3 ? param.getArgFunction().get(3) : "Player";
            boolean autoPlay = argCount > 4 ? SwingConvert.stringToBoolean(param.getArgFunction().get(4)) : false;
            boolean autoClose = argCount > 5 ? SwingConvert.stringToBoolean(param.getArgFunction().get(5)) : false;

            //GET DATA
            String pkName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
            String whereClause = pkName + " = ?";
            // rowId is bound to the "?" in the where clause, and the blob column is read in
            // chunks.
            byte[] data = database.getBlobByChunks(tableName, fieldNameData, whereClause, fieldNameData, rowId );
            // Missing data, a failed write or a missing file all end silently, with no error
            // message.
            if (data != null) {
                String tmpPath = SwingFile.pathInDocumentsWithFileName("audio_tmp", appliData.getActivity());
                SwingFile file = new SwingFile(tmpPath, false, appliData.getActivity());
                boolean dataWriteResult = file.writeData(data, false);
                if( dataWriteResult == true ) {
                    boolean fileExists = SwingFile.fileExists(tmpPath);
                    if( fileExists == true) {
                        SwingAudioPlayDialog dialog = SwingAudioPlayDialog.newInstance(title, tmpPath, autoPlay, autoClose);
                        // The dialog cannot be dismissed by cancelling and must be closed through
                        // its own controls. This call does not wait for it.
                        dialog.setCancelable(false);
                        dialog.show(appliData.getActivity().getSupportFragmentManager(), "audioplay_dialog");
                    }
                }
            }
        }
    }


    public void functionAUDIO_PLAY_BACKGROUND(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);

        int argCount = param.getArgFunction().size();
        boolean argSizeMatch = argCount == 3;
        if( argSizeMatch == false ) {
            param.setErrorMessage("AUDIO_PLAY_BACKGROUND args");
        }
        else {
            String tableName = param.getArgFunction().get(0);
            String rowId = param.getArgFunction().get(1);
            String fieldNameData = param.getArgFunction().get(2);

            //GET DATA
            String pkName = SwingConvert.dataTableNameToPrimaryKeyName(tableName);
            String whereClause = pkName + " = ?";
            byte[] data = database.getBlobByChunks(tableName, fieldNameData, whereClause, fieldNameData, rowId );
            if (data != null) {
                String tmpPath = SwingFile.pathInDocumentsWithFileName("audio_tmp", appliData.getActivity());

                SwingFile file = new SwingFile(tmpPath, false, appliData.getActivity());
                boolean dataWriteResult = file.writeData(data, false);
                if( dataWriteResult == true ) {
                    boolean fileExists = SwingFile.fileExists(tmpPath);
                    if( fileExists == true) {
                        // The player is started and not stored in a field, so this class keeps no
                        // handle to stop it.
                        MediaPlayer mediaPlayer = MediaPlayer.create(appliData.getActivity(), Uri.parse(tmpPath));
                        mediaPlayer.start();
                    }
                }
            }
        }
    }


    public void functionPICTUREBOX_ADDPOI(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        int argCount = param.getArgFunction().size();
        boolean argSizeMatch = argCount == 8;
        if( argSizeMatch == false ) {
            param.setErrorMessage("PICTUREBOX_ADDPOI args");
        }
        else {
            // Without a studio player no return value or error is set, unlike the TIMER functions,
            // which return "0".
            if( param.getStudioPlayer() != null ) {
                String layerId = param.getArgFunction().get(0);
                String poiId = param.getArgFunction().get(1);
                String label = param.getArgFunction().get(2);
                // The colour is parsed with 0 passed as a second argument, unlike the one-argument
                // call in PICTUREBOX_UPDATEPOI.
                int color = SwingConvert.stringToUIColor(param.getArgFunction().get(3), 0);
                int anchorX = SwingConvert.stringToInteger(param.getArgFunction().get(4));
                int anchorY = SwingConvert.stringToInteger(param.getArgFunction().get(5));
                int pointX = SwingConvert.stringToInteger(param.getArgFunction().get(6));
                int pointY = SwingConvert.stringToInteger(param.getArgFunction().get(7));

                boolean result = param.getStudioPlayer().pictureboxAddPoi(layerId, poiId, label, color, anchorX, anchorY, pointX, pointY);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
        }
    }

    public void functionPICTUREBOX_UPDATEPOI(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        int argCount = param.getArgFunction().size();
        // With 4 arguments only label and colour are given, and anchor and point are passed as
        // null.
        boolean argSizeMatch = argCount == 4 || argCount == 8;
        if( argSizeMatch == false ) {
            param.setErrorMessage("PICTUREBOX_UPDATEPOI args");
        }
        else {
            if( param.getStudioPlayer() != null ) {
                String layerId = param.getArgFunction().get(0);
                String poiId = param.getArgFunction().get(1);
                String label = param.getArgFunction().get(2);
                Integer color = SwingConvert.stringToUIColor(param.getArgFunction().get(3));
                // Boxed Integers let the 4-argument form pass null for the geometry.
                Integer anchorX = argCount == 8 ? Integer.valueOf(SwingConvert.stringToInteger(param.getArgFunction().get(4))) : null;
                Integer anchorY = argCount == 8 ? Integer.valueOf(SwingConvert.stringToInteger(param.getArgFunction().get(5))) : null;
                Integer pointX = argCount == 8 ? Integer.valueOf(SwingConvert.stringToInteger(param.getArgFunction().get(6))) : null;
                Integer pointY = argCount == 8 ? Integer.valueOf(SwingConvert.stringToInteger(param.getArgFunction().get(7))) : null;

                boolean result = param.getStudioPlayer().pictureboxUpdatePoi(layerId, poiId, label, color, anchorX, anchorY, pointX, pointY);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
        }
    }


    public void functionPICTUREBOX_DELETEPOI(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        int argCount = param.getArgFunction().size();
        boolean argSizeMatch = argCount == 2;
        if( argSizeMatch == false ) {
            param.setErrorMessage("PICTUREBOX_DELETEPOI args");
        }
        else {
            if( param.getStudioPlayer() != null ) {
                String layerId = param.getArgFunction().get(0);
                String poiId = param.getArgFunction().get(1);
                boolean result = param.getStudioPlayer().pictureboxDeletePoi(layerId, poiId);
                param.setReturnValue(SwingConvert.booleanToString(result));
            }
        }
    }

    public void functionPICTUREBOX_SELECTEDPOI(SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);

        int argCount = param.getArgFunction().size();
        boolean argSizeMatch = argCount == 1;
        if( argSizeMatch == false ) {
            param.setErrorMessage("PICTUREBOX_SELECTEDPOI args");
        }
        else {
            String layerId = param.getArgFunction().get(0);
            // Returns the id of the selected POI on the given layer as a string.
            String poiId = param.getStudioPlayer().pictureboxSelectedPoi(layerId);
            param.setReturnValue(poiId);
        }
    }


    /**
     * Returns the picture box's points of interest as a string. The single argument is the control
     * id.
     */
    public void functionPICTUREBOX_GETALLPOI(SwingScriptFunctionParam params){
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("PICTUREBOX_GETALLPOI args");
            return;
        }

        String id = params.getArgFunction().get(0);
        params.setReturnValue(params.getStudioPlayer().pictureboxAllPoi(id));
    }

    /**
     * Returns the last clicked position of the picture box named by the single argument.
     */
    public void functionPICTUREBOX_LASTCLICKEDPOSITION(SwingScriptFunctionParam params){
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("PICTUREBOX_LASTCLICKEDPOSITION args");
            return;
        }

        String id = params.getArgFunction().get(0);
        params.setReturnValue(params.getStudioPlayer().pictureboxLastClickedPosition(id));
    }

    public void functionWEBSERVICE_DIVA(SwingScriptFunctionParam params){
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // Accepts 2, 3 or 5 arguments: address and service name, then optional sent data, then
        // login and password together. Four arguments are rejected so a login never arrives
        // without its password.
        if(params.getArgFunction().size() != 2 && params.getArgFunction().size() != 3 && params.getArgFunction().size() != 5) {
            params.setErrorMessage("WEBSERVICE_DIVA args");
            return;
        }

        String sentData = "";
        String receivedData = "";

        String synchroAddress = params.getArgFunction().get(0);
        String wsName = params.getArgFunction().get(1);

        if(params.getArgFunction().size() == 3 || params.getArgFunction().size() == 5)
            sentData = params.getArgFunction().get(2);

        String login = (params.getArgFunction().size() == 5) ? params.getArgFunction().get(3) : "";
        String password = (params.getArgFunction().size() == 5) ? params.getArgFunction().get(4) : "";

        // When the synchro is not connected, the script gets an empty string rather than an error,
        // so it cannot tell "no connection" from an empty reply.
        if(synchroIsConnected()) {

            receivedData = appliData.getSynchro().webserviceDiva(synchroAddress, wsName, sentData, login, password);

            // The user is logged out after every call, so each call makes its own connection
            // check.
            appliData.getSynchro().logoutUser();
        }

        params.setReturnValue(receivedData);
    }

    public void functionEXTERNALHTTP_CALL(SwingScriptFunctionParam params){
        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 5) {
            params.setErrorMessage("EXTERNALHTTP_CALL args");
            return;
        }

        String data = "";

        String url = params.getArgFunction().get(0);
        String methode = params.getArgFunction().get(1);
        String body = params.getArgFunction().get(2);
        String headers = params.getArgFunction().get(3);
        String options = params.getArgFunction().get(4);

        String cdata = null;

        // Any body containing an XML declaration anywhere, not only at the start, is wrapped in a
        // CDATA section before sending. Other bodies are passed on unchanged.
        if(body.contains("<?xml")) // xml ?
            cdata = String.format("<![CDATA[%s]]>", body);

        // Same connection rule as WEBSERVICE_DIVA: with no connection the result is an empty
        // string and no error is set, and the user is logged out after each call.
        if(synchroIsConnected()) {

            data = appliData.getSynchro().externalHttpCall(methode, url, cdata == null ? body : cdata, headers, options);

            appliData.getSynchro().logoutUser();
        }

        params.setReturnValue(data);
    }

    public void functionBLUETOOTHLE_ENUM_BY_UUID(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("BLUETOOTHLE_ENUM_BY_UUID args");
            return;
        }

        // The second argument is converted from text to a long before it is passed on.
        String data = SwingBluetoothLE.enumByUUID(params.getArgFunction().get(0), SwingConvert.stringToLong(params.getArgFunction().get(1)));

        params.setReturnValue(data);
    }

    public void functionBLUETOOTHLE_OPEN(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("BLUETOOTHLE_OPEN args");
            return;
        }

        boolean ret = SwingBluetoothLE.open(params.getArgFunction().get(0));
        // The boolean result is returned as the number "1" or "0" for the script.
        params.setReturnValue(ret ? "1" : "0");
    }

    public void functionBLUETOOTHLE_CLOSE(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("BLUETOOTHLE_CLOSE args");
            return;
        }

        boolean ret = SwingBluetoothLE.close(params.getArgFunction().get(0));

        // Returns "1" or "0" like BLUETOOTHLE_OPEN.
        params.setReturnValue(ret ? "1" : "0");
    }

    public void functionBLUETOOTHLE_WRITE_HEX(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 3) {
            params.setErrorMessage("BLUETOOTHLE_WRITE_HEX args");
            return;
        }

        // Arguments are passed through in order. The hex payload is not checked here.
        boolean ret = SwingBluetoothLE.write(params.getArgFunction().get(0), params.getArgFunction().get(1), params.getArgFunction().get(2));

        params.setReturnValue(ret ? "1" : "0");
    }

    public void functionBLUETOOTHLE_READ_HEX(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("BLUETOOTHLE_READ_HEX args");
            return;
        }

        String data = SwingBluetoothLE.read(params.getArgFunction().get(0), params.getArgFunction().get(1));

        params.setReturnValue(data);
    }

    public void functionCRC_HEX(SwingScriptFunctionParam params){

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("CRC_HEX args");
            return;
        }

        String arg1 = params.getArgFunction().get(0);
        String arg2 = params.getArgFunction().get(1);

        try {

            // decodeHex throws on an odd-length string or a non-hex character. The catch below
            // then sets neither a value nor an error message.
            byte[] data = Hex.decodeHex(arg2.toCharArray());

            // The algorithm name is compared in upper case, so any letter case matches. A name not
            // listed here leaves the return value unset.
            switch (arg1.toUpperCase()) {
                case "CRC16-MODBUS-BE":
                    params.setReturnValue(SwingConvert.crc16ModbusBE(data));
                    break;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void functionJSON_EXISTS_FROM_PATH(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("JSON_EXISTS_FROM_PATH args");
            return;
        }
        // The default is set before parsing, so a missing path or a JSON null at the path both
        // give "0".
        params.setReturnValue("0");
        try {
            DocumentContext jsonContext = JsonPath.parse(params.getArgFunction().get(0));
            Object document = jsonContext.read(params.getArgFunction().get(1));
            if(document == null) return;
            params.setReturnValue("1");
        } catch (PathNotFoundException ignored) {

        } catch (Exception e) {
            params.setErrorMessage("JSON_EXISTS_FROM_PATH error: " + e.getMessage());
        }
    }

    public void functionJSON_GET_FROM_PATH(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("JSON_GET_FROM_PATH args");
            return;
        }

        try {
            DocumentContext jsonContext = JsonPath.parse(params.getArgFunction().get(0));

            Object document = jsonContext.read(params.getArgFunction().get(1));

            // No default value is set here, so a null at the path, or a missing path caught below,
            // leaves the return value unset instead of giving an empty string.
            if(document == null) return;

            params.setReturnValue(document.toString());

        } catch (PathNotFoundException ignored) {

        } catch (Exception e) {
            params.setErrorMessage("JSON_GET_FROM_PATH error: " + e.getMessage());
        }
    }

    public void functionVARINITIALIZE_SCRIPT_BYJSON(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.NONE);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("VARINITIALIZE_SCRIPT_BYJSON args");
            return;
        }

        try {
            JSONObject jsonObjectReceive = new JSONObject(params.getArgFunction().get(0));

            Iterator<String> keys = jsonObjectReceive.keys();

            while(keys.hasNext()) {
                String key = keys.next();

                // Only top-level keys become variables. A nested object or array is stored as its
                // text form. Keys handled before a failing one stay set, because nothing is undone
                // in the catch.
                addScriptVariable(params, key, jsonObjectReceive.get(key).toString());
            }
        } catch (Exception e) {
            params.setErrorMessage("VARINITIALIZE_SCRIPT_BYJSON error: " + e.getMessage());
        }
    }

    public void functionDOCUMENT_CREATE_DOCUMENT(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // Takes no arguments. Any argument makes the call fail.
        if(params.getArgFunction().size() != 0) {
            params.setErrorMessage("DOCUMENT_CREATE_DOCUMENT args");
            return;
        }

        params.setReturnValue(appliData.getScriptDocument().createDocument());
    }

    public void functionDOCUMENT_CREATE_FROM_JSON(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("DOCUMENT_CREATE_FROM_JSON args");
            return;
        }

        String arg1 = params.getArgFunction().get(0);

        params.setReturnValue(appliData.getScriptDocument().createDocument(arg1));
    }

    public void functionDOCUMENT_CREATE_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_CREATE_OBJECT args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String objectId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().createObject(docId, objectId));
    }

    public void functionDOCUMENT_CREATE_STRING_ARRAY(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_CREATE_STRING_ARRAY args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String arrayId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().createStringArray(docId, arrayId));
    }

    public void functionDOCUMENT_CREATE_OBJECT_ARRAY(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_CREATE_OBJECT_ARRAY args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String arrayId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().createObjectArray(docId, arrayId));
    }

    public void functionDOCUMENT_ADD_PROPERTY_TO_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.NONE);

        if(params.getArgFunction().size() != 3) {
            params.setErrorMessage("DOCUMENT_ADD_PROPERTY_TO_OBJECT args");
            return;
        }

        String objectId = params.getArgFunction().get(0);
        String propertyId = params.getArgFunction().get(1);
        String value = params.getArgFunction().get(2);

        appliData.getScriptDocument().addPropertyToObject(objectId, propertyId, value);
    }

    public void functionDOCUMENT_ADD_STRING_TO_ARRAY(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.NONE);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_ADD_STRING_TO_ARRAY args");
            return;
        }

        String arrayId = params.getArgFunction().get(0);
        String value = params.getArgFunction().get(1);

        appliData.getScriptDocument().addStringToArray(arrayId, value);
    }

    public void functionDOCUMENT_ADD_OBJECT_TO_ARRAY(SwingScriptFunctionParam params) throws Exception {

        // The return type is set only after the argument check, so a wrong count leaves it unset.
        if(params.getArgFunction().size() != 1 && params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_ADD_OBJECT_TO_ARRAY args");
            return;
        }

        String arrayId = params.getArgFunction().get(0);
        String objectId = (params.getArgFunction().size() == 2 ?  params.getArgFunction().get(1) : null);

        // With two arguments an existing object is added and nothing is returned. With one, the
        // result of the one-argument overload becomes the string return value.
        if(params.getArgFunction().size() == 2) {
            params.setReturnType(SwingScriptKeywords.NONE);
            appliData.getScriptDocument().addObjectToArray(arrayId, objectId);
        } else {
            params.setReturnType(SwingScriptKeywords.FIELD_STRING);
            params.setReturnValue(appliData.getScriptDocument().addObjectToArray(arrayId));
        }
    }

    public void functionDOCUMENT_GET_COUNT_ARRAY(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // One argument counts an array by id alone. Two arguments look the array up inside the
        // given document.
        if(params.getArgFunction().size() == 1){
            String arrayId = params.getArgFunction().get(0);
            params.setReturnValue(SwingConvert.integerToString(appliData.getScriptDocument().getCountArray(arrayId)));
        } else if(params.getArgFunction().size() == 2) {
            String docId = params.getArgFunction().get(0);
            String arrayId = params.getArgFunction().get(1);
            params.setReturnValue(SwingConvert.integerToString(appliData.getScriptDocument().getCountArray(docId, arrayId)));
        } else {
            params.setErrorMessage("DOCUMENT_GET_COUNT_ARRAY args");
        }
    }

    public void functionDOCUMENT_GET_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_GET_OBJECT args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String objectId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().getObject(docId, objectId));
    }

    public void functionDOCUMENT_SET_PROPERTY_TO_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // Three arguments address the object directly. Four put the document id first and shift
        // the rest by one.
        if(params.getArgFunction().size() == 3) {
            String objectId = params.getArgFunction().get(0);
            String propertyId = params.getArgFunction().get(1);
            String value = params.getArgFunction().get(2);

            params.setReturnValue(appliData.getScriptDocument().setPropertyToObject(objectId, propertyId, value));
        } else if(params.getArgFunction().size() == 4) {
            String docId = params.getArgFunction().get(0);
            String objectId = params.getArgFunction().get(1);
            String propertyId = params.getArgFunction().get(2);
            String value = params.getArgFunction().get(3);

            params.setReturnValue(appliData.getScriptDocument().setPropertyToObject(docId, objectId, propertyId, value));
        } else {
            params.setErrorMessage("DOCUMENT_SET_PROPERTY_TO_OBJECT args");
        }
    }

    public void functionDOCUMENT_DEL_PROPERTY_ON_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // Two arguments address the object directly. Three put the document id first.
        if(params.getArgFunction().size() == 2) {
            String objectId = params.getArgFunction().get(0);
            String propertyId = params.getArgFunction().get(1);

            params.setReturnValue(appliData.getScriptDocument().delPropertyOnObject(objectId, propertyId));
        } else if(params.getArgFunction().size() == 3) {
            String docId = params.getArgFunction().get(0);
            String objectId = params.getArgFunction().get(1);
            String propertyId = params.getArgFunction().get(2);

            params.setReturnValue(appliData.getScriptDocument().delPropertyOnObject(docId, objectId, propertyId));
        } else {
            params.setErrorMessage("DOCUMENT_DEL_PROPERTY_ON_OBJECT args");
        }
    }

    public void functionDOCUMENT_DEL_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() == 1) {
            String objectId = params.getArgFunction().get(0);

            params.setReturnValue(appliData.getScriptDocument().delObject(objectId));
        } else if(params.getArgFunction().size() == 2) {
            String objectId = params.getArgFunction().get(0);
            String parentId = params.getArgFunction().get(1);

            params.setReturnValue(appliData.getScriptDocument().delObject(objectId, parentId));
        } else {
            params.setErrorMessage("DOCUMENT_DEL_OBJECT args");
        }
    }

    public void functionDOCUMENT_GET_PROPERTY_OF_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // Two arguments address the object directly. Three put the document id first.
        if(params.getArgFunction().size() == 2) {
            String objectId = params.getArgFunction().get(0);
            String propertyId = params.getArgFunction().get(1);

            params.setReturnValue(appliData.getScriptDocument().getPropertyOfObject(objectId, propertyId));
        } else if(params.getArgFunction().size() == 3) {
            String docId = params.getArgFunction().get(0);
            String objectId = params.getArgFunction().get(1);
            String propertyId = params.getArgFunction().get(2);

            params.setReturnValue(appliData.getScriptDocument().getPropertyOfObject(docId, objectId, propertyId));
        } else {
            params.setErrorMessage("DOCUMENT_GET_PROPERTY_OF_OBJECT args");
        }
    }

    public void functionDOCUMENT_GET_PROPERTIES_OF_OBJECT(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        // One argument addresses the object directly. Two put the document id first.
        if(params.getArgFunction().size() == 1) {
            String objectId = params.getArgFunction().get(0);

            params.setReturnValue(appliData.getScriptDocument().getPropertiesOfObject(objectId));
        } else if(params.getArgFunction().size() == 2) {
            String docId = params.getArgFunction().get(0);
            String objectId = params.getArgFunction().get(1);

            params.setReturnValue(appliData.getScriptDocument().getPropertiesOfObject(docId, objectId));
        } else {
            params.setErrorMessage("DOCUMENT_GET_PROPERTIES_OF_OBJECT args");
        }
    }

    public void functionDOCUMENT_GET_PROPERTY_TYPE(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_GET_PROPERTY_TYPE args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String propertyId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().getPropertyType(docId, propertyId));
    }

    public void functionDOCUMENT_PROPERTY_EXISTS(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_PROPERTY_EXISTS args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String propertyId = params.getArgFunction().get(1);

        params.setReturnValue(appliData.getScriptDocument().propertyExists(docId, propertyId));
    }

    public void functionDOCUMENT_SERIALIZE(SwingScriptFunctionParam params) throws Exception {

        params.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if(params.getArgFunction().size() != 2) {
            params.setErrorMessage("DOCUMENT_SERIALIZE args");
            return;
        }

        String docId = params.getArgFunction().get(0);
        String format = params.getArgFunction().get(1);

        // The document id and format are passed through as given. Any check of the format is left
        // to serialize.
        params.setReturnValue(appliData.getScriptDocument().serialize(docId, format));
    }

    public void functionDOCUMENT_RELEASE(SwingScriptFunctionParam params) {

        params.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if(params.getArgFunction().size() != 1) {
            params.setErrorMessage("DOCUMENT_RELEASE args");
            return;
        }

        String docId = params.getArgFunction().get(0);

        params.setReturnValue(appliData.getScriptDocument().releaseDocument(docId));
    }


    /**
     * Wraps a name in double quotes so a table or column name is read as an SQL identifier, and
     * doubles any embedded double quote so it cannot end the identifier early. For example a"b
     * becomes "a""b". A null name goes through String.valueOf and becomes the identifier "null".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Arguments are table, field and primary key value. The field content is turned into a script
     * document and its result is returned. An empty or null field, or any exception, gives ""
     * instead of an error message.
     */
    public void functionDOCUMENT_FROM_DB(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        String functionName = "DOCUMENT_FROM_DB";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // size() returns an int, so the Integer is unboxed and the counts are compared by value,
        // not by reference. Any other argument count is rejected with "<NAME> args".
        if (param.getArgFunction().size() == countParamMandatory) {
            String tableName = param.getArgFunction().get(0);
            String field = param.getArgFunction().get(1);
            String id = param.getArgFunction().get(2);
            // Query SQL
            SwingStringEx query = new SwingStringEx("SELECT ");
            query.innerAppend(quoteIdentifier(field));
            query.innerAppend(" FROM ");
            query.innerAppend(quoteIdentifier(tableName));
            query.innerAppend(" WHERE ");
            // The key column name is derived from the table name and is quoted the same way as the
            // other identifiers.
            query.innerAppend(quoteIdentifier(SwingConvert.dataTableNameToPrimaryKeyName(tableName)));
            // The id is compared as a single-quoted string literal, whatever its type in the
            // table. Embedded single quotes are doubled on the next line, so O'Brien is sent as
            // 'O''Brien'. A null id becomes the text 'null' and will not match a SQL NULL key.
            query.innerAppend(" = \'");
            // quotes doubled so the id stays inside the SQL string literal
            query.innerAppend(String.valueOf(id).replace("'", "''"));
            query.innerAppend("\'");
            debug.addDebug("Script", "ScriptFunctionProcessor",
                    functionName, "Query : " + query.getText().toString(), null,
                    SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            // Exécution
            try {
                SwingDatabaseQuery q = database.databaseQueryFactoryWithQuery(query.getText().toString());
                String result = q.executeScalarQuery("");
                // The query is closed and deallocated before the result is used. Only the scalar
                // string is kept past this point.
                q.closeQuery();
                q.dealloc();
                // TextUtils.isEmpty is true for both null and "", so no document is created for a
                // missing row or an empty field.
                result = TextUtils.isEmpty(result) ? "" : appliData.getScriptDocument().createDocument(result);
                param.setReturnValue(result);
            } catch (Exception e) {
                e.printStackTrace();
                param.setReturnValue("");
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    /**
     * Arguments are table, field, primary key value and a script document. The document is stored
     * as JSON in that field of the row whose primary key matches the id. Returns "1" only when the
     * row is found, updated and flushed, and "0" in every other case.
     */
    public void functionDOCUMENT_TO_DB(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 4;
        String functionName = "DOCUMENT_TO_DB";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == countParamMandatory) {
            String tableName = param.getArgFunction().get(0);
            String field = param.getArgFunction().get(1);
            String id = param.getArgFunction().get(2);
            String value = param.getArgFunction().get(3);
            // quotes doubled so the id stays inside the SQL string literal
            String secondsParameters = quoteIdentifier(SwingConvert.dataTableNameToPrimaryKeyName(tableName)) + " = \'"
                    + String.valueOf(id).replace("'", "''") + "\'";


            // Set before the try so that a missing row, a failed update, a failed flush or any
            // exception all leave "0" as the result.
            param.setReturnValue("0");
            try {
                // Serialization happens before the table is opened, so a bad document value fails
                // the call without touching the database.
                String json = appliData.getScriptDocument().serialize(value, "json");
                // create data table
                SwingDbGenericTable table = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
                        appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
                // The checks short-circuit: rows are fetched only if the table was created, and an
                // id with no matching row ends the call with "0" and no update.
                if (table.createMainTable() &&
                        table.fillWithWhereConstraint(secondsParameters, "", "", null) &&
                        !table.getTable().rows.isEmpty()) {
                    // une donnée par rapport à l'id a été trouvé
                    // on ne modifie que la première, il ne devrait pas y avoir d'autre
                    SwingDataRow row = table.getTable().rows.get(0);

                    dataRowSetValue(row, field, json);

                    if (table.updateRow(row, true, 1)) {

                        // Flush only runs after a successful update, so "1" means the change was
                        // both applied to the row and written.
                        if (table.flush()) {
                            param.setReturnValue("1");
                        }
                    }
                }
                table.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_OPEN(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 1;
        String functionName = "XML_DOC_OPEN";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                // The returned index identifies the opened document in the later XML_DOC_* calls.
                // It is handed back to the script as a decimal string.
                int indexDocument = SwingMobileApplication.xPath.openXmlDocument(param.getArgFunction().get(0));
                param.setReturnValue(Integer.toString(indexDocument));
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_CLOSE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 1;
        String functionName = "XML_DOC_CLOSE";
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                // The script passes the document index back as text, so it is converted to an int
                // before use.
                int indexDocument = SwingConvert.stringToInteger(param.getArgFunction().get(0));
                SwingMobileApplication.xPath.closeXmlDocument(indexDocument);
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_FIND_VALUE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        String functionName = "XML_DOC_FIND_VALUE";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                int indexDocument = SwingConvert.stringToInteger(param.getArgFunction().get(0));
                String value = SwingMobileApplication.xPath.findValue(
                        indexDocument,
                        param.getArgFunction().get(1));
                param.setReturnValue(value);
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_GET_ROW_COUNT(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        String functionName = "XML_DOC_GET_ROW_COUNT";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                int indexDocument = SwingConvert.stringToInteger(param.getArgFunction().get(0));
                int value = SwingMobileApplication.xPath.countNodes(
                        indexDocument,
                        param.getArgFunction().get(1));
                param.setReturnValue(Integer.toString(value));
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_ATTRIBUTE_EXISTS(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        String functionName = "XML_DOC_ATTRIBUTE_EXISTS";
        param.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                int indexDocument = SwingConvert.stringToInteger(param.getArgFunction().get(0));
                boolean value = SwingMobileApplication.xPath.attributeExists(
                        indexDocument,
                        param.getArgFunction().get(1),
                        param.getArgFunction().get(2)
                );
                // The boolean is converted by SwingConvert here, while the add, set and delete
                // functions build "1" or "0" themselves.
                param.setReturnValue(SwingConvert.booleanToString(value));
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_FIND_VALUE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        String functionName = "XML_FIND_VALUE";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                // The first argument is passed as a String and not converted to an index. This is
                // what separates this overload from XML_DOC_FIND_VALUE.
                String value = SwingMobileApplication.xPath.findValue(
                        param.getArgFunction().get(0),
                        param.getArgFunction().get(1));
                param.setReturnValue(value);
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_GET_ROW_COUNT(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        String functionName = "XML_GET_ROW_COUNT";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                // The String overload is chosen for the same reason as in XML_FIND_VALUE, unlike
                // XML_DOC_GET_ROW_COUNT, which converts its first argument to an int.
                int value = SwingMobileApplication.xPath.countNodes(
                        param.getArgFunction().get(0),
                        param.getArgFunction().get(1));
                param.setReturnValue(Integer.toString(value));
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_ATTRIBUTE_EXISTS(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        String functionName = "XML_ATTRIBUTE_EXISTS";
        param.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                boolean value = SwingMobileApplication.xPath.attributeExists(
                        param.getArgFunction().get(0),
                        param.getArgFunction().get(1),
                        param.getArgFunction().get(2));
                param.setReturnValue(SwingConvert.booleanToString(value));
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    /**
     * Arguments are: the document and expression given to getAttributes, the target table name,
     * and a mapping written as "expr=FIELD;expr=FIELD". Each key is evaluated against every
     * element node, and its result is stored in the named column. Returns the number of rows
     * accepted by addRow, or -1 if the final flush fails.
     */
    public void functionVARADD_DB_FROMXML(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 4;
        String functionName = "VARADD_DB_FROMXML";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == countParamMandatory) {
            int count = 0;
            String tableName = param.getArgFunction().get(2);
            // on initialise la table ouverte
            SwingDbGenericTable table = new SwingDbGenericTable(
                    database,
                    appliData.getBaseUserData().getDeviceId(),
                    appliData.getBaseUserData().getCompanyID(),
                    tableName,
                    appliData.getActivity());
            if (table.createMainTable()) {
                try {
                    // récupération de la liste des attributs
                    NodeList nodes = SwingMobileApplication.xPath.getAttributes(
                            param.getArgFunction().get(0),
                            param.getArgFunction().get(1));
                    if (nodes != null) {
                        // Mapping
                        String m = param.getArgFunction().get(3);
                        // An empty mapping adds nothing and skips the flush, so the call returns 0
                        // with no error. A null node list does the same.
                        if (m.length() > 0) {
                            // conversion mapping en hashMap
                            HashMap<String, Object> fieldMapping = new HashMap<>();
                            // Pairs with fewer than two parts are dropped silently, and only the
                            // first two parts of a pair are used. A repeated key keeps the last
                            // field given for it. Because the map is a HashMap, the order in which
                            // fields are set on a row is not the order written in the mapping.
                            String[] mapping = SwingStringEx.split(m, ";");
                            for (String pair : mapping) {
                                String[] parts = SwingStringEx.split(pair, "=");
                                if (parts.length >= 2) {
                                    fieldMapping.put(parts[0], parts[1]);
                                }
                            }
                            // on va ajouter tous les noeuds dans la table
                            for (int i = 0; i < nodes.getLength(); i++) {
                                Node n = nodes.item(i);
                                // Only element nodes become rows. Text, comment and other node
                                // types in the list are skipped and not counted.
                                if (n.getNodeType() == Node.ELEMENT_NODE) {
                                    // on créait une nouvelle ligne
                                    SwingDataRow row = table.newRow();
                                    // et on vient y attacher les valeurs
                                    for (Map.Entry<String, Object> m2 : fieldMapping.entrySet()) {
                                        final String field = m2.getValue().toString();
                                        final String value = SwingMobileApplication.xPath.findValue(n,
                                                m2.getKey().toString());
                                        // On attribut la valeur au champ de la base
                                        if (!dataRowSetValue(row, field, value)) {
                                            param.setErrorMessage(
                                                    SwingStringEx.replace(
                                                            SwingStringEx.replace(
                                                                    functionName +
                                                                            " : " +
                                                                            SwingLanguage.getInstance().getTextWithKey(
                                                                                    "SwingScript_mgSettingFieldError",
                                                                                    SwingLanguageKeys.App_mgFieldSettingError
                                                                            ),
                                                                    "%field%",
                                                                    field
                                                            )
                                                            , "%value%"
                                                            , value
                                                    )
                                            );
                                        }
                                    }
                                    // On tentativ d'ajouter la ligne dans la database
                                    SwingError error = new SwingError();
                                    if (table.addRow(row, error)) {
                                        count++;
                                    } else {
                                        param.setErrorMessage(functionName +
                                                " " +
                                                SwingLanguage.getInstance().getTextWithKey(
                                                        "SwingScript_mgGenericTableAddError",
                                                        SwingLanguageKeys.App_mgGenericTableAddError)
                                                + " : " + error.getError().getMessage());
                                    }
                                }
                            }
                            // on tente de flush
                            SwingError error = new SwingError();
                            if (!table.flush(error)) {
                                param.setErrorMessage(functionName +
                                        " " +
                                        SwingLanguage.getInstance().getTextWithKey(
                                                "SwingScript_mgGenericTableFlushError",
                                                SwingLanguageKeys.App_mgGenericTableFlushError)
                                        + " : " + error.getError().getMessage()
                                );
                                // A failed flush reports -1 even if some rows were added before
                                // it. If an exception is thrown instead, count keeps whatever it
                                // had reached, and that partial count is still returned.
                                count = -1;
                            }
                        }
                    }
                } catch (Exception e) {
                    param.setErrorMessage(functionName + " error: " + e.getMessage());
                }
            } else {
                param.setErrorMessage(functionName +
                        " " +
                        SwingLanguage.getInstance().getTextWithKey(
                                "SwingScript_mgGenericTableCreateError",
                                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
            }
            // on envois le résultat
            table.release();
            // The count is returned on every path once the argument count is right, including
            // table creation failure (0) and caught exceptions. Callers must check the error
            // message as well as the number.
            param.setReturnValue(SwingConvert.integerToString(count));
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_SERIALIZE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 1;
        String functionName = "XML_DOC_SERIALIZE";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            try {
                param.setReturnValue(SwingMobileApplication.xPath.serialize(uidDocID));
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_ADD_NAMESPACE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        String functionName = "XML_DOC_ADD_NAMESPACE";
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            String prefix = param.getArgFunction().get(1);
            String namespace = param.getArgFunction().get(2);
            try {
                SwingMobileApplication.xPath.addNamespace(uidDocID, prefix, namespace);
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_GET_ATTRIBUTE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        Integer countParamOptional = 3;
        String functionName = "XML_DOC_GET_ATTRIBUTE";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // With two arguments the two-argument getAttribute overload is used. A third argument is
        // passed on as the attribute name.
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            try {
                param.setReturnValue(SwingMobileApplication.xPath.getAttribute(uidDocID, id));
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else if (param.getArgFunction().size() == countParamOptional) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            try {
                param.setReturnValue(SwingMobileApplication.xPath.getAttribute(uidDocID, id, name));
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_ADD_ATTRIBUTE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        Integer countParamOptionalValue = 4;
        Integer countParamOptionalValueNamespace = 5;
        String functionName = "XML_DOC_ADD_ATTRIBUTE";
        param.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
        // With three or four arguments the value is optional and defaults to "". With five
        // arguments the namespace overload is used, and all five must be given. The boolean result
        // is returned as "1" or "0".
        if (param.getArgFunction().size() == countParamMandatory ||
                param.getArgFunction().size() == countParamOptionalValue) {
            // on vérifie que la valeur existe sinon on lui attribut une chaine vide
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            String value = param.getArgFunction().size() == countParamOptionalValue ?
                    param.getArgFunction().get(3) : "";
            try {
                boolean result = SwingMobileApplication.xPath.addAttribute(uidDocID, id, name, value);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else if (param.getArgFunction().size() == countParamOptionalValueNamespace) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            String value = param.getArgFunction().get(3);
            String namespace = param.getArgFunction().get(4);
            try {
                final boolean result = SwingMobileApplication.xPath.addAttribute(uidDocID, id, name, value, namespace);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_SET_ATTRIBUTE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        Integer countParamOptional = 4;
        String functionName = "XML_DOC_SET_ATTRIBUTE";
        param.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
        // Three arguments call setAttribute without a value; a fourth argument supplies the value.
        // Either way the result is returned as "1" or "0".
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            try {
                boolean result = SwingMobileApplication.xPath.setAttribute(uidDocID, id, name);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else if (param.getArgFunction().size() == countParamOptional) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            String value = param.getArgFunction().get(3);
            try {
                boolean result = SwingMobileApplication.xPath.setAttribute(uidDocID, id, name, value);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_DEL_ATTRIBUTE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        Integer countParamOptional = 3;
        String functionName = "XML_DOC_DEL_ATTRIBUTE";
        param.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
        // With two arguments the two-argument delAttribute overload is called. A third argument is
        // passed on as the name.
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            try {
                boolean result = SwingMobileApplication.xPath.delAttribute(uidDocID, id);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else if (param.getArgFunction().size() == countParamOptional) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            try {
                boolean result = SwingMobileApplication.xPath.delAttribute(uidDocID, id, name);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    public void functionXML_DOC_GET_ATTRIBUTES(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 1;
        Integer countParamOptional = 2;
        String functionName = "XML_DOC_GET_ATTRIBUTES";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // One argument lists the attributes of the whole document. A second argument is used as an
        // id and goes to getAttributesFromId.
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            try {
                String result = SwingMobileApplication.xPath.getAttributes(uidDocID);
                param.setReturnValue(result);
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else if (param.getArgFunction().size() == countParamOptional) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            try {
                String result = SwingMobileApplication.xPath.getAttributesFromId(uidDocID, id);
                param.setReturnValue(result);
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }

    /**
     * Takes no arguments and returns the index of a new empty document, for use with the other
     * XML_DOC_* functions.
     */
    public void functionXML_DOC_CREATE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 0;
        String functionName = "XML_DOC_CREATE";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                int indexDocument = SwingMobileApplication.xPath.create();
                param.setReturnValue(String.valueOf(indexDocument));
            } catch (Exception e) {
                param.setErrorMessage(functionName + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(functionName + " args");
        }
    }



	
	///////////////////
	// XPATH MANAGER //
	///////////////////
	public void functionXML_DOC_RELEASE(SwingScriptFunctionParam func) {
		
		func.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
		
		if (func.getArgFunction().size() != 1) {
			func.setErrorMessage("XML_DOC_RELEASE args");
			return;
		}
		
		String xmlData = func.getArgFunction().get(0);
		
		try {
			// The boolean result is returned to the script as "1" or "0".
			func.setReturnValue(SwingMobileApplication.xPath.release(xmlData) ? "1": "0");
		} catch (Exception e) {
			func.setErrorMessage("XML_DOC_RELEASE error: " + e.getMessage());
		}
	}
	
	public void functionXML_DOC_ADD_ELEMENT(SwingScriptFunctionParam func) {
		
		func.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

		if (func.getArgFunction().size() != 3 &&
			func.getArgFunction().size() != 4) {
			func.setErrorMessage("XML_DOC_ADD_ELEMENT args");
			return;
		}
		
		String parent = func.getArgFunction().get(0);
		String nodeName = func.getArgFunction().get(1);
		// With 3 args the URI is null and the value is arg 2. With 4 args the URI is arg 2 and the
		// value is arg 3. For example, (p; n; v) adds n=v with no namespace.
		String uri = (func.getArgFunction().size() == 4) ? func.getArgFunction().get(2) : null;
		String value = (func.getArgFunction().size() == 4) ? func.getArgFunction().get(3) : func.getArgFunction().get(2);
		
		try {
			func.setReturnValue(String.valueOf(SwingMobileApplication.xPath.addElement(parent, nodeName, uri, value)));

		} catch (Exception e) {
			func.setErrorMessage("XML_DOC_ADD_ELEMENT error: " + e.getMessage());
		}
		
		return;
	}

	public void functionXML_DOC_GET_ELEMENT(SwingScriptFunctionParam func) {
		
		func.setReturnType(SwingScriptKeywords.FIELD_STRING);

		if (func.getArgFunction().size() != 1) {
			func.setErrorMessage("XML_DOC_GET_ELEMENT args");
			return;
		}
		
		String xpath = func.getArgFunction().get(0);
		
		try {
			String value = SwingMobileApplication.xPath.getElement(xpath);
			func.setReturnValue(value);
		} catch (Exception e) {
			func.setErrorMessage("XML_DOC_GET_ELEMENT error: " + e.getMessage());
		}
		
		return;
	}
	
	///////////////////////
	// THREAD MANAGEMENT //
	///////////////////////
	public void functionASYNC(SwingScriptFunctionParam func) {
		
		SwingScriptAsyncFunctionParam asyncParam = func.getAsyncFunctionParam();
		
		// Clone function
		SwingScriptFunctionParam newThreadParam = new SwingScriptFunctionParam(func);
		// The async thread gets its own param object from the copy constructor and its own
		// processor. Edition, latch and timing fields are therefore not shared with this instance.
		// The call returns at once without setting a return value.
		asyncParam.setParam(newThreadParam);
		
		SwingScriptFunctionProcessor functionProcessor = new SwingScriptFunctionProcessor(appliData, script);
		asyncParam.setFunctionProcessor(functionProcessor);
		
		RunAsync runAsync = new RunAsync(asyncParam);
		
		Thread t = new Thread(runAsync);
		t.start();
	}
	
	public void functionBUTTON_SELECT(SwingScriptFunctionParam func) {
		func.setReturnType(SwingScriptKeywords.NONE);

		if (func.getArgFunction().size() != 1) {
			func.setErrorMessage("BUTTON_SELECT args");
			return;
		}
		
		String name = func.getArgFunction().get(0);
		
		SwingError err = func.getStudioPlayer().selectButton(name);
		if (err != null) {
			func.setErrorMessage("BUTTON_SELECT error: " + err.getError().toString());
		}
	}

	public void functionNAVIGATIONBAR_SELECTBUTTON(SwingScriptFunctionParam func) {
		func.setReturnType(SwingScriptKeywords.NONE);

		if (func.getArgFunction().size() != 1) {
			func.setErrorMessage("NAVIGATIONBAR_SELECTBUTTON args");
			return;
		}
		
		final String name = func.getArgFunction().get(0);
		
		// The shell sub-view's navigation bar takes priority, and the studio player's bar is the
		// fallback. If neither exists, nothing happens and no error is set.
		SwingNavigationBarView nav = func.getShellSubView().getNavigationBar();
		if (nav == null) {
			if (func.getStudioPlayer() != null) {
				nav = func.getStudioPlayer().getNavigationBar();
			}
		}
		
		if (nav != null) {
			
			final SwingNavigationBarView finalNavigationBar = nav;
			// Selection is posted to the UI thread, so this function returns before the button is
			// actually selected.
			appliData.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					finalNavigationBar.selectButton(name);
				}
			});
		}
	}

	public void functionNAVIGATIONBAR_VALIDATE(SwingScriptFunctionParam func) {
		func.setReturnType(SwingScriptKeywords.NONE);

		if (func.getArgFunction().size() != 0) {
			func.setErrorMessage("NAVIGATIONBAR_VALIDATE args");
			return;
		}
		
		// The button name is appended to the caller's argument list, and SELECTBUTTON then sees
		// exactly one argument. This works only because the size check above requires the list to
		// be empty.
		func.getArgFunction().add("BT_STUDIOPLAYER_VALIDATE");
		functionNAVIGATIONBAR_SELECTBUTTON(func);
	}
	
	public void functionNAVIGATIONBAR_CANCEL(SwingScriptFunctionParam func) {
		func.setReturnType(SwingScriptKeywords.NONE);
		
		if (func.getArgFunction().size() != 0) {
			func.setErrorMessage("NAVIGATIONBAR_CANCEL args");
			return;
		}
		
		func.getArgFunction().add("BT_STUDIOPLAYER_CANCEL");
		functionNAVIGATIONBAR_SELECTBUTTON(func);
	}
									 
	
	/////////////////////////
	// CONTROLS EDITION //
	/////////////////////////
	private void editionStart(ArrayList<String> parameters) {
		
		// Every edition start records this time, and editionDidFinish measures the 200 ms minimum
		// from it.
		editionStartTime = System.currentTimeMillis();
		
		// Create edition control
		String controleName = parameters.get(0);
		String type =  parameters.get(1);
					   
		
		// "ean" and any unrecognised type fall back to single-line text.
		SwingControlEditionModeType editionMode = SwingControlEditionModeType.TextViewSingleLine;
		if (type.contentEquals("text")) {
			editionMode = SwingControlEditionModeType.TextViewSingleLine;
		} else if (type.contentEquals("textmult")) {
			editionMode = SwingControlEditionModeType.TextViewMultiLine;
		}  else if (type.contentEquals("numeric")) {
			editionMode = SwingControlEditionModeType.NumPad;
		} else if (type.contentEquals("date")) {
			editionMode = SwingControlEditionModeType.DatePicker;
		}  else if (type.contentEquals("ean")) {
			editionMode = SwingControlEditionModeType.TextViewSingleLine;
		}  else if (type.contentEquals("list") || type.contentEquals("listsql")) {
			editionMode = SwingControlEditionModeType.TableView;
		} else if (type.contentEquals("combo") || type.contentEquals("combosql")) {
			editionMode = SwingControlEditionModeType.PickerView;
		} else if (type.contentEquals("barcode")) {
			editionMode = SwingControlEditionModeType.BarcodeScanner;
		}
		
		controlEdition = new SwingControlEdition(
				controleName,
				editionMode,
				true,
				true,
				true,
				false,
				appliData);
		controlEdition.setListener(this);
		
		if (parameters.size() >= 3) {
			
			// The third parameter means different things by type. For list/combo it is
			// ";"-separated labels. For listsql/combosql it is a query whose column 0 is the value
			// and column 1 the label. For the other types it is the initial value.
			if (type.contentEquals("list") || type.contentEquals("combo")) {
				
				// Label values list
				controlEdition.setItems(new SwingCollection());
				String[] items = SwingStringEx.split(parameters.get(2), ";");
				for (String item : items) {
					controlEdition.getItems().addItem(item);
				}
					
			} else if (type.contentEquals("listsql") || type.contentEquals("combosql")) {
				
				// SQL query
				controlEdition.setItems(new SwingCollection());
				SwingDatabaseQuery query = database.databaseQueryFactoryWithQuery(parameters.get(2));

				while (query.fetchQuery()) {
					controlEdition.getItems().addItem(
							query.fieldValueAsStringAtIndex(0, ""),
							query.fieldValueAsStringAtIndex(1, ""));
				}
				query.closeQuery();
				query.dealloc();
				query = null;
				
			} else {
			
				// Initial value
				String value = parameters.get(2);
				controlEdition.setValue(value);
				
				if (type.contentEquals("ean")) {
					
					int size = parameters.size();
					
				}
			}
		}
			
		// Any blocking view is hidden while the user edits. The flag tells editionDidFinish to
		// show it again.
		isUserInteractionBlockingViewShowing = false;
		if (appliData.getShell().getShellMainView().isShowingUserInteractionBlockingView()) {
			isUserInteractionBlockingViewShowing = true;
			appliData.getShell().getShellMainView().hideUserInteractionBlockingView();
		}
		
		
		
		// Show edition
		controlEdition.showEdition();
	}

	private void textEditionStart(ArrayList<String> parameters) {
		// Editiontex(nom_controle;multiligne;max_length;[valeur initial])
		
		// start time in order to avoid a too quick close ui
		editionStartTime = System.currentTimeMillis();
		
		String controleName = parameters.get(0);
		boolean multiLine = SwingConvert.stringToBoolean(parameters.get(1));
		// The default maximum length is 65535, and the initial value defaults to an empty string.
		int maxLength = (parameters.size() >= 3 ? SwingConvert.stringToInteger(parameters.get(2)) : 65535);
		String initialValue = (parameters.size() >= 4 ? parameters.get(3) : "");
		
		SwingControlEditionModeType editionMode = multiLine ? SwingControlEditionModeType.TextViewMultiLine:SwingControlEditionModeType.TextViewSingleLine;
		controlEdition = new SwingControlEdition(controleName,
				editionMode,
				true, true, true, false, appliData);
		controlEdition.setListener(this);
		controlEdition.setMaxTextLength(maxLength);
		controlEdition.setValue(initialValue);
		// Show edition
		controlEdition.showEdition();
	}

	private void numericEditionStart(ArrayList<String> parameters) {
		// Editionnumeric(nom_controle;password;...;<increment>;withDecimalsAllowed;<valeur initial>)
		// password is only read when exactly two arguments are given
		
		// start time in order to avoid ui too quick closing
		editionStartTime = System.currentTimeMillis();
		
		String controleName = parameters.get(0);
		boolean decimalAllowed=false;
		// The increment defaults to 1 and is narrowed to float for the control. Decimals default
		// to off, and the initial value defaults to empty.
		double increment = (parameters.size() >= 4 ? SwingConvert.stringToDouble(parameters.get(3)) : 1);
		if (parameters.size() >= 5){
			decimalAllowed = SwingConvert.stringToBoolean(parameters.get(4));
		}
		String initialValue = (parameters.size() >= 6 ? parameters.get(5) : "");
		
		boolean isPassword = false;
		if (parameters.size() == 2) {
			isPassword = SwingConvert.stringToBoolean(parameters.get(1));
		}
		
		controlEdition = new SwingControlEdition(controleName,
				SwingControlEditionModeType.NumPad,
				true, true, true, false, appliData);
		controlEdition.setListener(this);
		controlEdition.setNumericUpDownIncrement((float) increment);
		controlEdition.setNumericUpDownShowDecimal(decimalAllowed);
		controlEdition.setNumericUpDownPasswordMode(isPassword);
		controlEdition.setValue(initialValue);
		
		// Show edition
		controlEdition.showEdition();
	}

	

	
	private void dateEditionStart(ArrayList<String> parameters) {
		// Editiondate(nom_controle;mode;<date min>;<date max>;valeur)
		
		// start time in order to avoid ui too quick closing
		editionStartTime = System.currentTimeMillis();
		
		String controleName = parameters.get(0);
		// The mode defaults to Date when only the control name is given.
		SwingDateTimePickerSelectionModeType mode = parameters.size() >= 2 ? SwingConvert.stringToDateTimePickerSelectionModeType(parameters.get(1)) : SwingDateTimePickerSelectionModeType.Date;
		String initialValue = (parameters.size() >= 5 ? parameters.get(4) : "");
		
		// Get min date 
		long minDate = (parameters.size() >= 3 && SwingConvert.stringToDateTime(parameters.get(2)) != null ? SwingConvert.stringToDateTime(parameters.get(2)).getTime() : -1);
		
		// Get max date 
		long maxDate = (parameters.size() >= 4 && SwingConvert.stringToDateTime(parameters.get(3)) != null ? SwingConvert.stringToDateTime(parameters.get(3)).getTime() : -1);
		
		
		controlEdition = new SwingControlEdition(controleName,
				SwingControlEditionModeType.DatePicker,
				true, true, true, false, appliData);
		controlEdition.setListener(this);
		
		controlEdition.setDatePickerSelectionMode(mode);
		controlEdition.setValue(initialValue);
		controlEdition.setDatePickerMinMax(minDate, maxDate);
		
		// Show edition
		controlEdition.showEdition();
	}

	
	private void comboEditionStart(ArrayList<String> parameters) {
		// Editioncombo(nom_controle;type;source;data;value_initiale)
		
		// start time in order to avoid ui too quick closing
		editionStartTime = System.currentTimeMillis();
		
		String controleName = parameters.get(0);
		String type = (parameters.size() >= 2 ? parameters.get(1) : "combo");
		String source = (parameters.size() >= 3 ? parameters.get(2) : "");
		String data = (parameters.size() >= 4 ? parameters.get(3) : "");
		String initialValue = (parameters.size() >= 5 ? parameters.get(4) : "");
		
		// "list" in any case gives a table view, and any other type gives a picker. The same
		// case-insensitive match picks "sql" as the source below.
		SwingControlEditionModeType editionMode = SwingStringEx.toLower(type).contentEquals("list") ? SwingControlEditionModeType.TableView : SwingControlEditionModeType.PickerView;
		controlEdition = new SwingControlEdition(controleName,
				editionMode,
				true, false, true, false, appliData);
		controlEdition.setListener(this);
		
		if (SwingStringEx.toLower(source).contentEquals("sql")) {
			// SQL select query
			controlEdition.setItems(new SwingCollection());
			SwingDatabaseQuery query = null;
			
			try {
				query = database.databaseQueryFactoryWithQuery(data);
				while (query.fetchQuery()) {
					// Labels go through the language translation of the current row, while the
					// value still comes from column 0.
					String label = SwingLanguage.getInstance().queryColumnLngToTranslate(query);	
					controlEdition.getItems().addItem(query.fieldValueAsStringAtIndex(0, ""), label);
				}
			} catch (Exception e) {
				// On a query failure, the items fetched so far are kept, a message is shown, and
				// the edition still opens.
				Log.e("SwingMobile", "[SwingScriptFunctionProcessor]{comboEditionStart()} " + Log.getStackTraceString(e));
				SwingMessageBox.showInfoMessage("comboEditionStart",
						SwingDebug.getExceptionShortMsg(e), appliData.getActivity(), false);
			} finally {
				// The query is always closed and deallocated, whether or not fetching failed.
				if (query != null) {
					query.closeQuery();
					query.dealloc();
					query = null;
				}
			}
		} else {
			// Value list
			controlEdition.setItems(new SwingCollection());
			// A plain source is a ";"-separated list where each item serves as its own value.
			String[] items = SwingStringEx.split(data, ";");
			for (String item : items) {
				controlEdition.getItems().addItem(item);
			}
		}
		
		controlEdition.setValue(initialValue);
		
		// Show edition
		controlEdition.showEdition();
	}

	
	@Override
	public void editionDidFinish(boolean validated) {
		controlEditionIsValidated = validated;
		
		// The blocking view is put back before the script thread is released, so the script
		// resumes with the screen as it was before the edition.
		if (isUserInteractionBlockingViewShowing) {
			appliData.getShell().getShellMainView().showUserInteractionBlockingView();
		}
		
		// Keeps the script locked for at least 200 ms after the edition started. For example, a
		// close after 50 ms sleeps 150 ms first. An interrupted sleep is only printed, and the
		// script is still unlocked.
		long duration = System.currentTimeMillis() - editionStartTime;
		
		// ensure that the edition lasts at least 200 ms before unlocking the script
		if (duration < 200) {
			try {
				Thread.sleep(Math.abs(200 - duration));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		_unlockCurrentScriptThread();
	}
	
	
	//////////////////
	// POPOVER DLG //
	////////////////
	@Override
	public void studioPlayerPopoverDidFinish(SwingStudioPlayerPopoverView popover,
			SwingStudioPlayerUserActionEnum action) {

		// The action is stored before the latch is counted down, so the thread waiting on
		// lockPopoverDialog reads the final action once it wakes.
		studioPlayerPopoverUserAction = action;

		// release the variables bound to the popover content
		if (SwingMobileApplication.swingV4) {
			// Variables bound to the popover content are deleted before the waiting thread
			// resumes, and only when swingV4 is set.
			appliData.getShell().getVariables().deleteAllVariables(popover.getContentView());
		}
		lockPopoverDialog.countDown();
	}

	///////////////////
	// TABLE ACTIONS //
	///////////////////
	private String serverTableAdd(String tableName, String fieldsList, boolean isMine, int backOfficePrimaryKey, SwingStringEx errorMsg) {
		
		// Returns the new row's primary key (column 0). It returns "" if the main table cannot be
		// created and null on any exception. errorMsg is overwritten at each failure, so only the
		// last error remains.
		try {
			String primaryKey = "";
			
			SwingDbGenericTable genericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
			if (genericTable.createMainTable()) {
				
				SwingDataRow dataRow = genericTable.newRow(isMine, backOfficePrimaryKey);

				primaryKey = dataRow.fieldValueAsStringAtIndex(0);
				debug.addDebug("Script",
						"ScriptFunctionProcessor",
						"genericTableAdd",
						primaryKey,
						null,
						SwingDebugLogLevel.INFORMATION, appliData.getActivity());
				
				debug.addDebug("Script",
						"ScriptFunctionProcessor",
						"genericTableAdd",
						primaryKey,
						null,
						SwingDebugLogLevel.INFORMATION, appliData.getActivity());


				// fields
				String[] fields = SwingStringEx.split(fieldsList, ";");
				for (String field : fields) {
					
					debug.addDebug("Script",
							"ScriptFunctionProcessor",
							"genericTableAdd",
							"Param : " + field,
							null,
							SwingDebugLogLevel.INFORMATION, appliData.getActivity());
					
					debug.addDebug("Script",
							"ScriptFunctionProcessor",
							"genericTableAdd",
							primaryKey,
							null,
							SwingDebugLogLevel.INFORMATION, appliData.getActivity());

					String[] fieldValueDesc = SwingStringEx.split(field, "=");
					if (fieldValueDesc.length >= 2) {
						String fieldName = fieldValueDesc[0];
						// The value is everything after the first "=", so values may contain "=".
						// For example, "NOTE=a=b" gives the name NOTE and the value "a=b". Entries
						// with no "=" are logged and skipped.
						String fieldValue = SwingStringEx.substring(field, SwingStringEx.indexOf("=", field) + 1);
						
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								"Field : " + fieldName,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());
						
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								primaryKey,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());

						
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								"Value = " + fieldValue,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());
						
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								primaryKey,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());
						dataRowSetValue(dataRow, fieldName, fieldValue);
					} else {
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								"Invalid parameter : " + field,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());
						
						debug.addDebug("Script",
								"ScriptFunctionProcessor",
								"genericTableAdd",
								primaryKey,
								null,
								SwingDebugLogLevel.INFORMATION, appliData.getActivity());

					}
				}

				// Create record
				if (!genericTable.addRow(dataRow)) {
					errorMsg.setString("Error while adding row");
				}


				if (synchroIsConnected()) {

					// Generate CSV file
					SwingStringEx csvData = new SwingStringEx(getCsvHeader(tableName, dataRow));
					// The CSV sent to the server is the header, a blank line, an [ADD] section,
					// then the row.
					csvData.innerAppend("\n\n[ADD]\n");
					csvData.innerAppend(getCsvFromRow(dataRow));
					
					String response = appliData.getSynchro().processGenericRowsInDatabase(csvData.getText().toString(), true);
					
					debug.addDebug("Script",
							"ScriptFunctionProcessor",
							"genericTableAdd",
							"Serveur message : " + response,
							null,
							SwingDebugLogLevel.INFORMATION, appliData.getActivity());
					
					debug.addDebug("Script",
							"ScriptFunctionProcessor",
							"genericTableAdd",
							primaryKey,
							null,
							SwingDebugLogLevel.INFORMATION, appliData.getActivity());


					// Update row unless the server answered with an error
					if (!SwingStringEx.startsWith("error:", SwingStringEx.toLower(response))) {
						if (!genericTable.updateRow(dataRow, false, backOfficePrimaryKey)) {
							errorMsg.setString("Error while updating row");
						}
					}
				}

				// Flush runs whether or not the add or the server update succeeded.
				if (!genericTable.flush()) {
					errorMsg.setString("Error while flushing row");
				}

			} else {
				errorMsg.setString("Error while creating main table");
			}

			genericTable.release();
			genericTable = null;
			
			return primaryKey;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}



    /**
     * Mise a jour d'une table (Metadonnees complete)
     * @param tableName          le nom de la table (sans le code de la langue)
     * @param whereConstraint    la clause WHERE de la requete SQL
     * @param fieldsValues       la liste des valeurs afin de constuire l'UPDATE = NEW VALUE ".."; NEW VALUE ".."
     *                           ATTENTION !!!! si une valeur est entre guillement (ex "A; B"), il faut la mettre entre quote (ex nom = "'A; B'")
     * @param updateFlag         on met le bit udpate ou pas
     * @param updateOrigin       rowOrigin mis a jour
     * @param isLocalOnly        modifie la/les ligne(s) en local
     */
    private String serverTableUpdate (String tableName, String whereConstraint, String fieldsValues, boolean updateFlag, int updateOrigin, boolean isLocalOnly)
    {
        try
        {
            String returnMessage = null;

            // The local table is used when isLocalOnly is set or on V4. Otherwise the raw
            // fieldsValues string goes to the synchro unparsed, and nothing happens when it cannot
            // connect.
            if (isLocalOnly || SwingMobileApplication.swingV4)
            {
                ArrayList<String> fieldNames = new ArrayList<String>();
                ArrayList<String> fieldValues = new ArrayList<String>();

                if (parseFieldsValuesStringList(fieldsValues, fieldNames, fieldValues, ";"))
                {
                    SwingDbGenericTable genericTable = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());

                    if (genericTable.createMainTable(fieldNames))
                    {

                        if (genericTable.fillWithWhereConstraint(whereConstraint, "", "", null))
                        {
                            // At least one row is required because the synchro block below builds
                            // the CSV header from rows.get(0).
                            if ((genericTable.getTable() != null) && (genericTable.getTable().rows.size() >= 1))   // Si on doit avoir une ligne forcement
                            {
                                boolean ok;
                                int i;
                                ok = true;
                                for (SwingDataRow row : genericTable.getTable().rows)
                                {
                                    // Modifier les valeurs de la ligne
                                    debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableUpdate", row.fieldValueAsStringAtIndex(0), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                                    for (i = 0; i < fieldNames.size(); i++)
                                    {
                                        String fieldName = fieldNames.get(i);
                                        String fieldValue = fieldValues.get(i);

                                        debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableUpdate", "Field : " + fieldName, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                                        debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableUpdate", "Value = " + fieldValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                                        // A failed field leaves ok false for this and all
                                        // following rows. Their values are still set, but
                                        // updateRow is skipped for them.
                                        if (!dataRowSetValue (row, fieldName, fieldValue))
                                        {
                                            returnMessage = "Error while setting value " + fieldValue + " for field " + fieldName;
                                            ok = false;
                                        }
                                    }


                                    // Mettre a jour la ligne en base
                                    if (ok)
                                    {
                                        if (!genericTable.updateRow(row, updateFlag, updateOrigin))
                                        {
                                            returnMessage = "Error while updating row";
                                            ok = false;
                                        }
                                    }
                                }

                                // Si on a une synchro en cours, le mettre a jour
                                if (synchroIsConnected())
                                {
                                    SwingStringEx csv;
                                    // The header is followed by a blank line, then the section
                                    // marker. For example: "[HEADER]\nTablename=t\nTableFields=a,
                                    // b\n\n[UPDATE]\n".
                                    csv = new SwingStringEx (getCsvHeader(tableName, genericTable.getTable().rows.get(0)));
                                    csv.innerAppend("\n");
                                    csv.innerAppend("\n[UPDATE]\n");

                                    for (SwingDataRow row: genericTable.getTable().rows)
                                    {
                                        csv.innerAppend(getCsvFromRow (row));
                                    }

                                    returnMessage = appliData.getSynchro().processGenericRowsInDatabase(csv.getText().toString(), true);
                                    debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableUpdate", "Serveur message : " + returnMessage , null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                                    // The lowercased server reply decides acceptance. Any reply
                                    // not starting with "error:" counts as accepted.
                                    if (!(SwingStringEx.startsWith("error:", SwingStringEx.toLower(returnMessage))))
                                    {
                                        // Si le serveur a accepte, on remet a jour les lignes sans le bit update
                                        for (SwingDataRow row: genericTable.getTable().rows)
                                        {
                                            // The second write clears the update flag but keeps
                                            // the same updateOrigin.
                                            if (!genericTable.updateRow(row, false, updateOrigin))
                                            {
                                                returnMessage = "Error while updating row";
                                            }
                                        }
                                    }
                                }

                                if (isLocalOnly && ok && isLocalOnly)  // Si on le modifie strictement uniquement en local
                                {
                                    if (!genericTable.flush())
                                    {
                                        returnMessage = "Error while flushing row";
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        returnMessage = "Error while creating main table";
                    }

                    // release runs whether or not createMainTable succeeded.
                    genericTable.release();
                }
                else
                {
                    returnMessage = "Error while parsing fields/values parameter";
                }
            }
            else
            {
                if (synchroIsConnected())
                {
                    returnMessage = this.appliData.getSynchro().updateRowsInDatabase(tableName, whereConstraint, fieldsValues, updateFlag, updateOrigin);
                    debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableUpdate", "Serveur message : " + returnMessage , null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                }
            }

            // A null result also comes back when no step set a message, for example after a
            // successful local update with no synchro.
            return returnMessage;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * suppression d'une ligne (clause where)
     * @param tableName          le nom de la table (sans le code de la langue)
     * @param whereConstraint    la clause WHERE de la requete SQL
     */
    private void serverTableDelete (String tableName, String whereConstraint, SwingStringEx errorMessage)
    {
        try
        {
            String query;
            String metaTableID;
            SwingDbGenericTable genericTable;
            SwingStringEx idSynchro;

            idSynchro = new SwingStringEx();
            genericTable = new SwingDbGenericTable(this.database, this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(), tableName, this.appliData.getActivity());

            if (genericTable.createMainTable())
            {
                if (genericTable.fillWithWhereConstraint(whereConstraint, "", "", null))
                {
                    if ((genericTable.getTable() != null) && (genericTable.getTable().rows.size() > 0))   // Si on doit avoir une ligne forcement
                    {
                        // V4 and older schemas keep table ids in different system tables. The
                        // alias keeps the result column named metaTable_ID.
                        if (SwingMobileApplication.swingV4)
                            query = "SELECT metaTable_ID FROM sw_sys_metaTable WHERE lower(schemaTable) = ?";
                        else
                            query = "SELECT dicoentite_ID AS metaTable_ID FROM sw_sys_dicoentite WHERE lower(serveurNomTable) = ?";
                        // Both sides of the comparison are lowercased, so the table lookup ignores
                        // case.
                        SwingDatabaseQuery dbQuery = this.database.databaseQueryFactoryWithQuery(query, tableName.toLowerCase());
                        metaTableID = dbQuery.executeScalarQuery("");
                        dbQuery.closeQuery();

                        // On va faire la liste des idSynchro en meme temps
                        for (SwingDataRow row: genericTable.getTable().rows)
                        {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableDelete", row.fieldValueAsStringAtIndex(0), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                            // Column 0 is treated as the row identifier, both in this id list and
                            // in the DELETE section below.
                            idSynchro.innerAppend(row.fieldValueAsStringAtIndex(0));
                            idSynchro.innerAppend(",");
                        }

                        if (idSynchro.length() > 0)
                            idSynchro.innerSubstring(0, idSynchro.length() - 1);

                        // Si on a une synchro en cours, supprimer les lignes
                        if (synchroIsConnected())
                        {
                            SwingStringEx csv;
                            String returnMessage;
                            // rows.get(0) is safe here because the enclosing check requires at
                            // least one row.
                            csv = new SwingStringEx (getCsvHeader(tableName, genericTable.getTable().rows.get(0)));
                            csv.innerAppend("\n");
                            csv.innerAppend("\n[DELETE]\n");

                            for (SwingDataRow row: genericTable.getTable().rows)
                            {
                                csv.innerAppend(row.fieldValueAsStringAtIndex(0));
                                csv.innerAppend("\n");
                            }

                            returnMessage = this.appliData.getSynchro().processGenericRowsInDatabase(csv.getText().toString(), true);
                            debug.addDebug("Script", "ScriptFunctionProcessor", "genericTableDelete", "Serveur message : " + returnMessage , null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                            if (!(SwingStringEx.startsWith("error:", SwingStringEx.toLower(returnMessage))))
                            {
                                // Local rows are cleared only after the server accepts the delete.
                                // Without a connection, or on an "error:" reply, nothing is
                                // deleted locally.
                                if (!genericTable.clearRows(true))
                                    errorMessage.setString("Error while deleting rows");

                                if (SwingMobileApplication.swingV4)
                                    query = "DELETE FROM sw_sys_syncDeleteHistory WHERE metaTable_ID = ? AND row_ID IN (?)";
                                else
                                    query = "DELETE FROM sw_sys_supprhisto WHERE dicoentite_ID = ? AND ligne_ID IN (?)";
                                dbQuery = this.database.databaseQueryFactoryWithQuery(query, metaTableID, idSynchro.getText().toString());
                                dbQuery.executeNonQuery();
                            }
                        }
                    }
                }
            }
            else
            {
                errorMessage.setString("Error while creating main table");
            }

            genericTable.release();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            errorMessage.setString("Unknown error");
        }
    }
    private boolean parseFieldsValuesStringList (String inputString, ArrayList<String> fieldNames, ArrayList<String> fieldValues, String separator)
    {
        String[] paramsString;

        paramsString = SwingStringEx.split(inputString, separator);
        for (String param : paramsString)
        {
            String[] field;
            String fieldName;

            debug.addDebug("Script", "ScriptFunctionProcessor", "parseFieldsValuesStringList", "Param : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

            field = SwingStringEx.split(param, "=");
            fieldName = field[0];

            debug.addDebug("Script", "ScriptFunctionProcessor", "parseFieldsValuesStringList", "Field : " + fieldName, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
            fieldNames.add(fieldName);

            if (field.length >= 2)
            {
                String fieldValue;
                // The value is everything after the first "=", so "a=x=y" gives name "a" and value
                // "x=y". The split is used only to check that a "=" exists.
                fieldValue = SwingStringEx.substring(param, SwingStringEx.indexOf("=", param) + 1);
                debug.addDebug("Script", "ScriptFunctionProcessor", "parseFieldsValuesStringList", "Value = " + fieldValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                fieldValues.add(fieldValue);
            }
            else
            {
                debug.addDebug("Script", "ScriptFunctionProcessor", "parseFieldsValuesStringList", "Invalid parameter : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
            }
        }

        // Parsing succeeds only if every segment produced both a name and a value. A segment
        // without "=" still adds a name but no value, so "a=1;b" gives 2 segments, 2 names and 1
        // value, and the result is false.
        if ((paramsString.length == fieldNames.size()) && (fieldNames.size() == fieldValues.size()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * Builds the header block naming the table and the columns of the given row, separated by ",
     * ". Columns a and b on table t give "[HEADER]\nTablename=t\nTableFields=a, b".
     */
    private String getCsvHeader (String tableName, SwingDataRow row) throws Exception
    {
        SwingStringEx csvHeader = new SwingStringEx("[HEADER]\n");
        csvHeader.innerAppend("Tablename=");
        csvHeader.innerAppend(tableName);
        csvHeader.innerAppend("\n");
        csvHeader.innerAppend("TableFields=");
        for (int i = 0; i < row.getDataColumns().size(); i++)
        {
            csvHeader.innerAppend(row.getDataColumns().columnAtIndex(i).getColumnName());
            if (i < row.getDataColumns().size() - 1)
                csvHeader.innerAppend(", ");
        }

        return csvHeader.getText().toString();
    }
    /**
     * Emits one line of values in column order, separated by ";". NULL fields become empty, so the
     * column count is kept: values (1, null, "x") give "1;;x\n".
     */
    private String getCsvFromRow (SwingDataRow row) throws Exception
    {
        SwingStringEx str;

        str = new SwingStringEx();

        // Champs separes par des ;
        // Les valeurs seules, sans nom de champs
        for (int i = 0; i < row.getDataColumns().size(); i++)
        {
            if (!row.fieldIsNullAtIndex(i))
            {
                // Values pass through cleanCSV so an embedded ";" or quote does not break the
                // field layout.
                str.innerAppend(SwingConvert.cleanCSV(row.fieldValueAsStringAtIndex(i, true))); // on protege les champs susceptibles de contenir les ; et "
            }

            if (i < row.getDataColumns().size() - 1)
                str.innerAppend(";");
        }

        str.innerAppend("\n"); // fin de ligne

        return str.getText().toString();
    }
    private boolean dataRowSetValue (SwingDataRow row, String fieldName, String fieldValue)
    {
        try
        {
            // A column name the row does not know returns false and leaves the row untouched.
            // Exceptions also end in false.
            if (row.getDataColumns().columnNameIsValid(fieldName))
            {
                // La valeur peut etre nulle ou vide
                if ((fieldValue == null) || (fieldValue.isEmpty()) || (fieldValue.equalsIgnoreCase("null")))
                {
                    row.setFieldNullByName(fieldName);
                }
                else
                {
                    row.setFieldValueByName(fieldName, fieldValue);
                }

                return true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return false;
    }
    private void addParamsToFunctionParam (SwingFunctionParam function, String params)
    {
        String[] paramsString;

        paramsString = SwingStringEx.split(params, "\\;");
        for (String param : paramsString)
        {
            String[] field;
            String fieldName;

            debug.addDebug("Script", "ScriptFunctionProcessor", "addParamsToFunctionParam", "Param : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

            field = SwingStringEx.split(param, "\\=");

            // Unlike parseFieldsValuesStringList, a segment without "=" is only logged and
            // skipped, and the other parameters are still added.
            if (field.length >= 2)
            {
                String fieldValue;
                fieldName = field[0];
                fieldValue = SwingStringEx.substring(param, SwingStringEx.indexOf("=", param) + 1);
                debug.addDebug("Script", "ScriptFunctionProcessor", "addParamsToFunctionParam", "Field : " + fieldName, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                debug.addDebug("Script", "ScriptFunctionProcessor", "addParamsToFunctionParam", "Value = " + fieldValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                function.addParam(fieldName, fieldValue);
            }
            else
            {
                debug.addDebug("Script", "ScriptFunctionProcessor", "addParamsToFunctionParam", "Invalid parameter :" + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
            }
        }
    }
    /**
     * V4 and older versions use different auto-login calls. The returned flag is what every
     * synchro step here checks.
     */
    private boolean synchroIsConnected ()
    {
        if (SwingMobileApplication.swingV4)
            return this.appliData.getSynchro().loginUserExAuto();
        else
            return this.appliData.getSynchro().loginUserAuto();
    }
    /**
     * An empty string means success. "Not found" means the fill failed or matched no rows. Any
     * other text is a localized error prefixed with caller.
     */
    private String varUpdateDBWithTableName(String tableName, String whereConstraint, String dataString, boolean filterCompanyID, boolean updateSynchro, int updateOrigin, String caller) throws Exception
    {
        SwingDbGenericTable genericTable;
        String errorMessage;

        genericTable = new SwingDbGenericTable(this.database, this.appliData.getBaseUserData().getDeviceId(), this.appliData.getBaseUserData().getCompanyID(), tableName, this.appliData.getActivity());

        if (genericTable.createMainTable())
        {
            boolean found;

            if (filterCompanyID)
            {
                // When filterCompanyID is set, the user's company ID is passed to restrict the
                // matched rows.
                found = genericTable.fillWithWhereConstraint(whereConstraint, "", "", Integer.valueOf(this.appliData.getBaseUserData().getCompanyID()));
            }
            else
            {
                found = genericTable.fillWithWhereConstraint(whereConstraint, "", "", null);
            }

            if (found && !(genericTable.getTable().rows.isEmpty()))
            {
                boolean ok = true;

                errorMessage = "";

                // S'il a trouve qque chose
                for (SwingDataRow row: genericTable.getTable().rows)
                {
                    // On parcourt tous les parametres et valeurs, dans l'ordre
                    debug.addDebug("Script", "ScriptFunctionProcessor", caller, row.fieldValueAsStringAtIndex(0), null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                    // Segments are applied in the order they appear, so a field named twice keeps
                    // its last value.
                    for (String param : SwingStringEx.split(dataString, ";"))
                    {
                        String[] field;
                        String fieldName;

                        field = SwingStringEx.split(param, "=");

                        debug.addDebug("Script", "ScriptFunctionProcessor", caller, "Param : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );

                        if (field.length >= 2)
                        {
                            String fieldValue;
                            fieldName = field[0];
                            fieldValue = SwingStringEx.substring(param, SwingStringEx.indexOf("=", param) + 1);
                            debug.addDebug("Script", "ScriptFunctionProcessor", caller, "Field : " + fieldName, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                            debug.addDebug("Script", "ScriptFunctionProcessor", caller, "Value = " + fieldValue, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                            // The result of dataRowSetValue is ignored here. An unknown field name
                            // leaves the row unchanged and is not reported.
                            dataRowSetValue (row, fieldName, fieldValue);
                        }
                        else
                        {
                            debug.addDebug("Script", "ScriptFunctionProcessor", caller, "Invalid parameter : " + param, null, SwingDebugLogLevel.INFORMATION, appliData.getActivity() );
                        }

                        SwingError error;
                        error = new SwingError();

                        // updateRow runs once per parameter segment, not once per row, so a row
                        // with three segments is written three times. The first failure stops that
                        // row's segments and sets ok to false.
                        if (!genericTable.updateRow(row, updateSynchro, updateOrigin, error))
                        {
                            errorMessage = caller + " " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableUpdateError", SwingLanguageKeys.App_mgGenericTableUpdateError) + " " + error.getError().getMessage();
                            ok = false;
                            break;
                        }
                    }

                    SwingError error;
                    error = new SwingError();

                    // Once ok is false it is never reset, so a failure on one row also skips the
                    // flush for every later row.
                    if (ok)
                    {
                        if (!genericTable.flush(error))
                        {
                            errorMessage = caller + " " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError", SwingLanguageKeys.App_mgGenericTableFlushError) + " " + error.getError().getMessage();
                        }
                    }
                }
            }
            else
            {
                errorMessage = "Not found";
            }
        }
        else
        {
            errorMessage = caller + " " + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError", SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName;
        }

        genericTable.release();

        return errorMessage;
    }
    private void openCamera ()
    {
        boolean hasCamera;
        PackageManager packageManager;

        packageManager = appliData.getActivity().getPackageManager();

        // Either feature flag counts as having a camera.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
        {
            hasCamera = true;
        }
        else if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            hasCamera = true;
        }
        else
        {
            hasCamera = false;
        }

        if (!hasCamera)
        {
            // No camera activity is started, so no result will arrive. The script thread is
            // unlocked here instead.
            _unlockCurrentScriptThread();
        }
        else
        {
            // This object is pushed onto the intent result stack before the permission request or
            // the activity start, so either result is dispatched back here.
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);
            if (SwingAndroidPermissionManager.checkPermission(appliData.getActivity(), Manifest.permission.CAMERA))
            {
                // The flag is set before asking, so the permission result can be told apart from
                // an activity result.
                isRequestingPermission = true;
                SwingAndroidPermissionManager.askForAllowPermission(appliData.getShell().getShellMainView(), Manifest.permission.CAMERA, ASK_CAMERA_AUTHORISATION_REQUEST);
            }
            else
            {
                Intent cameraIntent;
                SwingActivity activity;

                activity = appliData.getActivity();
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A new temporary photo file is created for each capture. Its content URI is kept
                // in imageFromCameraUri because, with EXTRA_OUTPUT, the camera writes the full
                // image there instead of returning it in the result.
                imageFromCameraUri = SwingFile.getFileContentUri(activity, SwingFile.getNewTemporaryPhotoFile(activity), cameraIntent);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFromCameraUri);
                // Request code CAMERA_REQUEST comes back with the result, so the handler can tell a
                // camera capture from a library pick (LIBRARY_REQUEST).
                appliData.getShell().getShellMainView().startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        }
    }
    private void openCall (String phoneNumber, boolean askConfirm)
    {
        // On verifie s'il y a un telephone
        if (appliData.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
        {
            //////////  Permissions
            if (SwingAndroidPermissionManager.checkPermission(appliData.getActivity(), Manifest.permission.CALL_PHONE))
            {
                appliData.getShell().getShellMainView().getStackIntentResult().add(this); //we add 'this' in order to interpret the result of the permission request, and so that dispatch started activities
                // On memorise les parametres de l'appel pendant la demande de permission
                this.callNumber = phoneNumber;
                this.callAskConfirm = askConfirm;

                isRequestingPermission = true;
                SwingAndroidPermissionManager.askForAllowPermission(appliData.getShell().getShellMainView(), Manifest.permission.CALL_PHONE, ASK_TELEPHONY_AUTHORISATION_REQUEST);
            }
            else
            {
                // ACTION_CALL dials immediately, so the optional confirmation dialog is the only
                // prompt before the call.
                final Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));

                if (askConfirm)
                {
                    final String title = SwingLanguage.getInstance().getTextWithKey("App_mgCall", SwingLanguageKeys.App_mgCall) + " ?";
                    final String message = SwingLanguage.getInstance().getTextWithKey("App_mgCallNumber", SwingLanguageKeys.App_mgCallNumber) + " : " + phoneNumber + " ?";
                    final String buttons[] = {SwingLanguage.getInstance().getTextWithKey("App_Yes", SwingLanguageKeys.App_Yes), SwingLanguage.getInstance().getTextWithKey("App_No", SwingLanguageKeys.App_No)};

                    int choice;
                    // The dialog returns the choice directly: the 0-based index of the button, so 0
                    // matches buttons[0], the Yes label.
                    choice = SwingMessageBox.showMessageWithButtons(title, message, buttons, appliData.getActivity());

                    if (choice == 0) // Yes
                    {
                        appliData.getShell().getShellMainView().startActivity(intent);
                    }
                }
                else
                {
                    appliData.getShell().getShellMainView().startActivity(intent);
                }
            }
        }
    }
    private void openRecorder(String recordDialogTitle, String filePath, boolean autoPlay, boolean autoCloseMessage, int maxDuration)
    {
        SwingAudioRecordDialog audioRecordDialog;

        if (appliData.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE))
        {
            if (SwingAndroidPermissionManager.checkPermission(appliData.getActivity(), Manifest.permission.RECORD_AUDIO))
            {
                // On memorise les parametres de l'enregistrement pendant la demande de permission

                this.recordTitle = recordDialogTitle;
                this.recordFilePath = filePath;
                this.recordAutoPlay = autoPlay;
                this.recordAutoClose = autoCloseMessage;
                this.recordMaxDuration = maxDuration;

                isRequestingPermission = true;
                this.appliData.getShell().getShellMainView().getStackIntentResult().add(this); //we add 'this' in order to interpret the result of the permission request, and so that dispatch started activities
                // Request code ASK_RECORD_AUDIO_AUTHORISATION_REQUEST comes back with the permission
                // result to identify the recorder request.
                SwingAndroidPermissionManager.askForAllowPermission(this.appliData.getShell().getShellMainView(), Manifest.permission.RECORD_AUDIO, ASK_RECORD_AUDIO_AUTHORISATION_REQUEST);
            }
            else
            {
                audioRecordDialog = SwingAudioRecordDialog.newInstance(recordDialogTitle, filePath, autoPlay, autoCloseMessage, maxDuration);
                // A non-cancelable dialog cannot be dismissed by back press or an outside touch,
                // so it closes only through its own controls.
                audioRecordDialog.setCancelable(false);
                audioRecordDialog.setListener(this);
                audioRecordDialog.show(this.appliData.getActivity().getSupportFragmentManager(), "audiorecord_dialog");
            }
        }
        else
        {
            // No microphone: no recorder starts, so the recording ends here as cancelled.
            onAudioRecordFinish(true, 0);
        }
    }
    /**
     * The outcome is stored in recordAudioCancel and recordDuration before the script thread is
     * unlocked, so the script reads the values from this recording.
     */
    @Override
    public void onAudioRecordFinish (boolean isCancel, int duration)
    {
        this.recordAudioCancel = isCancel;
        this.recordDuration = duration;

        _unlockCurrentScriptThread();
    }
    private void openLibrary ()
    {
        //  Instead of using a displayed dialog, we delegate to the activity device
        //  the display of the system library.
        //  First of all we add 'this' in order to interpret the result, and so that dispatch
        //  started activities
        appliData.getShell().getShellMainView().getStackIntentResult().add(this);
        SwingActivity activity;

        activity = appliData.getActivity();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // imageFromCameraUri is shared with openCamera, so it holds the URI of whichever picker
        // was started last.
        this.imageFromCameraUri = SwingFile.getFileContentUri(activity, SwingFile.getNewTemporaryPhotoFile(activity), intent);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.imageFromCameraUri);
        appliData.getShell().getShellMainView().startActivityForResult(intent, LIBRARY_REQUEST);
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
                    targetHeight = rateWidth / initialWidth;
                } else {
                    targetWidth = rateHeight / initialHeight;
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
    private boolean fileFromDBByChunks(String tableName, String fieldName, String whereCondition, String path) {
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
     * first so the answer reaches onIntentFinished. It then asks with
     * ASK_CALENDAR_AUTHORISATION_REQUEST and blocks the script thread. The lock is initialised
     * before waiting. The return value is whatever calendarAccessAllowed holds once unlocked.
     */
    private boolean requestCalendarPermission(boolean checkOnly) {
        // Check for permission
        calendarAccessAllowed = checkOnly;
        if (calendarAccessAllowed == false) {
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);
            String[] slotPermissions = new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
            SwingAndroidPermissionManager.askForAllowPermission(appliData.getActivity(), slotPermissions, ASK_CALENDAR_AUTHORISATION_REQUEST);

            this.initNewScriptThreadLock();
            this.waitForScriptThreadUnlock();
        }
        return calendarAccessAllowed;
    }

    /**
     * Same flow as requestCalendarPermission, using the contacts permissions and
     * ASK_CONTACT_AUTHORISATION_REQUEST.
     */
    private boolean requestContactPermission(boolean checkOnly) {
        // Check for permission
        contactsAccessAllowed = checkOnly;
        if (contactsAccessAllowed == false) {
            appliData.getShell().getShellMainView().getStackIntentResult().add(this);
            String[] slotPermissions = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
            SwingAndroidPermissionManager.askForAllowPermission(appliData.getActivity(), slotPermissions, ASK_CONTACT_AUTHORISATION_REQUEST);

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
            case CAMERA_REQUEST: {
                if (resultCode == Activity.RESULT_OK) {
                    // Récupération de la source du RESULT (CAM) => this.imageFromCameraUri
                    this.imageFromCamera = SwingUtility.getBitmapFromCamera(appliData.getActivity().getContentResolver(), this.imageFromCameraUri);
                }

                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                // LEVE LE VERROU
                _unlockCurrentScriptThread();
            }
            break;

            case LIBRARY_REQUEST: {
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

            case ASK_CAMERA_AUTHORISATION_REQUEST: {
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

            case ASK_TELEPHONY_AUTHORISATION_REQUEST: {
                isRequestingPermission = false;
                if (resultCode == Activity.RESULT_CANCELED) {
                    // Off the UI thread, where the question waits for the user's choice.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            openCall(callNumber, callAskConfirm);
                        }
                    }).start();
                }
                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
            }
            break;

            case DROPBOX_CHOOSER_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    DbxChooser.Result result = new DbxChooser.Result(intent);

                    Uri uri = result.getLink();

                    if (uri != null) {
                        this.urisFromChooser.add(uri.toString());
                    } else {
                        SwingMessageBox.showInfoMessage("Impossible to use the uri returned by Dropbox.", appliData.getActivity());
                        this.urisFromChooser.add("CANCEL");
                    }
                } else {
                    // Marks the cancel so the waiting script still finds an entry.
                    this.urisFromChooser.add("CANCEL");
                }

                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                // LEVE LE VERROU
                _unlockCurrentScriptThread();
                break;

            case ASK_CALENDAR_AUTHORISATION_REQUEST:
                if (resultCode == Activity.RESULT_CANCELED) {
                    calendarAccessAllowed = true;
                }

                break;

            case MULTICHOOSER_IMAGE_CODE:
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

            case ASK_CONTACT_AUTHORISATION_REQUEST:
                if (resultCode == Activity.RESULT_CANCELED) {
                    contactsAccessAllowed = true;
                }

                break;

            case OPENFILE_CODE:
                // Unlocks whatever the result code.
                appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
                // LEVE LE VERROU
                _unlockCurrentScriptThread();
                break;

            case ASK_RECORD_AUDIO_AUTHORISATION_REQUEST: {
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


    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadDialog = new ProgressDialog(appliData.getActivity());
            downloadDialog.setMessage(SwingLanguage.getInstance().getTextWithKey("App_Downloading", SwingLanguageKeys.App_Downloading));
            downloadDialog.setMax(100);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setCancelable(true);
            downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    urisFromChooser.set(0, "CANCEL");
                    downloadTask.cancel(true);
                    _unlockCurrentScriptThread();
                }
            });
            // show progress bar Dialog
            downloadDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                int lengthOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(urisFromChooser.get(0));

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("SwingMobile", "DownloadFileFromURL error:" + e.getMessage());
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            downloadDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            downloadDialog.dismiss();
            _unlockCurrentScriptThread();
        }
    }

    /**
     * The purpose of this class is to facilitate the exection of a function from an SwingScriptAsyncFunctionParam
     *  with a sleep of several seconds previous its execution.
     */
    private class RunAsync implements Runnable {
        SwingScriptAsyncFunctionParam param;
        public RunAsync (Object param) {
            this.param = (SwingScriptAsyncFunctionParam)param;
        }

        public void run () {
            try {
                Thread.sleep((long)(param.getDelay()* 1000.0));
                String functionName = param.getFunctionName();
                Method method = SwingScriptFunctionProcessor.class.getMethod("function" + functionName, new Class[] {SwingScriptFunctionParam.class});
                if (method != null) {
                    SwingUtility.printMethodAndArgsOnConsole(SwingScriptFunctionProcessor.this.script.getCurrentExecutedScriptCode(),param.getFunctionName(),param.getParam().getArgFunction());
                    method.invoke(param.getFunctionProcessor(), param.getParam());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    /* ***************************
     *       APPLICATION_UPDATE_ASYNC
     *****************************/
    private class functionAPPLICATION_UPDATE_ASYNC extends AsyncTask<String, Void, Boolean> {
        private final String APK_PATH = appliData.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        private final String APK_FILE_NAME = "tmp-swingapp.apk";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressBar();
        }

        private void startProgressBar() {
            progressView = SwingShellProgressView.newInstance(appliData.getActivity().getString(R.string.swingmobile_app_name),
                    SwingLanguage.getInstance().getTextWithKey("FMajTelechargement", SwingLanguageKeys.App_Downloading));
            progressView.show(appliData.getActivity().getSupportFragmentManager(), "swing_progressview");
        }

        @Override
        protected Boolean doInBackground(String... args) {
            Thread.currentThread().setName("APPLICATION_UPDATE_ASYNC (AsyncTask)");
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(args[0]).build();
            try  {
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        InputStream is = response.body().byteStream();
                        byte[] buffer = new byte[1024];

                        // Write file
                        if(is!=null) {
                            File file = new File(APK_PATH);
                            file = new File(file, APK_FILE_NAME);
                            FileOutputStream fileOutput = new FileOutputStream(file);

                            //Read the data from connection to output stream
                            int downloadedSize = 0;
                            while ((downloadedSize = is.read(buffer)) != -1) {
                                fileOutput.write(buffer, 0, downloadedSize);
                            }

                            fileOutput.close();
                            is.close();
                        }
                        return true;
                    } else {
                        SwingMessageBox.showInfoMessage("Apps2 - Store", "Error "+response.code()+" : "+response.message(), appliData.getActivity());
                    }
                }
            } catch (IOException e) {
                SwingMessageBox.showException(e, appliData.getActivity());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressView.dismiss();
            if(success) {
                Activity activity = appliData.getActivity();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(APK_PATH, APK_FILE_NAME);
                Uri uri = SwingFile.getFileContentUri(activity, file, intent);
                if(uri != null) {
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                }
            }
        }
    }
}
