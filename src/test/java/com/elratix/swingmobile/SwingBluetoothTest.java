/*
 * Drives the app's Bluetooth script functions against simulated devices. Before each test a new
 * shell fixture is made, a SwingDevice writes what the devices report into an in-memory stream,
 * and Bluetooth is switched on with its permission granted. Each test then sets up paired, LE,
 * printer or scanner devices by command, runs a script through the shell, and checks the script's
 * return value, the devices' printed log, or the message boxes the app shows. The fixture is
 * closed after every test.
 */
package com.elratix.swingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.apache.commons.codec.binary.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import telroRo.swingBarcodeScanner.forms.SwingBarcodeScanner;

/**
 * The app's jobs that talk to other Bluetooth devices, against the devices SwingLauncher's device
 * part plays (SwingBluetoothDevices): paired printers, LE devices and a GATT server, a Zebra printer
 * on its serial port, a SocketMobile scanner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SwingBluetoothDevices.ShadowPlayedDevice.class, SwingBluetoothDevices.ShadowAir.class})
public class SwingBluetoothTest {

    // Address of the GATT server in the LE test; every BLUETOOTHLE_ call in that script targets
    // it.
    private static final String DEVICE = "00:11:22:33:44:55";
    // Service offered by that GATT server; MEASUREMENT starts with the value 0048 and CONTROL with
    // 00.
    private static final String HEART_RATE = "0000180d-0000-1000-8000-00805f9b34fb";
    private static final String MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    private static final String CONTROL = "00002a39-0000-1000-8000-00805f9b34fb";

    // Collects all device output; the PrintStream below flushes on each line, so printed() sees a
    // line as soon as it is written.
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private SwingShellFixture app;
    private SwingDevice device;

    @Before
    public void start() throws Exception {
        // A fresh fixture for each test, closed again in closeShell.
        app = SwingShellFixture.firstDownload();
        device = new SwingDevice(new PrintStream(printed, true));
        // Every test starts with Bluetooth on and the app's Bluetooth permission granted.
        device("bluetooth on");
        device("bluetooth grant");
    }

    @After
    public void closeShell() {
        app.close();
    }

    // Splits at single spaces, so no value may contain one: "bluetooth on" becomes command
    // "bluetooth" with the arguments ["on"].
    private void device(String command) throws Exception {
        String[] words = command.split(" ");
        device.command(words[0], Arrays.copyOfRange(words, 1, words.length), app.shell);
    }

    // Decodes everything collected so far; the log only grows during a test, so checks use
    // contains rather than equality.
    private String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The text of the message box the app shows, which the user then closes. */
    private static String answeredMessage() {
        // Waits for the newest dialog to be a showing AlertDialog, then reads its message and
        // presses its positive button.
        SwingShellFixture.idleUntil("a message box", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) box.findViewById(android.R.id.message)).getText().toString();
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the box to close keeps the next call from finding this same box still
        // showing and returning its text again.
        SwingShellFixture.idleUntil("the message box closed", () -> !box.isShowing());
        return text;
    }

    @Test
    public void bluetoothEnumListsThePairedPrinterAndLeavesTheHeadsetOut() throws Exception {
        // Only the device with class 0680 is expected in the result; the one with 0404 is left
        // out.
        device("bluetooth paired AC:3F:A4:11:22:33 ZQ520 0680");
        device("bluetooth paired AC:3F:A4:11:22:44 Headset 0404");

        assertEquals("ZQ520", app.runScript("r = BLUETOOTH_ENUM(\"1000\")\nRETURN(r)"));
    }

    @Test
    public void bluetoothLeFindsTheDevicesAndReadsAndWritesTheGattServer() throws Exception {
        device("bluetooth le AC:3F:A4:55:66:77 ZD421 0680");
        // The GATT command takes the address, the service UUID, then each characteristic with its
        // starting value as UUID=HEX.
        device("bluetooth gatt " + DEVICE + " " + HEART_RATE + " " + MEASUREMENT + "=0048 " + CONTROL + "=00");

        // Expected parts in order: the LE scan finds ZD421; the search by HEART_RATE finds DEVICE;
        // the search by another service finds nothing (empty); open and write give 1; MEASUREMENT
        // reads 0048; CONTROL reads 01, the value just written; a malformed UUID reads empty;
        // close gives 1.
        assertEquals("ZD421|" + DEVICE + "||1|1|0048|01||1", app.runScript(""
                + "a = BLUETOOTHLE_ENUM(\"500\")\n"
                + "e = BLUETOOTHLE_ENUM_BY_UUID(\"" + HEART_RATE + "\", \"300\")\n"
                + "x = BLUETOOTHLE_ENUM_BY_UUID(\"0000180f-0000-1000-8000-00805f9b34fb\", \"300\")\n"
                + "o = BLUETOOTHLE_OPEN(\"" + DEVICE + "\")\n"
                + "w = BLUETOOTHLE_WRITE_HEX(\"" + DEVICE + "\", \"" + CONTROL + "\", \"01\")\n"
                + "r = BLUETOOTHLE_READ_HEX(\"" + DEVICE + "\", \"" + MEASUREMENT + "\")\n"
                + "r2 = BLUETOOTHLE_READ_HEX(\"" + DEVICE + "\", \"" + CONTROL + "\")\n"
                + "bad = BLUETOOTHLE_READ_HEX(\"" + DEVICE + "\", \"not-a-uuid\")\n"
                + "c = BLUETOOTHLE_CLOSE(\"" + DEVICE + "\")\n"
                + "m = CONCAT(a, \"|\", e, \"|\", x, \"|\", o, \"|\", w, \"|\", r, \"|\", r2, \"|\", bad, \"|\", c)\n"
                + "RETURN(m)"));
        // The device side logs the write it received, confirming the value reached the server.
        assertTrue(printed(), printed().contains("[bluetooth " + DEVICE + "] written " + CONTROL + " = 01"));
    }

    @Test
    public void zebraPrintSendsTheReportsPdfAndAPrinterOutOfPaperGetsNothing() throws Exception {
        // The report definition is stored zlib-compressed; closing the DeflaterOutputStream
        // finishes the compressed data before it is read below.
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        try (DeflaterOutputStream zlib = new DeflaterOutputStream(report)) {
            zlib.write(("<Etat table=\"sw_data_customer\" margeLeft=\"20\" margeTop=\"20\" margeRight=\"20\" margeBottom=\"20\" format=\"A4\">"
                    + "<GlobalFont otherFontName=\"Roboto-Regular\" size=\"10\"/><Section name=\"Header\" type=\"ReportHeader\" height=\"50\" visible=\"1\">"
                    + "<Element name=\"Title\" left=\"0\" top=\"5\" width=\"400\" height=\"20\" type=\"Text\"><Texte>Delivery</Texte></Element>"
                    + "</Section></Etat>").getBytes(StandardCharsets.UTF_8));
        }
        // The compressed bytes go in as a hex blob literal X'...' under the code NOTE, which the
        // print script names.
        app.execute("INSERT INTO sw_data_confReport (confReport_ID, CodeConfreport, label, reportDefinition) VALUES (1, 'NOTE', 'Note', X'"
                + Hex.encodeHexString(report.toByteArray()) + "')");
        device("bluetooth paired AC:3F:A4:11:22:33 ZQ520 0680");
        // The printer's state decides the outcome: ready here, paperout further down.
        device("bluetooth printer AC:3F:A4:11:22:33 ready");
        String print = "p = BLUETOOTH_ENUM(\"1000\")\nr = DOCREPORT_PRINT_TO_PRINTER(\"NOTE\", \"\", \"Zebra\", \"printer=ZQ520\")\nRETURN(r)";

        assertEquals("1", app.runScript(print));
        // The print finishes after the script returns, so the test waits for the device to log the
        // document.
        SwingShellFixture.idleUntil("the printed document", () -> printed().contains("printer printed a document"));
        // (?s) lets . cross line breaks: the printer must have received ~HS before a document
        // whose bytes start with a PDF header.
        assertTrue(printed(), printed().matches("(?s).*received ~HS.*printed a document of \\d+ bytes: %PDF-1\\..*"));

        // With the same script and the printer out of paper, the call returns 0.
        device("bluetooth printer AC:3F:A4:11:22:33 paperout");
        assertEquals("0", app.runScript(print));
    }

    @Test
    public void aSocketMobileScannerConnectsAndItsScanReachesTheScanScript() throws Exception {
        // Script lines are separated by \r\n; the ON_SCAN script takes the barcode through the
        // varscript placeholder.
        app.execute("INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (90, 'ON_CONNECT', 'MSGBOX(\"scanner connected\")')",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (91, 'ON_SCAN', "
                        + "'m = CONCAT(\"scanned: \", \"<varscript>BarcodeScanner.BarcodeRead</varscript>\")\r\nMSGBOX(m)')");
        device("bluetooth scanner AC:3F:A4:99:00:11 SocketCHS");

        // Both scripts are registered before the connect, whose arrival runs ON_CONNECT.
        app.runScript("BARCODESCANNER_SETSCRIPT_ONCONNECT(\"ON_CONNECT\")\nBARCODESCANNER_SETSCRIPT_ONSCAN(\"ON_SCAN\")\n"
                + "c = BARCODESCANNER_CONNECT(\"SocketMobile\")\nRETURN(c)");
        // Reading the box also closes it, so the scan's message box can be told apart.
        assertEquals("scanner connected", answeredMessage());

        device("bluetooth scan AC:3F:A4:99:00:11 3760123456789");
        assertEquals("scanned: 3760123456789", answeredMessage());
    }

    @Test
    public void aSocketMobileScanOnAFormFillsItsScannerControlAndRunsTheControlsScript() throws Exception {
        // Builds form function 70: a display, a model, a tab, a BarcodeScanner control 74 on that
        // tab, and a ValueChanged link from that control to script 92.
        app.execute("INSERT INTO sw_data_confFunction (confFunction_ID, codeConfFunction, label, functionName, designer, tableName) VALUES (70, 'SCANFORM', 'Scan form', 'ScanForm', 2, 'sw_data_customer')",
                "INSERT INTO sw_data_confDisplay (confDisplay_ID, label, width, height) VALUES (71, 'Phone', 320, 480)",
                "INSERT INTO sw_data_confModel (confModel_ID, conffunction_ID, confdisplay_ID) VALUES (72, 70, 71)",
                "INSERT INTO sw_data_confTab (confTab_ID, confmodel_ID, label, tabName, orderNumber, screenMode, visible) VALUES (73, 72, 'Scan', 'MAIN', 1, 'portrait', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, metaColumn_ID, component, left, top, width, height, proposal, orderNumber) VALUES (74, 73, 'bcScan', 7, "
                        + "'BarcodeScanner', 10, 10, 300, 90, '<BarcodeScanner modelVersion=\"1\"><Common text=\"Scan\"/><Config showLastScanResult=\"1\" allowManualInput=\"1\"/></BarcodeScanner>', 1)",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (92, 'FORM_SCANNED', 'v = CONTROL_GET_VALUE(\"bcScan\")\r\nm = CONCAT(\"form scanned: \", v)\r\nMSGBOX(m)')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (93, 74, 'ValueChanged', 92)");
        device("bluetooth scanner AC:3F:A4:99:00:11 SocketCHS");
        // Opens the form, waits for its scanner control, then takes the text field inside that
        // control.
        app.appliData.getShell().openFunction("70", (SwingFunctionParam) null);
        app.playUntil("the scan form", () -> SwingShellFixture.find(app.window(), SwingBarcodeScanner.class) != null);
        EditText field = SwingShellFixture.find(SwingShellFixture.find(app.window(), SwingBarcodeScanner.class), EditText.class);

        app.runScript("c = BARCODESCANNER_CONNECT(\"SocketMobile\")\nRETURN(c)");
        // Waits for the manager to report the scanner connected, so the scan is not sent before
        // the connection exists.
        app.playUntil("the scanner's arrival", () -> app.appliData.getBarcodeScannerManager().isConnected());
        device("bluetooth scan AC:3F:A4:99:00:11 3760123456789");

        // The scan both fills the control's field and fires ValueChanged, whose script reads the
        // value back.
        assertEquals("form scanned: 3760123456789", answeredMessage());
        assertEquals("3760123456789", field.getText().toString());
    }
}
