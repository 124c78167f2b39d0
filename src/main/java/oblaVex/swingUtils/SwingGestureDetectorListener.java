/*
 * Callback through which SwingGestureDetector delivers each recognized gesture event.
 */
package oblaVex.swingUtils;

public interface SwingGestureDetectorListener{

	public void didMakeGesture(SwingGestureDetector.SwingGestureEvent aGesture);

}
