/*
 * Shows the notification list handed over by the launching screen and lets the user delete chosen
 * rows or all of them, reloading the list from the server after a successful delete. onCreate runs
 * layout, toolbar, list setup, fonts and click wiring in that order. The Edit toggle switches the
 * adapter into checkbox mode and reveals the delete bar. The confirm dialog leads to deleteNotify
 * (checked ids in a request body) or deleteNotifications (all, by URL), and their success handlers
 * leave edit mode and call getUserNotifications. Opening a row starts the details screen for a
 * result, and RESULT_OK there marks the row seen and lowers the unread count in the heading.
 */
package com.sollafen.utlobdriver.notifications.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.WebServices
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.BaseActivity
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.NetworkUtil
import com.sollafen.utlobdriver.notifications.adapter.NotificationAdapter
import com.sollafen.utlobdriver.notifications.interfaces.NotificationInterface
import com.sollafen.utlobdriver.notifications.model.AddressListModel
import com.sollafen.utlobdriver.notifications.model.DeleteAllNotifyRequestModel
import com.sollafen.utlobdriver.notifications.model.NotificationsModel
import com.sollafen.utlobdriver.notifications.model.UserNotificationsModel

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_notification.*

class NotificationActivity : BaseActivity() {
    // Created in init only when the starting list is non-empty, so every later use goes through a
    // safe call.
    private var adapter: NotificationAdapter? = null
    // Holds the subscription of whichever request ran last, so onDestroy can dispose it.
    private var disposable: Disposable? = null
    // Rows whose seen is "No", ignoring case, shown in the heading after the notifications string,
    // e.g. 3 unread rows give that string followed by "(3)".
    private var notifyCount = 0
    private var arrListNotification = ArrayList<NotificationsModel>()
    // True while not in edit mode, so the next Edit tap turns on selection checkboxes.
    private var boolEdit = true
    // Request code for the details screen, matched again in onActivityResult.
    private var reqDetails = 1000
    // Index of the row last opened, -1 until a row is tapped; onActivityResult uses it to mark
    // that row seen.
    private var position = -1

