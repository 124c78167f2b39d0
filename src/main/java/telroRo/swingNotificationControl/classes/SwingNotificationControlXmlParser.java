/*
 * SAX handler that reads a NotificationControl XML block into a SwingNotificationControlConfig.
 * parseXmlData records the target config, then runs the inherited parser with this object as
 * handler, so startElement and endElement run during that call. Elements count only between the
 * opening and closing NotificationControl tags. Inside that block, Common attributes go to the
 * inherited common-section parser and Config goes to parseConfigSection.
 */
package telroRo.swingNotificationControl.classes;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingNotificationControlXmlParser extends SwingControlXmlParser {
    /**
     * True while the parser is inside NotificationControl. Every other element is handled only
     * while this is set.
     */
    private boolean isXmlNotificationControlConfig;

    private String xmlData;

    private SwingNotificationControlConfig notificationControlConfig;

    public SwingNotificationControlXmlParser(String xmlData) {
        super(xmlData);

        this.xmlData = xmlData;
    }

    public boolean parseXmlData(SwingNotificationControlConfig notificationControlConfig) {
        // This must be set before parsing, because the callbacks write into it.
        this.notificationControlConfig = notificationControlConfig;

        // If the inherited parser is null, nothing is parsed and the caller gets false.
        if (xmlParser == null) {
            return false;
        }

        boolean result = false;

        InputStream is = null;
        // getBytes uses the platform default charset. Any exception during parsing, such as
        // malformed XML, is logged and makes the result false.
        try {
            is = new ByteArrayInputStream(xmlData.getBytes());

            // Parse the data
            xmlParser.parse(is, this);
            result = true;
        } catch (Exception e) {
            Log.e("SwingMobile","[SwingNotificationControlXmlParser]{parseXmlData}", e );
            result = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("SwingMobile","[SwingNotificationControlXmlParser]{parseXmlData}", e );
                }
            }
        }

        return result;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // Start "NotificationControl"
        if (!isXmlNotificationControlConfig && "NotificationControl".equals(localName)) {
            isXmlNotificationControlConfig = true;
            // modelVersion is read only from the first opening tag. A nested NotificationControl
            // seen while the flag is set does not reset it.
            notificationControlConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
        }

        // Still not initialized correctly
        if (!isXmlNotificationControlConfig) {
            return;
        }

        // Start "Common"
        if ("Common".equals(localName)) {
            parseCommonSectionWithAttributes(attributes, notificationControlConfig);
        }
        // Start "Config"
        else if ("Config".equals(localName)) {
            parseConfigSection(attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // End "NotificationControl"
        if (isXmlNotificationControlConfig && "NotificationControl".equals(localName)) {
            // The first closing NotificationControl tag ends the section, so any later Common or
            // Config elements are ignored.
            isXmlNotificationControlConfig = false;
        }
    }

    private void parseConfigSection(Attributes attributes) {
    }
}
