/*
 * Runs the driver login screen. onCreate sets up the toolbar, fonts and click handlers, and puts a
 * push token into Constants.DEVICE_TOKEN, taken either from the Parse installation or fetched from
 * Firebase in the background. Tapping login checks the email and password in turn. It then sends
 * them with the device details through Global.apiService on a background thread, and the outcome
 * arrives on the main thread in handleLoginResponse or handleError. A response with status 200
 * saves the login to shared preferences and replaces this screen with DrawerActivity.
 */
package com.sollafen.utlobdriver.login.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.WebServices
import com.sollafen.utlobdriver.helper.BaseActivity
import com.sollafen.utlobdriver.helper.Constants
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.NetworkUtil
import com.sollafen.utlobdriver.helper.SharedPrefUtils
import com.sollafen.utlobdriver.home.activity.DrawerActivity
import com.sollafen.utlobdriver.login.model.LoginRequestModel
import com.sollafen.utlobdriver.login.model.LoginResponseModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.android.gms.tasks.Task
import com.parse.ParseInstallation

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LoginActivity : BaseActivity() {

    /**
     * Holds the latest login subscription. Each request replaces it, onDestroy disposes it, and it
     * stays null until the first request is sent.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initToolbar()
        // The Firebase lookup started here is asynchronous. If the user taps login before it
        // completes, the request carries whatever Constants.DEVICE_TOKEN held before.
        init()
        setTypeface()
        setOnclick()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The non-null assertion relies on setSupportActionBar having just installed the toolbar
        // as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val back = resources.getDrawable(R.drawable.ic_nav_back_arrow)
        // Auto-mirroring flips the arrow horizontally in right-to-left layouts.
        back.isAutoMirrored = true
        back.setVisible(true, false)
        supportActionBar!!.setHomeAsUpIndicator(back)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    // Use the push token already stored in the Parse installation, otherwise fetch one from Firebase
    private fun init() {
        // A stored token is reused as is, with no Firebase call.
        if (ParseInstallation.getCurrentInstallation().get("deviceToken") != null) {
            Constants.DEVICE_TOKEN = ParseInstallation.getCurrentInstallation().get("deviceToken") as String
        } else {
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    // On failure the token is left unchanged and no retry is made.
                    if (!task.isSuccessful) {
                        return
                    }
                    val newToken = task.result!!.token
                    val installation = ParseInstallation.getCurrentInstallation()
                    // Saving the token on the installation makes the next launch take the
                    // stored-token branch above. saveInBackground returns without waiting for the
                    // save.
                    installation.deviceToken = newToken
                    installation.saveInBackground()
                    Constants.DEVICE_TOKEN = newToken
                }
            })
        }
    }

    private fun setTypeface() {
        findViewById<TextView>(R.id.txtSignIN).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtForgotPassword).typeface = Global.fontMedium
        findViewById<Button>(R.id.btnLogin).typeface = Global.fontButton
    }

    private fun setOnclick() {
        findViewById<Button>(R.id.btnLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val strPass = findViewById<TextInputEditText>(R.id.edtInputPassword).text.toString()
                val strEmail = findViewById<TextInputEditText>(R.id.edtInputEmail).text.toString()
                // The checks run in this order: empty email, email format, empty password. The
                // first failure shows its message and returns, so each tap shows at most one
                // snackbar. For example, "abc" with an empty password shows only the invalid-email
                // message.
                if (strEmail.isEmpty()) {
                    Global.showSnackbar(this@LoginActivity, resources.getString(R.string.empty_email_toast), false)
                    return
                } else if (!Global.isValidEmail(strEmail)) {
                    Global.showSnackbar(this@LoginActivity, resources.getString(R.string.invalid_email_toast), false)
                    return
                } else if (strPass.isEmpty()) {
                    Global.showSnackbar(this@LoginActivity, resources.getString(R.string.empty_pass_toast), false)
                    return
                }
                loginRequest(strEmail, strPass)
            }
        })

        findViewById<TextView>(R.id.txtForgotPassword).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@LoginActivity, com.sollafen.utlobdriver.forgot_password.activity.ForgotPassActivity::class.java)
                startActivity(intent)
            }
        })
    }

    /**
     * Every item is reported as handled, but only the home item finishes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        if (id == android.R.id.home) {
            finish()
        }
        return true
    }

    private fun loginRequest(strEmail: String, strPass: String) {
        // A connectivity status of 0 means nothing is sent and no message or dialog is shown.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)
            val loginRequestModel = LoginRequestModel(strEmail, strPass,
                    Constants.DEVICE_TOKEN, Constants.DEVICE_TYPE, Constants.DEVICE_MODEL,
                    Constants.APP_VERSION, Constants.OS_VERSION)
            // The call runs on the io scheduler and both callbacks run on the main thread, so they
            // can touch views and dismiss the dialog. The subscription is kept and disposed in
            // onDestroy, if the activity finishes first.
            disposable = Global.apiService.loginUser(WebServices.LoginWs, loginRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response -> handleLoginResponse(response) },
                            { error -> handleError(error) })
        }

    }

    private fun handleLoginResponse(loginResponseModel: LoginResponseModel?) {
        // The dialog is dismissed before any branch, so it closes on success, on a rejected status
        // and on a null body alike.
        dismissProgressDialog()
        if (loginResponseModel != null) {
            // A missing status counts as failure. For example, status 401 or null shows the
            // server's msg, or empty text when msg is null, and the user stays on this screen.
            if (loginResponseModel.status == null || loginResponseModel.status != 200) {
                Global.showSnackbar(this, loginResponseModel.msg ?: "", false)
                return
            }
            // Details are stored before the login flag so anything reading the login status as true
            // finds the details already present.
            SharedPrefUtils(this).setLoginDetails(loginResponseModel)
            SharedPrefUtils(this).setLoginStatus(true)
            val intent = Intent(this@LoginActivity, DrawerActivity::class.java)
            // Finishing right after starting DrawerActivity removes the login screen from the back
            // stack, so pressing back from the drawer does not return here.
            startActivity(intent)
            finish()
        } else {
            // Reached when the response body is null.
            Global.showSnackbar(this@LoginActivity, resources.getString(R.string.error), false)
        }
    }

    override fun onDestroy() {
        // Disposing keeps a late result from reaching the views of a destroyed activity. The ?.
        // skips this when no request was ever sent.
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Every error shows the same generic message, and the throwable itself is never inspected.
     */
    private fun handleError(error: Throwable) {
        dismissProgressDialog()
        Global.showSnackbar(this@LoginActivity, resources.getString(R.string.error), false)
    }

}
