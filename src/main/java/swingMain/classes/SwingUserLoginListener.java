/*
 * Callbacks from the login view: animation end per view ID, login finished.
 */
package swingMain.classes;

public interface 	SwingUserLoginListener {

	void endAnimation(String viewId);

	void userLoginDidFinish();
}
