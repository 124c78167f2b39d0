package oblaVex.swingDatabase;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * <p>Class :  SwingDatabase</p>
 * <p>Super class : none</p>
 * <p>Description : class used to manage a SQLite database</p>
 *
 */
public class SwingDatabase 
{
	/**
	 * Constants
	 */
	private static final int BLOB_MAX_SIZE 	=  1024 * 1024;
	/**
	 * Alias of the attached config database, used in ATTACH, DETACH and table prefixes.
	 */
	public static final String SCHEMA_NAME			= "config";
	
	/**
	 * Variables
	 */
	private java.lang.String databaseName;
	private java.lang.String databasePath;
	private java.lang.String databaseConfigFilepath;
	private Context dataContext;
	private SQLiteDatabase database;
	private boolean isOpen;
	private String lastSqlError;
	private boolean debugLog;

	// overload feature
	private boolean configDatabaseAttached = false;
	/**
	 * Names of config tables that replaced main tables. The list is filled on attach and consulted
	 * by getPrefixForTable.
	 */
	private List<String> overloadedTables = new ArrayList<String>();
	private boolean shellElementHasBackgroundColor = false;
	
	/**
	 * Initialize the database
	 */
	public SwingDatabase(Context dataContext, java.lang.String databaseName, SwingApplication app)
	{
		this.dataContext = dataContext ;
		this.databaseName = databaseName;
		// construct the database Path
		this.databasePath = SwingFile.pathInDocumentsWithFileName(databaseName, app, dataContext);
		this.databaseConfigFilepath = SwingFile.pathInDocumentsWithFileName(this.databaseName, "Config", app, dataContext);
		this.isOpen = false;
		this.lastSqlError = null;
		this.debugLog = true;
	}
	
	/**
	 * Open the database
	 * @return true if successfully openned
	 */
	public boolean openDatabase()
	{	
		// On an already open database this does nothing and returns true.
		if (!isOpen)
		{	
			try
			{
				lastSqlError = null;
				//We create the database
				database = SQLiteDatabase.openOrCreateDatabase(this.databasePath, null);	
				isOpen = database.isOpen();
				if (isOpen)
				{	
					// Config is attached before the column check because columnExists reads from
					// the config schema when sw_data_confitem is overloaded there.
					attachConfigDatabase();
					if (SwingMobileApplication.swingV4)
					{
						shellElementHasBackgroundColor = this.columnExists("backgroundColor", "sw_data_confitem");
					}
				}
			}
			catch (SQLiteException sqlError)
			{
				lastSqlError = SwingDebug.getExceptionShortMsg(sqlError);
				// post error message on UI Thread
				postErrorMessageOnUIThread(this.dataContext.getResources().getString(R.string.swingmobile_app_name), "[Database]{openDatabase} unable to open : "  + databasePath);
				Log.e("SwingMobile", "[SwingDatabase]{openDatabase} unable to open : "  + databasePath + " error throwed : " + sqlError.getMessage());
				isOpen = false;
			}	
		}	
		return isOpen;
	}
	
	/**
	 * If the config database file is here, we try to attach it
	 */
	public void attachConfigDatabase()
	{
		// does the config database exists ?
		if (SwingFile.fileExists(this.databaseConfigFilepath))
		{
			// When config is already attached, the drop step is skipped too and overloadedTables
			// is left as it is.
			if (!isDatabaseAttached(SwingDatabase.SCHEMA_NAME))
			{	
				// The drop step fills overloadedTables, and getPrefixForTable relies on that list
				// to send queries to the config copy.
				attachDatabase(this.databaseConfigFilepath, SwingDatabase.SCHEMA_NAME);
				dropOverloadedTablesInMainDatabase();
			}
			configDatabaseAttached = true;
		}		
	}
	
	/**
	 * Detach config database if it has been attached
	 */
	public void detachConfigDatabase()
	{
		if(isDatabaseAttached(SwingDatabase.SCHEMA_NAME) )
			detachDatabase(SwingDatabase.SCHEMA_NAME);
		configDatabaseAttached = false;
	}

