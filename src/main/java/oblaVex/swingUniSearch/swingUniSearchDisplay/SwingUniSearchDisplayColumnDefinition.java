package oblaVex.swingUniSearch.swingUniSearchDisplay;

import java.util.ArrayList;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUniSearch.swingUniSearchIObj.SwingUniSearchTableGridDataBarValueType;
import oblaVex.swingUtils.SwingConvert;

/**
 * Defines a column displayed in the list mode
 */
public class SwingUniSearchDisplayColumnDefinition
{
    /** Field corresponding to this column */
    private String fieldName;
    
    /** The column width */
    private int columnWidth;
    
    /** True when this column is used for grouping */
    private boolean grouped;

    /** True when grouped and when folding on this group is allowed */
    private boolean allowFolding;

    /** True when grouped and when click is done on an opened group */
    private boolean dontFoldOnClick;
    
    /** True when grouped and when this group must be folded */
    private boolean folded;
    
    /** True if the display options are used on the group definition line */
    private boolean useDisplayOptionOnGroupLine;

    /** The column name to display. If a language key is set only the translation of the languageKey will be displayed. */
    private String columnName;

    /** The key used for the column name translation. */
    private String languageKey;
    
    /** Option used on the column header */
    private int alignmentHeader;

    /** Font used on the column header */
    private String fontNameHeader;

    /** Font used on the column header */
    private float fontSizeHeader;

    /** The aggregation operator used for below display */
    private String aggregation;

    /** Format used to display the footer label */
    private String displayMaskSubHeader;

    /** Option used on the footer label. */
    private int alignmentSubHeader;

    /** Font used on the footer label */
    private String fontNameSubHeader;

    /** Font used on the footer label */
    private float fontSizeSubHeader;

    /** Foreground of a line in list mode. */
    private Integer textColor;
    
    /** Format that will be used to display the content. */
    private String displayMask;
    
    /** Option used on the grid cells. */
    private int alignment;
    
    /** Font used on the grid cells */
    private String fontName;
    
    /** Font used on the grid cells */
    private float fontSize;


    /** Color to use for databar display */
    private Integer dataBarColor;
    
    /** Min value when the databar min is set as a querry */
    private double dataBarMinQueryValue;
    
    /** Max value when the databar max is set as a querry */
    private double dataBarMaxQueryValue;

    /** Min value used to make the starting stage begin. It is used for progress bar display. Can be a query. */
    private String dataBarMinValue;
    
    /** Max value can be a query or a fixed value (percentage etc…) */
    private String dataBarMaxValue;

    /** Min value type. Default: automatic */
    private SwingUniSearchTableGridDataBarValueType dataBarMinType = SwingUniSearchTableGridDataBarValueType.Automatic;
    
    /** Max value type. Default: automatic */
    private SwingUniSearchTableGridDataBarValueType dataBarMaxType = SwingUniSearchTableGridDataBarValueType.Automatic;




    
    /** Themes applied on this column */
    private ArrayList<SwingUniSearchDisplayColumnTheme> columnThemes;
    
    
    /**
     * Holds whatever callers set. It is not recomputed when themes are added or removed, or when
     * their codeImage changes.
     */
    private boolean isAnyThemeImageSpecified;
    
    private boolean isFirstColumn;

    /**
     * Held apart from columnName and languageKey. Nothing in this class derives it from them, so
     * it stays null until set.
     */
    private String displayedTitle;
    
    private boolean extended;
    private String extendedColumnID;
    
    private boolean isExtendedColumnConfig;
    

    /**
     * This is the only constructor. It creates the theme list so callers can add themes straight
     * away through getColumnThemes.
     */
    public SwingUniSearchDisplayColumnDefinition()
    {
        // No setter replaces this list, so getColumnThemes never returns null.
        this.columnThemes = new ArrayList<>();
    }
    

    
    /** @return The field name */
    public String getFieldName()
    {
        return fieldName;
    }

    /** @param value The field name */
    public void setFieldName(String value)
    {
        fieldName = value;
    }

    
    /** @return The column width */
    public int getColumnWidth()
    {
        return columnWidth;
    }

    /** @param value The column width */
    public void setColumnWidth(int value)
    {
        // Stored without a range check. The width is 0 until set.
        columnWidth = value;
    }
    
    
    /** @return True when this column is used for grouping */
    public boolean isGrouped()
    {
        return grouped;
    }

    /** @param value True when this column is used for grouping */
    public void setGrouped(boolean value)
    {
        grouped = value;
    }
    

    /** @return True when grouped and when folding on this group is allowed */
    public boolean isAllowFolding()
    {
        return allowFolding;
    }

