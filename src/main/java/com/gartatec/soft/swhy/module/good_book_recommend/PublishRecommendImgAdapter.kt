/*
 * Binds image path strings to grid cells. An empty string shows the add-photo box, and any other
 * string is loaded into the picture view with a delete button beside it. Taps on the delete
 * button, the picture and the add box are registered as child clicks, so the hosting screen
 * decides what each one does.
 */
package com.gartatec.soft.swhy.module.good_book_recommend

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R

class PublishRecommendImgAdapter(dataList: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(
        R.layout.layout_publish_recommend_img_item, dataList
    ) {

    /**
     * 绘制view
     */
    override fun convert(helper: BaseViewHolder, item: String?) {
        val ll_add_img = helper.getView<LinearLayout>(R.id.ll_add_img)
        val sdvImg = helper.getView<SimpleDraweeView>(R.id.sdv_img)
        val ivDelete = helper.getView<ImageView>(R.id.iv_delete)
        when (item) {
            // A null item changes no visibility, so the cell keeps whatever state it showed
            // before.
            null -> {
            }
            "" -> {
                //添加照片状态
                ll_add_img.visibility = View.VISIBLE //添加照片框框
                // INVISIBLE still reserves the picture's space in the layout, unlike GONE.
                sdvImg.visibility = View.INVISIBLE  //加载图片框框
                ivDelete.visibility = View.GONE  //删除按钮
            }
            else -> {
                //加载图片状态
                ll_add_img.visibility = View.GONE
                sdvImg.visibility = View.VISIBLE
                ivDelete.visibility = View.VISIBLE
                Phoenix.with(sdvImg).load(item)
            }
        }

        // One is subtracted for the empty add slot, so two images plus that slot give 3 - 1, shown
        // as "2/8".
        helper.addOnClickListener(R.id.iv_delete, R.id.sdv_img, R.id.ll_add_img)
            .setText(R.id.tv_count, "${data.size - 1}/8")
    }

}
