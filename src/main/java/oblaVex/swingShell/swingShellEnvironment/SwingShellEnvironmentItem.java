/*
 * Records the view an environment entry belongs to, fixed at construction.
 */
package oblaVex.swingShell.swingShellEnvironment;

import android.view.View;

public class SwingShellEnvironmentItem {
	private View attachedView;
	
	public SwingShellEnvironmentItem(View pAttachedView) {
		attachedView = pAttachedView;
	}
	
	// Getters / Setters	
	public View getAttachedView() {
		return attachedView;
	}
	
}
