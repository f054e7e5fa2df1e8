/*
 * Shows one row per vendor from filter_modal, and each tap is handled by the host
 * Advance_filter_list_activity. A tap either opens an export dialog or a purchase prompt (when the
 * host's isFilter is set), or it opens Filter_View_Receipt_activity with the host's date, type and
 * category filters. The tapped vendor is stored in field_value, so it must be set before
 * dialogexport's buttons or type_delete read it. type_delete sends that vendor and the session
 * user id to the server, and parseDeleteReply removes the row at the given position only when both
 * dataflow and status are 1.
 */
package com.jalnomex.receiptcatcherevo.Adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.activity.Advance_filter_list_activity
import com.jalnomex.receiptcatcherevo.activity.Filter_View_Receipt_activity
import com.jalnomex.receiptcatcherevo.activity.MebershipPlan
import com.jalnomex.receiptcatcherevo.modal.Advnace_filter_list_modal
import com.google.gson.Gson

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * filter_modal is the adapter's backing list and is changed in place by parseDeleteReply, so the
 * caller's list shrinks too.
 */
class Filter_advance_list_adapter(context: Context, val filter_modal: MutableList<Advnace_filter_list_modal.ResponseBean>) :
    RecyclerView.Adapter<Filter_advance_list_adapter.ViewHolder>() {
    /**
     * Every cast to Advance_filter_list_activity in this class goes through this stored context.
     */
    internal var context: Context
    lateinit var deviceid: String
    /**
     * Holds the vendor of the most recently tapped row. Dialog buttons read it when they are
     * clicked, not when the dialog opens.
     */
    var field_value: String = ""

    /**
     * rl_year is the tap target for the whole row, and name shows the vendor.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rl_year: RelativeLayout = itemView.findViewById(R.id.rl_year)
        val name: TextView = itemView.findViewById(R.id.name)
    }

    init {
        this.context = context
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_adavance_year_receipt, parent, false)
        return ViewHolder(v)
    }

    /**
     * The click listener keeps the position from bind time. parseDeleteReply calls
     * notifyDataSetChanged, which rebinds rows so later taps use fresh positions.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val modal = filter_modal[position]
        holder.name.text = modal.vendor
        holder.rl_year.setOnClickListener {
            // If the host is any other context, taps do nothing.
            if (context is Advance_filter_list_activity) {
                if ((context as Advance_filter_list_activity).isFilter) {
                    Log.e("modalmodal", Gson().toJson(modal))
                    // Must be assigned before dialogexport, because its button handlers pass
                    // field_value to the host.
                    field_value = modal.vendor
                    // Export is only offered during the trial or with an active subscription
                    if ((context as Advance_filter_list_activity).advnace_filter_list_modal.trial_period == 1 ||
                        (context as Advance_filter_list_activity).advnace_filter_list_modal.subscription_status == 1
                    ) {
                        dialogexport(position = position, context)
                    } else {
                        showDialog(context = context)
                    }
                } else {
                    field_value = modal.vendor
                    val intent = Intent(context, Filter_View_Receipt_activity::class.java)
                    // NEW_TASK lets startActivity work even when the stored context is not an
                    // activity task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("field_value", field_value)
                    intent.putExtra("str_start_date", (context as Advance_filter_list_activity).str_start_date)
                    intent.putExtra("str_end_date", (context as Advance_filter_list_activity).str_end_date)
                    intent.putExtra("str_type", (context as Advance_filter_list_activity).str_type)
                    intent.putExtra("str_type_2", (context as Advance_filter_list_activity).str_type_2)
                    intent.putExtra("str_category", (context as Advance_filter_list_activity).str_category)
                    // str_vendor comes from the shown text, which onBindViewHolder set to
                    // modal.vendor. It is passed as a CharSequence extra, not a String.
                    intent.putExtra("str_vendor", holder.name.text)
                    context.startActivity(intent)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return filter_modal.size
    }

    /**
     * Opens a full-width dialog at the bottom of the screen telling the user to buy a plan. "yes"
     * closes it and opens MebershipPlan, while "no" or a tap outside only closes it.
     */
    fun showDialog(context: Context) {
        val dialog = Dialog(context, android.R.style.Theme_Dialog)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_addmore_image)
        dialog.setCanceledOnTouchOutside(true)
        val no = dialog.findViewById<TextView>(R.id.no)
        val yes = dialog.findViewById<TextView>(R.id.yes)
        val message = dialog.findViewById<TextView>(R.id.message)
        val wlp = window.attributes
        message?.text = "Your trial plan has been finished. Please purchase a plan";
        window.attributes.windowAnimations = R.style.DialogAnimation
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        wlp.y = 2
        no?.setOnClickListener {
            dialog.cancel()
        }
        yes?.setOnClickListener {
            dialog.cancel()
            context.startActivity(Intent(context, MebershipPlan::class.java))
        }
        dialog.show()
    }

    /**
     * Maps five buttons to the host's export calls. createCSV mode 2 views a CSV and mode 3 shares
     * it. PDFandCSV mode 1 views a PDF, 2 shares a PDF, and 3 shares both. The two host methods
     * take their arguments in different orders.
     */
    fun dialogexport(position: Int, context: Context) {
        val dialog = Dialog(context, android.R.style.Theme_Dialog)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_box_export)
        dialog.setCanceledOnTouchOutside(true)
        val tvViewPdf = dialog.findViewById<TextView>(R.id.tv_view_pdf)
        val tvViewCsv = dialog.findViewById<TextView>(R.id.tv_view_csv)
        val tvSharePdf = dialog.findViewById<TextView>(R.id.tv_share_pdf)
        val tvShareCsv = dialog.findViewById<TextView>(R.id.tv_share_csv)
        val tvSharePdfCsv = dialog.findViewById<TextView>(R.id.tv_share_pdf_csv)
        val cancel = dialog.findViewById<TextView>(R.id.cancel)
        val wlp = window.attributes
        window.attributes.windowAnimations = R.style.DialogAnimation
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        wlp.y = 2
        cancel.setOnClickListener { dialog.cancel() }
        tvViewCsv.setOnClickListener {
            dialog.cancel()
            (context as Advance_filter_list_activity).createCSV(position, field_value, 2)
        }
        tvViewPdf.setOnClickListener {
            dialog.cancel()
            ((context as Advance_filter_list_activity).PDFandCSV(field_value, 1, position))
        }
        tvShareCsv.setOnClickListener {
            dialog.cancel()
            (context as Advance_filter_list_activity).createCSV(position, field_value, 3)
        }
        tvSharePdf.setOnClickListener {
            dialog.cancel()
            ((context as Advance_filter_list_activity).PDFandCSV(field_value, 2, position))
        }
        tvSharePdfCsv.setOnClickListener {
            dialog.cancel()
            ((context as Advance_filter_list_activity).PDFandCSV(field_value, 3, position))
        }
        dialog.show()
    }

    /**
     * Sends a form request whose keys pair with values by index: "type" gets field_value and
     * "user_id" gets the stored session id. The reply arrives asynchronously, on the main thread
     * under Retrofit's default Android executor.
     */
    private fun type_delete(position: Int) {
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        val builder = ApiClient.createbuilder(
            arrayOf("type", "user_id"),
            arrayOf(field_value, SessionManager(context).getPreferences(SessionKeys.USER_ID))
        )
        val deletebytype: Call<ResponseBody> = apiInterface.deletebytype(builder.build())
        deletebytype.enqueue(object : Callback<ResponseBody?> {
            public override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    // Reads the whole body as text. A reply of the literal text "null" is skipped,
                    // so no row is removed.
                    val data = response.body()!!.string()
                    if (data != "null") {
                        parseDeleteReply(data, position)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Called for transport failures such as no connection, not for server error replies.
            public override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Toast.makeText(context, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Parses the reply and removes a row only on success. For example,
     * {"dataflow":1,"status":1,"message":"Deleted"} shows "Deleted" and removes the row at
     * position. {"status":1} has no dataflow, so optInt returns 0 and only the message toast is
     * shown.
     */
    private fun parseDeleteReply(data: String, position: Int) {
        try {
            val json = JSONObject(data)
            val dataflow = json.optInt("dataflow")
            val status = json.optInt("status")

            if (dataflow == 1 && status == 1) {
                // getString throws when "message" is missing. The catch below then skips the
                // removal, so the list stays as it was.
                val message1: String = json.getString("message")
                Toast.makeText(context, "" + message1, Toast.LENGTH_SHORT).show()
                // position must still point to the same row as when the request was sent, or a
                // different row is removed.
                filter_modal.removeAt(position)
                notifyItemRemoved(position)
                // Rebinds every row after the removal animation, so click listeners pick up the
                // shifted positions.
                notifyDataSetChanged()
            } else {
                Toast.makeText(context, "" + json.optString("message"), Toast.LENGTH_SHORT).show()
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
