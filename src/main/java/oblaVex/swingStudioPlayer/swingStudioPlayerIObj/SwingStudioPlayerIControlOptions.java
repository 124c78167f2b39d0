/*
 * Mutable holder pairing a control name with one options string; the string is stored and returned
 * as given with no parsing or checks, and both fields are null until their setters run.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

public class SwingStudioPlayerIControlOptions {

    // *************************************
    // Proprietà
    // *************************************
    private String controlName;
    private String options;


    // *************************************
    // Getters di Proprietà
    // *************************************
    public String getControlName() {
        return controlName;
    }

    public String getOptions() {
        return options;
    }


    // *************************************
    // Setters di Proprietà
    // *************************************
    public void setControlName(String value) {
        this.controlName = value;
    }

    public void setOptions(String value) {
        this.options = value;
    }
}
