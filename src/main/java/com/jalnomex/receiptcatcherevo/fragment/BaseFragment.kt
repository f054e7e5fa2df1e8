/*
 * Shows a placeholder text view and keeps the host activity and context that are passed in on
 * attach. Subclasses can use mAct and mContext only after onAttach has run.
 */
package com.jalnomex.receiptcatcherevo.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.jalnomex.receiptcatcherevo.R

open class BaseFragment : Fragment() {
    var mAct: FragmentActivity? = null
    var mContext: Context? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val textView = TextView(activity)
        textView.setText(R.string.hello_blank_fragment)
        return textView
    }
    open override fun onAttach(context: Context?) {
          super.onAttach(context)
          // The host must be a FragmentActivity, because any other context makes this cast throw.
          mAct = context as FragmentActivity
          mContext = context
    }

}
