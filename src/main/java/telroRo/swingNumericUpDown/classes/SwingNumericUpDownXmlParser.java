/*
 * SAX handler that fills a SwingNumericUpDownConfig from a NumericUpDown XML block. The target
 * config is fixed in the constructor, and parseXmlData runs the inherited parser with this object
 * as handler. Only elements between the opening and closing NumericUpDown tags are handled. Common
 * goes to the inherited common-section parser, and Config supplies the range, increment and
 * display flags.
 */
package telroRo.swingNumericUpDown.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingNumericUpDownXmlParser extends SwingControlXmlParser {
    /**
     * True while the parser is inside NumericUpDown. Every other element is handled only while
     * this is set.
     */
    private boolean isXmlNumericUpDownConfig;

    private String xmlData;

    private SwingNumericUpDownConfig numericUpDownConfig;
    private DefaultHandler xmlHandler;

    public SwingNumericUpDownXmlParser(String xmlData, SwingNumericUpDownConfig numericUpDownConfig) {
        super(xmlData);

        this.xmlData = xmlData;
        this.numericUpDownConfig = numericUpDownConfig;

        // Stored as a DefaultHandler so the inherited parser can call back into this object.
        xmlHandler = this;
    }

    public boolean parseXmlData() {
        // If the inherited parser is null, nothing is parsed and false is returned.
        if (xmlParser == null) {
            return false;
        }

        boolean result;

        InputStream is = null;
        // getBytes uses the platform default charset. Any parse failure prints its stack trace and
        // gives false. A failure while closing the stream is ignored.
        try {
            is = new ByteArrayInputStream(xmlData.getBytes());

            // Parse the data
            xmlParser.parse(is, xmlHandler);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }

        return result;
    }

    // Sax

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // Start "NumericUpDown"
        if (!isXmlNumericUpDownConfig && localName.contentEquals("NumericUpDown")) {
            isXmlNumericUpDownConfig = true;
            // modelVersion is taken only from the first opening NumericUpDown tag.
            numericUpDownConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));

        }

        // Still not initialized correctly
        if (!isXmlNumericUpDownConfig) {
            return;
        }

        // Start "Common"
        if (localName.contentEquals("Common")) {
            parseCommonSectionWithAttributes(attributes, numericUpDownConfig);
        }
        // Start "Config"
        else if (localName.contentEquals("Config")) {
            parseConfigSection(attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // End "NumericUpDown"
        if (isXmlNumericUpDownConfig && localName.contentEquals("NumericUpDown")) {
            // The first closing NumericUpDown tag ends the section.
            isXmlNumericUpDownConfig = false;
        }
    }

    // Private methods

    private void parseConfigSection(Attributes attributes) {
        // Set minimum, maximum, and increment
        numericUpDownConfig.setMinimum(attributes.getValue("minimum"));
        // Minimum, maximum and increment are stored unconverted. A missing attribute gives null,
        // and the regular applyConfig then skips that bound.
        numericUpDownConfig.setMaximum(attributes.getValue("maximum"));
        numericUpDownConfig.setIncrement(attributes.getValue("increment"));

        // Both flags pass false to stringToBoolean as the fallback value.
        numericUpDownConfig.setShowDecimal(SwingConvert.stringToBoolean(attributes.getValue("showDecimal"), false));

        numericUpDownConfig.setInlineEdition(SwingConvert.stringToBoolean(attributes.getValue("inlineEdition"), false));
    }
}
