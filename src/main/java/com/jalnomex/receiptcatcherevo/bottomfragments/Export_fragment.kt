/*
 * Lists the user's receipts grouped by year, month, type, type2, category or vendor, according to
 * the selected tab and optionally limited to a date range, and exports single groups. Tab and
 * range changes update field, sDate and eDate and call year(), which posts them to exportreceipt
 * and rebuilds exportList, the list behind Export_adapter. PDFandCSV has the server build a PDF
 * for one group from the stored layout and currency settings, then opens or shares its link, in
 * one case together with a CSV that createCSV writes from the group's receipt array. A single
 * advanced-filter dialog, whose spinner lists come from getcate and whose positions persist under
 * keys type1 to type4, passes its choices to Advance_filter_list_activity.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.core.content.PermissionChecker
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnomex.receiptcatcherevo.Adapter.CustomSpinerAdapter
import com.jalnomex.receiptcatcherevo.Adapter.Export_adapter
import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.SharedPreferenceUtility
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.Utills.Utills
import com.jalnomex.receiptcatcherevo.activity.Advance_filter_list_activity
import com.jalnomex.receiptcatcherevo.activity.EditLogo
import com.jalnomex.receiptcatcherevo.activity.Home_Activity
import com.jalnomex.receiptcatcherevo.databinding.FragmentExportFragmentBinding
import com.jalnomex.receiptcatcherevo.fragment.BaseFragment
import com.jalnomex.receiptcatcherevo.modal.BaseModel
import com.jalnomex.receiptcatcherevo.modal.ExportModel
import com.google.android.material.tabs.TabLayout

import de.siegmar.fastcsv.writer.CsvWriter

import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Base64
import java.util.Calendar
import java.util.Collections
import java.util.Currency
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Also serves as the item listener for the four spinners in the advanced-filter dialog; see
 * onItemSelected.
 */
class Export_fragment : BaseFragment(), AdapterView.OnItemSelectedListener {

    lateinit var filter: LinearLayout
    lateinit var spin_type_1: Spinner
    lateinit var spin_type_2: Spinner
    lateinit var spin_cate: Spinner
    lateinit var spin_vendor: Spinner
    lateinit var start_date_filter: TextView
    lateinit var end_date_filter: TextView

