/*
 * Writes the day picked in a DatePickerDialog into Camera_frament's shared tv_date field, set to
 * midnight and in the user date format; tv_date must already be bound.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.DatePickerDialog
import android.widget.DatePicker

import com.jalnomex.receiptcatcherevo.Utills.Utility

import java.util.Calendar

object CameraDateSetListener : DatePickerDialog.OnDateSetListener {
	override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
		val cal = Calendar.getInstance()
		cal.timeInMillis = 0
		cal.set(year, month, dayOfMonth, 0, 0, 0)
		val chosenDate = cal.time
		Camera_frament.tv_date!!.text = Utility.getUserDateFormat().format(chosenDate)
	}
}
