/*
 * Drives LoginActivity against the test server. loginAs types a number, asks for a code, waits
 * until the server records a new one, types it in and signs in, then returns the class of the
 * screen the login starts. The tests check where confirmed and unconfirmed users land. They check
 * that the token is cached on disk but never logged, and that a restart restores the stored user
 * and skips the form. They also check the form's messages for missing or malformed input.
 */
package com.gartatec.soft.swhy

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.custom.baselib.BaseApplication
import com.custom.baselib.base.BaseConstants
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.swhy.module.login.ConfirmUserInfoActivity
import com.gartatec.soft.swhy.module.login.LoginActivity
import com.gartatec.soft.swhy.module.login.UserInfo
import com.gartatec.soft.swhy.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/** J4 login with an SMS code, J3 a stored user skips the form, and the login form's own checks. */
class AccountTest : AppTestBase() {

    private fun loginAs(mobile: String): String {
        val login = launch(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.et_phone).setText(mobile)
        // Remembering the code issued before the click means the wait below ends only on a fresh
        // code, not on one left over from an earlier login of the same number.
        val before = server.lastCode(mobile)
        login.findViewById<android.view.View>(R.id.tv_get_code).performClick()
        waitUntil { server.lastCode(mobile).let { it != null && it != before } }
        login.findViewById<EditText>(R.id.et_code).setText(server.lastCode(mobile))
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        // Reading the started intent consumes it, so each login's destination is read exactly
        // once.
        return nextStarted(login).component!!.className
    }

    @Test
    fun confirmedUserLogsInToMain() {
        assertEquals(MainActivity::class.java.name, loginAs("13800000001"))
        val user = BaseApplication.baseApp.userInfo as UserInfo
        assertEquals("13800000001", user.phone)
        assertTrue(BaseApplication.baseApp.token.isNotEmpty())
        // The token in memory must equal the one cached under TOKEN_KEY. That disk copy is what
        // storedUserSkipsTheForm restores from.
        assertEquals(BaseApplication.baseApp.token, CacheDiskStaticUtils.getString(BaseConstants.TOKEN_KEY))
        // the login reply's token and user data stay out of the log
        assertFalse(ShadowLog.getLogs().any { it.msg.contains(BaseApplication.baseApp.token) })
    }

    @Test
    fun unconfirmedUserLogsInToConfirm() {
        assertEquals(ConfirmUserInfoActivity::class.java.name, loginAs("13800000002"))
    }

    @Test
    fun storedUserSkipsTheForm() {
        assertEquals(MainActivity::class.java.name, loginAs("13800000001"))
        // a new start restores the stored user and token from disk
        val app = RuntimeEnvironment.getApplication() as App
        // With the user and token cleared in memory, onCreate can only get them back from the disk
        // cache, so the phone read back below proves the restore.
        app.userInfo = null
        app.token = ""
        app.onCreate()
        assertEquals("13800000001", app.myUserInfo.phone)
        val login = launch(LoginActivity::class.java).get()
        // A restored session sends LoginActivity straight on to MainActivity and closes it.
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginFormChecks() {
        val login = launch(LoginActivity::class.java).get()
        val phone = login.findViewById<EditText>(R.id.et_phone)
        val getCode = login.findViewById<android.view.View>(R.id.tv_get_code)
        getCode.performClick()
        assertEquals("手机号不能为空", latestToast())
        phone.setText("12345")
        // Keeps the same 850 ms gap that pick keeps before the code button is clicked a second
        // time.
        Thread.sleep(850)
        getCode.performClick()
        assertEquals("请输入正确的手机号", latestToast())
        // No code was issued for the malformed number, so the check stopped the request before it
        // reached the server.
        assertNull(server.lastCode("12345"))
        phone.setText("13800000001")
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        assertEquals("验证码不能为空", latestToast())
        // A missing code keeps the user on the form.
        assertFalse(login.isFinishing)
    }
}
