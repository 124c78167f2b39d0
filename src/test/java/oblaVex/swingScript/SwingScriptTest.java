/*
 * Runs scripts through SwingScript on the SwingAppliData that the fixture builds for a plain
 * SwingActivity. setUp creates sw_data_confScript and sw_data_customer and adds customer 7 (code
 * C001, balance 1250.5). run executes script text synchronously with no form. storeScript saves
 * scripts by id and code, for stored runs, CALL_SCRIPT and INCLUDE. shownMessage reads the
 * engine's message box and dismisses it. The first test follows the asynchronous stored-script
 * path, and its handoff to the UI thread. The others pin rules that scripts rely on: number and
 * date formats, FIND, encodings, SQL and DBFIELD writes, includes, documents and error reporting.
 */
package oblaVex.swingScript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Locale;

import oblaVex.swingDatabase.SwingDatabase;
import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAppliData;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * Scripts run by the engine as the app runs them: over the SwingAppliData that the main activity
 * builds, with scripts stored in sw_data_confScript and the data tables that the scripts read.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingScriptTest {

    private SwingAppliData appliData;
    private SwingDatabase database;

    @Before
    public void setUp() {
        // setup takes the activity to resumed, so the engine can show dialogs on it.
        SwingActivity activity = Robolectric.buildActivity(SwingActivity.class).setup().get();
        appliData = SwingShellFixture.startupAppliData(activity);
        database = appliData.getDatabase();

        // Both tables carry the usual sync columns (syncStatus, srvExport and so on), which the
        // DBFIELD functions write.
        sql("CREATE TABLE sw_data_confScript (confScript_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER,"
                + " editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0,"
                + " company_ID INTEGER, codeConfScript VARCHAR(100), label VARCHAR(100), script TEXT)");
        sql("CREATE TABLE sw_data_customer (customer_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER,"
                + " editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0,"
                + " company_ID INTEGER, codeCustomer VARCHAR(50), name VARCHAR(100), balance REAL)");
        sql("INSERT INTO sw_data_customer (customer_ID, company_ID, codeCustomer, name, balance) VALUES (7, 1, 'C001', 'Dupont', 1250.5)");
    }

    private void sql(String query) {
        // Fails with the query text when the database reports the statement did not run.
        assertTrue(query, database.executeNonQueryWithString(query));
    }

    private void storeScript(int id, String code, String script) {
        // Every value is bound as a string; the code is stored as both codeConfScript and label.
        assertTrue(database.databaseQueryFactoryWithQuery(
                "INSERT INTO sw_data_confScript (confScript_ID, company_ID, codeConfScript, label, script) VALUES (?, 1, ?, ?, ?)",
                String.valueOf(id), code, code, script).executeNonQuery());
    }

    private String run(String code, String script) {
        // Returns the value given to RETURN, or null when the script stops on an error, as the
        // error tests show.
        return new SwingScript(appliData).executeScript(code, script, null, null, true);
    }

    /** The message box that the engine shows, as "title: message". */
    private String shownMessage() {
        // Runs pending main-looper work first, so a dialog posted by the script is showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog is showing. Because the dialog is dismissed below, a second call for
        // the same dialog also gives null.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        dialog.dismiss();
        return title.getText() + ": " + message.getText();
    }

    // ---------------------------------------------------------------------------------------------
    // The job
    // ---------------------------------------------------------------------------------------------

    @Test
    public void storedScriptRunsInTheBackgroundAndHandsItsResultToTheUiThread() throws Exception {
        // Balance 1250.5 is above 1000, so the date branch runs. One month after the last day of
        // January clamps to the last day of February, in a leap year.
        storeScript(1, "CUSTOMER_REMINDER", ""
                + "name = VARGET_DBFIELD_BYCODE(\"sw_data_customer\", \"name\", code)\r\n"
                + "balance = VARGET_DBFIELD_BYCODE(\"sw_data_customer\", \"balance\", code)\r\n"
                + "IF (balance > \"1000\") THEN\r\n"
                + "  due = DATEADD(\"31/01/2024\", \"1\", \"month\")\r\n"
                + "  msg = CONCAT(name, \" owes \", balance, \" by \", due)\r\n"
                + "ELSE\r\n"
                + "  msg = \"nothing due\"\r\n"
                + "ENDIF\r\n"
                + "RETURN(msg)\r\n");

        // As SwingShellScriptManager runs a script: by its id, with the caller's variables, not
        // synchronously, with a listener that gets the end on the UI thread.
        final String[] finished = new String[1];
        final Thread[] listenerThread = new Thread[1];
        SwingScript script = new SwingScript(appliData);
        script.setListener(new SwingScriptListener() {
            public void scriptDidFinish(SwingScriptListenerArgs args) {
                finished[0] = args.getMessage();
                listenerThread[0] = Thread.currentThread();
            }
            public void scriptError(SwingScriptListenerArgs args) {
            }
        });
        // "code=C001" is split into pairs on ';' and into name and value on '=', giving the script
        // a variable named code.
        ArrayList<SwingScriptTokenCouple> variables = SwingScript.getParamArrayFromString("code=C001", ";", "=");
        // An asynchronous run returns null at once; the result arrives through the listener.
        assertNull(script.executeStoredScript("1", variables, null, null, null, false));

        // The engine thread hands the end of the script to the UI thread and waits there.
        Thread engine = findThread("ExecuteAsyncScript CUSTOMER_REMINDER (AsyncTask)");
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds until the engine has posted work to the main looper and is
        // blocked waiting for it.
        while ((shadowOf(Looper.getMainLooper()).isIdle() || engine.getState() != Thread.State.WAITING)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(engine.isAlive());
        // The listener has not run yet, because the main looper has not been idled.
        assertNull(finished[0]);

        // Idling runs the posted end of the script, which calls the listener on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dupont owes 1250.5 by 2024-02-29 00:00:00", finished[0]);
        assertSame(Looper.getMainLooper().getThread(), listenerThread[0]);
        // Released by the UI thread, the engine thread runs to its end.
        engine.join(5000);
        assertFalse(engine.isAlive());
    }

    private static Thread findThread(String name) throws InterruptedException {
        // Polls all live threads up to 500 times, 10 ms apart, so about 5 seconds in all.
        for (int i = 0; i < 500; i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals(name)) return thread;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no thread " + name);
    }

    // ---------------------------------------------------------------------------------------------
    // Rules the scripts rest on
    // ---------------------------------------------------------------------------------------------

    @Test
    public void conditionsCompareNumbersAndLoopsFollowBreakAndContinue() {
        // "12,50" equals "12.5" because both sides compare as numbers, with a comma read as a
        // decimal point. The loop appends 1, skips 2 on CONTINUE, appends 3, and stops on BREAK at
        // 4, giving "13". The CASE picks B, and FILE_EXISTS's result serves directly as a
        // condition.
        assertEquals("equal|13|B|folder", run("RULES", ""
                + "a = \"12,50\"\r\n"
                + "IF ((a == \"12.5\") && (a < \"100\")) THEN\r\n"
                + "  r = \"equal\"\r\n"
                + "ELSE\r\n"
                + "  r = \"different\"\r\n"
                + "ENDIF\r\n"
                + "i = \"0\"\r\n"
                + "s = \"\"\r\n"
                + "WHILE (i < \"5\") DO\r\n"
                + "  i = ADD(i, \"1\")\r\n"
                + "  IF (i == \"2\") THEN\r\n"
                + "    CONTINUE\r\n"
                + "  ENDIF\r\n"
                + "  IF (i == \"4\") THEN\r\n"
                + "    BREAK\r\n"
                + "  ENDIF\r\n"
                + "  s = CONCAT(s, i)\r\n"
                + "ENDWHILE\r\n"
                + "x = \"b\"\r\n"
                + "CASE\r\n"
                + "WHEN (EQUALS(x, \"a\")) THEN\r\n"
                + "  c = \"A\"\r\n"
                + "WHEN (EQUALS(x, \"b\")) THEN\r\n"
                + "  c = \"B\"\r\n"
                + "ELSE\r\n"
                + "  c = \"other\"\r\n"
                + "ENDCASE\r\n"
                // A function's boolean result is a number that the condition can test.
                + "made = FILE_CREATEDIR(\"%document_path%/exports\")\r\n"
                + "f = \"none\"\r\n"
                + "IF (FILE_EXISTS(\"%document_path%/exports\")) THEN\r\n"
                + "  f = \"folder\"\r\n"
                + "ENDIF\r\n"
                + "r = CONCAT(r, \"|\", s, \"|\", c, \"|\", f)\r\n"
                + "RETURN(r)\r\n"));
    }

    @Test
    public void numbersAndDatesComeBackInTheStorageFormats() {
        // Each result is in storage form. 12,5+7.5 gives 20 with no decimals. 0.1×3 gives 0.3 with
        // no float noise, and 1/3 gives 15 decimals. Adding a month clamps to February's end, time
        // kept. A dd/MM/yyyy input comes back as yyyy-MM-dd HH:mm:ss. A day and a half gives 1.5.
        // With no unit, a 2 day 4:05:06 gap gives "02.04-05-06". A Thursday gives its week's
        // Monday, time kept.
        assertEquals("20;-2.25;0.3;0.333333333333333;2024-02-29 10:00:00;2024-01-29 00:00:00;1.5;02.04-05-06;2024-03-04 15:30:00",
                run("FORMATS", ""
                + "a = ADD(\"12,5\", \"7.5\")\r\n"
                + "b = SUB(\"1\", \"3.25\")\r\n"
                + "c = MULT(\"0.1\", \"3\")\r\n"
                + "d = DIV(\"1\", \"3\")\r\n"
                + "e = DATEADD(\"2024-01-31 10:00:00\", \"1\", \"month\")\r\n"
                + "f = DATEADD(\"31/01/2024\", \"-2\", \"day\")\r\n"
                + "g = DATEDIFF(\"2024-03-01 00:00:00\", \"2024-03-02 12:00:00\", \"day\")\r\n"
                + "h = DATEDIFF(\"2024-03-01\", \"2024-03-03 04:05:06\")\r\n"
                + "w = GET_STARTOFWEEK(\"2024-03-07 15:30:00\")\r\n"
                + "r = CONCAT(a, \";\", b, \";\", c, \";\", d, \";\", e, \";\", f, \";\", g, \";\", h, \";\", w)\r\n"
                + "RETURN(r)\r\n"));
    }

    @Test
    public void findLooksForTheTextInTheContentFromTheStartGiven() {
        // Positions start at 0: from 0 the first "c" is at 2, and from 3 the next is at 5. FINDREV
        // searches backwards from 4, finding 2.
        assertEquals("2|5|2", run("FIND", ""
                + "a = FIND(\"abcabc\", \"c\", \"0\")\r\n"
                + "b = FIND(\"abcabc\", \"c\", \"3\")\r\n"
                + "c = FINDREV(\"abcabc\", \"c\", \"4\")\r\n"
                + "r = CONCAT(a, \"|\", b, \"|\", c)\r\n"
                + "RETURN(r)\r\n"));
    }

    @Test
    public void textEncodingsRoundTrip() {
        // With no charset, text is encoded as UTF-8; the second STRING_TO_BASE64 uses the charset
        // it is given. Both base64 and hex conversions give back the original text.
        assertEquals("RMOpasOgIHZ1|Déjà vu|ROlq4A==|e64b78fc3bc91bcbc7dc232ba8ec59e0|417a|Az", run("ENCODINGS", ""
                + "a = STRING_TO_BASE64(\"Déjà vu\")\r\n"
                + "b = BASE64_TO_STRING(a)\r\n"
                + "c = STRING_TO_BASE64(\"Déjà\", \"ISO-8859-1\")\r\n"
                + "d = MD5(\"Admin123\")\r\n"
                + "e = STRING_TO_HEX(\"Az\")\r\n"
                + "f = HEX_TO_STRING(e)\r\n"
                + "r = CONCAT(a, \"|\", b, \"|\", c, \"|\", d, \"|\", e, \"|\", f)\r\n"
                + "RETURN(r)\r\n"));
    }

    @Test
    public void sqlFunctionsReadAndWriteTheAppDatabase() {
        // EXECUTESQL answers "1" when the insert runs. CALCULATE gives 2501 with no decimals.
        // VARINITIALIZE_SHELL loads row 7, which fills the <var> tag. VARINITIALIZE_SCRIPT_BYSQL
        // creates a script variable named after the selected column, codeCustomer.
        assertEquals("1|2501|Dupont|C002", run("SQL", ""
                + "ok = EXECUTESQL(\"INSERT INTO sw_data_customer (customer_ID, company_ID, codeCustomer, name, balance) VALUES (8, 1, 'C002', 'Martin', 0)\")\r\n"
                + "total = CALCULATE(\"1250.5 * 2\")\r\n"
                + "VARINITIALIZE_SHELL(\"sw_data_customer\", \"7\")\r\n"
                + "VARINITIALIZE_SCRIPT_BYSQL(\"SELECT codeCustomer FROM sw_data_customer WHERE name = 'Martin'\")\r\n"
                + "r = CONCAT(ok, \"|\", total, \"|\", \"<var>sw_data_customer.name</var>\", \"|\", codeCustomer)\r\n"
                + "RETURN(r)\r\n"));
        assertEquals("Martin", database.executeScalarQueryWithString("SELECT name FROM sw_data_customer WHERE customer_ID = 8"));
    }

    @Test
    public void dbFieldFunctionsTakeTheSyncFlagAndTheExportFromTheirLastTwoArguments() {
        // The DBFIELD functions read the table's description from these meta tables, and take new
        // row ids through sw_sys_deviceMaxId.
        sql("CREATE TABLE sw_sys_metaTable (metaTable_ID INTEGER PRIMARY KEY, codeMetaTable VARCHAR(100), schemaTable VARCHAR(100), name VARCHAR(100), company_ID INTEGER, metaProperties TEXT)");
        sql("CREATE TABLE sw_sys_metaColumn (metacolumn_ID INTEGER PRIMARY KEY, metaTable_ID INTEGER, position INTEGER, schemaColumn VARCHAR(100), schemaColumnType INTEGER,"
                + " schemaColumnLength INTEGER, name VARCHAR(100), defaultValue VARCHAR(100), metaTable_ID_foreign INTEGER, storageType INTEGER DEFAULT 0, metaProperties TEXT)");
        sql("CREATE TABLE sw_sys_deviceMaxId (tableName VARCHAR(100), device_ID INTEGER, maxID INTEGER)");
        sql("INSERT INTO sw_sys_metaTable (metaTable_ID, codeMetaTable, schemaTable, company_ID) VALUES (2, 'sw_data_customer', 'sw_data_customer', 1)");
        sql("INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength) VALUES (21, 2, 1, 'codeCustomer', 4, 50), (22, 2, 2, 'name', 4, 100)");
        sql("INSERT INTO sw_data_customer (customer_ID, company_ID, codeCustomer, name) VALUES (8, 1, 'C002', 'Martin'), (9, 1, 'C003', 'Durand')");

        // In each call the last two arguments are the syncStatus value and then the srvExport
        // value written with the field.
        assertEquals("done", run("DBFIELD", ""
                + "k = VARADD_DBFIELD(\"sw_data_customer\", \"name\", \"Anna\", \"1\", \"2\")\r\n"
                + "VARUPDATE_DBFIELD_BYID(\"sw_data_customer\", \"7\", \"name\", \"Paul\", \"0\", \"3\")\r\n"
                + "VARUPDATE_DBFIELD_BYCODE(\"sw_data_customer\", \"C002\", \"name\", \"Marc\", \"0\", \"4\")\r\n"
                + "VARUPDATE_DBFIELD_BYFILTER(\"sw_data_customer\", \"customer_ID = 9\", \"name\", \"Lea\", \"0\", \"5\")\r\n"
                + "RETURN(\"done\")\r\n"));
        // Rows are ordered by id, so the added row comes after 9. Each row shows the flags of the
        // call that wrote it.
        assertEquals("Paul 0 3|Marc 0 4|Lea 0 5|Anna 1 2", database.executeScalarQueryWithString("SELECT group_concat(name || ' ' || syncStatus || ' ' || srvExport, '|')"
                + " FROM (SELECT * FROM sw_data_customer ORDER BY customer_ID)"));
    }

    @Test
    public void xmlCountsAndTheMirrorDocumentRunUnderTheNamesTheScriptsAreWrittenWith() {
        // The mirror client's transfer table, as the server's dictionary describes it.
        sql("CREATE TABLE sw_sys_metaTable (metaTable_ID INTEGER PRIMARY KEY, codeMetaTable VARCHAR(100), schemaTable VARCHAR(100), name VARCHAR(100), company_ID INTEGER, metaProperties TEXT)");
        sql("CREATE TABLE sw_sys_metaColumn (metacolumn_ID INTEGER PRIMARY KEY, metaTable_ID INTEGER, position INTEGER, schemaColumn VARCHAR(100),"
                + " schemaColumnType INTEGER, schemaColumnLength INTEGER, name VARCHAR(100), mobileEdit INTEGER DEFAULT 1, mobileMask VARCHAR(100),"
                + " mobileVisible INTEGER DEFAULT 1, mobileMandatory INTEGER DEFAULT 0, defaultValue VARCHAR(100), metaTable_ID_foreign INTEGER, storageType INTEGER DEFAULT 0, metaProperties TEXT)");
        // The table is described under the name that MIRROR_ADDUPDATE_DOC writes to.
        sql("INSERT INTO sw_sys_metaTable (metaTable_ID, codeMetaTable, schemaTable, company_ID) VALUES (5, 'sw_data_mirrorclienttransfert', 'sw_data_mirrorclienttransfert', 1)");
        sql("INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength) VALUES (51, 5, 1, 'filename', 4, 200)");
        sql("INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength) VALUES (52, 5, 2, 'transfertDirection', 4, 20)");
        sql("INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType) VALUES (53, 5, 3, 'statut', 2)");
        sql("CREATE TABLE sw_sys_deviceMaxId (tableName VARCHAR(100), device_ID INTEGER, maxID INTEGER)");
        sql("CREATE TABLE sw_data_mirrorclienttransfert (mirrorclienttransfert_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER,"
                + " editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0,"
                + " company_ID INTEGER, filename VARCHAR(200), transfertDirection VARCHAR(20), statut INTEGER, gestiondoc_ID INTEGER)");

        String result = run("NAMES", ""
                + "a = XML_GET_ROW_COUNT(\"<r><item>one</item><item>two</item></r>\", \"/r/item\")\r\n"
                + "d = XML_DOC_OPEN(\"<r><i/><i/><i/></r>\")\r\n"
                + "b = XML_DOC_GET_ROW_COUNT(d, \"/r/i\")\r\n"
                + "m = MIRROR_ADDUPDATE_DOC(\"filename\", \"a.txt\", \"mobile\")\r\n"
                + "s = EXECUTESQL(\"UPDATE sw_data_mirrorclienttransfert SET statut = 1\")\r\n"
                + "m = MIRROR_ADDUPDATE_DOC(\"filename\", \"a.txt\", \"mobile\")\r\n"
                + "r = CONCAT(a, \"|\", b)\r\n"
                + "RETURN(r)\r\n");
        // shownMessage serves as the failure message, so any error box the script raised appears
        // when the check fails.
        assertEquals(shownMessage(), "2|3", result);
        // The second call for the same file updates its row, back to status 0
        assertEquals("a.txt|mobile|0", database.executeScalarQueryWithString(
                "SELECT group_concat(filename || '|' || transfertDirection || '|' || statut) FROM sw_data_mirrorclienttransfert"));
    }

    @Test
    public void storedScriptsAreCalledIncludedAndInsertedByCode() {
        // CALL_SCRIPT gives its extra arguments to the called script as arg1 and onward; 100 × 1.2
        // gives 120.
        storeScript(2, "VAT", "t = MULT(arg1, \"1.2\")\r\nRETURN(t)\r\n");
        storeScript(3, "GREETING", "g = CONCAT(\"Hello \", who)\r\nRETURN(g)\r\n");
        storeScript(4, "PREFIX", "p = \"N°\"\r\n");
        // A <script>CODE|name=value</script> tag inside a string is replaced by that stored
        // script's result, with who set. INCLUDE inlines PREFIX, so p is defined in the caller.
        assertEquals("120|Hello Anna|N°7", run("CALLER", ""
                + "a = CALL_SCRIPT(\"VAT\", \"100\")\r\n"
                + "b = \"<script>GREETING|who=Anna</script>\"\r\n"
                + "INCLUDE(\"PREFIX\")\r\n"
                + "r = CONCAT(a, \"|\", b, \"|\", p, \"7\")\r\n"
                + "RETURN(r)\r\n"));
    }

    @Test
    public void errorsStopTheScriptWithTheEnginesMessage() {
        // A call to an unknown function stops the script, so run gives null and the engine shows a
        // box titled "Script".
        assertNull(run("ERR1", "x = \"1\"\r\nCHECK_RIB(x)\r\nRETURN(x)\r\n"));
        assertEquals("Script: Could not find CHECK_RIB implementation", shownMessage());

        assertNull(run("ERR2", "TOTAL(\"1\", \"2\")\r\n"));
        assertEquals("Script: Script method not found: TOTAL", shownMessage());

        assertNull(run("ERR3", "y = ADD(\"1\")\r\n"));
        assertEquals("Script: ADD args", shownMessage());

        assertNull(run("ERR4", "d = DATEADD(\"tomorrow\", \"1\", \"day\")\r\n"));
        assertTrue(shownMessage().startsWith("Script: DATEADD "));

        // In a TRY block the error goes to the CATCH block instead of a message.
        assertEquals("ADD args", run("ERR5", "TRY\r\ny = ADD(\"1\")\r\nCATCH\r\ne = GET_LAST_ERROR()\r\nRETURN(e)\r\nENDTRY\r\n"));
        assertNull(shownMessage());

        assertEquals("", new SwingScript(appliData).executeStoredScriptByCode("MISSING", null, null, true));
        // For an unknown stored code the box title is the code in <script> tags.
        assertEquals("<script>MISSING</script>: The script 'MISSING' does not exist", shownMessage());
    }

    @Test
    public void aScriptThatIncludesItselfIsInlinedOnceAndAnotherScriptStillIncludesTheSameOne() {
        storeScript(5, "ONE", "n = ADD(n, \"1\")\r\n");
        storeScript(6, "FIRST", "INCLUDE(\"ONE\")\r\n");
        storeScript(7, "LOOP", "INCLUDE(\"ONE\")\r\nINCLUDE(\"LOOP\")\r\n");
        // n goes from 0 to 1 through FIRST's include of ONE, then to 2 through LOOP's own include
        // of ONE. LOOP including itself adds no further step. ONE, already included by FIRST, is
        // still included by LOOP.
        assertEquals("2", run("INCLUDER", "n = \"0\"\r\nINCLUDE(\"FIRST\")\r\nINCLUDE(\"LOOP\")\r\nRETURN(n)\r\n"));
    }

    @Test
    public void anIfWithoutConditionIsReportedAsAScriptError() {
        // An IF with no parenthesised condition is a parse error, reported as a message box, and
        // run gives null.
        assertNull(run("NOCOND", "IF THEN\r\nx = \"1\"\r\nENDIF\r\nRETURN(\"done\")\r\n"));
        assertEquals("Script: Missing parenthesis or operator", shownMessage());
    }

    @Test
    public void aBlockCommentClosedAfterSeveralStarsEnds() {
        assertEquals("ok", run("BANNER", "/** banner **/\r\nRETURN(\"ok\")\r\n"));
    }

    @Test
    public void aFunctionThatFailsGoesToTheCatchBlock() {
        // LEFT with a negative length fails, so control goes to CATCH, whose RETURN ends the
        // script before "went on".
        assertEquals("caught", run("FAILS", "TRY\r\nx = LEFT(\"abc\", \"-1\")\r\nCATCH\r\nRETURN(\"caught\")\r\nENDTRY\r\nRETURN(\"went on\")\r\n"));
    }

    @Test
    public void deletingTheSecondOfTwoEqualArrayObjectsKeepsTheFirst() {
        // Two empty objects are equal in value, but deleting o2 must remove o2 itself; o1 survives
        // and gets the property afterwards.
        assertEquals("{\"items\":[{\"n\":\"1\"}]}", run("DOCDEL", ""
                + "d = DOCUMENT_CREATE_DOCUMENT()\r\n"
                + "a = DOCUMENT_CREATE_OBJECT_ARRAY(d, \"items\")\r\n"
                + "o1 = DOCUMENT_ADD_OBJECT_TO_ARRAY(a)\r\n"
                + "o2 = DOCUMENT_ADD_OBJECT_TO_ARRAY(a)\r\n"
                + "r = DOCUMENT_DEL_OBJECT(o2)\r\n"
                + "DOCUMENT_ADD_PROPERTY_TO_OBJECT(o1, \"n\", \"1\")\r\n"
                + "s = DOCUMENT_SERIALIZE(d, \"json\")\r\n"
                + "RETURN(s)\r\n"));
    }

    @Test
    public void aPropertyHoldingNullOrAnObjectIsReadAsText() {
        // A null property reads as an empty value, and an object property as its JSON text; the
        // input may use single quotes.
        assertEquals("|{\"c\":\"1\"}|x", run("DOCGET", ""
                + "d = DOCUMENT_CREATE_FROM_JSON(\"{'a':null,'b':{'c':'1'},'e':'x'}\")\r\n"
                + "a = DOCUMENT_GET_PROPERTY_OF_OBJECT(d, \"a\")\r\n"
                + "b = DOCUMENT_GET_PROPERTY_OF_OBJECT(d, \"b\")\r\n"
                + "e = DOCUMENT_GET_PROPERTY_OF_OBJECT(d, \"e\")\r\n"
                + "r = CONCAT(a, \"|\", b, \"|\", e)\r\n"
                + "RETURN(r)\r\n"));
    }

    @Test
    public void anIniFileStartedEmptyGivesTheDefaultValues() {
        // A new INI file has no keys, so the default is returned both before and after the section
        // is added.
        assertEquals("blue|red", run("INI", ""
                + "FILE_INI_NEW(\"cfg\")\r\n"
                + "a = FILE_INI_GETVALUE(\"cfg\", \"main\", \"color\", \"blue\")\r\n"
                + "FILE_INI_ADDSECTION(\"cfg\", \"main\")\r\n"
                + "b = FILE_INI_GETVALUE(\"cfg\", \"main\", \"color\", \"red\")\r\n"
                + "r = CONCAT(a, \"|\", b)\r\n"
                + "RETURN(r)\r\n"));
    }

    @Test
    public void datesKeepTheirStorageDigitsOnADeviceWithNativeDigits() {
        Locale locale = Locale.getDefault();
        // Arabic (Egypt) formats numbers with native digits by default, which the date functions
        // must not use in their output or parse wrongly back.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            assertEquals("2024-03-02 10:00:00", run("DATES", ""
                    + "e = DATEADD(\"2024-02-29 10:00:00\", \"1\", \"day\")\r\n"
                    + "f = DATEADD(e, \"1\", \"day\")\r\n"
                    + "RETURN(f)\r\n"));
        } finally {
            // The default locale is JVM-wide, so it is restored even when the assertion fails.
            Locale.setDefault(locale);
        }
    }
}
