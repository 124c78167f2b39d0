package oblaVex.swingSynchro.swingSyncTools;

import android.util.Base64;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDataCompression;

/**
 * <P>SwingSynchroDbSchema</P>
 * Class utilitaire contenant les méthodes de synchronisation du schéma de la base de données locale
 * Retourne une chaine contenant le schéma de base de donnés au format indiqué par la plateforme SWING
 */

public class SwingSynchroDbSchema {

    //region------------- ensemble des méthodes de synchronisation du schéma
    public static String getMobileDatabaseStructure(SwingDatabase db){
        StringBuilder auto = new StringBuilder();

        // In LIKE, "_" matches any single character and ASCII case is ignored, so a table matched
        // here may still fail the exact startsWith("sw_sys_") test below. ORDER BY makes the
        // output follow table names alphabetically.
        String request = "SELECT tbl_name FROM SQLITE_MASTER WHERE type = 'table' AND ( tbl_name LIKE 'sw_sys_%' OR tbl_name LIKE 'sw_data_%' ) ORDER BY tbl_name";
        SwingDataTable table2 = db.executeAdapterQueryWithString(request);

        int i, z;

        String tabName = null;
        String colName, colType, indexName, indexUnique;

        String tmp;

        for ( SwingDataRow storeRow : table2.rows) {

            try {
                // If reading the name throws, tabName keeps the value from the previous row.
                tabName = storeRow.fieldValueAsStringAtIndex(0);
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
            auto.append("T;");
            auto.append(tabName);
            auto.append('\n');

            String request2 = "PRAGMA table_info(" + tabName + ")";
            SwingDataTable table3 = db.executeAdapterQueryWithString(request2);

            //table système ? sinon les 9 premières colonnes sont ignorées
            i = (tabName.startsWith("sw_sys_")) ? 0 : 9;

            for (z = i; z < table3.rows.size(); z++ ) {
             SwingDataRow currentRow = table3.rows.get(z);
                auto.append("C;");

                try {
                    colName = currentRow.fieldValueAsStringByName("name");
                auto.append(colName);
                auto.append(";");
                colType = currentRow.fieldValueAsStringByName("type");
                auto.append(colType);
                tmp = currentRow.fieldValueAsStringByName("notnull");
                // notnull is written as 0 only for "0"; any other value is written as 1.
                if (tmp.equals("0")) {
                    auto.append(";0;");
                } else {
                    auto.append(";1;");
                }
                // "" is passed as the fallback for dflt_value, so a column with no default ends
                // its line with an empty field.
                auto.append(currentRow.fieldValueAsStringByName("dflt_value", ""));
                auto.append("\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //region------------- Partie gérant les indexes
            request2 = "PRAGMA index_list(" + tabName + ")";
            SwingDataTable table4 = db.executeAdapterQueryWithString(request2);

            // index_list also lists the indexes SQLite creates for UNIQUE and PRIMARY KEY
            // constraints, so they are written as well.
            for ( SwingDataRow storeRow2 : table4.rows) {

                try {
                        indexName = storeRow2.fieldValueAsStringByName("name");
                        indexUnique = storeRow2.fieldValueAsStringByName("unique");

                // retrieve index column
                request2 = "PRAGMA index_info(" + indexName + ")";
                SwingDataTable table5 = db.executeAdapterQueryWithString(request2);

                for ( SwingDataRow currentRow2 : table5.rows) {
                    auto.append("I;");
                    auto.append(indexName);
                    auto.append(";");
                    auto.append(indexUnique);
                    auto.append(";");
                    auto.append(currentRow2.fieldValueAsStringByName("seqno"));
                    auto.append(";");
                    auto.append(currentRow2.fieldValueAsStringByName("name"));
                    auto.append("\n");
                }
                }
                catch ( Exception e ){
                    e.printStackTrace();
                }
            }
            //endregion
        }

        return new String(auto.toString());
    }

    public static boolean updateMobileDatabaseStructure(SwingDatabase db, String dbSchema) throws Exception {
        // The whole schema string is passed at once; the method returns true unless loadSqlQueries
        // throws, in which case the exception reaches the caller.
        db.loadSqlQueries(dbSchema, false);
        return true;
    }
    //endregion

    //region------------- ensembles des méthodes de compression
    public static String stringToBase64Compressed(String dataToCompress){
        // Null or empty input returns "" without compressing.
        if ( dataToCompress != null
                &&
             dataToCompress.length() > 0
        ) {
            byte[] compressedData = SwingDataCompression.compressStringToByte(dataToCompress);
            // A null or empty result from compression also returns "".
            if ( compressedData != null
                    &&
                 compressedData.length > 0
            ) {
                // NO_WRAP keeps the base64 text on one line.
                return new String(Base64.encodeToString(compressedData, Base64.NO_WRAP));
            }
        }

        return new String("");
    }

    /**
     * Converts the builder to a String and uses the String overload.
     */
    public static String base64CompressedToString(StringBuilder dataToUncompress){
        return base64CompressedToString(dataToUncompress.toString());
    }

    public static String base64CompressedToString(String dataToUncompress){
        if ( dataToUncompress != null
                &&
                dataToUncompress.length() > 0
        ) {
            // Base64 decoding happens first; a null or empty byte array skips decompression and
            // returns "".
            byte[] compressedData = SwingConvert.base64StringToData(dataToUncompress);
            if ( compressedData != null
                    &&
                 compressedData.length > 0
            ) {
                try {
                    // The decoded bytes are inflated with Zlib from offset 0 over their full
                    // length.
                    return SwingDataCompression.Zlib.uncompressToString(compressedData, 0, compressedData.length );
                }
                catch ( Exception e ) {
                    // The exception is swallowed, so any decompression failure ends at the ""
                    // below.
                    e.getCause();
                }
            }
        }

        return new String("");
    }
    //endregion
}
