/*
 * Shows search results as a grid of thumbnail cells inside a two-dimensional scroll view, creating
 * cells only for the rows in view and reusing cells from the off-screen pool as the user scrolls.
 * reloadData works out the number of grid rows from the data size and column count, sets the table
 * height, resets the last-applied row bounds and then calls updateTableScroll. updateTableScroll
 * computes the target row range from the scroll offset; when it differs, updateTableDataBounds
 * stores it and updateVisibleTableItems removes and adds rows, fills cells from cached item data
 * and queues the other indices for the table view's loader. Images arrive later through
 * setThumbnailImage, which matches them to visible cells by data row index. initThumbnails must
 * supply the scroll view before any reload or scroll, and the row and pool lists are changed under
 * a lock on this object.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTable;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItem;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemData;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableRow;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUtils.SwingConvert;

/**
 * Grid form of the search table: each grid row holds up to getColumnsCount() items, and an item's
 * cell is derived from its data row index alone (column = index % columns, row = index / columns).
 */
public class SwingUniSearchTableThumbnails extends SwingUniSearchTable
{
	//	===========================================================================================
	//	Constants
	//	===========================================================================================
	//	Tags used in logged lines of this class.
	private final String TAG_MODULE = "Unisearch";
	private final String TAG_CALLER = "UniSearchTableThumbnails";

	//	===========================================================================================
	//	Attributes : Pointers to outer objects
	//	===========================================================================================
	private SwingDebug debug;

	//	===========================================================================================
	//	Attributes : Elements of the component
	//	===========================================================================================
	protected int rowCount;
	
	//	===========================================================================================
	//	Constructors of the component
	//	===========================================================================================
	/**
	 * Called when creating this component with a context only.
	 * @param p_context
	 */
	public SwingUniSearchTableThumbnails(Context p_context)
    { 
        super(p_context);

        //  Prepare shared data from application
        SwingMobileApplication appli = (SwingMobileApplication)p_context.getApplicationContext();
        // The logger comes from a static accessor on the application class and must be set before
        // reloadData or any scroll path logs through it.
        this.debug = SwingMobileApplication.getDebug();
    }

	/**
	 * Called from inflater when loading this component in an XML.
	 * @param p_context
	 * @param attrs
	 */
	public SwingUniSearchTableThumbnails(Context p_context, AttributeSet attrs)
    {
        super(p_context, attrs);

        //  Prepare shared data from application
        SwingMobileApplication appli = (SwingMobileApplication)p_context.getApplicationContext();
        this.debug = SwingMobileApplication.getDebug();
    }

	/**
	 * Called from the code when creating this component
	 * @param p_context
	 * @param p_appliData
	 * @param p_tableView
	 * @param p_uniSearchDisplay
	 * @param p_uiTheme
	 * @param p_translator
	 */
	public SwingUniSearchTableThumbnails(Context p_context,		SwingAppliData p_appliData,
														  		SwingUniSearchTableView p_tableView,
														  		SwingUniSearchDisplay 	p_uniSearchDisplay,
														  		SwingUITheme p_uiTheme,
														  		SwingTranslator p_translator)
	{
		super(p_context, p_appliData, p_tableView, p_uniSearchDisplay, p_uiTheme, p_translator);
		
		//  Prepare shared data from application
        SwingMobileApplication appli = (SwingMobileApplication)p_context.getApplicationContext();
        this.debug = SwingMobileApplication.getDebug();

	}

	//	===========================================================================================
	//	Setters
	//	===========================================================================================
	public void initThumbnails(SwingTwoDimScrollView p_scrollView)
	{
		// The scroll view supplies the scroll offset and viewport height for every bound
		// computation, so this must run before reloadData or updateTableScroll.
		this.scrollView = p_scrollView;
		this.itemCount = 0;	
	}
	
	//	===========================================================================================
	//	Services provided by the component
	//	===========================================================================================

	/**
	 * Asks each child item of the table to update its action image.
	 */
	@Override
	public void invalidateVisibleTableItems()
	{		
		// Only children currently attached to this view are visited, and each one is cast, so
		// every attached child must be a thumbnail item.
		for (int i = 0; i < this.getChildCount(); i++)
		{
			((SwingUniSearchTableItemThumbnails)this.getChildAt(i)).setActionImage();
		}
	}

