/*
 * Covers InformationListActivity lists, the activities their jump markers start, BeltActivity and
 * MsgListActivity, all signed in against the test server. column() opens a list from its title and
 * code extras, and rows() reads the adapter's data. That lets the waits count loaded rows before
 * and after loadNextPage, not just the rows that are laid out. The tests check paging sizes,
 * per-row read colouring, the target of each marker, the belt page with and without columns, and
 * message paging and links.
 */
package com.gartatec.soft.swhy

import android.content.Intent
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gartatec.soft.swhy.module.home_activity.BeltActivity
import com.gartatec.soft.swhy.module.home_activity.BeltActivityModel
import com.gartatec.soft.swhy.module.information.InformationListActivity
import com.gartatec.soft.swhy.module.jbz.HomeActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.module.user_msg.MsgListActivity
import com.gartatec.soft.swhy.ui.activity.WaitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** J13 information lists and their jump markers, J17 belt activity page, J18 messages. */
@Config(qualifiers = "w360dp-h3000dp")
class InformationTest : AppTestBase() {

    /**
     * Counts the adapter's data, so rows that are not laid out still count toward the waits below.
     */
    private fun rows(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data

    /**
     * search_content is passed as an empty string rather than left out of the intent.
     */
    private fun column(title: String, code: String) = launch(InformationListActivity::class.java,
        Intent(App.app, InformationListActivity::class.java).putExtra("title", title).putExtra("code", code)
            .putExtra("search_content", "")).get()

    @Test
    fun columnListPagesThrough() {
        signIn()
        val rv = column("工会要闻", "110").findViewById<RecyclerView>(R.id.base_rv)
        waitUntil { rows(rv).size == 10 }
        loadNextPage(rv)
        // Ten rows on the first page and two more after loadNextPage, twelve in all for code 110.
        waitUntil { rows(rv).size == 12 }
        assertTrue(textsIn(rv).contains("工会要闻第1期：职工之家建设新进展"))
        // an article read greys its own row only: a110-10 read leaves a110-1 unread
        clickText(rv, "工会要闻第10期：职工之家建设新进展")
        // Rebinding makes every laid-out row read its state again. Without it, the colours below
        // would still be those from before the click.
        rv.adapter!!.notifyDataSetChanged()
        // Lays the rows out again after the rebind. The result is unused.
        textsIn(rv)
        // Finds the laid-out row whose title names issue i and returns that title's current
        // colour.
        fun colour(i: Int) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.information_title) }
            .first { it.text == "工会要闻第${i}期：职工之家建设新进展" }.currentTextColor
        // The clicked issue 10 is expected in #999999 and the unclicked issue 1 in #333333, paired
        // so that both are checked in one assertion.
        assertEquals(Color.parseColor("#999999") to Color.parseColor("#333333"), colour(10) to colour(1))
    }

    @Test
    fun jumpMarkersOpenTheirPages() {
        signIn()
        val list = column("主题活动", "130")
        val rv = list.findViewById<RecyclerView>(R.id.base_rv)
        // Code 130 yields four rows.
        waitUntil { rows(rv).size == 4 }
        textsIn(rv)
        // Each title is clicked in turn and the intent it starts is collected, so the list order
        // matches the expected classes below.
        val opened = listOf("健步走活动火热进行中", "新栏目敬请期待", "主题活动：职工运动会报名开始").map {
            clickText(rv, it)
            nextStarted(list)
        }
        assertEquals(listOf(HomeActivity::class.java.name, WaitActivity::class.java.name, NewsDetailActivity::class.java.name),
            opened.map { it.component!!.className })
        // The plain article row passes its own id as KEY_ID.
        assertEquals("a130-4", opened[2].getStringExtra(NewsDetailActivity.KEY_ID))
        // jump:SAHD fetches the belt activity first (J17)
        clickText(rv, "三八节主题活动专区")
        // The started intent is followed into a running BeltActivity so that its header views can
        // be read.
        val belt = follow<BeltActivity>(nextStarted(list)).get()
        assertEquals(listOf("三八节主题活动专区", "三八节主题活动", "关爱女职工，健康讲座与亲子活动同步开展。"),
            listOf(R.id.belt_act_top_title, R.id.belt_act_title, R.id.belt_act_expand_tv).map { belt.findViewById<TextView>(it).text.toString() })
        // One indicator tab is expected per column, and the list under them then loads two rows.
        assertEquals(listOf("健康讲座", "亲子活动"), textsIn(belt.findViewById(R.id.belt_act_indicator)))
        val tab = belt.findViewById<RecyclerView>(R.id.base_rv)
        waitUntil { rows(tab).size == 2 }
        assertTrue(textsIn(tab).contains("健康讲座：女性健康第1讲"))
        // an activity without columns shows its header and no tabs
        BeltActivity.start(list, "无栏目活动", BeltActivityModel().apply { title = "无栏目活动" })
        val empty = follow<BeltActivity>(nextStarted(list)).get()
        // Lays out the whole window. The result is unused, and only the title is asserted
        // afterwards.
        textsIn(empty.window.decorView)
        assertEquals("无栏目活动", empty.findViewById<TextView>(R.id.belt_act_title).text.toString())
    }

    @Test
    fun messagesPageAndOpenLinks() {
        signIn()
        val msgs = launch(MsgListActivity::class.java).get()
        val rv = msgs.findViewById<RecyclerView>(R.id.base_rv)
        waitUntil { rows(rv).size == 10 }
        loadNextPage(rv)
        // Ten rows, then thirteen after paging. distinct() returning 13 shows that the second page
        // repeats no row of the first.
        waitUntil { rows(rv).size == 13 }
        assertEquals(13, rows(rv).distinct().size)
        clickText(rv, "健步走挑战赛开始啦")
        val page = nextStarted(msgs)
        assertEquals(NewsDetailActivity::class.java.name, page.component!!.className)
        // The message's link becomes NewsDetailActivity's KEY_URL, built from baseUrl with rest/
        // replaced by the page path.
        assertEquals(server.baseUrl().replace("rest/", "pages/rules"), page.getStringExtra(NewsDetailActivity.KEY_URL))
        clickText(rv, "您的兑换已发货")
        // This message starts no activity, so there is no next started intent.
        assertEquals(null, org.robolectric.Shadows.shadowOf(msgs).nextStartedActivity)
    }
}
