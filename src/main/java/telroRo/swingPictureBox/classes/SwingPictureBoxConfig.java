/*
 * Reads a picture box's image code and size mode, with the common settings, from the control xml
 * when it is built, then applies them to a SwingPictureBox through applyConfig. The constructor
 * runs the nested SAX parser, and the parser writes each value back into this config through its
 * setters as elements arrive. applyConfig sets the background, then the display type, then the
 * image. Each value that is absent or gives no result leaves the picture box as it was.
 */
package telroRo.swingPictureBox.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingControl.classes.SwingControlXmlParser;
import telroRo.swingPictureBox.forms.SwingPictureBox;

import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * Configuration of a picture box, read from the control xml:
 * {@code <PictureBox modelVersion=".."><Common .../><Config imageCode=".." sizeMode=".."/></PictureBox>}.
 * The image code may be an expression: it goes through the translator, and the image comes from
 * the theme.
 */
public class SwingPictureBoxConfig extends SwingControlConfig
{
    //#########################################
    //### PROPERTIES
    //#########################################

    private final SwingUITheme uiTheme;
    /**
     * May be null; applyConfig then looks the image up with the raw code.
     */
    private final SwingTranslator translator;
    private String imageCode;
    private String sizeMode;

    //#########################################
    //### INITIALIZE
    //#########################################

    public SwingPictureBoxConfig(Context context, String config, SwingUITheme uiTheme, SwingTranslator translator)
    {
        this.uiTheme = uiTheme;
        this.translator = translator;
        // With a null or empty config, imageCode and sizeMode stay null, so applyConfig can only
        // apply the background.
        if (config != null && config.length() > 0)
        {
            // A failed parse is only logged; the values read before the error are kept.
            if (!new SwingPictureBoxXmlParser(config, this).parseXmlData())
            {
                Log.e("SwingPictureBoxConfig", "Error loading configuration");
            }
        }
    }

    //#########################################
    //### ACCESS
    //#########################################

    public String getImageCode() { return this.imageCode; }
    public void setImageCode(String imageCode) { this.imageCode = imageCode; }

    public String getSizeMode() { return this.sizeMode; }
    public void setSizeMode(String sizeMode) { this.sizeMode = sizeMode; }

    //#########################################
    //### APPLY CONFIG
    //#########################################

    public void applyConfig(SwingPictureBox pictureBox)
    {
        // This field is inherited; a null value means no background is set.
        if (backgroundColor != null)
        {
            pictureBox.setBackgroundColor(backgroundColor);
        }
        // The size mode is set before the image, so the image is placed once
        if (sizeMode != null && sizeMode.length() > 0)
        {
            // If the converter returns null for an unrecognised string, the display type is left
            // unchanged (FIT_TO_SCREEN unless something set it earlier).
            SwingImageViewTouchBase.DisplayType displayType = SwingConvert.stringToImageSizeMode(sizeMode);
            if (displayType != null)
            {
                pictureBox.setDisplayType(displayType);
            }
        }
        if (imageCode != null && imageCode.length() > 0 && uiTheme != null)
        {
            // The translated code can come back null or empty. In that case no theme lookup is
            // made.
            String code = translator != null ? translator.getTranslatedString(imageCode) : imageCode;
            Bitmap image = (code != null && code.length() > 0) ? uiTheme.themeImage(code) : null;
            // A code with no theme image keeps the image the picture box already shows.
            if (image != null)
            {
                pictureBox.setImage(image);
            }
        }
    }

    //#########################################
    //### XML PARSER
    //#########################################

    private static class SwingPictureBoxXmlParser extends SwingControlXmlParser
    {
        private final String xmlData;
        private final SwingPictureBoxConfig pictureBoxConfig;
        /**
         * True only between the start and end of the PictureBox element. Common and Config are
         * read only while it is set; the same elements outside it are ignored.
         */
        private boolean isXmlPictureBoxConfig;

        SwingPictureBoxXmlParser(String xmlData, SwingPictureBoxConfig pictureBoxConfig)
        {
            super(xmlData);
            this.xmlData = xmlData;
            this.pictureBoxConfig = pictureBoxConfig;
        }

        boolean parseXmlData()
        {
            // This parser is inherited. Without it nothing is read and the result is false, so the
            // constructor logs an error.
            if (xmlParser == null)
            {
                return false;
            }
            boolean wasParsingOk = true;
            InputStream inputStream = null;
            try
            {
                // getBytes uses the platform default charset to turn the text back into bytes for
                // the parser.
                inputStream = new ByteArrayInputStream(xmlData.getBytes());
                xmlParser.parse(inputStream, this);
            }
            catch (Exception e)
            {
                wasParsingOk = false;
                // The stack trace is the only record of the exception; the caller sees just false.
                e.printStackTrace();
            }
            finally
            {
                if (inputStream != null)
                {
                    // A failure to close the in-memory stream is ignored and does not change the
                    // result.
                    try { inputStream.close(); }
                    catch (IOException e) { e.getMessage(); }
                }
            }
            return wasParsingOk;
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes xmlAttributes) throws SAXException
        {
            // The first PictureBox opens the section. A PictureBox nested inside it matches
            // neither branch and is skipped.
            if (!isXmlPictureBoxConfig && localName.contentEquals("PictureBox"))
            {
                isXmlPictureBoxConfig = true;
                pictureBoxConfig.setModelVersion(SwingConvert.stringToInteger(xmlAttributes.getValue("modelVersion")));
            }
            else if (isXmlPictureBoxConfig)
            {
                if (localName.contentEquals("Common"))
                {
                    parseCommonSectionWithAttributes(xmlAttributes, pictureBoxConfig);
                }
                else if (localName.contentEquals("Config"))
                {
                    // SAX returns null for an absent attribute, so a Config without sizeMode
                    // clears any size mode read earlier. A later Config element overwrites both
                    // values.
                    pictureBoxConfig.setImageCode(xmlAttributes.getValue("imageCode"));
                    pictureBoxConfig.setSizeMode(xmlAttributes.getValue("sizeMode"));
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (isXmlPictureBoxConfig && localName.contentEquals("PictureBox"))
            {
                // Resetting the flag lets a later top-level PictureBox element open a new section.
                // Its Config then overwrites the values read before.
                isXmlPictureBoxConfig = false;
            }
        }
    }
}
