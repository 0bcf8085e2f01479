/*
 * Binds a second header row style that shows an introduction text, reformatted so a newline
 * precedes each "第", under a more area. Tapping that area toggles between the full text and two
 * ellipsized lines while rotating an arrow. The toggle flag lives in each bind's closure, so every
 * bind starts in the collapsed state.
 */
package com.gartatec.soft.swhy.module.information

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.custom.baselib.utils.StringUtil
import com.custom.baselib.utils.ViewUtil
import com.gartatec.soft.swhy.R

class OtherInfoProvider2 : BaseItemProvider<InformationModel, BaseViewHolder>() {

    /**
     * Distinct from OtherInfoProvider1's OTHER_TYPE_1, so the adapter can tell the two layouts apart.
     */
    override fun viewType(): Int {
        return InformationModel.OTHER_TYPE_2
    }

    override fun layout(): Int {
        return R.layout.layout_style_club_details_head2
    }

    override fun convert(helper: BaseViewHolder?, data: InformationModel?, position: Int) {
        if (helper == null || data == null) {
            return
        }
        var isCollapsed = true
        val activityIntroductionContentTv = helper.getView<TextView>(R.id.activity_introduction_content_tv)
        val moreImageView = helper.getView<ImageView>(R.id.activity_more_iv)

        val introduction = data.introduction
        Log.e("返回简介数据", StringUtil.replaceBlank(introduction))

        // Escaped "\\n" sequences and all spaces are removed before newlines are inserted, so only
        // the added breaks remain. For example, "第一 项\\n第二项" becomes a newline, "第一项", a newline,
        // then "第二项"; the text gains a leading newline when it starts with "第".
        val formattedIntroduction = introduction.replace("\\n", "").replace(" ", "").replace("第", "\n第")

        activityIntroductionContentTv.text = formattedIntroduction
        // The toggle works as in OtherInfoProvider1, but this bind sets no maxLines or ellipsis
        // before the first tap.
        helper.getView<View>(R.id.activity_more_layout).setOnClickListener {
            if (isCollapsed) {
                isCollapsed = false
                activityIntroductionContentTv.ellipsize = null
                activityIntroductionContentTv.setSingleLine(isCollapsed)
                ViewUtil.startAnimation(moreImageView, 0f, 180f)
            } else {
                isCollapsed = true
                activityIntroductionContentTv.maxLines = 2
                activityIntroductionContentTv.ellipsize = TextUtils.TruncateAt.END
                ViewUtil.startAnimation(moreImageView, 180f, 360f)
            }
        }
    }

}
