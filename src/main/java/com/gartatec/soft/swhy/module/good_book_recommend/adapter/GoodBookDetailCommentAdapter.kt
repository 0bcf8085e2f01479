/*
 * Binds each comment on a book recommendation's detail page to a row. The row shows the avatar
 * through Fresco's Phoenix helper, plus the name, date and text, and a like button whose
 * visibility, count and icon depend on the item. Taps on the like button reach the host through
 * the adapter's child click listener, which is registered on every bind.
 */
package com.gartatec.soft.swhy.module.good_book_recommend.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.custom.baselib.utils.CommonUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.module.good_book_recommend.bean.GoodBookDetailCommentModel

/**
 * 好书推荐详情评论Adapter
 */
class GoodBookDetailCommentAdapter(dataList: MutableList<GoodBookDetailCommentModel>) :
    BaseQuickAdapter<GoodBookDetailCommentModel, BaseViewHolder>(R.layout.layout_good_book_comment_item, dataList) {

    override fun convert(helper: BaseViewHolder, item: GoodBookDetailCommentModel?) {
        // A null item leaves the recycled row exactly as its previous binding left it.
        item?.let {
            Phoenix.with(helper.getView<SimpleDraweeView>(R.id.sdv_avatar))
                .load(item.headUrl)
            helper.setText(R.id.tv_user_name, item.userName)
                .setText(R.id.tv_date, item.publishDate)
                .setText(R.id.tv_comment, item.commentContent)
                .addOnClickListener(R.id.tv_zan)
            val mZanTv: TextView = helper.getView(R.id.tv_zan)
            // A non-empty shareId hides the like button and blanks its text. Otherwise the like
            // count is shown, also in a row that showed a shared comment before.
            if (item.shareId.isNotEmpty()) {
                mZanTv.visibility = View.GONE
                helper.setText(R.id.tv_zan, "")
            } else {
                mZanTv.visibility = View.VISIBLE
                helper.setText(R.id.tv_zan, item.zanCount)
            }
            // isZan picks the right-hand icon: 0 sets good_book_detail_comment_zan and 1 sets
            // good_book_detail_comment_zaned. Any other value keeps whatever icon the recycled
            // view already had.
            if (item.isZan == 0) {
                mZanTv.setCompoundDrawables(null, null, CommonUtils.getResDrawable(mContext, R.mipmap.good_book_detail_comment_zan), null)
            } else if (item.isZan == 1) {
                mZanTv.setCompoundDrawables(null, null, CommonUtils.getResDrawable(mContext, R.mipmap.good_book_detail_comment_zaned), null)
            }
        }
    }
}
