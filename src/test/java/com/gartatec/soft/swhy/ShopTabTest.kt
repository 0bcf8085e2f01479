/*
 * Hosts ShoppingFragment directly in a plain FragmentActivity and checks the goods list, its
 * paging, the exchange link and the lottery link. texts collects the text of every TextView in a
 * subtree, depth first, and is used on both list rows and the latest dialog's window. Halfway
 * through, the signed-in user is switched, so the same fragment is then used by a user without an
 * address.
 */
package com.gartatec.soft.swhy

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.module.shopping.ShopExchangeActivity
import com.gartatec.soft.swhy.module.shopping.ShoppingFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** J61: ShoppingFragment as a page (MainActivity's tab 3), hosted directly: goods list with paging, exchange and lottery. */
class ShopTabTest : AppTestBase() {

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun goodsListPagesOpensExchangeAndLottery() {
        signIn()
        // The theme is set on the activity before setup, so the fragment inflates with the app's
        // styles.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val frag = ShoppingFragment()
        // commitNow attaches the fragment synchronously, so requireView below already has a view.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        val rv = frag.requireView().findViewById<RecyclerView>(R.id.shopping_rv)
        // The first page holds 10 goods, and a laid-out child is also awaited because
        // getChildAt(0) below needs one.
        waitUntil { rv.adapter!!.itemCount == 10 && rv.childCount > 0 }
        assertTrue(texts(rv.getChildAt(0)).containsAll(listOf("保温杯", "100积分", "兑换详情")))
        frag.onLoadMore(frag.requireView().findViewById<SmartRefreshLayout>(R.id.shopping_refresh))
        // Load more appends rather than replaces: 10 plus a second page of 3 gives 13.
        waitUntil { rv.adapter!!.itemCount == 13 }

        rv.getChildAt(0).performClick()
        val exchange = nextStarted(host)
        assertEquals(ShopExchangeActivity::class.java.name, exchange.component!!.className)
        // The first row, 保温杯, carries the id gd1 into the exchange page.
        assertEquals("gd1", exchange.getStringExtra("shopId"))

        val lottery = frag.requireView().findViewById<View>(R.id.shopping_integral_iv)
        assertEquals(View.VISIBLE, lottery.visibility)
        lottery.performClick()
        val page = nextStarted(host)
        assertEquals(NewsDetailActivity::class.java.name, page.component!!.className)
        // The lottery URL is the server base with the rest path replaced by the lottery page.
        assertEquals(server.baseUrl().replace("/rest/", "/pages/lottery"), page.getStringExtra(NewsDetailActivity.KEY_URL))

        signIn("13800000004") // no address: asked to set one first
        // Sleeps past the 800 ms repeat-tap guard so this second tap on the icon is not ignored.
        Thread.sleep(850)
        lottery.performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("请设置您的收货地址后再进行抽奖"))
    }
}
