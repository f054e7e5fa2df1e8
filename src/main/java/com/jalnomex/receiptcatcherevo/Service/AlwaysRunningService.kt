/*
 * Uploads receipts that were saved locally in the Room database, as a JobService that starts a
 * repeating Timer when its job begins. Each tick is posted to a Handler and, while a network is
 * connected, submitDataFromDB reads every saved row. For each row that is not already being sent,
 * it sets and stores the issending flag before add_receipt_detail posts the row to AddReceipt as a
 * multipart form. A successful reply deletes the row, and any other outcome clears the flag so a
 * later tick retries it. The ticks stop when the table is found empty.
 */
package com.jalnomex.receiptcatcherevo.Service

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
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

class AlwaysRunningService : JobService() {
    private var mTimer: Timer? = null
    /**
     * The period in milliseconds between ticks; Timer.schedule with a period runs at a fixed delay
     * after each run.
     */
    var notify_interval: Long = 3000
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the service.
     */
    private val mHandler = Handler()
    var timer: Timer = Timer()
    /**
     * A TimerTask can be scheduled only once and a cancelled Timer cannot schedule again, so
     * onServiceStart works only once per service instance.
     */
    var mTask: TimerTaskToGetLocation = TimerTaskToGetLocation()
    private var isServiceRunning = false
    /**
     * Returning true tells JobScheduler that the work goes on after this method returns.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        Log.e("jobstated", "jobstated")
        onServiceStart()
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Log.d("ClearFromRecentService", "Service Stop")
        onServiceStop()
        // Returning false asks JobScheduler not to reschedule the job after it is stopped.
        return false
    }

    // The intent is null when the system recreates the sticky service after killing it.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("ClearFromRecentService", "Service Started")
        // START_STICKY asks the system to recreate the service after killing it when the service
        // was started with startService.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("ClearFromRecentService", "Service Destroyed")
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Log.e("ClearFromRecentService", "END")
    }

    /**
     * Schedules the task that uploads the locally saved receipts
     */
    fun onServiceStart() {
        isServiceRunning = true
        // The first tick comes 5 ms after scheduling and the next ones every notify_interval ms,
        // 3000 by default.
        timer.schedule(mTask, 5, notify_interval)
    }

    fun onServiceStop() {
    }

    inner class TimerTaskToGetLocation : TimerTask() {
        override fun run() { // runs on the timer thread, the work is posted to the handler
            mHandler.post {
                Log.e("service_running", "running")
                // Connectivity is checked before the table is read, so no row is marked as sending
                // while offline.
                if (isNetworkAvailable()) {

                    submitDataFromDB()
                }
            }
        }
    }

    /**
     * Runs on the Handler's thread and marks each unsent row before its upload, so a tick that
     * arrives while a request is pending skips that row.
     */
    internal fun submitDataFromDB() {
        val db = ReceiptRoomDatabase.getDatabase(this)
        val receiptDao = db?.receiptDao()
        var savedReceipts =
            receiptDao?.receipts
        Log.e("savedReceipts", "ss" + Gson().toJson(savedReceipts))
        if (savedReceipts!!.isNotEmpty()) {
            for (i in 0 until savedReceipts.size) {
                // The check is repeated for each row, so if the connection drops partway, the
                // remaining rows stay unmarked for a later tick.
                if (isNetworkAvailable()) {
                    // The flag is stored before the request is enqueued, which keeps the next
                    // tick, 3 seconds later, from sending the same row a second time.
                    if (!savedReceipts[i].issending!!) {
                        savedReceipts[i].issending = true
                        receiptDao!!.updateReceipt(savedReceipts[i])
                        add_receipt_detail(savedReceipts[i], this)
                    }
                }
            }

        } else {
            // This ends all ticks for this service instance, and receipts saved later are not
            // uploaded by this timer.
            timer.cancel()
            Log.e("savedReceipts", "Stop Service")
        }
    }

    /**
     * The row's outcome depends on the reply: success deletes it by the id captured below, while
     * an error status, unparsable JSON, an empty body or a network failure clears issending and
     * stores the row again.
     */
    private fun add_receipt_detail(receipt: Receipt?, context: Context) {
        Log.e("check", "Service running")
        val db = ReceiptRoomDatabase.getDatabase(this);
        val receiptDao = db?.receiptDao()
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
        builder.addFormDataPart("receiptID", "")
        builder.addFormDataPart("grandtotal", "")
        builder.addFormDataPart("suggestionType", "")
        builder.addFormDataPart("suggestionType2", "")
        builder.addFormDataPart("suggestionCategory", "")
        builder.addFormDataPart("suggestionVendor", "")
        builder.addFormDataPart("user_id", receipt?.user_id)

        var imagearray = receipt?.images
        try {
            // images holds a JSON array of local paths. For example, ["a.jpg","b.jpg"] gives parts
            // image[0] and image[1], each the file returned by Utility.compressImage sent under
            // the original name. Any exception stops the upload, and the row is reset for a retry,
            // so no receipt is sent (and deleted here) without its images.
            val jsonArray = JSONArray(imagearray)
            for (i in 0 until jsonArray.length()) {
                var imagePath = jsonArray.getString(i)
                var imgeFile = Utility.compressImage(imagePath);
                val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), File(imgeFile));
                builder.addFormDataPart("image[" + i + "]", File(jsonArray.getString(i)).name, reqFile)
            }
        } catch (ignored: Exception) {
            receipt?.issending = false
            receiptDao?.updateReceipt(receipt!!)
            return
        }

        // A new service proxy is created for each upload from the client that ApiClient.getClient
        // returns.
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        val requestBody = builder.build()
        // enqueue runs the request asynchronously, and Retrofit on Android delivers these
        // callbacks on the main thread.
        apiService.AddReceipt(requestBody).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    val objects: JSONObject
                    val responseBody = response.body()
                    if (responseBody != null) {
                        // string() reads the whole body once and may throw IOException, which is
                        // caught below and also resets the row.
                        val responseString = responseBody.string()
                        try {
                            objects = JSONObject(responseString)
                            val status = objects.optInt("status")
                            val dataflow = objects.optInt("dataflow")
                            val message = objects.optString("message")
                            // Both fields must be 1; for example, status 1 with dataflow 0 keeps
                            // the row and clears its flag for a retry.
                            if (status == 1 && dataflow == 1) {
                                val response = objects.optJSONObject("response")
                                if (receiptDao != null) {
                                    receiptDao.deleteByReceiptId(receiptId!!)
                                }
                            } else {
                                receipt?.issending = false
                                receiptDao?.updateReceipt(receipt!!)
                            }
                        } catch (e: Exception) {
                            receipt?.issending = false
                            receiptDao?.updateReceipt(receipt!!)
                        }
                    } else {
                        // An HTTP error status gives no body; the row is reset for a retry.
                        receipt?.issending = false
                        receiptDao?.updateReceipt(receipt!!)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    receipt?.issending = false
                    receiptDao?.updateReceipt(receipt!!)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Called when the request could not be completed, such as when there is no connection
            // or a timeout, and the row is reset so a later tick sends it again.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                try {
                    Log.e("errror", "tag" + t.message)
                    receipt?.issending = false
                    receiptDao?.updateReceipt(receipt!!)
                } catch (e: Exception) {
                    e.stackTrace
                }
            }
        })

    }

    /**
     * Check for internet
     */
    internal fun isNetworkAvailable(): Boolean {
        // activeNetworkInfo is null when there is no default network, so the result is true only
        // when a network exists and reports itself connected.
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = cm.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }


}
