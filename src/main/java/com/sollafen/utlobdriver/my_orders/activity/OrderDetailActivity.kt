/*
 * Shows one delivery package to a driver and lets the driver accept it or change its status.
 * onCreate sets up the toolbar, fonts and click handlers, then loads the package over the network
 * if a package_id extra is present. Each API call follows the same pattern: a connectivity check,
 * a progress dialog, an Rx request on the io scheduler, and handlers on the main thread. Those
 * handlers dismiss the dialog and branch on the response's status code. Successful detail, accept
 * and status-update responses all go to setData, which redraws the screen and decides what the
 * single action button txtStatus does. The last subscription and the accept countdown are kept in
 * fields so onDestroy can stop them, and isDataChanged tells the caller, through onBackPressed,
 * whether to refresh.
 */
package com.sollafen.utlobdriver.my_orders.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.WebServices
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.BaseActivity
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.NetworkUtil
import com.sollafen.utlobdriver.helper.SharedPrefUtils
import com.sollafen.utlobdriver.my_orders.model.DetailPackageModel
import com.sollafen.utlobdriver.my_orders.model.GetStatusDataModel
import com.sollafen.utlobdriver.my_orders.model.GetStatusResponseModel
import com.sollafen.utlobdriver.my_orders.model.PackageDetailResponseModel
import com.sollafen.utlobdriver.my_orders.model.UpdateStatusRequestModel
import com.sollafen.utlobdriver.my_orders.model.UpdateStatusResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : BaseActivity() {
    // Last package given to setData; showStatus reads it to preselect the current status, and
    // updateStatusApi reads its package_id.
    private var orderDetailData: DetailPackageModel? = null
    // Status id chosen in the status panel, kept as a string; while empty, Confirm only shows a
    // snackbar. It survives Cancel and is overwritten only when a listed status matches the
    // current one or a row is tapped.
    private var strSelectedStatus: String = ""
    // Taken from the intent and used in the detail and accept URLs; if the extra is missing it
    // stays empty and no detail request is made.
    private var strPackageID: String = ""
    // Result code set on the way back only when isDataChanged is true.
    private val resultCodeProductDetail = 120
    // Set to true after a successful accept or status update, and read only in onBackPressed.
    private var isDataChanged = false
    // Holds only the latest subscription, because every API call overwrites it; onDestroy disposes
    // just that one.
    private var disposable: Disposable? = null
    // Accept countdown created in setData; kept here so it can be cancelled before a new one
    // starts or when the activity is destroyed.
    private var timer: CountDownTimer? = null

    // Block, area and governorate joined with commas and used as the map destination; both
    // locations stay empty until setData runs, so address taps before that do nothing.
    private var senderLocation: String = ""
    private var receiverLocation: String = ""

    // init starts the detail request before the click handlers are set. The response is delivered
    // on the main thread, which is busy until onCreate returns, so every view and handler is ready
    // by the time it arrives.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        initToolbar()
        init()
        setTypeface()
        setOnclick()
    }

    // Uses the toolbar as the action bar, with a back arrow and no title.
    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val upArrow: Drawable = resources.getDrawable(R.drawable.ic_nav_back_arrow)
        // An auto-mirrored drawable is flipped when the layout direction is right-to-left, so the
        // back arrow points the correct way in both directions.
        upArrow.setAutoMirrored(true)
        upArrow.setVisible(true, false)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)

        // This flag is static and applies to the whole app process, not only to this screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    private fun init(){
        // Without the extra, no request is made and the screen keeps its layout defaults.
        if (intent.hasExtra("package_id")) {
            strPackageID = intent.getStringExtra("package_id") ?: ""
            getProductDetailApi()
        }
    }

    // Applies the shared fonts from Global. This must run after setContentView, because the
    // synthetic view references need the inflated layout.
    private fun setTypeface(){
        txtStatus.typeface = Global.fontButton
        btnConfirm.typeface = Global.fontButton
        btnCancel.typeface = Global.fontButton
        txtWhatSending.typeface = Global.fontBold
        txtOrderNo.typeface = Global.fontMedium
        txtLabelOrderNo.typeface = Global.fontRegular
        txtWhatsInsideDesc.typeface = Global.fontSemiBold
        txtWhatsInside.typeface = Global.fontRegular
        txtPickLabel.typeface = Global.fontBold
        txtDateTimeLabel.typeface = Global.fontSemiBold
        txtDateTime.typeface = Global.fontSemiBold
        txtDeliverLabel.typeface = Global.fontBold
        txtCostBreakDown.typeface = Global.fontBold
        txtPickTime.typeface = Global.fontSemiBold
        txtPickAddressLabel.typeface = Global.fontSemiBold
        txtReceiverName.typeface = Global.fontMedium
        txtReceiverAddress.typeface = Global.fontMedium
        txtReceiverPhone.typeface = Global.fontMedium
        txtPickName.typeface = Global.fontMedium
        txtPickAddress.typeface = Global.fontMedium
        txtPickPhone.typeface = Global.fontMedium
        txtPickUpAdd.typeface = Global.fontMedium
        txtReceiverAdd.typeface = Global.fontMedium

        txtOrderStatusLabel.typeface = Global.fontMedium
        txtPaymentModeLabel.typeface = Global.fontMedium
        txtDeliverCostLabel.typeface = Global.fontMedium
        txtTotalLabel.typeface = Global.fontMedium
        txtTwoWayLabel.typeface = Global.fontMedium
        txtCodCostLabel.typeface = Global.fontMedium
        txtAmountToCollectLabel.typeface = Global.fontMedium

        txtOrderStatus.typeface = Global.fontSemiBold
        txtPaymentMode.typeface = Global.fontSemiBold
        txtCodCost.typeface = Global.fontSemiBold
        txtTwoWayService.typeface = Global.fontSemiBold
        txtTotal.typeface = Global.fontSemiBold
        txtDeliveryCost.typeface = Global.fontSemiBold
        txtAmountToCollect.typeface = Global.fontSemiBold
    }

    private fun setOnclick(){
        // The button's current text decides its job. The update-status label opens the status
        // picker; any other label (unaccept or accept) calls acceptPackageApi. During the
        // countdown the button is disabled, so taps are ignored.
        txtStatus.setOnClickListener {
            if(txtStatus.text.toString() == resources.getString(R.string.update_status))
                getStatusApi()
            else {
                acceptPackageApi()
            }
        }
        btnCancel.setOnClickListener {
            // Only hides the panel; the chosen status is kept for the next time it opens.
            relStatus.visibility = View.GONE
        }
        btnConfirm.setOnClickListener {
            // A status must be chosen, or preselected by showStatus, before the update request is
            // sent.
            if(strSelectedStatus.isEmpty()){
                Global.showSnackbar(this, resources.getString(R.string.please_select_status), false)
            }
            else
                updateStatusApi()
        }

        linPickAddress.setOnClickListener {
            // Any exception from building or starting the map intent is swallowed, so the tap
            // simply does nothing, for example when no app can handle the link.
            try{
                if(senderLocation.isNotEmpty()){
                    // The destination is the raw comma-joined location with no URL encoding and an
                    // empty origin; for parts B, A and G it reads destination=B,A,G.
                    val strUri = "https://www.google.com/maps/dir/?api=1&origin=&destination="+senderLocation+"&travelmode=driving"
                    println("Sender Location :$strUri")
                    val gmmIntentUri = Uri.parse(strUri)
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    startActivity(mapIntent)
                }
            }
            catch (e: Exception){}
        }

        linReceivedAddress.setOnClickListener {
            try{
                if(receiverLocation.isNotEmpty()){
                    val strUri = "https://www.google.com/maps/dir/?api=1&origin=&destination="+receiverLocation+"&travelmode=driving"
                    println("Receiver Location :$strUri")
                    val gmmIntentUri = Uri.parse(strUri)
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    startActivity(mapIntent)
                }
            }
            catch (e: Exception){}
        }

        // A masked number (before accepting) is not dialled.
        linReceiverCall.setOnClickListener {
            // The prefix added in setData means an unmasked number always starts with the plus
            // sign and code shown there.
            if(txtReceiverPhone.text.toString().isNotEmpty() && !txtReceiverPhone.text.contains("*"))
                Global.call(this, txtReceiverPhone.text.toString())
        }

        // Same rule as the receiver call: an empty or masked number is not dialled.
        linSenderCall.setOnClickListener {
            if(txtPickPhone.text.toString().isNotEmpty() && !txtPickPhone.text.contains("*"))
                Global.call(this, txtPickPhone.text.toString())
        }
    }

    // region Get Package Detail API
    private fun getProductDetailApi() {
        // When offline, the method returns quietly with no dialog or message from this code.
        if (NetworkUtil.getConnectivityStatus(this) == 0)
            return

        showProgressDialog(this)
        // Appends the package id and the logged-in user id to the detail endpoint, then passes the
        // whole string through getUrlExtension.
        var strURL = AppController.getInstance().getUrlExtension(
            WebServices.PackageDetailWs + strPackageID
                    + "&uid=" + AppController.getInstance().getLoggedInUserId()
        )
        // The subscription is disposed in onDestroy, so a response that arrives after the activity
        // closes runs no handler.
        disposable =
            Global.apiService.packageDetail(strURL).subscribeOn(
                Schedulers.io()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleDetailResponse, this::handleDetailError)
    }
    @SuppressLint("SetTextI18n")
    private fun handleDetailResponse(response: PackageDetailResponseModel?) {
        dismissProgressDialog()
        response?.let {
            when(it.status){
                200->{
                    scrollDetail.visibility = View.VISIBLE
                    setData(it.`package`)
                }
                302->{
                    Global.sessionExpiredAlert(this)
                }
                else->{
                    Global.showSnackbar(this, it.msg ?: "", false)
                }
            }
        } ?: run {
            Global.showSnackbar(this, resources.getString(R.string.error), false)
        }
    }

    // Network or parsing failures end here; the dialog is closed and a generic error is shown.
    private fun handleDetailError(error: Throwable) {
        dismissProgressDialog()
        Global.showSnackbar(this, resources.getString(R.string.error), false)
    }
    // endregion

    @SuppressLint("SetTextI18n")
    private fun setData(response: DetailPackageModel?){
        orderDetailData = response

        // Only the exact string "1" turns on the green highlight; anything else, including null,
        // clears it.
        if(response?.is_send_now == "1")
            relMainHolder.setBackgroundColor(resources.getColor(R.color.light_green))
        else
            relMainHolder.setBackgroundColor(Color.TRANSPARENT)

        // Type "R" uses the fetch wording and the cash-on-pickup label; any other type, including
        // null, uses the send wording.
        if(orderDetailData?.type == "R"){
            txtHead.text = resources.getString(R.string.fetch)
            txtWhatSending.text = resources.getString(R.string.details_of_bringing_order)
            txtCodCostLabel.text = resources.getString(R.string.cash_on_pickup_amount)
        }
        else{
            txtHead.text = resources.getString(R.string.send)
            txtWhatSending.text = resources.getString(R.string.details_of_sending_order)
            txtCodCostLabel.text = resources.getString(R.string.cash_on_delivery_amount)
        }
        txtWhatsInside.text = orderDetailData?.package_content
        // A transaction id of 1024 is shown as " #1024"; a missing id leaves just " #".
        txtOrderNo.text = " #" + (orderDetailData?.transaction_id ?: "")
        Global.loadImagesUsingGlide(this, orderDetailData?.image, imgPicture)

        // region Sender Data
        txtPickName.text = orderDetailData?.sender_name

        try{
            // Shows the first letter of the sender's name; an empty name makes substring throw,
            // which is caught, so the previous text stays.
            txtPickUpAdd.text = orderDetailData?.sender_name?.substring(0, 1)
        }
        catch (e: Exception){}

        // The phone digits go through Global.arabicToEnglish and get a fixed prefix; the call
        // handlers dial this exact text.
        txtPickPhone.text = "+965 " + Global.arabicToEnglish(orderDetailData?.sender_phone)
        txtPickAddress.text = Global.getSenderAddress(this, orderDetailData)
        senderLocation = orderDetailData?.sender_block + "," + orderDetailData?.sender_area + "," + orderDetailData?.sender_governorate
        // endregion

        // region Receiver Data
        txtReceiverName.text = orderDetailData?.receiver_name

        try{
            txtReceiverAdd.text = orderDetailData?.receiver_name?.substring(0, 1)
        }
        catch (e: Exception){}

        txtReceiverPhone.text = "+965 " + Global.arabicToEnglish(orderDetailData?.receiver_phone)
        txtReceiverAddress.text = Global.getReceiverAddress(this, orderDetailData)
        receiverLocation = orderDetailData?.receiver_block + "," + orderDetailData?.receiver_area + "," + orderDetailData?.receiver_governorate
        // endregion

        // region Pickup Date Time
        val date = Global.getFormattedDate("yyyy-MM-dd HH:mm:ss", "EEE, dd MMM yyyy", orderDetailData?.pickup_date ?: "")
        txtDateTime.text = Global.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MMM yyyy", orderDetailData?.pickup_date ?: "")

        // A range such as "09:00 - 13:00" is split at the dash, and each side is reformatted to
        // 12-hour time, giving "09:00 AM" and "01:00 PM" inside time_to_time. Text without a dash
        // is shown unchanged, and a parsing failure keeps the raw text.
        var strTime = orderDetailData?.pickup_time
        try {
            strTime?.let {
                if (it.contains("-")) {
                    val arrTime = it.split("-")
                    val strStartTime = Global.getFormattedDateTime("HH:mm", "hh:mm a", arrTime[0].trim())
                    val strEndTime = Global.getFormattedDateTime("HH:mm", "hh:mm a", arrTime[1].trim())

                    strTime = resources.getString(R.string.time_to_time, strStartTime, strEndTime)
                }
            }
        } catch (e: Exception) {
        }

        txtPickTime.text = "$date $strTime"
        // endregion

        if(orderDetailData?.status_id == 2 || orderDetailData?.status_id == 5
                || orderDetailData?.status_id == 4) {
            // Inside statuses 2, 5 and 4, the accepted and assigned flags (compared
            // case-insensitively) pick the button: both "yes" means update status; accepted with
            // assigned "no" means unaccept; not accepted with assigned "no" means masked details
            // plus the countdown. Any other pair leaves the button as it was.
            if(orderDetailData?.accepted?.toLowerCase() == "yes" && orderDetailData?.assigned?.toLowerCase() == "yes"){
                txtStatus.visibility = View.VISIBLE
                txtStatus.text = resources.getString(R.string.update_status)
            }
            else if(orderDetailData?.accepted?.toLowerCase() == "yes" && orderDetailData?.assigned?.toLowerCase() == "no"){
                txtStatus.visibility = View.VISIBLE
                txtStatus.text = resources.getString(R.string.unaccept)
            }
            else if(orderDetailData?.accepted?.toLowerCase() != "yes" && orderDetailData?.assigned?.toLowerCase() == "no"){
                txtStatus.visibility = View.VISIBLE
                // Names and phones are hidden until the driver accepts; the call handlers refuse
                // numbers that contain "*".
                txtPickName.text = "**********"
                txtReceiverName.text = "**********"
                txtReceiverPhone.text = "**********"
                txtPickPhone.text = "**********"

                // The accept button stays disabled for 15 seconds and shows the seconds left each
                // tick (15000 / 1000 gives 15 down to 1). The timer is kept in a field so a
                // new setData or onDestroy cancels it.
                timer?.cancel()
                timer = object : CountDownTimer(15000, 1000) {
                    // The first tick fires as soon as start() is called, so the button is disabled
                    // and restyled at once. Integer division truncates, so 14600 ms left shows 14.
                    override fun onTick(millisUntilFinished: Long) {
                        txtStatus.setBackgroundColor(resources.getColor(R.color.button_border_color))
                        txtStatus.setTextColor(resources.getColor(R.color.white))
                        txtStatus.isEnabled = false
                        txtStatus.text = resources.getString(R.string.read_detail_before_accepting_order) + " ( " + millisUntilFinished / 1000 + " ) "
                    }
                    override fun onFinish() {
                        // After the countdown ends, the label is no longer the update-status text,
                        // so the next tap goes to acceptPackageApi.
                        txtStatus.text = resources.getString(R.string.accept)
                        txtStatus.isEnabled = true
                        txtStatus.setBackgroundColor(resources.getColor(R.color.btn_bg_color))
                        txtStatus.setTextColor(resources.getColor(R.color.white))
                    }
                }.start()
            }
        }
        else if(orderDetailData?.status_id == 6){
            // Status 6 hides the action button, as does status 3 below; status 7 shows it with
            // whatever text it last had.
            txtStatus.visibility = View.GONE
        }
        else if(orderDetailData?.status_id == 4 || orderDetailData?.status_id == 7){
            txtStatus.visibility = View.VISIBLE
        }
        else if(orderDetailData?.status_id == 3){
            txtStatus.visibility = View.GONE
        }

        txtOrderStatus.text = orderDetailData?.status
        // Color.parseColor needs a server value such as "#RRGGBB" or a known colour name, and
        // throws IllegalArgumentException for anything else.
        txtOrderStatus.setTextColor(Color.parseColor(orderDetailData?.color))
        txtPaymentMode.text = orderDetailData?.payment_type_name ?: ""

        // Adds up the cash-on-delivery cost, shipping cost and cash-return fee, each only when
        // positive; the discount is not included. For example, 10 + 1.5 + 0.5 shows 12.0 to
        // collect.
        var totalAmount = 0.0

        if(orderDetailData?.cod_cost?.isNotEmpty() == true && Global.stringToDouble(orderDetailData?.cod_cost) > 0){
            txtCodCost.text = Global.setPriceWithCurrency(this, orderDetailData?.cod_cost)
            relCodCost.visibility = View.VISIBLE
            totalAmount += Global.stringToDouble(orderDetailData?.cod_cost)
        }
        else
            relCodCost.visibility = View.GONE

        // shipping_cost is a nullable number, unlike the other string amounts, so a null value
        // counts as 0.0.
        if((orderDetailData?.shipping_cost ?: 0.0) > 0){
            txtDeliveryCost.text = Global.setPriceWithCurrency(this, orderDetailData?.shipping_cost.toString())
            totalAmount += orderDetailData?.shipping_cost ?: 0.0
        }
        else
            relDeliverCost.visibility = View.GONE

        // The discount is shown only as a percentage label and does not change the amount to
        // collect.
        if(orderDetailData?.discount?.isNotEmpty() == true){
            if(orderDetailData?.discount?.toDouble()!! > 0)
                txtDiscount.text = orderDetailData?.discount + "%"
            else
                relDiscount.visibility = View.GONE
        }
        else{
            relDiscount.visibility = View.GONE
        }

        if(orderDetailData?.cash_return_fee?.isNotEmpty() == true && Global.stringToDouble(orderDetailData?.cash_return_fee ?: "") > 0){
            txtTwoWayService.text = Global.setPriceWithCurrency(this, orderDetailData?.cash_return_fee)
            relTwoWay.visibility = View.VISIBLE
            totalAmount += Global.stringToDouble(orderDetailData?.cash_return_fee ?: "")
        }
        else
            relTwoWay.visibility = View.GONE

        // The amount-to-collect row appears only when the sum is above zero.
        if(totalAmount > 0){
            relAmountToCollect.visibility = View.VISIBLE
            txtAmountToCollect.text = Global.setPriceWithCurrency(this, totalAmount.toString())
        }
        else
            relAmountToCollect.visibility = View.GONE

        // Payment type 1 labels the amount for collection on delivery, and 2 for collection on
        // pickup. Every other type is treated as paid online: the delivery and two-way fields show
        // the online-payment text, and the cash and amount rows are hidden even if the sum is
        // positive.
        when (orderDetailData?.payment_type_id) {
            1 -> {
                txtAmountToCollectLabel.text = resources.getString(R.string.amount_to_collect_on_delivery)
            }
            2 -> {
                txtAmountToCollectLabel.text = resources.getString(R.string.amount_to_collect_on_pickup)
            }
            else -> {
                txtDeliveryCost.text = resources.getString(R.string.payment_done_online)
                relCodCost.visibility = View.GONE
                txtTwoWayService.text = resources.getString(R.string.payment_done_online)
                relAmountToCollect.visibility = View.GONE
            }
        }
    }

    // region Get Status API
    private fun getStatusApi() {
        if (NetworkUtil.getConnectivityStatus(this) == 0)
            return

        showProgressDialog(this)
        var strURL = AppController.getInstance().getUrlExtension(
            WebServices.GetStatusWs + "&type=" + SharedPrefUtils(this).getLoginDetails().type
        )
        disposable =
            Global.apiService.getStatus(strURL).subscribeOn(
                Schedulers.io()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleStatusResponse, this::handleStatusError)
    }

    private fun handleStatusResponse(response: GetStatusResponseModel?) {
        dismissProgressDialog()
        response?.let {
            when(it.status){
                200->{
                    showStatus(it.data)
                }
                else->{
                    Global.showSnackbar(this, it.msg ?: "", false)
                }
            }
        } ?: run {
            Global.showSnackbar(this, resources.getString(R.string.error), false)
        }
    }

    private fun handleStatusError(error: Throwable) {
        dismissProgressDialog()
        Global.showSnackbar(this, resources.getString(R.string.error), false)
    }
    // endregion

    private fun showStatus(arrListStatus: ArrayList<GetStatusDataModel>?){
        // Clears earlier rows before inflating one row per status, so row positions always match
        // list indices; a null or empty list leaves an open panel with no rows.
        linStatus.removeAllViews()
        relStatus.visibility = View.VISIBLE

        for (i in 0 until (arrListStatus?.size ?: 0)) {
            // Inflating with a null parent means any layout parameters on the row's root element
            // are ignored when the row is added.
            var availableView: View = layoutInflater.inflate(R.layout.lv_item_status, null)
            var txtTitle: TextView = availableView.findViewById(R.id.txtTitle)
            var imgSelection: ImageView = availableView.findViewById(R.id.imgSelection)
            var linMainHolder: RelativeLayout = availableView.findViewById(R.id.linMainHolder)

            txtTitle.text = arrListStatus?.get(i)?.name ?: ""

            // The row whose id equals the package's current status starts selected and preselects
            // that status, so Confirm works without a tap.
            if(arrListStatus?.get(i)?.status_id == orderDetailData?.status_id){
                imgSelection.setImageResource(R.drawable.ic_pay_sel)
                strSelectedStatus = arrListStatus?.get(i)?.status_id.toString()
            }

            txtTitle.typeface = Global.fontRegular

            // The tap stores that row's id and sets the selected icon on child i while clearing
            // all others; this relies on child j being row j.
            linMainHolder.setOnClickListener {
                strSelectedStatus = arrListStatus?.get(i)?.status_id.toString()
                for (j in 0 until linStatus.childCount) {
                    if (i == j)
                        linStatus.getChildAt(j).findViewById<ImageView>(R.id.imgSelection).setImageResource(R.drawable.ic_pay_sel)
                    else
                        linStatus.getChildAt(j).findViewById<ImageView>(R.id.imgSelection).setImageResource(R.drawable.ic_pay_unsel)
                }
            }

            linStatus.addView(availableView)
        }
    }

    // region Update Status API
    private fun updateStatusApi() {
        if (NetworkUtil.getConnectivityStatus(this) == 0)
            return

        showProgressDialog(this)
        // The request carries the chosen status, the id of the loaded package and the logged-in
        // user id.
        val updateStatusRequestModel =  UpdateStatusRequestModel(strSelectedStatus, orderDetailData?.package_id.toString(), AppController.getInstance().getLoggedInUserId())

        var strURL = AppController.getInstance().getUrlExtension(WebServices.UpdateStatusWs)
        disposable =
            Global.apiService.updateStatus(strURL, updateStatusRequestModel).subscribeOn(
                Schedulers.io()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleUpdateStatusResponse, this::handleUpdateStatusError)
    }

    private fun handleUpdateStatusResponse(response: UpdateStatusResponseModel?) {
        dismissProgressDialog()
        response?.let {
            when(it.status){
                // For this endpoint, success is 201: the panel closes, the change is recorded for
                // the caller, and the screen redraws from the returned package.
                201->{
                    relStatus.visibility = View.GONE
                    isDataChanged = true
                    setData(it.`package`)
                }
                302->{
                    Global.sessionExpiredAlert(this)
                }
                else->{
                    Global.showSnackbar(this, it.msg ?: "", false)
                }
            }
        } ?: run {
            Global.showSnackbar(this, resources.getString(R.string.error), false)
        }
    }

    private fun handleUpdateStatusError(error: Throwable) {
        dismissProgressDialog()
        Global.showSnackbar(this, resources.getString(R.string.error), false)
    }
    // endregion

    // region Accept Package API
    private fun acceptPackageApi() {
        // Used for both the accept and the unaccept labels. It calls the same packageDetail
        // service method as the detail load, but with the accept endpoint, the user id appended
        // directly, and then the package_id.
        if (NetworkUtil.getConnectivityStatus(this) == 0)
            return

        showProgressDialog(this)
        var strURL = AppController.getInstance().getUrlExtension(
            WebServices.AcceptPackageWs +
                    AppController.getInstance().getLoggedInUserId() +
                    "&package_id=" + strPackageID
        )
        disposable =
            Global.apiService.packageDetail(strURL).subscribeOn(
                Schedulers.io()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleAcceptPackResponse, this::handleAcceptPackError)
    }

    @SuppressLint("SetTextI18n")
    private fun handleAcceptPackResponse(response: PackageDetailResponseModel?) {
        dismissProgressDialog()
        response?.let {
            when(it.status) {
                201 -> {
                    isDataChanged = true
                    setData(it.`package`)
                }
                302 -> {
                    Global.sessionExpiredAlert(this)
                }
                504->{
                    Global.showSnackbar(this, resources.getString(R.string.you_are_not_allowed_to_accept_order), false)
                }
                502->{
                    Global.showSnackbar(this, resources.getString(R.string.driver_cant_accept_more_package), false)
                }
                503->{
                    Global.showSnackbar(this, resources.getString(R.string.order_not_assigned), false)
                }
                505->{
                    Global.showSnackbar(this, resources.getString(R.string.return_money), false)
                }
                400, 404 -> {
                    Global.showSnackbar(this, resources.getString(R.string.order_not_available), false)
                }
                else -> {
                    Global.showSnackbar(this, resources.getString(R.string.order_not_available), false)
                }
            }
        } ?: run {
            Global.showSnackbar(this, resources.getString(R.string.error), false)
        }
    }

    private fun handleAcceptPackError(error: Throwable) {
        dismissProgressDialog()
        Global.showSnackbar(this, resources.getString(R.string.error), false)
    }
    // endregion

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar back arrow goes through onBackPressed, so the refresh result is set the same
        // way; every item reports as handled.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    // A result is set only after a change. Otherwise none is set, and the caller receives the
    // default cancelled result.
    override fun onBackPressed() {
        val refreshIntent = Intent()
        if (isDataChanged) {
            refreshIntent.putExtra("refreshHome", "yes")
            this.setResult(resultCodeProductDetail, refreshIntent)
        }
        finish()
    }

    override fun onDestroy() {
        // The last request is disposed and the countdown cancelled before the activity is torn
        // down, so no callback updates its views afterwards.
        disposable?.dispose()
        timer?.cancel()
        super.onDestroy()
    }
}
