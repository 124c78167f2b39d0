package com.elratix.swingmobile;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The sync server stand-in (stubs/syncserver) run for a test: on a free local port, with a fresh
 * database in a folder of its own, which is deleted when it stops.
 */
public final class SwingSyncServerStandIn {
    public final File db;
    public final int port;
    private final Process process;

    public SwingSyncServerStandIn() throws Exception {
        File dir = Files.createTempDirectory("syncserver").toFile();
        db = new File(dir, "server.db");
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        process = new ProcessBuilder("python3", "stubs/syncserver/syncserver.py", String.valueOf(port), db.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                assertTrue("sync server did not start", System.currentTimeMillis() < end && process.isAlive());
                Thread.sleep(100);
            }
        }
    }

    /** The sync URL a user types in the company view. */
    public String syncUrl() {
        return "http://127.0.0.1:" + port + "/Sync.asmx";
    }

    /** Stops the server and deletes its database, its log and the mirror service's folder, deepest first. */
    public void stop() throws Exception {
        process.destroy();
        process.waitFor();
        try (Stream<Path> paths = Files.walk(db.getParentFile().toPath())) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }
}
