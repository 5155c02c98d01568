/*
 * Holds the page's HTML in a volatile field that setHtml sets and that the page updates, both on
 * its input events and after each formatting command, through the "editor" interface the
 * constructor registers. The height and font size are kept so that setHtml can rebuild the whole
 * page with them.
 */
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

    public void undo()
    {
        command("undo", "null");
    }

    public void redo()
    {
        command("redo", "null");
    }

    public void setBold()
    {
        command("bold", "null");
    }

    public void setItalic()
    {
        command("italic", "null");
    }

    public void setSubscript()
    {
        command("subscript", "null");
    }

    public void setSuperscript()
    {
        command("superscript", "null");
    }

    public void setStrikeThrough()
    {
        command("strikeThrough", "null");
    }

    public void setUnderline()
    {
        command("underline", "null");
    }

    public void setIndent()
    {
        command("indent", "null");
    }

    public void setOutdent()
    {
        command("outdent", "null");
    }

    public void setAlignLeft()
    {
        command("justifyLeft", "null");
    }

    public void setAlignCenter()
    {
        command("justifyCenter", "null");
    }

    public void setAlignRight()
    {
        command("justifyRight", "null");
    }

    public void setBlockquote()
    {
        command("formatBlock", "'<blockquote>'");
    }
}
