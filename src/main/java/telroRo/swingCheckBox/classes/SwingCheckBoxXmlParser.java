/*
 * Reads the check box part of a UI XML string with SAX and stores what it finds in a
 * SwingCheckBoxConfig. The parser object is its own handler: parseXmlData streams the string's
 * bytes through the inherited xmlParser. The startElement and endElement callbacks track whether
 * parsing is inside a CheckBox element. Only inside that element are Common sections passed to the
 * inherited parseCommonSectionWithAttributes, which fills the shared control settings.
 */
package telroRo.swingCheckBox.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingCheckBoxXmlParser extends SwingControlXmlParser {

    // region PROPERTIES
    private SwingCheckBoxConfig checkBoxConfig;
    /**
     * True between the start and the end of a CheckBox element. Elements outside that range are
     * ignored.
     */
    private boolean isXmlCheckBoxConfig;
    private String xmlData;
    private DefaultHandler xmlHandler;
    // endregion

    //region CONSTRUCTORS
    public SwingCheckBoxXmlParser(String xmlUIData, SwingCheckBoxConfig checkBoxConfig) {
        super(xmlUIData);
        xmlData = xmlUIData;
        this.checkBoxConfig = checkBoxConfig;
        xmlHandler = this;
    }
    //endregion

    //region XML PARSING
    public boolean parseXmlData() {
        // Without an underlying SAX parser nothing can be read, so the call reports failure and
        // the config keeps its defaults.
        if (xmlParser == null)
            return false;

        InputStream inStream = null;
        try {
            // getBytes encodes the string with the platform default charset.
            inStream = new ByteArrayInputStream(xmlData.getBytes());
            xmlParser.parse(inStream, xmlHandler);
            return true;
        }
        catch (Exception e) {
            // Any parse or handler exception is printed and turned into a false result, which the
            // config constructor logs.
            e.printStackTrace();
            return false;
        }
        finally {
            if (inStream != null)
                try {
                    inStream.close();
                }
                catch (IOException e) {
                    e.getMessage();
                }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (!isXmlCheckBoxConfig) {
            if (localName.contentEquals("CheckBox")) {
                isXmlCheckBoxConfig = true;
                // The modelVersion attribute of the opening CheckBox element is stored on the
                // config. A CheckBox start seen while already inside one is ignored, but the first
                // CheckBox end still closes the section.
                checkBoxConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
            }
        }
        else {
            if (localName.contentEquals("Common"))
                parseCommonSectionWithAttributes(attributes, checkBoxConfig);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        //if checkbox xml file is not started there is no reason to continue processing
        if (!isXmlCheckBoxConfig)
            return ;
        // Closing the CheckBox element stops forwarding, so a Common element after it is not read.
        if (localName.contentEquals("CheckBox")) {
            isXmlCheckBoxConfig = false;
        }
    }
    //endregion


}
