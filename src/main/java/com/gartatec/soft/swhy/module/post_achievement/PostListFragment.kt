/*
 * Shows two paged lists of InformationModel rows fetched through HttpRepository, one per tab,
 * where isIndividualTab chooses which page counter, list, adapter and refresh layout each call
 * uses. Refresh and load-more gestures go to refresh or loadMore, which set the active page and
 * call getShowListData. That method launches a coroutine, fetches on io with code "310" or "320"
 * by tab, fills the list and hands off to success, or to error when an exception reaches the
 * handler. success decides whether the empty view shows and whether more pages can load. init uses
 * the adapters made in initData, so initData has to have run first.
 */
package com.gartatec.soft.swhy.module.post_achievement

import android.view.View
import android.widget.Checkable
import androidx.recyclerview.widget.LinearLayoutManager
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseFragmentImpl
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.information.InformationAdapter
import com.gartatec.soft.swhy.module.information.InformationModel
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.layout_postlist.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Two tabs share this screen. Each tab has its own page counter, list, adapter and refresh layout,
 * and isIndividualTab picks which set is active.
 */
class PostListFragment : BaseFragmentImpl() {

    /**
     * Read by refresh, loadMore and chooseShowType, and again inside the coroutine body to build
     * the request code.
     */
    var isIndividualTab = true
    /**
     * Next page to request for each tab, starting at 1. loadMore raises it before the fetch, and
     * the error handler lowers it again for failed pages above 1.
     */
    var page1 = 1
    var page2 = 1
    private lateinit var dataList1: ArrayList<InformationModel>
    private lateinit var dataList2: ArrayList<InformationModel>
    /**
     * Overwritten at the start of every fetch, so its initial value matters only before the first
     * request.
     */
    var code = "310"
    override fun getContentRes(): Int = R.layout.layout_postlist

    private lateinit var adapter1: InformationAdapter
    private lateinit var adapter2: InformationAdapter
    /**
     * Each adapter holds the same list object that getShowListData later clears and fills. The
     * error handler compares lists by identity against dataList1 to pick the counter to roll back.
     */
    override fun initData() {

        dataList1 = ArrayList()
        dataList2 = ArrayList()
        adapter1 = InformationAdapter(dataList1)
        adapter2 = InformationAdapter(dataList2)
    }

