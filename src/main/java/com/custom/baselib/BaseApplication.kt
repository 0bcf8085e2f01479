/*
 * Sets up the app process: onCreate publishes the instance in baseApp, installs logging and Fresco
 * through Phoenix, and restores the signed-in user and token from the disk cache. The user and
 * token then live both in memory and on disk, and updateUserInfo keeps the two in step.
 * getDoMainUrl picks the server base address from a system property or from the fixed doMainEnum,
 * which also decides debugState.
 */
package com.custom.baselib

import android.content.Context
import android.os.Build
import android.os.StrictMode
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.custom.baselib.base.BaseConstants.HOST_SITE_HTTPS
import com.custom.baselib.base.BaseConstants.TEST_HOST_SITE_HTTPS
import com.custom.baselib.base.BaseConstants.TOKEN_KEY
import com.custom.baselib.base.BaseConstants.USER_CACHE_KEY
import com.custom.baselib.model.BaseUserInfo
import com.custom.baselib.network.DoMainEnum
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.facebook.fresco.helper.Phoenix
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

open class BaseApplication : MultiDexApplication() {

    //正式环境
    private val doMainEnum = DoMainEnum.OFFICIAL

    /**
     * True only for CLOSE_BETA, so with doMainEnum fixed at OFFICIAL it is always false.
     */
    val debugState = doMainEnum == DoMainEnum.CLOSE_BETA
    var userInfo: BaseUserInfo? = null
    var token: String = ""

    companion object {
        /**
         * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var baseApp: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        baseApp = this
        init()
    }

    private fun init() {
        Logger.addLogAdapter(AndroidLogAdapter())
        Phoenix.init(this)
        // A missing cache entry gives null, which leaves the app with no signed-in user.
        userInfo = CacheDiskStaticUtils.getSerializable(USER_CACHE_KEY) as BaseUserInfo?
        token = CacheDiskStaticUtils.getString(TOKEN_KEY, "")
        initMode()
    }

    private fun initMode() {
        if (Build.VERSION.SDK_INT >= 24) {
            val builder = StrictMode.VmPolicy.Builder()
            // On API 24 and up this replaces the VM policy with a default-built one that turns on
            // no checks.
            StrictMode.setVmPolicy(builder.build())
        }
    }

    fun getDoMainUrl(): String {

        // JVM system property "swhy.server" points the app at another server; the fixed addresses stay the defaults
        return System.getProperty("swhy.server") ?: when (doMainEnum) {
            DoMainEnum.CLOSE_BETA -> {
                TEST_HOST_SITE_HTTPS
            }
            DoMainEnum.OFFICIAL -> {
                HOST_SITE_HTTPS
            }
        }


    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }


    fun updateUserInfo(newUserInfo: BaseUserInfo?) {
        // Null means sign-out, so both cache entries and both in-memory values are cleared. A
        // non-null user replaces only the user, and the token is left as it is.
        if (newUserInfo == null) {
            CacheDiskStaticUtils.remove(USER_CACHE_KEY)
            CacheDiskStaticUtils.remove(TOKEN_KEY)
            userInfo = null
            token = ""
        } else {
            userInfo = newUserInfo
            CacheDiskStaticUtils.put(USER_CACHE_KEY, newUserInfo)
        }
    }
}