	/**
	 * Close the database
	 * @return
	 */
	public boolean closeDatabase()
	{
		if (isOpen)
		{
			// Config is detached and configDatabaseAttached is reset before closing, so a later
			// open attaches it again.
			detachConfigDatabase();
			database.close();
			isOpen = database.isOpen();
			SQLiteDatabase.releaseMemory();
			database = null;
		}
		// This returns the state after closing, so false means closed, the opposite sense of
		// openDatabase's result.
		return isOpen;
	}
	
	/**
	 * Drop the database
	 * @return true if successfully dropped
	 */
	public boolean dropDatabase()
	{
		boolean dropSuccess = false;
		//We close the database
		closeDatabase();
		// The database is closed first so the files are not removed while a handle is open. The
		// result reflects only the main file, not the config file.
		if (SwingFile.fileExists(this.databaseConfigFilepath))
		{
			File configDatabaseFile = new File(this.databaseConfigFilepath);
			if (configDatabaseFile != null)
			{
				configDatabaseFile.delete();
			}
		}
		if (SwingFile.fileExists(getDatabasePath())){
			//get the database file
			File databaseFile = new File(getDatabasePath());
			if (databaseFile != null){
				//Delete the database file
				dropSuccess = databaseFile.delete(); 
			}
		}
		return dropSuccess;
	}

	public boolean isShellElementHasBackgroundColor() {
		return shellElementHasBackgroundColor;
	}

	/**
	 * Return a SwingDatabaseQuery object with configuration parameter set
	 * @return
	 */
	public SwingDatabaseQuery databaseQueryFactory()
	{
		return new SwingDatabaseQuery(this, dataContext, debugLog);
	}
	
	/**
	 * Construct a SwingDatabaseQuery and execute it
	 * @param queryString
	 * @param queryParameterValues
	 * @return
	 */
	public SwingDatabaseQuery databaseQueryFactoryWithQuery(String queryString, String... queryParameterValues)
	{
		SwingDatabaseQuery permanentQuery = this.databaseQueryFactory();
		permanentQuery.prepareQuery(queryString);
		
		// parameter value
		int parameterCount = queryParameterValues.length;
		// Values are bound as strings at 0-based positions in argument order. The caller closes
		// and deallocs the returned query, as the methods here do.
		if ( parameterCount > 0)
		{
			for (int i = 0; i < parameterCount; i++)
			{
				permanentQuery.addParamStringAtIndex(i, queryParameterValues[i]);
			}
		}
		
		return permanentQuery;
	}
	
	/**
	 * Execute a query directly on the database
	 * @param sqlQuery
	 * @return true if successfully executed
	 */
	public boolean executeNonQueryWithString(String sqlQuery)
	{
		boolean executionSuccess = true;
		try 
		{
			// A SQLException becomes a false result plus an error message, while other exceptions
			// propagate.
			database.execSQL(sqlQuery); 
		}
		catch (SQLException customException)
		{
			customException.printStackTrace();
			// post error message on UI
			postErrorMessageOnUIThread(this.dataContext.getResources().getString(R.string.swingmobile_app_name), "[Database]{executeNonQueryWithString} SQLException : "  + customException.toString());
			executionSuccess = false;
		}
		return executionSuccess ;
	}
	
	/**
	 * Execute a scalar query
	 * @param query
	 * @return the scalar value requested
	 */
	public String executeScalarQueryWithString(String query)
	{
		//Creation du DatabaseQuery
		String valueQuery = null;
		try 
		{
			// Returns null when preparing fails, when no row comes back, or when SQLite throws.
			// Only column 0 of the first row is read.
			SwingDatabaseQuery permanentQuery = new SwingDatabaseQuery(this, dataContext, debugLog);
			// prepare and execute request to get value
			boolean querySuccess = permanentQuery.prepareQuery(query);
			if (querySuccess)
			{
				// Do we have a result
				if (permanentQuery.fetchQuery())
				{
					// get value at index 0 (only one field available)
					valueQuery = permanentQuery.fieldValueAsStringAtIndex(0);
				}
				// close Request
				permanentQuery.closeQuery();
			}
			// delete object
			permanentQuery.dealloc();
		}
		catch (SQLiteException noRecord )
		{
			Log.e("SwingMobile", "[Database]{executeScalarQueryWithString}" + noRecord.toString());
			postErrorMessageOnUIThread(this.dataContext.getResources().getString(R.string.swingmobile_app_name), "[Database]{executeScalarQueryWithString} SQLException");
		}
	    // returns result
	    return valueQuery;
	}
	
