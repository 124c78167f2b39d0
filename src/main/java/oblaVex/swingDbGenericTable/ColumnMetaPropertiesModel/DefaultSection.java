/*
 * Gson maps the JSON keys Visible and DisplayFormat onto the two fields. The Expose marks let them
 * take part when Gson is set to keep only annotated fields.
 */
package oblaVex.swingDbGenericTable.ColumnMetaPropertiesModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Default settings of a column: its visibility (1 means visible) and its display format.
 */
public class DefaultSection {

    @SerializedName("Visible")
    @Expose
    private Integer visible;
    @SerializedName("DisplayFormat")
    @Expose
    private String displayFormat;

    /**
     * Boxed Integer, so it stays null when the JSON has no Visible key, instead of becoming 0.
     */
    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public String getDisplayFormat() {
        return displayFormat;
    }

    public void setDisplayFormat(String displayFormat) {
        this.displayFormat = displayFormat;
    }

}
