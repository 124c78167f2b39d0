/*
 * Runs script text through SwingScriptEngine, either on the calling thread, returning the engine's
 * result, or on a new thread, returning null at once and handing the listener to the engine. The
 * stored-script methods first load the script text from the configuration database, choosing table
 * and key column by SwingMobileApplication.swingV4, then call the same executeScript chain. The
 * shorter executeScript overloads only fill nulls and end in the eight-argument version. Each run
 * records the caller form, script code and body in fields shared by this instance, which later
 * calls overwrite. lockScriptAndWait and unlockScript let one thread block until another releases
 * it through a CountDownLatch.
 */
package oblaVex.swingScript;

import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Central class for execution and management of a dynamic SwingScript
 */
public class SwingScript {
    private final String TAG_MODULE = "Script";
    private final String TAG_CALLER = "Script";

    private SwingDebug debug;
    private SwingShellSubView shellSubView;
    private SwingScriptListener listener;
    private String currentExecutedScript, currentExecutedScriptCode;
    private String senderControlName;
    /**
     * Within this class it is only set and read through its accessors and printed by toString.
     */
    private String externalReturnValue;
    private SwingAppliData appliData;
    /**
     * Latch of the most recent lock; each lockScriptAndWait call replaces it, and unlockScript
     * counts it down.
     */
    private CountDownLatch lockObject;

    public SwingScriptListener getListener() {
        return listener;
    }

    public void setListener(SwingScriptListener listener) {
        this.listener = listener;
    }

    public String getExternalReturnValue() {
        return externalReturnValue;
    }

    public void setExternalReturnValue(String externalReturnValue) {
        this.externalReturnValue = externalReturnValue;
    }

    /**
     * Constructor
     */
    public SwingScript(SwingAppliData appliData) {
        this.appliData = appliData;
        SwingMobileApplication context = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
        // The debug logger is the application-wide instance, shared by all scripts.
        this.debug = SwingMobileApplication.getDebug();
    }

    public String executeScript(String callerObjectName, String scriptBody, SwingShellSubView callerForm, SwingStudioPlayerView studioView, boolean synchro) {
        return executeScript(callerObjectName, scriptBody, null, null, callerForm, studioView, null, synchro);
    }

    public String executeScript(String callerObjectName, String scriptBody, SwingShellSubView callerForm, SwingStudioPlayerView studioView, SwingScript caller, boolean synchro) {
        return executeScript(callerObjectName, scriptBody, null, null, callerForm, studioView, caller, synchro);
    }

    public String executeScript(String callerObjectName, String scriptBody, ArrayList<SwingScriptTokenCouple> listParam, SwingShellSubView callerForm, SwingStudioPlayerView studioView,  boolean synchro) {
        return executeScript(callerObjectName, scriptBody, listParam, null, callerForm, studioView, synchro);
    }

    /**
     * Loads a script by its code and runs it. Exactly one matching row is required; none or
     * several log an error, show a message naming the code and return an empty string. On success
     * the query is closed inside the try because the method returns from there. If reading fails,
     * control falls through to the closing calls below and an empty string is returned.
     */
    public String executeStoredScriptByCode(String scriptCode, SwingShellSubView callerForm, SwingStudioPlayerView studioView, boolean synchro) {
        String Query;
        // The V4 query prefixes the table name directly with the schema name from the database
        // object, with nothing in between; the older one reads sw_data_formscript. The code is
        // bound as a query parameter.
        if (SwingMobileApplication.swingV4) {
            Query = "SELECT script FROM " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confScript WHERE CodeConfscript = ?";
        } else {
            Query = "SELECT script FROM sw_data_formscript WHERE codeformscript = ?";
        }
        SwingDatabaseQuery getScriptQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(Query, scriptCode);
        SwingDataTable scriptTable = getScriptQuery.executeAdapterQuery();
        if (scriptTable != null && scriptTable.rows.size() == 1) {
            try {
                // This overload reads the first column by index; the overload below reads it by
                // the name script, with an empty default.
                String scriptContents = scriptTable.firstRow().fieldValueAsStringAtIndex(0);
                getScriptQuery.closeQuery();
                getScriptQuery.dealloc();
                return this.executeScript(scriptCode, scriptContents, callerForm, studioView, synchro);
            }
            catch (Exception ex) {
                debug.addDebug(this.TAG_MODULE, this.TAG_CALLER, "executeStoredScriptByCode", "Getting script", SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR, appliData.getActivity());
            }
        } else {
            debug.addDebug(this.TAG_MODULE, this.TAG_CALLER, "executeStoredScriptByCode", "Script not exist", scriptCode, SwingDebugLogLevel.ERROR, appliData.getActivity());
            SwingMessageBox.showInfoMessage("<script>" + scriptCode + "</script>", "The script '" + scriptCode + "' does not exist", appliData.getActivity());
        }
        getScriptQuery.closeQuery();
        getScriptQuery.dealloc();
        return "";
    }


