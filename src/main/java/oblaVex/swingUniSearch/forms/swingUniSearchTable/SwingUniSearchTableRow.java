/*
 * Holds the items laid out for one table row; the table walks each visible row's items to find,
 * select or detach them by data row index.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import java.util.ArrayList;

/**
 * Descrive una riga della {@link SwingUniSearchTable}
 *
 *
 */
public class SwingUniSearchTableRow {

    // lista dei riferimenti agli item
    private ArrayList<SwingUniSearchTableItem> items;
    /**
     * prepareRemoveItem slides a row up only when this index is greater than rowIndexStart.
     */
    private int rowIndex;

    public SwingUniSearchTableRow(int rowIndex) {
        this.items = new ArrayList<>();
        this.rowIndex = rowIndex;
    }

    public ArrayList<SwingUniSearchTableItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SwingUniSearchTableItem> items) {
        this.items = items;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

}
