/*
 * Mutable holder for four strings tied to one control: a query plus an emptyElementCode and
 * emptyElementValue pair. Each setter stores its argument as given and each getter returns it
 * unchanged, with no validation or link between the fields.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

public class SwingStudioPlayerIControlFillComboSql {

    // *************************************
    // Proprietà
    // *************************************
    private String controlName;
    private String query;
    /**
     * With no initializer, this and emptyElementValue stay null until their setters run, and
     * nothing here keeps the code and value pair set together.
     */
    private String emptyElementCode;
    private String emptyElementValue;


    // *************************************
    // Getters di Proprietà
    // *************************************
    public String getControlName() {
        return controlName;
    }

    public String getQuery() {
        return query;
    }

    public String getEmptyElementCode() {
        return emptyElementCode;
    }

    public String getEmptyElementValue() {
        return emptyElementValue;
    }


    // *************************************
    // Setters di Proprietà
    // *************************************
    public void setControlName(String value) {
        this.controlName = value;
    }

    public void setQuery(String value) {
        this.query = value;
    }

    public void setEmptyElementCode(String value) {
        this.emptyElementCode = value;
    }

    public void setEmptyElementValue(String value) {
        this.emptyElementValue = value;
    }
}
