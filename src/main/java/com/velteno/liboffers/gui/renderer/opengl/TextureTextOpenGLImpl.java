/*
 * Renders a string into an ARGB_8888 bitmap of the given size, filled with the background colour,
 * and uploads it as a texture. The bitmap is recycled once it has been uploaded.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

/**
 * A texture holding a line of text on a background colour.
 */
public class TextureTextOpenGLImpl extends Texture {

    public TextureTextOpenGLImpl(String identifier, String text, Point dimensions, Paint.Align alignment, Typeface typeface,
                                 float fontSize, int textColour, int backgroundColour) {
        super(drawText(text, dimensions, alignment, typeface, fontSize, textColour, backgroundColour), true);
    }

    /**
     * Static because it must run before the superclass constructor, which needs the finished
     * bitmap.
     */
    private static Bitmap drawText(String text, Point dimensions, Paint.Align alignment, Typeface typeface,
                                   float fontSize, int textColour, int backgroundColour) {
        // Each side is at least 1 pixel, as Bitmap.createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, dimensions.x), Math.max(1, dimensions.y), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColour);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(fontSize);
        paint.setColor(textColour);
        paint.setTextAlign(alignment);
        // The x is the anchor the paint aligns to: the middle for CENTER (a width of 200 gives
        // 100), the right edge for RIGHT, and 0 for LEFT.
        float x = alignment == Paint.Align.CENTER ? dimensions.x * 0.5f : alignment == Paint.Align.RIGHT ? dimensions.x : 0;
        // Baseline so the text sits in the middle: half the height plus half the font size, roughly.
        float y = (dimensions.y + fontSize * 0.7f) * 0.5f;
        // With a height of 40 and a font size of 20, the baseline is (40 + 14) * 0.5 = 27.
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }
}
