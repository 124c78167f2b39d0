/*
 * Selects which treatment the mirror engine's startTreatment runs.
 */
package oblaVex.swingMirrorClient;

public enum SwingMirrorClientType {
    Unknown,
    GestionDoc,
    TransfertTable;
}
