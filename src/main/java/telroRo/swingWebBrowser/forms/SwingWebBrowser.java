/*
 * A WebView control that shows a URL, an HTML string or a file. For a PDF it copies viewer files
 * into filesDir/pdf, encodes the file as a base64 data URL inside a javascript: string, and loads
 * the viewer's index.html with pdfToLoad set. When that page finishes, loadPdf runs the script,
 * and the console message "PDFLoadingDone" hides the progress bar added for the load. Any other
 * file is read as text and shown as HTML. Content calls are posted to the activity's UI thread,
 * and most of the SwingControlInterface hooks are empty.
 */
package telroRo.swingWebBrowser.forms;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.outline.SwingOutlineWebView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;

public class SwingWebBrowser extends SwingOutlineWebView implements SwingControlInterface
{
    private SwingEventManager valueChangedEventManager;
    private SwingAppliData appliData;
    private SwingControlProperties controlProperties;
    /**
     * Set on the UI thread just before the viewer page loads and cleared after the next
     * onPageFinished, so the script runs once for each PDF load.
     */
    private boolean pdfToLoad;
    /**
     * A new bar is created and added as a child view for each PDF; it is hidden, not removed, once
     * the viewer reports completion.
     */
    private ProgressBar progressBar;
    /**
     * Built by setContentWithFile for PDFs and consumed by loadPdf.
     */
    private String javascript;

    public SwingWebBrowser(Context context, SwingAppliData appliData)
    {
        super(context);

        this.appliData = appliData;
        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);
        this.valueChangedEventManager = new SwingEventManager();
        // Starting at the smallest initial scale, together with overview mode and a wide viewport,
        // makes pages open zoomed out to their full width.
        this.setInitialScale(1);

