package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

/**
 * Listener for tab visibility changes and for the start and end of automatic scrolling. The two
 * scrolling callbacks take no arguments.
 */
public interface SwingStudioPlayerTabCollectionListener {

	/**
     * <b>tabScrollViewVisibilityDidChange</b><br>
     * Notifica il cambiamento di Visibilità di una Cartella.<br><br>
     *
     * @param tabItemView  Vista della Cartella di cui è cambiata la Visibilità
     *
	 */
	void tabScrollViewVisibilityDidChange(SwingStudioPlayerTabItemView tabItemView);

    /**
     * <b>tabScrollViewAutomaticScrollingWillBegin</b><br>
     * Notifica l'inizio dello Scrolling Automatico.<br><br>
     *
	 */
	void tabScrollViewAutomaticScrollingWillBegin();
	
    /**
     * <b>tabScrollViewAutomaticScrollingDidEnd</b><br>
     * Notifica la fine dello Scrolling Automatico.<br><br>
     *
	 */
	void tabScrollViewAutomaticScrollingDidEnd();
}
