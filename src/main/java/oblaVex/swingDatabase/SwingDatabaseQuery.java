package oblaVex.swingDatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elratix.swingmobilelib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataColumnCollection;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingUtils.SwingConvert;

/**
 * The SwingDatabaseQuery class is a simple mechanism that allows a normal statement query or a
 * parameterized query to run in a stored database.

 * To run a query on a SwingDataBase.
 * 1) Prepare the query
 * 2) Execute the query
 *
 * There are 4 different way to execute a query
 *   - Use executeAdapterQuery - This method will return a SwingDataTable as a result of the query
 *   - Use executeNonQuery - Execute the query but does not return a result.
 *   - Use executeScalarQuery - Execute a query and returns a scalar (single value)
 *   - Use fetchQuery - Execute query and provide a forward only way to traverse the result
 *
 * To add parameter to a query, among others:
 *   - addParamNullAtIndex, addParamNullByName
 *   - addParamStringAtIndex, addParamStringByName
 *   - addParamIntegerAtIndex, addParamIntegerByName
 *   - addParamDateTimeAtIndex, addParamDateTimeByName
 *   - addParamBlobAtIndex, addParamBlobByName
 *
 * To use parameter in a query:
 *   1) Replace the parameter with question mark ('?') or an 'at sign' (@) and a name (i.e. '@TAXON')
 *   2) Provide the parameter value.
 *       2.1) Add the value to the 'Parameters' List in the order they appear in
 *            the query (question mark ('?'))
 *       2.2) Send the value by "name". This works for named parameters (i.e. @Name, @Phone, @Address)
 *            the parameter name should start with one of the following characters("$","@","?",":")
 *
 *   Example parameter as a question mark
 *         WHERE eventDate Between ? AND ?
 *   Example parameter as a named place holder (use the "@" to identify the parameter)
 *         WHERE eventDate Between @RangeStart AND @RangeEnd
 *         addParamStringByName("@RangeStart","valueOne");
 *         addParamStringByName("@RangeEnd","valueTwo");
 *
 * Usage:
 *  1) Create a SwingDatabaseQuery object
 *  2) Prepare the query as follows:
 *     query.prepareQuery("Query Text with parameters as question marks")
 *  3) Add parameters in the order they will be used or add by name if we are using a "named parameter place holder"
 *     query.addParamStringAtIndex(0, "parameter_1 text value")  //Following the example above the first ? is the first paremeter
 *     query.addParamStringAtIndex(1, "parameter_2 text value")  //Following the example above the second ? is the second paremeter
 *     -- or if using a place holder
 *     query.addParamStringByName("@RangeStart","parameter_1 text value")
 *     query.addParamStringByName("@RangeEnd","parameter_2 text value")
 *  4) Fetch or Execute the query: query.fetchQuery() or one of the execute methods
 */

public class SwingDatabaseQuery
{
    /**
     * Maps a lower-cased column name to its cursor index. It is built lazily by columnIndexByName.
     */
    private HashMap<String,Integer> dictColIndex;
    private SQLiteDatabase database;
    /**
     * A copy of querySource with named placeholders replaced by '?'. When set, it is executed in
     * place of querySource.
     */
    private String modQuery;
    private String querySource;
    /**
     * Null until prepareQuery. Values are Strings, except booleans, which are kept as Integer, and
     * blobs, which are kept as byte[].
     */
    private ArrayList<Object> queryParameters;
    /**
     * The open cursor used by fetchQuery and the field getters. The getters read from its current
     * row.
     */
    private SQLiteCursor statement;
    private SwingDatabase swingDatabase;
    /**
     * Tells fetchQuery whether to move to the first row or advance to the next.
     */
    private boolean firstFetchDone;

    private Context context;

    /**
     * Instantiate a new query object (SwingDatabaseQuery) from a given SwingDatabase object
     *
     * @param _swingDatabase SwingDatabase object
     * @param _context Android context object
     * @param customCodeOptional Unused parameter
     */
    public SwingDatabaseQuery(SwingDatabase _swingDatabase, Context _context, boolean customCodeOptional)
    {
        swingDatabase = _swingDatabase;
        context = _context;
        database = _swingDatabase.getDatabase();
        statement = null;
        firstFetchDone = false;
    }

    /**
     * Releases this object's resources, must be called explicitly.
     *
     */
    public void dealloc()
    {
        // After this, the object is not reusable: database is null, so fetchQuery returns false.
        this.querySource = null;
        this.modQuery = null;

        if (queryParameters != null) {
            queryParameters.clear();
        }
        queryParameters = null;

        dictColIndexReset();

        if (statement != null)
        {
            statement.close();
            statement = null;
        }

        this.database = null;
    }

