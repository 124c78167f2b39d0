package oblaVex.swingUniSearch.swingUniSearchQuery;

import oblaVex.swingDataType.SwingStringEx;

/// <summary>
/// SwingUniSearchQuerySelListItem class represents one fixed entry of a criteria selection list.
/// A non-empty language key overrides the item label when the list is displayed.
/// </summary>
public class SwingUniSearchQuerySelListItem
{
    /// <summary>
    /// Code of the item (value used by the filter).
    /// </summary>
    private String itemCode;

    /// <summary>
    /// Label of the item.
    /// </summary>
    private String itemLabel;

    /// <summary>
    /// Language key corresponding to the item label.
    /// </summary>
    private String languageKey;

    /// <summary>
    /// Code of the item (value used by the filter).
    /// </summary>
    public String getItemCode() { return itemCode; }
    public void setItemCode(String value) { itemCode = value; }

    /// <summary>
    /// Label of the item.
    /// </summary>
    public String getItemLabel() { return itemLabel; }
    public void setItemLabel(String value) { itemLabel = value; }

    /// <summary>
    /// Language key corresponding to the item label.
    /// </summary>
    public String getLanguageKey() { return languageKey; }
    public void setLanguageKey(String value) { languageKey = value; }

    /// <summary>
    /// Initialize a new instance of SwingUniSearchQuerySelListItem class.
    /// </summary>
    public SwingUniSearchQuerySelListItem()
    {
    }

    /// <summary>
    /// Return the selection list item description.
    /// </summary>
    /// <returns>Selection list item description.</returns>
    public String getDescription()
    {
        SwingStringEx descBuilder = new SwingStringEx(">> SwingUniSearchQuerySelListItem :\n");
        descBuilder.innerAppend("itemCode = " + this.itemCode + "\n");
        descBuilder.innerAppend("itemLabel = " + this.itemLabel + "\n");
        descBuilder.innerAppend("languageKey = " + this.languageKey + "\n");

        return descBuilder.getText().toString();
    }
}
