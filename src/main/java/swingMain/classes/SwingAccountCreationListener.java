/*
 * Callbacks reporting that account creation finished, that login was clicked, or that an animation
 * ended.
 */
package swingMain.classes;

public interface SwingAccountCreationListener {

    void accountCreationDidFinish();
    void btLoginDidClick();
    void endAnimation(String walkthroughImage);

}
