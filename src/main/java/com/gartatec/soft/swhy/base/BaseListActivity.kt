/*
 * Base activity for a paged list. init connects the refresh layout's pull-to-refresh and load-more
 * gestures to the abstract refresh and loadMore, gives base_rv a linear layout manager, then calls
 * initLazy. Subclasses fetch data and report back through success or error, which update the
 * shared page counter and close whichever gesture is running. Nothing in this class sets page back
 * to 1.
 */
package com.gartatec.soft.swhy.base

import androidx.recyclerview.widget.LinearLayoutManager

import com.custom.baselib.base.BaseActivity
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.common.MyConstant
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.layout_base_list.*

/**
 * 刷新和加载更多的父类
 */
abstract class BaseListActivity : BaseActivity() {
    /**
     * 页数
     */
    var page: Int = 1

    override fun isShowBack(): Boolean {
        return true
    }

    override fun getTopResId(): Int {
        return 0
    }

    override fun getContentRes(): Int {
        return R.layout.layout_base_list
    }

    /**
     * 初始化
     */
    override fun init() {
        CommonUtils.setRefreshAttribute(mContext, base_refresh_layout)
        base_refresh_layout.setOnLoadMoreListener {
            loadMore()
        }
        base_refresh_layout.setOnRefreshListener {
            refresh()
        }

        base_rv.layoutManager = LinearLayoutManager(mContext)

        initLazy()
    }

    /**
     * 加载更多的时候
     */
    abstract fun loadMore()

    /**
     * 刷新时候调用
     */
    abstract fun refresh()

    // Call this with the items just fetched. Example: on page 1 with 3 items, load more is turned
    // off, page stays 1 and the list is marked as having no more data. On page 1 with a full
    // PAGE_SIZE list, load more is turned back on and page becomes 2.
    fun success(currentList: List<*>) {
        //当第一次获取并且数量不等于10的时候就直接显示没有更多数据了，否则页数加一并且重置没有更多数据
        if (1 == page && MyConstant.PAGE_SIZE != currentList.size) {
            base_refresh_layout.setEnableLoadMore(false)
        } else {
            base_refresh_layout.resetNoMoreData()
            base_refresh_layout.setEnableLoadMore(true)
            page++
        }
        // This runs after the increment above, so an empty first page reaches it only because that
        // branch kept page at 1. An empty later page shows no empty view, only the no-more-data
        // state.
        if (currentList.isEmpty() && 1 == page) {
            showCustomEmpty()
        }
        if (MyConstant.PAGE_SIZE != currentList.size) {
            base_refresh_layout.finishLoadMoreWithNoMoreData()
        }
        // Only the gesture in progress is closed, so a first load started without a gesture skips
        // both calls.
        if (base_refresh_layout.state == RefreshState.Refreshing) {
            base_refresh_layout.finishRefresh(true)
        }
        if (base_refresh_layout.state == RefreshState.Loading) {
            base_refresh_layout.finishLoadMore(true)
        }
    }

    // Fails the running gesture and passes the list to showCustomError. page is left unchanged, so
    // the next request asks for the same page again.
    protected fun error(allList: List<*>) {
        if (base_refresh_layout.state == RefreshState.Refreshing) {
            base_refresh_layout.finishRefresh(false)
        }
        if (base_refresh_layout.state == RefreshState.Loading) {
            base_refresh_layout.finishLoadMore(false)
        }
       showCustomError(allList)
    }

    /**
     * 初始化完成后调用
     */
    abstract fun initLazy()
}
