/*
 * Holds one script request as plain data: a configuration script ID, a shell subview, a studio
 * player view, an item type, a list of script variable couples and the name of the sending
 * control. The constructor sets all six values and the class has only getters, so nothing in it
 * changes them afterwards.
 */
package oblaVex.swingShell.swingShellScriptManager;

import java.util.ArrayList;

import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;

public class SwingScriptQueueItem {
    /*
     * DATA
     */
    private String confScriptID;
    private SwingShellSubView shellSubView;
    private SwingStudioPlayerView studioPlayerView;
    private SwingShellScriptManagerItemType shellScriptManagerItemType;
    private ArrayList<SwingScriptTokenCouple> scriptVarArray;
    private String senderControlName;

    /**
     * Stores each argument as given, with no null checks; the variable list is kept by reference,
     * not copied.
     */
    public SwingScriptQueueItem(String confScriptID, SwingShellSubView shellSubView, SwingStudioPlayerView studioPlayerView, SwingShellScriptManagerItemType shellScriptManagerItemType, ArrayList<SwingScriptTokenCouple> scriptVarArray, String senderControlName) {
        // Properties
        this.confScriptID = confScriptID;
        this.shellSubView = shellSubView;
        this.studioPlayerView = studioPlayerView;
        this.shellScriptManagerItemType = shellScriptManagerItemType;
        this.scriptVarArray = scriptVarArray;
        this.senderControlName = senderControlName;
    }

    /**
     * Prints five of the six fields; senderControlName is left out of the text.
     */
    @Override
    public String toString() {
        return "SwingScriptQueueItem{" +
                "confScriptID='" + confScriptID + '\'' +
                ", shellSubView=" + shellSubView +
                ", studioPlayerView=" + studioPlayerView +
                ", shellScriptManagerItemType=" + shellScriptManagerItemType +
                ", scriptVarArray=" + scriptVarArray +
                '}';
    }

    /*
     * GETTER
     */
    public String getConfScriptID() {
        return confScriptID;
    }

    /**
     * Returns the stored list itself, so changes made through it change this item's variables too.
     */
    public ArrayList<SwingScriptTokenCouple> getScriptVarArray() {
        return scriptVarArray;
    }

    public String getSenderControlName() {
        return senderControlName;
    }

    public SwingShellScriptManagerItemType getShellScriptManagerItemType() {
        return shellScriptManagerItemType;
    }

    public SwingShellSubView getShellSubView() {
        return shellSubView;
    }

    public SwingStudioPlayerView getStudioPlayerView() {
        return studioPlayerView;
    }
}
