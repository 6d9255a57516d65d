/*
 * The app's start in its host: Robolectric builds the Application from the manifest and the
 * MAIN/LAUNCHER activity, runs its looper past the 3 s splash and reports the screen showing.
 * With -Dlogin.email and -Dlogin.password it then signs in there and reports the next screen.
 * Run by the README's start command; not part of the test suite (the name matches no test pattern).
 */
package launcher

import android.app.Activity
import android.widget.EditText
import com.sollafen.utlobdriver.R
import host.AppHost
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @After
    fun tearDown() = AppHost.reset()

    @Test
    fun launch() {
        AppHost.start()
        AppHost.launch<Activity>(AppHost.launcherIntent())
        AppHost.advance(Duration.ofSeconds(3))
        val screen = AppHost.next<Activity>()!!
        println("APP: showing ${screen.javaClass.simpleName}")
        val email = System.getProperty("login.email") ?: return
        screen.findViewById<EditText>(R.id.edtInputEmail).setText(email)
        screen.findViewById<EditText>(R.id.edtInputPassword).setText(System.getProperty("login.password", ""))
        screen.findViewById<android.view.View>(R.id.btnLogin).performClick()
        var next: Activity? = null
        // If no activity starts within 10 s of real time, the line below names the sign-in screen
        // again.
        AppHost.idleUntil { next = AppHost.next(); next != null }
        println("APP: after signing in as $email, showing ${next?.javaClass?.simpleName ?: screen.javaClass.simpleName}")
    }
}
