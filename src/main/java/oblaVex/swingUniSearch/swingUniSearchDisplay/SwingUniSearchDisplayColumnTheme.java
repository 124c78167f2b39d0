package oblaVex.swingUniSearch.swingUniSearchDisplay;

import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUITheme.SwingIconItem;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * Defines a theme object that is applied on a displayed column
 */
public class SwingUniSearchDisplayColumnTheme
{
    /** Theme name */
    private String columnThemeName;
    
    /** Background color */
    private Integer backgroundColor;
    
    /** Background calculated in real using the list.
     * ${fieldName|backgroundStyler} */
    private String dynamicBackgroundColor;

    /** Image associated with the theme. */
    private String codeImage;
    
    /** This string must contain the following format:
     * ${fieldName|codeImageStyler} */
    private String dynamicCodeImage;

    /** Icon item used to display the element */
    private SwingIconItem icon;
    
    /** Trigger field name */
    private String fieldName;
    
    /** Comparison used to check if the theme must be used or not */
    private SwingComparisonOperatorType operatorType;
    
    /** Activation value used to know if the theme must be used or not */
    private String activationValue;
    
    
    /** Color to use for databar display */
    private Integer dataBarColor;
    

    
    /** @return Theme name */
    public String getColumnThemeName()
    {
        return columnThemeName;
    }

    /** @param value Theme name */
    public void setColumnThemeName(String value)
    {
        columnThemeName = value;
    }
    

    
    /** @return Background color */
    public Integer getBackgroundColor()
    {
        return backgroundColor;
    }

    /** @param value Background color */
    public void setBackgroundColor(Integer value)
    {
        backgroundColor = value;
    }
    
    
    /** @return Color calculated in real using the list.
     * ${fieldName|backgroundStyler} */
    public String getDynamicBackgroundColor()
    {
        return dynamicBackgroundColor;
    }

    /**@param value This string must contain the following format:
     * ${fieldName|backgroundStyler} */
    public void setDynamicBackgroundColor(String value)
    {
        dynamicBackgroundColor = value;
    }
    

    
    /** @return Image associated with the theme. */
    public String getCodeImage()
    {
        return codeImage;
    }

    /** @param value Image associated with the theme. */
    public void setCodeImage(String value)
    {
        codeImage = value;
    }
    
    
    /** @return image calculated in real using the list.<br />
     * This string must contain the following format:<br />
     * ${fieldName|codeImageStyler} */
    public String getDynamicCodeImage()
    {
        return dynamicCodeImage;
    }

    /**@param value  image calculated in real using the list.
     * This string must contain the following format:
     * &#36;{fieldName|codeImageStyler} */
    public void setDynamicCodeImage(String value)
    {
        dynamicCodeImage = value;
    }
    
    

    
    /** @return Trigger field name */
    public String getFieldName()
    {
        return fieldName;
    }

    /** @param value Trigger field name */
    public void setFieldName(String value)
    {
        fieldName = value;
    }
    
    
    /** @return Comparison used to check if the theme must be used or not */
    public SwingComparisonOperatorType getOperatorType()
    {
        return operatorType;
    }

    /** @param value Comparison used to check if the theme must be used or not */
    public void setOperatorType(SwingComparisonOperatorType value)
    {
        operatorType = value;
    }
    
    
    /** @return Activation value used to know if the theme must be used or not */
    public String getActivationValue()
    {
        return activationValue;
    }

    /** @param value Activation value used to know if the theme must be used or not */
    public void setActivationValue(String value)
    {
        activationValue = value;
    }
    
    


    /** @return Icon item used to display the element */
    public SwingIconItem getIcon()
    {
        return icon;
    }
    

    /** @return Color to use for databar display */
    public Integer getDataBarColor()
    {
        return dataBarColor;
    }

    /** @param value Color to use for databar display */
    public void setDataBarColor(Integer value)
    {
        dataBarColor = value;
    }

    
    /** @param theme The UI theme used to load the icon.
     * @return The icon item. */
    public SwingIconItem loadIconItemWithUITheme(SwingUITheme theme)
    {
        // Returns the cached icon first. Once an icon is loaded, later calls ignore both the theme
        // argument and any codeImage set afterwards.
        if(this.icon != null)
            return this.icon;
        
        // A null theme or an empty codeImage returns null without caching anything, so a later
        // call with a theme can still load the icon.
        if(theme == null)
            return null;
        
        if((this.codeImage == null) || (this.codeImage.length() <= 0))
            return null;
        
        // If themeIcon yields null, nothing is cached and the next call asks the theme again.
        this.icon = theme.themeIcon(this.codeImage);

        return this.icon;
    }
    

    
    /**
     * Every line ends with "\r\n", so the column dump can append this text as it is.
     */
    public String getDescription()
    {
        SwingStringEx buf = new SwingStringEx(">> SwingUniSearchDisplayColumnTheme :\r\n");

        buf.innerAppend("  columnThemeName = " + this.columnThemeName + "\r\n");
        // Colors print in hex without leading zeros: 0x00FF00 gives "#ff00", and a color with
        // alpha such as 0xFFFF0000 gives "#ffff0000". The null check avoids unboxing a null
        // Integer.
        buf.innerAppend("  backgroundColor = " + (this.backgroundColor == null ? "null" : ("#" + Integer.toHexString(this.backgroundColor))) + "\r\n");
        buf.innerAppend("  dynamicBackgroundColor = " + this.dynamicBackgroundColor + "\r\n");
        buf.innerAppend("  codeImage = " + this.codeImage + "\r\n");
        buf.innerAppend("  dynamicCodeImage = " + this.dynamicCodeImage + "\r\n");
        // Relies on SwingIconItem's toString. Prints "null" until an icon has been loaded.
        buf.innerAppend("  icon = " + this.icon + "\r\n");
        buf.innerAppend("  fieldName = " + this.fieldName + "\r\n");
        buf.innerAppend("  operatorType = " + SwingConvert.comparisonOperatorTypeToString(this.operatorType) + "\r\n");
        buf.innerAppend("  activationValue = " + this.activationValue + "\r\n");
        // Same hex form and null guard as backgroundColor.
        buf.innerAppend("  dataBarColor = " + (this.dataBarColor != null ? ("#" + Integer.toHexString(this.dataBarColor)) : "null") + "\r\n");
        

        return buf.getText().toString();    
    }
    
    /** @return The text description of the object */
    @Override
    public String toString()
    {
        try
        {
            return getDescription();
        }
        catch(Exception e)
        {
            // Prints the stack trace to standard error, then falls back to the class name and hash
            // code so that toString does not throw an Exception.
            e.printStackTrace();
            return super.toString();
        }        
    }
}
