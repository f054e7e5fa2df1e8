/*
 * Shows a list of saved suggestion texts inside Info_Type_Activity and lets the user pick or
 * delete one. Picking a row writes its text into a suggestion field and returns it to the caller
 * as the "suggestion" result extra. That field belongs to whichever screen fragType names.
 * Deleting a row asks for confirmation and posts a delete request whose endpoint depends on type.
 * Only a successful reply removes the row and clears the field if it still holds that text. The
 * init block reads the activity's settings once, and type_value must be set before type_delete is
 * called.
 */
package com.jalnomex.receiptcatcherevo.Adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.activity.Filter_view_receipt_Detail_activity
import com.jalnomex.receiptcatcherevo.activity.Info_Type_Activity
import com.jalnomex.receiptcatcherevo.bottomfragments.Camera_frament
import com.jalnomex.receiptcatcherevo.fragment.Year_Add_REceipt_Detail
import com.jalnomex.receiptcatcherevo.modal.Type_Receipt_modal

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * context must be an Info_Type_Activity, because init casts it to that class without a check; the
 * list is edited in place when rows are removed.
 */
public class Info_type_adapter(internal var context: Context, val type_receipt_mdoal: MutableList<Type_Receipt_modal>) : RecyclerView.Adapter<Info_type_adapter.ViewHolder>() {

    private var preswipes: SwipeLayout? = null
    lateinit var deviceid: String
    /**
     * Copied from the activity in init and sent as the "suggestion" field of every delete request.
     */
    var suggestionType: String = ""
    /**
     * Does two jobs: it picks the delete endpoint, and it is also the name of the request field
     * that carries the row text.
     */
    var type = ""
    /**
     * Text of the row being deleted; only the Yes handler sets it, just before type_delete runs.
     */
    var type_value: String = ""

    companion object {
        var deletetype: String = ""
        var type_value2: String = "pp"
    }

    private val TYPE_VALUE = 3
    /**
     * Shared text field of the screen that opened this list; it stays null when fragType is not
     * "0", "1" or "2", and then every et?. call does nothing.
     */
    var et: EditText? = null

