/*
 * Holds the settings of one shell element, filled at construction from an XML string. The
 * constructor hands itself to SwingShellElementXmlParser, whose callbacks call the setters below.
 * A null or empty string skips parsing and leaves the Java defaults, with pageJump set to false.
 */
package oblaVex.swingShell.swingShellElement;

import android.util.Log;

public class SwingShellElementConfig {
	
	private int modelVersion;
	private String notification;
	private boolean pageJump;
	private String shellGroupVariable;
	
	public SwingShellElementConfig(String pXmlConfig) {
		this.pageJump = false;
		
		if ((pXmlConfig != null) && (pXmlConfig.length() > 0)) {
			SwingShellElementXmlParser xmlParser = new SwingShellElementXmlParser(pXmlConfig);
			// A failed parse is only logged, and any values set before the error stay in place.
			if (!xmlParser.parse(this)) {
				Log.e("SwingMobile", "[SwingShellElementConfig]{@constructor} Error loading configuration");
			}
		}
	}
	
	// Getters / Setters
	public int getModelVersion() {
		return modelVersion;
	}
	public void setModelVersion(int pModelVersion) {
		modelVersion = pModelVersion;
	}
	
	public String getNotification() {
		return notification;
	}
	public void setNotification(String pNotification) {
		notification = pNotification;
	}
	
	public boolean isPageJump() {
		return pageJump;
	}
	public void setPageJump(boolean pPageJump) {
		pageJump = pPageJump;
	}
	
	public String getShellGroupVariable() {
		return shellGroupVariable;
	}
	public void setShellGroupVariable(String pShellGroupVariable) {
		shellGroupVariable = pShellGroupVariable;
	}
	
}
