/*
 * Checks three ways a signed-in session starts or ends: the push registration id sent with login,
 * logout from settings, and a rejected token. assertSignedOutTo is the shared check for both
 * sign-out paths. It expects the user in a fresh login task, with the user and token cleared both
 * in memory and in the disk cache. Both sign-out tests end there, so neither may leave the
 * previous user in either store.
 */
package com.gartatec.soft.swhy

import android.content.Intent
import android.widget.EditText
import com.custom.baselib.BaseApplication
import com.custom.baselib.base.BaseConstants
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.swhy.module.login.LoginActivity
import com.gartatec.soft.swhy.module.user_msg.MsgListActivity
import com.gartatec.soft.swhy.module.user_my.SettingActivity
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J2 push registration sent with login, J6 logout, J7 session expiry (code 100). */
class SessionTest : AppTestBase() {

    private fun assertSignedOutTo(login: Intent) {
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Masking with the two flags ignores any other flags on the intent; both must be set, so
        // the old back stack is dropped when login starts.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            login.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertNull(BaseApplication.baseApp.userInfo)
        // The token is reset to an empty string rather than null, and the cached token is read
        // with an empty default, so a removed entry and an emptied one both pass.
        assertEquals("", BaseApplication.baseApp.token)
        assertNull(CacheDiskStaticUtils.getSerializable(BaseConstants.USER_CACHE_KEY))
        assertEquals("", CacheDiskStaticUtils.getString(BaseConstants.TOKEN_KEY, ""))
    }

    @Test
    fun pushRegistrationIdGoesWithLogin() {
        // JPushInterface.init (App.onCreate) hands the id to JPushReceiver by broadcast
        waitUntil { App.app.registerId.isNotEmpty() }
        val id = App.app.registerId
        // The same id is also kept in the disk cache under register_swhy.
        assertEquals(id, CacheDiskStaticUtils.getString("register_swhy"))
        val login = launch(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.et_phone).setText("13800000003")
        login.findViewById<android.view.View>(R.id.tv_get_code).performClick()
        // The code sent to this phone is read from the test server, so login goes through the
        // server's real code check.
        waitUntil { server.lastCode("13800000003") != null }
        login.findViewById<EditText>(R.id.et_code).setText(server.lastCode("13800000003"))
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        // This consumes the navigation that follows login; only the registerId saved on the server
        // is checked.
        nextStarted(login)
        val stored = runBlocking { HttpRepository.apiService.refreshUserInfoAsync() }.data!!
        assertEquals(id, stored.registerId)
    }

    @Test
    fun logoutClearsUserAndToken() {
        signIn()
        val settings = launch(SettingActivity::class.java).get()
        assertTrue(visibleTexts(settings).contains("V1.1.09")) // the installed version
        settings.findViewById<android.view.View>(R.id.setting_exit).performClick()
        clickText(waitDialog("是否退出当前账号？"), "确定")
        assertSignedOutTo(nextStarted(settings))
    }

    @Test
    fun expiredSessionRestartsAtLogin() {
        signIn()
        // Replacing the token makes the message list's next request fail as expired.
        BaseApplication.baseApp.token = "expired"
        launch(MsgListActivity::class.java)
        // The restart is started from the application context, not from an activity, so it is read
        // from the application's shadow.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var login: Intent? = null
        // The intent is assigned inside the condition, so the one that ended the wait is kept.
        waitUntil { login = app.nextStartedActivity; login != null }
        assertSignedOutTo(login!!)
        // The show_msg extra is set, and once the login page starts, the expiry toast appears.
        assertTrue(login!!.getBooleanExtra("show_msg", false))
        follow<LoginActivity>(login!!)
        assertEquals("身份信息已过期，请重新登录", latestToast())
    }
}
