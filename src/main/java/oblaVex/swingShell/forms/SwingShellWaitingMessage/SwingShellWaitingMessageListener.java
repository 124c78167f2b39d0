/*
 * Callback that the waiting message view calls for each touch event it receives.
 */
package oblaVex.swingShell.forms.SwingShellWaitingMessage;

public interface SwingShellWaitingMessageListener
{
    void waitingMessageTapped();
}
