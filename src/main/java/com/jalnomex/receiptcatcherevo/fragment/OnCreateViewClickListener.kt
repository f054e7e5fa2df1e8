/*
 * Does nothing on click, so a view it is attached to simply absorbs taps.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.view.View

internal object OnCreateViewClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
