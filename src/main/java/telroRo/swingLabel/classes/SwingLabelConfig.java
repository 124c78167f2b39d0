package telroRo.swingLabel.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingLabel.forms.SwingLabel;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Encapsulate the configuration to be applied to a SwingLabel
 */
public class SwingLabelConfig extends SwingControlConfig
{
    //Tools
    private SwingTranslator translator;
    private SwingUITheme uiTheme;
    private Context context;

    //Configuration info
    private String linkedControl;
    private String description;
    private Integer shadowColor;
    private float shadowOffsetX;
    private float shadowOffsetY;
    private float shadowBlurRadius;
    
    private String textColorString;	// The text color as string, useful if the value is a expression
    private String backgroundColorString;	// The background color as string, useful if the value is a expression
    
    /**
    * The class constructor receives the configuration string in xml format
    *
    * @param configXmlString The configuration string in xml
    */
    public SwingLabelConfig(Context context, String configXmlString, SwingTranslator translator, SwingUITheme uiTheme)
    {
        // The colour strings are set by the parser, so they are resolved only after parsing. They
        // go through the translator, so they may be expressions. A parse failure is only logged,
        // and colours set before it are still applied.
        this.translator = translator;
        this.uiTheme = uiTheme;
        this.context = context;
        //Check if the data is not empty
        if (configXmlString != null && configXmlString.length() > 0)
        {
            //Create the parser
            SwingLabelXmlParser lightParser = new SwingLabelXmlParser(configXmlString, this);

            //Parse the data
            if (!lightParser.parseXmlData())
            {
                Log.e("SwingMobile","[SwingLabelConfig]{@constructor} Error loading configuration");
            }
            if (!TextUtils.isEmpty(textColorString))
            {
                textColor = SwingConvert.stringToUIColor(translator.getTranslatedString(textColorString));
            }
            if (!TextUtils.isEmpty(backgroundColorString))
            {
                backgroundColor = SwingConvert.stringToUIColor(translator.getTranslatedString(backgroundColorString));
            }
        }
    }
    
    public void applyConfig(SwingLabel pLabel, SwingDataRow data)
    {
        //Check if the label has a language key
        String labelText = null;
        // A language key takes priority over the text. If both are null, the label text is set to
        // null.
        if (languageKey != null)
        {
            labelText = SwingLanguage.getInstance().getTextWithKey(languageKey);
        }
        //Check the normal text, this can be an expression that can use keys, so we need to translate
        else if (text != null)
        {
            labelText = translator.getTranslatedString(text, data);
        }
        	
        //Set the text of the label.
        pLabel.setText(labelText);
        
        // A missing or empty font name falls back to a default that depends on the theme design.
        String labelFontName = (fontName == null || fontName.length() <= 0) ? (uiTheme.isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Regular") : fontName;
        Typeface typeFace = SwingFontManager.getFont(labelFontName, context);
        pLabel.setLabelTypeface(typeFace);
        // A font size of zero or less selects the theme default of 15 or 17.
        pLabel.setTextSize(fontSize > 0 ? fontSize : (uiTheme.isDesignWeavy() ? 15 : 17));
        //Set the alignment of the text.
        pLabel.setGravity(textAlignment | Gravity.CENTER_VERTICAL);
        //Set the text color of the label
        if (textColor != null)
        {
            pLabel.setTextColor(textColor);
        }
        
        //Set the background color of the label
        if (backgroundColor != null)
        {
            pLabel.setBgColor(backgroundColor);
        }
        
        //Set the display mask of the label
        if (displayMask != null && displayMask.length() > 0)
        {
            pLabel.getControlProperties().setDisplayMask(displayMask);
        }

        //Set the linked control property and description
        pLabel.setLinkedControlName(linkedControl);
        pLabel.setDescription(description);
        
        //Set the shadow properties
        if (shadowColor != null)
        {
        	pLabel.setShadow(shadowOffsetX, shadowOffsetY, shadowBlurRadius, shadowColor);
        }
        
        // This is called even when backgroundColor is null.
        pLabel.setCornerRadius(backgroundColor, cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft);
    }

    //Attribute Setters/Getters
    public String getLinkedControl()
    {
        return linkedControl;
    }

    public String getDescription()
    {
        return description;
    }

    public void setLinkedControl(String linkedControl)
    {
        this.linkedControl = linkedControl;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setShadowOffsetX(float shadowOffsetX)
    {
        this.shadowOffsetX = shadowOffsetX;
    }

    public void setShadowOffsetY(float shadowOffsetY)
    {
        this.shadowOffsetY = shadowOffsetY;
    }

    public void setShadowBlurRadius(float shadowBlurRadius)
    {
        this.shadowBlurRadius = shadowBlurRadius;
    }

    public void setShadowColor(Integer shadowColor)
    {
        this.shadowColor = shadowColor;
    }
    
    public void setBackgroundColorString(String backgroundColorString)
    {
    	this.backgroundColorString = backgroundColorString;
    }
    
    public void setTextColorString(String textColorString)
    {
    	this.textColorString = textColorString;
    }
}
