/*
 * Adapter that uses the leader-reader content row layout for each book in the list it is given.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R

class LeaderReaderBookAdapter(dataList: MutableList<BookModel>) :
    BaseQuickAdapter<BookModel, BaseViewHolder>(R.layout.layout_leader_reader_content_item, dataList) {

    override fun convert(helper: BaseViewHolder, item: BookModel?) {

    }
}
