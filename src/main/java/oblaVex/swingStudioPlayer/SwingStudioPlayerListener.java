/*
 * Callbacks a player view fires when its enter or exit script finishes.
 */
package oblaVex.swingStudioPlayer;

public interface SwingStudioPlayerListener {
    public void enterScriptDidFinish(SwingStudioPlayerView view);

    public void exitScriptDidFinish(SwingStudioPlayerView view, boolean modify);
}
