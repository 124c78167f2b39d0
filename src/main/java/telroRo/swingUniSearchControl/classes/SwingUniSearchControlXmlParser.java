/*
 * Parses an XML control description with SAX into a SwingUniSearchControlConfig, using the parser
 * object itself as the event handler. A flag is set on the opening UniSearchControl element and
 * cleared on its closing tag, so Common and Config elements are handled only inside it. Call
 * parseXmlData after construction; it returns the filled config, or null on failure.
 */
package telroRo.swingUniSearchControl.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingUniSearchControlXmlParser extends SwingControlXmlParser {

	private SwingUniSearchControlConfig uniSearchConfig;
	private DefaultHandler xmlHandler;

	private boolean isXmlUnisearchConfig;

	private String xmlData;

	/**
	 * Construtor
	 * 
	 * @param xmlData with xml description
	 */
	public SwingUniSearchControlXmlParser(String xmlData) {
		super(xmlData);
		this.xmlData = xmlData;
		uniSearchConfig = new SwingUniSearchControlConfig();
		xmlHandler = this;
	}
	
	/**
	 * Parse the xml data, and generate the UniSearch config object model with all xml data
	 * 
	 * @return Unisearch control config class
	 * @throws IOException
	 */
	public SwingUniSearchControlConfig parseXmlData() throws IOException {
		// xmlParser comes from the superclass; without it nothing can be parsed, so null is
		// returned, the same result as a parse failure.
		if (xmlParser == null) {
			return null;
		}	
		InputStream xmlInputStream = null;
		try {
			//parse xml using ByteArrayInputStream
			xmlInputStream = new ByteArrayInputStream(xmlData.getBytes());
			xmlParser.parse(xmlInputStream, xmlHandler);				
			return uniSearchConfig;	

		}
		catch (Exception ex) {
			// Any parse error is printed and reported as null; only closing the stream in the
			// finally block can throw IOException to the caller.
			ex.printStackTrace();	
			return null;
		}
		finally {
			if (xmlInputStream != null) xmlInputStream.close();			
		}		
	}

	/**
	 * Override sax parser start element function
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (!isXmlUnisearchConfig) {
			// Returning here keeps the root element itself out of the Common and Config checks
			// below.
			if (localName.contentEquals("UniSearchControl")) {
				isXmlUnisearchConfig = true;
				uniSearchConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
				return;
			}
		}
		if (isXmlUnisearchConfig) {
			if (localName.contentEquals("Common")) {
				parseCommonSectionWithAttributes(attributes, uniSearchConfig);
			}
			if (localName.contentEquals("Config")) {
				parseConfigSection(attributes);
			}

		}
	}
	/**
	 * Override sax parser end element function
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (isXmlUnisearchConfig && localName.contentEquals("UniSearchControl")) {
			isXmlUnisearchConfig = false;
			return;
		}
	}
	private void parseConfigSection(Attributes attributes) {
		uniSearchConfig.setXmlmodel_ID(attributes.getValue("xmlmodel_ID"));
		//display title
		String value = attributes.getValue("displayTitle");
		// A missing displayTitle attribute means the title is shown.
		uniSearchConfig.setDisplayTitle(value != null ? SwingConvert.stringToBoolean(value) : true);
	}
}
