/*
 * Shows the user's goods orders as a paged list loaded from the network. initData creates the
 * backing list and adapter, and initLazy attaches the adapter and makes the first request.
 * Refresh, load-more and the empty/error retry callbacks all go through getOrderList.
 * goodsOrderList is shared with the adapter, which gets it back through setNewData after each
 * change.
 */
package com.gartatec.soft.swhy.module.user_order

import androidx.recyclerview.widget.RecyclerView

import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderListActivity : BaseListActivity() {
    private lateinit var goodsOrderList: ArrayList<GoodsOrder>
    private lateinit var orderListAdapter: OrderListAdapter
    /**
     * Reads orderListAdapter, so initData must already have run, or the lateinit access throws.
     */
    override fun initLazy() {
        setTitle("我的订单")
        findViewById<RecyclerView>(R.id.base_rv).adapter = orderListAdapter
        getOrderList()
    }

    override fun initData() {
        showCustomLoading()
        goodsOrderList = arrayListOf()
        orderListAdapter = OrderListAdapter(goodsOrderList)
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getOrderList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getOrderList()
    }

    override fun refresh() {
        page = 1
        getOrderList()
    }

    override fun loadMore() {
        getOrderList()
    }

    private fun getOrderList(): Job = launch(CustomExceptionHandler {
        error(goodsOrderList)
    }) {
        val baseResp = withContext(io) {
            HttpRepository.apiService.goodsOrderAsync(page)
        }
        hideCustomLoading()
        baseResp.data?.run {
            // Page 1 replaces the earlier rows, while later pages append to them.
            if (page == 1) {
                goodsOrderList.clear()
            }
            goodsOrderList.addAll(goodsOrder)
            orderListAdapter.setNewData(goodsOrderList)
            success(goodsOrder)
        }
    }
}
