/*
 * Renders points-exchange product rows: image, title, description, a two-size price label and an
 * exchange button styled by exchange state. convert fills a row from a ShoppingModel.
 * onBindViewHolder reuses convert when a payload model is supplied, so a partial refresh can
 * redraw a row from the passed model.
 */
package com.gartatec.soft.swhy.module.shopping

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.R

/**
 * @purpose 积分兑换--产品信息列表adapter
 */
class ShoppingListAdapter(dataList: ArrayList<ShoppingModel>) : BaseQuickAdapter<ShoppingModel, BaseViewHolder>(
    R.layout.layout_shopping_item, dataList) {

    override fun convert(helper: BaseViewHolder, item: ShoppingModel?) {
        Phoenix.with(helper.getView<SimpleDraweeView>(R.id.shopping_sdv)).load(item?.image)
        helper.setText(R.id.shopping_name, item?.title)
            .setText(R.id.shopping_desc, item?.describes)
        val shoppingPrice = helper.getView<TextView>(R.id.shopping_price)
        val priceText = "${item?.price}积分"
        // The last two characters are the 积分 suffix: price "200" gives "200积分" of length 5, so
        // indices 0–3 get 15dp and 3–5 get 12dp.
        val spannableString = SpannableString(priceText)
        // dp
        spannableString.setSpan(AbsoluteSizeSpan(15, true), 0, priceText.length-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(AbsoluteSizeSpan(12, true), priceText.length-2, priceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shoppingPrice.text = spannableString
        val shoppingBuy = helper.getView<TextView>(R.id.shopping_buy)
        // Only "0" gets the red 兑换详情 style; any other value, including a null item, shows 已兑换.
        if ("0" == item?.isExchange) {
            shoppingBuy.setTextColor(mContext.resources.getColor(R.color.red_color))
            shoppingBuy.setBackgroundResource(R.drawable.layout_shopping_buy_bg)
            shoppingBuy.text = "兑换详情"
        } else {
            shoppingBuy.setTextColor(mContext.resources.getColor(R.color.white))
            shoppingBuy.setBackgroundResource(R.drawable.layout_shopping_no_buy_bg)
            shoppingBuy.text = "已兑换"
        }

    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        // When the first payload is a ShoppingModel, the row is converted again from that model
        // instead of the list entry; other payloads add nothing here.
        if (payloads.isNotEmpty()) {
            val data: Any = payloads.get(0)
            if (data is ShoppingModel) {
                convert(holder, data)
            }
        }
    }
}
