/*
 * Shows receipts in a RecyclerView, one row each with date, vendor and amount, where the amount is
 * prefixed with a currency symbol taken from the session or from Utility. Tapping a row puts its
 * receipt ID into the companion's shared receipt_id field and then opens the detail activity, so
 * the ID is passed through that field and not through the Intent. Deletion sends receiptID and
 * user_id to the API. The reply is parsed, and only when it reports success is the row removed
 * from the list and the adapter notified.
 */
package com.jalnomex.receiptcatcherevo.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.activity.Filter_view_receipt_Detail_activity
import com.jalnomex.receiptcatcherevo.modal.Type_view_receipt_modal

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The list is kept as the reference that was passed in, so removing a row after a delete also
 * changes the caller's list.
 */
class Filter_view_Receipt_adapter(
    internal var context: Context,
    val type_view_receipt_modal: MutableList<Type_view_receipt_modal>
) : RecyclerView.Adapter<Filter_view_Receipt_adapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rl_year: RelativeLayout = itemView.findViewById(R.id.rl_year_receipt)
        val tv_recipet_date: TextView = itemView.findViewById(R.id.tv_recipet_date)
        val tv_title_recipt: TextView = itemView.findViewById(R.id.tv_title_recipt)
        val tv_recipet_amt: TextView = itemView.findViewById(R.id.tv_recipet_amt)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_advance_year_view_receipt, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val myApplication = MyApplication.getInstance()
        // The symbol is read again on every bind, so a change to the stored preference shows up
        // the next time a row is drawn.
        val currencySymbol =
            myApplication.sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)

        val model = type_view_receipt_modal[position]
        holder.tv_recipet_date.text = model.date
        holder.tv_title_recipt.text = model.vendor

        // An empty total leaves the amount blank with no symbol; otherwise symbol "$" and total
        // "12.50" give "$12.50".
        if (model.total.equals("")) {
            holder.tv_recipet_amt.text = ""
        } else if (currencySymbol.equals("") || currencySymbol == null) {
            // No stored currency symbol: fall back to the one Utility provides
            val currencysymble = Utility.currencySymbol(context)
            holder.tv_recipet_amt.text = currencysymble + model.total
        } else {
            holder.tv_recipet_amt.text = currencySymbol + model.total

        }
        holder.rl_year.setOnClickListener {
            // This is set before startActivity so the detail screen can read the tapped row's ID;
            // each later tap overwrites it.
            receipt_id = model.receiptID
            val intent = Intent(context, Filter_view_receipt_Detail_activity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int = type_view_receipt_modal.size

    private fun deleteReceipt(position: Int, id: String) {

        val sessionManager = SessionManager(context)
        val userid = sessionManager.getPreferences(SessionKeys.USER_ID)

        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        // The two arrays are paired by index, giving receiptID=id and user_id=userid.
        val param =
            ApiClient.createbuilder(
                arrayOf("receiptID", "user_id"),
                arrayOf(id, userid)
            ).build()
        val call = apiInterface.delete(param)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>
            ) {
                try {

                    // The body is read as text; a reply whose text is exactly "null" is skipped
                    // without parsing.
                    val responsemwssage = response.body()!!.string()
                    if (responsemwssage != "null") {
                        parseDeleteReply(responsemwssage, position)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }


            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                // Every transport failure shows this same connection message, whatever the cause.
                Toast.makeText(context, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    private fun parseDeleteReply(response: String, position: Int) {
        try {
            val jObj = JSONObject(response)
            // optInt gives 0 for a missing key, so success needs both dataflow and status to be
            // present and equal to 1.
            if (jObj.optInt("dataflow") == 1 && jObj.optInt("status") == 1) {
                val message = jObj.getString("message")
                Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show()
                // The position is the one passed in when the request was made, and it indexes the
                // list when the reply arrives.
                type_view_receipt_modal.removeAt(position)
                notifyItemRemoved(position)
                // This rebinds every row after the removal, so positions bound in click handlers
                // match the shortened list.
                notifyDataSetChanged()

            } else {
                val message = jObj.optString("message")
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Stays empty until a row is tapped; it is shared by every instance of the adapter.
         */
        var receipt_id: String = ""
    }
}
