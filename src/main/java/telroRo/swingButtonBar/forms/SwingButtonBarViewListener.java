package telroRo.swingButtonBar.forms;

/**
 * Implemented by whatever reacts to clicks on a button bar's items.
 */
public interface SwingButtonBarViewListener
{
  // Called when a button was clicked, with the current index and text
  void onButtonBarItemClicked(SwingButtonBarView buttonBarView, SwingButtonBarItemView viewItemClicked, int index, String text);
}
