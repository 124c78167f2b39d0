/*
 * Robolectric tests of how the shell behaves on a designed tree, run under the
 * ShadowRealViewAnimator shadow. Each test gets a fresh SwingShellFixture built from the rows
 * below. Tests drive the shell by tapping items, pressing back, running scripts, cycling the
 * activity's lifecycle or calling its callbacks. The results are then read from shell variables
 * that scripts set with VARSET_SHELL, from the current view's node code, or from the views
 * themselves. Work is advanced with the fixture's play and playUntil, the latter naming what it
 * waits for.
 */
package oblaVex.swingShell.forms.swingShellMainView;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import oblaVex.swingDebug.SwingDebugView;
import oblaVex.swingScript.SwingScriptFunctionProcessor;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;

/**
 * The shell's own jobs on a designed tree: leaving a node, the toolbox, a static function.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public class SwingShellMainViewTest {

    /**
     * Home (no close script) shows Customers (a node with a close script) and Debug (the debug
     * function); its toolbox shows an element with no image; TB_RUN is the script of a toolbox
     * item that a script adds.
     */
    private static final String[] APPLICATION = {
        "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (70, 'CUSTOMERS_CLOSE', 'VARSET_SHELL(\"closed\", \"Customers\")\r\nRETURN(\"1\")')",
        "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (71, 'TB_RUN', 'VARSET_SHELL(\"toolbox\", \"TB_RUN\")')",
        "INSERT INTO sw_data_confNode (confNode_ID, codeConfNode, codeAlias, label, typeMenu, confScript_ID_close, backscript) VALUES (2, 'CUSTOMERS', 'CUSTOMERS', 'Customers', 0, 70, 0)",
        "INSERT INTO sw_data_confItem (confItem_ID, codeConfItem, aliasCode, label, location, orderNumber, enabled, confnode_ID, confNode_ID_parent) VALUES (2, 'CUSTOMERS', 'CUSTOMERS', 'Customers', 'node', 1, 1, 2, 1)",
        "CREATE TABLE sw_data_confFunction (confFunction_ID INTEGER PRIMARY KEY, codeConfFunction TEXT, label TEXT, functionName TEXT, designer INTEGER, tableName TEXT)",
        "INSERT INTO sw_data_confFunction VALUES (3, 'DEBUG', 'Debug', 'SwingDebugView', 0, NULL)",
        "INSERT INTO sw_data_confItem (confItem_ID, codeConfItem, aliasCode, label, location, orderNumber, enabled, conffunction_ID, confNode_ID_parent) VALUES (3, 'DEBUG', 'DEBUG', 'Debug', 'node', 2, 1, 3, 1)",
        "INSERT INTO sw_data_confItem (confItem_ID, codeConfItem, aliasCode, label, location, orderNumber, enabled, confNode_ID_parent) VALUES (4, 'NOIMAGE', 'NOIMAGE', 'No image', 'toolbox', 3, 1, 1)",
        "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (72, 'ORDERS_OPEN', 'o = VARGET_SHELL(\"opened\")\r\nm = CONCAT(o, \"x\")\r\nVARSET_SHELL(\"opened\", m)')",
        "INSERT INTO sw_data_confNode (confNode_ID, codeConfNode, codeAlias, label, typeMenu, confScript_ID_open, backscript) VALUES (3, 'ORDERS', 'ORDERS', 'Orders', 0, 72, 0)",
        "INSERT INTO sw_data_confItem (confItem_ID, codeConfItem, aliasCode, label, location, orderNumber, enabled, confnode_ID, confNode_ID_parent) VALUES (5, 'ORDERS', 'ORDERS', 'Orders', 'node', 4, 1, 3, 1)",
        "UPDATE sw_data_confTree SET conftheme_ID = 1",
        "INSERT INTO sw_data_confThemePicture VALUES (1, 'ICON_CUST', 1, NULL, 1, X'89504E470D0A1A0A0000000D4948445200000001000000010802000000907753DE0000000C49444154789C63F8CFC0000003010100C9FE92EF0000000049454E44AE426082')",
    };

    /**
     * Replaced before every test, so no shell, window, application data or controller carries over
     * between tests.
     */
    private SwingShellFixture app;

    @Before
    public void startShell() {
        // Builds the fixture with these rows, which add nodes, items, scripts, a function and a
        // theme picture.
        app = SwingShellFixture.withTables(APPLICATION);
    }

    private void tapItem(String label) {
        // Clicks the first shell element whose translated label equals the given text, then plays
        // the fixture so the navigation it starts can run.
        find(app.window(), SwingShellUIElement.class, item -> label.equals(item.getShellElement().getTranslatedElementLabel())).performClick();
        app.play();
    }

    private String shellVariable(String code) {
        // Shell variables are where the scripts here record their effects, such as "closed",
        // "opened" and "toolbox".
        return app.appliData.getShell().getVariables().getVariable(code);
    }

    @Test
    public void backFromANodeRunsThatNodesCloseScript() {
        // Customers is node 2, whose close script 70 sets "closed" to "Customers" and returns "1".
        tapItem("Customers");
        assertEquals("CUSTOMERS", app.shell.getCurrentView().getShellNode().getNodeCode());

        app.shell.onBackPressed();
        // Waits until the current view is back on node HOME, after which the close script's
        // variable must be set.
        app.playUntil("Home", () -> "HOME".equals(app.shell.getCurrentView().getShellNode().getNodeCode()));
        assertEquals("Customers", shellVariable("closed"));
    }

    @Test
    public void backWhileThePagesBackgroundIsDecodedLeavesTheDecodingToEndQuietly() {
        tapItem("Customers");
        // Keeps a reference to the Customers page so its background can be decoded again after
        // leaving it.
        SwingShellSubView customers = app.shell.getCurrentView();
        // A rotation decodes the page's background again; the user goes back before it is ready
        List<Runnable> decoding = new ArrayList<>();
        // The override collects the decoding tasks instead of running them. The default executor
        // is restored before back is pressed, so the navigation's own tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(decoding::add);
        customers.setBackgroundToView();
        ShadowPausedAsyncTask.reset();
        app.shell.onBackPressed();
        app.playUntil("Home", () -> "HOME".equals(app.shell.getCurrentView().getShellNode().getNodeCode()));

        // The decoding ends without reaching into the released page
        decoding.forEach(Runnable::run);
        // The held decoding runs only after the page has been left. The test passes when neither
        // the decoding nor the work it posts throws.
        app.play();
    }

    @Test
    public void aThemeImageAScriptSetsAsTheNodesBackgroundShowsAndStaysThroughARefresh() {
        SwingShellSubView home = app.shell.getCurrentView();
        // The script sets the node's background to the theme picture ICON_CUST. playUntil waits
        // for the page to hold it as a BitmapDrawable.
        app.runScript("NODE_BACKGROUND_THEMEIMAGE(\"ICON_CUST\")\r\n");
        app.playUntil("the image", () -> home.getBackground() instanceof BitmapDrawable);

        // A rotation decodes the background again
        home.setBackgroundToView();
        app.playUntil("the image again", () -> home.getBackground() instanceof BitmapDrawable);
        // After the second decoding, the bitmap now shown must not have been recycled.
        assertFalse(((BitmapDrawable) home.getBackground()).getBitmap().isRecycled());
    }

    @Test
    public void backFromAnotherActivityDoesNotRunTheNodesOpenScriptAgain() {
        tapItem("Orders");
        // Orders' open script 72 appends "x" to "opened", and the test expects "x" after the first
        // opening.
        app.playUntil("Orders and its open script", () -> "x".equals(shellVariable("opened"))
                && "ORDERS".equals(app.shell.getCurrentView().getShellNode().getNodeCode()));

        // Another app's activity comes over the shell and goes
        app.controller.pause().stop().restart().resume();
        // The pause, stop, restart and resume cycle above models another activity coming over the
        // shell and leaving.
        app.play();
        // A second run of script 72 would turn "x" into "xx".
        assertEquals("x", shellVariable("opened"));
    }

    @Test
    public void theToolboxShowsItsItemsAndAnItemAddedByScriptRunsItsScript() {
        // The dialog shown before the toolbox opens. assertSame later proves that no newer dialog,
        // such as an error, appeared.
        Dialog shown = ShadowDialog.getLatestDialog();
        // Adds item TB_SCRIPT labelled "Toolbox script", which runs script TB_RUN, with argument
        // "1" and picture ICON_CUST.
        app.runScript("SHELL_TOOLBOX_ADDITEM(\"TB_SCRIPT\", \"Toolbox script\", \"TB_RUN\", \"1\", \"ICON_CUST\")\r\n");
        app.shell.showToolsView();
        app.play();

        ListView list = find(app.shell.getToolsView(), ListView.class);
        View scriptItem = null;
        View noImage = null;
        // Only the rows the list has laid out as children are scanned. Labels are matched with
        // contentEquals because getText returns a CharSequence.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.swingshelluielementcell_label);
            if ("Toolbox script".contentEquals(label.getText())) scriptItem = list.getChildAt(i);
            if ("No image".contentEquals(label.getText())) noImage = list.getChildAt(i);
        }
        assertNotNull("the element with no image is listed", noImage);
        assertSame("no error shown", shown, ShadowDialog.getLatestDialog());
        assertNotNull("the item added by script shows its label", scriptItem);

        int position = list.getPositionForView(scriptItem);
        // Clicks the row through the ListView with its position and item id, as a user tap would,
        // so the list's item click listener handles it.
        list.performItemClick(scriptItem, position, list.getItemIdAtPosition(position));
        // TB_RUN sets "toolbox" to "TB_RUN", so the variable proves that the added item's script
        // ran.
        app.playUntil("the item's script", () -> "TB_RUN".equals(shellVariable("toolbox")));
    }

    /**
     * The labels of the toolbox's rows, each as its list's adapter binds it on the cell that the list
     * showed at that place (as the list reuses its cells), followed by + when the cell shows an icon.
     */
    private String toolboxLabels() {
        // The toolbox is opened so its list exists, then closed at the end with
        // toolsViewDidClose(false).
        app.shell.showToolsView();
        app.play();
        ListView list = find(app.shell.getToolsView(), ListView.class);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position is bound onto the child the list already shows at that index. A cell
            // reused this way would still show an old label or icon if the adapter did not reset
            // it.
            View cell = list.getAdapter().getView(i, list.getChildAt(i), list);
            Drawable icon = ((ImageView) cell.findViewById(R.id.swingshelluielementcell_img)).getDrawable();
            // Adds "+|" when the image has a drawable with a positive intrinsic width, otherwise
            // "|". An item with ICON_CUST therefore gives "Item A+|", and "No image" gives "No
            // image|".
            labels.append(((TextView) cell.findViewById(R.id.swingshelluielementcell_label)).getText())
                    .append(icon != null && icon.getIntrinsicWidth() > 0 ? "+|" : "|");
        }
        app.shell.toolsViewDidClose(false);
        return labels.toString();
    }

    @Test
    public void aScriptRenamesHidesAndShowsAToolboxItem() {
        app.runScript("SHELL_TOOLBOX_ADDITEM(\"TB_A\", \"Item A\", \"TB_RUN\", \"1\", \"ICON_CUST\")\r\n"
                + "SHELL_TOOLBOX_ADDITEM(\"TB_B\", \"Item B\", \"TB_RUN\", \"1\", \"ICON_CUST\")\r\n");
        // Script-added items follow the designed "No image" item and come before "Change your
        // password" and "Exit".
        assertEquals("No image|Item A+|Item B+|Change your password|Exit|", toolboxLabels());
        // The hidden item leaves no row (no cell keeps the last row's text), and the renamed item
        // without icon shows none (not the icon its cell showed)
        app.runScript("SHELL_TOOLBOX_UPDATEITEM(\"TB_A\", \"Renamed\", \"\")\r\nSHELL_TOOLBOX_VISIBLE(\"TB_B\", \"0\")\r\n");
        // After "Item A" is renamed with an empty picture and "Item B" is hidden, "Renamed" has no
        // "+" and "Item B" has no row.
        String labels = toolboxLabels();
        assertEquals("No image|Renamed|Change your password|Exit|", labels);

        app.runScript("SHELL_TOOLBOX_VISIBLE(\"TB_B\", \"1\")\r\n");
        labels = toolboxLabels();
        // Shown again, "Item B" returns with its icon straight after "Renamed".
        assertTrue(labels, labels.contains("Renamed|Item B+|"));
    }

    @Test
    public void aStaticFunctionIsTitledWithItsName() {
        tapItem("Debug");
        SwingDebugView debug = find(app.window(), SwingDebugView.class);
        assertNotNull(debug);
        // The navigation title is "Debug", the label of function 3 and of its item.
        assertEquals("Debug", ((TextView) app.shell.getCurrentView().getNavigationBar().findViewById(R.id.navigationTitle)).getText().toString());
    }

    @Test
    public void anInterruptedPermissionRequestReachesItsWaitingListenerAsRefused() {
        // a script's camera request waits for the answer; the system ends the request with no result
        int[] answer = {Integer.MIN_VALUE};
        // Only onIntentFinished records anything. The initial Integer.MIN_VALUE makes the test
        // fail if the listener is never reached.
        app.shell.getStackIntentResult().add(new SwingShellIntentEventListener() {
            @Override public void onNewIntent(Intent intent) { }
            @Override public boolean onBackPressed() { return false; }
            @Override public void onIntentFinished(int requestCode, int resultCode, Intent intent) { answer[0] = resultCode; }
            @Override public void onResume() { }
            @Override public void onPause() { }
        });
        // Empty permission and result arrays model a request the system ended without an answer.
        // The listener must still receive PERMISSION_DENIED as its result code.
        app.shell.onRequestPermissionsResult(SwingScriptFunctionProcessor.ASK_CAMERA_AUTHORISATION_REQUEST, new String[0], new int[0]);
        assertEquals(PackageManager.PERMISSION_DENIED, answer[0]);
    }
}
