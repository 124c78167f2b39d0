/*
 * Holds the settings taken from the Config section of a ShellNodeControl XML description, on top
 * of the common control settings: the node code, the alias used to look up the node, and the
 * display type handed to the action menu.
 */
package telroRo.swingShellNodeControl.classes;

import telroRo.swingControl.classes.SwingControlConfig;

import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellActionMenuDisplayType;

public class SwingShellNodeControlConfig extends SwingControlConfig
{
	private String codeFormnoeud;
	private String codeAlias;
	private SwingShellActionMenuDisplayType displayType;
	
	public String getCodeFormnoeud() {
		return codeFormnoeud;
	}
	public void setCodeFormnoeud(String values) {
		this.codeFormnoeud = values;
	}
	
	public String getCodeAlias() {
		return codeAlias;
	}
	public void setCodeAlias(String values) {
		this.codeAlias = values;
	}
	
	public SwingShellActionMenuDisplayType getDisplayType() {
		return displayType;
	}
	public void setDisplayType(SwingShellActionMenuDisplayType displayType) {
		this.displayType = displayType;
	}
}
