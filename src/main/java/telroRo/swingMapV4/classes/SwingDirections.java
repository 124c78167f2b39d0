/*
 * Holds one computed route: the decoded path points, the leg's duration and distance as numbers
 * and as display texts, and the origin and destination coordinates and addresses. Every field
 * starts at its default (null or zero) and is filled through the setters, which the directions XML
 * parser calls while reading a response. pointsToString then writes the path back out as text.
 */
package telroRo.swingMapV4.classes;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import oblaVex.swingUtils.SwingConvert;

public class SwingDirections {
	/**
	 * Path of the route; it stays null until setPoints is called, and pointsToString needs it set.
	 */
	private ArrayList<LatLng> points;
	/**
	 * The numeric duration and distance come from the parsed value text through
	 * SwingConvert.stringToInteger, while the text fields keep the display strings as read.
	 */
	private int duration;
	private String durationText;
	private int distance;
	private String distanceText;
	
	/**
	 * Coordinates are kept as float, so they carry less precision than the double values inside
	 * LatLng.
	 */
	private float originLatitude;
	private float originLongitude;
	private String originAddress;
	private float destinationLatitude;
	private float destinationLongitude;
	private String destinationAddress;
	
	public SwingDirections(){
		
	}
	
	/**
	 * Writes each point as its longitude followed by its latitude, separated by ",", and joins
	 * points with "|". For example, two points give "lng,lat|lng,lat". An
	 * empty list gives "". If setPoints was never called, the loop throws NullPointerException.
	 */
	public String pointsToString(){
		StringBuilder sb = new StringBuilder();
		String point;
		
		for(LatLng latlng: this.points){
			point = SwingConvert.doubleToString(latlng.longitude);
			sb.append(point).append(",");
			
			point = SwingConvert.doubleToString(latlng.latitude);
			sb.append(point).append("|");
		}
		
		// drop the trailing separator
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
	}
	
	//GETTERS
	public int getDuration(){
		return this.duration;
	}
	public String getDurationText(){
		return this.durationText;
	}
	public int getDistance(){
		return this.distance;
	}
	public String getDistanceText(){
		return this.distanceText;
	}
	/**
	 * Returns the stored list itself, so any change the caller makes shows up here too.
	 */
	public ArrayList<LatLng> getPoints(){
		return this.points;
	}
	
	public float getOriginLatitude() {
		return originLatitude;
	}

	public float getOriginLongitude() {
		return originLongitude;
	}

	public String getOriginAddress() {
		return originAddress;
	}

	public float getDestinationLatitude() {
		return destinationLatitude;
	}

	public float getDestinationLongitude() {
		return destinationLongitude;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

	//SETTERS
	public void setDuration(int duration){
		this.duration = duration;
	}
	public void setDurationText(String text){
		this.durationText = text;
	}
	public void setDistance(int distance){
		this.distance = distance;
	}
	public void setDistanceText(String text){
		this.distanceText = text;
	}
	/**
	 * The argument must be an ArrayList or null, or the cast throws ClassCastException; the list
	 * is kept as given, not copied.
	 */
	public void setPoints(List<LatLng> points){
		this.points = (ArrayList<LatLng>)points;
	}
	
	public void setOriginLatitude(float originLatitude) {
		this.originLatitude = originLatitude;
	}

	public void setOriginLongitude(float originLongitude) {
		this.originLongitude = originLongitude;
	}

	public void setOriginAddress(String originAddress) {
		this.originAddress = originAddress;
	}

	public void setDestinationLatitude(float destinationLatitude) {
		this.destinationLatitude = destinationLatitude;
	}

	public void setDestinationLongitude(float destinationLongitude) {
		this.destinationLongitude = destinationLongitude;
	}

	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}
}
