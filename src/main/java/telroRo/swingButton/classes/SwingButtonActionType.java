/*
 * Action values the parser reads from the Config action attribute and applies to each button.
 */
package telroRo.swingButton.classes;

public enum SwingButtonActionType {

    None,
    Validate,
    Cancel
}
