package com.sollafen.utlobdriver

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.R as MaterialR
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.SharedPrefUtils
import com.sollafen.utlobdriver.home.activity.DrawerActivity
import com.sollafen.utlobdriver.login.model.LoginRequestModel
import host.AppHost
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Shared set-up: the host part before each test, its reset after, and what the tests look at */
abstract class AppTest {

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() = AppHost.start()

    @After
    fun resetHost() = AppHost.reset()

    /** Signs a seed driver in through the app's own RestClient and stores it as LoginActivity does */
    fun signIn(email: String = "ahmad@driver.test", password: String = "secret1") {
        // "login" is resolved against the API base URL. blockingFirst runs the request on the test
        // thread.
        val driver = Global.apiService.loginUser("login", LoginRequestModel(email, password)).blockingFirst()
        SharedPrefUtils(app).setLoginDetails(driver)
        SharedPrefUtils(app).setLoginStatus(true)
    }

    fun <T : Activity> start(type: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = android.content.Intent(app, type)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Home with its order list loaded */
    fun home(): DrawerActivity {
        val drawer = start(DrawerActivity::class.java)
        // Home counts as loaded when either tab has rows or the empty text shows, which covers
        // drivers with no orders.
        AppHost.idleUntil {
            drawer.findViewById<View>(R.id.txtEmpty).visibility == View.VISIBLE ||
                listOf(R.id.rvOrdersNew, R.id.rvOrdersMy).sumOf { drawer.findViewById<RecyclerView>(it).adapter!!.itemCount } > 0
        }
        return drawer
    }

    /**
     * Depth-first in child order, so the last match is the one added last in the view tree.
     */
    fun views(root: View, id: Int): List<View> =
        (if (root.id == id) listOf(root) else emptyList()) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), id) } } ?: emptyList())

    /** The newest snackbar's text, waiting up to 10 s for the expected one to show */
    fun snackbar(activity: Activity, expected: String): String? {
        fun newest() = (views(activity.window.decorView, MaterialR.id.snackbar_text).lastOrNull() as TextView?)?.text?.toString()
        AppHost.idleUntil { newest() == expected }
        return newest()
    }

    /** The newest dialog that shows the view, waiting for it */
    fun dialogWith(id: Int): Dialog {
        AppHost.idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
        // getShownDialogs lists dialogs in the order they were shown, so last() is the newest
        // match.
        return ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }
    }

    /** The list's row at the position, the list laid out on a phone-sized area first */
    fun row(activity: Activity, list: Int, position: Int): View {
        val recycler = activity.findViewById<RecyclerView>(list)
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 2000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Pulls the screen's list down: the swipe gesture ends in the layout's refresh listener */
    fun refresh(activity: Activity): SwipeRefreshLayout {
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return swipe
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun text(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    fun type(activity: Activity, id: Int, value: String) = activity.findViewById<TextView>(id).setText(value)

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun click(dialog: Dialog, id: Int) = dialog.findViewById<View>(id).performClick()
}
