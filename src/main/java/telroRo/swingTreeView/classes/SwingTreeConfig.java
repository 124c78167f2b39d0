/*
 * Builds an in-memory tree from two database queries, one for nodes and one for leaves, turning
 * each row into a SwingTreeItem stored in treeModel under a prefixed id. loadDataFromDatabase runs
 * the node query, then the leaf query, then walks down from each root to assign depths, then sorts
 * the roots and every child list unless the sort is None. Items point to their children by id, so
 * treeModel is the one store that level assignment and sorting look items up in. The query
 * strings, field names, translator definitions and appliData must be set before loading;
 * reloadDataFromDatabase starts again from empty collections.
 */
package telroRo.swingTreeView.classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingTreeView.forms.SwingTreeView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingTreeConfig extends SwingControlConfig  {
    private boolean expandedByDefault = true;
    private boolean allowMultiSelection;
    private boolean noAutoload;
    private boolean activateDragAndDrop;
    private String nodeQuery;
    private String nodePrimaryFieldName;
    private String nodeParentFieldName;
    private String nodeIconFieldName;
    private String nodeTranslatorDefinition;
    private String leafQuery;
    private String leafPrimaryFieldName;
    private String leafParentFieldName;
    private String leafIconFieldName;
    private String leafTranslatorDefinition;
    private SwingAppliData appliData;
    /**
     * Keyed by prefixed id; a LinkedHashMap keeps insertion order, so entries iterate in load
     * order, with a placeholder parent placed where its first child was loaded.
     */
    private LinkedHashMap<String, SwingTreeItem> treeModel = new LinkedHashMap<>();
    /**
     * Items whose parent is empty, in the order their rows were processed; sorted in place when a
     * sort is set.
     */
    private List<SwingTreeItem> rootNodes = new ArrayList<>();
    /**
     * Depth of the current step in setLevel; it is shared across the recursion, so each subtree
     * must bring it back to the value it started from.
     */
    private int levelCounter = 0;
    private SwingTreeSort mainSort;
    /**
     * Used only for row labels; query text is translated through appliData's translator instead.
     */
    private final SwingTranslator translator;

    public SwingTreeConfig(SwingTranslator translator) {
        this.translator = translator;
    }

    public void loadDataFromDatabase() {
        loadNodesFromQuery();
        loadLeafsFromQuery();

        //On défini le level de chaque élément
        for (SwingTreeItem rootNode : rootNodes) {
            // Reset for each root so that every root starts at depth 0.
            levelCounter = 0;
            setLevel(rootNode);
        }

        // Tri des enfants
        if (mainSort != SwingTreeSort.None) {
            // Roots are sorted as items, while child lists below are sorted as ids.
            sortNodes(rootNodes);

            // Every entry, placeholders included, has its child list sorted, so the whole tree is
            // ordered and not only the top level.
            for (Map.Entry<String, SwingTreeItem> node : treeModel.entrySet()) {
                if ((node.getValue().hasChilds())) {
                    sortChilds(node.getValue().getChilds());
                }
            }
        }
    }

    /**
     * Orders items by label; a null item or null label ranks below any label, so ascending puts it
     * first and descending puts it last, and two missing labels compare equal. Example: ascending
     * with (null label, "B") gives -1; descending with ("A", "B") gives "B".compareTo("A") = 1, so
     * B comes first.
     */
    public int compareItem(SwingTreeItem o1, SwingTreeItem o2) {
        if (     ((o1!=null && o1.getLabel()!=null)
                    || (o2!=null && o2.getLabel()!=null))
                ) {

            if (o1==null || o1.getLabel()==null) {
                return mainSort==SwingTreeSort.Asc?-1:1;
            }

            if (o2==null || o2.getLabel()==null) {
                return mainSort==SwingTreeSort.Asc?1:-1;
            }

            return mainSort==SwingTreeSort.Asc?o1.getLabel().compareTo(o2.getLabel()):o2.getLabel().compareTo(o1.getLabel());
        }
        return 0;
    }

    /**
     * Child lists hold ids, so each comparison looks both items up in treeModel; an id absent from
     * the map arrives as null and sorts like a missing label.
     */
    private void sortChilds(List<String> childs) {
        Collections.sort(childs, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return compareItem(treeModel.get(lhs), treeModel.get(rhs));
            }
        });
    }

    /**
     * Sorts the given list in place; Collections.sort is stable, so items with equal labels keep
     * their load order.
     */
    public void sortNodes(List <SwingTreeItem> nodes) {
        Collections.sort(nodes, new Comparator<SwingTreeItem>() {
            @Override
            public int compare(SwingTreeItem lhs, SwingTreeItem rhs) {
                return compareItem(lhs, rhs);
            }
        });
    }

    public void reloadDataFromDatabase() {
        // New instances rather than clear(), so a map or list handed out earlier by the getters
        // still holds the old tree.
        treeModel = new LinkedHashMap<>();
        rootNodes = new ArrayList<>();
        levelCounter=0;
        loadDataFromDatabase();
    }

    /**
     * Depth-first: the item gets the current depth, the counter rises for its children and falls
     * back on return. Example: root A with child B and grandchild C gives A 0, B 1, C 2, and a
     * second child of A gets 1 again.
     */
    private void setLevel(SwingTreeItem item) {
        item.setLevel(levelCounter);
        levelCounter++;
        SwingTreeItem child;

        // createItemModel puts each id into treeModel before adding it to a parent, so every child
        // id here finds an item.
        for (String key : item.getChilds()) {
            child = treeModel.get(key);
            child.setLevel(levelCounter);
            setLevel(child);
        }
        levelCounter--;
    }

    /**
     * An error while building or running the node query is shown in a message box and leaves
     * dataTable null, so no nodes load but the leaf query still runs.
     */
    private void loadNodesFromQuery() {
        SwingDatabaseQuery query = null;
        SwingDataTable dataTable = null;

        try {
            query = appliData.getDatabase().databaseQueryFactoryWithQuery(appliData.getTranslator().getTranslatedString(nodeQuery));

            if (query != null) {
                dataTable = query.executeAdapterQuery();
            }
        } catch (Exception e) {
            SwingMessageBox.showInfoMessage("TreeView", e.getMessage(), appliData.getActivity());
            e.printStackTrace();
        } finally {
            // Closed in finally even when execution throws; the rows are read from dataTable only
            // after this point.
            if (query != null) query.closeQuery();
        }

        if (dataTable != null) {
            for (SwingDataRow row : dataTable.rows) {
                try {
                    // With no id field configured the id is null; parent and icon fall back to an
                    // empty string, as does a null field value, which makes a node without a
                    // parent a root.
                    String strId = nodePrimaryFieldName != null ? row.fieldValueAsStringByName(nodePrimaryFieldName) : null;
                    String strParent = nodeParentFieldName != null ? row.fieldValueAsStringByName(nodeParentFieldName) : "";
                    String strIcon = nodeIconFieldName != null ? row.fieldValueAsStringByName(nodeIconFieldName) : "";
                    String strLabel = translator.getTranslatedString(nodeTranslatorDefinition, row);

                    createItemModel(strId, strParent == null ? "" : strParent, strIcon == null ? "" : strIcon, SwingTreeItem.ItemType.Node, strLabel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Unlike the node loader, errors from creating or running the leaf query are not caught here
     * and reach the caller of loadDataFromDatabase.
     */
    private void loadLeafsFromQuery() {
        SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery(appliData.getTranslator().getTranslatedString(leafQuery));
        SwingDataTable dataTable = query.executeAdapterQuery();

        for (SwingDataRow row : dataTable.rows) {
            try {
                String strId = leafPrimaryFieldName != null ? row.fieldValueAsStringByName(leafPrimaryFieldName) : null;
                String strParent = leafParentFieldName != null ? row.fieldValueAsStringByName(leafParentFieldName) : "";
                String strIcon = leafIconFieldName != null ? row.fieldValueAsStringByName(leafIconFieldName) : "";
                String strLabel = translator.getTranslatedString(leafTranslatorDefinition, row);

                createItemModel(strId, strParent == null ? "" : strParent, strIcon == null ? "":strIcon, SwingTreeItem.ItemType.Leaf, strLabel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        query.closeQuery();

    }

    /**
     * Adds or updates one item and links it to its parent; rows can come in any order because a
     * missing parent is created as a bare Node placeholder and filled in when its own row arrives.
     */
    private void createItemModel(String strId, String strParent, String strIcon, SwingTreeItem.ItemType itemType, String strLabel) {
        String newId;
        String newParent;

        /* Préfixage des données */
        switch (itemType) {
            case Leaf:
                newId = SwingTreeView.addLeafIdPrefix(strId);
                // Leaf parents always get the node prefix, including an empty parent, since every
                // parent key here is a node key.
                newParent = SwingTreeView.addNodeIdPrefix(strParent);
                break;
            case Node:
                newId = SwingTreeView.addNodeIdPrefix(strId);
                // An empty node parent stays empty so that the node is taken as a root below.
                newParent = strParent.isEmpty()?"":SwingTreeView.addNodeIdPrefix(strParent);
                break;
            default:
                newId = strId;
                newParent = strParent;
        }

        SwingTreeItem swingTreeItem;

        // Ajout de l'élément dans la liste
        if (treeModel.containsKey(newId)) {
            // Elément existant, mise à jour
            swingTreeItem = treeModel.get(newId);
            // An existing entry, such as a placeholder made for an earlier child, takes the row's
            // parent, icon and label; its type and children are kept.
            swingTreeItem.setParentId(newParent);
            swingTreeItem.setIcon(strIcon);
            swingTreeItem.setLabel(strLabel);
        } else {
            swingTreeItem = new SwingTreeItem(newId, newParent, strIcon, itemType, strLabel);
            treeModel.put(newId, swingTreeItem);
        }

        // Y a t-il un parent ?
        if (!newParent.isEmpty()) {
            // A placeholder has only an id and the Node type; it becomes a root only if its own
            // row later arrives with an empty parent.
            if (!treeModel.containsKey(newParent)) {
                // TODO : Il faudrait pouvoir modifier l'icone du parent à la volée
                SwingTreeItem parentNode = new SwingTreeItem(newParent, SwingTreeItem.ItemType.Node);
                treeModel.put(newParent, parentNode);
            }
            // A repeated row for the same id reaches this point again, so addChild is called again
            // for it, or on the root path the item is appended to rootNodes a second time.
            treeModel.get(newParent).addChild(newId);
        } else {
            // Pas de parent : cet élément est un top level node
            rootNodes.add(swingTreeItem);
        }
    }

    //region getters/setters
    public Map<String, SwingTreeItem> getTreeModel() {
        // The live map, not a copy; reloadDataFromDatabase replaces it with a new one.
        return treeModel;
    }

    public List<SwingTreeItem> getRootNodes() {
        return rootNodes;
    }

    public boolean isExpandedByDefault() {
        return expandedByDefault;
    }

    public void setExpandedByDefault(boolean expandedByDefault) {
        this.expandedByDefault = expandedByDefault;
    }

    public boolean isAllowMultiSelection() {
        return allowMultiSelection;
    }

    public void setAllowMultiSelection(boolean allowMultiSelection) {
        this.allowMultiSelection = allowMultiSelection;
    }

    public boolean isActivateDragAndDrop() {
        return activateDragAndDrop;
    }

    public void setActivateDragAndDrop(boolean activateDragAndDrop) {
        this.activateDragAndDrop = activateDragAndDrop;
    }

    public boolean isNoAutoload() {
        return noAutoload;
    }

    public void setNoAutoload(boolean noAutoload) {
        this.noAutoload = noAutoload;
    }

    public SwingTreeSort getMainSort() {
        return mainSort;
    }

    /**
     * Any value other than None, including an unset one, makes loadDataFromDatabase sort, and
     * compareItem treats every value but Asc as descending.
     */
    public void setMainSort(SwingTreeSort sort) {
        mainSort = sort;
    }

    public void setNodeQuery(String nodeQuery) {
        this.nodeQuery = nodeQuery;
    }

    public void setNodePrimaryFieldName(String nodePrimaryFieldName) {
        this.nodePrimaryFieldName = nodePrimaryFieldName;
    }

    public void setNodeParentFieldName(String nodeParentFieldName) {
        this.nodeParentFieldName = nodeParentFieldName;
    }

    public void setNodeIconFieldName(String nodeIconFieldName) {
        this.nodeIconFieldName = nodeIconFieldName;
    }

    public void setNodeTranslatorDefinition(String nodeTranslatorDefinition) {
        this.nodeTranslatorDefinition = nodeTranslatorDefinition;
    }

    public void setLeafQuery(String leafQuery) {
        this.leafQuery = leafQuery;
    }

    public void setLeafPrimaryFieldName(String leafPrimaryFieldName) {
        this.leafPrimaryFieldName = leafPrimaryFieldName;
    }

    public void setLeafParentFieldName(String leafParentFieldName) {
        this.leafParentFieldName = leafParentFieldName;
    }

    public void setLeafIconFieldName(String leafIconFieldName) {
        this.leafIconFieldName = leafIconFieldName;
    }

    public void setLeafTranslatorDefinition(String leafTranslatorDefinition) {
        this.leafTranslatorDefinition = leafTranslatorDefinition;
    }

    /**
     * Must be set before loading, since both loaders take the database, the query translator and,
     * on error, the activity from it.
     */
    public void setAppliData(SwingAppliData appliData) {
        this.appliData = appliData;
    }

    //endregion


    //region override methods
    @Override
    public String toString() {
        // Lists the flags and query settings only; the sort, drag and drop, no-autoload and the
        // loaded data are left out.
        return "SwingTreeConfig{" +
                "expandedByDefault=" + expandedByDefault +
                ", allowMultiSelection=" + allowMultiSelection +
                ", nodeQuery='" + nodeQuery + '\'' +
                ", nodePrimaryFieldName='" + nodePrimaryFieldName + '\'' +
                ", nodeParentFieldName='" + nodeParentFieldName + '\'' +
                ", nodeIconFieldName='" + nodeIconFieldName + '\'' +
                ", nodeTranslatorDefinition='" + nodeTranslatorDefinition + '\'' +
                ", leafQuery='" + leafQuery + '\'' +
                ", leafPrimaryFieldName='" + leafPrimaryFieldName + '\'' +
                ", leafParentFieldName='" + leafParentFieldName + '\'' +
                ", leafIconFieldName='" + leafIconFieldName + '\'' +
                ", leafTranslatorDefinition='" + leafTranslatorDefinition + '\'' +
                '}';
    }
    //endregion
}
