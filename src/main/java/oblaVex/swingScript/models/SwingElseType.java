/*
 * Two constants, IF and CASE, telling which kind of else applies.
 */
package oblaVex.swingScript.models;

public enum SwingElseType {
    IF,
    CASE;
}
