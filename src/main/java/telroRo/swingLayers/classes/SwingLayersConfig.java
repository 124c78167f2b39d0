/*
 * Holds the settings for a layers view on top of what SwingControlConfig provides: a layers mode,
 * a starting scroll position, three scroll flags and an ordered list of layer items. Items are
 * added one at a time through addItem, which creates the list on first use, so getItems returns
 * null until addItem or setItems has been called. toString builds a multi-line debug dump of the
 * fields and then appends each item's own dump in insertion order.
 */
package telroRo.swingLayers.classes;

import java.util.ArrayList;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingLayers.forms.SwingLayersViewGroup;

import oblaVex.swingUtils.SwingConvert;

public class SwingLayersConfig extends SwingControlConfig
{
	
//  ==============================================
//	Instance Field
//  ==============================================
	
	private SwingLayersViewGroup.SwingLayersMode layersMode;
	
	private int scrollPositionX;
	private int scrollPositionY;
	
	private boolean scrollEnabled;
	private boolean bounceEnabled;
	private boolean hideScrollIndicator;
	
	/**
	 * Stays null until the first addItem or setItems call; toString prints "No item defined" only
	 * for null, while an empty list prints nothing for items.
	 */
	private ArrayList<SwingLayersItem> items;
	
//  ==============================================
//	Methods
//  ==============================================
	
	public void addItem(SwingLayersItem layersItem)
	{
		// Creating the list lazily means addItem works on a fresh config; the list accepts
		// duplicates and null entries.
		if(this.items == null)
		{
			this.items = new ArrayList<SwingLayersItem>();
		}
		
		this.items.add(layersItem);
		
		return;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder description = new StringBuilder(">> SwingLayersConfig :\n");
		
		// The mode is turned into text by SwingConvert, not by the enum's own toString.
		description.append(String.format("layersMode = %s\n", SwingConvert.layersModeToString(this.layersMode)));
		description.append(String.format("scrollPositionX = %d\n", this.scrollPositionX));
		description.append(String.format("scrollPositionY = %d\n", this.scrollPositionY));
		description.append(String.format("scrollEnabled = %b\n", this.scrollEnabled));
		description.append(String.format("bounceEnabled = %b\n", this.bounceEnabled));
		description.append(String.format("hideScrollIndicator = %b\n", this.hideScrollIndicator));
		
		if(this.items != null)
		{
			for(SwingLayersItem item : this.items)
			{
				// Each item's dump starts with its own ">> SwingLayersItem" header, which
				// separates the items in the output.
				description.append(item.toString());
			}
		}
		else
		{
			description.append("items = No item defined\n");
		}
		
		return description.toString();
	}

//  ==============================================
//	Get & Set Methods
//  ==============================================
	
	public SwingLayersViewGroup.SwingLayersMode getLayersMode() {
		return layersMode;
	}

	public int getScrollPositionX() {
		return scrollPositionX;
	}

	public int getScrollPositionY() {
		return scrollPositionY;
	}

	public boolean isScrollEnabled() {
		return scrollEnabled;
	}

	public boolean isBounceEnabled() {
		return bounceEnabled;
	}

	public ArrayList<SwingLayersItem> getItems() {
		return items;
	}

	public boolean hideScrollIndicator(){
		return this.hideScrollIndicator;
	}

	public void setLayersMode(SwingLayersViewGroup.SwingLayersMode layersMode) {
		this.layersMode = layersMode;
	}

	public void setScrollPositionX(int scrollPositionX) {
		this.scrollPositionX = scrollPositionX;
	}

	public void setScrollPositionY(int scrollPositionY) {
		this.scrollPositionY = scrollPositionY;
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	public void setBounceEnabled(boolean bounceEnabled) {
		this.bounceEnabled = bounceEnabled;
	}
	public void setHideScrollIndicator(boolean hideScrollIndicator){
		this.hideScrollIndicator = hideScrollIndicator;
	}

	/**
	 * Stores the caller's list itself, so later addItem calls append to that same list.
	 */
	public void setItems(ArrayList<SwingLayersItem> items) {
		this.items = items;
	}
}
