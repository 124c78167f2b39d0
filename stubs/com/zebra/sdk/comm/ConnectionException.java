// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): a failure to reach or
// talk to a printer.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
