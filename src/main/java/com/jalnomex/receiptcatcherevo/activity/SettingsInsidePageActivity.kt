/*
 * Shows one of six settings sub-pages, chosen by the integer "status" extra in the launching
 * intent. It inflates that page's layout into a shared container and sets the header title. For
 * every page except image quality, it reads the saved preference and replays the matching click
 * handler so the saved option shows its tick. Each click handler takes a tapped view and shows
 * only the tick for that view's id. All handlers except onClick2 also write a code value and a
 * readable label into the app-wide session preferences. The handlers find ticks by id across the
 * whole activity, so they only work once the matching page layout has been added to the container.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys

/**
 * The tick ids tick1 to tick8 are reused across the page layouts. Only one page is inflated per
 * instance, so each findViewById for a tick resolves to a view on the current page.
 */
class SettingsInsidePageActivity : AppCompatActivity() {
    /**
     * Page index taken from the intent, defaulting to 0 (paper size) when the extra is absent.
     * Only 0 through 5 inflate anything. Any other value leaves the container empty and the title
     * as the layout defines it.
     */
    var status = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_inside_page)
        // Selects which settings page is inflated into the container
        status = intent.getIntExtra("status", 0)
        // The title and pageLayout views come from the activity's own layout, so they exist before
        // any page is inflated.
        val title = findViewById<TextView>(R.id.title)
        val pageLayout = findViewById<LinearLayout>(R.id.pageLayout)
        if (status == 0) {
            // Inflating with a null parent means the page root's own layout_* attributes are not
            // applied. addView then gives it the container's default layout params.
            val paperparent = LayoutInflater.from(this@SettingsInsidePageActivity).inflate(
                R.layout.paper_size, null
            )
            pageLayout.addView(paperparent)
            title.text="Paper size"
            // Restores the tick for the saved paper size. If the stored value is neither "A4" nor
            // "US Letter", for example unset, no handler runs and the ticks keep their XML
            // visibility. Replaying onClick1 also rewrites PAGE_SIZE and its label, so opening the
            // page refreshes the stored label from the current string resources.
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.PAGE_SIZE).equals("A4")) {
                val imgV=findViewById<View>(R.id.pageSize1)
                onClick1(imgV)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.PAGE_SIZE).equals("US Letter")) {
                val imgV= findViewById<View>(R.id.pageSize2)
                onClick1 (imgV)
            }
        }
        if (status == 1) {
            // The image quality page has three options handled by onClick2.
            val imagequality = LayoutInflater.from(this@SettingsInsidePageActivity).inflate(
                R.layout.layout_image_quality, null
            )
            pageLayout.addView(imagequality)
            title.text="Image quality"
            // The first option is ticked on every open, whatever was chosen before, because
            // onClick2 neither reads nor writes a preference.
            val imgV=  findViewById<View>(R.id.imageQuality1)
            onClick2(imgV)
        }
        if (status == 2) {

            val orientation = LayoutInflater.from(this@SettingsInsidePageActivity).inflate(
                R.layout.layout_orientation_receipt, null
            )
            pageLayout.addView(orientation)
            title.text="Receipt Layout"
            // ORIENTATION is stored as "1" or "2"; onClick3 pairs "1" with the landscape label and
            // "2" with the portrait label.
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.ORIENTATION).equals("1")) {
                val imgV= findViewById<View>(R.id.orientation1)
                onClick3(imgV)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.ORIENTATION).equals("2")) {
                val imgV= findViewById<View>(R.id.orientation2)
                onClick3(imgV)
            }
        }
        if (status == 3) {

            // The columns page offers eight options. Its ticks tick1 to tick8 are driven by
            // onClick4.
            val coloums = LayoutInflater.from(this@SettingsInsidePageActivity).inflate(
                R.layout.layout_coloums_receipt, null
            )
            pageLayout.addView(coloums)
            title.text="Coloumns of receipt per page"
            // The stored COLOUM string picks the view to replay. For example, "3" calls onClick4
            // with columns3, which makes tick3 the only visible tick and writes "3" back. Only "1"
            // through "8" match, so any other stored value leaves the ticks as the layout defines
            // them.
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COLOUM).equals("1")){
              val img=  findViewById<View>(R.id.columns1)
                onClick4(img)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COLOUM).equals("2")){
                val img=  findViewById<View>(R.id.columns2)
                onClick4(img)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COLOUM).equals("3")){
                val img=  findViewById<View>(R.id.columns3)
                onClick4(img)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COLOUM).equals("4")){
                val img=  findViewById<View>(R.id.columns4)
                onClick4(img)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COLOUM).equals("5")){
                val img=  findViewById<View>(R.id.columns5)
                onClick4(img)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COLOUM).equals("6")){
                val img=  findViewById<View>(R.id.columns6)
                onClick4(img)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COLOUM).equals("7")){
                val img=  findViewById<View>(R.id.columns7)
                onClick4(img)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COLOUM).equals("8")){
                val img=  findViewById<View>(R.id.columns8)
                onClick4(img)
            }

        }
        if (status == 4) {

            // Two sort options; the view order is the reverse of the stored codes below.
            val sortedby = LayoutInflater.from(this@SettingsInsidePageActivity).inflate(
                R.layout.layout_sorted_by, null
            )
            pageLayout.addView(sortedby)
            title.text="Sorted by"
            // "ASC" maps to the second view (sortedby2) and "DESC" to the first (sortedby1),
            // matching how onClick5 writes them.
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.RECEIPT_ORDER).equals("ASC")){
                val img= findViewById<View>(R.id.sortedby2)
                onClick5(img)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.RECEIPT_ORDER).equals("DESC")){
                val img= findViewById<View>(R.id.sortedby1)
                onClick5(img)
            }
        }
        if (status == 5) {
            // Three currency-symbol options, with codes "1", "2" and "3" handled by onClick6.
            val symbol = LayoutInflater.from(this@SettingsInsidePageActivity).inflate(
                R.layout.layout_symbol_postion, null
            )
            pageLayout.addView(symbol)
            title.text="Symbol position"

            // Each stored code "1" to "3" selects symbol1 to symbol3. A value outside that range
            // triggers no handler.
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION).equals("1")){
                val img= findViewById<View>(R.id.symbol1)
                onClick6(img)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION).equals("2")){
                val img= findViewById<View>(R.id.symbol2)
                onClick6(img)
            }
            if (MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION).equals("3")){
                val img= findViewById<View>(R.id.symbol3)
                onClick6(img)
            }

        }
        // The back arrow in the header hands off to the system back handling instead of finishing
        // the activity directly.
        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Paper-size selector. A view whose id is neither pageSize1 nor pageSize2 changes nothing. The
     * chosen size is written as two keys: the code that onCreate compares on reopen, and a label
     * read from string resources.
     */
    fun onClick1(view: View) {

        val tc1 = findViewById<ImageView>(R.id.tick1)
        val tc2 = findViewById<ImageView>(R.id.tick2)
        // The code and label are written together, so the two keys stay consistent with each
        // other.
        if (view.id == R.id.pageSize1) {
            tc1.visibility = View.VISIBLE
            tc2.visibility = View.GONE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.PAGE_SIZE,"A4")
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.PAGE_SIZE_VALUE,resources.getString(R.string.a4_210x297_mm))

        }
        if (view.id == R.id.pageSize2) {
            tc1.visibility = View.GONE
            tc2.visibility = View.VISIBLE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.PAGE_SIZE,"US Letter")
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.PAGE_SIZE_VALUE,resources.getString(R.string.us_letter_8_5x11_in))

        }
    }

    /**
     * Image-quality selector with three mutually exclusive ticks. It changes visibility only and
     * stores no preference, so the choice is not kept between openings.
     */
    fun onClick2(view: View) {

        val tc1 = findViewById<ImageView>(R.id.tick1)
        val tc2 = findViewById<ImageView>(R.id.tick2)
        val tc3 = findViewById<ImageView>(R.id.tick3)
        // Exactly one of the three ticks ends visible for a recognised id; any other id leaves all
        // three unchanged.
        if (view.id == R.id.imageQuality1) {
            tc1.visibility = View.VISIBLE
            tc2.visibility = View.GONE
            tc3.visibility = View.GONE
        }
        if (view.id == R.id.imageQuality2) {
            tc1.visibility = View.GONE
            tc2.visibility = View.VISIBLE
            tc3.visibility = View.GONE
        }
        if (view.id == R.id.imageQuality3) {
            tc1.visibility = View.GONE
            tc2.visibility = View.GONE
            tc3.visibility = View.VISIBLE
        }
    }

    /**
     * Orientation selector. It writes ORIENTATION as "1" or "2", the same strings onCreate
     * compares against, together with a label from string resources.
     */
    fun onClick3(view: View) {
        val tc1 = findViewById<ImageView>(R.id.tick1)
        val tc2 = findViewById<ImageView>(R.id.tick2)
        if (view.id == R.id.orientation1) {
            tc1.visibility = View.VISIBLE
            tc2.visibility = View.GONE
            // Code "1" is paired with the landscape label; changing this pairing also requires
            // changing the restore check in onCreate.
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.ORIENTATION,"1")
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.ORIENTATION_VALUE,resources.getString(R.string.landscape))
        }
        if (view.id == R.id.orientation2) {
            tc1.visibility = View.GONE
            tc2.visibility = View.VISIBLE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.ORIENTATION,"2")
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.ORIENTATION_VALUE,resources.getString(R.string.portrait))

        }
    }

    /**
     * Column-count selector for eight options. Each branch makes exactly one tick visible and
     * writes the option number as a string from "1" to "8", which onCreate matches to restore the
     * selection. It writes no label key, unlike the other handlers.
     */
    fun onClick4(view: View) {

        val tc1 = findViewById<ImageView>(R.id.tick1)
        val tc2 = findViewById<ImageView>(R.id.tick2)
        val tc3 = findViewById<ImageView>(R.id.tick3)
        val tc4 = findViewById<ImageView>(R.id.tick4)
        val tc5 = findViewById<ImageView>(R.id.tick5)
        val tc6 = findViewById<ImageView>(R.id.tick6)
        val tc7 = findViewById<ImageView>(R.id.tick7)
        val tc8 = findViewById<ImageView>(R.id.tick8)

        // The branches are independent ifs, not else-ifs, but a view has one id, so at most one
        // branch runs per call.
        if (view.id == R.id.columns1) {
            tc1.visibility = View.VISIBLE
            tc2.visibility = View.GONE
            tc3.visibility = View.GONE
            tc4.visibility = View.GONE
            tc5.visibility = View.GONE
            tc6.visibility = View.GONE
            tc7.visibility = View.GONE
            tc8.visibility = View.GONE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.COLOUM,"1")
        }
        if (view.id == R.id.columns2) {
            tc1.visibility = View.GONE
            tc2.visibility = View.VISIBLE
            tc3.visibility = View.GONE
            tc4.visibility = View.GONE
            tc5.visibility = View.GONE
            tc6.visibility = View.GONE
            tc7.visibility = View.GONE
            tc8.visibility = View.GONE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.COLOUM,"2")
        }
        if (view.id == R.id.columns3) {
            tc1.visibility = View.GONE
            tc2.visibility = View.GONE
            tc3.visibility = View.VISIBLE
            tc4.visibility = View.GONE
            tc5.visibility = View.GONE
            tc6.visibility = View.GONE
            tc7.visibility = View.GONE
            tc8.visibility = View.GONE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.COLOUM,"3")
        }
        if (view.id == R.id.columns4) {
            tc1.visibility = View.GONE
            tc2.visibility = View.GONE
            tc3.visibility = View.GONE
            tc4.visibility = View.VISIBLE
            tc5.visibility = View.GONE
            tc6.visibility = View.GONE
            tc7.visibility = View.GONE
            tc8.visibility = View.GONE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.COLOUM,"4")
        }
        if (view.id == R.id.columns5) {
            tc1.visibility = View.GONE
            tc2.visibility = View.GONE
            tc3.visibility = View.GONE
            tc4.visibility = View.GONE
            tc5.visibility = View.VISIBLE
            tc6.visibility = View.GONE
            tc7.visibility = View.GONE
            tc8.visibility = View.GONE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.COLOUM,"5")
        }
        if (view.id == R.id.columns6) {
            tc1.visibility = View.GONE
            tc2.visibility = View.GONE
            tc3.visibility = View.GONE
            tc4.visibility = View.GONE
            tc5.visibility = View.GONE
            tc6.visibility = View.VISIBLE
            tc7.visibility = View.GONE
            tc8.visibility = View.GONE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.COLOUM,"6")
        }
        if (view.id == R.id.columns7) {
            tc1.visibility = View.GONE
            tc2.visibility = View.GONE
            tc3.visibility = View.GONE
            tc4.visibility = View.GONE
            tc5.visibility = View.GONE
            tc6.visibility = View.GONE
            tc7.visibility = View.VISIBLE
            tc8.visibility = View.GONE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.COLOUM,"7")
        }
        if (view.id == R.id.columns8) {
            tc1.visibility = View.GONE
            tc2.visibility = View.GONE
            tc3.visibility = View.GONE
            tc4.visibility = View.GONE
            tc5.visibility = View.GONE
            tc6.visibility = View.GONE
            tc7.visibility = View.GONE
            tc8.visibility = View.VISIBLE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.COLOUM,"8")
        }

    }

    /**
     * Sort-order selector. The first option stores "DESC" with the day-of-month label. The second
     * stores "ASC" with the receipt-input-order label.
     */
    fun onClick5(view: View) {

        val tc1 = findViewById<ImageView>(R.id.tick1)
        val tc2 = findViewById<ImageView>(R.id.tick2)
        if (view.id == R.id.sortedby1) {
            tc1.visibility = View.VISIBLE
            tc2.visibility = View.GONE
            // RECEIPT_ORDER holds the code that onCreate compares, and RECEIPT_ORDER_VALUE holds
            // the text taken from string resources.
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.RECEIPT_ORDER,"DESC")
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.RECEIPT_ORDER_VALUE,resources.getString(R.string.day_of_month_1_31))
        }
        if (view.id == R.id.sortedby2) {
            tc1.visibility = View.GONE
            tc2.visibility = View.VISIBLE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.RECEIPT_ORDER,"ASC")
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.RECEIPT_ORDER_VALUE,resources.getString(R.string.receipt_input_order))
        }
    }

    /**
     * Symbol-position selector. It stores "1", "2" or "3" with the system-locale, prefix or suffix
     * label respectively.
     */
    fun onClick6(view: View) {

        val tc1 = findViewById<ImageView>(R.id.tick1)
        val tc2 = findViewById<ImageView>(R.id.tick2)
        val tc3 = findViewById<ImageView>(R.id.tick3)
        if (view.id == R.id.symbol1) {
            tc1.visibility = View.VISIBLE
            tc2.visibility = View.GONE
            tc3.visibility = View.GONE
            // Both keys are rewritten on each selection, including the replay from onCreate, so
            // the label follows the current string resources.
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION,"1")
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION_VALUE,resources.getString(R.string.system_locale))

        }
        if (view.id == R.id.symbol2) {
            tc1.visibility = View.GONE
            tc2.visibility = View.VISIBLE
            tc3.visibility = View.GONE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION,"2")
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION_VALUE,resources.getString(R.string.prefix_0_00))
        }
        if (view.id == R.id.symbol3) {
            tc1.visibility = View.GONE
            tc2.visibility = View.GONE
            tc3.visibility = View.VISIBLE
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION,"3")
            MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION_VALUE,resources.getString(R.string.suffix_0_00))

        }
    }
}
