/*
 * Callback contract for error and info messages raised during synchro web requests.
 */
package oblaVex.swingSynchro.swingSyncTools;

import java.util.EventListener;

public interface SwingSynchroProxyListener extends EventListener {
    void synchroWebRequestError(String message);
    void synchroWebRequestInfo(String message);
}
