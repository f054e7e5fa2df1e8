/*
 * A RecyclerView adapter that lists receipts in swipeable rows. Its list may shrink when a delete
 * succeeds. Each row's title comes from the model field that type_value selects, and its amount
 * carries a currency symbol. Tapping the row or its edit action opens a detail fragment with the
 * receipt id. The delete action asks for confirmation and posts the receipt id and user id. A
 * successful reply then removes the row, and when View_Receipt_Fragment sits in home_container,
 * its year() is called.
 */
package com.jalnomex.receiptcatcherevo.Adapter

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.bottomfragments.View_Receipt_Fragment
import com.jalnomex.receiptcatcherevo.fragment.Year_Add_REceipt_Detail
import com.jalnomex.receiptcatcherevo.modal.Type_view_receipt_modal

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The list is mutated in place by parseDeleteReply, so the caller's list loses deleted receipts as
 * well. A type_value matching none of the strings checked in onBindViewHolder, null included,
 * never sets the title text.
 */
class View_Receipt_adapter_by_types(
    internal var context: Context,
    val type_view_receipt_modal: MutableList<Type_view_receipt_modal>,
    val type_value: String?
) :
    RecyclerView.Adapter<View_Receipt_adapter_by_types.ViewHolder>() {
    private var preswipes: SwipeLayout? = null
    lateinit var deviceid: String


    /**
     * The child views are looked up once for each inflated item_year_view_receipt row and reused
     * on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rl_year: RelativeLayout
        val tv_title_recipt: TextView
        val tv_recipet_date: TextView
        val tv_recipet_amt: TextView
        val delete: TextView
        val edit: TextView
        val swipe_layout: SwipeLayout


        init {
            rl_year = itemView.findViewById(R.id.rl_year_receipt)
            tv_title_recipt = itemView.findViewById(R.id.tv_title_recipt)
            tv_recipet_date = itemView.findViewById(R.id.tv_recipet_date)
            tv_recipet_amt = itemView.findViewById(R.id.tv_recipet_amt)
            delete = itemView.findViewById(R.id.delete)
            edit = itemView.findViewById(R.id.edit)
            swipe_layout = itemView.findViewById(R.id.swipe_layout)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_year_view_receipt, parent, false)
        return ViewHolder(view)
    }

    /**
     * "year", "month" and "vendor" all show the vendor, while "type", "type2" and "category" show
     * their own fields. Every listener set here captures the position passed in at bind time.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val type_view_receipt_modal: Type_view_receipt_modal = type_view_receipt_modal[position]
        if (type_value == "year") {
            holder.tv_title_recipt.text = type_view_receipt_modal.vendor
        }
        if (type_value == "month") {
            holder.tv_title_recipt.text = type_view_receipt_modal.vendor
        }
        if (type_value == "type") {
            holder.tv_title_recipt.text = type_view_receipt_modal.type
        }
        if (type_value == "type2") {
            holder.tv_title_recipt.text = type_view_receipt_modal.type2
        }
        if (type_value == "category") {
            holder.tv_title_recipt.text = type_view_receipt_modal.category
        }
        if (type_value == "vendor") {
            holder.tv_title_recipt.text = type_view_receipt_modal.vendor
        }
        holder.tv_recipet_date.text = type_view_receipt_modal.date

        deviceid = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // An empty total shows no amount. Otherwise the saved currency symbol is the prefix, e.g.
        // "$" and "12.50" give "$12.50". Utility.currencySymbol(context) is the prefix when the symbol is
        // null or empty.
        if (type_view_receipt_modal.total.equals("")) {
            holder.tv_recipet_amt.text = ""
        } else {
            val instance = MyApplication.getInstance()
            val currency_symbol = instance.getSessionManager()
                .getPreferences(SessionKeys.CURRENCY_SYMBOL)
            if (currency_symbol != "" && currency_symbol != null) {
                holder.tv_recipet_amt.text = currency_symbol + type_view_receipt_modal.total
            } else {
                val fallbackSymbol = Utility.currencySymbol(context)
                holder.tv_recipet_amt.text = fallbackSymbol + type_view_receipt_modal.total
            }
        }
        // After a delete, notifyDataSetChanged rebinds every row, so these captured positions are
        // replaced with current ones.
        holder.rl_year.setOnClickListener({ itemClick(position) })
        holder.delete.setOnClickListener({
            val builder = AlertDialog.Builder(
                context
            )
            builder.setMessage("Are you sure you want to delete?")
            // With cancelable set to false, Back and touches outside do not close the dialog; only
            // Yes or No do.
            builder.setCancelable(false)
            builder.setPositiveButton(
                "Yes"
            ) { dialog, id2 ->
                dialog.cancel()
                // The id comes from the model bound to this row, so the delete targets that
                // receipt even if the position later shifts.
                val rec_id = type_view_receipt_modal.receiptID
                deleteReceipt(position, rec_id)
            }
            builder.setNegativeButton(
                "No"
            ) { dialog, id2 -> dialog.cancel() }
            val alert11 = builder.create()
            alert11.show()
        })
        holder.edit.setOnClickListener({
            holder.swipe_layout.close(true)
            // Let the swipe close before opening the detail screen
            Handler().postDelayed({
                itemClick(
                    position
                )
            }, 250)
        })
    }

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException. The detail
     * fragment replaces whatever is in home_container3, receives the receipt id under the key
     * "id", and is put on the back stack so Back returns to the list.
     */
    fun itemClick(position: Int) {
        val receiptId = type_view_receipt_modal[position].receiptID
        val activity = context as FragmentActivity
        val transaction = activity.supportFragmentManager.beginTransaction()
        val detailFragment = Year_Add_REceipt_Detail()
        val bundle = Bundle()
        bundle.putString("id", receiptId)
        detailFragment.arguments = bundle
        transaction.replace(R.id.home_container3, detailFragment, "Year_Add_REceipt_Detail")
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
        transaction.addToBackStack("Year_Add_REceipt_Detail")
        transaction.commit()
    }

    override fun getItemCount(): Int {
        return type_view_receipt_modal.size
    }

    /**
     * The two arrays pair by index: key 0 goes with the receipt id and key 1 with the stored user
     * id, so their order must match. The request runs asynchronously, and Retrofit delivers the
     * callbacks on Android's main thread, where the toasts and list changes happen.
     */
    fun deleteReceipt(position:Int,id: String) {
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        val key = arrayOf(
            "receiptID","user_id"
        )
        val values = arrayOf(
            id, SessionManager(context).getPreferences(SessionKeys.USER_ID))
        val body = ApiClient.createbuilder(key, values).build()

        val responseCall = apiService.delete(body)
        responseCall.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    // Reading string() consumes the body. It can throw IOException, which is
                    // caught below, and then nothing is shown.
                    val responServer = response.body()?.string()
                    // The row is found by its receipt id now: an earlier delete may have moved it
                    // up, or already removed it.
                    val pos = type_view_receipt_modal.indexOfFirst { it.receiptID == id }
                    // A reply whose text is the literal "null" is ignored, and the row stays in
                    // the list. An error status brings no body: "server error" is shown.
                    if (responServer == null) {
                        Toast.makeText(context, "server error", Toast.LENGTH_SHORT).show()
                    } else if (responServer != "null" && pos >= 0) {
                        parseDeleteReply(responServer,pos)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // This runs when no HTTP reply arrives at all, for example on a network error. The
            // list is left as it was.
            override fun onFailure(
                call: Call<ResponseBody?>,
                t: Throwable
            ) {
                Toast.makeText(context, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }
    /**
     * Success needs both dataflow and status to be 1. optInt gives 0 for a missing or non-numeric
     * field, so a reply lacking either counts as a failure.
     */
    private fun parseDeleteReply(responseBody: String?,position:Int) {
        var fragment: Fragment? = null
        try {
            val jsonObject = JSONObject(responseBody)
            if (jsonObject.optInt("dataflow") == 1 && jsonObject.optInt("status") == 1) {
                // getString throws JSONException when "message" is absent. The catch below then
                // shows "server error", and the row is not removed.
                val responseString = jsonObject.getString("message")
                Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show()
                val fm = (context as FragmentActivity).supportFragmentManager
                fragment = fm?.findFragmentById(R.id.home_container)
                if (fragment is View_Receipt_Fragment) {
                    fragment.year()
                }
                // The row is removed from the data before the notify calls, so the item count
                // already matches. The full refresh that follows also rebinds the rows below,
                // whose click handlers captured the old positions.
                type_view_receipt_modal.removeAt(position)
                notifyItemRemoved(position)
                notifyDataSetChanged()

            } else {
                // optString returns an empty string when "message" is absent, so the toast can be
                // blank.
                val responseString = jsonObject.optString("message")
                Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // This covers a reply that is not a JSON object, as well as a missing message on the
            // success path. In both cases the list is unchanged.
            Toast.makeText(context, "server error", Toast.LENGTH_SHORT).show()
        }
    }



}
