/*
 * Opens the home column tiles from MainActivity after signIn and checks each destination. The
 * union-news tabs load their own article lists, and the post-achievement tabs and sub-lists switch
 * while keeping their rows. A failed next page is retried, the service tiles start detail pages or
 * a list, and the coming-soon row opens WaitActivity. The live and survey tabs either load their
 * configured page with the token or show a not-started message. Helpers wait for the home feed,
 * follow started intents, and search a tab's view tree for its WebView.
 */
package com.gartatec.soft.swhy

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.custom.baselib.BaseApplication
import com.gartatec.soft.swhy.module.column_ghdt.GhdtActivity
import com.gartatec.soft.swhy.module.information.InformationListActivity
import com.gartatec.soft.swhy.module.information.InformationListFragment
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.module.post_achievement.PostAchievementActivity
import com.gartatec.soft.swhy.module.post_achievement.PostListFragment
import com.gartatec.soft.swhy.module.service.ServiceActivity
import com.gartatec.soft.swhy.module.survey.LiveFragment
import com.gartatec.soft.swhy.module.survey.SurveyFragment
import com.gartatec.soft.swhy.ui.activity.MainActivity
import com.gartatec.soft.swhy.ui.activity.WaitActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Depth-first search that returns the first WebView in child order, or null when the tree has
 * none.
 */
private fun webViewIn(v: View): WebView? = v as? WebView
    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

/** J45–J50: the home column tiles (union news, post achievement, service station), coming soon, live and survey tabs. */
class ColumnsTest : AppTestBase() {

    /**
     * The server's origin, the base URL without its /rest/ suffix, used to build page URLs the
     * tests compare against.
     */
    private val host get() = server.baseUrl().removeSuffix("/rest/")

