/*
 * Callback that receives the result and message of a password change.
 */
package oblaVex.swingSynchro.swingSyncTools;

public interface SwingChangePasswordDialogListener {
    void swingPasswordHasChanged(boolean result, String message);
}
