/*
 * Keeps one process-wide active theme, which is "universal" until setActiveTheme replaces it with
 * a new Theme of the given name.
 */
package com.velteno.liboffers.gui.theme;

/**
 * Holds the theme the GUI draws with.
 */
public class ThemeManager {
    private static ThemeManager ourInstance = new ThemeManager();

    private Theme activeTheme = new Theme("universal");

    public static ThemeManager getInstance() {
        return ourInstance;
    }

    private ThemeManager() {
    }

    public Theme activeTheme() {
        return activeTheme;
    }

    public void setActiveTheme(String name) {
        activeTheme = new Theme(name);
    }
}
