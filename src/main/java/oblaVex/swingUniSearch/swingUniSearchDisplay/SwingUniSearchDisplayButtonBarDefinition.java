/*
 * Extends SwingButtonBarConfig with five string settings for one search-display button: its
 * identifier, the source type and translation code for its image, a default image code, and a
 * translation code for its text. The Context is only handed to the superclass. The five fields
 * start null and change only through their setters, and getDescription prints them one per line.
 */
package oblaVex.swingUniSearch.swingUniSearchDisplay;

import android.content.Context;

import telroRo.swingButtonBar.classes.SwingButtonBarConfig;

import oblaVex.swingDataType.SwingStringEx;

public class SwingUniSearchDisplayButtonBarDefinition extends SwingButtonBarConfig
{
    private String              buttonIdentifier;                // Identification of the button
    private String              imageSourceType;                 // The type of the source for the image
    private String              translatorImage;                 // Code used to display the external image
    private String              defaultImageCode;                // The default image code
    private String              translatorText;                  // Code used to display the external text
    
    // **********************************************************************************************************************
    // Constructor
    // **********************************************************************************************************************
    public SwingUniSearchDisplayButtonBarDefinition(Context pContext)
    {
        // The only constructor takes a Context and passes it straight to SwingButtonBarConfig;
        // this class keeps no reference of its own.
        super(pContext);
    }
    
    // Getter and setter
    // *********************************************************************************************************************
    public String getButtonIdentifier()
    {
        return buttonIdentifier;
    }
    
    public void setButtonIdentifier(String pButtonIdentifier)
    {
        buttonIdentifier = pButtonIdentifier;
    }
    
    public String getImageSourceType()
    {
        return imageSourceType;
    }
    
    public void setImageSourceType(String pImageSourceType)
    {
        imageSourceType = pImageSourceType;
    }
    
    public String getTranslatorImage()
    {
        return translatorImage;
    }
    
    public void setTranslatorImage(String pTranslatorImage)
    {
        translatorImage = pTranslatorImage;
    }
    
    public String getDefaultImageCode()
    {
        return defaultImageCode;
    }
    
    public void setDefaultImageCode(String pDefaultImageCode)
    {
        defaultImageCode = pDefaultImageCode;
    }
    
    public String getTranslatorText()
    {
        return translatorText;
    }
    
    public void setTranslatorText(String pTranslatorText)
    {
        translatorText = pTranslatorText;
    }
    
    // Get a Description
    // ******************************************************************************************************************
    public String getDescription()
    {
        // Covers only the five fields declared here, not settings held by SwingButtonBarConfig,
        // and ends lines with LF where SwingUniSearchDisplay uses CRLF; null fields print as null.
        SwingStringEx descrEx = new SwingStringEx(">> SwingUniSearchDisplayButtonBarDefinition :\n");
        
        descrEx.innerAppend("buttonIdentifier = " + buttonIdentifier + "\n");
        descrEx.innerAppend("imageSourceType = " + imageSourceType + "\n");
        descrEx.innerAppend("translatorImage = " + translatorImage + "\n");
        descrEx.innerAppend("defaultImageCode = " + defaultImageCode + "\n");
        descrEx.innerAppend("translatorText = " + translatorText + "\n");
        
        return descrEx.getText().toString();
    }
}
