/*
 * Reads a separator's XML configuration with SAX and writes what it finds into a
 * SwingDesignerSeparatorConfig. parseXmlData wraps the stored string in a byte stream and hands it
 * to the inherited xmlParser with this object as the handler, so the callbacks below fire during
 * that call. The isXmlSeparatorConfig flag records whether parsing is inside a Separator element:
 * the opening tag sets it and records modelVersion, and Common and Config children are handled
 * only while it is set.
 */
package telroRo.swingDesignerSeparator.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingDesignerSeparatorXmlParser extends SwingControlXmlParser {

    // - - - - - - - - - - Private members - - - - - - - - - - - - - -
    private boolean isXmlSeparatorConfig;
    private String xmlData;
    private SwingDesignerSeparatorConfig separatorConfig;
    private DefaultHandler xmlHandler;

    // - - - - - - - - - - Constructor - - - - - - - - - - - - - -
    public SwingDesignerSeparatorXmlParser(String xmlconfig, SwingDesignerSeparatorConfig designerSeparatorConfig) {
        super(xmlconfig);

        xmlData = xmlconfig;
        separatorConfig = designerSeparatorConfig;

        // The parser is its own SAX handler, which the assignment allows because
        // SwingControlXmlParser is a DefaultHandler subtype.
        xmlHandler = this;

    }

    // - - - - - - - - - - Parser - - - - - - - - - - - - - -
    public boolean parseXmlData() {
        // Without an inherited SAX parser nothing is read and the call reports failure.
        if (xmlParser == null)
            return false;

        // Body
        boolean result = true;
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(xmlData.getBytes());                 // Create a new InputStream
            // Any exception here, including a SAXException thrown from the callbacks below, makes
            // the method print the stack trace and return false.
            xmlParser.parse(is, xmlHandler);                                           // Parse the XML
        }
        catch (Exception e) {
            // Error while parsing XML
            result = false;
            e.printStackTrace();
        }
        finally {
            // Disconnect InputStream
            try {
                // The stream is closed whether or not parsing succeeded, and an error on close
                // does not change the result.
                if (is != null)
                    is.close();
            }
            catch (IOException e) {
                e.getMessage();
            }
        }
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {

        // First level of parsing
        if ((!isXmlSeparatorConfig) && localName.contentEquals("Separator")) {
            isXmlSeparatorConfig = true;
            // Only the first Separator tag of a section lands here; its modelVersion attribute is
            // converted to an integer and stored on the config.
            int modelVersion = SwingConvert.stringToInteger(attr.getValue("modelVersion"));
            separatorConfig.setModelVersion(modelVersion);
            return;
        }

        // Second level of parsing
        if (isXmlSeparatorConfig) {
            // Common
            if (localName.contentEquals("Common"))
                parseCommonSectionWithAttributes(attr, separatorConfig);
            // Configuration
            else if (localName.contentEquals("Config"))
                parseConfigSection(attr);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // First level of parsing
        if (isXmlSeparatorConfig && localName.contentEquals("Separator")) {
            // Any closing Separator tag ends the section, so Common or Config elements after it
            // are ignored until another Separator opens.
            isXmlSeparatorConfig = false;
            return;
        }
    }

    // - - - - - - - - - - Config section - - - - - - - - - - - - - -
    private void parseConfigSection(Attributes attr) {
        // Color
        String colorString = attr.getValue("color");
        // SAX returns null for a missing color attribute, and the config's null check then skips
        // color creation; with several Config elements the last one wins.
        separatorConfig.setBackgroundColorString(colorString);

    }
}