    /** @param value True when grouped and when folding on this group is allowed */
    public void setAllowFolding(boolean value)
    {
        allowFolding = value;
    }
    
    
    /** @return True when grouped and when click is done on an opened group */
    public boolean isDontFoldOnClick()
    {
        return dontFoldOnClick;
    }

    /** @param value True when grouped and when click is done on an opened group */
    public void setDontFoldOnClick(boolean value)
    {
        dontFoldOnClick = value;
    }
    
    
    /** @return True when grouped and when this group must be folded */
    public boolean isFolded()
    {
        return folded;
    }

    /** @param value True when grouped and when this group must be folded */
    public void setFolded(boolean value)
    {
        folded = value;
    }

    

    /** @return True if the display options are used on the group definition line */
    public boolean isUseDisplayOptionOnGroupLine()
    {
        return useDisplayOptionOnGroupLine;
    }

    /** @param value True if the display options are used on the group definition line */
    public void setUseDisplayOptionOnGroupLine(boolean value)
    {
        useDisplayOptionOnGroupLine = value;
    }

    
    
    /** @return The column name to display. If a language key is set only the translation of the languageKey will be displayed. */
    public String getColumnName()
    {
        return columnName;
    }

    /** @param value The column name to display. If a language key is set only the translation of the languageKey will be displayed. */
    public void setColumnName(String value)
    {
        columnName = value;
    }
    

    /** @return The key used for the column name translation. */
    public String getLanguageKey()
    {
        return languageKey;
    }

    /** @param value The key used for the column name translation. */
    public void setLanguageKey(String value)
    {
        languageKey = value;
    }
    

    /** @return Option used on the column header */
    public int getAlignmentHeader()
    {
        return alignmentHeader;
    }

    /** @param value Option used on the column header */
    public void setAlignmentHeader(int value)
    {
        alignmentHeader = value;
    }
    

    /** @return Font used on the column header */
    public String getFontNameHeader()
    {
        return fontNameHeader;
    }

    /** @param value Font used on the column header */
    public void setFontNameHeader(String value)
    {
        fontNameHeader = value;
    }


    /** @return Font used on the column header */
    public float getFontSizeHeader()
    {
        return fontSizeHeader;
    }

    /** @param value Font used on the column header */
    public void setFontSizeHeader(float value)
    {
        fontSizeHeader = value;
    }


    /** @return The aggregation operator used for below display */
    public String getAggregation()
    {
        return aggregation;
    }

    /** @param value The aggregation operator used for below display */
    public void setAggregation(String value)
    {
        aggregation = value;
    }
    

    /** @return Format used to display the footer label */
    public String getDisplayMaskSubHeader()
    {
        return displayMaskSubHeader;
    }

    /** @param value Format used to display the footer label */
    public void setDisplayMaskSubHeader(String value)
    {
        displayMaskSubHeader = value;
    }
    

    /** @return Option used on the footer label. */
    public int getAlignmentSubHeader()
    {
        return alignmentSubHeader;
    }

    /** @param value Option used on the footer label. */
    public void setAlignmentSubHeader(int value)
    {
        alignmentSubHeader = value;
    }
    

    /** @return Font used on the footer label */
    public String getFontNameSubHeader()
    {
        return fontNameSubHeader;
    }

    /** @param value Font used on the footer label */
    public void setFontNameSubHeader(String value)
    {
        fontNameSubHeader = value;
    }


    /** @return Font used on the footer label */
    public float getFontSizeSubHeader()
    {
        return fontSizeSubHeader;
    }

    /** @param value Font used on the footer label */
    public void setFontSizeSubHeader(float value)
    {
        fontSizeSubHeader = value;
    }
    

    
    /** @return  Foreground of a line in list mode. */
    public Integer getTextColor()
    {
        return textColor;
    }

    /** @param value Foreground of a line in list mode. */
    public void setTextColor(Integer value)
    {
        textColor = value;
    }
    

    /** @return Format that will be used to display the content. */
    public String getDisplayMask()
    {
        return displayMask;
    }

    /** @param value Format that will be used to display the content. */
    public void setDisplayMask(String value)
    {
        displayMask = value;
    }
    

    /** @return Option used on the grid cells. */
    public int getAlignment()
    {
        return alignment;
    }

    /** @param value Option used on the grid cells. */
    public void setAlignment(int value)
    {
        alignment = value;
    }
    

    /** @return Font used on the grid cells */
    public String getFontName()
    {
        return fontName;
    }

    /** @param value Font used on the grid cells */
    public void setFontName(String value)
    {
        fontName = value;
    }


    /** @return Font used on the grid cells */
    public float getFontSize()
    {
        return fontSize;
    }

