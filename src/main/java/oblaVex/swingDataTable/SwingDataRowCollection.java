/*
 * Holds the rows of one table with the column collection they share, and tracks row status: rows
 * added through either add overload are marked New, and updateRow marks a row Updated. get returns
 * null instead of throwing for an index at or past the end. sortByColumn finds the column's index
 * by name in dataColumns, picks a text or numeric comparator from the column's data type, and
 * sorts the list in place.
 */
package oblaVex.swingDataTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

import oblaVex.swingDataType.SwingDbDataType;

public class SwingDataRowCollection extends ArrayList<SwingDataRow> {

    /**
     * Serial number ID
     */
    private static final long serialVersionUID = -7126313971022810622L;


    /**
     * Rows are not checked against these columns; they are only used to look up the sort column's
     * index.
     */
    public SwingDataRowCollection(SwingDataColumnCollection dataColumns) {
        this.dataColumns = dataColumns;
    }

    public SwingDataColumnCollection dataColumns;

    /**
     * Overwrites any earlier status, so a row re-added after updateRow is New again.
     */
    @Override
    public boolean add(SwingDataRow swingDataRow) {
        swingDataRow.rowStatus = DataRowStatus.New;
        return super.add(swingDataRow);
    }

    @Override
    public void add(int index, SwingDataRow swingDataRow) {
        swingDataRow.rowStatus = DataRowStatus.New;
        super.add(index, swingDataRow);
    }

    /**
     * Only the status changes; the row is not looked up in this collection, so any row can be
     * marked.
     */
    public void updateRow(SwingDataRow swingDataRow) {
        swingDataRow.rowStatus = DataRowStatus.Updated;
    }

    @Override
    public SwingDataRow remove(int index) {
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        return super.remove(o);
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public SwingDataRow get(int index) {
        SwingDataRow r = null;
        // With size 3, get(3) returns null, but get(-1) still reaches ArrayList.get and throws
        // IndexOutOfBoundsException.
        if(index < this.size())
            r = super.get(index);
        return r;
    }

    /**
     * Sort the rows by having regard to column's data type. The sort is on ascending order if asc is true, and descending order otherwise.
     *
     * @param column The column.
     * @param asc    True to sort ascending, false to sort descending.
     */
    public void sortByColumn(SwingDataColumn column, final boolean asc) {

        // Stays null for column types other than Varchar, DateTime, Double and Integer, and then
        // the order is left unchanged.
        Comparator<SwingDataRow> comparator = null;
        try {
            // searching of column's index
            int columnIndex = dataColumns.columnIndexByName(column.getColumnName());

            // DateTime values are compared as their stored text, not as parsed dates.
            if (column.getColumnDataType() == SwingDbDataType.Varchar || column.getColumnDataType() == SwingDbDataType.DateTime) {
                // comparator for string
                comparator = new Comparator<SwingDataRow>() {
                    @Override
                    public int compare(SwingDataRow row1, SwingDataRow row2) {
                        // checking if string is null or empty, then put it at the first row
                        String firstString = null, secondString = null;

                        // get both strings
                        try {
                            // If a read throws, the value stays null and so counts as blank below.
                            firstString = row1.fieldValueAsStringAtIndex(columnIndex);
                            secondString = row2.fieldValueAsStringAtIndex(columnIndex);
                        } catch (Exception cEx) {
                            cEx.printStackTrace();
                        }

                        // Null, empty or whitespace-only values come first in ascending order, and
                        // two blank values compare equal.
                        if (StringUtils.isBlank(firstString) && StringUtils.isBlank(secondString))
                            return 0;
                        else if (StringUtils.isBlank(firstString))
                            return -1;
                        else if (StringUtils.isBlank(secondString))
                            return 1;

                        // Case-sensitive code-unit order, so "Zebra" sorts before "apple".
                        return firstString.compareTo(secondString);
                    }
                };
            } else if (column.getColumnDataType() == SwingDbDataType.Double || column.getColumnDataType() == SwingDbDataType.Integer) {
                // comparator for numeric
                comparator = new Comparator<SwingDataRow>() {
                    @Override
                    public int compare(SwingDataRow row1, SwingDataRow row2) {

                        // checking if string is null or empty, then put it at the first row
                        String firstValue = null, secondValue = null;

                        // get both strings
                        try {
                            // Read as text first so blank values are placed before any parsing is
                            // tried.
                            firstValue = row1.fieldValueAsStringAtIndex(columnIndex);
                            secondValue = row2.fieldValueAsStringAtIndex(columnIndex);
                        } catch (Exception cEx) {
                            cEx.printStackTrace();
                        }

                        if (StringUtils.isBlank(firstValue) && StringUtils.isBlank(secondValue))
                            return 0;
                        else if (StringUtils.isBlank(firstValue))
                            return -1;
                        else if (StringUtils.isBlank(secondValue))
                            return 1;

                        double fVal, sVal;

                        // get both numeric values
                        try {
                            // A value that fails to parse makes the pair compare equal instead of
                            // aborting the sort.
                            fVal = row1.fieldValueAsDoubleAtIndex(columnIndex);
                            sVal = row2.fieldValueAsDoubleAtIndex(columnIndex);
                        } catch (Exception cEx) {
                            cEx.printStackTrace();
                            return 0;
                        }

                        // Numeric order: "10" against "9" gives 1 here, where text order would
                        // give -1.
                        if (fVal < sVal)
                            return -1;
                        else if (fVal > sVal)
                            return 1;

                        return 0;
                    }
                };
            }

            // reverseOrder reverses the whole comparator, so in descending order blank values end
            // up last; Collections.sort is stable, so equal rows keep their relative order.
            if (comparator != null) {
                // specify if result should be ascending or descending
                if (!asc)
                    Collections.sort(this, Collections.reverseOrder(comparator));
                else
                    Collections.sort(this, comparator);
            }
        } catch (Exception e) {
            // An unknown column name lands here, and the rows are left in their current order.
            e.printStackTrace();
        }
    }
}
