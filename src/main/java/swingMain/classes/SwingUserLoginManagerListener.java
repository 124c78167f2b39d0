/*
 * Login results: validated with a database, passing its application data, or without one.
 */
package swingMain.classes;

public interface SwingUserLoginManagerListener {
	void validateUserLoginWitDbDidFinish(SwingAppliData localApplidata);
	void validateUserLoginWithoutDbDidFinish();
}
