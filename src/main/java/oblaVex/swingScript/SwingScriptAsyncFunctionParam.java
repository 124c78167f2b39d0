/*
 * Holds what is needed to call a script function later: a delay and a function name fixed at
 * construction, plus a parameter object and a function processor attached afterwards through
 * setters.
 */
package oblaVex.swingScript;

public class SwingScriptAsyncFunctionParam {
    private double delay;
    private String functionName;
    private SwingScriptFunctionParam param;
    private SwingScriptFunctionProcessor functionProcessor;

    /**
     * param and functionProcessor stay null until their setters are called.
     */
    public SwingScriptAsyncFunctionParam(double delay, String functionName) {
        this.delay = delay;
        this.functionName = functionName;
    }

    public double getDelay() {
        return delay;
    }

    public String getFunctionName() {
        return functionName;
    }

    public SwingScriptFunctionParam getParam() {
        return param;
    }

    public SwingScriptFunctionProcessor getFunctionProcessor() {
        return functionProcessor;
    }

    public void setParam(SwingScriptFunctionParam param) {
        this.param = param;
    }

    public void setFunctionProcessor(SwingScriptFunctionProcessor functionProcessor) {
        this.functionProcessor = functionProcessor;
    }
}
