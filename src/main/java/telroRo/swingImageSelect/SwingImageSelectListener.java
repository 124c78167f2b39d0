/*
 * Callback contract through which an item reports taps to its container.
 */
package telroRo.swingImageSelect;

public interface SwingImageSelectListener
{
    void itemDidSelect(SwingImageSelectItem item);
}
