/*
 * Three sort choices for the tree: None, Asc and Desc.
 */
package telroRo.swingTreeView.classes;

public enum SwingTreeSort
{
    None,
    Asc,
    Desc
}
