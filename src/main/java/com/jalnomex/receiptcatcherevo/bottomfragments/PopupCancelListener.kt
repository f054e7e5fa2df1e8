/*
 * Click listener that cancels its dialog, running any cancel listener too.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.Dialog
import android.view.View

class PopupCancelListener(private val dialog: Dialog) : View.OnClickListener {
	override fun onClick(view: View?) {
		dialog.cancel()
	}
}
