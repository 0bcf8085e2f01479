/*
 * Feeds InformationModel items to a multi-type RecyclerView list, where each item's showType picks
 * which registered provider draws it.
 */
package com.gartatec.soft.swhy.module.information

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter

class InformationAdapter(dataList: ArrayList<InformationModel>) :
    MultipleItemRvAdapter<InformationModel, BaseViewHolder>(dataList) {

    override fun getViewType(t: InformationModel?): Int {
        // Throws if the item or its showType is null, so every item needs a showType that matches
        // one registered provider.
        return t?.showType!!
    }

    override fun registerItemProvider() {
        mProviderDelegate.run {
            registerProvider(InformationProvider1())
            registerProvider(InformationProvider2())
            registerProvider(InformationProvider3())
            registerProvider(InformationProvider4())
            registerProvider(InformationProvider5())

            registerProvider(OtherInfoProvider1())
            registerProvider(OtherInfoProvider2())
        }
    }

    /**
     * Completes the adapter's setup when it is built, including the provider registration above.
     */
    init {
        finishInitialize()
    }
}
