/*
 * Callback that receives the new password once the user confirms it.
 */
package oblaVex.swingSynchro.swingSyncTools;

public interface SwingConfirmPasswordDialogListener {
    void swingPasswordDidConfirm(String newPassword);
}
