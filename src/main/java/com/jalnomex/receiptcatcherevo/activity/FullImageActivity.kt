/*
 * Shows receipt images from the intent's "imagelist" in a swipeable ViewPager and lets the user
 * delete them. When there is more than one image, a row of dots under the pager marks the current
 * page. The dot at index i belongs to image i, and last_pos_dot tracks which dot is drawn active.
 * Paths starting with "/" are dropped from the list straight away, while any other path is first
 * deleted on the server through deleteReceiptImage. Every removed path is collected and handed
 * back to the caller as an RESULT_OK result when the user leaves.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.jalnomex.receiptcatcherevo.Adapter.MyViewPagerAdapter
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.Utills.Utills
import okhttp3.ResponseBody
import pl.droidsonroids.gif.GifImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class FullImageActivity : AppCompatActivity() {
    /**
     * Holds one inflated dot per image, in the same order as imagelist.
     */
    var dot_ll: LinearLayout?=null
    var viewPager: ViewPager? = null
    var imagelist: ArrayList<String>? = null
    /**
     * Paths removed during this visit, returned to the caller by onBackPressed.
     */
    var deletedImages: ArrayList<String>? = null
    var adapterView: MyViewPagerAdapter? = null
    /**
     * Index of the dot currently drawn active, so the next page change can reset it.
     */
    var last_pos_dot: Int = 0
    var progress_gif: GifImageView?=null
    var receipt_id = ""
    var newimage = "1"
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image)
        viewPager = findViewById<View>(R.id.viewPager) as ViewPager
        dot_ll = findViewById<View>(R.id.dot_ll) as LinearLayout
        progress_gif = findViewById<View>(R.id.progress_gif) as GifImageView
        imagelist = ArrayList<String>()
        deletedImages= ArrayList<String>()
        // The caller must supply "imagelist", because later code dereferences it with !!.
        imagelist = intent.getStringArrayListExtra("imagelist")
        // Both extras are required; a missing one throws here.
        newimage = intent.getStringExtra("newimage")!!
        receipt_id = intent.getStringExtra("receipt_id")!!
        // The dots stay hidden unless the check below finds more than one image.
        dot_ll?.removeAllViews()
        dot_ll?.visibility = View.GONE
        adapterView = MyViewPagerAdapter(this, imagelist)
        viewPager?.adapter = adapterView
        (findViewById<View>(R.id.back_btn) as ImageView).setOnClickListener { this.onBackPressed() }

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

                if (imagelist!!.size > 1) {
                    val lastDotView: View? = dot_ll?.getChildAt(last_pos_dot)
                    if (lastDotView != null) {
                        val textView = lastDotView.findViewById<View>(R.id.dot) as TextView
                        textView.background = resources.getDrawable(R.drawable.do_inactive)
                    }

                    val selectedDotView = dot_ll?.getChildAt(position)
                    val activeDot = selectedDotView?.findViewById<View>(R.id.dot) as TextView?
                    activeDot?.background = resources.getDrawable(R.drawable.dot_active)
                    last_pos_dot = position
                } else {
                    dot_ll?.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })


        // For example, three images give three dots with the first one active.
        if (imagelist!!.size > 1) {
            dot_ll?.visibility = View.VISIBLE
            addDots(0)
            last_pos_dot = 0
        }
        adapterView!!.notifyDataSetChanged()

    }

    /**
     * Appends one dot per image and makes the dot at pos active, so dot_ll must be empty before
     * this is called, as onCreate ensures.
     */
    fun addDots(pos: Int) {
        val count = imagelist!!.size
        for (i in 0 until count) {
            val inflatedLayout = LayoutInflater.from(this).inflate(R.layout.dot_layout, null)
            val textView = inflatedLayout.findViewById<View>(R.id.dot) as TextView
            if (i == pos)
                textView.setBackground(resources.getDrawable(R.drawable.dot_active))
            else
                textView.setBackground(resources.getDrawable(R.drawable.do_inactive))

            dot_ll!!.addView(inflatedLayout)
        }
    }

    /**
     * Deletes the image at pos. For a remote image, the local list is only updated once the server
     * call returns a non-null body; otherwise a toast asks the user to check the connection.
     */
    fun deleteImage(pos: Int) {
        val imagePath = imagelist!![pos]
        // local files are only removed from the list, remote ones are deleted on the server first
        if (imagePath.startsWith("/")) {
            deleteImage2(pos)
        } else {
            val imagedeleteObserver = Observer<String?> { data ->
                if (data != null) {
                    Utility.imageDelete = true
                    deleteImage2(pos)
                } else {
                    Toast.makeText(
                        this,
                        "CHECK YOUR INTERNET CONNECTION",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // For example, "a/b/abc.jpg" has its last slash at index 3, so the name is "abc.jpg";
            // a path with no slash is used whole.
            val index = imagePath.lastIndexOf("/") + 1
            val imageName = imagePath.substring(index, imagePath.length)
            Log.e("imageName", "" + imageName)
            val authKey = deleteReceiptImage(imageName)
            // The observer is tied to this activity's lifecycle and runs once the request sets a
            // value.
            authKey.observe(this, imagedeleteObserver)
        }

    }

    /**
     * Records the path and removes it from the list. remove() drops the first entry equal to that
     * path, which is the one at pos unless an earlier duplicate exists. The matching dot is
     * removed by index to keep dots and images aligned. The adapter is then rebuilt so the pager
     * shows the shorter list.
     */
    fun deleteImage2(pos: Int) {
        deletedImages!!.add(imagelist!![pos])
        imagelist!!.remove(imagelist!![pos])
        if (dot_ll!!.visibility == View.VISIBLE) {
            dot_ll!!.removeViewAt(pos)
        }
        adapterView = MyViewPagerAdapter(this@FullImageActivity, imagelist)
        viewPager!!.setAdapter(adapterView)
        if (imagelist!!.isEmpty())
            onBackPressed()
        else if (imagelist!!.size - 1 >= pos)
            viewPager!!.setCurrentItem(pos)
        else
            viewPager!!.setCurrentItem(pos - 1)
        // The new adapter starts on page 0, so staying there fires no page-selected event: its
        // dot is set here, or the dots go when one image is left.
        if (imagelist!!.isNotEmpty() && viewPager!!.currentItem == 0) {
            if (imagelist!!.size > 1) {
                val activeDot = dot_ll?.getChildAt(0)?.findViewById<View>(R.id.dot) as TextView?
                activeDot?.background = resources.getDrawable(R.drawable.dot_active)
                last_pos_dot = 0
            } else {
                dot_ll?.visibility = View.GONE
            }
        }

    }

    /**
     * The result is set only when something was deleted; otherwise the caller gets the default
     * cancelled result.
     */
    override fun onBackPressed() {
        if (!deletedImages!!.isEmpty()) {
            val returnIntent = Intent()
            returnIntent.putStringArrayListExtra("deletedImages", deletedImages)
            setResult(Activity.RESULT_OK, returnIntent)
        }

        super.onBackPressed()
    }

    /**
     * Returns the LiveData at once; the Retrofit callback fills it in later with the response
     * text, or null on any failure.
     */
    fun deleteReceiptImage(imageName: String): MutableLiveData<String> {
        val data = MutableLiveData<String>()
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        // request body with the receipt id and the image name
        val params = arrayOf("receipt_id", "image_name")
        val values = arrayOf(receipt_id, imageName)
        val builder = ApiClient.createbuilder(params, values)
        val body = builder.build()
        val call = apiService.deleteRecieptImage(body)
        val message = resources.getString(R.string.please_wait)
        val dialog = Utills.showDialog(this, message)
        // The please-wait dialog stays up until either callback dismisses it.
        dialog.show()
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                dialog.dismiss()
                try {
                    val responseData = response.body()?.string()
                    // A literal "null" body, an error status (no body), an IOException and a
                    // network failure all deliver null to observers.
                    if (responseData != "null") {
                        data.value = responseData
                    } else {
                        data.value = null
                    }
                } catch (e: IOException) {
                    data.value = null
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                dialog.dismiss()
                data.value = null
            }
        })
        return data

    }

}
