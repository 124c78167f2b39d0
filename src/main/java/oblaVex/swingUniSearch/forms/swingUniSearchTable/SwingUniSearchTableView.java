/*
 * Abstract Android view that shows search results as a table: it holds the current data table, a
 * cache of per-row item data keyed by the row index as a string, and a loader that fills items in
 * the background. loadingWillStart and loadingDidStop bracket each load; they drive a shared
 * blocking overlay and the device orientation lock through a counter, so overlapping loads and
 * refreshes release them only once. Row removal shifts the cache keys, then hands the visual
 * removal to the subclass animation, which later calls back into didRemoveItem. Selection modes,
 * image scaling and column-size preferences live here. Subclasses supply table building,
 * selection, geometry and resizing through the abstract methods at the end.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;
import telroRo.swingVerticalScrollView.SwingScrollViewListener;

import swingMain.classes.SwingAppliData;

import oblaVex.swingCacheManager.SwingCacheManager;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.outline.SwingOutlineRelativeLayout;
import oblaVex.swingShell.forms.swingShellUserInteractionBlockingView.SwingShellUserInteractionBlockingView;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid.SwingUnisearchExtendedCellData;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails.SwingUniSearchTableViewThumbnails;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Base class for the concrete table views; it listens to scroll changes so it can turn
 * pull-to-refresh on and off. Subclasses must implement the abstract hooks at the end, which this
 * class calls during selection changes, removal, resizing and release.
 */
public abstract class SwingUniSearchTableView extends SwingOutlineRelativeLayout implements SwingScrollViewListener, View.OnTouchListener {
    protected SwingAppliData                        appliData;
    protected String                                key;
    protected SwingUniSearchTable                   table;
    protected SwingUniSearchDisplay                 uniSearchDisplay;
    protected SwingDataTable                        dataTable;
    protected boolean                               cacheFilling, fillCacheMustStop;
    /**
     * Item data cache whose keys are row indexes converted to strings, so keys must be shifted
     * whenever a row is removed; init leaves it null if its constructor throws.
     */
    protected SwingCacheManager                     cacheItemsData;
    protected SwingUniSearchTableItemLoader         itemLoader;
    /**
     * Pending first-load check posted by init; cleared when it runs or when loadingDidStop cancels
     * it, so a null value means nothing is pending.
     */
    private Runnable timerFirstLoad;
    /**
     * True between loadingWillStart and loadingDidStop; release and resize read it to decide
     * whether to stop the loader and wait or defer.
     */
    protected boolean                               loadingItems;
    private float badgeFontSize;
    private Typeface badgeFont;

    protected SwingShellUserInteractionBlockingView blockingView;
    protected SwingUniSearchTableListener           listener;
    protected SwingTwoDimScrollView                 scrollViewTable;
    /**
     * Whether the orientation was already locked when the overlay first appeared, so that only a
     * lock taken here is released afterwards.
     */
    protected boolean                               isOrientationLocked;
    /**
     * Set when a resize is asked for during a load; loadingDidStop consumes it and runs the
     * deferred resizeTable.
     */
    protected boolean                               needToResize;

    public static final int                         ANIM_REMOVE_ITEM_DURATION = 300;

    public static final int                         NO_ROW_SELECTED = -1;
    /**
     * Index of the single selected row, or NO_ROW_SELECTED; setSelectionMode resets it whenever
     * the mode changes or is forced.
     */
    protected int                                   selectedRowIndex;
    /**
     * Primary keys of the rows chosen in multiple selection; getMultiSelectionPrimaryKeys joins
     * them into a quoted list.
     */
    protected ArrayList<String>                     selectedRowsPrimaryKey;

    protected boolean                               selectionModeNone;           //--mode de selection
    /**
     * Flag sets that setSelectionMode produces: none sets only selectionModeNone, single clears
     * all four, and multiple, multipledelete and singledelete all set selectionModeMultiple, the
     * last two adding their own delete flag.
     */
    protected boolean                               selectionModeMultiple;
    protected boolean                               selectionModeMultipleDelete;
    protected boolean                               selectionModeSingleDelete;
    protected Drawable                              multiSelectionImageSelected;
    protected Drawable                              multiSelectionImageNotSelected;

    /**
     * Number of active requests to block user interaction; the overlay and orientation lock change
     * only when it moves between 0 and 1.
     */
    private int                                     enableUserInteractionCount;
    /**
     * Cell image size, treated as unknown while both width and height are 0 and then fetched from
     * getItemImageSize on first use.
     */
    protected Rect                                  itemImageSize;
    /**
     * Visible item being animated out during a single-row removal; the animation listener removes
     * it from its parent and sets it back to null.
     */
    protected SwingUniSearchTableItem               singleDeleteItem;            //--item en cours de suppression

