/*
 * Collects one receipt's images and details and saves them, posting a multipart form to the server
 * when a network is available and otherwise inserting a Receipt row into the local Room database.
 * Images come from GalleryActivity or the camera: camera shots go on to CropImageFragment, while
 * gallery batches are checked against the storage limit loaded by getReceiptSize before joining
 * imagePathList, whose first entry is shown in profile. onCreateView binds the views kept in the
 * companion object, which listener objects in this package also use, then wires the listeners and
 * starts the tax-rate and storage requests. Typing a total fills the tax from taxrate; gaining
 * focus on any text input calls validation with save cleared, and the submit button calls it with
 * save set and "1".
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.airbnb.lottie.LottieAnimationView
import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.KeyboardUtils
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.Utills.Utills
import com.jalnomex.receiptcatcherevo.activity.CuurencyConverterActivity
import com.jalnomex.receiptcatcherevo.activity.FullImageActivity
import com.jalnomex.receiptcatcherevo.activity.Home_Activity
import com.jalnomex.receiptcatcherevo.activity.Info_Type_Activity
import com.jalnomex.receiptcatcherevo.activity.LoginActivity
import com.jalnomex.receiptcatcherevo.activity.StoragePlan
import com.jalnomex.receiptcatcherevo.fragment.BaseFragment
import com.jalnomex.receiptcatcherevo.fragment.CropImageFragment
import com.jalnomex.receiptcatcherevo.gallery.GalleryActivity
import com.jalnomex.receiptcatcherevo.modal.ReceiptSize
import com.jalnomex.receiptcatcherevo.modal.Updatesetting_RAte_modal
import com.jalnomex.receiptcatcherevo.roomdatabase.ReceiptRoomDatabase
import com.dev.medl.roomdatabase.Receipt
import com.dev.medl.roomdatabase.RoomDao
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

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

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * mAct and mContext are not declared here and come from BaseFragment. Most methods dereference
 * them with !!, so they may run only while the fragment is attached to its activity.
 */
class Camera_frament : BaseFragment() {

    lateinit var et_name: EditText


    var date: TextView? = null
    /**
     * Source that the add-more prompt in openPoppup reopens: captureImage resets it to 0 for the
     * camera, and the gallery option in showDP sets it to 1 for GalleryActivity.
     */
    var openCameraOrGallery: Int = 0
    var calendar: Calendar? = null
    var year = 0
    var month: Int = 0
    var dayOfMonth: Int = 0
    var datePickerDialog: DatePickerDialog? = null
    private lateinit var deviceid: String
    var selectDate: Button? = null

    private lateinit var mImageCaptureUri: Uri
    private val PICK_FROM_CAMERA = 2
    private val TYPE_VALUE_INFO = 3
    private val blockCharacterSet = "~#^|$%&*!"
    var EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100
    private val D_PICK_FROM_FILE = 1
    /**
     * Set as a side effect of getOutputMediaFile, so it names the file of the latest camera
     * request; the camera result and updateText read it after the camera app has written there.
     */
    var path = ""
    private val RESULT_CROP = 400


    var str_et_date: String = ""
    var str_et_type: String = ""
    var str_et_category: String = ""
    var str_et_vandor: String = ""
    var str_et_total_currency: String = ""
    var str_et_tax_currency: String = ""
    var str_et_tip_currncy: String = ""
    var str_et_note: String = ""
    var str_et_name: String = ""
    var str_et_type2: String = ""
    var str_et_grande_total: String = ""
    var str_total_amount: String = ""
    /**
     * Tax percentage as text with any "%" removed, filled by setrate. It stays "0" until that
     * reply arrives, and with 0 the formula in the total's watcher gives total − total / 1 = 0, so
     * totals typed earlier show a tax of 0.
     */
    var taxrate: String = "0"
    /**
     * Storage plan id from setrate, handed to StoragePlan as new_store_id when the user accepts
     * the low-storage prompt in showDialog.
     */
    var storage_id: Int = 0
    var totalspace = ""
    var alreadyused = ""
    /**
     * Limit and used space in bytes, parsed in getReceiptSize. An accepted gallery batch adds its
     * size to alreadyusednew and a refused one leaves it unchanged, so each later pick is measured
     * against the earlier ones. Both start at 0.0, so before the first successful reply any pick
     * of a non-empty file exceeds the limit and is refused.
     */
    var totalspacenew: Double = 0.0
    var alreadyusednew: Double = 0.0
    var double_click = true

    lateinit var iv_info_type : ImageView
    lateinit var iv_info_type2 : ImageView
    lateinit var iv_info_vendor : ImageView
    lateinit var iv_info_cate : ImageView

    lateinit var tv_submit: TextView
    lateinit var progressDialog: ProgressDialog


    /**
     * Paths of the images attached to the receipt being entered. The first one is shown in
     * profile, all of them are uploaded on a save or stored as a JSON array offline, and
     * refreshFileds empties the list.
     */
    var imagePathList = java.util.ArrayList<String>()

    private val PICK_IMAGE_MULTIPLE = 15


    lateinit var uri: Uri
    val MEDIA_TYPE_IMAGE = 1

    private val CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100
    private val IMAGE_DIRECTORY_NAME = "Receipt Catcher"
    val PICK_IMAGE = 10
    lateinit var profile: ImageView
    lateinit var add_img: ImageView

    val SUGGETION_TYPE = 11
    private val FULLIMAGE = 12
    private val CURRENCY_CODE = 11

    var PERMISSIONS = arrayOf(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA)

    /**
     * Request codes passed to grantPermission; onRequestPermissionsResult uses the code to
     * continue with showDP for PERMISSION_ALL_FILE or with captureImage for PERMISSION_ALL_CAMERA.
     */
    var PERMISSION_ALL_FILE = 17
    var PERMISSION_ALL_CAMERA = 18

    /**
     * True only for a submit; the focus listeners clear it before calling validation, and
     * refreshFileds resets it. It decides whether the progress dialog shows, whether an offline
     * call stores anything, and whether a successful reply clears the form.
     */
    var save = false
    /**
     * When one of these is true at a successful draft reply, add_receipt_detail gives focus back
     * to the tip or total field and clears the flag.
     */
    var tip_amt = false
    /**
     * Which amount field opened CuurencyConverterActivity: 1 for the total, 2 for the tax, 3 for
     * the tip. The CURRENCY_CODE result writes the converted value into that field.
     */
    var i_click = 0
    var total_amt= false

   lateinit var add_receipt_loader :LottieAnimationView
    var isShowPopup= false

