/*
 * Holds a named in-memory table made of a column collection, a row collection built over those
 * same columns, and an optional collection of deleted rows. Rows are made with newRow and join the
 * table only through addRow. When tracking is on, deleteRow also keeps a reference to the removed
 * row. The key lookups treat the field at column index 0 as the primary key and compare it as
 * text. translateLngPrefix rewrites field values in place through SwingLanguage.
 */
package oblaVex.swingDataTable;

import android.util.Log;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUtils.SwingConvert;

public class SwingDataTable {
    private String tableName;
    public SwingDataColumnCollection columns;
    public SwingDataRowCollection rows;
    /**
     * Stays null until the first deleteRow call made while enableDeletedRow is set, so readers
     * must check for null.
     */
    public SwingDataRowCollection deletedRows;
    public boolean enableDeletedRow;

    public String getTableName(){
        return tableName;
    }

    /**
     * Defaults to the table name SwingDataName, with deleted-row tracking off.
     */
    public SwingDataTable(){
        this("SwingDataName");
    }

    public SwingDataTable(String pTableName){
        this(pTableName, false);
    }

    public SwingDataTable(String pTableName, boolean pEnableDeletedRow){
        tableName = pTableName;
        columns = new SwingDataColumnCollection();
        rows = new SwingDataRowCollection(columns);
        enableDeletedRow = pEnableDeletedRow;
    }

    /**
     * The row shares this table's column collection and is marked New, but it is not stored; call
     * addRow to add it.
     */
    public SwingDataRow newRow(){
        SwingDataRow xRow = new SwingDataRow(columns);
        xRow.rowStatus = DataRowStatus.New;
        return  xRow;
    }

    public void addRow(SwingDataRow pRow){
      rows.add(pRow);
    }

    public void updateRow(SwingDataRow pRow){
        rows.updateRow(pRow);
    }

    /**
     * With tracking on, the row is added to deletedRows before it is removed from rows; with
     * tracking off it is only removed.
     */
    public void deleteRow(SwingDataRow pRow){
        if(enableDeletedRow){
            if(deletedRows == null){
                deletedRows = new SwingDataRowCollection(columns);
            }
            deletedRows.add(pRow);
        }
        rows.remove(pRow);
    }

    public void clearRows(){
        rows.clear();
    }

