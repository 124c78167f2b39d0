/*
 * Mutable holder pairing a control name with an enabled flag; values go in through the setters and
 * come back unchanged through the getters, with no checks on either.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

public class SwingStudioPlayerIControlEnabled {

    // *************************************
    // Properties
    // *************************************
    private String  controlName;
    /**
     * Defaults to false until setEnabled is called, just as controlName defaults to null.
     */
    private boolean enabled;


    // *************************************
    // PROPERTY GETTERS
    // *************************************
    public String getControlName() {
        return controlName;
    }

    public boolean isEnabled() {
        return enabled;
    }


    // *************************************
    // PROPERTY SETTERS
    // *************************************
    public void setControlName(String controlName) {
        this.controlName = controlName;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }
}
