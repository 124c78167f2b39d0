/*
 * Tests HTML_TO_PDF by running a script on a first-download shell, then reading the written file
 * with iText's PdfReader. The tests check the page text and default A4 size, a size given in
 * millimetres, and the "0" answer with no file when the file cannot be written. Sizes are compared
 * in PDF points: mils are thousandths of an inch and a point is 1/72 inch, so points = mils ×
 * 0.072.
 */
package oblaVex.swingScript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.print.PrintAttributes;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * HTML_TO_PDF renders a page through PdfConverter: an off-screen WebView loads it and its print
 * adapter writes the PDF. The WebView's page engine is stood in for (ShadowPrintingWebView).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrintingWebView.class)
public class SwingScriptHtmlToPdfTest {

    /**
     * The page is put inside a script string literal, so it must contain no double quotes.
     */
    private static final String PAGE = "<html><body><h1>Invoice 42</h1><p>Total: 10 EUR</p></body></html>";

    private SwingShellFixture app;
    private SwingShellMainView shell;

    @Before
    public void startShell() throws Exception {
        app = SwingShellFixture.firstDownload();
        shell = app.shell;
    }

    @Test
    public void htmlToPdfWritesThePageAsAnA4Pdf() throws Exception {
        File pdf = new File(shell.getFilesDir(), "invoice.pdf");

        // The function answers "1" when the PDF was written.
        assertEquals("1", app.runScript("r = HTML_TO_PDF(\"" + pdf.getPath() + "\", \"" + PAGE + "\")\nRETURN(r)"));

        PdfReader reader = new PdfReader(pdf.getPath());
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Invoice 42"));
        Rectangle page = reader.getPageSize(1);
        // The expected size is A4 in mils times 0.072, compared within a hundredth of a point.
        assertEquals(PrintAttributes.MediaSize.ISO_A4.getWidthMils() * 0.072, page.getWidth(), 0.01);
        assertEquals(PrintAttributes.MediaSize.ISO_A4.getHeightMils() * 0.072, page.getHeight(), 0.01);
    }

    @Test
    public void pageSizeIsGivenInMillimetres() throws Exception {
        File pdf = new File(shell.getFilesDir(), "label.pdf");

        // The page is given as 100 by 150 millimetres, followed by four values of 10.
        assertEquals("1", app.runScript("r = HTML_TO_PDF(\"" + pdf.getPath() + "\", \"" + PAGE + "\", \"100\", \"150\", \"10\", \"10\", \"10\", \"10\")\nRETURN(r)"));

        Rectangle page = new PdfReader(pdf.getPath()).getPageSize(1);
        // 100 mm is 3.937 inches, so 3937 mils, or about 283.46 points.
        assertEquals(3937 * 0.072, page.getWidth(), 0.01);
        // 150 mm is 5.9055 inches, counted as 5905 mils, or about 425.16 points.
        assertEquals(5905 * 0.072, page.getHeight(), 0.01);
    }

    @Test
    public void aFileThatCannotBeWrittenGivesZero() {
        // The "missing" folder is never created, so the file cannot be written there.
        File pdf = new File(shell.getFilesDir(), "missing/invoice.pdf");

        // A failed write answers "0" and leaves no file behind.
        assertEquals("0", app.runScript("r = HTML_TO_PDF(\"" + pdf.getPath() + "\", \"" + PAGE + "\")\nRETURN(r)"));
        assertFalse(pdf.exists());
    }
}
