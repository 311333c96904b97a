package com.velteno.liboffers.gui.renderer.opengl;

import java.util.HashMap;

/**
 * Textures by key, shared by the sprites that show the same image. Same shape as
 * ShaderProgramManager.
 */
public class TextureManager {
    private static TextureManager ourInstance = new TextureManager();

    private HashMap<String, Texture> textures;

    public static TextureManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new TextureManager();
        }
        return ourInstance;
    }

    private TextureManager() {
        textures = new HashMap<>(2);
    }

    public Texture textureForKey(String key) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("Trying to retrieve texture with invalid key from texture manager");
        }
        return textures.get(key);
    }

    public void addTextureForKey(Texture texture, String key) {
        if (texture == null) {
            throw new IllegalArgumentException("Trying to add invalid texture to texture manager");
        }
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("Trying to add texture with invalid key to texture manager");
        }
        textures.put(key, texture);
    }

    /**
     * Deletes every texture, as the GL context that held them has gone.
     */
    public void removeAllTextures() {
        for (Texture texture : textures.values()) {
            texture.delete();
        }
        textures.clear();
    }
}
