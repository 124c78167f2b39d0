package telroRo.swingTreeView.classes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one tree entry. Children are kept as ids, not objects, so they must be resolved through a
 * map of id to item.
 */
public class SwingTreeItem
{
    /*Boolean*/
    private boolean expanded;

    /*Integer*/
    private int level;

    /*String*/
    private String id;
    private String parentId;
    private String icon;
    private String label;

    /*Enum*/
    private ItemState state;
    private ItemType type;

    /*List*/
    private List<String> childs;

    /*Overload Constructor*/
    public SwingTreeItem(String id, ItemType type)
    {
        // A new item starts unchecked, collapsed and at level 0, with an empty child list.
        this.state = ItemState.Unchecked;
        this.childs = new ArrayList<>();
        this.id = id;
        this.type = type;
    }

    /*Overload Constructor*/
    public SwingTreeItem(String id, String parentId, String icon, ItemType type, String label)
    {
        // Calls the basic constructor first so state and the child list exist before the other
        // fields are set.
        this(id, type);
        this.parentId = parentId;
        this.icon = icon;
        this.label = label;
    }

    /*Method... add child to child list*/
    public void addChild(String child)
    {
        // Duplicates are not checked, so the same id can be added twice.
        this.childs.add(child);
    }

    /*Method... check if has
    * parent
    * */
    public boolean hasParent()
    {
        // Both null and an empty string mean the item has no parent.
        return this.parentId != null && !this.parentId.isEmpty();
    }

    /*Method... check if has
    * child
    * */
    public boolean hasChilds()
    {
        return !this.childs.isEmpty();
    }

    /*Method... check if has
    * node type child
    * */
    public boolean hasNodeChild(Map<String, SwingTreeItem> values)
    {
        // Every child id must be a key in values, or get returns null and this throws a
        // NullPointerException. Stops at the first Node child and gives false when there are no
        // children.
        for (String child : this.childs)
            if (values.get(child).type == ItemType.Node)
                return true;

        return false;
    }

    /*Method... get childs*/
    public List<String> getChilds()
    {
        // Returns the item's own list, so changes made by the caller change this item.
        return this.childs;
    }

    /*Method... get id*/
    public String getId()
    {
        return this.id;
    }

    /*Method... get parent id*/
    public String getParentId()
    {
        return this.parentId;
    }

    /*Method... set parent id*/
    public void setParentId(String id)
    {
        this.parentId = id;
    }

    /*Method... set item icon*/
    public void setIcon(String value)
    {
        this.icon = value;
    }

    /*Method... get item icon*/
    public String getIcon()
    {
        return this.icon;
    }

    /*Method... set label text*/
    public void setLabel(String text)
    {
        this.label = text;
    }

    /*Method... get label text*/
    public String getLabel()
    {
        return this.label;
    }

    /*Method... get item state*/
    public ItemState getState()
    {
        return this.state;
    }

    /*Method... set item state*/
    public void setState(ItemState state)
    {
        this.state = state;
    }

    /*Method... check if item is checked*/
    public boolean isChecked()
    {
        return this.state == ItemState.Checked;
    }

    /*Method... get item type*/
    public ItemType getType()
    {
        return this.type;
    }

    /*Method... set item type*/
    public void setType(ItemType value)
    {
        this.type = value;
    }

    /*Method... check if item is expanded*/
    public boolean isExpanded()
    {
        return this.expanded;
    }

    /*Method... set item expanded*/
    public void setExpanded(boolean value)
    {
        this.expanded = value;
    }

    /*Method... get item level*/
    public int getLevel()
    {
        return this.level;
    }

    /*Method... set item level*/
    public void setLevel(int value)
    {
        this.level = value;
    }

    /*State of Item*/
    public enum ItemState
    {
        Checked,
        Unchecked,
        Halfchecked
    }

    /*Type of Item*/
    public enum ItemType
    {
        Node,
        Leaf
    }
}
