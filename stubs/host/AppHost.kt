/*
 * The host's part that Robolectric leaves out, shared by the tests and the launcher: the backend
 * stand-in with the API setting pointed at it, Firebase's default app (on a device the library's
 * FirebaseInitProvider starts it), starting the activities the app asks for, and the static state
 * (Parse, Firebase, the cached preferences store) that outlives each Robolectric Application.
 */
package host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.BackendStub
import com.google.firebase.FirebaseApp
import com.sollafen.utlobdriver.api_manager.RestClient
import com.sollafen.utlobdriver.helper.SharedPreferencesHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object AppHost {

    /** Starts the backend stand-in and points the app at it; then Firebase as its provider would */
    fun start() {
        System.setProperty(RestClient.API_URL_PROPERTY, BackendStub.start())
        val app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
    }

    /** The intent the device's launcher sends: the manifest's MAIN/LAUNCHER activity */
    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    /** Creates, starts and resumes the activity the intent names */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T {
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Launches the activity the app started last, if any */
    fun <T : Activity> next(): T? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { launch(it) }

    /**
     * idleFor moves the looper's clock on without waiting, so the 3 s splash passes at once,
     * unlike on a device.
     */
    fun advance(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Runs the main looper until the condition holds (answers arrive from background threads) */
    fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun reset() {
        val parse = Class.forName("com.parse.Parse")
        parse.getDeclaredField("eventuallyQueue").apply { isAccessible = true }.set(null, null)
        parse.getDeclaredMethod("destroy").apply { isAccessible = true }.invoke(null)
        FirebaseApp.clearInstancesForTest()
        SharedPreferencesHelper.clearSharedPreferences()
        SharedPreferencesHelper::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }.set(SharedPreferencesHelper, null)
        BackendStub.reset()
    }
}
