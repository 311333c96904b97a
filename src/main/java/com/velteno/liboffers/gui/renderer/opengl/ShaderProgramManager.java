/*
 * Keeps a static, lazily created map from string keys to ShaderProgram objects. Programs are added
 * and looked up by non-empty key. removeAllPrograms shuts each program down and empties the map,
 * and releaseInstance does the same before dropping the singleton, so the next getInstance starts
 * with an empty map.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class ShaderProgramManager {
    // Constants
    private static final String LOG_TAG = "OffersShaderProgramManager";
    private static final boolean ENABLE_SHADERPROGRAMMANAGER_LOG = false;


    // Member variables
    private static ShaderProgramManager ourInstance = new ShaderProgramManager();
    /**
     * Holds programs by key; it is null after shutdown, which only releaseInstance reaches, and
     * that also drops the instance.
     */
    private HashMap<String, ShaderProgram> programs;


    // Singleton accessors
    public static ShaderProgramManager getInstance() {
        // Recreates the instance after releaseInstance, starting with an empty program map.
        if (ourInstance == null) {
            ourInstance = new ShaderProgramManager();
        }

        return ourInstance;
    }
    public static void releaseInstance() {
        // Every stored program is shut down before the instance is dropped.
        if (ourInstance != null) {
            ourInstance.shutdown();
            ourInstance = null;
        }
    }


    // Initialisation and clean-up
    private ShaderProgramManager() {
        programs = new HashMap<>(2);
    }


    // LiBOffers methods
    public ShaderProgram programForKey(String key) {
        // Validate the input
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("Trying to retrieve program with invalid key from shader program manager");
        }

        // Returns null for a key that has no program.
        return programs.get(key);
    }

    public void addProgramForKey(ShaderProgram program, String key) {
        // Validate the input
        if (program == null) {
            throw new IllegalArgumentException("Trying to add invalid program to shader program manager");
        }
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("Trying to add program with invalid key from shader program manager");
        }

        // A program already stored under the key is replaced in the map; only programs still held
        // here are shut down by removeAllPrograms.
        programs.put(key, program);
    }

    public void removeAllPrograms() {
        doRemoveAllPrograms();
    }


    // Internal implementation
    private void shutdown() {
        OffersLog.d(LOG_TAG, "ShaderProgramManager shutdown", ENABLE_SHADERPROGRAMMANAGER_LOG);

        removeAllPrograms();

        programs = null;
    }

    private void doRemoveAllPrograms() {
        // Each program's shutdown deletes its GL shaders and program before the map is emptied.
        for (ShaderProgram program: programs.values()) {
            program.shutdown();
        }

        programs.clear();
    }

}
