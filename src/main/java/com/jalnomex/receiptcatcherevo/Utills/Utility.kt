/*
 * Collects app-wide helpers in one Kotlin object: a support email carrying a diagnostics report,
 * currency and country lookups, in-place downscaling and rotation of photo files, and small UI
 * helpers for permissions, tooltips, the keyboard and optional form fields. The email and currency
 * paths share countryCodeValue, filled from the device time zone through timeZoneCountryCodes. In
 * sendEmail, the device country is read before setLocale runs. setLocale then changes the process
 * default locale, which later display names and currency symbols depend on. Most helpers read
 * settings through MyApplication.getInstance().sessionManager, so the application object must
 * exist before they are called.
 */
package com.jalnomex.receiptcatcherevo.Utills

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Currency
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import kotlin.jvm.JvmStatic

/**
 * Being an object, every field below is a single process-wide instance, and the mutable ones, such
 * as countryCodeValue and timezoneToCountry, are shared by all callers with no locking.
 */
object Utility {
    var imageDelete: Boolean = false

    /**
     * Returns a new formatter on each call, so callers never share one SimpleDateFormat and its
     * mutable parsing state. Locale.US keeps the short month names in English even after setLocale
     * changes the default locale. The pattern gives a two-digit day, a three-letter month and a
     * four-digit year separated by spaces.
     */
    fun getUserDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("dd MMM yyyy", Locale.US)
    }

    /**
     * Also a fresh Locale.US instance per call; the dash-separated year-month-day pattern sorts
     * the same way as text and as dates.
     */
    fun getDevelopmentDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }

    // Property forms of the two functions above, a new instance on each read.
    @get:JvmName("userDateFormat") val userDateFormat: SimpleDateFormat get() = getUserDateFormat()
    @get:JvmName("developmentDateFormat") val developmentDateFormat: SimpleDateFormat get() = getDevelopmentDateFormat()

     /**
      * Fixed tag strings, one per tab; tagTab1 is a var and can be reassigned, while the other
      * three cannot.
      */
     var tagTab1 = "Camera_frament"
     val tagTab2 = "View_recepit_fragment"
     val tagTab3 = "Export_fragment"
     val tagTab4 = "About_fragment"
    /**
     * Shared across calls and written by sendEmail and currencySymbol. It keeps the last matched country
     * until another listed time zone replaces it.
     */
    var countryCodeValue = ""

    /**
     * Builds a support email whose body is a diagnostics block and hands it to a chooser. Values
     * come from session preferences (company, currency symbol, name, contact, symbol position),
     * from device state (language, calendar, build, time zone) and from two country lookups. The
     * country travels by two routes: getDeviceCountryCode feeds setLocale, while the Region lines
     * come from the time zone through timeZoneCountryCodes.
     */
    fun sendEmail(context: Context) {
        mapTimezonesToCountries()
        val companyName = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.COMPANY_NAME)
        // Declared as a var so that a null or empty saved symbol can be replaced by the fallback
        // further down.
        var currerncySymbol = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)
        val userName = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.NAME)
        val userPhone = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CONTACT)
        val symbolpositionoverride = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION)
        // Read before setLocale runs below, so it describes the default locale as it stood when
        // the method was entered.
        val language = Locale.getDefault().displayLanguage
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            TODO("VERSION.SDK_INT < O")
        }
        val calendar = Calendar.getInstance()
        // calendarType gives a lower-case identifier, for example "gregory" for a Gregorian
        // calendar, which capitalize turns into "Gregory".
        val calType = "${calendar.calendarType}".capitalize()
        val intent = Intent(Intent.ACTION_SENDTO)
        val emails = arrayOf("support@mail.example")
        intent.data = Uri.parse("mailto:") // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, emails)
        intent.putExtra(Intent.EXTRA_SUBJECT, "Receipt Catcher Support")
        val deviceInformation = Build.MANUFACTURER + " " + android.os.Build.MODEL
        // getDeviceCountryCode yields a lower-case two-letter code or ""; upper-casing it suits
        // the Locale built next, so "us" becomes "US".
        val countryCode = getDeviceCountryCode(context).toUpperCase()

        // This side effect outlasts the email. The JVM default locale and this context's resource
        // configuration become English with that country, and they stay that way after the method
        // returns. An empty country gives plain English with no region.
        setLocale(Locale("en", countryCode), context)

        // LocalDateTime.toString gives the ISO form: the date, a T, then hours and minutes, and
        // seconds when they are non-zero. The substrings below therefore take the date from
        // characters 0 to 9 and HH:mm from 11 to 15, joined by a space.
        val currentDateTime: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime.now().toString()
        }else{
            Calendar.getInstance().time.toString()
        }
        val currentdate= currentDateTime.substring(0,10)
        val currentTime = "$currentdate ${currentDateTime.substring(11,16)}"

        // TimeZone.getDefault().id is an ID such as "Europe/Paris", which timeZoneCountryCodes
        // turns into "FR".
        val deviceDefaultTimeZone = TimeZone.getDefault().id
        // The lookup is by exact time zone ID. A zone not listed in timeZoneCountryCodes leaves countryCodeValue
        // at whatever an earlier call set, or "".
        if (timeZoneCountryCodes.containsKey(deviceDefaultTimeZone)) {
            countryCodeValue = timeZoneCountryCodes[deviceDefaultTimeZone].toString()
        }
        // A Locale built from only a country; with countryCodeValue "" it has no country and
        // displayCountry is "". Because setLocale has already run, the name comes out in English,
        // so "FR" gives "France".
        val region = Locale("", countryCodeValue)
        val displayCountry = region.displayCountry
        // A symbol saved in preferences always wins; only a null or empty one falls back to the
        // currency of the time-zone country.
        if (currerncySymbol.isNullOrEmpty()) {
            // "$" is used when the country is unknown ("", a zone not in timeZoneCountryCodes) or has no
            // currency, such as AQ in timeZoneCountryCodes.
            if (countryCodeValue.isNotEmpty() && Currency.getInstance(region) != null) {
                // Currency.symbol is localized for the default locale that setLocale just set, so
                // the text shown for one currency can differ with the device country.
                currerncySymbol = Currency.getInstance(region).symbol
            } else {
                currerncySymbol = "$"
            }
        }

        // Android release followed by the name of the matching version code
        val androidVersion = StringBuilder()
        androidVersion.append(Build.VERSION.RELEASE)
        // Reads every public field of Build.VERSION_CODES by reflection; the fields are static
        // ints, so getInt ignores the Object() passed as receiver. Each field whose value equals
        // SDK_INT appends " : NAME", so codes sharing a value add more than one name. For example,
        // release "10" with SDK_INT 29 gives "10 : Q".
        Build.VERSION_CODES::class.java.fields.forEach { field ->
            try {
                val fieldName = field.name
                val fieldValue = field.getInt(Object())
                if (fieldValue == Build.VERSION.SDK_INT) {
                    androidVersion.append(" : "); androidVersion.append(fieldName)
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }

        // The body is a fixed list of labelled lines. The RC Version line and the two trailing
        // flags are literal text, and the other values are interpolated as they are. A preference
        // read that returns null therefore prints as "null" in the report.
        intent.putExtra(Intent.EXTRA_TEXT, "Diagnostics:\n" +
                "- - - - - - - - - - - - - - - - - - - -\n" +
                "\nSystem Platform: Android\n" +
                "Region Code: $countryCodeValue\n" +
                "Region: $displayCountry\n" +
                "Current Time: $currentTime\n" +
                "Calendar Type: $calType\n" +
                "Language : $language\n" +
                "Device: $deviceInformation\n" +
                "Android Version: $androidVersion\n" +
                "RC Version: 1.4\n" +
                "symbolPositionOverride = $symbolpositionoverride\n" +
                "userCompany = $companyName\n" +
                "userCurrencySymbol = $currerncySymbol\n" +
                "userName = $userName\n" +
                "userPhone = $userPhone\n" +
                "wereDefaultsSet = 1;\n" +
                "xmlFeed = 1;")
        intent.putExtra(Intent.EXTRA_CC, "")
        // createChooser makes the user pick an app each time; if starting it throws
        // ActivityNotFoundException, only a short toast is shown and nothing is sent.
        try {
            context.startActivity(Intent.createChooser(intent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses the same fallback as sendEmail, without the email or the locale change: the saved
     * symbol first, then the currency of the time-zone country, else "$". Example: with no saved
     * symbol and zone "Asia/Tokyo", the country is "JP" and the yen's symbol is returned. The
     * symbol text follows whatever default locale is current, so it can differ depending on
     * whether sendEmail has already called setLocale.
     */
    fun currencySymbol(context: Context): String {
        var currerncySymbol = MyApplication.getInstance().sessionManager.getPreferences(SessionKeys.CURRENCY_SYMBOL)

        val deviceDefaultTimeZone = TimeZone.getDefault().id
        // An unlisted zone leaves countryCodeValue as it was, which may be a value an earlier
        // sendEmail or currencySymbol call stored.
        if (timeZoneCountryCodes.containsKey(deviceDefaultTimeZone)) {
            countryCodeValue = timeZoneCountryCodes[deviceDefaultTimeZone].toString()

        }
        val region = Locale("", countryCodeValue)
        region.displayCountry
        if (currerncySymbol.isNullOrEmpty()) {
            if (countryCodeValue.isNotEmpty() && Currency.getInstance(region) != null) {
                currerncySymbol = Currency.getInstance(region).symbol
            } else {
                currerncySymbol = "$"
            }
        }

        return currerncySymbol

    }

    /**
     * Rewrites a large image file in place. Files under 1024 KB are returned untouched. Others are
     * decoded at a reduced sample size, scaled to fit within 1920 wide by 1260 high keeping the
     * aspect ratio, rotated by their EXIF orientation and saved back over the same path as JPEG at
     * quality 100. The return value is always the input path, so callers cannot tell from it
     * whether the file changed.
     */
    fun compressImage(fath: String): String {


        var bm: Bitmap? = null
        var scaledBitmap: Bitmap? = null

        var actualHeight: Int
        var actualWidth: Int
        val maxHeight = 1260f
        val maxWidth = 1920f
        var imgRatio: Float
        var maxRatio: Float

        // This first pass reads only the bounds: with inJustDecodeBounds set, no pixels are
        // decoded, and outWidth and outHeight receive the full image size.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        bm = BitmapFactory.decodeFile(fath, options)
        actualHeight = options.outHeight
        actualWidth = options.outWidth


        // File.length is in bytes and is divided down to KB. A 921600-byte file gives 900 and
        // returns early. A missing file has length 0, so it returns early too.
        var length: Long = File(fath).length()
        length /= 1024
        Log.e("length1", length.toString() + "")
        if (length < 1024) {
            return fath

        }

        // Example: a 4000x3000 photo has imgRatio 1.333, below maxRatio 1920/1260 ≈ 1.524, so the
        // first branch scales by 1260/3000 = 0.42 to 1680x1260. A 4000x2000 photo (ratio 2.0)
        // takes the second branch, where 1920/4000 = 0.48 gives 1920x960.
        imgRatio = actualWidth.toFloat() / actualHeight.toFloat()
        maxRatio = maxWidth / maxHeight

        // Images within both limits keep their size, so only the EXIF rotation and the re-encoding
        // below change them.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight
                actualWidth = (imgRatio * actualWidth).toInt()
                actualHeight = maxHeight.toInt()
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth
                actualHeight = (imgRatio * actualHeight).toInt()
                actualWidth = maxWidth.toInt()
            } else {
                // Only an exact ratio match reaches this branch, and it lands precisely on
                // 1920x1260.
                actualHeight = maxHeight.toInt()
                actualWidth = maxWidth.toInt()

            }
        }
        // options still holds the full size from the bounds pass, so the ratio is measured against
        // the original frame. For the 4000x3000 example this gives 2, so the decoder produces
        // about 2000x1500 instead of the full frame, cutting memory before the exact scaling
        // below.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight)
        options.inJustDecodeBounds = false
        options.inPurgeable = true
        options.inInputShareable = true
        // A 16 KB scratch buffer handed to the decoder for this decode.
        options.inTempStorage = ByteArray(16 * 1024)

        try {
            bm = BitmapFactory.decodeFile(fath, options)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()

        }
        try {
            // The target bitmap has the exact final size at four bytes per pixel in ARGB_8888, so
            // 1680x1260 takes about 8.5 MB.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
        }

        // ratioX and ratioY map the size reported in options onto the target size, and both pivot
        // on the target's centre. bm is drawn with its own centre on that pivot, so when options
        // matches bm's size the scaled image exactly fills the target.
        val ratioX = actualWidth / options.outWidth.toFloat()
        val ratioY = actualHeight / options.outHeight.toFloat()
        val middleX = actualWidth / 2.0f
        val middleY = actualHeight / 2.0f

        val scaleMatrix = Matrix()
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)

        val canvas = Canvas(scaledBitmap!!)
        canvas.setMatrix(scaleMatrix)
        // FILTER_BITMAP_FLAG enables bilinear filtering, so the downscaled image is smoothed
        // rather than sampled pixel by pixel.
        canvas.drawBitmap(bm!!, middleX - bm.width / 2, middleY - bm.height / 2, Paint(Paint.FILTER_BITMAP_FLAG))

        var exif: ExifInterface? = null
        try {
            // The orientation is read from the file on disk, which still holds the original image
            // at this point; it is overwritten only after this block.
            exif = ExifInterface(fath)

            val orientation = exif!!.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            Log.d("EXIF", "Exif: $orientation")
            val matrix = Matrix()
            // In the EXIF standard, 6, 3 and 8 mark frames that must be turned 90, 180 and 270
            // degrees clockwise to appear upright. Any other value, including the default 0 for a
            // missing tag, leaves the matrix at identity.
            if (orientation == 6) {
                matrix.postRotate(90f)
                Log.d("EXIF", "Exif: $orientation")
            } else if (orientation == 3) {
                matrix.postRotate(180f)
                Log.d("EXIF", "Exif: $orientation")
            } else if (orientation == 8) {
                matrix.postRotate(270f)
                Log.d("EXIF", "Exif: $orientation")
            }
            // Applies the rotation with filtering; for 90 or 270 degrees, width and height swap,
            // so a 1680x1260 bitmap becomes 1260x1680.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap!!, 0, 0, scaledBitmap!!.width, scaledBitmap!!.height, matrix,
                    true)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val out: FileOutputStream?
        val filename = fath
        // The output path is the input path, so the original file is replaced by the scaled JPEG.
        val file = File(filename)
        try {
            out = FileOutputStream(file)

            //write the compressed bitmap at the destination specified by filename.
            scaledBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, out)


        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        return filename

    }

    /**
     * Divides the bounds-pass size by the requested size on each axis, rounds both ratios and
     * keeps the smaller one. The result stays 1 when the image already fits. Example: 4000x3000
     * against 1680x1260 gives round(2.381) = 2 on both axes, so 2. For 3000x2000 against
     * 1890x1260, Math.round lifts 1.587 to 2 on both axes.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options,
                                      reqWidth: Int,
                                      reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        return inSampleSize
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false. It uses the application context, so no Activity is needed.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Maps time zone IDs to two-letter ISO country codes, with many zones sharing one country, as
     * with RU, US or CA. sendEmail and currencySymbol look up the exact ID that
     * TimeZone.getDefault reports, so an ID not listed here, including another spelling of a
     * listed zone, finds nothing. Antarctic zones map to AQ, which has no currency, so those
     * devices fall back to "$". The map is immutable and built once when the object initializes.
     */
    val timeZoneCountryCodes = mapOf(
            "Asia/Kabul" to "AF",
            "Europe/Tirane" to "AL",
            "Africa/Algiers" to "DZ",
            "Pacific/Pago_Pago" to "AS",
            "Europe/Andorra" to "AD",
            "Africa/Luanda" to "AO",
            "America/Anguilla" to "AI",
            "Antarctica/Casey" to "AQ",
            "Antarctica/Davis" to "AQ",
            "Antarctica/DumontDUrville" to "AQ",
            "Antarctica/Mawson" to "AQ",
            "Antarctica/McMurdo" to "AQ",
            "Antarctica/Palmer" to "AQ",
            "Antarctica/Rothera" to "AQ",
            "Antarctica/Syowa" to "AQ",
            "Antarctica/Troll" to "AQ",
            "Antarctica/Vostok" to "AQ",
            "America/Antigua" to "AG",
            "America/Argentina/Buenos_Aires" to "AR",
            "America/Argentina/Catamarca" to "AR",
            "America/Argentina/Cordoba" to "AR",
            "America/Argentina/Jujuy" to "AR",
            "America/Argentina/La_Rioja" to "AR",
            "America/Argentina/Mendoza" to "AR",
            "America/Argentina/Rio_Gallegos" to "AR",
            "America/Argentina/Salta" to "AR",
            "America/Argentina/San_Juan" to "AR",
            "America/Argentina/San_Luis" to "AR",
            "America/Argentina/Tucuman" to "AR",
            "America/Argentina/Ushuaia" to "AR",
            "Asia/Yerevan" to "AM",
            "America/Aruba" to "AW",
            "Antarctica/Macquarie" to "AU",
            "Australia/Adelaide" to "AU",
            "Australia/Brisbane" to "AU",
            "Australia/Broken_Hill" to "AU",
            "Australia/Currie" to "AU",
            "Australia/Darwin" to "AU",
            "Australia/Eucla" to "AU",
            "Australia/Hobart" to "AU",
            "Australia/Lindeman" to "AU",
            "Australia/Lord_Howe" to "AU",
            "Australia/Melbourne" to "AU",
            "Australia/Perth" to "AU",
            "Australia/Sydney" to "AU",
            "Europe/Vienna" to "AT",
            "Asia/Baku" to "AZ",
            "America/Nassau" to "BS",
            "Asia/Bahrain" to "BH",
            "Asia/Dhaka" to "BD",
            "America/Barbados" to "BB",
            "Europe/Minsk" to "BY",
            "Europe/Brussels" to "BE",
            "America/Belize" to "BZ",
            "Africa/Porto-Novo" to "BJ",
            "Atlantic/Bermuda" to "BM",
            "Asia/Thimphu" to "BT",
            "America/La_Paz" to "BO",
            "America/Kralendijk" to "BQ",
            "Europe/Sarajevo" to "BA",
            "Africa/Gaborone" to "BW",
            "America/Araguaina" to "BR",
            "America/Bahia" to "BR",
            "America/Belem" to "BR",
            "America/Boa_Vista" to "BR",
            "America/Campo_Grande" to "BR",
            "America/Cuiaba" to "BR",
            "America/Eirunepe" to "BR",
            "America/Fortaleza" to "BR",
            "America/Maceio" to "BR",
            "America/Manaus" to "BR",
            "America/Noronha" to "BR",
            "America/Porto_Velho" to "BR",
            "America/Recife" to "BR",
            "America/Rio_Branco" to "BR",
            "America/Santarem" to "BR",
            "America/Sao_Paulo" to "BR",
            "Indian/Chagos" to "IO",
            "Asia/Brunei" to "BN",
            "Europe/Sofia" to "BG",
            "Africa/Ouagadougou" to "BF",
            "Africa/Bujumbura" to "BI",
            "Asia/Phnom_Penh" to "KH",
            "Africa/Douala" to "CM",
            "America/Atikokan" to "CA",
            "America/Blanc-Sablon" to "CA",
            "America/Cambridge_Bay" to "CA",
            "America/Creston" to "CA",
            "America/Dawson" to "CA",
            "America/Dawson_Creek" to "CA",
            "America/Edmonton" to "CA",
            "America/Fort_Nelson" to "CA",
            "America/Glace_Bay" to "CA",
            "America/Goose_Bay" to "CA",
            "America/Halifax" to "CA",
            "America/Inuvik" to "CA",
            "America/Iqaluit" to "CA",
            "America/Moncton" to "CA",
            "America/Nipigon" to "CA",
            "America/Pangnirtung" to "CA",
            "America/Rainy_River" to "CA",
            "America/Rankin_Inlet" to "CA",
            "America/Regina" to "CA",
            "America/Resolute" to "CA",
            "America/St_Johns" to "CA",
            "America/Swift_Current" to "CA",
            "America/Thunder_Bay" to "CA",
            "America/Toronto" to "CA",
            "America/Vancouver" to "CA",
            "America/Whitehorse" to "CA",
            "America/Winnipeg" to "CA",
            "America/Yellowknife" to "CA",
            "Atlantic/Cape_Verde" to "CV",
            "America/Cayman" to "KY",
            "Africa/Bangui" to "CF",
            "Africa/Ndjamena" to "TD",
            "America/Punta_Arenas" to "CL",
            "America/Santiago" to "CL",
            "Pacific/Easter" to "CL",
            "Asia/Shanghai" to "CN",
            "Asia/Urumqi" to "CN",
            "Indian/Christmas" to "CX",
            "Indian/Cocos" to "CC",
            "America/Bogota" to "CO",
            "Indian/Comoro" to "KM",
            "Africa/Brazzaville" to "CG",
            "Africa/Kinshasa" to "CD",
            "Africa/Lubumbashi" to "CD",
            "Pacific/Rarotonga" to "CK",
            "America/Costa_Rica" to "CR",
            "Europe/Zagreb" to "HR",
            "America/Havana" to "CU",
            "America/Curacao" to "CW",
            "Asia/Famagusta" to "CY",
            "Asia/Nicosia" to "CY",
            "Europe/Prague" to "CZ",
            "Africa/Abidjan" to "CI",
            "Europe/Copenhagen" to "DK",
            "Africa/Djibouti" to "DJ",
            "America/Dominica" to "DM",
            "America/Santo_Domingo" to "DO",
            "America/Guayaquil" to "EC",
            "Pacific/Galapagos" to "EC",
            "Africa/Cairo" to "EG",
            "America/El_Salvador" to "SV",
            "Africa/Malabo" to "GQ",
            "Africa/Asmara" to "ER",
            "Europe/Tallinn" to "EE",
            "Africa/Addis_Ababa" to "ET",
            "Atlantic/Stanley" to "FK",
            "Atlantic/Faroe" to "FO",
            "Pacific/Fiji" to "FJ",
            "Europe/Helsinki" to "FI",
            "Europe/Paris" to "FR",
            "America/Cayenne" to "GF",
            "Pacific/Gambier" to "PF",
            "Pacific/Marquesas" to "PF",
            "Pacific/Tahiti" to "PF",
            "Indian/Kerguelen" to "TF",
            "Africa/Libreville" to "GA",
            "Africa/Banjul" to "GM",
            "Asia/Tbilisi" to "GE",
            "Europe/Berlin" to "DE",
            "Europe/Busingen" to "DE",
            "Africa/Accra" to "GH",
            "Europe/Gibraltar" to "GI",
            "Europe/Athens" to "GR",
            "America/Danmarkshavn" to "GL",
            "America/Nuuk" to "GL",
            "America/Scoresbysund" to "GL",
            "America/Thule" to "GL",
            "America/Grenada" to "GD",
            "America/Guadeloupe" to "GP",
            "Pacific/Guam" to "GU",
            "America/Guatemala" to "GT",
            "Europe/Guernsey" to "GG",
            "Africa/Conakry" to "GN",
            "Africa/Bissau" to "GW",
            "America/Guyana" to "GY",
            "America/Port-au-Prince" to "HT",
            "Europe/Vatican" to "VA",
            "America/Tegucigalpa" to "HN",
            "Asia/Hong_Kong" to "HK",
            "Europe/Budapest" to "HU",
            "Atlantic/Reykjavik" to "IS",
            "Asia/Kolkata" to "IN",
            "Asia/Jakarta" to "ID",
            "Asia/Jayapura" to "ID",
            "Asia/Makassar" to "ID",
            "Asia/Pontianak" to "ID",
            "Asia/Tehran" to "IR",
            "Asia/Baghdad" to "IQ",
            "Europe/Dublin" to "IE",
            "Europe/Isle_of_Man" to "IM",
            "Asia/Jerusalem" to "IL",
            "Europe/Rome" to "IT",
            "America/Jamaica" to "JM",
            "Asia/Tokyo" to "JP",
            "Europe/Jersey" to "JE",
            "Asia/Amman" to "JO",
            "Asia/Almaty" to "KZ",
            "Asia/Aqtau" to "KZ",
            "Asia/Aqtobe" to "KZ",
            "Asia/Atyrau" to "KZ",
            "Asia/Oral" to "KZ",
            "Asia/Qostanay" to "KZ",
            "Asia/Qyzylorda" to "KZ",
            "Africa/Nairobi" to "KE",
            "Pacific/Enderbury" to "KI",
            "Pacific/Kiritimati" to "KI",
            "Pacific/Tarawa" to "KI",
            "Asia/Pyongyang" to "KP",
            "Asia/Seoul" to "KR",
            "Asia/Kuwait" to "KW",
            "Asia/Bishkek" to "KG",
            "Asia/Vientiane" to "LA",
            "Europe/Riga" to "LV",
            "Asia/Beirut" to "LB",
            "Africa/Maseru" to "LS",
            "Africa/Monrovia" to "LR",
            "Africa/Tripoli" to "LY",
            "Europe/Vaduz" to "LI",
            "Europe/Vilnius" to "LT",
            "Europe/Luxembourg" to "LU",
            "Asia/Macau" to "MO",
            "Europe/Skopje" to "MK",
            "Indian/Antananarivo" to "MG",
            "Africa/Blantyre" to "MW",
            "Asia/Kuala_Lumpur" to "MY",
            "Asia/Kuching" to "MY",
            "Indian/Maldives" to "MV",
            "Africa/Bamako" to "ML",
            "Europe/Malta" to "MT",
            "Pacific/Kwajalein" to "MH",
            "Pacific/Majuro" to "MH",
            "America/Martinique" to "MQ",
            "Africa/Nouakchott" to "MR",
            "Indian/Mauritius" to "MU",
            "Indian/Mayotte" to "YT",
            "America/Bahia_Banderas" to "MX",
            "America/Cancun" to "MX",
            "America/Chihuahua" to "MX",
            "America/Hermosillo" to "MX",
            "America/Matamoros" to "MX",
            "America/Mazatlan" to "MX",
            "America/Merida" to "MX",
            "America/Mexico_City" to "MX",
            "America/Monterrey" to "MX",
            "America/Ojinaga" to "MX",
            "America/Tijuana" to "MX",
            "Pacific/Chuuk" to "FM",
            "Pacific/Kosrae" to "FM",
            "Pacific/Pohnpei" to "FM",
            "Europe/Chisinau" to "MD",
            "Europe/Monaco" to "MC",
            "Asia/Choibalsan" to "MN",
            "Asia/Hovd" to "MN",
            "Asia/Ulaanbaatar" to "MN",
            "Europe/Podgorica" to "ME",
            "America/Montserrat" to "MS",
            "Africa/Casablanca" to "MA",
            "Africa/Maputo" to "MZ",
            "Asia/Yangon" to "MM",
            "Africa/Windhoek" to "NA",
            "Pacific/Nauru" to "NR",
            "Asia/Kathmandu" to "NP",
            "Europe/Amsterdam" to "NL",
            "Pacific/Noumea" to "NC",
            "Pacific/Auckland" to "NZ",
            "Pacific/Chatham" to "NZ",
            "America/Managua" to "NI",
            "Africa/Niamey" to "NE",
            "Africa/Lagos" to "NG",
            "Pacific/Niue" to "NU",
            "Pacific/Norfolk" to "NF",
            "Pacific/Saipan" to "MP",
            "Europe/Oslo" to "NO",
            "Asia/Muscat" to "OM",
            "Asia/Karachi" to "PK",
            "Pacific/Palau" to "PW",
            "Asia/Gaza" to "PS",
            "Asia/Hebron" to "PS",
            "America/Panama" to "PA",
            "Pacific/Bougainville" to "PG",
            "Pacific/Port_Moresby" to "PG",
            "America/Asuncion" to "PY",
            "America/Lima" to "PE",
            "Asia/Manila" to "PH",
            "Pacific/Pitcairn" to "PN",
            "Europe/Warsaw" to "PL",
            "Atlantic/Azores" to "PT",
            "Atlantic/Madeira" to "PT",
            "Europe/Lisbon" to "PT",
            "America/Puerto_Rico" to "PR",
            "Asia/Qatar" to "QA",
            "Europe/Bucharest" to "RO",
            "Asia/Anadyr" to "RU",
            "Asia/Barnaul" to "RU",
            "Asia/Chita" to "RU",
            "Asia/Irkutsk" to "RU",
            "Asia/Kamchatka" to "RU",
            "Asia/Khandyga" to "RU",
            "Asia/Krasnoyarsk" to "RU",
            "Asia/Magadan" to "RU",
            "Asia/Novokuznetsk" to "RU",
            "Asia/Novosibirsk" to "RU",
            "Asia/Omsk" to "RU",
            "Asia/Sakhalin" to "RU",
            "Asia/Srednekolymsk" to "RU",
            "Asia/Tomsk" to "RU",
            "Asia/Ust-Nera" to "RU",
            "Asia/Vladivostok" to "RU",
            "Asia/Yakutsk" to "RU",
            "Asia/Yekaterinburg" to "RU",
            "Europe/Astrakhan" to "RU",
            "Europe/Kaliningrad" to "RU",
            "Europe/Kirov" to "RU",
            "Europe/Moscow" to "RU",
            "Europe/Samara" to "RU",
            "Europe/Saratov" to "RU",
            "Europe/Ulyanovsk" to "RU",
            "Europe/Volgograd" to "RU",
            "Africa/Kigali" to "RW",
            "Indian/Reunion" to "RE",
            "America/St_Barthelemy" to "BL",
            "Atlantic/St_Helena" to "SH",
            "America/St_Kitts" to "KN",
            "America/St_Lucia" to "LC",
            "America/Marigot" to "MF",
            "America/Miquelon" to "PM",
            "America/St_Vincent" to "VC",
            "Pacific/Apia" to "WS",
            "Europe/San_Marino" to "SM",
            "Africa/Sao_Tome" to "ST",
            "Asia/Riyadh" to "SA",
            "Africa/Dakar" to "SN",
            "Europe/Belgrade" to "RS",
            "Indian/Mahe" to "SC",
            "Africa/Freetown" to "SL",
            "Asia/Singapore" to "SG",
            "America/Lower_Princes" to "SX",
            "Europe/Bratislava" to "SK",
            "Europe/Ljubljana" to "SI",
            "Pacific/Guadalcanal" to "SB",
            "Africa/Mogadishu" to "SO",
            "Africa/Johannesburg" to "ZA",
            "Atlantic/South_Georgia" to "GS",
            "Africa/Juba" to "SS",
            "Africa/Ceuta" to "ES",
            "Atlantic/Canary" to "ES",
            "Europe/Madrid" to "ES",
            "Asia/Colombo" to "LK",
            "Africa/Khartoum" to "SD",
            "America/Paramaribo" to "SR",
            "Arctic/Longyearbyen" to "SJ",
            "Africa/Mbabane" to "SZ",
            "Europe/Stockholm" to "SE",
            "Europe/Zurich" to "CH",
            "Asia/Damascus" to "SY",
            "Asia/Taipei" to "TW",
            "Asia/Dushanbe" to "TJ",
            "Africa/Dar_es_Salaam" to "TZ",
            "Asia/Bangkok" to "TH",
            "Asia/Dili" to "TL",
            "Africa/Lome" to "TG",
            "Pacific/Fakaofo" to "TK",
            "Pacific/Tongatapu" to "TO",
            "America/Port_of_Spain" to "TT",
            "Africa/Tunis" to "TN",
            "Europe/Istanbul" to "TR",
            "Asia/Ashgabat" to "TM",
            "America/Grand_Turk" to "TC",
            "Pacific/Funafuti" to "TV",
            "Africa/Kampala" to "UG",
            "Europe/Kiev" to "UA",
            "Europe/Simferopol" to "UA",
            "Europe/Uzhgorod" to "UA",
            "Europe/Zaporozhye" to "UA",
            "Asia/Dubai" to "AE",
            "Europe/London" to "GB",
            "America/Adak" to "US",
            "America/Anchorage" to "US",
            "America/Boise" to "US",
            "America/Chicago" to "US",
            "America/Denver" to "US",
            "America/Detroit" to "US",
            "America/Indiana/Indianapolis" to "US",
            "America/Indiana/Knox" to "US",
            "America/Indiana/Marengo" to "US",
            "America/Indiana/Petersburg" to "US",
            "America/Indiana/Tell_City" to "US",
            "America/Indiana/Vevay" to "US",
            "America/Indiana/Vincennes" to "US",
            "America/Indiana/Winamac" to "US",
            "America/Juneau" to "US",
            "America/Kentucky/Louisville" to "US",
            "America/Kentucky/Monticello" to "US",
            "America/Los_Angeles" to "US",
            "America/Menominee" to "US",
            "America/Metlakatla" to "US",
            "America/New_York" to "US",
            "America/Nome" to "US",
            "America/North_Dakota/Beulah" to "US",
            "America/North_Dakota/Center" to "US",
            "America/North_Dakota/New_Salem" to "US",
            "America/Phoenix" to "US",
            "America/Sitka" to "US",
            "America/Yakutat" to "US",
            "Pacific/Honolulu" to "US",
            "Pacific/Midway" to "UM",
            "Pacific/Wake" to "UM",
            "America/Montevideo" to "UY",
            "Asia/Samarkand" to "UZ",
            "Asia/Tashkent" to "UZ",
            "Pacific/Efate" to "VU",
            "America/Caracas" to "VE",
            "Asia/Ho_Chi_Minh" to "VN",
            "America/Tortola" to "VG",
            "America/St_Thomas" to "VI",
            "Pacific/Wallis" to "WF",
            "Africa/El_Aaiun" to "EH",
            "Asia/Aden" to "YE",
            "Africa/Lusaka" to "ZM",
            "Africa/Harare" to "ZW",
            "Europe/Mariehamn" to "AX"

    )

    /**
     * A fixed HTML page for a login form, with external stylesheet and script references, held as
     * a mutable string whose content depends on no input.
     */
    var pdfdata = "\n\n<!DOCTYPE html>\n<html >\n" +
            "<!--[if lt IE 7]>      <html class=\"no-js lt-ie9 lt-ie8 lt-ie7\"> <![endif]-->\n" +
            "<!--[if IE 7]>         <html class=\"no-js lt-ie9 lt-ie8\"> <![endif]-->\n" +
            "<!--[if IE 8]>         <html class=\"no-js lt-ie9\"> <![endif]-->\n" +
            "<!--[if gt IE 8]><!--> <html lang=\"en\" class=\"no-js\"> <!--<![endif]-->\n" +
            "<head>\n" +
            "    <!--link rel=\"shortcut icon\" href=\"https://portal.example:8084/portal/webroot/favicon.ico\"-->\n" +
            "    <link rel=\"shortcut icon\" type=\"image/png\" href=\"https://portal.example:8084/portal/webroot/img/logo_icon/1539924539_Bitmap.png\"/>\n" +
            "    <title>\n       Sample Portal    </title>\n" +
            "    <meta charset=\"utf-8\">\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
            "    <meta name=\"description\" content=\"\">\n" +
            "    <meta name=\"author\" content=\"\">\n\n" +
            "    <!-- Font Awesome CSS -->\n" +
            "    <link rel=\"stylesheet\" href=\"https://portal.example:8084/portal/webroot/vendors/bootstrap/dist/css/bootstrap.min.css\">\n" +
            "    <link rel=\"stylesheet\" href=\"https://portal.example:8084/portal/webroot/vendors/font-awesome/css/font-awesome.min.css\">\n" +
            "    <link rel=\"stylesheet\" href=\"https://portal.example:8084/portal/webroot/vendors/nprogress/nprogress.css\">\n" +
            "    <link rel=\"stylesheet\" href=\"https://portal.example:8084/portal/webroot/vendors/animate.css/animate.min.css\">\n" +
            "    <link rel=\"stylesheet\" href=\"https://portal.example:8084/portal/webroot/css/custom.min.css\">\n" +
            "    <link rel=\"stylesheet\" href=\"https://portal.example:8084/portal/webroot/css/style.css\">\n\n\n" +
            "    <script src=\"https://portal.example:8084/portal/webroot/vendors/jquery/dist/jquery.min.js\"></script>\n" +
            "    <script src=\"https://portal.example:8084/portal/webroot/vendors/bootstrap/dist/js/bootstrap.min.js\"></script>\n" +
            "    <script src=\"https://portal.example:8084/portal/webroot/vendors/fastclick/lib/fastclick.js\"></script>\n" +
            "    <script src=\"https://portal.example:8084/portal/webroot/vendors/nprogress/nprogress.js\"></script>\n" +
            "    <script src=\"https://portal.example:8084/portal/webroot/js/admin/jquery.validate.js\"></script>\n" +
            "    <script src=\"https://portal.example:8084/portal/webroot/js/admin/bootstrapvalidator.min.js\"></script>\n" +
            "    <script src=\"https://portal.example:8084/portal/webroot/js/admin/adminjs.js\"></script>\n" +
            "    <script src=\"https://portal.example:8084/portal/webroot/js/admin/custom.min.js\"></script>\n\n\n" +
            "</head>\n" +
            "<body class=\"login\">\n\n" +
            "    <div>\n" +
            "  <div class=\"login_wrapper\">\n" +
            "    <div class=\"animate form login_form\">\n" +
            "      <section class=\"login_content\">\n" +
            "                <form method=\"post\" accept-charset=\"utf-8\" id=\"login\" action=\"/portal/admin\"><div style=\"display:none;\"><input type=\"hidden\" name=\"_method\" value=\"POST\"/></div>\n" +
            "        <img src=\"https://portal.example:8084/portal/webroot/img/frontImg/logo1.png\">\n" +
            "        <h1>Sample Portal</h1>\n" +
            "        <div class=\"form-group\">\n" +
            "          <input type=\"text\" class=\"form-control\" placeholder=\"Username\"  name=\"username\" value=\"\">\n" +
            "        </div>\n\n" +
            "        <div class=\"form-group\">\n" +
            "          <input type=\"password\" class=\"form-control\" placeholder=\"Password\"  name=\"password\" value=\"\">\n" +
            "        </div>\n" +
            "        <div class=\"form-group\" style=\"margin-right: 239px;\">\n" +
            "                    <input type=\"checkbox\"  name=\"remember\" value=\"1\" />\n" +
            "                    <label for=\"check1\">Remember Me </label>\n\n" +
            "        </div>\n" +
            "        <div>\n\n" +
            "          <button type=\"submit\" class=\"btn btn-success\">Log in</button>\n" +
            "          <a class=\"reset_pass\" href=\"https://portal.example:8084/portal/admin/users/forgotPassword\">Lost your password?</a>\n" +
            "        </div>\n\n" +
            "        <div class=\"clearfix\"></div>\n\n" +
            "        <div class=\"separator\">\n\n" +
            "          <div class=\"clearfix\"></div>\n" +
            "          <br />\n\n" +
            "          <!-- <div>\n" +
            "            <h1><i class=\"fa fa-paw\"></i> Sample Portal</h1>\n" +
            "            <p>\u00a92019 All Rights Reserved. Privacy and Terms</p>\n" +
            "          </div> -->\n" +
            "        </div>\n" +
            "        </form>      </section>\n" +
            "    </div>\n" +
            "  </div>\n" +
            "</div>\n\n\n" +
            "<script id=\"__debug_kit\" data-id=\"8afacba9-7580-45b5-bce7-06122e64d68d\" data-url=\"https://portal.example:8084/portal/\" src=\"/portal/debug_kit/js/toolbar.js?1552556470\"></script></body>\n" +
            "</html>\n\n\n"

    /**
     * Returns ActivityCompat.shouldShowRequestPermissionRationale for the permission. It is true
     * when the user has denied the permission before and an explanation should be shown. It is
     * false both before the first request and once further requests are blocked. Both arguments
     * must be non-null for the !! casts.
     */
    fun getPermissionStatus(activity: Activity?, androidPermissionName: String?): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity!!, androidPermissionName!!)
    }

    /**
     * Shows the permission_dialog layout with msg in its message view. Back and outside taps
     * cannot close the dialog, so the only exits are the no view and the yes view. No just
     * dismisses; yes dismisses and opens this app's details page in system settings, where the
     * permission can be granted by hand.
     */
    fun showPermDialog(msg: String?, context: FragmentActivity) {
        var dialog = Dialog(context, android.R.style.Theme_Dialog)
        val window = dialog.getWindow()
        // The transparent window background and the missing title bar leave only the inflated
        // layout visible, without the theme's frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature has to be called before setContentView, because window features
        // cannot be requested once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.permission_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val yes = dialog.findViewById<TextView>(R.id.yes)
        val no = dialog.findViewById<TextView>(R.id.no)
        val message = dialog.findViewById<TextView>(R.id.message)
        message.setText(msg)
        no.setOnClickListener {
            dialog.dismiss()
        }
        yes.setOnClickListener {
            dialog.dismiss()
            // open the app settings so the permission can be granted
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // A package: URI with this app's package name selects this app's own settings page.
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }
        dialog.show()
    }

    /**
     * Each view is VISIBLE when its switch preference is true and GONE otherwise, so a hidden
     * field takes no layout space. A null view is skipped, so callers can pass only the fields a
     * screen has.
     */
    fun checkTaxTipNotes(taxEt: View?, tipEt: View?, notesEt: View?) {
        //here swith value false means not required and true means required.
        val isSwitchTax = MyApplication.getInstance().sessionManager.getPreferencesBoolean(SessionKeys.SWITCH_TAX)
        if (isSwitchTax) {
            taxEt?.visibility = View.VISIBLE
        } else {
            taxEt?.visibility = View.GONE
        }
        val isSwitchTip = MyApplication.getInstance().sessionManager.getPreferencesBoolean(SessionKeys.SWITCH_TIP)
        if (isSwitchTip) {
            tipEt?.visibility = View.VISIBLE
        } else {
            tipEt?.visibility = View.GONE
        }


        val isSwitchNotes = MyApplication.getInstance().sessionManager.getPreferencesBoolean(SessionKeys.SWITCH_NOTES)
        if (isSwitchNotes) {
            notesEt?.visibility = View.VISIBLE
        } else {
            notesEt?.visibility = View.GONE
        }
    }

    fun init(context: Context) {
    }

    /**
     * Shows the dialogue_tooltip layout in a PopupWindow just below anchorView. Being focusable
     * and outside-touchable, the popup takes focus, and a tap outside it or the back key dismisses
     * it. Any exception is printed and swallowed, so a failure just leaves no popup.
     */
    @JvmStatic
    fun initToolTipPopUp(anchorView: View?, context: FragmentActivity?) {
        try {
            val popup = PopupWindow(context)
            val inflater = LayoutInflater.from(context)


            val conatinerView = inflater.inflate(R.layout.dialogue_tooltip, null)
            popup.contentView = conatinerView
            popup.isOutsideTouchable = true
            popup.isFocusable = true
            // PopupWindow needs a background drawable for outside touches to dismiss it on older
            // platform versions; a transparent one keeps it invisible.
            val cd = ColorDrawable(Color.TRANSPARENT)
            cd.alpha = 10
            popup.setBackgroundDrawable(cd)

            val location = Rect()
            context?.window?.let {
            it.decorView?.getWindowVisibleDisplayFrame(location)
            }
            popup.showAsDropDown(anchorView)
        } catch (ex: Exception) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard using the window token of the focused view. When nothing has focus,
     * a new unattached View is made and its token is passed on instead. Flag 0 asks for the
     * keyboard to be hidden however it was shown.
     */
    @JvmStatic
    fun hideKeyboard(activity: FragmentActivity?) {
        // Check if no view has focus:
        val inputManager = activity
                ?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view:View? = activity?.currentFocus
        if (view == null)
            view = View(activity)
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Returns the ISO code of the country whose display name matches, or null
    private fun getCountryCode(countryName: String?): String? {
        // Compares against displayCountry in the current default locale, so once setLocale has
        // made it English the name must be English too. The first ISO code whose name matches
        // wins.
        val isoCountries = Locale.getISOCountries()
        for (code in isoCountries) {
            if (Locale("", code).displayCountry == countryName) {
                return code
            }
        }
        return null
    }

    // Reads the network country or the time zone depending on the SIM state; the results are not used
    private fun checkCountry(context: Context) {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (telephonyManager != null) {
            when (telephonyManager.simState) {
                TelephonyManager.SIM_STATE_ABSENT -> {
                    val tz: TimeZone = TimeZone.getDefault()
                    tz.id
                }
                TelephonyManager.SIM_STATE_READY -> {
                    if (telephonyManager != null) {
                        val countryIso: String = tm.networkCountryIso
                    }
                }
            }
        }
    }

    /**
     * Changes the locale for the whole process with Locale.setDefault, and for this context's
     * Resources by writing it into the current Configuration and applying it with
     * updateConfiguration. Strings loaded later through these resources use the new locale.
     * Locale.setDefault throws NullPointerException for a null locale.
     */
    fun setLocale(locale: Locale?, context:Context) {
        val resources = context.getResources()
        val displayMetrics = resources.getDisplayMetrics()
        Locale.setDefault(locale)
        val configuration = resources.getConfiguration()
        configuration.locale = locale
        resources.updateConfiguration(configuration, displayMetrics)
    }

    /**
     * Tries three sources in order and returns the first that is exactly two characters,
     * lower-cased; "" if none qualifies. First comes the SIM country. Next, CDMA phones use
     * getCDMACountryIso and others the network country. Last comes the country of the configured
     * locale. Example: a phone without a SIM on a network reporting "de" returns "de", and a
     * device with no telephony country but locale en-GB returns "gb".
     */
    fun getDeviceCountryCode(context: Context): String {
        var countryCode: String?

        // try to get country code from TelephonyManager service
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (tm != null) {
            // query first getSimCountryIso()
            countryCode = tm.simCountryIso
            if (countryCode != null && countryCode.length == 2) return countryCode.toLowerCase()
            if (tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                // special case for CDMA Devices
                countryCode = getCDMACountryIso()
            } else {
                // for 3G devices (with SIM) query getNetworkCountryIso()
                countryCode = tm.networkCountryIso
            }
            // getCDMACountryIso returns upper-case codes such as "US", so lower-casing here keeps
            // every branch's output in one case; null falls through to the locale step.
            if (countryCode != null && countryCode.length == 2) return countryCode.toLowerCase()
        }

        // if network country not available (tablets maybe), get country code from Locale class
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the configuration holds a locale list, and index 0 is the preferred
            // locale. A language-only locale has country "", which fails the length check below.
            countryCode = context.resources.configuration.locales.get(0).country
        } else {
            countryCode = context.resources.configuration.locale.country
        }
        if (countryCode != null && countryCode.length == 2)
            return countryCode.toLowerCase()
        else
            return ""
    }

    /** Special case for CDMA Devices  */
    private fun getCDMACountryIso(): String? {
        try {
            // try to get country code from SystemProperties private class
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod("get", String::class.java)

            // get homeOperator that contain MCC + MNC
            val homeOperator = get.invoke(systemProperties, "ro.cdma.home.operator.numeric") as String
            Log.e("crash", "my crash" + homeOperator)
            // first 3 chars (MCC) from homeOperator represents the country code
            val mcc = Integer.parseInt(homeOperator.substring(0, 3))

            // mapping just countries that actually use CDMA networks
            when (mcc) {
                310, 311, 312, 316 -> return "US"
                414 -> return "MM"
                283 -> return "AM"
                460 -> return "CN"
                455 -> return "MO"
                434 -> return "UZ"
                232 -> return "AT"
                204 -> return "NL"
                262 -> return "DE"
                247 -> return "LV"
                255 -> return "UA"
                634 -> return "SD"
                450 -> return "KR"
                619 -> return "SL"
                330 -> return "PR"

            }

        } catch (ignored: ClassNotFoundException) {
        } catch (ignored: NoSuchMethodException) {
        } catch (ignored: IllegalAccessException) {
        } catch (ignored: InvocationTargetException) {
        } catch (ignored: NullPointerException) {
        } catch (ignored: StringIndexOutOfBoundsException) {
            // homeOperator shorter than three characters, such as "" when the property is unset
        } catch (ignored: NumberFormatException) {
        }

        return null
    }


    /**
     * Scans available locales in the order returned and yields the currencyCode of the first one
     * whose country equals countryCode, for example "USD" for "US"; this is the ISO 4217 code, not
     * the symbol text. The comparison is case-sensitive against upper-case country codes, so "us"
     * or null matches nothing and returns "".
     */
    fun getSymbol(countryCode: String?): String {
        var currencySym = ""
        val locales = Locale.getAvailableLocales()

        for (locale in locales) {
            if (locale.country == countryCode) {
                val currency = Currency.getInstance(locale)
                currencySym = currency.currencyCode
                break
            }
        }

        return currencySym
    }

    /**
     * A shared mutable map keyed by time zone ID that lives as long as the process;
     * mapTimezonesToCountries writes into it and never clears it.
     */
    val timezoneToCountry = HashMap<String, String>()


    /**
     * For each ISO country, puts every ID from TimeZone.getAvailableIDs into the shared map with
     * that country as the value. It then logs the whole map and returns the same instance, not a
     * copy, so callers see and can change the shared state.
     */
    fun mapTimezonesToCountries(): HashMap<String, String> {

        val countryCodes: Array<String> = Locale.getISOCountries()


        for (countryCode in countryCodes) {
            val timeZones: Array<String> = TimeZone.getAvailableIDs()
            for (tzId in timeZones) {

                timezoneToCountry[tzId] = countryCode
            }
        }
        Log.e("dsfgdsafasdfasd", timezoneToCountry.toString())
        return timezoneToCountry
    }


}
