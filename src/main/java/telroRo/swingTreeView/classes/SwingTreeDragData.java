/*
 * Holds what is being dragged from a tree view: the element, the control's name, and for tree
 * items the id with its node or leaf prefix removed. It also tells whether two drags differ.
 */
package telroRo.swingTreeView.classes;

import android.graphics.Point;
import android.widget.ImageView;

import telroRo.swingTreeView.forms.SwingTreeView;

public class SwingTreeDragData {
    public Object element;
    public String controlName;
    public String id;
    public Point longClick = new Point();


    public SwingTreeDragData (Object element, String controlName) {
        this.element = element;
        this.controlName = controlName;

        // id stays null unless element is a SwingTreeItem.
        if (element instanceof SwingTreeItem) {
            SwingTreeItem treeItem = (SwingTreeItem)(element);

            switch (treeItem.getType()) {
                case Node:
                    id = SwingTreeView.removeNodeIdPrefix(treeItem.getId());
                    break;
                case Leaf:
                    id = SwingTreeView.removeLeafIdPrefix(treeItem.getId());
                    break;
                default:
                    id = ((SwingTreeItem) (element)).getId();
            }
        }
    }

    /**
     * Returns true when the drags differ: another control, another id, another item type, or an
     * ImageView as the second element. data1 needs a non-null controlName and id, since equals is
     * called on both.
     */
    public static boolean compareDragData(SwingTreeDragData data1,  SwingTreeDragData data2) {
        if (!data1.controlName.equals(data2.controlName)) {
            return true;
        }

        if (!data1.id.equals(data2.id)) {
            return true;
        }

        if ((data1.element instanceof SwingTreeItem) && (data2.element instanceof SwingTreeItem)) {
            if (((SwingTreeItem)data1.element).getType() != ((SwingTreeItem)data2.element).getType()) {
                return true;
            }
        }

        if (data2.element instanceof ImageView) {
            return true;
        }

        return false;
    }
}
