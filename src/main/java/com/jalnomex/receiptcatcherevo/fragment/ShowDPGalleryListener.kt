package com.jalnomex.receiptcatcherevo.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.view.View

/**
 * Shows the new-image notice, then closes the dialog; the gallery opens only after Ok.
 */
internal class ShowDPGalleryListener(val detail: Year_Add_REceipt_Detail, private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        // show the notice before adding an image from the gallery
        val builder = AlertDialog.Builder(detail.activity)
        builder.setMessage("You are adding a new image, if you would like to replace an image click on view images and delete as appropriate.")
        builder.setCancelable(false)
        builder.setPositiveButton("Ok", ShowDPGalleryPermissionListener(this))
        // center the buttons of the dialog
        detail.withCenteredButtons(builder.show())
        // Cancelled after show(), so the notice is already visible when this dialog closes.
        dialog.cancel()
    }
}