    /**
     * Same lookup and failure handling as the overload above, but listParam is passed on to the
     * script engine.
     */
    public String executeStoredScriptByCode(String scriptCode, ArrayList<SwingScriptTokenCouple> listParam, SwingShellSubView callerForm, SwingStudioPlayerView studioView, boolean synchro) {
        String Query;
        if (SwingMobileApplication.swingV4) {
            Query = "SELECT script FROM " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confScript WHERE CodeConfscript = ?";
        } else {
            Query = "SELECT script FROM sw_data_formscript WHERE codeformscript = ?";
        }
        SwingDatabaseQuery getScriptQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(Query, scriptCode);
        SwingDataTable scriptTable = getScriptQuery.executeAdapterQuery();
        if (scriptTable != null && scriptTable.rows.size() == 1) {
            try {
                String scriptContents = scriptTable.firstRow().fieldValueAsStringByName("script", "");
                getScriptQuery.closeQuery();
                getScriptQuery.dealloc();
                return this.executeScript(scriptCode, scriptContents, listParam, callerForm, studioView, synchro);
            }
            catch (Exception ex) {
                debug.addDebug(this.TAG_MODULE, this.TAG_CALLER, "executeStoredScriptByCode", "Getting script", SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR, appliData.getActivity());
            }
        } else {
            debug.addDebug(this.TAG_MODULE, this.TAG_CALLER, "executeStoredScriptByCode", "Script not exist", scriptCode, SwingDebugLogLevel.ERROR, appliData.getActivity());
            SwingMessageBox.showInfoMessage("<script>" + scriptCode + "</script>", "The script '" + scriptCode + "' does not exist", appliData.getActivity());
        }
        getScriptQuery.closeQuery();
        getScriptQuery.dealloc();
        return "";
    }

    public String executeStoredScript(String scriptGUID, ArrayList<SwingScriptTokenCouple> listParam, SwingShellSubView callerForm, SwingStudioPlayerView studioView,  boolean synchro) {
        return executeStoredScript(scriptGUID, listParam, null, callerForm, studioView, synchro);
    }

    /**
     * Loads a script by its ID and also reads its code, which becomes the code recorded for the
     * run. The older schema aliases codeFormScript to CodeConfscript, so both branches read the
     * same column name. Unlike the by-code methods, a missing row or a read failure shows no
     * message: code and body stay empty, the query is closed, and the engine still runs.
     */
    public String executeStoredScript(String scriptGUID, ArrayList<SwingScriptTokenCouple> listParam, Object markerViewTobeFound, SwingShellSubView callerForm, SwingStudioPlayerView studioView,  boolean synchro) {
        String Query;
        if (SwingMobileApplication.swingV4) {
            Query = "SELECT CodeConfscript, script FROM " + appliData.getDatabase().getConfigSchemaName() + "sw_data_confScript WHERE confscript_ID = ?";
        } else {
            Query = "SELECT codeFormScript AS CodeConfscript, script FROM sw_data_formscript WHERE formscript_ID = ?";
        }
        SwingDatabaseQuery getScriptQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(Query, scriptGUID);
        SwingDataTable scriptTable = getScriptQuery.executeAdapterQuery();
        String scriptCode = "";
        String scriptContents = "";
        if (scriptTable != null && scriptTable.rows.size() == 1) {
            try {
                scriptCode = scriptTable.firstRow().fieldValueAsStringByName("CodeConfscript", "");
                scriptContents = scriptTable.firstRow().fieldValueAsStringByName("script", "");
            }
            catch (Exception ex) {
                debug.addDebug(this.TAG_MODULE, this.TAG_CALLER, "executeStoredScript", "Getting script", SwingDebug.getExceptionShortMsg(ex), SwingDebugLogLevel.ERROR, appliData.getActivity());
            }
        }
        getScriptQuery.closeQuery();
        getScriptQuery.dealloc();
        return this.executeScript(scriptCode, scriptContents, listParam, markerViewTobeFound, callerForm, studioView, synchro);
    }

    public String executeScript(String callerObjectCode, String scriptBody, ArrayList<SwingScriptTokenCouple> listParam, Object markerViewTobeFound, SwingShellSubView callerForm, SwingStudioPlayerView studioView,  boolean synchro) {
        return executeScript(callerObjectCode, scriptBody, listParam, markerViewTobeFound, callerForm, studioView, null, synchro);
    }