	/**
	 * Reloads data whenever a change occur in sources.
	 */
	@Override
	public void reloadData(boolean p_skipUpdateTableScroll)
	{
		//	ZERO Step : Empty the list of all visible rows
		for (SwingUniSearchTableRow row : this.visibleRows)
			{ this.moveRowOffScreen(row); }
		// Every row has been handed to moveRowOffScreen, so clearing the list leaves
		// updateVisibleTableItems to rebuild from no rows.
		this.visibleRows.clear();

		//	FIRST STEP : Calculate the number of rows that needs to be displayed from the data
		if (this.mainTableView.getDataTable() != null)
		{
			// Ceiling division of data rows by columns: 10 results with 3 columns give 10 / 3 = 3,
			// and the remainder of 1 adds a fourth grid row. The column count must be above zero
			// here.
			this.rowCount = this.mainTableView.getDataTable().rows.size() / ((SwingUniSearchTableViewThumbnails)this.mainTableView).getColumnsCount();
			if ( (this.mainTableView.getDataTable().rows.size() % ((SwingUniSearchTableViewThumbnails)this.mainTableView).getColumnsCount()) != 0) this.rowCount++;
		}
		else { this.rowCount = 0; }
		this.debug.addDebug(this.TAG_MODULE, this.TAG_CALLER, "reloadData", "Rows = " + String.valueOf(this.rowCount), "", SwingDebugLogLevel.INFORMATION, this.appliData.getActivity());

		//	SECOND STEP : Redefine table height
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.getLayoutParams();
		// Height is row height times grid rows, plus one pixel when there is at least one data
		// row; 4 rows of 200 px give 801, and missing or empty data gives 0.
		params.height = (this.mainTableView.getRowHeight() * this.rowCount) + ( ((this.mainTableView.getDataTable() != null) && (this.mainTableView.getDataTable().rows.size() > 0)) ? 1 : 0 );
		this.setLayoutParams(params);

		//	THIRD STEP
		//	Update which rows needs to be visible
		this.rowTopIndexLast 	= Math.min(this.rowCount-1, Math.max(0, this.scrollView.getScrollY() / this.mainTableView.getRowHeight()));
		this.rowBottomIndexLast = this.rowTopIndexLast - 1;

		//	FOURTH STEP : Redraw elements to display
		if ((this.rowCount > 0) && (p_skipUpdateTableScroll == false))
		{
			this.updateTableScroll();
		} 
	}

	@Override
	public void updateTableForColumnsWidth()
	{
		
	}

	/**
	 * Animates the items that follow a removed one sliding back one cell. Starting at
	 * p_indexOfLastItemToReload + 1, each consecutive data index found among visible items gets a
	 * 300 ms linear translation; a column-0 item moves right by (columns-1) column widths and up
	 * one row, landing on the previous row's last cell, and any other item moves one column width
	 * to the left.
	 */
	@Override
	public void prepareRemoveItem(int p_indexOfLastItemToReload, int p_indexOfFirstItemToDelete)
	{		int columnsCount = ((SwingUniSearchTableViewThumbnails)this.mainTableView).getColumnsCount();
	int columnsWidth = ((SwingUniSearchTableViewThumbnails)this.mainTableView).getColumnsWidth();
	int itemIndex = p_indexOfLastItemToReload+1;
	for (SwingUniSearchTableRow row : this.visibleRows)
	{
		for (SwingUniSearchTableItem item : row.getItems())
		{
			if (item.getDataRowIndex() == itemIndex)
			{
				// The index only advances on a match; because rows and their items are kept in
				// ascending data index order, consecutive indices are met in one pass and the
				// chain ends at the first gap.
				itemIndex++;
				int columnIndexForRow = item.getDataRowIndex() % columnsCount;
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.setInterpolator(new LinearInterpolator());
				animationSet.setDuration(300);
				if (columnIndexForRow == 0)
				{
					// With 3 columns of 100 px and 200 px rows, item 6 moves from its cell by +200
					// x and -200 y, onto the cell item 5 occupies.
					animationSet.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, (float)((columnsCount-1)*columnsWidth), TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, (float)(-this.mainTableView.getRowHeight())));
				}
				else
				{
					// With 100 px columns, item 7 moves 100 px left into item 6's cell; the
					// vertical offset stays 0.
					animationSet.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, (float)-columnsWidth, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 	0f));
				}

