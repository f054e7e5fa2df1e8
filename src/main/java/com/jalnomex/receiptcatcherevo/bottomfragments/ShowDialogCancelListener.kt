/*
 * Click listener that cancels its dialog rather than merely dismissing it.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.Dialog
import android.view.View

class ShowDialogCancelListener(private val dialog: Dialog) : View.OnClickListener {
	override fun onClick(view: View?) {
		dialog.cancel()
	}
}
