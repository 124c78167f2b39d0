package oblaVex.swingUniSearch.swingUniSearchDisplay;

import oblaVex.swingDataType.SwingStringEx;

/**
 * Defines the line display configuration.
 */
public class SwingUniSearchDisplayLineDefinition
{
    /** Mask used to format the line definition */
    private String translatorDefinition;
    
    /** Font used to display all columns */
    private String fontName;
    
    /** Font used to display all columns */
    private float fontSize;
    
    /** Foreground of a line in list mode. */
    private Integer textColor;

    /** Dynamic color used for this line */
    private String dynamicTextColor;

    /** Foreground of a selected line in list mode. */
    private Integer selectedTextColor;

    /** Dynamic selected color used for this line */
    private String dynamicSelectedTextColor;
    
    
    /** The number of lines used for this definition */
    private int lineCount;
    
    
    /** @return Mask used to format the line definition */
    public String getTranslatorDefinition()
    {
        return translatorDefinition;
    }

    /** @param value Mask used to format the line definition */
    public void setTranslatorDefinition(String value)
    {
        translatorDefinition = value;
    }
    
    
    /** @return Font used to display all columns */
    public String getFontName()
    {
        return fontName;
    }

    /** @param value Font used to display all columns */
    public void setFontName(String value)
    {
        fontName = value;
    }


    /** @return Font used to display all columns */
    public float getFontSize()
    {
        return fontSize;
    }

    /** @param value Font used to display all columns */
    public void setFontSize(float value)
    {
        fontSize = value;
    }
    


    /** @return Foreground of a line in list mode. */
    public Integer getTextColor()
    {
        // An Integer, so null, meaning no color was set, stays distinct from every int value,
        // including 0.
        return textColor;
    }

    /** @param value Foreground of a line in list mode. */
    public void setTextColor(Integer value)
    {
        textColor = value;
    }
    


    /** @return Dynamic color used for this line */
    public String getDynamicTextColor()
    {
        return dynamicTextColor;
    }

    /** @param value Dynamic color used for this line */
    public void setDynamicTextColor(String value)
    {
        dynamicTextColor = value;
    }
    



    /** @return Foreground of a selected line in list mode. */
    public Integer getSelectedTextColor()
    {
        return selectedTextColor;
    }

    /** @param value Foreground of a selected line in list mode. */
    public void setSelectedTextColor(Integer value)
    {
        selectedTextColor = value;
    }
    


    /** @return Dynamic selected color used for this line */
    public String getDynamicSelectedTextColor()
    {
        return dynamicSelectedTextColor;
    }

    /** @param value Dynamic selected color used for this line */
    public void setDynamicSelectedTextColor(String value)
    {
        dynamicSelectedTextColor = value;
    }
    

    
    /** @return The number of lines used for this definition */
    public int getLineCount()
    {
        return lineCount;
    }

    /** @param value The number of lines used for this definition */
    public void setLineCount(int value)
    {
        // Stored without a range check. The count is 0 until set.
        lineCount = value;
    }
    



    /** @return The description of the object */
    public String getDescription()
    {
        // Covers the mask, the font and the line count. The four color fields are read through
        // their getters.
        SwingStringEx buf = new SwingStringEx(">> SwingUniSearchDisplayLineDefinition :\r\n");

        buf.innerAppend("  translatorDefinition = " + this.translatorDefinition + "\r\n");
        buf.innerAppend("  fontName = " + this.fontName + "\r\n");
        // A float prints in Java's default form, for example "12.0", or "0.0" when never set.
        buf.innerAppend("  fontSize = " + String.valueOf(this.fontSize) + "\r\n");
        buf.innerAppend("  lineCount = " + String.valueOf(this.lineCount) + "\r\n");

        return buf.getText().toString();
    }
    
    
    /** @return A description of the object */
    @Override
    public String toString()
    {
        // Any Exception from getDescription is printed to standard error, and Object.toString is
        // returned instead.
        try
        {
            return getDescription();
        }
        catch(Exception e)
        {
            // Print the exception in the console and launch the standard toString mechanism:
            e.printStackTrace();
            return super.toString();
        }        
    }
}
