/*
 * Loads the logged-in driver's orders from a web service and shows them in a vertical list with
 * pull-to-refresh. Once the view exists, the list, font and refresh listener are set up and the
 * orders are requested. The RxJava call runs on the io scheduler and delivers its result or error
 * on the main thread. The adapter shares arrListOrders, so each successful load clears and refills
 * it in place. isFromRefresh decides whether the swipe spinner or a full-screen loading dialog
 * marks a load, and dismissProgressDialog resets both.
 */
package com.sollafen.utlobdriver.my_orders.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.WebServices
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.NetworkUtil
import com.sollafen.utlobdriver.home.activity.DrawerActivity
import com.sollafen.utlobdriver.home.interfaces.OrderInterface
import com.sollafen.utlobdriver.my_orders.activity.OrderDetailActivity
import com.sollafen.utlobdriver.my_orders.adapter.MyOrderListAdapter
import com.sollafen.utlobdriver.my_orders.model.MyOrdersPackageModel
import com.sollafen.utlobdriver.my_orders.model.MyOrdersResponseModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_my_orders.*

class MyOrdersFragment : Fragment() {

    private var adapterOrders: MyOrderListAdapter? = null
    // The adapter holds this same list instance, so rows change only by mutating it in place
    // before notifyDataSetChanged.
    private val arrListOrders = ArrayList<MyOrdersPackageModel>()
    private var progressDialog: Dialog? = null
    // True only while a swipe-started load is running; it suppresses the loading dialog until
    // dismissProgressDialog clears it.
    private var isFromRefresh = false
    // Each new request overwrites this, so only the latest subscription is disposed in
    // onDestroyView.
    private var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_orders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // init must attach the adapter before getOrders can fill the list it displays.
        init()
        setTypeface()
        setOnclick()
        getOrders()
    }

    private fun init() {
        // The fragment must be hosted by DrawerActivity; every such cast here throws
        // ClassCastException otherwise.
        rvOrders.layoutManager = LinearLayoutManager(activity as DrawerActivity, RecyclerView.VERTICAL, false)
        adapterOrders = MyOrderListAdapter(arrListOrders, interfaceOrders, activity as DrawerActivity)
        rvOrders.adapter = adapterOrders
    }

    private fun setTypeface() {
        txtEmpty.typeface = Global.fontMedium
    }

    private fun setOnclick() {
        swipeRefreshLayout.setOnRefreshListener {
            isFromRefresh = true
            swipeRefreshLayout.isRefreshing = true
            getOrders()
        }
    }

    private fun getOrders() {
        // When the connectivity status is 0, nothing is requested and no message is shown; a
        // pull-to-refresh spinner is stopped.
        if (NetworkUtil.getConnectivityStatus(activity as DrawerActivity) != 0) {
            showProgressDialog(activity as DrawerActivity)
            // The logged-in user's id is appended to the endpoint path, and getUrlExtension turns
            // that into the URL given to myOrders.
            val subUrl = WebServices.MyOrdersWs + AppController.getInstance().getLoggedInUserId()
            disposable = Global.apiService.myOrders(AppController.getInstance().getUrlExtension(subUrl))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: MyOrdersResponseModel? -> handleResponse(response) }) { error: Throwable -> handleError(error) }
        } else dismissProgressDialog()
    }

    override fun onDestroyView() {
        // Disposing stops late callbacks, which would otherwise touch txtEmpty and
        // swipeRefreshLayout after their view is gone.
        disposable?.dispose()
        super.onDestroyView()
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun handleResponse(response: MyOrdersResponseModel?) {
        dismissProgressDialog()
        if (response != null) {
            // 302 means the session expired, 404 is treated as having no orders, and any other
            // status shows the server's msg, or an empty string when msg is null.
            when (response.status) {
                200 -> {
                    // The list is replaced by the package list; an empty or missing one shows the
                    // empty text instead of the rows.
                    arrListOrders.clear()
                    arrListOrders.addAll(response.data?.`package` ?: ArrayList())
                    adapterOrders?.notifyDataSetChanged()
                    txtEmpty.text = resources.getString(R.string.empty_order)
                    txtEmpty.visibility = if (arrListOrders.isEmpty()) View.VISIBLE else View.GONE
                }
                302 -> {
                    Global.sessionExpiredAlert(activity as DrawerActivity)
                }
                // Unlike 200, the list is not cleared here, so rows from an earlier load stay
                // visible alongside the empty text.
                404 -> {
                    txtEmpty.visibility = View.VISIBLE
                    txtEmpty.text = resources.getString(R.string.empty_order)
                }
                else -> {
                    Global.showSnackbar(activity as DrawerActivity, response.msg ?: "", false)
                }
            }
        } else Global.showSnackbar(activity as DrawerActivity, resources.getString(R.string.error), false)

    }

    // Network and parsing failures land here: both loading indicators stop and a generic error
    // snackbar is shown.
    private fun handleError(error: Throwable) {
        dismissProgressDialog()
        Global.showSnackbar(activity as DrawerActivity, resources.getString(R.string.error), false)
    }

    @SuppressLint("InflateParams")
    private fun showProgressDialog(activity: Activity) {
        // Pull-to-refresh already shows its own indicator
        if (!isFromRefresh) {
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_loading_bar, null)
            // Every non-refresh load builds a new dialog and overwrites this reference, so
            // dismissProgressDialog reaches only the most recent one.
            progressDialog = Dialog(activity, R.style.AppTheme)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(dialogView)
            progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog!!.window?.setWindowAnimations(R.style.DialogAnimation)
            if (! progressDialog!!.isShowing) {
                progressDialog!!.show()
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun dismissProgressDialog() {
        // The null check skips the spinner reset when the synthetic lookup finds no view.
        if (swipeRefreshLayout != null) {
            // The spinner is stopped only for a swipe-started load, and the flag is reset so the
            // next load shows the dialog again.
            if (swipeRefreshLayout.isRefreshing && isFromRefresh) {
                swipeRefreshLayout.isRefreshing = false
                isFromRefresh = false
            }
        }
        if (progressDialog != null && progressDialog !!.isShowing) {
            progressDialog !!.dismiss()
        }
    }

    //region OnItemClick
    private val interfaceOrders: OrderInterface = object : OrderInterface {
        // Only the "orderDetail" type is handled; position indexes arrListOrders directly, and a
        // null package_id is sent as an empty string.
        override fun onOrderClick(type: String, position: Int) {
            if (type == "orderDetail") {
                val intent = Intent(activity as DrawerActivity, OrderDetailActivity::class.java)
                intent.putExtra("package_id", arrListOrders[position]?.package_id ?: "")
                startActivity(intent)
            }
        }
    }
    //endregion
}
