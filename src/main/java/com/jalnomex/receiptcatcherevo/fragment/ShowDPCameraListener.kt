package com.jalnomex.receiptcatcherevo.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.view.View

// Shows the notice before adding an image from the camera
internal class ShowDPCameraListener(val detail: Year_Add_REceipt_Detail, private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(detail.activity)
        builder.setMessage("You are adding a new image, if you would like to replace an image click on view images and delete as appropriate.")
        // Only Ok closes the notice, and Ok always leads to the permission step.
        builder.setCancelable(false)
        builder.setPositiveButton("Ok", ShowDPCameraPermissionListener(this))
        // center the buttons of the dialog
        detail.withCenteredButtons(builder.show())
        // Closes the dialog holding this button; the notice shown above is separate and stays
        // open.
        dialog.cancel()
    }
}
