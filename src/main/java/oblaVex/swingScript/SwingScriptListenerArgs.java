/*
 * Immutable pair of the script that raised a listener event and its message; both are set in the
 * constructor and have getters only.
 */
package oblaVex.swingScript;

public class SwingScriptListenerArgs
{
    private SwingScript sender;
    private String message;

    public SwingScriptListenerArgs(SwingScript sender, String message)
    {
        this.sender = sender;
        this.message = message;
    }

    public SwingScript getSender()
    {
        return sender;
    }

    public String getMessage()
    {
        return message;
    }    
}
