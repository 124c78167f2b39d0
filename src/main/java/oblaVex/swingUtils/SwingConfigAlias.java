/*
 * Stores case-insensitive config aliases and resolves @-prefixed names to them.
 */
package oblaVex.swingUtils;

import java.util.HashMap;
import java.util.Map;

public class SwingConfigAlias {
	private Map<String, String> aliases = new HashMap<String, String>();

	public void Put(String configName, String data) {
		aliases.put(configName.toLowerCase(), data);
	}

	public String Get(String configName) {
		// For example, "@Main" looks up the key "main"; a missing or empty alias returns "@Main"
		// unchanged.
		if (configName.startsWith("@")) {
			String key = configName.substring(1).toLowerCase();
			if (aliases.containsKey(key)) {
				String result = aliases.get(key);
				if (result != null && result.length() > 0) {
					configName = result;
				}
			}
		}
		return configName;
	}
}
