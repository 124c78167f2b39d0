package oblaVex.swingShell.forms.swingShellActionMenu;

/**
 *
 * the different types of menu this page can get
 * ActionBar : at the top of the screen, listing the element horizontally
 * List : a standard, vertical list page
 * PagePanel : a tile like navigation page, with custom icons
 *
 */
public enum SwingShellActionMenuDisplayType {
	/**
	 * PagePanelNoPadding is a fourth type that the list above does not describe.
	 */
	ActionBar, List, PagePanel, PagePanelNoPadding;
}
