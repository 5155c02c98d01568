package jp.wasabeef.richeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Stand-in for the RichEditor library: a WebView showing an editable page. It keeps the HTML it
 * was given and each edit the page reports, so getHtml works even where no script runs, and it
 * runs the formatting commands as the browser's document.execCommand.
 */
public class RichEditor extends WebView
{
    private volatile String html = "";
    private int editorHeight;
    private int editorFontSize = 16;

    public RichEditor(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "editor");
    }

    /** Called by the page on each edit. */
    @JavascriptInterface
    public void changed(String contents)
    {
        html = contents;
    }

    private void exec(String script)
    {
        evaluateJavascript(script, null);
    }

    private void command(String name, String value)
    {
        exec("document.execCommand('" + name + "', false, " + value + "); editor.changed(document.body.innerHTML);");
    }

    public void setEditorHeight(int px)
    {
        editorHeight = px;
        exec("document.body.style.minHeight = '" + px + "px';");
    }

    public void setEditorFontSize(int px)
    {
        editorFontSize = px;
        exec("document.body.style.fontSize = '" + px + "px';");
    }

    public void setHtml(String contents)
    {
        html = contents == null ? "" : contents;
        loadDataWithBaseURL(null, "<html><body contenteditable=\"true\" style=\"min-height:" + editorHeight + "px; font-size:"
            + editorFontSize + "px\" oninput=\"editor.changed(document.body.innerHTML)\">" + html + "</body></html>",
            "text/html", "utf-8", null);
    }

    public String getHtml()
    {
        return html;
    }

    public void setHeading(int level)
    {
        command("formatBlock", "'<h" + level + ">'");
    }

    /** undo */
    public void b()
    {
        command("undo", "null");
    }

    /** redo */
    public void c()
    {
        command("redo", "null");
    }

    /** setBold */
    public void d()
    {
        command("bold", "null");
    }

    /** setItalic */
    public void e()
    {
        command("italic", "null");
    }

    /** setSubscript */
    public void f()
    {
        command("subscript", "null");
    }

    /** setSuperscript */
    public void g()
    {
        command("superscript", "null");
    }

    /** setStrikeThrough */
    public void h()
    {
        command("strikeThrough", "null");
    }

    /** setUnderline */
    public void i()
    {
        command("underline", "null");
    }

    /** setIndent */
    public void j()
    {
        command("indent", "null");
    }

    /** setOutdent */
    public void k()
    {
        command("outdent", "null");
    }

    /** setAlignLeft */
    public void l()
    {
        command("justifyLeft", "null");
    }

    /** setAlignCenter */
    public void m()
    {
        command("justifyCenter", "null");
    }

    /** setAlignRight */
    public void n()
    {
        command("justifyRight", "null");
    }

    /** setBlockquote */
    public void o()
    {
        command("formatBlock", "'<blockquote>'");
    }
}
