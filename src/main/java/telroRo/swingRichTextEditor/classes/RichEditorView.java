package telroRo.swingRichTextEditor.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * HTML editor in a WebView: the page holds one contenteditable block, and every toolbar action is
 * a document.execCommand run on the current selection. The page reports each change of the
 * content back, so getHtml() answers at once with the last content. Calls made before the page is
 * loaded are kept and run once it is.
 */
public class RichEditorView extends WebView
{
    private static final String JS_INTERFACE = "SwingRichEditor";
    private static final String BASE_URL = "file:///android_asset/";

    // Editor page: the selection is kept when the editor loses focus (toolbar click), and put back
    // before each command.
    private static final String EDITOR_PAGE =
            "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
            + "<style id=\"re-fonts\"></style>"
            + "<style>"
            + "html,body{margin:0;padding:0;height:100%;background:transparent;}"
            + "#editor{min-height:100%;box-sizing:border-box;outline:0;overflow-wrap:break-word;font-family:sans-serif;}"
            + "#editor img{max-width:100%;}"
            + "#editor:empty:before{content:attr(placeholder);color:#9e9e9e;}"
            + "</style></head><body>"
            + "<div id=\"editor\" contenteditable=\"true\"></div>"
            + "<script>"
            + "var RE={};"
            + "RE.editor=document.getElementById('editor');"
            + "RE.range=null;"
            + "RE.changed=function(){" + JS_INTERFACE + ".onContentChanged(RE.editor.innerHTML);};"
            + "RE.saveRange=function(){var s=window.getSelection();"
            + "if(s.rangeCount>0&&RE.editor.contains(s.getRangeAt(0).commonAncestorContainer)){RE.range=s.getRangeAt(0).cloneRange();}};"
            + "RE.restoreRange=function(){RE.editor.focus();if(RE.range){var s=window.getSelection();s.removeAllRanges();s.addRange(RE.range);}};"
            + "RE.exec=function(cmd,value){RE.restoreRange();document.execCommand(cmd,false,value);RE.saveRange();RE.changed();};"
            + "RE.setHtml=function(html){RE.editor.innerHTML=html;RE.range=null;};"
            + "RE.setPlaceholder=function(text){RE.editor.setAttribute('placeholder',text);};"
            + "RE.setInputEnabled=function(enabled){RE.editor.contentEditable=String(enabled);};"
            + "RE.setPadding=function(l,t,r,b){RE.editor.style.padding=t+'px '+r+'px '+b+'px '+l+'px';};"
            + "RE.addFont=function(rule){document.getElementById('re-fonts').appendChild(document.createTextNode(rule));};"
            + "RE.editor.addEventListener('input',RE.changed);"
            + "RE.editor.addEventListener('keyup',RE.saveRange);"
            + "RE.editor.addEventListener('mouseup',RE.saveRange);"
            + "RE.editor.addEventListener('touchend',RE.saveRange);"
            + "document.addEventListener('selectionchange',RE.saveRange);"
            + "</script></body></html>";

    private String contents = "";
    private boolean pageLoaded = false;
    private ArrayList<String> pendingScripts;
    private final ArrayList<String> loadedFonts = new ArrayList<String>();

    public RichEditorView(Context context)
    {
        super(context);
        init();
    }

