/*
 * Opens the 我的 tab of MainActivity and follows its links to orders, collections, settings and
 * points, signed in against the test server. myTab() waits until the name field holds text, which
 * shows the user data has bound. openFromMy() clicks a link beside my_jf_view and follows the
 * started intent into the expected activity. The tests check paging counts, the first order row,
 * the collected article's id, and that clearing the cache deletes files and resets the size to 0K.
 */
package com.gartatec.soft.swhy

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gartatec.soft.swhy.module.integral_sign.IntegralSignActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.module.user_collect.CollectListActivity
import com.gartatec.soft.swhy.module.user_my.SettingActivity
import com.gartatec.soft.swhy.module.user_order.OrderListActivity
import com.gartatec.soft.swhy.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** J32 My tab and its links: J29 orders, J30 collections, J31 settings. */
class MyTabTest : AppTestBase() {

    private fun rows(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data

    private fun myTab(): MainActivity {
        val main = launch(MainActivity::class.java).get()
        clickText(main.findViewById(R.id.main_indicator), "我的")
        // my_name may not exist until the tab's view is built, hence the null-safe chain.
        waitUntil { main.findViewById<TextView>(R.id.my_name)?.text?.isNotEmpty() == true }
        return main
    }

    private fun <T : Activity> openFromMy(link: String): T {
        val main = myTab()
        // Links are searched in my_jf_view's parent, so a link placed outside that container would
        // not be found.
        clickText(main.findViewById<android.view.View>(R.id.my_jf_view).parent as android.view.View, link)
        return follow<T>(nextStarted(main)).get()
    }

    @Test
    fun myTabShowsUserAndOpensPoints() {
        signIn()
        val main = myTab()
        assertEquals("张三", main.findViewById<TextView>(R.id.my_name).text.toString())
        assertEquals("示例集团 | 信息技术部", main.findViewById<TextView>(R.id.my_dept_name).text.toString())
        clickText(main.findViewById(R.id.my_jf_view), "我的积分")
        assertEquals(IntegralSignActivity::class.java.name, nextStarted(main).component!!.className)
    }

    @Test
    fun ordersPageThrough() {
        signIn()
        val rv = openFromMy<OrderListActivity>("我的订单").findViewById<RecyclerView>(R.id.base_rv)
        waitUntil { rows(rv).size == 10 }
        // The first four texts in the list are the first order row's fields, in layout order.
        assertEquals(listOf("抽奖", "抽奖奖品1", "积分抽奖获得", "5积分"), textsIn(rv).take(4))
        loadNextPage(rv)
        // Ten rows, then eleven after paging.
        waitUntil { rows(rv).size == 11 }
    }

    @Test
    fun collectionsOpenTheArticle() {
        signIn()
        val list = openFromMy<CollectListActivity>("我的收藏")
        val rv = list.findViewById<RecyclerView>(R.id.base_rv)
        waitUntil { rows(rv).size == 10 }
        textsIn(rv)
        clickText(rv, "工会要闻第11期：职工之家建设新进展")
        val article = nextStarted(list)
        assertEquals(NewsDetailActivity::class.java.name, article.component!!.className)
        // The clicked collection row opens article a110-11.
        assertEquals("a110-11", article.getStringExtra(NewsDetailActivity.KEY_ID))
        loadNextPage(rv)
        waitUntil { rows(rv).size == 11 }
    }

    @Test
    fun settingsShowAndClearCache() {
        signIn()
        // Writes a 5 KB file in a subfolder of cacheDir, so the reported size has to include it.
        val junk = File(App.app.cacheDir, "junk/img.bin")
        junk.parentFile!!.mkdirs()
        junk.writeBytes(ByteArray(5 * 1024))
        val settings = openFromMy<SettingActivity>("设置")
        val size = settings.findViewById<TextView>(R.id.setting_cache)
        waitUntil { size.text.isNotEmpty() }
        // The size text is a whole number with a K suffix, and it must count at least the 5 KB
        // written.
        assertTrue(size.text.toString(), size.text.toString().removeSuffix("K").toInt() >= 5)
        clickText(settings.window.decorView, "清除缓存")
        // Clearing is checked three ways: 0K is shown, the success toast appears, and the file is
        // gone.
        waitUntil { size.text == "0K" }
        assertEquals("清除成功", latestToast())
        assertFalse(junk.exists())
    }
}