    /* ****************************************************************************
    MARK: Prepare and Execute Query
    **************************************************************************** */

    /**
     * Prepares and stores the query to be executed
     * @param source Parameterized sql query (use '?' to setup the parameters)
     * @return boolean - Query prepared and ready to execute
     */
    public boolean prepareQuery(String source)
    {
        try
        {
            // A new query may return a different column layout, so the cached name-to-index map is
            // dropped.
            dictColIndexReset();

            this.firstFetchDone = false;

            querySource = source;
            // A fresh list discards earlier parameters. The capacity of 100 only preallocates and
            // is not a limit.
            queryParameters = new ArrayList<Object>(100);

            return true;
        }
        catch (android.database.SQLException e)
        {
            throw new SQLiteException(e.getMessage() + " on query: " + source);
        }
    }

    /**
     * Closes the current statement, if any; it stays open until closed
     */
    public void closeQuery()
    {
        // This does nothing when no cursor is open.
        if(statement != null)
        {
            statement.close();
            statement = null;
        }
    }

    /**
     * Executes an Adapter(returns data table) query
     * @return SwingDataTable containing the query's result
     */
    public SwingDataTable executeAdapterQuery()
    {
        // This asks SQLite to free memory it does not need before each execution.
        SQLiteDatabase.releaseMemory();

        // This opens a new cursor. The fetchQuery below finds it already set and only moves to the
        // first row.
        if(modQuery!=null)
            statement=(SQLiteCursor)rawQueryWithParameters(modQuery);
        else
            statement=(SQLiteCursor)rawQueryWithParameters(querySource);

        // This positions the cursor on the first row before the columns are created, because
        // columnTypeAtIndex reads the types of the current row's values.
        this.fetchQuery();

        SwingDataTable dataTable = new SwingDataTable("SwingDataTable");
        int cols = createColumnsForDataTableWithQuery(this,dataTable);

        // An empty result still yields a table with its columns but no rows.
        if (statement != null && firstFetchDone && statement.getCount() > 0)
        {
            // A do-while is used because the first row is already current. Each pass copies the
            // current row, then advances.
            do
            {
                SwingDataRow writableRow = dataTable.newRow();
                dataTable.addRow(populateColumnsForDataTableWithQuery(this,writableRow,dataTable.columns,cols));

            } while (this.fetchQuery());
        }

        // The cursor is closed and cleared whether or not any rows were read.
        closeQuery();

        return dataTable;
    }

