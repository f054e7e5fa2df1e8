/*
 * Shows the account and about menu and keeps it in step with the server. On creation and on each
 * resume it sends the stored user id to the global settings endpoint, then fills the about text,
 * manual link, storage plan id and tax label from the reply, and signs the user out if the reply
 * marks the account inactive. Menu rows open other activities, the privacy page, the store listing
 * or an email. The tax row opens a dialog that checks the entry while typing, turns it into an
 * "N%" string and sends it to the update endpoint, whose reply rewrites the label. Both requests
 * run asynchronously, so fields filled from replies hold their defaults until the first answer
 * arrives.
 */
package com.jalnomex.receiptcatcherevo.bottomfragments

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.activity.ChangePassword
import com.jalnomex.receiptcatcherevo.activity.Home_Activity
import com.jalnomex.receiptcatcherevo.activity.LoginActivity
import com.jalnomex.receiptcatcherevo.activity.PdfViewActivity
import com.jalnomex.receiptcatcherevo.activity.PersonalData
import com.jalnomex.receiptcatcherevo.activity.PersonalDetailActivity
import com.jalnomex.receiptcatcherevo.activity.SettingsActivity
import com.jalnomex.receiptcatcherevo.fragment.BaseFragment
import com.jalnomex.receiptcatcherevo.modal.Updatesetting_RAte_modal
import com.facebook.AccessToken
import com.facebook.login.LoginManager

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Uses mAct, from BaseFragment, as the host activity for dialogs, intents and the session manager.
 * Each access to it is null-checked, except in the contact row.
 */
class About_fragment : BaseFragment() {

