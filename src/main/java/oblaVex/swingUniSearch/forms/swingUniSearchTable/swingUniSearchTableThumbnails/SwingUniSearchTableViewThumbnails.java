/*
 * Shows search results as a grid of thumbnail cells inside a vertically scrolling view. The column
 * count and widths come from the available width and a minimum column width. Taps on the table
 * become row selections, handled differently in single, multi-select and delete modes, and
 * listeners are told of each selection. When the thumbnail cache misses an image, the request goes
 * to an SQL, file or URL loader, chosen by the display's image source type. After a size change,
 * the scroll position is kept as a fraction of content height and restored by a delayed handler
 * message once layout has settled.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;
import telroRo.swingUniSearchControl.forms.SwingUniSearchControl;

import swingMain.classes.SwingAppliData;

import oblaVex.swingCacheManager.SwingCacheManager;
import oblaVex.swingCacheManager.SwingCacheManagerListener;
import oblaVex.swingCacheManager.SwingCacheManagerListenerArgs;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchSelect;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItem;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemLoader;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayLineDefinition;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayThumbnailsDefinition;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Implements SwingCacheManagerListener so that misses in its own thumbnail cache arrive in
 * requestUnavailableData, which starts the matching image loader.
 */
public class SwingUniSearchTableViewThumbnails extends SwingUniSearchTableView implements SwingCacheManagerListener {

	private final String 						TAG_MODULE = "Unisearch";	
	private final String 						TAG_CALLER = "UniSearchTableViewThumbnails";

	/**
	 * Raw screen coordinates of the last ACTION_DOWN on the table; set back to null when the
	 * finger moves past touchThreshold, which turns the next ACTION_UP into a no-op.
	 */
	private Pair<Integer, Integer> 				touchEventDownTap;
	/**
	 * Platform touch slop in pixels; a tap counts only if the finger stays within this distance on
	 * both axes.
	 */
	private int									touchThreshold;

	/**
	 * Defers the resize and scroll restore that follow onSizeChanged until after a global layout
	 * pass.
	 */
	private HandlerSizeChanged 					handlerSizeChanged;
	
	// = Display =	

	private int									columnsCount;
	/**
	 * Pixel width of every column except the last; columnWidthLast takes whatever remainder
	 * integer division leaves.
	 */
	private int									columnsWidth;
	private int									columnWidthLast;
	/**
	 * Sum of all line definitions' text heights, from getItemTotalTextHeight; itemIconHeight below
	 * covers only the first floating-text lines.
	 */
	private int									itemTextHeight;
	private int									itemIconHeight;

	/**
	 * Theme padding values are read as dp and stored here already converted to pixels.
	 */
	private int									itemPadding;
	private int									itemImageTextPadding;		// Padding entre l'image & le txt + padding des bords
	private int									itemIconTextPadding;		// Padding entre l'image & le txt
	private int									itemTextPadding;			// Padding entre les textes + padding des bords
	
	// Selection Multiple
	private SwingUniSearchTableThumbnailsMultiSelectImagePosition multiSelectImageCorner;
	/**
	 * Pixel offsets of the multi-select marker from its chosen corner; 0 when the theme gives
	 * none.
	 */
	private int									multiSelectImageHorizontalPadding;
	private int									multiSelectImageVerticalPadding;
	/**
	 * Stays null unless the theme gives both a non-zero width and height;
	 * setSelectionModeWithSelectionModeMultipleChanged then falls back to the marker drawable's
	 * intrinsic size.
	 */
	private Point								multiSelectImageSize;
	
	// = Scrolling =
	private float 								lastScrollingContentOffset;
	/**
	 * Direction of the last scroll that moved; a scroll event with an unchanged Y keeps the
	 * previous value.
	 */
	private boolean 							scrollingDown;
	
	// Images
	private SwingCacheManager 					cacheThumbnailsImage;
	/**
	 * Created lazily by requestUnavailableData depending on the source type; stopThumbnailsLoading
	 * stops whichever one exists and sets it back to null.
	 */
	private SwingUniSearchTableThumbnailsImageFromSql imageSqlLoader;
	private SwingUniSearchTableThumbnailsImageFromFile imageFileLoader;
	/**
	 * One URL loader per distinct URL still in flight; created lazily and set to null when loading
	 * is stopped.
	 */
	private ArrayList<SwingUniSearchTableThumbnailsImageFromUrl> imageWebLoadPending;
	/**
	 * Indique s'il est possible de charger les images
	 */
	private boolean 							imageLoadingCanStart;
	/**
	 * Indique s'il faut attendre pour charger les images (s'il y a des images dans
	 * le cache-image, on les affiche d'abord et on attend)
	 */
	private boolean 							imageLoadingMustWait;
	
	/**
	 * Placeholder drawables taken from the theme codes in the thumbnails definition.
	 */
	private Drawable 							defaultImage;
	private Drawable 							errorImage;
	// Drawable de Chargement (animation)
	private Drawable 							loadingImage;
	
	// =======
	// = Constructeurs 

	public SwingUniSearchTableViewThumbnails(Context context) {
		// These constructors build neither the size handler nor the image cache nor the table;
		// only the four-argument constructor does.
		super(context);
	}

