/*
 * Holds the settings for a map control: initial location, address and zoom, map type, the zoom,
 * scroll and tracking switches, image codes for the route's origin and destination, and an ordered
 * list of data series. Themes always attach to the most recently added serie, so a serie must be
 * added before any addSerieTheme meant for it.
 */
package telroRo.swingMapV4.classes;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import telroRo.swingControl.classes.SwingControlConfig;

public class SwingMapConfig extends SwingControlConfig {
	private LatLng initialLoc;
	private int mapType;
	private boolean zoomEnabled;
	private boolean scrollEnabled;
	private boolean trackingEnabled;
	private String initialAddress;
	private float initialZoomLevel;
	private ArrayList<SwingMapSerie> series;
	private String routeOriginImageCode;
	private String routeDestinationImageCode;
	
	public SwingMapConfig(){
		super();
		// Created here so addSerie and getSeries never meet a null list; it starts empty.
		series = new ArrayList<SwingMapSerie>();
	}
	
	public void addSerie(SwingMapSerie serie){
		this.series.add(serie);
	}
	
	public void addSerieTheme(SwingMapSerieTheme serieTheme){
		// The theme goes to the last serie in the list; with no serie added yet, series.get(-1)
		// throws IndexOutOfBoundsException.
		this.series.get(series.size() - 1).addSerieTheme(serieTheme);
	}
	
	public LatLng getInitialLoc() {
		return initialLoc;
	}

	public int getMapType() {
		return mapType;
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public boolean isScrollEnabled() {
		return scrollEnabled;
	}

	public boolean isTrackingEnabled() {
		return trackingEnabled;
	}

	public String getInitialAddress() {
		return initialAddress;
	}

	public float getInitialZoomLevel() {
		return initialZoomLevel;
	}

	/**
	 * Returns the live list, so a caller's changes alter this config.
	 */
	public ArrayList<SwingMapSerie> getSeries() {
		return this.series;
	}

	public String getRouteOriginImageCode() {
		return routeOriginImageCode;
	}

	public String getRouteDestinationImageCode() {
		return routeDestinationImageCode;
	}

	public void setInitialLoc(LatLng initialLoc) {
		this.initialLoc = initialLoc;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	public void setTrackingEnabled(boolean trackingEnabled) {
		this.trackingEnabled = trackingEnabled;
	}

	public void setInitialAddress(String initialAddress) {
		this.initialAddress = initialAddress;
	}

	/**
	 * Takes an int but stores it in a float field, so values set here are always whole numbers.
	 */
	public void setInitialZoomLevel(int initialZoomLevel) {
		this.initialZoomLevel = initialZoomLevel;
	}
	
	public void setRouteOriginImageCode(String routeOriginImageCode) {
		this.routeOriginImageCode = routeOriginImageCode;
	}

	public void setRouteDestinationImageCode(String routeDestinationImageCode) {
		this.routeDestinationImageCode = routeDestinationImageCode;
	}
}
