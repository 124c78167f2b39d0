package oblaVex.swingShell.forms.swingShellActionMenu;

import oblaVex.swingShell.forms.swingShellToolsView.SwingShellToolboxItem;
import oblaVex.swingShell.swingShellElement.SwingShellElement;

/**
 * Receives the shell's user actions: the demo connection button, closing the toolbox, clicking a
 * toolbox item, and pushing a shell element.
 */
public interface SwingShellListener {

	/**
	 * The demo connection button was clicked.
	 */
	void demoConnectionServerDidClick();

	/**
	 * The toolbox should be closed
	 *
	 * @param finished
	 *            is the toolbox closing because we are finished
	 */
	void toolsViewDidClose(boolean finished);

	/**
	 * The toolboxs shellElement has been clicked
	 *
	 * @param toolboxItem
	 *            the item was clicked
	 */
	void toolboxItemDidClick(SwingShellToolboxItem toolboxItem);

	/**
	 * a shellelement has been pushed
	 * 
	 * @param element
	 *            that has been pushed
	 */
	void shellElementDidPush(SwingShellElement element);
}
