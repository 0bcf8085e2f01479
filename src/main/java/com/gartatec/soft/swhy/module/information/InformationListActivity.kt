/*
 * Shows a paged list of information items fetched for the category code and search text passed in
 * the launching Intent. initData reads the extras and builds the adapter over dataList, then
 * initLazy attaches that adapter to the base RecyclerView and makes the first request. refresh
 * resets the page to 1 and loadMore requests whatever page the base class currently holds. getData
 * either replaces or extends dataList before reporting to the base list state. A tap routes on
 * special newsDetailUrl markers first, then on showType.
 */
package com.gartatec.soft.swhy.module.information

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListActivity
import com.gartatec.soft.swhy.module.home_activity.BeltActivity
import com.gartatec.soft.swhy.module.home_activity.BeltActivityModel
import com.gartatec.soft.swhy.module.jbz.HbActivity
import com.gartatec.soft.swhy.module.jbz.HomeActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.ui.activity.WaitActivity

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InformationListActivity : BaseListActivity() {

    private var topTitle = ""
    var code = ""
    var searchContent = ""

    lateinit var adapter: InformationAdapter
    lateinit var dataList: ArrayList<InformationModel>

    override fun refresh() {
        // Resetting the page first makes getData clear dataList instead of appending to it.
        page = 1
        getData()
    }

    override fun loadMore() {
        getData()
    }

    override fun initLazy() {
        setTitle(topTitle)
        findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        getData()
    }

    override fun initData() {
        showCustomLoading()
        dataList = ArrayList()
        adapter = InformationAdapter(dataList)

        // All three extras are asserted non-null, so starting this screen without them throws;
        // start always supplies them, with the search text defaulting to an empty string.
        code = intent.getStringExtra("code")!!
        topTitle = intent.getStringExtra("title")!!
        searchContent = intent.getStringExtra("search_content")!!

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

    companion object {
        fun start(context: Context, title: String, code: String, searchStr: String = "") {
            val starter = Intent(context, InformationListActivity::class.java)
                .putExtra("title", title)
                .putExtra("code", code)
                .putExtra("search_content", searchStr)
            context.startActivity(starter)
        }
    }


    /**
     * A failed request puts the base list into its error state with the current dataList.
     */
    private fun getData() = launch(CustomExceptionHandler {
        error(dataList)
    }) {
        val wrapper = withContext(io) {
            HttpRepository.apiService.getInformationListAsync(code,searchContent, page)
        }

        val items = wrapper.data
        hideCustomLoading()
        // 正常返回
        if (items != null) {
            // Page 1 replaces the list, so a refresh after two loaded pages leaves only the new
            // first page; any other page appends.
            if(page == 1) {
                dataList.clear()
            }
            dataList.addAll(items)
            adapter.setNewData(dataList)
            // success gets only this response's items, not the accumulated list.
            success(items)
        }
    }

    private fun jump(ifm: InformationModel, view: View) {

        // Each marker check returns early, so the showType switch below only runs for ordinary
        // items; here appsFlg "1" picks HomeActivity, anything else HbActivity.
        if (ifm.newsDetailUrl == "jump:JBZ") {
            if ("1" == App.app.myUserInfo.appsFlg) {
                startActivity(Intent(mContext, HomeActivity::class.java))
            } else {
                startActivity(Intent(mContext, HbActivity::class.java))
            }
            return
        }
        if (ifm.newsDetailUrl == "jump:JQQD") {
            startActivity(Intent(mContext,WaitActivity::class.java))
            return
        }

        // This marker recolors the title and records the click before fetching belt data, like
        // ordinary items do.
        if (ifm.newsDetailUrl == "jump:SAHD") {
            view.findViewById<TextView>(R.id.information_title).setTextColor(Color.parseColor("#999999"))
            CommonUtils.setClickStatus(ifm.newsId)
            skipToBeltActivity(ifm.newsTitle)
            return
        }

        // A showType outside 0–4 makes the tap do nothing.
        when (ifm.showType) {

            0,
            1,
            2,
            3,
            4 -> {
                view.findViewById<TextView>(R.id.information_title).setTextColor(Color.parseColor("#999999"))
                CommonUtils.setClickStatus(ifm.newsId)
                NewsDetailActivity.start(mContext, ifm.newsId, ifm.newsTitle,ifm.newsDetailUrl, 1)
            }
        }
    }

    /**
     * Errors hide the loading view and toast the message; a null data result opens nothing.
     */
    private fun skipToBeltActivity(title: String) = launch(CustomExceptionHandler {
        hideLoading()
        toastError(it.msg)
    }) {
        showLoading()
        val wrapper = withContext(io) {
            HttpRepository.apiService.getBeltActivityInfoAsync()
        }
        val result: BeltActivityModel? = wrapper.data
        hideLoading()
        if (result != null) {
            BeltActivity.start(mContext, title, result)
        }
    }
}
