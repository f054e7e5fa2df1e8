package com.jalnomex.receiptcatcherevo.bottomfragments

import android.view.MotionEvent
import android.view.View

object EditTextTouchListener : View.OnTouchListener {
	// Keeps touch events in the focused note field, handing scrolls back to the parent
	override fun onTouch(v: View, event: MotionEvent): Boolean {
		// Throws if et_note is null. Nothing is intercepted unless the note field has focus.
		if (Camera_frament.et_note!!.hasFocus()) {
			v.parent.requestDisallowInterceptTouchEvent(true)
			when (event.action and MotionEvent.ACTION_MASK) {
				MotionEvent.ACTION_SCROLL -> {
					v.parent.requestDisallowInterceptTouchEvent(false)
					return true
				}
			}
		}
		// Returning false leaves the event unconsumed, so the view still gets its own touch
		// handling.
		return false
	}
}
