package telroRo.swingCheckBoxGroup;

/**Defined the different styles of multiple selection groups*/
public enum SwingCheckBoxGroupSelectionStyle {
    /**Defined as a switch, and allows multiple selection*/
    Switch,
    /**Defined like radiobutton, and only single selection*/
    RadioButton
}
