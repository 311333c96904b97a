package com.velteno.liboffers.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utilities methods to manipulate shared preferences.
 *
 */
public class SharedPreferencesUtils {

    private SharedPreferencesUtils() {
    }

    /**
     * If an error occurs or nothing could be found with the specified name and key it returns the default value passed.
     *
     * @param context      the context from the calling activity
     * @param name         the name of the session or category
     * @param key          the key to retrieve
     * @param defaultValue the value to return if no data found or an error occurs
     * @return The value stored if found, the default provided if not
     */
    public static String getString(Context context, String name, String key, String defaultValue) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
            // The value is read only when the key exists. If the key holds a non-String value,
            // getString throws; the throw is caught and the default is returned.
            if (sharedPreferences.contains(key)) {
                defaultValue = sharedPreferences.getString(key, defaultValue);
            }
        } catch (Throwable t) {
            OffersLog.e("Offers", "Error when trying to retrieve a String with id " + key + " from " + name + " in the shared preferences: " + t);
        }
        // The parameter is reused to carry the result.
        return defaultValue;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. A
     * disk failure is not reported here. Passing a null value removes the key.
     */
    public static void setString(Context context, String name, String key, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
            // This uses the two-argument d, which is disabled, so the line never prints.
            OffersLog.d("Offers", "Set String value " + value + " for key " + key + " and " + name + " in the shared preferences");
        } catch (Throwable t) {
            OffersLog.e("Offers", "Error when trying to set a String with id " + key + " for " + name + " in the shared preferences: " + t);
        }
    }

    /**
     * If an error occurs or nothing could be found with the specified name and key it returns the default value passed.
     *
     * @param context      the context from the calling activity
     * @param name         the name of the session or category
     * @param key          the key to retrieve
     * @param defaultValue the value to return if no data found or an error occurs
     * @return The value stored if found, the default provided if not
     */
    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
            // There is no contains check. A key holding a non-boolean value makes getBoolean
            // throw; the throw is caught and the default is returned.
            defaultValue = sharedPreferences.getBoolean(key, defaultValue);
        } catch (Throwable t) {
            OffersLog.e("Offers", "Error when trying to retrieve a boolean with id " + key + " from " + name + " in the shared preferences: " + t);
        }
        return defaultValue;
    }

    /**
     * As with setString, apply() writes to disk in the background and disk errors are not seen
     * here.
     */
    public static void setBoolean(Context context, String name, String key, boolean value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
            OffersLog.d("Offers", "Set boolean value " + value + " for key " + key + " and " + name + " in the shared preferences");
        } catch (Throwable t) {
            OffersLog.e("Offers", "Error when trying to set a boolean with id " + key + " for " + name + " in the shared preferences: " + t);
        }
    }

}
