/*
 * Holds contact fields keyed by SwingContactKeys, built either from an id alone or from parallel
 * key and value lists.
 */
package oblaVex.swingUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingDataContact {

	private HashMap<SwingContactKeys, String> data;

	public SwingDataContact(String contactID){
		data = new HashMap<SwingContactKeys, String>();
		addEntry(SwingContactKeys.contactID, contactID);
	}

	public SwingDataContact(ArrayList<String> keys, ArrayList<String> values, Context context){
		data = new HashMap<SwingContactKeys, String>();

		// Keys and values are paired by index, so values must be at least as long as keys; an
		// unknown key string shows a message and is skipped while the loop goes on.
		for(int i=0; i < keys.size(); i++){
			try {
				addEntry(SwingContactKeys.valueOf(keys.get(i)), values.get(i));
			}
			catch(IllegalArgumentException e) {
				e.printStackTrace();
				SwingMessageBox.showInfoMessage("DEVICECONTACT_ADD / DEVICECONTACT_UPDATE", "Key '" + keys.get(i) + "' don't exist.", context);		
			}
		}
	}
	
	public void addEntry(SwingContactKeys key, String value){
		data.put(key, value);
	}
	
	public String getValue(SwingContactKeys key){
		return data.get(key);
	}

}
