package oblaVex.swingDataTable;

import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDbGenericTable.ColumnMetaPropertiesModel.ColumnMetaProperties;
import oblaVex.swingUtils.SwingConvert;

/**
 * Represents a column of two dimensions data table
 */
public class SwingDataColumn
{

    /**
     * Name of column
     */
    private String columnName;

    /**
     * Column index in collection
     */
    private int columnIndex;

    /**
     * Specifies column data type
     */
    private SwingDbDataType columnDataType;

    /**
     * Specifies max length of text allowed to set for column type varchar
     */
    private int textMaxLength;

    /**
     * Specifies default value for column type
     */
    private String defaultValue;

    /**
     * Specifies column caption
     */
    private String columnCaption;

    /**
     * Specifies if column can set null value
     */
    private boolean allowNull;

    /**
     * Primary key of data dictionary item that describes column
     */
    private int dicochamp_ID;

    /**
     * Specifies if column is visible in form
     */
    private boolean isVisible;

    /**
     * Specifies if column can be updated by user
     */
    private boolean isUpdatable;

    /**
     * Specifies edition mask
     */
    private String displayMask;

    /**
     * Specifies the parent meta table primary key for foreign key types fields.
     */
    private int metaTable_ID_foreign;

    /**
     * Specifies if column data type is unchecked
     */
    private boolean uncheckedValue;

    /**
     * Specifies if column is dynamic
     */
    private boolean isDynamic;

    /**
     * Column meta properties
     */
    private ColumnMetaProperties metaProperties = null;

    /**
     * Constructor : Instantiates new instance of DataColumn class
     *
     * @param columnName Column name
     * @param dataType   Column data type
     */
    public SwingDataColumn(String columnName, SwingDbDataType dataType)
    {
        // Column index starts at 0 until SwingDataColumnCollection sets the real position. Text
        // length, default value, caption, mask and foreign table stay 0 or null until set.
        this.columnName = columnName;
        // This call clears the unchecked flag, so the Blob/Unknown assignment below must run after
        // it. If it ran first, the flag would always end up false.
        setColumnDataType(dataType);
        // Blob and unknown data types stay unchecked
        this.uncheckedValue = (dataType == SwingDbDataType.Blob || dataType == SwingDbDataType.Unknown);

        // New columns accept null, are shown and editable, and refer to no dictionary item (0).
        this.allowNull = true;
        this.dicochamp_ID = 0;
        this.isVisible = true;
        this.isUpdatable = true;
    }


    public String getColumnName()
    {
        return columnName;
    }

    public int getColumnIndex()
    {
        return columnIndex;
    }

    public SwingDbDataType getColumnDataType()
    {
        return columnDataType;
    }

    public int getTextMaxLength()
    {
        return textMaxLength;
    }

    /**
     * Returns string value that represents column default value.
     */
    public String getDefaultValue()
    {
        return defaultValue;
    }

    public String getColumnCaption()
    {
        return columnCaption;
    }

    public boolean getAllowNull()
    {
        return allowNull;
    }

    public int getDicochamp_ID()
    {
        return dicochamp_ID;
    }

    public boolean getIsVisible()
    {
        return isVisible;
    }

    public boolean getIsUpdatable()
    {
        return isUpdatable;
    }

    public String getDisplayMask()
    {
        return displayMask;
    }

    public int getMetaTable_ID_foreign()
    {
        return metaTable_ID_foreign;
    }


    public void setColumnIndex(int columnIndex)
    {
        this.columnIndex = columnIndex;
    }

    /**
     * Any type change marks the value as checked, even a change to Blob or Unknown. Only the
     * constructor can set the unchecked flag to true.
     */
    public void setColumnDataType(SwingDbDataType columnDataType)
    {
        this.columnDataType = columnDataType;
        setValueChecked();
    }

    public void setTextMaxLength(int textMaxLength)
    {
        this.textMaxLength = textMaxLength;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public void setColumnCaption(String columnCaption)
    {
        this.columnCaption = columnCaption;
    }

    public void setAllowNull(boolean allowNull)
    {
        this.allowNull = allowNull;
    }

    public void setDicochamp_ID(int dicochamp_ID)
    {
        this.dicochamp_ID = dicochamp_ID;
    }

    public void setIsVisible(boolean isVisible)
    {
        this.isVisible = isVisible;
    }

    public void setIsUpdatable(boolean isUpdatable)
    {
        this.isUpdatable = isUpdatable;
    }

    public void setDisplayMask(String displayMask)
    {
        this.displayMask = displayMask;
    }

    public void setMetaTable_ID_foreign(int metaTable_ID_foreign)
    {
        this.metaTable_ID_foreign = metaTable_ID_foreign;
    }


    /**
     * Indicates if dataType value is propertly defined
     */
    public boolean isUncheckedValue() {
        // True only for columns constructed as Blob or Unknown whose type has not been set again
        // since.
        return uncheckedValue;
    }

    /**
     * Specifies that data type value is defined
     */
    public void setValueChecked() {
        this.uncheckedValue = false;
    }

    /**
     * Indicates if column is dynamic
     */
    public boolean isDynamic() {
        return isDynamic;
    }

    public void setDynamic(boolean dynamic) {
        isDynamic = dynamic;
    }

    /**
     * Column meta properties
     */
    public ColumnMetaProperties getMetaProperties()
    {
        return this.metaProperties;
    }

    public void setMetaProperties(ColumnMetaProperties value)
    {
        this.metaProperties = value;
    }


    /**
     * Dump of the column fields, one per CRLF-terminated line. isDynamic and metaProperties are
     * not included.
     */
    public String getDescription()
    {
        SwingStringEx s = new SwingStringEx(">> SwingDataColumn :\r\n");
        s.innerAppend("  columnName = " + columnName + "\r\n");
        s.innerAppend("  columnIndex = " + String.valueOf(columnIndex) + "\r\n");
        s.innerAppend("  columnDataType = " + SwingConvert.databaseDataTypeToString(columnDataType) + "\r\n");
        s.innerAppend("  textMaxLength = " + String.valueOf(textMaxLength) + "\r\n");
        s.innerAppend("  defaultValue = " + defaultValue + "\r\n");
        s.innerAppend("  columnCaption = " + columnCaption + "\r\n");
        s.innerAppend("  allowNull = " + String.valueOf(allowNull) + "\r\n");
        s.innerAppend("  dicochamp_ID = " + String.valueOf(dicochamp_ID) + "\r\n");
        s.innerAppend("  isVisible = " + String.valueOf(isVisible) + "\r\n");
        s.innerAppend("  isUpdatable = " + String.valueOf(isUpdatable) + "\r\n");
        s.innerAppend("  displayMask = " + displayMask + "\r\n");
        s.innerAppend("  metaTable_ID_foreign = " + metaTable_ID_foreign + "\r\n");
        s.innerAppend("  uncheckedValue = " + String.valueOf(uncheckedValue) + "\r\n");

        return s.getText().toString();
    }

    @Override
    public String toString()
    {
        // Falls back to the default Object text if building the description throws.
        try
        {
            return getDescription();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return super.toString();
        }
    }
}
