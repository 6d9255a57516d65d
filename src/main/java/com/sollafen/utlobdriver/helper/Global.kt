/*
 * Gathers app-wide helpers that screens call directly: the font set and the lazily built REST
 * client as shared state, preference reads and writes through SharedPreferencesHelper, number,
 * date, price and address formatting, dialing, image loading, Base64 encoding and the
 * expired-session dialog. setFont has to run before any font field is read, since the fields stay
 * null until then. Price and language checks read the stored language, so they follow whatever
 * value was last saved under Constants.PREFS_LANGUAGE.
 */
package com.sollafen.utlobdriver.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Base64
import android.util.Patterns
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.RestClient
import com.sollafen.utlobdriver.login.activity.LoginActivity
import com.sollafen.utlobdriver.my_orders.model.DetailPackageModel
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

object Global {

    const val PARSE_APP_ID_LIVE = "utlob-driver"
    const val PARSE_CLIENT_LIVE = "utlob-driver-client"
    // No Parse server is part of this project: a placeholder host that never resolves
    const val PARSE_SERVER_LIVE = "https://parse.example.invalid/parse/"

    var fontRegular: Typeface? = null
    var fontMedium: Typeface? = null
    var fontSemiBold: Typeface? = null
    var fontBold: Typeface? = null
    var fontLight: Typeface? = null
    var fontButton: Typeface? = null
    var fontNavBar: Typeface? = null

    // Built on first use, so the API base URL setting is read when the first request is made
    val apiService: RestClient by lazy { RestClient.create() }

    /** Loads the font set of the language ("ar" or anything else for English) from assets/fonts */
    fun setFont(language: String?, context: Context) {
        val assets = context.assets
        fun font(name: String) = Typeface.createFromAsset(assets, "fonts/$name")
        // Arabic has two faces: the regular file also serves medium and light, and the bold file
        // serves semibold and bold.
        if (language == "ar") {
            fontRegular = font("ar_regular.ttf")
            fontMedium = fontRegular
            fontLight = fontRegular
            fontSemiBold = font("ar_bold.ttf")
            fontBold = fontSemiBold
        } else {
            fontRegular = font("en_regular.ttf")
            fontMedium = font("en_medium.ttf")
            fontLight = font("en_light.ttf")
            fontSemiBold = font("en_semibold.ttf")
            fontBold = font("en_bold.ttf")
        }
        // The button and navigation fonts follow the semibold and bold faces, so they change with
        // the language too.
        fontButton = fontSemiBold
        fontNavBar = fontBold
        // Also hands the language's regular font path to TypefaceUtil under the name DEFAULT.
        TypefaceUtil.overrideFont(context, "DEFAULT", if (language == "ar") "fonts/ar_regular.ttf" else "fonts/en_regular.ttf")
    }

    // The same store as SharedPreferencesHelper, whose cached preferences also serve a context
    // that has no base context yet (BaseActivity.attachBaseContext)
    fun getStringFromSharedPref(context: Context, key: String): String? =
        SharedPreferencesHelper.getString(context, key, "")

    fun saveStringInSharedPref(context: Context, key: String, value: String) {
        SharedPreferencesHelper.writeString(context, key, value)
    }

    fun showSnackbar(activity: Activity, message: String, isLong: Boolean) {
        Snackbar.make(
            activity.findViewById(android.R.id.content), message,
            if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT
        ).show()
    }

    fun isValidEmail(text: CharSequence?): Boolean =
        !text.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches()

    /**
     * Only an exact "en" counts as English, so an empty stored value takes the Arabic path in
     * setPriceWithCurrency.
     */
    fun isEnglishLanguage(context: Context): Boolean =
        getStringFromSharedPref(context, Constants.PREFS_LANGUAGE) == "en"

