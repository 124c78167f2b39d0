/*
 * Plain key and value pair with getters and setters. Both stay null until set, and nothing checks
 * them.
 */
package oblaVex.swingIniFile;

/**
 * One key=value line of an INI section.
 */
public class SwingIniFileProperty {

    private String key;
    private String value;

    public SwingIniFileProperty() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
