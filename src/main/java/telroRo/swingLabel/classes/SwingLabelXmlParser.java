package telroRo.swingLabel.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

/**
 * This class encapsulate the functionality of the parser that converts a xml string into a SwingLabelConfig instance.
 */
public class SwingLabelXmlParser extends SwingControlXmlParser
{
    //XML Data
    private String xmlData;
    /**
     * The parser object is its own SAX handler.
     */
    private DefaultHandler xmlHandler;
    private boolean isXmlLabelConfig;
    private SwingLabelConfig labelConfig;

    /**
    * The class constructor
    *
    * @param xmlData The xml string to load the configuration.
    * @param configuration The empty instance of the configuration to fill.
    */
    public SwingLabelXmlParser(String xmlData, SwingLabelConfig configuration)
    {
    	super(xmlData);
        //Save the data to parse
        this.xmlData = xmlData;
        //Save the instance of the configuration
        labelConfig = configuration;
        //Assign the self instance as handler
        xmlHandler = this;
    }

    //XML Parser Setup

    public boolean parseXmlData()
    {
        //Check if we have a parser object
        if (xmlParser == null)
        {
            // xmlParser comes from the base class. Without it nothing is parsed and false is
            // returned.
            return false;
        }

        //Create the input stream
        InputStream bais = null;
        
        //Try to parse the data
        try 
        {
            //Create a byte stream to use on the parser
            bais = new ByteArrayInputStream(xmlData.getBytes());

            //Parse the document
            xmlParser.parse(bais, xmlHandler);
        }
        catch (Exception e) 
        {
            //The data could not be parsed
            e.printStackTrace();
            // Any exception returns false, but settings already passed to the config before the
            // failure stay set.
            return false;
        }
        finally
        {
            if (bais != null)
            {
                try
                {
                    bais.close();
                }
                catch (IOException ioe)
                {                       	
                	// A failure to close the stream is ignored and does not change the result.
                	ioe.getMessage();
                }
            }
        }

        return true;
    }

    //SAX Delegate Methods

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        // Common and Config are read only inside a Label element. The same elements outside a
        // Label are ignored.
        if (!isXmlLabelConfig && localName.contentEquals("Label"))
        {
            isXmlLabelConfig = true;
            labelConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
        }
        else if (isXmlLabelConfig)
        {
            if (localName.contentEquals("Common"))
            {
                parseCommonSectionWithAttributes(attributes, labelConfig);
            }
            else if (localName.contentEquals("Config"))
            {
                parseConfigSection(attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        if (isXmlLabelConfig && localName.contentEquals("Label"))
        {
            isXmlLabelConfig = false;
        }
    }

    /**
     * A missing attribute arrives as null from SAX. Shadow offsets and blur are read as whole
     * numbers and stored as floats. If no shadow colour is parsed, the shadow is skipped later.
     */
    private void parseConfigSection(Attributes attributes)
    {
        //Parse the linked control
        labelConfig.setLinkedControl(attributes.getValue("linkedControl"));

        //Parse the description
        labelConfig.setDescription(attributes.getValue("description"));
        
        //Parse the shadow offset x
        labelConfig.setShadowOffsetX(SwingConvert.stringToInteger(attributes.getValue("shadowOffsetX")));
        
        //Parse the shadow offset y
        labelConfig.setShadowOffsetY(SwingConvert.stringToInteger(attributes.getValue("shadowOffsetY")));
        	
        //Parse the shadow blur radius
        labelConfig.setShadowBlurRadius(SwingConvert.stringToInteger(attributes.getValue("blurRadius")));
        
        //Parse the shadow color
        labelConfig.setShadowColor(SwingConvert.stringToUIColor(attributes.getValue("shadowColor")));
    }
}
