/*
 * Click listener that cancels the dialog it was built with.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.Dialog
import android.view.View

class ShowDpCancelListener(private val dialog: Dialog) : View.OnClickListener {
	override fun onClick(view: View?) {
		dialog.cancel()
	}
}
