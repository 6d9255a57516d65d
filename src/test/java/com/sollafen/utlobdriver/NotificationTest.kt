/*
 * Robolectric tests for the notification list that the home screen's bell opens. They check the
 * header count, deleting one row and then all rows in edit mode, and that opening a row's details
 * marks it seen once the result is handed back. Each test starts from notifications(), which signs
 * in, waits for the home badge and opens the list. The data the sign-in brings gives three rows,
 * with the header at 2.
 */
package com.sollafen.utlobdriver

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollafen.utlobdriver.notifications.activity.NotificationActivity
import com.sollafen.utlobdriver.notifications.activity.NotificationDetailsActivity
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest : AppTest() {

    /** Home, then the bell once the notifications are in */
    private fun notifications(): NotificationActivity {
        signIn()
        val home = home()
        // Waiting for the badge means the notifications have loaded before the bell is clicked;
        // the result of idleUntil is not checked here.
        AppHost.idleUntil { home.findViewById<View>(R.id.relBadge).visibility == View.VISIBLE }
        click(home, R.id.linBell)
        // !! fails the test at once if the bell started no screen.
        return AppHost.next()!!
    }

    /**
     * Counts rows through the adapter rather than through child views, so rows that are not laid
     * out still count; !! fails if no adapter is set.
     */
    private fun count(list: NotificationActivity) = list.findViewById<RecyclerView>(R.id.rvNotification).adapter!!.itemCount

    @Test
    fun editDeletesTheSelectedThenAllAndTheListReloads() {
        val list = notifications()
        assertEquals("Notifications(2)", text(list, R.id.txtHead))
        // There are three rows while the header says 2, so the header counts only some rows; it
        // drops by one when the first row is deleted here or viewed in the next test.
        assertEquals(3, count(list))
        click(list, R.id.txtEdit)
        assertEquals(View.VISIBLE, row(list, R.id.rvNotification, 0).findViewById<View>(R.id.checkDel).visibility)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.relDelete).visibility)
        // Ticking one row's checkbox is what enables the delete action.
        row(list, R.id.rvNotification, 0).findViewById<View>(R.id.checkDel).performClick()
        assertTrue(list.findViewById<View>(R.id.txtDelete).isEnabled)
        click(list, R.id.txtDelete)
        val selected = dialogWith(R.id.btnPositive)
        assertEquals("Delete the selected notifications?", text(selected, R.id.txtTitle))
        click(selected, R.id.btnPositive)
        // Deletion goes through the server, so the test idles until the adapter reloads to two
        // rows instead of asserting at once.
        assertTrue(AppHost.idleUntil { count(list) == 2 })
        assertEquals("Notifications(1)", text(list, R.id.txtHead))
        // After a confirmed delete the screen leaves edit mode, so Edit must be clicked again
        // before Delete all.
        assertEquals(View.GONE, list.findViewById<View>(R.id.relDelete).visibility)
        click(list, R.id.txtEdit)
        click(list, R.id.txtDeleteAll)
        val all = dialogWith(R.id.btnPositive)
        assertEquals("Delete all notifications?", text(all, R.id.txtTitle))
        click(all, R.id.btnPositive)
        // With no rows left, the empty-state block shows and Edit is hidden.
        assertTrue(AppHost.idleUntil { list.findViewById<View>(R.id.linNoData).visibility == View.VISIBLE })
        assertEquals("You have no notifications", text(list, R.id.txtNoDataDes))
        assertEquals(View.GONE, list.findViewById<View>(R.id.txtEdit).visibility)
    }

    @Test
    fun detailsMarkTheNotificationSeenAndBackLowersTheCount() {
        val list = notifications()
        row(list, R.id.rvNotification, 0).performClick()
        // peek, unlike nextStartedActivityForResult, leaves the intent queued; the request is kept
        // so the result can be routed back to the list later.
        val request = shadowOf(list).peekNextStartedActivityForResult().intent
        val details = AppHost.next<NotificationDetailsActivity>()!!
        assertTrue(AppHost.idleUntil { text(details, R.id.txtAction) == "New order" })
        assertEquals("Order TR101 is waiting", text(details, R.id.txtActionDesc))
        assertEquals("13-12-2026 08:05:00:AM", text(details, R.id.txtDate))
        // Back finishes details with RESULT_OK; Robolectric does not deliver that result to the
        // list itself, so it is handed over below, after which the header and rows show the seen
        // state.
        details.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null)
        assertEquals("Notifications(1)", text(list, R.id.txtHead))
        // Row 0, now seen, has the unselected dot while row 1 keeps the selected one, so the
        // selected dot marks unseen rows.
        assertEquals(R.drawable.bg_radio_unselected_notification, shadowOf(row(list, R.id.rvNotification, 0).findViewById<View>(R.id.linRadioButton).background).createdFromResId)
        assertEquals(R.drawable.bg_radio_selected_notification, shadowOf(row(list, R.id.rvNotification, 1).findViewById<View>(R.id.linRadioButton).background).createdFromResId)
    }
}
