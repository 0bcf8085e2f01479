package com.gartatec.soft.swhy.module.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.facebook.fresco.helper.utils.DensityUtil
import com.gartatec.soft.swhy.R

class HomeStAdapter(dataList: List<BannerModel>) : BaseQuickAdapter<BannerModel, BaseViewHolder>(R.layout.layout_st_item, dataList) {


    override fun convert(helper: BaseViewHolder, item: BannerModel?) {
        // 5 dp inset only before the first and after the last item, none for the others. With a
        // single item, only the left inset applies.
        if (helper.adapterPosition == 0) {
            helper.itemView.setPadding(DensityUtil.dip2px(mContext, 5f), 0, 0, 0)
        } else if (helper.adapterPosition == mData.size - 1) {
            helper.itemView.setPadding(0, 0, DensityUtil.dip2px(mContext, 5f), 0)
        } else {
            helper.itemView.setPadding(0, 0, 0, 0)
        }
        val imageView: SimpleDraweeView = helper.getView(R.id.st_item_sdv)
        // The 110 dp factors cancel, so the height is 150 dp in px, e.g. 450 px at density 3.
        imageView.layoutParams.height = DensityUtil.dip2px(mContext, 150f) * DensityUtil.dip2px(mContext, 110f) / DensityUtil.dip2px(mContext, 110f)
        Phoenix.with(imageView).load(item?.cover)

    }
}
