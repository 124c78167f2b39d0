/*
 * Status marks for a row: unchanged, newly added, or updated.
 */
package oblaVex.swingDataTable;

public enum DataRowStatus
{

    Normal,
    New,
    Updated
}
