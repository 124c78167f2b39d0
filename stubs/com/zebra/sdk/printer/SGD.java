// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): Set-Get-Do commands,
// the printer's settings sent as text lines over an open connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.nio.charset.StandardCharsets;

public class SGD {
    // How long a getvar waits for the printer's answer.
    private static final int GET_TIMEOUT_MS = 5000;

    public static void SET(String setting, String value, Connection printerConnection) throws ConnectionException {
        String command = "! U1 setvar \"" + setting + "\" \"" + value + "\"\r\n";
        printerConnection.write(command.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Asks the printer for a setting. The answer comes back in double quotes, which are removed;
     * "" when the printer answers nothing.
     */
    static String GET(String setting, Connection printerConnection) throws ConnectionException {
        String command = "! U1 getvar \"" + setting + "\"\r\n";
        printerConnection.write(command.getBytes(StandardCharsets.US_ASCII));
        String answer = new String(printerConnection.read(GET_TIMEOUT_MS), StandardCharsets.US_ASCII).trim();
        if (answer.length() >= 2 && answer.startsWith("\"") && answer.endsWith("\"")) {
            answer = answer.substring(1, answer.length() - 1);
        }
        return answer;
    }
}