    /** @param value Font used on the grid cells */
    public void setFontSize(float value)
    {
        fontSize = value;
    }
    



    
    /** @return Themes applied on this column */
    public ArrayList<SwingUniSearchDisplayColumnTheme> getColumnThemes()
    {
        // Returns the held list itself, not a copy. Adding or removing through it changes this
        // column's themes and what getDescription prints.
        return columnThemes;
    }



    
    /** @return True when any theme image is specified */
    public boolean isAnyThemeImageSpecified()
    {
        return isAnyThemeImageSpecified;
    }

    /** @param value True when any theme image is specified */
    public void setAnyThemeImageSpecified(boolean value)
    {
        isAnyThemeImageSpecified = value;
    }

    
    /** @return True when this column definition is the first column */
    public boolean isFirstColumn()
    {
        return isFirstColumn;
    }

    /** @param value True when this column definition is the first column */
    public void setFirstColumn(boolean value)
    {
        isFirstColumn = value;
    }

    
    /** @return this column displayedTitle */
    public String getDisplayedTitle()
    {
        return displayedTitle;
    }

    /** @param value this column displayedTitle */
    public void setDisplayedTitle(String value)
    {
        displayedTitle = value;
    }
    


    /** @return true when this column is an extended column */
    public boolean isExtended()
    {
        return extended;
    }

    /** @param value true when this column is an extended column */
    public void setExtended(boolean value)
    {
        extended = value;
    }

    
    /** @return this column extendedColumnID */
    public String getExtendedColumnID()
    {
        return extendedColumnID;
    }

