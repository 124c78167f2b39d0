/*
 * Receives clicks on a map item's info window icons or on its point.
 */
package telroRo.swingMapV4.classes;

import telroRo.swingMapV4.forms.SwingMapItem;

public interface SwingMapInfoWindowClickListener {

	void leftIconClicked(SwingMapItem map);
	void rightIconClicked(SwingMapItem map);
	void poiClicked(SwingMapItem map);
}
