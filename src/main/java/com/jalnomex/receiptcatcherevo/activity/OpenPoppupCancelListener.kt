package com.jalnomex.receiptcatcherevo.activity

import android.app.Dialog
import android.view.View

/**
 * Cancels the dialog on any click, which runs its cancel listener before it is dismissed.
 */
internal class OpenPoppupCancelListener(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(view: View) {
        dialog.cancel()
    }
}
