/*
 * Receives the computed route as a SwingMapsRoute once it is ready.
 */
package telroRo.swingMapV4.classes;

public interface SwingMapRouteListener {
	void routeWasComputed(SwingMapsRoute route);
}
