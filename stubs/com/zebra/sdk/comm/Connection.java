// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): a connection to a printer.
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    /**
     * Sends the bytes to the printer. The connection must be open.
     */
    void write(byte[] data) throws ConnectionException;

    /**
     * Waits up to timeoutMs for the printer to answer, then returns what it sent until it fell
     * silent (an empty array when it said nothing).
     */
    byte[] read(int timeoutMs) throws ConnectionException;
}
