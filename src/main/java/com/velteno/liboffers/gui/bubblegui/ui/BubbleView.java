package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;

/**
 * The GL view the bubbles are drawn in. Touches go to the bubbles; one that goes down on no bubble
 * is left to the game below.
 */
public class BubbleView extends OpenGLView {

    public BubbleView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return Scenegraph.getInstance().touchEvent(event, this);
    }
}
