/*
 * Binds each points record to a row showing time, description and amount.
 */
package com.gartatec.soft.swhy.module.jbz

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R

class IntegralListAdapter(dataList: ArrayList<IntegralModel>) :
    BaseQuickAdapter<IntegralModel, BaseViewHolder>(R.layout.layout_integral_item, dataList) {
    override fun convert(
        helper: BaseViewHolder,
        item: IntegralModel?
    ) {
        if (item != null) {
            helper.setText(R.id.tv_left, item.time)
                .setText(R.id.tv_center, item.desc)
                .setText(R.id.tv_right, if (1 == item.type) "+${item.points}" else "${item.points}")
        }
    }
}
