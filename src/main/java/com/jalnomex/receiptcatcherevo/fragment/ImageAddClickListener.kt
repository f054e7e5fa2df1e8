/*
 * When the fragment already holds server images, a click opens the fragment's chooser in edit mode
 * (showDP(0)). Otherwise it shows a notice that cannot be cancelled, and the notice's Ok button
 * goes on through ImageAddPermissionListener to the camera.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.app.AlertDialog
import android.view.View

internal class ImageAddClickListener(val detail: Year_Add_REceipt_Detail) : View.OnClickListener{
    override fun onClick(v: View?) {
        if (!detail.server_imageList.isEmpty()) {
            detail.showDP(0)
        } else {
            val builder = AlertDialog.Builder(detail.activity)
            builder.setMessage("You are adding a new image, if you would like to replace an image click on view images and delete as appropriate.")
            builder.setCancelable(false)
            builder.setPositiveButton("Ok", ImageAddPermissionListener(this))
            // center the buttons of the dialog
            detail.withCenteredButtons(builder.show())
        }
    }
}
