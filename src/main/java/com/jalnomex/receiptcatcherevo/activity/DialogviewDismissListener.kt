/*
 * Closes the AlertDialog passed to its constructor whenever the view it listens to is clicked.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.app.AlertDialog
import android.view.View

internal class DialogviewDismissListener(private val dialog: AlertDialog) :
    View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
