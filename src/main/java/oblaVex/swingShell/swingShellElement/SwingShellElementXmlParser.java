/*
 * SAX handler that copies the attributes of a Config element nested in a ShellElement element into
 * a SwingShellElementConfig. parse stores the target and runs the whole string through Xml.parse.
 * startElement and endElement then use one flag to track whether parsing is inside ShellElement,
 * so a Config element outside it is ignored.
 */
package oblaVex.swingShell.swingShellElement;

import android.util.Log;
import android.util.Xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import oblaVex.swingUtils.SwingConvert;

public class SwingShellElementXmlParser extends DefaultHandler {
	
	/**
	 * Set by a ShellElement start tag and cleared by a ShellElement end tag.
	 */
	private boolean isXmlShellElementConfig;
	private String xmlData;
	private SwingShellElementConfig shellElementConfig;

	public SwingShellElementXmlParser(String pXmlData) {
		xmlData = pXmlData;
	}
	
	public boolean parse(SwingShellElementConfig pShellElementConfig) {
		this.shellElementConfig = pShellElementConfig;
		
		// Only a SAXException gives false, and values set before the error stay in the config.
		boolean returnValue = true;
		
		try {
			Xml.parse(xmlData, this);
		} catch (SAXException e) {
			Log.e("SwingMobile", "[SwingShellElementXmlParser]{parse} ", e);
			returnValue = false;
		}
		
		return returnValue;
	}
	
	@Override
	public void startElement(String namespaceURI, String nom, String nomQualifie, Attributes attributes) throws SAXException {
		if (!isXmlShellElementConfig && "ShellElement".equals(nom)) {
			this.isXmlShellElementConfig = true;
			this.shellElementConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));

		} else if (this.isXmlShellElementConfig && "Config".equals(nom)) {
			// SAX returns null for an absent attribute, so notification and shellGroupVariable may
			// end up null.
			this.shellElementConfig.setNotification(attributes.getValue("notification"));
			this.shellElementConfig.setPageJump(SwingConvert.stringToBoolean(attributes.getValue("pageJump")));
			this.shellElementConfig.setShellGroupVariable(attributes.getValue("shellGroupVariable"));
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String nom, String nomQualifie) throws SAXException {
		if (this.isXmlShellElementConfig && "ShellElement".equals(nom)) {
			this.isXmlShellElementConfig = false;
		} 
	}
	
}
