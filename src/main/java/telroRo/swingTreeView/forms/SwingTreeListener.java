package telroRo.swingTreeView.forms;

/**
 * Told by the tree adapter when the check state of the items has changed.
 */
public interface SwingTreeListener {

    void onNotifyDataSetChanged();

}
