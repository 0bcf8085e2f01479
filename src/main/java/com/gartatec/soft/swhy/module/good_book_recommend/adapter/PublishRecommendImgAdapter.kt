/*
 * Drives a list of picked image URLs in which an empty string marks the add-image slot. Empty
 * items show the add layout, and others show the image with a delete icon. Each bind also
 * registers clicks on the delete, image and add views and recomputes the count label from the
 * whole data list.
 */
package com.gartatec.soft.swhy.module.good_book_recommend.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R

class PublishRecommendImgAdapter(dataList: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_publish_recommend_img_item, dataList) {
    /**
     * A null item skips the visibility changes but still gets its click listeners and the counter
     * text.
     */
    override fun convert(helper: BaseViewHolder, item: String?) {
        val llAddImg: LinearLayout = helper.getView(R.id.ll)
        val sdvImg: SimpleDraweeView = helper.getView(R.id.sdv)
        val ivDelete: ImageView = helper.getView(R.id.iv_delete)
        item?.let {
            if (item.isEmpty()) {
                llAddImg.visibility = View.VISIBLE
                // INVISIBLE keeps the image's space in the layout, unlike GONE.
                sdvImg.visibility = View.INVISIBLE
                ivDelete.visibility = View.GONE
            } else {
                llAddImg.visibility = View.GONE
                sdvImg.visibility = View.VISIBLE
                ivDelete.visibility = View.VISIBLE
                Phoenix.with(sdvImg).load(item)
            }
        }
        // The counter counts the picked images, not the empty slot. For example, two images plus
        // the slot give "2/8".
        helper.addOnClickListener(R.id.iv_delete, R.id.sdv, R.id.ll)
            .setText(R.id.tv_count, data.count { it.isNotEmpty() }.toString() + "/" + 8)
    }

}
