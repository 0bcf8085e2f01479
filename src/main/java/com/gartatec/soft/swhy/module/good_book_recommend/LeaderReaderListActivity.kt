/*
 * Lists recommended books for one column and supports paging and keyword search. start passes the
 * search flag and the column type as extras. initData reads them and builds the list and adapter,
 * and initLazy then wires the views and the search actions. Refresh, load-more, the retry
 * callbacks and both search triggers all call getBookList. It fetches one page on the io context,
 * replaces the list when page is 1 and appends otherwise.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListActivity
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.common.getContent
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.module.good_book_recommend.adapter.RecommendBookListAdapter
import com.gartatec.soft.swhy.module.good_book_recommend.bean.BookModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LeaderReaderListActivity : BaseListActivity() {

    companion object {
        /**
         * The extra keys must match the ones read in initData.
         */
        fun start(context: Context, isSearch: Boolean, columnType: Int) {
            val intent = Intent(context, LeaderReaderListActivity::class.java)
            intent.putExtra("is_search", isSearch)
            intent.putExtra("column_type", columnType)
            context.startActivity(intent)
        }
    }

    override fun getTopResId(): Int {
        return R.layout.layout_leader_reading_top
    }

    private var isSearch = false
    private var columnType = 0

    /**
     * Resetting to 1 makes getBookList clear the old rows before it adds the fetched ones.
     */
    override fun refresh() {
        page = 1
        getBookList()

    }

    /**
     * Keeps the current page value, so the results are appended rather than replacing the list.
     */
    override fun loadMore() {
        getBookList()
    }


    /**
     * This uses the adapter that initData created, so initData must have run first.
     */
    override fun initLazy() {
        findViewById<RecyclerView>(R.id.base_rv).apply {
            adapter = this@LeaderReaderListActivity.adapter
        }

        // Browse mode loads at once and hides the top block. Search mode loads nothing until the
        // user searches.
        if (!isSearch) {
            showCustomLoading()
            getBookList()

            setTitle("领读好书")
            findViewById<ConstraintLayout>(R.id.leader_reading_top_cl).visibility = View.GONE
        } else {
            setTitle("搜索")
        }

        findViewById<EditText>(R.id.et_search)
            .apply {
                // Returning false leaves the keyboard's own handling of the action in place.
                setOnEditorActionListener { v, actionId, event ->

                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        page = 1
                        showCustomLoading()
                        getBookList()

                        CommonUtils.hideSoftInput(mContext, this@LeaderReaderListActivity.findViewById(R.id.et_search))
                    }
                    false
                }
            }

        val tvSearch = findViewById<TextView>(R.id.tv_search)
        tvSearch.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // The click goes through only after the gap passes 800 ms, so a click at 1000 ms
            // followed by one at 1500 ms (a 500 ms gap) is dropped. The timestamp is updated only
            // on clicks that go through.
            if (!(currentTimeMillis - tvSearch.lastClickTime > 800L || tvSearch is Checkable)) return@setOnClickListener
            tvSearch.lastClickTime = currentTimeMillis
            page = 1
            showCustomLoading()

            getBookList()
            CommonUtils.hideSoftInput(mContext, findViewById(R.id.et_search))
        }
    }

    override fun initData() {
        isSearch = intent.getBooleanExtra("is_search", false)
        columnType = intent.getIntExtra("column_type", 0)
        dataList = mutableListOf()
        adapter = RecommendBookListAdapter(dataList)

        // The position indexes dataList, the same list the adapter displays.
        adapter.setOnItemClickListener { adapter, view, position ->
            val dataModel = dataList[position]
            GoodBookDetailActivity.start(mContext, dataModel.id)
        }

    }

    /**
     * Both retries reload the current page with the loading indicator showing.
     */
    override fun emptyClickCallback() {
        showCustomLoading()
        getBookList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getBookList()
    }

    private lateinit var dataList: MutableList<BookModel>
    private lateinit var adapter: RecommendBookListAdapter


    /**
     * Failures go to error(dataList); the request runs on io with page size PAGE_SIZE and the search
     * field's text.
     */
    fun getBookList() = launch(CustomExceptionHandler {
        error(dataList)
    }) {
        // The search text is read when the request is sent, so a browse-mode load sends the
        // field's current content, which is usually empty.
        val result = withContext(io) {
            HttpRepository.apiService.getGoodBookRecommendListAsync(columnType.toString(), "1", page, MyConstant.PAGE_SIZE, findViewById<EditText>(R.id.et_search).getContent())
        }

        // These run only if the request succeeds. On failure the exception handler calls
        // error(dataList) instead.
        hideCustomLoading()

        refreshOrLoadSuccess(findViewById<SmartRefreshLayout>(R.id.base_refresh_layout))

        // If data is null, the list stays as it was and success is not called.
        result.data?.let {
            // For example, a new search on page 1 returns 10 books and replaces 30 old rows. A
            // later page-2 load adds to those 10.
            if (page == 1) {
                dataList.clear()
            }

            dataList.addAll(it)

            adapter.setNewData(dataList)

            // This receives only the newly fetched page, not the whole list.
            success(it)
        }

    }


}
