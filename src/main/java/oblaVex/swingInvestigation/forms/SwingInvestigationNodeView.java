/*
 * Builds the on-screen view of one survey node as a vertical stack: the node's pages of questions
 * on top and, when there is more than one page, a tab selector below them. On construction it
 * first reads the node's label and translation key from one of two database tables, chosen by
 * SwingMobileApplication.swingV4, and resolves the title through SwingLanguage. It then creates
 * the page collection and links it to the selector in both directions. A selector click moves the
 * pager, and a page change reported back through tabScrollViewVisibilityDidChange moves the
 * selector without a callback. getNodeQuestionItems gathers the question items from every page,
 * and release drops the views and data once the node is no longer shown.
 */
package oblaVex.swingInvestigation.forms;

import android.content.Context;
import android.widget.LinearLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingInvestigation.classes.SwingInvestigationNodeTabCollectionListener;
import oblaVex.swingInvestigation.classes.SwingInvestigationQuestionCollection;
import oblaVex.swingInvestigation.classes.SwingInvestigationQuestionItem;
import oblaVex.swingInvestigation.swingTabSelector.SwingTabCollection;
import oblaVex.swingInvestigation.swingTabSelector.SwingTabCollectionItem;
import oblaVex.swingInvestigation.swingTabSelector.SwingTabPageStyle;
import oblaVex.swingInvestigation.swingTabSelector.SwingTabSelectorListener;
import oblaVex.swingInvestigation.swingTabSelector.SwingTabSelectorView;
import oblaVex.swingLanguage.SwingLanguage;

public class SwingInvestigationNodeView extends LinearLayout implements SwingTabSelectorListener, SwingInvestigationNodeTabCollectionListener {
    private SwingAppliData appliData;
    /**
     * title stays null unless the node lookup finds exactly one row or setTitle is called.
     */
    private String confSurveyNode_ID, title;
    private SwingInvestigationQuestionCollection questions;
    private int nbColumns;
    private SwingInvestigationNodeTabCollectionView tabCollection;
    private SwingTabCollection tabSelectorCollection;
    private SwingTabSelectorView tabSelectorView;
    
    public SwingInvestigationNodeView(Context context, String confSurveyNode_ID, SwingInvestigationQuestionCollection questions, int nbColumns, SwingAppliData appliData) {
        super(context);
        
        this.appliData = appliData;
        this.confSurveyNode_ID = confSurveyNode_ID;
        this.questions = questions;
        this.nbColumns = nbColumns;
        this.setOrientation(LinearLayout.VERTICAL);
        
        // The title is loaded before the tabs are built, and both steps read the fields assigned
        // above, so these assignments must come first.
        this.loadNodeInformations();
        this.loadTabsForCurrentNode();
    }
    
    private void loadNodeInformations() {
        SwingDatabaseQuery query = null;
        SwingDataTable rows;
        
        // Both queries alias their columns to label then translationKey, so the index-based reads
        // below work against either schema.
        if (SwingMobileApplication.swingV4) {
            query = appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT label, translationKey FROM sw_data_confSurveyNode WHERE confsurveynode_ID = ?", this.confSurveyNode_ID);
        } else {
            query = appliData.getDatabase().databaseQueryFactoryWithQuery("SELECT libelle AS label, cleLangue AS translationKey FROM sw_data_formenqnoeud WHERE formenqnoeud_ID = ?", this.confSurveyNode_ID);
        }
        
        rows = query.executeAdapterQuery();
        
        // A title is set only when exactly one row matches. No match, several matches, or an
        // exception (printed and swallowed) leave title unchanged.
        if ((rows != null) && (rows.rows.size() == 1)) {
            try {
                // Column 1 is the translation key and column 0 the stored label; both are passed
                // to SwingLanguage to produce the displayed title.
                this.title = SwingLanguage.getInstance().getTextWithKey(rows.firstRow().fieldValueAsStringAtIndex(1), rows.firstRow().fieldValueAsStringAtIndex(0));
            } catch (Exception ex) { ex.printStackTrace(); }
        }
        
        // The query is closed and deallocated whether or not a row was found.
        query.closeQuery();
        query.dealloc();
    }
    
