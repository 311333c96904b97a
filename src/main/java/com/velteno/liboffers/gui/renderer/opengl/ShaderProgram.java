/*
 * Wraps one GLES 2.0 program built from vertex and fragment shader source strings. The
 * source-string constructor compiles and attaches both shaders, and link() is a separate step so
 * attribute locations can be bound in between. After linking, uniforms are registered by name with
 * their locations cached in per-uniform maps, and the int and float setters also cache the last
 * value sent to skip redundant GL calls. use() binds the program only when it is not already
 * current, and cleanUp or shutdown release the objects, resetting their ids so repeated release
 * calls do nothing. Every method issues GL calls and so needs a current GL context on the calling
 * thread.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLES20;

import com.velteno.liboffers.utils.OffersLog;

import java.nio.IntBuffer;
import java.util.HashMap;

public class ShaderProgram {
    // Constants
    private static final String LOG_TAG = "OffersShaderProgram";
    private static final boolean ENABLE_SHADER_LOG = false;

    // Types
    public enum ATTRIBUTES {
        ATTRIB_POSITION,
        ATTRIB_COLOR,
        ATTRIB_TEXCOORD,
        NUM_ATTRIBUTES
    }

    public enum UNIFORMS {
        UNIFORM_MODELVIEWPROJECTION_MATRIX,
        UNIFORM_MODELVIEW_MATRIX,
        UNIFORM_TEXTURE,
        UNIFORM_ALPHA_MULT,
        NUM_UNIFORMS
    }

    // Ivars
    private final IntBuffer _currentProgram = IntBuffer.allocate(1);

    // Member variables
    private int program;
    /**
     * Maps each uniform name to a small map holding its location under "index" and, once a setter
     * has sent one, the last value under "value".
     */
    private HashMap<String, HashMap> uniforms;

    /**
     * One-element buffers holding a compiled shader id, or null when compilation failed or the
     * shader has been deleted.
     */
    private IntBuffer _vertShader;
    private IntBuffer _fragShader;


    // Constructors
    public ShaderProgram(String vShaderByteArray, String fShaderByteArray) {
        initialise(vShaderByteArray, fShaderByteArray);
    }

    public ShaderProgram(String vsname, String fsname, String shadertype) throws IllegalArgumentException {
        if (vsname == null || vsname.length() == 0) {
            throw new IllegalArgumentException("Trying to create shader program with invalid vertex shader name");
        }
        if (fsname == null || fsname.length() == 0) {
            throw new IllegalArgumentException("Trying to create shader program with invalid fragment shader name");
        }
        if (shadertype == null || shadertype.length() == 0) {
            throw new IllegalArgumentException("Trying to create shader program with invalid shader type");
        }

        String sourceVertexShader = null;
        String sourceFragmentShader = null;

        initialise(sourceVertexShader, sourceFragmentShader);
    }

    // Initialisation and clean-up

    private boolean initialise(String vShaderByteArray, String fShaderByteArray) throws IllegalArgumentException {
        boolean result = false;
        // Validate the shader byte arrays
        if (vShaderByteArray == null || vShaderByteArray.length() == 0) {
            throw new IllegalArgumentException("Trying to create shader program with invalid vertex shader data");
        }
        if (fShaderByteArray == null || fShaderByteArray.length() == 0) {
            throw new IllegalArgumentException("Trying to create shader program with invalid fragment shader data");
        }

        // Create the program
        program = GLES20.glCreateProgram();
        OffersLog.d(LOG_TAG, "Created shader program with Id: " + program, ENABLE_SHADER_LOG);

        // Compile the vertex shader
        try {
            // A failed compile shows up as a null buffer, turned into an exception so the catch
            // logs it and deletes the program, leaving program at 0.
            _vertShader = compileShaderWithByteArray(GLES20.GL_VERTEX_SHADER, vShaderByteArray);
            if (_vertShader == null) {
                throw new IllegalStateException("Failed to compile vertex shader");
            }

            GLES20.glAttachShader(program, _vertShader.get(0));
        } catch (Throwable e) {
            OffersLog.e(LOG_TAG, "Failed to compile vertex shader");
            deleteProgram();
        }

        // Compile the fragment shader
        try {
            _fragShader = compileShaderWithByteArray(GLES20.GL_FRAGMENT_SHADER, fShaderByteArray);
            if (_fragShader == null) {
                throw new IllegalStateException("Failed to compile fragment shader");
            }

            GLES20.glAttachShader(program, _fragShader.get(0));
        } catch (Throwable e) {
            OffersLog.e(LOG_TAG, "Failed to compile fragment shader");
            deleteProgram();
        }

        // Create a hash map to store the program uniforms and their locations
        uniforms = new HashMap<>(4);

        // Reports whether a program object is still held after both compile steps.
        result = (program != 0);

        return result;
    }

    public void shutdown() {
        OffersLog.d(LOG_TAG, "shutdown", ENABLE_SHADER_LOG);

        // Shaders go first, then the program; both helpers reset their ids, so shutdown after
        // cleanUp deletes nothing twice.
        deleteShaders();
        deleteProgram();
    }

    public boolean link() {
        boolean result = false;

        // Returns false without linking when no program is held; locations bound with
        // addAttributeAtIndex only take effect at this link, so bind them first.
        if (program != 0) {
            try {
                result = linkProgram(program);
            } catch (IllegalArgumentException e) {
                OffersLog.e(LOG_TAG, "Failed to link program: %d" + program);
                e.printStackTrace();
                deleteShaders();
                deleteProgram();
            }
        }

        return result;
    }

    public void use() {
        // Querying the bound program avoids a redundant glUseProgram; the one-element buffer is
        // reused across calls.
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, _currentProgram);

        // If the current program is different to this program, switch programs
        if (_currentProgram.get(0) != program) {
            GLES20.glUseProgram(program);
        }
    }

    /**
     * A linked program stays usable without its shader objects, so detaching and deleting them
     * here frees them without affecting rendering.
     */
    public void cleanUp() {
        OffersLog.d(LOG_TAG, "cleanUp", ENABLE_SHADER_LOG);

        if (_vertShader != null) {
            GLES20.glDetachShader(program, _vertShader.get(0));
        }
        if (_fragShader != null) {
            GLES20.glDetachShader(program, _fragShader.get(0));
        }

        deleteShaders();
    }

    public void addAttributeAtIndex(int index, String attribute) {
        // Skipped when no program is held; the binding applies only at the next link.
        if (program != 0) {
            GLES20.glBindAttribLocation(program, index, attribute);
        }
    }

    public void addUniformForKey(String uniform) {
        // Locations are meaningful only after a successful link; an unknown name yields -1, which
        // GL ignores on set, and re-adding a name drops its cached value.
        int index = GLES20.glGetUniformLocation(program, uniform);
        HashMap<String, Object> uniformObj = new HashMap<>(1);
        uniformObj.put("index", index);
        uniforms.put(uniform, uniformObj);
    }

    /**
     * Every setter writes to the program currently in use, so call use() first; this one sends the
     * value on each call without caching.
     */
    public void setUniform4FloatVectorValue(float[] value, String key) {
        HashMap<String, Object> uniformObj = uniforms.get(key);
        if (uniformObj == null) {
            OffersLog.d(LOG_TAG, "Failed to get shader uniform (4fv) " + key);
        } else {
            Integer index = (Integer)uniformObj.get("index");
            GLES20.glUniformMatrix4fv(index, 1, false, value, 0);
        }
    }

    public void setUniformIntValue(int value, String key) {
        HashMap<String, Object> uniformObj = uniforms.get(key);
        if (uniformObj == null) {
            OffersLog.d(LOG_TAG, "Failed to get shader uniform (int) " + key);
        } else {
            // The cache defaults to 0, so setting 0 on a fresh uniform sends nothing and relies on
            // GL's initial zero; setting 3 twice sends one call.
            int currentValue = 0;

            Integer valueNumber = (Integer)uniformObj.get("value");
            if (valueNumber != null) {
                currentValue = valueNumber;
            }

            if (value != currentValue) {
                Integer index = (Integer)uniformObj.get("index");
                GLES20.glUniform1i(index, value);

                // Update the cache
                uniformObj.put("value", value);
            }
        }
    }

    public void setUniformFloatValue(float value, String key) {
        HashMap<String, Object> uniformObj = uniforms.get(key);
        if (uniformObj == null) {
            OffersLog.d(LOG_TAG, "Failed to get shader uniform (float) " + key);
        } else {
            // Float.MAX_VALUE forces the first set to be sent; later changes of 0.001 or less are
            // skipped, so a cached 0.5 followed by 0.5005 sends nothing.
            float currentValue = Float.MAX_VALUE;
            Float valueNumber = (Float) uniformObj.get("value");
            if (valueNumber != null) {
                currentValue = valueNumber;
            }

            if (Math.abs(value - currentValue) > 0.001f) {
                Integer index = (Integer)uniformObj.get("index");
                GLES20.glUniform1f(index, value);

                // Update the cache
                uniformObj.put("value", value);
            }
        }
    }

    // Implementation
    private void deleteShaders()
    {
        OffersLog.d(LOG_TAG, "deleteShaders", ENABLE_SHADER_LOG);

        // Nulling each buffer after deletion turns repeated calls into no-ops.
        if (_vertShader != null) {
            OffersLog.d(LOG_TAG, "Deleting vertex shader with with Id: " + _vertShader.get(0), ENABLE_SHADER_LOG);
            GLES20.glDeleteShader(_vertShader.get(0));
            _vertShader = null;
        }
        if (_fragShader != null) {
            OffersLog.d(LOG_TAG, "Deleting fragment shader with with Id: " + _fragShader.get(0), ENABLE_SHADER_LOG);
            GLES20.glDeleteShader(_fragShader.get(0));
            _fragShader = null;
        }
    }

    private void deleteProgram() {
        OffersLog.d(LOG_TAG, "deleteProgram", ENABLE_SHADER_LOG);
        // A program id of 0 means none is held, which link, addAttributeAtIndex and the initialise
        // result all check.
        if (program != 0) {
            OffersLog.d(LOG_TAG, "Deleting program with with Id: " + program, ENABLE_SHADER_LOG);
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    // Loading shader source from a file is not supported, so this always fails
    private IntBuffer compileShader(int type, String file) {
        IntBuffer result = null;
        String source = null;

        if (source == null) {
            OffersLog.e(LOG_TAG, "Failed to load vertex shader");
            result = null;
        } else {
            result = compileShaderWithByteArray(type, source);
        }

        return result;
    }

    /**
     * Returns a one-element buffer with the shader id on success, or null after deleting the
     * shader when the compile status is GL_FALSE.
     */
    private IntBuffer compileShaderWithByteArray(int type, String shaderByteArray) {
        IntBuffer result = null;

        int identifier = GLES20.glCreateShader(type);
        OffersLog.d(LOG_TAG, "Created shader with Id: " + identifier, ENABLE_SHADER_LOG);

        GLES20.glShaderSource(identifier, shaderByteArray);
        GLES20.glCompileShader(identifier);

        IntBuffer shaderStatus = IntBuffer.allocate(1);
        GLES20.glGetShaderiv(identifier, GLES20.GL_COMPILE_STATUS, shaderStatus);

        if (shaderStatus.get(0) == GLES20.GL_FALSE) {
            GLES20.glDeleteShader(identifier);
        } else {
            result = IntBuffer.allocate(1);
            // put advances the buffer position, but callers read with the absolute get(0), so no
            // rewind is needed.
            result.put(identifier);
        }

        return result;
    }


    /**
     * Success means a non-zero GL_LINK_STATUS; a failed link leaves the program and shaders in
     * place.
     */
    private boolean linkProgram(int prog) {
        boolean result = true;
        GLES20.glLinkProgram(prog);

        IntBuffer status = IntBuffer.allocate(1);
        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status);

        result = (status.get(0) != 0);

        return result;
    }

    /**
     * Follows the same pattern as linkProgram, reading GL_VALIDATE_STATUS after glValidateProgram.
     */
    private boolean validateProgram(int prog) {
        boolean result = true;

        GLES20.glValidateProgram(prog);

        IntBuffer status = IntBuffer.allocate(1);
        GLES20.glGetProgramiv(prog, GLES20.GL_VALIDATE_STATUS, status);

        result = (status.get(0) != 0);

        return result;
    }
}
