/*
 * Sends a bulk-delete request for the signed-in user's receipts, chosen by year, month, type,
 * type2, category or vendor. deleteReceipt builds a form body holding the criterion and the user
 * id read from the session. It picks the matching ApiInterface endpoint, enqueues the call and
 * returns a LiveData at once. The Retrofit callback later sets that LiveData to the response text
 * or to null.
 */
package com.jalnomex.receiptcatcherevo.Adapter

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is used only to open a SessionManager for reading the user id on each request.
 */
class DeleteReceipts(var context: Context) {

    /**
     * field is the value to match and field_type selects the criterion by exact string. Any other
     * field_type, or a month that fails to parse, leaves deleteCall null, so nothing is sent and
     * the returned LiveData never receives a value.
     */
    fun deleteReceipt(
        field: String,
        field_type: String
    ): MutableLiveData<String> {
        val data = MutableLiveData<String>()
        val apiInterface: ApiInterface? =
            ApiClient.getClient().create(ApiInterface::class.java)
        // Stays null unless a branch below assigns it; the branches test distinct strings, so at
        // most one does.
        var deleteCall: Call<ResponseBody>? = null

        if (field_type == "year") {
            val requestBody: RequestBody = ApiClient.createbuilder(
                arrayOf("year", "user_id"),
                arrayOf(
                    field,
                    SessionManager(context).getPreferences(SessionKeys.USER_ID)
                )
            )
                .build()
            deleteCall = apiInterface!!.deletebyyear(requestBody)
        }
        if (field_type == "month") {
            val outFormat: DateFormat = SimpleDateFormat("MM")
            val outYear: DateFormat = SimpleDateFormat("yyyy")
            // SimpleDateFormat uses the device's default locale, so field must spell the month in
            // that locale's short form, then a hyphen and a four-digit year. The month is sent as
            // two digits, so the third month goes out as "03".
            val inFormat: DateFormat = SimpleDateFormat("MMM-yyyy")


            val date: Date
            try {
                date = inFormat.parse(field)
                val year = outYear.format(date)
                val month = outFormat.format(date)
                val requestBody: RequestBody = ApiClient.createbuilder(
                    arrayOf("year", "month", "user_id"),
                    arrayOf(
                        year,
                        month,
                        SessionManager(context).getPreferences(SessionKeys.USER_ID)
                    )
                )
                    .build()
                deleteCall = apiInterface!!.deletebymonthyear(requestBody)

            } catch (e: ParseException) {

                // On a parse error the request is skipped and only the stack trace is printed.
                e.printStackTrace()
            }

        }
        if (field_type == "type") {
            val requestBody: RequestBody = ApiClient.createbuilder(
                arrayOf("type", "user_id"),
                arrayOf(
                    field,
                    SessionManager(context).getPreferences(SessionKeys.USER_ID)
                )
            )
                .build()
            deleteCall = apiInterface!!.deletebytype(requestBody)
        }
        if (field_type == "type2") {
            val requestBody: RequestBody = ApiClient.createbuilder(
                arrayOf("type2", "user_id"),
                arrayOf(
                    field,
                    SessionManager(context).getPreferences(SessionKeys.USER_ID)
                )
            )
                .build()
            deleteCall = apiInterface!!.deletebytypetwo(requestBody)
        }
        if (field_type == "category") {
            val requestBody: RequestBody = ApiClient.createbuilder(
                arrayOf("category", "user_id"),
                arrayOf(
                    field,
                    SessionManager(context).getPreferences(SessionKeys.USER_ID)
                )
            )
                .build()
            deleteCall = apiInterface!!.deletebycategory(requestBody)
        }

        if (field_type == "vendor") {
            val requestBody: RequestBody = ApiClient.createbuilder(
                arrayOf("vendor", "user_id"),
                arrayOf(
                    field,
                    SessionManager(context).getPreferences(SessionKeys.USER_ID)
                )
            )
                .build()
            deleteCall = apiInterface!!.deletebyvendor(requestBody)
        }

        if (deleteCall != null) {
            // On Android, Retrofit delivers enqueue callbacks on the main thread, which setting
            // data.value requires.
            deleteCall!!.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    var responsedata: String? = null
                    try {
                        // string() reads the whole body, and a read error throws IOException,
                        // which is caught below.
                        responsedata = response.body()?.string()
                        // A body of the literal text "null", and an error status (no body), are
                        // reported as null, the same as a read failure.
                        if (responsedata != "null") {
                            data.value = responsedata
                        } else {
                            data.value = null
                        }

                    } catch (e: IOException) {
                        data.value = null
                        e.printStackTrace()
                    }


                }

                override fun onFailure(
                    call: Call<ResponseBody?>,
                    t: Throwable
                ) {
                    // Network or conversion failures also yield null, so observers can't tell them
                    // apart from an error status or a "null" body.
                    data.value = null
                }
            })
        }



        // Returned before the response arrives; callers must observe it to get the outcome.
        return data
    }
}
