/*
 * Posted with a 100 ms delay when the keyboard hides; when it runs it makes the fragment's submit
 * button visible again.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.view.View

internal class SoftKeyboardShowRunnable(private val toggleHandler: SoftKeyboardToggleHandler) : Runnable {
    override fun run() {
        this.toggleHandler.detail.tv_submit.visibility = View.VISIBLE
    }
}
