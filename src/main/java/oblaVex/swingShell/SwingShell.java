/*
 * Runs the shell of a configured mobile application: it picks the configuration tree that applies
 * to the current platform and user, loads that tree's root function or node, theme and display
 * options, and publishes them as application parameters for the main view to read.
 * searchActivatedTreeForUser returns a code from the same tree table that loadTreeWithCode looks
 * up by code. After setShellMainView has supplied the main view, every open* method first closes
 * an open map popover and then passes a SwingShellSubViewInitParameters to mainView.addSubView,
 * while goToHome and closeCurrentView move back through popovers and views. The uniSearch* and
 * shellNode* methods resolve a target sub view, using the main view's current view when given
 * null, and forward to its search view, action menu, notification bar and tools view. The tree
 * getters report whatever the last loadTreeWithCode stored.
 */
package oblaVex.swingShell;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingComparison.SwingComparison;
import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingNavigationController.SwingNavigationTransition;
import oblaVex.swingScript.SwingScript;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubViewInitParameters;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubViewLayoutType;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellPopoverManager.SwingShellPopoverManager;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManager;
import oblaVex.swingShell.swingShellTree.SwingShellTreeConfig;
import oblaVex.swingShell.swingShellVariable.SwingShellVariable;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUniSearch.forms.SwingUniSearchView;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchSelect;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingShell {
	/**
	 * Shared application context that supplies the database, activity, UI theme, translator and
	 * listener; goToHome and closeMapPopover reach the shell again through appliData.getShell()
	 * rather than through this.
	 */
	private SwingAppliData appliData;

	/**
	 * Shell-level variable store; goToHome deletes all of its variables except the names passed as
	 * a filter.
	 */
	private SwingShellVariable variables;
    
    /**
     * Shell-level script manager, returned by getScriptManager only when the current view has
     * none; goToHome interrupts scripts through this instance directly.
     */
    private SwingShellScriptManager scriptManager;
    
    /**
     * Holds the open popovers; closeCurrentView closes the last one before it considers view
     * navigation, and goToHome closes all of them.
     */
    private SwingShellPopoverManager popoverManager;
	/**
	 * Stays null until setShellMainView is called; most navigation, search and node methods
	 * dereference it without a check, and only the waiting-message methods and getScriptManager
	 * guard against null.
	 */
	private SwingShellMainView mainView;
	/**
	 * Cached from appliData in the constructor; searchActivatedTreeForUser also fetches the
	 * database from appliData again for its first query.
	 */
	private SwingDatabase database;

    /**
     * This field and the seven tree fields after it are filled by loadTreeWithCode from the
     * fetched row. If a later call finds no row, the values from the earlier call stay and decide
     * which root is published.
     */
    private String formarbo_ID;
    private String treeLabel;
    private String rootFormnoeud_ID;
    private String formtheme_ID;
    private boolean debugMode;
    /**
     * Root function of the tree; when it is non-null, loadTreeWithCode publishes it in preference
     * to rootFormnoeud_ID.
     */
    private String rootFormfunction_ID;
    private String forcedOrientation;
    private boolean hideNavigationBar;
    /**
     * Debug sink taken from the static application accessor, so every shell logs to the same
     * instance.
     */
    private SwingDebug debug;
    
    /**
     * Caches the database and creates a fresh variable store, popover manager and script manager;
     * mainView stays null until setShellMainView is called.
     */
    public SwingShell(SwingAppliData argAppliData){
    	appliData = argAppliData;
        this.database = appliData.getDatabase();
        final Context context = this.appliData.getActivity();
        final SwingMobileApplication application = (SwingMobileApplication)context.getApplicationContext();
        
        debug = SwingMobileApplication.getDebug();
        
        variables = new SwingShellVariable();
        popoverManager = new SwingShellPopoverManager();
        scriptManager = new SwingShellScriptManager(this.appliData);
    }
    
	/**
	 * Reads every tree row configured for this platform in query order and returns the code of the
	 * first row whose activation rule holds. If no rule holds, it returns the first row's code and
	 * logs a warning. With no rows, or a null table, it posts a message to the UI thread and
	 * returns null without waiting for the message.
	 */
	public String searchActivatedTreeForUser(){
        String treeCodeActive = null;

        String query;
        if (SwingMobileApplication.swingV4) {
            // The V4 query reads sw_data_confTree from the configuration schema; the legacy query
            // aliases its own column names to the same seven names, so the loop below reads one
            // set of names for both schemas.
            query = "SELECT CodeConftree, metaTable_ID_activation, metaColumn_ID_activation, operatorActivation, valueActivation, queryActivation, referenceActivation FROM " + this.database.getConfigSchemaName() + "sw_data_confTree WHERE ( platform IS NULL OR platform = ?)";
        } else {
            query = "SELECT codeFormarbo AS CodeConftree, dicoentite_ID_Act AS metaTable_ID_activation, dicochamp_ID_Act AS metaColumn_ID_activation, operateurAct AS operatorActivation, valeurAct AS valueActivation, sqlQueryAct AS queryActivation, referenceAct AS referenceActivation FROM sw_data_formarbo WHERE ( plateforme IS NULL OR plateforme = ?)";
        }

        String columnCodeConftree = "CodeConftree";
        String columnMetaTable_ID_activation = "metaTable_ID_activation";
        String columnMetaColumn_ID_activation = "metaColumn_ID_activation";
        String columnOperatorActivation = "operatorActivation";
        String columnValueActivation = "valueActivation";
        String columnQueryActivation = "queryActivation";
        String columnReferenceActivation = "referenceActivation";
        // The single placeholder is bound to the merged platform string, so a row matches when its
        // platform equals that string or when its platform is NULL.
        SwingDatabaseQuery databaseQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery(query, SwingConvert.platformTypeMergedToString(this.appliData.getPlatformType(), this.appliData.getApplicationParams()));
        SwingDataTable formarboTable = databaseQuery.executeAdapterQuery();
        // The result table is read after the query is closed and released, so the loop below works
        // only on the detached rows.
        databaseQuery.closeQuery();
        databaseQuery.dealloc();
        if(formarboTable != null && formarboTable.rows.size() > 0){
            for(SwingDataRow currentFormarboData : formarboTable.rows){
                String currentFormArbo = null;
                // Each row has its own try block: an exception while reading or evaluating one row
                // is logged, that row is skipped and the loop goes on with the next row.
                try{
                    currentFormArbo = currentFormarboData.fieldValueAsStringByName(columnCodeConftree, "");
                    
                    // Missing IDs default to 0 and missing strings default to "", which is what
                    // the length and sign tests below use to tell which kind of rule a row
                    // carries.
                    int metaTableID = currentFormarboData.fieldValueAsIntegerByName(columnMetaTable_ID_activation, 0);
                    int metaColumnID = currentFormarboData.fieldValueAsIntegerByName(columnMetaColumn_ID_activation, 0);
                    String operator = currentFormarboData.fieldValueAsStringByName(columnOperatorActivation, "");
                    String value = currentFormarboData.fieldValueAsStringByName(columnValueActivation, "");
                    String queryFormArbo = currentFormarboData.fieldValueAsStringByName(columnQueryActivation, "");
                    String reference = currentFormarboData.fieldValueAsStringByName(columnReferenceActivation, "");

                    boolean isActiveFormArbo = false;
                    // A non-empty activation query takes precedence over every other field, and
                    // the tree is active when the query's result compares GreaterThan "0"; for
                    // example a query returning 3 activates the tree and one returning 0 does not.
                    if ( queryFormArbo.length() > 0 ){
                        isActiveFormArbo = new SwingComparison(SwingComparisonOperatorType.GreaterThan, "0", this.appliData.getTranslator(), queryFormArbo, this.database).evaluateActivation();
                    }
                    else if ( metaTableID > 0 && metaColumnID > 0 && (operator.length() > 0 && reference.length() > 0) ){
                        String schemaTable;
                        String  schemaColumn;
                        if (SwingMobileApplication.swingV4) {
                            // The numeric IDs are resolved to physical table and column names
                            // through the V4 metadata tables or the legacy ones, and both paths
                            // alias the results to schemaTable and schemaColumn.
                            schemaTable = this.database.executeScalarQueryWithString(String.format("SELECT schemaTable FROM sw_sys_metaTable WHERE metatable_ID = %d", metaTableID));
                            schemaColumn = this.database.executeScalarQueryWithString(String.format("SELECT schemaColumn FROM sw_sys_metaColumn WHERE metacolumn_ID = %d", metaColumnID));
                        } else {
                            schemaTable = this.database.executeScalarQueryWithString(String.format("SELECT serveurNomTable AS schemaTable FROM sw_sys_dicoentite WHERE dicoentite_ID = %d", metaTableID));
                            schemaColumn = this.database.executeScalarQueryWithString(String.format("SELECT serveurNomchamp AS schemaColumn FROM sw_sys_dicochamp WHERE dicochamp_ID = %d", metaColumnID));
                        }
                        // For a table resolved to T, a column resolved to C and reference R, this
                        // builds <sql>SELECT C FROM T WHERE K = 'R'</sql>, where K is the
                        // primary-key name that SwingConvert derives from T. The text is then
                        // handed to the SwingComparison constructor that takes an operator and an
                        // expected value.
                        String query2 = String.format("<sql>SELECT %s FROM %s WHERE %s = '%s'</sql>",schemaColumn,schemaTable,SwingConvert.dataTableNameToPrimaryKeyName(schemaTable),reference);
                        isActiveFormArbo = new SwingComparison(query2, SwingConvert.stringToComparisonOperatorType(operator), value, this.appliData.getTranslator()).evaluateActivation();
                    }
                    else if ( metaTableID <= 0 && metaColumnID <= 0 && (operator.length() <= 0 && reference.length() <= 0) ){
                        isActiveFormArbo = true;
                    }
                    else{
                        SwingMessageBox.showInfoMessage("Shell", SwingLanguage.getInstance().getTextWithKey("SwingShell_mgTreeActParamMalformed", SwingLanguageKeys.App_TreeNoCorrectParam) + " " + currentFormArbo, this.appliData.getActivity());
                        isActiveFormArbo = false;
                    }
                    
                    // The first active row wins and break stops the evaluation of later rows, so
                    // the row order returned by the query sets the priority between trees.
                    if ( isActiveFormArbo ){
                        treeCodeActive = currentFormArbo;
                        this.debug.addDebug("Shell", "Shell", "searchActivatedTreeForUser", "Tree found : " + currentFormArbo, "", SwingDebugLogLevel.INFORMATION, this.appliData.getActivity());
                        break;
                    }
                    
                }catch(Exception e){Log.e("SwingMobile", "[SwingShell]{searchActivatedTreeForUser}", e);}
            }
            
            // Fallback: the first row's code is used even if that row's rule evaluated false or
            // was malformed. If reading the code throws, the method returns null, and the warning
            // is logged either way.
            if ( treeCodeActive == null ){
                try{
                    SwingDataRow firstFormarboData = formarboTable.rows.get(0);
                    treeCodeActive = firstFormarboData.fieldValueAsStringByName(columnCodeConftree, "");
                }catch(Exception e){Log.e("SwingMobile", "[SwingShell]{searchActivatedTreeForUser}", e);}
                
                this.debug.addDebug("Shell", "Shell", "searchActivatedTreeForUser", "Tree not found for current user", "", SwingDebugLogLevel.WARNING, this.appliData.getActivity());
            }
        }
        else{
            // Taken when the table is null or has no rows; the message runs later on the UI thread
            // and the method goes on to return null at once.
            this.appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SwingMessageBox.showInfoMessage("Shell", SwingLanguage.getInstance().getTextWithKey("SwingShell_mgNoTreeFoundInDatabase", SwingLanguageKeys.App_mgNoTreeFoundInDatabase), SwingShell.this.appliData.getActivity());
                }
            });
            
        }
        
        return treeCodeActive;
	}
	
    
    /**
     * Loads the tree row for treeCode, stores its fields and publishes a root to the main view
     * through the application's parameter store. A root function takes precedence over a root
     * node. On success it initializes the UI theme, runs the initialization script in V4 mode and
     * returns true; with no root it shows a message and returns false. activityContext's
     * application context is cast to SwingMobileApplication, so it has to be one.
     */
    public boolean loadTreeWithCode(String treeCode, Context activityContext){
        String query;
        if (SwingMobileApplication.swingV4) {
            // The V4 query adds the orientation, navigation-bar and root-function columns only
            // when the database reports overloads as available; the LEFT JOIN still returns the
            // tree row when it has no XML model, with xmlData null in that case.
            query = ""
                + "SELECT a.conftree_ID, a.label, a.confnode_ID, a.conftheme_ID, a.debugMode, x.dataContentMobile AS xmlData"
                + (this.database.isOverloadsAvailable() ? ", a.orientation, a.hidenavigationbar, a.conffunction_ID" : "")
                + " FROM " + this.database.getConfigSchemaName() + "sw_data_confTree AS a LEFT JOIN " + this.database.getConfigSchemaName() + "sw_data_confXmlModel AS x ON x.confXmlModel_ID = a.confXmlModel_ID WHERE codeConfTree = ?";
        } else {
            query = "SELECT a.formarbo_ID AS conftree_ID, a.libelle AS label, a.formnoeud_ID AS confnode_ID, a.formtheme_ID AS conftheme_ID, a.modeDebug AS debugMode, x.dataContentMobile AS xmlData FROM sw_data_formarbo AS a LEFT JOIN sw_data_xmlmodel AS x ON x.xmlmodel_ID = a.xmlmodel_ID WHERE codeFormarbo = ?";
        }
        // treeCode is bound to the single placeholder, and only the first fetched row is read.
        SwingDatabaseQuery databaseQuery = this.database.databaseQueryFactoryWithQuery(query, treeCode);
        if( databaseQuery.fetchQuery() ){
            this.formarbo_ID = databaseQuery.fieldValueAsStringByName("conftree_ID");
            this.treeLabel = databaseQuery.fieldValueAsStringByName("label");
            this.rootFormnoeud_ID = databaseQuery.fieldValueAsStringByName("confnode_ID");
            this.formtheme_ID = databaseQuery.fieldValueAsStringByName("conftheme_ID");
            this.debugMode = databaseQuery.fieldValueAsBooleanByName("debugMode");
            // With overloads available, the three display values come straight from the columns
            // added to the V4 query; otherwise they are parsed out of the joined XML model below.
            if(this.database.isOverloadsAvailable()){
                this.rootFormfunction_ID = databaseQuery.fieldValueAsStringByName("conffunction_ID");
                this.forcedOrientation = databaseQuery.fieldValueAsStringByName("orientation");
                this.hideNavigationBar = databaseQuery.fieldValueAsBooleanByName("hidenavigationbar");
            }
            else{
                String xmlData = databaseQuery.fieldValueAsStringByName("xmlData");

                SwingShellTreeConfig treeConfig;
                // A null or empty xmlData gives no config, which clears the root function ID and
                // the forced orientation and sets hideNavigationBar to false.
                if(xmlData != null && xmlData.length() > 0){
                    treeConfig = new SwingShellTreeConfig(xmlData);
                }
                else{
                    treeConfig = null;
                }
                
                // The root function from the XML model is kept only when database.isValidID
                // accepts it; otherwise it becomes null, and the node branch below decides.
                if( treeConfig != null && this.database.isValidID(treeConfig.getRootFormfonction_ID()) ){
                    this.rootFormfunction_ID = treeConfig.getRootFormfonction_ID();
                }
                else{
                    this.rootFormfunction_ID = null;
                }
                
                this.forcedOrientation = ((treeConfig != null) ? treeConfig.getForcedOrientation() : null);
                this.hideNavigationBar = ((treeConfig != null) ? treeConfig.hideNavigationBar() : false);
            }
        }
        // The query is closed and released whether or not a row was fetched.
        databaseQuery.closeQuery();
        databaseQuery.dealloc();
        databaseQuery = null;
        
        // Function root first: a row with both a valid root function and a confnode_ID publishes
        // only argRootFormfonction_ID.
        if( this.rootFormfunction_ID != null ){
            // The theme is initialized before the V4 initialization script runs and before the
            // parameters are published.
            this.appliData.initUIThemeWithThemeID(this.formtheme_ID);
            if (SwingMobileApplication.swingV4) {
                executeInitializationScript();
            }
            ((SwingMobileApplication)activityContext.getApplicationContext()).setParameter("SwingShellMainView.argAppliData", this.appliData);
            ((SwingMobileApplication)activityContext.getApplicationContext()).setParameter("SwingShellMainView.argRootFormfonction_ID", this.rootFormfunction_ID);
            return true;
        }
        else if( this.rootFormnoeud_ID != null ){
            this.appliData.initUIThemeWithThemeID(this.formtheme_ID);
            if (SwingMobileApplication.swingV4) {
                executeInitializationScript();
            }
            ((SwingMobileApplication)activityContext.getApplicationContext()).setParameter("SwingShellMainView.argAppliData", this.appliData);
            ((SwingMobileApplication)activityContext.getApplicationContext()).setParameter("SwingShellMainView.argRootFormnoeud_ID", this.rootFormnoeud_ID);
            return true;
        }
        else{
            // Neither root is set: the theme is not initialized, nothing is published, and the
            // caller receives false.
            SwingMessageBox.showInfoMessage("Shell", SwingLanguage.getInstance().getTextWithKey("SwingShell_mgNoRootNodeForTree", SwingLanguageKeys.App_mgNoRootNodeForTree), this.appliData.getActivity());
            return false;
        }
    }
    
    /**
     * Looks up the script whose code is 'Application_Initialize' in the configuration schema and
     * runs it through a new SwingScript; it does nothing when the lookup returns null or an empty
     * string.
     */
    private void executeInitializationScript() {
        String query = "SELECT script FROM " + this.database.getConfigSchemaName() + "sw_data_confScript WHERE codeConfscript = 'Application_Initialize'";
        this.appliData.getDatabase().databaseQueryFactoryWithQuery(query);
        String scriptToExec = this.appliData.getDatabase().executeScalarQueryWithString(query);
        if (scriptToExec != null && !scriptToExec.isEmpty()) {
            SwingScript script = new SwingScript(this.appliData);
            script.executeScript("Application_Initialize", scriptToExec, null, null, true);
        }
    }

    /**
     * When the map popover is flagged open, this clears the flag, then runs closeCurrentView on
     * the UI thread and waits until it has run, so a view opened right after this call is not
     * placed under the map popover. closeCurrentView closes the last popover first, which is how
     * the map popover gets closed.
     */
    private void closeMapPopover() {
        if (appliData.isMapPopoverOpened()) {
            appliData.setMapPopoverOpened(false);
            (new SwingBlockingOnUIRunnable(appliData, () -> { appliData.getShell().closeCurrentView(); })).startOnUiAndWait();
        }
    }

    /**
     * Builds a SwingShellElement from the ID and posts addSubView to the UI thread together with
     * the script thread listener, then returns before the view is added. Only this overload and
     * the popover-listener openFunction post to the UI thread; the other open* methods call
     * addSubView on the caller's thread.
     */
    public void openElement(final String elementID, final SwingScript openingScriptOrigin, SwingNavigationTransition.Type aType, SwingScriptThreadListener openingScriptThreadListener){
        closeMapPopover();
        final SwingShellSubViewInitParameters initParams = new SwingShellSubViewInitParameters();
        initParams.setShellElement(new SwingShellElement(elementID, appliData));
        initParams.setFormelement_ID(elementID);
        initParams.setOpeningScriptOrigin(openingScriptOrigin);
        initParams.setNavigationTransitionType(aType);

        // The listener is copied into a final local so the anonymous Runnable can capture it.
        final SwingScriptThreadListener listener = openingScriptThreadListener;
        this.appliData.getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SwingShell.this.mainView.addSubView(initParams, listener);
            }
        });
    }
    
    /**
     * The cast picks the SwingScript overload, because a bare null would match both the
     * SwingScript and the SwingShellSubViewLayoutType overloads and fail to compile as ambiguous.
     */
    public void openElement(SwingShellElement shellElement){
    	openElement(shellElement, (SwingScript) null);
    }
    
    /**
     * Opens the element with layout type Unknown, a Slide transition and no script thread
     * listener.
     */
    public void openElement(SwingShellElement shellElement, SwingScript openingScriptOrigin) {
        closeMapPopover();
        SwingShellSubViewInitParameters initParams = new SwingShellSubViewInitParameters();
        initParams.setShellElement(shellElement);
        initParams.setShellSubViewLayoutType(SwingShellSubViewLayoutType.Unknown);
        initParams.setOpeningScriptOrigin(openingScriptOrigin);
        initParams.setNavigationTransitionType(SwingNavigationTransition.Type.Slide);
        this.mainView.addSubView(initParams,null);
    }
    
    public void openElement(SwingShellElement shellElement, SwingShellSubViewLayoutType viewLayoutType) {
        openElement(shellElement, viewLayoutType, null);
    }
    
    /**
     * Same as the overload above, except that the caller chooses the layout type; the transition
     * is still Slide and no listener is passed.
     */
    public void openElement(SwingShellElement shellElement, SwingShellSubViewLayoutType viewLayoutType, SwingScript openingScriptOrigin) {
        closeMapPopover();
        SwingShellSubViewInitParameters initParams = new SwingShellSubViewInitParameters();
        initParams.setShellElement(shellElement);
        initParams.setShellSubViewLayoutType(viewLayoutType);
        initParams.setOpeningScriptOrigin(openingScriptOrigin);
        initParams.setNavigationTransitionType(SwingNavigationTransition.Type.Slide);
        this.mainView.addSubView(initParams,null);
    }
    
    /**
     * Overload chain: a missing function parameter becomes null and a missing transition becomes
     * Slide before the full openNode runs.
     */
    public void openNode(String nodeID, final SwingScript openingScriptOrigin){
        openNode(nodeID, null, openingScriptOrigin);
    }
    
    public void openNode(String nodeID, SwingFunctionParam functionParam, final SwingScript openingScriptOrigin){
        openNode(nodeID, functionParam, openingScriptOrigin, SwingNavigationTransition.Type.Slide);
    }
    
    /**
     * Targets the view by node ID alone; the element, function and search fields of the init
     * parameters stay unset.
     */
    public void openNode(String nodeID, SwingFunctionParam functionParam, final SwingScript openingScriptOrigin, SwingNavigationTransition.Type aType){
        closeMapPopover();
        SwingShellSubViewInitParameters initParams = new SwingShellSubViewInitParameters();
        initParams.setFormnoeud_ID(nodeID);
        initParams.setFunctionParam(functionParam);
        initParams.setOpeningScriptOrigin(openingScriptOrigin);
        initParams.setNavigationTransitionType(aType);
        this.mainView.addSubView(initParams,null);
    }
    
    /**
     * Passes a null opening script, which reaches the four-argument overload with a Slide
     * transition.
     */
    public void openFunction(final String formfonctionID, SwingFunctionParam functionParam){
    	openFunction(formfonctionID, functionParam, null);
    }

    /**
     * Passes a null function parameter, which reaches the four-argument overload with a Slide
     * transition.
     */
    public void openFunction(final String formfonctionID, final SwingScript openingScriptOrigin){
        openFunction(formfonctionID, (SwingFunctionParam)null, openingScriptOrigin);
    }
    
    public void openFunction(final String formfonctionID, SwingFunctionParam functionParam, final SwingScript openingScriptOrigin){
        openFunction(formfonctionID, functionParam, openingScriptOrigin, SwingNavigationTransition.Type.Slide);
    }
    
    /**
     * Targets the view by function ID together with an optional function parameter; no script
     * thread listener is attached.
     */
    public void openFunction(final String formfonctionID, SwingFunctionParam functionParam, final SwingScript openingScriptOrigin, SwingNavigationTransition.Type aType){
        closeMapPopover();
        SwingShellSubViewInitParameters initParams = new SwingShellSubViewInitParameters();
        initParams.setFormfonction_ID(formfonctionID);
        initParams.setFunctionParam(functionParam);
        initParams.setOpeningScriptOrigin(openingScriptOrigin);
        initParams.setNavigationTransitionType(aType);
        this.mainView.addSubView(initParams,null);
    }
    
    /**
     * Takes ready-made init parameters and posts addSubView to the UI thread with a null script
     * listener and the given popover listener, then returns before the view exists.
     */
    public void openFunction(final SwingShellSubViewInitParameters functionViewInitParam, SwingStudioPlayerPopoverListener popoverListener){
        closeMapPopover();
        final SwingStudioPlayerPopoverListener listener = popoverListener;
        this.appliData.getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SwingShell.this.mainView.addSubView(functionViewInitParam, null, listener);
            }
        });
    }

    /**
     * Opens a search view built from the given XML model ID, with aFilter stored as the extra
     * search filter.
     */
    public void openSearchWithXmlmodel_ID(final String aXmlmodel_ID, String aFilter, final SwingScript openingScriptOrigin, SwingNavigationTransition.Type aType) {
        closeMapPopover();
        final SwingShellSubViewInitParameters initParams = new SwingShellSubViewInitParameters();
        initParams.setSearchXmlmodel_ID(aXmlmodel_ID);
        initParams.setSearchExtraFilter(aFilter);
        initParams.setOpeningScriptOrigin(openingScriptOrigin);
        initParams.setNavigationTransitionType(aType);
        this.mainView.addSubView(initParams,null);
    }
    
    /**
     * Order matters: variables are cleared except the filtered names, every script except
     * currentWorldScript is interrupted so the calling script can go on, popovers are closed with
     * animation unless the transition is None, and only then does the navigation controller return
     * home.
     */
    public void goToHome(String[] variablesFilterout, SwingNavigationTransition.Type navigationTransitionType, SwingScript currentWorldScript) {
        this.appliData.getShell().getVariables().deleteAllVariables(variablesFilterout);
        this.scriptManager.interruptAllScriptBut(currentWorldScript);
        this.popoverManager.closeAllPopover(navigationTransitionType != SwingNavigationTransition.Type.None, this.appliData.getActivity());
        this.appliData.getShell().getShellMainView().getShellNavCtrl().goToHome(navigationTransitionType);
    }

    /**
     * Closes one level per call: with two popovers open, the first call closes only the second
     * popover. With none open, V4 mode exits the application when the navigation controller is on
     * its root view and otherwise asks the current view to close; legacy mode always asks the
     * current view.
     */
    public void closeCurrentView() {
        if (this.popoverManager.count() > 0) {
            this.popoverManager.closeLastPopover();
        } else if (SwingMobileApplication.swingV4) {
            if (this.mainView.getShellNavCtrl().isOnRootView()) {
                this.appliData.getListener().exitApplication();
            } else {
                this.mainView.getCurrentView().requestForViewClosing();
            }
        } else {
            this.mainView.getCurrentView().requestForViewClosing();
        }
    }

    // Unisearch
    
    private SwingUniSearchView getCurrentUnisearchView(SwingShellSubView targetShellSubView){
        // Returns the search view of the target, or of the current view when the target is null;
        // it returns null when there is no such view or the view has no search view, and every
        // caller then returns its neutral default.
        if( targetShellSubView == null ){
            targetShellSubView = this.mainView.getCurrentView();
        }
        if( targetShellSubView != null && targetShellSubView.getUniSearchView() != null ){
            return targetShellSubView.getUniSearchView();
        }
        return null;
    }
    
    /**
     * Turns on automatic query execution on the display, when one exists, before it runs the
     * multi-criteria search.
     */
    public void uniSearchMultiCriteriaSearch(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            if( unisearchView.getUniSearchDisplay() != null ){
                unisearchView.getUniSearchDisplay().setAutomaticQueryExecution(true);
            }
            unisearchView.executeMultiCriteriaSearch();
        }
    }
    
    public void uniSearchSimpleSearch(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            unisearchView.executeSimpleSearch();
        }
    }
    
    /**
     * withQuery true rebuilds the query before searching; false runs the search again with the
     * existing query.
     */
    public void uniSearchRefresh(SwingShellSubView targetShellSubView, boolean withQuery){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            if(withQuery){
                unisearchView.refreshQueryAndExecuteSearch();
            }
            else{
                unisearchView.executeSearch();
            }
        }
    }
    
    /**
     * Clears all results of the resolved search view and does nothing when there is none.
     */
    public void uniSearchClearResult(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            unisearchView.clearAllResult();
        }
    }
    
    /**
     * Asks the search view to update the one result row given by primaryKeyValue, passing
     * whereClause along.
     */
    public void uniSearchUpdateRow(SwingShellSubView targetShellSubView, String primaryKeyValue, String whereClause) {
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            unisearchView.updateResultDataRow(primaryKeyValue, whereClause);
        }
    }
    
    /**
     * This selector and the four after it return the search view's answer, or false when no search
     * view is found.
     */
    public boolean uniSearchSelectPreviousItem(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.selectPreviousResultItem();
        }
        return false;
    }

    public boolean uniSearchSelectNextItem(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.selectNextResultItem();
        }
        return false;
    }

    public boolean uniSearchSelectFirstItem(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.selectFirstResultItem();
        }
        return false;
    }

    public boolean uniSearchSelectLastItem(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.selectLastResultItem();
        }
        return false;
    }

    public boolean uniSearchSelectCurrentItem(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.selectCurrentResultItem();
        }
        return false;
    }

    /**
     * Selects a result by primary key; the overload below selects by index, and both pass
     * unisearchSelect through unchanged.
     */
    public boolean uniSearchSelectID(SwingShellSubView targetShellSubView, String dataPrimaryKeyToSelect, SwingUniSearchSelect unisearchSelect){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.selectResultItem(dataPrimaryKeyToSelect, unisearchSelect);
        }
        return false;
    }

    public boolean uniSearchSelectIndex(SwingShellSubView targetShellSubView, int dataIndexToSelect, SwingUniSearchSelect unisearchSelect){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.selectResultItem(dataIndexToSelect, unisearchSelect);
        }
        return false;
    }
    
    /**
     * Returns null when no search view is found, unlike uniSearchGetValue, which returns "" in
     * that case.
     */
    public String uniSearchSelectedID(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.selectedResultItemAsPrimaryKey();
        }
        return null;
    }
    
    /**
     * -1 is returned when no search view is found.
     */
    public int uniSearchSelectedIndex(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.selectedResultItemAsIndex();
        }
        return -1;
    }

    /**
     * -1 is returned when no search view is found.
     */
    public int uniSearchSelectedColumnIndex(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.selectedResultItemColumnAsIndex();
        }
        return -1;
    }
    
    /**
     * "" is returned when no search view is found.
     */
    public String uniSearchSelectedColumnName(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.selectedResultItemColumnAsName();
        }
        return "";
    }
    
    /**
     * The title is set later on the UI thread; the method returns right after posting it.
     */
    public void uniSearchSetTitle(SwingShellSubView targetShellSubView, final String unisearchTitle){
        final SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unisearchView.setTitle(unisearchTitle);
                }
            });
        }
    }
    
    public void uniSearchShowMultiCriteriaSearch(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
    }

    /**
     * Returns the search view's data table from getCleanDataTable, or null when no search view is
     * found.
     */
    public SwingDataTable uniSearchDataTable(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if( unisearchView != null ){
            return unisearchView.getCleanDataTable();
        }
        return null;
    }

    /**
     * Returns the display's column definitions, or null when no search view is found.
     */
    public ArrayList<SwingUniSearchDisplayColumnDefinition> uniSearchColumnDefinition(SwingShellSubView targetShellSubView){
        SwingUniSearchView unisearchView = getCurrentUnisearchView(targetShellSubView);
        if (unisearchView != null) {
            return unisearchView.getUniSearchDisplay().getColumnDefinitions();
        }
        return null;
    }

    /**
     * Resolves the view inline instead of through getCurrentUnisearchView, then reads the search
     * view again inside the Runnable on the UI thread.
     */
    public void uniSearchSetSelectionMode(SwingShellSubView targetShellSubView, final String unisearchSelectionMode) {
        if(targetShellSubView == null){
            targetShellSubView = this.mainView.getCurrentView();
        }
        if(targetShellSubView != null && targetShellSubView.getUniSearchView() != null){
            final SwingShellSubView fTargetShellSubView = targetShellSubView;
            this.appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fTargetShellSubView.getUniSearchView().setSelectionMode(unisearchSelectionMode);
                }
            });
        }
    }

    /**
     * Posts clearSelection to the UI thread when the resolved view has a search view.
     */
    public void uniSearchClearSelection(SwingShellSubView targetShellSubView) {
        if (targetShellSubView == null) {
            targetShellSubView = this.mainView.getCurrentView();
        }
        if (targetShellSubView != null && targetShellSubView.getUniSearchView() != null) {
            final SwingShellSubView fTargetShellSubView = targetShellSubView;
            this.appliData.getActivity().runOnUiThread(() -> fTargetShellSubView.getUniSearchView().clearSelection());
        }
    }

    /**
     * true means the text change was posted to the UI thread, not that the search has run; false
     * means the resolved view has no search view.
     */
    public boolean uniSearchStartSearch(SwingShellSubView targetShellSubView, final String searchString) {
        boolean result;

        if (targetShellSubView == null) {
            targetShellSubView = this.mainView.getCurrentView();
        }
        if (targetShellSubView != null && targetShellSubView.getUniSearchView() != null) {
            final SwingShellSubView fTargetShellSubView = targetShellSubView;
            this.appliData.getActivity().runOnUiThread(() -> fTargetShellSubView.getUniSearchView().textChanged(searchString));
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * The image is looked up from the theme on the UI thread; the result is true once the work is
     * posted, even if the bitmap later turns out null and nothing changes. With a bitmap, visible
     * table items are invalidated so the new thumbnail shows.
     */
    public boolean uniSearchSetThumbnailActionImage(SwingShellSubView targetShellSubView, final String thumbnailImage) {
        boolean result = false;

        if (targetShellSubView == null) {
            targetShellSubView = this.mainView.getCurrentView();
        }
        if (targetShellSubView != null && targetShellSubView.getUniSearchView() != null) {
            final SwingShellSubView fTargetShellSubView = targetShellSubView;
            this.appliData.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = SwingShell.this.appliData.getUITheme().themeImage(thumbnailImage);
                    if (bitmap != null) {
                        fTargetShellSubView.getUniSearchView().getUniSearchDisplay().setThumbnailActionBitmap(bitmap);
                        fTargetShellSubView.getUniSearchView().getViewResult().getTable().invalidateVisibleTableItems();
                    }
                }
            });

            result = true;
        }

        return result;
    }

    /**
     * Returns the selected primary key, or "" when there is no search view or no selected key.
     */
    public String uniSearchGetValue(SwingShellSubView targetShellSubView) {
        if (targetShellSubView == null) {
            targetShellSubView = this.mainView.getCurrentView();
        }
        if (targetShellSubView != null && targetShellSubView.getUniSearchView() != null) {
            String value = targetShellSubView.getUniSearchView().getSelectedPrimaryKey();
            if (value != null) {
                return value;
            }
        }
        return "";
    }

	/**
	 * Returns the view's active-filter count as a string, or "" when no search view is found.
	 */
	public String uniSearchGetNbActiveFilters(SwingShellSubView targetShellSubView) {
		if (targetShellSubView == null) {
			targetShellSubView = this.mainView.getCurrentView();
		}
		if (targetShellSubView != null && targetShellSubView.getUniSearchView() != null) {
			return targetShellSubView.getUniSearchView().getNbActiveFilters();
		}
		return "";
	}

    /**
     * Returns the search view's filter where clause, or "" when no search view is found.
     */
    public String uniSearchGetFilter(SwingShellSubView targetShellSubView) {
        if (targetShellSubView == null) {
            targetShellSubView = this.mainView.getCurrentView();
        }
        if (targetShellSubView != null && targetShellSubView.getUniSearchView() != null) {
            return targetShellSubView.getUniSearchView().getFilterWhereClause();
        }
        return "";
    }

    /**
     * The presence checks run now on the resolved view, while the refreshes themselves are posted
     * to the UI thread and return at once. The tools view check goes through appliData.getShell(),
     * and its refresh receives the original target, which may be null.
     */
    public void shellNodeRefreshDisplay(SwingShellSubView targetShellSubView){
        SwingShellSubView fTargetShellSubView;
        
        if( targetShellSubView != null ){
            fTargetShellSubView = targetShellSubView;
        }
        else{
            fTargetShellSubView = this.mainView.getCurrentView();
        }
        
        if(fTargetShellSubView != null){
            // The runnables resolve the current view again when no target view was given
            if( fTargetShellSubView.getActionMenu() != null ){
                final SwingShellSubView finalTargetShellSubView = targetShellSubView;
                this.appliData.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        (finalTargetShellSubView == null ? SwingShell.this.mainView.getCurrentView() : finalTargetShellSubView).getActionMenu().refreshDisplay(false);
                    }
                });
            }
            if( fTargetShellSubView.getNotificationBar() != null ){
                final SwingShellSubView finalTargetShellSubView = targetShellSubView;
                this.appliData.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        (finalTargetShellSubView == null ? SwingShell.this.mainView.getCurrentView() : finalTargetShellSubView).getNotificationBar().refreshDisplay(false);
                    }
                });
            }
            
            if( this.appliData.getShell().getShellMainView().getToolsView() != null ){
                this.appliData.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SwingShell.this.mainView.getToolsView().refreshDisplay(targetShellSubView);
                    }
                });
            }
        }
    }
    
    /**
     * Sets the image of the element with this code in the view's node collection, refreshes only
     * that element in the action menu and notification bar, and reloads the whole tools view. It
     * runs on the calling thread and does nothing when no view resolves.
     */
    public void shellNodeSetElementImageByCode(SwingShellSubView targetShellSubView, String elementCode, String elementImage){
        if( targetShellSubView == null ){
            targetShellSubView = this.mainView.getCurrentView();
        }
        if( targetShellSubView != null ){
            targetShellSubView.getShellNode().getShellElementCollection().setElementImageWithCode(elementCode, elementImage);
            if( targetShellSubView.getActionMenu() != null ){
                targetShellSubView.getActionMenu().refreshElementWithCode(elementCode);
            }
            if( targetShellSubView.getNotificationBar() != null ){
                targetShellSubView.getNotificationBar().refreshElementWithCode(elementCode);
            }
            
            if( this.mainView.getToolsView() != null ){
                this.mainView.getToolsView().reloadData();
            }
        }
    }
	/**
	 * Same flow as the code variant, but the element is looked up and refreshed by its menu alias.
	 */
	public void shellNodeSetElementImageByAlias(SwingShellSubView targetShellSubView, String aliasMenu, String elementImage)
	{
		if (targetShellSubView == null)
		{
			targetShellSubView = this.mainView.getCurrentView();
		}
		if (targetShellSubView != null) {
			targetShellSubView.getShellNode().getShellElementCollection().setElementImageWithAlias(aliasMenu, elementImage);
			if (targetShellSubView.getActionMenu() != null)
			{
				targetShellSubView.getActionMenu().refreshElementWithAlias(aliasMenu);
			}
			if (targetShellSubView.getNotificationBar() != null)
			{
				targetShellSubView.getNotificationBar().refreshElementWithAlias(aliasMenu);
			}

			if (this.mainView.getToolsView() != null)
			{
				this.mainView.getToolsView().reloadData();
			}
		}

	}




    /**
     * Sets the element's text by code, then refreshes that single element in the menu and bar and
     * reloads the tools view.
     */
    public void shellNodeSetElementTextByCode(SwingShellSubView targetShellSubView, String elementCode, String elementText){
        if( targetShellSubView == null ){
            targetShellSubView = this.mainView.getCurrentView();
        }
        if( targetShellSubView != null ){
            targetShellSubView.getShellNode().getShellElementCollection().setElementTextWithCode(elementCode, elementText);
            if( targetShellSubView.getActionMenu() != null ){
                targetShellSubView.getActionMenu().refreshElementWithCode(elementCode);
            }
            if( targetShellSubView.getNotificationBar() != null ){
                targetShellSubView.getNotificationBar().refreshElementWithCode(elementCode);
            }
            
            if( this.mainView.getToolsView() != null ){
                this.mainView.getToolsView().reloadData();
            }
        }
    }

    /**
     * Alias variant of the text update, with the same refresh order as the code variant.
     */
    public void shellNodeSetElementTextByAlias(SwingShellSubView targetShellSubView, String aliasMenu, String elementText)
	{
		if (targetShellSubView == null)
		{
			targetShellSubView = this.mainView.getCurrentView();
		}
		if (targetShellSubView != null) {
			targetShellSubView.getShellNode().getShellElementCollection().setElementTextWithAlias(aliasMenu, elementText);
			if (targetShellSubView.getActionMenu() != null)
			{
				targetShellSubView.getActionMenu().refreshElementWithAlias(aliasMenu);
			}
			if (targetShellSubView.getNotificationBar() != null)
			{
				targetShellSubView.getNotificationBar().refreshElementWithAlias(aliasMenu);
			}

			if (this.mainView.getToolsView() != null)
			{
				this.mainView.getToolsView().reloadData();
			}
		}
	}



    /**
     * Enables or disables the element with this code, then refreshes that element in the menu and
     * bar and reloads the tools view.
     */
    public void shellNodeSetElementEnabledByCode(SwingShellSubView targetShellSubView, String elementCode, boolean elementEnabled){
        if( targetShellSubView == null ){
            targetShellSubView = this.mainView.getCurrentView();
        }
        if( targetShellSubView != null ){
            targetShellSubView.getShellNode().getShellElementCollection().setElementEnabledWithCode(elementCode, elementEnabled);
            if( targetShellSubView.getActionMenu() != null ){
                targetShellSubView.getActionMenu().refreshElementWithCode(elementCode);
            }
            if( targetShellSubView.getNotificationBar() != null ){
                targetShellSubView.getNotificationBar().refreshElementWithCode(elementCode);
            }
            
            if( this.mainView.getToolsView() != null ){
                this.mainView.getToolsView().reloadData();
            }
        }
    }

	/**
	 * Alias variant of the enabled update.
	 */
	public void shellNodeSetElementEnabledByAlias(SwingShellSubView targetShellSubView, String aliasMenu, boolean elementEnabled){
		if( targetShellSubView == null ){
			targetShellSubView = this.mainView.getCurrentView();
		}
		if( targetShellSubView != null ){
			targetShellSubView.getShellNode().getShellElementCollection().setElementEnabledWithAlias(aliasMenu, elementEnabled);
			if( targetShellSubView.getActionMenu() != null ){
				targetShellSubView.getActionMenu().refreshElementWithAlias(aliasMenu);
			}
			if( targetShellSubView.getNotificationBar() != null ){
				targetShellSubView.getNotificationBar().refreshElementWithAlias(aliasMenu);
			}

			if( this.mainView.getToolsView() != null ){
				this.mainView.getToolsView().reloadData();
			}
		}
	}



    /**
     * Stores the color string on the element with this code, then refreshes that element and
     * reloads the tools view.
     */
    public void shellNodeSetElementColorByCode(SwingShellSubView targetShellSubView, String elementCode, String elementColor){
        if( targetShellSubView == null ){
            targetShellSubView = this.mainView.getCurrentView();
        }
        if( targetShellSubView != null ){
            targetShellSubView.getShellNode().getShellElementCollection().setElementColorWithCode(elementCode, elementColor);
            if( targetShellSubView.getActionMenu() != null ){
                targetShellSubView.getActionMenu().refreshElementWithCode(elementCode);
            }
            if( targetShellSubView.getNotificationBar() != null ){
                targetShellSubView.getNotificationBar().refreshElementWithCode(elementCode);
            }
            
            if( this.mainView.getToolsView() != null ){
                this.mainView.getToolsView().reloadData();
            }
        }
    }

    /**
     * Alias variant of the color update.
     */
    public void shellNodeSetElementColorByAlias(SwingShellSubView targetShellSubView, String aliasMenu, String elementColor){
        if( targetShellSubView == null ){
            targetShellSubView = this.mainView.getCurrentView();
        }
        if( targetShellSubView != null ){
            targetShellSubView.getShellNode().getShellElementCollection().setElementColorWithAlias(aliasMenu, elementColor);
            if( targetShellSubView.getActionMenu() != null ){
                targetShellSubView.getActionMenu().refreshElementWithAlias(aliasMenu);
            }
            if( targetShellSubView.getNotificationBar() != null ){
                targetShellSubView.getNotificationBar().refreshElementWithAlias(aliasMenu);
            }

            if( this.mainView.getToolsView() != null ){
                this.mainView.getToolsView().reloadData();
            }
        }
    }

	/**
	 * Turns flashing on or off for the element with this code, then refreshes that element and
	 * reloads the tools view.
	 */
	public void shellNodeSetElementFlashingByCode(SwingShellSubView targetShellSubView, String elementCode, boolean elementFlashing){
		if( targetShellSubView == null ){
			targetShellSubView = this.mainView.getCurrentView();
		}
		if( targetShellSubView != null ){
			targetShellSubView.getShellNode().getShellElementCollection().setElementFlashingWithCode(elementCode, elementFlashing);
			if( targetShellSubView.getActionMenu() != null ){
				targetShellSubView.getActionMenu().refreshElementWithCode(elementCode);
			}
			if( targetShellSubView.getNotificationBar() != null ){
				targetShellSubView.getNotificationBar().refreshElementWithCode(elementCode);
			}

			if( this.mainView.getToolsView() != null ){
				this.mainView.getToolsView().reloadData();
			}
		}
	}

	/**
	 * Alias variant of the flashing update.
	 */
	public void shellNodeSetElementFlashingByAlias(SwingShellSubView targetShellSubView, String aliasMenu, boolean elementFlashing){
		if( targetShellSubView == null ){
			targetShellSubView = this.mainView.getCurrentView();
		}
		if( targetShellSubView != null ){
			targetShellSubView.getShellNode().getShellElementCollection().setElementFlashingWithAlias(aliasMenu, elementFlashing);
			if( targetShellSubView.getActionMenu() != null ){
				targetShellSubView.getActionMenu().refreshElementWithAlias(aliasMenu);
			}
			if( targetShellSubView.getNotificationBar() != null ){
				targetShellSubView.getNotificationBar().refreshElementWithAlias(aliasMenu);
			}

			if( this.mainView.getToolsView() != null ){
				this.mainView.getToolsView().reloadData();
			}
		}
	}



    /**
     * Unlike the other setters, a visibility change redraws the whole notification bar and action
     * menu with refreshDisplay(false) instead of refreshing one element, and then reloads the
     * tools view.
     */
    public void shellNodeSetElementVisibleByCode(SwingShellSubView targetShellSubView, String elementCode, boolean elementVisible){
        if( targetShellSubView == null ){
            targetShellSubView = this.mainView.getCurrentView();
        }
        if( targetShellSubView != null ){
            targetShellSubView.getShellNode().getShellElementCollection().setElementVisibleWithCode(elementCode, elementVisible);
            if( targetShellSubView.getNotificationBar() != null ){
                targetShellSubView.getNotificationBar().refreshDisplay(false);
            }
            if( targetShellSubView.getActionMenu() != null ){
                targetShellSubView.getActionMenu().refreshDisplay(false);
            }

            if( this.mainView.getToolsView() != null ){
                this.mainView.getToolsView().reloadData();
            }
        }
    }
    
    /**
     * Alias variant of the visibility update, with the same whole-bar and whole-menu redraw.
     */
    public void shellNodeSetElementVisibleByAlias(SwingShellSubView targetShellSubView, String aliasMenu, boolean elementVisible){
        if( targetShellSubView == null ){
            targetShellSubView = this.mainView.getCurrentView();
        }
        if( targetShellSubView != null ){
            targetShellSubView.getShellNode().getShellElementCollection().setElementVisibleWithAlias(aliasMenu, elementVisible);
            if( targetShellSubView.getNotificationBar() != null ){
                targetShellSubView.getNotificationBar().refreshDisplay(false);
            }
            if( targetShellSubView.getActionMenu() != null ){
                targetShellSubView.getActionMenu().refreshDisplay(false);
            }

            if( this.mainView.getToolsView() != null ){
                this.mainView.getToolsView().reloadData();
            }
        }
    }

	/**
	 * Stores the notification text on the element with this code, then refreshes that element and
	 * reloads the tools view.
	 */
	public void shellNodeSetElementNotificationByCode(SwingShellSubView targetShellSubView, String elementCode, String elementNotification){
		if( targetShellSubView == null ){
			targetShellSubView = this.mainView.getCurrentView();
		}
		if( targetShellSubView != null ){
			targetShellSubView.getShellNode().getShellElementCollection().setElementNotificationWithCode(elementCode, elementNotification);
			if( targetShellSubView.getActionMenu() != null ){
				targetShellSubView.getActionMenu().refreshElementWithCode(elementCode);
			}
			if( targetShellSubView.getNotificationBar() != null ){
				targetShellSubView.getNotificationBar().refreshElementWithCode(elementCode);
			}

			if( this.mainView.getToolsView() != null ){
				this.mainView.getToolsView().reloadData();
			}
		}
	}

	/**
	 * Alias variant of the notification update.
	 */
	public void shellNodeSetElementNotificationByAlias(SwingShellSubView targetShellSubView, String aliasMenu, String elementNotification){
		if( targetShellSubView == null ){
			targetShellSubView = this.mainView.getCurrentView();
		}
		if( targetShellSubView != null ){
			targetShellSubView.getShellNode().getShellElementCollection().setElementNotificationWithAlias(aliasMenu, elementNotification);
			if( targetShellSubView.getActionMenu() != null ){
				targetShellSubView.getActionMenu().refreshElementWithAlias(aliasMenu);
			}
			if( targetShellSubView.getNotificationBar() != null ){
				targetShellSubView.getNotificationBar().refreshElementWithAlias(aliasMenu);
			}

			if( this.mainView.getToolsView() != null ){
				this.mainView.getToolsView().reloadData();
			}
		}
	}

    /**
     * Does nothing while no main view has been set; progression is passed through unchanged.
     */
    public void shellMainViewShowWaitingMessage(String messageToShow, int progression){
        if(this.mainView != null){
            this.mainView.showWaitingMessage(messageToShow, progression);
        }
    }
    
    /**
     * After asking the main view to hide the message, the calling thread pauses about 100 ms; an
     * interruption ends the pause early and is not passed on.
     */
    public void shellMainViewHideWaitingMessage(){
        if(this.mainView != null){
            this.mainView.hideWaitingMessage();
            try { Thread.sleep(100); } catch (InterruptedException e) { e.getMessage(); }
        }
    }
    
	/**
	 * Has to be called before any open*, goToHome, closeCurrentView, uniSearch* or shellNode*
	 * method, because those dereference mainView.
	 */
	public void setShellMainView(SwingShellMainView shellMainView){
        this.mainView = shellMainView;
    }
 
	public SwingAppliData getAppliData(){
		return appliData;
	}

	public SwingShellVariable getVariables(){
		return variables;
	}

	public SwingShellMainView getShellMainView(){
		return this.mainView;
	}

	public SwingShellPopoverManager getPopoverManager(){
		return popoverManager;
	}

    /**
     * Prefers the script manager of the current view and falls back to the shell-level one when
     * there is no main view, no current view or no manager on it.
     */
    public SwingShellScriptManager getScriptManager(){
        if( this.mainView != null && this.mainView.getCurrentView() != null && this.mainView.getCurrentView().getScriptManager() != null ){
            return this.mainView.getCurrentView().getScriptManager();
        }
        else{
            return scriptManager;
        }
    }

    /**
     * Tree ID from the last row loadTreeWithCode fetched; null until a row has been loaded.
     */
    public String getFormarbo_ID() {
        return formarbo_ID;
    }

    public String getTreeLabel() {
        return treeLabel;
    }

    public String getRootFormnoeud_ID() {
        return rootFormnoeud_ID;
    }

    public String getFormtheme_ID() {
        return formtheme_ID;
    }

    /**
     * false until a tree row has been loaded.
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * May be null even after loading, when the root is a node or the configured ID was not valid.
     */
    public String getRootFormfunction_ID() {
        return rootFormfunction_ID;
    }
    
    /**
     * The orientation string as stored in the tree row or XML model, or null when none is set.
     */
    public String getForcedOrientation(){
        return forcedOrientation;
    }

    public SwingDebug getDebug(){
        return debug;
    }

	/**
	 * false unless the loaded tree row or its XML model asks for the navigation bar to be hidden.
	 */
	public boolean hideNavigationBar(){return hideNavigationBar;}
}
