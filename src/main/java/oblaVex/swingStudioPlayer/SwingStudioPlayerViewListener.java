/*
 * Callback telling a listener that a player view has finished initialising.
 */
package oblaVex.swingStudioPlayer;

public interface SwingStudioPlayerViewListener {

    public void studioPlayerViewWasInit(SwingStudioPlayerView view);
}
