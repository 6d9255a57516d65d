/*
 * Shows a driver's orders in two tabs, lets the driver switch between online and offline, and can
 * send the device's current location to the server. onViewCreated binds two adapters to two lists
 * and then calls getOrders. handleResponse refills both lists from the server's packages,
 * splitting them on the accepted field, and also refreshes the address line, the online switch and
 * the working flag. The string flags isOnline and isWorking, kept in step with the server by each
 * response, decide what the switch and the manual-update row do when tapped. isFromRefresh picks
 * between the swipe spinner and a modal dialog as the progress indicator, and every request is
 * added to disposables and handled on the main thread.
 */
package com.sollafen.utlobdriver.home.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.WebServices
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.GPSTracker
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.NetworkUtil
import com.sollafen.utlobdriver.home.activity.DrawerActivity
import com.sollafen.utlobdriver.home.adapter.HomeOrderListAdapter
import com.sollafen.utlobdriver.home.interfaces.OrderInterface
import com.sollafen.utlobdriver.home.model.OrderListPackageModel
import com.sollafen.utlobdriver.home.model.OrderListResponseModel
import com.sollafen.utlobdriver.home.model.ToggleOnlineRequestModel
import com.sollafen.utlobdriver.home.model.ToggleOnlineResponseModel
import com.sollafen.utlobdriver.home.model.UpdateLocationRequestModel
import com.sollafen.utlobdriver.home.model.UpdateLocationResponseModel
import com.sollafen.utlobdriver.my_orders.activity.OrderDetailActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home_order_list.*

class HomeOrderListFragment : Fragment() {

    private var adapterOrdersNew: HomeOrderListAdapter? = null
    // Holds packages whose accepted value is not "yes" in any letter case, including a null value.
    // The adapter holds this same list object, so responses clear and refill it in place and then
    // notify the adapter; replacing the list would leave the adapter on the old one.
    private val arrListOrdersNew = ArrayList<OrderListPackageModel?>()
    private var adapterOrdersMy: HomeOrderListAdapter? = null
    // Holds packages whose accepted value equals "yes" ignoring case, and is refilled in place on
    // each successful response.
    private val arrListOrdersMy = ArrayList<OrderListPackageModel?>()

    // Is true only while a swipe refresh is running. showProgressDialog then skips the modal
    // dialog, and dismissProgressDialog stops the spinner and resets this flag.
    private var isFromRefresh = false
    // Holds only the most recent dialog built by showProgressDialog.
    private var progressDialog: Dialog? = null
    // Cleared when the view is destroyed, so no answer reaches a fragment without its views.
    private val disposables = CompositeDisposable()

    // Is created anew in getLocation just before updateLocation reads latitude and longitude from
    // it.
    private var gps: GPSTracker? = null
    // Is "1" or "0", copied from the server's is_online value. The toggle request sends the
    // opposite value, and the manual update works only while this is "1".
    private var isOnline = "0"
    // Is empty until the first response arrives, so before then the switch only shows the
    // working-time snackbar and the manual-update row does nothing.
    private var isWorking = ""

    // Serves both as the request code for the order detail screen and as the result code
    // onActivityResult expects back.
    private val requestCodeProductDetail = 120
    private val requestCodeLocation = 99

    // Records which tab is visible, so handleResponse can choose which empty message to show after
    // a reload.
    private var isNewTabSelected = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_order_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // init must run before getOrders, because handleResponse notifies the adapters that init
        // creates.
        init()
        setTypeface()
        setOnclick()