    private void loadTabsForCurrentNode() {
        this.tabCollection = new SwingInvestigationNodeTabCollectionView(this.getContext(), this.confSurveyNode_ID, this.questions, this.nbColumns, this.appliData);
        // A height of 0 with weight 1 gives the pages all vertical space the selector does not
        // use. The selector is added later, so it sits beneath them.
        this.tabCollection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        this.tabCollection.setListener(this);
        this.addView(this.tabCollection);
        
        // With zero or one page no selector is built, and tabSelectorView and
        // tabSelectorCollection stay null.
        if (this.tabCollection.size() > 1) {
            // On ajoute le sélecteur de l'onglet
            this.tabSelectorCollection = new SwingTabCollection();
            for (SwingInvestigationNodeTabItemView item : this.tabCollection.getTabs()) {
                // Each selector item copies a page's id, label and index in page order, so
                // selector index n and page n refer to the same tab.
                this.tabSelectorCollection.add(item.getConfsurveytab_ID(), item.getLabel(), item.getTabIndex());
            }
            
            if (SwingMobileApplication.swingV4) {
                this.initTabSelector(SwingTabPageStyle.SegmentedWithPageIndicator);
            } else {
                this.initTabSelector(SwingTabPageStyle.ArrowWithPageIndicator);
            }
        }
    }
    
    private void initTabSelector(SwingTabPageStyle pageStyle) {
        if (pageStyle != SwingTabPageStyle.None) {
            this.tabSelectorView = new SwingTabSelectorView(this.getContext(), this.appliData.getUITheme(), this.tabSelectorCollection,
                    pageStyle, this.appliData.getShell().getShellMainView().getTintColor());
            this.tabSelectorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.tabSelectorView.setListener(this);
            // The page collection is passed in as the selector's ViewPager. This must happen
            // before setTabPage so the initial selection can also move the pager.
            this.tabSelectorView.setViewPager(this.tabCollection);
            this.addView(this.tabSelectorView);
            // Selects the first tab without calling tabSelectorValueDidChange; this takes effect
            // because the selector starts with index -1.
            this.tabSelectorView.setTabPage(0, false);
        }
    }
    
    /**
     * Returns a new list of every question item, ordered first by page and then by question order
     * within each page.
     */
    public ArrayList<SwingInvestigationQuestionItem> getNodeQuestionItems() {
        ArrayList<SwingInvestigationQuestionItem> items = new ArrayList<>();
        
        for (SwingInvestigationNodeTabItemView tabItemView : this.tabCollection.getTabs()) {
            for (SwingInvestigationQuestionView questionView : tabItemView.getQuestionViewList()) {
                items.add(questionView.getQuestionItem());
            }
        }
        
        return items;
    }
    
    @Override
    public void tabSelectorValueDidChange(SwingTabCollectionItem tabItem) { }
    
    @Override
    public void tabScrollViewVisibilityDidChange(SwingInvestigationNodeTabItemView tabItemView) {
        // Passing false keeps the selector in step with the visible page without triggering
        // tabSelectorValueDidChange again, so page and selector do not call each other in a loop.
        this.tabSelectorView.setTabPage(tabItemView.getTabIndex(), false);
    }
    
    @Override
    public void tabScrollViewAutomaticScrollingWillBegin() { }
    
    @Override
    public void tabScrollViewAutomaticScrollingDidEnd() { }
    
    /**
     * Releases the page collection and drops references; the child views stay attached. Methods
     * that walk tabCollection, such as getNodeQuestionItems, need it to be non-null, so call this
     * only when the view is finished with.
     */
    public void release() {
        if (this.tabCollection != null) {
            this.tabCollection.release();
        }
        
        this.tabCollection = null;
        this.questions = null;
        this.tabSelectorCollection = null;
        this.tabSelectorView = null;
    }
    
    public String getConfSurveyNode_ID() { return this.confSurveyNode_ID; }
    
    public String getTitle() { return this.title; }
    public void setTitle(String value) { this.title = value; }
    
    /**
     * Builds a multi-line debug text with CRLF line ends, listing the id, title, questions and
     * page collection.
     */
    public String getDescription() {
        SwingStringEx strDesc = new SwingStringEx(">> SwingInvestigationNodeView :\r\n");
        
        strDesc.innerAppend("  confSurveyNode_ID = " + this.confSurveyNode_ID + "\r\n");
        strDesc.innerAppend("  label = " + this.title + "\r\n");
        strDesc.innerAppend("  questions = " + this.questions + "\r\n");
        strDesc.innerAppend("  tabCollection = " + this.tabCollection + "\r\n");
        
        return strDesc.getText().toString();
    }
    
    @Override
    public String toString() {
        String description = "";
        
        try {
            // If building the description throws, the trace is printed and the inherited View text
            // is returned instead.
            description = this.getDescription();
        } catch (Exception ex) { ex.printStackTrace(); description = super.toString(); }
        
        return description;
    }
    
}
