/*
 * Shows the user info screen from layout_user_info with a back button; setup, data loading and the
 * empty and error retry callbacks do nothing.
 */
package com.gartatec.soft.swhy.module.user

import com.gartatec.soft.swhy.R
import com.gartatec.soft.swhy.base.BaseActivityImpl

class UserInfoActivity : BaseActivityImpl() {
    override fun getContentRes(): Int {
        return R.layout.layout_user_info

    }

    override fun init() {

    }

    override fun initData() {

    }

    override fun isShowBack(): Boolean = true


    override fun emptyClickCallback() {
    }

    override fun errorClickCallback() {
    }

}
