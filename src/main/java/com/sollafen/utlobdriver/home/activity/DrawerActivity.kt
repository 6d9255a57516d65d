/*
 * Runs the driver's main screen: a navigation drawer around a fragment frame, a toolbar with a
 * menu button, a logo or title, and a notification bell with an unread badge. onCreate builds the
 * views once, loads the home order list and asks for fine location permission; a granted
 * permission leads to getLocation, which prompts when device location is off. Every onResume
 * refreshes the drawer header from stored login details, restarts a self-reposting Handler task
 * that uploads coordinates every 3 seconds, and fetches notifications to update the badge and the
 * stored wallet value. onDestroy stops that task and disposes the notifications subscription, and
 * leaving the screen takes two back presses within 2 seconds.
 */
package com.sollafen.utlobdriver.home.activity

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.WebServices
import com.sollafen.utlobdriver.edit_profile.activity.EditProfileActivity
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.BaseActivity
import com.sollafen.utlobdriver.helper.GPSTracker
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.NetworkUtil
import com.sollafen.utlobdriver.helper.SharedPrefUtils
import com.sollafen.utlobdriver.home.fragment.HomeOrderListFragment
import com.sollafen.utlobdriver.home.model.UpdateLocationRequestModel
import com.sollafen.utlobdriver.home.model.UpdateLocationResponseModel
import com.sollafen.utlobdriver.login.activity.LoginActivity
import com.sollafen.utlobdriver.my_orders.activity.OrderDetailActivity
import com.sollafen.utlobdriver.my_orders.fragment.MyOrdersFragment
import com.sollafen.utlobdriver.notifications.activity.NotificationActivity
import com.sollafen.utlobdriver.notifications.model.NotificationsModel
import com.google.android.material.navigation.NavigationView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * onCreate sets up the views once, while onResume runs on every return to the screen and rebuilds
 * the location loop and the notification fetch each time.
 */
class DrawerActivity : BaseActivity() {

    /**
     * Epoch millis of the last back press that only showed the snackbar. At its starting value of
     * 0, the first press always fails the 2-second test.
     */
    private var backPressedTime: Long = 0
    /**
     * Replaced in getLocation and in every onResume; the polling runnable reads whichever tracker
     * is current when it fires.
     */
    private var gps: GPSTracker? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the posted runnables run there.
     */
    var handler: Handler = Handler()
    /**
     * The one active polling task, kept so it can be removed before onResume posts a new one and
     * again in onDestroy.
     */
    var runnable: Runnable? = null
    /**
     * Milliseconds between location uploads. It is converted to Long at each postDelayed call.
     */
    private val delay = 3000
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    private val requestCodeLocation = 99
    private var strName:String = ""
    /**
     * Filled only by handleNotification and handed whole to NotificationActivity by the bell. It
     * stays empty until the first notifications response arrives.
     */
    private var arrListNotifications: ArrayList<NotificationsModel> = ArrayList()
    /**
     * Holds the notifications request subscription so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawer)
        // A restored launch is replaced by a fresh start of the same intent with animations turned
        // off, so saved fragment state is never reused. The instance being finished stops here.
        if (savedInstanceState != null) {
            // The same intent object is reused, so extras such as isFromPush and target_id carry
            // over to the fresh instance, which then runs init with a null bundle.
            val refresh = intent
            // Animation overrides are applied both around finish and before startActivity, so
            // neither the exit nor the entry animates.
            overridePendingTransition(0, 0)
            refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            finish()
            overridePendingTransition(0, 0)
            startActivity(refresh)
            return
        }

        // The order matters: init loads the first fragment and asks for permission before
        // setOnclick attaches the listeners.
        initToolbar()
        init()
        setTypeface()
        setOnclick()
    }

    private fun initToolbar(){
        findViewById<LinearLayout>(R.id.linLeftMenu).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linBell).visibility = View.VISIBLE
    }

    /**
     * Shows the home list with the logo in place of the title text, starts the location permission
     * flow, and opens order details on top when launched from a push.
     */
    private fun init(){
        loadFragment(HomeOrderListFragment())

        findViewById<ImageView>(R.id.imgLogoHeader).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtHead).visibility = View.GONE
        checkLocationPermission()

