/*
 * Runs the login screen through valid and invalid input, a wrong password, a failing backend and
 * the forgot-password flow. login() starts the screen, types both fields and taps the button. Each
 * result is read from stored preferences, the started activity, the newest snackbar or a dialog.
 */
package com.sollafen.utlobdriver

import backend.BackendStub
import com.sollafen.utlobdriver.forgot_password.activity.ForgotPassActivity
import com.sollafen.utlobdriver.helper.SharedPrefUtils
import com.sollafen.utlobdriver.home.activity.DrawerActivity
import com.sollafen.utlobdriver.login.activity.LoginActivity
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    private fun login(email: String, password: String): LoginActivity {
        val login = start(LoginActivity::class.java)
        type(login, R.id.edtInputEmail, email)
        type(login, R.id.edtInputPassword, password)
        click(login, R.id.btnLogin)
        return login
    }

    @Test
    fun rightCredentialsStoreTheDriverAndOpenHome() {
        val login = login("ahmad@driver.test", "secret1")
        // Login stores its result asynchronously, so the test waits for the stored status before
        // reading the details.
        AppHost.idleUntil { SharedPrefUtils(app).getLoginStatus() }
        assertEquals("Ahmad Saleh", SharedPrefUtils(app).getLoginDetails().name)
        assertEquals(DrawerActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun inputChecksShowTheirMessages() {
        assertEquals("Please enter your email", snackbar(login("", "secret1"), "Please enter your email"))
        assertEquals("Please enter a valid email", snackbar(login("ahmad@", "secret1"), "Please enter a valid email"))
        assertEquals("Please enter your password", snackbar(login("ahmad@driver.test", ""), "Please enter your password"))
    }

    @Test
    fun wrongCredentialsShowTheServerMessage() {
        val login = login("ahmad@driver.test", "wrong")
        // A second tap with the same wrong credentials has to give the same server message.
        click(login, R.id.btnLogin)
        assertEquals("Wrong email or password", snackbar(login, "Wrong email or password"))
        assertFalse(SharedPrefUtils(app).getLoginStatus())
        // No dialog may stay open after the failed answer.
        assertTrue(AppHost.idleUntil { ShadowDialog.getShownDialogs().none { it.isShowing } })
    }

    @Test
    fun failedCallShowsTheGenericError() {
        // With the backend stopped, the call fails and the screen reports it with its generic
        // message; start in finally brings the backend back for the other tests.
        BackendStub.stop()
        try {
            assertEquals("Something went wrong, please try again", snackbar(login("ahmad@driver.test", "secret1"), "Something went wrong, please try again"))
        } finally {
            BackendStub.start()
        }
    }

    @Test
    fun forgotPasswordChecksAndSuccessDialogClosesTheScreen() {
        val login = start(LoginActivity::class.java)
        click(login, R.id.txtForgotPassword)
        val forgot = AppHost.next<ForgotPassActivity>()!!
        // An empty, a malformed and an unknown email each stop with their own message before a
        // known email gets the success dialog.
        click(forgot, R.id.btnSubmit)
        assertEquals("Please enter your email", snackbar(forgot, "Please enter your email"))
        type(forgot, R.id.edtInputEmail, "nobody")
        click(forgot, R.id.btnSubmit)
        assertEquals("Please enter a valid email", snackbar(forgot, "Please enter a valid email"))
        type(forgot, R.id.edtInputEmail, "nobody@driver.test")
        click(forgot, R.id.btnSubmit)
        assertEquals("No driver has this email", snackbar(forgot, "No driver has this email"))
        type(forgot, R.id.edtInputEmail, "badr@driver.test")
        click(forgot, R.id.btnSubmit)
        val dialog = dialogWith(android.R.id.button1)
        assertEquals("A new password has been sent to your email", text(dialog, android.R.id.message))
        // OK on the success dialog closes the forgot-password screen.
        click(dialog, android.R.id.button1)
        assertTrue(AppHost.idleUntil { forgot.isFinishing })
    }
}