    /** MainActivity after signIn, once its home feed has landed. */
    private fun launchMain(): MainActivity {
        signIn()
        val main = launch(MainActivity::class.java).get()
        // Waits on the home list's adapter data, not on its views, so the feed has arrived before
        // any tile is tapped.
        waitUntil { (main.findViewById<RecyclerView>(R.id.main_rv).adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        return main
    }

    /** Taps home column tile [id] and follows to the screen it opens. */
    private fun <T : Activity> openColumn(id: Int): T {
        val main = launchMain()
        main.findViewById<View>(id).performClick()
        return follow<T>(nextStarted(main)).get()
    }

    /**
     * Needs the row to be laid out. A position off screen has no view holder, and the !! throws.
     */
    private fun tapRow(rv: RecyclerView, position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun unionNewsThreeTabsOfArticles() {
        val ghdt = openColumn<GhdtActivity>(R.id.column1)
        assertTrue(visibleTexts(ghdt).containsAll(listOf("工会要闻", "基层风采", "主题活动")))
        val tabs = ghdt.supportFragmentManager.fragments.filterIsInstance<InformationListFragment>()
        val firsts = listOf("工会要闻第1期：职工之家建设新进展", "基层风采：第1分会开展读书月活动", "健步走活动火热进行中")
        // Each tab is shown in turn and must load its own first article. The index i ties together
        // the tab title, its fragment and its expected first row.
        for (i in 0..2) {
            clickText(ghdt.window.decorView, listOf("工会要闻", "基层风采", "主题活动")[i])
            waitUntil { textsIn(tabs[i].requireView()).contains(firsts[i]) }
        }
        // The first tab's view must not contain the second tab's article, so each tab keeps its
        // own list.
        assertFalse(textsIn(tabs[0].requireView()).contains(firsts[1]))
    }

    @Test
    fun postAchievementTabsAndSubLists() {
        val post = openColumn<PostAchievementActivity>(R.id.column3)
        assertTrue(visibleTexts(post).containsAll(listOf("岗位建功", "先进风采", "劳动竞赛", "技能提升")))
        waitUntil { visibleTexts(post).contains("先进个人风采（1）") }
        clickText(post.window.decorView, "劳动竞赛")
        waitUntil { visibleTexts(post).contains("劳动竞赛第1赛段成绩公布") }
        clickText(post.window.decorView, "技能提升")
        waitUntil { visibleTexts(post).contains("技能提升培训第1讲") }
        val models = post.supportFragmentManager.fragments.filterIsInstance<PostListFragment>().single().requireView()
        // Before the second sub-menu is chosen, its rows are absent.
        assertFalse(textsIn(models).contains("先进集体风采（1）"))
        models.findViewById<View>(R.id.menu2_tv).performClick()
        waitUntil { textsIn(models).contains("先进集体风采（2）") }
        assertFalse(textsIn(models).contains("先进个人风采（1）"))
        models.findViewById<View>(R.id.menu1_tv).performClick() // back to the first sub-list: its rows are kept
        assertTrue(textsIn(models).contains("先进个人风采（1）"))
        // a next page that fails to load is asked for again, not skipped
        val first = models.findViewById<RecyclerView>(R.id.base_rv1)
        val layout = first.parent as SmartRefreshLayout
        // Pointed at a closed port, the next-page request fails and the refresh layout falls back
        // to None. The retry, back online, must bring the list to 12 rows, so the failed page was
        // not counted as loaded.
        offline {
            loadNextPage(first)
            waitUntil { layout.state == RefreshState.None }
        }
        loadNextPage(first)
        waitUntil { first.adapter!!.itemCount == 12 }
    }

    @Test
    fun serviceStationTiles() {
        val service = openColumn<ServiceActivity>(R.id.column2)
        assertTrue(visibleTexts(service).contains("服务驿站"))
        val rv = service.findViewById<RecyclerView>(R.id.service_rv)
        // childCount counts the laid-out rows: here, the five service tiles.
        waitUntil { rv.childCount == 5 }
        tapRow(rv, 0)
        nextStarted(service).let {
            assertEquals(NewsDetailActivity::class.java.name, it.component!!.className)
            assertEquals("福利指南", it.getStringExtra(NewsDetailActivity.KEY_TITLE))
            assertTrue(it.getStringExtra(NewsDetailActivity.KEY_URL)!!.contains("articleId="))
        }
        tapRow(rv, 1)
        // signIn signs the same number in again and returns its user, whose uid the detail link
        // must end with.
        assertTrue(nextStarted(service).getStringExtra(NewsDetailActivity.KEY_URL)!!.endsWith("identifier=" + signIn().uid))
        tapRow(rv, 2)
        assertEquals("文化服务", nextStarted(service).getStringExtra(NewsDetailActivity.KEY_TITLE))
        tapRow(rv, 4)
        // Idling before the check gives a delayed start the chance to be recorded, so the null
        // really means the fifth tile starts nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(service).nextStartedActivity)
        tapRow(rv, 3)
        val life = follow<InformationListActivity>(nextStarted(service)).get()
        waitUntil { visibleTexts(life).containsAll(listOf("生活服务", "生活服务：职工福利指南（1）", "生活服务：职工福利指南（2）")) }
    }

    @Test
    fun comingSoonPage() {
        signIn()
        val ghdt = launch(GhdtActivity::class.java).get()
        // The third InformationListFragment is the tab the theme-activity title selects.
        val themes = ghdt.supportFragmentManager.fragments.filterIsInstance<InformationListFragment>()[2].requireView()
        clickText(ghdt.window.decorView, "主题活动")
        waitUntil { textsIn(themes).contains("新栏目敬请期待") }
        val rv = themes.findViewById<RecyclerView>(R.id.base_rv)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { textsIn(it).contains("新栏目敬请期待") }.performClick()
        val wait = follow<WaitActivity>(nextStarted(ghdt)).get()
        assertEquals(2, visibleTexts(wait).count { it == "敬请期待" })
        wait.findViewById<View>(R.id.title_iv_back).performClick()
        assertTrue(wait.isFinishing)
    }

    /** Taps the bottom tab [title] of [main] and returns the view of its fragment. */
    private inline fun <reified F : Fragment> tab(main: MainActivity, title: String): View {
        clickText(main.window.decorView, title)
        // single() fails if the tab's fragment is missing or present twice.
        return main.supportFragmentManager.fragments.filterIsInstance<F>().single().requireView()
    }

    /** The web tab loaded its page with the token in place of {0} and handed the JavaScript object on. */
    private fun assertLoaded(tab: View, url: String) {
        val web = webViewIn(tab)!!
        // The page URL comes from the server, so the test waits until the WebView has been asked
        // to load something.
        waitUntil { shadowOf(web).lastLoadedUrl != null }
        val token = BaseApplication.baseApp.token
        // {0} in the configured URL must be replaced by the current token. For example,
        // .../pages/live?token={0} becomes .../pages/live?token=<token>.
        assertEquals(url.replace("{0}", token), shadowOf(web).lastLoadedUrl)
        val js = shadowOf(web).getJavascriptInterface("swhyObject")
        // The bridge method is looked up by name and made accessible, then called as the page's
        // script would call it.
        val getToken = js.javaClass.getMethod("getLoginToken").apply { isAccessible = true }
        assertEquals(token, getToken.invoke(js))
        web.loadUrl("https://other.example/page") // another site the page leads to gets no token
        assertEquals("", getToken.invoke(js))
        // The waiting panel is gone once a page is loaded.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.wait_cl).visibility)
    }

    private fun assertNotStarted(tab: View, text: String) {
        waitUntil { textsIn(tab).contains(text) }
        // In the not-started branch, the message shows and the WebView has never been asked to
        // load anything.
        assertNull(shadowOf(webViewIn(tab)!!).lastLoadedUrl)
    }

    /** J48, and the survey tab's "not started" branch. */
    @Test
    fun liveTabLoadsPageWithToken() {
        // Each test gives one tab a page and the other none, so one launch covers both branches.
        server.setLiveUrl("$host/pages/live?token={0}")
        server.setSurveyUrl("")
        val main = launchMain()
        assertLoaded(tab<LiveFragment>(main, "直播"), "$host/pages/live?token={0}")
        assertNotStarted(tab<SurveyFragment>(main, "调研"), "调研活动未开始")
    }

    /** J49, and the live tab's "not started" branch. */
    @Test
    fun surveyTabLoadsPageWithToken() {
        server.setLiveUrl("")
        server.setSurveyUrl("$host/pages/survey?t={0}&from=app")
        val main = launchMain()
        assertLoaded(tab<SurveyFragment>(main, "调研"), "$host/pages/survey?t={0}&from=app")
        assertNotStarted(tab<LiveFragment>(main, "直播"), "直播未开始")
    }
}
