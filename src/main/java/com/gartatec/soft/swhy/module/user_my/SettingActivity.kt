/*
 * Builds the settings screen, which shows the installed version, the cache size with a clear
 * action, a privacy policy link and a logout action. init fills the version label, starts the
 * cache-size load and attaches the click handlers. Cache reading and clearing run inside
 * withContext(io), and only after that do they update setting_cache.
 */
package com.gartatec.soft.swhy.module.user_my

import android.content.Intent
import com.custom.baselib.utils.CommonUtils
import com.gartatec.soft.swhy.App
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.CacheClearUtils
import com.gartatec.soft.swhy.common.singleClick
import com.gartatec.soft.swhy.module.login.LoginActivity
import com.gartatec.soft.swhy.module.news.NewsDetailActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import kotlinx.android.synthetic.main.layout_setting.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingActivity : BaseActivityImpl() {
    override fun isShowBack() = true
    override fun getContentRes() = R.layout.layout_setting
    override fun init() {
        setTitle("设置")

        //设置版本（安装的版本）
        setting_version.text = "V" + packageManager.getPackageInfo(packageName, 0).versionName

        //加载缓存
        loadCache()

        setting_cache_view.singleClick(800) {
            //清除缓存
            clearCache()
        }
        setting_exit.singleClick(800) {
            //退出登录
            exit()
        }
        tv_privacy.singleClick(800) {
            NewsDetailActivity.start(mContext, "", "隐私政策说明", com.gartatec.soft.swhy.common.MyConstant.SHOW_USER_INFO_URL, 0)
        }
    }

    override fun initData() {
    }

    //重试点击
    override fun errorClickCallback() {
    }

    //空布局点击回调
    override fun emptyClickCallback() {
    }

    private fun loadCache() = launch(CustomExceptionHandler { }) {
        // The size comes back as ready-made text from CacheClearUtils and goes straight into the
        // label without formatting.
        val totalSize = withContext(io) {
            CacheClearUtils.getTotalCacheSize(mContext)
        }
        setting_cache.text = totalSize
    }

    fun clearCache() = launch(CustomExceptionHandler { }) {
        withContext(io) {
            CacheClearUtils.clearAllCache(mContext)
        }
        // After clearing, the label is set to a fixed "0K" rather than measured again.
        setting_cache.text = "0K"
        toastNormal("清除成功")
    }

    fun exit() {
        CommonUtils.getHintDialog(mContext, "是否退出当前账号？") {
            //清空用户信息、并跳转登录页面
            App.app.updateUserInfo(null)

            // The stored user info is set to null before the login screen starts.
            val intent = Intent(mContext, LoginActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TASK only works together with NEW_TASK, so the existing
            // activities are dropped and Back cannot return to this screen after logout.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)

        }.show()
    }
}
