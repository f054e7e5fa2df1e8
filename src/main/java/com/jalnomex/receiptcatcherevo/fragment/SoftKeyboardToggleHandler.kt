package com.jalnomex.receiptcatcherevo.fragment

import android.os.Handler
import android.view.View

import com.jalnomex.receiptcatcherevo.Utills.KeyboardUtils

/**
 * Hides the submit button while the soft keyboard is open and brings it back shortly after it
 * closes.
 */
class SoftKeyboardToggleHandler(internal val detail: Year_Add_REceipt_Detail) : KeyboardUtils.SoftKeyboardToggleListener {

    override fun onToggleSoftKeyboard(isVisible: Boolean) {
        if (isVisible) {
            // Keyboard is visible, hide the button
            this.detail.tv_submit.visibility = View.GONE
        } else {
            // Keyboard is not visible
            // We don't want the button to instantly pop up when the keyboard is removed as it looks awkward, so we postpone revealing the button for 100ms
            if (this.detail.tv_submit.visibility != View.VISIBLE) {
                // INVISIBLE keeps the button's layout space during the delay, so nothing shifts
                // when it appears.
                this.detail.tv_submit.visibility = View.INVISIBLE
                Handler().postDelayed(SoftKeyboardShowRunnable(this), 100)
            }
        }
    }
}
