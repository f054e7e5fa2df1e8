/*
 * Shows one saved receipt for editing: it loads the receipt, the user's tax rate and the storage
 * quota from the server, fills the form, and posts the form back. Each time a field gains focus,
 * the current values are sent quietly without images and with completesave empty. The submit
 * button sends them with completesave "1" plus every locally added image, then leaves the screen.
 * New images come from the camera (through CropImageFragment) or from GalleryActivity and are kept
 * as file paths in imagePathList, while images already stored are kept as URLs in
 * server_imageList; an addition is refused when the summed file sizes would pass the byte quota.
 * The request codes passed to startActivityForResult and requestPermissions decide which branch of
 * onActivityResult or onRequestPermissionsResult handles each answer.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.KeyboardUtils
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.Utills.Utills
import com.jalnomex.receiptcatcherevo.activity.CuurencyConverterActivity
import com.jalnomex.receiptcatcherevo.activity.FullImageActivity
import com.jalnomex.receiptcatcherevo.activity.Info_Type_Activity
import com.jalnomex.receiptcatcherevo.activity.StoragePlan
import com.jalnomex.receiptcatcherevo.gallery.GalleryActivity
import com.jalnomex.receiptcatcherevo.modal.ReceiptSize
import com.jalnomex.receiptcatcherevo.modal.Updatesetting_RAte_modal
import com.google.android.material.snackbar.Snackbar
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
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
 * The receipt id comes from the "id" argument, which must be set: onCreateView dereferences the
 * arguments bundle with !!.
 */
class Year_Add_REceipt_Detail : BaseFragment() {
    lateinit var add_img: ImageView
    lateinit var profile: ImageView
    lateinit var et_date: TextView
    lateinit var et_total_currency: EditText
    lateinit var et_tax_currency: EditText
    lateinit var et_tip_currncy: EditText
    lateinit var et_note: EditText
    private lateinit var deviceid: String
    lateinit var tv_submit: TextView
    /**
     * Quota as stored text such as "5 GB", and its value in bytes; both are filled only by a
     * successful getReceiptSize reply, so until then totalspacenew is 0.
     */
    var totalspace: String = ""
    var totalspacenew: Double = 0.toDouble()
    /**
     * Used space as text and in bytes. alreadyusednew grows by the size of each accepted image and
     * is taken back when an addition is refused.
     */
    var alreadyused: String = ""
    var alreadyusednew: Double = 0.toDouble()
    private var iv_total_amt: ImageView? = null
    private var iv_tax: ImageView? = null
    private var iv_tip_amt: ImageView? = null
    private var flag: Boolean = false
    private var progress_gif: ImageView? = null
    /**
     * Working copies of the form values, rebuilt from the views each time update_receipt_detail
     * runs and then sent as form parts.
     */
    var str_et_date: String = ""
    var str_et_type: String = ""
    var str_et_category: String = ""
    var str_et_vandor: String = ""
    var str_et_total_currency: String = ""
    var str_et_tax_currency: String = ""
    var str_et_tip_currncy: String = ""
    var str_et_note: String = ""
    var str_et_name: String = ""
    var str_et_detail_type2: String = ""
    var receipt_id: String? = ""
    lateinit var add_receipt_loader: LottieAnimationView
    /**
     * Request codes for startActivityForResult; the answer comes back to onActivityResult under
     * the same number.
     */
    private val D_PICK_FROM_FILE = 1
    private val PICK_FROM_CAMERA = 5
    lateinit var back_year : ImageView
    /**
     * Absolute path of the newest camera output file, set as a side effect of getOutputMediaFile
     * and read once the capture returns.
     */
    var path: String = ""
    var storage_id: Int = 0
    lateinit var edit_cate : ImageView
    lateinit var edit_type : ImageView
    lateinit var edit_type2 : ImageView
    lateinit var edit_vendor : ImageView
    /**
     * Raised by updateText1 when the first local image is added.
     */
    var isShowPopup:Boolean = false
    /**
     * Permission request code used only by requestPermissiondoc.
     */
    var EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100
    private val RESULT_CROP = 400
    lateinit var uri: Uri
    var image: String = ""
    /**
     * Tax rate as a plain number string without "%"; it stays "0" until setrate's reply and is
     * read by the total field's TextWatcher.
     */
    var taxrate: String = "0"
    /**
     * Absolute file paths of images added on this device; these are uploaded only on the final
     * save.
     */
    internal var imagePathList:ArrayList<String> = ArrayList()
    /**
     * URLs of images already stored for this receipt, filled by parseReceiptDetail and trimmed by
     * deletions from FullImageActivity.
     */
    internal var server_imageList:ArrayList<String> = ArrayList()
    private val CURRENCY_CODE = 11
    private val FULLIMAGE = 12

