/*
 * Parses and rebuilds INI-style text made of bracketed section headers and key=value lines
 * separated by CRLF, and keeps sections in the order they first appear. Parsing and the public
 * section and value methods all look sections up through findSection, so each section name is
 * stored only once. Values live in SwingIniFileSection, which also writes its own lines for
 * getDataString. The section list stays null until a section is added or parsed, and every reader
 * treats null as empty.
 */
package oblaVex.swingIniFile;

import java.util.ArrayList;

public class SwingIniFile {

    private ArrayList<SwingIniFileSection> sections;

    public SwingIniFile() {}
    public SwingIniFile(String datastring) {
        loadDataString(datastring);
    }

    private void loadDataString(String datastring) {
        // Only CRLF separates lines, so text using bare LF stays one line. Key=value lines before
        // the first header are skipped because currentSection is still null.
        String[] lines = datastring.split("\r\n");
        SwingIniFileSection currentSection = null;
        for (String line : lines) {
            if (line.length() > 0) {
                if (line.startsWith("[")) { // section
                    if (sections == null)
                        sections = new ArrayList<>();
                    int index = line.indexOf("]");
                    // Since the line starts with '[', any ']' found has index 1 or more. '[]'
                    // gives an empty name, and a repeated header reopens the existing section
                    // instead of adding a new one.
                    if (index > 0) {
                        String sectionName = line.substring(1, index);
                        currentSection = findSection(sectionName);
                        if (currentSection == null) {
                            currentSection = new SwingIniFileSection();
                            currentSection.setName(sectionName);
                            sections.add(currentSection);
                        }
                    }
                } else {
                    int index = line.indexOf("=");
                    if (index > 0 && currentSection != null) {
                        String key = line.substring(0, index).trim();
                        // The line is split at the first '=': 'a = b=c' gives key 'a' and value
                        // 'b=c'. A line starting with '=' is ignored.
                        String value = line.substring(index + 1).trim();
                        currentSection.setValue(value, key);
                    }
                }
            }
        }
    }

    public String getDataString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (sections == null)
            return stringBuilder.toString();
        for (SwingIniFileSection section : sections) {
            stringBuilder.append("[");
            stringBuilder.append(section.getName());
            stringBuilder.append("]\r\n");
            stringBuilder.append(section.getDataString());
        }
        return stringBuilder.toString();
    }

    // Manage sections

    public void addSection(String name) {
        if (sections == null)
            sections = new ArrayList<>();
        SwingIniFileSection section = findSection(name);
        if (section == null) {
            section = new SwingIniFileSection();
            section.setName(name);
            sections.add(section);
        }
    }

    public void deleteSection(String name) {
        SwingIniFileSection section = findSection(name);
        if (section != null && sections != null)
            sections.remove(section);
    }

    // Manage values by keys

    public String getValueForKey(String key, String sectionName) {
        SwingIniFileSection section = findSection(sectionName);
        if (section != null)
            return section.valueForKey(key);
        return null;
    }

    /**
     * Returns false without creating the section, so addSection must be called first.
     */
    public boolean setValue(String value, String key, String sectionName) {
        SwingIniFileSection section = findSection(sectionName);
        if (section != null) {
            section.setValue(value, key);
            return true;
        }
        return false;
    }

    // Find

    private SwingIniFileSection findSection(String name) {
        if (sections == null)
            return null;
        for (SwingIniFileSection section : sections)
            if (section.getName().equals(name))
                return section;
        return null;
    }
}
