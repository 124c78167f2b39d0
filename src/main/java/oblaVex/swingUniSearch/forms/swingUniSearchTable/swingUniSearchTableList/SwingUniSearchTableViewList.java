/*
 * Shows search results as a single-column list inside a vertically scrolling container, styled
 * from the "UniSearch" theme control and theme parameters read once in the constructor. Touches on
 * the list go to TableClickListener, which drops drags using the touch slop and turns taps into
 * selectRow calls. selectRow updates the list's visual selection and then tells the listener about
 * either one selected row or the full set of multi-selected primary keys. reloadData resets
 * selection and the item cache, swaps the data table and rebuilds the list by calling its
 * reloadData with true and then false. A size change saves the scroll position as a fraction of
 * the content height, waits for the next layout, and posts a delayed message whose handler
 * rebuilds the table and scrolls back to the same fraction.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchSelect;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItem;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemLoader;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;

import static oblaVex.swingUtils.SwingConvert.dpValueOf;
import static oblaVex.swingUtils.SwingConvert.stringToBoolean;
import static oblaVex.swingUtils.SwingConvert.stringToInteger;
import static oblaVex.swingUtils.SwingConvert.stringToUIColor;
import static oblaVex.swingUtils.SwingUtility.removeOnGlobalLayoutListener;

public class SwingUniSearchTableViewList extends SwingUniSearchTableView {

    /**
     * Cell background drawable from the theme; when it is null the constructor reads a plain
     * background color instead, and resizeTable reloads it only while it is non-null.
     */
    private Drawable itemBackgroundImage;
    /**
     * Pixel frame of the multi-select image inside a row, with the left/top offset already added
     * to width/height to form right/bottom.
     */
    private Rect multiSelectImageFrame;
    /**
     * Built inside runOnUiThread, so it is bound to the main thread's looper; onSizeChanged posts
     * to it to delay and merge rebuilds.
     */
    private HandlerSizeChanged handlerSizeChanged;

    private boolean colorRuleEnabled;
    private int colorRuleLeftMargin, colorRuleRightMargin, colorRuleWidth;
    /**
     * Touch slop in pixels; a down/up pair that moves further than this on either axis is not a
     * tap.
     */
    private int touchThreshold;
    private int iconMargin;
    /**
     * Pixel values converted from dp theme parameters; they are only stored here and handed out
     * through the getters and setters below.
     */
    private int multiSelectImageOffScreenShift, multiSelectContentShift;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared on ACTION_UP; set to null once a
     * move beyond the slop is seen.
     */
    private Pair<Integer,Integer>touchEventDownTap;

    ///////////////////////////////////////////////
    // Inner Class
    ///////////////////////////////////////////////
    private class HandlerSizeChanged extends Handler {

        /**
         * msg.obj holds the scroll fraction (scrollY divided by content height) captured in
         * onSizeChanged before the resize.
         */
        @Override
        public void handleMessage(Message msg) {
            resizeTable(false);
            // Restores the same fraction of the new content height, for example 500 of 2000 gives
            // 0.25, and a rebuilt height of 3000 scrolls to 750.
            scrollViewTable.scrollTo(0, (int) ((double) scrollViewTable.getChildAt(0).getHeight() * (double) msg.obj));
        }
    }


    /**
     * Installed on the list view in initTable; it handles whole touch sequences for rows.
     */
    private class TableClickListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Se l'elemento gestisce il tocco, lo consuma
            if (((SwingUniSearchTableItemList) v).onTouch(v, event))
                return true;

            //**************************************************************************************
            // Gestione doppio tap
            //**************************************************************************************
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                touchEventDownTap = new Pair<>((int) event.getRawX(), (int) event.getRawY());
            // Only an ACTION_UP that follows a recorded ACTION_DOWN can count as a tap.
            if (event.getAction() == MotionEvent.ACTION_UP && touchEventDownTap != null) {
                // With a slop of 16 px, a down at y=200 and an up at y=230 differ by 30, so the
                // gesture is treated as a scroll; returning false leaves the event unconsumed.
                if (Math.abs(touchEventDownTap.first - event.getRawX()) > touchThreshold || Math.abs(touchEventDownTap.second - event.getRawY()) > touchThreshold) {
                    touchEventDownTap = null;
                    return false;
                }

                // Lo tocca definitivamente
                SwingUniSearchTableItem item = (SwingUniSearchTableItem) v;
                // Taps are ignored while items are loading or selection is off, but the event is
                // still consumed at the end.
                if (!loadingItems && !selectionModeNone) {
                    int index = item.getDataRowIndex();
                    
                    // The row index carried by the item may be outside the current data table, so
                    // it is checked before use.
                    if(index < dataTable.rows.size()){
                        // A double tap needs single-selection mode, the same row already selected,
                        // and less than doubleTapDelay ms since the last tap; for a 300 ms delay,
                        // a second tap 200 ms later on the selected row qualifies.
                        boolean doubleTap = (!selectionModeMultiple && index == selectedRowIndex && System.currentTimeMillis() - lastTapDate < doubleTapDelay);
                        // After a double tap the timestamp is reset to 0, so a third quick tap
                        // starts a new sequence instead of counting as another double tap.
                        lastTapDate = (doubleTap) ? 0 : System.currentTimeMillis();
                        // NO_VALUE goes to the default branch of selectRow, which toggles the
                        // row's key in multiple-selection mode.
                        selectRow(index, doubleTap, true, SwingUniSearchSelect.NO_VALUE);
                    }
                }
            }
            // Every other event, including ACTION_DOWN and ACTION_MOVE, is consumed so this
            // listener keeps receiving the gesture up to ACTION_UP.
            return true;
        }
    }


    ///////////////////////////////////////////////
    // Costruttore
    ///////////////////////////////////////////////
    public SwingUniSearchTableViewList(Context context, SwingAppliData appliData, SwingUniSearchDisplay swingUniSearchDisplay) {
        super(context, appliData, swingUniSearchDisplay, null);

        // The handler is created on the UI thread so its messages run there; onSizeChanged uses it
        // later.
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handlerSizeChanged = new HandlerSizeChanged();
            }
        });

        SwingUITheme theme = appliData.getUITheme();
        SwingUIThemeControl control = theme.themeControl("UniSearch");

        // Altezza riga
        rowHeight = swingUniSearchDisplay.getRowHeight();
        // A row height from the display wins; otherwise the theme value is used, 50 dp by default,
        // converted to pixels.
        if (rowHeight <= 0)
            rowHeight = dpValueOf(stringToInteger(control.controlParameter("List.Row.Height", "50")), getContext());

        // Colore testo
        itemTextColor = stringToUIColor(control.controlParameter("List.Cell.Text.Color", "FFFFFF"), Color.WHITE);

        // Sfondo celle
        itemBackgroundImage = initBackgroundImage();
        // The plain background color is only read when no background image was found.
        if (itemBackgroundImage == null)
            itemDefaultBackgroundColor = stringToUIColor(control.controlParameter("List.Cell.BackColor"), 0);

        // Colore linee
        linesColor = stringToUIColor(control.controlParameter("List.Line.Color", "D3D3D3"), Color.GRAY);

        // Parametri icona - Margine
        iconMargin = dpValueOf(stringToInteger(control.controlParameter("List.Icon.Margin"), 0), getContext());

        // Parametri di MultiSelectedImage
        multiSelectImageOffScreenShift = dpValueOf(stringToInteger(control.controlParameter("List.MultiSelect.Image.OffScreenShift"), 0), getContext());
        // Content shift also caps the multi-select image width below.
        multiSelectContentShift = dpValueOf(stringToInteger(control.controlParameter("List.MultiSelect.ContentShift"), 0), getContext());

        int multiSelImgLeft = dpValueOf(stringToInteger(control.controlParameter("List.MultiSelect.Image.Left"), 0), getContext());
        int multiSelImgTop = dpValueOf(stringToInteger(control.controlParameter("List.MultiSelect.Image.Top"), 0), getContext());
        int multiSelImgWidth = dpValueOf(stringToInteger(control.controlParameter("List.MultiSelect.Image.Width"), 0), getContext());
        int multiSelImgHeight = dpValueOf(stringToInteger(control.controlParameter("List.MultiSelect.Image.Height"), 0), getContext());
        // A missing width or height defaults to the row height minus twice the offset; with a 150
        // px row and a 15 px left offset the width becomes 120.
        if (multiSelImgWidth <= 0)
            multiSelImgWidth = rowHeight - multiSelImgLeft * 2;
        if (multiSelImgHeight <= 0)
            multiSelImgHeight = rowHeight - multiSelImgTop * 2;
        // The width may not exceed the content shift and the height may not exceed the row height;
        // a 120 px width with a 100 px shift ends at 100.
        multiSelImgWidth = Math.min(multiSelImgWidth, multiSelectContentShift);
        multiSelImgHeight = Math.min(multiSelImgHeight, rowHeight);
        // Rect takes right and bottom edges, so each is offset plus size, for example left 15 and
        // width 100 give right 115.
        multiSelectImageFrame = new Rect(multiSelImgLeft, multiSelImgTop, multiSelImgWidth+multiSelImgLeft, multiSelImgHeight+multiSelImgTop);

        // Regola colore
        SwingUITheme swingUITheme = appliData.getUITheme();
        // The color rule is on unless the theme disables it; the margins and width default to 2, 4
        // and 5 dp, returned in pixels by getParameterAsDpValue.
        colorRuleEnabled = stringToBoolean(swingUITheme.getParameterAsString("UniSearch", "Color.Rule.Enabled", "1"));
        colorRuleLeftMargin = swingUITheme.getParameterAsDpValue("UniSearch", "Color.Rule.Margin.Left", "2");
        colorRuleRightMargin = swingUITheme.getParameterAsDpValue("UniSearch", "Color.Rule.Margin.Right", "4");
        colorRuleWidth = swingUITheme.getParameterAsDpValue("UniSearch", "Color.Rule.Width", "5");

        // Soglia di movimento entro cui il tocco vale come tap
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // getScaledTouchSlop returns the movement in pixels, scaled for screen density, below
        // which a touch is not a scroll.
        touchThreshold = vc.getScaledTouchSlop();

        // Inizializza il UI
        initTable();

    }

    ///////////////////////////////////////////////
    // initTable
    // Inizializza la tabella e i parametri della tabella
    ///////////////////////////////////////////////

    @Override
    protected void initTable() {
        // Starts with no selection, since a new list is built below.
        selectedRowIndex = NO_ROW_SELECTED;

        // Crea la lista
        table = new SwingUniSearchTableList(getContext(), appliData, this, uniSearchDisplay, appliData.getUITheme(), appliData.getTranslator());

        // ScrollView
        scrollViewTable = new SwingTwoDimScrollView(getContext(), appliData);
        // The scroll view fills this container; setFillViewport stretches its child to at least
        // the viewport height.
        scrollViewTable.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        scrollViewTable.setName("SwingUniSearchTableList");
        scrollViewTable.setFillViewport(true);
        scrollViewTable.enableVerticalScrolling();
        // Only vertical scrolling is enabled, since the list is a single column.
        scrollViewTable.disableHorizontalScrolling();
        scrollViewTable.setScrollViewListener(this);

        // The list starts one pixel high; resizeTable resets it to the same value before
        // rebuilding.
        table.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1));

        // Linea iniziale (con Weavy nel contenitore, altrimenti nella tabella)
        View initialSeparator = new View(getContext());
        // The first separator is 1 dp in the Weavy design and 2 dp otherwise.
        initialSeparator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpValueOf(appliData.getUITheme().isDesignWeavy() ? 1 : 2, getContext())));
        initialSeparator.setBackgroundColor(linesColor);

        // In the Weavy design the separator sits in this container, outside the scroll view, so it
        // stays fixed; otherwise it is inside the list and scrolls with the rows.
        if (appliData.getUITheme().isDesignWeavy())
            addView(initialSeparator);
        else
            table.addView(initialSeparator);

        // The list goes into the scroll view and the scroll view into this container; initList
        // below is given the scroll view after the hierarchy is built.
        scrollViewTable.addView(table);
        addView(scrollViewTable);

        // Associa la lista alla ScrollView
        ((SwingUniSearchTableList) table).initList(scrollViewTable);

        // Row taps reach the listener on the list, not onTouch of this class.
        table.setOnTouchListener(new TableClickListener());
    }

    ///////////////////////////////////////////////
    // initBackgroundImage
    // Inizializza l'immagine di sfondo celle
    ///////////////////////////////////////////////
    private Drawable initBackgroundImage() {

        // A stretchable image is tried first, then a plain theme image; the result is null if the
        // theme has neither.
        Drawable img = appliData.getUITheme().getStretchableImageWithCode(getContext(), "UniSearchListCellBackground");
        if (img != null)
            return img;
        else
            return appliData.getUITheme().themeImageDrawable("UniSearchListCellBackground");
    }

    ///////////////////////////////////////////////
    // reloadData
    // Ricostruisce tutta la tabella
    ///////////////////////////////////////////////
    @Override
    public void reloadData(SwingDataTable swingDataTable, boolean resetData) {
        // Reinizializza la selezione
        selectedRowIndex = NO_ROW_SELECTED;
        // In multiple mode both the visual marks and the stored primary keys are cleared, so no
        // key from the old data survives.
        if(selectionModeMultiple) {
            table.unselectAllItems();
            selectedRowsPrimaryKey.clear();
        }
        // Cached item data belongs to the old rows, so it is dropped before new rows arrive.
        cacheItemsData.clear();

        // The old table's rows are cleared before the reference is dropped.
        if (dataTable != null) {
            dataTable.clearRows();
            dataTable = null;
        }

        // The first reload (true) clears the list while dataTable is still null; the second reload
        // (false) shows the new rows once dataTable and the loader are set.
        table.reloadData(true);

        // With null input, dataTable stays null and the previous itemLoader is kept.
        if (swingDataTable != null) {
            dataTable = swingDataTable;
            // A new loader is made for each data table and shares cacheItemsData with this view.
            itemLoader = new SwingUniSearchTableItemLoader(this, table, null, uniSearchDisplay, appliData.getTranslator(), appliData.getUITheme(), cacheItemsData, appliData);
        }

        // Visualizza tutti i dati
        table.reloadData(false);
    }

    ///////////////////////////////////////////////////////
    // prepareRemoveItem
    ///////////////////////////////////////////////////////
    @Override
    public void prepareRemoveItem(int position, final int rowIndex) {
        // 300 ms linear animation that fades the row to 30% opacity while sliding it left by its
        // own width; the listener handles what happens when it ends.
        AnimationSet animation = new AnimationSet(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(300);
        animation.setAnimationListener(new SwingRemoveItemAnimationDidStopListener());

        animation.addAnimation(new AlphaAnimation(1, 0.3f));
        animation.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0));

        // Animates the inherited singleDeleteItem view, so that field must refer to the row being
        // removed before this call.
        singleDeleteItem.startAnimation(animation);

        // The list's own removal preparation runs right after the animation starts, not after it
        // ends.
        table.prepareRemoveItem(position, rowIndex);
    }


    ///////////////////////////////////////////////
    // onScrollChanged
    // Aggiorna la tabella dopo lo scrolling
    ///////////////////////////////////////////////
    @Override
    public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
        super.onScrollChanged(scrollView, x, y, oldX, oldY);
        // The list is updated on scroll only once both it and data exist.
        if (table != null && dataTable != null)
            table.updateTableScroll();
    }

    ///////////////////////////////////////////////
    // onTouch
    // Il tocco sulle righe è gestito da TableClickListener
    ///////////////////////////////////////////////
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    ///////////////////////////////////////////////////////
    // selectRow
    // Effettua la selezione della riga
    ///////////////////////////////////////////////////////
    @Override
    public synchronized int selectRow(int index, boolean doubleTap, boolean clearOtherSelection, SwingUniSearchSelect selectOperation) {

        // Effettua la selezione
        if (table != null) {

            // The default branch comes first and covers NO_VALUE and any other value; SELECT and
            // DESELECT pass the operation to the list.
            switch (selectOperation) {
                default:
                    // In multiple mode selectedRowIndex is left as it is; only the list's marks
                    // change.
                    if(!selectionModeMultiple)
                        selectedRowIndex = index;
                    table.selectItemWithDataRowIndex(index);
                    break;
                case SELECT:
                case DESELECT:
                    if(!selectionModeMultiple)
                        selectedRowIndex = (selectOperation == SwingUniSearchSelect.SELECT)? index : -1;
                    table.selectItemWithDataRowIndex(index, selectOperation);
                    break;
            }
        }

        // Evento di selezione
        if (selectionModeMultiple) {
            // Any exception, such as an index beyond the row list, is logged and not rethrown, so
            // the caller still gets selectedRowIndex.
            try {
                // In single-delete mode the row's key is reported at once and the stored key list
                // is not changed.
                if (selectionModeSingleDelete)
                    listener.tableViewDidTapSingleDelete(dataTable.rows.get(index).uniSearchGetPrimaryKey());
                else {
                    String primaryKey = dataTable.rows.get(index).uniSearchGetPrimaryKey();
                    switch(selectOperation) {
                        case SELECT:
                            // The contains check keeps each key at most once in the list.
                            if(!selectedRowsPrimaryKey.contains(primaryKey))
                                selectedRowsPrimaryKey.add(primaryKey);
                            break;
                        case DESELECT:
                            selectedRowsPrimaryKey.remove(primaryKey);
                            break;
                        // Default toggles: a key present is removed, a key absent is added, so
                        // tapping a row twice leaves the set as it was.
                        default:
                            if(selectedRowsPrimaryKey.contains(primaryKey))
                                selectedRowsPrimaryKey.remove(primaryKey);
                            else
                                selectedRowsPrimaryKey.add(primaryKey);
                            break;
                    }
                    // The listener receives the complete current key set after each change, not
                    // just the changed key.
                    listener.tableViewDidChangeMultiSelection(getMultiSelectionPrimaryKeys());
                }
            } catch (Exception e) {
                Log.e("SwingMobile", "[SwingUniSearchTableViewList]{selectRow}", e);
            }
        } else
            listener.tableViewDidSelectRowIndex(selectedRowIndex, dataTable.rows.get(index), doubleTap);

        // Returns the row index in single mode (or -1 after DESELECT); in multiple mode it returns
        // whatever index was stored before.
        return selectedRowIndex;
    }

    ///////////////////////////////////////////////
    // scrollToRowIndex
    // Effettua lo scroll fino all'indice di riga dato
    ///////////////////////////////////////////////
    @Override
    public void scrollToRowIndex(int rowIndex, boolean animation) {
        // Out-of-range rows, missing data or a missing list make the call a no-op.
        if (dataTable == null || rowIndex < 0 || rowIndex >= dataTable.rows.size() || table == null)
            return;

        // Il centro del cell coincide con il centro dell'area scroll
        int y = rowIndex * rowHeight + Math.round(((float) rowHeight) / 2F) - Math.round(((float) scrollViewTable.getHeight()) / 2F);
        // Centers the row in the viewport: row 10 with 100 px rows in a 600 px viewport gives 1000
        // + 50 - 300 = 750.
        int maxScrollRange = scrollViewTable.getChildAt(0).getHeight() - scrollViewTable.getHeight();
        // Clamps into the scrollable range; row 0 above gives -250 and scrolls to 0, and 750 stays
        // as is when content is 5000 px (max 4400).
        y = Math.max(0, Math.min(maxScrollRange, y));
        // Effettua il vero scrolling
        if (animation)
            scrollViewTable.smoothScrollTo(scrollViewTable.getScrollX(), y);
        else
            scrollViewTable.scrollTo(scrollViewTable.getScrollX(), y);
    }


    ///////////////////////////////////////////////
    // unselectAllItems
    // Effettua deselect non animato di tutte le celle
    ///////////////////////////////////////////////
    @Override
    public void unselectAllItems() {
        // Only visual marks are cleared here; selectedRowIndex and stored keys are untouched.
        if (table != null) {
            table.unselectAllItems();
        }
    }

    ///////////////////////////////////////////////
    // setSelectionModeWithSelectionModeMultipleChanged
    // Dopo aver cambiato il modo di selezione,
    // aggiorna l'UI
    ///////////////////////////////////////////////
    @Override
    protected void setSelectionModeWithSelectionModeMultipleChanged(boolean shouldRedrawTable, boolean redrawItemsIfVisible) {

        // Null means the current mode set no selected colors, so the general selected-cell colors
        // are used further down.
        Integer
                selectedBackColor = null,
                selectedTextColor = null;

        // Marks are cleared before new images and colors are chosen, so no row keeps a look from
        // the previous mode.
        unselectAllItems();
        if (selectionModeMultiple) {
            // Carica le immagini per il selezionato multiplo
            if (selectionModeMultipleDelete) {
                // Three sets of images and colors exist: multi-delete, single-delete and
                // multi-select, picked in that order of priority.
                multiSelectionImageSelected = appliData.getUITheme().themeImageDrawable("UniSearchListMultiDeleteIconDelete");
                multiSelectionImageNotSelected = appliData.getUITheme().themeImageDrawable("UniSearchListMultiDeleteIconNotDelete");
                selectedBackColor = stringToUIColor(appliData.getUITheme().themeControl("UniSearch").controlParameter("List.MultiDeleteSelectedCell.BackColor"));
                selectedTextColor = stringToUIColor(appliData.getUITheme().themeControl("UniSearch").controlParameter("List.MultiDeleteSelectedCell.Text.Color"));
            } else {
                if (selectionModeSingleDelete) {
                    multiSelectionImageSelected = appliData.getUITheme().themeImageDrawable("UniSearchListSingleDeleteIconDelete");
                    multiSelectionImageNotSelected = appliData.getUITheme().themeImageDrawable("UniSearchListSingleDeleteIconNotDelete");
                    selectedBackColor = stringToUIColor(appliData.getUITheme().themeControl("UniSearch").controlParameter("List.SingleDeleteSelectedCell.BackColor"));
                    selectedTextColor = stringToUIColor(appliData.getUITheme().themeControl("UniSearch").controlParameter("List.SingleDeleteSelectedCell.Text.Color"));
                } else {
                    multiSelectionImageSelected = appliData.getUITheme().themeImageDrawable("UniSearchListMultiSelectIconSelected");
                    multiSelectionImageNotSelected = appliData.getUITheme().themeImageDrawable("UniSearchListMultiSelectIconNotSelected");
                    selectedBackColor = stringToUIColor(appliData.getUITheme().themeControl("UniSearch").controlParameter("List.MultiSelectedCell.BackColor"));
                    selectedTextColor = stringToUIColor(appliData.getUITheme().themeControl("UniSearch").controlParameter("List.MultiSelectedCell.Text.Color"));
                }
            }
            // The list gets the not-selected image as the starting image for each row.
            if (table != null)
                table.externalInitMultiSelectionImage(multiSelectionImageNotSelected);
        }

        // Fallback selected colors default to D3D3D3 (gray) background and FFFFFF (white) text.
        if (selectedBackColor == null)
            itemSelectedBackgroundColor = stringToUIColor(appliData.getUITheme().themeControl("UniSearch").controlParameter("List.SelectedCell.BackColor", "D3D3D3"), Color.GRAY);
        else
            itemSelectedBackgroundColor = selectedBackColor;
        if (selectedTextColor == null)
            itemSelectedTextColor = stringToUIColor(appliData.getUITheme().themeControl("UniSearch").controlParameter("List.SelectedCell.Text.Color", "FFFFFF"), Color.WHITE);
        else
            itemSelectedTextColor = selectedTextColor;

        // When redraw is requested, the blocking view is shown while visible items are refreshed
        // and hidden afterwards.
        if (shouldRedrawTable) {

            blockingView.show();
            if (table != null)
                table.refreshVisibleItemsAfterMultiSelectModeChange();

            blockingView.hide();


        } else {
            // Without a full redraw, visible items are refreshed only when asked to.
            if (redrawItemsIfVisible && table != null)
                table.refreshVisibleItemsAfterMultiSelectModeChange();
        }
    }

    ///////////////////////////////////////////////
    // scrollViewWillBeginDecelerating
    ///////////////////////////////////////////////
    @Override
    public void scrollViewWillBeginDecelerating() {

    }
    
    ///////////////////////////////////////////////
    // changeInterfaceOrientation
    // Delegate chiamato quando l'interfaccia ruota
    ///////////////////////////////////////////////
    @Override
    public void changeInterfaceOrientation(boolean landscape) {

    }

    ///////////////////////////////////////////////
    // resizeTable
    // Delegare per ridisegnare la tabella
    ///////////////////////////////////////////////
    @Override
    public void resizeTable(boolean resetData) {
        // Rebuild: height back to one pixel, background image reloaded if there was one, then the
        // list cleared and filled again.
        if (table != null) {
            table.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1));

            // Carica l'immagine di background
            if(itemBackgroundImage != null)
                itemBackgroundImage = initBackgroundImage();

            // Reinizializza la tabella
            table.reloadData(true);
            // Visualizza tutti i dati
            table.reloadData(false);
        }
    }

    ///////////////////////////////////////////////
    // onSizeChanged
    // Override per gestire il cambiamento di dimensione
    // di questo stesso componente
    ///////////////////////////////////////////////
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The scroll fraction is read before super and before layout changes the content height;
        // zero content height gives 0 to avoid dividing by zero.
        final double yScrollRatio = (scrollViewTable.getChildAt(0).getHeight()==0) ? 0 : (double)scrollViewTable.getScrollY() / (double)scrollViewTable.getChildAt(0).getHeight();

        super.onSizeChanged(w, h, oldw, oldh);

        // Waits for the next layout pass so the new size is applied before rebuilding.
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so it runs once per size change.
                    removeOnGlobalLayoutListener(SwingUniSearchTableViewList.this, this);

                    // Any pending rebuild is cancelled and a new one is posted 200 ms later, so
                    // several size changes in a row lead to one rebuild using the latest fraction.
                    handlerSizeChanged.removeMessages(0);
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = yScrollRatio;
                    handlerSizeChanged.sendMessageDelayed(msg, 200);

                }
            });
        }
    }

    /**
     * Returns the scroll view's visible area in screen coordinates.
     */
    @Override
    public Rect scrollableRect() {
        Rect rect = new Rect();
        scrollViewTable.getGlobalVisibleRect(rect);
        return rect;
    }

    /**
     * Icon images are held by the list, so releasing them is passed to it.
     */
    @Override
    protected void releaseImages() {
        ((SwingUniSearchTableList) table).releaseAllIconImages();
    }

    ///////////////////////////////////////////////
    // setMultiSelectionImageWithActivatedState
    ///////////////////////////////////////////////
    @Override
    protected void setMultiSelectionImageWithActivatedState(String selectedName, String notSelectedName) {

    }
    
  
    ///////////////////////////////////////////////
    // Getter e setter
    ///////////////////////////////////////////////
    public int getIconMargin() { return iconMargin; }
    /**
     * Null when the theme has no cell background image; the color from the constructor is used
     * then.
     */
    public Drawable getItemBackgroundImage() { return itemBackgroundImage; }

    /**
     * The frame is computed once in the constructor; setting a new one does not rebuild rows on
     * its own.
     */
    public Rect getMultiSelectImageFrame() {
        return multiSelectImageFrame;
    }

    public void setMultiSelectImageFrame(Rect multiSelectImageFrame) {
        this.multiSelectImageFrame = multiSelectImageFrame;
    }

    public int getMultiSelectImageOffScreenShift() {
        return multiSelectImageOffScreenShift;
    }

    public void setMultiSelectImageOffScreenShift(int multiSelectImageOffScreenShift) {
        this.multiSelectImageOffScreenShift = multiSelectImageOffScreenShift;
    }

    public int getMultiSelectContentShift() {
        return multiSelectContentShift;
    }

    public void setMultiSelectContentShift(int multiSelectContentShift) {
        this.multiSelectContentShift = multiSelectContentShift;
    }

    /**
     * Returns null, so this list gives no fixed item image size.
     */
    @Override
    public Rect getItemImageSize() {
        return null;
    }

     @Override
    public void onScrollStart(View scrollView, int x, int y) {

    }

    @Override
    public void onScrollEnd(View scrollView, int x, int y) {

    }


    ///////////////////////////////////////////////
    // isColorRuleEnabled
    ///////////////////////////////////////////////
    public boolean isColorRuleEnabled() {
        // Read once in the constructor and not changed afterwards.
        return colorRuleEnabled;
    }

    ///////////////////////////////////////////////
    // getColorRuleLeftMargin
    ///////////////////////////////////////////////
    public int getColorRuleLeftMargin() {
        // Left margin of the color rule in pixels, 2 dp by default.
        return colorRuleLeftMargin;
    }

    ///////////////////////////////////////////////
    // getColorRuleRightMargin
    ///////////////////////////////////////////////
    public int getColorRuleRightMargin() {
        // Right margin of the color rule in pixels, 4 dp by default.
        return colorRuleRightMargin;
    }

    ///////////////////////////////////////////////
    // getColorRuleWidth
    ///////////////////////////////////////////////
    public int getColorRuleWidth() {
        // Width of the color rule in pixels, 5 dp by default.
        return colorRuleWidth;
    }
}
