/*
 * Declares one dispose method, taking no arguments and returning nothing.
 */
package oblaVex.swingDataType;

public interface SwingIDisposable {
    void dispose();
}
