/*
 * Shows one shop item's exchange details and submits a points exchange for it. initData reads the
 * item id and page url from the intent, and init wires the address row and confirm button, loads
 * the url into a web view and starts the detail request. showUIData turns the response into
 * exchangeStatus, which shopNext later reads to choose between a message, a dialog or the exchange
 * request. User info is reloaded into userInfo and isHaveInfo in init, onResume and
 * onActivityResult for request code 1, and exchangeShop sends those fields with the stored price.
 * While the exchange start time lies ahead, the confirm button stays disabled behind a countdown.
 */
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
    /**
     * True only when name, phone2 and address are all non-null and non-empty; shopNext refuses to
     * go on while it is false.
     */
    var isHaveInfo = false
    lateinit var userInfo: UserInfo //用户信息
    /**
     * Written by getDetailsInfo and showUIData, read only by shopNext; it keeps its last value if
     * a later response carries no data.
     */
    var exchangeStatus: Int = 0 //是否满足兑换要求
    /**
     * Holds the server message from a 210 answer so shopNext can show the same text again.
     */
    var msg = ""

    var url = ""
    private var shopId = ""
    /**
     * Set only when the item's price is non-empty; exchangeShop sends it as is, so it stays empty
     * if no price was ever shown.
     */
    private var price = ""

    override fun getContentRes(): Int = R.layout.layout_shop_exchange


    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }

    /**
     * Both extras are required: a missing shopId or url makes the !! throw a NullPointerException.
     */
    override fun initData() {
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
        // Runs before any click can reach shopNext, so userInfo is initialized by the time
        // exchangeShop reads it.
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
        // The detail request runs after the web view is set up; until it answers, exchangeStatus
        // keeps its default and the button does nothing.
        getDetailsInfo()
        // When the countdown reaches zero, this puts the button into the same enabled state that
        // showUIData's else branch sets for an exchange that has already started.
        findViewById<CountdownView>(R.id.shopping_detail_time).setOnCountdownEndListener { cv ->
            findViewById<CountdownView>(R.id.shopping_detail_time).visibility = View.GONE
            findViewById<Button>(R.id.shop_next_bt).text = "确认"
            findViewById<Button>(R.id.shop_next_bt).isEnabled = true
            findViewById<Button>(R.id.shop_next_bt).setBackgroundResource(R.drawable.shop_next_bg)
        }
    }

    private fun getDetailsInfo() {
        // The loading view is hidden both after the response and in the exception handler, so a
        // failed request does not leave it showing.
        showLoading()
        launch(CustomExceptionHandler({
            hideLoading()
            toastError(it.msg)
        })) {
            val returnData = withContext(io) {
                HttpRepository.apiService.getDetailAsync(shopId)
            }
            hideLoading()
            // Code 210 stops before any detail is shown. NEXT_SERVER_REFUSED makes the confirm button show
            // the same dialog again.
            if (210 == returnData.code) {
                msg = returnData.msg
                exchangeStatus = ShoppingModel.NEXT_SERVER_REFUSED
                CommonUtils.getHintDialog(mContext, msg) {
                    MyUtils.openWxMiddle(mContext)
                }.show()
                return@launch
            }
            // With a non-210 code and null data only a toast appears, and exchangeStatus is left
            // unchanged.
            val shopping = returnData.data
            if (null != shopping) {
                showUIData(shopping)
            } else {
                toastError("获取商品详情失败")
            }
        }
    }

    /**
     * Fills the item views and derives exchangeStatus in a fixed order of checks: missing
     * allPoints wins over missing price, and only when both are present are the two numbers
     * compared.
     */
    fun showUIData(shopping: ShoppingModel) {
        Phoenix.with(findViewById<SimpleDraweeView>(R.id.shop_detail_iv))
            .load(shopping.image)
        findViewById<TextView>(R.id.shop_detail_name_tv).text = shopping.title
        findViewById<TextView>(R.id.shop_detail_hint_tv).text =
            shopping.describes
        if (shopping.allPoints.isNotEmpty()) {
            if (shopping.price.isNotEmpty()) {
                setSpanText(shopping.price + "积分", findViewById(R.id.shop_detail_jifen_tv))
                setSpanText(shopping.price + "积分", findViewById(R.id.use_tv))
                price = shopping.price
                // Non-numeric points or price throws NumberFormatException here. Equal values
                // count as enough: allPoints "300" and price "300" give 0, so the status is NEXT_CAN_EXCHANGE,
                // while price "301" gives -1 and NEXT_POINTS_SHORT.
                exchangeStatus =
                    if (shopping.allPoints.toLong() - shopping.price.toLong() >= 0L) ShoppingModel.NEXT_CAN_EXCHANGE else ShoppingModel.NEXT_POINTS_SHORT
            } else {
                exchangeStatus = ShoppingModel.NEXT_PRICE_MISSING
            }
            findViewById<TextView>(R.id.buyer_last_tv).text =
                "剩余" + shopping.allPoints + "积分"
        } else {
            exchangeStatus = ShoppingModel.NEXT_POINTS_UNKNOWN
            findViewById<TextView>(R.id.buyer_last_tv).text =
                "获取剩余积分失败"
        }
        // Example: startExchangeTime 10000 and nowTime 4000 give 6000, so a 6 second countdown
        // runs with the button disabled; 0 or less enables the button at once.
        val millisUntilStart = shopping.startExchangeTime - shopping.nowTime
        if (millisUntilStart > 0) {
            findViewById<CountdownView>(R.id.shopping_detail_time).visibility = View.VISIBLE
            findViewById<Button>(R.id.shop_next_bt).text = ""
            findViewById<Button>(R.id.shop_next_bt).isEnabled = false
            // Grey background marks the button as not yet usable while the countdown runs.
            findViewById<Button>(R.id.shop_next_bt).setBackgroundColor(Color.parseColor("#999999"))
            findViewById<CountdownView>(R.id.shopping_detail_time).start(millisUntilStart)
        } else {
            findViewById<Button>(R.id.shop_next_bt).text = "确认"
            findViewById<Button>(R.id.shop_next_bt).isEnabled = true
            findViewById<Button>(R.id.shop_next_bt).setBackgroundResource(R.drawable.shop_next_bg)
            findViewById<CountdownView>(R.id.shopping_detail_time).visibility = View.GONE
        }
    }

    /**
     * Checks the user info before exchangeStatus, so incomplete info blocks every exchange path,
     * including the server-refused dialog.
     */
    fun shopNext() {
        if (!isHaveInfo) {
            toastError("请更新用户信息")
            CommonUtils.getHintDialog(mContext, "提示", "请前往个人信息界面补充相应信息") {
                ConfirmUserInfoActivity.start(mContext, 2)
            }.show()
            return
        }
        // NEXT_SERVER_REFUSED means the server answered 210. The default 0 matches no branch, so
        // the button does nothing until details load.
        when (exchangeStatus) {
            ShoppingModel.NEXT_SERVER_REFUSED -> CommonUtils.getHintDialog(mContext, msg) {
                MyUtils.openWxMiddle(mContext)
            }.show()
            ShoppingModel.NEXT_POINTS_UNKNOWN -> toastError("获取剩余积分失败")
            ShoppingModel.NEXT_PRICE_MISSING -> toastError("商品信息配置异常，请联系客服")
            ShoppingModel.NEXT_POINTS_SHORT -> toastError("积分不足，兑换失败")
            ShoppingModel.NEXT_CAN_EXCHANGE -> {
                // The loading view shown here is hidden by exchangeShop, either after its dialog
                // is shown or in its exception handler.
                showLoading() //兑换
                exchangeShop()
            }
        }
    }

    /**
     * Sends the current userInfo fields, shopId and the price kept by showUIData; the returned Job
     * is not used by shopNext.
     */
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
            // The forced dialog shows the server's message whatever its content, and only its
            // confirm action sets the result and closes the screen.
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

    /**
     * Sets all but the last two characters at 14 dip and the last two at 12 dip; for "300积分"
     * (length 5), 0 to 3 gets 14 and 3 to 5 gets 12. Text shorter than two characters would give a
     * negative index, but every caller passes a price followed by "积分".
     */
    private fun setSpanText(text: String, tv: TextView) {
        val spannable = SpannableString(text)
        spannable.setSpan(
            AbsoluteSizeSpan(14, true),
            0,
            text.length - 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            AbsoluteSizeSpan(12, true),
            text.length - 2,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv.text = spannable
    }

    private fun initShowAddress() {
        // Reads the app-wide user info again on each call, so changes made on another screen show
        // up here.
        userInfo = App.app.myUserInfo
        // Example: a name and phone2 with an empty address give false, and shopNext then points
        // the user to the personal info screen.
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
