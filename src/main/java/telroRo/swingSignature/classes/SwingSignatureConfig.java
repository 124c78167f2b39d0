/*
 * Holds a signature control's saved-image size and line width. The constructor passes non-empty
 * XML to SwingSignatureXmlParser, which writes parsed values back through this object's setters.
 * applyConfig then copies them onto a SwingSignature. A null or empty config leaves both fields at
 * 0.
 */
package telroRo.swingSignature.classes;

import android.content.Context;
import android.util.Log;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingSignature.forms.SwingSignature;

//#########################################
//### SwingSignatureConfig
//#########################################

//Configuration for SwingSignature.
public class SwingSignatureConfig extends SwingControlConfig
{
	//#########################################
	//### PROPERTIES
	//#########################################
	
	private int imageSavedMaximumSize;
	private float lineWidth; //Pixel.
	
	//#########################################
	//### INITIALIZE / RELEASE
	//#########################################
	
	public SwingSignatureConfig(Context context, String config)
	{
		//If valid config.
		if (config != null && config.length() > 0)
		{
			//Load config from XML data.
			SwingSignatureXmlParser swXmlParser = new SwingSignatureXmlParser(config, this);
			// Parsing fills this object's fields before the constructor returns.
			if (!swXmlParser.parseXmlData())
			{
				// Failure is only logged, and any values set before the error stay in place.
				Log.e("SwingSignatureConfig", "Error loading configuration");
			}
		}
	}
	
	//#########################################
	//### ACCESS
	//#########################################
	
	public int getImageSavedMaximumSize(){ return this.imageSavedMaximumSize; }
	public void setImageSavedMaximumSize(int imageSavedMaximumSize){ this.imageSavedMaximumSize = imageSavedMaximumSize; }
	
	public float getLineWidth(){ return this.lineWidth; }
	public void setLineWidth(float lineWidth){ this.lineWidth = lineWidth; }
	
	//#########################################
	//### APPLY CONFIG
	//#########################################

	//Apply configuration to specified control.
	public void applyConfig(SwingSignature swSignature)
	{
		//Apply values.
		if (this.imageSavedMaximumSize > 0){ swSignature.setImageSavedMaximumSize(this.imageSavedMaximumSize); }
		// Only positive values are copied, so a width of 0 keeps the control's own default of 2.
		if (this.lineWidth > 0){ swSignature.setLineWidth(this.lineWidth); }
	}
}
