package telroRo.swingMultiSelectView.classes;

/**
 * Classe con l'elenco delle modalità di visualizzazione previste per un oggetto MultiSelectView
 */
public enum SwingMultiSelectViewDisplayModeType
{
        /**
         * Set from the displayMode attribute of the Config section.
         */
        Simple,
        List
}
