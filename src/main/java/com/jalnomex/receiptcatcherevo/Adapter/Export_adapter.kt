/*
 * Shows one row per ExportModel and lets the user export that period's receipts, gated on the
 * model's trial or subscription flag. A row tap stores the row's name in monthName, then either
 * opens a bottom-sheet style export dialog or a dialog offering the MebershipPlan screen. The
 * export work itself is handed to the Export_fragment found by the tag "Export_fragment" in the
 * hosting FragmentActivity, so this adapter must be built with an activity context that hosts that
 * fragment. The context field is only set in onCreateViewHolder, so binding and the dialogs rely
 * on a holder having been created first.
 */
package com.jalnomex.receiptcatcherevo.Adapter

import android.app.Dialog
import android.app.ProgressDialog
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

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Utills.CreatePdfOfReceipts
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.activity.MebershipPlan
import com.jalnomex.receiptcatcherevo.bottomfragments.Export_fragment
import com.jalnomex.receiptcatcherevo.modal.ExportModel

import java.io.File

class Export_adapter(internal var context1: Context, val list: MutableList<ExportModel>) : RecyclerView.Adapter<Export_adapter.ViewHolder>(){

    /**
     * Assigned from context1 in onCreateViewHolder; reading it earlier throws
     * UninitializedPropertyAccessException, and the FragmentActivity casts below fail unless
     * context1 is an activity.
     */
    lateinit var context : Context
    var isDownloading = false
    val datalist = arrayListOf<String>()
    val totalist = arrayListOf<String>()
    val totalist2 = arrayListOf<String>()
    val imageList = arrayListOf<String>()
    lateinit var runnable: Runnable
    lateinit var progressDialog : ProgressDialog
    var count = 0
    lateinit var createPDF : CreatePdfOfReceipts
    /**
     * Written by a row click and read later by the dialog buttons, so it always holds the name of
     * the most recently tapped row.
     */
    var monthName : String = ""

    companion object {
        var fav_id : String = ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = context1

        // attachToRoot is false because RecyclerView attaches the item view itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.export_adaptor_view, parent, false))

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.name.text = list[position].name

        // The fragment is looked up on every bind; when it is absent or another type, filterDate
        // keeps the visibility the recycled row already had.
        val frgManager = (context as FragmentActivity).supportFragmentManager
        var fragment = frgManager.findFragmentByTag("Export_fragment")
        if (fragment != null && fragment is Export_fragment){
            // The "Inc only" label appears only when both date fields hold text, showing the range
            // as "start - end"; one empty field hides it.
            if (fragment.binding.startDate.text.isNotEmpty() && fragment.binding.endDate.text.isNotEmpty()){


                holder.filterDate.visibility = View.VISIBLE

                holder.filterDate.text = "Inc only: ${fragment.binding.startDate.text} - ${fragment.binding.endDate.text}"

            } else{
                holder.filterDate.visibility = View.GONE

            }

        }


        // The listener captures the bind-time position, which is passed on to the fragment as the
        // row index.
        holder.rl_year.setOnClickListener {

                monthName = list[position].name


        Log.e("datatta",""+list[position].trial_period?.toInt()+"___"+list[position].subscription_status)

        // exporting is only allowed during the trial or with an active subscription
        if (list[position].trial_period == 1 || list[position].subscription_status == 1){

            dialogexport(position)

        }else{

            // Reached when neither trial_period nor subscription_status equals 1, including when
            // trial_period is null.
            showDialog(context)
        }
        }

    }

    override fun getItemCount(): Int {

        return list.size
    }

    /**
     * Looks up the three views of export_adaptor_view once per holder so binding does not search
     * the view tree again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val name : TextView = itemView.findViewById(R.id.name)
        val filterDate : TextView = itemView.findViewById(R.id.filterDate)
        val rl_year : RelativeLayout = itemView.findViewById(R.id.rl_year)

    }

    /**
     * Builds a full-width, bottom-anchored dialog from dialog_addmore_image and replaces its
     * message with the trial-ended text; each button is wired only if the layout contains it.
     */
    fun showDialog(context: Context) {
        val dialog = Dialog(context, android.R.style.Theme_Dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_addmore_image)
        dialog.setCanceledOnTouchOutside(true)
        // set the custom dialog components
        val no = dialog.findViewById<TextView>(R.id.no)
        val yes = dialog.findViewById<TextView>(R.id.yes)
        val message = dialog.findViewById<TextView>(R.id.message)

        val lp = dialog.window!!.attributes
        if (message != null){
            message.text = "Your free 7 day trial has now come to an end. In order to be able to export your expenses, you must subscribe to a plan. Proceed to subscription?"
        }
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.y = 2


        if (no != null) {
            no.setOnClickListener { dialog.cancel() }
        }
        if (yes != null) {
            // Cancels before starting MebershipPlan so the dialog does not stay over the activity
            // that launches it.
            yes.setOnClickListener {
                dialog.cancel()
                context.startActivity(Intent(context,MebershipPlan::class.java))
            }
        }

        dialog.show()

    }

