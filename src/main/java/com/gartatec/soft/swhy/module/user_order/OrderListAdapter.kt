/*
 * Binds each GoodsOrder to an order row: the image is loaded through Phoenix, then the title,
 * description and price are set, plus a coloured tag for two order types. The rows come from the
 * list the activity passes in.
 */
package com.gartatec.soft.swhy.module.user_order

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R

class OrderListAdapter(dataList: MutableList<GoodsOrder>) :
    BaseQuickAdapter<GoodsOrder, BaseViewHolder>(
        R.layout.layout_order_item, dataList
    ) {
    /**
     * When item is null, nothing in the row is set.
     */
    override fun convert(helper: BaseViewHolder, item: GoodsOrder?) {
        item?.apply {
            Phoenix.with(helper.getView<SimpleDraweeView>(R.id.iv_avatar))
                .load(image)
            helper.setText(
                R.id.tv_title,
                title
            ).setText(
                R.id.tv_content,
                describes
            ).setText(
                R.id.tv_price,
                "${price}积分"
            )
            // Only types "2" and "1" set the tag, and any other type leaves the tag view
            // unchanged.
            if ("2" == type) {//抽奖
                helper.setText(R.id.tv_mark, tagName).setTextColor(R.id.tv_mark, Color.parseColor("#46C05D")).setBackgroundRes(R.id.tv_mark, R.drawable.shop_type_mark_cj_bg).setGone(R.id.tv_mark,true)
            } else if ("1" == type) {//兑换
                helper.setText(R.id.tv_mark, tagName).setTextColor(R.id.tv_mark, Color.parseColor("#FF984D")).setBackgroundRes(R.id.tv_mark, R.drawable.shop_type_mark_dh_bg).setGone(R.id.tv_mark,true)
            }
        }
    }
}
