// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): a printer reached through
// an open connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

public interface ZebraPrinter {
    PrinterStatus getCurrentStatus() throws ConnectionException;

    /**
     * Sends the bytes of the file, as they are, to the printer.
     */
    void sendFileContents(String filePath) throws ConnectionException;
}
