/*
 * Runs once per process before any activity: it records itself in a static field, creates the one
 * shared SessionManager and binds SharedPreferenceUtility to the application context.
 */
package com.jalnomex.receiptcatcherevo.Application;

import android.app.Application;

import com.jalnomex.receiptcatcherevo.Utills.SessionManager;
import com.jalnomex.receiptcatcherevo.Utills.SharedPreferenceUtility;

/**
 * The app's Application: reachable from anywhere through getInstance(), and owner of the one
 * SessionManager the screens read their stored settings from.
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    private SessionManager sessionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line runs. ApiClient reads base_url through it.
        instance = this;
        sessionManager = new SessionManager(this);
        // SharedPreferenceUtility.getInstance() returns null until this init has run.
        SharedPreferenceUtility.init(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
