/*
 * Takes the picked day, at midnight, as the filter's end date unless the filter's start date lies
 * after it. The check is strict, so a start equal to the end is accepted. A start on the 10th
 * against an end on the 9th shows the toast and changes nothing. Accepting fills end_date_filter
 * and shows its cancel icon.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import android.widget.Toast

import com.jalnomex.receiptcatcherevo.Utills.Utility

import java.util.Calendar

class EndDateFilterPicker(private val owner: EndDateFilterClick) : DatePickerDialog.OnDateSetListener {
	override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
		val cal = Calendar.getInstance()
		// Zeroing the clock first leaves no stray milliseconds after set.
		cal.timeInMillis = 0
		cal.set(year, month, dayOfMonth, 0, 0, 0)
		val chosenDate = cal.time
		val dateSelected = Utility.getUserDateFormat().format(chosenDate)
		val startDate = (owner.fragment.start_date_filter).text.toString().trim()

		if (startDate.isNotEmpty() && dateSelected.isNotEmpty()) {
			val format1 = Utility.getUserDateFormat()
			val d1 = format1.parse(startDate)
			val d2 = format1.parse(dateSelected)

			// Compare the dates
			if (d1.after(d2)) {
				Toast.makeText(
						owner.fragment.mAct,
						"Start date can not be greater than end date",
						Toast.LENGTH_SHORT
				)
						.show()
			} else {
				owner.fragment.end_date_filter.text = Utility.getUserDateFormat().format(chosenDate)
				owner.cancelDate2.visibility = View.VISIBLE
			}
		} else {
			owner.fragment.end_date_filter.text = Utility.getUserDateFormat().format(chosenDate)
			owner.cancelDate2.visibility = View.VISIBLE
		}
	}
}
