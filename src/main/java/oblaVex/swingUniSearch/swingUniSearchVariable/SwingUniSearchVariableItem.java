package oblaVex.swingUniSearch.swingUniSearchVariable;

import oblaVex.swingDataType.SwingStringEx;

/// <summary>
/// SwingUniSearchVariableItem class represents one shell variable written from the selected row.
///
/// The variable is named variableName, or fieldName when variableName is empty. Its value is the
/// row value of fieldName, or translatorDefinition translated against the row when the field is
/// not in the row.
/// </summary>
public class SwingUniSearchVariableItem
{
    /// <summary>
    /// Field of the selected row whose value is written.
    /// </summary>
    private String fieldName;

    /// <summary>
    /// Name of the shell variable (fieldName is used when empty).
    /// </summary>
    private String variableName;

    /// <summary>
    /// Group of the shell variable.
    /// </summary>
    private String groupName;

    /// <summary>
    /// Environment of the shell variable.
    /// </summary>
    private String environmentName;

    /// <summary>
    /// Translator expression used when fieldName is not a row field.
    /// </summary>
    private String translatorDefinition;

    /// <summary>
    /// Field of the selected row whose value is written.
    /// </summary>
    public String getFieldName() { return fieldName; }
    public void setFieldName(String value) { fieldName = value; }

    /// <summary>
    /// Name of the shell variable (fieldName is used when empty).
    /// </summary>
    public String getVariableName() { return variableName; }
    public void setVariableName(String value) { variableName = value; }

    /// <summary>
    /// Group of the shell variable.
    /// </summary>
    public String getGroupName() { return groupName; }
    public void setGroupName(String value) { groupName = value; }

    /// <summary>
    /// Environment of the shell variable.
    /// </summary>
    public String getEnvironmentName() { return environmentName; }
    public void setEnvironmentName(String value) { environmentName = value; }

    /// <summary>
    /// Translator expression used when fieldName is not a row field.
    /// </summary>
    public String getTranslatorDefinition() { return translatorDefinition; }
    public void setTranslatorDefinition(String value) { translatorDefinition = value; }

    /// <summary>
    /// Initialize a new instance of SwingUniSearchVariableItem class.
    /// </summary>
    public SwingUniSearchVariableItem()
    {
    }

    /// <summary>
    /// Return the variable item description.
    /// </summary>
    /// <returns>Variable item description.</returns>
    public String getDescription()
    {
        SwingStringEx descBuilder = new SwingStringEx(">> SwingUniSearchVariableItem :\n");
        descBuilder.innerAppend("fieldName = " + this.fieldName + "\n");
        descBuilder.innerAppend("variableName = " + this.variableName + "\n");
        descBuilder.innerAppend("groupName = " + this.groupName + "\n");
        descBuilder.innerAppend("environmentName = " + this.environmentName + "\n");
        descBuilder.innerAppend("translatorDefinition = " + this.translatorDefinition + "\n");

        return descBuilder.getText().toString();
    }

    /// <summary>
    /// Return the variable item description (used by the logs).
    /// </summary>
    @Override
    public String toString()
    {
        return getDescription();
    }
}