	/**
	 * Execute a Select query
	 * @param selectQuery
	 * @return a SwingDataTable with results
	 */
	public SwingDataTable executeAdapterQueryWithString(String selectQuery)
	{
		SwingDatabaseQuery permanentQuery = new SwingDatabaseQuery(this, dataContext, debugLog);
		// prepare and execute request to get value
		SwingDataTable result = null;
		boolean querySuccess = permanentQuery.prepareQuery(selectQuery);
		if (querySuccess)
		{
			result = permanentQuery.executeAdapterQuery();
		}
		// delete object
		permanentQuery.dealloc();
		
		return result;
	}
	
	/**
	 * Load a file queries
	 * @param queryFile
	 * @return true if successfully executed
	 */
	public boolean loadSqlFile(String queryFile)
	{
		//Initialisation 
		boolean resume = false;
		File file = new File(queryFile);
	
		// if databaseQuery available
		if (isOpen)
		{
			String fileContent = null;
			try
			{
				fileContent = readFileContent(file);
			}
			catch (IOException iOException)
			{
				Log.e("SwingMobile", "[SwingDatabase]{loadSqlFile} " + SwingDebug.getExceptionShortMsg(iOException));
			}
			// execute sql Query file against database, one statement at a time (execSQL runs only the first)
			if (fileContent != null && loadSqlQueries(fileContent, false))
			{	
				// commit transaction
				if (commitTransaction())
				{
					resume = true;
				}
			}
		}
	    return resume;
	}
	
