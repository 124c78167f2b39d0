/*
 * Wraps the mirror web service. Each public method packs its arguments into a Hashtable, calls
 * SwingWebserviceClient.makeRequest with the operation name, and reads the single string value out
 * of the XML reply. If makeRequest leaves an error in the SwingError, the method logs it and
 * returns an empty string, null or false instead of parsing. File-level operations send the
 * device's Android ID, and downloaded content arrives as Base64 text. Error and info notices from
 * the web client are forwarded to each registered SwingSynchroProxyListener.
 */
package oblaVex.swingMirrorClient;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import oblaVex.swingDataType.SwingError;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroProxyListener;
import oblaVex.swingSynchro.swingSyncTools.SwingWebServiceClientListener;
import oblaVex.swingSynchro.swingSyncTools.SwingWebserviceClient;
import oblaVex.swingSynchro.swingSyncTools.SwingXmlParser;
import oblaVex.swingUtils.SwingConvert;

public class SwingMirrorProxy implements SwingWebServiceClientListener {

    private SwingWebserviceClient wsClient	= null;
    private String idMobile					= "";

    /**
     * Public so callers can register directly; webRequestError and webRequestInfo walk it in
     * insertion order.
     */
    public ArrayList<SwingSynchroProxyListener>	listeners	= new ArrayList<SwingSynchroProxyListener>();

    /**
     * Registers itself on the web client so that client's error and info notices reach the
     * listeners list.
     */
    public SwingMirrorProxy(String webServiceUrl, Context ctx) {
        // ANDROID_ID identifies the device on the file-level calls; the folder-tree, validation
        // and connection calls do not send it.
        this.idMobile	= Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        wsClient			= new SwingWebserviceClient(webServiceUrl);
        wsClient.addListener(this);
    }

    /**
     * Sends already-encoded file content to be stored under the relative path and returns the
     * server's reply text, or an empty string on request failure; Hashtable refuses null values,
     * so no argument may be null.
     */
    public String putFileOnServer(String clientKey, String fileRelativePath, String compData, SwingError error) {
        Hashtable<String, Object> parameters	= new Hashtable<String, Object>();
        parameters.put("clientKey", clientKey);
        parameters.put("fileRelativePath", fileRelativePath);
        parameters.put("compData", compData);
        parameters.put("idMobile", idMobile);
        StringBuilder sb = new StringBuilder();
        this.wsClient.makeRequest("PutFileOnServer", parameters, error, sb);
        if	( error.getError() != null ) {
            this.errlog("PutFileOnServer", error.getError().getMessage());
            return "";
        }
        SwingXmlParser	parser	= new SwingXmlParser(sb.toString());
        return parser.startParseForSingleStringValue().toString();
    }

    /**
     * Returns the file bytes decoded from the Base64 reply text, or null when the request fails.
     */
    public byte[] getFileFromServer(String clientKey, String fileRelativePath, SwingError error) {
        Hashtable<String, Object> parameters	= new Hashtable<String, Object>();
        parameters.put("clientKey", clientKey);
        parameters.put("fileRelativePath", fileRelativePath);
        parameters.put("idMobile", idMobile);
        StringBuilder sb = new StringBuilder();
        this.wsClient.makeRequest("GetFileFromServer", parameters, error, sb);
        if	( error.getError() != null ) {
            this.errlog("GetFileFromServer", error.getError().getMessage());
            return null;
        }
        SwingXmlParser	parser	= new SwingXmlParser(sb.toString());
        return Base64.decode(parser.startParseForSingleStringValue().toString(), Base64.NO_WRAP);
    }

    /**
     * Same request and decoding as getFileFromServer, sent to the
     * GetFileFromServerWithoutPostAction operation instead.
     */
    public byte[] getFileFromServerWithoutPostAction(String clientKey, String fileRelativePath, SwingError error) {
        Hashtable<String, Object> parameters	= new Hashtable<String, Object>();
        parameters.put("clientKey", clientKey);
        parameters.put("fileRelativePath", fileRelativePath);
        parameters.put("idMobile", idMobile);
        StringBuilder sb = new StringBuilder();
        this.wsClient.makeRequest("GetFileFromServerWithoutPostAction", parameters, error, sb);
        if	( error.getError() != null ) {
            this.errlog("GetFileFromServerWithoutPostAction", error.getError().getMessage());
            return null;
        }
        SwingXmlParser	parser	= new SwingXmlParser(sb.toString());
        return Base64.decode(parser.startParseForSingleStringValue().toString(), Base64.NO_WRAP);
    }