        getOrders()
    }

    private fun init() {
        // Both lists are empty at this point, so the tab titles start with a count of 0.
        txtNew.text = Global.arabicToEnglish(activity?.resources?.getString(R.string.new_count, arrListOrdersNew.size))
        txtMyOrder.text = Global.arabicToEnglish(activity?.resources?.getString(R.string.my_orders_count, arrListOrdersMy.size))

        // The cast requires the fragment to be hosted by DrawerActivity; any other host throws
        // ClassCastException here and in every other cast below.
        rvOrdersNew.layoutManager = LinearLayoutManager(activity as DrawerActivity, LinearLayoutManager.VERTICAL, false)
        // Clicks on rows come back through interfaceOrders, whose type argument selects which list
        // the position indexes.
        adapterOrdersNew = HomeOrderListAdapter(arrListOrdersNew, interfaceOrders, "new",
            activity as DrawerActivity
        )
        rvOrdersNew.adapter = adapterOrdersNew

        rvOrdersMy.layoutManager =
            LinearLayoutManager(activity as DrawerActivity, LinearLayoutManager.VERTICAL, false)
        adapterOrdersMy = HomeOrderListAdapter(arrListOrdersMy, interfaceOrders, "my_orders",
            activity as DrawerActivity
        )
        rvOrdersMy.adapter = adapterOrdersMy
    }

    private fun setTypeface() {
        txtNew.typeface = Global.fontMedium
        txtMyOrder.typeface = Global.fontMedium
        txtOffline.typeface = Global.fontMedium
        txtAddress.typeface = Global.fontRegular
        txtLabelOnlineStatus.typeface = Global.fontRegular
        txtEmpty.typeface = Global.fontMedium
    }

    private fun setOnclick() {

        swipeRefreshLayout.setOnRefreshListener {
            // The flag is set before getOrders so that showProgressDialog leaves out the modal
            // dialog while the swipe spinner is showing.
            isFromRefresh = true
            swipeRefreshLayout.isRefreshing = true
            getOrders()
        }

        // Switching tabs changes only which list is visible; both lists stay filled from the last
        // response.
        txtNew.setOnClickListener {
            isNewTabSelected = true

            txtNew.setBackgroundResource(R.drawable.bg_selected_tab)
            txtNew.setTextColor(resources.getColor(R.color.white))

            txtMyOrder.setBackgroundResource(R.drawable.bg_unselected_tab)
            txtMyOrder.setTextColor(resources.getColor(R.color.green_button_color))

            rvOrdersMy.visibility = View.GONE
            rvOrdersNew.visibility = View.VISIBLE

            // The empty message is checked again on each tab switch, because the two tabs use
            // different texts.
            if (arrListOrdersNew.isEmpty()) {
                txtEmpty.text = resources.getString(R.string.empty_new_tab)
                txtEmpty.visibility = View.VISIBLE
            } else {
                txtEmpty.visibility = View.GONE
            }
        }

        txtMyOrder.setOnClickListener {
            isNewTabSelected = false

            txtMyOrder.setBackgroundResource(R.drawable.bg_selected_tab)
            txtMyOrder.setTextColor(resources.getColor(R.color.white))

            txtNew.setBackgroundResource(R.drawable.bg_unselected_tab)
            txtNew.setTextColor(resources.getColor(R.color.green_button_color))

            rvOrdersNew.visibility = View.GONE
            rvOrdersMy.visibility = View.VISIBLE

            if (arrListOrdersMy.isEmpty()) {
                txtEmpty.text = resources.getString(R.string.empty_my_orders_tab)
                txtEmpty.visibility = View.VISIBLE
            } else {
                txtEmpty.visibility = View.GONE
            }
        }

        viewSwitch.setOnClickListener {
            // isWorking comes from the last response; until one has arrived it is "", so the
            // snackbar is shown.
            if (isWorking == "1") {
                onlineOfflineApi()
            } else {
                Global.showSnackbar(
                    activity as DrawerActivity, resources.getString(R.string.working_time_over),
                    false
                )
            }
        }

        linManualUpdate.setOnClickListener {
            // When the driver is offline or not working, the tap is ignored without any message;
            // otherwise the permission check leads to getLocation and then updateLocation.
            if (isWorking == "1") {
                if (isOnline == "1") checkLocationPermission()
            }
        }
    }

    private val interfaceOrders = object : OrderInterface {
        // The position indexes the list that matches the type; a null entry sends an empty
        // package_id, and any other type does nothing.
        override fun onOrderClick(type: String, position: Int) {
            if (type == "orderDetailNew") {
                startActivityForResult(
                    Intent(
                        activity as DrawerActivity, OrderDetailActivity::class.java
                    ).putExtra("package_id", arrListOrdersNew[position]?.package_id ?: ""),
                    requestCodeProductDetail
                )
            } else if (type == "orderDetailMyOrders") {
                startActivityForResult(
                    Intent(
                        activity as DrawerActivity, OrderDetailActivity::class.java
                    ).putExtra("package_id", arrListOrdersMy[position]?.package_id ?: ""),
                    requestCodeProductDetail
                )
            }
        }
    }

    private fun getOrders() {
        // A connectivity status of 0 counts as offline. In that case no request is made, and
        // dismissProgressDialog stops a swipe spinner that the refresh listener has already
        // started.
        if (NetworkUtil.getConnectivityStatus(activity as DrawerActivity) != 0) {
            showProgressDialog(activity as DrawerActivity)
            // The endpoint is OrderListWs with the logged-in user id appended, passed through
            // getUrlExtension.
            val urlExtension =
                AppController.getInstance().getUrlExtension(WebServices.OrderListWs + AppController.getInstance().getLoggedInUserId())
            disposables.add(Global.apiService.orderListing(urlExtension)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { handleResponse(it) },
                    { handleError(it) }
                ))
        } else dismissProgressDialog()
    }

    override fun onDestroyView() {
        // clear disposes the pending requests but keeps the composite usable, unlike dispose, so a
        // recreated view can add new requests to the same field.
        disposables.clear()
        super.onDestroyView()
    }

    private fun handleResponse(response: OrderListResponseModel?) {
        // The online state, address and working flag are applied before the status is checked, so
        // they update even when the status is not 200.
        dismissProgressDialog()
        if (response != null) {
            // Any exception from the notification hand-off is swallowed, so the rest of the
            // response is still applied.
            try {
                (activity as DrawerActivity).handleNotification(response.data?.notification)
            } catch (e: Exception) {
            }

            // Any is_online value other than 1 hides the order lists and shows the offline text.
            if (response.is_online != 1) {
                swipeRefreshLayout.visibility = View.GONE
                txtOffline.visibility = View.VISIBLE
            } else {
                swipeRefreshLayout.visibility = View.VISIBLE
                txtOffline.visibility = View.GONE
            }

            // The address line appears only when both the time and the address are non-empty;
            // otherwise it is hidden.
            if (!response.last_updated.isNullOrEmpty() && !response.last_updated_address.isNullOrEmpty()) {
                txtAddress.visibility = View.VISIBLE

                // A "just now" style update uses the wording without "since"
                if (response.last_updated!!.toLowerCase().contains("just") || response.last_updated!!.toLowerCase().contains("قليل")) {
                    txtAddress.text =
                        "${activity!!.resources.getString(R.string.you_are_in)}${response.last_updated_address}" +
                                "${activity!!.resources.getString(R.string.since_blank)}${response.last_updated}"
                } else {
                    // For example, an address A and a time T give the you_are_in text, then A,
                    // then the since text, then T.
                    txtAddress.text =
                        "${activity!!.resources.getString(R.string.you_are_in)}${response.last_updated_address}" +
                                "${activity!!.resources.getString(R.string.since)}${response.last_updated}"
                }
            } else {
                txtAddress.visibility = View.GONE
            }

            if (response.is_online != 1) {
                // This keeps isOnline in step with the server, so the next toggle sends the
                // opposite of the server's value.
                switchOnlineStatus.isChecked = false
                isOnline = "0"
                linManualUpdate.setBackgroundColor(resources.getColor(R.color.disable_bg))
            } else {
                switchOnlineStatus.isChecked = true
                isOnline = "1"
                linManualUpdate.setBackgroundColor(resources.getColor(R.color.enable_bg))
            }

            // Any value other than "1", including null, stops the switch and the manual update
            // from working.
            if (response.is_working == "1") {
                isWorking = "1"
            } else {
                isWorking = "0"
            }

            // The lists are rebuilt only on status 200; any other status leaves the previous
            // contents in place.
            if (response.status == 200) {
                arrListOrdersNew.clear()
                arrListOrdersMy.clear()

                if (response.data?.`package` != null && response.data?.`package`!!.isNotEmpty()) {
                    // For example, three packages with accepted values "Yes", "no" and null give
                    // one entry in My and two in New.
                    for (i in response.data?.`package`?.indices!!) {

                        if (response.data?.`package`?.get(i)?.accepted?.toLowerCase() == "yes") {
                            arrListOrdersMy.add(response.data?.`package`?.get(i))
                        } else {
                            arrListOrdersNew.add(response.data?.`package`?.get(i))
                        }
                    }

                    txtNew.text =
                        Global.arabicToEnglish(activity?.resources?.getString(R.string.new_count, arrListOrdersNew.size))
                    txtMyOrder.text = Global.arabicToEnglish(
                        activity?.resources?.getString(
                            R.string.my_orders_count, arrListOrdersMy.size
                        )
                    )
                } else {
                    // When no packages arrive, both lists have just been cleared, so both tab
                    // titles show 0.
                    txtNew.text =
                        Global.arabicToEnglish(activity?.resources?.getString(R.string.new_count, arrListOrdersNew.size))
                    txtMyOrder.text = Global.arabicToEnglish(
                        activity?.resources?.getString(
                            R.string.my_orders_count, arrListOrdersMy.size
                        )
                    )
                }

                // Both adapters are notified, because a reload can change either list whatever tab
                // is showing.
                adapterOrdersNew?.notifyDataSetChanged()
                adapterOrdersMy?.notifyDataSetChanged()

                if (isNewTabSelected) {
                    if (arrListOrdersNew.isEmpty()) {
                        txtEmpty.text = resources.getString(R.string.empty_new_tab)
                        txtEmpty.visibility = View.VISIBLE
                    } else {
                        txtEmpty.visibility = View.GONE
                    }
                } else {
                    if (arrListOrdersMy.isEmpty()) {
                        txtEmpty.text = resources.getString(R.string.empty_my_orders_tab)
                        txtEmpty.visibility = View.VISIBLE
                    } else {
                        txtEmpty.visibility = View.GONE
                    }
                }
            } else if (response.status == 302) Global.sessionExpiredAlert(activity as DrawerActivity)
            else if (response.status == 404) {
                // Status 404 shows the new-tab empty message and leaves the lists as they were.
                txtEmpty.text = resources.getString(R.string.empty_new_tab)
                txtEmpty.visibility = View.VISIBLE
            } else Global.showSnackbar(
                activity as DrawerActivity, response.msg ?: "",
                false
            )
        } else Global.showSnackbar(
            activity as DrawerActivity, resources.getString(R.string.error),
            false
        )
    }

    private fun handleError(error: Throwable) {
        // Any failure, whether network or parsing, ends up here, and the lists stay unchanged.
        dismissProgressDialog()
        Global.showSnackbar(
            activity as DrawerActivity, resources.getString(R.string.error),
            false
        )
    }

    private fun onlineOfflineApi() {
        // Without a connection nothing is sent and no message is shown.
        if (NetworkUtil.getConnectivityStatus(activity as DrawerActivity) != 0) {
            showProgressDialog(activity as DrawerActivity)
            // The request asks for the opposite of the current state; for example, with isOnline
            // "1" it sends "0". The local state flips only after a 200 response.
            val params = ToggleOnlineRequestModel(
                AppController.getInstance().getLoggedInUserId(),
                if (isOnline == "1") "0" else "1"
            )
            val urlExtension =
                AppController.getInstance().getUrlExtension(WebServices.ToggleOnlineOfflineWs)
            disposables.add(Global.apiService.toggleOnlineOffline(urlExtension, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { handleToggleResponse(it) },
                    { handleToggleError(it) }
                ))
        }
    }

    private fun handleToggleResponse(response: ToggleOnlineResponseModel?) {
        // The flip is based on isOnline, which stays unchanged until this response arrives, so it
        // reverses the state the request was built from.
        dismissProgressDialog()
        if (response != null) {
            if (response.status == 200) {
                // Both branches keep the switch, list visibility, offline text and row colour
                // consistent with the new value of isOnline.
                if (isOnline == "1") {
                    isOnline = "0"
                    switchOnlineStatus.isChecked = false
                    swipeRefreshLayout.visibility = View.GONE
                    txtOffline.visibility = View.VISIBLE
                    linManualUpdate.setBackgroundColor(resources.getColor(R.color.disable_bg))
                } else {
                    isOnline = "1"
                    switchOnlineStatus.isChecked = true
                    swipeRefreshLayout.visibility = View.VISIBLE
                    txtOffline.visibility = View.GONE
                    linManualUpdate.setBackgroundColor(resources.getColor(R.color.enable_bg))
                }
            } else if (response.status == 302) Global.sessionExpiredAlert(activity as DrawerActivity)
            else Global.showSnackbar(
                activity as DrawerActivity, response.msg ?: "",
                false
            )
        } else Global.showSnackbar(
            activity as DrawerActivity, resources.getString(R.string.error),
            false
        )
    }

    private fun handleToggleError(error: Throwable) {
        // A failed toggle changes nothing locally, so the switch stays as it was.
        dismissProgressDialog()
        Global.showSnackbar(
            activity as DrawerActivity, resources.getString(R.string.error),
            false
        )
    }

    private fun updateLocation() {
        // Without a connection, no location is sent and no message is shown.
        if (NetworkUtil.getConnectivityStatus(activity as DrawerActivity) != 0) {
            showProgressDialog(activity as DrawerActivity)
            // The position is sent as one "latitude,longitude" string, for example "24.7,46.6".
            // gps is set by getLocation, the only caller, just before this.
            val params = UpdateLocationRequestModel(
                AppController.getInstance().getLoggedInUserId(),
                "${gps?.latitude.toString()},${gps?.longitude.toString()}"
            )
            // The current Unix time in seconds is appended to the endpoint; for example,
            // 1234567890123 ms becomes 1234567890.
            val urlExtension = AppController.getInstance().getUrlExtension(
                "${WebServices.UpdateLocationWs}${
                    System.currentTimeMillis() / 1000
                }"
            )
            disposables.add(Global.apiService.updateLocation(urlExtension, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { handleUpdateLocationResponse(it) },
                    { handleUpdateLocationError(it) }
                ))
        }
    }

    private fun handleUpdateLocationResponse(response: UpdateLocationResponseModel?) {
        // This mirrors the state updates in handleResponse but never touches the order lists.
        dismissProgressDialog()
        if (response != null) {
            // Success here is status 201, not 200; any other status only shows the server's
            // message.
            if (response.status == 201) {
                if (response.is_online != 1) {
                    swipeRefreshLayout.visibility = View.GONE
                    txtOffline.visibility = View.VISIBLE
                } else {
                    swipeRefreshLayout.visibility = View.VISIBLE
                    txtOffline.visibility = View.GONE
                }

                if (!response.last_updated.isNullOrEmpty() && !response.last_updated_address.isNullOrEmpty()) {
                    txtAddress.visibility = View.VISIBLE

                    // The comparisons are null-safe and checked against true, so a null time falls
                    // to the "since" wording, although the isNullOrEmpty check above already
                    // excludes null.
                    if (response.last_updated?.toLowerCase()?.contains("just") == true || response.last_updated?.toLowerCase()
                            ?.contains("قليل") == true
                    ) {
                        txtAddress.text =
                            "${activity!!.resources.getString(R.string.you_are_in)}${response.last_updated_address}" +
                                    "${activity!!.resources.getString(R.string.since_blank)}${response.last_updated}"
                    } else {
                        txtAddress.text =
                            "${activity!!.resources.getString(R.string.you_are_in)}${response.last_updated_address}" +
                                    "${activity!!.resources.getString(R.string.since)}${response.last_updated}"
                    }
                } else {
                    txtAddress.visibility = View.GONE
                }

                // is_online in this response also updates isOnline, so a later manual update or
                // toggle uses the newest state.
                if (response.is_online != 1) {
                    switchOnlineStatus.isChecked = false
                    isOnline = "0"
                    linManualUpdate.setBackgroundColor(resources.getColor(R.color.disable_bg))
                } else {
                    switchOnlineStatus.isChecked = true
                    isOnline = "1"
                    linManualUpdate.setBackgroundColor(resources.getColor(R.color.enable_bg))
                }

                // Any is_working value other than "1" sets isWorking to "0".
                if (response.is_working == "1") {
                    isWorking = "1"
                } else {
                    isWorking = "0"
                }
            } else {
                Global.showSnackbar(
                    activity as DrawerActivity, response.msg ?: "",
                    false
                )
            }
        } else Global.showSnackbar(
            activity as DrawerActivity, resources.getString(R.string.error),
            false
        )
    }

    private fun handleUpdateLocationError(error: Throwable) {
        // A failed update leaves the address line and the flags unchanged.
        dismissProgressDialog()
        Global.showSnackbar(
            activity as DrawerActivity, resources.getString(R.string.error),
            false
        )
    }

    // Returns true only when the permission is already granted and getLocation has run. Otherwise
    // it makes the same request with requestCodeLocation whether or not a rationale is due, and
    // returns false.
    private fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                activity as DrawerActivity, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity as DrawerActivity, Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                // The fragment's own requestPermissions sends the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    requestCodeLocation
                )
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    requestCodeLocation
                )
            }
            return false
        } else {
            getLocation()
            return true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the location request code is handled; other codes are passed to the superclass
        // only.
        if (requestCode == requestCodeLocation) {
            // grantResults can be empty when the request is interrupted, and that case is treated
            // as a denial, which shows the settings dialog.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The permission is checked again before getLocation, so location is used only
                // when the system reports it as granted.
                if (ContextCompat.checkSelfPermission(
                        activity as DrawerActivity, Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    getLocation()
                }
            } else {
                val builder =
                    AlertDialog.Builder(activity as DrawerActivity)
                builder.setMessage((activity as DrawerActivity).resources.getString(R.string.allow_permission))
                    .setCancelable(false).setNegativeButton(
                        (activity as DrawerActivity).resources.getString(R.string.cancel),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
                    ).setPositiveButton((activity as DrawerActivity).resources.getString(R.string.settings),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                try {
                                    // This opens the app details settings page for this package;
                                    // any exception is swallowed, so the dialog still closes.
                                    startActivity(Intent().apply {
                                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        data = Uri.fromParts("package", (activity as DrawerActivity).packageName, null)
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    })
                                } catch (exception: Exception) {
                                }
                                dialog.dismiss()
                            }
                        })
                val alert = builder.create()
                alert.show()
                // AlertDialog buttons and the message view exist only after show, so the typefaces
                // are set after show.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).typeface = Global.fontButton
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).typeface = Global.fontButton
                (alert.findViewById<View>(android.R.id.message) as TextView).typeface = Global.fontRegular
            }
        }
    }

    // The tracker is created before the check, but when location services are off no update is
    // sent, and both dialog buttons only close the dialog.
    private fun getLocation() {
        gps = GPSTracker(activity as DrawerActivity)
        val isLocationEnabled = isLocationEnabled(activity as DrawerActivity)
        if (isLocationEnabled) updateLocation()
        else {
            val builder =
                AlertDialog.Builder(activity as DrawerActivity)
            builder.setMessage(
                (activity as DrawerActivity).resources.getString(R.string.please_enable_gps)
            ).setCancelable(false).setNegativeButton(
                (activity as DrawerActivity).resources.getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
            ).setPositiveButton(
                (activity as DrawerActivity).resources.getString(R.string.ok),
                DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
            )
            val alert = builder.create()
            alert.show()
            alert.getButton(AlertDialog.BUTTON_POSITIVE).typeface = Global.fontButton
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).typeface = Global.fontButton
            (alert.findViewById<View>(android.R.id.message) as TextView).typeface = Global.fontRegular
        }
    }

    private fun isLocationEnabled(context: Context): Boolean {
        // API 28 and later ask LocationManager directly; earlier versions read the LOCATION_MODE
        // setting, where a missing value counts as off and any other mode counts as enabled.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager: LocationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.isLocationEnabled
        } else {
            val mode: Int =
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
            mode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The list is reloaded only when the detail screen returns result code 120 with a non-null
        // intent; any other result leaves the lists as they are.
        if (requestCode == requestCodeProductDetail && resultCode == requestCodeProductDetail) {
            if (data != null) getOrders()
        }
    }

    private fun showProgressDialog(activity: Activity) {
        // During a swipe refresh no dialog is built, because the spinner already shows progress.
        if (!isFromRefresh) {
            val inflater = activity.layoutInflater
            val progressView = inflater.inflate(R.layout.dialog_loading_bar, null)
            // A new dialog is built on each call, and only the newest one is kept in
            // progressDialog for dismissProgressDialog to close, so a showing one is closed first.
            dismissProgressDialog()
            // The dialog uses the full AppTheme with a transparent background, so only the
            // inflated loading view is visible.
            progressDialog = Dialog(activity, R.style.AppTheme)
            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog?.setContentView(progressView)
            progressDialog?.window?.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            progressDialog?.window?.setWindowAnimations(R.style.DialogAnimation)
            // Cancel settings are applied after show, so back presses and outside taps cannot
            // close the dialog before dismissProgressDialog does.
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun dismissProgressDialog() {
        // The null check covers the case where the synthetic view is gone; the spinner is stopped
        // only for a refresh this fragment started, and resetting the flag lets the next request
        // show the dialog.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing && isFromRefresh) {
            swipeRefreshLayout.isRefreshing = false
            isFromRefresh = false
        }
        // This closes only the dialog held in progressDialog.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }
}
