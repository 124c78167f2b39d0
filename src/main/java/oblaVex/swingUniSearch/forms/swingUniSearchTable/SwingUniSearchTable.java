package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUtils.SwingConvert;

/**
 * Il main layout della tabella derivato da {@link android.view.ViewGroup}<br>
 * </br>
 * <p>Questo layout riceve le righe dati dalla classe {@link SwingUniSearchTableView} e crea gli
 * item grafici utilizzando la classe {@link SwingUniSearchTableItem}</p>
 *
 *
 */
public abstract class SwingUniSearchTable extends ViewGroup {


    /**
     * Items waiting for their fade-out to end, created on the first animated removal. Whichever
     * fade ends first drains the whole list, so items still fading are removed at that moment too.
     */
    private ArrayList<SwingUniSearchTableItem> itemsToRemoveAfterAnimation;

    private final String TAG_MODULE = "Unisearch";
    private final String TAG_CALLER = "UniSearchTable";

    protected SwingTwoDimScrollView scrollView;
    protected int itemCount;
    protected SwingUniSearchTableView mainTableView;
    protected SwingAppliData appliData;
    protected SwingUniSearchDisplay uniSearchDisplay;
    protected SwingUITheme uiTheme;
    protected SwingTranslator translator;
    protected View.OnTouchListener itemsClickListener;

    // item spostati fuori schermo e riutilizzabili
    protected ArrayList<SwingUniSearchTableItem> offScreenItems;

    /**
     * Rows currently laid out. Every lookup by data row index searches only the items in these
     * rows, never the recycled ones in offScreenItems.
     */
    protected ArrayList<SwingUniSearchTableRow> visibleRows = new ArrayList<SwingUniSearchTableRow>();

    protected int rowTopIndex;
    protected int rowBottomIndex;
    protected int rowTopIndexLast;
    protected int rowBottomIndexLast;

    // Vettore di visibilita degli indici dei dati per poter avere un riferimento dopo che
    // la grid e' collegata al data source
    protected ArrayList<String> rowIndexes;
    /**
     * index della prima riga visibile
     */
    protected int firstVisibleItemDataRowIndex;
    /**
     * index dell'ultima riga visibile
     */
    protected int lastVisibleItemDataRowIndex;

    /**
     * Lock held while rowIndexes is scanned and changed. It is public, so other classes can
     * synchronize on the same object.
     */
    public final Object syncRowIndexes = new Object();

    /**
     * While true, requestLayout is swallowed, so changes to children do not start a new layout
     * pass.
     */
    public boolean blockLayoutRequests = false;

    /**
     * Only the six-argument constructor sets mainTableView and the other collaborators. After this
     * one they stay null until a subclass assigns them, yet onSizeChanged and the reload and
     * selection methods dereference mainTableView.
     */
    public SwingUniSearchTable(Context context) {
        super(context);
        init(null, null, null, null, null);
    }

