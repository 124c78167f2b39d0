package android.print;

import android.app.Activity;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import swingMain.classes.SwingAppliData;

/**
 * Renders an HTML page to a PDF file (script function HTML_TO_PDF, API 19 and later). The page is
 * loaded into an off-screen WebView on the UI thread; once loaded, the WebView's print adapter lays
 * it out with the print attributes and writes it into the file. The class sits in this package
 * because the layout and write callbacks of PrintDocumentAdapter cannot be created elsewhere.
 */
public class PdfConverter {

    private static final String TAG = "SwingMobile";

    /**
     * Milliseconds the calling thread waits for the page to be loaded and written.
     */
    private static final long CONVERT_TIMEOUT = 60000;

    private static PdfConverter instance;

    //Fields
    private PrintAttributes pdfPrintAttrs;
    private WebView webView;
    private ParcelFileDescriptor pdfFileDescriptor;
    private CountDownLatch convertLock;
    private boolean convertResult;
    private boolean printStarted;

    //Methods
    private PdfConverter() {
    }

    public static synchronized PdfConverter getInstance() {
        if (instance == null) {
            instance = new PdfConverter();
        }
        return instance;
    }

    /**
     * Page size, margins and resolution of the next conversions. Null gives A4, 300 dpi, colour,
     * no margins.
     */
    public void setPdfPrintAttrs(PrintAttributes aPdfPrintAttrs) {
        pdfPrintAttrs = aPdfPrintAttrs;
    }

    /**
     * Writes the HTML page as a PDF into aPdfFile, replacing it. Blocks the calling thread, which
     * must not be the UI thread, until the file is written. Returns true when the file was written.
     */
    public synchronized boolean convert(SwingAppliData appliData, final String html, final File aPdfFile) {
        final Activity activity = appliData.getActivity();
        final PrintAttributes printAttrs = (pdfPrintAttrs != null) ? pdfPrintAttrs : getDefaultPrintAttrs();
        convertResult = false;
        printStarted = false;
        convertLock = new CountDownLatch(1);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView = new WebView(activity);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // A page can report finishing more than once: it is printed once
                        if (!printStarted) {
                            printStarted = true;
                            print(view, printAttrs, aPdfFile);
                        }
                    }
                });
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        });

        try {
            if (!convertLock.await(CONVERT_TIMEOUT, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "[PdfConverter]{convert} timeout");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Release the WebView on the UI thread, where it was created
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
            }
        });
        return convertResult;
    }

    /**
     * Lays out the loaded page, then writes all of its pages into the file. Runs on the UI thread.
     */
    @SuppressWarnings("deprecation")
    private void print(WebView view, PrintAttributes printAttrs, File aPdfFile) {
        final PrintDocumentAdapter printAdapter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = view.createPrintDocumentAdapter("SwingPdf");
        } else {
            printAdapter = view.createPrintDocumentAdapter();
        }

        try {
            pdfFileDescriptor = ParcelFileDescriptor.open(aPdfFile, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        } catch (IOException e) {
            Log.e(TAG, "[PdfConverter]{print} " + e.getMessage());
            endConvert(false);
            return;
        }

        printAdapter.onStart();
        printAdapter.onLayout(null, printAttrs, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, pdfFileDescriptor, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        printAdapter.onFinish();
                        endConvert(true);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        Log.e(TAG, "[PdfConverter]{print} write failed: " + error);
                        printAdapter.onFinish();
                        endConvert(false);
                    }

                    @Override
                    public void onWriteCancelled() {
                        printAdapter.onFinish();
                        endConvert(false);
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                Log.e(TAG, "[PdfConverter]{print} layout failed: " + error);
                printAdapter.onFinish();
                endConvert(false);
            }

            @Override
            public void onLayoutCancelled() {
                printAdapter.onFinish();
                endConvert(false);
            }
        }, null);
    }

    /**
     * Closes the file and releases the waiting thread with the result.
     */
    private void endConvert(boolean aResult) {
        if (pdfFileDescriptor != null) {
            try {
                pdfFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pdfFileDescriptor = null;
        }
        convertResult = aResult;
        convertLock.countDown();
    }

    private PrintAttributes getDefaultPrintAttrs() {
        return new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
    }
}
