/*
 * Opens the rich-text editor dialog from a form field, formats text and confirms. The WebView page
 * runs no script under Robolectric, so the test acts as the page. It fires onPageFinished itself
 * and pushes content through the JavaScript bridge the view registered. It then checks the script
 * each toolbar button sends and the HTML that reaches the form.
 */
package telroRo.swingRichTextEditor.classes;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.elratix.swingmobilelib.R;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public class RichEditorViewTest {

    private SwingShellFixture app;

    @Before
    public void startShell() {
        app = SwingShellFixture.formShell();
    }

    @Test
    public void theEditorToolbarFormatsTheTextAndOkPutsTheHtmlInTheForm() throws Exception {
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, metaColumn_ID, component, left, top, width, height, proposal, orderNumber) "
                + "VALUES (40, 30, 'rtNotes', 9, 'RichTextBox', 0, 0, 300, 200, '<TextBox modelVersion=\"1\"><Config displayMode=\"RichText\"/></TextBox>', 1)");
        SwingStudioPlayerView form = app.openForm();
        RichEditorView display = find(form, RichEditorView.class);

        // a short tap on the text opens the editor
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point count as a short tap, which opens the editor.
        display.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        app.play();
        // The editor is shown in a dialog, so its views are found in the latest dialog's decor
        // view.
        View edition = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RichEditorView editor = find(edition.findViewById(R.id.sw_richtexteditor_editor), RichEditorView.class);

        // the page is loaded and the user types a word, the page reports its content
        shadowOf(editor).getWebViewClient().onPageFinished(editor, shadowOf(editor).getLastLoadDataWithBaseURL().baseUrl);
        pageReports(editor, "Hello");
        assertEquals("Hello", editor.getHtml());

        edition.findViewById(R.id.sw_richtexteditor_action_bold).performClick();
        // The bold action only sends this script to the page; the HTML does not change by itself.
        assertEquals("RE.exec('bold',null);", shadowOf(editor).getLastEvaluatedJavascript());
        // The page's reply to the bold command is simulated with the resulting markup.
        pageReports(editor, "<b>Hello</b>");

        // The confirm button is matched by its visible label, taken from SwingLanguage so it
        // follows the loaded texts.
        String done = SwingLanguage.getInstance().getTextWithKey("SwingControlEdition_mgDone", SwingLanguageKeys.App_OK);
        find(edition, Button.class, button -> done.contentEquals(button.getText())).performClick();
        app.play();
        assertEquals("<b>Hello</b>", form.controlGetValue("rtNotes"));
        // Besides the value, the form must be flagged as changed.
        assertTrue(form.isFormUpdated());
    }

    /** What the editor page does on each change: it calls the bridge the view gave it. */
    private void pageReports(RichEditorView editor, String html) throws Exception {
        // Gets the object the view registered under "SwingRichEditor" and calls its
        // onContentChanged the way page script would. setAccessible allows the call when the
        // bridge class is not public. play() then runs the UI work the callback queued.
        Object bridge = shadowOf(editor).getJavascriptInterface("SwingRichEditor");
        Method onContentChanged = bridge.getClass().getMethod("onContentChanged", String.class);
        onContentChanged.setAccessible(true);
        onContentChanged.invoke(bridge, html);
        app.play();
    }
}