    /**
     * Trims first; null or text that is not a whole number gives 0, so " 12 " gives 12 but "1.5"
     * gives 0.
     */
    fun stringToInt(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0

    fun stringToDouble(value: String?): Double = value?.trim()?.toDoubleOrNull() ?: 0.0

    /** Arabic-Indic digits (both Unicode blocks) to ASCII digits; null gives "" */
    fun arabicToEnglish(value: String?): String = value?.map {
        when (it) {
            in '\u0660'..'\u0669' -> '0' + (it - '\u0660')
            in '\u06F0'..'\u06F9' -> '0' + (it - '\u06F0')
            else -> it
        }
    }?.joinToString("") ?: ""

    /**
     * The English locale on both sides keeps month names and digits from following the device
     * language; any parse or format failure returns the input unchanged.
     */
    fun getFormattedDate(inPattern: String, outPattern: String, value: String): String = try {
        val date = SimpleDateFormat(inPattern, Locale.ENGLISH).parse(value)
        SimpleDateFormat(outPattern, Locale.ENGLISH).format(date!!)
    } catch (e: Exception) {
        value
    }

    fun getFormattedDateTime(inPattern: String, outPattern: String, value: String): String =
        getFormattedDate(inPattern, outPattern, value)

    /**
     * The currency comes from the stored value for the current language, or from the default given
     * here; the price shows three decimals, so with the English default "12.5" gives "12.500 KWD"
     * and null gives "0.000 KWD".
     */
    fun setPriceWithCurrency(context: Context, price: String?): String {
        val currency = if (isEnglishLanguage(context))
            SharedPreferencesHelper.getString(context, Constants.PREFS_CURRENCY_EN, "KWD")
        else SharedPreferencesHelper.getString(context, Constants.PREFS_CURRENCY_AR, "د.ك")
        return String.format(Locale.ENGLISH, "%.3f %s", stringToDouble(price), currency)
    }

    fun getSenderAddress(context: Context, model: DetailPackageModel?): String = joinAddress(
        model?.sender_block, model?.sender_street, model?.sender_apartment, model?.sender_unit,
        model?.sender_floor, model?.sender_area, model?.sender_governorate
    )

    fun getReceiverAddress(context: Context, model: DetailPackageModel?): String = joinAddress(
        model?.receiver_block, model?.receiver_street, model?.receiver_apartment, model?.receiver_unit,
        model?.receiver_floor, model?.receiver_area, model?.receiver_governorate
    )

    /**
     * Null and blank parts are dropped, so block "4", a null street and area "Salmiya" give "4,
     * Salmiya"; if every part is blank the result is "".
     */
    private fun joinAddress(vararg parts: String?): String =
        parts.filter { !it.isNullOrBlank() }.joinToString(", ")

    fun call(activity: Activity, phone: String) {
        // Spaces are stripped first, and ACTION_DIAL only opens the dialer with the number filled
        // in.
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replace(" ", ""))))
    }

    fun loadImagesUsingGlide(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /** The picture shown in the view as Base64 JPEG text, "" when it shows none */
    fun convertToBase64(imageView: ImageView): String {
        val drawable = imageView.drawable ?: return ""
        // A BitmapDrawable's own bitmap is used as it is; any other drawable is drawn onto a new
        // bitmap of its intrinsic size.
        val bitmap = if (drawable is BitmapDrawable && drawable.bitmap != null) drawable.bitmap else {
            // Drawables with no intrinsic size report -1, so the size falls back to 1 pixel, which
            // createBitmap accepts.
            val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
            val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                drawable.setBounds(0, 0, width, height)
                drawable.draw(Canvas(it))
            }
        }
        return encodeBitmapToBase64(bitmap)
    }

    fun encodeBitmapToBase64(bitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        // JPEG at quality 90 drops any transparency.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        // NO_WRAP keeps the encoded text on one line, with no line breaks.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }

    /** Tells the driver the session expired; OK logs out as the drawer does and opens Login */
    fun sessionExpiredAlert(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(activity.resources.getString(R.string.session_expired))
            .setCancelable(false)
            .setPositiveButton(activity.resources.getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                SharedPrefUtils(activity).setLoginStatus(false)
                SharedPrefUtils(activity).setLoginDetails(null)
                val intent = Intent(activity, LoginActivity::class.java)
                // CLEAR_TASK with NEW_TASK drops the activities of the expired session, so back
                // cannot return to them.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
                activity.finish()
            }
            .show()
    }
}
