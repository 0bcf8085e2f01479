/*
 * Drives the points sign-in screen end to end against the test server. Each test signs in a phone
 * number and opens the screen either from the home points icon or directly, then checks that UI
 * text, toasts and the server's balance agree. tapPointsOnHome returns the home activity, not the
 * started one, so a caller can follow what it started or assert that nothing was started. Balances
 * are read before an action and compared after it, so every expectation is relative to what the
 * account held at the start.
 */
package com.gartatec.soft.swhy

import android.view.View
import android.widget.TextView
import com.gartatec.soft.swhy.module.integral_sign.IntegralSignActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J19 sign-in and points: from home, once a day, and the 210 answer that sends a non-walker to the WeChat mini-program. */
class PointsTest : AppTestBase() {

    private fun tapPointsOnHome(): MainActivity {
        val main = launch(MainActivity::class.java).get()
        main.findViewById<View>(R.id.main_integral_iv).performClick()
        return main
    }

    @Test
    fun signInFromHomeAddsPoints() {
        signIn()
        val before = server.points("13800000001")
        val main = tapPointsOnHome()
        val sign = follow<IntegralSignActivity>(nextStarted(main)).get()
        val count = sign.findViewById<TextView>(R.id.integral_sign_count)
        val btn = sign.findViewById<TextView>(R.id.integral_sign_sign)
        waitUntil { count.text == "目前有${before}积分" && btn.isEnabled }
        btn.performClick()
        // One sign-in adds exactly 5 points: with 120 before, the label must change from 目前有120积分
        // to 目前有125积分 and the button text to 已签到.
        waitUntil { btn.text == "已签到" && count.text == "目前有${before + 5}积分" }
        assertEquals("签到成功，获得5积分", latestToast())
        assertFalse(btn.isEnabled)
        assertEquals(before + 5, server.points("13800000001"))
        // Checks the newest record row by its flattened texts: position 0 holds the title and
        // position 2 the amount.
        waitUntil { textsIn(sign.findViewById(R.id.base_rv)).let { it[0] == "每日签到" && it[2] == "+5" } }
        clickText(sign.window.decorView, "积分规则")
        assertEquals("积分规则", nextStarted(sign).getStringExtra(NewsDetailActivity.KEY_TITLE))
        // a refresh that fails says so and ends
        val refresh = sign.findViewById<SmartRefreshLayout>(R.id.base_refresh_layout)
        // Asserting Refreshing first shows the pull really started a load; the wait then requires
        // the failed load to end the spinner rather than leave it running.
        offline {
            pullToRefresh(refresh)
            assertEquals(RefreshState.Refreshing, refresh.state)
            waitUntil { refresh.state == RefreshState.None }
        }
        assertEquals("网络有了点问题，请稍后重试", latestToast())
    }

    @Test
    fun signInTwiceADayIsRefused() {
        signIn("13900000001")
        // The first sign-in calls sign() directly instead of tapping the button, only to put the
        // account into the signed-today state.
        launch(IntegralSignActivity::class.java).get().sign()
        waitUntil { latestToast() == "签到成功，获得5积分" }
        val before = server.points("13900000001")
        // A fresh launch must read the signed state back, so the button arrives already showing
        // 已签到 and disabled.
        val again = launch(IntegralSignActivity::class.java).get()
        val btn = again.findViewById<TextView>(R.id.integral_sign_sign)
        waitUntil { btn.text == "已签到" }
        assertFalse(btn.isEnabled)
        // Calling sign() goes around the disabled button, so the refusal and the unchanged balance
        // come from the server's own once-a-day rule.
        again.sign()
        waitUntil { latestToast() == "今日已签到，请明天再来" }
        assertEquals(before, server.points("13900000001"))
    }

    @Test
    fun nonWalkerIsSentToMiniProgram() {
        signIn("13800000003")
        val main = tapPointsOnHome()
        // This account has not enrolled in walking, so tapping points shows a dialog; confirming
        // it must launch the mini-program and start no in-app activity.
        clickText(waitDialog("您还未开通健步走，请先通过微信小程序开通"), "确定")
        waitUntil { wxLaunches().isNotEmpty() }
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
