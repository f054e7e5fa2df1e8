// Stand-in for Fast Android Networking's AndroidNetworking (com.amitshekhar.android:android-networking, not served
// here): downloads a URL into a file for real, with OkHttp.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient client;

    private AndroidNetworking() {
    }

    public static void initialize(Context context) {
        // The context is ignored here; the library uses it to set up its HTTP cache.
        client();
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(client(), url, dirPath, fileName);
    }
}
