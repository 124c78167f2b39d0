/*
 * Reads a text box's XML description with a SAX handler and writes what it finds into a
 * SwingTextBoxConfig. parseXmlData feeds the stored XML to the inherited parser with this object
 * as handler. While parsing, startElement and endElement track whether the parser is inside a
 * TextBox element. Common elements inside it go to the shared parsing in SwingControlXmlParser,
 * and Config elements go to the text-box-specific setters. For example, <TextBox
 * modelVersion="2"><Config password="true"/></TextBox> sets the model version from "2" and
 * converts each Config attribute, passing false as the fallback for booleans that are absent.
 */
package telroRo.swingTextBox.classes;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingTextBoxXmlParser extends SwingControlXmlParser {
    // Members ---------------------------------------------------------------------------------------------------------------
    private String xmlData;
    /**
     * True between the start and end of a TextBox element; Common and Config elements outside that
     * span are ignored.
     */
    private boolean isXmlTextBoxConfig;
    private SwingTextBoxConfig textBoxConfig;
    private DefaultHandler xmlHandler;
    // Methods ---------------------------------------------------------------------------------------------------------------
    public SwingTextBoxXmlParser(String xmlData, SwingTextBoxConfig textBoxConfig) {
        super(xmlData);
        this.xmlData = xmlData;
        this.textBoxConfig = textBoxConfig;
        // The parser receives this object as its SAX callback target, so startElement and
        // endElement below handle the events.
        xmlHandler = this;
    }

    /**
     * Returns true only when parsing finished without an exception; a null inherited parser or any
     * error during parsing yields false.
     */
    public boolean parseXmlData() {
        boolean result = false;
        if (xmlParser != null) {
            InputStream xmlInputStream = null;
            try {
                // getBytes() uses the platform default charset to encode the string.
                xmlInputStream = new ByteArrayInputStream(xmlData.getBytes());
                xmlParser.parse(xmlInputStream, xmlHandler);
                result = true;
            } catch (Exception xmlException) {
                Log.e("SwingMobile", "[SwingTextBoxXmlParser]{parseXmlData}", xmlException);
            } finally {
                if (xmlInputStream != null) {
                    try {
                        xmlInputStream.close();
                    } catch (IOException ioException) {
                        Log.e("SwingMobile", "[SwingTextBoxXmlParser]{parseXmlData}", ioException);
                    }
                }
            }
        }
        return result;
    }
    // DefaultHandler methods  -----------------------------------------------------------------------------------------------
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Only the first TextBox start turns the flag on; a nested TextBox start while already
        // inside is ignored.
        if (!isXmlTextBoxConfig && localName.contentEquals("TextBox")) {
            isXmlTextBoxConfig = true;
            textBoxConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion"))); // Model version
        } else if (isXmlTextBoxConfig) {
            // Common and Config are matched by local name and may appear at any depth inside the
            // TextBox.
            if (localName.contentEquals("Common")) {
                parseCommonSectionWithAttributes(attributes, textBoxConfig);
            } else if (localName.contentEquals("Config")) { // Config  -----------------------------------------
                parseConfigSection(attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The first TextBox end tag closes the section, even if it belongs to a nested TextBox.
        if (isXmlTextBoxConfig && localName.contentEquals("TextBox")) { // TextBox
            isXmlTextBoxConfig = false;
        }
    }

    /**
     * Every call sets all six values, so a second Config element resets any attribute it omits to
     * its fallback.
     */
    private void parseConfigSection(Attributes attributes) {
        textBoxConfig.setKeyboardType(SwingConvert.stringToKeyboardType(attributes.getValue("keyboardType")));
        textBoxConfig.setInlineEdition(SwingConvert.stringToBoolean(attributes.getValue("inlineEdition"), false));
        textBoxConfig.setPassword(SwingConvert.stringToBoolean(attributes.getValue("password"), false));
        textBoxConfig.setClearButton(SwingConvert.stringToBoolean(attributes.getValue("clearButton"), false));
        textBoxConfig.setHideSkin(SwingConvert.stringToBoolean(attributes.getValue("hideSkin"), false));
        // Stored as the raw attribute (null when absent); translation happens later in
        // applyConfig.
        textBoxConfig.setPlaceHolder(attributes.getValue("placeholder"));
    }
}
