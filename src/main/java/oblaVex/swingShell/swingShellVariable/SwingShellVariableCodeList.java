/*
 * Holds every instance of one variable code in insertion order, with the newest last; each search
 * scans from the end, so the most recent match wins. add, update and addUpdate share one private
 * routine that first finds an existing instance in the requested scope and then, according to two
 * flags, updates it or appends a new one. Single deletes remove one instance found by a search,
 * while the deleteAllVariables forms sweep the whole list.
 */
package oblaVex.swingShell.swingShellVariable;

import android.view.View;

import java.util.ArrayList;

import oblaVex.swingShell.swingShellEnvironment.SwingShellEnvironmentItem;

public class SwingShellVariableCodeList {
    /**
     * Copied into each new item; it keeps the case used when the list was created.
     */
    private String variableCode;
    private ArrayList<SwingShellVariableItem> variableArray;

    public SwingShellVariableCodeList(String variableCode) {
        this.variableArray = new ArrayList<SwingShellVariableItem>();
        this.variableCode = variableCode;
    }

    public boolean addVariable(String variableValue, String variableGroup, SwingShellEnvironmentItem envItem,
                               int creationOrder, String authorName, View attachedView)
    {
        // Add only: returns false when an instance already exists in the requested scope.
        return addUpdateVariable(variableValue, variableGroup, envItem, creationOrder, authorName, attachedView, true, false);
    }

    public boolean updateVariable(String variableValue, String variableGroup,
                                  SwingShellEnvironmentItem envItem, String authorName,
                                  View attachedView)
    {
        // Update only: the creationOrder of 0 is never used, because no item is created.
        return addUpdateVariable(variableValue, variableGroup, envItem, 0, authorName, attachedView, false, true);
    }

    public boolean addUpdateVariable(String variableValue, String variableGroup,
                                     SwingShellEnvironmentItem envItem,
                                     int creationOrder, String authorName, View attachedView)
    {
        return addUpdateVariable(variableValue, variableGroup, envItem, creationOrder, authorName, attachedView, true, true);
    }

    /**
     * Removes the newest instance; on an empty list the index is -1 and the call returns false.
     */
    public boolean deleteVariable() {
        return deleteVariable(variableArray.size() - 1);
    }

    public boolean deleteVariable(View attachedView) {
        return deleteVariable(getVariableIndex(attachedView));
    }

    public boolean deleteVariable(String variableGroup) {
        return deleteVariable(getVariableGroup(variableGroup));
    }

    public boolean deleteVariable(SwingShellEnvironmentItem envItem, String variableGroup) {
        return deleteVariable(getVariableIndex(envItem, variableGroup));
    }

    public void deleteAllVariables(ArrayList<String> excludeGroupArray) {
        SwingShellVariableItem varItem;
        // Walking backwards keeps the indexes still to be visited valid after each removal. A null
        // exclusion list removes everything.
        for (int idx = variableArray.size() - 1; idx >= 0; idx--) {
            varItem = variableArray.get(idx);
            if (varItem.getVariableGroup() == null || excludeGroupArray == null || !excludeGroupArray.contains(varItem.getVariableGroup())) {
                deleteVariable(idx);
            }
        }
    }

    public void deleteAllVariables(SwingShellEnvironmentItem envItem) {
        // Compared by reference, so a null envItem removes every instance created without an
        // environment.
        for (int idx = variableArray.size() - 1; idx >= 0; idx--) {
            if (variableArray.get(idx).getEnvItem() == envItem)
                deleteVariable(idx);
        }
    }

    public SwingShellVariableItem getVariable() {
        SwingShellVariableItem varItem = null;
        if (variableArray.size() > 0) {
            varItem = variableArray.get(variableArray.size() - 1);
        }

        return varItem;
    }

    public SwingShellVariableItem getVariable(View attachedView) {
        SwingShellVariableItem varItem = null;
        int varIdx = getVariableIndex(attachedView);

        if (varIdx > -1)
            varItem = variableArray.get(varIdx);

        return varItem;
    }

