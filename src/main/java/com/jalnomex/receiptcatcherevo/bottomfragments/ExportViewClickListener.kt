/*
 * Click listener with an empty handler, so clicks it receives do nothing.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.view.View

object ExportViewClickListener : View.OnClickListener {
	// Intentionally does nothing
	override fun onClick(view: View?) {
	}
}
