package oblaVex.swingDataTable;

import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.Date;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUtils.SwingConvert;

/**
 * Represents a row of two dimensions data table
 */
public class SwingDataRow {

    /**
     * Holds only null, String or byte[]. The setters convert every other accepted type to one of
     * these.
     */
    private Object[] rowValues;
    private SwingDataColumnCollection dataColumns;

    /**
     * Current row status
     */
    public DataRowStatus rowStatus;

    /**
     * Constructor
     *
     * @param dataColumns columns of table, the given row will belongs to
     */
    public SwingDataRow(SwingDataColumnCollection dataColumns) {
        this.dataColumns = dataColumns;
        // Sized to the column count at construction, so a column added to the collection later has
        // no slot in this row.
        rowValues = new Object[dataColumns.size()];
    }

    /**
     * Leaves dataColumns and rowValues null.
     */
    public SwingDataRow() {

    }

    public SwingDataColumnCollection getDataColumns() {
        return dataColumns;
    }


    //region Set value

    /**
     * Set field value at specified index
     *
     * @param index column index
     * @param value field value
     * @throws Exception exception when index is invalid of unsupported value type has been provided
     */
    public void setFieldValueAtIndex(int index, Object value) throws Exception
    {
        // Always validates the index.
        this.setFieldValueAtIndex(index, value, true);
    }


    /**
     * Set field value at specified index
     *
     * @param index         column index
     * @param value         field value
     * @param verifyIndex   specifies whether the index is validated first
     * @throws Exception exception when index is invalid of unsupported value type has been provided
     */
    public void setFieldValueAtIndex(int index, Object value, boolean verifyIndex) throws Exception {

        // Verify index validity
        if (verifyIndex)
        {
            // The failure is logged and rethrown wrapped, so the new exception's message is the
            // cause's toString().
            try {
                this.dataColumns.columnIndexIsValid(index);
            }
            catch (Exception cEx)
            {
                Log.e("SwingMobile", "[SwingDataRow]{setFieldValueAtIndex} " + cEx.getMessage());
                throw new Exception(cEx);
            }
        }

        // Save value 
        if (value == null) // DbNull value case
        {
            // Null is stored for any column type without a type check.
            rowValues[index] = null;
        }
        else {
            // columnAtIndex validates the index again, so non-null values are checked even when
            // verifyIndex is false.
            SwingDataColumn column = this.dataColumns.columnAtIndex(index);
            // Blob columns accept only byte[], stored by reference, or base64 text, which is
            // decoded here. Any other type throws.
            if (column.getColumnDataType() == SwingDbDataType.Blob) // Blob value case
            {
                if (value.getClass() == byte[].class) {
                    // Update row data column
                    this.rowValues[index] = value;
                }
                else if (value.getClass() == String.class)
                {
                    // Update row data column
                    this.rowValues[index] = SwingConvert.base64StringToData((String) value);
                }
                else {
                    String errMess = "[DataRow]{setFieldValueAtIndex} : Invalid value data type, column type is of type blob.";
                    Log.e("SwingMobile", errMess);
                    throw new Exception(errMess);
                }
            }
            else if (value.getClass() == String.class) // String value case
            {
                // Empty text is stored as null, so a field set to "" reads back as null.
                String valueStr = (String) value;
                if (!valueStr.isEmpty())
                {
                    this.rowValues[index] = SwingConvert.uncleanCSV(valueStr);
                }
                else this.rowValues[index] = null;

            }
            else if (value.getClass() == Date.class) // Date value case
            {
                // Dates are stored as text, so they read back through the string-based getters.
                this.rowValues[index] = SwingConvert.dateTimeToString((Date) value);
            }
            else { // Non supported value data type case...
                // Types are matched with getClass(), so boxed numbers and Date subclasses such as
                // java.sql.Timestamp end here. Pass numbers through the typed overloads.
                String errMess = "[DataRow]{setFieldValueAtIndex} : Unsupported value data type" 
                        + "\nData type of provided object is not supported. Supported objects : DbNull, String, DateTime, Blob";
                Log.e("SwingMobile", errMess);
                throw new Exception(errMess);
            }
        }
    }

