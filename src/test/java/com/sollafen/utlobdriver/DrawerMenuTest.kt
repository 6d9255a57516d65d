/*
 * Drives the home screen's navigation drawer and checks what each entry leads to: the My orders
 * list and its detail, the empty and refresh states, driver areas, the language switch, logout,
 * and where a tapped push notification opens. Each test signs in one of the backend's seed
 * drivers, opens home and runs a menu entry through menu(), which performs the item's action as a
 * tap on it would. Later steps wait through AppHost.idleUntil, because list answers arrive
 * asynchronously.
 */
package com.sollafen.utlobdriver

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.SharedPrefUtils
import com.sollafen.utlobdriver.home.activity.DrawerActivity
import com.sollafen.utlobdriver.home.activity.DriverAreasActivity
import com.sollafen.utlobdriver.login.activity.LoginActivity
import com.sollafen.utlobdriver.my_orders.activity.OrderDetailActivity
import com.sollafen.utlobdriver.splash.activity.SplashActivity
import host.AppHost
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DrawerMenuTest : AppTest() {

    private fun menu(home: DrawerActivity, item: Int) =
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)

    /**
     * Gives one string per row, day then time, such as "Sunday 00:00 - 24:00".
     */
    private fun rows(container: LinearLayout) = (0 until container.childCount).map { row ->
        container.getChildAt(row).let { "${it.findViewById<TextView>(R.id.txtDay).text} ${it.findViewById<TextView>(R.id.txtTime).text}" }
    }

    @Test
    fun myOrdersListsTheDriversOrdersAndOpensTheDetail() {
        signIn()
        val home = home()
        menu(home, R.id.navMyOrders)
        assertEquals("My orders", text(home, R.id.txtHead))
        // My orders replaces the home content, so rvOrders is looked up as nullable and waited for
        // until it holds two orders.
        assertTrue(AppHost.idleUntil { home.findViewById<RecyclerView?>(R.id.rvOrders)?.adapter?.itemCount == 2 })
        val row = row(home, R.id.rvOrders, 1)
        assertEquals("#TR104", row.findViewById<TextView>(R.id.txtTrackingId).text.toString())
        row.findViewById<View>(R.id.relMainHolder).performClick()
        // Pops the intent that the row click started; its package_id extra carries the order's id
        // without the #TR prefix.
        val detail = shadowOf(home).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("104", detail.getStringExtra("package_id"))
    }

    @Test
    fun myOrdersNotFoundShowsTheEmptyText() {
        // This driver gets no orders back, so the list shows the empty text.
        signIn("fahad@driver.test", "secret3")
        val home = home()
        menu(home, R.id.navMyOrders)
        assertTrue(AppHost.idleUntil { home.findViewById<View>(R.id.txtEmpty).visibility == View.VISIBLE && text(home, R.id.txtEmpty) == "You have no orders" })
    }

    @Test
    fun myOrdersRefreshShowsNewOrdersAndStopsWhenOffline() {
        signIn("nasser@driver.test", "secret6")
        val home = home()
        menu(home, R.id.navMyOrders)
        assertTrue(AppHost.idleUntil { home.findViewById<View?>(R.id.txtEmpty)?.visibility == View.VISIBLE })
        // Accepts package 105 for user 6 straight through the client, so the backend changes
        // without the app knowing and only a refresh can show it.
        Global.apiService.acceptPackage(AppController.getInstance().getUrlExtension("acceptpackage?user_id=6&package_id=105")).blockingFirst()
        val swipe = refresh(home)
        assertTrue(AppHost.idleUntil { home.findViewById<RecyclerView>(R.id.rvOrders).adapter!!.itemCount == 1 && !swipe.isRefreshing })
        assertEquals(View.GONE, home.findViewById<View>(R.id.txtEmpty).visibility)
        // With no active network, NetworkUtil reports 0, and the second pull has to end with the
        // spinner already off.
        shadowOf(home.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        refresh(home)
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun leavingAListBeforeItsAnswerArrivesRaisesNothing() {
        signIn("fahad@driver.test", "secret3")
        // A TestScheduler in place of the io scheduler holds every request until triggerActions,
        // so the test can leave the list before its answer arrives.
        val io = TestScheduler()
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setIoSchedulerHandler { io }
        // Errors that RxJava cannot deliver to a subscriber land here instead of failing
        // elsewhere.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val home = start(DrawerActivity::class.java)
            menu(home, R.id.navMyOrders)
            shadowOf(Looper.getMainLooper()).idle()
            menu(home, R.id.navHome)
            shadowOf(Looper.getMainLooper()).idle()
            // Releases the held answers only after home is back on screen.
            io.triggerActions()
            shadowOf(Looper.getMainLooper()).idle()
            // The late My orders answer must not overwrite home's empty text or raise an error.
            assertEquals("There are no new orders", text(home, R.id.txtEmpty))
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Restores RxJava's default schedulers and error handler for the tests that follow.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun driverAreasShowCoveringAreasWorkingAndBreakHours() {
        signIn()
        menu(home(), R.id.navDriverAreas)
        val areas = AppHost.next<DriverAreasActivity>()!!
        assertTrue(AppHost.idleUntil { text(areas, R.id.txtCoveringArea).isNotEmpty() })
        assertEquals("Salmiya , Jabriya , Sharq", text(areas, R.id.txtCoveringArea))
        // Expects seven working-hour rows, with Sunday first.
        assertEquals(7, rows(areas.findViewById(R.id.linWorkingHoursView)).size)
        assertEquals("Sunday 00:00 - 24:00", rows(areas.findViewById(R.id.linWorkingHoursView))[0])
        assertEquals(listOf("Friday 12:00 - 13:00"), rows(areas.findViewById(R.id.linBreakHoursView)))
        assertEquals(View.VISIBLE, areas.findViewById<View>(R.id.linBreakHours).visibility)
    }

    @Test
    fun languageSwitchRestartsHomeInArabicRightToLeft() {
        signIn()
        val home = home()
        menu(home, R.id.navChangeLang)
        val confirm = dialogWith(R.id.btnPositive)
        assertEquals("Change the language to Arabic?", text(confirm, R.id.txtTitle))
        click(confirm, R.id.btnPositive)
        // Confirming finishes home and starts a fresh DrawerActivity in Arabic, which has to lay
        // out right to left.
        assertTrue(home.isFinishing)
        assertEquals("ar", AppController.getInstance().getLanguage())
        val arabic = AppHost.next<DrawerActivity>()!!
        assertTrue(AppHost.idleUntil { text(arabic, R.id.txtNew) == "جديد (2)" })
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.window.decorView.layoutDirection)
        assertEquals("جاهز للاستلام", row(arabic, R.id.rvOrdersNew, 0).findViewById<TextView>(R.id.txtStatus).text.toString())
        // Switching back leaves the language stored as en.
        menu(arabic, R.id.navChangeLang)
        click(dialogWith(R.id.btnPositive), R.id.btnPositive)
        assertEquals("en", AppController.getInstance().getLanguage())
    }

    @Test
    fun logoutClearsTheLoginAndOpensLoginOnANewTask() {
        signIn()
        val home = home()
        menu(home, R.id.navLogout)
        val confirm = dialogWith(R.id.btnPositive)
        assertEquals("Do you want to log out?", text(confirm, R.id.txtTitle))
        click(confirm, R.id.btnPositive)
        assertFalse(SharedPrefUtils(app).getLoginStatus())
        // After logout, the login_details entry holds the text "null".
        assertEquals("null", app.getSharedPreferences("pref_utlob_driver", 0).getString("login_details", ""))
        val login = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // CLEAR_TASK makes Login the only activity of its task.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(home.isFinishing)
    }

    private fun openPush(data: String): Intent {
        // Sends Parse's push-open broadcast with the JSON payload to this app only, waits for the
        // activity it starts and hands that intent back.
        app.sendBroadcast(Intent("com.parse.push.intent.OPEN").setPackage(app.packageName).putExtra("com.parse.Data", data))
        AppHost.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun pushTapOpensHomeThenTheTargetOrder() {
        signIn()
        val opened = openPush("""{"title":"New order","target":"package","target_id":"101"}""")
        assertEquals(DrawerActivity::class.java.name, opened.component!!.className)
        // Launching home with the push intent has to go on to open the detail of target_id 101.
        AppHost.launch<DrawerActivity>(opened)
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("101", detail.getStringExtra("package_id"))
    }

    @Test
    fun pushTapWithoutLoginOrTargetOpensSplash() {
        // Without a login, and then with a login but no target, the tap opens the splash instead
        // of home.
        assertEquals(SplashActivity::class.java.name, openPush("""{"target":"package","target_id":"101"}""").component!!.className)
        signIn()
        assertEquals(SplashActivity::class.java.name, openPush("""{"title":"Hello"}""").component!!.className)
    }
}