    /**
     * Returns the server's export folder tree as raw reply text, or empty on failure; parsing that
     * text is left to the caller.
     */
    public String getExportFolderTree(String clientKey, SwingError error) {
        Hashtable<String, Object> parameters	= new Hashtable<String, Object>();
        parameters.put("clientKey", clientKey);
        StringBuilder sb = new StringBuilder();
        this.wsClient.makeRequest("GetExportFolderTree", parameters, error, sb);
        if	( error.getError() != null ) {
            this.errlog("GetExportFolderTree", error.getError().getMessage());
            return "";
        }
        SwingXmlParser	parser	= new SwingXmlParser(sb.toString());
        return parser.startParseForSingleStringValue().toString();
    }

    /**
     * Like getExportFolderTree, but also passes startDate as text through
     * SwingConvert.dateTimeToString, the conversion the engine uses for its stamp files.
     */
    public String getExportFolderTreeAfterDate(String clientKey, Date startDate, SwingError error) {
        Hashtable<String, Object> parameters	= new Hashtable<String, Object>();
        parameters.put("clientKey", clientKey);
        parameters.put("startDate", SwingConvert.dateTimeToString(startDate));
        StringBuilder sb = new StringBuilder();
        this.wsClient.makeRequest("GetExportFolderTreeAfterDate", parameters, error, sb);
        if	( error.getError() != null ) {
            this.errlog("GetExportFolderTreeAfterDate", error.getError().getMessage());
            return "";
        }
        SwingXmlParser	parser	= new SwingXmlParser(sb.toString());
        return parser.startParseForSingleStringValue().toString();
    }

    /**
     * True only when the reply text is exactly "1"; any other value or a failed request gives
     * false.
     */
    public boolean executePostUploadAction(String clientKey, String fileRelativePath, SwingError error) {
        Hashtable<String, Object> parameters	= new Hashtable<String, Object>();
        parameters.put("clientKey", clientKey);
        parameters.put("fileRelativePath", fileRelativePath);
        parameters.put("idMobile", idMobile);
        StringBuilder sb = new StringBuilder();
        this.wsClient.makeRequest("ExecutePostUploadAction", parameters, error, sb);
        if	( error.getError() != null ) {
            this.errlog("ExecutePostUploadAction", error.getError().getMessage());
            return false;
        }
        SwingXmlParser	parser	= new SwingXmlParser(sb.toString());
        return parser.startParseForSingleStringValue().toString().contentEquals("1");
    }

    /**
     * Same "1" rule as executePostUploadAction, sent with only the client key.
     */
    public boolean validateImportFolder(String clientKey, SwingError error) {
        Hashtable<String, Object> parameters	= new Hashtable<String, Object>();
        parameters.put("clientKey", clientKey);
        StringBuilder sb = new StringBuilder();
        this.wsClient.makeRequest("ValidateImportFolder", parameters, error, sb);
        if	( error.getError() != null ) {
            this.errlog("ValidateImportFolder", error.getError().getMessage());
            return false;
        }
        SwingXmlParser	parser	= new SwingXmlParser(sb.toString());
        return parser.startParseForSingleStringValue().toString().contentEquals("1");
    }

    /**
     * Connection check with only the client key; true only for a reply of "1", while a failed
     * request is logged and returns false.
     */
    public boolean testConnection(String clientKey,SwingError error) {
        Hashtable<String, Object> parameters	= new Hashtable<String, Object>();
        parameters.put("clientKey", clientKey);
        StringBuilder sb = new StringBuilder();
        this.wsClient.makeRequest("TestConnection", parameters, error, sb);
        if	( error.getError() != null ) {
            this.errlog("TestConnection", error.getError().getMessage());
            return false;
        }
        SwingXmlParser	parser	= new SwingXmlParser(sb.toString());
        return parser.startParseForSingleStringValue().toString().contentEquals("1");
    }

    /**
     * Proxy errors go to logcat under the SwingMobile tag, with the operation name in braces.
     */
    private void errlog(String function, String msg) {
        Log.e("SwingMobile", String.format("[SwingMirrorProxy]{%s} %s", function, msg));
    }

    /**
     * Called by the web client; the message is passed to each listener in turn on the calling
     * thread.
     */
    public void webRequestError(String message) {
        if	( ! this.listeners.isEmpty() ) {
            for	( SwingSynchroProxyListener listener : this.listeners ) {
                listener.synchroWebRequestError(message);
            }
        }
    }

    public void webRequestInfo(String message) {
        if	( ! this.listeners.isEmpty() ) {
            for	( SwingSynchroProxyListener listener : this.listeners ) {
                listener.synchroWebRequestInfo(message);
            }
        }
    }
}
