/*
 * Callbacks reporting that login finished, that create-account was clicked, or that an animation
 * ended.
 */
package swingMain.classes;

public interface SwingAccountLoginListener {

    void accountLoginDidFinish();
    void btCreateAccountDidClick();
    void endAnimation(String walkthroughImage);

}
