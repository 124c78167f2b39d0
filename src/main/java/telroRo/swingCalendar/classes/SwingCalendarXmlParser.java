/*
 * Builds a SwingCalendarConfig from an XML string using SAX, with this object as the content
 * handler of the inherited xmlParser. parseXmlData creates a fresh config, feeds the string to the
 * parser, and returns whatever the callbacks stored. startElement waits for the first Calendar
 * element and reads its modelVersion. While inside it, Common, Config, TabItem, EventLine and
 * EventTheme elements go to dedicated methods. Each TabItem creates a tab item, adds it to the
 * config and remembers it. EventLine and EventTheme elements attach to that most recent tab item,
 * so they must follow a TabItem. endElement clears the Calendar flag, so elements after the
 * closing Calendar tag are ignored.
 */
package telroRo.swingCalendar.classes;

import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingCalendarXmlParser extends SwingControlXmlParser 
{
	/**
	 * Passed to the superclass constructor and kept here so parseXmlData can stream it to the
	 * parser.
	 */
	private String xmlData;
	/**
	 * Replaced by a new object at each parseXmlData call; the SAX callbacks write into it.
	 */
	private SwingCalendarConfig calendarConfig;
	/**
	 * True from the first Calendar start tag until a Calendar end tag. Other elements are handled
	 * only while it is true.
	 */
	private boolean isXmlCalendarConfig;
	/**
	 * Set when any TabItem is seen; nothing in this class resets it.
	 */
	private boolean isXmlTabItemConfig;
	/**
	 * Null until the first TabItem. An EventLine or EventTheme before that throws
	 * NullPointerException inside the callback, and parseXmlData then returns null.
	 */
	private SwingCalendarTabItem lastTabItem;
	
	



///////////////////////////////////////////////////////////////////////////////////////////////////
//constructor	
///////////////////////////////////////////////////////////////////////////////////////////////////	
	public SwingCalendarXmlParser(String xmlData)
	{
		super(xmlData);
		
		this.xmlData = xmlData;
	}
///////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	
///////////////////////////////////////////////////////////////////////////////////////////////////	
//methods
///////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////	
//parseXmlData()
///////////////////////////////////////////////////////////////////////////////////////////////////	
//return a SwingCalendarConfig object with field parsed or null
///////////////////////////////////////////////////////////////////////////////////////////////////	
	public SwingCalendarConfig parseXmlData()
	{
		// Created before the null check on the inherited xmlParser, so getCalendarConfig returns
		// an empty config even when parsing cannot start.
		this.calendarConfig = new SwingCalendarConfig();
		
		
		if(xmlParser == null)
		{
			return null;			
		}
		
		InputStream inputStream = null;
		
		// The string is converted to bytes with the platform default charset before the parser
		// reads it.
		try
		{
			//create an inputStream from the String
			inputStream = new ByteArrayInputStream(xmlData.getBytes());
			
			//parse the inputStream
			xmlParser.parse(inputStream, this);
      
      // Holds whatever the callbacks stored. With no Calendar element it is an empty config, not
      // null.
      return calendarConfig;
		}
		catch(Exception e)
		{
			// Any exception from the parser or from the handler methods ends up here. The partly
			// filled config is not returned, though getCalendarConfig still exposes it.
			Log.e("SwingMobile","[SwingCalendarXmlParser]{parseXmlData}",e);
			
			return null;			
		}
		finally
		{
			// ByteArrayInputStream.close has no effect, but the stream is still closed in finally
			// whatever the outcome.
			if(inputStream != null)
					try 
					{
						inputStream.close();
					}
					catch(IOException e) 
					{
						Log.e("SwingMobile","[SwingCalendarXmlParser]{parseXmlData}",e);
					}
		}				
	}
///////////////////////////////////////////////////////////////////////////////////////////////////	
	
	
	
///////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException 
{
	// Only the first Calendar tag switches the flag on. A nested Calendar while it is on matches
	// none of the branches below and is ignored, and its end tag turns the flag off.
	if(!isXmlCalendarConfig && localName.contentEquals("Calendar"))//first time, the Calendar tag is detected
	{
		isXmlCalendarConfig = true;
		
		//get the attribute on the Calendar tag
		calendarConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
	}
	else if(isXmlCalendarConfig)
	{
		// Common attributes go to the inherited parser method with the calendar config as target.
		// Unknown element names are skipped.
		if(localName.contentEquals("Common"))
		{
			parseCommonSectionWithAttributes(attributes,this.calendarConfig);
		}
		else if(localName.contentEquals("Config"))
		{
			parseConfigSection(attributes);
		}
		else if(localName.contentEquals("TabItem"))
		{
			this.isXmlTabItemConfig = true;

			parseTabItemSection(attributes);
		}		
		else if(localName.contentEquals("EventLine"))
		{			
			parseEventLineSection(attributes);
		}
		else if(localName.contentEquals("EventTheme"))
		{			
			parseEventThemeSection(attributes);
		}

		
	}
}
///////////////////////////////////////////////////////////////////////////////////////////////////




///////////////////////////////////////////////////////////////////////////////////////////////////	
@Override
public void endElement(String uri, String localName, String qName) throws SAXException 
{
	// After this, later elements of any name are ignored unless a new Calendar start tag appears.
	if(this.isXmlCalendarConfig && localName.contentEquals("Calendar"))//the Calendar tag is left
	{
		this.isXmlCalendarConfig = false;
	}
}
///////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	
///////////////////////////////////////////////////////////////////////////////////////////////////
private void parseConfigSection(Attributes attributes)
{
	// Missing attributes reach the SwingConvert converters as null. For
	// weekDaysNavigationInterval, "0" or "-3" gives 1 and "7" stays 7.
	String value;
	
	//showDisplayModeSelection
	value = attributes.getValue("showDisplayModeSelection");
	
	// A missing attribute means true. A present one goes through stringToBoolean, so only that
	// converter decides what a malformed value gives.
	calendarConfig.setShowDisplayModeSelection(value == null? true : SwingConvert.stringToBoolean(value));
	
	//displayMode
	calendarConfig.setDisplayMode(SwingConvert.stringToCalendarDisplayModeType(attributes.getValue("displayMode")));
	
	//firstWorkingDay
	calendarConfig.setFirstWorkingDay(SwingConvert.stringToCalendarDayOfWeekType(attributes.getValue("firstWorkingDay")));
	
	//lastWorkingDay
	calendarConfig.setLastWorkingDay(SwingConvert.stringToCalendarDayOfWeekType(attributes.getValue("lastWorkingDay")));
	
	//weekView
	calendarConfig.setWeekDisplayModeType(SwingConvert.stringToCalendarWeekDisplayModeType(attributes.getValue("weekView")));
	
	//dayStartTime
	calendarConfig.setDayStartTime(SwingConvert.StringToNumberOfHour(attributes.getValue("dayStartTime")));
	
	//dayEndTime
	calendarConfig.setDayEndTime(SwingConvert.StringToNumberOfHour(attributes.getValue("dayEndTime")));
	
	//weekDaysNavigationInterval
	int weekDaysNavigationInterval = SwingConvert.stringToInteger(attributes.getValue("weekDaysNavigationInterval"));
	
	//fall back to 1 when the value in the XML is not a positive number
	calendarConfig.setWeekDaysNavigationInterval(weekDaysNavigationInterval > 0 ? weekDaysNavigationInterval : 1);
	
}//private void parseConfigSection(Attributes attributes)
///////////////////////////////////////////////////////////////////////////////////////////////////





///////////////////////////////////////////////////////////////////////////////////////////////////
	private void parseTabItemSection(Attributes attributes)
	{
		// One new tab item per TabItem element. Missing string attributes are stored as null.
		SwingCalendarTabItem calendarTabItem = new SwingCalendarTabItem();
		
		//code
		calendarTabItem.setCode(attributes.getValue("code"));
		
		//label
		calendarTabItem.setLabel(attributes.getValue("label"));
		
		//imageCode
		calendarTabItem.setCodeImage(attributes.getValue("imageCode"));
		
		//backgroundColor
		Integer color = SwingConvert.stringToUIColor(attributes.getValue("backgroundColor"));
		// The Integer is unboxed only after the null check. For example, a missing backgroundColor
		// gives Color.BLACK, and missing text or border colors give Color.WHITE.
		calendarTabItem.setBackgroundColor(color != null ? color : Color.BLACK);
		
		//textColor
		color = SwingConvert.stringToUIColor(attributes.getValue("textColor"));
		calendarTabItem.setTextColor(color != null ? color : Color.WHITE);
		
		//borderColor
		color = SwingConvert.stringToUIColor(attributes.getValue("borderColor"));
		calendarTabItem.setBorderColor(color != null ? color : Color.WHITE);		
	
		//query		
		calendarTabItem.setQuery(attributes.getValue("query"));
		
		//fieldPrimaryKey		
		calendarTabItem.setFieldPrimaryKey(attributes.getValue("fieldPrimaryKey"));
		
		//fieldAllDayEvent		
		calendarTabItem.setFieldAllDayEvent(attributes.getValue("fieldAllDayEvent"));
		
		//fieldStartDate		
		calendarTabItem.setFieldStartDate(attributes.getValue("fieldStartDate"));
		
		//fieldEndDate		
		calendarTabItem.setFieldEndDate(attributes.getValue("fieldEndDate"));
		
		
		//fieldPrivacyLevel
		calendarTabItem.setFieldPrivacyLevel(attributes.getValue("fieldPrivacyLevel"));
		//fieldEventColor
		calendarTabItem.setFieldEventColor(attributes.getValue("fieldEventColor"));
		
		// Tab items are added to the config in document order.
		this.calendarConfig.addTabItemToDisplay(calendarTabItem);//add to ArrayList
		
		this.lastTabItem = calendarTabItem;//last CalendarTabItem, define all EventLines and EventTheme below this one
	}//private void parseTabItemSection(Attributes attributes)
///////////////////////////////////////////////////////////////////////////////////////////////////


	

///////////////////////////////////////////////////////////////////////////////////////////////////
	private void parseEventLineSection(Attributes attributes)
	{
		// lineNumber and fontSize go through stringToInteger. The line is attached to lastTabItem,
		// not to any enclosing element.
		SwingCalendarEventLine eventLine = new SwingCalendarEventLine();
		
		//lineNumber
		eventLine.setLineNumber(SwingConvert.stringToInteger(attributes.getValue("lineNumber")));
		
		//translatorDefinition
		eventLine.setTranslatorDefinition(attributes.getValue("translatorDefinition"));
		
		//fontName
		eventLine.setFontName(attributes.getValue("fontName"));
		
		//fontSize
		eventLine.setFontSize(SwingConvert.stringToInteger(attributes.getValue("fontSize")));

		// add this eventLine to the last calendarTabItem
		this.lastTabItem.addEventLineToTabItem(eventLine);

	}//private void parseEventLineSection(Attributes attributes)
///////////////////////////////////////////////////////////////////////////////////////////////////
	


///////////////////////////////////////////////////////////////////////////////////////////////////
	private void parseEventThemeSection(Attributes attributes)
	{
		// Unlike the tab item colors, theme colors get no default here. Whatever stringToUIColor
		// returns, including for a missing attribute, is passed straight to the theme.
		SwingCalendarEventTheme eventTheme = new SwingCalendarEventTheme();
		
		//eventThemeName
		eventTheme.setEventThemeName(attributes.getValue("eventThemeName"));
		
		//backgroundColor
		eventTheme.setBackgroundColor(SwingConvert.stringToUIColor(attributes.getValue("backgroundColor")));
		
		//borderColor
		eventTheme.setBorderColor(SwingConvert.stringToUIColor(attributes.getValue("borderColor")));
		
		//textColor
		eventTheme.setTextColor(SwingConvert.stringToUIColor(attributes.getValue("textColor")));
		
		//imageCode 
		eventTheme.setCodeImage(attributes.getValue("imageCode"));		
		
		//fieldName		
		eventTheme.setFieldName(attributes.getValue("fieldName"));
		
		//operatorType		
		eventTheme.setOperatorType(SwingConvert.stringToComparisonOperatorType(attributes.getValue("operatorType")));
		
		//activationValue		
		eventTheme.setActivationValue(attributes.getValue("activationValue"));
		
		//add this eventTheme to the last calendarTabItem
		this.lastTabItem.addEventThemeToTabItem(eventTheme);
		
	}//private void parseEventThemeSection(Attributes attributes)
///////////////////////////////////////////////////////////////////////////////////////////////////



	
///////////////////////////////////////////////////////////////////////////////////////////////////
public SwingCalendarConfig getCalendarConfig()
{
	// Reads the handler state left by the last parseXmlData call, including a partly filled config
	// after a failed parse.
	return calendarConfig;
}

public boolean isXmlCalendarConfig()
{
	return isXmlCalendarConfig;
}

public boolean isXmlTabItemConfig()
{
	return isXmlTabItemConfig;
}

public SwingCalendarTabItem getLastTabItem()
{
	return lastTabItem;
}//public SwingCalendarTabItem getLastTabItem()


public String getXmlData()
{
	return xmlData;
}
///////////////////////////////////////////////////////////////////////////////////////////////////
	
}//public class SwingCalendarXmlParser extends SwingControlXmlParser
