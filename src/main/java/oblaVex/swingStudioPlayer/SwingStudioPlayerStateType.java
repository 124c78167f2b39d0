/*
 * Player states: no special state, or ready for closing.
 */
package oblaVex.swingStudioPlayer;

public enum SwingStudioPlayerStateType {
    None,
    ReadyForClosing
}
