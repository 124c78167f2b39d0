/*
 * Reads a ShellNodeControl XML description into a config object, acting as its own SAX handler.
 * parseXmlData feeds the stored string to the inherited parser. startElement waits for the
 * ShellNodeControl element and reads its modelVersion, then sends Common elements to the inherited
 * common parser and Config elements to parseConfigSection until endElement closes the section.
 */
package telroRo.swingShellNodeControl.classes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingShellNodeControlXmlParser extends SwingControlXmlParser
{
	private SwingShellNodeControlConfig shellNodeConfig;
	private boolean isXmlShellNodeConfig;
	private String xmlData;
	private DefaultHandler xmlHandler;
	
	public SwingShellNodeControlXmlParser(final String xmlData, final SwingShellNodeControlConfig shellNodeConfig)
	{
		super(xmlData);
		{
			this.xmlData = xmlData;
			this.shellNodeConfig = shellNodeConfig;
			
			//l'objet sert lui-meme de handler pour le parser XML
			xmlHandler = this;
		}
	}
	
	public boolean parseXmlData()
	{
		// Without an inherited parser nothing is read and false is returned, which makes the
		// control show its configuration error.
		if(xmlParser==null)
			return false;
		
		// ----- Analyse du contenu XML de notre fichier -----
		boolean retour = false;
		InputStream in = null;
		// The stream wraps the bytes of xmlData in the platform default charset. Any exception,
		// including a null xmlData, lands in the catch and yields false.
		try
		{
			in = new ByteArrayInputStream(xmlData.getBytes());
			xmlParser.parse(in, xmlHandler);
			retour = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			retour = false;
		}
		finally
		{
			if (in != null)
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.getMessage();
				}
		}
		return retour;
	}
	
	
	@Override
	public void startElement (String uri, String localName, String qname, Attributes attributes) throws SAXException
	{
		// The flag makes only the first ShellNodeControl open the section. A nested one while the
		// section is open matches neither branch below and is skipped.
		if(!isXmlShellNodeConfig && localName.contentEquals("ShellNodeControl"))
		{
			isXmlShellNodeConfig = true;
			
			shellNodeConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
		}
		else if(isXmlShellNodeConfig)
		{
			if(localName.contentEquals("Common"))
				//parse des valeurs communes
				parseCommonSectionWithAttributes(attributes, shellNodeConfig);
			else if(localName.contentEquals("Config"))
			{
				parseConfigSection(attributes);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qname) throws SAXException
	{
		if (isXmlShellNodeConfig && localName.contentEquals("ShellNodeControl"))
			isXmlShellNodeConfig = false;
	}
	
	
	/**
	 * getValue returns null for attributes missing from the element, so a second Config section
	 * overwrites all three values, even with nulls.
	 */
	private void parseConfigSection(Attributes attributes)
	{
		shellNodeConfig.setCodeFormnoeud(attributes.getValue("codeFormnoeud"));
		shellNodeConfig.setCodeAlias(attributes.getValue("codeAlias"));
		shellNodeConfig.setDisplayType(SwingConvert.stringToShellNodeDisplayType(attributes.getValue("displayType")));
	}
}
