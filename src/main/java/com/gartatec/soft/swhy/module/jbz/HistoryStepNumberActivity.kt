/*
 * Paged list of past step records. initData builds the list and adapter, and initLazy attaches
 * them to base_rv; both are lateinit, so initLazy depends on initData having run first. loadData
 * fetches the current page on io, merges it into dataList and reports success or error to
 * BaseListActivity. refresh resets page to 1 before loading.
 */
package com.gartatec.soft.swhy.module.jbz

import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 历史步数
 */
class HistoryStepNumberActivity: BaseListActivity() {

    private lateinit var dataList: ArrayList<HistoryStepNumberModel>
    private lateinit var stepNumberAdapter: HistoryStepNumberAdapter

    override fun initData() {

        dataList = ArrayList()
        stepNumberAdapter = HistoryStepNumberAdapter(dataList)
    }

    override fun initLazy() {
        setTitle("历史步数")
        showCustomLoading()
        with(findViewById<RecyclerView>(R.id.base_rv)){
            adapter = stepNumberAdapter
        }
        loadData()
    }

    //加载历史记录
    private fun loadData() = launch(CustomExceptionHandler { //异常处理
        // On failure the base class receives the list as it currently stands.
        error(dataList)
    }) {
        val data = withContext(io) {
            //获取历史步数
            HttpRepository.apiService.getHistoryStepAsync(page)
        }
        //隐藏自定义loading
        hideCustomLoading()
        data.data?.let {
            // Page 1 replaces the list, so a refresh does not append duplicates; later pages are
            // appended.
            if (page == 1) dataList.clear()
            dataList.addAll(it)
            stepNumberAdapter.setNewData(dataList)
            // success gets only the newly fetched page, not the whole list.
            success(it)
        }
    }


    override fun refresh() {
        page = 1
        loadData()
    }

    override fun loadMore() {
        loadData()
    }

    override fun emptyClickCallback() {
            showCustomLoading()
            loadData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        loadData()

    }

    override fun getTopResId(): Int {
        return R.layout.layout_history_step_number
    }


}
