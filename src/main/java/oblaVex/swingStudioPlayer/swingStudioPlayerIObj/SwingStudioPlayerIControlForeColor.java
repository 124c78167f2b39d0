package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

/**
 * Holds a control name and the text colour to give it. The colour is null when the script
 * text could not be converted, and the player then leaves the control as it is.
 */
public class SwingStudioPlayerIControlForeColor {

    // *************************************
    // Proprietà
    // *************************************
    private String  controlName;
    private Integer color;


    // *************************************
    // Getters di Proprietà
    // *************************************
    public String getControlName() {
        return controlName;
    }

    public Integer getColor() {
        return color;
    }


    // *************************************
    // Setters di Proprietà
    // *************************************
    public void setControlName(String value) {
        this.controlName = value;
    }

    public void setColor(Integer value) {
        this.color = value;
    }
}
