package com.jalnomex.receiptcatcherevo.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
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
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.jalnomex.receiptcatcherevo.Adapter.Filter_view_Receipt_adapter
import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.KeyboardUtils
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.Utills.Utills
import com.jalnomex.receiptcatcherevo.fragment.CropImageFragment
import com.jalnomex.receiptcatcherevo.gallery.GalleryActivity
import com.jalnomex.receiptcatcherevo.modal.Updatesetting_RAte_modal
import com.google.android.material.snackbar.Snackbar
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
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

/**
 * Implements CropImageFragment.TextClicked so the crop fragment shown from onResume can call back
 * into this activity; the sendText callback has an empty body.
 */
class Filter_view_receipt_Detail_activity : AppCompatActivity(), CropImageFragment.TextClicked {


    /**
     * Preview of the newest image, local or server. Tapping it opens the view-only chooser when
     * server images exist, otherwise the camera.
     */
    lateinit var profile: ImageView
    lateinit var add_img: ImageView
    /**
     * Holds the receipt date as text in Utility.userDateFormat; update_receipt_detail parses it
     * back, and an unreadable value stops the save.
     */
    lateinit var et_date: TextView
    lateinit var et_total_currency: EditText
    lateinit var et_tax_currency: EditText
    lateinit var et_tip_currncy: EditText
    lateinit var et_note: EditText

    lateinit var tv_submit: TextView
    /**
     * The three nullable icons open CuurencyConverterActivity for the total, tax and tip fields;
     * i_click records which of them was tapped.
     */
    var iv_total_amt: ImageView? = null
    var iv_tax: ImageView? = null
    var iv_tip_amt: ImageView? = null
    lateinit var edit_cate: ImageView
    lateinit var edit_type: ImageView
    lateinit var edit_vendor: ImageView

    /**
     * Working state for the date picker: the calendar is rebuilt from the date field on each tap,
     * and year, month and dayOfMonth are its values, with month 0-based as Calendar gives it.
     */
    var calendar: Calendar? = null
    var year: Int = 0
    var month: Int = 0
    var dayOfMonth: Int = 0
    var datePickerDialog: DatePickerDialog? = null
    var date: TextView? = null
    var flag: Boolean = false
    private var mImageCaptureUri: Uri? = null
    /**
     * 0 after captureImage, 1 after a gallery launch; the yes button in openPoppup uses it to
     * repeat the same image source.
     */
    var openCameraOrGallery: Int = 0
    /**
     * 1 = total, 2 = tax, 3 = tip. onActivityResult writes the converted amount into the matching
     * field; any other value writes nothing.
     */
    var i_click: Int = 0
    /**
     * Trimmed snapshots of the field texts. update_receipt_detail refills them on every save, and
     * the set*OnText methods store the amount without the currency symbol.
     */
    var str_et_date = ""
    var str_et_type = ""
    var str_et_category = ""
    var str_et_vandor = ""
    var str_et_total_currency = ""
    var str_et_tax_currency = ""
    var str_et_tip_currncy = ""
    var str_et_note = ""
    var str_et_name = ""
    var str_et_detail_type2 = ""
    /**
     * True only after the submit button. It decides whether the progress dialog is shown and
     * whether a successful update closes the screen; each focus autosave resets it to false.
     */
    var save: Boolean = false
    /**
     * The device's ANDROID_ID, read in onCreate and passed to setrate.
     */
    private lateinit var deviceid: String
    /**
     * Copied from Filter_view_Receipt_adapter.receipt_id in onCreate; sent as receiptID when
     * loading and saving, and passed to FullImageActivity.
     */
    var receipt_id = ""
    /**
     * Made visible while Glide loads the last server image and hidden again when the load succeeds
     * or fails.
     */
    var progress_gif: ImageView? = null
    lateinit var back_year: ImageView
    private val D_PICK_FROM_FILE = 1
    private val PICK_FROM_CAMERA = 5
    /**
     * Absolute file path of the latest camera output file, written by getOutputMediaFile as a side
     * effect when the capture intent is built; the camera result reads it back.
     */
    var path = ""
    var EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100
    private val RESULT_CROP = 400
    /**
     * URL of the last server image from parseReceiptDetail, handed to Zoom_Image by dialogview.
     */
    var image = ""
    /**
     * Tax percentage as a plain number string. It stays "12" until setrate replaces it with the
     * server value, and the total field's watcher divides by (1 + taxrate/100).
     */
    var taxrate = "12"
    /**
     * Local file paths picked or captured on this screen, in the order they were added; the last
     * one is the preview. Only a complete save uploads them.
     */
    internal var imagePathList = ArrayList<String>()
    /**
     * Image URLs already stored on the server, cleared and refilled by each parseReceiptDetail;
     * deletions reported by FullImageActivity are removed from it.
     */
    internal var server_imageList = ArrayList<String>()
    lateinit var edit_type2: ImageView
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private val CURRENCY_CODE = 11
    private val FULLIMAGE = 12
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as the storage answer and
     * grantResults[1] as the camera answer.
     */
    var PERMISSIONS = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
    /**
     * PERMISSION_ALL_FILE resumes the gallery pick and PERMISSION_ALL_CAMERA resumes the capture
     * once the permissions are granted.
     */
    var PERMISSION_ALL_FILE = 17
    var PERMISSION_ALL_CAMERA = 18
    private val PICK_IMAGE_MULTIPLE = 15
    /**
     * getOutputMediaFile creates a .jpeg name for this type, an .mp4 name for 3, and returns null
     * for anything else.
     */
    val MEDIA_TYPE_IMAGE = 1
    private val CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100
    /**
     * Folder created under the public Pictures directory for camera output.
     */
    private val IMAGE_DIRECTORY_NAME = "Receipt Catcher"
    lateinit var uri: Uri
    /**
     * Set to true when the first camera image is added to an empty imagePathList.
     */
    var isShowPopup = false
    val PICK_IMAGE = 10
    lateinit var add_receipt_loader: LottieAnimationView
    /**
     * Set after a camera capture so the next onResume opens CropImageFragment on imagePath;
     * onResume and setCrop clear it.
     */
    var crop: Boolean = false
    /**
     * Path of the last captured image, passed to CropImageFragment in the "imagePath" argument.
     */
    var imagePath = ""
    /**
     * Static fields outlive the activity and are shared by all instances; ids() overwrites them,
     * so they refer to the latest instance's views.
     */
    companion object {
        var yearinfodetaildata = "0"
        /**
         * The autocomplete fields stay nullable because they live in the companion object, so each
         * use goes through ?.
         */
        var et_type: AutoCompleteTextView? = null
        var et_category: AutoCompleteTextView? = null
        var et_vandor: AutoCompleteTextView? = null
        var et_type2: AutoCompleteTextView? = null
        /**
         * The field whose edit icon opened Info_Type_Activity. When that activity returns OK, this
         * field gets focus with the cursor at the end.
         */
        var suggestion_et: EditText? = null
    }

    /**
     * Request code for the Info_Type_Activity screens opened from the four edit icons.
     */
    val SUGGETION_TYPE = 11

