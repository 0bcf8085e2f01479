/*
 * Exercises the good-book module for a signed-in user. It covers the home lists and sort popup,
 * title search with paging, the leader-read list, and book detail with image browsing and likes.
 * It also covers paged comments, the comment popup, publishing with picked images, the form's
 * checks, the success page and the introduction dialog. Small helpers tap a view and idle the
 * looper once, and read row texts from laid-out RecyclerView children. They also query the server
 * through the same Api the app uses, so a test can confirm what was stored and not only what the
 * screen shows.
 */
package com.gartatec.soft.swhy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.fresco.helper.photoview.entity.PhotoInfo
import com.gartatec.soft.swhy.module.good_book_recommend.GoodBookDetailActivity
import com.gartatec.soft.swhy.module.good_book_recommend.GoodBookRecommendHomeActivity
import com.gartatec.soft.swhy.module.good_book_recommend.LeaderReaderListActivity
import com.gartatec.soft.swhy.module.good_book_recommend.PublishRecommendActivity
import com.gartatec.soft.swhy.module.good_book_recommend.PublishRecommendSuccessActivity
import com.gartatec.soft.swhy.network.Api
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.weight.MyPictureBrowseActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J33–J42, J63, J64: the good-book module, entered by starting GoodBookRecommendHomeActivity as the host can. */
class GoodBookTest : AppTestBase() {

    private val api get() = HttpRepository.apiService

    /**
     * waitUntil with a condition that always holds idles the main looper once, so the click's
     * posted effects run before the next line.
     */
    private fun View.tap() = performClick().also { waitUntil { true } }
    private fun Activity.tap(id: Int) = findViewById<View>(id).tap()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun rv(a: Activity, id: Int) = a.findViewById<RecyclerView>(id)

