/*
 * Runs script code of a given type with token arguments; SwingAppliData forwards such calls to the
 * shell's script manager.
 */
package swingMain.classes;

import java.util.ArrayList;

import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManagerItemType;

public interface SwingAppliScriptInterface {

    void runScript(String code, SwingShellScriptManagerItemType scriptType, ArrayList<SwingScriptTokenCouple> arguments);

}