    /**
     * Views and values kept statically so that objects without a fragment reference, such as
     * CameraDateSetListener and EditTextTouchListener, can reach them. ids reassigns the views
     * each time the layout is inflated, so they refer to the latest view.
     */
    companion object{
        lateinit var camera_framentinstance :Camera_frament
        /**
         * Receipt id from the last successful AddReceipt reply; refreshFileds sets it back to "0".
         */
        var str_receipt_id : String = "0"
        var tv_date: TextView? = null
        var et_type: AutoCompleteTextView? = null
        var et_category: AutoCompleteTextView? = null
        var et_vandor: AutoCompleteTextView? = null
        var et_type2: AutoCompleteTextView? = null
        var et_total_currency: EditText? = null
        var et_tax_currency: EditText? = null
        var et_tip_currncy: EditText? = null
        var et_note: EditText? = null
        var iv_total_amt: ImageView? = null
        var iv_tax: ImageView? = null
        var iv_tip_amt : ImageView? = null
        lateinit var et_grand_total : EditText
        /**
         * Set true whenever onActivityResult receives RESULT_OK, for any request code.
         */
        var flag = false
        var infodata: String = "0"
        /**
         * Field whose info button opened Info_Type_Activity; when that activity returns OK, this
         * field is focused again with the cursor placed after its text.
         */
        var suggestion_et : EditText? =null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_camera_frament, container, false)
        // ids must run before onclickid and before anything else here touches the views, because
        // the listeners attach to the views it binds and the companion fields are unset until
        // then.
        ids(rootView)
        camera_framentinstance=this
        // Export_fragment sets the same flag to false, so it records which of the two screens
        // created its view last.
        Home_Activity.flag_digrad=true
        mAct?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        rootView.findViewById<LinearLayout>(R.id.frag_main_layout).setOnClickListener { v ->
            // tapping outside the inputs hides the keyboard
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        // Dropping focus when the keyboard closes lets the next tap on the same input gain focus
        // again, which re-runs that input's focus listener.
        KeyboardUtils.addKeyboardToggleListener(mAct, KeyboardUtils.SoftKeyboardToggleListener { isVisible ->
            if (!isVisible) {
                mAct?.currentFocus?.clearFocus()
            }
        })
        View_Receipt_Fragment.possition=0

        onclickid()
        // Created once per view. add_receipt_detail shows and dismisses it, so validation must not
        // run before this line or the lateinit access throws.
        progressDialog = Utills.showDialog(mContext!!, resources.getString(R.string.please_wait))
        deviceid = Settings.Secure.getString(mAct!!.contentResolver, Settings.Secure.ANDROID_ID);
        Log.d("aaaasdf",deviceid)
        // The date field starts at today, so validation always has text in the user date format to
        // parse.
        val calendar = Calendar.getInstance()
        val formatDate = Utility.getUserDateFormat().format(calendar.time)
        tv_date?.text = formatDate
// Loads taxrate and storage_id asynchronously; until the reply arrives, tax is computed with a
// rate of 0.
setrate()

        val session = SessionManager(mContext!!)
        val id = session.getPreferences(SessionKeys.USER_ID)
        // Fills the byte counts used by the storage check on gallery picks; until its reply
        // arrives, both are 0.0.
        getReceiptSize(id)
        return rootView
    }

    /**
     * Only a reply with status 1 and dataflow 1 changes anything. Any other reply leaves the
     * session values and byte counts as they were, and a failed call only shows a toast.
     */
    private fun   getReceiptSize(id:String) {
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        val body = ApiClient.createbuilder(arrayOf("user_id"), arrayOf(id)).build()
        (apiService.getReceiptSize(body) as Call<ReceiptSize>).enqueue(object : Callback<ReceiptSize> {
            override fun onResponse(call: Call<ReceiptSize>, response: Response<ReceiptSize>) {
                try {
                    if (response.body() != null) {
                        val receiptSize = response.body()
                        val status = receiptSize!!.status
                        if (status != null && status == 1) {
                            val dataflow = receiptSize!!.dataflow
                            if (dataflow != null && dataflow == 1) {

                                // The three sizes are saved in the session with " GB" appended so
                                // other screens can show them, then read back below to get the
                                // byte counts.
                                MyApplication.getInstance().sessionManager
                                        .setPreferences(SessionKeys.TOTAL_SPACE,receiptSize.userStorageLimitInGb.toString() + " GB")
                                MyApplication.getInstance().sessionManager
                                        .setPreferences(SessionKeys.ALREADY_USED,receiptSize.occupiedSpaceInGb.toString() + " GB")
                                MyApplication.getInstance().sessionManager
                                        .setPreferences(SessionKeys.AVAILABLE_SPACE,receiptSize.remainingSpaceInGb.toString() + " GB")

                                alreadyused = MyApplication.getInstance().sessionManager
                                        .getPreferences(SessionKeys.ALREADY_USED)

                                // The regex removes every run of characters other than digits and
                                // dots, plus any dot not followed by a digit. So "2.5 GB" becomes
                                // "2.5", and 2.5 × 1024 × 1024 × 1024 = 2684354560.0 bytes.
                                alreadyusednew = (alreadyused.replace("[^\\d.]+|\\.(?!\\d)".toRegex(), "").toDouble() * 1024 * 1024 * 1024).toDouble()

                                totalspace = MyApplication.getInstance().sessionManager
                                        .getPreferences(SessionKeys.TOTAL_SPACE)

                                totalspacenew = (totalspace.replace("[^\\d.]+|\\.(?!\\d)".toRegex(), "").toDouble() * 1024 * 1024 * 1024).toDouble()

                            }
                        }
                    }
                } catch (ex: Exception) {
                    // A value that does not parse as a number throws inside this block. The
                    // exception is printed and swallowed, and a byte count not yet reassigned
                    // keeps its previous value.
                    ex.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ReceiptSize>, t: Throwable) {
                Toast.makeText(mContext!!, "Something went wrong! Try again", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Binds the layout's views. The companion fields are overwritten on every call, so they always
     * point at the view from the latest onCreateView.
     */
    fun ids(view: View) {

        profile = view.findViewById(R.id.iv_set_image)
        add_img=view.findViewById(R.id.add_img)
        tv_date = view.findViewById(R.id.tv_date)
        et_type = view.findViewById(R.id.et_type)
        et_category = view.findViewById(R.id.et_category)
        et_vandor = view.findViewById(R.id.et_vandor)
        et_total_currency = view.findViewById(R.id.et_total_currency)
        et_tax_currency = view.findViewById(R.id.et_tax_currency)
        et_tip_currncy = view.findViewById(R.id.et_tip_currncy)
        et_note = view.findViewById(R.id.et_note)
        tv_submit=view.findViewById(R.id.tv_submit)
        iv_info_type=view.findViewById(R.id.iv_info_type)
        iv_info_cate=view.findViewById(R.id.iv_info_cate)
        iv_info_vendor=view.findViewById(R.id.iv_info_vendor)
        iv_info_type2=view.findViewById(R.id.iv_info_type2)
        et_type2=view.findViewById(R.id.et_type2)
        et_grand_total=view.findViewById(R.id.et_grandtotal)
        iv_total_amt = view.findViewById(R.id.iv_total_amt)
        iv_tax= view.findViewById(R.id.iv_tax)
        iv_tip_amt= view.findViewById(R.id.iv_tip_amt)


        val taxLl= view.findViewById<LinearLayout>(R.id.taxLL)
        val tipLl= view.findViewById<LinearLayout>(R.id.tipLL)
        val notesLl= view.findViewById<LinearLayout>(R.id.notesLL)
        Utility.checkTaxTipNotes(taxLl,tipLl,notesLl)


    }

    /**
     * Returns true at once below Android 6, where permissions are granted at install. From Android
     * 6 on, it requests only those of CAMERA and WRITE_EXTERNAL_STORAGE that are still missing and
     * returns false; the caller's action then resumes in onRequestPermissionsResult under the same
     * code.
     */
    fun grantPermission(code: Int): Boolean {
        val permissionsNeeded = ArrayList<String>()

        //check for camera permission
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(mAct!!, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(android.Manifest.permission.CAMERA)
            }

            //check for storage permission
            if (PermissionChecker.checkSelfPermission(mAct!!, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            if (!permissionsNeeded.isEmpty()) {
                //ready to request permission
                requestPermissions(permissionsNeeded.toTypedArray(), code)
                return false//permission not granted yet!
            }

        }
        return true //permission is already granted
    }

    /**
     * True only when every listed permission is granted; with no permissions passed, all returns
     * true.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean = context == null || permissions.all {
        ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Attaches every listener to the views bound by ids. The four suggestion fields fetch their
     * lists from the server both on click and on gaining focus, and their info buttons open
     * Info_Type_Activity with extras that name the list and the key to fetch.
     */
    fun onclickid() {

        et_note?.setOnTouchListener { v, _ ->
            // let the multi-line note scroll inside the parent scroll view
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Returning false leaves the touch to the EditText itself, so cursor placement and
            // selection keep working.
            false
        }
        add_img.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // With the permissions already granted, the picker sheet opens now;
                        // otherwise onRequestPermissionsResult opens it after the user grants
                        // them.
                        if (grantPermission(PERMISSION_ALL_FILE)) {
                            showDP()
                        }

                    }
                }
        )
        profile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Same pattern as the add button, but it continues to the camera under
                // PERMISSION_ALL_CAMERA.
                if (grantPermission(PERMISSION_ALL_CAMERA)) {
                    captureImage()
                }

            }
        })

        tv_date?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker starts at the date already shown, parsed with the same user format
                // that writes it, or at today when the field is blank. Text not in that format
                // makes parse throw.
                val data: String = tv_date!!.text.toString().trim()
                Log.e("dd", data)
                val calendar = Calendar.getInstance()
                if (data.isNotEmpty()) {
                    val simpleDateFormat = Utility.getUserDateFormat()
                    val date: Date = simpleDateFormat.parse(data)
                    calendar.time = date
                }
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)

                val dp = DatePickerDialog(mAct!!, DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
                    val selected = Calendar.getInstance()
                    // set changes only the day and keeps the current time, which the date-only
                    // user format leaves out.
                    selected.set(selectedYear, selectedMonth, selectedDay)
                    tv_date?.text = Utility.getUserDateFormat().format(selected.time)
                }, year, month, dayOfMonth)
                dp.setTitle("Select date")

