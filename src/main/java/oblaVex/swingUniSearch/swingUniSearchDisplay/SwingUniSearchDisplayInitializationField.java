package oblaVex.swingUniSearch.swingUniSearchDisplay;

import oblaVex.swingDataType.SwingStringEx;

/**
 * One InitializationField of the studio player display: a field name and the value it gets
 * (the XML defaultValue attribute).
 */
public class SwingUniSearchDisplayInitializationField {

    /** Field name */
    private String fieldName;

    /** Value given to the field */
    private String fieldValue;

    public SwingUniSearchDisplayInitializationField() {
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String value) {
        this.fieldName = value;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String value) {
        this.fieldValue = value;
    }

    /**
     * One line, as the studio player definition lists its fields one per line after its own
     * indentation.
     */
    public String getDescription() {
        SwingStringEx sb = new SwingStringEx("fieldName = " + this.fieldName);
        sb.innerAppend(", fieldValue = " + this.fieldValue + "\r\n");
        return sb.getText().toString();
    }

    /**
     * Falls back to Object's form if building the description throws, so printing this object
     * never fails.
     */
    @Override
    public String toString() {
        try {
            return getDescription();
        } catch (Exception ex) {
            ex.printStackTrace();
            return super.toString();
        }
    }
}
