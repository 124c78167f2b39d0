/*
 * Shows a tree of items in a scrolling list and reports which items are checked. An XML
 * configuration is parsed into a SwingTreeConfig that loads its items from the database, and
 * displayedItems holds the visible rows in order for the adapter. Expand, collapse and refresh
 * rebuild that list. updateDisplay then posts an adapter refresh and raises the value-changed or
 * selected-nodes events for the current selection mode. Item ids carry a "node_" or "leaf_" prefix
 * that the public methods add or strip. A background thread scrolls the list while scrollDirection
 * is non-zero, and release stops it.
 */
package telroRo.swingTreeView.forms;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingTreeView.classes.SwingTreeConfig;
import telroRo.swingTreeView.classes.SwingTreeDragData;
import telroRo.swingTreeView.classes.SwingTreeItem;
import telroRo.swingTreeView.classes.SwingTreeSort;
import telroRo.swingTreeView.classes.SwingTreeXmlParser;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.outline.SwingOutlineFrameLayout;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Registers itself as the adapter's data-set listener in setAdapter, so changes made inside the
 * adapter also reach onNotifyDataSetChanged.
 */
public class SwingTreeView extends SwingOutlineFrameLayout implements SwingControlInterface, SwingTreeListener {

    /**
     * Decides which events onNotifyDataSetChanged raises: Node raises only the selected-nodes
     * event, Both raises both events, and any other mode raises only the value-changed event.
     */
    public enum SelectionMode {
        Node,
        Leaf,
        Both
    }

    /**
     * Last keeps only checked nodes that have no node child, so a checked parent with a checked
     * sub-node is left out.
     */
    public enum NodeSelectionMode {
        All,
        Last
    }

    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;
    private SwingEventManager selectedNodesEventManager;
    private SwingEventManager dragAndDropEventManager;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SwingTreeAdapter adapter;
    private SwingTreeConfig treeConfig;
    /**
     * The adapter is built around this list, so refresh, which swaps in a new list, has to build a
     * new adapter.
     */
    private List<SwingTreeItem> displayedItems = new ArrayList<>();
    private SwingAppliData appliData;
    private SwingTreeViewDropToRoot dropZone;
    private RelativeLayout relativeLayout;
    /**
     * Set by onNotifyDragAndDrop before the drag-and-drop event fires, so handlers can read them
     * through the getters.
     */
    private SwingTreeDragData srcDragData, destdragData;

    /* swipe */
    private int scrollDirection = 0;
    private Thread threadScroll;

    /**
     * If the configuration cannot be loaded, construction stops after the layout manager is set,
     * with no adapter, divider or scroll thread.
     */
    public SwingTreeView(String xmlData, SwingAppliData appliData) {
        super(appliData.getActivity());
        this.appliData = appliData;
        this.controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);

        this.valueChangedEventManager = new SwingEventManager();
        this.selectedNodesEventManager = new SwingEventManager();
        this.dragAndDropEventManager = new SwingEventManager();

        setBackgroundColor(Color.WHITE);

        // layout
        relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView = new RecyclerView(getContext());
        // A pool size of zero for view type 0 means rows of that type are never reused from the
        // pool and are built fresh each time.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(recyclerView);
        // The drop zone exists only when this database variable converts to true; otherwise
        // getDropZone returns null.
        if (SwingConvert.stringToBoolean(appliData.getDbVariables().variableValueWithCode("treeViewDropToRootEnabled"))) {
            dropZone = new SwingTreeViewDropToRoot(getContext());
            // Added after the list, so it is drawn above it at the top-right corner, but it starts
            // hidden.
            dropZone.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayout.addView(dropZone, params);
        }
        addView(relativeLayout);
        // Must run before the adapter is created, because it sets treeConfig, or leaves it null
        // after showing a message.
        loadTreeConfiguration(xmlData);

        // layoutManager
        this.layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (treeConfig == null)
            return;

        // adapter
        setAdapter();

        // divider
        recyclerView.addItemDecoration(new SwingTreeDividerItemDecoration(appliData.getActivity()));