    public SwingShellVariableItem getVariable(String variableGroup) {
        SwingShellVariableItem varItem = null;
        int varIdx = getVariableGroup(variableGroup);

        if (varIdx > -1)
            varItem = variableArray.get(varIdx);

        return varItem;
    }

    public SwingShellVariableItem getVariable(SwingShellEnvironmentItem envItem, String variableGroup) {
        SwingShellVariableItem varItem = null;
        int varIdx = getVariableIndex(envItem, variableGroup);

        if (varIdx > -1)
            varItem = variableArray.get(varIdx);

        return varItem;
    }

    /**
     * Scope precedence is the env item (which also needs a matching non-null group), then a
     * non-empty group, otherwise the view. For example, adding group "A" when an item with group
     * "a" exists finds that item: add returns false, while addUpdate overwrites its value. An
     * update keeps the item's original scope and creationOrder.
     */
    private boolean addUpdateVariable(String variableValue, String variableGroup, SwingShellEnvironmentItem envItem,
                                      int creationOrder, String authorName, View attachedView, boolean canAdd, boolean canUpdate)
    {
        SwingShellVariableItem varItem;
        boolean isProcessed = false;

        if (envItem != null) {
            varItem = getVariable(envItem, variableGroup);
        } else if (variableGroup != null && variableGroup.length() > 0) {
            varItem = getVariable(variableGroup);
        } else {
            varItem = getVariable(attachedView);

        }

        if (varItem != null && canUpdate) {
            isProcessed = true;
            varItem.updateWithValue(variableValue, authorName);
        } else if (varItem == null && canAdd) {
            isProcessed = true;
            varItem = new SwingShellVariableItem(variableCode, variableValue, variableGroup, envItem, creationOrder, authorName, attachedView);
            variableArray.add(varItem);
        }

        return isProcessed;
    }

    /**
     * The bounds check makes the -1 returned by a failed search a no-op that returns false.
     */
    private boolean deleteVariable(int idx) {
        boolean isProcessed = false;
        if (idx > -1 && variableArray.size() > idx) {
            isProcessed = true;
            variableArray.remove(idx);
        }

        return isProcessed;
    }

    /**
     * Matches only on view identity and ignores group and environment. A null view therefore
     * matches the newest item created without a view, even one that has a group.
     */
    private int getVariableIndex(View attachedView) {
        int varIdx = -1;

        for (int idx = variableArray.size() - 1; idx >= 0; idx--) {
            if (variableArray.get(idx).getAttachedView() == attachedView) {
                varIdx = idx;
                break;
            }
        }

        return varIdx;
    }

    private int getVariableGroup(String variableGroup) {
        int varIdx = -1;
        SwingShellVariableItem varItem;
        for (int idx = variableArray.size() - 1; idx >= 0; idx--) {
            varItem = variableArray.get(idx);

            // equalsIgnoreCase(null) is false, so a null group never matches and items without a
            // group are skipped.
            if (varItem.getVariableGroup() != null && varItem.getVariableGroup().equalsIgnoreCase(variableGroup)) {
                varIdx = idx;
                break;
            }
        }

        return varIdx;
    }

    private int getVariableIndex(SwingShellEnvironmentItem envItem, String variableGroup) {
        int varIdx = -1;
        SwingShellVariableItem varItem;
        for (int idx = variableArray.size() - 1; idx >= 0; idx--) {
            varItem = variableArray.get(idx);

            // Needs both the same env item reference and a group equal without regard to case, so
            // a null group never matches here.
            if (varItem.getEnvItem() == envItem &&
                    varItem.getVariableGroup() != null && varItem.getVariableGroup().equalsIgnoreCase(variableGroup)) {
                varIdx = idx;
                break;
            }
        }

        return varIdx;
    }

    public String toString() {
        StringBuilder description = new StringBuilder(">> SwingShellVariableCodeList :\n");

        description.append(String.format("variableCode = %s\n", variableCode));
        for (SwingShellVariableItem varItem: variableArray) {
            description.append(varItem.toString());
        }

        return description.toString();
    }
}
