/*
 * Robolectric tests for the order detail screen. They cover how an order looks before and after
 * the driver accepts it, how the amount to collect depends on the payment type, the accept
 * countdown and the server's refusals, the status picker, and the directions and dial intents.
 * Most tests open the screen by package id through detail(), which waits for the scroll view to
 * appear as the sign that the order has loaded. Accepting always goes through
 * acceptAfterCountdown, because the button stays disabled until the countdown ends. Which driver
 * is signed in decides what each order shows and whether it can be accepted.
 */
package com.sollafen.utlobdriver

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.my_orders.activity.OrderDetailActivity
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
class OrderDetailTest : AppTest() {

    private fun detail(packageId: String): OrderDetailActivity {
        // The id travels as the "package_id" extra, and the scroll view turning visible is taken
        // as the sign that the order arrived.
        val detail = start(OrderDetailActivity::class.java, "package_id" to packageId)
        AppHost.idleUntil { detail.findViewById<View>(R.id.scrollDetail).visibility == View.VISIBLE }
        return detail
    }

    private fun visible(detail: OrderDetailActivity, id: Int) = detail.findViewById<View>(id).visibility == View.VISIBLE

    private fun acceptAfterCountdown(detail: OrderDetailActivity) {
        // Fifteen seconds of clock covers the whole countdown, which is still running after one
        // second in the accept test.
        AppHost.advance(Duration.ofSeconds(15))
        assertEquals("Accept", text(detail, R.id.txtStatus))
        click(detail, R.id.txtStatus)
    }

    @Test
    fun detailShowsTheOrderMaskedBeforeAccept() {
        signIn()
        val detail = detail("101")
        assertEquals("Send", text(detail, R.id.txtHead))
        assertEquals("Details of the order to send", text(detail, R.id.txtWhatSending))
        assertEquals(" #TR101", text(detail, R.id.txtOrderNo))
        // Before acceptance, the sender name and receiver phone are replaced by ten asterisks;
        // order 103 in the next test shows them in full.
        assertEquals("**********", text(detail, R.id.txtPickName))
        assertEquals("**********", text(detail, R.id.txtReceiverPhone))
        assertEquals("Block 3, Street 5, 2, Salmiya, Hawalli", text(detail, R.id.txtPickAddress))
        assertEquals("Block 1, Street 9, 4, Sharq, Capital", text(detail, R.id.txtReceiverAddress))
        assertEquals("Dec 2026", text(detail, R.id.txtDateTime))
        assertEquals("Mon, 14 Dec 2026 09:00 AM to 12:00 PM", text(detail, R.id.txtPickTime))
        assertEquals("10.000 KWD", text(detail, R.id.txtCodCost))
        assertEquals("2.000 KWD", text(detail, R.id.txtDeliveryCost))
        assertEquals("10%", text(detail, R.id.txtDiscount))
        assertEquals("1.000 KWD", text(detail, R.id.txtTwoWayService))
        assertEquals("Amount to collect on delivery", text(detail, R.id.txtAmountToCollectLabel))
        // 13.000 is 10.000 cash plus 2.000 delivery plus 1.000 two-way service.
        assertEquals("13.000 KWD", text(detail, R.id.txtAmountToCollect))
        assertEquals("Ready for pickup", text(detail, R.id.txtOrderStatus))
        // The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as Long; toInt() gives
        // the signed ARGB int that currentTextColor returns.
        assertEquals(0xFF1565C0.toInt(), detail.findViewById<TextView>(R.id.txtOrderStatus).currentTextColor)
    }

    @Test
    fun amountToCollectFollowsThePaymentType() {
        signIn()
        val onPickup = detail("103")
        assertEquals("Ali Hassan", text(onPickup, R.id.txtPickName))
        assertEquals("+965 99955555", text(onPickup, R.id.txtPickPhone))
        // On order 103 the money is collected at pickup, and both the label and the 28.000 total
        // follow that.
        assertEquals("Amount to collect on pickup", text(onPickup, R.id.txtAmountToCollectLabel))
        assertEquals("28.000 KWD", text(onPickup, R.id.txtAmountToCollect))
        // Order 102 is paid online, so the amount and cash rows are hidden and the header reads
        // Fetch instead of Send.
        val online = detail("102")
        assertEquals("Fetch", text(online, R.id.txtHead))
        assertEquals("Cash on pickup amount", text(online, R.id.txtCodCostLabel))
        assertEquals("Paid online", text(online, R.id.txtDeliveryCost))
        assertFalse(visible(online, R.id.relAmountToCollect))
        assertFalse(visible(online, R.id.relCodCost))
    }

