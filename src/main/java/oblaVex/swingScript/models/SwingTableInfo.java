/*
 * Holds a single schema column name, set in the constructor.
 */
package oblaVex.swingScript.models;

public class SwingTableInfo {
    String schemaColumn;

    public SwingTableInfo(String schemaColumn) {
        this.schemaColumn = schemaColumn;
    }
}
