/*
 * Callbacks from a server view: animation end per view ID, then completion.
 */
package swingMain.classes;

public interface SwingServerListener {
	void endAnimation(String viewId);
	void serverViewDidFinish();
}
