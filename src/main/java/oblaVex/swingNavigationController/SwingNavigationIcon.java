/*
 * Holds an icon, a tooltip, script code and a shell element. The constructor sets all four fields,
 * and the shown code only reads them back through getters.
 */
package oblaVex.swingNavigationController;

import oblaVex.swingShell.swingShellElement.SwingShellElement;

public class SwingNavigationIcon {

	private String icon, tooltip, scriptCode;
	private SwingShellElement element;
	
	public SwingNavigationIcon(String icon, String tooltip, String scriptCode, SwingShellElement element){
		this.icon = icon;
		this.tooltip = tooltip;
		this.scriptCode = scriptCode;
		this.element = element;
	}

	public String getIcon() {
		return icon;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getScriptCode() {
		return scriptCode;
	}

	public SwingShellElement getElement() {
		return element;
	}
	
	
	
}
