// Stand-in for the Socket Mobile ScanAPI SDK (not published as a Maven artifact): the entry point
// of the scanner service. Instances come from SktClassFactory.
package com.socketmobile.scanapi;

public interface ISktScanApi {
    /**
     * Opens the scanner service. Returns 0 or more on success, a negative error code otherwise.
     */
    long Open(String deviceName);

    /**
     * Closes the service opened by Open. Returns 0 or more on success.
     */
    long Close();

    /**
     * Waits up to timeoutMs for the next object the service reports and puts it into
     * scanObject[0]. Returns 0 when one came, ESKT_WAITTIMEOUT when none did, a negative error code
     * when the service is not open.
     */
    long WaitForScanObject(ISktScanObject[] scanObject, long timeoutMs);
}
