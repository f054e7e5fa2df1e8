/*
 * Click listener that dismisses the AlertDialog given at construction.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.AlertDialog
import android.view.View

class FilterDialogDismiss(private val dialog: AlertDialog) : View.OnClickListener {
	override fun onClick(view: View?) {
		dialog.dismiss()
	}
}
