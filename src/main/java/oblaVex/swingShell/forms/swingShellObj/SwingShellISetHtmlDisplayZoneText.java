/*
 * Holds an HTML text and a zone height as a mutable pair; the no-argument form starts with no text
 * and a height of -1.
 */
package oblaVex.swingShell.forms.swingShellObj;

public class SwingShellISetHtmlDisplayZoneText {
	
	private String htmlText;
	private int zoneHeight;
	
	public SwingShellISetHtmlDisplayZoneText(){
		this.htmlText=null;
		this.zoneHeight=-1;
	}
	public SwingShellISetHtmlDisplayZoneText(String htmlText,int zoneHeight ){
		this.htmlText=htmlText;
		this.zoneHeight=zoneHeight;
	}
	
	public String getHtmlText() {return htmlText;}
	public int getZoneHeight() {return zoneHeight;}

	public void setHtmlText(String htmlText) {this.htmlText = htmlText;}
	public void setZoneHeight(int zoneHeight) {this.zoneHeight = zoneHeight;}

}
