/*
 * Checks the home screen a signed-in driver lands on: the New and My orders tabs with their counts
 * and empty texts, pull to refresh, the online switch against working time, the offline label, the
 * expired-session alert, location reports, the resume refresh of wallet and badge, and pressing
 * back twice to exit. Tests change backend data straight through Global.apiService and then
 * refresh, so the screen has to fetch the data again. Location tests grant permission before home
 * starts, since GPSTracker checks permission and providers only in its constructor.
 */
package com.sollafen.utlobdriver

import android.Manifest
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.SharedPrefUtils
import com.sollafen.utlobdriver.home.activity.DrawerActivity
import com.sollafen.utlobdriver.login.activity.LoginActivity
import com.sollafen.utlobdriver.login.model.LoginRequestModel
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    private fun rowText(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun allowLocation() {
        // Must run before home() builds the activity; GPSTracker registers for updates only if the
        // permission and the GPS provider are in place when it is constructed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** A GPS fix on the activity's own location manager, the one GPSTracker listens to */
    private fun locate(home: DrawerActivity, latitude: Double, longitude: Double) {
        val manager = home.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Delivers the fix to the listeners registered on this manager, GPSTracker among them.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
    }

    @Test
    fun homeSplitsOrdersByAcceptedAndMasksNewReceivers() {
        signIn()
        val home = home()
        assertEquals("New (2)", text(home, R.id.txtNew))
        assertEquals("My orders (2)", text(home, R.id.txtMyOrder))
        val sendNow = row(home, R.id.rvOrdersNew, 0)
        assertEquals("#TR101", rowText(sendNow, R.id.txtTrackingId))
        // Receivers of orders not yet accepted are masked with asterisks.
        assertEquals("**********", rowText(sendNow, R.id.txtToPerson))
        assertEquals("Send", rowText(sendNow, R.id.txtType))
        // A send-now row has the light_green background.
        assertEquals(app.getColor(R.color.light_green), (sendNow.findViewById<View>(R.id.relMainHolder).background as ColorDrawable).color)
        assertEquals("Fetch", rowText(row(home, R.id.rvOrdersNew, 1), R.id.txtType))
        click(home, R.id.txtMyOrder)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rvOrdersMy).visibility)
        assertEquals("Huda Salem", rowText(row(home, R.id.rvOrdersMy, 0), R.id.txtToPerson))
        assertEquals(View.GONE, home.findViewById<View>(R.id.txtOffline).visibility)
    }

    @Test
    fun pullToRefreshReloadsTheLists() {
        signIn()
        val home = home()
        // Accepting order 101 moves it across the tabs: New drops from 2 to 1 and My orders rises
        // from 2 to 3.
        Global.apiService.acceptPackage(AppController.getInstance().getUrlExtension("acceptpackage?user_id=1&package_id=101")).blockingFirst()
        val swipe = refresh(home)
        assertTrue(AppHost.idleUntil { text(home, R.id.txtNew) == "New (1)" && !swipe.isRefreshing })
        assertEquals("My orders (3)", text(home, R.id.txtMyOrder))
    }

    @Test
    fun refreshThatFillsAnEmptyTabHidesItsEmptyText() {
        signIn("nasser@driver.test", "secret6")
        val home = home()
        click(home, R.id.txtMyOrder)
        // This driver starts with no accepted orders, so the My orders tab shows its empty text.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.txtEmpty).visibility)
        Global.apiService.acceptPackage(AppController.getInstance().getUrlExtension("acceptpackage?user_id=6&package_id=105")).blockingFirst()
        val swipe = refresh(home)
        assertTrue(AppHost.idleUntil { text(home, R.id.txtMyOrder) == "My orders (1)" && !swipe.isRefreshing })
        assertEquals(View.GONE, home.findViewById<View>(R.id.txtEmpty).visibility)
    }

    @Test
    fun offlineDriverSeesTheOfflineLabel() {
        signIn("badr@driver.test", "secret2")
        val home = home()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.txtOffline).visibility)
        // For an offline driver, the order lists are hidden and the offline label shows instead.
        assertEquals(View.GONE, home.findViewById<View>(R.id.swipeRefreshLayout).visibility)
        assertFalse(home.findViewById<SwitchCompat>(R.id.switchOnlineStatus).isChecked)
    }

    @Test
    fun notFoundShowsTheEmptyTextOfEachTab() {
        signIn("fahad@driver.test", "secret3")
        val home = home()
        assertEquals("There are no new orders", text(home, R.id.txtEmpty))
        click(home, R.id.txtMyOrder)
        assertEquals("You have no accepted orders", text(home, R.id.txtEmpty))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.txtEmpty).visibility)
    }

    @Test
    fun expiredSessionAlertLeadsBackToLogin() {
        signIn()
        // Logging the same driver in again behind the app's back leaves the stored session stale,
        // so starting home brings up the expired-session alert.
        Global.apiService.loginUser("login", LoginRequestModel("ahmad@driver.test", "secret1")).blockingFirst()
        val home = start(DrawerActivity::class.java)
        // android.R.id.button1 is the positive button of the AlertDialog built by
        // Global.sessionExpiredAlert.
        val alert = dialogWith(android.R.id.button1)
        assertEquals("Your session has expired, please log in again", text(alert, android.R.id.message))
        click(alert, android.R.id.button1)
        AppHost.idleUntil { home.isFinishing }
        // OK cleared the login status and opened Login, as sessionExpiredAlert does.
        assertFalse(SharedPrefUtils(app).getLoginStatus())
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun onlineSwitchTogglesInWorkingTime() {
        signIn()
        val home = home()
        assertTrue(home.findViewById<SwitchCompat>(R.id.switchOnlineStatus).isChecked)
        // The tap goes to viewSwitch, not to the switch itself.
        click(home, R.id.viewSwitch)
        assertTrue(AppHost.idleUntil { !home.findViewById<SwitchCompat>(R.id.switchOnlineStatus).isChecked })
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.txtOffline).visibility)
    }

    @Test
    fun onlineSwitchOutsideWorkingTimeShowsTheMessage() {
        signIn("badr@driver.test", "secret2")
        val home = home()
        click(home, R.id.viewSwitch)
        assertEquals("Your working time is over", snackbar(home, "Your working time is over"))
        // Outside working time, the switch stays off.
        assertFalse(home.findViewById<SwitchCompat>(R.id.switchOnlineStatus).isChecked)
    }

    @Test
    fun manualLocationUpdateShowsWhereTheDriverIs() {
        allowLocation()
        signIn()
        val home = home()
        // The backend answers this point with the area Salmiya.
        locate(home, 29.334, 48.076)
        click(home, R.id.linManualUpdate)
        assertTrue(AppHost.idleUntil { home.findViewById<View>(R.id.txtAddress).visibility == View.VISIBLE })
        assertEquals("You are in Salmiya just now", text(home, R.id.txtAddress))
    }

    @Test
    fun resumedHomeReportsTheLocationEveryThreeSeconds() {
        allowLocation()
        signIn()
        locate(home(), 29.319, 48.022)
        // Three seconds of clock time let the periodic report fire.
        AppHost.advance(Duration.ofSeconds(3))
        val url = AppController.getInstance().getUrlExtension("userpackage?uid=1")
        // Reads back through the order listing for user 1 until the reported address is the one
        // the backend gives for this second point.
        assertTrue(AppHost.idleUntil { Global.apiService.orderListing(url).blockingFirst().last_updated_address == "Jabriya" })
    }

    @Test
    fun resumeShowsUnseenCountAndStoresTheWallet() {
        signIn()
        // Sets the stored wallet to "0" so that storing "12.500" on resume can be seen.
        val details = SharedPrefUtils(app).getLoginDetails().copy(wallet_value = "0")
        SharedPrefUtils(app).setLoginDetails(details)
        val home = home()
        assertTrue(AppHost.idleUntil { SharedPrefUtils(app).getLoginDetails().wallet_value == "12.500" })
        // Two unseen orders show in the badge, and the greeting uses the driver's name.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.relBadge).visibility)
        assertEquals("2", text(home, R.id.txtBadge))
        assertEquals("Hey Ahmad Saleh", text(home, R.id.txtHiName))
    }

    @Test
    fun backTwiceLeavesTheApp() {
        signIn()
        val home = home()
        // The first back press only shows the hint, and a second one finishes home.
        home.onBackPressed()
        assertEquals("Press back again to exit", snackbar(home, "Press back again to exit"))
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
