package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.opengl.GLES20;

import java.util.HashMap;

/**
 * Implementation of a Text based sprite for use with OpenGL render implementation
 */
public class SpriteTextOpenGLImpl extends SpriteOpenGLImpl {

    /**
     * Constructs a Text Sprite for use with the Sprite renderer
     * @param androidContext Android context
     * @param identifier The identifier to use as a key to the texture
     * @param string The text used to generate the texture data
     * @param dimensions Defines the size of the texture used to draw the text
     * @param alignment The text alignment
     * @param typeFace The type typeFace used to draw the text
     * @param fontSize The size of the font used to draw the text
     */
    public SpriteTextOpenGLImpl(Context androidContext, String identifier, String string, Point dimensions,
                            Paint.Align alignment, Typeface typeFace, float fontSize, int textColour,
                            int backgroundColour, HashMap<String, Object > shaderData) throws IllegalArgumentException {
        // The base constructor builds only client-side data. Everything else, including the GL
        // objects, is set up below in the same order createOpenGLAssets uses.
        super(androidContext);

        if(identifier == null || identifier.isEmpty()) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }

        if(string == null || string.isEmpty()) {
            throw new IllegalArgumentException("Invalid text specified for Sprite");
        }

        if(fontSize <= 0) {
            throw new IllegalArgumentException("Invalid font size specified for Sprite");
        }

        if(dimensions.x <= 0 && dimensions.y <= 0) {
            throw new IllegalArgumentException("Invalid text dimensions specified for Sprite");
        }

        this.identifier = identifier;
        alphaMultiplier = 1.0f;
        needsProjectionMatrixUpdate = true;

        // Blending defaults
        blendFactorSource = GLES20.GL_SRC_ALPHA;
        blendFactorDestination = GLES20.GL_ONE_MINUS_SRC_ALPHA;
        enableCustomBlending = false;

        this.setupVertexBuffer();
        this.setupIndexBuffer();
        this.setupVertexArrayObject();
        this.setupShaderWithData(shaderData);
        // No file name or bitmap is stored. recreate() without arguments therefore rebuilds the
        // buffers and shader but leaves the text texture as it was.
        setupTextureText(identifier, string, dimensions, alignment, typeFace, fontSize, textColour, backgroundColour);
    }


    /**
     * Setup the texture for these vertexes or get an already
     * existing one from the manager.
     *
     * @param identifier The identifier to use as a key to the texture
     * @param string The text used to generate the texture data
     * @param dimensions Defines the size of the texture used to draw the text
     * @param alignment The text alignment
     * @param typeFace The type typeFace used to draw the text
     * @param fontSize The size of the font used to draw the text
     */
    private void setupTextureText(String identifier, String string, Point dimensions,
                                  Paint.Align alignment, Typeface typeFace, float fontSize, int textColour,
                                  int backgroundColour) {
        // Text textures are also cached by identifier. A new sprite that reuses an identifier
        // shows the earlier text, colours and size, whatever is passed now.
        Texture spriteTexture = TextureManager.getInstance().textureForKey(identifier);
        if(spriteTexture == null) {
            spriteTexture = new TextureTextOpenGLImpl(identifier, string, dimensions, alignment, typeFace, fontSize, textColour, backgroundColour);
            TextureManager.getInstance().addTextureForKey(spriteTexture, identifier);
        }
        texture = spriteTexture;
    }
}
