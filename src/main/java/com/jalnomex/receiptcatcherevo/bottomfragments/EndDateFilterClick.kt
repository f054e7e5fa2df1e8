/*
 * Opens a date picker for the advanced filter's end date, starting at the date in end_date_filter,
 * or at today when it is blank. The choice goes to EndDateFilterPicker, which reaches the fragment
 * and cancelDate2 through this object.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.DatePickerDialog
import android.util.Log
import android.view.View
import android.widget.ImageView

import com.jalnomex.receiptcatcherevo.Utills.Utility

import java.util.Calendar

class EndDateFilterClick(val fragment: Export_fragment, val cancelDate2: ImageView) : View.OnClickListener {
	override fun onClick(view: View?) {
		val dateprevious = fragment.end_date_filter.text.toString().trim()
		Log.e("dd", dateprevious)
		val mcurrentDate = Calendar.getInstance()
		if (dateprevious.isNotEmpty()) {
			val date = Utility.getUserDateFormat().parse(dateprevious)
			mcurrentDate.time = date
		}
		val mYear = mcurrentDate.get(Calendar.YEAR)
		val mMonth = mcurrentDate.get(Calendar.MONTH)
		val mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH)
		val mDatePicker = DatePickerDialog(fragment.mAct!!, EndDateFilterPicker(this), mYear, mMonth, mDay)
		mDatePicker.setTitle("Select date")
		mDatePicker.show()
	}
}
