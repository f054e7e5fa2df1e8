/*
 * run is the only entry point: it calls compress on the calling thread, then posts either the
 * output file or the caught exception to the main looper. Because of that post, the listener
 * always runs on the UI thread. compress first reads only the image bounds and picks a
 * power-of-two sample size so the decode lands near MAX_SIDE. It then scales exactly if the
 * decoded bitmap is still larger.
 */
package com.jalnomex.receiptcatcherevo.ImageCompess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * Re-encodes one image file as a JPEG of at most MAX_SIDE pixels a side into the app's cache
 * directory, under the same file name, and reports the new file (or the error) on the main thread.
 * Meant to run on a worker thread.
 */
public class ImageCompressTask implements Runnable {

    private static final int MAX_SIDE = 1024;
    private static final int QUALITY = 80;

    private final Context context;
    private final String path;
    private final IImageCompressTaskListener listener;
    /**
     * Bound to the main looper when the task is built, so the task may be created on any thread
     * and still deliver to the UI.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageCompressTask(Context context, String path, IImageCompressTaskListener listener) {
        this.context = context;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            final File compressed = compress();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Collections.singletonList(compressed));
                }
            });
        } catch (final Exception e) {
            // Any failure, whether a decode failure or a write error, is handed to onError and
            // does not escape the worker thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        }
    }

    private File compress() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving would still leave the longer side at or
        // above MAX_SIDE. Example: for 4000×3000, 4000/2=2000 ≥ 1024 gives 2; then 4000/4=1000 <
        // 1024 stops, so the image decodes at 2000×1500. If reading the bounds failed, outWidth
        // and outHeight are -1 and the loop never runs.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + path);
        }
        // Continuing the example, 2000 > 1024 gives a scale of 0.512, so the output is 1024×768.
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            float scale = (float) MAX_SIDE / side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // The file keeps the source's name whatever its extension, though JPEG bytes are written.
        // Compressing two sources with the same name therefore overwrites the earlier copy.
        File out = new File(context.getCacheDir(), new File(path).getName());
        // try-with-resources closes the stream even when compress or the write throws.
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
        }
        return out;
    }
}
