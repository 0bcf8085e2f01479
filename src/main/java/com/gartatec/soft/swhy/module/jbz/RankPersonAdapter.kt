/*
 * Binds each personal ranking entry to a row. Ranks "1" to "3" show a medal image with blank text,
 * and any other rank shows as plain text, together with serial, percent, time and name.
 */
package com.gartatec.soft.swhy.module.jbz

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R

class RankPersonAdapter(dataList: ArrayList<RankPersonModel>) :
    BaseQuickAdapter<RankPersonModel, BaseViewHolder>(R.layout.layout_rank_person_item, dataList) {
    override fun convert(
        helper: BaseViewHolder,
        item: RankPersonModel?
    ) {
        // Rank is matched as a string, so "01" or a null item falls through to the else branch.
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
                // Rows are recycled, so the background must be cleared here. Otherwise a row that
                // last showed a medal image would keep it.
                helper.getView<TextView>(R.id.tv_rank).background = null
                helper.getView<TextView>(R.id.tv_rank).text = item?.rank
            }
        }
        helper.setText(R.id.tv_level, item?.serial)
            .setText(R.id.tv_per, "${item?.correctPercent}%")
            .setText(R.id.tv_time, item?.reachCreatedTime)
            .setText(R.id.tv_name, item?.realName)
    }
}
