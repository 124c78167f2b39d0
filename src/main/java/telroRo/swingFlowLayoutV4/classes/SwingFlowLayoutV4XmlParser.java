/*
 * Reads FlowLayout configuration XML with SAX and writes the values into a
 * SwingFlowLayoutV4Config. parseXmlData runs the inherited xmlParser over the stored string, with
 * this object as the handler. startElement sets a flag on the opening FlowLayout element and
 * records its modelVersion. While the flag is set, Common attributes go to the inherited
 * common-section parser and Config attributes set the orientation. endElement clears the flag.
 */
package telroRo.swingFlowLayoutV4.classes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;
import telroRo.swingFlowLayoutV4.forms.SwingFlowLayoutOrientationType;

import oblaVex.swingUtils.SwingConvert;

public class SwingFlowLayoutV4XmlParser extends SwingControlXmlParser {

    private final DefaultHandler xmlHandler;
    private boolean isXmlFlowLayoutConfig;
    private final String xmlData;
    private final SwingFlowLayoutV4Config flowLayoutConfig;

    public SwingFlowLayoutV4XmlParser(String xmlData, SwingFlowLayoutV4Config flowLayoutConfig) {
        super(xmlData);
        this.xmlData = xmlData;

        this.flowLayoutConfig = flowLayoutConfig;
        xmlHandler = this;
    }

    /**
     * Parse xml data
     * @return boolean, data parsed ?
     */
    public boolean parseXmlData() {
        try {
            // Parse content
            try (InputStream inputStream = new ByteArrayInputStream(xmlData.getBytes())) {
                xmlParser.parse(inputStream, xmlHandler);
            }
        } catch (Exception e) {
            // Any exception, including a SAXException thrown from the handler methods, ends
            // parsing and returns false. Values already written to the config remain.
            e.printStackTrace();

            return false;
        }

        return true;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // The flag is a single boolean, so a nested FlowLayout element is ignored and its closing
        // tag ends the section early.
        if(!isXmlFlowLayoutConfig && localName.contentEquals("FlowLayout")) {

            isXmlFlowLayoutConfig = true;
            int modelVersion = SwingConvert.stringToInteger(attributes.getValue("modelVersion"));
            flowLayoutConfig.setModelVersion(modelVersion);
        }
        else if(isXmlFlowLayoutConfig) {

            if(localName.contentEquals("Common")) {
                parseCommonSectionWithAttributes(attributes, flowLayoutConfig);
            }
            else if(localName.contentEquals("Config")) {
                parseConfigSection(attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if(isXmlFlowLayoutConfig && localName.contentEquals("FlowLayout")) {
            isXmlFlowLayoutConfig = false;
        }
    }

    // --------------------------------- XML PARSING  -----------------------------------------------

    private void parseConfigSection(Attributes attributes) {
        // getValue returns null when the orientation attribute is absent, and that value goes to
        // SwingConvert unchanged.
        SwingFlowLayoutOrientationType orientationType = SwingConvert.stringToFlowLayoutOrientationType(attributes.getValue("orientation"));
        flowLayoutConfig.setOrientationType(orientationType);
    }

}
