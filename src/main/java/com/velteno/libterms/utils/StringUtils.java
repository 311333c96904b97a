package com.velteno.libterms.utils;

/**
 * Null-safe string checks.
 */
public final class StringUtils {

    private StringUtils() {}

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String string) {
        return string == null || string.trim().isEmpty();
    }

    public static boolean isNotBlank(String string) {
        return !isBlank(string);
    }
}
