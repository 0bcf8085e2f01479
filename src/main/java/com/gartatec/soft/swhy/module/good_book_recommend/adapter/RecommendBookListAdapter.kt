/*
 * Binds recommended books and audiobooks to one row layout, filling whichever fields the BookModel
 * carries. Book and audio values share the same views, so fields are checked in order and later
 * non-empty values overwrite earlier ones. The cover comes after the book cover, the audio name
 * after the book name, and the organisation after the company. The recommender name, reason and
 * comment count are set for every non-null item.
 */
package com.gartatec.soft.swhy.module.good_book_recommend.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.custom.baselib.utils.LogUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.module.good_book_recommend.bean.BookModel

/**
 * 推荐书籍列表
 */
class RecommendBookListAdapter(dataList: MutableList<BookModel>) :
    BaseQuickAdapter<BookModel, BaseViewHolder>(R.layout.layout_recommend_book_item, dataList) {

    override fun convert(helper: BaseViewHolder, item: BookModel?) {
        item?.let {
            Phoenix.with(helper.getView<SimpleDraweeView>(R.id.sdv_avatar))
                .load(item.userHeadImg)
            if (item.bookCover.isNotEmpty()) {
                Phoenix.with(helper.getView<SimpleDraweeView>(R.id.sdv_book)).load(item.bookCover)

            }
            // If both bookCover and coverUrl are non-empty, coverUrl loads second and is the image
            // that stays in sdv_book.
            if (item.coverUrl.isNotEmpty()) {
                Phoenix.with(helper.getView<SimpleDraweeView>(R.id.sdv_book)).load(item.coverUrl)

            }
            LogUtils.d("it.bookName:" + item.bookName)
            if (item.bookName.isNotEmpty()) {
                helper.setText(R.id.tv_recommend_book_name, item.bookName)
                    .setText(R.id.tv_recommend_read_count, "已浏览 ${item.readCount}")
            }
            if (item.company.isNotEmpty()) {
                helper.setText(R.id.tv_recommend_company, item.company)
            }
            LogUtils.d("it.audioBookName:" + item.audioBookName)
            // An audiobook name replaces the book name and turns the label into a listen count, so
            // readCount 12 gives "已收听 12" instead of "已浏览 12".
            if (item.audioBookName.isNotEmpty()) {

                helper.setText(R.id.tv_recommend_book_name, item.audioBookName)
                    .setText(R.id.tv_recommend_read_count, "已收听 ${item.readCount}")
            }
            if (item.orgName.isNotEmpty()) {
                helper.setText(R.id.tv_recommend_company, item.orgName)
            }
            helper.setText(R.id.tv_recommend_name, item.userName)
                .setText(R.id.tv_recommend_book_desc, item.recommendReason)
                .setText(R.id.tv_recommend_comment_count, "评论 ${item.commentCount}")
        }
    }
}
