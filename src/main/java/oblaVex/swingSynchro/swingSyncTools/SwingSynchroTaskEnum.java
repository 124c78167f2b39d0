/*
 * Lists the kinds of synchro task, with UNKNOWN as the first constant.
 */
package oblaVex.swingSynchro.swingSyncTools;

/**
 * <summary>Enum des taches de synchro</summary>
 */
public enum SwingSynchroTaskEnum {
    UNKNOWN,
    REFRESH_SHELL,
    REFRESH_LANGUAGE,
    REFRESH_THEME,
    REFRESHTHEMEVARIABLE,
    REFRESHTHEMEDIRECTIVE,
    REFRESH_REPRESENTANT
}
