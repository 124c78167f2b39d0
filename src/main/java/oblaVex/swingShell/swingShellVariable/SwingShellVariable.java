/*
 * Stores named shell variables keyed by code without regard to case, where each code maps to a
 * SwingShellVariableCodeList holding that code's instances. An instance is scoped by a named
 * environment (resolved to its top SwingShellEnvironmentItem), a group name or an attached view.
 * The short overloads all pass nulls into the full-argument get, add, update, addUpdate and delete
 * methods. The class registers itself as listener of its own SwingShellEnvironment, so that an
 * environment item about to be deleted first has every variable bound to it removed.
 */
package oblaVex.swingShell.swingShellVariable;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oblaVex.swingShell.swingShellEnvironment.SwingShellEnvironment;
import oblaVex.swingShell.swingShellEnvironment.SwingShellEnvironmentInterface;
import oblaVex.swingShell.swingShellEnvironment.SwingShellEnvironmentItem;

public class SwingShellVariable implements SwingShellEnvironmentInterface {
    /**
     * Keys are lowercased on put and the TreeMap also compares without case, so "Foo" and "FOO"
     * share one code list; that list keeps the spelling passed the first time.
     */
    private Map<String, SwingShellVariableCodeList> variablesDict;
    /**
     * Starts at 1 and is incremented on every add or addUpdate call that reaches a code list, even
     * when that call adds nothing, so stored orders increase but can have gaps.
     */
    private int creationOrder;
    private SwingShellEnvironment environments;

    public SwingShellVariable() {
        creationOrder = 1;
        variablesDict = new TreeMap<String, SwingShellVariableCodeList>(String.CASE_INSENSITIVE_ORDER);
        environments = new SwingShellEnvironment();
        // This registration is what routes environmentItemWillDelete back here; without it,
        // deleting an environment would leave its variables in the code lists.
        environments.setListener(this);
    }

    public String getVariable(String variableCode) {
        return getVariable(variableCode, null, null, null);
    }

    public String getVariable(String variableCode, String variableGroup) {
        return getVariable(variableCode, variableGroup, null, null);
    }

    public String getVariable(String variableCode, View attachedView) {
        return getVariable(variableCode, null, null, attachedView);
    }

    /**
     * Scope precedence is a non-empty envName, then a non-empty group, then the attached view,
     * otherwise the newest instance of the code. For example getVariable("x", "g", "env", v)
     * ignores v and looks only for an instance with group "g" bound to env's top item. Returns
     * null when the code is unknown, when the environment name has no top item, or when nothing
     * matches. variableCode must be non-null because it is lowercased.
     */
    public String getVariable(String variableCode, String variableGroup, String envName, View attachedView) {
        SwingShellEnvironmentItem topEnvironment;
        String variableValue = null;

        SwingShellVariableCodeList varCodeList = variablesDict.get(variableCode.toLowerCase());

        if (varCodeList != null) {
            SwingShellVariableItem varItem;
            if (envName != null && envName.length() > 0) {
                if ((topEnvironment = environments.getTopEnvironment(envName)) != null)
                    varItem = varCodeList.getVariable(topEnvironment, variableGroup);
                else
                    varItem = null;
            } else if (variableGroup != null && variableGroup.length() > 0) {
                varItem = varCodeList.getVariable(variableGroup);
            } else if (attachedView != null) {
                varItem = varCodeList.getVariable(attachedView);
            } else {
                varItem = varCodeList.getVariable();
            }

            if (varItem != null)
                variableValue = varItem.getVariableValue();
        }

        return variableValue;
    }

    public boolean addVariable(String variableCode, String variableValue, String authorName, View attachedView) {
        return addVariable(variableCode, variableValue, null, null, authorName, attachedView);
    }

    public boolean addVariable(String variableCode, String variableValue, String variableGroup, String authorName, View attachedView) {
        return addVariable(variableCode, variableValue, variableGroup, null, authorName, attachedView);
    }

