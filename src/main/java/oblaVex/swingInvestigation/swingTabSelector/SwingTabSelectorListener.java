package oblaVex.swingInvestigation.swingTabSelector;

/**
 * Not called when setTabPage is invoked with notifyDelegate false.
 */
public interface SwingTabSelectorListener {

    /**
     * Appelé lorsque l'onglet sélectionné a été modifié dans le sélecteur
     * d'onglets
     *
     * @param tabItem
     */
    public void tabSelectorValueDidChange(SwingTabCollectionItem tabItem);
    
}
