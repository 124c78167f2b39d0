/*
 * Holds a count for one schema table and column pair, set once in the constructor.
 */
package oblaVex.swingScript.models;

public class SwingDbIdUsed {

    String schemaTable;
    String schemaColumn;
    long count;

    public SwingDbIdUsed(String schemaTable, String schemaColumn, long count) {
        this.schemaTable = schemaTable;
        this.schemaColumn = schemaColumn;
        this.count = count;
    }
}
