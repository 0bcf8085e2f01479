/*
 * Binds one ranking row from a NewRankModel: a rank badge, the name and the point text. The rank
 * is compared as a string, so only the exact values "1", "2" and "3" get a medal. Any other value,
 * including null, is shown as plain text.
 */
package com.gartatec.soft.swhy.module.jbz

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R

class NewRankAdapter(dataList: MutableList<NewRankModel>) :
    BaseQuickAdapter<NewRankModel, BaseViewHolder>(R.layout.layout_new_rank_item, dataList) {
    override fun convert(helper: BaseViewHolder, item: NewRankModel?) {
        // top three ranks are shown as medal images instead of text
        when (item?.rank) {
            "1" -> {
                helper.setBackgroundRes(R.id.tv_rank, R.mipmap.rank_one)
                helper.getView<TextView>(R.id.tv_rank).text = ""
            }

            "2" -> {
                helper.setBackgroundRes(R.id.tv_rank, R.mipmap.rank_two)
                helper.getView<TextView>(R.id.tv_rank).text = ""
            }

            "3" -> {
                helper.setBackgroundRes(R.id.tv_rank, R.mipmap.rank_three)
                helper.getView<TextView>(R.id.tv_rank).text = ""
            }

            else -> {
                // Rows are recycled, so the background has to be cleared here. Without that, a row
                // that earlier showed a medal would keep it under a plain number.
                helper.getView<TextView>(R.id.tv_rank).background = null
                helper.getView<TextView>(R.id.tv_rank).text = item?.rank
            }
        }
        // A null item leaves both texts null.
        helper.setText(R.id.tv_name, item?.realName)
            .setText(R.id.tv_percent, item?.point)
    }
}