    /**
     * Order matters: the views must be bound before listeners are attached, and the ANDROID_ID and
     * receipt_id must be read before the network calls that use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_year__add__receipt__detail)
        // ids() runs first because onclickid and onnext_save_filed dereference the lateinit views
        // it assigns.
        ids()
        onclickid()

        onnext_save_filed()
        deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // This static value must already hold the chosen receipt before the activity starts; it is
        // not read from the intent.
        receipt_id = Filter_view_Receipt_adapter.receipt_id
        // Fetches the tax rate asynchronously; until it answers, the total watcher uses the
        // default "12".
        setrate(deviceid)
        // Loading the detail sets field texts, which fires the total field's watcher but no focus
        // autosave.
        get_Add_deceipt_detail(receipt_id)
        // The back arrow only finishes the activity; unsaved edits are not posted.
        back_year = findViewById(R.id.back_btn_year_receipt) as ImageView
        back_year.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Binds every view by id and stores the autocomplete fields in the companion object. The tax,
     * tip and notes rows are handed to Utility.checkTaxTipNotes.
     */
    fun ids() {
        profile = findViewById(R.id.iv_my_job_logo) as ImageView
        add_img = findViewById(R.id.add_detail_add_img) as ImageView
        et_date = findViewById(R.id.et_detail_date) as TextView
        et_type = findViewById(R.id.et_detail_type) as AutoCompleteTextView?
        et_category = findViewById(R.id.et_detail_category) as AutoCompleteTextView?
        et_vandor = findViewById(R.id.et_detail_vendor) as AutoCompleteTextView?
        et_total_currency = findViewById(R.id.et_detail_total_curncy) as EditText
        et_tax_currency = findViewById(R.id.et_detail_tax) as EditText
        et_tip_currncy = findViewById(R.id.et_detail_tip) as EditText
        et_note = findViewById(R.id.et_detail_note) as EditText
        tv_submit = findViewById(R.id.tv_detail_submit) as TextView
        iv_total_amt = findViewById(R.id.iv_total_amt) as ImageView?
        iv_tax = findViewById(R.id.iv_tax) as ImageView?
        iv_tip_amt = findViewById(R.id.iv_tip_amt) as ImageView?

        edit_cate = findViewById(R.id.edit_cate) as ImageView
        edit_type = findViewById(R.id.edit_type) as ImageView
        edit_vendor = findViewById(R.id.edit_vendor) as ImageView
        et_type2 = findViewById(R.id.et_detail_type2) as AutoCompleteTextView?
        edit_type2 = findViewById(R.id.edit_type2) as ImageView
        progress_gif = findViewById(R.id.progress_gif) as ImageView?
        val taxLL = findViewById(R.id.taxLL) as LinearLayout?
        val tipLL = findViewById(R.id.tipLL) as LinearLayout?
        val notesLL = findViewById(R.id.notesLL) as LinearLayout?
        Utility.checkTaxTipNotes(taxLL,tipLL,notesLL)

    }

