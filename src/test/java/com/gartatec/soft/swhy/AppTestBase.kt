/*
 * Shared base for the Robolectric tests. The companion object starts one StandInServer per test
 * class and points the app at it through the swhy.server property. The instance methods launch
 * activities, wait out background network work, follow started intents, read and click on-screen
 * texts, answer the picture picker, fake touch gestures and sign a user in. Every activity made
 * through launch or follow is recorded, so closeActivities can destroy it after each test.
 * waitUntil is the loop the other helpers rest on: it drains the main looper between checks,
 * because replies from network threads land only when the looper runs.
 */
package com.gartatec.soft.swhy

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.custom.baselib.BaseApplication
import com.gartatec.soft.swhy.module.login.UserInfo
import com.gartatec.soft.swhy.network.HttpRepository
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.io.File

/**
 * Runs the app under Robolectric against the stand-in server, started in-process on a free port;
 * the system property swhy.server points the app at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    companion object {
        lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Port 0 asks for a free port. baseUrl is then read from the running server, so the
            // property carries the port actually bound.
            server = StandInServer.start(0)
            System.setProperty("swhy.server", server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    /** Runs the main looper until [done] holds, while the app's network calls finish on their threads. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        // The deadline is checked only after the condition, so a condition that already holds
        // returns at once. With the default 15000 ms and 20 ms sleeps, about 750 rounds run before
        // the error.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling runs every task already posted to the main thread, including results the
            // app's calls have handed back to it.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /**
     * Controllers in launch order. JUnit makes a new test instance for each test, so the list
     * starts empty every time.
     */
    private val launched = ArrayList<ActivityController<*>>()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        val controller = if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)
        launched.add(controller)
        // setup takes the activity through create, start, resume and visible, so the returned
        // controller's activity is on screen.
        return controller.setup()
    }

    /** Destroys what the test opened, so that its requests in flight are cancelled, not answered in the next test. */
    @After
    fun closeActivities() {
        // Newest first, as a back stack would unwind. If the full pause-stop-destroy path throws,
        // destroy alone is still tried, and a failure there is dropped so the other activities
        // still close.
        for (controller in launched.asReversed()) {
            try {
                controller.pause().stop().destroy()
            } catch (e: Throwable) {
                try { controller.destroy() } catch (ignored: Throwable) { }
            }
        }
        // Runs whatever the destroy calls posted before the next test begins.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the next activity that [from] starts, and returns its intent. */
    fun nextStarted(from: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call yields a later start. A
        // second call for the same start waits until the timeout.
        waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        assertNotNull(next)
        return next!!
    }

    /**
     * Opens PictureSelector's gallery from [from], checks that the started screen resolves, and
     * answers it with an image file [name] that the test makes.
     */
    fun pick(from: Activity, name: String, open: () -> Unit): File {
        Thread.sleep(850) // the selector ignores a second opening within 800 ms
        open()
        // The picker's intent must name an activity the package manager can resolve before the
        // result is faked.
        assertNotNull(from.packageManager.resolveActivity(nextStarted(from), 0))
        // A short file of fixed bytes. Only its path is passed on to the listener.
        val f = File(from.cacheDir, name).apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 1, 2, 3)) }
        // Calls the result listener stored in PictureSelectionConfig directly, as if the user had
        // chosen this one file.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = f.path }))
        // A condition that always holds makes waitUntil idle the main looper once, so the app's
        // reaction to the result runs before returning.
        waitUntil { true }
        return f
    }

    /** Follows an intent to its activity, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> follow(intent: Intent): ActivityController<T> {
        // The class comes from the intent's component, so an intent without an explicit component
        // fails here.
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return launch(cls, intent)
    }

    /** Signs [mobile] in as a stored session would be: the stand-in's token, and the user from user/refresh. */
    fun signIn(mobile: String = "13800000001"): UserInfo {
        val app = BaseApplication.baseApp
        // The token is taken straight from the server instead of going through the login form. The
        // blocking refresh call below then uses it to fetch the matching user.
        app.token = server.loginToken(mobile)
        val user = runBlocking { HttpRepository.apiService.refreshUserInfoAsync() }.data!!
        app.updateUserInfo(user)
        return user
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The texts the screen shows: every visible TextView's text, in layout order. */
    fun visibleTexts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // isShown also needs every parent to be visible, so text inside a hidden branch is
            // skipped.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** The texts shown under [root] (a dialog's window, a list), in layout order, after a layout pass. */
    fun textsIn(root: View): List<String> {
        // Advancing the clock 50 ms lets posted and shortly delayed tasks run before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        val out = ArrayList<String>()
        fun walk(v: View) {
            // Unlike visibleTexts, this looks only at each view's own visibility on the path down
            // from root, not at whether a window shows it.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** What the WeChat OpenSDK logged of the requests the app handed it (no WeChat app is here, so each is refused). */
    fun wxLaunches(): List<String> =
        org.robolectric.shadows.ShadowLog.getLogs().filter { it.msg.contains("sendReq") }.map { it.msg }

    /** Waits for a showing dialog (popups of the XPopup stand-in are dialogs too) that shows [text], and returns its window's view. */
    fun waitDialog(text: String): View {
        var found: View? = null
        waitUntil {
            found = org.robolectric.shadows.ShadowDialog.getShownDialogs()
                .lastOrNull { it.isShowing && textsIn(it.window!!.decorView).contains(text) }?.window?.decorView
            found != null
        }
        return found!!
    }

    /** Runs [block] with the app pointed at a closed port, as when the network fails. */
    fun offline(block: () -> Unit) {
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // connections to it are refused.
        val port = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("swhy.server", "http://127.0.0.1:$port/rest/")
        try {
            block()
        } finally {
            System.setProperty("swhy.server", server.baseUrl())
        }
    }

    /** Drags [layout] down from its top, as a user pulls a list to refresh it. */
    fun pullToRefresh(layout: View) {
        // Action codes 0, 2 and 1 are DOWN, MOVE and UP. The finger lands at y 1, moves to 300 and
        // then 900, and lifts there: an 899-pixel pull.
        for ((action, y) in listOf(0 to 1f, 2 to 300f, 2 to 900f, 1 to 900f)) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10f, y, 0))
        }
    }

    /** Scrolls [list] to its end and drags its refresh layout up, as a user asks for the next page. */
    fun loadNextPage(list: View) {
        // A very large scroll stops at the list's end.
        list.scrollBy(0, 1_000_000)
        // The list's direct parent is taken as the refresh layout that receives the drag.
        val layout = list.parent as View
        val h = layout.height.toFloat()
        val t = android.os.SystemClock.uptimeMillis()
        // Drags from one pixel above the bottom up to y 1 and lifts there. With a height of 1000,
        // that is 999, then 700, then 1.
        for ((action, y) in listOf(0 to h - 1, 2 to h * 0.7f, 2 to 1f, 1 to 1f)) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, 10f, y, 0))
        }
    }

    /** Clicks the view under [root] showing [text], or its nearest clickable parent. */
    fun clickText(root: View, text: String) {
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text) return v
            // Depth-first search: the first match in child order is returned.
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View = find(root) ?: throw AssertionError("no view shows \"$text\"")
        // Climbs the parents until one has a click listener. If none has one, the top-most View
        // reached is clicked.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }
}
