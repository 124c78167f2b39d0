/*
 * Base for background tasks run by a thread pool. Subclasses implement run and, when their work is
 * done, call runTaskEndScript. That method passes the stored end-of-task script code to the
 * shell's script manager, together with the shell's current view, its studio player, a sender type
 * and the token couples the caller supplies.
 */
package oblaVex.swingAsyncTaskManager;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManagerItemType;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;

public abstract class SwingAsyncTask implements Runnable{

    protected SwingAppliData appliData;
    protected String scriptCodeToExecuteOnTaskEnd;
    
    SwingAsyncTask (SwingAppliData _appliData, String _scriptCodeToExecuteOnTaskEnd) {
        appliData = _appliData;
        scriptCodeToExecuteOnTaskEnd = _scriptCodeToExecuteOnTaskEnd;
    }
    
    @Override
    public abstract void run();

    public void runTaskEndScript(ArrayList<SwingScriptTokenCouple> scriptCouples, SwingShellScriptManagerItemType sender) {
        SwingShellSubView currentView;
        
        // The view is looked up at call time, so the script gets whichever view is current when
        // the task ends, not the one current when it was queued.
        currentView = appliData.getShell().getShellMainView().getCurrentView();
        SwingStudioPlayerView studioPlayer = currentView.getStudioPlayer();
        appliData.getShell().getScriptManager().runScriptWithCode(scriptCodeToExecuteOnTaskEnd, currentView, studioPlayer, sender, scriptCouples);
    };
}
