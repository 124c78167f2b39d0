package oblaVex.swingUniSearch.swingUniSearchIObj;

import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchSelect;

public class SwingUniSearchISelectResultItemWithIndex
{
    /// <summary>
    /// Index of the result item to select.
    /// </summary>
    private int index;

    /// <summary>
    /// Select, deselect or toggle the item.
    /// </summary>
    private SwingUniSearchSelect mustSelect;

    /// <summary>
    /// Result of the selection (set on the UI thread).
    /// </summary>
    private boolean success;

    /// <summary>
    /// Index of the result item to select.
    /// </summary>
    public int getIndex() { return index; }
    public void setIndex(int value) { index = value; }

    /// <summary>
    /// Select, deselect or toggle the item.
    /// </summary>
    public SwingUniSearchSelect getMustSelect() { return mustSelect; }
    public void setMustSelect(SwingUniSearchSelect value) { mustSelect = value; }

    /// <summary>
    /// Result of the selection (set on the UI thread).
    /// </summary>
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean value) { success = value; }
}
