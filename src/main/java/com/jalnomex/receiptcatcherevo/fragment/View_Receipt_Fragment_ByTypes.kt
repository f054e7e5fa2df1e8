/*
 * Shows a list of receipts filtered by year, by month or by another field, all read from the
 * fragment arguments. onCreateView reads the arguments, rewrites a month value as yyyy-MM, sets up
 * the list and calls YearViewReceipt. YearViewReceipt picks one of three API calls and posts a
 * form with the user id and date range. The response body goes to parseReceipts, which fills the
 * shared list, may sort it by date and sets a new adapter. updateData reruns the request and sets
 * a flag that updateData2 checks before it calls year() on the View_Receipt_Fragment in the home
 * container.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnomex.receiptcatcherevo.Adapter.View_Receipt_adapter_by_types
import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.Utills.Utills
import com.jalnomex.receiptcatcherevo.bottomfragments.View_Receipt_Fragment
import com.jalnomex.receiptcatcherevo.modal.Type_view_receipt_modal

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Comparator

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class View_Receipt_Fragment_ByTypes : BaseFragment() {
    lateinit var back_btn_year_receipt: ImageView
    lateinit var recyclerView: RecyclerView

    lateinit var layoutManager: RecyclerView.LayoutManager

    /**
     * Holds the parsed receipts. parseReceipts clears it before each parse and then hands it to a
     * new adapter.
     */
    internal lateinit var type_view_receipt_modal: MutableList<Type_view_receipt_modal>

    lateinit var year_view_Receipt_adapter: View_Receipt_adapter_by_types
    lateinit var deviceid: String
    /**
     * For type "month" this arrives as, say, "March-2021" and onCreateView rewrites it to
     * "2021-03".
     */
    var field_value: String? = ""
    /**
     * Chooses the request: "year", "month", or any other value, which is then sent as field_name.
     */
    var type_value: String? = ""
    var sdate: String? = ""
    var edate: String? = ""
    /**
     * Set by updateData, and updateData2 does nothing while it is false.
     */
    var update = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_year_view__receipt, container, false)

        // An empty listener makes the root layout clickable, so touches are used up here and do
        // not reach views underneath.
        view.findViewById<LinearLayout>(R.id.frag_main_layout).setOnClickListener { }

        // The fragment must be created with arguments, because null arguments make these calls
        // throw.
        field_value = arguments!!.getString("field_value")
        type_value = arguments!!.getString("type")
        sdate = arguments!!.getString("sdate")
        edate = arguments!!.getString("edate")

        Log.e("field_value", field_value)

        // The month name is parsed in the default locale, so "March-2021" becomes 1 March 2021 and
        // is formatted as "2021-03". Text that does not fit the pattern makes parse throw.
        if (type_value.equals("month")) {
            val inputFormat = SimpleDateFormat("MMMM-yyyy")
            val date = inputFormat.parse(field_value)
            val outputFormat = SimpleDateFormat("yyyy-MM")
            field_value = outputFormat.format(date)
            Log.e("sssss", field_value)

        }

        // Publishes the most recently created view of this fragment through the companion object.
        instance = this

        type_view_receipt_modal = ArrayList()

        back_btn_year_receipt = view.findViewById(R.id.back_btn_year_receipt)
        recyclerView = view.findViewById(R.id.rv_veiw_receipts)
        layoutManager = LinearLayoutManager(mAct, LinearLayoutManager.VERTICAL, false)
        recyclerView.setLayoutManager(layoutManager)

        // This value is only logged, and none of the requests below includes it.
        deviceid = Settings.Secure.getString(mAct!!.contentResolver, Settings.Secure.ANDROID_ID)
        Log.d("aaa", deviceid)

        back_btn_year_receipt.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {

                    fragmentManager!!.popBackStack()

                    View_Receipt_Fragment.possition = 0

                }
            }
        )

        // Runs after the RecyclerView is set up, because parseReceipts assigns its adapter.
        YearViewReceipt()

        return view
    }

    /**
     * Shows a progress dialog, builds a form request for the chosen type and enqueues it, and both
     * callbacks dismiss the dialog. Every branch sends the user id from preferences and the sdate
     * and edate values as they were read from the arguments.
     */
    fun YearViewReceipt() {

        val mProgressDialog = Utills.showDialog(mAct!!, resources.getString(R.string.please_wait))
        mProgressDialog.show()

        Log.e("field_value", field_value)

        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)

        val call: Call<ResponseBody>

        // equals on a nullable String is null-safe, so a null type_value falls through to the last
        // branch.
        if (type_value.equals("year")) {

            // Keys and values are paired by position in the two arrays.
            val requestBody =
                ApiClient.createbuilder(
                    arrayOf("year", "user_id", "sdate", "edate"),
                    arrayOf(
                        field_value,
                        SessionManager(mAct).getPreferences(SessionKeys.USER_ID),
                        sdate,
                        edate
                    )
                ).build()

            call = apiInterface.Viewreceiptdetails(requestBody)

        } else if (type_value.equals("month")) {

            val requestBody =
                ApiClient.createbuilder(
                    arrayOf("yearmonth", "user_id", "sdate", "edate"),
                    arrayOf(
                        field_value,
                        SessionManager(mAct).getPreferences(SessionKeys.USER_ID),
                        sdate,
                        edate
                    )
                ).build()

            call = apiInterface.Viewreceiptdetailsbymonth(requestBody)
        } else {

            // For any other type, type_value itself is sent as the field_name entry next to its
            // value.
            val requestBody =
                ApiClient.createbuilder(
                    arrayOf("field_name", "field_value", "user_id", "sdate", "edate"),
                    arrayOf(
                        type_value,
                        field_value,
                        SessionManager(mAct).getPreferences(SessionKeys.USER_ID),
                        sdate,
                        edate
                    )
                ).build()

            call = apiInterface.ViewReceipt(requestBody)
        }

        // With Retrofit on Android these callbacks run on the main thread, so the toasts and list
        // updates can be made here.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                mProgressDialog.dismiss()
                try {
                    // A body that is the literal text "null" means no data; the parse is skipped
                    // and the list and adapter stay as they were. An error status brings no body:
                    // "server error" is shown, and the list stays as it was too.
                    val body = response.body()?.string()
                    if (body == null)
                        Toast.makeText(mAct, "server error", Toast.LENGTH_SHORT).show()
                    else if (body != "null")
                        parseReceipts(body)


                } catch (e: IOException) {
                    // If reading the body fails, the list and the adapter stay as they were.
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                mProgressDialog.dismiss()
                Toast.makeText(mAct, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Clears the list first, so a rejected response leaves it empty. A JSONException part way
     * through leaves only the items added before it. The adapter is rebuilt after the try block,
     * also after a JSONException.
     */
    private fun parseReceipts(response: String) {
        try {
            type_view_receipt_modal.clear()

            val json = JSONObject(response)
            // Both dataflow and status must be 1. optInt reads a missing flag as 0, so it counts
            // as a rejection and the server's message is shown instead.
            val dataflow = json.optInt("dataflow")

            if (dataflow == 1) {
                val status = json.optInt("status")

                if (status == 1) {
                    // getString requires a message key here, and without it the parse throws
                    // before any item is read.
                    val message = json.getString("message")

                    val response = json.getJSONArray("response")

                    // Every item must carry each key read below. A missing key throws
                    // JSONException and ends the loop.
                    for (i in 0 until response.length()) {

                        val jsonObject = response.getJSONObject(i)

                        val id = jsonObject.getString("receiptID")
                        val receiptItem = jsonObject.getString("name")
                        val vendor = jsonObject.getString("vendor")
                        val type = jsonObject.getString("type")
                        val type2 = jsonObject.getString("type2")
                        val category = jsonObject.getString("category")
                        val tax = jsonObject.getString("tax")
                        val tip = jsonObject.getString("tip")
                        val note = jsonObject.getString("note")
                        val total = jsonObject.getString("total")
                        val date = jsonObject.getString("date")
                        // The response does not supply a scan date, so each item gets an empty
                        // string.
                        val scan_date = ""

                        type_view_receipt_modal.add(
                            Type_view_receipt_modal(
                                id,
                                receiptItem,
                                vendor,
                                type,
                                type2,
                                category,
                                tax,
                                tip,
                                note,
                                total,
                                date,
                                scan_date
                            )
                        )
                    }

                    val app = MyApplication.getInstance()
                    val order = app.sessionManager.getPreferences(SessionKeys.RECEIPT_ORDER)
                    // Sorts only when the saved order is "ASC", placing the earliest date first.
                    // Otherwise the items keep the order the server sent.
                    if (order.equals("ASC")) {
                        Collections.sort(type_view_receipt_modal, object : Comparator<Type_view_receipt_modal> {
                            override fun compare(o1: Type_view_receipt_modal?, o2: Type_view_receipt_modal?): Int {
                                // Both dates go through the same format, so every item's date
                                // string must fit it.
                                return Utility.getDevelopmentDateFormat().parse(o1?.date)
                                    .compareTo(Utility.getDevelopmentDateFormat().parse(o2?.date))
                            }

                        })
                    }

                } else
                    Toast.makeText(mAct, json.optString("message"), Toast.LENGTH_SHORT).show()
            } else

                Toast.makeText(mAct, json.optString("message"), Toast.LENGTH_SHORT).show()

        } catch (e: JSONException) {
            e.printStackTrace()
        }


        // type_value is passed to the adapter together with whatever the list now holds, which may
        // be nothing.
        year_view_Receipt_adapter = View_Receipt_adapter_by_types(mAct!!, type_view_receipt_modal, type_value)
        recyclerView.adapter = year_view_Receipt_adapter
    }

    /**
     * Marks that a reload happened and repeats the request with the current arguments.
     */
    fun updateData() {
        update = true
        YearViewReceipt()
    }

    /**
     * Does nothing until updateData has run. After that it calls year() only if the fragment in
     * R.id.home_container is a View_Receipt_Fragment.
     */
    fun updateData2() {
        if (update) {
            val fragment: Fragment? = mAct?.supportFragmentManager?.findFragmentById(R.id.home_container)

            if (fragment is View_Receipt_Fragment) {

                fragment.year()
            }
        }
    }

    companion object {

        /**
         * Assigned in onCreateView, so reading it before any view of this fragment has been
         * created throws UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: View_Receipt_Fragment_ByTypes

        var viewfragment = "0"
    }
}
