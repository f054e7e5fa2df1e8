/*
 * Runs when Ok is pressed on the notice from ShowDPCameraListener and closes that notice. Below
 * API 23, or when PERMISSIONS are held, it captures at once; otherwise it requests them under
 * PERMISSION_ALL_CAMERA, whose result handler captures once both are granted.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.content.DialogInterface
import android.os.Build

// Requests the camera permissions if needed, otherwise captures an image
internal class ShowDPCameraPermissionListener(private val owner: ShowDPCameraListener) : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.cancel()

        if (Build.VERSION.SDK_INT >= 23) {
            if (!owner.detail.hasPermissions(owner.detail.mAct, *owner.detail.PERMISSIONS)) {
                owner.detail.requestPermissions(
                    owner.detail.PERMISSIONS,
                    owner.detail.PERMISSION_ALL_CAMERA
                )
            } else {
                owner.detail.captureImage()
            }
        } else {
            owner.detail.captureImage()
        }
    }
}
