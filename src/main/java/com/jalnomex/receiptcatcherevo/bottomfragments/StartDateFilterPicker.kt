/*
 * Takes the picked day, at midnight, as the filter's start date unless it lies after the filter's
 * end date; after() is strict, so equal dates pass. Picking the 12th against an end on the 11th
 * shows the toast and leaves the field as it was. Accepting fills start_date_filter and shows its
 * cancel icon.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import android.widget.Toast

import com.jalnomex.receiptcatcherevo.Utills.Utility

import java.util.Calendar

class StartDateFilterPicker(private val owner: StartDateFilterClick) : DatePickerDialog.OnDateSetListener {
	override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
		val cal = Calendar.getInstance()
		// Zeroing the clock first leaves no stray milliseconds after set.
		cal.timeInMillis = 0
		cal.set(year, month, dayOfMonth, 0, 0, 0)
		val chosenDate = cal.time

		val dateSelected = Utility.getUserDateFormat().format(chosenDate)
		val endDate = (owner.fragment.end_date_filter).text.toString().trim()
		if (dateSelected.isNotEmpty() && endDate.isNotEmpty()) {


			val format1 = Utility.getUserDateFormat()
			val d1 = format1.parse(dateSelected)
			val d2 = format1.parse(endDate)

			// Compare the dates
			if (d1.after(d2)) {
				Toast.makeText(
						owner.fragment.mAct,
						"Start date can not be greater than end date",
						Toast.LENGTH_SHORT
				)
						.show()
			} else {
				owner.fragment.start_date_filter.text = Utility.getUserDateFormat().format(chosenDate)
				owner.cancelDate1.visibility = View.VISIBLE


			}
		} else {
			owner.fragment.start_date_filter.text = Utility.getUserDateFormat().format(chosenDate)
			owner.cancelDate1.visibility = View.VISIBLE

		}
	}
}