        WebSettings webSettings = this.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);

        setLayerAccordingAndroidVersion();

        WebChromeClient webChromeClient = new WebChromeClient()
        {
            public boolean onConsoleMessage(ConsoleMessage cm)
            {
                // The viewer page signals completion by logging this exact text; progressBar is
                // null until a PDF has been requested.
                if (progressBar != null && cm.message().equals("PDFLoadingDone"))
                {
                    progressBar.setVisibility(View.GONE);
                }

                return super.onConsoleMessage(cm);
            }
        };

        setWebChromeClient(webChromeClient);

        setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                // onPageFinished fires for every page load, so the flag limits the script to the
                // load started by the PDF path.
                if (pdfToLoad)
                {
                    loadPdf();
                    pdfToLoad = false;
                }
            }
        });
    }

    @Override
    public void release()
    {
        // Once released, the content and display methods must not be called, because they
        // dereference these fields.
        this.appliData = null;
        this.controlProperties = null;
        this.valueChangedEventManager = null;
    }

    @Override
    public void viewActivation(boolean active)
    {
    }

    public void setContentWithUrl(final String argUrl)
    {
        // Without an activity the URL is dropped without any message.
        if (appliData.getActivity() != null)
        {
            appliData.getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    loadUrl(argUrl);
                }
            });
        }
    }

    public void setContentWithFile(final String argFile)
    {
        final String extension = SwingUtility.getFileExtension(argFile);

        // The comparison ignores case, so "report.PDF" also takes the PDF path.
        if (extension != null && extension.equalsIgnoreCase("pdf"))
        {
            // The viewer files are copied again on every PDF request.
            File dir = new File(this.appliData.getActivity().getFilesDir(), "pdf");
            SwingUtility.copyWebPDFViewerLibFiles(this.appliData.getActivity(), dir);

            final File indexPage = new File(dir, "index.html");

            this.progressBar = new ProgressBar(this.getContext());
            this.progressBar.setIndeterminate(true);
            this.progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Half the view height goes through SwingConvert.dpValueOf and becomes padding on all
            // four sides; before layout the height is 0, which gives no padding.
            int padding = SwingConvert.dpValueOf(this.getHeight() / 2, this.getContext());
            this.progressBar.setPadding(padding, padding, padding, padding);

            try
            {
                File file = new File(argFile);

                // The whole file is read into memory and embedded in the script string as one
                // quoted JavaScript literal.
                String base64Pdf = "data:application/pdf;base64," + base64Encode(new FileInputStream(file));
                this.javascript = "javascript:(function() { loadPDF('" + base64Pdf + "'); })()";
            }
            catch (FileNotFoundException argException)
            {
                Log.e("SwingMobile", "{SwingWebBrowser}[setContentWithFile] file not found '" + argFile + "'", argException);
            }

            appliData.getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    pdfToLoad = true;
                    addView(progressBar);
                    loadUrl("file:///" + indexPage.getAbsolutePath());
                }
            });
        }
        else
        {
            try
            {
                // The text is read in 1024-character chunks, and a new buffer is allocated after
                // each read.
                final StringBuffer fileData = new StringBuffer(1000);
                BufferedReader reader = new BufferedReader(new FileReader(argFile));
                char[] buf = new char[1024];

                int numRead = 0;

                while ((numRead = reader.read(buf)) != -1)
                {
                    fileData.append(String.valueOf(buf, 0, numRead));
                    buf = new char[1024];
                }

                reader.close();

                appliData.getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // With a null base URL, relative links in the file are not resolved
                        // against the file's folder.
                        loadDataWithBaseURL(null, fileData.toString(), "text/html", "UTF-8", null);
                    }
                });
            }
            catch (FileNotFoundException argException)
            {
                Log.e("SwingMobile", "{SwingWebBrowser}[setContentWithFile] file not found '" + argFile + "'", argException);
            }
            catch (IOException argException)
            {
                Log.e("SwingMobile", "{SwingWebBrowser}[setContentWithFile] I/O Exception", argException);
            }
        }
    }

    private void loadPdf()
    {
        appliData.getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // On Lollipop and later the script runs through evaluateJavascript with no result
                // callback; older versions run it by loading the javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    evaluateJavascript(javascript, null);
                }
                else
                {
                    loadUrl(javascript);
                }
            }
        });
    }

    /**
     * Reads up to 10,000,000 bytes per read into one buffer allocated on each call. An empty
     * stream gives "". After an IOException, whatever was read so far is encoded and returned.
     */
    private static String base64Encode(InputStream inputStream)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try
        {
            byte[] input = new byte[10000000];
            int s = 0;

            // The loop ends when read returns 0 or -1, and each chunk is copied to an array sized
            // to the bytes actually read.
            while ((s = inputStream.read(input)) > 0)
            {
                byte[] output = new byte[s];
                for (int i = 0; i < s; i++)
                {
                    output[i] = input[i];
                }

                outputStream.write(output, 0, s);
            }
        }
        catch (IOException e)
        {
            Log.w("PDF", e.getMessage(), e);
        }
        // NO_WRAP keeps the output on one line so the single-line JavaScript literal stays valid;
        // NO_PADDING drops the trailing "=", so 4 bytes give 6 characters instead of 8.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public void setContentWithHtml(final String argHtmlContent)
    {
        appliData.getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                loadDataWithBaseURL(null, argHtmlContent, "text/html", "UTF-8", null);
            }
        });
    }

    private void setLayerAccordingAndroidVersion()
    {
        // KitKat and later draw through a hardware layer; older versions use a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else
        {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void updateDisplay()
    {
        // Only the enabled state is taken from the control properties.
        this.setEnabled(this.controlProperties.isEnabled());
    }

    public SwingControlProperties getControlProperties()
    {
        return this.controlProperties;
    }

    /**
     * These SwingControlInterface hooks do nothing for this control.
     */
    public void updateValue()
    {
    }

    public void updateFrame()
    {
    }

    public void updateImage()
    {
    }

    public void beginEdition()
    {
    }

    public void endEdition()
    {
    }

    public SwingEventManager getValueChangedEventManager()
    {
        return this.valueChangedEventManager;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Every touch asks ancestors, such as a ViewPager, not to intercept the rest of the
        // gesture, so panning and zooming inside the page are not taken as a page swipe.
        this.requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
