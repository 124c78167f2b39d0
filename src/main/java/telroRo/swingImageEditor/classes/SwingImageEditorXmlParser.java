/*
 * SAX handler that reads an image editor XML description into a SwingImageEditorConfig.
 * parseXmlData feeds the stored string to the inherited xmlParser with this object as handler.
 * startElement then routes elements found inside the ImageEditor element to the common-section
 * parser or to parseConfigSection. The isXmlImageEditorConfig flag is shared state between the two
 * callbacks and gates which elements are read.
 */
package telroRo.swingImageEditor.classes;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingControl.classes.SwingControlXmlParser;

import oblaVex.swingUtils.SwingConvert;

public class SwingImageEditorXmlParser extends SwingControlXmlParser {

	private SwingImageEditorConfig imageEditorConfig;
	private DefaultHandler xmlHandler;
	/**
	 * True between the first ImageEditor start tag and a closing Label tag; elements outside that
	 * span are ignored.
	 */
	private boolean isXmlImageEditorConfig;
	private String xmlData;

	public SwingImageEditorXmlParser(String xmlData, SwingImageEditorConfig imageEditorConfig) {
		super(xmlData);

		this.xmlData = xmlData;
		this.imageEditorConfig = imageEditorConfig;
		this.xmlHandler = this;
	}

	/**
	 * Returns false without parsing when the inherited xmlParser is null. Any exception thrown
	 * while parsing is printed and also gives false, and the byte stream is closed in every case.
	 * The bytes come from String.getBytes, so the platform default charset is used.
	 */
	public boolean parseXmlData() {
		boolean result = false;

		if (xmlParser == null) {
			return result;
		}
		InputStream str = null;
		try {
			str = new ByteArrayInputStream(xmlData.getBytes());
			xmlParser.parse(str, xmlHandler);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (str != null) {
				try {
					str.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}
		}
		return result;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Only the first ImageEditor element opens the section, because the flag is already true
		// for any later one; its modelVersion attribute is stored.
		if (!isXmlImageEditorConfig && localName.contentEquals("ImageEditor")) {
			isXmlImageEditorConfig = true;
			imageEditorConfig.setModelVersion(SwingConvert.stringToInteger(attributes.getValue("modelVersion")));
		} else if (isXmlImageEditorConfig) {
			if (localName.contentEquals("Common")) {
				parseCommonSectionWithAttributes(attributes, imageEditorConfig);
			} else if (localName.contentEquals("Config")) {
				parseConfigSection(attributes);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The flag is cleared only when a Label element closes; closing ImageEditor leaves it set.
		if (isXmlImageEditorConfig && localName.contentEquals("Label")) {
			isXmlImageEditorConfig = false;
		}
	}

	private void parseConfigSection(Attributes attributes) {
		imageEditorConfig.setPenColor(SwingConvert.stringToUIColor(attributes.getValue("penColor")));
		imageEditorConfig.setPenSize(SwingConvert.stringToFloat(attributes.getValue("penSize")));
		Integer backGroundColor = SwingConvert.stringToUIColor(attributes.getValue("newImageBackGroundColor"));
		// A missing or unparsable newImageBackGroundColor becomes white, whereas the pen color is
		// stored as returned, possibly null.
		imageEditorConfig.setBackGroundColor(backGroundColor == null ? Color.WHITE : backGroundColor);
		imageEditorConfig.setImageSavedMaximumSize(SwingConvert.stringToInteger(attributes.getValue("imageSavedMaximumSize")));
		imageEditorConfig.setCameraEnabled(SwingConvert.stringToBoolean(attributes.getValue("cameraEnabled")));
		imageEditorConfig.setToolboxOpened(SwingConvert.stringToBoolean(attributes.getValue("toolboxOpened")));
	}
}
