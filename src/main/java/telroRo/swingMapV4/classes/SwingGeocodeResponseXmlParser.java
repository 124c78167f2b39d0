/*
 * Reads a geocoding XML response with SAX, keeping one boolean flag per element to track whether
 * the parser is inside GeocodeResponse, status, result, geometry, location, lat or lng.
 * startElement and endElement set and clear the flags, and characters converts text found under
 * result > geometry > location > lat or lng to a double with SwingConvert.stringToDouble.
 * parseXmlData drives the whole parse and returns nothing.
 */
package telroRo.swingMapV4.classes;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingGeocodeResponseXmlParser extends SwingControlXmlParser {
	/**
	 * Raw XML kept for parseXmlData, which turns it into bytes with the platform default charset.
	 */
	private String xmlData;
	
	private boolean isXmlGeocodeResponse;
	private boolean isXmlStatus;
	private boolean isXmlResult;
	private boolean isXmlGeometry;
	private boolean isXmlLocation;
	private boolean isXmlLat;
	private boolean isXmlLng;
	
	public SwingGeocodeResponseXmlParser(String xmlData){
		super(xmlData);
		this.xmlData = xmlData;
	}
	
	/**
	 * Returns at once if the inherited xmlParser is null; any exception from the parse is logged
	 * and swallowed, so the caller gets no sign of failure.
	 */
	public void parseXmlData(){
		if(null == this.xmlParser){
			return;
		}
		
		InputStream stream = null;
		
		try {
			stream = new ByteArrayInputStream(this.xmlData.getBytes());
			// This object is passed as the handler, so the callbacks below run during this call.
			this.xmlParser.parse(stream, this);
		}catch (Exception exc){
			Log.e("SwingMobile", "[SwingDirectionsResponseXmlParser]{parseXmlData}", exc);
		}finally{
			// The stream is closed on every path, including after an exception.
			if(stream != null)
				try {
					stream.close();
				} catch (IOException exc) {
					Log.e("SwingMobile", "[SwingDirectionsResponseXmlParser]{parseXmlData}", exc);
				}
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Names are tracked only after GeocodeResponse opens; status and result are matched at any
		// depth inside it.
		if(!isXmlGeocodeResponse && "GeocodeResponse".equals(localName)){
			isXmlGeocodeResponse = true;
		}else if(isXmlGeocodeResponse){
			if("status".equals(localName)){
				isXmlStatus = true;
			}else if("result".equals(localName)){
				isXmlResult = true;
			}else if(isXmlResult && "geometry".equals(localName)){
				isXmlGeometry = true;
			}else if(isXmlResult && isXmlGeometry && "location".equals(localName)){
				isXmlLocation = true;
			}else if(isXmlResult && isXmlGeometry && isXmlLocation && "lat".equals(localName)){
				isXmlLat = true;
			}else if(isXmlResult && isXmlGeometry && isXmlLocation && "lng".equals(localName)){
				isXmlLng = true;
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A flag is cleared only when it is set and the closing name matches.
		if(isXmlGeocodeResponse && "GeocodeResponse".equals(localName)){
			isXmlGeocodeResponse = false;
		}else if(isXmlStatus && "status".equals(localName)){
			isXmlStatus = false;
		}else if(isXmlResult && "result".equals(localName)){
			isXmlResult = false;
		}else if(isXmlResult && isXmlGeometry && "geometry".equals(localName)){
			isXmlGeometry = false;
		}else if(isXmlResult && isXmlGeometry && isXmlLocation && "location".equals(localName)){
			isXmlLocation = false;
		}else if(isXmlResult && isXmlGeometry && isXmlLocation && isXmlLat && "lat".equals(localName)){
			isXmlLat = false;
		}else if(isXmlResult && isXmlGeometry && isXmlLocation && isXmlLng && "lng".equals(localName)){
			isXmlLng = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several pieces, and each piece is converted on its own.
		String xmlChars = new String(ch, start, length);
		
		if(isXmlStatus){
			if("OK".equals(xmlChars)){
				
			}else{
				
			}
		}else if(isXmlResult && isXmlGeometry && isXmlLocation && isXmlLat){
			double latitude = SwingConvert.stringToDouble(xmlChars);
			
		}else if(isXmlResult && isXmlGeometry && isXmlLocation && isXmlLng){
			double longitude = SwingConvert.stringToDouble(xmlChars);
			
		}
	}
}
