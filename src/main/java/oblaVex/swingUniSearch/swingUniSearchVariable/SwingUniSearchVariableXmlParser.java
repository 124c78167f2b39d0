package oblaVex.swingUniSearch.swingUniSearchVariable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import oblaVex.swingUtils.SwingConvert;

/// <summary>
/// Turns one XML string (the optional UniSearch_Variable model) into one SwingUniSearchVariable.
///
/// Note : the element and attribute names are not given anywhere in the code. They follow the
/// display model (root UniSearchDisplay with modelVersion -> root UniSearchVariable), one Item
/// element per variable as in the layers model, with attributes named like the item fields
/// (fieldName and translatorDefinition as in the display model):
///
///   <UniSearchVariable modelVersion="1">
///     <Item fieldName="" variableName="" groupName="" environmentName="" translatorDefinition=""/>
///   </UniSearchVariable>
/// </summary>
public class SwingUniSearchVariableXmlParser
{
    private SAXParser xmlParser;
    private String xmlData;
    private SwingUniSearchVariable uniSearchVariable;
    private DefaultHandler xmlHandler;

    /// <summary>
    /// A failure to create the parser is only printed. The object is still built, and parseXmlData
    /// then returns null.
    /// </summary>
    public SwingUniSearchVariableXmlParser(String xmlData)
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
        this.uniSearchVariable = new SwingUniSearchVariable();
        this.xmlHandler = new SwingUniSearchVariableXmlParserHandler(this.uniSearchVariable);
    }

    /// <summary>
    /// Returns null if the parser could not be created or parsing failed. Only ins.close() can
    /// throw IOException out.
    /// </summary>
    public SwingUniSearchVariable parseXmlData() throws IOException
    {
        if (this.xmlParser == null)
            return null;

        InputStream ins = null;
        try
        {
            ins = new ByteArrayInputStream(this.xmlData.getBytes());
            this.xmlParser.parse(ins, this.xmlHandler);
            return this.uniSearchVariable;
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
    /// SAX handler that fills the variable model. Values come only from attributes, nothing is
    /// read before the root has opened, and unknown elements are ignored.
    /// </summary>
    private static class SwingUniSearchVariableXmlParserHandler extends DefaultHandler
    {
        private SwingUniSearchVariable uniSearchVariable;
        private boolean isXmlUniSearchVariable;

        SwingUniSearchVariableXmlParserHandler(SwingUniSearchVariable uniSearchVariable)
        {
            this.uniSearchVariable = uniSearchVariable;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            if (!isXmlUniSearchVariable)
            {
                if (localName.contentEquals("UniSearchVariable"))
                {
                    isXmlUniSearchVariable = true;
                    uniSearchVariable.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
                }
            }
            else if (localName.contentEquals("Item"))
            {
                parseItemSection(attributes);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (isXmlUniSearchVariable && localName.contentEquals("UniSearchVariable"))
                isXmlUniSearchVariable = false;
        }

        private void parseItemSection(Attributes attributes)
        {
            SwingUniSearchVariableItem item = new SwingUniSearchVariableItem();
            item.setFieldName(attributes.getValue("fieldName"));
            item.setVariableName(attributes.getValue("variableName"));
            item.setGroupName(attributes.getValue("groupName"));
            item.setEnvironmentName(attributes.getValue("environmentName"));
            item.setTranslatorDefinition(attributes.getValue("translatorDefinition"));
            uniSearchVariable.addVariableItemToVariable(item);
        }
    }
}
