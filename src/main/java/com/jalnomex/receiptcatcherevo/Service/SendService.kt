/*
 * Uploads receipts saved in the local Room database to the server while a network connection is
 * up, and deletes each receipt locally once the server accepts it. onStartCommand starts a Timer
 * that ticks every notify_interval milliseconds. Each tick posts to mHandler. If dataTransfer is
 * false and the network is up, the posted work calls submitDataFromDB, which reads every saved
 * receipt and calls add_receipt_detail for each one. add_receipt_detail builds a multipart form
 * and enqueues a Retrofit call, whose callback deletes the row. The service returns START_STICKY
 * and sets an AlarmManager restart when its task is removed.
 */
package com.jalnomex.receiptcatcherevo.Service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.util.Log

import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.roomdatabase.ReceiptRoomDatabase
import com.dev.medl.roomdatabase.Receipt
import com.google.gson.Gson

import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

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

class SendService : Service() {

    private var mTimer: Timer? = null

    /**
     * Tick period in milliseconds. It is read only when onStartCommand schedules the timer, so a
     * change takes effect at the next start command.
     */
    var notify_interval: Long = 3000
    /**
     * When true, timer ticks skip the database read. submitDataFromDB sets it as soon as it finds
     * at least one saved receipt.
     */
    var dataTransfer = false
    var dataTransfer2 = false

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the service, so the
     * posted tick work runs there rather than on the Timer thread.
     */
    private val mHandler = Handler()

    private var isServiceRunning = false
    override fun onCreate() {
        super.onCreate()

        Log.e("service_onCreate", "onCreate")

    }

    override fun onDestroy() {
        mTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Returning null means no client can bind; the service runs only through start commands.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    // Schedules a restart of this service shortly after its task is removed
    override fun onTaskRemoved(rootIntent: Intent?) {

        val restartServiceIntent = Intent(applicationContext, this.javaClass)
        restartServiceIntent.setPackage(packageName)

        // Request code 1 with FLAG_ONE_SHOT gives a PendingIntent that can be sent only once.
        val restartServicePendingIntent = PendingIntent.getService(
            applicationContext,
            1,
            restartServiceIntent,
            PendingIntent.FLAG_ONE_SHOT
        )
        val alarmService =
            applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME does not wake the device, so the restart comes about 1000 ms after
        // removal, or later if the device is asleep.
        alarmService.set(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + 1000,
            restartServicePendingIntent
        )

        super.onTaskRemoved(rootIntent)
    }

    // The intent is null when the system recreates the sticky service after killing it.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        isServiceRunning = true
        // A later start command replaces the timer, so only one runs.
        mTimer?.cancel()
        mTimer = Timer()
        // The first run comes after 5 ms, then one every notify_interval ms (3000 by default),
        // each timed from the previous run's start.
        mTimer!!.schedule(
            TimerTaskToGetLocation(),
            5,
            notify_interval
        )

        // START_STICKY asks the system to recreate the service after killing it, which is why
        // intent can be null.
        return START_STICKY
    }

    /**
     * Runs on the Timer's own thread and only posts the real work to mHandler.
     */
    inner class TimerTaskToGetLocation : TimerTask() {

        override fun run() {

            mHandler.post {

                if (!dataTransfer) {

                    if (isNetworkAvailable()) {
                        submitDataFromDB()
                    }

                }
            }
        }
    }

    private fun submitDataFromDB() {
        // The non-null assertion on the next line throws if getDatabase returns null.
        val receiptDB = ReceiptRoomDatabase.getDatabase(this@SendService)?.receiptDao()

        val savedReceipts = receiptDB!!.receipts
        if (savedReceipts != null) {
            if (savedReceipts.isNotEmpty()) {
                // Set before any upload finishes, so later ticks do not read the same receipts
                // again while calls are in flight.
                dataTransfer = true
                val size: Int = savedReceipts.size
                for (i in 0 until size) {
                    // The network is checked again before each receipt; a receipt skipped here
                    // stays in the database.
                    if (isNetworkAvailable()){
                        add_receipt_detail(savedReceipts[i], this@SendService)

                    }
                }
            }

            // Uploads finish asynchronously, so this log usually still shows the receipts just
            // enqueued.
            Log.e("savedReceipts",Gson().toJson(receiptDB.receipts))

        } else {
            throw NullPointerException()
        }


    }

    /**
     * Builds and sends one receipt, returning before the server replies; only the callback touches
     * the database.
     */
    private fun add_receipt_detail(receipt: Receipt?, context: Context) {
        Log.e("check","Send Service")

        val receiptId = receipt?.id

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("name", receipt?.name)
        builder.addFormDataPart("type", receipt?.type)
        builder.addFormDataPart("vendor", receipt?.vendor)
        builder.addFormDataPart("total", receipt?.total)
        builder.addFormDataPart("tax", receipt?.tax)
        builder.addFormDataPart("tip", receipt?.tip)
        builder.addFormDataPart("note", receipt?.note)
        builder.addFormDataPart("date", receipt?.date)
        builder.addFormDataPart("category", receipt?.category)
        builder.addFormDataPart("type2", receipt?.type2)
        builder.addFormDataPart("completesave", receipt?.completesave)
        // These parts are sent with empty values.
        builder.addFormDataPart("receiptID", "")
        builder.addFormDataPart("grandtotal", "")
        builder.addFormDataPart("suggestionType", "")
        builder.addFormDataPart("suggestionType2", "")
        builder.addFormDataPart("suggestionCategory", "")
        builder.addFormDataPart("suggestionVendor", "")
        builder.addFormDataPart("user_id", receipt?.user_id)
        val imagesJson = receipt?.images
        val array = JSONArray(imagesJson)
        // size is the last index, so 0..size visits each image path; an empty array gives -1 and
        // the loop runs zero times.
        val size = array.length() - 1
        for (i in 0..size) {
            val path = Utility.compressImage(array.getString(i))
            val requestBody: RequestBody = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                File(path)
            )
            // The upload body is the compressed file, but the part keeps the original file name,
            // under the names image[0], image[1], and so on.
            builder.addFormDataPart(
                "image[$i]",
                File(array.getString(i)).name,
                requestBody
            )
        }

        val apiInterface = ApiClient.getClient().create(
            ApiInterface::class.java
        )
        val call: Call<ResponseBody> = apiInterface.AddReceipt(builder.build())
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if (response.body() != null) {
                        // A response body can be read only once, so its text is kept here.
                        val responseStr = response.body()!!.string()
                        if (responseStr != "") {
                            val jsonObject = JSONObject(responseStr)
                            val status = jsonObject.optInt("status")
                            val dataflow = jsonObject.optInt("dataflow")
                            val message = jsonObject.optString("message")
                            // Any other status or dataflow value leaves the row in the database.
                            if (status == 1 && dataflow == 1) {
                                // getJSONObject throws JSONException if "response" is missing; the
                                // catch below then handles it and the row is not deleted.
                                val jsonObjectResult = jsonObject.getJSONObject("response")

                                // The receipt was uploaded, so drop the local copy
                                val receiptDB = ReceiptRoomDatabase.getDatabase(context)?.receiptDao()
                                // Throws if the receipt had no id.
                                receiptDB?.deleteByReceiptId(receiptId!!)

                            }

                        }


                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // A transport failure is only logged, and the receipt stays stored.
            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                try {
                    Log.e("errror", "tag" + t.message)

                } catch (e: Exception) {
                    e.stackTrace
                }
            }
        })

    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    internal fun isNetworkAvailable(): Boolean {
        val connectivityManager = this@SendService.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