    lateinit var about:TextView
    lateinit var tv_rate:TextView
    /**
     * Read from ANDROID_ID in onCreateView and passed to both network calls. The request bodies
     * are built only from the session user id and, for updates, the rate.
     */
    var deviceid:String=""
    /**
     * Stays empty until a settings reply succeeds, so the manual row sends whatever it holds at
     * the moment of the click.
     */
    var pdfurl:String=""
    /**
     * Raw HTML from the server, kept after it has been rendered into the about view.
     */
    var about_text:String=""
    /**
     * Starts as 12. It is replaced by the server's tax when that is non-empty, by the number the
     * rate dialog opens with, and by each in-range value typed in it.
     */
    var taxvalue:String="12"
    /**
     * Guard for the rate TextWatcher. False means the next text change came from the code's own
     * reset, so that one pass is skipped and the flag goes back to true.
     */
    var txtChange=true
    /**
     * Stays 0 until the settings reply supplies user_storage_plan_id, and is forwarded to
     * PersonalData as the "storage_id" extra.
     */
    var storage_id:Int=0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached here, because the fragment manager adds the returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_about_fragment, container, false)
        deviceid = Settings.Secure.getString(mAct?.getContentResolver(), Settings.Secure.ANDROID_ID)
        Log.d("aaaasdf",deviceid)
        // The request starts before the views are looked up. Retrofit delivers callbacks on the
        // main thread, so the about and tv_rate fields below are assigned before any reply can use
        // them.
        setrate(deviceid)


        val llPersonalInfo = rootView.findViewById<View>(R.id.ll_personal_info) as LinearLayout
        val llRateReview = rootView.findViewById<View>(R.id.ll_rate_review) as LinearLayout
        val llPrivacyPolicy = rootView.findViewById<View>(R.id.ll_privacy_policy) as LinearLayout
        val llAboutRate = rootView.findViewById<View>(R.id.ll_about_rate) as LinearLayout
        val llLogout = rootView.findViewById<View>(R.id.ll_logout) as LinearLayout
        val llChanges = rootView.findViewById<View>(R.id.change_password) as LinearLayout
        val llManual = rootView.findViewById<View>(R.id.ll_manual) as LinearLayout
        val llContactus = rootView.findViewById<View>(R.id.ll_contactus) as LinearLayout
        val llSettings = rootView.findViewById<View>(R.id.ll_settings) as LinearLayout
        val llPersonal = rootView.findViewById<View>(R.id.ll_personal_data) as LinearLayout
        about = rootView.findViewById<TextView>(R.id.about_text)
        tv_rate = rootView.findViewById<TextView>(R.id.tv_rate)
        val mainLayout = rootView.findViewById<LinearLayout>(R.id.frag_main_layout)

        // Swallows clicks so they don't reach the views underneath
        mainLayout.setOnClickListener {

        }

        // Clears a static flag held on Home_Activity each time this view is created.
        Home_Activity.flag_digrad = false



        // Shows the default 12 until the settings reply replaces it.
        tv_rate.setText(taxvalue)


        llPersonalInfo.setOnClickListener {
            val intent = Intent(mAct,PersonalDetailActivity::class.java)
            startActivity(intent)
        }
        llPersonal.setOnClickListener {
            val intent = Intent(mAct,PersonalData::class.java)
            // Sends the current storage_id, which is still 0 if the settings reply has not come
            // back yet.
            intent.putExtra("storage_id",storage_id)
            startActivity(intent)
        }
        llChanges.setOnClickListener {
            val intent = Intent(mAct,ChangePassword::class.java)

            startActivity(intent)
        }


        llRateReview.setOnClickListener {

            launchMarket();

        }

        llPrivacyPolicy.setOnClickListener {

            val intent = Intent(Intent.ACTION_VIEW)
            // Builds the page address from the base_url string resource plus a fixed path and
            // hands it to whatever app handles ACTION_VIEW.
            intent.data = Uri.parse(getString(R.string.base_url) + "pages/privacy_policy")
            startActivity(intent)

        }

        llAboutRate.setOnClickListener {

            dialograte()

        }
        llManual.setOnClickListener {

            val intent = Intent(MyApplication.instance, PdfViewActivity::class.java)
            intent.putExtra("pdfurl",pdfurl)
            startActivity(intent)

        }
        llContactus.setOnClickListener {

            // The non-null assertion throws if the fragment is no longer attached when the row is
            // tapped.
            Utility.sendEmail(mAct!!)

        }

        llSettings.setOnClickListener {

            val intent = Intent(MyApplication.instance, SettingsActivity::class.java)
            startActivity(intent)

        }
        llLogout.setOnClickListener {
            val builderSingle = android.app.AlertDialog.Builder(mAct)

            builderSingle.setMessage("Are you sure you want to logout?")

            // The Facebook session is cleared only when a token exists, but the local session is
            // always cleared. Finishing the host afterwards stops Back from returning to the
            // signed-in screens.
            builderSingle.setPositiveButton("Yes") { p0, p1 ->
                AccessToken.getCurrentAccessToken()?.let {
                    Log.e("tokenLog", it.toString())
                    LoginManager.getInstance().logOut();
                    AccessToken.setCurrentAccessToken(null)
                }
                SessionManager(mAct).LogoutUser()
                val intent=Intent(mAct,LoginActivity::class.java)
                startActivity(intent)
                mAct?.finish()
            }


            builderSingle.setNegativeButton("No"
            ) { dialog: DialogInterface, _: Int -> dialog.cancel() }

            builderSingle.show()
        }






        return rootView
    }

    /**
     * Runs right after onCreateView as well, so the first display sends two settings requests.
     * Later resumes pick up changes made in the activities opened from this menu.
     */
    override fun onResume() {
        super.onResume()
        setrate(deviceid)
    }

    /**
     * Shows a dialog built from dialog_rate_review whose submit button does nothing but close it.
     */
    fun dialograteing() {


        val builder = AlertDialog.Builder(mAct)
        val appContext = MyApplication.instance
        val inflater = appContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_rate_review, null)
        // Back presses and outside taps do not close the dialog; only its own buttons do.
        builder.setCancelable(false)
        builder.setView(dialogView)


        val dialog = builder.create()
        val tvSubmit = dialogView.findViewById<TextView>(R.id.tv_submit)



        tvSubmit.setOnClickListener {


            dialog.cancel()
        }
        dialog.show()
    }
    /**
     * Opens the tax dialog, filled with the number shown on the label. It limits typed values to
     * 100 or less and submits the entry as a percent string through get_update_rate.
     */
    fun dialograte() {


        val builder = AlertDialog.Builder(mAct)
        val appContext = MyApplication.instance
        val inflater = appContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dailog_rate_percent, null)
        builder.setCancelable(false)
        builder.setView(dialogView)


        val dialog = builder.create()
        val tvSubmit = dialogView.findViewById<TextView>(R.id.tv_submit)
        val rate_value = dialogView.findViewById<EditText>(R.id.rate_value)
        val filtercancel = dialogView.findViewById<ImageView>(R.id.filtercancel)
        var newvalue = tv_rate.text.toString()
        Log.e("newvalue", newvalue!!)
        // For example, a label of "18%" becomes "18". That number fills the field and is stored in
        // taxvalue, so an out-of-range entry resets to it.
        var bareRate = newvalue.replace("%", "")
        Log.e("tax", bareRate!!)
        rate_value.setText(bareRate)
        taxvalue = bareRate
        // Moves the cursor to the end so typing continues after the prefilled number.
        rate_value.setSelection(rate_value.text.toString().length)


        rate_value.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(cs: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Log.d("aa", "aa")
            }

            override fun onTextChanged(cs: CharSequence?, p1: Int, p2: Int, p3: Int) {

                val curr = cs.toString()
                if (txtChange) {
                    if (curr.isNotEmpty()) {
                        if (curr != ".") {

                            val rate = curr.toDouble()
                            // Entries over 100 are replaced with taxvalue, the last value that
                            // passed this check, without the "%" a server tax loaded meanwhile
                            // carries. With 12 stored, typing 150 puts 12 back and shows the toast.
                            if (rate > 100) {
                                // Resetting the text re-enters this callback; skip that pass
                                txtChange = false
                                rate_value.setText(taxvalue.replace("%", ""))
                                rate_value.setSelection(rate_value.text.length)
                                Toast.makeText(
                                    MyApplication.instance,
                                    "Tax % should be between 1 to 100",
                                    Toast.LENGTH_SHORT
                                ).show()

                            } else {
                                // Every accepted keystroke is stored right away, so taxvalue
                                // follows the field even if the dialog is closed without
                                // submitting.
                                taxvalue = curr
                            }
                        }
                    }
                } else {
                    // This is the pass caused by the reset above; it re-arms the guard for real
                    // typing.
                    txtChange = true
                }
            }

            override fun afterTextChanged(p0: Editable?) {
                Log.d("aa", "aa")
            }
        })




        tvSubmit.setOnClickListener {
            val rate = rate_value.text.toString().trim()
            if (rate.isEmpty()) {

                // The dialog stays open with an error on the field so the user can correct it.
                rate_value.setError("Enter Rate")

            } else {

                // Hides the keyboard before the dialog closes so it is not left on screen.
                val imm = MyApplication.instance?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm!!.hideSoftInputFromWindow(rate_value.getWindowToken(), 0)

                if (rate == ".") {

                    Toast.makeText(
                        MyApplication.instance,
                        "Enter a valid input",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // An entry of zero, such as "0" or "0.00", skips both formatters and is sent
                    // as "0%".
                    if (rate.toDouble() > 0) {
                        if (rate.contains(".")) {
                            // "#.##" with US symbols gives at most two decimals, always with a dot
                            // as the separator whatever the device locale, and drops trailing
                            // zeros. For example, "7.50" becomes "7.5%" and "12.456" becomes
                            // "12.46%".
                            val decimal = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                            val doubleval = rate.toDouble()
                            val formatted = decimal.format(doubleval)
                            dialog.cancel()
                            get_update_rate(deviceid, formatted + "%")
                        } else {
                            // Leading zeros disappear through the Int round trip, so "007" is sent
                            // as "7%".
                            val value = rate.toInt()
                            dialog.cancel()
                            get_update_rate(deviceid, value.toString() + "%")
                        }
                    } else {
                        dialog.cancel()
                        get_update_rate(deviceid, "0" + "%")
                    }
                }


            }
        }
        // Closes without sending anything, so the label keeps its old text.
        filtercancel.setOnClickListener {
            dialog.dismiss()
        }


        dialog.show()
    }









    /**
     * Posts user_id and value to the update endpoint. Only a reply with status 1 changes the
     * label; other statuses are ignored, and a network failure shows a toast.
     */
    private fun get_update_rate(deviceid: String,rate: String) {

        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        // Keys and values are given as two parallel arrays and paired by position.
        val requestBuilder = ApiClient.createbuilder(
            arrayOf(
                "user_id",
                "value"
            ), arrayOf(
                SessionManager(mAct).getPreferences(SessionKeys.USER_ID),
                rate
            )
        )

        apiService.updatesetting(requestBuilder.build()).enqueue(object : Callback<Updatesetting_RAte_modal> {

            override fun onResponse(call: Call<Updatesetting_RAte_modal>, response: Response<Updatesetting_RAte_modal>) {

                val body = response.body()


                if (body != null && body.getStatus() == 1) {
                    setdetails(body.getResponse())
                }

            }

            override fun onFailure(call: Call<Updatesetting_RAte_modal>, t: Throwable) {

                Toast.makeText(MyApplication.instance, " error", Toast.LENGTH_SHORT).show()
            }
        })

    }
    /**
     * A null response passes null to setText, which leaves the label empty.
     */
    private fun setdetails(response: Updatesetting_RAte_modal.ResponseBean?) {

        tv_rate.setText(response?.getTax())

    }

    /**
     * Fetches global settings for the session user and spreads the reply over the about view,
     * pdfurl, storage_id and the tax label.
     */
    private fun setrate(deviceid: String) {
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        val requestBuilder = ApiClient.createbuilder(
            arrayOf(
                "user_id"
            ), arrayOf(
                SessionManager(mAct).getPreferences(SessionKeys.USER_ID)
            )
        )

        apiService.globalsetting(requestBuilder.build()).enqueue(object : Callback<Updatesetting_RAte_modal> {

            override fun onResponse(call: Call<Updatesetting_RAte_modal>, response: Response<Updatesetting_RAte_modal>) {

                val body = response.body()

                if (body != null) {
                    if (body.getStatus() == 1) {
                        about_text =body.getResponse().about_message
                        // Android N and later take separator flags, so paragraphs and list items
                        // are split by single line breaks. Older versions use the one-argument
                        // form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            about.text= Html.fromHtml(about_text,Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM)
                        } else {

                            about.text= Html.fromHtml(about_text)
                        }
                        pdfurl=body.getResponse().user_manual
                        storage_id=body.getResponse().user_storage_plan_id




                        // An empty server tax keeps the current taxvalue, which is either the
                        // starting 12 or the last value typed or loaded.
                        if(body.getResponse().tax.isNotEmpty()){

                            taxvalue=body.getResponse().tax
                        }
                        // A server value may include "%", which dialograte strips before editing.
                        tv_rate.setText(taxvalue)
                    }
                    // Account no longer active: sign out and go back to login. A reply without a
                    // response object says nothing of the account.
                    if (body.getResponse() != null && body.getResponse().status != 1) {

                        AccessToken.getCurrentAccessToken()?.let {
                            Log.e("tokenLog", it.toString())
                            LoginManager.getInstance().logOut();
                            AccessToken.setCurrentAccessToken(null)
                        }

                        SessionManager(mAct).LogoutUser()
                        val intent=Intent(mAct,LoginActivity::class.java)
                        // Started from the host activity, as the reply may come after the user
                        // left this tab.
                        mAct?.startActivity(intent)
                        mAct?.finish()
                    }
                }

            }

            override fun onFailure(call: Call<Updatesetting_RAte_modal>, t: Throwable) {

                // Only a generic toast is shown on failure; the fields keep their earlier values.
                Toast.makeText(MyApplication.instance, " error", Toast.LENGTH_SHORT).show()
            }
        })

    }


    /**
     * Hides the soft keyboard for whichever view in the host has focus, and does nothing when no
     * view has focus.
     */
    fun hideKeyboard() {
        val view = mAct?.getCurrentFocus()
        if (view != null) {
            val imm = MyApplication.instance?.getSystemService( Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
        }
    }



    /**
     * Tries the store app's market scheme first. If no app can handle it, the
     * ActivityNotFoundException is caught and the same listing is opened as a web page.
     */
    private fun launchMarket() {
        val uri = Uri.parse("market://details?id=" + "com.example.receiptcatcherevo")
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.receiptcatcherevo")
                )
            )
        }

    }


}
