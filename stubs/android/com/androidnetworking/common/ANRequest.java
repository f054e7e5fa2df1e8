// Stand-in for Fast Android Networking's ANRequest (not served here): one download, done with OkHttp on its
// own thread, into dirPath/fileName; listeners are called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private final OkHttpClient client;
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Object tag;
    private DownloadProgressListener progressListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private ANRequest(DownloadBuilder builder) {
        client = builder.client;
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        tag = builder.tag;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).tag(tag).build();
        } catch (RuntimeException e) {
            main.post(() -> listener.onError(new ANError("connectionError", e)));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new ANError("connectionError", e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // The HTTP status is lost here; the library's ANError keeps it as the
                        // error code, with the response body.
                        main.post(() -> listener.onError(new ANError("responseFromServerError", null)));
                        return;
                    }
                    final long total = body.contentLength();
                    File dir = new File(dirPath);
                    dir.mkdirs();
                    long done = 0;
                    try (InputStream in = body.byteStream();
                         OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long soFar = done;
                            if (progressListener != null) {
                                main.post(() -> progressListener.onProgress(soFar, total));
                            }
                        }
                    }
                    main.post(listener::onDownloadComplete);
                } catch (IOException e) {
                    main.post(() -> listener.onError(new ANError("connectionError", e)));
                }
            }
        });
    }

    public static class DownloadBuilder {
        private final OkHttpClient client;
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;

        public DownloadBuilder(OkHttpClient client, String url, String dirPath, String fileName) {
            this.client = client;
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            // The priority is ignored in this stub; the library uses it to order queued requests.
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
