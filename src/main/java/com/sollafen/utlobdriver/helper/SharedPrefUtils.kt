/*
 * Keeps login data and a few string settings in one private preferences file. Every setter writes
 * through the single editor created with the instance and commits at once. Getters read from the
 * same SharedPreferences. Login details are stored as a Gson JSON string and rebuilt into a
 * LoginResponseModel on read.
 */
package com.sollafen.utlobdriver.helper

import android.content.Context
import android.content.SharedPreferences

import com.sollafen.utlobdriver.login.model.LoginResponseModel
import com.google.gson.Gson

class SharedPrefUtils(context: Context){

    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    private var PRIVATE_MODE:Int = 0
    private val PREF_NAME = "pref_utlob_driver"
    private var pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
    /**
     * One editor is shared by all setters. Each commit flushes whatever that editor has pending at
     * the time.
     */
    private var editor: SharedPreferences.Editor = pref.edit()

    fun getLoginDetails(): LoginResponseModel {
        var gson = Gson()
        // Parses the JSON stored by setLoginDetails. When nothing is saved, Gson parses the ""
        // default instead.
        return gson.fromJson<LoginResponseModel>(pref.getString(Constants.PREFS_LOGIN_DETAILS,""), LoginResponseModel::class.java)
    }

    /**
     * Called with no argument, Gson serialises null as the text "null", and that text is what gets
     * stored.
     */
    fun setLoginDetails(loginDetails: LoginResponseModel? = null) {
        var json = Gson().toJson(loginDetails)
        editor.putString(Constants.PREFS_LOGIN_DETAILS, json)
        // commit writes synchronously and blocks until the disk write ends.
        editor.commit()
    }

    fun setLoginStatus(loginStatus: Boolean) {
        editor.putBoolean(Constants.PREFS_ISLOGGED_IN, loginStatus)
        editor.commit()
    }
    fun setStoreCode(code: String?) {
        editor.putString(Constants.PREFS_STORE_CODE, code)
        editor.commit()
    }
    fun getStoreCode(): String? {
        return pref.getString(Constants.PREFS_STORE_CODE, "")
    }
    fun setCurrency(currency: String?) {
        editor.putString(Constants.PREFS_CURRENCY_EN, currency)
        editor.commit()
    }
    fun getCurrency(): String? {
        return pref.getString(Constants.PREFS_CURRENCY_EN, "")
    }

    /**
     * This key is a literal, unlike the others, which come from Constants.
     */
    fun setReferrer(referrer: String?) {
        editor.putString("referrer", referrer)
        editor.commit()
    }

    fun getReferrer(): String? {
        return pref.getString("referrer", "")
    }

    fun getLoginStatus(): Boolean {
        return pref.getBoolean(Constants.PREFS_ISLOGGED_IN, false)
    }

}
