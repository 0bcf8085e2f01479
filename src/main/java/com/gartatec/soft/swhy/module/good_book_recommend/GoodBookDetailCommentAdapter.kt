/*
 * Binds each GoodBookDetailCommentModel into a comment row: avatar, name, date, text and like
 * count, plus a like icon chosen from isZan. Taps on the like count are registered with
 * addOnClickListener, so they reach the adapter's child-click listener instead of the row's item
 * click.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R
import android.widget.TextView

class GoodBookDetailCommentAdapter(dataList: List<GoodBookDetailCommentModel>) :
    BaseQuickAdapter<GoodBookDetailCommentModel, BaseViewHolder>(
        R.layout.layout_good_book_comment_item,
        dataList
    ) {
    override fun convert(helper: BaseViewHolder, item: GoodBookDetailCommentModel?) {
        // A null item binds nothing, so the row keeps its earlier contents.
        item?.apply {
            Phoenix.with(helper.getView(R.id.sdv_head) as SimpleDraweeView).load(headUrl)
            helper.apply {
                setText(R.id.tv_name, userName)
                    .setText(R.id.tv_date, publishDate)
                    .setText(R.id.tv_comment, commentContent)
                    .setText(R.id.tv_zan, zanCount)
                    .addOnClickListener(R.id.tv_zan)

                val tvZan = getView<TextView>(R.id.tv_zan)
                // An isZan of 0 shows the unliked icon and 1 the liked one, both drawn to the
                // right of the count; any other value keeps whatever drawable the view already
                // had.
                if (isZan == 0) {
                    tvZan.setCompoundDrawables(
                        null,
                        null,
                        CommonUtils.getResDrawable(mContext, R.mipmap.good_book_detail_comment_zan),
                        null
                    )
                } else if (isZan == 1) {
                    tvZan.setCompoundDrawables(
                        null,
                        null,
                        CommonUtils.getResDrawable(mContext, R.mipmap.good_book_detail_comment_zaned),
                        null
                    )
                }
            }

        }
    }
}
