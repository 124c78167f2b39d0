/*
 * Callback contract through which the web service client reports request errors and information.
 */
package oblaVex.swingSynchro.swingSyncTools;

import java.util.EventListener;

public interface SwingWebServiceClientListener extends EventListener {
    void webRequestError(String errorMessage);
    void webRequestInfo(String infoMessage);
}
