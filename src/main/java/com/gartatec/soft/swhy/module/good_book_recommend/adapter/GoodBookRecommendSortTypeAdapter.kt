/*
 * Lists sort or type options as rows showing a name and a status icon, where each model's isSelect
 * flag decides whether that row shows the icon.
 */
package com.gartatec.soft.swhy.module.good_book_recommend.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.module.good_book_recommend.bean.GoodBookRecommendSortTypeModel

/**
 * 好书推荐分类排序Adapter
 */
class GoodBookRecommendSortTypeAdapter(dataList: MutableList<GoodBookRecommendSortTypeModel>) :
    BaseQuickAdapter<GoodBookRecommendSortTypeModel, BaseViewHolder>(R.layout.layout_good_book_recommend_sort_item, dataList) {

    override fun convert(helper: BaseViewHolder, item: GoodBookRecommendSortTypeModel?) {
        item?.let {
            helper.setText(R.id.tv_type_name, item.typeName)
            // setGone shows iv_status when isSelect is true and removes it from layout (GONE) when
            // it is false.
            helper.setGone(R.id.iv_status, item.isSelect)
        }
    }

}
