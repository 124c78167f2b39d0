/*
 * An Android View that implements SwingControlInterface for a peer network control. It is built on
 * the activity taken from SwingAppliData. The position and size arguments are not stored, and each
 * interface method does nothing or returns null.
 */
package telroRo.swingPeerNetworkControl.forms;

import android.view.View;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import swingMain.classes.SwingAppliData;

public class SwingPeerNetworkControl extends View implements SwingControlInterface{

	public SwingPeerNetworkControl(int x, int y, int width, int height, SwingAppliData appliData) {
		// View needs a Context, which here is the activity held by appliData, so appliData must
		// not be null.
		super(appliData.getActivity());
	}

	@Override
	public void beginEdition() {

	}

	@Override
	public void endEdition() {

	}

	@Override
	public SwingControlProperties getControlProperties() {
		// Callers get null here and must check for it before use.
		return null;
	}

	@Override
	public SwingEventManager getValueChangedEventManager() {
		return null;
	}

	@Override
	public void release() {

	}

	@Override
	public void updateDisplay() {

	}

	@Override
	public void updateFrame() {

	}

	@Override
	public void updateImage() {

	}

	@Override
	public void updateValue() {

	}

	@Override
	public void viewActivation(boolean active) {

	}

}
