/*
 * Holds the image editor settings read from an XML string and copies them onto a SwingImageEditor.
 * The constructor hands non-empty XML to SwingImageEditorXmlParser, which fills the fields through
 * the setters below. applyConfig must then be called to push the values to the control.
 */
package telroRo.swingImageEditor.classes;

import android.util.Log;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingImageEditor.forms.SwingImageEditor;

public class SwingImageEditorConfig extends SwingControlConfig {
	
	private Integer penColor;
	private int backGroundColor;
	private float penSize;
	
	private int imageSavedMaximumSize = 1024;	// ------- Pixel -------
	private boolean cameraEnabled;
	private boolean toolboxOpened;

	/**
	 * Null or empty XML skips parsing and leaves the field defaults (null pen color, 0 background
	 * and pen size, 1024 pixels). A parse failure is only logged, so values set before the failure
	 * stay.
	 */
	public SwingImageEditorConfig(String xmlData) {
		super();
		if (xmlData != null && xmlData.length() > 0) {
			SwingImageEditorXmlParser xmlArray = new SwingImageEditorXmlParser(xmlData, this);
			if (!xmlArray.parseXmlData()) {
				Log.e("SwingImageEditorConfig", "Error loading configuration");
			}
		}
	}

	public void applyConfig(SwingImageEditor imageEditor) {
		imageEditor.setPenColor(penColor);
		imageEditor.setBackGroundColor(backGroundColor);
		imageEditor.setPenSize(penSize);
		// A non-positive size falls back to 1024, so a stored 0 or -5 still gives a 1024-pixel
		// limit.
		imageEditor.setImageSavedMaximumSize(imageSavedMaximumSize > 0 ? imageSavedMaximumSize : 1024);
		imageEditor.setCameraEnabled(cameraEnabled);
		imageEditor.setToolboxOpened(toolboxOpened);
	}

	public void setPenColor(Integer penColor) {
		this.penColor = penColor;
	}

	public void setBackGroundColor(int backGroundColor) {
		this.backGroundColor = backGroundColor;
	}

	public void setPenSize(float penSize) {
		this.penSize = penSize;
	}

	public void setImageSavedMaximumSize(int imageSavedMaximumSize) {
		this.imageSavedMaximumSize = imageSavedMaximumSize;
	}

	public void setCameraEnabled(boolean cameraEnabled) {
		this.cameraEnabled = cameraEnabled;
	}

	public void setToolboxOpened(boolean toolboxOpened) {
		this.toolboxOpened = toolboxOpened;
	}
}
