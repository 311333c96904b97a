package com.velteno.liboffers.gui.theme;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * The art of one look of the offers GUI: the assets under offers/themes/NAME/.
 */
public class Theme {
    private final String name;

    public Theme(String name) {
        this.name = name;
    }

    public InputStream openAsset(String file, Context context, String folder) throws IOException {
        return context.getAssets().open("offers/themes/" + name + "/" + folder + "/" + file);
    }
}
