/*
 * Loads messages page by page on the io context, converting each element of the response's
 * "result" array into a MsgInfo with Gson. Refresh, load-more and the empty and error retries all
 * go through getAppMessageList, which fills the one msgList shared with MsgListAdapter and reports
 * to the base class through success or error.
 */
package com.gartatec.soft.swhy.module.user_msg

import androidx.recyclerview.widget.RecyclerView
import com.custom.baselib.utils.LogUtils
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MsgListActivity : BaseListActivity() {

    /**
     * Same instance as the adapter's data, so adding items here changes what the list shows.
     */
    private lateinit var msgList: ArrayList<MsgInfo>
    private lateinit var msgListAdapter: MsgListAdapter

    override fun initData() {
        msgList = ArrayList()
        msgListAdapter = MsgListAdapter(msgList)
    }

    override fun initLazy() {
        setTitle("消息")
        findViewById<RecyclerView>(R.id.base_rv).adapter = msgListAdapter
        showCustomLoading()
        getAppMessageList()
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getAppMessageList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getAppMessageList()
    }

    override fun refresh() {
        page = 1
        getAppMessageList()
    }

    override fun loadMore() {
        getAppMessageList()
    }

    private fun getAppMessageList(): Job = launch(CustomExceptionHandler {
        error(msgList)
        toastError(it.msg)
    }) {
        val result = withContext(io) {
            HttpRepository.apiService.getAppMessageAsync(page)
        }
        result.data?.let {
            // Page 1 replaces the list; later pages append to it.
            if (page == 1) {
                msgList.clear()
            }
            val jsonArray = it.getAsJsonArray("result")
            for (element in jsonArray) {

                LogUtils.d(element)

                val msgInfo = Gson().fromJson(element, MsgInfo::class.java)
                msgList.add(msgInfo)
            }
            msgListAdapter.setNewData(msgList)
            // The base class receives only this page's elements, not the accumulated list.
            success(jsonArray.toList())
        }
        hideCustomLoading()
    }

}
