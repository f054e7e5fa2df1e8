// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core, a sign-in service; not used here):
// initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
    }
}
