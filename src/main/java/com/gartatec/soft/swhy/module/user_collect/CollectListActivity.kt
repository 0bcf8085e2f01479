/*
 * Shows a paged list of collected items. initData creates the list and adapter, and initLazy binds
 * them to base_rv and fetches. Refresh, loadMore and both retry callbacks call getCollectList,
 * which fills the shared list.
 */
package com.gartatec.soft.swhy.module.user_collect

import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListActivity
import com.gartatec.soft.swhy.module.information.InformationAdapter
import com.gartatec.soft.swhy.module.information.InformationModel
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CollectListActivity : BaseListActivity() {
    /**
     * The lateinit list and adapter created here are read by initLazy and getCollectList, so they
     * must exist before either runs.
     */
    override fun initData() {
        showCustomLoading()
        collectList = arrayListOf()
        collectListAdapter = InformationAdapter(collectList)
    }

    /**
     * 下拉刷新
     */
    override fun refresh() {
        // With page back at 1, getCollectList clears the old items instead of appending.
        page = 1
        getCollectList()
    }

    /**
     * 上拉加载
     */
    override fun loadMore() {
        getCollectList()
    }

    override fun initLazy() {
        setTitle("我的收藏")
        findViewById<RecyclerView>(R.id.base_rv).apply {
            adapter = collectListAdapter
        }
        getCollectList()
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getCollectList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getCollectList()
    }

    private lateinit var collectList: ArrayList<InformationModel>
    private lateinit var collectListAdapter: InformationAdapter

    /**
     * 获取收藏列表
     */
    private fun getCollectList() = launch(CustomExceptionHandler({
        error(collectList)
    })) {
        // The request runs on io, and the code after it resumes on the launching context to update
        // the views.
        val resp = withContext(io) {
            HttpRepository.apiService.collectsAsync(page)
        }
        hideCustomLoading()
        // If data is null, the list and adapter stay unchanged, but loading is still hidden.
        resp.data?.let { data ->
            if (page == 1) {
                collectList.clear()
            }
            collectList.addAll(data)
            success(data)
            collectListAdapter.setNewData(collectList)
        }
    }
}
