package com.sollafen.utlobdriver.helper

import android.os.Build

object Constants {

    // App Version
    const val APP_VERSION = "1.0"

    /**
     * Mutable global that defaults to 0.0 until something assigns it.
     */
    var DEVICE_DENSITY: Double = 0.0

    // Device Type
    const val DEVICE_TYPE = "Android"

    // SharedPref Key for Currency
    val PREFS_CURRENCY_EN = "pref_currency_en"
    val PREFS_CURRENCY_AR = "pref_currency_ar"

    // SharedPref Key for Store Name
    val PREFS_STORE_NAME_EN = "pref_storename_en"
    val PREFS_STORE_NAME_AR = "pref_storename_ar"


    //================User Details===================

    var PREFS_USER_ID: String = "id"
    var PREFS_USER_FIRST_NAME: String = "first_name"
    var PREFS_USER_LAST_NAME: String = "last_name"
    var PREFS_USER_EMAIL: String = "email"
    var PREFS_USER_IMAGE: String = "image"
    var PREFS_USER_MOBILE: String = "mobile"


    val PREFS_ISLOGGED_IN = "is_user_login"
    val PREFS_LOGIN_DETAILS = "login_details"

    // Store Code
    val PREFS_STORE_CODE = "kw"

    // SharedPref Key for Language (English: en, Arabic: ar)
    val PREFS_LANGUAGE = "app_language"

    /**
     * Empty until assigned at runtime.
     */
    var DEVICE_TOKEN: String = ""
    val DEVICE_MODEL: String = Build.MODEL
    val OS_VERSION: String = Build.VERSION.RELEASE
}
