package telroRo.swingCheckBoxGroup;

/**Interface used to send the events to the item's container*/
public interface SwingCheckBoxGroupItemListener {

    /**
     * Inform the selection state has changed
     * @param item The reference to the modified item
     */
    void selectionHasChanged(SwingCheckBoxGroupItem item);

}
