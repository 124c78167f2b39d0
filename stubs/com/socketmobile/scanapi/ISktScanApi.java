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
}
