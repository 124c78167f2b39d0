/*
 * Outcome of a user action: Unknown, Cancel or Validate.
 */
package oblaVex.swingStudioPlayer;

public enum SwingStudioPlayerUserActionEnum {
    Unknown, Cancel, Validate
}