    lateinit var tv_filter_submit: TextView
    lateinit var adapter: Export_adapter
    lateinit var layoutManager: RecyclerView.LayoutManager
    internal lateinit var exportList: MutableList<ExportModel>
    lateinit var recyclerView: RecyclerView
    lateinit var tv_nodata: TextView
    var editLogo: TextView? = null
    /**
     * Grouping sent to the server, set from the tab position in tabClick: year, month, type,
     * type2, category or vendor.
     */
    var field = "year"
    lateinit var binding: FragmentExportFragmentBinding
    var first: Boolean = false
    /**
     * Range in Utility.getDevelopmentDateFormat, written only by checkValue when both ends are
     * valid. year() and PDFandCSV send it only when both ends are non-empty.
     */
    var sDate = ""
    var eDate = ""
    /**
     * Advanced-filter choices read from the spinners; an empty string means no filter on that
     * field.
     */
    var str_vendor = ""
    var str_category = ""
    var str_type = ""
    var str_type_2 = ""
    lateinit var dialogView: View
    /**
     * "1" shows tax or tip in the PDF and "2" hides it, taken from the session switches read in
     * PDFandCSV.
     */
    var switchtax = ""
    var switchtip = ""
    /**
     * Distinct values collected by setcateParser for the four spinners; dialog_advance_filter
     * sorts them and adds a placeholder at the front.
     */
    var type_list: MutableList<String> = ArrayList()
    var type_list2: MutableList<String> = ArrayList()
    var vendor_list: MutableList<String> = ArrayList()
    var cate_list: MutableList<String> = ArrayList()
    /**
     * Passed on to Advance_filter_list_activity along with the filter choices.
     */
    var deviceid = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_export_fragment,
            container,
            false
        )
        val root = binding.root
        // Camera_frament sets this flag true, so it records which of the two screens created its
        // view last.
        Home_Activity.flag_digrad = false
        Advance_filter_list_activity.showExportButton = true
        // Tab positions 0 to 5 match the branches in tabClick.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Year"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Month"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Type1"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Type2"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Category"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Vendor"))
        // Must exist before Export_adapter is built from it below.
        exportList = ArrayList()
        root.findViewById<LinearLayout>(R.id.frag_main_layout).setOnClickListener { }
        recyclerView = root.findViewById(R.id.rv_report)
        tv_nodata = root.findViewById(R.id.tv_nodata)
        editLogo = root.findViewById(R.id.editLogo)
        filter = root.findViewById(R.id.filter)

        layoutManager = LinearLayoutManager(mAct, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        adapter = Export_adapter(mContext!!, exportList)
        recyclerView.adapter = adapter
        // The first tab is selected before the listener is attached, so no load starts here; the
        // first load is the year() call further down.
        binding.tabLayout.getTabAt(0)?.select()
        binding.startDate.hint = "Start Year"
        binding.endDate.hint = "End Year"
        // setcateParser only adds to these lists, so they are emptied each time the view is
        // created, before getcate fills them again.
        cate_list.clear()
        vendor_list.clear()
        type_list.clear()
        type_list2.clear()
        deviceid = Settings.Secure.getString(mAct?.contentResolver, Settings.Secure.ANDROID_ID)
        Log.d("aaaasdf", deviceid)

        getcate()
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabClick(tab?.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tabClick(tab?.position)
            }
        })
        binding.cancelS.visibility = View.GONE
        binding.cancelE.visibility = View.GONE
        binding.startDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startClick()
            }
        })
        binding.endDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                endClick()
            }
        })
        // Clearing one end drops the range. When the other end was set, the list reloads without
        // the range, since year() sends dates only when both ends are set.
        binding.cancelS.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sDate = ""
                binding.startDate.setText("")
                if (eDate.isNotEmpty())
                    year()
                binding.cancelS.visibility = View.GONE
            }

        })
        binding.cancelE.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                eDate = ""
                binding.endDate.setText("")
                if (sDate.isNotEmpty())
                    year()
                binding.cancelE.visibility = View.GONE
            }

        })

        editLogo?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(mAct, EditLogo::class.java))
            }
        })
        year()

        // The dialog and its view are built once here, and each tap on filter reuses them through
        // dialog_advance_filter.
        val builder = AlertDialog.Builder(mAct)
        val inflater = mAct?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dialogView = inflater.inflate(R.layout.dialog_advance_filter, null)
        builder.setCancelable(true)
        builder.setView(dialogView)
        val dialog = builder.create()

        filter.setClickable(true)

        spin_type_1 = dialogView.findViewById(R.id.spin_type_1)
        spin_type_2 = dialogView.findViewById(R.id.spin_type_2)
        spin_cate = dialogView.findViewById(R.id.spin_cate)
        spin_vendor = dialogView.findViewById(R.id.spin_vendor)

        start_date_filter = dialogView.findViewById(R.id.start_date_filter)
        end_date_filter = dialogView.findViewById(R.id.end_date_filter)
        filter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog_advance_filter(dialog)
            }

        })
        // Deleting the saved positions makes the filter dialog start on its placeholders for each
        // new view.
        SharedPreferenceUtility.getInstance().delete("type1")
        SharedPreferenceUtility.getInstance().delete("type2")
        SharedPreferenceUtility.getInstance().delete("type3")
        SharedPreferenceUtility.getInstance().delete("type4")
        return root
    }

    /**
     * Each resume sends the value from Utility.currencySymbol to the server as user_currency. The !!
     * throws if the fragment has no activity at that point.
     */
    override fun onResume() {
        val storedSymbol: String? = MyApplication.getInstance().getSessionManager()
            .getPreferences(SessionKeys.CURRENCY_SYMBOL)
        val symbol = activity?.let { Utility.currencySymbol(it) }

        if (storedSymbol != "" && storedSymbol != null) {
            currencySymbol(symbol!!)
        } else {
            val currency = Currency.getInstance(resources.configuration.locale)
            currency.symbol
            currencySymbol(symbol!!)
        }
        super.onResume()
    }

    /**
     * Sets field from the tab position and reloads. A complete date range is kept across tabs,
     * while a half-filled one is cleared along with its cancel icons. A position outside 0 to 5
     * leaves field as it was but still reloads, and reselecting the current tab also reloads.
     */
    fun tabClick(position: Int?) {
        if (position == 0) {
            field = "year"
            if (binding.startDate.text.isEmpty() || binding.endDate.text.isEmpty()) {
                binding.startDate.setText("")
                binding.endDate.setText("")
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Start Year"
            binding.endDate.hint = "End Year"

        }
        if (position == 1) {
            field = "month"
            if (binding.startDate.text.isEmpty() || binding.endDate.text.isEmpty()) {
                binding.startDate.setText("")
                binding.endDate.setText("")
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Month from"
            binding.endDate.hint = "Month to"

        }
        if (position == 2) {
            field = "type"
            if (binding.startDate.text.isEmpty() || binding.endDate.text.isEmpty()) {
                binding.startDate.setText("")
                binding.endDate.setText("")
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Start Date"
            binding.endDate.hint = "End Date"
        }
        if (position == 3) {
            field = "type2"
            if (binding.startDate.text.isEmpty() || binding.endDate.text.isEmpty()) {
                binding.startDate.setText("")
                binding.endDate.setText("")
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Start Date"
            binding.endDate.hint = "End Date"
        }
        if (position == 4) {
            field = "category"
            if (binding.startDate.text.isEmpty() || binding.endDate.text.isEmpty()) {
                binding.startDate.setText("")
                binding.endDate.setText("")
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Start Date"
            binding.endDate.hint = "End Date"
        }
        if (position == 5) {
            field = "vendor"
            if (binding.startDate.text.isEmpty() || binding.endDate.text.isEmpty()) {
                binding.startDate.setText("")
                binding.endDate.setText("")
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Start Date"
            binding.endDate.hint = "End Date"
        }
        year()
    }

    /**
     * Offline, it shows a toast and sends nothing. Online, it posts field with the range only when
     * both ends are set; with only a start date chosen, sdate and edate are both sent empty.
     */
    fun year() {
        if (!Utility.isNetworkAvailable()) {
            Toast.makeText(mAct!!, "No Internet Connection", Toast.LENGTH_SHORT).show()
        } else {
            val pg = Utills.showDialog(
                mContext!!, resources.getString(R.string.please_wait)
            )
            pg.show()

            var sDate1 = ""
            var eDate1 = ""
            if (eDate.isNotEmpty() && sDate.isNotEmpty()) {
                sDate1 = sDate
                eDate1 = eDate
            }

            val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
            val call = apiInterface.exportreceipt(
                ApiClient.createbuilder(

                    arrayOf<String>(
                        "user_id",
                        "field",
                        "sdate",
                        "edate"
                    ), arrayOf<String>(
                        SessionManager(mAct).getPreferences(SessionKeys.USER_ID),

                        field,
                        sDate1,
                        eDate1
                    )
                ).build()
            )
            call.enqueue(object : Callback<ResponseBody> {

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    pg.dismiss()
                    try {
                        if (response.body() != null) {
                            val responsestring = response.body()!!.string()
                            // A reply that is literally "null" is ignored, leaving the rows
                            // already shown.
                            if (responsestring != "null") {
                                Log.e("responsestring", responsestring)
                                getyear_parse(responsestring)
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    pg.dismiss()

                    Toast.makeText(mAct, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT)
                        .show()

                }

            })

        }
    }

    /**
     * Empties the list and refreshes the adapter first, so old rows disappear whatever the reply
     * holds. Success builds one ExportModel per group; otherwise the no-data text replaces the
     * list. A reply without "message" throws before the status check, leaving the list empty and
     * the views as they were.
     */
    private fun getyear_parse(responsestring: String) {
        exportList.clear()
        adapter.notifyDataSetChanged()
        try {
            val jsonObject = JSONObject(responsestring)
            val message = jsonObject.getString("message")
            if ((jsonObject.optInt("dataflow") == 1)&&(jsonObject.optInt("status") == 1)) {

                tv_nodata.visibility = View.GONE

                val responseArray = jsonObject.getJSONArray("response")
                val trial_period = jsonObject.optInt("trial_period")
                val subscription_status = jsonObject.optInt("subscription_status")

                for (i in 0 until responseArray.length()) {
                    val responsesJson = responseArray.getJSONObject(i)
                    val date = responsesJson.getString("group")
                    // optJSONArray gives null when a group lacks the key, and that null is stored
                    // in the model.
                    val jsonArray = responsesJson.optJSONArray("receipt")
                    val imagesArray = responsesJson.optJSONArray("image")
                    val exportModel = ExportModel()
                    exportModel.setName(date)
                    // The trial and subscription values are read once from the top level and
                    // copied into every group.
                    exportModel.setTrial_period(trial_period)
                    exportModel.setSubscription_status(subscription_status)
                    exportModel.setJsonArray(jsonArray)
                    exportModel.setImagesArray(imagesArray)
                    exportList.add(exportModel)
                }

                tv_nodata.visibility = View.GONE
                binding.rvReport.visibility = View.VISIBLE

            } else {
                tv_nodata.visibility = View.VISIBLE
                binding.rvReport.visibility = View.GONE
            }
            adapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true below Android 6. From Android 6 on, it requests CAMERA when missing and both
     * storage permissions when write access is missing, and returns false if anything was
     * requested.
     */
    fun grantPermission(requestcode: Int): Boolean {
        val permissionsNeeded = java.util.ArrayList<String>()

        var granted = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (PermissionChecker.checkSelfPermission(
                    mContext!!, Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            )
                permissionsNeeded.add(Manifest.permission.CAMERA)

            if (PermissionChecker.checkSelfPermission(
                    mContext!!, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(mAct!!, permissionsNeeded.toTypedArray(), requestcode)
                granted = false
            }

        }

        return granted
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e("requestCode", requestCode.toString())

        if (requestCode == 251) {
            var allPermissionGranted = false
            if (grantResults.size > 0) {
                for (permission in grantResults) {
                    allPermissionGranted = permission == PackageManager.PERMISSION_GRANTED
                }
            }

        }

        if (requestCode == 252) {
            var allPermissionGranted = false
            if (grantResults.size > 0) {
                for (permission in grantResults) {
                    allPermissionGranted = permission == PackageManager.PERMISSION_GRANTED

                }
            }
        }
    }

    /**
     * Opens a picker at the current start date, or at today when it is blank. The chosen day is
     * formatted and passed to checkValue as side 0, together with the end text as it was when the
     * picker opened.
     */
    private fun startClick() {
        val sDate = binding.startDate.text.toString().trim()
        val eDate = binding.endDate.text.toString().trim()
        val now = Calendar.getInstance()
        if (sDate.isNotEmpty())
            now.time = Utility.getUserDateFormat().parse(sDate)

        val year = now[Calendar.YEAR]
        val month = now[Calendar.MONTH]
        val day = now[Calendar.DAY_OF_MONTH]
        val picker = DatePickerDialog(mAct!!, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = 0
                // Kotlin's indexed set calls Calendar.set(year, month, day, 0, 0, 0); with the
                // milliseconds zeroed first, the result is exactly midnight.
                calendar[year, month, day, 0, 0] = 0

                val userDateFormat = Utility.getUserDateFormat()
                val dates = userDateFormat.format(calendar.time)

                checkValue(dates, eDate, 0)
            }
        }, year, month, day)
        picker.setTitle("Select date")
        picker.show()
    }

    /**
     * Mirror of startClick for the end date, passing side 1.
     */
    private fun endClick() {
        val sDate = binding.startDate.text.toString().trim()
        val eDate = binding.endDate.text.toString().trim()
        val now = Calendar.getInstance()
        if (eDate.isNotEmpty())
            now.time = Utility.getUserDateFormat().parse(eDate)
        val year = now[Calendar.YEAR]
        val month = now[Calendar.MONTH]
        val day = now[Calendar.DAY_OF_MONTH]
        val picker = DatePickerDialog(mAct!!, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = 0
                calendar[year, month, day, 0, 0] = 0

                val userDateFormat = Utility.getUserDateFormat()
                val dates = userDateFormat.format(calendar.time)

                checkValue(sDate, dates, 1)
            }
        }, year, month, day)
        picker.setTitle("Select date")
        picker.show()
    }

    /**
     * With both ends present, the pair is accepted only when the start is not after the end; after
     * is strict, so equal days pass. Accepting shows both texts, stores both in development format
     * in sDate and eDate, and reloads; rejecting shows a toast and changes nothing. With one end
     * only, that side's text is set and nothing reloads, so choosing just a start leaves the list
     * unfiltered.
     */
    private fun checkValue(sDate: String, eDate: String, changedSide: Int) {
        if (sDate.isNotEmpty() && eDate.isNotEmpty()) {
            val simpleDateFormat = Utility.getUserDateFormat()
            val startDate = simpleDateFormat.parse(sDate)
            val endDate = simpleDateFormat.parse(eDate)
            if (startDate.after(endDate)) {
                Toast.makeText(mAct, "Start date can not be greater than end date",
                        Toast.LENGTH_SHORT
                ).show()

            } else {
                val daySimpleDateFormat = Utility.getDevelopmentDateFormat()
                this.eDate = daySimpleDateFormat.format(endDate)
                this.sDate = daySimpleDateFormat.format(startDate)
                binding.startDate.setText(sDate)
                binding.endDate.setText(eDate)
                year()
            }
        } else {
            if (changedSide == 0)
                binding.startDate.setText(sDate)
            else
                binding.endDate.setText(eDate)
        }
        // Each cancel icon shows only while its field has text.
        if (binding.startDate.text.isEmpty())
            binding.cancelS.visibility = View.GONE
        else
            binding.cancelS.visibility = View.VISIBLE

        if (binding.endDate.text.isEmpty())
            binding.cancelE.visibility = View.GONE
        else
            binding.cancelE.visibility = View.VISIBLE

    }

    /**
     * True when the text parses as a JSON object or as a JSON array: "{}" and "[1]" pass, while
     * "abc" fails.
     */
    fun isJSONValid(test: String?): Boolean {
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }
        }
        return true
    }

    /**
     * Asks the server to build a PDF for one group using the stored layout, header and currency
     * settings, then acts on isShareandCreate. 1 opens the link in a PDF viewer chooser, 2 shares
     * it as text, and 3 writes that group's CSV with createCSV and shares the file with the link.
     * For 3, position must index exportList.
     */
    fun PDFandCSV(groupName: String, isShareandCreate: Int, position: Int, fallbackSymbol: String) {
        var sDate1 = ""
        var eDate1 = ""
        if (eDate.isNotEmpty() && sDate.isNotEmpty()) {
            sDate1 = sDate
            eDate1 = eDate
        } else {
            sDate1 = ""
            eDate1 = ""
        }

        // The progress dialog is dismissed in both callbacks.
        val dialog = Utills.showDialog(mAct!!, "Generating PDF...")
        dialog.show()
        val page_size = MyApplication.getInstance().getSessionManager()
            .getPreferences(SessionKeys.PAGE_SIZE)
        val coulom = MyApplication.getInstance().getSessionManager()
            .getPreferences(SessionKeys.COLOUM)
        val orintation = MyApplication.getInstance().getSessionManager()
            .getPreferences(SessionKeys.ORIENTATION)

        val currency_symbol_position = MyApplication.getInstance().getSessionManager()
            .getPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION)
        Log.e("fdhfjd", currency_symbol_position)
        val receipt_order = MyApplication.getInstance().getSessionManager()
            .getPreferences(SessionKeys.RECEIPT_ORDER)

        var currency_sumbol = MyApplication.getInstance().getSessionManager()
            .getPreferences(SessionKeys.CURRENCY_SYMBOL)

        val name = MyApplication.getInstance().getSessionManager()
            .getPreferences(SessionKeys.NAME)
        val company_name = MyApplication.getInstance().getSessionManager()
            .getPreferences(SessionKeys.COMPANY_NAME)
        val contact = MyApplication.getInstance().getSessionManager()
            .getPreferences(SessionKeys.CONTACT)
        val appendLogo = MyApplication.getInstance().getSessionManager()
            .getPreferences(SessionKeys.APPEND_LOGO)
        // With no stored symbol, the locale is set from the device country code and the fallbackSymbol
        // argument is used as the symbol. The !! throws if the country code is null while an
        // activity is attached.
        if (currency_sumbol.isNullOrEmpty()) {
            val deviceCountryCode = activity?.let { Utility.getDeviceCountryCode(it) }
            if (activity != null) {
                val locale = Locale("en", deviceCountryCode!!.toUpperCase())
                Utility.setLocale(locale, activity!!)
            }
            val currency = Currency.getInstance(resources.configuration.locale)
            currency.symbol
            currency_sumbol = fallbackSymbol
        }
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)

        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) TODO("VERSION.SDK_INT < O")
        // The group name is sent Base64-encoded: "Jan" goes as "SmFu".
        val grop_brobase64 = Base64.getEncoder().encodeToString(groupName.toByteArray())

        val encode_brobase64: String

        // Each boolean switch becomes "1" when on and "2" when off.
        switchtax = if (MyApplication.getInstance().getSessionManager()
                .getPreferencesBoolean(SessionKeys.SWITCH_TAX)
        )
            "1"
        else
            "2"
        switchtip = if (MyApplication.getInstance().getSessionManager()
                .getPreferencesBoolean(SessionKeys.SWITCH_TIP)
        )
            "1"
        else
            "2"
        // The symbol is sent twice: raw as currency_symbol, and HTML-escaped then Base64-encoded
        // as encode_symbol. For example, "&" is escaped to "&amp;" before encoding.
        val htmlEncode = TextUtils.htmlEncode(currency_sumbol)
        encode_brobase64 = Base64.getEncoder().encodeToString(htmlEncode.toByteArray())

        // Keys and values pair by position, so a new key needs its value at the same index; here
        // tip_show takes switchtip and tax_show takes switchtax.
        val call = apiInterface.getReceiptForFilteredData(
                ApiClient.createbuilder(

                        arrayOf<String>(
                                "user_id",
                                "field",
                                "column",
                                "orientation",
                                "group",
                                "currency_symbol",
                                "currency_symbol_position",
                                "name",
                                "contact",
                                "company_name",
                                "page_size",
                                "append_logo",
                                "receipt_order",
                                "sdate",
                                "edate",
                                "encode_symbol",
                                "tip_show",
                                "tax_show"
                        ), arrayOf<String>(
                        SessionManager(mAct!!).getPreferences(SessionKeys.USER_ID),

                        field,
                        coulom,
                        orintation,
                        grop_brobase64,
                        currency_sumbol,
                        currency_symbol_position,

                        name,
                        contact,
                        company_name,
                        page_size,
                        appendLogo,
                        receipt_order,
                        sDate1,
                        eDate1,
                        encode_brobase64, switchtip, switchtax
                )
                ).build()
        )
        Log.e("dfkjhdkjfhdskjfh", currency_sumbol)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                dialog.dismiss()

                Toast.makeText(mAct, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()

            }

            override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
            ) {
                dialog.dismiss()
                try {
                    if (response.body() != null) {
                        val responsePdf = response.body()!!.string()
                        if (responsePdf != "null") {
                            val jsonObject = JSONObject(responsePdf)
                            // When status and dataflow are both 1, the reply's "response" is the
                            // PDF's URL; otherwise the server's message is shown.
                            if (jsonObject.getInt("status") == 1 && jsonObject.getInt("dataflow") == 1) {
                                val pdfurl = jsonObject.getString("response")
                                if (isShareandCreate == 1) {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(
                                            Uri.parse(jsonObject.getString("response")),
                                            "application/pdf"
                                    )
                                    // FLAG_ACTIVITY_NO_HISTORY keeps the viewer off the back stack
                                    // once the user leaves it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                    val chooser = Intent.createChooser(intent, "Open PDF")
                                    context?.startActivity(chooser)

                                } else if (isShareandCreate == 2) {
                                    sharePDF(pdfurl)
                                } else if (isShareandCreate == 3) {
                                    // Status 1 asks createCSV only for the file, without opening
                                    // or sharing it; shareBoth sends nothing if the file comes
                                    // back null.
                                    shareBoth(pdfurl, createCSV(position, groupName, 1))
                                }

                            } else {
                                Toast.makeText(
                                        activity,
                                        jsonObject.getString("message"),
                                        Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    }

                } catch (e: Exception) {
                }
            }

        })

    }

    /**
     * Writes one group's receipts to ReceiptCatcherDocs/Download/<monthName>.csv under external
     * storage: a header row, then one row per receipt in the order of the group's array. Returns
     * null when permission is not yet granted (after requesting it under 251) or when the group
     * has no receipts, since file is assigned only while the last row is written. status 2 then
     * opens the file, 3 shares it, and other values only return it.
     */
    fun createCSV(position: Int, monthName: String, status: Int): File? {

        var file: File? = null
        // The cast needs a FragmentActivity context holding a fragment tagged "Export_fragment",
        // or it throws.
        val exportFragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag("Export_fragment")
        if ((exportFragment as Export_fragment).grantPermission(251)) {
            val r_file = File(Environment.getExternalStorageDirectory().toString() + "/ReceiptCatcherDocs/Download/")
            var filepath = ""

            filepath = Environment.getExternalStorageDirectory().toString() + "/ReceiptCatcherDocs/Download/" + monthName + ".csv"
            if (!r_file.exists()) {
                r_file.mkdirs()
            }
            val csvfile = File(filepath)
            if (!csvfile.exists()) {
                // Creates the file only if it is missing; an existing file of the same name is
                // reused.
                csvfile.createNewFile()
            }
            try {
                val jsonArray = exportList[position].jsonArray
                Log.e("jsonArray", jsonArray.toString())
                // use closes the writer, and with it the file, when the block ends, even if
                // writing throws.
                CsvWriter().append(File(filepath), StandardCharsets.UTF_8).use { csvWriter ->

                    csvWriter.appendField("Date")
                    csvWriter.appendField("Type")
                    csvWriter.appendField("Type2")
                    csvWriter.appendField("Category")
                    csvWriter.appendField("Vendor")
                    csvWriter.appendField("Tip")
                    csvWriter.appendField("Tax")
                    csvWriter.appendField("Total")
                    csvWriter.appendField("Notes")
                    csvWriter.appendLine()
                    for (k in 0 until jsonArray.length()) {
                        val date = jsonArray.getJSONObject(k).getString("date")
                        val type = jsonArray.getJSONObject(k).getString("type")
                        val type2 = jsonArray.getJSONObject(k).getString("type2")
                        val category = jsonArray.getJSONObject(k).getString("category")
                        val vendor = jsonArray.getJSONObject(k).getString("vendor")
                        val tip = jsonArray.getJSONObject(k).getString("tip")
                        val tax = jsonArray.getJSONObject(k).getString("tax")
                        val total = jsonArray.getJSONObject(k).getString("total")
                        val note =  jsonArray.getJSONObject(k).getString("note")

                        Log.e("date", date.toString())

                        csvWriter.appendField(date)
                        csvWriter.appendField(type)
                        csvWriter.appendField(type2)
                        csvWriter.appendField(category)
                        csvWriter.appendField(vendor.toString())
                        csvWriter.appendField(tip)
                        csvWriter.appendField(tax)
                        csvWriter.appendField(total)
                        csvWriter.appendField(note)

                        csvWriter.appendLine()
                        // After the last row, the line is ended, the file is scanned so other apps
                        // can see it, and the follow-up for status 2 or 3 runs.
                        if (k == jsonArray.length() - 1) {
                            csvWriter.endLine()
                            // MediaScannerConnection indexes the new file so media and file
                            // browsers list it.
                            MediaScannerConnection.scanFile(getContext(), arrayOf<String>(filepath), null) { _, _ -> }

                            file = File(filepath)
                            if (status == 2) {
                                Log.e("dfkdlsfdsfds", "" + file)
                                // The file is opened only when the package checked here is
                                // installed; otherwise that package's store listing is opened
                                // instead.
                                if (appInstalledOrNot("com.microsoft.office.excel")) {
                                    openCSV(file)
                                } else {
                                    // Excel is not installed, open its store page
                                    val appPackageName = "com.microsoft.office.excel"
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                                }
                            }

                            if (status == 3) {
                                Log.e("fileeeee", file.toString())
                                shareCSV(file!!)
                            }
                        }
                    }

                }

            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return file
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    private fun appInstalledOrNot(packageName: String): Boolean {
        val pm = activity!!.packageManager
        var app_installed: Boolean
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }

    fun shareCSV(file: File) {
        ShareCompat.IntentBuilder.from(activity)
                .setType("*/*")
                .setChooserTitle("Share")
                .setSubject("Expenses")
                .setText("Please see my expenses as attached\n\n")
                .setStream(FileProvider.getUriForFile(mAct!!, mAct!!.applicationContext.packageName + ".provider", file))
                .startChooser()
    }

    /**
     * Shares only the link, as plain text; no file is attached.
     */
    fun sharePDF(pdfUrl: String) {
        ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setChooserTitle("Share")
                .setSubject("Expenses")
                .setText("Please see my expenses as attached\n\n" + pdfUrl)
                .startChooser()
    }

    /**
     * A null file shares nothing, not even the link.
     */
    fun shareBoth(pdfUrl: String, file: File?) {
        if (file != null) {
            ShareCompat.IntentBuilder.from(activity)
                    .setType("*/*")
                    .setText("Please see my expenses as attached\n\n$pdfUrl")
                    .setSubject("Expenses")
                    .setChooserTitle("Share")
                    .setStream(FileProvider.getUriForFile(mAct!!, mAct!!.applicationContext.packageName + ".provider", file))
                    .startChooser()
        }
    }

    /**
     * Opens the CSV in a viewer that gets read and write access to the content URI; when no app
     * handles text/csv, a toast is shown.
     */
    fun openCSV(file: File?) {
        if (file != null) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            intent.setDataAndType(
                    FileProvider.getUriForFile(
                            mAct!!,
                            mAct!!.getApplicationContext().getPackageName() + ".provider",
                            file
                    ), "text/csv"
            )
            try {
                mAct!!.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(mAct, "No handler for this type of file.", Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Prepares the shared dialog each time it opens: clears the choices, rebuilds the spinner
     * lists, hides the cancel icons, sets the listeners, restores saved positions and shows it.
     * setOnClickListener replaces the previous listener, so reopening does not stack handlers.
     */
    fun dialog_advance_filter(dialog: AlertDialog) {
        var cancel_date1: ImageView = dialogView.findViewById(R.id.cancel_date1)
        var cancel_date2: ImageView = dialogView.findViewById(R.id.cancel_date2)
        var cancel_type1: ImageView = dialogView.findViewById(R.id.cancel_type1)
        var cancel_type2: ImageView = dialogView.findViewById(R.id.cancel_type2)
        var cancel_cat: ImageView = dialogView.findViewById(R.id.cancel_cat)
        var cancel_ven: ImageView = dialogView.findViewById(R.id.cancel_ven)

        var tv_filter_reset: TextView = dialogView.findViewById(R.id.tv_filtre_reset)
        tv_filter_submit = dialogView.findViewById(R.id.tv_filter_submit)
        var filtercancel: ImageView = dialogView.findViewById(R.id.filtercancel)

        // Choices start empty and are refilled through onItemSelected when the spinners report
        // their selections.
        str_vendor = ""
        str_category = ""
        str_type = ""
        str_type_2 = ""

        cancel_date1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                start_date_filter.setText("")
                cancel_date1.visibility = View.GONE

            }

        })

        cancel_date2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                end_date_filter.setText("")
                cancel_date2.visibility = View.GONE
            }

        })

        cancel_type1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                spin_type_1.setSelection(0)
            }

        })

        cancel_type2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                spin_type_2.setSelection(0)
            }

        })

        cancel_cat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                spin_cate.setSelection(0)
            }

        })
        cancel_ven.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                spin_vendor.setSelection(0)
            }

        })

        first = false

        // Drop the placeholder added by an earlier opening before sorting
        type_list.remove("Select Type1")
        // Case-insensitive order puts "apple" before "Banana"; the placeholder is put back at
        // position 0 afterwards.
        Collections.sort(type_list, String.CASE_INSENSITIVE_ORDER)
        type_list.add(0, "Select Type1")
        var dataAdapter: CustomSpinerAdapter = CustomSpinerAdapter(mAct, type_list)
        spin_type_1.adapter = dataAdapter
        spin_type_1.setOnItemSelectedListener(this)

        type_list2.remove("Select Type2")
        Collections.sort(type_list2, String.CASE_INSENSITIVE_ORDER)
        type_list2.add(0, "Select Type2")
        var dataAdapter2: CustomSpinerAdapter = CustomSpinerAdapter(mAct, type_list2)
        spin_type_2.adapter = dataAdapter2
        spin_type_2.setOnItemSelectedListener(this)

        cate_list.remove("Select Category")
        Collections.sort(cate_list, String.CASE_INSENSITIVE_ORDER)
        cate_list.add(0, "Select Category")
        var dataAdapter3: CustomSpinerAdapter = CustomSpinerAdapter(mAct, cate_list)
        spin_cate.adapter = dataAdapter3
        spin_cate.setOnItemSelectedListener(this)

        vendor_list.remove("Select Vendor")
        Collections.sort(vendor_list, String.CASE_INSENSITIVE_ORDER)
        vendor_list.add(0, "Select Vendor")
        var dataAdapter4: CustomSpinerAdapter = CustomSpinerAdapter(mAct, vendor_list)
        spin_vendor.adapter = dataAdapter4
        spin_vendor.setOnItemSelectedListener(this)

        cancel_date1.visibility = View.GONE
        cancel_date2.visibility = View.GONE
        cancel_type1.visibility = View.GONE
        cancel_type2.visibility = View.GONE
        cancel_cat.visibility = View.GONE
        cancel_ven.visibility = View.GONE

        Calendar.getInstance()

        // These two pickers start at today and do not compare start with end; the submit handler
        // uses the dates only when both are set.
        start_date_filter.setOnClickListener((object : View.OnClickListener {
            override fun onClick(v: View?) {
                val calendar = Calendar.getInstance()
                var dpd = DatePickerDialog(
                        mAct as Context, DatePickerDialog.OnDateSetListener { view, mYear1, mMonth1, mDay1 ->

                    start_date_filter.setText(Utility.getUserDateFormat().format(calendar.apply { set(mYear1, mMonth1, mDay1) }.time))
                    cancel_date1.visibility = View.VISIBLE

                }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
                )
                dpd.show()

            }
        }))
        end_date_filter.setOnClickListener((object : View.OnClickListener {
            override fun onClick(v: View?) {
                val calendar = Calendar.getInstance()
                var dpd = DatePickerDialog(
                        (mAct as Context), DatePickerDialog.OnDateSetListener { view, mYear1, mMonth1, mDay1 ->

                    end_date_filter.setText(Utility.getUserDateFormat().format(calendar.apply { set(mYear1, mMonth1, mDay1) }.time))
                    cancel_date2.visibility = View.VISIBLE

                }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
                )
                dpd.show()

            }
        }))

        tv_filter_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var end_date1 = end_date_filter.text.toString().trim()
                var start_date1 = start_date_filter.text.toString().trim()
                var str_start_date1 = ""
                var str_end_date1 = ""

                // Opens the results only when there is a full date range or at least one spinner
                // choice; otherwise the tap just closes the dialog. A start date alone with no
                // spinner choice closes it and opens nothing.
                if ((start_date1.isNotEmpty() && end_date1.isNotEmpty()) || str_category.isNotEmpty() || str_vendor.isNotEmpty() || str_type.isNotEmpty() || str_type_2.isNotEmpty()) {
                    if (start_date1.isNotEmpty() && end_date1.isNotEmpty()) {
                        val simpleDateFormat = Utility.getUserDateFormat()
                        val daySimpleDateFormat = Utility.getDevelopmentDateFormat()
                        // The range is passed in development format, converted from the displayed
                        // user format.
                        end_date1 = daySimpleDateFormat.format(simpleDateFormat.parse(end_date1))
                        start_date1 = daySimpleDateFormat.format(simpleDateFormat.parse(start_date1))
                    }
                    if (start_date1 != "" && end_date1 != "") {
                        str_end_date1 = end_date1
                        str_start_date1 = start_date1

                    } else {
                        str_end_date1 = ""
                        str_start_date1 = ""

                    }
                    Log.d("str_end_date1",str_end_date1)
                    Log.d("str_start_date1",str_start_date1)

                    Log.d("str_start_date1",str_category+"TTTT")
                    Log.d("str_start_date1",str_vendor+"TTTT")
                    Log.d("str_start_date1",str_type+"TTTT")
                    Log.d("str_start_date1",str_type_2+"TTTT")

                    val intent = Intent(mAct, Advance_filter_list_activity::class.java)
                    intent.putExtra("deviceid", deviceid)
                    intent.putExtra("str_category", str_category)
                    intent.putExtra("str_vendor", str_vendor)
                    intent.putExtra("str_type", str_type)
                    intent.putExtra("str_type_2", str_type_2)
                    intent.putExtra("field", field)
                    intent.putExtra("isFilter", true)
                    intent.putExtra("str_start_date", str_start_date1)
                    intent.putExtra("str_end_date", str_end_date1)
                    intent.putExtra("str_start_month", "")
                    intent.putExtra("str_start_year", "")
                    intent.putExtra("str_end_month", "")
                    intent.putExtra("str_end_year", "")
                    // Spinner positions are saved so the next opening restores them; reset and a
                    // new view delete them.
                    SharedPreferenceUtility.getInstance().save("type1", spin_type_1.getSelectedItemPosition().toString());
                    SharedPreferenceUtility.getInstance().save("type2", spin_type_2.getSelectedItemPosition().toString());
                    SharedPreferenceUtility.getInstance().save("type3", spin_cate.getSelectedItemPosition().toString());
                    SharedPreferenceUtility.getInstance().save("type4", spin_vendor.getSelectedItemPosition().toString());
                    // The dialog stays open behind the started activity.
                    mAct?.startActivity(intent)
                } else {
                    dialog.dismiss()
                }

            }
        })
        filtercancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        tv_filter_reset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                spin_type_1.setSelection(0)
                spin_type_2.setSelection(0)
                spin_cate.setSelection(0)
                spin_vendor.setSelection(0)
                start_date_filter.setText("")
                end_date_filter.setText("")
                cancel_date1.visibility = View.GONE
                cancel_date2.visibility = View.GONE
                cancel_type1.visibility = View.GONE
                cancel_type2.visibility = View.GONE
                cancel_cat.visibility = View.GONE
                cancel_ven.visibility = View.GONE

                SharedPreferenceUtility.getInstance().delete("type1")
                SharedPreferenceUtility.getInstance().delete("type2")
                SharedPreferenceUtility.getInstance().delete("type3")
                SharedPreferenceUtility.getInstance().delete("type4")
            }
        })
        // The default "0" selects the placeholder; a stored position is applied to the freshly
        // sorted list.
        if (SharedPreferenceUtility.getInstance().get("type1", "0") != null) {
            var type1: String

            type1 = SharedPreferenceUtility.getInstance().get("type1", "0") as String
            var selectionPos=Integer.parseInt(type1)
            spin_type_1.setSelection(selectionPos)
        }

        if (SharedPreferenceUtility.getInstance().get("type2", "0") != null) {
            var type2: String
            type2 = SharedPreferenceUtility.getInstance().get("type2", "0") as String
            var selectionPos=Integer.parseInt(type2)
            spin_type_2.setSelection(selectionPos)
        }

        if (SharedPreferenceUtility.getInstance().get("type3", "0") != null) {
            var type3: String
            type3 = SharedPreferenceUtility.getInstance().get("type3", "0") as String
            var selectionPos=Integer.parseInt(type3)
            spin_cate.setSelection(selectionPos)
        }

        if (SharedPreferenceUtility.getInstance().get("type4", "0") != null) {
            var type4: String
            type4 = SharedPreferenceUtility.getInstance().get("type4", "0") as String

            var selectionPos=Integer.parseInt(type4)

            spin_vendor.setSelection(selectionPos)
        }

        dialog.show()
    }

    /**
     * Reads all four spinners whichever one changed, so the choices always match what is shown. A
     * placeholder maps to an empty choice and hides its cancel icon.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, itemView: View?, position: Int, id: Long) {

        str_category = spin_cate.getSelectedItem() as String
        str_vendor = spin_vendor.getSelectedItem() as String
        str_type = spin_type_1.getSelectedItem() as String
        str_type_2 = spin_type_2.getSelectedItem() as String

        if (spin_cate.getSelectedItem() == "Select Category") {

            str_category = ""

            dialogView.findViewById<ImageView>(R.id.cancel_cat).visibility = View.GONE

        } else {

            dialogView.findViewById<ImageView>(R.id.cancel_cat).visibility = View.VISIBLE
        }

        if (spin_vendor.getSelectedItem() == "Select Vendor") {

            str_vendor = ""

            dialogView.findViewById<ImageView>(R.id.cancel_ven).visibility = View.GONE

        } else {

            dialogView.findViewById<ImageView>(R.id.cancel_ven).visibility = View.VISIBLE
        }

        if (spin_type_1.getSelectedItem() == "Select Type1") {

            str_type = ""

            dialogView.findViewById<ImageView>(R.id.cancel_type1).visibility = View.GONE

        } else {

            dialogView.findViewById<ImageView>(R.id.cancel_type1).visibility = View.VISIBLE
        }

        if (spin_type_2.getSelectedItem() == "Select Type2") {

            str_type_2 = ""

            dialogView.findViewById<ImageView>(R.id.cancel_type2).visibility = View.GONE

        } else {

            dialogView.findViewById<ImageView>(R.id.cancel_type2).visibility = View.VISIBLE
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Requests the user's filter data; the reply fills the four spinner lists through
     * setcateParser, and a failure shows only a toast.
     */
    private fun getcate() {
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        val call = apiInterface.getfilterdata(

            ApiClient.createbuilder(

                arrayOf<String>(
                    "user_id"
                ), arrayOf<String>(
                    SessionManager(mAct).getPreferences(SessionKeys.USER_ID))
            ).build()
        )

        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.body() != null) {
                        val responsestring = response.body()!!.string()
                        if (responsestring != "null") {
                            setcateParser(responsestring)
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                Toast.makeText(mAct, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()

            }

        })

    }

    /**
     * Adds each trimmed value not yet listed, so "Food " and "Food" count once. The lists are
     * cleared only in onCreateView, so a second reply adds only new values. A missing key throws
     * JSONException, which stops the loop and keeps the values added so far.
     */
    private fun setcateParser(responsestring: String) {
        try {
            val response = JSONObject(responsestring)
            if ((response.optInt("dataflow") == 1)&&(response.optInt("status") == 1))  {
                val msg = response.getString("message")
                val jsonArray = response.getJSONArray("response")
                Log.e("exportdata", jsonArray.toString())

                for (i in 0 until jsonArray.length()) {
                    val json = jsonArray.getJSONObject(i)
                    val vendor = json.getString("vendor")
                    val category = json.getString("category")
                    val type = json.getString("type")
                    val type2 = json.getString("type2")

                    if (!vendor_list.contains(vendor.trim())) {
                        vendor_list.add(vendor.trim())

                    }
                    if (!cate_list.contains(category.trim())) {
                        cate_list.add(category.trim())

                    }
                    if (!type_list.contains(type.trim())) {
                        type_list.add(type.trim())

                    }
                    if (!type_list2.contains(type2.trim())) {
                        type_list2.add(type2.trim())

                    }

                }

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the value as user_currency and returns LiveData holding the response body, or null on
     * failure. Non-2xx responses also arrive in onResponse, with a null body.
     */
    fun currencySymbol(symbol: String): MutableLiveData<BaseModel> {
        // The LiveData is returned before the call completes; its value is set later from the
        // callback, which Retrofit runs on the main thread on Android.
        val data: MutableLiveData<BaseModel> = MutableLiveData<BaseModel>()
        val apiInterface = ApiClient.getClient().create(
            ApiInterface::class.java
        )
        val call = apiInterface.changeSettings(
            ApiClient.createbuilder(
                arrayOf(
                    "user_currency",
                    "user_id"
                ), arrayOf(
                    symbol,
                    SessionManager(activity).getPreferences(SessionKeys.USER_ID)
                )
            ).build()
        )

        call.enqueue(object : Callback<BaseModel> {
            override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                data.value = response.body()
            }

            override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                data.value = null
            }
        })
        return data
    }

}
