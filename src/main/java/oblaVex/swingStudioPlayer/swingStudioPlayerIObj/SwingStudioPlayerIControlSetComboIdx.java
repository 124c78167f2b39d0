package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

/**
 * Holds a combo box name and the index of the element to select. The index is 0 until
 * setIndex is called.
 */
public class SwingStudioPlayerIControlSetComboIdx {

    // *************************************
    // Proprietà
    // *************************************
    private String controlName;
    private int    index;


    // *************************************
    // Getters di Proprietà
    // *************************************
    public String getControlName() {
        return controlName;
    }

    public int getIndex() {
        return index;
    }


    // *************************************
    // Setters di Proprietà
    // *************************************
    public void setControlName(String value) {
        this.controlName = value;
    }

    public void setIndex(int value) {
        this.index = value;
    }
}
