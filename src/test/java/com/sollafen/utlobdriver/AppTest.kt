package com.sollafen.utlobdriver

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.material.R as MaterialR
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.helper.SharedPrefUtils
import com.sollafen.utlobdriver.login.model.LoginRequestModel
import host.AppHost
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment

/** Shared set-up: the host part before each test, its reset after */
abstract class AppTest {

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() = AppHost.start()

    @After
    fun resetHost() = AppHost.reset()

    /** Signs a seed driver in through the app's own RestClient and stores it as LoginActivity does */
    fun signIn(email: String = "ahmad@driver.test", password: String = "secret1") {
        val driver = Global.apiService.loginUser("login", LoginRequestModel(email, password)).blockingFirst()
        SharedPrefUtils(app).setLoginDetails(driver)
        SharedPrefUtils(app).setLoginStatus(true)
    }

    /** The text of the snackbar showing on the activity, if any */
    fun snackbar(activity: Activity): String? =
        activity.window.decorView.findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString()

    fun waitForSnackbar(activity: Activity): String? {
        AppHost.idleUntil { snackbar(activity) != null }
        return snackbar(activity)
    }

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()
}
