package telroRo.swingLayers.forms;

import oblaVex.swingUtils.SwingGestureDetector;

/**
 * Callbacks from a layer or group; for a gesture, layerCode is the code of the layer it was made on.
 */
public interface SwingLayersViewListener {
	public void didMakeGestureOnLayer(String layerCode, SwingGestureDetector.SwingGestureEvent gesture);
	public void didScrollToLayer(String layerCode);
	public void didEndAnimation(String animationCode, String layerCode, boolean hideLayerAfterAnim);
}