	public SwingUniSearchTableViewThumbnails(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwingUniSearchTableViewThumbnails(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// ========
	// = Init = 

	public SwingUniSearchTableViewThumbnails(Context context, SwingAppliData appliData, SwingUniSearchDisplay uniSearchDisplay) {
		super(context, appliData, uniSearchDisplay, "");
		// A Handler made with no argument binds to the Looper of the constructing thread, which is
		// where handleMessage will later run.
		handlerSizeChanged = new HandlerSizeChanged();

		SwingUIThemeControl theme = appliData.getUITheme().themeControl("UniSearch");

		// A definition row height of zero or less falls back to 100 dp converted to pixels.
		rowHeight = uniSearchDisplay.getThumbnailsDefinition().getRowHeight();
		if(rowHeight <= 0)
			rowHeight = SwingConvert.dpValueOf(100, getContext());

		// Each theme colour has a fallback, used when the parameter is missing or does not parse.
		itemTextColor = SwingConvert.stringToUIColor(theme.controlParameter("Thumbnails.Cell.Text.Color", "FFFFFF"), Color.WHITE);
		itemDefaultBackgroundColor = SwingConvert.stringToUIColor(theme.controlParameter("Thumbnails.Cell.BackColor"), Color.TRANSPARENT);
		// Each padding is a theme string parsed as a dp count, with the shown default used when it
		// is missing, then converted to pixels.
		itemPadding = SwingConvert.dpValueOf(SwingConvert.stringToInteger(theme.controlParameter("Thumbnails.Padding.Cell", "4")), getContext());
		itemImageTextPadding = SwingConvert.dpValueOf(SwingConvert.stringToInteger(theme.controlParameter("Thumbnails.Padding.ImageText", "6")), getContext());
		itemIconTextPadding = SwingConvert.dpValueOf(SwingConvert.stringToInteger(theme.controlParameter("Thumbnails.Padding.IconText", "2")), getContext());
		itemTextPadding = SwingConvert.dpValueOf(SwingConvert.stringToInteger(theme.controlParameter("Thumbnails.Padding.Text", "2")), getContext());

		// Selection Multiple - Annotation (avec image de base, si dispo)
		multiSelectImageCorner = SwingConvert.stringToUniSearchThumbnailsMultiSelectImagePosition(SwingStringEx.toLower(theme.controlParameter("Thumbnails.MultiSelect.Image.Corner")));
		multiSelectImageHorizontalPadding = SwingConvert.dpValueOf(SwingConvert.stringToInteger(theme.controlParameter("Thumbnails.MultiSelect.Image.Padding.Horizontal"), 0), getContext());
		multiSelectImageVerticalPadding = SwingConvert.dpValueOf(SwingConvert.stringToInteger(theme.controlParameter("Thumbnails.MultiSelect.Image.Padding.Vertical"), 0), getContext());
		int multiSelectImageSizeWidth = SwingConvert.dpValueOf(SwingConvert.stringToInteger(theme.controlParameter("Thumbnails.MultiSelect.Image.Width"), 0), getContext());
		int multiSelectImageSizeHeight = SwingConvert.dpValueOf(SwingConvert.stringToInteger(theme.controlParameter("Thumbnails.MultiSelect.Image.Height"), 0), getContext());
		// A size is kept only when both dimensions are non-zero; otherwise it is derived from the
		// marker images later.
		if(multiSelectImageSizeWidth != 0 && multiSelectImageSizeHeight != 0)
			multiSelectImageSize = new Point(multiSelectImageSizeWidth, multiSelectImageSizeHeight);
		
		linesColor = SwingConvert.stringToUIColor(theme.controlParameter("Thumbnails.Line.Color", "D3D3D3"), Color.GRAY);

		try {
			// Registering this view as the cache listener on the next line is what routes cache
			// misses into requestUnavailableData.
			cacheThumbnailsImage = new SwingCacheManager(50, 100, appliData.getActivity());
		} catch (Exception e) {
			 e.printStackTrace();
		}
		cacheThumbnailsImage.setListener(this);
		
		defaultImage = appliData.getUITheme().themeImageDrawable(uniSearchDisplay.getThumbnailsDefinition().getDefaultImageCode());
		errorImage = appliData.getUITheme().themeImageDrawable(uniSearchDisplay.getThumbnailsDefinition().getErrorImageCode());
		loadingImage = appliData.getUITheme().themeImageDrawable(uniSearchDisplay.getThumbnailsDefinition().getLoadingImageCode());

		// Read once here and compared against raw pixel deltas in TableClickListener.
		touchThreshold = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		// Runs last, once the paddings, colours, cache and drawables above are all set.
		this.initTable();
	}

	@Override
	protected void initTable()
	{
		// Starts as an empty rect, the same reset resizeTable performs before computing new column
		// widths.
		this.itemImageSize = new Rect();
		this.selectedRowIndex = NO_ROW_SELECTED;
		
		SwingUIThemeControl theme = this.appliData.getUITheme().themeControl("UniSearch");
		SwingUniSearchDisplayThumbnailsDefinition thumbnailsDef = this.uniSearchDisplay.getThumbnailsDefinition();
		// Heights are measured from font metrics, so they follow each line definition's font and
		// size.
		this.itemTextHeight = this.getItemTotalTextHeight(theme);
		
		// Texte Flottant (Icone)
		if(thumbnailsDef.getIconFloatingTextLinesCount() == 0)
			thumbnailsDef.setIconFloatingTextLinesCount(2);
		this.itemIconHeight = this.getItemIconHeight(theme, thumbnailsDef.getIconFloatingTextLinesCount());
		
		// Colonnes
		int minimumColumnWidth = thumbnailsDef.getMinimumColumnWidth();
		// setColumnWidth always leaves columnsCount at 1 or more, whatever the width or minimum
		// given.
		this.setColumnWidth(minimumColumnWidth);

		if(this.columnsCount > 0)
		{
			// The thumbnails table gets this view as its owner, so it can read the column and
			// padding getters below.
			this.table = new SwingUniSearchTableThumbnails(this.getContext(), this.appliData, this, this.uniSearchDisplay, this.appliData.getUITheme(), this.appliData.getTranslator());
			
			// La ScrollView contenant la Table
			this.scrollViewTable = new SwingTwoDimScrollView(this.getContext(), this.appliData);
			// The scroll view fills this view and stretches its child to the viewport; it scrolls
			// only vertically and reports scrolls to onScrollChanged here.
			this.scrollViewTable.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			this.scrollViewTable.setName("SwingUniSearchTableThumbnails");
			this.scrollViewTable.setFillViewport(true);
			this.scrollViewTable.enableVerticalScrolling();
			this.scrollViewTable.disableHorizontalScrolling();
			this.scrollViewTable.setScrollViewListener(this);
	
			// On ajoute la Table à la ScrollView
			FrameLayout.LayoutParams tableLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
			this.table.setLayoutParams(tableLayoutParams);
			scrollViewTable.addView(this.table);
			
			this.addView(scrollViewTable);
			
			((SwingUniSearchTableThumbnails)this.table).initThumbnails(this.scrollViewTable);
			
			this.table.setOnTouchListener(new TableClickListener());
		}
	}
	
	/**
	 * Measures a two-character sample holding an accented capital and a descender for each line
	 * definition, multiplies its height by the definition's line count, and sums the results; for
	 * example, 20 px × 2 lines plus 15 px × 1 line gives 55.
	 */
	private int getItemTotalTextHeight(SwingUIThemeControl theme)
	{
		int itemTotalTextHeight = 0;
		
		for(SwingUniSearchDisplayLineDefinition lineDefinition : this.uniSearchDisplay.getLineDefinitions())
		{
			Typeface font = SwingFontManager.getFont(lineDefinition.getFontName(), this.getContext());
			Paint paint = new Paint();
			paint.setTypeface(font);
			paint.setTextSize(lineDefinition.getFontSize());
			
			Rect rect = new Rect();
			paint.getTextBounds("Ég", 0, 2, rect);
			
			int lineHeight = rect.height() * lineDefinition.getLineCount();
			itemTotalTextHeight += lineHeight;
		}
		
		return itemTotalTextHeight;
	}
	
	private int getItemIconHeight(SwingUIThemeControl theme, int lineCount)
	{
		// The requested count is capped at the number of definitions: asking for 2 floating lines
		// with a single definition measures only that one.
		lineCount = Math.min(this.uniSearchDisplay.getLineDefinitions().size(), lineCount);
		
		int itemIconHeight = 0;
		
		for(int lineIndex = 0; lineIndex < lineCount; lineIndex++)
		{
			SwingUniSearchDisplayLineDefinition lineDefinition = this.uniSearchDisplay.getLineDefinitions().get(lineIndex);
		
			Typeface font = SwingFontManager.getFont(lineDefinition.getFontName(), this.getContext());
			Paint paint = new Paint();
			paint.setTypeface(font);
			paint.setTextSize(lineDefinition.getFontSize());
			
			Rect rect = new Rect();
			paint.getTextBounds("Ég", 0, 2, rect);
			
			int lineHeight = rect.height() * lineDefinition.getLineCount();
			itemIconHeight += lineHeight;
		}
		
		return itemIconHeight;
	}
	
	/**
	 * Divides the usable width (width minus 1) into equal columns at least minimumColumnWidth
	 * wide. For a width of 1001 and a minimum of 300: 1000/300 gives 3 columns of 1000/3 = 333 px,
	 * and the last column gets 1000 − 666 = 334. The divisions are on ints, so Math.floor receives
	 * an already-truncated value.
	 */
	private void setColumnWidth(int minimumColumnWidth)
	{
		int tableWidth = this.getWidth();
		
		// Width source in order: the search view of a SwingUniSearchControl grandparent, then the
		// control-property width of a SwingUniSearchControl parent, then this view's own width.
		if(this.getParent() != null && this.getParent().getParent() != null && this.getParent().getParent() instanceof SwingUniSearchControl)
		{
			SwingUniSearchControl uniSearchControl = (SwingUniSearchControl)this.getParent().getParent();
			tableWidth = uniSearchControl.getUniSearchView().getWidth();
		}
		else if(this.getParent() != null && this.getParent() instanceof SwingUniSearchControl)
		{
			SwingUniSearchControl uniSearchControl = (SwingUniSearchControl)this.getParent();
			tableWidth = uniSearchControl.getControlProperties().getWidth();
		}
		
		// Before the view is laid out every source can be 0, so the window width is used instead.
		if(tableWidth == 0)
			tableWidth = this.appliData.getShell().getShellMainView().getWindow().getAttributes().width;
		
		if(minimumColumnWidth > 0)
			this.columnsCount = (int)Math.floor((tableWidth-1) / minimumColumnWidth);
		else
			this.columnsCount = 0;
		
		if(this.columnsCount > 0)
		{
			this.columnsWidth = (int)Math.floor((tableWidth-1) / this.columnsCount);
			
			if(this.columnsCount > 1)
				this.columnWidthLast = (tableWidth-1) - ((this.columnsCount-1) * this.columnsWidth);
			else
				this.columnWidthLast = this.columnsWidth;
		}
		else
		{
			// A zero or negative minimum, or a width smaller than the minimum, gives one column
			// spanning the usable width.
			this.columnsCount = 1;
			this.columnsWidth = tableWidth-1;
			this.columnWidthLast = this.columnsWidth;
		}
	}
	
	// ==============
	// = Utilitaire =
	
	@Override
	public void reloadData(SwingDataTable dataTable, boolean fastRefresh) 
	{
		// Selection state is cleared first, so no stale index or primary key survives into the new
		// data.
		this.selectedRowIndex = NO_ROW_SELECTED;
		
		if(this.selectionModeMultiple)
		{
			this.table.unselectAllItems();
			this.selectedRowsPrimaryKey.clear();
		}
		
		// The item data cache is cleared on every reload; the thumbnail image cache is cleared
		// only when dataTable is null.
		this.cacheItemsData.clear();

		// Si une Data Table existe déjà, on reset les Rows de cette Data Table et on la détruit
		if(this.dataTable != null)
		{
			this.dataTable.clearRows();
			this.dataTable = null;
		}
		
		if(dataTable != null)
		{
			this.dataTable = dataTable;
			// A fresh item loader is bound to the current table and item cache for each new data
			// table.
			this.itemLoader = new SwingUniSearchTableItemLoader(this, this.table, null, this.uniSearchDisplay, this.appliData.getTranslator(), this.appliData.getUITheme(), this.cacheItemsData, this.appliData);
		}
		else
		{
			this.cacheThumbnailsImage.clear();
		}
		
		// Reloading is skipped until the view has a width, since the column layout depends on it.
		if(this.table != null && this.getWidth() > 0)
			this.table.reloadData(false);
	}
	
	/**
	 * Stops only the first loader found, in the order SQL, file, then URL. The URL loop always
	 * takes the head of the list, so it depends on each cancelled loader leaving
	 * imageWebLoadPending.
	 */
	public void stopThumbnailsLoading()
	{
		if(this.imageSqlLoader != null)
		{
			this.imageSqlLoader.stopLoadingImage();
			this.imageSqlLoader = null;
		}
		else if(this.imageFileLoader != null)
		{
			this.imageFileLoader.stopLoading();
			this.imageFileLoader = null;
		}
		else if(this.imageWebLoadPending != null && this.imageWebLoadPending.size() > 0)
		{
			while(this.imageWebLoadPending.size() > 0)
			{
				SwingUniSearchTableThumbnailsImageFromUrl imageLoader = this.imageWebLoadPending.get(0);
				imageLoader.setMustStop(true);
				imageLoader.cancelImageLoading();
			}
			
			this.imageWebLoadPending = null;
		}
	}
	
	/**
	 * Left empty: in thumbnail mode the marker images are chosen in
	 * setSelectionModeWithSelectionModeMultipleChanged.
	 */
	@Override
	protected void setMultiSelectionImageWithActivatedState(String imageCodeSelected, String imageCodeNotSelected)
	{
	}

	/**
	 * Runs a 300 ms linear animation on the single-delete item, fading it to 30% opacity while
	 * shrinking it to zero size around a pivot at its left edge and vertical middle. The table
	 * prepares the removal right away, while the animation is still running.
	 */
	@Override
	public void prepareRemoveItem(int index, int imageId)
	{
		AnimationSet animation = new AnimationSet(true);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(300);
		animation.setAnimationListener(new SwingRemoveItemAnimationDidStopListener());
		
		AlphaAnimation animationAlpha = new AlphaAnimation(1, 0.3f);
		animation.addAnimation(animationAlpha);

		ScaleAnimation animationScale = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.addAnimation(animationScale);
		
		this.singleDeleteItem.startAnimation(animation);
		
		this.table.prepareRemoveItem(index, imageId);
	}
	
	@Override
	public void onScrollChanged(View view, int x, int y, int oldx, int oldy)
	{
		super.onScrollChanged(view, x, y, oldx, oldy);
		
		// Direction comes from comparing against the previous offset; for example, going from 400
		// to 520 sets scrollingDown.
		if(view.getScrollY() > this.lastScrollingContentOffset)
			this.scrollingDown = true;
		else if(view.getScrollY() < this.lastScrollingContentOffset)
			this.scrollingDown = false;
		
		this.lastScrollingContentOffset = view.getScrollY();
		
		// The table updates its visible cells only once data is loaded.
		if(this.table != null && this.dataTable != null) 
		{
			this.table.updateTableScroll();
		}
	}
	
	/**
	 * In single mode, SELECT stores the index and DESELECT stores -1; any other status stores the
	 * index and selects it on the table. In multi mode selectedRowIndex is left unchanged and only
	 * the primary key set changes.
	 */
	@Override
	public int selectRow(int index, boolean isDoubleclick, boolean reloadData, SwingUniSearchSelect selectStatus)
	{
		if(this.table != null)
		{	
			switch(selectStatus)
			{	case SELECT:
				case DESELECT:
					if(!this.selectionModeMultiple)
						this.selectedRowIndex = (selectStatus == SwingUniSearchSelect.SELECT ? index : -1);
					this.table.selectItemWithDataRowIndex(index, selectStatus);					
					break;
				default:
					if(!this.selectionModeMultiple)
						this.selectedRowIndex = index;
					this.table.selectItemWithDataRowIndex(index);
					break;
			}	
		}

		if(this.selectionModeMultiple)
		{
			try
			{
				// In single-delete mode a tap reports the row's key for deletion and leaves the
				// selected key set untouched.
				if(this.selectionModeSingleDelete)
				{
					this.listener.tableViewDidTapSingleDelete(this.dataTable.rows.get(index).uniSearchGetPrimaryKey());
				}
				else
				{
					String primaryKey = this.dataTable.rows.get(index).uniSearchGetPrimaryKey();
					switch(selectStatus)
					{	case SELECT:
							if(!this.selectedRowsPrimaryKey.contains(primaryKey))
								this.selectedRowsPrimaryKey.add(primaryKey);
							break;
						case DESELECT:
							this.selectedRowsPrimaryKey.remove(primaryKey);
							break;
						default:
							// Any status other than SELECT or DESELECT toggles the key: it is
							// removed if present and added otherwise.
							if(this.selectedRowsPrimaryKey.contains(primaryKey))
								this.selectedRowsPrimaryKey.remove(primaryKey);
							else
								this.selectedRowsPrimaryKey.add(primaryKey);
							break;
					}
					this.listener.tableViewDidChangeMultiSelection(this.getMultiSelectionPrimaryKeys());
				}
			}
			catch(Exception exception)
			{
				// Errors here, such as an index outside the rows list, are logged and swallowed,
				// so the caller still gets selectedRowIndex back.
				Log.e("SwingMobile", "[SwingUniSearchTableViewList]{selectRow}", exception);
			}
		}
		else
		{
			// In single mode listeners get the stored index (-1 after a DESELECT) together with
			// the row at the passed index.
			this.listener.tableViewDidSelectRowIndex(this.selectedRowIndex, this.dataTable.rows.get(index), isDoubleclick);
		}
		
		return this.selectedRowIndex;
	}

	@Override
	public void scrollToRowIndex(int rowIndex, boolean animated)
	{
		// Vérification que l'index est bien compris dans la liste
		if(this.dataTable == null || rowIndex < 0 || rowIndex >= this.dataTable.rows.size())
			return;
		
		// Zero-based grid row of the item, from integer division: index 20 with 3 columns gives
		// row 6.
		int rowsNeeded = (int)Math.ceil(rowIndex / this.columnsCount);
		
		int contentHeight = this.scrollViewTable.getChildAt(0).getHeight();
		int tableHeight = this.scrollViewTable.getHeight();
		
		// Aims to put the middle of the cell at the middle of the viewport. Row 6 with 100 px rows
		// gives 650; with a 600 px viewport the top becomes 350, which is capped at content minus
		// viewport (2400 − 600 = 1800) and floored at 0.
		int selectedCellOriginYForMiddleScrolling = rowsNeeded * this.rowHeight + Math.round(this.rowHeight / 2.0f);
		int selectedCellForScrollTopPosition = selectedCellOriginYForMiddleScrolling - Math.round(tableHeight / 2.0f);
		int newScrollY = Math.min((contentHeight - tableHeight), selectedCellForScrollTopPosition);
		newScrollY = Math.max(0, newScrollY);
		
		if(animated)
			this.scrollViewTable.smoothScrollTo(this.scrollViewTable.getScrollX(), newScrollY);
		else
			this.scrollViewTable.scrollTo(this.scrollViewTable.getScrollX(), newScrollY);
	}
	
	@Override
	public void unselectAllItems()
	{
		if(this.table != null)
			this.table.unselectAllItems();
	}
	
	@Override
	protected void setSelectionModeWithSelectionModeMultipleChanged(boolean showProgressDialog, boolean reloadOnlyVisibleCells)
	{
		// Clears old selections before the marker images and colours change, so no cell keeps the
		// previous mode's look.
		this.unselectAllItems();
		
		SwingUITheme theme = this.appliData.getUITheme();
		SwingUIThemeControl controlTheme = theme.themeControl("UniSearch");
		
		Integer multiSelectedItemBackgroundColor = null;
		Integer multiSelectedItemTextColor = null;

		// Picks marker drawables and selected-cell colours for the active mode: multi-delete,
		// single-delete, or plain multi-select.
		if(this.selectionModeMultiple)
		{
			if(this.selectionModeMultipleDelete)
			{
				this.multiSelectionImageSelected = theme.themeImageDrawable("UniSearchThumbnailsMultiDeleteIconDelete");
				this.multiSelectionImageNotSelected = theme.themeImageDrawable("UniSearchThumbnailsMultiDeleteIconNotDelete");
				multiSelectedItemBackgroundColor = SwingConvert.stringToUIColor(controlTheme.controlParameter("Thumbnails.MultiDeleteSelectedCell.BackColor"));
				multiSelectedItemTextColor = SwingConvert.stringToUIColor(controlTheme.controlParameter("Thumbnails.MultiDeleteSelectedCell.Text.Color"));
			}
			else if(this.selectionModeSingleDelete)
			{
				this.multiSelectionImageSelected = theme.themeImageDrawable("UniSearchThumbnailsSingleDeleteIconDelete");
				this.multiSelectionImageNotSelected = theme.themeImageDrawable("UniSearchThumbnailsSingleDeleteIconNotDelete");
				multiSelectedItemBackgroundColor = SwingConvert.stringToUIColor(controlTheme.controlParameter("Thumbnails.SingleDeleteSelectedCell.BackColor"));
				multiSelectedItemTextColor = SwingConvert.stringToUIColor(controlTheme.controlParameter("Thumbnails.SingleDeleteSelectedCell.Text.Color"));
			}
			else
			{
				this.multiSelectionImageSelected = theme.themeImageDrawable("UniSearchThumbnailsMultiSelectIconSelected");
				this.multiSelectionImageNotSelected = theme.themeImageDrawable("UniSearchThumbnailsMultiSelectIconNotSelected");
				multiSelectedItemBackgroundColor = SwingConvert.stringToUIColor(controlTheme.controlParameter("Thumbnails.MultiSelectedCell.BackColor"));
				multiSelectedItemTextColor = SwingConvert.stringToUIColor(controlTheme.controlParameter("Thumbnails.MultiSelectedCell.Text.Color"));
			}
			
			// When the theme gave no usable marker size, the selected image's intrinsic size is
			// tried first, then the not-selected image's.
			if(this.multiSelectImageSize == null || this.multiSelectImageSize.x == 0 || this.multiSelectImageSize.y == 0)
			{
				if(this.multiSelectionImageSelected != null)
					this.multiSelectImageSize = new Point(this.multiSelectionImageSelected.getIntrinsicWidth(), this.multiSelectionImageSelected.getIntrinsicHeight());
				
				if((this.multiSelectImageSize == null || this.multiSelectImageSize.x == 0 || this.multiSelectImageSize.y == 0) && this.multiSelectionImageNotSelected != null)
					this.multiSelectImageSize = new Point(this.multiSelectionImageNotSelected.getIntrinsicWidth(), this.multiSelectionImageNotSelected.getIntrinsicHeight());
			}
			
			if(this.table != null)
				this.table.externalInitMultiSelectionImage(this.multiSelectionImageNotSelected);
		}

		// Outside multiple mode, or when the mode's theme colour resolves to null, the plain
		// selected-cell colours with grey and white defaults are used.
		if(multiSelectedItemBackgroundColor == null)
			multiSelectedItemBackgroundColor = SwingConvert.stringToUIColor(controlTheme.controlParameter("Thumbnails.SelectedCell.BackColor", "D3D3D3"), Color.GRAY);
		if(multiSelectedItemTextColor == null)
			multiSelectedItemTextColor = SwingConvert.stringToUIColor(controlTheme.controlParameter("Thumbnails.SelectedCell.Text.Color", "FFFFFF"), Color.WHITE);

		this.itemSelectedBackgroundColor = multiSelectedItemBackgroundColor;
		this.itemSelectedTextColor = multiSelectedItemTextColor;
		
		if(showProgressDialog)
		{
			// When a progress dialog is wanted, the blocking view is shown around the refresh of
			// visible items.
			this.blockingView.show();
			
			if(this.table != null)
				this.table.refreshVisibleItemsAfterMultiSelectModeChange();
			
			this.blockingView.hide();
		}		
		else
		{
			// Without a dialog, visible cells are refreshed only when the caller asks for it.
			if(reloadOnlyVisibleCells && this.table != null)
				this.table.refreshVisibleItemsAfterMultiSelectModeChange();
		}
	}
	
	@Override
	public void resizeTable(boolean updateRowHeight)
	{
		// Column widths are recomputed from the current width, then the table gets one-pixel-tall
		// params again and reloads twice, first with true and then with the false pass that
		// reloadData uses.
		this.itemImageSize = new Rect();
		
		int minimumColumnWidth = this.uniSearchDisplay.getThumbnailsDefinition().getMinimumColumnWidth();
		this.setColumnWidth(minimumColumnWidth);
		
		if(this.table != null)
		{
			FrameLayout.LayoutParams tableLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
			this.table.setLayoutParams(tableLayoutParams);
			
			this.table.reloadData(true);
			this.table.reloadData(false);
		}
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldwidth, int oldheight)
	{	
		// Until initTable has built the scroll view there is no scroll position to keep.
		if(this.scrollViewTable == null)
		{
			super.onSizeChanged(width, height, oldwidth, oldheight);
			return;
		}
		
		// The scroll position is saved as a fraction of content height before the size changes;
		// for example, 600 of 2400 px gives 0.25.
		double yScrollRatio = 0f;
		if(this.scrollViewTable.getChildAt(0).getHeight() != 0)
			yScrollRatio = this.scrollViewTable.getScrollY() / (double)this.scrollViewTable.getChildAt(0).getHeight();
		
		super.onSizeChanged(width, height, oldwidth, oldheight);
		
		ViewTreeObserver observer = this.getViewTreeObserver();
		if (observer.isAlive()) 
		{
			final double yScrollRatioEx = yScrollRatio;
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
			{
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout()
				{
					// The listener removes itself so it fires only once per size change.
					SwingUtility.removeOnGlobalLayoutListener(SwingUniSearchTableViewThumbnails.this, this);
					
					// Timer pour scroller la Table (doit être executé après avoir recalculé les dimensions)
					SwingUniSearchTableViewThumbnails.this.handlerSizeChanged.removeMessages(0);
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = yScrollRatioEx;
					HandlerSizeChanged timerHandler = SwingUniSearchTableViewThumbnails.this.handlerSizeChanged;
					// The 200 ms delay lets the new dimensions settle before HandlerSizeChanged
					// resizes and scrolls.
					timerHandler.sendMessageDelayed(msg, 200);
				}
			});
		}
	}
	
	@Override
	public Rect scrollableRect()
	{
		// The visible part of the scroll view, in the root view's coordinates.
		Rect wrappedRect = new Rect();
		this.scrollViewTable.getGlobalVisibleRect(wrappedRect);
		return wrappedRect;
	}
	
	// =========
	// = Image =

	@Override
	public Rect getItemImageSize()
	{
		return ((SwingUniSearchTableThumbnails)this.table).getThumbnailImageSize();
	}
		
	/**
	 * Linear search comparing each URL by content; the first match is returned, or null. The
	 * pending list must already exist.
	 */
	public SwingUniSearchTableThumbnailsImageFromUrl getImagePendingWithUrl(String url)
	{
		for(SwingUniSearchTableThumbnailsImageFromUrl image : this.imageWebLoadPending)
		{
			if(image.getUrl().contentEquals(url))
				return image;
		}
		
		return null;
	}
	
	/**
	 * Only the SQL loader records queries that returned no row; with no SQL loader this is always
	 * false.
	 */
	public boolean imageKeyKnownToReturnNoImage(String key)
	{
		if(this.imageSqlLoader == null || this.imageSqlLoader.getQueriesReturningNoRow() == null)
			return false;
		return this.imageSqlLoader.getQueriesReturningNoRow().containsKey(key);
	}
	
	/**
	 * Sets the wait flag only when an SQL or file loader exists, and returns whether it did; URL
	 * loads are not affected.
	 */
	public boolean setLoadingImageMustWait()
	{
		if(this.imageSqlLoader == null && this.imageFileLoader == null)
			return false;
		
		this.imageLoadingMustWait = true;
		return true;
	}
	
	/**
	 * Loading counts as stopped when the loader is idle or loading is not yet allowed; with no SQL
	 * or file loader it is always true.
	 */
	public boolean getLoadingImageIsStopped()
	{
		if(this.imageSqlLoader != null)
			return (!this.imageSqlLoader.isCurrentlyLoading() || !this.imageLoadingCanStart);
		
		if(this.imageFileLoader != null)
			return (!this.imageFileLoader.isLoading() || !this.imageLoadingCanStart);
		
		return true;
	}
	
	@Override
	public void requestUnavailableData(SwingCacheManagerListenerArgs args)
	{
		// Ignores misses from any other cache manager.
		if(args.getCacheManager() != this.cacheThumbnailsImage)
			return;
				
		// The source type is matched exactly and case-sensitively against sql, file and url; any
		// other value requests nothing.
		if(this.uniSearchDisplay.getThumbnailsDefinition().getImageSourceType().contentEquals("sql"))
		{
			if(this.imageSqlLoader == null)
				this.imageSqlLoader = new SwingUniSearchTableThumbnailsImageFromSql(this.appliData, this.appliData.getDatabase(), this);
			
			this.imageSqlLoader.addQuery(args.getObjectKey());
		}
		else if(this.uniSearchDisplay.getThumbnailsDefinition().getImageSourceType().contentEquals("file"))
		{
			if(this.imageFileLoader == null)
				this.imageFileLoader = new SwingUniSearchTableThumbnailsImageFromFile(this.appliData, this);
			
			this.imageFileLoader.addFilePath(args.getObjectKey());
		}
		else if(this.uniSearchDisplay.getThumbnailsDefinition().getImageSourceType().contentEquals("url"))
		{
			if(this.imageWebLoadPending == null)
				this.imageWebLoadPending = new ArrayList<SwingUniSearchTableThumbnailsImageFromUrl>();
			
			// A URL already being fetched is not requested again; only a new URL gets a loader,
			// which is added to the pending list.
			SwingUniSearchTableThumbnailsImageFromUrl imageLoader = this.getImagePendingWithUrl(args.getObjectKey());
			if(imageLoader == null)
			{
				imageLoader = new SwingUniSearchTableThumbnailsImageFromUrl(this.appliData, args.getObjectKey(), this);
				this.imageWebLoadPending.add(imageLoader);
			}
		}
	}

	public void addItemIndexToSqlLoader(int dataIndex, String key)
	{
		// Assumes imageSqlLoader already exists; unlike removeItemIndexFromImageLoader there is no
		// null check here.
		this.imageSqlLoader.addItemIndex(dataIndex, key);
	}
	
	public void addItemIndexToFileLoader(int dataIndex, String key)
	{
		// Assumes imageFileLoader already exists.
		this.imageFileLoader.addItemIndex(dataIndex, key);
	}
	
	public void removeItemIndexFromImageLoader(int dataIndex, String key)
	{
		// Only one loader is updated: the SQL loader if present, otherwise the file loader.
		if(this.imageSqlLoader != null)
			this.imageSqlLoader.removeItemIndex(dataIndex, key);
		else if(this.imageFileLoader != null)
			this.imageFileLoader.removeItemIndex(dataIndex, key);
	}
	
	@Override
	protected void releaseImages()
	{
		((SwingUniSearchTableThumbnails)this.table).releaseAllThumbnailImages();
	}
	
	/**
	 * A single drawable can fill several cells, one for each data index in the list.
	 */
	public void setThumbnailImage(Drawable image, ArrayList<Integer> dataIndexes)
	{
		((SwingUniSearchTableThumbnails)this.table).setThumbnailImage(image, dataIndexes);
	}

	// ==================================
	// = Accesseurs & Mutateurs Generics =
	
	public int getColumnsCount() { return this.columnsCount; }
	/**
	 * These setters overwrite values computed by setColumnWidth; the next resizeTable recomputes
	 * them.
	 */
	public void setColumnsCount(int columnsCount) { this.columnsCount = columnsCount; }

	public int getColumnsWidth() { return this.columnsWidth; }
	public void setColumnsWidth(int columnsWidth) { this.columnsWidth = columnsWidth; }
					
	public int getColumnWidthLast() { return this.columnWidthLast; }
	public void setColumnWidthLast(int columnWidthLast) { this.columnWidthLast = columnWidthLast; }

	public int getItemTextHeight() { return this.itemTextHeight; }
	public void setItemTextHeight(int itemTextHeight) { this.itemTextHeight = itemTextHeight; }
	
	public int getItemIconHeight() { return this.itemIconHeight; }
	public void setItemIconHeight(int itemIconHeight) { this.itemIconHeight = itemIconHeight; }

	public int getItemPadding() { return this.itemPadding; }
	public void setItemPadding(int itemPadding) { this.itemPadding = itemPadding; }
	
	public int getItemImageTextPadding() { return this.itemImageTextPadding; }
	public void setItemImageTextPadding(int itemImageTextPadding) { this.itemImageTextPadding = itemImageTextPadding; }
	
	public int getItemIconTextPadding() { return this.itemIconTextPadding; }
	public void setItemIconTextPadding(int itemIconTextPadding) { this.itemIconTextPadding = itemIconTextPadding; }
	
	/**
	 * Padding between texts has a getter only and is set once, from the theme.
	 */
	public int getItemTextPadding() { return this.itemTextPadding; }
	// No Setter
	
	public SwingUniSearchTableThumbnailsMultiSelectImagePosition getMultiSelectImageCorner() { return this.multiSelectImageCorner; }
	public void setMultiSelectImageCorner(SwingUniSearchTableThumbnailsMultiSelectImagePosition multiSelectImageCorner) { this.multiSelectImageCorner = multiSelectImageCorner; }
	
	public int getMultiSelectImageHorizontalPadding() { return this.multiSelectImageHorizontalPadding; }
	public void setMultiSelectImageHorizontalPadding(int multiSelectImageHorizontalPadding) { this.multiSelectImageHorizontalPadding = multiSelectImageHorizontalPadding; }
	
	public int getMultiSelectImageVerticalPadding() { return this.multiSelectImageVerticalPadding; }
	public void setMultiSelectImageVerticalPadding(int multiSelectImageVerticalPadding) { this.multiSelectImageVerticalPadding = multiSelectImageVerticalPadding; }
	
	public Point getMultiSelectImageSize() { return this.multiSelectImageSize; }
	public void setMultiSelectImageSize(Point multiSelectImageSize) { this.multiSelectImageSize = multiSelectImageSize; }
	
	public SwingCacheManager getCacheThumbnailsImage() { return this.cacheThumbnailsImage; }
	public void setCacheThumbnailsImage(SwingCacheManager cacheThumbnailsImage) { this.cacheThumbnailsImage = cacheThumbnailsImage; }
	
	/**
	 * Read by getLoadingImageIsStopped: while false, an active SQL or file loader counts as
	 * stopped.
	 */
	public boolean isImageLoadingCanStart() { return this.imageLoadingCanStart; }
	public void setImageLoadingCanStart(boolean imageLoadingCanStart) { this.imageLoadingCanStart = imageLoadingCanStart; }
	
	public boolean isImageLoadingMustWait() { return this.imageLoadingMustWait; }
	public void setImageLoadingMustWait(boolean imageLoadingMustWait) { this.imageLoadingMustWait = imageLoadingMustWait; }
	
	public ArrayList<SwingUniSearchTableThumbnailsImageFromUrl> getImageWebLoadPending() { return this.imageWebLoadPending; }
	public void setImageWebLoadPending(ArrayList<SwingUniSearchTableThumbnailsImageFromUrl> imageWebLoadPending) { this.imageWebLoadPending = imageWebLoadPending; }
	
	public Drawable getDefaultImage() { return this.defaultImage; }
	public void setDefaultImage(Drawable defaultImage) { this.defaultImage = defaultImage; }
	
	public Drawable getErrorImage() { return this.errorImage; }
	public void setErrorImage(Drawable errorImage) { this.errorImage = errorImage; }
	
	public Drawable getLoadingImage() { return this.loadingImage; }
	public void setLoadingImage(Drawable loadingImage) { this.loadingImage = loadingImage; }
	
	public boolean isScrollingDown() { return this.scrollingDown; }
	public void setScrollingDown(boolean scrollingDown) { this.scrollingDown = scrollingDown; }
	
	/**
	 * These overrides do nothing; thumbnails respond to scrolling only through onScrollChanged.
	 */
	@Override
	public void changeInterfaceOrientation(boolean isLanscape) {
	}

	@Override
	public void scrollViewWillBeginDecelerating() {
		
	}

	@Override
	public void onScrollStart(View scrollView, int x, int y) {
		
	}

	@Override
	public void onScrollEnd(View scrollView, int x, int y) {
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves the event unconsumed by this view's own touch handler.
		return false;
	}

	// ======================
	// = Click sur la Table =
	// ======================
	
	private class TableClickListener implements View.OnTouchListener
	{		
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{ 
			// Records where the press started, in raw screen coordinates, so the release can be
			// checked against touch slop.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				touchEventDownTap = new Pair<Integer, Integer>((int)event.getRawX(), (int)event.getRawY());
			
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				// A release with no recorded press, or after a cancelled one, is consumed without
				// selecting anything.
				if(touchEventDownTap == null)
					return true;
				
				// Moving more than the slop on either axis makes the gesture a scroll, not a tap.
				if((Math.abs(touchEventDownTap.first - event.getRawX()) > touchThreshold) || (Math.abs(touchEventDownTap.second - event.getRawY()) > touchThreshold))
				{
					touchEventDownTap = null;
					return true;
				}

				SwingUniSearchTableItem cell = (SwingUniSearchTableItem)v; 
				
				// Taps are ignored while items are loading or when selection is disabled.
				if(loadingItems || selectionModeNone)
					return true;

				int selectedRowIndex = cell.getDataRowIndex();

				// On vérifie que la cellule est bien dans la liste
				if(selectedRowIndex >= dataTable.rows.size())
					return true;
				
				// A double click needs single mode, the same row as the current selection, and a
				// gap under doubleTapDelay. With a 300 ms delay, taps at 0 and 250 ms form a
				// double click, and lastTapDate is then reset to 0, so a third tap at 400 ms
				// counts as a single tap.
				boolean isDoubleclick = !selectionModeMultiple && selectedRowIndex == SwingUniSearchTableViewThumbnails.this.selectedRowIndex && (System.currentTimeMillis() - lastTapDate) < doubleTapDelay; 
				lastTapDate = (isDoubleclick ? 0 : System.currentTimeMillis());
				selectRow(selectedRowIndex, isDoubleclick, true, SwingUniSearchSelect.NO_VALUE);
			}
			
			// Every event is consumed, including moves.
			return true;
		}
	}
	
	// ====================== 
	// = Handler OnResize =
	
	private class HandlerSizeChanged extends Handler
	{
		/**
		 * Runs after the delayed post from onSizeChanged: it rebuilds the columns for the new
		 * width, then scrolls to new content height times the saved fraction, for example 3000 ×
		 * 0.25 = 750.
		 */
		@Override
		public void handleMessage(Message message)
		{
			SwingUniSearchTableViewThumbnails.this.resizeTable(false);
			SwingUniSearchTableViewThumbnails.this.scrollViewTable.scrollTo(0, (int)(SwingUniSearchTableViewThumbnails.this.scrollViewTable.getChildAt(0).getHeight() * (double)message.obj));
		}
	}
}
