/*
 * Parses an XML string into a new SwingUniSearchDisplay with a SAX parser, whose callbacks go to a
 * SwingUniSearchDisplayXmlParserHandler that fills that display object. The constructor builds the
 * namespace-aware parser, turns off external entity resolution, and creates the empty display and
 * its handler. parseXmlData then feeds the stored string through the parser and returns the filled
 * display. If the parser cannot be created, it stays null and parseXmlData returns null; parse
 * failures are printed and also return null. A second call parses into the same display object
 * again.
 */
package oblaVex.swingUniSearch.swingUniSearchDisplay;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import oblaVex.swingTranslator.SwingTranslator;

public class SwingUniSearchDisplayXmlParser {

    private SAXParser xmlParser;
    private String xmlData;
    private SwingUniSearchDisplay uniSearchDisplay;
    private DefaultHandler xmlHandler;
    
    /**
     * The context and translator are only passed on to the handler.
     */
    public SwingUniSearchDisplayXmlParser(String xmlData, Context context, SwingTranslator translator) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true); // the handler matches on localName (on by default on Android only)
        try {
            this.xmlParser = factory.newSAXParser();
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        } catch (SAXException ex) {
            ex.printStackTrace();
        }
        if (this.xmlParser != null) {
            // Do not resolve external entities; ignored where the reader does not support it
            try {
                XMLReader reader = this.xmlParser.getXMLReader();
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.xmlData = xmlData;
        this.uniSearchDisplay = new SwingUniSearchDisplay();
        this.xmlHandler = new SwingUniSearchDisplayXmlParserHandler(this.uniSearchDisplay, context, translator);
    }
    
    public SwingUniSearchDisplay parseXmlData() throws IOException {
        if (this.xmlParser == null) {
            return null;
        }
        
        InputStream ins = null;
        try {
            // The string is encoded with the platform default charset before parsing.
            ins = new ByteArrayInputStream(this.xmlData.getBytes());
            this.xmlParser.parse(ins, this.xmlHandler);
            // This is the display object created in the constructor, now filled by the handler.
            return this.uniSearchDisplay;
        } catch (Exception e) {
            // Any exception, including a SAXException from malformed XML or a NullPointerException
            // from a null xmlData, is printed and leads to the null return below; only an
            // IOException from close can leave the method.
            e.printStackTrace();
        } finally {
            if (ins != null) {
                ins.close();
            }
        }

        return null;
    }
}
