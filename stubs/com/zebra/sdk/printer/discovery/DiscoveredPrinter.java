// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): a printer found by a
// discovery, known by its address.
package com.zebra.sdk.printer.discovery;

public class DiscoveredPrinter {
    public String address;

    public DiscoveredPrinter(String address) {
        this.address = address;
    }
}