	private static String readFileContent(File file) throws IOException
	{
		StringBuilder content = new StringBuilder();
		BufferedReader br = new BufferedReader(new FileReader(file));
		try
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				content.append(line).append('\n');
			}
		}
		finally
		{
			br.close();
		}
		return content.toString();
	}
	
	
	/**
	 * Execute queries from a string that can be splitted
	 * @param queriesAsString
	 */
	public boolean loadSqlQueries(String queriesAsString, boolean transactionMode)
	{
		boolean executionSuccess = true;
		// Lines are joined with a newline, and a statement runs once its line contains ';'.
		// Example: "INSERT INTO t" and "VALUES (1);" run as one statement over two lines. A ';'
		// inside a string literal also ends the statement. Text after the last ';' never runs.
		String[] queries = queriesAsString.split("\n");
		String sqlQuery = "";
		if (transactionMode)
		{
			this.beginTransaction();
		}
		for (String line : queries)
		{
			sqlQuery += line + "\n";
			if (line.indexOf(';') >= 0)
			{
				// A failing statement shows an error but does not stop the loop or change the
				// returned value.
				this.executeNonQueryWithString(sqlQuery);
				sqlQuery = "";
			}
		}
		if (transactionMode)
		{
			this.commitTransaction();
		}
		return executionSuccess;
	}

	/**
	 * Start a transaction
	 * @return true if successfully started
	 */
	public boolean  beginTransaction()
	{
		return executeNonQueryWithString("BEGIN;");
	}
	
	/**
	 * Validate a transaction
	 * @return true if successfully executed
	 */
	public boolean  commitTransaction()
	{
		return executeNonQueryWithString("COMMIT;");
	}
	
	/**
	 * Reset a transaction
	 * @return true if successfully executed
	 */
	public boolean  rollbackTransaction()
	{
		return executeNonQueryWithString("ROLLBACK;");
	}

	/**
	 * Count the number of modifications
	 * @return the numbers of modified rows
	 */
	public int modifiedRowsCount() 
	{
		// Stays -1 when no row is returned. changes() counts the rows touched by the most recent
		// INSERT, UPDATE or DELETE on this connection.
		int modificationCount = -1;
		String selectQuery = "SELECT changes() AS changes"; 
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				modificationCount =  cursor.getInt(0);
			}
		}
		cursor.close();
		return modificationCount;
	}
	

	/**
	 * Convert a string into a SQL formatted string, depending on a SwingDbDataType
	 * @param valueAsString
	 * @param dataType
	 * @return the formatted string
	 */
	public static String getSQLFormattedStringWithStringValue(String valueAsString, SwingDbDataType dataType)
	{
		// Empty input, like an unmatched type, gives "NULL". Example: Varchar O'Neil becomes
		// 'O''Neil'. Bool TRUE or 1 becomes 1, anything else 0.
		String formattedValue = "NULL";
		if (valueAsString.length() != 0)
		{
			if (dataType == SwingDbDataType.Varchar || dataType == SwingDbDataType.Text)
			{
				// Correction sur les simples quotes
				valueAsString = valueAsString.replaceAll("'", "''");
				// the return value formatted like 'My value'
				formattedValue =  "'" + valueAsString + "'";
			}
			// integer
			else if (dataType == SwingDbDataType.Integer)
			{
				formattedValue = valueAsString;
			}
			// datetime
			else if (dataType == SwingDbDataType.DateTime)
			{
				String dateTime = "'" + valueAsString + "'";
				formattedValue = dateTime;	
			}
			// double
			else if (dataType == SwingDbDataType.Double)
			{
				formattedValue = valueAsString;
			}
			// boolean
			else if (dataType == SwingDbDataType.Bool)
			{
				if (valueAsString.compareToIgnoreCase("true") == 0 || valueAsString.compareTo("1") == 0)
				{
					formattedValue = "1";
				}
				else
				{
					formattedValue = "0";
				}
			}
			// Blob
			else if (dataType == SwingDbDataType.Blob)
			{
				formattedValue = "x'" + valueAsString + "'"; // All this Blob has to be written in end of function
			}
		}
		return formattedValue;
	}
	
	/**
	 * Convert a generic object into a SQL formatted string, depending on a SwingDbDataType
	 * @param objectValue
	 * @param dataType
	 * @return the formatted string
	 */
	public static String getSQLFormattedStringWithValue(Object objectValue, SwingDbDataType dataType)
	{
		String formattedValue = "NULL";
		
		if (objectValue == null)
		{
			return formattedValue;
		}
		
		// string
		if (dataType == SwingDbDataType.Varchar || dataType == SwingDbDataType.Text)
		{
			// Correction sur les simples quotes
			formattedValue =  "'" + objectValue.toString().replaceAll("'", "''") + "'";
		}
		// integer
		else if (dataType == SwingDbDataType.Integer)
		{
			formattedValue = objectValue.toString();
		}
		// datetime
		else if (dataType == SwingDbDataType.DateTime)
		{
			// A DateTime value that is neither a Date nor a String yields Java null, not the text
			// NULL.
			String string2Format = null;

			if (objectValue.getClass().equals(Date.class))
			{
				Date dateResult = (Date) objectValue;
				string2Format = SwingConvert.dateTimeToString(dateResult);
			}
			else if (objectValue.getClass().equals(String.class))
			{
				string2Format = (String) objectValue;
			}
			
			// date string 
			if (string2Format != null)
			{
				formattedValue = "'" + string2Format + "'";	
			}
			else
			{
				// unsupported date object
				formattedValue = null;
			}
		}
		// double
		else if (dataType == SwingDbDataType.Double)
		{
			// Double and Bool values must already be Strings, since any other type fails the cast.
			String objectAsString = (String)objectValue;
			formattedValue = objectAsString;
		}
		// boolean
		else if (dataType == SwingDbDataType.Bool)
		{
			String objectAsString = (String)objectValue;
			if ( objectAsString.equalsIgnoreCase("true") || objectAsString.equalsIgnoreCase("1") )
			{
				formattedValue = "1";
			}
			else
			{
				formattedValue = "0";
			}
		}
		else if (dataType == SwingDbDataType.Blob)
		{
			// we need to clone it because here buffer can be dealloc
			byte[] binaryData = ((byte[])objectValue).clone();
			
			formattedValue = new String("x'");
			
			// %02X prints each byte as two unsigned hex digits, so bytes {0x0A, -1} give x'0AFF'.
			for (byte oneByte : binaryData)
			{
				formattedValue += String.format("%02X",oneByte);
			}
			
			// All this Blob has to be written in end of function
			formattedValue += "'";
		}

		return formattedValue;
	}
	
	
	/**----------------------------------------------------------------
	 * Name   		: getBlob                                        
	 * Description  : allows loading Blob data from database by using SUBSTR() function
	 * Parameters  	:                                                
	 * Returns      : byte[] containing all data                                                  
	 *-----------------------------------------------------------------*/
	public byte[] getBlobByChunks(String table, String blobColumnName, String condition,
			String orderBy, String...parameters)
	{		
		// This query is used to get size of Blob
		String sqlquery =	"SELECT LENGTH(" + blobColumnName +") AS blob_length " +
							"FROM " + table + " " +
							"WHERE "+ condition +" " +
							"ORDER BY " + orderBy;
		
		SwingDatabaseQuery query =  databaseQueryFactoryWithQuery(sqlquery, parameters);

		int totalSize = 0;
		byte[] blobData = null;
		
		// Only the first row in orderBy order is measured. The chunk queries repeat the same
		// condition and order so they read that same row.
		if (query.fetchQuery())
		{
			totalSize =  query.fieldValueAsIntegerByName("blob_length");
			query.closeQuery();
			
			// A zero length leaves the result null rather than an empty array, and so does a
			// missing row.
			if (totalSize > 0)
			{
				// We know size of data so we are not limited by grouping data
				// with GROUP_CONCAT()
				blobData = executeSubQuerysForBlobByChunks(table, blobColumnName, condition, orderBy, totalSize, parameters);
			}
		}
		
		query.closeQuery();
		return blobData;
	}
	
	private byte[] executeSubQuerysForBlobByChunks(String table, String blobColumnName, String condition,
			String orderBy, int totalSize, String...parameters)
	{
		Log.i("SwingMobile", "[SwingDatabase]{executeSubQuerysForBlobByChunks()} Loading " + blobColumnName +
				" totalSize " + totalSize + " bytes with chunks");

		byte[] data = new byte[totalSize];

		// SUBSTR positions are 1-based. A 2.5 MiB blob (2621440 bytes) is read in three calls
		// starting at 1, 1048577 and 2097153, each asking for at most BLOB_MAX_SIZE bytes.
		int start = 1;
		int index = 0;

		while ( index < totalSize )
		{
			String sqlquery =
					"SELECT SUBSTR(" + blobColumnName + ", ?, ?) as dataPart " +
							"FROM " + table + " " +
							"WHERE " + condition + " " +
						    "ORDER BY " + orderBy;

			// The two SUBSTR placeholders come first in the statement text, so start and length
			// are bound ahead of the caller's condition parameters.
			String[] subQueryParams = new String[parameters.length + 2];
			subQueryParams[0] = String.valueOf(start);
			subQueryParams[1] = String.valueOf(BLOB_MAX_SIZE);
			System.arraycopy(parameters, 0, subQueryParams, 2, parameters.length);

			SwingDatabaseQuery query = null;
			try
			{
				query = databaseQueryFactoryWithQuery(sqlquery, subQueryParams);

				if (query.fetchQuery())
				{
					byte[] dataPart = query.fieldValueAsBlobByName("dataPart");
					System.arraycopy(dataPart, 0, data, index, dataPart.length);
					// Both cursors advance by the bytes actually returned, so a short chunk is
					// continued from where it ended.
					start += dataPart.length;
					index += dataPart.length;
				}
				else
				{
					throw new Exception("Missing data for getting blob by chunks with " + blobColumnName);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;

			}
			finally
			{
				if (query != null)
				{
					query.closeQuery();
					query.dealloc();
				}
			}
		}

		return data;
	}
	
	/***
	 * Create a dirty.flag in the database folder to say the db is dirty
	 * @param dirtyFlag
	 * @throws IOException
	 */
	public void dirtyFlagOnOff(boolean dirtyFlag) throws IOException
	{
		String sourceFullPath = dirtyFlagFileName();

		String content = "";
		
		// Off writes an empty file rather than deleting it. On writes a space and a timestamp, so
		// the first line is non-empty.
		if ( dirtyFlag )
		{
			content = " " + SwingConvert.dateTimeToString(new Date());
		}
		
		FileOutputStream fileOutputStream = new FileOutputStream(sourceFullPath);
		fileOutputStream.write(content.getBytes());
		fileOutputStream.close();
	}
	
	/***
	 * Says whether the dirtyf.flag is set
	 * @return
	 */
	public boolean dirtyFlagIsOn()
	{
		// if file does not exist assume this false and return false
		String dirtyFlagFilePath = dirtyFlagFileName();
		
		if ( !SwingFile.fileExists(dirtyFlagFilePath) )
		{
			return false;
		}
		
		String line = "";
		
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(dirtyFlagFilePath), 8192);
			line = br.readLine();
			br.close();
		}
		catch (IOException iOException)
		{
			Log.e("SwingMobile", "[SwingDataBase]{dirtyFlagIsOn} " + SwingDebug.getExceptionShortMsg(iOException));
		}
		
		// An empty file yields a null first line and reads as off. A read error also reads as off.
		if ( line != null && !line.isEmpty() )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * says wether this table exits
	 * @param tableName
	 * @return
	 */
	public boolean tableExists(String tableName)
	{
		// This reads the config schema's sqlite_master when the table is overloaded there, so
		// existence follows the copy that queries will use.
		String query = "SELECT name FROM " + getPrefixForTable(tableName) + "sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE";
		SwingDatabaseQuery permanentQuery =  databaseQueryFactoryWithQuery(query, tableName);
		boolean returnValue = permanentQuery.fetchQuery();
		permanentQuery.closeQuery();
		permanentQuery.dealloc();
		
		return returnValue;
	}
	
	/**
	 * says whether this column name exits in the table
	 * @param columnName
	 * @param table
	 * @return
	 */
	public boolean columnExists(String columnName, String table)
	{
		SwingDatabaseQuery permanentQuery;
		boolean foundColumn = false;
		if ( tableExists(table) )
		{		
			String queryString = String.format("PRAGMA " + getPrefixForTable(table) + "table_info( %s )",table);
			permanentQuery = databaseQueryFactoryWithQuery(queryString);
			
			while ( permanentQuery.fetchQuery() )
			{
				String fieldName = permanentQuery.fieldValueAsStringByName("name");
				
				if ( fieldName.equalsIgnoreCase(columnName) ) 
				{
					foundColumn = true;
					break;
				}
			}
			permanentQuery.closeQuery();
			permanentQuery.dealloc();
		}
		
		return foundColumn;
	}
	
	/*
	 * Methods 
	 */

	/**
	 * Returns true if this id seems valid
	 * @param id
	 * @return
	 */
	public boolean isValidID(String id)
	{
		if (SwingMobileApplication.swingV4)
		{
			// V4 accepts any non-empty id. Otherwise the id must be exactly 16 characters long.
			return !(id == null || id.isEmpty());
		}
		else		
		{
			return !(id == null || id.isEmpty() || id.length() != 16);
		}
	}
	
	/**
	 * Switch on/off the debug logs
	 * @param logState
	 */
	public void setDebugLog(boolean logState)
	{
		debugLog = logState;
	}
		
	/*
	 * Getters and setters
	 */
	
	private String dirtyFlagFileName()
	{
		// The flag file is the database path plus ".flags", so app.db gives app.db.flags.
		return getDatabasePath() + ".flags";
	}
	
	
	/**
	 * Returns the name of the database
	 * @return
	 */
	public String getDatabaseName() 
	{
		return databaseName;
	}
	
	/**
	 * Returns the path of the database file
	 * @return
	 */
	public String getDatabasePath() 
	{
		return databasePath;
	}
	
	/**
	 * Returns whether this database is open
	 * @return
	 */
	public boolean isOpen()
	{
		return isOpen;
	}
	
	/**
	 * Returns the last error triggered by the SQL Manager
	 * @return
	 */
	public String getLastSqlError()
	{
		return lastSqlError;
	}
	
	/**
	 * Returns the context of this database
	 * @return
	 */
	public Context getDatabaseContext()
	{
		return dataContext;
	}
	
	/**
	 * Returns the SQLiteDatabase of this database 
	 * @return
	 */
	public SQLiteDatabase getDatabase()
	{
		return database;
	}	
	
	/**
	 * Display an error message box on UI Thread
	 * @param msgBoxTitle
	 * @param msgBoxMessage
	 */
	public void postErrorMessageOnUIThread(final String msgBoxTitle, final String msgBoxMessage) 
	{
		// don't show any message when activity is finishing
		if(!((Activity)dataContext).isFinishing())
		{
			// dataContext must be an Activity for the cast above. When shouldHandleScriptException
			// returns true, nothing is recorded or shown. The last error is stored even when unit
			// tests suppress the dialog.
			if (SwingMobileApplication.shouldHandleScriptException(msgBoxMessage)) return;
			
			SwingMobileApplication.getDebug().setLastError(msgBoxMessage);
			if(!SwingMobileApplication.getDebug().isUnitTestActive())
				SwingMessageBox.showInfoMessage(msgBoxTitle, msgBoxMessage, dataContext);
		}
	}
	
	/**
	 * Replace the older object if necessary by this one
	 * @param activity
	 */
	public void setActivity( Activity activity )
	{
		this.dataContext = activity;
	}
	
	public String getDatabaseConfigFilePath()
	{
		return this.databaseConfigFilepath;
	}
	
	public boolean isOverloadsAvailable() {
		return configDatabaseAttached;
	}
	
	public String getConfigSchemaName()
	{
		if (configDatabaseAttached)
		{
			return SwingDatabase.SCHEMA_NAME + ".";
		}
		else
		{
			return "";
		}
	}
	
	public void attachDatabase(String databaseFilePath, String attachedDatabasePrefix)
	{
		// The path is put inside single quotes without escaping, so it must not itself contain a
		// single quote.
		String attachDatabaseQuery = String.format("ATTACH '%s' AS %s", databaseFilePath, attachedDatabasePrefix);
		this.database.execSQL(attachDatabaseQuery);
	}
	
	public void detachDatabase(String attachedDatabasePrefix)
	{
		String detachDatabaseQuery = String.format("DETACH %s", attachedDatabasePrefix);
		this.database.execSQL(detachDatabaseQuery);
	}
	
	public boolean isDatabaseAttached(String attachedDatabasePrefix)
	{
		boolean isAttached = false;
        //look for all attached databases
        String sql = "PRAGMA database_list";
        Cursor c = this.database.rawQuery(sql, null);
        if (c != null)
        {
            // iterate through all attached databases to see if one has the supplied "attachedDatabasePrefix" as name
            if (c.moveToFirst())
            {
                do
                {
                    String dbName = c.getString(1);
                    if(dbName.compareTo(attachedDatabasePrefix) == 0)
                    {
                    	isAttached = true;
                    	break;
                    }
                }
                while (c.moveToNext());
            }
            c.close();
        }
        return isAttached;
	}
	
	public void dropOverloadedTablesInMainDatabase()
	{
		if(isDatabaseAttached(SwingDatabase.SCHEMA_NAME))
		{
	        // String.format turns each %% into %. In LIKE, _ also matches any single character, so
	        // these patterns are looser than the literal prefixes.
	        String tableSql = String.format("SELECT tbl_name FROM %s.SQLITE_MASTER WHERE type = 'table' AND ( tbl_name LIKE 'sw_sys_%%' OR tbl_name LIKE 'sw_data_%%' ) ORDER BY tbl_name", SwingDatabase.SCHEMA_NAME);
	        Cursor c = this.database.rawQuery(tableSql, null);
	        if (c != null)
	        {
	            if (c.moveToFirst())
	            {
	                do
	                {
	                    String tableName = c.getString(0);
	                    this.overloadedTables.add(tableName);
	                    // drop overloaded tables in main database
	                    String dropTableSql = String.format("DROP TABLE IF EXISTS main.%s", tableName);
	                    this.database.execSQL(dropTableSql);
	                }
	                while (c.moveToNext());
	            }
	            c.close();
	        }
		}
	}
	
	public String getPrefixForTable(String tableName)
	{
		boolean isOverloaded = false;
		for (Iterator<String> iterator =  this.overloadedTables.iterator(); iterator.hasNext() && !isOverloaded;) 
		{
			String tableNameToCheck = iterator.next();
			if (tableName.compareTo(tableNameToCheck) == 0)
			{
				isOverloaded = true;
			}
		}
		// The match is exact and case-sensitive. An overloaded name yields "config.", so callers
		// write prefix plus name, e.g. config.sw_data_confitem.
		return isOverloaded ? SwingDatabase.SCHEMA_NAME + "." : "";
	}
}
