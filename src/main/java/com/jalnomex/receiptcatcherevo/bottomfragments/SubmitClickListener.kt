/*
 * Handles a submit tap: marks it as a real save, makes the button unclickable until
 * SubmitClickableRunnable runs 300 ms later, then calls validation("1").
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.os.Handler
import android.util.Log
import android.view.View

class SubmitClickListener(val fragment: Camera_frament) : View.OnClickListener {
	override fun onClick(v: View?) {
			fragment.save = true
			Log.e("call", "call1")
			fragment.tv_submit.isClickable = false
			Handler().postDelayed(SubmitClickableRunnable(this), 300)

			fragment.validation("1")


	}
}