    /**
     * Leaves the same collaborators null as the one-argument constructor.
     */
    public SwingUniSearchTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(null, null, null, null, null);
    }

    public SwingUniSearchTable(Context context, SwingAppliData appliData,
                               SwingUniSearchTableView mainTableView,
                               SwingUniSearchDisplay uniSearchDisplay,
                               SwingUITheme uiTheme, SwingTranslator translator) {
        super(context);
        init(appliData, mainTableView, uniSearchDisplay, uiTheme, translator);

    }

    private void init(SwingAppliData appliData, SwingUniSearchTableView mainTableView,
                      SwingUniSearchDisplay uniSearchDisplay, SwingUITheme uiTheme, SwingTranslator translator) {
        this.appliData = appliData;
        this.mainTableView = mainTableView;
        this.uniSearchDisplay = uniSearchDisplay;
        this.uiTheme = uiTheme;
        this.translator = translator;

        offScreenItems = new ArrayList<>();

        // Holds data row indexes as strings from SwingConvert.integerToString, so contains checks
        // must use the same conversion.
        rowIndexes = new ArrayList<String>();

    }

    /**
     * Ricarica la riga in {@link SwingUniSearchTableView#cacheItemsData} con l'indice specificato
     * e ricarica l'item nella tabella se l'indice passato e' presente nell'area di visualizzazione<br>
     * <p>questo metodo puo' essere utilizzato per il refresh di una riga specifica quando variano i dati
     * di sorgente di quella riga in modo che venga ricaricato l'item associato a quella riga</p>
     *
     * @param index l'indice per il reload dell'item
     */
    public void reloadItemWithDataRowIndex(int index) {
        // Cancelliamo l'item in cache con il datarowindex richiesto
        mainTableView.getCacheItemsData().removeObjectWithKey(SwingConvert.integerToString(index));

        // The cache entry is dropped even when no row is visible, so the next load rebuilds that
        // row from its source data.
        if (visibleRows.isEmpty()) return;

        // Verificato che a patto di avere delle righe visibili, verifichiamo se quella richiesta lo
        // e' o nel range
        if ((index >= firstVisibleItemDataRowIndex) && (index <= lastVisibleItemDataRowIndex)) {
            // The range test above is inclusive at both ends; rows outside it only lose their
            // cache entry. The lock covers the whole scan, so rowIndexes cannot change while it
            // runs.
            synchronized (syncRowIndexes) {
                for (SwingUniSearchTableRow visibleRow: visibleRows) {
                    for (SwingUniSearchTableItem item: visibleRow.getItems()) {
                        if (index == item.getDataRowIndex()) {
                            // Siamo nell'item considerato
                            String indexToAdd = SwingConvert.integerToString(index);
                            // Duplicates are skipped, so repeated reloads of the same row add its
                            // index only once.
                            if (!rowIndexes.contains(indexToAdd)) {
                                // aggiungiamo alla lista di riga ad indice considerato
                                // per ricaricare la tabella dal baseclass
                                rowIndexes.add(SwingConvert.integerToString(index));
                            }
                        }
                        mainTableView.loadItems();
                    }
                }

            }
        }
    }

    /**
     * Imposta i dati sull'item visibile collegato alla riga dati passata
     *
     * @param itemData     i dati da impostare sullitem della tabella {@link SwingUniSearchTableItemData}
     * @return l'item utilizzato per la riga impostata, l'item deve essere visibile altrimenti verra'
     * ritornato {@code null}
     */
    public SwingUniSearchTableItem setItemData(SwingUniSearchTableItemData itemData) {

        // Only visible items are updated. For a row outside visibleRows this returns null and sets
        // nothing.
        SwingUniSearchTableItem targetedItem = getItemFromItemData(itemData);

        if (targetedItem != null) {
            setItemData(itemData, targetedItem);
        }

        return targetedItem;

    }

    /**
     * Effettua una ricerca tra tutti gli item collegati al layout della tabella
     * al fine di individuarne uno collegato con la riga dati
     *
     * @param itemData     la riga dati del quale si vuol cercare l'item relativo
     * @return ritorna un'item se trovato altrimenti verra' ritornato {@code null}
     */
    public SwingUniSearchTableItem getItemFromItemData(SwingUniSearchTableItemData itemData) {

        SwingUniSearchTableItem targetedItem = null;

        if (visibleRows == null) return null;

        int rowSize = visibleRows.size();

        // Items match by dataRowIndex alone, and the first match ends both loops.
        for (int i = 0; i < rowSize; i++) {
            SwingUniSearchTableRow row = visibleRows.get(i);

            int itemSize = row.getItems().size();

            for (int j = 0; j < itemSize; j++) {
                SwingUniSearchTableItem item = row.getItems().get(j);

                // Cerchiamo di trovare l'item corretto nel visibleRows.items di tabella
                if (item.getDataRowIndex() == itemData.getDataRowIndex()) {
                    targetedItem = item;
                    break;
                }
            }

            if (targetedItem != null) {
                break;
            }
        }

        return targetedItem;

    }

    /**
     * When called from setItemData(itemData), this receives only a non-null item taken from
     * visibleRows.
     */
    public abstract void setItemData(SwingUniSearchTableItemData itemData, SwingUniSearchTableItem targetedItem);

    public abstract void reloadData(boolean resetPosition);

    /**
     * Prepara al rimuovi un'item muovendo tutte righe in base al numero di righe da rimuovere
     *
     * @param rowIndexStart     indice iniziale
     * @param rowToDeleteCount  il numero di righe che si andran a eliminare
     */
    public void prepareRemoveItem(int rowIndexStart, int rowToDeleteCount) {

        // Only rows with rowIndex strictly greater than rowIndexStart slide; the start row stays
        // put. The end Y is ABSOLUTE, so the distance is in pixels: rowHeight times the count,
        // upward. For example, a 60-pixel row with 2 rows to delete moves each item up 120 pixels
        // over 300 ms.
        for (SwingUniSearchTableRow row: visibleRows) {
            if (row.getRowIndex() > rowIndexStart) {
                for (SwingUniSearchTableItem item: row.getItems()) {
                    // A view animation moves only where the item is drawn, not its layout
                    // position. When it ends, the item is drawn at its old place unless the table
                    // is laid out again. Passing true makes the set's linear interpolator apply to
                    // the slide.
                    AnimationSet slideSet = new AnimationSet(true);
                    slideSet.setInterpolator(new LinearInterpolator());
                    slideSet.setDuration(300);

                    TranslateAnimation slide = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, -mainTableView.getRowHeight()*rowToDeleteCount);

                    slideSet.addAnimation(slide);
                    item.startAnimation(slideSet);
                }
            }
        }
    }

    /**
     * Muove la {@link SwingUniSearchTableRow} fuori dallo schermo che e' quindi non piu' visibile,
     * gli item vengono staccati dalla vista della tabella e conservati per essere riutilizzati<br>
     * <p>il parametro passato verra' svuotato se l'operazione e' andata a buon fine</p>
     *
     * @param offScreeneditRow la {@link SwingUniSearchTableRow} da muovere fuori schermo
     */
    protected void moveRowOffScreen(SwingUniSearchTableRow offScreeneditRow) {
        // Items are detached, not removed, so they keep their view state and can be reattached
        // from offScreenItems without being recreated.
        ArrayList<SwingUniSearchTableItem> items = offScreeneditRow.getItems();

        // Walks from the end so removing from items never shifts an element still to be visited.
        // The row's list is empty afterwards.
        for (int i = items.size(); i > 0; i -= 1) {
            // Each item gets onStartTemporaryDetach before detachViewFromParent, which marks the
            // detach as temporary.
            SwingUniSearchTableItem item = items.get(i-1);
            // devo rimuoverlo dalla gerarchia della disposizione dei figli del layout di tabella
            item.onStartTemporaryDetach();
            detachViewFromParent(item);
            // aggiungo l'item alla lista offScreenItems
            offScreenItems.add(item);
            // resetto l'indice di riga, le azioni e la selezione
            item.setDataRowIndex(-1);
            item.hideRowActions();
            item.setSelected(false);
            // inizializzo a vuoto
            item.setEmptyItem();
            // rimuovo dalla lista tutti gli item dalla lista offScreeneditRow
            items.remove(item);
        }

    }

    /**
     * Contrassegna l'item ad indice di riga passato come selezionata
     * @param dataRowIndex indice di riga considerato
     */
    public void selectItemWithDataRowIndex(int dataRowIndex) {

        // An unselected match gets selected. A selected match is deselected only in multiple mode.
        // In single mode it stays selected, and every other selected item is cleared. Example in
        // single mode, with rows 3 and 5 visible and 3 selected: calling with 5 selects 5 and
        // clears 3, while calling with 3 again changes nothing.
        for (SwingUniSearchTableRow row: visibleRows) {
            for (SwingUniSearchTableItem itemToSelect: row.getItems()) {

                if ((dataRowIndex == itemToSelect.getDataRowIndex()) && !itemToSelect.isSelected()) {
                    itemToSelect.setSelectedState(true);
                } else {

                    // In multi selezione deseleziona l'item gia' selezionato, altrimenti deseleziona gli altri item
                    if (mainTableView.isSelectionModeMultiple())  {
                        if ((dataRowIndex == itemToSelect.getDataRowIndex()) && itemToSelect.isSelected()) {
                            itemToSelect.setSelectedState(false);
                            itemToSelect.hideRowActions();
                        }
                    } else {
                        if ((dataRowIndex != itemToSelect.getDataRowIndex()) && itemToSelect.isSelected()) {
                            itemToSelect.setSelectedState(false);
                            itemToSelect.hideRowActions();
                        }
                    }

                }

            }
        }

    }

    /**
     * The match ends selected only for SELECT, so NO_VALUE clears it like DESELECT. Its row
     * actions are hidden only for DESELECT in multiple mode. Other items change only in single
     * mode with SELECT, where all of them are deselected and lose their actions.
     */
    public void selectItemWithDataRowIndex(int dataRowIndex, SwingUniSearchSelect selectFlag) {
        for (SwingUniSearchTableRow row: visibleRows) {
            for (SwingUniSearchTableItem itemToSelect: row.getItems()) {

                if (dataRowIndex == itemToSelect.getDataRowIndex()) {

                        itemToSelect.setSelectedState(selectFlag == SwingUniSearchSelect.SELECT);

                        if (mainTableView.isSelectionModeMultiple() && (selectFlag == SwingUniSearchSelect.DESELECT)) {
                            itemToSelect.hideRowActions();
                        }
                } else {

                    if (!mainTableView.isSelectionModeMultiple()) {
                        if (selectFlag == SwingUniSearchSelect.SELECT) {
                            itemToSelect.setSelectedState(false);
                            itemToSelect.hideRowActions();
                        }

                    }

                }

            }
        }
    }

    /**
     * Only the selected state is cleared; row actions are left as they are. postInvalidate
     * schedules the redraw and may be called from any thread.
     */
    public void unselectAllItems() {

        for (SwingUniSearchTableRow row: visibleRows) {

            if (row.getItems() != null) {

                for (SwingUniSearchTableItem item: row.getItems()) {

                    item.setSelectedState(false);

                }

            }

        }

        postInvalidate();
    }

    /**
     * Inizializza l'immagine multi selezione su tutti gli item visibili
     *
     * @param drawableSource Il {@link Drawable} dell'immagine di selezione multipla
     */
    public void externalInitMultiSelectionImage(Drawable drawableSource) {
        for (SwingUniSearchTableRow row: visibleRows) {

            if (row.getItems() != null) {

                for (SwingUniSearchTableItem item: row.getItems()) {
                    item.externalInitMultiSelectionImage(drawableSource);
                }

            }

        }
    }

    /**
     * Forza il refresh delle viste visibili della tabelle in modo da notificare il cambiamento
     * della multiselezione sulla tabella
     */
    public void refreshVisibleItemsAfterMultiSelectModeChange() {

        for (SwingUniSearchTableRow row: visibleRows) {
            for (SwingUniSearchTableItem item: row.getItems()) {

                item.manageMultiSelectImageChange();

            }
        }

    }

    /**
     * Ritorna un'item corrispondente alla riga dati di valore passato
     *
     * @param dataRowIndex l'indice di riga dati corrispondente all'item richiesto
     * @return torna l'item dell'index passato, se non trovato torna {@code null}
     */
    public SwingUniSearchTableItem getVisibleItem(int dataRowIndex) {
        // Same search as getItemFromItemData but by plain index; returns the first visible match.
        for (SwingUniSearchTableRow row: visibleRows) {
            for (SwingUniSearchTableItem item: row.getItems()) {
                if (item.getDataRowIndex() == dataRowIndex) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Rimuove l'item passato dalla grafica della tabella<br>
     * <p>per esempio se un cliente e' stato cancellato dall'agenda dei clienti si puo' direttamente
     * effettuare la rimozione dell'item dalla grafica in modo da non effettuare un refresh della tabella</p>
     *
     * @param item l'item corrispondete a una riga visibile
     * @param animated flag che ci indica di animare la scomparsa dell'item dalla tabella
     * @param removeFromParent flag che ci indica la rimozione da gerarchia della view
     */
    public void removeVisibleItem(SwingUniSearchTableItem item, boolean animated, boolean removeFromParent) {
        // With animation, removeFromParent is not used. After the 200 ms fade the item is always
        // removed from both its parent and its row.
        if (animated) {
            // Scompare con animazione
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(200);
            animation.setAnimationListener(new SwingRemoveItemAnimationDidStopListener());

            if (itemsToRemoveAfterAnimation == null) {
                itemsToRemoveAfterAnimation = new ArrayList<>();
            }

            // Queued before the animation starts, so the end listener finds it.
            itemsToRemoveAfterAnimation.add(item);

            item.startAnimation(animation);

        } else {
            removeVisibleItem(item, removeFromParent);
        }

    }

    /**
     * Mostra i bottoni delle azioni sull'item visibile con l'indice di riga passato
     *
     * @param rowIndex indice di riga dell'item considerato
     * @param actionsArray l'array di azioni disponibili per la riga ad indice passato
     */
    public void showRowActionOnRowIndex(int rowIndex, ArrayList<SwingShellUIElement> actionsArray) {
        for (SwingUniSearchTableRow row: visibleRows) {
            for (SwingUniSearchTableItem item: row.getItems()) {

                if (rowIndex == item.getDataRowIndex()) {
                    item.showRowActions(actionsArray);
                }
            }
        }
    }

    /**
     * Pulisce lo swipe di tutti gli item visibili
     */
    public void cleanSwipe() {
        for (SwingUniSearchTableRow row: visibleRows) {
            for (SwingUniSearchTableItem item: row.getItems()) {
                item.cleanSwipe();
            }
        }
    }

    /**
     * Rimuove l'item passato dalla grafica della tabella<br>
     * <p>per esempio se un cliente e' stato cancellato dall'agenda dei clienti si puo' direttamente
     * effettuare la rimozione dell'item dalla grafica in modo da non effettuare un refresh della tabella</p>
     *
     * @param item l'item corrispondete a una riga visibile
     * @param removeFromParent flag che ci indica la rimozione da gerarchia della view
     */
    private void removeVisibleItem(SwingUniSearchTableItem item, boolean removeFromParent) {
        // With removeFromParent, the item must still have a parent; otherwise the cast yields null
        // and removeView throws.
        if (removeFromParent) {
            // Rimuoviamo l'item dal layout
            ViewGroup parentView = (ViewGroup)item.getParent();
            parentView.removeView(item);
        }

        // Rimuoviamo anche l'item dalla riga collegata
        for (SwingUniSearchTableRow row: visibleRows) {
            if (row.getItems().contains(item)) {
                row.getItems().remove(item);
                break;
            }
        }
    }

    public abstract void invalidateVisibleTableItems();

    protected abstract void measureAndLayoutChild(SwingUniSearchTableItem item);

    public abstract void updateTableScroll();

    public abstract void updateTableForColumnsWidth();

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // super is not called, so the table itself never gets the listener. It is stored in
        // itemsClickListener and applied to each currently visible item.
        itemsClickListener = l;
        if (visibleRows != null) {
            for (int i = 0; i< visibleRows.size(); i++) {
                SwingUniSearchTableRow row = visibleRows.get(i);
                for (int j = 0; j < row.getItems().size(); j++) {
                    SwingUniSearchTableItem item = row.getItems().get(j);
                    item.setOnTouchListener(itemsClickListener);
                }
            }
        }

    }

    @Override
    public void requestLayout() {
        if (!blockLayoutRequests) {
            super.requestLayout();
        }
    }

    /**
     * Every size change hands sizing to mainTableView.resizeTable(false), so mainTableView must be
     * set before the table is first measured.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Dimensiono il layout sulla base delle colonne
        mainTableView.resizeTable(false);
    }

    public int getFirstVisibleItemDataRowIndex() {
        return firstVisibleItemDataRowIndex;
    }

    public void setFirstVisibleItemDataRowIndex(int firstVisibleItemDataRowIndex) {
        this.firstVisibleItemDataRowIndex = firstVisibleItemDataRowIndex;
    }

    public int getLastVisibleItemDataRowIndex() {
        return lastVisibleItemDataRowIndex;
    }

    public void setLastVisibleItemDataRowIndex(int lastVisibleItemDataRowIndex) {
        this.lastVisibleItemDataRowIndex = lastVisibleItemDataRowIndex;
    }

    public ArrayList<String> getRowIndexes() {
        return rowIndexes;
    }

    public void setRowIndexes(ArrayList<String> rowIndexes) {
        this.rowIndexes = rowIndexes;
    }

    /**
     * L'animation listener gestisce il remove da attivare quando l'azione e' richiesta da un controller
     */
    private class SwingRemoveItemAnimationDidStopListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Rimuoviamo l'item dalla grafica della tabella dalla struttura dati dandogli il posto
            // a un nuovo item
            while (itemsToRemoveAfterAnimation.size() > 0) {
                final SwingUniSearchTableItem item = itemsToRemoveAfterAnimation.get(0);
                itemsToRemoveAfterAnimation.remove(item);
                // The removal is posted rather than done here, so the view hierarchy is not
                // changed inside the animation callback. item is final, so each Runnable keeps its
                // own.
                SwingUniSearchTable.this.post(new Runnable() {
                    @Override
                    public void run() {
                        removeVisibleItem(item, true);
                    }
                });
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
