/*
 * Closes the Ok notice from ImageAddClickListener. If PERMISSIONS are missing it requests them
 * under PERMISSION_ALL_CAMERA, and the fragment's result handler then starts the capture.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.content.DialogInterface
import android.os.Build

// Requests the camera permissions if needed, otherwise captures an image
internal class ImageAddPermissionListener(private val clickListener: ImageAddClickListener) : DialogInterface.OnClickListener{

    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.cancel()

        // Below API 23 permissions are granted at install, so the camera starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!clickListener.detail.hasPermissions(clickListener.detail.mAct, *clickListener.detail.PERMISSIONS)) {
                clickListener.detail.requestPermissions(clickListener.detail.PERMISSIONS, clickListener.detail.PERMISSION_ALL_CAMERA)
            } else {
                clickListener.detail.captureImage()
            }
        } else {
            clickListener.detail.captureImage()
        }
    }
}
