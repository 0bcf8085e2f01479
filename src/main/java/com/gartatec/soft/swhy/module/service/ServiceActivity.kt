/*
 * Shows a two-column grid of service tiles and opens a destination when one is tapped. initData
 * builds a fixed list of five ServiceInfo entries and wraps it in a ServiceAdapter. init then
 * attaches that adapter to the RecyclerView and installs a click listener. The listener reads the
 * tapped entry from the same serviceInfoList the adapter was built from, so list and adapter
 * positions match, and the entry's status picks the screen.
 */
package com.gartatec.soft.swhy.module.service

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.module.information.InformationListActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.ui.activity.WaitActivity

/**
 * @purpose 服务驿站
 */
class ServiceActivity : BaseActivityImpl() {

    /**
     * Built once in initData; the click listener indexes it by adapter position, so it must keep
     * the adapter's order.
     */
    private lateinit var serviceInfoList: ArrayList<ServiceInfo> ;
    private lateinit var serviceAdapter: ServiceAdapter;

    override fun getContentRes(): Int {
        return R.layout.layout_service_activity
    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun init() {
        setTitle("服务驿站")
        findViewById<RecyclerView>(R.id.service_rv).layoutManager = GridLayoutManager(this, 2)
        // serviceAdapter is a lateinit set in initData, so initData must already have run or this
        // read throws.
        findViewById<RecyclerView>(R.id.service_rv).adapter = serviceAdapter
        serviceAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val serviceInfo = serviceInfoList[position]
            // Status picks the target: 1 opens the URL, or WaitActivity when the URL is empty; 3
            // and 4 open the URL with 0 as the last argument; 5 opens an information list; any
            // other value does nothing.
            if (1 == serviceInfo.status) {
                if (serviceInfo.jumpUrl.isNotEmpty()) {
                    NewsDetailActivity.start(
                        mContext,
                        "",
                        serviceInfo.title,
                        serviceInfo.jumpUrl,
                        -1
                    )
                } else {
                    start(WaitActivity::class.java)
                }
            } else if (3 == serviceInfo.status) {
                NewsDetailActivity.start(mContext, "", serviceInfo.title, serviceInfo.jumpUrl, 0)
            } else if (4 == serviceInfo.status) {
                NewsDetailActivity.start(
                    mContext,
                    "",
                    serviceInfo.title,
                    serviceInfo.jumpUrl,
                    0
                )
            } else if (5 == serviceInfo.status) {
                InformationListActivity.start(
                    mContext,
                    serviceInfo.title, "10"
                )
            }
        })

    }

    override fun initData() {
        serviceInfoList = arrayListOf<ServiceInfo>()
        serviceInfoList.add(
            ServiceInfo(
                R.mipmap.service_menu1,
                1,
                "http://203.0.113.10/rest/tools/showArticle?articleId=60973360f1ed43e187b73a7c13d4c794&userId=",
                "福利指南"
            )
        )
        // The current user's uid from App.app is appended as the final query value, fixed when
        // initData runs.
        val url =
            "http://h5.demo.siuvo.cn/#!/userLanding/?title=%E5%81%A5%E5%BA%B7%E5%85%B3%E7%88%B1&organizationId=shenwanClinic_psychiatry&identifier=" + App.app.myUserInfo.uid
        serviceInfoList.add(ServiceInfo(R.mipmap.service_menu2, 4, url, "健康服务"))
        serviceInfoList.add(
            ServiceInfo(
                R.mipmap.service_menu3,
                3,
                "http://203.0.113.10/rest/tools/showArticle?articleId=f08913db32f04fa3a7d21e5029632355&userId=",
                "文化服务"
            )
        )
        serviceInfoList.add(ServiceInfo(R.mipmap.service_menu4, 5, "", "生活服务"))
        // Placeholder tile with status 0, which the click listener ignores.
        serviceInfoList.add(ServiceInfo(R.mipmap.service_menu_default, 0, "", "敬请期待"))
        serviceAdapter = ServiceAdapter(serviceInfoList)
    }

    override fun errorClickCallback() {
    }

    override fun emptyClickCallback() {
    }
}
