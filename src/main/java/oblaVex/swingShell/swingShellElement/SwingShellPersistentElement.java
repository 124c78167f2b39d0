/*
 * Pairs a shell element with the sub view that holds it and marks the pair as persistent.
 * isPersistent always returns true, while both references can be replaced through the setters.
 */
package oblaVex.swingShell.swingShellElement;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;

public class SwingShellPersistentElement implements SwingShellElementInterface {
	
	private SwingShellElement shellElement;
	private SwingShellSubView parentView;
	
	public SwingShellPersistentElement(SwingShellElement pShellElement, SwingShellSubView pParent) {
		this.shellElement = pShellElement;
		this.parentView = pParent;
	}
	
	// Getters / Setters
	public SwingShellElement getShellElement() {
		return shellElement;
	}
	public SwingShellSubView getParentView() {
		return parentView;
	}
	public void setShellElement(SwingShellElement pShellElement) {
		shellElement = pShellElement;
	}
	public void setParentView(SwingShellSubView pParentView) {
		parentView = pParentView;
	}
	
	// Shell Element Interface implementation
	@Override
	public boolean isPersistent() {
		return true;
	}
	
	
}
