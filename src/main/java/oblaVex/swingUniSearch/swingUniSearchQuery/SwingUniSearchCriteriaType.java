package oblaVex.swingUniSearch.swingUniSearchQuery;

/// <summary>
///  Indicate the criteria type.
/// </summary>
public enum SwingUniSearchCriteriaType
{
    /// <summary>
    ///  Indicate that a field will be used to generate the criteria.
    /// </summary>
    FIELD,

    /// <summary>
    ///  Indicate that a custom query will be used to generate the criteria.
    /// </summary>
    CUSTOM
}
