/*
 * Robolectric test that walks the app from its launcher activity through the login activity,
 * writes a small configuration schema into that activity's database, loads the MAIN tree and opens
 * the shell activity on it. Each test then builds shell views or shows dialogs and checks through
 * the fixture's assertViews that every expected id is found with the expected class. One test runs
 * on the SWS4 solution, the other on WEAVY with a theme control row added. Dialogs are read back
 * by fragment tag through shownDialogView, which idles the main looper first so the pending show
 * transaction has been committed.
 */
package oblaVex.swingShell.forms.swingShellMainView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.assertViews;
import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.resetDesignAndLanguage;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.elratix.swingmobile.SwingMobile;
import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import swingMain.classes.SwingAppliData;
import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingDebug.SwingDebugView;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingShell.forms.swingShellProgressView.SwingShellProgressView;
import oblaVex.swingUtils.swingUIComponents.SwingSearchBar;
import oblaVex.swingUtils.ui.message.SwingAudioPlayDialog;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialog;
import oblaVex.swingUtils.ui.message.SwingMessageBox;
import telroRo.SwingCollection;
import telroRo.swingButton.forms.SwingButton;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingMultiSelectView.classes.SwingMultiSelectBaseAdapter;
import telroRo.swingRichTextEditor.classes.RichEditorView;
import telroRo.swingRichTextEditor.forms.SwingRichTextEditorView;
import telroRo.swingTextBox.forms.SwingTextBox;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;
import telroRo.swingTreeView.forms.SwingTreeViewDropToRoot;

