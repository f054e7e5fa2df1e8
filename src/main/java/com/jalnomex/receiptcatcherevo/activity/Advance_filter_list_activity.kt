/*
 * Shows the receipts that match the filter values passed in the launch Intent and exports them as
 * a PDF link returned by the server, a local CSV file, or both. onCreate reads the extras and
 * calls advancefilter, whose callback refills filter_modal_list in place and hands it to a new
 * Filter_advance_list_adapter; onRestart repeats that request when the shared datachange flag is
 * set. The export button opens dialogexport, whose choices route to PDFandCSV or createCSV with an
 * action code, and createCSV first passes through grantPermission. PDFandCSV sends the same filter
 * values plus export settings from the session, then acts on the returned link, calling createCSV
 * itself for the combined share.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.core.content.PermissionChecker
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnomex.receiptcatcherevo.Adapter.Filter_advance_list_adapter
import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.Utills.Utills
import com.jalnomex.receiptcatcherevo.modal.Advnace_filter_list_modal
import com.google.gson.Gson

import de.siegmar.fastcsv.writer.CsvWriter

import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Base64
import java.util.Currency
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Advance_filter_list_activity : AppCompatActivity() {
    lateinit var recyclerView: RecyclerView
    lateinit var layoutManager: RecyclerView.LayoutManager
    lateinit var filter_adapter: Filter_advance_list_adapter
    /**
     * Created once in onCreate and afterwards only cleared and refilled, so every adapter and
     * createCSV work on the same list instance; createCSV reads a row from it by position.
     */
    internal lateinit var filter_modal_list: MutableList<Advnace_filter_list_modal.ResponseBean>
    var str_vendor: String? = ""
    /**
     * Base64 form of str_vendor, built in onCreate and sent as vendor by advancefilter; for
     * example Cafe becomes Q2FmZQ==.
     */
    var str_vendor64: String? = ""
    var str_category: String? = ""
    var str_type: String? = ""
    var str_type_2: String? = ""
    var str_start_month: String? = ""
    var str_end_month: String? = ""
    var str_start_date: String? = ""
    var str_end_date: String? = ""
    var str_start_year: String? = ""
    var str_end_year: String? = ""
    var deviceid: String? = ""
    var field: String? = ""

    /**
     * Each PDFandCSV call sets these from the stored session switches, 1 when a switch is on and 2
     * when it is off, and sends them as tax_show and tip_show.
     */
    var switchtax: String = ""
    var switchtip: String = ""

    var isFilter: Boolean = false
    lateinit var no_data: TextView
    /**
     * Assigned only when a list response has status 1; as a lateinit property, reading it before
     * that throws.
     */
    lateinit var advnace_filter_list_modal: Advnace_filter_list_modal
    /**
     * click runs before filter_modal_list exists, which works because its listeners touch the list
     * only when tapped; the list, recycler and no_data must be set before advancefilter, because
     * its callback uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advance_filter_list_activity2)
        click()
        filter_modal_list = ArrayList()
        recyclerView = findViewById(R.id.rv_advance_filter_list)
        no_data = findViewById(R.id.no_data)
        no_data.visibility = View.GONE
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        // Without extras no request is sent, and the recycler is left without an adapter.
        val extras = intent.extras

        if (null != extras) {
            deviceid = extras.getString("deviceid")
            str_category = extras.getString("str_category")
            str_vendor = extras.getString("str_vendor")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                TODO("VERSION.SDK_INT < O")
            }
            str_vendor64 = Base64.getEncoder().encodeToString(str_vendor?.toByteArray())
            str_type = extras.getString("str_type")
            str_type_2 = extras.getString("str_type_2")
            field = extras.getString("field")
            isFilter = extras.getBoolean("isFilter")
            str_start_date = extras.getString("str_start_date")
            str_start_month = extras.getString("str_start_month")
            str_start_year = extras.getString("str_start_year")
            str_end_date = extras.getString("str_end_date")
            str_end_month = extras.getString("str_end_month")
            str_end_year = extras.getString("str_end_year")
            advancefilter(
                deviceid,
                str_category,
                str_vendor64,
                str_type,
                str_type_2,
                str_start_date,
                str_start_month,
                str_start_year,
                str_end_date,
                str_end_month,
                str_end_year
            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * showExportButton is read only here, during onCreate, so it must be set before this activity
     * is created; changing it later does not change the visible button.
     */
    fun click() {
        findViewById<ImageView>(R.id.back_btn_filter).setOnClickListener { view: View? -> finish() }

        if (showExportButton) {
            val export_all = findViewById<TextView>(R.id.export_data_all)
            export_all.visibility = View.VISIBLE
        } else {
            val export_all = findViewById<TextView>(R.id.export_data_all)
            export_all.visibility = View.GONE
        }


        findViewById<TextView>(R.id.export_data_all).setOnClickListener { v -> dialogexport(0, this) }
    }

    /**
     * Posts the filter values with the saved user id. The keys array and the values array are
     * listed in matching order, from category with str_category down to user_id with the stored
     * id, so a change to one array needs the same change at the same place in the other.
     */
    private fun advancefilter(
        deviceid: String?,
        str_category: String?,
        str_vendor: String?,
        str_type: String?,
        str_type2: String?,
        startdate: String?,
        startmonth: String?,
        startyear: String?,
        enddate: String?,
        endmonth: String?,
        endyear: String?
    ) {

        // Both callbacks dismiss this dialog, so it closes on success and on failure.
        val loadingDialog =
            Utills.showDialog(this@Advance_filter_list_activity, resources.getString(R.string.please_wait))
        loadingDialog.show()

        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        val mRequestBody = ApiClient.createbuilder(
            arrayOf("category","vendor","type","type2","sdate","edate","user_id"),
            arrayOf(str_category,str_vendor , str_type, str_type2, startdate,enddate,
                SessionManager(this@Advance_filter_list_activity).getPreferences(SessionKeys.USER_ID))
        )

        // Hidden before each request so that an earlier empty result does not stay on screen while
        // the list reloads.
        no_data.visibility = View.GONE
        val callCustom = apiInterface.advancefilter(mRequestBody.build())

        callCustom.enqueue(object : Callback<Advnace_filter_list_modal> {
            override fun onResponse(
                call: Call<Advnace_filter_list_modal>,
                response: Response<Advnace_filter_list_modal>
            ) {
                loadingDialog.dismiss()
                // The list is cleared before the body is checked, so a null body or a status other
                // than 0 or 1 leaves an empty list with no_data hidden; only status 0 shows
                // no_data.
                filter_modal_list.clear()
                val resource = response.body()
                if (resource != null) {
                    if (resource.status == 1) {
                        advnace_filter_list_modal = resource
                        filter_modal_list.addAll(resource.response)
                    } else if (resource.status == 0) {
                        no_data.visibility = View.VISIBLE
                    }
                }

                Log.e("filter_modal_list", filter_modal_list.size.toString() + "")
                // A new adapter is built on every response instead of notifying the old one, and
                // it always receives the same list instance.
                filter_adapter =
                    Filter_advance_list_adapter(
                        this@Advance_filter_list_activity,
                        filter_modal_list
                    )
                recyclerView.adapter = filter_adapter
            }

            // On failure the previous list and adapter stay as they were; only the dialog closes.
            override fun onFailure(call: Call<Advnace_filter_list_modal>, t: Throwable) {
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * datachange lives in the companion, so other code can set it while this activity is stopped;
     * it is reset before reloading, so one change causes one reload.
     */
    override fun onRestart() {
        super.onRestart()
        if (datachange) {
            datachange = false

            advancefilter(
                deviceid,
                str_category,
                str_vendor64,
                str_type,
                str_type_2,
                str_start_date,
                str_start_month,
                str_start_year,
                str_end_date,
                str_end_month,
                str_end_year
            )
        }
    }

    /**
     * isShareandCreate chooses what happens with the returned PDF link: 1 opens it in a viewer, 2
     * shares it as text, and 3 writes a CSV with createCSV status 1 and shares the link together
     * with the file. Any other value sends the request and then ignores the result. position is
     * used only for that CSV.
     */
    fun PDFandCSV(groupName: String, isShareandCreate: Int, position: Int) {
        Log.e("groupName", groupName + "nkjn")
        val dialog = Utills.showDialog(this@Advance_filter_list_activity, "Generating PDF...")
        dialog.show()

        val PAGE_SIZE: String?
        val coloum: String?
        val orientation: String?
        val currencyPosition: String?
        val receipt_order: String?
        var currencysymbol: String?
        val name: String?
        val coompamyname: String?
        val contact: String?
        val Apppend: String?

        PAGE_SIZE = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.PAGE_SIZE)
        // Layout and header settings are read from the stored session on every call, so a changed
        // setting applies to the next export.
        coloum =
            MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COLOUM)
        orientation =
            MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.ORIENTATION)
        currencyPosition =
            MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION)
        receipt_order =
            MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.RECEIPT_ORDER)
        currencysymbol =
            MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        name = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.NAME)
        coompamyname =
            MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COMPANY_NAME)
        contact = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CONTACT)
        Apppend =
            MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.APPEND_LOGO)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TODO("VERSION.SDK_INT < O")
        }
        // groupName is Base64-encoded for the group field; for example Food becomes Rm9vZA==.
        val encodedString=Base64.getEncoder().encodeToString(groupName.toByteArray())
        // Without a stored symbol, fall back to the currency of the device's country
        if (currencysymbol == "" || currencysymbol == null) {
            val deviceCountryCode = applicationContext?.let { Utility.getDeviceCountryCode(it) }
            applicationContext?.let {
                Utility.setLocale(
                    Locale(
                        "en",
                        deviceCountryCode!!.toUpperCase()
                    ),
                    it
                )
            }
            // The fallback symbol is used only within this call and is not written back to the
            // session.
            currencysymbol = Currency.getInstance(
                resources.configuration.locale
            ).symbol
        }


        if (MyApplication.getInstance().sessionManager.getPreferencesBoolean(SessionKeys.SWITCH_TAX)) {
            switchtax = "1"
        } else {
            switchtax = "2"
        }


        if (MyApplication.getInstance().sessionManager.getPreferencesBoolean(SessionKeys.SWITCH_TIP)) {
            switchtip = "1"
        } else {
            switchtip = "2"
        }

        // The symbol is sent twice: raw as currency_symbol and as encode_symbol, HTML-escaped
        // first and then Base64-encoded. For example "&" becomes "&amp;" and then "JmFtcDs=".
        var encode_symbol=TextUtils.htmlEncode(currencysymbol)
        encode_symbol=Base64.getEncoder().encodeToString(encode_symbol.toByteArray())

        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        // Apart from the export settings, the filter keys mirror advancefilter. However, field
        // always carries the literal value vendor, and vendor carries the raw str_vendor instead
        // of str_vendor64.
        val mRequestBody = ApiClient.createbuilder(
            arrayOf(
                "user_id","field","column","orientation","group","currency_symbol","currency_symbol_position","name","contact","company_name","page_size","append_logo","receipt_order","category","vendor","type","type2","sdate","edate","encode_symbol","tip_show","tax_show"
            ),
            arrayOf(
                SessionManager(this@Advance_filter_list_activity).getPreferences(SessionKeys.USER_ID),"vendor",coloum,orientation,encodedString,currencysymbol,currencyPosition
                ,name,contact,coompamyname,PAGE_SIZE,Apppend,receipt_order,str_category,str_vendor,str_type,str_type_2,str_start_date,str_end_date,encode_symbol,switchtip,switchtax)
        )
        // The body is read as raw text and parsed by hand, not through a model class.
        apiInterface.getReceiptForFilteredData(mRequestBody.build()).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                dialog.dismiss()
                try {
                    if (response.body() != null) {
                        // string() consumes the body, so it is read only once, into responsePdf.
                        val responsePdf = response.body()!!.string()
                        // A body made of the literal text null ends the callback without any
                        // message.
                        if (responsePdf != "null") {
                            Log.e("responsePdf", responsePdf + "")
                            val jsonObject = JSONObject(responsePdf)
                            // Both status and dataflow must equal 1; otherwise the server's
                            // message is shown, for example when status is 1 but dataflow is 0.
                            if (jsonObject.getInt("status") == 1 && jsonObject.getInt("dataflow") == 1) {
                                val pdfUrl = jsonObject.getString("response")
                                if (isShareandCreate == 1) {
                                    val pdfIntent = Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(jsonObject.getString("response"))
                                    )
                                    startActivity(pdfIntent)
                                } else if (isShareandCreate == 2) {
                                    sharePDF(pdfUrl)
                                } else if (isShareandCreate == 3) {
                                    // Status 1 makes createCSV only write the file. When it
                                    // returns null, as it does while storage access is still being
                                    // requested, shareBoth shares nothing.
                                    val file = createCSV(position, groupName,1)
                                    shareBoth(pdfUrl, file)
                                }
                            } else {
                                Toast.makeText(
                                    this@Advance_filter_list_activity,
                                    jsonObject.getString("message"),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Any transport failure is reported to the user as a connection problem.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                dialog.dismiss()
                Toast.makeText(
                    this@Advance_filter_list_activity,
                    " CHECK YOUR INTERNET CONNECTION",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

    }

    /**
     * Returns null without writing when storage access is still missing, because the request runs
     * asynchronously and the user has to tap again. Status 2 opens the file, 3 shares it, and any
     * other value only writes it.
     */
    fun createCSV(position: Int, monthName: String, status: Int): File? {
        if (grantPermission(251)) {
            var csvFile: File? = null
            // Files are placed under ReceiptCatcherDocs/Download in shared external storage and
            // named monthName plus .csv, so exports with the same name go to the same file.
            val path =
                Environment.getExternalStorageDirectory().toString() + "/ReceiptCatcherDocs/Download/"
            val filePathAndName =
                Environment.getExternalStorageDirectory().toString() + "/ReceiptCatcherDocs/Download/" + monthName + ".csv"
            val folder = File(path)
            // mkdirs also creates any missing parent folders.
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val newFile = File(filePathAndName)
            if (!newFile.exists()) {
                newFile.createNewFile()
            }
            try {
                // position must be a valid index into the loaded rows. The export button always
                // passes 0, so with no rows loaded nothing is written, opened or shared.
                val item = filter_modal_list.get(position)
                var gson = Gson()
                val json = gson.toJson(item)
                Log.e("jsonArray", json.toString() + "")
                // Writes one header row and then the single row at position. Fields go through the
                // appender in this exact column order, so header names and values must be changed
                // together.
                CsvWriter().append(File(filePathAndName), StandardCharsets.UTF_8)
                    .use { csvAppender ->
                        csvAppender.appendField("Date");
                        csvAppender.appendField("Type");
                        csvAppender.appendField("Type2");
                        csvAppender.appendField("Category");
                        csvAppender.appendField("Vendor");
                        csvAppender.appendField("Tip");
                        csvAppender.appendField("Tax");
                        csvAppender.appendField("Total");
                        csvAppender.appendField("Notes");
                        // appendLine with no values ends the header row before the data fields
                        // begin.
                        csvAppender.appendLine();

                        csvAppender.appendField(item.date);
                        csvAppender.appendField(item.type);
                        csvAppender.appendField(item.type2);
                        csvAppender.appendField(item.category);
                        csvAppender.appendField(item.vendor);
                        csvAppender.appendField(item.tip);
                        csvAppender.appendField(item.tax);
                        csvAppender.appendField(item.total);
                        csvAppender.appendField(item.note);

                        csvAppender.endLine();

                        // Asks the media scanner to index the file so that other apps can find it;
                        // the completion callback does nothing.
                        MediaScannerConnection.scanFile(
                            this@Advance_filter_list_activity,
                            arrayOf<String>(filePathAndName),
                            null
                        ) { scannedPath: String?, uri: Uri? -> }
                        // csvFile is set only after the row has been written, so it stays null
                        // when the index is out of range or writing fails, and the method then
                        // returns null.
                        csvFile = File(filePathAndName)
                        // Opening and sharing happen here, inside the use block, right after the
                        // row has been appended.
                        if (status == 2) {
                            openCSV(csvFile)
                        }
                        if (status == 3) {
                            Log.e("fileeeee", csvFile.toString() + "")
                            shareCSV(csvFile!!)
                        }
                    }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }

            return csvFile
        }
        return null
    }
    fun shareCSV(file: File) {
        ShareCompat.IntentBuilder.from(this)
            .setType("*/*")
            .setChooserTitle("Share")
            .setSubject("Expenses")
            .setText("Please see my expenses as attached\n\n")
            .setStream(
                FileProvider.getUriForFile(
                    this,
                    applicationContext.getPackageName() + ".provider",
                    file
                )
            )
            .startChooser()
    }

    /**
     * Shares only the PDF link as plain text; no file is attached.
     */
    fun sharePDF(pdfUrl: String) {
        ShareCompat.IntentBuilder.from(this)
            .setType("text/plain")
            .setChooserTitle("Share")
            .setSubject("Expenses")
            .setText("Please see my expenses as attached\n\n$pdfUrl")
            .startChooser()
    }

    /**
     * Sends the link text and the CSV file in one chooser; when file is null nothing is shared,
     * not even the link.
     */
    fun shareBoth(pdfUrl: String, file: File?) {
        if (file != null) {
            ShareCompat.IntentBuilder.from(this)
                .setType("*/*")
                .setText("Please see my expenses as attached\n\n$pdfUrl")
                .setSubject("Expenses")
                .setChooserTitle("Share")
                .setStream(
                    FileProvider.getUriForFile(
                        this,
                        applicationContext.getPackageName() + ".provider",
                        file
                    )
                )
                .startChooser()
        }
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the FileProvider URI; when no app
     * handles the intent, ActivityNotFoundException is caught and a toast is shown instead.
     */
    fun openCSV(file: File?) {
        if (file != null) {
            val intent = Intent("android.intent.action.VIEW")
            intent.setDataAndType(
                FileProvider.getUriForFile(
                    this,
                    applicationContext.getPackageName() + ".provider",
                    file
                ), "*/*"
            )
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                this.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    this,
                    "No handler for this type of file.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
    /**
     * Returns true at once below API 23. Otherwise, while storage access is missing, it requests
     * it together with a missing camera permission and returns false, because the results arrive
     * later in onRequestPermissionsResult. A missing camera permission alone does not stop the
     * export.
     */
    fun grantPermission(requestcode: Int): Boolean {
        val permission = ArrayList<String>()
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionChecker.checkSelfPermission(
                    this,
                    "android.permission.CAMERA"
                ) != PermissionChecker.PERMISSION_GRANTED
            ) {
                permission.add("android.permission.CAMERA")
            }

            if (PermissionChecker.checkSelfPermission(
                    this,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                ) != PermissionChecker.PERMISSION_GRANTED
            ) {
                // READ access is added only when WRITE is missing, and only the WRITE result
                // decides whether a request is made.
                permission.add("android.permission.WRITE_EXTERNAL_STORAGE")
                permission.add("android.permission.READ_EXTERNAL_STORAGE")
            }

            if (permission.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                val array = permission.toTypedArray()
                ActivityCompat.requestPermissions(this, array, requestcode)
                return false

            }
        }

        return true
    }

    /**
     * For request codes 251 and 252 it stops at the first denied result. When all are granted, or
     * for any other code, it also just ends, so nothing resumes the export and the user has to
     * start it again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        Log.e("requestCode", requestCode.toString() + "")


        if (requestCode == 251) {
            if (grantResults.isNotEmpty()) {
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                }
            }
        }
        if (requestCode == 252) {
            if (grantResults.isNotEmpty()) {
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                }
            }
        }

    }

    /**
     * Builds a full-width dialog of export choices at the bottom of the screen. Each choice
     * cancels the dialog before starting its action, and every choice passes index with an empty
     * name. View CSV maps to createCSV status 2, share CSV to status 3, and the three PDF choices
     * to PDFandCSV codes 1, 2 and 3.
     */
    fun dialogexport(index: Int, mContext: Context) {
        val dialog = Dialog(mContext, android.R.style.Theme_Dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_box_export)
        dialog.setCanceledOnTouchOutside(true)
        val tv_view_pdf = dialog.findViewById<TextView>(R.id.tv_view_pdf)
        val tv_view_csv = dialog.findViewById<TextView>(R.id.tv_view_csv)
        val tv_share_pdf = dialog.findViewById<TextView>(R.id.tv_share_pdf)
        val tv_share_csv = dialog.findViewById<TextView>(R.id.tv_share_csv)
        val tv_share_pdf_csv = dialog.findViewById<TextView>(R.id.tv_share_pdf_csv)
        val Cancel = dialog.findViewById<TextView>(R.id.cancel)

        // lp is the window's own attributes object and is edited in place: full width, pinned to
        // the bottom, 2 pixels above the edge.
        val lp = dialog.window!!.attributes
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.y = 2


        Cancel.setOnClickListener {
            dialog.cancel()
        }

        tv_view_csv.setOnClickListener {

            dialog.cancel()
            createCSV(index, "", 2)
        }

        tv_view_pdf.setOnClickListener {

            dialog.cancel()
            PDFandCSV("", 1, index)
        }


        tv_share_csv.setOnClickListener {

            dialog.cancel()
            createCSV(index, "", 3)
        }
        tv_share_pdf.setOnClickListener {
            dialog.cancel()
            PDFandCSV("", 2, index)
        }
        tv_share_pdf_csv.setOnClickListener {
            dialog.cancel()
            PDFandCSV("", 3, index)
        }

        dialog.show()
    }

    /**
     * Both flags belong to the class rather than to an instance, so every instance shares them and
     * other screens can set them; they keep their values for as long as the process lives.
     */
    companion object {
        var showExportButton: Boolean = false
        var datachange: Boolean = false
    }
}
