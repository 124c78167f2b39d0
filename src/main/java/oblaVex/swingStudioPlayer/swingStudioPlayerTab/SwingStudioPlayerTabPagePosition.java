/*
 * Three constants, Default, Top and Bottom, naming a tab page position.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

public enum SwingStudioPlayerTabPagePosition {
    Default,
    Top,
    Bottom,
}