        // Example: extras isFromPush "yes" and target_id "42" open OrderDetailActivity with
        // package_id "42". If target_id is absent, getStringExtra gives null and toString turns it
        // into the text "null".
        if(intent.hasExtra("isFromPush") && intent.getStringExtra("isFromPush").toString() == "yes"){
            val intentOrderDetail = Intent(this,
                OrderDetailActivity::class.java)
            intentOrderDetail.putExtra("package_id", intent.getStringExtra("target_id").toString())
            startActivity(intentOrderDetail)
        }
    }

    private fun setTypeface(){
        findViewById<TextView>(R.id.txtHead).typeface = Global.fontNavBar
        findViewById<TextView>(R.id.txtBadge).typeface = Global.fontSemiBold
    }

    /**
     * All click wiring for the toolbar, the drawer header and the drawer menu. The drawer is
     * opened only if it is not already open.
     */
    private fun setOnclick(){
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navHeader = navView.getHeaderView(0)
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val txtViewProfile = navHeader.findViewById<TextView>(R.id.txtViewProfile)
        val rel_profile_holder : RelativeLayout = navHeader.findViewById(R.id.relProfileHolder)

        findViewById<LinearLayout>(R.id.linLeftMenu).setOnClickListener {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.openDrawer(GravityCompat.START)
            }
        }

        // Any profile edits show up on return because onResume reloads the header from stored
        // login details.
        rel_profile_holder.setOnClickListener {
            val intent = Intent(this, EditProfileActivity::class.java)
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.linBell).setOnClickListener {
            val intentNotification = Intent(this,
                NotificationActivity::class.java)
            // Passes the list as last stored by handleNotification. Before any response arrives,
            // it is an empty list.
            intentNotification.putExtra("arrList", arrListNotifications)
            startActivity(intentNotification)
        }

        // Home and My Orders swap the fragment and switch the header between the logo and a title.
        // Driver Areas opens its own screen, while language and logout open confirmation dialogs.
        // Returning true marks the tapped item as selected, and the drawer is closed for every
        // item.
        navView.setNavigationItemSelectedListener { menuItem ->
            // Handle menu item selected
            when (menuItem.itemId) {
                R.id.navHome -> {
                    loadFragment(HomeOrderListFragment())
                    findViewById<ImageView>(R.id.imgLogoHeader).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtHead).visibility = View.GONE
                    findViewById<ImageView>(R.id.imgAddAddress).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linBell).visibility = View.VISIBLE
                }
                R.id.navMyOrders -> {
                    loadFragment(MyOrdersFragment())
                    findViewById<ImageView>(R.id.imgLogoHeader).visibility = View.GONE
                    findViewById<TextView>(R.id.txtHead).text = resources.getString(R.string.my_orders)
                    findViewById<TextView>(R.id.txtHead).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linBell).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imgAddAddress).visibility = View.GONE
                }
                R.id.navDriverAreas -> {
                    val intent = Intent(this, DriverAreasActivity::class.java)
                    startActivity(intent)
                }
                R.id.navChangeLang -> {
                    languageAlert()
                }
                R.id.navLogout -> {
                    logoutAlert()
                }
            }
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        }
    }

    /**
     * replace drops whatever fragment is in the frame. Nothing is added to the back stack, so back
     * never returns to an earlier fragment and goes straight to onBackPressed. commit runs
     * asynchronously.
     */
    fun loadFragment(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.frame, fragment)
        ft.commit()
    }

    /**
     * Shares a store listing link for this package through the system chooser, with the app name
     * as the subject.
     */
    private fun shareApp() {
        val i = Intent(Intent.ACTION_SEND)
        var shareMessage: String
        try {
            shareMessage = ("https://play.google.com/store/apps/details?id="
                    + "com.sollafen.utlobdriver")
        } catch (e: ActivityNotFoundException) {
            shareMessage = ("https://play.google.com/store/apps/details?id="
                    + "com.sollafen.utlobdriver")
        }
        i.type = "text/link"
        val msgSharer = resources.getString(R.string.app_name)
        i.putExtra(Intent.EXTRA_SUBJECT, msgSharer)
        i.putExtra(Intent.EXTRA_TEXT, shareMessage)
        startActivity(Intent.createChooser(i, resources.getString(R.string.share_app)))
    }

    /**
     * Builds a full-width, centered custom dialog whose transparent window background leaves only
     * the layout's own drawing visible. An outside touch does not close it; only its two buttons
     * do.
     */
    private fun logoutAlert(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.custom_alert_layout)
        val layoutParams = WindowManager.LayoutParams()
        // The current window attributes are copied first, so only the width, height and gravity
        // set below change.
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window?.attributes = layoutParams
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        dialog.findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.logout_alert)
        dialog.findViewById<Button>(R.id.btnPositive).text = resources.getString(R.string.yes)
        dialog.findViewById<Button>(R.id.btnNegative).text = resources.getString(R.string.no)

        dialog.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontMedium
        dialog.findViewById<Button>(R.id.btnPositive).typeface = Global.fontButton
        dialog.findViewById<Button>(R.id.btnNegative).typeface = Global.fontButton

        dialog.findViewById<Button>(R.id.btnPositive).setOnClickListener {
            dialog.dismiss()
            // The login flag and stored details are cleared before the login screen starts.
            SharedPrefUtils(this).setLoginStatus(false)
            SharedPrefUtils(this).setLoginDetails(null)
            val loginIntent = Intent(this, LoginActivity::class.java)
            // CLEAR_TASK with NEW_TASK empties the back stack, so pressing back from login cannot
            // return to this screen after logout.
            loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(loginIntent)
            finish()
        }

        dialog.findViewById<Button>(R.id.btnNegative).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Reuses the same dialog layout as logoutAlert. Confirming asks AppController to change the
     * language, then starts a new DrawerActivity and finishes this one, so the screen is rebuilt
     * with the new resources.
     */
    private fun languageAlert(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.custom_alert_layout)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window?.attributes = layoutParams
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        dialog.findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.language_alert)
        dialog.findViewById<Button>(R.id.btnPositive).text = resources.getString(R.string.yes_lang)
        dialog.findViewById<Button>(R.id.btnNegative).text = resources.getString(R.string.no_lang)

        dialog.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontMedium
        dialog.findViewById<Button>(R.id.btnPositive).typeface = Global.fontButton
        dialog.findViewById<Button>(R.id.btnNegative).typeface = Global.fontButton

        dialog.findViewById<Button>(R.id.btnPositive).setOnClickListener {
            dialog.dismiss()
            AppController.getInstance().changeLanguage()
            val intent = Intent(this, DrawerActivity::class.java)
            startActivity(intent)
            finish()
        }

        dialog.findViewById<Button>(R.id.btnNegative).setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun getUserNotifications() {
        // Runs only when NetworkUtil reports a status other than 0; otherwise the badge keeps its
        // previous state.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            val urlExtension = AppController.getInstance().getUrlExtension(WebServices.NotificationWs + AppController.getInstance().getLoggedInUserId())
            // The request runs on the IO scheduler and delivers its result on the main thread,
            // where views and preferences are updated.
            disposable = Global.apiService.getUserNotification(urlExtension)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response != null) {
                        // A read-modify-write of the whole login details object. Only wallet_value
                        // is replaced, and every other stored field is written back unchanged.
                        val loginDetails = SharedPrefUtils(this).getLoginDetails()
                        loginDetails.wallet_value = response.wallet_value
                        SharedPrefUtils(this).setLoginDetails(loginDetails)

                        handleNotification(response.notifications)
                    }
                }, { error ->

                })
        }
    }

    /**
     * Rebuilds the local list and shows the number of unseen items, matching seen against "No"
     * without regard to case. Example: seen values "No", "yes", "NO" give a count of 2 and a badge
     * reading "2". A null or empty list, or a count of 0, hides the badge.
     */
    fun handleNotification(notifications: ArrayList<NotificationsModel>?) {
        // Clearing first means a null or empty response also empties the list that the bell passes
        // on.
        arrListNotifications.clear()
        if ((notifications?.size ?: 0) > 0) {
            arrListNotifications.addAll(notifications as Collection<NotificationsModel>)

            var count = 0
            for (i in 0 until arrListNotifications.size){
                val notificationsModel = arrListNotifications[i]
                if (notificationsModel.seen.equals("No", true)){
                    count++
                }
            }

            if(count > 0){
                findViewById<RelativeLayout>(R.id.relBadge).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtBadge).text = count.toString()
            }else{
                findViewById<RelativeLayout>(R.id.relBadge).visibility = View.GONE
            }
        }else{
            findViewById<RelativeLayout>(R.id.relBadge).visibility = View.GONE
        }
    }

    /**
     * Refreshes the drawer header from stored login details on every resume. The photo loads only
     * when the stored image is non-empty, and a null name or email shows as empty text.
     */
    override fun onResume() {
        super.onResume()
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navHeader = navView.getHeaderView(0)
        val txtHiName = navHeader.findViewById<TextView>(R.id.txtHiName)
        val txtEmail = navHeader.findViewById<TextView>(R.id.txtEmail)
        val imgProfile = navHeader.findViewById<ImageView>(R.id.imgProfile)

        if (!SharedPrefUtils(this).getLoginDetails().image.isNullOrEmpty()){
            Global.loadImagesUsingGlide(this, SharedPrefUtils(this).getLoginDetails().image ?: "", imgProfile)
        }

        strName = SharedPrefUtils(this).getLoginDetails().name ?: ""
        // The name is inserted into the hey_name format string, so that resource must hold one
        // string placeholder.
        txtHiName.text = String.format(resources.getString(R.string.hey_name), strName)
        txtEmail.text = SharedPrefUtils(this).getLoginDetails().email ?: ""

        gps = GPSTracker(this)
        // Stop the previous polling loop before starting a new one
        runnable?.let { handler.removeCallbacks(it) }
        // Each run re-posts itself, so the loop fires every 3000 ms until its callbacks are
        // removed. An upload happens only when the tracker can get a location and both coordinates
        // are strictly positive; for example, 24.7 and 46.7 pass, while a 0.0 in either skips that
        // tick.
        runnable = Runnable {
            if (gps != null && gps!!.canGetLocation() && gps!!.latitude > 0.0 && gps!!.longitude > 0.0) {
                updateLocation()
            }
            handler.postDelayed(runnable!!, delay.toLong())
        }
        // The first run comes 3 seconds after resume, not right away.
        handler.postDelayed(runnable!!, delay.toLong())

        getUserNotifications()
    }

    /**
     * If fine location is not granted, this asks for it with code 99 and returns false, and the
     * answer arrives in onRequestPermissionsResult. If it is already granted, it goes straight to
     * getLocation.
     */
    private fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), requestCodeLocation)
            } else {
                requestPermissions(arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), requestCodeLocation)
            }
            return false
        }
        getLocation()
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestCodeLocation) {
            // Empty results, which occur when the request is interrupted, fall into the denied
            // branch along with an explicit denial.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    getLocation()
                }
            } else {
                // The denial dialog cannot be cancelled by back or an outside touch. Its settings
                // button opens this app's details page.
                val builder = AlertDialog.Builder(this)
                builder.setMessage(resources.getString(R.string.allow_permission))
                    .setCancelable(false)
                    .setNegativeButton(resources.getString(R.string.cancel)) { dialog, id ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(resources.getString(R.string.settings)) { dialog, id ->
                        try {
                            // Open the specific App Info page:
                            val intent =
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        } catch (ex: Exception) {
                        }
                        dialog.dismiss()
                    }
                val alert = builder.create()
                alert.show()
                // The dialog's buttons and message view exist only after show, so the typefaces
                // are set afterwards.
                val positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE)
                positiveButton.typeface = Global.fontButton
                val negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                negativeButton.typeface = Global.fontButton
                val textView = alert.findViewById<View>(android.R.id.message) as TextView
                textView.typeface = Global.fontRegular
            }
        }
    }

    /**
     * Creates a fresh tracker and checks whether device location services are on. If they are off,
     * it shows a non-cancelable prompt.
     */
    private fun getLocation() {
        gps = GPSTracker(this)
        val gpsEnabled = isLocationEnabled(this)
        if (!gpsEnabled) {
            // notify user
            val builder = AlertDialog.Builder(this)
            builder.setMessage(resources.getString(R.string.please_enable_gps))
                .setCancelable(false)
                .setNegativeButton(resources.getString(R.string.cancel)) { dialog, id ->
                    dialog.dismiss()
                }
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->
                    try {
                        val intent = Intent("android.location.GPS_ENABLED_CHANGE")
                        intent.putExtra("enabled", true)
                    } catch (ex: Exception) {
                    }
                    dialog.dismiss()
                }
            val alert = builder.create()
            alert.show()
            val positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.typeface = Global.fontButton
            val negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
            negativeButton.typeface = Global.fontButton
            val textView = alert.findViewById<View>(android.R.id.message) as TextView
            textView.typeface = Global.fontRegular
        }
    }

    /**
     * From API 28 on, this asks LocationManager directly. Older versions read
     * Settings.Secure.LOCATION_MODE, which defaults to LOCATION_MODE_OFF, so a missing setting
     * counts as disabled.
     */
    private fun isLocationEnabled(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.isLocationEnabled
        } else {
            val mode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
            mode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    /**
     * Sends the user id with the location as "latitude,longitude"; for example, 24.7 and 46.7
     * become "24.7,46.7". Any exception while building or subscribing is caught, so a tick never
     * stops the loop.
     */
    private fun updateLocation() {
        try {
            if (NetworkUtil.getConnectivityStatus(this) != 0) {
                val loc = gps?.latitude.toString() + "," + gps?.longitude.toString()
                val request = UpdateLocationRequestModel(AppController.getInstance().getLoggedInUserId(), loc)
                // Whole Unix seconds from integer division; for example, 1234567 ms becomes
                // "1234", which is appended to the service path.
                val time = (System.currentTimeMillis() / 1000).toString()
                val urlExtension = AppController.getInstance().getUrlExtension(WebServices.UpdateLocationWs + time)

                val updateLocationObservable = Global.apiService.updateLocation(urlExtension, request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                // Results come back on the main thread. This subscription is not stored, so
                // onDestroy does not dispose it.
                updateLocationObservable.subscribe({ handleUpdateLocationResponse(it) },
                        { handleUpdateLocationError(it) })
            }
        } catch (e: Exception) {

        }
    }

    private fun handleUpdateLocationResponse(response: UpdateLocationResponseModel) {
    }

    private fun handleUpdateLocationError(error: Throwable) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending runnable stops the self-reposting loop, so it no longer fires or
        // holds this activity after destruction.
        runnable?.let { handler.removeCallbacks(it) }
        // Disposing stops a late notifications response from updating preferences and views of a
        // destroyed activity.
        disposable?.dispose()
    }

    override fun onBackPressed() {
        // Example: a first press at t=10000 shows the snackbar and stores the time. A second press
        // at 11500 passes because 12000 > 11500 and closes every activity in the task. A press at
        // 12500 instead shows the snackbar again and resets the time.
        if (backPressedTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed()
            finishAffinity()
            finish()
        }
        else{
            Global.showSnackbar(this, resources.getString(R.string.press_back_message), false)
            backPressedTime = System.currentTimeMillis()
        }
    }
}