    /**
     * Returns the first row in order whose index-0 field is non-null and whose text equals
     * pPrimaryKey. Returns null when nothing matches, when there are no rows or columns, or when
     * an exception is caught and printed. A null key makes contentEquals throw, so it also yields
     * null.
     */
    public SwingDataRow rowWithPrimaryKey(String pPrimaryKey){
        SwingDataRow xRow = null;
        try {
            if((rows != null)&&(rows.size() > 0)&&(columns != null)&&(columns.size() > 0)) {
                for (SwingDataRow tmpRow : rows) {
                    if (tmpRow.fieldIsNullAtIndex(0) == false) {
                        if (tmpRow.fieldValueAsStringAtIndex(0).contentEquals(pPrimaryKey)) {
                            xRow = tmpRow;
                            break;
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return xRow;
    }

    /**
     * Same scan as rowWithPrimaryKey, but a row whose index-0 field is null is matched by the
     * decimal text of its hashCode instead, so a row whose hashCode is 12345 is found with the key
     * 12345.
     */
    public SwingDataRow uniSearchRowWithPrimaryKey(String pPrimaryKey){
        SwingDataRow xRow = null;
        try {
            if((rows != null)&&(rows.size() > 0)&&(columns != null)&&(columns.size() > 0)) {
                for (SwingDataRow tmpRow : rows) {
                    boolean lIsNull = tmpRow.fieldIsNullAtIndex(0);
                    if(((lIsNull == false) && (tmpRow.fieldValueAsStringAtIndex(0).contentEquals(pPrimaryKey)))||
                       ((lIsNull == true) && (Integer.toString(tmpRow.hashCode()).contentEquals(pPrimaryKey)))){
                        xRow = tmpRow;
                        break;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return xRow;
    }

    public void sortRows(SwingDataColumn pColumn, boolean pAsc){
        rows.sortByColumn(pColumn, pAsc);
    }

    /**
     * Returns the zero-based position of the first row matched as in rowWithPrimaryKey, or -1 when
     * none matches or an exception is caught.
     */
    public int rowIndexWithPrimaryKey(String pPrimaryKey){
        int xIndex = -1;
        try {
            int lCurrentIndex = 0;
            if((rows != null)&&(rows.size() > 0)&&(columns != null)&&(columns.size() > 0)) {
                for (SwingDataRow tmpRow : rows) {
                    if (tmpRow.fieldIsNullAtIndex(0) == false) {
                        if (tmpRow.fieldValueAsStringAtIndex(0).contentEquals(pPrimaryKey)) {
                            xIndex = lCurrentIndex;
                            break;
                        }
                    }
                    // The counter advances only after a miss, so the index stored on a match is
                    // that row's own position.
                    lCurrentIndex++;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return xIndex;
    }

    /**
     * Index counterpart of uniSearchRowWithPrimaryKey, with the same hashCode fallback for null
     * keys; returns -1 when nothing matches.
     */
    public int uniSearchRowIndexWithPrimaryKey(String pPrimaryKey){
        int xIndex = -1;
        try {
            int lCurrentIndex = 0;
            if((rows != null)&&(rows.size() > 0)&&(columns != null)&&(columns.size() > 0)) {
                for (SwingDataRow tmpRow : rows) {
                    boolean lIsNull = tmpRow.fieldIsNullAtIndex(0);
                    if(((lIsNull == false) && (tmpRow.fieldValueAsStringAtIndex(0).contentEquals(pPrimaryKey)))||
                        ((lIsNull == true) && (Integer.toString(tmpRow.hashCode()).contentEquals(pPrimaryKey)))){
                        xIndex = lCurrentIndex;
                        break;
                    }
                    lCurrentIndex++;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return xIndex;
    }

    public SwingDataRow firstRow(){
        if(rows.size() > 0){
            return rows.get(0);
        }
        return null;
    }

    /**
     * For each column whose name SwingLanguage flags, the name is split at the pipe. With exactly
     * two parts, the right part is the language code; otherwise the current language is used. The
     * left part is split at colons, and with three parts the third names a column whose value is
     * passed to the translation. For a column named x:y:z|fr, each row's value is translated to fr
     * using that row's z field and written back into the same column.
     */
    public void translateLngPrefix(){
        for(SwingDataColumn tmpColumn : columns){
            String tmpColumnName = tmpColumn.getColumnName();
            int tmpColumnIndex = tmpColumn.getColumnIndex();
            if(SwingLanguage.getInstance().containLngToTranslate(tmpColumnName)) {
               String[] tmpSplitColumnName = tmpColumnName.split("\\|");
               String tmpCodeLanguage = "";
               if(tmpSplitColumnName.length == 2){
                   tmpCodeLanguage = tmpSplitColumnName[1];
               }
               if((tmpCodeLanguage == null)||(tmpCodeLanguage.isEmpty())){
                   tmpCodeLanguage = SwingLanguage.getInstance().getCodeLanguage();
               }
               String[] tmpColumnTranslator = tmpSplitColumnName[0].split(":");
               for(SwingDataRow tmpRow : rows){
                   // Exceptions are caught per row, so one failing row does not stop the others
                   // from being translated.
                   try{
                       String tmpTranslatedValue;
                       if(tmpColumnTranslator.length == 3){
                           String tmpTranslator = tmpRow.fieldValueAsStringByName(tmpColumnTranslator[2]);
                           tmpTranslatedValue = SwingLanguage.getInstance().getTextWithSpecificCodeLanguage(tmpRow.fieldValueAsStringAtIndex(tmpColumnIndex), tmpTranslator, tmpCodeLanguage);
                       }else{
                           tmpTranslatedValue = SwingLanguage.getInstance().getTextWithSpecificCodeLanguage(tmpRow.fieldValueAsStringAtIndex(tmpColumnIndex), tmpCodeLanguage);
                       }
                       tmpRow.setFieldValueAtIndex(tmpColumnIndex, tmpTranslatedValue, false);
                   }catch (Exception ex){
                       ex.printStackTrace();
                   }
               }
            }
        }
    }

    /**
     * Builds a newline-separated dump: the table name and counts, then each column with its index,
     * name and the ordinal of its data type, then every field of every row.
     */
    public String description(){
        StringBuilder xDes = new StringBuilder("");
        String lRetCHR = "\n";
        xDes.append("Table name : " + tableName + lRetCHR);
        xDes.append("Columns count : " + SwingConvert.integerToString(columns.size()) + lRetCHR);
        xDes.append("Rows count : " + SwingConvert.integerToString(rows.size()) + lRetCHR);
        for(SwingDataColumn tmpColumn : columns){
            xDes.append("Column " + SwingConvert.integerToString(tmpColumn.getColumnIndex()) +  " : " + tmpColumn.getColumnName() + " (Type " + SwingConvert.integerToString(tmpColumn.getColumnDataType().ordinal()) + ")" + lRetCHR);
        }
        for(SwingDataRow tmpRow : rows){
            xDes.append(">> Row :" + lRetCHR);
            for(SwingDataColumn tmpColumn : columns){
                try {
                    xDes.append("Column " + tmpColumn.getColumnName() + " : " + tmpRow.fieldValueAsStringAtIndex(tmpColumn.getColumnIndex()) + lRetCHR);
                }catch (Exception ex){
                  Log.e("SwingMobile", "[SwingDataTable]{description} " + ex);
                }
            }
        }
        return xDes.toString();
    }
}
