/*
 * Holds a single action and a parameter array; addTarget replaces any earlier action, removeTarget
 * clears both, and callMethod runs the action when one is set.
 */
package telroRo;

import java.util.concurrent.Callable;

public class SwingEventManager
{
    private Callable<Object> valueChangeAction;
    private Object[] valueChangeParams;

    public void addTarget(Callable<Object> targetAction)
    {
        valueChangeAction = targetAction;
    }

    public void setParams(Object... params)
    {
        valueChangeParams = params;
    }

    public Object[] getParams()
    {
        return valueChangeParams;
    }

    public void removeTarget()
    {
        valueChangeAction = null;
        valueChangeParams = null;
    }

    /**
     * The stored params are not passed in, since Callable.call takes none; the action must read
     * them through getParams.
     */
    public void callMethod()
    {
        try
        {
            if (valueChangeAction != null)
            {
                valueChangeAction.call();
            }
        }
        catch (Exception e)
        {
            // Exceptions from the action are printed and swallowed, so callers never see them.
            e.printStackTrace();
        }
    }
}
