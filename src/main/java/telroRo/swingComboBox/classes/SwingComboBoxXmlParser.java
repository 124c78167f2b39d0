/*
 * A SAX handler that fills a SwingComboBoxConfig from XML, using the parser inherited from
 * SwingControlXmlParser. Elements are handled only inside a ComboBox element, which a flag tracks
 * between startElement and endElement. Inside it, Common goes to the shared parsing in the base
 * class, Config sets the selection mode, the empty-element flag and the query, and each
 * SelectionByListItem appends one list item. The opening ComboBox tag also sets the model version.
 * Missing attributes arrive as null, since SAX getValue returns null for an absent attribute.
 */
package telroRo.swingComboBox.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingComboBoxXmlParser extends SwingControlXmlParser {

    private String xmlData;
    private SwingComboBoxConfig comboBoxConfig;
    /**
     * True between the first ComboBox start tag and its end tag.
     */
    private boolean isXmlComboBoxConfig;
    private DefaultHandler xmlHandler;

    // -------------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    // -------------------------------------------------------------------------------------------------
    public SwingComboBoxXmlParser(String xmlData, SwingComboBoxConfig comboBoxConfig){
        super(xmlData);
        this.xmlData = xmlData;
        this.comboBoxConfig = comboBoxConfig;
        // This object is its own SAX handler.
        this.xmlHandler = this;
    }

    // -------------------------------------------------------------------------------------------------
    // OTHER METHODS
    // -------------------------------------------------------------------------------------------------
    public boolean parseXmlData() {

        // Returns false without parsing when the base class has no parser.
        if (xmlParser == null)
            return false;

        InputStream in = null;
        try {
            in = new ByteArrayInputStream(this.xmlData.getBytes());
            xmlParser.parse(in, this.xmlHandler);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ie) {
                    ie.getMessage();
                }
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // While the flag is set, a nested ComboBox tag matches none of the branches and is
        // ignored.
        if ((!this.isXmlComboBoxConfig) && (localName.contentEquals("ComboBox"))) {
            this.isXmlComboBoxConfig = true;
            this.comboBoxConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
        } else if (this.isXmlComboBoxConfig) {
            if (localName.contentEquals("Common"))
                parseCommonSectionWithAttributes(attributes, this.comboBoxConfig);
            else if (localName.contentEquals("Config"))
                parseConfigSection(attributes);
            else if (localName.contentEquals("SelectionByListItem"))
                parseSelListItemSection(attributes);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // The first ComboBox end tag clears the flag, so any elements after it are ignored.
        if (this.isXmlComboBoxConfig && (localName.contentEquals("ComboBox"))) {
            this.isXmlComboBoxConfig = false;
        }
    }

    private void parseConfigSection(Attributes attributes){

        // A missing emptyElement attribute becomes false.
        this.comboBoxConfig.setSelectionMode(SwingConvert.stringToComboBoxSelectionModeType(attributes.getValue("selectionMode")));
        this.comboBoxConfig.setEmptyElement(SwingConvert.stringToBoolean(attributes.getValue("emptyElement"), false));
        // Null or empty here makes loadComboBoxItems fall back to the static list.
        this.comboBoxConfig.setSelectionQuery(attributes.getValue("selectionQuery"));
    }

    private void parseSelListItemSection(Attributes attributes){

        // A new item is added for each element, so duplicates are kept in document order.
        SwingComboBoxSelListItem selListItem = new SwingComboBoxSelListItem();
        selListItem.setListItemCode(attributes.getValue("listItemCode"));
        selListItem.setListItemLabel(attributes.getValue("listItemLabel"));
        selListItem.setLanguageKey(attributes.getValue("languageKey"));

        this.comboBoxConfig.addSelListItem(selListItem);
    }
}
