package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.utils.OffersLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sprite implementation for use with OpenGL render implementation
 */
public class SpriteOpenGLImpl implements Sprite {

    /** Log tag */
    private static final String LOG_TAG = "OffersSprite";

    /** When true the sprite log is enabled */
    private static final boolean ENABLE_SPRITE_LOG = false;

    // Vertex buffer setup
    private static final int VERTEX_COORD_COMPONENT_COUNT = 3;
    /**
     * Offsets are counted in floats within one vertex: position at 0, colour at 3 and texture
     * coordinate at 7. Multiplied by FLOAT_SIZE_BYTES they give the byte offsets 0, 12 and 28 that
     * the attribute pointers use.
     */
    private static final int VERTEX_COORD_OFFSET = 0;
    private static final int VERTEX_COLOUR_COMPONENT_COUNT = 4;
    private static final int VERTEX_COLOUR_OFFSET = 3;
    private static final int VERTEX_UVCOORD_COMPONENT_COUNT = 2;
    private static final int VERTEX_UVCOORD_OFFSET = 7;
    /**
     * Each vertex holds nine floats (3 + 4 + 2). Every row of Vertices must hold exactly this
     * many, or the attribute stride falls out of step with the data.
     */
    private static final int VERTEX_COMPONENT_COUNT = VERTEX_COORD_COMPONENT_COUNT +
                                                      VERTEX_COLOUR_COMPONENT_COUNT +
                                                      VERTEX_UVCOORD_COMPONENT_COUNT;
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int INT_SIZE_BYTES = 4;
    /**
     * The stride between consecutive vertices is 9 * 4 = 36 bytes.
     */
    private static final int VERTEX_SIZE_BYTES = VERTEX_COMPONENT_COUNT * FLOAT_SIZE_BYTES;

    private static int TEX_COORD_MAX = 4;

    /**
     * The quad spans -1..1 on x and y, so its size and place on screen come only from the
     * Modelview matrix. The top edge (y = 1) samples v = 0 and the bottom edge (y = -1) samples v
     * = 1. Every vertex colour is opaque white, so the texture colour passes through with only the
     * alpha multiplier applied.
     */
    private static final int VERTEX_COUNT = 4;
    // Each vertex: position (x, y, z), colour (r, g, b, a), texture coordinate (u, v)
    private static final float[] Vertices = {
        1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
        1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f,
        -1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f,
        -1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f
    };

    /**
     * Four indices drawn as a triangle strip give two triangles that cover the quad. The draw
     * calls pass the literal 4 with GL_UNSIGNED_SHORT, which must match the length and element
     * type of Indices.
     */
    private static final int INDEX_COUNT = 4;
    private static final int SHORT_SIZE_BYTES = 2;
    // First triangle 1, 0, 2, Second triangle 0, 3, 2
    private static final short[] Indices = {
        1, 0, 2, 3
    };

    /** Default vertex shader */
    private final static String simpleVertexShader = "attribute vec4 Position;" +
                             "attribute vec4 SourceColor;" +
                             "varying vec4 DestinationColor;" +
                             "uniform mat4 Projection;" +
                             "uniform mat4 Modelview;" +
                             "uniform float alphaMultiplier;" +
                             "attribute vec2 TexCoordIn;" +
                             "varying vec2 TexCoordOut;" +
                             "void main(void) {"+
                             "   DestinationColor = SourceColor * alphaMultiplier;" +
                             "   gl_Position = Projection * Modelview * Position;" +
                             "   TexCoordOut = TexCoordIn;" +
                             "}";

    /** Default fragment shader */
    private static final String simpleFragmentShader = "varying lowp vec4 DestinationColor; " +
                              "varying lowp vec2 TexCoordOut;" +
                              "uniform sampler2D Texture;" +
                              "void main(void) {   gl_FragColor = DestinationColor * texture2D(Texture, TexCoordOut);}";

    /** Identifier for this sprite */
    String identifier;

    /** Transform matrix to apply on this sprite */
    private final float [] matrix = new float[16];