    public RichEditorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init()
    {
        pendingScripts = new ArrayList<String>();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        addJavascriptInterface(new EditorBridge(), JS_INTERFACE);
        setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                pageLoaded = true;
                for (String script : pendingScripts)
                {
                    evaluateJavascript(script, null);
                }
                pendingScripts.clear();
            }
        });
        loadDataWithBaseURL(BASE_URL, EDITOR_PAGE, "text/html", "utf-8", null);
    }

    /**
     * Receives the content from the page (called on a WebView thread).
     */
    private class EditorBridge
    {
        @JavascriptInterface
        public void onContentChanged(final String html)
        {
            post(() -> contents = html != null ? html : "");
        }
    }

    private void exec(String script)
    {
        // setPadding may be called by the WebView constructor, before init
        if (pendingScripts == null)
        {
            return;
        }
        if (pageLoaded)
        {
            evaluateJavascript(script, null);
        }
        else
        {
            pendingScripts.add(script);
        }
    }

    private void execCommand(String command, String value)
    {
        exec("RE.exec('" + command + "'," + (value == null ? "null" : JSONObject.quote(value)) + ");");
    }

    private static String colorToCss(int color)
    {
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    // Content -----------------------------------------------------------------------------------
    public void setHtml(String html)
    {
        contents = html != null ? html : "";
        exec("RE.setHtml(" + JSONObject.quote(contents) + ");");
    }

    /**
     * Last HTML content of the editor.
     */
    public String getHtml()
    {
        return contents;
    }

    public void setPlaceholder(String placeholder)
    {
        exec("RE.setPlaceholder(" + JSONObject.quote(placeholder != null ? placeholder : "") + ");");
    }

    public void setInputEnabled(Boolean inputEnabled)
    {
        exec("RE.setInputEnabled(" + (inputEnabled != null && inputEnabled) + ");");
    }

    public void setEditorBackgroundColor(int color)
    {
        setBackgroundColor(color);
    }

    /**
     * Pads the editor content inside the page, not the WebView.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        exec("RE.setPadding(" + left + "," + top + "," + right + "," + bottom + ");");
    }

    // Toolbar actions ---------------------------------------------------------------------------
    public void undo()
    {
        execCommand("undo", null);
    }

    public void redo()
    {
        execCommand("redo", null);
    }

    public void setBold()
    {
        execCommand("bold", null);
    }

    public void setItalic()
    {
        execCommand("italic", null);
    }

    public void setUnderline()
    {
        execCommand("underline", null);
    }

    public void setIndent()
    {
        execCommand("indent", null);
    }

    public void setOutdent()
    {
        execCommand("outdent", null);
    }

    public void setAlignLeft()
    {
        execCommand("justifyLeft", null);
    }

    public void setAlignCenter()
    {
        execCommand("justifyCenter", null);
    }

    public void setAlignRight()
    {
        execCommand("justifyRight", null);
    }

    public void setBullets()
    {
        execCommand("insertUnorderedList", null);
    }

    public void setNumbers()
    {
        execCommand("insertOrderedList", null);
    }

    /**
     * @param fontSize  HTML font size, 1 to 7.
     */
    public void setFontSize(int fontSize)
    {
        execCommand("fontSize", String.valueOf(Math.max(1, Math.min(7, fontSize))));
    }

    /**
     * Font of the selection. The font files of the app (assets/fonts/NAME-Regular.ttf or .otf)
     * are declared to the page the first time a font is used.
     */
    public void setFontFamily(String fontFamily)
    {
        if (fontFamily == null || fontFamily.isEmpty())
        {
            return;
        }
        if (!loadedFonts.contains(fontFamily))
        {
            loadedFonts.add(fontFamily);
            String rule = "@font-face{font-family:'" + fontFamily.replace("'", "") + "';"
                    + "src:url('fonts/" + fontFamily + "-Regular.ttf'),url('fonts/" + fontFamily + "-Regular.otf');}";
            exec("RE.addFont(" + JSONObject.quote(rule) + ");");
        }
        execCommand("fontName", fontFamily);
    }

    public void setTextColor(int color)
    {
        execCommand("foreColor", colorToCss(color));
    }

    public void setTextBackgroundColor(int color)
    {
        execCommand("hiliteColor", colorToCss(color));
    }

    /**
     * Inserts an image at the cursor.
     */
    public void insertImage(String url, String alt)
    {
        String html = "<img src=\"" + escapeAttribute(url) + "\" alt=\"" + escapeAttribute(alt) + "\" />";
        execCommand("insertHTML", html);
    }

    private static String escapeAttribute(String value)
    {
        if (value == null)
        {
            return "";
        }
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
