/*
 * Binds an activity-detail header row in a multi-type list adapter. It loads the background image
 * and fills the title, address and contact fields. It builds a two-colour description that shows
 * two ellipsized lines and expands or collapses when the more area is tapped. Tapping the phone
 * number opens a confirmation dialog that leads to the dialer, and one star is added per level;
 * the collapse flag, text, arrow and stars are all set again on each bind so a reused holder does
 * not keep the previous item's state.
 */
package com.gartatec.soft.swhy.module.information

import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.ViewUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R

class OtherInfoProvider1 : BaseItemProvider<InformationModel, BaseViewHolder>() {

    /**
     * Must differ from the view type of every other provider in the same adapter;
     * OtherInfoProvider2 uses OTHER_TYPE_2.
     */
    override fun viewType(): Int {
        return InformationModel.OTHER_TYPE_1
    }

    override fun layout(): Int {
        return R.layout.layout_style_club_details_head
    }

    /**
     * Returns without binding when the holder or model is null. Both click listeners are
     * reassigned on every call, so each closure captures this bind's views, phone number and
     * collapse flag.
     */
    override fun convert(helper: BaseViewHolder?, data: InformationModel?, position: Int) {
        if (helper == null || data == null) {
            return
        }
        // State for the click listener below: true means the collapsed state, and each bind resets
        // it, together with the text and the arrow.
        var isCollapsed = true
        val moreLayout = helper.getView<View>(R.id.activity_more_layout)
        val detailBg = helper.getView<SimpleDraweeView>(R.id.detail_bg_iv)
        val contactPhoneTv = helper.getView<TextView>(R.id.activity_contact_phone_tv)
        val activityDesTv = helper.getView<TextView>(R.id.activity_des_tv)

        val moreImageView = helper.getView<ImageView>(R.id.activity_more_iv)

        val detailBgMask = helper.getView<View>(R.id.detail_bg_v)
        detailBgMask.alpha = 0.1f
        detailBgMask.setBackgroundResource(R.color.gray_f9)

        Phoenix.with(detailBg).load(data.activity_bg_url)
        helper.setText(R.id.detail_title_tv, data.activity_title)?.setText(R.id.detail_desc_tv, data.activity_content)
                ?.setText(R.id.activity_address_tv, data.activity_address)
                ?.setText(R.id.activity_contact_name_tv, data.activity_contact_name)

        val phoneNumber = data.activity_contact_phone
        contactPhoneTv.text = phoneNumber


        var des = "主要活动内容:" + data.activity_des
        //前缀与拼接的内容显示为不同颜色

        des = des.replace(" ", "").replace("\\n\\t", "\n       ").replace("\\n", "\n      ")

        val spannableString = SpannableString(des)
        var color = mContext.resources.getColor(R.color.black)
        var colorSpan = ForegroundColorSpan(color)
        // Index 7 is the length of the seven-character prefix, so black covers exactly the label
        // and gray_66 covers the rest. Editing the prefix requires moving both span bounds.
        spannableString.setSpan(colorSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        color = mContext.resources.getColor(R.color.gray_66)
        colorSpan = ForegroundColorSpan(color)
        spannableString.setSpan(colorSpan, 7, des.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        activityDesTv.text = spannableString
        activityDesTv.maxLines = 2
        activityDesTv.ellipsize = TextUtils.TruncateAt.END
        // Stops any arrow rotation still running on a reused view.
        moreImageView.clearAnimation()

        // Expanding clears the ellipsis and calls setSingleLine(false), which lifts the line
        // limit. Collapsing restores two lines with an end ellipsis. Each arrow rotation must stay
        // paired with its branch of the flag, or the arrow ends up pointing the wrong way.
        moreLayout.setOnClickListener {
            if (isCollapsed) {
                isCollapsed = false
                activityDesTv.ellipsize = null
                activityDesTv.setSingleLine(isCollapsed)
                ViewUtil.startAnimation(moreImageView, 0f, 180f)
            } else {
                isCollapsed = true
                activityDesTv.maxLines = 2
                activityDesTv.ellipsize = TextUtils.TruncateAt.END
                ViewUtil.startAnimation(moreImageView, 180f, 360f)
            }
        }

        contactPhoneTv.setOnClickListener {
            // Confirming the dialog calls callPhone with the number captured at bind time.
            CommonUtils.getHintDialog(mContext, "拔打电话", phoneNumber) { callPhone(phoneNumber) }.show()
        }

        val honorHintTv = helper.getView<TextView>(R.id.activity_honor_hint_tv)
        val honorLayout = helper.getView<LinearLayout>(R.id.activity_honor_layout)
        // With level zero or less, the loop below adds no stars and the hint is hidden too.
        if (data.level <= 0) {
            honorHintTv.visibility = View.GONE
            honorLayout.visibility = View.GONE
        } else {
            honorHintTv.visibility = View.VISIBLE
            honorLayout.visibility = View.VISIBLE
            // Clearing is needed because a reused holder still contains the previous item's stars;
            // for level 3, exactly three star views remain after the loop.
            honorLayout.removeAllViews()
        }
        var i = 0
        val size = data.level
        while (i < size) {
            val imageStar = ImageView(mContext)
            imageStar.setImageResource(R.mipmap.honor_star)
            honorLayout.addView(imageStar)
            i++
        }
    }

    fun callPhone(phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call and no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        mContext.startActivity(intent)
    }
}
