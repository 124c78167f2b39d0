/*
 * Adds three raw byte payloads to the base version record.
 */
package oblaVex.swingOverloads;

public class SwingOverloadVersionModel extends SwingOverloadVersionBaseModel {
    public byte[] sqliteFlatData;

    public byte[] jsonFlatData;

    public byte[] jsonFullData;
}
