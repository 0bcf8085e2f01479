/*
 * Shows the splash layout without a title, then runs a coroutine that waits 3000 ms on the io
 * context before opening LoginActivity and finishing itself.
 */
package com.gartatec.soft.swhy.ui.activity

import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl
import com.gartatec.soft.swhy.module.login.LoginActivity
import com.gartatec.soft.swhy.network.CustomExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivityImpl() {

    override fun getContentRes(): Int {
        return R.layout.layout_splash
    }

    override fun init() {
        setTitleVisible(false)
        launch(CustomExceptionHandler { }) {
            // The wait happens inside the coroutine, so the screen stays responsive; errors from
            // the block go to the empty CustomExceptionHandler.
            withContext(io) {
                //延时
                delay(3000)
            }
            start(LoginActivity::class.java)
            // Finishing after navigation takes the splash out of the back stack.
            finish()
        }
    }

    override fun isShowBack(): Boolean {
        return false
    }

    override fun initData() {
    }

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }
}
