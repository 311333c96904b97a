package com.velteno.libterms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/*
 * A text view with an outline, drawn as OutlineButtonView draws its text.
 */
public class OutlineTextView extends TextView {

	public OutlineTextView(Context context) {
        super(context);
    }

	public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public void draw(Canvas canvas) {
		if (isEnabled()) {
			// Enabled: Draw 5 times to create an outline
			for (int i = 0; i < 5; i++) {
				super.draw(canvas);
			}
		} else {
			super.draw(canvas);
		}
	}
}
