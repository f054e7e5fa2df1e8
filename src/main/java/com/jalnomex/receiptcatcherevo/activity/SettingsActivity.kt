/*
 * Shows and edits the app's receipt and profile settings, reading each value from the shared
 * session preferences and writing changes straight back. onCreate inflates the data-bound layout
 * and binds the activity as its model so the layout can call onClick and the on*Changed handlers.
 * It then fills the views through setInitialData and attaches the switch listeners. onRestart
 * repeats setInitialData so values changed on the inside pages appear on return. The currency
 * symbol is the only setting sent to the server: onSymbolChanged posts it through currencySymbol
 * and stores it locally only when the reply carries status 1 and dataflow 1.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.os.Bundle
import android.util.Log
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.databinding.ActivitySettingsBinding
import com.jalnomex.receiptcatcherevo.modal.BaseModel

import java.io.IOException
import java.util.Currency
import java.util.Locale
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; every view access goes through safe calls, so a missing binding
     * silently skips updates.
     */
    private var binding: ActivitySettingsBinding? = null

    var btn1: Button? = null
    var btn2: Button? = null
    var spinner1: Spinner? = null
    var spinner2: Spinner? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        // The layout's model variable is this activity, which lets layout expressions route clicks
        // and text changes to the public handlers below.
        binding?.model = this
        binding?.backBtn?.setOnClickListener {
            onBackPressed()
        }
        // Runs before the switch listeners exist, so restoring the stored states here cannot fire
        // them.
        setInitialData()

        // Each toggle is persisted at once; there is no separate save step.
        binding?.switchTax?.setOnCheckedChangeListener { buttonView, isChecked ->
            MyApplication.getInstance().sessionManager.setPreferencesBoolean(SessionKeys.SWITCH_TAX, isChecked)
            Log.e("fdf", "" + isChecked)
        }

        binding?.switchTip?.setOnCheckedChangeListener { buttonView, isChecked ->
            MyApplication.getInstance().sessionManager.setPreferencesBoolean(SessionKeys.SWITCH_TIP, isChecked)
        }

        binding?.switchNotes?.setOnCheckedChangeListener { buttonView, isChecked ->
            MyApplication.getInstance().sessionManager.setPreferencesBoolean(SessionKeys.SWITCH_NOTES, isChecked)
        }

        binding?.llAck?.setOnClickListener {
            startActivity(Intent(this, AcknowledgementActivity::class.java))
        }
    }

    /**
     * Every row opens the same SettingsInsidePageActivity, and the "status" extra (0 to 5) tells
     * it which setting to edit: paper size, image quality, layout, columns, sort order or symbol
     * position. Ids outside these six start nothing.
     */
    fun onClick(view: View) {
        if (view.id == R.id.llPaperSize){
            startActivity(Intent(applicationContext, SettingsInsidePageActivity::class.java).putExtra("status", 0))
        }
        if (view.id == R.id.llImageQuality){
            startActivity(Intent(applicationContext, SettingsInsidePageActivity::class.java).putExtra("status", 1))
        }
        if (view.id == R.id.llReceiptLayout){
            startActivity(Intent(applicationContext, SettingsInsidePageActivity::class.java).putExtra("status", 2))
        }
        if (view.id == R.id.llReceiptColoms){
            startActivity(Intent(applicationContext, SettingsInsidePageActivity::class.java).putExtra("status", 3))
        }
        if (view.id == R.id.llSortBy){
            startActivity(Intent(applicationContext, SettingsInsidePageActivity::class.java).putExtra("status", 4))
        }
        if (view.id == R.id.llSymbol){
            startActivity(Intent(applicationContext, SettingsInsidePageActivity::class.java).putExtra("status", 5))
        }
    }

    fun setInitialData() {
        // The stored page size is trimmed of surrounding whitespace before display; the other
        // values are shown as stored.
        binding?.pageSizeValue?.setText(MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.PAGE_SIZE_VALUE).trim().toString())
        binding?.columNum?.setText(MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COLOUM))
        binding?.sortBy?.setText(MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.RECEIPT_ORDER_VALUE))
        binding?.receiptOrientation?.setText(MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.ORIENTATION_VALUE))
        binding?.symbolPos?.setText(MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION_VALUE))

        binding?.name?.setText(MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.NAME))
        binding?.contact?.setText(MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CONTACT))
        binding?.company?.setText(MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COMPANY_NAME))

        val value = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)

        val timeZone: TimeZone = TimeZone.getDefault()
        val tz: String = timeZone.getID()

        // Utility.countryCodeValue is shared state: when the device's zone ID is a key of the map,
        // its code replaces the value; otherwise the previous value stays.
        if (Utility.timeZoneCountryCodes.containsKey(tz)) {
            Utility.countryCodeValue = Utility.timeZoneCountryCodes[tz]!!
        }

        // The locale has an empty language and only a country, which is all Currency.getInstance
        // needs to find that country's currency.
        val locale: Locale = Locale("", Utility.countryCodeValue)

        // "$" is used when the country is unknown ("", a zone not in timeZoneCountryCodes) or has no currency.
        val currencySymbol: String = if ("" != "") "" else if (Utility.countryCodeValue.isNotEmpty() && Currency.getInstance(locale) != null) Currency.getInstance(locale).symbol else "$"

        // The stored symbol is only shown when it differs from the local currency's default symbol
        if (value.equals(currencySymbol)) {
            // For example, if the local symbol resolves to "$" and "$" is stored, the field is
            // left blank; a stored "€" would be shown as "€".
            binding?.cSymbol?.setText("")
        } else {
            binding?.cSymbol?.setText(value)
        }


        // Switch states are restored last, each from its own boolean preference.
        val tax = MyApplication.getInstance().sessionManager.getPreferencesBoolean(SessionKeys.SWITCH_TAX)
        binding?.switchTax?.isChecked = tax

        val tipp = MyApplication.getInstance().sessionManager.getPreferencesBoolean(SessionKeys.SWITCH_TIP)
        binding?.switchTip?.isChecked = tipp

        val notes = MyApplication.getInstance().sessionManager.getPreferencesBoolean(SessionKeys.SWITCH_NOTES)
        binding?.switchNotes?.isChecked = notes
    }

    /**
     * Called from the layout on text changes and saves the whole current text each time.
     */
    fun onNameChanged(s: CharSequence) {
        MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.NAME, s.toString())
    }

    fun onContactChanged(s: CharSequence) {
        MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.CONTACT, s.toString())
    }

    fun onCompanyChanged(s: CharSequence) {
        MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.COMPANY_NAME, s.toString())
    }

    /**
     * Each change starts a new request and a new observer tied to this activity's lifecycle. The
     * value saved is the text captured when that request was made. A null reply or any other
     * status leaves the stored symbol unchanged.
     */
    fun onSymbolChanged(s: CharSequence) {
        currencySymbol(s.toString())?.observe(this, Observer { model ->
            if (model != null && model.status == 1) {
                if (model.dataflow == 1) {
                    MyApplication.getInstance().sessionManager.setPreferences(SessionKeys.CURRENCY_SYMBOL, s.toString())
                    Log.e("sucesss", "true")
                }
            }
        })
    }

    override fun onRestart() {
        super.onRestart()
        setInitialData()
    }

    /**
     * Builds a form body with user_currency and user_id, then sends it asynchronously. It returns
     * a LiveData that stays empty until the callback sets a BaseModel or null.
     */
    fun currencySymbol(symbol: String): MutableLiveData<BaseModel?>? {
        val settingsResponse: MutableLiveData<BaseModel?> = MutableLiveData()

        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        val requestBody = ApiClient.createbuilder(
            arrayOf<String>("user_currency", "user_id"),
            arrayOf<String>(symbol, SessionManager(this).getPreferences(SessionKeys.USER_ID))
        ).build()

        // Retrofit's Android callbacks run on the main thread, which is why value can be set
        // directly instead of posted.
        apiInterface.changeSettings(requestBody).enqueue(object : Callback<BaseModel> {
            override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                try {
                    // A response without a body, such as an error status, yields null, which the
                    // observer treats as no change.
                    val tempResponse: BaseModel? = response.body()
                    if (tempResponse != null) {
                        settingsResponse.value = tempResponse
                    } else {
                        settingsResponse.value = null
                    }
                } catch (e: IOException) {
                    settingsResponse.value = null
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<BaseModel?>, t: Throwable) {
                // A network or conversion failure also yields null, so callers never need to tell
                // failure apart from an empty reply.
                settingsResponse.value = null
            }
        })
        // Returned before the request completes; callers must observe it rather than read value.
        return settingsResponse
    }


}
