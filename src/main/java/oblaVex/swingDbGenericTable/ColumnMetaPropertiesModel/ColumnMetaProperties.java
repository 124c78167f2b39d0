/*
 * Models per-column meta properties read from JSON through Gson: an optional list of allowed
 * values plus four nested objects for default, form, list and search settings. Each field is
 * filled from the capitalized key in its SerializedName annotation. Any key missing from the input
 * leaves its field null, so every getter here can return null.
 */
package oblaVex.swingDbGenericTable.ColumnMetaPropertiesModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ColumnMetaProperties {

    /**
     * Starts as null rather than an empty list, so callers must null-check before iterating when
     * ValidValues is absent from the JSON.
     */
    @SerializedName("ValidValues")
    @Expose
    private List<String> validValues = null;
    @SerializedName("DefaultSection")
    @Expose
    private DefaultSection defaultSection;
    @SerializedName("FormSection")
    @Expose
    private FormSection formSection;
    @SerializedName("ListSection")
    @Expose
    private ListSection listSection;
    @SerializedName("SearchSection")
    @Expose
    private SearchSection searchSection;

    public List<String> getValidValues() {
        return validValues;
    }

    public void setValidValues(List<String> validValues) {
        this.validValues = validValues;
    }

    public DefaultSection getDefaultSection() {
        return defaultSection;
    }

    public void setDefaultSection(DefaultSection defaultSection) {
        this.defaultSection = defaultSection;
    }

    public FormSection getFormSection() {
        return formSection;
    }

    public void setFormSection(FormSection formSection) {
        this.formSection = formSection;
    }

    public ListSection getListSection() {
        return listSection;
    }

    public void setListSection(ListSection listSection) {
        this.listSection = listSection;
    }

    public SearchSection getSearchSection() {
        return searchSection;
    }

    public void setSearchSection(SearchSection searchSection) {
        this.searchSection = searchSection;
    }

}
