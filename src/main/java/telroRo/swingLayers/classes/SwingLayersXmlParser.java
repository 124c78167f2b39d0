/*
 * SAX handler that turns an XML string into a SwingLayersConfig. parseXmlData creates a fresh
 * config and feeds the string's bytes to the inherited xmlParser, with this object as the handler.
 * startElement waits for the "Layers" element, then fills the config from "Common", "Config",
 * "Item" and "Control" elements. Each "Control" is attached to the item that was parsed most
 * recently, so its order in the document matters. Any exception makes parseXmlData log it and
 * return null instead of a partial config.
 */
package telroRo.swingLayers.classes;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingLayersXmlParser extends SwingControlXmlParser
{

//  ==============================================
//	Instance Field
//  ==============================================
	
	private String xmlData;
	
	/**
	 * True from the first "Layers" start tag until its end tag; elements outside that span are
	 * ignored.
	 */
	private boolean isXmlLayersConfig;
	private boolean isXmlItemConfig;
	
	private SwingLayersConfig layersConfig;
	/**
	 * Set by each "Item" element; a "Control" seen before any "Item" finds it null and
	 * parseControlSection throws a NullPointerException.
	 */
	private SwingLayersItem lastItem;

//  ==============================================
//	Constructor
//  ==============================================
	
	public SwingLayersXmlParser(String xmlData)
	{
		super(xmlData);
		
		this.xmlData = xmlData;
		
		return;
	}
	
//  ==============================================
//	Parsing Methods
//  ==============================================
	
	public SwingLayersConfig parseXmlData() 
	{
		// A new config is made for each call, but lastItem and the flags carry over from any
		// earlier call.
		this.layersConfig = new SwingLayersConfig();
		
		if(this.xmlParser == null)
		{
			return null;
		}
		
		ByteArrayInputStream byteArrayInputStream = null;
		try 
		{
			// getBytes uses the platform default charset to encode the string.
			byteArrayInputStream = new ByteArrayInputStream(this.xmlData.getBytes());
			
			this.xmlParser.parse(byteArrayInputStream, this);
			
			// The finally block still closes the stream after this return.
			return this.layersConfig;
		} 
		catch(Exception exception)
		{
			// Any parse failure ends here and falls through to return null, so the partly filled
			// config is dropped.
			Log.e("SwingMobile", "[SwingCalendarXmlParser]{parseXmlData}", exception);
		}
		finally
		{
			if(byteArrayInputStream != null)
			{
				try 
				{
					byteArrayInputStream.close();
				}
				catch(IOException exception)
				{
					Log.e("SwingMobile", "[SwingCalendarXmlParser]{parseXmlData}", exception);
				}
			}
		}
		
		return null;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// Only the first "Layers" element starts a config; its modelVersion attribute is converted
		// with SwingConvert.stringToInteger.
		if(!this.isXmlLayersConfig && localName.contentEquals("Layers"))
		{
			this.isXmlLayersConfig = true;
			
			this.layersConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
		}
		else if(this.isXmlLayersConfig)
		{
			// Names are matched wherever they occur inside "Layers", whatever their depth; unknown
			// names are skipped.
			if(localName.contentEquals("Common"))
			{
				this.parseCommonSectionWithAttributes(attributes, this.layersConfig);
			}
			else if(localName.contentEquals("Config"))
			{
				this.parseConfigSection(attributes);
			}
			else if(localName.contentEquals("Item"))
			{
				this.isXmlItemConfig = true;
				this.parseItemSection(attributes);
			}
			else if(localName.contentEquals("Control"))
			{
				this.parseControlSection(attributes);
			}
			
		}
		
		return;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		if(this.isXmlLayersConfig && localName.contentEquals("Layers"))
		{
			this.isXmlLayersConfig = false;
		}
		else if(this.isXmlItemConfig && localName.contentEquals("Item"))
		{
			this.isXmlItemConfig = false;
		}
		
		return;
	}
	
//  ==============================================
//	Section Parsing Methods
//  ==============================================
	
	private void parseConfigSection(Attributes attributes)
	{
		this.layersConfig.setLayersMode(SwingConvert.stringToLayersMode(attributes.getValue("layersMode")));
		
		this.layersConfig.setScrollPositionX(SwingConvert.stringToInteger(attributes.getValue("scrollPositionX")));
		this.layersConfig.setScrollPositionY(SwingConvert.stringToInteger(attributes.getValue("scrollPositionY")));
		// Scrolling stays enabled when the attribute is missing or empty
		String scrollEnabled = attributes.getValue("scrollEnabled");
		this.layersConfig.setScrollEnabled(scrollEnabled != null && scrollEnabled.length()>0?SwingConvert.stringToBoolean(scrollEnabled, true):true);
		
		// Unlike scrollEnabled, these two flags get no explicit default here and rely on
		// SwingConvert's one-argument conversion.
		this.layersConfig.setBounceEnabled(SwingConvert.stringToBoolean(attributes.getValue("bounceEnabled")));
		this.layersConfig.setHideScrollIndicator(SwingConvert.stringToBoolean(attributes.getValue("hideScrollIndicator")));
		
		return;
	}
	
	private void parseItemSection(Attributes attributes)
	{
		SwingLayersItem layersItem = new SwingLayersItem();
		
		layersItem.setCode(attributes.getValue("code"));
		layersItem.setLabel(attributes.getValue("label"));
		
		layersItem.setVisible(SwingConvert.stringToBoolean(attributes.getValue("visible")));
		layersItem.setEnabled(SwingConvert.stringToBoolean(attributes.getValue("enabled")));
		
		layersItem.setAlpha(SwingConvert.stringToFloat(attributes.getValue("alpha")));
		layersItem.setBlur(SwingConvert.stringToFloat(attributes.getValue("blur")));
		
		layersItem.setPosX(SwingConvert.stringToInteger(attributes.getValue("posX")));
		layersItem.setPosY(SwingConvert.stringToInteger(attributes.getValue("posY")));
		layersItem.setWidth(SwingConvert.stringToInteger(attributes.getValue("width")));
		layersItem.setHeight(SwingConvert.stringToInteger(attributes.getValue("height")));
		
		// The item goes into the config before its "Control" children are read; those children
		// later change this same object through lastItem.
		this.layersConfig.addItem(layersItem);
		
		this.lastItem = layersItem;
		
		return;
	}
	
	private void parseControlSection(Attributes attributes)
	{
		String controlCode = attributes.getValue("controlName");
		// The name is taken from the "controlName" attribute; a missing attribute adds a null
		// entry.
		this.lastItem.addControl(controlCode);
		
		return;
	}
}
