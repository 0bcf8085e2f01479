package com.gartatec.soft.swhy.module.shopping

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.iwgang.countdownview.CountdownView

import com.custom.baselib.base.BaseConstants
import com.custom.baselib.utils.CommonUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.Phoenix
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.MyUtils
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.login.ConfirmUserInfoActivity
import com.gartatec.soft.swhy.module.login.UserInfo
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 兑换详情
 */
class ShopExchangeActivity : BaseActivityImpl() {
    var isHaveInfo = false
    lateinit var userInfo: UserInfo //用户信息
    var isSatisfy: Int = 0 //是否满足兑换要求
    var msg = ""

    var url = ""
    private var shopId = ""
    private var price = ""

    override fun getContentRes(): Int = R.layout.layout_shop_exchange


    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }

    override fun initData() {
        val intent = intent
        // Callers must pass both "shopId" and "url", or this throws.
        shopId = intent.getStringExtra("shopId")!!
        url = intent.getStringExtra("url")!!
    }

    override fun init() {
        setTitle("兑换详情")
        val have_address_layout = findViewById<RelativeLayout>(R.id.have_address_layout)
        have_address_layout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            //800毫秒内的重复点击不处理
            if (currentTimeMillis - have_address_layout.lastClickTime > 800L || have_address_layout is Checkable) {
                have_address_layout.lastClickTime = currentTimeMillis
                ConfirmUserInfoActivity.start(mContext, 2)
            }
        }
        initShowAddress()
        val shop_next_bt = findViewById<Button>(R.id.shop_next_bt)
        shop_next_bt.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            //800毫秒内的重复点击不处理
            if (currentTimeMillis - shop_next_bt.lastClickTime > 800L || shop_next_bt is Checkable) {
                shop_next_bt.lastClickTime = currentTimeMillis
                shopNext()
            }
        }
        val show_url_layout = findViewById<FrameLayout>(R.id.show_url_layout)
        MyUtils.initWebView(this, show_url_layout, url)
        getDetailsInfo()
        // When the countdown ends, the button gets the same state as the ready branch of
        // showUIData. Keep the two in step.
        findViewById<CountdownView>(R.id.shopping_detail_time).setOnCountdownEndListener { cv ->
            findViewById<CountdownView>(R.id.shopping_detail_time).visibility = View.GONE
            findViewById<Button>(R.id.shop_next_bt).text = "确认"
            findViewById<Button>(R.id.shop_next_bt).isEnabled = true
            findViewById<Button>(R.id.shop_next_bt).setBackgroundResource(R.drawable.shop_next_bg)
        }
    }

    private fun getDetailsInfo() {
        showLoading()
        launch(CustomExceptionHandler({
            hideLoading()
            toastError(it.msg)
        })) {
            val returnData = withContext(io) {
                HttpRepository.apiService.getDetailAsync(shopId)
            }
            hideLoading()
            // Code 210 stops before any detail is shown. Status 10 makes the confirm button show
            // the same dialog again.
            if (210 == returnData.code) {
                msg = returnData.msg
                isSatisfy = 10
                CommonUtils.getHintDialog(mContext, msg) {
                    MyUtils.openWxMiddle(mContext)
                }.show()
                return@launch
            }
            val shopping = returnData.data
            if (null != shopping) {
                showUIData(shopping)
            } else {
                toastError("获取商品详情失败")
            }
        }
    }

    fun showUIData(shopping: ShoppingModel) {
        Phoenix.with(findViewById<SimpleDraweeView>(R.id.shop_detail_iv))
            .load(shopping.image)
        findViewById<TextView>(R.id.shop_detail_name_tv).text = shopping.title
        findViewById<TextView>(R.id.shop_detail_hint_tv).text =
            shopping.describes
        if (shopping.allPoints.isNotEmpty()) {
            if (shopping.price.isNotEmpty()) {
                val s = shopping.price + "积分"
                setSpanText(s, findViewById(R.id.shop_detail_jifen_tv))
                val s1 = shopping.price + "积分"
                setSpanText(s1, findViewById(R.id.use_tv))
                price = shopping.price
                // Non-numeric points or price throws NumberFormatException here. Equal values
                // count as enough: allPoints "300" and price "300" give 0, so the status is 14,
                // while price "301" gives -1 and status 13.
                isSatisfy =
                    if (shopping.allPoints.toLong() - shopping.price.toLong() >= 0L) 14 else 13
            } else {
                isSatisfy = 12
            }
            findViewById<TextView>(R.id.buyer_last_tv).text =
                "剩余" + shopping.allPoints + "积分"
        } else {
            isSatisfy = 11
            findViewById<TextView>(R.id.buyer_last_tv).text =
                "获取剩余积分失败"
        }
        val nowTime = shopping.nowTime
        val startExchangeTime = shopping.startExchangeTime
        // Both times come from the server, so the device clock does not matter.
        // CountdownView.start takes milliseconds, so a positive difference keeps the button
        // disabled until the countdown ends.
        val aLong = startExchangeTime - nowTime
        if (aLong > 0) {
            findViewById<CountdownView>(R.id.shopping_detail_time).visibility = View.VISIBLE
            findViewById<Button>(R.id.shop_next_bt).text = ""
            findViewById<Button>(R.id.shop_next_bt).isEnabled = false
            findViewById<Button>(R.id.shop_next_bt).setBackgroundColor(Color.parseColor("#999999"))
            findViewById<CountdownView>(R.id.shopping_detail_time).start(aLong)
        } else {
            findViewById<Button>(R.id.shop_next_bt).text = "确认"
            findViewById<Button>(R.id.shop_next_bt).isEnabled = true
            findViewById<Button>(R.id.shop_next_bt).setBackgroundResource(R.drawable.shop_next_bg)
            findViewById<CountdownView>(R.id.shopping_detail_time).visibility = View.GONE
        }
    }

    fun shopNext() {
        // Complete user info is checked before the status, so every status, 10 included, first
        // needs name, phone and address.
        if (!isHaveInfo) {
            toastError("请更新用户信息")
            CommonUtils.getHintDialog(mContext, "提示", "请前往个人信息界面补充相应信息") {
                ConfirmUserInfoActivity.start(mContext, 2)
            }.show()
            return
        }
        // Status codes: 10 means the server answered 210, 11 means no points value, 12 means no
        // price, 13 means too few points, 14 means it may exchange. The default 0 matches no
        // branch, so the button does nothing until details load.
        when (isSatisfy) {
            10 -> CommonUtils.getHintDialog(mContext, msg) {
                MyUtils.openWxMiddle(mContext)
            }.show()
            11 -> toastError("获取剩余积分失败")
            12 -> toastError("商品信息配置异常，请联系客服")
            13 -> toastError("积分不足，兑换失败")
            14 -> {
                // The loading indicator is hidden inside exchangeShop, either after the result
                // dialog is shown or in the error handler.
                showLoading() //兑换
                exchangeShop()
            }
        }
    }

    private fun exchangeShop(): Job {
        return launch(CustomExceptionHandler({
            hideLoading()
            toastError(it.msg)
        })) {
            val returnData = withContext(io) {
                HttpRepository.apiService.exchangeShopAsync(
                    userInfo.name,
                    userInfo.phone2,
                    userInfo.address,
                    shopId,
                    price
                )
            }
            CommonUtils.getHintDialogForce(
                mContext,
                "积分兑换",
                returnData.msg
            ) {
                val intent = Intent()
                // Result code shopDetailResultCode with an empty intent tells the caller an exchange request
                // finished, whatever the server message said.
                setResult(BaseConstants.shopDetailResultCode, intent)
                finish()
            }.show()
            hideLoading()
        }
    }

    private fun setSpanText(string: String, tv: TextView) {
        val spannable = SpannableString(string)
        // The text must end with the two-character suffix "积分" and be at least two characters
        // long. For "300积分" (length 5), characters 0 to 3 are 14sp and 3 to 5 are 12sp.
        spannable.setSpan(
            AbsoluteSizeSpan(14, true),
            0,
            string.length - 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            AbsoluteSizeSpan(12, true),
            string.length - 2,
            string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv.text = spannable
    }

    private fun initShowAddress() {
        userInfo = App.app.myUserInfo
        // Only null or empty values fail this check, so a value of spaces still counts as present.
        isHaveInfo = !(userInfo.name == null || userInfo.name.isEmpty() ||
                userInfo.phone2 == null || userInfo.phone2.isEmpty() ||
                userInfo.address == null || userInfo.address.isEmpty())
        findViewById<TextView>(R.id.buyer_name_tv).setText(userInfo.name)
        findViewById<TextView>(R.id.buyer_phone_tv).setText(userInfo.phone2)
        findViewById<TextView>(R.id.buyer_address_tv).setText(userInfo.address)
    }

    override fun isShowBack(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // ConfirmUserInfoActivity is opened without a result, so the address edited there is shown on return.
        initShowAddress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 also reloads the user info and recomputes isHaveInfo.
        if (1 == requestCode) {
            initShowAddress()
        }
    }
}
