/*
 * Translates text keys into strings for a language code through one shared instance whose caches
 * fill on first use of each code. Every getTextWith... method ends in getText, which calls
 * loadLanguageIfNecessary to fill a cache of database translation rows and a cache of
 * resource-file translations, then prefers the database value over the resource-file one. Resource
 * files are loaded through the context of the database given to setDatabase, so nothing loads
 * before it is set. queryColumnLngToTranslate runs the same lookup for a query column marked with
 * "lng:".
 */
package oblaVex.swingLanguage;

import android.content.Context;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.HashMap;
import java.util.Locale;

import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingRessource.SwingResourceLanguage;

public class SwingLanguage {
	
	private static SwingLanguage instance = null;
	/**
	 * Static and shared by every caller; it holds only the language part of the device locale,
	 * upper-cased, e.g. "FR" for a French locale.
	 */
	private static String codeLanguage = Locale.getDefault().getLanguage().toUpperCase();
	private HashMap<String,SwingResourceLanguage> dbResource = new HashMap<String,SwingResourceLanguage>();
	private HashMap<String,SwingResourceLanguage> rswResource = new HashMap<String,SwingResourceLanguage>();
	private SwingDatabase database;
	
	public static SwingLanguage getInstance(){
		if(instance == null){
			instance = new SwingLanguage();
		}
		return instance;
	}
	
	public String getTextWithKey(String key) {
		return getText(key, key +" : unavailable", codeLanguage);
	}
	
	public String getTextWithKey(String key, String defaultValue) {
		return getText(key, defaultValue, codeLanguage);
	}
	
	public String getTextWithKey(String key, SwingLanguageKeys defaultValue) {
		// In V4 the enum constant's name replaces the key argument.
		key = SwingMobileApplication.swingV4 ? defaultValue.name() : key;
		return getText(key, defaultValue.getDefaultTranslation(), codeLanguage);
	}

	public String getTextWithSpecificCodeLanguage(String key, String codeLanguage) {
		return getText(key, key +" : unavailable", codeLanguage);
	}
	
	public String getTextWithSpecificCodeLanguage(String key, String defaultValue, String codeLanguage) {
		return getText(key, defaultValue, codeLanguage);
	}
	