    /**
     * When the camera returns, onActivityResult runs before onResume, so the crop flag set there
     * is acted on here, once the activity can commit fragment transactions.
     */
    override fun onResume() {
        super.onResume()
        // Clearing the flag before showing the fragment stops a later resume from opening the crop
        // screen again.
        if (crop) {
            crop = false

            // The image path reaches the fragment through its arguments bundle under the key
            // "imagePath".
            var cf=CropImageFragment()
            val bundle = Bundle()
            bundle.putString("imagePath",imagePath)
            cf.setArguments(bundle)
            val transaction = supportFragmentManager.beginTransaction()
            transaction!!.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                    R.anim.enter_from_left, R.anim.exit_to_right)
            // Replaces the content of container_filter and adds the change to the back stack as
            // "cropimage", so Back removes the crop screen.
            transaction.replace(R.id.container_filter, cf, "cropimage")
            transaction.addToBackStack("cropimage").commit()
        }


    }

    /**
     * Attaches the click and touch listeners; must run after ids() because every listener uses the
     * bound views.
     */
    fun onclickid() {
        // Opens the chooser with status 1: camera and gallery, plus "view" when local images
        // exist.
        add_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showDP(1)

            }
        })

        // With server images, a tap offers only viewing (status 0); without them it goes straight
        // to the camera, asking for permissions first on Android 6 and later.
        profile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!server_imageList.isEmpty()) {
                    showDP(0)
                } else {
                    // Below Android 6 the permissions are granted at install time, so the capture
                    // starts at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasPermissions(this@Filter_view_receipt_Detail_activity, *PERMISSIONS)) {
                            requestPermissions(PERMISSIONS, PERMISSION_ALL_CAMERA)
                        } else {
                            captureImage()

                        }
                    } else {
                        captureImage()

                    }
                }
            }
        })

        // Only logs keyboard visibility changes.
        KeyboardUtils.addKeyboardToggleListener(this@Filter_view_receipt_Detail_activity, object : KeyboardUtils.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isVisible: Boolean) {
                Log.d("keyboard", "keyboard visible: " + isVisible)
            }
        })

        // Lets the multi-line note scroll its own text inside the scrolling parent while it has
        // focus.
        et_note.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                // Disallow the touch request for parent scroll on touch of child view
                if (et_note.hasFocus()) {
                    // Stops the parent from taking the touch stream while the note is focused.
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    // A scroll action hands the gesture back to the parent and consumes the event.
                    if (motionEvent.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_SCROLL) {
                        view.parent.requestDisallowInterceptTouchEvent(false)
                        return true
                    }
                }
                return false
            }
        })

        // Each currency icon sets i_click before starting the converter, so the "converted" extra
        // it returns lands in the right field.
        iv_total_amt?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                i_click = 1
                val intent = Intent(this@Filter_view_receipt_Detail_activity, CuurencyConverterActivity::class.java)

                startActivityForResult(intent, CURRENCY_CODE)
            }
        })

        iv_tax?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                i_click = 2
                val intent = Intent(this@Filter_view_receipt_Detail_activity, CuurencyConverterActivity::class.java)

                startActivityForResult(intent, CURRENCY_CODE)
            }
        })

        iv_tip_amt?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                i_click = 3
                val intent = Intent(this@Filter_view_receipt_Detail_activity, CuurencyConverterActivity::class.java)

                startActivityForResult(intent, CURRENCY_CODE)
            }
        })

        // Opens a date picker that starts on the date already shown and writes the choice back in
        // Utility.userDateFormat.
        et_date.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                try {
                    // Start the picker on the date already shown, or today if it can't be read
                    calendar = Calendar.getInstance()
                    try {
                        // Parse errors, such as an empty field, are ignored and leave the calendar
                        // on today.
                        calendar!!.time = Utility.userDateFormat.parse(et_date.text.toString())
                    } catch (e: Exception) {
                    }
                    year = calendar!!.get(Calendar.YEAR)
                    month = calendar!!.get(Calendar.MONTH)
                    dayOfMonth = calendar!!.get(Calendar.DAY_OF_MONTH)

                    datePickerDialog =
                        DatePickerDialog(this@Filter_view_receipt_Detail_activity, R.style.MyDatePickerDialogTheme,
                            DatePickerDialog.OnDateSetListener { f_view, selectedYear, selectedMonth, selectedDay ->

                                val selected = Calendar.getInstance()
                                // DatePicker reports the month 0-based, which matches
                                // Calendar.set, so no shift is needed.
                                selected.set(selectedYear, selectedMonth, selectedDay)
                                date = findViewById(R.id.et_detail_date) as TextView
                                date?.text = Utility.userDateFormat.format(selected.time)
                            }, year, month, dayOfMonth)

                    // Caps the picker at the current moment, so future dates cannot be chosen.
                    datePickerDialog!!.datePicker.maxDate = Calendar.getInstance().timeInMillis

                    datePickerDialog!!.show()
                } catch (npe: Exception) {
                    npe.printStackTrace()
                }

            }
        })
        // A complete save: the progress dialog shows, local images are uploaded, and a success
        // closes the screen.
        tv_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                save = true
                update_receipt_detail("1")
            }
        })
        // A tap asks the server for suggestions again; the parsed reply refreshes the adapters of
        // all four tag fields, not just this one.
        et_type?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.e("dfhdsjkfdksljfkjdsfksd", "new data")
                vendor_field("suggestionType")
            }

        })

        // Opens the stored-types list for the type field; suggestion_et remembers which field
        // receives focus when that list returns.
        edit_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                suggestion_et = et_type
                val intent = Intent(this@Filter_view_receipt_Detail_activity, Info_Type_Activity::class.java)
                // The extras tell Info_Type_Activity which kind of list to show and which
                // suggestion key and info icon go with it.
                intent.putExtra("type", "type")
                intent.putExtra("suggestionType", "suggestionType")
                intent.putExtra("iv_info", "iv_info_type")
                intent.putExtra("title", "Stored Types")
                intent.putExtra("fragment", "2")
                startActivityForResult(intent, SUGGETION_TYPE)
            }

        })
        // Same as the type field, with the suggestion key "suggestionType2".
        et_type2?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.e("dfhdsjkfdksljfkjdsfksd", "new data")
                vendor_field("suggestionType2")
            }

        })

        // Same flow as edit_type, but with the second-type extras and et_type2 as the target.
        edit_type2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                suggestion_et = et_type2
                val intent = Intent(this@Filter_view_receipt_Detail_activity, Info_Type_Activity::class.java)
                intent.putExtra("type", "type2")
                intent.putExtra("suggestionType", "suggestionType2")
                intent.putExtra("iv_info", "iv_info_type2")
                intent.putExtra("title", "Stored Type")
                intent.putExtra("fragment", "2")
                startActivityForResult(intent, SUGGETION_TYPE)
            }

        })

        // Same as the type field, with the suggestion key "suggestionCategory".
        et_category?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.e("dfhdsjkfdksljfkjdsfksd", "new data")
                vendor_field("suggestionCategory")
            }

        })
        // Same flow as edit_type, with the category extras and et_category as the target.
        edit_cate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                suggestion_et = et_category
                val intent = Intent(this@Filter_view_receipt_Detail_activity, Info_Type_Activity::class.java)
                intent.putExtra("type", "category")
                intent.putExtra("suggestionType", "suggestionCategory")
                intent.putExtra("iv_info", "iv_info_cate")
                intent.putExtra("title", "Stored Categories")
                intent.putExtra("fragment", "2")
                startActivityForResult(intent, SUGGETION_TYPE)
            }

        })
        // Same as the type field, with the suggestion key "suggestionVendor".
        et_vandor?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.e("dfhdsjkfdksljfkjdsfksd", "new data")
                vendor_field("suggestionVendor")
            }

        })
        // Same flow as edit_type, with the vendor extras and et_vandor as the target.
        edit_vendor.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                suggestion_et = et_vandor
                val intent = Intent(this@Filter_view_receipt_Detail_activity, Info_Type_Activity::class.java)

                intent.putExtra("type", "vendor")
                intent.putExtra("suggestionType", "suggestionVendor")
                intent.putExtra("iv_info", "iv_info_vendor")
                intent.putExtra("title", "Stored Vendors")
                intent.putExtra("fragment", "2")
                startActivityForResult(intent, SUGGETION_TYPE)

            }

        })


    }

    /**
     * Adds the watcher that derives the tax from the total, and the focus listeners that autosave.
     * A save runs when the next field gains focus, so it carries the text the previous field held
     * at that moment.
     */
    fun onnext_save_filed() {
        // Treats the total as tax-inclusive at taxrate percent. With total "112" and taxrate "12":
        // 112 − 112 / 1.12 = 112 − 100 = 12, so the tax field becomes symbol + "12"; "-112" gives
        // "-12".
        et_total_currency.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The total field carries the currency symbol that setTotalOnText adds, so it is
                // stripped before parsing.
                var total = et_total_currency.text.toString().trim()
                val myApp = MyApplication.getInstance()
                val currencySymbol = myApp.getSessionManager().getPreferences(SessionKeys.CURRENCY_SYMBOL)
                // Only the first occurrence check matters: replace removes every copy of the
                // symbol.
                if(total.contains(currencySymbol)){
                    total=total.replace(currencySymbol,"")
                }
                var minusSign = false
                // Removes every minus sign and restores a single one on the result, so the formula
                // always works on a positive amount.
                if (total.contains("-")) {
                    total = total.replace("-", "")
                    minusSign = true
                }

                // An empty total clears the tax, which setTaxOnText still prefixes with the
                // symbol.
                if (total.length != 0) {
                    // A lone "." is skipped because parseDouble would throw on it.
                    if (total != ".") {
                        val totalInt = java.lang.Double.parseDouble(total)
                        // Tax part of a gross amount: gross − gross / (1 + rate/100).
                        val tax = totalInt - totalInt / (1 + java.lang.Double.parseDouble(taxrate) / 100)
                        // "#.##" keeps at most two decimals and drops trailing zeros, so 12.0
                        // becomes "12" and 10.714 becomes "10.71", written with the default
                        // locale's decimal separator.
                        val taxValue = DecimalFormat("#.##").format(tax)
                        if (minusSign)
                            setTaxOnText("-" + taxValue)
                        else
                            setTaxOnText(taxValue)
                    }

                } else {
                    // Writing the tax field does not loop back here, because only the total field
                    // has this watcher.
                    setTaxOnText("")
                }

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Log.d("aa", "aa")
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        // On gaining focus, each tag field refreshes its suggestions and autosaves the current
        // values without images.
        et_type?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    vendor_field("suggestionType")
                    // Resetting save keeps the progress dialog hidden and the screen open when
                    // this autosave succeeds.
                    save = false
                    update_receipt_detail("")
                }
            }

        }
        et_type2?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    vendor_field("suggestionType2")
                    save = false
                    update_receipt_detail("")
                }
            }

        }
        et_category?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    vendor_field("suggestionCategory")
                    save = false
                    update_receipt_detail("")
                }
            }

        }

        et_vandor?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    vendor_field("suggestionVendor")
                    save = false
                    update_receipt_detail("")
                }
            }

        }
        // Gaining focus rewrites the total through setTotalOnText, so it carries exactly one
        // leading symbol. That also fires the watcher and recomputes the tax before the autosave
        // reads the fields.
        et_total_currency.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // setText here fires the total watcher, so the tax field is recalculated from
                    // this total before update_receipt_detail snapshots it.
                    setTotalOnText(et_total_currency.text.toString())
                    save = false
                    update_receipt_detail("")
                }
            }

        }
        // Same reformatting for tax, then an autosave; the tax field has no watcher, so nothing
        // else changes.
        et_tax_currency.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    setTaxOnText(et_tax_currency.text.toString())
                    save = false
                    update_receipt_detail("")
                }
            }

        }
        et_tip_currncy.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    setTipOnText(et_tip_currncy.text.toString())
                    save = false
                    update_receipt_detail("")
                }
            }

        }
        // The note field only autosaves; its text is sent as is, or as "Untagged" when empty.
        et_note.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    save = false
                    update_receipt_detail("")
                }
            }

        }
    }

    /**
     * The crop fragment's text callback is accepted and ignored.
     */
    override fun sendText(text: String?) {

    }

    /**
     * Handles the currency converter, gallery, camera, suggestion list and full-image results;
     * several request codes can share one call, so each branch checks its own code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is dropped before the request code is looked at.
        if (resultCode != RESULT_OK) {
            return
        }
        // Set for every accepted result.
        flag = true
        if (requestCode == CURRENCY_CODE && resultCode == Activity.RESULT_OK) {
            // The converter returns its amount in the "converted" extra; data!! assumes an OK
            // result always comes with an intent.
            val amount = data!!.getStringExtra("converted")
            if (i_click == 1) {
                et_total_currency.setText(amount)
            }
            if (i_click == 2) {
                et_tax_currency.setText(amount)
            }
            if (i_click == 3) {
                et_tip_currncy.setText(amount)
            }
        }

        // Appends the gallery picks to imagePathList and previews the last one.
        if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK) {
            // The "data" extra must hold a string list, or the !! throws.
            var filePaths = data!!.getStringArrayListExtra("data")!!

            // Captured before appending, so the "add more?" popup appears only after the first
            // batch of images.
            val isEmpty = imagePathList.isEmpty()
            for (i in filePaths.indices) {
                Log.e("images", filePaths[i])
                imagePathList.add(filePaths[i])
            }
            if (imagePathList.size > 0) {

                val defaultOptions = DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build()

                val imageUri = "file://" + imagePathList[imagePathList.size - 1]
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this@Filter_view_receipt_Detail_activity))
                ImageLoader.getInstance().displayImage(
                    imageUri,
                    profile,
                    defaultOptions
                )
            }
            // For a non-empty earlier list the popup is skipped and the new picks are simply
            // added.
            if (isEmpty) {
                openPoppup()

            }

        }
        // The camera wrote to the file whose path getOutputMediaFile stored in path when the
        // capture intent was built.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // successfully captured the image
                val isEmpty = imagePathList.isEmpty()
                // isShowPopup marks the first captured image of this screen.
                if (isEmpty) {
                    isShowPopup = true
                }
                // The path is copied into imagePath because the crop fragment receives it from
                // there in onResume.
                imagePath = path
                Log.e("imagePath", imagePath)
                // Camera images join the same upload list as gallery picks.
                imagePathList.add(imagePath)
                val defaultOptions = DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build()

                val imageUri = "file://" + imagePath

                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this@Filter_view_receipt_Detail_activity))
                ImageLoader.getInstance().displayImage(
                    imageUri,
                    profile,
                    defaultOptions
                )
                // Tells the coming onResume to open the crop fragment on this image.
                crop = true
            } else if (resultCode == RESULT_CANCELED) {

                // user cancelled Image capture
                Toast.makeText(
                    this,
                    "cancelled image capture", Toast.LENGTH_SHORT
                ).show()

            } else {
                // failed to capture image
                Toast.makeText(
                    this,
                    "Sorry! Failed to capture image", Toast.LENGTH_SHORT
                )
                    .show()
            }
        }

        // Returning from a suggestion list focuses the remembered field with the cursor at the end
        // of its text.
        if (requestCode == SUGGETION_TYPE && resultCode == Activity.RESULT_OK) {

            // The "suggestion" extra is read here, but the field text is not changed by it.
            data!!.getStringExtra("suggestion")

            // If the field was not focused already, gaining focus runs its focus listener, which
            // refreshes suggestions and autosaves.
            suggestion_et?.requestFocus()
            suggestion_et?.setSelection(suggestion_et!!.text.length)
        }

        // FullImageActivity reports removed images in "deletedImages"; each entry is removed from
        // whichever list holds it.
        if (requestCode == FULLIMAGE && resultCode == RESULT_OK) {
            // A null extra leaves both lists and the preview unchanged.
            val deletedImages = data!!.getStringArrayListExtra("deletedImages")
            if (deletedImages != null) {
                for (str in deletedImages) {
                    if (imagePathList.contains(str)) {
                        imagePathList.remove(str)
                    }
                    if (server_imageList.contains(str)) {
                        server_imageList.remove(str)
                    }
                }
                Log.e("imagePathList", imagePathList.toString())
                val defaultOptions = DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build()
                // Preview priority after deletions: last local image, else last server URL, else
                // the camera avatar.
                if (!imagePathList.isEmpty()) {
                    val imageUri = "file://" + imagePathList[imagePathList.size - 1]
                    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this@Filter_view_receipt_Detail_activity))
                    ImageLoader.getInstance().displayImage(
                        imageUri,
                        profile,
                        defaultOptions
                    )
                } else if (!server_imageList.isEmpty()) {
                    val imageUri = server_imageList[server_imageList.size - 1]
                    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this@Filter_view_receipt_Detail_activity))
                    ImageLoader.getInstance().displayImage(
                        imageUri,
                        profile,
                        defaultOptions
                    )
                } else {
                    // With no images left, the placeholder avatar is shown.
                    profile.setImageDrawable(resources.getDrawable(R.drawable.camera_avatar))
                }
            }
        }
    }

    /**
     * Inserts the bitmap into the MediaStore under the title "Title" and returns the content URI
     * string that insertImage gives back, parsed into a Uri.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage stores the bitmap itself; the JPEG bytes compressed above are not passed to
        // it.
        val path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Reads the DATA column of the first row for a content URI; returns "" when the query gives no
     * cursor.
     */
    fun getRealPathFromURI(uri: Uri): String {
        val cursor = contentResolver.query(uri, null, null, null, null)
        if (cursor != null) {
            // Assumes the cursor has a row; an empty result makes getString fail.
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            val res = cursor.getString(idx)
            cursor.close()
            return res
        } else
            return ""
    }


    /**
     * Asks Getalldata for the user's stored vendors, types, second types and categories; the
     * suggestion key names the field that asked.
     */
    private fun vendor_field(suggestions: String) {

        val apiInterface = ApiClient.getClient().create<ApiInterface>(ApiInterface::class.java)
        // Sends the form fields user_id and suggestion, built by ApiClient.createbuilder from the
        // two parallel arrays.
        val bodyBuilder = ApiClient.createbuilder(arrayOf("user_id", "suggestion"), arrayOf<String>(SessionManager(this).getPreferences(SessionKeys.USER_ID), suggestions))

        val reqBody = bodyBuilder.build()
        val call1 = apiInterface.Getalldata(reqBody)

        // Asynchronous; the reply is parsed in parseSuggestions, and an exception while reading
        // the body is only printed.
        call1.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                try {
                    val strresponse = response!!.body()?.string()

                    // No body (an HTTP error status) or a literal "null" body means there is
                    // nothing to show.
                    if (strresponse != null && strresponse != "null") {
                        parseSuggestions(strresponse)
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            // Network failures are ignored, so the fields keep the suggestion lists they already
            // had.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {


            }
        })
    }

    /**
     * Fills all four autocomplete fields from one reply. It needs dataflow == 1 and status == 1,
     * and a "response" object with the arrays vendor, type, type2 and category.
     */
    private fun parseSuggestions(response: String) {
        try {
            val responseObj = JSONObject(response)
            // optInt yields 0 for a missing key, so a reply without these fields changes nothing.
            val dataflow = responseObj.optInt("dataflow")
            if (dataflow == 1) {
                val status = responseObj.optInt("status")
                if (status == 1) {
                    // list1 feeds vendor, list2 type, list3 type2 and list4 category.
                    val list1: ArrayList<String> = ArrayList()
                    val list2: ArrayList<String> = ArrayList()
                    val list3: ArrayList<String> = ArrayList()
                    val list4: ArrayList<String> = ArrayList()


                    val Response = responseObj.getJSONObject("response")
                    Log.e("resapresap", Response.toString())
                    val vendor = Response.getJSONArray("vendor")
                    val type = Response.getJSONArray("type")
                    val type2 = Response.getJSONArray("type2")
                    val category = Response.getJSONArray("category")

                    // "Untagged" entries are dropped, so ["Untagged", "Shop"] becomes ["Shop"].
                    for (i in 0 until vendor.length()) {
                        val vendorit = vendor.getString(i)
                        if (vendorit != "Untagged") list1.add(vendorit)
                    }
                    for (i in 0 until type.length()) {
                        val typeit = type.getString(i)
                        if (typeit != "Untagged") list2.add(typeit)
                    }
                    for (i in 0 until type2.length()) {
                        val type2it = type2.getString(i)
                        if (type2it != "Untagged") list3.add(type2it)
                    }
                    for (i in 0 until category.length()) {
                        val categoryit = category.getString(i)
                        if (categoryit != "Untagged") list4.add(categoryit)
                    }

                    // Adapters are set only after all four arrays have been read, so a missing
                    // array throws before any field changes.
                    var adapter1 = ArrayAdapter(this@Filter_view_receipt_Detail_activity,
                        R.layout.custom_auto_display_layout, list1)
                    et_vandor?.setAdapter(adapter1)

                    var adapter2 = ArrayAdapter(this@Filter_view_receipt_Detail_activity,
                        R.layout.custom_auto_display_layout, list2)
                    et_type?.setAdapter(adapter2)

                    var adapter3 = ArrayAdapter(this@Filter_view_receipt_Detail_activity,
                        R.layout.custom_auto_display_layout, list3)
                    et_type2?.setAdapter(adapter3)

                    var adapter4 = ArrayAdapter(this@Filter_view_receipt_Detail_activity,
                        R.layout.custom_auto_display_layout, list4)
                    et_category?.setAdapter(adapter4)
                    // A threshold of 3 means the dropdown appears only after three characters are
                    // typed.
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
     * receiptId is sent as receiptID. The progress dialog is
     * dismissed on both success and failure.
     */
    private fun get_Add_deceipt_detail(receiptId: String?) {

        // The dialog is dismissed in both callbacks, so it cannot stay open after the request
        // ends.
        val progressDialog: ProgressDialog = Utills.showDialog(this, resources.getString(R.string.please_wait))
        progressDialog.show()
        val apiInterface2 = ApiClient.getClient().create<ApiInterface>(ApiInterface::class.java)
        // receiptId!! throws if no receipt id was passed.
        val bodyBuilder = ApiClient.createbuilder(arrayOf("receiptID", "user_id"), arrayOf<String>(receiptId!!, SessionManager(this).getPreferences(SessionKeys.USER_ID)))
        val reqBody = bodyBuilder.build()
        val call1 = apiInterface2.EditReceipt(reqBody)

        call1.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {


                try {
                    // Dismissed before the body is read, so the dialog closes even if parsing
                    // fails.
                    progressDialog.dismiss()
                    val strresponse = response.body()?.string()

                    // No body (an HTTP error status) or a literal "null" body shows the HTTP
                    // status message.
                    if (strresponse != null && strresponse != "null") {
                        parseReceiptDetail(strresponse)
                    } else {
                        Toast.makeText(this@Filter_view_receipt_Detail_activity, response.message(), Toast.LENGTH_SHORT).show()
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            // Any transport failure, not only a lost connection, shows the same message.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressDialog.dismiss()
                Toast.makeText(this@Filter_view_receipt_Detail_activity, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Fills the form from the EditReceipt reply, which must have status == 1 and dataflow == 1;
     * anything else shows the reply's message.
     */
    private fun parseReceiptDetail(response: String) {
        try {
            val responseObj = JSONObject(response)


            val status = responseObj.optInt("status")
            val dataflow = responseObj.optInt("dataflow")
            val message = responseObj.optString("message")

            // A successful load also shows the server's message as a toast.
            if (status == 1 && dataflow == 1) {
                Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show()

                // getString throws on a missing key, so every key read below must be present; the
                // JSONException is caught and fields after the failure stay unset.
                val responsedata = responseObj.getJSONObject("response")
                // The name and grandtotal values are read and discarded, but their keys must still
                // be present.
                responsedata.getString("name")
                val vendor = responsedata.getString("vendor")
                val type = responsedata.getString("type")
                val category = responsedata.getString("category")
                val image = responsedata.getString("image")
                val tax = responsedata.getString("tax")
                val tip = responsedata.getString("tip")
                val note = responsedata.getString("note")
                val total = responsedata.getString("total")
                val receiptDate = responsedata.getString("date")
                val type2 = responsedata.getString("type2")
                responsedata.getString("grandtotal")
                // "Untagged" is the server's value for an empty field. It is shown as a hint, not
                // as text, so an untouched field is read back as "" and turned into "Untagged"
                // again when saving.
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

                if (type2 == "Untagged") {
                    et_type2?.setHint(type2)
                } else {
                    et_type2?.setText(type2)
                }
                if (note != "Untagged")
                    et_note.setText(note)
                server_imageList.clear()
                if (image != null) {
                    // The image value is itself JSON array text of URLs; all of them are kept, and
                    // only the last is displayed.
                    val jsonArray = JSONArray(image)
                    if (jsonArray.length() > 0)
                        for (x in 0 until jsonArray.length()) {
                            server_imageList.add(jsonArray.getString(x))
                            // Only the last URL becomes this.image and is loaded into the preview.
                            if (x == jsonArray.length() - 1) {
                                this.image = jsonArray.getString(x)
                                progress_gif?.visibility = View.VISIBLE
                                val options = RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .skipMemoryCache(false)

                                // Spaces in the URL are replaced with %20 before loading, and the
                                // result is cached on disk and in memory.
                                Glide.with(this@Filter_view_receipt_Detail_activity)
                                    .load(this.image.replace(" ".toRegex(), "%20"))
                                    .apply(options)
                                    .listener(object : RequestListener<Drawable> {
                                        // On failure the spinner hides and the avatar is set as
                                        // the view's background; returning false lets Glide go on
                                        // with its own failure handling.
                                        override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any,
                                            target: Target<Drawable>,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            // Hidden on both outcomes, so the spinner never stays
                                            // after the request ends.
                                            progress_gif?.visibility = View.GONE
                                            profile.setBackground(resources.getDrawable(R.drawable.camera_avatar))
                                            return false
                                        }


                                        // Returning false lets Glide place the drawable into
                                        // profile itself.
                                        override fun onResourceReady(
                                            resource: Drawable?,
                                            model: Any,
                                            target: Target<Drawable>,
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


                // Converts the server date (developmentDateFormat) to the display format; a parse
                // error leaves the field as it was, which then blocks autosaves.
                try {
                    val myFormat = Utility.developmentDateFormat
                    val sdformat = Utility.userDateFormat
                    // Both formats come from Utility.
                    val d = myFormat.parse(receiptDate)
                    val selectedDate = sdformat.format(d)
                    et_date.text = selectedDate
                } catch (e: Exception) {

                }

                // Order matters: setting the total fires its watcher, which writes a computed tax,
                // and setTaxOnText then replaces it with the server's tax.
                setTotalOnText(total)
                tax?.replace("%","%")
                // Tip has no watcher, so its text is only reformatted.
                setTaxOnText(tax)
                setTipOnText(tip)


            } else {
                Toast.makeText(this, responseObj.optString("message"), Toast.LENGTH_SHORT).show()

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Removes every copy of the currency symbol, keeps the trimmed rest in str_et_tax_currency and
     * shows symbol + rest. With symbol "$", "$12" and "12" both show "$12".
     */
    fun setTaxOnText(s: String) {
        val myApp = MyApplication.getInstance()
        val currencySymbol = myApp.getSessionManager().getPreferences(SessionKeys.CURRENCY_SYMBOL)
        // toString() on the preference value lets replace take it as a String.
        var tax = s.replace(currencySymbol.toString(), "")
        str_et_tax_currency = tax.trim()
        et_tax_currency.setText(currencySymbol + tax)
    }

    /**
     * Same as setTaxOnText for the total, but setText here also fires the total watcher, which
     * recomputes the tax field.
     */
    fun setTotalOnText(s: String) {
        val myApp = MyApplication.getInstance()
        val currencySymbol = myApp.getSessionManager().getPreferences(SessionKeys.CURRENCY_SYMBOL)
        var total = s.replace(currencySymbol.toString(), "")
        str_et_total_currency = total.trim()
        // The untrimmed rest is written, so inner spaces stay in the field.
        et_total_currency.setText(currencySymbol + total)
    }

    /**
     * Same as setTaxOnText for the tip field; it has no watcher.
     */
    fun setTipOnText(s: String) {
        val myApp = MyApplication.getInstance()
        val currencySymbol = myApp.getSessionManager().getPreferences(SessionKeys.CURRENCY_SYMBOL)
        var tip = s.replace(currencySymbol.toString(), "")
        str_et_tip_currncy = tip.trim()
        et_tip_currncy.setText(currencySymbol + tip)
    }


    /**
     * Reads every field, strips the currency symbol, converts the date, fills defaults for empty
     * values and posts a multipart form to UpdateReceipt. completeSave is "1" from the submit
     * button and "" from the focus autosaves.
     */
    private fun update_receipt_detail(completeSave: String?) {
        // Created before the early return below, but shown only for a complete save.
        val progressDialog: ProgressDialog = Utills.showDialog(this, resources.getString(R.string.please_wait))
        // Each field is snapshotted at call time, so edits made while the request is running are
        // not in this save.
        str_et_date = et_date.text.toString().trim()
        str_et_type = et_type?.text.toString().trim()
        str_et_category = et_category?.text.toString().trim()
        str_et_vandor = et_vandor?.text.toString().trim()
        str_et_note = et_note.text.toString().trim()
        str_et_detail_type2 = et_type2?.text.toString().trim()
        str_et_total_currency = et_total_currency.text.toString().trim()
        str_et_tax_currency = et_tax_currency.text.toString().trim()
        str_et_tip_currncy = et_tip_currncy.text.toString().trim()

        // The symbol is removed from the amounts, so "$12.50" is sent as "12.50".
        val myApp = MyApplication.getInstance()
        val currencySymbol = myApp.getSessionManager().getPreferences(SessionKeys.CURRENCY_SYMBOL)
        str_et_total_currency = str_et_total_currency.replace(currencySymbol.toString(), "")
        str_et_tax_currency = str_et_tax_currency.replace(currencySymbol.toString(), "")
        str_et_tip_currncy = str_et_tip_currncy.replace(currencySymbol.toString(), "")

        Log.e("str_et_date", str_et_date)
        // The date field holds userDateFormat text; the next step needs that to build the server's
        // format.
        val sdformat = Utility.userDateFormat
        // The date field must hold text in Utility.userDateFormat, because it is converted to
        // developmentDateFormat for the server. For the autosave paths, the date picker and
        // parseReceiptDetail both write that format. While it holds no such date (the receipt
        // not loaded, or its date unreadable) nothing is saved.
        val d = try { sdformat.parse(str_et_date) } catch (e: ParseException) { return }
        // The server receives the date re-formatted by Utility.developmentDateFormat.
        str_et_date = Utility.developmentDateFormat.format(d)
        Log.e("str_et_date", str_et_date)

        // Autosaves stay silent; only the submit path shows the dialog.
        when (save) {
            true -> progressDialog.show()
            false -> progressDialog.dismiss()
        }
        // Empty text fields are sent as "Untagged", the same marker parseReceiptDetail shows as a
        // hint.
        if (str_et_type == "") {
            str_et_type = "Untagged"
        }
        if (str_et_category == "") {
            str_et_category = "Untagged"
        }
        if (str_et_vandor == "") {
            str_et_vandor = "Untagged"
        }

        // Empty amounts go as "0.00"; a field holding only the symbol, like "$", ends up here
        // after stripping.
        if (str_et_total_currency.length == 0) {
            str_et_total_currency = "0.00"
        }
        if (str_et_tax_currency.length == 0) {
            str_et_tax_currency = "0.00"
        }
        if (str_et_tip_currncy.length == 0) {
            str_et_tip_currncy = "0.00"
        }
        // Same "Untagged" marker for an empty note and second type.
        if (str_et_note.length == 0) {
            str_et_note = "Untagged"
        }
        if (str_et_detail_type2.length == 0) {
            str_et_detail_type2 = "Untagged"
        }
        val apiInterface = ApiClient.getClient().create<ApiInterface>(ApiInterface::class.java)
        // All values go as plain form parts, with image files added as file parts when present.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("name", str_et_name)
        builder.addFormDataPart("type", str_et_type)
        builder.addFormDataPart("vendor", str_et_vandor)
        builder.addFormDataPart("total", str_et_total_currency)
        builder.addFormDataPart("tax", str_et_tax_currency)
        builder.addFormDataPart("tip", str_et_tip_currncy)
        builder.addFormDataPart("note", str_et_note)
        builder.addFormDataPart("date", str_et_date)
        builder.addFormDataPart("category", str_et_category)
        builder.addFormDataPart("receiptID", receipt_id)
        builder.addFormDataPart("type2", str_et_detail_type2)
        // completeSave!! throws on null; every caller shown passes a non-null string.
        builder.addFormDataPart("completesave", completeSave!!)
        builder.addFormDataPart("user_id", SessionManager(this).getPreferences(SessionKeys.USER_ID))
        // Images go only with a complete save; an autosave with local images sends the text fields
        // alone.
        if (completeSave.isNotEmpty() && !imagePathList.isEmpty()) {
            for (i in imagePathList.indices) {
                // Each file is compressed through Utility.compressImage, and that result is
                // uploaded.
                var filePath: String? = Utility.compressImage(imagePathList[i])
                val selectedImage = RequestBody.create(MediaType.parse("multipart/form-data"), File(filePath))
                // Parts are named image[0], image[1], …, in list order; each carries the local
                // file's own name.
                builder.addFormDataPart("image[" + i + "]", File(imagePathList[i]).name, selectedImage)
            }
        }
        // Asynchronous; the reply is handled below on the main thread.
        val updateCall = apiInterface.UpdateReceipt(builder.build())
        updateCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Reading the body can throw IOException, caught below; the dialog is
                    // dismissed once the body has been read.
                    val strResponse = response.body()?.string()
                    progressDialog.dismiss()
                    // No body (an HTTP error status) or an empty one is reported as a server
                    // error; JSON that fails to parse is only logged.
                    if (strResponse.isNullOrEmpty()) {
                        Toast.makeText(this@Filter_view_receipt_Detail_activity, "server error", Toast.LENGTH_SHORT).show()
                    } else {

                        val responseObj = JSONObject(strResponse)
                        val status = responseObj.optInt("status")
                        val dataflow = responseObj.optInt("dataflow")
                        responseObj.optString("message")
                        // Only status 1 together with dataflow 1 counts as success; other replies
                        // are ignored silently.
                        if (status == 1 && dataflow == 1) {
                            try {
                                // After a complete save, the two list screens are flagged to
                                // refresh and this screen closes; autosave successes change
                                // nothing visible.
                                if (save) {
                                    Filter_View_Receipt_activity.datachange = true
                                    Advance_filter_list_activity.datachange=true
                                    finish()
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

            // A failed request only closes the dialog; no message is shown and the screen stays
            // open.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressDialog.dismiss()
            }
        })
    }

    /**
     * Returns a new bitmap rotated by angle degrees with filtering; the source bitmap is left
     * unchanged.
     */
    fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // The full source rectangle is used, so a 90° turn swaps width and height.
        return Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            matrix, true
        )
    }

    /**
     * The view with id viewimage (held in tv_viewimage) opens Zoom_Image with the local path and the
     * server image URL. The other two buttons only close the dialog.
     */
    fun dialogview() {
        // Uses the dialog_select_view layout; setCancelable(false) means Back cannot close it,
        // only its three buttons.
        val alertDialogBuilder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_select_view, null)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setView(dialogView)
        val dialog = alertDialogBuilder.create()
        val tv_camera = dialogView.findViewById(R.id.camera) as TextView
        val tv_viewimage = dialogView.findViewById(R.id.viewimage) as TextView
        val tv_cancel = dialogView.findViewById(R.id.cancel) as TextView
        tv_camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.cancel()
            }
        })
        tv_viewimage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@Filter_view_receipt_Detail_activity, Zoom_Image::class.java)
                // path is the last camera file and image the last server URL; either may still be
                // empty.
                intent.putExtra("picture", path)
                intent.putExtra("urlimg", image)
                startActivity(intent)
                dialog.cancel()
            }
        })
        tv_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.cancel()
            }
        })
        dialog.show()
    }

    /**
     * Fetches the user's global settings and takes their tax value as taxrate; the device_id
     * argument is not part of the request.
     */
    private fun setrate(device_id: String?) {
        val apiInterface = ApiClient.getClient().create<ApiInterface>(ApiInterface::class.java)
        val bodyBuilder = ApiClient.createbuilder(arrayOf("user_id"), arrayOf<String>(SessionManager(this).getPreferences(SessionKeys.USER_ID)))
        val reqBody = bodyBuilder.build()

        // The reply is parsed straight into Updatesetting_RAte_modal.
        val call1 = apiInterface.globalsetting(reqBody)
        call1.enqueue(object : Callback<Updatesetting_RAte_modal> {

            override fun onResponse(call: Call<Updatesetting_RAte_modal>, response: Response<Updatesetting_RAte_modal>) {

                // A null body (error status) or a status other than 1 leaves taxrate as it was.
                val modal = response.body()
                if (modal != null) {
                    val status = modal!!.status
                    if (status == 1) {
                        val dataset = modal!!.response
                        // The tax string is cleaned below before the total watcher parses it.
                        taxrate = dataset.tax
                        // "8%" becomes "8", so parseDouble in the watcher can read it.
                        if (taxrate.contains("%")) {
                            taxrate = taxrate.replace("%", "")
                        }
                        // An empty rate falls back to "12".
                        if (taxrate.length == 0) {
                            taxrate = "12"
                        }
                        Log.e("taxrate", taxrate)
                    }
                }
            }

            // A failure shows a short error toast and leaves taxrate at its earlier value.
            override fun onFailure(call: Call<Updatesetting_RAte_modal>, t: Throwable) {
                Toast.makeText(this@Filter_view_receipt_Detail_activity, " error", Toast.LENGTH_SHORT).show()

            }
        })
    }


    /**
     * Starts the system camera writing into a new file under Pictures/Receipt Catcher;
     * onActivityResult adds that file's path to imagePathList.
     */
    private fun captureImage() {
        // Marks the camera as the last source, so openPoppup's "yes" repeats it.
        openCameraOrGallery = 0
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Building the URI also stores the target file path in path, which the result handler
        // reads.
        uri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE)
        // Grants the camera app read access to the output URI; setFlags replaces any flags already
        // on the intent.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
    }

    fun getOutputMediaFileUri(type: Int): Uri {

        val uri: Uri
        // Both branches create the file name through getOutputMediaFile, which also sets path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                this,
                "com.jalnomex.receiptcatcherevo.provider", getOutputMediaFile(type)!!)
        } else {
            uri = Uri.fromFile(getOutputMediaFile(type))
        }
        return uri
    }

    /**
     * Builds a timestamped file name in the public Pictures folder without creating the file; the
     * camera writes to it later.
     */
    private fun getOutputMediaFile(type: Int): File? {

        // External sdcard location
        val mediaStorageDir = File(
            Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            IMAGE_DIRECTORY_NAME)

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        // Create a media file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
            Locale.getDefault()).format(Date())
        // The timestamp has one-second resolution, so two captures in the same second get the same
        // name.
        val mediaFile: File
        // Image files are named IMG_<timestamp>.jpeg.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = File(mediaStorageDir.path + File.separator
                    + "IMG_" + timeStamp + ".jpeg")
        } else if (type == 3) {
            mediaFile = File(mediaStorageDir.path + File.separator
                    + "VID_" + timeStamp + ".mp4")
        } else {
            // Other types return null, and path is left unchanged.
            return null
        }
        // A content uri's path is not the file's path, so the file's own path is kept for the crop
        // step and the upload.
        path = mediaFile.path
        return mediaFile
    }

    /**
     * Opens the system picker for one image from the MediaStore with request code PICK_IMAGE.
     */
    private fun chooseImage() {
        val i: Intent?
        i = Intent(
            Intent.ACTION_PICK,
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        i.type = "image/*"
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(i, PICK_IMAGE)
    }

    /**
     * Same lookup as getRealPathFromURI, but asks only for the DATA column and throws on a null
     * cursor instead of returning "".
     */
    fun getRealPath(ur: Uri): String {
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        // query(...)!! throws when the provider returns no cursor.
        val cursor = contentResolver.query(ur, filePathColumn, null, null, null)!!
        cursor.moveToFirst()
        val column_index = cursor.getColumnIndex(filePathColumn.get(0))
        val realPath = cursor.getString(column_index)
        cursor.close()
        return realPath
    }


    /**
     * Resumes the gallery pick or the capture once both permissions are granted; otherwise it
     * shows a lasting Snackbar whose ENABLE action asks again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // PERMISSION_ALL_FILE comes from the gallery button, PERMISSION_ALL_CAMERA from the camera
        // paths.
        if (requestCode == PERMISSION_ALL_FILE) {
            if (grantResults.size > 0) {
                // Indexes follow the PERMISSIONS order: [0] storage, [1] camera. Both must be
                // granted.
                val isCamera = grantResults[1] == PackageManager.PERMISSION_GRANTED
                val isReadFile = grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (isCamera && isReadFile) {
                    openCameraOrGallery = 1
                    startActivityForResult(Intent(this@Filter_view_receipt_Detail_activity, GalleryActivity::class.java), PICK_IMAGE_MULTIPLE)
                } else {
                    // LENGTH_INDEFINITE keeps the prompt until the user acts on it or it is
                    // replaced.
                    Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions to pick image", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Asks again for READ_EXTERNAL_STORAGE and CAMERA with the same
                                // code, so the answer comes back into this branch.
                                requestPermissions(
                                    arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA),
                                    PERMISSION_ALL_FILE)
                            }
                        }).show()
                }
            }
        } else if (requestCode == PERMISSION_ALL_CAMERA) {
            // Same checks as the file branch; success starts the capture directly.
            if (grantResults.size > 0) {
                val isCamera = grantResults[1] == PackageManager.PERMISSION_GRANTED
                val isReadFile = grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (isCamera && isReadFile) {
                    captureImage()
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions to capture image", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", object : View.OnClickListener {
                            override fun onClick(v: View) {
                                requestPermissions(
                                    arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA),
                                    PERMISSION_ALL_CAMERA)
                            }
                        }).show()
                }
            }
        }

    }

    /**
     * True when every listed permission is granted; the loop stops at the first one that is not.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        // A null context skips the check and yields true.
        if (context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Clears the crop flag so the next onResume does not open the crop fragment.
     */
    fun setCrop() {
        crop = false
    }

    /**
     * Bottom sheet for image actions. Status 0 keeps only "view" for server images with the title
     * hint "Edit Image"; other values offer camera and gallery and hide "view" until local images
     * exist.
     */
    fun showDP(status: Int) {
        // A plain Dialog with a transparent background and no title, so the layout supplies the
        // whole look.
        val dialog = Dialog(this, android.R.style.Theme_Dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_box_choosepick)
        dialog.setCanceledOnTouchOutside(true)
        val camera = dialog.findViewById(R.id.camera) as TextView
        val fromgallery = dialog.findViewById(R.id.gallery) as TextView
        val view = dialog.findViewById(R.id.viewimage) as TextView
        val cancel = dialog.findViewById(R.id.cancel) as TextView
        val title = dialog.findViewById(R.id.title) as TextView
        val view_ll = dialog.findViewById(R.id.viewimage_ll) as LinearLayout
        val camera_ll = dialog.findViewById(R.id.camera_ll) as LinearLayout
        val fromgallery_ll = dialog.findViewById(R.id.gallery_ll) as LinearLayout
        // The window attributes are changed in place to stretch the dialog across the width,
        // anchored 2 pixels from the bottom.
        val wlmp = dialog.getWindow()!!.getAttributes()

        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation

        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.gravity = Gravity.BOTTOM
        wlmp.y = 2

        // Status decides which rows are visible and which list the view action opens.
        if (status == 0) {
            fromgallery_ll.visibility = View.GONE
            camera_ll.visibility = View.GONE
            title.hint = "Edit Image"
        } else {
            // Without local images there is nothing to view, so that row is hidden.
            if (imagePathList.isEmpty())
                view_ll.visibility = View.GONE
        }
        // Camera: asks for permissions on Android 6 and later, otherwise captures at once; the
        // dialog closes either way.
        camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasPermissions(this@Filter_view_receipt_Detail_activity, *PERMISSIONS)) {
                        requestPermissions(PERMISSIONS, PERMISSION_ALL_CAMERA)
                    } else {
                        captureImage()

                    }
                } else {
                    captureImage()

                }
                dialog.cancel()
            }
        })

        // Opens FullImageActivity with server images (newimage "0") or local images (newimage
        // "1"); deletions come back under FULLIMAGE.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // status matches the value this dialog was opened with.
                if (status == 0) {
                    val intent = Intent(this@Filter_view_receipt_Detail_activity, FullImageActivity::class.java)
                    intent.putStringArrayListExtra("imagelist", server_imageList)
                    intent.putExtra("newimage", "0")
                    intent.putExtra("receipt_id", receipt_id)
                    startActivityForResult(intent, FULLIMAGE)
                } else {
                    val intent = Intent(this@Filter_view_receipt_Detail_activity, FullImageActivity::class.java)
                    intent.putStringArrayListExtra("imagelist", imagePathList)
                    intent.putExtra("newimage", "1")
                    intent.putExtra("receipt_id", receipt_id)
                    startActivityForResult(intent, FULLIMAGE)
                }
                dialog.cancel()
            }
        })
        // Gallery: the dialog closes first; without permissions, onRequestPermissionsResult opens
        // GalleryActivity once they are granted.
        fromgallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Marks the gallery as the source before GalleryActivity starts, matching what
                // openPoppup reads.
                dialog.cancel()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasPermissions(this@Filter_view_receipt_Detail_activity, *PERMISSIONS)) {
                        requestPermissions(PERMISSIONS, PERMISSION_ALL_FILE)
                    } else {
                        openCameraOrGallery = 1
                        val mrg_intent = Intent(this@Filter_view_receipt_Detail_activity, GalleryActivity::class.java)
                        startActivityForResult(mrg_intent, PICK_IMAGE_MULTIPLE)

                    }
                } else {
                    openCameraOrGallery = 1
                    val mrg_intent = Intent(this@Filter_view_receipt_Detail_activity, GalleryActivity::class.java)
                    startActivityForResult(mrg_intent, PICK_IMAGE_MULTIPLE)

                }
            }
        })
        // Cancel only closes the sheet.
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })
        dialog.show()
    }

    /**
     * Bottom dialog asking whether to add more images, shown after the first gallery pick. "Yes"
     * repeats the last source, "No" closes it.
     */
    fun openPoppup() {
        val dialog = Dialog(this, android.R.style.Theme_Dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_addmore_image)
        dialog.setCanceledOnTouchOutside(true)
        val no = dialog.findViewById(R.id.no) as TextView?
        val yes = dialog.findViewById(R.id.yes) as TextView?

        val wlmp = dialog.getWindow()!!.getAttributes()

        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation

        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.gravity = Gravity.BOTTOM
        wlmp.y = 2
        no?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })
        // The yes button is looked up as nullable, so a layout without it leaves only the no
        // button.
        yes?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
                // 0 means the camera was last used; otherwise GalleryActivity opens again without
                // a new permission check.
                if (openCameraOrGallery == 0) {
                    captureImage()
                } else {
                    val mrg_intent = Intent(this@Filter_view_receipt_Detail_activity, GalleryActivity::class.java)

                    startActivityForResult(mrg_intent, PICK_IMAGE_MULTIPLE)
                }

            }
        })

        dialog.show()
    }

    override fun onRestart() {
        super.onRestart()
    }
}
