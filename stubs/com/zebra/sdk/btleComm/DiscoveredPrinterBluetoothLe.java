// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): a printer found by a
// Bluetooth Low Energy discovery, with the name it shows.
package com.zebra.sdk.btleComm;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

public class DiscoveredPrinterBluetoothLe extends DiscoveredPrinter {
    public String friendlyName;

    public DiscoveredPrinterBluetoothLe(String address, String friendlyName) {
        super(address);
        this.friendlyName = friendlyName;
    }
}
