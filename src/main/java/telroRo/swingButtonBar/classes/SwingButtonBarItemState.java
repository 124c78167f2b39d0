/*
 * Three states a button bar item can be in: normal, selected or disabled.
 */
package telroRo.swingButtonBar.classes;

//----------------------------------------------------------------------
public enum SwingButtonBarItemState {
   STATE_NORMAL,
   STATE_SELECTED,
   STATE_DISABLED
}