                // The latest selectable day is one year from today; earlier dates are not limited.
                var cal = Calendar.getInstance()
                cal.add(Calendar.YEAR, 1)
                dp.getDatePicker().setMaxDate(cal.getTimeInMillis());
                dp.show()
            }
        })


        tv_submit.setOnClickListener {
            // Marks this as a real save, so validation stores the receipt offline, or shows the
            // progress dialog and clears the form after a successful post.
            save = true
            validation("1")
        }


        et_type?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.e("dfhdsjkfdksljfkjdsfksd", "new data")

                vendor_field("suggestionType")
            }

        })

        // suggestion_et is set before launching so the result handler knows which field to
        // refocus; the extras tell Info_Type_Activity which stored list to show.
        iv_info_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                suggestion_et = et_type
                val intent = Intent(mAct, Info_Type_Activity::class.java)
                intent.putExtra("type", "type")
                intent.putExtra("suggestionType", "suggestionType")
                intent.putExtra("iv_info", "iv_info_type")
                intent.putExtra("title", "Stored Types")
                intent.putExtra("fragment", "0")

                startActivityForResult(intent, SUGGETION_TYPE)
            }
        })

       et_type2?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.e("dfhdsjkfdksljfkjdsfksd", "new data")

                vendor_field("suggestionType2")
            }

        })
        iv_info_type2.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        suggestion_et = et_type2
                        val intent = Intent(mAct, Info_Type_Activity::class.java)
                        intent.putExtra("type", "type2")
                        intent.putExtra("suggestionType", "suggestionType2")
                        intent.putExtra("iv_info", "iv_info_type2")
                        intent.putExtra("title", "Stored Types")
                        intent.putExtra("fragment", "0")
                        startActivityForResult(intent, SUGGETION_TYPE)
                    }
                }
        )

        et_category?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.e("dfhdsjkfdksljfkjdsfksd", "new data")
                vendor_field("suggestionCategory")
            }

        })
        iv_info_cate.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        suggestion_et = et_category
                        val intent = Intent(mAct, Info_Type_Activity::class.java)
                        intent.putExtra("type", "category")
                        intent.putExtra("suggestionType", "suggestionCategory")
                        intent.putExtra("iv_info", "iv_info_cate")
                        intent.putExtra("title", "Stored Categories")
                        intent.putExtra("fragment", "0")
                        startActivityForResult(intent, SUGGETION_TYPE)
                    }
                }
        )

        et_vandor?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                Log.e("dfhdsjkfdksljfkjdsfksd", "new data")

                vendor_field("suggestionVendor")
            }

        })

        iv_info_vendor.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        suggestion_et = et_vandor
                        val intent = Intent(mAct, Info_Type_Activity::class.java)
                        intent.putExtra("type", "vendor")
                        intent.putExtra("suggestionType", "suggestionVendor")
                        intent.putExtra("iv_info", "iv_info_vendor")
                        intent.putExtra("title", "Stored Vendors")
                        intent.putExtra("fragment", "0")
                        startActivityForResult(intent, SUGGETION_TYPE)
                    }
                }
        )

        // i_click is set before launching so the CURRENCY_CODE result knows which field receives
        // the converted amount.
        iv_total_amt?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                i_click=1
                val intent = Intent(mAct, CuurencyConverterActivity::class.java)
                startActivityForResult(intent, CURRENCY_CODE)
            }
        })

        iv_tax?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                i_click=2
                val intent = Intent(mAct, CuurencyConverterActivity::class.java)
                startActivityForResult(intent, CURRENCY_CODE)
            }
        })

        iv_tip_amt?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                i_click=3
                val intent = Intent(mAct, CuurencyConverterActivity::class.java)
                startActivityForResult(intent, CURRENCY_CODE)
            }
        })

        et_total_currency?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("aa","aa")
            }

            // Rewrites the tax after every edit of the total, treating the total as tax-inclusive:
            // tax = total − total / (1 + rate / 100). With total 110 and taxrate "10" that is 110
            // − 100 = 10, shown as "10" by the #.## format. With 100 and "7" it is 6.5420…, shown
            // as "6.54".
            override fun afterTextChanged(s: Editable?) {
                Log.d("aa",""+s)
                var tot_text=et_total_currency?.text.toString().trim()
                val currencySymbol = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)
                // The currency symbol and any minus sign are removed before parsing. A minus
                // anywhere marks the amount as negative, and the tax is then written with a
                // leading "-".
                if(tot_text.contains(currencySymbol)){
                    tot_text = tot_text.replace(currencySymbol,"")
                }
                var negativeValue=false
                if(tot_text.contains("-")){
                    tot_text = tot_text.replace("-","")
                    negativeValue=true
                }

                if(tot_text.isNotEmpty()){
                    // A lone "." leaves the tax untouched, so a decimal point can be typed before
                    // its digits.
                    if(tot_text!= "."){
                        // Same cleanup as in getReceiptSize: "$1,250.50" becomes "1250.50", since
                        // the comma and symbol are dropped and the dot is kept because a digit
                        // follows it.
                        var s_total_text = tot_text.replace("[^\\d.]+|\\.(?!\\d)".toRegex(), "")
                        Log.e("dff", "fdsf"+s_total_text)

                        // Text that cleans down to nothing, such as "abc", is taken as 0, so the
                        // tax shows "0".
                        if(s_total_text.isEmpty()){
                            val amountTotal = 0.00
                            var amountTax = amountTotal - (amountTotal / (1 + taxrate.toDouble() / 100))

                            //CONVERSION CURRENCY VALUES
                            var str_currency_value = DecimalFormat("#.##").format(amountTax)
                            if(negativeValue){
                                setTaxOnText("-"+str_currency_value)
                            }else{
                                setTaxOnText(str_currency_value)
                            }

                        }else{
                            var amountTotal = s_total_text.toDouble()
                            var amountTax = amountTotal - (amountTotal / (1 + taxrate.toDouble() / 100))
                            //CONVERSION CURRENCY VALUES
                            var str_currency_value = DecimalFormat("#.##").format(amountTax)
                            if(negativeValue){
                                setTaxOnText("-"+str_currency_value)
                            }else{
                                setTaxOnText(str_currency_value)
                            }
                        }
                    }

                }else{
                    // An empty total empties the tax as well; setTaxOnText("") leaves only the
                    // currency symbol in the tax field.
                    setTaxOnText("")
                }
            }
        })

        // Gaining focus reloads the suggestion lists and calls validation with save cleared and an
        // empty flag. Online, that posts the current fields as an incomplete entry without images;
        // offline, it only refreshes the str_ copies.
        et_type?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // perform action on focus
                    vendor_field("suggestionType")
                    save = false
                    validation("")
                }
            }

        })

        et_type2?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // perform action on focus
                    vendor_field("suggestionType2")
                    save = false
                    validation("")
                }
            }
        })

        et_vandor?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // perform action on focus
                    vendor_field("suggestionVendor")
                    save = false
                    validation("")

                }
            }
        })

        et_category?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // perform action on focus
                    Log.e("dfhdsjkfdksljfkjdsfksd", "new data")

                    vendor_field("suggestionCategory")
                    save = false
                    validation("")
                }
            }

        })

        et_total_currency?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // perform action on focus
                   setTotalOnText(et_total_currency?.text.toString())
                    save = false
                    validation("")

                }
            }

        })

        et_tax_currency?.setOnFocusChangeListener(object : View.OnFocusChangeListener {

            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // perform action on focus
                    setTaxOnText(et_tax_currency?.text.toString())
                    save = false
                    validation("")
                }
            }

        })

        et_tip_currncy?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // perform action on focus
                    setTipOnText(et_tip_currncy?.text.toString())
                    save = false
                    validation("")

                }
            }

        })
        et_note?.setOnFocusChangeListener(object : View.OnFocusChangeListener {

            override fun onFocusChange(p0: View?, hasFocus: Boolean) {

                if (hasFocus) {
                    // perform action on focus
                    save = false
                    validation("")

                }
            }

        })

    }



    /**
     * Puts the currency symbol once at the front of an amount, whatever the input held. With
     * symbol "$", both "5" and "$5" become "$5" in the field, while str_et_tax_currency keeps "5".
     * Every occurrence of the symbol is removed first, so it is never doubled.
     */
    fun setTaxOnText(totalOnText: String){
        var str_currency_value = totalOnText
        val currencySymbol = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        str_currency_value = str_currency_value.replace(currencySymbol,"")
        str_et_tax_currency=str_currency_value.trim()
        et_tax_currency?.setText(currencySymbol+str_currency_value)
    }

    /**
     * Same as setTaxOnText for the total, except that setText here also fires the total's
     * TextWatcher, which recomputes the tax from the new value.
     */
    fun setTotalOnText(totalOnText: String){
        var str_currency_value = totalOnText
        val currencySymbol = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        str_currency_value = str_currency_value.replace(currencySymbol,"")
        str_et_total_currency=str_currency_value.trim()
        et_total_currency?.setText(currencySymbol+str_currency_value)
    }

    /**
     * Same as setTaxOnText, for the tip field and str_et_tip_currncy.
     */
    fun setTipOnText(totalOnText: String){
        var str_currency_value = totalOnText
        val currencySymbol = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        str_currency_value = str_currency_value.replace(currencySymbol,"")
        str_et_tip_currncy=str_currency_value.trim()
        et_tip_currncy?.setText(currencySymbol+str_currency_value)
    }

    /**
     * Copies every field into the str_ values and removes the currency symbol from the three
     * amounts. With a network it always passes on to add_receipt_detail, whatever complete holds.
     * Offline, only a submit (save true and complete "1") does more: the receipt goes into the
     * local Room table and the form is cleared. Any other offline call just refreshes the str_
     * values.
     */
    fun validation(complete: String) {
        str_et_date = tv_date?.text.toString().trim()
        str_et_type = et_type?.text.toString().trim()
        str_et_category = et_category?.text.toString().trim()
        str_et_vandor = et_vandor?.text.toString().trim()
        str_et_total_currency = et_total_currency?.text.toString().trim()
        str_et_tax_currency = et_tax_currency?.text.toString().trim()
        str_et_tip_currncy = et_tip_currncy?.text.toString().trim()
        str_et_note = et_note?.text.toString().trim()
        str_et_type2 = et_type2?.text.toString().trim()

        val currencySymbol = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        str_et_total_currency = str_et_total_currency.replace(currencySymbol,"")
        str_et_tax_currency = str_et_tax_currency.replace(currencySymbol,"")
        str_et_tip_currncy = str_et_tip_currncy.replace(currencySymbol,"")

        if (Utility.isNetworkAvailable()) {
            add_receipt_detail(complete)
        }else{
            if(save && complete == "1") {
                // Blanks become placeholders before storing, as on the online path.
                checkUntagged()
                // The date is stored in Utility.developmentDateFormat, not the display format.
                // Text in tv_date that does not match the user format makes parse throw here.
                str_et_date = Utility.developmentDateFormat.format(Utility.getUserDateFormat().parse(str_et_date))
                val receiptRoomDatabase: ReceiptRoomDatabase? = ReceiptRoomDatabase.getDatabase(mAct!!)
                val receiptDao: RoomDao? = receiptRoomDatabase?.receiptDao()
                var receipt = Receipt()
                receipt.name = str_et_name
                receipt.type = str_et_type
                receipt.type2 = str_et_type2
                receipt.category = str_et_category
                receipt.vendor = str_et_vandor
                receipt.total = str_et_total_currency
                receipt.tax = str_et_tax_currency
                receipt.tip = str_et_tip_currncy
                receipt.note = str_et_note
                receipt.date = str_et_date
                receipt.completesave = complete
                // Each row is tied to the logged-in user id from the session.
                receipt.user_id = SessionManager(mAct).getPreferences(SessionKeys.USER_ID)
                val gsonObje = Gson()
                // Image paths are kept as one JSON text, for example ["/a.jpeg","/b.jpeg"] for two
                // images.
                receipt.images = gsonObje.toJson(imagePathList)
                receiptDao?.insert(receipt)

                Toast.makeText(mAct!!, "Receipt Saved Successfully", Toast.LENGTH_SHORT).show()

                // Clears the form, the image list and save, ready for the next receipt.
                refreshFileds()
            }
        }
    }

    /**
     * Low-storage prompt built on the same layout as openPoppup, with its message replaced. "yes"
     * opens StoragePlan with storage_id from setrate; "no" or a tap outside just closes it.
     */
    fun showDialog(mActivity: Context) {
        val dialog = Dialog(mActivity, android.R.style.Theme_Dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_addmore_image)
        dialog.setCanceledOnTouchOutside(true)

        val no = dialog.findViewById<View>(R.id.no) as TextView?
        val yes = dialog.findViewById<View>(R.id.yes) as TextView?
        val message = dialog.findViewById<View>(R.id.message) as TextView?

        val lp = dialog.window!!.attributes
        message?.text="Your storage is Low, you must purchase a plan. Proceed to purchase?"
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // Full width, pinned to the bottom, 2 pixels above the edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.y = 2


        no?.setOnClickListener { dialog.cancel() }
        yes?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.cancel()
                mActivity.startActivity(Intent(mActivity,StoragePlan::class.java).putExtra("new_store_id",storage_id))
            }
        })
        dialog.show()
    }


    /**
     * Counts the file at path against the storage limit before adding it, the same check used for
     * gallery batches. With a limit of 1073741824 bytes, 1073000000 already used and a 900000-byte
     * file, the sum 1073900000 is over the limit, so the size is taken off again and the purchase
     * prompt is shown.
     */
    fun updateText(text: String) {
        val file = File(path)
        val size = file.length()
        // The captured file's size is counted against the plan before deciding whether to keep it,
        // and taken back when it is refused.
        alreadyusednew += size.toDouble()
        Log.e("Space", "" + totalspacenew + "and" + alreadyusednew)
        if (alreadyusednew > totalspacenew) {
            alreadyusednew -= size.toDouble()

            showDialog(mContext!!)
        } else {

            // isShowPopup is raised only when this is the first image of the receipt.
            if(imagePathList.isEmpty())
            {
                isShowPopup=true
            }

            val options: DisplayImageOptions
            options = DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build()


            // The new path goes to the end of the list and is the one displayed here, whereas the
            // gallery path displays the first image.
            imagePathList.add(path)
            val imageUri = "file://" + imagePathList[imagePathList.size - 1]
            val p = ImageLoaderConfiguration.createDefault(mAct)
            ImageLoader.getInstance().init(p)
            ImageLoader.getInstance().displayImage(imageUri, profile, options)

        }
    }


    /**
     * Any result other than RESULT_OK returns at the top, so the blocks below see only OK results.
     * After that no block returns, so each block whose request code matches runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("requestCode_requestCode", """${requestCode}_______$resultCode""")
        if (resultCode != Activity.RESULT_OK) return
        flag = true

        if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK) {

            // GalleryActivity returns the chosen paths under "data"; the !! throws when the extra
            // is missing.
            val returnImagePathList = data!!.getStringArrayListExtra("data")!!
            var flldata: Long = 0L
            // The whole batch is measured at once: picks of 1500000 and 2500000 bytes add 4000000
            // to alreadyusednew, and if that passes totalspacenew, none of them is added.
            // File.length gives 0 for a missing file.
            for (i in 0..returnImagePathList.size - 1) {
                val file = File(returnImagePathList[i])
                flldata += file.length()
                Log.e("length", "" + flldata)
            }
            Log.e("length Total", "" + flldata)
            // The sizes of the picked files are added to the used total before the limit check,
            // and taken back when they are refused.
            alreadyusednew += flldata.toDouble()

            if (alreadyusednew > totalspacenew) {
                alreadyusednew -= flldata.toDouble()
                showDialog(mContext!!)
            } else {
                var isTrue =false
                // The add-more prompt opens only when this batch holds the receipt's first images.
                if(imagePathList.isEmpty()){
                    isTrue=true
                }
                for (i in 0..returnImagePathList.size - 1) {
                    Log.e("images", "" + returnImagePathList[i])
                    imagePathList.add(returnImagePathList[i])
                }
                if (imagePathList.size > 0) {
                    var options: DisplayImageOptions
                    options = DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build()
                    // The preview stays on the first image, so adding to an existing list leaves
                    // it as it was.
                    val imageUri = "file://" + imagePathList[0]
                    val p = ImageLoaderConfiguration.createDefault(mAct)
                    ImageLoader.getInstance().init(p)
                    ImageLoader.getInstance().displayImage(imageUri, profile, options)
                }

                if(isTrue){
                    openPoppup()
                }
            }


        }

        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote to the file chosen in captureImage (its path is kept in path,
                // since a content URI's path is not a file path). It goes to CropImageFragment,
                // which replaces this fragment in container_home and is on the back stack.
                val imagePath: String? = path
                Log.e("imagePath123", imagePath)
                val fragment = CropImageFragment()
                val bundle = Bundle()
                bundle.putString("imagePath", imagePath)
                fragment.setArguments(bundle)
                val fragmentManager: FragmentManager? = mAct?.getSupportFragmentManager()
                val fragmentTransaction: FragmentTransaction? = fragmentManager?.beginTransaction()
                fragmentTransaction?.setCustomAnimations(R.anim.enter_from_left,
                        R.anim.exit_to_right,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right)
                fragmentTransaction?.replace(R.id.container_home, fragment, "cropimage")
                fragmentTransaction?.addToBackStack("cropimage")
                fragmentTransaction?.commit()

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(mAct, "cancelled image capture", Toast.LENGTH_SHORT).show()
            } else {
                // failed to capture image
                Toast.makeText(mAct, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show()
            }

        }

        // i_click picks the target field. For the total, setTotalOnText fires the total's watcher,
        // which fills the tax, and the following setTaxOnText("") then leaves only the currency
        // symbol in the tax field.
        if(requestCode==CURRENCY_CODE && resultCode==Activity.RESULT_OK){
            val str_value = data!!.getStringExtra("converted")
            if(str_value!=null){
                if(i_click==1) {
                    setTotalOnText(str_value)
                    setTaxOnText("")
                }
                if(i_click==2){
                    setTaxOnText(str_value)
                }
                if(i_click==3){
                    setTipOnText(str_value)
                }
            }
        }


        if (requestCode == SUGGETION_TYPE && resultCode == Activity.RESULT_OK) {
            data!!.getStringExtra("suggestion")

            // Focuses the field whose info button was used and puts the cursor after its text.
            suggestion_et?.requestFocus()
            suggestion_et?.setSelection(suggestion_et!!.text.length)
        }


        if (requestCode == FULLIMAGE && resultCode == Activity.RESULT_OK) {
            // FullImageActivity reports the paths the user removed; only those present in
            // imagePathList are dropped.
            val deletedImages = data!!.getStringArrayListExtra("deletedImages")!!

            for (i in 0..deletedImages.size - 1) {
                val file = deletedImages[i]
                if (imagePathList.contains(file)) {
                    imagePathList.remove(file)
                }
            }
            Log.e("imagePathList", imagePathList.toString())

            val options: DisplayImageOptions
            options = DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build()
            if (imagePathList.size > 0) {
                val imageUri = "file://" + imagePathList[0]
                val p = ImageLoaderConfiguration.createDefault(mAct)
                ImageLoader.getInstance().init(p)
                ImageLoader.getInstance().displayImage(imageUri, profile, options)
            } else {
                // With every image removed, the preview goes back to the camera_avatar drawable.
                profile.setImageDrawable(this.resources.getDrawable(R.drawable.camera_avatar))

            }
        }
    }


    override fun onResume() {
        super.onResume()

    }


    /**
     * Continues the action that asked for permission, and every result must be granted. An empty
     * result array, which the platform delivers when the request is interrupted, does nothing. A
     * denial shows a snackbar that stays until dismissed; its ENABLE action asks again under the
     * same code, so a later grant still reaches showDP or captureImage.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_ALL_FILE) {
            if (grantResults.size > 0) {
                var isPermissionGranted = true
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isPermissionGranted = false //go out
                        break
                    }
                }

                if (isPermissionGranted) {
                    //we got the permission
                    showDP()


                } else {
                    //denied permission
                    Snackbar.make(mAct!!.findViewById(android.R.id.content), "Please Grant Permissions to pick image", Snackbar.LENGTH_INDEFINITE)
                            .setAction("ENABLE", object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // Request the permission
                                    requestPermissions(arrayOf(
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA
                                    ),PERMISSION_ALL_FILE)
                                }
                            }).show()
                }
            }

        } else if (requestCode == PERMISSION_ALL_CAMERA) {
            if (grantResults.size > 0) {
                var isPermissionGranted = true
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isPermissionGranted = false //go out
                        break
                    }
                }

                if (isPermissionGranted) {
                    //we got the permission
                    captureImage()


                } else {
                    //denied permission
                    Snackbar.make(mAct!!.findViewById(android.R.id.content), "Please Grant Permissions to capture image", Snackbar.LENGTH_INDEFINITE)
                            .setAction("ENABLE", object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // Request the permission
                                    requestPermissions(arrayOf(
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA
                                    ),PERMISSION_ALL_CAMERA)
                                }
                            }).show()
                }
            }

        }
    }

    /**
     * Fills blanks with placeholders before sending or storing: text fields become "Untagged" and
     * amounts become "0.00". parseSuggestions filters "Untagged" back out of the suggestion lists.
     */
    fun checkUntagged()
    {
        // Works on the str_ copies made by validation, not on the views, so the fields on screen
        // stay blank.
        if(str_et_type.isEmpty())
        {
            str_et_type = "Untagged"
        }
        if(str_et_category.isEmpty())
        {
            str_et_category = "Untagged"
        }
        if(str_et_vandor.isEmpty())
        {
            str_et_vandor = "Untagged"
        }
        if(str_et_total_currency.isEmpty())
        {
            str_et_total_currency = "0.00"
        }
        if(str_et_tax_currency.isEmpty())
        {
            str_et_tax_currency = "0.00"
        }
        if(str_et_tip_currncy.isEmpty())
        {
            str_et_tip_currncy = "0.00"
        }
        if(str_et_note.isEmpty())
        {
            str_et_note = ""
        }
        if(str_et_type2.isEmpty())
        {
            str_et_type2 = "Untagged"
        }
        if(str_et_grande_total.isEmpty())
        {
            str_et_grande_total = "Untagged"
        }
    }


    /**
     * Posts the receipt as a multipart form to AddReceipt. The progress dialog is shown only for a
     * submit; a draft post from a focus change dismisses it instead. Images are attached only when
     * complete is non-empty, so draft posts carry no files.
     */
    private fun add_receipt_detail(complete: String) {
        Log.e("check", "Camra")
        if (save)
        {
            progressDialog!!.show()
        } else {
            progressDialog!!.dismiss()
        }



        // Must follow the str_ copies made in validation and come before the form parts, which are
        // all sent even when the user left them blank.
        checkUntagged()

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The form carries the date in Utility.developmentDateFormat. tv_date text not in the user
        // format makes parse throw.
        str_et_date = Utility.developmentDateFormat.format(Utility.getUserDateFormat().parse(str_et_date!!))
        Log.e("type", str_et_type!!)
        Log.e("vendor", str_et_vandor)
        Log.e("total", str_et_total_currency)
        Log.e("tax", str_et_tax_currency)
        Log.e("tip", str_et_tip_currncy)
        Log.e("note", str_et_note!!)
        Log.e("date", str_et_date!!)
        Log.e("category", str_et_category)
        Log.e("type2", str_et_type2!!)
        Log.e("receiptID", str_receipt_id!!)
        Log.e("user_id", SessionManager(mAct).getPreferences(SessionKeys.USER_ID))



        builder.addFormDataPart("name", str_et_name)
        builder.addFormDataPart("type", str_et_type!!)
        builder.addFormDataPart("vendor", str_et_vandor)

        builder.addFormDataPart("total", str_et_total_currency)
        builder.addFormDataPart("tax", str_et_tax_currency)
        builder.addFormDataPart("tip", str_et_tip_currncy)

        builder.addFormDataPart("note", str_et_note!!)
        builder.addFormDataPart("date", str_et_date!!)
        builder.addFormDataPart("category", str_et_category)

        builder.addFormDataPart("type2", str_et_type2!!)
        builder.addFormDataPart("completesave", complete)

        builder.addFormDataPart("receiptID", "")
        builder.addFormDataPart("grandtotal", "")

        builder.addFormDataPart("suggestionType", "")
        builder.addFormDataPart("suggestionType2", "")
        builder.addFormDataPart("suggestionCategory", "")
        builder.addFormDataPart("suggestionVendor", "")
        // The user id is read from the session at send time.
        builder.addFormDataPart("user_id", SessionManager(mAct).getPreferences(SessionKeys.USER_ID))

        if (complete.isNotEmpty()) {
            if(imagePathList.isNotEmpty()){
                for (i in 0..imagePathList.size-1 ) {
                    // Each file is compressed through Utility.compressImage, and the compressed
                    // result is what is uploaded, under the original file's name. Parts are
                    // indexed, so three images go as image[0], image[1] and image[2].
                    val realpath = Utility.compressImage(imagePathList[i])
                    val reqFile_thumb = RequestBody.create(MediaType.parse("multipart/form-data"), File(realpath))
                    // multipart of image
                    builder.addFormDataPart("image[$i]", File(imagePathList[i]).name, reqFile_thumb)
                }

            }

        }

        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        val body = builder.build()
        apiService.AddReceipt(body).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.body() != null) {
                        val string = response.body()!!.string()
                        // An empty body counts as a server error; the dialog is dismissed either
                        // way.
                        if (string == ""){
                            if (this@Camera_frament.save)
                            {
                                progressDialog!!.dismiss()
                            } else {
                                progressDialog!!.dismiss()
                            }
                            Toast.makeText(mAct, "server error", Toast.LENGTH_SHORT).show()


                        }
                        else {
                            val jsonObject = JSONObject(string)
                            val status = jsonObject.optInt("status")
                            val dataflow = jsonObject.optInt("dataflow")
                            val message = jsonObject.optString("message")
                            // Success needs status 1 and dataflow 1 in the reply, and the new
                            // receipt id is kept in str_receipt_id. After a submit, the form is
                            // cleared and the server's message is shown; after a draft post, the
                            // fields stay and focus may move back to an amount field.
                            if (status == 1 && dataflow == 1){

                                val responseObject = jsonObject.getJSONObject("response")
                                str_receipt_id = responseObject.getString("receiptID")
                                progressDialog!!.dismiss()
                                // Makes the submit button clickable again, since
                                // SubmitClickListener turns it off when a submit starts.
                                tv_submit!!.isClickable = true
                                if (this@Camera_frament.save)
                                {
                                    refreshFileds()
                                    Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show()

                                } else {
                                    if (this@Camera_frament.total_amt)
                                    {
                                        et_total_currency?.requestFocus()
                                        total_amt=false
                                    }
                                    if(this@Camera_frament.tip_amt){
                                        et_tip_currncy?.requestFocus()
                                        tip_amt=false
                                    }
                                }
                            }
                            else {
                                // On any other status, the server's message is shown and the form
                                // keeps its contents.
                                progressDialog!!.dismiss()
                                Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show()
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
                // On a network failure, the dialog is dismissed and the fields are kept, so the
                // user can submit again.
                progressDialog!!.dismiss()
                try {
                    Toast.makeText(mAct," CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
    }

    /**
     * Resets the form for a new receipt. The total is cleared before the tax because clearing the
     * total fires its watcher, which writes the currency symbol into the tax field; clearing the
     * tax afterwards leaves it empty.
     */
    fun refreshFileds() {
        et_type?.setText("")
        et_type2?.setText("")
        et_category?.setText("")
        et_vandor?.setText("")
        et_total_currency?.setText("")
        et_tax_currency?.setText("")
        et_tip_currncy?.setText("")
        et_note?.setText("")
        profile!!.setImageResource(R.drawable.camera_avatar)
        str_receipt_id = "0"
        et_type?.requestFocus()
        imagePathList.clear()
        this.save = false
    }


    /**
     * Fetches the user's global settings. Outer status 1 sets storage_id and taxrate, with "%"
     * removed and blank text turned into "0", so "7.5%" becomes "7.5". Separately, when the inner
     * response's status is not 1, the current AccessToken, if any, is logged out through
     * LoginManager, the session is cleared, and LoginActivity is started in place of this
     * activity.
     */
    private fun setrate() {
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        val body = ApiClient.createbuilder( arrayOf("user_id"), arrayOf(SessionManager(mAct).getPreferences(SessionKeys.USER_ID))).build()
        apiService.globalsetting(body).enqueue(object : Callback<Updatesetting_RAte_modal> {
            override fun onResponse(call: Call<Updatesetting_RAte_modal>, response: Response<Updatesetting_RAte_modal>) {
                val res = response.body()
                if (res != null) {
                    if (res.getStatus() == 1) {
                        storage_id=res.getResponse().getUser_storage_plan_id()
                        taxrate = res.getResponse()!!.getTax()!!
                        if(taxrate.contains("%"))
                            taxrate=taxrate.replace("%","")

                        if(taxrate!!.isEmpty()){
                            taxrate="0"
                        }
                        Log.e("taxrate",taxrate.toString())
                    }

                    if (res.getResponse().getStatus() != 1) {
                        val token = AccessToken.getCurrentAccessToken()
                        if (token != null) {
                            Log.e("tokenLog", token.toString())

                            LoginManager.getInstance().logOut()
                            AccessToken.setCurrentAccessToken(null)
                        }
                        SessionManager(mAct).LogoutUser()
                        val intent = Intent(mAct, LoginActivity::class.java)
                        startActivity(intent)
                        mAct?.finish()
                    }
                }
            }

            override fun onFailure(call: Call<Updatesetting_RAte_modal>, t: Throwable) {


                Toast.makeText(mAct, " error", Toast.LENGTH_SHORT).show()


            }
        })
    }



    /**
     * Resets openCameraOrGallery to 0 so the add-more prompt reopens the camera, then asks the
     * camera app to write the photo into the file from getOutputMediaFileUri. The result arrives
     * under CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
     */
    private fun captureImage() {
        openCameraOrGallery = 0

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        uri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE)
        Log.e("uriAAA", "" + uri)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE)

    }

    fun getOutputMediaFileUri(type: Int): Uri {

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(mAct!!, "com.jalnomex.receiptcatcherevo.provider", getOutputMediaFile(type)!!)
        } else
            Uri.fromFile(getOutputMediaFile(type))
    }

    /**
     * Names a new file in the public Pictures/Receipt Catcher folder, creating the folder on first
     * use: IMG_ plus a yyyyMMdd_HHmmss stamp and .jpeg for MEDIA_TYPE_IMAGE, or VID_ and .mp4 for
     * type 3. Any other type returns null and leaves path unchanged. Only the name is chosen here;
     * the file itself is written by the camera app.
     */
    private fun getOutputMediaFile(type: Int): File? {

        // External sdcard location
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME)

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        // Create a media file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(Date())
        val mediaFile: File
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = File(mediaStorageDir.path + File.separator
                    + "IMG_" + timeStamp + ".jpeg")
        } else if (type == 3) {
            mediaFile = File(mediaStorageDir.path + File.separator
                    + "VID_" + timeStamp + ".mp4")
        } else {
            return null
        }

        // Recorded for every file named here, so path always refers to the latest request.
        path = mediaFile.path
        return mediaFile
    }

    /**
     * Asks the server for the stored values of one list, named by a key such as
     * "suggestionVendor". Unless the reply is the text "null", parseSuggestions replaces the
     * adapters of all four fields, whichever key was asked for. Failures are ignored.
     */
    private fun vendor_field( suggestion: String) {
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        val body = ApiClient.createbuilder(
                arrayOf("user_id", "suggestion"),
                arrayOf(SessionManager(mAct).getPreferences(SessionKeys.USER_ID), suggestion)
        ).build()
        apiService.Getalldata(body).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val respose = response.body()!!.string()
                    if (respose != "null") {
                        parseSuggestions(respose)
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
     * Acts only on dataflow 1 and status 1, and needs all four arrays in the response object. A
     * missing one throws JSONException, which is caught, leaving the earlier adapters in place.
     */
    private fun parseSuggestions(response: String) {
        try {
            val jsonObject1 = JSONObject(response)
            val dataflow = jsonObject1.optInt("dataflow")
            val status = jsonObject1.optInt("status")
            if (dataflow == 1 && status == 1) {
                val vendor_ArrayList = ArrayList<String>()
                val type_ArrayList = ArrayList<String>()
                val type2_ArrayList = ArrayList<String>()
                val category_ArrayList = ArrayList<String>()

                val dataObject = jsonObject1.getJSONObject("response")
                Log.e("resapresap", dataObject.toString())
                val vendor_Array = dataObject.getJSONArray("vendor")
                val type_Array = dataObject.getJSONArray("type")
                val type2_Array = dataObject.getJSONArray("type2")
                val category_Array = dataObject.getJSONArray("category")
                for (i in 0..vendor_Array.length() - 1) {
                    val cat_name = vendor_Array.getString(i)
                    if (cat_name != "Untagged") {
                        vendor_ArrayList.add(cat_name)
                    }
                }

                for (i in 0..type_Array.length() - 1) {
                    val cat_name = type_Array.getString(i)
                    if (cat_name != "Untagged") {
                        type_ArrayList.add(cat_name)
                    }
                }
                for (i in 0..type2_Array.length() - 1) {
                    val cat_name = type2_Array.getString(i)
                    if (cat_name != "Untagged") {
                        type2_ArrayList.add(cat_name)
                    }
                }
                for (i in 0..category_Array.length() - 1) {
                    val cat_name = category_Array.getString(i)
                    Log.e("fdlskf","" +cat_name)
                    if (cat_name!= "Untagged") {
                        category_ArrayList.add(cat_name)
                    }
                }

                // Each field gets a new adapter on every reply, so the lists follow the latest
                // reply.
                val vendor_Adapter = ArrayAdapter(mAct!!, R.layout.custom_auto_display_layout, vendor_ArrayList)
                et_vandor?.setAdapter(vendor_Adapter)
                val type_Adapter = ArrayAdapter(mAct!!, R.layout.custom_auto_display_layout, type_ArrayList)
                et_type?.setAdapter(type_Adapter)
                val type2_Adapter = ArrayAdapter(mAct!!, R.layout.custom_auto_display_layout, type2_ArrayList)
                et_type2?.setAdapter(type2_Adapter)
                val category_Adapter = ArrayAdapter(mAct!!, R.layout.custom_auto_display_layout, category_ArrayList)
                et_category?.setAdapter(category_Adapter)
                // With threshold 3, a dropdown opens only after three characters are typed: "Fo"
                // shows nothing, while "Foo" shows matches.
                et_vandor?.threshold = 3
                et_type?.threshold = 3
                et_type2?.threshold = 3
                et_category?.threshold = 3
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * Bottom sheet for adding images. The camera row is hidden, so from this sheet images come
     * only from GalleryActivity. The view-images row stays hidden until imagePathList has entries;
     * it opens FullImageActivity, whose deletions return under FULLIMAGE.
     */
    fun showDP() {

        var dialog = Dialog(mAct!!, android.R.style.Theme_Dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_box_choosepick)
        dialog.setCanceledOnTouchOutside(true)

        val camera: TextView = dialog.findViewById(R.id.camera)

        val gallery: TextView = dialog.findViewById(R.id.gallery)
        val cancel: TextView = dialog.findViewById(R.id.cancel)
        val viewimage: TextView = dialog.findViewById(R.id.viewimage)
        val title: TextView = dialog.findViewById(R.id.title)

        val viewimage_ll: LinearLayout = dialog.findViewById(R.id.viewimage_ll)
        val gallery_ll: LinearLayout = dialog.findViewById(R.id.gallery_ll)
        val camera_ll: LinearLayout = dialog.findViewById(R.id.camera_ll)
        val lp = dialog.window!!.attributes
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.y = 2

        camera_ll.visibility= View.GONE

        if (imagePathList.isEmpty()) {
            // The title changes once the receipt already has images.
            title.text="Add Receipt Image"
            viewimage_ll.visibility= View.GONE

        } else {
            title.text="Add More Receipt Image"

        }

        camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.cancel()

                if (grantPermission(PERMISSION_ALL_CAMERA)) {
                    captureImage()
                }
            }
        })
        gallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Recorded before launching so a later add-more prompt reopens the gallery.
                openCameraOrGallery=1
                dialog.cancel()
                val intent = Intent(mAct, GalleryActivity::class.java)
                startActivityForResult(intent,PICK_IMAGE_MULTIPLE)
            }
        })


        viewimage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.cancel()
                val intent = Intent(mAct, FullImageActivity::class.java)
                intent.putStringArrayListExtra("imagelist", imagePathList)
                intent.putExtra("newimage","1")
                intent.putExtra("receipt_id","")
                startActivityForResult(intent, FULLIMAGE)
            }
        })
        cancel.setOnClickListener { dialog.cancel() }

        dialog.show()
    }

    /**
     * Returns true when anything has been entered: any of the five text fields, any amount once
     * the currency symbol is removed, or any image. A field holding only the symbol counts as
     * empty. It also overwrites the three str_ amount values.
     */
    fun checkInputEmpty():Boolean{
        var type2 = et_type2?.text.toString().trim()
        var type = et_type?.text.toString().trim()
        var category = et_category?.text.toString().trim()
        var vendor = et_vandor?.text.toString().trim()
        var note = et_note?.text.toString().trim()
        str_et_total_currency = et_total_currency?.text.toString().trim()
        str_et_tax_currency = et_tax_currency?.text.toString().trim()
        str_et_tip_currncy = et_tip_currncy?.text.toString().trim()

        val currencySymbol = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        str_et_total_currency = str_et_total_currency.replace(currencySymbol,"")
        str_et_tax_currency = str_et_tax_currency.replace(currencySymbol,"")
        str_et_tip_currncy = str_et_tip_currncy.replace(currencySymbol,"")

        if (type2.isNotEmpty() || type.isNotEmpty() ||  category.isNotEmpty() || vendor.isNotEmpty() ||
                str_et_total_currency.isNotEmpty() || str_et_tax_currency.isNotEmpty() || str_et_tip_currncy.isNotEmpty() || note.isNotEmpty() || imagePathList.isNotEmpty()){
            return true
        }else{
            return false
        }
    }

    /**
     * Asks whether to add more images after the first batch. "yes" repeats the last source: the
     * camera when openCameraOrGallery is 0, otherwise GalleryActivity under PICK_IMAGE_MULTIPLE.
     */
    fun openPoppup() {

        var dialog = Dialog(mAct!!, android.R.style.Theme_Dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_addmore_image)
        dialog.setCanceledOnTouchOutside(true)

        val no: TextView? = dialog.findViewById(R.id.no)
        val yes: TextView? = dialog.findViewById(R.id.yes)

        val lp = dialog.window!!.attributes
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.y = 2

        no?.setOnClickListener { dialog.cancel() }
        yes?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.cancel()

                if (openCameraOrGallery == 0)
                {
                    captureImage()
                } else {
                    val intent = Intent(mAct, GalleryActivity::class.java)
                    startActivityForResult(intent,PICK_IMAGE_MULTIPLE)
                }
            }
        })

        dialog.show()
    }
}
