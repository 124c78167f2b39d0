/*
 * Links one table, with an optional SQL filter, to the name of a synchro task. The filter may stay
 * null. Setters store the values as given, except the table name.
 */
package oblaVex.swingSynchro.swingSyncTools;

/**
 * Association d'une table (avec un filtre optionnel) a une tache de synchro
 */
public class SwingSynchroTask{
    private String tableName;
    private String tableFilter;
    private String taskName;

    public String getTableName(){
        return tableName;
    }

    public String getTableFilter(){
        return tableFilter;
    }

    public String getTaskName(){
        return taskName;
    }

    public void setTableName(String sTableName){
        // The name is stored lowercased, so "sw_data_confItem" is returned as "sw_data_confitem".
        // A null argument throws NullPointerException.
        this.tableName = sTableName.toLowerCase();
    }
    public void setTableFilter(String sTableFilter){
        this.tableFilter = sTableFilter;
    }
    public void setTaskName(String sTaskName){
        this.taskName = sTaskName;
    }
}
