package com.velteno.libterms.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper class for SharedPreferences providing convenience methods to set and get common preference data type with a key.
 */
public final class SharedPreferencesUtils {

    /**
     * Private constructor: the class only offers static helpers.
     */
    private SharedPreferencesUtils() {
    }

    private static final String logTag = SharedPreferencesUtils.class.getSimpleName();

    /**
     * @param prefsKey     The name of the preference file
     * @param key          The key to retrieve
     * @param defaultValue The value returned when the key is absent or reading fails
     * @return The existing value if one is associated with the key in the named preference file
     *         otherwise the default value.
     */
    public static String getString(Context context, String prefsKey, String key, String defaultValue) {
        // Catching Throwable means a read never throws to the caller; any failure yields
        // defaultValue and an error log.
        String result = defaultValue;
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    prefsKey,
                    Context.MODE_PRIVATE);
            // The contains() check returns defaultValue for an absent key without calling
            // getString.
            if (sharedPreferences.contains(key)) {
                result = sharedPreferences.getString(key, defaultValue);
            }
        } catch (Throwable e) {
            TermsLog.e(logTag, "Error when trying to retrieve a String with id " + key
                    + " from " + prefsKey + " in the shared preferences: " + e);
        }
        return result;
    }

    /**
     * Set a string value with a key on the named preference file
     *
     * @param prefsKey    The name of the preference file
     * @param key         The key to set
     * @param stringValue The value to assign to the key
     */
    public static void setString(Context context, String prefsKey, String key, String stringValue) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    prefsKey,
                    Context.MODE_PRIVATE);

            // apply() commits in memory at once and writes to disk asynchronously, so a write
            // failure on disk is not reported here.
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString(key, stringValue);
            sharedPreferencesEditor.apply();
            // The logged message includes the stored value in plain text.
            TermsLog.d(logTag, "Set String value " + stringValue + " for key " + key + " and " + prefsKey + " in the shared preferences");

        } catch (Throwable e) {
            TermsLog.e(logTag, "Error when trying to set a String with id " + key
                    + " for " + prefsKey + " in the shared preferences: " + e);
        }
    }

    /**
     * @param prefsKey     The name of the preference file
     * @param key          The key to retrieve
     * @param defaultValue The value returned when the key is absent or reading fails
     * @return The existing value if one is associated with the key in the named preference file
     *         otherwise the default value.
     */
    public static boolean getBoolean(Context context, String prefsKey, String key, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            SharedPreferences termsPrefs = context.getSharedPreferences(
                    prefsKey,
                    Context.MODE_PRIVATE);
            // No contains() check here; getBoolean itself returns defaultValue for an absent key.
            result = termsPrefs.getBoolean(key, defaultValue);
        } catch (Throwable e) {
            TermsLog.e(logTag, "Error when trying to retrieve a boolean with id " + key
                    + " from " + prefsKey + " in the shared preferences: " + e);
        }
        return result;
    }

    /**
     * Set a boolean value with a key on the named preference file
     *
     * @param prefsKey     The name of the preference file
     * @param key          The key to set
     * @param booleanValue The value to assign to the key
     */
    public static void setBoolean(Context context, String prefsKey, String key, boolean booleanValue) {
        // Failures are only logged; the caller cannot tell whether the value was stored.
        try {
            SharedPreferences termsPrefs = context.getSharedPreferences(
                    prefsKey,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor termsPrefsEditor = termsPrefs.edit();
            termsPrefsEditor.putBoolean(key, booleanValue);
            termsPrefsEditor.apply();
            TermsLog.d(logTag, "Set boolean value " + booleanValue + " for key " + key + " and " + prefsKey + " in the shared preferences");

        } catch (Throwable e) {
            TermsLog.e(logTag, "Error when trying to set a boolean with id " + key
                    + " for " + prefsKey + " in the shared preferences: " + e);
        }
    }

}
