/*
 * Shows a static acknowledgement screen: the layout is inflated through data binding, the text
 * view is filled from the acknowledgement string resource, and the back button closes the screen.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.databinding.ActivityAcknowledgementBinding

class AcknowledgementActivity : AppCompatActivity() {
    private var binding: ActivityAcknowledgementBinding?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_acknowledgement
        )
        binding?.tvAck?.text = resources.getString(R.string.acknowledgement)
        // The back button runs the normal back handling, so it leaves the screen the same way as
        // the system back key.
        binding?.backBtn?.setOnClickListener { onBackPressed() }
    }
}
