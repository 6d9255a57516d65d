/*
 * Base activity that locks screens to portrait, builds their context with the language stored in
 * shared preferences, and offers one full-screen loading dialog. On Android O and later,
 * attachBaseContext creates a configuration context carrying the stored locale.
 * applyOverrideConfiguration copies that base configuration into any override while keeping the
 * override's ui mode. The progress dialog lives in one field, which showProgressDialog replaces
 * and dismissProgressDialog closes.
 */
package com.sollafen.utlobdriver.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.sollafen.utlobdriver.R
import java.util.Locale

open class BaseActivity : AppCompatActivity() {

    private var progressDialog: Dialog? = null

    /**
     * Applies to every subclass that calls super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // locking a screen to portrait orientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val res = newBase.resources
            val config: Configuration = res.getConfiguration()
            // The non-null assertion throws if the language preference is missing;
            // AppController.onCreate writes it on first launch.
            var language = Global.getStringFromSharedPref(this, Constants.PREFS_LANGUAGE)!!.toLowerCase()
            config.setLocale(Locale(language))
            newBase.createConfigurationContext(config)
        } else {
            // Below API 26 the context passes through unchanged.
            newBase
        })
    }

    /**
     * This method will preserve ui mode (night/day) when device configuration changed.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            val uiMode = overrideConfiguration.uiMode
            // Overwriting with the base configuration carries its locale into the override, and
            // the saved uiMode is then put back so the override's night/day mode survives.
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }

        super.applyOverrideConfiguration(overrideConfiguration)
    }

    fun showProgressDialog(activity: Activity) {
        val inflater: LayoutInflater = activity.layoutInflater
        @SuppressLint("InflateParams") val dialogView: View =
            inflater.inflate(R.layout.dialog_loading_bar, null)
        // Every call creates a new dialog and overwrites the field, so a dialog that is still
        // showing is dismissed first.
        dismissProgressDialog()
        // Full-screen dialog using AppTheme; the transparent window background lets only the
        // loading layout show.
        progressDialog = Dialog(activity, R.style.AppTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(dialogView)
        progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog!!.window?.setWindowAnimations(R.style.DialogAnimation)

        if (!progressDialog!!.isShowing) {
            progressDialog!!.show()
            // Back presses and outside taps cannot close it; only dismissProgressDialog does.
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    fun dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden; the reference stays in the
        // field after dismissal.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

}