    public boolean addVariable(String variableCode, String variableValue, String variableGroup,
                               String envName, String authorName, View attachedView) {
        // The lookup key is lowercased, so the case of the caller's spelling does not matter.
        SwingShellVariableCodeList varCodeList = variablesDict.get(variableCode.toLowerCase());
        SwingShellEnvironmentItem envItem, topEnvironment;
        boolean isSuccess;

        // The code list is created before the environment check, so a failed add can still leave
        // an empty list in the map.
        if (varCodeList == null) {
            varCodeList = new SwingShellVariableCodeList(variableCode);
            variablesDict.put(variableCode.toLowerCase(), varCodeList);
        }

        // A null envName means no environment, but any non-null name, even an empty one, must
        // resolve to a top environment. Otherwise the call returns false and the counter is not
        // advanced.
        topEnvironment = (envName != null) ? environments.getTopEnvironment(envName) : null;
        envItem = topEnvironment;
        isSuccess = (envName == null || envItem != null) ?
                varCodeList.addVariable(variableValue, variableGroup, envItem, creationOrder++, authorName, attachedView) :
                false;

        return isSuccess;
    }

    public boolean updateVariable(String variableCode, String variableValue, String authorName, View attachedView) {
        return updateVariable(variableCode, variableValue, null, null, authorName, attachedView);
    }

    public boolean updateVariable(String variableCode, String variableValue, String variableGroup, String authorName, View attachedView) {
        return updateVariable(variableCode, variableValue, variableGroup, null, authorName, attachedView);
    }

    public boolean updateVariable(String variableCode, String variableValue, String variableGroup,
                                  String envName, String authorName, View attachedView) {
        // Unlike add, update never creates a code list, so an unknown code returns false.
        SwingShellVariableCodeList varCodeList = variablesDict.get(variableCode.toLowerCase());
        SwingShellEnvironmentItem envItem, topEnvironment;
        boolean isSuccess = false;

        if (varCodeList != null) {
            topEnvironment = null;
            // An empty envName counts as no environment here, unlike in the add method above.
            if (envName != null && !envName.isEmpty())
                topEnvironment = environments.getTopEnvironment(envName);
            envItem = topEnvironment;
            isSuccess = (envName == null || envName.isEmpty() || envItem != null) ?
                    varCodeList.updateVariable(variableValue, variableGroup, envItem, authorName, attachedView) :
                    false;
        }

        return isSuccess;
    }

    public boolean addUpdateVariable(String variableCode, String variableValue, String authorName, View attachedView) {
        return addUpdateVariable(variableCode, variableValue, null, null, authorName, attachedView);
    }

    public boolean addUpdateVariable(String variableCode, String variableValue, String variableGroup, String authorName, View attachedView) {
        return addUpdateVariable(variableCode, variableValue, variableGroup, null, authorName, attachedView);
    }

    /**
     * Creates the code list if needed. It then updates the instance matching the scope or appends
     * a new one, and creationOrder is consumed in both cases.
     */
    public boolean addUpdateVariable(String variableCode, String variableValue, String variableGroup,
                                     String envName, String authorName, View attachedView) {
        SwingShellVariableCodeList varCodeList = variablesDict.get(variableCode.toLowerCase());
        SwingShellEnvironmentItem envItem, topEnvironment;
        boolean isSuccess = false;

        if (varCodeList == null) {
            varCodeList = new SwingShellVariableCodeList(variableCode);
            variablesDict.put(variableCode.toLowerCase(), varCodeList);
        }

        // Empty and null envName both mean no environment; a named environment without a top item
        // makes the call fail.
        topEnvironment = (envName != null && !envName.isEmpty()) ? environments.getTopEnvironment(envName) : null;
        envItem = topEnvironment;
        isSuccess = (envName == null || envName.isEmpty() || envItem != null) ?
                varCodeList.addUpdateVariable(variableValue, variableGroup, envItem, creationOrder++, authorName, attachedView) :
                false;

        return isSuccess;
    }

    public boolean deleteVariable(String variableCode) {
        return deleteVariable(variableCode, null, null, null);
    }

    public boolean deleteVariable(String variableCode, View attachedView) {
        return deleteVariable(variableCode, null, null, attachedView);
    }

    public boolean deleteVariable(String variableCode, String variableGroup, View attachedView) {
        return deleteVariable(variableCode, variableGroup, null, attachedView);
    }

