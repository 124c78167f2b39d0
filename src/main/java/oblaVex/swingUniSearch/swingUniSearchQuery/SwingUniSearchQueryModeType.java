package oblaVex.swingUniSearch.swingUniSearchQuery;

/// <summary>
/// Define query modes.
/// </summary>
public enum SwingUniSearchQueryModeType
{
    /// <summary>
    ///  A user could access only barcode query search.
    /// </summary>
    BARCODESCANNER,

    /// <summary>
    ///  A user could access only button query search.
    /// </summary>
    BUTTON,

    /// <summary>
    ///  A user could access only calendar query search.
    /// </summary>
    CALENDAR,

    /// <summary>
    ///  Unknown query search.
    /// </summary>
    UNKNOWN,

    /// <summary>
    ///  A user could use simple mode query search.
    /// </summary>
    SIMPLE,

    /// <summary>
    ///  A user could use multi mode query search.
    /// </summary>
    MULTI
}
