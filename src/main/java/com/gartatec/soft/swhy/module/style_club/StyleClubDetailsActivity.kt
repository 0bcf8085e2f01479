/*
 * Shows a club's detail page as one list. Two fixed rows are built from the StyleClubInfo passed
 * in the intent, and paged items fetched by the club id follow them. getTypeList is the single
 * loader behind the first load, refresh, load more and both retry callbacks. It rebuilds the two
 * fixed rows whenever page is 1, so they always stay at the top.
 */
package com.gartatec.soft.swhy.module.style_club

import androidx.recyclerview.widget.RecyclerView
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseListActivity
import com.gartatec.soft.swhy.module.information.InformationAdapter
import com.gartatec.soft.swhy.module.information.InformationModel
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 文体社团详情页
 */
class StyleClubDetailsActivity : BaseListActivity() {
    private lateinit var dataList: ArrayList<InformationModel>
    private lateinit var adapter: InformationAdapter
    private var headInformationModel = InformationModel()
    private val introInformationModel = InformationModel()
    var id = ""
    var showTitle = ""
    private lateinit var styleClubInfo: StyleClubInfo

    override fun initData() {
        id = intent.getStringExtra("id")
        showTitle = intent.getStringExtra("title")
        // Every field of the two fixed rows below is copied from this parcelable.
        styleClubInfo = intent.getParcelableExtra("info")

        dataList = ArrayList()
        //活动动态头部简介
        headInformationModel.activity_bg_url = styleClubInfo.detailCover
        headInformationModel.activity_des = styleClubInfo.contents
        headInformationModel.activity_contact_phone = styleClubInfo.contactsPhone
        headInformationModel.activity_contact_name = styleClubInfo.contactsName
        headInformationModel.activity_address = styleClubInfo.area
        headInformationModel.activity_content = styleClubInfo.subTitle
        headInformationModel.activity_title = styleClubInfo.title
        //活动等级
        headInformationModel.level = styleClubInfo.level
        //显示类型
        headInformationModel.showType = InformationModel.OTHER_TYPE_1
        //社团简介
        introInformationModel.introduction = styleClubInfo.content
        //显示类型
        introInformationModel.showType = InformationModel.OTHER_TYPE_2
        // The head row goes first and the intro row second; getTypeList restores the same order on
        // page 1.
        dataList.add(headInformationModel)
        dataList.add(introInformationModel)
    }

    override fun initLazy() {
        setTitle(showTitle)

        adapter = InformationAdapter(dataList)
        findViewById<RecyclerView>(R.id.base_rv).adapter = adapter
        showCustomLoading()
        getTypeList()
    }

    /**
     * 刷新
     */
    override fun refresh() {
        // Resetting to 1 makes getTypeList clear the list and re-add the fixed rows before
        // appending.
        page = 1
        getTypeList()
    }

    /**
     * 加载更多
     */
    override fun loadMore() {
        // page is not changed here, so the request uses whatever value page currently holds.
        getTypeList()
    }

    override fun emptyClickCallback() {
        showCustomLoading()
        getTypeList()
    }

    override fun errorClickCallback() {
        showCustomLoading()
        getTypeList()
    }


    private fun getTypeList(): Job = launch(CustomExceptionHandler {
        // The error state receives dataList, which still holds the fixed rows and any earlier
        // pages.
        error(dataList)
        toastError(it.msg)
    }) {
        val data = withContext(io) {
            HttpRepository.apiService.getInformationListAsync(id, "", page)
        }.data
        // If the response data is null, nothing is appended and success is not called, but the
        // loading view is still hidden below.
        data?.let {
            // For example, on refresh with three items returned, the list becomes head, intro and
            // the three items (five rows); on a later page the items are appended after the rows
            // already shown.
            if (page == 1) {
                dataList.clear()
                dataList.add(headInformationModel)
                dataList.add(introInformationModel)
            }
            dataList.addAll(it)
            adapter.setNewData(dataList)
            success(it)
        }
        hideCustomLoading()
    }
}
