/*
 * Shows one receipt image full screen, taken either from a local file path or from a URL, with a
 * back button that closes the screen.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.jalnomex.receiptcatcherevo.R

import java.io.File

class Zoom_Image : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoom__image)

        val zoomImage = findViewById<View>(R.id.iv_zoom_image) as ImageView
        val back = findViewById<View>(R.id.backfff) as ImageView
        back.setOnClickListener {
            finish()
        }
        val picture = intent.getStringExtra("picture")
        val urlimg = intent.getStringExtra("urlimg")
        // A non-empty "picture" path wins and is shown directly from the file; an empty string
        // falls back to loading "urlimg" with Glide.
        if (!picture.equals("")) {

            val mCaptureUri = Uri.fromFile(File(picture))
            Log.d("asdfa", "" + mCaptureUri)

            zoomImage.setImageURI(mCaptureUri)

        } else {
            Glide.with(this).load(urlimg).into(zoomImage)
        }
        Log.d("asdfttyg", "" + picture)
    }


}
