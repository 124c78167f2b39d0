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
    private boolean callAskComfirm;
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
        // This local shadows the field of the same name, so the field callAskComfirm is not
        // changed here.
        boolean callAskComfirm;
        params.setReturnType(SwingScriptKeywords.NONE);
        if ((params.getArgFunction().size() == 1) || (params.getArgFunction().size() == 2)) {
            callAskComfirm = false;
            if (params.getArgFunction().size() == 2) {
                callAskComfirm = SwingConvert.stringToBoolean(params.getArgFunction().get(1));
            }
            openCall(params.getArgFunction().get(0), callAskComfirm);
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

}
