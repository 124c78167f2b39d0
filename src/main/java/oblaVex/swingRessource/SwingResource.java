/*
 * Stores string resources in a table filled from CRLF-separated "key = value" text; a lookup falls
 * back to the caller's default when the key is absent.
 */
package oblaVex.swingRessource;

import java.util.Hashtable;

abstract class SwingResource {

	// Variables de classe
	protected Hashtable<String, String> resources;
	protected String filePath;

	// Constructeur par defaut
	SwingResource() { 
		super();
		this.resources = new Hashtable<String, String>();
	}

	public String getDataByKey(String p_key, String p_defaultStringValue) {
		if(this.resources.containsKey(p_key)) {
			return this.resources.get(p_key);
		}		
		return p_defaultStringValue;
	}

	public int getSize() {
		return this.resources.size();
	}

	protected void loadResourcesFromDataString(String p_dataString) {
		if(p_dataString != null) {
			String[] rows = p_dataString.split("\r\n", -1);
			int index = 0;
			String key = "";
			String data = "";
			for(String currentRow : rows) {
				index = currentRow.indexOf('=');
				// Rows with no '=' or beginning with '=' are skipped. The value starts two
				// characters past '=', skipping the space in "key = value", and a repeated key
				// keeps its last value.
				if(index > 0) {
					key = currentRow.substring(0, index).trim();
					data = currentRow.substring(index + 2, currentRow.length());
					this.resources.put(key, data);
				}
			}
		}
	}
}
