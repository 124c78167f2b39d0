/*
 * Reads a date-time picker XML string with SAX and writes what it finds into the config passed to
 * the constructor. parseXmlData feeds the string's bytes to the inherited parser, with this object
 * as the handler. startElement waits for the DateTimePicker element and records its modelVersion.
 * While inside that element, it sends Common attributes to the inherited common-section parser and
 * Config attributes to parseConfigSection. endElement clears the flag, so matching elements
 * outside the DateTimePicker element are ignored.
 */
package telroRo.swingDateTimePicker.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingDateTimePickerXmlParser extends SwingControlXmlParser {
    // Private properties
    private boolean isXmlDateTimePickerConfig;
    private String xmlData;
    private DefaultHandler xmlHandler;
    private SwingDateTimePickerConfig dateTimePickerConfig;


   // Lifecycle ---------------------------------------------------------------------------------------------------------
    public SwingDateTimePickerXmlParser(String xmlDataFile, SwingDateTimePickerConfig swingDateTimePickerConfigToFill) {
        super(xmlDataFile);

        // Store properties
        xmlData = xmlDataFile;
        dateTimePickerConfig = swingDateTimePickerConfigToFill;
        // This object is its own SAX handler, which the assignment to a DefaultHandler field
        // requires.
        xmlHandler = this;
    }


    // XML Parsing -----------------------------------------------------------------------------------------------------
    public boolean parseXmlData() {
        boolean result = false;
        // If the base class left xmlParser null, no parsing takes place and the method returns
        // false.
        if (xmlParser != null) {
            InputStream inputStream = null;
            try {
                // The string is turned into bytes with the platform default charset.
                inputStream = new ByteArrayInputStream(xmlData.getBytes());
                xmlParser.parse(inputStream, xmlHandler);
                // Reached only when parse returns without throwing, so true means the whole
                // document was handled.
                result = true;
            } catch (Exception e) {
                // Any exception, including a SAXException for malformed XML, is printed and leaves
                // the result false.
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.getMessage();
                    }
                }
            }
        }
        return result;
    }


    // DefaultHandler methods -------------------------------------------------------------------------------------------
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Only the first DateTimePicker opening takes this branch; while the flag is set, a nested
        // DateTimePicker tag falls through to the else branch and is ignored.
        if (!isXmlDateTimePickerConfig && localName.contentEquals("DateTimePicker")) {
            isXmlDateTimePickerConfig = true;
            dateTimePickerConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
        }
        else if (isXmlDateTimePickerConfig) {
            if (localName.contentEquals("Common"))
                parseCommonSectionWithAttributes(attributes, dateTimePickerConfig);
            else if (localName.contentEquals("Config"))
                parseConfigSection(attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Any DateTimePicker closing tag clears the flag, including the closing tag of a nested
        // one.
        if (isXmlDateTimePickerConfig && localName.contentEquals("DateTimePicker"))
            isXmlDateTimePickerConfig = false;
    }


    // Private methods for XML parsing ---------------------------------------------------------------------------------
    private void parseConfigSection(Attributes attrs) {
        // The converted value is stored as is; the picker later turns a null mode into Date.
        dateTimePickerConfig.setSelectionMode(SwingConvert.stringToDateTimePickerSelectionModeType(attrs.getValue("selectionMode")));
    }
}
