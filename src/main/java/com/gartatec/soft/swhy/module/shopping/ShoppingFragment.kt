/*
 * Shows a paged two-column grid of goods that can be exchanged, with pull-to-refresh, load-more
 * and a points-lottery icon that appears only when the server enables it. initData must run before
 * init, because init attaches the lateinit adapter that initData creates. Each fetch parses the
 * goodsList array into ShoppingModel rows and merges them into dataList, which the adapter also
 * shows; success then moves page forward and closes the refresh indicators, while any failure goes
 * to error. A tapped row that is not yet exchanged opens ShopExchangeActivity, and
 * onActivityResult marks that row as exchanged.
 */
package com.gartatec.soft.swhy.module.shopping

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.base.BaseConstants
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.LogUtils
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseFragmentImpl
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.login.ConfirmUserInfoActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.weight.divider.Y_Divider
import com.gartatec.soft.swhy.weight.divider.Y_DividerBuilder
import com.gartatec.soft.swhy.weight.divider.Y_DividerItemDecoration
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShoppingFragment : BaseFragmentImpl(), OnRefreshLoadMoreListener {

    /**
     * Created in initData over dataList, so later changes to dataList show up in this adapter.
     */
    lateinit var shoppingListAdapter: ShoppingListAdapter
    lateinit var dataList: ArrayList<ShoppingModel>
    /**
     * Next page to request. onRefresh resets it to 1, and success moves it forward after each full
     * page.
     */
    var page = 1
    /**
     * Position of the last tapped row, read by onActivityResult. It stays -1 until the first tap.
     */
    private var chooseIndex = -1

    override fun getContentRes(): Int {
        return R.layout.layout_shopping
    }

    override fun init() {
        CommonUtils.setRefreshAttribute(mContext, view!!.findViewById(R.id.shopping_refresh))
        view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh)
            .setOnRefreshLoadMoreListener(this)
        view!!.findViewById<RecyclerView>(R.id.shopping_rv).layoutManager =
            GridLayoutManager(mContext, 2)
        // Relies on initData having already built the adapter; otherwise the lateinit access
        // throws.
        view!!.findViewById<RecyclerView>(R.id.shopping_rv).adapter = shoppingListAdapter
        view!!.findViewById<RecyclerView>(R.id.shopping_rv).addItemDecoration(
            DividerItemDecoration(mContext)
        )
        // The goods list and the lottery status are requested at the same time, and each updates
        // its own views.
        loadShoppingData()
        getStatus()
    }

    override fun initData() {
        // This loading view is hidden by loadShoppingData once the first response arrives.
        showCustomLoading()
        dataList = arrayListOf()
        shoppingListAdapter = ShoppingListAdapter(dataList)
        shoppingListAdapter.setOnItemClickListener { _, _, position ->
            chooseIndex = position
            // "0" marks goods the user has not exchanged yet. Any other value shows a toast
            // instead of opening the exchange screen.
            if (dataList[position].isExchange == "0") {
                val bundle = Bundle()
                bundle.putString("shopId", dataList[position].id)
                bundle.putString("url", dataList[position].goodsContentUrl)
                start(ShopExchangeActivity::class.java, bundle)
            } else {
                toastNormal("您已兑换了该商品不能再次兑换了")
            }
        }
    }

    /**
     * Retries with the current page value, which stays 1 after a failed first load because success
     * never ran.
     */
    override fun emptyClickCallback() {
        showCustomLoading()
        loadShoppingData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        loadShoppingData()
    }

    /**
     * The request runs on the io context, and parsing plus view updates run back in the launching
     * scope. Any exception goes to error(dataList).
     */
    private fun loadShoppingData(): Job {
        return launch(CustomExceptionHandler({ error(dataList) })) {
            val result = withContext(io) {
                HttpRepository.apiService
                    .getShoppingListAsync(page)
            }
            val data = result.data
            hideCustomLoading()
            val list = arrayListOf<ShoppingModel>()
            data?.let {
                val array = it.getAsJsonArray("goodsList")
                for (item in array) {
                    list.add(Gson().fromJson(item, ShoppingModel::class.java))
                }
                // Page 1 replaces the whole list, which covers pull-to-refresh; later pages are
                // appended.
                if (page == 1) {
                    dataList.clear()
                }
                dataList.addAll(list)
                shoppingListAdapter.setNewData(dataList)
                success(list)
            }
        }
    }

    fun success(currentList: List<*>) {
        if (1 == page && currentList.size != MyConstant.PAGE_SIZE) {
            view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh)
                .setEnableLoadMore(false)
        } else {
            view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh).resetNoMoreData()
            view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh)
                .setEnableLoadMore(true)
            page++
        }
        // An empty first page counts as short, so page is still 1 here and the empty view shows.
        if (currentList.isEmpty() && 1 == page) {
            showCustomEmpty("暂未开始兑换")
        }
        if (currentList.size != MyConstant.PAGE_SIZE) {
            view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh)
                .finishLoadMoreWithNoMoreData()
        }
        // Only the indicator that is actually running is finished, so the same method serves both
        // refresh and load-more.
        if (view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh).state == RefreshState.Refreshing) {
            view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh).finishRefresh(true)
        }
        if (view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh).state == RefreshState.Loading) {
            view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh).finishLoadMore(true)
        }
    }

    /**
     * Closes whichever indicator is running as failed, then shows the error state with the rows
     * already loaded.
     */
    private fun error(allList: List<*>) {
        if (view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh).state == RefreshState.Refreshing) {
            view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh).finishRefresh(false)
        }
        if (view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh).state == RefreshState.Loading) {
            view!!.findViewById<SmartRefreshLayout>(R.id.shopping_refresh).finishLoadMore(false)
        }
        showCustomError(allList)
    }


    /**
     * Requests the page that success has already advanced to.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadShoppingData()
    }

    /**
     * Starting again from page 1 makes loadShoppingData clear the old rows. The lottery icon
     * status is fetched again too.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        loadShoppingData()
        getStatus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code shopDetailResultCode marks the chosen row as exchanged. A chooseIndex of -1 means no row was
        // picked.
        if (resultCode == BaseConstants.shopDetailResultCode && chooseIndex > -1) {
            // The model is changed in place and written back to the same index. The payload lets
            // the adapter apply a partial update to that row.
            val model = dataList[chooseIndex]
            model.isExchange = "1"
            dataList[chooseIndex] = model
            shoppingListAdapter.notifyItemChanged(chooseIndex, model)
        }
    }

    /**
     * A failure here is only logged, and the icon keeps whatever visibility it had before.
     */
    private fun getStatus(): Job {
        return launch(CustomExceptionHandler({
            LogUtils.d("获取积分抽奖状态失败->${it.msg}")
        })) {
            val result = withContext(io) {
                HttpRepository.apiService
                    .getShoppingIntegralStatusAsync()
            }
            val data = result.data
            data?.let {
                // state 1 shows the icon and binds its click; any other value hides it.
                if (it.get("state").asInt == 1) {
                    view!!.findViewById<ImageView>(R.id.shopping_integral_iv).visibility =
                        View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.shopping_integral_iv)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // Ignore repeated clicks within 800 ms
                                val currentTimeMillis = System.currentTimeMillis()
                                // Views that implement Checkable skip the 800 ms check.
                                // lastClickTime is stored per view, so each view is throttled on
                                // its own.
                                if (((currentTimeMillis - view.lastClickTime) > 800L
                                        ) || view is Checkable
                                ) {
                                    view.lastClickTime = currentTimeMillis
                                    // The lottery page opens only if both address and area are
                                    // non-empty. Otherwise a hint dialog is shown, and its
                                    // callback opens ConfirmUserInfoActivity with 2.
                                    if (App.app.myUserInfo.address.isNotEmpty() && App.app.myUserInfo.area.isNotEmpty()) {
                                        // Opens the URL from the status response, captured in the
                                        // closure when the status arrived.
                                        NewsDetailActivity.start(
                                            mContext,
                                            "",
                                            "积分抽奖",
                                            it.get("url").asString,
                                            0
                                        )
                                    } else {
                                        CommonUtils.getHintDialog(
                                            mContext,
                                            "请设置您的收货地址后再进行抽奖",
                                            {
                                                ConfirmUserInfoActivity.start(mContext, 2)
                                            }
                                        ).show()
                                    }
                                }
                            }
                        })
                } else {
                    view!!.findViewById<ImageView>(R.id.shopping_integral_iv).visibility =
                        View.GONE
                }
            }
        }
    }

    /**
     * Draws grid lines for the two-column layout, using an item's position parity to find its
     * column.
     */
    private class DividerItemDecoration(context: Context) :
        Y_DividerItemDecoration(context) {

        override fun getDivider(itemPosition: Int): Y_Divider? {
            // Example: position 4 is in the left column and gets right and bottom lines; position
            // 5 is in the right column and gets only a bottom line, so no line appears on the
            // outer edge.
            return when (itemPosition % 2) {
                0 -> {
                    Y_DividerBuilder()
                        .setRightSideLine(true, Color.parseColor("#f2f2f2"), 1F, 0F, 0F)
                        .setBottomSideLine(true, Color.parseColor("#f2f2f2"), 1F, 0F, 0F)
                        .create()
                }
                1 -> {
                    Y_DividerBuilder()
                        .setBottomSideLine(true, Color.parseColor("#f2f2f2"), 1F, 0F, 0F)
                        .create()
                }
                else -> null
            }
        }
    }
}
