/*
 * Runs two table script functions on fixture shells and checks the database and the UI afterwards.
 * The delete test replaces SwingAppliData's private synchro field, by reflection, with a
 * SwingSynchro subclass whose login and row processing report success. It then checks that
 * VARDEL_SERVER removed the row and touched no other delete history. The CSV test runs SQL_TO_CSV
 * on a missing table inside TRY, then checks the caught error text and that the progress dialog
 * fragment is gone.
 */
package oblaVex.swingScript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingSynchro.SwingSynchro;
import swingMain.classes.SwingAppliData;

/** Script functions that work on tables: server deletes and CSV exports. */
@RunWith(RobolectricTestRunner.class)
public class SwingScriptFunctionProcessorTableTest {

    @Test
    public void aServerDeleteClearsTheDeleteHistoryOfItsOwnRow() throws Exception {
        // The fixture's shell is closed in the finally block, even when an assertion fails.
        SwingShellFixture app = SwingShellFixture.firstDownload();
        try {
            SwingAppliData appliData = app.appliData;
            // The server, reached and accepting the delete.
            Field synchro = SwingAppliData.class.getDeclaredField("synchro");
            synchro.setAccessible(true);
            synchro.set(appliData, new SwingSynchro(appliData.getActivity(), appliData.getDatabase(), "", appliData.getBaseUserData(), appliData.getApplicationParams()) {
                @Override public boolean loginUserExAuto() { return true; }
                // Answering "OK" makes every row sent to the server count as accepted.
                @Override public String processGenericRowsInDatabase(String rows, boolean quickSync) { return "OK"; }
            });
            // Customer 4, deleted on the device, waits for the next synchro to tell the server.
            app.execute("INSERT INTO sw_sys_syncDeleteHistory VALUES (1, '2024-01-02 00:00:00', 1, 2, '4')",
                    "INSERT INTO sw_data_customer (customer_ID, lastSync, company_ID, codeCustomer, name) VALUES (42, '2024-01-01 00:00:00', 1, 'C0042', 'Synced')");

            app.runScript("VARDEL_SERVER(\"sw_data_customer\", \"42\")\nRETURN(\"done\")");

            // The row is gone from the device's table.
            assertNull(appliData.getDatabase().executeScalarQueryWithString("SELECT name FROM sw_data_customer WHERE customer_ID = 42"));
            // Only row 4's pending entry remains: the delete of 42 left no history row of its own,
            // and the unrelated entry was kept.
            assertEquals("4", appliData.getDatabase().executeScalarQueryWithString("SELECT group_concat(row_ID) FROM sw_sys_syncDeleteHistory"));
        } finally {
            app.close();
        }
    }

    @Test
    @Config(shadows = ShadowRealViewAnimator.class)
    public void aCsvExportOfAFailingQueryReportsItAndClosesItsProgressView() {
        SwingShellFixture app = SwingShellFixture.formShell();
        // The form is opened first because the script below runs as a script of that form.
        SwingStudioPlayerView form = app.openForm();

        // Run as a script of the form, which SQL_TO_CSV needs.
        String error = new SwingScript(app.appliData).executeScript("CSV", "TRY\r\nx = SQL_TO_CSV(\"out.csv\", \"SELECT * FROM sw_data_nowhere\")\r\n"
                + "CATCH\r\ne = GET_LAST_ERROR()\r\nRETURN(e)\r\nENDTRY\r\n", null, form, true);

        // Lets queued main-looper work run, so the progress fragment has been removed before it is
        // looked up.
        SwingShellFixture.idle();
        // The caught error starts with the function name, then a line of dashes, then SQLite's own
        // message, separated by CRLF.
        assertTrue(error, error.startsWith("SQL_TO_CSV\r\n-----\r\nno such table: sw_data_nowhere"));
        // The failing export must not leave its progress view behind.
        assertNull(app.appliData.getActivity().getSupportFragmentManager().findFragmentByTag("progress_dialog"));
    }
}
