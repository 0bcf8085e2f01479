/*
 * Covers the mall entry, the goods list, the lottery link, and the exchange page with its checks.
 * exchangePage launches the exchange page with the extras the goods list passes: a shopId and a
 * goods page URL derived from the server base. It waits for the goods name to load, so later
 * clicks act on a filled page. rows reads adapter data directly, whatever is laid out. Balances
 * are read from the server before and after an exchange: exchanging 运动毛巾 costs 40, and every
 * refused attempt costs nothing.
 */
package com.gartatec.soft.swhy

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gartatec.soft.swhy.module.jbz.HomeActivity
import com.gartatec.soft.swhy.module.login.ConfirmUserInfoActivity
import com.gartatec.soft.swhy.module.login.UserInfo
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.module.shopping.ShopExchangeActivity
import com.gartatec.soft.swhy.module.shopping.ShoppingActivity
import com.gartatec.soft.swhy.module.user_order.OrderListActivity
import com.gartatec.soft.swhy.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J25 web mall, J26 goods list, J27 points lottery, J28 goods exchange and its form checks. */
class ShopTest : AppTestBase() {

    private fun rows(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data

    /** The exchange page as the goods list opens it. */
    private fun exchangePage(goodsId: String): ShopExchangeActivity {
        val intent = Intent(App.app, ShopExchangeActivity::class.java).putExtra("shopId", goodsId)
            .putExtra("url", server.baseUrl().replace("/rest/", "/pages/goods/$goodsId"))
        val page = launch(ShopExchangeActivity::class.java, intent).get()
        waitUntil { page.findViewById<TextView>(R.id.shop_detail_name_tv).text.isNotEmpty() }
        return page
    }

    @Test
    fun shopTabOpensMallWithToken() {
        signIn()
        val main = launch(MainActivity::class.java).get()
        clickText(main.findViewById(R.id.main_indicator), "商城")
        val mall = nextStarted(main)
        assertEquals(NewsDetailActivity::class.java.name, mall.component!!.className)
        assertEquals("商城", mall.getStringExtra(NewsDetailActivity.KEY_TITLE))
        // The mall opens in the in-app web page, with the current token appended as the last query
        // parameter.
        assertTrue(mall.getStringExtra(NewsDetailActivity.KEY_URL)!!.endsWith("?token=" + App.app.token))
    }

    @Test
    fun exchangeFromGoodsListMarksItem() {
        signIn()
        val before = server.points("13800000001")
        val home = launch(HomeActivity::class.java).get()
        home.findViewById<View>(R.id.jbz_home_jf_dh).performClick()
        val shop = follow<ShoppingActivity>(nextStarted(home)).get()
        val rv = shop.findViewById<RecyclerView>(R.id.base_rv)
        waitUntil { rows(rv).size == 10 }
        // Each goods row flattens to name, description, price and button text in that order, so
        // take(4) is exactly the first row.
        assertEquals(listOf("保温杯", "不锈钢保温杯 500ml", "100积分", "兑换详情"), textsIn(rv).take(4))
        clickText(rv, "运动毛巾")
        val open = nextStarted(shop)
        val page = follow<ShopExchangeActivity>(open).get()
        // The page shows the buyer's server balance; for example, 300 before gives 剩余300积分.
        waitUntil { page.findViewById<TextView>(R.id.buyer_last_tv).text == "剩余${before}积分" }
        assertEquals("上海市浦东新区示例路1号", page.findViewById<TextView>(R.id.buyer_address_tv).text.toString())
        // The goods description is a WebView placed as the first child of the container, and its
        // last loaded URL must be the gd2 page passed in.
        val goodsPage = page.findViewById<android.widget.FrameLayout>(R.id.show_url_layout).getChildAt(0) as android.webkit.WebView
        assertTrue(shadowOf(goodsPage).lastLoadedUrl.endsWith("/pages/goods/gd2"))
        page.findViewById<View>(R.id.shop_next_bt).performClick()
        // Confirming the success dialog finishes the page, and the 40 points are by then deducted
        // on the server.
        clickText(waitDialog("兑换成功，消耗40积分"), "确定")
        waitUntil { page.isFinishing }
        assertEquals(before - 40, server.points("13800000001"))
        // Robolectric does not pass a finished activity's result back on its own, so the page's
        // result code and intent are delivered to the list by hand.
        shadowOf(shop).receiveResult(open, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        // The button text sits three entries after the name in the flattened row, matching the
        // four-text layout checked above.
        assertEquals("已兑换", textsIn(rv).let { it[it.indexOf("运动毛巾") + 3] })
        clickText(rv, "运动毛巾")
        // A tap on an exchanged row is now refused instead of opening the page again.
        assertEquals("您已兑换了该商品不能再次兑换了", latestToast())
        // the exchange made an order, newest first, tagged in orange
        val orders = launch(OrderListActivity::class.java).get().findViewById<RecyclerView>(R.id.base_rv)
        waitUntil { rows(orders).isNotEmpty() }
        // The order row starts with its tag, then the goods name, description and cost.
        assertEquals(listOf("兑换", "运动毛巾", "速干运动毛巾", "40积分"), textsIn(orders).take(4))
        // The exchange tag is drawn in the colour #FF984D.
        assertEquals(android.graphics.Color.parseColor("#FF984D"), orders.getChildAt(0).findViewById<TextView>(R.id.tv_mark).currentTextColor)
    }

    @Test
    fun lotteryAsksForAddressFirst() {
        val user = signIn()
        val shop = launch(ShoppingActivity::class.java).get()
        val icon = shop.findViewById<View>(R.id.shopping_integral_iv)
        waitUntil { icon.visibility == View.VISIBLE }
        icon.performClick()
        assertEquals(server.baseUrl().replace("/rest/", "/pages/lottery"), nextStarted(shop).getStringExtra(NewsDetailActivity.KEY_URL))
        // The address is cleared on the app's user object, so the next tap must ask for an address
        // instead of opening the lottery.
        user.address = ""
        App.app.updateUserInfo(user)
        // Sleeps past the 800 ms repeat-tap guard.
        Thread.sleep(850)
        icon.performClick()
        clickText(waitDialog("请设置您的收货地址后再进行抽奖"), "确定")
        assertEquals(ConfirmUserInfoActivity::class.java.name, nextStarted(shop).component!!.className)
    }

    @Test
    fun exchangeFormChecks() {
        val user = signIn()
        val before = server.points("13800000001")
        // not started yet: a countdown instead of the confirm button
        val soon = exchangePage("gd3")
        assertEquals(View.VISIBLE, soon.findViewById<View>(R.id.shopping_detail_time).visibility)
        assertFalse(soon.findViewById<View>(R.id.shop_next_bt).isEnabled)
        // not enough points
        exchangePage("gd4").findViewById<View>(R.id.shop_next_bt).performClick()
        assertEquals("积分不足，兑换失败", latestToast())
        // empty name, phone or address: sent to the profile first
        for (blank in listOf<(UserInfo) -> Unit>({ it.name = "" }, { it.phone2 = "" }, { it.address = "" })) {
            // A new UserInfo copies only these three fields from the signed-in user, so each pass
            // starts from the same filled values.
            val u = UserInfo().apply { name = user.name; phone2 = user.phone2; address = user.address }
            blank(u)
            App.app.updateUserInfo(u)
            val page = exchangePage("gd2")
            page.findViewById<View>(R.id.shop_next_bt).performClick()
            assertEquals("请更新用户信息", latestToast())
            clickText(waitDialog("请前往个人信息界面补充相应信息"), "确定")
            assertEquals(ConfirmUserInfoActivity::class.java.name, nextStarted(page).component!!.className)
        }
        // None of the refused attempts changed the server balance.
        assertEquals(before, server.points("13800000001"))
    }

    @Test
    fun editedAddressShowsOnReturn() {
        signIn("13800000004")
        val controller = launch(ShopExchangeActivity::class.java, Intent(App.app, ShopExchangeActivity::class.java)
            .putExtra("shopId", "gd2").putExtra("url", server.baseUrl().replace("/rest/", "/pages/goods/gd2")))
        val page = controller.get()
        // This account holds 30 points, below gd2's cost of 40, which is why the exchange at the
        // end is refused.
        waitUntil { page.findViewById<TextView>(R.id.buyer_last_tv).text == "剩余30积分" }
        page.findViewById<View>(R.id.have_address_layout).performClick()
        val profile = follow<ConfirmUserInfoActivity>(nextStarted(page)).get()
        profile.findViewById<EditText>(R.id.tv_lxdz_value).setText("上海市黄浦区示例路4号")
        profile.findViewById<View>(R.id.confirm_btn).performClick()
        waitUntil { profile.isFinishing }
        // The edited address is expected only after the page has paused and resumed, the point
        // where it shows the updated user.
        controller.pause().resume()
        assertEquals("上海市黄浦区示例路4号", page.findViewById<TextView>(R.id.buyer_address_tv).text.toString())
        page.findViewById<View>(R.id.shop_next_bt).performClick()
        assertEquals("积分不足，兑换失败", latestToast())
    }
}
