/*
 * Seeds BaseApplication with a stale user named "old" plus a login token for the same phone, and
 * launches MainActivity without signIn. The test asserts that every entry of main.titles is
 * visible. It then waits for the stored user's name to move off the stale value before checking
 * the refreshed one.
 */
package com.gartatec.soft.swhy

import com.custom.baselib.BaseApplication
import com.gartatec.soft.swhy.module.login.UserInfo
import com.gartatec.soft.swhy.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J8: MainActivity shows its five tabs and quietly refreshes the stored user from user/refresh. */
class MainTabsTest : AppTestBase() {

    @Test
    fun fiveTabsAndQuietRefresh() {
        val app = BaseApplication.baseApp
        val stale = UserInfo()
        stale.phone = "13800000001"
        stale.name = "old"
        app.updateUserInfo(stale)
        app.token = server.loginToken("13800000001")
        val main = launch(MainActivity::class.java).get()
        val texts = visibleTexts(main)
        for (title in main.titles) assertTrue(title, texts.contains(title))
        waitUntil { (app.userInfo as UserInfo).name != "old" }
        assertEquals("张三", (app.userInfo as UserInfo).name)
    }
}
