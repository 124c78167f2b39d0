/*
 * Holds one collection entry: a key, a value of any type and a selection flag, all public and
 * mutable.
 */
package telroRo;

public class SwingCollectionItem
{
    public String key;
    public Object value;
    public boolean isSelected;

    public SwingCollectionItem(String aKey, Object aValue, boolean selected)
    {
        key = aKey;
        value = aValue;
        isSelected = selected;
    }
}
