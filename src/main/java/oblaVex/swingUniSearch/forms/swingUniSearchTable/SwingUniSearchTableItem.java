package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import oblaVex.swingDebug.outline.SwingOutlineFrameLayout;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUINotificationView;

/**
 * Gli item da inserire all'interno della riga della tabella
 *
 *
 */
public abstract class SwingUniSearchTableItem extends SwingOutlineFrameLayout {

    protected ImageView multiSelectImageState;
    /**
     * Plain flag behind isSelected and setSelected. The overrides do not call super, so the View's
     * own selected and drawable state is never changed through them.
     */
    protected boolean selected;

    protected SwingShellUINotificationView badge;

    protected ArrayList<SwingShellUIElement> rowActions;

    /**
     * indice della riga dati collegata, vale -1 quando l'item e' spostato fuori schermo
     */
    protected int dataRowIndex;

    /**
     * dataRowIndex starts at 0, not -1, so a new item matches data row 0 until setDataRowIndex is
     * called.
     */
    public SwingUniSearchTableItem(Context context) {
        super(context);

        init();
    }

    private void init() {
        // A FrameLayout skips its own drawing by default; this makes onDraw run.
        setWillNotDraw(false);
        setEnabled(true);
        selected = false;
    }

    public int getDataRowIndex() {
        return dataRowIndex;
    }

    public void setDataRowIndex(int dataRowIndex) {
        this.dataRowIndex = dataRowIndex;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<SwingShellUIElement> getRowActions() {
        return rowActions;
    }

    public void setRowActions(ArrayList<SwingShellUIElement> rowActions) {
        this.rowActions = rowActions;
    }

    /**
     * Rende l'item un nuovo item<br>
     * L'item svuotato non ha i dati della riga; questi vanno impostati con il metodo
     * {@link #setData(SwingUniSearchTableItemData, boolean)}
     */
    public abstract void setEmptyItem();

    /**
     * Imposta lo stato selezionato per un'item
     *
     * @param selected se sta a {@code true} lo stato selezionato dell'item alla riga considerata
     *                 verra evidenziato altrimenti mantiene lo stato non selezionato
     */
    public abstract void setSelectedState(boolean selected);

    /**
     * Il metodo permette di impostare i valori agli item<br>
     * Si puo imaginare che i valori da impostare per l'utilizzo della tabella siano delle stringhe
     * o delle imagini da impostare nei rispettivi widget grafici da gestire, ma possono essere
     * qualsiasi tipo di dato da gestire e da impostare<br>
     * Quindi si stabilisce semplicemente di racchiudere tutti questi valori in una azione unica
     *
     * @param itemData I dati da impostare all'item
     * @param isSelectedState Lo stato di selezione da impostare sull'item
     */
    public abstract void setData(SwingUniSearchTableItemData itemData, boolean isSelectedState);

    public abstract void externalInitMultiSelectionImage(Drawable drawableSource);

    public abstract void manageMultiSelectImageChange();

    /**
     * Empty defaults. The table calls hideRowActions and cleanSwipe on every visible item, so
     * overrides must cope with being called when nothing is shown.
     */
    public void startActivityIndicator() {

    }

    public void stopActivityIndicator() {

    }

    public void startActivityIndicatorCenteredIntoView(View rootActivityIndicatorParentView) {

    }

    public void showRowActions(ArrayList<SwingShellUIElement> actionArray) {

    }

    public void hideRowActions() {

    }

    public void cleanSwipe() {

    }

}