    /**
     * Records the form, code and body, then runs the engine. In sync mode the engine gets no
     * listener and its result string is returned. In async mode a new thread named after the code
     * runs it with the current listener, and null is returned at once. In both modes the form's
     * current script code is set just before the engine starts, on the thread that runs it.
     */
    public String executeScript(String callerObjectCode, String scriptBody, ArrayList<SwingScriptTokenCouple> listParam, Object markerViewTobeFound, SwingShellSubView callerForm, SwingStudioPlayerView studioView, SwingScript caller,  boolean synchro) {
        // These fields are set before branching, so any later call on this instance replaces them,
        // even while an async run it started is still going.
        shellSubView = callerForm;
        this.currentExecutedScriptCode = callerObjectCode;
        this.currentExecutedScript = scriptBody;
        if (synchro) {
            Log.d("SwingMobile", "[SwingScript]{executeScript} (sync) " + callerObjectCode);
            SwingScriptEngine engine = new SwingScriptEngine(appliData, new SwingStringEx(scriptBody), listParam, markerViewTobeFound, callerForm,studioView, caller, null);
            if (callerForm != null) {
                callerForm.setCurrentExecutedScriptCode(callerObjectCode);
            }
            return engine.executeScript(this);
        } else {
            Log.d("SwingMobile", "[SwingScript]{executeScript} (async) " + callerObjectCode);
            // The listener is captured here, so a listener set after this call does not reach this
            // run.
            SwingScriptEngine asyncScriptEngine = new SwingScriptEngine(appliData, new SwingStringEx(scriptBody), listParam, markerViewTobeFound, callerForm, studioView, caller, listener);
            final Thread currentThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (callerForm != null) {
                        callerForm.setCurrentExecutedScriptCode(callerObjectCode);
                    }
                    asyncScriptEngine.executeScript(SwingScript.this);
                }
            }, "ExecuteAsyncScript " + callerObjectCode + " (AsyncTask)");
            currentThread.start();
            return null;
        }
    }

    /** Init script parameters from string*/
    public static ArrayList<SwingScriptTokenCouple> getParamArrayFromString(String arrayString, String elementSeparator, String setSeparator) {
        // Both separators are regular expressions (String.split), so characters like "|" must be
        // escaped. The name is text before the first setSeparator, and the value is everything
        // after it. Example: "a=1&b=x=y" with "&" and "=" gives a -> "1" and b ->
        // "x=y". The -1 limit keeps "c=" as c with an empty value. Parts without a separator or
        // with an empty name are skipped. Every parameter is typed FIELD_STRING.
        ArrayList<SwingScriptTokenCouple> newArray = new ArrayList<>();
        String parts[] = arrayString.split(elementSeparator);
        for (String part : parts) {
            String couple[] = part.split(setSeparator, -1);
            if (couple.length >= 2) {
                String name = couple[0];
                String value = part.split(setSeparator, 2)[1];
                if (name.length() > 0) {
                    SwingScriptTokenCouple couple2 = new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, name, value);
                    newArray.add(couple2);
                }
            }
        }
        return newArray;
    }

    public void setInterrupt(boolean interrupt) {
    }

    /**
     * Blocks the calling thread until unlockScript is called. A fresh latch is created each time,
     * so an unlock issued before this call does not release it. The wait uses the local copy, so
     * it stays on this call's latch even if another lock call replaces the field. An interrupt
     * ends the wait; the exception is printed and the method returns normally.
     */
    public void lockScriptAndWait() {
        CountDownLatch latch = this.lockObject = new CountDownLatch(1);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IllegalMonitorStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Releases the thread blocked in the most recent lockScriptAndWait. Before any lock it does
     * nothing, and extra calls are harmless because a latch at zero stays at zero.
     */
    public void unlockScript() {
        CountDownLatch latch = this.lockObject;
        if (latch != null) {
            latch.countDown();
        }
    }

    public String getSenderControlName() {
        return this.senderControlName;
    }

    public void setSenderControlName(String sender) {
        this.senderControlName = sender;
    }

    public String getCurrentExecutedScriptCode() {
        return this.currentExecutedScriptCode;
    }

    /**
     * Asks the form of the last run for its caller script code; returns an empty string when that
     * run had no form.
     */
    public String getCallerScriptCode() {
        String code = "";
        if (this.shellSubView != null) {
            code = this.shellSubView.getCallerScriptCode();
        }
        return code;
    }


    @Override
    public String toString() {
        // The text holds the full script body and the external return value, one per line with
        // CRLF endings.
        SwingStringEx stringValue = new SwingStringEx(">> SwingScript :\r\n", 2048);
        stringValue.innerAppend(("  " + String.format("currentExecutedScript = %s\r\n", this.currentExecutedScript)));
        stringValue.innerAppend(("  " + String.format("externalReturnValue = %s\r\n", this.externalReturnValue)));
        return stringValue.getText().toString();
    }
}
