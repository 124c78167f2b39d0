/*
 * Deletes the rows of a table whose ID column holds a given value, and can first delete matching
 * rows in related tables. The boolean overload reads a related-names text from a variable row
 * keyed 'erasor_' plus the table name; the swingV4 flag picks which variable table holds it. The
 * string overload then searches column metadata for columns whose names start with the table's ID
 * column name, and erases from each such column's table when that table appears in the related
 * names. Each erase opens the database if needed and clears rows through SwingDbGenericTable. The
 * string passed as p_columnName is used as the value to match, not as a column name.
 */
package oblaVex.swingDbGenericTable;

import com.elratix.swingmobileengine.SwingMobileApplication;

import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingBaseUserData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;

public class SwingDataErasor {

    // region PRIVATE FIELDS
    private static final String TAG_CALLER = "DataErasor";
    private static final String TAG_MODULE = "DbGenericTable";
    private SwingDebug debug;
    // endregion

    // region STATIC METHODS
    public static void eraseDataWithDatabase(SwingAppliData p_appliData, SwingDatabase p_bdd, SwingBaseUserData p_userData, String p_tableName, String p_columnName) throws Exception {
        // Defaults to looking up related tables, so the five-argument call also erases rows in the
        // tables listed for this table.
        eraseDataWithDatabase(p_appliData, p_bdd, p_userData, p_tableName, p_columnName, true);
    }

    /**
     * Passing false skips the variable lookup and hands an empty related-names string on, which
     * erases only from p_tableName.
     */
    public static void eraseDataWithDatabase(SwingAppliData p_appliData, SwingDatabase p_bdd, SwingBaseUserData p_userData, String p_tableName, String p_columnName, boolean p_doFetchRelatedTables) throws Exception {
        String relatedTableNames;
        if (p_doFetchRelatedTables) {
            // escape quotes so the table name cannot break out of the SQL literal
            String escapedTableName = String.valueOf(p_tableName).replace("'", "''");
            // swingV4 picks the variable table and column names; the older query aliases
            // valeurVariable to value, so both return the same column.
            if (SwingMobileApplication.swingV4) {
                String dropRelatedTablesSQL = "SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = 'erasor_" + escapedTableName + "'";
                // The scalar result is the whole related-names text; its format is only read later
                // by isListedTableName.
                relatedTableNames = p_bdd.executeScalarQueryWithString(dropRelatedTablesSQL);
            } else {
                String dropRelatedTablesSQL = "SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = 'erasor_" + escapedTableName + "'";
                relatedTableNames = p_bdd.executeScalarQueryWithString(dropRelatedTablesSQL);
            }
            eraseDataWithDatabase(p_appliData, p_bdd, p_userData, p_tableName, p_columnName, relatedTableNames);
        }
        else{
            eraseDataWithDatabase(p_appliData, p_bdd, p_userData, p_tableName, p_columnName, "");
        }
    }

