/*
 * Callback that receives each scroll change of a SwingScrollView with new and old offsets.
 */
package oblaVex.swingUtils.swingUIComponents;

public interface SwingScrollViewListener {
    void scrollViewDidScroll(SwingScrollView scrollView, int x, int y, int oldX, int oldY);
}
