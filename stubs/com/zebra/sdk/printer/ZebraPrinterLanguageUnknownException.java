// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): the printer did not say
// which command language it speaks.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
