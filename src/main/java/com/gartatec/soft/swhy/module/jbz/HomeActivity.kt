/*
 * Home screen for the step feature: it shows the user's step count and points, fills a circular
 * wave view in proportion to steps out of 6000, and opens the history, ranking, shop, rules and
 * profile screens. init wires the click handlers, fills the name and group text, and starts the
 * home-data and activity-status requests. Each request fetches on io inside withContext and then
 * updates views in the launching coroutine. Errors go to a CustomExceptionHandler. initData builds
 * waveHelper and actPop, which those request results use.
 */
package com.gartatec.soft.swhy.module.jbz

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.PopupWindow
import android.widget.TextView
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.LogUtils
import com.facebook.fresco.helper.Phoenix
import com.gelitenight.waveview.library.WaveView
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.MyUtils
import com.gartatec.soft.swhy.common.WaveHelper
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.login.ConfirmUserInfoActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.module.shopping.ShoppingActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.android.synthetic.main.layout_jbz_home.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeActivity : BaseActivityImpl() {

    /**
     * Built from wave_view in initData and cancelled in onDestroy; being lateinit, any use before
     * initData throws.
     */
    private lateinit var waveHelper: WaveHelper
    /**
     * Full-screen popup created in initActPop and shown only when loadActStatus reports isShow
     * equal to "1"; calls go through ?. so nothing happens while it is null.
     */
    var actPop: PopupWindow? = null

    override fun getContentRes(): Int {
        return R.layout.layout_jbz_home
    }

    override fun isShowBack(): Boolean {
        return false;
    }

    override fun initData() {
        waveHelper = WaveHelper(wave_view)
        initActPop()
    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }

    // Ignores clicks that follow the previous one within the given time (ms)
    private inline fun <T : View> T.singleClick(time: Long = 800, crossinline block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is kept on each view, so the window counts per view. Checkable views
            // always pass and reset their timestamp.
            if (currentTimeMillis - lastClickTime > time || this is Checkable) {
                lastClickTime = currentTimeMillis
                block(this)
            }
        }
    }

    override fun init() {
        setStatueBarIconTint()
        setTitleVisible(false)
        CommonUtils.setRefreshAttribute(this, home_refresh)
        // Pull-to-refresh reruns the same home request, which ends the refresh through
        // refreshOrLoadSuccess or refreshOrLoadError.
        home_refresh.setOnRefreshListener {
            loadHomeData()
        }
        // Styles the initial layout text of both counters before any data arrives; loadHomeData
        // styles the text again after replacing it.
        setSpan()
        tv_look_history_integral.singleClick {
            start(IntegralListActivity::class.java)
        }
        tv_history_step.singleClick {
            start(HistoryStepNumberActivity::class.java)
        }
        tv_step_phb.singleClick {
            start(RankActivity::class.java)
        }
        iv_entry_jbz.singleClick {
            MyUtils.openWxMiddle(mContext)
        }
        iv_home_head.singleClick {
            ConfirmUserInfoActivity.start(mContext, 2)
        }
        tv_name.text = App.app.myUserInfo.name
        tv_desc.text = App.app.myUserInfo.groupName
        loadHeadImg()
        loadHomeData()
        wave_view.setWaveColor(Color.parseColor("#06B0F8"), Color.parseColor("#0C9DF6"))
        wave_view.setShapeType(WaveView.ShapeType.CIRCLE)
        jbz_home_jf_dh.singleClick {
            start(ShoppingActivity::class.java)
        }
        jbz_home_iv_back.singleClick {
            finish()
        }
        tv_jbz_role.singleClick {
            // The error handler also hides the loading view, so a failed request does not leave it
            // showing. If data is null, no screen opens.
            launch(CustomExceptionHandler {
                toastError(it.msg)
                hideLoading()
            }) {
                showLoading()
                val result = withContext(io) {
                    HttpRepository.apiService.getJbzRuleAsync()
                }
                hideLoading()
                result.data?.let { dataBean ->
                    NewsDetailActivity.start(
                        mContext,
                        "",
                        "活动规则",
                        dataBean.get("jumpUrl").asString,
                        -1
                    )
                }
            }
        }
        loadActStatus()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the head image every time the screen resumes, so it follows the current
        // App.app.myUserInfo.photo.
        loadHeadImg()
    }

    private fun loadHeadImg() {
        Phoenix.with(iv_home_head).load(App.app.myUserInfo.photo)
    }

    /**
     * Fetches the home data. When data is null, the text stays unchanged but the refresh still
     * ends as a success. Errors toast and mark the refresh as failed.
     */
    private fun loadHomeData() = launch(CustomExceptionHandler {
        toastError(it.msg)
        refreshOrLoadError(home_refresh)
    }) {
        val result = withContext(io) {
            HttpRepository.apiService.getJbzHomeAsync()
        }
        result.data?.let {
            tv_jbz_count.text = "${it.step}步"
            tv_jf_count.text = "${it.points}积分"
            // Assigning plain strings above drops the earlier spans, so the sizes are applied
            // again.
            setSpan()

            // Fill level is steps divided by 6000, capped at 1. For example, 3000 steps gives 0.5,
            // and 9000 gives 1.5, which is capped to 1. A null step leaves the wave unchanged.
            it.step?.toInt()?.let { step ->
                var waveLevel = (step / 6000f)
                if (waveLevel > 1f) waveLevel = 1f
                waveHelper.updateLevel(waveLevel)
            }
        }
        refreshOrLoadSuccess(home_refresh)
    }

    /**
     * The step text's last character, its unit, is set to 15dp and everything before it to 30dp.
     * For "1234步" (length 5), 0..4 is 30dp and 4..5 is 15dp. The points text's last two characters
     * are 12dp and the number is 15dp. The true argument makes these sizes dp.
     */
    private fun setSpan() {
        var string = tv_jbz_count.text
        val stepSpannable = SpannableString(string)
        val stepNumberSizeSpan = AbsoluteSizeSpan(30, true)
        stepSpannable.setSpan(
            stepNumberSizeSpan,
            0,
            tv_jbz_count.text.length - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val stepUnitSizeSpan = AbsoluteSizeSpan(15, true)
        stepSpannable.setSpan(
            stepUnitSizeSpan,
            tv_jbz_count.text.length - 1,
            tv_jbz_count.text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_jbz_count.text = stepSpannable
        string = tv_jf_count.text
        val pointsSpannable = SpannableString(string)
        val pointsNumberSizeSpan = AbsoluteSizeSpan(15, true)
        pointsSpannable.setSpan(
            pointsNumberSizeSpan,
            0,
            tv_jf_count.text.length - 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val pointsUnitSizeSpan = AbsoluteSizeSpan(12, true)
        pointsSpannable.setSpan(
            pointsUnitSizeSpan,
            tv_jf_count.text.length - 2,
            tv_jf_count.text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_jf_count.text = pointsSpannable
    }

    /**
     * Failures here are only logged, with no toast, because the popup is optional.
     */
    private fun loadActStatus() = launch(CustomExceptionHandler { LogUtils.d(it.msg) }) {
        val result = withContext(io) {
            HttpRepository.apiService.getActStatusAsync()
        }
        result.data?.let {
            // Only the string "1" shows the popup; any other value, including null, leaves it
            // hidden.
            if ("1" == it.isShow) {
                actPop?.showAtLocation(fl_container, Gravity.CENTER, 0, 0)
            }
        }
    }

    private fun initActPop() {
        // The content view is inflated without a parent, and both buttons dismiss the popup.
        actPop = PopupWindow()
        val view = layoutInflater.inflate(R.layout.layout_jbz_act_pop, null)
        view.findViewById<TextView>(R.id.left_btn).singleClick {
            actPop?.dismiss()
        }
        view.findViewById<TextView>(R.id.right_btn).singleClick {
            // Opens the activity target first, then dismisses the popup.
            MyUtils.openWxMiddleAct(mContext)
            actPop?.dismiss()

        }
        // Full-screen and focusable, with outside touches not set to dismiss it. Clipping is off,
        // so it can draw over the whole window.
        actPop?.isFocusable = true
        actPop?.isClippingEnabled = false
        actPop?.isOutsideTouchable = false
        actPop?.width = ViewGroup.LayoutParams.MATCH_PARENT
        actPop?.height = ViewGroup.LayoutParams.MATCH_PARENT
        actPop?.setBackgroundDrawable(ColorDrawable(-0x50000000))
        actPop?.animationStyle = R.style.myPopStyle
        actPop?.contentView = view

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the wave animation when the screen is destroyed.
        waveHelper.cancel()
    }
}
