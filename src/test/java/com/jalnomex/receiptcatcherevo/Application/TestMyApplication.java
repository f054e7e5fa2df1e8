package com.jalnomex.receiptcatcherevo.Application;

import android.provider.Settings;

/** Robolectric's stand-in device: the app under test, with the ANDROID_ID a device has. */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    }
}
