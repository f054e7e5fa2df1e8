/*
 * Every getter and setter goes to the same private preferences file, so separate SessionManager
 * instances created by different screens see the same data.
 */
package com.jalnomex.receiptcatcherevo.Utills;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session and settings, kept in one SharedPreferences file under the keys of
 * SessionKeys. A key never written reads as "" (or false).
 */
public class SessionManager {

    private static final String PREF_NAME = "receipt_catcher_session";

    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setPreferences(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after the call already returns the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getPreferences(String key) {
        return preferences.getString(key, "");
    }

    public void setPreferencesBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getPreferencesBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Forgets the user and every stored setting.
     */
    public void LogoutUser() {
        // The PDF settings are cleared too, so LoginActivity's setDefaultSettings writes them
        // again at the next sign-in.
        preferences.edit().clear().apply();
    }
}
