/*
 * Mutable holder for a single control name, stored by setControlName and returned by
 * getControlName; it stays null until the setter is called, and no other state is kept.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

public class SwingStudioPlayerIControlSetFocus {

    // *************************************
    // Proprietà
    // *************************************
    private String controlName;


    // *************************************
    // Getters di Proprietà
    // *************************************
    public String getControlName() {
        return controlName;
    }


    // *************************************
    // Setters di Proprietà
    // *************************************
    public void setControlName(String value) {
        this.controlName = value;
    }
}