    protected int itemTextColor, itemSelectedTextColor;
    protected int itemDefaultBackgroundColor, itemSelectedBackgroundColor;
    protected int rowHeight;
    protected int linesColor;

    protected long lastTapDate;
    /**
     * Double-tap delay in milliseconds, read from a database variable in init.
     */
    protected int doubleTapDelay;

    /**
     * Extra cell data passed to the item loader together with the data table; both map levels are
     * keyed by strings.
     */
    protected HashMap<String, HashMap<String, SwingUnisearchExtendedCellData>> extendedData = new HashMap<>();


    /**
     * Each constructor routes to init; only the four-argument form passes the application data,
     * display and key that init reads.
     */
    public SwingUniSearchTableView(Context context) {
        super(context);
        init(context, null, null, null);
    }

    public SwingUniSearchTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null, null, null);
    }

    public SwingUniSearchTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null, null, null);
    }

    public SwingUniSearchTableView(Context context, SwingAppliData appliData, SwingUniSearchDisplay uniSearchDisplay, String key) {
        super(context);
        init(context, appliData, uniSearchDisplay, key);
    }


    /**
     * Reads its settings from the display and application data: cache, badge font, double-tap
     * delay, blocking overlay and selection mode. When automatic query execution is on, it also
     * schedules the first-load check.
     */
    private void init(Context context, SwingAppliData appliData, SwingUniSearchDisplay uniSearchDisplay, String key) {
        this.appliData = appliData;
        this.uniSearchDisplay = uniSearchDisplay;
        this.key = key;

        try {
            // If the cache manager constructor throws, the stack trace is printed and
            // cacheItemsData stays null.
            this.cacheItemsData = new SwingCacheManager(200, 1000, appliData.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The badge font is resolved only when there is badge text. The display's font name wins;
        // otherwise the theme picks one of two fixed fonts, and a size of 0 or less falls back to
        // 10.
        if (uniSearchDisplay.getBadgeText() != null && uniSearchDisplay.getBadgeText().length() > 0) {
            String fontName;
            if (uniSearchDisplay.getBadgeFontName() != null && uniSearchDisplay.getBadgeFontName().length() > 0)
                fontName = uniSearchDisplay.getBadgeFontName();
            else if (appliData.getUITheme().isDesignWeavy())
                fontName = "OpenSans-SemiBold";
            else
                fontName = "Helvetica-Bold";
            badgeFontSize = uniSearchDisplay.getBadgeFontSize() > 0.0f ? uniSearchDisplay.getBadgeFontSize() : 10.0f;
            badgeFont = SwingFontManager.getFont(fontName, getContext());
        }

        this.loadingItems = false;
        this.needToResize = false;
        String doubleTapDelayStr;
        // The swingV4 flag selects which variable table to read. The stored value is in seconds,
        // so "0.3" becomes 300 ms, and a missing or empty value gives 250 ms.
        if (SwingMobileApplication.swingV4)
            doubleTapDelayStr = appliData.getDatabase().executeScalarQueryWithString("SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = 'mobileDoubleTapDelay'");
        else
            doubleTapDelayStr = appliData.getDatabase().executeScalarQueryWithString("SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = 'mobileDoubleTapDelay'");
        if (doubleTapDelayStr == null || doubleTapDelayStr.length() == 0)
            this.doubleTapDelay = 250;
        else
            this.doubleTapDelay = (int) (SwingConvert.stringToDouble(doubleTapDelayStr) * 1000);

        this.selectedRowsPrimaryKey=new ArrayList<>();

        // The overlay is taken from the shell's main view; if that view is absent, blockingView
        // stays null and the overlay calls below depend on it.
        if (blockingView == null) {
            if (appliData.getShell().getShellMainView() != null)
                blockingView = appliData.getShell().getShellMainView().getBlockingView();
        }

        // A null mode becomes an empty string, which matches no branch in setSelectionMode.
        // Because forceMethod is true, the selection is still reset and the subclass hook runs
        // with both change flags false.
        setSelectionMode(uniSearchDisplay.getSelectionMode()== null ? "" : uniSearchDisplay.getSelectionMode(),true);

        //--après un court délai, on affiche la vue de blocage si le chargement est en cours
        if (uniSearchDisplay.isAutomaticQueryExecution()){
            // After 50 ms onTimerFirstLoad checks whether a load is under way; loadingDidStop
            // removes this callback if the load ends first.
            postDelayed(timerFirstLoad=new Runnable() {
                @Override
                public void run() { onTimerFirstLoad(); }
            },50);
        }

    }


    /**
     * Detaches the listener first so no callbacks fire during teardown. If a load is running, it
     * asks the loader to stop and polls loadingItems every 10 ms. On the UI thread the wait is
     * capped at 500 ms; on any other thread it waits until the flag clears. It then stops
     * thumbnail loading when the subclass is the thumbnail view and releases the images and
     * caches.
     */
    public void release() {
        listener = null;
        if (loadingItems) {
            itemLoader.setMustStop();

            // Compares with the application's recorded UI thread to choose between the capped and
            // the unbounded wait.
            if (Thread.currentThread().equals(appliData.getCurrentUiThread())) {  //--si on demande le release du thread ui
                long start = SystemClock.uptimeMillis();
                while (loadingItems && SystemClock.uptimeMillis() - start < 500) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //--on attend que le loader s'arrête
                while (loadingItems) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The thumbnail subclass has its own loader and image cache, which must stop and be
        // released next to the shared item cache.
        boolean isThumbnails=this instanceof SwingUniSearchTableViewThumbnails;
        if (isThumbnails)
            ((SwingUniSearchTableViewThumbnails) this).stopThumbnailsLoading();

        releaseImages();
        this.cacheItemsData.release();
        if (isThumbnails)
            ((SwingUniSearchTableViewThumbnails) this).getCacheThumbnailsImage().release();
    }

    /**
     * Finishes a single-row removal once the subclass animation ends: it hides the item right
     * away, then posts the view removal and table reload to run after the animation callback
     * returns.
     */
    public class SwingRemoveItemAnimationDidStopListener implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) { }

        public void onAnimationEnd(Animation animation) {
            if (singleDeleteItem != null)
                singleDeleteItem.setVisibility(View.INVISIBLE);

            //--on retire l'item
            post(new Runnable() {
                public void run() {
                    if (singleDeleteItem != null) {
                        ((ViewGroup)singleDeleteItem.getParent()).removeView(singleDeleteItem);
                        singleDeleteItem=null;
                    }
                    didRemoveItem();
                }
            });
        }

        public void onAnimationRepeat(Animation animation) { }
    }


    public SwingTwoDimScrollView getScrollViewTable() {
        return scrollViewTable;
    }

    public SwingUniSearchTableListener getListener() {
        return listener;
    }

    public void setListener(SwingUniSearchTableListener listener) {
        this.listener = listener;
    }

    public SwingDataTable getDataTable() {
        return dataTable;
    }

    public void setDataTable(SwingDataTable dataTable) {
        this.dataTable = dataTable;
    }

    public SwingCacheManager getCacheItemsData() {
        return cacheItemsData;
    }

    public void setCacheItemsData(SwingCacheManager cacheItemsData) {
        this.cacheItemsData = cacheItemsData;
    }

    public int getSelectedRowIndex() {
        return this.selectedRowIndex;
    }

    /**
     * Delegates the lookup to the data table's own primary-key search.
     */
    public int rowIndexWithPrimaryKey(String rowPrimaryKey){
        return this.dataTable.uniSearchRowIndexWithPrimaryKey(rowPrimaryKey);
    }

    public void setSelectedRowIndex(int selectedRowIndex) {
        this.selectedRowIndex = selectedRowIndex;
    }

    public ArrayList<String> getSelectedRowsPrimaryKey(){
        return selectedRowsPrimaryKey;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public Typeface getBadgeFont() { return badgeFont; }

    public void setBadgeFont(Typeface badgeFont) { this.badgeFont = badgeFont; }

    public float getBadgeFontSize() { return badgeFontSize; }

    public void setBadgeFontSize(float badgeFontSize) { this.badgeFontSize = badgeFontSize; }

    public int getItemTextColor() { return itemTextColor; }

    public int getItemSelectedTextColor() { return itemSelectedTextColor; }

    public int getItemDefaultBackgroundColor() { return itemDefaultBackgroundColor; }

    public int getItemSelectedBackgroundColor() { return itemSelectedBackgroundColor; }

    public int getLinesColor() { return linesColor; }

    public boolean isLoadingData() {
        return this.loadingItems;
    }

    public boolean isSelectionModeNone() {
        return selectionModeNone;
    }

    public void setSelectionModeNone(boolean selectionModeNone) {
        this.selectionModeNone = selectionModeNone;
    }

    public boolean isSelectionModeMultiple() {
        return selectionModeMultiple;
    }

    public void setSelectionModeMultiple(boolean selectionModeMultiple) {
        this.selectionModeMultiple = selectionModeMultiple;
    }

    public Drawable getMultiSelectionImageSelected() {
        return multiSelectionImageSelected;
    }

    public Drawable getMultiSelectionImageNotSelected() {
        return multiSelectionImageNotSelected;
    }

    // timer


    private void onTimerFirstLoad() {
        timerFirstLoad=null;
        if (blockingView != null && loadingItems) { //--chargement en cours : on active la vue de blocage
            blockingView.setUniSearchTableLoading(true);
            blockingView.show(scrollableRect());
        }

        if (blockingView != null && !loadingItems)  //--on la desactive seulement si le loading est terminé
            hideBlockingView();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////       ACTIONS          ///////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public void reloadItem(int rowIndex) {
        // Refreshes one displayed row through the table, by its index in the data table.
        this.table.reloadItemWithDataRowIndex(rowIndex);
    }


    //--Supprime une pour plusieurs lignes du tableau
    public void removeItem(String primaryKey, boolean removeAll) {
        // With removeAll set, it only clears the selection through the subclass. Otherwise it
        // shows the overlay, finds the row index by primary key and removes that row;
        // didRemoveItem hides the overlay later.
        if (removeAll)
            this.unselectAllItems();
        else {
            showBlockingView();
            int rowIndex = this.dataTable.uniSearchRowIndexWithPrimaryKey(primaryKey);
            this.removeItem(rowIndex, primaryKey);
        }
    }

    protected void removeItem(int rowIndex, String primaryKey) {
        // Drops the removed row's cache entry, then moves every later entry down by one. For rows
        // 0 to 4, removing row 2 deletes key "2", then moves "3" to "2" and "4" to "3". The loop
        // reads rows.size() before the row is removed, so the last row is still covered.
        this.cacheItemsData.removeObjectWithKey(SwingConvert.integerToString(rowIndex)); //--on supprime l'objet de cache
        //--On ajuste les positions de cache restants
        for (int index=rowIndex+1; index<this.dataTable.rows.size(); index++)
            updateItemCacheKeyFromKey(SwingConvert.integerToString(index), SwingConvert.integerToString(index-1));

        // The data row is removed only after the cache shift, because the loop bound above depends
        // on the old row count.
        this.dataTable.rows.remove(this.dataTable.rows.get(rowIndex));

        // If the row is on screen, it is taken out of the table's visible list and animated away;
        // the animation listener then calls didRemoveItem. Otherwise the table reloads at once.
        singleDeleteItem=table.getVisibleItem(rowIndex);

        //--on enleve l'elem de la liste des visibles
        if (singleDeleteItem!=null){
           table.removeVisibleItem(singleDeleteItem, false, false);
           this.removeItemAnimated(rowIndex, 1);
        }
        else
            didRemoveItem();
    }

    /**
     * Delegates to the subclass, passing count as the number of rows to close up.
     */
    protected void removeItemAnimated(int rowIndex, int count) {
        this.prepareRemoveItem(rowIndex, count);
    }

    public SwingUniSearchTable getTable() {
        return this.table;
    }

    /**
     * Final step of every removal path: it rebuilds the table without reloading content and hides
     * the overlay shown by removeItem.
     */
    public void didRemoveItem() {
        table.reloadData(false);
        hideBlockingView();
    }


    /**
     * Starts the loader only when one exists and is idle, so repeated calls during a load do
     * nothing.
     */
    public void loadItems() {
        if (this.itemLoader!=null && !this.itemLoader.isLoading())
            this.itemLoader.startLoadProcess(this.dataTable, this.extendedData);
    }

    /**
     * Only signals the loader; loadingItems stays true until loadingDidStop is called.
     */
    public void loadingItemsMustStop() {
        if (this.itemLoader!=null)
            this.itemLoader.setMustStop();
    }


    /**
     * Must be paired with loadingDidStop: the flag and the interaction counter raised here are
     * lowered only there.
     */
    public void loadingWillStart() {
        //--Au lancement du chargement, on active le overlay de blocage
        loadingItems=true;
        if (listener!=null)
            listener.loadingWillStart();
        if (appliData.getShell().getShellMainView() != null)
            enableUserInteraction(false);
    }


    /**
     * Cancels the pending first-load check so the overlay cannot appear after loading has ended.
     * It then clears the flag, lowers the interaction counter and runs any resize that was
     * deferred during the load.
     */
    public void loadingDidStop() {
        if (listener!=null)
            listener.loadingDidStop();

        if (timerFirstLoad != null) {
            removeCallbacks(timerFirstLoad);
            timerFirstLoad = null;
        }

        loadingItems=false;
        if (appliData.getShell().getShellMainView() != null)
            enableUserInteraction(true);

        if (needToResize) {
            needToResize = false;
            resizeTable(false);
        }
    }

    /**
     * Counts overlapping requests. A load starting moves the count from 0 to 1, which shows the
     * overlay and locks the orientation. A refresh on top takes it to 2 and changes nothing. When
     * the load stops the count drops to 1, and only the refresh ending at 0 hides the overlay and
     * unlocks.
     */
    private void enableUserInteraction(boolean enable) {
        //--attention le loading et le refresh peuvent se superposer, il faut donc compter le nombre d'activation de la vue de blocage avant de la désactiver
        int previousCount = enableUserInteractionCount;
        enableUserInteractionCount += enable ? -1 : 1;
        if (enableUserInteractionCount == 0 && previousCount == 1) {
            hideBlockingView();
            //--on ne deverouille l'orientation que si elle n'était pas déjà verrouillée avant le chargement
            if (!isOrientationLocked)
                appliData.getShell().getShellMainView().releaseDeviceOrientation();
        } else if (enableUserInteractionCount == 1 && previousCount == 0) {
            blockingView.setUniSearchTableLoading(true);
            Rect rect=scrollableRect();
            // The overlay is shown from the top of the scrollable area, so content above it stays
            // reachable.
            blockingView.show(rect.top);
            // The current lock state is recorded before locking, so the 1-to-0 step never unlocks
            // an orientation that was locked by something else.
            isOrientationLocked = appliData.getShell().getShellMainView().isInterfaceOrientationLocked();
            if (!isOrientationLocked)
                appliData.getShell().getShellMainView().lockCurrentDeviceOrientation();
        }
    }

    private void showBlockingView() {
        // Full-screen overlay without the loading state, used while a single row is removed.
        blockingView.setUniSearchTableLoading(false);
        blockingView.show();
    }

    public void hideBlockingView() {
        blockingView.setUniSearchTableLoading(false);
        blockingView.hide();
    }





    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////       SELECTION LIGNES     ///////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    public int selectRow(int rowIndex, SwingUniSearchSelect option){
        return this.selectRow(rowIndex, false, false, option);
    }


    /**
     * Returns null when nothing is selected or when the stored index is past the end, for example
     * after rows were removed.
     */
    public SwingDataRow selectedRow() {
        if (selectedRowIndex >= 0 && selectedRowIndex < this.dataTable.rows.size())
            return this.dataTable.rows.get(selectedRowIndex);
        else
            return null;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////       MODIFICATION DES PROPRIETES//     ///////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public void setSelectionMode(String selectionMode, boolean forceMethod){
        // Compares the mode in lower case against five values: none, multiple, single,
        // multipledelete and singledelete; any other string leaves the flags as they are. Each
        // branch acts only when the current flags differ from the target, and records whether the
        // multiple flag and the delete flags changed, for the subclass hook.
        boolean selectionModeChanged=false, selectionModeMultipleChanged=false, selectionModeSingleOrMultipleDeleteChanged=false;

        if (SwingStringEx.toLower(selectionMode).contentEquals("none")) {
            if (!this.selectionModeNone || this.selectionModeSingleDelete || this.selectionModeMultipleDelete) {
                this.selectionModeNone = true;
                // The delete-mode change is computed from the old flags before they are cleared.
                selectionModeSingleOrMultipleDeleteChanged = selectionModeSingleDelete||selectionModeMultipleDelete;
                this.selectionModeMultipleDelete=false;
                this.selectionModeSingleDelete=false;
                selectionModeMultipleChanged = selectionModeMultiple;
                this.selectionModeMultiple=false;
                selectionModeChanged = true;
            }
        } else if (SwingStringEx.toLower(selectionMode).contentEquals("multiple")) {
            if (!selectionModeMultiple || selectionModeSingleDelete || selectionModeMultipleDelete) {
                this.selectionModeNone = false;
                selectionModeSingleOrMultipleDeleteChanged = selectionModeSingleDelete||selectionModeMultipleDelete;
                selectionModeMultipleDelete=false;
                selectionModeSingleDelete=false;
                selectionModeMultipleChanged = !selectionModeMultiple;
                selectionModeMultiple=true;
                selectionModeChanged = true;
            }
        } else if (SwingStringEx.toLower(selectionMode).contentEquals("single")) {
            // Single mode means all four flags are false, so any flag that is set triggers the
            // change.
            if (selectionModeNone||selectionModeMultiple||selectionModeSingleDelete||selectionModeMultipleDelete) {
                this.selectionModeNone = false;
                selectionModeSingleOrMultipleDeleteChanged = selectionModeSingleDelete||selectionModeMultipleDelete;
                this.selectionModeMultipleDelete=false;
                this.selectionModeSingleDelete=false;
                selectionModeMultipleChanged = selectionModeMultiple;
                this.selectionModeMultiple=false;
                selectionModeChanged = true;
            }
        } else if (SwingStringEx.toLower(selectionMode).contentEquals("multipledelete")) {
            if (!selectionModeMultiple || !selectionModeMultipleDelete) {
                this.selectionModeNone = false;
                // From single mode, both change flags become true. From singledelete, only the
                // delete flag changes, because multiple is already set.
                selectionModeSingleOrMultipleDeleteChanged = !selectionModeMultipleDelete||selectionModeSingleDelete;
                selectionModeMultipleDelete=true;
                selectionModeSingleDelete=false;
                selectionModeMultipleChanged = !selectionModeMultiple;
                selectionModeMultiple=true;
                selectionModeChanged = true;
            }
        } else if (SwingStringEx.toLower(selectionMode).contentEquals("singledelete")) {
            if (!selectionModeMultiple || !selectionModeSingleDelete) {
                this.selectionModeNone = false;
                selectionModeSingleOrMultipleDeleteChanged = !selectionModeSingleDelete||selectionModeMultipleDelete;
                selectionModeSingleDelete=true;
                selectionModeMultipleDelete=false;
                selectionModeMultipleChanged = !selectionModeMultiple;
                selectionModeMultiple=true;
                selectionModeChanged = true;
            }
        }

        //--si la selection a changé, on supprime l'état de selection de tous les éléments (y compris selectedRowIndex)
        if (selectionModeChanged || forceMethod) {
            // Any real or forced change drops the single and multiple selection before the
            // subclass redraws for the new mode.
            this.selectedRowIndex=SwingUniSearchTableView.NO_ROW_SELECTED;
            this.selectedRowsPrimaryKey.clear();
            setSelectionModeWithSelectionModeMultipleChanged(selectionModeMultipleChanged,selectionModeSingleOrMultipleDeleteChanged);
        }
    }

    /**
     * Renvoyer une bitmap de la taille demandé
     * @param bitmap Bitmap d'origine
     * @return bitmap de la taille demandé
     */
    public Bitmap resizedImageWithImage(Bitmap bitmap){
        // Scales a bitmap down, keeping its aspect ratio, so that it fits within 1.2 times the
        // cell image size; smaller bitmaps, or an unknown cell size, return the original.
        if (itemImageSize.width() == 0 && itemImageSize.height() == 0)
            itemImageSize=this.getItemImageSize();
        if (itemImageSize.width()==0 || itemImageSize.height()==0)
            return  bitmap;

        double scaleRatioX, scaleRatioY, scaleRatio;

        //--on ne veut pas une image trop grande par rapport à la cellule (x1.2)
        scaleRatioX = bitmap.getWidth()/((double)itemImageSize.width()*1.2);
        // For a 100x80 cell the limit is 120x96. A 600x300 bitmap gives ratios 5 and 3.125, the
        // larger is used, and the result is 120x60.
        scaleRatioY = bitmap.getHeight()/((double)itemImageSize.height()*1.2);
        if (!(scaleRatioX > 1 || scaleRatioY > 1))
            return bitmap;

        scaleRatio = Math.max(scaleRatioX, scaleRatioY);
        Rect resizedRect=new Rect(0, 0, (int)(bitmap.getWidth()/scaleRatio), (int)(bitmap.getHeight()/scaleRatio));

        //--on retaille l'image à une taille acceptable
        return Bitmap.createScaledBitmap(bitmap, resizedRect.width(), resizedRect.height(), true);
    }


    /**
     * Reads only the image bounds from the stream and returns the factor needed to fit within 1.2
     * times the cell size, never below 1. For example, 240x96 with a 100x80 cell gives ratios 2
     * and 1, so it returns 2. The stream is read in the process.
     */
    public double getScaleValueForImage(InputStream inputStream) {
        if (itemImageSize.width() == 0 && itemImageSize.height() == 0)
            itemImageSize=this.getItemImageSize();
        if (itemImageSize.width()==0 || itemImageSize.height()==0)
            return 1;

        BitmapFactory.Options options=new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds=true;

        BitmapFactory.decodeStream(inputStream, null, options);

        double scaleRatioX, scaleRatioY, scaleRatio=1;

        //--on ne veut pas une image trop grande par rapport à la cellule
        scaleRatioX = options.outWidth/((double)itemImageSize.width()*1.2);
        scaleRatioY = options.outHeight/((double)itemImageSize.height()*1.2);
        if ((scaleRatioX > 1 || scaleRatioY > 1))
            scaleRatio = Math.max(scaleRatioX, scaleRatioY);

        return scaleRatio;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////       USER PREFERENCES     /////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //--enregistre le paramètre associé au module et à la clé
    public boolean setUserPreferenceWithSubModuleName(String subModuleName, String moduleName, String categoryName, String objectValue) throws Exception {
        // Saves objectValue as the column-size preference for this view's key. It looks up
        // existing rows for the device id and key, clears them when found, adds one new row with
        // fixed module, submodule and category values, and returns the flush result. It returns
        // false if the main table cannot be created.
        boolean result=false;

        SwingDbGenericTable genericTable;
        String retrieveQuery;
        // The swingV4 flag selects the preference table and its column names: device_ID, varCode
        // and varValue, or user_ID, variableCode and variableValue. Both use the device id.
        if (SwingMobileApplication.swingV4) {
            genericTable = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), "sw_data_basepreference", appliData.getActivity());
            retrieveQuery = "SELECT * FROM sw_data_basepreference " +
                    "WHERE device_ID = " + appliData.getBaseUserData().getDeviceId() + " " +
                    "AND moduleName='UniSearch' " +
                    "AND subModuleName='Grid' " +
                    "AND categoryName='Columns.Size' " +
                    "AND varCode='" + key + "'";
        } else {
            genericTable = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), "sw_data_userpreference", appliData.getActivity());
            retrieveQuery = "SELECT * FROM sw_data_userpreference " +
                    "WHERE user_ID=" + appliData.getBaseUserData().getDeviceId() + " " +
                    "AND moduleName='UniSearch' " +
                    "AND subModuleName='Grid' " +
                    "AND categoryName='Columns.Size' " +
                    "AND variableCode='" + key + "'";
        }

        if (genericTable.createMainTable()) {
            // Existing rows are cleared only when the query succeeds and finds at least one row;
            // otherwise the new row is simply added.
            if (genericTable.fillWithCompleteQuery(retrieveQuery, null) && genericTable.getTable().rows.size() > 0)
                genericTable.clearRows(true);
            SwingDataRow prefRow = genericTable.newRow();
            prefRow.setFieldValueByName("moduleName", "UniSearch");
            prefRow.setFieldValueByName("subModuleName", "Grid");
            prefRow.setFieldValueByName("categoryName", "Columns.Size");
            if (SwingMobileApplication.swingV4) {
                prefRow.setFieldValueByName("device_ID", appliData.getBaseUserData().getDeviceId());
                prefRow.setFieldValueByName("varCode", key);
                prefRow.setFieldValueByName("varValue", objectValue);
            } else {
                prefRow.setFieldValueByName("user_ID", appliData.getBaseUserData().getDeviceId());
                prefRow.setFieldValueByName("variableCode", key);
                prefRow.setFieldValueByName("variableValue", objectValue);
            }
            genericTable.addRow(prefRow);
            result = genericTable.flush();
        }
        return result;
    }


    //--supprime le paramètre associé au module et à la clé
    public boolean delUserPreferenceWithSubModuleName() {
        // Deletes the column-size preference for this key, using the same table and filter choice
        // as the save; returns the database call's result.
        String query;
        if (SwingMobileApplication.swingV4)
            query = "DELETE FROM sw_data_basepreference WHERE device_ID = " + appliData.getBaseUserData().getDeviceId() + " AND moduleName='UniSearch' AND subModuleName='Grid' AND categoryName='Columns.Size' AND varCode='" + key + "'";
        else
            query = "DELETE FROM sw_data_userpreference WHERE user_ID=" + appliData.getBaseUserData().getDeviceId() + " AND moduleName='UniSearch' AND subModuleName='Grid' AND categoryName='Columns.Size' AND variableCode='" + key + "'";
        return appliData.getDatabase().executeNonQueryWithString(query);
    }


    //--indique si une sauvegarde associée au module et à la clé existe
    public boolean existsUserPreferenceWithSubModuleName() {
        // A matching row makes the scalar query return "1"; null or any other value means no
        // preference is saved.
        String query;
        if (SwingMobileApplication.swingV4)
            query = "SELECT 1 FROM sw_data_basepreference WHERE device_ID = " + appliData.getBaseUserData().getDeviceId() + " AND moduleName='UniSearch' AND subModuleName='Grid' AND categoryName='Columns.Size' AND varCode='" + key + "'";
        else
            query = "SELECT 1 FROM sw_data_userpreference WHERE user_ID=" + appliData.getBaseUserData().getDeviceId() + " AND moduleName='UniSearch' AND subModuleName='Grid' AND categoryName='Columns.Size' AND variableCode='" + key + "'";

        String result=appliData.getDatabase().executeScalarQueryWithString(query);
        return (result!=null && result.contentEquals("1"));
    }


    /**
     * During a load the resize cannot run at once, so it stops the loader and sets needToResize;
     * loadingDidStop then calls resizeTable.
     */
    public void resize() {
        if (this.loadingItems) {
            this.loadingItemsMustStop();
            needToResize=true;
        }
        else
            resizeTable(false);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////           OUTILS        //////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void updateItemCacheKeyFromKey(String currentKey, String newKey) {
        // Moves a cache entry to a new key by adding it under the new key and then removing the
        // old one; a missing entry leaves the cache unchanged. Exceptions are printed and not
        // rethrown.
        try {
            Object cacheObj = this.cacheItemsData.getObjectWithKey(currentKey);
            if (cacheObj != null) {
                this.cacheItemsData.addObjectWithKey(newKey, cacheObj);
                this.cacheItemsData.removeObjectWithKey(currentKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SwingUniSearchDisplay getUniSearchDisplay() {
        return this.uniSearchDisplay;
    }

    /**
     * Pull-to-refresh is enabled only when the table returns to the top and disabled when it
     * leaves it; scrolls that stay away from the top change nothing.
     */
    public void onScrollChanged(View view, int x, int y, int oldX, int oldY) {
        SwipeRefreshLayout refreshLayout=uniSearchDisplay.getSwipeRefreshLayout();
        if(refreshLayout!=null) {
            if (y == 0&& oldY != 0 ) {
                refreshLayout.setEnabled(true);
            } else if (oldY == 0 && y != 0) {
                refreshLayout.setEnabled(false);
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////        METHODES PRIVEES      //////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected String getMultiSelectionPrimaryKeys() {
        // Joins the selected keys as a quoted, comma-separated list, so the keys a and b give
        // 'a','b'. The comma is skipped after the element equal to the last key.
        SwingStringEx codes=new SwingStringEx();
        for (String rowPrimaryKey:this.selectedRowsPrimaryKey) {
            codes.innerAppend("'"); codes.innerAppend(rowPrimaryKey); codes.innerAppend("'");
            if (!rowPrimaryKey.equals(this.selectedRowsPrimaryKey.get(this.selectedRowsPrimaryKey.size()-1)))
                codes.innerAppend(",");
        }
        return codes.getText().toString();
    }





    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////  METHODES OVERRIDE  ///////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isDataTableAltered() {
        // Default says the data table is unchanged; subclasses may override it.
        return false;
    }

    /**
     * Counts rows in the data table, which removeItem keeps in step with the cache.
     */
    public int itemCount() {
        return this.dataTable.rows.size();
    }

    protected abstract void initTable();

    public abstract void reloadData(SwingDataTable dataTable, boolean reloadContent);

    /**
     * Called by release before the item cache is released.
     */
    protected abstract void releaseImages();


    /**
     * Called by setSelectionMode after the selection is cleared, with flags telling whether the
     * multiple mode or the delete modes changed.
     */
    protected abstract void setSelectionModeWithSelectionModeMultipleChanged(boolean selectionModeMultipleChanged, boolean selectionModeSingleOrMultipleDeleteChanged);

    /**
     * Full selection entry point; the two-argument selectRow passes false for both longClick and
     * forceMethod.
     */
    public abstract int selectRow(int rowIndex, boolean longClick, boolean forceMethod, SwingUniSearchSelect option);

    /**
     * Called by removeItemAnimated; gap is the number of removed rows. The subclass animation
     * should end in SwingRemoveItemAnimationDidStopListener so that didRemoveItem runs.
     */
    public abstract void prepareRemoveItem(int rowIndex, int gap);


    protected abstract void setMultiSelectionImageWithActivatedState(String image1, String image2);

    /**
     * Called with false by resize and by loadingDidStop.
     */
    public abstract void resizeTable(boolean resizeFromConfigChange);

    /**
     * Supplies the cell image size that the image scaling methods fetch once while their stored
     * size is 0 by 0.
     */
    public abstract Rect getItemImageSize();


    public abstract void changeInterfaceOrientation(boolean interfaceIsAutorotate);

    /**
     * Used by removeItem when removeAll is set.
     */
    public abstract void unselectAllItems();

    /**
     * Gives the area covered by the loading overlay; enableUserInteraction uses its top edge.
     */
    public abstract Rect scrollableRect();

    public abstract void scrollToRowIndex(int rowIndex, boolean animated);
}
