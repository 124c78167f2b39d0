package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import oblaVex.swingDataTable.SwingDataRow;

/**
 * L'interfaccia gestisce i metodi di intereazione con la tabella
 *
 *
 */
public interface SwingUniSearchTableListener {

    /**
     * Scatta all'inizio del caricamento dei dati dalla sorgente dati alla tabella
     */
    public abstract void loadingWillStart();

    /**
     * Scatta al termine del caricamento dei dati dalla sorgente dati alla tabella
     */
    public abstract void loadingDidStop();

    /**
     * Informa i delegate che l'utente ha effettuato una selezione in modalità di multiselezione
     *
     * @param multiSelectionText Il testo della multiselezione o {@code null}
     */
    void tableViewDidChangeMultiSelection(String multiSelectionText);

    /**
     * Scatta quando viene selezionata una riga della tabella
     *
     * @param dataRowIndex indice di riga cliccato da considerare
     * @param itemData la riga dati considerata
     * @param removeSelection flag di rimozione della selezione
     */
    public abstract void tableViewDidSelectRowIndex(int dataRowIndex, SwingDataRow itemData, boolean removeSelection);

    /**
     * Scatta quando si tappa su un controllo collegato a una funzione di appartenenza ad un gruppo
     *
     * @param group il gruppo considerato
     */
    public abstract void tableViewDidTapGroup(String group);

    /**
     * Scatta quando si tappa per cancellare la riga
     *
     * @param groupTitle titolo del gruppo
     */
    public abstract void tableViewDidTapSingleDelete(String groupTitle);

}
