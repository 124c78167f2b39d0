/*
 * Callback for when a script finishes or reports an error.
 */
package oblaVex.swingScript;

public interface SwingScriptListener
{
    void scriptDidFinish(SwingScriptListenerArgs args);
    void scriptError(SwingScriptListenerArgs args);
}
