// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): receives the results of
// a printer discovery. Either discoveryFinished or discoveryError ends every discovery.
package com.zebra.sdk.printer.discovery;

public interface DiscoveryHandler {
    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