    /**
     * Removes only the newest instance in the chosen scope. Precedence is a non-empty envName,
     * then any non-null group (an empty group still counts here, unlike in getVariable), then the
     * view, otherwise the newest instance. Returns false if the code is unknown or nothing
     * matches.
     */
    public boolean deleteVariable(String variableCode, String variableGroup, String envName, View attachedView) {
        SwingShellVariableCodeList varCodeList = variablesDict.get(variableCode.toLowerCase());
        SwingShellEnvironmentItem topEnvironment;
        boolean isSuccess = false;

        if (varCodeList != null) {
            if (envName != null && envName.length() > 0) {
                if ((topEnvironment = environments.getTopEnvironment(envName)) != null)
                    isSuccess = varCodeList.deleteVariable(topEnvironment, variableGroup);
            } else if (variableGroup != null) {
                isSuccess = varCodeList.deleteVariable(variableGroup);
            } else if (attachedView != null) {
                isSuccess = varCodeList.deleteVariable(attachedView);
            } else {
                isSuccess = varCodeList.deleteVariable();
            }
        }

        return isSuccess;
    }

    /**
     * For each code this removes at most one instance, the newest one attached to the view. Code
     * lists left empty stay in the map.
     */
    public void deleteAllVariables(View attachedView) {
        Set<String> codeListKeys = variablesDict.keySet();
        for (String key : codeListKeys) {
            variablesDict.get(key).deleteVariable(attachedView);
        }
    }

    /**
     * For each code this removes at most one instance, the newest whose group matches without
     * regard to case.
     */
    public void deleteAllVariables(String variableGroup) {
        Set<String> codeListKeys = variablesDict.keySet();
        for (String key : codeListKeys) {
            variablesDict.get(key).deleteVariable(variableGroup);
        }
    }

    /**
     * With a null envName this removes, per code, the newest instance that has no environment and
     * has a matching group. An unknown environment name returns false without touching anything.
     */
    public boolean deleteAllVariables(String variableGroup, String envName) {
        SwingShellEnvironmentItem envItem, topEnvironment = (envName != null) ? environments.getTopEnvironment(envName) : null;
        boolean isSuccess = true;

        if (envName != null && topEnvironment == null) {
            isSuccess = false;
        } else {
            envItem = topEnvironment;
            Set<String> codeListKeys = variablesDict.keySet();
            for (String key : codeListKeys) {
                variablesDict.get(key).deleteVariable(envItem, variableGroup);
            }
        }

        return isSuccess;
    }

    /**
     * Removes every instance whose group is null or not in the exclusion array; the membership
     * test is case-sensitive, unlike the group lookups. Arrays.asList throws on a null array.
     */
    public void deleteAllVariables(String[] excludeVariableGroups) {
        Set<String> codeListKeys = variablesDict.keySet();
        for (String key : codeListKeys) {
            variablesDict.get(key).deleteAllVariables(new ArrayList<String>(Arrays.asList(excludeVariableGroups)));
        }
    }

    /**
     * Removes every instance of every code bound to exactly this environment item, compared by
     * reference.
     */
    public void deleteAllVariables(SwingShellEnvironmentItem envItem) {
        Set<String> codeListKeys = variablesDict.keySet();
        for (String key : codeListKeys)
            variablesDict.get(key).deleteAllVariables(envItem);
    }

    /**
     * Only the environment is deleted here; its variables are removed through the
     * environmentItemWillDelete callback.
     */
    public boolean delEnvironment(String envName, View attachedView) {
        Log.d("SwingMobile", "[SwingShellVariable]{delEnvironmentWithName} >> SwingShellVariable -> delEnvironmentWithName...");
        return environments.delEnvironment(envName, attachedView);
    }

    /**
     * Called by SwingShellEnvironment before an item is deleted, so bound variables go before
     * their environment does.
     */
    @Override
    public void environmentItemWillDelete(SwingShellEnvironmentItem envItem) {
        deleteAllVariables(envItem);
    }

    /**
     * Any environment this removes for the view also triggers environmentItemWillDelete, which
     * clears its variables.
     */
    public void autoDeleteAllEnvironmentWithAttachedView(View attachedView) {
        environments.autoDeleteAllEnvironments(attachedView);
    }

    /**
     * Code lists appear in the map's case-insensitive sorted key order.
     */
    public String toString() {
        StringBuilder description = new StringBuilder(">> SwingShellVariable :\n");

        Set<String> codeListKeys = variablesDict.keySet();
        for (String key : codeListKeys) {
            description.append(variablesDict.get(key).toString());
        }

        return description.toString();
    }

    public SwingShellEnvironment getEnvironments() {
        return environments;
    }
}
