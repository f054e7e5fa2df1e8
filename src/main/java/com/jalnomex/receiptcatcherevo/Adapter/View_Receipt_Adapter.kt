/*
 * A RecyclerView adapter that shows one swipeable row for each ExportModel name. Tapping a row
 * opens View_Receipt_Fragment_ByTypes for that value, and the delete action asks for confirmation
 * before removing the row. Both actions read field, sDate and eDate from the View_Receipt_Fragment
 * registered under the tag "View_recepit_fragment", so that fragment must be present, and context
 * must be a FragmentActivity. Deletion goes through DeleteReceipts, and the reply string it yields
 * goes to parseDeleteReply; year_delete is a Retrofit path that ends in the same parser. A row
 * leaves groups only when the reply has dataflow 1 and status 1.
 */
package com.jalnomex.receiptcatcherevo.Adapter

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.bottomfragments.View_Receipt_Fragment
import com.jalnomex.receiptcatcherevo.fragment.View_Receipt_Fragment_ByTypes
import com.jalnomex.receiptcatcherevo.modal.ExportModel

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.IOException

/**
 * groups is edited in place by parseDeleteReply, and its size is what getItemCount reports.
 */
class View_Receipt_Adapter(internal var context: Context, val groups: MutableList<ExportModel>) : RecyclerView.Adapter<View_Receipt_Adapter.ViewHolder>() {
    /**
     * This is set on every bind from ANDROID_ID and is only logged; being lateinit, it throws if
     * read before the first bind.
     */
    lateinit var deviceid: String

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_year_receipt, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val exportModel = groups[position]
        deviceid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        Log.d("aaaasdf", deviceid)

        holder.name.text = exportModel.name
        holder.rl_year.setOnClickListener {
            // The as cast throws if no fragment holds this tag or it is not a
            // View_Receipt_Fragment.
            val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag("View_recepit_fragment")
            val viewReceiptFragment = fragment as View_Receipt_Fragment
            val fieldValue = exportModel.name

            // A row with an empty name opens nothing.
            if (fieldValue != "") {
                // The new fragment gets the tapped value plus the parent fragment's current field
                // and start and end dates.
                val bundle1 = Bundle()
                bundle1.putString("field_value", fieldValue)
                bundle1.putString("type", viewReceiptFragment.field)
                bundle1.putString("sdate", viewReceiptFragment.sDate)
                bundle1.putString("edate", viewReceiptFragment.eDate)

                val byTypesFragment = View_Receipt_Fragment_ByTypes()
                byTypesFragment.arguments = bundle1
                val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()

                // This replaces whatever is in home_container2, and the back-stack entry lets Back
                // return to this list.
                transaction.replace(R.id.home_container2, byTypesFragment, "year_View_Receipt_Fragment")
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
                transaction.addToBackStack("year_View_Receipt_Fragment")
                transaction.commit()
            }
        }
        holder.delete.setOnClickListener {
            val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag("View_recepit_fragment")
            val viewReceiptFragment = fragment as View_Receipt_Fragment
            val fieldValue = exportModel.name
            // An empty name cannot be deleted, so only a toast is shown.
            if (fieldValue == "") {
                Toast.makeText(context, "Connot delete", Toast.LENGTH_LONG).show()
            } else {
                val builder1 = AlertDialog.Builder(context)
                builder1.setMessage("Are you sure you want to delete?")
                builder1.setCancelable(false)

                // On Yes the dialog is closed, then DeleteReceipts is asked to delete by this name
                // and the parent fragment's field.
                builder1.setPositiveButton("Yes") { dialogInterface, i ->
                    dialogInterface.cancel()
                    val deleteReceipt = DeleteReceipts(context)
                    val deleteResult = deleteReceipt.deleteReceipt(fieldValue, viewReceiptFragment.field)
                    // If deleteResult is null, nothing is observed. The observer is bound to the
                    // activity's lifecycle, and a null value is treated as no connection.
                    deleteResult?.observe(context as FragmentActivity, Observer { result ->
                        if (result != null) {
                            // The row is found again now: an earlier delete may have moved it up.
                            parseDeleteReply(result, groups.indexOf(exportModel))
                        } else {
                            Toast.makeText(context, "CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()
                        }
                    })
                }

                builder1.setNegativeButton("No") { dialogInterface, i -> dialogInterface.cancel() }

                val alert11 = builder1.create()
                alert11.show()
            }
        }
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    private fun year_delete(pos: Int) {

        // Posts a multipart form with the row's name as year and the session's USER_ID as user_id.
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        val multipartBody = ApiClient.createbuilder(
                arrayOf<String>("year", "user_id"),
                arrayOf<String>(groups[pos].name, SessionManager(context).getPreferences(SessionKeys.USER_ID)))
                .build()
        val call = apiInterface.deletebyyear(multipartBody)
        // enqueue runs the call off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the adapter and toasts can be touched there.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // body() is null for a non-2xx status; string() reads the whole body and may
                    // throw the IOException caught below.
                    val json = response.body()?.string()
                    // A body that is the literal text "null", or none (an error status), is
                    // ignored, and the row is not removed.
                    if (json != null && json != "null") {

                        parseDeleteReply(json, pos)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(context, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()

            }
        })


    }

    /**
     * Parses a delete reply and removes row pos on success. For example, {"dataflow":1,"status":1}
     * removes the row, while {"dataflow":1,"status":0} leaves the list alone. optInt yields 0 for
     * a missing key, so a reply lacking either key changes nothing. Text that is not a JSON object
     * raises JSONException, which shows a toast.
     */
    fun parseDeleteReply(response: String, pos: Int) {
        try {
            val jsonObject = JSONObject(response)
            val dataflow = jsonObject.optInt("dataflow")

            var statuss = jsonObject.optInt("status")

            if (dataflow == 1 && statuss == 1) {
                // The message is not needed; a reply without one still removes the row.
                jsonObject.optString("message")
                groups.removeAt(pos)
                // notifyDataSetChanged after the item notice rebinds every row, so each row's
                // listeners capture the updated list.
                notifyItemRemoved(pos)
                notifyDataSetChanged()
                // Once the last row is gone, the parent fragment's tv_nodata is shown; this needs
                // the same tagged fragment as above.
                if (groups.isEmpty()) {
                    val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag("View_recepit_fragment")
                    val viewReceiptFragment = fragment as View_Receipt_Fragment
                    viewReceiptFragment.tv_nodata.visibility = View.VISIBLE
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            Toast.makeText(context, "server error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets text and
     * listeners.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rl_year: RelativeLayout
        val name: TextView
        val delete: TextView
        val filterDate: TextView
        val swipelayout: SwipeLayout

        init {
            swipelayout = itemView.findViewById(R.id.swipe_layout)
            rl_year = itemView.findViewById(R.id.rl_year)
            name = itemView.findViewById(R.id.name)
            delete = itemView.findViewById(R.id.delete)
            filterDate = itemView.findViewById(R.id.filterDate)

        }
    }
}
