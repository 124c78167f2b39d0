/*
 * Reads a directions XML response with SAX and fills a SwingDirections from it. Boolean flags, one
 * per element name, record which elements are open: startElement sets a flag, endElement clears
 * it, and characters uses the mix of open flags to pick the field the text goes to. Only leg-level
 * duration, distance, start and end locations and addresses are taken; those nested in a step are
 * skipped. The overview polyline text is gathered across callbacks and decoded into points once
 * the whole document has been parsed.
 */
package telroRo.swingMapV4.classes;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingDirectionsResponseXmlParser extends SwingControlXmlParser {
	/**
	 * Result being built; parseXmlData replaces it with a fresh object on each call.
	 */
	private SwingDirections directions;
	/**
	 * Encoded overview polyline text, joined from every characters callback inside points and
	 * decoded only after parsing ends.
	 */
	private String points;
	private String xmlData;
	
	/**
	 * Open-element flags; they persist between callbacks and together mark the parser's place in
	 * the tree.
	 */
	private boolean isXmlDirectionsResponse;
	private boolean isXmlStatus;
	private boolean isXmlRoute;
	private boolean isXmlOverview_polyline;
	private boolean isXmlPoints;
	private boolean isXmlLeg;
	private boolean isXmlStep;
	private boolean isXmlDuration;
	private boolean isXmlDistance;
	private boolean isXmlValue;
	private boolean isXmlText;
	private boolean isXmlStartLocation;
	private boolean isXmlEndLocation;
	private boolean isXmlLat;
	private boolean isXmlLng;
	private boolean isXmlStartAddress;
	private boolean isXmlEndAddress;
	
	public SwingDirectionsResponseXmlParser(String xmlData){
		super(xmlData);
		this.xmlData = xmlData;
	}
	
	/**
	 * Returns the filled directions, or null when the inherited xmlParser is null or when the
	 * parse or the decode throws; the exception is logged, not rethrown.
	 */
	public SwingDirections parseXmlData(){
		this.directions = new SwingDirections();
		
		if(null == this.xmlParser){
			return null;
		}
		
		InputStream stream = null;
		
		try {
			// getBytes encodes the text with the platform default charset.
			stream = new ByteArrayInputStream(this.xmlData.getBytes());
			// This object is passed as the handler, so startElement, endElement and characters
			// below run during this call and fill directions and points.
			this.xmlParser.parse(stream, this);
			// Decoding waits until here because points holds the full encoded string only once the
			// whole document has been read.
			List<LatLng> points = PolyUtil.decode(this.points);
			this.directions.setPoints(points);
			
			return this.directions;
		}catch (Exception exc){
			Log.e("SwingMobile", "[SwingDirectionsResponseXmlParser]{parseXmlData}", exc);
			return null;
		}finally{
			// The stream is closed on every path, including the exception path and its null
			// return.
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
		
		// Nothing is tracked until a DirectionsResponse element opens; every other name is checked
		// only inside it.
		if(!isXmlDirectionsResponse && localName.equals("DirectionsResponse")){
			this.isXmlDirectionsResponse = true;
		}else if(this.isXmlDirectionsResponse){
			if(localName.equals("status")){
				this.isXmlStatus = true;
			}else if(localName.equals("route")){
				this.isXmlRoute = true;
			}else if(this.isXmlRoute && localName.equals("leg")){
				this.isXmlLeg = true;
			}else if(this.isXmlRoute && this.isXmlLeg && localName.equals("step")){
				this.isXmlStep = true;
			}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && localName.equals("duration")){
				this.isXmlDuration = true;
			}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && localName.equals("distance")){
				this.isXmlDistance = true;
			}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && (this.isXmlDuration || this.isXmlDistance) && localName.equals("value")){
				this.isXmlValue = true;
			}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && (this.isXmlDuration || this.isXmlDistance) && localName.equals("text")){
				this.isXmlText = true;
			}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && localName.equals("start_location")){
				this.isXmlStartLocation = true;
			}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && localName.equals("end_location")){
				this.isXmlEndLocation = true;
			}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && (this.isXmlStartLocation || this.isXmlEndLocation) && localName.equals("lat")){
				this.isXmlLat = true;
			}
			else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && (this.isXmlStartLocation || this.isXmlEndLocation) && localName.equals("lng")){
				this.isXmlLng = true;
			}
			else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && localName.equals("start_address")){
				this.isXmlStartAddress = true;
			}
			else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && localName.equals("end_address")){
				this.isXmlEndAddress = true;
			}else if(this.isXmlRoute && localName.equals("overview_polyline")){
				this.isXmlOverview_polyline = true;
			}else if(this.isXmlRoute && this.isXmlOverview_polyline && localName.equals("points")){
				this.isXmlPoints = true;
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// Each branch clears a flag only when it is set and the closing name matches, mirroring
		// the tests in startElement.
		if(this.isXmlDirectionsResponse && localName.equals("DirectionsResponse")){
			this.isXmlDirectionsResponse = false;
		}else if(this.isXmlStatus && localName.equals("status")){
			this.isXmlStatus = false;
		}else if(this.isXmlRoute && localName.equals("route")){
			this.isXmlRoute = false;
		}else if(this.isXmlRoute && this.isXmlLeg && localName.equals("leg")){
			this.isXmlLeg = false;
		}else if(this.isXmlRoute && this.isXmlLeg && this.isXmlStep && localName.equals("step")){
			this.isXmlStep = false;
		}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && this.isXmlDuration && localName.equals("duration")){
			this.isXmlDuration = false;
		}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && this.isXmlDistance && localName.equals("distance")){
			this.isXmlDistance = false;
		}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && (this.isXmlDuration || this.isXmlDistance) && this.isXmlValue && localName.equals("value")){
			this.isXmlValue = false;
		}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && (this.isXmlDuration || this.isXmlDistance) && this.isXmlText && localName.equals("text")){
			this.isXmlText = false;
		}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && this.isXmlStartLocation && localName.equals("start_location")){
			this.isXmlStartLocation = false;
		}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && this.isXmlEndLocation && localName.equals("end_location")){
			this.isXmlEndLocation = false;
		}else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && (this.isXmlStartLocation || this.isXmlEndLocation) && this.isXmlLat && localName.equals("lat")){
			this.isXmlLat = false;
		}
		else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && (this.isXmlStartLocation|| this.isXmlEndLocation) && this.isXmlLng && localName.equals("lng")){
			this.isXmlLng = false;
		}
		else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && this.isXmlStartAddress && localName.equals("start_address")){
			this.isXmlStartAddress = false;
		}
		else if(this.isXmlRoute && this.isXmlLeg && !this.isXmlStep && this.isXmlEndAddress && localName.equals("end_address")){
			this.isXmlEndAddress = false;
		}else if(this.isXmlRoute && this.isXmlOverview_polyline && localName.equals("overview_polyline")){
			this.isXmlOverview_polyline = false;
		}else if(this.isXmlRoute && this.isXmlOverview_polyline && this.isXmlPoints && localName.equals("points")){
			this.isXmlPoints = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node across several calls, so each call sees only one piece of
		// it.
		String xmlChars = new String(ch, start, length);
		
		if(this.isXmlStatus){
			if("OK".equals(xmlChars)){
				
			}else{
				
			}
		}else if(this.isXmlRoute && this.isXmlLeg && !isXmlStep && this.isXmlStartAddress){
			// Address pieces are appended to what is already stored, so an address split across
			// calls is rebuilt whole.
			if(this.directions.getOriginAddress() == null)
				this.directions.setOriginAddress(xmlChars);
			else
				this.directions.setOriginAddress(this.directions.getOriginAddress() + xmlChars);
		}else if(this.isXmlRoute && this.isXmlLeg && !isXmlStep && this.isXmlEndAddress){
			if(this.directions.getDestinationAddress() == null)
				this.directions.setDestinationAddress(xmlChars);
			else
				this.directions.setDestinationAddress(this.directions.getDestinationAddress() + xmlChars);
		}else if(this.isXmlRoute && this.isXmlLeg && !isXmlStep && this.isXmlDuration && this.isXmlValue){
			// Numeric and display fields are set from the current piece alone, replacing any
			// earlier value.
			this.directions.setDuration(SwingConvert.stringToInteger(xmlChars));
		}else if(this.isXmlRoute && this.isXmlLeg && !isXmlStep && this.isXmlDuration && this.isXmlText){
			this.directions.setDurationText(xmlChars);
		}else if(this.isXmlRoute && this.isXmlLeg && !isXmlStep && this.isXmlDistance && this.isXmlValue){
			this.directions.setDistance(SwingConvert.stringToInteger(xmlChars));
		}else if(this.isXmlRoute && this.isXmlLeg && !isXmlStep && this.isXmlDistance && this.isXmlText){
			this.directions.setDistanceText(xmlChars);
		}else if(this.isXmlRoute && this.isXmlLeg && !isXmlStep && this.isXmlStartLocation && this.isXmlLat){
			// The open location flag picks the target: start_location feeds the origin,
			// end_location the destination; text "45.5" under start_location > lat sets
			// originLatitude to 45.5f.
			this.directions.setOriginLatitude(SwingConvert.stringToFloat(xmlChars));
		}else if(this.isXmlRoute && this.isXmlLeg && !isXmlStep && this.isXmlStartLocation && this.isXmlLng){
			this.directions.setOriginLongitude(SwingConvert.stringToFloat(xmlChars));
		}else if(this.isXmlRoute && this.isXmlLeg && !isXmlStep && this.isXmlEndLocation && this.isXmlLat){
			this.directions.setDestinationLatitude(SwingConvert.stringToFloat(xmlChars));
		}else if(this.isXmlRoute && this.isXmlLeg && !isXmlStep && this.isXmlEndLocation && this.isXmlLng){
			this.directions.setDestinationLongitude(SwingConvert.stringToFloat(xmlChars));
		}else if(this.isXmlRoute && this.isXmlOverview_polyline && this.isXmlPoints){
			// Polyline pieces are concatenated so that PolyUtil.decode later sees the whole
			// encoded string.
			if(this.points == null)
				this.points = xmlChars;
			else
				this.points += xmlChars;
		}
	}
}
