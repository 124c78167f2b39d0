/*
 * Accepts a configuration name and a control to apply it to; neither call keeps or changes
 * anything.
 */
package telroRo.swingPeerNetworkControl.classes;

import telroRo.swingPeerNetworkControl.forms.SwingPeerNetworkControl;

public class SwingPeerNetworkControlConfig {

	public SwingPeerNetworkControlConfig(String configName){

	}
	
	public void applyConfigWithPeerNetworkControl(SwingPeerNetworkControl control){

	}

}
