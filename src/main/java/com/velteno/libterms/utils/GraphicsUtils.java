/*
 * Builds a button background that darkens when pressed or focused, and sets a view's background on
 * both old and new API levels; both methods are static and keep no state.
 */
package com.velteno.libterms.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Drawables for the terms screen.
 */
public final class GraphicsUtils {

    private GraphicsUtils() {}

    /**
     * The drawable for the normal state, and a darkened copy for the pressed and focused states.
     */
    public static Drawable createStateListDrawableForButtonUsingResource(Context context, int drawableResId) {
        final Drawable normal = context.getResources().getDrawable(drawableResId);
        // mutate gives this copy its own state, so the grey filter does not also darken the normal
        // drawable loaded from the same resource.
        final Drawable pressed = context.getResources().getDrawable(drawableResId).mutate();
        pressed.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        states.addState(new int[] { android.R.attr.state_focused }, pressed);
        // States are matched in the order added, so the empty catch-all set must come last or it
        // would hide the pressed look.
        states.addState(new int[] {}, normal);
        return states;
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        // View.setBackground exists from API 16; older releases only have setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
