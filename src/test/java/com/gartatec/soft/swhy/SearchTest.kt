/*
 * Drives the search screen. A keyword that is typed or picked from history opens the results list,
 * carrying the keyword in the search_content extra, and every search is pushed onto a local
 * history. history reads that list straight from its adapter data, so checks see the stored order
 * rather than what is laid out. The history is kept in the disk cache under search_cache, and
 * clearing it removes that entry.
 */
package com.gartatec.soft.swhy

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.swhy.module.information.InformationListActivity
import com.gartatec.soft.swhy.module.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J12: search by keyword or a saved one; history kept locally and clearable; an empty keyword is refused. */
class SearchTest : AppTestBase() {

    private fun history(search: SearchActivity) =
        (search.findViewById<RecyclerView>(R.id.search_history_rv).adapter as BaseQuickAdapter<*, *>).data

    @Test
    fun searchWithSavedHistory() {
        signIn()
        val search = launch(SearchActivity::class.java).get()
        val et = search.findViewById<EditText>(R.id.search_et)
        et.setText("健步走")
        search.findViewById<View>(R.id.search_search_tv).performClick()
        val results = follow<InformationListActivity>(nextStarted(search)).get()
        val rv = results.findViewById<RecyclerView>(R.id.base_rv)
        // The results page runs the search with the passed keyword, and the test server has
        // exactly one match for 健步走.
        waitUntil { (rv.adapter as BaseQuickAdapter<*, *>).data.size == 1 }
        assertEquals(listOf("健步走的搜索结果", "健步走活动火热进行中"),
            listOf(results.findViewById<android.widget.TextView>(R.id.title_tv).text.toString(), textsIn(rv).first()))
        et.setText("社团")
        // The keyboard's search action takes the same path as the search button: it opens results
        // and records history.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("社团", nextStarted(search).getStringExtra("search_content"))
        // Newest first: 社团 goes ahead of the earlier 健步走.
        assertEquals(listOf("社团", "健步走"), history(search))
        // a saved keyword searches again and moves to the front
        clickText(search.findViewById(R.id.search_history_rv), "健步走")
        assertEquals("健步走", nextStarted(search).getStringExtra("search_content"))
        assertEquals(listOf("健步走", "社团"), history(search))
        // Clearing empties the on-screen list and also removes the cached entry.
        search.findViewById<View>(R.id.search_delete_tv).performClick()
        assertTrue(history(search).isEmpty())
        assertNull(CacheDiskStaticUtils.getString("search_cache"))
    }

    @Test
    fun emptyKeywordIsRefused() {
        val search = launch(SearchActivity::class.java).get()
        // An empty field is refused with a toast; the keyboard action below must refuse it too,
        // without starting a page or adding an empty history entry.
        search.findViewById<View>(R.id.search_search_tv).performClick()
        assertEquals("请输入您要搜索的关键字", latestToast())
        search.findViewById<EditText>(R.id.search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertNull(shadowOf(search).nextStartedActivity)
        assertTrue(history(search).isEmpty())
    }
}
