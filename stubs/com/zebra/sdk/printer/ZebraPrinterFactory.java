// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): makes the printer object
// for an open connection once the printer has told its command language.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ZebraPrinterFactory {
    // How long the host status query waits for the printer's answer.
    private static final int STATUS_TIMEOUT_MS = 5000;

    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        String languages = SGD.GET("device.languages", connection);
        if (languages.length() == 0) {
            throw new ZebraPrinterLanguageUnknownException("The printer did not report its language");
        }
        return new ConnectedPrinter(connection);
    }

    private static class ConnectedPrinter implements ZebraPrinter {
        private final Connection connection;

        ConnectedPrinter(Connection connection) {
            this.connection = connection;
        }

        /**
         * Sends the host status query (~HS). The printer answers three comma separated strings,
         * each between STX and ETX; in the first one the second and third fields are the paper out
         * and pause flags, in the second one the third and fourth fields are the head open and
         * ribbon out flags. The printer is ready when all four are 0. An answer that cannot be
         * read means not ready.
         */
        @Override
        public PrinterStatus getCurrentStatus() throws ConnectionException {
            connection.write("~HS\r\n".getBytes(StandardCharsets.US_ASCII));
            String answer = new String(connection.read(STATUS_TIMEOUT_MS), StandardCharsets.US_ASCII);
            List<String[]> strings = new ArrayList<>();
            int start = answer.indexOf('\u0002');
            while (start >= 0) {
                int end = answer.indexOf('\u0003', start);
                if (end < 0) break;
                strings.add(answer.substring(start + 1, end).split(","));
                start = answer.indexOf('\u0002', end);
            }
            boolean ready = false;
            if (strings.size() >= 2 && strings.get(0).length >= 3 && strings.get(1).length >= 4) {
                ready = isZero(strings.get(0)[1]) && isZero(strings.get(0)[2])
                        && isZero(strings.get(1)[2]) && isZero(strings.get(1)[3]);
            }
            return new PrinterStatus(ready);
        }

        private static boolean isZero(String flag) {
            return flag.trim().equals("0");
        }

        @Override
        public void sendFileContents(String filePath) throws ConnectionException {
            try (InputStream in = new FileInputStream(filePath)) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    byte[] chunk = new byte[count];
                    System.arraycopy(buffer, 0, chunk, 0, count);
                    connection.write(chunk);
                }
            } catch (IOException e) {
                throw new ConnectionException("Could not send " + filePath + ": " + e.getMessage());
            }
        }
    }
}
