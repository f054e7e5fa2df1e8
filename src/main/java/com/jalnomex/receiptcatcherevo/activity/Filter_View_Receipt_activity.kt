/*
 * Shows a list of receipts that match a filter passed in by the launching screen, fetched from the
 * server. onCreate reads the filter values from the Intent, sets up a vertical RecyclerView and
 * calls ViewReceipt. ViewReceipt posts the filters and the stored user id as form fields, then
 * hands the response text to parseReceipts. parseReceipts refills the shared receipt list, sorts
 * it by date when the saved order is "ASC", and sets a new adapter over it. Another screen can set
 * the companion flag datachange to make onRestart clear the flag and fetch again.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnomex.receiptcatcherevo.Adapter.Filter_view_Receipt_adapter
import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utills
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.modal.Type_view_receipt_modal

import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Filter_View_Receipt_activity : AppCompatActivity() {
    lateinit var back_btn_year_receipt: ImageView
    lateinit var recyclerView: RecyclerView
    lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Holds the receipts for the adapter; parseReceipts clears and refills this same list on every
     * load.
     */
    internal lateinit var type_view_receipt_modal: MutableList<Type_view_receipt_modal>
    lateinit var deviceid: String
    lateinit var filter_view_Receipt_adapter: Filter_view_Receipt_adapter
    lateinit var str_category: String
    lateinit var str_vendor: String
    lateinit var field_value: String
    lateinit var str_type: String
    lateinit var str_type_2: String
    lateinit var str_start_date: String
    lateinit var str_end_date: String

    companion object {
        var flag_vendor: Boolean = false
        /**
         * When true, the next onRestart resets it to false and reloads the receipts.
         */
        var datachange = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_vendor__view__receipt)
        type_view_receipt_modal = ArrayList<Type_view_receipt_modal>()
        back_btn_year_receipt = findViewById(R.id.back_btn_year_receipt)
        recyclerView = findViewById(R.id.rv_vendorveiw_receipts)
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.setLayoutManager(layoutManager)

        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)

        back_btn_year_receipt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()

            }
        })
        // The caller must supply each of these extras, since every property here is a non-null
        // String.
        field_value = getIntent().getStringExtra("field_value")
        str_start_date = getIntent().getStringExtra("str_start_date")
        str_end_date = getIntent().getStringExtra("str_end_date")
        str_type = getIntent().getStringExtra("str_type")
        str_type_2 = getIntent().getStringExtra("str_type_2")
        str_category = getIntent().getStringExtra("str_category")
        str_vendor = getIntent().getStringExtra("str_vendor")

        Log.e("str_start_date", str_start_date)
        Log.e("str_end_date", str_end_date)

        // First load of the receipts using the filter values read above.
        ViewReceipt()
    }

    override fun onResume() {
        super.onResume()
    }

    fun ViewReceipt() {
        val progressDialog = Utills.showDialog(this, resources.getString(R.string.please_wait))
        Log.e("dfdklf","checking")
        progressDialog.show()

        val service = ApiClient.getClient().create(ApiInterface::class.java)
        // Keys pair with values by position, so both arrays must keep the same order; for example
        // "type2" is sent with str_type_2 and "user_id" with the id saved in the session.
        val keys = arrayOf("category", "vendor", "type", "type2", "user_id", "sdate", "edate")
        val values = arrayOf(str_category,str_vendor,str_type,str_type_2,SessionManager(this).getPreferences(SessionKeys.USER_ID),str_start_date,str_end_date)
        val formBuilder = ApiClient.createbuilder(keys, values)
        val call = service.ViewReceipt2(formBuilder.build())
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>,response: Response<ResponseBody>) {
                // The dialog is closed before parsing, so it goes away even if parsing throws.
                progressDialog!!.dismiss()
                try {
                    // Reading the body as text can throw IOException, which the catch below
                    // handles.
                    val responce = response.body()?.string()
                    // No body (an HTTP error status) or a body of the literal text "null" skips
                    // parsing entirely, so the adapter is not replaced and the previous list stays
                    // on screen.
                    if (responce != null && responce != "null") {
                        parseReceipts(responce)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressDialog!!.dismiss()
                // On a network failure the current list and adapter are left as they are.
                Toast.makeText(this@Filter_View_Receipt_activity,"CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun parseReceipts(response: String) {
        try {
            // The list is cleared before parsing, so a bad response or a non-success status leaves
            // an empty list, which the adapter set at the end then shows.
            type_view_receipt_modal.clear()
            val jsonObject = JSONObject(response)
            val dataflow = jsonObject.optInt("dataflow")
            // optInt returns 0 for a missing key, so both flags must be present and equal to 1 for
            // the receipts to be read.
            if (dataflow == 1 && jsonObject.optInt("status") == 1) {
                val message = jsonObject.getString("message")
                var jsonArray = jsonObject.getJSONArray("response")
                Log.e("jsonArray1", jsonArray.length().toString())
                for (i in 0 until jsonArray.length()) {
                    val receiptJson = jsonArray.getJSONObject(i)
                     // getString throws JSONException for a missing key, which ends the loop;
                     // receipts added before that point stay in the list.
                     val receiptID = receiptJson.getString("receiptID")
                    val name = receiptJson.getString("name")
                    val vendor = receiptJson.getString("vendor")
                    val type = receiptJson.getString("type")
                    val type2 = receiptJson.getString("type2")
                    val category = receiptJson.getString("category")
                    val tax = receiptJson.getString("tax")
                    val tip = receiptJson.getString("tip")
                    val note = receiptJson.getString("note")
                    val total = receiptJson.getString("total")
                    val date = receiptJson.getString("date")

                    type_view_receipt_modal.add(Type_view_receipt_modal(receiptID, name, vendor, type, type2, category, tax, tip, note, total, date, ""))
                }
                val application = MyApplication.getInstance()
                // Any saved value other than "ASC" keeps the order the server sent.
                val order = application.sessionManager.getPreferences(SessionKeys.RECEIPT_ORDER)
                // Ascending order: sort the receipts by date
                if (order.equals("ASC")) {
                    Collections.sort(type_view_receipt_modal, object : Comparator<Type_view_receipt_modal> {
                        override fun compare(p0: Type_view_receipt_modal?, p1: Type_view_receipt_modal?): Int {
                            val d1 = p0?.date
                            val d2 = p1?.date
                            // Dates are parsed on every comparison; earlier dates compare lower,
                            // so the earliest receipt ends up first. A date this format cannot
                            // parse throws out of parseReceipts, because only JSONException is
                            // caught.
                            val f1 = Utility.developmentDateFormat.parse(d1)
                            val f2 = Utility.developmentDateFormat.parse(d2)
                            return f1.compareTo(f2)
                        }
                    })
                }
            } else {
                // optString yields an empty string when there is no message, so the toast may be
                // blank.
                val message = jsonObject.optString("message")
                Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Runs whatever happened in the try block, so the screen always reflects the list's
        // current contents, even when it is empty.
        filter_view_Receipt_adapter = Filter_view_Receipt_adapter(this, type_view_receipt_modal)
        recyclerView.setAdapter(filter_view_Receipt_adapter)
    }

    override fun onRestart() {
        super.onRestart()
        Log.e("datachange", datachange.toString())
        // The flag is cleared before reloading, so each request causes only one fetch.
        if (datachange) {
            datachange = false
            ViewReceipt()
        }
    }

}
