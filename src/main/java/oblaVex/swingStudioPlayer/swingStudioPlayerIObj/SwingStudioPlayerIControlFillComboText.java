/*
 * Mutable holder pairing a control name with an array of text elements, set and read back through
 * plain accessors.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

public class SwingStudioPlayerIControlFillComboText {

    // *************************************
    // Proprietà
    // *************************************
    private String   controlName;
    private String[] textElements;


    // *************************************
    // Getters di Proprietà
    // *************************************
    public String getControlName() {
        return controlName;
    }

    public String[] getTextElements() {
        return textElements;
    }


    // *************************************
    // Setters di Proprietà
    // *************************************
    public void setControlName(String value) {
        this.controlName = value;
    }

    /**
     * Stores the array reference itself, not a copy, so later changes to the caller's array show
     * through getTextElements, which returns that same array.
     */
    public void setTextElements(String[] value) {
        this.textElements = value;
    }
}
