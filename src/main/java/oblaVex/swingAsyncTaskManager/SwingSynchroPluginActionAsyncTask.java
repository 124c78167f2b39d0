/*
 * Background task that calls one plugin function through the application's synchro object and then
 * starts the end-of-task script with four string fields describing the call and its result. The
 * constructor stores the plugin name, function name and properties. run, executed by a pool
 * worker, waits for the plugin call to return before it builds the fields, so the script never
 * starts before the result exists.
 */
package oblaVex.swingAsyncTaskManager;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingScript.SwingScriptKeywords;
import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManagerItemType;

public class SwingSynchroPluginActionAsyncTask extends SwingAsyncTask {
    
    protected String pluginName;
    protected String functionName;
    protected String properties;
    
    public SwingSynchroPluginActionAsyncTask(SwingAppliData _appliData, String _pluginName, String _functionName, String _properties, String _scriptCodeToExecuteOnTaskEnd) {
        super(_appliData, _scriptCodeToExecuteOnTaskEnd);
        pluginName = _pluginName;
        functionName = _functionName;
        properties = _properties;
    }
    
    @Override
    public void run() {
        String returnValue;
        
        // This runs on the pool's worker thread, so while the pool has a single thread a slow
        // plugin delays every task queued behind it.
        returnValue = appliData.getSynchro().executePlugin(pluginName, functionName, properties);

        // The capacity of 4 matches the four couples added below; the script reads them under the
        // AsyncTask names.
        ArrayList<SwingScriptTokenCouple> scriptTokenCouples = new ArrayList<>(4);
        SwingScriptTokenCouple returnCouple = new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "AsyncTask.ReturnValue", returnValue);
        SwingScriptTokenCouple pluginCouple = new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "AsyncTask.PluginName", pluginName);
        SwingScriptTokenCouple functionCouple = new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "AsyncTask.FunctionName", functionName);
        SwingScriptTokenCouple propertiesCouple = new SwingScriptTokenCouple(SwingScriptKeywords.FIELD_STRING, "AsyncTask.Properties", properties);
        
        scriptTokenCouples.add(returnCouple);
        scriptTokenCouples.add(pluginCouple);
        scriptTokenCouples.add(functionCouple);
        scriptTokenCouples.add(propertiesCouple);
        
        // On lance le script étape "onExit" de l'AsyncTask
        runTaskEndScript(scriptTokenCouples, SwingShellScriptManagerItemType.Element_Exit_Script);
    }
}
