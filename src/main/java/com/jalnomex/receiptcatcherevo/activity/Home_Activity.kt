/*
 * Hosts a four-tab bottom bar that swaps the capture, receipt list, export and about fragments
 * into home_container, each found again by its tagTab1–tagTab4 tag. Detail screens stacked in
 * home_container2 and home_container3 are unwound through the back stack. Leaving the capture
 * fragment while Camera_frament.checkInputEmpty() returns true goes through a confirmation dialog
 * before the swap. The activity also forwards text from the crop fragment to the capture and
 * year-detail fragments, and hides the bottom bar while the soft keyboard is open. On connectivity
 * changes it schedules a job for AlwaysRunningService when stored receipts exist, through a static
 * listener set in onResume and cleared in onDestroy.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Service.AlwaysRunningService
import com.jalnomex.receiptcatcherevo.Utills.ConnectivityReceiver
import com.jalnomex.receiptcatcherevo.Utills.KeyboardUtils
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SharedPreferenceUtility
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.Utills.Utility.tagTab1
import com.jalnomex.receiptcatcherevo.Utills.Utility.tagTab2
import com.jalnomex.receiptcatcherevo.Utills.Utility.tagTab3
import com.jalnomex.receiptcatcherevo.Utills.Utility.tagTab4
import com.jalnomex.receiptcatcherevo.bottomfragments.About_fragment
import com.jalnomex.receiptcatcherevo.bottomfragments.Camera_frament
import com.jalnomex.receiptcatcherevo.bottomfragments.Export_fragment
import com.jalnomex.receiptcatcherevo.bottomfragments.View_Receipt_Fragment
import com.jalnomex.receiptcatcherevo.fragment.CropImageFragment
import com.jalnomex.receiptcatcherevo.fragment.View_Receipt_Fragment_ByTypes
import com.jalnomex.receiptcatcherevo.fragment.Year_Add_REceipt_Detail
import com.jalnomex.receiptcatcherevo.roomdatabase.ReceiptRoomDatabase
import com.facebook.FacebookSdk

class Home_Activity : AppCompatActivity(), CropImageFragment.TextClicked, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Holds the ConnectivityReceiver registered in onCreate, so onDestroy can unregister that same
     * instance.
     */
    private var mNetworkReceiver: BroadcastReceiver? = null
    /**
     * The first back press on the root screen sets this, and a delayed runnable resets it after
     * 2000 ms; a second press inside that window finishes the activity.
     */
    var doubleBackToExitPressedOnce = false

    lateinit var tv_view_receipt: TextView
    lateinit var toolbar: Toolbar
    lateinit var tv_capture: TextView
    lateinit var tv_export: TextView
    lateinit var tv_about: TextView


    /**
     * These static references let code outside this activity reach the title, the two containers
     * and the live instance. homeInstance is assigned in onCreate, and reading any of these
     * lateinit values before assignment throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var mTitle: TextView
        lateinit var homeInstance: Home_Activity
        lateinit var home_containernew1: RelativeLayout
        lateinit var home_containernew2: RelativeLayout
        var flag_digrad: Boolean = false
    }

    lateinit var buttom_bar: LinearLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        FacebookSdk.sdkInitialize(this.applicationContext);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        Log.e(
            "symbol",
            MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        )
        // Assigned before the first fragment transaction below is committed.
        homeInstance = this

        tv_about = findViewById(R.id.tv_about)
        tv_capture = findViewById(R.id.tv_capture)
        tv_export = findViewById(R.id.tv_export)
        tv_view_receipt = findViewById(R.id.tv_recipet)
        home_containernew2 = findViewById<RelativeLayout>(R.id.home_container2)
        home_containernew1 = findViewById<RelativeLayout>(R.id.home_container)
        buttom_bar = findViewById<LinearLayout>(R.id.buttom_bar)

        // The capture tab is shown first on every onCreate, including a recreation with a non-null
        // savedInstanceState. It replaces whatever home_container held and uses tag tagTab1, which
        // the tab handlers later look up.
        val camera_fragment = Camera_frament()
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.home_container, camera_fragment, tagTab1)
        ft.commit()


        // While the soft keyboard is up, the bar is GONE and gives its space to the content. When
        // the keyboard closes, a bar that is already VISIBLE is left alone. Otherwise it becomes
        // INVISIBLE, which takes back its layout space at once without drawing, and it is drawn
        // again 100 ms later.
        KeyboardUtils.addKeyboardToggleListener(this, object :KeyboardUtils.SoftKeyboardToggleListener{
            override fun onToggleSoftKeyboard(isVisible: Boolean) {
                Log.e("isVisible", isVisible.toString())
                if (isVisible){
                    buttom_bar.visibility = View.GONE
                }else {
                    if (buttom_bar.visibility==View.VISIBLE){
                        return
                    }else{
                        buttom_bar.visibility = View.INVISIBLE
                        Handler().postDelayed({
                            buttom_bar.visibility=View.VISIBLE
                        },100)
                    }
                }
            }
        })

        buttombar_click()


        // The receiver listens for the platform connectivity broadcast from onCreate to onDestroy;
        // onResume hands this activity to the receiver class as its static listener.
        mNetworkReceiver = ConnectivityReceiver()
        registerReceiver(mNetworkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    override fun onResume() {
        super.onResume()
        // Reassigned on every resume so the static listener points at the activity now in front;
        // onDestroy clears it only if it still refers to this instance.
        ConnectivityReceiver.connectivityReceiverListener = this
    }

    /*  ============================== Click Buttom Bar=============================  */
    fun buttombar_click() {

        /*
          when camera_click
         */

        findViewById<ImageView>(R.id.iv_camera).setOnClickListener {
            // A tap while the capture fragment is still found by tagTab1 does nothing, and
            // popOtherFragments runs only when the tab actually changes. Switching to capture
            // never asks for confirmation.
            hideKeyboard()
            if (supportFragmentManager.findFragmentByTag(tagTab1) == null) {
                popOtherFragments()
                val camera_fragment = Camera_frament()
                changeTabColor1()
                val ft = supportFragmentManager.beginTransaction()
                ft.replace(R.id.home_container, camera_fragment,tagTab1).commit()
            }


        }

        /*
           when receipt_click
          */
        findViewById<ImageView>(R.id.iv_recepit).setOnClickListener {
            hideKeyboard()
            // Called before the tag check, unlike on the other tabs, so a tap on the receipt tab
            // pops stacked secondary fragments even when the receipt list is already showing.
            popOtherFragments()
            if (supportFragmentManager.findFragmentByTag(tagTab2) == null) {
                val view_receipt_fragment = View_Receipt_Fragment()
                // popBackStack is asynchronous, so this lookup still sees the fragments from
                // before the pops above. If the capture fragment exists and checkInputEmpty()
                // returns true, the switch waits for the dialog, which recolors the tab only on
                // confirmation. Otherwise the tab is recolored and the fragment is replaced at
                // once.
                val fragment = supportFragmentManager.findFragmentByTag(tagTab1)

                if (fragment!=null&&(fragment as Camera_frament).checkInputEmpty()){
                    dialogreceipt(view_receipt_fragment,tagTab2){ changeTabColor2()
                    }
                }else {
                    changeTabColor2()
                    val ft = supportFragmentManager.beginTransaction()
                    ft.replace(R.id.home_container, view_receipt_fragment,tagTab2).commit()

                }

            }

        }

        /*
          when export_click
        */
        findViewById<ImageView>(R.id.iv_Export).setOnClickListener {
            hideKeyboard()

            if (supportFragmentManager.findFragmentByTag(tagTab3) == null) {
                // Looked up before popOtherFragments. The decision below matches the receipt tab:
                // the confirmation dialog when checkInputEmpty() is true, a direct swap otherwise.
                val fragment = supportFragmentManager.findFragmentByTag(tagTab1)
                popOtherFragments()

                val export_fragment = Export_fragment()

                if (fragment!=null&&(fragment as Camera_frament).checkInputEmpty()){
                    dialogreceipt(export_fragment,tagTab3){  changeTabColor3() }
                }else {
                    changeTabColor3()
                    val ft = supportFragmentManager.beginTransaction()
                    ft.replace(R.id.home_container, export_fragment,tagTab3).commit()
                }


            }
        }

        /*
         when about_click
       */
        findViewById<ImageView>(R.id.about).setOnClickListener {
            hideKeyboard()

            if (supportFragmentManager.findFragmentByTag(tagTab4) == null) {
                val fragment = supportFragmentManager.findFragmentByTag(tagTab1)
                popOtherFragments()
                val about_fragment = About_fragment()
                if (fragment!=null&&(fragment as Camera_frament).checkInputEmpty()){
                    dialogreceipt(about_fragment,tagTab4){  changeTabColor4() }
                }else {
                    changeTabColor4()
                    val ft = supportFragmentManager.beginTransaction()
                    ft.replace(R.id.home_container, about_fragment,tagTab4).commit()
                }


            }
        }

    }

    /**
     * Issues one popBackStack per occupied secondary container: two pops when both home_container2
     * and home_container3 hold fragments, none when both are empty. Each pop is queued rather than
     * run at once, so findFragmentById calls made right after still return the old fragments.
     */
    fun popOtherFragments() {
        val fragment = supportFragmentManager.findFragmentById(R.id.home_container2)
        val fragment3 = supportFragmentManager.findFragmentById(R.id.home_container3)
        if (fragment3 != null)
            supportFragmentManager.popBackStack();

        if (fragment != null)
            supportFragmentManager.popBackStack();

    }


    /**
     * Each changeTabColorN gives tab N its selected icon and a white label, and puts the other
     * three tabs back to their unselected icons and the graydrak color.
     */
    fun changeTabColor1() {
        findViewById<ImageView>(R.id.iv_camera).setImageResource(R.drawable.select)
        findViewById<ImageView>(R.id.iv_recepit).setImageResource(R.drawable.unselect_invoice)
        findViewById<ImageView>(R.id.iv_Export).setImageResource(R.drawable.unselect_export)
        findViewById<ImageView>(R.id.about).setImageResource(R.drawable.unabout)

        tv_capture.setTextColor(resources.getColor(R.color.white))
        tv_view_receipt.setTextColor(resources.getColor(R.color.graydrak))
        tv_export.setTextColor(resources.getColor(R.color.graydrak))
        tv_about.setTextColor(resources.getColor(R.color.graydrak))
    }

    fun changeTabColor2() {
        findViewById<ImageView>(R.id.iv_camera).setImageResource(R.drawable.unselect_capture)
        findViewById<ImageView>(R.id.iv_recepit).setImageResource(R.drawable.selectinvoice)
        findViewById<ImageView>(R.id.iv_Export).setImageResource(R.drawable.unselect_export)
        findViewById<ImageView>(R.id.about).setImageResource(R.drawable.unabout)

        tv_view_receipt.setTextColor(resources.getColor(R.color.white))
        tv_capture.setTextColor(resources.getColor(R.color.graydrak))
        tv_export.setTextColor(resources.getColor(R.color.graydrak))
        tv_about.setTextColor(resources.getColor(R.color.graydrak))


    }

    fun changeTabColor3() {
        findViewById<ImageView>(R.id.iv_camera).setImageResource(R.drawable.unselect_capture)
        findViewById<ImageView>(R.id.iv_recepit).setImageResource(R.drawable.unselect_invoice)
        findViewById<ImageView>(R.id.iv_Export).setImageResource(R.drawable.selectexport)
        findViewById<ImageView>(R.id.about).setImageResource(R.drawable.unabout)

        tv_view_receipt.setTextColor(resources.getColor(R.color.graydrak))
        tv_capture.setTextColor(resources.getColor(R.color.graydrak))
        tv_export.setTextColor(resources.getColor(R.color.white))
        tv_about.setTextColor(resources.getColor(R.color.graydrak))

    }

    fun changeTabColor4() {
        tv_view_receipt.setTextColor(resources.getColor(R.color.graydrak))
        tv_capture.setTextColor(resources.getColor(R.color.graydrak))
        tv_export.setTextColor(resources.getColor(R.color.graydrak))
        tv_about.setTextColor(resources.getColor(R.color.white))


        findViewById<ImageView>(R.id.iv_camera).setImageResource(R.drawable.unselect_capture)
        findViewById<ImageView>(R.id.iv_recepit).setImageResource(R.drawable.unselect_invoice)
        findViewById<ImageView>(R.id.iv_Export).setImageResource(R.drawable.unselect_export)
        findViewById<ImageView>(R.id.about).setImageResource(R.drawable.about)

    }


    /**
     * Back is resolved innermost first. A Year_Add_REceipt_Detail in home_container3 gets
     * updateData() before super.onBackPressed(). Otherwise any fragment in home_container2 leads
     * to super.onBackPressed(), preceded by updateData2() when it is a
     * View_Receipt_Fragment_ByTypes. A fragment of another type in home_container3, with
     * home_container2 empty, falls through to the exit path.
     */
    override fun onBackPressed() {

        Log.e("onBackPressed", "onBackPressed")
        val fragment3 = supportFragmentManager.findFragmentById(R.id.home_container3)
        val fragment2 = supportFragmentManager.findFragmentById(R.id.home_container2)

        try {

            if (fragment3 != null && fragment3 is Year_Add_REceipt_Detail) {
                Log.e("onBackPressed2", "onBackPressed2")
                fragment3.updateData()
                super.onBackPressed()


            } else if (fragment2 != null) {
                Log.e("onBackPressed3", "onBackPressed3")

                if (fragment2 is View_Receipt_Fragment_ByTypes){
                    fragment2.updateData2()
                 }


                super.onBackPressed()

            } else {

                // On the root screen the first press only sets the flag and shows a toast, and a
                // second press within 2000 ms finishes the activity. After the delay the flag is
                // false again, so a press at 2.5 s starts over.
                if (doubleBackToExitPressedOnce) {
                    finish()
                } else {
                    this.doubleBackToExitPressedOnce = true
                    Toast.makeText(applicationContext, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
                    Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
                }


            }


        } catch (e: Exception) {
        }
    }


    override fun onDestroy() {
        super.onDestroy()

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is caught and only logged.
            unregisterReceiver(mNetworkReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        // The static listener set in onResume must not keep this destroyed activity.
        if (ConnectivityReceiver.connectivityReceiverListener === this) {
            ConnectivityReceiver.connectivityReceiverListener = null
        }

        // Runs on every destroy of this activity and clears whatever SharedPreferenceUtility
        // holds.
        SharedPreferenceUtility.getInstance().clearSharedPreferences()


    }


    /*============================ ALert for canceling dialog ====================================*/
    fun dialogreceipt(fragment: Fragment,tag:String,changeTab: () -> (Unit)) {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent because setView hands the layout to the dialog, which
        // supplies its own container.
        val dialogView = inflater.inflate(R.layout.dialog_cancel, null)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(dialogView)


        val alertDialog = dialogBuilder.create()

        val tv_yes = dialogView.findViewById<TextView>(R.id.yes)
        val tv_no = dialogView.findViewById<TextView>(R.id.no)

        tv_yes!!.setOnClickListener({ v ->

            Camera_frament.str_receipt_id="0"
            changeTab()

            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.home_container, fragment,tag).commit()
            alertDialog.dismiss()
        })

        tv_no!!.setOnClickListener({ v ->
            alertDialog.dismiss()

        })



        alertDialog.show()
    }


    /*============================ Hide soft key board manually =================================*/

    fun hideKeyboard() {
        // A keyboard call is made only when some view has focus, since its window token is needed;
        // the 0 flag passes no hide options.
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    /*============================ get edit text data from bottom crop fragment===================*/
    override fun sendText(text: String) {

        // Text from the crop fragment goes to each receiver present: the capture fragment found by
        // tagTab1 and the year-detail fragment found by its literal tag. Both update when both
        // exist, and neither when neither is attached.
        val camerafragment = supportFragmentManager.findFragmentByTag(tagTab1) as Camera_frament?
        if (camerafragment != null)
            camerafragment.updateText(text)

        val yearDetailFragment= supportFragmentManager.findFragmentByTag("Year_Add_REceipt_Detail") as Year_Add_REceipt_Detail?
        if (yearDetailFragment!=null)
            yearDetailFragment.updateText1(text)


    }

    /**
     * The job is scheduled only when Utility.isNetworkAvailable() is true and the dao's receipts
     * list has entries; the isConnected argument is not consulted.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {

        val databse = ReceiptRoomDatabase.getDatabase(this)
        val dao = databse?.receiptDao()
        var list = dao?.receipts

        if (Utility.isNetworkAvailable() && !list!!.isEmpty()) {
            Log.e("new code", "Internet connected")

            val serviceComponent = ComponentName(this, AlwaysRunningService::class.java)
            // Job ID 0 is fixed, so scheduling again while an earlier job is pending replaces it
            // rather than adding a second one.
            val builder = JobInfo.Builder(0, serviceComponent)
            // The job may start no sooner than 1 * 1000 = 1000 ms after scheduling.
            builder.setMinimumLatency((1 * 1000).toLong()) // wait at least

            // The override deadline makes the job run by 3 * 1000 = 3000 ms at the latest.
            builder.setOverrideDeadline(3 * 1000); // maximum delay

            // getSystemService(Class) is used only on API 23 (M) and above; below that the scheduler
            // is looked up by its service name.
            val jobScheduler: JobScheduler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getSystemService(
                JobScheduler::class.java
            ) else getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(builder.build())


        } else {
            Log.e("new code", "Internet disconnected OR  no data")
        }
    }


}
