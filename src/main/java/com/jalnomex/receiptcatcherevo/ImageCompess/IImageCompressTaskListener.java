/*
 * ImageCompressTask calls exactly one of these two methods per run, after posting the call to the
 * main looper.
 */
package com.jalnomex.receiptcatcherevo.ImageCompess;

import java.io.File;
import java.util.List;

/**
 * Result of an ImageCompressTask, delivered on the main thread.
 */
public interface IImageCompressTaskListener {
    /**
     * From ImageCompressTask this list always holds exactly one file.
     */
    void onComplete(List<File> compressed);

    void onError(Throwable error);
}
