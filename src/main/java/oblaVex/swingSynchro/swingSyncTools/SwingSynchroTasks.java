package oblaVex.swingSynchro.swingSyncTools;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.HashSet;

import oblaVex.swingDatabase.SwingDatabase;

/**
 * Chaque table synchronisee est associee a une tache. A chaque fois qu'une table concernee est synchronisee,
 * la tache associee est ajoutee dans l'ensemble des taches.
 * A la fin de la synchro, si l'ensemble est vide, c'est qu'aucune tache ne doit etre realisee
 */
public class SwingSynchroTasks{

    /**
     * Task names. Several tables map to the same task, and the task is still recorded only once.
     */
    public static final String CONF_BASEUSER = "conf_baseuser";
    public static final String CONF_THEME = "conf_theme";
    public static final String CONF_TRANSLATION = "conf_translation";
    public static final String CONF_VARIABLE = "conf_variable";
    public static final String CONF_SHELL = "conf_shell";
    public static final String DIRECTIVE = "directive";
    public static final String DOC_REPORT = "doc_report";
    public static final String SEND_EMAIL = "send_email";
    public static final String APNS = "push_notification";
    public static final String CONFIRM_MSGFLASH = "confirm_msgflash";

    /**
     * A table can appear several times with different filters, such as outbox rows per document
     * type. dictTasks is a set, so repeated tasks collapse.
     */
    private ArrayList<SwingSynchroTask> tableTasks;
    private HashSet<String> dictTasks;

    public SwingSynchroTasks() {
        this.tableTasks = new ArrayList<>();
        this.dictTasks = new HashSet<>();
        this.tableTasksInit();
    }

    private void tableTasksClear() {
        this.tableTasks.clear();
    }

    /**
     * The mapping depends on swingV4, which picks between two sets of table names. The constructor
     * calls this, so the flag must be set before construction.
     */
    private void tableTasksInit() {
        this.tableTasksClear();
        if (SwingMobileApplication.swingV4) {
            this.tableToTask("sw_data_variable", null, CONF_VARIABLE);
            this.tableToTask("sw_data_confThemeControl", null, CONF_THEME);
            this.tableToTask("sw_data_confThemePicture", null, CONF_THEME);

            this.tableToTask("sw_data_confTranslation", null, CONF_TRANSLATION);
            this.tableToTask("sw_data_confItem", null, CONF_SHELL);
            this.tableToTask("sw_data_confNode", null, CONF_SHELL);
            this.tableToTask("sw_data_confTree", null, CONF_SHELL);
            this.tableToTask("sw_data_confFunction", null, CONF_SHELL);
            this.tableToTask("sw_data_confFunctionParam", null, CONF_SHELL);
            this.tableToTask("sw_data_confscript", null, CONF_SHELL);
            this.tableToTask("sw_data_baseOutbox", "documentType = 'docreport'", DOC_REPORT);
            this.tableToTask("sw_data_baseOutbox", "documentType = 'sendemail'", SEND_EMAIL);
            this.tableToTask("sw_data_baseOutbox", "documentType = 'apns'", APNS);
            this.tableToTask("sw_data_flashmessage", null, CONFIRM_MSGFLASH);
            this.tableToTask("sw_data_baseUser", null, CONF_SHELL);
            this.tableToTask("sw_data_baseUserTree", null, CONF_SHELL);
            this.tableToTask("sw_data_confTheme", null, CONF_THEME);
            this.tableToTask("sw_data_confHiddenField", null, CONF_SHELL);
            this.tableToTask("sw_data_confControl", null, CONF_SHELL);
            this.tableToTask("sw_data_confScriptControl", null, CONF_SHELL);
            this.tableToTask("sw_data_confDisplay", null, CONF_SHELL);
            this.tableToTask("sw_data_confModel", null, CONF_SHELL);
            this.tableToTask("sw_data_confTab", null, CONF_SHELL);
        } else {
            this.tableToTask("sw_data_directive", null, DIRECTIVE);
            this.tableToTask("sw_data_variable", null, CONF_VARIABLE);
            this.tableToTask("sw_data_formthemecontrole", null, CONF_THEME);
            this.tableToTask("sw_data_formthemeimage", null, CONF_THEME);
            this.tableToTask("sw_data_formtraduction", null, CONF_TRANSLATION);
            this.tableToTask("sw_data_formelement", null, CONF_SHELL);
            this.tableToTask("sw_data_formnoeud", null, CONF_SHELL);
            this.tableToTask("sw_data_formarbo", null, CONF_SHELL);
            this.tableToTask("sw_data_formfonction", null, CONF_SHELL);
            this.tableToTask("sw_data_formfonctionparam", null, CONF_SHELL);
            this.tableToTask("sw_data_formscript", null, CONF_SHELL);
            this.tableToTask("sw_data_boitedenvoi", "type = 'docreport'", DOC_REPORT);
            this.tableToTask("sw_data_boitedenvoi", "type = 'sendemail'", SEND_EMAIL);
            this.tableToTask("sw_data_boitedenvoi", "type = 'apns'", APNS);
            this.tableToTask("sw_data_msgflash", null, CONFIRM_MSGFLASH);
            this.tableToTask("sw_data_representant", null, CONF_SHELL);
            this.tableToTask("sw_data_structurecom", null, CONF_SHELL);
            this.tableToTask("sw_data_formtheme", null, CONF_THEME);
            this.tableToTask("sw_data_formchampcache", null, CONF_SHELL);
            this.tableToTask("sw_data_formcontrole", null, CONF_SHELL);
            this.tableToTask("sw_data_formcontrolescript", null, CONF_SHELL);
            this.tableToTask("sw_data_formecran", null, CONF_SHELL);
            this.tableToTask("sw_data_formmodele", null, CONF_SHELL);
            this.tableToTask("sw_data_formonglet", null, CONF_SHELL);
        }
    }

