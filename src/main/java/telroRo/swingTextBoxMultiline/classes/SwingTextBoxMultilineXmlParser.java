/*
 * Reads the XML configuration of a multiline text box as a SAX handler and writes each value it
 * finds into the SwingTextBoxMultilineConfig it was given. parseXmlData feeds the stored string to
 * the inherited xmlParser, with this object as the handler. startElement waits for a
 * TextBoxMultiline element and records its modelVersion. While inside that element, it sends
 * Common attributes to the inherited common-section parser and Config attributes to
 * parseConfigSection. endElement clears the flag when that element closes, so Common or Config
 * elements outside it are ignored.
 */
package telroRo.swingTextBoxMultiline.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

// SwingTextBoxMultiline configuration parser
public class SwingTextBoxMultilineXmlParser extends SwingControlXmlParser {

    //region private members
    private boolean isXmlTextBoxMultilineConfig;
    /**
     * Target of every value parsed here; nothing is returned to the caller except the success
     * flag.
     */
    private SwingTextBoxMultilineConfig textBoxMultilineConfig;
    private String xmlData;
    /**
     * Points to this object, so the startElement and endElement overrides below receive the SAX
     * callbacks.
     */
    private DefaultHandler xmlHandler;
    //endregion

    //region conststructor
    public SwingTextBoxMultilineXmlParser(String data, SwingTextBoxMultilineConfig textBoxMultilineConfig){
        super(data);
        this.xmlData =data;
        this.textBoxMultilineConfig=textBoxMultilineConfig;
        //define the delegate who handle the xml structur
        xmlHandler = this;
    }
    //endregion

    //region override methods
    public boolean parseXmlData(){
        boolean returnValue;
        // Without a parser from the superclass, nothing is read and the caller gets false.
        if (xmlParser == null) {
            returnValue = false;
        }
        else {
            InputStream is = null;
            try {
                //source data
                is = new ByteArrayInputStream(xmlData.getBytes());
                //xml parser
                xmlParser.parse(is, xmlHandler);
                // Reached only when parse returned without throwing.
                returnValue = true;
            } catch (Exception e) {
                // Any parsing exception gives false, but the attributes already written into the
                // config before the error stay there.
                e.printStackTrace();
                returnValue = false;
            } finally {
                // The stream is closed in every case, and a failure to close is ignored.
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.getMessage();
                    }

                }
            }
        }
        return returnValue;
    }

    @Override
    public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {
        // The flag makes a second TextBoxMultiline opened inside the first fall into the else
        // branch and be ignored; its closing tag still clears the flag.
        if (isXmlTextBoxMultilineConfig==false && localName.contentEquals("TextBoxMultiline")){
            //begin parsing the TextBoxMultiline node
            isXmlTextBoxMultilineConfig=true;
            //read the TextBoxMultiline attributes
            textBoxMultilineConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
        }
        else if (isXmlTextBoxMultilineConfig==true){
            if (localName.contentEquals("Common"))
                parseCommonSectionWithAttributes(attributes, textBoxMultilineConfig);
            else if (localName.contentEquals("Config"))
                parseConfigSection(attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (isXmlTextBoxMultilineConfig==true &&  localName.contentEquals("TextBoxMultiline")){
            //stop parsing the TextBoxMultiline node
            isXmlTextBoxMultilineConfig=false;
        }
    }
    //endregion

    //region private methods
    // parse the <Config> attributes of the xml TextBoxMultiline node
    private void parseConfigSection(Attributes attributes){
        // The placeholder is stored untranslated; applyConfig translates it when setting the hint.
        textBoxMultilineConfig.setKeyboardType(SwingConvert.stringToKeyboardType(attributes.getValue("keyboardType")));
        textBoxMultilineConfig.setInlineEdition(SwingConvert.stringToBoolean(attributes.getValue("inlineEdition"), false));
        textBoxMultilineConfig.setHideSkin(SwingConvert.stringToBoolean(attributes.getValue("hideSkin"),false));
        textBoxMultilineConfig.setPlaceHolder(attributes.getValue("placeholder"));
    }
    //endregion
}
