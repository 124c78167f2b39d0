package com.elratix.swingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import swingMain.formsv4.SwingMobileMainActivity_v4;

/**
 * The start as a person runs it with SwingLauncher, against the sync server stand-in
 * (stubs/syncserver) on a free local port with a fresh database: company view, login view, first
 * download, shell; and the app's own refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SwingStartTest {
    private Process server;
    private File serverDir;
    private String syncUrl;
    private SwingLauncher launcher;

    @Before
    public void startServerAndApp() throws Exception {
        serverDir = Files.createTempDirectory("syncserver").toFile();
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/syncserver/syncserver.py", String.valueOf(port),
                new File(serverDir, "server.db").getPath())
                .redirectErrorStream(true).redirectOutput(new File(serverDir, "server.log")).start();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                assertTrue("sync server did not start", System.currentTimeMillis() < end && server.isAlive());
                Thread.sleep(100);
            }
        }
        syncUrl = "http://127.0.0.1:" + port + "/Sync.asmx";

        launcher = new SwingLauncher(System.out, null);
        launcher.start();
        launcher.show();
        // First start: the system's question for the location, the crash-report question, and the
        // notice of a device without Play services.
        run("grant", "click OK", "click Allow");
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
        for (File file : serverDir.listFiles()) {
            file.delete();
        }
        serverDir.delete();
    }

    private String run(String... commands) throws Exception {
        for (String command : commands) {
            launcher.command(command);
        }
        return launcher.lastScreen();
    }

    /** Types the company code; the directory can't be reached, so the app asks for the sync URL. */
    private String companyAndUrl() throws Exception {
        String screen = run("type sw_serverelogin_compagnycode DEMO", "click sw_serverelogin_button");
        assertTrue(screen, screen.contains("sw_serverelogin_url: \"\""));
        return run("click OK", "type sw_serverelogin_url " + syncUrl, "click sw_serverelogin_button");
    }

    @Test
    public void companyThenLoginDownloadsTheApplicationAndShowsTheShell() throws Exception {
        assertTrue(launcher.lastScreen(), launcher.lastScreen().contains("sw_serverelogin_compagnycode: \"\""));

        String screen = companyAndUrl();
        assertTrue(screen, screen.contains("sw_login_title: \"DEMO\""));
        assertTrue(screen, screen.contains("sw_login_login_text: \"\""));

        screen = run("type sw_login_login_text ADMIN", "type sw_login_password_text Admin123", "click sw_login_connect_button");
        assertEquals(SwingShellMainView.class, launcher.topActivity().getClass());
        // The tree's first node, HOME, and its item.
        assertTrue(screen, screen.contains("navigationTitle: \"Home\""));
        assertTrue(screen, screen.contains("\"Customers\""));
    }

    @Test
    public void emptyCompanyCodeAndWrongPasswordGetTheAppsOwnRefusals() throws Exception {
        String screen = run("click sw_serverelogin_button");
        assertTrue(screen, screen.contains("message: \"Please enter the company code\""));

        run("click OK");
        companyAndUrl();
        screen = run("type sw_login_login_text ADMIN", "type sw_login_password_text Wrong123", "click sw_login_connect_button");
        assertEquals(SwingMobileMainActivity_v4.class, launcher.topActivity().getClass());
        assertTrue(screen, screen.contains("lb_confirm_password: \"Authentication failed. Check your password and try again.\""));
        assertFalse(screen, screen.contains("navigationTitle"));
    }
}
