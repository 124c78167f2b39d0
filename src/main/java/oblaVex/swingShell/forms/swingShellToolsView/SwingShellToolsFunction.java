package oblaVex.swingShell.forms.swingShellToolsView;

import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;

/**
 * Plain data holder with no constructor. Until the setters run, strings and the parameter object
 * are null, the flag is false and the popover size is 0 by 0.
 */
public class SwingShellToolsFunction {

    /**
     * Name kept exactly as spelled, since the accessors use the same spelling.
     */
    private String formfonction_ID;
    private SwingFunctionParam functionParam;
    private boolean isContextFunction;
    private String popoverTitle;
    /**
     * No range check is made on the popover width or height. Zero and negative values are stored
     * unchanged.
     */
    private int popoverWidth;
    private int popoverHeight;


    /**
     * getFormfonction_ID
     * @return String
     */
    public String getFormfonction_ID() {
        return formfonction_ID;
    }

    /**
     * getFunctionParam
     * @return SwingFunctionParam
     */
    public SwingFunctionParam getFunctionParam() {
        return functionParam;
    }

    /**
     * isContextFunction
     * @return boolean
     */
    public boolean isContextFunction() {
        return isContextFunction;
    }

    /**
     * getPopoverTitle
     * @return String
     */
    public String getPopoverTitle() {
        return popoverTitle;
    }

    /**
     * getPopoverWidth
     * @return int
     */
    public int getPopoverWidth() {
        return popoverWidth;
    }

    /**
     * getPopoverHeight
     * @return int
     */
    public int getPopoverHeight() {
        return popoverHeight;
    }

     // SETTERS

    /**
     * setFormfonction_ID
     * @param formfonction_ID String
     */
    public void setFormfonction_ID(String formfonction_ID) {
        this.formfonction_ID = formfonction_ID;
    }

    /**
     * setFunctionParam
     * @param functionParam SwingFunctionParam
     */
    public void setFunctionParam(SwingFunctionParam functionParam) {
        this.functionParam = functionParam;
    }

    /**
     * setContextFunction
     * @param contextFunction boolean
     */
    public void setContextFunction(boolean contextFunction) {
        // The setter drops the "is" prefix, but it writes the isContextFunction field.
        isContextFunction = contextFunction;
    }

    /**
     * setPopoverTitle
     * @param popoverTitle String
     */
    public void setPopoverTitle(String popoverTitle) {
        this.popoverTitle = popoverTitle;
    }

    /**
     * setPopoverWidth
     * @param popoverWidth int
     */
    public void setPopoverWidth(int popoverWidth) {
        this.popoverWidth = popoverWidth;
    }

    /**
     * setPopoverHeight
     * @param popoverHeight int
     */
    public void setPopoverHeight(int popoverHeight) {
        this.popoverHeight = popoverHeight;
    }
}
