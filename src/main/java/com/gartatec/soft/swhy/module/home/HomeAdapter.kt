/*
 * Feeds HomeModel rows into a multi-type list and picks HomeProvider1 or HomeProvider2 for each
 * row by its showType.
 */
package com.gartatec.soft.swhy.module.home

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter

class HomeAdapter(dataList: ArrayList<HomeModel>) : MultipleItemRvAdapter<HomeModel, BaseViewHolder>(dataList) {


    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(HomeProvider1())
        mProviderDelegate.registerProvider(HomeProvider2())
    }

    override fun getViewType(t: HomeModel?): Int {
        // A null row throws here. Only HEADER (1) and NEWS (2) have a registered provider.
        return t?.showType!!
    }

    init {
        finishInitialize()
    }
}
