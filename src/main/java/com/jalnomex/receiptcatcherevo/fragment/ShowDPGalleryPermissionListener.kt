/*
 * Runs when Ok is pressed on the gallery notice from ShowDPGalleryListener and closes the notice.
 * It then either requests PERMISSIONS under PERMISSION_ALL_FILE, whose result handler opens
 * GalleryActivity once both are granted, or opens GalleryActivity straight away under
 * PICK_IMAGE_MULTIPLE.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Build

import com.jalnomex.receiptcatcherevo.gallery.GalleryActivity

// Requests the file permissions if needed, otherwise opens the gallery
internal class ShowDPGalleryPermissionListener(private val owner: ShowDPGalleryListener) : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.cancel()

        if (Build.VERSION.SDK_INT >= 23) {
            // The check uses the fragment's context; the fragment's hasPermissions treats a null
            // context as granted.
            if (!owner.detail.hasPermissions(owner.detail.context, *owner.detail.PERMISSIONS)) {
                owner.detail.requestPermissions(
                    owner.detail.PERMISSIONS,
                    owner.detail.PERMISSION_ALL_FILE
                )
            } else {
                // Setting 1 marks the gallery as the last source, so the fragment's add-more popup
                // opens the gallery again rather than the camera.
                owner.detail.openCameraOrGallery = 1
                val intent = Intent(owner.detail.mAct, GalleryActivity::class.java)
                owner.detail.startActivityForResult(intent, owner.detail.PICK_IMAGE_MULTIPLE)
            }
        } else {
            owner.detail.openCameraOrGallery = 1
            val intent = Intent(owner.detail.mAct, GalleryActivity::class.java)
            owner.detail.startActivityForResult(intent, owner.detail.PICK_IMAGE_MULTIPLE)
        }
    }
}
