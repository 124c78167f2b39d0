/*
 * Decides whether fingerprint login is offered by reading a security level from the local
 * database's base-variable table and caching it; when swingV4 is off the level is fixed to
 * Password and no query is made.
 */
package swingMain.classes;

import com.elratix.swingmobileengine.SwingMobileApplication;

import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingUtils.SwingConvert;

public class SwingAuthenticationSecurity {

	public enum Level {
		Undefined,
		Password,
		FingerprintUserChoice,
	}


	private SwingDatabase database;


	private Level level;
	/**
	 * Only Undefined triggers a query, so if the table is missing or the stored value converts to
	 * Undefined, every later call queries again.
	 */
	private Level getLevel() {
		if(level != Level.Undefined) return level;


		// The database is closed afterwards only if this method opened it, so a connection the
		// caller already had open stays open.
		boolean dbOpened	= database.isOpen();
		if(!dbOpened) 		database.openDatabase();

		if(database.isOpen() && database.tableExists("sw_data_basevariable")) {
			String rez = database.executeScalarQueryWithString("SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable LIKE 'mobileAuthenticationSecurityLevel'");

			level = SwingConvert.stringToAuthenticationSecurityLevel(rez);
		}
		if(!dbOpened) 		database.closeDatabase();

		return level;
	}

	public boolean useFingerprintAuthentication() {
		switch(getLevel()) {
			case FingerprintUserChoice:
				return true;

			case Undefined:
			case Password:
			default:
				return false;
		}
	}

	public SwingAuthenticationSecurity(SwingDatabase db) {
		database = db;

		level = SwingMobileApplication.swingV4? Level.Undefined : Level.Password;
	}

}
