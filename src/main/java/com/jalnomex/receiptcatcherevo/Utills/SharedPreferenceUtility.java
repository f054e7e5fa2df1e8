/*
 * Static singleton over a second preferences file: init creates the instance, getInstance hands it
 * out, and save, get, delete and clear act only on that file.
 */
package com.jalnomex.receiptcatcherevo.Utills;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Short-lived screen state (the filter spinners' positions), in its own SharedPreferences file so
 * that clearing it leaves the session alone. MyApplication binds it to the application context.
 */
public class SharedPreferenceUtility {

    private static final String PREF_NAME = "receipt_catcher_state";

    /**
     * Null until init runs.
     */
    private static SharedPreferenceUtility instance;

    private final SharedPreferences preferences;

    private SharedPreferenceUtility(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Each call replaces the instance, but the values live in the file, so a repeated init
        // loses nothing.
        instance = new SharedPreferenceUtility(context);
    }

    public static SharedPreferenceUtility getInstance() {
        return instance;
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * defaultValue is returned when the key was never saved or has been deleted, so each caller
     * picks its own fallback.
     */
    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void delete(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clearSharedPreferences() {
        preferences.edit().clear().apply();
    }
}
