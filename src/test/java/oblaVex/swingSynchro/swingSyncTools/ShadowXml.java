package oblaVex.swingSynchro.swingSyncTools;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Stand-in for the device's native (expat) SAX parser behind android.util.Xml.parse, which
 * Robolectric cannot load. The JDK's own SAX parser does the same work with the same settings:
 * namespaces on, qualified names (with their prefix) reported, xmlns attributes left out. It is
 * registered for every test in robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    public static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            parse(new InputSource(new StringReader(xml)), contentHandler);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    public static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
        parse(new InputSource(in), contentHandler);
    }

    @Implementation
    public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws IOException, SAXException {
        InputSource source = new InputSource(in);
        // US_ASCII, UTF_8, UTF_16, ISO_8859_1 name the encodings US-ASCII, UTF-8, UTF-16, ISO-8859-1.
        source.setEncoding(encoding.name().replace('_', '-'));
        parse(source, contentHandler);
    }

    private static void parse(InputSource source, ContentHandler contentHandler) throws IOException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        try {
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