    /**
     * Sets the value of the field as the specified value
     *
     * @param columnName Name of column whose value of the field is to be set to specified value
     * @param value      New value
     * @throws Exception when column name is unknown or value type is unsupported
     */
    public void setFieldValueByName(String columnName, Object value) throws Exception 
    {
        this.setFieldValueAtIndex(this.dataColumns.columnIndexByName(columnName), value);
    }

    public void setFieldNullByName(String columnName) throws Exception 
    {
        this.setFieldValueAtIndex(this.dataColumns.columnIndexByName(columnName), null);
    }

    /**
     * The numeric and boolean overloads convert to text first because the generic setter rejects
     * boxed types.
     */
    public void setFieldValueByName(String columnName, int intValue) throws Exception 
    {
        this.setFieldValueAtIndex(this.dataColumns.columnIndexByName(columnName), SwingConvert.integerToString(intValue));
    }

    public void setFieldValuebyName(String columnName, double doubleValue) throws Exception 
    {
        this.setFieldValueAtIndex(this.dataColumns.columnIndexByName(columnName), SwingConvert.doubleToString(doubleValue));
    }

    public void setFieldValueByName(String columnName, double doubleValue) throws Exception 
    {
        this.setFieldValuebyName(columnName, doubleValue);
    }

    public void setFieldValueByName(String columnName, boolean boolValue) throws Exception 
    {
        this.setFieldValueAtIndex(this.dataColumns.columnIndexByName(columnName), SwingConvert.booleanToString(boolValue));
    }

    public void setFieldValueByName(String columnName, String stringValue) throws Exception 
    {
        this.setFieldValueAtIndex(this.dataColumns.columnIndexByName(columnName), stringValue);
    }

    public void setFieldValueByName(String columnName, Date dateValue) throws Exception 
    {
        this.setFieldValueAtIndex(this.dataColumns.columnIndexByName(columnName), dateValue);
    }

    public void setFieldValueByName(String columnName, byte[] blobData) throws Exception 
    {
        this.setFieldValueAtIndex(this.dataColumns.columnIndexByName(columnName), blobData);
    }

    //endregion


    //region Get value as string

    /**
     * Get string value of field at specified column's index
     *
     * @param index column index
     * @return text string of value
     * @throws Exception throw exception if index is not valid
     */
    public String fieldValueAsStringAtIndex(int index) throws Exception
    {
        return this.fieldValueAsStringAtIndex(index, false);
    }

    /**
     * Get string value of field at specified column's index
     *
     * @param index  column index
     * @param useHex specify whether use hexadecimal when binary data
     * @return text string of value
     * @throws Exception throw exception if index is not valid
     */
    public String fieldValueAsStringAtIndex(int index, boolean useHex) throws Exception
    {
        String stringValue;
        stringValue = this._fieldValueAsStringAtIndex(index, useHex);

        String result = null;
        if (stringValue == null)
        {
            result = null;
        }
        else {
            result = stringValue;
        }
        return result;
    }


    /**
     * Get string field value at specified column's index
     *
     * @param index column index
     * @return Text string of value or null if the value is empty
     * @throws Exception throws an exception if index is not valid
     */
    private String _fieldValueAsStringAtIndex(int index) throws Exception
    {
        return this._fieldValueAsStringAtIndex(index, false);
    }


    /**
     * Get string field value at specified column's index
     *
     * @param index  column index
     * @param useHex Specifies if return result is in hex
     * @return Text string of value or null if the value is empty
     * @throws Exception throws an exception if index is not valid
     */
    private String _fieldValueAsStringAtIndex(int index, boolean useHex) throws Exception
    {
        Object valueObject = this.rowValues[index];

        if (!this.dataColumns.columnIndexIsValid(index))
        {
            String errMsg = "DataRow.fieldValueAsStringByName : Index out of range exception\nIndex " 
                    + SwingConvert.integerToString(index) + " is invalid. Maximum index is " 
                    + SwingConvert.integerToString(dataColumns.size() - 1);
            Log.e("SwingMobile", "[SwingDataRow]{_fieldValueAsStringAtIndex} " + errMsg);
            throw new Exception(errMsg);
        }
        else
        {
            String result;
            if (valueObject instanceof byte[])
            {
                // Binary data is always base64 on V4, otherwise hexadecimal when requested
                if (SwingMobileApplication.swingV4)
                    result = SwingConvert.dataToBase64String((byte[]) valueObject);
                else
                    result = ((useHex) ? SwingConvert.dataToHexaString((byte[]) valueObject, true) : SwingConvert.dataToBase64String((byte[]) valueObject));
            }
            else
            {
                // Non-binary values are always String or null here, since the setters store
                // nothing else.
                result = (String) valueObject;
            }
            return result;
        }
    }

