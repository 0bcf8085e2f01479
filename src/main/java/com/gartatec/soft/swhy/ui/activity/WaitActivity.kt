/*
 * Placeholder screen with a back button that shows the wait layout under a fixed title.
 */
package com.gartatec.soft.swhy.ui.activity

import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl

class WaitActivity : BaseActivityImpl() {

    override fun getContentRes() = R.layout.layout_wait

    override fun isShowBack() = true

    override fun init() {
        // The title reads "coming soon".
        setTitle("敬请期待")
    }

    override fun initData() {
    }

    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }
}
