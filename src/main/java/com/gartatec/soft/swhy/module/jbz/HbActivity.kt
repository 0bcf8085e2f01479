/*
 * Screen whose start button reloads the user profile and routes by it. A debounced click calls
 * checkUserInfo, which fetches the user on io while a loading view shows. The result is stored in
 * memory and in the disk cache, and the screen then opens HomeActivity when appsFlg is "1" or
 * hands off to MyUtils.openWxMiddle otherwise.
 */
package com.gartatec.soft.swhy.module.jbz

import android.widget.Button
import android.widget.Checkable
import com.custom.baselib.BaseApplication
import com.custom.baselib.base.BaseConstants
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.common.MyUtils
import com.gartatec.soft.swhy.common.lastClickTime
import com.gartatec.soft.swhy.module.login.UserInfo
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import com.gartatec.soft.swhy.network.HttpRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HbActivity : BaseActivityImpl() {
    override fun getContentRes(): Int {
        return R.layout.layout_hb
    }

    override fun init() {
        setTitleVisible(false)
        setStatueBarIconTint()
        val btnStart = findViewById<Button>(R.id.btn_start)
        btnStart.setOnClickListener {
            //防止800毫秒内重复点击
            val currentTimeMillis = System.currentTimeMillis()
            // Example: a tap at 1000 ms after one at 500 ms differs by 500, which is not over 800,
            // so it is ignored.
            if (currentTimeMillis - btnStart.lastClickTime > 800L || btnStart is Checkable) {
                // The timestamp is stored before the request starts, so taps made while loading
                // are filtered too.
                btnStart.lastClickTime = currentTimeMillis
                checkUserInfo()
            }
        }
    }


    //验证用户信息
     fun checkUserInfo() = launch(CustomExceptionHandler { //异常处理
        // A failed request never reaches the hideLoading after withContext, so the handler hides
        // the loading view here.
        hideLoading()
        toastError(it.msg)
    }) {
        showLoading()
        val data = withContext(io) {
            //获取用户数据信息
            HttpRepository.apiService.refreshUserInfoAsync()
        }
        hideLoading()
        data.data?.let {
            BaseApplication.baseApp.updateUserInfo(it)
            // The in-memory user and the disk cache under USER_CACHE_KEY get the same object.
            CacheDiskStaticUtils.put(BaseConstants.USER_CACHE_KEY,it)
            if (it.appsFlg=="1"){
                start(HomeActivity::class.java)
                // Finishing removes this screen from the back stack once the home screen opens.
                finish()
            }else{
                MyUtils.openWxMiddle(mContext)
            }
        }

    }

    override fun initData() {

    }

    override fun isShowBack(): Boolean {
        return false
    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {
    }


}
