package com.sollafen.utlobdriver

import android.app.Activity
import com.sollafen.utlobdriver.login.activity.LoginActivity
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {

    @Test
    fun launcherShowsLoginAfterSplashWhenLoggedOut() {
        AppHost.launch<Activity>(AppHost.launcherIntent())
        AppHost.advance(Duration.ofSeconds(3))
        assertEquals(LoginActivity::class.java, AppHost.next<Activity>()!!.javaClass)
    }
}
