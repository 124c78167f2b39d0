/*
 * Parses button XML with SAX and writes what it finds into a SwingButtonConfig. parseXmlData
 * streams the XML text through the inherited parser, and this object acts as its own handler.
 * startElement and endElement follow whether the parse is inside a Button element. Inside one,
 * Common attributes go to the inherited common parser and Config attributes to parseConfigSection,
 * which sets the action, image, model and shadow values.
 */
package telroRo.swingButton.classes;

import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingButtonXmlParser extends SwingControlXmlParser {

    private String xmlData = "";
    private DefaultHandler xmlHandler;
    private SwingButtonConfig buttonConfig;
    /**
     * True only between the start and end of a Button element, so Common or Config elements
     * outside a Button are ignored.
     */
    private boolean isXmlButtonConfig = false;

    public SwingButtonXmlParser(String xmlData, SwingButtonConfig buttonConfig) {
        super(xmlData);
        this.xmlData = xmlData;
        this.buttonConfig = buttonConfig;
        // The handler is this object, so the overridden startElement and endElement below receive
        // the parse events.
        xmlHandler = this;
    }

    /**
     * Returns false when the inherited parser is null or the parse throws; a parse that only
     * partly succeeded may still have set some config values.
     */
    public boolean parseXmlData() {
        boolean isValidated = false;
        if(xmlParser == null) return false;

        InputStream is = null;
        try {
            is = new ByteArrayInputStream(xmlData.getBytes());
            xmlParser.parse(is, xmlHandler);
            
            isValidated = true;
        } catch (Exception e) {
            isValidated = false;
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("SwingMobile", "[SwingButtonXmlParser]{parseXmlData}", e);
                }
            }
        }
        return isValidated;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {
        // A Button nested inside another Button is not started again. Once the outer one closes, a
        // later Button element is parsed into the same config and overwrites its values.
        if (isXmlButtonConfig == false && localName.contentEquals("Button")) {
            isXmlButtonConfig = true;
            buttonConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")) );
        }
        else if (isXmlButtonConfig) {
            if (localName.contentEquals("Common")) parseCommonSectionWithAttributes(attributes,buttonConfig);
            else if (localName.contentEquals("Config")) parseConfigSection(attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (isXmlButtonConfig && localName.contentEquals("Button")) {
            isXmlButtonConfig = false;
        }
    }

    private void parseConfigSection(Attributes attributes){
        SwingButtonActionType action = SwingConvert.stringToButtonActionType(attributes.getValue("action"));
        buttonConfig.setAction(action);
        buttonConfig.setImageCode(attributes.getValue("imageCode"));
        // -1 is the default given to SwingConvert. SwingButton.setModel treats any model of 0 or
        // less as a request for the stored background bitmap instead of a themed ButtonNN image.
        int imageModel = SwingConvert.stringToInteger(attributes.getValue("model"),-1);

        buttonConfig.setModel(imageModel);

        String xOffset = attributes.getValue("shadowOffsetX");
        String yOffset = attributes.getValue("shadowOffsetY");
        String shadowColor = attributes.getValue("shadowColor");
        // Shadow values are set only when a shadowColor attribute exists and the application's
        // swingV4 flag is off. Missing offsets are read as "0".
        if(shadowColor != null && !SwingMobileApplication.swingV4){
            buttonConfig.setShadowOffsetX(SwingConvert.stringToFloat(xOffset == null ? "0" : xOffset));
            buttonConfig.setShadowOffsetY(SwingConvert.stringToFloat(yOffset == null ? "0" : yOffset));
            buttonConfig.setShadowColor(SwingConvert.stringToUIColor(shadowColor));
        }
    }
}