    /** Alpha multiplier applied to the weight of the sprite */
    float alphaMultiplier;


    /* ************************************************************
     * VARIABLES
     * ************************************************************/
    private ShaderProgram shaderProgram;
    Texture texture;

    /**
     * When true, the next draw uploads the projection even if the caller reports it unchanged.
     * Every constructor sets it, so the first draw always sets the projection.
     */
    boolean needsProjectionMatrixUpdate;

    private Context  context;
    private FloatBuffer vertices;
    private ShortBuffer indices;

    /** Vertex buffer */
    private IntBuffer _vertexBuffer;
    /** Buffer storing indices */
    private IntBuffer _indexBuffer;
    /** Vertex array for this sprite */
    private IntBuffer _vertexArray;

    // Blending variables
    int blendFactorSource;
    int blendFactorDestination;
    boolean  enableCustomBlending;

    /** Source image file name for the texture */
    private String sourceImageFileName;

    /** Shader meta-data the assets were last created with, null for the default shader */
    private HashMap<String, Object> shaderData;


    /**
     * This prepares only the context, the identity matrix and the client-side vertex and index
     * data. Identifier, alpha multiplier, blending defaults and all GL objects are left to the
     * subclass, which must set them before drawing. Until then alphaMultiplier stays 0.
     */
    SpriteOpenGLImpl(Context androidContext) throws IllegalArgumentException {
        if(androidContext == null) {
            throw new IllegalArgumentException("Invalid context specified for Sprite");
        }
        context = androidContext;

        // Create default transformation matrix
        Matrix.setIdentityM(matrix, 0);

        // The buffers use native byte order so the floats reach GL in the layout it reads.
        // Rewinding to position 0 after put is needed because glBufferData reads from the current
        // position; left at the end, the buffer has no data remaining to upload.
        vertices = ByteBuffer.allocateDirect(Vertices.length * FLOAT_SIZE_BYTES)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
        vertices.put(Vertices).position(0);

        indices = ByteBuffer.allocateDirect(Indices.length * SHORT_SIZE_BYTES)
                            .order(ByteOrder.nativeOrder())
                            .asShortBuffer();
        indices.put(Indices).position(0);

    }


    /**
     * Constructs a Sprite for use with Sprite renderer using specified image data for the texture
     *
     * @param identifier The identifier to use as a key to the texture
     * @param imageData The bitmap that defines the texture
     * @param shaderData Optional shader meta-data
     * @param recycleBitmap if true the bitmap will be recycled after texture creation completes
     */
    public SpriteOpenGLImpl(Context androidContext, String identifier, Bitmap imageData, HashMap<String, Object > shaderData,
                            boolean recycleBitmap) throws IllegalArgumentException {
        // Like every constructor here, this issues GL calls, so it must run on the thread that
        // holds the current GL context.
        if(androidContext == null) {
            throw new IllegalArgumentException("Invalid context specified for Sprite");
        }
        // The identifier is the key into the shared texture cache, so it cannot be empty.
        if(identifier == null || identifier.length() == 0) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }

        if(imageData == null) {
            throw new IllegalArgumentException("Trying to create sprite with invalid image data");
        }

        context = androidContext;
        this.identifier = identifier;
        alphaMultiplier = 1.0f;
        needsProjectionMatrixUpdate = true;

        // Blending defaults
        blendFactorSource = GLES20.GL_SRC_ALPHA;
        blendFactorDestination = GLES20.GL_ONE_MINUS_SRC_ALPHA;
        enableCustomBlending = false;

        // Create the standard elements of a sprite
        // Create default transformation matrix
        Matrix.setIdentityM(matrix, 0);

        vertices = ByteBuffer.allocateDirect(Vertices.length * FLOAT_SIZE_BYTES)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
        vertices.put(Vertices).position(0);

        indices = ByteBuffer.allocateDirect(Indices.length * SHORT_SIZE_BYTES)
                            .order(ByteOrder.nativeOrder())
                            .asShortBuffer();
        indices.put(Indices).position(0);

