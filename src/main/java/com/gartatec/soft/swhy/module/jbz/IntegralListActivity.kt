/*
 * Shows a paged list of points records fetched from the API, with one list shared by the loader
 * and the adapter. Refresh sets page to 1 and reloads, while load-more and the empty or error
 * retry buttons reload the current page. Every path goes through loadData.
 */
package com.gartatec.soft.swhy.module.jbz

import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IntegralListActivity : BaseListActivity() {
    private lateinit var dataList: ArrayList<IntegralModel>
    private lateinit var integralListAdapter: IntegralListAdapter
    /**
     * Fetches the current page on the io dispatcher, then clears the list only when page is 1,
     * otherwise appends. Any thrown error is routed to error(dataList). A null data field just
     * hides the loading view and reports nothing.
     */
    private fun loadData() = launch(CustomExceptionHandler { error(dataList) }) {
        val resp = withContext(io) { HttpRepository.apiService.getIntegralListAsync(page) }
        val data = resp.data
        hideCustomLoading()
        if (data != null) {
            if (1 == page) {
                dataList.clear()
            }
            dataList.addAll(data)
            integralListAdapter.setNewData(dataList)
            success(data)
        }
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        loadData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        loadData()
    }

    override fun refresh() {
        page = 1
        loadData()
    }

    override fun loadMore() {
        loadData()
    }

    /**
     * Both fields are lateinit and the adapter wraps this same list instance, so this must run
     * before loadData or initLazy touch them.
     */
    override fun initData() {
        this.dataList = ArrayList()
        this.integralListAdapter = IntegralListAdapter(this.dataList)
    }

    override fun getTopResId() = R.layout.layout_integral_list
    override fun initLazy() {
        setTitle("积分列表")
        showCustomLoading()
        findViewById<RecyclerView>(R.id.base_rv).adapter = this.integralListAdapter
        loadData()
    }
}
