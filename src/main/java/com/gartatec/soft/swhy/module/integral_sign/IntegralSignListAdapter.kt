/*
 * Binds each IntegralSignItem into one layout_integral_sign_item row, setting title, time and the
 * points count on the matching views.
 */
package com.gartatec.soft.swhy.module.integral_sign

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartatec.soft.swhy.R

//积分签到列表 Adapter
class IntegralSignListAdapter(dataList: ArrayList<IntegralSignItem>): BaseQuickAdapter<IntegralSignItem, BaseViewHolder>(R.layout.layout_integral_sign_item,dataList) {

    override fun convert(helper: BaseViewHolder, item: IntegralSignItem?) {
        // A null item is skipped, so none of the row's three texts are set.
        item?.let {
            with(helper){
                setText(R.id.item_title,it.title)
                setText(R.id.item_time,it.time)
                //type为1时追加"+"符号，否则直接显示积分
                setText(R.id.item_count,if (it.type ==1) "+${it.count}" else it.count)
            }
        }
    }

}
