/*
 * Mutable holder pairing a control name with a visibility flag, written through the setters and
 * returned unchanged by the getters.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

public class SwingStudioPlayerIControlVisible {

    // *************************************
    // Properties
    // *************************************
    private String  controlName;
    /**
     * Defaults to false, so an instance whose setVisible was never called reports the control as
     * not visible.
     */
    private boolean visible;


    // *************************************
    // PROPERTY GETTERS
    // *************************************
    public String getControlName() {
        return controlName;
    }

    public boolean isVisible() {
        return visible;
    }


    // *************************************
    // PROPERTY SETTERS
    // *************************************
    public void setControlName(String value) {
        this.controlName = value;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }
}