    @Test
    fun acceptAfterTheCountdownRedrawsAndBackReloadsHome() {
        signIn()
        val home = home()
        // Clicking the row's holder opens the details for result; peek keeps the intent so the
        // result can be routed back to home further down.
        row(home, R.id.rvOrdersNew, 0).findViewById<View>(R.id.relMainHolder).performClick()
        val request = shadowOf(home).peekNextStartedActivityForResult().intent
        val detail = AppHost.next<OrderDetailActivity>()!!
        AppHost.idleUntil { visible(detail, R.id.scrollDetail) }
        // One second into the countdown, the button still shows the count and is disabled.
        AppHost.advance(Duration.ofSeconds(1))
        assertTrue(text(detail, R.id.txtStatus).startsWith("Read the details before accepting ( 1"))
        assertFalse(detail.findViewById<View>(R.id.txtStatus).isEnabled)
        acceptAfterCountdown(detail)
        // The server confirms acceptance, so the test idles until the button flips to Unaccept;
        // the sender name is then shown in full.
        assertTrue(AppHost.idleUntil { text(detail, R.id.txtStatus) == "Unaccept" })
        assertEquals("Mona Khalid", text(detail, R.id.txtPickName))
        detail.onBackPressed()
        // The result code and data are passed back as the detail screen set them; home then
        // reloads, and New (1) and My orders (3) are the counts after the accepted order moved
        // between the lists.
        shadowOf(home).receiveResult(request, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        assertTrue(AppHost.idleUntil { text(home, R.id.txtNew) == "New (1)" })
        assertEquals("My orders (3)", text(home, R.id.txtMyOrder))
    }

    /**
     * Each call signs in as a different driver, so all the refusals can run one after another in a
     * single test.
     */
    private fun assertRefusal(message: String, email: String, password: String, packageId: String) {
        signIn(email, password)
        val detail = detail(packageId)
        acceptAfterCountdown(detail)
        assertEquals(message, snackbar(detail, message))
    }

    @Test
    fun acceptRefusalsShowTheirMessages() {
        // Each driver and order pair is refused for its own reason, and only the snackbar text
        // tells the reasons apart.
        assertRefusal("You can't accept more orders", "khaled@driver.test", "secret5", "101")
        assertRefusal("The order is not assigned to you", "ahmad@driver.test", "secret1", "105")
        assertRefusal("You are not allowed to accept this order", "fahad@driver.test", "secret3", "101")
        assertRefusal("Return the collected money first", "hamad@driver.test", "secret4", "101")
    }

    @Test
    fun orderTakenMeanwhileIsNoLongerAvailable() {
        signIn()
        val detail = detail("102")
        // The order is accepted through the API while another driver is signed in, then the first
        // driver signs back in; the open screen was loaded before that, so it still offers Accept.
        signIn("badr@driver.test", "secret2")
        // blockingFirst waits for the server's answer, so the order is already taken before the
        // countdown runs.
        Global.apiService.acceptPackage(com.sollafen.utlobdriver.helper.AppController.getInstance().getUrlExtension("acceptpackage?user_id=2&package_id=102")).blockingFirst()
        signIn()
        acceptAfterCountdown(detail)
        assertEquals("The order is no longer available", snackbar(detail, "The order is no longer available"))
    }

    /**
     * The picker rows are added to linStatus after the statuses load, so the helper waits for the
     * first child before reading the rows in display order.
     */
    private fun statusRows(detail: OrderDetailActivity): List<View> {
        val list = detail.findViewById<LinearLayout>(R.id.linStatus)
        AppHost.idleUntil { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * A row counts as ticked only when its image was built from ic_pay_sel.
     */
    private fun ticked(row: View) = shadowOf(row.findViewById<ImageView>(R.id.imgSelection).drawable).createdFromResId == R.drawable.ic_pay_sel

    @Test
    fun updateStatusTicksTheCurrentOneAndConfirmsTheChoice() {
        signIn()
        val detail = detail("103")
        assertEquals("Update status", text(detail, R.id.txtStatus))
        click(detail, R.id.txtStatus)
        val rows = statusRows(detail)
        assertEquals(listOf("Delivered", "Picked up", "On the way", "Returned"), rows.map { it.findViewById<TextView>(R.id.txtTitle).text.toString() })
        // The order's current status, Picked up, starts ticked.
        assertEquals(listOf(false, true, false, false), rows.map { ticked(it) })
        // Tapping a row moves the single tick to it and clears the old one.
        rows[2].performClick()
        assertEquals(listOf(false, false, true, false), rows.map { ticked(it) })
        click(detail, R.id.btnConfirm)
        assertTrue(AppHost.idleUntil { text(detail, R.id.txtOrderStatus) == "On the way" })
        assertFalse(visible(detail, R.id.relStatus))
    }

    @Test
    fun confirmWithoutAChoiceAsksForOneAndCancelHidesThePicker() {
        signIn("badr@driver.test", "secret2")
        val detail = detail("106")
        click(detail, R.id.txtStatus)
        // For this driver and order, none of the offered statuses is the current one, so nothing
        // starts ticked.
        assertEquals(listOf(false, false), statusRows(detail).map { ticked(it) })
        click(detail, R.id.btnConfirm)
        assertEquals("Please select a status", snackbar(detail, "Please select a status"))
        click(detail, R.id.btnCancel)
        assertFalse(visible(detail, R.id.relStatus))
    }

    @Test
    fun addressOpensDirectionsAndCallRowDials() {
        signIn()
        val detail = detail("103")
        click(detail, R.id.linPickAddress)
        val directions = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, directions.action)
        // The origin is left empty, and the destination is the pickup address joined by commas
        // without spaces.
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=&destination=Block 5,Sharq,Capital&travelmode=driving", directions.dataString)
        click(detail, R.id.linReceiverCall)
        val call = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        // The dial URI carries the receiver's number with no space.
        assertEquals("tel:+96599966666", call.dataString)
    }
}
