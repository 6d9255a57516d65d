/*
 * Shows one notification's date, title and message, loaded from the update-notification web
 * service when the screen opens, using the "notification_id" string extra as the key. onCreate
 * inflates the layout, then sets up the toolbar, starts the request and applies fonts. The request
 * runs on the io scheduler, and its result comes back on the main thread to handleResponse or
 * handleError, each of which first dismisses the progress dialog shown before the call. Leaving
 * through back or the toolbar home button sets RESULT_OK before finishing.
 */
package com.sollafen.utlobdriver.notifications.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.WebServices
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.BaseActivity
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.NetworkUtil
import com.sollafen.utlobdriver.notifications.model.UpdateNotificationModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotificationDetailsActivity : BaseActivity() {

    /**
     * Subscription of the pending request, kept so onDestroy can dispose it; it stays null when no
     * request was started because there was no connection.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_details)
        initToolbar()
        init()
        setTypeface()
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // Auto-mirroring makes the back arrow flip in right-to-left layouts.
        val upArrow = resources.getDrawable(R.drawable.ic_nav_back_arrow)
        upArrow.isAutoMirrored = true
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val txtHead = findViewById<TextView>(R.id.txtHead)
        txtHead.text = resources.getString(R.string.notifications)
    }

    private fun init() {
        // The !! throws if the extra is absent, so every launcher of this screen must put
        // "notification_id" as a String.
        val strNotificationId = intent.getStringExtra("notification_id")!!
        updateNotification(strNotificationId)
    }

    private fun setTypeface() {
        findViewById<TextView>(R.id.txtHead).typeface = Global.fontNavBar
        findViewById<TextView>(R.id.txtDate).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtAction).typeface = Global.fontSemiBold
        findViewById<TextView>(R.id.txtActionDesc).typeface = Global.fontRegular
    }

    /**
     * With no connection nothing is requested and no message is shown, so the text views keep
     * their layout content.
     */
    private fun updateNotification(strNotificationId: String) {
        // 0 means no network connection
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            this.showProgressDialog(this)
            // The id goes right after the base URL constant, followed by the app language; for
            // example, id 15 gives UpdateNotificationWs + "15&lang=" + language.
            val url =
                WebServices.UpdateNotificationWs + strNotificationId + "&lang=" + AppController.getInstance().getLanguage()

            val observable =
                Global.apiService.updateNotification(url).subscribeOn(Schedulers.io())
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
            disposable = observable.subscribe({ response: UpdateNotificationModel? -> this.handleResponse(response) },
                { error: Throwable -> this.handleError(error) })
        }
    }

    /**
     * Status 200 fills the three text views from data, 302 shows the session-expired alert, and
     * any other status shows the server's msg; a null response shows the generic error text.
     */
    private fun handleResponse(response: UpdateNotificationModel?) {
        dismissProgressDialog()
        if (response != null) {
            if (response.status == 200) {
                findViewById<TextView>(R.id.txtDate).text = response.data.create_date
                findViewById<TextView>(R.id.txtAction).text = response.data.title
                findViewById<TextView>(R.id.txtActionDesc).text = response.data.message
            } else if (response.status == 302) {
                Global.sessionExpiredAlert(this)
            } else {
                Global.showSnackbar(this, response.msg, false)
            }
        } else {
            Global.showSnackbar(this, this.resources.getString(R.string.error), false)
        }
    }

    private fun handleError(error: Throwable) {
        dismissProgressDialog()
        Global.showSnackbar(this, this.resources.getString(R.string.error), false)
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops a late response from updating this activity's
        // views after it is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        onFinish()
    }

    //Function to perform finish code
    private fun onFinish() {
        // The caller gets RESULT_OK whether the user left by back or by the home button.
        setResult(RESULT_OK)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->
                onFinish()
        }
        // Returns true for every item, so all menu selections count as handled, but only home
        // finishes the screen.
        return true
    }
}
