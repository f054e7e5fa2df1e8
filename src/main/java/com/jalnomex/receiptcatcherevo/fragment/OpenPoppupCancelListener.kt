/*
 * Cancels the dialog given at construction whenever its attached view is clicked.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.app.Dialog
import android.view.View

internal  class OpenPoppupCancelListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
