/*
 * Mutable holder pairing a control name with a string value; both are stored as given by their
 * setters and stay null until set.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

public class SwingStudioPlayerIControlSetValue {

    // *************************************
    // Proprietà
    // *************************************
    private String controlName;
    private String value;


    // *************************************
    // Getters di Proprietà
    // *************************************
    public String getControlName() {
        return controlName;
    }

    public String getValue() {
        return value;
    }


    // *************************************
    // Setters di Proprietà
    // *************************************
    public void setControlName(String value) {
        this.controlName = value;
    }

    /**
     * The parameter shadows the field, so the this qualifier is what makes the assignment reach
     * the field.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
