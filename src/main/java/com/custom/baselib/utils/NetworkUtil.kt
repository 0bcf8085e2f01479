/*
 * Reports whether an active network exists and is connected. With no active network the info is
 * null and the result is false.
 */
package com.custom.baselib.utils

import android.content.Context
import android.net.ConnectivityManager
import com.custom.baselib.BaseApplication

/**
 * 网络状态
 */
object NetworkUtil {
    fun isConnected(): Boolean {
        val cm = BaseApplication.baseApp.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }
}
