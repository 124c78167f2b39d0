/*
 * Declares a callback reporting a clicked toolbar button as an int.
 */
package oblaVex.swingUtils.swingUIComponents;

public interface SwingToolbarListener
{
	public void toolbarButtonDidClick(int button);
}
