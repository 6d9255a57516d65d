/*
 * Lets the logged-in driver change their password. onCreate sets the layout, toolbar, header text
 * and fonts, then wires the update button. A tap runs an ordered validation chain, and only when
 * every check passes does changePassword send an edit-profile request. The request runs off the
 * main thread and delivers its result back on it. handleResponse or handleError dismisses the
 * progress dialog, and a status of 200 closes the screen with RESULT_OK. The request's Disposable
 * is kept so onDestroy can cancel it.
 */
package com.sollafen.utlobdriver.edit_profile.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatDelegate

import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.WebServices
import com.sollafen.utlobdriver.edit_profile.model.EditProfileRequestModel
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.BaseActivity
import com.sollafen.utlobdriver.helper.Constants
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.NetworkUtil
import com.sollafen.utlobdriver.login.model.LoginResponseModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity() {

    // Holds the current edit-profile subscription so onDestroy can dispose it; each new request
    // overwrites it.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // Init
        initToolbar()
        init()
        //Set Typeface
        setTypeface()
        //Set Onclick
        setOnclick()
    }

    private fun initToolbar() {
        //Toolbar
        setSupportActionBar(this.toolbar)
        // The !! holds because setSupportActionBar on the line above has just installed the
        // toolbar as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        this.resources.getDrawable(R.drawable.ic_nav_back_arrow).also {
            // Auto-mirroring flips the back arrow in right-to-left layouts.
            it.isAutoMirrored = true
            it.setVisible(true, true)
            supportActionBar!!.setHomeAsUpIndicator(it)
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    // Init
    private fun init() {
        //Header Title
        this.txtHead.text = this.resources.getString(R.string.change_password)
    }

    @Suppress("DEPRECATION")
    private fun setTypeface() {
        // Header
        this.txtHead.typeface = Global.fontNavBar
        // Input Fields
        this.ilOldPassword.typeface = Global.fontRegular
        this.edtOldPassword.typeface = Global.fontRegular
        this.ilNewPassword.typeface = Global.fontRegular
        this.edtNewPassword.typeface = Global.fontRegular
        this.ilConfirmPassword.typeface = Global.fontRegular
        this.edtConfirmPassword.typeface = Global.fontRegular
        // Button
        this.btnUpdate.typeface = Global.fontButton
    }

    private fun setOnclick() {
        this.btnUpdate.setOnClickListener {
            // Conditions are tested top to bottom and only the first failure is reported, e.g. old
            // "abc" with an empty new password shows the length message, not the
            // missing-new-password one.
            when {
                this.edtOldPassword.text.toString().isEmpty() -> {
                    val message = this.resources.getString(R.string.please_enter_old_pass)
                    Global.showSnackbar(this, message, false)
                }

                // Six characters is the minimum for both old and new passwords; the confirm field
                // gets no length check of its own but must equal the new password.
                this.edtOldPassword.text.toString().length < 6 -> {
                    val message = this.resources.getString(R.string.password_should_contain)
                    Global.showSnackbar(this, message, false)
                }

                this.edtNewPassword.text.toString().isEmpty() -> {
                    val message = this.resources.getString(R.string.please_enter_new_pass)
                    Global.showSnackbar(this, message, false)
                }

                this.edtNewPassword.text.toString().length < 6 -> {
                    val message = this.resources.getString(R.string.password_should_contain)
                    Global.showSnackbar(this, message, false)
                }

                this.edtConfirmPassword.text.toString().isEmpty() -> {
                    val message = this.resources.getString(R.string.please_enter_confirm_pass)
                    Global.showSnackbar(this, message, false)
                }

                (this.edtNewPassword.text.toString() != this.edtConfirmPassword.text.toString()) -> {
                    // The comparison is exact, so a stray trailing space in either field counts as
                    // a mismatch.
                    val message = this.resources.getString(R.string.password_dont_match)
                    Global.showSnackbar(this, message, false)
                }

                else -> {
                    changePassword()
                }
            }
        }
    }

    // Api
    private fun changePassword() {
        // When the status is 0, nothing happens: no dialog, no request and no message.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)
            val urlExtension = AppController.getInstance().getUrlExtension(WebServices.editProfileWs)
            // Only the new password, old_password (passed by name), the device fields and the
            // logged-in user id are filled; the other text slots are sent as empty strings.
            val requestModel = EditProfileRequestModel(
                "",
                this.edtNewPassword.text.toString(),
                Constants.APP_VERSION,
                Constants.DEVICE_TOKEN,
                Constants.OS_VERSION,
                "",
                Constants.DEVICE_TYPE,
                Constants.DEVICE_MODEL,
                "",
                "",
                "",
                AppController.getInstance().getLoggedInUserId(),
                old_password = this.edtOldPassword.text.toString()
            )
            // subscribeOn(io) keeps the network call off the main thread, and
            // observeOn(mainThread) lets the handlers touch views and the dialog.
            val observer: Observable<LoginResponseModel> = Global.apiService.editProfile(
                urlExtension,
                requestModel
            ).subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            )
            // Both handlers begin by dismissing the progress dialog shown above.
            disposable = observer.subscribe(
                { result: LoginResponseModel -> this.handleResponse(result) },
                { throwable: Throwable -> this.handleError(throwable) })
        }
    }

    private fun handleResponse(response: LoginResponseModel?) {
        dismissProgressDialog()
        if (response != null) {
            // status is a field in the response body, not the HTTP code: 200 means success, 302
            // triggers the session-expired alert, and any other value shows the server's message.
            when (response.status) {
                200 -> {
                    // RESULT_OK with an empty Intent tells the calling activity that the change
                    // succeeded.
                    this.setResult(RESULT_OK, Intent())
                    this.finish()
                }

                302 -> {
                    Global.sessionExpiredAlert(this)
                }

                else -> {
                    // A null msg falls back to an empty string.
                    Global.showSnackbar(this, response.msg ?: "", false)
                }
            }
        } else {
            val message = this.resources.getString(R.string.error)
            Global.showSnackbar(this, message, false)
        }
    }

    // The throwable is not inspected, so every network or parsing failure shows the same generic
    // error.
    private fun handleError(error: Throwable) {
        dismissProgressDialog()
        val message = this.resources.getString(R.string.error)
        Global.showSnackbar(this, message, false)
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy keeps a still-running request from calling handlers on
        // a destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }

    // Toolbar
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is the toolbar back arrow; the method returns true for every item, so all
        // selections count as handled.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

}
