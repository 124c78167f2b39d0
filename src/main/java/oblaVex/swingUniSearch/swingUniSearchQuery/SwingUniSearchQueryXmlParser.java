package oblaVex.swingUniSearch.swingUniSearchQuery;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import oblaVex.swingUtils.SwingConvert;

/// <summary>
/// Turns one XML string (the UniSearch_Query model) into one SwingUniSearchQuery.
///
/// Note : the element and attribute names are not given anywhere in the code. They follow the
/// display model (root UniSearchDisplay + section Display -> root UniSearchQuery + section Query,
/// modelVersion on the root), the attributes are named like the model fields (as their
/// getDescription prints them), and the selection list entries use the SelectionByListItem
/// element and its listItemCode/listItemLabel/languageKey attributes, as the combobox model does.
///
///   <UniSearchQuery modelVersion="1">
///     <Query queryCode="" queryName="" queryModeType="Simple" baseQuery="" extraFilterQuery="" mainTable="" mainTablePrimaryKey=""/>
///     <Criteria criteriaCode="" criteriaName="" languageKey="" criteriaType="Field" fieldName="" fieldDataType="Varchar"
///               operatorType="Contains" defaultFilterValue="" inputControlType="TextBox" customQuery=""
///               isMainCriteria="1" isMultiCriteria="1" isActiveByDefault="0" isInactiveIfEmptyDefaultValue="0"
///               isSelectionByList="0" selectionByListQuery="">
///       <SelectionByListItem listItemCode="" listItemLabel="" languageKey=""/>
///     </Criteria>
///   </UniSearchQuery>
/// </summary>
public class SwingUniSearchQueryXmlParser
{
    private SAXParser xmlParser;
    private String xmlData;
    private SwingUniSearchQuery uniSearchQuery;
    private DefaultHandler xmlHandler;

