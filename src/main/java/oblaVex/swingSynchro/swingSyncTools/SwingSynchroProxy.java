/*
 * Wraps a SOAP web service client for a mobile synchronization engine. Each public method packs
 * its arguments into a Hashtable of named parameters and hands it to SwingWebserviceClient with an
 * operation name, and sometimes a timeout. It then parses the XML reply into a StringBuilder, a
 * String or a SwingDataTable. Parameter key names and the remote SQL operation are chosen once in
 * the constructor from SwingMobileApplication.swingV4. Failures travel through the caller's
 * SwingError: the client fills it, and most methods log the message and return an empty or null
 * value. The async database path runs in sequence: start preparation, poll its status, then stream
 * the file to disk.
 */
package oblaVex.swingSynchro.swingSyncTools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.SAXException;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;

/**
 * Implements SwingWebServiceClientListener so the single client it owns can report errors and info
 * back to it. Those events are then relayed to an optional SwingSynchroProxyListener.
 */
public class SwingSynchroProxy implements SwingWebServiceClientListener{
    /**
     * Created once in the constructor and reused by every request. This proxy is registered on it
     * as a listener.
     */
    private SwingWebserviceClient wsClient;
    /**
     * Android ANDROID_ID of the device. It is sent as the device identifier in both login calls
     * and used as the Crashlytics user id when allowed.
     */
    private String deviceID;
    /**
     * Application version read once at construction. loginUserEx sends it with ".0" appended, e.g.
     * "4.1" becomes "4.1.0".
     */
    private final String currentVersion;
    /**
     * May be null. Both callbacks check it before forwarding, so events are simply dropped until
     * setListener is called.
     */
    private SwingSynchroProxyListener listener;
    /**
     * SOAP operation used by remoteSql and remoteSqlV4: ExecuteQuery on V4, RemoteSql otherwise.
     */
    private String remoteSQLMethodName;
    /**
     * Parameter name under which deviceID is sent at login: idDevice on V4, idMobile otherwise.
     */
    private String idMobile;
    private String tokenKey; //anciennement sessionID, si == "session_ID" on est sur une base V3 sinon la base est V4
    /**
     * Parameter name for the caller's platform string in both login calls: platform on V4,
     * plateforme otherwise.
     */
    private String platformKey;
    /**
     * Key for the synchronization group id in startSynchronization: syncGroup_ID on V4,
     * synchrogroupe_ID otherwise.
     */
    private String syncGroupIDKey;
    /**
     * Key for the synchronization action id in validateAction: syncAction_ID on V4,
     * synchroaction_ID otherwise.
     */
    private String syncActionIDKey;

    /**
     * Order matters here. The device id is read before it is given to Crashlytics, and the key
     * names are filled before any request method can run. They are used as Hashtable keys, and
     * Hashtable throws NullPointerException on a null key.
     */
    public SwingSynchroProxy(String aServerUrl, Context applicationContext) {
        deviceID= Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        currentVersion = SwingDeviceInfo.getApplicationVersion(applicationContext);
        SharedPreferences preferences = applicationContext.getSharedPreferences("MainSwingMobilePrefs",Context.MODE_PRIVATE);
        // The Crashlytics user id is only attached when the CrashInfoAllowed preference is true. A
        // preference that was never written reads as false, so no id is set.
        if(preferences.getBoolean("CrashInfoAllowed", false)){
            FirebaseCrashlytics.getInstance().setUserId(deviceID);
        }
        wsClient = new SwingWebserviceClient(aServerUrl);
        // Registering this proxy routes the client's error and info events into webRequestError
        // and webRequestInfo.
        wsClient.addListener(this);
        // Reads swingV4 only here. Changing that flag later does not change the key names of this
        // instance, although remoteSql reads the flag again on every call.
        this.initMethodsAndKeysForWebService();
    }

    /**
     * Delegates to the client's updateSynchroUrl. This is a separate client method from
     * setWebserviceUrl, which setServerUrl calls.
     */
    public void updateSynchroUrl(String aUrl){
        wsClient.updateSynchroUrl(aUrl);
    }

    /**
     * Selects one of two naming sets for six fields. For example, a V4 login sends idDevice and
     * platform, while a V3 login sends idMobile and plateforme.
     */
    private void initMethodsAndKeysForWebService() {
        if (SwingMobileApplication.swingV4){
            tokenKey="token";
            platformKey="platform";
            syncGroupIDKey="syncGroup_ID";
            syncActionIDKey="syncAction_ID";
            remoteSQLMethodName="ExecuteQuery";
            idMobile = "idDevice";
        }else{
            tokenKey="session_ID";
            platformKey="plateforme";
            syncGroupIDKey="synchrogroupe_ID";
            syncActionIDKey="synchroaction_ID";
            remoteSQLMethodName="RemoteSql";
            idMobile = "idMobile";
        }
    }

