/*
 * Checks the shell's script functions that depend on the device or on other apps, under
 * Robolectric. Each test builds a shell with its scripts in the database, feeds device events
 * through SwingDevice commands or through activities it builds, and checks what the scripts
 * return, what they write to the contacts and calendar providers, or what they show. The device is
 * recreated before each test and the shell is closed after it, so every test must assign app.
 * Activities that stand for another app or for the system's permission question are built from the
 * intent the shell started for a result, and their result code and intent are handed back to the
 * shell with receiveResult.
 */
package com.elratix.swingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingPictureBox.forms.SwingPictureBox;

/**
 * The jobs that wait on the device or on another app, run on the shell with what SwingLauncher's
 * device part (SwingDevice) gives them: a GPS fix, links and shares, scanner broadcasts, the
 * contacts and calendar providers, the sound the media player plays, another app's result (a
 * gallery's picked picture) and the user's answer to the system's permission question.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingDeviceTest {

    /**
     * The shell under test. Each test sets it, through shell() or one of the fixture's builders,
     * before closeShell closes it.
     */
    private SwingShellFixture app;
    private SwingDevice device;
    /**
     * The application's resolver, used to read back what the scripts wrote into the contacts and
     * calendar providers.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void startDevice() {
        // A fresh device for each test, printing to standard output.
        device = new SwingDevice(System.out);
    }

    @After
    public void closeShell() {
        app.close();
    }

    /**
     * Splits on single spaces: the first word names the command and the rest are its arguments. So
     * "location 48.8566 2.3522" becomes location with two arguments, and a one-word command gets
     * an empty array. Two spaces in a row would give an empty argument.
     */
    private void device(String command) throws Exception {
        String[] words = command.split(" ");
        device.command(words[0], Arrays.copyOfRange(words, 1, words.length), app.shell);
    }

    /** The shell, with the app's scripts of these codes and bodies. */
    private void shell(String... codesAndScripts) {
        // Takes the arguments in pairs of code and script body. Each row's id is the index of the
        // pair's code, so the pairs (A, a) and (B, b) give rows 0 and 2. An odd count throws
        // ArrayIndexOutOfBoundsException when the last code has no body.
        app = SwingShellFixture.scriptShell(db -> {
            for (int i = 0; i < codesAndScripts.length; i += 2) {
                db.execSQL("INSERT INTO sw_data_confScript VALUES (?, ?, ?)", new Object[]{i, codesAndScripts[i], codesAndScripts[i + 1]});
            }
        });
    }

    private static Dialog shownDialog() {
        // Waits until the latest dialog Robolectric knows of is showing, then returns that same
        // dialog.
        SwingShellFixture.idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the message box the app shows. */
    private static String shownMessage() {
        // Only an androidx AlertDialog counts, because the message is read from its
        // android.R.id.message text view. Any other kind of dialog shown last keeps the wait
        // going.
        SwingShellFixture.idleUntil("a message box", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void gpsReadsThePositionsTheDeviceGets() throws Exception {
        shell();
        // The fix is given before the script starts the GPS. The test expects GPS_GETLATITUDE and
        // GPS_GETLONGITUDE to return it as text, with the digits unchanged.
        device("location 48.8566 2.3522");
        assertEquals("lat=48.8566 lon=2.3522", app.runScript("GPS_START(\"1000\")\nla = GPS_GETLATITUDE()\nlo = GPS_GETLONGITUDE()\n"
                + "m = CONCAT(\"lat=\", la, \" lon=\", lo)\nRETURN(m)"));

        // The next fix comes once the interval the app asks for (5 s) has passed on the device's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The second fix replaces the first. GPS_STOP comes after the reads, so both readings are
        // taken while the GPS still runs.
        device("location 45.764 4.8357");
        assertEquals("lat=45.764 lon=4.8357", app.runScript("la = GPS_GETLATITUDE()\nlo = GPS_GETLONGITUDE()\nGPS_STOP()\n"
                + "m = CONCAT(\"lat=\", la, \" lon=\", lo)\nRETURN(m)"));
    }

    @Test
    public void aLinkOfTheAppsSchemeRunsTheUrlScriptWithItsValues() {
        // Each <varscript>name</varscript> in the URL script stands for a value of the link. This
        // test expects the query parameters order and customer to fill them.
        shell("ON_URL", "m = CONCAT(\"order=\", \"<varscript>order</varscript>\", \" customer=\", \"<varscript>customer</varscript>\")\nMSGBOX(m)");
        app.runScript("APPLICATION_SETSCRIPT_ONURL(\"ON_URL\")");

        // The app runs: the link's activity joins its task
        ActivityController<SwingSchemeManager> link = Robolectric.buildActivity(SwingSchemeManager.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("swingmobile://order?order=42&customer=C0001")));
        shadowOf(link.get()).setIsTaskRoot(false);
        // setup runs the activity through create, start and resume, which hands the link to the
        // shell. The expected message joins the two query values.
        link.setup();

        assertEquals("order=42 customer=C0001", shownMessage());
    }

    @Test
    public void aSharedContactCardReachesTheUrlScript() throws Exception {
        // The variables are the card's fields under the names the shell gives a shared contact:
        // type, firstName, lastName and company_Name.
        shell("ON_CARD", "m = CONCAT(\"type=\", \"<varscript>type</varscript>\", \" first=\", \"<varscript>firstName</varscript>\", "
                + "\" last=\", \"<varscript>lastName</varscript>\", \" company=\", \"<varscript>company_Name</varscript>\")\nMSGBOX(m)");
        app.runScript("APPLICATION_SETSCRIPT_ONURL(\"ON_CARD\")");
        // The card is written to the shell's cache directory so that the shared stream can be read
        // from a file URI.
        File card = new File(app.shell.getCacheDir(), "anne.vcf");
        Files.write(card.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Martin;Anne;;;\r\nFN:Anne Martin\r\nORG:Acme\r\nEND:VCARD\r\n"
                .getBytes(StandardCharsets.UTF_8));

        // The card arrives as the EXTRA_STREAM of an ACTION_SEND with a vCard type. The vCard N
        // field lists the family name before the given name, so its first part becomes lastName
        // and its second firstName; ORG becomes company_Name.
        Robolectric.buildActivity(SwingContactManager.class, new Intent(Intent.ACTION_SEND).setType("text/x-vcard")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(card))).setup();

        assertEquals("type=contact first=Anne last=Martin company=Acme", shownMessage());
    }

    @Test
    public void aScanBroadcastToTheOutputActionReachesTheScanScript() throws Exception {
        shell("ON_SCAN", "m = CONCAT(\"scanned: \", \"<varscript>BarcodeScanner.BarcodeRead</varscript>\")\nMSGBOX(m)");
        // The test expects CONNECT to return 1. The configuration that the connect sends out is
        // read from the broadcasts below.
        assertEquals("1", app.runScript("c = BARCODESCANNER_CONNECT(\"ZebraAndroid\")\nBARCODESCANNER_SETSCRIPT_ONSCAN(\"ON_SCAN\")\nRETURN(c)"));

        // The action the app sets for its DataWedge profile's intent output
        String output = null;
        // Every broadcast sent so far is searched. One whose SET_CONFIG bundle holds a
        // PLUGIN_CONFIG named INTENT carries the output action, and a later match overrides an
        // earlier one. With no match, output stays null and the command below would name the
        // action "null".
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            Bundle config = sent.getBundleExtra("com.symbol.datawedge.api.SET_CONFIG");
            Bundle plugin = config == null ? null : config.getBundle("PLUGIN_CONFIG");
            if (plugin != null && "INTENT".equals(plugin.getString("PLUGIN_NAME"))) {
                output = plugin.getBundle("PARAM_LIST").getString("intent_action");
            }
        }
        // The scan arrives as a broadcast to that action, with the barcode in the data_string
        // extra written as key=value for the device command.
        device("broadcast " + output + " com.symbol.datawedge.data_string=3760123456789");

        assertEquals("scanned: 3760123456789", shownMessage());
    }

    @Test
    public void contactsAreAddedFoundAndUpdatedInTheDevicesContacts() {
        shell();
        // A fresh provider gives the first contact the id 1. UPDATE changes only the last name,
        // and EXISTS on an id with no contact gives 0.
        assertEquals("id=1 exists=1 update=1 other=0", app.runScript("id = DEVICECONTACT_ADD(\"firstName=Anne;lastName=Martin;phoneNumber_Mobile=0612345678\")\n"
                + "ex = DEVICECONTACT_EXISTS(id)\nup = DEVICECONTACT_UPDATE(id, \"lastName=Durand\")\nno = DEVICECONTACT_EXISTS(\"2\")\n"
                + "m = CONCAT(\"id=\", id, \" exists=\", ex, \" update=\", up, \" other=\", no)\nRETURN(m)"));

        // Reads the structured-name rows: column 0 is the given name and column 1 the family name.
        // The old first name next to the new last name shows that the update left the other field
        // alone.
        try (Cursor name = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME},
                ContactsContract.Data.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null)) {
            assertTrue(name.moveToFirst());
            assertEquals("Anne Durand", name.getString(0) + " " + name.getString(1));
        }
    }

    @Test
    public void calendarEventsAreAddedMovedAndDeletedInTheDevicesCalendar() {
        shell();
        // The arguments are title, a second text, location, start, end and the reminder in
        // minutes. The returned id is the provider's event id, reused below as the selection
        // argument.
        String id = app.runScript("id = DEVICECALENDAR_ADD(\"Visit Martin\", \"Review\", \"Lyon\", \"2026-12-18 10:00:00\", \"2026-12-18 11:00:00\", \"15\")\nRETURN(id)");
        // The test expects UPDATE to return the event's id, the same one ADD gave.
        assertEquals(id, app.runScript("up = DEVICECALENDAR_UPDATE(\"" + id + "\", \"Visit Martin (moved)\", \"Review\", \"Lyon\", "
                + "\"2026-12-18 14:00:00\", \"2026-12-18 15:00:00\", \"30\")\nRETURN(up)"));

        // Reads the event's title by its id and its reminders by event id. A single reminder of 30
        // minutes shows that the update replaced the 15-minute one instead of adding a second.
        try (Cursor event = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.TITLE},
                CalendarContract.Events._ID + " = ?", new String[]{id}, null);
             Cursor reminders = CalendarContract.Reminders.query(resolver, Long.parseLong(id), new String[]{CalendarContract.Reminders.MINUTES})) {
            assertTrue(event.moveToFirst());
            assertEquals("Visit Martin (moved)", event.getString(0));
            assertTrue(reminders.moveToFirst());
            assertEquals(30, reminders.getInt(0));
            assertEquals(1, reminders.getCount());
        }
        // EXISTS, DELETE and EXISTS again give 1, 1 and 0: the event is gone after the delete.
        assertEquals("exists=1 delete=1 exists=0", app.runScript("a = DEVICECALENDAR_EXISTS(\"" + id + "\")\nd = DEVICECALENDAR_DELETE(\"" + id + "\")\n"
                + "b = DEVICECALENDAR_EXISTS(\"" + id + "\")\nm = CONCAT(\"exists=\", a, \" delete=\", d, \" exists=\", b)\nRETURN(m)"));
    }

    @Test
    public void anEventForACalendarTheDeviceLacksGoesToThatNewCalendar() {
        shell();
        // The seventh argument names a calendar by its display name, one that the provider doesn't
        // hold yet.
        String id = app.runScript("id = DEVICECALENDAR_ADD(\"Visit\", \"Shelves\", \"Lyon\", \"2024-03-01 09:00:00\", \"2024-03-01 10:00:00\", \"\", \"Field visits\")\nRETURN(id)");

        try (Cursor event = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.CALENDAR_ID},
                CalendarContract.Events._ID + " = ?", new String[]{id}, null);
             Cursor calendar = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_TYPE},
                     CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ?", new String[]{"Field visits"}, null)) {
            // Both rows must exist: the event, and a calendar with that display name. The event's
            // calendar id must then equal that calendar's id.
            assertTrue(event.moveToFirst());
            assertTrue(calendar.moveToFirst());
            assertEquals(calendar.getLong(0), event.getLong(0));
            // A calendar that an app adds belongs to a local account, which the provider requires
            assertEquals(CalendarContract.ACCOUNT_TYPE_LOCAL, calendar.getString(1));
        }
    }

    @Test
    public void calendarSynchronisationsSayWhenTheirRowsCannotBeWritten() {
        // Columns common to the app's data tables. The text ends with a comma and a space so that
        // each table's own columns can follow it.
        String standard = "creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0,"
                + " lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER, ";
        // Builds the metadata the synchronisation reads: tables 5 and 6 with their columns, and
        // the two data tables they describe.
        app = SwingShellFixture.scriptShell(db -> {
            db.execSQL("CREATE TABLE sw_sys_metaTable (metaTable_ID INTEGER PRIMARY KEY, codeMetaTable VARCHAR(100), schemaTable VARCHAR(100), name VARCHAR(100), company_ID INTEGER, metaProperties TEXT)");
            db.execSQL("CREATE TABLE sw_sys_metaColumn (metacolumn_ID INTEGER PRIMARY KEY, metaTable_ID INTEGER, position INTEGER, schemaColumn VARCHAR(100), schemaColumnType INTEGER,"
                    + " schemaColumnLength INTEGER, name VARCHAR(100), mobileEdit INTEGER DEFAULT 1, mobileMask VARCHAR(100), mobileVisible INTEGER DEFAULT 1,"
                    + " mobileMandatory INTEGER DEFAULT 0, defaultValue VARCHAR(100), metaTable_ID_foreign INTEGER, storageType INTEGER DEFAULT 0, metaProperties TEXT)");
            db.execSQL("CREATE TABLE sw_sys_deviceMaxId (tableName VARCHAR(100), device_ID INTEGER, maxID INTEGER)");
            db.execSQL("INSERT INTO sw_sys_metaTable (metaTable_ID, codeMetaTable, schemaTable, company_ID) VALUES (5, 'sw_data_visit', 'sw_data_visit', 1), (6, 'sw_data_visitLink', 'sw_data_visitLink', 1)");
            db.execSQL("INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength) VALUES"
                    + " (51, 5, 1, 'eventId', 4, 20), (52, 5, 2, 'title', 4, 100), (53, 5, 3, 'codeVisit', 4, 20),"
                    + " (61, 6, 1, 'visit_ID', 2, 0), (62, 6, 2, 'customer_ID', 2, 0), (63, 6, 3, 'eventId', 4, 20)");
            // The visit's code is required, and the calendar gives none
            db.execSQL("CREATE TABLE sw_data_visit (visit_ID INTEGER NOT NULL PRIMARY KEY, " + standard + "eventId VARCHAR(20), title VARCHAR(100), codeVisit VARCHAR(20) NOT NULL)");
            db.execSQL("CREATE TABLE sw_data_visitLink (visitLink_ID INTEGER NOT NULL PRIMARY KEY, " + standard + "visit_ID INTEGER, customer_ID INTEGER, eventId VARCHAR(20))");
        });
        // An event that falls between the start and end given to the synchronisations below, so
        // that they have a row to write.
        app.runScript("id = DEVICECALENDAR_ADD(\"Visit Martin\", \"Review\", \"Lyon\", \"2026-12-18 10:00:00\", \"2026-12-18 11:00:00\", \"\")\nRETURN(id)");

        // Each expected error is the function's name, a line of dashes, then the write error for
        // sw_data_visit.
        String flushError = "\n-----\nAn error has occurred while flushing the generic table : sw_data_visit : DbGenericTable:Error while writing rows";
        assertEquals(List.of("DEVICECALENDAR_SYNCHRONIZE" + flushError, "DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE" + flushError),
                calendarSynchronisationErrors("2026-12-01 00:00:00"));
        // No visit row was written: the failed write leaves the table empty.
        assertEquals("0", app.appliData.getDatabase().executeScalarQueryWithString("SELECT COUNT(*) FROM sw_data_visit"));
    }

    @Test
    public void calendarSynchronisationsSayWhenADateIsNotADateTime() {
        shell();
        // The start has a date and no time. The text is 10 characters long, so java.time parsing
        // fails at index 10, where the time would begin.
        String parseError = "\n-----\nText '2026-12-01' could not be parsed at index 10";
        assertEquals(List.of("DEVICECALENDAR_SYNCHRONIZE" + parseError, "DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE" + parseError),
                calendarSynchronisationErrors("2026-12-01"));
    }

    /** What DEVICECALENDAR_SYNCHRONIZE and _MULTIDEVICE return, or their errors, for visits from this start to the end of December. */
    private List<String> calendarSynchronisationErrors(String start) {
        // Each script runs its call inside TRY. It returns either the result n or, in CATCH, the
        // text of the last error.
        String result = "RETURN(n)\nCATCH\ne = GET_LAST_ERROR()\nRETURN(e)\nENDTRY";
        // SYNCHRONIZE runs first, then the MULTIDEVICE form with the link table and its columns.
        // Both take the same start and the same end.
        return List.of(app.runScript("TRY\nn = DEVICECALENDAR_SYNCHRONIZE(\"sw_data_visit\", \"eventId\", \"title\", \"\", \"\", \"\", \"\", \"\", \"" + start + "\", \"2026-12-31 00:00:00\")\n" + result),
                app.runScript("TRY\nn = DEVICECALENDAR_SYNCHRONIZE_MULTIDEVICE(\"sw_data_visit\", \"sw_data_visitLink\", \"visit_ID\", \"customer_ID\", \"eventId\", \"7\", \"title\", \"\", \"\", \"\", \"\", \"\", "
                        + "\"" + start + "\", \"2026-12-31 00:00:00\")\n" + result));
    }

    @Test
    public void aRecordedSoundPlays() throws Exception {
        // Two seconds of 8 kHz 16-bit mono sound, as a WAV file
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // The stream's length is counted in frames. 16000 frames of 2 bytes each, at 8000 frames a
        // second, last 2 s; the 32000 zero bytes make silence.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[32000]), format, 16000), AudioFileFormat.Type.WAVE, wav);
        app = SwingShellFixture.scriptShell(db -> {
            db.execSQL("CREATE TABLE sw_data_audio (audio_ID INTEGER PRIMARY KEY, wave BLOB)");
            // The WAV bytes are stored as the row's BLOB, where AUDIO_PLAY finds them by table, id
            // and column.
            db.execSQL("INSERT INTO sw_data_audio VALUES (1, ?)", new Object[]{wav.toByteArray()});
        });
        app.runScript("AUDIO_PLAY(\"sw_data_audio\", \"1\", \"wave\", \"Greeting\")");

        Dialog player = shownDialog();
        // Before playing, the timer shows the sound's length: 2 s shown as 0:02.
        assertEquals("0:02", ((TextView) player.findViewById(R.id.lb_audioplay_timer)).getText().toString());
        Button playStop = player.findViewById(R.id.bt_audioplay_playstop);
        // Clicking starts playback, and the same button then reads Stop.
        playStop.performClick();
        assertEquals("Stop", playStop.getText().toString());
    }

    @Test
    public void aRecordingAskedOnADeviceWithoutMicrophoneEndsCancelled() {
        // No microphone feature is given here, unlike in the later recording test, and the script
        // gets cancel.
        shell();
        assertEquals("cancel", app.runScript("r = AUDIO_RECORD(\"sw_data_audio\", \"wave\", \"duration\")\nRETURN(r)"));
    }

    @Test
    public void theResultOfAnotherAppReachesTheScript() {
        shell();
        // start runs the script without waiting for it, so the test can answer the activity it
        // starts. awaitResult then waits for its RETURN.
        SwingShellFixture.RunningScript script = app.start("x = BARCODESCANNER_ASKCAMERABARCODE()\nRETURN(x)");
        ShadowActivity shell = shadowOf(app.shell);
        SwingShellFixture.idleUntil("the scanner app", () -> shell.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult scan = shell.getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // The scanner's answer is RESULT_OK with the code in SCAN_RESULT, which the script
        // returns.
        shell.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "3760123456789"));

        assertEquals("3760123456789", script.awaitResult());
    }

    @Test
    @Config(shadows = ShadowRealViewAnimator.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePicturePickedInTheGalleryReachesThePictureBox() throws Exception {
        app = SwingShellFixture.formShell();
        // The form rows are a picture box (40) and a button (41) on tab 30, and script 50, which
        // takes a picture from the library into the box and stores the result in the row's city
        // field. A link row runs script 50 on the button's Click.
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'pbPhoto', 'PictureBox', 0, 0, 200, 100, '<PictureBox modelVersion=\"1\"/>', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (41, 30, 'btLib', 'Button', 0, 110, 200, 40, '<Button modelVersion=\"1\"><Common text=\"Lib pic\"/></Button>', 2)",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (50, 'LIB', "
                        + "'r = CONTROL_TAKEPICTURE(\"pbPhoto\", \"256\", \"library\")\nROW_SETVALUE(\"city\", r)')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (60, 41, 'Click', 50)");
        SwingStudioPlayerView form = app.openForm();
        // The picture the user picks: blue
        Bitmap picked = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        // Saved as a PNG in the cache directory: this is the file the gallery hands back.
        File file = new File(app.shell.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The click runs the script, which starts the gallery for a result.
        SwingShellFixture.find(form, SwingButtonAutoBg.class).performClick();
        ShadowActivity shell = shadowOf(app.shell);
        // Only an ACTION_PICK counts: the wait goes on while the next activity started for a
        // result is some other one.
        SwingShellFixture.idleUntil("the gallery", () -> shell.peekNextStartedActivityForResult() != null
                && Intent.ACTION_PICK.equals(shell.peekNextStartedActivityForResult().intent.getAction()));
        ShadowActivity.IntentForResult pick = shell.getNextStartedActivityForResult();
        // The gallery answers with the picture picked, as the launcher has it do
        SwingOtherApp gallery = Robolectric.buildActivity(SwingOtherApp.class, pick.intent).setup().get();
        // The device's result command gives the gallery an ok result whose data is the file's
        // path.
        device.command("result", new String[]{"ok", "data=" + file.getPath()}, gallery);
        // The gallery's own result code and intent go back to the shell under the pick intent.
        shell.receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        // The form's player runs until the script has stored its result in the row.
        app.playUntil("the script's end", () -> form.rowGetValue("city") != null);
        assertEquals("1", form.rowGetValue("city"));
        Bitmap shown = ((BitmapDrawable) SwingShellFixture.find(form, SwingPictureBox.class).getDrawable()).getBitmap();
        // Native graphics mode gives the bitmap real pixels. Whatever scaling the box applies, the
        // centre pixel of the shown bitmap must be the picked blue.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void theUsersAnswerToThePermissionQuestionLetsTheCallGoOut() throws Exception {
        shell();
        // Telephony is given as a device feature, and CALL_PHONE is not granted, so the call asks
        // for the permission first.
        device("feature " + PackageManager.FEATURE_TELEPHONY);
        app.runScript("DIAL(\"0612345678\")");
        ShadowActivity shell = shadowOf(app.shell);
        // peek leaves the question in the started list for allowOnTheSystemsQuestion to take. The
        // question asks for CALL_PHONE and nothing else.
        String[] asked = shell.peekNextStartedActivityForResult().intent.getStringArrayExtra(SwingOtherApp.PERMISSIONS);
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(asked));

        allowOnTheSystemsQuestion();
        // The call starts only after the shell has the answer and the looper has run.
        SwingShellFixture.idleUntil("the call", () -> shell.peekNextStartedActivity() != null
                && Intent.ACTION_CALL.equals(shell.peekNextStartedActivity().getAction()));

        Intent call = shell.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0612345678"), call.getData());
    }

    @Test
    public void theCallAskedForGoesOutOnYesAndNotOnNo() throws Exception {
        shell();
        device("feature " + PackageManager.FEATURE_TELEPHONY);
        // The permission is granted up front, so no system question comes and the app's own
        // question shows first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ShadowActivity shell = shadowOf(app.shell);
        // The question's buttons: Yes, No
        SwingShellFixture.RunningScript dial = app.start("DIAL(\"0612345678\", \"1\")");
        // Item 1 answers No. Once the script ends, no activity has been started.
        shadowOf(((AlertDialog) shownDialog()).getListView()).performItemClick(1);
        dial.awaitResult();
        assertEquals(null, shell.getNextStartedActivity());

        dial = app.start("DIAL(\"0612345678\", \"1\")");
        // Item 0 answers Yes, and the call goes out to the dialled number.
        shadowOf(((AlertDialog) shownDialog()).getListView()).performItemClick(0);
        dial.awaitResult();
        Intent call = shell.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0612345678"), call.getData());
    }

    @Test
    public void theCallAskedForAfterTheFirstPermissionGoesOutOnYes() throws Exception {
        shell();
        device("feature " + PackageManager.FEATURE_TELEPHONY);
        // The second argument asks the user before calling. The system question comes first, since
        // CALL_PHONE isn't granted.
        app.runScript("DIAL(\"0612345678\", \"1\")");
        allowOnTheSystemsQuestion();

        // The app's question once the user has allowed: Yes
        shadowOf(((AlertDialog) shownDialog()).getListView()).performItemClick(0);
        ShadowActivity shell = shadowOf(app.shell);
        // The system's question stays among the started activities, under the call
        SwingShellFixture.idleUntil("the call", () -> shell.peekNextStartedActivity() != null
                && Intent.ACTION_CALL.equals(shell.peekNextStartedActivity().getAction()));
        assertEquals(Uri.parse("tel:0612345678"), shell.getNextStartedActivity().getData());
    }

    @Test
    public void aRecordingAfterACallOpensOneRecorderWhoseAnswerReachesTheScript() throws Exception {
        shell();
        device("feature " + PackageManager.FEATURE_TELEPHONY);
        // Both telephony and a microphone are given, so the recording can go as far as the
        // recorder.
        device("feature " + PackageManager.FEATURE_MICROPHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SwingShellFixture.RunningScript dial = app.start("DIAL(\"0612345678\", \"1\")");
        // The answer is No, so no call goes out before the recording starts.
        shadowOf(((AlertDialog) shownDialog()).getListView()).performItemClick(1);
        dial.awaitResult();

        SwingShellFixture.RunningScript record = app.start("r = AUDIO_RECORD(\"sw_data_audio\", \"wave\", \"duration\")\nRETURN(r)");
        // The recording first asks the system for a permission. The wait ends once that question
        // has started.
        SwingShellFixture.idleUntil("the system's question", () -> shadowOf(app.shell).peekNextStartedActivityForResult() != null);
        allowOnTheSystemsQuestion();
        AlertDialog recorder = (AlertDialog) shownDialog();
        // Exactly one dialog shows: the recorder. Neither a second recorder nor the earlier Yes/No
        // question is still showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        // The recorder's negative button cancels it, and the script returns cancel.
        recorder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("cancel", record.awaitResult());
    }

    /** The user allows on the system's question the app has asked, whose answer goes back to the shell. */
    private void allowOnTheSystemsQuestion() {
        ShadowActivity shell = shadowOf(app.shell);
        // get, unlike peek, takes the question off the shell's list, so later waits see only
        // activities started afterwards.
        ShadowActivity.IntentForResult question = shell.getNextStartedActivityForResult();
        // The answering activity is built from the question's own intent. answer(true) allows, and
        // its result code and intent go back to the shell under that same intent.
        SwingOtherApp system = Robolectric.buildActivity(SwingOtherApp.class, question.intent).setup().get();
        system.answer(true);
        shell.receiveResult(question.intent, shadowOf(system).getResultCode(), shadowOf(system).getResultIntent());
    }

    @Test
    public void backOnThePermissionQuestionIsARefusal() throws Exception {
        shell();
        device("feature " + PackageManager.FEATURE_TELEPHONY);
        app.runScript("DIAL(\"0612345678\")");
        ShadowActivity shell = shadowOf(app.shell);
        ShadowActivity.IntentForResult question = shell.getNextStartedActivityForResult();

        // The user dismisses the system's question with back: the app gets its permissions refused
        SwingOtherApp system = Robolectric.buildActivity(SwingOtherApp.class, question.intent).setup().get();
        system.onBackPressed();
        shell.receiveResult(question.intent, shadowOf(system).getResultCode(), shadowOf(system).getResultIntent());
        // Idling the main looper lets the shell act on the refusal before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shell.peekNextStartedActivity();
        // Either nothing was started or something other than a call. If the check fails, the
        // message shows what was started.
        assertTrue(String.valueOf(next), next == null || !Intent.ACTION_CALL.equals(next.getAction()));
    }

    @Test
    public void aContactCardSharedAsTextIsDroppedWithoutACrash() {
        shell();
        // The card comes as EXTRA_TEXT rather than as a stream. The activity finishes at once, and
        // no message is expected.
        SwingContactManager share = Robolectric.buildActivity(SwingContactManager.class, new Intent(Intent.ACTION_SEND)
                .setType("text/x-vcard").putExtra(Intent.EXTRA_TEXT, "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Martin;Anne;;;\r\nEND:VCARD\r\n")).setup().get();

        assertTrue(share.isFinishing());
    }
}