				item.startAnimation(animationSet);
			}
		}
	}
	}
	
	/**
	 * Parse the vertical scroll of the list and update which rows should be visible. This is called during scroll
	 * phase while user is scrolling. This is the starting point of creation/recycling of table items.
	 */
	@Override
	public void updateTableScroll()
	{
		int intendedRowTopIndex = 0;
		int intendedRowBottomIndex = 0;

		//	FIRST STEP
		//	Update which rows needs to be visible
		if (this.rowCount <= 0) {return;}
		// The offset is read once so the change check and updateTableDataBounds use the same
		// value.
		int scrollY = this.scrollView.getScrollY();
		intendedRowTopIndex 	= Math.min(this.rowCount-1, Math.max(0, scrollY / this.mainTableView.getRowHeight()));
		// With 200 px rows, scrollY 450 and an 800 px viewport, top is 450 / 200 = 2 and bottom is
		// 1250 / 200 = 6, each clamped to the last grid row.
		intendedRowBottomIndex 	= Math.min(this.rowCount-1, Math.max(0, (scrollY + this.scrollView.getHeight()) / this.mainTableView.getRowHeight()));

		//	SECOND STEP
		//	Only bother to refresh the list if top row or bottom row has changed in this scroll event
		if ( (this.rowTopIndexLast < intendedRowTopIndex) || (this.rowBottomIndexLast > intendedRowBottomIndex) ||
				(this.rowTopIndexLast > intendedRowTopIndex) || (this.rowBottomIndexLast < intendedRowBottomIndex))
		{
			// The four comparisons together mean the top or bottom row differs from the last
			// applied bounds. Any exception in the refresh is logged and swallowed, so scrolling
			// goes on with whatever rows were built.
			try
			{
				//	THIRD STEP
				//	Now that we are sure we need to, update the rows that needs to be visible
				this.updateTableDataBounds(scrollY);

				//	FOURTH STEP
				//	Add / remove items based on the new bounds calculated
				this.updateVisibleTableItems();
			} 
			catch (Exception e)
			{
				this.debug.addDebug(this.TAG_MODULE, this.TAG_CALLER, "updateTableScroll", "Exception occured during scroll !!", SwingDebug.getExceptionShortMsg(e), SwingDebugLogLevel.ERROR, this.appliData.getActivity());
			}
		}

	}

	/**
	 * Sets the data of a given item, along with its selection state.
	 * @param p_data
	 * @param p_target
	 */
	@Override
	public void setItemData(SwingUniSearchTableItemData p_data, SwingUniSearchTableItem p_target)
	{
		// An item counts as selected when its data index is the single selected index, or, in
		// multiple selection mode, when its data row's primary key is in the selected keys. If the
		// check throws, the item is left unselected but still receives its data.
		boolean isSelected = false;
		try
		{
			if (p_target.getDataRowIndex() != this.mainTableView.getSelectedRowIndex()) 
			{
				//	Item is selected if it is stored in the list of selected rows
				if ( (this.mainTableView.isSelectionModeMultiple() == true) 
						&& (this.mainTableView.getSelectedRowsPrimaryKey().contains(this.mainTableView.getDataTable().rows.get(p_target.getDataRowIndex()).uniSearchGetPrimaryKey()) == true))
				{
					isSelected = true;
				}
			} 
			else	{isSelected = true;}

		} 
		catch (Exception e) { e.printStackTrace(); }
		
		p_target.setData(p_data, isSelected);
	}
	
	/**
	 * Consumes the caller's index list, removing each entry, and applies the image only to indices
	 * inside the visible window. A null thumbnail counts a load error on the cached item data and
	 * shows the error image when getImageWebLoadPending returns non-null.
	 */
	public void setThumbnailImage(Drawable p_thumbnail, ArrayList<Integer> p_dataRowIndices)
	{
		if ( (this.visibleRows != null) && (this.visibleRows.size() > 0) && (p_dataRowIndices.size() > 0) )
		{		
			int firstIndex = -1; 
			int lastIndex  = -1;
			
			//	The last index is only calculated once the first one is known
			try
			{
				// The window starts at the first item of the top visible row.
				firstIndex = this.visibleRows.get(0).getItems().get(0).getDataRowIndex();
				// The local rowCount holds the first data index of the bottom visible row, not a
				// count.
				int rowCount 	 = this.visibleRows.get(this.visibleRows.size()-1).getItems().get(0).getDataRowIndex();
				int columnsCount = ((SwingUniSearchTableViewThumbnails)this.mainTableView).getColumnsCount();
				// With a bottom row starting at 12 and 3 columns the window ends at 14, which can
				// pass the data size on a partial last row; such indices just match no item. If
				// this block throws, both bounds stay -1 and only an index of -1 could pass.
				lastIndex 		 = rowCount + (columnsCount-1);
			} 
			catch (Exception e) { e.printStackTrace(); }
			
			int dataRowIndex = -1;
			while (p_dataRowIndices.size() > 0)
			{
				dataRowIndex = p_dataRowIndices.get(0); p_dataRowIndices.remove(0);
				
				if ( (dataRowIndex >= firstIndex) && (dataRowIndex <= lastIndex) )
				{
					try
					{
						// Same lock as updateVisibleTableItems, so rows are not added or removed
						// while this search runs.
						synchronized (this)
						{
							boolean foundFlag = false;	
					   		for (SwingUniSearchTableRow row : this.visibleRows)
					   		{
					   			for (SwingUniSearchTableItem item : row.getItems())
					   			{
					   				if (dataRowIndex != ((SwingUniSearchTableItemThumbnails)item).getDataRowIndex()) {continue;}
					   				
					   				if (p_thumbnail != null)
					   				{
					   					((SwingUniSearchTableItemThumbnails)item).setThumbnailImage(p_thumbnail); 
					   				}
					   				else
					   				{
					   					// Cached item data is keyed by the data index converted to
					   					// a string; its error count grows by one for each null
					   					// thumbnail.
					   					SwingUniSearchTableItemData itemData = ((SwingUniSearchTableItemData)this.mainTableView.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(((SwingUniSearchTableItemThumbnails)item).getDataRowIndex())));
					   					itemData.setLoadingImageErrorCount(itemData.getLoadingImageErrorCount() + 1);
					   					if ( ((SwingUniSearchTableViewThumbnails)this.mainTableView).getImageWebLoadPending() != null)
					   					{
							   				((SwingUniSearchTableItemThumbnails)item).setThumbnailImage(((SwingUniSearchTableViewThumbnails)this.mainTableView).getErrorImage()); 
					   					}
					   				}
					   				
					   				// Only one item can carry a given index, so both loops stop
					   				// after the first match.
					   				foundFlag = true;
					   				break;
					   			}		   			
					   			if (foundFlag == true) {break;}
					   		}
						}
					} 
					catch (Exception e)
					{
						this.debug.addDebug(this.TAG_MODULE, this.TAG_CALLER, "setThumbnailImage", SwingDebug.getExceptionShortMsg(e), "", SwingDebugLogLevel.ERROR, this.appliData.getActivity());
						e.printStackTrace();
					}							
				}
			}
		}
		
	}

	/**
	 * When a consumer component need to remove all images from memory
	 */
	public void releaseAllThumbnailImages()
	{
		// Both the pooled off-screen items and the items in visible rows are released, so no cell
		// keeps an image.
		for (SwingUniSearchTableItem item : this.offScreenItems)
		{
			((SwingUniSearchTableItemThumbnails)item).releaseThumbnailImage();
		}

		for (SwingUniSearchTableRow row : this.visibleRows)
		{
			for (SwingUniSearchTableItem item : row.getItems())
			{
		  		((SwingUniSearchTableItemThumbnails)item).releaseThumbnailImage();
		  	}
		}
	}

	/**
	 * The first item of the top visible row serves as the sample size; with no visible rows or
	 * items an empty Rect is returned.
	 */
	public Rect getThumbnailImageSize()
	{
	   	if (this.visibleRows != null && this.visibleRows.size() > 0 )
	   	{
	   		SwingUniSearchTableRow row = this.visibleRows.get(0);
	   		if(row.getItems().size()>0)
	   			return ((SwingUniSearchTableItemThumbnails)row.getItems().get(0)).getThumbnailImageSize();
	   			
	   	}
	   	
		return new Rect();
				
	}
	
	//	===========================================================================================
	//	Overriden functions called by Android (preload, rendering, etc...)
	//	===========================================================================================
	/**
	 * When a layout request is made by one child, we need to override layout of all items.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Each visible item is placed by its data index: x = column * column width, y = grid row *
		// its measured height. With 3 columns of 100 px and 200 px items, index 7 lands at x 100,
		// y 400. Integer division already yields the grid row.
		int count = this.getChildCount();
		SwingUniSearchTableViewThumbnails tableView = (SwingUniSearchTableViewThumbnails)this.mainTableView;

		for (int i = 0; i < count; i++)
		{
			View child = this.getChildAt(i);
			if (!(child instanceof SwingUniSearchTableItem)) {continue;}
			if (child.getVisibility() != View.VISIBLE) {continue;}

			//	Get the measured size of the child
			SwingUniSearchTableItem item = (SwingUniSearchTableItem)child;

			int width = item.getMeasuredWidth();
			int height = item.getMeasuredHeight();

			int x = (item.getDataRowIndex() % tableView.getColumnsCount()) * tableView.getColumnsWidth();
			int y = (int)(Math.floor(item.getDataRowIndex() / tableView.getColumnsCount()) * height);
			child.layout(x, y, x+width, y+height);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// When the parent puts no limit on the height, the size from the base measure is kept
		// unchanged.
		if (heightMode == MeasureSpec.UNSPECIFIED) {return;}

		int width 	= this.getMeasuredWidth();
		int height 	= this.getMeasuredHeight();
		int layoutWidth = this.getLayoutParams().width;
		int layoutHeight = this.getLayoutParams().height;

		// A fixed pixel width or height in the layout params overrides the measured size, so the
		// height set by reloadData holds even when the parent offers a different one.
		width = (layoutWidth != LayoutParams.MATCH_PARENT && layoutWidth != LayoutParams.WRAP_CONTENT) ? layoutWidth : width;
		height = (layoutHeight != LayoutParams.MATCH_PARENT && layoutHeight != LayoutParams.WRAP_CONTENT) ? layoutHeight : height;
		this.setMeasuredDimension(width, height);
	}


	/**
	 * Measures and lays out the given child item only.
	 */
	@Override
	protected void measureAndLayoutChild(SwingUniSearchTableItem p_target)
	{
		// Finds the target among attached children, forces a new layout, measures it and places it
		// with the same formula as onLayout. measureChild combines the exact table size with the
		// item's own layout params, so an item with fixed width and row height keeps those sizes.
		int count = this.getChildCount();
		SwingUniSearchTableViewThumbnails tableView = (SwingUniSearchTableViewThumbnails)this.mainTableView;

		for (int i = 0; i < count; i++)
		{
			View child = this.getChildAt(i);
			if (child != p_target) { continue; }

			SwingUniSearchTableItem item = (SwingUniSearchTableItem)child;
			item.forceLayout();

			//	Measure the child item
			this.measureChild(item,
					MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));

			//	Get the measured size of the child
			int width = item.getMeasuredWidth();
			int height = item.getMeasuredHeight();

			//	Layout the item
			int x = (item.getDataRowIndex() % tableView.getColumnsCount()) * tableView.getColumnsWidth();
			int y = (int)(Math.floor(item.getDataRowIndex() / tableView.getColumnsCount()) * height);
			
			child.layout(x, y, x+width, y+height);

			break;			//	We found the child
		}
	}

	//	===========================================================================================
	//	Private services for internal calculations
	//	===========================================================================================
	/**
	 * Called by updateTableScroll when bounds needs to be updated.
	 * @param scrollY
	 */
	private void updateTableDataBounds(int scrollY)
	{
		// Stores the target bounds with the same clamped formula the change check in
		// updateTableScroll used.
		this.rowTopIndex 	= Math.min(this.rowCount-1, Math.max(0, scrollY / this.mainTableView.getRowHeight()));
    	this.rowBottomIndex = Math.min(this.rowCount-1, Math.max(0, (scrollY + this.scrollView.getHeight()) / this.mainTableView.getRowHeight()));
	}

	/**
	 * Called by updateTableScroll to remove and add row items so that the visible rows match the new bounds.
	 */
	private void updateVisibleTableItems() throws Exception
	{
		// Walks the last-applied bounds toward the target one row at a time: it first drops rows
		// leaving at the top and bottom, then adds rows entering at the top and bottom. Items with
		// cached data are filled at once and laid out afterwards; indices with no cached data are
		// queued in rowIndexes for loadItems.
		SwingUniSearchTableViewThumbnails tableView = (SwingUniSearchTableViewThumbnails)this.mainTableView;

		ArrayList<SwingUniSearchTableItemThumbnails> itemsToLoadData = new ArrayList<>();
		ArrayList<String> indexesToLoadData = new ArrayList<>();
		//	THIRD STEP
		//	Remove off screen rows if the bounds needs it
		this.blockLayoutRequests = true;
		synchronized (this)
		{
			try
			{
				// Each step drops the first visible row and advances the last top; going from top
				// 2 to top 4 drops two rows. Pending image loads for the row's cached items are
				// cancelled first. The counter advances even with no rows left, so the loop always
				// ends.
				while (this.rowTopIndexLast < this.rowTopIndex)
				{
					if (this.visibleRows.size() > 0)
					{
						SwingUniSearchTableRow row = this.visibleRows.get(0);
						for (SwingUniSearchTableItem item : row.getItems())
						{
							if ( tableView.getCacheItemsData().containsObjectWithKey(SwingConvert.integerToString(item.getDataRowIndex())) == true )
							{
								SwingUniSearchTableItemData data = (SwingUniSearchTableItemData)tableView.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(item.getDataRowIndex()));
								tableView.removeItemIndexFromImageLoader(item.getDataRowIndex(), data.getImageSourceString());
							}
						}		

						this.moveRowOffScreen(row);
						this.visibleRows.remove(row);
					}
					this.rowTopIndexLast++;
				}
				// Mirror of the top removal: the last visible row is dropped while the last bottom
				// is past the new bottom.
				while (this.rowBottomIndexLast > this.rowBottomIndex)
				{
					if (this.visibleRows.size() > 0)
					{
						SwingUniSearchTableRow row = this.visibleRows.get(this.visibleRows.size()-1);

						for (SwingUniSearchTableItem item : row.getItems())
						{
							if (tableView.getCacheItemsData().containsObjectWithKey(SwingConvert.integerToString(item.getDataRowIndex())) == true)
							{
								SwingUniSearchTableItemData data = (SwingUniSearchTableItemData)tableView.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(item.getDataRowIndex()));
								tableView.removeItemIndexFromImageLoader(item.getDataRowIndex(), data.getImageSourceString());
							}
						}							

						this.moveRowOffScreen(row);
						this.visibleRows.remove(row);

					}
					this.rowBottomIndexLast--;
				}
			}
			catch(Exception e)
			{
				this.debug.addDebug(this.TAG_MODULE, this.TAG_CALLER, "updateVisibleTableItems", "Exception occured during items removing", SwingDebug.getExceptionShortMsg(e), SwingDebugLogLevel.ERROR, this.appliData.getActivity());
				e.printStackTrace();
			}

			//	FOURTH STEP
			//	Insert new rows if the bounds needs it
			try
			{
				// Rows enter from just above the old top, each put at the front so visibleRows
				// stays in ascending order. After a jump up from top 20 to rows 2..6, the removal
				// loop has already pulled the bottom down to 6, and this loop skips rows 19..7 and
				// adds 6..2.
				while (this.rowTopIndexLast > this.rowTopIndex)
				{
					this.rowTopIndexLast--;

					//	-------------------------------
					//	Do not add row off bottom edge
					if (this.rowTopIndexLast > this.rowBottomIndex) {continue;}

					//	--------------------------
					//	Add this row to visible rows
					SwingUniSearchTableRow row = new SwingUniSearchTableRow(this.rowTopIndexLast);
					this.visibleRows.add(0, row);

					//	------------------------------------
					//	For each cell of this row, add a cell item
					int y = this.rowTopIndexLast * tableView.getRowHeight();
					for (int i = 0; i < tableView.getColumnsCount(); i++)
					{
						// Data index = grid row * columns + column; on a partial last row, such as
						// row 3 of 10 items in 3 columns, only index 9 gets a cell.
						int dataRowIndex = (this.rowTopIndexLast * tableView.getColumnsCount()) + i;
						if (dataRowIndex >= tableView.getDataTable().rows.size()) {continue;}
						SwingUniSearchTableItemThumbnails cellItem = null;

						// A pooled item is reattached at child index 0, with the last column given
						// getColumnWidthLast, and shifted by its row's y minus its current top so
						// it sits on its row before the next layout pass. With an empty pool, a
						// new item sized to the column width and row height is added.
						if (this.offScreenItems.size() > 0)
						{
							cellItem = (SwingUniSearchTableItemThumbnails)this.offScreenItems.get(0);
							cellItem.init();

							ViewGroup.LayoutParams layoutParams = cellItem.getLayoutParams();
							layoutParams.width = (i == tableView.getColumnsCount()-1) ? tableView.getColumnWidthLast() : tableView.getColumnsWidth();
							this.attachViewToParent((View)cellItem, 0, layoutParams);

							cellItem.onFinishTemporaryDetach();
							cellItem.offsetTopAndBottom(y - cellItem.getTop());
							this.offScreenItems.remove(0);
							this.invalidate();
						}
						else
						{
							cellItem = new SwingUniSearchTableItemThumbnails(this.getContext(), this.appliData, tableView, this.uniSearchDisplay, this.uiTheme);
							ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((i == tableView.getColumnsCount()-1) ? tableView.getColumnWidthLast() : tableView.getColumnsWidth(), tableView.getRowHeight());
							cellItem.setLayoutParams(lp);
							this.addView(cellItem);
						}

						cellItem.setDataRowIndex(dataRowIndex);
						// Only the single selection is checked here; setItemData below also
						// applies multiple selection for items with cached data.
						cellItem.setSelected(dataRowIndex == tableView.getSelectedRowIndex());
						cellItem.setVisibility(View.VISIBLE);
						if (this.itemsClickListener != null) { cellItem.setOnTouchListener(this.itemsClickListener); }
					
						row.getItems().add(cellItem);

						SwingUniSearchTableItemData cacheData = null;
						if (tableView.getCacheItemsData().containsObjectWithKey(SwingConvert.integerToString(dataRowIndex)) == true)
						{
							cacheData = ((SwingUniSearchTableItemData)tableView.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(dataRowIndex)));
							if (cacheData != null)
							{
								this.setItemData(cacheData, cellItem);
								// These items are measured and laid out one by one once layout
								// blocking ends.
								itemsToLoadData.add(cellItem);
							}

						}

						// Indices are stored as the same string keys the item data cache uses.
						if ( cacheData == null)	{indexesToLoadData.add(SwingConvert.integerToString(dataRowIndex));}
					}
				}

				// Rows enter from just below the old bottom and are appended. After a jump down
				// past the whole old window, the rows above the new top are skipped.
				while (this.rowBottomIndexLast < this.rowBottomIndex)
				{
					this.rowBottomIndexLast++;

					//	-------------------------------
					//	Do not add row off top edge
					if (this.rowBottomIndexLast < this.rowTopIndex) {continue;}

					//	--------------------------
					//	Add this row to visible rows
					SwingUniSearchTableRow row = new SwingUniSearchTableRow(this.rowBottomIndexLast);
					this.visibleRows.add(row);

					//	------------------------------------
					//	For each cell of this row, add a cell item
					int y = this.rowBottomIndexLast * tableView.getRowHeight();
					for (int i = 0; i < tableView.getColumnsCount(); i++)
					{
						int dataRowIndex = (this.rowBottomIndexLast * tableView.getColumnsCount()) + i;
						if (dataRowIndex >= tableView.getDataTable().rows.size()) {continue;}
						SwingUniSearchTableItemThumbnails cellItem = null;

						if (this.offScreenItems.size() > 0)
						{
							cellItem = (SwingUniSearchTableItemThumbnails)this.offScreenItems.get(0);

							ViewGroup.LayoutParams layoutParams = cellItem.getLayoutParams();
							layoutParams.width  = (i == tableView.getColumnsCount()-1) ? tableView.getColumnWidthLast() : tableView.getColumnsWidth();
							this.attachViewToParent((View)cellItem, this.getChildCount(), layoutParams);

							cellItem.onFinishTemporaryDetach();
							cellItem.offsetTopAndBottom(y - cellItem.getTop());
							this.offScreenItems.remove(0);
						}
						else
						{
							cellItem = new SwingUniSearchTableItemThumbnails(this.getContext(), this.appliData, tableView, this.uniSearchDisplay, this.uiTheme);
							ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((i == tableView.getColumnsCount()-1) ? tableView.getColumnWidthLast() : tableView.getColumnsWidth(), tableView.getRowHeight());
							cellItem.setLayoutParams(lp);
							this.addView(cellItem);
						}

						cellItem.setDataRowIndex(dataRowIndex);
						cellItem.setSelected(dataRowIndex == tableView.getSelectedRowIndex());
						cellItem.setVisibility(View.VISIBLE);
						if (this.itemsClickListener != null)
						{
							cellItem.setOnTouchListener(this.itemsClickListener);
						}
						row.getItems().add(cellItem);

						SwingUniSearchTableItemData cacheData = null;
						if (tableView.getCacheItemsData().containsObjectWithKey(SwingConvert.integerToString(dataRowIndex)) == true)
						{
							cacheData = ((SwingUniSearchTableItemData)tableView.getCacheItemsData().getObjectWithKey(SwingConvert.integerToString(dataRowIndex)));
							
							if (cacheData != null)
							{
								this.setItemData(cacheData, cellItem);
								itemsToLoadData.add(cellItem);
							}
						}
						
						if ( cacheData == null)	{indexesToLoadData.add(SwingConvert.integerToString(dataRowIndex));}
					}
				}

			} 
			catch(Exception e)
			{
				this.debug.addDebug(this.TAG_MODULE, this.TAG_CALLER, "updateVisibleTableItems", "Exception occured during items adding", SwingDebug.getExceptionShortMsg(e), SwingDebugLogLevel.ERROR, this.appliData.getActivity());
				e.printStackTrace();
			}
		}

		// Blocking ends before the per-item layouts so their requests are not suppressed.
		this.blockLayoutRequests = false;
		for (SwingUniSearchTableItemThumbnails itemToLoadData : itemsToLoadData)
	 	{
	 		this.measureAndLayoutChild(itemToLoadData);
	 	}

		synchronized(this.syncRowIndexes)
		{
			// Visible data window from top and bottom rows: rows 2..6 with 3 columns give indices
			// 6 to 20.
			this.firstVisibleItemDataRowIndex = this.rowTopIndex * tableView.getColumnsCount();
			this.lastVisibleItemDataRowIndex = ((this.rowBottomIndex + 1) * tableView.getColumnsCount()) - 1;
			
			// New indices join rowIndexes under the same lock that guards the window bounds.
			for (String indexToLoadData : indexesToLoadData)
	   		{
	   			this.rowIndexes.add(indexToLoadData);
	   		}
		}
		
		// loadItems runs whenever rowIndexes is not empty, including entries left there by earlier
		// passes.
		if (this.rowIndexes.size() > 0)
		{
			synchronized(this.syncRowIndexes)
			{
				for (String updateIndex : this.rowIndexes)
				{
				}
			}
			
			tableView.loadItems();
		}
	}

}