    /**
     * Get string field value of the first column, or the row hash code if it is null
     *
     * @return Text string of the primary key
     */
    public String uniSearchGetPrimaryKey() throws Exception
    {
        // Column 0 serves as the key. With no value there, Object's identity hash is used, which
        // identifies only this instance during this run.
        String pk = this._fieldValueAsStringAtIndex(0);
        if (pk == null)
        {
            pk = Integer.toString(this.hashCode());
        }
        return pk;
    }


    /**
     * Get string field value for a specified column name
     *
     * @param columnName Column name
     * @return Text string value or null if value is empty or column name is unknown
     */
    public String fieldValueAsStringByName(String columnName) throws RuntimeException
    {
        // Any error, an unknown column included, is printed and turned into null. A null result
        // therefore does not tell a missing column from a null value.
        try
        {
            return this.fieldValueAsStringAtIndex(this.dataColumns.columnIndexByName(columnName));
        }
        catch (Exception cEx)
        {
            cEx.printStackTrace();
        }

        return null;
    }

    /**
     * Get string field value for a specified column name
     *
     * @param columnName   Name of column
     * @param defaultValue default value if value of current column is null
     * @return string value, or default value if value is null
     */
    public String fieldValueAsStringByName(String columnName, String defaultValue) {

        String value;
        // fieldIsNullByName reports true for an unknown column, so the default is returned then
        // too. The same holds for the other default-value getters.
        if (this.fieldIsNullByName(columnName))
        {
            value = defaultValue;
        }
        else
        {
            value = this.fieldValueAsStringByName(columnName);
        }
        return value;
    }

    //endregion


    //region Get value as numeric

    /**
     * Get field value as numeric for a specified column name
     *
     * @param columnName Column name
     * @return Integer value
     * @throws Exception when value can't be cast to numeric
     */
    public int fieldValueAsIntegerByName(String columnName) throws Exception
    {
        return SwingConvert.stringToInteger(this._fieldValueAsStringAtIndex(this.dataColumns.columnIndexByName(columnName)));
    }

    /**
     * Get field value as long for a specified column name
     *
     * @param columnName Column name
     * @return Long value, or 0 if value is null
     * @throws Exception If col index is not defined or value can't be cast to numeric
     */
    public long fieldValueAsLongByName(String columnName) throws Exception {
        int colIndex = this.dataColumns.columnIndexByName(columnName);
        if (!this.dataColumns.columnIndexIsValid(colIndex))
        {
            String errMsg = "DataRow.fieldValueAsLongByName : Index out of range exception\nIndex " 
                    + SwingConvert.integerToString(colIndex) + " is invalid. Maximum index is " 
                    + SwingConvert.integerToString(this.dataColumns.size() - 1);
            Log.e("SwingMobile", "[SwingDataRow]{fieldValueAsLongByName} " + errMsg);
            throw new Exception(errMsg);
        }

        Object value = this.rowValues[colIndex];
        long resValue = 0;
        if (value != null )
        {
            // Parsed from the stored text with Long.valueOf, so a decimal such as "1.5" throws
            // NumberFormatException.
            resValue = Long.valueOf(value.toString());
        }

        return resValue;
    }

    /**
     * Get field value as numeric for a specified column name
     *
     * @param columnName   Name of column
     * @param defaultValue default value if value of current column is null
     * @return numeric value, or default value if value is null
     * @throws Exception when value can't be cast to numeric
     */
    public int fieldValueAsIntegerByName(String columnName, int defaultValue) throws Exception
    {

        int value;
        // Null value or unknown column gives the default.
        if (this.fieldIsNullByName(columnName))
        {
            value = defaultValue;
        }
        else
        {
            value = this.fieldValueAsIntegerByName(columnName);
        }

        return value;
    }

