// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): a printer found by a
// classic Bluetooth discovery, with the name it shows.
package com.zebra.sdk.printer.discovery;

public class DiscoveredPrinterBluetooth extends DiscoveredPrinter {
    public String friendlyName;

    public DiscoveredPrinterBluetooth(String address, String friendlyName) {
        super(address);
        this.friendlyName = friendlyName;
    }
}
