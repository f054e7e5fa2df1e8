/*
 * Builds the Retrofit instance lazily on first use and returns the same instance to every later
 * caller. It reads the base URL from resources through MyApplication, converts with Gson, and
 * delivers callbacks through the main looper. createbuilder turns parallel key and value arrays
 * into a form body, which callers finish with build().
 */
package com.jalnomex.receiptcatcherevo.Rest;

import android.os.Handler;
import android.os.Looper;

import com.jalnomex.receiptcatcherevo.Application.MyApplication;
import com.jalnomex.receiptcatcherevo.R;

import java.util.concurrent.Executor;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client for the backend whose address is the string resource base_url, and the
 * builder of the form bodies most requests send.
 */
public class ApiClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // The first call needs MyApplication.onCreate to have run, because the base URL comes from
        // the application's resources.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.getInstance().getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    // callbacks run on the main thread, as the screens expect
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Each callback is posted through a Handler on the main looper, so
                            // Callback.onResponse and onFailure run on the UI thread.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    /**
     * A multipart/form-data body with one text part per key; a null value is sent as "".
     * OkHttp cannot build a multipart body without parts, so with no keys one empty, unnamed
     * part is added, which servers skip.
     */
    public static MultipartBody.Builder createbuilder(String[] keys, String[] values) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Keys and values are read by the same index, so values must be at least as long as keys
        // or an ArrayIndexOutOfBoundsException is thrown. Example: keys {"name","email"} with
        // values {"Ann", null} sends name=Ann and an empty email.
        for (int i = 0; i < keys.length; i++) {
            builder.addFormDataPart(keys[i], values[i] == null ? "" : values[i]);
        }
        if (keys.length == 0) {
            builder.addPart(RequestBody.create(null, new byte[0]));
        }
        return builder;
    }
}
