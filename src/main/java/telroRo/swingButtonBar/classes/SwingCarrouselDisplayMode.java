/*
 * Ways a carrousel can lay out its items: standard, coverflow or cylinder.
 */
package telroRo.swingButtonBar.classes;

//----------------------------------------------------------------------
public enum SwingCarrouselDisplayMode {
   SWING_CARROUSEL_STANDARD_MODE,
   SWING_CARROUSEL_COVERFLOW_MODE,
   SWING_CARROUSEL_CYLINDER_MODE
}