    /**
     * Offers five export actions; each cancels the dialog and calls the fragment with a mode
     * number: view CSV is createCSV mode 2, share CSV mode 3; view PDF is PDFandCSV mode 1, share
     * PDF mode 2, share PDF and CSV mode 3.
     */
    fun dialogexport(position: Int) {
        val dialog = Dialog(context, android.R.style.Theme_Dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_box_export)
        dialog.setCanceledOnTouchOutside(true)
        // set the custom dialog components
        val tv_view_pdf = dialog.findViewById<TextView>(R.id.tv_view_pdf)
        val tv_view_csv = dialog.findViewById<TextView>(R.id.tv_view_csv)
        val tv_share_pdf = dialog.findViewById<TextView>(R.id.tv_share_pdf)
        val tv_share_csv = dialog.findViewById<TextView>(R.id.tv_share_csv)
        val tv_share_pdf_csv = dialog.findViewById<TextView>(R.id.tv_share_pdf_csv)
        val cancel = dialog.findViewById<TextView>(R.id.cancel)


        val lp = dialog.window!!.attributes
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.y = 2

        // Unlike showDialog, these views are used without null checks, so the dialog_box_export
        // layout must contain every id looked up above.
        cancel.setOnClickListener {
            dialog.cancel()
        }

        tv_view_csv.setOnClickListener {

            dialog.cancel()

            val frgManager = (context as FragmentActivity).supportFragmentManager
            // The non-null cast throws if no Export_fragment with this tag is attached when the
            // button is pressed.
            var fragment = frgManager.findFragmentByTag("Export_fragment") as Export_fragment

            fragment.createCSV(position,monthName,2)

        }

        tv_view_pdf.setOnClickListener {
            dialog.cancel()
            val currencySymbol = Utility.currencySymbol(context)

            Log.e("dfjdhskjfhdkjsf","${currencySymbol}")

            val frgManager = (context as FragmentActivity).supportFragmentManager
            var fragment = frgManager.findFragmentByTag("Export_fragment") as Export_fragment

            // Throws NullPointerException if Utility.currencySymbol returns null.
            fragment.PDFandCSV(monthName,1,position,currencySymbol!!)


        }

        tv_share_csv.setOnClickListener {

            dialog.cancel()
            val frgManager = (context as FragmentActivity).supportFragmentManager
            var fragment = frgManager.findFragmentByTag("Export_fragment") as Export_fragment

            fragment.createCSV(position,monthName,3)
        }

        tv_share_pdf.setOnClickListener {
            dialog.cancel()
            // Like the view-PDF action, this one also needs a non-null currency symbol.
            val currencySymbol = Utility.currencySymbol(context)
            val frgManager = (context as FragmentActivity).supportFragmentManager
            var fragment = frgManager.findFragmentByTag("Export_fragment") as Export_fragment

            fragment.PDFandCSV(monthName,2,position,currencySymbol!!)

        }

        tv_share_pdf_csv.setOnClickListener {
            dialog.cancel()
            val currencySymbol = Utility.currencySymbol(context)
            val frgManager = (context as FragmentActivity).supportFragmentManager
            var fragment = frgManager.findFragmentByTag("Export_fragment") as Export_fragment

            fragment.PDFandCSV(monthName,3,position,currencySymbol!!)
        }

        dialog.show()

    }

    /**
     * Sends the file through a chooser using a content URI from FileProvider whose authority is
     * the package name plus ".provider", which must match a provider declared for the app; any
     * exception, such as a file outside the provider's paths, is only printed.
     */
    private fun share(file: File) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            // The wildcard MIME type lets any app that accepts a stream appear in the chooser,
            // whatever the file format.
            intent.type = "*/*"

            val uri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", file)

            intent.putExtra(Intent.EXTRA_STREAM, uri)
            context.startActivity(Intent.createChooser(intent, "Share With"))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
