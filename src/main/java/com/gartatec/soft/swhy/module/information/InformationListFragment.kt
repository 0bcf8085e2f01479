/*
 * Shows a paged list of information items for one category code and sends each tap to the matching
 * screen. newInstance puts the code into the arguments; initData reads it and builds the adapter
 * over the shared dataList, and initLazy then attaches that adapter and loads the first page.
 * Refresh, load-more and the empty and error retries all go through getData, which uses the base
 * class's page value to decide whether to replace or append. jump checks special newsDetailUrl
 * values before falling back to showType.
 */
package com.gartatec.soft.swhy.module.information

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.model.BaseResponse
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListFragment
import com.gartatec.soft.swhy.module.home_activity.BeltActivity
import com.gartatec.soft.swhy.module.jbz.HbActivity
import com.gartatec.soft.swhy.module.jbz.HomeActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.ui.activity.WaitActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InformationListFragment : BaseListFragment() {

    private lateinit var adapter: InformationAdapter
    private lateinit var dataList: ArrayList<InformationModel>
    /**
     * Sent to the server as the list filter; stays empty if the fragment has no arguments.
     */
    private var code: String = ""

    companion object {
        fun newInstance(code: String): InformationListFragment {
            val bundle = Bundle()
            val fragment = InformationListFragment()
            bundle.putString("code", code)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun refresh() {
        // Page 1 makes getData clear dataList before adding, so a refresh replaces the list
        // instead of appending to it.
        page = 1
        getData()
    }

    override fun loadMore() {
        // Leaves page as it is; getData appends whenever page is not 1.
        getData()
    }

    override fun initLazy() {
        // Reads the lateinit adapter, so initData must have run first or this throws.
        requireView().findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        getData()
    }

    override fun initData() {
        showCustomLoading()
        dataList = ArrayList<InformationModel>()
        adapter = InformationAdapter(dataList)
        arguments?.let {
            // The !! throws if arguments exist without a "code" entry; newInstance always writes
            // one.
            code = it.getString("code")!!
        }
        // The adapter holds dataList itself, so position indexes the same list the adapter shows.
        adapter.setOnItemClickListener { _, view, position ->
            jump(dataList[position], view)
        }
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getData()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getData()
    }


    /**
     * Any failure hands the current dataList to error(). A response with null data hides the
     * loading view but calls neither success nor error.
     */
    private fun getData() = launch(CustomExceptionHandler { error(dataList) }) {
        withContext(io) { HttpRepository.apiService.getInformationListAsync(code, "", page) }
            .let { bean: BaseResponse<List<InformationModel>> ->
                hideCustomLoading()
                bean.data.also {
                    if (it != null) {
                        // For example, page 1 clears and then fills the list, while page 3 adds
                        // its items after the earlier pages.
                        if (page == 1)
                            dataList.clear()
                        dataList.addAll(it)
                        adapter.setNewData(dataList)
                        success(it)
                    }
                }
            }
    }

    /**
     * Turns pull-to-refresh on or off on the base layout.
     */
    fun updateState(flag: Boolean) {
        requireView().findViewById<SmartRefreshLayout>(R.id.base_refresh_layout).setEnableRefresh(flag)
    }

    // Special jump URLs open their own screens; anything else opens the news detail page
    private fun jump(ifm: InformationModel, view: View) {
        // Each special value returns at the end of its branch, so showType is not checked for it.
        when (ifm.newsDetailUrl) {
            "jump:JBZ" -> {
                // An appsFlg of "1" opens HomeActivity; any other value opens HbActivity.
                if ("1" == App.app.myUserInfo.appsFlg) {
                    startActivity(Intent(mContext, HomeActivity::class.java))
                } else {
                    startActivity(Intent(mContext, HbActivity::class.java))
                }
                return
            }
            "jump:JQQD" -> {
                startActivity(Intent(mContext, WaitActivity::class.java))
                return
            }
            "jump:SAHD" -> {
                // Greys the tapped title and records the click for this newsId before fetching the
                // data BeltActivity needs.
                view.findViewById<TextView>(R.id.information_title).setTextColor(
                    Color.parseColor("#999999")
                )
                CommonUtils.setClickStatus(ifm.newsId)
                skipToBeltActivity(ifm.newsTitle)
                return
            }
        }

        // Values 0 to 4 all grey the title, record the click and open the detail page with the
        // same arguments; any other value does nothing.
        when (ifm.showType) {
            0 -> {
                view.findViewById<TextView>(R.id.information_title).setTextColor(
                    Color.parseColor("#999999")
                )
                CommonUtils.setClickStatus(ifm.newsId)
                NewsDetailActivity.start(mContext, ifm.newsId, ifm.newsTitle, ifm.newsDetailUrl, 1)
            }
            1 -> {
                view.findViewById<TextView>(R.id.information_title).setTextColor(
                    Color.parseColor("#999999")
                )
                CommonUtils.setClickStatus(ifm.newsId)
                NewsDetailActivity.start(mContext, ifm.newsId, ifm.newsTitle, ifm.newsDetailUrl, 1)
            }
            2 -> {
                view.findViewById<TextView>(R.id.information_title).setTextColor(
                    Color.parseColor("#999999")
                )
                CommonUtils.setClickStatus(ifm.newsId)
                NewsDetailActivity.start(mContext, ifm.newsId, ifm.newsTitle, ifm.newsDetailUrl, 1)
            }
            3 -> {
                view.findViewById<TextView>(R.id.information_title).setTextColor(
                    Color.parseColor("#999999")
                )
                CommonUtils.setClickStatus(ifm.newsId)
                NewsDetailActivity.start(mContext, ifm.newsId, ifm.newsTitle, ifm.newsDetailUrl, 1)
            }
            4 -> {
                view.findViewById<TextView>(R.id.information_title).setTextColor(
                    Color.parseColor("#999999")
                )
                CommonUtils.setClickStatus(ifm.newsId)
                NewsDetailActivity.start(mContext, ifm.newsId, ifm.newsTitle, ifm.newsDetailUrl, 1)
            }
        }
    }

    /**
     * Shows loading during the request; on failure it hides it and toasts the error message, and
     * null data opens no screen.
     */
    private fun skipToBeltActivity(
        title: String
    ) = launch(CustomExceptionHandler { hideLoading(); toastError(it.msg) }) {
        showLoading()
        withContext(io) {
            HttpRepository.apiService.getBeltActivityInfoAsync()
        }.let {
            hideLoading()
            it.data?.let { beltModel ->
                BeltActivity.start(
                    mContext,
                    title,
                    beltModel
                )
            }
        }
    }


}
