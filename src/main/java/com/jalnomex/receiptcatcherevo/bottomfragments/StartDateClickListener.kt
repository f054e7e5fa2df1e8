/*
 * Handles taps on the fragment's start_date_filter field by opening a date picker set to the date
 * already shown there, or to today when it is blank. The picked day is set to midnight and
 * formatted with Utility.getUserDateFormat. It is then compared with the end_date_filter text. It
 * is written back only if it does not fall after that end, and the clear icon given to the
 * constructor is then shown. When the pick is rejected, a toast appears and the field keeps its
 * previous text.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.DatePickerDialog
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.jalnomex.receiptcatcherevo.Utills.Utility
import java.util.Calendar

internal class StartDateClickListener(private val fragment: View_Receipt_Fragment, private val cancelDate1: ImageView) : View.OnClickListener {

    override fun onClick(view: View?) {
        val startDate = fragment.start_date_filter.text.toString().trim { it <= ' ' }
        val calendar = Calendar.getInstance()
        // The text is parsed with the same user format used to write it. An empty field keeps the
        // picker on today.
        if (!startDate.isEmpty()) {
            calendar.time = Utility.getUserDateFormat().parse(startDate)
        }
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        val dpd = DatePickerDialog(fragment.mAct!!,
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    val selectedStartDate = Calendar.getInstance()
                    // Clearing the milliseconds first matters because set() below does not touch
                    // them. The pick is then exactly midnight, matching a date parsed back from
                    // the end field.
                    selectedStartDate.timeInMillis = 0
                    selectedStartDate.set(year, month, dayOfMonth, 0, 0, 0)
                    selectedStartDate.time
                    val dateFormat = Utility.getUserDateFormat()
                    val startDate1 = dateFormat.format(selectedStartDate.time)
                    val endDate = fragment.end_date_filter.text.toString().trim { it <= ' ' }
                    if (startDate1.isNotEmpty() && endDate.isNotEmpty()) {
                        // Only accept the start date if it does not lie after the chosen end date
                        val dateFormat1 = Utility.getUserDateFormat()
                        val startDate1Date = dateFormat1.parse(startDate1)
                        val endDateDate = dateFormat1.parse(endDate)
                        // Equal days pass because after() is strict. For example, a start of 6
                        // March against an end of 5 March is refused with the toast.
                        if (startDate1Date.after(endDateDate)) {
                            Toast.makeText(fragment.mAct, "Start date can not be greater than end date", Toast.LENGTH_SHORT).show()
                        } else {
                            fragment.start_date_filter.text = dateFormat1.format(selectedStartDate.time)
                            cancelDate1.visibility = View.VISIBLE
                        }
                    } else {
                        // Without an end date there is nothing to compare, so any start pick is
                        // accepted.
                        fragment.start_date_filter.text = dateFormat.format(selectedStartDate.time)
                        cancelDate1.visibility = View.VISIBLE
                    }
                }, year, month, day)
        dpd.setTitle("Select date")
        dpd.show()
    }

}
