/*
 * Hides the activity's submit button while the soft keyboard is open. When the keyboard closes,
 * the button is made invisible and becomes visible again after 100 ms.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.os.Handler
import android.view.View
import com.jalnomex.receiptcatcherevo.Utills.KeyboardUtils

class SoftKeyboardListener(private val activity: Filter_view_receipt_Detail_activity) :
    KeyboardUtils.SoftKeyboardToggleListener {

    override fun onToggleSoftKeyboard(isVisible: Boolean) {
        if (isVisible) {
            activity.tv_submit!!.visibility = View.GONE
        } else {
            // If the button is already visible, a repeated hide event does nothing, so no extra
            // delayed task is posted.
            if (activity.tv_submit!!.visibility != View.VISIBLE) {
                activity.tv_submit!!.visibility = View.INVISIBLE
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        activity.tv_submit!!.visibility = View.VISIBLE
                    }
                }, 100)

            }
        }
    }
}