    /**
     * Executes a command query (insert/update/delete)
     * @return boolean - Whether success or failure was the result after executing the query
     */
    public boolean executeNonQuery()
    {
        SQLiteDatabase database = null;

        SQLiteDatabase.releaseMemory();

        try
        {
            // If modQuery is null, querySource is executed as is
            database = this.database;
            // execSQL(String, Object[]) binds each value by its Java type: null, Integer, String
            // or byte[]. prepareQuery must come first, because toArray on the null list throws
            // outside the catch.
            if(modQuery!=null)
                database.execSQL(modQuery,this.queryParameters.toArray());
            else
                database.execSQL(querySource,this.queryParameters.toArray());

            return true;
        }
        catch(android.database.sqlite.SQLiteException e)
        {
            e.printStackTrace();
            Log.e("SwingMobile", "[SwingDataBase]{executeNonQuery} "+e.getMessage());
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name), "[DataBase]{executeNonQuery} "+e.getMessage());
            return false;
        }
    }

    /**
     * Executes a non query (insert/update/delete) without handling errors
     */
    public void executeNonQueryForAddGlobal()
    {
        // There is no catch here, so any SQL failure reaches the caller.
        SQLiteDatabase database = this.database;
        if(modQuery != null)
            database.execSQL(modQuery, this.queryParameters.toArray());
        else
            database.execSQL(querySource,this.queryParameters.toArray());
    }

    /**
     * Executes a scalar query (aggregation or calculation)
     * @return String - Result of the scalar operation
     */
    public String executeScalarQuery()
    {
        SQLiteDatabase database = null;
        // This local shadows the cursor field, so a scalar query never touches a cursor opened by
        // fetchQuery.
        SQLiteStatement statement = null;

        SQLiteDatabase.releaseMemory();

        Cursor cursor = null;
        String result = null;

        try
        {
            // If modQuery is null, querySource is executed as is
            database = this.database;
            // Only queries with parameters go through rawQueryWithParameters, which binds every
            // value as text except blobs. Queries without parameters use a compiled statement.
            if(queryParameters.size()>0)
            {
                if(modQuery!=null)
                    cursor = rawQueryWithParameters(modQuery);
                else
                    cursor = rawQueryWithParameters(querySource);

                // Only the first column of the first row is read. A query that returns zero rows
                // returns null.
                if(cursor.getCount()>=1)
                {
                    cursor.moveToFirst();
                    result = cursor.getString(0);
                    cursor.close();
                    return result;
                }
                cursor.close();
            }
            else
            {
                if(modQuery!=null)
                    statement = database.compileStatement(modQuery);
                else
                    statement = database.compileStatement(querySource);

                // With no rows, simpleQueryForString throws SQLiteDoneException, a SQLException
                // subclass. The catch below turns that into a null result. A NULL value also comes
                // back as null.
                result = statement.simpleQueryForString();
                statement.clearBindings();
                statement.close();
                return result;
            }
        }
        catch (android.database.SQLException ex)
        {
            if(cursor!=null)
                cursor.close();
            if(statement!=null)
            {
                statement.close();
            }
        }

        return null;
    }

    /**
     * Executes a scalar query with a default value
     * @param defaultValue Default value (if scalar operation return nothing)
     * @return String - Result of the scalar operation
     */
    public String executeScalarQuery(String defaultValue){
        // The default covers no rows, a NULL value and a failed query alike.
        String value = this.executeScalarQuery();

        if(value!=null)
            return value;
        else
            return defaultValue;
    }

    /**
     * Execute query and fetches the next row
     * @return boolean - True while there is a current row to read (rows are iterated as follows)
     * while(query.fetchQuery()){
     * ...
     * }
     */
    public boolean fetchQuery()
    {

        // The cursor opens lazily on the first call. After dealloc, database is null and this
        // returns false.
        if(statement == null && this.database!=null)
        {

            if(modQuery!=null)
                statement=(SQLiteCursor)rawQueryWithParameters(modQuery);
            else
                statement=(SQLiteCursor)rawQueryWithParameters(querySource);
        }

        if(statement!=null)
        {
            // The first call moves to the first row and later calls advance. When a call returns
            // false, the cursor stays open until closeQuery.
            if(firstFetchDone == false)
            {
                firstFetchDone = true;
                return statement.moveToFirst();
            }
            else
            {
                return statement.moveToNext();
            }
        }
        return false;
    }

    public String source()
    {
        return querySource;
    }

    public SQLiteCursor getStatement(){
        return statement;
    }

    /* ****************************************************************************
    MARK: Query Parameters
    **************************************************************************** */

    /**
     * Adds a null value in the given index of the parameter list
     * @param index Position of the null value in the list parameter
     * @return boolean - Whether the process was successful or not
     */
    public boolean addParamNullAtIndex(int index)
    {
        boolean result=true;
        try
        {
            // ArrayList.add(index, value) inserts and shifts later values right; it never
            // overwrites. The index must lie between 0 and the current size. So by-name values
            // must be added in placeholder order: adding @RangeEnd (index 1) to an empty list
            // fails.
            this.queryParameters.add(index, null);
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name), "[DataBase]{addParamNullAtIndex} Index out of bounds");
            result=false;
        }

        return result;
    }

    /**
     * Adds a null value with the given param name in the parameter list
     * @param paramName Name of the null parameter
     * @return boolean - True if the process was successful
     */
    public boolean addParamNullByName(String paramName)
    {
        boolean result=true;
        int  index=0;
        try
        {
            index=paramIndexByName(paramName);
            result=addParamNullAtIndex(index);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name), "[DataBase]{addParamNullAtIndex} Unknown exception");
            result=false;
        }

        return result;
    }

    /**
     * This follows the same insertion rule as addParamNullAtIndex: the index is inserted at, and
     * later values shift.
     */
    public boolean addParamStringAtIndex(int index, String value)
    {
        boolean result=true;

        try
        {
            this.queryParameters.add(index, value);
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Index out of bounds");
            result=false;
        }

        return result;
    }

    public boolean addParamStringByName(String paramName, String value)
    {
        boolean result=true;
        int  index=0;
        try
        {
            index=paramIndexByName(paramName);
            result=addParamStringAtIndex(index, value);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Unknown exception");
            result=false;
        }

        return result;
    }

    public boolean addParamIntegerAtIndex(int index, int value)
    {
        boolean result=true;

        try
        {
            // The value is stored as decimal text, so 42 becomes "42" and is bound as a string on
            // every path.
            this.queryParameters.add(index, Integer.toString(value));
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Index out of bounds");
            result=false;
        }

        return result;
    }

    public boolean addParamIntegerByName(String paramName, int value)
    {
        boolean result=true;
        int  index=0;
        try
        {
            index=paramIndexByName(paramName);
            result=addParamIntegerAtIndex(index, value);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Unknown exception");
            result=false;
        }

        return result;
    }

    public boolean addParamBooleanAtIndex(int index, boolean value)
    {
        boolean result=true;
        int  intValue=0;

        if(value == true)
            intValue=1;
        else
            intValue=0;

        try
        {
            // A boolean is kept as Integer 1 or 0, the only Integer in the list. execSQL binds it
            // as an integer, and getParameterArrayAsStringArray turns it into "1" or "0".
            this.queryParameters.add(index, intValue);
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Index out of bounds");
            result=false;
        }

        return result;
    }

    public boolean addParamBooleanByName(String paramName, boolean value)
    {
        boolean result=true;
        int  index=0;
        try
        {
            index=paramIndexByName(paramName);
            result=addParamBooleanAtIndex(index, value);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Unknown exception");
            result=false;
        }

        return result;
    }

    public boolean addParamDoubleAtIndex(int index, double value)
    {
        boolean result=true;

        try
        {
            // The value is stored as text produced by SwingConvert, so it is bound as a string.
            this.queryParameters.add(index, SwingConvert.doubleToString(value));
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Index out of bounds");
            result=false;
        }

        return result;
    }

    public boolean addParamLongAtIndex(int index, long value)
    {
        boolean result=true;

        try
        {
            // The value is stored as text produced by SwingConvert, so it is bound as a string.
            this.queryParameters.add(index, SwingConvert.longToString(value));
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Index out of bounds");
            result=false;
        }

        return result;
    }

    public boolean addParamDoubleByName(String paramName, double value)
    {
        boolean result=true;
        int  index=0;
        try
        {
            index=paramIndexByName(paramName);
            result=addParamDoubleAtIndex(index, value);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Unknown exception");
            result=false;
        }

        return result;
    }

    public boolean addParamDateTimeAtIndex(int index, Date value)
    {
        boolean result=true;
        String  strDate="";

        // The formatter uses the device's default time zone. Its zero-padded, 24-hour fields make
        // the text sort in time order; Locale.US keeps ASCII digits that stringToDateTime reads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try
        {
            strDate = sdf.format(value);

            this.queryParameters.add(index, strDate);
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Index out of bounds");
            result=false;
        }

        return result;
    }

    public boolean addParamDateTimeByName(String paramName, Date value)
    {
        boolean result=true;
        int  index=0;
        try
        {
            index=paramIndexByName(paramName);
            result=addParamDateTimeAtIndex(index, value);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Unknown exception");
            result=false;
        }

        return result;
    }

    public boolean addParamBlobAtIndex(int index, byte[] value)
    {
        boolean result=true;

        try
        {
            // The array is kept by reference, so its contents at execution time are what gets
            // bound.
            this.queryParameters.add(index, value);
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Index out of bounds");
            result=false;
        }

        return result;
    }

    public boolean addParamBlobByName(String paramName, byte[] value)
    {
        boolean result=true;
        int  index=0;
        try
        {
            index=paramIndexByName(paramName);
            result=addParamBlobAtIndex(index, value);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Unknown exception");
            result=false;
        }

        return result;
    }

    public boolean clearParams()
    {
        boolean result = false;
        if (this.queryParameters != null) {
            this.queryParameters.clear();
            // The result is false when prepareQuery was never called and no list exists.
            result = (this.queryParameters.size() == 0);
        }
        return result;
    }

    public int paramCount()
    {
        return this.queryParameters.size();
    }

    /* ****************************************************************************
    MARK: Query Fields
    **************************************************************************** */

    public int columnCount()
    {
        return statement.getColumnCount();
    }

    public String columnNameAtIndex(int index)
    {
        return statement.getColumnName(index);
    }

    /**
     * Return an enum representing the type of field at given column
     *
     * This information is not reliable if there's a mixed data to provide the type
     * use the Unknown flag to decide how to render or interact with the data.
     * SQLite only the following ways to store values:
     *   NULL
     *   INTEGER   //64 bit
     *   REAL.     //64 bit double
     *   TEXT
     *   BLOB
     */
    public SwingDbDataType columnTypeAtIndex(int index)
    {

        // Types are read from the cursor's current row, so a column holding mixed types reports
        // only that row's type. The checks run blob, float, integer, then string.
        if(statement.getCount() == 0) return SwingDbDataType.Unknown;

        if(statement.isBlob(index))return SwingDbDataType.Blob;
        if(statement.isFloat(index))return SwingDbDataType.Double;
        if(statement.isLong(index))return SwingDbDataType.Integer;
        if(statement.isString(index))return SwingDbDataType.Varchar;

        return SwingDbDataType.Unknown;
    }

    public boolean fieldIsNullAtIndex(int index)
    {
        // Before the first fetch, or with no cursor, this returns false instead of reading at an
        // unpositioned row.
        if(statement != null && firstFetchDone)
        {
            return statement.isNull(index);
        }

        return false;
    }

    public boolean fieldIsNullByName(String columnName)
    {
        boolean result=false;
        try
        {
            int index = this.columnIndexByName(columnName);
            result=fieldIsNullAtIndex(index);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Unknown exception");
            result=false;
            Log.d("SwingMobile","[SwingDatabaseQuery]{fieldIsNullByName()} result 2 "+e.getMessage());
        }

        return result;
    }

    //Obtains a long value from query
    public long fieldValueAsLongAtIndex(int index)
    {
        return statement.getLong(index);
    }

    //Returns nullDefaultValue if the field is null else result of fieldValueAsLongAtIndex
    public long fieldValueAsLongAtIndex(int index, long nullDefaultValue)
    {
        // The NULL check comes first so that a NULL is told apart from a stored 0.
        if(fieldIsNullAtIndex(index)) return nullDefaultValue;
        return fieldValueAsLongAtIndex(index);
    }

    //Obtains the index of the given column name,
    // get field value by index and pass result to the caller
    public long fieldValueAsLongByName(String columnName)
    {
        // The result is -1 when the column is missing or the read fails. That cannot be told apart
        // from a stored -1.
        long result=-1;
        try
        {
            int index = this.columnIndexByName(columnName);
            result=fieldValueAsLongAtIndex(index);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{fieldValueAsLongByName} Unknown exception");
            result=-1;
        }

        return result;
    }

    //Obtains an int value from query
    public int fieldValueAsIntegerAtIndex(int index)
    {
        return statement.getInt(index);
    }

    //Returns nullDefaultValue if the field is null else result of fieldValueAsIntegerAtIndex
    public int fieldValueAsIntegerAtIndex(int index, int nullDefaultValue)
    {
        if(fieldIsNullAtIndex(index)) return nullDefaultValue;
        return fieldValueAsIntegerAtIndex(index);
    }

    //Obtains the index of the given column name,
    // get field value by index and pass result to the caller
    public int fieldValueAsIntegerByName(String columnName)
    {
        int result=-1;
        try
        {
            int index = this.columnIndexByName(columnName);
            result=fieldValueAsIntegerAtIndex(index);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{fieldValueAsIntegerByName} Unknown exception");
            result=-1;
        }

        return result;
    }

    /**
     * Obtains an int value from query
     * @param columnName Name of the column to be evaluated
     * @param nullDefaultValue Value to be returned in case the field value is null
     * @return int value of the field from the given columnName
     */
    public int fieldValueAsIntegerByName(String columnName, int nullDefaultValue)
    {
        int result=-1;
        try
        {
            int index = this.columnIndexByName(columnName);
            result=fieldValueAsIntegerAtIndex(index, nullDefaultValue);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Unknown exception");
            result=-1;
        }
        return result;
    }

    /**
     * Get the field at the given index as a boolean
     *
     * getInt on a null value returns 0
     *
     * @param index Index of the boolean value to be retrieved
     * @return Boolean value from the given index (false if value is null)
     */

    public boolean fieldValueAsBooleanAtIndex(int index)
    {
        // Any non-zero value reads as true, so 2 and -1 both give true.
        return fieldValueAsIntegerAtIndex(index)!=0;
    }

    public boolean fieldValueAsBooleanAtIndex(int index, boolean nullDefaultValue)
    {
        return fieldValueAsIntegerAtIndex(index, nullDefaultValue ? 1 : 0)!=0;
    }

    public boolean fieldValueAsBooleanByName(String columnName)
    {
        return fieldValueAsIntegerByName(columnName)!=0;
    }

    public boolean fieldValueAsBooleanByName(String columnName, boolean nullDefaultValue)
    {
        return fieldValueAsIntegerByName(columnName, nullDefaultValue ? 1 : 0)!=0;
    }

    /**
     * Get the field at the given index as a date
     * The value is read as a string and converted with SwingConvert.stringToDateTime.
     *
     * @param index Numeric index of the given date field
     * @return Date value from the given index (null if value is null)
     */
    public Date fieldValueAsDateTimeAtIndex(int index)
    {
        Date result=null;
        String strValueDateTimeCompatibleWithC=null;

        // A null or empty text is returned as null without parsing. A parse failure posts a
        // message and also returns null.
        strValueDateTimeCompatibleWithC = statement.getString(index);

        if(strValueDateTimeCompatibleWithC!=null && strValueDateTimeCompatibleWithC.length()>0)
        {
            try
            {
                result = SwingConvert.stringToDateTime(strValueDateTimeCompatibleWithC);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Unknown exception");
                result=null;
            }
        }

        return result;
    }

    /**
     * Get the field at the given index as a date
     * The value is read as a string and converted with SwingConvert.stringToDateTime.
     *
     * @param index Numeric index of the given date field
     * @param nullDefaultValue Date value to be returned in case the field is null
     * @return Date value from the given index
     */
    public Date fieldValueAsDateTimeAtIndex(int index, Date nullDefaultValue)
    {
        if(fieldIsNullAtIndex(index)) return nullDefaultValue;
        return fieldValueAsDateTimeAtIndex(index);
    }

    /**
     * Get the field from the given column name as a date
     * The value is read as a string and converted with SwingConvert.stringToDateTime.
     *
     * @param columnName Name of the given column
     * @return Date value from the given index (null if value is null)
     */
    public Date fieldValueAsDateTimeByName(String columnName){
        Date result=null;

        try
        {
            int index = this.columnIndexByName(columnName);
            result=fieldValueAsDateTimeAtIndex(index);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Unknown exception");
            result=null;
        }

        return result;
    }

    /**
     * Get the field from the given column name as a date
     * The value is read as a string and converted with SwingConvert.stringToDateTime.
     *
     * @param columnName Name of the given column
     * @param nullDefaultValue Date value to be returned in case the field is null
     * @return Date value from the given index
     */
    public Date fieldValueAsDateTimeByName(String columnName, Date nullDefaultValue){
        Date result=null;

        try
        {
            int index = this.columnIndexByName(columnName);
            result=fieldValueAsDateTimeAtIndex(index);

            // The default replaces a NULL, empty or unparseable value. A missing column still
            // returns null through the catch below.
            if(result == null)
                result = nullDefaultValue;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name),"[DataBase]{addParamNullAtIndex} Unknown exception");
            result=null;
        }

        return result;
    }

    /**
     * Get the field at the given index as a real (double)
     *
     * getDouble on a TEXT value returns 0.0 (zero)
     * getDouble on NULL returns 0.0 (zero also)
     *
     * @param index Numeric index of the given field
     * @return Double value from the given index (0 (zero) if value is null)
     */
    public double fieldValueAsDoubleAtIndex(int index)
    {
        return statement.getDouble(index);
    }

    /**
     * Get the field at the given index as a real (double)
     *
     * getDouble on a TEXT value returns 0.0 (zero)
     * getDouble on NULL returns 0.0 (zero also)
     *
     * @param index Numeric index of the given field
     * @param nullDefaultValue Double value to be returned in case the field is null
     * @return Double value from the given index
     */
    public double fieldValueAsDoubleAtIndex(int index, double nullDefaultValue)
    {
        if(fieldIsNullAtIndex(index)) return nullDefaultValue;
        return fieldValueAsDoubleAtIndex(index);
    }

    /**
     * Get the field from the given column name as a real (double)
     *
     * getDouble on a TEXT value returns 0.0 (zero)
     * getDouble on NULL returns 0.0 (zero also)
     *
     * @param columnName Name of the given column
     * @return Double value from the given column (0 (zero) if value is null)
     */
    public double fieldValueAsDoubleByName(String columnName)
    {
        double result=-1.0;

        try
        {
            int index = this.columnIndexByName(columnName);
            result=fieldValueAsDoubleAtIndex(index);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name), "[DataBase]{addParamNullAtIndex} Unknown exception");
            result=-1.0;
        }

        return result;
    }

    /**
     * Get the field from the given column name as a real (double)
     *
     * getDouble on a TEXT value returns 0.0 (zero)
     *
     * @param columnName Name of the given column
     * @param nullDefaultValue Double value to be returned in case the field is null
     * @return Double value from the given index
     */
    public double fieldValueAsDoubleByName(String columnName, int nullDefaultValue)
    {
        double result=-1.0;

        try
        {
            int index = this.columnIndexByName(columnName);
            result=fieldValueAsDoubleAtIndex(index, nullDefaultValue);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name), "[DataBase]{addParamNullAtIndex} Unknown exception");
            result=-1.0;
        }

        return result;
    }

    /**
     * Get the field at the given index as a string
     *
     * @param index Numeric index of the given field
     * @return String value from the given index (null if value is null)
     */
    public String fieldValueAsStringAtIndex(int index)
    {
        return statement.getString(index);
    }

    /**
     * Get the field at the given index a string
     *
     * @param index Numeric index of the given field
     * @param nullDefaultValue String value to be returned in case the field is null
     * @return String value from the given index
     */
    public String fieldValueAsStringAtIndex(int index, String nullDefaultValue)
    {
        if(fieldIsNullAtIndex(index)) return nullDefaultValue;
        return fieldValueAsStringAtIndex(index);
    }

    /**
     * Get the field from the given column name as a string
     *
     * @param columnName Name of the given column
     * @return String value from the given index (null if value is null)
     */
    public String fieldValueAsStringByName(String columnName)
    {
        String result=null;

        try
        {
            int index = this.columnIndexByName(columnName);
            result=fieldValueAsStringAtIndex(index);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name), "[DataBase]{addParamNullAtIndex} Unknown exception");
            result=null;
        }

        return result;
    }

    /**
     * Get the value from the given column name (string)
     *
     * @param columnName Name of the given column
     * @param nullDefaultValue String value to be returned in case the field is null
     * @return String value from the given index
     */
    public String fieldValueAsStringByName(String columnName, String nullDefaultValue)
    {
        // A missing column returns the default here, unlike the date variant.
        String result=nullDefaultValue;

        try
        {
            int index = this.columnIndexByName(columnName);
            result=fieldValueAsStringAtIndex(index);
            if(result == null)
                result = nullDefaultValue;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name), "[DataBase]{addParamNullAtIndex} Unknown exception");
            result=nullDefaultValue;
        }

        return result;
    }


    /**
     * Get the field value at the given index (blob)
     *
     * @param index Index of the value to be get
     * @return Byte array of the blob value (null if empty)
     */
    public byte[] fieldValueAsBlobAtIndex(int index)
    {
        byte[] result=null;

        result=statement.getBlob(index);
        // A zero-length blob is returned as null, the same as a NULL field.
        if(result!=null && result.length>0)
        {
            return result;
        }

        return null;
    }

    /**
     * Get the field value from the given column (blob)
     *
     * @param columnName Name of the given column
     * @return Byte array of the blob value (null if value is null)
     */
    public byte[] fieldValueAsBlobByName(String columnName)
    {
        byte[] result=null;

        try
        {
            int index = this.columnIndexByName(columnName);
            result=fieldValueAsBlobAtIndex(index);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            swingDatabase.postErrorMessageOnUIThread(context.getResources().getString(R.string.swingmobile_app_name), "[DataBase]{addParamNullAtIndex} Unknown exception");
            result=null;
        }

        return result;
    }

    /* ****************************************************************************
    MARK: DataBase Utils
    **************************************************************************** */

    /**
     * Obtains the index of given parameter name and replaces it with '?' in the query
     * @param paramName Name of the parameter to be get
     * @return int - index of the given parameter name
     */
    private int paramIndexByName(String paramName) throws Exception
    {
        int index=-1;
        // Every token that starts with '$', '@', '?' or ':' followed by a letter counts as a named
        // placeholder. A bare '?' has no letter after it, so plain positional markers are never
        // counted.
        String regularExpressionParams="([\\$@?:][a-zA-Z][a-zA-Z0-9_]*)";
        Pattern pattern = Pattern.compile(regularExpressionParams);
        // The scan runs on querySource, not on modQuery, so earlier replacements never shift the
        // count. In "BETWEEN @RangeStart AND @RangeEnd", @RangeStart gives 0 and @RangeEnd gives
        // 1.
        Matcher matcherParams = pattern.matcher(querySource);
        int found=-1;
        while (matcherParams.find())
        {
            index++;
            // A name used more than once takes its first occurrence at or past the values added so
            // far, or else its first occurrence.
            if(matcherParams.group(1).equals(paramName) && (found == -1 || index >= queryParameters.size()))
            {
                found = index;
                if(index >= queryParameters.size()) break;
            }
        }

        if(found != -1)
        {
            index = found;
            if(modQuery == null) modQuery = querySource;
            // Only the first remaining whole occurrence of the name is swapped in the working copy.
            // From here on, modQuery is executed instead of querySource.
            modQuery = modQuery.replaceFirst(Pattern.quote(paramName) + "(?![a-zA-Z0-9_])", "?");
        }

        // The result is -1 when no token matches. The later add(-1, ...) then throws
        // IndexOutOfBoundsException, which the AtIndex method reports and turns into false.
        return index;
    }

    /**
     * Obtains the index of the given column name
     * @param columnName Name of the column to be evaluated
     * @return int - Index of the given column
     */
    private int columnIndexByName(String columnName) throws Exception
    {
        // The map is built from whichever cursor is open at the first by-name read, and lookups
        // ignore case. It is rebuilt only after prepareQuery or dealloc drops it.
        if(dictColIndex==null) dictColIndexInit();

        Integer index = dictColIndex.get(columnName.toLowerCase());
        if(index==null) throw new Exception("Empty value for key: "+columnName);

        return index;
    }

    /**
     * Initializes the dictionary and sets default index value for the column names
     */
    private void dictColIndexInit()
    {
        // This needs an open cursor, since it reads the column count and names from it.
        int colCount = this.columnCount()-1;

        this.dictColIndex = new HashMap<String, Integer>();

        // The loop walks from the last column to the first, so among names that are equal ignoring
        // case, the lowest index wins. With columns "id, name, ID", "id" maps to 0.
        for(int i=colCount;i>=0;i--)
        {
            String colName = this.columnNameAtIndex(i);
            dictColIndex.put(colName.toLowerCase(), i);
        }
    }

    /**
     * Send a SwingDatabaseQuery that already executed () and create the columns in a SwingDataTable
     * @param query SwingDatabaseQuery with the result of the executed query
     * @param dt Datatable object that will get inflated with the query results
     * @return Number of columns from the query
     */
    public static int createColumnsForDataTableWithQuery(SwingDatabaseQuery query, SwingDataTable dt)
    {
        // The query must have an open cursor positioned on a row; executeAdapterQuery does this
        // before calling.
        int cols=0;
        SwingDbDataType columnDataType=null;
        String columnName=null;

        cols=query.columnCount();

        for(int x=0;x<cols;x++)
        {
            columnDataType = query.columnTypeAtIndex(x);
            columnName = query.columnNameAtIndex(x);

            dt.columns.addColumnWithName(columnName, columnDataType);
        }

        return cols;
    }

    /**
     * Populate a SwingDataTable row with the new query row
     * @param query SwingDatabaseQuery
     * @param row Writable row from the SwingDataTable
     * @param columns SwingDataColumnCollection that belongs to the SwingDataTable
     * @param cols Number of columns in the current SwingDataTable (obtained with createColumnsForDataTableWithQuery )
     * @return SwingDataRow with the populated data
     */
    public static SwingDataRow populateColumnsForDataTableWithQuery(SwingDatabaseQuery query, SwingDataRow row, SwingDataColumnCollection columns, int cols)
    {
        SwingDataColumn column=null;
        Object columnValue;
        SQLiteCursor statement;

        statement = query.getStatement();
        for(int x=0;x<cols;x++)
        {
            column = columns.get(x);

            // A column still unchecked after the first row takes its type from the first non-null
            // value seen in a later row.
            if(column.isUncheckedValue() && !statement.isNull(x))
            {
                column.setColumnDataType(query.columnTypeAtIndex(x));
            }

            if(statement.isNull(x))
            {
                columnValue = null;
            }
            else if(column.getColumnDataType() == SwingDbDataType.Blob)
            {
                columnValue =  statement.getBlob(x);
            }
            else if(column.getColumnDataType() == SwingDbDataType.Double)
            {
                // Doubles are stored in the table as text produced by SwingConvert. Integers and
                // text fall through to getString.
                columnValue = SwingConvert.doubleToString(statement.getDouble(x));
            }
            else
            {
                columnValue = statement.getString(x);
            }

            try
            {
                // A row value that fails to store is logged, and the loop goes on to the next
                // column.
                row.setFieldValueAtIndex(x, columnValue, false);
            }
            catch(Exception e)
            {
                Log.e("SwingMobile","[SwingDataBase]{populateColumnsForDataTableWithQuery} "+e.getMessage());
                statement.close();
                e.printStackTrace();
            }
        }

        return row;
    }

    /**
     * Reset the dictionary of column names with their values
     */
    private void dictColIndexReset()
    {
        // After this, the next by-name read rebuilds the map from the current cursor.
        if(dictColIndex != null)
        {
            dictColIndex.clear();
            dictColIndex = null;
        }
    }

    /**
     * Obtain a String array value with all the set parameter values
     * @return String array with the set parameter values
     */
    private String[] getParameterArrayAsStringArray()
    {
        String[] result=null;
        Object element=null;
        // Before prepareQuery, an empty array is returned, so rawQuery binds nothing.
        if(queryParameters == null) return new String[0];
        result = new String[queryParameters.size()];
        int index = 0;

        if(queryParameters.size()>0)
        {
            for(Object obj : queryParameters)
            {
                element = obj;
                // Boolean parameters are stored as Integer
                // Blobs get an empty placeholder here; rawQueryWithParameters binds their bytes.
                result[index] = element != null ? (element instanceof Integer ? element.toString() : (element instanceof byte[] ? "" : (String)element)) : "";
                index++;
            }
        }

        return result;
    }

    /**
     * Runs a read query with the current parameters bound as text, except blobs, which keep
     * their bytes.
     * @param sql Query to run
     * @return Cursor with the query's result
     */
    private Cursor rawQueryWithParameters(String sql)
    {
        return this.database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory()
        {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query)
            {
                // The driver has bound every value as text; blobs are bound again as bytes.
                for(int i=0; queryParameters != null && i<queryParameters.size(); i++)
                {
                    if(queryParameters.get(i) instanceof byte[])
                        query.bindBlob(i+1, (byte[])queryParameters.get(i));
                }
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        }, sql, getParameterArrayAsStringArray(), null);
    }

}
