/*
 * Shows the user's point total, today's sign-in state and a paged list of point records, and lets
 * the user sign in. initData creates the shared list and adapter, and initLazy needs them because
 * it attaches the adapter and starts the first loads. getIntegralList fetches the page held in
 * `page` and hands the result to customSuccess. customSuccess advances `page` and drives the
 * refresh layout. sign posts the sign-in, then reloads both the totals and the list from page 1.
 */
package com.gartatec.soft.swhy.module.integral_sign

import android.view.View
import android.widget.Checkable

import androidx.recyclerview.widget.RecyclerView

import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListActivity
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.layout_integral_sign.*

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IntegralSignActivity : BaseListActivity() {

    /**
     * Wraps dataList itself, so changes to that list are what the adapter shows.
     */
    private lateinit var adapter: IntegralSignListAdapter
    
    private lateinit var dataList: ArrayList<IntegralSignItem>
    
    /**
     * Setting page back to 1 makes getIntegralList clear the old rows before adding the fresh
     * first page.
     */
    override fun refresh() {
        page = 1
        getIntegralList()
    }

    override fun getTopResId(): Int {
        return R.layout.layout_integral_sign
    }

    override fun emptyClickCallback() {

    }

    override fun loadMore() {
        getIntegralList()
    }

    override fun initLazy() {
        setTitle("我的积分")
        findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        getIntegralList()
        getAllIntegral()
        integral_sign_sign.setOnClickListener {
            // Ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // A view that implements Checkable passes this check on every click, so only
            // non-Checkable views are throttled.
            if (currentTimeMillis - integral_sign_sign.lastClickTime > 800 || integral_sign_sign is Checkable) {
                integral_sign_sign.lastClickTime = currentTimeMillis
                sign()
            }
        }
        tvSave?.text = "积分规则"
        tvSave?.visibility = View.VISIBLE
        tvSave?.let { view ->
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - view.lastClickTime > 800 || view is Checkable) {
                    view.lastClickTime = currentTimeMillis
                    NewsDetailActivity.start(mContext,"","积分规则",MyConstant.INTEGRAL_RULE_URL, 0)
                }
            }
        }
    }

    override fun initData() {
        dataList = ArrayList()
        adapter = IntegralSignListAdapter(dataList)
    }
    
    override fun errorClickCallback() {

    }

    private fun getIntegralList(): Job {
        return launch(CustomExceptionHandler {
            toastError(it.msg)
            refreshOrLoadError(findViewById(R.id.base_refresh_layout))
        }) {
            // The request runs on the io context and uses the value `page` has at that moment. The
            // rest of the block continues on the launching context.
            val result = withContext(io) {
                HttpRepository.apiService.getSignIntegralListAsync(
                    page
                )
            }
            if (result.data != null) {
                // Only the first page replaces the rows; later pages are appended to them.
                if (page == 1) {
                    dataList.clear()
                }
                dataList.addAll(result.data!!)
                adapter.setNewData(dataList)

                customSuccess(result.data!!)
            } else {
                // A null data payload counts as an empty page. On page 1 this turns load-more off,
                // and on any page it marks the list as having no more data.
                customSuccess(emptyList<IntegralSignItem>())
            }
        }
    }

    // A page holds 10 items; a shorter page means there is no more data
    fun customSuccess(currentList: List<*>) {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.base_refresh_layout)
        // A first page shorter than PAGE_SIZE disables load-more and leaves page at 1. Any other
        // result re-enables load-more and increments page. For example, a full first page moves
        // page from 1 to 2, so the next loadMore asks for page 2.
        if (1 == page && currentList.size != MyConstant.PAGE_SIZE) {
            refreshLayout.setEnableLoadMore(false)
        } else {
            refreshLayout.resetNoMoreData()
            refreshLayout.setEnableLoadMore(true)
            page += 1
        }
        if (currentList.size != MyConstant.PAGE_SIZE) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        // Ends whichever gesture started this load, refresh or load-more, so its indicator stops.
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh(true)
        }
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore(true)
        }
    }

    private fun getAllIntegral(): Job {
        return launch(CustomExceptionHandler {

        }) {
            val result = withContext(io) {
                HttpRepository.apiService.getAllPointsAsync()
            }
            if (result.data != null) {
                integral_sign_count.text = "目前有${result.data!!["allPoints"]?.asString}积分"
                // Any status other than "1" or "0", or a missing one, leaves the button as it was.
                when (result.data!!["signInStatus"]?.asString) {
                    "1" -> {
                        integral_sign_sign.text = "已签到"
                        integral_sign_sign.setBackgroundResource(R.drawable.integral_signed_bg)
                        integral_sign_sign.isEnabled = false
                    }
                    "0" -> {
                        integral_sign_sign.text = "签到"
                        integral_sign_sign.setBackgroundResource(R.drawable.integral_unsign_bg)
                        integral_sign_sign.isEnabled = true
                    }
                }
            }
        }
    }

    fun sign(): Job {
        // The error handler also hides the loading indicator, because a failed request skips the
        // hideLoading on the success path.
        return launch(CustomExceptionHandler(
            {
                hideLoading()
                toastError(it.msg)
            }
        )) {
            showLoading()
            val result = withContext(io) {
                HttpRepository.apiService.signAsync()
            }
            hideLoading()
            toastNormal(result.msg)
            // Reloads the button state and point total, and restarts the record list from page 1
            // so the new entry shows up.
            getAllIntegral()
            refresh()
        }

    }

}
