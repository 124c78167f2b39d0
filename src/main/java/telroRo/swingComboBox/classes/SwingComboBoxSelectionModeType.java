/*
 * Two ways a combo box can present its choices, set from selectionMode.
 */
package telroRo.swingComboBox.classes;

public enum SwingComboBoxSelectionModeType {
    TableView,
    PickerView
}
