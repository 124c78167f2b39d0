/*
 * Groups the cells that make up one grid column under that column's index. It lets callers resize
 * the whole column in one call, and it builds a multi-line text description used for debugging
 * output.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import android.view.ViewGroup;

import java.util.ArrayList;

import oblaVex.swingDataType.SwingStringEx;

// Contient les cellules d'une colonne.
public class SwingUniSearchTableGridColumn {

    private int columnIndex;
    /**
     * Starts empty in the constructor. setCells swaps in the caller's list without copying it.
     */
    private ArrayList<SwingUniSearchTableGridCell> cells;


    public SwingUniSearchTableGridColumn(int columnIndex) {
        this.columnIndex = columnIndex;
        this.cells = new ArrayList<SwingUniSearchTableGridCell>();
    }

    public ArrayList<SwingUniSearchTableGridCell> getCells() {
        return cells;
    }

    public void setCells(ArrayList<SwingUniSearchTableGridCell> cells) {
        this.cells = cells;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * Each cell's existing layout params are changed and then set back, so the cell asks for a new
     * layout. Every cell must already have layout params, or getLayoutParams gives nothing to
     * change.
     */
    public void setColumnWidth(int width) {
        for (SwingUniSearchTableGridCell cell : cells) {
            ViewGroup.LayoutParams param = cell.getLayoutParams();
            param.width = width;
            cell.setLayoutParams(param);
        }
    }

    // ************************************************************************
    // Description.
    // ************************************************************************
    public String getDescription() {
        SwingStringEx result = new SwingStringEx(
                ">> SwingUniSearchTableGridColumn :\r\n",
                2048
        );

        result.innerAppend(
                "  columnIndex = " + String.valueOf(columnIndex)  + "\r\n"
        );

        // The list is printed through ArrayList.toString, which in turn calls toString on each
        // cell.
        result.innerAppend(
                "  cells = " +  "\r\n"  +  cells  + "\r\n"
        );

        result.innerAppend("\r\n");

        return result.getText().toString();
    }

    @Override
    public String toString() {
        // If building the description throws, the stack trace is printed and Object's default
        // class@hash text is returned, so toString itself never throws.
        try {
            return getDescription();
        }
        catch (Exception e) {
            e.printStackTrace();
            return super.toString();
        }
    }

}
