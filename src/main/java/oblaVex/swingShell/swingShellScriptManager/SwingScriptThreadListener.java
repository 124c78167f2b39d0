/*
 * Single-method callback; implementers decide what unlocking the current script thread does.
 */
package oblaVex.swingShell.swingShellScriptManager;

public interface SwingScriptThreadListener {
    /*
     * METHODS
     */
    public void unlockCurrentScriptThread();
}
