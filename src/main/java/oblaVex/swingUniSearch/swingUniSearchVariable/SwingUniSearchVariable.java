package oblaVex.swingUniSearch.swingUniSearchVariable;

import java.util.ArrayList;

import oblaVex.swingDataType.SwingStringEx;

/// <summary>
/// SwingUniSearchVariable class represents the variable part of a unisearch: the shell variables
/// updated from the selected row.
/// </summary>
public class SwingUniSearchVariable
{
    /// <summary>
    /// Last version of the data model.
    /// </summary>
    private int modelVersion;

    /// <summary>
    /// List of variable items.
    /// </summary>
    private ArrayList<SwingUniSearchVariableItem> variableItems;

    /// <summary>
    /// Last version of the data model.
    /// </summary>
    public int getModelVersion() { return modelVersion; }
    public void setModelVersion(int value) { modelVersion = value; }

    /// <summary>
    /// List of variable items.
    /// </summary>
    public ArrayList<SwingUniSearchVariableItem> getVariableItems() { return variableItems; }

    /// <summary>
    /// Initialize a new instance of SwingUniSearchVariable class.
    /// </summary>
    public SwingUniSearchVariable()
    {
        this.variableItems = new ArrayList<>();
    }

    /// <summary>
    /// Add a variable item to the current variable model.
    /// </summary>
    /// <param name="item">[I] - Variable item to add.</param>
    public void addVariableItemToVariable(SwingUniSearchVariableItem item)
    {
        this.variableItems.add(item);
    }

    /// <summary>
    /// Return the variable model description.
    /// </summary>
    /// <returns>Variable model description.</returns>
    public String getDescription()
    {
        SwingStringEx descBuilder = new SwingStringEx(">> SwingUniSearchVariable :\n");
        descBuilder.innerAppend("modelVersion = " + this.modelVersion + "\n");

        for (SwingUniSearchVariableItem item : this.variableItems)
            descBuilder.innerAppend(item.getDescription());

        return descBuilder.getText().toString();
    }
}
