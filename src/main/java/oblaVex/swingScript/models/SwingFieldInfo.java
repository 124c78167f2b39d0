/*
 * Holds one field's description, read from a data row whose columns 0 to 7 are taken in order:
 * name, type code, length, foreign table, position, mandatory flag, dynamic flag and JSON meta
 * properties.
 */
package oblaVex.swingScript.models;

import com.google.gson.GsonBuilder;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDbGenericTable.ColumnMetaPropertiesModel.ColumnMetaProperties;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingUtils.SwingConvert;

public class SwingFieldInfo  {
    String name;
    String type;
    Integer length;
    String tableForeign;
    int position;
    boolean mandatory;
    boolean dynamic;
    ColumnMetaProperties metaProperties;

    public SwingFieldInfo(SwingDataRow row) {

        try {
            name  = row.fieldValueAsStringAtIndex(0);
            // Column 1 holds a numeric type code, which is converted to an integer and then turned
            // into its type name.
            type = SwingDbGenericTable.SwingSchemaColumnType.getString(SwingConvert.stringToInteger(row.fieldValueAsStringAtIndex(1)));
            String length = row.fieldValueAsStringAtIndex(2);
            // A null length column stays null instead of being converted, so callers must allow
            // for a missing length.
            this.length = length == null ? null : SwingConvert.stringToInteger(length);
            tableForeign = row.fieldValueAsStringAtIndex(3);
            this.position  = SwingConvert.stringToInteger(row.fieldValueAsStringAtIndex(4));
            this.mandatory  = SwingConvert.stringToBoolean(row.fieldValueAsStringAtIndex(5));
            this.dynamic  = SwingConvert.stringToBoolean(row.fieldValueAsStringAtIndex(6));

            String metaProperties = row.fieldValueAsStringAtIndex(7);
            // Meta properties stay null when the column is null or empty; otherwise the JSON text
            // is parsed with Gson into ColumnMetaProperties.
            if (metaProperties != null && !metaProperties.isEmpty()) {
                this.metaProperties =  new GsonBuilder().create().fromJson(metaProperties, ColumnMetaProperties.class);
            }

        } catch (Exception e) {
            // Any failure is only printed, so the object can be left partly filled: fields read
            // before the failure keep their values, and the rest keep their defaults of null, 0 or
            // false.
            e.printStackTrace();
        }
    }
}
