package com.velteno.libterms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

/*
 * A button with an outline.
 */
public class OutlineButtonView extends Button {
	
	public OutlineButtonView(Context context) {
        super(context);
    }

	public OutlineButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public OutlineButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public void draw(Canvas canvas) {
		// The five draws land on the same canvas, so their semi-transparent pixels stack up. A
		// disabled button is drawn only once.
		if (isEnabled()) {
			// Button is enabled: Draw 5 times to create an outline

			for (int i = 0; i < 5; i++) {
				super.draw(canvas);
			}
		} else {
			// Button is disabled:  Draw normally

			super.draw(canvas);
		}
	}
}
