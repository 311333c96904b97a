/*
 * Caches OpenGL ES capabilities in static fields, read through glGetString. These are whether
 * GL_EXT_debug_marker is listed, and the major and minor version, from which vertex array object
 * support is derived. Both cache methods query GL, so they need a context current on the calling
 * thread; OpenGLView calls them from setupView. Each method sets its cached flag only on success,
 * so a failed read is retried on the next call.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLES20;

import com.velteno.liboffers.utils.OffersLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OpenGLExtensions {

    // GL_EXT_debug_marker support
    private static boolean _glExtDebugMarkerAvailable = false;

    // Vertex array object support
    private static boolean _glVertexArrayObjectsAvailable = false;

    // OpenGL version
    private static int _glVersionMajor = 2;
    private static int _glVersionMinor = 0;

    // Caching flags
    private static boolean _extensionsCached = false;
    private static boolean _versionCached = false;

    // GL_EXT_DEBUG_MARKER wrapper
    public static void pushGroupMarker(final String marker) {
    }

    public static void popGroupMarker() {
    }

    public static void cacheOpenGLESExtensions() {
        if (!_extensionsCached) {

            String extString = android.opengl.GLES20.glGetString(GLES20.GL_EXTENSIONS);

            // A null result leaves _extensionsCached false, so a later call tries again.
            if (extString != null) {
                String[] glExtensions = extString.split(" ");

                OffersLog.d("Offers", "Caching OpenGL extensions", false);
                for (String ext : glExtensions) {

                    OffersLog.d("Offers", "OpenGL extension: " + ext, false);

                    if (ext.equals("GL_EXT_debug_marker")) {
                        _glExtDebugMarkerAvailable = true;
                    }
                }

                _extensionsCached = true;
            }
        }
    }

    public static void cacheOpenGLVersion() {
        if (!_versionCached) {

            String versionStr = android.opengl.GLES20.glGetString(GLES20.GL_VERSION);

            // Get OpenGL version
            Pattern p = Pattern.compile("\\d\\.\\d");
            // Takes the first digit-dot-digit run, so a string such as "OpenGL ES 3.2" yields
            // major 3 and minor 2.
            Matcher m = p.matcher(versionStr);

            if (m.find()) {
                String versionComponents = m.group();
                String[] digits = versionComponents.split("\\.");

                if (digits.length == 2) {
                    _glVersionMajor = Integer.parseInt(digits[0]);
                    _glVersionMinor = Integer.parseInt(digits[1]);
                    _versionCached = true;
                }
            }

            // Only a major version above 2 enables vertex array objects. When no version is found,
            // the defaults of 2.0 leave it false.
            _glVertexArrayObjectsAvailable = (_glVersionMajor > 2);
        }
    }

    // GL_ARB_VERTEX_ARRAY_OBJECT wrapper
    public static boolean vertexArrayObjectSupportAvailable() {
        return _glVertexArrayObjectsAvailable;
    }

}