    // setContentView must come first because the synthetic view properties used by the later calls
    // need the inflated layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        initToolbar()
        init()
        setTypeface()
        setOnclick()
    }

    // The !! calls rely on the activity theme supplying an action bar; auto-mirroring flips the
    // back arrow in right-to-left layouts.
    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow = resources.getDrawable(R.drawable.ic_nav_back_arrow)
        upArrow.isAutoMirrored = true
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    private fun init() {
        txtNoDataDes.text =
            resources.getString(R.string.empty_desc_notif)
        // The launching intent must carry an "arrList" extra, since a missing one makes this
        // non-null cast throw.
        arrListNotification =
            intent.getSerializableExtra("arrList") as ArrayList<NotificationsModel>
        notifyCount = 0
        for (i in 0 until arrListNotification.size) {
            if (arrListNotification[i].seen.equals("No", ignoreCase = true)) notifyCount++
        }
        // Both branches show Edit and differ only in the heading. The size check below makes the
        // final call and hides Edit for an empty list.
        if (notifyCount > 0) {
            txtHead.text =
                resources.getString(R.string.notifications) + "(" + notifyCount.toString() + ")"
            txtEdit.visibility = View.VISIBLE
        } else {
            txtHead.text = resources.getString(R.string.notifications)
            txtEdit!!.visibility = View.VISIBLE
        }
        if (arrListNotification.size > 0) {
            rvNotification!!.layoutManager = LinearLayoutManager(
                this, RecyclerView.VERTICAL, false
            )
            // The list field itself is given to the adapter, so later in-place changes to
            // arrListNotification are what notifyDataSetChanged refreshes.
            adapter = NotificationAdapter(
                arrListNotification, this, interfaceNotification, false
            )
            rvNotification!!.adapter = adapter
            rvNotification!!.visibility = View.VISIBLE
            linNoData!!.visibility = View.GONE
            txtEdit.visibility = View.VISIBLE
        } else {
            rvNotification!!.visibility = View.GONE
            linNoData!!.visibility = View.VISIBLE
            txtEdit!!.visibility = View.GONE
        }
    }

    private fun setTypeface() {
        txtHead.typeface = Global.fontNavBar
        txtNoDataDes!!.typeface = Global.fontMedium
        txtEdit!!.typeface = Global.fontSemiBold
        txtDelete!!.typeface = Global.fontSemiBold
        txtDeleteAll!!.typeface = Global.fontSemiBold
    }

    // Each Edit tap flips boolEdit. The delete handlers call performClick on it after success,
    // which works only because deletion is reachable just in edit mode, so the click returns to
    // normal mode.
    private fun setOnclick() {
        txtEdit!!.setOnClickListener {
            if (boolEdit) {
                boolEdit = false
                txtEdit!!.text = resources.getString(R.string.cancel)
                adapter?.showCheckBox(true)
                relDelete!!.visibility = View.VISIBLE
            } else {
                boolEdit = true
                txtEdit!!.text = resources.getString(R.string.edit)
                adapter?.showCheckBox(false)
                relDelete!!.visibility = View.GONE
            }
        }
        txtDelete!!.setOnClickListener { showDelAlert(false) }
        txtDeleteAll!!.setOnClickListener { showDelAlert(true) }
    }

    // A connectivity status of 0 skips the request with no message. Showing Delete All passes ""
    // here, which switches to the all-notifications URL.
    private fun deleteNotifications(strIds: String?) {
        if (NetworkUtil.getConnectivityStatus(this@NotificationActivity)
            != 0
        ) {
            this@NotificationActivity.showProgressDialog(this)
            var url = WebServices.DeleteNotifyWs + strIds
            // Without ids, every notification of the user is deleted
            if (strIds == null || strIds.isEmpty()) url =
                WebServices.DeleteAllNotifyWs + AppController.getInstance().getLoggedInUserId() + "&token=" + AppController.getInstance().getToken()
            val observable =
                Global.apiService.deleteNotification(url)
                    .subscribeOn(
                        Schedulers.io()
                    ).observeOn(AndroidSchedulers.mainThread())
            // Stored like the one in deleteNotify, so onDestroy disposes it if the activity finishes
            // first.
            disposable = observable.subscribe({ this.handleResponse(it) }) { this.handleError(it) }
        }
    }

    // Kotlin picks this overload because the delete observable emits AddressListModel. Status 200
    // leaves edit mode and reloads, 302 shows the session-expired alert, and any other status or a
    // null body shows the generic error snackbar.
    private fun handleResponse(response: AddressListModel?) {
        dismissProgressDialog()
        if (response != null) {
            when {
                response.status == 200 -> {
                    txtEdit!!.performClick()
                    getUserNotifications()
                }
                response.status == 302 -> {
                    Global.sessionExpiredAlert(this@NotificationActivity)
                }
                else -> {
                    Global.showSnackbar(
                        this@NotificationActivity,
                        resources.getString(R.string.error),
                        false
                    )
                }
            }
        } else {
            Global.showSnackbar(
                this@NotificationActivity,
                resources.getString(R.string.error),
                false
            )
        }
    }

    // Shared by all three requests; dismissing the progress dialog here is harmless when
    // getUserNotifications never showed one.
    private fun handleError(error: Throwable) {
        dismissProgressDialog()
        Global.showSnackbar(this@NotificationActivity, resources.getString(R.string.error), false)
    }

    // No progress dialog is shown for this reload, because the delete handler already dismissed
    // its own before calling here.
    private fun getUserNotifications() {
        if (NetworkUtil.getConnectivityStatus(this@NotificationActivity)
            != 0
        ) {
            val url =
                AppController.getInstance().getUrlExtension(WebServices.NotificationWs + AppController.getInstance().getLoggedInUserId())
            val observable =
                Global.apiService.getUserNotification(url).subscribeOn(
                    Schedulers.io()
                ).observeOn(AndroidSchedulers.mainThread())
            disposable = observable.subscribe({ this.handleResponse(it) }) { this.handleError(it) }
        }
    }

    // The list is cleared and refilled in place rather than replaced, keeping the adapter's
    // reference valid. Null entries are skipped and never counted, e.g. [No, null, Yes] leaves two
    // rows and a count of 1. A null or empty list switches to the empty state and hides Edit.
    private fun handleResponse(response: UserNotificationsModel?) {
        if (response != null) {
            if ((response.notifications?.size ?: 0) > 0) {
                arrListNotification.clear()
                notifyCount = 0
                for (i in response.notifications!!.indices) {
                    if (response.notifications[i] != null) arrListNotification.add(
                        response.notifications[i]!!
                    )
                    if (response.notifications[i]?.seen.equals("No", ignoreCase = true)) notifyCount++
                }
                adapter?.notifyDataSetChanged()
                if (notifyCount > 0) {
                    txtHead!!.text =
                        (resources.getString(R.string.notifications) + "("
                                + notifyCount.toString() + ")")
                } else {
                    txtHead!!.text = resources.getString(R.string.notifications)
                }
            } else {
                txtHead!!.text = resources.getString(R.string.notifications)
                txtEdit!!.visibility = View.GONE
                rvNotification!!.visibility = View.GONE
                linNoData!!.visibility = View.VISIBLE
            }
        } else {
            Global.showSnackbar(
                this@NotificationActivity,
                resources.getString(R.string.error),
                false
            )
        }
    }

    // The dialog fills the screen width, is centred and ignores outside taps, so only the two
    // buttons close it.
    private fun showDelAlert(deleteAll: Boolean) {
        val dialog = Dialog(this@NotificationActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.custom_alert_layout)
        var lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window?.attributes = lp
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        if (deleteAll) {
            dialog.findViewById<TextView>(R.id.txtTitle).text =
                resources.getString(R.string.delete_all_notification)
        } else {
            dialog.findViewById<TextView>(R.id.txtTitle).text =
                resources.getString(R.string.delete_single_notification)
        }
        dialog.findViewById<Button>(R.id.btnPositive).text = resources.getString(R.string.yes)
        dialog.findViewById<Button>(R.id.btnNegative).text = resources.getString(R.string.cancel)
        dialog.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontMedium
        dialog.findViewById<Button>(R.id.btnPositive).typeface = Global.fontButton
        dialog.findViewById<Button>(R.id.btnNegative).typeface = Global.fontButton
        dialog.findViewById<Button>(R.id.btnPositive).setOnClickListener {
            dialog.dismiss()
            // Delete All sends an empty id string, which deleteNotifications treats as a request
            // to delete everything.
            if (deleteAll) deleteNotifications("") else {
                var strIds = ""
                // Checked ids are joined with commas in list order, e.g. checked rows with ids 5
                // and 9 give "5,9". A null id on the first checked row contributes "", so the next
                // checked id starts the string.
                for (i in 0 until arrListNotification.size) if (arrListNotification[i].is_checked) if (strIds.isEmpty()) strIds =
                    arrListNotification[i].notification_id ?: "" else strIds += "," + arrListNotification[i].notification_id
                deleteNotify(strIds)
            }
        }
        dialog.findViewById<Button>(R.id.btnNegative).setOnClickListener { dialog.dismiss() }
    }

    // Unlike deleteNotifications, the ids travel in a DeleteAllNotifyRequestModel body while the
    // URL carries only the user id through getUrlExtension.
    private fun deleteNotify(strIds: String?) {
        if (NetworkUtil.getConnectivityStatus(this@NotificationActivity)
            != 0
        ) {
            this@NotificationActivity.showProgressDialog(this)
            val url =
                AppController.getInstance().getUrlExtension(WebServices.DeleteAllNotifyWs + AppController.getInstance().getLoggedInUserId())
            val model = DeleteAllNotifyRequestModel(strIds)
            val observable =
                Global.apiService.deleteNotify(url, model).subscribeOn(
                    Schedulers.io()
                ).observeOn(AndroidSchedulers.mainThread())
            disposable = observable.subscribe(
                { this.handleNotifyResponse(it) }
            ) { this.handleError(it) }
        }
    }

    // Same flow as the AddressListModel handleResponse for 200 and 302, but any other status with
    // a body gives no message.
    private fun handleNotifyResponse(response: AddressListModel?) {
        dismissProgressDialog()
        if (response != null) {
            if (response.status == 200) {
                txtEdit!!.performClick()
                getUserNotifications()
            } else if (response.status == 302) Global.sessionExpiredAlert(this@NotificationActivity)
        } else {
            Global.showSnackbar(
                this@NotificationActivity,
                resources.getString(R.string.error),
                false
            )
        }
    }

    // Being a property initializer, this object exists from construction, before onCreate passes
    // it to the adapter in init.
    private val interfaceNotification: NotificationInterface = object : NotificationInterface {
        override fun onClick(post: Int, model: NotificationsModel) {
            // Stored so onActivityResult knows which row the details screen was opened for.
            position = post
            val intent =
                Intent(this@NotificationActivity, NotificationDetailsActivity::class.java)
            intent.putExtra("notification_id", model.notification_id.toString())
            startActivityForResult(intent, reqDetails)
        }

        // After storing the flag, Delete is recomputed from the whole list: enabled and blue if
        // any row is still checked, disabled and grey when none is.
        override fun onChecked(post: Int, checked: Boolean) {
            arrListNotification[post].is_checked = checked
            adapter?.notifyDataSetChanged()
            txtDelete.isEnabled = false
            txtDelete.setTextColor(resources.getColor(R.color.disable_text))
            for (i in 0 until arrListNotification.size) {
                if (!arrListNotification[i].is_checked) continue
                txtDelete.isEnabled = true
                txtDelete.setTextColor(resources.getColor(R.color.blue))
                break
            }
        }
    }

    // Only a RESULT_OK from the details request marks the remembered row as seen. Position stays
    // -1 until a row has been opened.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == reqDetails) {
            if (position != -1) {
                val wasUnseen = arrListNotification[position].seen.equals("No", ignoreCase = true)
                arrListNotification[position].seen = "Yes"
                adapter?.notifyDataSetChanged()
                // notifyCount drops only when that row was unseen; the check stops it from going
                // below zero.
                if (wasUnseen && notifyCount > 0) {
                    notifyCount--
                    if (notifyCount > 0) txtHead.text =
                        (resources.getString(R.string.notifications) + "("
                                + notifyCount.toString() + ")") else txtHead.text =
                        resources.getString(R.string.notifications)
                }
            }
        }
    }

    // Disposing before super stops a late response from touching views of a finished activity.
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    // Every menu item is reported as handled, but only the home arrow finishes the activity. A
    // null item makes the !! throw.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        if (id == android.R.id.home) finish()
        return true
    }
}
