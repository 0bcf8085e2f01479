/*
 * Draws NEWS rows as a nested vertical list of the row's news items, built with
 * InformationAdapter.
 */
package com.gartatec.soft.swhy.module.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.module.information.InformationAdapter

class HomeProvider2 : BaseItemProvider<HomeModel, BaseViewHolder>() {
    override fun layout(): Int {
        return R.layout.layout_main_news_content
    }

    override fun viewType(): Int {
        return HomeModel.NEWS
    }

    override fun convert(helper: BaseViewHolder?, data: HomeModel?, position: Int) {
        // The layout's root view must be a RecyclerView, or this cast throws.
        val recyclerView = helper?.itemView as RecyclerView
        // With nested scrolling off, the outer list carries the scrolling for these items.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // A fresh adapter is set on each bind. newsList must be non-null here, or the call throws.
        recyclerView.adapter = InformationAdapter(data?.newsList!!)

    }
}
