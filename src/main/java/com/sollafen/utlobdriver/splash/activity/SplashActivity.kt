/*
 * Shows the launch screen, makes sure a push device token is known, then routes the user after a
 * fixed delay. The token comes from the stored Parse installation if present; otherwise Firebase
 * is asked asynchronously, and the result is saved to the installation and to
 * Constants.DEVICE_TOKEN. A duplicate launcher instance finishes before scheduling anything.
 */
package com.sollafen.utlobdriver.splash.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.BaseActivity
import com.sollafen.utlobdriver.helper.Constants
import com.sollafen.utlobdriver.home.activity.DrawerActivity
import com.sollafen.utlobdriver.login.activity.LoginActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.parse.ParseInstallation

class SplashActivity : BaseActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        if (ParseInstallation.getCurrentInstallation().get("deviceToken") != null) {
            // The cast throws ClassCastException if the stored value is not a String.
            Constants.DEVICE_TOKEN = ParseInstallation.getCurrentInstallation().get("deviceToken") as String
        } else {
            // This may complete after navigation has fired; a failed task leaves DEVICE_TOKEN
            // unset and is not retried.
            FirebaseInstanceId.getInstance()
                .instanceId.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@addOnCompleteListener
                }
                val token = task.result!!.token
                val installation = ParseInstallation.getCurrentInstallation()
                installation.deviceToken = token
                installation.saveInBackground()
                Constants.DEVICE_TOKEN = token
            }
        }

        // Returning here skips init(), so the duplicate posts no navigation.
        if (!isTaskRoot) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (intent.action != null) {
                    // A launcher start on top of an existing task: close this extra instance
                    if (intent.action == Intent.ACTION_MAIN) {
                        finish()
                        return
                    }
                }
            }
        }
        init()
    }

    private fun init() {
        // Navigation waits 3000 ms (3 seconds) after onCreate; onDestroy cancels it if the activity
        // is left earlier.
        handler.postDelayed({
            if (AppController.getInstance().isUserLoggedIn()) {
                val mainIntent = Intent(this@SplashActivity, DrawerActivity::class.java)
                mainIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(mainIntent)
                finish()
            } else {
                val mainIntent = Intent(this@SplashActivity, LoginActivity::class.java)
                mainIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(mainIntent)
                finish()
            }
        }, 3000)
    }

    override fun onDestroy() {
        // Passing null removes every pending callback on this handler.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
