package oblaVex.swingScript;

import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.simpleparser.HTMLWorker;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in, under Robolectric, for what the JVM lacks of the system WebView: its page engine. A
 * page given to loadDataWithBaseURL reports its end to the WebViewClient, as the WebView does once
 * the page is loaded, and the print adapter lays the page out on the media size and margins of
 * the print attributes it is given and writes it as a PDF, here with iText's HTML parser instead of
 * the WebView's renderer. Everything around it (the adapter's callbacks, the file) is Android's.
 * It keeps the page last loaded (its data, or the file or address it was given) for the screen
 * listing, as no engine draws it.
 */
@Implements(WebView.class)
public class ShadowPrintingWebView extends ShadowWebView {

    @RealObject
    private WebView realView;

    private String page;

    /** The page last loaded: its HTML (a file's read), or the address of one on the web; null before. */
    public String page() {
        return page;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("file:")) {
            try {
                page = new String(Files.readAllBytes(Paths.get(Uri.parse(url).getPath())), StandardCharsets.UTF_8);
            } catch (Exception e) {
                page = url + " (" + e + ")";
            }
        } else if (!url.startsWith("javascript:")) {
            page = url;
        }
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        page = data;
        // A view with no client of its own (a script's DISPLAY) has no one to tell
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getWebViewClient() != null) getWebViewClient().onPageFinished(realView, "about:blank");
        });
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(final String documentName) {
        final String html = getLastLoadDataWithBaseURL().data;
        return new PrintDocumentAdapter() {
            private PrintAttributes attributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                attributes = newAttributes;
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                PrintAttributes.MediaSize media = attributes.getMediaSize();
                PrintAttributes.Margins margins = attributes.getMinMargins();
                Document document = new Document(new Rectangle(points(media.getWidthMils()), points(media.getHeightMils())),
                        points(margins.getLeftMils()), points(margins.getRightMils()), points(margins.getTopMils()), points(margins.getBottomMils()));
                try {
                    // The file belongs to the caller, who closes it
                    FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                    PdfWriter.getInstance(document, out).setCloseStream(false);
                    document.open();
                    for (Element element : HTMLWorker.parseToList(new StringReader(html), null)) {
                        document.add(element);
                    }
                    document.close();
                    out.flush();
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        };
    }

    private static float points(int mils) {
        return mils * 72f / 1000f;
    }
}
