/*
 * Lets a shell element report through isPersistent whether it persists.
 */
package oblaVex.swingShell.swingShellElement;

public interface SwingShellElementInterface {
	public boolean isPersistent();
}
