/*
 * Holds a column's search settings from JSON: whether it is shown in filters and which filter
 * operator it starts with, both boxed Integers that stay null when their keys are absent.
 */
package oblaVex.swingDbGenericTable.ColumnMetaPropertiesModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchSection {

    @SerializedName("ShowInFilters")
    @Expose
    private Integer showInFilters;
    /**
     * Kept as a raw numeric code; nothing in this class maps it to an actual operator.
     */
    @SerializedName("DefaultFilterOperator")
    @Expose
    private Integer defaultFilterOperator;

    public Integer getShowInFilters() {
        return showInFilters;
    }

    public void setShowInFilters(Integer showInFilters) {
        this.showInFilters = showInFilters;
    }

    public Integer getDefaultFilterOperator() {
        return defaultFilterOperator;
    }

    public void setDefaultFilterOperator(Integer defaultFilterOperator) {
        this.defaultFilterOperator = defaultFilterOperator;
    }

}
