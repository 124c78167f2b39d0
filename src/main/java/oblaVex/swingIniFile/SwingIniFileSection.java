/*
 * Holds one INI section's name and its ordered key/value properties, and writes them out as
 * CRLF-terminated key=value lines. Key lookups use exact matches. The property list stays null
 * until the first setValue, and readers treat null as empty.
 */
package oblaVex.swingIniFile;

import java.util.ArrayList;

public class SwingIniFileSection {

    private String name;
    private ArrayList<SwingIniFileProperty> properties;

    public String getDataString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (properties == null)
            return stringBuilder.toString();
        for (SwingIniFileProperty property : properties) {
            stringBuilder.append(property.getKey());
            stringBuilder.append("=");
            stringBuilder.append(property.getValue());
            stringBuilder.append("\r\n");
        }
        return stringBuilder.toString();
    }

    /**
     * An empty value deletes an existing key, but a new key is stored even when its value is
     * empty, so a 'k=' line seen while parsing keeps an empty entry.
     */
    public void setValue(String value, String key) {
        if (properties == null)
            properties = new ArrayList<>();
        SwingIniFileProperty property = findPropertyForKey(key);
        if (property == null) {
            property = new SwingIniFileProperty();
            property.setKey(key);
            property.setValue(value);
            properties.add(property);
        } else if (value.length() > 0) {
            property.setValue(value);
        } else {
            properties.remove(property);
        }
    }

    public String valueForKey(String key) {
        SwingIniFileProperty property = findPropertyForKey(key);
        if (property != null)
            return property.getValue();
        return null;
    }

    /**
     * Linear scan where the first match wins, although setValue never adds a second entry for the
     * same key.
     */
    private SwingIniFileProperty findPropertyForKey(String key) {
        if (properties == null)
            return null;
        for (SwingIniFileProperty property : properties)
            if (property.getKey().equals(key))
                return property;
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the internal list itself, which may be null.
     */
    public ArrayList<SwingIniFileProperty> getProperties() {
        return properties;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(ArrayList<SwingIniFileProperty> properties) {
        this.properties = properties;
    }
}