	/**
	 * Empty results count as missing, so a blank database translation falls through to the
	 * resource file and then to defaultValue.
	 */
	private String getText(String key, String defaultValue, String codeLanguage){
		if(SwingMobileApplication.debugDontTranslateText){
			return key;
		}
		if(key == null){
			return defaultValue == null ? "" : defaultValue;
		}
		String value = null;
		// May return a shorter code than it was given (e.g. "EN-US" becomes "EN" when only the
		// base resource file exists); the database lookup prefers the code as given.
		String resourceCode = loadLanguageIfNecessary(codeLanguage);
		// When the full code has no database rows, the shortened code's rows are used, and those
		// exist only if that code was requested on its own before.
		SwingResourceLanguage tmpRes = dbResource.containsKey(codeLanguage) ? dbResource.get(codeLanguage) : dbResource.get(resourceCode);
		if( tmpRes != null ){
			value = tmpRes.getDataByKey(key, "");
		}
		if(value == null || value.isEmpty()){
			tmpRes = rswResource.get(resourceCode);
			if(tmpRes != null){
				value = tmpRes.getDataByKey(key, "");
			}
		}
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	/**
	 * Returns the code as given, or, for a hyphenated code with no resource file, its part before
	 * the hyphen: "EN-US" becomes "EN" even when "EN" has no file either. Loads that return
	 * nothing are not cached, so they are retried on each call.
	 */
	private String loadLanguageIfNecessary(String codeLanguage) {
		// Read before the database may be dropped below, so resource files still load on the call
		// where opening fails.
		Context context = null;
		if(database != null){
			context = database.getDatabaseContext();
		}
		if(dbResource.containsKey(codeLanguage) == false){
			if(database != null && database.isOpen() == false){
				database.openDatabase();
			}
			if(database != null && database.isOpen() == false){
				// A database that stays closed after one open attempt is dropped, so
				// loadLanguageFromDatabase gets null; later calls then also have no context for
				// resource files.
				database = null;
			}
			loadLanguageFromDatabase(database, codeLanguage);
		}
		if(rswResource.containsKey(codeLanguage) == false && context != null){
			loadLanguageFromResourceFile(codeLanguage, context);
		}
		if(rswResource.containsKey(codeLanguage) == false && codeLanguage.length() > 2){
			String[] result = codeLanguage.split("-");
			if(result.length > 1){
				codeLanguage = result[0].toUpperCase();
				//test if code language without country code exists
				if(rswResource.containsKey(codeLanguage) == false && context != null){
					//try to load code language without country code in resource file
					loadLanguageFromResourceFile(codeLanguage, context);
				}
			}
		}
		return codeLanguage;
	}

	private void loadLanguageFromDatabase(SwingDatabase db, String codeLanguage) {
		// V4 reads the conftranslation table and older builds read the formtraduction table; only
		// a non-empty result is cached.
		if(db != null && ( db.tableExists("sw_data_conftranslation") || db.tableExists("sw_data_formtraduction") ) ){
			// escape quotes so the code cannot break out of the SQL literal
			String escapedCode = codeLanguage.replace("'", "''");
			String sql = "";
			if(SwingMobileApplication.swingV4){
				sql = "SELECT languageData FROM sw_data_conftranslation WHERE codeConftranslation = '"+escapedCode+"'";
			}else{
				sql = "SELECT langueData FROM sw_data_formtraduction WHERE codeFormtraduction ='"+escapedCode+"'";
			}
			SwingResourceLanguage tmpResource = new SwingResourceLanguage(sql, db);
			if(tmpResource.getSize() > 0){
				dbResource.put(codeLanguage, tmpResource);
			}
		}
	}

	private void loadLanguageFromResourceFile(String codeLanguage, Context context) {
		SwingResourceLanguage tmpResource = new SwingResourceLanguage(context, codeLanguage);
		if(tmpResource.getSize() > 0){
			rswResource.put(codeLanguage, tmpResource);
		}
	}
	
	public void clearAllLanguages(){
		dbResource.clear();
		rswResource.clear();
	}

	/**
	 * Works on field 1 of the current row. Example: a column named "lng:x:y|DE" splits on "|" into
	 * "lng:x:y" and "DE", and the three ":" parts mean field 2 holds the default, so field 1 is
	 * translated into DE; without the "lng:" prefix, field 1 is returned as is.
	 */
	public String queryColumnLngToTranslate(SwingDatabaseQuery lastQuery) {
		String columnName = lastQuery.columnNameAtIndex(1);
		if(containLngToTranslate(columnName)){
			String[] result = columnName.split("\\|");
			if(hasCodeLanguage(result)){
				return getLngValueWithCodeLanguage(lastQuery, result);
			}else{
				return getLngValue(lastQuery, result);
			}
		}else{
			return lastQuery.fieldValueAsStringAtIndex(1);
		}
	}
	
	public boolean containLngToTranslate(String columnName){
		return columnName.startsWith("lng:");
	}
	
	private boolean hasCodeLanguage(String[] result) {
		return result.length == 2;
	}

	private String getLngValue(SwingDatabaseQuery lastQuery, String[] result) {
		String key = lastQuery.fieldValueAsStringAtIndex(1);
		String defaultValue = key +" : unavailable";
		String[] values = result[0].split(":");
		if(hasDefaultValue(values)){
			defaultValue = lastQuery.fieldValueAsStringAtIndex(2);
		}
		return getTextWithKey(key, defaultValue);
	}

	private String getLngValueWithCodeLanguage(SwingDatabaseQuery lastQuery, String[] result) {
		String key = lastQuery.fieldValueAsStringAtIndex(1);
		String codeLanguage = result[1];
		String[] values = result[0].split(":");
		if(hasDefaultValue(values)){
			String defaultValue = lastQuery.fieldValueAsStringAtIndex(2);
			return getTextWithSpecificCodeLanguage(key, defaultValue, codeLanguage);
		}else{
			return getTextWithSpecificCodeLanguage(key, codeLanguage);
		}
	}

	private boolean hasDefaultValue(String[] values) {
		return values.length == 3;
	}

	public String getCodeLanguage() {
		return codeLanguage;
	}

	public void setCodeLanguage(String codeLanguage) {
		SwingLanguage.codeLanguage = codeLanguage;
	}
	
	public void setDatabase(SwingDatabase database){
		this.database = database;
	}

}
