package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

/**
 * Holds a control name and the alignment text to apply ("left", "center" or "right").
 */
public class SwingStudioPlayerIControlChangeAlignment {

    // *************************************
    // Proprietà
    // *************************************
    private String controlName;
    private String alignment;


    // *************************************
    // Getters di Proprietà
    // *************************************
    public String getControlName() {
        return controlName;
    }

    public String getAlignment() {
        return alignment;
    }


    // *************************************
    // Setters di Proprietà
    // *************************************
    public void setControlName(String value) {
        this.controlName = value;
    }

    public void setAlignment(String value) {
        this.alignment = value;
    }
}
