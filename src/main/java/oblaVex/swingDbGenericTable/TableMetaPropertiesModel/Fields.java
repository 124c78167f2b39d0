/*
 * Wraps a single field name for a partial view's field list; toString labels it ClassPojo, like
 * the other classes in this package.
 */
package oblaVex.swingDbGenericTable.TableMetaPropertiesModel;

public class Fields {
    private String FieldName;

    public String getFieldName() {
        return FieldName;
    }

    public void setFieldName(String FieldName) {
        this.FieldName = FieldName;
    }
    @Override
    public String toString() {
        return "ClassPojo [FieldName = " + FieldName + "]";
    }
}