    /**
     * Get field value as double for a specified column name
     *
     * @param columnName Column name
     * @return Double value
     * @throws Exception when value can't be cast to numeric
     */
    public Double fieldValueAsDoubleByName(String columnName) throws Exception
    {
        return SwingConvert.stringToDouble(this._fieldValueAsStringAtIndex(this.dataColumns.columnIndexByName(columnName)));
    }

    /**
     * Get field value as double for a specified column index
     *
     * @param colIndex Column index
     * @return Double value
     * @throws Exception when value can't be cast to numeric
     */
    public Double fieldValueAsDoubleAtIndex(int colIndex) throws Exception
    {
        return SwingConvert.stringToDouble(this._fieldValueAsStringAtIndex(colIndex));
    }


    /**
     * Get field value as double for a specified column name
     *
     * @param columnName   Name of column
     * @param defaultValue default value if value of current column is null
     * @return numeric value, or default value if value is null
     * @throws Exception when value can't be cast to numeric
     */
    public double fieldValueAsDoubleByName(String columnName, double defaultValue) throws Exception
    {
        double value;
        if (this.fieldIsNullByName(columnName))
        {
            value = defaultValue;
        }
        else
        {
            value = this.fieldValueAsDoubleByName(columnName);
        }

        return value;
    }

    //endregion


    //region Get value as boolean

    /**
     * Get field value as boolean for a specified column name
     *
     * @param columnName Column name
     * @return Boolean value
     * @throws Exception when value can't be cast to boolean
     */
    public boolean fieldValueAsBooleanByName(String columnName) throws Exception {
        
        String textValue = _fieldValueAsStringAtIndex(this.dataColumns.columnIndexByName(columnName));
        return SwingConvert.stringToBoolean(textValue);
    }

    /**
     * Get field value as boolean for a specified column name
     *
     * @param columnName   Name of column
     * @param defaultValue default value if value of current column is null
     * @return boolean value, or default value if value is null
     * @throws Exception when value can't be cast to boolean
     */
    public boolean fieldValueAsBooleanByName(String columnName, boolean defaultValue) throws Exception
    {

        boolean value;
        if (this.fieldIsNullByName(columnName))
        {
            value = defaultValue;
        }
        else
        {
            value = this.fieldValueAsBooleanByName(columnName);
        }

        return value;
    }

    //endregion


    //region Get value as date

    /**
     * Get field value as datetime for a specified column name
     *
     * @param columnName Column name
     * @return DataTime value
     * @throws Exception when value can't be cast to date
     */
    public Date fieldValueAsDateTimeByName(String columnName) throws Exception {

        String dateTimeAsString = this._fieldValueAsStringAtIndex(this.dataColumns.columnIndexByName(columnName));
        return SwingConvert.stringToDateTime(dateTimeAsString);
    }
    
    /**
     * Get field value as LocalDateTime for a specified column name
     *
     * @param columnName Column name
     * @return LocalDateTime value
     * @throws Exception when value can't be parsed
     */
    public LocalDateTime fieldValueAsLocalDateTimeByName(String columnName) throws Exception {

        String dateTimeAsString = this._fieldValueAsStringAtIndex(this.dataColumns.columnIndexByName(columnName));
        LocalDateTime time = null;
        // Null or empty text yields null.
        if (dateTimeAsString != null && !dateTimeAsString.isEmpty())
        {
            // Ten characters is taken as a date-only value (yyyy-MM-dd) and placed at midnight.
            if(dateTimeAsString.length()== 10) // DATEONLY
            {
                LocalDate localDate = LocalDate.parse(dateTimeAsString);
                time = LocalDateTime.of(localDate, LocalTime.MIDNIGHT);
            }
            else{
                // A space separator, as in yyyy-MM-dd HH:mm:ss, is replaced by the ISO 'T' that
                // LocalDateTime.parse expects.
                if(dateTimeAsString.contains(" "))
                    dateTimeAsString = dateTimeAsString.replace(" ", "T");
                time = LocalDateTime.parse(dateTimeAsString);
            }
        }
        return time;
    }
    //endregion


    //region Get value as binary

