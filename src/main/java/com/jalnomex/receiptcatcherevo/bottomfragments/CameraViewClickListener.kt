/*
 * Click listener with an empty handler, so any click it receives does nothing.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.view.View

object CameraViewClickListener : View.OnClickListener {
	// Intentionally does nothing
	override fun onClick(view: View?) {
	}
}
