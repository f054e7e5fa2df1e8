/*
 * Makes the submit button clickable again after SubmitClickListener's 300 ms delay.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

class SubmitClickableRunnable(private val listener: SubmitClickListener) : Runnable {
	override fun run() {
		listener.fragment.tv_submit.isClickable = true
	}
}