    /**
     * Ajout d'une entree dans la table tableTasks
     * @param sTableName nom de la table
     * @param sTableFilter filtre appliqué sur la table
     * @param sTaskName nom de la tâche
     */
    private void tableToTask(String sTableName, String sTableFilter, String sTaskName){
        SwingSynchroTask synchroTask = new SwingSynchroTask();
        synchroTask.setTableName(sTableName);
        synchroTask.setTableFilter(sTableFilter);
        synchroTask.setTaskName(sTaskName);
        this.tableTasks.add(synchroTask);
    }

    /**
     * Vérifie si la table contient des documents à envoyer, auquel cas, on ajoute potentiellement la tache associée à la liste des tâches à réaliser
     * @param sTableName nom de la table
     * @param dbSwingDatabase connection vers la db
     * @return true si une tache est ajoutee dans la liste des taches
     */
    public boolean checkTableTask(String sTableName, SwingDatabase dbSwingDatabase) {
        boolean isTaskAdded = false;
        String sValue;
        // Every matching entry is checked, so one table can add several tasks. For example, an
        // outbox holding both emails and reports adds both.
        for (SwingSynchroTask synchroTask : this.tableTasks) {
            boolean bCheck = false;
            if (synchroTask.getTableName().equalsIgnoreCase(sTableName)) {
                // A filtered entry fires only when at least one row still flagged for synchro
                // matches the filter. The flag column is syncStatus on V4 and aSynchroniser
                // otherwise. The filter text goes into the SQL as is.
                if (synchroTask.getTableFilter() != null) {
                    if (SwingMobileApplication.swingV4) {
                        sValue = dbSwingDatabase.executeScalarQueryWithString(String.format("SELECT COUNT(*) FROM %s WHERE syncStatus = 1 AND (%s)", synchroTask.getTableName(), synchroTask.getTableFilter()));
                    } else {
                        sValue = dbSwingDatabase.executeScalarQueryWithString(String.format("SELECT COUNT(*) FROM %s WHERE aSynchroniser = 1 AND (%s)", synchroTask.getTableName(), synchroTask.getTableFilter()));
                    }
                    // A null result or a zero count adds no task. A non-numeric result throws
                    // NumberFormatException.
                    bCheck = (sValue != null && Integer.parseInt(sValue) > 0);
                }else{
                    // An unfiltered entry adds its task every time the table is synchronized.
                    bCheck = true;
                }
            }
            if(bCheck){
                this.taskAdd(synchroTask.getTaskName());
                isTaskAdded = true;
            }
        }
        return isTaskAdded;
    }

    /**
     * Nombre de taches
     * @return size of the dictionary
     */
    public int tasksCount(){
        return this.dictTasks.size();
    }


    /**
     * Get une tache à partir de son index
     * @param iKey index de la tache
     * @return la tache correspondante à l'index
     */
    public String taskAtIndex(int iKey){
        // The order comes from HashSet iteration and is unspecified, so an index only holds while
        // the set is unchanged. An out-of-range iKey throws ArrayIndexOutOfBoundsException.
        String[] array = new String[tasksCount()];
        return dictTasks.toArray(array)[iKey];
    }

    /**
     * Add a task to the dictionary
     * @param sTaskName the task
     */
    private void taskAdd(String sTaskName) {
        // Adding a name already present has no effect.
        this.dictTasks.add(sTaskName);
    }
}
