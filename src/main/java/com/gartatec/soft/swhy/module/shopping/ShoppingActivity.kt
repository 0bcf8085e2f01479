/*
 * Shows shop goods in a two-column grid, loaded page by page, plus a points-draw button that
 * appears only when the server enables it. initData builds the list, the adapter and the item
 * click handler. initLazy then attaches them to base_rv and starts the first page load and the
 * status query. refresh sets page to 1 and repeats both calls, while loadMore loads with whatever
 * page value is current. Tapping an item that is not yet exchanged stores its position in
 * chooseIndex and opens the exchange screen. When that screen returns shopDetailResultCode,
 * onActivityResult marks the same row as exchanged.
 */
package com.gartatec.soft.swhy.module.shopping

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Checkable

import androidx.recyclerview.widget.GridLayoutManager

import com.custom.baselib.base.BaseConstants
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.LogUtils
import com.google.gson.Gson
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListActivity
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.login.ConfirmUserInfoActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.weight.divider.Y_Divider
import com.gartatec.soft.swhy.weight.divider.Y_DividerBuilder
import com.gartatec.soft.swhy.weight.divider.Y_DividerItemDecoration

import kotlinx.android.synthetic.main.activity_shopping.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShoppingActivity : BaseListActivity() {

    /**
     * Holds every loaded page in display order. The adapter is given this same list object, so an
     * index into it is also an adapter position.
     */
    private lateinit var dataList: ArrayList<ShoppingModel>
    private lateinit var shoppingListAdapter: ShoppingListAdapter

    override fun refresh() {
        page = 1
        loadShoppingData()
        getStatus()
    }

    override fun loadMore() {
        loadShoppingData()
    }

    override fun initLazy() {
        setTitle("商城")
        base_rv.adapter = shoppingListAdapter
        base_rv.layoutManager = GridLayoutManager(mContext, 2)
        base_rv.addItemDecoration(DividerItemDecoration(mContext))
        loadShoppingData()
        getStatus()
    }

    override fun getContentRes(): Int = R.layout.activity_shopping

    /**
     * initLazy reads shoppingListAdapter, so this must run before it, or the lateinit access
     * throws.
     */
    override fun initData() {
        showCustomLoading()
        dataList = ArrayList()
        shoppingListAdapter = ShoppingListAdapter(dataList)
        shoppingListAdapter.setOnItemClickListener { adapter, view, position ->
            chooseIndex = position
            // Only "0" opens the exchange screen. Any other value, including the "1" set by
            // onActivityResult, shows the toast instead.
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

    override fun emptyClickCallback() {
        showCustomLoading()
        loadShoppingData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        loadShoppingData()
    }

    /**
     * Only a non-null "data" object updates the list. When it is null, the loading view is hidden
     * and success ends the list as on an empty page.
     */
    private fun loadShoppingData() = launch(
        CustomExceptionHandler {
            // On a failed request or parse, error receives the accumulated list, not the page that
            // failed.
            error(dataList)
        }) {
        val shoppingListResponse =
            withContext(io) {
                HttpRepository.apiService.getShoppingListAsync(page)
            }
        val shoppingListObj = shoppingListResponse.data
        // Hidden as soon as a response arrives, before any parsing, whether or not data is
        // present.
        hideCustomLoading()
        val shoppingList = ArrayList<ShoppingModel>()
        if (shoppingListObj != null) {
            val jsonArray = shoppingListObj.getAsJsonArray("goodsList")
            jsonArray.forEach {
                shoppingList.add(Gson().fromJson(it, ShoppingModel::class.java))
            }
            // Page 1 replaces the rows and later pages append. After refresh, for example, the old
            // rows are cleared before the new first page is added.
            if (page == 1) {
                dataList.clear()
            }
            dataList.addAll(shoppingList)
            shoppingListAdapter.setNewData(dataList)
        }
        // Gets only this page's items (none when data is null), not the accumulated dataList.
        success(shoppingList)
    }

    /**
     * Even positions are the left column and get a right and bottom line; odd positions get only a
     * bottom line. So the gap between columns is drawn once. For example, position 4 gives 4 % 2 =
     * 0, so it gets both lines.
     */
    private class DividerItemDecoration(context: Context) : Y_DividerItemDecoration(context) {

        override fun getDivider(itemPosition: Int): Y_Divider? {
            return when (itemPosition % 2) {
                0 -> {
                    Y_DividerBuilder()
                        .setRightSideLine(true, Color.parseColor("#f2f2f2"), 1f, 0f, 0f)
                        .setBottomSideLine(true, Color.parseColor("#f2f2f2"), 1f, 0f, 0f)
                        .create()
                }
                1 -> {
                    Y_DividerBuilder()
                        .setBottomSideLine(true, Color.parseColor("#f2f2f2"), 1f, 0f, 0f)
                        .create()
                }
                else -> {
                    null
                }
            }
        }
    }

    /**
     * -1 means no item has been tapped yet, so a result code arriving before any tap changes
     * nothing.
     */
    var chooseIndex = -1
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code shopDetailResultCode marks the chosen item as exchanged in place. This only happens when
        // chooseIndex has been set to 0 or more.
        if (resultCode == BaseConstants.shopDetailResultCode) {
            if (chooseIndex > -1) {
                val model = dataList[chooseIndex]
                model.isExchange = "1"
                dataList[chooseIndex] = model
                // Passing the model as a payload lets the adapter rebind just this row instead of
                // the whole list.
                shoppingListAdapter.notifyItemChanged(chooseIndex,model)
            }
        }
    }

    private fun getStatus() = launch(
        CustomExceptionHandler {
            // Failures are only logged, and the button keeps whatever visibility it had.
            LogUtils.d("获取积分抽奖状态失败->${it.msg}")
        }) {
        val btnResponse =
            withContext(io) {
                HttpRepository.apiService.getShoppingIntegralStatusAsync()
            }
        val btnObj = btnResponse.data
        if (btnObj != null) {
            // A state of 1 shows the button and any other value hides it. When data is null, the
            // visibility is left unchanged.
            val state = btnObj.get("state").asInt
            if (state == 1) {
                shopping_integral_iv.visibility = View.VISIBLE
                val integralView = shopping_integral_iv
                integralView.setOnClickListener {
                    // Ignore repeated clicks within 800 ms
                    val currentTimeMillis = System.currentTimeMillis()
                    // Views that implement Checkable skip the 800 ms check. lastClickTime is kept
                    // per view, so it survives across clicks.
                    if (currentTimeMillis - integralView.lastClickTime > 800L || integralView is Checkable) {
                        integralView.lastClickTime = currentTimeMillis
                        // If the address or the area is empty, the user is first sent to
                        // ConfirmUserInfoActivity. Otherwise the draw page opens with the url from
                        // this status response.
                        if (App.app.myUserInfo.address.isEmpty() || App.app.myUserInfo.area.isEmpty()) {
                            CommonUtils.getHintDialog(mContext, "请设置您的收货地址后再进行抽奖") {
                                ConfirmUserInfoActivity.start(mContext, 2)
                            }.show()
                        } else {
                            NewsDetailActivity.start(
                                mContext,
                                "",
                                "积分抽奖",
                                btnObj.get("url").asString,
                                0
                            )
                        }
                    }
                }
            } else {
                shopping_integral_iv.visibility = View.GONE
            }
        }
    }
}
