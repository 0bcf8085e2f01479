/*
 * Covers the walking feature against the test server: the enrolment gate, the walking home
 * screen's counters, popup and rules link, and the paged points, step-history and ranking lists. A
 * list is opened by launching HomeActivity, clicking its link and following the started intent.
 * Its rows are counted from the BaseQuickAdapter's data list, which holds only items, without the
 * header or load-more footer. Network-backed views are awaited with waitUntil, while looper-driven
 * changes are advanced with idleFor.
 */
package com.gartatec.soft.swhy

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gartatec.soft.swhy.module.jbz.HbActivity
import com.gartatec.soft.swhy.module.jbz.HistoryStepNumberActivity
import com.gartatec.soft.swhy.module.jbz.HomeActivity
import com.gartatec.soft.swhy.module.jbz.IntegralListActivity
import com.gartatec.soft.swhy.module.jbz.RankActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gelitenight.waveview.library.WaveView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate
import java.util.Collections.indexOfSubList

/** J20 walking gate, J21 walking home, J22 points ledger, J23 step history, J24 rankings. */
class WalkingTest : AppTestBase() {

    private fun <T : Activity> openFromWalkingHome(link: Int): T {
        val home = launch(HomeActivity::class.java).get()
        home.findViewById<View>(link).performClick()
        return follow<T>(nextStarted(home)).get()
    }

    private fun rows(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data

    @Test
    fun gateRechecksEnrolment() {
        signIn("13800000003")
        val hb = launch(HbActivity::class.java).get()
        val start = hb.findViewById<View>(R.id.btn_start)
        // a check that fails takes the loading dialog down and says so
        offline {
            start.performClick()
            waitUntil { latestToast() == "网络有了点问题，请稍后重试" }
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Thread.sleep lets wall time pass between clicks. It does not move the paused main
        // looper's clock.
        Thread.sleep(850)
        start.performClick()
        // While the server has no enrolment flag for this user, the click goes out through
        // wxLaunches and the gate stays open.
        waitUntil { wxLaunches().isNotEmpty() }
        assertFalse(hb.isFinishing)
        // Once the server flags the user with "1", the next check opens HomeActivity and closes
        // the gate. It also stores the flag in the signed-in user's info.
        server.setUserFlags("13800000003", "1", null)
        Thread.sleep(850)
        start.performClick()
        assertEquals(HomeActivity::class.java.name, nextStarted(hb).component!!.className)
        assertTrue(hb.isFinishing)
        assertEquals("1", App.app.myUserInfo.appsFlg)
    }

    @Test
    fun walkingHomeShowsTodayPopupAndRules() {
        signIn()
        server.setTodaySteps("13800000001", 4500)
        val home = launch(HomeActivity::class.java).get()
        waitUntil { home.findViewById<TextView>(R.id.tv_jbz_count).text.toString() == "4500步" }
        assertEquals("${server.points("13800000001")}积分", home.findViewById<TextView>(R.id.tv_jf_count).text.toString())
        // Two seconds of looper time let posted and animated work reach its end before the wave
        // level is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0.75f, home.findViewById<WaveView>(R.id.wave_view).waterLevelRatio, 0.01f)
        // the activity popup (dialog/getDialog isShow "1") leads to the mini-program's activity page
        waitUntil { home.actPop!!.isShowing }
        clickText(home.actPop!!.contentView, "去参加")
        assertFalse(home.actPop!!.isShowing)
        waitUntil { wxLaunches().isNotEmpty() }
        home.findViewById<View>(R.id.tv_jbz_role).performClick()
        val rules = nextStarted(home)
        // The rules URL is the server's base URL with its "/rest/" part replaced by
        // "/pages/rules".
        assertEquals(server.baseUrl().replace("/rest/", "/pages/rules"), rules.getStringExtra(NewsDetailActivity.KEY_URL))
        assertEquals("活动规则", rules.getStringExtra(NewsDetailActivity.KEY_TITLE))
    }

    @Test
    fun ledgerPagesThroughPoints() {
        signIn()
        val list = openFromWalkingHome<IntegralListActivity>(R.id.tv_look_history_integral)
        val rv = list.findViewById<RecyclerView>(R.id.base_rv)
        // The first page holds 10 entries, and the next page adds 2, giving 12.
        waitUntil { rows(rv).size == 10 }
        assertEquals(listOf("步数达标奖励（8000步）", "+10"), textsIn(rv).subList(1, 3))
        loadNextPage(rv)
        waitUntil { rows(rv).size == 12 }
        // Scrolling far down binds the last rows, so the oldest entry's texts can be found.
        rv.scrollBy(0, 100000)
        assertTrue(indexOfSubList(textsIn(rv), listOf("初始积分", "+500")) >= 0)
    }

    @Test
    fun stepHistoryPagesByDay() {
        signIn()
        val list = openFromWalkingHome<HistoryStepNumberActivity>(R.id.tv_history_step)
        val rv = list.findViewById<RecyclerView>(R.id.base_rv)
        // The first page holds ten days and the second adds four. The day 13 days back is among
        // the rows the second page loads.
        waitUntil { rows(rv).size == 10 }
        assertTrue(indexOfSubList(textsIn(rv), listOf(LocalDate.now().minusDays(1).toString(), "8000")) >= 0)
        loadNextPage(rv)
        waitUntil { rows(rv).size == 14 }
        rv.scrollBy(0, 100000)
        assertTrue(indexOfSubList(textsIn(rv), listOf(LocalDate.now().minusDays(13).toString(), "10200")) >= 0)
    }

    @Test
    fun personAndTeamRankings() {
        signIn()
        val rank = openFromWalkingHome<RankActivity>(R.id.tv_step_phb)
        // Fragment 0 holds the person ranking. Fragment 1 holds the team ranking, read once its
        // tab is clicked.
        val person = rank.supportFragmentManager.fragments[0].requireView()
        waitUntil { person.findViewById<TextView>(R.id.rank_person_name).text == "张三" }
        // 45500 steps in the last 7 days, 5 of them at 6000 or more: fifth of eleven walkers
        assertEquals(listOf("5", "张三", "L5", "71%"), listOf(R.id.tv_rank, R.id.rank_person_name, R.id.rank_person_level,
            R.id.rank_person_percent).map { person.findViewById<TextView>(it).text.toString() })
        assertEquals(10, rows(person.findViewById(R.id.base_rv)).size)
        clickText(rank.window.decorView, "团队排名")
        val team = rank.supportFragmentManager.fragments[1].requireView()
        waitUntil { team.findViewById<TextView>(R.id.tv_name).text == "信息技术部" }
        // The team range covers seven days: six days back through today.
        val week = "${LocalDate.now().minusDays(6)} 至 ${LocalDate.now()}"
        assertEquals(week, team.findViewById<TextView>(R.id.rank_team_rang_time).text.toString())
        // Only a count of 1 to 4 team rows is required.
        assertTrue(rows(team.findViewById(R.id.base_rv)).size in 1..4)
    }
}
