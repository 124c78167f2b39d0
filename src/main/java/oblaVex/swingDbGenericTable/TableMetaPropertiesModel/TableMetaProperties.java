/*
 * Top-level holder of a table's meta properties, wrapping one VariableFields object whose partial
 * views carry the settings; it stays null until set.
 */
package oblaVex.swingDbGenericTable.TableMetaPropertiesModel;

public class TableMetaProperties {
    private VariableFields VariableFields;

    public VariableFields getVariableFields() {
        return VariableFields;
    }

    public void setVariableFields(VariableFields VariableFields) {
        this.VariableFields = VariableFields;
    }

    @Override
    public String toString() {
        return "ClassPojo [VariableFields = " + VariableFields + "]";
    }
}