    /** The texts of view [id] in the rows the list has laid out, top to bottom. */
    private fun rows(list: RecyclerView, id: Int) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id) }
            .filter { it.isShown }.map { it.text.toString() }

    /** Reads the server as the app would; null while a request of the app's own races this one. */
    private fun <T> query(call: suspend Api.() -> T): T? = runCatching { runBlocking { api.call() } }.getOrNull()

    private fun home(): GoodBookRecommendHomeActivity {
        signIn()
        val home = launch(GoodBookRecommendHomeActivity::class.java).get()
        // A named row in the recommended list shows that the first page has landed.
        waitUntil { rows(rv(home, R.id.base_rv), R.id.tv_recommend_book_name).isNotEmpty() }
        return home
    }

    private fun detail(bookId: String): GoodBookDetailActivity {
        signIn()
        // book_id is the same extra key the leader-read list puts on the intent it starts.
        val a = launch(GoodBookDetailActivity::class.java,
            Intent().putExtra("book_id", bookId)).get()
        // A non-empty title shows that the detail reply has been applied to the screen.
        waitUntil { a.text(R.id.book_detail_title).isNotEmpty() }
        return a
    }

    /**
     * The add button's tap is the opening action that the base pick waits on and answers.
     */
    private fun pick(from: Activity, addButton: View, name: String) = pick(from, name) { addButton.tap() }

    /**
     * Granted before the picker opens, so the app's permission check passes.
     */
    private fun grantPickerPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun PublishRecommendActivity.fill(vararg pairs: Pair<Int, String>) =
        pairs.forEach { findViewById<EditText>(it.first).setText(it.second) }

    /** J33, J63: the home shows the leader-read carousel and the recommended list; the sort popup re-sorts it. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun homeCarouselAndSort() {
        // @Config makes the screen 2000 dp tall, so enough rows are laid out for rows() to read
        // the ones checked below.
        val home = home()
        assertEquals("领读人：领读人1", home.text(R.id.leader_reader_name))
        assertEquals(3, home.findViewById<androidx.viewpager.widget.ViewPager>(R.id.leader_reader_content_vp).adapter!!.count)
        val list = rv(home, R.id.base_rv)
        assertTrue(rows(list, R.id.tv_recommend_book_name).contains("平凡的世界"))
        // Before sorting, the second row is not the one the read-count sort puts second.
        assertNotEquals("推荐书目11", rows(list, R.id.tv_recommend_book_name)[1])
        home.tap(R.id.tv_sort)
        val sort = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_type)
        assertEquals(listOf("按时间", "按阅读量", "按评论数"), rows(sort, R.id.tv_type_name))
        // Index 1 is the by-read-count entry. Afterwards the second row must be the one showing 99
        // views.
        sort.getChildAt(1).tap()
        waitUntil { rows(list, R.id.tv_recommend_book_name).take(2) == listOf("平凡的世界", "推荐书目11") }
        assertEquals("已浏览 99", rows(list, R.id.tv_recommend_read_count)[1])
    }

    /** J34: search opens in search mode, loads nothing until asked, then pages through the matching titles. */
    @Test
    fun searchByTitlePaged() {
        val home = home()
        home.tap(R.id.tv_search)
        val search = follow<LeaderReaderListActivity>(nextStarted(home)).get()
        assertTrue(visibleTexts(search).contains("搜索"))
        val list = rv(search, R.id.base_rv)
        // Search mode starts empty: nothing is requested until the search button is tapped.
        assertEquals(0, list.adapter!!.itemCount)
        search.findViewById<EditText>(R.id.et_search).setText("推荐书目1")
        search.tap(R.id.tv_search)
        waitUntil { rows(list, R.id.tv_recommend_book_name).firstOrNull() == "推荐书目1" }
        // The first query yields three rows. The broader one then fills a first page of 10 with
        // more to scroll, and loadNextPage adds one more, for 11 in all.
        assertEquals(3, list.adapter!!.itemCount)
        search.findViewById<EditText>(R.id.et_search).setText("推荐书目")
        // Keeps the same 850 ms gap that pick keeps before the search button is tapped again.
        Thread.sleep(850)
        search.tap(R.id.tv_search)
        // canScrollVertically(1) must hold so loadNextPage has a list end to drag from.
        waitUntil { list.adapter!!.itemCount == 10 && list.canScrollVertically(1) }
        loadNextPage(list)
        waitUntil { list.adapter!!.itemCount == 11 }
    }

    /** J35: "more" lists every leader-read book; a tap opens its detail. */
    @Test
    fun leaderReaderListOpensDetail() {
        val home = home()
        home.tap(R.id.leader_reader_more)
        val more = follow<LeaderReaderListActivity>(nextStarted(home)).get()
        val list = rv(more, R.id.base_rv)
        waitUntil { rows(list, R.id.tv_recommend_book_name) == listOf("领读好书1", "领读好书2", "领读好书3") }
        assertTrue(visibleTexts(more).contains("领读好书"))
        list.getChildAt(1).tap()
        // Tapping the second row passes that book's id as the book_id extra.
        assertEquals("bk1-2", nextStarted(more).getStringExtra("book_id"))
    }

    /** J36: the detail shows the book, browses its images full screen, and likes/unlikes it on the server. */
    @Test
    fun detailBrowseAndLike() {
        val a = detail("bk1")
        assertEquals("平凡的世界", a.text(R.id.book_detail_title))
        assertTrue(visibleTexts(a).containsAll(listOf("作者：路遥", "出版社：北京十月文艺出版社", "推荐人：张三", "1/2")))
        val pager = a.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.img_vp)
        ((pager.getChildAt(0) as RecyclerView).getChildAt(0)).tap()
        val browse = nextStarted(a)
        assertEquals(MyPictureBrowseActivity::class.java.name, browse.component!!.className)
        // photoData carries every image of the book, with original URLs under /img/.
        val photos = browse.getParcelableArrayListExtra<PhotoInfo>("photoData")!!
        assertEquals(2, photos.size)
        assertTrue(photos[0].originalUrl.endsWith("/img/book1-a.png"))
        assertTrue(visibleTexts(follow<MyPictureBrowseActivity>(browse).get()).contains("1/2"))
        // the second image opens the browser on itself
        Thread.sleep(850)
        // Jumps to the second page without animation and waits for its holder to be bound before
        // tapping it.
        pager.setCurrentItem(1, false)
        val pages = pager.getChildAt(0) as RecyclerView
        waitUntil { pages.findViewHolderForAdapterPosition(1) != null }
        pages.findViewHolderForAdapterPosition(1)!!.itemView.tap()
        assertTrue(visibleTexts(follow<MyPictureBrowseActivity>(nextStarted(a)).get()).contains("2/2"))
        val before = a.text(R.id.tv_zan_count).toInt()
        a.tap(R.id.ll_zan)
        // The like is confirmed by polling the server's detail until isZan reads "1". A null from
        // a racing query keeps the wait going.
        waitUntil { query { getBookDetailData("bk1") }?.data?.isZan == "1" }
        assertEquals("${before + 1}", a.text(R.id.tv_zan_count))
        // Keeps the same 850 ms gap before the like button is tapped again.
        Thread.sleep(850)
        a.tap(R.id.ll_zan)
        waitUntil { query { getBookDetailData("bk1") }?.data?.isZan == "0" }
        assertEquals("$before", a.text(R.id.tv_zan_count))
    }

    /** J37: comments load ten a page, the rest on scrolling; each row's like toggles on the server. */
    @Test
    fun commentsPagedAndLiked() {
        val a = detail("bk1")
        val list = rv(a, R.id.comment_rv)
        // More than 10 items means one item besides the comments plus a first page of 10, which is
        // 11.
        waitUntil { list.adapter!!.itemCount > 10 }
        // scrolled past the cover images, the top bar shows its divider
        list.scrollBy(0, 100_000)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.book_recommend_top_line).visibility)
        // Asks the server for up to 100 comments in one page to learn the total the list must
        // reach.
        val total = runBlocking { api.getGoodBookCommentList("bk1", 1, 100) }.data!!.size
        assertTrue(total > 10)
        // Scrolling to the last item asks for the next page. The list is complete at total plus
        // its one non-comment item.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { list.adapter!!.itemCount == 1 + total }
        // Position total is the last comment, so its row is laid out for the like tap.
        list.scrollToPosition(total)
        waitUntil { rows(list, R.id.tv_zan).isNotEmpty() }
        // Looks the row up again by its comment text on every call, among the children laid out at
        // that moment.
        fun row(text: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_comment)?.text == text }
        val text = rows(list, R.id.tv_comment).first()
        val count = row(text).findViewById<TextView>(R.id.tv_zan).text.toString().toInt()
        row(text).findViewById<View>(R.id.tv_zan).tap()
        waitUntil { row(text).findViewById<TextView>(R.id.tv_zan).text == "${count + 1}" }
        // The server's copy of that comment must be liked too, not only its on-screen count.
        assertEquals(1, runBlocking { api.getGoodBookCommentList("bk1", 1, 100) }.data!!.first { it.commentContent == text }.isZan)
    }

    /** J38, J64: the comment popup refuses empty and short text, sends a 100+ character comment, and the list reloads. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun commentPopupChecksAndSends() {
        // The list must hold only the new comment after sending, so this book's comments start
        // empty.
        val a = detail("bk1-3")
        a.tap(R.id.tv_write_comment)
        val pop = ShadowDialog.getLatestDialog()
        val input = pop.findViewById<EditText>(R.id.et_write)
        pop.findViewById<View>(R.id.iv_send).tap()
        assertEquals("请输入评论", latestToast())
        input.setText("太短")
        Thread.sleep(850)
        pop.findViewById<View>(R.id.iv_send).tap()
        assertEquals("评论内容字数不得小于100字", latestToast())
        // Two characters repeated 50 times makes 100, the least the popup accepts.
        val text = "好书".repeat(50)
        input.setText(text)
        Thread.sleep(850)
        pop.findViewById<View>(R.id.iv_send).tap()
        waitUntil { latestToast() == "评论成功" }
        // A successful send closes the popup.
        assertFalse(pop.isShowing)
        waitUntil { rows(rv(a, R.id.comment_rv), R.id.tv_comment) == listOf(text) }
        // The server holds exactly this one comment for the book.
        assertEquals(listOf(text), runBlocking { api.getGoodBookCommentList("bk1-3", 1) }.data!!.map { it.commentContent })
    }

    /** J39, J42: publish with a cover and an image from the picker; the server stores it and the home list reloads. */
    @Test
    fun publishAndHomeRefresh() {
        val home = home()
        home.tap(R.id.good_book_recommend_share)
        val intent = nextStarted(home)
        grantPickerPermissions()
        val p = follow<PublishRecommendActivity>(intent).get()
        p.fill(R.id.et_book_title to "新发布的书", R.id.et_book_author to "某作者",
            R.id.et_book_publisher to "某出版社", R.id.et_book_desc to "值得一读")
        // The first pick fills the cover and shows its image. The second, from the grid's first
        // cell, brings the grid to 2 items.
        pick(p, p.findViewById(R.id.book_cover_seat_ll), "cover.png")
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.sdv_book_cover).visibility)
        val grid = rv(p, R.id.rv_book_cover)
        pick(p, grid.getChildAt(0).findViewById(R.id.ll), "img1.png")
        waitUntil { grid.adapter!!.itemCount == 2 }
        p.tap(R.id.tv_publish)
        waitUntil { latestToast() == "发布成功" }
        assertEquals(PublishRecommendSuccessActivity::class.java.name, nextStarted(p).component!!.className)
        assertTrue(p.isFinishing)
        // The home activity, still alive beneath, must reload so the new book heads its list.
        waitUntil { rows(rv(home, R.id.base_rv), R.id.tv_recommend_book_name).firstOrNull() == "新发布的书" }
        val book = runBlocking { api.getGoodBookRecommendListAsync("0", "1", 1) }.data!!.first()
        assertEquals("新发布的书", book.bookName)
        // pictureMatching is a comma-separated string; it must list exactly one image.
        assertEquals(1, book.pictureMatching.split(",").size)
    }

    /** J39: the form stops at a missing title, reason or image, and sends nothing. */
    @Test
    fun publishFormChecks() {
        signIn()
        grantPickerPermissions()
        val p = launch(PublishRecommendActivity::class.java).get()
        p.tap(R.id.tv_publish)
        assertEquals("书籍名称不能为空", latestToast())
        p.fill(R.id.et_book_title to "书", R.id.et_book_author to "作者", R.id.et_book_publisher to "出版社")
        pick(p, p.findViewById(R.id.sdv_book_cover), "c.png")
        p.tap(R.id.tv_publish)
        assertEquals("书籍描述不能为空", latestToast())
        p.fill(R.id.et_book_desc to "理由")
        // Keeps the same 850 ms gap before publish is tapped again.
        Thread.sleep(850)
        p.tap(R.id.tv_publish)
        assertEquals("请上传配图", latestToast())
        // A server search for the title finds no such book, so the failed checks sent nothing.
        assertFalse(runBlocking { api.getGoodBookRecommendListAsync("0", "1", 1, 10, "书") }.data!!.any { it.bookName == "书" })
    }

    /** J40: the success page's back button closes it. */
    @Test
    fun publishSuccessBack() {
        signIn()
        val ok = launch(PublishRecommendSuccessActivity::class.java).get()
        assertTrue(visibleTexts(ok).contains("发布成功"))
        ok.tap(R.id.btn_back)
        assertTrue(ok.isFinishing)
    }

    /** J41: the introduction dialog shows the activity description from the server; confirm closes it. */
    @Test
    fun activityIntroduction() {
        val home = home()
        home.tap(R.id.good_book_recommend_activity_desc)
        // Waits until the latest dialog's content text is filled, not merely until a dialog
        // exists.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.isNotEmpty() == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The expected text is the description field of the first element in the server's reply.
        val expected = runBlocking { api.getActivityIntroductionInfo() }.data!![0].asJsonObject["description"].asString
        assertEquals(expected, dialog.findViewById<TextView>(R.id.tv_content).text)
        dialog.findViewById<View>(R.id.tv_confirm).tap()
        assertFalse(dialog.isShowing)
    }
}
