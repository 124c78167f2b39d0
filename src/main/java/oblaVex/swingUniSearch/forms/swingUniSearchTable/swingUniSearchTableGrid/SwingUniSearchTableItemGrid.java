/*
 * Represents one table row that draws its grid cells itself instead of hosting them as Android
 * children. Cells registered through addView go into a drawing list and a pending-measure queue,
 * while the separate cells list drives selection state and full re-measuring. Measuring is
 * deferred to onDraw: a size change flags every cell, addView queues single cells, and the next
 * draw rebuilds the column rectangles from the table under a lock on it. It then measures and lays
 * out the pending cells at their column size and records per-column widths and the smallest column
 * index. Each cell is drawn translated to its column's rectangle, and a cell reports its removal
 * through the listener callback, which unregisters it.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Hashtable;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItem;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemData;

public class SwingUniSearchTableItemGrid extends SwingUniSearchTableItem implements SwingUnisearchTableGridCellListener{

    private SwingUniSearchTableGrid table;

    /**
     * Every cell of the row, kept by addCell and removeCell; used for selection and full
     * re-measure, independent of the drawing list.
     */
    private ArrayList<SwingUniSearchTableGridCell> cells;

    /**
     * Cells drawn in onDraw, in this order; filled by addView and emptied by removeView.
     */
    private ArrayList<SwingUniSearchTableGridCell> cellsItemsShown;

    private boolean isRequestMeasureForAllCells;

    /**
     * Cells waiting to be measured on the next draw; ignored and cleared when a full re-measure is
     * pending.
     */
    private ArrayList<SwingUniSearchTableGridCell> itemsToMeasure;

    /**
     * SparseArray che conterrà i rettangoli delle colonne visibili
     */
    private SparseArray<Rect>cellsRect;

    /**
     * Column index to laid-out cell width, written only for column indexes of zero or more.
     */
    private Hashtable<Integer,Integer> hashAllCellsWidth;

    /**
     * Il primo indice dell'array columns
     */
    private int startIndexForColumns;

    public SwingUniSearchTableItemGrid(Context context, SwingUniSearchTableGrid table) {
        super(context);



        this.table = table;

        cells=new ArrayList<SwingUniSearchTableGridCell>();

        cellsItemsShown=new ArrayList<SwingUniSearchTableGridCell>();

        isRequestMeasureForAllCells=false;

        itemsToMeasure=new ArrayList<SwingUniSearchTableGridCell>();

        cellsRect=new SparseArray<>();

        hashAllCellsWidth=new Hashtable<Integer, Integer>();

        startIndexForColumns = -1;
    }

    @Override
    public void setSelectedState(boolean state) {

        this.selected = state;

        // Cells with column index -1 keep their selection state.
        for (SwingUniSearchTableGridCell cell : cells) {

            if (cell.getColumnIndex() == -1)
                continue;

            cell.setSelectedState(state);
        }
        // postInvalidate schedules a redraw even when this is called off the UI thread.
        postInvalidate();
    }

    @Override
    public void setData(SwingUniSearchTableItemData itemData, boolean fromScrollbarGotoItem) {


    }

    @Override
    public void setEmptyItem() {


    }

    @Override
    public void externalInitMultiSelectionImage(Drawable multiSelectionImage) {


    }

    @Override
    public void manageMultiSelectImageChange() {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Cell sizes depend on the column rectangles, so every cell is re-measured on the next
        // draw rather than here.
        isRequestMeasureForAllCells =true;

        invalidate();

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isRequestMeasureForAllCells||itemsToMeasure.size()>0){

            // Rectangles are rebuilt only when something needs measuring; otherwise the previous
            // ones are reused for drawing.
            cellsRect.clear();
            // The table is locked while its visible columns are read.
            synchronized (table) {

                for (SwingUniSearchTableGridColumn column : table.getVisibleColumns()) {

                    Rect rect = table.getColumnRect(column);

                    cellsRect.put(column.getColumnIndex(), rect);
                }

            }

            if (isRequestMeasureForAllCells) {

                for (SwingUniSearchTableGridCell cell : cells) {

                    measureAndLayoutCell(cell);

                }

                isRequestMeasureForAllCells =false;
                itemsToMeasure.clear();

            }else{

                for(SwingUniSearchTableGridCell cell:itemsToMeasure){
                    measureAndLayoutCell(cell);

                }

                itemsToMeasure.clear();

            }

        }

        // Cells whose column has no rectangle, for example a column that is not visible, are not
        // drawn.
        for (SwingUniSearchTableGridCell cellItem : cellsItemsShown) {

            if (cellItem.getVisibility()!=View.VISIBLE)
                continue;

            Rect rect=cellsRect.get(cellItem.getColumnIndex());
            if (rect==null)
                continue;

            canvas.save();
            // Cells are laid out at 0,0, so the translation puts each one at its column's
            // position.
            canvas.translate(rect.left, rect.top);
            cellItem.draw(canvas);
            canvas.restore();

        }

    }

    private void measureAndLayoutCell(SwingUniSearchTableGridCell cell){

        Rect rect=cellsRect.get(cell.getColumnIndex());
        if (rect==null)
            return;
        // A bottom cell gets one extra pixel: a rectangle from 0 to 40 gives a height of 41.
        if (cell.isBottomCell())
                rect.bottom++;


        int h=rect.height();
        int w=rect.width();

        int cellHeight=MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        int cellWidth=MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);

        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(w, h);
        cell.setLayoutParams(layoutParams);
        cell.measure(cellWidth, cellHeight);

        cell.layout(0,0,cell.getMeasuredWidth(),cell.getMeasuredHeight());

        int columnIndex=cell.getColumnIndex();
        // Tracks the smallest column index seen so far: cells at columns 4 and then 2 leave it at
        // 4 and then 2.
        if (startIndexForColumns==-1)
            startIndexForColumns=columnIndex;
        if (columnIndex>=0) {

            startIndexForColumns = Math.min(columnIndex, startIndexForColumns);
            hashAllCellsWidth.put(cell.getColumnIndex(), new Integer(cell.getWidth()));

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Like the container's onMeasure but with no unspecified-height shortcut: explicit pixel
        // sizes in the layout params always override.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int fixedHeight = getLayoutParams().height;
        int fixedWidth = getLayoutParams().width;

        measuredWidth = fixedWidth == ViewGroup.LayoutParams.MATCH_PARENT || fixedWidth == ViewGroup.LayoutParams.WRAP_CONTENT ? measuredWidth : fixedWidth;
        measuredHeight = fixedHeight == ViewGroup.LayoutParams.MATCH_PARENT || fixedHeight == ViewGroup.LayoutParams.WRAP_CONTENT ? measuredHeight : fixedHeight;

        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    public void addCell(SwingUniSearchTableGridCell cell){

        cells.add(cell);


    }

    public void addCell(int index, SwingUniSearchTableGridCell cell){

        cells.add(index,cell);


    }

    public void removeCell(SwingUniSearchTableGridCell cell){

        cells.remove(cell);


    }

    /**
     * Registers this row as the cell's listener and parent, skips duplicates, and queues the cell
     * so it is measured on the next onDraw; no redraw is requested here.
     */
    public void addView(SwingUniSearchTableGridCell view){

        view.setCellListener(this);
        view.setParentView(this);

        if (!cellsItemsShown.contains(view))
             cellsItemsShown.add(view);


        if (!itemsToMeasure.contains(view))
                itemsToMeasure.add(view);

    }

    public void addView(SwingUniSearchTableGridCell view, int index){

        view.setCellListener(this);

        // Inserts at the given drawing position, which must be between 0 and the current size.
        if (!cellsItemsShown.contains(view))
                cellsItemsShown.add(index, view);


        if (!itemsToMeasure.contains(view))
                itemsToMeasure.add(view);

    }

    /**
     * Stops drawing and measuring the cell but leaves it in the cells list.
     */
    public void removeView(SwingUniSearchTableGridCell view){

        if (cellsItemsShown.contains(view))
            cellsItemsShown.remove(view);

        if (itemsToMeasure.contains(view))
            itemsToMeasure.remove(view);


    }

    /**
     * Serve per ottenere la rappresentazione a stringa dell'oggetto
     */

    public String getDescription(){

        // Lists the row index, the selection flag and the text of the cells list.
        SwingStringEx stringEx=new SwingStringEx(">> SwingUniSearchTableItemGrid :\r\n", 2048);

        stringEx.innerAppend(("  dataRowIndex = " + String.valueOf(dataRowIndex) + "\r\n"));
        stringEx.innerAppend(("  selected = " + String.valueOf(selected) + "\r\n"));

        stringEx.innerAppend("  cells = \r\n" + cells + "\r\n");

        stringEx.innerAppend("\r\n");

        return stringEx.getText().toString();


    }

    /**
     * Metodo che restituisce la rappresentazione a stringa dell'oggetto
     */
    @Override
    public String toString() {

        // If building the description throws, the trace is printed and the default object text is
        // returned.
        try {

            return getDescription();


        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return super.toString();
    }

    @Override
    public void onCellViewRemovedFromParent(SwingUniSearchTableGridCell cell) {
        // Clearing the listener after unregistering stops the cell from calling back into this row
        // again.
        removeView(cell);
        cell.setCellListener(null);

    }

    public Hashtable<Integer, Integer> getAllCellsWidth() {
        // Returns the live table, not a copy.
        return hashAllCellsWidth;
    }

    public int getStartIndexForColumns() {
        return startIndexForColumns;
    }

    public ArrayList<SwingUniSearchTableGridCell> getCells() {
        // Returns the live list; setCells replaces it and with it the cells used for selection and
        // re-measuring.
        return cells;
    }

    public void setCells(ArrayList<SwingUniSearchTableGridCell> cells) {
        this.cells = cells;
    }
}
