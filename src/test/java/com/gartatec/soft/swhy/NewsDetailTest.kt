/*
 * Opens NewsDetailActivity on the test server's articles and checks the web page, its JavaScript
 * bridge, like, collect, share, and the article flags that hide buttons. article() passes the id,
 * the title, type 1 and a page URL whose t={0} placeholder is expected to carry the login token.
 * detail() reads the article's state back from the API, so each toggle is verified on the server
 * as well as in the icons. webView() searches the view tree depth first for the first WebView.
 * icon() returns the resource id an ImageView's drawable was created from.
 */
package com.gartatec.soft.swhy

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

/** J14 article/web page, J15 like and collect, J16 share for points; and the article's flags. */
class NewsDetailTest : AppTestBase() {

    private fun article(id: String, title: String = "标题") = launch(NewsDetailActivity::class.java,
        Intent(App.app, NewsDetailActivity::class.java).putExtra(NewsDetailActivity.KEY_ID, id)
            .putExtra(NewsDetailActivity.KEY_TITLE, title).putExtra(NewsDetailActivity.KEY_TYPE, 1)
            .putExtra(NewsDetailActivity.KEY_URL, server.baseUrl().replace("rest/", "pages/article/$id?t={0}"))).get()

    private fun webView(v: View): WebView? = v as? WebView
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    private fun detail(id: String) = runBlocking { HttpRepository.apiService.getNewsDetailAsync(id) }.data!!

    private fun icon(v: ImageView) = shadowOf(v.drawable).createdFromResId

    @Test
    fun pageGetsTokenSetsTitleAndCloses() {
        val token = signIn().let { App.app.token }
        val page = article("a110-2", "工会要闻第2期：职工之家建设新进展")
        val title = page.findViewById<TextView>(R.id.title_tv)
        // The long title is shortened in the title bar and ends in two dots.
        assertEquals("工会要闻第2期：..", title.text.toString())
        val web = webView(page.findViewById(R.id.fl_container))!!
        // The loaded URL has {0} replaced by the token taken from App.app after sign-in.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/pages/article/a110-2?t=$token"))
        val bridge = shadowOf(web).getJavascriptInterface("swhyObject") as NewsDetailActivity.H5Interface
        var read: String? = null
        // The bridge is called from a background thread, as page JavaScript would call it.
        thread { bridge.setTitle("页面标题"); read = bridge.getLoginToken() }
        assertEquals("工会要闻第2期：..", title.text.toString()) // the title waits for the UI thread
        waitUntil { read != null }
        // After the thread has run, the token was returned and the title has changed to the page's
        // own.
        assertEquals(token to "页面标题", read to title.text.toString())
        // a page of another site that the article leads to gets no token
        web.loadUrl("https://other.example/page")
        assertEquals("", bridge.getLoginToken())
        // without the storage permission the page's file input is answered with nothing
        var answered = false
        // The callback records whether the chooser was answered with null.
        shadowOf(web).webChromeClient.onShowFileChooser(web, { answered = it == null }, null)
        // Denies the permission through the fragment that requested it, with -1 as the result for
        // the one permission.
        page.supportFragmentManager.findFragmentByTag("PermissionsRequestFragment")!!
            .onRequestPermissionsResult(0x61, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(-1))
        assertTrue(answered)
        // the page's file input opens the gallery; the picked file goes back to the page
        shadowOf(App.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var picked: Array<Uri>? = null
        // pick answers the chooser that the block opens with a file named pick.png. The file's Uri
        // must be the only one passed back to the page.
        val file = pick(page, "pick.png") { shadowOf(web).webChromeClient.onShowFileChooser(web, { picked = it }, null) }
        assertEquals(Uri.fromFile(file), picked!!.single())
        // finishPage on the bridge must finish the activity.
        bridge.finishPage()
        assertTrue(page.isFinishing)
    }

    @Test
    fun likeAndCollectToggle() {
        signIn()
        val page = article("a120-1")
        val zan = page.findViewById<ImageView>(R.id.news_zan_iv)
        val collect = page.findViewById<ImageView>(R.id.new_collect_iv)
        // Waiting for the unliked icon shows the article's state has loaded before the first tap.
        waitUntil { icon(zan) == R.mipmap.news_icon_like_nor }
        zan.performClick()
        waitUntil { latestToast() == "点赞成功" }
        assertEquals(R.mipmap.news_icon_like_sel, icon(zan))
        // The server state is read back after each toggle, not just the icon.
        assertTrue(detail("a120-1").isAlreadyLike)
        collect.performClick()
        waitUntil { latestToast() == "收藏成功" }
        assertEquals(R.mipmap.news_icon_collection_sel, icon(collect))
        assertTrue(detail("a120-1").isAlreadyCollect)
        // 850 ms passes before like is tapped a second time, the same pause HomeFeedTest makes
        // between clicks.
        Thread.sleep(850)
        zan.performClick()
        waitUntil { latestToast() == "已取消点赞" }
        assertEquals(R.mipmap.news_icon_like_nor, icon(zan))
        assertEquals(false, detail("a120-1").isAlreadyLike)
    }

    @Test
    fun shareEarnsPoints() {
        signIn()
        // Read before the page opens, so the check is a gain of two points.
        val before = server.points("13800000001")
        val page = article("a110-3")
        val share = page.findViewById<ImageView>(R.id.title_iv_right)
        waitUntil { share.drawable != null }
        share.performClick()
        // Picks the session entry in the latest dialog by the app's own string.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, page.getString(R.string.share_session))
        waitUntil { server.points("13800000001") == before + 2 }
        // The share must also have recorded at least one WeChat launch.
        assertTrue(wxLaunches().isNotEmpty())
    }

    @Test
    fun articleFlagsHideButtons() {
        signIn()
        val noShare = article("a130-4")
        // Article a130-4 ends with its share icon gone.
        waitUntil { noShare.findViewById<View>(R.id.title_iv_right).visibility == View.GONE }
        val noLike = article("a340-1")
        // Article a340-1 is loaded once its share icon has a drawable. Like is then hidden while
        // collect stays visible.
        waitUntil { noLike.findViewById<ImageView>(R.id.title_iv_right).drawable != null }
        assertEquals(View.GONE, noLike.findViewById<View>(R.id.news_zan_iv).visibility)
        assertEquals(View.VISIBLE, noLike.findViewById<View>(R.id.new_collect_iv).visibility)
        // a page without an article id (a message link) has no like/collect bar
        val link = launch(NewsDetailActivity::class.java, Intent(App.app, NewsDetailActivity::class.java)
            .putExtra(NewsDetailActivity.KEY_URL, server.baseUrl().replace("rest/", "pages/rules"))).get()
        // The page is opened with only KEY_URL and no id, and the whole status layout is gone.
        assertEquals(View.GONE, link.findViewById<View>(R.id.news_status_layout).visibility)
    }
}
