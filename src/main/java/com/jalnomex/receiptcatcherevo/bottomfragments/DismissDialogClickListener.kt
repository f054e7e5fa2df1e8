/*
 * Closes the given AlertDialog whenever the view it is attached to is clicked.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.AlertDialog
import android.view.View

internal class DismissDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
