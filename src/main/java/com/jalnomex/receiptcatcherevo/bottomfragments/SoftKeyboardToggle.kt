/*
 * Hides Camera_frament's submit button while the soft keyboard shows. When the keyboard closes,
 * the button stays invisible until SubmitVisibleRunnable shows it 100 ms later.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.os.Handler
import android.view.View

import com.jalnomex.receiptcatcherevo.Utills.KeyboardUtils

class SoftKeyboardToggle(val fragment: Camera_frament) : KeyboardUtils.SoftKeyboardToggleListener {
	override fun onToggleSoftKeyboard(isVisible: Boolean) {
		if (isVisible)
			fragment.tv_submit.visibility = View.GONE
		else {
			if (fragment.tv_submit.visibility != View.VISIBLE) {
				fragment.tv_submit.visibility = View.INVISIBLE
				Handler().postDelayed(SubmitVisibleRunnable(this), 100)
			}
		}
	}
}
