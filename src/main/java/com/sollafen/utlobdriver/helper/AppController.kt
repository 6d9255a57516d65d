/*
 * Application subclass that starts the Parse backend when the process starts and settles the app
 * language kept in shared preferences. It then applies that language to the resources locale and
 * the font. A static instance, set in onCreate, gives other code access to login, token, language
 * and store values read through SharedPrefUtils and SharedPreferencesHelper. The URL helpers
 * append the stored language as a query parameter, and some also add the session token or the user
 * id. arabicLanguage and englishLanguage write the preference before calling setLocale, which
 * needs it to be present.
 */
package com.sollafen.utlobdriver.helper

import android.app.Application
import com.parse.Parse
import com.parse.ParseACL
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParsePush
import com.parse.ParseUser
import com.parse.SaveCallback
import java.util.Locale

@Suppress("DEPRECATION")
class AppController : Application() {

    companion object {
        /**
         * Assigned in onCreate; getInstance throws UninitializedPropertyAccessException if it is
         * reached before the Application is created.
         */
        private lateinit var instance: AppController

        private fun setInstance(instance: AppController) {
            this.instance = instance
        }

        fun getInstance(): AppController {
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()

        instance = this
        initParse()

        // On first run no language is stored, so a default is chosen from the device locale.
        var language = Global.getStringFromSharedPref(this, Constants.PREFS_LANGUAGE)
        if (language == null || language.isEmpty()) {
            val locale: Locale = Locale.getDefault()
            if (locale.displayLanguage.equals("English", ignoreCase = true)) {
                Global.saveStringInSharedPref(
                    this,
                    Constants.PREFS_LANGUAGE,
                    "ar"
                )
                // Saving "ar" and then calling changeLanguage flips the value: changeLanguage sees
                // "ar", takes the English branch and stores "en", so an English device ends up
                // with "en".
                changeLanguage()
            } else {
                Global.saveStringInSharedPref(
                    this,
                    Constants.PREFS_LANGUAGE,
                    "en"
                )
                // The same flip turns "en" into "ar" here, so any non-English device starts in
                // Arabic.
                changeLanguage()
            }
        } else {
            // A stored language is reapplied as locale and font on every launch.
            setLocale()
            Global.setFont(Global.getStringFromSharedPref(this, Constants.PREFS_LANGUAGE), this)
        }
    }

    /**Change language based on SharedPref's current value*/
    fun changeLanguage() {
        // Toggles rather than reloads: a stored "en" switches to Arabic, and anything else,
        // including "ar", switches to English.
        if (Global.getStringFromSharedPref(this, Constants.PREFS_LANGUAGE) == "en") {
            arabicLanguage()
        } else {
            englishLanguage()
        }
    }

    /**Set language as "Arabic"*/
    fun arabicLanguage() {
        Global.saveStringInSharedPref(this, Constants.PREFS_LANGUAGE, "ar")
        setLocale()
        Global.setFont("ar", this)
    }

    /**Set language as "English"*/
    fun englishLanguage() {
        Global.saveStringInSharedPref(this, Constants.PREFS_LANGUAGE, "en")
        setLocale()
        Global.setFont("en", this)
    }

    /**Set the current language based on the SharedPref value*/
    fun setLocale() {
        var resources = resources
        var dm = resources.displayMetrics
        var conf = resources.configuration
        // The non-null assertion throws if the language preference is unset, so the preference
        // must be written before this runs.
        var language = Global.getStringFromSharedPref(this, Constants.PREFS_LANGUAGE)!!.toLowerCase()
        conf.setLocale(Locale(language))
        resources.updateConfiguration(conf, dm)
    }

    fun isUserLoggedIn(): Boolean {
        return SharedPrefUtils(this).getLoginStatus()
    }

    fun getLoggedInUserId(): String? {
        return SharedPrefUtils(this).getLoginDetails().id.toString()
    }

    fun isUserVerified(): Int {
        // A missing verification flag is reported as 0.
        return SharedPrefUtils(this).getLoginDetails().is_verified ?: 0
    }

    fun getToken(): String? {
        // A missing token yields an empty string, so the URL helpers produce "token=" with no
        // value.
        return SharedPrefUtils(this).getLoginDetails().token ?: ""
    }

    fun getLanguage(): String? {
        return SharedPreferencesHelper.getString(this, Constants.PREFS_LANGUAGE, "en").toString()
    }

    fun getUrlExtensionTemp(url: String): String? {
        // Only URLs that already carry a query string get the language appended; others come back
        // unchanged.
        return if (url.contains("?")) url + "&" + "lang" + "=" + SharedPreferencesHelper.getString(this, Constants.PREFS_LANGUAGE, "en") else url
    }

    fun getUrlExtension(url: String): String {
        // Adds language and token in both branches; with "en" and token T, "orders" becomes
        // "orders?lang=en&token=T" and "orders?page=2" becomes "orders?page=2&lang=en&token=T".
        return if (url.contains("?")) url + "&" + "lang" + "=" + SharedPreferencesHelper.getString(this, Constants.PREFS_LANGUAGE, "en") + "&token" + "=" + getToken() else url + "?" + "lang" + "=" + SharedPreferencesHelper.getString(this, Constants.PREFS_LANGUAGE, "en") + "&token" + "=" + getToken()
    }

    fun getUrlExtensionWithUserId(url: String): String? {
        // The user id is appended only when there is no query string, directly after the URL, so
        // "profile/" with id 7 becomes "profile/7?lang=en"; a URL containing "?" gets only the
        // language.
        return if (url.contains("?"))
            url + "&" + "lang" + "=" + SharedPreferencesHelper.getString(this, Constants.PREFS_LANGUAGE, "en")
        else
            url + getLoggedInUserId() + "?" + "lang" + "=" + SharedPreferencesHelper.getString(this, Constants.PREFS_LANGUAGE, "en")
    }

    fun getStoreCode(): String? {
        return SharedPreferencesHelper.getString(this, Constants.PREFS_STORE_CODE, "kw").toString()
    }

    fun getStoreName(): String? {
        // Chooses the English or Arabic stored name by the current language, each with its own
        // fixed fallback.
        return if (getLanguage().equals("en", ignoreCase = true)) SharedPreferencesHelper.getString(
            this,
            Constants.PREFS_STORE_NAME_EN,
            "Kuwait"
        ).toString() else SharedPreferencesHelper.getString(
            this,
            Constants.PREFS_STORE_NAME_AR,
            "الكويت"
        ).toString()
    }

    /**
     * The local datastore is enabled before Parse.initialize, since the Parse SDK requires it to
     * be turned on before initialisation.
     */
    private fun initParse() {
        // Local datastore
        Parse.enableLocalDatastore(this)

        // Parse Initialization
        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId(Global.PARSE_APP_ID_LIVE)
                .server(Global.PARSE_SERVER_LIVE)
                .clientKey(Global.PARSE_CLIENT_LIVE)
                .build()
        )

        // Creates an anonymous ParseUser when none is logged in, so a current user is always
        // available.
        ParseUser.enableAutomaticUser()
        val defaultACL = ParseACL()
        // The true flag makes each new object also grant read and write access to the current
        // user, on top of this default ACL.
        ParseACL.setDefaultACL(defaultACL, true)

        // Registers this device installation with the server without blocking start-up.
        ParseInstallation.getCurrentInstallation().saveInBackground()

        // The subscription runs in the background, and its callback takes no action on the result.
        ParsePush.subscribeInBackground("", object : SaveCallback {
            override fun done(e: ParseException?) {

            }
        })
    }
}
