/*
 * Holds one custom field: the data column it comes from and the caption to show for it, which
 * buildCustomFieldsList fills with a translated alias rather than the raw column name.
 */
package oblaVex.swingUniSearch.forms.SwingUniSearchCustomFields;

import oblaVex.swingDataTable.SwingDataColumn;

public class SwingUniSearchCustomFieldItem {
    private SwingDataColumn dataColumn;
    private String columnName;

    public SwingDataColumn getDataColumn() {
        return dataColumn;
    }

    public void setDataColumn(SwingDataColumn dataColumn) {
        this.dataColumn = dataColumn;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
}
