/*
 * Writes the day picked in DateEditClickListener's dialog back into the fragment's date field, in
 * Utility.userDateFormat.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.app.DatePickerDialog
import android.widget.DatePicker

import com.jalnomex.receiptcatcherevo.Utills.Utility

import java.text.SimpleDateFormat
import java.util.Calendar

internal class DatePickerListener(private val clickListener: DateEditClickListener) : DatePickerDialog.OnDateSetListener{
    override fun onDateSet(view: DatePicker?, mYear: Int, mMonth: Int, mDay: Int) {
        val calendar = Calendar.getInstance()
        // Resetting to the epoch first leaves milliseconds at 0, so the date is exactly midnight
        // of the picked day.
        calendar.timeInMillis = 0
        calendar.set(mYear, mMonth, mDay, 0, 0, 0)
        val chosenDate = calendar.time
        val dateFormat: SimpleDateFormat = Utility.userDateFormat
        clickListener.detail.et_date!!.text = dateFormat.format(chosenDate)
    }
}
