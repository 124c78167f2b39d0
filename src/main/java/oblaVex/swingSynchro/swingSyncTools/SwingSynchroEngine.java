package oblaVex.swingSynchro.swingSyncTools;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingBaseUserData;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingInteger;
import oblaVex.swingDataType.SwingMutableBoolean;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingOverloads.SwingOverloadVersionBaseModel;
import oblaVex.swingOverloads.SwingOverloadVersionModel;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDataCompression;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.ui.message.SwingChangePasswordDialog;
import oblaVex.swingUtils.ui.message.SwingConfirmPasswordDialog;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Besides driving synchronization, the engine is the proxy's listener for web request errors and
 * info, and the password dialogs' listener, so their callbacks can release the login thread
 * blocked in initNewScriptThreadLock.
 */
public class SwingSynchroEngine implements SwingSynchroProxyListener, SwingChangePasswordDialogListener, SwingConfirmPasswordDialogListener
{

	public static final String FILE_SYNCHRO_DBVERSION = "Synchro_DbVersion";
	public static final String FILE_SYNCHRO_RELOAD_IN_PROGRESS = "Synchro_ReloadInProgress";
	public static final String FILE_SYNCHRO_FLAG = "Synchro_Flag";
	
	/**
	 * Initial capacity of the builders that hold one export part and the DELETE statements built
	 * in validateExportedData.
	 */
	public static final int SYNCHRO_SQL_COMMAND_INIT_CAPACITY = 1000;
	/**
	 * Largest number of row IDs bound in one DELETE or UPDATE of validateExportedData; with the
	 * extra leading parameter each statement binds at most 901 values, so 2000 IDs go out as
	 * slices of 900, 900 and 200.
	 */
	public static final int SYNCHRO_SQL_MAX_PARAMETERS_COUNT = 900;
	/**
	 * Soft size limit of one export part, 262144 characters: rows are appended while the builder
	 * is still below it, so a part can end up longer by the last row written.
	 */
	public static final int SYNCHRO_PART_SIZE = 256 * 1024;
	
	/**
	 * Kind of table synchronization; importDataFromServer receives true for GLOBAL, which makes
	 * parseServerData insert every ADD row instead of trying an update first.
	 */
	public enum SynchroType {
		UNKNOWN,
		GLOBAL,
		DIFFERENTIAL;

		/**
		 * Maps the V3 text stored in the action table; any other text gives UNKNOWN. V4 instead
		 * indexes values() with a stored integer, so the declaration order of these constants must
		 * not change.
		 */
		public static SynchroType fromStringV3(String aValue) {
			switch (aValue) {
				case "differentielle":
					return DIFFERENTIAL;
				case "globale":
					return GLOBAL;
				default:
					return UNKNOWN;
			}
		}
	}
	
	/**
	 * Direction of a synchronization action: MOBILE exports local rows, SERVER imports server rows
	 * and BOTH does both, with a server validation in between.
	 */
	public enum SynchroActionOrder {
		UNKNOWN,
		MOBILE,
		SERVER,
		BOTH;

		/**
		 * V3 text mapping; V4 uses the ordinal, so 1 selects MOBILE and 3 selects BOTH, matching
		 * the IN ('1','3') filter of getActionToSynchronize.
		 */
		public static SynchroActionOrder fromStringV3(String aValue) {
			switch (aValue) {
				case "mobile":
					return MOBILE;
				case "serveur":
					return SERVER;
				case "bidir":
					return BOTH;
				default:
					return UNKNOWN;
			}
		}
	}
	
	/**
	 * Section kinds of an import payload; parseServerData switches to one of them when a line
	 * starts with the tag shown beside it and treats the following lines as that section's data.
	 */
	public enum SynchroServer {
		UNKNOWN,
		SQL,		// [SQL]
		DEL,		// [DEL]
		ADD,		// [ADD]
		TABLESCHEMA// [TABLE.SCHEMA]
	}
	
	
	/**
	 * Persistent key/value settings; every setParamWithCode in this class is followed by
	 * updateFile so the change is written out before the method goes on.
	 */
	private SwingAppliParameters applicationParams;
	private SwingBaseUserData baseUserData;
	private SwingDatabase database;
	private Activity activity;
	/**
	 * Company code sent with every proxy call; loginUserEx falls back to the user's company code
	 * when it is empty.
	 */
	private String mainCompanyCode;
	/**
	 * Receiver of UI callbacks, which performListener invokes by method name on the UI thread.
	 */
	private SwingSynchroEngineListener listener;
	// Methods lock
	private CountDownLatch functionLock;
	/**
	 * Set by the password dialog callbacks and read, then cleared, by loginUserEx after the latch
	 * opens; true makes loginUserEx call itself again with the new password.
	 */
	boolean mustRelaunchLogin; // variable used during update password (mobileV4)
	// Files
	private File dumpFile;
	/**
	 * File log kept in the database's folder; logProgress and synchroWebRequestError append to it.
	 */
	private SwingSynchroLog synchroLog;
	// Debug
	private SwingDebug debug;
	/**
	 * True for debuggable builds; only then is maxHeapMemory filled and does incrementAction write
	 * throughput statistics to the log.
	 */
	private boolean isSynchroDebugActive;
	private long maxHeapMemory;
	
	// soap
	private SwingSynchroProxy sync;
	/**
	 * Session token from the last login: null before and during a login, empty after logout, and
	 * it may hold an "error:" text when loginUser receives one, which isSessionOnline then
	 * rejects.
	 */
	private String session_ID;
	/**
	 * Single progress record shared by every operation of this engine; each synchronization and
	 * database download overwrites its fields.
	 */
	private SwingSynchroSession synchroSession;
	
	// Strings caching
	private String remainingTimeLabel;
	/**
	 * Localized labels are read once in the constructor and reused by incrementAction each time it
	 * rebuilds the remaining-time text.
	 */
	private String minutesLabel;
	private String secondsLabel;
	/**
	 * Attempts left in synchronizeOperationTry; only that method sets it above zero, and
	 * exportDataToServer and synchronizeOperationExecuteAction set it to 0 after a failed database
	 * update so no further attempt runs.
	 */
	private int remainingSyncTryCount;
	/**
	 * Time of the last remaining-time refresh; incrementAction resets it whenever the action count
	 * is 0 and compares against it to throttle refreshes.
	 */
	private Date lastUIRefreshDate;
	
	/**
	 * Progress and status of the current operation. state becomes ERROR only when a database
	 * download is refused for lack of space, after which synchronizeOperation skips its work.
	 */
	private static class SwingSynchroSession {
		enum State {
			READY,
			ERROR,
		}
		public State state = State.READY;
		public Date startDate;
		public int synchroActionsCount;
		public int synchroActionsTotalCount;
		/**
		 * Status text pushed to the UI by viewUpdateMessageUI; most callers replace its content in
		 * place, while synchronizeOperation swaps in a new empty builder.
		 */
		public StringBuilder synchroInformation;
	}
	
