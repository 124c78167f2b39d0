/*
 * Parses dynamic fields XML with SAX and stores the results in a SwingDynamicFieldsConfig.
 * parseXmlData feeds the stored string to the inherited xmlParser with this object as handler, so
 * the callbacks below run during that call. The isXmlDynamicFieldSection flag is set by a
 * DynamicFieldsControl opening tag and cleared by its closing tag. Common and Config children are
 * handled only while it is set, the first through the inherited common-section parser and the
 * second by parseConfigSection.
 */
package telroRo.swingDynamicFields.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

class SwingDynamicFieldsXmlParser extends SwingControlXmlParser {

    // - - - - - - - - - - Private members - - - - - - - - - - - - - -
    private boolean isXmlDynamicFieldSection;
    private String xmlData;
    private SwingDynamicFieldsConfig dynamicFieldsConfig;
    private DefaultHandler xmlHandler;

    // - - - - - - - - - - Constructor - - - - - - - - - - - - - -
    public SwingDynamicFieldsXmlParser(String xmlconfig, SwingDynamicFieldsConfig dfConfig) {
        super(xmlconfig);

        xmlData = xmlconfig;
        dynamicFieldsConfig = dfConfig;

        // The parser object doubles as its own SAX handler.
        xmlHandler = this;

    }

    // - - - - - - - - - - Parser - - - - - - - - - - - - - -
    public boolean parseXmlData() {
        // Without an inherited SAX parser nothing is read and false is returned.
        if (xmlParser == null)
            return false;

        // Body
        boolean result = true;
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(xmlData.getBytes());                 // Create a new InputStream
            // Any exception thrown here or from the callbacks makes the result false, and the
            // stream is closed in the finally block either way.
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
        if ((!isXmlDynamicFieldSection) && localName.contentEquals("DynamicFieldsControl")) {
            // Unlike the separator root, no attribute of this opening tag is read.
            isXmlDynamicFieldSection = true;
            return;
        }

        // Second level of parsing
        if (isXmlDynamicFieldSection) {
            // Common
            if (localName.contentEquals("Common"))
                parseCommonSectionWithAttributes(attr, dynamicFieldsConfig);
                // Configuration
            else if (localName.contentEquals("Config"))
                parseConfigSection(attr);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // First level of parsing
        if (isXmlDynamicFieldSection && localName.contentEquals("DynamicFieldsControl")) {
            // Any closing DynamicFieldsControl tag ends the section, so later Common or Config
            // elements are skipped until a new one opens.
            isXmlDynamicFieldSection = false;
            return;
        }

    }

    // - - - - - - - - - - Config section - - - - - - - - - - - - - -
    private void parseConfigSection(Attributes attr) {
        // TableName
        dynamicFieldsConfig.setTableName(attr.getValue("tableName"));

        // Column Name Width
        String columnNameWidth = attr.getValue("columnNameWidth");
        // SAX returns null for missing attributes, and applyConfig ignores a null or empty table
        // name and a width of zero or less; with several Config elements the last one overwrites
        // earlier values, even with null.
        dynamicFieldsConfig.setColumnNameWidth(SwingConvert.stringToInteger(columnNameWidth));

        // FormFactor
        dynamicFieldsConfig.setFormFactorType(SwingConvert.stringToFormFactorType(attr.getValue("formFactor")));
    }

}