    /// <summary>
    /// A failure to create the parser is only printed. The object is still built, and parseXmlData
    /// then returns null.
    /// </summary>
    public SwingUniSearchQueryXmlParser(String xmlData)
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Elements are matched on localName, which the parser fills only when namespace
        // processing is on.
        factory.setNamespaceAware(true);
        try
        {
            this.xmlParser = factory.newSAXParser();
        }
        catch (ParserConfigurationException ex)
        {
            ex.printStackTrace();
        }
        catch (SAXException ex)
        {
            ex.printStackTrace();
        }
        if (this.xmlParser != null)
        {
            // Do not resolve external entities; ignored where the reader does not support it
            try
            {
                XMLReader reader = this.xmlParser.getXMLReader();
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        this.xmlData = xmlData;
        this.uniSearchQuery = new SwingUniSearchQuery();
        this.xmlHandler = new SwingUniSearchQueryXmlParserHandler(this.uniSearchQuery);
    }

    /// <summary>
    /// Returns null if the parser could not be created or parsing failed. Only ins.close() can
    /// throw IOException out.
    /// </summary>
    public SwingUniSearchQuery parseXmlData() throws IOException
    {
        if (this.xmlParser == null)
            return null;

        InputStream ins = null;
        try
        {
            ins = new ByteArrayInputStream(this.xmlData.getBytes(StandardCharsets.UTF_8));
            this.xmlParser.parse(ins, this.xmlHandler);
            return this.uniSearchQuery;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (ins != null)
                ins.close();
        }

        return null;
    }

    /// <summary>
    /// Text to query mode: the mode names, ignoring case. A missing value keeps the SIMPLE mode
    /// of a new query, any other value gives UNKNOWN.
    /// </summary>
    private static SwingUniSearchQueryModeType stringToQueryModeType(String value)
    {
        if (value == null || value.trim().length() <= 0)
            return SwingUniSearchQueryModeType.SIMPLE;

        for (SwingUniSearchQueryModeType modeType : SwingUniSearchQueryModeType.values())
        {
            if (modeType.name().equalsIgnoreCase(value.trim()))
                return modeType;
        }

        return SwingUniSearchQueryModeType.UNKNOWN;
    }

    /// <summary>
    /// Text to criteria type: "Custom" (ignoring case) gives CUSTOM, anything else FIELD, the
    /// same two names as SwingUniSearchQueryCriteria.getDescription prints.
    /// </summary>
    private static SwingUniSearchCriteriaType stringToCriteriaType(String value)
    {
        if (value != null && value.trim().equalsIgnoreCase("Custom"))
            return SwingUniSearchCriteriaType.CUSTOM;

        return SwingUniSearchCriteriaType.FIELD;
    }

    /// <summary>
    /// SAX handler that fills the query. As in the display handler, values come only from
    /// attributes, nothing is read before the root has opened, and unknown elements are ignored.
    /// SelectionByListItem elements are accepted only inside a Criteria element and belong to it.
    /// </summary>
    private static class SwingUniSearchQueryXmlParserHandler extends DefaultHandler
    {
        private SwingUniSearchQuery uniSearchQuery;
        private SwingUniSearchQueryCriteria currentCriteria;
        private boolean isXmlUniSearchQuery;
        private boolean isXmlCriteria;

        SwingUniSearchQueryXmlParserHandler(SwingUniSearchQuery uniSearchQuery)
        {
            this.uniSearchQuery = uniSearchQuery;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            if (!isXmlUniSearchQuery)
            {
                if (localName.contentEquals("UniSearchQuery"))
                {
                    isXmlUniSearchQuery = true;
                    uniSearchQuery.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
                }
            }
            else
            {
                if (localName.contentEquals("Query"))
                {
                    parseQuerySection(attributes);
                }
                else if (localName.contentEquals("Criteria"))
                {
                    parseCriteriaSection(attributes);
                    isXmlCriteria = true;
                }
                else if (isXmlCriteria && localName.contentEquals("SelectionByListItem"))
                {
                    parseSelectionByListItemSection(attributes);
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (isXmlUniSearchQuery && localName.contentEquals("UniSearchQuery"))
            {
                isXmlUniSearchQuery = false;
            }
            else if (isXmlCriteria && localName.contentEquals("Criteria"))
            {
                isXmlCriteria = false;
                currentCriteria = null;
            }
        }

        private void parseQuerySection(Attributes attributes)
        {
            uniSearchQuery.setQueryCode(attributes.getValue("queryCode"));
            uniSearchQuery.setQueryName(attributes.getValue("queryName"));
            uniSearchQuery.setBaseQuery(attributes.getValue("baseQuery"));
            uniSearchQuery.setExtraFilterQuery(attributes.getValue("extraFilterQuery"));
            uniSearchQuery.setQueryModeType(stringToQueryModeType(attributes.getValue("queryModeType")));
            uniSearchQuery.setMainTable(attributes.getValue("mainTable"));
            uniSearchQuery.setMainTablePrimaryKey(attributes.getValue("mainTablePrimaryKey"));
        }

        private void parseCriteriaSection(Attributes attributes)
        {
            SwingUniSearchQueryCriteria criteria = new SwingUniSearchQueryCriteria();
            criteria.setCriteriaCode(attributes.getValue("criteriaCode"));
            criteria.setCriteriaName(attributes.getValue("criteriaName"));
            criteria.setLanguageKey(attributes.getValue("languageKey"));
            criteria.setCriteriaType(stringToCriteriaType(attributes.getValue("criteriaType")));
            criteria.setFieldName(attributes.getValue("fieldName"));
            criteria.setFieldDataType(SwingConvert.stringToDatabaseDataType(attributes.getValue("fieldDataType")));
            criteria.setOperatorType(SwingConvert.stringToComparisonOperatorType(attributes.getValue("operatorType")));
            criteria.setDefaultFilterValue(attributes.getValue("defaultFilterValue"));
            criteria.setInputControlType(SwingConvert.stringToInputControlType(attributes.getValue("inputControlType")));
            criteria.setCustomQuery(attributes.getValue("customQuery"));
            // A missing or unreadable flag is false.
            criteria.setMainCriteria(SwingConvert.stringToBoolean(attributes.getValue("isMainCriteria"), false));
            criteria.setMultiCriteria(SwingConvert.stringToBoolean(attributes.getValue("isMultiCriteria"), false));
            criteria.setActiveByDefault(SwingConvert.stringToBoolean(attributes.getValue("isActiveByDefault"), false));
            criteria.setInactiveIfEmptyDefaultValue(SwingConvert.stringToBoolean(attributes.getValue("isInactiveIfEmptyDefaultValue"), false));
            criteria.setSelectionByList(SwingConvert.stringToBoolean(attributes.getValue("isSelectionByList"), false));
            criteria.setSelectionByListQuery(attributes.getValue("selectionByListQuery"));
            uniSearchQuery.addCriteriaToQuery(criteria);
            currentCriteria = criteria;
        }

        private void parseSelectionByListItemSection(Attributes attributes)
        {
            SwingUniSearchQuerySelListItem item = new SwingUniSearchQuerySelListItem();
            item.setItemCode(attributes.getValue("listItemCode"));
            item.setItemLabel(attributes.getValue("listItemLabel"));
            item.setLanguageKey(attributes.getValue("languageKey"));
            // Items are kept in document order, which is the order of the combo.
            currentCriteria.addSelListItemToCriteria(item);
        }
    }
}
