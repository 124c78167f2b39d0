package oblaVex.swingShell.swingShellTree;

import android.util.Log;
import android.util.Xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import oblaVex.swingUtils.SwingConvert;

/**
 * Specialized XML parser for the main configuration file.
 */
public class SwingShellTreeXmlParser extends DefaultHandler {
	private String xmlData;
    private SwingShellTreeConfig shellTreeConfig;
	/**
	 * True only between the opening and closing ShellTree tags; Config tags outside that section
	 * are ignored.
	 */
	private boolean isXmlShellTreeConfig;

    /**
     * XML file parser constructor.
     * @param contentsToParse String representation of the shellTree file contents
     */
    public SwingShellTreeXmlParser(String contentsToParse) {
        xmlData = contentsToParse;
    }

    /**
     * Initiates the parsing treatment
     * @param shellTreeConfig shellTree configuration object that should be used to store read attributes
     * @return true of parsing data was done without error
     */
    public boolean parse(SwingShellTreeConfig shellTreeConfig) {
        boolean isParseOk = true;
        this.shellTreeConfig = shellTreeConfig;

    	try {
    		Xml.parse(xmlData, this);
    	}
        catch (SAXException e) {
    		Log.e("SwingMobile", "[SwingShellTreeXmlParser]{parse} ", e);
    		isParseOk = false;
    	}

        return isParseOk;
    }

    /**
     * Invoked for each starting XML tag. Initiates a specialized parsing operation based on the tagName
     * @param namespaceURI
     * @param localName
     * @param qName
     * @param atts Calling parameters as an <Attributes> object
     * @throws SAXException
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // Tags are matched on localName. The model version is read from the first ShellTree tag
        // that opens the section; a nested ShellTree inside it is not reread.
        if (!isXmlShellTreeConfig && "ShellTree".equals(localName)) {
            isXmlShellTreeConfig = true;
            shellTreeConfig.setModelVersion(SwingConvert.stringToInteger(atts.getValue("modelVersion")));
        }
        else if (isXmlShellTreeConfig) {
            if ("Config".equals(localName)) {
                parseConfigSection(atts);
            }
        }
    }

    /**
     * Invoked for each terminating XML tag. Signals the end of parsing operation
     * @param namespaceURI
     * @param localName
     * @param qName
     * @throws SAXException
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Any closing ShellTree tag ends the section, including a nested one.
        if (isXmlShellTreeConfig && "ShellTree".equals(localName)) {
            isXmlShellTreeConfig = false;
        }
    }

    /**
     * Specialized parsing of the configuration section
     * @param atts XML attributes of the configuration section
     */
    private void parseConfigSection(Attributes atts) {
        String value;
        shellTreeConfig.setRootFormfonction_ID(atts.getValue("formfonction_ID"));
        shellTreeConfig.setForcedOrientation(atts.getValue("orientation"));

        value = atts.getValue("hideNavigationBar");
        shellTreeConfig.setHideNavigationBar((value != null) ? "1".equals(value) : false);
    }
}
