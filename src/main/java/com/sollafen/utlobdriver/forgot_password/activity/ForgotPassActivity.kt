/*
 * Sends a forgot-password request for an email address the user types, after checking it locally.
 * onCreate sets up the toolbar with a back arrow, applies shared fonts from Global and wires the
 * submit button, whose handler rejects empty or malformed input with a snackbar and otherwise
 * calls forgotPassRequest. That method shows a progress dialog and runs the API call off the main
 * thread, and both result handlers dismiss the dialog before reporting. The disposable field links
 * the pending request to onDestroy, which cancels it.
 */
package com.sollafen.utlobdriver.forgot_password.activity

import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.WebServices
import com.sollafen.utlobdriver.forgot_password.model.ForgotPassRequest
import com.sollafen.utlobdriver.forgot_password.model.ForgotPassResponse
import com.sollafen.utlobdriver.helper.BaseActivity
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.NetworkUtil
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ForgotPassActivity : BaseActivity() {

  /**
   * Set by forgotPassRequest and disposed in onDestroy; each new submit replaces the earlier
   * reference.
   */
  private var disposable: Disposable? = null

  public override fun onCreate(savedInstanceState: Bundle?) {

    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_forgot_pass)

    initToolbar()
    init()
    setTypeface()
    setOnclick()
  }

  private fun initToolbar() {
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

    // The !! calls rely on setSupportActionBar just above having installed the toolbar as the
    // action bar.
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    supportActionBar!!.setDisplayShowTitleEnabled(false)

    val upArrow: Drawable = resources.getDrawable(R.drawable.ic_nav_back_arrow)

    // Auto-mirroring flips the back arrow in right-to-left layouts.
    upArrow.isAutoMirrored = true
    upArrow.setVisible(true, true)
    supportActionBar!!.setHomeAsUpIndicator(upArrow)
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
  }

  private fun init() {
  }

  private fun setTypeface() {
    val txtHead: TextView = findViewById(R.id.txtHead)
    txtHead.typeface = Global.fontNavBar

    val txtForgotPassword: TextView = findViewById(R.id.txtForgotPassword)
    txtForgotPassword.typeface = Global.fontMedium

    val textView11: TextView = findViewById(R.id.textView11)
    textView11.typeface = Global.fontMedium

    val ilInputEmail: TextInputLayout = findViewById(R.id.ilInputEmail)
    ilInputEmail.typeface = Global.fontRegular

    val edtInputEmail: TextInputEditText = findViewById(R.id.edtInputEmail)
    edtInputEmail.typeface = Global.fontRegular

    val btnSubmit: Button = findViewById(R.id.btnSubmit)
    btnSubmit.typeface = Global.fontButton

  }

  private fun setOnclick() {
    val btnSubmit: Button = findViewById(R.id.btnSubmit)
    btnSubmit.setOnClickListener {
      val edtInputEmail: TextInputEditText? = findViewById(R.id.edtInputEmail)
      // If the field is missing, the text is null and toString gives "null", which is not empty,
      // so it goes on to the email check.
      val strEmail = edtInputEmail?.text.toString()

      // Empty input is tested first so the user sees the empty-email message rather than the
      // invalid-email one.
      if (strEmail.isEmpty()) {
        Global.showSnackbar(this, getString(R.string.empty_email_toast), false)
        return@setOnClickListener
      } else {
        if (!Global.isValidEmail(strEmail)) {
          Global.showSnackbar(this, getString(R.string.invalid_email_toast), false)
          return@setOnClickListener
        }
      }

      forgotPassRequest(strEmail)
    }
  }

  /**
   * When the status is 0, the method does nothing: it shows no dialog, sends no request and shows
   * no message.
   */
  private fun forgotPassRequest(strEmail: String) {
    // A connectivity status of 0 means there is no network connection
    if (NetworkUtil.getConnectivityStatus(this@ForgotPassActivity) != 0) {
      showProgressDialog(this)
      val request = ForgotPassRequest(strEmail)
      val observable = Global.apiService.forgotPass(WebServices.ForgotPasswordWs, request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

      // Results are delivered on the main thread, so both handlers can touch views and dialogs
      // directly; the returned Disposable is kept so onDestroy cancels the call if the screen
      // closes first.
      disposable = observable.subscribe({ response -> handlePassResponse(response) }, { error -> handleError(error) })
    }
  }

  private fun handlePassResponse(response: ForgotPassResponse?) {
    dismissProgressDialog()
    if (response != null) {
      // Only status 200 counts as success; any other status, including null, shows the server's
      // msg, or an empty snackbar when msg is null.
      if (response.status != null && response.status == 200) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@ForgotPassActivity)
        // With setCancelable(false), back cannot skip the dialog, so the screen closes only
        // through OK.
        builder.setMessage(getString(R.string.forget_pass_success)).setCancelable(false)
          .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
            finish()
            dialog.dismiss()
          }
        val dialog: AlertDialog = builder.create()
        dialog.show()
        // The fonts are set after show() because the dialog's message and button views exist only
        // once it has been shown.
        val txtMessage = dialog.findViewById<TextView>(android.R.id.message)
        val btnOkay = dialog.findViewById<TextView>(android.R.id.button1)
        txtMessage.typeface = Global.fontRegular
        btnOkay.typeface = Global.fontButton
      } else {
        Global.showSnackbar(this, response.msg ?: "", false)
      }
    } else {
      Global.showSnackbar(this, getString(R.string.error), false)
    }
  }

  private fun handleError(error: Throwable) {
    // The throwable is not inspected, so network and parsing failures all show the same generic
    // error.
    dismissProgressDialog()
    Global.showSnackbar(this, getString(R.string.error), false)
  }

  override fun onDestroy() {
    // Disposing keeps the handlers from touching the dialog or views after the activity is
    // destroyed.
    disposable?.dispose()
    super.onDestroy()
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    // Every item is reported as handled, but only the toolbar's up arrow finishes the activity.
    val id = item!!.itemId
    if (id == android.R.id.home) {
      finish()
      return true
    }
    return true
  }
}
