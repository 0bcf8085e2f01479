/*
 * Draws HEADER rows: the column title and a more button.
 */
package com.gartatec.soft.swhy.module.home

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.gartatec.soft.swhy.R

class HomeProvider1 : BaseItemProvider<HomeModel, BaseViewHolder>() {

    override fun layout(): Int {
        return R.layout.layout_main_news_header
    }

    override fun viewType(): Int {
        return HomeModel.HEADER
    }

    override fun convert(helper: BaseViewHolder?, data: HomeModel?, position: Int) {
        helper?.addOnClickListener(R.id.tv_more)
        // The row rides on the more button's tag, so a click handler can read which column was
        // tapped.
        helper?.getView<TextView>(R.id.tv_more)?.tag = data
        helper?.setText(R.id.tv_column_title, data?.columnTitle)
    }

}
