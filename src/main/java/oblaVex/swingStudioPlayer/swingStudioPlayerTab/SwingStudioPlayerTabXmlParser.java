/*
 * Reads an XML string with SAX and copies the attributes of each Config element nested inside a
 * StudioPlayerTab element into a config object the caller supplies. parse stores the target object
 * and then runs Xml.parse with this handler. startElement and endElement turn a flag on and off
 * around StudioPlayerTab, so Config elements outside it are ignored. Width and height are
 * converted through SwingConvert.dpValueOf with the stored Context. parse returns false only when
 * parsing throws a SAXException.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import oblaVex.swingUtils.SwingConvert;

public class SwingStudioPlayerTabXmlParser extends DefaultHandler {
    /**
     * Target of every Config element; parse must assign it before Xml.parse runs, because the
     * callbacks write into it.
     */
    private SwingStudioPlayerTabConfig studioPlayerTabConfig;
    private String xmlData = null;
    /**
     * True between the StudioPlayerTab start tag and its end tag; only while it is set are Config
     * elements read.
     */
    private boolean isXmlStudioPlayerTabConfig = false;
    private Context context;

    public SwingStudioPlayerTabXmlParser(String xmlData, Context context) {
        this.xmlData = xmlData;
        this.context = context;
    }

    public boolean parse(SwingStudioPlayerTabConfig studioPlayerTabConfig) {
        boolean result = true;
        this.studioPlayerTabConfig = studioPlayerTabConfig;
        try {
            // Xml.parse calls startElement and endElement on this handler synchronously, so the
            // config is filled in when this returns.
            Xml.parse(xmlData, this);

        } catch (SAXException e) {
            result = false;
            Log.e("SwingXmlParser", " startParseForSingleStringValue : " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (!isXmlStudioPlayerTabConfig && "StudioPlayerTab".equals(localName)) {
            isXmlStudioPlayerTabConfig = true;
        } else if (isXmlStudioPlayerTabConfig && "Config".equals(localName)) {
            parseConfigSection(attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The first closing StudioPlayerTab tag clears the flag; Config elements after it are
        // skipped.
        if (isXmlStudioPlayerTabConfig && "StudioPlayerTab".equals(localName)) {
            isXmlStudioPlayerTabConfig = false;
        }
    }

    /**
     * Each Config element overwrites all four settings, so with several Config elements the last
     * one wins; 0 is the fallback for width and height, and true for autoscroll.
     */
    private void parseConfigSection(Attributes attributes) {

        // Attributes.getValue returns null when the attribute is absent, and that null is passed
        // on as is.
        studioPlayerTabConfig.setActivationString(attributes.getValue("activationString"));

        studioPlayerTabConfig.setWidth(SwingConvert.dpValueOf(SwingConvert.stringToInteger(attributes.getValue("width"), 0), context));

        studioPlayerTabConfig.setHeight(SwingConvert.dpValueOf(SwingConvert.stringToInteger(attributes.getValue("height"), 0), context));

        studioPlayerTabConfig.setAutoscroll(SwingConvert.stringToBoolean(attributes.getValue("autoscroll"), true));

    }
}
