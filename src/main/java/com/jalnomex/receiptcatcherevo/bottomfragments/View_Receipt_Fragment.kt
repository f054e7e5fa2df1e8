/*
 * Shows the user's receipts grouped by year, month, type, type2, category or vendor, one tab per
 * grouping, optionally limited to a start and end date. Tab changes and date picks update the
 * field, sDate and eDate state, and each change ends in year(). year() posts that state to
 * exportreceipt and hands the reply to getyear_parse, which refills exportList behind the
 * RecyclerView adapter. A separate filter dialog is built once in onCreateView. Its spinners are
 * fed by getcate and setcateParser, their choices are mirrored into the str_* fields by
 * onItemSelected, and submit starts Advance_filter_list_activity with those values.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnomex.receiptcatcherevo.Adapter.CustomSpinerAdapter
import com.jalnomex.receiptcatcherevo.Adapter.View_Receipt_Adapter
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

import java.io.IOException
import java.util.Calendar
import java.util.Collections
import java.util.Currency

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Acts as the OnItemSelectedListener of all four filter spinners. onItemSelected therefore cannot
 * tell which one fired, and it rereads all of them.
 */
class View_Receipt_Fragment : BaseFragment(), AdapterView.OnItemSelectedListener {
    lateinit var binding: FragmentExportFragmentBinding
    /**
     * The grouping sent to the server as "field". tabClick keeps it in step with the selected tab,
     * and "year" matches tab 0, which is the tab selected at start.
     */
    var field = "year"
    /**
     * The range ends in Utility.developmentDateFormat, the form year() sends. checkValue sets both
     * together, and only after an order check. The cancel icons clear them one at a time. The
     * on-screen text uses the user format instead.
     */
    var sDate = ""
    var eDate = ""
    var first = false
    lateinit var recyclerView: RecyclerView
    lateinit var layoutManager: RecyclerView.LayoutManager
    lateinit var adapter: View_Receipt_Adapter
    internal lateinit var exportList: MutableList<ExportModel>
    var editLogo: TextView? = null
    lateinit var tv_nodata: TextView
    lateinit var dialogView: View
    /**
     * The current filter spinner values. An empty string means the spinner shows its placeholder,
     * which onItemSelected maps to "".
     */
    var str_vendor = ""
    var str_category = ""
    var str_type = ""
    var str_type_2 = ""
    /**
     * Distinct trimmed values from getfilterdata, added by setcateParser. dialog_advance_filter
     * sorts them and puts a placeholder at index 0 each time it opens.
     */
    var type_list: MutableList<String> = ArrayList()
    var type_list2: MutableList<String> = ArrayList()
    var vendor_list: MutableList<String> = ArrayList()
    var cate_list: MutableList<String> = ArrayList()
    /**
     * ANDROID_ID, read in onCreateView and passed on as the deviceid extra when the filter is
     * submitted.
     */
    var deviceid = ""
    var data1: String? = ""
    var data2: String? = ""
    var data3: String? = ""
    var data4: String? = ""
    var data5: String? = ""
    var data6: String? = ""
    /**
     * Views inside dialogView. They are looked up once in onCreateView and reused on every opening
     * of the filter dialog.
     */
    lateinit var spin_type_1: Spinner
    lateinit var spin_type_2: Spinner
    lateinit var spin_cate: Spinner
    lateinit var spin_vendor: Spinner
    lateinit var start_date_filter: TextView
    lateinit var end_date_filter: TextView
    lateinit var filter: LinearLayout
    lateinit var tv_filter_submit: TextView


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_export_fragment,
                container,
                false
        )
        val root = binding.root
        // These static flags on other classes are reset every time this view is built.
        Home_Activity.flag_digrad = false
        Advance_filter_list_activity.showExportButton = false
        // Tab order matters, because tabClick maps positions 0 to 5 to year, month, type, type2,
        // category and vendor.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Year"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Month"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Type1"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Type2"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Category"))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("Vendor"))
        val title = binding.title
        title.text = "View Receipts"
        exportList = mutableListOf()
        // An empty listener makes the root layout clickable, so taps on blank areas are handled
        // here.
        root.findViewById<LinearLayout>(R.id.frag_main_layout).setOnClickListener { }
        recyclerView = root.findViewById(R.id.rv_report)
        tv_nodata = root.findViewById(R.id.tv_nodata)
        editLogo = root.findViewById(R.id.editLogo)
        filter = root.findViewById(R.id.filter)
        editLogo?.visibility = View.GONE
        layoutManager = LinearLayoutManager(mAct, RecyclerView.VERTICAL, false)
        recyclerView.setLayoutManager(layoutManager)
        // getyear_parse clears and refills exportList in place and then calls
        // notifyDataSetChanged. exportList is therefore never reassigned after this point.
        adapter = View_Receipt_Adapter(mAct!!, exportList)
        recyclerView.adapter = adapter
        // This runs before the tab listener is attached, so it triggers no tabClick. The first
        // load comes from the explicit year() call further down.
        binding.tabLayout.getTabAt(0)?.select()
        binding.startDate.hint = "Start Year"
        binding.endDate.hint = "End Year"

        // The lists are emptied before getcate starts, so a rebuilt view does not keep values from
        // an earlier one. setcateParser adds to them when the reply arrives.
        cate_list.clear()
        vendor_list.clear()
        type_list.clear()
        type_list2.clear()

        deviceid =
                Settings.Secure.getString(mAct?.getContentResolver(), Settings.Secure.ANDROID_ID)
        Log.d("aaaasdf", deviceid)
        // The request carries only the stored user id. The device argument is not placed in it.
        getcate(deviceid)


        // Selecting and reselecting a tab both go through tabClick, so tapping the current tab
        // reloads the list.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabClick(tab?.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tabClick(tab?.position)
            }
        })

        // The clear icons stay hidden until a date is shown. checkValue toggles them from then on.
        binding.cancelS.visibility = View.GONE
        binding.cancelE.visibility = View.GONE
        binding.startDate.setOnClickListener { startClick() }
        binding.endDate.setOnClickListener { endClick() }
        // For example, with both ends set, clearing the start empties sDate and reloads with no
        // range, because year() only sends a range when both ends are set. If the end was already
        // empty, the last request had no range either, so no reload is made.
        binding.cancelS.setOnClickListener {
            sDate = ""
            binding.startDate.text = ""
            if (eDate.isNotEmpty()) {
                year()
            }
            binding.cancelS.visibility = View.GONE
        }
        binding.cancelE.setOnClickListener {
            eDate = ""
            binding.endDate.text = ""
            if (sDate.isNotEmpty()) {
                year()
            }
            binding.cancelE.visibility = View.GONE
        }

        editLogo?.setOnClickListener { startActivity(Intent(mAct, EditLogo::class.java)) }
        year()


        var builder: AlertDialog.Builder = AlertDialog.Builder(mAct)
        var inflater = mAct?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The dialog and its view are built once per fragment view. dialog_advance_filter only
        // rewires and shows them.
        dialogView = inflater.inflate(R.layout.dialog_advance_filter, null)

        builder.setCancelable(true)

        builder.setView(dialogView)

        var dialog = builder.create()


        filter.setClickable(true)
        spin_type_1 = dialogView.findViewById(R.id.spin_type_1)
        spin_type_2 = dialogView.findViewById(R.id.spin_type_2)
        spin_cate = dialogView.findViewById(R.id.spin_cate)
        spin_vendor = dialogView.findViewById(R.id.spin_vendor)
        start_date_filter = dialogView.findViewById(R.id.start_date_filter)
        end_date_filter = dialogView.findViewById(R.id.end_date_filter)

        // Each tap reruns dialog_advance_filter, which rebuilds the spinner contents from the
        // current lists before showing the dialog.
        filter.setOnClickListener { dialog_advance_filter(dialog) }

        // Saved spinner positions are cleared, so the first opening of the dialog in this view
        // starts on the placeholders.
        SharedPreferenceUtility.getInstance().delete("type1")
        SharedPreferenceUtility.getInstance().delete("type2")
        SharedPreferenceUtility.getInstance().delete("type3")
        SharedPreferenceUtility.getInstance().delete("type4")

        val currency =
                MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        // With no stored symbol, the device locale's currency symbol is used. Either way it is
        // sent to the server, whose reply may replace the stored value.
        if (currency == "" || currency == null) {
            val localeCurrency = Currency.getInstance(resources.configuration.locale)
            var symbol = localeCurrency.symbol
            currencySymbol(symbol)
        } else {
            currencySymbol(currency)
        }

        return root
    }


    /**
     * Positions are distinct, so at most one branch runs. Each sets field and the hints. When
     * either date text is empty, it clears both so a half-filled range is not left on screen under
     * the new grouping. sDate and eDate are left as they are. A null position matches no branch
     * and only reloads.
     */
    fun tabClick(position: Int?) {
        if (position == 0) {
            field = "year"
            if (binding.startDate.text.length == 0 || binding.endDate.text.length == 0) {
                binding.startDate.text = ""
                binding.endDate.text = ""
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Start Year"
            binding.endDate.hint = "End Year"
        }
        if (position == 1) {
            field = "month"
            if (binding.startDate.text.length == 0 || binding.endDate.text.length == 0) {
                binding.startDate.text = ""
                binding.endDate.text = ""
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Month from"
            binding.endDate.hint = "Month to"
        }
        if (position == 2) {
            field = "type"
            if (binding.startDate.text.length == 0 || binding.endDate.text.length == 0) {
                binding.startDate.text = ""
                binding.endDate.text = ""
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Start Date"
            binding.endDate.hint = "End Date"
        }
        if (position == 3) {
            field = "type2"
            if (binding.startDate.text.length == 0 || binding.endDate.text.length == 0) {
                binding.startDate.text = ""
                binding.endDate.text = ""
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Start Date"
            binding.endDate.hint = "End Date"
        }
        if (position == 4) {
            field = "category"
            if (binding.startDate.text.length == 0 || binding.endDate.text.length == 0) {
                binding.startDate.text = ""
                binding.endDate.text = ""
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Start Date"
            binding.endDate.hint = "End Date"
        }
        if (position == 5) {
            field = "vendor"
            if (binding.startDate.text.length == 0 || binding.endDate.text.length == 0) {
                binding.startDate.text = ""
                binding.endDate.text = ""
                binding.cancelS.visibility = View.GONE
                binding.cancelE.visibility = View.GONE
            }
            binding.startDate.hint = "Start Date"
            binding.endDate.hint = "End Date"
        }
        year()
    }

    /**
     * Does nothing but show a toast when there is no network. Otherwise it shows a progress dialog
     * that both callbacks dismiss. For example, with sDate set and eDate empty, sdate and edate go
     * out as empty strings, so the whole grouping is returned without a range.
     */
    public fun year() {
        if (Utility.isNetworkAvailable()) {
            var edate = ""
            var sdate = ""
            val progressDialog = Utills.showDialog(mContext!!, resources.getString(R.string.please_wait))
            progressDialog.show()
            // The date range is only sent when both ends are set
            if (eDate.length != 0 && sDate.length != 0) {
                sdate = sDate
                edate = eDate
            }
            val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
            // Keys and values are paired by position for ApiClient.createbuilder, so both arrays
            // must keep the same order.
            val input = arrayOf("user_id", "field", "sdate", "edate")
            val value = arrayOf(
                    SessionManager(mAct).getPreferences(SessionKeys.USER_ID),
                    field,
                    sdate,
                    edate
            )
            val call =
                    apiInterface.exportreceipt(ApiClient.createbuilder(input, value).build())
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                ) {
                    progressDialog.dismiss()
                    try {
                        // A null body, or a body of the literal text "null", is skipped. The list
                        // then keeps its previous rows.
                        if (response.body() != null) {
                            val responsestring = response.body()!!.string()
                            if (responsestring!="null"){
                                Log.e("responsestring", responsestring)
                                getyear_parse(responsestring)
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progressDialog.dismiss()
                    Toast.makeText(
                            mAct,
                            " CHECK YOUR INTERNET CONNECTION",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            })
        } else {
            Toast.makeText(mAct!!, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clears the list and redraws first, so old rows vanish even if the JSON below fails to parse.
     * Rows are built only when status and dataflow are both 1. Otherwise the no-data text replaces
     * the list. "message" is read with getString, so a reply without it throws. The exception is
     * caught, and the list is left empty with the views unchanged.
     */
    private fun getyear_parse(responsestring: String?) {
        exportList.clear()
        adapter.notifyDataSetChanged()
        try {
            val jsonroot = JSONObject(responsestring)
            val str_message = jsonroot.getString("message")
            val int_status = jsonroot.optInt("status")
            val data = jsonroot.optInt("dataflow")
            if (data == 1 && int_status == 1) {
                tv_nodata.visibility = View.GONE
                val jsonArray = jsonroot.getJSONArray("response")
                Log.e("dfdsf", "" + jsonArray)
                // Each element becomes one ExportModel row: its group label plus its receipt and
                // image arrays.
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val group = jsonObject.getString("group")
                    // optJSONArray gives null when "receipt" or "image" is missing or not an
                    // array. The model is stored with that null value.
                    val receiptjsonArray = jsonObject.optJSONArray("receipt")
                    val imagesJsonArray = jsonObject.optJSONArray("image")
                    var model = ExportModel()
                    model.setName(group)
                    model.setJsonArray(receiptjsonArray)
                    model.setImagesArray(imagesJsonArray)
                    exportList.add(model)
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
     * Below Android M nothing is checked and the method returns true. Otherwise any missing
     * permissions are requested under requestcode and it returns false, so the result arrives
     * later through onRequestPermissionsResult. For example, if camera is granted and write
     * storage is not, write and read storage are requested and false is returned.
     */
    fun grantPermission(requestcode: Int): Boolean {
        var granted = true
        val requiredPermissions: ArrayList<String> = ArrayList()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (PermissionChecker.checkSelfPermission(
                            mContext!!,
                            Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                requiredPermissions?.add(Manifest.permission.CAMERA)
            }
            if (PermissionChecker.checkSelfPermission(
                            mContext!!,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Read storage is requested together with write, and only when write is missing.
                // Its own state is never checked.
                requiredPermissions?.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                requiredPermissions?.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            if (!requiredPermissions.isNullOrEmpty()) {
                granted = false

                val permissions = requiredPermissions.toTypedArray()
                for (i in requiredPermissions.indices) {
                    permissions[i] = requiredPermissions[i].toString()
                }
                ActivityCompat.requestPermissions(mAct!!, permissions, requestcode)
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
        if(requestCode==251)
        {
            if(grantResults.size>0)
            {
                for(permission in grantResults)
                {
                    if(permission!=PackageManager.PERMISSION_GRANTED)
                    {
                        break
                    }
                }
            }

        }
        if(requestCode==252)
        {
            if(grantResults.size>0)
            {
                for(permission in grantResults)
                {
                    if(permission!=PackageManager.PERMISSION_GRANTED)
                    {
                        break
                    }
                }
            }
        }


    }

    /**
     * The picker opens on the date shown, or on today when the field is blank. The end text is
     * captured now, before the dialog shows, and passed with the picked start to checkValue using
     * status 0.
     */
    private fun startClick() {
        val str_start_year: String = binding.startDate.text.toString().trim()
        val str_end_year: String = binding.endDate.text.toString().trim()
        val calendar = Calendar.getInstance()
        if (str_start_year.length != 0) {
            val date = Utility.userDateFormat.parse(str_start_year)
            calendar.time = date
        }
        val datePickerDialog = DatePickerDialog(
                mAct!!,
                { view, year, monthOfYear, dayOfMonth ->
                    val dateForCalendar = Calendar.getInstance()
                    // Zeroing clears the milliseconds that set() leaves alone. The pick is then
                    // exactly midnight and compares by day in checkValue.
                    dateForCalendar.timeInMillis = 0
                    dateForCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0)
                    val pickedDate = dateForCalendar.time
                    val str_start_year1: String = Utility.userDateFormat.format(pickedDate)
                    checkValue(str_start_year1, str_end_year, 0)
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.setTitle("Select date")
        datePickerDialog.show()
    }

    /**
     * Mirrors startClick. The start text is captured when the picker opens, and the picked end
     * goes to checkValue with status 1.
     */
    private fun endClick() {

        val str_start_year: String = binding.startDate.text.toString().trim()
        val str_end_year: String = binding.endDate.text.toString().trim()
        val calendar = Calendar.getInstance()
        if (str_end_year.length != 0) {
            val date = Utility.userDateFormat.parse(str_end_year)
            calendar.time = date
        }
        val datePickerDialog = DatePickerDialog(
                mAct!!,
                { view, year, monthOfYear, dayOfMonth ->
                    val dateForCalendar = Calendar.getInstance()
                    dateForCalendar.timeInMillis = 0

                    dateForCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0)

                    val pickedDate = dateForCalendar.time
                    val str_end_year1: String = Utility.userDateFormat.format(pickedDate)

                    checkValue(str_start_year, str_end_year1, 1)
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.setTitle("Select date")
        datePickerDialog.show()

    }

    /**
     * With both dates present, the pair is applied only if the start is not after the end. sDate
     * and eDate get the server format, the texts get the user format, and year() reloads. Equal
     * days pass because after() is strict. For example, a start of 10 Jan with an end of 5 Jan
     * shows a toast and changes nothing. With one date missing, only the picked side is shown
     * (status 0 for start, 1 for end) and no reload happens.
     */
    private fun checkValue(str_start_year1: String, str_end_year1: String, status: Int) {
        if (str_start_year1.length != 0 && str_end_year1.length != 0) {
            val date1 = Utility.userDateFormat.parse(str_start_year1)
            val date2 = Utility.userDateFormat.parse(str_end_year1)
            if (date1.after(date2)) {
                Toast.makeText(
                        mAct,
                        "Start date can not be greater than end date",
                        Toast.LENGTH_SHORT
                ).show()
            } else {
                eDate = Utility.developmentDateFormat.format(date2)
                sDate = Utility.developmentDateFormat.format(date1)
                binding.startDate.text = str_start_year1
                binding.endDate.text = str_end_year1
                year()
            }
        } else {
            if (status == 0) {
                binding.startDate.text = str_start_year1
            } else {
                binding.endDate.text = str_end_year1
            }
        }
        // The clear icons follow the texts, so after a refused pick they still match the values
        // left on screen.
        if (binding.startDate.text.length == 0) {
            binding.cancelS.visibility = View.GONE
        } else {
            binding.cancelS.visibility = View.VISIBLE
        }
        if (binding.endDate.text.length == 0) {
            binding.cancelE.visibility = View.GONE
        } else {
            binding.cancelE.visibility = View.VISIBLE
        }
    }


    /**
     * Runs on every tap of the filter view and reuses the single dialogView. Each click listener
     * set below replaces the one set on the previous opening.
     */
    fun dialog_advance_filter(dialog: AlertDialog) {

        var cancel_date1 = dialogView.findViewById<ImageView>(R.id.cancel_date1)
        var cancel_date2 = dialogView.findViewById<ImageView>(R.id.cancel_date2)
        var cancel_type1 = dialogView.findViewById<ImageView>(R.id.cancel_type1)
        var cancel_type2 = dialogView.findViewById<ImageView>(R.id.cancel_type2)
        var cancel_cat = dialogView.findViewById<ImageView>(R.id.cancel_cat)
        var cancel_ven = dialogView.findViewById<ImageView>(R.id.cancel_ven)

        cancel_date1.setOnClickListener {
            start_date_filter.setText("")
            cancel_date1.visibility = View.GONE
        }

        cancel_date2.setOnClickListener {
            end_date_filter.setText("")
            cancel_date2.visibility = View.GONE
        }

        cancel_type1.setOnClickListener {
            spin_type_1.setSelection(0)
        }

        cancel_type2.setOnClickListener {
            spin_type_2.setSelection(0)
        }

        cancel_cat.setOnClickListener {
            spin_cate.setSelection(0)
        }

        cancel_ven.setOnClickListener {
            spin_vendor.setSelection(0)
        }


        var tv_filtre_reset = dialogView.findViewById<TextView>(R.id.tv_filtre_reset)
        tv_filter_submit = dialogView.findViewById<TextView>(R.id.tv_filter_submit)
        var filter_cancel = dialogView.findViewById<ImageView>(R.id.filtercancel)
        first = false

        // Sort first, then insert the placeholder at index 0, so position 0 always means no
        // filter. onItemSelected matches these exact placeholder texts. The placeholder added by
        // an earlier opening is dropped before sorting.
        type_list.remove("Select Type1")
        Collections.sort(type_list, String.CASE_INSENSITIVE_ORDER)
        type_list.add(0, "Select Type1")
        spin_type_1.adapter = CustomSpinerAdapter(mAct, type_list)
        spin_type_1.onItemSelectedListener = this

        type_list2.remove("Select Type2")
        Collections.sort(type_list2, String.CASE_INSENSITIVE_ORDER)
        type_list2.add(0, "Select Type2")
        spin_type_2.adapter = CustomSpinerAdapter(mAct, type_list2)
        spin_type_2.onItemSelectedListener = this

        cate_list.remove("Select Category")
        Collections.sort(cate_list, String.CASE_INSENSITIVE_ORDER)
        cate_list.add(0, "Select Category")
        spin_cate.adapter = CustomSpinerAdapter(mAct, cate_list)
        spin_cate.onItemSelectedListener = this

        vendor_list.remove("Select Vendor")
        Collections.sort(vendor_list, String.CASE_INSENSITIVE_ORDER)
        vendor_list.add(0, "Select Vendor")
        spin_vendor.adapter = CustomSpinerAdapter(mAct, vendor_list)
        spin_vendor.onItemSelectedListener = this

        // All clear icons start hidden. onItemSelected shows the spinner icons again for any
        // selection that is not a placeholder.
        cancel_date1.setVisibility(View.GONE)
        cancel_date2.setVisibility(View.GONE)
        cancel_type1.setVisibility(View.GONE)
        cancel_type2.setVisibility(View.GONE)
        cancel_cat.setVisibility(View.GONE)
        cancel_ven.setVisibility(View.GONE)



        Calendar.getInstance()


        // Unlike the main range pickers, these always open on today and write the pick without an
        // order check. The range is checked for completeness and converted only on submit.
        start_date_filter.setOnClickListener {
            val calendar = Calendar.getInstance()

            val datePickerDialog = DatePickerDialog(
                    mAct!!,
                    { view, year, monthOfYear, dayOfMonth ->
                        val dateForCalendar = Calendar.getInstance()
                        dateForCalendar.timeInMillis = 0
                        dateForCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0)
                        val pickedDate = dateForCalendar.time
                        val str_start_year1: String = Utility.userDateFormat.format(pickedDate)
                        start_date_filter.setText(str_start_year1)
                        cancel_date1.visibility = View.VISIBLE
                    },
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH]
            )
            datePickerDialog.setTitle("Select date")


            datePickerDialog.show()
        }
        end_date_filter.setOnClickListener {
            val calendar = Calendar.getInstance()

            val datePickerDialog = DatePickerDialog(
                    mAct!!,
                    { view, year, monthOfYear, dayOfMonth ->
                        val dateForCalendar = Calendar.getInstance()
                        dateForCalendar.timeInMillis = 0

                        dateForCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0)

                        val pickedDate = dateForCalendar.time
                        val str_end_year1: String = Utility.userDateFormat.format(pickedDate)
                        end_date_filter.setText(str_end_year1)
                        cancel_date2.visibility = View.VISIBLE
                    },
                    calendar[Calendar.YEAR],
                    calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH]
            )
            datePickerDialog.setTitle("Select date")
            datePickerDialog.show()
        }

        // Because && binds tighter than ||, submit goes ahead when both dates are set or when any
        // spinner value is chosen. For example, a start date alone with no spinner choice just
        // dismisses the dialog.
        tv_filter_submit.setOnClickListener {
            Log.d("str_start_date1", "" + str_category + "TTTT")
            Log.d("str_start_date1", "" + str_vendor + "TTTT")
            Log.d("str_start_date1", "" + str_type + "TTTT")
            Log.d("str_start_date1", "" + str_type_2 + "TTTT")
            var str_end_date1 = end_date_filter.text.toString().trim()
            var str_start_date1 = start_date_filter.text.toString().trim()

            if (str_start_date1.isNotEmpty() && str_end_date1.isNotEmpty() || str_category.isNotEmpty() || str_vendor.isNotEmpty() || str_type.isNotEmpty() || str_type_2.isNotEmpty()) {
                // Both dates are converted from the user format to the server format. A lone date
                // is set to "" just below, so only a complete range is passed on.
                if (!str_start_date1.equals("") && !str_end_date1.equals("")) {
                    str_end_date1 = Utility.developmentDateFormat.format(
                            Utility.userDateFormat.parse(
                                    str_end_date1
                            )
                    )
                    str_start_date1 = Utility.developmentDateFormat.format(
                            Utility.userDateFormat.parse(
                                    str_start_date1
                            )
                    )
                }
                if (str_start_date1.equals("") || str_end_date1.equals("")) {
                    str_end_date1 = ""
                    str_start_date1 = ""
                }
                Log.d("str_end_date1", "" + str_end_date1)
                Log.d("str_start_date1", "" + str_start_date1)
                val intent = Intent(mAct, Advance_filter_list_activity::class.java)
                intent.putExtra("deviceid", deviceid)
                intent.putExtra("str_category", str_category)
                intent.putExtra("str_vendor", str_vendor)
                intent.putExtra("str_type", str_type)
                intent.putExtra("str_type_2", str_type_2)
                // The range travels only in str_start_date and str_end_date. The field, month and
                // year extras are empty, and isFilter is false.
                intent.putExtra("field", "")
                intent.putExtra("isFilter", false)
                intent.putExtra("str_start_date", "" + str_start_date1)
                intent.putExtra("str_start_month", "")
                intent.putExtra("str_start_year", "")
                intent.putExtra("str_end_date", "" + str_end_date1)
                intent.putExtra("str_end_month", "")
                intent.putExtra("str_end_year", "")

                // The positions saved here are read back at the end of this method on the next
                // opening, which restores the same choices.
                SharedPreferenceUtility.getInstance()
                        .save("type1", spin_type_1.getSelectedItemPosition().toString())
                SharedPreferenceUtility.getInstance()
                        .save("type2", spin_type_2.getSelectedItemPosition().toString())
                SharedPreferenceUtility.getInstance()
                        .save("type3", spin_cate.getSelectedItemPosition().toString())
                SharedPreferenceUtility.getInstance()
                        .save("type4", spin_vendor.getSelectedItemPosition().toString())

                mAct?.startActivity(intent)
            } else {
                dialog.dismiss()
            }
        }

        filter_cancel.setOnClickListener {
            dialog.dismiss()
        }

        // Reset also deletes the saved positions, so the next opening starts on the placeholders
        // as well.
        tv_filtre_reset.setOnClickListener {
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

        // get falls back to "0", the placeholder position. The saved value is an index into the
        // list as re-sorted above.
        if (SharedPreferenceUtility.getInstance().get("type1", "0") != null) {
            var type1 = Integer.parseInt(SharedPreferenceUtility.getInstance().get("type1", "0"))
            spin_type_1.setSelection(type1)
        }

        if (SharedPreferenceUtility.getInstance().get("type2", "0") != null) {
            var type2 = Integer.parseInt(SharedPreferenceUtility.getInstance().get("type2", "0"))
            spin_type_2.setSelection(type2)
        }
        if (SharedPreferenceUtility.getInstance().get("type3", "0") != null) {
            var type3 = Integer.parseInt(SharedPreferenceUtility.getInstance().get("type3", "0"))
            spin_cate.setSelection(type3)
        }
        if (SharedPreferenceUtility.getInstance().get("type4", "0") != null) {
            var type4 = Integer.parseInt(SharedPreferenceUtility.getInstance().get("type4", "0"))
            spin_vendor.setSelection(type4)
        }

        dialog.show()
    }

    /**
     * Rereads all four spinners on any change, since all of them share this listener. Each
     * placeholder text, which dialog_advance_filter puts at index 0, maps to "" and hides that
     * spinner's clear icon. Any other value shows the icon. The "as String" casts depend on the
     * adapters being built from the String lists.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        str_category = spin_cate.selectedItem as String
        str_vendor = spin_vendor.selectedItem as String
        str_type = spin_type_1.selectedItem as String
        str_type_2 = spin_type_2.selectedItem as String

        val view = dialogView
        if (spin_cate.selectedItem.equals("Select Category")) {
            str_category = ""
            view.findViewById<ImageView>(R.id.cancel_cat).setVisibility(View.GONE)
        } else {
            view.findViewById<ImageView>(R.id.cancel_cat).setVisibility(View.VISIBLE)
        }

        if (spin_vendor.selectedItem.equals("Select Vendor")) {
            str_vendor = ""
            view.findViewById<ImageView>(R.id.cancel_ven).setVisibility(View.GONE)
        } else {
            view.findViewById<ImageView>(R.id.cancel_ven).setVisibility(View.VISIBLE)
        }

        if (spin_type_1.selectedItem.equals("Select Type1")) {
            str_type = ""
            view.findViewById<ImageView>(R.id.cancel_type1).setVisibility(View.GONE)
        } else {
            view.findViewById<ImageView>(R.id.cancel_type1).setVisibility(View.VISIBLE)
        }

        if (spin_type_2.selectedItem.equals("Select Type2")) {
            str_type_2 = ""
            view.findViewById<ImageView>(R.id.cancel_type2).setVisibility(View.GONE)
        } else {
            view.findViewById<ImageView>(R.id.cancel_type2).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Fetches the filter values for the current user. The reply fills the spinner lists
     * asynchronously, so the dialog uses whatever has arrived when it is opened.
     */
    private fun getcate(device: String) {

        var apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        var input = arrayOf("user_id")
        var values = arrayOf(SessionManager(mAct).getPreferences(SessionKeys.USER_ID))

        var call = apiInterface.getfilterdata(ApiClient.createbuilder(input, values).build())
        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val responsestring = response.body()!!.string()
                    // The literal text "null" is skipped, and the lists keep what they hold.
                    if (responsestring!="null")
                    {
                        setcateParser(responsestring)
                    }

                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                Toast.makeText(mAct, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Acts only when status and dataflow are both 1. Each element adds its trimmed vendor,
     * category, type and type2 to the matching list when the value is not already there. For
     * example, " Fuel" and "Fuel" produce a single "Fuel" entry. The lists stay unsorted until the
     * dialog opens.
     */
    private fun setcateParser(responsestring: String?) {

        try {
            val jsonroot = JSONObject(responsestring)
            val int_status = jsonroot.optInt("status")
            val flag = jsonroot.optInt("dataflow")

            if (flag == 1 && int_status == 1) {

                val str_message = jsonroot.getString("message")
                val jsonArray = jsonroot.getJSONArray("response")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val vendor = jsonObject.getString("vendor")
                    val category = jsonObject.getString("category")
                    val type = jsonObject.getString("type")
                    val type2 = jsonObject.getString("type2")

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
     * The symbol is sent as user_currency. On dataflow 1, the server's "response" becomes the
     * stored symbol that onCreateView reads next time. The caller in onCreateView ignores the
     * returned LiveData.
     */
    fun currencySymbol(symbol: String): MutableLiveData<BaseModel> {

        // Returned at once and filled later by postValue in the callback, so a caller must observe
        // it rather than read it straight away.
        var responseModel: MutableLiveData<BaseModel> = MutableLiveData()

        var apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        var input = arrayOf("user_currency", "user_id")
        var values = arrayOf(
                symbol,
                SessionManager(activity).getPreferences(SessionKeys.USER_ID)
        )

        var call = apiInterface.changeSettingsRaw(ApiClient.createbuilder(input, values).build())
        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val responsestring = response.body()!!.string()

                    Log.d("filteritems1", responsestring)
                    val jsonroot = JSONObject(responsestring)
                    val flag = jsonroot.optInt("dataflow")

                    if (flag == 1) {
                        try {
                            // A BaseModel parse error is caught here, so the symbol below is still
                            // stored.
                            val model = BaseModel(jsonroot, false)
                            responseModel.postValue(model)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        val currency = jsonroot.getString("response")
                        MyApplication.getInstance().sessionManager.setPreferences(
                                SessionKeys.CURRENCY_SYMBOL,
                                currency
                        )
                    }

                } catch (e1: IOException) {

                    e1.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
        return responseModel
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }


    companion object {
        var possition: Int = 0
    }
}