        // When autoload is off, these calls only set the root flags and leave displayedItems
        // empty, with no display update.
        if (treeConfig.isExpandedByDefault()) {
            expandAll(this.treeConfig.isNoAutoload());
        } else {
            collapseAll(this.treeConfig.isNoAutoload());
        }

        // init thread scroll
        if (!this.treeConfig.isNoAutoload()) {
            // The thread exists only when autoload is on, and it polls scrollDirection instead of
            // waiting for a signal.
            threadScroll = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop ends only when an exception is thrown, as when release
                        // interrupts the thread and sleep throws.
                        while (true) {
                            // swipe
                            if (scrollDirection < 0) {     // swipe up
                                scrollBy(-30);
                            } else if (scrollDirection > 0) { // swipe down
                                scrollBy(30);
                            }
                            // The pause shortens as the magnitude grows: a direction of 4 scrolls
                            // 30 px every 50 ms, and 0 just polls every 200 ms.
                            Thread.sleep(scrollDirection == 0 ? 200 : 200 / Math.abs(scrollDirection));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            threadScroll.start();
        }
    }

    /**
     * set and configure adapter
     */
    private void setAdapter() {
        // The adapter receives the displayedItems list itself, so later changes to that list show
        // up after a notify.
        adapter = new SwingTreeAdapter(this, displayedItems, treeConfig.getTreeModel(), appliData);
        adapter.setAllowMultiSelection(treeConfig.isAllowMultiSelection());
        adapter.seNotifyDataSetChangedListener(this);
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * scroll recyclerview by a distance
     *
     * @param distance : number of pixel need to scroll
     */
    private void scrollBy(final int distance) {
        // Called from the scroll thread, so the scroll is posted to the UI thread, which
        // RecyclerView requires.
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(0, distance);
            }
        });
    }

    /**
     * add an item and all its childs, expanded, to displayedItems
     */
    private void addItemToDisplay(SwingTreeItem item) {
        // Adds the item before its children, giving depth-first order, and marks every descendant
        // expanded, leaves included.
        displayedItems.add(item);
        item.setExpanded(true);
        for (String childId : item.getChilds()) {
            addItemToDisplay(treeConfig.getTreeModel().get(childId));
        }
    }

    /**
     * For null or empty XML, treeConfig stays null, and for a parse failure it becomes null;
     * either way the user sees an info message.
     */
    private void loadTreeConfiguration(String xmlData) {
        if ((xmlData != null) && !xmlData.isEmpty()) {
            SwingTreeXmlParser parser = new SwingTreeXmlParser(xmlData, appliData.getTranslator());

            treeConfig = parser.parseXmlData();

            if (treeConfig != null) {
                treeConfig.setAppliData(appliData);
                treeConfig.loadDataFromDatabase();
            } else
                SwingMessageBox.showInfoMessage("TreeView", SwingLanguage.getInstance().getTextWithKey("SwingTreeView_mgConfigXmlParsingFailed", SwingLanguageKeys.App_mgXmlParsingFailed), getContext());
        } else
            SwingMessageBox.showInfoMessage("TreeView", SwingLanguage.getInstance().getTextWithKey("SwingTreeView_mgConfigXmlDataNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined), getContext());
    }

    /**
     * collapse all item of tree
     */
    public void collapseAll() {
        collapseAll(false);
    }

    /**
     * collapse all item of tree
     */
    public void collapseAll(boolean skipListUpdate) {
        // With skipListUpdate only root flags change, and deeper nodes keep theirs; otherwise only
        // roots are listed, collapsed, followed by root-level leaves.
        if (skipListUpdate) {
            for (SwingTreeItem item : treeConfig.getRootNodes()) {
                item.setExpanded(false);
            }
        } else {
            displayedItems.clear();
            for (SwingTreeItem item : treeConfig.getRootNodes()) {
                item.setExpanded(false);
                displayedItems.add(item);
            }
            addLeafsToRoot();
            updateDisplay();
        }
    }

    /**
     * expand all tree
     */
    public void expandAll() {
        expandAll(false);
    }

    /**
     * expand all tree
     */
    public void expandAll(boolean skipListUpdate) {
        if (skipListUpdate) {
            for (SwingTreeItem item : treeConfig.getRootNodes()) {
                item.setExpanded(true);
            }
        } else {
            // Each root is listed with all its descendants, expanded, and root-level leaves come
            // after them.
            displayedItems.clear();
            for (SwingTreeItem item : treeConfig.getRootNodes()) {
                item.setExpanded(true);
                addItemToDisplay(item);
            }
            addLeafsToRoot();
            updateDisplay();
        }
    }

    /**
     * add leafs to root, if sort == none, add at the end else add at the right place
     * according to sort
     */
    private void addLeafsToRoot() {
        for (SwingTreeItem item : treeConfig.getTreeModel().values()) {
            // A root-level leaf has the bare prefix "node_" as its parent id, compared ignoring
            // case.
            if (item.getType() == SwingTreeItem.ItemType.Leaf && item.getParentId().equalsIgnoreCase("node_"))
                if (treeConfig.getMainSort() == SwingTreeSort.None)
                    displayedItems.add(item);
                else
                    addRootItemSorted(item);
        }
    }

    /**
     * add new item to displayedItems at the right place according to main_sort (asc or desc)
     */
    private void addRootItemSorted(SwingTreeItem item) {
        // Inserts before the first level-0 row that compareItem ranks above the item; with roots A
        // and C, B goes before C. The break right after insertion stops the loop from going on
        // over a changed list.
        boolean inserted = false;
        for (SwingTreeItem displayed : displayedItems) {
            if (displayed.getLevel() == 0) {
                if (treeConfig.compareItem(displayed, item) > 0) {
                    displayedItems.add(displayedItems.indexOf(displayed), item);
                    inserted = true;
                    break;
                }
            }
        }
        // With no larger root found, the item goes last for ascending sort and first otherwise.
        if (!inserted) {
            if (treeConfig.getMainSort() == SwingTreeSort.Asc)
                displayedItems.add(item);
            else
                displayedItems.add(0, item);
        }
    }

    /**
     * check or uncheck a leaf item; if multi selection isn't allowed, all other items are unchecked first
     *
     * @param value (check/uncheck)
     * @return true if the leaf exists
     */
    public boolean selectLeaf(String id, boolean value) {
        // Callers pass the id without a prefix.
        id = addLeafIdPrefix(id);
        if (treeConfig.getTreeModel().containsKey(id)) {
            // In single selection every item, nodes included, is unchecked before the target is
            // set.
            if (!treeConfig.isAllowMultiSelection())
                for (SwingTreeItem item : treeConfig.getTreeModel().values())
                    item.setState(SwingTreeItem.ItemState.Unchecked);
            SwingTreeItem selectedNode = treeConfig.getTreeModel().get(id);
            selectedNode.setState(value ? SwingTreeItem.ItemState.Checked : SwingTreeItem.ItemState.Unchecked);
            // The parent update runs later on the UI thread, so the method returns true before it
            // is done.
            appliData.getActivity().runOnUiThread(() -> adapter.checkParents(selectedNode));
            return true;
        }
        return false;
    }

    /**
     * check or uncheck a node item with all its childs, only when multi selection is allowed
     *
     * @return true if the node was found and updated
     */
    public boolean selectNode(String id, boolean state) {
        // Has no effect and returns false when multi selection is off.
        if (treeConfig.isAllowMultiSelection()) {
            id = addNodeIdPrefix(id);
            if (treeConfig.getTreeModel().containsKey(id)) {
                SwingTreeItem item = treeConfig.getTreeModel().get(id);
                item.setState(state ? SwingTreeItem.ItemState.Checked : SwingTreeItem.ItemState.Unchecked);
                appliData.getActivity().runOnUiThread(() -> {
                    if (state)
                        adapter.checkAllChilds(item);
                    else
                        adapter.uncheckAllChilds(item);
                    updateDisplay();
                });
                return true;
            }
        }
        return false;
    }

    /**
     * return a string of selected nodes for lookup purpose, with NodeSelectionMode can only return
     * the last node checked
     */
    public String getSelectedNodes(NodeSelectionMode nodeMode) {
        // Builds a quoted, comma-separated list with prefixes stripped: checked node_7 and node_9
        // give "'7','9'". The result is empty in Leaf mode or when nothing is checked.
        String selectedNodes = "";
        if ((adapter.getSelectionMode() == SelectionMode.Node) || (adapter.getSelectionMode() == SelectionMode.Both)) {
            if (nodeMode == NodeSelectionMode.Last) {
                for (SwingTreeItem item : treeConfig.getTreeModel().values()) {
                    if (item.getType() == SwingTreeItem.ItemType.Node && item.getState() == SwingTreeItem.ItemState.Checked && !item.hasNodeChild(treeConfig.getTreeModel()))
                        selectedNodes += "'" + removeNodeIdPrefix(item.getId()) + "',";
                }
            } else {
                for (SwingTreeItem item : treeConfig.getTreeModel().values()) {
                    if (item.getType() == SwingTreeItem.ItemType.Node && item.getState() == SwingTreeItem.ItemState.Checked)
                        selectedNodes += "'" + removeNodeIdPrefix(item.getId()) + "',";
                }
            }
        }
        if (!selectedNodes.isEmpty())
            selectedNodes = selectedNodes.substring(0, selectedNodes.length() - 1);
        return selectedNodes;
    }

    /**
     * Unlike collapseNode, expects an id that already has its prefix; child ids from getChilds are
     * passed on as they are. Leaves or already expanded nodes are left as they are, but the
     * display still updates.
     */
    public void expandNode(String id, boolean recursive) {
        SwingTreeItem node = treeConfig.getTreeModel().get(id);
        if (node.getType() == SwingTreeItem.ItemType.Node && !node.isExpanded()) {
            node.setExpanded(true);
            adapter.addChildsForNode(node);
            if (recursive) {
                for (String childId : node.getChilds()) {
                    expandNode(childId, true);
                }
            }
        }
        updateDisplay();
    }

    /**
     * Adds the node prefix itself, so callers pass the bare id.
     */
    public void collapseNode(String id) {
        id = addNodeIdPrefix(id);
        SwingTreeItem node = treeConfig.getTreeModel().get(id);
        if (node.isExpanded()) {
            node.setExpanded(false);
            adapter.removeChilds(node);
        }
        updateDisplay();
    }

    /**
     * search node with id in list and return him, else return null
     */
    public SwingTreeItem getRootNode(List<SwingTreeItem> list, String id) {
        // Matches ids exactly, case included, and returns null when nothing matches.
        for (SwingTreeItem itemToFind : list)
            if (itemToFind.getId().equals(id))
                return itemToFind;
        return null;
    }

    /**
     * reload tree DataSet, but keep actual position and all expanded nodes (execpted new or renamed nodes)
     */
    public void refresh() {

        // Read before the reload so the list can return to the same row afterwards.
        int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

        // get old tree with expanded node
        List<SwingTreeItem> oldTreeRootNodes = new ArrayList<>();
        // The old roots are copied into a separate list so their expanded flags can be matched by
        // id after the reload.
        for (SwingTreeItem rootNode : treeConfig.getRootNodes())
            oldTreeRootNodes.add(rootNode);
        treeConfig.reloadDataFromDatabase();

        // find expanded nodes in old tree, then find them in new tree by ID and expand them if necessary
        displayedItems = new ArrayList<>();
        for (SwingTreeItem rootNode : treeConfig.getRootNodes()) {
            SwingTreeItem rootNodeToFind = getRootNode(oldTreeRootNodes, rootNode.getId());
            // Roots with no id match in the old tree are added collapsed.
            if (rootNodeToFind != null) {
                rootNode.setExpanded(rootNodeToFind.isExpanded());
                // Only the root's own flag is carried over: an expanded root comes back with all
                // its descendants expanded through addItemToDisplay.
                if (rootNodeToFind.isExpanded())
                    addItemToDisplay(rootNode);
                else
                    displayedItems.add(rootNode);
            } else {
                rootNode.setExpanded(false);
                displayedItems.add(rootNode);
            }
        }
        addLeafsToRoot();
        // The new adapter has to be set on the UI thread before scrolling, since the old adapter
        // still points at the old list.
        appliData.getActivity().runOnUiThread(() -> {
            setAdapter();
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(pos);
        });
    }

    /**
     * Both prefixes are five characters long, which is why the two remove methods both cut off the
     * first five; "leaf_7" gives "7".
     */
    public static String addNodeIdPrefix(String nodeID) {
        return "node_" + nodeID;
    }

    public static String removeLeafIdPrefix(String nodeID) {
        return nodeID.substring(5, nodeID.length());
    }

    public static String removeNodeIdPrefix(String nodeID) {
        return nodeID.substring(5, nodeID.length());
    }

    public static String addLeafIdPrefix(String nodeID) {
        return "leaf_" + nodeID;
    }


    /**
     * Only sets the configuration flag, and nothing is redrawn here.
     */
    public void activateDragAndDrop(boolean state) {
        treeConfig.setActivateDragAndDrop(state);
    }

    /**
     * The mode string is converted by SwingConvert, and updateDisplay then raises events under the
     * new mode.
     */
    public void setSelectionMode(String mode) {
        this.adapter.setSelectionMode(SwingConvert.treeViewSelectionMode(mode));
        updateDisplay();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwingTreeConfig getTreeConfig() {
        return treeConfig;
    }

    /**
     * These interface callbacks do nothing in this control.
     */
    @Override
    public void beginEdition() {
    }

    @Override
    public void endEdition() {
    }

    @Override
    public void updateValue() {
    }

    @Override
    public void updateImage() {
    }

    @Override
    public void updateFrame() {
    }

    @Override
    public void viewActivation(boolean active) {
    }

    /**
     * Read by the scroll thread on its next pass: negative scrolls up, positive scrolls down, and
     * the magnitude sets the speed.
     */
    public void setScrollDirection(int direction) {
        scrollDirection = direction;
    }

    public SwingTreeDragData getSrcDragData() {
        return srcDragData;
    }

    public SwingTreeDragData getDestDragData() {
        return destdragData;
    }

    @Override
    public void release() {
        // Only an autoload tree has a thread to interrupt.
        if (threadScroll != null)
            threadScroll.interrupt();
    }

    public void onNotifyDragAndDrop(SwingTreeDragData srcData, SwingTreeDragData destData) {
        srcDragData = srcData;
        destdragData = destData;
        this.dragAndDropEventManager.callMethod();
    }

    @Override
    public void updateDisplay() {
        if (treeConfig == null)
            return;
        // The adapter refresh runs on the UI thread 200 ms later, while the events below fire at
        // once on the calling thread.
        appliData.getActivity().runOnUiThread(() -> new Handler().postDelayed(() -> adapter.notifyDataSetChanged(), 200));
        onNotifyDataSetChanged();
    }

    @Override
    public void onNotifyDataSetChanged() {
        // Collects checked leaves in the same quoted, comma-separated form as getSelectedNodes,
        // and the result is empty when none are checked.
        String keys = "";
        for (SwingTreeItem item : treeConfig.getTreeModel().values()) {
            if (item.getType() == SwingTreeItem.ItemType.Leaf && item.isChecked())
                keys += "'" + removeLeafIdPrefix(item.getId()) + "',";
        }
        if (!keys.isEmpty())
            keys = keys.substring(0, keys.length() - 1);
        // In Node mode the control value is left unchanged.
        if (adapter.getSelectionMode() == SelectionMode.Node) {
            this.selectedNodesEventManager.callMethod();
        } else if (adapter.getSelectionMode() == SelectionMode.Both) {
            this.selectedNodesEventManager.callMethod();
            controlProperties.setValue(keys);
            this.valueChangedEventManager.callMethod();
        } else {
            controlProperties.setValue(keys);
            this.valueChangedEventManager.callMethod();
        }
    }

    public SwingTreeViewDropToRoot getDropZone() {
        return dropZone;
    }

    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        return this.valueChangedEventManager;
    }

    public SwingEventManager getSelectedNodesEventManager() {
        return selectedNodesEventManager;
    }

    public SwingEventManager getDragAndDropEventManager() {
        return dragAndDropEventManager;
    }

}
