/*
 * Phone-number-and-SMS-code login screen. init wires debounced click handlers. getMobileCode
 * checks the phone field, requests a code on the io dispatcher, then starts a 60-second countdown
 * that keeps the button disabled until its finish listener re-enables it. doLogin sends phone,
 * code and registerId; non-null data is stored as user info and token, then checkStatus routes
 * onward and the screen finishes. Request failures go to a CustomExceptionHandler that hides the
 * loading view and toasts the error message.
 */
package com.gartatec.soft.swhy.module.login

import android.widget.Checkable
import com.custom.baselib.BaseApplication
import com.custom.baselib.base.BaseConstants
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.RegexUtils
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.getContent
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import com.gartatec.soft.swhy.ui.activity.MainActivity
import com.gartatec.soft.swhy.weight.TimeCount
import kotlinx.android.synthetic.main.layout_login.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : BaseActivityImpl() {

    /**
     * Assigned in initData and cancelled in onDestroy, so it must be assigned before destruction
     * or lateinit access throws.
     */
    private lateinit var timeCount: TimeCount


    override fun initData() {
        // Counts down 60000 ms in 1000 ms steps; the tick listener gets the remaining
        // milliseconds, e.g. 45000 becomes "45秒".
        timeCount = TimeCount(60000, 1000)
        timeCount.setTickListener {
            tv_get_code.text = "${it / 1000}秒"
        }
        timeCount.setFinishListener {
            tv_get_code.text = "发送验证码"
            tv_get_code.isEnabled = true
        }
        // The expiry toast appears only when the caller set show_msg to true; a missing extra
        // defaults to false.
        if (intent.getBooleanExtra("show_msg", false)) {
            toastNormal("身份信息已过期，请重新登录")
        }

    }

    override fun init() {
        setStatueBarIconTint()
        setTitleVisible(false)
        val getCodeView = tv_get_code
        getCodeView.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // A click passes only if more than 800 ms have elapsed since the last accepted one,
            // e.g. last at 1000, now 1500 gives 500 and is dropped.
            if (currentTimeMillis - getCodeView.lastClickTime > 800 || getCodeView is Checkable) {
                getCodeView.lastClickTime = currentTimeMillis
                getMobileCode()
            }
        }
        val loginView = btn_login
        loginView.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - loginView.lastClickTime > 800 || loginView is Checkable) {
                loginView.lastClickTime = currentTimeMillis
                doLogin()
            }
        }
        // With user info already held, the screen routes onward and finishes at once, skipping the
        // login form.
        if (BaseApplication.baseApp.userInfo != null) {
            checkStatus(App.app.myUserInfo)
            finish()
        }
    }


    override fun isShowBack(): Boolean {
        return false
    }

    override fun getContentRes(): Int {
        return R.layout.layout_login
    }

    override fun errorClickCallback() {

    }

    override fun emptyClickCallback() {

    }

    fun getMobileCode() {
        if (et_phone.getContent().isEmpty()) {
            toastError("手机号不能为空")
            return
        }
        // Runs only after the empty check, so the regex always sees non-empty input.
        if (!RegexUtils.isMobileSimple(et_phone.getContent())) {
            toastError("请输入正确的手机号")
            return
        }
        launch(CustomExceptionHandler { e ->
            hideLoading()
            toastError(e.msg)
        }) {
            setLoadingText("正在获取验证码..")
            showLoading()
            // The response is discarded; success means only that no exception reached the handler.
            withContext(io) {
                HttpRepository.apiService.getMobileCodeAsync(et_phone.getContent())
            }
            hideLoading()
            toastNormal("获取验证码成功")
            // The label is set to 59 seconds immediately rather than waiting for the first tick.
            timeCount.start()
            tv_get_code.isEnabled = false
            tv_get_code.text = "59秒"
        }
    }

    /**
     * 登录
     */
    fun doLogin() {
        if (et_phone.text.isEmpty()) {
            toastError("手机号不能为空")
            return
        }
        if (et_code.text.isEmpty()) {
            toastError("验证码不能为空")
            return
        }
        launch(CustomExceptionHandler { e ->
            hideLoading()
            toastError(e.msg)
        }) {
            setLoadingText("正在登录..")
            showLoading()
            val result = withContext(io) {
                HttpRepository.apiService.loginAsync(
                    et_phone.getContent(),
                    et_code.getContent(),
                    App.app.registerId
                )
            }
            hideLoading()
            // Null data hides the loading view but shows nothing, leaving the user on this screen.
            val data = result.data
            if (data != null) {
                toastNormal("登录成功")
                BaseApplication.baseApp.updateUserInfo(data)
                BaseApplication.baseApp.token = data.token
                // The token is kept in memory and on disk under TOKEN_KEY before leaving this
                // screen.
                CacheDiskStaticUtils.put(BaseConstants.TOKEN_KEY, data.token)
                checkStatus(data)
                finish()
            }
        }
    }


    fun checkStatus(data: UserInfo) {
        // Comparing with the literal first means a null confirmFlg falls through to MainActivity.
        if ("0" == data.confirmFlg) { //身份认证
            ConfirmUserInfoActivity.start(mContext, 1)
        } else {
            start(MainActivity::class.java)
        }
    }

    override fun onDestroy() {
        // The countdown's listeners hold this screen's views.
        timeCount.cancel()
        super.onDestroy()
    }
}
