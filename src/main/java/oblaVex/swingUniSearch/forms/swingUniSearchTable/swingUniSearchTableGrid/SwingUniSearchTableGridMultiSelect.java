/*
 * Hosts grid cells stacked by row index and recycles cells that scroll away by detaching them into
 * a side list instead of removing them. moveOffscreenItemsNotVisible detaches every cell whose row
 * falls outside the visible range, and getItem either reattaches one of those cells or creates a
 * new one. After getItem, isMeasureAndLayoutNeeded reports whether the returned cell still needs
 * measureAndLayoutChild. While getItem changes children, blockLayoutRequests makes requestLayout a
 * no-op, and onLayout places each visible cell at its row index times its measured height.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;

public class SwingUniSearchTableGridMultiSelect extends ViewGroup {

    private SwingAppliData appliData;

    /**
     * Arraylist che conterrà gli elementi fuori dallo schermo
     */
    protected ArrayList<SwingUniSearchTableGridCell> offScreenItems;

    protected View.OnClickListener itemsClickListener;

    private boolean isMeasureAndLayoutNeeded;

    /**
     * Set to true only for the duration of getItem, so attaching or adding a cell there does not
     * trigger a relayout through requestLayout.
     */
    public boolean blockLayoutRequests=false;

    private SwingUniSearchTableView tableView;

    public SwingUniSearchTableGridMultiSelect(Context context, SwingAppliData appliData, SwingUniSearchTableView tableView) {
        super(context);
        init(appliData,tableView);

    }

    private void init(SwingAppliData appliData, SwingUniSearchTableView tableView){

        this.appliData = appliData;
        SwingMobileApplication application=(SwingMobileApplication)appliData.getActivity().getApplicationContext();
        SwingMobileApplication.getDebug();
        this.tableView=tableView;

        offScreenItems = new ArrayList<>();

        isMeasureAndLayoutNeeded =false;


    }

    @Override
    public void removeView(View view) {
        // A detached cell is not a child any more, so super.removeView would not find it; it is
        // dropped from the list and finished with removeDetachedView without animation.
        if (offScreenItems.contains(view)){
            offScreenItems.remove(view);
            removeDetachedView(view, false);

        } else {
            super.removeView(view);
        }
    };

    /**
     * Three cases: a detached cell is reattached at index 0 with its own layout params and needs
     * measuring; a non-null cell that is not in the list is returned as is with no measuring; null
     * creates a new cell of viewWidth by viewHeight, for example 300 by 40, added through addView.
     */
    public SwingUniSearchTableGridCell getItem(SwingUniSearchTableGridCell reusedView, int viewWidth, int viewHeight){

        blockLayoutRequests=true;

        if (reusedView!=null && offScreenItems.size()>0 && offScreenItems.contains(reusedView)){

                offScreenItems.remove(reusedView);

                attachViewToParent(reusedView, 0, reusedView.getLayoutParams());

                this.isMeasureAndLayoutNeeded =true;

            } else if (reusedView != null) {

                this.isMeasureAndLayoutNeeded=false;

            }else {

                reusedView = new SwingUniSearchTableGridCell(getContext(),tableView, appliData.getUITheme());
                LayoutParams params = new LayoutParams(viewWidth, viewHeight);
                reusedView.setLayoutParams(params);
                addView(reusedView);

                this.isMeasureAndLayoutNeeded =true;

            }


        blockLayoutRequests=false;
        return reusedView;
    }

    public boolean isMeasureAndLayoutNeeded() {
        return isMeasureAndLayoutNeeded;
    }

    /**
     * addView calls requestLayout internally, so while getItem runs this override swallows that
     * request and the caller lays the cell out through measureAndLayoutChild instead.
     */
    @Override
    public void requestLayout() {

        if (!blockLayoutRequests)
            super.requestLayout();

    }

    /**
     * Every cell takes its full measured width from the left edge; a cell with row index 3 and
     * height 40 spans 120 to 160 vertically. Children that are not cells or are not visible are
     * skipped.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int itemWidth;
        int itemHeight;
        int itemTop;

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);

            if (child instanceof SwingUniSearchTableGridCell) {

                if (child.getVisibility() != View.VISIBLE)
                    continue;



                    SwingUniSearchTableGridCell cell = (SwingUniSearchTableGridCell) child;

                    itemWidth = cell.getMeasuredWidth();
                    itemHeight = cell.getMeasuredHeight();
                    itemTop = cell.getRowIndex() * itemHeight;

                    cell.layout(0, itemTop, itemWidth, itemTop + itemHeight);


            }

        }

        this.isMeasureAndLayoutNeeded=false;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With an unspecified height the size from super.onMeasure is kept and fixed layout-param
        // sizes are ignored.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int fixedHeight = getLayoutParams().height;
        int fixedWidth = getLayoutParams().width;

        // Only an explicit pixel size in the layout params overrides the measured size; for
        // example width MATCH_PARENT keeps the measured width, while height 600 forces 600.
        measuredWidth = fixedWidth == ViewGroup.LayoutParams.MATCH_PARENT || fixedWidth == ViewGroup.LayoutParams.WRAP_CONTENT ? measuredWidth : fixedWidth;
        measuredHeight = fixedHeight == ViewGroup.LayoutParams.MATCH_PARENT || fixedHeight == ViewGroup.LayoutParams.WRAP_CONTENT ? measuredHeight : fixedHeight;

        setMeasuredDimension(measuredWidth, measuredHeight);

    }


    /**
     * Searches the children for this exact instance and lays out only that one, using the same
     * row-index placement as onLayout; if it is not a child, only the flag is cleared.
     */
    public void measureAndLayoutChild(SwingUniSearchTableGridCell child){
        int itemWidth;
        int itemHeight;
        int itemTop;
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {

            View itemView=getChildAt(i);

            if (itemView != child) {

                continue;

            }

            SwingUniSearchTableGridCell cell = (SwingUniSearchTableGridCell) itemView;

            // forceLayout makes the cell measure again even when the specs match its previous
            // ones.
            cell.forceLayout();

            measureChild(cell, MeasureSpec.makeMeasureSpec(getMeasuredWidth() ,MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec(getMeasuredHeight() ,MeasureSpec.EXACTLY ));

            itemWidth = cell.getMeasuredWidth();

            itemHeight = cell.getMeasuredHeight();

            itemTop = cell.getRowIndex() * itemHeight;

            cell.layout(0, itemTop, itemWidth, itemTop + itemHeight);

            break;

        }


        this.isMeasureAndLayoutNeeded=false;

    }

    /**
     * Metodo che si occupa di spostare gli item della table che sono off screen
     * in uno stato detached
     */
    public void moveOffscreenItemsNotVisible(int firstVisibleRow, int lastVisibleRow) {

        int index;

        // Walks backwards because each detach shifts the indices of later children. Every child is
        // cast to a cell, and the range is inclusive: with rows 5 to 12 visible, rows 4 and 13 are
        // detached.
        for (index = getChildCount() - 1; index >= 0; index--) {

            SwingUniSearchTableGridCell view=(SwingUniSearchTableGridCell)getChildAt(index);

            int rowIndexView=view.getRowIndex();

            if (rowIndexView < firstVisibleRow || rowIndexView > lastVisibleRow) {

                offScreenItems.add(view);
                detachViewFromParent(view);


            }

        }

    }

}
