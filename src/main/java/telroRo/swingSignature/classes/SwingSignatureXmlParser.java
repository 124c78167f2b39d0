package telroRo.swingSignature.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

//#########################################
//### SwingSignatureXmlParser
//#########################################

//XML configuration parser for SwingSignature.
public class SwingSignatureXmlParser extends SwingControlXmlParser
{
	//#########################################
	//### PROPERTIES
	//#########################################
	
	//Parameters.
	private String xmlData; //String to parse.
	/**
	 * Points at this parser itself, so the SAX callbacks below run on this object.
	 */
	private DefaultHandler xmlHandler;
	private SwingSignatureConfig signatureConfig;
	//Local.
	private boolean isXmlSignatureConfig;
	
	//#########################################
	//### INITIALIZE / RELEASE
	//#########################################
	
	public SwingSignatureXmlParser(String xmlData, SwingSignatureConfig signatureConfig) 
	{
		//Init.
		super(xmlData);
		
		//XML data.
		this.xmlData = xmlData;
		//Configuration.
		this.signatureConfig = signatureConfig;
		//XML handler.
		xmlHandler = this;
	}

	//#########################################
	//### INTERFACE
	//#########################################

	public boolean parseXmlData() 
	{
		//Init.
        boolean wasParsingOk = true;
        //If valid xml parser.
        if (xmlParser != null)
        {
        	//Init stream.
        	InputStream inputStream = null;
	        // Any exception from the parser, including malformed XML, makes the result false.
	        // Values already written to the config are not rolled back.
	        try 
	        {
	        	//Open stream.
	        	inputStream = new ByteArrayInputStream(xmlData.getBytes());
	            //Parse XML.
	            xmlParser.parse(inputStream, xmlHandler);
	        } 
	        catch (Exception e) 
	        {
	        	//Set report.
	        	wasParsingOk = false;
	        	e.printStackTrace();
	        }
	        finally
	        {
	        	//Close stream.
	            if (inputStream != null)
	            {
		            try { inputStream.close(); } 
		            catch (IOException e){ e.getMessage(); }
	            }
	        }
	        return wasParsingOk;
        }
        else
        {
        	// False when the base class created no parser; the config then keeps its zero values.
        	return false;
        }
	}

	//#########################################
	//### HANDLERS XML
	//#########################################

    public void startElement(String namespaceURI, String localName, String qName, Attributes xmlAttributes) throws SAXException 
    {
    	//If not already in a signature context.
    	if (!isXmlSignatureConfig && localName.contentEquals("Signature"))
    	{ 
    		//Start handling signature.
 			isXmlSignatureConfig = true; 
 			// Only an outer Signature element sets the model version. Common and Config are read
 			// only between it and the next Signature end tag; outside that they are ignored.
 			signatureConfig.setModelVersion(SwingConvert.stringToInteger(xmlAttributes.getValue("modelVersion")));
 		}
        //If inside signature tag.
 		else if (isXmlSignatureConfig)
    	{
 			//If Common section.
 			if (localName.contentEquals("Common"))
 			{
 				//Parse common section.
 				parseCommonSectionWithAttributes(xmlAttributes, this.signatureConfig);
 			}
 		 	//Else if Config section.
 			else if (localName.contentEquals("Config"))
 			{
 				//Parse configuration section.
 				parseConfigSection(xmlAttributes);
 			}
    	}
    }
    
    //End element handler XML.
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		//If signature.
		if (isXmlSignatureConfig && localName.contentEquals("Signature"))
		{
			//Stop handling signature.
			isXmlSignatureConfig = false;
		}
	}

	//#########################################
	//### HANDLERS CONFIG
	//#########################################
	
	private void parseConfigSection(Attributes xmlAttributes)
	{
		//Init.
		this.signatureConfig.setImageSavedMaximumSize(SwingConvert.stringToInteger(xmlAttributes.getValue("imageSavedMaximumSize"), 320));
		// The 320 here is passed on as is, unlike the control's own 320 default, which goes
		// through dpValueOf first.
		this.signatureConfig.setLineWidth(SwingConvert.stringToFloat(xmlAttributes.getValue("lineWidth"), 2));
	}
}
