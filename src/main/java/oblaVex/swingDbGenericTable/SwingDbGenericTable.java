/*
 * Builds an in-memory SwingDataTable for one database table from its column dictionary, then
 * loads, creates, edits and writes back that table's rows. The SwingMobileApplication.swingV4 flag
 * picks one of two schemas for every dictionary query, key counter, delete-history table and
 * generic column name. The usual order is: construct, createMainTable (newRow also calls it when
 * no table exists yet), fill, then newRow/addRow, updateRow or deleteRow, and finally flush. flush
 * records deletions in a history table, then issues DELETE, INSERT and UPDATE statements. Column
 * positions are fixed: index 0 is the primary key, indexes 1 to 8 are the generic columns, and
 * dictionary columns follow in dictionary order. New keys come from a per-user counter, which is
 * saved before each new row is returned.
 */
package oblaVex.swingDbGenericTable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import oblaVex.swingDataTable.DataRowStatus;
import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.ColumnMetaPropertiesModel.ColumnMetaProperties;
import oblaVex.swingDbGenericTable.TableMetaPropertiesModel.Activations;
import oblaVex.swingDbGenericTable.TableMetaPropertiesModel.Fields;
import oblaVex.swingDbGenericTable.TableMetaPropertiesModel.PartialViews;
import oblaVex.swingDbGenericTable.TableMetaPropertiesModel.TableMetaProperties;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingDbGenericTable {

    /**
     * Used as the module tag for exception message boxes shown by the name-based constructor and
     * by flush.
     */
    private final String TAG_MODULE = "DbGenericTable";

    private SwingDatabase database;
    private Context context;
    private SwingDataTable table;

    /**
     * Dictionary ID of the table. The first constructor takes it as given; the second looks it up
     * by table name. It is bound into the column query and into every delete-history entry.
     */
    private int dicoentite_ID;
    private int user_ID;
    private int company_ID;
    private String tableName;
    /**
     * Comma-separated column list built by createMainTable: primary key, the eight generic
     * columns, then dictionary columns. The SELECT, fill and INSERT statements all reuse it, so
     * their column order always matches the table's column indexes.
     */
    private String tableFields;
    private String primaryKeyColumnName;
    private String uniqueCodeColumnName;
    /**
     * Offset of the last key issued for this user inside the user's key range; -1 means it could
     * not be determined. newRow increments it and saveMaxKey persists it.
     */
    private long userMaxID;

    /**
     * Drops the database, context, table and name references. Most methods dereference database or
     * table, so the object cannot be used after this call.
     */
    public void release() {

        database = null;
        context = null;
        table = null;

        tableFields = null;
        tableName = null;
        primaryKeyColumnName = null;
        uniqueCodeColumnName = null;
    }

    public int getDicoentite_ID() { return dicoentite_ID; }
    public String getTableName() { return tableName; }
    public SwingDataTable getTable() { return table; }

    public String getPrimaryKeyColumnName() { return primaryKeyColumnName; }
    public String getUniqueCodeColumnName() { return uniqueCodeColumnName; }

    /**
     * Does no database work. tableName, tableFields and the key column names stay null until
     * createMainTable reads the dictionary. tableMetaPropertiesExists stays false with this
     * constructor.
     */
    public SwingDbGenericTable(SwingDatabase database, int user_ID, int company_ID, int dicoentite_ID, Context context) {

        this.database = database;
        this.user_ID = user_ID;
        this.company_ID = company_ID;
        this.dicoentite_ID = dicoentite_ID;
        this.context = context;

        this.userMaxID = -1;
    }

    /**
     * Resolves the dictionary ID from a table name, matched case-insensitively on both sides. The
     * table itself is still built later by createMainTable.
     */
    public SwingDbGenericTable(SwingDatabase database, int user_ID, int company_ID, String table_name, Activity context) {

        this.database = database;
        this.user_ID = user_ID;
        this.company_ID = company_ID;
        this.context = context;
        this.userMaxID = -1;

        SwingDataTable dt;
        SwingDatabaseQuery dbq;

        // Both queries alias the ID column as metaTable_ID, so the result is read the same way
        // under either schema.
        if (SwingMobileApplication.swingV4)
            dbq = database.databaseQueryFactoryWithQuery("SELECT metaTable_ID FROM sw_sys_metaTable WHERE lower(schemaTable) = ?", table_name.toLowerCase());
        else
            dbq = database.databaseQueryFactoryWithQuery("SELECT dicoentite_ID AS metaTable_ID FROM sw_sys_dicoentite WHERE lower(serveurNomTable) = ?", table_name.toLowerCase());

        dt = dbq.executeAdapterQuery();

        // The adapter result is already materialised in dt, so the query object is closed and
        // released before the result is examined.
        dbq.closeQuery();
        dbq.dealloc();

        // Set only here. It is true only for the swingV4 schema when sw_sys_metatable has a
        // metaProperties column. It decides whether createMainTable selects table meta-properties
        // and whether columns read metaTable_ID_foreign.
        tableMetaPropertiesExists = SwingMobileApplication.swingV4 && database.columnExists("metaProperties", "sw_sys_metatable");

        String id_table = null;

        try {
            // Exactly one match is required. Zero or several matches leave id_table null, which
            // shows an exception dialog and leaves dicoentite_ID at 0.
            if (dt != null)
                if (dt.rows.size() == 1)
                    id_table = dt.firstRow().fieldValueAsStringAtIndex(0);
        }
        catch (Exception ex) {
            Log.e("SwingMobile", "[SwingDbGenericTable]{@constructor} " + ex.getMessage());
        }

        if (id_table != null)
            this.dicoentite_ID = SwingConvert.stringToInteger(id_table);
        else
            SwingMessageBox.showException(TAG_MODULE, new Exception("initWithDatabase : table '" + table_name + "' not found in dictionary"), context);
    }

    /**
     * Gate for the optional meta-property columns; see the name-based constructor, which is the
     * only place it becomes true.
     */
    private boolean tableMetaPropertiesExists = false;

    /**
     * Parsed from the table's metaProperties JSON by createMainTable. It stays null when the
     * column is absent or empty. getDynamicColumns reads its partial views.
     */
    private TableMetaProperties tableMetaProperties = null;

    /**
     * Builds the table with every dictionary column.
     */
    public boolean createMainTable() { return createMainTable( null ); }

    /**
     * Reads the dictionary rows for dicoentite_ID, derives the key and code column names, and
     * builds the empty table with configured columns. It also primes userMaxID. A non-empty
     * listCompleteColumnName keeps only the named columns, compared case-insensitively. The method
     * returns true only when a table with at least one column was built.
     */
    public boolean createMainTable(ArrayList<String> listCompleteColumnName) {

        SwingDataTable dt = null;
        boolean return_value = false;

        SwingStringEx query;
        // The swingV4 query takes dc.* directly. The legacy query aliases each column to the
        // swingV4 names (schemaColumn, schemaColumnType, metacolumn_ID and so on), so later code
        // reads one set of names. Only dc.* can carry storageType and metaProperties, which
        // initializeColumnFromDataRow checks for before reading.
        if (SwingMobileApplication.swingV4)
            query = new SwingStringEx("SELECT dc.*, de.schemaTable, de.company_ID" + (tableMetaPropertiesExists ? ", de.metaProperties AS tableMetaProperties " : " ") +
                                      "FROM sw_sys_metaColumn AS dc " + "INNER JOIN sw_sys_metaTable AS de ON de.metaTable_ID = dc.metaTable_ID " +
                                      "WHERE dc.metaTable_ID = ? ");
        else
            query = new SwingStringEx("SELECT dc.dicoChamp_ID AS metacolumn_ID, dc.serveurNomChamp AS schemaColumn, dc.serveurTypeChamp AS schemaColumnType, "+
                                      "dc.serveurLongChamp AS schemaColumnLength, dc.mobileModifChamp AS mobileEdit, dc.mobileMasqueAffichage AS mobileMask, "+
                                      "dc.mobileChampVisible AS mobileVisible, dc.nom AS name, dc.champObligatoire AS mobileMandatory, dc.valeurDefaut AS defaultValue, "+
                                      "de.serveurNomTable AS schemaTable, de.societe_ID AS company_ID "+
                                      "FROM sw_sys_dicoChamp AS dc "+
                                      "INNER JOIN sw_sys_dicoEntite AS de ON de.dicoEntite_ID = dc.dicoEntite_ID "+
                                      "WHERE dc.dicoEntite_ID = ? ");

        // Builds a quoted, lower-cased IN list. Every name but the last is followed by "', '", and
        // the last closes the list. For example, ["Name", "City"] gives AND lower(...) IN (
        // 'name', 'city' ).
        if ((listCompleteColumnName != null) && (!listCompleteColumnName.isEmpty())) {
            if (SwingMobileApplication.swingV4) query.innerAppend("AND lower(dc.schemaColumn) IN ( '");
            else                                query.innerAppend("AND lower(dc.serveurNomChamp) IN ( '");
            for (int i = 0; i < listCompleteColumnName.size() - 1; i++) {
                query.innerAppend(listCompleteColumnName.get(i).toLowerCase() + "', '");
            }
            query.innerAppend(listCompleteColumnName.get(listCompleteColumnName.size() - 1).toLowerCase());
            query.innerAppend("' ) ");
        }

        // This ordering fixes the order of dictionary columns in tableFields, and therefore their
        // column indexes from 9 on.
        if (SwingMobileApplication.swingV4) query.innerAppend("ORDER BY dc.position ASC");
        else                                query.innerAppend("ORDER BY dc.noOrdre ASC");

        {
            SwingDatabaseQuery dbq = database.databaseQueryFactory();
            // If the query cannot be prepared, dt stays null and the method returns false without
            // touching any field.
            if (dbq.prepareQuery(query.getText().toString())) {
                dbq.addParamIntegerAtIndex(0, this.dicoentite_ID);
                dt = dbq.executeAdapterQuery();
            }
        }

        if ((dt != null) && (dt.rows.size() > 0)) {

            {
                try {
                    SwingDataRow dataRow = dt.firstRow();
                    // Every row comes from the same join, so the table name and meta-properties
                    // are read from the first row only.
                    this.tableName = dataRow.fieldValueAsStringByName("schemaTable");

                    if (tableMetaPropertiesExists) {
                        final String metaPropertiesStr = dataRow.fieldValueAsStringByName("tableMetaProperties");
                        if (metaPropertiesStr != null && !metaPropertiesStr.isEmpty()) {
                            final Gson gson = new GsonBuilder().create();
                            // Malformed JSON throws and is caught below. tableName is already set
                            // at that point, so building continues without meta-properties.
                            this.tableMetaProperties = gson.fromJson(metaPropertiesStr, TableMetaProperties.class);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("SwingMobile", "[SwingDbGenericTable]{createMainTable} " + ex.getMessage());
                    ex.printStackTrace();
                }
            }

            this.primaryKeyColumnName = SwingConvert.dataTableNameToPrimaryKeyName(this.tableName);
            // Takes the table name from its ninth character on and capitalises that character, so
            // the name must have at least nine characters. For example, "sw_data_client" gives
            // "codeClient".
            this.uniqueCodeColumnName = "code" + this.tableName.substring(8, 9).toUpperCase() + this.tableName.substring(9);

            // Exactly eight generic columns, in the order that initializeColumnsGeneric addresses
            // by indexes 1 to 8 and that newRow and updateRow write to.
            String columnsGeneriques = SwingMobileApplication.swingV4 ? ", creatDate, device_ID_creat, editDate, device_ID_edit, syncStatus, lastSync, srvExport, company_ID" : ", creatDate, creatUser_ID, modifDate, modifUser_ID, aSynchroniser, derniereSynchro, aExporter, societe_ID";

            StringBuilder str_cols = new StringBuilder();

            // A dictionary row whose name cannot be read is skipped with a stack trace, so its
            // column is left out of tableFields.
            for (SwingDataRow r : dt.rows) {

                try {
                    str_cols.append("," + r.fieldValueAsStringByName("schemaColumn"));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // For example, key column "pk" and dictionary columns name and city give "pk,
            // creatDate, ..., company_ID,name,city" under swingV4.
            this.tableFields = this.primaryKeyColumnName + columnsGeneriques + str_cols.toString();

            try {
                // The condition 0=1 returns no rows, so the adapter yields only the column
                // structure in tableFields order.
                String strQuery = "SELECT " + this.tableFields + " FROM " + this.tableName + " WHERE 0=1";

                this.table = this.database.executeAdapterQueryWithString(strQuery);

                // Set before any rows exist. fillWithCompleteQuery sets it again after loading.
                this.table.enableDeletedRow = true;

                //Definition de la cle primaire
                initializeColumnsPrimaryKey();

                //Definition des colonnes generiques
                initializeColumnsGeneric();

                //Definition des autres colonnes
                for (SwingDataRow r : dt.rows) {

                    // Each column is found by name, so every dictionary column has to appear in
                    // the table built from tableFields.
                    initializeColumnFromDataRow(r);
                }

                if (!this.table.columns.isEmpty()){

                    // Reads the current key offset once at build time. It may be -1 if either key
                    // source failed; newRow re-reads it anyway.
                    userMaxID = getSafeMaxKeyForTable();
                    return_value = true;
                }
            }
            catch (Exception ex) {
                // Any failure while querying or configuring columns lands here and leaves the
                // return value false.
                Log.e("SwingMobile", "[SwingDbGenericTable]{createMainTable} " + ex.getMessage());
                ex.printStackTrace();

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this.context);
                builder1.setMessage("createMainTable : " + SwingDebug.getExceptionShortMsg(ex));
                builder1.setTitle("DbGenericTable");
            }
        }

        return return_value;
    }

    /**
     * Each user owns a key range of ten billion values. The range starts at user_ID ×
     * 10,000,000,000 and ends 9,999,999,999 higher; for user 42 that is 420,000,000,000 to
     * 429,999,999,999. The result is the higher of the offset found in the data and the cached
     * counter. This keeps new keys clear of both stored rows and keys already handed out.
     */
    private long getSafeMaxKeyForTable()
    {
        long min = (long)user_ID * 10000000000L;
        long max = min + 9999999999L;

        long max_id = getDataMaxKeyForTable(min, max);
        long cached_max_id = getCachedMaxKeyForTable();

        // If either source failed, the result is -1, and newRow then refuses to create a row.
        if ((max_id == -1) || (cached_max_id == -1)) return -1;
        else return Math.max(max_id, cached_max_id);
    }

    /**
     * Returns the largest existing key in the range as an offset from min, 0 when no key falls in
     * the range, and -1 on an exception. For example, stored key 420000000007 gives 7.
     */
    private long getDataMaxKeyForTable(long min, long max)
    {
        String str_query;

        // The legacy query casts the key to a signed number first. Legacy keys are zero-padded
        // text such as "0000420000000007", whose numeric value 420000000007 lies inside the same
        // range as the swingV4 key "420000000007".
        if (SwingMobileApplication.swingV4)
            str_query = String.format("SELECT %s - %d AS maxID FROM %s WHERE %s BETWEEN %d AND %d ORDER BY %s DESC LIMIT 1", this.primaryKeyColumnName, min, this.tableName, this.primaryKeyColumnName, min, max, this.primaryKeyColumnName);
        else
            str_query = String.format("SELECT CAST(%s AS SIGNED) - %d AS maxID FROM %s WHERE %s BETWEEN %d AND %d ORDER BY %s DESC LIMIT 1", this.primaryKeyColumnName, min, this.tableName, this.primaryKeyColumnName, min, max, this.primaryKeyColumnName);

        SwingDatabaseQuery dbq = database.databaseQueryFactory();

        try {

            dbq.prepareQuery(str_query);
            long max_id = 0;

            if (dbq.fetchQuery()) max_id = dbq.fieldValueAsLongAtIndex(0, 0);

            return max_id;
        }
        catch (Exception e) {
            Log.w("SwingMobile", "[SwingDbGenericTable]{getSafeMaxKeyForTable()} : ERROR could not get data max key for table : " + this.tableName);
            e.printStackTrace();

            return -1;
        }
        finally {
            // The query is closed on every path, including the -1 return from the catch block.
            dbq.closeQuery();
        }
    }

    /**
     * Reads this user's counter row for the table; a null maxID reads as -1. If no row is found,
     * it inserts a counter row with maxID 0 and returns 0. It returns -1 only when that insert
     * also fails.
     */
    private long getCachedMaxKeyForTable()
    {
        String str_query;

            if (SwingMobileApplication.swingV4)
            str_query = "SELECT maxID FROM sw_sys_deviceMaxId WHERE tableName LIKE ? AND device_ID = ?";
        else
            str_query = "SELECT maxID FROM sw_sys_compteur WHERE nomTable LIKE ? AND user_ID = ?";

        SwingDatabaseQuery dbq = database.databaseQueryFactory();

        dbq.prepareQuery(str_query);

        dbq.addParamStringAtIndex(0, this.tableName);
        // Under swingV4 the device_ID column is bound to user_ID, the same value that picks the
        // key range.
        dbq.addParamIntegerAtIndex(1, this.user_ID);

        long cached_max_id;
        if (dbq.fetchQuery()) cached_max_id = dbq.fieldValueAsLongAtIndex(0, -1);
        else cached_max_id = -1;

        dbq.closeQuery();

        // Creating the missing row here lets saveMaxKey later use a plain UPDATE against a row
        // that exists.
        if (cached_max_id == -1) {

            String str_default_query;
            if (SwingMobileApplication.swingV4) str_default_query = "INSERT INTO sw_sys_devicemaxid (tableName, device_ID, maxID) VALUES (?, ?, 0)";
            else str_default_query = "INSERT INTO sw_sys_compteur (nomTable, user_ID, maxID) VALUES (?, ?, 0)";

            dbq = database.databaseQueryFactory();

            dbq.prepareQuery(str_default_query);

            dbq.addParamStringAtIndex(0, this.tableName);
            dbq.addParamIntegerAtIndex(1, this.user_ID);

            if (dbq.executeNonQuery()) cached_max_id = 0;
            else Log.e("SwingMobile", "[SwingDbGenericTable]{getCachedMaxKeyForTable()} : ERROR Could not set default cached max key value of '0' for table " + this.tableName + " and device ID " + this.user_ID);

            dbq.closeQuery();
        }

        return cached_max_id;
    }

    /**
     * Writes userMaxID into the counter row for this table and user, and returns whatever
     * executeNonQuery reports. It is called by newRow before each row is built and by
     * manualInsertRows after inserts when updateIncrement is true.
     */
    public boolean saveMaxKey() {

        String str_update_query;

        if (SwingMobileApplication.swingV4)
            str_update_query = "UPDATE sw_sys_deviceMaxId SET maxID = ? WHERE tableName = ? AND device_ID = ?";
        else
            str_update_query = "UPDATE sw_sys_compteur SET maxID = ? WHERE nomTable = ? AND user_ID = ?";

        SwingDatabaseQuery dbq = database.databaseQueryFactory();

        dbq.prepareQuery(str_update_query);

        dbq.addParamLongAtIndex(0, this.userMaxID);
        dbq.addParamStringAtIndex(1, this.tableName);
        dbq.addParamIntegerAtIndex(2, this.user_ID);

        boolean res = dbq.executeNonQuery();

        dbq.closeQuery();

        return res;
    }

    /**
     * Configures one dictionary column of the built table from one dictionary row, r. It reads the
     * type, length, caption, edit and visibility flags, mask, dynamic flag, meta-properties,
     * default value and foreign table ID. Exceptions from reading r propagate to createMainTable.
     */
    public void initializeColumnFromDataRow(SwingDataRow r) throws Exception {

        String column_name = r.fieldValueAsStringByName("schemaColumn");

        String datatype;
        // swingV4 stores a numeric type code, which getString turns into a type name. The legacy
        // schema stores the type name itself.
        if (SwingMobileApplication.swingV4) datatype = SwingDbGenericTable.SwingSchemaColumnType.getString(r.fieldValueAsIntegerByName("schemaColumnType"));
        else datatype = r.fieldValueAsStringByName("schemaColumnType");

        int column_index = this.table.columns.columnIndexByName(column_name);

        SwingDataColumn column = this.table.columns.columnAtIndex(column_index);

        // Every dictionary column accepts nulls here. The mobileMandatory value selected by the
        // query is not applied to the column.
        column.setAllowNull(true);
        initializeColumnDbDataType(column, datatype);

        // Only text-like columns get a maximum length. manualInsertRows and manualUpdateRows
        // truncate values to that length.
        if ((column.getColumnDataType() == SwingDbDataType.Text) ||
             (column.getColumnDataType() == SwingDbDataType.Varchar))
            column.setTextMaxLength(r.fieldValueAsIntegerByName("schemaColumnLength"));

        column.setDicochamp_ID(r.fieldValueAsIntegerByName("metacolumn_ID"));
        // The caption is the schema column name, not the dictionary name field, and it falls back
        // to an empty string.
        column.setColumnCaption(r.fieldValueAsStringByName("schemaColumn", ""));
        column.setIsUpdatable(r.fieldValueAsBooleanByName("mobileEdit", false));
        column.setDisplayMask(r.fieldValueAsStringByName("mobileMask", ""));
        column.setIsVisible(r.fieldValueAsBooleanByName("mobileVisible", false));

        // storageType 1 marks a dynamic column
        column.setDynamic(r.getDataColumns().columnNameIsValid("storageType") && r.fieldValueAsIntegerByName("storageType", 0) == 1);

        // Only the swingV4 dc.* result can contain metaProperties. Checking the column first
        // avoids a lookup failure on the legacy result.
        if (r.getDataColumns().columnNameIsValid("metaProperties")) {
            final String metaPropertiesStr = r.fieldValueAsStringByName("metaProperties");
            if (metaPropertiesStr != null && !metaPropertiesStr.isEmpty()) {
                final Gson gson = new GsonBuilder().create();
                column.setMetaProperties(gson.fromJson(metaPropertiesStr, ColumnMetaProperties.class));
            }
        }

        // A null default and an empty default are treated alike later by setDefaultValues.
        if (r.fieldIsNullByName("defaultValue"))
            column.setDefaultValue(null);
        else
            column.setDefaultValue(r.fieldValueAsStringByName("defaultValue"));

        // A value above 0 marks the column as a foreign key, which getDataRowForeignValues
        // resolves to a code. A missing value reads as 0.
        if (tableMetaPropertiesExists)
            column.setMetaTable_ID_foreign(r.fieldValueAsIntegerByName("metaTable_ID_foreign", 0));
    }

    /**
     * Maps a type name to SwingDbDataType using exact, case-sensitive matching. Any other name,
     * including the empty string from getString, becomes Unknown. For a non-null value in an
     * Unknown column, manualInsertRows and manualUpdateRows report failure.
     */
    public void initializeColumnDbDataType(SwingDataColumn column, String datatype) {

        if (datatype.contentEquals("varchar")) column.setColumnDataType(SwingDbDataType.Varchar);
        else if (datatype.contentEquals("text")) column.setColumnDataType(SwingDbDataType.Text);
        else if (datatype.contentEquals("int")) column.setColumnDataType(SwingDbDataType.Integer);
        else if (datatype.contentEquals("timestamp")) column.setColumnDataType(SwingDbDataType.DateTime);
        else if (datatype.contentEquals("double")) column.setColumnDataType(SwingDbDataType.Double);
        else if (datatype.contentEquals("bool")) column.setColumnDataType(SwingDbDataType.Bool);
        else if (datatype.contentEquals("blob")) column.setColumnDataType(SwingDbDataType.Blob);
        else column.setColumnDataType(SwingDbDataType.Unknown);
    }

    /**
     * Column 0 is always the primary key. It holds text of at most 16 characters, which is exactly
     * the legacy key format of six user digits plus ten counter digits. It is hidden, not null and
     * not editable.
     */
    public void initializeColumnsPrimaryKey() throws Exception {

        int column_index = 0;
        SwingDataColumn column = this.table.columns.columnAtIndex(column_index);

        column.setColumnDataType(SwingDbDataType.Varchar);
        column.setTextMaxLength(16);
        column.setColumnCaption("Primary key (Key)");
        column.setDicochamp_ID(0);
        column.setAllowNull(false);
        column.setIsVisible(false);
        column.setIsUpdatable(false);
        column.setDisplayMask("");
        column.setDefaultValue("");
        column.setMetaTable_ID_foreign(0);
    }

    /**
     * Configures columns 1 to 8 in the order of columnsGeneriques: creation date and user,
     * modification date and user, sync flag, last sync date, export flag and company. The creation
     * fields and company ID are not updatable, while the modification and sync fields are.
     */
    public void initializeColumnsGeneric() throws Exception {

        int column_index = 1;
        SwingDataColumn column = this.table.columns.columnAtIndex(column_index);

        // Column 1 is set by newRow and never changed afterwards, hence not updatable.
        column.setColumnCaption("Record creation date");
        column.setColumnDataType(SwingDbDataType.DateTime);
        column.setAllowNull(false);
        column.setIsVisible(false);
        column.setIsUpdatable(false);
        column.setDisplayMask("");
        column.setDefaultValue("");
        column.setMetaTable_ID_foreign(0);

        column_index = 2;
        column = this.table.columns.columnAtIndex(column_index);

        column.setColumnCaption("Identifier of user who created the record");
        column.setColumnDataType(SwingDbDataType.Integer);
        column.setAllowNull(false);
        column.setIsVisible(false);
        column.setIsUpdatable(false);
        column.setDisplayMask("");
        column.setDefaultValue("");
        column.setMetaTable_ID_foreign(0);

        column_index = 3;
        column = this.table.columns.columnAtIndex(column_index);

        // Column 3 is nullable because it stays empty until updateRow stamps it.
        column.setColumnCaption("Record modification date");
        column.setColumnDataType(SwingDbDataType.DateTime);
        column.setAllowNull(true);
        column.setIsVisible(false);
        column.setIsUpdatable(true);
        column.setDisplayMask("");
        column.setDefaultValue("");
        column.setMetaTable_ID_foreign(0);

        column_index = 4;
        column = this.table.columns.columnAtIndex(column_index);

        column.setColumnCaption("Identifier of user who modified the record");
        column.setColumnDataType(SwingDbDataType.Integer);
        column.setAllowNull(true);
        column.setIsVisible(false);
        column.setIsUpdatable(true);
        column.setDisplayMask("");
        column.setDefaultValue("");
        column.setMetaTable_ID_foreign(0);

        column_index = 5;
        column = this.table.columns.columnAtIndex(column_index);

        // Column 5 is a Bool, but newRow and updateRow store the strings "1" and "0" into it.
        column.setColumnCaption("Defines if the record must be synchronized with the the server");
        column.setColumnDataType(SwingDbDataType.Bool);
        column.setAllowNull(true);
        column.setIsVisible(false);
        column.setIsUpdatable(true);
        column.setDisplayMask("");
        column.setDefaultValue("");
        column.setMetaTable_ID_foreign(0);

        column_index = 6;
        column = this.table.columns.columnAtIndex(column_index);

        column.setColumnCaption("Last synchronisation date with the the server");
        column.setColumnDataType(SwingDbDataType.DateTime);
        column.setAllowNull(true);
        column.setIsVisible(false);
        column.setIsUpdatable(true);
        column.setDisplayMask("");
        column.setDefaultValue("");
        column.setMetaTable_ID_foreign(0);

        column_index = 7;
        column = this.table.columns.columnAtIndex(column_index);

        // Column 7 cannot be null; both newRow and updateRow always write the export value into
        // it.
        column.setColumnCaption("Defines if the record must be exported on the the server");
        column.setColumnDataType(SwingDbDataType.Integer);
        column.setAllowNull(false);
        column.setIsVisible(false);
        column.setIsUpdatable(true);
        column.setDisplayMask("");
        column.setDefaultValue("");
        column.setMetaTable_ID_foreign(0);

        column_index = 8;
        column = this.table.columns.columnAtIndex(column_index);

        // Column 8 is filled from company_ID in newRow. The company filter in
        // fillWithWhereConstraint uses this column.
        column.setColumnCaption("Identifier of company that owns the record");
        column.setColumnDataType(SwingDbDataType.Integer);
        column.setAllowNull(false);
        column.setIsVisible(false);
        column.setIsUpdatable(false);
        column.setDisplayMask("");
        column.setDefaultValue("");
        column.setMetaTable_ID_foreign(0);
    }

    /**
     * Only the static getString is used here. It turns the numeric schemaColumnType codes into the
     * type names that initializeColumnDbDataType understands.
     */
    public enum SwingSchemaColumnType {

                                        Bool,
                                        Integer,
                                        Double,
                                        Varchar,
                                        Text,
                                        Timestamp,
                                        Blob,
                                        BigInt,
                                        ForeignKey,
                                        PrimaryKey,
                                        MediumText,
                                        MediumBlob,
                                        DateTime,
                                        TinyInt,
                                        Char,
                                        NVarchar,
                                        SmallInt,
                                        Unknown;

        /**
         * Codes 1 to 17 follow the declaration order, so code n matches the constant at ordinal
         * n-1. For example, 9 (ForeignKey) gives "int" and 13 (DateTime) gives "timestamp".
         * Several kinds share one name, so the table keeps only seven distinct types.
         */
        public static String getString(int num) {

            switch (num) {
                case 1:
                    return "bool";
                case 2:
                    return "int";
                case 3:
                    return "double";
                case 4:
                    return "varchar";
                case 5:
                    return "text";
                case 6:
                    return "timestamp";
                case 7:
                    return "blob";
                case 8:
                    return "int";
                case 9:
                    return "int";
                case 10:
                    return "int";
                case 11:
                    return "text";
                case 12:
                    return "blob";
                case 13:
                    return "timestamp";
                case 14:
                    return "int";
                case 15:
                    return "varchar";
                case 16:
                    return "varchar";
                case 17:
                    return "int";
                // Any other code, including 0 and negative values, gives "", which maps to
                // Unknown.
                default:
                    return "";
            }
        }
    }

    /**
     * Creates a row flagged for sync with export value 1.
     */
    public SwingDataRow newRow() {

        return newRow(true, 1);
    }

    /**
     * Returns a new, initialised row, or null. It builds the table first when none exists. It
     * re-reads the key offset, increments it and saves the counter before building the row, so a
     * key is never reused even if the row is later discarded. The caller still has to add the row
     * with addRow, as fillWithCompleteQuery does after table.newRow.
     */
    public SwingDataRow newRow(boolean synchro, int export) {

        if ((this.table == null) && (!createMainTable())) {

            Log.e("SwingMobile", "[SwingDbGenericTable]{newRow()} : Error could not create a new table");
            return null;
        }

        SwingDataRow dr = null;

        if (this.table != null){

            this.userMaxID = getSafeMaxKeyForTable();

            if (this.userMaxID != -1){

                // For example, user 42 with offset 7 gets offset 8, which becomes the key
                // "420000000008" under swingV4 or "0000420000000008" in the legacy format.
                this.userMaxID++;

                if (saveMaxKey()){

                    dr = this.table.newRow();

                    try {

                        // The legacy format pads the user ID to six digits. Both formats pad the
                        // offset to ten digits, matching the ranges used by getSafeMaxKeyForTable.
                        if (SwingMobileApplication.swingV4) dr.setFieldValueAtIndex(0, String.format("%d%010d", this.user_ID, this.userMaxID));
                        else dr.setFieldValueAtIndex(0, String.format("%06d%010d", this.user_ID, this.userMaxID));

                        dr.setFieldValueAtIndex(1, new Date());
                        // Only the creation user is set here. The modification date and user, and
                        // the last sync date, keep whatever table.newRow gives them.
                        dr.setFieldValueAtIndex(2, String.format("%d", this.user_ID));
                        dr.setFieldValueAtIndex(5, synchro ? "1" : "0");
                        dr.setFieldValueAtIndex(7, String.format("%d", export));
                        dr.setFieldValueAtIndex(8, String.format("%d", this.company_ID));

                        String key_value = dr.fieldValueAsStringAtIndex(0);
                        // Column 9, the first dictionary column, receives a copy of the primary
                        // key value.
                        dr.setFieldValueAtIndex(9, key_value);

                        // Fills dictionary columns from index 10 with their defaults and sets
                        // columns without a default to null.
                        setDefaultValues(dr);
                    }
                    catch (Exception ex){
                        Log.e("SwingMobile", "[SwingDbGenericTable]{newRow} " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
                else Log.e("SwingMobile", "[SwingDbGenericTable]{newRow()} : ERROR Could not save new max key for table " + this.tableName + ". New row was not initialized.");
            }
            else Log.e("SwingMobile", "[SwingDbGenericTable]{newRow()} : ERROR Could not save new max key for table " + this.tableName + ". New row was not initialized.");
        }

        return dr;
    }

    public boolean addRow(SwingDataRow dr) { return addRow(dr, null); }

    /**
     * Only hands the row to the in-memory table; nothing is written until flush inserts rows with
     * status New. On failure, the error goes into specificError when one is given.
     */
    public boolean addRow(SwingDataRow dr, SwingError specificError){

        if (this.table != null){

            try {

                this.table.addRow(dr);

                return true;
            }
            catch (Exception ex) {

                if (specificError != null) specificError.setError(new Exception("DbGenericTable:Error while adding new row : " + ex.getMessage()));

                Log.e("SwingMobile", "[SwingDbGenericTable]{addRow} " + ex.getMessage());

                return false;
            }
        }
        else {

            if (specificError != null) specificError.setError(new Exception("DbGenericTable:Main table doesn't exist"));

            Log.e("SwingMobile", "[SwingDbGenericTable]{addRow} " + "SwingDbGenericTable:Main table doesn't exist");

            return false;
        }
    }

    /**
     * The three overloads default to synchro true, export 1 and no error holder.
     */
    public boolean updateRow(SwingDataRow r) { return (updateRow(r, true, 1, null)); }

    public boolean updateRow(SwingDataRow r, SwingError specificError) { return (updateRow(r, true, 1, specificError)); }

    public boolean updateRow(SwingDataRow r, boolean synchro, int export) { return(updateRow(r, synchro, export, null)); }

    /**
     * Stamps the modification date and user and the sync and export flags, in memory only. Status
     * changes only from Normal to Updated, so a New row stays New and flush inserts it instead of
     * updating it.
     */
    public boolean updateRow(SwingDataRow r, boolean synchro, int export, SwingError specificError){

        try {

            r.setFieldValueAtIndex(3, new Date());

            r.setFieldValueAtIndex(4, SwingConvert.integerToString(this.user_ID));

            r.setFieldValueAtIndex(5, synchro ? "1" : "0");

            r.setFieldValueAtIndex(7, SwingConvert.integerToString(export));

            if (r.rowStatus == DataRowStatus.Normal)
                r.rowStatus = DataRowStatus.Updated;

            return true;
        }
        catch (Exception ex){

            if (specificError != null) specificError.setError(new Exception("DbGenericTable:Error while updating row : " + ex.getMessage()));

            Log.e("SwingMobile", "[SwingDbGenericTable]{updateRow}  " + ex.getMessage());

            return false;
        }
    }

    public boolean deleteRow(SwingDataRow dr) { return deleteRow(dr, null); }

    /**
     * Delegates to the table. manualDeleteRows and updateDeleteHisto later read the table's
     * deletedRows list. An exception, including one from a missing table, is reported and gives
     * false.
     */
    public boolean deleteRow(SwingDataRow dr, SwingError specificError) {

        try {

            this.table.deleteRow(dr);

            return true;
        }
        catch (Exception ex) {

            if (specificError != null) specificError.setError(new Exception("DbGenericTable:Error while deleting row : " + ex.getMessage()));

            Log.e("SwingMobile", "[SwingDbGenericTable]{deleteRow} " + ex.getMessage());

            return false;
        }
    }

    public boolean clearRows(){ return clearRows(false); }

    public boolean clearRows(boolean deleteRows) { return clearRows(deleteRows, null); }

    /**
     * With deleteRows true, each row is passed to deleteRow from the last index down, and flush
     * then writes the deletions and their history. With false, the in-memory rows are only
     * discarded and the database is not touched.
     */
    public boolean clearRows(boolean deleteRows, SwingError specificError){

        if (this.table != null) {

            try {
                if (deleteRows){

                    for (int i = this.table.rows.size() - 1; i >= 0; i--)
                        deleteRow(this.table.rows.get(i), specificError);

                    // The result is flush's result alone; failures from individual deleteRow calls
                    // go only into specificError.
                    return flush();
                }
                else {

                    this.table.clearRows();
                    return true;
                }
            }
            catch (Exception ex) {

                if (specificError != null) specificError.setError(new Exception("DbGenericTable:Error while deleting row : " + ex.getMessage()));

                Log.e("SwingMobile", "[SwingDbGenericTable]clearRows :  " + ex.getMessage());

                return false;
            }
        }
        else {

            if (specificError != null) specificError.setError(new Exception("DbGenericTable:Main table doesn't exist"));

            Log.e("SwingMobile", "[SwingDbGenericTable]{clearRows} " +"DbGenericTable:Main table doesn't exist");

            return false;
        }

    }

    /**
     * Loads every row of the table, with no company filter, filter condition or ordering.
     */
    public boolean fill() { return fillWithWhereConstraint("", "", "", null); }

    public boolean fillWithColumnName(String colname, Object value) {

        return fillWithColumnName(colname, value, null);
    }

    /**
     * Loads the rows matching one column value. The condition comes from
     * makeWhereConstraintForColumn, so an Unknown column type gives an empty condition and every
     * row loads. The table must already be built. Any exception is reported as an unknown column
     * name.
     */
    public boolean fillWithColumnName(String colname, Object value, SwingError specificError) {

        try {
            int column_index = this.table.columns.columnIndexByName(colname);

            String param = makeWhereConstraintForColumn(this.table.columns.columnAtIndex(column_index), value);

            return (fillWithWhereConstraint(param, "", "", null));
        }
        catch (Exception ex) {

            if (specificError != null) specificError.setError(new Exception("DbGenericTable:Column name doesn't exist : " + colname));

            Log.e("SwingMobile", "[SwingDbGenericTable]{fillWithColumnName}  " + "SwingDbGenericTable:Column name doesn't exist : " + colname);

            return false;
        }
    }

    /**
     * Builds the SELECT over tableFields, filtered by company when company_ID is non-null. For
     * example, param "city LIKE 'x'", field "name" and direction "DESC" give WHERE 1 = 1 AND (
     * city LIKE 'x' ) ORDER BY name DESC. The parentheses keep an OR inside param from escaping
     * the AND.
     */
    public boolean fillWithWhereConstraint(String param, String field, String direction, Integer company_ID) {

        String company_column_name;
        if (SwingMobileApplication.swingV4) company_column_name = "company_ID";
        else company_column_name = "societe_ID";

        StringBuilder query;
        if (company_ID != null)
            query = new StringBuilder("SELECT " + this.tableFields + " FROM " + this.tableName + " WHERE " + company_column_name + "=" + SwingConvert.integerToString(company_ID));
        else
            query = new StringBuilder("SELECT " + this.tableFields + " FROM " + this.tableName + " WHERE 1 = 1");

        if (!param.isEmpty()) {
            query.append(" AND ( ");
            query.append(param);
            query.append(" )");
        }

        if (StringUtils.isNotBlank(field)) {
            query.append(" ORDER BY ");
            query.append(field);

            // A direction is appended only together with a non-blank field.
            if (StringUtils.isNotBlank(direction)) {
                query.append(" ");
                query.append(direction);
            }
        }

        return fillWithCompleteQuery(query.toString(), this.tableName);
    }

    /**
     * Runs the query and appends one row per result to the existing rows; the table is not cleared
     * first. The returned value is always true.
     */
    public boolean fillWithCompleteQuery(String query, String table_name){

        SwingDatabaseQuery dbq = database.databaseQueryFactoryWithQuery(query);

        while (dbq.fetchQuery()) {

            // Values are copied by position across all table columns, so the query must select
            // columns in table order, as tableFields does.
            SwingDataRow dr = SwingDatabaseQuery.populateColumnsForDataTableWithQuery(dbq, this.table.newRow(), this.table.columns, this.table.columns.size());

            this.table.addRow(dr);
        }

        dbq.closeQuery();
        dbq.dealloc();

        this.table.enableDeletedRow = true;

        // Every row, including rows that were already in the table, is set to Normal. Rows that
        // were pending as New or Updated are then no longer written by flush.
        for (SwingDataRow r : this.table.rows)
            r.rowStatus = DataRowStatus.Normal;

        return true;
    }

    /**
     * The default flush writes delete history and saves the key counter after inserts.
     */
    public boolean flush() { return flushWithUpdateDeleteHisto(true, true); }

    public boolean flush(SwingError specificError){ return flushWithUpdateDeleteHisto(true, true, specificError); }

    public boolean flushWithUpdateDeleteHisto(boolean updateDeleteHisto, boolean updateIncrement) { return flushWithUpdateDeleteHisto(updateDeleteHisto, updateIncrement, null); }

    /**
     * Writes pending changes in a fixed order: delete history, then deletes, inserts and updates.
     * History comes first because it reads deletedRows, which manualDeleteRows clears once it
     * succeeds. A history failure stops the flush. After that, all three write steps run even if
     * an earlier one failed, and the result is true only if all of them succeeded.
     */
    public boolean flushWithUpdateDeleteHisto(boolean updateDeleteHisto, boolean updateIncrement, SwingError specificError)
    {

        if (this.table != null) {

            try {

                if (updateDeleteHisto)
                    if (!updateDeleteHisto(this.table)) {

                        if (specificError != null) specificError.setError(new Exception("DbGenericTable:Error updating delete history"));

                        Log.e("SwingMobile", "[SwingDbGenericTable]{fillWithCompleteQuery} " + "SwingDbGenericTable:Error updating delete history");

                        return false;
                    }

                boolean bRet;

                bRet = manualDeleteRows();
                // The call comes before && bRet, so inserts run even after a failed delete step;
                // the same holds for updates.
                bRet = (manualInsertRows(updateIncrement) && bRet);
                bRet = (manualUpdateRows() && bRet);

                if (!bRet && specificError != null) specificError.setError(new Exception("DbGenericTable:Error while writing rows"));

                return bRet;
            }
            catch (Exception ex) {

                if (specificError != null) specificError.setError(ex);

                SwingMessageBox.showException(TAG_MODULE, ex, this.context);

                return false;
            }
        }
        else {

            if (specificError != null) specificError.setError(new Exception("DbGenericTable:Main table doesn't exist"));

            Log.e("SwingMobile", "[SwingDbGenericTable]{fillWithCompleteQuery} " + "SwingDbGenericTable:Main table doesn't exist");

            return false;
        }
    }

    /**
     * Deletes every row in deletedRows by primary key, in a single transaction. The list is
     * cleared only when every delete succeeded, so after a failure all the rows are tried again on
     * the next flush.
     */
    public boolean manualDeleteRows(){

        boolean return_value = true;

        if ((this.table.deletedRows != null) && (this.table.deletedRows.size() > 0)) {

            if (database.beginTransaction()){

                StringBuilder query = new StringBuilder("DELETE FROM " + this.tableName + " WHERE " + this.primaryKeyColumnName + " = ?");

                SwingDatabaseQuery dbq = database.databaseQueryFactory();

                dbq.prepareQuery(query.toString());

                for (SwingDataRow r : this.table.deletedRows) {

                    dbq.clearParams();

                    try {
                        dbq.addParamStringAtIndex(0, r.fieldValueAsStringAtIndex(0));
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (!dbq.executeNonQuery())
                        return_value = false;
                }
            }
            else    return_value = false;

            // The commit result is folded into the return value, so a failed commit also keeps
            // deletedRows.
            if (!database.commitTransaction()) return_value = false;

            if (return_value) this.table.deletedRows.clear();
        }

        return return_value;
    }

    /**
     * Inserts every row with status New, within one transaction, and marks each inserted row
     * Normal. A first scan avoids opening a transaction when nothing is new. When updateIncrement
     * is true and at least one row went in, the key counter is saved.
     */
    public boolean manualInsertRows(boolean updateIncrement){

        boolean return_value = true;

        boolean needUpdate = false;

        for (SwingDataRow r : this.table.rows){

            if (r.rowStatus == DataRowStatus.New){

                needUpdate = true;
                break;
            }
        }

        if (needUpdate){

            if (database.beginTransaction()){

                // One placeholder per table column, listed in tableFields order. For three columns
                // this gives VALUES ( ?, ?, ? ).
                StringBuffer query_str_1 = new StringBuffer("INSERT INTO " + this.tableName + " ( " + this.tableFields + " ) VALUES ( ");
                final int c_count = this.table.columns.size();

                for (int i = 0; i < c_count; i++){

                    if (i > 0) query_str_1.append(", ?");
                    else       query_str_1.append("?");
                }

                query_str_1.append(" )");

                SwingDatabaseQuery dbq = database.databaseQueryFactory();

                dbq.prepareQuery(query_str_1.toString());

                int allInserted = 0;

                // once a row fails, the following rows are no longer inserted
                boolean bRet = true;

                for (SwingDataRow r : this.table.rows){

                    if (r.rowStatus == DataRowStatus.New){

                        dbq.clearParams();

                        for (int i = 0; i < c_count; i++){

                            try {

                                boolean bRet2;

                                // Null fields are bound as SQL NULL whatever their column type.
                                if (r.fieldIsNullAtIndex(i)) bRet2 = dbq.addParamNullAtIndex(i);
                                else {

                                    SwingDataColumn column = this.table.columns.columnAtIndex(i);

                                    switch (column.getColumnDataType()) {

                                        case Text:

                                            String _textValue = r.fieldValueAsStringAtIndex(i);

                                            // Text longer than the column's maximum length is cut.
                                            // For example, a 20-character value in a 16-character
                                            // column keeps its first 16 characters.
                                            if (_textValue.length() > column.getTextMaxLength())
                                                _textValue = new StringBuffer(_textValue).substring(0, column.getTextMaxLength());

                                            bRet2 = dbq.addParamStringAtIndex(i, _textValue);
                                            break;

                                        case Varchar:

                                            String _vcharValue = r.fieldValueAsStringAtIndex(i);

                                            if (_vcharValue.length() > column.getTextMaxLength())
                                                _vcharValue = new StringBuffer(_vcharValue).substring(0, column.getTextMaxLength());

                                            bRet2 = dbq.addParamStringAtIndex(i, _vcharValue);
                                            break;

                                        case Integer:
                                            // Non-text types are read by column name, not by
                                            // index. Column names therefore need to be unique
                                            // within the table.
                                            bRet2 = dbq.addParamLongAtIndex(i, r.fieldValueAsLongByName(column.getColumnName()));
                                            break;

                                        case DateTime:
                                            bRet2 = dbq.addParamDateTimeAtIndex(i, r.fieldValueAsDateTimeByName(column.getColumnName()));
                                            break;

                                        case Bool:
                                            bRet2 = dbq.addParamBooleanAtIndex(i, r.fieldValueAsBooleanByName(column.getColumnName()));
                                            break;

                                        case Double:
                                            bRet2 = dbq.addParamDoubleAtIndex(i, r.fieldValueAsDoubleByName(column.getColumnName()));
                                            break;

                                        case Blob:
                                            bRet2 = dbq.addParamBlobAtIndex(i, r.fieldValueAsBlobByName(column.getColumnName()));
                                            break;

                                        // An Unknown or other unhandled type fails the row. That
                                        // stops this insert and all later ones in this flush.
                                        default:

                                            bRet2 = false;
                                            break;
                                    }
                                }

                                // A failed binding does not leave the column loop, but bRet being
                                // false stops the insert below.
                                if (!bRet2) bRet = false;
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                                bRet = false;
                            }
                        }

                        if (bRet) {
                            if (dbq.executeNonQuery()) {
                                r.rowStatus = DataRowStatus.Normal;
                                allInserted++;
                            }
                            else bRet = false;
                        }
                    }
                }

                // Saving here keeps the stored counter in step with userMaxID. newRow has already
                // saved it once per key.
                if ((allInserted > 0) && updateIncrement) saveMaxKey();

                if (!bRet) return_value = false;
            }
            else
                return_value = false;

            if (!database.commitTransaction()) return_value = false;
        }

        return return_value;
    }


    /**
     * Updates every row with status Updated, within one transaction. The SET list covers every
     * column except the primary key, which is bound last in the WHERE clause. For columns pk, a,
     * b, c this gives UPDATE t SET a = ?, b = ?, c = ? WHERE pk = ?.
     */
    public boolean manualUpdateRows(){

        boolean return_value = true;

        boolean needUpdate = false;

        for (SwingDataRow r : this.table.rows) {

            if (r.rowStatus == DataRowStatus.Updated) {

                needUpdate = true;
                break;
            }
        }

        if (needUpdate){

            if (database.beginTransaction()){

                StringBuffer strbuffer = new StringBuffer("UPDATE ");
                strbuffer.append(this.tableName);
                strbuffer.append(" SET ");

                final int c_count = this.table.columns.size();

                // The loop starts at 1 to leave the primary key out of the SET list.
                for (int i = 1; i < c_count; i++){

                    try {
                        strbuffer.append(this.table.columns.columnAtIndex(i).getColumnName());
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }

                    if (i < c_count - 1) strbuffer.append(" = ?, ");
                    else                 strbuffer.append(" = ? ");
                }

                strbuffer.append("WHERE ").append(this.primaryKeyColumnName).append(" = ? ");

                SwingDatabaseQuery dbq = database.databaseQueryFactory();

                dbq.prepareQuery(strbuffer.toString());

                // once a row fails, the following rows are no longer updated
                boolean bRet = true;

                for (SwingDataRow r : this.table.rows){

                    if (r.rowStatus == DataRowStatus.Updated){

                        dbq.clearParams();

                        for (int i = 1; i < c_count; i++){

                            try {

                                boolean bRet2;

                                // Column i is bound to parameter i-1 because the key column was
                                // left out of the SET list.
                                if (r.fieldIsNullAtIndex(i)) bRet2 = dbq.addParamNullAtIndex(i - 1);
                                else {

                                    SwingDataColumn column = this.table.columns.columnAtIndex(i);
                                    String _value;

                                    switch (column.getColumnDataType()) {

                                        case Integer:

                                            bRet2 = dbq.addParamLongAtIndex(i - 1, r.fieldValueAsLongByName(column.getColumnName()));
                                            break;

                                        case Varchar:

                                            _value = r.fieldValueAsStringAtIndex(i);
                                            if (_value.length() > column.getTextMaxLength())
                                                _value = new StringBuffer(_value).substring(0, column.getTextMaxLength());

                                            bRet2 = dbq.addParamStringAtIndex(i - 1, _value);
                                            break;

                                        case Text:

                                            _value = r.fieldValueAsStringAtIndex(i);
                                            if (_value.length() > column.getTextMaxLength())
                                                _value = new StringBuffer(_value).substring(0, column.getTextMaxLength());

                                            bRet2 = dbq.addParamStringAtIndex(i - 1, _value);
                                            break;

                                        case DateTime:

                                            bRet2 = dbq.addParamDateTimeAtIndex(i - 1, r.fieldValueAsDateTimeByName(column.getColumnName()));
                                            break;

                                        case Bool:

                                            bRet2 = dbq.addParamBooleanAtIndex(i - 1, r.fieldValueAsBooleanByName(column.getColumnName()));
                                            break;

                                        case Double:

                                            bRet2 = dbq.addParamDoubleAtIndex(i - 1, r.fieldValueAsDoubleByName(column.getColumnName()));
                                            break;

                                        case Blob:

                                            bRet2 = dbq.addParamBlobAtIndex(i - 1, r.fieldValueAsBlobByName(column.getColumnName()));
                                            break;

                                        default:
                                            bRet2 = false;
                                            break;
                                    }
                                }

                                // The first failed binding ends the column loop. The row is not
                                // executed, and bRet being false also skips later rows.
                                if (!bRet2) {
                                    bRet = false;
                                    break;
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                                bRet = false;
                                break;
                            }
                        }

                        if (bRet){
                            try
                            {
                                // The key fills the last placeholder, at c_count-1, after the
                                // c_count-1 SET parameters.
                                dbq.addParamStringAtIndex(c_count - 1, r.fieldValueAsStringAtIndex(0));
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        if (bRet && (!dbq.executeNonQuery())) bRet = false;
                    }
                }

                if (!bRet) return_value = false;
            }
            else return_value = false;

            if (!database.commitTransaction()) return_value = false;
        }

        return return_value;
    }


    /**
     * Adds a delete-history entry for each deleted row that has already been synced, meaning its
     * last sync date is non-null. Rows that were never synced get no entry. All entries share one
     * transaction, which is rolled back if any entry fails.
     */
    public boolean updateDeleteHisto(SwingDataTable t)
    {
        boolean return_value = true;

        if ((this.table.deletedRows != null) && (this.table.deletedRows.size() > 0)) {

            if (database.beginTransaction()) {
                for (SwingDataRow r : this.table.deletedRows) {
                    try {

                        if (SwingMobileApplication.swingV4){

                            // Column 6 holds the last sync date. It is null until a sync sets it,
                            // so a row created locally and deleted before syncing is skipped.
                            if (r.fieldIsNullByName("lastSync")) continue;

                            String row_id = r.fieldValueAsStringAtIndex(0);

                            String histo_id = null;

                            // Each entry's ID is the current MAX plus one, read again for every
                            // row. For example, MAX 41 gives 42.
                            SwingDatabaseQuery dbq = database.databaseQueryFactoryWithQuery("SELECT MAX( syncDeleteHistory_ID ) FROM sw_sys_syncDeleteHistory");
                            SwingDataTable dt = dbq.executeAdapterQuery();
                            if (dt != null)
                                if (dt.rows.size() == 1)
                                    histo_id = dt.firstRow().fieldValueAsStringAtIndex(0);

                            // Determination du nouveau ID
                            int new_historyID;
                            if (histo_id != null)   new_historyID = SwingConvert.stringToInteger(histo_id) + 1; // On converti le max en nombre et on ajoute 1
                            else                    new_historyID = 1;  // S'il n'existe pas   encore d'entree alors son ID vaudra 1

                            dbq = database.databaseQueryFactory();

                            dbq.prepareQuery("INSERT INTO sw_sys_syncDeleteHistory ( syncDeleteHistory_ID, deletionDate, supprUser_ID, metatable_ID, row_ID ) VALUES ( ?, ?, ?, ?, ? )");
                            dbq.addParamIntegerAtIndex(0, new_historyID);
                            dbq.addParamDateTimeAtIndex(1, new Date());
                            dbq.addParamIntegerAtIndex(2, this.user_ID);
                            dbq.addParamIntegerAtIndex(3, this.dicoentite_ID);
                            dbq.addParamStringAtIndex(4, row_id);

                            // A failed insert is only an error when no entry for this table and
                            // row exists yet. An entry that already exists counts as success.
                            if (!dbq.executeNonQuery()){

                                SwingDatabaseQuery dbqCount = database.databaseQueryFactory();

                                dbqCount.prepareQuery("SELECT COUNT(*) FROM sw_sys_syncDeleteHistory WHERE metatable_ID = ? AND row_ID = ?");
                                dbqCount.addParamIntegerAtIndex(0, this.dicoentite_ID);
                                dbqCount.addParamStringAtIndex(1, row_id);

                                if (dbqCount.fetchQuery()) if ("0".equals(dbqCount.fieldValueAsStringAtIndex(0))) return_value = false;

                                dbqCount.closeQuery();
                                dbqCount.dealloc();
                            }

                            dbq.closeQuery();
                            dbq.dealloc();
                        }
                        else {

                            // Legacy counterpart of the swingV4 branch above, using
                            // derniereSynchro and the sw_sys_supprhisto table.
                            if (r.fieldIsNullByName("derniereSynchro")) continue;

                            String row_id = r.fieldValueAsStringAtIndex(0);

                            String histo_id = null;
                            SwingDatabaseQuery dbq = database.databaseQueryFactoryWithQuery("SELECT MAX( supprHisto_ID ) FROM sw_sys_supprhisto");
                            SwingDataTable dt = dbq.executeAdapterQuery();
                            if (dt != null)
                                if (dt.rows.size() == 1)
                                    histo_id = dt.firstRow().fieldValueAsStringAtIndex(0);

                            // Determination du nouveau ID
                            int new_historyID;
                            if (histo_id != null)   new_historyID = SwingConvert.stringToInteger(histo_id) + 1; // On converti le max en nombre et on ajoute 1
                            else                    new_historyID = 1;  // S'il n'existe pas   encore d'entree alors son ID vaudra 1

                            dbq = database.databaseQueryFactory();

                            dbq.prepareQuery("INSERT INTO sw_sys_supprhisto ( supprHisto_ID, supprDate, supprUser_ID, dicoEntite_ID, ligne_ID ) VALUES ( ?, ?, ?, ?, ? )");
                            dbq.addParamIntegerAtIndex(0, new_historyID);
                            dbq.addParamDateTimeAtIndex(1, new Date());
                            dbq.addParamIntegerAtIndex(2, this.user_ID);
                            dbq.addParamIntegerAtIndex(3, this.dicoentite_ID);
                            dbq.addParamStringAtIndex(4, row_id);

                            // As above, a failed insert counts as success when the table already
                            // holds an entry for this row.
                            if (!dbq.executeNonQuery()){

                                SwingDatabaseQuery dbqCount = database.databaseQueryFactory();
                                dbqCount.prepareQuery("SELECT COUNT(*) FROM sw_sys_supprHisto WHERE dicoEntite_ID = ? AND ligne_ID = ?");
                                dbqCount.addParamIntegerAtIndex(0, this.dicoentite_ID);
                                dbqCount.addParamStringAtIndex(1, row_id);

                                if (dbqCount.fetchQuery()) if ("0".equals(dbqCount.fieldValueAsStringAtIndex(0))) return_value = false;

                                dbqCount.closeQuery();
                                dbqCount.dealloc();
                            }

                            dbq.closeQuery();
                            dbq.dealloc();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();

                        Log.e("SwingMobile", "[SwingDbGenericTable]{updateDeleteHisto} " + ex.getMessage());

                        return_value = false;
                    }
                }

                // The commit result becomes the return value. After any failure, nothing recorded
                // in this call is kept.
                if (return_value) return_value = database.commitTransaction();
                else              database.rollbackTransaction();
            }
        }

        return return_value;
    }

    /**
     * Overwrites columns without a default with null.
     */
    public void setDefaultValues(SwingDataRow r) throws Exception { setDefaultValues(r, true); }

    /**
     * Applies dictionary defaults to columns 10 and up. Index 9 is left alone because newRow
     * stores a copy of the key there. A null or empty default sets the field to null only when
     * set_to_nil is true; otherwise the current value is kept.
     */
    public void setDefaultValues(SwingDataRow r, boolean set_to_nil) throws Exception {

        int i = 10;
        String default_value;

        while (i < this.table.columns.size()) {

            default_value = this.table.columns.columnAtIndex(i).getDefaultValue();

            if ((default_value != null) && (default_value.length() > 0)) r.setFieldValueAtIndex(i, default_value);
            else if (set_to_nil)                                         r.setFieldValueAtIndex(i, null);

            i++;
        }
    }

    /**
     * Builds a one-column WHERE condition, formatting the value through
     * SwingDatabase.getSQLFormattedStringWithValue. Text columns whose names end in "_ID" use =,
     * and other text columns use LIKE without added wildcards. Numeric, date, bool and blob
     * columns use = with their own type. Unknown types or an exception give "".
     */
    public String makeWhereConstraintForColumn(SwingDataColumn column, Object value) {

        try {
            switch (column.getColumnDataType()) {

                case Varchar:
                case Text:

                    if (column.getColumnName().endsWith("_ID"))        return column.getColumnName() + " = " + SwingDatabase.getSQLFormattedStringWithValue(value, SwingDbDataType.Text);
                    else                                               return column.getColumnName() + " LIKE " + SwingDatabase.getSQLFormattedStringWithValue(value, SwingDbDataType.Text);

                case Integer:
                case DateTime:
                case Bool:
                case Double:
                case Blob:

                    return column.getColumnName() + " = " + SwingDatabase.getSQLFormattedStringWithValue(value, column.getColumnDataType());

                default:
                    break;
            }
        }
        catch (Exception ex) {
            Log.e("SwingMobile", "[SwingDbGenericTable]{makeWhereConstraintForColumn} " + ex.getMessage());
        }

        return "";
    }

    /**
     * Deletes one row by primary key straight in the database, outside any transaction. It leaves
     * the in-memory table and the delete history unchanged.
     */
    public boolean deleteDuplicateConstraint(String pk) {

        SwingDatabaseQuery dbq = database.databaseQueryFactory();

        dbq.prepareQuery("DELETE FROM " + this.tableName + " WHERE " + this.primaryKeyColumnName + " = ?");
        dbq.addParamStringAtIndex(0, String.valueOf(pk));

        boolean res = dbq.executeNonQuery();

        dbq.closeQuery();

        return res;
    }

    /**
     * True when every activation passes, and also when there are none. An activation fails if its
     * field is not a row column. Otherwise it passes when the row's value equals one of its listed
     * values, ignoring case. Values come from foreignKeysValues, keyed by lower-case column name.
     */
    private boolean isViewActive(final Collection<Activations> activations, final SwingDataRow dr, final Map<String, String> foreignKeysValues) {
        boolean allConditionPassed = true;
        for (Activations actv : activations) {
            if (!dr.getDataColumns().columnNameIsValid(actv.getFieldName())) {
                allConditionPassed = false;
                break;
            }

            boolean conditionPassed = false;
            final String fieldValue = foreignKeysValues.get(actv.getFieldName().toLowerCase());
            for (String activationValue : actv.getValues()) {
                // A null field value never matches, so a null column can only pass through an
                // activation with no values listed at all.
                if (fieldValue != null && fieldValue.equalsIgnoreCase(activationValue)) {
                    conditionPassed = true;
                    break;
                }
            }

            if (!conditionPassed) {
                allConditionPassed = false;
                break;
            }
        }
        return allConditionPassed;
    }

    /**
     * Maps each lower-case column name to the row's value as a string. Foreign-key columns, those
     * with metaTable_ID_foreign above 0, are instead mapped to the code of the referenced row. A
     * zero key or a failed lookup gives "".
     */
    private Map<String, String> getDataRowForeignValues(final SwingDataRow dr) {
        Map<String, String> foreignKeysValues = new HashMap<String, String>();
        for (SwingDataColumn column : this.table.columns) {
            if (column.getMetaTable_ID_foreign() > 0) {
                String strCodeValue = "";
                try {
                    final long foreignKeyValue = dr.fieldValueAsLongByName(column.getColumnName());
                    if (foreignKeyValue != 0) {
                        final String foreignTableName = database.executeScalarQueryWithString(String.format("SELECT schemaTable FROM sw_sys_metatable WHERE metatable_ID=%d", column.getMetaTable_ID_foreign()));
                        // For example, foreign table "sw_data_city" and key 5 give SELECT codecity
                        // FROM sw_data_city WHERE city_ID=5.
                        final String codeFieldExtension = foreignTableName.replace("sw_data_", "");
                        strCodeValue = database.executeScalarQueryWithString(String.format("SELECT code%s FROM %s WHERE %s_ID=%d", codeFieldExtension, foreignTableName, codeFieldExtension, foreignKeyValue));
                    }
                } catch (Exception e) {
                    Log.e("SwingMobile", "[SwingDbGenericTable]{@getDataRowForeignValues} " + e.getMessage());
                }

                foreignKeysValues.put(column.getColumnName().toLowerCase(), strCodeValue);
            }
            else {
                foreignKeysValues.put(column.getColumnName().toLowerCase(), dr.fieldValueAsStringByName(column.getColumnName()));
            }
        }

        return foreignKeysValues;
    }

    /**
     * Without table meta-properties or partial views, the result is the columns flagged dynamic,
     * in column order. Otherwise, the partial views whose activations match the first row
     * contribute their field names in priority order, and duplicates are skipped. An empty table
     * gives an empty list.
     */
    public List<String> getDynamicColumns() {

        final List<String> outDynamicColumns = new ArrayList<>();
        if (this.tableMetaProperties == null || this.tableMetaProperties.getVariableFields().getPartialViews().isEmpty()) {
            for (SwingDataColumn column : this.table.columns) {
                if (column.isDynamic()) {
                    outDynamicColumns.add(column.getColumnName());
                }
            }
        } else {
            final SwingDataRow dr = this.table.firstRow();
            if (dr != null) {
                final Map<String, String> foreignKeysValues = getDataRowForeignValues(dr);
                // Sorts the stored partial-view list in place, so the ascending priority order
                // persists on tableMetaProperties after this call.
                Collections.sort(this.tableMetaProperties.getVariableFields().getPartialViews(), new Comparator<PartialViews>() {
                    @Override
                    public int compare(PartialViews o1, PartialViews o2) {
                        // Ascending by priority. For example, priorities 2 and 1 put the
                        // priority-1 view first, so its fields come first.
                        return o1.getPriority() - o2.getPriority();
                    }
                });
                for (PartialViews pv : this.tableMetaProperties.getVariableFields().getPartialViews()) {
                    if (isViewActive(pv.getActivations(), dr, foreignKeysValues)) {
                        for (Fields field : pv.getFields()) {
                            if (!outDynamicColumns.contains(field.getFieldName())) {
                                outDynamicColumns.add(field.getFieldName());
                            }
                        }
                    }
                }
            }
        }

        return outDynamicColumns;
    }
}
