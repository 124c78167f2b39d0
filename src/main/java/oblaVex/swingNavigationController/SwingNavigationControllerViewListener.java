/*
 * Callbacks the navigation controller fires as stacked views open, are left, are about to close
 * and have closed.
 */
package oblaVex.swingNavigationController;

public interface SwingNavigationControllerViewListener {

	public void viewDidOpen(SwingNavigationView view, boolean isFirstOpening);
	
	public void viewDidLeave(SwingNavigationView view);
	
	public void viewWillClose(SwingNavigationView view);
	
	public void viewDidClose(SwingNavigationView view);
}
