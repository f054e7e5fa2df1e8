/*
 * Opens a date picker for the detail fragment's date field. The picker starts on the date already
 * typed there, or on today when the field is blank, and can go no later than one year from today;
 * DatePickerListener writes the chosen day back.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.app.DatePickerDialog
import android.util.Log
import android.view.View

import com.jalnomex.receiptcatcherevo.Utills.Utility

import java.util.Calendar

internal class DateEditClickListener(val detail: Year_Add_REceipt_Detail) : View.OnClickListener{
    override fun onClick(v: View?) {
        val date_str = detail.et_date!!.text.toString().trim()
        Log.e("dd", date_str)
        val cDate = Calendar.getInstance()//get current date
        if (date_str.isNotEmpty()) {
            // The field text must match Utility.userDateFormat; text that does not fails to parse
            // before any dialog opens.
            val mDate = Utility.userDateFormat.parse(date_str)
            cDate.time = mDate
        }
        val year = cDate.get(Calendar.YEAR)
        val month = cDate.get(Calendar.MONTH)
        val day = cDate.get(Calendar.DAY_OF_MONTH)

        //  code to show calender dialog
        val datePickerDialog = DatePickerDialog(
            detail.mAct!!, DatePickerListener(this),
            year, month, day
        )
        datePickerDialog.setTitle("Select date")
        val maxCal = Calendar.getInstance()//get today's date
        maxCal.add(Calendar.YEAR, 1)//set max date to 1 year ahead
        datePickerDialog.datePicker.maxDate = maxCal.timeInMillis
        datePickerDialog.show()
    }
}
