/*
 * Callbacks through which the mirror client reports leveled status text and transfer progress.
 */
package oblaVex.swingMirrorClient;

import oblaVex.swingDebug.SwingDebugLogLevel;

public interface SwingMirrorClientListener {

    void writeMessage(String		message,SwingDebugLogLevel type);
    void progressChanged(int		number,int total, int digit, int maxDigit);

}
