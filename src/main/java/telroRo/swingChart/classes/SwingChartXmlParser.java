/*
 * Turns a chart XML description into a SwingChartConfig, acting as the SAX handler for the parser
 * inherited from SwingControlXmlParser. parseXmlData wraps the stored XML string in a byte stream
 * and starts the parse with this object as handler. startElement only reacts once a Chart element
 * has opened, and then fills the shared chartConfig from Common, Config, Category and Serie
 * elements. endElement turns that off again when Chart closes. Callers get the filled config, or
 * null if there is no parser or the parse fails.
 */
package telroRo.swingChart.classes;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUtils.SwingConvert;

public class SwingChartXmlParser extends SwingControlXmlParser {


	private SwingChartConfig chartConfig;
	private String xmlData;
	private boolean isXmlChartConfig;
	private SwingTranslator translator;
	
	public SwingChartXmlParser(String xmlData, SwingTranslator translator) {
		super(xmlData);
		this.xmlData = xmlData;
		this.translator = translator;
	}
	
	public SwingChartConfig parseXmlData() {
		// A new config is created on each call, so a second parse never adds to the result of an
		// earlier one.
		chartConfig = new SwingChartConfig();
		// This null and the null returned for a failed parse look the same, so a caller cannot
		// tell the two cases apart.
		if (xmlParser == null) {
			return null;
		}
	    
	    InputStream inputStream = null;
	    try {
	    	
		    // Wrap the XML data in a stream.
	        inputStream = new ByteArrayInputStream(this.xmlData.getBytes());
	        
	        // Parse the XML
	        xmlParser.parse(inputStream, this);
	        // The SAX callbacks fill chartConfig while parse runs, so by this point the object
	        // holds everything read from the document.
	        return chartConfig;
	        
	    } catch (Exception e) {
	    	// Log error
	    	Log.e("SwingMobile", "[SwingChartXmlParser]{parseXmlData}", e);
		    // Any exception, including a SAXException from a callback, discards the partly filled
		    // config and yields null.
		    return null;
		    
	    } finally {
	    	// Closing in finally releases the stream on both the success path and the error path.
	    	if (inputStream != null) {
	    		try {
					inputStream.close();
				} catch (IOException e) {
					Log.e("SwingMobile", "[SwingChartXmlParser]{parseXmlData}", e);
				}
	    	}
	    }
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
    	
		// Elements before the first Chart are ignored. A Chart nested inside an active one matches
		// none of the child names below, so it is skipped.
		if (!isXmlChartConfig && localName.contentEquals("Chart")) {
			isXmlChartConfig = true;
			chartConfig.setModelVersion(SwingConvert.stringToInteger(attrs.getValue("modelVersion")));
		
		} else if (isXmlChartConfig) {
			if (localName.contentEquals("Common")) {
				// The Common section is read by the inherited helper directly into chartConfig.
				parseCommonSectionWithAttributes(attrs, chartConfig);
				
			} else if (localName.contentEquals("Config")) {
				parseConfigSection(attrs);
				
			} else if (localName.contentEquals("Category")) {
				// Each Category element replaces the config's category, so when there are several
				// the last one wins.
				parseCategorySection(attrs);
				
			} else if (localName.contentEquals("Serie")) {
				// Each Serie element is appended, so the series keep the order they have in the
				// document.
				parseSerieSection(attrs);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		// After Chart closes, later elements are ignored. A second Chart element would switch
		// parsing back on and add to the same config.
		if (isXmlChartConfig && localName.contentEquals("Chart")) {
			isXmlChartConfig = false;
		}
	}
	
	/**
	 * A missing attribute makes getValue return null, and that null is handed to the setter or to
	 * the SwingConvert conversion.
	 */
	private void parseConfigSection(Attributes attrs) {
		
		// Sql
		chartConfig.setSqlQuery(attrs.getValue("sqlQuery"));
		chartConfig.setDataRepresentationType(SwingConvert.stringToChartDataRepresentationType(attrs.getValue("dataRepresentationType")));
		chartConfig.setAutoLoad(SwingConvert.stringToBoolean(attrs.getValue("autoLoad")));
		chartConfig.setCumulateSeries(SwingConvert.stringToBoolean(attrs.getValue("cumulateSeries")));
		chartConfig.setHideLegend(SwingConvert.stringToBoolean(attrs.getValue("hideLegend")));
	}
	
	private void parseCategorySection(Attributes attrs) {
		
		SwingChartCategory category = new SwingChartCategory();
		category.setCategoryName(attrs.getValue("categoryName"));
		category.setColumnNamePrimaryKey(attrs.getValue("columnNamePrimaryKey"));
		category.setLineIndexPrimaryKey(SwingConvert.stringToInteger(attrs.getValue("lineIndexPrimaryKey")));
		category.setColumnNameLabel(attrs.getValue("columnNameLabel"));
		category.setLineIndexLabel(SwingConvert.stringToInteger(attrs.getValue("lineIndexLabel")));
		category.setHorizontalDisplay(SwingConvert.stringToBoolean(attrs.getValue("horizontalDisplay")));
		chartConfig.setCategory(category);
	}
	
	private void parseSerieSection(Attributes attrs) {
		
		SwingChartSerie serie = new SwingChartSerie();
		// The series color goes through the translator before it is converted, whereas textColor
		// below is converted straight from the attribute.
		String colorCode = this.translator.getTranslatedString(attrs.getValue("serieColor"));
		
		serie.setSerieCode(attrs.getValue("serieCode"));
		serie.setSerieName(attrs.getValue("serieName"));
		serie.setSerieColor(SwingConvert.stringToUIColor(colorCode));
		serie.setDynamicColorColumnName(attrs.getValue("dynamicColorColumnName"));
		serie.setChartType(SwingConvert.stringToChartType(attrs.getValue("chartType")));
		serie.setColumnNameX(attrs.getValue("columnNameX"));
		serie.setColumnNameY(attrs.getValue("columnNameY"));
		serie.setDescriptionX(attrs.getValue("descriptionX"));
		serie.setDescriptionY(attrs.getValue("descriptionY"));
		
		serie.setLineIndexX(SwingConvert.stringToInteger(attrs.getValue("lineIndexX")));
		serie.setLineIndexY(SwingConvert.stringToInteger(attrs.getValue("lineIndexY")));
		
		serie.setShowAverageX(SwingConvert.stringToBoolean(attrs.getValue("showAverageX")));
		serie.setShowAverageY(SwingConvert.stringToBoolean(attrs.getValue("showAverageY")));
		
		serie.setMaskImageCode(attrs.getValue("maskImageCode"));
		serie.setDrawingOrientationType(SwingConvert.stringToChartDrawingOrientationType(attrs.getValue("drawingOrientationType")));
		serie.setTextColor(SwingConvert.stringToUIColor(attrs.getValue("textColor")));
		serie.setFontName(attrs.getValue("fontName"));
		serie.setFontSize(SwingConvert.stringToInteger(attrs.getValue("fontSize")));
		
		serie.setDisplayAlignmentType(SwingConvert.stringToChartDisplayAlignmentType(attrs.getValue("displayAlignmentType")));
		serie.setDisplayValueOnClick(SwingConvert.stringToBoolean(attrs.getValue("displayValueOnClick")));
		
		serie.setVisible(SwingConvert.stringToBoolean(attrs.getValue("visible")));
		chartConfig.addSerie(serie);
	}
}
