/*
 * Loads one navigation node of the shell from the configuration database by its id. It reads the
 * node's code, alias, label, menu display type, default item id, and the enter and exit scripts
 * from two joined script rows, then fills its element collection with the child elements. All
 * loading happens in the constructor through loadNodeData, and afterwards the object is read only
 * through its getters. When no row matches the id, the fields keep their defaults and the
 * collection stays empty.
 */
package oblaVex.swingShell.swingShellNode;

import com.elratix.swingmobileengine.SwingMobileApplication;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingMutableBoolean;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;

public class SwingShellNode {

    public enum SwingShellNodeMenuType {
        Mosaic, List;

        /**
         * Maps "list" or "liste" in any case to List, and anything else, including null and empty,
         * to Mosaic. For example, "LISTE" gives List and "grid" gives Mosaic.
         */
        public static SwingShellNodeMenuType stringToConst(String pString) {
            final SwingShellNodeMenuType returnValue;

            if ((pString != null) && (pString.equalsIgnoreCase("list") || pString.equalsIgnoreCase("liste") )) {
                returnValue = SwingShellNodeMenuType.List;
            } else {
                returnValue = SwingShellNodeMenuType.Mosaic;
            }

            return returnValue;
        }
    }

    // Attributes
    private SwingAppliData appliData;
    private SwingDebug debug;
    /**
     * Handed to the collection's load, which sets it to true when any child element is an alarm.
     */
    private SwingMutableBoolean hasNotification;
    private String formnoeud_ID;
    private String nodeCode;
    private String nodeCodeAlias;
    private String nodeLabel;
    private SwingShellNodeMenuType menuDisplayType;
    private String defaultFormelement_ID;
    private String enterScript;
    private String enterScriptCode;
    private String exitScript;
    private String exitScriptCode;
    private boolean executeEnterScriptOnBack;
    /**
     * Created empty in the constructor and filled only when the node row is found.
     */
    private SwingShellElementCollection shellElementCollection;

    public SwingShellNode(String pFormnoeud_ID, SwingAppliData pAppliData) {
        this.formnoeud_ID = pFormnoeud_ID;
        this.appliData = pAppliData;

        SwingMobileApplication swingMobileApp = (SwingMobileApplication)this.appliData.getActivity().getApplicationContext();
        // The debug logger comes from a static accessor on the application class.
        this.debug = SwingMobileApplication.getDebug();
        this.hasNotification = new SwingMutableBoolean();
        // The collection is made without an id, so nothing loads yet. loadNodeData loads it after
        // reading the node row and passes hasNotification, so the alarm flag is filled in the same
        // pass.
        this.shellElementCollection = new SwingShellElementCollection(this.appliData);
        this.loadNodeData();
    }