    /**
     * Internal so that the permission listeners in other files can start GalleryActivity under the
     * same code.
     */
    internal val PICK_IMAGE_MULTIPLE = 15
    private var mImageCaptureUri: Uri? = null
    val MEDIA_TYPE_IMAGE = 1
    /**
     * Also 100, like EXTERNAL_STORAGE_PERMISSION_CONSTANT; they cannot clash, since one is an
     * activity result code and the other a permission request code.
     */
    private val CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100
    private val IMAGE_DIRECTORY_NAME = "Receipt Catcher"
    var date: TextView? = null
    var calendar: Calendar? = null
    var month: Int = 0
    var year: Int = 0
    var dayOfMonth: Int = 0
    var datePickerDialog: DatePickerDialog? = null
    val PICK_IMAGE = 10
    /**
     * Shares the value 11 with CURRENCY_CODE.
     */
    val SUGGETION_TYPE =11
    /**
     * Which amount a currency converter result fills: 1 total, 2 tax, 3 tip.
     */
    var i_click: Int = 0
    /**
     * True only for the submit button; it decides whether update_receipt_detail shows progress and
     * closes the screen on success.
     */
    var save: Boolean = false
    /**
     * Set after a successful final save and consumed once by updateData.
     */
    var dataUpdate: Boolean = false
    /**
     * Last image source: 0 camera, 1 gallery; openPoppup repeats it.
     */
    var openCameraOrGallery = 0
    /**
     * Order matters: onRequestPermissionsResult reads index 0 as storage and index 1 as camera.
     */
    var PERMISSIONS = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    /**
     * Permission request codes that pick the branch in onRequestPermissionsResult: 17 ends by
     * opening the gallery, 18 by capturing.
     */
    var PERMISSION_ALL_FILE = 17
    var PERMISSION_ALL_CAMERA = 18
    /**
     * ids must run before onclickid, because the listeners are set on the views it finds. The
     * three server requests below are started together and may answer in any order.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        var view = inflater.inflate(R.layout.fragment_year__add__receipt__detail, container, false)
        val mainLayout = view.findViewById<LinearLayout>(R.id.frag_main_layout)
        // consumes taps so they don't reach the views behind this fragment
        mainLayout.setOnClickListener(View.OnClickListener { })
        ids(view)
        onclickid()

        deviceid = Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)

        // A missing arguments bundle throws here; a missing "id" key leaves receipt_id null.
        receipt_id = arguments!!.getString("id")
        Log.d("rrerere", receipt_id)

        // Fetches the tax rate and storage plan id; the device id is passed along.
        setrate(deviceid)
        get_Add_deceipt_detail(receipt_id)

        // Fills the byte quota used when images are added.
        getReceiptSize(SessionManager(mContext!!).getPreferences(SessionKeys.USER_ID!!))
        back_year = view.findViewById(R.id.back_btn_year_receipt)

        // Popping the back stack returns to the fragment that added this one instead of finishing
        // the activity.
        back_year.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                fragmentManager!!.popBackStack()
            }

        })
        return view
    }

    /**
     * Fetches the user's storage figures and stores them in the session as "<n> GB" strings. It
     * then reads the total and used values back and converts them to bytes for the quota checks in
     * onActivityResult and updateText1. Any exception while handling the reply is only logged,
     * which leaves the previous values in place.
     */
    private fun getReceiptSize(user_id: String) {
        //Creating an object of our api interface
        val ai = ApiClient.getClient().create<ApiInterface>(ApiInterface::class.java)
        val builder = ApiClient.createbuilder(arrayOf("user_id"), arrayOf(user_id))
        val call: Call<ReceiptSize> = ai.getReceiptSize(builder.build())
        call.enqueue(object : Callback<ReceiptSize> {
            override fun onResponse(call: Call<ReceiptSize>, response: Response<ReceiptSize>) {
                try {
                    if (response.body() != null) {
                        val data: ReceiptSize? = response.body()
                        // Both status and dataflow must be 1; otherwise nothing is stored and the
                        // byte values stay as they were.
                        if (data?.status == 1) {
                            if (data?.dataflow == 1) {
                                MyApplication.getInstance().getSessionManager()!!
                                    .setPreferences(SessionKeys.TOTAL_SPACE,data!!.userStorageLimitInGb.toString() + " GB")
                                MyApplication.getInstance().getSessionManager()!!
                                    .setPreferences(SessionKeys.ALREADY_USED,data!!.occupiedSpaceInGb.toString() + " GB")
                                MyApplication.getInstance().getSessionManager()!!
                                    .setPreferences(SessionKeys.AVAILABLE_SPACE, data!!.remainingSpaceInGb.toString() + " GB")
                                Log.e("dsfdklsfjklds","fdlkjfklds")
                                alreadyused = MyApplication.getInstance().getSessionManager()!!.getPreferences(SessionKeys.ALREADY_USED)
                                // The regex drops each run of characters that are neither digit
                                // nor dot, and any dot not followed by a digit; 1073741824 is 2^30
                                // bytes per GB. Example: "2.5 GB" becomes "2.5", then 2.5 ×
                                // 1073741824 = 2684354560.0 bytes.
                                alreadyusednew = alreadyused.replace("[^\\d.]+|\\.(?!\\d)".toRegex(), "").toDouble() * (1073741824.00)
                                totalspace = MyApplication.getInstance().getSessionManager()!!.getPreferences(SessionKeys.TOTAL_SPACE)
                                totalspacenew = totalspace.replace("[^\\d.]+|\\.(?!\\d)".toRegex(), "").toDouble() * (1073741824.00)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Only a toast is shown; the quota keeps its earlier value, which is 0 before any
            // successful reply.
            override fun onFailure(call: Call<ReceiptSize>, t: Throwable) {
                Toast.makeText(mContext!!, "Something went wrong! Try again", Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Binds every view field. The four AutoCompleteTextView fields live in the companion object,
     * so each call overwrites references shared by every instance of this fragment.
     */
    fun ids(view: View){
        profile = view.findViewById(R.id.iv_my_job_logo)
        add_img = view.findViewById(R.id.add_detail_add_img)
        et_date = view.findViewById(R.id.et_detail_date)
        et_type = view.findViewById(R.id.et_detail_type)
        et_category = view.findViewById(R.id.et_detail_category)
        et_vandor = view.findViewById(R.id.et_detail_vendor)
        et_total_currency = view.findViewById(R.id.et_detail_total_curncy)
        et_tax_currency = view.findViewById(R.id.et_detail_tax)
        et_tip_currncy = view.findViewById(R.id.et_detail_tip)
        et_note = view.findViewById(R.id.et_detail_note)
        tv_submit = view.findViewById(R.id.tv_detail_submit)
        iv_total_amt = view.findViewById(R.id.iv_total_amt)
        iv_tax = view.findViewById(R.id.iv_tax)
        iv_tip_amt = view.findViewById(R.id.iv_tip_amt)
        progress_gif = view.findViewById(R.id.progress_gif)
        edit_cate = view.findViewById(R.id.edit_cate)
        edit_type = view.findViewById(R.id.edit_type)
        edit_vendor = view.findViewById(R.id.edit_vendor)

        et_type2 = view.findViewById(R.id.et_detail_type2)
        edit_type2 = view.findViewById(R.id.edit_type2)
        var taxLL = view.findViewById<LinearLayout>(R.id.taxLL)
        var tipLL = view.findViewById<LinearLayout>(R.id.tipLL)
        var notesLL = view.findViewById<LinearLayout>(R.id.notesLL)

        Utility.checkTaxTipNotes(taxLL, tipLL, notesLL)
    }
    override fun onResume() {
        super.onResume()
    }
    /**
     * Installs every listener. When any text field gains focus the form is sent quietly (save
     * false, completesave empty), and the type, type2, vendor and category fields also reload
     * their suggestions. The edit icons open Info_Type_Activity and record which field to refocus
     * on return.
     */
    fun onclickid(){
        et_note.setOnTouchListener { v, event ->
            if (et_note.hasFocus()) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }
        // Keeps the keyboard closed when the screen opens; it appears only when a field is tapped.
        mAct?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // The registered listener has an empty body, so keyboard changes have no effect here.
        KeyboardUtils.addKeyboardToggleListener(mAct, object : KeyboardUtils.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isVisible: Boolean) {
            }
        })

        add_img.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Status 1 opens the full chooser: camera, gallery, and viewing of local images.
                showDP(1)
            }
        })

        profile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Status 0 opens the edit chooser, which offers only viewing of the stored images.
                showDP(0)
            }
        })

        iv_total_amt?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The converter's answer is routed by i_click in onActivityResult.
                i_click = 1
                val intent = Intent(mAct, CuurencyConverterActivity::class.java)
                startActivityForResult(intent, CURRENCY_CODE)
            }
        })

