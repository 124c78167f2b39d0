package oblaVex.swingShell.swingShellScriptManager;

import swingMain.classes.SwingAppliData;

import oblaVex.swingScript.SwingScript;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;

/**
 * Encapsulates all data required for a single element in the SwingShellScriptManager queue.
 * Referenced data define the targeted <SwingShellElement>, the <SwingShellSubView> on which the
 * SwingScript is running and the ShellScriptManagerItemType that indicates the type of item in
 * the queue.
 * SwingShellScriptManagerItem includes the SwingScript object that is required
 * for the execution.
 */
public class SwingShellScriptManagerItem {
    /**
     * Every reference is set only by a constructor except shellElement, which setShellElement can
     * replace later; the script engine is never rebuilt.
     */
    private SwingShellElement shellElement;
    private SwingShellSubView shellSubView;
    /**
     * Stays null when the item is built with the five-argument constructor.
     */
    private SwingShellSubView targetShellSubView;
    private SwingStudioPlayerView studioPlayerView;
    private SwingShellScriptManagerItemType shellScriptManagerItemType;
    private SwingScript scriptEngine;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean scriptResultAllowViewClosing;
    private boolean needToBeClearOnViewClosing;
    /**
     * Null until setScriptThreadListener is called.
     */
    private SwingScriptThreadListener scriptThreadListener;

    /**
     * SwingShellScriptManagerItem class constructor
     * @param shellElement <SwingShellElement> currently running the SwingScript
     * @param shellSubView <SwingShellSubView> that is running the SwingScript
     * @param itemType <SwingShellScriptManagerItemType> that defines Item type
     */
    public SwingShellScriptManagerItem( SwingShellElement shellElement,
                                        SwingShellSubView shellSubView,
                                        SwingStudioPlayerView studioPlayerView,
                                        SwingShellScriptManagerItemType itemType,
                                        SwingAppliData appliData) {
        // Same as the full constructor, with no target sub-view.
        this(shellElement, shellSubView, studioPlayerView, null, itemType, appliData);
    }

    /**
     * Each item builds its own SwingScript from appliData, so two items never share an engine even
     * when they target the same element or view.
     */
    public SwingShellScriptManagerItem( SwingShellElement shellElement,
                                        SwingShellSubView shellSubView,
                                        SwingStudioPlayerView studioPlayerView,
                                        SwingShellSubView targetShellSubView,
                                        SwingShellScriptManagerItemType itemType,
                                        SwingAppliData appliData) {
        this.shellElement = shellElement;
        this.shellSubView = shellSubView;
        this.studioPlayerView = studioPlayerView;
        this.targetShellSubView = targetShellSubView;
        this.shellScriptManagerItemType = itemType;

            // instantiate a new SwingScript object
        scriptEngine = new SwingScript(appliData);
    }

    /**
     * Returns the <SwingShellElement> currently associated with the Item
     * @return the <SwingShellElement> object that standing on the Item
     */
    public SwingShellElement getShellElement() {
        return shellElement;
    }

    /**
     * Returns the <SwingShellSubView> that is running the SwingScript
     * @return the <SwingShellSubView> currently running the SwingScript
     */
    public SwingShellSubView getShellSubView() {
        return shellSubView;
    }

    public SwingShellSubView getTargetShellSubView()
    {
        return targetShellSubView;
    }

    public SwingStudioPlayerView getStudioPlayerView() {
        return studioPlayerView;
    }

    /**
     * Returns the <SwingShellScriptManagerItemType> that indicates the type of item in the queue
     * @return the Item ShellScriptManagerItemType
     */
    public SwingShellScriptManagerItemType getShellScriptManagerItemType() {
        return shellScriptManagerItemType;
    }

    /**
     * Accesses the << SwingScript> object imporant for the script execution
     * @return the <SwingScript> of the item
     */
    public SwingScript getScriptEngine() {
        return scriptEngine;
    }

    /**
     * Returns the current result of the script running on this Item
     * @return the Allow ViewClosing status
     */
    public boolean isScriptResultAllowViewClosing() {
        return scriptResultAllowViewClosing;
    }

    /**
     * Swaps the target element only; the script engine and the other references are left as they
     * are.
     */
    public void setShellElement(SwingShellElement element)
    {
        shellElement = element;
    }

    /**
     * Sets the result of the script running on this Item
     * @param resultAllowViewClosing result to be setted
     */
    public void setScriptResultAllowViewClosing(boolean resultAllowViewClosing) {
        scriptResultAllowViewClosing = resultAllowViewClosing;
    }

    public boolean isNeedToBeClearOnViewClosing() {
        return needToBeClearOnViewClosing;
    }

    public void setNeedToBeClearOnViewClosing(boolean needToBeClearOnViewClosing) {
        this.needToBeClearOnViewClosing = needToBeClearOnViewClosing;
    }

    public SwingScriptThreadListener getScriptThreadListener() {
        return scriptThreadListener;
    }

    public void setScriptThreadListener(SwingScriptThreadListener scriptThreadListener) {
        this.scriptThreadListener = scriptThreadListener;
    }

    /**
     * Null references print as "Not defined". Other parts are appended through their own toString
     * with no separator added, so their line breaks must come from those objects. Type and result
     * flag are always printed.
     */
    public String toString() {
        StringBuilder description = new StringBuilder(">> SwingShellScriptManagerItem :\n");

        if (shellElement != null)
            description.append(shellElement);
        else
            description.append("shellElement = Not defined\n");

        if (shellSubView != null)
            description.append(shellSubView);
        else
            description.append("shellSubView = Not defined\n");

        if (targetShellSubView != null)
            description.append(targetShellSubView);
        else
            description.append("targetShellSubView = Not defined\n");

        if (studioPlayerView != null)
            description.append(studioPlayerView);
        else
            description.append("studioPlayerView = Not defined\n");

        if (scriptEngine != null)
            description.append(scriptEngine);
        else
            description.append("scriptEngine = Not defined\n");

        description.append("shellScriptManagerItemType = " + shellScriptManagerItemType + "\n");
        description.append("scriptResultAllowViewClosing = " + scriptResultAllowViewClosing + "\n");

        return description.toString();
    }
}
