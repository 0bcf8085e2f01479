/*
 * Application class that starts JPush with the debug state, restores the stored JPush registration
 * id from the disk cache and sets the XPopup primary colour; it also exposes itself through
 * App.app.
 */
package com.gartatec.soft.swhy

import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.swhy.common.MyConstant
import com.gartatec.soft.swhy.module.login.UserInfo
import com.lxj.xpopup.XPopup

/**
 * 额，，作为一个BaseApplication
 */
class App : BaseApplication() {

    /**
     * JPush注册ID
     */
    var registerId: String = ""

    /**
     * 获取用户信息
     */
    val myUserInfo: UserInfo
        get() = userInfo as UserInfo

    override fun onCreate() {
        super.onCreate()
        // Assigned before the setup below so App.app is available from then on; reading it before
        // onCreate throws because it is lateinit.
        app = this
        //极光推送
        JPushInterface.setDebugMode(debugState)// 按调试状态设置是否开启日志
        JPushInterface.init(this)// 初始化 JPush
        registerId = CacheDiskStaticUtils.getString(MyConstant.REGISTER_KEY, "")
        XPopup.setPrimaryColor(ContextCompat.getColor(this, R.color.theme_color))
    }

    companion object {
        lateinit var app: App
    }
}
