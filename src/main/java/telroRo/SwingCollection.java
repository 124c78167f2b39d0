/*
 * Keeps an ordered list of key/value entries, each with a selection flag, and offers lookup,
 * insertion, removal and selection over it. Key lookups scan from the start and stop at the first
 * entry whose key equals the argument, so with duplicate keys only the earliest is found or
 * removed. Index readers return null for an index outside 0..size-1 instead of throwing, while
 * inserts pass the index straight to the list.
 */
package telroRo;

import java.util.ArrayList;
import java.util.Iterator;

public class SwingCollection
{
    /**
     * Insertion order is list order; entries are handed out by reference through getAt and
     * getItemWithKey, so flag or value changes made on them show up here.
     */
    private ArrayList<SwingCollectionItem> items = new ArrayList<>();

    public int size()
    {
        return items.size();
    }

    /**
     * Counts entries whose flag is set; three entries with two selected give 2, and an empty
     * collection gives 0.
     */
    public int countSelected()
    {
        int i = 0;

        for (SwingCollectionItem collectionItem : items)
        {
            if (collectionItem.isSelected)
            {
                i++;
            }
        }

        return i;
    }

    /**
     * Uses the key as its own value, so after addItem("A") getValueForItemWithKey("A") returns
     * "A"; the entry starts unselected.
     */
    public void addItem(String key)
    {
        addItem(key, key);
    }

    public void addItem(String key, Object value)
    {
        SwingCollectionItem newItem = new SwingCollectionItem(key, value, false);
        items.add(newItem);
    }

    public void addItem(String key, Object value, boolean isSelected)
    {
        SwingCollectionItem newItem = new SwingCollectionItem(key, value, isSelected);
        items.add(newItem);
    }

    /**
     * Inserts before the entry now at index and shifts later ones; index may equal size to append,
     * while anything outside 0..size makes the list throw IndexOutOfBoundsException.
     */
    public void insertItemAtIndex(int index, String key, Object value)
    {
        SwingCollectionItem newItem = new SwingCollectionItem(key, value, false);
        items.add(index, newItem);
    }

    public void insertItemAtIndex(int index, String key, Object value, boolean isSelected)
    {
        SwingCollectionItem newItem = new SwingCollectionItem(key, value, isSelected);
        items.add(index, newItem);
    }

    /**
     * A null key removes nothing; otherwise only the first match goes, and the loop breaks right
     * after because the list was changed outside the iterator, so advancing it again would throw
     * ConcurrentModificationException.
     */
    public void removeItemWithKey(String key)
    {
        if (key != null)
        {
            Iterator<SwingCollectionItem> iterator = items.iterator();

            while (iterator.hasNext())
            {
                SwingCollectionItem collectionItem = iterator.next();

                if (key.equals(collectionItem.key))
                {
                    items.remove(collectionItem);
                    break;
                }
            }
        }
    }

    /**
     * An index at or past the end is ignored.
     */
    public void removeItemAtIndex(int index)
    {
        if (items.size() > index)
        {
            items.remove(index);
        }
    }

    public void clearAllItems()
    {
        items.clear();
    }

    public void clearSelection()
    {
        for (SwingCollectionItem collectionItem : items)
        {
            collectionItem.isSelected = false;
        }
    }

    public void selectAll()
    {
        for (SwingCollectionItem collectionItem : items)
        {
            collectionItem.isSelected = true;
        }
    }

    /**
     * Returns null for an index outside 0..size-1 and also when the entry's key is null, so a null
     * result alone does not prove the index was bad.
     */
    public String getKeyForItemAtIndex(int index)
    {
        SwingCollectionItem item = ((items != null) && (items.size() > index) && (index >= 0)) ? items.get(index) : null;

        return (item != null) ? item.key : null;
    }

    public Object getValueForItemAtIndex(int index)
    {
        SwingCollectionItem item = ((items != null) && (items.size() > index) && (index >= 0)) ? items.get(index) : null;

        return (item != null) ? item.value : null;
    }

    /**
     * Null when the key is null, when no key matches, or when the first matching entry holds a
     * null value.
     */
    public Object getValueForItemWithKey(String key)
    {
        if (key != null)
        {
            for (SwingCollectionItem collectionItem : items)
            {
                if (key.equals(collectionItem.key))
                {
                    return collectionItem.value;
                }
            }
        }

        return null;
    }

    public SwingCollectionItem getItemWithKey(String key)
    {
        if (key != null)
        {
            for (SwingCollectionItem collectionItem : items)
            {
                if (key.equals(collectionItem.key))
                {
                    return collectionItem;
                }
            }
        }

        return null;
    }

    public SwingCollectionItem getAt(int index)
    {
        return ((items != null) && (items.size() > index) && (index >= 0)) ? items.get(index) : null;
    }

    /**
     * Returns the position of the first equal key, or -1 for a null key, an empty collection or no
     * match; keys A, B, A give 0 for "A".
     */
    public int getIndexForItemWithKey(String key)
    {
        if ((key != null) && (items.size() > 0))
        {
            int i = 0;

            for (SwingCollectionItem collectionItem : items)
            {
                if (key.equals(collectionItem.key))
                {
                    return i;
                }

                i++;
            }
        }

        return -1;
    }
}