    override fun init() {

        CommonUtils.setRefreshAttribute(
            this.mContext,
            base_refresh1_layout
        )
        // Both layouts call the same refresh and loadMore. These act on the tab isIndividualTab
        // selects, not on the layout that fired, and only the visible layout can take gestures.
        base_refresh1_layout.setOnLoadMoreListener { loadMore() }
        base_refresh1_layout.setOnRefreshListener { refresh() }

        CommonUtils.setRefreshAttribute(
            this.mContext,
            base_refresh2_layout
        )
        base_refresh2_layout.setOnLoadMoreListener { loadMore() }
        base_refresh2_layout.setOnRefreshListener { refresh() }

        base_rv1.layoutManager = LinearLayoutManager(mContext)
        base_rv2.layoutManager = LinearLayoutManager(mContext)
        base_rv1.adapter = adapter1
        base_rv2.adapter = adapter2
        menu1_tv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Debounce: a click within 800 ms of the last accepted one on the same view is dropped
            // unless the view is Checkable. For example, with clicks at 1000 and 1500 ms the
            // second is 500 ms later, so it is ignored.
            if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                // Tapping the tab that is already active changes nothing.
                if (!isIndividualTab) {
                    isIndividualTab = true
                    chooseShowType()
                }
            }
        }
        menu2_tv.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                if (isIndividualTab) {
                    isIndividualTab = false
                    chooseShowType()
                }
            }
        }
        // Reruns chooseShowType, which reloads because the active list is still empty, using that
        // tab's current page counter.
        have_empty_layout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - it.lastClickTime > 800 || it is Checkable) {
                it.lastClickTime = currentTimeMillis
                chooseShowType()
            }
        }
        // The first tab starts with an empty list, so this styles the tabs and starts its first
        // load.
        chooseShowType()
    }


    private fun getShowListData(
        page: Int,
        dataList: ArrayList<InformationModel>,
        adapter: InformationAdapter,
        baseRefreshLayout: SmartRefreshLayout
    ) = launch(CustomExceptionHandler {
        // A failed load-more gives its page back, so the next one asks for the same page again.
        if (page > 1) { if (dataList === dataList1) page1-- else page2-- }
        error(dataList, baseRefreshLayout)
        hideLoading()
    }) {
        code = if (isIndividualTab) "310" else "320"
        // The request runs on io. The rest of the body resumes on the launching context, where
        // views are changed.
        val result = withContext(io) {
            HttpRepository.apiService.getInformationListAsync(
                code,
                keyWord = "",
                page = page
            )
        }
        val data = result.data
        hideCustomLoading()
        data?.let {
            // Page 1 replaces the list, so a refresh drops old rows. Later pages append. When data
            // is null, the list is left unchanged and the gesture ends as on an empty page.
            if (page == 1) {
                dataList.clear()
            }
            dataList.addAll(it)
            adapter.setNewData(dataList)
            success(page, it, baseRefreshLayout)
        } ?: success(page, emptyList<InformationModel>(), baseRefreshLayout)
        hideLoading()
    }

    fun success(
        page: Int,
        currentList: List<*>,
        baseRefreshLayout: SmartRefreshLayout
    ) {
        // Load-more is switched off only when page 1 returns a count other than PAGE_SIZE. If
        // PAGE_SIZE were 20, three rows on page 1 disable it, while 20 rows keep it on.
        if (1 == page && currentList.size != MyConstant.PAGE_SIZE) {
            baseRefreshLayout.setEnableLoadMore(false)
        } else {
            baseRefreshLayout.resetNoMoreData()
            baseRefreshLayout.setEnableLoadMore(true)
        }
        // Only an empty first page shows have_empty_layout, which both tabs share. An empty later
        // page keeps the list visible.
        if (currentList.isNullOrEmpty() && 1 == page) {
            have_empty_layout.visibility = View.VISIBLE
            baseRefreshLayout.visibility = View.GONE
        } else {
            have_empty_layout.visibility = View.GONE
            baseRefreshLayout.visibility = View.VISIBLE
        }
        //没有分页
        if (currentList.size != MyConstant.PAGE_SIZE) {
            // Any short page, including a later one, marks the end of data so the footer stops
            // loading.
            baseRefreshLayout.finishLoadMoreWithNoMoreData()
        }
        // Ends whichever gesture is running. A load started from chooseShowType has no gesture, so
        // neither branch fires.
        if (baseRefreshLayout.state == RefreshState.Refreshing) {
            baseRefreshLayout.finishRefresh(true)
        }
        if (baseRefreshLayout.state == RefreshState.Loading) {
            baseRefreshLayout.finishLoadMore(true)
        }
    }

    /**
     * Ends the running gesture as failed, then passes the list to showCustomError.
     */
    private fun error(allList: List<*>, baseRefreshLayout: SmartRefreshLayout) {
        //页面加载异常
        if (baseRefreshLayout.state == RefreshState.Refreshing) {
            baseRefreshLayout.finishRefresh(false)
        }
        if (baseRefreshLayout.state == RefreshState.Loading) {
            baseRefreshLayout.finishLoadMore(false)
        }
        showCustomError(allList)
    }

    /**
     * Resetting to 1 makes the fetch take the page-1 path, which clears old rows and re-checks
     * load-more.
     */
    private fun refresh() {
        if (isIndividualTab) {
            page1 = 1
            getShowListData(page1, dataList1, adapter1, base_refresh1_layout)
        } else {
            page2 = 1
            getShowListData(page2, dataList2, adapter2, base_refresh2_layout)
        }

    }

    /**
     * For example, page1 goes from 2 to 3. If that fetch throws, the handler sets it back to 2, so
     * the next loadMore asks for page 3 again.
     */
    private fun loadMore() {
        if (isIndividualTab) {
            page1++
            getShowListData(page1, dataList1, adapter1, base_refresh1_layout)
        } else {
            page2++
            getShowListData(page2, dataList2, adapter2, base_refresh2_layout)
        }
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {

    }

    /**
     * Shows the active tab's layout, colours the two labels, and fetches only when that tab's list
     * is empty. A tab that already has rows is shown as it is, without a request.
     */
    fun chooseShowType() {
        base_refresh1_layout.visibility = if (isIndividualTab) View.VISIBLE else View.GONE
        base_refresh2_layout.visibility = if (isIndividualTab) View.GONE else View.VISIBLE
        menu1_tv.setTextColor(
            if (isIndividualTab) resources.getColor(R.color.color_252631) else resources.getColor(
                R.color.gray_99
            )
        )
        menu2_tv.setTextColor(
            if (isIndividualTab) resources.getColor(R.color.gray_99) else resources.getColor(
                R.color.color_252631
            )
        )
        if (!isIndividualTab) {
            if (dataList2.size == 0) {
                showLoading()
                getShowListData(page2, dataList2, adapter2, base_refresh2_layout)
                return
            }
        }
        if (isIndividualTab) {
            if (dataList1.size == 0) {
                showLoading()
                getShowListData(page1, dataList1, adapter1, base_refresh1_layout)
            }
        }
    }
}
