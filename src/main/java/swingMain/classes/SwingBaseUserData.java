/*
 * Holds the logged-in user's identity and checks typed credentials against the local database. A
 * caller first stores company code, user name and plain password with setUserDataWithCompanyCode,
 * then calls authenticateUserWithDatabase, which on success fills the company, device, base-user,
 * language and supervisor fields from the first matching row. The device ID found there is the key
 * later used by the password and expiry updates. Two schemas are supported, chosen by
 * SwingMobileApplication.swingV4: the device/company tables when it is set and the user/societe
 * tables when it is not.
 */
package swingMain.classes;

import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingUtils.SwingConvert;

public class SwingBaseUserData {

	private String companyCode;
	private int companyID;
	private String companyName;
	private int    	deviceId;

	private String baseUserId;
	private String baseUserTreeId;
	private String codeBaseUser;
	private String codeLanguage;

	//user login 
	private String userName;
	private String userPassword;

	//base user 
	private boolean isSupervisor;
	private boolean structureNav;

	public boolean authenticateUserWithDatabase(SwingDatabase localDb)
	{
		// Each of the three values must already be set; a null one throws NullPointerException
		// here, while an empty one makes the login fail without a query.
		if(companyCode.length() == 0 || userName.length() == 0 || userPassword.length() == 0) {
			return false;
		}

		String queryComment = "SELECT u.device_ID, u.baseUser_ID, s.company_ID, s.companyCode, s.name AS companyName, r.CodeBaseuser, r.supervisor AS isSupervisor, r.baseusertree_ID, " +
				"r.structureNav, l.codeLanguage FROM sw_sys_device AS u " +
				"INNER JOIN sw_sys_company AS s ON s.company_ID = u.company_ID " +
				"LEFT JOIN sw_sys_language AS l ON l.language_ID = u.language_ID " +
				"LEFT JOIN sw_data_baseUser AS r ON r.baseuser_ID = u.baseuser_ID " +
				"WHERE u.name LIKE ? AND u.password LIKE ?";
		// In the older schema the company code is a query filter and columns are aliased to the
		// newer names so one reading block serves both; in the newer schema the company code is
		// not filtered but read back from the matched row.
		if(!SwingMobileApplication.swingV4)
			queryComment = "SELECT u.user_ID AS device_ID, u.representant_ID AS baseuser_ID, s.societe_ID AS company_ID, s.nom AS companyName, r.codeRepresentant AS CodeBaseuser, " +
					"r.superviseur AS isSupervisor, r.structurecom_ID AS baseUserTree_ID, r.structureNav, l.codeLangue AS codeLanguage FROM sw_sys_user AS u " +
					"INNER JOIN sw_sys_societe AS s ON s.societe_ID = u.societe_ID " +
					"LEFT JOIN sw_sys_langue AS l ON l.langue_ID = u.langue_ID " +
					"LEFT JOIN sw_data_representant AS r ON r.representant_ID = u.representant_ID " +
					"WHERE u.nom LIKE ? AND u.passwd LIKE ? AND s.codeSociete LIKE ?";

		SwingDatabaseQuery query = localDb.databaseQueryFactory();
		query.prepareQuery(queryComment);
		query.addParamStringAtIndex(0, userName);
		// Stored passwords are compared as the MD5 hash of the typed password, so the plain text
		// is not placed in the query.
		query.addParamStringAtIndex(1, SwingConvert.stringToMD5HashString(userPassword));
		if(!SwingMobileApplication.swingV4)
			query.addParamStringAtIndex(2, companyCode);

		SwingDataTable dt = query.executeAdapterQuery();

		if(dt == null || dt.rows.size() <= 0) {
			return false;
		}

		// Only the first row is used when several devices match.
		SwingDataRow row = dt.rows.get(0);
		try {
			//user_id
			deviceId 		= row.fieldValueAsIntegerByName("device_ID");

			//company id name code
			companyID 		= row.fieldValueAsIntegerByName("company_ID");
			baseUserId 		= row.fieldValueAsStringByName("baseuser_ID");
			companyName 	= row.fieldValueAsStringByName("companyName");

			//base user 
			isSupervisor 	= row.fieldValueAsBooleanByName("isSupervisor", false);
			structureNav 	= row.fieldValueAsBooleanByName("structureNav", false);

			//language
			codeLanguage 	= row.fieldValueAsStringByName("codeLanguage", "EN");

			codeBaseUser 	= row.fieldValueAsStringByName("CodeBaseuser");

			//baseUserTree
			baseUserTreeId 	= row.fieldValueAsStringByName("baseusertree_ID");

			if(SwingMobileApplication.swingV4)
				companyCode = row.fieldValueAsStringByName("companyCode");

		} catch (Exception e) {
			// Fields assigned before the failing read keep their new values even though false is
			// returned.
			Log.e("SwingMobile", "[SwingBaseUserData]{authenticateUserWithDatabase} exception throwed when trying to save user data : " + e.getMessage());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void setUserDataWithCompanyCode(String pCompanyCode, String pUserName, String pUserPassword) {
		companyCode = pCompanyCode;
		userName = pUserName;
		userPassword = pUserPassword;
	}

	public boolean updateUserPassword(String newPassword, String newPasswordExpiry, SwingDatabase localDb) {
		// The expiry column may be absent, so its presence decides both the SQL text and how many
		// parameters are bound; the table checked follows the same schema switch as the update.
		boolean columnExists = localDb.columnExists("passwordExpiry", SwingMobileApplication.swingV4?"sw_sys_device":"sw_sys_user");
		
		String queryComment = "UPDATE sw_sys_device SET password = ?" + (!columnExists?"":", passwordExpiry = ?") + " WHERE device_ID = ?";
		if(!SwingMobileApplication.swingV4)
			queryComment = "UPDATE sw_sys_user SET passwd = ?" + (!columnExists?"":", passwordExpiry = ?") + " WHERE user_ID = ?";
		
		String passwordHash = SwingConvert.stringToMD5HashString(newPassword);
		// The literal text null, in any letter case, stores SQL NULL; any other value is parsed
		// and reformatted as date-time text. A null reference throws here.
		String expiry = newPasswordExpiry.equalsIgnoreCase("null") ? null : SwingConvert.dateTimeToString(SwingConvert.stringToDateTime(newPasswordExpiry));
		
		SwingDatabaseQuery query = columnExists?
				localDb.databaseQueryFactoryWithQuery(queryComment, passwordHash, expiry, SwingConvert.integerToString(deviceId))
				: localDb.databaseQueryFactoryWithQuery(queryComment, passwordHash, SwingConvert.integerToString(deviceId))
				;
		// Only the stored hash changes; the userPassword field keeps its previous value until
		// setUserPassword is called.
		return query.executeNonQuery();
	}

	/**
	 * Writes to sw_sys_device by device_ID whatever the schema flag; a null or empty expiry stores
	 * SQL NULL, and the execution result is discarded.
	 */
	public void updatePasswordExpiry(String passwordExpiry, SwingDatabase localDb) {
		SwingDatabaseQuery query = localDb.databaseQueryFactory();
		query.prepareQuery("UPDATE sw_sys_device SET passwordExpiry = ? WHERE device_ID = ?");

		if(passwordExpiry == null || passwordExpiry.isEmpty()) {
			query.addParamNullAtIndex(0);
		} else {
			query.addParamStringAtIndex(0, SwingConvert.dateTimeToString(SwingConvert.stringToDateTime(passwordExpiry)));
		}
		query.addParamIntegerAtIndex(1, deviceId);
		query.executeNonQuery();
	}

	public void setCompanyID(int pCompanyID) {
		companyID = pCompanyID; 
	}
	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyCode(String pCompanyCode) { 
		companyCode = pCompanyCode;
	}
	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyName(String pCompanyName) {
		companyName = pCompanyName;
	}
	public String getCompanyName() {
		return companyName;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getUserName() {
		return userName;
	}
	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String password) {
		userPassword = password;
	}

	public String getBaseUserId() {
		return baseUserId;
	}

	public String getCodeBaseUser() {
		return codeBaseUser;
	}

	public String getBaseUserTreeId() {
		return baseUserTreeId;
	}
    
	public boolean isStructureNav(){
		return structureNav;
	}
 	
	public boolean isSupervisor() {
		return isSupervisor;
	}
	
	public String getCodeLanguage() {
		return codeLanguage;
	}
	public void setCodeLanguage(String pCodeLanguage) {
		codeLanguage = pCodeLanguage;
	}

	public SwingBaseUserData() {}	
}
