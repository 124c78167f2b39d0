// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): the state of a printer
// as it reported it.
package com.zebra.sdk.printer;

public class PrinterStatus {
    public boolean isReadyToPrint;

    PrinterStatus(boolean isReadyToPrint) {
        this.isReadyToPrint = isReadyToPrint;
    }
}
