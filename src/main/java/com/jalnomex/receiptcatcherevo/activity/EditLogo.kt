/*
 * Lets the user pick, preview, upload or delete a logo stored on the server, and toggle a saved
 * preference for appending it. On open it fetches the current logo with getLogo and shows it
 * through Glide. Once permissions are held, the camera button opens ImagePickerActivity in camera
 * or gallery mode. The returned Uri is decoded to a bitmap, written as a JPEG into app-private
 * storage and handed to ImageCompressTask on a one-thread executor. The compress listener stores
 * the result in imagePath, which Done sends with addLogo; Delete calls addLogo with an empty path,
 * and each successful call reloads the logo.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.ImageCompess.IImageCompressTaskListener
import com.jalnomex.receiptcatcherevo.ImageCompess.ImageCompressTask
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.Utills.Utills
import com.jalnomex.receiptcatcherevo.databinding.ActivityEditLogoBinding
import com.jalnomex.receiptcatcherevo.modal.BaseModel
import com.jalnomex.receiptcatcherevo.modal.GetLogo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditLogo : AppCompatActivity() {
    var binding: ActivityEditLogoBinding? = null
    /**
     * Set to this activity in onCreate and used as the Context for permission checks, intents,
     * toasts and session reads.
     */
    var mAct: Context? = null
    /**
     * Both storage write and camera must be granted before the picker is offered on API 23 and
     * above.
     */
    var PERMISSIONS = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    var PERMISSION_ALL_FILE = 17
    private var imageCompressTask: ImageCompressTask? = null
    /**
     * Overwritten at each stage: first with the picked Uri text, then with the saved JPEG path,
     * and last with the compressed file that the preview shows.
     */
    var imageFile: File? = null
    lateinit var uri: Uri
    val MEDIA_TYPE_IMAGE = 1
    private val IMAGE_DIRECTORY_NAME = "Receipt Catcher"
    /**
     * Request code shared by both picker launches; onActivityResult handles only results that
     * carry it.
     */
    val REQUEST_IMAGE = 100
    /**
     * Empty until a compressed image is ready; Done uploads only when it is non-empty, and a
     * successful upload resets it to empty.
     */
    var imagePath = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_logo)
        mAct = this
        binding?.camera?.setOnClickListener {
            // Runtime permissions exist from API 23; on older versions the picker opens directly.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!hasPermissions(
                        mAct,
                        *PERMISSIONS
                    )
                ) {
                    // When any permission is missing, this click only requests them; the picker is
                    // not opened on the same click.
                    requestPermissions(
                        PERMISSIONS,
                        PERMISSION_ALL_FILE
                    )
                } else {
                    showImagePickerOptions()
                }
            } else {
                showImagePickerOptions()
            }
        }
        // An empty path makes addLogo send a blank logo field, which is the delete request.
        binding?.delete?.setOnClickListener {
            if (Utility.isNetworkAvailable()) {
                addLogo("")
            }
        }
        binding?.done?.setOnClickListener {
            // Both conditions must hold; with no compressed image yet or no network, Done does
            // nothing.
            if (imagePath.isNotEmpty() && Utility.isNetworkAvailable()) {
                addLogo(imagePath)
            }
        }

        binding?.backBtn?.setOnClickListener {
            onBackPressed()
        }

        // Offline, no request is made and no progress dialog appears.
        if(Utility.isNetworkAvailable()){
            getLogo()
        }
        // The switch is set from the stored value before its listener is attached below, so this
        // initial setting writes nothing back. Only "1" counts as on.
        if(MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.APPEND_LOGO)=="1"){
            binding?.switchLogo?.isChecked=true
        }

        binding?.switchLogo?.setOnCheckedChangeListener { button, isChecked ->
          Log.e("b",isChecked.toString())
          // Stores "1" for on and "2" for off; only "1" is recognised when the screen opens.
          if(isChecked){
              MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.APPEND_LOGO, "1")
          } else {
              MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.APPEND_LOGO, "2")
          }
        }
    }

    /**
     * Both choices start ImagePickerActivity for REQUEST_IMAGE, so either path ends in
     * onActivityResult.
     */
    private fun showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(mAct,
            object : ImagePickerActivity.PickerOptionListener {
                override fun onTakeCameraSelected() {
                    launchCameraIntent()
                }

                override fun onChooseGallerySelected() {
                    launchGalleryIntent()
                }
            })
    }

    private fun launchCameraIntent() {
        val intent =
            Intent(mAct, ImagePickerActivity::class.java)
        // Picker option 0 selects camera capture; the gallery launch below uses 1.
        intent.putExtra(
            "image_picker_option",
            0
        )

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        // Camera images get a square crop and a 1000 by 1000 pixel cap; gallery picks lock the
        // same ratio but set no size cap.
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    private fun launchGalleryIntent() {
        val intent =
            Intent(mAct, ImagePickerActivity::class.java)
        intent.putExtra(
            "image_picker_option",
            1
        )

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other results are ignored, leaving imagePath unchanged.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picker returns the image as a Uri under the "path" extra, and the bitmap is read
            // from that Uri through the content resolver.
            val uri = data?.getParcelableExtra<Uri>("path")
            imageFile = File(uri.toString())
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(
                    mAct?.contentResolver,
                    uri
                )
                saveImageToInternalStorage(mAct, bitmap)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Re-encodes the bitmap at JPEG quality 100 into the app-private "Images" directory, then
     * queues compression of that file; the result arrives later in iImageCompressTaskListener.
     */
    fun saveImageToInternalStorage(mContext: Context?, bitmap: Bitmap) {
        // The stamp has minute resolution, so two images saved within the same minute get the same
        // name, and the later one replaces the earlier file.
        var timeStamp: String = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())
        var fileName: String = "snap_$timeStamp.jpg"
        val cw = ContextWrapper(mAct)
        val directory = cw.getDir("Images", Context.MODE_PRIVATE)
        val mypath = File(directory, "snap_$fileName")
        try {
            val fos: OutputStream = FileOutputStream(mypath)
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val uri: Uri = Uri.parse(mypath.absolutePath)
        imageFile = File(uri.toString())
        imageCompressTask = ImageCompressTask(mAct, uri.toString(), iImageCompressTaskListener)
        // The executor has a single thread, so compress tasks run one after another in submission
        // order.
        mExecutorService.execute(imageCompressTask)
    }

    /**
     * Returns false at the first permission that is not granted and true when all are granted.
     * With a null context, no check is made and it returns true. Each entry must be non-null
     * because of the !! below.
     */
    fun hasPermissions(
        context: Context?,
        vararg permissions: String?
    ): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        permission!!
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    private val mExecutorService: ExecutorService = Executors.newFixedThreadPool(1)

    // Ends the worker thread once a compress task still queued has run.
    override fun onDestroy() {
        super.onDestroy()
        mExecutorService.shutdown()
    }

    private val iImageCompressTaskListener: IImageCompressTaskListener =
        object : IImageCompressTaskListener {
            // Only the first compressed file is used; its path becomes imagePath, which enables
            // Done, and the preview is decoded from it.
            override fun onComplete(compressed: List<File>) {
                imageFile = compressed[0]
                imagePath = imageFile.toString()
                binding!!.logo.setImageBitmap(BitmapFactory.decodeFile(imageFile!!.getAbsolutePath()))
            }

            override fun onError(error: Throwable) {
                // On failure only a log entry is written, and imagePath keeps its previous value.
                Log.wtf("ImageCompressor", "Error occurred", error)
            }
        }

    /**
     * Posts a multipart form with user_id and a logo part while a progress dialog is shown; an
     * empty image means delete.
     */
    fun addLogo(image: String) {
        val dialog: ProgressDialog =
            Utills.showDialog(this, resources.getString(R.string.please_wait))

        dialog.show()
        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("user_id", SessionManager(mAct).getPreferences(SessionKeys.USER_ID))
        Log.e("imagePath", image)
        if (image.isNotEmpty()) {
            // The file name is the text after the last slash, e.g. ".../app_Images/photo.jpg"
            // gives "photo.jpg"; with no slash, lastIndexOf gives -1, so the whole path is used.
            val name = image.substring(image.lastIndexOf("/") + 1)
            builder.addFormDataPart(
                "logo",
                name,
                RequestBody.create(MediaType.parse("multipart/form-data"), File(image))
            )
        } else {
            // With no file, the logo field is sent as plain empty text.
            builder.addFormDataPart("logo", "")
        }
        val apiInterface =
            ApiClient.getClient().create(ApiInterface::class.java)
        val requestBody: RequestBody = builder.build()
        val call = apiInterface.addLogo(requestBody)
        call.enqueue(object : Callback<BaseModel?> {
            override fun onResponse(call: Call<BaseModel?>, response: Response<BaseModel?>) {
                // The dialog closes before the body is examined, so it is dismissed whatever the
                // response holds.
                dialog.dismiss()
                try {
                    val result = response.body()
                    if (result != null) {
                        // Success needs both status and dataflow equal to 1; otherwise the
                        // server's message is shown and nothing is reloaded.
                        if (result.status == 1 && result.dataflow == 1) {
                            if (image.isEmpty()) {
                                Toast.makeText(
                                    mAct,
                                    "Logo deleted successfully",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                // Clearing the path stops Done from uploading the same file again
                                // until a new image is compressed.
                                imagePath = ""
                                Toast.makeText(mAct, result.message, Toast.LENGTH_SHORT).show()
                            }
                            // Reloads from the server so the preview matches what is stored after
                            // either an upload or a delete.
                            getLogo()

                        } else {
                            Toast.makeText(mAct, result.message, Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        // A null body, which Retrofit gives for non-2xx responses, shows a generic
                        // server error.
                        Toast.makeText(
                            mAct,
                            "Server error ! please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<BaseModel?>, t: Throwable) {
                // Network or conversion failures end here; the dialog closes and a connection
                // message is shown.
                dialog.dismiss()
                try {
                    Toast.makeText(
                        mAct,
                        " CHECK YOUR INTERNET CONNECTION",
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (ex: Exception) {
                    ex.stackTrace
                }
            }
        })
    }

    /**
     * Posts user_id through ApiClient.createbuilder, whose parallel arrays pair each name with the
     * value at the same index. On success it loads the returned logo URL into the preview with
     * Glide.
     */
    fun getLogo() {
        val dialog: ProgressDialog =
            Utills.showDialog(this, resources.getString(R.string.please_wait))

        dialog.show()
        val apiInterface =
            ApiClient.getClient().create(ApiInterface::class.java)
        val params=arrayOf("user_id")
        val values=arrayOf(SessionManager(mAct).getPreferences(SessionKeys.USER_ID))
        val body=ApiClient.createbuilder(params,values)
        val call =
            apiInterface.getLogo(body.build())
        call.enqueue(object : Callback<GetLogo> {
            override fun onResponse(
                call: Call<GetLogo>,
                response: Response<GetLogo>
            ) {
                dialog.dismiss()
                try {
                    val myResponse = response.body()
                    if (myResponse != null) {
                        // Any other status leaves the current preview unchanged, with no message.
                        if (myResponse.status == 1 && myResponse.dataflow == 1) {
                            // The disk cache keeps both the original and the transformed image,
                            // and the memory cache stays in use.
                            val requestOptions: RequestOptions = RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)
                            Glide.with(mAct!!).load(myResponse.data.logo)
                                .apply(requestOptions).into(
                                    binding!!.logo
                                )
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<GetLogo>, t: Throwable) {
                // Failure handling is the same as in addLogo: the dialog closes and a connection
                // message is shown.
                dialog.dismiss()
                try {
                    Toast.makeText(
                        mAct,
                        " CHECK YOUR INTERNET CONNECTION",
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (ex: Exception) {
                    ex.stackTrace
                }
            }
        })
    }
}
