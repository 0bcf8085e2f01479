/*
 * Shows the paged list of recommended books. Each load runs the API call on the io context, clears
 * the shared dataList when on page 1, appends the result and hands that same list to the adapter.
 * dataList and the adapter are created in initData, which also registers for EventBus until
 * onDestroy, so initLazy and every load rely on initData having run first. Refresh, a new sort and
 * the refresh event reset page to 1, while loadMore keeps the current page.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListFragment
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.model.EventType
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.module.good_book_recommend.adapter.RecommendBookListAdapter
import com.gartatec.soft.swhy.module.good_book_recommend.bean.BookModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecommendBookFragment : BaseListFragment() {
    /**
     * Each load overwrites this value, so refresh, loadMore and the retry callbacks reuse the last
     * requested sort.
     */
    var sortType = "1" // 排序方式
    lateinit var dataList: MutableList<BookModel>

    lateinit var adapter: RecommendBookListAdapter

    override fun refresh() {
        page = 1
        getRecommendBookList(sortType)
    }

    override fun loadMore() {
        getRecommendBookList(sortType)
    }

    override fun initLazy() {
        val rv_recommend_book = requireView().findViewById<RecyclerView>(R.id.base_rv)
        rv_recommend_book.adapter = adapter

        // Passing "1" here also resets sortType to "1".
        getRecommendBookList("1")
    }

    override fun initData() {
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        showCustomLoading()
        dataList = mutableListOf()
        adapter = RecommendBookListAdapter(dataList)
        adapter.setOnItemClickListener { _, _, position ->
            val bookModel = dataList[position]
            GoodBookDetailActivity.start(mContext, bookModel.id)
        }
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getRecommendBookList(sortType)
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getRecommendBookList(sortType)
    }

    /**
     * 获取推荐书籍
     */
    private fun getRecommendBookList(type: String) = launch(CustomExceptionHandler {
        // Any exception thrown by the request is routed to error together with the current list.
        error(dataList)
    }) {
        // This is set before the request, so the new sort is kept even when the request fails.
        sortType = type
        val resData = withContext(io) {
            HttpRepository.apiService.getGoodBookRecommendListAsync(
                "0",
                type,
                page
            )
        }.data
        // A null payload leaves the list unchanged and calls neither success nor error.
        if (null != resData) {
            //列表刷新处理
            if (page == 1) dataList.clear()
            dataList.addAll(resData)
            adapter.setNewData(dataList)
            // Only the newly fetched page is passed to success, not the whole list.
            success(resData)
        }

    }

    /**
     * 按排序方式获取推荐书籍
     */
    fun getRecommendBookListBySort(sortType: String) {
        showCustomLoading()
        // Resetting to page 1 makes the new sort replace the list instead of appending to it.
        page = 1
        getRecommendBookList(sortType)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    //消息订阅
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun publishSuccessRefreshData(event: EventType) {
        when (event.eventType) {
            // REFRESH_GOOD_BOOK_RECOMMEND_LIST_DATA reloads from page 1 using the current sort.
            MyConstant.REFRESH_GOOD_BOOK_RECOMMEND_LIST_DATA -> refresh()
            else -> {
            }
        }
    }
}
