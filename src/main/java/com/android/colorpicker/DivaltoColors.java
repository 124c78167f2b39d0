/*
 * Builds an in-memory color table from a map of keyed color values, plus a database flag that
 * selects palette mode. initColors must run before the lookups. It fills a map keyed by the text
 * after the first '-' and a list sorted by name, then shortens the names the same way. getColor
 * looks colors up by short key, and getColorName searches by color value.
 */
package com.android.colorpicker;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingUtils.SwingConvert;

public class DivaltoColors {
	private HashMap<String,DivaltoColor> colorsName = null;
	private ArrayList<DivaltoColor> colors = null;
	
	private boolean usePaletteColorPicker;
	
	public DivaltoColors()
	{
		
	}
	
	public void initColors(SwingDatabase db,HashMap<String,String> colorHashMap)
	{
		// The flag comes from a different table and column depending on the engine's swingV4
		// setting.
		if(SwingMobileApplication.swingV4)
			usePaletteColorPicker = SwingConvert.stringToBoolean(db.executeScalarQueryWithString("SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable LIKE 'usePaletteColorPicker'"));
		else
			usePaletteColorPicker = SwingConvert.stringToBoolean(db.executeScalarQueryWithString("SELECT valeurVariable FROM sw_data_variable WHERE codeVariable LIKE 'usePaletteColorPicker'"));
		
		this.colorsName = new HashMap<String,DivaltoColor>();
		this.colors = new ArrayList<DivaltoColor>();
		
		// colors are indexed by their key without the prefix before the first '-'
		for (Map.Entry<String, String> entry : colorHashMap.entrySet()) 
		{
			DivaltoColor tmpColor = new DivaltoColor(entry.getKey(),entry.getValue());
			String name = entry.getKey();
			int index = name.indexOf("-");
			if(index != -1)
				name = name.substring(index + 1);
			this.colorsName.put(name, tmpColor);
			this.colors.add(tmpColor);
		}
		
		// Sorting runs before the renaming loop below, so the order follows names with their
		// prefix still attached.
		Collections.sort(this.colors, (color1,color2) -> {return color1.getName().compareTo(color2.getName());});
		
		// The map and the list hold the same objects, so renaming here also shows in the list. If
		// two keys share a short name, the map keeps only the last one put, and the other stays in
		// the list with its full name.
		for (Map.Entry<String, DivaltoColor> entry : this.colorsName.entrySet()) 
		{
			String name = entry.getValue().getName();
			int index = name.indexOf("-");
			if(index != -1)
				entry.getValue().setName(name.substring(index + 1));
		}
	}
	
	 public ArrayList<DivaltoColor> getColors() { return this.colors; }
	
	 /**
	  * Returns null when initColors has not run or nothing matches. A code already containing
	  * "color" gets no retry; for example, "red" is retried as "color-red".
	  */
	 public Integer getColor(String code)
	 {
		 if(this.colorsName != null)
		 {
			 DivaltoColor c = this.colorsName.get(code);
			 if(c != null) {
				 return c.getColor();
			 }else if(!code.contains("color")) // retry with the "color-" prefix
			 {
				 code = "color-" + code;
				 c = this.colorsName.get(code);
				 if(c != null)
					 return c.getColor();
			 }
		 }
		 
		 return null;
	 }
	 
	 public String getColorName(int currentColor)
	 {
		 // When several colors share a value, the first in hash-map order wins; no match gives an
		 // empty string.
		 for (Map.Entry<String, DivaltoColor> entry : this.colorsName.entrySet()) 
		 {
			 if(entry.getValue().getColor() != null && entry.getValue().getColor() == currentColor)
			 {
				 String name = entry.getValue().getName();
				 
				 // The check ignores case, so "Color-Blue" returns "Blue".
				 if(name.toLowerCase().startsWith("color-"))
					return name.substring(6);
				 else return name;
			 }
		 }
		 
		 return "";
	 
	 }
	 
	 private boolean hasValue()
	 {
	    return this.colors != null && this.colors.size() > 0;
	 }
	 
	 public boolean getUsePaletteColorPicker(String use)
	 {
		 // A non-null use string overrides the database flag only when colors exist; with no
		 // colors the result is always false.
		 boolean usePaletteColorPicker = (hasValue() && this.usePaletteColorPicker);
		   
		 if (use != null && hasValue())
		   usePaletteColorPicker = SwingConvert.stringToBoolean(use);
		   
		 return usePaletteColorPicker;
	 }
	 
	  public int size()
	  {
	    return this.colors.size();
	  }
};