    //<editor-fold desc="Webservice methods">
    public StringBuilder updateDb(String aCompanyCode, String aSessionID, String aDbStruct, SwingError swingError) {
        // The company code is XML-escaped with commons-lang StringEscapeUtils, e.g. "A&B" becomes
        // "A&amp;B". The session token and dbStruct are put in unchanged.
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey, aSessionID);
        findSOAPRequest.put("dbStruct", aDbStruct);

        StringBuilder soapResponse=new StringBuilder();
        // No timeout argument, so the client's default applies. The reply text lands in
        // soapResponse and any failure in swingError.
        wsClient.makeRequest("UpdateDb",findSOAPRequest,swingError, soapResponse);
        // swingError is read without a null check, so callers must pass a non-null SwingError.
        if(swingError.getError()!=null){
            errlog("updateDb",swingError.getError().getMessage());
            // An empty builder is returned on failure. Only swingError tells a failure apart from
            // an empty server answer.
            return new StringBuilder();
        }
        // Parses the SOAP reply and keeps the single string value it carries.
        SwingXmlParser findXMLParser=new SwingXmlParser(soapResponse.toString());
        return findXMLParser.startParseForSingleStringValue();
    }

    /**
     * Same error contract as updateDb, but the check tolerates a null swingError. The wait is
     * 20000, which matches the seconds-times-1000 values used elsewhere, i.e. 20 seconds.
     */
    public StringBuilder loginUser(String aCompanyCode, String aLogin, String aPassword, SwingError swingError,String aPlatform){
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        // Company code, login and password are all XML-escaped. The device id and platform are
        // sent as given.
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put("login", StringEscapeUtils.escapeXml(aLogin));
        findSOAPRequest.put("password", StringEscapeUtils.escapeXml(aPassword));
        // The key is idMobile's current value, so the device id is sent as idDevice on V4 and as
        // idMobile on V3.
        findSOAPRequest.put(idMobile, deviceID);
        findSOAPRequest.put(platformKey, aPlatform);

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("LoginUser",findSOAPRequest,swingError,soapResponse,20000);
        if((swingError!=null) && (swingError.getError()!=null)){
            errlog("loginUser",swingError.getError().getMessage());
            return new StringBuilder("");
        }
        SwingXmlParser findXMLParser=new SwingXmlParser(soapResponse.toString());
        return findXMLParser.startParseForSingleStringValue();
    }

    /**
     * Same request as loginUser plus playerVersion. It is sent to LoginUserEx with the same 20000
     * wait. The raw Hashtable means values are untyped Objects.
     */
    public StringBuilder loginUserEx(String aCompanyCode, String aLogin, String aPassword, String aPlatform, SwingError swingError){
        Hashtable findSOAPRequest=new Hashtable();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put("login", StringEscapeUtils.escapeXml(aLogin));
        findSOAPRequest.put("password", StringEscapeUtils.escapeXml(aPassword));
        findSOAPRequest.put(idMobile, deviceID);
        findSOAPRequest.put(platformKey, aPlatform);
        // Appends ".0" to the version string. A null version would produce the text "null.0"
        // through string concatenation.
        findSOAPRequest.put("playerVersion",currentVersion+".0");

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("LoginUserEx",findSOAPRequest,swingError,soapResponse,20000);
        if((swingError!=null) && (swingError.getError()!=null)){
            errlog("loginUserEx",swingError.getError().getMessage());
            return new StringBuilder("");
        }
        SwingXmlParser findXMLParser=new SwingXmlParser(soapResponse.toString());
        return findXMLParser.startParseForSingleStringValue();
    }

    /**
     * Ends the session identified by the token. It returns an empty builder on failure, and
     * swingError must be non-null.
     */
    public StringBuilder logoutUser(String aCompanyCode, String aSessionID, SwingError swingError){
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey, aSessionID);

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("LogoutUser",findSOAPRequest, swingError, soapResponse);
        if(swingError.getError()!=null){
            errlog("logoutUser",swingError.getError().getMessage());
            return new StringBuilder("");
        }
        SwingXmlParser findXMLParser=new SwingXmlParser(soapResponse.toString());
        return findXMLParser.startParseForSingleStringValue();
    }

    /**
     * Sends no session token. The account is identified by company code and device name, and all
     * four fields are XML-escaped.
     */
    public StringBuilder changePassword(String aCompanyCode, String aDeviceName, String aCurrentPassword, String aNewPassword, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put("deviceName", StringEscapeUtils.escapeXml(aDeviceName));
        findSOAPRequest.put("currentPassword", StringEscapeUtils.escapeXml(aCurrentPassword));
        findSOAPRequest.put("newPassword", StringEscapeUtils.escapeXml(aNewPassword));

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("ChangePassword",findSOAPRequest,swingError,soapResponse);
        if((swingError!=null) && (swingError.getError()!=null)){
            errlog("changePassword",swingError.getError().getMessage());
            return new StringBuilder("");
        }
        SwingXmlParser findXMLParser=new SwingXmlParser(soapResponse.toString());
        return findXMLParser.startParseForSingleStringValue();
    }

    /**
     * Asks the server to create a new database for the session. The result is the single string
     * value of the reply, or empty on failure.
     */
    public StringBuilder createNewDatabase(String aCompanyCode, String aSessionID, SwingError swingError){
        Hashtable findSOAPRequest=new Hashtable();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey, aSessionID);

        // Logs the company code as stored in the table, i.e. already escaped, at debug level.
        Log.d("SwingMobile","[SwingSynchroProxy]{createNewDatabase} companyCode:"+findSOAPRequest.get("companyCode"));

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("CreateNewDatabase",findSOAPRequest, swingError, soapResponse);
        if(swingError.getError()!=null){
            errlog("createNewDatabase",swingError.getError().getMessage());
            return new StringBuilder("");
        }

        SwingXmlParser findXMLParser=new SwingXmlParser(soapResponse.toString());
        return findXMLParser.startParseForSingleStringValue();
    }

    /**
     * Returns rows as a SwingDataTable, and null rather than an empty table when the request
     * fails.
     */
    public SwingDataTable executeQuery(String aCompanyCode, String aSessionID, String aQuery, SwingError swingError){
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey, aSessionID);
        // The query text is XML-escaped, e.g. "a < b" is sent as "a &lt; b".
        findSOAPRequest.put("query", StringEscapeUtils.escapeXml(aQuery));

        // SERVER_QUERY_TIMEOUT is read in seconds and scaled to milliseconds, e.g. 30 gives 30000.
        // The int product overflows for settings above 2147483 seconds.
        int serverTimeout = SwingMobileApplication.getIntParameter("SERVER_QUERY_TIMEOUT") * 1000;
        StringBuilder soapResponse = new StringBuilder();
        // Always calls ExecuteQuery, whatever the V3/V4 mode. By contrast, remoteSql picks the
        // operation through remoteSQLMethodName.
        wsClient.makeRequest("ExecuteQuery",findSOAPRequest,swingError,soapResponse,serverTimeout);
        if(swingError.getError()!=null){
            errlog("executeQuery",swingError.getError().getMessage());
            return null;
        }
        SwingXmlParser findXMLParser=new SwingXmlParser(soapResponse.toString());
        return findXMLParser.startParseForDataTableValue();
    }

    /**
     * Sends the CSV payload and the transaction flag string unchanged. The wait is
     * SERVER_UPDATE_TIMEOUT seconds scaled to milliseconds.
     */
    public StringBuilder processGenericRowsInDatabase(String aCompanyCode, String aSessionID, String aMobileCsv, String aUseTransactionStr, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey,aSessionID);
        findSOAPRequest.put("mobileCsv",aMobileCsv);
        findSOAPRequest.put("useTransactionStr",aUseTransactionStr);
        int timeout = SwingMobileApplication.getIntParameter("SERVER_UPDATE_TIMEOUT") * 1000;
        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("ProcessGenericRowsInDatabase",findSOAPRequest, swingError, soapResponse, timeout);
        if(swingError.getError()!=null){
            errlog("processGenericRowsInDatabase",swingError.getError().getMessage());
            return new StringBuilder("");
        }
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue();
    }

    /**
     * Returns null, without logging, when the request fails. Otherwise it returns the parsed value
     * as a String.
     */
    public String updateRowsInDatabase(String aCompanyCode, String aSessionID, String aTableName, String aFilter, String aArguments, String aSynchroniser, String aExporter, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", aCompanyCode);
        findSOAPRequest.put(tokenKey,aSessionID);
        findSOAPRequest.put("tableName", aTableName);
        findSOAPRequest.put("filter", aFilter);
        findSOAPRequest.put("arguments", aArguments);
        // The keys aSynchroniser and aExporter go on the wire literally, prefix included, so
        // renaming them changes the request.
        findSOAPRequest.put("aSynchroniser", aSynchroniser);
        findSOAPRequest.put("aExporter", aExporter);

        // Shares SERVER_UPDATE_TIMEOUT with processGenericRowsInDatabase.
        int timeout = SwingMobileApplication.getIntParameter("SERVER_UPDATE_TIMEOUT") * 1000;

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("UpdateRowsInDatabase",findSOAPRequest, swingError, soapResponse, timeout);
        if(swingError.getError()!=null){
            return null;
        }
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue().toString();
    }

    /**
     * Sends the positions payload to GPSAddPositions with the client's default timeout. It returns
     * null, unlogged, on failure.
     */
    public String addGPSPosition(String aCompanyCode, String aSessionID, String aPositions, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", aCompanyCode);
        findSOAPRequest.put(tokenKey,aSessionID);
        findSOAPRequest.put("positions", aPositions);

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("GPSAddPositions",findSOAPRequest, swingError, soapResponse);
        if(swingError.getError()!=null){
            return null;
        }
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue().toString();
    }

    /**
     * Returns "" on failure, so an empty plugin answer and a failed call only differ through
     * swingError.
     */
    public String executePlugin(String aCompanyCode, String aSessionID, String aPluginName, String aFunctionName, String aProperties, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey,aSessionID);
        findSOAPRequest.put("pluginName", aPluginName);
        findSOAPRequest.put("functionName", aFunctionName);
        findSOAPRequest.put("properties", aProperties);

        // SERVER_PLUGIN_TIMEOUT is shared with webserviceDiva and is the default for
        // externalHttpCall.
        int timeout = SwingMobileApplication.getIntParameter("SERVER_PLUGIN_TIMEOUT") * 1000;

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("PluginAction",findSOAPRequest, swingError, soapResponse, timeout);
        if(swingError.getError()!=null){
            errlog("executePlugin",swingError.getError().getMessage());
            return "";
        }
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue().toString();
    }

    /**
     * Relays an action to the WebServiceDiva operations. The action and parameters are
     * XML-escaped; the url is not.
     */
    public String webserviceDiva(String aCompanyCode, String aSessionID, String aAction, String aParameters, String aURL, String aUserName, String aUserPassword, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey,aSessionID);
        findSOAPRequest.put("action", StringEscapeUtils.escapeXml(aAction));
        findSOAPRequest.put("parameters", StringEscapeUtils.escapeXml(aParameters));
        findSOAPRequest.put("url", aURL);

        int timeout = SwingMobileApplication.getIntParameter("SERVER_PLUGIN_TIMEOUT") * 1000;

        String method = "WebServiceDiva";
        // TextUtils.isEmpty is true for both null and "". Only when user name and password are
        // both non-empty are they added, and the operation becomes WebServiceDivaAuth. Otherwise
        // WebServiceDiva is called without credentials.
        if(!TextUtils.isEmpty(aUserName) && !TextUtils.isEmpty(aUserPassword)){
            findSOAPRequest.put("userName", aUserName);
            findSOAPRequest.put("userPassword", aUserPassword);
            method += "Auth";
        }

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest(method,findSOAPRequest, swingError, soapResponse, timeout);
        if(swingError.getError()!=null){
            errlog("webserviceDiva",swingError.getError().getMessage());
            return "";
        }
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue().toString();
    }

    /**
     * Asks the server to perform an HTTP call on the device's behalf. The method, url, body,
     * headers and timeout travel as SOAP parameters, and the reply's single string value is
     * returned.
     */
    public String externalHttpCall(String aCompanyCode, String aSessionID, String aMethod, String aUrl, String aBody, String aHeaders, String aTimeout, SwingError anError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey,aSessionID);
        // Uppercases with Locale.ROOT so the verb does not depend on the device locale, e.g. "get"
        // always gives "GET". aMethod must be non-null.
        findSOAPRequest.put("method", aMethod.toUpperCase(Locale.ROOT));
        findSOAPRequest.put("url", aUrl);
        findSOAPRequest.put("body", aBody);
        findSOAPRequest.put("headers", aHeaders);
        // The timeout string goes to the server unchanged and is also used below for the local
        // wait.
        findSOAPRequest.put("timeout", aTimeout);

        int timeout = SwingMobileApplication.getIntParameter("SERVER_PLUGIN_TIMEOUT") * 1000;
        // A non-empty aTimeout replaces the plugin default, e.g. "45" gives 45000 instead of
        // SERVER_PLUGIN_TIMEOUT * 1000.
        if(!TextUtils.isEmpty(aTimeout)){
            timeout = SwingConvert.stringToInteger(aTimeout) * 1000;
        }

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("ExternalHttpCall",findSOAPRequest, anError, soapResponse, timeout);
        // anError is read without a null check, so callers must pass one.
        if(anError.getError()!=null){
            errlog("externalHttpCall",anError.getError().getMessage());
            return "";
        }
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue().toString();
    }

    /**
     * Asks the server to reload system tables for the given pool. It returns an empty builder on
     * failure.
     */
    public StringBuilder reloadSysTables(String aCompanyCode, String aSessionID, String aTypesValues, SwingError swingError){

        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey,aSessionID);
        // The caller's aTypesValues is sent under the key syncDataPool.
        findSOAPRequest.put("syncDataPool",aTypesValues);
        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("ReloadSysTables",findSOAPRequest, swingError, soapResponse);
        if(swingError.getError()!=null){
            errlog("reloadSysTables",swingError.getError().getMessage());
            return new StringBuilder("");
        }
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue();
    }

    /**
     * Authenticates with a master key instead of a session token. It returns "" on failure,
     * without logging.
     */
    public String manageUserAccount(String aCompanyCode, String aMasterKey, String aXmlParams, SwingError swingError){
        Hashtable<String,Object> findSOAPRequest = new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put("masterKey", aMasterKey);
        findSOAPRequest.put("xmlParams", aXmlParams);
        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("ManageUserAccount",findSOAPRequest, swingError, soapResponse);
        if(swingError.getError()!=null){
            return "";
        }
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue().toString();
    }

    /**
     * Opens a synchronization for a group with the device's pending actions. The timeout is
     * SERVER_SYNC_PREPARE_TIMEOUT seconds.
     */
    public StringBuilder startSynchronization(String aCompanyCode, String aSessionID, String aSynchroGroupID, String aMobileActionsCsv, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<>();
        findSOAPRequest.put("companyCode",StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey, aSessionID);
        // The group id key follows the V3/V4 naming chosen at construction.
        findSOAPRequest.put(syncGroupIDKey,aSynchroGroupID);
        findSOAPRequest.put("mobileActions", aMobileActionsCsv);

        int timeout = SwingMobileApplication.getIntParameter("SERVER_SYNC_PREPARE_TIMEOUT") * 1000;
        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("StartSynchronization",findSOAPRequest, swingError, soapResponse, timeout);
        if(swingError.getError()!=null){
            errlog("startSynchronization",swingError.getError().getMessage());
            return new StringBuilder("");
        }

        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue();
    }

    /**
     * Sends the device inputs CSV and returns the reply as a String, or "" on failure. It wraps
     * the call in explicit memory reclamation.
     */
    public String executeAction(String aCompanyCode, String aSessionID, String aMobileInputsCsv, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey,aSessionID);
        findSOAPRequest.put("mobileInput", aMobileInputsCsv);
        //libère de la mémoire
        Runtime.getRuntime().gc();
        // Running finalization after the collection lets objects found unreachable by it release
        // their resources before the reply is received.
        Runtime.getRuntime().runFinalization();

        // SERVER_SYNC_DATA_TIMEOUT is shared with validateAction.
        int timeout = SwingMobileApplication.getIntParameter("SERVER_SYNC_DATA_TIMEOUT") * 1000;
        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("ExecuteAction",findSOAPRequest, swingError, soapResponse,timeout);
        if(swingError.getError()!=null){
            errlog("executeAction",swingError.getError().getMessage());
            return "";
        }

        // On a StringBuilder, substring(0) builds a String of the whole content, the same text
        // toString would give.
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.substring(0));
        String result = null;
        // Only parsing is guarded. On OutOfMemoryError, result stays null and swingError gets the
        // message, yet the method still returns "" rather than throwing.
        try{
            result = xmlParser.startParseForSingleStringValue().substring(0);
        }
        catch (OutOfMemoryError e){
            Log.e("SwingMobile", "[SwingSynchroProxy]{executeAction} OutOfMemoryError", e);
            swingError.setError(new Exception("Webservice client: execute action error "+e.getMessage()));
        }

        // Reclaims memory again once the reply buffers are no longer referenced.
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        // A null result becomes "", so this method never returns null.
        return result == null ? "" : result.substring(0);
    }

    /**
     * Confirms a synchronization action by its id. It returns an empty builder on failure.
     */
    public StringBuilder validateAction(String aCompanyCode, String aSessionID, String aSyncActionID, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey,aSessionID);
        // The action id key follows the V3/V4 naming chosen at construction.
        findSOAPRequest.put(syncActionIDKey,aSyncActionID);

        int timeout = SwingMobileApplication.getIntParameter("SERVER_SYNC_DATA_TIMEOUT") * 1000;
        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("ValidateAction",findSOAPRequest, swingError, soapResponse,timeout);
        if(swingError.getError()!=null){
            errlog("validateAction",swingError.getError().getMessage());
            return new StringBuilder("");
        }

        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue();
    }

    /**
     * The only request with no parameters. anError must be non-null.
     */
    public StringBuilder getServerDateTime(SwingError anError){
        StringBuilder soapResponse=new StringBuilder();
        // Passes null as the parameter table because this operation takes none.
        wsClient.makeRequest("GetServerDateTime",null, anError, soapResponse);
        if(anError.getError()!=null){
            errlog("getServerDateTime",anError.getError().getMessage());
            return new StringBuilder("");
        }
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue();
    }

    /**
     * Only companyCode is escaped. Every event field is sent as given under its own key.
     */
    public StringBuilder addEvent(String aCompanyCode, String aSessionID, String aNom, String aDescription, String aEmetteurNom, String aEmetteurAdresse, String aDestinataireNom, String aDestinataireAdresse, String aEveActionID, String aParametres, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey, aSessionID);
        findSOAPRequest.put("nom", aNom);
        findSOAPRequest.put("description", aDescription);
        findSOAPRequest.put("emetteurNom", aEmetteurNom);
        findSOAPRequest.put("emetteurAdresse", aEmetteurAdresse);
        findSOAPRequest.put("destinataireNom", aDestinataireNom);
        findSOAPRequest.put("destinataireAdresse", aDestinataireAdresse);
        findSOAPRequest.put("eveAction_ID", aEveActionID);
        findSOAPRequest.put("parametres", aParametres);

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("AddEvent",findSOAPRequest,swingError,soapResponse);
        if(swingError.getError()!=null){
            errlog("addEvent",swingError.getError().getMessage());
            return new StringBuilder("");
        }
        SwingXmlParser findXMLParser=new SwingXmlParser(soapResponse.toString());
        return findXMLParser.startParseForSingleStringValue();
    }

    /**
     * Uses a master key rather than a session token and calls GetApplicationInfoAsCsv. It returns
     * an empty builder on failure.
     */
    public StringBuilder getApplicationInfoAsCsvWithMasterKey(String aCompanyCode, String aMasterKey, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("masterKey", aMasterKey);
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest("GetApplicationInfoAsCsv",findSOAPRequest,swingError,soapResponse);
        if(swingError.getError()!=null){
            errlog("getApplicationInfoAsCsvWithMasterKey",swingError.getError().getMessage());
            return new StringBuilder("");
        }

        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue();
    }

    /**
     * Runs SQL on the server and returns the reply's single string value.
     */
    public String remoteSql(String aCompanyCode, String aSessionID, String aQuery, boolean useTemporaryTable, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey, aSessionID);
        findSOAPRequest.put("query", StringEscapeUtils.escapeXml(aQuery));
        // useTemporaryTable is sent only on V3, as "1" or "0". On V4 the flag has no effect on the
        // request.
        if(!SwingMobileApplication.swingV4) {
            findSOAPRequest.put("useTemporaryTable", useTemporaryTable ? "1" : "0");
        }

        int timeout = SwingMobileApplication.getIntParameter("SERVER_QUERY_TIMEOUT") * 1000;
        StringBuilder soapResponse = new StringBuilder();
        // The operation name comes from remoteSQLMethodName: RemoteSql on V3, ExecuteQuery on V4.
        wsClient.makeRequest(remoteSQLMethodName, findSOAPRequest, swingError, soapResponse, timeout);
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue().toString();
    }

    /**
     * Same request as remoteSql without the temporary-table flag. The reply is parsed into a
     * SwingDataTable instead of a string.
     */
    public SwingDataTable remoteSqlV4(String aCompanyCode, String aSessionID, String aQuery, SwingError swingError) {
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", aCompanyCode);
        findSOAPRequest.put(tokenKey, aSessionID);
        findSOAPRequest.put("query", StringEscapeUtils.escapeXml(aQuery));

        int timeout = SwingMobileApplication.getIntParameter("SERVER_QUERY_TIMEOUT") * 1000;
        StringBuilder soapResponse = new StringBuilder();
        wsClient.makeRequest(remoteSQLMethodName, findSOAPRequest, swingError, soapResponse, timeout);
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForDataTableValue();
    }

    /**
     * The caller supplies the operation name, which is also used as the log tag. channel is fixed
     * to "release" and parameters to an empty string.
     */
    public StringBuilder getCurrentOverload(String aMethod, String aCompanyCode, String aSessionID, SwingError swingError){
        Hashtable<String,Object> findSOAPRequest=new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey, aSessionID);
        findSOAPRequest.put("channel", "release");
        findSOAPRequest.put("parameters", "");

        StringBuilder soapResponse=new StringBuilder();
        wsClient.makeRequest(aMethod,findSOAPRequest,swingError,soapResponse);
        // Tolerates a null swingError, like the login methods.
        if((swingError!=null) && (swingError.getError()!=null)){
            errlog(aMethod,swingError.getError().getMessage());
            return new StringBuilder("");
        }
        SwingXmlParser xmlParser=new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue();
    }

    /**
     * Sends parallel codes and values strings under the keys codes and values to SaveUserInfo.
     */
    public String saveUserInfo(String aCompanyCode, String aSessionID, String aInfosCodes, String aInfosValues, SwingError swingError){
        Hashtable<String,Object> findSOAPRequest = new Hashtable<String,Object>();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(aCompanyCode));
        findSOAPRequest.put(tokenKey, aSessionID);
        findSOAPRequest.put("codes", aInfosCodes);
        findSOAPRequest.put("values", aInfosValues);

        StringBuilder soapResponse = new StringBuilder();
        wsClient.makeRequest("SaveUserInfo", findSOAPRequest, swingError, soapResponse);

        SwingXmlParser xmlParser = new SwingXmlParser(soapResponse.toString());
        return xmlParser.startParseForSingleStringValue().toString();
    }

    //</editor-fold>

    //<editor-fold desc="Async webservice methods">
    public void prepareNewDatabaseAsyncExists(StringBuilder aSoapResponse) {
        try {
            // Issues a GET for "wsdl" and leaves the body in the caller's builder. An IOException
            // is only printed, so the builder keeps whatever it held.
            wsClient.doGetRequest("wsdl", aSoapResponse) ;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts server-side database preparation and returns the Token element of the reply. It
     * returns null when the request itself fails.
     */
    public String prepareNewDatabaseAsync(String companyCode, String sessionID, int syncGroupID, SwingError swingError)
    {
        String methodName = "prepareNewDatabaseAsync";
        Hashtable findSOAPRequest = new Hashtable();
        String id = null;
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(companyCode));
        findSOAPRequest.put(tokenKey, sessionID);
        // Uses the literal key syncGroup_ID rather than syncGroupIDKey. The int is boxed into an
        // Integer value.
        findSOAPRequest.put("syncGroup_ID", syncGroupID);

        Log.d("SwingMobile","[SwingSynchroProxy]{"+methodName+"} companyCode:"+findSOAPRequest.get("companyCode"));

        StringBuilder soapResponse = new StringBuilder();
        // The fixed 240000 wait is 4 minutes in milliseconds, and 1 is passed as an additional
        // argument to this overload.
        wsClient.makeRequest("AsyncPrepareNewDatabaseAsync",findSOAPRequest, swingError, soapResponse, 240000, 1);
        if(swingError.getError()!=null){
            errlog(methodName,swingError.getError().getMessage());
            return null;
        }
        try {
            // openXmlDocument returns an int handle. closeXmlDocument releases it after both
            // lookups.
            int xmlDocument = SwingMobileApplication.xPath.openXmlDocument(soapResponse.toString()) ;
            // The path finds a Token element at least five levels deep under any element names,
            // e.g. Envelope/Body/Response/Result/Token.
            id = SwingMobileApplication.xPath.findValue(xmlDocument, "//*/*/*/*/Token") ;

            String err = SwingMobileApplication.xPath.findValue(xmlDocument, "//*/*/*/*/Error") ;
            SwingMobileApplication.xPath.closeXmlDocument(xmlDocument);
            // A non-empty Error element sets swingError, but the token read just before is still
            // returned. Callers check swingError as well as the id.
            if(err!=null && err.length()>0){
                swingError.setError(new Exception("Webservice client: prepare new database error "+err));
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
            swingError.setError(new Exception("Webservice client: prepare new database error "+e.getMessage()));
        } catch (IOException e) {
            e.printStackTrace();
            swingError.setError(new Exception("Webservice client: prepare new database error "+e.getMessage()));
        } catch (SAXException e) {
            e.printStackTrace();
            swingError.setError(new Exception("Webservice client: prepare new database error "+e.getMessage()));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            swingError.setError(new Exception("Webservice client: prepare new database error "+e.getMessage()));
        }

        return id;
    }

    /**
     * Polls preparation progress. It returns five strings in a fixed order, or null on request or
     * parse failure.
     */
    public String[] prepareNewDatabaseAsyncStatus(String companyCode, String sessionID, String id, SwingError swingError) {
        String methodName = "prepareNewDatabaseAsyncStatus";
        Hashtable findSOAPRequest = new Hashtable();
        String[] returnString = null;
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(companyCode));
        findSOAPRequest.put(tokenKey, sessionID);
        findSOAPRequest.put("id", id);

        Log.d("SwingMobile","[SwingSynchroProxy]{"+methodName+"} companyCode:"+findSOAPRequest.get("companyCode")+", id:"+findSOAPRequest.get("id"));

        StringBuilder soapResponse=new StringBuilder();
        // Same fixed 240000 wait and extra argument 1 as the prepare call.
        wsClient.makeRequest("PrepareNewDatabaseAsyncStatus",findSOAPRequest, swingError, soapResponse, 240000, 1);
        if(swingError.getError()!=null){
            errlog(methodName,swingError.getError().getMessage());
            return null;
        }
        try {
            int xmlDocument = SwingMobileApplication.xPath.openXmlDocument(soapResponse.toString()) ;
            String endPreparation = SwingMobileApplication.xPath.findValue(xmlDocument, "//*/*/*/*/EndPreparation") ;
            String progression = SwingMobileApplication.xPath.findValue(xmlDocument, "//*/*/*/*/Progression") ;
            String total = SwingMobileApplication.xPath.findValue(xmlDocument, "//*/*/*/*/Total") ;
            String fileID = SwingMobileApplication.xPath.findValue(xmlDocument, "//*/*/*/*/FileID") ;
            String fileLength = SwingMobileApplication.xPath.findValue(xmlDocument, "//*/*/*/*/FileLength") ;

            SwingMobileApplication.xPath.closeXmlDocument(xmlDocument);

            // Index order is what callers rely on: 0 EndPreparation, 1 Progression, 2 Total, 3
            // FileID, 4 FileLength.
            returnString = new String[5];
            returnString[0] = endPreparation;
            returnString[1] = progression;
            returnString[2] = total;
            returnString[3] = fileID;
            returnString[4] = fileLength;

        } catch (XPathExpressionException e) {
            e.printStackTrace();
            swingError.setError(new Exception("Webservice client: prepare new database error "+e.getMessage()));
        } catch (IOException e) {
            e.printStackTrace();
            swingError.setError(new Exception("Webservice client: prepare new database error "+e.getMessage()));
        } catch (SAXException e) {
            e.printStackTrace();
            swingError.setError(new Exception("Webservice client: prepare new database error "+e.getMessage()));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            swingError.setError(new Exception("Webservice client: prepare new database error "+e.getMessage()));
        }
        return returnString;
    }

    /**
     * The caller supplies the operation name. The body comes back as a BufferedSource from
     * makeDownload and is streamed into tmpDb, with progress reported to synchroEngine under tag.
     */
    public void downloadNewDatabase(SwingSynchroEngine synchroEngine, String companyCode, String methodName, String id, File tmpDb, String sessionID, String tag, SwingError swingError){
        Hashtable findSOAPRequest = new Hashtable();
        findSOAPRequest.put("companyCode", StringEscapeUtils.escapeXml(companyCode));
        findSOAPRequest.put(tokenKey, sessionID);
        // Here id is XML-escaped, unlike in the status call.
        findSOAPRequest.put("id", StringEscapeUtils.escapeXml(id));

        Log.d("SwingMobile","[SwingSynchroProxy]{"+methodName+"} companyCode:"+findSOAPRequest.get("companyCode"));

        StringBuilder soapResponse=new StringBuilder();
        BufferedSource source = wsClient.makeDownload(methodName, findSOAPRequest, swingError, soapResponse);
        // On request failure, the method returns before tmpDb is opened.
        if(swingError.getError()!=null){
            errlog(methodName,swingError.getError().getMessage());
            return;
        }

        try {

            // Okio.sink(File) opens the file for writing, truncating any existing content.
            BufferedSink sink = Okio.buffer(Okio.sink(tmpDb));

            long total = 0;

            // Reading directly into the sink's own buffer avoids a copy. Each emit then writes
            // those buffered bytes to the file.
            Buffer buffer  = sink.buffer();

            int count;
            int newCount;
            // reads by chunks of 1 MB and reports progress in MB
            while ((newCount = (int) source.read(buffer, 1024 * 1024))!=-1) {
                sink.emit();
                // The long from read fits in int because each read asks for at most 1048576 bytes.
                total += newCount;

                // count is the cumulative total in whole megabytes, not the size of this chunk.
                // After reads of 1048576 and 524288 bytes, total is 1572864 and count is 1, so
                // incrementAction gets 1 twice.
                count = (int) (total / 1024 / 1024);
                if (count > 0) {
                    synchroEngine.incrementAction(count, tag);
                }
            }
            sink.flush();
            sink.close();
            source.close();

        } catch (IOException e) {
            e.printStackTrace();
            // An IOException while streaming becomes a download error in swingError. tmpDb may
            // then hold only part of the data.
            swingError.setError(new Exception("Webservice client: download new database error "+e.getMessage()));
        }
    }

    /**
     * Logs under the SwingMobile tag as [SwingSynchroProxy]{method} message, e.g.
     * "[SwingSynchroProxy]{loginUser} timeout".
     */
    private void errlog(String methodName, String anException) {
        Log.e("SwingMobile",String.format("[SwingSynchroProxy]{%s} %s",methodName, anException));
    }

    //</editor-fold>

    @Override
    public void webRequestError(String anException) {
        // Relays client errors to the listener, or drops them when none is set.
        if (listener != null) {
            listener.synchroWebRequestError(anException);
        }
    }

    @Override
    public void webRequestInfo(String anInfo) {
        // Relays client info messages the same way.
        if (listener != null) {
            listener.synchroWebRequestInfo(anInfo);
        }
    }

    /**
     * Replaces any previous listener. Passing null stops forwarding.
     */
    public void setListener(SwingSynchroProxyListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the client's setWebserviceUrl, a separate method from the updateSynchroUrl used by
     * updateSynchroUrl.
     */
    public void setServerUrl(String aURL){
        wsClient.setWebserviceUrl(aURL);
    }
}
