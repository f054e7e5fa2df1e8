/*
 * Fetches the values for one receipt field type from the server and lists them when this screen
 * opens. onCreate reads five string extras from the launching intent, sets the toolbar title and
 * calls info_type. info_type shows a progress dialog while it posts the field name, suggestion
 * flag and stored user id. A reply with a body goes to parseTypeValues, which fills
 * type_receipt_mdoal from the array keyed by type and then attaches a new Info_type_adapter over
 * that list.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnomex.receiptcatcherevo.Adapter.Info_type_adapter
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utills
import com.jalnomex.receiptcatcherevo.bottomfragments.Camera_frament
import com.jalnomex.receiptcatcherevo.modal.Type_Receipt_modal

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Info_Type_Activity : AppCompatActivity() {
    lateinit var recyclerView:RecyclerView
    lateinit var layoutManager: RecyclerView.LayoutManager
    lateinit var info_type_adapter: Info_type_adapter
    internal lateinit var type_receipt_mdoal:MutableList<Type_Receipt_modal>
    lateinit var deviceid:String
    var type=""
    // Renamed getter avoids clashing with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title = ""
    var suggestionType=""
    var iv_info=""
    var fragType=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_type)
        recyclerView=findViewById(R.id.rv_info_type);
        layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        type_receipt_mdoal=arrayListOf()
        // Each of these five extras must be present, because the `!!` throws and onCreate fails if
        // the launcher leaves any of them out.
        type=intent.getStringExtra("type")!!
        suggestionType=intent.getStringExtra("suggestionType")!!
        iv_info=intent.getStringExtra("iv_info")!!
        title=intent.getStringExtra("title")!!
        fragType=intent.getStringExtra("fragment")!!
        findViewById<TextView>(R.id.toolbarTitle).text = title

        Camera_frament.flag = true;
        // The device id is only logged here and is not sent with the request.
        deviceid = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )

        Log.d("aaaasdf",deviceid)

        findViewById<ImageView>(R.id.back_btn_type).setOnClickListener { finish() }

        info_type()

    }
    private fun info_type() {
        val progressDialog: ProgressDialog?
        progressDialog = Utills.showDialog(this, resources.getString(R.string.please_wait))
        if (progressDialog != null) progressDialog.show()

        val apiInterface: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        // The two arrays are paired by position: field_name gets type, suggestion gets
        // suggestionType and user_id gets the user id stored in the session.
        val call: Call<ResponseBody> = apiInterface.Getdatabyfieldtype(
            ApiClient.createbuilder(
                arrayOf(
                    "field_name",
                    "suggestion",
                    "user_id"
                ),
                arrayOf(
                    type,
                    suggestionType,
                    SessionManager(this).getPreferences(SessionKeys.USER_ID)
                )
            ).build()
        )
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                progressDialog!!.dismiss()
                try {
                    // response.body() is null for an HTTP error status, so such replies skip
                    // parsing and no adapter is attached.
                    val responseData: String? = response.body()?.string()
                    // No body (an HTTP error status) or a body of the literal text "null" means no
                    // data, so parsing is skipped and no adapter is attached.
                    if (responseData != null && responseData != "null") {
                        parseTypeValues(responseData)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                progressDialog?.dismiss()
                Toast.makeText(
                    applicationContext,
                    " CHECK YOUR INTERNET CONNECTION",
                    Toast.LENGTH_SHORT
                ).show()

            }
        })
    }
    private fun parseTypeValues(responseData: String) {
        var messegae: String
        try {
            val jsonObject = JSONObject(responseData)
            Log.e("jsonObject", jsonObject.toString())
            val datafow = jsonObject.optInt("dataflow")
            val status = jsonObject.optInt("status")
            // Both dataflow and status must equal 1. optInt returns 0 when a key is missing, so a
            // reply without these keys takes the error branch and toasts its message, which is
            // empty text if message is also absent.
            if (datafow == 1) {
                if (status == 1) {
                    val message = jsonObject.getString("message")
                    // A fresh list is made here, so a second successful parse does not add to the
                    // entries from an earlier one.
                    type_receipt_mdoal= arrayListOf()


                    var typeJob:JSONObject=jsonObject.getJSONObject("response");

                    // The array is read under the same name that was sent as field_name. For
                    // example, a type of "category" reads response.category, and getJSONArray
                    // throws JSONException if that key is absent.
                    var typeArray:JSONArray=typeJob.getJSONArray(type);
                    for(i in 0..typeArray!!.length()-1){
                        var typeValue=typeArray.getString(i);

                        // "Untagged" entries are not listed
                        if (!typeValue.equals("Untagged")) {
                            // The check is case-sensitive, so a value such as "untagged" is still
                            // added.
                            type_receipt_mdoal!!.add(Type_Receipt_modal(typeValue));
                        }
                    }
                } else {
                    messegae = jsonObject.optString("message")
                    Toast.makeText(this, messegae, Toast.LENGTH_SHORT).show()
                }
            } else {
                messegae = jsonObject.optString("message")
                Toast.makeText(this, messegae, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try{

            // This runs on every path, including after the error toasts or a JSONException partway
            // through the loop. The adapter then shows whatever the list holds at that point:
            // nothing, or only the entries added before the failure.
            info_type_adapter = Info_type_adapter(this, type_receipt_mdoal)
            recyclerView.adapter = info_type_adapter

        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

}
