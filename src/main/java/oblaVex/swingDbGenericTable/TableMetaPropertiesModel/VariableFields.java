/*
 * Holds the list of partial views for a table's variable fields; the list stays null until set,
 * and toString prints each view through its own toString.
 */
package oblaVex.swingDbGenericTable.TableMetaPropertiesModel;

public class VariableFields {
    private java.util.List<PartialViews> PartialViews;

    public java.util.List<PartialViews> getPartialViews() {
        return PartialViews;
    }

    public void setPartialViews(java.util.List<PartialViews> PartialViews) {
        this.PartialViews = PartialViews;
    }

    @Override
    public String toString() {
        return "ClassPojo [PartialViews = " + PartialViews + "]";
    }
}
