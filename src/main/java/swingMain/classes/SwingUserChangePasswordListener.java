/*
 * Callbacks from a password-change flow: cancelled, or changed with the new password.
 */
package swingMain.classes;

public interface SwingUserChangePasswordListener {

	void userCancelled();
	void passwordHasChanged(boolean pWantToRestoreLastView, String pPassword);
}