    /** @param value this column extendedColumnID */
    public void setExtendedColumnID(String value)
    {
        extendedColumnID = value;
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
    


    /** @return Min value when the databar min is set as a querry */
    public double getDataBarMinQueryValue()
    {
        // Primitive, so the value is 0.0 until set. A real zero cannot be told apart from a value
        // that was never filled in.
        return dataBarMinQueryValue;
    }

    /** @param value Min value when the databar min is set as a querry */
    public void setDataBarMinQueryValue(double value)
    {
        dataBarMinQueryValue = value;
    }
    


    /** @return Max value when the databar max is set as a querry */
    public double getDataBarMaxQueryValue()
    {
        // Same as the min query value: 0.0 until set.
        return dataBarMaxQueryValue;
    }

    /** @param value Max value when the databar max is set as a querry */
    public void setDataBarMaxQueryValue(double value)
    {
        dataBarMaxQueryValue = value;
    }
    
    


    /** @return Min value used to make the starting stage begin. It is used for progress bar display. Can be a query. */
    public String getDataBarMinValue()
    {
        return dataBarMinValue;
    }

    /** @param value Min value used to make the starting stage begin. It is used for progress bar display. Can be a query. */
    public void setDataBarMinValue(String value)
    {
        dataBarMinValue = value;
    }
    


    /** @return Max value can be a query or a fixed value (percentage etc…) */
    public String getDataBarMaxValue()
    {
        return dataBarMaxValue;
    }

    /** @param value Max value can be a query or a fixed value (percentage etc…) */
    public void setDataBarMaxValue(String value)
    {
        dataBarMaxValue = value;
    }
    


    /** @return  Min value type. Default: automatic */
    public SwingUniSearchTableGridDataBarValueType getDataBarMinType()
    {
        return dataBarMinType;
    }

    /** @param value  Min value type. Default: automatic */
    public void setDataBarMinType(SwingUniSearchTableGridDataBarValueType value)
    {
        // Stores whatever it is given, including null. Automatic is only the initial value.
        dataBarMinType = value;
    }
    


    /** @return  Max value type. Default: automatic */
    public SwingUniSearchTableGridDataBarValueType getDataBarMaxType()
    {
        return dataBarMaxType;
    }

    /** @param value  Max value type. Default: automatic */
    public void setDataBarMaxType(SwingUniSearchTableGridDataBarValueType value)
    {
        dataBarMaxType = value;
    }
    
    



    /** @return True when this column is define for the extended column definition */
    public boolean isExtendedColumnConfig()
    {
        return isExtendedColumnConfig;
    }

    /** @param value True when this column is define for the extended column definition */
    public void setExtendedColumnConfig(boolean value)
    {
        isExtendedColumnConfig = value;
    }
    
    
    

    /** @return The object description */
    public String getDescription()
    {
        // Builds a multi-line dump with one "  name = value" line per field, each ending in
        // "\r\n". Null String fields print as "null" through string concatenation.
        SwingStringEx buf = new SwingStringEx(">> SwingUniSearchDisplayColumnDefinition :\r\n");

        // Column settings:
        buf.innerAppend("  fieldName = " + this.fieldName + "\r\n");
        // String.valueOf on primitives gives Java's default text: a width of 120 prints as "120"
        // and a font size of 12 prints as "12.0". Unset primitives print as 0 or 0.0.
        buf.innerAppend("  columnWidth = " + String.valueOf(this.columnWidth) + "\r\n");
        buf.innerAppend("  grouped = " + String.valueOf(this.grouped) + "\r\n");
        buf.innerAppend("  allowFolding = " + String.valueOf(this.allowFolding) + "\r\n");
        buf.innerAppend("  folded = " + String.valueOf(this.folded) + "\r\n");
        buf.innerAppend("  useDisplayOptionOnGroupLine = " + String.valueOf(this.useDisplayOptionOnGroupLine) + "\r\n");
        buf.innerAppend("  columnName = " + this.columnName + "\r\n");
        buf.innerAppend("  languageKey = " + this.languageKey + "\r\n");
        // Alignment ints go through SwingConvert, so the dump shows its text form rather than the
        // raw int.
        buf.innerAppend("  alignmentHeader = " + SwingConvert.textAlignmentToString(this.alignmentHeader) + "\r\n");
        buf.innerAppend("  fontNameHeader = " + this.fontNameHeader + "\r\n");
        buf.innerAppend("  fontSizeHeader = " + String.valueOf(this.fontSizeHeader) + "\r\n");
        buf.innerAppend("  aggregation = " + this.aggregation + "\r\n");
        buf.innerAppend("  displayMaskSubHeader = " + this.displayMaskSubHeader + "\r\n");
        buf.innerAppend("  alignmentSubHeader = " + SwingConvert.textAlignmentToString(this.alignmentSubHeader) + "\r\n");
        buf.innerAppend("  fontNameSubHeader = " + this.fontNameSubHeader + "\r\n");
        buf.innerAppend("  fontSizeSubHeader = " + String.valueOf(this.fontSizeSubHeader) + "\r\n");
        // An Integer in concatenation prints in decimal, or "null" when unset. For example,
        // 0xFF0000 prints as 16711680, not in the "#ff0000" form used by the theme dumps.
        buf.innerAppend("  textColor = " + this.textColor + "\r\n");
        buf.innerAppend("  displayMask = " + this.displayMask + "\r\n");
        buf.innerAppend("  alignment = " + SwingConvert.textAlignmentToString(this.alignment) + "\r\n");
        buf.innerAppend("  fontName = " + this.fontName + "\r\n");
        buf.innerAppend("  fontSize = " + String.valueOf(this.fontSize) + "\r\n");

        // Databars:
        buf.innerAppend("  dataBarColor = " + this.dataBarColor + "\r\n");
        // Doubles print in Java's default form, for example 0.0 when never set and 1.0E7 for ten
        // million.
        buf.innerAppend("  dataBarMinQueryValue = " + String.valueOf(this.dataBarMinQueryValue) + "\r\n");
        buf.innerAppend("  dataBarMaxQueryValue = " + String.valueOf(this.dataBarMaxQueryValue) + "\r\n");
        buf.innerAppend("  dataBarMinValue = " + this.dataBarMinValue + "\r\n");
        buf.innerAppend("  dataBarMaxValue = " + this.dataBarMaxValue + "\r\n");
        // The value types go through SwingConvert in the same way as the alignments.
        buf.innerAppend("  dataBarMinType = " + SwingConvert.dataBarValueTypeToString(this.dataBarMinType) + "\r\n");
        buf.innerAppend("  dataBarMaxType = " + SwingConvert.dataBarValueTypeToString(this.dataBarMaxType) + "\r\n");


        if(columnThemes != null)
        {
            // Themes are appended in list order, after all the column fields.
            for(SwingUniSearchDisplayColumnTheme columnTheme : columnThemes)
            {
                // Only the theme's header line gets this extra indent. Its field lines keep the
                // two spaces from the theme's own dump and already end with "\r\n".
                buf.innerAppend("  " + columnTheme.getDescription());
            }
        }


        // Return the final buffer as a String:
        return buf.getText().toString();
    }
    
    /** @return A description of the object */
    @Override
    public String toString()
    {
        // Any Exception from getDescription, for example from SwingConvert or a theme dump, is
        // caught here, so printing this object in a log or debugger does not throw it. Errors
        // still propagate.
        try
        {
            return getDescription();
        }
        catch(Exception e)
        {
            // Print the exception in the console and launch the standard toString mechanism:
            e.printStackTrace();
            // Falls back to Object.toString (class name and hash code) after the stack trace has
            // been written to standard error.
            return super.toString();
        }        
    }
}
