/*
 * Binds each history string to the search_list_item_tv text of a history_list_item row, using the
 * list passed in as its data.
 */
package com.gartatec.soft.swhy.module.search

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R

class SearchHistoryAdapter(dataList: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.history_list_item, dataList) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.search_list_item_tv, item)
    }
}