    /**
     * Get field value as binary for a specified column index
     *
     * @param index Column index
     * @return Binary value
     * @throws Exception when index is invalid or column type is not blob
     */
    public byte[] fieldValueAsBlobAtIndex(int index) throws Exception
    {
        if (!this.dataColumns.columnIndexIsValid(index))
        {
            String errMessage = "[DataRow]{fieldValueAsBlobAtIndex} Index out of range exception, index " 
                    + index +" is invalid. Maximum index is " + (this.dataColumns.size() - 1);
            throw new Exception(errMessage);
        }

        SwingDataColumn column = this.dataColumns.columnAtIndex(index);
        // Non-blob columns throw even when their value is null.
        if (column.getColumnDataType() != SwingDbDataType.Blob)
        {
            throw new Exception("[DataRow]{fieldValueAsBlobAtIndex} Invalid column data type, column type is not of type blob.");
        }

        // Returns the stored array itself, or null. Changes made to it alter the row.
        return (byte[]) this.rowValues[index];
    }

    /**
     * Get field value as binary for a specified column name
     *
     * @param columnName Column name
     * @return Binary value
     * @throws Exception when column is unknown or column type is not blob
     */
    public byte[] fieldValueAsBlobByName(String columnName) throws Exception
    {
        return this.fieldValueAsBlobAtIndex(this.dataColumns.columnIndexByName(columnName));
    }

    /**
     * Get field value as binary for a specified column name
     *
     * @param columnName   Name of column
     * @param defaultValue default value if value of current column is null
     * @return binary value, or default value if value is null
     * @throws Exception when column type is not blob
     */
    public byte[] fieldValueAsBlobByName(String columnName, byte[] defaultValue) throws Exception
    {
        byte[] value;
        if (this.fieldIsNullByName(columnName))
        {
            value = defaultValue;
        }
        else
        {
            value = this.fieldValueAsBlobByName(columnName);
        }

        return value;
    }

    //endregion


    //region Boolean functions

    /**
     * Indicates if value of provided column index is null
     *
     * @param index Column index
     * @return Boolean value indicating if value of field at provided column index is null
     * @throws Exception Exceptions when index is invalid
     */
    public boolean fieldIsNullAtIndex(int index) throws Exception {

        // Column index validation
        if (index >= this.rowValues.length)
        {
            // The bound is this row's array length, which can be shorter than the current column
            // count.
            String errMsg = "DataRow.fieldValueAsBlobByName : Index out of range exception\nIndex " 
                    + SwingConvert.integerToString(index) + " is invalid. Maximum index is " 
                    + SwingConvert.integerToString(this.dataColumns.size() - 1);
            Log.e("SwingMobile", "[SwingDataRow]{fieldIsNullAtIndex} " + errMsg);
            throw new Exception(errMsg);
        }
        return (this.rowValues[index] == null);
    }

    /**
     * Indicates if value of provided column name is null
     *
     * @param columnName Column name
     * @return Boolean value indicating if value of field at provided column index is null
     */
    public boolean fieldIsNullByName(String columnName) throws RuntimeException {

        try
        {
            // An unknown column name is printed and reported as null (true).
            return this.fieldIsNullAtIndex(this.dataColumns.columnIndexByName(columnName));
        }
        catch (Exception cEx)
        {
            cEx.printStackTrace();
        }
        return true;
    }

    //endregion


    //region To english string

    /**
     * Provides english and readable information about current data row
     * @return String object that provides informations about the data row
     */
    public String getDescription () {

        SwingStringEx s = new SwingStringEx(">> SwingDataRow :\r\n");
        s.innerAppend("  rowStatus = " + this.rowStatus + "\r\n");
        s.innerAppend("\r\n");
        s.innerAppend("  " + "rowValues :" +"\r\n" + "  " );
        // Values print through toString, so a byte[] shows as an array reference, not its content.
        for (Object rowValue : this.rowValues) {
            s.innerAppend(rowValue + ", ");
        }
        s.innerAppend("\r\n" + "\r\n");
        s.innerAppend("  " + "dataColumns :" + "\r\n");
        for (SwingDataColumn col : this.dataColumns) {
            s.innerAppend("  " + col.toString());
        }
        return s.getText().toString();
    }

    @Override
    public String toString()
    {
        try
        {
            // Falls back to the default Object text if building the description throws.
            return this.getDescription();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return super.toString();
        }
    }

    //endregion
}
