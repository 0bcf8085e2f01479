/*
 * Binds each MsgInfo to layout_item_msg, showing its title, description and a shortened
 * createTime, and opens NewsDetailActivity with jump_url when the row is tapped.
 */
package com.gartatec.soft.swhy.module.user_msg

import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.module.news.NewsDetailActivity

class MsgListAdapter(dataList: MutableList<MsgInfo>) : BaseQuickAdapter<MsgInfo, BaseViewHolder>(
    R.layout.layout_item_msg,
    dataList
) {
    override fun convert(helper: BaseViewHolder, item: MsgInfo?) {
        item?.let {
            helper.setText(R.id.msg_title_tv,item.title)
            helper.setText(R.id.msg_description_tv, item.description)


            // Drops the last five characters of strings longer than five, so a 12-character value
            // shows its first 7, while shorter ones stay unchanged.
            var date: String = item.createTime;
            if ( date.isNotEmpty() && date.length > 5) {
                date = date.substring(0, date.length - 5)
            }
            helper.setText(R.id.msg_time_tv, date)

            helper.getView<ConstraintLayout>(R.id.msg_layout).setOnClickListener {

                // Rows with a null or empty jump_url ignore taps.
                if (item.jump_url?.isNotEmpty() == true) {
                    NewsDetailActivity.start(mContext, "", item.title, item.jump_url, -1)
                }

            }
        }
    }
}
