/*
 * Starts the app from its launcher intent and checks where the splash hands over: Login when
 * signed out, home when signed in, and Arabic text on a device with an Arabic locale. The
 * signed-out case also checks that start-up stored English, loaded the fonts and created a Parse
 * installation.
 */
package com.sollafen.utlobdriver

import android.app.Activity
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.home.activity.DrawerActivity
import com.sollafen.utlobdriver.login.activity.LoginActivity
import com.parse.ParseInstallation
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {

    private fun launchPastSplash(): Activity {
        AppHost.launch<Activity>(AppHost.launcherIntent())
        // Advances the clock three seconds so the splash moves on before the next started activity
        // is taken.
        AppHost.advance(Duration.ofSeconds(3))
        return AppHost.next()!!
    }

    @Test
    fun launcherShowsLoginAfterSplashWhenLoggedOut() {
        assertEquals(LoginActivity::class.java, launchPastSplash().javaClass)
        assertEquals("en", AppController.getInstance().getLanguage())
        assertNotNull(Global.fontRegular)
        assertNotNull(ParseInstallation.getCurrentInstallation())
    }

    @Test
    fun launcherShowsHomeWhenLoggedIn() {
        signIn()
        assertEquals(DrawerActivity::class.java, launchPastSplash().javaClass)
    }

    @Test
    @Config(qualifiers = "ar")
    fun nonEnglishDeviceStartsInArabic() {
        val login = launchPastSplash()
        assertEquals("ar", AppController.getInstance().getLanguage())
        assertEquals("تسجيل الدخول", text(login, R.id.txtSignIN))
    }
}
