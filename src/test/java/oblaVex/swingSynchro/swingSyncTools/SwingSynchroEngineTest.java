/*
 * Runs the app's login, first download, data synchro, password change, remote SQL, file mirror,
 * HTTP-call and GPS paths end to end against a SwingSyncServerStandIn that is created before each
 * test and stopped after it. Each test builds the app's state with newAppliData, and usually also
 * runs loginAndDownload, then drives the engine as a script or view would. Results are checked in
 * the device database, in files, in shell variables and dialogs, and in the server's own SQLite
 * file, which serverValue and serverExec open directly. Asynchronous work is awaited by idling
 * Robolectric's main looper in loops with a deadline, so that listener callbacks and posted UI
 * work run on the test thread.
 */
package oblaVex.swingSynchro.swingSyncTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.elratix.swingmobile.SwingSyncServerStandIn;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingApplication.SwingApplicationList;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingScript.SwingScript;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingMirrorClient.SwingMirrorClientEngine;
import oblaVex.swingMirrorClient.SwingMirrorClientType;
import oblaVex.swingSynchro.SwingSynchro;
import oblaVex.swingSynchro.SwingSynchroListener;
import oblaVex.swingUtils.SwingConvert;
import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliParameters;

/**
 * The synchro jobs against the sync server stand-in (stubs/syncserver), started on a free local
 * port with a fresh database: login, first download, data synchro both ways, password change, a
 * query carried by SOAP, and the file mirror with the stand-in's mirror service.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingSynchroEngineTest {
    /**
     * Replaced before every test by startServer, so no state carries from one test to the next.
     */
    private SwingSyncServerStandIn server;
    /**
     * The server's database file. Tests seed it before loginAndDownload so that the download
     * carries the rows, or read it afterwards to see what a synchro wrote.
     */
    private File serverDb;
    private String syncUrl;
    /**
     * Set only by newAppliData; they stay null in a test until that method has run.
     */
    private SwingActivity activity;
    private SwingAppliParameters params;
    private SwingAppliData appliData;

    /**
     * serverDb and syncUrl are read from this test's server here, so every helper below points at
     * the same instance.
     */
    @Before
    public void startServer() throws Exception {
        server = new SwingSyncServerStandIn();
        serverDb = server.db;
        syncUrl = server.syncUrl();
    }

    @After
    public void stopServer() throws Exception {
        // Runs after each test, including a failed one, so that no server outlives its test.
        server.stop();
    }

    /** The app's state for a user typed on the login view: company DEMO at the sync URL. */
    private void newAppliData(String password) {
        SwingMobileApplication.swingV4 = true;
        activity = Robolectric.buildActivity(SwingActivity.class).setup().get();
        // As SwingMobileMainActivity_v4.onCreate does.
        AndroidThreeTen.init(activity);
        // A device always has an ANDROID_ID; Robolectric leaves it unset.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Registers the company in the application list and saves the list before the parameters
        // are read from the application.
        SwingApplicationList list = new SwingApplicationList(activity);
        SwingApplication application = list.addApplicationWithCompanyCode("DEMO", 0, null);
        list.saveToFile(activity);
        params = application.getApplicationParams();
        params.setParamWithCode("Main.CompanyCode", "DEMO");
        params.setParamWithCode("Synchro.SyncUrl", syncUrl);
        params.setParamWithCode("Main.UserName", "ADMIN");
        params.setParamWithCode("Main.UserPassword", password);
        // The parameters are written to file before SwingAppliData is built from them.
        params.updateFile();
        appliData = new SwingAppliData(syncUrl, SwingConvert.getDevicePlatformType(activity, params), params, activity, application);
        // The user data gets the same password as Main.UserPassword, because the login reads its
        // credentials from here.
        appliData.getBaseUserData().setUserDataWithCompanyCode("DEMO", "ADMIN", password);
    }

    /** The login view's submit: the typed password goes to Main.UserPassword and the user data. */
    private boolean login(String password) {
        // Both places are updated on every call; loginUser returns false when the server refuses
        // the password, as the password and auto-login tests show.
        params.setParamWithCode("Main.UserPassword", password);
        appliData.getBaseUserData().setUserDataWithCompanyCode("DEMO", "ADMIN", password);
        return appliData.getSynchro().loginUser();
    }

    /** Login on the server, then the first download, as SwingUserLoginManager runs them. */
    private void loginAndDownload() throws Exception {
        newAppliData("Admin123");
        SwingSynchro synchro = appliData.getSynchro();
        // The server login has to succeed before prepareNewDatabaseAsync, which is called next.
        assertTrue(login("Admin123"));
        // The downloaded database file ends in synchronizeAsyncDidFinish; the SQL script (the
        // fallback) ends in createNewDatabaseDidFinish, after which the app runs a full synchro.
        final boolean[] done = {false, false};
        // The two flags are array slots so that the anonymous listener can set them. Slot 0 means
        // a synchro finished; slot 1 means the SQL-script path ran.
        synchro.setListener(new SwingSynchroListener() {
            // On the script path a full synchro is chained, so slot 0 still becomes true. Only
            // slot 1 tells the two paths apart.
            @Override public void createNewDatabaseDidFinish() { done[1] = true; synchro.synchronizeAsync(-1); }
            @Override public void synchronizeAsyncDidFinish() { done[0] = true; }
            @Override public void executeQueryAsyncDidFinish(SwingDataTable result) { }
        });
        synchro.prepareNewDatabaseAsync();
        // Waits at most 60 s. Idling the main looper runs the callbacks that were posted to it,
        // and the short sleep lets the background work move on.
        long end = System.currentTimeMillis() + 60000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("first download did not finish", done[0]);
        // Slot 1 must stay false: the database file itself has to be downloaded, not rebuilt from
        // the script.
        assertFalse("the database file was not downloaded", done[1]);
        assertFalse(appliData.getDatabase().dirtyFlagIsOn());
        assertTrue(appliData.getDatabase().openDatabase());
        // The credentials must match the user stored in the downloaded database, not only the
        // server.
        assertTrue(appliData.getBaseUserData().authenticateUserWithDatabase(appliData.getDatabase()));
    }

    /**
     * Opens the server file on every call and closes it in finally. It returns the first column of
     * the first row as a string, or null when the query finds no row.
     */
    private String serverValue(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(serverDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /**
     * Runs one statement with bound arguments. No connection stays open between calls.
     */
    private void serverExec(String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(serverDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL(sql, args);
        } finally {
            db.close();
        }
    }

    @Test
    public void synchroTakesDeviceRowToServerAndServerChangeToDevice() throws Exception {
        loginAndDownload();
        // Customer 1 comes from the server's seed data through the first download.
        assertEquals("First customer", appliData.getDatabase().executeScalarQueryWithString("SELECT name FROM sw_data_customer WHERE customer_ID = 1"));

        // A customer created on the device through the generic table, as a form saves it.
        SwingDbGenericTable customers = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(),
                appliData.getBaseUserData().getCompanyID(), "sw_data_customer", activity);
        // createMainTable is called before newRow and addRow, which work on the table it prepares.
        assertTrue(customers.createMainTable());
        SwingDataRow row = customers.newRow();
        row.setFieldValueByName("name", "Device; customer");
        row.setFieldValueByName("city", "Nantes");
        assertTrue(customers.addRow(row));
        // flush writes the pending row to the device database. The key is read only after it, for
        // the server lookups below.
        assertTrue(customers.flush());
        String newId = row.fieldValueAsStringByName("customer_ID");

        // A customer changed on the server.
        serverExec("UPDATE sw_data_customer SET city = ? WHERE customer_ID = 1", "Paris; 8e");

        // Script SYNCHRO(1): login, synchronize, logout.
        SwingSynchro synchro = appliData.getSynchro();
        // The semicolons in the device and server values check that a field holding the separator
        // arrives unchanged in both directions.
        assertTrue(synchro.loginUser());
        assertTrue(synchro.synchronize(1));
        assertTrue(synchro.logoutUser());

        // The new row is found on the server under the same customer_ID that the device gave it.
        assertEquals("Device; customer", serverValue("SELECT name FROM sw_data_customer WHERE customer_ID = ?", newId));
        assertEquals("Nantes", serverValue("SELECT city FROM sw_data_customer WHERE customer_ID = ?", newId));
        // Once the row has been sent, its syncStatus on the device is 0.
        assertEquals("0", appliData.getDatabase().executeScalarQueryWithString("SELECT syncStatus FROM sw_data_customer WHERE customer_ID = " + newId));
        assertEquals("Paris; 8e", appliData.getDatabase().executeScalarQueryWithString("SELECT city FROM sw_data_customer WHERE customer_ID = 1"));
    }

    @Test
    public void mirrorSendsTheDeviceFileInPartsAndBringsTheServiceExportFile() throws Exception {
        // A mirror configuration designed on the server, reaching the same server's mirror service.
        serverExec("INSERT INTO sw_data_mirrorclientconfig (mirrorclientconfig_ID, company_ID, codeMirrorclientconfig, webserviceUrl, clientKey, "
                + "importFolder, exportFolder, tempFolder, partSize, transferMode, preDownload, postUpload) VALUES (1, 1, 'MIRROR1', ?, 'KEY1', "
                + "'mirror_in', 'mirror_out', 'mirror_tmp', 10, 'Bidir', 'None', 'None')", syncUrl.replace("Sync.asmx", "Mirror.asmx"));
        // The mirror service's folder is named after the clientKey KEY1 in the config row. Its
        // export folder holds what the device receives, and its import folder gets what the device
        // sends. The config's partSize is 10, while the two texts are 23 and 17 bytes long.
        File service = new File(serverDb.getParentFile(), "server-mirror/KEY1");
        Files.createDirectories(new File(service, "export/sub").toPath());
        Files.write(new File(service, "export/sub/prices.txt").toPath(), "prices of the day".getBytes(StandardCharsets.UTF_8));
        // The config row is seeded before the download so that the device's database holds
        // MIRROR1.
        loginAndDownload();
        // The device folders mirror_out and mirror_in match the config's exportFolder and
        // importFolder.
        File device = new File(SwingFile.pathInDocumentsWithApplication(appliData.getApplication(), activity));
        Files.createDirectories(new File(device, "mirror_out").toPath());
        Files.write(new File(device, "mirror_out/visit.txt").toPath(), "visit report of the day".getBytes(StandardCharsets.UTF_8));

        // Script MIRRORCLIENT_START("Files", "MIRROR1", "", "").
        new SwingMirrorClientEngine("", "MIRROR1", "", SwingMirrorClientType.Unknown, appliData).startTreatment();

        // The engine reports success through the shell variable LastFunctionReturnValue, with "1".
        assertEquals("1", appliData.getShell().getVariables().getVariable("LastFunctionReturnValue"));
        assertEquals("visit report of the day", new String(Files.readAllBytes(new File(service, "import/visit.txt").toPath()), StandardCharsets.UTF_8));
        // The sub folder under export is rebuilt under mirror_in.
        assertEquals("prices of the day", new String(Files.readAllBytes(new File(device, "mirror_in/sub/prices.txt").toPath()), StandardCharsets.UTF_8));
        // Once sent, the service's file leaves its export list.
        assertFalse(new File(service, "export/sub/prices.txt").exists());
    }

    @Test
    public void passwordChangeTakesEffectAtNextLoginAndWrongPasswordIsRefused() {
        // Only the server login is used here, so no download is needed.
        newAppliData("Admin123");
        assertFalse(login("Wrong123"));

        // The change-password dialog: user name in upper case, current and new password.
        SwingSynchroEngine engine = appliData.getSynchro().getSynchroEngine();
        // A wrong current password is refused before any new one is checked.
        assertFalse(engine.changePassword("ADMIN", "Wrong123", "Changed456", false));
        // A new password that the server refuses: its reason is shown.
        assertFalse(engine.changePassword("ADMIN", "Admin123", "short", false));
        // The refusal is shown in a dialog posted to the main looper; idling it makes ShadowDialog
        // see that dialog.
        shadowOf(Looper.getMainLooper()).idle();
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The shown message ends with the server's reason in parentheses.
        assertTrue(message, message.endsWith(" (Password does not meet the rules)"));
        assertTrue(engine.changePassword("ADMIN", "Admin123", "Changed456", false));
        // A successful change also writes the new password into Main.UserPassword.
        assertEquals("Changed456", params.getParamWithCode("Main.UserPassword"));

        // After the change, the old password is refused at login.
        assertFalse(login("Admin123"));
        assertTrue(login("Changed456"));
    }

    @Test
    public void remoteSqlBringsTheServerRowsTheQueryAsksFor() throws Exception {
        loginAndDownload();
        // The row is added after the download, so only the remote query can bring it to the
        // device. The '<>' and '&' in the query and the '&' in the row must survive the XML of the
        // SOAP message.
        serverExec("INSERT INTO sw_data_customer (customer_ID, company_ID, codeCustomer, name, city) VALUES (2, 1, 'C0002', 'Smith & Sons', 'Paris')");

        // Script VARGET_REMOTESQL(query; table): login, then the server's rows into a local table.
        assertTrue(appliData.getSynchro().loginUser());
        // remoteSql fills the local table named by its second argument and returns the row count
        // as a string.
        String count = appliData.getSynchro().remoteSql(
                "SELECT codeCustomer, name FROM sw_data_customer WHERE name <> 'Smith & Co' AND city = 'Paris'", "remote_customer");

        assertEquals("1", count);
        assertEquals("C0002;Smith & Sons", appliData.getDatabase().executeScalarQueryWithString(
                "SELECT codeCustomer || ';' || name FROM remote_customer"));
    }

    @Test
    public void externalHttpCallBringsTheAnswerOfTheHttpServerTheScriptNames() throws Exception {
        // An HTTP server on this machine, answering what it got.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes the method, URI, Accept and Content-Type headers and the body, so the
        // assertion sees exactly what each call sent. Port 0 lets the system pick a free port,
        // which is read back below.
        http.createContext("/", exchange -> {
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " accept=" + exchange.getRequestHeaders().getFirst("Accept")
                    + " type=" + exchange.getRequestHeaders().getFirst("Content-Type") + " [" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "]")
                    .getBytes(StandardCharsets.UTF_8);
            // The length is known before sending, so the response goes with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        try {
            loginAndDownload();
            String url = "http://127.0.0.1:" + http.getAddress().getPort();
            // In the first call the method was given as "get" and arrives as GET, the Accept
            // header comes from "Accept=text/plain", and an empty body gives "[]" with no
            // Content-Type ("null"). The second call posts its JSON body with the given
            // Content-Type. CONCAT joins the two answers with "|".
            assertEquals("GET /echo?x=1 accept=text/plain type=null []|POST /orders accept=null type=application/json [{'order':42}]",
                    new SwingScript(appliData).executeScript("HTTP", ""
                    + "g = EXTERNALHTTP_CALL(\"" + url + "/echo?x=1\", \"get\", \"\", \"Accept=text/plain\", \"\")\r\n"
                    + "p = EXTERNALHTTP_CALL(\"" + url + "/orders\", \"POST\", \"{'order':42}\", \"Content-Type=application/json\", \"5\")\r\n"
                    + "r = CONCAT(g, \"|\", p)\r\nRETURN(r)\r\n", null, null, true));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void trackedPositionIsStoredSentOnceAndLeavesTheDevice() throws Exception {
        // The application's dictionary describes the position table, as a designer does it.
        serverExec("INSERT INTO sw_sys_metaTable (metaTable_ID, codeMetaTable, schemaTable, name, company_ID) VALUES (3, 'sw_data_baseGpsPosition', 'sw_data_baseGpsPosition', 'GPS', 1)");
        // The metaTable and metaColumn rows describe the position table. They are seeded before
        // the download so that the device has the table.
        serverExec("INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength, name) VALUES "
                + "(20, 3, 1, 'baseuser_ID', 2, 0, 'User'), (21, 3, 2, 'positionDate', 6, 0, 'Date'), (22, 3, 3, 'longitude', 3, 0, 'Longitude'), "
                + "(23, 3, 4, 'latitude', 3, 0, 'Latitude'), (24, 3, 5, 'satelliteNumber', 2, 0, 'Satellites'), (25, 3, 6, 'altitude', 3, 0, 'Altitude'), (26, 3, 7, 'speed', 3, 0, 'Speed')");
        loginAndDownload();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled on the shadow for a simulated fix to reach listeners.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // A point every second, 1 km apart at least, sent at each pass of the tracking loop.
        new SwingScript(appliData).executeScript("GPS", "GPS_START(\"1000\")\r\nGPS_STARTTRACKING(\"1\", \"1000\", \"0\", \"100\")\r\n", null, null, true);
        // One fix. The assertion below finds 12, the value set here as accuracy, in
        // satelliteNumber.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        // Waits up to 30 s for the first point to reach the server.
        long end = System.currentTimeMillis() + 30000;
        while (serverValue("SELECT COUNT(*) FROM sw_data_baseGpsPosition").equals("0") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Two more passes of the loop (2 s each)
        for (end = System.currentTimeMillis() + 4500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count is still 1 after the extra passes, so the point was not sent a second time.
        assertEquals("1", serverValue("SELECT COUNT(*) FROM sw_data_baseGpsPosition"));
        assertEquals("1;48.8566;2.3522;12", serverValue("SELECT baseuser_ID || ';' || latitude || ';' || longitude || ';' || satelliteNumber FROM sw_data_baseGpsPosition"));
        // The sent point no longer stays in the device table.
        assertEquals("0", appliData.getDatabase().executeScalarQueryWithString("SELECT COUNT(*) FROM sw_data_baseGpsPosition"));
        // Script GPS_TRACKINGINFOS(): the point the server took is counted.
        String infos = appliData.getGpsConnector().getTrackingInfos();
        assertTrue(infos, infos.endsWith("Server db points : 1"));
        // Releases the GPS connector at the end of the test.
        appliData.getGpsConnector().prepareDealloc();
    }

    @Test
    public void aRowDeletedOnTheDeviceIsRecordedOnceForTheServer() throws Exception {
        // Gives customer 1 a lastSync value on the server before the download.
        serverExec("UPDATE sw_data_customer SET lastSync = '2024-01-02 00:00:00' WHERE customer_ID = 1");
        loginAndDownload();
        SwingDbGenericTable customers = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(),
                appliData.getBaseUserData().getCompanyID(), "sw_data_customer", activity);
        assertTrue(customers.createMainTable());
        // Loads customer 1 into the table so that its row can be deleted and flushed.
        assertTrue(customers.fillWithColumnName("customer_ID", "1"));
        assertTrue(customers.deleteRow(customers.getTable().firstRow()));
        assertTrue(customers.flush());
        // The same form saves again, with a new customer.
        SwingDataRow row = customers.newRow();
        // A second flush on the same table must not record the earlier deletion again.
        row.setFieldValueByName("name", "Next customer");
        assertTrue(customers.addRow(row));
        assertTrue(customers.flush());

        // Exactly one delete history row is left after both flushes.
        assertEquals("1", appliData.getDatabase().executeScalarQueryWithString("SELECT COUNT(*) FROM sw_sys_syncDeleteHistory"));
    }

    @Test
    public void anSqlScriptRunsAStatementWrittenOverSeveralLines() throws Exception {
        newAppliData("Admin123");
        assertTrue(appliData.getDatabase().openDatabase());
        // The UPDATE spans three lines. The label reads "second" only if that statement runs as a
        // whole.
        appliData.getDatabase().loadSqlQueries("CREATE TABLE sw_data_note (note_ID INTEGER PRIMARY KEY, label TEXT);\n"
                + "INSERT INTO sw_data_note (note_ID, label) VALUES (1, 'first');\n"
                + "UPDATE sw_data_note\nSET label = 'second'\nWHERE note_ID = 1;\n", true);

        assertEquals("second", appliData.getDatabase().executeScalarQueryWithString("SELECT label FROM sw_data_note"));
    }

    @Test
    public void remoteSqlThatFindsNoRowGivesAnEmptyTableAndZero() throws Exception {
        loginAndDownload();
        assertTrue(appliData.getSynchro().loginUser());
        // A query with no match still returns "0", and the local table is created empty.
        assertEquals("0", appliData.getSynchro().remoteSql(
                "SELECT codeCustomer, name FROM sw_data_customer WHERE city = 'Nowhere'", "remote_customer"));
        assertEquals("0", appliData.getDatabase().executeScalarQueryWithString("SELECT COUNT(*) FROM remote_customer"));
    }

    @Test
    public void aRefusedLoginLeavesNoSessionSoTheAutoLoginTriesAgain() {
        newAppliData("Wrong123");
        SwingSynchroEngine engine = appliData.getSynchro().getSynchroEngine();
        // On a refused login the session id holds "error:" followed by the server's code, and no
        // session is kept.
        assertFalse(engine.loginUserAuto());
        // The server's code stays for the login view's message.
        assertEquals("error:Auth", engine.getSessionId());

        appliData.getBaseUserData().setUserDataWithCompanyCode("DEMO", "ADMIN", "Admin123");
        // The same engine logs in once the user data carries the right password, so the earlier
        // refusal does not block the retry.
        assertTrue(engine.loginUserAuto());
        assertFalse(engine.getSessionId(), engine.getSessionId().startsWith("error:"));
    }
}
