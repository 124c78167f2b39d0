package oblaVex.swingUniSearch.swingUniSearchIObj;

public class SwingUniSearchIUpdateResultDataRow
{
    /// <summary>
    /// Primary key (string format).
    /// </summary>
    private String primaryKey;

    /// <summary>
    /// Values to be updated.
    /// </summary>
    private String values;

    /// <summary>
    /// Primary key (string format).
    /// </summary>
    public String getPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(String value) { primaryKey = value; }

    /// <summary>
    /// Values to be updated.
    /// </summary>
    public String getValues() { return values; }
    public void setValues(String value) { values = value; }
}
