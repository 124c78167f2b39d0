package telroRo.swingTimer.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

/**
 * SAX handler that fills a SwingTimerConfig. Only Common and Config elements between a Timer start
 * tag and its end tag are read; everything else is ignored.
 */
public class SwingTimerXmlParser extends SwingControlXmlParser {
    private String xmlData;
    private DefaultHandler xmlHandler;
    private SwingTimerConfig timerConfig;
    private boolean isXmlTimerConfig;

    public SwingTimerXmlParser(String xmlData, SwingTimerConfig timerConfig) {
        super(xmlData);

        this.xmlData = xmlData;
        this.timerConfig = timerConfig;
        // The parser hands itself to SAX as the handler, so the startElement and endElement
        // overrides below receive the events.
        this.xmlHandler = this;
    }


    /**
     * Analyse du xml
     * @return false si echec
     */
    public boolean parseXmlData() {
        // When the inherited xmlParser is null, nothing is parsed and false is returned.
        if (xmlParser!=null) {
            InputStream inStream = null;

            try {
                inStream = new ByteArrayInputStream(xmlData.getBytes());
                xmlParser.parse(inStream, xmlHandler);
                // True only when the whole document was read without an exception. Any exception,
                // including one thrown from the handlers, gives false.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inStream !=null ) inStream.close();
                } catch (IOException ioe) { ioe.getMessage(); }
            }
        }

        return false;
    }


    /**
     * Détection d'une balise
     * @param uri The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed
     * @param qName The qualified name (with prefix), or the empty string if qualified names are not available
     * @param attributes The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
     * @throws SAXException
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // choix du traitement en fonction de la balise
        if (!isXmlTimerConfig && localName.contentEquals("Timer")) {
            // The flag opens the Timer scope. Common and Config are handled only while it is set,
            // and endElement clears it.
            isXmlTimerConfig = true;
            timerConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
        } else if (isXmlTimerConfig) {
            if (localName.contentEquals("Common")) {
                parseCommonSectionWithAttributes(attributes, timerConfig);
            } else if (localName.contentEquals("Config")) {
                parseConfigSection(attributes);
            }
        }
    }


    /**
     * La balise en cours se termine, on remonte d'un niveau
     * @param uri The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed
     * @param qName The qualified name (with prefix), or the empty string if qualified names are not available
     * @throws SAXException
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // choix du traitement en fonction de la balise
        if (isXmlTimerConfig && localName.contentEquals("Timer")) {
            isXmlTimerConfig = false;
        }
    }

    /**
     * Parse la balise des paramètres principaux
     * @param attributes attributs xml
     */
    private void parseConfigSection(Attributes attributes){
        // 1 is passed to SwingConvert.stringToInteger as the default interval.
        timerConfig.setInterval(SwingConvert.stringToInteger(attributes.getValue("interval"), 1));
    }
}
