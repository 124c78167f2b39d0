/*
 * Lists the vertical text placements used by thumbnails definitions: center, top or bottom.
 */
package oblaVex.swingUniSearch.swingUniSearchDisplay;

public enum SwingUniSearchDisplayVerticalAlignment {
    CENTER,
    TOP,
    BOTTOM
}
