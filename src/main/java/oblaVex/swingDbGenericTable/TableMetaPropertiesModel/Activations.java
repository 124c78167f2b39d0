/*
 * Pairs a field name with a list of string values for a partial view; plain fields with
 * capitalized names and no annotations, with accessors and a toString that prints both, nulls
 * included.
 */
package oblaVex.swingDbGenericTable.TableMetaPropertiesModel;

public class Activations {
    private java.util.List<String> Values;
    private String FieldName;

    public java.util.List<String> getValues() {
        return Values;
    }

    public void setValues(java.util.List<String> Values) {
        this.Values = Values;
    }

    public String getFieldName() {
        return FieldName;
    }

    public void setFieldName(String FieldName) {
        this.FieldName = FieldName;
    }

    @Override
    public String toString() {
        return "ClassPojo [Values = " + Values + ", FieldName = " + FieldName + "]";
    }
}
