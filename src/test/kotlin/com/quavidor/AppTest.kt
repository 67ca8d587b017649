package com.quavidor

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.quavidor.activity.LoginActivity
import com.quavidor.activity.MainActivity

import java.net.Socket
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against a fresh stub server (stubs/server.py, seeded from stubs/seed.json) and
 * drives the app as a user does: sign in at the launcher, tap rows, read what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private lateinit var server: Process

    @Before
    fun startServer() {
        server = ProcessBuilder("python3", "stubs/server.py").inheritIO().start()
        for (attempt in 1..100) {
            if (runCatching { Socket("127.0.0.1", 8642).close() }.isSuccess) return
            Thread.sleep(50)
        }
    }

    @After
    fun stopServer() {
        server.destroy()
        server.waitFor()
    }

    /** Dates as the server writes them, days before today. */
    fun daysAgo(days: Long, pattern: String = "yyyy-MM-dd"): String =
        LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern(pattern))

    /** Lets the replies of the server arrive until the condition holds, for at most ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** The text of every visible view under this one. */
    fun shown(view: View): String = when {
        view.visibility != View.VISIBLE -> ""
        view is ViewGroup -> (0 until view.childCount).map { shown(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" ")
        view is TextView -> view.text.toString()
        else -> ""
    }

    fun shown(activity: Activity) = shown(activity.window.decorView)

    /** Waits until the screen shows every text, then checks that it does. */
    fun assertShows(activity: Activity, vararg texts: String) {
        waitFor { texts.all { shown(activity).contains(it) } }
        for (text in texts) assertTrue(shown(activity), shown(activity).contains(text))
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun goOffline() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
    }

    /** Taps the view and opens the screen that the tap starts, or returns null when it starts none. */
    fun open(view: View): Activity? {
        view.performClick()
        return startedScreen()
    }

    fun startedScreen(): Activity? {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    fun signIn(mobile: String, password: String): MainActivity? {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.view<EditText>(R.id.et_mobile).setText(mobile)
        login.view<EditText>(R.id.et_password).setText(password)
        login.view<View>(R.id.tv_login).performClick()
        waitFor { login.isFinishing || login.view<View>(R.id.progressbar).visibility != View.VISIBLE }
        return startedScreen() as MainActivity?
    }

    fun signInDistributor() = signIn("9820000001", "dist@123")!!
}
