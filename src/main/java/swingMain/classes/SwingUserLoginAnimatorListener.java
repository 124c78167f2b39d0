/*
 * Single callback fired when a login animation has finished playing.
 */
package swingMain.classes;

public interface SwingUserLoginAnimatorListener {
	void endAnimation();
}
