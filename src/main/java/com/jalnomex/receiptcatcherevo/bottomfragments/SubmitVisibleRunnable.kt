/*
 * Shows the submit button again, posted 100 ms after the keyboard closes.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.view.View

class SubmitVisibleRunnable(private val listener: SoftKeyboardToggle) : Runnable {
	override fun run() {
		listener.fragment.tv_submit.visibility = View.VISIBLE
	}
}
