/*
 * Opens a date picker seeded from the activity's et_date text and writes the picked day back into
 * that field. The text is read and written with Utility.userDateFormat, and the picker won't offer
 * any date beyond one year from now.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.app.DatePickerDialog
import android.util.Log
import android.view.View
import android.widget.DatePicker
import com.jalnomex.receiptcatcherevo.Utills.Utility
import java.util.Calendar

internal class EtDateClickListener(private val activity: Filter_view_receipt_Detail_activity) :
    View.OnClickListener {
    override fun onClick(view: View) {

        var dateText = activity.et_date!!.text.toString()
        dateText = dateText.trim()
        Log.e("dd", dateText)
        val myCalendar = Calendar.getInstance()
        // Blank text leaves the calendar at the current moment, so the picker opens on today.
        if (dateText.length != 0) {
            val sdf = Utility.userDateFormat
            val currentDate = sdf.parse(dateText)
            myCalendar.time = currentDate
        }
        val year = myCalendar.get(Calendar.YEAR)
        val month = myCalendar.get(Calendar.MONTH)
        val day = myCalendar.get(Calendar.DAY_OF_MONTH)
        val mDatePicker = DatePickerDialog(activity, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(datepicker: DatePicker, selectedyear: Int, selectedmonth: Int, selectedday: Int) {
                val mycal = Calendar.getInstance()
                // set() below leaves milliseconds alone, so clearing the time first makes the
                // chosen date exactly midnight.
                mycal.timeInMillis = 0
                mycal.set(selectedyear, selectedmonth, selectedday, 0, 0, 0)
                val chosenDate = mycal.time
                val df_medium_us = Utility.userDateFormat
                val strDate = df_medium_us.format(mycal.time)
                activity.et_date!!.setText(strDate)

            }
        }, year, month, day)
        mDatePicker.setTitle("Select date")
        // allow dates up to one year ahead
        val manCal = Calendar.getInstance()
        manCal.add(Calendar.YEAR, 1)
        val datePicker = mDatePicker.datePicker
        // The limit is counted from the current moment, not from the date already in the field.
        datePicker.maxDate = manCal.timeInMillis
        mDatePicker.show()

    }
}
