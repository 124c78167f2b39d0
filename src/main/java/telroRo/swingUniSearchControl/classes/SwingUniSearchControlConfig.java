package telroRo.swingUniSearchControl.classes;

import telroRo.swingControl.classes.SwingControlConfig;

/**
 * SwingUniSearch control related configuration
 */
public class SwingUniSearchControlConfig extends SwingControlConfig {

	private String xmlmodel_ID;

	/**
	 * Left false by default; the XML parser sets it to true when a Config element has no
	 * displayTitle attribute, so only an explicit value hides the title.
	 */
	private boolean displayTitle;

	/**
	 * Get UniSearch xml model ID
	 * 
	 * @return String with UniSearch xml model ID
	 */
	public String getXmlmodel_ID() {
		return xmlmodel_ID;
	}

	/**
	 * Set UniSearch xml model ID
	 * @param xmlmodel_ID
	 */
	public void setXmlmodel_ID(String xmlmodel_ID) {
		this.xmlmodel_ID = xmlmodel_ID;
	}

	/**
	 * Check if UniSearch control must display title
	 * 
	 * @return true if unisearch control must show title
	 */
	public boolean isDisplayTitle() {
		return displayTitle;
	}
	/**
	 * Set if UniSearch control must show title
	 * 
	 * @param displayTitle status
	 */
	public void setDisplayTitle(boolean displayTitle) {
		this.displayTitle = displayTitle;
	}
}
