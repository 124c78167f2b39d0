/*
 * Describes one layer: an identifying code and label, visible and enabled flags, alpha and blur
 * values, a position and size, and the names of the controls placed on it. Control names are
 * appended through addControl, which creates the list on first use, so getControls returns null
 * until a control is added or setControls is called. toString builds a multi-line debug dump of
 * every field, which the owning SwingLayersConfig includes in its own dump.
 */
package telroRo.swingLayers.classes;

import java.util.ArrayList;

public class SwingLayersItem
{
	
//  ==============================================
//	Instance Field
//  ==============================================
	
	private String code;
	private String label;
	
	private boolean visible;
	private boolean enabled;
	
	/**
	 * Floats default to 0 when no setter is called.
	 */
	private float alpha;
	private float blur;
	
	private int posX;
	private int posY;
	
	private int width;
	private int height;
	
	/**
	 * Null until the first addControl or setControls call; holds names only, in the order they
	 * were added.
	 */
	private ArrayList<String> controls;

//  ==============================================
//	Methods
//  ==============================================
	
	public void addControl(String controlName)
	{
		// Lazy creation lets addControl be the first call on a new item; duplicate names are kept.
		if(this.controls == null)
		{
			this.controls = new ArrayList<String>();
		}
		
		this.controls.add(controlName);
		
		return;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder description = new StringBuilder(">> SwingLayersItem :\n");
		
		description.append(String.format("code = %s\n", this.code));
		description.append(String.format("label = %s\n", this.label));
		description.append(String.format("visible = %b\n", this.visible));
		description.append(String.format("enabled = %b\n", this.enabled));
		// %f prints six decimals, so an alpha of 0.5 appears as "0.500000"; String.format also
		// uses the default locale for the decimal mark.
		description.append(String.format("alpha = %f\n", this.alpha));
		description.append(String.format("blur = %f\n", this.blur));
		description.append(String.format("posX = %d\n", this.posX));
		description.append(String.format("posY = %d\n", this.posY));
		description.append(String.format("width = %d\n", this.width));
		description.append(String.format("height = %d\n", this.height));
		
		if(this.controls != null)
		{
			for(String control : this.controls)
			{
				// Control names are appended back to back, with no separator or newline between
				// them or before the next item's header.
				description.append(control);
			}
		}
		else
		{
			description.append("controls = No control defined\n");
		}
		
		return description.toString();
	}

//  ==============================================
//	Get & Set Methods
//  ==============================================
	
	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public float getAlpha() {
		return alpha;
	}

	public float getBlur() {
		return blur;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ArrayList<String> getControls() {
		return controls;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setBlur(float blur) {
		this.blur = blur;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Keeps the caller's list itself, so a later addControl appends to that list.
	 */
	public void setControls(ArrayList<String> controls) {
		this.controls = controls;
	}
}
