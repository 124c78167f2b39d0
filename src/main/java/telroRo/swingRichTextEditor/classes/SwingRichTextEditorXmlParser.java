package telroRo.swingRichTextEditor.classes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

/**
 * SAX handler that reads only elements found after a TextBox start tag and before its end tag. It
 * copies their values into the given config object.
 */
public class SwingRichTextEditorXmlParser extends SwingControlXmlParser {
    //Variables
    private String xmlData;
    private SwingRichTextEditorConfig config;
    private DefaultHandler xmlHandler;

    //Properties
    private boolean isRichTextEditorSection;

    /**
     * Constructor
     * @param pXmlData XML data to parse
     * @param clkConfig Config object to fill
     */
    public SwingRichTextEditorXmlParser(String pXmlData, SwingRichTextEditorConfig clkConfig){
        super(pXmlData);
        this.xmlData = pXmlData;
        this.config = clkConfig;
        // This object is its own SAX handler, so startElement and endElement below receive the
        // parse events.
        this.xmlHandler = this;
    }

    /**
     * Parse the XML content and set the parameters of the config object
     * @return true if successful, else false
     */
    public boolean parseXmlData(){
        // When the base parser is unavailable, nothing is parsed and the call reports failure.
        if(xmlParser == null){return false;}

        try(
                InputStream xmlInput = new ByteArrayInputStream(xmlData.getBytes())
        ){
            xmlParser.parse(xmlInput, xmlHandler);

            return true;
        }
        catch (Exception ex){
            // Any parse or stream error is reported as false instead of being thrown. The config
            // keeps whatever values were set before the error.
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Called when a XML tag is encountered
     * @param uri
     * @param localName
     * @param qName
     * @param attributes
     * @throws SAXException
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The first TextBox opens the section. Common and Config are read only while the section
        // is open.
        if(isRichTextEditorSection == false && localName.contentEquals("TextBox")){
            isRichTextEditorSection = true;
        }
        else if (isRichTextEditorSection) {
            if(localName.contentEquals("Common")){
                parseCommonSectionWithAttributes(attributes, config);
            }
            else if(localName.contentEquals("Config")){
                parseConfigSection(attributes);
            }
        }

    }

    /**
     * Called when end of XML tag is encountered
     * @param uri
     * @param localName
     * @param qName
     * @throws SAXException
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Closing TextBox ends the section. Later Common or Config elements are ignored until
        // another TextBox opens it again.
        if (isRichTextEditorSection && localName.contentEquals("TextBox")) {
            isRichTextEditorSection = false;
        }
    }

    /**
     * Parse the config section of the config file
     * @param attributes XML attributes for the node
     */
    private void parseConfigSection(Attributes attributes){
        // Only the displayMode attribute of Config is read.
        config.setDisplayMode(SwingConvert.stringToRichTextBoxDisplayMode(attributes.getValue("displayMode")));
    }

}
