/*
 * Callback through which the tab selector reports the tab item it has just selected.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

public interface SwingStudioPlayerTabSelectorListener {

    void tabSelectorValueDidChange(SwingStudioPlayerTabItemView tab);
}
