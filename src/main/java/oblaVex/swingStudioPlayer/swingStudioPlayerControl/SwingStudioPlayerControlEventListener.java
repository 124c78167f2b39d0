/*
 * Callback that receives a control item and the kind of event raised on it.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerControl;

public interface SwingStudioPlayerControlEventListener {
	void controlEventDidOccurred(SwingStudioPlayerControlItem item, SwingStudioPlayerControlEventType eventType);
}