	/**
	 * Wires the engine to one database, activity and settings object. The activity's application
	 * context has to be a SwingMobileApplication, because the debug object is read from it by
	 * cast.
	 */
	public SwingSynchroEngine(SwingDatabase aDatabase, String aSyncUrl, SwingBaseUserData theUserData, SwingAppliParameters theApplicationParams, Activity theActivity)
	{
		this.applicationParams = theApplicationParams;
		this.baseUserData = theUserData;
		this.database = aDatabase;
		this.activity = theActivity;
		this.mainCompanyCode = theApplicationParams.getParamWithCode("Main.CompanyCode");
		
		this.dumpFile = new File(this.activity.getCacheDir().toString()+"/swingsynchro_dump.temp");
		// The synchro log is placed in the same folder as the database file.
		this.synchroLog = new SwingSynchroLog(SwingFile.folderPathWithFilePath(this.database.getDatabasePath()));
		
		// Debug :
		this.debug = ((SwingMobileApplication)theActivity.getApplicationContext()).getDebug();
		// FLAG_DEBUGGABLE is set only for debug builds, which limits the statistics logging to
		// them.
		isSynchroDebugActive = (0 != (theActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if(isSynchroDebugActive) {
			this.maxHeapMemory = Runtime.getRuntime().maxMemory();
		}
		
		// soap
		sync = new SwingSynchroProxy(aSyncUrl, this.activity);
		// Registering this engine routes the proxy's error and info callbacks to the listener
		// through synchroWebRequestError and synchroWebRequestInfo.
		sync.setListener((SwingSynchroProxyListener) this);
		synchroSession = new SwingSynchroSession();
		synchroSession.synchroInformation = new StringBuilder("");
		
		// Strings caching
		this.remainingTimeLabel = SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbSynchroTempsRestant", SwingLanguageKeys.App_lbSyncRemainingTime);
		this.minutesLabel = SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbSynchroTempsRestantMinute", SwingLanguageKeys.App_lbSyncRemainingTimeMinutes);
		this.secondsLabel = SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbSynchroTempsRestantSeconde", SwingLanguageKeys.App_lbSyncRemainingTimeSeconds);
	}
	
	// ------------------------------------------------------------------------
	private boolean updateDbCheck(SwingInteger theNewVersion)
	{
		// Compares the server database version with the local one and returns true only when the
		// server's is higher; the server version is also written into theNewVersion so the caller
		// can store it after updating. On a first run, with no local version known, the server
		// version is saved as local, so the result is false. Example: server 12 and local 10 give
		// true and theNewVersion 12; a server value that converts to 0 or less gives false.
		boolean lRetour = false;
		
		String lServerVersionString = dbVersionReadServer();
		if(lServerVersionString != null) {
			int lServerDbVersion = SwingConvert.stringToInteger(lServerVersionString);
			if(lServerDbVersion > 0) {
				// Output for the caller
				if(theNewVersion != null) {
					theNewVersion.setValue(lServerDbVersion);
				}
				
				// dbVersionRead prefers the Main.DatabaseVersion setting and falls back to the
				// variable row in the local database.
				String localDbVersionString = dbVersionRead();
				int localDbVersion = 0;
				if(localDbVersionString != null && localDbVersionString.length() > 0) {
					localDbVersion = SwingConvert.stringToInteger(localDbVersionString);
				} else {
					// The application is synchronizing for the first time
					dbVersionWrite(SwingConvert.integerToString(lServerDbVersion));
					localDbVersion = lServerDbVersion;
				}
				
				if(lServerDbVersion > 0) {
					if(localDbVersion < lServerDbVersion) {
						lRetour = true;
					}
				}
			}
		}
			
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public boolean updateDb(int theDicoEntiteRechargement)
	{
		// Sends the compressed local schema to the server, applies the schema it returns, reloads
		// the system tables and, when theDicoEntiteRechargement is positive, synchronizes that
		// group once more. Returns true once the server call succeeded and no exception escaped,
		// even if the reload or the follow-up synchronization fails.
		boolean lRetour = false;
		SwingError lError = new SwingError();
		
		// Prepare the compressed schema
		String dbSchema = SwingSynchroDbSchema.stringToBase64Compressed(SwingSynchroDbSchema.getMobileDatabaseStructure(database));
		
		try
		{
			// The server compares the sent schema with its own and answers with a compressed
			// structure to apply, which decodes to empty text when nothing changed.
			StringBuilder lXMLString = sync.updateDb(mainCompanyCode, session_ID, dbSchema, lError);
			
			if(lError.getError() != null) {
				logProgress(lError.getError().toString());
				
				showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorBaseMaj", SwingLanguageKeys.App_lbDBUpdateError));
			} else {
				// Empty decoded text means no structure change, so the local schema is left
				// untouched.
				StringBuilder xmlToProcess = new StringBuilder(SwingSynchroDbSchema.base64CompressedToString(lXMLString));
				// A database structure was received from the server ?
				if(xmlToProcess.length() > 0) {
					SwingSynchroDbSchema.updateMobileDatabaseStructure(database, xmlToProcess.toString());
					database.dropOverloadedTablesInMainDatabase();
				}
				
				// Update sys and data tables
				if(reloadSysTables(3) && (theDicoEntiteRechargement > 0)) {
					// Run synchronization of changed tables.
					SwingSynchroEngineParam lParam = new SwingSynchroEngineParam();
					lParam.setSynchrogroupe_ID(theDicoEntiteRechargement);
					
					// Caution, synchronize async is forbidden here
					lParam.setAsync(false);
					
					// The nested run passes false for the version check, so it cannot reach
					// updateDbCheck and recurse into another updateDb; after its success the
					// system tables are reloaded again with argument 1.
					if(synchronizeOperationTry(lParam, false)) {
						// Reload all sys table
						reloadSysTables(1);
					}
				}
				
				// Reached only when the server call returned no error; failures of the reload
				// steps above do not change this result.
				lRetour = true;
			}
		}
		catch (Exception lEx) {
			// Any exception, including one from applying the schema, is logged and shown, and the
			// result stays false.
			logProgress(stringWithException(lEx));
			
			showErrorMessageWithDescription(lEx.getMessage(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSqlite", SwingLanguageKeys.App_lbSqliteSyncError));
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private String dbVersionReadServer()
	{
		// Reads the mobileVersionBDD variable from the server database; the table differs between
		// V4 and V3, and the V3 query aliases its column to value so both are read by the same
		// name.
		String query = SwingMobileApplication.swingV4?"SELECT value FROM sw_data_baseVariable WHERE codeBasevariable = 'mobileVersionBDD'" : "SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = 'mobileVersionBDD'";
		SwingError lError = new SwingError();
		SwingDataTable lTable = sync.executeQuery(mainCompanyCode, session_ID, query, lError);
		
		if(lError.getError() != null) {
			logProgress(stringWithException(lError.getError()));
			
			showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorVersionDbServer", SwingLanguageKeys.App_lbDBServerVersionError));
		}
		
		// Returns the first row's value, or "0" when that field is missing; a failed query or an
		// empty table yields an empty string.
		if((lTable != null) && !lTable.rows.isEmpty()) {
			try {
				return lTable.rows.get(0).fieldValueAsStringByName("value", "0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return "";
	}
	// ------------------------------------------------------------------------
	private String dbVersionRead()
	{
		// The stored setting wins; the local database variable is queried only when the setting is
		// missing or empty, and that scalar result may itself be null.
		String dbVersion = this.applicationParams.getParamWithCode("Main.DatabaseVersion");
		if(dbVersion == null || dbVersion.length() <= 0) {
			if(SwingMobileApplication.swingV4) {
				dbVersion = this.database.executeScalarQueryWithString("SELECT value FROM sw_data_baseVariable WHERE codeBasevariable = 'mobileVersionBDD'");
			} else {
				dbVersion = this.database.executeScalarQueryWithString("SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = 'mobileVersionBDD'");
			}
		}
		
		return dbVersion;
	}
	// ------------------------------------------------------------------------
	private void dbVersionWrite(String theVersionNumber)
	{
		// The version lives in the settings file, which is where dbVersionRead looks first.
		this.applicationParams.setParamWithCode("Main.DatabaseVersion", theVersionNumber);
		this.applicationParams.updateFile();
	}
	// ------------------------------------------------------------------------
	private boolean updateSyncUrlCheck()
	{
		// Decides whether the synchronization URL is due for a refresh: true when the last refresh
		// date is at least mobileSynchroCheckUrlPeriodDays days old, 5 by default. With no stored
		// date it stores now and returns false, which starts the period. Any exception, such as an
		// unparsable stored date, is logged and gives false.
		boolean lRetour = false;
		
		try
		{
			// Check timing
			String strVariable = dbGetDataVariable("mobileSynchroCheckUrlPeriodDays");
			
			int duration = 5; // set arbitrary 5 days as default
			
			if(strVariable != null && strVariable.length()>0)
				duration = SwingConvert.stringToInteger(strVariable);
			
			// Check the saved date
			String date_str = this.applicationParams.getParamWithCode("Synchro.SyncUrlLastUpdatedDate");
			
			if(date_str != null && date_str.length() > 0)
			{
				// Compute duration
				Date lastUpdate = SwingConvert.stringToDateTime(date_str);
				Date d0 = new Date();
				
				// The difference is absolute, so a stored date in the future also counts toward
				// the period. Example: a date 6 days and 3 hours ago gives 529200 seconds, which
				// is 6 whole days, at least 5, so true.
				long diff = Math.abs(d0.getTime() - lastUpdate.getTime());
				diff = diff / 1000; // in seconds
				long diff_days = diff / (3600*24);
				
				if( diff_days >= (duration)){
					lRetour = true;
				}
			} else {
				// We update the url now
				applicationParams.setParamWithCode("Synchro.SyncUrlLastUpdatedDate", SwingConvert.dateTimeToString(new Date()));
				applicationParams.updateFile();
			}
		}
		catch (Exception lEx) {
			Log.e("SwingMobile", "[SwingSynchroEngine]{updateSyncUrlCheck}", lEx);
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private boolean updateApplicationSynchroUrl()
	{
		// Asks SwingApplication for the URL registered for the company and, when it does not start
		// with "error:", saves it with the current date so updateSyncUrlCheck restarts its period.
		// Only the settings change here; callers pass the new URL to the proxy with
		// updateSynchroUrl.
		synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbSyncUrlUpdate", SwingLanguageKeys.App_SyncUrlUpdate));
		viewUpdateMessageUI();
		
		String companyCode = this.applicationParams.getParamWithCode("Main.CompanyCode");
		String url = SwingApplication.getApplicationSynchroUrlWithCompanyCode(companyCode, activity);
		
		if(url != null && !url.startsWith("error:")) {
			applicationParams.setParamWithCode("Synchro.SyncUrl", url);
			applicationParams.setParamWithCode("Synchro.SyncUrlLastUpdatedDate", SwingConvert.dateTimeToString(new Date()));
			applicationParams.updateFile();
			
			return true;
		} else {
			return false;
		}
	}
	// ------------------------------------------------------------------------
	public boolean loginUser()
	{
		// Opens a session with the older login call. Returns false when the network is down, or
		// when the answer is empty, "error:ConfigFile" or "error:Parsing" and a URL refresh plus
		// second login does not yield a session. Any other "error:" answer is stored in session_ID
		// but returns false, and isSessionOnline later rejects it.
		boolean lRetour = true;
		SwingError lError = new SwingError();
		session_ID = null;
		String login = baseUserData.getUserName();
		String password = baseUserData.getUserPassword();
		
		// Check the network status
		if (SwingDeviceInfo.SwingNetworkStatus.NoConnection != SwingDeviceInfo.getNetworkStatus(this.activity, SwingDeviceInfo.SwingNewtworkStatusInfoMessageType.NoMessage))
		{
			StringBuilder lSessionID;
			boolean lUrlOk = false;
			
			// Check if the UrlSynchro needs to be updated
			if(database.isOpen() && this.database.tableExists(SwingMobileApplication.swingV4?"sw_data_baseVariable":"sw_data_variable") && updateSyncUrlCheck()) {
				if(updateApplicationSynchroUrl()) {
					sync.updateSynchroUrl(applicationParams.getParamWithCode("Synchro.SyncUrl"));
				}
				lUrlOk = true;
			}
			
			synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbConnection", SwingLanguageKeys.App_lbConnection));
			viewUpdateMessageUI();
			
			// Main.ForceTablet set to 1 selects the tablet device type string sent with the login;
			// anything else selects the phone one.
			String deviceType = applicationParams.getParamWithCode("Main.ForceTablet").contentEquals("1")?"iPad":"iPhone";
			// V4 sends an MD5 hash of the password, V3 sends it as stored.
			if(SwingMobileApplication.swingV4) {
				lSessionID = sync.loginUser(mainCompanyCode, login, SwingConvert.stringToMD5HashString(password), lError, deviceType);
			} else {
				lSessionID = sync.loginUser(mainCompanyCode, login, password, lError, deviceType);
			}

			// A destroy answer wipes the local database and finishes the activity; the checks
			// below still run on the same answer.
			if (lSessionID.toString().equalsIgnoreCase("error:Destroy")) {
				database.dropDatabase();

				this.activity.finish();
			}

			// Empty or configuration-related answers point to a wrong URL, so a fresh URL is
			// fetched and the login retried once, unless the URL was already refreshed above.
			if (lSessionID.length() == 0 || lSessionID.toString().contentEquals("error:ConfigFile") || lSessionID.toString().contentEquals("error:Parsing")) {
				if (lUrlOk == false && updateApplicationSynchroUrl()) {
					sync.updateSynchroUrl(applicationParams.getParamWithCode("Synchro.SyncUrl"));
					synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbConnection", SwingLanguageKeys.App_lbConnection));
					viewUpdateMessageUI();
					
					// A new error holder, so only the second attempt's error is reported below.
					lError = new SwingError();
                    if(SwingMobileApplication.swingV4) {
                        lSessionID = sync.loginUser(mainCompanyCode, login, SwingConvert.stringToMD5HashString(password), lError, deviceType);
                    } else {
                        lSessionID = sync.loginUser(mainCompanyCode, login, password, lError, deviceType);
                    }
					if (lSessionID != null && lSessionID.length() > 0 && !lSessionID.toString().startsWith("error")) {
						session_ID = lSessionID.toString();
						lRetour = true;
					}
					else {
						lRetour = false;
					}
				}
				else {
					lRetour = false;
				}
				
				// The error shown is the one from the last login attempt made.
				if (lError != null && lError.getError() != null) {
					logProgress(lError.getError().getMessage());
					
					showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorLogin", SwingLanguageKeys.App_UserAuthError));
				}
			}
			else {
				if (!lSessionID.toString().startsWith("error:")){
					session_ID = lSessionID.toString();
				}
				else {
					lRetour = false;
					session_ID = lSessionID.toString();
				}
			}
		} else {
			lRetour = false;
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public boolean loginUserEx(boolean forceSync)
	{
		// Newer login: the answer is base64 text holding JSON with Authenticated, SessionID,
		// PasswordExpiry, Message and ReturnCode. On success session_ID is set and the local
		// password expiry updated; on failure the method retries once with forceSync, which forces
		// a URL refresh, and only that forced attempt turns ReturnCode into a message or dialog.
		// Returns false whenever the network is down or the proxy reports an error.
		String _errorMessage = null;
		boolean lRetour = false;
		SwingError lError = new SwingError();
		session_ID = null;
		
		String login = baseUserData.getUserName();
		// A password saved by changePassword or by the confirm dialog takes precedence over the
		// one held in baseUserData.
		String password = this.applicationParams.getParamWithCode("Main.UserPassword", baseUserData.getUserPassword());
		
		if(TextUtils.isEmpty(mainCompanyCode) && baseUserData.getCompanyCode() != null) {
			mainCompanyCode = baseUserData.getCompanyCode();
		}
		
		// Check the network status
		if (SwingDeviceInfo.SwingNetworkStatus.NoConnection != SwingDeviceInfo.getNetworkStatus(this.activity, SwingDeviceInfo.SwingNewtworkStatusInfoMessageType.NoMessage))
		{
			StringBuilder lSessionID;
			
			// Check if the UrlSynchro needs to be updated
			if((this.database.isOpen() && this.database.tableExists(SwingMobileApplication.swingV4?"sw_data_baseVariable":"sw_data_variable") && updateSyncUrlCheck()) || forceSync)
			{
				if(updateApplicationSynchroUrl()) {
					sync.updateSynchroUrl(applicationParams.getParamWithCode("Synchro.SyncUrl"));
				}
			}
			
			synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbConnection", SwingLanguageKeys.App_lbConnection));
			viewUpdateMessageUI();
			
			String deviceType = applicationParams.getParamWithCode("Main.ForceTablet").contentEquals("1")?"iPad":"iPhone";
			lSessionID = sync.loginUserEx(mainCompanyCode, login, password, deviceType, lError);
			
			if(lError.getError() == null)
			{
				boolean isAuthenticated = false;
				String sessionId = null;
				String message = null;
				String returnCode = "";
				String passwordExpiry = null;
				
				byte[] rawData;
				
				try {
					// A decoding failure leaves rawData null, so no JSON is read and
					// isAuthenticated stays false, which leads into the retry or error handling
					// below.
					rawData = SwingConvert.base64StringToData(lSessionID.toString());
					lSessionID = new StringBuilder(new String(rawData));
				} catch (Exception e) {
					e.printStackTrace();
					
					logProgress(e.getMessage());
					rawData = null;
				}
				
				if(rawData != null) {
					// getString and getBoolean throw when a key is missing; fields read before it
					// keep their values, the rest keep their defaults, so returnCode can stay
					// empty.
					try {
						JSONObject jsonObject = new JSONObject(lSessionID.toString());
						
						isAuthenticated = jsonObject.getBoolean("Authenticated");
						sessionId = jsonObject.getString("SessionID");
						passwordExpiry = jsonObject.getString("PasswordExpiry");
						message = jsonObject.getString("Message");
						returnCode = jsonObject.getString("ReturnCode");
					} catch (JSONException e) {
						e.printStackTrace();
						logProgress(e.getMessage());
					}
				}
				
				if(isAuthenticated) {
					session_ID = sessionId;
					// The expiry is stored only when the variable table exists, that is, once the
					// local database has been created.
					if(database.tableExists(SwingMobileApplication.swingV4?"sw_data_baseVariable":"sw_data_variable")) {
						this.baseUserData.updatePasswordExpiry(passwordExpiry, this.database);
					}
					
					lRetour = true;
				} else {
					Log.e("SwingMobile", "[SwingSynchroEngine]{loginUserEx} : " + returnCode);
					// Destroy wipes the database and finishes the activity without any retry.
					if(returnCode.equals("Destroy") || returnCode.equals("Destroyed")) {
						database.dropDatabase();
						activity.finish();
					} else if(!forceSync) {
						// On failure, retry once with a forced update of the synchro URL
						return loginUserEx(true);
					} else {
						
						// Reached only on the forced attempt; each known ReturnCode picks a
						// localized message, Auth and PasswordExpiry may open a dialog instead,
						// and any other code shows the server's Message.
						switch (returnCode) {
							case "IdMobile":
								_errorMessage = SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorIdMobile", SwingLanguageKeys.App_ErrorIdMobile);
								
								break;
							case "Disabled":
								_errorMessage = SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorAccountDisabled", SwingLanguageKeys.App_mgAccountDisabled);
								break;
							case "Session":
								_errorMessage = SwingLanguage.getInstance().getTextWithKey("App_ErrorSessionCreation", SwingLanguageKeys.App_ErrorSessionCreation);
								break;
							case "Db":
								_errorMessage = SwingLanguage.getInstance().getTextWithKey("App_mgErrorDbConnection", SwingLanguageKeys.App_mgErrorDbConnection);
								break;
							case "Maintenance":
								_errorMessage = SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorMaintenance", SwingLanguageKeys.App_ErrorMaintenance);
								break;
							case "Auth":
								
								// Main.SynchroProcessCompleted is set to 0 by synchronizeOperation
								// when a run leaves the database dirty; the password confirmation
								// is offered only while this setting reads true, otherwise a plain
								// login error is shown.
								String gdprAllowSynchroPasswordCheck = applicationParams.getParamWithCode("Main.SynchroProcessCompleted");
								
								if (SwingConvert.stringToBoolean(gdprAllowSynchroPasswordCheck)) {
									// Force sync failed, confirm password (or login not authorized)
									SwingConfirmPasswordDialog confirmPasswordDialog = SwingConfirmPasswordDialog.newInstance();
									confirmPasswordDialog.setListener(this);
									confirmPasswordDialog.setCancelable(false);
									confirmPasswordDialog.show(((FragmentActivity) this.activity).getSupportFragmentManager(), "confirm_pwd_dialog");
									
									// Parks this thread on functionLock until
									// swingPasswordDidConfirm counts it down, so the dialog has to
									// be served by a different thread than the one running this
									// login; the callback sets mustRelaunchLogin before releasing.
									initNewScriptThreadLock();
									
									if (mustRelaunchLogin) {
										mustRelaunchLogin = false;
										// Logs in again with the confirmed password, starting over
										// with the non-forced attempt.
										return loginUserEx(false);
									}
								} else {
									_errorMessage = SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorLogin", SwingLanguageKeys.App_ErrorLogin);
								}
								
								break;
							
							case "PasswordExpiry":
								// Warns that the password has expired, then opens the change
								// dialog for the upper-cased user name.
								showErrorMessageWithDescription(SwingLanguage.getInstance().getTextWithKey("App_PasswordExpiry", SwingLanguageKeys.App_GDPR_PasswordExpiry), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorLogin", SwingLanguageKeys.App_UserAuthError));
								
								SwingChangePasswordDialog swingChangePasswordDialog = SwingChangePasswordDialog.newInstance(baseUserData.getUserName().toUpperCase());
								swingChangePasswordDialog.setListener(this);
								swingChangePasswordDialog.show(((FragmentActivity)this.activity).getSupportFragmentManager(), "change_pwd_dialog");
								
								// Same blocking wait as for Auth, released by
								// swingPasswordHasChanged.
								initNewScriptThreadLock();
								
								// Check if we can relaunch login
								if(mustRelaunchLogin)
								{
									mustRelaunchLogin = false;
									return loginUserEx(false);
								}
								
								break;
							default:
								_errorMessage = message;
								break;
						}
					}
					
					// Auth after a dialog and PasswordExpiry leave _errorMessage null, so nothing
					// more is shown for them.
					if(_errorMessage != null)
					{
						logProgress(_errorMessage);
						
						showErrorMessageWithDescription(_errorMessage, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorLogin", SwingLanguageKeys.App_UserAuthError));
					}
				}
			} else {
				SwingMessageBox.showException(lError.getError(), getActivity());
			}
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private void initNewScriptThreadLock()
	{
		// Creates a one-shot latch and waits on it; a new latch is needed for each wait because a
		// CountDownLatch cannot be reset. An interrupt ends the wait early and is only printed.
		functionLock = new CountDownLatch(1);
		try {
			functionLock.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	// ------------------------------------------------------------------------
	private void unlockCurrentScriptThread()    {
		// Releases the thread waiting in initNewScriptThreadLock; the latch must already have been
		// created by that method.
		functionLock.countDown();
	}
	// ------------------------------------------------------------------------
	@Override
	public void swingPasswordHasChanged(boolean passwordDidChange, String relaunchLogin) {
		// Only a changed password triggers a new login; in both cases the waiting login thread is
		// released.
		this.mustRelaunchLogin = passwordDidChange;
		unlockCurrentScriptThread();
	}
	// ------------------------------------------------------------------------
	@Override
	public void swingPasswordDidConfirm(String actualPassword) { // mobileV4 function
		// A null password means the dialog closed without confirming: the thread is still released
		// and mustRelaunchLogin keeps its value. A confirmed password is written to the user
		// table, baseUserData and the settings before the release, so the relaunched login reads
		// it.
		if(actualPassword != null) {
			this.mustRelaunchLogin = true;
			this.baseUserData.updateUserPassword(actualPassword, "null", this.database);
			this.baseUserData.setUserPassword(actualPassword);
			this.applicationParams.setParamWithCode("Main.UserPassword", actualPassword);
			this.applicationParams.updateFile();
		}
		
		unlockCurrentScriptThread();
	}
	// ------------------------------------------------------------------------
	public boolean logoutUser()
	{
		// Ends the server session when one is held; returns false when there is none or the server
		// call fails, in which case session_ID is kept. On success session_ID becomes empty, which
		// isSessionOnline treats as offline.
		boolean lRetour = true;
		SwingError lError = new SwingError();
		
		if(session_ID != null && session_ID.length() > 0)
		{
			synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbSessionFin", SwingLanguageKeys.App_lbSessionEnded));
			viewUpdateMessageUI();
			
			sync.logoutUser(mainCompanyCode, session_ID, lError);
			
			if(lError.getError() != null)
			{
				logProgress(stringWithException(lError.getError()));
				
				showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorLogout", SwingLanguageKeys.App_lbLogoutError));
				
				lRetour = false;
			}
			else {
				session_ID = "";
			}
		}
		else {
			lRetour = false;
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public boolean changePassword(String userName, String oldPassword, String newPassword, final boolean updateLocalData)
	{
		// Asks the server to change the password and decodes its base64 JSON answer. With
		// ReturnCode OK the new password is stored in the settings and baseUserData and, when
		// updateLocalData is true, in the local user table with the returned UTC expiry; a failed
		// table write is reported but the result is still true. Any other code returns false, with
		// a message when the code is ERROR or the proxy reported an error.
		boolean lRetour;
		String _messageOutput = "";
		SwingError lError = new SwingError();
		String strJsonChangePasswordPayload;
		
		strJsonChangePasswordPayload = sync.changePassword(mainCompanyCode, userName, oldPassword, newPassword, lError).toString();
		
		// Base64Decode
		byte[] rawData;
		
		try {
			// An undecodable answer is reported as the change-password service being unavailable
			// and returns false.
			rawData = SwingConvert.base64StringToData(strJsonChangePasswordPayload);
			strJsonChangePasswordPayload = new String(rawData);
		} catch (Exception e) {
			e.printStackTrace();
			SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("App_GDPR_ChangePasswordWebserviceUnavailable", SwingLanguageKeys.App_GDPR_ChangePasswordWebserviceUnavailable), this.activity);
			
			return false;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(strJsonChangePasswordPayload);
			
			String strReturnCode = jsonObject.getString("ReturnCode");
			if(strReturnCode.contentEquals("OK")) {
				// PasswordExpiryUTC is read before anything is stored, so a reply lacking it
				// throws into the JSON catch and leaves local data unchanged.
				String passwordExpiry = jsonObject.getString("PasswordExpiryUTC");
				if(updateLocalData && !this.baseUserData.updateUserPassword(newPassword, passwordExpiry, this.database)) {
					_messageOutput = SwingLanguage.getInstance().getTextWithKey("App_GDPR_UnableToUpdateDeviceTable", SwingLanguageKeys.App_GDPR_UnableToUpdateDeviceTable);
					SwingMessageBox.showInfoMessage(_messageOutput, this.activity);
				}
				
				this.baseUserData.setUserPassword(newPassword);
				this.applicationParams.setParamWithCode("Main.UserPassword", newPassword);
				applicationParams.updateFile();
				
				_messageOutput = SwingLanguage.getInstance().getTextWithKey("App_GDPR_PasswordChangedSuccessfully", SwingLanguageKeys.App_GDPR_PasswordChangedSuccessfully);
				SwingMessageBox.showInfoMessage(_messageOutput, this.activity);
				
				lRetour = true;
			} else {
				if (lError.getError() != null || strReturnCode.contentEquals("ERROR")) {
					String errorMessage = jsonObject.getString("ErrorMessage");
					Log.e("SwingMobile", "[SwingSynchroEngine]{changePassword} ERROR: " + errorMessage);
					
					// Both branches show the wrong-current-password message; only the second
					// appends the server text in parentheses.
					if(errorMessage.toLowerCase().contains("invalid credentials")) {
						_messageOutput = SwingLanguage.getInstance().getTextWithKey("App_GDPR_ErrorWrongCurrentPassword", SwingLanguageKeys.App_GDPR_ErrorWrongCurrentPassword);
					} else {
						_messageOutput = SwingLanguage.getInstance().getTextWithKey("App_GDPR_ErrorWrongCurrentPassword", SwingLanguageKeys.App_GDPR_ErrorWrongCurrentPassword);
						_messageOutput += " (" + errorMessage + ")";
					}
					
					SwingMessageBox.showInfoMessage(_messageOutput, this.activity);
				}
				
				lRetour = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
			lRetour = false;
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public boolean loginUserAuto()
	{
		// Reuses a live session instead of logging in again; loginUser runs only when
		// isSessionOnline is false.
		return isSessionOnline() || loginUser();
	}
	// ------------------------------------------------------------------------
	public boolean loginUserExAuto()
	{
		// Same as loginUserAuto, but through the JSON login with a non-forced first attempt.
		return isSessionOnline() || loginUserEx(false);
	}
	// ------------------------------------------------------------------------
	public boolean isSessionOnline()
	{
		// Online means a network is available and session_ID is non-empty and not an "error:"
		// text; no server call is made, so a session expired on the server still counts as online
		// here.
		boolean lRetour = false;
		
		// Check the network status
		if(SwingDeviceInfo.SwingNetworkStatus.NoConnection != SwingDeviceInfo.getNetworkStatus(this.activity, SwingDeviceInfo.SwingNewtworkStatusInfoMessageType.NoMessage))
		{
			if(session_ID != null && session_ID.length() > 0 && !session_ID.startsWith("error:"))
			{
				lRetour = true;
			}
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public boolean saveUserInfo(String theDeviceName, String theOwner)
	{
		// Sends the device name and owner to the server. With either argument null no call is made
		// and value stays null, so the result is false; a reported error or an answer starting
		// with "error" also gives false.
		boolean lRetour = true;
		SwingError lError = new SwingError();
		
		String value = null;
		if (theDeviceName != null && theOwner != null)
		{
			value = sync.saveUserInfo(mainCompanyCode, session_ID, theDeviceName, theOwner, lError);
		}
		if (lError.getError() != null || value == null || value.startsWith("error"))
		{
			lRetour = false;
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public SwingDataTable executeQuery(String theQuery)
	{
		// Runs a query on the server database under the current session and returns the proxy's
		// table; the proxy error is not inspected here, so callers judge the outcome from the
		// returned table.
		SwingDataTable lRetour;
		SwingError lError = new SwingError();
		
		lRetour = sync.executeQuery(mainCompanyCode, session_ID, theQuery, lError);
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public void executeQueryAsync(String theQuery)
	{
		// Runs executeQuery on an AsyncTask; the table reaches the listener's
		// SwingSynchroEngineExecuteQueryAsyncDidFinish on the UI thread.
		new ExecuteQueryOperation().execute(theQuery);
	}
	// ------------------------------------------------------------------------
	// Execute a query on distant server, return a result table in backup table
	public String remoteSqlV3(String theSQLQuery, String theTableName)
	{
		// Runs theSQLQuery on the server. Without a table name the answer is returned as is. With
		// one, the answer decodes to CRLF lines of names, types and ';' separated rows; a local
		// table is recreated and filled, and the result is the inserted row count as text, an
		// "error:" code, or "" when names and types are missing or differ in count. Example: names
		// "id;label", types "Integer;Text" and one row "5;Pen" create a two-column table and
		// return "1".
		String lRetour = "";
		SwingError lError = new SwingError();
		boolean createTable = false;
		
		if(theTableName != null) {
			createTable = true;
		}
		
		// Names starting with sw_ are refused before anything runs, so this method never drops or
		// recreates a table with that prefix.
		if(createTable && theTableName.startsWith("sw_")) {
			return "error:TableName";
		}
		
		if(createTable) {
			// Drop the table if exists
			if(!database.executeNonQueryWithString(String.format("DROP TABLE IF EXISTS %s", theTableName))) {
				lRetour = "error:TableDelete";
			}
		}
		
		if(lRetour.length() == 0)
		{
			String lRemoteString = sync.remoteSql(mainCompanyCode, session_ID, theSQLQuery, createTable, lError);
			
			if(lError.getError() != null) {
				lRetour = "error:WebService";
			} else {
				lRetour = lRemoteString;
				
				if(!lRetour.startsWith("error:")) {
					if(createTable) {
						// Process the returned string representing the table contents :
						StringBuilder lDecompressedBuilder = new StringBuilder(SwingSynchroDbSchema.base64CompressedToString(new StringBuilder(lRetour)));
						String[] rows = lDecompressedBuilder.toString().split("\r\n");
						String[] columnNames = null;
						String[] columnTypes = null;
						
						if(rows.length > 0) columnNames = rows[0].split(";");
						if(rows.length > 1) columnTypes = rows[1].split(";");
						
						if((columnNames != null) && (columnTypes != null) && (columnNames.length > 0) && (columnNames.length == columnTypes.length)) {
							if(remoteSqlCreateTable(theTableName, columnNames, columnTypes)) {
								int fieldsCount = 0;
								boolean lFillOk = true;
								
								// Insert data
								if(rows.length > 2) {
									for (int i = 2; i<rows.length; i++) {
										String data = rows[i];
										// Blank lines, such as one left by a trailing CRLF, are
										// skipped without counting.
										if(data.length() > 0) {
											String[] dataArray = SwingStringEx.split(data, ";");
											// A row whose field count differs from the column
											// count is not inserted and marks the fill as failed,
											// but later rows are still tried; the count is then
											// not returned.
											if(dataArray.length == columnNames.length && remoteSqlInsertRowInTable(theTableName, columnNames, columnTypes, dataArray)) {
												fieldsCount ++;
											} else {
												lRetour = "error:TableFill";
												lFillOk = false;
											}
										}
									}
								}
								
								if(lFillOk) {
									lRetour = SwingConvert.integerToString(fieldsCount);
								}
							} else {
								lRetour = "error:TableInit";
							}
						} else {
							lRetour = "";
						}
					}
				}
			}
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	// Execute a query on distant server, return a result table in backup table
	public String remoteSqlV4(String sql, String tableName) {
		// Same contract as remoteSqlV3, but the proxy returns a SwingDataTable, which is first
		// turned into the same names, types and ';' joined row strings before going through
		// remoteSqlCreateTable and remoteSqlInsertRowInTable. Without a table name, or when the
		// proxy returns no table, the result stays "".
		String lRetour = "";
		SwingError swingError = new SwingError();
		boolean createTable = tableName != null;

		if (createTable && tableName.startsWith("sw_")) {
			return "error:TableName";
		}

		if (createTable) {
			// Drop the table if exists
			if (!database.executeNonQueryWithString(String.format("DROP TABLE IF EXISTS %s", tableName))) {
				lRetour = "error:TableDelete";
			}
		}

		if (lRetour.isEmpty()) {
			SwingDataTable remoteTable = sync.remoteSqlV4(mainCompanyCode, session_ID, sql, swingError);

			if (swingError.getError() != null) {
				lRetour = "error:WebService";
			} else if (createTable && remoteTable != null) {
				ArrayList<String> columnNames = new ArrayList<>(remoteTable.columns.size());
				ArrayList<String> columnTypes = new ArrayList<>(remoteTable.columns.size());
				ArrayList<String> rows = new ArrayList<>(remoteTable.rows.size());

				int columnIndex = 0;
				// Rows are built column by column: the first column adds one string per row and
				// each later column appends ';' and its value to that row's string. Example:
				// columns id and label with rows (1, Pen) and (2, Ink) give "1;Pen" and "2;Ink".
				for (SwingDataColumn column : remoteTable.columns) {
					columnNames.add(column.getColumnName());
					// Column types become text names so the V3 type mapping in
					// remoteSqlCreateTable and remoteSqlInsertRowInTable can be reused.
					columnTypes.add(SwingConvert.databaseDataTypeToString(column.getColumnDataType()));

					int rowIndex = 0;
					for (SwingDataRow row : remoteTable.rows) {

						if (columnIndex > 0) {
							String fieldValue = "";
							try {
								fieldValue = row.fieldValueAsStringAtIndex(columnIndex);
							} catch (Exception e) {
								e.printStackTrace();
							}

							rows.set(rowIndex, rows.get(rowIndex) + ";" + fieldValue);
						} else {
							// Add the raw data
							try {
								rows.add(row.fieldValueAsStringAtIndex(columnIndex));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						rowIndex++;
					}

					columnIndex++;
				}

				// An empty result table returns "" before any table is created.
				if ((columnNames.isEmpty()) || (columnNames.size() != columnTypes.size())) {
					return lRetour;
				}

				if (remoteSqlCreateTable(tableName, columnNames.toArray(new String[columnNames.size()]), columnTypes.toArray(new String[columnTypes.size()]))) {
					int fieldsCount = 0;
					boolean fillOk = true;

					// Insert data
					if (!rows.isEmpty()) {
						for (int i = 0; i < rows.size(); i++) {
							String data = rows.get(i);

							if (!data.isEmpty()) {
								String[] dataArray = SwingStringEx.split(data, ";");

								if (remoteSqlInsertRowInTable(tableName, columnNames.toArray(new String[columnNames.size()]), columnTypes.toArray(new String[columnTypes.size()]), dataArray)) {
									fieldsCount++;
								} else {
									lRetour = "error:TableFill";
									fillOk = false;
								}
							}
						}
					}

					if (fillOk) {
						lRetour = SwingConvert.integerToString(fieldsCount);
					}
				} else {
					lRetour = "error:TableInit";
				}
			}
		}

		return lRetour;
	}
	// ------------------------------------------------------------------------
	private boolean remoteSqlCreateTable(String theTableName, String[] theColumnNames, String[] theColumnTypes)
	{
		// Builds CREATE TABLE from the parallel name and type arrays: Double becomes REAL, Integer
		// and Bool INTEGER, Blob BLOB, and anything else, DateTime included, TEXT. Names are
		// inserted unquoted. Example: names id and at with types Integer and DateTime give "CREATE
		// TABLE t ( id INTEGER, at TEXT )". Returns false when the statement fails.
		boolean lRetour = true;
		
		int columnsCount = theColumnNames.length;
		
		String createQueryPrefix = String.format("CREATE TABLE %s ( ", theTableName);
		StringBuffer createQuery = new StringBuffer(createQueryPrefix);
		
		for (int i=0;i<columnsCount;i++){
			String columnName = theColumnNames[i];
			String columnType = theColumnTypes[i];
			
			if(i>0) createQuery.append(", ");
			
			createQuery.append(columnName);
			createQuery.append(" ");
			
			if ("Double".equals(columnType)){
				createQuery.append("REAL");
			} else if ("Integer".equals(columnType) || "Bool".equals(columnType)){
				createQuery.append("INTEGER");
			} else if ("Blob".equals(columnType)){
				createQuery.append("BLOB");
			} else {
				createQuery.append("TEXT");
			}
		}
		createQuery.append(" )");
		
		if(!database.executeNonQueryWithString(createQuery.toString())){
			lRetour = false;
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------	
	private boolean remoteSqlInsertRowInTable(String theTableName, String[] theColumnNames, String[] theColumnTypes, String[] theColumnValues)
	{
		// Inserts one row through a prepared INSERT with one '?' per column, binding each value by
		// its type name; the type and value arrays must have at least as many entries as
		// theColumnNames. An empty value is bound as NULL, text is decoded from its CSV form and
		// blobs from their base64 CSV form. If any binding fails the row is not executed and false
		// is returned; the query is closed in every case.
		boolean lRetour = false;
		int columnsCount = theColumnNames.length;
		StringBuffer columnsStringBuffer = new StringBuffer("");
		StringBuffer valuesStringBuffer = new StringBuffer("");
		String insertQuery = "";
		
		for (int i=0;i<columnsCount;i++){
			String columnName = theColumnNames[i];
			
			if(i>0) { 
				columnsStringBuffer.append(", ");
				valuesStringBuffer.append(", ");
			}
			
			columnsStringBuffer.append(columnName);
			valuesStringBuffer.append("?");
		}
		
		// For columns id and label on table t this yields INSERT INTO t ( id, label ) VALUES ( ?,
		// ? ).
		insertQuery = String.format("INSERT INTO %s ( %s ) VALUES ( %s )", theTableName, columnsStringBuffer.toString(), valuesStringBuffer.toString());
		
		// prépare the insert query
		SwingDatabaseQuery lQuery = database.databaseQueryFactory();
		lQuery.prepareQuery(insertQuery);
		lQuery.clearParams();
		
		boolean lParamsOk = true;
		
		// Set Parameters
		for (int i=0;i<columnsCount;i++)
		{
			String lColumnName = theColumnNames[i];
			String lColumnType = theColumnTypes[i];
			String lColumnValue = theColumnValues[i];
			boolean isOk;
			
			if (lColumnValue.length() > 0) {
				if ("Double".equals(lColumnType)) {
					isOk = lQuery.addParamDoubleAtIndex(i, SwingConvert.stringToDouble(lColumnValue));
				} else if ("DateTime".equals(lColumnType)) {
					// An unparsable date fails only this binding; the remaining columns are still
					// bound, so every bad value gets its own debug entry.
					try {
						Date dateParam = SwingConvert.stringToDateTime(lColumnValue);
						isOk = lQuery.addParamDateTimeAtIndex(i, dateParam);
					} catch (Exception e) {
						Log.e("SwingMobile", "[SwingSynchroEngine]{remoteSqlInsertRowInTable} Error while adding Date Param", e);
						isOk = false;
					}
				} else if ("Integer".equals(lColumnType)) {
					isOk = lQuery.addParamIntegerAtIndex(i, SwingConvert.stringToInteger(lColumnValue));
				} else if ("Bool".equals(lColumnType)) {
					isOk = lQuery.addParamBooleanAtIndex(i, SwingConvert.stringToBoolean(lColumnValue));
				} else if ("Blob".equals(lColumnType)) {
					isOk = lQuery.addParamBlobAtIndex(i, SwingSynchroData.getBlobFromCSVBase64(lColumnValue));
				} else {
					// Text value decoded from its CSV form
					String lValue = SwingConvert.uncleanCSV(lColumnValue);
					isOk = lQuery.addParamStringAtIndex(i, lValue);
				}
			} else {
				isOk = lQuery.addParamNullAtIndex(i);
			}
			
			if(!isOk){
				debug.addDebug("Script", "SynchroEngine", "remoteSqlInsertRowInTable", "Error while adding parameter to query", String.format("Column name : %s\r\nColumn type : %s\r\nValue : %s", lColumnName, lColumnType, lColumnValue), SwingDebugLogLevel.ERROR, activity);
				lParamsOk = false;
			}
		}
		
		// Execute SQL
		if(lParamsOk){
			// An exception from the insert is recorded in the debug log and the result stays
			// false.
			try {
				if(lQuery.executeNonQuery()){
					lRetour = true;
				}
		   	} catch (Exception e) {
		   		debug.addDebug("Script", "SynchroEngine", "remoteSqlInsertRowInTable", "Error while adding parameter to query", String.format("Error while inserting row in temporary table : %s", theTableName), SwingDebugLogLevel.ERROR, activity);
			}
		}
		
		lQuery.closeQuery();
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public String processGenericRowsInDatabase(String theRows, boolean theFullSync)
	{
		// Compresses theRows, base64-encodes them and sends them for server-side processing, with
		// theFullSync sent as "1" or "0". Returns the server answer, or null after logging and
		// showing the error.
		String lRetour = "";
		SwingError lError = new SwingError();
		StringBuilder lRetourSerializationService;
		byte[] lRetourCompresse;
		
		lRetourCompresse = SwingDataCompression.compressStringToByte(theRows);
		
		String lRows = SwingConvert.dataToBase64String(lRetourCompresse);
		
		lRetourSerializationService = sync.processGenericRowsInDatabase(mainCompanyCode, session_ID, lRows, theFullSync?"1":"0", lError);
		
		if(lError.getError() != null) {
			logProgress(stringWithException(lError.getError()));
			
			showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroGenericRows", SwingLanguageKeys.App_lbGenericRowsSyncError));
			
			lRetour = null;
		} else {
			lRetour = lRetourSerializationService.toString();
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public String updateRowsInDatabase(String theTableName, String theRowID, String theRows, boolean theFullSync, int theRetry)
	{
		// Sends rows of one table for a server-side update together with a retry counter. Under V4
		// no call is made and "" is returned; under V3 a proxy error returns null after it is
		// logged and shown.
		String lRetour = "";
		SwingError lError = new SwingError();
		
		if(SwingMobileApplication.swingV4) {
			// Not supported in mobileV4
		} else {
			lRetour = sync.updateRowsInDatabase(mainCompanyCode, session_ID, theTableName, theRowID, theRows, theFullSync?"1":"0", SwingConvert.integerToString(theRetry), lError);
		}
		
		if(lError.getError() != null) {
			logProgress(stringWithException(lError.getError()));
			
			showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroGenericRows", SwingLanguageKeys.App_lbGenericRowsSyncError));
			
			lRetour = null;
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public String addGPSPosition(String aBase64Position)
	{
		// Forwards an already base64-encoded position; on error it logs to file without showing a
		// message and returns null.
		String lRetour = "";
		SwingError lError = new SwingError();
		lRetour = sync.addGPSPosition(mainCompanyCode, session_ID, aBase64Position, lError);
		
		if (lError.getError() != null) {
			logProgress(stringWithException(lError.getError()));
			
			lRetour = null;
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public String sendEvent(String theCode, String theTextA, String theTextB, String theTextC, String theTextD, String theTextE, String theTextF, String theTextG)
	{
		// Sends an event with up to seven texts, null texts replaced by "", only when
		// getEveAction_ID resolves the code to a positive ID; otherwise no call is made and null
		// is returned. After a call the proxy's answer is returned only when an error was
		// reported, and null otherwise.
		String lRetour =null;
		SwingError lError = new SwingError();
		int eventActionID = getEveAction_ID(theCode);
		
		if (eventActionID > 0) {
			StringBuilder lReturnValue;
			lReturnValue = sync.addEvent(mainCompanyCode, session_ID, theTextA != null ? theTextA : "", 
					theTextB != null ? theTextB : "", 
					theTextC != null ? theTextC : "", 
					theTextD != null ? theTextD : "", 
					theTextE != null ? theTextE : "", 
					theTextF != null ? theTextF : "", 
					SwingConvert.integerToString(eventActionID), theTextG != null ? theTextG : "", lError);
			
			if (lError.getError() != null) {
				logProgress(stringWithException(lError.getError()));
				
				showErrorMessageWithDescription(lError.getError().getMessage(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSendEvent", SwingLanguageKeys.App_lbSendEventError));
								
				lRetour = lReturnValue.toString();
			}
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public String executePlugin(String thePluginID, String theAction, String theData)
	{
		// Runs a server plugin action: theData is compressed and base64-encoded, and a normal
		// answer is decoded and decompressed back to text. Null means failure: a proxy error, a
		// null answer, or an answer starting with a SOAP fault prefix, which is logged and shown
		// as the description.
		String lRetour = null;
		SwingError lError = new SwingError();
		String lReturnValue;
		
		String lData = SwingConvert.dataToBase64String(SwingDataCompression.compressStringToByte(theData));
		
		lReturnValue = sync.executePlugin(mainCompanyCode, session_ID, thePluginID, theAction, lData, lError);
		
		if(lError.getError() != null) {
			logProgress(stringWithException(lError.getError()));
			
			showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroPluginAction", SwingLanguageKeys.App_PluginError));
		} else {
			if(lReturnValue != null &&
			   !lReturnValue.startsWith("soap:Server") &&
			   !lReturnValue.startsWith("soap:Error")) {
				
				lRetour = SwingDataCompression.uncompressToString(SwingConvert.base64StringToData(lReturnValue));
			} else {
				/** If an error occurs on action execution, return a null object, 
				 and print error message (SOAP server exception summary) **/ 
				logProgress(lReturnValue);
				
				showErrorMessageWithDescription(lReturnValue, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroPluginAction", SwingLanguageKeys.App_PluginError));
			}
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public String webserviceDiva(String thePluginID, String theAction, String theData, String theDivaUrlID, String theDivaFilename)
	{
		// Pass-through to the proxy; a proxy error becomes "error:" followed by the exception
		// text, so callers test that prefix rather than null.
		String lRetour = "";
		SwingError lError = new SwingError();
		
		lRetour = sync.webserviceDiva(mainCompanyCode, session_ID, thePluginID, theAction, theData, theDivaUrlID, theDivaFilename, lError);
		
		if(lError.getError() != null) {
			logProgress(stringWithException(lError.getError()));
			
			lRetour = "error:"+lError.getError();
		}
		
		return lRetour;
		
	}
	// ------------------------------------------------------------------------
	public String externalHttpCall(String theMethod, String theUrl, String theHeaderMap, String theBodyData, String theDivaFilename)
	{
		// Same error convention as webserviceDiva: the server's text on success, "error:" plus the
		// exception text on a proxy error.
		String lRetour = "";
		SwingError lError = new SwingError();
		
		lRetour = sync.externalHttpCall(mainCompanyCode, session_ID, theMethod, theUrl, theHeaderMap, theBodyData, theDivaFilename, lError);
		
		if(lError.getError() != null) {
			logProgress(stringWithException(lError.getError()));
			
			lRetour = "error:"+lError.getError();
		}
		
		return lRetour;
		
	}
	// ------------------------------------------------------------------------
	public boolean reloadSysTables(int theDatabaseVersion)
	{
		// Fetches system table content for theDatabaseVersion as compressed base64 SQL and runs it
		// through loadSqlQueries; returns that call's result, or false after a proxy error or
		// exception. The answer is decompressed before the error check, so the decoding runs on
		// whatever the proxy returned.
		boolean lRetour = false;
		StringBuilder lRetourCompresse;
		SwingError lError = new SwingError();
		
		lRetourCompresse = sync.reloadSysTables(mainCompanyCode, session_ID, SwingConvert.integerToString(theDatabaseVersion), lError);
		
		// Uncompressed the result
		lRetourCompresse = new StringBuilder(SwingSynchroDbSchema.base64CompressedToString(lRetourCompresse));
		
		if(lError.getError() != null) {
			logProgress(stringWithException(lError.getError()));
			
			showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroSysTable", SwingLanguageKeys.App_lbSysTableSyncError));
		} else {
			try {
				lRetour = database.loadSqlQueries(lRetourCompresse.toString(), true);
			} catch (Exception e) {
				logProgress("SynchroEngine : reloadSysTables : "+ SwingDebug.getExceptionShortMsg(e));
				
				showErrorMessageWithException(e, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroSysTable", SwingLanguageKeys.App_lbSysTableSyncError));
			}
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public void createNewDatabaseAsync()
	{
		// Looks up the private createNewDatabaseAsyncOperation by name and runs it on a new
		// thread; renaming that method makes the lookup throw NoSuchMethodException, which is only
		// logged.
		try {
			Method createNewDatabaseAsyncOperationMethod = this.getClass().getDeclaredMethod("createNewDatabaseAsyncOperation");
			createNewDatabaseAsyncOperationMethod.setAccessible(true);
			
			startAsyncOperation(createNewDatabaseAsyncOperationMethod);
		} catch (SecurityException e) {
			Log.e("SwingMobile", "[SwingSynchroEngine]{createNewDatabaseAsync}", e);
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e("SwingMobile", "[SwingSynchroEngine]{createNewDatabaseAsync}", e);
			e.printStackTrace();
		}
	}
	// ------------------------------------------------------------------------
	@SuppressWarnings("unused")
	private void createNewDatabaseAsyncOperation()
	{
		// Rebuilds the local database from scratch: raises the dirty flag, downloads the full
		// creation script, drops and reopens the database, runs the script between one begin and
		// one commit, then stores the server version and notifies
		// SwingSynchroEngineCreateNewDatabaseAsyncDidFinish. The listener is notified on the
		// proxy-error path as well as the normal one, so the UI is told in both cases.
		SwingError lError = new SwingError();
		StringBuilder lRetourCompresse;
		
		try {
			// The dirty flag is raised before anything is deleted, so an interrupted rebuild stays
			// detectable through dirtyFlagIsOn.
			database.dirtyFlagOnOff(true);
		} catch (IOException e) {
			Log.e("SwingMobile", "[SwingSynchroEngine]{createNewDatabaseAsyncOperation}", e);
			e.printStackTrace();
		}
		
		// Update the label
		synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbBaseInit", SwingLanguageKeys.App_lbDBInit));
		viewUpdateMessageUI();
		
		String lNewDb = null;
		
		try {
			lRetourCompresse = sync.createNewDatabase(mainCompanyCode, session_ID, lError);
			
			if(lError.getError() != null) {
				logProgress(stringWithException(lError.getError()));
				
				showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorBaseInit", SwingLanguageKeys.App_lbDBInitError));
				performListener("SwingSynchroEngineCreateNewDatabaseAsyncDidFinish", null);
				
				return;
			} else {
				// Decompress data
				lNewDb = SwingSynchroDbSchema.base64CompressedToString(lRetourCompresse).toString();
			}
			
			// Only a decoded script leads to dropping the existing database; after a proxy error
			// the method has already returned and the old file is kept.
			if(lNewDb != null) {
				// Delete the old database file.
				database.dropDatabase();
				database.openDatabase();
				
				dbTranBegin();
				createNewDatabaseQueryExecute(lNewDb);
				dbTranCommit();
				
				if (database.isOpen())
					database.closeDatabase();
			}
		}
		catch (Exception lEx) {
			// A caught exception does not end the method: the server version is still read and
			// stored and the listener still notified.
			lNewDb = lEx.getMessage();
		}
		
		// The version is read from the server through the same session and saved, so the next
		// updateDbCheck compares against the rebuilt database's version.
		String newVersion = dbVersionReadServer();
		if(newVersion != null) {
			// The new database version will be saved in a file
			dbVersionWrite(newVersion);
		}
		
		database.closeDatabase();
		database.setDebugLog(true);
		// Call the listener
		performListener("SwingSynchroEngineCreateNewDatabaseAsyncDidFinish", null);
	}
	// ------------------------------------------------------------------------
	private boolean createNewDatabaseQueryExecute(String theSqlQuery)
	{
		boolean lRetour = false;
		
		try {
			lRetour = database.loadSqlQueries(theSqlQuery, false);
		} catch (Exception e) {
			logProgress(stringWithException(e));
			
			showErrorMessageWithException(e, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroSqlite", SwingLanguageKeys.App_lbSqliteSyncError));
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	public void synchronizeAsync(int theDicoEntiteID)
	{
		// Runs synchronizeOperation for the group on a new thread with the version check on;
		// completion is reported through SwingSynchroEngineSynchronizeAsyncDidFinish. The
		// reflection lookup depends on the exact parameter list (SwingSynchroEngineParam,
		// boolean).
		SwingSynchroEngineParam lParam = new SwingSynchroEngineParam();
		lParam.setSynchrogroupe_ID(theDicoEntiteID);
		lParam.setAsync(true);
		
		try {
			Method synchronizeOperationMethod = this.getClass().getDeclaredMethod("synchronizeOperation", SwingSynchroEngineParam.class, boolean.class);
			synchronizeOperationMethod.setAccessible(true);
			
			startAsyncOperation(synchronizeOperationMethod, lParam, true);
		} catch (SecurityException e) {
			Log.e("SwingMobile", "[SwingSynchroEngine]{synchronizeAsync}", e);
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e("SwingMobile", "[SwingSynchroEngine]{synchronizeAsync}", e);
			e.printStackTrace();
		}
	}
	// ------------------------------------------------------------------------
	public boolean synchronize(int theSynchroGroupeID)
	{
		// Blocking variant that runs synchronizeOperation once on the calling thread with the
		// version check on, without the retry of synchronizeOperationTry.
		boolean lRetour;
		
		SwingSynchroEngineParam lParam = new SwingSynchroEngineParam();
		lParam.setSynchrogroupe_ID(theSynchroGroupeID);
		lParam.setAsync(false);
		
		lRetour = this.synchronizeOperation(lParam, true);
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	// Execute the synchro operation, retrying once, as it may lead to a database update
	private boolean synchronizeOperationTry(SwingSynchroEngineParam theParam, boolean theUpdateDbCheck)
	{
		// Runs synchronizeOperation up to twice and stops at the first success. The counter is a
		// field because code inside the run sets it to 0 after a failed database update, which
		// ends the loop early; exportDataToServer only attempts its own database update while the
		// counter is above zero, which holds during the first attempt. Exceptions end the attempts
		// and are shown as a default error.
		boolean lRetour = false;
		
		try
		{
			remainingSyncTryCount = 2;
			
			while(remainingSyncTryCount > 0) {
				remainingSyncTryCount --;
				
				// Run synchronization => may lead to database update
				lRetour = synchronizeOperation(theParam, theUpdateDbCheck);
				if(lRetour) remainingSyncTryCount = 0;
			}
			
		} catch (Exception lEx) {
			lEx.printStackTrace();
			
			showErrorMessageWithException(lEx, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorDefaut", SwingLanguageKeys.App_mgDefaultError));
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private boolean synchronizeOperation(SwingSynchroEngineParam theParam, boolean theUpdateDbCheck)
	{
		// One full synchronization of a group, in order: open the database, update the
		// configuration, raise the dirty flag for reload groups, check and apply a newer database
		// version, save user info, list local pending actions, ask the server to start, run the
		// actions and synchro tasks, then lower the dirty flag, warn about a dirty database, save
		// last sync date and type, and notify async callers. Group -1 runs even when
		// updateConfiguration returns false. The result comes from updateDb when a version update
		// ran and is replaced by the action run's outcome when the server start succeeds.
		boolean lRetour = false;
		
		SwingError lError = new SwingError();
		
		SwingInteger lServerDbVersion = new SwingInteger();	// new Db version
		
		// Database debug logging is switched off for the run and switched back on at its end.
		database.setDebugLog(false);
		
		if (!database.openDatabase())
		{
			showErrorMessageWithDescription(null, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorBaseOpen", SwingLanguageKeys.App_ErrorOpenDB));
		}
		
		// state is ERROR only after a refused database download; the run then skips straight to
		// the final notifications.
		if (synchroSession.state != SwingSynchroSession.State.READY)	// if the first connection is not done, pass the process
		{	
			lRetour = false;
		}
		else
		{
			if(updateConfiguration(isSynchroReload(theParam.getSynchrogroupe_ID())) || theParam.getSynchrogroupe_ID() == -1) {
				StringBuilder lMessage;
				
				// Set the dirty flag : we start modifying the local database
				if(isSynchroReload(theParam.getSynchrogroupe_ID())) {
					try {
						// A reload group rewrites tables, so the file is marked dirty until a run
						// with theUpdateDbCheck on finishes.
						database.dirtyFlagOnOff(true);
					} catch (IOException e) {
						Log.e("SwingMobile", "[SwingSynchroEngine]{synchronizeOperation}", e);
						e.printStackTrace();
					}
				}
				
				// Only runs with theUpdateDbCheck compare database versions; nested runs started
				// from updateDb pass false.
				if(theUpdateDbCheck && updateDbCheck(lServerDbVersion))
				{
					synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbBaseMaj", SwingLanguageKeys.App_lbDBUpdate));
					viewUpdateMessageUI();
					
					// Check mobileSynchroUpdateDb variable
					String strVariable = dbGetDataVariable("mobileSynchroUpdateDb");
					
					// mobileSynchroUpdateDb names the group to resynchronize after the update; a
					// missing value leaves 0, meaning none.
					int dicoEntiteRechargement = 0;
					
					if(strVariable != null)
						dicoEntiteRechargement = SwingConvert.stringToInteger(strVariable);
					
					lRetour = updateDb(dicoEntiteRechargement);	
					
					// The server version is stored even when updateDb returned false.
					dbVersionWrite(SwingConvert.integerToString(lServerDbVersion.value()));
					
					// updateDb already synchronized this same group, so the run ends here,
					// notifying async callers itself because the final notification below is
					// skipped.
					if(dicoEntiteRechargement == theParam.getSynchrogroupe_ID()) {
						if(theParam.isAsync()) {
							performListener("SwingSynchroEngineSynchronizeAsyncDidFinish", null);
						}
						
						return lRetour;
					}
				} else {
					// Without a version update the result starts as false and is decided by the
					// action run.
					lRetour = false;
				}
				
				// Saving login data
				performListener("saveUserInfo", null);
				
				synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbSynchronisationPreparation", SwingLanguageKeys.App_lbSyncPrep));
				viewUpdateMessageUI();
				
				// The list of local actions with pending rows, and their counts, travels with the
				// start request.
				String lActionToSynchronize = getActionToSynchronize(theParam.getSynchrogroupe_ID());
				
				boolean lSynchroDone;
				
				lMessage = sync.startSynchronization(mainCompanyCode, session_ID, SwingConvert.integerToString(theParam.getSynchrogroupe_ID()), lActionToSynchronize, lError);
				if(lError.getError() != null)
				{
					logProgress(stringWithException(lError.getError()));
					showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroStart", SwingLanguageKeys.App_lbSyncStartError));
					
					// A start error counts as done for the dirty-flag release below, even though
					// no action ran.
					lSynchroDone = true;
				} else if(lMessage.toString().startsWith("error:")) {
					SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchronizationPreparation", SwingLanguageKeys.App_lbSyncStartError), this.activity);
					
					lSynchroDone = true;
				}
				else
				{
					synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbSynchronisation", SwingLanguageKeys.App_lbSync));
					viewUpdateMessageUI();
					
					synchroSession.startDate = new Date();
					SwingSynchroActionList lActionList = new SwingSynchroActionList();
					// The server's answer is parsed into the list of actions to run; its total
					// count becomes the progress denominator.
					lActionList.fromString(lMessage.toString());
					SwingSynchroTasks lTasks = null;
					
					if(lActionList.getTotalCount() > 0) {
						lTasks = new SwingSynchroTasks();
						// Synchro tasks are collected before the run from the tables of the listed
						// actions and executed after it, whatever the run's outcome.
						synchroTasksCheck(lTasks, lActionList);
					}
					
					// Allows the Synchronization to run.
					synchroSession.synchroActionsCount = 0;
					synchroSession.synchroActionsTotalCount = lActionList.getTotalCount();
					// A fresh status builder clears the preparation text so incrementAction can
					// fill in the remaining time.
					synchroSession.synchroInformation = new StringBuilder("");
					viewUpdateMessageUI();
					
					// Start the Synchronization.
					lSynchroDone = synchronizeOperationExecuteActions(lActionList);
					if(lTasks != null) synchroTasksExecute(lTasks);
					
					lRetour = lSynchroDone;
				}
				
				// Release the dirty flag : the file is now valid
				if(theUpdateDbCheck && lSynchroDone) {
					try {
						database.dirtyFlagOnOff(false);
					} catch (IOException e) {
						Log.e("SwingMobile", "[SwingSynchroEngine]{synchronizeOperation}", e);
						e.printStackTrace();
					}
				}
			}
		}
		
		synchroSession.synchroInformation = new StringBuilder("");
		viewUpdateMessageUI();
		
		// A flag still raised means the local data may be incomplete: the setting read by the Auth
		// branch of loginUserEx is set to 0, and the warning is shown only to blocking callers.
		if (database.dirtyFlagIsOn() && !theParam.isAsync()) {
			this.applicationParams.setParamWithCode("Main.SynchroProcessCompleted", "0");
			this.applicationParams.updateFile();
			
			SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgWarningInconsistentDb", SwingLanguageKeys.App_InconsistendDB), this.activity);
		}
		
		if(lRetour) {
			// Change last synchro type used and the synchronization date-time
			try {
				// Stored as yyyy-MM-dd HH:mm:ss in local time, with the group ID saved as
				// LastSyncType.
				LocalDateTime now = LocalDateTime.now();
				
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
				String date_time_str = now.format(formatter);
				
				applicationParams.setParamWithCode("LastSyncDateTime", date_time_str);
				applicationParams.setParamWithCode("LastSyncType", String.valueOf(theParam.getSynchrogroupe_ID()));
				applicationParams.updateFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(theParam.isAsync()) {
			// Call the listener
			performListener("SwingSynchroEngineSynchronizeAsyncDidFinish", null);
		}
		
		database.setDebugLog(true);
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	
	private boolean updateConfiguration(boolean thePerformUpdate){
		
		// Downloads the configuration database when the server's overload version differs from
		// Synchro.OverloadVersion_ID, when the configuration file is missing, or when
		// thePerformUpdate is true; V3 has no configuration step and returns true. The file is
		// replaced while detached from the main connection and then reattached, after which the
		// script cache is cleared and the shell refreshed. The result is never set to false, so a
		// failed download still returns true.
		if(!SwingMobileApplication.swingV4) return true;
		
		boolean lRetour = true;
		
		// Update the label
		synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("App_SyncStatusGetConfigVersion", SwingLanguageKeys.App_SyncStatusGetConfigVersion));
		viewUpdateMessageUI();
		
		SwingOverloadVersionBaseModel serverversion = getCurrentOverloadVersion();
		// A missing setting counts as version 0, so any server version other than 0 triggers the
		// first download.
		int clientVersion = Integer.parseInt(applicationParams.getParamWithCode("Synchro.OverloadVersion_ID", "0"));
		
		if(serverversion != null &&
		   (thePerformUpdate ||
			serverversion.overloadVersion_ID != clientVersion ||
			!SwingFile.fileExists(database.getDatabaseConfigFilePath()))) {
			// Update the label
			synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("App_SyncStatusGetConfigData", SwingLanguageKeys.App_SyncStatusGetConfigData));
			viewUpdateMessageUI();
			
			SwingOverloadVersionModel overloadmodel = getCurrentOverloadData();
			
			// An empty data block leaves the current file and the stored version untouched.
			if(overloadmodel != null && overloadmodel.sqliteFlatData.length > 0){
				// let's update the overload database
				try {
					this.database.detachConfigDatabase();
					SwingDataCompression.uncompressByteToFile(overloadmodel.sqliteFlatData, database.getDatabaseConfigFilePath());
					this.database.attachConfigDatabase();
					
					// The version is saved only after the file was written and reattached, so a
					// failure there repeats the download on the next run.
					saveOverloadVersion_ID(overloadmodel.overloadVersion_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The cache clearing and shell refresh run even when replacing the file threw.
				SwingMobileApplication.ClearScriptLexicalAnalyserCache();
				performListener("SwingSynchroEngineSynchroTask", SwingSynchroTaskEnum.REFRESH_SHELL);
			}
		}
		return lRetour;
	}
	
	// ------------------------------------------------------------------------
	public SwingOverloadVersionBaseModel getCurrentOverloadVersion(){
		
		// Returns the server's current overload version from base64-encoded JSON, or null when
		// decoding fails, the text is empty, the server reports an exception or no version, or a
		// JSON key is missing.
		SwingError lError = new SwingError();
		String lRetourString = sync.getCurrentOverload("GetCurrentOverloadVersion", mainCompanyCode, session_ID, lError).toString();
		
		String jsonString;
		
		try {
			
			byte[] rawData = SwingConvert.base64StringToData(lRetourString);
			jsonString = new String(rawData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if (!jsonString.isEmpty()){
			
			if (jsonString.startsWith("error:ServerException")) {
				SwingMessageBox.showInfoMessage("Overloads", "getCurrentOverloadVersion(): " + SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_ErrorServerException), this.activity);
			} else if (!jsonString.equals("error:NoOverloadVersion")) {
				
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					
					SwingOverloadVersionBaseModel model = new SwingOverloadVersionBaseModel();
					model.overloadVersion_ID = jsonObject.getInt("OverloadVersion_ID");
					model.overload_ID = jsonObject.getInt("Overload_ID");
					model.version = jsonObject.getInt("Version");
					model.channel = jsonObject.getString("Channel");
					model.releaseNotes = jsonObject.getString("ReleaseNotes");
					model.enabled = jsonObject.getBoolean("Enabled");
					
					return model;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	// ------------------------------------------------------------------------
	public SwingOverloadVersionModel getCurrentOverloadData(){
		
		// Same as getCurrentOverloadVersion but also decodes the three base64 data blocks inside
		// the JSON; sqliteFlatData is the compressed database that updateConfiguration writes to
		// disk.
		SwingError lError = new SwingError();
		String lRetourString = sync.getCurrentOverload("GetCurrentOverloadData", mainCompanyCode, session_ID, lError).toString();
		
		String jsonString;
		
		try {
			byte[] rawData = SwingConvert.base64StringToData(lRetourString);
			jsonString = new String(rawData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if (!jsonString.isEmpty()){
			
			if (jsonString.equals("error:ServerException")) {
				SwingMessageBox.showInfoMessage("Overloads", "getCurrentOverloadData(): " + SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_ErrorServerException), this.activity);
			} else if (!jsonString.equals("error:NoOverloadVersion")) {
				
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					
					SwingOverloadVersionModel model = new SwingOverloadVersionModel();
					model.overloadVersion_ID = jsonObject.getInt("OverloadVersion_ID");
					model.overload_ID = jsonObject.getInt("Overload_ID");
					model.version = jsonObject.getInt("Version");
					model.channel = jsonObject.getString("Channel");
					model.releaseNotes = jsonObject.getString("ReleaseNotes");
					model.enabled = jsonObject.getBoolean("Enabled");
					model.jsonFullData = SwingConvert.base64StringToData(jsonObject.getString("JsonFullData"));
					model.jsonFlatData = SwingConvert.base64StringToData(jsonObject.getString("JsonFlatData"));
					model.sqliteFlatData = SwingConvert.base64StringToData(jsonObject.getString("SqliteFlatData"));
					
					return model;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	// ------------------------------------------------------------------------
	private void saveOverloadVersion_ID(int newOverloadVersion_ID) {
		
		// Stored as a decimal string, which updateConfiguration parses back with Integer.parseInt.
		String confversion_ID = String.format("%d", newOverloadVersion_ID);
		
		applicationParams.setParamWithCode("Synchro.OverloadVersion_ID", confversion_ID);
		applicationParams.updateFile();
	}
	
	// ------------------------------------------------------------------------
	private boolean synchronizeOperationExecuteActions(SwingSynchroActionList theActionList)
	{
		// Runs the actions in list order and does not start the next one once any action has
		// raised the shared stop flag; the result is true only when no action raised it.
		boolean lRetour = false;
		
		SwingMutableBoolean lStopSynchronize = new SwingMutableBoolean(false);
		
		// For each action do ...
		for (int i=0; (i<theActionList.getCount() && !lStopSynchronize.getValue()); i++) {
			
			// Process the action i
			synchronizeOperationExecuteAction(theActionList.getActionAtIndex(i), true, lStopSynchronize);
		}
		
		lRetour = !lStopSynchronize.getValue();
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private void synchronizeOperationExecuteAction(SwingSynchroAction theAction, boolean theSuccess, SwingMutableBoolean theStopSynchronize)
	{
		// Runs one action: reads its definition from the local action table, then exports,
		// validates, imports and validates again according to its direction. An unknown action ID
		// means the local schema is behind, so the database is updated and the run stopped.
		// theSuccess is a local copy: clearing it only blocks the final validation of this action,
		// while the shared stop flag is what halts the whole run.
		SwingDatabaseQuery lQuery;
		String lSql;
		int lSyncaction_ID;
		String lDescription = "";
		String lFiltreMobile = "";
		SynchroActionOrder lSens = SynchroActionOrder.UNKNOWN;
		SynchroType lSynchroType = SynchroType.UNKNOWN;
		int metaTable_ID = 0;
		
		// Prepare the query.
		if(SwingMobileApplication.swingV4) {
			lSql = "SELECT syncaction_ID, name, syncOrder, synchroType, metatable_ID, mobileFilter FROM sw_sys_syncaction WHERE syncaction_ID=?";
		} else {
			lSql = "SELECT synchroaction_ID AS syncaction_ID, nom AS name, sens AS syncOrder, typeSynchro AS synchroType, dicoentite_ID AS metatable_ID, filtreMobile AS mobileFilter FROM sw_sys_synchroaction WHERE synchroaction_ID=?";
		}
		
		lQuery = database.databaseQueryFactory();
		lQuery.prepareQuery(lSql);
		
		// Run the query to find the synchroaction datas.
		lQuery.addParamIntegerAtIndex(0, theAction.synchroaction_ID); 
		
		boolean lWithData = lQuery.fetchQuery();
		
		// Fetch the datas.
		if(lWithData)
		{
			lSyncaction_ID = lQuery.fieldValueAsIntegerByName("syncaction_ID", 0);
			metaTable_ID = lQuery.fieldValueAsIntegerByName("metatable_ID", 0);
			lDescription = lQuery.fieldValueAsStringByName("name", "");
			lFiltreMobile = lQuery.fieldValueAsStringByName("mobileFilter", "");
			
			if(SwingMobileApplication.swingV4) {
				// V4 stores direction and type as integers used as ordinals; a value outside the
				// enum range throws ArrayIndexOutOfBoundsException.
				lSens = SynchroActionOrder.values()[lQuery.fieldValueAsIntegerByName("syncOrder")];
				lSynchroType = SynchroType.values()[lQuery.fieldValueAsIntegerByName("synchroType")];
			} else {
				lSens = SynchroActionOrder.fromStringV3(lQuery.fieldValueAsStringByName("syncOrder"));
				lSynchroType = SynchroType.fromStringV3(lQuery.fieldValueAsStringByName("synchroType"));
			}
		} else {
			lSyncaction_ID = 0;
			metaTable_ID = 0;
			lDescription = "";
			lFiltreMobile = "";
		}
		
		// Close the connexion.
		lQuery.closeQuery();
		lQuery.dealloc();
		
		if(!lWithData)
		{
			Log.e("SwingMobile", "[SwingSynchroEngine]{synchronizeOperationExecuteAction} unknown synchro action.");
			// unknown synchro action = database structure outdated
			// so update the database soon
			synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbBaseMaj", SwingLanguageKeys.App_lbDBUpdate));
			viewUpdateMessageUI();
			
			boolean lLocalSuccess = updateDb(0);
			
			if(!lLocalSuccess) {
				showErrorMessageWithDescription(null, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorDefaut", SwingLanguageKeys.App_mgDefaultError));
				
				// A failed update also ends the remaining attempts of synchronizeOperationTry.
				remainingSyncTryCount = 0;
			}
			
			// The run stops in both cases; after a successful update, the second attempt of
			// synchronizeOperationTry uses the new schema.
			theStopSynchronize.setValue(true);
		} else {
			// Start the sync.
			Log.i("SwingMobile", String.format("[SwingSynchroEngine]{synchronizeOperationExecuteAction} %d %s %s %s %d %s", lSyncaction_ID, lDescription, lSens, lSynchroType, metaTable_ID, lFiltreMobile));
			
			// Generic table wrapper for the action's meta table; it is released at the end
			// whatever the outcome.
			SwingDbGenericTable lGenericTable = new SwingDbGenericTable(database, this.baseUserData.getDeviceId(), this.baseUserData.getCompanyID(), metaTable_ID, activity);
			
			// When the main table cannot be created every step of this action is skipped, but the
			// run is not stopped.
			if(lGenericTable.createMainTable()) {
				
				// If the task support the mobile send, do it.
				if(lSens == SynchroActionOrder.MOBILE || lSens == SynchroActionOrder.BOTH) {
					try {
						boolean lLocalSuccess = exportDataToServer(lGenericTable, lFiltreMobile, theStopSynchronize);
						if(!lLocalSuccess){
							theSuccess = false;
						}
					}
					catch (Exception theE) {
						showErrorMessageWithException(theE, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorDefaut", SwingLanguageKeys.App_mgDefaultError));
						theE.printStackTrace();
						Log.e("SwingMobile", "[SwingSynchroEngine]{synchronizeOperationExecuteAction}", theE);
						
						theStopSynchronize.setValue(true);
						theSuccess = false;
					}
				}
				
				// If the task supports validation, do it.
				if(!(theStopSynchronize.getValue()) && (lSens == SynchroActionOrder.BOTH)) {
					try {
						if(!synchronizeOperationValidateAction(lSyncaction_ID)) {
							theStopSynchronize.setValue(true);
							theSuccess = false;
						}
					} catch (Exception lEx) {
						lEx.printStackTrace();
						
						showErrorMessageWithException(lEx, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorDefaut", SwingLanguageKeys.App_mgDefaultError));
						
						Log.e("SwingMobile", "[SwingSynchroEngine]{synchronizeOperationExecuteAction}", lEx);
						
						theStopSynchronize.setValue(true);
						theSuccess = false;
					}
				}
				
				// If the task supports the server return, do it.
				if(!(theStopSynchronize.getValue()) && ((lSens == SynchroActionOrder.SERVER) || (lSens == SynchroActionOrder.BOTH)))
				{
					try {
						// GLOBAL actions import as plain inserts; other actions update first and
						// insert when no row matched.
						boolean lLocalSuccess = importDataFromServer(lGenericTable, (lSynchroType == SynchroType.GLOBAL), theStopSynchronize);
						if(!lLocalSuccess) theSuccess = false;
					} catch (Exception lEx) {
						lEx.printStackTrace();
						
						showErrorMessageWithException(lEx, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorDefaut", SwingLanguageKeys.App_mgDefaultError));
						
						Log.e("SwingMobile", "[SwingSynchroEngine]{synchronizeOperationExecuteAction}", lEx);
						
						theStopSynchronize.setValue(true);
						theSuccess = false;
					}
				}
				
				// If the previous tasks succeedeed, validate the task.
				if((theSuccess) && !(theStopSynchronize.getValue())) {
					try {
						if(!synchronizeOperationValidateAction(lSyncaction_ID)) {
							theStopSynchronize.setValue(true);
						}
					} catch (Exception lEx) {
						lEx.printStackTrace();
						
						showErrorMessageWithException(lEx, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorDefaut", SwingLanguageKeys.App_mgDefaultError));
						
						Log.e("SwingMobile", "[SwingSynchroEngine]{synchronizeOperationExecuteAction}", lEx);
						
						theStopSynchronize.setValue(true);
					}
				}
			}
			
			lGenericTable.release();
		}
	}
	// ------------------------------------------------------------------------
	private boolean synchronizeOperationValidateAction(int theSyncaction_ID)
	{
		// Confirms an action to the server; true unless the proxy reports an error or the answer
		// starts with "error:", which is shown to the user unchanged.
		boolean lRetour = false;
		SwingError lError = new SwingError();
		String lRetourMessage = sync.validateAction(mainCompanyCode, session_ID, SwingConvert.integerToString(theSyncaction_ID), lError).toString();  
		
		if(lError.getError() != null) {
			logProgress(stringWithException(lError.getError()));
			
			showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroValidation", SwingLanguageKeys.App_lbSyncValidationError));
			
			lRetour = false;
		} else if(!lRetourMessage.startsWith("error:")) {
			lRetour = true;
		} else {
			SwingMessageBox.showInfoMessage(lRetourMessage, this.activity);
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private String getActionToSynchronize(int theSynchrogroupe_ID)
	{
		// Lists the group's local actions that send data (MOBILE or BOTH) and are valid now, in
		// group order, keeping those with pending work: rows flagged for sync, narrowed by the
		// action's mobile filter, plus rows in the delete history of its table. Returns the action
		// IDs with their counts in the list's text form.
		String strListActionsQuery;
		String strCountQuery;
		String strDelHistoQuery;
		SwingDatabaseQuery lQuery;
		
		if(SwingMobileApplication.swingV4) {
			// The validity check compares HH:mm text. A normal window needs start <= now <= end; a
			// window whose start is after its end wraps past midnight and matches when now >=
			// start or now <= end. Example: start 22:00 and end 06:00 match at 23:10 and 05:00 but
			// not at 12:00.
			strListActionsQuery = "SELECT a.syncaction_ID, a.mobileFilter, a.metatable_ID, e.schemaTable FROM sw_sys_syncAction AS a INNER JOIN sw_sys_syncGroupAction AS g ON g.syncaction_ID = a.syncaction_ID INNER JOIN sw_sys_metaTable AS e ON e.metatable_ID = a.metatable_ID " +
					"WHERE g.syncgroup_ID = $PGID AND a.syncOrder IN ( '1', '3' ) " +
					"AND ( ( ( a.validityStartDate IS NULL OR a.validityStartDate <= $PTIME1 ) AND ( a.validityEndDate IS NULL OR a.validityEndDate >= $PTIME2 ) ) " +
					"OR ( a.validityStartDate IS NOT NULL AND a.validityEndDate IS NOT NULL AND a.validityStartDate > a.validityEndDate AND ( a.validityStartDate <= $PTIME3 OR a.validityEndDate >= $PTIME4 ) ) ) " +
					"ORDER BY g.position ASC";
			strCountQuery = "SELECT COUNT(*) FROM %s WHERE syncStatus=1";
			strDelHistoQuery = "SELECT COUNT(*) FROM sw_sys_syncDeleteHistory WHERE metatable_ID=";
		} else {
			// V3 runs the same query on its own tables, aliasing the columns to the V4 names read
			// below.
			strListActionsQuery = "SELECT a.synchroaction_ID AS syncaction_ID, a.filtreMobile AS mobileFilter, a.dicoentite_ID AS metatable_ID, e.serveurnomTable AS schemaTable FROM sw_sys_synchroaction AS a INNER JOIN sw_sys_synchrogroupeaction AS g ON g.synchroaction_ID = a.synchroaction_ID INNER JOIN sw_sys_dicoentite AS e ON e.dicoentite_ID = a.dicoentite_ID " +
					"WHERE g.synchrogroupe_ID = $PGID AND a.sens IN ( 'mobile', 'bidir' ) " +
					"AND ( ( ( a.debutValidite IS NULL OR a.debutValidite <= $PTIME1 ) AND ( a.finValidite IS NULL OR a.finValidite >= $PTIME2 ) ) " +
					"OR ( a.debutValidite IS NOT NULL AND a.finValidite IS NOT NULL AND a.debutValidite > a.finValidite AND ( a.debutValidite <= $PTIME3 OR a.finValidite >= $PTIME4 ) ) ) " +
					"ORDER BY g.noOrdre ASC";
			strCountQuery = "SELECT COUNT(*) FROM %s WHERE aSynchroniser=1";
			strDelHistoQuery = "SELECT COUNT(*) FROM sw_sys_supprhisto WHERE dicoentite_ID=";
		}
		
		SwingSynchroActionList lRetour = new SwingSynchroActionList();
		
		// Compute the time to check against the validity intervals of the tasks.
		String strDate = sqlTimeWithDate(new Date());
		
		lQuery = database.databaseQueryFactory();
		lQuery.prepareQuery(strListActionsQuery);
		// The same time text is bound four times because each named parameter appears once in the
		// query.
		lQuery.addParamIntegerByName("$PGID", theSynchrogroupe_ID);
		lQuery.addParamStringByName("$PTIME1", strDate);
		lQuery.addParamStringByName("$PTIME2", strDate);
		lQuery.addParamStringByName("$PTIME3", strDate);
		lQuery.addParamStringByName("$PTIME4", strDate);
		
		// run the query and process each action
		while(lQuery.fetchQuery()) {
			int actionID = lQuery.fieldValueAsIntegerByName("syncaction_ID");
			int metaTableID = lQuery.fieldValueAsIntegerByName("metatable_ID");
			String strTaskFilter = lQuery.fieldValueAsStringByName("mobileFilter", "");
			// The count query is completed with the action's schema table, for a table t giving
			// SELECT COUNT(*) FROM t WHERE syncStatus=1 under V4.
			String genericQuery = String.format(strCountQuery, lQuery.fieldValueAsStringByName("schemaTable"));
			int lRecordsCount = 0;
			
			// Count the records to export, with the task filter if any
			if (strTaskFilter.length() > 0)
			{
				// The filter is appended as raw SQL in parentheses, so its own OR clauses stay
				// inside the AND with the sync condition.
				genericQuery = String.format("%s AND (%s)", genericQuery, strTaskFilter);
			}
			
			String strNbEnregs = dbExecuteQueryScalar(genericQuery);
			
			if(strNbEnregs != null) {
				lRecordsCount = SwingConvert.stringToInteger(strNbEnregs);
			}
			
			// add also for each task it's delete count
			lRecordsCount += SwingConvert.stringToInteger(dbExecuteQueryScalar(strDelHistoQuery + String.valueOf(metaTableID)));
			
			// Example: 3 flagged rows and 2 delete-history entries give 5; an action with neither
			// is left out of the list.
			if(lRecordsCount > 0) {
				// Add the task to result
				lRetour.addAction(actionID, lRecordsCount);
			}
		}
		
		lQuery.closeQuery();
		lQuery.dealloc();
		
		return lRetour.toString();
	}
	// ------------------------------------------------------------------------
	private boolean exportDataToServer(SwingDbGenericTable theSynchroTable,
									   String theTableFilter,
									   SwingMutableBoolean theStopSynchronize)
	{
		// Declaration
		StringBuilder lStringData;
		// Sends one table's local changes in parts until nothing is left or the run stops. Each
		// part holds a [DEL] section of deleted row IDs and an [ADD] section of changed rows, both
		// filled up to SYNCHRO_PART_SIZE; once the server echoes the same table and part number,
		// validateExportedData clears the sent IDs locally. A part with nothing in it is sent as
		// "0". Returns false when the server answers with an error text, the reply fails its
		// checks, or local validation fails.
		boolean lQueryOk = true;
		ArrayList<String> lDatasIDDel;
		ArrayList<String> lDatasIDAdd;
		int partNumber = 0;
		boolean lWithData;
		SwingError lError = new SwingError();
		boolean lRetour = true;
		
		try {
			while (lQueryOk && !(theStopSynchronize.getValue())) {
				
				// Preparation des liste de données
				lStringData = new StringBuilder(SYNCHRO_SQL_COMMAND_INIT_CAPACITY);
				lDatasIDDel = new ArrayList<String>();
				lDatasIDAdd = new ArrayList<String>();
				
				// Délète
				lQueryOk = makeDeleteDataForEntity(theSynchroTable.getDicoentite_ID(), lStringData, lDatasIDDel);
				
				// Add
				lWithData = makeInsertDataForEntity(theSynchroTable.getTableName(),theTableFilter,lStringData,lDatasIDAdd);
				
				// Si une des deux retourne vrai on continue
				if (lWithData) {
					// Rows still waiting on the add side keep the loop going even when the delete
					// side has run out.
					lQueryOk = true;
				}
				
				// check la présence de données
				if(lStringData.length() == 0) {
					lStringData = new StringBuilder("0");
				}
				// envoi de la donnée
				if (( (lStringData.length() > 0) && (lQueryOk) )) {
					// Parts are numbered 1, 2, 3 while data remain; when neither side reports
					// more, part number 65535 marks the final part, after whose validation the
					// loop ends.
					partNumber++;
				} else {
					partNumber = 65535;
				}
				
				// Serialisation du payload de la demande
				String lRequestData = new SwingSynchroData(lStringData.toString(), theSynchroTable.getDicoentite_ID(), partNumber, true).dataToString();
				
				// Each part counts as one progress step before it is sent.
				incrementAction();
				String lStringRetour = sync.executeAction(mainCompanyCode, session_ID, lRequestData, lError);
				
				// Check for the server answer.
				if(lError.getError() != null) {
					logProgress(stringWithException(lError.getError()));
					
					showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroExport", SwingLanguageKeys.App_lbSyncExportError));
					
					// A transport error raises the shared stop flag, which also ends this loop.
					theStopSynchronize.setValue(true);
				} else if(lStringRetour.startsWith("error:")) {
					SwingMessageBox.showInfoMessage(lStringRetour, this.activity);
					lQueryOk = false;
					lRetour = false;
				} else {
					// parse The server data
					SwingSynchroData lSynchroData = new SwingSynchroData(lStringRetour);
					if(lSynchroData.isValid()) {
						if(lSynchroData.isValidPrev()) {
							// The reply must name the same table and part number; a reply for
							// anything else validates nothing, and the still-flagged rows are
							// collected again on the next pass.
							if(lSynchroData.getMetaTable_ID() == theSynchroTable.getDicoentite_ID() &&
									lSynchroData.getPartNumber() == partNumber) {
								if(!validateExportedData(theSynchroTable.getTableName(),
										theSynchroTable.getPrimaryKeyColumnName(),
										theSynchroTable.getDicoentite_ID(),
										lDatasIDDel,
										lDatasIDAdd)) {
									showErrorMessageWithDescription(null, SwingLanguage.getInstance().getTextWithKey("SwingSynchro_mgIntegrationMobileErreur", SwingLanguageKeys.App_mgMobileIntegrationError));
									
									lQueryOk = false;
									theStopSynchronize.setValue(true);
									lRetour = false;
								} else {
									// Only the final part ends the loop here; earlier parts loop
									// on to build the next part from rows still flagged.
									if(65535 == partNumber) {
										lQueryOk = false;
									}
								}
							}
						} else {
							// When isValidPrev fails, the first attempt updates the database and
							// stops this run so synchronizeOperationTry can retry; with no
							// attempts left only an error is shown.
							if (remainingSyncTryCount > 0) {
								// update db if needed, then restart synchro
								synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbBaseMaj", SwingLanguageKeys.App_lbDBUpdate));
								viewUpdateMessageUI();
								
								boolean lLocalSuccess = updateDb(0);
								
								if(!lLocalSuccess) {
									showErrorMessageWithDescription(null, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorDefaut", SwingLanguageKeys.App_mgDefaultError));
									
									remainingSyncTryCount = 0;
								}								
							} else {
								showErrorMessageWithDescription(null, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgIntegrationServeurErreur", SwingLanguageKeys.App_lbDBServerVersionError));
							}
							
							lQueryOk = false;
							theStopSynchronize.setValue(true);
							lRetour = false;
						}
					} else {
						lRetour = false;
					}
				}
				
				// The ID lists are cleared each pass, after validateExportedData has used them.
				lDatasIDDel.clear();
				lDatasIDAdd.clear();
			}
		} catch (Exception e) {
			// Exceptions are only logged as warnings, and the result reached so far is returned.
			Log.w("SwingMobile", "[SwingSynchroEngine]{exportDataToServer()} " + e.getMessage());
		}
		
		return lRetour;
	}
	
	// ------------------------------------------------------------------------
	private boolean validateExportedData(String theRealTableName, String thePrimaryKeyColumnName, int theDicoentite_ID, ArrayList<String> theDatasIDDel, ArrayList<String> theDatasIDAdd)
	{
		SwingDatabaseQuery lQuery;
		// Marks a server-confirmed part as done inside one transaction: deleted IDs are removed
		// from the delete history of the meta table, and exported IDs get their sync flag cleared
		// and last sync time set to now. IDs are sent in slices of at most
		// SYNCHRO_SQL_MAX_PARAMETERS_COUNT, one statement per slice, and progress grows by the
		// number of IDs.
		boolean lRetour = true;
		
		if ((theDatasIDDel.size() > 0) || (theDatasIDAdd.size() > 0)) {
			int lAffectedRows;
			
			// Starts synchros changes.
			dbTranBegin();
			
			// The loop uses an array index to enter the parameters, like : int indexValueRank.
			if(theDatasIDDel.size()>0) {
				int currentPosition = 0;
				
				// Loop on the datas list to validate.
				while (currentPosition<theDatasIDDel.size()) {
					
					int elementsCountToSend = 0;
					
					// Example: 2000 IDs give slices of 900, 900 and 200, starting at positions 0,
					// 900 and 1800.
					if (theDatasIDDel.size()-currentPosition >= SYNCHRO_SQL_MAX_PARAMETERS_COUNT) {
						elementsCountToSend = SYNCHRO_SQL_MAX_PARAMETERS_COUNT;
					} else {
						elementsCountToSend = theDatasIDDel.size() - currentPosition;
					}
					
					StringBuilder lQueryElements = new StringBuilder(SYNCHRO_SQL_COMMAND_INIT_CAPACITY);
					String lQueryWhereIn;
					
					// Makes the query.
					if(SwingMobileApplication.swingV4) {
						lQueryElements.append("DELETE FROM sw_sys_syncDeleteHistory WHERE metaTable_ID=?");
						lQueryElements.append(" AND row_ID IN (?");
					} else {
						lQueryElements.append("DELETE FROM sw_sys_supprhisto WHERE dicoentite_ID=?");
						lQueryElements.append(" AND ligne_ID IN (?");
					}
					
					// One placeholder is already written, so the loop adds count-1 more, giving
					// exactly elementsCountToSend IDs after the meta table parameter at index 0.
					for (int i=1; i<elementsCountToSend; i++) {
						lQueryElements.append(",?");
					}
					
					lQueryElements.append(")");
					lQueryWhereIn = lQueryElements.toString();
					
					lQuery = database.databaseQueryFactory();
					lQuery.prepareQuery(lQueryWhereIn);
					
					lQuery.addParamIntegerAtIndex(0, theDicoentite_ID);

					for (int i=0; i<elementsCountToSend; i++) {
						lQuery.addParamStringAtIndex(i+1, theDatasIDDel.get(i+currentPosition));
					}
					
					// Execute the query.
					
					lAffectedRows = dbExecuteNonQuery(lQuery);
					lQuery.closeQuery();
					lQuery.dealloc();
					
					currentPosition += elementsCountToSend;
					
					lRetour = (lAffectedRows != -1);
				}
			}
			
			// Exported rows are updated only when the delete-history step succeeded.
			if(lRetour && (theDatasIDAdd.size()>0)) {
				int currentPosition = 0;
				
				// Loop on the datase list to validate.
				while (currentPosition<theDatasIDAdd.size()) {
					
					int elementsCountToSend = 0;
					// Computes the size of the slice of datas_id to send.
					if (theDatasIDAdd.size()-currentPosition >= SYNCHRO_SQL_MAX_PARAMETERS_COUNT) {
						elementsCountToSend = SYNCHRO_SQL_MAX_PARAMETERS_COUNT;
					} else {
						elementsCountToSend = theDatasIDAdd.size() - currentPosition;
					}
					
					StringBuilder lQueryElements = new StringBuilder("");
					String lQueryWhereIn;
					
					// Makes the query.
					lQueryElements.append("UPDATE ");
					lQueryElements.append(theRealTableName);
					if(SwingMobileApplication.swingV4) {
						lQueryElements.append(" SET syncStatus = 0, lastSync=?");
					} else {
						lQueryElements.append(" SET aSynchroniser = 0, derniereSynchro=?");
					}
					lQueryElements.append(" WHERE ");
					lQueryElements.append(thePrimaryKeyColumnName);
					lQueryElements.append(" IN (?");
					
					for (int i=1; i<elementsCountToSend; i++) {
						lQueryElements.append(",?");
					}
					
					lQueryElements.append(")");
					lQueryWhereIn = lQueryElements.toString();
					
					lQuery = database.databaseQueryFactory();
					lQuery.prepareQuery(lQueryWhereIn);
					
					// Index 0 holds the last sync time; the IDs follow from index 1.
					lQuery.addParamDateTimeAtIndex(0, new Date());
					
					for (int i=0; i<elementsCountToSend; i++) {
						lQuery.addParamStringAtIndex(i+1, theDatasIDAdd.get(i+currentPosition));
					}
					
					// Execute the query.
					lAffectedRows = dbExecuteNonQuery(lQuery);
					lQuery.closeQuery();
					lQuery.dealloc();
					
					currentPosition += elementsCountToSend;
					
					lRetour = (lAffectedRows != -1);
				}
			}
			
			// Commits synchros changes.
			dbTranCommit();
			
			// Progress advances by the number of validated IDs, on top of the one step
			// exportDataToServer already counted for the part.
			incrementActionWithCount(theDatasIDDel.size() + theDatasIDAdd.size());
			viewUpdateProgressUI();
		}
		
		return lRetour;   
	}
	// ------------------------------------------------------------------------
	private boolean makeDeleteDataForEntity(int theMetaTable_ID, StringBuilder theStringData, ArrayList<String> theDatasIDDel)
	{
		// Appends a [DEL] header and one deleted row ID per line from the delete history of
		// theMetaTable_ID, stopping once the part reaches SYNCHRO_PART_SIZE, and collects the IDs
		// for validateExportedData. The header is written only when at least one ID exists.
		// Returns true when the part was already full on entry, otherwise depending on how far the
		// loop got.
		boolean lRetour = true;
		
		if (theStringData.length() < SYNCHRO_PART_SIZE) {
			// get all MetaTable deleted data
			SwingDataTable lTable = this.dbGetDataTable(
					SwingMobileApplication.swingV4?
							"SELECT row_ID FROM sw_sys_syncDeleteHistory WHERE metatable_ID="+theMetaTable_ID:
							"SELECT ligne_ID AS row_ID FROM sw_sys_supprhisto WHERE dicoentite_ID="+theMetaTable_ID);
			
			int i;
			// loop all records
			boolean lAppendEntityHeader = false;
			for (i=0; (i<lTable.rows.size() && theStringData.length() < SYNCHRO_PART_SIZE); i++) {
				// Get The row
				SwingDataRow lRow = lTable.rows.get(i);
				
				// Check if the Entity section header needs to be added to the string
				if (!lAppendEntityHeader) {
					theStringData.append("[DEL]\n");
					lAppendEntityHeader = true;
				}
				
				// Prepare the string of data for synchronization
				String s = "";
				try {
					s = lRow.fieldValueAsStringByName("row_ID");
					
					theStringData.append(s).append('\n');
					theDatasIDDel.add(s);
				}
				catch (Exception e) {
					Log.e("SwingMobile", "[SwingSynchroEngine]{makeDeleteDataForEntity}", e);
					e.printStackTrace();
				}
			}
			
			// The loop index is compared with the last-but-one row. Example: with 10 rows, a loop
			// cut at i=5 by the size limit returns true so another part follows, while a full pass
			// ends at i=10 and returns false; an empty history gives i=0 against -1, so false.
			if (i >= (lTable.rows.size()-1))	// if no more data to get, stop iterate
				lRetour = false;
		}
		
		return lRetour ;
	}
	// ------------------------------------------------------------------------
	private boolean makeInsertDataForEntity(String theRealTableName, String theClauseFilter, StringBuilder theStringData, ArrayList<String> theDatasIDAdd)
	{
		
		// Appends an [ADD] section with one ';' separated line per row flagged for sync, narrowed
		// by theClauseFilter, and collects each row's primary key. Returns true when the part was
		// already full or filled up before all rows were written, so exportDataToServer must send
		// another part; false when every row was written or an exception occurred.
		boolean lRetour = false;
		
		StringBuilder lQueryInsertSB;
		
		if (theStringData.length() < SYNCHRO_PART_SIZE) {
			// get all MetaTable added or modified data
			String lEntityDefFilterClause;
			String lEntityPKName;
			
			if(SwingMobileApplication.swingV4) {
				lEntityDefFilterClause = "syncStatus=1";
			} else {
				lEntityDefFilterClause = "aSynchroniser=1";
			}
			
			String lRandomFileQuery;
			
			if(SwingMobileApplication.swingV4) {
				// The metadata query lists the table's columns in their defined order; the table
				// name is inserted into the SQL text directly.
				lRandomFileQuery = "SELECT c.schemaColumn, c.schemaColumnType FROM sw_sys_metacolumn c INNER JOIN sw_sys_metatable t on t.metatable_ID = c.metatable_ID WHERE t.codeMetaTable = '"+theRealTableName+"' ORDER BY c.position";
			} else {
				lRandomFileQuery = "SELECT c.serveurNomChamp, c.serveurTypeChamp FROM sw_sys_dicochamp c INNER JOIN sw_sys_dicoentite t on t.dicoEntite_ID = c.dicoEntite_ID WHERE t.serveurNomTable = '"+theRealTableName+"' ORDER BY c.noOrdre";
			}
			
			SwingDatabaseQuery lColumnsQuery = database.databaseQueryFactoryWithQuery(lRandomFileQuery);
			
			boolean lAddBlobs = false;
			
			ArrayList<String> lBlobFields = new ArrayList<String>();
			
			StringBuilder lQueryNewValuesSBD = new StringBuilder();
			
			// grab column names
			while (lColumnsQuery.fetchQuery()) {
				if(lQueryNewValuesSBD.length() > 0) {
					lQueryNewValuesSBD.append(", ");
				}
				
				String columnName = lColumnsQuery.fieldValueAsStringAtIndex(0);
				boolean columnIsBlob = ((lColumnsQuery.fieldValueAsIntegerAtIndex(1) == 12) || "blob".equals(lColumnsQuery.fieldValueAsStringAtIndex(1)));
				
				// Blob columns are selected as NULL AS name, so the main query never loads their
				// content; it is read later per row, in chunks, into thisBlobDictionary.
				if(columnIsBlob) {
					lAddBlobs = true;
					
					// Keep the blob field name in order to write blob data later on
					lQueryNewValuesSBD.append("NULL AS ");
					lQueryNewValuesSBD.append(columnName);
					lBlobFields.add(columnName);
				} else {
					lQueryNewValuesSBD.append(columnName);
				}
			}
			
			lColumnsQuery.closeQuery();
			
			// The primary key name is derived from the table name, e.g. sw_data_item becomes
			// item_ID, so data tables must follow that naming.
			lEntityPKName = theRealTableName.replace("sw_data_", "")+"_ID";
			
			if(SwingMobileApplication.swingV4) {
				// The fixed prefix is the key at index 0, creation and edit fields at 1 to 4, the
				// sync status and last sync at 5 and 6, and two more fields at 7 and 8, before the
				// table's own columns.
				lQueryInsertSB = new StringBuilder("SELECT ").append(lEntityPKName).append(", ").append("creatDate, device_ID_creat, editDate, device_ID_edit, syncStatus, lastSync, srvExport, company_ID, ").append(lQueryNewValuesSBD.toString()).append(" FROM ").append(theRealTableName).append(" WHERE ").append(lEntityDefFilterClause);
			} else {
				lQueryInsertSB = new StringBuilder("SELECT ").append(lEntityPKName).append(", ").append("creatDate, creatUser_ID, modifDate, modifUser_ID, aSynchroniser, derniereSynchro, aExporter, societe_ID, ").append(lQueryNewValuesSBD.toString()).append(" FROM ").append(theRealTableName).append(" WHERE ").append(lEntityDefFilterClause);
			}
			
			if(theClauseFilter.length() > 0) {
				lQueryInsertSB.append(String.format(" AND (%s)", theClauseFilter));
			}
			
			String lQueryInsert = lQueryInsertSB.toString();
			
			SwingDatabaseQuery lQuery = null;
			
			try {
				lQuery = database.databaseQueryFactoryWithQuery(lQueryInsert);
				
				// loop all records
				boolean lAppendEntityHeader = false;
				
				while (lQuery.fetchQuery()) {
					// Rows are added while the part is below the size limit; the first row over it
					// stops the read with true, and that row stays flagged for a later part.
					if(theStringData.length() < SYNCHRO_PART_SIZE) {
						HashMap<String, byte[]> thisBlobDictionary = new HashMap<String, byte[]>();
						
						if(lAddBlobs) {
							for(String blobField : lBlobFields) {
								byte[] lStrBlob;
								
								// Blob content is read separately, by chunks
								lStrBlob = database.getBlobByChunks(theRealTableName, blobField, lEntityPKName+"=?", lEntityPKName, lQuery.fieldValueAsStringAtIndex(0));
								
								if(lStrBlob != null){
									thisBlobDictionary.put(blobField, lStrBlob);
								}
							}
						}
						
						if (!lAppendEntityHeader) {
							// add a row for the added entity
							theStringData.append("[ADD]\n");
							lAppendEntityHeader = true;
						}
						
						for (int i = 0; i<lQuery.columnCount(); i++) {
							// Indexes 5 and 6 are skipped, so each line has columnCount()-2
							// fields, matching the columns-minus-two rule of parseServerDataAdd on
							// the import side.
							if(i==5) {
								// Skip the sync status and last sync columns
								i=7;
							}
							
							// write the fields to the output string
							if(i>0) { 
								theStringData.append(";"); 
							}
							
							if(!lQuery.fieldIsNullAtIndex(i)) {
								SwingDbDataType lDataType = lQuery.columnTypeAtIndex(i);
								if((lDataType == SwingDbDataType.Text) || (lDataType == SwingDbDataType.Varchar)){
									
									// Text goes through cleanCSV, the counterpart of the
									// uncleanCSV applied when remote rows are inserted.
									theStringData.append(SwingConvert.cleanCSV(lQuery.fieldValueAsStringAtIndex(i)));
								} else if(lDataType == SwingDbDataType.DateTime){
									
									theStringData.append(lQuery.fieldValueAsStringAtIndex(i));
								} else if(lDataType == SwingDbDataType.Double){
									
									theStringData.append(SwingConvert.doubleToString(lQuery.fieldValueAsDoubleAtIndex(i)));
								} else if(lDataType == SwingDbDataType.Integer){
									
									theStringData.append(SwingConvert.longToString(lQuery.fieldValueAsLongAtIndex(i)));
								} else if(lDataType == SwingDbDataType.Bool){
									
									// Only the text "true", in any letter case, is written as 1;
									// any other text, including "1", becomes 0.
									boolean b = Boolean.parseBoolean(lQuery.fieldValueAsStringAtIndex(i));
									if(b)
										theStringData.append("1");
									else
										theStringData.append("0");
								} else {
									
									theStringData.append(lQuery.fieldValueAsStringAtIndex(i));
								}
							} else {
								// A NULL cell is written as an empty field unless it is a blob
								// column with content, which is written in base64 CSV form.
								if(thisBlobDictionary.containsKey(lQuery.columnNameAtIndex(i))) {
									byte[] strBlob;
									
									strBlob = thisBlobDictionary.get(lQuery.columnNameAtIndex(i));
									
									// Convert blob to CSV
									theStringData.append(SwingSynchroData.getCSVBase64FromBlob(strBlob));
								}
							}
						}
						// end of datas : \n
						theStringData.append("\n");
						// The key is recorded only after the whole line was appended, so
						// validateExportedData clears only rows actually written.
						theDatasIDAdd.add(lQuery.fieldValueAsStringAtIndex(0));
					} else {
						
						lRetour = true;
						break;
					}
				}
			} catch (Exception theE) {
				// Do a generic handle of exceptions
				SwingMessageBox.showInfoMessage("SynchroEngine", "Unhandled exception : " + SwingDebug.getExceptionShortMsg(theE), this.activity);
				// An exception shows a message and returns false, which exportDataToServer reads
				// as no more rows on the add side.
				lRetour = false;
			} finally {
				// The query is closed and freed on every exit, including the break taken when the
				// part is full.
				if(lQuery != null) {
					lQuery.closeQuery();
					lQuery.dealloc();
				}
			}
		} else {
			
			// return true because no need to continue
			lRetour = true;
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private synchronized boolean importDataFromServer(SwingDbGenericTable theSynchroTable, boolean theIsGlobal, SwingMutableBoolean theStopSynchronize) throws Exception
	{
		// Requests one table's server data part by part and writes each part through
		// parseServerData. Each request carries the current part number, a valid reply for the
		// same table supplies the next one, and the loop ends at the last part, on an empty part
		// or on any error. The method is synchronized, so only one import of this engine runs at a
		// time.
		SwingError lError = new SwingError();
		boolean lStopImport = false;
		boolean lRetour = true;
		
		logProgress(String.format("Import data start from server : %s", theSynchroTable.getTableName()));
		
		int partNumber = 0;
		
		// indique si c'est une nouvelle requête vers le service de synchro ou une suite
		boolean partAlreadySent = true;
		
		// partAlreadySent starts true, so the loop runs while SwingSynchroData.isValidPartNumber
		// accepts partNumber.
		while(!partAlreadySent || SwingSynchroData.isValidPartNumber(partNumber)) {
			logProgress(String.format("Import data #%d", partNumber));
			Log.d("SwingMobile", String.format("[SwingSynchroEngine]{importDataFromServer} Import data #%d", partNumber));
			
			// Exécution de la requête
			String lRequestData = new SwingSynchroData("", theSynchroTable.getDicoentite_ID(), partNumber, partAlreadySent).dataToString();
			String lStringRetour = sync.executeAction(mainCompanyCode, session_ID, lRequestData, lError);
			
			if(lError.getError() != null) {
				logProgress(stringWithException(lError.getError()));
				
				showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroImport", SwingLanguageKeys.App_lbSyncImportError));
				
				theStopSynchronize.setValue(true);
				lStopImport = true;
				partAlreadySent = true;
				lRetour = true;
			} else {
				if(lStringRetour.startsWith("error:")) {
					SwingMessageBox.showInfoMessage(lStringRetour, this.activity);
					lStopImport = true;
				} else {
					SwingSynchroData lSynchroData = new SwingSynchroData(lStringRetour);
					if(lSynchroData.isValid()) {
						// Right partNumber?
						if(lSynchroData.isValidPart(theSynchroTable.getDicoentite_ID(), partNumber)) {
							partNumber = lSynchroData.getPartNumber();
							
							// Lecture de la réponse et insertion dans la base de données
							if(!lSynchroData.isPartDataEmpty()) {
								logProgress("Import data "+partNumber+" writing...");
								// A failed write marks the import as failed, yet the next part is
								// still requested.
								boolean lTransactionSuccess = parseServerData(lSynchroData.getPartData(), theSynchroTable, theIsGlobal, theStopSynchronize);
								
								if(!lTransactionSuccess) {
									lRetour = false;
								}
							}
							
							// The last part number or an empty part ends the import.
							if (SwingSynchroData.isLastPartNumber(partNumber) || lSynchroData.isPartDataEmpty()) {
								logProgress("Import finished for "+theSynchroTable.getTableName());
								
								// les données ont été lu, on termine la boucle
								lStopImport = true;
							}
						}	else {
							// la part ne correspond pas
							logProgress("Invalid part");
							lStopImport = true;
							lRetour = false;
							theStopSynchronize.setValue(true);
						}
						
						partAlreadySent = true;
					} else {
						logProgress("Invalid part");
						// la part ne correspond pas, demander une synchro complete
						partAlreadySent = false;
						lStopImport = true;
						lRetour = false;
						theStopSynchronize.setValue(true);
					}
				}
			}
			
			if(lStopImport) {
				break;
			}
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private boolean checkColumns(String columnsString, int theDicoEntiteID)
	{
		// Compares the server's JSON column list for a table with the local column metadata, entry
		// by entry in position order: columnIndex, columnName, columnType and columnLength must
		// equal the local position, name, type and length (a missing local length counts as 0). A
		// different count or any differing entry gives false. An empty string, an unparsable list
		// or a failed local query gives true, so no update is triggered.
		boolean lRetour = true;
		
		if(columnsString.length()>0){
			String columnsQuery = SwingMobileApplication.swingV4?"SELECT position, schemaColumn, schemaColumnType, schemaColumnLength FROM sw_sys_metaColumn WHERE metaTable_ID = ? ORDER BY position ASC":"SELECT noOrdre AS position, serveurNomChamp AS schemaColumn, serveurTypeChamp AS schemaColumnType, serveurLongChamp AS schemaColumnLength FROM sw_sys_dicochamp WHERE dicoentite_ID = ? ORDER BY noOrdre ASC";
			
			SwingDatabaseQuery columnsDatabaseQuery = null;
			SwingDataTable columnsSwingDataTable = null;
			JSONArray mobileColumns = null;
			
			try {
				mobileColumns = new JSONArray(columnsString);
				columnsDatabaseQuery = database.databaseQueryFactoryWithQuery(columnsQuery, SwingConvert.integerToString(theDicoEntiteID));
				
				if(columnsDatabaseQuery != null) {
					columnsSwingDataTable = columnsDatabaseQuery.executeAdapterQuery();
				}
			} catch (Exception e) {
				showErrorMessageWithException(e, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorQueryDicochamp", SwingLanguageKeys.App_mgExecuteQueryError));
			} finally {
				if(columnsDatabaseQuery != null) columnsDatabaseQuery.closeQuery();
			}
			
			if(columnsSwingDataTable != null) {
				if(columnsSwingDataTable.rows.size() == mobileColumns.length()) {
					for (int i = 0; i<mobileColumns.length(); i++) {
						
						try {
							JSONObject mobileColumnIteration = mobileColumns.getJSONObject(i);
							SwingDataRow sqliteColumnIteration = columnsSwingDataTable.rows.get(i);
							
							int mobilePosition = mobileColumnIteration.getInt("columnIndex");
							int sqlitePosition = sqliteColumnIteration.fieldValueAsIntegerByName("position");
							
							String mobileSchemaColumn = mobileColumnIteration.getString("columnName");
							String sqliteSchemaColumn = sqliteColumnIteration.fieldValueAsStringByName("schemaColumn");
							
							String mobileSchemaColumnType = mobileColumnIteration.getString("columnType");
							String sqliteSchemaColumnType = sqliteColumnIteration.fieldValueAsStringByName("schemaColumnType");
							
							int mobileSchemaColumnLength = mobileColumnIteration.getInt("columnLength");
							int sqliteSchemaColumnLength = sqliteColumnIteration.fieldValueAsIntegerByName("schemaColumnLength", 0);
							
							if((mobilePosition != sqlitePosition) ||
							   (!sqliteSchemaColumn.equals(mobileSchemaColumn)) ||
							   (!sqliteSchemaColumnType.equals(mobileSchemaColumnType)) ||
							   (sqliteSchemaColumnLength != mobileSchemaColumnLength)){
								
								lRetour = false;
								
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A JSON or row read error ends the comparison with the result
							// unchanged.
							break;
						} catch (Exception e){
							e.printStackTrace();
							break;
						}
					}
				} else {
					lRetour = false;
				}
			}
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------		
	private boolean parseServerData(String theServerData, SwingDbGenericTable theSynchroGenericTable, boolean theIsGlobal, SwingMutableBoolean theStopSynchronize) throws Exception
	{
		// Applies one imported part. Lines are trimmed; a line starting with a section tag sets
		// the mode and other lines are data for that mode. A transaction starts at the first data
		// line outside TABLE.SCHEMA and is committed once at the end, after all prepared queries
		// are closed; processing stops at the first failing line. Example: lines "[DEL]", "17",
		// "[ADD]", "17;..." run the delete query with 17 and then add row 17 back.
		SynchroServer lMethod = SynchroServer.UNKNOWN;
		boolean lRetour = false;
		
		SwingDbGenericTable currentTable = theSynchroGenericTable;
		
		final String INSTRUCTION_SQL = "[SQL]";
		final String INSTRUCTION_DEL = "[DEL]";
		final String INSTRUCTION_ADD = "[ADD]";
		final String INSTRUCTION_TABLE_SCHEMA = "[TABLE.SCHEMA]";
		
		SwingDatabaseQuery lQueryDEL = null, lQueryDELDELH = null, lQueryINSOR = null, lQueryUPD = null;
		
		boolean lTransactionStarted = false;
		
		// Splits on \n only; the trim below also removes a \r left before it.
		String[] lServerDataRows = theServerData.split("\\n");
		
		lRetour = true;
		
		for(int i = 0; i<lServerDataRows.length && lRetour; i++) {
			String line = lServerDataRows[i];
			
			line = line.trim();
			
			if(line.isEmpty()) {
				continue;
			}
			
			if(line.startsWith(INSTRUCTION_ADD)) {
				lMethod = SynchroServer.ADD;
			} else if(line.startsWith(INSTRUCTION_DEL)) {
				lMethod = SynchroServer.DEL;
			} else if(line.startsWith(INSTRUCTION_SQL)) {
				lMethod = SynchroServer.SQL;
			} else if(line.startsWith(INSTRUCTION_TABLE_SCHEMA)) {
				lMethod = SynchroServer.TABLESCHEMA;
			} else {
				// Transaction begin
				if((lMethod != SynchroServer.TABLESCHEMA)) {
					// Schema lines may trigger updateDb and a table rebuild, so they stay outside
					// the transaction; every other data line needs it open.
					if(!lTransactionStarted) {
						lTransactionStarted = dbTranBegin();
					}
				}
				
				switch(lMethod){
					case ADD :
						// The insert query is prepared lazily and, in both branches, closed and
						// freed after each line, so every row is prepared afresh against
						// currentTable.
						if(lQueryINSOR == null) {
							lQueryINSOR = dbQueryInitAndPrepare(SwingSynchroQuery.getQueryInsert(currentTable));
						}
						
						if(theIsGlobal) {
							if(lQueryINSOR != null) {
								lRetour = parseServerDataAddGlobal(line, currentTable, lQueryINSOR);	
								lQueryINSOR.closeQuery();
								lQueryINSOR.dealloc();
								lQueryINSOR = null;
							} else {
								lRetour = false;
							}
						} else {
							if(lQueryUPD == null) {
								lQueryUPD = dbQueryInitAndPrepare(SwingSynchroQuery.getQueryUpdate(currentTable));
							}
							if(lQueryDELDELH == null) {
								lQueryDELDELH = dbQueryInitAndPrepare(SwingSynchroQuery.getQueryDelete(currentTable, true));
							}
							if(lQueryDEL == null) {
								lQueryDEL = dbQueryInitAndPrepare(SwingSynchroQuery.getQueryDelete(currentTable, false));
							}
							
							if(lQueryINSOR != null && lQueryUPD != null && lQueryDELDELH != null && lQueryDEL != null) {
								// split with limit -1 keeps trailing empty fields, so a row ending
								// in ';' keeps its full field count for the check in
								// parseServerDataAdd.
								lRetour = parseServerDataAdd(line.split(";", -1), currentTable, theIsGlobal, lQueryINSOR, lQueryUPD, lQueryDELDELH, lQueryDEL);
								
								lQueryUPD.closeQuery();
								lQueryUPD.dealloc();
								lQueryUPD = null;
								lQueryDELDELH.closeQuery();
								lQueryDELDELH.dealloc();
								lQueryDELDELH = null;
								lQueryDEL.closeQuery();
								lQueryDEL.dealloc();
								lQueryDEL = null;
								lQueryINSOR.closeQuery();
								lQueryINSOR.dealloc();
								lQueryINSOR = null;
							} else {
								lRetour = false;
							}
						}
						
						break;
					case DEL:
						if(lQueryDELDELH == null) {
							lQueryDELDELH = dbQueryInitAndPrepare(SwingSynchroQuery.getQueryDelete(currentTable, true));
						}
						if(lQueryDELDELH != null) {
							lQueryDELDELH.clearParams();
							// A DEL data line is the row ID itself, bound as the only parameter.
							lQueryDELDELH.addParamStringAtIndex(0, line);
							
							if(dbExecuteNonQuery(lQueryDELDELH) == -1) {
								lRetour = false;
							}
						} else {
							lRetour = false;
						}
						
						break;
					case SQL:
						// An SQL data line is executed exactly as received, without parameters.
						if(dbExecuteNonQuery(line) == -1) {
							if(lQueryDELDELH != null) {
								lQueryDELDELH.closeQuery();
							}
							
							lRetour = false;
						}
						
						break;
					case TABLESCHEMA:
						// Check the tabeSchema
						int lDicoEntite_ID = currentTable.getDicoentite_ID();
						
						// A schema mismatch updates the database and rebuilds the table wrapper,
						// so later ADD lines of this part are prepared against the new columns; a
						// failed update stops the whole run.
						if(!checkColumns(line, lDicoEntite_ID)) {
							synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_lbBaseMaj", SwingLanguageKeys.App_lbDBUpdate));
							viewUpdateMessageUI();
							
							// tables do not match, update the database
							boolean lLocalSuccess = updateDb(0);
							
							if(lLocalSuccess) {
								// table should be recreated
								currentTable = new SwingDbGenericTable(database, this.baseUserData.getDeviceId(), this.baseUserData.getCompanyID(), lDicoEntite_ID, activity);
								
								if(!currentTable.createMainTable())
									lRetour = false;
								
								synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), "");
								viewUpdateMessageUI();
							} else {
								theStopSynchronize.setValue(true);
								
								lRetour = false;
							}
						}
						
						break;
					default:
						break;
				}
				
				if(!lRetour) {
					break;
				}
			}
		}
		
		// Finalize all subqueries
		if(lQueryDELDELH != null) {
			lQueryDELDELH.closeQuery();
			lQueryDELDELH.dealloc();
			lQueryDELDELH = null;
		}
		
		if(lQueryDEL != null) {
			lQueryDEL.closeQuery();
			lQueryDEL.dealloc();
			lQueryDEL = null;
		}
		
		if(lQueryINSOR != null) {
			lQueryINSOR.closeQuery();
			lQueryINSOR.dealloc();
			lQueryINSOR = null;
		}
		
		if(lQueryUPD != null) {
			lQueryUPD.closeQuery();
			lQueryUPD.dealloc();
			lQueryUPD = null;
		}
		
		// Transaction commit
		if(lTransactionStarted && !dbTranCommit()) {
			lRetour = false;
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private boolean parseServerDataAddGlobal(String theLine, SwingDbGenericTable theTable, SwingDatabaseQuery theQueryINSOR)
	{
		// Binds a full-insert row; true only when the insert changed at least one row. A
		// constraint violation, such as a duplicate key, is answered by deleting the conflicting
		// row and running the same bound insert again. Progress counts the row whenever binding
		// succeeded.
		boolean lRetour = false;
		
		if(SwingSynchroQuery.parseServerDataPrepareInsertGlobal(theLine, theTable, theQueryINSOR)) {
			try
			{
				theQueryINSOR.executeNonQueryForAddGlobal();
				if(database.modifiedRowsCount() > 0)
					lRetour = true;
			}
			catch (Exception theE)
			{
				theE.printStackTrace();
				
				if(theE instanceof SQLiteConstraintException) {					
					lRetour = deleteRowAndReinsert(theLine, theTable, theQueryINSOR);
				}
			}
			
			incrementAction();
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private boolean deleteRowAndReinsert(String theLine, SwingDbGenericTable theSynchroTable, SwingDatabaseQuery theQueryINSOR) 
	{
		// Takes the first ';' field as the primary key value, removes the conflicting row through
		// the table wrapper, then re-executes the insert whose parameters are still bound; true
		// when that insert changed at least one row.
		boolean lRetour = false;
		
		String[] theValuesOfRow = theLine.split(";");
		String strValuePK = theValuesOfRow[0];
		
		if(theSynchroTable.deleteDuplicateConstraint(strValuePK)) {				
			if(theQueryINSOR.executeNonQuery()) {
				String log = "Row " + strValuePK + " from " + theSynchroTable.getTableName() + "deleted and reinserted, because duplicate primary key";
				Log.w("SwingMobile", "[SwingSynchroEngine]{parseServerDataAddGlobal} "+log);
				
				if(database.modifiedRowsCount() > 0)
					lRetour = true;
			}
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------	
	private boolean parseServerDataAdd(String[] theRows, SwingDbGenericTable theSynchroGenericTable, boolean getGlobal, SwingDatabaseQuery theQueryINSOR, SwingDatabaseQuery theQueryUPD, SwingDatabaseQuery theQueryDELDELH, SwingDatabaseQuery theQueryDEL)
	{
		// Upserts one row: it must have exactly the table's column count minus 2 fields, else it
		// is skipped with a log entry and true is returned. An update is tried first; when it
		// matches no row an insert follows, and when the insert fails the rows matching field 7
		// and field 0 are deleted through the two delete queries and the insert retried. Example:
		// a 12-column table expects 10 fields, so a row with 9 is skipped.
		boolean lSuccess = true;
		boolean lInsertSuccess = true;
		
		int lExpectedColumnsCount = theSynchroGenericTable.getTable().columns.size() - 2;
		Date lCreationDatePGRadio;
		
		lCreationDatePGRadio = new Date();
		int lActualColumnsCount = theRows.length;
		
		if(lActualColumnsCount == lExpectedColumnsCount)
		{
			int lUpdatedCount = 0;
			
			if(!getGlobal) {
				// The last argument selects the update form of the bindings; the insert calls
				// below pass false.
				SwingSynchroQuery.parseServerDataPrepareInsertUpdate(theRows, theSynchroGenericTable, lCreationDatePGRadio, theQueryUPD, true);
				lUpdatedCount = dbExecuteNonQuery(theQueryUPD);
			}
			
			// An update that touched no row, or failed with -1, falls through to the insert.
			if(getGlobal || (lUpdatedCount < 1)) {
				// updating failed, try to insert
				SwingSynchroQuery.parseServerDataPrepareInsertUpdate(theRows, theSynchroGenericTable, lCreationDatePGRadio, theQueryINSOR, false);
				
				int lResultInserting = dbExecuteNonQuery(theQueryINSOR);
				
				lInsertSuccess = (lResultInserting >= 0);
			}
			
			if (!getGlobal && !lInsertSuccess) {
				// Inserting failed: delete the existing entries, then insert again
				theQueryDEL.clearParams();
				theQueryDEL.addParamStringAtIndex(0, theRows[7]);
				
				theQueryDELDELH.clearParams();
				theQueryDELDELH.addParamStringAtIndex(0, theRows[0]);
				
				if(dbExecuteNonQuery(theQueryDEL) >= 0 && dbExecuteNonQuery(theQueryDELDELH) >= 0) {
					SwingSynchroQuery.parseServerDataPrepareInsertUpdate(theRows, theSynchroGenericTable, lCreationDatePGRadio, theQueryINSOR, false);
					
					if(!(dbExecuteNonQuery(theQueryINSOR) >= 0)) {
						lSuccess = false;
					}
				} else {
					lSuccess = lInsertSuccess;
				}
			} else {
				lSuccess = lInsertSuccess;
			}
			
			incrementAction();
		}else {
			Log.e("SwingMobile", "[SwingSynchroEngine]{parseServerDataAdd} Invalid data count");
		}
		
		return  lSuccess;
	}
	// -------------------------------------------------------------------------
	private boolean dbTranBegin()
	{
		// Begins a transaction and turns any exception into false after showing it, so callers
		// only test the boolean.
		try
		{
			return database.beginTransaction();
		}
		catch (Exception theEx)
		{
			showErrorMessageWithException(theEx, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgIntegrationMobileErreur", SwingLanguageKeys.App_mgMobileIntegrationError));
			
			return false;
		}
	}
	// -------------------------------------------------------------------------
	private boolean dbTranCommit()
	{
		// Commits the open transaction; an exception is shown and gives false.
		try
		{
			return database.commitTransaction();
		}
		catch (Exception theEx)
		{
			showErrorMessageWithException(theEx, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgIntegrationMobileErreur", SwingLanguageKeys.App_mgMobileIntegrationError));
			
			return false;
		}	
	}
	// ------------------------------------------------------------------------
	private SwingDataTable dbGetDataTable(String theQuery)
	{
		// Runs a local query and returns its whole result as a table, used for reading the delete
		// history.
		return database.executeAdapterQueryWithString(theQuery);
	}
	// ------------------------------------------------------------------------
	public int dbExecuteNonQuery(String theQuery)
	{
		// Prepares, runs and frees a one-off statement; -1 when preparation or execution fails,
		// otherwise the modified row count.
		int lRetour = -1;
		SwingDatabaseQuery lQuery;
		
		lQuery = dbQueryInitAndPrepare(theQuery);
		
		if(lQuery != null) {
			lRetour = dbExecuteNonQuery(lQuery);
			lQuery.closeQuery();
			lQuery.dealloc();
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private int dbExecuteNonQuery(SwingDatabaseQuery theQuery)
	{
		// Returns -1 on failure or exception and otherwise the database's modified row count, so 0
		// means success with no row touched; parseServerDataAdd relies on that difference between
		// 0 and -1.
		boolean lSuccess = false;
		
		try
		{
			lSuccess = theQuery.executeNonQuery();
		}
		catch (Exception theEx)
		{
			logProgress(stringWithException(theEx));
			showErrorMessageWithException(theEx, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroSqlite", SwingLanguageKeys.App_lbSqliteSyncError));
			lSuccess = false;
		}
		
		return (!lSuccess)?-1:database.modifiedRowsCount();
	}
	// ------------------------------------------------------------------------
	private String dbExecuteQueryScalar(String theQuery)
	{
		// Returns the first column of the first row as text, or null after an exception has been
		// logged and shown.
		String lRetour;
		
		try
		{
			lRetour = database.executeScalarQueryWithString(theQuery);
		}
		catch (Exception theEx)
		{
			logProgress(stringWithException(theEx));
			
			showErrorMessageWithException(theEx, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroSqlite", SwingLanguageKeys.App_lbSqliteSyncError));
			
			lRetour = null;
		}
		
		return lRetour;	
	}
	// ------------------------------------------------------------------------
	private SwingDatabaseQuery dbQueryInitAndPrepare(String theQuery)
	{
		// Returns the query even when prepareQuery threw after the factory succeeded; null only
		// when the factory itself threw.
		SwingDatabaseQuery lQuery = null;
		
		try
		{
			lQuery = database.databaseQueryFactory();
			lQuery.prepareQuery(theQuery);
		}
		catch (Exception theEx)
		{
			logProgress(stringWithException(theEx));
			
			showErrorMessageWithException(theEx, SwingLanguage.getInstance().getTextWithKey("SwingSynchroEngine_mgErrorSynchroSqlite", SwingLanguageKeys.App_lbSqliteSyncError));
		}
		
		return lQuery;	
	}
	// ------------------------------------------------------------------------
	private void synchroTasksCheck(SwingSynchroTasks theTasks, SwingSynchroActionList theActionList)
	{
		// Looks up the schema table of each listed action and lets SwingSynchroTasks decide from
		// it which follow-up tasks the run needs; one prepared query is reused for every action
		// and freed once at the end.
		String lSchemaQuery = SwingMobileApplication.swingV4? "SELECT sw_sys_metaTable.schemaTable FROM sw_sys_metaTable INNER JOIN sw_sys_syncAction ON sw_sys_metaTable.metaTable_ID = sw_sys_syncAction.metaTable_ID WHERE sw_sys_syncAction.syncaction_ID = ?":"SELECT sw_sys_dicoentite.serveurNomTable FROM sw_sys_dicoentite INNER JOIN sw_sys_synchroaction ON sw_sys_dicoentite.dicoentite_ID = sw_sys_synchroaction.dicoentite_ID WHERE sw_sys_synchroaction.synchroaction_ID = ?";
		SwingDatabaseQuery lSchemaQueryPrepared = dbQueryInitAndPrepare(lSchemaQuery);
		
		for (int i=0; i<theActionList.getCount(); i++) {
			int lActionID = theActionList.getActionAtIndex(i).synchroaction_ID;
			
			lSchemaQueryPrepared.clearParams();
			lSchemaQueryPrepared.addParamIntegerAtIndex(0, lActionID);
			
			if(lSchemaQueryPrepared.fetchQuery()) {
				theTasks.checkTableTask(lSchemaQueryPrepared.fieldValueAsStringAtIndex(0), database);
			}
			
			lSchemaQueryPrepared.closeQuery();
		}
		
		lSchemaQueryPrepared.dealloc();
	}
	// ------------------------------------------------------------------------
	private void synchroTasksExecute(SwingSynchroTasks theTasks)
	{
		// If the tasklist contains a tast, do his demand.
		for (int i=0; i<theTasks.tasksCount(); i++)
		{
			// Runs the follow-up tasks collected by synchroTasksCheck after all actions:
			// translation data is cleared, event tasks post a server event when their event action
			// ID is positive, configuration tasks ask the listener to refresh the shell, and the
			// user task sends REFRESH_REPRESENTANT.
			String lTask = theTasks.taskAtIndex(i);
			Log.d("SwingMobile", String.format("[SwingSynchroEngine]{synchroTasksExecute} SYNCHRO TASK : %s", lTask));
			SwingError lError;
			
			// conf_translation clears the cached languages here and, through the if chain below,
			// also triggers the shell refresh.
			if(lTask.contentEquals("conf_translation")) {
				// If the job concerns translation resources, reset the list of resources.
				SwingLanguage.getInstance().clearAllLanguages();
			}

			if (lTask.contentEquals("doc_report")) {
				lError = new SwingError();
				int eveAction_ID = getEveAction_ID("DOC_REPORT");
				if (eveAction_ID > 0) {
					String evePredicate = "";
					if(SwingMobileApplication.swingV4) {
						// The predicate names the current user's ID column, baseuser_ID under V4
						// and representant_ID under V3.
						evePredicate = String.format("baseuser_ID=%s", this.baseUserData.getBaseUserId());
					} else {
						evePredicate = String.format("representant_ID=%s", this.baseUserData.getBaseUserId());
					}
					
					sync.addEvent(this.mainCompanyCode, session_ID, "SYNCHRO:DOC_REPORT", "",
							this.baseUserData.getUserName(), "", "SwingAlert", "",
							SwingConvert.integerToString(eveAction_ID), evePredicate, lError);
				}
			} else if (lTask.contentEquals("send_email")) {
				lError = new SwingError();
				int eveAction_ID = getEveAction_ID("SEND_EMAIL");
				String evePredicate = "";

				if (eveAction_ID > 0) {
					if(SwingMobileApplication.swingV4) {
						evePredicate = String.format("baseuser_ID=%s", this.baseUserData.getBaseUserId());
					} else {
						evePredicate = String.format("representant_ID=%s", this.baseUserData.getBaseUserId());
					}
					
					sync.addEvent(this.mainCompanyCode, session_ID, "SYNCHRO:SEND_EMAIL", "",
							this.baseUserData.getUserName(), "", "SwingAlert", "",
							SwingConvert.integerToString(eveAction_ID), evePredicate, lError);
				}
			} else if (lTask.contentEquals("confirm_msgflash")) {
				lError = new SwingError();

				int eveAction_ID = getEveAction_ID( "CONFIRM_MSGFLASH" );
				String evePredicate = "";

				if (eveAction_ID > 0) {
					if(SwingMobileApplication.swingV4) {
						evePredicate = String.format("baseuser_ID=%s", this.baseUserData.getBaseUserId());
					} else {
						evePredicate = String.format("representant_ID=%s", this.baseUserData.getBaseUserId());
					}
					
					sync.addEvent(this.mainCompanyCode, session_ID, "SYNCHRO:CONFIRM_MSGFLASH", "",
							this.baseUserData.getUserName(), "", "SwingAlert", "",
							SwingConvert.integerToString(eveAction_ID), evePredicate, lError);
				}
			} else if (lTask.contentEquals("push_notification")) {
				lError = new SwingError();

				int eveAction_ID = getEveAction_ID( "PUSH_NOTIFICATION" );
				String evePredicate = "";

				if (eveAction_ID > 0) {
					if(SwingMobileApplication.swingV4) {
						evePredicate = String.format("baseuser_ID=%s", this.baseUserData.getBaseUserId());
					} else {
						evePredicate = String.format("representant_ID=%s", this.baseUserData.getBaseUserId());
					}
					
					sync.addEvent(this.mainCompanyCode, session_ID, "SYNCHRO:PUSH_NOTIFICATION", "",
							this.baseUserData.getUserName(), "", "SwingAlert", "",
							SwingConvert.integerToString(eveAction_ID), evePredicate, lError);
				}
			} else if (lTask.contentEquals("conf_shell") ||
					   lTask.contentEquals("conf_theme") ||
					   lTask.contentEquals("conf_variable") ||
					   lTask.contentEquals("conf_translation")) {
				// If the job concerns the configuration, reinitialize it.
				performListener("SwingSynchroEngineSynchroTask", SwingSynchroTaskEnum.REFRESH_SHELL);
			} else if (lTask.contentEquals("conf_baseuser")) {
				// no action required in mobile : simply use the new data
				performListener("SwingSynchroEngineSynchroTask", SwingSynchroTaskEnum.REFRESH_REPRESENTANT);
			}
		}
	}
	// ------------------------------------------------------------------------
	private String stringWithException(Exception theEx)
	{
		// Formats the exception's top stack frame with its message and cause into one log line.
		StackTraceElement lStackTraceElement = theEx.getStackTrace()[0];
		return String.format("EXCEPTION at %s.%s() line:%s - %s : %s", lStackTraceElement.getClassName(), lStackTraceElement.getMethodName(), String.valueOf(lStackTraceElement.getLineNumber()), theEx.getMessage(), theEx.getCause()!=null?theEx.getCause():"");
	}
	// ------------------------------------------------------------------------
	private String sqlTimeWithDate(Date theDate)
	{
		// 24-hour time with leading zeros, e.g. 09:05, so text comparison in SQL orders times
		// correctly.
		SimpleDateFormat lFormatter = new SimpleDateFormat("HH:mm");
		return lFormatter.format(theDate);
	}
	// ------------------------------------------------------------------------
	private void viewUpdateProgressUI()
	{
		// Posts the done fraction as text, e.g. 25 of 200 gives "0.125"; with a total of 0 the
		// float division yields NaN or Infinity instead of throwing.
		performListener("SwingSynchroEngineUiProgress", String.valueOf((float) synchroSession.synchroActionsCount / (float) synchroSession.synchroActionsTotalCount));
	}
	// ------------------------------------------------------------------------
	private void viewUpdateMessageUI()
	{
		// Posts the current status text; the builder is converted to a string here, so later edits
		// do not change what the UI received.
		performListener("SwingSynchroEngineUiMessageInfo", synchroSession.synchroInformation.toString());
	}
	// ------------------------------------------------------------------------
	private void hideMessageUI()
	{
		performListener("SwingSynchroEngineHideSyncUI", null);
	}
	// ------------------------------------------------------------------------
	private void incrementAction()
	{
		incrementAction(null, null);
	}
	// ------------------------------------------------------------------------
	public void incrementAction(Integer theValue, String thePostfix)
	{
		// Advances progress, by one or to theValue, then picks one of two updates. Most calls only
		// refresh the progress bar; every 100th step, or once 2 seconds have passed since the last
		// text refresh, or 1 second when theValue is given, the remaining-time text is recomputed
		// instead. A count of 0 resets the refresh clock, so each run starts its count at 0 before
		// calling here.
		if (synchroSession.synchroActionsCount == 0) {
			lastUIRefreshDate = new Date();
		}
		
		long _sinceLastUIRefresh = (new Date().getTime() - lastUIRefreshDate.getTime())/1000;
		
		if (theValue != null){
			synchroSession.synchroActionsCount = theValue;
		} else {
			synchroSession.synchroActionsCount += 1;
		}
		
		if((synchroSession.synchroActionsCount % 100 != 0) && (_sinceLastUIRefresh < 2) && (theValue == null || _sinceLastUIRefresh < 1)) {
			// Refreshing the status bar
			viewUpdateProgressUI();
		} else {
			lastUIRefreshDate = new Date();
			
			// Refreshes the time remaining
			long _sinceSynchroStart = (System.currentTimeMillis() - synchroSession.startDate.getTime())/1000;
			String synchroInformation_str = "";
			
			int synchroCountRemaining = synchroSession.synchroActionsTotalCount - synchroSession.synchroActionsCount;
			
			// Avoid division by 0
			if((_sinceSynchroStart > 0) && (synchroSession.synchroActionsCount != 0)){
				// The estimate scales elapsed time by remaining over done. Example: 100 of 400
				// done after 30 s gives 30*(300/100) = 90 s, over 60, so 90/60 = 1.5 rounds to 2
				// minutes.
				double _estimatedRemainingTime = _sinceSynchroStart * (synchroCountRemaining / (double)synchroSession.synchroActionsCount);
				DecimalFormat df = new DecimalFormat("#.#");
				
				if (_estimatedRemainingTime > 60) {
					synchroInformation_str = String.format("%s %s %s", this.remainingTimeLabel, df.format(Math.abs((double)Math.round(_estimatedRemainingTime/60D))), minutesLabel);
				} else {
					synchroInformation_str = String.format("%s %s %s", this.remainingTimeLabel, df.format(Math.abs((double)Math.round(_estimatedRemainingTime))), secondsLabel);
				}
				
				// Statistics are logged only in debug builds and only on exact multiples of 100.
				if(isSynchroDebugActive && synchroSession.synchroActionsCount % 100 == 0) {
					Log.d("SwingMobile",
						  "[SwingSynchroEngine]{incrementAction} Synchro stats : " +
								  String.format("%s %d/%d = %s [Allocated heap memory : %sMB / %sMB]", 
												synchroInformation_str, 
												synchroSession.synchroActionsCount, 
												synchroSession.synchroActionsTotalCount,
												df.format(((double)synchroSession.synchroActionsCount/_sinceSynchroStart)),
												df.format(Debug.getNativeHeapAllocatedSize()/(1024*1024)),
												df.format(this.maxHeapMemory/(1024*1024))));
				}

				String param = "";
				
				if(thePostfix != null){
					param = thePostfix;
				}
				
				// The status text holds the remaining time on one line and done / total plus the
				// optional postfix on the next.
				synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), String.format("%s\n%d / %d %s", synchroInformation_str, synchroSession.synchroActionsCount, synchroSession.synchroActionsTotalCount, param));
				viewUpdateMessageUI();
			}
		}
	}
	// ------------------------------------------------------------------------
	private void incrementActionWithCount(int theCount)
	{
		// Adds without refreshing; validateExportedData calls viewUpdateProgressUI right after.
		synchroSession.synchroActionsCount += theCount;
	}
	// ------------------------------------------------------------------------
	private int getEveAction_ID(String theCode)
	{
		// Returns -1 for every code; callers act only on IDs above 0.
		return -1;
	}
	// ------------------------------------------------------------------------
	private void showErrorMessageWithDescription(String theDescription, String theTitle)
	{
		// Title and description are joined by a blank line; a null description is printed as
		// "null".
		SwingMessageBox.showInfoMessage(theTitle + " : \n\n" + theDescription, getActivity());
	}
	// ------------------------------------------------------------------------
	private void showErrorMessageWithException(Exception theException, String theTitle)
	{
		// Shows the exception message under the given title in a box titled Error.
		SwingMessageBox.showInfoMessage("Error", theTitle + " : \n\n"+theException.getMessage(), getActivity());
	}
	// ------------------------------------------------------------------------
	private void logProgress(String theMessage)
	{
		// Writes to the synchro log file only, without touching the UI.
		synchroLog.logFileMessage(theMessage, true);
	}
	// ------------------------------------------------------------------------
	// From interface SwingSynchroProxyListener
	@Override
	public void synchroWebRequestError(String theMessage)
	{
		// Proxy errors are logged to file and forwarded to the listener as an error message.
		synchroLog.logFileMessage(theMessage, true);
		performListener("SwingSynchroEngineUiMessageError", theMessage);
	}
	// ------------------------------------------------------------------------
	// From interface SwingSynchroProxyListener
	@Override
	public void synchroWebRequestInfo(String theMessage)
	{
		performListener("SwingSynchroEngineUiMessageInfo", theMessage);
	}
	// ------------------------------------------------------------------------
	private boolean isSynchroReload(int theSynchrogroupe_ID)
	{
		// True when the mobileSynchroRechargement variable equals the group ID as text, e.g. "4"
		// for group 4; false when the variable is missing.
		boolean lRetour = false;
		String strVariable = "";
		
		strVariable = dbGetDataVariable("mobileSynchroRechargement");
		
		if(strVariable != null) {
			lRetour = strVariable.contentEquals(SwingConvert.integerToString(theSynchrogroupe_ID));
		}
		
		return lRetour;
	}
	// ------------------------------------------------------------------------
	private String dbGetDataVariable(String theVariableCode)
	{
		// Reads one variable value by code from the local variable table in its V4 or V3 layout;
		// null when the code is absent or the query throws.
		String strVariable = null;
		SwingDatabaseQuery lQuery = null;
		
		try {
			if(SwingMobileApplication.swingV4) {
				lQuery = database.databaseQueryFactoryWithQuery("SELECT value FROM sw_data_baseVariable WHERE codeBaseVariable = ?", theVariableCode);
			} else {
				lQuery = database.databaseQueryFactoryWithQuery("SELECT valeurVariable as value FROM sw_data_variable WHERE codeVariable = ?", theVariableCode);
			}
			
			if(lQuery.fetchQuery()) {
				strVariable = lQuery.fieldValueAsStringAtIndex(0);
			}
			
			lQuery.closeQuery();
			lQuery.dealloc();
		} catch (Exception theE) {
			// The title passed here is the language key itself, not a translated text.
			showErrorMessageWithException(theE, "SwingSynchroEngine_mgErrorSynchroVariable");
		}
		
		return strVariable;
	}
	// ------------------------------------------------------------------------
	private synchronized void performListener(final String theSelectorName, final Object theData)
	{
		// Builds a SwingSelector that calls the listener method named theSelectorName with theData
		// and posts it to the activity's UI thread, so listener code never runs on the
		// synchronization thread. A listener lacking that method raises NoSuchMethodException,
		// which is only printed.
		try
		{
			SwingSelector selector = new SwingSelector(listener, theSelectorName, theData);
			activity.runOnUiThread(selector);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	// ------------------------------------------------------------------------
	// Prepare a query to be executed asynchronously
	private class ExecuteQueryOperation extends AsyncTask<String, Void, String>
	{
		/**
		 * The table is produced in the background and handed to onPostExecute through this field,
		 * since doInBackground returns null.
		 */
		private SwingDataTable dataTable;
		
		@Override
		protected String doInBackground(String... params)
		{
			String lRetour = null;
			// Name the thread
			Thread.currentThread().setName("SwingSynchroEngine_ExecuteQueryOperation (AsyncTask)");
			
			// Perform thread method
			dataTable = executeQuery(params[0]);
			
			return lRetour;
		}
		
		@Override
		protected void onPostExecute(String theResult)
		{
			// Runs on the UI thread after the query, handing the table, possibly null, to the
			// listener.
			performListener("SwingSynchroEngineExecuteQueryAsyncDidFinish", dataTable);
		}
	}
	// ------------------------------------------------------------------------
	// DEBUT ASYNC FUNCTIONS
	private synchronized void startAsyncOperation(final Method methodName, final Object... param)
	{
		// Invokes the given method on this engine in a new thread with the given arguments.
		// Exceptions thrown by the target arrive wrapped in InvocationTargetException and are only
		// logged, so the caller gets no signal beyond what the target sends to the listener
		// itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					methodName.invoke(SwingSynchroEngine.this, param);
				} catch (IllegalArgumentException e) {
					Log.e("SwingMobile",  "[SwingSynchroEngine]{startAsyncOperation}" + e.getMessage());
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					Log.e("SwingMobile",  "[SwingSynchroEngine]{startAsyncOperation}" + e.getMessage());
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					Log.e("SwingMobile",  "[SwingSynchroEngine]{startAsyncOperation}" + e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}
	// FIN ASYNC FUNCTIONS
	// ------------------------------------------------------------------------
	
	public boolean prepareNewDatabaseAsyncExists()
	{
		// Asks the server on a helper thread whether the prepared-database service exists, waiting
		// up to 5000 ms in 50 ms sleeps. The answer counts as yes when it contains the quoted name
		// "AsyncPrepareNewDatabaseAsync"; after a timeout the check runs on whatever the builder
		// holds at that moment.
		StringBuilder lRetour = new StringBuilder();
		boolean lSuccess = true;
		
		final boolean[] lAsyncFinished = {false};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				sync.prepareNewDatabaseAsyncExists(lRetour);
				
				lAsyncFinished[0] = true; 
			}
		}).start();
		
		long prepareNewDatabaseAsyncExistsTimeout = System.currentTimeMillis();
		
		// Polls the flag written by the helper thread and exits at the flag or after the 5 s
		// timeout, whichever comes first.
		while(!(lAsyncFinished[0]) && ((System.currentTimeMillis() - prepareNewDatabaseAsyncExistsTimeout) <= 5000)) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		int prepareNewDatabaseAsyncIndex = lRetour.indexOf("\"AsyncPrepareNewDatabaseAsync\"");
		
		if(prepareNewDatabaseAsyncIndex == -1)
			lSuccess = false;
		
		return lSuccess;
	}
	
	public void prepareNewDatabaseAsync() {
		
		// Runs prepareNewDatabaseAsyncOperation on a new thread through the same reflection lookup
		// as createNewDatabaseAsync.
		try {
			Method prepareNewDatabaseAsyncMethod = this.getClass().getDeclaredMethod("prepareNewDatabaseAsyncOperation");
			prepareNewDatabaseAsyncMethod.setAccessible(true);
			
			startAsyncOperation(prepareNewDatabaseAsyncMethod);
		} catch (SecurityException e) {
			Log.e("SwingMobile", "[SwingSynchroEngine]{prepareNewDatabaseAsync}", e);
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e("SwingMobile", "[SwingSynchroEngine]{prepareNewDatabaseAsync}", e);
			e.printStackTrace();
		}
	}
	// ------------------------------------------------------------------------
	private void setDirtyFlag(final boolean theFlagOn) {
		
		try {
			// Wraps dirtyFlagOnOff and logs IO failures, so callers continue whatever happened to
			// the flag.
			database.dirtyFlagOnOff(theFlagOn);
		} catch (IOException e) {
			Log.e("SwingMobile", "[SwingSynchroEngine]{prepareNewDatabaseAsyncOperation}", e);
			e.printStackTrace();
		}
	}
	// ------------------------------------------------------------------------
	private void prepareNewDatabaseAsyncOperation(){
		
		// Replaces the local database with one prepared on the server: check the service, raise
		// the dirty flag, drop the database, start preparation, poll its status every 10 s with
		// progress, check free space, download the file over the database, then update the
		// configuration, store version and last sync, lower the dirty flag and notify
		// SwingSynchroEngineSynchronizeAsyncDidFinish. When any step fails while the session state
		// is still READY, it falls back to createNewDatabaseAsyncOperation; lack of space sets
		// ERROR and so prevents that fallback.
		boolean lDownloadDatabaseFailed = true;
		
		if(prepareNewDatabaseAsyncExists()) {
			SwingError lError = new SwingError();
			
			// Set the dirty flag : we start modifying the local database (actually, we will be erasing it and storing another one)
			setDirtyFlag(true);
			
			synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("App_SyncStatusPrepareNewDatabase", SwingLanguageKeys.App_SyncStatusPrepareNewDatabase));
			viewUpdateMessageUI();
			
			try {
				// Delete the old database file.
				database.dropDatabase();
				
				// The start call returns an identifier that the status polls below pass back.
				String lRandomFileID = sync.prepareNewDatabaseAsync(mainCompanyCode, session_ID, -1, lError);
				
				if(lError.getError() == null) {
					
					String[] lSuccessArray = { "false" };
					
					synchroSession.startDate = new Date();
					synchroSession.state = SwingSynchroSession.State.READY;
					synchroSession.synchroActionsCount = 0;
					// The progress total is set to 100 and later replaced by the total each status
					// reply carries.
					synchroSession.synchroActionsTotalCount = 100;
					
					incrementAction(0, null);
					
					boolean lAsyncResultError = false;
					
					// The loop continues while the first status element reads false; a null or
					// empty status array ends it.
					while (lSuccessArray != null && lSuccessArray.length > 0 && !SwingConvert.stringToBoolean(lSuccessArray[0])) {
						
						lSuccessArray = sync.prepareNewDatabaseAsyncStatus(mainCompanyCode, session_ID, lRandomFileID, lError);
						
						if(lError.getError() != null) {
							logProgress(stringWithException(lError.getError()));
							
							showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("App_mgSyncPrepareNewDatabaseError", SwingLanguageKeys.App_mgSyncPrepareNewDatabaseError));
							
							lAsyncResultError = true;
							break;
						} else if(lSuccessArray != null && lSuccessArray.length > 2) {
							int lCurrent = SwingConvert.stringToInteger(lSuccessArray[1]);
							int lTotal = SwingConvert.stringToInteger(lSuccessArray[2]);
							
							synchroSession.synchroActionsTotalCount = lTotal;
							
							incrementAction(lCurrent, null);
							viewUpdateProgressUI();
							
							// The 10 s pause separates status requests and is skipped once the
							// server reports completion.
							if(!SwingConvert.stringToBoolean(lSuccessArray[0])) {
								
								// Wait 10 seconds
								Thread.sleep(10 * 1000);
							}
						} else {
							
							// Wait 10 seconds
							Thread.sleep(10*1000);
						}
					}
					
					if(!lAsyncResultError) {
						incrementAction(synchroSession.synchroActionsTotalCount, null);
						viewUpdateProgressUI();
						
						// The fourth element identifies the file to download and the fifth gives
						// its size in bytes.
						if(lSuccessArray != null && lSuccessArray.length >= 5 && lSuccessArray[3] != null && !lSuccessArray[3].equals("00000000-0000-0000-0000-000000000000")) {
							long fileSize = SwingConvert.stringToLong(lSuccessArray[4]);
							// Unit text handed to the download for its progress display, chosen by
							// the user language setting.
							String unit = applicationParams.getParamWithCode("Main.UserLanguage", "EN").contentEquals("FR") ? "Mo" : "MB";
							boolean lEnoughSpace = true;
							
							// getAvailableBytes needs API level 18, so older devices skip the
							// space check.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
								//API 18
								File path = Environment.getDataDirectory();
								StatFs statFs = new StatFs(path.getPath());
								long availableSpace = statFs.getAvailableBytes();
								
								int freeSpaceRequired = 1 * 1024 * 1024; // arbitrary 1MB
								
								// The download is refused only when the file is larger than free
								// space plus 1 MB. Example: a 50 MB file with 48.5 MB free exceeds
								// 49.5 MB and is refused.
								if(fileSize > (availableSpace + freeSpaceRequired)) {
									// storage space is not enough
									synchroSession.state = SwingSynchroSession.State.ERROR;
									
									showErrorMessageWithDescription("Minimum of "+Formatter.formatFileSize(activity, fileSize)+" is required.", SwingLanguage.getInstance().getTextWithKey("App_mgSyncOutOfSpaceError", SwingLanguageKeys.App_mgSyncOutOfSpaceError));
									
									// Hide the message
									hideMessageUI();
									
									lEnoughSpace = false;
								}
							}
							
							if(lEnoughSpace) { // We have enough space to download database
								String lNewSqlitePath;
								
								synchroSession.synchroActionsCount = 0;
								// Download progress counts whole megabytes, e.g. 52428800 bytes
								// gives 50 steps.
								synchroSession.synchroActionsTotalCount = (int)((fileSize / 1024) / 1024);
								synchroSession.synchroInformation.replace(0, synchroSession.synchroInformation.length(), SwingLanguage.getInstance().getTextWithKey("App_SyncStatusDownloadNewDatabase", SwingLanguageKeys.App_SyncStatusDownloadNewDatabase));
								
								viewUpdateMessageUI();
								synchroSession.startDate = new Date();
								
								// Récuperer le fichier sqlite
								lNewSqlitePath = database.getDatabasePath();
								File lNewSqlitePathFile = new File(lNewSqlitePath);
								
								// The file is written to the database path itself, taking the
								// place of the dropped database.
								sync.downloadNewDatabase(this, mainCompanyCode, "DownloadNewDatabase",	lSuccessArray[3], lNewSqlitePathFile, session_ID, unit, lError);
								
								// On success the new file must open and the configuration update
								// must pass before the version and dates are stored; if either
								// fails, the download counts as failed and the fallback rebuild
								// runs.
								if(lError.getError() != null) {
									logProgress(stringWithException(lError.getError()));
									
									showErrorMessageWithException(lError.getError(), SwingLanguage.getInstance().getTextWithKey("App_mgSyncDownloadNewDatabaseError", SwingLanguageKeys.App_mgSyncDownloadNewDatabaseError));
								} else if(database.openDatabase() && updateConfiguration(true)) {
									// get the new database version and save it
									String newDatabaseVersion = dbVersionReadServer();
									if(newDatabaseVersion != null) {
										// The new database version will be saved in a file
										dbVersionWrite(newDatabaseVersion);
									}
									
									database.setDebugLog(true);
									
									database.closeDatabase();
									
									// Change last synchro type used and the synchronization date-time
									try {
										LocalDateTime now = LocalDateTime.now();
										
										DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
										String date_time_str = now.format(formatter);
										
										applicationParams.setParamWithCode("LastSyncDateTime", date_time_str);
										applicationParams.setParamWithCode("LastSyncType", String.valueOf(-1));
										applicationParams.updateFile();
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									// Release the dirty flag : the file is now valid
									setDirtyFlag(false);
									lDownloadDatabaseFailed = false;
								}
							}
						}
					}
				}
			} catch (Exception lEx) {
				// An exception, including an interrupted sleep, leaves lDownloadDatabaseFailed
				// true and so leads to the fallback below while the state is READY.
				lEx.printStackTrace();
			}
			
			if(!lDownloadDatabaseFailed) {
				performListener("SwingSynchroEngineSynchronizeAsyncDidFinish", null);
			}
		}
		
		if(lDownloadDatabaseFailed && synchroSession.state == SwingSynchroSession.State.READY) {
			// Fall back to the full database creation
			createNewDatabaseAsyncOperation();
		}
	}
	// ------------------------------------------------------------------------
	
	public void setListener(SwingSynchroEngineListener theListener)
	{
		// Must be set before any operation that notifies, since performListener hands this
		// reference to each selector.
		this.listener = theListener;
	}
	
	public String getSessionId() {
		return session_ID;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public void setActivity(Activity activity) {
		// Replaces the activity used for dialogs, UI-thread posting and network checks by this
		// engine.
		this.activity = activity;
	}
	
	public void updateUrl(String newUrl)
	{
		// Changes only the proxy's server URL; the stored Synchro.SyncUrl setting is left as it
		// is.
		this.sync.setServerUrl(newUrl);
	}
}
