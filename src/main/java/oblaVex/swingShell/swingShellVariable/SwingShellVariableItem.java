/*
 * Holds one stored value of a variable together with its scope (group, environment item and
 * attached view), its creation order and who changed it and when. Scope and creation fields are
 * fixed in the constructor. Only updateWithValue changes the value, and it stamps the modification
 * time and author.
 */
package oblaVex.swingShell.swingShellVariable;

import android.view.View;

import java.util.Date;

import oblaVex.swingShell.swingShellEnvironment.SwingShellEnvironmentItem;

public class SwingShellVariableItem {
    private String variableCode, variableValue, variableGroup;
    private SwingShellEnvironmentItem envItem;
    private int creationOrder;
    private Date creationDate, lastModificationDate;
    private String creatorName, lastModificatorName;
    private View attachedView;

    public SwingShellVariableItem(String variableCode, String variableValue, String variableGroup,
                                  SwingShellEnvironmentItem envItem,
                                  int creationOrder, String creatorName, View attachedView)
    {
        this.variableCode = variableCode;
        this.variableValue = variableValue;
        this.variableGroup = variableGroup;
        this.envItem = envItem;
        this.creationOrder = creationOrder;
        // Taken from the system clock when the item is built; it is never changed afterwards.
        this.creationDate = new Date();
        this.creatorName = creatorName;
        this.attachedView = attachedView;
    }

    /**
     * lastModificationDate and lastModificatorName stay null until the first update; the creator
     * fields are left unchanged.
     */
    public void updateWithValue(String variableValue, String authorName) {
        this.variableValue = variableValue;
        this.lastModificationDate = new Date();
        this.lastModificatorName = authorName;
    }

    public String getVariableCode() {
        return variableCode;
    }

    public String getVariableValue() {
        return variableValue;
    }

    public String getVariableGroup() {
        return variableGroup;
    }

    public int getCreationOrder() {
        return creationOrder;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public String getLastModificatorName() {
        return lastModificatorName;
    }

    public View getAttachedView() {
        return attachedView;
    }

    public SwingShellEnvironmentItem getEnvItem() {
        return envItem;
    }

    /**
     * Unset fields such as a never-updated modification date print as "null" through %s.
     */
    public String toString() {
        StringBuilder description = new StringBuilder(">> SwingShellVariableItem :\n");

        description.append(String.format("variableCode = %s\n", variableCode));
        description.append(String.format("variableValue = %s\n", variableValue));
        description.append(String.format("variableGroup = %s\n", variableGroup));
        description.append(String.format("envItem = %s\n", envItem));
        description.append(String.format("creationOrder = %d\n", creationOrder));
        description.append(String.format("creationDate = %s\n", creationDate));
        description.append(String.format("creatorName = %s\n", creatorName));
        description.append(String.format("lastModificationDate = %s\n", lastModificationDate));
        description.append(String.format("lastModificatorName = %s\n", lastModificatorName));
        description.append(String.format("attachedView = %s\n", attachedView));

        return description.toString();
    }
}
