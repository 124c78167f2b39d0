package oblaVex.swingStudioPlayer.swingStudioPlayerModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SwingStudioPlayerModelXmlParser {

    // *************************************
    // Proprietà Interne
    // *************************************
    private SAXParser     xmlParser;
    private String        xmlData;
    private DefaultHandler xmlHandler;


    // *************************************
    // Costruttore
    // *************************************
    public SwingStudioPlayerModelXmlParser(String xmlData, SwingStudioPlayerModelConfig studioPlayerModelConfig) {
        SAXParserFactory spf;
    	
    	// Creo il Parser SAX
        spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true); // the handler matches on localName
        try {
            xmlParser = spf.newSAXParser();
            // Disattivo le entità esterne
            try {
                // External general and parameter entities are switched off so the document cannot
                // pull in outside content. A parser that rejects these features is still used,
                // because the inner catch swallows the error.
                xmlParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ex) {
                // Funzionalità non supportata dal parser
            }
        }
        catch (ParserConfigurationException ex) {
            // If the parser cannot be created, xmlParser stays null and parseXmlData returns false
            // instead of throwing.
            ex.printStackTrace();
        }
        catch (SAXException ex) {
            ex.printStackTrace();
        }

        // Imposto la Proprietà con l'XML
        this.xmlData = xmlData;
        
        // Creo il Gestore dell'XML
        xmlHandler = new SwingStudioPlayerModelXmlParserHandler(studioPlayerModelConfig);    
    }


    // *************************************
    // Parser
    // *************************************
	/**
	 * <b>parseXmlData</b><br>
	 * Esegue il Parser dei Dati Xml.<br><br>
	 * 
	 * @return					<i>true</i> se la Procedura è avvenuta con Successo,
	 *                          <i>false</i> altrimenti
	 *                          					
	 */
    public boolean parseXmlData() { 
        // Se non esiste il Parser
        if (null == xmlParser) {
            return false;
        }
        // Eseguo il Parser
        InputStream in = null;
        // A null xmlData throws inside this block and is reported as false, like any other parse
        // error.
        try {
            in = new ByteArrayInputStream(xmlData.getBytes());
            xmlParser.parse(in, xmlHandler);
        }
        catch (Exception ex) {
            // Any exception, including one thrown by the handler, makes the whole parse return
            // false. Values the handler already set stay in the config.
            ex.printStackTrace();
            // Errore
            return false;
        }
        finally {
            // The stream is closed in every case, and a failure to close is ignored without
            // changing the result.
            if (null != in) {
                try {
                    in.close();
                }
                catch (IOException ex) {
                    ex.getMessage();
                }
            }
        }
        // Ok, Procedura Completata
        return true;
    }
}
