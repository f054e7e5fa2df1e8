/*
 * Opens a date picker for the advanced filter's start date, starting at the date in
 * start_date_filter, or at today when it is blank; text not in the user date format makes parse
 * throw. The choice goes to StartDateFilterPicker, which reaches the fragment and cancelDate1
 * through this object.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.DatePickerDialog
import android.view.View
import android.widget.ImageView

import com.jalnomex.receiptcatcherevo.Utills.Utility

import java.util.Calendar

class StartDateFilterClick(val fragment: Export_fragment, val cancelDate1: ImageView) : View.OnClickListener {
	override fun onClick(view: View?) {
		val dateprevious = fragment.start_date_filter.text.toString().trim()
		val mcurrentDate = Calendar.getInstance()
		if (dateprevious.isNotEmpty()) {
			val date = Utility.getUserDateFormat().parse(dateprevious)
			mcurrentDate.time = date
		}
		val mYear = mcurrentDate.get(Calendar.YEAR)
		val mMonth = mcurrentDate.get(Calendar.MONTH)
		val mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH)
		val mDatePicker = DatePickerDialog(fragment.mAct!!, StartDateFilterPicker(this), mYear, mMonth, mDay)
		mDatePicker.setTitle("Select date")
		mDatePicker.show()
	}
}
