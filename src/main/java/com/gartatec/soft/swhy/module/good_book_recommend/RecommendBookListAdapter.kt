/*
 * Fills each recommended-book row. The user's avatar and the book cover are loaded through
 * Phoenix, and the name, book title, reason, company and two counters are written as text.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R

class RecommendBookListAdapter(dataList: MutableList<BookModel>) :
    BaseQuickAdapter<BookModel, BaseViewHolder>(
        R.layout.layout_recommend_book_item, dataList
    ) {
    override fun convert(helper: BaseViewHolder, item: BookModel?) {
        // A null item writes nothing, so the row keeps what it showed before.
        if (null != item) {
            val sdv_recommend_head = helper.getView<SimpleDraweeView>(R.id.sdv_head)
            val sdv_recommend_book = helper.getView<SimpleDraweeView>(R.id.sdv_book)
            Phoenix.with(sdv_recommend_head).load(item.userHeadImg)
            Phoenix.with(sdv_recommend_book).load(item.bookCover)
            // Each setText returns the helper, so all six text fields are set in one chain.
            helper.setText(R.id.tv_recommend_name, item.userName)
                .setText(R.id.tv_recommend_book_name, item.bookName)
                .setText(R.id.tv_recommend_book_desc, item.recommendReason)
                .setText(R.id.tv_recommend_read_count, "已浏览 ${item.readCount}")
                .setText(R.id.tv_recommend_comment_count, "评论 ${item.commentCount}")
                .setText(
                    R.id.tv_recommend_company,
                    item.company
                )
        }
    }
}
