package com.velteno.libterms.ui;

import android.content.Context;

import com.velteno.libterms.TermsUIConfig;

import java.lang.reflect.Field;

/**
 * Builds the UI config from the resource package: each field is the colour "velteno_" + field name
 * for a *Color field, or the drawable of that name for an *Image field. Missing resources leave the
 * field null.
 */
final class TermsUIConfigLoader {

    private TermsUIConfigLoader() {}

    static TermsUIConfig loadUiConfig(final Context context, final String packageName) {
        final TermsUIConfig uiConfig = new TermsUIConfig();
        for (final Field field : TermsUIConfig.class.getFields()) {
            final boolean isColor = field.getName().endsWith("Color");
            final int resId = context.getResources().getIdentifier("velteno_" + field.getName(), isColor ? "color" : "drawable", packageName);
            if (resId != 0) {
                try {
                    field.set(uiConfig, isColor ? context.getResources().getColor(resId) : resId);
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return uiConfig;
    }
}
