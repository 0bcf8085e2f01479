/*
 * Binds each sort option's name to its row and shows the status icon only on the selected option.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R

class GoodBookRecommendSortTypeAdapter(dataList: List<GoodBookRecommendSortTypeModel>) :
    BaseQuickAdapter<GoodBookRecommendSortTypeModel, BaseViewHolder>(R.layout.layout_good_book_recommend_sort_item, dataList) {

    override fun convert(helper: BaseViewHolder, item: GoodBookRecommendSortTypeModel?) {
        item?.let {
            helper.apply {
                setText(R.id.tv_type_name, it.typeName)

                // Here the flag means visible: true shows the icon and false removes it from the
                // layout (gone).
                setGone(R.id.iv_status, it.isSelect)
            }
        }

    }
}
