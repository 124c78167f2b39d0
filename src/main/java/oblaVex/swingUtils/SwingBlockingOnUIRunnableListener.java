/*
 * Callback with a single method to run on the UI thread.
 */
package oblaVex.swingUtils;

public interface SwingBlockingOnUIRunnableListener {

	 public abstract void onRunOnUIThread();	
}
