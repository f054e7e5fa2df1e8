/*
 * Shared click listener whose click does nothing, consuming taps without any action.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
