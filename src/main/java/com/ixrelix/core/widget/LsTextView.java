/*
 * A TextView that shows String text as HTML when it contains anything tag-like or entity-like. It
 * does this by overriding the setText overload that the other setText calls reach.
 */
package com.ixrelix.core.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * 文字控件：含 HTML 标记（如 &lt;font color=...&gt;、&amp;nbsp;）的文字按 HTML 显示
 */
public class LsTextView extends TextView {
    /**
     * Matches a tag that starts with a letter or '/', a named entity, or a numeric entity. "a < b"
     * does not match, because its '<' is followed by a space.
     */
    private static final Pattern HTML = Pattern.compile("<[a-zA-Z/][^>]*>|&[a-zA-Z]+;|&#[0-9]+;");

    public LsTextView(Context context) {
        super(context);
    }

    public LsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only String input is converted, so the Spanned that Html.fromHtml returns, and any other
        // styled text, passes through untouched.
        if (text instanceof String && HTML.matcher(text).find()) {
            text = Html.fromHtml((String) text);
        }
        super.setText(text, type);
    }
}
