/*
 * Pairs an executed script code string with its try-catch stage; both fields are public and can be
 * changed.
 */
package oblaVex.swingScript.models;

public class SwingTryCatchItem {

    public String executedScriptCode;
    public SwingTryCatchStage stage;

    public SwingTryCatchItem(String executedScriptCode, SwingTryCatchStage stage) {
        this.executedScriptCode = executedScriptCode;
        this.stage = stage;
    }
}
