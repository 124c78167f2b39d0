/*
 * Opens a PDF through SwingWebBrowser inside the real main activity. The test checks the viewer
 * files written to storage, the URL loaded, the JavaScript evaluated after the page finishes, and
 * the spinner's visibility. Robolectric's WebView shadow fires no page events by itself, so the
 * tests call the WebViewClient and WebChromeClient callbacks by hand. They also idle the main
 * looper after each step so posted work runs.
 */
package telroRo.swingWebBrowser.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.widget.ProgressBar;

import com.elratix.swingmobile.SwingMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import swingMain.formsv4.SwingMobileMainActivity_v4;

/**
 * A PDF file is shown through the viewer page of assets/pdf: the page and its scripts are copied
 * to files/pdf and loaded, the document is handed to its loadPDF function once the page has
 * loaded, and the page's "PDFLoadingDone" removes the spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingWebBrowserPdfTest {

    /**
     * The launcher activity starts the main activity by intent; that intent is taken from the
     * shadow and passed on, so the main activity starts as it does in the app.
     */
    private static SwingMobileMainActivity_v4 startMainActivity() {
        SwingMobile launcher = Robolectric.buildActivity(SwingMobile.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(SwingMobileMainActivity_v4.class, next).setup().get();
    }

    /**
     * The expected call carries the whole file as base64; NO_WRAP keeps line breaks out of the
     * JavaScript string literal.
     */
    private static String loadPdfCall(byte[] pdf) {
        return "javascript:(function() { loadPDF('data:application/pdf;base64,"
                + Base64.encodeToString(pdf, Base64.NO_WRAP) + "'); })()";
    }

    @Test
    public void pdfIsShownThroughTheViewerPage() throws Exception {
        SwingMobileMainActivity_v4 activity = startMainActivity();
        // Only a PDF header and end marker; nothing here parses the document.
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        File document = new File(activity.getFilesDir(), "report.pdf");
        Files.write(document.toPath(), pdf);

        SwingWebBrowser browser = new SwingWebBrowser(activity, activity.getAppliData());
        browser.setContentWithFile(document.getPath());
        // Runs the work posted to the main looper, which includes copying the viewer files and
        // loading the page.
        shadowOf(Looper.getMainLooper()).idle();

        File viewer = new File(activity.getFilesDir(), "pdf");
        for (String name : new String[] {"index.html", "pdf.min.js", "pdf.worker.min.js"}) {
            assertTrue(name, new File(viewer, name).length() > 0);
        }
        String page = new String(Files.readAllBytes(new File(viewer, "index.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("function loadPDF(") && page.contains("PDFLoadingDone"));
        String url = "file:///" + new File(viewer, "index.html").getAbsolutePath();
        assertEquals(url, shadowOf(browser).getLastLoadedUrl());

        // Fires onPageFinished, which hands the document to loadPDF; idling again lets the posted
        // evaluation run.
        shadowOf(browser).getWebViewClient().onPageFinished(browser, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loadPdfCall(pdf), shadowOf(browser).getLastEvaluatedJavascript());

        // The spinner is expected as the browser's first child.
        ProgressBar spinner = (ProgressBar) browser.getChildAt(0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // A console message reading "PDFLoadingDone" stands for the page's own signal that loading
        // has finished.
        shadowOf(browser).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("PDFLoadingDone", url, 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void pdfLargerThanOneReadIsEncodedWhole() throws Exception {
        SwingMobileMainActivity_v4 activity = startMainActivity();
        // 10,000,002 zero bytes; since the expected call encodes the full array, any read that
        // stops short changes the string.
        byte[] pdf = new byte[10000002];
        File document = new File(activity.getFilesDir(), "large.pdf");
        Files.write(document.toPath(), pdf);

        SwingWebBrowser browser = new SwingWebBrowser(activity, activity.getAppliData());
        browser.setContentWithFile(document.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        // Passes back the URL the browser itself loaded, so this test does not depend on how that
        // URL is built.
        shadowOf(browser).getWebViewClient().onPageFinished(browser, shadowOf(browser).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loadPdfCall(pdf), shadowOf(browser).getLastEvaluatedJavascript());
    }
}
