package oblaVex.swingSynchro.swingSyncTools;

import android.util.Log;

import java.util.Date;

import oblaVex.swingDataTable.SwingDataColumnCollection;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingUtils.SwingConvert;

/**
 * Get the different query used in synchro
 */
public class SwingSynchroQuery {

    private static final int SYNCHRO_SQL_COMMAND_INIT_CAPACITY = 1000;

    /**
     * Builds a positional INSERT with one ? per column, in column order. For example, 3 columns
     * give "INSERT INTO t VALUES (?,?,?)". The first ? is written before the loop, so there is
     * always at least one placeholder.
     */
    public static String getQueryInsert(SwingDbGenericTable genericTable) {
        int columnCount = genericTable.getTable().columns.size();

        //Create the SQL Insert query string
        StringBuffer sb = new StringBuffer(SYNCHRO_SQL_COMMAND_INIT_CAPACITY);
        sb.append("INSERT INTO ")
                .append(genericTable.getTableName())
                .append(" VALUES (?");
        for (int column = 1; column < columnCount; column++) {
            sb.append(",?");
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * Sets every column, primary key included, and then has one more ? for the key in WHERE. The
     * statement therefore takes columnCount + 1 parameters, with the key value last.
     */
    public static String getQueryUpdate(SwingDbGenericTable genericTable) {
        SwingDataColumnCollection columns = genericTable.getTable().columns;
        int columnCount = genericTable.getTable().columns.size();

        //Create the SQL Update query string
        StringBuffer sb = new StringBuffer(SYNCHRO_SQL_COMMAND_INIT_CAPACITY);
        sb.append("UPDATE ")
                .append(genericTable.getTableName())
                .append(" SET ");
        for (int column = 0; column < columnCount; column++) {
            if (column > 0) {
                sb.append(", ");
            }
            sb.append(columns.get(column).getColumnName())
                    .append("=?");
        }
        sb.append(" WHERE ").append(genericTable.getPrimaryKeyColumnName()).append("=?");

        return sb.toString();
    }

    /**
     * <description>Get the query to delete a record by its primary key or its unique code</description>
     */
    public static String getQueryDelete(SwingDbGenericTable genericTable, boolean bUsePKField) {
        String querySQL;
        String sField;

        // The record is matched either by its primary key or by its unique code column.
        if (bUsePKField) {
            sField = genericTable.getPrimaryKeyColumnName();
        } else {
            sField = genericTable.getUniqueCodeColumnName();
        }
        querySQL = String.format("DELETE FROM %s WHERE %s=?", genericTable.getTableName(), sField);

        return querySQL;
    }

    /**
     * Parse the server data and prepare the table (attach the different parameters) in for an INSERT (when the table use a pre-defined value for the primary key)
     *
     * @param sServerData   Server data
     * @param genericTable  Db generic table
     * @param dbQuery       Params for the query
     */
    public static boolean parseServerDataPrepareInsertGlobal(String sServerData, SwingDbGenericTable genericTable, SwingDatabaseQuery dbQuery) {
        boolean result = true;
        SwingDataColumnCollection columns = genericTable.getTable().columns;
        String[] parts;
        int columnCount = columns.size();
        int index;
        int partNextIndex;
        int dataIndex = 0;
        int partIndex = 0;
        boolean isEnd = false;
        int csvLength = sServerData.length();
        boolean condition = false;
        Date now = new Date();

        // Params are rebuilt on every call, so one query object can be reused row after row.
        dbQuery.clearParams();
        // Walks the ';'-separated row one field at a time, and an empty field binds NULL. "1;;x"
        // gives 1, NULL, x, and "1;" gives 1, NULL.
        while (!isEnd) {
            // partIndex can equal csvLength right after a trailing ';'. That still reads one empty
            // field.
            condition = partIndex <= csvLength; //vérifie encore la condition car l'index est modifié
            if (condition) {
                index = sServerData.indexOf(";", partIndex);
                if (index < 0) {
                    isEnd = true;
                    //Récupère la valeur
                    parts = new String[]{sServerData.substring(partIndex)};//Prend au minimum une entrée)
                    partIndex = index;
                } else {
                    parts = new String[]{sServerData.substring(partIndex, (index < sServerData.length() ? index : sServerData.length()))};//Prend au minimum une entrée
                    partIndex = index + 1;
                }
                SwingDbDataType columnType;
                String sValue = parts[0];

                // An empty field becomes NULL whatever the column type.
                if (sValue.length() == 0) {
                    dbQuery.addParamNullAtIndex(dataIndex);
                } else {
                    //Parse le champ
                    columnType = columns.get(dataIndex).getColumnDataType();
                    switch (columnType)
                    {
                        case Text:
                        case Varchar: {
                            //Clean la chaine pour les espaces mis en place entre les chaines vides
                            dbQuery.addParamStringAtIndex(dataIndex, SwingConvert.uncleanCSV(sValue));
                            break;
                        } case DateTime: {
                            // DateTime is bound as the raw server string. The array-based variant
                            // parses it instead.
                            dbQuery.addParamStringAtIndex(dataIndex, sValue);
                            break;
                        } case Double: {
                            // A malformed number throws NumberFormatException out of this method.
                            dbQuery.addParamDoubleAtIndex(dataIndex, Double.parseDouble(sValue));
                            break;
                        } case Bool:
                        case Integer: {
                            // Bool values are stored as longs, like Integer.
                            dbQuery.addParamLongAtIndex(dataIndex, Long.parseLong(sValue));
                            break;
                        } case Blob: {
                            dbQuery.addParamBlobAtIndex(dataIndex, SwingSynchroData.getBlobFromCSVBase64(sValue));
                            break;
                        } default: {
                            dbQuery.addParamStringAtIndex(dataIndex, sValue);
                            break;
                        }
                    }
                }
                dataIndex++;
                // After five server fields, columns 5 and 6 get the local values: synchro flag 0
                // and last synchro date now. Server field 6 then lands in column 7.
                if (dataIndex == 5) {
                    //Ajoute les colonnes ASynchroniser et dDerniereSynchro
                    dbQuery.addParamIntegerAtIndex(dataIndex++, 0);
                    dbQuery.addParamDateTimeAtIndex(dataIndex++, now);
                }
            } else {
                isEnd = true;
            }
        }

        // Returns false when the bound count, local columns included, differs from the column
        // count. Params stay bound either way.
        if (dataIndex != columnCount) {
            Log.e("SwingMobile", "[SwingSynchroQuery]{parseServerDataPrepareInsertGlobal} invalid data count !");
            result = false;
        }

        return result;
    }

    /**
     * Parse the data received from the server and prepare the Database for the insert (when the Id is reseau Id)
     *
     * @param sValues        Array of values
     * @param genericTable   Database generic table
     * @param dToday         Today's date
     * @param dbQuery        Database query
     * @param bNewPrimaryKey If true, the primary key value is added as the last parameter
     */
    public static boolean parseServerDataPrepareInsertUpdate(String[] sValues, SwingDbGenericTable genericTable, Date dToday, SwingDatabaseQuery dbQuery, boolean bNewPrimaryKey) {

        String sValue;
        dbQuery.clearParams();
        SwingDataColumnCollection columns = genericTable.getTable().columns;
        SwingDbDataType columnType;
        int columnCount = columns.size();

        // Values arrive pre-split, one per server field. Columns 5 and 6 are local and take no
        // server value.
        for (int column = 0; column < columnCount; column++) {
            if (column == 5) {
                // Champ aSynchroniser
                dbQuery.addParamIntegerAtIndex(column, 0); //Le data table ne doit pas être synchro
            } else if (column == 6) {
                //Champ dDerniereSynchro
                dbQuery.addParamDateTimeAtIndex(column, dToday);
            } else {
                int index;

                // The server array lacks the two local columns. Table column 7 reads sValues[5],
                // column 9 reads sValues[7], and columns 0 to 4 read the same index.
                index = column < 7 ? column : column - 2;  //Enleve le champ aSynchroniser et ddernieresynchro
                sValue = sValues[index];
                if (sValue.length() == 0) {
                    dbQuery.addParamNullAtIndex(column);
                } else {
                    //Parse le champ
                    columnType = columns.get(column).getColumnDataType();
                    switch (columnType) {
                        case Varchar:
                        case Text:
                            //Clean la chaine pour les espaces mis en place entre les chaines vides
                            dbQuery.addParamStringAtIndex(column, SwingConvert.uncleanCSV(sValue));
                            break;
                        case Integer:
                        case Bool:
                            dbQuery.addParamLongAtIndex(column, SwingConvert.stringToLong(sValue));
                            break;
                        case Double:
                            dbQuery.addParamDoubleAtIndex(column, SwingConvert.stringToDouble(sValue));
                            break;
                        case DateTime:{
                            // If a date cannot be parsed, the error is printed and that param is
                            // left unbound. The remaining columns are still processed.
                            try {
                                dbQuery.addParamDateTimeAtIndex(column, SwingConvert.stringToDateTime(sValue));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case Blob:
                            dbQuery.addParamBlobAtIndex(column, SwingSynchroData.getBlobFromCSVBase64(sValue));
                            break;
                        default:
                            dbQuery.addParamStringAtIndex(column, sValue);
                            break;
                    }
                }
            }
        }

        // Binds sValues[0] at index columnCount. This is the last ? of the query from
        // getQueryUpdate.
        if (bNewPrimaryKey) {
            dbQuery.addParamStringAtIndex(columnCount, sValues[0]);
        }
        // Always returns true, since no count check is made here.
        return true;
    }

}
