package oblaVex.swingInvestigation.classes;

/**
 * Indicates the various states of the global investigation player (should we abort operation when user canceled an action)
 */
public enum SwingInvestigationPlayerStateType
{
    /**
     * The default value...
     */
    None,

    /**
     * Investigation player can be safely closed, nothing to do anymore (usually the state after a cancel was requested by a user action)
     */
    ReadyForClosing,
}
