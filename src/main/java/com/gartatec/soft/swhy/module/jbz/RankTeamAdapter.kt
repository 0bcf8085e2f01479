/*
 * Binds team ranking rows to layout_rank_team_item: the top three ranks get a badge image in place
 * of text, other ranks show their number, and each row also shows the team name, its reach percent
 * with a % sign and its average steps.
 */
package com.gartatec.soft.swhy.module.jbz

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R

class RankTeamAdapter(dataList: ArrayList<RankTeamModel>) :
    BaseQuickAdapter<RankTeamModel, BaseViewHolder>(R.layout.layout_rank_team_item, dataList) {

    override fun convert(helper: BaseViewHolder, item: RankTeamModel?) {
        // A null item or rank falls to the else branch, which clears the badge so a recycled row
        // does not keep a top-three image.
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
                helper.getView<TextView>(R.id.tv_rank).background = null
                helper.getView<TextView>(R.id.tv_rank).text = item?.rank
            }
        }

        helper.setText(R.id.rank_team_name, item?.name)
        helper.setText(R.id.rank_team_percent, "${item?.reachPercent}%")
        helper.setText(R.id.rank_team_steps, item?.avgSteps)
    }
}
