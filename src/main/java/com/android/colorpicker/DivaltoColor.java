package com.android.colorpicker;

import oblaVex.swingUtils.SwingConvert;

/**
 * One palette entry: its name (theme parameter key) and its color, null when the value is not a
 * color.
 */
public class DivaltoColor {
	private String name;
	private Integer color;
	
	public DivaltoColor(String name, String colorValue)
	{
		this.name = name;
		this.color = SwingConvert.stringToUIColor(colorValue);
	}
	
	public String getName() { return this.name; }
	
	public void setName(String name) { this.name = name; }
	
	public Integer getColor() { return this.color; }
};