/**
 * The views and dialogs built inside the shell inflate their layouts with the views they look up:
 * the debug function, the search bar, the text box, the rich text editor, the tree view drop
 * zone, the multi-select rows, the audio and progress dialogs, and the WEAVY dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingShellLayoutsTest {

    /** One tree on one node; the debug function (a static function); the GDPR agreement given. */
    private static final String[] APPLICATION = {
        "CREATE TABLE sw_data_baseVariable (baseVariable_ID INTEGER PRIMARY KEY, codeBaseVariable TEXT, value TEXT)",
        "CREATE TABLE sw_data_basePreference (basePreference_ID INTEGER PRIMARY KEY, codeBasePreference TEXT, moduleName TEXT, subModuleName TEXT, varCode TEXT, device_ID INTEGER, varValue TEXT)",
        "INSERT INTO sw_data_basePreference VALUES (1, 'GDPR', 'GDPR', 'LegalMessage', 'AgreementDate', 0, '2024-01-01 00:00:00')",
        "CREATE TABLE sw_data_confTree (confTree_ID INTEGER PRIMARY KEY, codeConfTree TEXT, label TEXT, confnode_ID INTEGER, conftheme_ID INTEGER, debugMode INTEGER, confXmlModel_ID INTEGER)",
        "INSERT INTO sw_data_confTree VALUES (1, 'MAIN', 'Main', 1, 1, 0, NULL)",
        "CREATE TABLE sw_data_confXmlModel (confXmlModel_ID INTEGER PRIMARY KEY, dataContentMobile TEXT)",
        "CREATE TABLE sw_data_confNode (confNode_ID INTEGER PRIMARY KEY, codeConfNode TEXT, codeAlias TEXT, label TEXT, translationKey TEXT, typeMenu INTEGER, confitem_ID INTEGER, confScript_ID_open INTEGER, confScript_ID_close INTEGER, backscript INTEGER)",
        "INSERT INTO sw_data_confNode (confNode_ID, codeConfNode, codeAlias, label, typeMenu, backscript) VALUES (1, 'HOME', 'HOME', 'Home', 0, 0)",
        "CREATE TABLE sw_data_confItem (confItem_ID INTEGER PRIMARY KEY, confNode_ID_parent INTEGER, enabled INTEGER, orderNumber INTEGER)",
        "CREATE TABLE sw_data_confScript (confScript_ID INTEGER PRIMARY KEY, codeConfScript TEXT, script TEXT)",
        "CREATE TABLE sw_data_confFunction (confFunction_ID INTEGER PRIMARY KEY, codeConfFunction TEXT, functionName TEXT, designer INTEGER)",
        "INSERT INTO sw_data_confFunction VALUES (2, 'DEBUG', 'SwingDebugView', 0)",
        "CREATE TABLE sw_data_confThemeControl (confThemeControl_ID INTEGER PRIMARY KEY, conftheme_ID INTEGER, controlName TEXT, controlParam TEXT, valueParam TEXT, platform TEXT)",
        "CREATE TABLE sw_data_confThemePicture (confThemePicture_ID INTEGER PRIMARY KEY, codePicture TEXT, conftheme_ID INTEGER, platform TEXT, enabled INTEGER, dataPicture BLOB)",
    };

    /** Starts the app with the given solution, writes the application rows, and opens the shell on the tree. */
    private static SwingShellMainView startShell(String solution, String... moreSql) {
        // The launcher is set up only to capture the intent it starts next. That intent is then
        // reused to build the login activity, so that activity receives the launcher's extras.
        SwingMobile launcher = Robolectric.buildActivity(SwingMobile.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The solution parameter is set before the login activity is built, so it is already in
        // place while that activity's setup runs.
        SwingMobileApplication.setParameter("SOLUTION", solution);
        SwingMobileMainActivity_v4 login = Robolectric.buildActivity(SwingMobileMainActivity_v4.class, next).setup().get();
        // Runs the tasks the login activity posted during setup before its application data and
        // database are read.
        shadowOf(Looper.getMainLooper()).idle();
        SwingAppliData appliData = login.getAppliData();
        SwingDatabase database = appliData.getDatabase();
        // The database is opened before any statement runs. APPLICATION runs before moreSql, so
        // extra rows can target its tables; for example, the WEAVY test inserts into
        // sw_data_confThemeControl, which APPLICATION creates.
        database.openDatabase();
        for (String sql : APPLICATION) {
            database.executeNonQueryWithString(sql);
        }
        for (String sql : moreSql) {
            database.executeNonQueryWithString(sql);
        }
        // "MAIN" matches the codeConfTree of the only tree row, which points to node 1 (HOME) and
        // theme 1. The tree is loaded before the shell activity is built.
        appliData.getShell().loadTreeWithCode("MAIN", login);
        // The shell is started with an explicit intent that carries the login activity's package
        // name as rootPackageName.
        Intent toShell = new Intent(login, SwingShellMainView.class).putExtra("rootPackageName", login.getPackageName());
        SwingShellMainView shell = Robolectric.buildActivity(SwingShellMainView.class, toShell).setup().get();
        // Idles again so work the shell posts while it is set up has run before the test looks at
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
        return shell;
    }

    /**
     * show() on a DialogFragment commits its transaction asynchronously, so the looper is idled
     * before the lookup by tag. The method returns the fragment's own view when it has one, and
     * otherwise the decor view of its dialog's window. A tag with no fragment fails the test with
     * a NullPointerException.
     */
    private static View shownDialogView(SwingShellMainView shell, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) shell.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView() != null ? fragment.getView() : fragment.getDialog().getWindow().getDecorView();
    }

    /**
     * Runs after every test, pass or fail, and calls the fixture's resetDesignAndLanguage.
     */
    @After
    public void tearDown() {
        resetDesignAndLanguage();
    }

    @Test
    public void shellViewsAndDialogsInflateTheirLayouts() {
        // Default run: the SWS4 solution with only the APPLICATION rows, so no WEAVY design
        // control is present.
        SwingShellMainView shell = startShell("SWS4");
        SwingAppliData appliData = shell.getApplicationData();

        // The debug function opens as a shell page.
        SwingShellSubViewInitParameters debugFunction = new SwingShellSubViewInitParameters();
        // "2" is the confFunction_ID of the DEBUG row in APPLICATION, whose functionName is
        // SwingDebugView.
        debugFunction.setFormfonction_ID("2");
        shell.addSubView(debugFunction, null);
        // Advances the looper clock by one second, so tasks posted with a delay of up to one
        // second also run before the page is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Searches the whole window, because addSubView does not hand back the view it builds.
        SwingDebugView debug = find(shell.getWindow().getDecorView(), SwingDebugView.class);
        assertNotNull(debug);
        // assertViews takes the root view and then alternating id and class pairs, here covering
        // both the debug panel and the query panel.
        assertViews(debug,
                R.id.btnModeDebug, SwingButtonAutoBg.class,
                R.id.btnModeRequete, SwingButtonAutoBg.class,
                R.id.layRootDebug, RelativeLayout.class,
                R.id.layRootRequete, RelativeLayout.class,
                R.id.lbModule, TextView.class,
                R.id.comboModule, SwingComboBox.class,
                R.id.lbRecherche, TextView.class,
                R.id.txtRecherche, SwingTextBox.class,
                R.id.lbAffichage, TextView.class,
                R.id.radioGroupAffichage, RadioGroup.class,
                R.id.radioSession, RadioButton.class,
                R.id.radioFichier, RadioButton.class,
                R.id.lbNbLignes, TextView.class,
                R.id.radioGroupNbLignes, RadioGroup.class,
                R.id.radioNbLignes50, RadioButton.class,
                R.id.radioNbLignes100, RadioButton.class,
                R.id.radioNbLignes500, RadioButton.class,
                R.id.radioNbLignes1000, RadioButton.class,
                R.id.btSupprFichiers, SwingButton.class,
                R.id.lbFichier, TextView.class,
                R.id.comboFichier, SwingComboBox.class,
                R.id.webViewDebug, WebView.class,
                R.id.lbRequete, TextView.class,
                R.id.txtRequete, SwingTextBoxMultiline.class,
                R.id.btnListeTables, SwingButton.class,
                R.id.btnExecRequete, SwingButton.class,
                R.id.webViewRequete, WebView.class);
        // The query tab shows the query panel.
        debug.findViewById(R.id.btnModeRequete).performClick();
        // Checks that a click on the query mode button switches the query panel, layRootRequete,
        // to VISIBLE.
        assertEquals(View.VISIBLE, debug.findViewById(R.id.layRootRequete).getVisibility());

        // Built on its own with the shell as its context, outside any page, in the default design;
        // the WEAVY test expects a different set of ids and classes.
        assertViews(new SwingSearchBar(appliData, shell),
                R.id.sw_searchbar_text, EditText.class,
                R.id.sw_searchbar_bt_cancel, Button.class,
                R.id.sw_searchbar_header_action_wraper, LinearLayout.class,
                R.id.sw_searchbar_bt_filter, ImageButton.class,
                R.id.sw_searchbar_searchicon, ImageView.class);

        // Only checks that an AppCompatButton exists somewhere inside the text box's hierarchy.
        assertNotNull(find(new SwingTextBox(shell, appliData), AppCompatButton.class));

        // The checks run on the wrapper returned by getWrapper, not on the editor view object
        // itself.
        View editor = new SwingRichTextEditorView(appliData, null).getWrapper();
        assertViews(editor, R.id.sw_richtexteditor_editor, RichEditorView.class, R.id.sw_richtexteditor_toolbar, LinearLayout.class);
        LinearLayout toolbar = editor.findViewById(R.id.sw_richtexteditor_toolbar);
        // Every toolbar action that the rich text editor layout must contain.
        int[] actions = {R.id.sw_richtexteditor_action_undo, R.id.sw_richtexteditor_action_redo,
                R.id.sw_richtexteditor_action_bold, R.id.sw_richtexteditor_action_italic,
                R.id.sw_richtexteditor_action_underline, R.id.sw_richtexteditor_action_fontfamily,
                R.id.sw_richtexteditor_action_fontsize, R.id.sw_richtexteditor_action_txt_color,
                R.id.sw_richtexteditor_action_bg_color, R.id.sw_richtexteditor_action_indent,
                R.id.sw_richtexteditor_action_outdent, R.id.sw_richtexteditor_action_align_left,
                R.id.sw_richtexteditor_action_align_center, R.id.sw_richtexteditor_action_align_right,
                R.id.sw_richtexteditor_action_insert_bullets, R.id.sw_richtexteditor_action_insert_numbers,
                R.id.sw_richtexteditor_action_insert_image};
        // Each action must be a direct child of the toolbar. An id that is not found fails the
        // test with a NullPointerException on getParent.
        for (int action : actions) {
            assertEquals(toolbar, editor.findViewById(action).getParent());
        }

        // The drop-to-root zone is built with the shell alone as its argument.
        assertViews(new SwingTreeViewDropToRoot(shell),
                R.id.treeview_to_root_container, FrameLayout.class,
                R.id.treeview_to_root_icon, TextView.class,
                R.id.treeview_to_root_text, TextView.class,
                R.id.treeview_to_root_layout, LinearLayout.class);

        // One item: the first argument "A", the label "Apples", and the flag true.
        SwingCollection items = new SwingCollection();
        items.addItem("A", "Apples", true);
        // Passing null as the convertView makes the adapter inflate a new row. A fresh
        // LinearLayout serves as the parent.
        View row = new SwingMultiSelectBaseAdapter(shell, items).getView(0, null, new LinearLayout(shell));
        assertViews(row, R.id.list_view_item_checkbox, CheckBox.class, R.id.list_view_item_text, TextView.class);
        // The row shows the label "Apples", not the first argument "A".
        assertEquals("Apples", ((TextView) row.findViewById(R.id.list_view_item_text)).getText().toString());

        // The tag given to show is the same one that shownDialogView looks up below.
        SwingAudioPlayDialog.newInstance("Play", shell.getFilesDir() + "/none.3gp", false, false)
                .show(shell.getSupportFragmentManager(), "audioplay_dialog");
        assertViews(shownDialogView(shell, "audioplay_dialog"), R.id.lb_audioplay_timer, TextView.class, R.id.bt_audioplay_playstop, Button.class);

        SwingAudioRecordDialog.newInstance("Record", shell.getFilesDir() + "/rec.3gp", false, false, 0)
                .show(shell.getSupportFragmentManager(), "audiorecord_dialog");
        // The record dialog expects an ImageButton where the play dialog expects a Button.
        assertViews(shownDialogView(shell, "audiorecord_dialog"), R.id.lb_audiorecord_timer, TextView.class, R.id.bt_audiorecord_recordstop, ImageButton.class);

        // The progress dialog takes a title and a status text, here "Export CSV" and "Searching
        // data".
        SwingShellProgressView.newInstance("Export CSV", "Searching data").show(shell.getSupportFragmentManager(), "progress");
        assertViews(shownDialogView(shell, "progress"),
                R.id.sw_progressview_title, TextView.class,
                R.id.sw_progressview_status, TextView.class,
                R.id.sw_progressview_progressbar, ProgressBar.class);
    }

    @Test
    public void weavyShellViewsAndDialogsInflateTheirLayouts() {
        // The added row puts Design.Weavy = '1' on control ApplicationGlobal for theme 1, the
        // theme of the MAIN tree, with a NULL platform. The row is inserted after APPLICATION has
        // created the table.
        SwingShellMainView shell = startShell("WEAVY",
                "INSERT INTO sw_data_confThemeControl VALUES (1, 1, 'ApplicationGlobal', 'Design.Weavy', '1', NULL)");
        SwingAppliData appliData = shell.getApplicationData();

        // In this design the search bar also has a text frame and a filter layout, and its filter
        // is a Button rather than the ImageButton expected in the other test.
        assertViews(new SwingSearchBar(appliData, shell),
                R.id.sw_searchbar_text, EditText.class,
                R.id.sw_searchbar_text_frame, FrameLayout.class,
                R.id.sw_searchbar_bt_cancel, Button.class,
                R.id.sw_searchbar_header_action_wraper, LinearLayout.class,
                R.id.sw_searchbar_bt_filter, Button.class,
                R.id.sw_searchbar_bt_filter_layout, LinearLayout.class);

        // On a phone (Main.ForceSmartPhone) a message with buttons stacks them in the phone layout.
        SwingMessageBox.showMessageWithButtons("Title", "Message", new String[] {"Yes", "No", "Later"}, shell);
        // showMessageWithButtons shows its dialog under the tag "swing_fragment_dialog".
        View message = shownDialogView(shell, "swing_fragment_dialog");
        assertViews(message,
                R.id.dialog_title, TextView.class,
                R.id.dialog_message, TextView.class,
                R.id.dialog_primary_button, Button.class,
                R.id.dialog_secondary_button, Button.class,
                R.id.dialog_light_button_layout, LinearLayout.class);
        // With three button texts, the test expects primary and secondary buttons plus a light
        // button layout that holds the third text.
        LinearLayout lightButtons = message.findViewById(R.id.dialog_light_button_layout);
        // The light buttons are stacked vertically, and the first child of that layout holds
        // "Later", the third text passed in.
        assertEquals(LinearLayout.VERTICAL, lightButtons.getOrientation());
        assertEquals("Later", ((Button) lightButtons.getChildAt(0)).getText().toString());
        ((DialogFragment) shell.getSupportFragmentManager().findFragmentByTag("swing_fragment_dialog")).dismiss();

        // The message dialog was dismissed just above, and that dismissal is committed when
        // shownDialogView idles. The debug dialog uses the same tag, so the lookup now reaches it.
        SwingMessageBox.showDebugDialog("Debug", shell);
        assertViews(shownDialogView(shell, "swing_fragment_dialog"),
                R.id.dialog_title, TextView.class,
                R.id.translate_text_checkbox, CheckBox.class,
                R.id.display_controls_outline_checkbox, CheckBox.class,
                R.id.dialog_primary_button, Button.class,
                R.id.dialog_secondary_button, Button.class);
    }
}
