/*
 * Companion-object helpers for screens in a FragmentActivity: three functions put a fragment into
 * a fixed container and record it on the back stack, and one builds a progress dialog.
 * replaceFragment and replaceFragmentchild first try to return to an existing back-stack entry and
 * add a new one only if none is found. replaceFragment2 always adds an entry. Each function casts
 * the given Activity to FragmentActivity, so any other activity makes it throw ClassCastException.
 */
package com.jalnomex.receiptcatcherevo.Utills

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.jalnomex.receiptcatcherevo.R

class Utills {

    companion object {


        /**
         * Shows fragment in R.id.home_container under tag. A repeat call with the same tag returns
         * to the earlier entry and discards the new fragment instance.
         */
        fun replaceFragment(
            fragment: Fragment,
            tag: String,
            activity: Activity
        ) {
            val fragmentManager = (activity as FragmentActivity).supportFragmentManager
            // Pops back to the entry named tag, keeping it. A new replace is committed only when
            // nothing was popped and no fragment has this tag.
            if (!fragmentManager.popBackStackImmediate(
                    tag,
                    0
                ) && fragmentManager.findFragmentByTag(tag) == null
            ) {
                val transaction =
                    fragmentManager.beginTransaction()
                transaction.replace(
                    R.id.home_container,
                    fragment, tag
                )
                // Uses TRANSIT_ENTER_MASK as the transition value.
                transaction.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK)
                transaction.addToBackStack(tag)
                // commit schedules the transaction rather than running it at once; committing
                // after the activity has saved its state throws IllegalStateException.
                transaction.commit()
            }
        }


        /**
         * Unlike replaceFragment, this does no pop or tag check, so calling it twice with the same
         * tag stacks two entries in R.id.home_container2.
         */
        fun replaceFragment2(
            fragment: Fragment,
            tag: String,
            activity: Activity
        ) {
            val fragmentManager = (activity as FragmentActivity).supportFragmentManager
                val transaction =
                    fragmentManager.beginTransaction()
                transaction.replace(
                    R.id.home_container2,
                    fragment, tag
                )
                transaction.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK)
                transaction.addToBackStack(tag)
                transaction.commit()
        }


        fun replaceFragmentchild(
            fragment: Fragment,
            activity: Activity
        ) {
            // Despite the variable name, this holds the fully qualified class name, so two
            // fragments of the same class share one tag and one back-stack entry.
            val simpleName: String = fragment.javaClass.name
            val fragmentManager = (activity as FragmentActivity).supportFragmentManager
            // The class name serves as both tag and back-stack name. Like replaceFragment, it
            // commits only when nothing was popped and no fragment has that tag.
            if (!fragmentManager.popBackStackImmediate(
                    simpleName,
                    0
                ) && fragmentManager.findFragmentByTag(simpleName) == null
            ) {
                val transaction =
                    fragmentManager.beginTransaction()
                transaction.replace(
                    R.id.child_frame_layout,
                    fragment, simpleName
                )
                transaction.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK)
                transaction.addToBackStack(simpleName)
                transaction.commit()
            }
        }

        /**
         * Returns the dialog without showing it, so the caller must call show() and later
         * dismiss(). Because it is not cancelable, the back button cannot close it.
         */
        fun showDialog(context: Context, message: String): ProgressDialog {
            val progressDialog = ProgressDialog(context)
            progressDialog.setMessage(message)
            progressDialog.setCancelable(false)
            return progressDialog
        }
    }
}
