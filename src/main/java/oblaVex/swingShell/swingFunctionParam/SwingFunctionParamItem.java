package oblaVex.swingShell.swingFunctionParam;

/**
 * Code/value pair with no setters. Both parts are fixed at construction and may be null.
 */
public class SwingFunctionParamItem {
    // declarations
    private String paramCode;
    private String paramValue;

    /**
     * constructor
     * @param paramCode String
     * @param paramValue String
     */
    public SwingFunctionParamItem(String paramCode, String paramValue) {
        this.paramCode = paramCode;
        this.paramValue = paramValue;
    }

    /**
     * Multi-line dump for logging. Null parts print as "null".
     */
    @Override
    public String toString() {
        // initializations
        StringBuilder result = new StringBuilder(">> SwingFunctionParamItem :\n");
        result.append(String.format("Code = %s\n", this.paramCode));
        result.append(String.format("Value = %s\n", this.paramValue));
        // return the result
        return result.toString();
    }

    // public methods

    /**
     * getParamCode
     * @return String
     */
    public String getParamCode() {
        return this.paramCode;
    }

    /**
     * getParamValue
     * @return String
     */
    public String getParamValue() {
        return this.paramValue;
    }
}
