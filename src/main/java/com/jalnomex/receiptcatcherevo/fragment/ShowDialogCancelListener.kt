/*
 * Cancels the dialog given at construction when its view is clicked; it holds no other state.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.app.Dialog
import android.view.View

internal class ShowDialogCancelListener(private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(p0: View?) {
        dialog.cancel()
    }
}
