/*
 * Holds the ShowInForms JSON value for a column as an Integer, so a missing key stays null and can
 * be told apart from an explicit zero.
 */
package oblaVex.swingDbGenericTable.ColumnMetaPropertiesModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FormSection {

    @SerializedName("ShowInForms")
    @Expose
    private Integer showInForms;

    public Integer getShowInForms() {
        return showInForms;
    }

    public void setShowInForms(Integer showInForms) {
        this.showInForms = showInForms;
    }

}
