/*
 * Mutable holder pairing a tab page name with a boolean returnValue; the name stays null and the
 * flag false until their setters run.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

public class SwingStudioPlayerIFormSetTabPage {
	
    private String tabPageName;
    private boolean returnValue;      
    
	public void setTabPageName(String value) {
		tabPageName = value;		
	}
	public String getTabPageName() {
		return tabPageName;
	}
	public void setReturnValue(boolean value) {
		returnValue = value;
	}
	public boolean isReturnValue() {
		return returnValue;
	}

	
}
