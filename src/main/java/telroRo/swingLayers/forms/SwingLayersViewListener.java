package telroRo.swingLayers.forms;

import oblaVex.swingUtils.SwingGestureDetector;

/**
 * Callbacks from a layer or group; layerCode is empty for gestures passed up by the group.
 */
public interface SwingLayersViewListener {
	public void didMakeGestureOnLayer(String layerCode, SwingGestureDetector.SwingGestureEvent gesture);
	public void didScrollToLayer(String layerCode);
	public void didEndAnimation(String animationCode, String layerCode, boolean hideLayerAfterAnim);
}
