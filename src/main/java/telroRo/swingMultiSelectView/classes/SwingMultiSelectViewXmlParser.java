package telroRo.swingMultiSelectView.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

/**
 * Classe che gestisce la lettura dei dati relativi a un oggetto MultiSelectView da un testo XML
 */
public class SwingMultiSelectViewXmlParser extends SwingControlXmlParser
{

    /**
     * Kept for parseXmlData; the base class receives the same text.
     */
    private String xmlData = null;

    /**
     * This parser is its own SAX handler, so startElement and endElement below receive the events.
     */
    private DefaultHandler xmlHandler = null;

    // classe di gestione della configurazione MultiSelectView
    private SwingMultiSelectViewConfig multiSelectViewConfig = null;

    // flag per la gestione dei file di configurazione xml di tipo MultiSelectView
    private boolean isXmlMultiSelectViewConfig = false;


    // COSTRUTTORE
    //////////////

    public SwingMultiSelectViewXmlParser(String inXmlData, SwingMultiSelectViewConfig inMultiSelectViewConfig)
    {

        // richiama la classe di inizializzazione base
        super(inXmlData);

        // memorizza i valori passati come parametro
        xmlData = inXmlData;

        multiSelectViewConfig = inMultiSelectViewConfig;


        // predispone l'oggetto di gestione come handler utilizzato per la lettura dei dati
        xmlHandler = this;
    }


    // GESTIONE PRINCIPALE
    //////////////////////

    // gestisce la lettura dei dati
    public boolean parseXmlData()
    {

        // se il parser xml non è definito esce immediatamente
        if (xmlParser == null)
        {
            // When the base class built no parser, this returns false and the config keeps its
            // defaults.
            return false;

        }

        InputStream xmlInputStream = null;

        try
        {

            // apre il datastream di input collegato ai dati xml
            xmlInputStream = new ByteArrayInputStream(xmlData.getBytes());

            // gestisce l'estrazione delle informazioni dallo stream xml
            xmlParser.parse(xmlInputStream, xmlHandler);

        } catch (Exception currException)
        {
            // Any exception returns false; settings applied before the error stay on the config.
            currException.printStackTrace();

            // messaggio di risposta
            return false;
        } finally
        {

            // chiude il datastream
            if (xmlInputStream != null)
            {

                // A failure to close is ignored and does not change the result.
                try
                {
                    xmlInputStream.close();
                }
                catch (IOException e)
                {

                    // recupera il messaggio associato all'errore
                    String currErrorMsg = e.getMessage();

                }

            }

        }

        // Reached only when the whole document parsed without an exception.
        return true;

    }


    // ESTENSIONE DefaultHandler
    ////////////////////////////

    // richiamato quando il parser incontra un nuovo tag
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {

        // all'apertura del tag MultiSelect attiva la lettura della configurazione
        if ((isXmlMultiSelectViewConfig == false) && (localName.contentEquals("MultiSelect")))
        {
            // From here on, Common and Config tags are read only inside a MultiSelect tag;
            // elsewhere they are ignored. modelVersion comes from the MultiSelect tag itself.
            isXmlMultiSelectViewConfig = true;

            // memorizza il valore di model version per l'oggetto
            multiSelectViewConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
        }
        else if (isXmlMultiSelectViewConfig)
        {

            // ricerca nella selezione presente quella relativa alla sezione Common con le configurazioni generiche
            if (localName.contentEquals("Common"))
            {

                // gestisce la lettura dei dati della sezione Common
                parseCommonSectionWithAttributes(attributes, multiSelectViewConfig);
            }
            else if (localName.contentEquals("Config"))
            {

                // recupera i parametri della sezione Config
                parseConfigSection(attributes);
            }

        }

    }


    // richiamato quando il parser rileva la fine di un tag
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {

        // Closing MultiSelect stops reading, so later Common or Config tags are ignored until
        // another MultiSelect opens.
        if ((isXmlMultiSelectViewConfig) && (localName.contentEquals("MultiSelect")))
        {
            isXmlMultiSelectViewConfig = false;
        }


    }


    // PARSING SEZIONI
    //////////////////

    // parsing della sezione Config del file xml
    private void parseConfigSection(Attributes inAttributes)
    {

        // indica la tipologia di modalità di visualizzazione del controllo
        multiSelectViewConfig.setDisplayMode(SwingConvert.stringToMultiSelectViewDisplayModeType(inAttributes.getValue("displayMode")));

        // entità sorgente
        multiSelectViewConfig.setSourceEntity(SwingConvert.stringToMultiSelectViewEntity(inAttributes.getValue("sourceEntity")));

        // entità di link
        multiSelectViewConfig.setLinkEntity(SwingConvert.stringToMultiSelectViewEntity(inAttributes.getValue("linkEntity")));

        // query di selezione valori
        multiSelectViewConfig.setSelectionQuery(inAttributes.getValue("selectionQuery"));

        // visualizza per primi gli item attivi
        multiSelectViewConfig.setSelectedOnTop(SwingConvert.stringToBoolean(inAttributes.getValue("selectedOnTop"), false));

        // A missing boolean attribute falls back to false.
        multiSelectViewConfig.setDisplayAllValues(SwingConvert.stringToBoolean(inAttributes.getValue("displayAllValues"), false));

        // contiene il flag di editing in linea dell'oggetto
        multiSelectViewConfig.setOnlineEdit(SwingConvert.stringToBoolean(inAttributes.getValue("onlineEdit"), false));


    }
}
