/*
 * Scan-completed listener that ignores the result, for scans needing no follow-up.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.media.MediaScannerConnection
import android.net.Uri

object MediaScanListener : MediaScannerConnection.OnScanCompletedListener {
	override fun onScanCompleted(path: String?, uri: Uri?) {
	}
}