    /**
     * Erases rows in the related tables first and the main table's rows last, all matched against
     * the same value.
     */
    public static void eraseDataWithDatabase(SwingAppliData p_appliData, SwingDatabase p_bdd, SwingBaseUserData p_userData, String p_tableName, String p_columnName, String p_relatedTableNames) throws Exception {
        SwingDataTable swingDataTable;
        String schemaTableName;
        String schemaColumnName;
        SwingMobileApplication swingApplication;
        SwingDataRow row;


        // Builds the main table's ID column name from the table name, for example sw_data_order
        // becomes order_ID; this name is also the prefix used to find columns in other tables.
        SwingStringEx tableNameEx = new SwingStringEx(p_tableName);
        tableNameEx.innerReplace("sw_data_", "");
        tableNameEx.innerAppend("_ID");
        // An empty related-names string skips the metadata search, leaving only the main-table
        // erase at the end.
        if (p_relatedTableNames.length() > 0) {
            String findRelatedIDsSQL;
            // escape quotes so the column prefix cannot break out of the SQL literal
            String escapedColumnPrefix = tableNameEx.getText().toString().replace("'", "''");

            // Both queries return schemaTable and schemaColumn, so the loop below reads the same
            // names under either schema.
            if (SwingMobileApplication.swingV4)
                findRelatedIDsSQL = "SELECT e.schemaTable, c.schemaColumn FROM sw_sys_metaColumn as C INNER JOIN sw_sys_metaTable as e ON c.metatable_ID = e.metatable_ID" + " WHERE c.schemaColumn LIKE '" + escapedColumnPrefix + "%'";
            else
                findRelatedIDsSQL = "SELECT e.serveurNomTable AS schemaTable, c.serveurNomChamp AS schemaColumn FROM sw_sys_dicochamp as C INNER JOIN sw_sys_dicoentite as e ON c.dicoentite_ID = e.dicoentite_ID" + " WHERE c.serveurNomChamp LIKE '" + escapedColumnPrefix + "%'";
            swingDataTable = p_bdd.executeAdapterQueryWithString(findRelatedIDsSQL);
            swingApplication = (SwingMobileApplication) p_appliData.getActivity().getApplicationContext();
            // Logs the metadata query at INFORMATION level before the matching rows are walked.
            SwingMobileApplication.getDebug().addDebug(TAG_MODULE, TAG_CALLER, "eraseDataWithDatabase", findRelatedIDsSQL, "", SwingDebugLogLevel.INFORMATION, p_appliData.getActivity());
            for (int idx = 0; idx < swingDataTable.rows.size(); ++idx) {
                row = swingDataTable.rows.get(idx);
                schemaTableName = row.fieldValueAsStringByName("schemaTable");
                schemaColumnName = row.fieldValueAsStringByName("schemaColumn");
                // Rows with an empty table or column name are skipped. Because of this check, the
                // table name passed on is never empty, so an empty token from the split in
                // isListedTableName cannot match it.
                if (schemaTableName.length() > 0 && schemaColumnName.length() > 0) {
                    // This is an exact match against an entry of the related-names text.
                    if (isListedTableName(p_relatedTableNames, schemaTableName)) {
                        // In each listed table, rows whose matching column holds the given value
                        // are erased, one call per metadata row.
                        eraseSingleEntryWithDatabase(p_appliData, p_bdd, p_userData, schemaTableName, schemaColumnName, p_columnName);
                    }
                }
            }
        }
        // The main table is erased last, using its derived ID column and the same value.
        eraseSingleEntryWithDatabase(p_appliData, p_bdd, p_userData, p_tableName, tableNameEx.getText().toString(), p_columnName);

    }

    /**
     * Opens the database only when it is not already open and leaves it open afterwards. If
     * opening fails, or createMainTable returns false, nothing is erased and no error is raised.
     */
    public static void eraseSingleEntryWithDatabase(SwingAppliData p_appliData, SwingDatabase p_bdd, SwingBaseUserData p_userData, String p_tableName, String p_columnName, String p_columnValue) {
        boolean opened = p_bdd.isOpen();
        if (!opened) {
            opened = p_bdd.openDatabase();
        }
        if (opened) {
            // The adapter is scoped to the device and company IDs taken from the user data.
            SwingDbGenericTable adapter = new SwingDbGenericTable(p_bdd, p_userData.getDeviceId(), p_userData.getCompanyID(), p_tableName, p_appliData.getActivity());

            if (adapter.createMainTable()) {
                adapter.fillWithColumnName(p_columnName, p_columnValue);
                SwingDataTable table = adapter.getTable();
                // Rows are cleared only when the filled table and its row list both exist.
                if (table != null) {
                    if (table.rows != null) {
                        adapter.clearRows(true);
                    }
                }
            }
        }
    }

    /**
     * Splits the names on any run of characters other than ASCII letters, digits and underscore,
     * so commas, spaces or semicolons all work as separators. For example, 'sw_data_line,
     * sw_data_note' yields sw_data_line and sw_data_note. The match is exact and case-sensitive,
     * so sw_data_lines does not match sw_data_line.
     */
    private static boolean isListedTableName(String p_names, String p_tableName) {
        for (String name : p_names.split("[^A-Za-z0-9_]+")) {
            if (name.equals(p_tableName)) {
                return true;
            }
        }
        return false;
    }
    // endregion

}
