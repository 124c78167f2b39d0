package oblaVex.swingStudioPlayer.swingStudioPlayerModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import oblaVex.swingUtils.SwingConvert;

/**
 * SAX handler that copies the modelVersion attribute and the Config section attributes straight
 * into the given config object.
 */
public class SwingStudioPlayerModelXmlParserHandler extends DefaultHandler{

    // *************************************
    // Costanti Private
    // *************************************
	// Nodo: StudioPlayerModel
	private final String XMLPARSER_PROFILE_NODE_STUDIOPLAYERMODEL_TAG	                = "StudioPlayerModel";
    // Attributi: StudioPlayerModel
    private final String XMLPARSER_PROFILE_ATTRIBUTE_MODELVERSION       			    = "modelVersion";

	// Nodo: Config
	private final String XMLPARSER_PROFILE_NODE_CONFIG_TAG	                            = "Config";
    // Attributi: Config
    private final String XMLPARSER_PROFILE_ATTRIBUTE_FORMSCRIPT_ID_TABCHANGE            = "formscript_ID_TabChange";


    // *************************************
    // Proprietà
    // *************************************
    private SwingStudioPlayerModelConfig studioPlayerModelConfig;

    // Gestione
    private boolean isXmlStudioPlayerModelConfig = false;


    // *************************************
    // Costruttore
    // *************************************
	public SwingStudioPlayerModelXmlParserHandler(SwingStudioPlayerModelConfig studioPlayerModelConfig) {
        // The handler writes into this same config object during parsing and keeps no copy of its
        // own.
        this.studioPlayerModelConfig = studioPlayerModelConfig;
	}
	

    // *************************************
    // Eventi XML
    // *************************************
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // #####################################
        // L'ingresso di qualsiasi Elemento XML
        // dovrebbe essere usato per gestire l'errore.
        // Il parser riceve elementi di cui conosce solo
        // il Nome ma non il contenuto quindi va gestito
        // il caso che nessuno degli elementi in elenco
        // corrisponda poichè le selezioni di tag vengono
        // fatte manualmente tra le righe di codice e non
        // in automatico in base all'elenco dei possibili
        // valori mappati.
        // Senza gestione di questo caso, in presenza di
        // una modifica della struttura dell'Xml, non ci
        // sarebbe modo di intercettare l'errore.
        // #####################################

        // Se E' un nodo principale
        if (!isXmlStudioPlayerModelConfig && localName.contentEquals(XMLPARSER_PROFILE_NODE_STUDIOPLAYERMODEL_TAG)) {
            // Segnalo che sono dentro al nodo corretto
            isXmlStudioPlayerModelConfig = true;
            // Recupero gli attributi
            studioPlayerModelConfig.setModelVersion(SwingConvert.stringToInteger(atts.getValue(XMLPARSER_PROFILE_ATTRIBUTE_MODELVERSION)));
        }
        else if (isXmlStudioPlayerModelConfig) {
            // Se sono nel nodo della Configurazione
            if (localName.contentEquals(XMLPARSER_PROFILE_NODE_CONFIG_TAG)) {
                // Config is read only while inside a StudioPlayerModel element, so a Config found
                // elsewhere is ignored. A later Config overwrites the values of an earlier one.
                this.parseConfigSection(atts);
            }
        }
    }

	/**
	 * Leaving StudioPlayerModel clears the flag. A second StudioPlayerModel element in the same
	 * document is then read again and overwrites modelVersion.
	 */
	@Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // se sono in un nodo Principale
        if (isXmlStudioPlayerModelConfig && localName.contentEquals(XMLPARSER_PROFILE_NODE_STUDIOPLAYERMODEL_TAG)) {
            // Segnalo di non essere piu' nel nodo
            isXmlStudioPlayerModelConfig = false;
        }
    }

    
    // *************************************
    // Gestione Sezioni
    // *************************************
    private void parseConfigSection(Attributes atts) { 
        // A missing attribute gives null from getValue, so the stored ID becomes null even if an
        // earlier Config had set it.
        studioPlayerModelConfig.setFormscript_ID_TabChange(atts.getValue(XMLPARSER_PROFILE_ATTRIBUTE_FORMSCRIPT_ID_TABCHANGE));
    }

}
