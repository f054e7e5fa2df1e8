/*
 * A RecyclerView adapter lists the receipts in the recycle bin and lets the user select rows by
 * tapping them, or restore or permanently delete a single receipt from its swipe buttons.
 * deletedReceipts is the same list the caller passed in, and it is changed in place. selectedIds
 * holds the string ids of the selected rows, and CallbackInterface is told its size after each
 * change. A restore or delete is sent with Retrofit's enqueue, and both replies go through
 * takeSingleReply, which removes the row by id and finishes the RecycleBinDataActivity once the
 * list is empty.
 */
package com.jalnomex.receiptcatcherevo.Adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.activity.RecycleBinDataActivity
import com.jalnomex.receiptcatcherevo.bottomfragments.View_Receipt_Fragment
import com.jalnomex.receiptcatcherevo.modal.RecycleBinDeletedData

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context has to be a RecycleBinDataActivity, since takeSingleReply casts it to one to finish
 * it when the last row goes. It is also used for dialogs, toasts and session reads.
 */
class RecycleBinData(internal var context: Context, val deletedReceipts: MutableList<RecycleBinDeletedData.ResponseBean>, val type_value: String?, callbackinterface: CallbackInterface) : RecyclerView.Adapter<RecycleBinData.ViewHolder>() {
    lateinit  var deviceid: String
    /**
     * Each selected receipt appears here once, as receiptID.toString(). Ids are added on bind and
     * on tap, and removed on tap and after a confirmed restore or delete.
     */
    var selectedIds = ArrayList<String>()
    var callbackinterface: CallbackInterface? = callbackinterface
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_year_view_receipt_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val receipt = deletedReceipts[position]
        this.callbackinterface = callbackinterface
        // delete_days_left is appended exactly as the model holds it, with no unit added here.
        holder.tv_recipet_date.text = "Will be removed automatically in " + receipt.delete_days_left
        holder.tv_title_recipt.text = receipt.vendor
        deviceid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // An empty total leaves the amount blank instead of showing a bare currency symbol.
        if (receipt.total == "") {
            holder.tv_recipet_amt.text = ""
        } else {
            // The saved currency symbol goes first, and Utility.currencySymbol(context) is used when none
            // is stored. For example, "$" with total "12.50" shows "$12.50".
            val currencySymbol = MyApplication.getInstance()!!.sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)
            if ((currencySymbol != "") && (currencySymbol != null)) {
                holder.tv_recipet_amt.text = currencySymbol + receipt.total
            } else {
                val symbol = Utility.currencySymbol(context)
                holder.tv_recipet_amt.text = symbol + receipt.total
            }
        }
        // The checkbox shows the model's isSelected, as a recycled holder may come checked from
        // another row. Rows marked selected are put into selectedIds.
        holder.check.isChecked = receipt.isSelected
        if (receipt.isSelected) {
            // Any earlier copy of this id is removed before it is added, so rebinding a selected
            // row keeps the id in selectedIds only once.
            val num = selectedIds.indexOf(receipt.receiptID.toString())
            if (num >= 0) {
                selectedIds.removeAt(num)
            }
            selectedIds.add(receipt.receiptID.toString())
            Log.e("Memdskd", "kdjskd$selectedIds")
        }
        // A new listener is attached on every bind, so it always refers to the receipt and holder
        // of the current binding.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            var check = 1
            override fun onClick(view: View) {
                // A tap toggles the checkbox and the model's isSelected, and adds or drops this
                // receipt's id in selectedIds. The listener is then told the new selection count.
                if (holder.check.isChecked) {
                    holder.check.isChecked = false
                    receipt.isSelected = false
                    val index = selectedIds.indexOf(receipt.receiptID.toString())
                    if (index >= 0) {
                        selectedIds.removeAt(index)
                    }
                    check = 1
                } else {
                    holder.check.isChecked = true
                    receipt.isSelected = true
                    selectedIds.add(receipt.receiptID.toString())
                    check = 0
                }
                Log.e("Memdskd", "my member id$selectedIds")
                // The count is the size of the whole selectedIds list, not just the rows on
                // screen. For example, tapping two unchecked rows and then one of them again
                // passes 1, then 2, then 1.
                callbackinterface?.passResultCallback(selectedIds.size)
            }
        })
        // The dialog cannot be cancelled from outside, so only Yes or No closes it, and nothing is
        // sent unless Yes is pressed.
        holder.delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("Are you sure you want to delete this data permanently?")
                builder.setCancelable(false)
                builder.setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.cancel()
                        // The position is the one captured when this row was bound; the reply finds
                        // the row again by its id.
                        deletePermanently(position, receipt.receiptID.toString())
                    }
                })
                builder.setNegativeButton("No", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.cancel()
                    }
                })
                builder.show()
            }
        })
        holder.edit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage("Are you sure you want to restore?")
                builder.setCancelable(false)
                builder.setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.cancel()
                        // The swipe panel closes with an animation first. The Handler belongs to
                        // the main looper, because the click runs there, and it sends the restore
                        // request 250 ms later.
                        holder.swipe_layout.close(true)
                        val handler = Handler()
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                restoreReceipt(position, receipt.receiptID.toString())
                            }
                        }, 250)
                    }
                })
                builder.setNegativeButton("No", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.cancel()
                    }
                })
                builder.show()
            }
        })
    }

    /**
     * The position has to be between 0 and itemCount - 1, or the list lookup throws
     * IndexOutOfBoundsException. The id is read at call time, and the reply then finds the row
     * again by that id.
     */
    fun itemClick(position: Int) {
        restoreReceipt(position, deletedReceipts[position].receiptID.toString())
    }

    /**
     * Sends receiptID and the session's user_id to the restore endpoint. The row is removed only
     * after the server confirms.
     */
    private fun restoreReceipt(position: Int, id: String) {
        val api: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        // The form body pairs the keys with the values by order, so receiptID gets id and user_id
        // gets the user id stored in the session.
        val builder = ApiClient.createbuilder(arrayOf<String>("receiptID", "user_id"), arrayOf(id, SessionManager(context).getPreferences(SessionKeys.USER_ID))).build()
        val call = api.restoreDeleted(builder)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                takeSingleReply(response, id, "Receipt restored")
            }

            // A network failure leaves the list, selectedIds and the count unchanged, and only a
            // toast is shown.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Toast.makeText(context, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The count drops by one for each confirmed restore or delete, because takeSingleReply removes
     * the row from this same list.
     */
    override fun getItemCount(): Int {
        return deletedReceipts.size
    }

    /**
     * The value is always the current size of selectedIds, sent after each tap and after each
     * confirmed single removal.
     */
    interface CallbackInterface {
        fun passResultCallback(selectedCount: Int)
    }

    /**
     * Each view is found once when the holder is created and then reused by every later bind of
     * that holder.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rl_year: RelativeLayout
        val no_use: LinearLayout
        val tv_title_recipt: TextView
        val tv_recipet_date: TextView
        val tv_recipet_amt: TextView
        val delete: TextView
        val edit: TextView
        val swipe_layout: SwipeLayout
        val check: CheckBox

        init {
            rl_year = itemView.findViewById(R.id.rl_year_receipt)
            no_use = itemView.findViewById(R.id.no_use)
            tv_title_recipt = itemView.findViewById(R.id.tv_title_recipt)
            tv_recipet_date = itemView.findViewById(R.id.tv_recipet_date)
            tv_recipet_amt = itemView.findViewById(R.id.tv_recipet_amt)
            delete = itemView.findViewById(R.id.delete)
            edit = itemView.findViewById(R.id.edit)
            swipe_layout = itemView.findViewById(R.id.swipe_layout)
            check = itemView.findViewById(R.id.check)
        }
    }

    /**
     * Returns selectedIds itself, not a copy, so callers see later selection changes.
     */
    fun getallreceipt(): List<String> {
        return selectedIds
    }

    /**
     * Asks the server to delete the receipt permanently. The row is removed only after the server
     * confirms.
     */
    fun deletePermanently(position: Int, id: String) {
        // This builds the same two-field body as restoreReceipt and sends it to permanentDelete.
        // The reply is handled the same way and only the toast text differs.
        val api: ApiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        val builder = ApiClient.createbuilder(arrayOf<String>("receiptID", "user_id"), arrayOf(id, SessionManager(context).getPreferences(SessionKeys.USER_ID))).build()
        val call = api.permanentDelete(builder)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                takeSingleReply(response, id, "Receipt deleted")
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Toast.makeText(context, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Takes the reply to a single restore or permanent delete of the receipt with this id, and
     * shows doneMessage when the server confirms it.
     */
    private fun takeSingleReply(response: Response<ResponseBody?>, id: String, doneMessage: String) {
        try {
            // An HTTP error has no body. Only a reply with dataflow and status 1 is done: the
            // row, found again by its id as rows removed meanwhile shift the bound position,
            // is removed locally and its id leaves selectedIds. Otherwise the message is shown.
            val jobj = JSONObject(response.body()?.string() ?: "{}")
            // The position is looked up at reply time. For example, with ids 5, 7 and 9 and a
            // reply for 7, index 1 is found; if 7 was already removed, the result is -1 and the
            // else branch runs.
            val position = deletedReceipts.indexOfFirst { it.receiptID.toString() == id }
            // All three conditions have to hold. optInt returns 0 for a missing key, so a reply
            // without dataflow or status is treated as a failure.
            if (jobj.optInt("dataflow") == 1 && jobj.optInt("status") == 1 && position >= 0) {
                deletedReceipts.removeAt(position)
                selectedIds.remove(id)
                // The listener is told the new count after the id leaves selectedIds. Using the
                // example, if 5 and 7 were selected, 1 is passed.
                callbackinterface?.passResultCallback(selectedIds.size)
                Toast.makeText(context, doneMessage, Toast.LENGTH_SHORT).show()
                notifyItemRemoved(position)
                notifyDataSetChanged()
                // When the last row is gone, the activity closes instead of showing an empty list.
                if (deletedReceipts.size == 0) (context as RecycleBinDataActivity).finish()
            } else {
                // If the reply has no message key, the default text is shown.
                Toast.makeText(context, jobj.optString("message", "Something went wrong! Try again"), Toast.LENGTH_SHORT).show()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The reply text is parsed as JSON. On dataflow 1 and status 1, it shows the message and asks
     * a View_Receipt_Fragment in home_container, if there is one, to reload through year(). It
     * then removes the row at the given position, with no lookup by id.
     */
    private fun parseDeleteReply(response: String, position: Int) {
        try {
            val jobj = JSONObject(response)
            if (jobj.optInt("dataflow") == 1 && jobj.optInt("status") == 1) {
                val message = jobj.getString("message")
                Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show()
                var fragment: Fragment? = null
                val fragmentManager = (context as FragmentActivity).supportFragmentManager
                if (fragmentManager  != null) {
                    fragment = fragmentManager.findFragmentById(R.id.home_container)
                }
                if (fragment != null && fragment is View_Receipt_Fragment) {
                    fragment.year()
                }
                deletedReceipts.removeAt(position)
                notifyItemRemoved(position)
                notifyDataSetChanged()
            } else {
                Toast.makeText(context, jobj.optString("message"), Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