    /**
     * Values are read once here, so later changes in the activity are not seen by this adapter.
     */
    init {
        suggestionType = (context as Info_Type_Activity).suggestionType
        type = (context as Info_Type_Activity).type
        var fragType = (context as Info_Type_Activity).fragType
        if (fragType == "0") {
            et = Camera_frament.suggestion_et
        } else if (fragType == "1") {
            et = Year_Add_REceipt_Detail.suggestion_et
        } else if (fragType == "2") {
            et = Filter_view_receipt_Detail_activity.suggestion_et
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_year_receipt, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val type_Receipt_modal: Type_Receipt_modal = type_receipt_mdoal.get(position)
        deviceid = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID)
        Log.d("aaaasdf",deviceid.toString())
        // An "Untagged" row is still bound and shown for this pass before the posted removal runs.
        if (type_Receipt_modal.type.equals("Untagged")) {
            // RecyclerView refuses notify calls while it lays out, so the row leaves the list
            // after this pass.
            holder.itemView.post {
                // The row is looked up again because positions may shift before the post runs; -1
                // means it is already gone, and nothing happens.
                val index = type_receipt_mdoal.indexOf(type_Receipt_modal)
                if (index >= 0) {
                    type_receipt_mdoal.removeAt(index)
                    notifyItemRemoved(index)
                    notifyDataSetChanged()
                }
            }
        }

        holder.name.setText(type_Receipt_modal.type)

        // The tap writes the text into et and also returns it through setResult, then closes the
        // activity.
        holder.rl_year.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                et?.setText(type_Receipt_modal.type)
                val intent: Intent = Intent()
                intent.putExtra("suggestion", type_Receipt_modal.type)
                (context as AppCompatActivity).setResult(AppCompatActivity.RESULT_OK, intent)
                (context as AppCompatActivity).finish()
            }

        })


        holder.delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("Are you sure you want to delete?")
                // With cancel turned off, only Yes or No can close the dialog.
                builder.setCancelable(false)
                builder.setPositiveButton("Yes"
                ) { dialog, id ->
                    dialog.cancel()
                    // type_value has to be set before type_delete runs, because the request body
                    // reads it.
                    type_value = type_Receipt_modal.type
                    // This is cleared when Yes is pressed, before the request is sent and whatever
                    // its result.
                    Camera_frament.flag = false
                    type_delete(type_Receipt_modal)
                }
                builder.setNegativeButton("No"
                ) { dialog, id -> dialog.cancel() }
                builder.show()
            }
        })

    }

    override fun getItemCount(): Int {
        return type_receipt_mdoal.size
    }

    // The reply is matched to this row, not to a position: the list may change before it arrives.
    fun type_delete(row: Type_Receipt_modal) {
        val ai = ApiClient.getClient().create(ApiInterface::class.java)
        val call: Call<ResponseBody>
        // Keys and values are passed in matching order; the first key is the value of type itself,
        // so "category" names the field holding type_value.
        val builder1 = ApiClient.createbuilder(arrayOf(type, "suggestion", "user_id"),
            arrayOf(type_value, suggestionType, SessionManager(context).getPreferences(SessionKeys.USER_ID)))
        // "type", "type2" and "category" each have their own endpoint; any other value, the empty
        // string included, goes to deletebyvendor.
        if (type.equals("type")) {
            val body1: RequestBody = builder1.build()
            call = ai.deletebytype(body1)
        } else if (type.equals("type2")) {
            val body1: RequestBody = builder1.build()
            call = ai.deletebytypetwo(body1)
        } else if (type.equals("category")) {
            val body = ApiClient.createbuilder(arrayOf(type, "suggestion", "user_id"),
                arrayOf(type_value, suggestionType, SessionManager(context).getPreferences(SessionKeys.USER_ID)))
            val body1: RequestBody = body.build()
            call = ai.deletebycategory(body1)
        } else {
            val body1: RequestBody = builder1.build()
            call = ai.deletebyvendor(body1)
        }

        // Retrofit on Android runs these callbacks on the main thread, so toasts and list changes
        // here are allowed.
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    // The body can be read only once; an IOException while reading it is logged,
                    // and the row stays.
                    val responseText: String? = response.body()?.string()
                    // No body (an HTTP error status) or a body that is just the text "null" is
                    // ignored, so the row stays in the list.
                    if (responseText != null && !responseText.equals("null")) {
                        parseDeleteReply(responseText, row)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // Every failure shows this same message, and the list is left unchanged.
                Toast.makeText(context, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun parseDeleteReply(response: String, row: Type_Receipt_modal) {
        try {
            val jsonObject = JSONObject(response)

            // optInt returns 0 for a missing key, so a reply without both flags set to 1 goes to
            // the else branch.
            if (jsonObject.optInt("dataflow") == 1 && jsonObject.optInt("status") == 1) {
                // A success reply without "message" throws here; the catch below logs it, and the
                // row is not removed.
                val message = jsonObject.getString("message")
                Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show()


                // The field is cleared only while it still shows the text that was just deleted.
                if (et?.text.toString().equals(row.type)) {
                    et?.setText("")
                }

                // The row is found by value because the list may have changed while the request
                // was running.
                val position = type_receipt_mdoal.indexOf(row)
                if (position >= 0) {
                    type_receipt_mdoal.removeAt(position)
                    notifyItemRemoved(position)
                    notifyDataSetChanged()
                }

            } else {
                Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rl_year: RelativeLayout = itemView.findViewById(R.id.rl_year)
        val name: TextView = itemView.findViewById(R.id.name)
        val icn_forward: ImageView = itemView.findViewById(R.id.icn_forward)
        val swipelayout: SwipeLayout = itemView.findViewById(R.id.swipe_layout)
        val delete: TextView = itemView.findViewById(R.id.delete)


        init {
            // The forward arrow is hidden on every row made by this adapter.
            icn_forward.visibility = View.GONE
        }
    }
}