    private void loadNodeData() {
        StringBuilder sb;
        String query;
        SwingDatabaseQuery swingDatabaseQuery;

        // Both schema versions return the same column aliases, so the reading code below serves
        // either one. The V4 table names are prefixed with the configuration schema name.
        if (SwingMobileApplication.swingV4) {
            sb = new StringBuilder();
            sb.append("SELECT n.codeconfnode AS nodeCode, n.codeAlias AS nodeCodeAlias, n.label AS nodeLabel, n.translationKey AS languageKey, n.typeMenu AS menuDisplayType, ");
            sb.append("n.confitem_ID, so.script AS enterScript, so.CodeConfscript AS enterScriptCode, sc.script AS exitScript, sc.CodeConfscript AS exitScriptCode, ");
            sb.append("n.backscript AS executeEnterScriptOnBack ");
            sb.append("FROM ");
            sb.append(this.appliData.getDatabase().getConfigSchemaName());
            sb.append("sw_data_confNode AS n ");
            // The LEFT JOINs keep the node when it has no open or close script, and the script
            // columns then come back null.
            sb.append("LEFT JOIN ");
            sb.append(this.appliData.getDatabase().getConfigSchemaName());
            sb.append("sw_data_confScript AS so ON so.confscript_ID = n.confScript_ID_open ");
            sb.append("LEFT JOIN ");
            sb.append(this.appliData.getDatabase().getConfigSchemaName());
            sb.append("sw_data_confScript AS sc ON sc.confscript_ID = n.confScript_ID_close ");
            sb.append("WHERE n.confnode_ID = ?");
            query = sb.toString();
        } else {
            sb = new StringBuilder();
            sb.append("SELECT n.codeFormnoeud AS nodeCode, n.codeAlias AS nodeCodeAlias, n.libelle AS nodeLabel, n.cleLangue AS languageKey, ");
            sb.append("n.typeMenu AS menuDisplayType, n.formelement_ID AS confitem_ID, so.script AS enterScript, so.codeFormScript AS enterScriptCode, ");
            sb.append("sc.script AS exitScript, sc.codeFormScript AS exitScriptCode, scriptEntreeRetour AS executeEnterScriptOnBack ");
            sb.append("FROM sw_data_formnoeud AS n ");
            sb.append("LEFT JOIN sw_data_formscript AS so ON so.formscript_ID = n.formscript_ID_Open ");
            sb.append("LEFT JOIN sw_data_formscript AS sc ON sc.formscript_ID = n.formscript_ID_Close ");
            sb.append("WHERE n.formnoeud_ID = ?");
            query = sb.toString();
        }

        // The node id is bound to the single ? placeholder.
        swingDatabaseQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery(query, this.formnoeud_ID);
        // Only one row is fetched. If none exists, the fields stay unset and no elements load.
        if (swingDatabaseQuery.fetchQuery()) {
            this.nodeCode = swingDatabaseQuery.fieldValueAsStringByName("nodeCode");
            this.nodeCodeAlias = swingDatabaseQuery.fieldValueAsStringByName("nodeCodeAlias");
            this.nodeLabel = swingDatabaseQuery.fieldValueAsStringByName("nodeLabel");
            this.enterScript = swingDatabaseQuery.fieldValueAsStringByName("enterScript");
            this.enterScriptCode = swingDatabaseQuery.fieldValueAsStringByName("enterScriptCode");
            this.exitScript = swingDatabaseQuery.fieldValueAsStringByName("exitScript");
            this.exitScriptCode = swingDatabaseQuery.fieldValueAsStringByName("exitScriptCode");
            // The back flag is read with false as its fallback value, and the default item id with
            // an empty string.
            this.executeEnterScriptOnBack = swingDatabaseQuery.fieldValueAsBooleanByName("executeEnterScriptOnBack", false);
            this.defaultFormelement_ID = swingDatabaseQuery.fieldValueAsStringByName("confitem_ID", "");

            // If there is a translation
            if (!swingDatabaseQuery.fieldIsNullByName("languageKey")) {
                SwingLanguage swingLanguage = SwingLanguage.getInstance();
                // A language key takes precedence, so the label read above is replaced by the
                // translated text.
                this.nodeLabel = swingLanguage.getTextWithKey(swingDatabaseQuery.fieldValueAsStringByName("languageKey"));
            }

            // Set only inside this branch, so it stays null when no row is found and toString then
            // prints null.
            this.menuDisplayType = SwingShellNodeMenuType.stringToConst(swingDatabaseQuery.fieldValueAsStringByName("menuDisplayType"));

            // Find all elements for this node
            this.shellElementCollection.loadElements(this.formnoeud_ID, this.hasNotification);

            this.debug.addDebug("Shell", "ShellNode", "loadNodeData", "Node exist : "+this.nodeLabel+", Type = "+ this.menuDisplayType.name(), "", SwingDebugLogLevel.INFORMATION, appliData.getActivity());
        }
        // Closed on both paths, whether the node was found or not.
        swingDatabaseQuery.closeQuery();
    }

    @Override
    public String toString() {
        SwingStringEx stringEx = new SwingStringEx(">> SwingShellNode :\n", 1024*10);

        // Each field goes on its own indented line. The script codes and the element collection
        // are left out.
        stringEx.innerAppend("  " + String.format("formnoeud_ID = %s\n", this.formnoeud_ID));
        stringEx.innerAppend("  " + String.format("nodeCode = %s\n", this.nodeCode));
        stringEx.innerAppend("  " + String.format("nodeCodeAlias = %s\n", this.nodeCodeAlias));
        stringEx.innerAppend("  " + String.format("nodeLabel = %s\n", this.nodeLabel));
        stringEx.innerAppend("  " + String.format("menuDisplayType = %s\n", this.menuDisplayType));
        stringEx.innerAppend("  " + String.format("defaultFormelement_ID = %s\n", this.defaultFormelement_ID));
        stringEx.innerAppend("  " + String.format("enterScript = %s\n", this.enterScript));
        stringEx.innerAppend("  " + String.format("exitScript = %s\n", this.exitScript));
        stringEx.innerAppend("  " + String.format("executeEnterScriptOnBack = %b\n", this.executeEnterScriptOnBack));

        return stringEx.getText().toString();
    }

    public String getFormnoeud_ID() { return this.formnoeud_ID; }
    public String getNodeCode() { return this.nodeCode; }
    public String getNodeCodeAlias() { return this.nodeCodeAlias; }
    public String getNodeLabel() { return this.nodeLabel; }
    public SwingShellNodeMenuType getMenuDisplayType() { return this.menuDisplayType; }
    public String getDefaultFormelement_ID() { return this.defaultFormelement_ID; }
    public String getEnterScript() { return this.enterScript; }
    public String getEnterScriptCode() { return this.enterScriptCode; }
    public String getExitScript() { return this.exitScript; }
    public String getExitScriptCode() { return this.exitScriptCode; }
    public boolean shouldExecuteEnterScriptOnBack() { return this.executeEnterScriptOnBack; }
    public SwingShellElementCollection getShellElementCollection() { return this.shellElementCollection; }
    /**
     * Reflects the flag as left by the last element load.
     */
    public boolean hasNotification() { return this.hasNotification.getValue(); }
}
