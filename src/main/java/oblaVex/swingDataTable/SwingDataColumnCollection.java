package oblaVex.swingDataTable;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingUtils.SwingConvert;

/**
 * Represents a collection of DataColumn objects.
 */
public class SwingDataColumnCollection extends ArrayList<SwingDataColumn>{


    //region Members

    /**
     * Serial number ID
     */
    private static final long serialVersionUID = -807658233515629320L;

    /**
     * Dictionary of column indexes
     */
    private Hashtable<String, Integer> dictColIndex;

    //endregion


    //region Constructor

    /**
     * Initializes new instance of class DataColumnCollection
     */
    public SwingDataColumnCollection()
    {
    }

    //endregion


    //region Add column

    /**
     * Adds new data column to this DataColumnCollection
     * @param columnName Column name
     * @param columnDataType Column data type
     * @return The new data column
     */
    public SwingDataColumn addColumnWithName(String columnName, SwingDbDataType columnDataType)
    {
        // size() is read before the add, so it equals the new column's zero-based position.
        SwingDataColumn newColumn = new SwingDataColumn(columnName, columnDataType);
        newColumn.setColumnIndex(this.size());
        // Update dictionary of column indexes
        if (this.dictColIndex != null)
        {
            // The index dictionary is built lazily. While it is null nothing is recorded here, and
            // the first lookup builds it from the whole list.
            if (!this.dictColIndex.containsKey(columnName))
            {
                // Keys are stored lowercase so that lookups ignore case.
                this.dictColIndex.put(columnName.toLowerCase(), this.size());
            }
        }
        this.add(newColumn);
        return newColumn;
    }

    //endregion


    //region Get column

    /**
     * Obtains the column index for the column whose name is provided
     * @param columnName Column name
     * @return The 0-based column index
     */
    public int columnIndexByName(String columnName) throws Exception
    {
        // Built on first lookup. Columns added afterwards are recorded by addColumnWithName.
        if (this.dictColIndex == null)
        {
            this.dictColIndex = this.dictColIndexInit();
        }
        Integer colIndex = null;

        // A null name throws NullPointerException from toLowerCase.
        colIndex = this.dictColIndex.get(columnName.toLowerCase());

        if (colIndex == null)
        {
            String errMsg = "DataColumnCollection.columnIndexByName : Column name does not exist: " + columnName;
            throw new Exception(errMsg);
        }
        return colIndex;
    }



    /**
     * Determines whether a specified column name can be used to index the collection
     * @param columnName Column name to be tested
     * @return true if specified column name can be used to index the collection; otherwise, false.
     */
    public boolean columnNameIsValid(String columnName)
    {
        if (this.dictColIndex == null)
        {
            this.dictColIndex = this.dictColIndexInit();
        }
        Integer colIndex = null;

        colIndex = this.dictColIndex.get(columnName.toLowerCase());
        return colIndex != null;
    }

    /**
     * Obtains column at provided index
     * @param columnIndex The zero-based index of the column to retrieve
     * @return The column.
     */
    public SwingDataColumn columnAtIndex(int columnIndex) throws Exception
    {
        if (! this.columnIndexIsValid(columnIndex))
        {
            String errMsg = "DataColumnCollection.columnAtIndex : Index out of range exception\nColumn index " 
                    + SwingConvert.integerToString(columnIndex) + " is invalid. Maximum column index is " 
                    + SwingConvert.integerToString(this.size() - 1);
            Log.e("SwingMobile", "[SwingDataColumnCollection]{columnAtIndex} " + errMsg);
            throw new Exception(errMsg);
        }
        return this.get(columnIndex);
    }

    /**
     * Obtains the column object for the column whose name is provided.
     * @param columnName Column name
     * @return The column object.
     */
    public SwingDataColumn columnWithName(String columnName) throws Exception
    {
        if (!this.columnNameIsValid(columnName)) {
            String errMsg = "DataColumnCollection.columnWithName : Column name does not exist\nUnknown column name : " + columnName;
            Log.e("SwingMobile", "[SwingDataColumnCollection]{columnWithName} " + errMsg);
            throw new Exception(errMsg);
        }
        return this.get(columnIndexByName(columnName));
    }

    /**
     * Indicates if provided column index is valid
     * @param columnIndex Column index to be tested
     * @return True if index is valid; otherwise an exception is thrown.
     */
    public boolean columnIndexIsValid(int columnIndex) throws Exception
    {
        // Returns true or throws; it never returns false. With no columns the reported maximum
        // index is -1.
        if (columnIndex >= this.size())
        {
            String errMsg = "DataColumnCollection.columnAtIndex : Index out of range exception\nColumn index " 
                    + SwingConvert.integerToString(columnIndex) + " is invalid. Maximum column index is " 
                    + SwingConvert.integerToString(this.size() - 1);
            Log.e("SwingMobile", "[SwingDataColumnCollection]{columnIndexIsValid} " + errMsg);
            throw new Exception(errMsg);
        }
        return true;
    }

    //endregion


    //region Internals

    /**
     * Initializes dictionary of column indexes
     * @return Dictionary of column indexes
     */
    private Hashtable<String, Integer> dictColIndexInit()
    {
        int count = this.size();
        Hashtable<String, Integer> dictColIndex = new Hashtable<String, Integer>(count);

        // Walks backwards so that when names repeat ignoring case, the lowest index wins. For
        // example, "ID" at 0 and "id" at 1 put id→1, then id→0.
        for (int i = count - 1; i >= 0; --i) {
            dictColIndex.put(this.get(i).getColumnName().toLowerCase(), i);
        }
        return dictColIndex;
    }

    //endregion
}
