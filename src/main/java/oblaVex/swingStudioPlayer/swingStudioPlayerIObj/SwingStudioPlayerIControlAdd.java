package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

/**
 * Describes a control to add to the current tab: its name, its type text, the name of the
 * parent control and its weight. Parent and weight are "" when the script leaves them out.
 */
public class SwingStudioPlayerIControlAdd {

    // *************************************
    // Proprietà
    // *************************************
    private String controlName;
    private String type;
    private String parent;
    private String weight;


    // *************************************
    // Getters di Proprietà
    // *************************************
    public String getControlName() {
        return controlName;
    }

    public String getType() {
        return type;
    }

    public String getParent() {
        return parent;
    }

    public String getWeight() {
        return weight;
    }


    // *************************************
    // Setters di Proprietà
    // *************************************
    public void setControlName(String value) {
        this.controlName = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setParent(String value) {
        this.parent = value;
    }

    public void setWeight(String value) {
        this.weight = value;
    }
}
