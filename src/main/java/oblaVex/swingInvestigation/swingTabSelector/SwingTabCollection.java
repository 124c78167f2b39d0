/*
 * Holds an ordered list of tab items, each made of an id, a label and an index, which the tab
 * selector reads to build its controls.
 */
package oblaVex.swingInvestigation.swingTabSelector;

import java.util.ArrayList;

public class SwingTabCollection {
    
    private ArrayList<SwingTabCollectionItem> tabs = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so changes made through it affect the collection.
     */
    public ArrayList<SwingTabCollectionItem> getTabs() { return this.tabs; }
    
    public void add(String confsurveytab_ID, String label, int tabIndex){
        SwingTabCollectionItem item = new SwingTabCollectionItem(confsurveytab_ID, label, tabIndex);
        this.tabs.add(item);
    }
    
    /**
     * An index outside 0..size-1 returns null instead of throwing.
     */
    public SwingTabCollectionItem get(int index){
        if ((index >= 0) && (index < this.size()))
            return this.tabs.get(index);
        
        return null;
    }
    
    public int size() {  return this.tabs.size();  }
    
}
