/*
 * Holds the ShowInLists JSON value for a column as an Integer, so a missing key stays null and can
 * be told apart from an explicit zero.
 */
package oblaVex.swingDbGenericTable.ColumnMetaPropertiesModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListSection {

    @SerializedName("ShowInLists")
    @Expose
    private Integer showInLists;

    public Integer getShowInLists() {
        return showInLists;
    }

    public void setShowInLists(Integer showInLists) {
        this.showInLists = showInLists;
    }

}