        // Only a bitmap is given and no file name is stored. A later recreate() without arguments
        // therefore cannot rebuild the texture; recreate(Bitmap, ...) must be used instead.
        createOpenGLAssets(imageData, shaderData, recycleBitmap);
    }

    /**
     * Constructs a Sprite for use with Sprite renderer using specified image file for the texture
     *
     * @param identifier The identifier to use as a key to the texture
     * @param imageFile The file path for the texture image
     * @param shaderData Optional shader meta-data
     */
    public SpriteOpenGLImpl(Context androidContext, String identifier, String imageFile, HashMap<String, Object > shaderData)
                            throws IllegalArgumentException {
        if(androidContext == null) {
            throw new IllegalArgumentException("Invalid context specified for Sprite");
        }
        if(identifier == null || identifier.length() == 0) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }

        if(imageFile == null || imageFile.length() == 0) {
            throw new IllegalArgumentException("Invalid image file specified for Sprite");
        }

        context = androidContext;
        this.identifier = identifier;
        alphaMultiplier = 1.0f;
        needsProjectionMatrixUpdate = true;

        // Blending defaults
        blendFactorSource = GLES20.GL_SRC_ALPHA;
        blendFactorDestination = GLES20.GL_ONE_MINUS_SRC_ALPHA;
        enableCustomBlending = false;

        // Create the standard elements of a sprite
        // Create default transformation matrix
        Matrix.setIdentityM(matrix, 0);

        vertices = ByteBuffer.allocateDirect(Vertices.length * FLOAT_SIZE_BYTES)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
        vertices.put(Vertices).position(0);

        indices = ByteBuffer.allocateDirect(Indices.length * SHORT_SIZE_BYTES)
                            .order(ByteOrder.nativeOrder())
                            .asShortBuffer();
        indices.put(Indices).position(0);

        // Store the file name for later
        sourceImageFileName = imageFile;

        // The file name is kept so that recreate() without arguments can reload the texture from
        // the theme assets.
        createOpenGLAssets(null, shaderData, false);
    }


    /**
     * Indicates if our custom blending is enabled or not
     * @return True if custom blending enabled
     */
    public boolean isCustomBlendingEnabled() {
        return enableCustomBlending;
    }

    /**
     * Sets if our custom blending is enabled or not
     * @param enableCustomBlending True for custom blending enabled
     */
    @Override
    public void setEnableCustomBlending(boolean enableCustomBlending) {
        this.enableCustomBlending = enableCustomBlending;
    }

    /**
     * Gets the custom blend source factor to be applied
     * @return The blend source factor
     */
    public int getBlendFactorSource() {
        return blendFactorSource;
    }

    /**
     * Sets the custom blend source factor to be applied
     * @param blendFactorSource The blend source factor
     */
    @Override
    public void setBlendFactorSource(int blendFactorSource) {
        this.blendFactorSource = blendFactorSource;
    }

    /**
     * Gets the custom blend destination factor to be applied
     * @return The blend destination factor
     */
    public int getBlendFactorDestination() {
        return blendFactorDestination;
    }

    /**
     * Sets the custom blend destination factor to be applied
     * @param blendFactorDestination The blend destination factor
     */
    @Override
    public void setBlendFactorDestination(int blendFactorDestination) {
        this.blendFactorDestination = blendFactorDestination;
    }

    /**
     * Recreates the OpenGL assets used by this sprite from saved data
     */
    @Override
    public void recreate() {
        // The saved shader data keeps a sprite built with custom shader data on its own shader.
        createOpenGLAssets(null, shaderData, false);
    }


    /**
     * Recreates the OpenGL assets used by this sprite from the specified data
     *
     * @param imageData The bitmap that defines the texture
     * @param shaderData Optional shader meta-data
     * @param recycleBitmap if true the bitmap will be recycled after texture creation completes
     */
    @Override
    public void recreate(Bitmap imageData, HashMap<String, Object > shaderData, boolean recycleBitmap) {
        createOpenGLAssets(imageData, shaderData, recycleBitmap);
    }


    /**
     * Creates the various OpenGL assets for for the sprite
     *
     * @param imageData If specified gives the bitmap for the texture
     * @param shaderData Optional shader metadata
     * @param recycleBitmap if true the provided bitmap will be recycled after texture creation completes
     */
    private void createOpenGLAssets(Bitmap imageData, HashMap<String, Object > shaderData, boolean recycleBitmap) {
        this.shaderData = shaderData;
        // Note: Order matters
        this.setupVertexBuffer();
        this.setupIndexBuffer();
        // Vertex array setup records the vertex and index buffer ids, so both buffers must already
        // exist when it runs.
        this.setupVertexArrayObject();
        this.setupShaderWithData(shaderData);

        // A bitmap takes precedence over the stored file name. When neither is available, the
        // texture field keeps whatever it held before.
        if(imageData != null) { // Use the specified image data to create the texture
            setupTextureWithId(identifier, imageData, recycleBitmap);
        } else if(sourceImageFileName != null) {    // Use the file name to create the texture
            setupTextureWithId(identifier, sourceImageFileName);
        } else {
            OffersLog.w(LOG_TAG, "No assets with which to recreate sprite");
        }
    }


    /**
     * Get the identifier associated with this sprite
     *
     * @return Identifier
     */
    @Override
    public String getIdentifier() {
        return identifier;
    }


    /**
     * Shuts down the sprite and any associated OpenGL buffers created for it
     */
    @Override
    public void shutdown() {
        // Only the sprite's own buffers and vertex array are deleted. The texture and shader
        // program stay in their managers, keyed by identifier, where other sprites may share them.
        deleteBuffers();
        deleteVertexArrayObject();
    }


    /**
     * Sets the position of the sprite
     *
     * @param newPosition The new position
     */
    @Override
    public void setPosition(PointF newPosition) {
        // Do nothing
    }


    /**
     * Sets the frame being displayed by the sprite
     *
     * @param frame The new frame to display
     */
    @Override
    public void setFrame(RectF frame) {
        // Do nothing
    }


    /**
     * Sets the transformation matrix applied to this sprite
     *
     * @param transformationMatrix The new transformation matrix
     */
    @Override
    public void setMatrix(float[] transformationMatrix) {
        // Exactly 16 floats are copied, so a shorter array throws ArrayIndexOutOfBoundsException,
        // and the caller may reuse its array afterwards. The position, size, scale and rotation
        // setters do nothing, so this matrix is the only way to place the sprite.
        System.arraycopy(transformationMatrix, 0, matrix, 0, 16);
    }


    /**
     * Sets the multiplier for the alpha component of this sprite
     *
     * @param multiplier The multiplier for the alpha component
     */
    @Override
    public void setAlphaMultiplier(float multiplier) {
        // The vertex shader multiplies the whole vertex colour, not just alpha, so 0.5 yields
        // (0.5, 0.5, 0.5, 0.5) before the texture is sampled.
        alphaMultiplier = multiplier;
    }

    /**
     * Gets the multiplier for the alpha component of this sprite
     *
     * @return The multiplier for the alpha component
     */
    @Override
    public float getAlphaMultiplier() {
        return alphaMultiplier;
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        // Do nothing

    }

    @Override
    public void setWidth(int width) {
        // Do nothing
    }


    /**
     * Sets the height of the sprite
     *
     * @param height The new height of the sprite
     */
    @Override
    public void setHeight(int height) {
        // Do nothing
    }


    /**
     * Rotate a Sprite around the arbitrary rotation point
     *
     * @param rotationPoint the rotation point where (0,0) is top left
     */
    @Override
    public void setRotation(PointF rotationPoint) {
        // Do nothing
    }


    /**
     * Draw the sprite using the provided projection matrix
     *
     * @param projectionMatrix The projection matrix to draw with
     * @param projectionMatrixChanged If true the projection matrix has changed
     */
    @Override
    public void drawWithProjectionMatrix(float[] projectionMatrix, boolean projectionMatrixChanged) {
        OpenGLExtensions.pushGroupMarker("Offers Render - Sprite");

        // This support check must give the same answer as it did during setup. The VAO path reads
        // _vertexArray, which exists only if support was reported at that time.
        if(OpenGLExtensions.vertexArrayObjectSupportAvailable()) {
            drawUsingVAOsWithProjectionMatrix(projectionMatrix, projectionMatrixChanged);
        }else {
            drawUsingVBOsWithProjectionMatrix(projectionMatrix, projectionMatrixChanged);
        }

        OpenGLExtensions.popGroupMarker();
    }


    /**
     * Draw the sprite with a vertex array object using the provided projection matrix
     *
     * @param projectionMatrix The projection matrix to draw with
     * @param projectionMatrixChanged If true the projection matrix has changed
     */
    private void drawUsingVAOsWithProjectionMatrix(float[] projectionMatrix, boolean projectionMatrixChanged) {
        // Apply custom blending if enabled
        if(enableCustomBlending) {
            // The blend function is not restored after drawing, so later draws inherit these
            // factors. With custom blending off, the current blend state is used as it stands.
            GLES20.glBlendFunc(blendFactorSource, blendFactorDestination);
        }

        // Draw the sprite
        shaderProgram.use();

        // Set the uniforms in the shader program
        if(projectionMatrixChanged || needsProjectionMatrixUpdate) {
            // Uniforms live on the program object, which every sprite with the same shader key
            // shares. A projection uploaded by one sprite therefore stays set for the others.
            shaderProgram.setUniform4FloatVectorValue(projectionMatrix, "Projection");
            needsProjectionMatrixUpdate = false;
        }

        // Modelview and alpha differ per sprite, so they are uploaded on every draw to overwrite
        // the values the previous sprite left on the shared program.
        shaderProgram.setUniform4FloatVectorValue(matrix, "Modelview");
        shaderProgram.setUniformFloatValue(alphaMultiplier, "alphaMultiplier");

        if(texture != null) {
            texture.use();
        } else {
            // Binding 0 stops the quad from sampling the previous sprite's texture.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

        // Bind the vertex array
        GLES30.glBindVertexArray(_vertexArray.get(0));

        // Draw!
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_SHORT, 0);

        // Unbind the vertex array
        GLES30.glBindVertexArray(0);
    }


    /**
     * Draw the sprite with vertex and index buffers using the provided projection matrix
     *
     * @param projectionMatrix The projection matrix to draw with
     * @param projectionMatrixChanged If true the projection matrix has changed
     */
    private void drawUsingVBOsWithProjectionMatrix(float[] projectionMatrix, boolean projectionMatrixChanged) {
        if(enableCustomBlending) {
            GLES20.glBlendFunc(blendFactorSource, blendFactorDestination);
        }

        // Set the active vertex and index buffers
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, _vertexBuffer.get(0));
        // The element buffer must be bound here because glDrawElements takes its last argument as
        // a byte offset into it. Both buffers remain bound after the draw.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, _indexBuffer.get(0));

        shaderProgram.use();

        // Set the uniforms in the shader program
        if(projectionMatrixChanged || needsProjectionMatrixUpdate) {
            shaderProgram.setUniform4FloatVectorValue(projectionMatrix, "Projection");
            needsProjectionMatrixUpdate = false;
        }

        shaderProgram.setUniform4FloatVectorValue(matrix, "Modelview");
        shaderProgram.setUniformFloatValue(alphaMultiplier, "alphaMultiplier");

        // Vertex definitions
        int offsetInBytes = 0;
        // Without a vertex array object the attribute layout is stored nowhere, so it is set again
        // on every draw. The ordinals must match the locations bound in setupShaderWithData.
        GLES20.glVertexAttribPointer(ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal(), 3, GLES20.GL_FLOAT, false, VERTEX_SIZE_BYTES, offsetInBytes);
        GLES20.glEnableVertexAttribArray(ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal());

        offsetInBytes += 3 * FLOAT_SIZE_BYTES; // Skip the 3 position components
        GLES20.glVertexAttribPointer(ShaderProgram.ATTRIBUTES.ATTRIB_COLOR.ordinal(), 4, GLES20.GL_FLOAT, false, VERTEX_SIZE_BYTES, offsetInBytes);
        GLES20.glEnableVertexAttribArray(ShaderProgram.ATTRIBUTES.ATTRIB_COLOR.ordinal());

        offsetInBytes += 4 * FLOAT_SIZE_BYTES; // Skip the 4 colour components
        GLES20.glVertexAttribPointer(ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal(), 2, GLES20.GL_FLOAT, false, VERTEX_SIZE_BYTES, offsetInBytes);
        GLES20.glEnableVertexAttribArray(ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal());

        if(texture != null) {
            texture.use();
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

        // Render the arrays
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_SHORT, 0);
    }


    /**
     * Setup the vertex buffer and data stores on the GPU
     */
    void setupVertexBuffer() {
        OffersLog.d(LOG_TAG, "Generating vertex buffer", ENABLE_SPRITE_LOG);

        // Generate the vertex buffer on the GPU
        _vertexBuffer = IntBuffer.allocate(1);
        GLES20.glGenBuffers(1, _vertexBuffer);

        // Bind and upload the vertices
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, _vertexBuffer.get(0));
        // Size in bytes: 36 floats * 4 = 144.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Vertices.length * FLOAT_SIZE_BYTES, vertices, GLES20.GL_STATIC_DRAW);

        OffersLog.d(LOG_TAG, "Generated vertex buffer with Id: " + _vertexBuffer.get(0), ENABLE_SPRITE_LOG);

        // Reset the vertex buffer binding
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }


    /**
     * Setup the index buffer and data stores on the GPU
     */
    void setupIndexBuffer() {
        OffersLog.d(LOG_TAG, "Generating index buffer", ENABLE_SPRITE_LOG);

        // Generate the index buffer on the GPU
        _indexBuffer = IntBuffer.allocate(1);
        GLES20.glGenBuffers(1, _indexBuffer);

        // Bind and upload the indices
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, _indexBuffer.get(0));
        // Size in bytes: 4 shorts * 2 = 8.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, Indices.length * SHORT_SIZE_BYTES, indices, GLES20.GL_STATIC_DRAW);

        OffersLog.d(LOG_TAG, "Generated index buffer with Id: " + _indexBuffer.get(0), ENABLE_SPRITE_LOG);

        // Reset the index buffer binding
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }


    /**
     * Sets up the vertex array object if available
     */
    void setupVertexArrayObject() {
        // Vertex array objects come from GLES 3.0. Without support, _vertexArray stays unset and
        // the VBO draw path sets the attributes itself.
        if(OpenGLExtensions.vertexArrayObjectSupportAvailable()) {
            OffersLog.d(LOG_TAG, "Generating vertex array object", ENABLE_SPRITE_LOG);

            // Generate the vertex array on the GPU
            _vertexArray = IntBuffer.allocate(1);
            GLES30.glGenVertexArrays(1, _vertexArray);

            // Bind the vertex array (stops following bind calls affecting our bind state)
            GLES30.glBindVertexArray(_vertexArray.get(0));

            // Bind the vertex buffer to store the state in the vertex array object
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, _vertexBuffer.get(0));

            // Vertex definitions
            int offsetInBytes = 0;
            // Each attribute pointer captures the buffer bound to GL_ARRAY_BUFFER at the moment of
            // the call, which is why the vertex buffer is bound first.
            GLES20.glVertexAttribPointer(ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal(), 3, GLES20.GL_FLOAT, false, VERTEX_SIZE_BYTES, offsetInBytes);
            GLES20.glEnableVertexAttribArray(ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal());

            offsetInBytes += 3 * FLOAT_SIZE_BYTES; // Skip the 3 position components
            GLES20.glVertexAttribPointer(ShaderProgram.ATTRIBUTES.ATTRIB_COLOR.ordinal(), 4, GLES20.GL_FLOAT, false, VERTEX_SIZE_BYTES, offsetInBytes);
            GLES20.glEnableVertexAttribArray(ShaderProgram.ATTRIBUTES.ATTRIB_COLOR.ordinal());

            offsetInBytes += 4 * FLOAT_SIZE_BYTES; // Skip the 4 colour components
            GLES20.glVertexAttribPointer(ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal(), 2, GLES20.GL_FLOAT, false, VERTEX_SIZE_BYTES, offsetInBytes);
            GLES20.glEnableVertexAttribArray(ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal());

            // Bind the index buffer we want to use
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, _indexBuffer.get(0));

            // Unbind the vertex array object as we are done
            GLES30.glBindVertexArray(0);

            // Unbind the other buffers
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            // The element array binding is part of the vertex array object's state, so the vertex
            // array is unbound first. Clearing GL_ELEMENT_ARRAY_BUFFER while it was still bound
            // would drop the index buffer from it.
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

            OffersLog.d(LOG_TAG, "Generated vertex array object with Id: " + _vertexArray.get(0), ENABLE_SPRITE_LOG);
        }
    }


    /**
     * Sets up the shader be used by this sprite based on passed metadata
     * Note we are using manager to maintain the shader to reduce compilation of shader assets
     *
     * @param shaderData Metadata used to define the shader
     */
    void setupShaderWithData(HashMap<String, Object> shaderData) {

        // Let's configure with default data if required
        if(shaderData == null) {
            // Default data selects the built-in shaders under the key "simple", which every sprite
            // that passes no shader data shares.
            shaderData = defaultShaderData();
        }

        String key = (String ) shaderData.get("identifier");

        // Do we have a shader with the same id?
        ShaderProgram shaderProg = ShaderProgramManager.getInstance().programForKey(key);
        // A cached program is reused as it is; the attributes and uniforms in this shaderData are
        // then ignored.
        if(shaderProg == null) { // Need to create one
            String vertexShaderFileName = (String ) shaderData.get("vertexShaderFile");
            if(vertexShaderFileName != null) {  // Compile from files
                String fragmentShaderFileName = (String ) shaderData.get("fragmentShaderFile");
                String fileType = (String ) shaderData.get("fileType");
                shaderProg = new ShaderProgram(vertexShaderFileName, fragmentShaderFileName, fileType);
            } else {    // Create shader from default shaders
                shaderProg = new ShaderProgram(simpleVertexShader, simpleFragmentShader);
            }
            // Bind the attribute bind locations
            HashMap<String, Integer> attributes = (HashMap<String, Integer>) shaderData.get("attributes");
            // Attribute locations are assigned before link and must equal the ATTRIBUTES ordinals
            // the draw code uses. A missing "attributes" entry throws NullPointerException here,
            // as does a missing "uniforms" entry below.
            for (Map.Entry<String, Integer> pair : attributes.entrySet()) {
                String attrKey = pair.getKey();
                Integer attrIndex = pair.getValue();
                shaderProg.addAttributeAtIndex(attrIndex, attrKey);
            }

            shaderProg.link();

            // Add any requested uniforms - we will use the locations later
            ArrayList<String> uniforms = (ArrayList<String>) shaderData.get("uniforms");
            // Uniforms are registered after link, because their locations are known only once the
            // program is linked.
            for(String uniform : uniforms) {
                shaderProg.addUniformForKey(uniform);
            }

            // Store the shader
            ShaderProgramManager.getInstance().addProgramForKey(shaderProg, key);

        } // Else use existing shader

        shaderProgram = shaderProg;
    }

    /**
     * Gets the default shader metadata
     * @return The default shader metadata
     */
    private HashMap<String, Object> defaultShaderData() {
        HashMap<String, Integer> vertexAttributes = new HashMap<String, Integer>(3);
        vertexAttributes.put("Position", ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal());
        vertexAttributes.put("SourceColor", ShaderProgram.ATTRIBUTES.ATTRIB_COLOR.ordinal());
        vertexAttributes.put("TexCoordIn", ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal());

        ArrayList<String> uniforms = new ArrayList<String>(4);
        uniforms.add("Projection");
        uniforms.add("Modelview");
        uniforms.add("Texture");
        uniforms.add("alphaMultiplier");

        HashMap<String, Object > shaderData = new HashMap<String, Object>(3);
        shaderData.put("identifier", "simple");
        shaderData.put("attributes", vertexAttributes);
        shaderData.put("uniforms", uniforms);

        return shaderData;
    }


    /**
     * Deletes buffers from the GPU
     */
    private void deleteBuffers() {
        OffersLog.d(LOG_TAG, "Deleting vertex and index buffers", ENABLE_SPRITE_LOG);

        // Delete vertex buffer

        if(_vertexBuffer != null) {
            OffersLog.d(LOG_TAG, "Deleting vertex buffer with Id: " + _vertexBuffer.get(0), ENABLE_SPRITE_LOG);

            // The ids are set to null so a second call skips these deletes.
            GLES20.glDeleteBuffers(1, _vertexBuffer);
            _vertexBuffer = null;
        }

        // Delete index buffer
        if(_indexBuffer != null) {
            OffersLog.d(LOG_TAG, "Deleting index buffer with Id: " + _indexBuffer.get(0), ENABLE_SPRITE_LOG);

            GLES20.glDeleteBuffers(1, _indexBuffer);
            _indexBuffer = null;
        }
    }


    /**
     * Deletes the vertex array object from the GPU
     */
    private void deleteVertexArrayObject() {
        if(OpenGLExtensions.vertexArrayObjectSupportAvailable()) {
            OffersLog.d(LOG_TAG, "Deleting vertex array object with Id: " + _vertexArray.get(0), ENABLE_SPRITE_LOG);

            GLES30.glDeleteVertexArrays(1, _vertexArray);
        }
    }



    /**
     * Setup the texture for these vertexes or get an already
     * existing one from the manager.
     *
     * @param identifier The identifier to use as a key to the texture
     * @param imageFile The file that defines the texture
     */
    private void setupTextureWithId(String identifier, String imageFile) {

        // Textures are cached by sprite identifier, and a hit skips loading the file. Two sprites
        // with the same identifier therefore show the same image, whichever file each names.
        Texture spriteTexture = TextureManager.getInstance().textureForKey(identifier);
        if(spriteTexture == null) {

            Bitmap bitmap = null;
            InputStream is = null;
            try {
                // Open file as stream using theme resource loader
                is = ThemeManager.getInstance().activeTheme().openAsset(imageFile, context, "images");
                // If the stream is null, the close below throws NullPointerException, which the
                // outer catch logs.
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    try {
                        is.close();
                    } catch (IOException closeException) {
                        // Ignore failures when closing the stream
                    }
                }
            } catch (IOException ioe) {
                OffersLog.e(LOG_TAG, "Failed to create sprite " + imageFile);
                OffersLog.e(LOG_TAG, "Error: " + ioe.getLocalizedMessage());
            } catch (NullPointerException npe) {
                OffersLog.e(LOG_TAG, "Failed to create sprite " + imageFile);
                OffersLog.e(LOG_TAG, "Error: " + npe.getLocalizedMessage());
            }

            // Create the texture with the bitmap
            if(bitmap != null) {
                // The decoded bitmap is referenced only by this method, so the texture is allowed
                // to recycle it. On any load failure nothing is cached and texture becomes null,
                // so the sprite draws untextured.
                spriteTexture = new Texture(bitmap, true);
                TextureManager.getInstance().addTextureForKey(spriteTexture, identifier);
            }

        }
        texture = spriteTexture;
    }

    /**
     * Setup the texture for these vertexes or get an already
     * existing one from the manager.
     *
     * @param identifier The identifier to use as a key to the texture
     * @param imageData The bitmap that defines the texture
     */
    private void setupTextureWithId(String identifier, Bitmap imageData, boolean recycleBitmap) {

        // A cached texture for this identifier wins; imageData is then neither used nor recycled
        // here, even when recycleBitmap is set.
        Texture spriteTexture = TextureManager.getInstance().textureForKey(identifier);
        if(spriteTexture == null) {
            spriteTexture = new Texture(imageData, recycleBitmap);
            TextureManager.getInstance().addTextureForKey(spriteTexture, identifier);
        }
        texture = spriteTexture;
    }
}
