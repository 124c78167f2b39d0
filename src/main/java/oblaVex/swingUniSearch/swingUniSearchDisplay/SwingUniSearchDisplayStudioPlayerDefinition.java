/*
 * Holds the sizing values, a formfonction_ID string and an optional list of
 * SwingUniSearchDisplayInitializationField entries, and renders them as CRLF-separated text
 * through getDescription, which toString uses. The list stays null until initInitializationFields
 * runs, so that call must come before entries can be added through getInitializationFields.
 */
package oblaVex.swingUniSearch.swingUniSearchDisplay;

import java.util.ArrayList;

import oblaVex.swingDataType.SwingStringEx;

public class SwingUniSearchDisplayStudioPlayerDefinition {
    public int getMinimumColumnWidth() {
        return minimumColumnWidth;
    }

    public void setMinimumColumnWidth(int value) {
        this.minimumColumnWidth = value;
    }
    private int minimumColumnWidth;

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int value) {
        this.rowHeight = value;
    }
    private int rowHeight;

    public String getFormfonction_ID() {
        return this.formfonction_ID;
    }

    public void setFormfonction_ID(String value) {
        this.formfonction_ID = value;
    }
    private String formfonction_ID;

    /**
     * Returns the stored list itself, so callers add entries through it; it is null until
     * initInitializationFields has run.
     */
    public ArrayList<SwingUniSearchDisplayInitializationField> getInitializationFields() {
        return this.initializationFields;
    }
    private ArrayList<SwingUniSearchDisplayInitializationField> initializationFields;

    public SwingUniSearchDisplayStudioPlayerDefinition() {
    }

    /**
     * Replaces any existing list with a new empty one, so calling it again drops entries already
     * added.
     */
    public void initInitializationFields() {
        this.initializationFields = new ArrayList<SwingUniSearchDisplayInitializationField>();
    }

    public String getDescription() {
        // Each line ends with CRLF; a null formfonction_ID prints as "null" through string
        // concatenation.
        SwingStringEx sb = new SwingStringEx(">> SwingUniSearchDisplayStudioPlayerDefinition :\r\n");
        sb.innerAppend("  minimumColumnWidth = " + String.valueOf(this.minimumColumnWidth) + "\r\n");
        sb.innerAppend("  rowHeight = " + String.valueOf(this.rowHeight) + "\r\n");
        sb.innerAppend("  formfonction_ID = " + this.formfonction_ID + "\r\n");

        if (this.initializationFields != null) {
            for (SwingUniSearchDisplayInitializationField initializationField : this.initializationFields) {
                // Only a two-space indent is added here, with no CRLF, so line breaks between
                // entries come from each entry's own getDescription text.
                sb.innerAppend("  " + initializationField.getDescription());
            }
        }

        return sb.getText().toString();
    }

    @Override
    public String toString() {
        // Exceptions thrown while building the description are printed and replaced by Object's
        // default text, so they don't escape toString.
        try {
            return getDescription();
        } catch (Exception ex) {
            ex.printStackTrace();
            return super.toString();
        }
    }
}
