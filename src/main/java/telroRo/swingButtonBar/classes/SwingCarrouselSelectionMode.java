/*
 * Selection rules a carrousel can follow: none, single, multiple or centered.
 */
package telroRo.swingButtonBar.classes;

//----------------------------------------------------------------------
public enum SwingCarrouselSelectionMode {
   SWING_CARROUSEL_SELECTION_MODE_NONE,
   SWING_CARROUSEL_SELECTION_MODE_SINGLE,
   SWING_CARROUSEL_SELECTION_MODE_MULTIPLE,
   SWING_CARROUSEL_SELECTION_MODE_CENTERED
}
