/*
 * Callbacks asking the host to reload the shell or exit the application.
 */
package swingMain.classes;

public interface SwingAppliDataListener {

    void reloadShell();
    void exitApplication(boolean applicationIsAutoLoggedIn);
    void exitApplication();

}
