/*
 * Binds each StyleClubInfo to a grid item showing its cover image, title and subtitle, and opens
 * StyleClubDetailsActivity when the item is tapped. BaseQuickAdapter calls convert for each
 * position as it is shown.
 */
package com.gartatec.soft.swhy.module.style_club

import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.common.lastClickTime

class StyleClubListAdapter(dataList: ArrayList<StyleClubInfo>) :BaseQuickAdapter<StyleClubInfo, BaseViewHolder>(R.layout.layout_style_club_item,dataList){
    override fun convert(helper: BaseViewHolder, item: StyleClubInfo?) {
        Phoenix.with(helper.getView<SimpleDraweeView>(R.id.layout_style_club_iv))
                .load(item?.cover)
        helper.setText(R.id.layout_style_club_tv1, item?.title)
                .setText(R.id.layout_style_club_tv2, item?.subTitle)
        val view = helper.getView<View>(R.id.item_style_club_layout)
        // setOnClickListener replaces any earlier listener, so a recycled view opens the item it
        // was most recently bound to.
        view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
                // A tap counts only if more than 800 ms have passed since the last accepted tap on
                // this view, so taps at 1000 and 1500 ms open the screen once. Checkable views
                // skip this check.
                if (currentTimeMillis - view.lastClickTime > 800 || view is Checkable) {
                    view.lastClickTime = currentTimeMillis
                    val intent = Intent()
                    // The detail screen receives categoryId under "id", the title, and the whole
                    // Parcelable item under "info".
                    intent.putExtra("id", item?.categoryId)
                    intent.putExtra("title", item?.title)
                    intent.putExtra("info", item)
                    intent.setClass(mContext, StyleClubDetailsActivity::class.java)
                    mContext.startActivity(intent)
                }
            }
        })
    }
}
