package com.velteno.libterms.ui;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/*
 * HyperlinkTextView takes a block of text containing HTML links and adds
 * a LinkMovementMethod to make them clickable.
 */
public class HyperlinkTextView extends OutlineTextView {

	public HyperlinkTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

	public HyperlinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

	public HyperlinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Any text containing "<a" is parsed as HTML, so other markup in it is rendered too. All
		// other text, including null, is passed through unchanged. The buffer type is always
		// forced to NORMAL.
		if (text != null && text.toString().contains("<a")) {
			/* If there's an HTML tag starting with "a", 
			 * assume that we have some link to make
			 */
			super.setText(Html.fromHtml(text.toString()), BufferType.NORMAL);
		} else {
			super.setText(text, BufferType.NORMAL);
		}

	}
}
