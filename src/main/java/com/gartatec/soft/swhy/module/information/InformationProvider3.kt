/*
 * Binds a type-3 (SHOW_TYPE_03) news item to the cover-and-outline layout, template03, and opens
 * its detail page on tap. convert loads homeCover through Fresco's Phoenix helper, fills in the
 * title, date and counts, and lets CommonUtils colour the title from newsId. onClick greys the
 * title, gives the same newsId to CommonUtils.setClickStatus, then starts NewsDetailActivity.
 */
package com.gartatec.soft.swhy.module.information

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.custom.baselib.utils.CommonUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.module.news.NewsDetailActivity

/**
 * ADAPTER_UI：Item UI显示样式之：封面图加内容提纲
 *
 */
class InformationProvider3 : BaseItemProvider<InformationModel, BaseViewHolder>(){

    override fun viewType(): Int    = InformationModel.SHOW_TYPE_03

    override fun layout(): Int      = R.layout.layout_information_template03


    override fun convert(helper: BaseViewHolder?, data: InformationModel?, position: Int) {

        Phoenix.with( helper?.getView<SimpleDraweeView>(R.id.information_sdv) ).load(data?.homeCover)
        helper?.setText(R.id.information_title, data?.newsTitle)    //标题
               ?.setText(R.id.information_date, data?.updateTime)//发布日期
               ?.setText(R.id.information_zan_count, data?.newsZanCount)//点赞数
               ?.setText(R.id.information_look_count, data?.newsLookCount)//点击数

        //当前浏览过，在列表改变相应Item状态
        CommonUtils.setTextColor(helper?.getView<TextView>(R.id.information_title), data?.newsId)
    }

    /**
     * super.onClick runs first. When data is null, setClickStatus and NewsDetailActivity.start
     * both receive a null id, title and URL.
     */
    override fun onClick(helper: BaseViewHolder?, data: InformationModel?, position: Int) {
        super.onClick(helper, data, position)

        //点击改变当前Item标题字体色
        helper?.setTextColor(R.id.information_title, Color.parseColor("#999999") )

        CommonUtils.setClickStatus(data?.newsId)

        //打开新闻详情页面
        NewsDetailActivity.start(mContext, data?.newsId, data?.newsTitle, data?.newsDetailUrl, 1)

    }




}
