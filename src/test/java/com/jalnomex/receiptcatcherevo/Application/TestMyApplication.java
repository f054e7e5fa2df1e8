/*
 * Robolectric runs the tests on this application in place of the app's own. onCreate adds a fixed
 * ANDROID_ID after the app's own setup, and afterTest clears state that would otherwise carry into
 * the next test.
 */
package com.jalnomex.receiptcatcherevo.Application;

import android.provider.Settings;

import com.jalnomex.receiptcatcherevo.Backend;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/** Robolectric's stand-in device: the app under test, with the ANDROID_ID a device has. */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // This is set after super.onCreate(), so code the app runs in its own onCreate does not
        // see the value.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The app's client and FileProvider's roots outlive a test: a reply still in flight would land
     * in the next test's app, and the roots would point into this test's storage.
     */
    @Override
    public void afterTest(Method method) {
        Backend.networkIdle();
        Backend.forgetFileProviderRoots();
    }
}
