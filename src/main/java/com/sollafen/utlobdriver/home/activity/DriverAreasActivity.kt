/*
 * Shows the logged-in driver's covering areas, working hours and break hours, fetched from the
 * server. onCreate sets up the toolbar, header text and fonts, then starts the request. The Rx
 * chain runs the call on the io scheduler and delivers the result on the main thread to
 * handleResponse or handleError. Both handlers dismiss the progress dialog that driverAreas
 * opened. The subscription is kept in disposable so onDestroy can cancel it.
 */
package com.sollafen.utlobdriver.home.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.api_manager.WebServices
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.BaseActivity
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.NetworkUtil
import com.sollafen.utlobdriver.home.model.DriverAreasResponseModel
import com.sollafen.utlobdriver.home.model.DriverWorkingHourModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_driver_areas.*

class DriverAreasActivity : BaseActivity() {

    // Holds only the most recent request, so onDestroy can dispose it before the activity goes
    // away.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_areas)
        initToolbar()
        init()
        setTypeface()
        setOnclick()
        // Runs last, after the views exist and have their fonts, because the response handler
        // writes straight into them.
        driverAreas()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar above having just installed the toolbar as the
        // action bar.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val upArrow = resources.getDrawable(R.drawable.ic_nav_back_arrow)
        upArrow.isAutoMirrored = true
        upArrow.setVisible(true, true)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    private fun init() {
        txtHead.text = resources.getString(R.string.driver_area)
    }

    private fun setTypeface() {
        txtHead.typeface = Global.fontNavBar
        txtWorkingHoursTitle.typeface = Global.fontMedium
        txtCoveringAreaTitle.typeface = Global.fontMedium
        txtBreakHoursTitle.typeface = Global.fontMedium
        txtCoveringArea.typeface = Global.fontRegular
    }

    private fun driverAreas() {
        // A connectivity status of 0 means no request is made, no progress dialog appears and no
        // message is shown.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog(this)
            // The endpoint is DriverAreasWs with the logged-in user id appended, then passed
            // through getUrlExtension.
            val urlExtension = AppController.getInstance().getUrlExtension(WebServices.DriverAreasWs + AppController.getInstance().getLoggedInUserId())
            disposable = Global.apiService.getDriverAreas(urlExtension)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handleResponse(it) }, { handleError(it) })
        }
    }

    private fun handleResponse(response: DriverAreasResponseModel?) {
        dismissProgressDialog()
        // A null response gets the generic error snackbar instead of any section being filled.
        if (response != null) {
            if (response.status == 200) {
                //Driver Areas
                if (!response.data.isNullOrEmpty()) {
                    linCoveringAreas.visibility = LinearLayout.VISIBLE
                    // Joins every area name from every data entry into one string with " , "
                    // between names. For example, entries with areas [A, B] and [C] give "A , B ,
                    // C". Only the first name falls back to an empty string when it is missing.
                    var area = ""
                    for (i in response.data.indices) {
                        // A null areas list counts as zero areas, so that entry adds nothing.
                        for (h in 0 until (response.data[i].areas?.size ?: 0)) {
                            area = if (area.isEmpty()) {
                                response.data[i].areas?.get(h)?.name ?: ""
                            } else {
                                "$area , ${response.data[i].areas?.get(h)?.name}"
                            }
                        }
                    }
                    txtCoveringArea.text = area
                }

                //Separate Breaks and Working hours
                val workingHours = ArrayList<DriverWorkingHourModel?>()
                val breakHours = ArrayList<DriverWorkingHourModel?>()
                // Only entries whose is_break equals 1 go to breakHours. Every other entry,
                // including one with a null flag, goes to workingHours.
                for (i in 0 until (response.working_hours?.size ?: 0)) {
                    if (response.working_hours?.get(i)?.is_break == 1) {
                        breakHours.add(response.working_hours[i])
                    } else {
                        workingHours.add(response.working_hours?.get(i))
                    }
                }

                //Driver Working Hours
                if (workingHours.isNotEmpty()) {
                    linWorkingHours.visibility = LinearLayout.VISIBLE
                    // Clears earlier rows so a repeated response replaces the list instead of
                    // appending duplicates.
                    linWorkingHoursView.removeAllViews()
                    for (i in workingHours.indices) {
                        val mInflater = layoutInflater
                        // Working and break rows share this row layout. Each row is inflated
                        // without a parent and then added to the container below.
                        val mContentView = mInflater.inflate(R.layout.lv_item_break_hours, null)

                        val txtDay = mContentView.findViewById<TextView>(R.id.txtDay)
                        val txtTime = mContentView.findViewById<TextView>(R.id.txtTime)

                        txtDay.typeface = Global.fontRegular
                        txtTime.typeface = Global.fontRegular

                        txtDay.text = workingHours[i]?.working_day ?: ""
                        // Shows the start and end times as received, joined by " - ", for example
                        // "9 - 5".
                        txtTime.text = "${workingHours[i]?.start_time} - ${workingHours[i]?.end_time}"
                        linWorkingHoursView.addView(mContentView)
                    }
                }

                //Driver Break Hours
                if (breakHours.isNotEmpty()) {
                    linBreakHours.visibility = LinearLayout.VISIBLE
                    linBreakHoursView.removeAllViews()
                    for (i in breakHours.indices) {
                        val mInflater = layoutInflater
                        val mContentView = mInflater.inflate(R.layout.lv_item_break_hours, null)

                        val txtDay = mContentView.findViewById<TextView>(R.id.txtDay)
                        val txtTime = mContentView.findViewById<TextView>(R.id.txtTime)

                        txtDay.typeface = Global.fontRegular
                        txtTime.typeface = Global.fontRegular

                        txtDay.text = breakHours[i]?.working_day ?: ""
                        txtTime.text = "${breakHours[i]?.start_time} - ${breakHours[i]?.end_time}"
                        linBreakHoursView.addView(mContentView)
                    }
                }
            } else if (response.status == 302) {
                // Status 302 is treated as an expired session rather than as a redirect.
                Global.sessionExpiredAlert(this)
            } else {
                // Any other status shows the server's msg, or an empty snackbar when msg is null.
                Global.showSnackbar(this, response.msg ?: "", false)
            }
        } else {
            Global.showSnackbar(this, resources.getString(R.string.error), false)
        }
    }

    // Any failure in the stream, including network or parsing errors, ends here with the generic
    // error message.
    private fun handleError(error: Throwable) {
        dismissProgressDialog()
        Global.showSnackbar(this, resources.getString(R.string.error), false)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow closes the screen. Every item returns true, so none is passed on
        // to the superclass.
        if (item!!.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    private fun setOnclick() {

    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops a late response from touching views after the
        // activity is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }
}
