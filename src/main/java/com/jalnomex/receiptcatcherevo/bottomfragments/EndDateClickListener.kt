/*
 * Handles taps on the fragment's end_date_filter field by opening a date picker set to the date
 * already shown there, or to today when the field is blank. The picked day is set to midnight and
 * formatted with Utility.getUserDateFormat, the same format used to parse the field. It is then
 * checked against the start_date_filter text. It is written back only when it passes, and the
 * clear icon given to the constructor is then shown. A rejected pick only raises a toast and
 * leaves the field and the icon as they were.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.DatePickerDialog
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.jalnomex.receiptcatcherevo.Utills.Utility
import java.util.Calendar

internal class EndDateClickListener(private val fragment: View_Receipt_Fragment, private val cancelDate2: ImageView) : View.OnClickListener {

    override fun onClick(view: View?) {
        val endDate = fragment.end_date_filter.text.toString().trim { it <= ' ' }
        Log.e("dd", endDate)
        val calendar = Calendar.getInstance()
        // The text is parsed in the user format it was written in. A blank field leaves the picker
        // on today's date.
        if (!endDate.isEmpty()) {
            calendar.time = Utility.getUserDateFormat().parse(endDate)
        }
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        val dpd = DatePickerDialog(fragment.mAct!!,
                { _, year, month, dayOfMonth ->
                    val selectedEndDate = Calendar.getInstance()
                    // Zeroing first clears the milliseconds, which set() below leaves untouched. A
                    // pick of 5 March therefore becomes exactly 00:00:00.000 and compares by day
                    // with a parsed start date.
                    selectedEndDate.timeInMillis = 0

                    selectedEndDate.set(year, month, dayOfMonth, 0, 0, 0)
                    selectedEndDate.time
                    val dateFormat = Utility.getUserDateFormat()
                    val endDate1 = dateFormat.format(selectedEndDate.time)
                    val startDate = fragment.start_date_filter.text.toString().trim { it <= ' ' }
                    if (startDate.isNotEmpty() && endDate1.isNotEmpty()) {
                        // Only accept the end date if the chosen start date does not lie after it
                        val dateFormat1 = Utility.getUserDateFormat()
                        val startDated = dateFormat1.parse(startDate)
                        val endDated = dateFormat1.parse(endDate1)

                        // after() is strict, so a start and end on the same day pass. A start of 6
                        // March against an end of 5 March shows the toast and keeps the old end
                        // text.
                        if (startDated.after(endDated)) {
                            Toast.makeText(fragment.mAct, "Start date can not be greater than end date", Toast.LENGTH_SHORT).show()
                        } else {
                            fragment.end_date_filter.text = dateFormat1.format(selectedEndDate.time)
                            cancelDate2.visibility = View.VISIBLE
                        }
                    } else {
                        // With no start date there is nothing to compare, so the pick is accepted
                        // as it is.
                        fragment.end_date_filter.text = dateFormat.format(selectedEndDate.time)
                        cancelDate2.visibility = View.VISIBLE
                    }
                }, year, month, day)
        dpd.setTitle("Select date")
        dpd.show()
    }

}
