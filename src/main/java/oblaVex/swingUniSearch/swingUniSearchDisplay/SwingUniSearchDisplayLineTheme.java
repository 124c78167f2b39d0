package oblaVex.swingUniSearch.swingUniSearchDisplay;

import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUITheme.SwingIconItem;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * Defines a theme object that is applied on a displayed line
 */
public class SwingUniSearchDisplayLineTheme
{
    /** Theme name */
    private String lineThemeName;
    
    /** Background color of the whole line in the list mode */
    private Integer backgroundColor;

    /** Background calculated in real using the list. ${fieldName|backgroundStyler}  */
    private String dynamicBackgroundColor;
    
    /** Image associated with the theme. */
    private String codeImage;
    
    /** Calculated in real using the list. This string must contain the following format: ${fieldName|codeImageStyler} */
    private String dynamicCodeImage;
    
    /** Icon item used to display the element */
    private SwingIconItem icon;

    /** Trigger field name */
    private String fieldName;
    
    /** Comparison used to check if the theme must be used or not */
    private SwingComparisonOperatorType operatorType;
    
    /** Activation value used to know if the theme must be used or not */
    private String activationValue;
    
        

    /** @return Theme name */
    public String getLineThemeName()
    {
        return lineThemeName;
    }

    /** @param value Theme name */
    public void setLineThemeName(String value)
    {
        lineThemeName = value;
    }
    

    
    /** @return Background color of the whole line in the list mode */
    public Integer getBackgroundColor()
    {
        return backgroundColor;
    }

    /** @param value Background color of the whole line in the list mode */
    public void setBackgroundColor(Integer value)
    {
        backgroundColor = value;
    }
    
    
    /** @return Background calculated in real using the list. ${fieldName|backgroundStyler}  */
    public String getDynamicBackgroundColor()
    {
        return dynamicBackgroundColor;
    }

    /** @param value Background calculated in real using the list. ${fieldName|backgroundStyler}  */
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
    
    
    /** @return Calculated in real using the list. This string must contain the following format: ${fieldName|codeImageStyler} */
    public String getDynamicCodeImage()
    {
        return dynamicCodeImage;
    }

    /** @param value Calculated in real using the list. This string must contain the following format: ${fieldName|codeImageStyler} */
    public void setDynamicCodeImage(String value)
    {
        dynamicCodeImage = value;
    }
    


    /** @return Icon item used to display the element */
    public SwingIconItem getIcon()
    {
        return icon;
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
    
    

    
    /** @param theme The UI theme used to load the icon.
     * @return The icon item. */
    public SwingIconItem loadIconItemWithUITheme(SwingUITheme theme)
    {
        // Returns the cached icon first. Once an icon is loaded, later calls ignore the theme
        // argument and any codeImage set afterwards.
        if(this.icon != null)
            return this.icon;
        
        // A null theme or an empty codeImage returns null without caching, so a later call with a
        // theme can still load the icon.
        if(theme == null)
            return null;
        
        if((this.codeImage == null) || (this.codeImage.length() <= 0))
            return null;
        
        // If themeIcon yields null, nothing is cached and the next call asks the theme again.
        this.icon = theme.themeIcon(this.codeImage);
        
        return this.icon;
    }


    /** @return Description of the object */
    public String getDescription()
    {
        // Each line ends with "\r\n" and starts with two spaces, in the same layout as the column
        // theme dump.
        SwingStringEx buf = new SwingStringEx(">> SwingUniSearchDisplayLineTheme :\r\n");

        buf.innerAppend("  lineThemeName = " + this.lineThemeName + "\r\n");
        // Hex without leading zeros: 0x00FF00 gives "#ff00", and 0xFFFF0000 with alpha gives
        // "#ffff0000". The null check avoids unboxing a null Integer.
        buf.innerAppend("  backgroundColor = " + (this.backgroundColor == null ? "null" : ("#" + Integer.toHexString(this.backgroundColor))) + "\r\n");
        buf.innerAppend("  dynamicBackgroundColor = " + this.dynamicBackgroundColor + "\r\n");
        buf.innerAppend("  codeImage = " + this.codeImage + "\r\n");
        buf.innerAppend("  dynamicCodeImage = " + this.dynamicCodeImage + "\r\n");
        // Relies on SwingIconItem's toString. Prints "null" until an icon has been loaded.
        buf.innerAppend("  icon = " + this.icon + "\r\n");
        buf.innerAppend("  fieldName = " + this.fieldName + "\r\n");
        buf.innerAppend("  operatorType = " + SwingConvert.comparisonOperatorTypeToString(this.operatorType) + "\r\n");
        buf.innerAppend("  activationValue = " + this.activationValue + "\r\n");
        

        return buf.getText().toString();    
    }
    
    
    /** @return A description of the object */
    @Override
    public String toString()
    {
        try
        {
            return getDescription();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Falls back to the class name and hash code after the stack trace has been printed,
            // so toString does not throw an Exception.
            return super.toString();
        }        
    }
}
