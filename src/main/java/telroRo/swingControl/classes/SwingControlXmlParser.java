/*
 * SAX handler base that holds a configured parser and maps the attributes shared by control
 * descriptions onto a SwingControlConfig. The constructor builds a namespace-aware parser with
 * external entity loading turned off when the factory supports those features. If the parser
 * cannot be created, the error is printed and xmlParser stays null.
 * parseCommonSectionWithAttributes reads text, font, alignment, mask, colours, corners, borders
 * and image codes, with defaults for missing attributes that depend on the kind of config.
 */
package telroRo.swingControl.classes;

import android.view.Gravity;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import telroRo.swingButton.classes.SwingButtonConfig;
import telroRo.swingLabel.classes.SwingLabelConfig;

import oblaVex.swingUtils.SwingConvert;

public class SwingControlXmlParser extends DefaultHandler
{
    /**
     * Null when parser creation failed in the constructor.
     */
    protected SAXParser xmlParser;

    public SwingControlXmlParser(String content)
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true); // the handlers match on localName
            // Failures to set a feature are caught separately, so an unsupported feature does not
            // stop the parser from being created.
            try
            {
                // Do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException | SAXException e)
            {
                // Feature not supported by this parser
            }
            this.xmlParser = factory.newSAXParser();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Attributes.getValue returns null for a missing attribute, so plain string properties are
     * overwritten with null rather than left unchanged.
     */
    protected void parseCommonSectionWithAttributes(
            Attributes attributes, SwingControlConfig config)
    {
        config.setName(attributes.getValue("name"));
        config.setText(attributes.getValue("text"));
        config.setLanguageKey(attributes.getValue("languageKey"));
        config.setFontName(attributes.getValue("fontName"));
        // -1 is the fallback passed to the conversion for the font size.
        config.setFontSize(SwingConvert.stringToInteger(attributes.getValue("fontSize"), -1));

        String xmlTextAlignment = attributes.getValue("textAlignment");
        // Without a textAlignment attribute, button configs default to horizontal centring and
        // every other config to left alignment.
        config.setTextAlignment(xmlTextAlignment != null ?
                SwingConvert.stringToTextAlignment(
                        xmlTextAlignment) : (config instanceof SwingButtonConfig ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT));

        config.setDisplayMask(attributes.getValue("displayMask"));

        // Label configs keep the raw colour strings, while all other configs store converted
        // colours.
        if (config instanceof SwingLabelConfig)
        {
            ((SwingLabelConfig) config).setTextColorString(attributes.getValue("textColor"));
            ((SwingLabelConfig) config).setBackgroundColorString(attributes.getValue("backgroundColor"));
        }
        else
        {
            config.setTextColor(SwingConvert.stringToUIColor(attributes.getValue("textColor")));
            config.setBackgroundColor(SwingConvert.stringToUIColor(attributes.getValue("backgroundColor")));
        }

        //corners
        String cornerTopLeft = attributes.getValue("cornerTopLeft");
        // Corner, border colour and border thickness values become null when the attribute is
        // missing or empty, so an unset value stays distinct from an explicit zero. For example,
        // cornerTopLeft="6" stores 6, while cornerTopLeft="" stores null.
        config.setCornerTopLeft(
                cornerTopLeft != null && !cornerTopLeft.isEmpty()
                        ? Integer.valueOf(SwingConvert.stringToInteger(cornerTopLeft))
                        : null);

        String cornerTopRight = attributes.getValue("cornerTopRight");
        config.setCornerTopRight(
                cornerTopRight != null && !cornerTopRight.isEmpty()
                        ? Integer.valueOf(SwingConvert.stringToInteger(cornerTopRight))
                        : null);

        String cornerBottomRight = attributes.getValue("cornerBottomRight");
        config.setCornerBottomRight(
                cornerBottomRight != null && !cornerBottomRight.isEmpty()
                        ? Integer.valueOf(SwingConvert.stringToInteger(cornerBottomRight))
                        : null);

        String cornerBottomLeft = attributes.getValue("cornerBottomLeft");
        config.setCornerBottomLeft(
                cornerBottomLeft != null && !cornerBottomLeft.isEmpty()
                        ? Integer.valueOf(SwingConvert.stringToInteger(cornerBottomLeft))
                        : null);

        //borders
        String borderColor = attributes.getValue("borderColor");
        config.setBorderColor(
                borderColor != null && !borderColor.isEmpty()
                        ? SwingConvert.stringToUIColor(borderColor)
                        : null);

        String borderThickness = attributes.getValue("borderThickness");
        config.setBorderThickness(
                borderThickness != null && !borderThickness.isEmpty()
                        ? Integer.valueOf(SwingConvert.stringToInteger(borderThickness))
                        : null);

        //images
        config.setLeftImageCode(attributes.getValue("leftImageCode"));
        config.setRightImageCode(attributes.getValue("rightImageCode"));
    }
}