        iv_tax?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                i_click = 2
                val intent = Intent(mAct, CuurencyConverterActivity::class.java)
                startActivityForResult(intent, CURRENCY_CODE)
            }
        })
        iv_tip_amt?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                i_click = 3
                val intent = Intent(mAct, CuurencyConverterActivity::class.java)
                startActivityForResult(intent, CURRENCY_CODE)
            }
        })

        et_date.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // This picker always opens on today rather than on the date in the field, and has
                // no upper limit. The chosen day keeps the current time of day.
                calendar = Calendar.getInstance()
                year = calendar!!.get(Calendar.YEAR)
                month = calendar!!.get(Calendar.MONTH)
                dayOfMonth = calendar!!.get(Calendar.DAY_OF_MONTH)
                datePickerDialog = DatePickerDialog(mAct!!, DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
                    val selected = Calendar.getInstance()
                    selected.set(selectedYear, selectedMonth, selectedDay)
                    et_date.setText(Utility.getUserDateFormat().format(selected.time))
                }, year, month, dayOfMonth)
                datePickerDialog!!.show()
            }
        })

        tv_submit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // With save true the progress dialog shows and, on success, the screen closes.
                save = true
                update_receipt_detail("1")
            }
        })

        et_type?.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                // Gaining focus reloads all four suggestion lists and sends the form as it stands;
                // losing focus does nothing.
                if (hasFocus)
                { vendor_field("suggestionType")
                    save = false
                    update_receipt_detail("")
                }
            }

        })

        et_type2?.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus)
                {
                    vendor_field("suggestionType2")
                    save = false
                    update_receipt_detail("")
                }
            }

        })

        et_vandor?.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus)
                {
                    vendor_field("suggestionVendor")
                    save = false
                    update_receipt_detail("")
                }
            }
        })

        et_category?.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus)
                {
                    vendor_field("suggestionCategory")
                    save = false
                    update_receipt_detail("")
                }
            }
        })

        // Rewriting the field through setTaxOnText puts a single currency symbol in front and
        // refreshes str_et_tax_currency before the quiet save.
        et_tax_currency.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus){
                    save =false
                    setTaxOnText(et_tax_currency.text.toString())
                    update_receipt_detail("")
                }
            }

        })

        et_tip_currncy.setOnFocusChangeListener(object: View.OnFocusChangeListener{
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus){
                    save =false
                    setTipOnText(et_tip_currncy.text.toString())
                    update_receipt_detail("")
                }
            }

        })

        // setTotalOnText also fires the total field's TextWatcher, so gaining focus recomputes the
        // tax from the total.
        et_total_currency.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    save = false
                    setTotalOnText(et_total_currency.text.toString())
                    update_receipt_detail("")
                }
            }

        })

        et_note.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus)
                {
                    save = false
                    update_receipt_detail("")
                }
            }

        })


        // derives the tax share of the entered total from the configured tax rate
        et_total_currency.addTextChangedListener(object :TextWatcher{
            // Treats the total as tax-inclusive: tax = total − total / (1 + rate/100), formatted
            // with at most two decimals. Example: total "$110" with taxrate "10" gives 110 − 100 =
            // 10, so the tax field shows "$10"; total 50 at rate "20" gives 50 − 41.666… = 8.333…,
            // shown as "8.33". A hyphen anywhere marks a negative total and is put back in front
            // of the tax. setTaxOnText writes to the tax field, which has no watcher, so this
            // method does not re-enter itself.
            override fun afterTextChanged(p0: Editable?) {
                Log.d("aa","aa")
                var strAmt = et_total_currency.text.toString()
                strAmt = strAmt.trim()
                var currencySymbol =
                    MyApplication.getInstance().getSessionManager()!!.getPreferences(SessionKeys.CURRENCY_SYMBOL)
                var isContain = strAmt.contains(currencySymbol)
                if (isContain) {
                    strAmt = strAmt.replace(currencySymbol, "")
                }
                var isContainHyphen = strAmt.contains("-")
                if (isContainHyphen) {
                    strAmt = strAmt.replace("-", "")
                }
                if (strAmt.isNotEmpty()) {
                    // A lone "." returns without touching the tax, so the user can go on typing a
                    // decimal.
                    if (strAmt == ".")
                        return
                    // Example: "1,234.50" becomes "1234.50", and "12." becomes "12".
                    strAmt = strAmt.replace("[^\\d.]+|\\.(?!\\d)".toRegex(), "")
                    // Text with no digits left, such as "abc", counts as a total of 0 and gives a
                    // tax of "0".
                    if (strAmt.isNullOrEmpty()) {
                        var subTax = 0.0
                        var total = subTax - subTax / (1 + taxrate.toDouble() / 100)
                        var df = DecimalFormat("#.##")
                        var formatted = df.format(total)
                        if (isContainHyphen) {
                            setTaxOnText("-" + formatted)
                        } else {
                            setTaxOnText(formatted)
                        }
                    } else {
                        var subTax = strAmt.toDouble()
                        var total = subTax - subTax / (1 + taxrate.toDouble() / 100)
                        var df = DecimalFormat("#.##")
                        var formatted = df.format(total)
                        if (isContainHyphen) {
                            setTaxOnText("-" + formatted)
                        } else {
                            setTaxOnText(formatted)
                        }
                    }
                } else {
                    // An empty total leaves only the currency symbol in the tax field.
                    setTaxOnText("")
                }

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                Log.d("aa","aa")
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        // A tap also reloads suggestions, which matters when the field already has focus and no
        // focus change fires.
        et_type?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                Log.e("dfhdsjkfdksljfkjdsfksd","new data")
                vendor_field("suggestionType")
            }
        })

        // suggestion_et is static; when Info_Type_Activity answers under SUGGETION_TYPE,
        // onActivityResult refocuses that field. The "suggestionType" extra uses the same key that
        // vendor_field sends for this field; the other three edit icons follow the same pattern
        // with their own keys.
        edit_type.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                suggestion_et = et_type
                var i = Intent(mAct,Info_Type_Activity::class.java)
                i.putExtra("type","type")
                i.putExtra("suggestionType","suggestionType")
                i.putExtra("iv_info","iv_info_type")
                i.putExtra("title","Stored Types")
                i.putExtra("fragment","1")
                startActivityForResult(i,SUGGETION_TYPE)
            }
        })

        et_type2?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                Log.e("dfhdsjkfdksljfkjdsfksd","new data")
                vendor_field("suggestionType2")
            }
        })

        edit_type2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                suggestion_et = et_type2
                var i = Intent(mAct,Info_Type_Activity::class.java)
                i.putExtra("type","type2")
                i.putExtra("suggestionType","suggestionType2")
                i.putExtra("iv_info","iv_info_type2")
                i.putExtra("title","Stored Type")
                i.putExtra("fragment","1")
                startActivityForResult(i,SUGGETION_TYPE)
            }
        })

        et_category?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                Log.e("dfhdsjkfdksljfkjdsfksd","new data")
                vendor_field("suggestionCategory")
            }
        })

        edit_cate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                suggestion_et = et_category
                var i = Intent(mAct,Info_Type_Activity::class.java)
                i.putExtra("type","category")
                i.putExtra("suggestionType","suggestionCategory")
                i.putExtra("iv_info","iv_info_cate")
                i.putExtra("title","Stored Categories")
                i.putExtra("fragment","1")
                startActivityForResult(i,SUGGETION_TYPE)
            }
        })

        et_vandor?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                Log.e("dfhdsjkfdksljfkjdsfksd","new data")
                vendor_field("suggestionVendor")
            }
        })

        edit_vendor.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                suggestion_et = et_vandor
                var i = Intent(mAct,Info_Type_Activity::class.java)
                i.putExtra("type","vendor")
                i.putExtra("suggestionType","suggestionVendor")
                i.putExtra("iv_info","iv_info_vendor")
                i.putExtra("title","Stored Vendors")
                i.putExtra("fragment","1")
                startActivityForResult(i,SUGGETION_TYPE)
            }
        })
    }


    /**
     * When read storage is missing, it asks for read, write and camera together under
     * EXTERNAL_STORAGE_PERMISSION_CONSTANT. When read storage is already granted, it captures only
     * if the camera is granted as well, and shows a toast otherwise.
     */
    private fun requestPermissiondoc() {
        if (ActivityCompat.checkSelfPermission(
                mAct!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mAct!!,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                EXTERNAL_STORAGE_PERMISSION_CONSTANT
            )
        } else {
            val permissionResult = ContextCompat.checkSelfPermission(
                mAct!!,
                Manifest.permission.CAMERA
            )
            if (permissionResult == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(mAct, "please give the permission", Toast.LENGTH_SHORT).show()
            } else {
                captureImage()
            }
        }
    }
    /**
     * Only RESULT_OK answers are handled; every other result code returns at once. flag is set for
     * each OK answer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        flag = true
        if (requestCode === CURRENCY_CODE && resultCode === Activity.RESULT_OK) {
            // A null "converted" extra changes nothing. For the total, the watcher first writes a
            // derived tax during setTotalOnText, and the next call then blanks the tax field.
            var converted = data!!.getStringExtra("converted")
            if (converted != null) {
                if (i_click == 1) {
                    setTotalOnText(converted)
                    setTaxOnText("")
                }
                if (i_click == 2) {
                    setTaxOnText(converted)


                }
                if (i_click == 3) {
                    setTipOnText(converted)
                }
            }
        }

        if (requestCode === PICK_IMAGE_MULTIPLE && resultCode === Activity.RESULT_OK) {
            var total_size: Long = 0
            // The gallery returns absolute file paths. Their lengths are summed in bytes and
            // compared with the byte quota derived in getReceiptSize; a refused pick's bytes are
            // taken back.
            var imagePathList = data!!.getStringArrayListExtra("data")
            for (i in 0 until imagePathList!!.size)
            {
                var file =File(imagePathList.get(i))
                total_size +=file.length()
                Log.e("length",""+total_size)
            }
            Log.e("length Total",""+total_size)

            // Example: with a quota of 1073741824 bytes and 1073000000 used, picks of 500000 and
            // 300000 bytes raise usage to 1073800000, which is over the quota; usage is reset to
            // 1073000000 and the purchase dialog opens. Before getReceiptSize answers both values
            // are 0, so any pick with a non-zero size is refused.
            alreadyusednew += total_size
            if (alreadyusednew > totalspacenew) {
                alreadyusednew -= total_size
                showDialog(mContext!!)
            } else {
                // Read before the new paths are appended, so the add-more popup appears only for
                // the first batch of local images.
                var isShowPopup : Boolean = this.imagePathList.isEmpty()
                for(i in 0 until imagePathList!!.size)
                {
                    Log.e("images",imagePathList.get(i))
                    this.imagePathList.add(imagePathList[i])
                }
                if(this.imagePathList.size>0)
                {
                    var options = DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build()
                    var url = "file://"+this.imagePathList[this.imagePathList!!.size-1]
                    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mAct))
                    ImageLoader.getInstance().displayImage(url, profile,options)
                }
                if(isShowPopup)
                {
                    openPoppup()
                }
            }
        }

        if (requestCode === CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
        {
            if (resultCode === Activity.RESULT_OK)
            {


                // path is the file recorded by getOutputMediaFile when captureImage built the
                // camera intent. The crop screen receives it under "imagePath" and replaces the
                // container_home content, with a "cropimage" back-stack entry leading back here.
                var path = this.path
                var cropImageFragment = CropImageFragment()
                val bundle = Bundle()
                bundle.putString("imagePath", path)
                cropImageFragment.arguments = bundle
                val transaction = mAct?.supportFragmentManager?.beginTransaction()
                transaction?.setCustomAnimations(
                    R.anim.enter_from_left,
                    R.anim.exit_to_right,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                transaction?.replace(R.id.container_home, cropImageFragment, "cropimage")
                transaction?.addToBackStack("cropimage")
                transaction?.commit()

            }
            else if (resultCode === Activity.RESULT_CANCELED)
            {
                // user cancelled Image capture
                Toast.makeText(
                    mAct,
                    "cancelled image capture", Toast.LENGTH_SHORT
                ).show()
            }
            else
            {
                // failed to capture image
                Toast.makeText(
                    mAct,
                    "Sorry! Failed to capture image", Toast.LENGTH_SHORT
                ).show()
            }
        }
        if (requestCode === SUGGETION_TYPE && resultCode === Activity.RESULT_OK)
        {
            // When focus moves to the field, its focus listener fires and reloads suggestions
            // along with a quiet save; the cursor is then placed after the last character.
            data!!.getStringExtra("suggestion")
            suggestion_et?.requestFocus()
            suggestion_et?.setSelection(suggestion_et!!.text.length)
        }

        if (requestCode===FULLIMAGE && resultCode===Activity.RESULT_OK) {
            // Each deleted URL or path is removed from whichever list holds it. The profile
            // preview then shows the newest local image, else the newest server image, else the
            // camera_avatar placeholder.
            var deletedImages = data!!.getStringArrayListExtra("deletedImages")
                if(deletedImages!=null)
                {
                    for(i in 0 until deletedImages!!.size)
                    {
                        var url = deletedImages!![i]
                        if(imagePathList.contains(url))
                        {
                            imagePathList.remove(url)
                        }
                        if(server_imageList.contains(url))
                        {
                            server_imageList.remove(url)
                        }
                    }
                    Log.e("imagePathList",imagePathList.toString())
                    var options = DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build()
                    if(!imagePathList.isEmpty())
                    {
                        var url = "file://"+this.imagePathList[this.imagePathList!!.size-1]
                        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mAct))
                        ImageLoader.getInstance().displayImage(url, profile,options)
                    }else if(!server_imageList.isEmpty())
                    {
                        var url = server_imageList[server_imageList.size-1]
                        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mAct))
                        ImageLoader.getInstance().displayImage(url, profile,options)
                    }else
                    {
                        this.profile.setImageDrawable(this.getResources().getDrawable(R.drawable.camera_avatar))
                    }

                }
        }
    }

    /**
     * Inserts the bitmap into the shared MediaStore image collection under the title "Title" and
     * parses the returned location string into a Uri.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Returns the DATA column of the first row the content resolver reports for the URI, or ""
     * when there is no activity or no cursor.
     */
    fun getRealPathFromURI( uri: Uri): String {

        val cursor =
            if( mAct?.contentResolver !=null ) {
                mAct?.contentResolver?.query(uri, null, null, null, null)
            } else null
        if (cursor == null) return ""
        cursor?.moveToFirst()
        val idx = cursor?.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
        val path = cursor?.getString(idx!!)
        cursor?.close()
        return path!!
    }

    /**
     * Opens a full-width dialog anchored to the bottom of the screen that says storage is full.
     * Yes opens StoragePlan with storage_id from setrate, which is 0 until that reply arrives; No
     * or a tap outside only closes it.
     */
    fun showDialog(context: Context) {
        val dialog = Dialog(context,android.R.style.Theme_Dialog);
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_addmore_image);

        dialog.setCanceledOnTouchOutside(true);
        val cancel_dialog = dialog.findViewById(R.id.no) as TextView?
        val yes = dialog.findViewById(R.id.yes) as TextView?
        val message = dialog.findViewById(R.id.message) as TextView?

        val wmlp = dialog.getWindow()!!.getAttributes();
        message?.text = "Your storage is Low, you must purchase a plan. Proceed to purchase?"
        dialog.getWindow()!!.getAttributes().windowAnimations =
            R.style.DialogAnimation;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.BOTTOM;
        // With bottom gravity, y lifts the window 2 pixels off the bottom edge.
        wmlp.y = 2
        cancel_dialog?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.cancel()
            }
        })

        yes?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog.cancel()
                context.startActivity(Intent(context, StoragePlan::class.java).putExtra("new_store_id", storage_id))
            }
        })

        dialog.show();

    }



    /**
     * The size of the captured file is added to the running usage before the quota check, and taken
     * back when it is refused. The path is appended only when the result stays within the quota.
     */
    fun updateText1(text: String) {
        var path = this.path
        // Example: with 1000 bytes left under the quota, a 1500-byte file is refused and the
        // counter is restored, while a 900-byte file is kept and shown.
        val length =File(path!!).length()
            alreadyusednew +=length
            Log.e("Space",""+totalspacenew+"and"+alreadyusednew)
        if (alreadyusednew > totalspacenew) {
            alreadyusednew -= length
            showDialog(mContext!!)
        } else {
            // This only raises the flag; the method itself opens no popup.
            if(imagePathList.isEmpty())
            {
                isShowPopup = true
            }
            var options = DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()
            imagePathList.add(path!!)
            var url = "file://"+imagePathList[imagePathList!!.size-1]
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mAct))
            ImageLoader.getInstance().displayImage(url, profile,options)
        }
    }

    /**
     * Starts the system crop action for a square 128×128 result that comes back inside the result
     * intent under RESULT_CROP. Devices without a crop activity show a toast instead.
     */
    private fun performCrop(picUri: Uri) {
        try {
            val cropIntent = Intent("com.android.camera.action.CROP")
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*")
            // set crop properties
            cropIntent.putExtra("crop", true)
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1)
            cropIntent.putExtra("aspectY", 1)
            // indicate output X and Y
            cropIntent.putExtra("outputX", 128)
            cropIntent.putExtra("outputY", 128)
            // retrieve data on return
            cropIntent.putExtra("return-data", true)
            startActivityForResult(cropIntent, RESULT_CROP)
        } catch (anfe: ActivityNotFoundException) {
            val errorMessage = "Whoops - your device doesn't support the crop action!"
            val toast = Toast.makeText(mAct, errorMessage, Toast.LENGTH_SHORT)
            toast.show()
        }

    }


    /**
     * Loads the receipt through EditReceipt with receiptID and user_id behind a wait dialog, which
     * is dismissed on every reply or failure. A body that is the literal text "null" shows the
     * HTTP message; any other body goes to parseReceiptDetail. Only IOException is caught while
     * the body is read.
     */
    private fun get_Add_deceipt_detail(receiptId: String?) {
        var pDialog = Utills.showDialog(mAct!!,resources.getString(R.string.please_wait))
        pDialog.show()
        //Creating an object of our api interface
        val ai = ApiClient.getClient().create<ApiInterface>(ApiInterface::class.java)
        val builder = ApiClient.createbuilder(arrayOf("receiptID","user_id"), arrayOf(receiptId,SessionManager(mAct!!).getPreferences(SessionKeys.USER_ID!!)))
        val call: Call<ResponseBody> = ai.EditReceipt(builder.build())
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    pDialog.dismiss()
                    val data: String = response.body()!!.string()
                    if (data != "null") {
                        parseReceiptDetail(data)
                    }
                    else
                    {
                        Toast.makeText(mAct, response.message(), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                pDialog.dismiss()
                Toast.makeText(mAct," CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Fills the form from the "response" object when status and dataflow are both 1; otherwise it
     * shows the server message. A value of "Untagged" becomes a hint and leaves the field empty,
     * and since update_receipt_detail sends empty tags as "Untagged", such fields keep their value
     * on the next save. getString throws when a key is missing; the JSONException is logged and
     * the form stays partly filled.
     */
    private fun parseReceiptDetail(response: String) {
        try {
            val json = JSONObject(response)
            val status = json.optInt("status")
            val dataflow = json.optInt("dataflow")
            val message = json.optString("message")

            if(status == 1 && dataflow == 1) {

                Toast.makeText(mAct, "" + message, Toast.LENGTH_SHORT).show()

                var jsonObject = json.getJSONObject("response")
                var name = jsonObject.getString("name")
                var vendor = jsonObject.getString("vendor")
                var type = jsonObject.getString("type")
                var category = jsonObject.getString("category")
                var image = jsonObject.getString("image")
                var tax = jsonObject.getString("tax")
                var tip = jsonObject.getString("tip")
                var note = jsonObject.getString("note")
                var total = jsonObject.getString("total")
                var date = jsonObject.getString("date")
                var type2 = jsonObject.getString("type2")
                var grandtotal = jsonObject.getString("grandtotal")

                Log.e("jsonObject1",jsonObject.toString())
                // GET DATA TO SHOW TO DETAILS
                if (type == "Untagged") {
                    et_type?.setHint(type)
                } else {
                    et_type?.setText(type)
                }

                if (category == "Untagged") {
                    et_category?.setHint(category)

                } else {
                    et_category?.setText(category)
                }

                if (vendor == "Untagged") {
                    et_vandor?.setHint(vendor)

                } else {
                    et_vandor?.setText(vendor)
                }

                if(type2=="Untagged")
                {
                    et_type2?.setHint(type2)
                }
                else
                {
                    et_type2?.setText(type2)
                }

                // An untagged note shows no hint at all, and update_receipt_detail sends an empty
                // note as "".
                if (note == "Untagged") {
                    et_note.setHint("")

                } else {
                    et_note.setText(note)

                }
                // Both lists are cleared first, so a reload never duplicates images. The "image"
                // value must be a JSON array string of URLs; each URL goes into server_imageList,
                // and only the last one is loaded into the profile view.
                imagePathList.clear()
                server_imageList.clear()
                if (image != null) {
                    val jsonaArray = JSONArray(image)
                    if (jsonaArray.length() > 0) {
                        for (i  in 0 until jsonaArray.length()) {

                            server_imageList.add(jsonaArray.getString(i))
                            if(i == jsonaArray.length()-1)
                            {
                                this.image = jsonaArray.getString(i)
                                this.progress_gif?.visibility = View.VISIBLE
                                val options: RequestOptions
                                options = RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .skipMemoryCache(false)
                                // Spaces become %20 so the URL can be requested. progress_gif
                                // stays visible until Glide reports success or failure; on failure
                                // camera_avatar is set as the background. Returning false lets
                                // Glide carry on with its normal handling.
                                Glide.with(context!!).load(this.image.replace(" ".toRegex(), "%20")).apply(options)
                                    .listener(object : RequestListener<Drawable> {
                                        override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any,
                                            target: com.bumptech.glide.request.target.Target<Drawable>,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            progress_gif?.visibility = View.GONE
                                            profile.setBackground(context!!.resources.getDrawable(R.drawable.camera_avatar))
                                            return false
                                        }

                                        override fun onResourceReady(
                                            resource: Drawable,
                                            model: Any,
                                            target: com.bumptech.glide.request.target.Target<Drawable>,
                                            dataSource: DataSource,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            progress_gif?.visibility = View.GONE
                                            return false
                                        }
                                    }).into(profile)
                            }

                        }
                    }
                }


                // set date formate
                try {
                    // The server date is converted from the development format to the user format;
                    // any parse error leaves the date field as it was.
                    val simpleDateFormat = Utility.getDevelopmentDateFormat()
                    val outputFormat = Utility.getUserDateFormat()
                    val dateObj = simpleDateFormat.parse(date)
                    val show_date = outputFormat.format(dateObj)
                    et_date.setText(show_date)
                } catch (e: Exception) {
                }

                // Order matters: setTotalOnText fires the total field's watcher, which writes a
                // derived tax, and setTaxOnText then replaces it with the stored tax.
                setTotalOnText(total)
                tax.replace("%","%")
                setTaxOnText(tax)
                setTipOnText(tip)



            }
            else
            {
                Toast.makeText(mAct,json.optString("message"),Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    /**
     * Removes every occurrence of the currency symbol, stores the trimmed rest in
     * str_et_tax_currency, and shows it with exactly one symbol in front. Example with "$": both
     * "$$5" and "5" show as "$5". The total and tip setters follow the same steps.
     */
    fun setTaxOnText(s: String) {
        var currencySymbol = MyApplication.getInstance().getSessionManager()!!.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        var total_tax = s.replace(currencySymbol, "")
        str_et_tax_currency = total_tax.trim()
        et_tax_currency.setText(currencySymbol + total_tax)
    }

    /**
     * Writing the total field fires its TextWatcher, so the tax field is recalculated from this
     * value.
     */
    fun setTotalOnText(s: String) {
        var currencySymbol = MyApplication.getInstance().getSessionManager()!!.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        var total_amount = s.replace(currencySymbol, "")
        str_et_total_currency = total_amount.trim()
        et_total_currency.setText(currencySymbol+total_amount)
    }

    fun setTipOnText(s: String) {
        var currencySymbol =
            MyApplication.getInstance().getSessionManager()!!.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        var total_tip = s.replace(currencySymbol, "")
        str_et_tip_currncy = total_tip.trim()
        et_tip_currncy.setText(currencySymbol+total_tip)
    }

    /**
     * Collects every field, fills in defaults and posts the result through UpdateReceipt as a
     * multipart form. complete is sent as completesave: "1" from the submit button and "" from
     * focus changes. With save true a progress dialog shows, and a reply with status and dataflow
     * both 1 closes the screen and sets dataUpdate; with save false the call runs without visible
     * feedback.
     */
    private fun update_receipt_detail(complete:String) {
        str_et_date = et_date!!.text.toString().trim()
        str_et_type = et_type?.text.toString().trim()
        str_et_category = et_category?.text.toString().trim()
        str_et_vandor = et_vandor?.text.toString().trim()
        str_et_note = et_note.text.toString().trim()
        str_et_detail_type2 = et_type2?.text.toString().trim()
        var progress_dialog = Utills.showDialog(mAct!!,resources.getString(R.string.please_wait))
        str_et_total_currency = et_total_currency!!.text.toString().trim()
        str_et_tax_currency = et_tax_currency!!.text.toString().trim()
        str_et_tip_currncy = et_tip_currncy!!.text.toString().trim()
        var currencySymbol =
            MyApplication.getInstance().getSessionManager()!!.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        // Amounts are sent as bare numbers, without the currency symbol that the setters put in
        // front.
        str_et_total_currency = str_et_total_currency.replace(currencySymbol, "")
        str_et_tax_currency = str_et_tax_currency.replace(currencySymbol, "")
        str_et_tip_currncy = str_et_tip_currncy.replace(currencySymbol, "")
        Log.e("str_et_date", str_et_date)
        var userDateFormat = Utility.getUserDateFormat()
        var devDateFormate = Utility.getDevelopmentDateFormat()
        // The date field must hold text in the user format; it is sent in the development format,
        // the reverse of the conversion in parseReceiptDetail.
        var date = devDateFormate.format(userDateFormat.parse(str_et_date))
        str_et_date = date
        Log.e("str_et_date", str_et_date)
        if(save)
        {
            progress_dialog.show()
        }else
        {
            progress_dialog.dismiss()
        }

        // Empty tags are sent as "Untagged", empty amounts as "0.00", and an empty type2 as
        // "Untagged".
        if (str_et_type.isEmpty())
        {
            str_et_type = "Untagged"
        }
        if (str_et_category.isEmpty())
        {
            str_et_category = "Untagged"
        }
        if (str_et_vandor.isEmpty())
        {
            str_et_vandor = "Untagged"
        }
        if(str_et_total_currency.isEmpty())
        {
            str_et_total_currency ="0.00"
        }
        if (str_et_tax_currency.isEmpty())
        {
            str_et_tax_currency ="0.00"
        }
        if (str_et_tip_currncy.isEmpty())
        {
            str_et_tip_currncy ="0.00"
        }
        if (str_et_note.isEmpty())
        {
            str_et_note =""
        }
        if (str_et_detail_type2.isEmpty())
        {
            str_et_detail_type2 ="Untagged"
        }

        val builder: MultipartBody.Builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)

        builder.addFormDataPart("name",str_et_name)
        builder.addFormDataPart("type",str_et_type)
        builder.addFormDataPart("vendor",str_et_vandor)
        builder.addFormDataPart("total",str_et_total_currency)
        builder.addFormDataPart("tax",str_et_tax_currency)
        builder.addFormDataPart("tip",str_et_tip_currncy)
        builder.addFormDataPart("note",str_et_note)
        builder.addFormDataPart("date",str_et_date)
        builder.addFormDataPart("category",str_et_category)
        builder.addFormDataPart("receiptID",receipt_id)
        builder.addFormDataPart("type2",str_et_detail_type2)
        builder.addFormDataPart("completesave",complete)
        // The user id is read from the session on each call.
        builder.addFormDataPart("user_id", SessionManager(mAct).getPreferences(SessionKeys.USER_ID))
        Log.e("pathss",imagePathList.toString())
        // images are only uploaded on the final save
        if((!complete.isEmpty()) && (!imagePathList.isEmpty()))
        {
            // Each image is compressed through Utility.compressImage and the compressed file is
            // sent, while the part keeps the original file's name; parts are named image[0],
            // image[1] and so on, in list order.
            for(i in 0 until imagePathList.size)
            {
                var path1 =imagePathList[i]
                path1 = Utility.compressImage(path1)
                val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), File(path1))
                builder.addFormDataPart("image["+i+"]", File(imagePathList[i]).name, fileBody)
            }

        }
        // Creating an object of our api interface
        val ai = ApiClient.getClient().create(ApiInterface::class.java)
        val call: Call<ResponseBody> = ai.UpdateReceipt(builder.build())
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val data: String = response.body()!!.string()

                    // An empty body counts as a server error; a body that is not JSON throws a
                    // JSONException, which is only logged.
                    if (data == "") {
                        progress_dialog.dismiss()
                        Toast.makeText(mAct, "server error", Toast.LENGTH_SHORT).show()
                    } else {
                        val json = JSONObject(data)
                        val status = json.optInt("status")
                        val dataflow = json.optInt("dataflow")
                        val message = json.optString("message")
                        if (status == 1 && dataflow == 1) {
                            try {
                                if(save)
                                {
                                    progress_dialog.dismiss()
                                    Toast.makeText(mAct,"" + message, Toast.LENGTH_SHORT).show()
                                    dataUpdate = true
                                    // onBackPressed leaves this screen, and dataUpdate lets
                                    // updateData refresh the receipt list afterwards.
                                    mAct?.onBackPressed()
                                }
                                else
                                {
                                    progress_dialog.dismiss()
                                }

                            } catch (e: Exception) {
                                e.stackTrace
                            }
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress_dialog.dismiss()
                Toast.makeText(mAct,"CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()
            }
        })

    }

    /**
     * Returns a new filtered bitmap rotated by angle degrees; at 90 or 270 the width and height
     * swap, so 400×300 becomes 300×400.
     */
    fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
                matrix, true)
    }

    /**
     * Loads the user's global settings: the tax rate with "%" removed ("15%" becomes "15", ""
     * becomes "0") and the storage plan id used by the purchase dialog. Until the reply arrives
     * taxrate stays "0", so the watcher derives a tax of 0 (110 − 110/1).
     */
    private fun setrate(device_id: String) {
        //Creating an object of our api interface
        val ai = ApiClient.getClient().create<ApiInterface>(ApiInterface::class.java)
        val builder = ApiClient.createbuilder(arrayOf("user_id"), arrayOf(SessionManager(mAct!!).getPreferences(SessionKeys.USER_ID!!)))
        val call: Call<Updatesetting_RAte_modal> = ai.globalsetting(builder.build())
        call.enqueue(object : Callback<Updatesetting_RAte_modal> {
            override fun onResponse(call: Call<Updatesetting_RAte_modal>, response: Response<Updatesetting_RAte_modal>) {
                val data: Updatesetting_RAte_modal? = response.body()
                if (data != null) {
                    if (data.status == 1) {
                        taxrate = data.response.tax
                        storage_id = data.response.user_storage_plan_id!!
                        if(taxrate.contains("%"))
                        {
                            taxrate = taxrate.replace("%","")
                        }
                        if(taxrate.isEmpty())
                        {
                            taxrate = "0"
                        }
                        Log.e("taxrate",taxrate)
                    }
                }
            }

            override fun onFailure(call: Call<Updatesetting_RAte_modal>, t: Throwable) {
                Toast.makeText(mAct,"" +" error", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Marks the camera as the last source, so openPoppup repeats it. The camera is told to write
     * into a new file whose path getOutputMediaFileUri records in path, and the answer returns
     * under CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
     */
    fun captureImage() {
        openCameraOrGallery = 0
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        uri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE)
        cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(cameraIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
    }
    fun getOutputMediaFileUri(type: Int): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(mAct!!, "com.jalnomex.receiptcatcherevo.provider", getOutputMediaFile(type)!!)
        } else {
            Uri.fromFile(getOutputMediaFile(type))
        }
    }
    /**
     * Builds a file in the public Pictures directory under IMAGE_DIRECTORY_NAME, named IMG_ or
     * VID_ plus the yyyyMMdd_HHmmss time, so two calls within the same second get the same name.
     * Type 1 makes an image and type 3 a video; any other type returns null without touching path.
     */
    private fun getOutputMediaFile(type: Int): File? {

        // External sdcard location
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME)
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        // Create a media file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val mediaFile: File
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = File(mediaStorageDir.path + File.separator
                    + "IMG_" + timeStamp + ".jpeg")
        } else if (type == 3) {
            // video
            mediaFile = File(mediaStorageDir.path + File.separator
                    + "VID_" + timeStamp + ".mp4")
        } else {
            return null
        }

        // A content uri's path is not the file's path, so the file's own path is kept for the crop
        // step and the upload.
        path = mediaFile.path
        return mediaFile
    }

    /**
     * Opens the system picker for images in shared external storage; the answer arrives under
     * PICK_IMAGE.
     */
    private fun chooseImage() {
        val pickIntent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.type = "image/*"
        pickIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(pickIntent, PICK_IMAGE)
    }

    /**
     * Reads the DATA column of the first row for the URI; the cursor must exist and hold a row.
     */
    fun getRealPath(ur: Uri): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = mAct?.contentResolver?.query(ur, proj, null, null, null)
        cursor!!.moveToFirst()
        val column_index = cursor.getColumnIndex(proj[0])
        val fileName = cursor.getString(column_index)
        cursor.close()
        return fileName
    }


    /**
     * Results come in the order the permissions were requested. For PERMISSIONS, index 0 is write
     * storage and index 1 is camera, and both must be granted before the gallery or camera starts.
     * An empty result array, which Android reports when the request is interrupted, does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == PERMISSION_ALL_FILE)
        {
            if(grantResults.size>0)
            {
                val cameraGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED
                val storageGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (cameraGranted && storageGranted)
                {
                    val intent = Intent(mAct,GalleryActivity::class.java)
                    startActivityForResult(intent,PICK_IMAGE_MULTIPLE)
                } else {
                    // The snackbar stays until acted on. ENABLE asks again for read storage and
                    // camera under the same code, so on that answer index 0 refers to read
                    // storage.
                    val snackbar = Snackbar.make(mAct!!.findViewById(android.R.id.content), "Please Grant Permissions to pick image", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                            object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    requestPermissions(
                                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                                        PERMISSION_ALL_FILE)
                                }
                            })
                    snackbar.show()
                }
            }

        }else if(requestCode == PERMISSION_ALL_CAMERA)
        {
            if(grantResults.size>0)
            {
                val cameraGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED
                val storageGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (cameraGranted && storageGranted)
                {
                    captureImage()
                }
                else
                {
                    val snackbar = Snackbar.make(mAct!!.findViewById(android.R.id.content), "Please Grant Permissions to capture image", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA),
                                    PERMISSION_ALL_CAMERA)
                            }
                        })
                    snackbar.show()
                }
            }
        }
    }

    /**
     * True when context is null, when no permissions are passed, or when every listed permission
     * is granted; a single denied permission makes it false.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean = context == null || permissions.all {
        ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }


    /**
     * Centres the positive and negative buttons: their LinearLayout parent gets horizontal centre
     * gravity, its second child is hidden, and both buttons get equal weight 1, so they share the
     * row evenly. If the parent is not a LinearLayout, only the buttons' layout params change.
     */
    fun withCenteredButtons(dialog: AlertDialog) = with(dialog) {
        val button1 = getButton(DialogInterface.BUTTON_POSITIVE)
        val button2 = getButton(DialogInterface.BUTTON_NEGATIVE)
        val parent = button1.parent as? LinearLayout
        parent?.gravity = Gravity.CENTER_HORIZONTAL
        val leftSpacer = parent?.getChildAt(1)
        leftSpacer?.visibility = View.GONE
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        params.weight = 1f
        params.gravity = Gravity.CENTER
        button1.layoutParams = params
        button2.layoutParams = params
    }

    /**
     * Opens the image chooser as a full-width dialog at the bottom of the screen. With status 0
     * (profile tap) camera and gallery are hidden and viewing shows the server images. With status
     * 1 (add tap) it offers camera, gallery and, only when local images exist, viewing them.
     * Viewing passes the list, a newimage flag of "0" or "1" and the receipt id to
     * FullImageActivity, and deletions come back under FULLIMAGE.
     */
    fun showDP(status:Int)
    {
        //custom dialog
        val dialog = Dialog(mAct!!,android.R.style.Theme_Dialog);
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_choosepick);

        dialog.setCanceledOnTouchOutside(true);

        var camera       = dialog.findViewById(R.id.camera) as TextView
        var gallery     = dialog.findViewById(R.id.gallery) as TextView
        var viewimage   = dialog.findViewById(R.id.viewimage)as TextView
        var cancel      = dialog.findViewById(R.id.cancel)as TextView
        var title       = dialog.findViewById(R.id.title)as TextView
        var viewImageLL     = dialog.findViewById<LinearLayout>(R.id.viewimage_ll)
        var cameraLL        = dialog.findViewById<LinearLayout>(R.id.camera_ll)
        var galleryLL      = dialog.findViewById<LinearLayout>(R.id.gallery_ll)

        val wmlp = dialog.getWindow()!!.getAttributes();
        dialog.getWindow()!!.getAttributes().windowAnimations = R.style.DialogAnimation;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.y = 2

        if(status ==0)
        {
            galleryLL.visibility = View.GONE
            cameraLL.visibility = View.GONE
            title.hint  = "Edit Image"
        }else
        {
            if(imagePathList.isEmpty())
            {
                viewImageLL.visibility = View.GONE
            }
        }

        camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.cancel()
                openCameraOrGallery = 0
                // With permissions held the camera starts at once; otherwise the
                // PERMISSION_ALL_CAMERA result handler starts it once both permissions are
                // granted.
                if (hasPermissions(mAct, *PERMISSIONS)) {
                    captureImage()
                } else {
                    requestPermissions(PERMISSIONS, PERMISSION_ALL_CAMERA)
                }
            }
        })
        viewimage.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(status==0)
                {
                    var intent = Intent(mAct,FullImageActivity::class.java)
                    intent.putStringArrayListExtra("imagelist", server_imageList)
                    intent.putExtra("newimage","0")
                    intent.putExtra("receipt_id",receipt_id)
                    startActivityForResult(intent,FULLIMAGE)
                }else
                {
                    var intent = Intent(mAct,FullImageActivity::class.java)
                    intent.putStringArrayListExtra("imagelist", imagePathList)
                    intent.putExtra("newimage","1")
                    intent.putExtra("receipt_id",receipt_id)
                    startActivityForResult(intent,FULLIMAGE)
                }
                dialog.cancel()
            }
        })

        gallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.cancel()
                openCameraOrGallery = 1
                // With permissions held GalleryActivity opens at once; otherwise the
                // PERMISSION_ALL_FILE result handler opens it once both permissions are granted.
                if (hasPermissions(mAct, *PERMISSIONS)) {
                    val intent = Intent(mAct, GalleryActivity::class.java)
                    startActivityForResult(intent, PICK_IMAGE_MULTIPLE)
                } else {
                    requestPermissions(PERMISSIONS, PERMISSION_ALL_FILE)
                }
            }
        })
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.cancel()
            }
        })
        dialog.show();
    }

    /**
     * Runs once after each successful final save: it clears the flag and, only when the fragment
     * in home_container2 is a View_Receipt_Fragment_ByTypes, asks it to refresh.
     */
    fun updateData()
    {
        if(dataUpdate)
        {
            dataUpdate = false
            var currentfragment = mAct?.supportFragmentManager?.findFragmentById(R.id.home_container2)
            if(currentfragment!=null && currentfragment is View_Receipt_Fragment_ByTypes)
            {
                val fragment = mAct?.supportFragmentManager?.findFragmentById(R.id.home_container2) as View_Receipt_Fragment_ByTypes
                fragment.updateData()
            }
        }

    }

    /**
     * Requests the stored suggestions for the given key; failures are ignored and a body of "null"
     * is skipped.
     */
    private fun vendor_field(suggestion:String) {
        //Creating an object of our api interface
        val ai = ApiClient.getClient().create(ApiInterface::class.java)
        val builder = ApiClient.createbuilder(arrayOf("user_id", "suggestion"), arrayOf(SessionManager(mAct).getPreferences(SessionKeys.USER_ID),suggestion))
        val call: Call<ResponseBody> = ai.Getalldata(builder.build())
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    var data: String = response.body()!!.string()
                    if (data != "null") {
                        parseSuggestions(data)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }

    /**
     * Every reply fills all four fields, whatever key was asked for. Each array, minus "Untagged",
     * becomes an ArrayAdapter, and a dropdown opens after three typed characters. Both dataflow
     * and status must be 1. A missing array throws a JSONException, which is logged and leaves the
     * earlier adapters in place.
     */
    private fun parseSuggestions(response: String) {

        try {
            val json = JSONObject(response)

            val dataflow = json.optInt("dataflow")
            val status = json.optInt("status")
            if (dataflow == 1) {

                if (status == 1) {
                    var jsonObject = json.getJSONObject("response")
                    var vendor_list =ArrayList<String>()
                    var type_list = ArrayList<String>()
                    var type2_list = ArrayList<String>()
                    var category_list = ArrayList<String>()

                    Log.e("resapresap",jsonObject.toString())
                    val vendor=  jsonObject.getJSONArray("vendor")
                    val type=  jsonObject.getJSONArray("type")
                    val type2=  jsonObject.getJSONArray("type2")
                    val category=  jsonObject.getJSONArray("category")
                    for(i in 0 until vendor.length())
                    {
                        var str = vendor.getString(i)
                        if(str!="Untagged")
                            vendor_list.add(str)
                    }

                    for(i in 0 until type.length())
                    {
                        var str = type.getString(i)
                        if(str!="Untagged")
                            type_list.add(str)
                    }

                    for(i in 0 until type2.length())
                    {
                        var str =type2.getString(i)
                        if(str!="Untagged")
                        type2_list.add(str)
                    }

                    for(i in 0 until category.length())
                    {
                        var str = category.getString(i)
                        Log.e("categorylist",str)
                        if(str!="Untagged")
                        category_list.add(str)
                    }

                    val adapter = ArrayAdapter(mAct!!,R.layout.custom_auto_display_layout, vendor_list)
                    et_vandor?.setAdapter(adapter)

                    val adapter1 = ArrayAdapter(mAct!!,R.layout.custom_auto_display_layout,type_list)
                    et_type?.setAdapter(adapter1)

                    val adapter2 = ArrayAdapter(mAct!!,R.layout.custom_auto_display_layout,type2_list)
                    et_type2?.setAdapter(adapter2)

                    val adapter3 = ArrayAdapter(mAct!!,R.layout.custom_auto_display_layout,category_list)
                    et_category?.setAdapter(adapter3)

                    et_vandor?.setThreshold(3)
                    et_type?.setThreshold(3)
                    et_type2?.setThreshold(3)
                    et_category?.setThreshold(3)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Offers to add another image, using the layout's own message. Yes repeats the last source,
     * the camera when openCameraOrGallery is 0 and the gallery otherwise, without a new permission
     * check.
     */
    fun openPoppup()
    {
        val dialog = Dialog(mAct!!, android.R.style.Theme_Dialog);
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_addmore_image);

        dialog.setCanceledOnTouchOutside(true);
        val cancel_dialog = dialog.findViewById(R.id.no) as TextView?
        val yes = dialog.findViewById(R.id.yes) as TextView?

        val wmlp = dialog.getWindow()!!.getAttributes();

        dialog.getWindow()!!.getAttributes().windowAnimations = R.style.DialogAnimation;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.y = 2
        cancel_dialog?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.cancel()
            }
        })

        yes?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.cancel()
                if(openCameraOrGallery == 0)
                {
                    captureImage()
                }else
                {
                    val intent = Intent(mAct,GalleryActivity::class.java)
                    startActivityForResult(intent,PICK_IMAGE_MULTIPLE)
                }

            }
        })

        dialog.show();
    }

    /**
     * Static state: one copy of these exists across every instance of the fragment. ids()
     * overwrites the four field references each time a view is created, and suggestion_et holds
     * the field to refocus after Info_Type_Activity.
     */
    companion object {
        var yearinfodetaildata: String = "0"
        var et_type: AutoCompleteTextView? = null
        var et_category: AutoCompleteTextView? = null
        var et_vandor: AutoCompleteTextView? = null
        var et_type2: AutoCompleteTextView? = null
        var suggestion_et: EditText? = null
    }

}
