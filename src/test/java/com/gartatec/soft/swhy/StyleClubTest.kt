/*
 * Covers the style-club list, with its company and grassroots tabs, and a club's detail page. The
 * detail tests fetch a club straight from the API with styleClubListAsync and open it with
 * detailIntent. That intent carries the category id, the title and the club object itself, the
 * same extras a tap on the grid produces. The detail list starts with two header rows before the
 * articles, so the paging counts include them: 12 rows are 2 headers plus 10 articles.
 */
package com.gartatec.soft.swhy

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.custom.baselib.BaseApplication
import com.facebook.drawee.view.SimpleDraweeView
import com.gartatec.soft.swhy.module.information.InformationModel
import com.gartatec.soft.swhy.module.style_club.StyleClubActivity
import com.gartatec.soft.swhy.module.style_club.StyleClubDetailsActivity
import com.gartatec.soft.swhy.module.style_club.StyleClubFragment
import com.gartatec.soft.swhy.module.style_club.StyleClubInfo
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.ui.activity.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J43, J44: style clubs (company and grassroots tabs) and a club's detail page. */
class StyleClubTest : AppTestBase() {

    /** The intent the club grid builds for a tap on [club]. */
    private fun detailIntent(club: StyleClubInfo) = Intent(BaseApplication.baseApp, StyleClubDetailsActivity::class.java)
        .putExtra("id", club.categoryId).putExtra("title", club.title).putExtra("info", club)

    @Test
    fun clubTabsInGridAndTapOpensClub() {
        signIn()
        val main = launch(MainActivity::class.java).get()
        // column4 exists only once the home columns have loaded, so it is polled for before the
        // click.
        waitUntil { main.findViewById<View>(R.id.column4) != null }
        main.findViewById<View>(R.id.column4).performClick()
        val clubs = follow<StyleClubActivity>(nextStarted(main)).get()
        assertTrue(visibleTexts(clubs).containsAll(listOf("文体社团", "公司", "基层")))
        // There is one StyleClubFragment per tab, and destructuring takes company first and
        // grassroots second, in fragment-manager order.
        val (company, grass) = clubs.supportFragmentManager.fragments.filterIsInstance<StyleClubFragment>().map { it.requireView() }
        waitUntil { textsIn(company).containsAll(listOf("摄影社团", "用镜头记录生活")) }
        // The grassroots tab loads its own list, which must not contain the company clubs.
        clickText(clubs.window.decorView, "基层")
        waitUntil { textsIn(grass).contains("基层社团1") }
        assertFalse(textsIn(grass).contains("摄影社团"))
        val rv = company.findViewById<RecyclerView>(R.id.base_rv)
        // Clubs are laid out two per row.
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)

        // Taps the inner item layout of the first card.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_style_club_layout).performClick()
        val next = nextStarted(clubs)
        assertEquals(StyleClubDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("club1", next.getStringExtra("id"))
        // The club object travels in the intent as a Parcelable, with its contact phone intact.
        assertEquals("021-00000001", next.getParcelableExtra<StyleClubInfo>("info")!!.contactsPhone)
    }

    @Test
    fun clubDetailHeaderCallAndArticles() {
        signIn()
        // Loads the club list straight from the API and picks 摄影社团 by its title.
        val club = runBlocking { HttpRepository.apiService.styleClubListAsync(1, "1") }.data!!.first { it.title == "摄影社团" }
        val detail = launch(StyleClubDetailsActivity::class.java, detailIntent(club)).get()
        @Suppress("UNCHECKED_CAST")
        val rows = (detail.findViewById<RecyclerView>(R.id.base_rv).adapter as BaseQuickAdapter<InformationModel, *>).data
        // Rows 0 and 1 are headers, so more than two rows means the first article has landed at
        // index 2.
        waitUntil { rows.size > 2 }
        assertEquals("摄影社团第1次外拍活动", rows[2].newsTitle)
        val texts = visibleTexts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("摄影社团", "用镜头记录生活", "总部大楼3楼", "张三",
            "021-00000001", "主要活动内容:外拍、讲座、影展", "社团介绍：每月组织外拍。")))
        // Four honour entries are added as children of the honour layout.
        assertEquals(4, detail.findViewById<LinearLayout>(R.id.activity_honor_layout).childCount)
        // The header background loads the club's detail image.
        assertTrue(detail.findViewById<SimpleDraweeView>(R.id.detail_bg_iv).controller.toString().contains("club1-detail.png"))

        // Tapping the phone first shows a confirmation dialog; only 确定 starts the dialer.
        detail.findViewById<View>(R.id.activity_contact_phone_tv).performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(textsIn(dialog).contains("021-00000001"))
        clickText(dialog, "确定")
        val dial = nextStarted(detail)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without placing
        // the call.
        assertEquals("tel:021-00000001", dial.dataString)
    }

    /** Paging: load-more fetches the next page (no page skipped) below the two header rows; refresh starts over. */
    @Test
    fun clubListsPageOnLoadMore() {
        signIn()
        val club = runBlocking { HttpRepository.apiService.styleClubListAsync(1, "1") }.data!!.first { it.title == "摄影社团" }
        val detail = launch(StyleClubDetailsActivity::class.java, detailIntent(club)).get()
        @Suppress("UNCHECKED_CAST")
        val rows = { (detail.findViewById<RecyclerView>(R.id.base_rv).adapter as BaseQuickAdapter<InformationModel, *>).data }
        waitUntil { rows().size == 12 }
        detail.loadMore()
        // Load more adds a second page of 2 articles: 12 plus 2 gives 14.
        waitUntil { rows().size == 14 }
        // The two header rows are marked by the negative showType values -1 and -2.
        assertEquals(listOf(-1, -2), rows().take(2).map { it.showType })
        assertEquals("摄影社团往期作品展（10）", rows().last().newsTitle)
        // All 12 article ids are distinct, so no page was loaded twice.
        assertEquals(12, rows().drop(2).map { it.newsId }.distinct().size)
        detail.refresh()
        // Refresh drops the second page and reloads the first, bringing the count back to 12.
        waitUntil { rows().size == 12 }

        val clubs = launch(StyleClubActivity::class.java).get()
        // The company tab is the fragment whose code is "1".
        val company = clubs.supportFragmentManager.fragments.filterIsInstance<StyleClubFragment>().first { it.code == "1" }
        waitUntil { company.dataList.size == 10 }
        company.loadMore()
        waitUntil { company.dataList.size == 12 }
        // The club list pages the same way, 10 then 12, with all 12 ids distinct.
        assertEquals(12, company.dataList.map { it.id }.distinct().size)
    }
}
