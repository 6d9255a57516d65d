/*
 * Provides a process-wide key-value store over one private preferences file. The file is opened
 * lazily from the first Context passed in and cached in the object. Writers take a new editor on
 * each call, apply the change asynchronously and return true. Readers use the cached instance and
 * fall back to the given default when the key is absent. clearSharedPreferences uses the cache
 * directly, so it only clears data after an earlier read or write has opened the file.
 */
package com.sollafen.utlobdriver.helper

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesHelper {
    private const val SHARED_PREFS_NAME = "utlob_driver"
    /**
     * Filled on first use. Contexts passed later are only null-checked and do not replace this
     * instance.
     */
    private var sharedPreferences: SharedPreferences? = null

    fun writeString(context: Context, key: String, value: String): Boolean {
        val sharedPreferencesEditor = getSharedPreferencesEditor(context)
        if (sharedPreferencesEditor != null) {
            // apply queues the disk write and returns at once.
            sharedPreferencesEditor.putString(key, value)?.apply()
        }
        // Returns true whether or not an editor was obtained or the write finished.
        return true
    }

    fun writeInt(context: Context, key: String, value: Int): Boolean {
        val sharedPreferencesEditor = getSharedPreferencesEditor(context)
        if (sharedPreferencesEditor != null) {
            sharedPreferencesEditor.putInt(key, value)?.apply()
        }
        return true
    }

    fun writeBoolean(context: Context, key: String, value: Boolean): Boolean {
        val sharedPreferencesEditor = getSharedPreferencesEditor(context)
        if (sharedPreferencesEditor != null) {
            sharedPreferencesEditor.putBoolean(key, value)?.apply()
        }
        return true
    }

    fun writeLong(context: Context, key: String, value: Long): Boolean {
        val sharedPreferencesEditor = getSharedPreferencesEditor(context)
        if (sharedPreferencesEditor != null) {
            sharedPreferencesEditor.putLong(key, value)?.apply()
        }
        return true
    }

    fun writeFloat(context: Context, key: String, value: Float): Boolean {
        val sharedPreferencesEditor = getSharedPreferencesEditor(context)
        if (sharedPreferencesEditor != null) {
            sharedPreferencesEditor.putFloat(key, value)?.apply()
        }
        return true
    }

    fun getString(context: Context, key: String, defaultValue: String): String? {
        val sharedPreferences = getSharedPreferences(context)
        // Context is non-null here, so the lookup always yields preferences. A missing key returns
        // defaultValue.
        return sharedPreferences?.getString(key, defaultValue)
    }

    fun getInt(context: Context, key: String, defaultValue: Int): Int {
        val sharedPreferences = getSharedPreferences(context)
        // The !! cannot fail, because a non-null context always makes getSharedPreferences return
        // an instance.
        return sharedPreferences!!.getInt(key, defaultValue)
    }

    fun getLong(context: Context, key: String, defaultValue: Long): Long {
        val sharedPreferences = getSharedPreferences(context)
        return sharedPreferences!!.getLong(key, defaultValue)
    }

    fun getFloat(context: Context, key: String, defaultValue: Float): Float {
        val sharedPreferences = getSharedPreferences(context)
        return sharedPreferences!!.getFloat(key, defaultValue)
    }

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
        val sharedPreferences = getSharedPreferences(context)
        return sharedPreferences!!.getBoolean(key, defaultValue)
    }

    private fun getSharedPreferences(context: Context?): SharedPreferences? {
        // A null context gives null, and callers' editors then skip the write.
        if (context == null) {
            return null
        }
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
        }
        return sharedPreferences
    }

    private fun getSharedPreferencesEditor(context: Context?): SharedPreferences.Editor? {
        return if (context != null) {
            val sharedPreferences = getSharedPreferences(context)
            sharedPreferences?.edit()
        } else {
            null
        }
    }

    fun clearSharedPreferences() {
        // If no read or write has opened the file yet, the cache is null and this does nothing.
        sharedPreferences?.edit()?.clear()?.apply()
    }
}
