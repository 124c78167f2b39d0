/*
 * Three stages, with ordinals in this order: EXECUTE_TRY, GOTO_CATCH, EXECUTE_CATCH.
 */
package oblaVex.swingScript.models;

public enum  SwingTryCatchStage {
    EXECUTE_TRY,
    GOTO_CATCH,
    EXECUTE_CATCH
}
