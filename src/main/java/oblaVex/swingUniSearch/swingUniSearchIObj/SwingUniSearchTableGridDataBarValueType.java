package oblaVex.swingUniSearch.swingUniSearchIObj;

/// <summary>
///  Indicate the kind of value to be used to calculate the databar length (for DataBar (lower, upper) columns style).
/// </summary>
public enum SwingUniSearchTableGridDataBarValueType
{
    /// <summary>
    /// Indicate that the value used to calculate the databar length is determined automatically.
    /// </summary>
    Automatic,

    /// <summary>
    /// Indicate that the lower row value will be used to calculate the databar length.
    /// </summary>
    LowerValue,

    /// <summary>
    /// Indicate that the upper row value will be used to calculate the databar length.
    /// </summary>
    UpperValue,

    /// <summary>
    /// Indicate that a value specified by client will be used to calculate the databar length.
    /// </summary>
    Number
}
